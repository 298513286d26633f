/*
 * Forwards each resume and pause to the analytics agent after the framework's own handling, so
 * subclasses that override these must call super for the agent to see them.
 */
package me.evtatia.app.ui.activity.base;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * The FragmentActivity base of every screen: reports each resume and pause of the screen to the
 * analytics agent.
 */
public class BaseUmengActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
