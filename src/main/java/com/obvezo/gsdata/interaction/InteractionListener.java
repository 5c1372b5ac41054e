/*
 * Callback that receives each interaction event built from server messages.
 */
package com.obvezo.gsdata.interaction;

public interface InteractionListener {
	public void onInteractionEvent(InteractionEvent event);
}
