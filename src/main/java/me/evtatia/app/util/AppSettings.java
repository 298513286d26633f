/*
 * Reads and writes app preferences through PreferenceHelper as static accessors. Keys built with
 * userKeySuffix keep one copy per logged-in uid and one for the logged-out state, while the
 * check-time, step and metronome keys are shared. Class initialization fills the weekday name
 * table and writes the pro-mode and metronome values. The game-default getters return saved
 * choices only after saveGameDefaults has run for the current user, and fixed fallbacks before
 * that.
 */
package me.evtatia.app.util;

import android.text.TextUtils;

import java.util.HashMap;

import me.evtatia.app.EvtaTiaApplication;

public class AppSettings {

    /**
     * Appends "_" plus the uid when logged in and "_0" otherwise, e.g. uid 42 gives
     * "game_pro_mode_42", so logging in or out changes which stored values the suffixed accessors
     * see.
     */
    public static String userKeySuffix() {
        return "_" + (EvtaTiaApplication.getInstance().isLoggedIn() ? String.valueOf(EvtaTiaApplication.getInstance().getLogin().getUid()) : "0");
    }

    public static boolean hasPreference(String key){
        return PreferenceHelper.getInstance().getBoolean(key);
    }

    public static void markCompleted(String key) {
        PreferenceHelper.getInstance().putBoolean(key, true);
    }

    /**
     * Reads false until markCheckTimeSet has run.
     */
    public static boolean isCheckTimeSet() {
        return PreferenceHelper.getInstance().getBooleanOrDefault("has_set_check_time", false);
    }

    public static void markCheckTimeSet() {
        PreferenceHelper.getInstance().putBoolean("has_set_check_time", true);
    }

    public static boolean isCheckTimeNotified() {
        return PreferenceHelper.getInstance().getBooleanOrDefault("has_notify_check_time_state", false);
    }

    public static void markCheckTimeNotified() {
        PreferenceHelper.getInstance().putBoolean("has_notify_check_time_state", true);
    }

    /**
     * Reads 0 until a time has been saved.
     */
    public static int getGuitarPlayCheckTime() {
        return PreferenceHelper.getInstance().getIntOrDefault("guitar_play_check_time", 0);
    }

    public static void setGuitarPlayCheckTime(int time) {
        PreferenceHelper.getInstance().putInt("guitar_play_check_time", time);
    }

    /**
     * Stored under the key plus "_step", e.g. "intro" becomes "intro_step", with no user suffix.
     */
    public static void setStepValue(String key, int value) {
        PreferenceHelper.getInstance().putInt(key + "_step", value);
    }

    public static int getStepValue(String key) {
        return PreferenceHelper.getInstance().getInt(key + "_step");
    }

    public static void setGameProMode(boolean b) {
        PreferenceHelper.getInstance().putBoolean("game_pro_mode" + userKeySuffix(), b);
    }

    /**
     * True for a user who has never stored a choice.
     */
    public static boolean isGameProMode() {
        return PreferenceHelper.getInstance().getBooleanOrDefault("game_pro_mode" + userKeySuffix(), true);
    }

    public static void setOpenCloseMode(boolean b) {
        PreferenceHelper.getInstance().putBoolean("open_close_mode" + userKeySuffix(), b);
    }

    public static boolean isOpenCloseMode() {
        return PreferenceHelper.getInstance().getBoolean("open_close_mode" + userKeySuffix());
    }

    public static void setAlarmDays(String days) {
        PreferenceHelper.getInstance().putString("alarm_days" + userKeySuffix(), days);
    }

    /**
     * Splits the stored comma-separated day codes, e.g. "1,3,5" gives three entries; a missing or
     * empty value gives a zero-length array.
     */
    public static String[] getAlarmDaysArray() {
        String alarmDays = PreferenceHelper.getInstance().getString("alarm_days" + userKeySuffix());
        String[] days = new String[0];
        if (!TextUtils.isEmpty(alarmDays)) {
            days = alarmDays.split(",");
        }
        return days;
    }

    private static final HashMap<String, String> WEEKDAY_NAMES = new HashMap<>();

    static {
        // Day codes "0" through "6" map to the one-character day names that getAlarmDaysLabel
        // joins.
        WEEKDAY_NAMES.put("0", "日");
        WEEKDAY_NAMES.put("1", "一");
        WEEKDAY_NAMES.put("2", "二");

        WEEKDAY_NAMES.put("3", "三");
        WEEKDAY_NAMES.put("4", "四");
        WEEKDAY_NAMES.put("5", "五");
        WEEKDAY_NAMES.put("6", "六");
        // Runs on the first use of this class and stores default pro mode and metronome
        // values only where none are stored yet.
        setGameProMode(PreferenceHelper.getInstance().getBooleanOrDefault("game_pro_mode" + userKeySuffix(), true));
        // The pro-mode line above reads the login state through userKeySuffix, so the first use of
        // this class calls EvtaTiaApplication.getInstance().
        setMetronomeSubValue(PreferenceHelper.getInstance().getIntOrDefault("tool_metronome_sub_value", 4));
        setMetronomeUpValue(PreferenceHelper.getInstance().getIntOrDefault("tool_metronome_up_value", 4));
        setMetronomeValue(PreferenceHelper.getInstance().getIntOrDefault("tool_metronome_value", 120));
    }

    /**
     * Picks a label for the stored day codes: empty stays "", two codes from 0 and 6 such as "0,6"
     * give the weekend label, and five codes from 1 to 5 such as "1,2,3,4,5" give the workday
     * label. Seven entries give the every-day label, and anything else gives the weekly prefix
     * followed by day names.
     */
    public static String getAlarmDaysLabel() {
        String alarmDays = PreferenceHelper.getInstance().getString("alarm_days" + userKeySuffix());
        String label = "";
        if (!TextUtils.isEmpty(alarmDays)) {
            // matches tests the whole string, so "0,6,1" fails here and in the workday test and
            // ends in the weekly branch.
            if (alarmDays.matches("([0|6],*){2}")) {
                label = "双休日";
            } else if (alarmDays.matches("([1-5],*){5}")) {
                label = "工作日";
            } else {
                String[] days = alarmDays.split(",");
                if (days.length == 7) {
                    label = "每天";
                } else {
                    StringBuffer buf = new StringBuffer("每周");
                    for (int i = 0; i < days.length; i++) {
                        // Codes missing from WEEKDAY_NAMES are skipped; e.g. "1,3" becomes the
                        // weekly prefix, then the names for 1 and 3 with a comma between.
                        if (WEEKDAY_NAMES.containsKey(days[i])) {
                            if (i == days.length - 1) {
                                buf.append(WEEKDAY_NAMES.get(days[i]));
                            } else {
                                buf.append(WEEKDAY_NAMES.get(days[i])).append(",");
                            }
                        }
                    }
                    label = buf.toString();
                }
            }
        }
        return label;
    }

    public static String getAlarmDaysRaw() {
        return PreferenceHelper.getInstance().getString("alarm_days" + userKeySuffix());
    }

    public static void setAlarmTime(long time) {
        PreferenceHelper.getInstance().putLong("alarm_time" + userKeySuffix(), time);
    }

    public static long getAlarmTime() {
        return PreferenceHelper.getInstance().getLong("alarm_time" + userKeySuffix());
    }

    /**
     * Sets the has_setted_game_settings flag for this user, which switches every game-default
     * getter below from its fixed fallback to the saved value.
     */
    public static void saveGameDefaults(boolean metronome, boolean countting, boolean proMode,boolean record, boolean number, boolean chordLabel, boolean openMode) {
        PreferenceHelper.getInstance().putBoolean("has_setted_game_settings" + userKeySuffix(), true);
        PreferenceHelper.getInstance().putBoolean("game_default_settings_of_metronome" + userKeySuffix(), metronome);
        PreferenceHelper.getInstance().putBoolean("game_default_settings_of_back_count" + userKeySuffix(), countting);
        PreferenceHelper.getInstance().putBoolean("game_default_settings_of_practice_mode" + userKeySuffix(), proMode);
        PreferenceHelper.getInstance().putBoolean("game_default_settings_of_auto_record" + userKeySuffix(), record);
        PreferenceHelper.getInstance().putBoolean("game_default_settings_of_number_notation_state" + userKeySuffix(), number);
        PreferenceHelper.getInstance().putBoolean("game_default_settings_of_chord_name" +userKeySuffix(), chordLabel);
        PreferenceHelper.getInstance().putBoolean("game_default_settings_of_open_step"+userKeySuffix(),openMode);
    }
    /**
     * Until saveGameDefaults runs for this user, the fallbacks are false for number notation,
     * chord name, practice mode and open step, and true for metronome, back count and auto record.
     */
    public static boolean isNumberNotationDefault(){
       return PreferenceHelper.getInstance().getBoolean("has_setted_game_settings" + userKeySuffix()) ?
        PreferenceHelper.getInstance().getBoolean("game_default_settings_of_number_notation_state" + userKeySuffix()) : false;
    }
    public static boolean isChordNameDefault(){
       return  PreferenceHelper.getInstance().getBoolean("has_setted_game_settings" + userKeySuffix()) ?
                        PreferenceHelper.getInstance().getBoolean("game_default_settings_of_chord_name" + userKeySuffix()) : false;
    }

    public static boolean isMetronomeDefault(){
        return PreferenceHelper.getInstance().getBoolean("has_setted_game_settings" + userKeySuffix()) ?
                PreferenceHelper.getInstance().getBoolean("game_default_settings_of_metronome" + userKeySuffix()) : true;
    }

    public static boolean isBackCountDefault(){
        return PreferenceHelper.getInstance().getBoolean("has_setted_game_settings" + userKeySuffix()) ?
                PreferenceHelper.getInstance().getBoolean("game_default_settings_of_back_count" + userKeySuffix()) : true;
    }

    public static boolean isPracticeModeDefault(){
        return PreferenceHelper.getInstance().getBoolean("has_setted_game_settings" + userKeySuffix()) ?
                PreferenceHelper.getInstance().getBoolean("game_default_settings_of_practice_mode" + userKeySuffix()) : false;
    }

    public static boolean isOpenStepDefault(){
        return PreferenceHelper.getInstance().getBoolean("has_setted_game_settings" + userKeySuffix()) ?
                PreferenceHelper.getInstance().getBoolean("game_default_settings_of_open_step"+ userKeySuffix()) : false;
    }

    public static boolean isAutoRecordDefault(){
        return PreferenceHelper.getInstance().getBoolean("has_setted_game_settings" + userKeySuffix()) ?
                PreferenceHelper.getInstance().getBoolean("game_default_settings_of_auto_record" + userKeySuffix()) : true;
    }

    /**
     * No default is passed here; the static block has already stored 4 when nothing was saved, and
     * likewise 4 and 120 for the next two getters.
     */
    public static int getMetronomeSubValue() {
        return PreferenceHelper.getInstance().getInt("tool_metronome_sub_value");
    }

    public static int getMetronomeUpValue() {
        return PreferenceHelper.getInstance().getInt("tool_metronome_up_value");
    }

    public static int getMetronomeValue() {
        return PreferenceHelper.getInstance().getInt("tool_metronome_value");
    }

    public static void setMetronomeSubValue(int value) {
        PreferenceHelper.getInstance().putInt("tool_metronome_sub_value", value);
    }

    public static void setMetronomeUpValue(int value) {
        PreferenceHelper.getInstance().putInt("tool_metronome_up_value", value);
    }

    public static void setMetronomeValue(int value) {
        PreferenceHelper.getInstance().putInt("tool_metronome_value", value);
    }
}
