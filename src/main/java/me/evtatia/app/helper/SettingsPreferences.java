package me.evtatia.app.helper;

import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util.PreferenceHelper;

/**
 * The practice options set on the function settings screen, kept per user like the other game
 * settings in {@link AppSettings}.
 */
public class SettingsPreferences {

    public static void setGameMode(boolean imageMode) {
        PreferenceHelper.getInstance().putBoolean("game_image_mode" + AppSettings.userKeySuffix(), imageMode);
    }

    public static void setQuicklyMode(boolean quicklyMode) {
        PreferenceHelper.getInstance().putBoolean("quickly_mode" + AppSettings.userKeySuffix(), quicklyMode);
    }

    public static boolean isGameMode() {
        return PreferenceHelper.getInstance().getBoolean("game_image_mode" + AppSettings.userKeySuffix());
    }

    public static boolean isQuicklyMode() {
        return PreferenceHelper.getInstance().getBoolean("quickly_mode" + AppSettings.userKeySuffix());
    }
}
