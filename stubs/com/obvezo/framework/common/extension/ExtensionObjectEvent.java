/* Stand-in for the workbench's extension object event. */
package com.obvezo.framework.common.extension;

public class ExtensionObjectEvent {
	public static enum EventType {
		inputDataModelChanged, serverPreExecution, serverNeedDisconnect
	}

	private final EventType eventType;
	private final Object data;

	public ExtensionObjectEvent(EventType eventType, Object data) {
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
