// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): a fix taken from
// Android's LocationManager, with the address the platform Geocoder gives for it, if any.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final Address address;

    BDLocation(Location location, String addressLine) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.address = addressLine == null ? null : new Address(addressLine);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Address getAddress() {
        return address;
    }
}
