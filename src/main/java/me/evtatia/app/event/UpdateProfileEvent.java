/*
 * Bus event whose type string is supplied by the caller rather than fixed to the class name.
 */
package me.evtatia.app.event;

/**
 * 更新用户信息
 *
 */
public class UpdateProfileEvent extends BusEvent {
	String tag;
	int eventType;

	public UpdateProfileEvent(int eventType, String type,String tag) {
		this.type = type;
		this.eventType =eventType;
		this.tag = tag;
	}
	
	public String getTag() {
		return tag;
	}
	
	/**
	 * Returns the int eventType, not the BusEvent type string used for filtering.
	 */
	public int getType() {
		return eventType;
	}

}
