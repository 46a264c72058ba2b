/*
 * Stand-in for the charting library's PointStyle, which no registry here serves: the point shapes
 * that ChartActivity asks for.
 */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
