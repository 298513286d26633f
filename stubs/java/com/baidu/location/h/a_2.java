// Stand-in for the Baidu location SDK's GPS fix handler (obfuscated name com.baidu.location.h.a_2;
// not served by any registry): keeps the last GPS fix, the last fix queued for upload with its
// query suffix, and hands NMEA sentences to jC when one is set.
package com.baidu.location.h;

import android.location.Location;

public class a_2 {
    public interface NmeaListener {
        void a(String sentence);
    }

    NmeaListener jC;
    private Location lastFix;
    private String lastUpload;

    void case_(Location location) {
        lastFix = location;
    }

    void if__5(String suffix, Location location) {
        lastUpload = location == null ? null
                : "&ll=" + location.getLongitude() + "," + location.getLatitude() + suffix;
    }
}
