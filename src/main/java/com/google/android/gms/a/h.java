/*
 * Reports whether the device runs API level 19 or higher.
 */
package com.google.android.gms.a;

import android.os.Build;

public final class h {
    public static boolean a() {
        return a(19);
    }

    private static boolean a(int buildVersion) {
        return Build.VERSION.SDK_INT >= buildVersion;
    }
}
