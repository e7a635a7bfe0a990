/*
 * Searches posts by keyword and the stored location, and shows a grid of recommended tags while
 * the search box is empty. Each text change in the box resets paging, cancels the pending search
 * and POSTs page 1, and each response goes to setHttpResult, which adds rows to the shared list.
 * The first result, or the first after a new search or refresh, builds a new adapter through
 * setListViews; later pages only notify the adapter. The tag grid is filled once, from cached
 * JSON, in setRecommendView.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation.Search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import hyf.wonengkeji.com.Adapter.InformationFragment_ListFragment_RecycleViewAdapter;
import hyf.wonengkeji.com.Adapter.SearchInformationRecycleViewAdapter;
import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.SysData_DW;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchInformationActivity extends Activity {
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private InformationFragment_ListFragment_RecycleViewAdapter adapter;
    private SearchInformationRecycleViewAdapter adapter_search;
    private EditText et01;
    private String str_Content = "";
    private String et01_str = "";
    private RecyclerView recycleView;
    private RelativeLayout rlReCommend;
    /**
     * One map per result row. The current adapter holds this list object until a new search or
     * refresh replaces it.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Image maps of the row parsed last; each row stores its own new list under "list_img".
     */
    public List<Map<String, Object>> list_img = new ArrayList<>();
    /**
     * Last page loaded, copied from the server's current_page; "0" means the next request is page
     * 1.
     */
    private String pages = "0";
    private String last_page = "1";
    /**
     * True when the next parsed result or error must install a new adapter around the current
     * list.
     */
    private boolean blnType = true;
    /**
     * Tag rows (id, name) read from the cache for the recommendation grid.
     */
    private List<Map<String, Object>> list_search = new ArrayList<>();
    private String[] strArray = {"巴厘岛特价", "泰国", "深圳特价机票",
            "美国签证", "欧洲六日游", "香港迪士尼", "韩国", "瓦努阿图", "北京", "台湾", "国庆节",
            "游轮度假周", "巴厘岛特价", "泰国", "深圳特价机票",
            "美国签证", "欧洲六日游", "香港迪士尼", "韩国", "瓦努阿图", "北京", "台湾", "国庆节",
            "游轮度假周"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_information);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            str_Content = bundle.getString("str");
        }
        setViews();
        et01.addTextChangedListener(watcher);
        // An empty adapter is installed first, so the view and its pull listener exist before any
        // response; blnType stays true, so the first result still builds a new adapter.
        setListViews(list);
        setRecommendView();
        list = new ArrayList<>();
        // The first request runs with an empty keyword, because et01_str is still "".
        startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
    }

    /**
     * Every change to the text starts a new page-1 search. Typing "ab" sends two requests, and the
     * one for "a" is cancelled if it has not yet returned.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("haha", s.toString() + "");
            et01_str = s + "";
            // An empty box shows the recommendation panel; any text hides it.
            if (et01_str.equals("")) {
                rlReCommend.setVisibility(View.VISIBLE);
            } else {
                rlReCommend.setVisibility(View.GONE);
            }
            list = new ArrayList<>();
            pages = "0";
            blnType = true;
            // 取消上一次仍未返回的搜索，免得旧关键字的结果混入
            YouMaiApplication.getRequestQueue().cancelAll("abcPost");
            startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void setViews() {
        et01 = (EditText) findViewById(R.id.et01);
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);
        rlReCommend = (RelativeLayout) findViewById(R.id.rlReCommend);
        recycleView = (RecyclerView) findViewById(R.id.recycleView);
    }

    /**
     * setText fires the watcher, so this also starts a new search for str; the cursor is moved to
     * the end.
     */
    public void setEditTextString(String str) {
        et01.setText(str);
        et01.setSelection(et01.getText().length());
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et01.getWindowToken(), 0); //隐藏键盘
    }

    public void doclick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_back_et:
                // Clearing the box shows the recommendations again and searches with an empty
                // keyword.
                setEditTextString("");
                break;
        }
    }

    /**
     * 搜索
     * 调用接口
     */
    private void startHttpServer(String str_pages) {
        // Only the page goes in the URL; the keyword and location are sent as POST form fields.
        String str_url = "https://www.service.example/api/v3/Search/getSearchInfo?page=" + str_pages;
        HashMap<String, String> map = new HashMap<>();
        map.put("keyWord", et01_str);
        // Location values are read from SysData_DW on every search.
        map.put("lng", new SysData_DW(SearchInformationActivity.this).getLng(""));
        map.put("lat", new SysData_DW(SearchInformationActivity.this).getLat(""));
        // The "login" type sends the response to setHttpResult.
        volley_Post(str_url, map, "login");
        Log.i("haha", "url:" + str_url + "\nmap:" + map);
    }

    /**
     * Builds a Volley POST StringRequest whose form fields come from map; both callbacks stop the
     * list's loading indicator.
     */
    private void volley_Post(String url, final HashMap<String, String> map, final String type) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        if (type.equals("login")) {
                            setHttpResult(response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(SearchInformationActivity.this);
                volleyerrorclass.setLogCat(error);
                // When a new search or refresh fails the view shows its new empty list; a failed
                // load-more keeps the rows already shown. The paging state is left as it was.
                if (blnType) {
                    setListViews(list);
                }
            }
        }) {
            //设置请求参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For a POST, Volley encodes these pairs as the form body.
                return map;
            }
        };
        // 10-second timeout and zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0F));
        // The watcher and onStop cancel pending searches by this tag.
        request.setTag("abcPost");
        // Add the request to the RequestQueue.
        YouMaiApplication.getRequestQueue().add(request);

    }

    @Override
    protected void onStop() {
        super.onStop();
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");
    }

    /**
     * Reads current_page, last_page and the data array from the top level of the response and adds
     * one map per row. Example: current_page "1", last_page "4" and three rows set pages to "1"
     * and add three maps.
     */
    protected void setHttpResult(String response) {
        Log.i("haha", response);
        JSONArray ja_images;
        try {
            JSONObject jb = new JSONObject(response);
            // The page numbers are stored before the rows are read, so load-more moves on even if
            // a later row fails.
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


                String images = jb_data.getString("images");
                list_img = new ArrayList<>();
                ja_images = new JSONArray(images);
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


                // Author fields are copied into the row under u_-prefixed keys.
                String user = jb_data.getString("user");
                JSONObject jb_user = new JSONObject(user);
                String u_id = jb_user.getString("id");
                String u_nickname = jb_user.getString("nickname");
                String u_company_name = jb_user.getString("company_name");
                String u_head_pic = jb_user.getString("head_pic");
                String u_city = jb_user.getString("city");
                String u_profile = jb_user.getString("profile");

                map.put("u_id", u_id);
                map.put("u_nickname", u_nickname);
                map.put("u_company_name", u_company_name);
                map.put("u_profile", u_profile);
                map.put("u_city", u_city);
                map.put("u_head_pic", u_head_pic);

                // The search rows are not read for these keys; every row gets "0" and an empty
                // list.
                map.put("reward", "0");
                map.put("rewardlog", new ArrayList<Map<String, Object>>());

                list.add(map);
            }
            // A first result wraps list in a new adapter; later pages share it and only notify.
            if (blnType) {
                setListViews(list);
                blnType = false;
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            // A parse error is only logged: rows added before it stay in list, but the view is not
            // updated.
            e.printStackTrace();
        }
    }

    /**
     * 设置列表显示
     *
     * @param list_content 要显示的信息列表
     */
    private void setListViews(List<Map<String, Object>> list_content) {
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setColorSchemeResources(R.color.bg_1e8aeb);

        adapter = new InformationFragment_ListFragment_RecycleViewAdapter(SearchInformationActivity.this, list_content);

        mPullLoadMoreRecyclerView.setAdapter(adapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Refresh keeps the current keyword and restarts at page 1 with a new list.
                mPullLoadMoreRecyclerView.setRefreshing(true);
                list = new ArrayList<>();
                pages = "0";
                blnType = true;
                startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
            }

            @Override
            public void onLoadMore() {
                // Example: with pages "3" and last_page "4", page 4 is requested; with pages "4",
                // 5 <= 4 fails and the indicator just stops.
                if (Integer.valueOf(pages) + 1 <= Integer.valueOf(last_page)) {
                    blnType = false;
                    startHttpServer(String.valueOf(Integer.valueOf(pages) + 1));
                } else {
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }
            }
        });
    }

    /**
     * 设置推荐标签
     */
    private void setRecommendView() {
        list_search = new ArrayList<>();
        // The tags come only from the cache under "V4_HYF09"; this code makes no request for them.
        JSONArray jaArray = ACache.get(this).getAsJSONArray("V4_HYF09");
        try {
            // A JSONException stops the loop at the first bad element, keeping the tags read
            // before it.
            for (int i = 0; i < jaArray.length(); i++) {
                JSONObject jb_tags = jaArray.getJSONObject(i);
                String id = jb_tags.getString("id");
                String name = jb_tags.getString("name");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);
                map.put("name", name);

                list_search.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Four vertical columns of tags.
        final StaggeredGridLayoutManager mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        //关联RecyclerView
        recycleView.setLayoutManager(mStaggeredGridLayoutManager);
        //创建adapter
        adapter_search = new SearchInformationRecycleViewAdapter(this, list_search);

        //为RecyclerView设置adapter
        recycleView.setAdapter(adapter_search);

    }
}
