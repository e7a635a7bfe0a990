/*
 * Shows the user's wallet. On creation it fetches the balance into a text view and the first page
 * of bill entries into a pull-to-refresh list, then registers on the default EventBus; onDestroy
 * unregisters it. A top-up amount creates an order, the order id fetches prepay fields, and those
 * fields go to the WeChat pay SDK; a MessageEvent carrying "1" restarts this screen. A withdrawal
 * first loads the rules text, then checks the server for an openid and, on code "0", runs WeChat
 * authorization and binding before asking for the amount. Every popup is stored in the one
 * mPopupWindow field, and the paging fields are written by setData and read by the list's refresh
 * and load-more listeners.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module_Money;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import hyf.wonengkeji.com.Adapter.MoneyRecycleViewAdapter;
import hyf.wonengkeji.com.VolleyPakage.HttpVolley;
import hyf.wonengkeji.com.VolleyPakage.HttpVolleyImpl;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.R;
import hyf.wonengkeji.com.youmai0227.wxapi.MessageEvent;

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

/**
 * 我的--钱包
 */
public class Money extends Activity {

    /**
     * Holds only the most recently built popup, because each popup builder overwrites it; every
     * later dismiss call closes whatever popup this field points to at that moment.
     */
    PopupWindow mPopupWindow;
    /**
     * Used only as the anchor for showAsDropDown, so every popup opens below this view with zero
     * offset.
     */
    private TextView tv_popuwindow;
    private TextView tv_money;
    /**
     * Bill rows, each a map of seven string values under the server's key names. setListView gives
     * the adapter this same list object, so appending here and then calling notifyDataSetChanged
     * shows the new rows.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    /**
     * Last page number the server reported, kept as a string; "0" means nothing is loaded yet, so
     * the next request asks for 0 + 1 = page "1".
     */
    private String pages = "0";
    /**
     * Highest page number the server reported; onLoadMore requests more only while pages + 1 is
     * not greater than this.
     */
    private String last_page = "1";
    /**
     * True when the next setData call must build a new adapter rather than notify the existing
     * one; it starts true and goes back to true on refresh.
     */
    private boolean blnType = true;
    private MoneyRecycleViewAdapter adapter;
    private UMShareAPI mShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);

        mShareAPI = UMShareAPI.get(this);

        setViews();
        // The balance request and the first bill request are both asynchronous, so either reply
        // may arrive first; each touches only its own views.
        setHttpVolley_User_Money();
        // With pages at "0", this asks for page "1".
        setHttpVolley_BILL(String.valueOf(Integer.valueOf(pages) + 1));
        // Registers so onMoonEvent receives MessageEvent posts on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化界面
     */
    private void setViews() {
        tv_popuwindow = (TextView) findViewById(R.id.tv_popuwindow);
        tv_money = (TextView) findViewById(R.id.tv_money);
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);
    }

    /*
    点击事件
     */
    public void doclick(View v) {
        // Picks the action by the clicked view's id; ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_go:
                startActivity(new Intent(Money.this, MoneyDetails.class));
                break;
            case R.id.btn_chongzhi:
                // A fresh top-up popup is built on every click and replaces whatever mPopupWindow
                // held before.
                View popupView = View.inflate(this, R.layout.popuwindow_item_money_chongzhi, null);
                // The popup fills the screen, and the final true makes it focusable so its
                // EditText can take typing.
                mPopupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
                //设置背景后下面才能生效
                mPopupWindow.setTouchable(true); // 设置popupwindow可点击
                mPopupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

                final EditText et01 = (EditText) popupView.findViewById(R.id.et01);
                Button btn01 = (Button) popupView.findViewById(R.id.btn01);
                btn01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str_et01 = et01.getText().toString();
                        // Only an empty field is rejected; any other text, spaces included, goes
                        // unchanged to setHttpVolley_Create as the money value.
                        if (str_et01.equals("")){
                            HyfToast.showToast(Money.this,"请填写充值金额");
                        }else {
                            //充值
                            setHttpVolley_Create(str_et01);
                        }
                    }
                });
                RelativeLayout btn02 = (RelativeLayout) popupView.findViewById(R.id.btn02);
                btn02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The top-up popup is closed here or by setHttpVolley_Order once prepay
                        // data arrives, and it stays open if the order request fails.
                        mPopupWindow.dismiss();
                    }
                });
                mPopupWindow.showAsDropDown(tv_popuwindow, 0, 0);
                break;
            case R.id.btn_tixian:
                // No popup opens here directly; the rules popup appears only after setClause's
                // request succeeds.
                setClause();
                break;
        }
    }


    /**
     * 提现规则
     */
    private void setTixian(String str_content) {
        // Rules popup that shows str_content in tvtv01; confirming starts the openid check, and
        // the close button only dismisses it.
        final View popupView = View.inflate(this, R.layout.popuwindow_item_money_guize, null);
        mPopupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        //设置背景后下面才能生效
        mPopupWindow.setTouchable(true); // 设置popupwindow可点击
        mPopupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        EditText text = (EditText) popupView.findViewById(R.id.et01);
        Button btn01 = (Button) popupView.findViewById(R.id.btn01);
        btn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setGetTxOpenid is asynchronous, so the dismiss on the next line runs first, and
                // the reply may later store a new popup in mPopupWindow.
                setGetTxOpenid();
                mPopupWindow.dismiss();
            }
        });
        RelativeLayout btn02 = (RelativeLayout) popupView.findViewById(R.id.btn02);
        btn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        TextView tvtv01= (TextView) popupView.findViewById(R.id.tvtv01);
       tvtv01.setText(str_content);
        mPopupWindow.showAsDropDown(tv_popuwindow, 0, 0);
    }


    /**
     * 填写提现方式
     */
    private void setTiXianMethod() {
        // Withdrawal amount popup, opened after an openid is found on the server or after binding
        // one.
        View popupView = View.inflate(this, R.layout.popuwindow_item_money_tixian, null);
        mPopupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        //设置背景后下面才能生效
        mPopupWindow.setTouchable(true); // 设置popupwindow可点击
        mPopupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        final EditText et01 = (EditText) popupView.findViewById(R.id.et01);
        Button btn01 = (Button) popupView.findViewById(R.id.btn01);
        btn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String str_et01 = et01.getText().toString();
                // As with top-up, only an empty string is refused with a toast.
                if (str_et01.equals("")){
                    HyfToast.showToast(Money.this,"请填写提现金额");
                }else {
                    // setDrawApply dismisses this popup only when its response parses; otherwise
                    // the popup stays open for another try.
                    setDrawApply(str_et01);
                }
            }
        });
        RelativeLayout btn02 = (RelativeLayout) popupView.findViewById(R.id.btn02);
        btn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.showAsDropDown(tv_popuwindow, 0, 0);
    }

    /**
     * 获取交易明细
     */
    private void setHttpVolley_BILL(String pages) {
        // The parameter hides the field of the same name. Callers pass the field plus one, so a
        // stored pages of "2" requests "3".
        String url = "https://api.example/api/v3/bill";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", new SystemData(this).getToken("hyf006"));
        // The token map goes in the header position and the page string in the fourth argument; no
        // body map is sent.
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(Money.this, url, null, pages, map, "category", "get");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha", successMessage);
                // Both outcomes end the pull or load spinner so the list never stays stuck in its
                // loading state.
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                // setData updates the paging fields from this reply and appends its rows.
                setData(successMessage);
            }

            @Override
            public void httpFaile(String errorMessage) {
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                Log.i("haha", errorMessage);
            }
        });
    }

    /**
     * 获取用户余额
     */
    private void setHttpVolley_User_Money() {
        String url = "https://api.example/api/v3/user/money";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", new SystemData(this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(Money.this, url, null, null, map, "category", "get");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha", successMessage);
                try {
                    JSONObject jb = new JSONObject(successMessage);
                    // getString on a nested object returns its JSON text, which the next line
                    // parses again; this holds for each parse of "data" in this class.
                    String data = jb.getString("data");
                    JSONObject user = new JSONObject(data);
                    String user_money = user.getString("user_money");
                    tv_money.setText(user_money);
                } catch (JSONException e) {
                    // A malformed reply leaves the previous balance on screen and only prints the
                    // stack trace.
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha", errorMessage);
            }
        });
    }

    /**
     * 充值  生成订单号
     */
    private void setHttpVolley_Create(String str_money) {
        String url = "https://api.example/api/v3/order/create";
        HashMap<String, String> map = new HashMap<>();
        // The amount travels in the body map while the token goes in the separate header map.
        map.put("money", str_money);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", new SystemData(this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(Money.this, url, map, null, headers, "category", "get");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha", successMessage);
                try {
                    JSONObject jb = new JSONObject(successMessage);
                    String data = jb.getString("data");
                    JSONObject order = new JSONObject(data);
                    String order_id = order.getString("order_id");
                    // The new order id feeds straight into the prepay request, so one confirm tap
                    // makes two requests in sequence.
                    setHttpVolley_Order(order_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a parse failure shows this toast; a network failure in httpFaile is
                    // logged and nothing is shown.
                    HyfToast.showToast(Money.this, "网络异常  稍后再试");
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha", errorMessage);
            }
        });
    }

    /**
     * 支付获取预支付订单
     */
    private void setHttpVolley_Order(String order_id) {
        String url = "https://api.example/api/v3/pay/pre_order";
        HashMap<String, String> map = new HashMap<>();
        map.put("id", order_id);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", new SystemData(this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(Money.this, url, map, null, headers, "category", "get");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha", successMessage);

                try {
                    JSONObject jb = new JSONObject(successMessage);
                    String data = jb.getString("data");
                    JSONObject prepay = new JSONObject(data);

                    // Closes the top-up popup only after the prepay fields have parsed, so a bad
                    // reply leaves the popup open.
                    mPopupWindow.dismiss();
                    // The four values are passed in order as prepay id, nonce, timestamp and
                    // signature. A missing key throws JSONException, and then no payment starts.
                    setWXPay(prepay.getString("prepay_id"),prepay.getString("nonceStr"),prepay.getString("timeStamp"),prepay.getString("new_sign"));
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

    /**
     * 调用微信支付
     */
    public void setWXPay(String prepayId,String nonceStr,String timeStamp,String sign) {
        // The API object is created and registered with the app id before sendReq, and the same id
        // is set again on the request below.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        msgApi.registerApp("YOUR_WX_APP_ID");

        PayReq request = new PayReq();
        request.appId = "YOUR_WX_APP_ID";
        request.partnerId = "YOUR_WX_PARTNER_ID";
        request.prepayId = prepayId;
        // "Sign=WXPay" is the fixed package value the WeChat pay SDK expects for app payments.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        // sendReq only hands the request to WeChat; the payment result is not handled in this
        // method.
        msgApi.sendReq(request);
        Log.i("haha", "微信支付调用");
    }

    /**
     * 解析交易明细的数据
     */
    private void setData(String successMessage) {
        try {
            JSONObject jb_success = new JSONObject(successMessage);
            String str_success = jb_success.getString("data");

            JSONObject jb = new JSONObject(str_success);
            // current_page overwrites pages so that the next load-more asks for current_page + 1;
            // for example, current_page "2" with last_page "5" makes the next request page 3.
            pages = jb.getString("current_page");
            last_page = jb.getString("last_page");
            String data = jb.getString("data");
            JSONArray ja_data = new JSONArray(data);

            // Each entry must have all seven keys. A missing key throws, ends the loop, and skips
            // the adapter step below, but rows already appended stay in list.
            for (int i = 0; i < ja_data.length(); i++) {
                JSONObject jb_data = ja_data.getJSONObject(i);

                String id = jb_data.getString("id");//资金ID
                String user_id = jb_data.getString("user_id");//所属用户
                String type = jb_data.getString("type");//类型
                String mode = jb_data.getString("mode");//模式 收入还是支出
                String money = jb_data.getString("money");//金额
                String exp = jb_data.getString("exp");//说明
                String create_time = jb_data.getString("create_time");//创建时间

                Map<String, Object> map = new HashMap<>();
                map.put("id", id);
                map.put("user_id", user_id);
                map.put("type", type);
                map.put("mode", mode);
                map.put("money", money);
                map.put("exp", exp);
                map.put("create_time", create_time);
                list.add(map);
            }
            // The first reply after creation or a refresh builds the adapter; later replies only
            // notify it, because the rows were already appended to the shared list.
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

    /**
     * 赋值listview
     */
    private void setListView(final List<Map<String, Object>> list_content) {
        // This runs again after every refresh, resetting the layout, colors, adapter and listener
        // on the same view.
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setColorSchemeResources(R.color.bg_1e8aeb);
        Log.i("haha", "" + list_content);
        // The adapter keeps list_content, which is the list field at the time of this call.
        adapter = new MoneyRecycleViewAdapter(Money.this, list_content);
        mPullLoadMoreRecyclerView.setAdapter(adapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                mPullLoadMoreRecyclerView.setRefreshing(true);
                // A new empty list replaces the field. The old adapter still points at the old
                // rows until the reply reaches setData, which builds a new adapter on this list
                // because blnType is true.
                list = new ArrayList<>();
                // Resetting to "0" makes the request below ask for page "1".
                pages = "0";
                blnType = true;
                setHttpVolley_BILL(String.valueOf(Integer.valueOf(pages) + 1));
            }

            @Override
            public void onLoadMore() {
                // With pages "5" and last_page "5", 6 > 5, so no request is made and only the
                // spinner is ended.
                if ((Integer.valueOf(pages) + 1) <= Integer.valueOf(last_page)) {
                    // Keeps setData on the notify path so the new rows are appended rather than
                    // rebuilding the adapter.
                    blnType = false;
                    setHttpVolley_BILL(String.valueOf(Integer.valueOf(pages) + 1));
                } else {
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }
            }
        });
    }

    //eventBus的接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        // Shown for every event, whatever its message.
        HyfToast.showToast(Money.this, "接收到消息");
        // Only "1" restarts the screen; any other message just shows the toast.
        if (messageEvent.getMessage().equals("1")) {
            Intent intent = new Intent();
            intent.setClass(Money.this, Money.class);
            // CLEAR_TOP, together with finish below, replaces this instance with a new one, which
            // reloads the balance and the first bill page.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.ap2_300, R.anim.ap1_300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the default bus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 提现申请
     */
    private void setDrawApply(String money) {
        String url = "https://api.example/api/v4/draw";
        HashMap<String, String> map_body = new HashMap<>();
        // The amount goes in the body map and the token in the header map, sent with the "post"
        // method string.
        map_body.put("money", money);

        HashMap<String, String> map = new HashMap<>();
        map.put("token", new SystemData(this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(Money.this, url, map_body, null, map, "category", "post");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha", successMessage);
                try {
                    JSONObject jb = new JSONObject(successMessage);
                    String data = jb.getString("data");

                    JSONObject result = new JSONObject(data);
                    String msg = result.getString("msg");
                    // The server's msg text is shown whatever it says; no success code is checked
                    // before the redirect below.
                    HyfToast.showToast(Money.this, msg);

                    mPopupWindow.dismiss();
                    // Closes the amount popup and opens the details screen, where the new
                    // withdrawal can be seen.
                    startActivity(new Intent(Money.this, MoneyDetails.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha", errorMessage);
            }
        });
    }

    /**
     * 提现规则
     */
    private void setClause() {
        String url = "https://api.example/api/v4/clause";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", new SystemData(this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(Money.this, url, null, null, map, "category", "get");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha", successMessage);
                try {
                    JSONObject jb = new JSONObject(successMessage);
                    String data = jb.getString("data");

                    JSONObject clause = new JSONObject(data);
                    String msg = clause.getString("msg");
                    // The rules popup opens only from here; if the request or the parse fails, the
                    // withdrawal tap shows nothing.
                    setTixian(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha", errorMessage);
            }
        });
    }

    /**
     * Receives the result of getPlatformInfo in BindDingOpenID; only a completed WeChat result
     * continues the withdrawal flow.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            HyfToast.showToast(Money.this, "授权成功");
            // Compares the enum's text form, so only the WEIXIN platform leads to binding.
            if (platform.toString().equals("WEIXIN")) {
                // If the map has no openid, openid + "" sends the text "null".
                String openid = data.get("openid");
                setBingDing(openid + "");
            }
        }

        // Errors are ignored, so a failed authorization ends the flow with no message and no
        // popup.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // Cancelling ends the flow with a toast, and the amount popup never opens.
            HyfToast.showToast(Money.this, "取消授权");
        }
    };

    /**
     * 授权登陆
     */
    public void BindDingOpenID() {
        //删除授权
        mShareAPI.deleteOauth(Money.this, SHARE_MEDIA.WEIXIN, null);
        // The stored WeChat authorization is deleted first with a null listener, so that result is
        // not observed; this call then reports to umAuthListener.
        mShareAPI.getPlatformInfo(Money.this, SHARE_MEDIA.WEIXIN, umAuthListener);
    }


    /**
     * 设置绑定微信
     */
    private void setBingDing(String tx_openid) {
        String url = "https://api.example/api/v4/user/addTxOpenid";
        HashMap<String, String> map_body = new HashMap<>();
        // Sent as "null" text when the authorization data had no openid, as the comment in
        // onComplete notes.
        map_body.put("tx_openid", tx_openid);
        HashMap<String, String> map = new HashMap<>();
        map.put("token", new SystemData(this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(Money.this, url, map_body, null, map, "category", "post");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha", successMessage);
                try {
                    JSONObject jb = new JSONObject(successMessage);
                    String code = jb.getString("code");
                    // Codes "1" and "0" both open the amount popup. Any other code shows nothing,
                    // and a reply without a code key throws inside the catch.
                    if (code.equals("1")) {//绑定成功后弹出填写提现方式
                        setTiXianMethod();
                    } else if (code.equals("0")) {
                        setTiXianMethod();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha", errorMessage);
            }
        });
    }


    /**
     * 获取当前用户微信openid
     */
    private void setGetTxOpenid() {
        String url = "https://api.example/api/v4/user/getTxOpenid";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", new SystemData(this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(Money.this, url, null, null, map, "category", "get");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha", successMessage);
                try {
                    JSONObject jb = new JSONObject(successMessage);

                    // Code "1" goes straight to the amount popup; code "0" starts WeChat
                    // authorization, whose success binds the openid and then opens that popup.
                    // Other codes do nothing.
                    String code = jb.getString("code");
                    if (code.equals("1")){
                        setTiXianMethod();
                    }else if (code.equals("0")){
                        BindDingOpenID();
                    }
                } catch (Exception e) {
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
