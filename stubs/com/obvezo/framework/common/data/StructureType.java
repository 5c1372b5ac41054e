/* Stand-in for the workbench's field structure types. */
package com.obvezo.framework.common.data;

public enum StructureType {
	list
}
