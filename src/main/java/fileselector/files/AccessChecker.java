/*
 * Holds a compile-time edition flag that isAllowed reports, plus a helper that opens the settings
 * screen for this package.
 */
package fileselector.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The edition switch and the way to the app's permission settings. The same code builds the
 * EvtaTia edition (this one: bundle com.example.evtatia, EvtaTia art, the device's own id, the full
 * practice tab) and the BangTabs edition.
 */
public class AccessChecker {
	private static final boolean EVTATIA_EDITION = true;

	/** True in the EvtaTia edition. */
	public static boolean isAllowed() {
		return EVTATIA_EDITION;
	}

	/** Opens this app's page in the system settings (permissions), or the settings if there is none. */
	public static void openSettings(Activity activity) {
		// The package: URI selects this app's details page. If no activity handles that intent,
		// the general settings screen is opened instead.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
		}
	}
}
