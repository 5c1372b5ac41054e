/* Stand-in for the workbench's dialog event. */
package com.obvezo.framework.ui.swing;

public class SwingUIEvent {
	public static enum EventType {
		controlValueChanged
	}

	private final EventType eventType;
	private final Object data;

	public SwingUIEvent(EventType eventType, Object data) {
		this.eventType = eventType;
		this.data = data;
	}

	public EventType getEventType() {
		return eventType;
	}

	public Object getEventData() {
		return data;
	}
}
