/* Stand-in for the workbench's dialog resources: reads the plug-in's label bundle. */
package com.obvezo.framework.ui.swing;

import java.util.ResourceBundle;

public class SwingResourceProvider {
	private final ResourceBundle bundle;

	public SwingResourceProvider(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/** Null for a key that the bundle lacks. */
	public String getLabel(String key) {
		return bundle.containsKey(key) ? bundle.getString(key) : null;
	}

	public String getTooltip(String key) {
		return getLabel(key);
	}

	public String getDescription(String key) {
		return getLabel(key);
	}
}
