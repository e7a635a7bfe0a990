/*
 * Shows a paged list of posts fetched from the server with POST, each request carrying the
 * longitude, latitude and label ID stored on the device. The number of the last page received
 * (pages) and the server's last page (last_page) decide which page to ask for next and when
 * loading more stops. setHttpResult appends each parsed post as a map to list. blnType then
 * decides whether a new adapter is installed on that list (first load or refresh) or the existing
 * one is notified (load more). Requests are tagged so onStop can cancel them, and onRestart asks
 * again if no adapter was ever installed.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation.Category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import hyf.wonengkeji.com.Adapter.InformationFragment_ListFragment_RecycleViewAdapter;
import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.SysData_DW;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryIndormationActivity extends Activity {

    private String str_id = "";//分类ID
    private String str_name = "";//分类名称
    private EditText et01;
    private String et01_str="";//搜索内容
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private InformationFragment_ListFragment_RecycleViewAdapter adapter;

    /**
     * One map per parsed post. A refresh replaces this list with a new object, while load more
     * appends to the same object the adapter was handed.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();//存取实体
    /**
     * Replaced for every parsed post, so each row map keeps its own image list under "list_img".
     */
    public List<Map<String, Object>> list_img = new ArrayList<Map<String, Object>>();//存取图片地址

    /**
     * Must stay a decimal integer string, because Integer.valueOf parses it before every request.
     * "0" means nothing is loaded yet, so the next request asks for page 1.
     */
    private String pages="0";//服务器返回服务新的页数
    private String last_page="1";//服务器返回的服务最后一页的页数
    /**
     * Set to true by onRefresh and cleared after the first page is shown. It also tells the error
     * listener whether an adapter still has to be installed.
     */
    private boolean blnType=true;//true是刷新，false是加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_indormation);

        Intent intent = getIntent();
        Bundle bundle=intent.getExtras();
        // Launching without extras leaves both values as "".
        if(bundle!=null){
            str_id = bundle.getString("str_id");
            str_name = bundle.getString("str_name");
        }

        setViews();

        //获取资讯信息
        list=new ArrayList<Map<String, Object>>();
        // With pages still "0", this requests page "1".
        startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));//页数
    }

    /*******************************************************************************************************************/

    //控制器
    public void doclick(View v){
        switch (v.getId()){
            case R.id.rl_back://退出
                finish();
                break;
        }
    }

    //----------------------------------控件函数

    /**
     * 控件的初始化
     */
    private void setViews() {

        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);
    }

    /********************************************************************************************************************/

    //----------------------------------Volley框架

    /**
     * 传值到服务器
     */

    private void startHttpServer(String str_pages) {
        // The page number travels in the query string, and the other fields go in the POST body
        // through getParams.
        String url="https://www.service-host.example/api/v3/service/tags?page="+str_pages;
        HashMap<String, String> map=new HashMap<String, String>();
        // These are the coordinates LocationCityActivity.getDingWei saves through SysData_DW after
        // a successful fix.
        map.put("lng", new SysData_DW(this).getLng(""));//用户经度
        map.put("lat", new SysData_DW(this).getLat(""));//用户纬度
        map.put("tags", new SystemData(this).getLabelID());//标签id

        // The "login" type is what routes the response into setHttpResult.
        volley_Post(url,map,"login");
        Log.i("haha","url:"+url+"\nmap:"+map);
    }

    private void volley_Post(String url,final HashMap<String, String> map,final String type){
        StringRequest stringRequest=new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops the refresh or load-more indicator, whatever the response holds.
                        // The error path does the same.
                        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        if (type.equals("login")){
                            setHttpResult(response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                VolleyErrorClass volleyErrorClass = new VolleyErrorClass(CategoryIndormationActivity.this);
                volleyErrorClass.setLogCat(error);

                // Installs an adapter and the pull listener even when the first load fails, so the
                // user can still pull to retry. A failed load-more keeps the rows already shown.
                if (blnType) {
                    setListViews(list);
                }
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                return map;
            }
        };

        // Uses a 10-second timeout with zero retries and a backoff multiplier of 0.0, so one
        // failure goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0f));

        //设置Tag标签
        stringRequest.setTag("abcPost");

        //将StringRequest对象添加入RequestQueue消息队列中
        YouMaiApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * Cancels every request tagged "abcPost" or "abcGet" on the application's queue. This includes
     * requests from other screens that use the same tags.
     */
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
        // 首页请求在 onStop 中被取消时，回到界面重新请求
        if (adapter == null) {
            startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
        }
    }

    /*******************************************************************************************************************/

    //----------------------------------处理Volley返回数据

    /**
     * 解析服务列表并显示
     */

    protected void setHttpResult(String result) {
        Log.i("haha", result);
        try {
            // Expects {"data":{"current_page":..,"last_page":..,"data":[...]}}. getString also
            // accepts numeric values and returns their text form.
            JSONObject jb=new JSONObject(result).getJSONObject("data");
            pages = jb.getString("current_page");//服务器返回服务新的页数
            last_page = jb.getString("last_page");//服务器返回的服务最后一页的页数

            // The posts array is read as text and parsed again as a JSONArray.
            String data = jb.getString("data");//服务

            JSONArray ja_data = new JSONArray(data);
            for (int i=0;i<ja_data.length();i++){
                JSONObject jb_data=ja_data.getJSONObject(i);

                // A missing key throws JSONException. That ends the loop, keeps the rows already
                // added to list, and skips the adapter update below.
                String id  = jb_data.getString("id");
                String user_id = jb_data.getString("user_id");
                String category_id = jb_data.getString("category_id");//分类ID
                String content = jb_data.getString("content");//内容
                String price = jb_data.getString("price");//价格
                String lng = jb_data.getString("lng");//经度
                String lat = jb_data.getString("lat");//纬度
                String create_time = jb_data.getString("create_time");//创建时间
                String view = jb_data.getString("view");
                String distance = jb_data.getString("distance");//发布的服务的距离
                String range = jb_data.getString("range");

                Map<String, Object> map=new HashMap<String, Object>();
                map.put("id",id);
                map.put("user_id",user_id);
                map.put("category_id",category_id);
                map.put("content",content);
                map.put("price",price);
                map.put("lng",lng);
                map.put("lat",lat);
                map.put("create_time",create_time);
                map.put("view",view);
                map.put("distance",distance);
                map.put("range",range);

                //图片
                String images = jb_data.getString("images");//发布服务的图片

                // A new list for this post only. Its entries hold each image's "key" string under
                // "map_img".
                list_img = new ArrayList<Map<String, Object>>();
                JSONArray ja_images = new JSONArray(images);
                if (ja_images.length()>0){
                    for (int j=0;j<ja_images.length();j++){
                        JSONObject jb_images=ja_images.getJSONObject(j);

                        String img_url = jb_images.getString("key");

                        Map<String,Object> map_img=new HashMap<String, Object>();
                        map_img.put("map_img",img_url);
                        list_img.add(map_img);
                    }
                }
                map.put("list_img",list_img);

                String user = jb_data.getString("user");//发布服务的用户信息

                // The nested user object is parsed from its string form. Its fields are copied
                // into the row with a "u_" prefix.
                JSONObject jb_user=new JSONObject(user);
                String u_id = jb_user.getString("id");
                String u_nickname = jb_user.getString("nickname");//昵称
                String u_company_name = jb_user.getString("company_name");//公司名称
                String u_head_pic = jb_user.getString("head_pic");//头像
                String u_city = jb_user.getString("city");//城市
                String u_profile = jb_user.getString("profile");//简介

                map.put("u_id",u_id);
                map.put("u_nickname",u_nickname);
                map.put("u_company_name",u_company_name);
                map.put("u_profile",u_profile);
                map.put("u_city",u_city);
                map.put("u_head_pic",u_head_pic);
                // Every row gets a fixed reward of "0".
                map.put("reward", "0");

                list.add(map);
            }

            // After a refresh, the new list gets a new adapter and blnType becomes false. Later
            // pages append to that same list, so a notifyDataSetChanged call on the adapter is
            // enough.
            if(blnType){//true是刷新，false是加载更多
                setListViews(list);
                blnType=false;
            }else{
                //数据变化了，通知更新
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            // Parse errors are only printed. The list and the page counters keep whatever was set
            // before the failure.
            e.printStackTrace();
        }
    }

    /*******************************************************************************************************************/

    //----------------------------------Listviews
    private void setListViews(List<Map<String, Object>> list_content) {
        //设置样式
        mPullLoadMoreRecyclerView.setLinearLayout();
        //设置刷新动画颜色
        mPullLoadMoreRecyclerView.setColorSchemeResources(R.color.bg_1e8aeb);

        // The adapter is built on the list object passed in. When called from setHttpResult or the
        // error path, that object is the list field.
        adapter = new InformationFragment_ListFragment_RecycleViewAdapter(this,list_content);
        mPullLoadMoreRecyclerView.setAdapter(adapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Clears the rows and resets pages to "0", so the request below asks for page 1.
                // With blnType true, the response builds a new adapter.
                mPullLoadMoreRecyclerView.setRefreshing(true);
                list=new ArrayList<Map<String, Object>>();//初始化数据存储List
                pages="0";//初始化页码
                blnType=true;
                startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
            }

            @Override
            public void onLoadMore() {

                // For example, with pages "2" and last_page "3", 3<=3 requests page 3. After that,
                // pages is "3", 4>3 fails, and only the indicator is stopped.
                if(Integer.valueOf(pages) + 1<=Integer.valueOf(last_page)){
                    blnType=false;
                    startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
                }else{
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }

            }
        });
    }

}
