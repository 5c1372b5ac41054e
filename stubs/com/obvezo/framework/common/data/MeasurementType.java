/* Stand-in for the workbench's field measurement types. */
package com.obvezo.framework.common.data;

public enum MeasurementType {
	continuous, discrete, flag, nominal, ordinal, typeless, unknown
}
