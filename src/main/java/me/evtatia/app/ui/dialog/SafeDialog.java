/*
 * Overrides Dialog's show and dismiss. show returns without showing when getContext() is an
 * Activity that is finishing. dismiss drops the IllegalArgumentException that super.dismiss() can
 * throw.
 */
package me.evtatia.app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * A Dialog that is safe to show or dismiss while its activity is going away: it is not shown for
 * a finishing activity, and dismissing a dialog whose window is already gone does nothing.
 */
public class SafeDialog extends Dialog {

    public SafeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        Context context = getContext();
        // Any other context shows as usual.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        try {
            // Only IllegalArgumentException is swallowed; other exceptions still propagate.
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was already removed with its activity
        }
    }
}
