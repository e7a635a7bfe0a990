/*
 * Shows a red-packet reward screen with four stacked panels, and only one of them is visible at a
 * time. onCreate reads the packet fields from the intent extras, binds the views, shows the fourth
 * panel and starts loadRewardInfo, whose server code picks the panel to show. The share button is
 * gated on the two image flags, which the Glide callbacks set. It saves a snapshot of
 * new_scrollview to the gallery and shares an image to WeChat Moments through UMeng. The UMeng
 * callbacks clear the spinner and re-enable the button, and a successful share also runs
 * claimReward. claimReward then calls loadRewardInfo again to refresh the panel.
 */
package hyf.wonengkeji.com.youmai0227;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nanchen.compresshelper.CompressHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import hyf.wonengkeji.com.Adapter.InformationFragment_ListFragment_MyGridViewAdapter;
import hyf.wonengkeji.com.RedPacket.RedDetailsActivity;
import hyf.wonengkeji.com.VolleyPakage.HttpVolley;
import hyf.wonengkeji.com.VolleyPakage.HttpVolleyImpl;
import hyf.wonengkeji.com.util.GlideRoundTransform;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.List_Photo;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.util.ShareBitmap;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.view.MyGridView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainRedShareActivity extends Activity {
    /**
     * Overwritten from the "id" extra when extras exist. It is sent as the "id" parameter to both
     * reward endpoints, passed to the grid adapter and forwarded to RedDetailsActivity.
     */
    private String id = "";
    private String ct01;
    private String ct02;
    private String ct03;
    private String ct03_01;
    private String ct04;
    private String ct05;
    /**
     * Taken from the "ct06" extra, which must be a List_implements whenever extras are present, or
     * the cast or getListMap call fails.
     */
    private List<Map<String, Object>> ct06;

    /**
     * The four panels; setFirst, setSecond, setThrid and setFour each make exactly one of them
     * VISIBLE and set the other three to GONE.
     */
    private RelativeLayout rl_SH01;
    private RelativeLayout rl_SH02;
    private RelativeLayout rl_SH03;
    private RelativeLayout rl_SH04;
    /**
     * Receives reward_money from the server when loadRewardInfo takes its fallback branch.
     */
    private TextView rl_SH01_tv03;
    private TextView rl_finish06_tv;

    /**
     * Cleared once a share is launched and restored 300 ms after any UMeng result, error or
     * cancel, so repeated taps cannot start a second share meanwhile.
     */
    private boolean btnEnabled = true;

    private ScrollView new_scrollview;
    private ScrollView scrollview;

    /**
     * Both flags must be true before sharing is allowed and before the spinner is stopped.
     * img01_bln starts true, so on the getShareBitmap_New path only the new_image01 load has to
     * finish.
     */
    private boolean img01_bln = true;
    private boolean img02_bln = false;

    private Bitmap bitmap;

    private File newFile;
    private UMImage image;
    private SwipeRefreshLayout refrushSwipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_red_share);
        // Starts the share-image load before the views are bound; its callback uses refrushSwipe,
        // which GoogleRefresh assigns a few lines below.
        getShareBitmap_New();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            id = extras.getString("id");
            ct01 = extras.getString("ct01");
            ct02 = extras.getString("ct02");
            ct03 = extras.getString("ct03");
            ct03_01 = extras.getString("ct03_01");
            ct04 = extras.getString("ct04");
            ct05 = extras.getString("ct05");
            List_implements li = (List_implements) extras.get("ct06");
            ct06 = li.getListMap();
        }
        // setViews must run before setFour and before any loadRewardInfo callback, because both
        // use the panel fields it assigns.
        setViews();
        GoogleRefresh();
        setFour();
        // Shows the spinner while the reward status request is in flight; GoogleRefresh has to
        // have run first so that refrushSwipe is set.
        refrushSwipe.setRefreshing(true);
        loadRewardInfo();
    }

    /**
     * Loads the "image" entry of the first List_Photo item into new_image01, which sits inside
     * new_scrollview, the view whose rendered snapshot is saved when sharing. The list must be
     * non-empty. A corner radius of 0 is passed to GlideRoundTransform, and a failed load shows
     * the app-logo drawable.
     */
    private void getShareBitmap_New() {
        new_scrollview = (ScrollView) findViewById(R.id.new_scrollview);
        final ImageView new_image01 = (ImageView) findViewById(R.id.new_image01);
        List_Photo list_photo = new List_Photo(this);
        List<Map<String, Object>> list_Url = list_photo.getListMap();
        Glide.with(MainRedShareActivity.this).load(list_Url.get(0).get("image") + "")
                .transform(new GlideRoundTransform(MainRedShareActivity.this, 0))
                .placeholder(R.mipmap.applogo01_black)
                .error(R.mipmap.applogo01_black)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        new_image01.setImageDrawable(glideDrawable);
                        // Reuses the second flag; since img01_bln defaults to true, this single
                        // load completing is enough to enable sharing and hide the spinner.
                        img02_bln = true;
                        if (img01_bln && img02_bln) {
                            refrushSwipe.setRefreshing(false);
                            // GONE removes the refresh layout from the screen entirely, not just
                            // its spinner.
                            refrushSwipe.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Fills the alternate share card: rounded avatar, nickname, QR image, content text, distance
     * text and a grid of list_hzlv entries whose column count and width follow the entry count.
     * str_erweima must not be null, because it is logged and measured. Each image callback sets
     * its flag, so loads finishing in either order still end the spinner once both are true.
     */
    public void getShareBitmap(String u_head_pic, String u_nickname, String uHeadPic, String str_erweima, String content, List<Map<String, Object>> list_hzlv, String distance) {
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        final ImageView share_img01 = (ImageView) findViewById(R.id.share_img01);
        TextView share_tv02 = (TextView) findViewById(R.id.share_tv02);
        final ImageView share_img03 = (ImageView) findViewById(R.id.share_img03);
        TextView share_tv04 = (TextView) findViewById(R.id.share_tv04);
        MyGridView mygridview = (MyGridView) findViewById(R.id.mygridview);
        RelativeLayout rlmygridview01 = (RelativeLayout) findViewById(R.id.rlmygridview01);
        RelativeLayout rlmygridview02 = (RelativeLayout) findViewById(R.id.rlmygridview02);
        TextView share_tv06 = (TextView) findViewById(R.id.share_tv06);

        Glide.with(MainRedShareActivity.this).load(u_head_pic)
                .transform(new GlideRoundTransform(MainRedShareActivity.this, 10))
                .placeholder(R.mipmap.applogo01_black)
                .error(R.mipmap.applogo01_black)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        share_img01.setImageDrawable(glideDrawable);
                        img01_bln = true;
                        if (img01_bln && img02_bln) {
                            // Only this avatar callback leaves the refresh layout visible; the QR
                            // callbacks below also set it to GONE.
                            refrushSwipe.setRefreshing(false);
                        }
                    }
                });
        share_tv02.setText(u_nickname);
        Log.i("haha", str_erweima);
        // Any value longer than 4 characters is treated as a loadable address; for example "" or
        // "null" (length 4) falls back to the bundled share_url drawable.
        if (str_erweima.length() > 4) {
            Glide.with(MainRedShareActivity.this).load(str_erweima + "")
                    .transform(new GlideRoundTransform(MainRedShareActivity.this, 10))
                    .placeholder(R.mipmap.applogo01_black)
                    .error(R.mipmap.applogo01_black)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            share_img03.setImageDrawable(glideDrawable);
                            img02_bln = true;
                            if (img01_bln && img02_bln) {
                                refrushSwipe.setRefreshing(false);
                                refrushSwipe.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            Glide.with(MainRedShareActivity.this).load(R.mipmap.share_url)
                    .transform(new GlideRoundTransform(MainRedShareActivity.this, 10))
                    .placeholder(R.mipmap.applogo01_black)
                    .error(R.mipmap.applogo01_black)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            share_img03.setImageDrawable(glideDrawable);
                            img02_bln = true;
                            if (img01_bln && img02_bln) {
                                refrushSwipe.setRefreshing(false);
                                refrushSwipe.setVisibility(View.GONE);
                            }
                        }
                    });

        }

        share_tv04.setText(content);
        share_tv06.setText(distance);
        // The adapter also receives the content text and the packet id together with the grid
        // items.
        InformationFragment_ListFragment_MyGridViewAdapter adapter_gridview =
                new InformationFragment_ListFragment_MyGridViewAdapter(this, list_hzlv, content, id);
        // Widths are 0 with weights, so the parent must be a LinearLayout that splits the row. For
        // 1 item: 1 column with weights 6/11/6 (grid gets 11 of 23). For 2: 2 columns, 4/14/4. For
        // 4: 2 columns, giving two rows of two, 1/14/8. Any other count, including 0, 3 and 5 or
        // more, gets 3 columns at 1/21/1.
        if (list_hzlv.size() == 1) {
            mygridview.setNumColumns(1);
            mygridview.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 11));
            rlmygridview01.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 6));
            rlmygridview02.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 6));
        } else if (list_hzlv.size() == 2) {
            mygridview.setNumColumns(2);
            mygridview.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 14));
            rlmygridview01.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 4));
            rlmygridview02.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 4));
        } else if (list_hzlv.size() == 4) {
            mygridview.setNumColumns(2);
            mygridview.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 14));
            rlmygridview01.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            rlmygridview02.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 8));
        } else {
            mygridview.setNumColumns(3);
            mygridview.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 21));
            rlmygridview01.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            rlmygridview02.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mygridview.setAdapter(adapter_gridview);
    }

    /**
     * Caches the four panels and the two text views that the server responses update.
     */
    private void setViews() {
        rl_SH01 = (RelativeLayout) findViewById(R.id.rl_SH01);
        rl_SH02 = (RelativeLayout) findViewById(R.id.rl_SH02);
        rl_SH03 = (RelativeLayout) findViewById(R.id.rl_SH03);
        rl_SH04 = (RelativeLayout) findViewById(R.id.rl_SH04);
        rl_SH01_tv03 = (TextView) findViewById(R.id.rl_SH01_tv03);
        rl_finish06_tv = (TextView) findViewById(R.id.rl_finish06_tv);
    }

    /**
     * Shown when loadRewardInfo receives code "2".
     */
    public void setFirst() {
        rl_SH01.setVisibility(View.VISIBLE);
        rl_SH02.setVisibility(View.GONE);
        rl_SH03.setVisibility(View.GONE);
        rl_SH04.setVisibility(View.GONE);
    }

    /**
     * Shown right after a successful share, before the claimReward response reloads the status.
     */
    public void setSecond() {
        rl_SH01.setVisibility(View.GONE);
        rl_SH02.setVisibility(View.VISIBLE);
        rl_SH03.setVisibility(View.GONE);
        rl_SH04.setVisibility(View.GONE);
    }

    /**
     * Shown for any code other than "0" or "2", after reward_money has been written into
     * rl_SH01_tv03.
     */
    public void setThrid() {
        rl_SH01.setVisibility(View.GONE);
        rl_SH02.setVisibility(View.GONE);
        rl_SH03.setVisibility(View.VISIBLE);
        rl_SH04.setVisibility(View.GONE);
    }

    /**
     * Used as the initial panel in onCreate and for code "0", where the server msg goes into
     * rl_finish06_tv.
     */
    public void setFour() {
        rl_SH01.setVisibility(View.GONE);
        rl_SH02.setVisibility(View.GONE);
        rl_SH03.setVisibility(View.GONE);
        rl_SH04.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches clicks by view id. The four rl_finish ids close the screen with the same slide
     * animation that onKeyDown uses.
     */
    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_finish01://返回
            case R.id.rl_finish02://返回
            case R.id.rl_finish03://返回
            case R.id.rl_finish05://返回
                this.finish();
                overridePendingTransition(R.anim.ap2_300, R.anim.ap1_300);
                break;
            case R.id.rl_SH01_btn01://分享朋友圈
                // Sharing waits until both images are loaded; until then each tap only shows a
                // loading toast.
                if (img01_bln && img02_bln) {
                    if (btnEnabled) {
                        //把文件插入到系统图库
                        ShareBitmap.saveImageToGallery(MainRedShareActivity.this, ShareBitmap.getBitmapByView(new_scrollview));
                        List_Photo list_photo = new List_Photo(MainRedShareActivity.this);
                        List<Map<String, Object>> list_Url = list_photo.getListMap();
                        // Compresses the first List_Photo image and decodes the result into
                        // bitmap.
                        newFile = CompressHelper.getDefault(MainRedShareActivity.this)
                                .compressToFile(new File("" + list_Url.get(0).get("image")));
                        bitmap = BitmapFactory.decodeFile(newFile.getAbsolutePath());
                        // The UMImage is built from the uncompressed file path, and that image is
                        // what gets shared to WeChat Moments.
                        image = new UMImage(this, new File("" + list_Url.get(0).get("image")));
                        new ShareAction(this)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(image)
                                .setCallback(umShareListener).share();
                        // Set only after share() is called; umShareListener restores it whatever
                        // the outcome.
                        btnEnabled = false;
                    }
                } else {
                    HyfToast.showToast(this, "正在加载分享图片");
                }
                break;
            case R.id.rl_SH01_btn02://不分享
                // Declining to share claims the reward directly, with no share step.
                claimReward();
                break;
            case R.id.rl_finish04://跳转到红包详情
            case R.id.rl_finish06:
                // Opens the details screen for the same id without finishing this one.
                startActivity(new Intent(this, RedDetailsActivity.class).putExtra("id", id));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMeng needs the result returned by the WeChat screen forwarded here so that it can
        // deliver umShareListener's callbacks.
        UMShareAPI.get(MainRedShareActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a "get" request to the claim endpoint with the packet id as body and a token header
     * read from SystemData under "hyf006". On success it reloads the reward info so the panel
     * reflects the new state. A failure is only logged and leaves the current panel in place.
     */
    private void claimReward() {
        String url = "https://www.redshare.example/api/v3/reward/getReward";
        HashMap<String, String> map_body = new HashMap<>();
        map_body.put("id", id);
        HashMap<String, String> map_head = new HashMap<>();
        map_head.put("token", new SystemData(MainRedShareActivity.this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(MainRedShareActivity.this, url, map_body, null, map_head, "category", "get");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String str_message) {
                Log.i("haha", str_message);
                // The claim response body is not parsed; the follow-up status request decides
                // which panel appears.
                loadRewardInfo();
            }

            @Override
            public void httpFaile(String str_error) {
                Log.i("haha", str_error);
            }
        });
    }

    /**
     * Requests the reward status and picks a panel from the "code" field. For example,
     * {"code":"1","data":{"reward_money":"0.50"}} sets rl_SH01_tv03 to "0.50" and shows the third
     * panel. A missing field or a JSON parse error is caught and only printed, which leaves the
     * panel and the spinner unchanged.
     */
    private void loadRewardInfo() {
        String url = "https://www.redshare.example/api/v3/reward/getRewardInfo";
        HashMap<String, String> map_body = new HashMap<>();
        map_body.put("id", id);
        HashMap<String, String> map_head = new HashMap<>();
        map_head.put("token", new SystemData(MainRedShareActivity.this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(MainRedShareActivity.this, url, map_body, null, map_head, "category", "get");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String str_message) {
                Log.i("haha", str_message);
                JSONObject jb = null;
                try {
                    jb = new JSONObject(str_message);
                    String code = jb.getString("code");
                    if (code.equals("0")) {
                        setFour();
                        String msg = jb.getString("msg");
                        rl_finish06_tv.setText(msg);
                    } else {
                        if (code.equals("2")) {
                            setFirst();
                        } else {
                            // data is read as text and parsed again, so it must hold a JSON object
                            // containing reward_money.
                            String data = jb.getString("data");
                            JSONObject jb_data = new JSONObject(data);
                            String reward_money = jb_data.getString("reward_money");
                            rl_SH01_tv03.setText(reward_money);
                            setThrid();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String str_error) {
                Log.i("haha", str_error);
            }
        });
    }

    /**
     * Reacts to UMeng share events. The start event shows the spinner. Result, error and cancel
     * all wait 300 ms on refrushSwipe's handler, then stop the spinner and re-enable the share
     * button.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        //分享开始的回调
        @Override
        public void onStart(SHARE_MEDIA platform) {
            refrushSwipe.setRefreshing(true);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.i("haha", "platform" + platform);
            refrushSwipe.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refrushSwipe.setRefreshing(false);
                    btnEnabled = true;
                    // Only a successful share moves to the second panel and triggers the reward
                    // claim.
                    setSecond();
                    claimReward();
                }
            }, 300);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            refrushSwipe.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refrushSwipe.setRefreshing(false);
                    btnEnabled = true;
                    HyfToast.showToast(MainRedShareActivity.this, "分享失败");
                    // The throwable is checked for null before its message is logged.
                    if (t != null) {
                        Log.i("haha", "throw:" + t.getMessage());
                    }
                }
            }, 300);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            refrushSwipe.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refrushSwipe.setRefreshing(false);
                    btnEnabled = true;
                    HyfToast.showToast(MainRedShareActivity.this, "分享取消");
                }
            }, 300);
        }
    };

    /**
     * Any key, not only Back, finishes the screen with the slide-out animation; the super result
     * is still returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.finish();
        overridePendingTransition(R.anim.ap2_300, R.anim.ap1_300);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds the refresh layout, sets its spinner to travel from -20 to 100 px with scaling and a
     * single blue colour, and disables it. With the layout disabled, the user cannot pull to
     * refresh, and the spinner is shown and hidden only from code.
     */
    private void GoogleRefresh() {
        refrushSwipe = (SwipeRefreshLayout) findViewById(R.id.refrushSwipe);
        refrushSwipe.setProgressViewOffset(true,
                -20, 100);
        refrushSwipe.setColorSchemeColors(0xff517efd);
        refrushSwipe.setEnabled(false);
    }
}
