package com.ixdemex.shangtaojin;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * As on a device (getaddrinfo with AI_NUMERICHOST), only an address literal is numeric: Robolectric resolves names
 * here, so the OSS SDK took the stand-in's host name for an IP endpoint and sent no Host header.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":");
    }
}
