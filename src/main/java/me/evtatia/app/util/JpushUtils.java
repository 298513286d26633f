/*
 * Checks push aliases before they are used and opens this app's page in the system settings.
 */
package me.evtatia.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class JpushUtils {

    /** Letters, digits, _, CJK characters and @!#$&*+=.| only. */
    private static final Pattern ALIAS = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

    /** Push aliases are at most 40 bytes (UTF-8) of the characters above. */
    public static boolean isValidAlias(String alias) {
        // Both checks must pass. Each CJK character in the range takes 3 bytes in UTF-8, so 13 of
        // them (39 bytes) pass and 14 (42 bytes) fail, while 40 ASCII characters pass.
        return alias != null && ALIAS.matcher(alias).matches()
                && alias.getBytes(Charset.forName("UTF-8")).length <= 40;
    }

    /** Opens the system's page of this app, where permissions are granted. */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // NEW_TASK makes the settings page start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
