/* Stand-in for the workbench's UI support. */
package com.obvezo.framework.ui.common;

public interface FrameworkUISupport {
}
