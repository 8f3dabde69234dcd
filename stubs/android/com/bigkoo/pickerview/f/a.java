// Stand-in for PickerView's BasePickerView (short names): a bottom dialog holding a custom header and wheels.
package com.bigkoo.pickerview.f;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class a {
    protected final Context context;
    protected final LinearLayout container;
    protected final LinearLayout wheels;
    private final FrameLayout root;
    private Dialog dialog;

    protected a(Context context, int layoutRes, com.bigkoo.pickerview.d.a customListener, boolean isDialog) {
        this.context = context;
        root = new FrameLayout(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0xFFFFFFFF);
        if (layoutRes != 0) {
            customListener.a(LayoutInflater.from(context).inflate(layoutRes, container, true));
        }
        wheels = new LinearLayout(context);
        container.addView(wheels);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (isDialog) {
            dialog = new Dialog(context);
            dialog.setContentView(root);
        }
    }

    public abstract void m();

    /**
     * When not built as a dialog this does nothing here, unlike PickerView, which then adds the
     * picker to the activity's decor view.
     */
    public void d() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void f() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public Dialog k() {
        return dialog;
    }

    public ViewGroup j() {
        return container;
    }
}
