/* Stand-in for the workbench's "add a field" data model operation. */
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;

public class AddFieldImpl implements DataModelOperation {
	private final String name;
	private final FieldBase fieldBase;

	public AddFieldImpl(String name, FieldBase fieldBase) {
		this.name = name;
		this.fieldBase = fieldBase;
	}

	public String getName() {
		return name;
	}

	public FieldBase getFieldBase() {
		return fieldBase;
	}
}
