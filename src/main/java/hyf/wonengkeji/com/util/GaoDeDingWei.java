/*
 * Starts one AMap location request and returns at once; the result arrives later in the listener.
 * On error code 0 the listener saves the city and district joined by "·", then longitude and
 * latitude as text, each through a new SysData_DW. A nonzero code is only logged. The options ask
 * for a single high-accuracy fix with address data and a 20 second network timeout.
 */
package hyf.wonengkeji.com.util;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One-shot AMap fix, as LocationCityActivity.getDingWei does. A fix stores "city·district",
 * longitude and latitude through SysData_DW; a failure stores nothing.
 */
public class GaoDeDingWei {

    public void getDingWei(Context context) {
        // The application context keeps the client and listener from holding the caller's
        // activity.
        final Context appContext = context.getApplicationContext();
        AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null callback argument is ignored.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        new SysData_DW(appContext).setDW(amapLocation.getCity() + "·" + amapLocation.getDistrict());
                        new SysData_DW(appContext).setLng("" + amapLocation.getLongitude());//经度
                        new SysData_DW(appContext).setLat("" + amapLocation.getLatitude());//纬度
                    } else {
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            }
        };
        //初始化定位
        AMapLocationClient mLocationClient = new AMapLocationClient(appContext);
        mLocationClient.setLocationListener(mAMapLocationListener);

        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //单次定位
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        // Address data is what fills getCity and getDistrict in the callback.
        mLocationOption.setNeedAddress(true);
        mLocationOption.setHttpTimeOut(20000);
        // The request does not use the client's location cache.
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);

        //启动定位
        mLocationClient.startLocation();
    }
}
