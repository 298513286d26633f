/*
 * Reports a feature as enabled; isEnabled returns true unconditionally.
 */
package me.evtatia.app.util;

public class FeatureSwitch {

    public static boolean isEnabled() {
        return true;
    }
}
