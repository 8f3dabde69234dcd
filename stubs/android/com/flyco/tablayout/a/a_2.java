// Stand-in for FlycoTabLayout's CustomTabEntity (a tab's title and icons), under the callers' short name.
package com.flyco.tablayout.a;

public interface a_2 {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
