/*
 * Builds ASL functions on a caller-supplied AslProgram and reads peer-scoped properties. The two
 * reader builders wrap a source description (a type, a location and a query layer) in a
 * "geospatial" JSON block and create a "read" function from it. genBuildModelFunction then wraps
 * an existing function in a "dataModelBuilder" function. The property helpers prefix each key with
 * the import peer's id before looking it up.
 */
package com.obvezo.gsdata.utils;

import com.ibm.json.java.JSONObject;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.gsdata.peer.GSDataImportPeer;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.util.ArrayList;

public class AslHelper {

	private static final String KEY_GEO_SPATIAL = "geospatial";
	private static final String KEY_SRC_TYPE = "type";
	private static final String KEY_SRC_LOCATION = "location";
	private static final String KEY_QRY_LAYER = "queryLayer";
	private static final String KEY_FILE = "file://";
	private static final String KEY_MAX_RECORD_COUNT = "maxRecordsCount";
	

	private static final String SRC_TYPE_SHP = "shp";
	private static final String SRC_TYPE_MPS = "mps";
	
	private static final String DEFAULT_LAYER = "0";
	
	
	public static AslFunction genShapeFileReaderFunction (AslProgram aslProgram, String shpLocation, boolean forGenDataModel){
		
		JSONObject sysAttr = new JSONObject();
		sysAttr.put(KEY_SRC_LOCATION, KEY_FILE+shpLocation);
		sysAttr.put(KEY_SRC_TYPE, SRC_TYPE_SHP);
		// Shapefiles always query the string layer "0", while map services take the caller's
		// Integer layer.
		sysAttr.put(KEY_QRY_LAYER, DEFAULT_LAYER);
		
		JSONObject readConf = new JSONObject();
		readConf.put(KEY_GEO_SPATIAL, sysAttr);
		
		// maxRecordsCount is placed at the top level of the read config, beside the geospatial
		// block rather than inside it.
		if (forGenDataModel) readConf.put(KEY_MAX_RECORD_COUNT, 0);
		
		return aslProgram.createAslFunction("read", readConf);
		
	}
	
	public static AslFunction genMapServiceReaderFunction (AslProgram aslProgram, String mapServiceURI, Integer layer, boolean forGenDataModel){
		
		JSONObject sysAttr = new JSONObject();
		sysAttr.put(KEY_SRC_TYPE, SRC_TYPE_MPS);
		sysAttr.put(KEY_SRC_LOCATION, mapServiceURI);
		sysAttr.put(KEY_QRY_LAYER, layer);
		
		JSONObject readConf = new JSONObject();
		readConf.put(KEY_GEO_SPATIAL, sysAttr);
		
		if (forGenDataModel) readConf.put(KEY_MAX_RECORD_COUNT, 0);
		
		return aslProgram.createAslFunction("read", readConf);
		
	}
	
	/**
	 * The builder gets two configs in order, an empty object and then the export settings, with
	 * aslFunc passed as its input function.
	 */
	public static AslFunction genBuildModelFunction (AslProgram aslProgram, AslFunction aslFunc){
		
		JSONObject outputConf = new JSONObject();
		outputConf.put("export", true);
		outputConf.put("name", "outputDataModel");
		outputConf.put("uri", "/outputDataModel.con");
		
		ArrayList<JSONObject> configs = new ArrayList<JSONObject>();
		
		configs.add(new JSONObject());
		configs.add(outputConf);
		
		return aslProgram.createAslFunction("dataModelBuilder", configs, aslFunc);
		
	}
	
	
	/**
	 * For peer id "p" and key "x", this returns "p.x"; get looks up exactly this prefixed key.
	 */
	public static String getPropKey(String key){
		return GSDataImportPeer.getPeerId() + "." + key;
	}
	
	public static Object get(String key, Properties properties){
		return properties.getProperty(getPropKey(key));
	}
	
}
