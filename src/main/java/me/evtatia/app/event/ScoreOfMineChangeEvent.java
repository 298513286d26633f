/*
 * Bus event carrying an id and a success flag, tagged with its full class name for BusMessager
 * filters.
 */
package me.evtatia.app.event;

public class ScoreOfMineChangeEvent extends BusEvent {
	private String id;
	private boolean success;

	public ScoreOfMineChangeEvent(String id, boolean success) {
		this.id = id;
		this.success = success;
		this.type = "me.evtatia.app.event.ScoreOfMineChangeEvent";
	}

	public String getId() {
		return id;
	}

	public boolean isSuccess() {
		return success;
	}

}
