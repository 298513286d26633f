/*
 * Gives the app's dialogs the Theme_EvtaTia_Dialog style and SafeDialog's show and dismiss
 * behaviour, and keeps the activity for subclasses to use.
 */
package me.evtatia.app.ui.dialog;

import android.app.Activity;

import com.calmetro.evtatia.R;

/**
 * The base of the app's own dialogs on an activity: the app's dialog theme, and shown or
 * dismissed safely while the activity goes away.
 */
public class BaseDialog extends SafeDialog {
    protected final Activity activity;

    public BaseDialog(Activity activity) {
        super(activity, R.style.Theme_EvtaTia_Dialog);
        this.activity = activity;
    }
}
