/* Stand-in for the workbench's property set listener. */
package com.obvezo.core.property;

public interface PropertySetListener {
	void propertySetChanged(PropertySetEvent event);
}
