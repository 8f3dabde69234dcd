// Stand-in for PickerView's OptionsPickerBuilder (short names).
package com.bigkoo.pickerview.b;

import android.content.Context;

public class a {
    private final Context context;
    private final com.bigkoo.pickerview.d.e listener;
    private int layoutRes;
    private com.bigkoo.pickerview.d.a customListener;
    private com.bigkoo.pickerview.d.d changeListener;
    private boolean isDialog;
    private String label = "";

    public a(Context context, com.bigkoo.pickerview.d.e listener) {
        this.context = context;
        this.listener = listener;
    }

    public a a(int layoutRes, com.bigkoo.pickerview.d.a customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    public a a(com.bigkoo.pickerview.d.d changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    /**
     * Ignored in this stub, like text size, while PickerView applies both to the wheels.
     */
    public a a(float lineSpacingMultiplier) {
        return this;
    }

    public a a(int textSize) {
        return this;
    }

    public a a(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    /**
     * Only the first label is kept here; PickerView keeps one per wheel.
     */
    public a a(String label1, String label2, String label3) {
        label = label1;
        return this;
    }

    public com.bigkoo.pickerview.f.b a() {
        return new com.bigkoo.pickerview.f.b(context, layoutRes, customListener, isDialog, listener, changeListener, label);
    }
}
