/*
 * Shows a paged list of followed accounts with pull-to-refresh and load-more. setData, the refresh
 * listener and refrushHttp all reset the shared state (list, pages, blnType) and request page 1,
 * while onLoadMore requests pages + 1 as long as it does not exceed last_page. Each response
 * passes through the listener in volley_Post into setHttpResult, which appends one map per entry
 * to list. On a first page it builds the adapter; on later pages it notifies the existing one.
 * Load-more can only start after a first page has arrived, since setListView is what creates the
 * adapter and registers the pull listener.
 */
package hyf.wonengkeji.com.Project03_Follow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import hyf.wonengkeji.com.Adapter.FollowFragmentAdapter;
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

public class FollowFragment extends Fragment {

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private FollowFragmentAdapter adapter;
    private View view;

    /**
     * Rows handed to the adapter, each holding the keys filled in setHttpResult. A refresh swaps
     * in a new list, so the adapter bound to the old one is replaced when the next first page
     * arrives.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Last page number received, kept as a string; "0" means nothing is loaded yet, so the next
     * request asks for page 1.
     */
    private String pages = "0";
    /**
     * Highest page the server reports; onLoadMore stops once pages + 1 would exceed it.
     */
    private String last_page = "1";
    /**
     * True when the next response is a first page and must create a new adapter; false when it
     * should only notify the existing one.
     */
    private boolean blnType = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_follow, container, false);
        setViews();
        setData();
        return view;
    }

    private void setViews() {
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.pullLoadMoreRecyclerView);
    }

    private void setData() {
        //开始刷新
        mPullLoadMoreRecyclerView.setRefreshing(true);
        // Reset before the request so that the response is handled as a fresh first page.
        list = new ArrayList<>();
        pages = "0";
        blnType = true;

        // pages is "0" here, so this asks for page 1.
        startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
    }

    private void startHttpServer(String str_pages) {
        // The page number travels in the query string; the request is a GET, and its parameter map
        // is empty.
        String url = "https://www.app-server.example/api/v2/myfollow?page=" + str_pages;
        HashMap<String, String> map = new HashMap<>();
        volley_Post(url, map, "query");
    }


    // 设置标签来判断不同网络请求

    private void volley_Post(String url, final HashMap<String, String> map, final String type) {

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //结束刷新
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                // Only the "query" tag, the one startHttpServer passes, is handled.
                if (type.equals("query")) {
                    setHttpResult(response);
                }
            }
        }, new Response.ErrorListener() {
            // The spinner is ended on failure too, so a failed load does not leave the list stuck
            // refreshing; list and pages stay unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
                //结束刷新
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                // 打印错误
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(getActivity());
                volleyerrorclass.setLogCat(error);


            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                // The header is sent only when a token is stored; without one the request goes out
                // with no token header.
                String token = new SystemData(getActivity()).getToken("hyf006");
                if (!token.equals("")) {
                    headers.put("token", token);
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // Timeout of 10000 ms with no retries and no backoff, so one slow or failed attempt goes
        // straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0));
        // onStop cancels by this tag, so a response cannot arrive after the fragment has stopped.
        request.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");

        /**
         * 注意这里使用的是get方法.
         */
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");
    }

    protected void setHttpResult(String result) {
        Log.i("haha", result);
        try {
            JSONObject jb = new JSONObject(result);
            // Stores the page just received; onLoadMore adds 1 to it for the next request.
            pages = jb.getString("current_page");
            last_page = jb.getString("last_page");
            // data is read as a string and reparsed as an array. An empty array adds no rows but
            // still updates pages and last_page.
            String data = jb.getString("data");

            JSONArray ja_data = new JSONArray(data);
            for (int i = 0; i < ja_data.length(); i++) {
                JSONObject jb_data = ja_data.getJSONObject(i);
                String id = jb_data.getString("id");
                String fans_id = jb_data.getString("fans_id");
                String star_id = jb_data.getString("star_id");


                String mystar = jb_data.getString("mystar");
                // Each entry's mystar object supplies the u_ keys. A missing field throws, ends
                // the loop and leads to the toast.
                JSONObject jb_mystart = new JSONObject(mystar);
                String u_id = jb_mystart.getString("id");
                String u_nickname = jb_mystart.getString("nickname");
                String u_head_pic = jb_mystart.getString("head_pic");
                String u_profile = jb_mystart.getString("profile");


                Map<String, Object> map = new HashMap<>();
                map.put("id", id);
                map.put("fans_id", fans_id);
                map.put("star_id", star_id);

                map.put("u_id", u_id);
                map.put("u_nickname", u_nickname);
                map.put("u_head_pic", u_head_pic);
                map.put("u_profile", u_profile);
                list.add(map);
            }
            // A first page gets a new adapter over list. Later pages were appended to the same
            // list object the adapter holds, so a change notification is enough.
            if (blnType) {
                setListView(list);
                blnType = false;
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            HyfToast.showToast(getActivity(), "网络异常  稍后再试");
        }
    }


    private void setListView(final List<Map<String, Object>> list_content) {
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setColorSchemeResources(R.color.bg_1e8aeb);

        //设置Adapter
        adapter = new FollowFragmentAdapter(getActivity(), list_content);
        mPullLoadMoreRecyclerView.setAdapter(adapter);

        //设置加载更多监听
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                //开始刷新
                mPullLoadMoreRecyclerView.setRefreshing(true);
                // Replacing the list drops the old rows; blnType true makes setHttpResult build an
                // adapter over the new list instead of notifying one bound to the old list.
                list = new ArrayList<>();
                pages = "0";
                blnType = true;
                startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
            }

            @Override
            public void onLoadMore() {
                //判断是否加载到最后一页
                if (Integer.valueOf(pages) + 1 <= Integer.valueOf(last_page)) {
                    // Example: pages "2" and last_page "3" give 3 <= 3, so page 3 loads. After
                    // that pages is "3", and 4 > 3 ends load-more.
                    blnType = false;
                    startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
                } else {
                    //结束刷新
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();//全部加载完毕
                }
            }
        });
    }

    /**
     * Same reset as pull-to-refresh, but without turning on the refresh indicator; it is public so
     * callers outside the fragment can reload the list.
     */
    public void refrushHttp() {
        list = new ArrayList<>();
        pages = "0";
        blnType = true;
        startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
    }
}
