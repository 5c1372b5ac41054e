/* Stand-in for the workbench's dialog context: hands on the dialog and the UI session. */
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.ui.common.UISession;

public class ExtensionObjectSwingUIContext extends PropertyControlContext {
	private final UISession session;

	public ExtensionObjectSwingUIContext(ExtensionObjectSwingUI extensionObjectUI, UISession session) {
		super(extensionObjectUI);
		this.session = session;
	}

	public UISession getUISession() {
		return session;
	}
}
