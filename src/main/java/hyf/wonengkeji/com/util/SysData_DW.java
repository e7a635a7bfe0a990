/*
 * Saves and reads a location (longitude, latitude and place name) as strings in ACache under fixed
 * keys.
 */
package hyf.wonengkeji.com.util;

import android.content.Context;

public class SysData_DW {
    private Context context;

    public SysData_DW(Context context) {
        this.context=context;
    }

    /**
     * 设置经度
     */
    public void setLng(String strLng){
        ACache.get(context).put("hyf021",strLng);
    }

    /**
     * 获取经度
     */
    public String getLng(String token){
        String strLng = ACache.get(context).getAsString("hyf021");
        // Each getter returns a fixed default when ACache gives null, so callers always get a
        // non-null value, even before any location was saved.
        if (strLng==null){
            strLng="114.15661812";//深圳市
        }
        return strLng;
    }

    /**
     * 设置纬度
     */
    public void setLat(String strLat){
        // Latitude has its own key, so setting one coordinate leaves the other unchanged.
        ACache.get(context).put("hyf022",strLat);
    }

    /**
     * 获取纬度
     */
    public String getLat(String token){
        String strLat = ACache.get(context).getAsString("hyf022");
        if (strLat==null){
            strLat="22.60498312";//深圳市
        }
        return strLat;
    }

    /**
     * 设置地点
     */
    public void setDW(String strdw){
        ACache.get(context).put("hyf015",strdw);
    }

    /**
     * 获取地点
     */
    public String getDW(String token){
        String strdw=ACache.get(context).getAsString("hyf015");
        if (strdw==null){
            strdw="广东省·深圳市";
        }
        return strdw;
    }
}
