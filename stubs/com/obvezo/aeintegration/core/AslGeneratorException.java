/* Stand-in for the workbench's ASL generation exception. */
package com.obvezo.aeintegration.core;

public class AslGeneratorException extends Exception {
	public AslGeneratorException(String message) {
		super(message);
	}
}
