/*
 * Registers a new account from a phone number, an SMS code and a password typed twice. The
 * launching Intent must carry a "type" extra, read once in onCreate. Clicks arrive in doclick: the
 * code button checks the phone and requests an SMS code, and the confirm button checks all four
 * fields before posting the registration. Both requests go through volley_Post, whose "message" or
 * "regeist" tag picks the success handler. An SMS success starts TimeCount to lock the code
 * button; a registration success returns the phone and password to the caller. onStop drops
 * pending "abcPost" requests and onDestroy stops the countdown.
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

public class Register extends Activity {
    private EditText et01, et02, et03,et04;
    private Button btn_yzm;
    private TextView tv_false_msg;
    private  CheckBox checkbox03,checkbox04;

    private String str_et01, str_et02, str_et03,str_et04;
    private String type;
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Intent intent = getIntent();
        // getExtras() is null when the Intent has no extras, so launching this screen without the
        // "type" extra throws here.
        type=intent.getExtras().getString("type");
        setViews();
        setCheBox();
    }

    private void setViews() {
        btn_yzm = (Button) findViewById(R.id.btn_yzm);
        et01 = (EditText) findViewById(R.id.et01);
        et02 = (EditText) findViewById(R.id.et02);
        et03 = (EditText) findViewById(R.id.et03);
        et04= (EditText) findViewById(R.id.et04);
        tv_false_msg= (TextView) findViewById(R.id.tv_false_msg);
        checkbox03= (CheckBox) findViewById(R.id.checkbox03);
        checkbox04= (CheckBox) findViewById(R.id.checkbox04);

    }

    /**
     * Dispatches on the clicked view's id: back finishes, the code button requests an SMS code,
     * and the confirm button registers; any other id does nothing.
     */
    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_yzm:
                // The phone is stored in a field because sendMessage builds its request from
                // str_et01 rather than taking a parameter.
                str_et01=et01.getText().toString();
                if (str_et01.isEmpty()){
                    HyfToast.showToast(this,"手机号不能为空");
                    return;
                }
                if(!Regular_phone.isMobileNO(str_et01)){
                    HyfToast.showToast(this,"手机号不符合规范，请重新输入");
                    return;
                }
                sendMessage();
                break;
            case R.id.rbtn_queding:
                str_et01=et01.getText().toString();
                str_et02=et02.getText().toString();
                str_et03=et03.getText().toString();
                str_et04=et04.getText().toString();
                // Checks run in a fixed order and stop at the first failure, whose message goes to
                // tv_false_msg instead of a toast; nothing is sent unless every check passes.
                if (str_et01.isEmpty()){
                    tv_false_msg.setText( "手机号不能为空");
                    return;
                }
                if(!Regular_phone.isMobileNO(str_et01)){
                    tv_false_msg.setText( "手机号不符合规范，请重新输入");
                    return;
                }
                if (str_et02.isEmpty()){
                    tv_false_msg.setText( "验证码不能为空");
                    return;
                }
                if (str_et03.isEmpty()){
                    tv_false_msg.setText( "密码不能为空");
                    return;
                }
                if(!Regular_phone.zhengze(str_et03)){
                    tv_false_msg.setText("密码为6~16位 ,至少包含数字、字母、字符中的2种且不能使用空格");
                    return;
                }
                // The length check follows the pattern check: a 5-character password fails (5 <=
                // 5), 6 and 16 pass, and 17 fails.
                if (str_et03.length()<=5||str_et03.length()>16){
                    tv_false_msg.setText("请输入6-16位密码");
                    return;
                }
                if (str_et04.isEmpty()){
                    tv_false_msg.setText( "确认密码不能为空");
                    return;
                }
                if(!Regular_phone.zhengze(str_et04)){
                    tv_false_msg.setText("确认密码为6~16位 ,至少包含数字、字母、字符中的2种且不能使用空格");
                    return;
                }
                if (str_et04.length()<=5||str_et04.length()>16){
                    tv_false_msg.setText("请输入6-16位确认密码");
                    return;
                }
                // Equality is only compared once both fields have passed every check on their own.
                if(!str_et03.equals(str_et04)){
                    tv_false_msg.setText( "两次密码不相同  请重新输入");
                    return;
                }
                sendRegeist();
                break;
        }

    }

    /**
     * Asks the server to send a registration SMS code to the validated phone; the "message" tag
     * routes the reply to setHttpResultSmsCode.
     */
    private void sendMessage() {

        String url = "https://www.app.example/api/v2/getsmscode";
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", str_et01);
        map.put("smstype", "reg");
        volley_Post(url, map, "message");

    }

    /**
     * Posts all four values, including the confirmation as "password2"; the "regeist" tag routes
     * the reply to setHttpResultRegister.
     */
    private void sendRegeist() {
        String url = "https://www.app.example/api/v2/reg";
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", str_et01);
        map.put("smscode", str_et02);
        map.put("password", str_et03);
        map.put("password2", str_et04);
        volley_Post(url, map, "regeist");
    }

    /**
     * The type parameter shadows the field of the same name, so the callback compares the tag
     * passed in here. Any HTTP success counts as a reply, whatever its body says.
     */
    private void volley_Post(String url, final HashMap<String, String> map, final String type) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (type.equals("message")) {
                            setHttpResultSmsCode(response);
                        } else if (type.equals("regeist")) {
                            setHttpResultRegister(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("错误内容打印:" + error);
                        HyfToast.showToast(Register.this,"网络异常  稍后再试");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body.
                return map;
            }
        };
        // 超时10秒，不重试
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0));
        // The shared tag lets onStop cancel every request this screen started.
        request.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Volley delivers no callback for a cancelled request, so a reply arriving after the
        // screen stops never starts the timer or finishes the activity.
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // time stays null until an SMS code has been obtained.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * The body is only logged; reaching this method is treated as success.
     */
    protected void setHttpResultSmsCode(String result) {
        Log.i("haha", result);
        HyfToast.showToast(this, "获取验证码成功");

        // This is a 60 000 ms countdown with 1 000 ms ticks, so the button shows whole seconds
        // counting down to 1 and is then re-enabled. A countdown still running from an earlier
        // code is stopped first.
        if (time != null) {
            time.cancel();
        }
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
        time.start();
    }

    protected void setHttpResultRegister(String result) {
        Log.i("haha", result);
        // The launching Intent is reused as the result, so the caller gets back its own extras
        // plus the phone and password under RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("mobile",str_et01);
        intent.putExtra("password",str_et03);
        setResult(RESULT_OK, intent);
        finish();

    }

    private void setCheBox() {

        // Removing the transformation method shows the typed text; restoring
        // PasswordTransformationMethod masks it again.
        checkbox03.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码
                    et03.setTransformationMethod(null);
                } else {
                    //否则隐藏密码
                    et03.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
        checkbox04.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码
                    et04.setTransformationMethod(null);
                } else {
                    //否则隐藏密码
                    et04.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Locks the code button while the countdown runs and unlocks it when the countdown ends.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_yzm.setText("获取验证码");
            btn_yzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Clickability is switched off only here, so the button stays usable until the first
            // tick, which CountDownTimer delivers right after start().
            btn_yzm.setClickable(false);
            // Integer division drops the fraction, e.g. 42 500 ms left shows 42.
            btn_yzm.setText(millisUntilFinished / 1000 + "秒");

        }
    }
}
