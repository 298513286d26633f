/*
 * Event object carrying one tag string, given at construction, read through getTag.
 */
package me.evtatia.app.model;

public class AddTagEvent {

	String tag;

	public AddTagEvent(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return tag;
	}
}
