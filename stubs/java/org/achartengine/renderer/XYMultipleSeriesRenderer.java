// Stand-in for achartengine's XYMultipleSeriesRenderer: chart-wide settings (axes, labels, colours, margins) and the series renderers.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	/** top, left, bottom, right */
	private int[] margins = { 20, 30, 10, 20 };
	private boolean showGrid;
	/** NaN: not set, taken from the data. */
	private double xAxisMin = Double.NaN, xAxisMax = Double.NaN, yAxisMin = Double.NaN, yAxisMax = Double.NaN;
	private int xLabels = 5, yLabels = 5;
	private int axesColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private double barSpacing;
	private boolean antialiasing = true;
	private Align xLabelsAlign = Align.CENTER, yLabelsAlign = Align.CENTER;
	/** 0: margins are not painted. */
	private int marginsColor;
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor;
	private boolean fitLegend;
	private boolean zoomX = true, zoomY = true, panX = true, panY = true;

	public void addSeriesRenderer(SimpleSeriesRenderer r) {
		renderers.add(r);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	/**
	 * This stub has no getter, so the size is stored but never read; achartengine reads it back
	 * through getLegendTextSize.
	 */
	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	/** Number of numeric x labels; the view draws only the text labels. */
	public void setXLabels(int count) {
		xLabels = count;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int count) {
		yLabels = count;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	/** Colour of both the x and the y labels. */
	public void setLabelsColor(int color) {
		xLabelsColor = color;
		yLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getYLabelsColor() {
		return yLabelsColor;
	}

	/** There is one y scale; its index is not used. */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	/** Gap between bar slots as a fraction of the bar width. */
	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setXLabelsAlign(Align align) {
		xLabelsAlign = align;
	}

	public Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Align align) {
		yLabelsAlign = align;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	/**
	 * This stub keeps the flag without a getter, so it changes nothing here; achartengine exposes
	 * it as isFitLegend.
	 */
	public void setFitLegend(boolean fit) {
		fitLegend = fit;
	}

	/** Stored only: the view has no zoom or pan. */
	public void setZoomEnabled(boolean x, boolean y) {
		zoomX = x;
		zoomY = y;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panX = x;
		panY = y;
	}
}
