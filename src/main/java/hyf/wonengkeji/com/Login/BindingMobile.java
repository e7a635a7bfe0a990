/*
 * Binds a phone number using the login details passed in list_activity, then signs the user into
 * RongIM and opens MainActivity. The user first asks for an SMS code, which starts a 60-second
 * countdown on the code button. The user then submits phone, code and a third field, and both
 * requests go through volley_Post, which routes each reply by a type string. A good bind reply
 * yields an API token and an IM token, stored through SystemData. connect then opens the IM
 * session, startHttpServer fetches the profile with the API token as a header, and setHttpResult
 * registers that profile before leaving.
 */
package hyf.wonengkeji.com.Login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.Regular_phone;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.MainActivity;
import hyf.wonengkeji.com.youmai0227.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingMobile extends Activity {

    private EditText et01, et02, et03;
    private Button btn_yzm;

    private String str_et01, str_et02, str_et03;
    private String type;
    /**
     * Six values from the launching intent, read by index in sendRegeist: 0 openid, 1 nickname, 2
     * head_pic, 3 gender, 4 login_port, 5 tx_openid. The list must hold at least six entries or
     * the bind submit throws.
     */
    private List<String> list_activity = new ArrayList<String>();
    private SwipeRefreshLayout refrushSwipe;
    /**
     * Counts how many times Volley asked a POST request for its parameters; it is only logged.
     */
    private int cishu = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_mobile);
        // Requires an extras bundle with a "type" string, which is forwarded to MainActivity at
        // the end, and a "list_activity" list; with no extras, getExtras returns null and this
        // throws.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        type = bundle.getString("type");
        list_activity = (List<String>) bundle.get("list_activity");

        setViews();
        // Must run before any request, since volley_Post callbacks and sendRegeist use
        // refrushSwipe, which is only assigned here.
        GoogleRefresh();
    }

    private void setViews() {
        btn_yzm = (Button) findViewById(R.id.btn_yzm);
        et01 = (EditText) findViewById(R.id.et01);
        et02 = (EditText) findViewById(R.id.et02);
        et03 = (EditText) findViewById(R.id.et03);
    }


    /**
     * Shared click handler switching on the view id; ids without a case are ignored.
     */
    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_yzm:
                // The code request checks only the phone: emptiness is checked before the
                // Regular_phone.isMobileNO format check, and only the first failing rule is
                // toasted.
                str_et01 = et01.getText().toString();
                if (str_et01.isEmpty()) {
                    HyfToast.showToast(this, "手机号不能为空");
                } else if (!Regular_phone.isMobileNO(str_et01)) {
                    HyfToast.showToast(this, "手机号不符合规范，请重新输入");
                } else {
                    sendMessage();
                }
                break;
            case R.id.rbtn_login:
                str_et01 = et01.getText().toString();
                str_et02 = et02.getText().toString();
                str_et03 = et03.getText().toString();
                // Submit needs a valid phone and a non-empty code; the third field is sent as
                // entered, even when empty.
                if (str_et01.isEmpty()) {
                    HyfToast.showToast(this, "手机号不能为空");
                } else if (!Regular_phone.isMobileNO(str_et01)) {
                    HyfToast.showToast(this, "手机号不符合规范，请重新输入");
                } else if (str_et02.isEmpty()) {
                    HyfToast.showToast(this, "验证码不能为空");
                } else {
                    sendRegeist();
                }
                break;
        }
    }
    /**
     * The running SMS countdown; it is replaced on every code reply and cancelled in onDestroy so
     * it cannot touch the button after the activity is gone.
     */
    public TimeCount time;

    /**
     * Countdown that locks btn_yzm while it runs. With 60000 ms and 1000 ms ticks the label counts
     * down from about 60秒 by integer division, e.g. 59400 ms shows 59秒; onFinish restores the
     * label and clickability.
     */
    class TimeCount extends CountDownTimer {
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_yzm.setText("获取验证码");
            btn_yzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示

            btn_yzm.setClickable(false);
            btn_yzm.setText("" + millisUntilFinished / 1000
                    + "秒");
        }
    }

    private void sendMessage() {
        String url = "https://www.appserver.example/api/v2/getsmscode";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", str_et01);
        // Same endpoint as ForgetPwd, which sends smstype "forget" instead of "reg".
        map.put("smstype", "reg");
        volley_Post(url, map, "message");
    }

    private void sendRegeist() {
        // Only the bind request turns the spinner on, but the reply path turns it off for both
        // request types.
        refrushSwipe.setRefreshing(true);
        String url = "https://www.appserver.example/api/v5/finishBind";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", str_et01);
        map.put("smscode", str_et02);
        map.put("tuijianma", str_et03);
        // A list shorter than six entries throws IndexOutOfBoundsException here, before anything
        // is sent.
        map.put("login_port", list_activity.get(4));
        map.put("openid", list_activity.get(0));
        map.put("nickname", list_activity.get(1));
        map.put("head_pic", list_activity.get(2));
        map.put("gender", list_activity.get(3));
        map.put("tx_openid", list_activity.get(5));
        Log.i("haha",cishu+"post");
        volley_Post(url, map, "regeist");
        Log.i("haha",map.keySet()+"");
        Log.i("haha",url+"");
    }

    /**
     * Sends a form POST and routes the reply by typeHttp: "message" goes to setHttpResultSmsCode,
     * "regeist" to setHttpResultBind, and any other value is dropped. Success and error are both
     * handled one second later on the UI thread through refrushSwipe.postDelayed, so the spinner
     * stays up at least that long after the reply.
     */
    private void volley_Post(String url, final HashMap<String, String> map, final String typeHttp) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                refrushSwipe.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refrushSwipe.setRefreshing(false);
                        if (typeHttp.equals("message")) {
                            setHttpResultSmsCode(s);
                        } else if (typeHttp.equals("regeist")) {
                            setHttpResultBind(s);
                        }
                    }
                }, 1000);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                refrushSwipe.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refrushSwipe.setRefreshing(false);
                        VolleyErrorClass volleyerrorclass = new VolleyErrorClass(BindingMobile
                                .this);
                        volleyerrorclass.setLogCat(volleyError);
                    }
                }, 1000);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the caller's map itself; cishu rises each time Volley asks for the body
                // parameters.
                HashMap<String, String> m = map;
                Log.i("haha",m.keySet()+"");
                Log.i("haha",cishu+"");
                cishu++;
                return m;
            }
        };
        // A 10 s timeout with zero retries means a timed-out POST is reported once through
        // onErrorResponse and Volley never resends it, so the code or bind is not submitted twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0));
        // The tag lets onStop cancel this request; a cancelled Volley request delivers neither
        // callback, so the spinner and countdown stay as they were.
        stringRequest.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels every pending request tagged abcPost, including the profile
        // GET, so a bind reply arriving after onStop never reaches MainActivity.
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (time != null) {
            time.cancel();
        }
    }

    //    获取验证码请求返回结果
    protected void setHttpResultSmsCode(String s) {
        Log.i("haha", s);
        // Any successful HTTP reply starts the countdown, and the body is only logged. Cancelling
        // the previous timer first keeps two timers from writing the button at once.
        if (time != null) {
            time.cancel();
        }
        time = new TimeCount(60000, 1000);//构造CountDownTimer对象
        time.start();


    }

    /**
     * Expects JSON with string fields token and im_token; a missing field or a non-JSON body
     * raises JSONException and only a toast is shown. The API token is stored before the IM
     * connect because the later profile GET reads it back for its header.
     */
    protected void setHttpResultBind(String s) {
        try {
            JSONObject json = new JSONObject(s);
            String token = json.getString("token");
            String im_token = json.getString("im_token");
            new SystemData(this).setToken(token);
            new SystemData(this).setIMToken(im_token);
            connect(im_token);
        } catch (JSONException e) {
            e.printStackTrace();
            HyfToast.showToast(this, "网络异常  稍后再试");
        }
    }

    //融云
    private void connect(String token) {
        // Connects only when the current process name equals the package name, the app's main
        // process; in any other process the method does nothing and the flow stops here.
        if (getApplicationInfo().packageName.equals(SystemUtils.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    Log.i("haha","错误");
                    HyfToast.showToast(BindingMobile.this, "网络连接错误");
                }

                @Override
                public void onSuccess(String userid) {
                    Log.d("LoginActivity", "--onSuccess" + userid);
                    new SystemData(BindingMobile.this).setUserID(userid);
                    startHttpServer(userid);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.i("haha","失败");
                    HyfToast.showToast(BindingMobile.this, "网络连接错误");
                }
            });
        }
    }

    /**
     * GET with an empty parameter map; the uid goes in the path and is passed through to
     * setHttpResult.
     */
    private void startHttpServer(final String uid) {
        String url = "https://www.appserver.example/api/v2/Im/user/" + uid;
        HashMap<String, String> map = new HashMap<String, String>();
        volley_Get(url, map, "feed", uid);
    }

    /**
     * GET counterpart of volley_Post without the one-second delay or spinner handling, and only
     * typeHttp "feed" is dispatched. No retry policy is set, so Volley's default applies, and the
     * abcPost tag makes onStop cancel it too.
     */
    private void volley_Get(String url, final HashMap<String, String> map, final String typeHttp, final String uid) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                if (typeHttp.equals("feed")) {
                    setHttpResult(s, uid);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {

                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(BindingMobile
                        .this);
                volleyerrorclass.setLogCat(volleyError);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sends the API token stored earlier by setHttpResultBind.
                headers.put("token", new SystemData(BindingMobile.this).getToken("hyf006"));
                Log.i("haha","头信息"+headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };

        stringRequest.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(stringRequest);

    }

    /**
     * Expects JSON with nickname and head_pic. The provider answers only for the signed-in uid and
     * returns null for anyone else, and true lets RongIM cache what it returns.
     * refreshUserInfoCache places the profile in that cache at once instead of waiting for a
     * lookup.
     */
    protected void setHttpResult(String s, final String uid) {
        Log.i("haha", s);
        try {
            JSONObject json = new JSONObject(s);
            final String nickname = json.getString("nickname");
            final String head_pic = json.getString("head_pic");
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String userId) {
                    // 此处写获取用户信息
                    return userId.equals(uid) ? new UserInfo(uid, nickname, Uri.parse(head_pic)) : null;
                }
            }, true);
            UserInfo userinfo = new UserInfo(uid, nickname, Uri.parse(head_pic));
            RongIM.getInstance().refreshUserInfoCache(userinfo);

            Intent mainIntent = new Intent();
            mainIntent.setClass(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关闭任务栈里其他与此MainActivity相同的Activity
            // Passes on the type read in onCreate; from this screen type_small is always "0".
            mainIntent.putExtra("type", type);
            mainIntent.putExtra("type_small", "0");
            startActivity(mainIntent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            HyfToast.showToast(this, "网络异常  稍后再试");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the activity's default onKeyDown handling,
        // including back-key tracking, does not run and the back key does not close the screen;
        // rl_back in doclick does.
        return false;
    }

    //Google下拉刷新进度条
    private void GoogleRefresh() {
        // Serves only as a busy indicator driven by setRefreshing from code, because pulling is
        // switched off below.
        refrushSwipe = (SwipeRefreshLayout) findViewById(R.id.refrushSwipe);
        // The spinner scales while moving from -20 to 100 px, measured from the top.
        refrushSwipe.setProgressViewOffset(true, -20, 100);
        refrushSwipe.setColorSchemeColors(0xff517efd);
        refrushSwipe.setEnabled(false);//屏蔽下拉刷新功能
    }
}
