/* Stand-in for the workbench's property control context: hands on the dialog. */
package com.obvezo.framework.ui.swing;

public class PropertyControlContext {
	private final ExtensionObjectSwingUI extensionObjectUI;

	public PropertyControlContext(ExtensionObjectSwingUI extensionObjectUI) {
		this.extensionObjectUI = extensionObjectUI;
	}

	public ExtensionObjectSwingUI getExtensionObjectUI() {
		return extensionObjectUI;
	}
}
