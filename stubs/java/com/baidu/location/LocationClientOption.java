// Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry). Of the
// settings, the scan span (ms between fixes, below 1000 = one fix) and the GPS switch are used.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    String coorType = "gcj02";
    LocationMode mode = LocationMode.Hight_Accuracy;
    int scanSpan;
    boolean openGps;
    String prodName;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * The mode is stored but never read, so providers follow only openGps, unlike the SDK's
     * GPS-only and network-only modes.
     */
    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
