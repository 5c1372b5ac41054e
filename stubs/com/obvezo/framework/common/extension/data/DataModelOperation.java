/* Stand-in for the workbench's data model operation. */
package com.obvezo.framework.common.extension.data;

public interface DataModelOperation {
}
