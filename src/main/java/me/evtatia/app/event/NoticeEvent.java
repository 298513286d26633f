/*
 * Bus event carrying an int array, typed by its class name.
 */
package me.evtatia.app.event;

/**
 * @ClassName: NoticeEvent
 */
public class NoticeEvent extends BusEvent {

	public int[] notice;

	public NoticeEvent(int[] notice) {
		this.notice = notice;
		type = NoticeEvent.class.getName();
	}
}
