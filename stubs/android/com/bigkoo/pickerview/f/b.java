// Stand-in for PickerView's OptionsPickerView (short names): one wheel of options with a label.
package com.bigkoo.pickerview.f;

import android.content.Context;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public class b extends a {
    private final NumberPicker wheel;
    private final com.bigkoo.pickerview.d.e selectListener;

    public b(Context context, int layoutRes, com.bigkoo.pickerview.d.a customListener, boolean isDialog,
             com.bigkoo.pickerview.d.e selectListener, final com.bigkoo.pickerview.d.d changeListener, String label) {
        super(context, layoutRes, customListener, isDialog);
        this.selectListener = selectListener;
        wheel = new NumberPicker(context);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (changeListener != null) {
                    // The stub has one wheel where the library's OptionsPickerView links up to
                    // three, so this always reports 0 for the second and third indexes.
                    changeListener.a(newVal, 0, 0);
                }
            }
        });
        wheels.addView(wheel);
        TextView labelView = new TextView(context);
        labelView.setText(label);
        wheels.addView(labelView);
    }

    public void a(List<String> options) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, options.size() - 1));
        wheel.setDisplayedValues(options.isEmpty() ? null : options.toArray(new String[0]));
        wheel.setValue(0);
    }

    @Override
    public void m() {
        selectListener.a(wheel.getValue(), 0, 0, container);
    }
}
