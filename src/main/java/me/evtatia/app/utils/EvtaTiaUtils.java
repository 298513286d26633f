/*
 * Static helpers shared across the app. They reach the application object, read typed extras,
 * convert between seconds and milliseconds, read an image's MIME type and measure the status bar.
 * They also style part of a TextView, keep fixed date formats, look up a code from the
 * CountryCodes resource by ISO code, and show one short toast at a time.
 */
package me.evtatia.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.calmetro.evtatia.R;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import me.evtatia.app.EvtaTiaApplication;

public class EvtaTiaUtils {

    public static EvtaTiaApplication getApplication(Context context) {
        if (context != null) {
            // The application context is cast to EvtaTiaApplication; without a context, the static
            // instance is used.
            return (EvtaTiaApplication) context.getApplicationContext();
        } else {
            return EvtaTiaApplication.getInstance();
        }
    }

    /**
     * The cast is unchecked: a missing key or a null intent gives null, and a value of another
     * type fails with ClassCastException only where the caller stores it.
     */
    public static <T> T getSerializable(String key, Intent intent) {
        if (intent != null) {
            return (T) intent.getSerializableExtra(key);
        }
        return null;
    }

    public static <T> T getSerializable(String key, Bundle extra) {
        if (extra != null) {
            return (T) extra.getSerializable(key);
        }
        return null;
    }

    /**
     * true converts seconds to milliseconds (5 becomes 5000); false converts milliseconds to
     * seconds, dropping the remainder (1999 becomes 1).
     */
    public static long convertTimeUnit(long time, boolean seconds_milli) {
        if (seconds_milli) {
            return TimeUnit.MILLISECONDS.convert(time, TimeUnit.SECONDS);
        } else {
            return TimeUnit.SECONDS.convert(time, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * @param filePath
     * @return: mimeType=image/png
     */
    public static String getMimeTypeOfImageFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read and no bitmap is allocated; outMimeType
        // stays null when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outMimeType;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the system defines no status_bar_height dimension.
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        } else {
            // The fallback is 25 dp rounded up; for example density 2.75 gives ceil(68.75) = 69
            // px.
            result = (int) Math.ceil(25 * resources.getDisplayMetrics().density);
        }
        return result;
    }

    public static void setEvtaTiaTextAppearance(TextView view, int appearance, String text, int start, int end) {
        SpannableString ss = new SpannableString(text);
        // start and end must lie within text; the span covers start up to but not including end,
        // and the view's previous text is replaced.
        ss.setSpan(new TextAppearanceSpan(view.getContext(), appearance), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(ss);
    }

    public static void setEvtaTiaTextForegroundColor(TextView view, int color, String text, int start, int end) {
        SpannableString ss = new SpannableString(text);
        // color is a packed ARGB value, not a resource id.
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(ss);
    }

    /**
     * Each constant holds one SimpleDateFormat, built with the default locale and shared by every
     * use of that constant.
     */
    public enum DateFormat {
        MILLI("yyyy-MM-dd HH:mm"), MILLI2("yyyy-MM-dd"), SECONDS("yyyy-MM-dd HH:mm:ss");

        public SimpleDateFormat dateFormat;

        DateFormat(String format) {
            dateFormat = new SimpleDateFormat(format);
        }
    }

    public static String getCountryCode(Context context, String isoCode) {
        if (!isoCode.equalsIgnoreCase("CN")) {
            String[] countryCodeRes = context.getResources().getStringArray(R.array.CountryCodes);
            for (String line : countryCodeRes) {
                String[] info = line.split(",");
                if (info[1].equalsIgnoreCase(isoCode)) {
                    return info[0];
                }
            }
            return "86";
        }
        return "86";
    }


    /**
     * Holds the last toast shown so the next call can cancel it.
     */
    static Toast sLastToast = null;

    public static void toast(Context context, String str)
    {
        if (context == null || TextUtils.isEmpty(str)) {
            return;
        }
        if (sLastToast != null) {
            // Cancelling the previous toast lets the new text replace it instead of waiting behind
            // it.
            sLastToast.cancel();
        }
        sLastToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        sLastToast.show();
    }

}
