/* Stand-in for the workbench's extension object (a node). */
package com.obvezo.framework.common.extension;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;

public interface ExtensionObject {
	Properties getProperties();

	Object getProperty(String key);

	void setProperty(String key, Object value);

	ExtensionObjectPeer getExtensionObjectPeer();
}
