// Stand-in for Matisse's OnCheckedListener (the original-size check box).
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
