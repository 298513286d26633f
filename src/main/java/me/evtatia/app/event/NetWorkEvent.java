/*
 * Bus event whose String type field names this class. getType returns the int network kind
 * instead, and netWorkInfo stays null until setNetWorkInfo is called.
 */
package me.evtatia.app.event;

/**
 * The network came up: type 0 Wi-Fi, 1 mobile data, with the text to show about it.
 */
public class NetWorkEvent extends BusEvent {
	private int netType;
	private String netWorkInfo;

	public NetWorkEvent(int type) {
		this.netType = type;
		this.type = "me.evtatia.app.event.NetWorkEvent";
	}

	public int getType() {
		return netType;
	}

	public String getNetWorkInfo() {
		return netWorkInfo;
	}

	public void setNetWorkInfo(String netWorkInfo) {
		this.netWorkInfo = netWorkInfo;
	}
}
