/*
 * Resolves a string resource id through the application-wide instance rather than a caller's
 * Context.
 */
package me.evtatia.app.util;

import me.evtatia.app.EvtaTiaApplication;

public class ResourceStrings {

    public static String getString(int resId) {
        return EvtaTiaApplication.getInstance().getString(resId);
    }
}
