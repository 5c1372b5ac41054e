/* Stand-in for the workbench's Swing support: it has no help of its own for a dialog. */
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.ui.common.FrameworkUISupport;

public class FrameworkSwingSupport implements FrameworkUISupport {
	public boolean helpRequested(ExtensionObjectSwingUI extensionObjectUI) {
		return false;
	}
}
