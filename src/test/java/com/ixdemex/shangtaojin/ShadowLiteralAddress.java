/*
 * Robolectric shadow for InetAddressUtils on API 29 and later that treats only literal IPv4 or
 * colon-containing strings as numeric addresses.
 */
package com.ixdemex.shangtaojin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;

/**
 * As on a device, only a literal address counts as numeric (Robolectric's own shadow resolves host names, so the
 * OSS SDK took the stand-in's "localhost" for an IP endpoint). Registered in robolectric.properties.
 */
@Implements(className = "libcore.net.InetAddressUtils", minSdk = 29, isInAndroidSdk = false)
public class ShadowLiteralAddress {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        try {
            return address.matches("\\d{1,3}(\\.\\d{1,3}){3}|.*:.*") ? InetAddress.getByName(address) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
