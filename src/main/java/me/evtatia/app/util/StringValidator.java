/*
 * Static string checks built on regular expressions and TextUtils; isUrl and isPhoneNumber return
 * false for null or empty input.
 */
package me.evtatia.app.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringValidator {

    /**
     * 15 digits, or 17 digits followed by a digit or X, pass; a null input
     * throws.
     */
    public static boolean isIdCard(String idCard) {
        String regex = "\\d{15}|\\d{17}[\\dXx]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(idCard);
        return m.matches();
    }

    public static final boolean isUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            String pattern = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\\\/])+$";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(url);
            result = m.matches();
        }
        return result;
    }

    /**
     * Returns "" for null or for an object whose toString is empty, otherwise its toString.
     */
    public static String toSafeString(Object o) {
        String result = "";
        if (!isEmptyObject(o)) {
            result = o.toString();
        }
        return result;
    }

    public static boolean isEmptyObject(Object o) {
        return (o == null || TextUtils.isEmpty(o.toString()));
    }

    /**
     * Exactly eleven digits; e.g. a leading + or a twelfth digit fails.
     */
    public final static boolean isPhoneNumber(String phoneNumber) {
        boolean result = false;
        if (!TextUtils.isEmpty(phoneNumber)) {
            result = phoneNumber.matches("^[0-9]{11}$");
        }
        return result;
    }
}
