/*
 * Swing peer for a map-data import node that manages a map service connection, a layer tree and
 * user messages. initSwingUI must run first: it registers this object as listener on the peer's
 * interactor, finds the LayerTreeControl and reads the saved URI, the layer id and the source
 * type. When the source is the map service, the tree is rebuilt from the cached layer-list JSON,
 * both at start-up and when the source is switched. The connect action fetches a fresh list
 * through the interactor, stores it in that cache and rebuilds the tree. Interaction events become
 * dialogs shown later on the event dispatch thread.
 */
package com.obvezo.gsdata.ui.peer;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.core.application.callback.SessionCallbackRequest;
import com.obvezo.core.application.callback.SessionCallbackResponse;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackType;
import com.obvezo.framework.ui.common.FrameworkUISupport;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.gsdata.common.MapLayer;
import com.obvezo.gsdata.interaction.InteractionEvent;
import com.obvezo.gsdata.interaction.InteractionListener;
import com.obvezo.gsdata.peer.GSDataImportPeer;
import com.obvezo.gsdata.ui.LayerTreeControl;
import com.obvezo.gsdata.utils.AslHelper;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class GSDataImportUserInterfacePeer implements ExtensionObjectSwingUIPeer, InteractionListener {

	private static final String REFRESH_ACTION = "refresh";
	private static final String CONNECT_ACTION = "connect";
	private static final String HELP = "help";
	private static final String PREVIEW_TABLE = "previewTable";

	private static String MAP_SERVICE_NOT_AVAILABLE = "map_service_dialog";
	private static String MAP_SERVICE_NOT_AVAILABLE_TITLE = "map_service_dialog_title";
	private static String AS_EXECUTION_ERROR_TITLE = "as_execution_error";
	private static String AS_EXECUTION_MSG_TITLE = "as_execution_message";

	private ExtensionObjectSwingUI swingUI;
	private ExtensionObjectSwingUIContext uiContext;

	private GSDataImportPeer extensionObjectPeer;
	private ExtensionObject extensionObj;
	private LayerTreeControl treeControl;

	/**
	 * Follows the URI control's live value through onSwingUIEvent, so connect uses what the user
	 * typed even before it is stored on the extension object.
	 */
	private String mapServiceURI;
	/**
	 * The layer id saved on the extension object, read only in initSwingUI. Each tree rebuild uses
	 * it to reselect row mapid + 1.
	 */
	private int mapid = MapLayer.NEGATIVE_MAPID;

	public void initSwingUI(ExtensionObjectSwingUI extensionObjectSwingUI, Properties properties, ExtensionObjectSwingUIContext extensionObjectSwingUIContext) {
		swingUI = extensionObjectSwingUI;
		uiContext = extensionObjectSwingUIContext;
		extensionObjectPeer = (GSDataImportPeer) swingUI.getExtensionObject().getExtensionObjectPeer();
		extensionObjectPeer.getInteractor().setInteractionListener(this);
		extensionObj = extensionObjectSwingUI.getExtensionObject();
		treeControl = (LayerTreeControl) uiContext.getExtensionObjectUI().getPropertyControl(AslHelper.getPropKey(GSDataImportPeer.MAP_LAYER));
		mapServiceURI = (String) extensionObj.getProperty(AslHelper.getPropKey(GSDataImportPeer.MAP_SERVICE_URI));
		mapid = (Integer) extensionObj.getProperty(AslHelper.getPropKey(GSDataImportPeer.MAP_LAYER));

		// The tree is rebuilt only when the stored source matches the map-service label and the
		// cached reply holds more than whitespace. Otherwise it stays empty until connect is used.
		if (extensionObj.getProperty(AslHelper.getPropKey(GSDataImportPeer.SOURCE)).toString().equals(GSDataImportPeer.SOURCE_TYPE_MAP_SERVICE.getLabel())) {
			String mapResponse = (String) extensionObj.getProperty(AslHelper.getPropKey(GSDataImportPeer.LAYER_LIST_CACHE));

			if (mapResponse.trim().length() > 0) {
				createMapLayerTree(mapResponse);
				treeControl.setSelectionRow(mapid + 1);
			}
		}
	}

	/**
	 * The listener is removed before extensionObjectPeer is set to null, because that call goes
	 * through the peer.
	 */
	public void disposeSwingUI() {
		extensionObjectPeer.getInteractor().removeInteractionListener();
		swingUI = null;
		uiContext = null;
		extensionObjectPeer = null;
		mapServiceURI = null;
	}

	public void onSwingUIEvent(SwingUIEvent swingUIEvent) {
		if (swingUIEvent.getEventType() == SwingUIEvent.EventType.controlValueChanged) {
			Properties properties = swingUI.getControlValues();

			if (swingUIEvent.getEventData().equals(AslHelper.getPropKey(GSDataImportPeer.MAP_SERVICE_URI))) {
				mapServiceURI = (String) properties.getProperty(AslHelper.getPropKey(GSDataImportPeer.MAP_SERVICE_URI));
			}

			// Switching the source to the map service reloads the tree from the cache on the
			// extension object, not from a new request.
			if (swingUIEvent.getEventData().equals(AslHelper.getPropKey(GSDataImportPeer.SOURCE))) {
				if (properties.getProperty(AslHelper.getPropKey(GSDataImportPeer.SOURCE)).toString().equals(GSDataImportPeer.SOURCE_TYPE_MAP_SERVICE.getLabel())) {
					String mapResponse = (String) extensionObj.getProperty(AslHelper.getPropKey(GSDataImportPeer.LAYER_LIST_CACHE));

					if (mapResponse.trim().length() > 0) {
						createMapLayerTree(mapResponse);
						treeControl.setSelectionRow(mapid + 1);
					}
				}
			}
		}
	}

	public void handleAction(String actionName, String actionParam, Properties properties) {
		UICallbackRequest request = swingUI.newUICallbackRequest(actionName, null);

		// The refresh flag is set first. The tab selection then moves to the next tab, wrapping
		// round, and back to the current one; for example, with 3 tabs and tab 2 shown, the index
		// goes to (2+1)%3 = 0 and then back to 2.
		if (request.getActionName().equals(REFRESH_ACTION)) {
			extensionObjectPeer.getInteractor().setRefreshDataModel(true);

			JTabbedPane tabs = swingUI.getJTabbedPane();
			int totalTabs = tabs.getTabCount();
			int currentTab = tabs.getSelectedIndex();
			tabs.setSelectedIndex((currentTab + 1) % totalTabs);
			tabs.setSelectedIndex(currentTab);
		} else if (request.getActionName().equals(CONNECT_ACTION)) {
			// With no URI known, connect does nothing.
			if (null != mapServiceURI) {
				String mapResponse = getMapLayersResponse(mapServiceURI);
				createMapLayerTree(mapResponse);
				treeControl.setSelectionRow(mapid + 1);
			}
		} else if (request.getActionName().equals(PREVIEW_TABLE)) {
			// user clicked preview button
			handlePreview();
		} else if (request.getActionName().equals(HELP)) {
			handleHelp();
		}
	}

	/**
	 * The URI message replaces every literal "{0}" in the resource text with the current URI. For
	 * the two execution event types, the first event parameter is the message text.
	 */
	public void onInteractionEvent(InteractionEvent event) {
		String title = "";
		String message = "";

		switch (event.getType()) {
		case urlNotAvailable:
			title = getSwingResourceProvider().getLabel(MAP_SERVICE_NOT_AVAILABLE_TITLE);
			message = getSwingResourceProvider().getLabel(MAP_SERVICE_NOT_AVAILABLE).replaceAll("\\{0\\}", mapServiceURI);
			errorDialog(title, message);
			break;

		case ASExecutionError:
			title = getSwingResourceProvider().getLabel(AS_EXECUTION_ERROR_TITLE);
			message = event.getParams().get(0);
			errorDialog(title, message);
			break;

		case ASExecutionMessage:
			title = getSwingResourceProvider().getLabel(AS_EXECUTION_MSG_TITLE);
			message = event.getParams().get(0);
			messageDialog(title, message);
			break;
		}

	}

	/**
	 * The dialog is posted with invokeLater, so it is built on the event dispatch thread whatever
	 * thread raised the event, and MyOptionPane wraps its lines.
	 */
	private void messageDialog(final String title, final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane pane = new MyOptionPane();
				pane.setMessage(message);
				pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
				JDialog dialog = pane.createDialog(getTopLevelAncestor(), title);
				dialog.setVisible(true);
			}
		});
	}

	private void errorDialog(final String title, final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane pane = new MyOptionPane();
				pane.setMessage(message);
				pane.setMessageType(JOptionPane.ERROR_MESSAGE);
				JDialog dialog = pane.createDialog(getTopLevelAncestor(), title);
				dialog.setVisible(true);
			}
		});
	}

	// Helper Methods
	private UISession getUISession() {
		return uiContext.getUISession();
	}

	private FrameworkUISupport getFrameworkUISupport() {
		return getUISession().getFrameworkUISupport();
	}

	private SwingResourceProvider getSwingResourceProvider() {
		return swingUI.getSwingResourceProvider();
	}

	private JComponent getTopLevelAncestor() {
		return swingUI.getRootComponent();
	}

	/**
	 * Stores the reply as the layer-list cache, so later start-ups and source switches can rebuild
	 * the tree without connecting again.
	 */
	private String getMapLayersResponse(String url) {
		String mapResponse = extensionObjectPeer.getInteractor().getMapLayersResponse(url);
		extensionObj.setProperty(AslHelper.getPropKey(GSDataImportPeer.LAYER_LIST_CACHE), mapResponse);

		return mapResponse;
	}

	/**
	 * Parses a JSON array of objects with the fields value, name, description, keys, features and
	 * subLayers, and clears the tree only once all of them are read. A layer's node is placed
	 * under the node of its parent only if that parent was inserted earlier in the array;
	 * otherwise getNodeById returns null and the layer goes under the root. An empty response
	 * leaves the tree as it was.
	 */
	private void createMapLayerTree(String response) {
		ArrayList<MapLayer> mapLayers = new ArrayList<MapLayer>();

		if (response.length() > 0) {
			try {
				JSONArray layersJson = JSONArray.parse(response);

				for (int i = 0; i < layersJson.size(); i++) {
					JSONObject jObject = (JSONObject) layersJson.get(i);
					String mapid = (String) jObject.get("value");
					String name = (String) jObject.get("name");
					String description = (String) jObject.get("description");
					String keys = (String) jObject.get("keys");
					String features = (String) jObject.get("features");
					ArrayList<String> subLayers = (ArrayList<String>) jObject.get("subLayers");
					mapLayers.add(new MapLayer(mapid, name, description, keys, features, subLayers));
				}

				treeControl.clear();

				for (MapLayer layer : mapLayers) {
					String parentMapid = getParentLayer(layer.getMapid(), mapLayers);

					if (null != parentMapid) {
						DefaultMutableTreeNode parent = treeControl.getNodeById(parentMapid);
						treeControl.addObject(parent, layer, true);
					} else {
						// A layer with no parent goes under the selected node, if one is selected,
						// or else under the root.
						treeControl.addObject(layer);
					}
				}

				treeControl.moveToViewTop();
			} catch (IOException e) {
				// A reply that is no layer list leaves the cache and is shown as an unavailable service.
				extensionObj.setProperty(AslHelper.getPropKey(GSDataImportPeer.LAYER_LIST_CACHE), "");
				onInteractionEvent(new InteractionEvent(InteractionEvent.EventType.urlNotAvailable));
			}
		}
	}

	/**
	 * Returns the id of the first layer whose subLayers list contains the child's id parsed as a
	 * Long, or null if there is none or the child id is null. It scans the whole list for each
	 * child, so building a tree of n layers takes about n squared checks.
	 */
	private String getParentLayer(String mapid, List<MapLayer> mapLayers) {
		for (MapLayer layer : mapLayers) {
			if ((null != layer.getSubLayers()) && (mapid != null)) {
				if (layer.getSubLayers().contains(Long.parseLong(mapid))) {
					return layer.getMapid();
				}
			}
		}

		return null;
	}

	/**
	 * Uses the framework's help first, and falls back to topics chosen by tab only when the
	 * framework reports that help was not handled.
	 */
	private void handleHelp() {
		if (!((FrameworkSwingSupport) getFrameworkUISupport()).helpRequested(swingUI)) {
			handleCFImportNodeCommonHelp();
		}
	}

	private void handlePreview() {
		UICallbackRequest request = swingUI.newUICallbackRequest(GSDataImportUserInterfacePeer.PREVIEW_TABLE, null);

		// A null reply is taken to mean that the application has no handler for the preview
		// action, and this is only logged.
		if (swingUI.invokeUICallback(request) == null) {
			System.err.println("Action " + request.getActionName() + " not handled by the Application");
		}
	}

	/**
	 * Chooses a help topic from the class name of the selected tab; for any other tab, the topic
	 * stays empty and no help is requested.
	 */
	private void handleCFImportNodeCommonHelp() {
		JTabbedPane tabbedPane = swingUI.getJTabbedPane();
		String helpLinkID = "";
		final Component selectedTab = tabbedPane.getSelectedComponent();

		if (selectedTab.getClass().getName().equals("com.spss.clementine.ui.panel.FilterPanel")) {
			helpLinkID = "shared_filter";
		} else if (selectedTab.getClass().getName().equals("com.spss.clementine.ui.panel.TypePanel")) {
			helpLinkID = "shared_type";
		}

		// Invoke native help only when a topic was found for the selected tab
		if (helpLinkID != "") {
			final SessionCallbackRequest request = new SessionCallbackRequest(SessionCallbackType.invoke_native_help, helpLinkID, swingUI.getExtensionObject());
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getUISession().handleCallback(request, new SessionCallbackResponse(SessionCallbackType.invoke_native_help));
				}
			});
		}
	}

	/**
	 * Returning 100 makes JOptionPane wrap long messages at 100 characters per line instead of one
	 * wide line.
	 */
	class MyOptionPane extends JOptionPane {
		private static final long serialVersionUID = -6081258050090713500L;

		public int getMaxCharactersPerLineCount() {
			return 100;
		}
	}
}
