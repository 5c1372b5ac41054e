/*
 * Tests the peer's data model, cache, ASL and label behaviour against small files written in a
 * temporary folder. The files are shape files, each a dBASE table plus a bare .shp header, and a
 * JSON layer list that the node reads through a file URI as a map service. Each test starts from a
 * fresh node made by ExampleHost, whose peer is the object under test. The test drives that peer
 * only through node properties stored with set(). read() asks the peer for field operations from
 * the node's current properties, and describe() flattens them into one string for comparison. The
 * static helpers are reused by the dialog test.
 */
package com.obvezo.gsdata.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;
import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.data.GeometryType;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.data.StructureType;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.gsdata.utils.AslHelper;
import com.obvezo.host.ExampleHost;
import com.spss.ae.aslhelpers.AslProgram;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GSDataImportPeerTest {
	/** A parent layer 0 with the sub-layers 1 and 2. */
	public static final String LAYERS = "[{\"value\":\"0\",\"name\":\"Roads\",\"description\":\"All roads\",\"keys\":null,\"features\":null,\"subLayers\":[1,2]},"
		+ "{\"value\":\"1\",\"name\":\"Highways\",\"description\":\"Fast roads\",\"keys\":\"ROUTE,LANES\",\"features\":\"LineString\",\"subLayers\":null},"
		+ "{\"value\":\"2\",\"name\":\"Exits\",\"description\":\"Ramps\",\"keys\":\"EXIT,SE\u00d1AL\",\"features\":\"Point\",\"subLayers\":null}]";

	/**
	 * TemporaryFolder gives each test its own empty directory and deletes it afterwards, so files
	 * written by one test never feed another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Replaced before each test by newNode, so no property or cache carries over between tests.
	 */
	private FeatureImpl node;
	private GSDataImportPeer peer;

	/** A shape file: its .dbf with the given columns, and a .shp header of the given shape type. */
	public static String shapeFile(File folder, String name, int shapeType, DBFField... columns) throws IOException {
		// Both files share the base name; the cached-reply test deletes the .dbf found from the
		// .shp path this way, and the peer then no longer sees the columns.
		File dbf = new File(folder, name + ".dbf");
		DBFWriter writer = new DBFWriter(new FileOutputStream(dbf));
		// setFields followed by close writes a table with these columns and no records; the tests
		// need only the column header.
		writer.setFields(columns);
		writer.close();
		File shp = new File(folder, name + ".shp");
		FileOutputStream out = new FileOutputStream(shp);
		// Only the shape type is written, as a little-endian int at byte 32 of a 100-byte header,
		// and every other header byte stays zero. The tests expect type 3 (roads) to give a
		// LineString geometry field and type 1 (exits) a Point one.
		out.write(ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN).putInt(32, shapeType).array());
		out.close();
		// The .shp path is what SHP_LOCATION takes.
		return shp.getPath();
	}

	public static String roads(File folder) throws IOException {
		// NAME is a character column and comes back as a string field. LANES is numeric with 0
		// decimals and comes back as an integer field. The dialog test rewrites this file with a
		// 2-decimal WIDTH column, which comes back as real.
		return shapeFile(folder, "roads", 3, new DBFField("NAME", DBFDataType.CHARACTER, 20), new DBFField("LANES", DBFDataType.NUMERIC, 5, 0));
	}

	public static void set(FeatureImpl node, String name, Object value) {
		// Goes through FeatureImpl.setProperty, so every listener on the node, such as an open
		// dialog, hears each change.
		node.setProperty(AslHelper.getPropKey(name), value);
	}

	@Before
	public void newNode() {
		// A new node per test; its peer reads its settings from this node's properties.
		node = ExampleHost.newNode();
		peer = (GSDataImportPeer) node.getExtensionObjectPeer();
	}

	private List<DataModelOperation> read() throws Exception {
		// Passes null as the first argument and the node's live property map, so every value
		// stored by set() is seen, though the peer may answer from its cache.
		return peer.getDataModelOperations(null, node.getProperties());
	}

	private static String describe(List<DataModelOperation> operations) {
		StringBuilder text = new StringBuilder();
		for (DataModelOperation operation : operations) {
			// Every operation is cast to AddFieldImpl, so any other operation type fails with
			// ClassCastException. Each field prints as its name and storage, plus the geometry
			// type for a geometry field, and ends with ';'. For example, roads gives "NAME
			// string;LANES integer;geometry unknown LineString;".
			FieldBase field = ((AddFieldImpl) operation).getFieldBase();
			text.append(((AddFieldImpl) operation).getName()).append(' ').append(field.getStorageType());
			text.append(field.getGeo() == null ? "" : " " + field.getGeo().getGeometryType()).append(';');
		}
		return text.toString();
	}

	/** The node reads the map service document LAYERS, written in the folder; gives its URI. */
	public static String mapService(FeatureImpl node, File folder) throws IOException {
		// The document is written as UTF-8 so the Ñ in layer 2's keys reaches the peer intact. The
		// node is then switched to the map service source with this file's URI.
		File document = new File(folder, "layers.json");
		FileOutputStream out = new FileOutputStream(document);
		out.write(LAYERS.getBytes("UTF-8"));
		out.close();
		set(node, GSDataImportPeer.SOURCE, GSDataImportPeer.SOURCE_TYPE_MAP_SERVICE);
		set(node, GSDataImportPeer.MAP_SERVICE_URI, document.toURI().toString());
		// The same URI is returned so tests can look for it in ASL text and messages.
		return document.toURI().toString();
	}

	private String mapService() throws IOException {
		return mapService(node, folder.getRoot());
	}

	@Test
	public void shapeFileGivesItsColumnsAndGeometry() throws Exception {
		set(node, GSDataImportPeer.SHP_LOCATION, roads(folder.getRoot()));
		// Each dBASE column becomes a field in column order, followed by one field named geometry,
		// with storage unknown, that carries the type read from the .shp header.
		assertEquals("NAME string;LANES integer;geometry unknown LineString;", describe(read()));
		// The peer also keeps its reply as text in the node's DATA_MODEL_CACHE property.
		assertTrue(((String) AslHelper.get(GSDataImportPeer.DATA_MODEL_CACHE, node.getProperties())).contains("LANES"));

		set(node, GSDataImportPeer.SHP_LOCATION, " ");
		// A blank location and a file that does not exist both give an empty list rather than an
		// exception.
		assertTrue(read().isEmpty());
		set(node, GSDataImportPeer.SHP_LOCATION, new File(folder.getRoot(), "missing.shp").getPath());
		assertTrue(read().isEmpty());
	}

	@Test
	public void mapServiceLayerGivesItsKeys() throws Exception {
		mapService();
		set(node, GSDataImportPeer.MAP_LAYER, 1);
		// Each key of the chosen layer becomes a string field, in the listed order, and the
		// layer's features value gives the geometry type.
		assertEquals("ROUTE string;LANES string;geometry unknown LineString;", describe(read()));

		set(node, GSDataImportPeer.MAP_LAYER, 2);
		assertEquals("EXIT string;SE\u00d1AL string;geometry unknown Point;", describe(read()));

		set(node, GSDataImportPeer.MAP_LAYER, -1);
		// Layer -1 gives no fields, and so does layer 2 once the URI is emptied.
		assertTrue(read().isEmpty());
		set(node, GSDataImportPeer.MAP_LAYER, 2);
		set(node, GSDataImportPeer.MAP_SERVICE_URI, "");
		assertTrue(read().isEmpty());
	}

	@Test
	public void cachedReplyIsReusedUntilSettingsRefreshOrDisconnect() throws Exception {
		String roads = roads(folder.getRoot());
		set(node, GSDataImportPeer.SHP_LOCATION, roads);
		// The first read fills the cache with the three fields.
		assertEquals(3, read().size());
		// the server would now fail: only the cache can give the fields
		new File(roads.replace(".shp", ".dbf")).delete();
		// The settings are unchanged, so the cache answers and the missing table goes unnoticed.
		assertEquals(3, read().size());

		// Asking the interactor to refresh bypasses the cache; with the table gone, the reply is
		// empty.
		peer.getInteractor().setRefreshDataModel(true);
		assertTrue(read().isEmpty());
		// the empty reply is cached too: unchanged settings don't ask again
		roads(folder.getRoot());
		assertTrue(read().isEmpty());

		// A disconnect event empties DATA_MODEL_CACHE, so the next read asks again and sees the
		// recreated table.
		peer.onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.serverNeedDisconnect, null));
		assertEquals("", AslHelper.get(GSDataImportPeer.DATA_MODEL_CACHE, node.getProperties()));
		assertEquals(3, read().size());

		set(node, GSDataImportPeer.SHP_LOCATION, shapeFile(folder.getRoot(), "exits", 1, new DBFField("EXIT", DBFDataType.CHARACTER, 8)));
		// A new location counts as changed settings, so the new file is read at once; its shape
		// type 1 gives a Point geometry.
		assertEquals("EXIT string;geometry unknown Point;", describe(read()));
	}

	@Test
	public void aslReadsTheServerPathOrTheMapServiceLayer() throws Exception {
		// A fresh node has no shape location, so there is nothing for ASL to read.
		assertFalse(peer.canGenerateAsl());
		String roads = roads(folder.getRoot());
		set(node, GSDataImportPeer.SHP_LOCATION, roads);
		assertTrue(peer.canGenerateAsl());
		// The pre-execution event, carrying the peer as its data, is sent before ASL is asked for.
		peer.onExtensionObjectEvent(new ExtensionObjectEvent(ExtensionObjectEvent.EventType.serverPreExecution, peer));
		String asl = peer.generateAsl(new AslProgram(), null, null, null).toASLText();
		// The ASL is JSON text in which each '/' is written as '\/', so the expected absolute path
		// is escaped the same way. The whole ASL text serves as the failure message.
		assertTrue(asl, asl.contains("\"function\":\"read\"") && asl.contains(new File(roads).getAbsolutePath().replace("/", "\\/")));
		// No record limit is written for this read.
		assertFalse(asl.contains("maxRecordsCount"));

		String uri = mapService();
		// After the switch to the map service, ASL cannot be generated until a layer is set.
		assertFalse(peer.canGenerateAsl());
		set(node, GSDataImportPeer.MAP_LAYER, 2);
		assertTrue(peer.canGenerateAsl());
		asl = peer.generateAsl(new AslProgram(), null, null, null).toASLText();
		// The map service ASL holds the escaped URI, the chosen layer as queryLayer and the type
		// mps.
		assertTrue(asl, asl.contains(uri.replace("/", "\\/")) && asl.contains("\"queryLayer\":2") && asl.contains("\"type\":\"mps\""));
	}

	@Test
	public void autoLabelFollowsSourceAndLocation() {
		set(node, GSDataImportPeer.SHP_LOCATION, "/data/roads.shp");
		// On a fresh node the label follows the shape location and holds only its file name.
		assertEquals("roads.shp", node.getProperty("autoLabel"));
		set(node, GSDataImportPeer.MAP_SERVICE_URI, "http://localhost/maps");
		// A map service URI leaves the label alone while the source is still the shape file.
		assertEquals("roads.shp", node.getProperty("autoLabel"));
		set(node, GSDataImportPeer.SOURCE, GSDataImportPeer.SOURCE_TYPE_MAP_SERVICE);
		assertEquals("http://localhost/maps", node.getProperty("autoLabel"));
		set(node, GSDataImportPeer.MAP_SERVICE_URI, "");
		// An empty URI removes the label entirely (null), rather than leaving an empty string.
		assertNull(node.getProperty("autoLabel"));
	}

	@Test
	public void validityAndChangeRules() throws Exception {
		DefaultProperties settings = new DefaultProperties();
		// An empty settings set is not valid.
		assertFalse(peer.isValid(settings));
		settings.putAll(node.getProperties());
		settings.put(AslHelper.getPropKey(GSDataImportPeer.SOURCE), GSDataImportPeer.SOURCE_TYPE_MAP_SERVICE);
		settings.put(AslHelper.getPropKey(GSDataImportPeer.MAP_SERVICE_URI), "http://localhost/maps");
		// A map service source with a URI but no layer is invalid; layer 0, the parent layer,
		// makes it valid.
		assertFalse(peer.isValid(settings));
		settings.put(AslHelper.getPropKey(GSDataImportPeer.MAP_LAYER), 0);
		assertTrue(peer.isValid(settings));
		// Before any read, these settings are not reported as changed.
		assertFalse(peer.propertyChanged(settings));

		mapService();
		set(node, GSDataImportPeer.MAP_LAYER, 1);
		read();
		settings.putAll(node.getProperties());
		// After layer 1 has been read, a copy of the node's own settings is not a change.
		assertFalse(peer.propertyChanged(settings));
		settings.put(AslHelper.getPropKey(GSDataImportPeer.MAP_LAYER), -1);
		// Neither layer -1 nor, after it, a blank URI is reported as a change. Layer 2, with the
		// blank URI still in place, is a change, and so is a switch back to the shape source.
		assertFalse(peer.propertyChanged(settings));
		settings.put(AslHelper.getPropKey(GSDataImportPeer.MAP_SERVICE_URI), " ");
		assertFalse(peer.propertyChanged(settings));
		settings.put(AslHelper.getPropKey(GSDataImportPeer.MAP_LAYER), 2);
		assertTrue(peer.propertyChanged(settings));
		settings.put(AslHelper.getPropKey(GSDataImportPeer.SOURCE), GSDataImportPeer.SOURCE_TYPE_SHAPE);
		assertTrue(peer.propertyChanged(settings));
	}

	@Test
	public void dataModelXmlMapsItsAttributes() {
		// Parses a DataModel XML string straight into field operations, one per Field element, in
		// document order.
		List<DataModelOperation> operations = peer.getInteractor().computeDataModel("<DataModel>"
			+ "<Field name=\"a\" storage=\"real\" measure=\"flag\" role=\"target\" structure=\"list\" depth=\"2\">"
			+ "<Geo type=\"MultiPolygon\" coordinates=\"3\" isProjected=\"true\" wkid=\"4326\"/></Field>"
			+ "<Field name=\"b\" storage=\"Real\" measure=\"\" structure=\"tree\" depth=\"5\"/></DataModel>");
		FieldBase a = ((AddFieldImpl) operations.get(0)).getFieldBase();
		// Attribute values that exactly match an enum constant map to it, and the nested Geo
		// element fills the field's geometry.
		assertEquals(StorageType.real, a.getStorageType());
		assertEquals(MeasurementType.flag, a.getMeasurementType());
		assertEquals(RoleType.target, a.getRoleType());
		assertEquals(StructureType.list, a.getStructureType());
		assertEquals(2, a.getDepth());
		assertEquals(GeometryType.MultiPolygon, a.getGeo().getGeometryType());
		assertEquals(3, a.getGeo().getCoordinates());
		assertTrue(a.getGeo().getIsProjected());
		assertEquals(4326, a.getGeo().getWkid());
		FieldBase b = ((AddFieldImpl) operations.get(1)).getFieldBase();
		assertEquals("b", ((AddFieldImpl) operations.get(1)).getName());
		// Field b shows the misses. "Real" differs in case from the constant and gives null, as do
		// an empty measure and a structure "tree" that StructureType lacks. Its depth reads as 0
		// although the attribute says 5, and with no Geo element its geo stays null.
		assertNull(b.getStorageType());
		assertNull(b.getMeasurementType());
		assertNull(b.getStructureType());
		assertEquals(0, b.getDepth());
		assertNull(b.getGeo());
		// Malformed XML yields an empty list, not an exception.
		assertTrue(peer.getInteractor().computeDataModel("<DataModel><Field").isEmpty());
	}
}
