/*
 * Shows one provider's profile screen, with the follow, message, map, feedback and photo actions
 * built on that profile. onCreate reads the intent extras, binds the views and fetches the profile
 * with a token-carrying Volley GET. setHttpResult flattens the JSON into one map, stores it as the
 * first entry of list, and then fills in the avatar, name, intro, follow state, distance and up to
 * three images. doclick reads that first entry, so most actions only toast or do nothing until the
 * fetch has finished. Sending a message posts for an IM id, registers a user-info provider for
 * that id and opens a private chat, sending an image first unless the intent carried type_photo.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation.Query;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Project04_MineInformation.Module04_SystemSetting.UserFeedBack;
import hyf.wonengkeji.com.Project_PublicActivity.LookPhoto;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.List_Photo;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.util.SysData_DW;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.MainGaoDeMap;
import hyf.wonengkeji.com.youmai0227.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessInformationActivity extends Activity {

    /**
     * Follow button container; its label tv_follow also serves as state, because doclick treats
     * the text "已关注" as already followed.
     */
    private RelativeLayout rl_follow;
    private TextView tv_follow;
    /**
     * Avatar view, filled by Glide from u_head_pic; rl_tv02 to rl_tv04 take the nickname, intro
     * and distance, and rl_img05 to rl_img07 take the first three service images.
     */
    private ImageView rl_img01;
    private TextView rl_tv02;
    private TextView rl_tv03;
    private TextView rl_tv04;
    private ImageView rl_img05;
    private ImageView rl_img06;
    private ImageView rl_img07;

    /**
     * Taken from the extras and sent as service_id when the IM id is requested.
     */
    public String id = "";
    /**
     * Whose profile is shown; it is appended to the profile URL and passed on to the evaluation
     * and full-information screens.
     */
    public String user_id = "";
    /**
     * "open" lets the send-message button go on to a chat, and "close" finishes the activity
     * instead; any other value does neither.
     */
    public String type = "";
    /**
     * Becomes "1" when the extras merely contain the key type_photo, whatever its value; with "1",
     * setMessage opens the chat without sending an image first.
     */
    public String type_photo = "0";
    /**
     * Each successful profile fetch appends one map, but every reader uses only index 0.
     */
    private List<Map<String,Object>> list = new ArrayList<>();
    /**
     * Replaced by a new list for each service in the response, so after parsing it and the map's
     * "list_img" entry hold only the last service's image keys.
     */
    public List<String> list_img = new ArrayList<>();

    /**
     * Empty until setHttpResultGetID fills it; the user-info provider answers only for this id.
     */
    private String imId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_information);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Extras must be present, since getExtras() is dereferenced directly; type must also be
        // non-null because type.equals is called on it below.
        this.id = bundle.getString("id");
        user_id = bundle.getString("user_id");
        type = bundle.getString("type");
        if(bundle.containsKey("type_photo")){
            type_photo = "1";
        }
        // Views are bound before the request is queued so that setHttpResult can write to them
        // when the response arrives.
        setViews();
        startHttpServer(user_id);
        if(type.equals("open")){
            if(!id.equals("")){
            }
        }else if(type.equals("close")){

        }
        startChatRoomChat(BusinessInformationActivity.this,"1",true);
    }

    private void setViews(){
        rl_follow = (RelativeLayout) findViewById(R.id.rl_follow);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        rl_img01 = (ImageView) findViewById(R.id.rl_img01);
        rl_tv02 = (TextView) findViewById(R.id.rl_tv02);
        rl_tv03 = (TextView) findViewById(R.id.rl_tv03);
        rl_tv04 = (TextView) findViewById(R.id.rl_tv04);
        rl_img05 = (ImageView) findViewById(R.id.rl_img05);
        rl_img06 = (ImageView) findViewById(R.id.rl_img06);
        rl_img07 = (ImageView) findViewById(R.id.rl_img07);
    }

    /**
     * Dispatches clicks by view id; the public void signature with a View argument is the form
     * Android needs for a layout onClick handler.
     */
    public void doclick(View v){
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.rlPersonInformation:
                HyfToast.showToast(this,"用户头像");
                List<Map<String,Object>> list_img = new ArrayList<>();
                Map<String,Object> map = new HashMap<>();
                // If the profile has not loaded yet, a single entry with an empty URL is still
                // passed, so LookPhoto always receives a one-item list.
                if(list!=null&&list.size()>0){
                    map.put("map_img",list.get(0).get("u_head_pic")+"");
                }else {
                    map.put("map_img","");
                }
                list_img.add(map);
                List_implements li = new List_implements();
                li.setListMap(list_img);
                Intent intent0 = new Intent(this, LookPhoto.class);
                intent0.putExtra("image",li);
                intent0.putExtra("in_type","0");
                intent0.putExtra("content","");
                startActivity(intent0);
                break;
            case R.id.rlEvaluate:
                HyfToast.showToast(this,"评价");
                Intent intent2 = new Intent(this, BusinessEvaluate.class);
                intent2.putExtra("user_id",user_id);
                startActivity(intent2);
                break;
            case R.id.rlPosition://如果有经纬度就查看--参束跳转
                // Needs a loaded profile with at least one service, because lat and lng are only
                // put when the services array is non-empty; org.json getString returns the text
                // "null" for JSON null. For example, lat "31.2" and lng "121.5" open the map,
                // while lat "null" shows the toast.
                if(list.size()>0&&list.get(0).containsKey("lat")&&!"null".equals(list.get(0).get("lat"))&&!"null".equals(list.get(0).get("lng"))){
                    Intent intent_map = new Intent(this, MainGaoDeMap.class);
                    // The viewer's own position comes from SysData_DW as a string and must parse
                    // as a number, or Double.valueOf throws NumberFormatException.
                    intent_map.putExtra("position_tv_x", Double.valueOf(new SysData_DW(this).getLat("")));
                    intent_map.putExtra("position_tv_y", Double.valueOf(new SysData_DW(this).getLng("")));
                    intent_map.putExtra("name", list.get(0).get("u_nickname")+"");
                    intent_map.putExtra("x", Double.valueOf((String)list.get(0).get("lat")));
                    intent_map.putExtra("y", Double.valueOf((String)list.get(0).get("lng")));
                    startActivity(intent_map);
                }else {
                    HyfToast.showToast(this,"客户没有提供位置 无法查看");
                }
                break;
            case R.id.rlAllInformation:
                Intent intent = new Intent(this, BusinessPersonInformationActivitiy.class);
                intent.putExtra("user_id",user_id);
                startActivity(intent);
                break;
            // Opens the same screen with the same extra as rlAllInformation.
            case R.id.rlMoreInformation:
                Intent intent1 = new Intent(this, BusinessPersonInformationActivitiy.class);
                intent1.putExtra("user_id",user_id);
                startActivity(intent1);
                break;
            case R.id.rlFeedBack:
                // Feedback opens only once the profile is loaded, because it needs u_id.
                if(list.size()>0){
                    startActivity(new Intent(this, UserFeedBack.class)
                            .putExtra("id", list.get(0).get("u_id") + ""));
                }
                break;
            case R.id.rl_follow:
                // The label text decides: a followed label only toasts, while otherwise, once
                // loaded, the follow POST is sent.
                if(tv_follow.getText().toString().equals("已关注")){
                    HyfToast.showToast(this,"已关注");
                } else if(list.size()>0){
                    setFollowID(list.get(0).get("u_id")+"");
                }
                break;
            case R.id.btnSendMessage:
                HyfToast.showToast(this,"发消息");
                //6.0权限访问
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }else {
                    // With "open" the IM id is fetched for the profile's u_id, which leads on to
                    // setHttpResultGetID and the chat.
                    if(list!=null&&list.size()>0){
                        if(type.equals("open")){
                            setHttpGetID(list.get(0).get("u_id")+"");
                        }else if(type.equals("close")){
                            finish();
                        }
                    }
                }
                break;
        }
    }

    //通过id建立通道
    private void setUserInfoProvider() {
        // The provider returns null for every id except imId, so only the peer gets the profile's
        // nickname and avatar.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                if(!imId.equals(s)){
                    return null;
                }
                return new UserInfo(imId+"",
                        ""+list.get(0).get("u_nickname"),
                        Uri.parse(""+list.get(0).get("u_head_pic")));
            }
        }, true);
        // Pushes the same UserInfo into the cache right away; it reads list.get(0), which the
        // send-message path has already checked is non-empty.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(imId,""+list.get(0).get("u_nickname"),Uri.parse(""+list.get(0).get("u_head_pic"))));
    }

    //发消息
    private void setMessage(){
        // type_photo "1" opens the chat directly; otherwise an image is sent first, and the chat
        // opens only from onSuccess.
        if(type_photo.equals("1")){
            RongIM.getInstance().startPrivateChat(BusinessInformationActivity.this, imId, ""+list.get(0).get("u_nickname"));
        }else {
            //设置发送的图片
            List_Photo list_photo = new List_Photo(BusinessInformationActivity.this);
            // Takes the first entry's "image" path from List_Photo, so that list must be non-empty
            // or get(0) throws.
            List<Map<String,Object>> list_Url = list_photo.getListMap();
            Uri uri = Uri.fromFile(new File(""+list_Url.get(0).get("image")));
            Uri uri1 = Uri.fromFile(new File(""+list_Url.get(0).get("image")));
            //调用融云发送图片的方法
            ImageMessage imageMessage = ImageMessage.obtain (uri,uri1,false);
            //创建单聊消息
            io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(imId, Conversation.ConversationType.PRIVATE, imageMessage);
            RongIM.getInstance().sendImageMessage(message, null, null, new RongIMClient.SendImageMessageCallback() {
                @Override
                public void onAttached(Message message) {
                    Log.i("haha","保存数据库成功");
                }
                @Override
                public void onError(Message message,RongIMClient.ErrorCode errorCode) {
                    // On failure the user stays on this screen and only the error code is logged.
                    Log.i("haha","发送失败");
                    Log.i("haha","code"+errorCode);
                }

                @Override
                public void onSuccess(Message message) {
                    Log.i("haha","发送成功");
                    RongIM.getInstance().startPrivateChat(BusinessInformationActivity.this, imId, ""+list.get(0).get("u_nickname"));
                }

                @Override
                public void onProgress(Message message, int i) {

                }
            });
        }
    }

    /**
     * The routing key "query" makes the response go to setHttpResult; the params map is empty.
     */
    private void startHttpServer(String user_id){
        String serviceurl = "https://www.service-host.example/api/v2/userbrief/"+user_id;
        HashMap<String ,String > map =new HashMap<>();
        volley_Post(serviceurl,map,"query");
    }

    /**
     * The routing key "follow" only logs the response.
     */
    private void startHttpServer_LiuLanLiang(String user_id){
        String serviceurl = "https://www.service-host.example/api/v2/service/getOneService?id="+user_id;
        HashMap<String ,String > map =new HashMap<>();
        volley_Post(serviceurl,map,"follow");
    }

    /**
     * The type parameter hides the field of the same name and only picks the response handler.
     * Volley writes getParams into the body only for methods such as POST, so with GET the map is
     * not sent.
     */
    private void volley_Post(String serviceurl,final HashMap<String,String> map,final String type){
        StringRequest sq = new StringRequest(Request.Method.GET,serviceurl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(type.equals("query")){
                    setHttpResult(response);
                }else if(type.equals("follow")){//浏览量的统计
                    Log.i("haha","follow:"+response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(BusinessInformationActivity.this);
                volleyerrorclass.setLogCat(volleyError);
            }
        }){
            @Override
            public java.util.Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the stored token read through SystemData under the key
                // "hyf006".
                java.util.Map<String,String> headers =new HashMap<>();
                /**
                 *
                 * headers头写token及验证信息
                 */
                headers.put("token",new SystemData(BusinessInformationActivity.this).getToken("hyf006"));
                Log.i("haha","头信息"+headers.keySet());
                return headers;
            }
            @Override
            protected java.util.Map<String, String> getParams(){
                return map;//存数据
            }
        };
        // 改变默认的超时时间
        int socketTimeout = 10000;//10秒
        // 10000 ms timeout, 0 retries and a 0 backoff multiplier mean one attempt, after which the
        // error listener just logs.
        RetryPolicy policy = new DefaultRetryPolicy(
                socketTimeout,
                0,
                0.0F
        );
        sq.setRetryPolicy(policy);
        // 设置Tag标签
        sq.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(sq);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Requests cancelled here deliver no callback, so a response that would arrive after the
        // screen stops is dropped and its views are not touched.
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");
    }


    /**
     * Fills a single map with fields from every service, with later services overwriting earlier
     * ones; with two services the map keeps the second one's id, lat and distance. The user-level
     * fields are then added with a u_ prefix. Any missing key throws JSONException, which is
     * caught, so nothing is appended and all list-based actions stay inactive.
     */
    protected void setHttpResult(String response){
        Log.i("haha",response);
        try {
            JSONObject json = new JSONObject(response);
            Map<String,Object> map = new HashMap<>();
            String services = json.getString("services");
            // A missing "services" key throws before any user field is read.
            JSONArray ja_data = new JSONArray(services);
            if(ja_data!=null&&ja_data.length()>0){
                for(int i=0;i<ja_data.length();i++){
                    JSONObject jb_data = ja_data.getJSONObject(i);
                    String id = jb_data.getString("id");
                    String user_id = jb_data.getString("user_id");
                    String category_id = jb_data.getString("category_id");
                    String content = jb_data.getString("content");
                    String price = jb_data.getString("price");
                    String lng = jb_data.getString("lng");
                    String lat = jb_data.getString("lat");
                    String create_time = jb_data.getString("create_time");
                    String view = jb_data.getString("view");
                    String distance = jb_data.getString("distance");
                    String range = jb_data.getString("range");
                    map.put("id",id);
                    map.put("user_id",user_id);
                    map.put("category_id",category_id);
                    map.put("content",content);
                    map.put("price",price);
                    map.put("lng",lng);
                    map.put("lat",lat);
                    map.put("create_time",create_time);
                    map.put("view",view);
                    map.put("distance",distance);
                    map.put("range",range);
                    String images = jb_data.getString("images");
                    list_img = new ArrayList<>();
                    JSONArray ja_images = new JSONArray(images);
                    if(ja_images!=null&&ja_images.length()>0){
                        for(int j=0;j<ja_images.length();j++){
                            JSONObject jb_images = ja_images.getJSONObject(j);
                            String img_url = jb_images.getString("key");
                            list_img.add(img_url);
                        }
                    }
                    map.put("list_img",list_img);
                }
            }
            String u_id = json.getString("id");
            String u_nickname = json.getString("nickname");
            String u_head_pic = json.getString("head_pic");
            String u_profile = json.getString("profile");
            map.put("u_id",u_id);
            map.put("u_nickname",u_nickname);
            map.put("u_profile",u_profile);
            map.put("u_head_pic",u_head_pic);
            String my_star = json.getString("my_star");
            map.put("u_follow",my_star);

            // Appended only after every key has been read, so list never holds a half-filled map.
            list.add(map);
            Glide.with(this)
                    .load(list.get(0).get("u_head_pic")+"")
                    .placeholder(R.mipmap.applogo01_black)
                    .error(R.mipmap.applogo01_black)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(rl_img01);
            rl_tv02.setText((String)list.get(0).get("u_nickname"));
            rl_tv03.setText("业务介绍："+list.get(0).get("u_profile")+"");
            // u_follow "1" shows followed and "0" shows the follow prompt; "2" also disables
            // clicks on the button; any other value leaves the layout's default.
            if(list.get(0).get("u_follow").equals("1")){
                tv_follow.setText("已关注");
                tv_follow.setTextColor(Color.WHITE);
                rl_follow.setBackgroundResource(R.drawable.quan_5_5cb85c);
            }else if(list.get(0).get("u_follow").equals("0")){
                tv_follow.setText("+关注");
                tv_follow.setTextColor(Color.WHITE);
                rl_follow.setBackgroundResource(R.drawable.quan_5_517efd);
            }else if(list.get(0).get("u_follow").equals("2")){
                tv_follow.setText("关注自己");
                tv_follow.setTextColor(Color.WHITE);
                rl_follow.setBackgroundResource(R.drawable.quan_5_5cb85c);
                rl_follow.setClickable(false);
            }
            // Distance and images are shown only when at least one service exists, because only
            // then were those keys put into the map.
            if(ja_data!=null&& ja_data.length()>0){
                // The text "null" comes from a JSON null distance and is shown as a default area
                // label instead.
                if(list.get(0).get("distance").equals("null")){
                    rl_tv04.setText("默认地区");
                }else {
                    rl_tv04.setText(list.get(0).get("distance")+"");
                }
                List<String> imageUrls = new ArrayList<>();
                if(list.get(0).containsKey("list_img")){
                    imageUrls = (List<String>) list.get(0).get("list_img");
                }
                // Fills at most three image views in order; extra URLs are ignored, and views
                // without a URL keep their layout content.
                if(imageUrls.size()>=1){
                    Glide.with(this)
                            .load(imageUrls.get(0))
                            .placeholder(R.mipmap.applogo01_black)
                            .error(R.mipmap.applogo01_black)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(rl_img05);
                }
                if(imageUrls.size()>=2){
                    Glide.with(this)
                            .load(imageUrls.get(1))
                            .placeholder(R.mipmap.applogo01_black)
                            .error(R.mipmap.applogo01_black)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(rl_img06);
                }
                if(imageUrls.size()>=3){
                    Glide.with(this)
                            .load(imageUrls.get(2))
                            .placeholder(R.mipmap.applogo01_black)
                            .error(R.mipmap.applogo01_black)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(rl_img07);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the profile's u_id together with this screen's id as service_id; "query" routes the
     * reply to setHttpResultGetID.
     */
    private void setHttpGetID(String uid){
        String serviceurl = "https://www.service-host.example/api/v3/Im/id";
        HashMap<String ,String > map =new HashMap<>();
        map.put("id",uid);
        map.put("service_id",id);
        volley_Post_GETID(serviceurl,map,"query");
    }

    /**
     * Sends the profile's u_id; "follow" routes the reply to setHttpResultFollowID.
     */
    private void setFollowID(String uid){
        String serviceurl = "https://www.service-host.example/api/v2/follow";
        HashMap<String ,String > map =new HashMap<>();
        map.put("id",uid);
        volley_Post_GETID(serviceurl,map,"follow");
    }


    /**
     * Same setup as volley_Post but with POST, so the map is sent as the form body and the same
     * token header, timeout and tag apply.
     */
    private void volley_Post_GETID(String url,final HashMap<String,String> map,final String type){
        StringRequest sq = new StringRequest(Request.Method.POST,url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(type.equals("query")){
                    setHttpResultGetID(response);
                }else if(type.equals("follow")){//关注
                    setHttpResultFollowID(response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(BusinessInformationActivity.this);
                volleyerrorclass.setLogCat(volleyError);
            }
        }){
            @Override
            public java.util.Map<String, String> getHeaders() throws AuthFailureError {
                java.util.Map<String,String> headers =new HashMap<>();
                /**
                 *
                 * headers头写token及验证信息
                 */
                headers.put("token",new SystemData(BusinessInformationActivity.this).getToken("hyf006"));
                Log.i("haha","头信息"+headers.keySet());
                return headers;
            }

            @Override
            protected java.util.Map<String, String> getParams() throws AuthFailureError {
                return map;//存数据
            }
        };
        // 改变默认的超时时间
        int socketTimeout = 10000;//10秒
        RetryPolicy policy = new DefaultRetryPolicy(
                socketTimeout,
                0,
                0.0F
        );
        sq.setRetryPolicy(policy);
        // 设置Tag标签
        sq.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(sq);
    }

    protected void setHttpResultGetID(String response){
        Log.i("haha",response);
        try {
            JSONObject json = new JSONObject(response);
            // The provider must be registered before setMessage opens the chat so the peer's name
            // and avatar are available; a missing imId throws, is caught, and no chat opens.
            imId = json.getString("imId");
            setUserInfoProvider();
            setMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is not inspected: Volley calls onResponse only for a successful HTTP status, and
     * any such reply switches the button to the followed look.
     */
    protected void setHttpResultFollowID(String response){
        Log.i("haha",response);
        HyfToast.showToast(this,"关注成功");
        tv_follow.setText("已关注");
        tv_follow.setTextColor(Color.WHITE);
        rl_follow.setBackgroundResource(R.drawable.quan_5_5cb85c);
    }


    /**
     * Only writes a log line; neither argument affects anything, so the call in onCreate has no
     * other effect.
     */
    public void startChatRoomChat(Context context, String chatRoomId, boolean createIfNotExist) {
        Log.i("haha","创建聊天室");
    }
}
