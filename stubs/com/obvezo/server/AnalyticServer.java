/*
 * Stand-in for the workbench's analytic server, in process: the server side of the interactor
 * "gsdataImporterInteractor". Every answer is computed from the file or the map service document
 * that the request names.
 */
package com.obvezo.server;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.obvezo.framework.common.PaswException;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AnalyticServer implements Interactor {
	public static final String INTERACTOR_ID = "gsdataImporterInteractor";
	private static final String ENCODING = "UTF-8";
	/** Shape types of the .shp header, modulo 10 (Z and M types share the last digit). */
	private static final String[] SHAPE_GEOMETRY = { null, "Point", null, "LineString", null, "Polygon", null, null, "MultiPoint" };
	private final InteractorListener listener;

	public AnalyticServer(InteractorListener listener) {
		this.listener = listener;
	}

	public void initInteractor() {
	}

	public void disposeInteractor() {
	}

	public byte[] request(String name, Properties properties, byte[] data) throws PaswException, IOException {
		String body = new String(data, ENCODING);
		String reply = "";
		if (name.equals("getFilePath")) {
			File file = new File(body);
			if (file.isFile()) {
				reply = file.getAbsolutePath();
			}
		} else if (name.equals("getMpsLayer")) {
			try {
				reply = readDocument(body);
			} catch (IOException e) {
				send("URLIsNotAvailable", null);
			}
		} else if (name.equals("getDataModel")) {
			try {
				reply = dataModel(body);
			} catch (IOException e) {
				send("ASExecutionError", e.getMessage());
			}
		} else {
			throw new PaswException("unknown request " + name);
		}
		return reply.getBytes(ENCODING);
	}

	private void send(String id, String param) throws IOException {
		JSONObject message = new JSONObject();
		JSONArray params = new JSONArray();
		if (param != null) {
			params.add(param);
		}
		message.put("id", id);
		message.put("params", params);
		listener.onInteractorEvent(new InteractorEvent(InteractorEvent.EventType.messageReceived, message.toString().getBytes(ENCODING)));
	}

	private static String readDocument(String uri) throws IOException {
		InputStream in = new URL(uri).openStream();
		try {
			return new String(in.readAllBytes(), ENCODING);
		} finally {
			in.close();
		}
	}

	/** Reads the geospatial configuration of the program's read function and describes its output. */
	private static String dataModel(String asl) throws IOException {
		JSONObject function = JSONObject.parse(asl);
		while (!"read".equals(function.get("function"))) {
			function = (JSONObject) function.get("input");
		}
		JSONObject source = (JSONObject) ((JSONObject) function.get("config")).get("geospatial");
		String location = (String) source.get("location");
		StringBuilder xml = new StringBuilder("<DataModel>");
		if ("shp".equals(source.get("type"))) {
			String shp = location.substring("file://".length());
			DBFReader dbf = new DBFReader(new FileInputStream(shp.substring(0, shp.length() - 4) + ".dbf"));
			try {
				for (int i = 0; i < dbf.getFieldCount(); i++) {
					DBFField column = dbf.getField(i);
					String storage = storage(column);
					field(xml, column.getName(), storage, storage.equals("string") ? "nominal" : "continuous", "");
				}
			} finally {
				dbf.close();
			}
			DataInputStream header = new DataInputStream(new FileInputStream(shp));
			int shapeType;
			try {
				header.skipBytes(32);
				shapeType = Integer.reverseBytes(header.readInt());
			} finally {
				header.close();
			}
			String geometry = shapeType < 30 ? SHAPE_GEOMETRY[shapeType % 10] : null;
			if (geometry == null) {
				throw new IOException("unsupported shape type " + shapeType + " in " + shp);
			}
			field(xml, "geometry", "unknown", "typeless", geo(geometry, shapeType > 10 && shapeType < 20 ? 3 : 2));
		} else {
			String layerId = String.valueOf(source.get("queryLayer"));
			JSONObject layer = null;
			for (Object each : JSONArray.parse(readDocument(location))) {
				if (layerId.equals(((JSONObject) each).get("value"))) {
					layer = (JSONObject) each;
				}
			}
			if (layer == null) {
				throw new IOException("no layer " + layerId + " at " + location);
			}
			for (String key : ((String) layer.get("keys")).split(",")) {
				if (key.trim().length() > 0) {
					field(xml, key.trim(), "string", "nominal", "");
				}
			}
			field(xml, "geometry", "unknown", "typeless", geo((String) layer.get("features"), 2));
		}
		return xml.append("</DataModel>").toString();
	}

	private static String storage(DBFField column) {
		switch (column.getType().getCharCode()) {
		case 'N':
			return column.getDecimalCount() > 0 ? "real" : "integer";
		case 'F':
		case 'O':
		case 'Y':
			return "real";
		case 'I':
		case '+':
			return "integer";
		case 'D':
			return "date";
		case 'T':
		case '@':
			return "timestamp";
		case 'C':
		case 'V':
		case 'L':
		case 'M':
			return "string";
		default:
			return "unknown";
		}
	}

	private static void field(StringBuilder xml, String name, String storage, String measure, String content) {
		xml.append("<Field name=\"").append(name.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"));
		xml.append("\" storage=\"").append(storage).append("\" measure=\"").append(measure).append("\">").append(content).append("</Field>");
	}

	private static String geo(String geometry, int coordinates) {
		return "<Geo type=\"" + geometry + "\" coordinates=\"" + coordinates + "\"/>";
	}
}
