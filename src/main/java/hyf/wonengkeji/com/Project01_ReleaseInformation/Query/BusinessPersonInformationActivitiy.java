/*
 * Shows one user's published posts in a pull-to-refresh list that loads more pages as the user
 * scrolls, fetched by a Volley GET that carries a token header. onCreate reads the user id and
 * requests page 1, and each response goes to setHttpResult, which turns the rows into maps and
 * adds them to the shared list. The first result, or the first after a refresh, builds the adapter
 * through setListViews, which also installs the pull listener; later results only notify the
 * adapter. The fields pages, last_page, blnType and list hold the paging state that these
 * callbacks share.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation.Query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import hyf.wonengkeji.com.Adapter.BusinessPersonInformation_RecycleViewAdapter;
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

public class BusinessPersonInformationActivitiy extends Activity {

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private BusinessPersonInformation_RecycleViewAdapter adapter;
    /**
     * One map per post. The adapter holds this same list object, so adding rows and calling
     * notifyDataSetChanged shows a new page; a refresh swaps in a new list, which is why it also
     * resets blnType so the adapter is rebuilt.
     */
    private List<Map<String,Object>> list = new ArrayList<>();
    /**
     * Image maps of the row parsed last; each row gets its own new list, stored in that row under
     * "list_img".
     */
    public List<Map<String,Object>> list_img=new ArrayList<>();
    private String user_id;
    /**
     * Last page loaded, copied from the server's current_page; "0" before any load, so the next
     * request is page 1.
     */
    private String pages = "0";
    /**
     * Highest page the server reports; stays "1" until a response arrives.
     */
    private String last_page = "1";
    /**
     * True when the next parsed result must build a new adapter (first load or refresh), false
     * when it only notifies the existing one.
     */
    private boolean blnType = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_person_information_activitiy);
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        // getExtras returns null when the intent carries no extras, so the caller must pass a
        // "user_id" extra or this line throws.
        user_id=bundle.getString("user_id");
        setViews();
        list = new ArrayList<>();
        // pages is still "0" here, so this asks for page 1.
        startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
    }

    public void doclick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    private void setViews() {
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);
    }

    private void startHttpServer(String str_pages) {
        // The request is a GET, so the page and user id travel in the query string.
        String str_url = "https://www.service.example/api/v3/service/get_seller?page=" + str_pages+"&id="+user_id;
        HashMap<String, String> map = new HashMap<>();

        // The map stays empty; the "query" type sends the response to setHttpResult.
        volley_Post(str_url, map, "query");
        Log.i("haha", str_url);
    }

    /**
     * Builds a Volley GET StringRequest. On success it stops the list's loading indicator and
     * parses the response; on error it stops the indicator and passes the error to
     * VolleyErrorClass.
     */
    private void volley_Post(String url, final HashMap<String, String> map, final String type) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("haha", "成功响应");
                        // Stopping the indicator before parsing means the list leaves its loading
                        // state even when parsing fails.
                        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        if (type.equals("query")) {
                            setHttpResult(response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("haha", "失败响应");
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(BusinessPersonInformationActivitiy.this);
                volleyerrorclass.setLogCat(error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                // The token header is read from SystemData each time Volley asks for headers.
                map.put("token", new SystemData(BusinessPersonInformationActivitiy.this).getToken("hyf006"));
                Log.i("haha", "头信息" + map);
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The map is empty, and Volley does not put params into the body of a GET.
                return map;
            }
        };
        // 10-second timeout and zero retries, so a slow server ends in onErrorResponse after one
        // attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0F));
        // This tag is the one onDestroy cancels.
        request.setTag("abcdPost");
        // Add the request to the RequestQueue.
        YouMaiApplication.getRequestQueue().add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 本界面的请求带 abcdPost 标签，关闭界面时取消，回调不再落到已关闭的界面
        YouMaiApplication.getRequestQueue().cancelAll("abcdPost");
    }

    /**
     * Parses one page and adds its rows to list. Example: a response with current_page "1",
     * last_page "3" and two rows sets pages to "1" and adds two maps; on the first load this
     * builds the adapter.
     */
    protected void setHttpResult(String response) {
        Log.i("haha", response);
        JSONArray ja_images;
        try {
            JSONObject jb_success = new JSONObject(response);
            // The response nests the page: "data" is an object carrying current_page, last_page
            // and an inner "data" array of rows. Any missing key throws JSONException and ends
            // parsing; rows already added are still shown, with a message.
            String str_success = jb_success.getString("data");
            JSONObject jb = new JSONObject(str_success);
            // The page numbers are stored before the rows are read, so the next load-more asks for
            // the page after this one even if a later row fails to parse.
            pages = jb.getString("current_page");
            last_page = jb.getString("last_page");
            String data = jb.getString("data");
            JSONArray ja_data = new JSONArray(data);
            for (int i = 0; i < ja_data.length(); i++) {
                JSONObject jb_data = ja_data.getJSONObject(i);
                String id = jb_data.getString("id");
                String user_id = jb_data.getString("user_id");
                String category_id = jb_data.getString("category_id");
                String content = jb_data.getString("content");
                String price = jb_data.getString("price");
                String create_time = jb_data.getString("create_time");
                String view = jb_data.getString("view");
                String distance = jb_data.getString("distance");


                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);
                map.put("user_id", user_id);
                map.put("category_id", category_id);
                map.put("content", content);
                map.put("price", price);
                map.put("create_time", create_time);
                map.put("view", view);
                map.put("distance", distance);


                // "images" is an array of objects; each one's "key" string is stored under
                // "map_img".
                String images = jb_data.getString("images");
                list_img=new ArrayList<>();
                ja_images=new JSONArray(images);
                // An empty images array leaves the row with an empty list, not a missing
                // "list_img" key.
                if(ja_images.length()>0){
                    for(int j=0;j<ja_images.length();j++){
                        JSONObject jb_images=ja_images.getJSONObject(j);
                        String img_url=jb_images.getString("key");
                        Map<String, Object> map_img = new HashMap<String, Object>();
                        map_img.put("map_img", img_url);
                        list_img.add(map_img);
                    }
                }
                map.put("list_img",list_img);


                // The author object is flattened into the row under u_-prefixed keys, so every row
                // carries its own author fields.
                String user = jb_data.getString("user");
                JSONObject jb_user = new JSONObject(user);
                String u_id = jb_user.getString("id");
                String u_nickname = jb_user.getString("nickname");
                String u_company_name = jb_user.getString("company_name");
                String u_city = jb_user.getString("city");
                String u_head_pic = jb_user.getString("head_pic");
                String u_profile = jb_user.getString("profile");


                map.put("u_id", u_id);
                map.put("u_nickname", u_nickname);
                map.put("u_company_name", u_company_name);
                map.put("u_profile", u_profile);
                map.put("u_city", u_city);
                map.put("u_head_pic", u_head_pic);


                list.add(map);
            }
            // The first result installs the adapter; later pages share the same list object and
            // only need a notify.
            if (blnType) {
                setListViews(list);
                blnType = false;
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            HyfToast.showToast(this, "网络异常  稍后再试");
            // On a parse error the same update runs, so rows parsed before the error still appear;
            // on a first load this installs the adapter, even over an empty list.
            if (blnType) {
                setListViews(list);
                blnType = false;
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets up the linear layout and refresh colour, builds the adapter with a header taken from
     * the first row, and installs the pull listener.
     */
    private void setListViews(List<Map<String,Object>> list_content) {
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setColorSchemeResources(R.color.bg_1e8aeb);
        // In every call shown, list_content is this same list, so the check matches the rows
        // passed in.
        if(list.size()<=0){
            // With no rows there are no author fields to read, so the header gets an empty picture
            // and fixed title and empty-state texts.
            adapter = new BusinessPersonInformation_RecycleViewAdapter(this,list_content,"http://scimg.jb51.net/allimg/151231/14-1512311125594L.jpg","","我的信息","没有发布的信息,快去发布吧");

        }else{
            // The header's picture, name and profile come from the first row's author fields.
            adapter = new BusinessPersonInformation_RecycleViewAdapter(this,list_content,"http://scimg.jb51.net/allimg/151231/14-1512311125594L.jpg",""+list_content.get(0).get("u_head_pic"),""+list_content.get(0).get("u_nickname"),""+list_content.get(0).get("u_profile"));
        }

        mPullLoadMoreRecyclerView.setAdapter(adapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Refresh drops the shown rows and restarts at page 1; blnType true makes the
                // result build a new adapter around the new list.
                mPullLoadMoreRecyclerView.setRefreshing(true);
                list = new ArrayList<>();
                pages = "0";
                blnType = true;
                startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
            }

            @Override
            public void onLoadMore() {
                // Example: with pages "2" and last_page "3", 3 <= 3, so page 3 is requested; after
                // it, 4 <= 3 is false and the indicator just stops.
                if (Integer.valueOf(pages) + 1 <= Integer.valueOf(last_page)) {
                    blnType = false;
                    startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
                } else {
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }

            }
        });
    }
}
