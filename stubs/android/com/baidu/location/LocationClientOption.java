/* Stand-in for the Baidu location SDK's LocationClientOption, written for this app's build: the settings LocationClient reads. */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Kept only; fixes are passed on in Android's own (WGS84) coordinates. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between deliveries while started; 0 or less means no repetition. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
