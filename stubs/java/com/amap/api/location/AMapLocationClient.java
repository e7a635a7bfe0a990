// A stand-in for the AMap location SDK's client; not the vendor's code. It is a device stand-in: the fix
// is Android's last known location (GPS, then network) and the address comes from android.location.Geocoder.
// The result reaches the listener on the main looper; no fix or no address gives a non-zero error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * This stub computes one result synchronously on the calling thread and posts it once. It
     * reads only needAddress from the option. The AMap SDK, by default, keeps delivering fixes at
     * an interval until location is stopped.
     */
    public void startLocation() {
        final AMapLocation result = locate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(result);
                }
            }
        });
    }

    /** Ends the client: no result reaches the listener afterwards. */
    public void onDestroy() {
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation result = new AMapLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            result.errorCode = 2;
            result.errorInfo = "location not permitted: " + e.getMessage();
            return result;
        }
        if (fix == null) {
            result.errorCode = 1;
            result.errorInfo = "no location fix";
            return result;
        }
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        if (!option.needAddress) {
            return result;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                result.errorCode = 3;
                result.errorInfo = "no address for this fix";
                return result;
            }
            Address address = addresses.get(0);
            result.province = orEmpty(address.getAdminArea());
            result.city = orEmpty(address.getLocality());
            result.district = orEmpty(address.getSubLocality() != null ? address.getSubLocality() : address.getSubAdminArea());
        } catch (Exception e) {
            result.errorCode = 3;
            result.errorInfo = "address lookup failed: " + e.getMessage();
        }
        return result;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
