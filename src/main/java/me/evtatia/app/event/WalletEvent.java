/*
 * Bus event tagged with this class name in its String type field. getType returns the int wallet
 * type passed in, and isSuccess reports whether the change succeeded.
 */
package me.evtatia.app.event;

/**
 * A change of the wallet: type 1 a bank card was bound, 2 an Alipay account was bound, 3 a
 * withdrawal was made.
 */
public class WalletEvent extends BusEvent {
	private boolean success;
	private int walletType;

	public WalletEvent(boolean success, int type) {
		this.success = success;
		this.walletType = type;
		this.type = "me.evtatia.app.event.WalletEvent";
	}

	public boolean isSuccess() {
		return success;
	}

	public int getType() {
		return walletType;
	}
}
