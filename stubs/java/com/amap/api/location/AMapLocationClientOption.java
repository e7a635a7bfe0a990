// A stand-in for the AMap location SDK's options; not the vendor's code. Only needAddress changes what
// the stand-in client does; the other settings mean nothing to a last-known-fix lookup.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    boolean needAddress = true;

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean once) {
    }

    public void setOnceLocationLatest(boolean latest) {
    }

    public void setInterval(long millis) {
    }

    public void setNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setWifiActiveScan(boolean scan) {
    }

    public void setHttpTimeOut(long millis) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }
}
