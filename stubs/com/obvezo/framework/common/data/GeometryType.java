/* Stand-in for the workbench's field geometry types. */
package com.obvezo.framework.common.data;

public enum GeometryType {
	LineString, MultiLineString, MultiPoint, MultiPolygon, Point, Polygon
}
