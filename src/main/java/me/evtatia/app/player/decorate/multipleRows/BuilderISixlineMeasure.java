/*
 * Contract for building six-line measure data from a song's track range, starting at the given
 * position with the given colors.
 */
package me.evtatia.app.player.decorate.multipleRows;

import android.content.Context;

import me.evtatia.app.player.decorate.AutoShapeHelper;
import me.evtatia.app.player.parse.Song;

public interface BuilderISixlineMeasure {
	SixlineBuider initSongRenderInfor(Context context, Song song,
			int beginTrack, int endTrack, float posY, float posX,
			AutoShapeHelper.Colors colors);
}
