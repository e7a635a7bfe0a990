/*
 * Shows a grid of city names fetched from the server and resolves the device position with a
 * one-shot AMap location. The city list arrives by GET as a JSON array of strings. Each string is
 * wrapped in a map under "str" and shown through a SimpleAdapter, and tapping a cell opens
 * SearchInformationActivity with that name. The position is located only when ACCESS_FINE_LOCATION
 * is granted; otherwise the permission is requested with code 1. A successful fix saves
 * "city·district", longitude and latitude through SysData_DW, which the list screen's requests
 * send later, and shows the text in tv_position.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation.City;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Search.SearchInformationActivity;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.SysData_DW;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LocationCityActivity extends Activity {

    private TextView tv_position;
    private GridView gridview;

    /**
     * Holds one map per city under "str". setHttpResult replaces it with a new list, so the grid
     * adapter must be rebuilt afterwards.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Only one client is kept: getDingWei destroys the previous one before creating another, and
     * onDestroy releases the last.
     */
    private AMapLocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_city);

        setViews();

        list=new ArrayList<Map<String, Object>>();
        startHttpServer();//获取城市列表
        // Installs an adapter on the still empty list, so the grid has one before any response
        // arrives.
        setGridView();

        // Locates the device at once only when the permission is already granted. Otherwise it
        // only shows the system request.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            //申请定位权限
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);//自定义的code

        }else{
            getDingWei();
        }
    }

    /*******************************************************************************************************************/

    //控制器
    public void doclick(View v){
        switch (v.getId()){
            case R.id.rl_back://退出
                finish();
                break;
            // The position button runs the same permission check, so the user can try again after
            // granting access.
            case R.id.btn_position:
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    //申请定位权限
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);//自定义的code

                }else{
                    getDingWei();
                }

                break;
        }
    }

    //----------------------------------控件函数
    public void setTextPosition(String str){
        tv_position.setText(str);
    }

    /**
     * 引入控件
     */
    private void setViews() {
        tv_position= (TextView) findViewById(R.id.tv_position);
        gridview= (GridView) findViewById(R.id.gridview);
    }

    /*******************************************************************************************************************/

    //----------------------------------Volley框架

    /**
     * 传值到服务器
     */

    private void startHttpServer() {
        // No parameters are added, so the request carries an empty map.
        String url="https://www.service-host.example/api/v2/service/getDistance";
        HashMap<String, String> map=new HashMap<String, String>();

        volley_Post(url,map,"login");

        Log.i("haha", "" + map);

    }

    private void volley_Post(String url,final HashMap<String, String> map,final String type){
        // Uses GET, unlike the POST request on the category list screen.
        StringRequest stringRequest=new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (type.equals("login")){
                            setHttpResult(response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorClass volleyErrorClass = new VolleyErrorClass(LocationCityActivity.this);
                volleyErrorClass.setLogCat(error);
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                return map;
            }
        };

        // Uses a 10-second timeout with no retries, the same as on the category screen.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0f));

        //设置Tag标签
        stringRequest.setTag("abcPost");

        //将StringRequest对象添加入RequestQueue消息队列中
        YouMaiApplication.getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();

        //在onStop()中取消Tag标签相同的任务
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 城市列表的请求在 onStop 中被取消时，回到界面重新请求
        if (list.size() == 0) {
            startHttpServer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client if getDingWei ever created one.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /*******************************************************************************************************************/

    //----------------------------------处理Volley返回数据

    /**
     * 解析城市列表并显示
     */

    protected void setHttpResult(String result) {
        Log.i("haha", result);
        try {
            list=new ArrayList<Map<String, Object>>();
            // Expects a top-level array such as ["A","B"], which yields two maps with "str" set to
            // "A" and "B". getString also turns non-string elements into text.
            JSONArray ja=new JSONArray(result);

            for (int i=0;i<ja.length();i++){
                String location = ja.getString(i);
                Map<String, Object> map=new HashMap<String, Object>();
                map.put("str",location);
                list.add(map);
            }

            // Rebuilding the adapter is needed because the adapter built earlier still points at
            // the list object that was replaced above.
            setGridView();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*******************************************************************************************************************/
    //----------------------------------GridView
    private void setGridView() {

        // Puts each row's "str" value into the tv01 view of locationcity_item.
        String[] from = new String[] {"str"};
        int[] to = new int[] {R.id.tv01};

        SimpleAdapter adapter= null;
        adapter=new SimpleAdapter(this,list,R.layout.locationcity_item,from,to);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent=new Intent(LocationCityActivity.this,SearchInformationActivity.class);//创建意图
                // Reads the list field at tap time. This matches the grid because setGridView runs
                // again right after every replacement of list.
                intent.putExtra("str",""+list.get(position).get("str"));//传值
                startActivity(intent);//跳转
            }
        });
    }

    /**
     * 获取定位
     */

    public void getDingWei(){
        //声明定位回调监听器
        AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null callback is ignored and leaves the current text in place.
                if (amapLocation != null) {
                    // An error code of 0 is treated as a successful fix. Any other code logs the
                    // code and info and shows the failure text.
                    if (amapLocation.getErrorCode() == 0) {
                        //定位成功回调信息
                        Log.i("haha",amapLocation.getProvince());
                        Log.i("haha",amapLocation.getCity());
                        amapLocation.getProvince();
                        amapLocation.getCity();
                        Log.i("haha",""+amapLocation.getLatitude());
                        Log.i("haha",""+amapLocation.getLongitude());

                        // Saves the display text as city and district joined by "·". Longitude and
                        // latitude are saved as the text form of the doubles.
                        new SysData_DW(LocationCityActivity.this).setDW(amapLocation.getCity()+"·"+amapLocation.getDistrict());
                        new SysData_DW(LocationCityActivity.this).setLng(""+amapLocation.getLongitude());//经度
                        new SysData_DW(LocationCityActivity.this).setLat(""+amapLocation.getLatitude());//纬度
                        setTextPosition(amapLocation.getCity()+"·"+amapLocation.getDistrict());
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());

                        // Only the label changes on failure; any values saved earlier through
                        // SysData_DW stay as they were.
                        setTextPosition("定位失败");
                    }
                }
            }
        };
        //初始化定位，先销毁上一次的定位客户端
        if (mLocationClient != null) {
            // Each press of the position button would otherwise leave one more client alive,
            // because a new client is created on every call.
            mLocationClient.onDestroy();
        }
        // The client is built on the application context, not the activity.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);

        //高精度定位模式
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // Asks for a single high-accuracy fix with address data and active Wi-Fi scanning. It uses
        // a 20-second HTTP timeout and the location cache turned off.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //是否单次定位,设置为单次定位，true
        mLocationOption.setOnceLocation(true);
        //单次定位时返回近期精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //是否主动扫描WiFi
        mLocationOption.setWifiActiveScan(true);
        //设置http请求的超时时间,单位毫秒
        mLocationOption.setHttpTimeOut(20000);
        //缓存机制是否生效,false不生效
        mLocationOption.setLocationCacheEnable(false);
        //给定位客户端设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        //启动定位
        mLocationClient.startLocation();
    }
}
