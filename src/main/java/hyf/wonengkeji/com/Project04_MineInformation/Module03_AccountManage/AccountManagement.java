/*
 * Shows the account's mobile number and its three third-party binding states from intent extras,
 * and handles logout. onCreate reads the extras, then setViews finds the four TextViews before
 * setContent fills them. The exit button branches on the password extra. "1" posts to the logout
 * endpoint, while "0" opens SettingPwd first. A successful response logs out of RongIM, clears the
 * stored tokens and opens LoginActivity. Pending requests tagged "abcPost" are cancelled in
 * onStop.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module03_AccountManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.socialize.UMShareAPI;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Login.LoginActivity;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.R;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

/** 我的界面 账户管理界面 */

public class AccountManagement extends Activity {
    private String mobile;
    private String password;
    private String qq_openid;
    private String wx_openid;
    private String sina_openid;
    /**
     * 第三方登录
     */
    public UMShareAPI mShareAPI;//获取UMShareAPI的对象
    private TextView tv01,tv02,tv03,tv04;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        mShareAPI = UMShareAPI.get(this);
        Intent intent = getIntent();
        // The extras must be present. setContent also needs every openid value to be non-null,
        // because equals is called on each one.
        Bundle bundle = intent.getExtras();
        mobile = bundle.getString("mobile");
        password = bundle.getString("password");
        qq_openid = bundle.getString("qq_openid");
        wx_openid = bundle.getString("wx_openid");
        sina_openid = bundle.getString("sina_openid");

        setViews();
        setContent();
    }

    private void setContent() {
        tv01.setText(mobile);

        tv02.setText(wx_openid);
        // The status text is always shown. Only the exact string "已绑定" also gets the opaque ARGB
        // color 0xff99cc00.
        if(wx_openid.equals("已绑定")){
            tv02.setTextColor(0xff99cc00);
        }

        tv03.setText(qq_openid);
        if(qq_openid.equals("已绑定")){
            tv03.setTextColor(0xff99cc00);
        }

        tv04.setText(sina_openid);
        if(sina_openid.equals("已绑定")){
            tv04.setTextColor(0xff99cc00);
        }
    }

    private void setViews() {
        tv01 = (TextView) findViewById(R.id.tv01);
        tv02 = (TextView) findViewById(R.id.tv02);
        tv03 = (TextView) findViewById(R.id.tv03);
        tv04 = (TextView) findViewById(R.id.tv04);
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_exit:
                // Any password value other than "1" or "0" makes the button do nothing.
                if(password.equals("1")){
                    //退出登录接口
                    startHttpServer();
                }else if(password.equals("0")){
                    startActivity(new Intent(AccountManagement.this,SettingPwd.class));
                }
                break;
        }
    }

    private void startHttpServer() {
        String url = "https://www.app.example/api/v2/logout";
        HashMap<String,String> mHashMap = new HashMap<>();
        // Here the request carries an empty perfect_pwd. SettingPwd posts to the same URL with
        // is_pwd "0" and the password the user entered.
        mHashMap.put("is_pwd",  "1");
        mHashMap.put("perfect_pwd",  "");
        volley_Post(url,mHashMap,"logout");
    }

    /**
     * Sends a form POST that takes its parameters from map and carries the stored token as a
     * header. The type string picks the response handler, and only "logout" has one. Errors are
     * passed to VolleyErrorClass for logging.
     */
    private void volley_Post(final String url, final HashMap<String, String> map, final String type) {
        // 对发送请求
        StringRequest volley_stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { //回调：响应的数据
                        if (type.equals("logout")) {
                            setHttpResult(response);
                        }
                    }
                } , new com.android.volley.Response.ErrorListener() { //回调：响应出现错误
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(AccountManagement.this);
                volleyerrorclass.setLogCat(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> MyHeaders = new HashMap<String, String>();
                // The token is read when Volley asks for headers at send time, not when the
                // request is built.
                MyHeaders.put("token",  new SystemData(AccountManagement.this).getToken("hyf006"));
                Log.i("haha","头信息"+MyHeaders.keySet());
                return MyHeaders;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }

        };

        // The timeout is 10 seconds with zero retries and no backoff, so a failed logout is
        // attempted only once.
        volley_stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0f));

        volley_stringRequest.setTag("abcPost");// 请求标记
        // 将请求标记添加到请求队列
        YouMaiApplication.getRequestQueue().add(volley_stringRequest);
    }


    @Override
    public void onStop() {
        super.onStop();
        // 请求需要取消
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");
    }

    protected void setHttpResult(String result) {
        Log.i("haha",result);
        // The response body is only logged. Any successful HTTP response is treated as a completed
        // logout.
        RongIM.getInstance().logout();
        new SystemData(AccountManagement.this).setToken("");    //清空token
        new SystemData(AccountManagement.this).setIMToken("");
        Intent intent = new Intent();
        intent.setClass(AccountManagement.this,LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing LoginActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type","2");
        intent.putExtra("type_small","0");
        startActivity(intent);
    }

}
