/*
 * Shows the user's QR-code image, fetched from the server at start, and lets the user replace it.
 * The fetched wx_code sets a state of "0" or "1" in SystemData, and that state switches the screen
 * between an upload button and the image. The button, a long press on the image, or the rl_fabu
 * click opens the photo picker with request 1001. The first picked image is then previewed,
 * compressed and uploaded, and a success reply stores state "1". Both back paths finish with
 * RESULT_OK so the calling screen re-reads the stored state.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module00_PersonData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nanchen.compresshelper.CompressHelper;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Project_PublicActivity.Choose_Photo;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.VolleyPakage.HttpVolley;
import hyf.wonengkeji.com.VolleyPakage.HttpVolleyImpl;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.List_Photo;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.util.MultipartRequest;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateErweimaActivity extends Activity{

    /**
     * Static holder for the application's Volley queue, assigned in doUploadTest before the upload
     * is enqueued.
     */
    public static RequestQueue mSingleQueue;//请求数据的队列
    private ImageView imageview;
    /**
     * Visible when no QR code is stored and hidden when one is, always the opposite of imageview.
     */
    private Button btn_update;
    // 自定义图片和文本对应的集合
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * The entries of list whose "type" is "1"; the "image" path of the first one is previewed and
     * uploaded.
     */
    private List<Map<String, Object>> list01 = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_erweima);

        setViews();
        GoogleRefresh();
        //往序列化中添加对象
        List_Photo lp = new List_Photo(UpdateErweimaActivity.this);
        // Seeds list from List_Photo so the picker starts from its default entries.
        list = lp.getListMap();
        setAddURL();
        // queryCode runs asynchronously; UpdateErweima is applied only when its response arrives,
        // so until then both views keep their layout visibility.
        queryCode();
        // The listeners use btn_update and imageview, so setViews must run first.
        UpdateButton();
    }

    /**
     * 获取控件ID
     */
    private void setViews() {
        imageview = (ImageView) findViewById(R.id.imageview);
        btn_update = (Button) findViewById(R.id.btn_update);
    }

    /**
     * 单击事件的处理方法，传入的参数是该控件本身
     */
    public void doclick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            // Returns RESULT_OK with a "str" extra on the launching intent, so the request 6666
            // branch in PersonData refreshes its QR-code labels.
            case R.id.rl_back://返回键
                Intent result = getIntent();
                result.putExtra("str", "abcd");
                setResult(Activity.RESULT_OK, result);
                finish();
                break;
            // Opens the picker with request code 1001, as the button and long-press handlers also
            // do.
            case R.id.rl_fabu://发布功能
                List_implements li = new List_implements();
                li.setListMap(list);
                intent = new Intent(UpdateErweimaActivity.this, Choose_Photo.class);
                intent.putExtra("li", li);
                intent.putExtra("number", 1);
                startActivityForResult(intent, 1001);
                break;
        }
    }

    /**
     * 更改二维码界面
     */
    public void UpdateErweima() {
        // Only a stored "1" shows the image; any other value shows the upload button.
        if (new SystemData(UpdateErweimaActivity.this).getErweima().equals("1")) {
            btn_update.setVisibility(View.GONE);
            imageview.setVisibility(View.VISIBLE);
        } else {
            btn_update.setVisibility(View.VISIBLE);
            imageview.setVisibility(View.GONE);
        }
    }

    /**
     * 监听二维码按钮和图片
     */
    public void UpdateButton() {
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List_implements li = new List_implements();
                li.setListMap(list);
                Intent intent = new Intent(UpdateErweimaActivity.this, Choose_Photo.class);
                intent.putExtra("li", li);
                intent.putExtra("number", 1);
                startActivityForResult(intent, 1001);
            }
        });
        // A plain tap only shows a hint; the long-press listener below opens the picker.
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HyfToast.showToast(UpdateErweimaActivity.this,"长按图片  修改二维码图片");
            }
        });

        imageview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                List_implements li = new List_implements();
                li.setListMap(list);
                Intent intent = new Intent(UpdateErweimaActivity.this, Choose_Photo.class);
                intent.putExtra("li", li);
                intent.putExtra("number", 1);
                startActivityForResult(intent, 1001);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }
    /**
     * 查询二维码
     */
    private void queryCode(){
        String url = "https://www.app-server.example/api/v2/userInfo";
        HashMap<String,String> map_head = new HashMap<>();
        // The stored token goes into map_head, which HttpVolleyImpl receives together with the
        // URL.
        map_head.put("token",new SystemData(this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl =
                new HttpVolleyImpl(this, url, null, null, map_head, "category", "post");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String response) {
                Log.i("haha",response);
                try {
                    JSONObject jb = new JSONObject(response);
                    String wx_code = jb.getString("wx_code");
                    // A wx_code of four characters or fewer is stored as state "0", a longer one
                    // as "1"; for example, a three-character value gives "0". Either way the value
                    // is then loaded as an image URL, and the placeholder is shown if loading
                    // fails.
                    if(wx_code.length() <= 4){
                        new SystemData(UpdateErweimaActivity.this).setErweima("0");
                    }else{
                        new SystemData(UpdateErweimaActivity.this).setErweima("1");
                    }
                    Glide.with(UpdateErweimaActivity.this)
                            .load(jb.getString("wx_code"))
                            .placeholder(R.mipmap.applogo01_black)
                            .error(R.mipmap.applogo01_black)
                            .skipMemoryCache(false)//不跳过内存缓存
                            .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
                            .into(imageview);
                    // Toggles the button and the image according to the state just saved.
                    UpdateErweima();
                } catch (JSONException e) {
                    // A body without a string "wx_code" leaves the stored state and the views
                    // unchanged.
                    e.printStackTrace();
                }
            }
            @Override
            public void httpFaile(String errorMessage) {
                // Failures are only logged; the stored state keeps its previous value.
                Log.i("haha",errorMessage);
            }
        });
    }

    /**
     * 保存照片的URL
     */
    public void setAddURL() {
        // Rebuilt on every call, so only the latest picker result counts; each entry needs a
        // "type" key.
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

        // Only a non-empty filtered result leads to the preview and the upload; an empty or absent
        // "li" changes nothing visible.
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
                HyfToast.showToast(UpdateErweimaActivity.this,"正在上传二维码");
                // The local preview is shown before the upload finishes and stays visible even if
                // the server rejects the image.
                updatePhoto();
            }
        }
    }
    /**
     * 压缩照片
     */
    private void setLuBan(List<File> file,boolean bln){
        // Does nothing when bln is false; otherwise it compresses only the first file and uploads
        // that one.
        if(bln){
            List<File> compressed = new ArrayList<>();
            File compressedImageFile = CompressHelper.getDefault(UpdateErweimaActivity.this).compressToFile(file.get(0));
            compressed.add(compressedImageFile);
            uploadCode(compressed,bln);

        }
    }
    //用于封装参数的kv集合
    public Map<String, String> map_httppost = new HashMap<>();

    /**
     * 上传服务器
     */
    private void uploadCode(List<File> list_file,boolean bln) {
        // The spinner is hidden right away on success, or one second after an error.
        refrushSwipe.setRefreshing(true);
        String url = "https://www.app-server.example/api/v3/updWxCode";
        // No text fields are sent; the request carries only the image, under the multipart key
        // "head_pic".
        map_httppost = new HashMap<>();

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
                // Hides the spinner without any delay, unlike the error path.
                refrushSwipe.setRefreshing(false);
                setHttpResult(s);
                Log.i("YanZi", "success,response = " + s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                refrushSwipe.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refrushSwipe.setRefreshing(false);
                        VolleyErrorClass volleyerrorclass = new VolleyErrorClass(UpdateErweimaActivity.this);
                        volleyerrorclass.setLogCat(volleyError);
                    }
                }, 1000);

            }
        }, fileKey, files, map, new SystemData(UpdateErweimaActivity.this).getToken("hyf006"));
        mSingleQueue.add(request);
    }

    /**
     * 解析Http协议传过来数据
     *
     * @param result 具体的返回
     */
    protected void setHttpResult(String result) {
        Log.i("haha", result);
        try {
            JSONObject jb = new JSONObject(result);
            // Only a "code" of "1" counts as success: the server's "msg" is shown, state "1" is
            // stored and the image replaces the button. Any other code shows a generic failure
            // toast.
            if(jb.getString("code").equals("1")){
                String msg = jb.getString("msg");
                HyfToast.showToast(UpdateErweimaActivity.this,msg);
                new SystemData(UpdateErweimaActivity.this).setErweima("1");
                UpdateErweima();
            }else{
                HyfToast.showToast(UpdateErweimaActivity.this,"修改二维码图片失败");
            }
        } catch (JSONException e) {
            // A non-JSON body or a missing field only prints the stack trace; there is no toast
            // and no state change.
            e.printStackTrace();
        }

    }

    /**
     * 重写onKeyDown方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same RESULT_OK and "str" extra as rl_back; other keys go
        // straight to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent result = getIntent();
            result.putExtra("str", "abcd");
            setResult(Activity.RESULT_OK, result);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    private void updatePhoto(){
        // Turns each image path in list01 into a File; compression and upload start only when at
        // least one exists.
        List<File> list_file = new ArrayList<>();
        for (int i = 0; i < list01.size(); i++) {
            File file = new File("" + list01.get(i).get("image"));
            list_file.add(file);
            Log.i("haha","" + file.getName());
        }
        if (list_file.size() > 0) {
            setLuBan(list_file,true);
        }
    }
    private SwipeRefreshLayout refrushSwipe;
    private void GoogleRefresh() {
        // The same indicator-only setup as in PersonData: the pull gesture is disabled and the
        // spinner moves from offset -20 to 100 with scaling.
        refrushSwipe = (SwipeRefreshLayout) findViewById(R.id.refrushSwipe);
        refrushSwipe.setProgressViewOffset(true, -20, 100);
        refrushSwipe.setColorSchemeColors(0xff517efd);
        refrushSwipe.setEnabled(false);
    }

    /**
     * 显示选中的二维码图片
     * @param imagepath
     */
    private void setMyImageView(String imagepath){
        // Unlike the avatar load in PersonData, no circle transform is applied, so the QR code is
        // not cropped to a circle.
        Glide.with(this)
                .load(imagepath)
                .placeholder(R.mipmap.applogo01_black)
                .error(R.mipmap.applogo01_black)
                .skipMemoryCache(false)//不跳过内存缓存
                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
                .into(imageview);
    }
}
