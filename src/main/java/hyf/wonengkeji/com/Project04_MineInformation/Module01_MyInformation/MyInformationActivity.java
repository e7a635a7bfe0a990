/*
 * Lists the user's published posts in a pull-to-refresh, load-more list, fetched page by page with
 * Volley. startHttpServer builds a paged request, and volley_Post queues it with a token header
 * and sends the response to setHttpResult for queries or setHttpResultDelete for deletes.
 * setHttpResult turns each post into a map and appends it to list. The first page builds the
 * adapter and its listeners through setListViews, and later pages only notify the adapter. pages,
 * last_page and blnType are shared state: they decide which page to request next and whether to
 * build or notify.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module01_MyInformation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import hyf.wonengkeji.com.Adapter.MyInformationActivity_RecycleViewAdapter;
import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Release.ReleaseInformationActivity;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInformationActivity extends Activity {
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private MyInformationActivity_RecycleViewAdapter adapter;
    /**
     * Rows shown by the adapter, one map per post; query responses append to it, and a refresh
     * replaces it with a new list.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Reassigned for every parsed row, so after parsing it refers to the last row's images; each
     * row's map keeps its own list under "list_img".
     */
    public List<Map<String, Object>> list_img = new ArrayList<Map<String, Object>>();
    /**
     * current_page from the last response, kept as a string; "0" means nothing has loaded yet, so
     * the next request is for page 1.
     */
    private String pages = "0";
    private String last_page = "1";
    /**
     * True when the next query response must build a new adapter (first load or refresh), false
     * when it only appends rows and notifies.
     */
    private boolean blnType = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);
        setViews();
        list = new ArrayList<Map<String, Object>>();
        // Requests page "0" + 1 = 1, and its response builds the adapter.
        startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
    }


    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rlRelease:
                // The release screen opens only if write access to external storage is already
                // granted; otherwise the permission is requested with request code 1 and nothing
                // opens on this tap.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    startActivity(new Intent(this, ReleaseInformationActivity.class));
                }
                break;
        }
    }


    private void setViews() {
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);


    }


    private void startHttpServer(String str_pages) {
        String url = "https://www.app-server.example/api/v3/service/get_my?page=" + str_pages;
        HashMap<String, String> map = new HashMap<String, String>();
        volley_Post(url, map, "query", 0);
    }

    /**
     * position is carried through to the response handler, so the matching row can be removed from
     * list.
     */
    public void startHttpServerDelete(String str_id, int position) {
        String url = "https://www.app-server.example/api/v3/service/get_del?id=" + str_id;
        HashMap<String, String> map = new HashMap<String, String>();
        volley_Post(url, map, "delete", position);
    }


    private void volley_Post(String url, final HashMap<String, String> map, final String type, final int position) {

        // Both kinds of request use GET; Volley reads getParams only for POST and PUT bodies, so
        // the empty map is not sent.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                // The refresh or load-more spinner is stopped on success here and on error below,
                // so the list does not stay in its loading state.
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                if (type.equals("query")) {
                    setHttpResult(str);
                } else if (type.equals("delete")) {
                    setHttpResultDelete(str, position);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(MyInformationActivity.this);
                volleyerrorclass.setLogCat(volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Every request carries a "token" header read through SystemData; only the header
                // names are logged.
                headers.put("token", new SystemData(MyInformationActivity.this).getToken("hyf006"));
                Log.i("haha", "头信息" + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // One attempt with a 10 second timeout: zero retries and a zero backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                0.0F));
        // This tag lets onDestroy cancel any request of this screen that is still pending.
        request.setTag("abcdPost");
        YouMaiApplication.getRequestQueue().add(request);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YouMaiApplication.getRequestQueue().cancelAll("abcdPost");
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");
    }


    protected void setHttpResult(String str) {
        Log.i("haha", str);
        try {
            // Expected shape: a top-level data object holding current_page, last_page and a data
            // array of posts, each with an images array and a user object. A missing key throws
            // JSONException, which is caught below. Rows parsed before the failure stay in list,
            // but the adapter is neither built nor notified for that response.
            JSONObject jb = new JSONObject(str);
            String str_data = jb.getString("data");
            JSONObject page = new JSONObject(str_data);
            pages = page.getString("current_page");
            last_page = page.getString("last_page");
            String str_list = page.getString("data");
            JSONArray rows = new JSONArray(str_list);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String id = row.getString("id");
                String user_id = row.getString("user_id");
                String category_id = row.getString("category_id");
                String content = row.getString("content");
                String price = row.getString("price");
                String create_time = row.getString("create_time");
                String view = row.getString("view");
                String distance = row.getString("distance");
                String range = row.getString("range");
                //往集合map里添加的数据
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);
                map.put("user_id", user_id);
                map.put("category_id", category_id);
                map.put("content", content);
                map.put("price", price);
                map.put("create_time", create_time);
                map.put("view", view);
                map.put("distance", distance);
                map.put("range", range);
                //往数组list_img里添加的数据
                String images = row.getString("images");
                // Each row gets a fresh image list, so rows do not share images; an empty images
                // array leaves the list empty.
                list_img = new ArrayList<Map<String, Object>>();
                JSONArray imageArray = new JSONArray(images);
                if (imageArray.length() > 0) {
                    for (int j = 0; j < imageArray.length(); j++) {
                        JSONObject image = imageArray.getJSONObject(j);
                        String img_url = image.getString("key");

                        Map<String, Object> map_img = new HashMap<String, Object>();
                        map_img.put("map_img", img_url);
                        list_img.add(map_img);
                    }
                }
                //将数组list_img添加到集合map
                map.put("list_img", list_img);

                //从服务器获取到用户信息
                String user = row.getString("user");
                JSONObject userInfo = new JSONObject(user);
                String u_id = userInfo.getString("id");
                String u_nickname = userInfo.getString("nickname");
                String u_company_name = userInfo.getString("company_name");
                String u_head_pic = userInfo.getString("head_pic");
                String u_city = userInfo.getString("city");
                String u_profile = userInfo.getString("profile");
                //往集合map添加
                map.put("u_id", u_id);
                map.put("u_nickname", u_nickname);
                map.put("u_company_name", u_company_name);
                map.put("u_profile", u_profile);
                map.put("u_city", u_city);
                map.put("u_head_pic", u_head_pic);
                //从服务器获取的数据中有reward这一组
                String str_reward = row.getString("reward");
                // reward becomes a flag by text length: more than 4 characters gives "1", so a
                // 2-character value such as "[]" gives "0".
                if (str_reward.length() > 4) {
                    //依据字段reward的长度设置标记"1"或"0"
                    map.put("reward", "1");
                } else {
                    map.put("reward", "0");
                }
                list.add(map);

            }
            // The first page after create or refresh builds the adapter over list; later pages
            // were appended to that same list, so notifying the adapter is enough.
            if (blnType == true) {
                setListViews(list);
                blnType = false;
            } else {
                adapter.notifyDataSetChanged();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    protected void setHttpResultDelete(String str, int position) {

        Log.i("haha", str);
        // The row at the saved position is removed without checking the response; position must
        // still be inside list, or remove throws IndexOutOfBoundsException.
        list.remove(position);
        adapter.notifyDataSetChanged();

    }


    private void setListViews(List<Map<String, Object>> list_content) {
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setColorSchemeResources(R.color.bg_1e8aeb);
        // The header shows the first row's user fields; with no rows, a fixed title and
        // empty-state text are used. The check reads the list field, which is the same object as
        // list_content at both call sites.
        if (list.size() <= 0) {
            adapter = new MyInformationActivity_RecycleViewAdapter(this, list_content, "http://scimg.jb51.net/allimg/151231/14-1512311125594L.jpg", "", "我的信息", "没有发布的信息,快去发布吧");
        }else {
            adapter = new MyInformationActivity_RecycleViewAdapter(this, list_content, "http://scimg.jb51.net/allimg/151231/14-1512311125594L.jpg", "" + list_content.get(0).get("u_head_pic"), "" + list_content.get(0).get("u_nickname"), "" + list_content.get(0).get("u_profile"));
        }
        mPullLoadMoreRecyclerView.setAdapter(adapter);

        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                mPullLoadMoreRecyclerView.setRefreshing(true);

                // A refresh starts over with a new empty list, the page counter back at "0" and
                // blnType true, so the page 1 response builds a new adapter over the new list.
                list = new ArrayList<Map<String, Object>>();
                pages = "0";
                blnType = true;
                startHttpServer(String.valueOf((Integer.valueOf(pages) + 1)));

            }

            @Override
            public void onLoadMore() {
                // The next page is fetched only while it does not pass last_page: with pages "2"
                // and last_page "3", page 3 is requested; once pages is "3", 4 > 3, so only the
                // spinner is stopped.
                if ((Integer.valueOf(pages) + 1) <= (Integer.valueOf(last_page))) {
                    blnType = false;
                    startHttpServer(String.valueOf((Integer.valueOf(pages) + 1)));
                } else {
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }
            }
        });
    }


}
