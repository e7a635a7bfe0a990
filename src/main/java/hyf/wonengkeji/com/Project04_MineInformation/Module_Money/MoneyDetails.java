/*
 * Shows a total amount and a paged list of withdrawal records, both fetched over HTTP with a token
 * header. onCreate binds the views, requests the total and requests page 1; each successful page
 * is parsed by setData and appended to the shared list. The first page after start or refresh
 * builds the adapter, and later pages only notify it. Pull-to-refresh resets list, pages and
 * blnType before refetching page 1, and load-more asks for pages + 1 only while that does not pass
 * last_page. Both the back key and rl_back return to Money with FLAG_ACTIVITY_CLEAR_TOP.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module_Money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import hyf.wonengkeji.com.Adapter.MoneyDetailsRecycleViewAdapter;
import hyf.wonengkeji.com.VolleyPakage.HttpVolley;
import hyf.wonengkeji.com.VolleyPakage.HttpVolleyImpl;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyDetails extends Activity {
    private TextView tv_total;// 金额
    /**
     * Rows appended by setData, each a map of the six string fields id, user_id, money, cash,
     * status and create_time; the adapter holds this same list object.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Kept as a string and parsed with Integer.valueOf on each use; "0" means nothing is loaded
     * yet, and after a response it holds the server's current_page.
     */
    private String pages = "0";// 当前页数
    /**
     * Replaced by the server's last_page on each parsed page; load-more compares against it.
     */
    private String last_page = "1";// 总页数
    /**
     * True means the next parsed page must build a new adapter (first load or after refresh);
     * false means rows are appended and the existing adapter is notified.
     */
    private boolean blnType = true;
    private MoneyDetailsRecycleViewAdapter adapter;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;// 自动加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_details);
        setViews();
        setHttpVolley_Total();
        // With pages at "0" this requests page "1".
        setHttpVolley_BILL(String.valueOf(Integer.valueOf(pages) + 1));
    }

    private void setViews() {
        tv_total = (TextView) findViewById(R.id.tv_total);
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);

    }

    /**
     * For rl_back, starts Money with FLAG_ACTIVITY_CLEAR_TOP, so if Money is already in the task
     * the activities above it, this one included, are finished.
     */
    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                Intent intent = new Intent();
                intent.setClass(this, Money.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * 键盘监听事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the rl_back click; returning true consumes the key so the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.setClass(this, Money.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取金额总合
     */
    private void setHttpVolley_Total() {
        final String url = "https://www.api.example/api/v4/consumption";
        HashMap<String, String> map_head = new HashMap<String, String>();
        String token = new SystemData(this).getToken("hyf006");
        map_head.put("token", token);
        HttpVolleyImpl mHttpVolleyImpl = new HttpVolleyImpl(this, url, null, null, map_head, "category", "get");
        mHttpVolleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String httpMessage) {
                Log.i("haha", httpMessage);
                Log.i("haha", httpMessage);
                try {
                    // Expects {"data":{"money":...}}; any parse failure is only logged and
                    // tv_total keeps its previous text.
                    JSONObject jb = new JSONObject(httpMessage);
                    String data = jb.getString("data");
                    JSONObject jb_data = new JSONObject(data);
                    String money = jb_data.getString("money");
                    // A money value of "25" is shown as "￥25.00".
                    tv_total.setText("￥" + money + ".00");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String httpErrorMessage) {
                Log.i("haha", httpErrorMessage);
            }
        });
    }

    /**
     * 获得提现详情
     */
    private void setHttpVolley_BILL(String pages) {
        final String url = "https://www.api.example/api/v4/draw";
        HashMap<String, String> map_head = new HashMap<String, String>();
        String token = new SystemData(this).getToken("hyf006");
        map_head.put("token", token);
        // The pages argument shadows the field; the field changes only when setData reads
        // current_page from the response.
        HttpVolleyImpl mHttpVolleyImpl = new HttpVolleyImpl(this, url, null, pages, map_head, "category", "get");
        mHttpVolleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String httpMessage) {
                Log.i("haha", httpMessage);
                // The refresh or load-more indicator is stopped before parsing, so it ends even if
                // setData fails.
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                setData(httpMessage);
            }

            @Override
            public void httpFaile(String httpErrorMessage) {
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                Log.i("haha", httpErrorMessage);
                // With no adapter yet, the list (empty on first load) is still attached, because
                // setListView is also where the pull and load-more listener is registered; without
                // it the user could not pull to retry.
                if (adapter == null) {
                    setListView(list);
                }
            }
        });
    }

    /**
     * 处理返回数据
     *
     * @param successMessage
     */
    private void setData(String successMessage) {
        try {
            JSONObject jb_success = new JSONObject(successMessage);
            // Expects {"data":{"current_page":..,"last_page":..,"data":[records]}}.
            String str_success = jb_success.getString("data");// data

            JSONObject jb = new JSONObject(str_success);
            pages = jb.getString("current_page");
            last_page = jb.getString("last_page");
            String data = jb.getString("data");

            JSONArray ja_data = new JSONArray(data);
            // Each record needs all six keys; a missing one throws JSONException, so later records
            // are skipped while earlier ones stay in list.
            for (int i = 0; i < ja_data.length(); i++) {
                JSONObject jb_data = ja_data.getJSONObject(i);
                String id = jb_data.getString("id");
                String user_id = jb_data.getString("user_id");
                String money = jb_data.getString("money");
                String cash = jb_data.getString("cash");
                String status = jb_data.getString("status");
                String create_time = jb_data.getString("create_time");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);
                map.put("user_id", user_id);
                map.put("money", money);
                map.put("cash", cash);
                map.put("status", status);
                map.put("create_time", create_time);

                list.add(map);
            }
            // blnType was set true by onCreate's initial state or by onRefresh.
            if (blnType) {
                setListView(list);
                blnType = false;
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error still creates the adapter when none exists, so the pull listeners are
            // registered and a refresh is possible.
            if (adapter == null) {
                setListView(list);
            }
        }
    }

    /**
     * 设置列表
     */
    private void setListView(List<Map<String, Object>> list_content) {
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setColorSchemeResources(R.color.bg_1e8aeb);// 设置刷新颜色

        // The adapter receives the current list object; because onRefresh replaces the field with
        // a new list, it must set blnType so a new adapter is built around that list.
        adapter = new MoneyDetailsRecycleViewAdapter(this, list_content);
        mPullLoadMoreRecyclerView.setAdapter(adapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                mPullLoadMoreRecyclerView.setRefreshing(true);
                // Clearing the rows and resetting pages to "0" makes the next request ask for page
                // "1".
                list = new ArrayList<>();
                pages = "0";
                blnType = true;
                setHttpVolley_BILL(String.valueOf(Integer.valueOf(pages) + 1));
            }

            @Override
            public void onLoadMore() {
                // With pages "2" and last_page "3", page 3 is fetched; with pages "3", 4 > 3, so
                // only the indicator is stopped.
                if (Integer.valueOf(pages) + 1 <= Integer.valueOf(last_page)) {
                    blnType = false;
                    setHttpVolley_BILL(String.valueOf(Integer.valueOf(pages) + 1));
                } else {
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }
            }
        });
    }
}
