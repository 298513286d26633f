/*
 * Pairs an IReceiver with the type strings it wants; BusMessager asks hasFilter for each event and
 * calls onEvent only on a match. Build instances through create, since the constructor is
 * package-private.
 */
package me.evtatia.app.event;

public final class ReceiverImpl<E extends BusEvent> implements IReceiver<E> {
	private String[] filter = null;
	public IReceiver<E> receiver;

	ReceiverImpl(IReceiver<E> receiver, String[] filter) {
		this.receiver = receiver;
		this.filter = filter;
	}

	public boolean hasFilter(String type) {
		if (filter != null) {
			for (String f : filter) {
				// A null filter matches nothing; the event's type must be non-null whenever the
				// filter has entries, or equals is called on null.
				if (type.equals(f))
					return true;
			}
		}
		return false;
	}

	@Override
	public void onEvent(E event) {
		receiver.onEvent(event);
	}

	public static <T extends BusEvent> ReceiverImpl<T> create(
			IReceiver<T> receiver, String[] filter) {
		return new ReceiverImpl<T>(receiver, filter);
	}

}
