/* Stand-in for the workbench's dialog peer interface. */
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.SwingUIEvent;

public interface ExtensionObjectSwingUIPeer {
	void initSwingUI(ExtensionObjectSwingUI extensionObjectUI, Properties properties, ExtensionObjectSwingUIContext context);

	void disposeSwingUI();

	void onSwingUIEvent(SwingUIEvent event);

	void handleAction(String actionName, String actionParameter, Properties properties);
}
