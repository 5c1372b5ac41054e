/* Stand-in for the workbench's interactor event. */
package com.obvezo.framework.common.extension.interaction;

public class InteractorEvent {
	public static enum EventType {
		messageReceived
	}

	private final EventType eventType;
	private final byte[] data;

	public InteractorEvent(EventType eventType, byte[] data) {
		this.eventType = eventType;
		this.data = data;
	}

	public EventType getEventType() {
		return eventType;
	}

	public byte[] getMessage() {
		return data;
	}
}
