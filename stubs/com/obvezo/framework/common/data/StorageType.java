/* Stand-in for the workbench's field storage types. */
package com.obvezo.framework.common.data;

public enum StorageType {
	date, integer, real, string, time, timestamp, unknown
}
