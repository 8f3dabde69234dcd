// Stand-in for PickerView's OnOptionsSelectListener (short name): told the picked option.
package com.bigkoo.pickerview.d;

import android.view.View;

public interface e {
    void a(int options1, int options2, int options3, View v);
}
