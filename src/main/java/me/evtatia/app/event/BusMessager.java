/*
 * Passes BusEvents from the application's Otto bus on to locally registered receivers, matched by
 * type string. The receiver list is static and separate from the single instance, so regist works
 * at any time, but events only arrive after getInstance has registered that instance on the bus.
 */
package me.evtatia.app.event;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;

import me.evtatia.app.EvtaTiaApplication;

public class BusMessager {
	private static ArrayList<ReceiverImpl> sReceivers = new ArrayList<ReceiverImpl>();
	private static BusMessager sInstance;

	private BusMessager() {

	}

	@Subscribe
	public void onBusEvent(BusEvent event) {
		// Receivers must not call regist or remove from onEvent, since changing the list mid-walk
		// makes this ArrayList iterator throw ConcurrentModificationException.
		Iterator<ReceiverImpl> it = sReceivers.iterator();
		while (it.hasNext()) {
			ReceiverImpl next = it.next();
			if (next.hasFilter(event.type))
				next.onEvent(event);
		}
	}

	public static void regist(ReceiverImpl receiver) {
		if (receiver == null)
			return;
		// Duplicates are skipped; ReceiverImpl keeps Object equality, so only the very same object
		// counts as already present.
		if (!sReceivers.contains(receiver))
			sReceivers.add(receiver);
	}

	public static void remove(ReceiverImpl receiver) {
		if (receiver == null)
			return;
		if (sReceivers == null || !sReceivers.contains(receiver))
			return;
		sReceivers.remove(receiver);
	}

	/**
	 * Unregisters the shared instance from the bus and drops all receivers; getInstance afterwards
	 * builds and registers a new one.
	 */
	public static void clear() {
		if(sInstance != null)
			EvtaTiaApplication.getEventBus().unregister(sInstance);
		if (sReceivers != null)
			sReceivers.clear();
		sInstance =null;
	}

	public static BusMessager getInstance() {
		if (sInstance == null)
			EvtaTiaApplication.getEventBus().register(sInstance = new BusMessager());
		return sInstance;
	}

}
