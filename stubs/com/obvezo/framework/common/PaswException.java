/* Stand-in for the workbench's checked exception. */
package com.obvezo.framework.common;

public class PaswException extends Exception {
	public PaswException(String message) {
		super(message);
	}
}
