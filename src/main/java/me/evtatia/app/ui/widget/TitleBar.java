/*
 * Gives a screen the shared title bar views by passing its activity to ActionBarHolder, adding
 * nothing else.
 */
package me.evtatia.app.ui.widget;

import android.app.Activity;

/**
 * The title bar of a screen whose layout includes view_actionbar: the same views as
 * {@link ActionBarHolder} (titleText, leftContainer ...).
 */
public class TitleBar extends ActionBarHolder {

    public TitleBar(Activity activity) {
        super(activity);
    }
}
