/*
 * Turns a Volley error into feedback for the user. setLogCat reads the HTTP status and body from
 * the error's network response. It dispatches status 201, 400, 401, 403, 404 or 500 to a handler
 * that parses the JSON body and shows its "msg" as a toast. A 401 with error_code "10001" instead
 * clears the stored token and opens the login screen. The held context serves toasts, SystemData
 * and starting activities.
 */
package hyf.wonengkeji.com.VolleyError;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.VolleyError;

import hyf.wonengkeji.com.Login.LoginActivity;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.SystemData;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyErrorClass {
    private Context context;

    public VolleyErrorClass(Context context){
        this.context = context;
    }

    //错误日志
    public void setLogCat(VolleyError error){
        Log.i("haha",""+error);
        try {
            // networkResponse is null when no HTTP response arrived, such as on a timeout; the
            // exception lands in the catch, which shows the generic network error toast.
            int code = error.networkResponse.statusCode;
            byte[] data = error.networkResponse.data;
            String s = new String(data);
            Log.i("haha",""+code);
            Log.i("haha",""+s);
            // Status codes not listed here are logged only, with no toast.
            if(code == 201){
                setMethod_201(s);
            }else if(code == 400){
                setMethod_400(s);
            }else if(code == 401){
                setMethod_401(s);
            }else if(code == 403){
                setMethod_403(s);
            }else if(code == 404){
                setMethod_404(s);
            }else if(code == 500){
                setMethod_500(s);
            }
        }catch (Exception e){
            e.printStackTrace();
            HyfToast.showToast(context, "网络连接错误");
        }
    }

    private void setMethod_201(String s){
        String msg = "";
        try {
            JSONObject jb = new JSONObject(s);
            msg = jb.getString("msg");
            HyfToast.showToast(context, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setMethod_400(String s){
        String msg = "";
        try {
            JSONObject jb = new JSONObject(s);
            msg = jb.getString("msg");
            // For 400, msg is itself a JSON object of per-field messages, and its values are
            // joined with trailing spaces: {"a":"x","b":"y"} gives "x y " in whatever key order
            // JSONObject returns.
            JSONObject jb_msg = new JSONObject(msg);
            String str_msg = "";
            Iterator it = jb_msg.keys();
            while (it.hasNext()) {
                str_msg = str_msg + jb_msg.getString(it.next() + "") + " ";
            }
            HyfToast.showToast(context, str_msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setMethod_401(String s){
        String msg = "";
        String error_code = "";
        try {
            JSONObject jb = new JSONObject(s);
            msg = jb.getString("msg");
            error_code = jb.getString("error_code");
            // Error code "10001" clears the token before opening login with type "0"; any other
            // 401 just shows msg.
            if(error_code.equals("10001")){
                new SystemData(context).setToken("");
                Intent intent = new Intent(context,LoginActivity.class);
                intent.putExtra("type","0");
                context.startActivity(intent);
            }else {
                HyfToast.showToast(context, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setMethod_403(String s){
        String msg = "";
        try {
            JSONObject jb = new JSONObject(s);
            msg = jb.getString("msg");
            HyfToast.showToast(context, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setMethod_404(String s){
        String msg = "";
        try {
            JSONObject jb = new JSONObject(s);
            msg = jb.getString("msg");
            HyfToast.showToast(context, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setMethod_500(String s){
        String msg = "";
        try {
            JSONObject jb = new JSONObject(s);
            msg = jb.getString("msg");
            HyfToast.showToast(context, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
