/*
 * Hosts a RongIM conversation screen. It shows a title taken from the launching Uri's "title"
 * query parameter. It also registers a RongIM conversation behavior listener, so a tap on a user's
 * avatar looks that user up on the server and opens their info page. The listener is set on RongIM
 * itself, not on this activity, so onDestroy clears it. The lookup runs in order: setFollowID
 * builds the URL, volley_Post_GETID queues a GET carrying a token header on the application's
 * request queue, and setHttpResultGetID reads "uid" from the reply and starts
 * BusinessInformationActivity.
 */
package hyf.wonengkeji.com.RongYun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Query.BusinessInformationActivity;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends FragmentActivity {
    public TextView tv01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // The activity must be started with a data Uri; getData returns null otherwise, and this
        // line then throws.
        String title = uri.getQueryParameter("title");

        tv01 = (TextView) findViewById(R.id.tv01);
        tv01.setText(title);

        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                setFollowID(userInfo.getUserId());
                // Every callback returns false, so none of them marks the event as consumed.
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener keeps RongIM from calling back into this finished activity.
        RongIM.setConversationBehaviorListener(null);
    }

    public void doclick(View view){
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    //根据融云用户ID获取用户并打开其信息页
    private void setFollowID(String user_id){
        // The RongIM user id is Uri-encoded so reserved characters stay inside one path segment;
        // "a/b" becomes "a%2Fb".
        String url = "https://www.server.example/api/v2/Im/user/"+Uri.encode(user_id);
        HashMap<String,String> map = new HashMap<>();

        // The map stays empty; "follow" picks the result handler in the response listener.
        volley_Post_GETID(url,map,"follow");
        Log.i("haha",""+url);
    }

    /**
     * type only routes the response: "follow" goes to setHttpResultGetID, and any other value
     * drops the response.
     */
    private void volley_Post_GETID(String url,final HashMap<String, String> map,final String type){
        StringRequest httpRequest = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(type.equals("follow")){
                    setHttpResultGetID(response);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are handed to VolleyErrorClass, which may show a toast or send the user
                // to login.
                VolleyErrorClass errorClass = new VolleyErrorClass(ConversationActivity.this);
                errorClass.setLogCat(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built at send time, so the token is read fresh for each request.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token",new SystemData(ConversationActivity.this).getToken("hyf006"));
                Log.i("haha","头信息"+headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // Sets a 10-second timeout with no retries.
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,0));
        // The tag lets the shared queue cancel these requests as a group.
        httpRequest.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(httpRequest);
    }


    protected void setHttpResultGetID(String s){
        Log.i("haha",s);
        try {
            JSONObject jb = new JSONObject(s);
            String uid = jb.getString("uid");

            Intent intent = new Intent(ConversationActivity.this,BusinessInformationActivity.class);
            // The id extra is left empty; the target screen gets the user only through user_id.
            intent.putExtra("id", "");
            intent.putExtra("user_id",uid);
            intent.putExtra("type","close");
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
