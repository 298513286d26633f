/*
 * Carrier for one DownloadLessonInfo; not a BusEvent, so BusMessager does not route it.
 */
package me.evtatia.app.event;

import me.evtatia.app.model.local.DownloadLessonInfo;

public class UpdateDownloadEvent {
	public DownloadLessonInfo info;

}
