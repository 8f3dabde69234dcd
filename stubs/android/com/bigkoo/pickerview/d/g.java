// Stand-in for PickerView's OnTimeSelectListener (short name): told the picked date.
package com.bigkoo.pickerview.d;

import android.view.View;

import java.util.Date;

public interface g {
    void a(Date date, View v);
}
