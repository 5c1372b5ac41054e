/* Stand-in for the workbench's ASL execution context. */
package com.obvezo.aeintegration.framework;

public interface AslExecutionContext {
}
