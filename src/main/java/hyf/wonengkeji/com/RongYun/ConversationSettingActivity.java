/*
 * Shows the conversation settings layout. Its one click handler answers the complaint view with a
 * "投诉成功" toast and closes the screen, without sending any request.
 */
package hyf.wonengkeji.com.RongYun;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.youmai0227.R;

public class ConversationSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_setting);
    }

    public void doclick(View view){
        switch (view.getId()) {
            case R.id.rl_tousu:
                //投诉
                HyfToast.showToast(ConversationSettingActivity.this,"投诉成功");
                finish();
                break;
        }
    }
}
