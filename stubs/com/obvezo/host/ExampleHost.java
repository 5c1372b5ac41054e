/*
 * Stand-in for the workbench that hosts the plug-in: an example host. It creates the node with its
 * peer, opens the node's dialog with the layer tree control and the dialog peer, and does the
 * host's part of executing the node.
 */
package com.obvezo.host;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.gsdata.common.MapLayer;
import com.obvezo.gsdata.peer.GSDataImportPeer;
import com.obvezo.gsdata.ui.LayerTreeControl;
import com.obvezo.gsdata.ui.peer.GSDataImportUserInterfacePeer;
import com.obvezo.gsdata.utils.AslHelper;
import com.obvezo.ui.swing.control.DefaultControlPanel;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import com.spss.clementine.ui.panel.TypePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.BasicConfigurator;

public class ExampleHost implements ActionListener {
	public static final String LABELS = "com.obvezo.gsdata.ui.labels";
	final FeatureImpl node;
	final GSDataImportPeer peer;
	final JTabbedPane tabs = new JTabbedPane();
	final JPanel root = new JPanel(new BorderLayout());
	final ExtensionObjectSwingUI swingUI;
	final LayerTreeControl treeControl = new LayerTreeControl();
	final GSDataImportUserInterfacePeer uiPeer = new GSDataImportUserInterfacePeer();
	final JFrame frame = new JFrame();

	/** A node as the workbench creates it: the peer's properties with their first values. */
	public static FeatureImpl newNode() {
		DefaultProperties properties = new DefaultProperties();
		properties.put(AslHelper.getPropKey(GSDataImportPeer.SOURCE), GSDataImportPeer.SOURCE_TYPE_SHAPE);
		properties.put(AslHelper.getPropKey(GSDataImportPeer.SHP_LOCATION), "");
		properties.put(AslHelper.getPropKey(GSDataImportPeer.MAP_SERVICE_URI), "");
		properties.put(AslHelper.getPropKey(GSDataImportPeer.MAP_LAYER), MapLayer.NEGATIVE_MAPID);
		properties.put(AslHelper.getPropKey(GSDataImportPeer.LAYER_LIST_CACHE), "");
		properties.put(AslHelper.getPropKey(GSDataImportPeer.DATA_MODEL_CACHE), "");
		GSDataImportPeer peer = new GSDataImportPeer();
		FeatureImpl node = new FeatureImpl(peer, properties);
		peer.initExtensionObject(node, properties, null);
		return node;
	}

	/** Builds the node's dialog and starts its peer; the window is shown by the caller. */
	public ExampleHost(FeatureImpl node) {
		this.node = node;
		this.peer = (GSDataImportPeer) node.getExtensionObjectPeer();
		swingUI = new ExtensionObjectSwingUI(node, tabs, root, new SwingResourceProvider(ResourceBundle.getBundle(LABELS))) {
			public Object invokeUICallback(UICallbackRequest request) {
				if (!request.getActionName().equals("previewTable")) {
					return null;
				}
				JOptionPane.showMessageDialog(root, new JTextArea(TypePanel.describe(peer, this)), "Preview", JOptionPane.INFORMATION_MESSAGE);
				return request;
			}
		};
		String layerKey = AslHelper.getPropKey(GSDataImportPeer.MAP_LAYER);
		treeControl.initControl(layerKey, node.getProperties(), new PropertyControlContext(swingUI));
		treeControl.setControlValue(node.getProperty(layerKey));
		swingUI.registerPropertyControl(layerKey, treeControl);

		final String sourceKey = AslHelper.getPropKey(GSDataImportPeer.SOURCE);
		final JComboBox source = new JComboBox(new Object[] { GSDataImportPeer.SOURCE_TYPE_SHAPE, GSDataImportPeer.SOURCE_TYPE_MAP_SERVICE });
		source.setSelectedIndex(node.getProperty(sourceKey).toString().equals(GSDataImportPeer.SOURCE_TYPE_SHAPE.getLabel()) ? 0 : 1);
		swingUI.setControlValue(sourceKey, source.getSelectedItem());
		source.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changed(sourceKey, source.getSelectedItem());
			}
		});
		DefaultControlPanel data = new DefaultControlPanel("data");
		addRow(data, 0, "Source", source);
		addRow(data, 1, "Shape file", textField(AslHelper.getPropKey(GSDataImportPeer.SHP_LOCATION)));
		addRow(data, 2, "Map service URI", textField(AslHelper.getPropKey(GSDataImportPeer.MAP_SERVICE_URI)));
		data.addComponent(button("Connect", "connect"), 2, 2, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(3, 3, 3, 3));
		data.addComponent(treeControl.getUIComponent(), 3, 0, 3, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(3, 3, 3, 3));
		tabs.addTab("Data", data);
		tabs.addTab("Types", new TypePanel(peer, swingUI));

		JPanel buttons = new JPanel();
		buttons.add(button("OK", "ok"));
		buttons.add(button("Run", "run"));
		buttons.add(button("Preview", "previewTable"));
		buttons.add(button("Refresh", "refresh"));
		buttons.add(button("Help", "help"));
		root.add(tabs, BorderLayout.CENTER);
		root.add(buttons, BorderLayout.SOUTH);
		frame.setContentPane(root);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				close();
			}
		});
		frame.setSize(720, 480);
		showTitle();
		uiPeer.initSwingUI(swingUI, node.getProperties(), new ExtensionObjectSwingUIContext(swingUI, new UISession(new FrameworkSwingSupport())));
	}

	private void addRow(DefaultControlPanel panel, int row, String label, Component control) {
		panel.addComponent(new JLabel(label), row, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(3, 3, 3, 3));
		panel.addComponent(control, row, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(3, 3, 3, 3));
	}

	private JTextField textField(final String key) {
		final JTextField field = new JTextField((String) node.getProperty(key), 30);
		swingUI.setControlValue(key, field.getText());
		field.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changed(key, field.getText());
			}

			public void removeUpdate(DocumentEvent e) {
				changed(key, field.getText());
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		return field;
	}

	private JButton button(String label, String action) {
		JButton button = new JButton(label);
		button.setActionCommand(action);
		button.addActionListener(this);
		return button;
	}

	void changed(String key, Object value) {
		swingUI.setControlValue(key, value);
		uiPeer.onSwingUIEvent(new SwingUIEvent(SwingUIEvent.EventType.controlValueChanged, key));
	}

	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		if (action.equals("ok")) {
			apply();
		} else if (action.equals("run")) {
			run();
		} else {
			uiPeer.handleAction(action, null, swingUI.getControlValues());
		}
	}

	/** Sets the dialog's values on the node. */
	void apply() {
		for (Map.Entry<String, Object> value : ((DefaultProperties) swingUI.getControlValues()).entrySet()) {
			node.setProperty(value.getKey(), value.getValue());
		}
		showTitle();
	}

	private void showTitle() {
		Object label = node.getProperty("autoLabel");
		frame.setTitle(label == null ? "GS Data Import" : label.toString());
	}

	/** The host's part of executing the node: prepare the server, then print the node's ASL. */
	void run() {
		apply();
		peer.onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.serverPreExecution, peer));
		if (!peer.canGenerateAsl()) {
			System.out.println("The node's settings are not complete: nothing to run.");
			return;
		}
		try {
			System.out.println(peer.generateAsl(new AslProgram(), new ArrayList<AslFunction>(), null, new ArrayList<Diagnostic>()).toASLText());
		} catch (AslGeneratorException e) {
			System.out.println("ASL generation failed: " + e.getMessage());
		}
	}

	void close() {
		uiPeer.disposeSwingUI();
		peer.onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.serverNeedDisconnect, null));
	}

	public static void main(String[] args) {
		BasicConfigurator.configure();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new ExampleHost(newNode()).frame.setVisible(true);
			}
		});
	}
}
