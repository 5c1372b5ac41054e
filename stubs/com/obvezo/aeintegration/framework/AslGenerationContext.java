/* Stand-in for the workbench's ASL generation context. */
package com.obvezo.aeintegration.framework;

public interface AslGenerationContext {
}
