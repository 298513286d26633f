/*
 * Stand-in for com.qiniu.android.utils.Dns, a resolver helper of an older Qiniu SDK that the
 * served qiniu-android-sdk 7.3.15 no longer has. Resolves through the platform's resolver
 * (InetAddress). Only the members URLHelper calls.
 */
package com.qiniu.android.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class Dns {
    private Dns() {
    }

    /** The first address of host, or null when it does not resolve. */
    public static String getAddress(String host) {
        String[] addresses = getAddresses(host);
        return addresses == null || addresses.length == 0 ? null : addresses[0];
    }

    /** Every address of host, or null when it does not resolve. */
    public static String[] getAddresses(String host) {
        try {
            InetAddress[] all = InetAddress.getAllByName(host);
            String[] result = new String[all.length];
            for (int i = 0; i < all.length; i++) {
                result[i] = all[i].getHostAddress();
            }
            return result;
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
