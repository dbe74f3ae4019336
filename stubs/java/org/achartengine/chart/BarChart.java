// Stand-in for achartengine's BarChart: holds the bar layout kinds; GraphicalView draws the bars.
package org.achartengine.chart;

public class BarChart {

	/** STACKED draws every series from the same slot; DEFAULT puts the series side by side. */
	public enum Type {
		DEFAULT, STACKED
	}
}
