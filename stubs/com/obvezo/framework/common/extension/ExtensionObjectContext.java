/* Stand-in for the workbench's extension object context. */
package com.obvezo.framework.common.extension;

public interface ExtensionObjectContext {
}
