/*
 * Shows a seller's comment list in a pull-to-refresh, load-more list and lets the user post a new
 * comment. Every request goes through volley_Post, which tags the response as "start" (load a
 * page) or "add" (post a comment) and routes it to setHttpResult or setHttpResultAdd. The fields
 * pages, last_page, blnType and list are shared paging state: a refresh or a successful post
 * resets them and reloads page 1. Later pages are appended to the same list. The first result
 * builds the adapter, and later results only notify it.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation.Query;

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

import hyf.wonengkeji.com.Adapter.BusinessEvaluate_RecycleViewAdapter;
import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessEvaluate extends Activity {
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;//PullLoadMoreRecyclerView控件
    private BusinessEvaluate_RecycleViewAdapter adapter;
    private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();

    private String user_id;       //用户ID
    /**
     * Last page number returned by the server, kept as a string; "0" means nothing is loaded yet,
     * so the next request is page 0+1 = 1.
     */
    private String pages="0";     //页数
    /**
     * Highest page number the server reports; onLoadMore compares pages+1 against it.
     */
    private String last_page="1"; //判断最后页
    /**
     * When true, the next successful parse builds a new adapter over the current list; when false,
     * it only notifies the existing adapter.
     */
    private boolean blnType=true; //刷新类型
    private EditText editText01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_evaluate);

        //获取前一个界面参数
        Intent intent = getIntent();
        // Assumes the caller put a "user_id" extra; it is sent as users_id with every request.
        user_id = intent.getExtras().getString("user_id");

        setViews();

        list = new ArrayList<Map<String,Object>>();
        // Initial load of page 1, with blnType still true so the result creates the adapter.
        startHttpServer(String.valueOf(Integer.valueOf(pages)+1));
    }

    private void setViews() {
        editText01=(EditText)findViewById(R.id.editText01);
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView)findViewById(R.id.pullLoadMoreRecyclerView);

    }
    //点击控件时
    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back: //返回
                finish();
                break;
            case R.id.btnEvaluate:     //发布评论
                String str_editText01 = editText01.getText().toString();
                // Only an exactly empty string is rejected; text of only spaces is still posted.
                if(str_editText01.equals("")){
                    HyfToast.showToast(BusinessEvaluate.this,"请填写评论内容");
                }else{
                    // Cleared here because a successful post triggers a reload of page 1 into a
                    // fresh list.
                    list = new ArrayList<Map<String,Object>>();
                    startHttpServerAdd(String.valueOf(Integer.valueOf(pages)+1),str_editText01);
                }

                break;
        }
    }
    //获取数据
    private void startHttpServer(String str_pages) {
        String url = "https://www.server.example/api/v2/comment/getSellerComment?page="+ str_pages;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("users_id",user_id);

        volley_Post(url, map,"start");
    }

    //发布留言
    private void startHttpServerAdd(String str_pages,String content) {
        String url = "https://www.server.example/api/v2/comment/addComment?page="+ str_pages;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("users_id",user_id);
        map.put("content",content);

        volley_Post(url,map,"add");
        Log.i("haha",user_id+"");
    }

    //Volley POST 请求
    private void volley_Post(String url, final HashMap<String, String> map, final String type){
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                // Stops the pull or load-more indicator before handling either kind of response,
                // so the spinner never stays on.
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                if(type.equals("start")){
                    setHttpResult(response);
                }else if(type.equals("add")){
                    setHttpResultAdd(response);
                    // The input box is cleared whenever the server answers a post, whatever the
                    // response body says.
                    editText01.setText("");
                }

            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Also stops the indicator on failure; the paging fields are left unchanged, so
                // the same page can be requested again.
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                //返回错误信息
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(BusinessEvaluate.this);
                volleyerrorclass.setLogCat(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                // Each request carries a token header read from SystemData at send time, not when
                // the request is built.
                headers.put("token", new SystemData(BusinessEvaluate.this).getToken("hyf006"));
                Log.i("haha","头信息"+headers.keySet());
                return headers;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                // The map is sent as form fields of the POST body.
                return map;
            }
        };
        //超时10秒，不重试
        request.setRetryPolicy(new DefaultRetryPolicy(10000,0,0.0F));
        // Shared tag so onStop can cancel every pending request from this screen in one call.
        request.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(request); //请求放入队列
    }

    //关闭界面时，请求取消操作定义
    @Override
    public void onStop(){
        super.onStop();
        // Cancelling pending requests on stop keeps their callbacks from updating views after the
        // user leaves.
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");
    }
    //评论返回结果
    protected void setHttpResultAdd(String result) {
        Log.i("haha",result);
        // After a post, all paging state is reset exactly as on a pull-to-refresh, so the new
        // comment appears in a full reload from page 1.
        pages="0"; //页数
        last_page="1"; //判断最后页
        blnType=true; //刷新类型
        list = new ArrayList<Map<String,Object>>();
        startHttpServer(String.valueOf(Integer.valueOf(pages)+1));

    }
    //显示数据
    protected void setHttpResult(String result) {
        Log.i("haha",result);
        JSONObject jb = null;
        try {
            jb = new JSONObject(result);
            // Paging values come from the response; for example, current_page 2 and last_page 3
            // allow one more load-more call, for page 3.
            pages=jb.getString("current_page");
            last_page=jb.getString("last_page");
            String data = jb.getString("data");
            JSONArray ja_data = new JSONArray(data);
            for(int i=0;i<ja_data.length();i++){
                JSONObject jb_data = ja_data.getJSONObject(i);
                String id = jb_data.getString("id");
                String seller_id = jb_data.getString("seller_id");
                String user_id = jb_data.getString("user_id");
                String content = jb_data.getString("content");
                String create_time = jb_data.getString("create_time");

                Map<String,Object> map = new HashMap<String, Object>();
                map.put("id",id);
                map.put("seller_id",seller_id);
                map.put("user_id",user_id);
                map.put("content",content);
                map.put("create_time",create_time);

                // Each comment holds a nested user object, whose fields are flattened into the
                // same row map with a "u_" prefix.
                String user = jb_data.getString("user");

                JSONObject jb_user = new JSONObject(user);
                String u_id = jb_user.getString("id");
                String u_nickname = jb_user.getString("nickname");
                String u_company_name = jb_user.getString("company_name");
                String u_mobile = jb_user.getString("mobile");
                String u_city = jb_user.getString("city");
                String u_head_pic = jb_user.getString("head_pic");

                map.put("u_id",u_id);
                map.put("u_nickname",u_nickname);
                map.put("u_company_name",u_company_name);
                map.put("u_mobile",u_mobile);
                map.put("u_city",u_city);
                map.put("u_head_pic",u_head_pic);
                list.add(map);

            }
            // The first page needs a new adapter; appended pages only need a refresh, because the
            // adapter holds this same list object.
            if(blnType){
                setListView(list);
                blnType=false;
            }else{
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            HyfToast.showToast(BusinessEvaluate.this,"网络异常  稍后再试");
            if(blnType){
                setListView(list);
                blnType=false;
            }else{
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setListView(List<Map<String, Object>> list_content) {
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setColorSchemeResources(R.color.bg_1e8aeb);
        // The adapter keeps the list passed here, so a later notifyDataSetChanged only shows rows
        // added to that same list object.
        adapter = new BusinessEvaluate_RecycleViewAdapter(BusinessEvaluate.this, list_content);
        mPullLoadMoreRecyclerView.setAdapter(adapter);

        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                mPullLoadMoreRecyclerView.setRefreshing(true);
                // Refresh swaps in a new list and sets blnType, so the result builds a new adapter
                // over it rather than appending to the old one.
                list = new ArrayList<Map<String,Object>>();
                pages="0";
                blnType=true;
                startHttpServer(String.valueOf(Integer.valueOf(pages)+1));
            }

            @Override
            public void onLoadMore() {

                // With pages "2" and last_page "3", page 3 is requested; once pages reaches "3",
                // only the indicator is stopped.
                if(Integer.valueOf(pages)+1<=Integer.valueOf(last_page)){
                    blnType=false;
                    startHttpServer(String.valueOf(Integer.valueOf(pages)+1));

                }else{
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }
            }
        });
    }


}
