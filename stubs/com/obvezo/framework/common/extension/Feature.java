/* Stand-in for the workbench's feature: an extension object that opens server interactors. */
package com.obvezo.framework.common.extension;

import com.obvezo.framework.common.PaswException;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.InteractorListener;

public interface Feature extends ExtensionObject {
	Interactor newInteractor(String id, InteractorListener listener) throws PaswException;
}
