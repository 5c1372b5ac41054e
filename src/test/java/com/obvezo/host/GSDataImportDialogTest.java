/*
 * Drives ExampleHost's import dialog on a real Swing frame, using the node and files built by the
 * static helpers of GSDataImportPeerTest. Buttons are pressed by sending action commands straight
 * to the host, and components are found by a depth-first search of the frame. Dialogs the code
 * opens are found among the showing windows, then disposed and returned for checks. Each test
 * starts from a map service node and disposes the frame afterwards, so windows don't pile up
 * across tests.
 */
package com.obvezo.host;

import static com.obvezo.gsdata.peer.GSDataImportPeerTest.LAYERS;
import static com.obvezo.gsdata.peer.GSDataImportPeerTest.mapService;
import static com.obvezo.gsdata.peer.GSDataImportPeerTest.roads;
import static com.obvezo.gsdata.peer.GSDataImportPeerTest.set;
import static com.obvezo.gsdata.peer.GSDataImportPeerTest.shapeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.gsdata.peer.GSDataImportPeer;
import com.obvezo.gsdata.utils.AslHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GSDataImportDialogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private FeatureImpl node;
	private ExampleHost host;
	/**
	 * The file URI of the layer document written by mapServiceNode; tests compare it with what the
	 * panes show.
	 */
	private String uri;

	@Before
	public void mapServiceNode() throws Exception {
		node = ExampleHost.newNode();
		uri = mapService(node, folder.getRoot());
	}

	@After
	public void closeDialog() {
		// host stays null if a test fails before creating one. Disposing the frame keeps it from
		// counting as showing in later tests.
		if (host != null) {
			host.frame.dispose();
		}
	}

	private void press(String action) {
		// Calls the host's handler directly on the test thread with the given action command; no
		// button is clicked.
		host.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action));
	}

	private static <T> T find(Container container, Class<T> type) {
		// Depth-first: a component is checked before its children, and a container's children are
		// searched before its next sibling. Gives null when nothing matches.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			T found = component instanceof Container ? find((Container) component, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(JTree tree, int row, int modifiers) {
		// getRowBounds gives null for a row that is not shown, which would fail here. Only a
		// MOUSE_PRESSED with BUTTON1 and the given modifiers is sent, 5 pixels inside the row.
		Rectangle bounds = tree.getRowBounds(row);
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, modifiers, bounds.x + 5, bounds.y + 5, 1, false, MouseEvent.BUTTON1));
	}

	private static void flush() throws Exception {
		// invokeAndWait of an empty task returns once every event queued before it has run, so
		// work done on the event thread is visible afterwards. It must not be called from the
		// event thread, where invokeAndWait throws.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** The option pane of the dialog that is open now, which is then closed; null when none is. */
	private static JOptionPane closeOptionPane(boolean wait) throws Exception {
		// With wait, up to 100 rounds of flush, scan and a 50 ms sleep (about five seconds) wait
		// for a dialog that appears later; without wait, only one round runs. The first showing
		// JDialog is disposed and its option pane is returned, which is null if that dialog holds
		// none.
		for (int i = 0; i < (wait ? 100 : 1); i++) {
			flush();
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					window.dispose();
					return find(window, JOptionPane.class);
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static String text(Container container) {
		// Throws NullPointerException when the container holds no text area.
		return find(container, JTextArea.class).getText();
	}

	@Test
	public void connectBuildsTheLayerTreeAndALeafPicksItsLayer() throws Exception {
		host = new ExampleHost(node);
		press("connect");
		// Connecting stores the layer list in LAYER_LIST_CACHE, here the document's text
		// unchanged.
		assertEquals(LAYERS, AslHelper.get(GSDataImportPeer.LAYER_LIST_CACHE, node.getProperties()));
		JTree tree = find(host.treeControl.getUIComponent(), JTree.class);
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		// Sub-layers hang under their parent, so the root has only Roads, labelled by name with
		// its value in parentheses.
		assertEquals(1, root.getChildCount());
		assertEquals("Roads (0)", root.getChildAt(0).toString());
		assertEquals("Exits (2)", root.getChildAt(0).getChildAt(1).toString());

		// The shown root is row 0, then Roads (1), Highways (2) and Exits (3). Picking Highways
		// gives its value 1 and shows its name, description, features and keys.
		host.treeControl.setSelectionRow(2);
		assertEquals(1, host.treeControl.getControlValue());
		assertTrue(text(host.treeControl.getUIComponent()).matches("(?s)Name: Highways.*Fast roads.*LineString.*Keys: ROUTE,LANES"));
		host.treeControl.setSelectionRow(1);
		// Picking Roads, the layer with sub-layers, gives -1.
		assertEquals(-1, host.treeControl.getControlValue());
		// a ctrl-click adds no second layer; a disabled control takes no click
		host.treeControl.setSelectionRow(2);
		click(tree, 3, InputEvent.CTRL_DOWN_MASK);
		// The ctrl-click on Exits replaces the selection rather than adding to it.
		assertEquals(1, tree.getSelectionCount());
		assertEquals(2, host.treeControl.getControlValue());
		host.treeControl.setControlEnabled(false);
		click(tree, 2, 0);
		assertEquals(2, host.treeControl.getControlValue());

		// opening the dialog again and switching back to the map service use the cached list
		new File(folder.getRoot(), "layers.json").delete();
		set(node, GSDataImportPeer.MAP_LAYER, 2);
		host.frame.dispose();
		host = new ExampleHost(node);
		// layers.json is gone, yet the new dialog still shows layer 2.
		assertEquals(2, host.treeControl.getControlValue());
		host.treeControl.clear();
		// clear() empties the control; the source change sent through host.changed fills it again
		// with the node's layer 2.
		host.changed(AslHelper.getPropKey(GSDataImportPeer.SOURCE), GSDataImportPeer.SOURCE_TYPE_MAP_SERVICE);
		assertEquals(2, host.treeControl.getControlValue());
		// None of these steps raised an error dialog.
		assertNull(closeOptionPane(false));
	}

	@Test
	public void serverMessagesAreShownWhileTheDialogIsOpen() throws Exception {
		set(node, GSDataImportPeer.MAP_SERVICE_URI, "");
		host = new ExampleHost(node);
		press("connect");
		// Connecting with an empty URI raises no pane.
		assertNull(closeOptionPane(false));

		String missing = uri.replace("layers", "missing");
		host.changed(AslHelper.getPropKey(GSDataImportPeer.MAP_SERVICE_URI), missing);
		press("connect");
		// The missing URI reaches the dialog through host.changed, and connect then fails. The
		// pane may appear after press returns, hence the wait.
		JOptionPane pane = closeOptionPane(true);
		assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
		assertEquals("The map service at " + missing + " is not available.", pane.getMessage());

		set(node, GSDataImportPeer.MAP_SERVICE_URI, uri);
		set(node, GSDataImportPeer.MAP_LAYER, 7);
		// A data model read for a layer the service lacks gives no fields and, while the dialog is
		// open, an error pane naming the layer and the URI.
		assertTrue(host.peer.getDataModelOperations(null, node.getProperties()).isEmpty());
		pane = closeOptionPane(true);
		assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
		assertEquals("no layer 7 at " + uri, pane.getMessage());

		host.peer.getInteractor().onInteractorEvent(new InteractorEvent(InteractorEvent.EventType.messageReceived, "{\"id\":\"other\",\"params\":[]}".getBytes("UTF-8")));
		// A message with any other id shows nothing.
		assertNull(closeOptionPane(false));
		byte[] message = "{\"id\":\"ASExecutionMessage\",\"params\":[\"3 layers read\"]}".getBytes("UTF-8");
		host.peer.getInteractor().onInteractorEvent(new InteractorEvent(InteractorEvent.EventType.messageReceived, message));
		// An ASExecutionMessage shows its first parameter in an information pane.
		pane = closeOptionPane(true);
		assertEquals(JOptionPane.INFORMATION_MESSAGE, pane.getMessageType());
		assertEquals("3 layers read", pane.getMessage());

		host.frame.dispose();
		// Once the frame is disposed and pending events have run, the same message shows nothing.
		flush();
		host.peer.getInteractor().onInteractorEvent(new InteractorEvent(InteractorEvent.EventType.messageReceived, message));
		assertNull(closeOptionPane(false));
	}

	@Test
	public void refreshPreviewAndHelp() throws Exception {
		set(node, GSDataImportPeer.SOURCE, GSDataImportPeer.SOURCE_TYPE_SHAPE);
		set(node, GSDataImportPeer.SHP_LOCATION, roads(folder.getRoot()));
		host = new ExampleHost(node);
		host.tabs.setSelectedIndex(1);
		// Tab 1 lists the data model as lines of name, storage and measurement separated by tabs.
		assertTrue(text((Container) host.tabs.getComponentAt(1)).contains("LANES\tinteger\tcontinuous"));
		// roads is rewritten with WIDTH, a 2-decimal numeric column, in place of LANES.
		shapeFile(folder.getRoot(), "roads", 3, new DBFField("NAME", DBFDataType.CHARACTER, 20), new DBFField("WIDTH", DBFDataType.NUMERIC, 6, 2));
		host.tabs.setSelectedIndex(0);
		host.tabs.setSelectedIndex(1);
		// Selecting the tab again does not show WIDTH yet; the refresh press does.
		assertFalse(text((Container) host.tabs.getComponentAt(1)).contains("WIDTH"));
		press("refresh");
		assertTrue(text((Container) host.tabs.getComponentAt(1)).contains("WIDTH\treal\tcontinuous"));

		// previewTable is pressed later on the event thread, leaving the test thread free to wait
		// for the pane it shows, close it and read the table text from its JTextArea message.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				press("previewTable");
			}
		});
		assertTrue(((JTextArea) closeOptionPane(true).getMessage()).getText().contains("WIDTH\treal"));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured here and restored in finally, even if a press fails.
		System.setOut(new PrintStream(printed, true));
		try {
			// Help is pressed on tab 1 and on tab 0. The captured output must be the single line
			// checked below, and any dialog left showing is closed.
			press("help");
			host.tabs.setSelectedIndex(0);
			press("help");
			closeOptionPane(false);
		} finally {
			System.setOut(out);
		}
		assertEquals("Help topic: shared_type", printed.toString().trim());
	}
}
