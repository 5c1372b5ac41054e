/*
 * Turns a data-model XML document, fed through a SAX parser, into a list of add-field operations.
 * Each Field element's attributes are mapped through static string-to-enum tables into a
 * FieldBase. A Geo element that follows a Field attaches a GeoBase to that field. When the Field
 * element closes, its name and FieldBase are wrapped in an AddFieldImpl and appended. Callers read
 * the list with getDataModelOperations, and the last coordinate-system name with getCSName, once
 * parsing ends.
 */
package com.obvezo.gsdata.utils;

import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.framework.common.data.GeometryType;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.data.StructureType;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.framework.common.extension.data.GeoBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DatamodelHandler extends DefaultHandler{
	
	/**
	 * Grows in document order, one entry per closed Field element; reusing the handler for another
	 * parse keeps appending to the same list.
	 */
	private List<DataModelOperation> dataModelOps = new ArrayList<DataModelOperation>();
	
	private static final String TAG_ELEMENT_FIELD = "Field";
	private static final String TAG_ATTR_FIELD_NAME = "name";
	private static final String TAG_ATTR_FIELD_MEASURE = "measure";
	private static final String TAG_ATTR_FIELD_STORAGE = "storage";
	private static final String TAG_ATTR_FIELD_ROLE = "role";
	private static final String TAG_ATTR_FIELD_STRUCTURE = "structure";
	private static final String TAG_ATTR_FIELD_DEPTH = "depth";
	
	private static final String TAG_ELEMENT_GEO = "Geo";
	private static final String TAG_ATTR_GEO_COORDINATES = "coordinates";
	private static final String TAG_ATTR_GEO_CSNAME = "csname";
	private static final String TAG_ATTR_GEO_ISPROJECTED = "isProjected";
	private static final String TAG_ATTR_GEO_TYPE = "type";
	private static final String TAG_ATTR_GEO_WKID = "wkid";
	private static final String TAG_ATTR_GEO_WKT = "wkt";
	
	/**
	 * State carried from startElement to endElement; it is overwritten at each Field start and
	 * never cleared.
	 */
	private FieldBase curFieldBase = null;
	/**
	 * Not reset per field, so a Field without a name attribute takes the previous field's name.
	 */
	private String curFieldName = null;
	/**
	 * Holds the csname of the last Geo element that had one, or "" if none did.
	 */
	private String csName= "";
	
	public List<DataModelOperation> getDataModelOperations() {
		
		return dataModelOps;
	}
	
	@Override
	public void startElement(String uri, String localName, String rawName,
			Attributes attributes) throws SAXException {
		
		if (rawName.equals(TAG_ELEMENT_FIELD)){
			
			FieldBase fieldBase = new FieldBase();			
			// Missing attributes stay "", which none of the lookup maps contain, so the field gets
			// a null measurement, storage or role type.
			String measureType = "";
			String storage = "";
			String role = "";
			String structure = "";
			int depth = 0;
			
			for (int i = 0; i < attributes.getLength(); i++) {
				String qName = attributes.getQName(i);
				
				if (qName.equals(TAG_ATTR_FIELD_NAME)) {
					curFieldName = attributes.getValue(i);
				} else if (qName.equals(TAG_ATTR_FIELD_MEASURE)) {
					measureType = attributes.getValue(i);
				} else if (qName.equals(TAG_ATTR_FIELD_STORAGE)) {
					storage = attributes.getValue(i);
				} else if (qName.equals(TAG_ATTR_FIELD_ROLE)) {
					role = attributes.getValue(i);
				} else if (qName.equals(TAG_ATTR_FIELD_STRUCTURE)) {
					structure = attributes.getValue(i);
				} else if (qName.equals(TAG_ATTR_FIELD_DEPTH)) {
					// A non-numeric depth throws NumberFormatException out of the parse. The
					// parsed value is used only when the structure is recognised.
					depth = Integer.valueOf(attributes.getValue(i));
				}
			}
			
			fieldBase.setMeasurementType(measureMap.get(measureType));
			fieldBase.setStorageType(storageMap.get(storage));
			fieldBase.setRoleType(roleMap.get(role));
			

			// Structure and depth are set only for a known structure name. For example,
			// structure="list" with depth="2" sets list and depth 2, while structure="tree" leaves
			// both unset.
			if ((structure.length() > 0)&&(structureMap.get(structure)!=null))
			{
				fieldBase.setStructureType(structureMap.get(structure));
				fieldBase.setDepth(depth);
			}
				
			curFieldBase = fieldBase;

		} 
		
		// A separate check, not else-if, since an element can only match one tag name anyway.
		if (rawName.equals(TAG_ELEMENT_GEO)){
			
			GeoBase geoBase = new GeoBase();
			
			for (int i = 0; i < attributes.getLength(); i++) {
				
				String qName = attributes.getQName(i);
				
				if (qName.equals(TAG_ATTR_GEO_COORDINATES)) {
					// coordinates and wkid use Integer.parseInt, so non-numeric values fail the
					// parse.
					geoBase.setCoordinates(Integer.parseInt(attributes.getValue(i)));
				} else if (qName.equals(TAG_ATTR_GEO_CSNAME)) {
					csName = attributes.getValue(i);
					geoBase.setCsname(csName);
				} else if (qName.equals(TAG_ATTR_GEO_ISPROJECTED)) {					
					geoBase.setIsProjected(Boolean.parseBoolean(attributes.getValue(i)));
				} else if (qName.equals(TAG_ATTR_GEO_TYPE)){
					
					// Names outside geometryTypeMap, including ones differing only in case, set a
					// null geometry type.
					geoBase.setGeometryType(geometryTypeMap.get(attributes.getValue(i)));
					
				} else if (qName.equals(TAG_ATTR_GEO_WKID)){
					geoBase.setWkid(Integer.parseInt(attributes.getValue(i)));
				} else if (qName.equals(TAG_ATTR_GEO_WKT)){
					geoBase.setWkt(attributes.getValue(i));
				}
			}
			
			// Attaches to the most recently started Field, so a Geo element must come after a
			// Field start; before any Field, curFieldBase is null.
			curFieldBase.setGeo(geoBase);
		}
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String rawName) throws SAXException {
		
		// By now any Geo inside this Field has already been attached to curFieldBase, so the
		// operation carries it.
		if (rawName.equals(TAG_ELEMENT_FIELD)){
			AddFieldImpl impl = new AddFieldImpl(curFieldName, curFieldBase);
			dataModelOps.add(impl);
		}
		
	}
	
	public String getCSName(){
		
		return csName;
	}
	
	
	/**
	 * Lookups in these tables are exact and case-sensitive on the XML attribute text.
	 */
	private static HashMap<String, MeasurementType> measureMap = new HashMap<String, MeasurementType>();
	static{
		
        measureMap.put("continuous", MeasurementType.continuous);
        measureMap.put("discrete", MeasurementType.discrete);
        measureMap.put("flag", MeasurementType.flag);
        measureMap.put("nominal", MeasurementType.nominal);
        measureMap.put("ordinal", MeasurementType.ordinal);
        measureMap.put("typeless", MeasurementType.typeless);
        measureMap.put("unknown", MeasurementType.unknown);
	}
	
	private static HashMap<String, StorageType> storageMap = new HashMap<String, StorageType>();
	static{
		storageMap.put("date", StorageType.date);
		storageMap.put("integer", StorageType.integer);
		storageMap.put("real", StorageType.real);
		storageMap.put("string", StorageType.string);
		storageMap.put("time", StorageType.time);
		storageMap.put("timestamp", StorageType.timestamp);
		storageMap.put("unknown", StorageType.unknown);
	}
	
	private static HashMap<String, RoleType> roleMap = new HashMap<String, RoleType>();
	static{
		roleMap.put("both", RoleType.both);
		roleMap.put("freqWeight", RoleType.freqWeight);
		roleMap.put("input", RoleType.input);
		roleMap.put("none", RoleType.none);
		roleMap.put("partition", RoleType.partition);
		roleMap.put("recordId", RoleType.recordId);
		roleMap.put("split", RoleType.split);
		roleMap.put("target", RoleType.target);
	}
	
	/**
	 * "list" is the only structure recognised here.
	 */
	private static HashMap<String, StructureType> structureMap = new HashMap<String, StructureType>();
	static{
		structureMap.put("list", StructureType.list);
	}
	
	
	
	private static HashMap<String, GeometryType> geometryTypeMap = new HashMap<String, GeometryType>();
	static{
		geometryTypeMap.put("LineString", GeometryType.LineString);
		geometryTypeMap.put("MultiLineString", GeometryType.MultiLineString);
		geometryTypeMap.put("MultiPoint", GeometryType.MultiPoint);
		geometryTypeMap.put("MultiPolygon", GeometryType.MultiPolygon);
		geometryTypeMap.put("Point", GeometryType.Point);
		geometryTypeMap.put("Polygon", GeometryType.Polygon);
	}
}
