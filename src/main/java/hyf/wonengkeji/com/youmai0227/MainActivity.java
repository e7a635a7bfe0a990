/*
 * Hosts the app's four bottom tabs and swaps their fragments in R.id.frameLayout by hiding the
 * current one and adding or showing the next. The tab to open comes from Intent extras "type" and
 * "type_small"; with no extras, the first tab opens. Several actions (choosing a category,
 * returning from the length or label picker, an EventBus message "1") reload the screen by
 * starting MainActivity again with FLAG_ACTIVITY_CLEAR_TOP and type "0". The screen also wires
 * RongIM: a listener keeps the unread badge current, and each received message triggers a GET of
 * the sender's profile, which is then fed to RongIM's user-info provider and cache. Cached JSON
 * from ACache supplies the topic ticker and the category strip, and SystemData supplies the token,
 * stored choices, uid and mobile.
 */
package hyf.wonengkeji.com.youmai0227;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hyf.wonengkeji.com.Adapter.ChooseCategoryAdapter;
import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Login.LoginActivity;
import hyf.wonengkeji.com.Project01_ReleaseInformation.InformationFragment;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Release.ReleaseInformationActivity;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Search.SearchInformationActivity;
import hyf.wonengkeji.com.Project02_Message.MessageFragment;
import hyf.wonengkeji.com.Project03_Follow.FollowFragment;
import hyf.wonengkeji.com.Project04_MineInformation.MineFragment;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.VolleyPakage.HttpVolley;
import hyf.wonengkeji.com.VolleyPakage.HttpVolleyImpl;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.SysData_DW;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.view.HorizontalListView;
import hyf.wonengkeji.com.view.ScrollTextView;
import hyf.wonengkeji.com.youmai0227.wxapi.MainMessageEvent;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements IUnReadMessageObserver {
    /**
     * Holds the fragment currently shown. It starts as a blank instance so the first
     * switchFragment call always differs from its target and has something to hide.
     */
    private Fragment mTempFragment = new Fragment();
    /**
     * Used instead of fragment02 on the second tab whenever a token is stored; see setFragment02.
     */
    private ConversationListFragment conversationListFragment;
    private InformationFragment fragment01;
    private MessageFragment fragment02;
    private FollowFragment fragment03;
    private MineFragment fragment04;
    private TextView img01;
    private TextView img02;
    private TextView img03;
    private TextView img04;
    private TextView tv01;
    private TextView tv02;
    private TextView tv03;
    private TextView tv04;
    private TextView tv_MessageNum;
    private RelativeLayout rl_top01;
    private RelativeLayout rlCity;
    private RelativeLayout rlSearch;
    private RelativeLayout rlRelease;

    private RelativeLayout rl_top02;
    private RelativeLayout rl_top03;
    private RelativeLayout rl_top04;
    private HorizontalListView rl_hzlistview;

    private long exitTime = 0;
    private TextView rlCity_tv;
    private TextView rlLength_tv;
    private RelativeLayout rlLabel;
    private ScrollTextView scrollView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // setViews must run first: it assigns every view and fragment that setFragmentNumber,
        // setNewNear and setTopic touch.
        setViews();
        conversationListFragment = new ConversationListFragment();
        setFragmentNumber();
        setRongIM();
        // The badge counts private conversations only. Example: 0 clears the background and text,
        // 7 shows "7", and any count of 100 or more shows "···".
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(int i) {
                if (i == 0) {
                    tv_MessageNum.setBackgroundResource(0);
                    tv_MessageNum.setText("");
                } else if (i >= 100) {
                    tv_MessageNum.setBackgroundResource(R.drawable.xian_12yuan_ff1111_3dp_12_12_12_12);
                    tv_MessageNum.setText("···");
                } else {
                    tv_MessageNum.setBackgroundResource(R.drawable.xian_12yuan_ff1111_3dp_12_12_12_12);
                    tv_MessageNum.setText(String.valueOf(i));
                }
            }
        }, Conversation.ConversationType.PRIVATE);
        setNewNear();
        // Registers onMoonEvent; onDestroy unregisters it, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        setTopic();
        setUidAndMobile();
    }

    /**
     * 获取最新的话题
     */
    private void setTopic() {
        try {
            scrollView1 = (ScrollTextView) findViewById(R.id.scrollView1);
            // The cached object's "data" field is itself a JSON string, so it is parsed a second
            // time before "msg" is read.
            JSONObject jb = ACache.get(this).getAsJSONObject("V5_HYF01");
            scrollView1.setText(new JSONObject(jb.getString("data")).getString("msg"));
        } catch (JSONException | NullPointerException e) { // no topic cached yet when the start was quicker
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MainMessageEvent messageEvent) {
        HyfToast.showToast(MainActivity.this, "接收到消息");
        if (messageEvent.getMessage().equals("1")) {
            Intent intent_1 = new Intent();
            intent_1.setClass(MainActivity.this, MainActivity.class);
            intent_1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent_1.putExtra("type", "0");
            intent_1.putExtra("type_small", "0");
            startActivity(intent_1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化控件
     */
    private void setViews() {
        img01 = (TextView) findViewById(R.id.img01);
        img02 = (TextView) findViewById(R.id.img02);
        img03 = (TextView) findViewById(R.id.img03);
        img04 = (TextView) findViewById(R.id.img04);
        tv01 = (TextView) findViewById(R.id.tv01);
        tv02 = (TextView) findViewById(R.id.tv02);
        tv03 = (TextView) findViewById(R.id.tv03);
        tv04 = (TextView) findViewById(R.id.tv04);
        tv_MessageNum = (TextView) findViewById(R.id.tv_MessageNum);
        // The four tab fragments are created once per activity instance; switchFragment reuses
        // them through isAdded, so their state survives tab changes.
        fragment01 = new InformationFragment();
        fragment02 = new MessageFragment();
        fragment03 = new FollowFragment();
        fragment04 = new MineFragment();
        rl_hzlistview = (HorizontalListView) findViewById(R.id.rl_hzlistview);

        rl_top01 = (RelativeLayout) findViewById(R.id.rl_top01);
        rlCity = (RelativeLayout) findViewById(R.id.rlCity);
        rlSearch = (RelativeLayout) findViewById(R.id.rlSearch);
        rlRelease = (RelativeLayout) findViewById(R.id.rlRelease);
        rlCity_tv = (TextView) findViewById(R.id.rlCity_tv);
        rlLength_tv = (TextView) findViewById(R.id.rlLength_tv);
        rlLabel = (RelativeLayout) findViewById(R.id.rlLabel);
        // Must stay after the assignments above, because setDoclick uses rlCity, rlLabel,
        // rlSearch, rlRelease, rlLength_tv and rlCity_tv.
        setDoclick();
        rl_top02 = (RelativeLayout) findViewById(R.id.rl_top02);
        rl_top03 = (RelativeLayout) findViewById(R.id.rl_top03);
        rl_top04 = (RelativeLayout) findViewById(R.id.rl_top04);
    }

    /**
     * 根据传入的type选择显示的界面
     */
    private void setFragmentNumber() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With extras present but "type" missing or not "0" to "3", nothing is selected: setTable
        // is not called and no fragment is added. Only a null bundle falls back to the first tab.
        if (bundle != null) {
            String strType = bundle.getString("type");
            if (strType != null) {
                switch (strType) {
                    case "0":
                        setTable();
                        setFragment01();
                        String strTypeSmall = bundle.getString("type_small");
                        // For type "0" the caller must also send "type_small" as an integer
                        // string, for example "0", because it is parsed with Integer.valueOf to
                        // pick the sub-page.
                        fragment01.setViewpagerItem(Integer.valueOf(strTypeSmall));
                        break;
                    case "1":
                        setTable();
                        setFragment02();
                        break;
                    case "2":
                        setTable();
                        setFragment03();
                        break;
                    case "3":
                        setTable();
                        setFragment04();
                        break;
                    default:
                        break;
                }
            }
        } else {
            //默认的界面选择
            setTable();
            setFragment01();
        }
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_fragment01:
                // Each tab resets all tabs with setTable before highlighting its own, since
                // setTable also hides every top bar.
                setTable();
                setFragment01();
                break;
            case R.id.rl_fragment02:
                setTable();
                setFragment02();
                break;
            case R.id.rl_fragment03:
                setTable();
                setFragment03();
                break;
            case R.id.rl_fragment04:
                setTable();
                setFragment04();
                break;
            default:
                break;
        }
    }

    /**
     * 设置最新最近
     */
    private void setNewNear() {
        final List<Map<String, Object>> list_category = new ArrayList<>();
        // Key "V4_HYF08" is expected to hold an array of objects with "id" and "name". An element
        // missing either field throws inside the try and is skipped, so the list keeps only
        // complete entries.
        JSONArray jaArray = ACache.get(MainActivity.this).getAsJSONArray("V4_HYF08");
        for (int i = 0; i < jaArray.length(); i++) {
            try {
                JSONObject jbArray = jaArray.getJSONObject(i);
                String id = jbArray.getString("id");
                String name = jbArray.getString("name");
                Map<String, Object> map = new HashMap<>();
                map.put("id", id);
                map.put("name", name);
                list_category.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final ChooseCategoryAdapter adapter = new ChooseCategoryAdapter(MainActivity.this,
                list_category, new SystemData(MainActivity.this).getUserNewNear(""));
        rl_hzlistview.setAdapter(adapter);
        rl_hzlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The highlight is updated at once, but newIntent then saves the id and reloads
                // the whole screen, which re-creates this strip from the stored value.
                adapter.setSelector("" + list_category.get(position).get("id"));
                adapter.notifyDataSetChanged();
                newIntent("" + list_category.get(position).get("id"));
            }
        });
        // The initial highlight is the id last saved through setUserNewNear.
        adapter.setSelector(new SystemData(MainActivity.this).getUserNewNear(""));
        adapter.notifyDataSetChanged();
    }

    public void newIntent(String position) {
        // The choice is saved before the reload so the new instance reads it in setNewNear.
        new SystemData(MainActivity.this).setUserNewNear(position);
        Intent intent_1 = new Intent();
        intent_1.setClass(MainActivity.this, MainActivity.class);
        intent_1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent_1.putExtra("type", "0");
        intent_1.putExtra("type_small", "0");
        startActivity(intent_1);
        // finish() plus CLEAR_TOP leaves only the new instance; the transition override must
        // follow startActivity and finish to take effect.
        finish();
        overridePendingTransition(R.anim.ap2_300, R.anim.ap1_300);
    }

    private void setTable() {
        // Puts every tab in its unselected look: the even-numbered mipmaps, grey text 0xff666666
        // and all top bars gone. A setFragmentXX call then applies the selected mipmap and blue
        // 0xff517efd to a single tab.
        img01.setBackgroundResource(R.mipmap.main_img02);
        img02.setBackgroundResource(R.mipmap.main_img04);
        img03.setBackgroundResource(R.mipmap.main_img06);
        img04.setBackgroundResource(R.mipmap.main_img08);
        tv01.setTextColor(0xff666666);
        tv02.setTextColor(0xff666666);
        tv03.setTextColor(0xff666666);
        tv04.setTextColor(0xff666666);
        rl_top01.setVisibility(View.GONE);
        rl_top02.setVisibility(View.GONE);
        rl_top03.setVisibility(View.GONE);
        rl_top04.setVisibility(View.GONE);
    }

    private void setFragment01() {
        img01.setBackgroundResource(R.mipmap.main_img01);
        tv01.setTextColor(0xff517efd);
        switchFragment(fragment01);
        rl_top01.setVisibility(View.VISIBLE);
    }

    private void setFragment02() {
        img02.setBackgroundResource(R.mipmap.main_img03);
        tv02.setTextColor(0xff517efd);
        // An empty "hyf006" token is read as logged out, which shows the plain MessageFragment;
        // otherwise RongIM's conversation list is shown in this tab.
        if (new SystemData(MainActivity.this).getToken("hyf006").equals("")) {
            switchFragment(fragment02);
        } else {
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                    .build();
            conversationListFragment.setUri(uri);
            switchFragment(conversationListFragment);
        }
        rl_top02.setVisibility(View.VISIBLE);
    }

    private void setFragment03() {
        img03.setBackgroundResource(R.mipmap.main_img05);
        tv03.setTextColor(0xff517efd);
        switchFragment(fragment03);
        rl_top03.setVisibility(View.VISIBLE);
    }

    private void setFragment04() {
        img04.setBackgroundResource(R.mipmap.main_img07);
        tv04.setTextColor(0xff517efd);
        switchFragment(fragment04);
        rl_top04.setVisibility(View.VISIBLE);
    }

    private void switchFragment(Fragment fragment) {
        // Choosing the tab already shown does nothing. Otherwise the current fragment is hidden,
        // not removed, so its views and state remain. The target is added to R.id.frameLayout the
        // first time and only shown after that.
        if (fragment != mTempFragment) {
            if (!fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().
                        hide(mTempFragment).add(R.id.frameLayout, fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().
                        hide(mTempFragment).show(fragment).commit();
            }
            // Updated after commit so the next switch hides this fragment.
            mTempFragment = fragment;
        }
    }

    /**
     * 设置监听事件
     */
    private void setDoclick() {
        // Shows the stored length setting when the screen is built; after a picker returns,
        // onActivityResult refreshes it.
        rlLength_tv.setText(new SystemData(MainActivity.this).getUserLength(""));
        rlCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10001 is matched in onActivityResult, which reloads the screen on
                // RESULT_OK.
                startActivityForResult(new Intent(MainActivity.this,
                        MainLengthActivity.class), 10001);
                overridePendingTransition(R.anim.ap2_300, R.anim.ap1_300);
            }
        });
        rlLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10002 is likewise matched in onActivityResult.
                startActivityForResult(new Intent(MainActivity.this,
                        MainLabelActivity.class), 10002);
                overridePendingTransition(R.anim.ap2_300, R.anim.ap1_300);
            }
        });
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,
                        SearchInformationActivity.class));
            }
        });
        rlRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user is sent to LoginActivity with type "0" instead of the release
                // screen.
                if (new SystemData(MainActivity.this)
                        .getToken("hyf006").equals("")){
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("type", "0");
                    startActivity(intent);
                }else {
                    // Without storage write permission, this tap only requests it with code 1 and
                    // does not open ReleaseInformationActivity; the release screen opens on a
                    // later tap once the permission is granted.
                    if (ActivityCompat.checkSelfPermission(MainActivity.this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }else {
                        startActivity(new Intent(MainActivity.this, ReleaseInformationActivity.class));
                    }
                }
            }
        });
        String str_City = new SysData_DW(MainActivity.this).getDW("");
        Log.i("haha", str_City);
        // The stored location string must contain "·", and the part after the first "·" is shown.
        // For example "A·B" shows "B". A string without "·" makes index 1 fail.
        rlCity_tv.setText(str_City.split("·")[1]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, data must not be null because getExtras is called on it. For 10001 the
        // length label is refreshed and the screen reloaded on the first tab.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            @SuppressWarnings("unused")
            Bundle b = data.getExtras(); //data为B中回传的Intent
            rlLength_tv.setText(new SystemData(MainActivity.this).getUserLength(""));
            Intent intent_1 = new Intent();
            intent_1.setClass(MainActivity.this, MainActivity.class);
            intent_1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent_1.putExtra("type", "0");
            intent_1.putExtra("type_small", "0");
            startActivity(intent_1);
            finish();
            overridePendingTransition(R.anim.ap2_300, R.anim.ap1_300);
        }
        // The 10002 result reloads the screen the same way; the label text is left to the new
        // instance.
        if (requestCode == 10002 && resultCode == RESULT_OK) {
            @SuppressWarnings("unused")
            Bundle b = data.getExtras(); //data为B中回传的Intent
            Intent intent_1 = new Intent();
            intent_1.setClass(MainActivity.this, MainActivity.class);
            intent_1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent_1.putExtra("type", "0");
            intent_1.putExtra("type_small", "0");
            startActivity(intent_1);
            finish();
            overridePendingTransition(R.anim.ap2_300, R.anim.ap1_300);
        }
    }

    /**
     * 对返回键进行监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back needs two presses within 2000 ms to finish. The first press only shows the hint
            // and records the time, and returning true consumes the key.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                HyfToast.showToast(MainActivity.this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCountChanged(int i) {
        // Only logs; the visible badge is driven by the listener set in onCreate.
        Log.i("haha", "未读" + i);
    }

    private void setRongIM() {
        // Every incoming message triggers an HTTP lookup of its sender's profile, so repeated
        // messages from one sender repeat the request.
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                Log.i("haha", "新消息" + message.getSenderUserId());
                startHttpServer(message.getSenderUserId());
                return false;
            }
        });
    }

    private void startHttpServer(String uid) {
        // The sender id is appended directly as the last path segment, and the params map stays
        // empty.
        String url = "https://www.service.example/api/v2/Im/user/" + uid;
        HashMap<String, String> map = new HashMap<>();
        volley_Get(url, map, "feed", uid);
    }

    private void volley_Get(final String url, final HashMap<String, String> map, final String type,
                             final String uid) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                // Only the "feed" type is handled; startHttpServer is the sole caller here and
                // always passes it.
                if (type.equals("feed")) {
                    setHttpResult(response, uid);
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(MainActivity.this);
                volleyerrorclass.setLogCat(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                //在这里设置请求头
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", new SystemData(MainActivity.this).getToken("hyf006"));
                Log.i("haha", "头信息" + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // Timeout is 10000 ms with 0 retries and backoff multiplier 0, so a slow response fails
        // once and goes to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0F));
        // The tag lets onStop cancel this GET through cancelAll("abcPost").
        request.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by tag drops queued or in-flight requests with that tag, so a sender lookup
        // still pending when the screen stops delivers no response.
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");//取消网络访问
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");//取消网络访问
    }

    /**
     * 对获取的网络数据进行解析
     *
     * @param jsonString 解析的数据包
     */
    protected void setHttpResult(String jsonString, final String str_uid) {
        Log.i("haha", jsonString);
        try {
            // The response is read as a flat object with "nickname" and "head_pic"; if either is
            // missing, the exception is caught and RongIM is not updated.
            JSONObject jb = new JSONObject(jsonString);
            final String nickname = jb.getString("nickname");
            final String head_pic = jb.getString("head_pic");
            // Each successful lookup replaces the provider with one that answers only for this
            // sender and returns null for any other id. Only the most recent sender is served by
            // the provider, while refreshUserInfoCache below keeps earlier senders in RongIM's
            // cache.
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String userId) {
                    return userId.equals(str_uid) ? new UserInfo(str_uid, nickname, Uri.parse(head_pic)) : null;
                }
            }, true);
            UserInfo userinfo = new UserInfo(str_uid, nickname, Uri.parse(head_pic));
            RongIM.getInstance().refreshUserInfoCache(userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setUidAndMobile() {
        String url = "https://www.service.example/api/v2/userInfo";
        HashMap<String, String> map_head = new HashMap<>();
        // Uses the same "hyf006" token as the RongIM request headers; the map is handed to
        // HttpVolleyImpl, whose handling is not visible here.
        map_head.put("token", new SystemData(MainActivity.this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(MainActivity.this,
                url, null, null, map_head, "category", "post");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha", successMessage);
                try {
                    // On success the response's "id" and "mobile" are stored through SystemData; a
                    // response missing either field is logged and the values stay unchanged.
                    JSONObject jb = new JSONObject(successMessage);
                    new SystemData(MainActivity.this).setUID(jb.getString("id"));
                    new SystemData(MainActivity.this).setMobile(jb.getString("mobile"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha", errorMessage);
            }
        });
    }
}
