/* Stand-in for the workbench's UI session: its help callback prints the topic asked for. */
package com.obvezo.framework.ui.common;

import com.obvezo.core.application.callback.SessionCallbackRequest;
import com.obvezo.core.application.callback.SessionCallbackResponse;

public class UISession {
	private final FrameworkUISupport support;

	public UISession(FrameworkUISupport support) {
		this.support = support;
	}

	public FrameworkUISupport getFrameworkUISupport() {
		return support;
	}

	public void handleCallback(SessionCallbackRequest request, SessionCallbackResponse response) {
		System.out.println("Help topic: " + request.getParameter());
	}
}
