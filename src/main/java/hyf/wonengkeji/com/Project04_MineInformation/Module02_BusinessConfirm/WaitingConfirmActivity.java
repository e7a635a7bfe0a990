/*
 * Shows a fixed status layout whose one handled click, the back row, closes the screen.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module02_BusinessConfirm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import hyf.wonengkeji.com.youmai0227.R;

/** 商家认证资料已提交，等待审核 */
public class WaitingConfirmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_confirm);
    }

    /**
     * The method is public with a single View parameter, the form a layout onClick handler needs;
     * ids other than rl_back are ignored.
     */
    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
