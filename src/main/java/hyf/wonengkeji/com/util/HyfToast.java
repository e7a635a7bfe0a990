/*
 * Shows a short toast with a custom layout, holding the given text and placed about mid-screen. A
 * static Toast reference is kept so that each call cancels the previous toast before creating the
 * next one.
 */
package hyf.wonengkeji.com.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import hyf.wonengkeji.com.youmai0227.R;

public class HyfToast {
    public static TextView textview;
    private static Toast toastStart;

    public static void showToast(Context context, String strToast) {
        if (toastStart == null) {
            toastStart = new Toast(context);
        } else {
            toastStart.cancel();//始终只显示最新的信息
            toastStart = new Toast(context);
        }
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.hyf_toast, null);
        // The public static textview always points to the view inflated by the latest call.
        textview = (TextView) toastRoot.findViewById(R.id.textview);
        textview.setText(strToast);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        // The offset is half the display height measured from the top, so on a 1920-pixel screen
        // the toast sits 960 pixels down.
        toastStart.setGravity(Gravity.TOP, 0, height / 2);//顶部对齐，向下偏移半个屏幕高度
        toastStart.setDuration(Toast.LENGTH_SHORT);//LENGTH_LONG/LENGTH_SHORT
        toastStart.setView(toastRoot);

        toastStart.show();
    }

}
