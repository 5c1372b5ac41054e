/* Stand-in for the workbench's default property set. */
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

import java.util.HashMap;

public class DefaultProperties extends HashMap<String, Object> implements Properties {
	public Object getProperty(String key) {
		return get(key);
	}

	public boolean containsProperty(String key) {
		return containsKey(key);
	}
}
