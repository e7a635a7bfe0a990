/*
 * Resets a password by SMS code: the user asks for a code, which starts a 60-second countdown on
 * the code button, then enters phone, code and the new password twice. doclick checks the inputs
 * in a fixed order and shows the first failure in tv_false_msg, and only when all pass does
 * sendForgetPwd POST them. volley_Post routes each reply by a type string, and a successful reset
 * returns the phone and password to the caller with RESULT_OK. Two checkboxes switch the password
 * fields between masked and plain text.
 */
package hyf.wonengkeji.com.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.Regular_phone;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwd extends Activity {
    private EditText et01, et02, et03, et04;
    private Button btn_yzm;
    /**
     * The running countdown; it is replaced on each code reply and cancelled in onDestroy.
     */
    private TimeCount time;
    private String str_et01, str_et02, str_et03, str_et04;
    private String type;
    private TextView tv_false_msg;
    private CheckBox checkbox03, checkbox04;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Requires an extras bundle with "type"; with no extras, getExtras returns null and this
        // throws.
        type = bundle.getString("type");
        setViews();
        // Must follow setViews, because it attaches listeners to the checkboxes found there.
        setCheBox();
    }

    private void setViews() {
        btn_yzm = (Button) findViewById(R.id.btn_yzm);
        et01 = (EditText) findViewById(R.id.et01);
        et02 = (EditText) findViewById(R.id.et02);
        et03 = (EditText) findViewById(R.id.et03);
        et04 = (EditText) findViewById(R.id.et04);
        tv_false_msg = (TextView) findViewById(R.id.tv_false_msg);
        checkbox03 = (CheckBox) findViewById(R.id.checkbox03);
        checkbox04 = (CheckBox) findViewById(R.id.checkbox04);
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_yzm:
                str_et01 = et01.getText().toString();
                // Same phone checks as the submit path, but failures are toasted instead of shown
                // in tv_false_msg.
                if (str_et01.isEmpty()) {
                    HyfToast.showToast(this, "手机号不能为空");
                } else if (!Regular_phone.isMobileNO(str_et01)) {
                    HyfToast.showToast(this, "手机号不符合规范，请重新输入");
                } else {
                    sendMessage();
                }

                break;
            case R.id.rbtn_queding:
                str_et01 = et01.getText().toString();
                str_et02 = et02.getText().toString();
                str_et03 = et03.getText().toString();
                str_et04 = et04.getText().toString();

                // Each rule runs only if the ones before it passed, so at most one message appears
                // per click. Each password is checked by Regular_phone.zhengze before its length,
                // and the length test rejects 5 or fewer and more than 16 characters, e.g. 5
                // fails, 6 and 16 pass, 17 fails. Both fields are checked on their own before they
                // are compared.
                if (str_et01.isEmpty()) {
                    tv_false_msg.setText("手机号不能为空");
                } else if (!Regular_phone.isMobileNO(str_et01)) {
                    tv_false_msg.setText("手机号不符合规范，请重新输入");
                } else if (str_et02.isEmpty()) {
                    tv_false_msg.setText("验证码不能为空");
                } else if (str_et03.isEmpty()) {
                    tv_false_msg.setText("密码不能为空");
                } else if (!Regular_phone.zhengze(str_et03)) {
                    tv_false_msg.setText("密码为6~16位 ,至少包含数字、字母、字符中的2种且不能使用空格");
                } else if (str_et03.length() <= 5 || str_et03.length() > 16) {
                    tv_false_msg.setText("请输入6-16位密码");
                } else if (str_et04.isEmpty()) {
                    tv_false_msg.setText("确认密码不能为空");
                } else if (!Regular_phone.zhengze(str_et04)) {
                    tv_false_msg.setText("确认密码为6~16位 ,至少包含数字、字母、字符中的2种且不能使用空格");
                } else if (str_et04.length() <= 5 || str_et04.length() > 16) {
                    tv_false_msg.setText("请输入6-16位确认密码");
                } else if (!str_et03.equals(str_et04)) {
                    tv_false_msg.setText("两次密码不相同  请重新输入");
                } else {
                    sendForgetPwd();
                }
                break;
        }
    }


    private void sendMessage() {
        String url = "https://www.appserver.example/api/v2/getsmscode";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", str_et01);
        map.put("smstype", "forget");
        volley_Post(url, map, "message");
    }

    private void sendForgetPwd() {
        String url = "https://www.appserver.example/api/v2/forgetPwd";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", str_et01);
        map.put("smscode", str_et02);
        map.put("password", str_et03);
        map.put("password2", str_et04);
        // Reuses the "regeist" type so volley_Post sends the reply to setHttpResultForgetPwd.
        volley_Post(url, map, "regeist");
    }

    /**
     * Form POST dispatched by typeHttp straight from the Volley callback, with no delay: "message"
     * and "regeist" are routed and other values are ignored. An error only prints and toasts,
     * leaving the button and fields as they were.
     */
    private void volley_Post(String url, final HashMap<String, String> map, final String typeHttp) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response
                .Listener<String>() {
            @Override
            public void onResponse(final String s) {
                if (typeHttp.equals("message")) {
                    setHttpResultSmsCode(s);
                } else if (typeHttp.equals("regeist")) {
                    setHttpResultForgetPwd(s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("错误内容打印:" + volleyError);
                HyfToast.showToast(ForgetPwd.this, "网络异常  稍后再试");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // A 10 s timeout with no retries means a slow reset is reported as an error rather than
        // sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0));
        stringRequest.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending requests tagged abcPost when the screen stops; a cancelled request calls
        // neither listener.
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


    //  获取验证码请求返回结果
    protected void setHttpResultSmsCode(String s) {
        Log.i("haha", s);
        try {
            // Any HTTP success counts as a sent code, and the body is only logged.
            HyfToast.showToast(this, "获取验证码成功");
            // The old timer is cancelled before it is replaced so only one timer drives btn_yzm.
            if (time != null) {
                time.cancel();
            }
            time = new TimeCount(60000, 1000);//构造CountDownTimer对象
            time.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //    忘记密码请求返回结果
    protected void setHttpResultForgetPwd(String s) {
        Log.i("haha", s);
        // Any HTTP success is taken as a completed reset. The phone and new password go back on
        // this activity's own intent, which the caller receives with RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("mobile", str_et01);
        intent.putExtra("password", str_et03);
        setResult(RESULT_OK, intent);
        finish();
    }

    //    设置可见不可见
    private void setCheBox() {
        checkbox03.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // A null transformation shows the text as typed; unchecking brings the masking
                    // back.
                    et03.setTransformationMethod(null);
                } else {
                    et03.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
        checkbox04.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    et04.setTransformationMethod(null);
                } else {
                    et04.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
    }

    /**
     * Locks btn_yzm while counting; each tick shows whole seconds left by integer division, e.g.
     * 42700 ms shows 42秒, and onFinish restores the label and makes the button clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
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
            btn_yzm.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
