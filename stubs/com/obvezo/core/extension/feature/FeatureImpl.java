/*
 * Stand-in for the workbench's node: holds its properties, its peer and its property listeners,
 * and opens interactors on the analytic server stand-in.
 */
package com.obvezo.core.extension.feature;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.framework.common.PaswException;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.server.AnalyticServer;

import java.util.ArrayList;
import java.util.List;

public class FeatureImpl implements Feature {
	private final ExtensionObjectPeer peer;
	private final DefaultProperties properties;
	private final List<PropertySetListener> listeners = new ArrayList<PropertySetListener>();

	public FeatureImpl(ExtensionObjectPeer peer, DefaultProperties properties) {
		this.peer = peer;
		this.properties = properties;
	}

	public DefaultProperties getProperties() {
		return properties;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/** Stores the value, then tells each listener with only this property in the event. */
	public void setProperty(String key, Object value) {
		properties.put(key, value);
		DefaultProperties set = new DefaultProperties();
		set.put(key, value);
		for (PropertySetListener listener : listeners) {
			listener.propertySetChanged(new PropertySetEvent(set));
		}
	}

	public ExtensionObjectPeer getExtensionObjectPeer() {
		return peer;
	}

	public void addPropertySetListener(PropertySetListener listener) {
		listeners.add(listener);
	}

	public void removePropertySetListener(PropertySetListener listener) {
		listeners.remove(listener);
	}

	public Interactor newInteractor(String id, InteractorListener listener) throws PaswException {
		if (!id.equals(AnalyticServer.INTERACTOR_ID)) {
			throw new PaswException("no server interactor " + id);
		}
		return new AnalyticServer(listener);
	}
}
