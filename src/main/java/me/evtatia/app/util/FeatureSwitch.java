package me.evtatia.app.util;

public class FeatureSwitch {

    public static boolean isEnabled() {
        // Always returns true.
        boolean isEnabled = true;
        return isEnabled;
    }
}
