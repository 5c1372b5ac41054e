/* Stand-in for the workbench's data model. */
package com.obvezo.framework.common.data;

public interface DataModel {
}
