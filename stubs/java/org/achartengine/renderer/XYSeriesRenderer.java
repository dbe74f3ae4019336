// Stand-in for achartengine's XYSeriesRenderer: line series settings (width, fill below the line).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private PointStyle pointStyle = PointStyle.POINT;
	private boolean fillBelowLine;
	private int fillBelowLineColor;
	private boolean fillPoints;
	private float lineWidth = 1;

	/**
	 * No getter in this stub, unlike achartengine's getPointStyle, so the style is stored but
	 * unread.
	 */
	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public boolean isFillBelowLine() {
		return fillBelowLine;
	}

	public void setFillBelowLine(boolean fill) {
		this.fillBelowLine = fill;
	}

	public int getFillBelowLineColor() {
		return fillBelowLineColor;
	}

	public void setFillBelowLineColor(int color) {
		this.fillBelowLineColor = color;
	}

	public void setFillPoints(boolean fill) {
		this.fillPoints = fill;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
}
