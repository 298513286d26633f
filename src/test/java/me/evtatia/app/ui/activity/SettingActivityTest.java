/*
 * Checks SettingActivity row by row. Before each test, open() starts the app and signs in; hub()
 * then builds the screen and stores it in the activity field that the assertions query. The write
 * helper makes files of a set size, so cache clearing and log upload have something to size or
 * remove. Dialogs are reached through ShadowDialog's latest dialog, so each test reads it right
 * after the click that opens it.
 */
package me.evtatia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.ui.activity.settings.SettingsAboutUsActivity;
import me.evtatia.app.ui.dialog.ConfirmDialog;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** The settings hub: cache size and clearing, replay mode, uploading the error log, about us, the help page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();
    /**
     * Set by hub(); it stays null in a test that has not called hub().
     */
    private SettingActivity activity;

    @Before
    public void open() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
    }

    /**
     * Creates any missing parent directories and writes the given number of zero bytes, replacing
     * any earlier content.
     */
    private static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private SettingActivity hub() {
        // Assigns the field and returns the same activity, so a test can chain a findViewById
        // call.
        return activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void showsCacheSizeAndClearsIt() throws Exception {
        // 2048 bytes make 2 KB, so the cache total is at least in kilobytes and its label ends
        // with "KB".
        File cached = write(new File(EvtaTiaApplication.getInstance().getExternalCacheDir(), "img/a.jpg"), 2048);
        hub();
        final TextView info = (TextView) activity.findViewById(R.id.clean_info);
        // the size of everything in the cache: the file and what the app keeps there itself
        AccountTestSupport.await(() -> info.getText().toString().endsWith("KB"));
        activity.findViewById(R.id.clean_btn).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button carries the cancel label, which shows this dialog is the clear-cache
        // question.
        assertEquals("取消", question.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing runs in the background, so the test waits until both the file is gone and the
        // size label is empty.
        AccountTestSupport.await(() -> !cached.exists() && info.getText().length() == 0);
    }

    @Test
    public void choosesReplayMode() throws Exception {
        hub().findViewById(R.id.tv_replay).performClick();
        ListView modes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Choosing list position 2 must store replay mode 2 app-wide and put the game-mode label
        // on the row.
        shadowOf(modes).performItemClick(2);
        assertEquals(2, EvtaTiaApplication.getReplayMode());
        assertTrue(((TextView) activity.findViewById(R.id.tv_replay)).getText().toString()
                .contains(activity.getString(R.string.replay_game_mode)));
    }

    @Test
    public void uploadsTheErrorLog() throws Exception {
        File log = write(new File(Environment.getExternalStorageDirectory(), "evtatia/log/error.log"), 64);
        hub().findViewById(R.id.error_log).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getSureButton().performClick();
        AccountTestSupport.await(() -> !log.exists());
        // After the upload the log file is gone and exactly one other entry remains in its
        // directory.
        assertEquals(1, log.getParentFile().list().length);
    }

    @Test
    public void aboutUsShowsTheVersion() {
        hub().findViewById(R.id.aboutus).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsAboutUsActivity.class.getName(), about.getComponent().getClassName());
        SettingsAboutUsActivity screen = Robolectric.buildActivity(SettingsAboutUsActivity.class, about).setup().get();
        // The about screen's text must include the version string "1.0".
        assertTrue(shadowOf(screen.getWindow().getDecorView()).innerText().contains("1.0"));
    }

    @Test
    public void opensTheHelpPage() {
        hub().findViewById(R.id.help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), help.getComponent().getClassName());
        // The help row opens the in-app web page with this title extra.
        assertEquals("帮助中心", help.getStringExtra("title"));
    }
}
