/*
 * Holds the shape arrays, the total size, the song and the track index for building a six-line
 * layout; it has no methods.
 */
package me.evtatia.app.player.decorate.multipleRows;

import me.evtatia.app.player.decorate.BeatShape;
import me.evtatia.app.player.decorate.MeasureGroupShape;
import me.evtatia.app.player.decorate.MeasureShape;
import me.evtatia.app.player.parse.Song;

public class SixlineBuider {

	MeasureGroupShape[] measureGroupShapeArr = new MeasureGroupShape[0];
	MeasureShape[] measureShapeArr = new MeasureShape[0];
	BeatShape[] beatShapeArr = new BeatShape[0];

	float totalWidth, totalHeight;
	Song song;
	int trackIndex;
}
