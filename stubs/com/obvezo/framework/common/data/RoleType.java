/* Stand-in for the workbench's field role types. */
package com.obvezo.framework.common.data;

public enum RoleType {
	both, freqWeight, input, none, partition, recordId, split, target
}
