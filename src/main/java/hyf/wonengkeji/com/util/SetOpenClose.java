/*
 * Stores an on/off flag per username in the private preferences file "123456", as the string "1"
 * or "0".
 */
package hyf.wonengkeji.com.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SetOpenClose {
	private Context context;
	public SetOpenClose(Context context) {
		this.context=context;
	}
	/**
	 * 获取是否打开服务
	 * */
	public boolean getOpen(String username){
		boolean bln=false;
		SharedPreferences pref = context.getSharedPreferences("123456", Context.MODE_PRIVATE);
    	// A missing key, or any value other than "1", reads as false.
    	if (pref.contains(username)) {
    		String strLogin=pref.getString(username, "0");
			if (strLogin.equals("0")) {
				bln=false;
			}else if (strLogin.equals("1")) {
				bln=true;
			}
		}else {
			bln=false;
		}
		return bln;
	}
	
	/**
	 * 设置打开服务
	 * */
	public void setOpen(String username){
		SharedPreferences pref = context.getSharedPreferences("123456", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor=pref.edit();
    	editor.putString(username, "1");
    	// commit writes to disk synchronously on the calling thread.
    	editor.commit(); 
	}
	
	
	/**
	 * 设置关闭服务
	 * */
	public void setClose(String username){
		SharedPreferences pref = context.getSharedPreferences("123456", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor=pref.edit();
    	editor.putString(username, "0");
    	editor.commit();
	}
}
