package me.evtatia.app.ui.course;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;

import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** Finding list rows by their text, and hosting a list fragment, for the teacher and lesson tests. */
public final class LessonTestSupport {

    private LessonTestSupport() {
    }

    /** The shown text view with exactly this text, once the list has laid it out. */
    public static View text(final Activity activity, final String text) throws Exception {
        final View[] found = new View[1];
        AccountTestSupport.await(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The row (R.id.item or the row root) holding the given text, as a tap on it lands there. */
    public static View row(Activity activity, String text, int itemId) throws Exception {
        View v = text(activity, text);
        while (v.getId() != itemId) v = (View) v.getParent();
        return v;
    }

    /** A fragment no screen of the program hosts yet, shown in a plain activity. */
    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        return activity;
    }
}
