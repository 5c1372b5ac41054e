/* Stand-in for the workbench's enumerated property value; toString() gives the label. */
package com.obvezo.framework.common.core;

public class CFEnum {
	private final int value;
	private final String label;

	public CFEnum(int value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public String toString() {
		return label;
	}
}
