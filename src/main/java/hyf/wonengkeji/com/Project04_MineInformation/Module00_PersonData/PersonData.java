/*
 * Lets the user edit nickname, profile text and avatar, starting from the values passed in the
 * launching intent's extras, and shows whether a QR code is stored. The photo picker (request
 * 1001) returns a list whose entries typed "1" become list01, and the first of those is previewed
 * as the avatar. The publish click compresses that image and sends it with both texts in one
 * multipart upload. When the upload answers, the user's record is fetched by the stored user ID,
 * its name and avatar are registered with RongIM, and MainActivity is opened. The refresh layout
 * serves only as a busy spinner across these asynchronous steps, so GoogleRefresh must run before
 * any upload.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module00_PersonData;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nanchen.compresshelper.CompressHelper;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Project_PublicActivity.Choose_Photo;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.GlideCircleTransform;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.List_Photo;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.util.MultipartRequest;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.MainActivity;
import hyf.wonengkeji.com.youmai0227.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于对于个人的基本信息的设置
 * 加入了自定义列表界面，可以自动压缩图片
 */
public class PersonData extends Activity {

    /**
     * Static holder for the application-wide Volley queue; this class assigns it only in
     * doUploadTest, just before the multipart request is enqueued.
     */
    public static RequestQueue mSingleQueue;
    private EditText et_nc, et_qm;
    private ImageView imageview;
    /**
     * Avatar URL taken from the launching intent; it is loaded into imageview at start and sent as
     * "shanchu" when a new avatar is uploaded.
     */
    private String head_pic = "";
    public String nickname = "";
    public String profile = "";
    /**
     * Value of the "type" extra, handed back to MainActivity as its own "type" extra after a
     * successful save.
     */
    private String type = "";
    private TextView erweima01, erweima02;
    // 自定义图片和文本对应的集合
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    /**
     * The entries of list whose "type" is "1", rebuilt by setAddURL; their "image" values are used
     * as file paths for the upload, and the first one as the preview.
     */
    private List<Map<String, Object>> list01 = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_data);

        // All four extras are read without a null check on the bundle, so the caller must always
        // supply extras; a missing key yields a null string.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        head_pic = bundle.getString("head_pic");
        nickname = bundle.getString("nickname");
        profile = bundle.getString("profile");
        type = bundle.getString("type");

        // setViews and GoogleRefresh must run before the Glide load and any upload, because both
        // use the views these calls look up.
        setViews();
        GoogleRefresh();
        //设置头像为圆形
        Glide.with(this)
                .load(head_pic)
                .transform(new GlideCircleTransform(this))
                .placeholder(R.mipmap.applogo01_black)
                .error(R.mipmap.applogo01_black)
                .skipMemoryCache(false)//不跳过内存缓存
                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
                .into(imageview);
        et_nc.setText(nickname);
        et_qm.setText(profile);

        //往序列化中添加对象
        List_Photo lp = new List_Photo(PersonData.this);
        // Seeds list with List_Photo's default entries and filters them into list01; the avatar
        // preview is not changed here.
        list = lp.getListMap();
        setAddURL();
        // Shows one of two QR-code labels according to the state stored in SystemData.
        saveErweima();
    }

    /**
     * Uses the same circular-cropped load as onCreate, here to preview a newly picked local image
     * before it is uploaded.
     */
    private void setMyImageView(String imagepath) {
        Glide.with(this)
                .load(imagepath)
                .transform(new GlideCircleTransform(this))
                .placeholder(R.mipmap.applogo01_black)
                .error(R.mipmap.applogo01_black)
                .skipMemoryCache(false)//不跳过内存缓存
                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
                .into(imageview);

    }

    /**
     * 获取控件ID
     */
    private void setViews() {
        imageview = (ImageView) findViewById(R.id.imageview);

        et_nc = (EditText) findViewById(R.id.et_nc);
        et_qm = (EditText) findViewById(R.id.et_qm);
        erweima01 = (TextView) findViewById(R.id.erweima01);
        erweima02 = (TextView) findViewById(R.id.erweima02);
    }

    /**
     * 单击事件的处理方法，传入的参数是该控件本身
     */
    public void doclick(View view) {
        Intent intent = null;
        // Each case is a view id wired to this handler; an id with no case does nothing.
        switch (view.getId()) {
            case R.id.rl_back://返回键
                finish();
                break;
            // Request code 1001 is matched in onActivityResult; the current list and a "number" of
            // 1 are sent to Choose_Photo.
            case R.id.rl_image://照片操作
                List_implements li = new List_implements();
                li.setListMap(list);
                intent = new Intent(PersonData.this, Choose_Photo.class);
                intent.putExtra("li", li);
                intent.putExtra("number", 1);
                startActivityForResult(intent, 1001);
                break;
            // Request code 6666 brings control back to onActivityResult, which re-reads the
            // QR-code state saved by UpdateErweimaActivity.
            case R.id.rl_erweima:
                intent = new Intent(PersonData.this,UpdateErweimaActivity.class);
                startActivityForResult(intent,6666);
                break;
            // Builds a File from every picked image path. If at least one exists, the avatar is
            // uploaded together with the texts; otherwise only nickname and profile are sent.
            // Example: two picked images give two files, but setLuBan compresses and uploads only
            // the first.
            case R.id.rl_fabu://发布功能
                List<File> list_file = new ArrayList<>();
                for (int i = 0; i < list01.size(); i++) {
                    File file = new File("" + list01.get(i).get("image"));
                    list_file.add(file);
                    Log.i("haha","" + file.getName());
                }
                if (list_file.size() > 0) {
                    setLuBan(et_nc.getText().toString(),et_qm.getText().toString(),list_file,true);
                } else {
                    setLuBan(et_nc.getText().toString(),et_qm.getText().toString(),list_file,false);
                }
                break;
        }
    }

    /**
     * 判断二维码状态
     */
    public void saveErweima() {
        // Only a stored "1" shows erweima01; any other value, including "0", shows erweima02.
        if(new SystemData(this).getErweima().equals("1")){
            erweima01.setVisibility(View.VISIBLE);
            erweima02.setVisibility(View.GONE);
        }else if(new SystemData(this).getErweima().equals("0")){
            erweima02.setVisibility(View.VISIBLE);
            erweima01.setVisibility(View.GONE);
        }else{
            erweima02.setVisibility(View.VISIBLE);
            erweima01.setVisibility(View.GONE);
        }
    }

    /**
     * 保存照片的URL
     */
    public void setAddURL() {
        // Replaces list01 on every call, so earlier selections never pile up; each entry of list
        // must carry a "type" key.
        list01 = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("type").equals("1")) {
                Map<String, Object> map = list.get(i);
                list01.add(map);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //申请更换图片的界面
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();//获取bundle对象
            //获得内容中参数的值
            System.out.println("str:" + bundle.get("str"));
            List_implements li = (List_implements) bundle.get("li");
            list = new ArrayList<Map<String, Object>>();
            if (li != null) {
                list = li.getListMap();
            }
            //设置仅仅图片
            setAddURL();
            if (list01.size() > 0) {
                setMyImageView("" + list01.get(0).get("image"));
            }
        }
        //申请更换二维码的界面
        if (requestCode == 6666 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();//获取bundle对象
            //获得内容中参数的值
            System.out.println("str:" + bundle.get("str"));
            saveErweima();
        }
    }


    /**
     * 压缩照片
     */
    private void setLuBan(String nc,String qm,List<File> file,boolean bln){
        // With bln true the list must not be empty; only file.get(0) is compressed and passed on,
        // and any further files are dropped.
        if(bln){
            List<File> compressed = new ArrayList<>();
            File compressedImageFile = CompressHelper.getDefault(PersonData.this).compressToFile(file.get(0));
            compressed.add(compressedImageFile);
            uploadProfile(nc, qm,compressed,true);

        }else{
            uploadProfile(nc, qm,file,bln);
        }
    }
    //用于封装参数的kv集合
    public Map<String, String> map_httppost = new HashMap<>();

    /**
     * 上传服务器
     */
    private void uploadProfile(String nc,String qm,List<File> list_file,boolean bln) {
        // Shows the busy spinner; it is hidden one second later by the upload's error callback or
        // by the callback of the user-info request that follows.
        refrushSwipe.setRefreshing(true);
        String url = "https://www.app-server.example/api/v2/editUser";
        map_httppost = new HashMap<>();
        map_httppost.put("nickname", nc);
        map_httppost.put("profile",qm);
        // "shanchu" carries the old head_pic only when a new image is uploaded, and an empty
        // string otherwise.
        if(bln) {
            map_httppost.put("shanchu", head_pic);
        }else{
            map_httppost.put("shanchu", "");
        }
        // The files go under the multipart key "head_pic", next to the text fields in
        // map_httppost.
        doUploadTest(url, "head_pic", list_file, map_httppost);
        Log.i("haha",""+map_httppost);
    }

    /**
     * Android MultipartRequest发送文本和文件
     *
     * @param fileKey 文件对应的key
     * @param files   要上传的文件
     * @param map     上传的文本参数
     */
    private void doUploadTest(String url, String fileKey, List<File> files, Map<String, String> map) {
        mSingleQueue = YouMaiApplication.getRequestQueue();
        MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                setHttpResult(s);
                Log.i("YanZi", "success,response = " + s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                // Waits one second, then hides the spinner and passes the error to
                // VolleyErrorClass.
                refrushSwipe.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refrushSwipe.setRefreshing(false);
                        VolleyErrorClass volleyerrorclass = new VolleyErrorClass(PersonData.this);
                        volleyerrorclass.setLogCat(volleyError);
                    }
                }, 1000);

            }
        }, fileKey, files, map, new SystemData(PersonData.this).getToken("hyf006"));
        // Enqueueing sends the request asynchronously; Volley delivers the callbacks on the main
        // thread.
        mSingleQueue.add(request);
    }

    /**
     * 解析Http协议传过来数据
     *
     * @param result 具体的返回
     */
    protected void setHttpResult(String result) {
        // The upload response body is only logged. Whatever it contains, the flow goes on to
        // request the current user's record using the ID stored in SystemData.
        Log.i("haha", result);

        //读取用户的UID，并请求用户信息
        startHttpServer(new SystemData(this).getUserID(""));
    }

    /**
     * 请求用户信息
     */
    private void startHttpServer(String uid) {
        // The user ID is appended to the path; the empty map is the only parameter set given.
        String url = "https://www.app-server.example/api/v2/Im/user/"+uid;
        HashMap<String, String> map = new HashMap<>();
        volley_Post(url, map, "feed", uid);
    }

    /**
     * Here type is the parameter, not the field. Only "feed" leads to setHttpResult(String,
     * String), and that call runs inside the delayed runnable, one second after the response
     * arrives.
     */
    private void volley_Post(String url, final HashMap<String, String> map, final String type, final String uid) {

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        refrushSwipe.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refrushSwipe.setRefreshing(false);
                                if (type.equals("feed")) {
                                    setHttpResult(response, uid);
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
                        VolleyErrorClass volleyerrorclass = new VolleyErrorClass(PersonData.this);
                        volleyerrorclass.setLogCat(volleyError);
                    }
                }, 1000);
            }
        }) {
            // Every request sends the stored token as a "token" header; only the header names are
            // logged.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                //header中添加结点
                headers.put("token", new SystemData(PersonData.this).getToken("hyf006"));
                Log.i("haha","头信息" + headers.keySet());
                return headers;
            }

            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }

        };
        // The tag "abcPost" lets the shared queue cancel this request by tag.
        request.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(request);
    }

    /**
     * 设置融云用户信息并跳转首页
     */
    protected void setHttpResult(String s, String uid) {

        Log.i("haha", s);

        try {
            // Expects a JSON object with string fields "nickname" and "head_pic"; a missing field
            // or a non-JSON body throws JSONException, which shows the toast below and keeps this
            // screen open.
            JSONObject jb = new JSONObject(s);
            // These final locals shadow the fields of the same names so the anonymous provider can
            // capture them; the fields themselves stay unchanged.
            final String nickname = jb.getString("nickname");
            final String head_pic = jb.getString("head_pic");
            /**
             * 设置用户信息的提供者，供RongIM调用获取用户名称和头像信息。
             *
             * @param userInfoProvider 用户信息提供者。
             * @param isCacheUserInfo  设置是否由IMKit来缓存用户信息。<br>
             *                         如果App提供的UserInfoProvider
             *                         每次都需要通过网络请求用户数据，而不是将用户数据缓存到本地内存，会影响用户信息的加载速度；<br>
             *                         此时最好将本参数设置为true，由IMKit将用户信息缓存到本地内存中。
             * @see UserInfoProvider
             */
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String userId) {
                    // The provider answers only for the current uid and returns null for any other
                    // user id.
                    return userId.equals(uid) ? new UserInfo(uid, nickname, Uri.parse(head_pic)) : null;
                }
            }, true);
            UserInfo userinfo = new UserInfo(uid, nickname, Uri.parse(head_pic));
            // Updates RongIM's cached entry for uid at once, instead of waiting for the provider
            // to be asked.
            RongIM.getInstance().refreshUserInfoCache(userinfo);

            Intent intent = new Intent();
            intent.setClass(PersonData.this, MainActivity.class);
            // If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP removes the
            // activities above it, this one included; "type" here is the field read in onCreate.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", type);
            intent.putExtra("type_small", "0");
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            HyfToast.showToast(this, "网络异常  稍后再试");
        }
    }

    /**
     * 刷新
     */
    private SwipeRefreshLayout refrushSwipe;
    /**
     * Sets the layout up as a progress indicator only: pull-to-refresh is disabled, the spinner
     * moves from offset -20 to 100 with scaling, and it uses a single opaque ARGB colour.
     */
    private void GoogleRefresh() {
        refrushSwipe = (SwipeRefreshLayout) findViewById(R.id.refrushSwipe);
        refrushSwipe.setProgressViewOffset(true, -20, 100);
        refrushSwipe.setColorSchemeColors(0xff517efd);
        refrushSwipe.setEnabled(false);
    }
}
