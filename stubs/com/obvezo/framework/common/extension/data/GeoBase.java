/* Stand-in for the workbench's geospatial field description: holds what it is given. */
package com.obvezo.framework.common.extension.data;

import com.obvezo.framework.common.data.GeometryType;

public class GeoBase {
	private int coordinates;
	private String csname;
	private boolean isProjected;
	private GeometryType geometryType;
	private int wkid;
	private String wkt;

	public int getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(int coordinates) {
		this.coordinates = coordinates;
	}

	public void setCsname(String csname) {
		this.csname = csname;
	}

	public boolean getIsProjected() {
		return isProjected;
	}

	public void setIsProjected(boolean isProjected) {
		this.isProjected = isProjected;
	}

	public GeometryType getGeometryType() {
		return geometryType;
	}

	public void setGeometryType(GeometryType geometryType) {
		this.geometryType = geometryType;
	}

	public int getWkid() {
		return wkid;
	}

	public void setWkid(int wkid) {
		this.wkid = wkid;
	}

	public void setWkt(String wkt) {
		this.wkt = wkt;
	}
}
