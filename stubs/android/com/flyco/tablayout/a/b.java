// Stand-in for FlycoTabLayout's OnTabSelectListener (short name); a(int) returning false vetoes the switch.
package com.flyco.tablayout.a;

public interface b {
    boolean a(int position);

    void b(int position);
}
