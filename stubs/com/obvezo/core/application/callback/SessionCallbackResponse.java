/* Stand-in for the workbench's session callback response. */
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.session.SessionCallbackType;

public class SessionCallbackResponse {
	private final SessionCallbackType type;

	public SessionCallbackResponse(SessionCallbackType type) {
		this.type = type;
	}
}
