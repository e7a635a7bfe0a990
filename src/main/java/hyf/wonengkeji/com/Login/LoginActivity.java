/*
 * Drives the login screen: it validates phone and password input, or takes a social-platform
 * profile from the Umeng callback, and posts either to the server with Volley. A successful reply
 * stores the API token and IM token, connects to RongCloud IM, then fetches the user's nickname
 * and avatar, registers them with RongIM and opens MainActivity. Third-party accounts without a
 * bound phone are sent to BindingMobile instead. At start a GET to the hide endpoint decides
 * whether the scroll view is made visible. The swipe spinner only shows request progress and is
 * stopped one second after each reply of the first two request helpers.
 */
package hyf.wonengkeji.com.Login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.Regular_phone;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.view.BounceScrollView;
import hyf.wonengkeji.com.youmai0227.MainActivity;
import hyf.wonengkeji.com.youmai0227.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 *
 */
public class LoginActivity extends Activity {

    /**
     * Spinner shown while login requests run; it is assigned in GoogleRefresh, which must run
     * before any request helper touches it.
     */
    private SwipeRefreshLayout refrushSwipe;
    private EditText et01, et02;
    /**
     * Caller-supplied "type" extra, default "0"; it is forwarded to ForgetPwd, Register,
     * BindingMobile and MainActivity unchanged.
     */
    private String type = "0";
    private TextView tv_false_msg;
    private String str_et01, str_et02;
    private CheckBox rbtn_et02;
    private RadioButton rbtn_login;
    private BounceScrollView bouncescrollview;
    /**
     * Six strings built in umAuthListener: account id, name, icon URL, gender code, platform tag
     * and, for WeChat only, openid (otherwise empty); handed to BindingMobile as a Serializable
     * extra.
     */
    private List<String> list_activity = new ArrayList<String>();

    //第三方
    private UMShareAPI mShareAPI;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras the default "0" stays; a bundle that lacks the "type" key makes getString
        // return null, so type becomes null.
        if (bundle != null) {
            type = bundle.getString("type");
        }

        //第三方
        mShareAPI = UMShareAPI.get( this );

        // Order matters: setViews binds the widgets setCheckBox uses, and GoogleRefresh binds
        // refrushSwipe before any request can call setRefreshing on it.
        setViews();
        GoogleRefresh();
        setCheckBox();
        
        /**
         * 先查看开关是否是暂时关闭
         */
        startLoginTrueFalse();
    }

    /**
     * 初始化控件
     */
    private void setViews() {
        bouncescrollview = (BounceScrollView) findViewById(R.id.bouncescrollview);
        et01 = (EditText) findViewById(R.id.et01);
        et02 = (EditText) findViewById(R.id.et02);
        tv_false_msg = (TextView) findViewById(R.id.tv_false_msg);
        rbtn_et02 = (CheckBox) findViewById(R.id.rbtn_et02);
        rbtn_login = (RadioButton)findViewById(R.id.rbtn_login);
    }

    /**
     * Click handler for the layout's buttons, matched by view id; ids not listed fall through and
     * do nothing.
     */
    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_pw:
                // Request codes 1003 and 1004 are checked in onActivityResult, which logs in with
                // the credentials those screens return.
                startActivityForResult(new Intent(this, ForgetPwd.class).putExtra("type", type), 1003);
                break;
            case R.id.rl_rg:
                startActivityForResult(new Intent(this, Register.class).putExtra("type", type), 1004);
                break;
            case R.id.rbtn_login:
                str_et01 = et01.getText().toString();
                str_et02 = et02.getText().toString();
                // Checks run in order and the first failure is shown in tv_false_msg; the server
                // is only contacted when all four pass, and an earlier message is not cleared on
                // success.
                if (str_et01.isEmpty()) {
                    tv_false_msg.setText("手机号不能为空");
                } else if (!Regular_phone.isMobileNO(str_et01)) {
                    tv_false_msg.setText("手机号不符合规范，请重新输入");
                } else if (str_et02.isEmpty()) {
                    tv_false_msg.setText("密码不能为空");
                } else if(!Regular_phone.zhengze(str_et02)){
                    tv_false_msg.setText("密码为6~16位 ,至少包含数字、字母、字符中的2种且不能使用空格");
                } else {
                    startLoginServer(str_et01,str_et02);
                }
                break;
            case R.id.rbtn_weixin:
                // Each social button drops the stored authorization for its platform before asking
                // for profile data, which arrives in umAuthListener.onComplete.
                mShareAPI.deleteOauth(this,SHARE_MEDIA.WEIXIN, null);
                mShareAPI.getPlatformInfo( this, SHARE_MEDIA.WEIXIN, umAuthListener );
                break;
            case R.id.rbtn_qq:
                mShareAPI.deleteOauth(this,SHARE_MEDIA.QQ, null);
                mShareAPI.getPlatformInfo( this, SHARE_MEDIA.QQ, umAuthListener );
                break;
            case R.id.rbtn_weibo:
                mShareAPI.deleteOauth(this,SHARE_MEDIA.SINA, null);
                mShareAPI.getPlatformInfo( this, SHARE_MEDIA.SINA, umAuthListener );
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so Activity's own key handling, including the back
        // key, is skipped here.
        return false;
    }
    /*
     *接收正常的注册和忘记密码的信息
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Umeng SDK first so its authorization flow can finish
        // and call umAuthListener.
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
        // On RESULT_OK the returned Intent is expected to carry "mobile" and "password" extras,
        // which are used for an immediate password login.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            System.out.println("str:" + bundle.get("str"));
            String str_mobile = bundle.getString("mobile");
            String str_password = bundle.getString("password");
            startLoginServer(str_mobile, str_password);
        }
        // Registration results follow the same path as password recovery: the returned credentials
        // are logged in right away.
        if (requestCode == 1004 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            System.out.println("str:" + bundle.get("str"));
            String str_mobile = bundle.getString("mobile");
            String str_password = bundle.getString("password");
            startLoginServer(str_mobile, str_password);
        }
    }

    /*
     *进行登录
     */
    private void startLoginServer(String mobile,String password) {
        // Spinner starts here and is stopped inside the delayed runnable of volley_Post, on
        // success or error.
        refrushSwipe.setRefreshing(true); //开始转
        String url = "https://www.server.example/api/v2/login";
        HashMap<String,String> map = new HashMap<>();
        map.put("mobile",mobile);
        map.put("password",password);


        // The last argument is the request kind, not the activity field type; volley_Post
        // dispatches the reply to setHttpResult by it.
        volley_Post(url, map, "login");
    }
    /*
     *第三方登录
     */
    private void startLoginThree(String loginPort,String openid,String nickname,String headPic,String gender) {
        // The openid parameter receives the platform id chosen in umAuthListener: uid for WeChat
        // and Sina, unionid for QQ.
        refrushSwipe.setRefreshing(true); //开始转
        String url = "https://www.server.example/api/v2/thirdlogin";
        HashMap<String,String> map = new HashMap<>();
        map.put("login_port",loginPort);
        map.put("openid",openid);
        map.put("nickname",nickname);
        map.put("head_pic",headPic);
        map.put("gender",gender);
        volley_Post(url, map, "thirdlogin");
    }
    /**
     * 查看开关是否是打开的
     */
    private void startLoginTrueFalse(){
        // Runs once from onCreate and does not start the spinner; its reply is routed to
        // setHttpResultTrueFalse.
        String url = "https://www.server.example/api/v4/hide?type=android";
        HashMap<String,String> map = new HashMap<>();
        volley_Get(url, map, "truelogin");
    }

    /**
     * volley的POST请求
     */
    private void volley_Post(String url, final HashMap<String,String> map, final String type) {
        // The parameter type shadows the activity field, so the dispatch below compares the
        // request kind ("login", "thirdlogin", "truelogin").
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Handling is delayed 1000 ms on the UI thread, so the spinner stays visible for
                // at least a second after the reply arrives.
                refrushSwipe.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refrushSwipe.setRefreshing(false); //停止转动
                        if(type.equals("login")){
                            setHttpResult(response);
                        }else if(type.equals("thirdlogin")){
                            setHttpResultThird(response);
                        }else if(type.equals("truelogin")) {
                            setHttpResultTrueFalse(response);
                        }

                    }
                }, 1000);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Errors also wait one second, then stop the spinner and pass the error to
                // VolleyErrorClass; no retry or message is produced here.
                refrushSwipe.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refrushSwipe.setRefreshing(false); //停止转动
                        VolleyErrorClass volleyerrorclass = new VolleyErrorClass(LoginActivity.this);
                        volleyerrorclass.setLogCat(error);
                    }
                }, 1000);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The map becomes the form-encoded POST body, e.g. mobile and password for a
                // password login.
                return map;
            }

        };
        // 10 second timeout, zero retries, so the backoff multiplier has no effect; a timeout goes
        // straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0, //最大重试次数
                0f));
        // Tag used by onStop to cancel this request when the screen is hidden.
        request.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(request);
    }
    /**
     * volley的GET请求
     */
    private void volley_Get(String url, final HashMap<String,String> map, final String type) {
        // Same dispatch as volley_Post but with GET; only the hide check uses this three-argument
        // overload.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                refrushSwipe.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refrushSwipe.setRefreshing(false); //停止转动
                        if(type.equals("login")){
                            setHttpResult(response);
                        }else if(type.equals("thirdlogin")){
                            setHttpResultThird(response);
                        }else if(type.equals("truelogin")) {
                            setHttpResultTrueFalse(response);
                        }

                    }
                }, 1000);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                refrushSwipe.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refrushSwipe.setRefreshing(false); //停止转动
                        VolleyErrorClass volleyerrorclass = new VolleyErrorClass(LoginActivity.this);
                        volleyerrorclass.setLogCat(error);
                    }
                }, 1000);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0, //最大重试次数
                0f));
        request.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(request);
    }


    /*
     * 页面不可见时，取消网络请求
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag means any pending listener is not called after the activity stops.
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");
    }
    /**
     * Only a "result" of exactly "false" makes the scroll view visible; any other value leaves its
     * layout visibility, and a missing key is just logged.
     */
    protected void setHttpResultTrueFalse(String response) {
        Log.i("haha", response);
        try {
            JSONObject jb = new JSONObject(response);
           String result = jb.getString("result");
            if(result.equals("false")){
                bouncescrollview.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 普通登录的返回接口
     */
    protected void setHttpResult(String response) {
        try {
            JSONObject jb = new JSONObject(response);
            // Both keys are required; if either is missing the JSONException path shows a toast
            // and nothing is stored.
            String token = jb.getString("token");
            String im_token = jb.getString("im_token");

            //保存token
            new SystemData(this).setToken(token);
            new SystemData(this).setIMToken(im_token);
            // Tokens are saved before connecting because the profile request later reads the token
            // back from SystemData for its header.
            connect(im_token);

        } catch (JSONException e) {
            e.printStackTrace();
            HyfToast.showToast(this, "网络异常  稍后再试");
        }
    }
    /**
     * 第三方的返回接口
     */
    protected void setHttpResultThird(String response) {
        try {
            JSONObject jb = new JSONObject(response);
            String is_mobile = jb.getString("is_mobile");
            // "false" means the social account has no phone yet: BindingMobile gets list_activity
            // and this screen closes; "true" continues like a password login; other values do
            // nothing.
            if(is_mobile.equals("false")){
                //跳转到绑定手机号
                Intent intent=new Intent(this,BindingMobile.class);
                intent.putExtra("type", type);
                intent.putExtra("list_activity", (Serializable) list_activity);
                startActivity(intent);
                finish();

            }else if(is_mobile.equals("true")){
                String token = jb.getString("token");
                String im_token = jb.getString("im_token");
                //保存token
                new SystemData(this).setToken(token);
                new SystemData(this).setIMToken(im_token);
                connect(im_token);
            }
           } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 连接融云sever的方法
     */
    private void connect(String token) {
        // Connection is attempted only when running in the app's main process (process name equals
        // package name); otherwise the login silently stops here.
        if (getApplicationInfo().packageName.equals(SystemUtils.getCurProcessName(getApplicationContext()))) {

            /**
             * 建立与服务器的连接
             */
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                    Log.i("haha", "错误");
                    HyfToast.showToast(LoginActivity.this, "网络连接错误");
                }

                /**
                 * 连接融云成功
                 * @param userid 当前用户ID
                 */
                @Override
                public void onSuccess(String userid) {

                    Log.d("LoginActivity", "--onSuccess" + userid);

                    //当连接成功的时候,把userID存进去
                    new SystemData(LoginActivity.this).setUserID(userid);
                    // The user id returned by RongCloud is stored and then used to fetch the
                    // profile shown in IM.
                    startHttpServer(userid);

                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.i("haha", "失败");
                    HyfToast.showToast(LoginActivity.this, "网络连接错误");
                }
            });
        }
    }
    /**
     * 请求服务器拿到需要的参数
     * @param userId 用户ID
     *
     */
    private void startHttpServer(String userId) {
        // The user id is appended to the path, e.g. id 42 requests .../Im/user/42.
        String url = "https://www.server.example/api/v2/Im/user/" + userId;
        HashMap<String, String> map = new HashMap<>();
        volley_Get(url, map, "feed",userId);
    }
    /**
     * volley的GET请求，带token头
     */
    private void volley_Get(String url, final HashMap<String, String> map, final String type,final String uid) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                    if (type.equals("feed")) {
                        setHttpResult(response,uid);
                    }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(LoginActivity.this);
                volleyerrorclass.setLogCat(error);


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Sends the token saved in setHttpResult or setHttpResultThird as a "token"
                // header.
                headers.put("token", new SystemData(LoginActivity.this).getToken("hyf006"));
                Log.i("haha", "头信息" + headers.keySet());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0, //最大重试次数
                0f));
        request.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(request);
    }
    /**
     * 请求到的结果进行解析
     */
    protected void setHttpResult(String response, final String uid) {
        Log.i("haha", response);
        try {
            JSONObject jb = new JSONObject(response);
            final String nickname = jb.getString("nickname");
            final String head_pic = jb.getString("head_pic");

            //设置用户信息的内容提供者：头像和名字
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String userId) {
                    // The provider answers only for the logged-in user; any other id gets null.
                    return userId.equals(uid) ? new UserInfo(uid, nickname, Uri.parse(head_pic)) : null;
                }
            }, true);

            //手动更新用户信息
            UserInfo userinfo = new UserInfo(uid, nickname, Uri.parse(head_pic));
            // Cache is refreshed explicitly so the current user's name and avatar show without
            // waiting for the provider to be queried.
            RongIM.getInstance().refreshUserInfoCache(userinfo);

            //解析完成后进入主页
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            // CLEAR_TOP with finish() removes the login screen from the back stack; type here is
            // the activity field, passed on with type_small "0".
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", type);
            intent.putExtra("type_small", "0");
            startActivity(intent);
            finish();


        } catch (JSONException e) {
            e.printStackTrace();
            HyfToast.showToast(this, "网络异常  稍后再试");
        }
    }
    /*
     * 设置选择框是否被点击
     */
    private void setCheckBox() {
        // Checking the box shows the password as plain text; unchecking restores the masked form.
        rbtn_et02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    et02.setTransformationMethod(null);
                } else {
                    et02.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
    }
    /*
    刷新加载
    */
    private void GoogleRefresh() {
        //设置刷新事件
        refrushSwipe = (SwipeRefreshLayout) findViewById(R.id.refrushSwipe);
        // Positions the spinner from -20 to 100 px with scaling.
        refrushSwipe.setProgressViewOffset(true, -20, 100);
        refrushSwipe.setColorSchemeColors(0xff517efd);
        // Pull-to-refresh is disabled, so the spinner appears only when code calls setRefreshing.
        refrushSwipe.setEnabled(false);
    }

    /**
     * Receives profile data from doclick's getPlatformInfo calls; onError does nothing, onCancel
     * only shows a toast.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            HyfToast.showToast(LoginActivity.this, "授权成功");
            Log.i("haha",""+data.keySet());
            String gender;
            // Gender text is mapped to a code: "男" gives "1", "女" gives "2", anything else "0".
            if (data.get("gender").equals("男")) {
                gender = "1";

            } else if (data.get("gender").equals("女")) {
                gender = "2";

            } else {
                gender = "0";

            }
            // A fresh list is built on each authorization so entries from an earlier platform do
            // not remain.
            list_activity = new ArrayList<>();
            if (platform.toString().equals("WEIXIN")) {
                // The "" + prefix turns a missing key into the text "null" rather than a null
                // element.
                list_activity.add("" + data.get("uid"));
                list_activity.add("" + data.get("name"));
                list_activity.add("" + data.get("iconurl"));
                list_activity.add("" + gender);
                list_activity.add("weixin");
                list_activity.add("" + data.get("openid"));

                //直接进行第三方登录
                startLoginThree("weixin", ""+data.get("uid"), ""+data.get("name"), ""+data.get("iconurl"), ""+gender);

            } else if (platform.toString().equals("QQ")) {
                // QQ uses unionid as its account id and leaves the openid slot empty.
                list_activity.add("" + data.get("unionid"));
                list_activity.add("" + data.get("name"));
                list_activity.add("" + data.get("iconurl"));
                list_activity.add("" + gender);
                list_activity.add("qq");
                list_activity.add("");

                //直接进行第三方登录
                startLoginThree("qq", ""+data.get("unionid"), ""+data.get("name"), ""+data.get("iconurl"), ""+gender);



            } else if (platform.toString().equals("SINA")) {
                // Sina uses uid like WeChat, with an empty openid slot.
                list_activity.add("" + data.get("uid"));
                list_activity.add("" + data.get("name"));
                list_activity.add("" + data.get("iconurl"));
                list_activity.add("" + gender);
                list_activity.add("sina");
                list_activity.add("");

                //直接进行第三方登录
                startLoginThree("sina", ""+data.get("uid"), ""+data.get("name"), ""+data.get("iconurl"), ""+gender);


            }


        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            // Cancelled authorization only shows a toast; no request is sent.
            HyfToast.showToast(LoginActivity.this, "取消授权");
        }
    };

}
