// Stand-in for achartengine's PointStyle: the point marker kinds the app names (POINT draws no marker).
package org.achartengine.chart;

public enum PointStyle {
	POINT
}
