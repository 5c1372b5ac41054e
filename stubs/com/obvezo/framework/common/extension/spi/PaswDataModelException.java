/* Stand-in for the workbench's data model exception. */
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.PaswException;

public class PaswDataModelException extends PaswException {
	public PaswDataModelException(String message) {
		super(message);
	}
}
