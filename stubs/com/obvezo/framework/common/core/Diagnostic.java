/* Stand-in for the workbench's diagnostic. */
package com.obvezo.framework.common.core;

public interface Diagnostic {
}
