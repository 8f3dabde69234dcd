// Stand-in for PickerView's TimePickerBuilder (short names).
package com.bigkoo.pickerview.b;

import android.content.Context;

public class b {
    private final Context context;
    private final com.bigkoo.pickerview.d.g listener;
    private int layoutRes;
    private com.bigkoo.pickerview.d.a customListener;
    private com.bigkoo.pickerview.d.f changeListener;
    private boolean[] type = {true, true, true, false, false, false};
    private boolean isDialog;

    public b(Context context, com.bigkoo.pickerview.d.g listener) {
        this.context = context;
        this.listener = listener;
    }

    public b a(int layoutRes, com.bigkoo.pickerview.d.a customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    public b a(com.bigkoo.pickerview.d.f changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    /**
     * Ignored in this stub, like text size, while PickerView applies both to the wheels.
     */
    public b a(float lineSpacingMultiplier) {
        return this;
    }

    public b a(int textSize) {
        return this;
    }

    public b a(boolean[] type) {
        this.type = type;
        return this;
    }

    public b a(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public com.bigkoo.pickerview.f.c a() {
        return new com.bigkoo.pickerview.f.c(context, layoutRes, customListener, isDialog, listener, changeListener, type);
    }
}
