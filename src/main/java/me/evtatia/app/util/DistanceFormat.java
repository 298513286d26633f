/*
 * Labels a distance given in kilometres. Values below 1 become truncated metres, so 0.2567 gives
 * 256m, or a localized near text at 1 m or less. Values of 1 and above are rounded to km, so 2.5
 * gives 3km, and zero or negative gives an empty string.
 */
package me.evtatia.app.util;

import com.calmetro.evtatia.R;

import me.evtatia.app.EvtaTiaApplication;

public class DistanceFormat {
	public static String formatDistance(double distance) {
		String distanceStr = "";
		if (distance > 0f && distance < 1f) {
			distance = distance * 1000;
			if (distance > 1) {
				distanceStr = (int)distance + "m";
			} else {
				distanceStr = EvtaTiaApplication.getInstance().getString(R.string.distance_close);
			}
		} else if (distance >=1) {
			distance = Math.round(distance);
			distanceStr = (long)distance + "km";
		}
		return distanceStr;
	}

}
