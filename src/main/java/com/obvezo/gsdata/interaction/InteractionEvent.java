/*
 * Carries one server notice to an interaction listener: an event type whose label matches the
 * message id the server sent, plus an ordered list of string parameters taken from that message.
 */
package com.obvezo.gsdata.interaction;

import java.util.ArrayList;
import java.util.List;

public class InteractionEvent {
	public static enum EventType {
	    urlNotAvailable("URLIsNotAvailable"),
	    ASExecutionError("ASExecutionError"),
	    ASExecutionMessage("ASExecutionMessage");
	    
	    private String label;

	    EventType(String label) {
	        this.label = label;
	    }

	    public String getLabel() {
	        return label;
	    }
	    /**
	     * The interactor compares incoming message ids against this label.
	     */
	    public String toString() {
	        return this.label;
	    }
	}
	
	private EventType type;
	private List<String> params=new ArrayList<String>();
	
	
	public InteractionEvent(EventType type){
		this.type=type;
	}
	
	public EventType getType() {
		return type;
	}
	
	public void addParams(String param){
		params.add(param);
	}
	
	public List<String> getParams() {
		return params;
	}
}
