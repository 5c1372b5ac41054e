/* Stand-in for the workbench's property set. */
package com.obvezo.framework.common.core;

public interface Properties {
	Object getProperty(String key);

	boolean containsProperty(String key);
}
