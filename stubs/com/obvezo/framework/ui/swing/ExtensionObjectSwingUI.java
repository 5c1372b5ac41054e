/*
 * Stand-in for the workbench's node dialog: holds the node, the dialog's tabs and root component,
 * its resources, its property controls and the current values of its other controls.
 */
package com.obvezo.framework.ui.swing;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.swing.spi.PropertyControl;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class ExtensionObjectSwingUI {
	private final ExtensionObject extensionObject;
	private final JTabbedPane tabbedPane;
	private final JComponent rootComponent;
	private final SwingResourceProvider resourceProvider;
	private final DefaultProperties values = new DefaultProperties();
	private final Map<String, PropertyControl> controls = new HashMap<String, PropertyControl>();

	public ExtensionObjectSwingUI(ExtensionObject extensionObject, JTabbedPane tabbedPane, JComponent rootComponent, SwingResourceProvider resourceProvider) {
		this.extensionObject = extensionObject;
		this.tabbedPane = tabbedPane;
		this.rootComponent = rootComponent;
		this.resourceProvider = resourceProvider;
	}

	public ExtensionObject getExtensionObject() {
		return extensionObject;
	}

	public JTabbedPane getJTabbedPane() {
		return tabbedPane;
	}

	public JComponent getRootComponent() {
		return rootComponent;
	}

	public SwingResourceProvider getSwingResourceProvider() {
		return resourceProvider;
	}

	public void registerPropertyControl(String key, PropertyControl control) {
		controls.put(key, control);
	}

	public PropertyControl getPropertyControl(String key) {
		return controls.get(key);
	}

	public void setControlValue(String key, Object value) {
		values.put(key, value);
	}

	/** The values of the plain controls and of the property controls, as they are now. */
	public Properties getControlValues() {
		DefaultProperties current = new DefaultProperties();
		current.putAll(values);
		for (Map.Entry<String, PropertyControl> control : controls.entrySet()) {
			current.put(control.getKey(), control.getValue().getControlValue());
		}
		return current;
	}

	public UICallbackRequest newUICallbackRequest(String actionName, Object parameter) {
		return new UICallbackRequest(actionName);
	}

	/** Null: no one handles the request. A host overrides this to handle its actions. */
	public Object invokeUICallback(UICallbackRequest request) {
		return null;
	}
}
