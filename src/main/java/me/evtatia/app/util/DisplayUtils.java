/*
 * Static helpers for the screens, grouped around a few jobs: screen and device facts read from the
 * system resources, emoji codes in text drawn as pictures, the soft keyboard, alert dialogs,
 * notifications and the share panel. The emoji helpers all go through toRichText, which leaves the
 * text as written and lays an image span over each known code. The only mutable state is the set
 * of shown notification ids, which showNotification and cancelNotification change under its own
 * lock and isNotifying reads.
 */
package me.evtatia.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.model.FeedDetailInfo;
import me.evtatia.app.model.FeedSimpleInfo;
import me.evtatia.app.model.PicHot;
import me.evtatia.app.model.ShareInfo;
import me.evtatia.app.ui.activity.WebPageActivity;
import me.evtatia.app.ui.dialog.ShareDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen metrics, keyboard, dialogs and notifications shared by the screens.
 */
public class DisplayUtils {

    /**
     * Used as both the id and the visible name of the notification channel on API level O and
     * later.
     */
    private static final String CHANNEL_ID = "evtatia";

    /**
     * Read once when the class loads; at a density of 2.75, dpToPx(16) gives round(44.0) = 44 px.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    /** Ids of the notifications shown through {@link #showNotification} and not cancelled yet. */
    private static final Set<Integer> shownNotifications = new HashSet<>();

    /**
     * Read again on each call, from the system resources rather than from any activity's.
     */
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** The emoji the picker offers; emoji i is written in text as [ee_(i+1)]. */
    public static final int[] EMOJIS = {
            R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7,
            R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10, R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14,
            R.drawable.ee_15, R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20, R.drawable.ee_21,
            R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25, R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28,
            R.drawable.ee_29, R.drawable.ee_30, R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35
    };

    /**
     * Group 1 is the number inside [ee_N], e.g. 7 for [ee_7].
     */
    private static final Pattern EMOJI_CODE = Pattern.compile("\\[ee_(\\d+)\\]");

    /** The text that stands for the emoji at this picker position. */
    public static String getEmojiText(int index, Context context) {
        // The inverse of toRichText's lookup: index 0 gives [ee_1], which maps back to EMOJIS[0].
        return "[ee_" + (index + 1) + "]";
    }

    /** The text with each emoji code shown as its picture, sized to the view's text. */
    private static SpannableStringBuilder toRichText(String text, TextView view, Context context) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        // Emoji are drawn square at 1.2 times the text size, e.g. 30 px text gives 36 px pictures.
        int size = Math.round(view.getTextSize() * 1.2f);
        Matcher m = EMOJI_CODE.matcher(sb);
        while (m.find()) {
            int n = Integer.parseInt(m.group(1));
            // A code with no matching picture, such as [ee_0] or one past the end of the list,
            // stays as plain text.
            if (n < 1 || n > EMOJIS.length) {
                continue;
            }
            Drawable d = context.getResources().getDrawable(EMOJIS[n - 1]);
            d.setBounds(0, 0, size, size);
            // The span only covers the code, so the characters stay in the text, which can be
            // saved or edited with its codes intact.
            sb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    public static void setRichText(TextView view, String text, Context context) {
        view.setText(toRichText(text, view, context));
    }

    /**
     * "@name: text": the "@name" part gets the colour and the click; the rest shows its emoji.
     */
    public static void setLinkText(TextView view, String text, Context context, ClickableSpan span, int colorRes) {
        SpannableStringBuilder sb = toRichText(text, view, context);
        // The name runs up to the first ": ", e.g. "@ab: hi" gives end 3 and spans "@ab"; the
        // colon is not coloured.
        int end = text == null ? -1 : text.indexOf(": ");
        // With no ": ", or with one at the very start, no link, colour or movement method is
        // added.
        if (end > 0) {
            sb.setSpan(span, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), 0, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without a LinkMovementMethod a ClickableSpan gets no taps.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        view.setText(sb);
    }

    /** Re-shows an edited text with its emoji, keeping the cursor where it was. */
    public static void notifyTextChanged(EditText edit, String text, Context context) {
        int cursor = edit.getSelectionStart();
        edit.setText(toRichText(text, edit, context));
        // No selection (-1) puts the cursor at the end, and a cursor past the new length is pulled
        // back, e.g. 10 in a 6-character text becomes 6.
        edit.setSelection(Math.max(0, Math.min(cursor < 0 ? edit.length() : cursor, edit.length())));
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** Debug builds show the extra timing/score read-outs; follows the log switch. */
    public static boolean isDebugMode() {
        return LogUtil.debugEnabled;
    }

    public static boolean isTablet() {
        // Both the large and the xlarge screen sizes count.
        return (Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Unity's player ships ARM libraries only. */
    public static boolean isUnitySupported() {
        // Any ABI starting with "arm" counts, so a device that lists only x86 ABIs gives false.
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isThumbnailEnabled() {
        return FeatureSwitch.isEnabled();
    }

    /** False for an activity that is finishing or gone, so nothing is started from it. */
    public static boolean checkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // Any context that is not an Activity counts as available; null does not.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    public static String formatNickname(String nickname) {
        // Null becomes an empty string; otherwise the surrounding white space is trimmed.
        return nickname == null ? "" : nickname.trim();
    }

    public static void showKeyboard(Context context, View view) {
        // Focus comes first, because the input method shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean hasNavigationBar(Context context) {
        // A device with a permanent menu key counts as having no navigation bar, whatever the
        // dimension says.
        return !ViewConfiguration.get(context).hasPermanentMenuKey() && getNavigationBarHeight(context) > 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the framework's own dimension by name; getIdentifier gives 0 when it is
        // missing, and the height is then 0.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // className must be the full class name of the service's component, since it is
                // compared exactly.
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A dialog of up to three buttons: left, middle and right; a button whose text is null is left
     * out, a button without a listener just closes the dialog.
     */
    public static Dialog createDialog(Context context, String title, String message,
                                      String leftText, String middleText, String rightText,
                                      View.OnClickListener left, View.OnClickListener middle,
                                      View.OnClickListener right) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Left, middle and right map to AlertDialog's negative, neutral and positive buttons, and
        // AlertDialog closes the dialog after a button's listener runs.
        if (leftText != null) {
            builder.setNegativeButton(leftText, forward(left));
        }
        if (middleText != null) {
            builder.setNeutralButton(middleText, forward(middle));
        }
        if (rightText != null) {
            builder.setPositiveButton(rightText, forward(right));
        }
        AlertDialog dialog = builder.create();
        // The dialog is already showing when it is returned.
        dialog.show();
        return dialog;
    }

    /** A cancel/OK question. */
    public static Dialog showConfirmDialog(Context context, String message,
                                           View.OnClickListener cancel, View.OnClickListener ok) {
        // Cancel is the left button and confirm the right; there is no title and no middle button.
        return createDialog(context, null, message, context.getString(R.string.cancel), null,
                context.getString(R.string.confirm), cancel, null, ok);
    }

    private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // which is the button's constant, so getButton gives the Button that was
                    // tapped, and the View listener receives it as its view.
                    View button = ((AlertDialog) dialog).getButton(which);
                    listener.onClick(button);
                }
            }
        };
    }

    public static void showNotification(Context context, String title, String text, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it as it was, so this runs on every
            // call.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Falls back to a system icon when the application info has no icon id.
        builder.setSmallIcon(context.getApplicationInfo().icon > 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setAutoCancel(true);
        if (text != null) {
            builder.setContentText(text);
        }
        // Posting an id that is already shown replaces that notification, and the set still holds
        // the id only once.
        nm.notify(id, builder.build());
        synchronized (shownNotifications) {
            shownNotifications.add(id);
        }
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
        synchronized (shownNotifications) {
            // The id leaves the set even when no NotificationManager was found.
            shownNotifications.remove(id);
        }
    }

    public static boolean isNotifying() {
        synchronized (shownNotifications) {
            // True while any id passed to showNotification has not yet gone through
            // cancelNotification.
            return !shownNotifications.isEmpty();
        }
    }

    /** Where a tapped banner or hot picture leads: its page in the in-app browser; null when it names none. */
    public static Intent getPicHotIntent(Context context, PicHot picHot) {
        // A null picture or an empty href gives null, so the caller opens nothing.
        if (picHot == null || TextUtils.isEmpty(picHot.getHref())) {
            return null;
        }
        return WebPageActivity.buildSimpleIntent(context, picHot.getHref(), picHot.getTitle());
    }

    /** Opens the share panel for a feed's page. */
    public static void share(Activity activity, FeedDetailInfo feed) {
        // feed must not be null; both feed share methods send the nickname, the content and the
        // share address as a SharePost.
        sharePost(activity, feed.getNickname(), feed.getContent(), feed.getShare_url());
    }

    /** Opens the share panel for a feed of a list. */
    public static void shareFeed(Activity activity, FeedSimpleInfo feed) {
        sharePost(activity, feed.getNickname(), feed.getContent(), feed.getShare_url());
    }

    private static void sharePost(Activity activity, String nickname, String content, String url) {
        new ShareDialog(activity, ShareDialog.ShareType.SharePost)
                .setShareContent(nickname, content, url, new String[]{nickname, content}).show();
    }

    /** Opens the share panel for a page the server describes (title, text, address). */
    public static void showShare(Activity activity, ShareInfo info) {
        // The same panel as sharePost, but of type DanTeng and with the page's name in place of a
        // nickname.
        new ShareDialog(activity, ShareDialog.ShareType.DanTeng)
                .setShareContent(info.getName(), info.getContent(), info.getShare_url(),
                        new String[]{info.getName(), info.getContent()}).show();
    }
}
