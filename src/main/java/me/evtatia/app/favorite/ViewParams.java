/*
 * Bundles an activity, a view, a loading dialog, a key, a label and data into one value object.
 * create is the only way to build one and sets context to the same activity, while extra starts
 * null for callers to fill.
 */
package me.evtatia.app.favorite;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import me.evtatia.app.ui.dialog.LoadingDialog;

public class ViewParams {
    public Context context;
    public FragmentActivity activity;
    public View view;
    public LoadingDialog listener;

    public String key;

    public String label;

    public Object data;

    public Object extra;

    private ViewParams() {
    }

    public static synchronized ViewParams create(FragmentActivity activity, View v, LoadingDialog l, String key, String label, Object data) {
        ViewParams params = new ViewParams();
        params.activity = activity;
        params.context = activity;
        params.view = v;
        params.listener = l;
        params.key = key;
        params.label = label;
        params.data = data;
        return params;
    }
}
