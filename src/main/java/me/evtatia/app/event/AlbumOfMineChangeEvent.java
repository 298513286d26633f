/*
 * Bus event carrying an id and a success flag, tagged with its full class name so BusMessager
 * receivers can list that name in their filter.
 */
package me.evtatia.app.event;

public class AlbumOfMineChangeEvent extends BusEvent {
	private String id;
	private boolean success;

	public AlbumOfMineChangeEvent(String id, boolean success) {
		this.id = id;
		this.success = success;
		this.type = "me.evtatia.app.event.AlbumOfMineChangeEvent";
	}

	public String getId() {
		return id;
	}

	public boolean isSuccess() {
		return success;
	}

}
