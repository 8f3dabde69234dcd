// Stand-in for Baidu location's BDLocation: always the SDK's "no fix" coordinates.
package com.baidu.location;

public class BDLocation {
    /**
     * Fixed in this stub; the SDK returns the located latitude.
     */
    public double getLatitude() {
        return Double.MIN_VALUE;
    }

    public double getLongitude() {
        return Double.MIN_VALUE;
    }
}
