/*
 * Collects a new password and posts it to the logout endpoint with is_pwd "0" and perfect_pwd set
 * to the typed text. An empty field shows a toast and sends nothing. On success it logs out of
 * RongIM, clears the stored tokens and opens MainActivity. The request helpers and the onStop
 * cancellation work as in AccountManagement, but the result leads to a different activity.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module03_AccountManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.MainActivity;
import hyf.wonengkeji.com.youmai0227.R;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

/** 密码界面 */

public class SettingPwd extends Activity {
    private EditText et01;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd);
        et01 = (EditText) findViewById(R.id.et01);
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_exit:
                //设置密码 成功 退出登录
                String str_et01 = et01.getText().toString();
                // Only the exactly empty string is rejected. Text made only of spaces is still
                // sent as it is.
                if(str_et01.equals("")){
                    HyfToast.showToast(this,"请填写密码");
                }else{
                    startHttpServer(str_et01);
                }
                break;
        }
    }

    private void startHttpServer(String password) {
        String url = "https://www.app.example/api/v2/logout";
        HashMap<String,String> mHashMap = new HashMap<>();
        mHashMap.put("is_pwd",  "0");
        // The password is sent untrimmed, as a form field in the POST body.
        mHashMap.put("perfect_pwd",  password);
        volley_Post(url,mHashMap,"logout");
    }

    /**
     * Builds the token-carrying form POST. Only a response for the "logout" type reaches
     * setHttpResult, and errors go to VolleyErrorClass.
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
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(SettingPwd.this);
                volleyerrorclass.setLogCat(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> MyHeaders = new HashMap<String, String>();
                // The token is read when Volley builds the headers, so it is the value stored at
                // send time.
                MyHeaders.put("token", new SystemData(SettingPwd.this).getToken("hyf006"));
                Log.i("haha","头信息"+MyHeaders.keySet());
                return MyHeaders;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }

        };

        // A single attempt with a 10-second timeout and no retry.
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
        // Only the body is logged. Reaching this callback at all counts as success.
        Log.i("haha",result);
        RongIM.getInstance().logout();
        new SystemData(SettingPwd.this).setToken("");    //清空token
        new SystemData(SettingPwd.this).setIMToken("");
        Intent intent = new Intent();
        // Unlike AccountManagement, this returns to MainActivity with CLEAR_TOP rather than to
        // LoginActivity.
        intent.setClass(SettingPwd.this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type","2");
        intent.putExtra("type_small","0");
        startActivity(intent);
    }

}
