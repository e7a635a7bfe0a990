package hyf.wonengkeji.com.util;

import java.util.regex.Pattern;

/**
 * Input rules: mainland mobile numbers, and the password rule that the sign-in screens state
 * (6 to 16 characters, no spaces, at least two of digits, letters and other characters).
 */
public class Regular_phone {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean zhengze(String password) {
        if (password == null || password.length() < 6 || password.length() > 16 || password.contains(" ")) {
            return false;
        }
        int kinds = 0;
        if (password.matches(".*\\d.*")) kinds++;
        if (password.matches(".*[A-Za-z].*")) kinds++;
        if (password.matches(".*[^A-Za-z0-9].*")) kinds++;
        return kinds >= 2;
    }
}
