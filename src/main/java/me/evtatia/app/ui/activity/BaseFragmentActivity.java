/*
 * Abstract base activity offering network and login checks, optional keyboard dismissal for
 * touches outside a focused EditText, and forwarding of activity results to attached fragments.
 * Both checks read state from the application object. checkLogin treats its argument as bit flags
 * that choose a toast, a redirect to the login screen, or both. Subclasses set clearFocusOnTouch
 * to turn the focus behavior on.
 */
package me.evtatia.app.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.ui.activity.base.BaseUmengActivity;
import me.evtatia.app.ui.activity.welcome.LoginActivity;
import me.evtatia.app.utils.EvtaTiaUtils;

/** 
 * App基Activity
 *  
 */
public abstract class BaseFragmentActivity extends BaseUmengActivity {
	
	/**
	 * 跳转到登陆窗口
	 */
	public final int redirectLoginFlag = 2;
	
	/**
	 * 提示登陆
	 */
	public final int toastLoginFlag = 4;
	
	/**
	 * 当点击到可编辑框时，查看点击位置是否可编辑框位置外，
	 * 如果在外则隐藏键盘，清除焦点
	 */
	public boolean clearFocusOnTouch = false;

	/**
	 * 判断网络是否可用
	 * 
	 * @param flag
	 *            是否提示
	 * @return
	 */
	public boolean checkNetwork(boolean flag) {
		EvtaTiaApplication application = EvtaTiaUtils
				.getApplication(BaseFragmentActivity.this);
		if (!application.isNetworkConnected()) {
			if (flag) {
				EvtaTiaUtils.toast(BaseFragmentActivity.this, "网络不可用");
			}
			return false;
		}
		return true;
	}
	
	/**
	 * 提示登录
	 * @return
	 */
	public boolean checkLoginWithPrompt() {
		// 2 | 4 equals 6, setting both redirectLoginFlag and toastLoginFlag, so a logged-out user
		// gets the toast and the login screen.
		return checkLogin(2 | 4);
	}

	/**
	 * 判断是否登陆
	 * 
	 * @param flag
	 *            是否提示登陆窗口
	 */
	public boolean checkLogin(int flag) {
		EvtaTiaApplication application = EvtaTiaUtils
				.getApplication(BaseFragmentActivity.this);
		if (!application.isLoggedIn()) {
			// Flags are tested as bits: 4 only toasts, 2 only redirects, 6 does both, and 0 just
			// returns false.
			if ((flag & toastLoginFlag) != 0) {
				EvtaTiaUtils.toast(BaseFragmentActivity.this, "您还未登录");
			}
			if ((flag & redirectLoginFlag) != 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				// Request code 0x1 << 9 is 512; the result arrives in onActivityResult below and
				// is passed on to the fragments.
				startActivityForResult(intent, 0x1 << 9);
			}
			return false;
		}
		return true;
	}

	public boolean isPointInView(View targetView, int x, int y) {
		Rect rect = new Rect();
		targetView.getGlobalVisibleRect(rect);
		return rect.contains(x, y);
	}
	
	/**
	 * 当点击到可编辑框时，查看点击位置是否可编辑框位置外，
	 * 如果在外则隐藏键盘，清除焦点
	 */
	private void clearFocusIfTouchedOutside(View targetView, MotionEvent ev) {
		Rect rect = new Rect();
		targetView.getGlobalVisibleRect(rect);
		// Raw event coordinates are screen-based, like the global visible rect, so the test holds
		// however deeply the view is nested.
		if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
        	targetView.clearFocus();
			EvtaTiaApplication application = EvtaTiaUtils.getApplication(BaseFragmentActivity.this);
			application.hideKeyboard(targetView);
        }
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The touch is dispatched first, and its return value is passed through unchanged after
		// the focus check.
		boolean result = super.dispatchTouchEvent(ev);
        if (clearFocusOnTouch && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
            	clearFocusIfTouchedOutside(v, ev);
            }
        }
        return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		FragmentManager manager = getSupportFragmentManager();
		List<Fragment> fragments = manager.getFragments();
		// Both the list and each entry are null-checked before the result is forwarded.
		if (fragments != null && !fragments.isEmpty()) {
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
}
