// Stand-in for Baidu location's LocationClientOption (defaults only).
package com.baidu.location;

public class LocationClientOption {
}
