/*
 * Base for fragment-hosting screens that adds network and login checks, optional keyboard
 * dismissal on outside taps, and forwarding of activity results to the attached fragments.
 * checkLogin can start LoginActivity for a result with request code 512. That result comes back
 * through onActivityResult, which hands it to every non-null fragment from the support
 * FragmentManager. dispatchTouchEvent handles the keyboard dismissal only when clearFocusOnTouch
 * is set.
 */
package me.evtatia.app.ui.activity.base;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import me.evtatia.app.ui.activity.welcome.LoginActivity;
import me.evtatia.app.utils.EvtaTiaUtils;

public abstract class BaseFragmentActivity extends BaseUmengActivity {

    /**
     * Off by default; a subclass sets it to clear focus when the user touches outside the focused
     * EditText.
     */
    public boolean clearFocusOnTouch = false;

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that isDestroyed reports true from the start of teardown.
        destroyed = true;
        super.onDestroy();
    }

    private boolean destroyed;

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean checkNetwork(boolean toast) {
        if (!EvtaTiaUtils.getApplication(this).isNetworkConnected()) {
            if (toast)
                EvtaTiaUtils.toast(this, "网络不可用");
            return false;
        }
        return true;
    }

    public boolean checkLoginAndRedirect() {
        // FLAG_LOGIN | FLAG_TOAST is 2 | 4 = 6, so a logged-out user gets both the toast and the
        // login screen.
        return checkLogin(FLAG_LOGIN | FLAG_TOAST);
    }

    public final int FLAG_LOGIN = 1 << 1;
    public final int FLAG_TOAST = 1 << 2;

    public boolean checkLogin(int flag) {
        if (!EvtaTiaUtils.getApplication(this).isLoggedIn()) {
            // Each flag bit acts on its own; a flag of 0 only returns false, with no feedback to
            // the user.
            if ((flag & FLAG_TOAST) != 0)
                EvtaTiaUtils.toast(this, "您还未登录");
            if ((flag & FLAG_LOGIN) != 0) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 512);
            }

            return false;
        }
        return true;
    }

    public boolean isPointInView(View view, int x, int y) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains(x, y);
    }

    // 点击输入框以外区域时清除焦点并收起软键盘
    private void clearFocusOutside(View editText, MotionEvent event) {
        Rect rect = new Rect();
        editText.getGlobalVisibleRect(rect);
        if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
            editText.clearFocus();
            EvtaTiaUtils.getApplication(this).hideKeyboard(editText);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event is dispatched normally first and its result is returned unchanged. The focus
        // check only adds side effects on ACTION_DOWN.
        boolean returnValue = super.dispatchTouchEvent(event);
        if (clearFocusOnTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
            View editText = getCurrentFocus();
            if (editText instanceof EditText)
                clearFocusOutside(editText, event);
        }
        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty())
            return;
        for (Fragment fragment : fragments) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
