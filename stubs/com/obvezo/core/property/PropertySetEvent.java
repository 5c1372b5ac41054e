/* Stand-in for the workbench's property set event: its properties are those just set. */
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

public class PropertySetEvent {
	private final Properties properties;

	public PropertySetEvent(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}
}
