/*
 * Base of the own-items screens. Each subclass passes a title to the constructor and supplies
 * createList. onCreate builds a title bar over a frame, then adds the subclass's list for the
 * signed-in uid to that frame. setContentUnderTitle is also used by other screens that need only a
 * title bar over one view.
 */
package me.evtatia.app.ui.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calmetro.evtatia.R;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.widget.TitleBar;

/**
 * A screen of the signed-in user's own items: the title bar over one list fragment.
 */
public abstract class MineListActivity extends BaseFragmentActivity {

    private final String title;

    protected MineListActivity(String title) {
        this.title = title;
    }

    /** The list of the user with this id. */
    protected abstract Fragment createList(long uid);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The frame gets a fixed id so the fragment transaction can target it and the restored
        // fragment finds its container after recreation.
        container.setId(R.id.fragments_container);
        setContentUnderTitle(this, title, container);
        // Added only on a fresh start, since after recreation the restored fragment is reused; the
        // uid is read from the application at that moment.
        if (savedInstanceState == null) {
            long uid = EvtaTiaApplication.getInstance().getUid();
            getSupportFragmentManager().beginTransaction().add(R.id.fragments_container, createList(uid)).commit();
        }
    }

    /** Shows the title bar (its back button closes the screen) above the body, which fills the rest. */
    public static void setContentUnderTitle(final Activity activity, String title, View body) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        activity.getLayoutInflater().inflate(R.layout.view_actionbar, content);
        // Height 0 with weight 1 makes the body take all the height left under the bar.
        content.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(content);
        TitleBar titleBar = new TitleBar(activity);
        titleBar.titleText.setText(title);
        titleBar.leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
