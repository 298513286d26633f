/*
 * Bus event that carries an integer action code chosen by whoever posts it.
 */
package me.evtatia.app.event;

public class AccountEvent extends BusEvent {
	public int action = -1;

	public AccountEvent(int action) {
		this.action = action;
		this.type = "me.evtatia.app.event.AccountEvent";
	}

}
