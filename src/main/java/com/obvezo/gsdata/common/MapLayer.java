/*
 * Holds one map layer's id, name, description, keys, features and an optional list of sub-layer
 * names. A layer counts as expandable exactly when that list is non-null, and its display text
 * pairs the name with the id in parentheses.
 */
package com.obvezo.gsdata.common;

import java.util.ArrayList;

public class MapLayer {
	/**
	 * Sentinel layer id; the peer accepts and compares a layer only when it is greater than this
	 * value.
	 */
	public static final Integer NEGATIVE_MAPID=-1;
	private String mapid;
	private String name;
	private String description;
	private String keys;
	private String features;
	private ArrayList<String> subLayers;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public String getKeys() {
		return keys;
	}
	public String getFeatures() {
		return features;
	}
	public String getMapid() {
		return mapid;
	}
	
	public ArrayList<String> getSubLayers() {
		return subLayers;
	}
	public MapLayer(String mapid,String name,String description,String keys,String features,ArrayList<String> subLayers){
		this.mapid=mapid;
		this.name=name;
		this.description=description;
		this.keys=keys;
		this.features=features;
		this.subLayers=subLayers;
	}
	public boolean isExpandable(){
		return null!= this.subLayers;
	}
	
	
	public String toString(){
		return name+" ("+mapid+")";
	}

}
