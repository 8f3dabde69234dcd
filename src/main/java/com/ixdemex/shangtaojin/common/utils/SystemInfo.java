/*
 * Reads device facts straight from the system: the wlan0 hardware address from the network
 * interfaces, and whether a su binary exists at one of a few fixed paths. Failures give "" or
 * false rather than exceptions.
 */
package com.ixdemex.shangtaojin.common.utils;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

public class SystemInfo {

    /**
     * The wlan0 hardware address as "aa:bb:..", or "" when there is none.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two lower-case hex digits plus a colon. Negative bytes
                    // print as unsigned, so -1 gives "ff:".
                    sb.append(String.format("%02x:", b));
                }
                // Drops the trailing colon; an empty address gives "".
                return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
