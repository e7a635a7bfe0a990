/*
 * Requests the user's info once in onCreate and either shows the QR image named by the "wx_code"
 * field or a notice that none is set. queryCode sends the request with a token header through
 * HttpVolleyImpl. The success callback parses the reply and switches which of imageview and
 * tv_none is visible. A failure is only logged and leaves both views as the layout defines them.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module_new01_InComeQRCode;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.VolleyPakage.HttpVolley;
import hyf.wonengkeji.com.VolleyPakage.HttpVolleyImpl;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 我的收款二维码：显示userInfo中的wx_code，未设置时提示 */
public class InComeQRCodeActivity extends Activity {
    private ImageView imageview;
    private TextView tv_none;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_come_qrcode);
        imageview = (ImageView) findViewById(R.id.imageview);
        tv_none = (TextView) findViewById(R.id.tv_none);
        // The views are looked up before the request starts so the callback can use them.
        queryCode();
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /**
     * 查询二维码
     */
    private void queryCode() {
        String url = "https://www.app-server.example/api/v2/userInfo";
        HashMap<String, String> map_head = new HashMap<>();
        // The token is read from SystemData under the key hyf006 and sent as the "token" header.
        map_head.put("token", new SystemData(this).getToken("hyf006"));
        HttpVolleyImpl volleyImpl =
                new HttpVolleyImpl(this, url, null, null, map_head, "category", "post");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String response) {
                Log.i("haha", response);
                try {
                    // getString throws JSONException when the reply has no wx_code or is not a
                    // JSON object; the catch below then leaves both views unchanged.
                    String wx_code = new JSONObject(response).getString("wx_code");
                    // A value of four characters or fewer counts as unset and shows the notice; a
                    // longer one, such as a full image address, is passed to Glide.
                    if (wx_code.length() <= 4) {
                        imageview.setVisibility(View.GONE);
                        tv_none.setVisibility(View.VISIBLE);
                        tv_none.setText("未设置收款二维码");
                    } else {
                        tv_none.setVisibility(View.GONE);
                        imageview.setVisibility(View.VISIBLE);
                        // The load is tied to this activity, so Glide drops it if the activity is
                        // destroyed before the image arrives.
                        Glide.with(InComeQRCodeActivity.this)
                                .load(wx_code)
                                .placeholder(R.mipmap.applogo01_black)
                                .error(R.mipmap.applogo01_black)
                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageview);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                // Errors are only logged, so the user sees neither the image nor the notice.
                Log.i("haha", errorMessage);
            }
        });
    }
}
