/* Stand-in for the workbench's dialog callback request. */
package com.obvezo.framework.ui.common;

public class UICallbackRequest {
	private final String actionName;

	public UICallbackRequest(String actionName) {
		this.actionName = actionName;
	}

	public String getActionName() {
		return actionName;
	}
}
