/*
 * Loads a paged list of posted entries from the server and shows it in a pull-to-refresh,
 * load-more recycler view, beside a toggled category list that opens the release screen. The
 * request path runs from startHttpServer, which builds the page URL and body, to volley_Post,
 * which queues a Volley POST. The response goes to setHttpResult, which parses each entry into a
 * map and appends it to list. Paging state is shared through pages, last_page and blnType. Every
 * reset sets pages to 0 and blnType to true so the first response binds a new adapter through
 * setListView. Later responses only notify it.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import hyf.wonengkeji.com.Adapter.InformationFragment_ListFragment_RecycleViewAdapter;
import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Login.LoginActivity;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Release.ReleaseInformationActivity;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.GaoDeDingWei;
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

/**
 * ListView布局
 */

public class InformationListViewFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; setViews looks up every child view through it, so it
     * must be assigned before setViews runs.
     */
    private View view;
    /**
     * Created by setListView after each reset; later pages only notify it, so it must stay built
     * on the same list object that load-more responses append to.
     */
    private InformationFragment_ListFragment_RecycleViewAdapter adapter;
    private Button btn_fabu;
    private ListView listview;

    /**
     * Collects one map per entry across pages; a refresh swaps in a new list instead of clearing
     * this one, and the adapter built after that swap is the one that shows it.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Replaced with a fresh list for every parsed entry, so each entry map gets its own image
     * list, and after a parse this field holds only the last entry's images.
     */
    public List<Map<String, Object>> list_img = new ArrayList<Map<String, Object>>();
    private boolean blnType = true;//true时重新绑定适配器，false时只刷新数据
    /**
     * Kept as strings copied from the server's current_page and last_page; the paging math parses
     * them back with Integer.valueOf.
     */
    private String pages = "0", last_page = "1";
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;

    /**
     * Factory that attaches the given Bundle as arguments; nothing in this fragment reads them.
     */
    public static InformationListViewFragment newInstance(Bundle args) {
        InformationListViewFragment f = new InformationListViewFragment();
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_information_listview, container, false);
        setViews();

        // Calls getDingWei before the first request; startHttpServer reads lng and lat from
        // SysData_DW at the moment the request is built.
        new GaoDeDingWei().getDingWei(getActivity());
        // The list and paging start afresh on each view creation, so the first response asks for
        // page 1 and binds a fresh adapter to the new view.
        mPullLoadMoreRecyclerView.setRefreshing(true);
        list = new ArrayList<Map<String, Object>>();
        pages = "0";
        blnType = true;
        startHttpServer(String.valueOf((Integer.valueOf(pages) + 1)));

        return view;
    }


    /**
     * Finds the three views, wires the publish button toggle and fills the category list; listview
     * and btn_fabu must be found before setNewNear, whose click handler uses both.
     */
    private void setViews() {
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.pullLoadMoreRecyclerView);
        btn_fabu = (Button) view.findViewById(R.id.btn_fabu);
        listview = (ListView) view.findViewById(R.id.listview);

        btn_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visible becomes gone with the button reading 发布, and gone becomes visible with
                // 取消; a list in the INVISIBLE state matches neither branch, so nothing changes.
                if (listview.getVisibility() == View.VISIBLE) {
                    listview.setVisibility(View.GONE);
                    btn_fabu.setText("发布");
                } else if (listview.getVisibility() == View.GONE) {
                    listview.setVisibility(View.VISIBLE);
                    btn_fabu.setText("取消");
                }
            }
        });
        setNewNear();

    }

    /**
     * listview的布局
     */
    private void setNewNear() {
        // Final so the item click listener can look up the tapped category's id by position.
        final List<Map<String, Object>> list_category = new ArrayList<Map<String, Object>>();
        //从缓存读取分类
        JSONArray jaArray = ACache.get(getActivity()).getAsJSONArray("V4_HYF08");
        // A cached entry lacking id or name throws JSONException, which is logged, and that entry
        // is skipped, so this list can be shorter than the cached array.
        for (int i = 0; i < jaArray.length(); i++) {
            try {
                JSONObject category = jaArray.getJSONObject(i);
                String id = category.getString("id");
                String name = category.getString("name");

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);
                map.put("name", name);
                list_category.add(map);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //重新绑定布局
        String[] from = {"name"};
        int[] to = {R.id.tv01};
        // Shows only each category's name in tv01; the ids stay in the maps for the click handler.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), list_category, R.layout
                .item_v3_release_category01, from, to);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty stored token sends the user to LoginActivity with type 0 instead of
                // opening the release screen.
                if (new SystemData(getActivity()).getToken("hyf006").equals("")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", "0");
                    startActivity(intent);
                } else {
                    //判断安卓6.0需要动态权限
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Requests storage permission with request code 1 and opens nothing; once
                        // the permission is granted, the user has to tap a category again.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        // Collapses the list and resets the button text before leaving, matching
                        // the toggle's hidden state; the category id is passed as a string extra.
                        listview.setVisibility(View.GONE);
                        btn_fabu.setText("发布");
                        startActivity(new Intent(getActivity(), ReleaseInformationActivity.class).putExtra("category", list_category.get(position).get("id") + ""));
                    }
                }
            }
        });
    }


    /**
     * Each call site passes pages + 1, so with pages at 0 this asks for page=1.
     */
    private void startHttpServer(String str_pages) {
        String url = "";
        // A label id of 0 picks the get_service endpoint, and any other label id picks the tags
        // endpoint; the same id is also sent in the body as tags.
        if (new SystemData(getActivity()).getLabelID().equals("0")) {
            url = "https://api.example/api/v3/service/get_service?page=" + str_pages;
        } else {
            url = "https://api.example/api/v3/service/tags?page=" + str_pages;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // The body values are read from stored settings at call time, so changes to the location
        // or category settings apply from the next request on.
        map.put("lng", new SysData_DW(getActivity()).getLng(""));
        map.put("lat", new SysData_DW(getActivity()).getLat(""));
        map.put("category_id", new SystemData(getActivity()).getUserNewNear(""));
        map.put("tags", new SystemData(getActivity()).getLabelID());
        volley_Post(url, map, "query");

        Log.i("haha", url + "\n" + map);
    }

    /**
     * Sends a form-encoded POST through the application's shared Volley queue; the response is
     * parsed only when type is query, which is the only type passed in this class.
     */
    private void volley_Post(String url, final HashMap<String, String> map, final String type) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Stops the spinner before parsing so that a parse failure does not leave the
                // refresh indicator running.
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                if (type.equals("query")) setHttpResult(response);
            }
        }, new Response.ErrorListener() { // 获取错误信息
            @Override
            public void onErrorResponse(VolleyError error) {

                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                // Errors only stop the spinner and are handed to VolleyErrorClass for logging;
                // list and paging state stay unchanged, so a later load-more asks for the same
                // page again.
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(getActivity());
                volleyerrorclass.setLogCat(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds a token header only when a token is stored, so logged-out users post
                // without it.
                HashMap<String, String> map = new HashMap<String, String>();
                String token = new SystemData(getActivity()).getToken("hyf006");
                if (!token.equals("")) {
                    map.put("token", token);
                }
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // Sets a 2500 ms timeout, one retry and a backoff multiplier of 1.0, so at most two
        // attempts are made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2500,
                1, 1.0f));//请求时间、次数
        // The tag lets requests queued here be cancelled together by that tag in the shared queue.
        stringRequest.setTag("abcPost_main");
        YouMaiApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * 处理响应内容Json解析
     *
     * @param result
     */
    protected void setHttpResult(String result) {

        Log.i("haha", result);
        try {
            //处理Json数据
            JSONObject jb_success = new JSONObject(result);
            // Expects data to be a paged object whose own data field holds the entry array;
            // current_page and last_page are stored before the entries, so load-more sees the new
            // page even if a later entry fails.
            String str_data = jb_success.getString("data");//返回data
            JSONObject jb = new JSONObject(str_data);
            pages = jb.getString("current_page");//返回当前页数
            last_page = jb.getString("last_page");//返回总页数
            String data = jb.getString("data");//data内容
            JSONArray ja_data = new JSONArray(data);
            // Each entry becomes one map; getString throws on any missing field, which ends
            // parsing for the rest of the page.
            for (int i = 0; i < ja_data.length(); i++) {
                JSONObject jb_data = ja_data.getJSONObject(i);
                String id = jb_data.getString("id");
                String user_id = jb_data.getString("user_id");
                String category_id = jb_data.getString("category_id");
                String content = jb_data.getString("content");
                String price = jb_data.getString("price");
                String lng = jb_data.getString("lng");
                String lat = jb_data.getString("lat");
                String create_time = jb_data.getString("create_time");
                String view = jb_data.getString("view");
                String distance = jb_data.getString("distance");
                String range = jb_data.getString("range");

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);
                map.put("user_id", user_id);
                map.put("category_id", category_id);
                map.put("content", content);
                map.put("price", price);
                map.put("lng", lng);
                map.put("lat", lat);
                map.put("create_time", create_time);
                map.put("view", view);
                map.put("distance", distance);
                map.put("range", range);

                String images = jb_data.getString("images");//图片列表
                list_img = new ArrayList<Map<String, Object>>();
                JSONArray ja_images = new JSONArray(images);
                // Stores each image object's key value under map_img; an empty images array leaves
                // an empty list on the entry.
                if (ja_images.length() > 0) {
                    for (int j = 0; j < ja_images.length(); j++) {
                        JSONObject jb_images = ja_images.getJSONObject(j);
                        String img_url = jb_images.getString("key");

                        Map<String, Object> map_img = new HashMap<String, Object>();
                        map_img.put("map_img", img_url);
                        list_img.add(map_img);
                    }
                }
                map.put("list_img", list_img);

                String user = jb_data.getString("user");
                JSONObject jb_user = new JSONObject(user);//返回user
                String u_id = jb_user.getString("id");
                String u_nickname = jb_user.getString("nickname");
                String u_company_name = jb_user.getString("company_name");
                String u_head_pic = jb_user.getString("head_pic");
                String u_city = jb_user.getString("city");
                String u_profile = jb_user.getString("profile");
                String u_wx_code = jb_user.getString("wx_code");

                map.put("u_id", u_id);
                map.put("u_nickname", u_nickname);
                map.put("u_company_name", u_company_name);
                map.put("u_profile", u_profile);
                map.put("u_city", u_city);
                map.put("u_head_pic", u_head_pic);
                map.put("u_wx_code", u_wx_code);

                // reward is stored as 0 when null, 2 when status is 2 and money_number is 0, and 1
                // otherwise; for example, status 2 with money_number 3 gives 1.
                if (jb_data.isNull("reward")) {
                    map.put("reward", "0");
                } else {
                    String reward = jb_data.getString("reward");
                    JSONObject jb_reward = new JSONObject(reward);//返回reward
                    if (jb_reward.getString("status").equals("2") && jb_reward.getString("money_number").equals("0")) {
                        map.put("reward", "2");
                    } else {
                        map.put("reward", "1");
                    }
                }

                // Each rewardlog record's nested user object supplies the id and head picture that
                // are kept for that entry.
                String rewardlog = jb_data.getString("rewardlog");//红包记录
                JSONArray ja_rewardlog = new JSONArray(rewardlog);
                List<Map<String, Object>> list_red = new ArrayList<Map<String, Object>>();
                if (ja_rewardlog.length() > 0) {
                    for (int j = 0; j < ja_rewardlog.length(); j++) {
                        JSONObject jb_rewardlog = ja_rewardlog.getJSONObject(j);
                        String red_user = jb_rewardlog.getString("user");
                        JSONObject jb_red_user = new JSONObject(red_user);//返回user

                        String red_user_id = jb_red_user.getString("id");
                        String red_head_pic = jb_red_user.getString("head_pic");

                        Map<String, Object> red_map = new HashMap<String, Object>();
                        red_map.put("red_user_id", red_user_id);
                        red_map.put("red_head_pic", red_head_pic);
                        list_red.add(red_map);
                    }
                }
                map.put("rewardlog", list_red);

                list.add(map);

            }

            // The first response after a reset binds a new adapter to the current list, and later
            // pages only notify. After a JSONException, entries added before it stay in list, but
            // neither branch runs.
            if (blnType) {
                setListView(list);
                blnType = false;
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setListView(final List<Map<String, Object>> list_content) {

        // Runs again on every refresh, so the layout, colour, adapter and listener are all
        // replaced each time.
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setColorSchemeResources(R.color.bg_1e8aeb);
        adapter = new InformationFragment_ListFragment_RecycleViewAdapter(getActivity(), list_content);
        mPullLoadMoreRecyclerView.setAdapter(adapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {

                // Resets the list, page and binding flag the same way onCreateView does; the old
                // adapter keeps showing the old list until the page 1 response binds a new one.
                mPullLoadMoreRecyclerView.setRefreshing(true);
                new GaoDeDingWei().getDingWei(getActivity());
                list = new ArrayList<Map<String, Object>>();

                //刷新重新从第一页开始
                pages = "0";
                blnType = true;
                startHttpServer(String.valueOf((Integer.valueOf(pages) + 1)));
            }

            @Override
            public void onLoadMore() {

                // Asks for the next page only while it does not pass last_page: with pages 2 and
                // last_page 3 it requests page 3, but with pages 3 it only stops the spinner.
                if (Integer.valueOf(pages) + 1 <= Integer.valueOf(last_page)) {
                    blnType = false;
                    startHttpServer(String.valueOf((Integer.valueOf(pages) + 1)));

                } else {
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }
            }
        });

    }

}
