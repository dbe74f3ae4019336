// Stand-in for achartengine's SimpleSeriesRenderer: colour and stroke of one series.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int color = Color.BLUE;
	private BasicStroke stroke = BasicStroke.SOLID;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public BasicStroke getStroke() {
		return stroke;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}
}
