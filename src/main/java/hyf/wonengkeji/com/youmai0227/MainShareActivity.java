/*
 * Shares content to WeChat, QQ and Sina Weibo through the Umeng ShareAction API, from three radio
 * buttons where a short press and a long press pick different platforms. If str_url is empty, the
 * share carries a compressed copy of the first local photo, prepared once in onCreate. Otherwise
 * it carries a fixed download web page, whose title includes the user's mobile number. One shared
 * listener drives a SwipeRefreshLayout spinner as progress and closes the activity after a
 * successful share. Any touch or key press also closes the activity with the same exit animation.
 */
package hyf.wonengkeji.com.youmai0227;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.nanchen.compresshelper.CompressHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.List_Photo;
import hyf.wonengkeji.com.util.SystemData;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainShareActivity extends Activity {
    private RadioButton  rl_fenxiang01 ,rl_fenxiang02  , rl_fenxiang03;
    /**
     * Taken from the "str_url" extra and used only to choose between sharing a photo (empty) and
     * sharing the web page (any other value); its text is never put into a share.
     */
    private String str_url;
    private SwipeRefreshLayout refrushSwipe;
    private File newFile;
    private Bitmap bitmap;
    /**
     * Built once in onCreate and reused by every photo share, so the compression and decoding are
     * not repeated on each press.
     */
    private UMImage image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_share);

        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        if (bundle!=null){
            str_url=bundle.getString("str_url");
        }else {
            str_url="";
        }

        // setViews and GoogleRefresh both look up views, so they must run after setContentView;
        // refrushSwipe must be set before any share callback touches it.
        setViews();
        GoogleRefresh();
        List_Photo list_photo=new List_Photo(this);
        List<Map<String,Object>> list_Url= list_photo.getListMap();
        // Needs at least one entry from List_Photo, or get(0) throws IndexOutOfBoundsException;
        // the "image" value is turned into a path by string concatenation, so a null value becomes
        // the path "null".
        newFile= CompressHelper.getDefault(this).compressToFile(new File(""+list_Url.get(0).get("image")));
        // Decodes the compressed copy rather than the original file, so the bitmap passed to
        // UMImage is the smaller image.
        bitmap= BitmapFactory.decodeFile(newFile.getAbsolutePath());
        image=new UMImage(this,bitmap);
        image.compressStyle=UMImage.CompressStyle.SCALE;
        image.compressStyle=UMImage.CompressStyle.QUALITY;
        image.compressFormat= Bitmap.CompressFormat.PNG;
    }

    private void setViews() {
        rl_fenxiang01=(RadioButton)findViewById(R.id.rl_fenxiang01);
        rl_fenxiang01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HyfToast.showToast(MainShareActivity.this, "分享到微信朋友圈");
                // An empty str_url means no link was passed in, so the prepared local photo is
                // shared; any other value shares the web page instead.
                if (str_url.equals("")){
                    new ShareAction(MainShareActivity.this).withText("hello")
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(image)
                            .setCallback(umShareListener).share();

                }else {
                    String[] str_hongbao=new String[]{"领红包，就上大圈APP","橙包橙包，分享有料","大圈APP,一个\"领黄包\"的平台","绿了绿了，绿宝领到手，天下任我走","蓝包不嫌少，领到就是赚到","青包很难领，难于上青天","紫包很稀有，看到快下手","领到小笼包，赶快去吃掉","金拱门的汉堡包，大圈APP正式推出","领到急救包，从此看病不花钱","背包客的福音，快来大圈APP\"领旅行包\"","领到蛋糕，拍个照，去大圈APP分享掉","钱包在手，天下我有。\n\"领钱包\"只来大圈APP"};
                    int[]drawableInts=new int[]{R.mipmap.share01_hongbao, R.mipmap.share02_chengbao,R.mipmap.share03_huangbao, R.mipmap.share04_lvbao,R.mipmap.share05_lanbao, R.mipmap.share06_dianbao,R.mipmap.share07_zibao, R.mipmap.share_01xiaolongbao,R.mipmap.share_02hanbaobao, R.mipmap.share_03jijiubao,R.mipmap.share_04lvxingbao, R.mipmap.share_05mianbao,R.mipmap.share_06qianbao};
                    Random random=new Random();
                    int drawableIndex=random.nextInt(drawableInts.length);
                    UMWeb web = new UMWeb("http://share.example/download/index.html");
                    web.setTitle("我是大圈代理，欢迎加入大圈APP\n推荐码："+new SystemData(MainShareActivity.this).getMobile(""));//标题
                    web.setThumb(new UMImage(MainShareActivity.this, R.mipmap.logo_cc));  //缩略图
                    web.setDescription("大圈APP\n五公里便民信息分享平台");//描述
                    new ShareAction(MainShareActivity.this).withText("hello")
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(web)
                            .setCallback(umShareListener).share();
                }
            }
        });
        // The long press on the same button targets WeChat friends rather than Moments; returning
        // true consumes the event so the short-click handler does not also run.
        rl_fenxiang01.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HyfToast.showToast(MainShareActivity.this, "分享到微信好友");
                if (str_url.equals("")){
                    new ShareAction(MainShareActivity.this).withText("hello")
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(image)
                            .setCallback(umShareListener).share();

                }else {
                    UMWeb web = new UMWeb("http://share.example/download/index.html");
                    web.setTitle("我是大圈代理，欢迎加入大圈APP\n推荐码："+new SystemData(MainShareActivity.this).getMobile(""));//标题
                    web.setThumb(new UMImage(MainShareActivity.this, R.mipmap.logo_cc));  //缩略图
                    web.setDescription("大圈APP\n五公里便民信息分享平台");//描述
                    new ShareAction(MainShareActivity.this).withText("hello")
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(web)
                            .setCallback(umShareListener).share();
                }
                return true;
            }
        });

        rl_fenxiang02=(RadioButton)findViewById(R.id.rl_fenxiang02);
        // Short press shares to QQ Zone; in the web-page case the accompanying text differs from
        // the WeChat branches.
        rl_fenxiang02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HyfToast.showToast(MainShareActivity.this, "分享到QQ空间");
                if (str_url.equals("")){
                    new ShareAction(MainShareActivity.this).withText("hello")
                            .setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(image)
                            .setCallback(umShareListener).share();

                }else {
                    UMWeb web = new UMWeb("http://share.example/download/index.html");
                    web.setTitle("我是大圈代理，欢迎加入大圈APP\n推荐码："+new SystemData(MainShareActivity.this).getMobile(""));//标题
                    web.setThumb(new UMImage(MainShareActivity.this, R.mipmap.logo_cc));  //缩略图
                    web.setDescription("大圈APP\n五公里便民信息分享平台");//描述
                    new ShareAction(MainShareActivity.this).withText("欢迎大家下载大圈APP")
                            .setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(web)
                            .setCallback(umShareListener).share();
                }
            }
        });
        // Long press targets QQ friends and, like the other long press, returns true so onClick is
        // not fired as well.
        rl_fenxiang02.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HyfToast.showToast(MainShareActivity.this, "分享到QQ好友");
                if (str_url.equals("")){
                    new ShareAction(MainShareActivity.this).withText("hello")
                            .setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(image)
                            .setCallback(umShareListener).share();

                }else {
                    UMWeb web = new UMWeb("http://share.example/download/index.html");
                    web.setTitle("我是大圈代理，欢迎加入大圈APP\n推荐码："+new SystemData(MainShareActivity.this).getMobile(""));//标题
                    web.setThumb(new UMImage(MainShareActivity.this, R.mipmap.logo_cc));  //缩略图
                    web.setDescription("大圈APP\n五公里便民信息分享平台");//描述
                    new ShareAction(MainShareActivity.this).withText("欢迎大家下载大圈APP")
                            .setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(web)
                            .setCallback(umShareListener).share();
                }
                return true;
            }
        });
        rl_fenxiang03=(RadioButton)findViewById(R.id.rl_fenxiang03);
        // Only a short-press handler is set here, so Sina Weibo has no long-press alternative.
        rl_fenxiang03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HyfToast.showToast(MainShareActivity.this, "分享到新浪微博");
                if (str_url.equals("")){
                    new ShareAction(MainShareActivity.this).withText("hello")
                            .setPlatform(SHARE_MEDIA.SINA)
                            .withMedia(image)
                            .setCallback(umShareListener).share();

                }else {
                    UMWeb web = new UMWeb("http://share.example/download/index.html");
                    web.setTitle("我是大圈代理，欢迎加入大圈APP\n推荐码："+new SystemData(MainShareActivity.this).getMobile(""));//标题
                    web.setThumb(new UMImage(MainShareActivity.this, R.mipmap.logo_cc));  //缩略图
                    web.setDescription("大圈APP\n五公里便民信息分享平台");//描述
                    new ShareAction(MainShareActivity.this).withText("欢迎大家下载大圈APP")
                            .setPlatform(SHARE_MEDIA.SINA)
                            .withMedia(web)
                            .setCallback( umShareListener).share();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI so that platforms which return through the activity
        // result can reach umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Shared by every ShareAction in this activity; onStart shows the spinner and each end
     * callback hides it after a 300 ms delay posted on the refresh view.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Shows the spinner while the share is in progress; this works even though pulling is
            // disabled in GoogleRefresh.
            refrushSwipe.setRefreshing(true);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.i("haha","platform"+ platform);
            // The 300 ms delay keeps the spinner on screen briefly before the success toast, and
            // only this success path finishes the activity.
            refrushSwipe.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refrushSwipe.setRefreshing(false);
                    HyfToast.showToast(MainShareActivity.this, "分享成功");
                    finish();
                    overridePendingTransition(R.anim.ap2_300, R.anim.ap1_300);
                }
            },300);
        }

        @Override
        public void onError(SHARE_MEDIA platform, final Throwable t) {
            // On failure the activity stays open so the user can choose another platform; the
            // Throwable may be null, so its message is logged only when present.
            refrushSwipe.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refrushSwipe.setRefreshing(false);
                    HyfToast.showToast(MainShareActivity.this, "分享失败");
                    if(t!=null){
                        Log.i("haha","throw:"+t.getMessage());
                    }
                }
            },300);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancelling behaves like failure except that nothing is logged; the activity stays
            // open.
            refrushSwipe.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refrushSwipe.setRefreshing(false);
                    HyfToast.showToast(MainShareActivity.this, "分享取消");
                }
            },300);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes, such as a tap outside the buttons, closes the
        // activity with the exit animation.
        finish();
        overridePendingTransition(R.anim.ap2_300, R.anim.ap1_300);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key closes the activity, not just Back; the event is still passed to super
        // afterwards.
        finish();
        overridePendingTransition(R.anim.ap2_300, R.anim.ap1_300);
        return super.onKeyDown(keyCode, event);
    }

    private void GoogleRefresh() {
        refrushSwipe = (SwipeRefreshLayout) this.findViewById(R.id.refrushSwipe);
        // The true flag makes the spinner scale in; it starts 20 px above the top of the layout
        // and comes to rest 100 px down.
        refrushSwipe.setProgressViewOffset(true,-20,100);
        //设置进度列表旋转的颜色
        refrushSwipe.setColorSchemeColors(0xFF517EFD);

        // Disabled so the user cannot pull to refresh; the spinner is only ever shown from code by
        // umShareListener.
        refrushSwipe.setEnabled(false);
    }
}
