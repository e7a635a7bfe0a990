/*
 * Describes how long ago a seconds timestamp was, relative to a given current timestamp, as
 * minutes, hours or a month/day date.
 */
package hyf.wonengkeji.com.util;

import java.text.SimpleDateFormat;
import java.util.Date;

//解析stamp时间戳至中文可读
public class GetTimeString {
    public String getTimeStr(String nowStamp, String stamp) {
        String strTime = "";
        // Both inputs are seconds as decimal strings. A gap of 900 gives 900/60 = 15 minutes, 7200
        // gives 2 hours, and anything under 60 gives 0 minutes.
        int time_int = Integer.valueOf(nowStamp) - Integer.valueOf(stamp);
        if (time_int < 3600) {
            strTime = time_int / 60 + "分钟前";
        } else if (time_int >= 3600 && time_int < 86400) {
            strTime = time_int / 3600 + "小时前";
        } else if (time_int >= 86400) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
            // Appending "000" turns seconds into the milliseconds that Date expects.
            long lt = new Long(stamp+"000");
            Date date = new Date(lt);
            strTime = sdf.format(date);
        }
        return strTime;
    }
}
