/*
 * Settings screen whose message-reminder switch is kept in SetOpenClose under the key "hyf001".
 * onCreate binds the switch's TextView and draws its icon from the stored flag. doclick dispatches
 * taps by view id: it toggles the flag, shows fixed toasts, goes back, or opens UserFeedBack.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module04_SystemSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.SetOpenClose;
import hyf.wonengkeji.com.youmai0227.R;

public class SystemSettingActivity extends Activity {
	private TextView rl03_xiaoxi_tv;
	public SetOpenClose setOpenClose;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		setViews();
		// Must run after setViews, because it sets the background of rl03_xiaoxi_tv, which is null
		// until setViews finds it.
		getOpenMessage();
		setClearCaChe();
	}

	private void setViews() {
		rl03_xiaoxi_tv=(TextView)findViewById(R.id.rl03_xiaoxi_tv);
	}

	private void setClearCaChe() {	
	}

	public void doclick(View v){
		switch (v.getId()){
			case R.id.rl_back:
				this.finish();
				break;
			case R.id.rl03_xiaoxi:
				setOpenClose=new SetOpenClose(this);
				// If the stored flag is currently on, the tap turns it off; otherwise it turns it
				// on. Both helpers rewrite the flag and then redraw the icon, so the switch and
				// the stored state stay in step.
				if(setOpenClose.getOpen("hyf001")){
					setCloseMessage();
					HyfToast.showToast(this, "消息提醒已关闭");
				}else {
					setOpenMessage();
					HyfToast.showToast(this, "消息提醒已打开");
				}
				break;
			case R.id.rl04_qingli:
				HyfToast.showToast(this, "手机很干净  没有缓存");
				break;
			case R.id.rl05_jiancha:
				HyfToast.showToast(this, "已经是最新版本了");
				break;
			case R.id.rl06_yonghu:
				// No extras are put on this intent, so UserFeedBack keeps an empty id and sends
				// general feedback rather than a report.
				Intent intent =new Intent(SystemSettingActivity.this,UserFeedBack.class);
				startActivity(intent);
				break;
		}
	}

	/*取出设置，给出不同的图标*/
	private void getOpenMessage(){

		if(new SetOpenClose(SystemSettingActivity.this).getOpen("hyf001")){
			rl03_xiaoxi_tv.setBackgroundResource(R.mipmap.iphone_open_btn);
		}else {
			rl03_xiaoxi_tv.setBackgroundResource(R.mipmap.iphone_close_btn);	
		}
		
	}
	/*点击之后打开推送消息，并且设置打开*/
	private void setOpenMessage(){
		new SetOpenClose(SystemSettingActivity.this).setOpen("hyf001");
		// The icon is redrawn by reading the flag back after the write, not from the branch that
		// was taken.
		getOpenMessage();
	}
	/*点击之后关闭推送消息，并且设置关闭*/
	private void setCloseMessage(){
		new SetOpenClose(SystemSettingActivity.this).setClose("hyf001");
		getOpenMessage();
	}

}
