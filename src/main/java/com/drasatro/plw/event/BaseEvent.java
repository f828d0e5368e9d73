/*
 * Base event holding one integer type, fixed at construction and 0 by default.
 */
package com.drasatro.plw.event;

public class BaseEvent implements Event {
	private final int eventType;

	public BaseEvent() {
		this(0);
	}

	public BaseEvent(int eventType) {
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
