// A stand-in for the AMap location SDK's result; not the vendor's code. Error code 0 means a fix.
package com.amap.api.location;

public class AMapLocation {
    double latitude;
    double longitude;
    String province = "";
    String city = "";
    String district = "";
    int errorCode;
    String errorInfo = "";

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
