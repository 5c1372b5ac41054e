/*
 * A property control that lets the user pick one map layer from a tree and shows that layer's
 * details in a read-only text area beside it. The tree's nodes hold MapLayer objects under a root
 * labelled from resources, and the layers are added through addObject. Selecting a leaf sets mapid
 * from the layer's id, which getControlValue then reports. Rows and ids are tied by the rule row =
 * id + 1, since row 0 is the root: setControlValue selects that row, and the selection model
 * checks the reverse mapping. initControl must run first, because every other method uses the
 * components and labels it creates.
 */
package com.obvezo.gsdata.ui;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.gsdata.common.MapLayer;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class LayerTreeControl implements PropertyControl, TreeSelectionListener {

	private boolean enabled = true;
	/**
	 * Holds the id of the selected layer; it stays at NEGATIVE_MAPID while nothing, the root or a
	 * branch node is selected.
	 */
	private Integer mapid = MapLayer.NEGATIVE_MAPID;
	private DefaultControlPanel layoutPanel;
	private JTree layerTree;
	private JTextArea layerTextArea;
	private JScrollPane treeView;
	private JScrollPane inforView;

	private DefaultTreeModel treeModel;
	private DefaultMutableTreeNode rootNode;
	private DefaultMutableTreeNode selectedNode;

	private String info_name;
	private String info_des;
	private String info_features;
	private String info_keys;
	private String rootNodeName;

	private final String RES_LAYER_LIST_TOOLTIP = "layer_list_tooltip";
	private final String RES_LAYER_LIST_DES = "layer_list_des";
	private final String RES_AVAILABLE_MAP_LABEL = "available_maps";
	private final String RES_MAP_INFORMATION_LABEL = "map_information";
	private final String INFO_NAME_LABEL = "info_name";
	private final String INFO_DESCRIPTION_LABEL = "info_description";
	private final String INFO_FEATURES_LABEL = "info_features";
	private final String INFO_KEYS_LABEL = "info_keys";
	private final String ROOT_NODE_NAME = "root_node_name";

	/**
	 * Reads every label, tooltip and description from the framework's resource provider before any
	 * component is built. It then puts the tree, in a scroll pane, on the left and the info text
	 * area on the right.
	 */
	public void initControl(String propertyName, Properties properties, PropertyControlContext propertyControlContext) {
		SwingResourceProvider resourceProvider = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
		info_name = resourceProvider.getLabel(INFO_NAME_LABEL);
		info_des = resourceProvider.getLabel(INFO_DESCRIPTION_LABEL);
		info_features = resourceProvider.getLabel(INFO_FEATURES_LABEL);
		info_keys = resourceProvider.getLabel(INFO_KEYS_LABEL);
		rootNodeName = resourceProvider.getLabel(ROOT_NODE_NAME);
		String tooltip = resourceProvider.getTooltip(RES_LAYER_LIST_TOOLTIP);
		String description = resourceProvider.getDescription(RES_LAYER_LIST_DES);
		String availableMaps = resourceProvider.getLabel(RES_AVAILABLE_MAP_LABEL);
		String mapInfor = resourceProvider.getLabel(RES_MAP_INFORMATION_LABEL);

		layoutPanel = new DefaultControlPanel("");
		DefaultControlPanel leftPanel = new DefaultControlPanel("");
		DefaultControlPanel rightPanel = new DefaultControlPanel("");

		rootNode = new DefaultMutableTreeNode(rootNodeName);
		treeModel = new DefaultTreeModel(rootNode);

		layerTree = new JTree(treeModel);
		layerTree.setEditable(false);
		layerTree.addTreeSelectionListener(this);

		DefaultTreeCellRenderer cellRender = new DefaultTreeCellRenderer();
		// Only leaf layer rows can be selected
		MapLayerTreeSelectionModel treeSelectionModel = new MapLayerTreeSelectionModel();

		// The custom model is installed before the single-selection mode is set, so that the mode
		// applies to the model the tree really uses.
		layerTree.setCellRenderer(cellRender);

		// Set JTree node selectable
		layerTree.setSelectionModel(treeSelectionModel);
		layerTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		treeView = new JScrollPane(layerTree);
		// Enable mouse wheel scrolling
		treeView.setWheelScrollingEnabled(true);

		// The tooltip and the accessible name are only set when the resource provider returned a
		// value.
		if (tooltip != null) {
			treeView.setToolTipText(tooltip);
		}

		if (description != null) {
			treeView.getAccessibleContext().setAccessibleName(description);
		}

		JLabel treeTitle = new JLabel(availableMaps);
		JLabel inforTitle = new JLabel(mapInfor);
		layerTextArea = new JTextArea();
		layerTextArea.setLineWrap(true);
		layerTextArea.setEditable(false);
		inforView = new JScrollPane(layerTextArea);

		// Layout controls for left panel
		leftPanel.addComponent(treeTitle, 0, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0));
		// The title labels fill only horizontally, while the scroll panes fill both ways. The same
		// preferred size is given to both halves.
		leftPanel.addComponent(treeView, 1, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(3, 0, 3, 3));
		leftPanel.setPreferredSize(new Dimension(100, 80));

		// Layout controls for right panel
		rightPanel.addComponent(inforTitle, 0, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0, 3, 0, 0));
		rightPanel.addComponent(inforView, 1, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(3, 3, 3, 3));
		rightPanel.setPreferredSize(new Dimension(100, 80));

		// Layout controls for main panel
		layoutPanel.addComponent(leftPanel, 0, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(0, 0, 0, 5));
		layoutPanel.addComponent(rightPanel, 0, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, new Insets(0, 5, 0, 0));
	}

	public JComponent getUIComponent() {
		return layoutPanel;
	}

	public Object getControlValue() {
		return mapid;
	}

	/**
	 * Selects row mapid + 1 because row 0 is the root; for example, id 2 selects row 3. The
	 * selection listener then sets mapid again from whatever node was actually selected.
	 */
	public void setControlValue(Object value) {
		mapid = (Integer) value;
		layerTree.setSelectionRow(mapid + 1);
	}

	public void setControlEnabled(boolean value) {
		enabled = value;
		layerTree.setEnabled(value);
	}

	public boolean isControlEnabled() {
		return enabled;
	}

	public void dataModelUpdated(DataModel dataModel) {
	}

	public void disposeControl() {
	}

	/**
	 * removeAllChildren does not notify the tree, so reload() is needed to make the JTree drop the
	 * old rows.
	 */
	public void clear() {
		rootNode.removeAllChildren();
		treeModel.reload();
	}

	/** Add child to the currently selected node. */
	public DefaultMutableTreeNode addObject(Object child) {
		DefaultMutableTreeNode parentNode = null;
		TreePath parentPath = layerTree.getSelectionPath();

		if (parentPath == null) {
			parentNode = rootNode;
		} else {
			parentNode = (DefaultMutableTreeNode) (parentPath.getLastPathComponent());
		}

		return addObject(parentNode, child, true);
	}

	/**
	 * Appends the child after the parent's existing children through the model, which notifies the
	 * JTree. A null parent means the root. scrollPathToVisible also expands any collapsed
	 * ancestors.
	 */
	public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child, boolean shouldBeVisible) {
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);

		if (parent == null) {
			parent = rootNode;
		}

		treeModel.insertNodeInto(childNode, parent, parent.getChildCount());

		if (shouldBeVisible) {
			layerTree.scrollPathToVisible(new TreePath(childNode.getPath()));
		}

		return childNode;
	}

	public DefaultMutableTreeNode getNodeById(String map_id) {
		return checkNodeContent(map_id, rootNode);
	}

	/**
	 * Searches depth first, in child order, and returns the first node whose MapLayer id equals
	 * map_id, or null if none does. It casts the user object of every node below the start node to
	 * MapLayer.
	 */
	private DefaultMutableTreeNode checkNodeContent(String map_id, DefaultMutableTreeNode node) {
		DefaultMutableTreeNode child = null;
		int childrenCount = node.getChildCount();

		for (int i = 0; i < childrenCount; i++) {
			child = (DefaultMutableTreeNode) node.getChildAt(i);

			String strmapid = ((MapLayer) child.getUserObject()).getMapid();

			if (map_id.equals(strmapid)) {
				return child;
			}

			if (!child.isLeaf()) {
				DefaultMutableTreeNode found = checkNodeContent(map_id, child);
				if (found != null) {
					return found;
				}
			}
		}

		return null;
	}

	/** TreeSelectionListener Interface. */
	public void valueChanged(TreeSelectionEvent e) {
		// A selected leaf yields its parsed numeric id, and a leaf with a null id yields
		// NEGATIVE_MAPID. The text area is cleared for the root but filled for branch layers too,
		// even though mapid stays at NEGATIVE_MAPID for them.
		selectedNode = (DefaultMutableTreeNode) layerTree.getLastSelectedPathComponent();

		if ((null == selectedNode) || (selectedNode.equals(rootNode)) || !(selectedNode.isLeaf())) {
			mapid = MapLayer.NEGATIVE_MAPID;
		} else {
			String strmapid = ((MapLayer) (selectedNode.getUserObject())).getMapid();

			if (strmapid != null) {
				mapid = Integer.parseInt(strmapid);
			} else {
				mapid = MapLayer.NEGATIVE_MAPID;
			}
		}

		if (null == selectedNode) {
			return;
		}

		if (selectedNode.equals(rootNode)) {
			setLayerInfor("", "", "", "");
		} else {
			MapLayer layer = (MapLayer) selectedNode.getUserObject();
			setLayerInfor(layer.getName(), layer.getDescription(), null != layer.getFeatures() ? layer.getFeatures() : "", null != layer.getKeys() ? layer.getKeys() : "");
		}
	}

	/**
	 * Builds four "label value" blocks separated by blank lines, using the labels loaded in
	 * initControl.
	 */
	private void setLayerInfor(String name, String description, String features, String keys) {
		layerTextArea.setText(info_name + " " + name + "\n\n" + info_des + " " + description + "\n\n" + info_features + " " + features + "\n\n" + info_keys + " "
			+ keys);
	}

	/**
	 * Each added node scrolls itself into view, so callers use this after a bulk load to return to
	 * the top.
	 */
	public void moveToViewTop() {
		treeView.getViewport().setViewPosition(new Point(0, 0));
	}

	/**
	 * Ignores row 0, the root, and negative rows, so an unset id leaves the selection unchanged.
	 */
	public void setSelectionRow(int row) {
		if (row > 0) {
			layerTree.setSelectionRow(row);
		}
	}

	public boolean isEmpty() {
		// DefaultTreeModel answers with the root's own isLeaf, which is true exactly when the root
		// has no children.
		return treeModel.isLeaf(rootNode);
	}

	// A derived class of DefaultTreeSelectionModel to disable root selection
	// for layerTree object
	private class MapLayerTreeSelectionModel extends DefaultTreeSelectionModel {
		private static final long serialVersionUID = 1392846716203717776L;

		/**
		 * Applies the reverse of the row = id + 1 rule: row 3 looks up the node with id "2". The
		 * superclass answer is used only if such a node exists and is a leaf; otherwise the row is
		 * reported as not selected.
		 */
		public boolean isRowSelected(int row) {
			if (row <= 0) {
				return false;
			}

			TreeNode selectedNode = getNodeById(Integer.toString(row - 1));

			if ((selectedNode != null) && selectedNode.isLeaf()) {
				return super.isRowSelected(row);
			}

			return false;
		}
	}
}
