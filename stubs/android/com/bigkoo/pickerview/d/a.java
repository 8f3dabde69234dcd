// Stand-in for PickerView's CustomListener (short name): given the custom layout to wire up.
package com.bigkoo.pickerview.d;

import android.view.View;

public interface a {
    void a(View v);
}
