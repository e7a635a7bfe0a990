package hyf.wonengkeji.com.ManagementCategory;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * Short vibration as feedback when a drag starts (needs the VIBRATE permission).
 */
public class VibratorUtil {

    public static void Vibrate(final Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(milliseconds);
        }
    }
}
