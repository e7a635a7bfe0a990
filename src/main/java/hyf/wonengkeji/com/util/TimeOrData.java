/*
 * Converts between time formats: a millisecond timestamp to an hour:minute string, and a
 * "yyyy-MM-dd HH:mm:ss" string to a seconds timestamp. Both use the device's default time zone.
 */
package hyf.wonengkeji.com.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeOrData {
    /**
     * 时间戳转换成字符串
     */
    public static String getStrTime(String cc_time) {
        String re_StrTime = null;
        // HH is the 24-hour clock, so 13:05 prints "13:05". The input is in milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        // Non-numeric text throws NumberFormatException, which this method does not catch.
        long  lcc_time = Long.valueOf(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time));

        return re_StrTime;
    }

    public static String dateToStamp(String dateStr){

        String res = "0";
        //设置时间格式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = format.parse(dateStr);
            //返回秒值
            long time = date.getTime()/1000;
            res = String.valueOf(time);
        } catch (ParseException e) {
            // An unparseable string leaves res at "0".
            e.printStackTrace();
        }
        return res;
    }

}
