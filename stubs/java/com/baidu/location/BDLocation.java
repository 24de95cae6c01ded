// Stand-in for BDLocation of Baidu's location SDK (not available here): a plain holder of the
// address, latitude and longitude that com.alsavo.base.loc.GPS fills from Android's LocationManager.
package com.baidu.location;

public class BDLocation {

    private String addrStr;
    private double latitude;
    private double longitude;

    public String getAddrStr() {
        return addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
