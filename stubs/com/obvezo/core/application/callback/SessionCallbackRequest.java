/* Stand-in for the workbench's session callback request. */
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackType;

public class SessionCallbackRequest {
	private final SessionCallbackType type;
	private final String parameter;
	private final ExtensionObject extensionObject;

	public SessionCallbackRequest(SessionCallbackType type, String parameter, ExtensionObject extensionObject) {
		this.type = type;
		this.parameter = parameter;
		this.extensionObject = extensionObject;
	}

	public String getParameter() {
		return parameter;
	}
}
