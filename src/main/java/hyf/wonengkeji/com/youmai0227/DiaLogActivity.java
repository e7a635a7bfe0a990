/*
 * Shows an upgrade prompt. onCreate fills in the version and the upgrade notes from Intent extras
 * "1" and "2", keeps the download URL from extra "3", and labels the current network type. Tapping
 * the confirm button opens DiaLogActivity01 with that URL, but only when the network label is not
 * the disconnected one and external storage is mounted. Pressing back twice within two seconds
 * closes the screen.
 */
package hyf.wonengkeji.com.youmai0227;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import hyf.wonengkeji.com.util.GetNetworkState;

public class DiaLogActivity extends Activity {
    private TextView tv_banben;
    private TextView content;
    private String apkUrl;
    private TextView wifi_tv;
    private long exitTime = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dia_log);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String versionCode = bundle.getString("1");
        String upgradePoint = bundle.getString("2");
        apkUrl = bundle.getString("3");
        setViews();
        tv_banben.setText(versionCode);
        content.setText(upgradePoint);
        // The code from GetNetworkState is mapped to a label for values 0 through 5. Any other
        // value leaves wifi_tv with its layout text, and doclick then treats that as connected.
        int mCurrentNetworkState = GetNetworkState.getNetworkState(this);
        switch (mCurrentNetworkState) {
            case 0://网络未连接
                wifi_tv.setText("网络未连接");
                break;
            case 1://wifi在线
                wifi_tv.setText("当前网络:wifi");
                break;
            case 2://2g
                wifi_tv.setText("当前网络:2G");
                break;
            case 3://3g
                wifi_tv.setText("当前网络:3G");
                break;
            case 4://4g
                wifi_tv.setText("当前网络:4G");
                break;
            case 5://gprs
                wifi_tv.setText("当前网络:GPRS");
                break;
        }
    }

    private void setViews() {
        tv_banben = (TextView) findViewById(R.id.tv_banben);
        content = (TextView) findViewById(R.id.content);
        wifi_tv = (TextView) findViewById(R.id.wifi_tv);
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.queding:
                // Connectivity is judged from the label set once in onCreate, not checked again
                // here. A network change after the screen opened is therefore not seen.
                if (wifi_tv.getText().toString().equals("网络未连接")) {
                    Toast.makeText(DiaLogActivity.this, "网络未连接,请检查网络", Toast.LENGTH_SHORT).show();
                } else {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(DiaLogActivity.this, DiaLogActivity01.class);
                        // Only the URL is forwarded, under the same key "3" it arrived with.
                        // finish() removes this prompt so back does not return to it.
                        intent.putExtra("3", apkUrl);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(DiaLogActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * 对返回键进行监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Worked example: exitTime starts at 0, so a first press at 10000 ms differs by more
            // than 2000; it shows the hint and stores 10000. A second press at 11500 differs by
            // 1500 and finishes. Returning true consumes the back key in both cases.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
