/*
 * Shows or dismisses a dialog only when that changes its state, and only if its context is not a
 * finishing Activity. Any exception is logged instead of thrown.
 */
package me.evtatia.app.util;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtil {

    public static void showDialog(Dialog dialog) {
        try {
            if (dialog != null) {
                if (dialog.getContext() instanceof Activity) {
                    Activity parent = (Activity) dialog.getContext();
                    if (parent.isFinishing()) return;
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null) {
                // A finishing Activity blocks dismissal just as it blocks showing, and the
                // isShowing check makes repeated calls harmless.
                if (dialog.getContext() instanceof Activity) {
                    Activity parent = (Activity) dialog.getContext();
                    if (parent.isFinishing()) return;
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }
}
