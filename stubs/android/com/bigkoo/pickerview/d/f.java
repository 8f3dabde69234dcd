// Stand-in for PickerView's OnTimeSelectChangeListener (short name).
package com.bigkoo.pickerview.d;

import java.util.Date;

public interface f {
    void a(Date date);
}
