// Stand-in for PickerView's OnOptionsSelectChangeListener (short name).
package com.bigkoo.pickerview.d;

public interface d {
    void a(int options1, int options2, int options3);
}
