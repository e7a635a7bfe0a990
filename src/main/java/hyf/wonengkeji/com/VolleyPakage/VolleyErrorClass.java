/*
 * Turns a Volley error into a reaction the user sees, based on the HTTP status of the failed
 * response. setLogCat logs the error, reads the status and body, and passes the body to one
 * handler per code. Most handlers parse the body as JSON and toast its "msg" field. Codes without
 * a handler are only logged.
 */
package hyf.wonengkeji.com.VolleyPakage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.VolleyError;

import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.MainActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyErrorClass{
    private Context context;

    public VolleyErrorClass(Context context) {
        this.context=context;
    }

    /**
     * 获取异常信息
     */
    public void setLogCat(VolleyError error){
        Log.i("haha",error+"");
        try {
            // When no HTTP response arrived, as on a timeout or a lost connection, networkResponse
            // is null. The dereference then throws, and the catch shows the generic network-error
            // toast.
            int codeError=error.networkResponse.statusCode;
            byte[] byteError=error.networkResponse.data;
            // The body bytes are decoded with the platform default charset.
            String strError=new String(byteError);
            Log.i("haha",codeError+"");
            Log.i("haha",strError+"");

            if (codeError==201){
                setMethod_201(strError);
            }else if (codeError==400){
                setMethod_400(strError);
            }else if (codeError==401){
                setMethod_401(strError);
            }else if (codeError==403){
                setMethod_403(strError);
            }else if (codeError==404){
                setMethod_404(strError);
            }else if (codeError==500){
                setMethod_500(strError);
            }
        }catch (Exception e){
            e.printStackTrace();
            HyfToast.showToast(context,"网络连接错误");
        }
    }



    private void setMethod_201(String json){
        try {
            // The body must be a JSON object with a "msg" string. Otherwise the JSONException is
            // only printed and no toast appears.
            JSONObject jb = new JSONObject(json);
            String msg = jb.getString("msg");
            HyfToast.showToast(context,msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private void setMethod_400(String json){
        try {
            JSONObject object = new JSONObject(json);
            String msg = object.getString("msg");
            // Here the code parses the "msg" string again as a JSON object, with one message per
            // key.
            JSONObject jb_msg = new JSONObject(msg);
            Iterator it = jb_msg.keys();
            String str_msg = "";
            while (it.hasNext()) {
                Object key = it.next();
                // Messages are joined with no separator in the order keys() yields them, so
                // {"name":"required","age":"too small"} becomes "requiredtoo small".
                str_msg += jb_msg.getString(key.toString());
            }
            HyfToast.showToast(context,str_msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private void setMethod_401(String json){
        try {
            JSONObject jb = new JSONObject(json);
            String msg = jb.getString("msg");
            // Only error_code "10001" clears the stored token and reopens MainActivity with extra
            // type "0"; any other 401 body just toasts msg. If msg or error_code is missing, the
            // call throws and nothing is shown.
            if (jb.getString("error_code").equals("10001")) {
                // Storing "" makes SystemData.getToken return the same value as when no token was
                // ever saved.
                new SystemData(context).setToken("");
                //清空token后，需要再进行一次登录
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("type", "0");
                context.startActivity(intent);
            }else{
                HyfToast.showToast(context,msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private void setMethod_403(String json){
        try {
            JSONObject jb = new JSONObject(json);
            String msg = jb.getString("msg");
            HyfToast.showToast(context,msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private void setMethod_404(String json){
        try {
            JSONObject jb = new JSONObject(json);
            String msg = jb.getString("msg");
            HyfToast.showToast(context,msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private void setMethod_500(String json){
        try {
            JSONObject jb = new JSONObject(json);
            String msg = jb.getString("msg");
            HyfToast.showToast(context,msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
