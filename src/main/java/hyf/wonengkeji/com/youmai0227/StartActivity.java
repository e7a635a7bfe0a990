/*
 * Launch screen that seeds the ACache store with default category, tag and hot-tag JSON, then
 * starts background GET requests that replace those cache entries when the server answers. It also
 * posts a device and version init request. That reply either opens DiaLogActivity with upgrade
 * details or connects to RongIM with the stored IM token. The RongIM connect callback is what
 * leaves this screen: to MainActivity on success, or to LoginActivity on a bad token or error.
 * Every step starts from onCreate, and each network result arrives later through its own callback.
 */
package hyf.wonengkeji.com.youmai0227;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Login.LoginActivity;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.VolleyPakage.HttpVolley;
import hyf.wonengkeji.com.VolleyPakage.HttpVolleyImpl;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.GaoDeDingWei;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.Md5;
import hyf.wonengkeji.com.util.SystemData;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
    /**
     * First-level category names; setCatTags turns each into an entry with a 1-based string id, so
     * these two entries get ids "1" and "2".
     */
    private String[] str_categoty = new String[]{"全国","附近"};
    /**
     * Second-level tag names; setCatTags attaches this whole list to every first-level category.
     */
    private String[] str_tags = new String[]{"全部信息"};
    /**
     * Default hot tags, cached under V4_HYF09 until setHttpVolley_HotTags stores the server's
     * list.
     */
    private String[] str_hot_tags = new String[]{"求组"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        /**
         *  定义ACache实例
         *  定义JSON数组
         *  循环遍历设置
         */
        try {
            // Seeds key hyf023 with a one-element array: the loop bound of 1 runs once with i=0,
            // giving id "1" and a name ending in 0. setHttpResult writes the same key from a
            // parsed server array.
            ACache acache = ACache.get(this);
            JSONArray jaa = new JSONArray();
            for(int i=0;i<1;i++){
                JSONObject category = new JSONObject();
                category.put("id", ""+(i+1));
                category.put("name","哈哈"+i);
                jaa.put(category);
            }
            acache.put("hyf023", jaa);
        }catch (Exception e){
            e.printStackTrace();
        }
        //高德定位
        new GaoDeDingWei().getDingWei(this);
        // Each setter writes its defaults to the cache before starting its request, so cached
        // values exist even when the network is slow or fails, and a later successful response
        // overwrites them.
        setCatTags();//一二级标签
        setHotTags();//热门标签

        // Unlike the tag setters, this stores no default for V5_HYF01; only a successful topic
        // response writes that key.
        setTopic();//启动专题

        //启动请求网络
        setHttpVolley();


    }

    /**
     * @setCatTags设置一二级目录标签
     */
    private void setCatTags(){
           /**
            * str_tags = 二级标签 name 全部信息
            * str_categoty = 一级目录 name 表头导航
            */
        try {
            /**
             * 定义二级标签数组
             */
            JSONArray jaa_tags = new JSONArray();
            // Built once and shared: the same jaa_tags instance is put into every category in the
            // loop below.
            for(int i=0;i<str_tags.length;i++){
                JSONObject tag = new JSONObject();
                tag.put("id", ""+(i+1));
                tag.put("name",str_tags[i]);
                jaa_tags.put(tag);
            }
            ACache acache = ACache.get(this);
            /**
             *  定义JSON数组 key = V4_HYF08
             *  一维
             *  jaa key=tags value = jaa_tags(2维)
             */
            JSONArray jaa = new JSONArray();
            // With two categories and one tag, the cached value is
            // [{"id":"1",name,"tags":[{"id":"1",name}]},{"id":"2",name,"tags":same array}].
            for(int i=0;i<str_categoty.length;i++){
                JSONObject category = new JSONObject();
                category.put("id", ""+(i+1));
                category.put("name",str_categoty[i]);
                category.put("tags",jaa_tags);//每个一级目录对应全部二级标签
                jaa.put(category);
            }
            // Stored before setHttpVolley_CatTags runs, so the server copy, which is delivered
            // later, replaces these defaults rather than being overwritten by them.
            acache.put("V4_HYF08", jaa);//一级标签对应所有的二级标签
        }catch (Exception e){
            e.printStackTrace();
        }

        // Called outside the try block, so the request still runs if building or caching the
        // defaults threw.
        setHttpVolley_CatTags();//网络一二级目录标签
    }

    /**
     * @setHotTags 设置热门标签
     */
    private void setHotTags(){
        try {
            ACache acache = ACache.get(this);
            JSONArray jaa = new JSONArray();
            // Same id scheme as setCatTags: index 0 becomes id "1".
            for(int i=0;i<str_hot_tags.length;i++){
                JSONObject tag = new JSONObject();
                tag.put("id", ""+(i+1));
                tag.put("name",str_hot_tags[i]);
                jaa.put(tag);
            }
            acache.put("V4_HYF09", jaa);//热门标签
        }catch (Exception e){
            e.printStackTrace();
        }

        // The server's hot-tag array later replaces the default written just above.
        setHttpVolley_HotTags();//网络热门标签
    }


    /**
     *网络请求start
     */
    private void setHttpVolley(){
        /**
         * app_id：类型 字符串   控制值 1   描述 当前平台ID
         * version_id：类型 字符串   控制值 2   描述 当前APP应用版本
         * did：类型 字符串   控制值 3   描述 手机唯一识别码
         * encrypt_did：类型 字符串   控制值 4   描述 md5(did + 盐值)
         */
        Md5 mmd5 = new Md5();
        // Init endpoint, posted as form parameters built from the map below.
        String url = "https://www.server.example/api/Init/init";
        HashMap<String,String>map = new HashMap<String, String>();
        map.put("app_id","1");
        map.put("version_id",""+getVersionName());
        // did is the fixed value from getSheBeiNum; encrypt_did is the MD5, computed by
        // Md5.getMD5, of that same value with the salt string appended.
        map.put("did",""+getSheBeiNum());
        map.put("version_mini","1");
        map.put("encrypt_did",""+mmd5.getMD5(getSheBeiNum()+"YOUR_DID_SALT"));
        // Type "shouye" routes the success response to setHttpResultShouye; onResponse ignores any
        // other type string.
        volley_Post(url, map, "shouye");
        Log.i("haha",""+map);
    }
    /**
     * 封装VolleyPost数据格式
     *  volleyPost
     */
    private void volley_Post(String url,final HashMap<String,String>map,final String type){

        // On success the body is dispatched by type. On any Volley failure the error is logged,
        // and the launch flow still goes on by connecting to RongIM with the stored IM token.
        StringRequest request = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(type.equals("shouye")){
                    setHttpResultShouye(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, missing network and HTTP error statuses all come through here, so a
                // failed init never blocks startup.
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(StartActivity.this);
                volleyerrorclass.setLogCat(error);
                connect(new SystemData(StartActivity.this).getIMToken());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The caller's map is returned as the POST form body.
                return map;
            }
/*
 * Token的使用
 */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token header is added only when the token stored under hyf006 is non-empty;
                // otherwise no extra headers are sent.
                HashMap<String, String> headers = new HashMap<>();
                SystemData systemdata = new SystemData(StartActivity.this);
                String token = systemdata.getToken("hyf006");
                if(!token.equals("")){
                    headers.put("token",token);
                }
                return headers;
            }
        };
        // The tag lets cancelAll("abcPost") on the shared queue drop this request.
        request.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(request);

    }

    /**
     * 启动首页回调  网络请求
     * @param result
     */
    protected void setHttpResultShouye(String result){
        // Expects {"code","msg","data":{is_upload,apk_url,upgrade_point,version_code}}. If any key
        // is missing, getString throws JSONException, which is caught below, and then no
        // navigation happens.
        Log.i("haha",result);
       try{
       JSONObject jb = new JSONObject(result);
           String code = jb.getString("code");
           String msg = jb.getString("msg");
           // code is compared as a string, so only "200" takes the success branch.
           if(code.equals("200")){

               String data = jb.getString("data");
               System.out.println("data"+data);
               JSONObject jb_data = new JSONObject(data);
               String is_upload = jb_data.getString("is_upload");
               String url_apk = jb_data.getString("apk_url");
               String upgrade_point = jb_data.getString("upgrade_point");
               String version_code = jb_data.getString("version_code");
               Intent intent = new Intent(StartActivity.this,DiaLogActivity.class);
               // "0" means no upgrade and goes on to connect. "1" and "2" both open DiaLogActivity
               // with identical extras and finish this screen. Any other value does nothing and
               // leaves the screen open.
               switch (is_upload){
                   case "0":
                       SystemData systemdata = new SystemData(StartActivity.this);
                       String str_token = systemdata.getIMToken();
                       connect(str_token);
                       break;
                   case "1":
                       // Extras keyed "1", "2" and "3" carry the version code, the upgrade text
                       // and the APK URL; the receiving activity must read these same keys.
                       intent.putExtra("1",version_code);
                       intent.putExtra("2",upgrade_point);
                       intent.putExtra("3",url_apk);
                       startActivity(intent);
                       // finish() removes the launch screen, so Back does not return to it.
                       finish();
                       break;
                   case "2":
                       intent.putExtra("1",version_code);
                       intent.putExtra("2",upgrade_point);
                       intent.putExtra("3",url_apk);
                       startActivity(intent);
                       finish();
                       break;


               }

           }else {
               // A non-200 reply shows the server's msg and then proceeds as if no upgrade were
               // needed.
               Toast.makeText(StartActivity.this,msg,Toast.LENGTH_SHORT).show();
               connect(new SystemData(StartActivity.this).getIMToken());
           }
       }catch (JSONException e){
           // Malformed JSON is only printed; no activity is started from here.
           e.printStackTrace();
       }
    }
    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    private int getVersionName() {

        // Returns PackageInfo.versionCode as an int, or 0 if the package lookup fails; the value
        // is sent as version_id.
        int version = 0;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    /**
     *@return 设备唯一识别码
     */
    private String getSheBeiNum() {
        // Both did and encrypt_did are derived from this value, so they always match each other.
        return "5LTWK7QKOVHYFARW";
    }

    /**
     * Parses the body as a JSON array and replaces the hyf023 entry seeded in onCreate. On a parse
     * error it logs the raw text, shows a toast and leaves the cache unchanged.
     */
    protected void setHttpResult(String result){
        try {

            JSONArray ja = new JSONArray(result);

            ACache acache=ACache.get(StartActivity.this);
            acache.put("hyf023", ja);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("haha","错误内容打印:"+result);
            HyfToast.showToast(StartActivity.this,"网络异常  稍后再试");
        }

    }

    /**
     * 连接融云
     * @param str_token
     */
    private void connect(String str_token) {

        // Connects only when the current process name equals the package name, i.e. in the main
        // process. In any other process nothing happens and this activity stays open.
        if (getApplicationInfo().packageName.equals(SystemUtils.getCurProcessName(getApplicationContext()))) {

            // Every callback branch starts the next activity and then finishes this one.
            RongIM.connect(str_token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.i("haha","错误");
                    Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onSuccess(String userid) {
                    Log.d("LoginActivity", "--onSuccess" + userid);
                    Intent intent = new Intent(StartActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.i("haha","失败");
                    Log.i("haha","Message:"+errorCode.getMessage());
                    Log.i("haha","name:"+errorCode.name());
                    Log.i("haha","toString:"+errorCode.toString());
                    Log.i("haha","getValue:"+errorCode.getValue());
                    Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();

                }
            });
        }



    }

    /**
     * @setHttpVolley网络请求
     */
    private void setHttpVolley_Category(){
        // GET with the stored token header; a JSON array response is cached under V4_HYF05.
        // Failures and non-array bodies are only logged.
        String url = "https://www.server.example/api/v3/category";
        HashMap<String,String>map_head = new HashMap<>();
        map_head.put("token",new SystemData(StartActivity.this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(StartActivity.this,url,null, null,map_head,"category", "get");

        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha",successMessage);
                try {
                    JSONArray categories = new JSONArray(successMessage);
                    ACache acache=ACache.get(StartActivity.this);
                    acache.put("V4_HYF05", categories);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha",errorMessage);
            }
        });
    }

    /**
     * @setHttpVolley网络请求
     */
    private void setHttpVolley_Tags(){
        // Same pattern as setHttpVolley_Category, but the tags array is cached under V4_HYF06.
        String url = "https://www.server.example/api/v3/tags";
        HashMap<String,String>map_head = new HashMap<>();
        map_head.put("token",new SystemData(StartActivity.this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(StartActivity.this,url,null, null,map_head,"tags", "get");

        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha",successMessage);
                try {
                    JSONArray tags = new JSONArray(successMessage);
                    ACache acache=ACache.get(StartActivity.this);
                    acache.put("V4_HYF06", tags);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha",errorMessage);
            }
        });
    }

    /**
     * @setHttpVolley网络请求 网络一二级标签 更新标签内容
     */
    private void setHttpVolley_CatTags() {
        // Replaces the V4_HYF08 default from setCatTags. If the body is not a JSON array,
        // JSONException leaves the default in place.
        String url = "https://www.server.example/api/v3/CatTags";
        HashMap<String, String> map_head = new HashMap<>();
        map_head.put("token", new SystemData(StartActivity.this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(StartActivity.this, url, null, null, map_head, "category", "get");

        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha", successMessage);
                try {
                    JSONArray catTags = new JSONArray(successMessage);
                    ACache acache = ACache.get(StartActivity.this);
                    acache.put("V4_HYF08", catTags);
                    Log.i("haha", "" + catTags);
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
     * @setHttpVolley网络请求 获取热门标签 更新内容
     */
    private void setHttpVolley_HotTags(){
        // Replaces the V4_HYF09 default from setHotTags under the same rule: the body must parse
        // as a JSON array.
        String url = "https://www.server.example/api/v3/label";
        HashMap<String,String>map_head = new HashMap<>();
        map_head.put("token",new SystemData(StartActivity.this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(StartActivity.this,url,null, null,map_head,"category", "get");

        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha",successMessage);
                try {
                    JSONArray hotTags = new JSONArray(successMessage);
                    ACache acache=ACache.get(StartActivity.this);
                    acache.put("V4_HYF09", hotTags);
                    Log.i("haha",""+hotTags);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha",errorMessage);
            }
        });
    }


    /**
     * 专题
     */
    private void setTopic(){
        // Topic data is fetched with the same token header as the other GET requests.
        String url = "https://www.server.example/api/v4/topic";
        HashMap<String,String>map_head = new HashMap<>();
        map_head.put("token",new SystemData(StartActivity.this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(StartActivity.this,url,null, null,map_head,"category", "get");

        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha",successMessage);
                try {
                    // Parsed as a JSONObject, unlike the array responses above; an array or
                    // invalid body fails here and nothing is cached.
                    JSONObject topic = new JSONObject(successMessage);
                    ACache acache=ACache.get(StartActivity.this);
                    acache.put("V5_HYF01", topic);
                    Log.i("haha",""+topic);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha",errorMessage);
            }
        });

    }
}
