/* Stand-in for the workbench's session callback types. */
package com.obvezo.framework.common.session;

public enum SessionCallbackType {
	invoke_native_help
}
