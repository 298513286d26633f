/*
 * Checks CourseMenuDialog on its own, with only the plain Application and no activity. setItems
 * fills five entries from three lists that go together by position: labels, colour resources and
 * listeners. Each setMenuType call then hides or shows entries for one row state. Tapping an entry
 * hands the dialog's tag to that entry's listener and closes the dialog.
 */
package me.evtatia.app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.calmetro.evtatia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourseMenuDialogTest {

    /** Built as CourseManageFragment builds its row menu: edit, record, preview, submit, delete. */
    @Test
    public void menuFollowsTheRowStateAndHandsTheRowToTheChosenEntry() {
        Application app = RuntimeEnvironment.getApplication();
        // The dialog is built from the Application context and not from an activity.
        CourseMenuDialog menu = new CourseMenuDialog(app);
        final List<Object> clicked = new ArrayList<>();
        // One listener serves all five entries. It records the clicked view's tag, which shows
        // exactly what the dialog passes on.
        View.OnClickListener record = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v.getTag());
            }
        };
        List<View.OnClickListener> listeners = Arrays.asList(record, record, record, record, record);
        menu.setItems(Arrays.asList("编辑", "录制", "预览", "提交审核", "删除"),
                Arrays.asList(R.color.main_tab_color, R.color.main_tab_color, R.color.text_color_6, R.color.text_color_6, R.color.red),
                listeners);

        // A lesson under review with a video: it can be edited and previewed only.
        menu.setMenuType(2, false, true);
        assertTrue(menu.isShown(CourseMenuDialog.EDIT));
        assertFalse(menu.isShown(CourseMenuDialog.RECORD));
        assertTrue(menu.isShown(CourseMenuDialog.PREVIEW));
        assertFalse(menu.isShown(CourseMenuDialog.REVIEW));
        assertFalse(menu.isShown(CourseMenuDialog.DELETE));
        // The hidden state also reaches the layout: the fifth container is GONE, not only reported
        // so by isShown.
        assertEquals(View.GONE, menu.findViewById(R.id.menu_container_5).getVisibility());

        // A recorded demo with a video can't be submitted; a recorded lesson can.
        menu.setMenuType(1, true, true);
        // Only the second flag differs between these two calls, and it alone decides whether
        // REVIEW is shown.
        assertFalse(menu.isShown(CourseMenuDialog.REVIEW));
        menu.setMenuType(1, false, true);
        assertTrue(menu.isShown(CourseMenuDialog.REVIEW));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_container_3).getVisibility());

        Object row = new Object();
        // The tag set on the dialog is what arrives as v.getTag(), so a screen can pass the row it
        // opened the menu for.
        menu.setTag(row);
        menu.show();
        menu.findViewById(R.id.menu_container_3).performClick();
        assertEquals(1, clicked.size());
        assertSame(row, clicked.get(0));
        // Choosing an entry also dismisses the dialog.
        assertFalse(menu.isShowing());
    }
}
