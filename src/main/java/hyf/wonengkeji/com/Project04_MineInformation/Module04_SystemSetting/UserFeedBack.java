/*
 * Feedback form that POSTs the typed text with Volley. If it is launched with an "id" extra, it
 * sends a report for that id to the tipOff endpoint; otherwise it sends plain feedback to
 * addFeedback. doclick checks the text and calls startHttpServer, which picks the URL and form
 * fields and passes them to volley_Post. A success response reaches setHttpResult, which thanks
 * the user and closes the screen, and onStop cancels pending requests by tag.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module04_SystemSetting;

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
import hyf.wonengkeji.com.youmai0227.R;

import java.util.HashMap;
import java.util.Map;

public class UserFeedBack extends Activity {
    private EditText et01;
    /**
     * An empty id means general feedback; a non-empty id switches startHttpServer to the report
     * endpoint and adds it as report_id.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feed_back);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The "" default keeps id non-null when extras exist but carry no "id".
            id = bundle.getString("id", "");
        }
        setViews();
    }
    private void setViews() {
         et01=(EditText)findViewById(R.id.et01);
    }

    public void doclick(View v){
        switch (v.getId()){
            case R.id.rl_back:
                this.finish();
                break;
            case R.id.btn_feed:
                String feedText = et01.getText().toString();
                // Only exactly empty text is rejected; text made only of spaces is still sent.
                if (feedText.equals("")) {
                    HyfToast.showToast(UserFeedBack.this,"请填写反馈内容");
                }else{
                    startHttpServer(feedText);
                }
                break;
        }
    }


    /*联网请求  反馈成功*/
    private void startHttpServer(String content){
        if(id.equals("")){
            String url = "https://www.feedback-app.example/api/v2/Feedback/addFeedback";
            HashMap<String,String>map = new HashMap<>();
            map.put("content",content);
            volley_Post(url,map,"feed");
        }else{
            String url = "https://www.feedback-app.example/api/v2/Report/tipOff";
            HashMap<String,String>map = new HashMap<>();
            map.put("content", content);
            map.put("report_id", id);
            volley_Post(url,map,"feed");
        }

    }
    /*volley POST联网*/
    private void volley_Post(String url, final HashMap<String,String> map, final String type){

        // Both callers pass "feed", so every success response goes to setHttpResult; any other
        // type value would be silently ignored.
        StringRequest request= new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                if(type.equals("feed")){
                    setHttpResult(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error goes to VolleyErrorClass and the screen stays open, so the
                // user can press send again.
                VolleyErrorClass volleyerrorclass=new VolleyErrorClass(UserFeedBack.this);
                volleyerrorclass.setLogCat(error);
            }
        }){
            /*header携带token*/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers = new HashMap<>();
                // Each request carries the token that SystemData stores under "hyf006" as a
                // "token" header.
                headers.put("token", new SystemData(UserFeedBack.this).getToken("hyf006"));
                Log.i("haha","头信息"+headers.keySet());
                return headers;
            }
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {

                // Sent as form-encoded body fields: content, plus report_id for reports.
                return map;
            }
        };
        // Uses a 10-second timeout, zero retries and no backoff, so a slow or failed POST comes
        // back as an error and is never resent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, 0, 0.0f));
        // The tag is what lets onStop cancel this request.
        request.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by tag stops Volley from delivering the callbacks, so a late response cannot
        // toast or call finish after the screen has stopped.
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");
    }

    protected void setHttpResult(String result) {
        // Any response Volley delivers as a success counts as success; the body is only logged,
        // not parsed.
        Log.i("haha", result);
        HyfToast.showToast(UserFeedBack.this,"反馈成功 谢谢您对我们平台的支持");
        this.finish();
    }
}
