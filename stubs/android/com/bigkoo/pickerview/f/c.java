// Stand-in for PickerView's TimePickerView (short names): year/month/day/hour/minute/second wheels, from now.
package com.bigkoo.pickerview.f;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;

public class c extends a {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Calendar calendar = Calendar.getInstance();
    private final com.bigkoo.pickerview.d.g selectListener;
    private final com.bigkoo.pickerview.d.f changeListener;

    public c(Context context, int layoutRes, com.bigkoo.pickerview.d.a customListener, boolean isDialog,
             com.bigkoo.pickerview.d.g selectListener, com.bigkoo.pickerview.d.f changeListener, boolean[] type) {
        super(context, layoutRes, customListener, isDialog);
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        if (!type[5]) {
            calendar.set(Calendar.SECOND, 0);
        }
        calendar.set(Calendar.MILLISECOND, 0);
        for (int k = 0; k < 6; k++) {
            final int field = FIELDS[k];
            pickers[k] = new NumberPicker(context);
            pickers[k].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(field, field == Calendar.MONTH ? newVal - 1 : newVal);
                    calendar.set(Calendar.DAY_OF_MONTH, field == Calendar.DAY_OF_MONTH ? newVal : Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    sync();
                    if (c.this.changeListener != null) {
                        c.this.changeListener.a(calendar.getTime());
                    }
                }
            });
            if (type[k]) {
                wheels.addView(pickers[k]);
            }
        }
        sync();
    }

    private void sync() {
        for (int k = 0; k < 6; k++) {
            int field = FIELDS[k];
            int offset = field == Calendar.MONTH ? 1 : 0;
            pickers[k].setMinValue(field == Calendar.YEAR ? 1900 : calendar.getActualMinimum(field) + offset);
            pickers[k].setMaxValue(field == Calendar.YEAR ? 2100 : calendar.getActualMaximum(field) + offset);
            pickers[k].setValue(calendar.get(field) + offset);
        }
    }

    @Override
    public void m() {
        selectListener.a(calendar.getTime(), container);
    }
}
