/* Stand-in for the workbench's server interactor. */
package com.obvezo.framework.common.extension.interaction;

import com.obvezo.framework.common.PaswException;
import com.obvezo.framework.common.core.Properties;

import java.io.IOException;

public interface Interactor {
	void initInteractor() throws PaswException, IOException;

	void disposeInteractor() throws PaswException, IOException;

	byte[] request(String name, Properties properties, byte[] data) throws PaswException, IOException;
}
