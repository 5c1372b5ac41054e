/* Stand-in for the workbench's property control interface. */
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;

import javax.swing.JComponent;

public interface PropertyControl {
	void initControl(String propertyName, Properties properties, PropertyControlContext context);

	JComponent getUIComponent();

	Object getControlValue();

	void setControlValue(Object value);

	void setControlEnabled(boolean enabled);

	boolean isControlEnabled();

	void dataModelUpdated(DataModel dataModel);

	void disposeControl();
}
