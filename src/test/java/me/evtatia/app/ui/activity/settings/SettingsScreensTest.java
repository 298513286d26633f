/*
 * Exercises the screens reached from SettingActivity and from the reminder alarm, each test
 * starting signed in as the same student. Most tests use fromHub, which taps a hub row, checks
 * which screen the row starts, and builds that screen from the started intent, so a changed row id
 * or target fails there first. Other tests build a screen directly. Each test then checks what the
 * screen stored, reading it back through PreferenceHelper or AppSettings. The alarm tests drive
 * the slide-to-stop control with synthetic touch events on a slider laid out at a fixed size.
 */
package me.evtatia.app.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calmetro.evtatia.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.LocalDate;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.ui.activity.SettingActivity;
import me.evtatia.app.ui.activity.StartedScreens;
import me.evtatia.app.ui.activity.VideoSettingActivity;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.activity.welcome.LoginActivity;
import me.evtatia.app.ui.activity.welcome.ProfileCompletedActivity;
import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util.PreferenceHelper;

/**
 * The screens the settings hub and the alarm open: invite friends, feedback, the practice reminder
 * with its alarm screen and time picker, video settings, function modes and privacy.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsScreensTest {

    /**
     * As a static ClassRule, one server lives through all the tests of this class, so whatever one
     * test stores on it is still there for the tests that run after it.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Before
    public void signIn() throws Exception {
        // The sign-in runs before every test, so every screen starts with this student's session
        // and with the user suffix that the keys in the mode test end in.
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
    }

    /** Clicks a row of the settings hub and opens the screen it starts. */
    private static <T extends Activity> T fromHub(int row, Class<T> screen) {
        // A new hub is built on every call, so the row's click handler runs against the current
        // sign-in.
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        hub.findViewById(row).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        // Checking the class here makes a wrong row fail at the hub rather than later, inside the
        // screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void theInviteListShowsWhoJoinedWithTheCode() throws Exception {
        final TextView code = (TextView) fromHub(R.id.friends, InvitationFriendActivity.class).findViewById(R.id.code);
        // The invite code comes back from the server, so the test waits until the view shows some
        // text before copying it.
        AccountTestSupport.await(() -> code.getText().length() > 0);
        // a new user signs in with QQ and gives the code when completing the profile
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.qq).performClick();
        // The QQ tap leads to ProfileCompletedActivity, which is opened next from the started
        // intents.
        final ProfileCompletedActivity profile = StartedScreens.open(ProfileCompletedActivity.class);
        ((EditText) profile.findViewById(R.id.nickname)).setText("Newcomer");
        ((EditText) profile.findViewById(R.id.code)).setText(code.getText());
        profile.findViewById(R.id.submit).performClick();
        // The test waits for the profile screen to finish after submit, so that the sign-in below
        // does not race the submission.
        AccountTestSupport.await(() -> profile.isFinishing());
        AccountTestSupport.signIn("13800000002", "student1");
        InvitationFriendActivity invite = fromHub(R.id.friends, InvitationFriendActivity.class);
        // onRefresh reloads the invite list so that it includes the newcomer who has just joined.
        invite.onRefresh();
        final View screen = invite.getWindow().getDecorView();
        // Each entry shows the name with its receive date, so the check relies on the server
        // dating the join as today in the test host's date.
        AccountTestSupport.await(() -> shadowOf(screen).innerText().contains("Newcomer 接收时间:" + LocalDate.now()));
        // 邀请 opens the share panel
        invite.findViewById(R.id.invate).performClick();
        // isShown is true only when wx and all its parents are visible, which means the share
        // panel is open.
        assertTrue(invite.findViewById(R.id.wx).isShown());
    }

    @Test
    public void sendsFeedback() throws Exception {
        FeedbackActivity feedback = fromHub(R.id.suggest, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.editor)).setText("The tuner needs a louder click.");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("反馈成功", AccountTestSupport.awaitToast());
    }

    @Test
    public void savesTheReminderAndArmsTheAlarm() throws Exception {
        SettingRemindActivity remind = fromHub(R.id.colock, SettingRemindActivity.class);
        ((CheckBox) remind.findViewById(R.id.remind_btn)).setChecked(true);
        TimePicker time = (TimePicker) remind.findViewById(R.id.remind_time_picker);
        // The picker is set to 7:30, which the hub later shows zero-padded as 07:30.
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        remind.findViewById(R.id.save).performClick();
        assertTrue(remind.isFinishing());
        assertTrue(AppSettings.isOpenCloseMode());
        // The test chooses no days, and the stored list still holds all seven, from 0 to 6,
        // separated by commas.
        assertEquals("0,1,2,3,4,5,6", AppSettings.getAlarmDaysRaw());
        AlarmManager alarms = (AlarmManager) EvtaTiaApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // Only the presence of a scheduled alarm is checked, not the time it fires.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // the hub's reminder row shows the time that was set
        TextView clock = (TextView) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.colockmsg);
        // Only the leading time is compared, so any text that follows it on the row may vary.
        assertTrue(clock.getText().toString().startsWith("07:30 "));
    }

    @Test
    public void alarmScreenRingsUntilSlidOff() throws Exception {
        // the host plays no sound: any source "lasts" a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SettingRemindActionActivity alarm = Robolectric.buildActivity(SettingRemindActionActivity.class).setup().get();
        Vibrator vibrator = (Vibrator) alarm.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The clock shows a time as two-digit hours and minutes, so only that pattern is matched.
        assertTrue(((TextView) alarm.findViewById(R.id.time_view)).getText().toString().matches("\\d\\d:\\d\\d"));
        View slider = laidOutSlider(alarm);
        // the 200-wide track is centred: the knob starts at x 105 and docks at x 271
        touch(slider, MotionEvent.ACTION_DOWN, 110);
        touch(slider, MotionEvent.ACTION_MOVE, 200);
        touch(slider, MotionEvent.ACTION_MOVE, 280);
        touch(slider, MotionEvent.ACTION_UP, 280);
        // Finishing the screen is the only sign checked that the slide stopped the alarm.
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void alarmSlidToTheTrackEndIsOff() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SettingRemindActionActivity alarm = Robolectric.buildActivity(SettingRemindActionActivity.class).setup().get();
        View slider = laidOutSlider(alarm);
        // the finger runs on to the track's right edge, so the knob would pass its dock at x 271
        touch(slider, MotionEvent.ACTION_DOWN, 110);
        // A single move straight to 299, just inside the track's end at 300, is expected to count
        // as docked, even though it overshoots 271.
        touch(slider, MotionEvent.ACTION_MOVE, 299);
        touch(slider, MotionEvent.ACTION_UP, 299);
        assertTrue(alarm.isFinishing());
    }

    /** The alarm screen's slider, laid out 400 by 60 and drawn once, which places its track and knob. */
    private static View laidOutSlider(SettingRemindActionActivity alarm) {
        View slider = alarm.findViewById(R.id.slide_btn);
        // EXACTLY specs fix the slider at 400 by 60 whatever its layout params say, so the x
        // values in the touch tests fall where their comments say.
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 400, 60);
        // The bitmap matches the layout size, so the draw pass sees the same 400 by 60 area the
        // slider was laid out in.
        slider.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 60, android.graphics.Bitmap.Config.ARGB_8888)));
        return slider;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Each event is at y 30, the vertical middle of the 60-high slider, with meta state 0; the
        // current uptime serves as both down time and event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 30, 0));
    }

    @Test
    public void timePickerReturnsTheChosenTime() {
        // The picker is opened at 6:15, passed under the same extra keys in which it returns its
        // result.
        Intent start = new Intent(EvtaTiaApplication.getInstance(), DialogTimePickerActivity.class).putExtra("hourOfDay", 6).putExtra("minute", 15);
        DialogTimePickerActivity picker = Robolectric.buildActivity(DialogTimePickerActivity.class, start).setup().get();
        TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
        assertEquals(6, (int) time.getCurrentHour());
        // Only the hour changes, so the minute in the result must still be the 15 given at start.
        time.setCurrentHour(21);
        picker.findViewById(R.id.sure_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(21, shadowOf(picker).getResultIntent().getIntExtra("hourOfDay", 0));
        // A missing extra would read back as the default 0, so it fails these checks because 21
        // and 15 are not 0.
        assertEquals(15, shadowOf(picker).getResultIntent().getIntExtra("minute", 0));
    }

    @Test
    public void functionModesAreKeptPerUserAndShownAgain() {
        // The keys read below end in _1002, the signed-in student's suffix, which is the same
        // AppSettings.userKeySuffix that SettingsPreferences appends to its keys.
        SettingsFunctionActivity modes = Robolectric.buildActivity(SettingsFunctionActivity.class).setup().get();
        modes.findViewById(R.id.image_mode_btn).performClick();
        modes.findViewById(R.id.quickly_mode_btn).performClick();
        // Game and pro modes share one key, game_pro_mode: the pro row stores false and the game
        // row stores true, and only the matching flag view is visible.
        modes.findViewById(R.id.pro_mode_btn).performClick();
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        assertTrue(prefs.getBoolean("game_image_mode_1002"));
        assertTrue(prefs.getBoolean("quickly_mode_1002"));
        // The default of true would come back if nothing had been stored, so reading false proves
        // that the pro tap wrote a value.
        assertFalse(prefs.getBooleanOrDefault("game_pro_mode_1002", true));
        modes.findViewById(R.id.game_mode_btn).performClick();
        assertTrue(prefs.getBoolean("game_pro_mode_1002"));
        assertEquals(View.VISIBLE, modes.findViewById(R.id.game_mode_flag).getVisibility());
        assertEquals(View.GONE, modes.findViewById(R.id.pro_mode_flag).getVisibility());

        // opened again, it shows the saved modes, and each tap switches one
        modes = Robolectric.buildActivity(SettingsFunctionActivity.class).setup().get();
        // getCreatedFromResId reports which drawable the image row was given, here the selected
        // one because of the earlier tap.
        assertEquals(R.drawable.setting_selected_btn, shadowOf(((ImageView) modes.findViewById(R.id.image_mode_btn)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, modes.findViewById(R.id.game_mode_flag).getVisibility());
        // The image and quick rows toggle, so a second tap stores false, while the pro tap writes
        // false to game_pro_mode again.
        modes.findViewById(R.id.image_mode_btn).performClick();
        modes.findViewById(R.id.quickly_mode_btn).performClick();
        modes.findViewById(R.id.pro_mode_btn).performClick();
        assertFalse(prefs.getBoolean("game_image_mode_1002"));
        assertFalse(prefs.getBoolean("quickly_mode_1002"));
        assertFalse(prefs.getBoolean("game_pro_mode_1002"));
        assertEquals(View.VISIBLE, modes.findViewById(R.id.pro_mode_flag).getVisibility());
    }

    @Test
    public void videoSettingsSetWhatTheVideoPlayerReads() {
        View video = fromHub(R.id.video_setting, VideoSettingActivity.class).getWindow().getDecorView();
        // The check boxes are found by tag, and the tags are the same strings that serve as
        // preference keys below.
        CheckBox cache = video.findViewWithTag("using_video_cache"), loop = video.findViewWithTag("video_play_loop");
        assertTrue(cache.isChecked());
        assertFalse(loop.isChecked());
        cache.performClick();
        loop.performClick();
        // Each read's default is the old value, so these assertions pass only if the taps actually
        // stored the new ones.
        assertFalse(PreferenceHelper.getInstance().getBooleanOrDefault("using_video_cache", true));
        assertTrue(PreferenceHelper.getInstance().getBooleanOrDefault("video_play_loop", false));
    }

    @Test
    public void privacyRowKeepsItsChoice() {
        SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().get();
        // The row toggles: the first tap stores true and the second stores false, each written as
        // soon as the row is clicked.
        privacy.findViewById(R.id.item_search_by_telephone_num).performClick();
        assertTrue(PreferenceHelper.getInstance().getBoolean("privacy_search_phone"));
        privacy.findViewById(R.id.item_search_by_telephone_num).performClick();
        assertFalse(PreferenceHelper.getInstance().getBoolean("privacy_search_phone"));
    }
}
