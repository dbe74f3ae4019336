/*
 * Builds AChartEngine datasets and renderers for history charts: bar charts with one bar per day
 * (up to 31), per year entry or per total entry, and line charts over many points. A caller pairs
 * a dataset from buildBarDataset or buildBarDataset_new with a renderer from one of the get
 * methods. Every renderer adds exactly one series renderer, so it styles only the first series of
 * the dataset. The unprefixed renderers and the first two a_ line renderers pick text sizes and
 * margins from LoginActivity.getMetrics() and then from the screen size held in display, while the
 * remaining a_ renderers use fixed sizes.
 */
package com.torverel.installer.util.charts;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.util.DisplayMetrics;
import android.util.Log;

import com.torverel.installer.activity.LoginActivity;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class HistoryDateSimpleChartUtils {
	/**
	 * Read once when the object is built and used only for exact width and height matches in the
	 * renderer methods; if LoginActivity.getDisplayMetrics() returns null here, those methods
	 * throw a NullPointerException when they read widthPixels.
	 */
	private DisplayMetrics display = LoginActivity.getDisplayMetrics();

	public HistoryDateSimpleChartUtils() {
	}

	/**
	 * 直方图数据装载 categoryTitles各列的标题 values每个系列每列的值
	 * 
	 */
	public XYMultipleSeriesDataset buildBarDataset(String[] categoryTitles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// One series is made per title, and values.get(i) supplies its numbers, so values needs at
		// least as many arrays as there are titles or get throws IndexOutOfBoundsException; extra
		// arrays are ignored.
		int length = categoryTitles.length;
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(categoryTitles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k]);
			}
			// toXYSeries numbers the points from 1, so value k of a series lands at x = k + 1; the
			// renderers place their text labels on that same scale, for example at i + 1 in
			// getMonthBarRenderer.
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}

	/**
	 * Single-series form of buildBarDataset: each value becomes one bar, again at x = 1, 2, 3 and
	 * so on; an empty array gives a series with no points.
	 */
	public XYMultipleSeriesDataset buildBarDataset_new(String categoryTitle, double[] values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		CategorySeries series = new CategorySeries(categoryTitle);
		for (double v : values) {
			series.add(v);
		}
		dataset.addSeries(series.toXYSeries());
		return dataset;

	}

	/**
	 * Renderer for a bar chart of one month: the x axis runs from 0 to 31.5 so bar 31 fits with
	 * half a unit of room, and the y axis is fixed to the range the caller passes.
	 */
	public XYMultipleSeriesRenderer getMonthBarRenderer(String[] xTitles, double yMax, double yMin, int axisScaleColor,
			int barColor) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		// 设置曲线，坐标刻度标签等大小,决定了看到的曲线是否优美
		int metrics = LoginActivity.getMetrics();
		// Margins are top, left, bottom, right in pixels; all three density branches set the same
		// margins and differ only in legend text size.
		if (metrics == 320) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 20, 41, 28, 5 });
		} else if (metrics == 240) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(20);
			renderer.setMargins(new int[] { 20, 41, 28, 5 });
		} else {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 20, 41, 28, 5 });
		}
		// These exact-resolution checks run after the density branch and overwrite its sizes and
		// margins, so on a 720x1280 screen they take precedence over any density value; keep them
		// after it.
		if (display.widthPixels == 720 && display.heightPixels == 1280) {
			renderer.setLabelsTextSize(22);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 20, 55, 28, 5 });
		}
		if (display.widthPixels == 1920 && display.heightPixels == 1080) {
			renderer.setLabelsTextSize(28);
			renderer.setLegendTextSize(28);
			renderer.setMargins(new int[] { 20, 70, 28, 5 });
		}
		renderer.setShowGrid(true);

		renderer.setXAxisMin(0);
		renderer.setXAxisMax(31.5);
		renderer.setYLabels(6);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(Color.GRAY);
		renderer.setLabelsColor(axisScaleColor);
		renderer.setBarSpacing(0.2);
		// Every title is parsed as an integer, so a non-numeric title throws
		// NumberFormatException; only titles whose number is a multiple of 5 get a label, placed
		// at i + 1 under the matching bar. Example: titles "1" to "31" label x = 5, 10, 15, 20, 25
		// and 30 with "5" to "30".
		for (int i = 0; i < xTitles.length; i++) {
			int n = Integer.parseInt(xTitles[i]);
			if (n % 5 == 0) {
				renderer.addXTextLabel(i + 1, xTitles[i]);
			}
		}

		// Zero automatic x labels leaves only the text labels added above, so days without a label
		// show none.
		renderer.setXLabels(0);
		renderer.setAntialiasing(true);
		// 是否显示网格
		renderer.setShowGrid(true);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setMarginsColor(Color.WHITE);

		// The single series renderer colors the bars with barColor; zoom and pan are then turned
		// off on both axes.
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(barColor);
		r.setStroke(org.achartengine.renderer.BasicStroke.DASHED);
		renderer.addSeriesRenderer(r);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		return renderer;
	}

	/**
	 * Year bar renderer; it labels positions rather than parsed values, so titles may be any text,
	 * and the x axis ends at xTitles.length + 0.5 so the last bar has room.
	 */
	public XYMultipleSeriesRenderer getYearBarRenderer(String[] xTitles, double yMax, double yMin, int axisScaleColor,
			int barColor) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		// 设置曲线，坐标刻度标签等大小,决定了看到的曲线是否优美
		int metrics = LoginActivity.getMetrics();
		// Only the 240 branch differs, with smaller label and legend text.
		if (metrics == 320) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 20, 46, 28, 25 });
		} else if (metrics == 240) {
			renderer.setLabelsTextSize(19);
			renderer.setLegendTextSize(20);
			renderer.setMargins(new int[] { 20, 46, 28, 25 });
		} else {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 20, 46, 28, 25 });
		}
		if (display.widthPixels == 720 && display.heightPixels == 1280) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 20, 55, 28, 25 });
		}
		if (display.widthPixels == 1920 && display.heightPixels == 1080&&display.heightPixels>1280) {
			renderer.setLabelsTextSize(28);
			renderer.setLegendTextSize(28);
			renderer.setMargins(new int[] { 20, 70, 28, 5 });
		}
		renderer.setShowGrid(true);
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(xTitles.length + 0.5);
		renderer.setYLabels(8);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(Color.GRAY);
		renderer.setLabelsColor(axisScaleColor);
		renderer.setBarSpacing(0.2);
		// xName shifts the titles up by one so xName[i] lines up with the bar at x = i; slot 0 is
		// an empty label at the origin.
		String[] xName = new String[xTitles.length + 1];
		xName[0] = "";
		int k = 1;
		for (int i = 0; i < xTitles.length; i++) {
			xName[k] = xTitles[i];
			k++;
		}
		// Only even positions get a label. Example: 12 titles give labels at x = 2, 4, up to 12,
		// showing xTitles[1], xTitles[3] up to xTitles[11]; odd positions stay blank.
		for (int i = 0; i < xName.length; i++) {
			if (i == 0) {
				renderer.addXTextLabel(i, "");
			} else {
				if (i % 2 == 0) {
					renderer.addXTextLabel(i, xName[i]);
				}
			}
		}

		renderer.setXLabels(0);
		renderer.setAntialiasing(true);
		// 是否显示网格
		renderer.setShowGrid(true);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setMarginsColor(Color.WHITE);

		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(barColor);
		r.setStroke(org.achartengine.renderer.BasicStroke.DASHED);
		renderer.addSeriesRenderer(r);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		return renderer;
	}

	/**
	 * Same layout as getYearBarRenderer, except that every bar gets its label, so it suits short
	 * title lists where labels will not overlap.
	 */
	public XYMultipleSeriesRenderer getTotalBarRenderer(String[] xTitles, double yMax, double yMin, int axisScaleColor,
			int barColor) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		// 设置曲线，坐标刻度标签等大小,决定了看到的曲线是否优美
		int metrics = LoginActivity.getMetrics();
		if (metrics == 320) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 20, 50, 17, 25 });
		} else if (metrics == 240) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(20);
			renderer.setMargins(new int[] { 20, 50, 17, 25 });
		} else {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 20, 50, 17, 25 });
		}
		if (display.widthPixels == 720 && display.heightPixels == 1280) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 20, 55, 17, 25 });
		}
		if (display.widthPixels == 1920 && display.heightPixels == 1080) {
			renderer.setLabelsTextSize(28);
			renderer.setLegendTextSize(28);
			renderer.setMargins(new int[] { 20, 70, 28, 5 });
		}
		renderer.setShowGrid(true);
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(xTitles.length + 0.5);
		renderer.setYLabels(8);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(Color.GRAY);
		renderer.setLabelsColor(axisScaleColor);
		renderer.setBarSpacing(0.2);
		String[] xName = new String[xTitles.length + 1];
		xName[0] = "";
		int k = 1;
		for (int i = 0; i < xTitles.length; i++) {
			xName[k] = xTitles[i];
			k++;
		}
		// Every slot is labelled, with position 0 getting the empty string; for 3 titles the
		// labels are "" at 0 and then the titles at x = 1, 2 and 3.
		for (int i = 0; i < xName.length; i++) {
			renderer.addXTextLabel(i, xName[i]);
		}

		renderer.setXLabels(0);
		renderer.setAntialiasing(true);
		// 是否显示网格
		renderer.setShowGrid(true);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setMarginsColor(Color.WHITE);

		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(barColor);
		r.setStroke(org.achartengine.renderer.BasicStroke.DASHED);
		renderer.addSeriesRenderer(r);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		return renderer;
	}

	/**
	 * Returns the largest parsable value, but never less than 1, plus 0.5 of headroom; null and
	 * empty entries are skipped. Example: {"3.2", null, "", "0.7"} gives 3.7, and an array holding
	 * only empty or negative values gives 1.5. A non-numeric string makes parseDouble throw
	 * NumberFormatException, and a null array throws on values.length.
	 */
	public Double getMax(String[] values) {
		double max = 1;
		for (int i = 0; i < values.length; i++) {
			// 把空值数值跳过
			if (values[i] == null || "".equals(values[i])) {
				continue;
			} else {
				double value = Double.parseDouble(values[i]);
				if (value > max) {
					max = value;
				}
			}
		}
		max = max + 0.5;
		return max;
	}

	/**
	 * Renderer for a filled line chart whose x axis starts at 1 with no maximum set here; label
	 * sizes follow the same density-then-resolution order as the bar renderers.
	 */
	public XYMultipleSeriesRenderer getDayDateRenderer(String[] xtTitles, double yMax, double yMin, int fillBelowLineColor,
			int axisScaleColor) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		// 设置曲线，坐标刻度标签等大小,决定了看到的曲线是否优美
		int metrics = LoginActivity.getMetrics();
		Log.v("1111ag", metrics+"");
		if (metrics == 320) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 17, 46, 25, 16 });
		} else if (metrics == 240) {
			renderer.setLabelsTextSize(15);
			renderer.setLegendTextSize(17);
			renderer.setMargins(new int[] { 17, 46, 25, 16 });
		} else {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 17, 46, 25, 16 });
		}
		Log.v("2222222", ""+display.widthPixels+","+display.heightPixels);
		if (display.widthPixels == 720 && display.heightPixels == 1280) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 17, 66, 25, 16 });
		}
		if (display.widthPixels == 1920 && display.heightPixels == 1080) {
			renderer.setLabelsTextSize(28);
			renderer.setLegendTextSize(28);
			renderer.setMargins(new int[] { 20, 78, 28, 5 });
		}
		// 是否显示网格
		renderer.setShowGrid(true);
		// The line, its points and the area beneath it all take fillBelowLineColor, giving one
		// solid filled shape.
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(fillBelowLineColor);
		r.setPointStyle(PointStyle.POINT);

		r.setFillBelowLine(true);
		r.setFillBelowLineColor(fillBelowLineColor);
		r.setFillPoints(true);
		renderer.setXAxisMin(1);

		renderer.setYLabels(8);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		// The first title is placed at x = 2 and after it every 8th title i at x = i + 2, so all
		// labels share one offset. Example: titles 0, 8 and 16 sit at 2, 10 and 18; titles between
		// multiples of 8 get no label.
		for (int i = 0; i < xtTitles.length; i++) {
			if (i == 0) {
				renderer.addXTextLabel(2.0, xtTitles[0]);
			} else {
				if (i % 8 == 0) {
					renderer.addXTextLabel(i + 2, xtTitles[i]);
				}
			}
		}
		// Turning off automatic x labels keeps only these sparse text labels.
		renderer.setXLabels(0);
		renderer.setXLabelsAlign(Align.CENTER);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setMarginsColor(Color.WHITE);
		renderer.addSeriesRenderer(r);

		renderer.setAxesColor(axisScaleColor);
		renderer.setLabelsColor(axisScaleColor);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		return renderer;
	}
	
	/**
	 * Unfilled line variant with a 3-pixel line, a transparent background and a separate gridColor
	 * used for both grid and axes.
	 */
	public XYMultipleSeriesRenderer a_getDayDateRenderer(String[] xtTitles, double yMax, double yMin, int fillBelowLineColor,
			int axisScaleColor,int gridColor) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setFitLegend(false);
		// 设置曲线，坐标刻度标签等大小,决定了看到的曲线是否优美
		int metrics = LoginActivity.getMetrics();
		if (metrics == 320) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 25, 70, 10, 70 });
		} else if (metrics == 240) {
			renderer.setLabelsTextSize(15);
			renderer.setLegendTextSize(17);
			renderer.setMargins(new int[] { 25, 70, 10, 70});
		} else {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 25, 70, 10, 70 });
		}
		if (display.widthPixels == 720 && display.heightPixels == 1280) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 25, 75, 10, 70 });
		}
		if (display.widthPixels == 1920 && display.heightPixels == 1080) {
			renderer.setLabelsTextSize(28);
			renderer.setLegendTextSize(28);
			renderer.setMargins(new int[] { 20, 75, 28, 5 });
		}
		// Alpha 0 makes the margin color fully transparent, so together with the transparent
		// background whatever lies behind the chart view shows through margins and plot alike.
		renderer.setMarginsColor(Color.argb(0, 0xff, 0, 0));
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setApplyBackgroundColor(true);
		// 是否显示网格
		renderer.setShowGrid(true);
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(fillBelowLineColor);
		r.setLineWidth(3);
		r.setPointStyle(PointStyle.POINT);

		r.setFillBelowLine(false);
		r.setFillBelowLineColor(fillBelowLineColor);
		r.setFillPoints(true);
		renderer.setXAxisMin(1);

		renderer.setYLabels(7);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		// Same placement rule as getDayDateRenderer but for every 20th title, for denser series:
		// titles 0, 20 and 40 land at x = 2, 22 and 42.
		for (int i = 0; i < xtTitles.length; i++) {
			if (i == 0) {
				renderer.addXTextLabel(2.0, xtTitles[0]);
			} else {
				if (i % 20 == 0) {
					renderer.addXTextLabel(i + 2, xtTitles[i]);
				}
			}
		}
		// Thirty automatic x labels are requested here in addition to the text labels above.
		renderer.setXLabels(30);
		renderer.setXLabelsAlign(Align.CENTER);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setGridColor(gridColor);
		renderer.addSeriesRenderer(r);
		renderer.setAxesColor(gridColor);
		renderer.setLabelsColor(axisScaleColor);
		renderer.setXLabelsColor(axisScaleColor);
		renderer.setYLabelsColor(0, axisScaleColor);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		return renderer;
	}
	/**
	 * Differs from a_getDayDateRenderer by filling below the line, labelling every 8th title,
	 * using 8 y labels and, on 720x1280 screens, a legend size of 20 with a left margin of 70.
	 */
	public XYMultipleSeriesRenderer a_getDayDateRenderer_new(String[] xtTitles, double yMax, double yMin, int fillBelowLineColor,
			int axisScaleColor,int gridColor) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// 设置曲线，坐标刻度标签等大小,决定了看到的曲线是否优美
		int metrics = LoginActivity.getMetrics();
		if (metrics == 320) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 25, 70, 10, 70 });
		} else if (metrics == 240) {
			renderer.setLabelsTextSize(15);
			renderer.setLegendTextSize(17);
			renderer.setMargins(new int[] { 25, 70, 10, 70});
		} else {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(23);
			renderer.setMargins(new int[] { 25, 70, 10, 70 });
		}
		if (display.widthPixels == 720 && display.heightPixels == 1280) {
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(20);
			renderer.setMargins(new int[] { 25, 70, 10, 70 });
		}
		if (display.widthPixels == 1920 && display.heightPixels == 1080) {
			renderer.setLabelsTextSize(28);
			renderer.setLegendTextSize(28);
			renderer.setMargins(new int[] { 20, 75, 28, 5 });
		}
		renderer.setMarginsColor(Color.argb(0, 0xff, 0, 0));
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setApplyBackgroundColor(true);
		// 是否显示网格
		renderer.setShowGrid(true);
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(fillBelowLineColor);
		r.setLineWidth(3);
		r.setPointStyle(PointStyle.POINT);
		r.setFillBelowLine(true);
		r.setFillBelowLineColor(fillBelowLineColor);
		r.setFillPoints(true);
		renderer.setXAxisMin(1);
		
		renderer.setYLabels(8);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		// Example: with 48 titles, labels go at x = 2, 10, 18, 26, 34 and 42 for titles 0, 8, 16,
		// 24, 32 and 40.
		for (int i = 0; i < xtTitles.length; i++) {
			if (i == 0) {
				renderer.addXTextLabel(2.0, xtTitles[0]);
			} else {
				if (i % 8 == 0) {
					renderer.addXTextLabel(i + 2, xtTitles[i]);
				}
			}
		}
		renderer.setXLabels(30);
		renderer.setXLabelsAlign(Align.CENTER);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setGridColor(gridColor);
		renderer.addSeriesRenderer(r);
		renderer.setAxesColor(gridColor);
		renderer.setLabelsColor(axisScaleColor);
		renderer.setXLabelsColor(axisScaleColor);
		renderer.setYLabelsColor(0, axisScaleColor);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		return renderer;
	}
	
	/**
	 * Fixed-size version of a_getDayDateRenderer_new: it does not consult density or screen size,
	 * always uses text size 19 and margins of 20, 50, 6 and 20, and labels every 12th title.
	 */
	public XYMultipleSeriesRenderer a_getDayDateRenderer_new_local(String[] xtTitles, double yMax, double yMin, int fillBelowLineColor,
			int axisScaleColor,int gridColor) {
		
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// 设置曲线，坐标刻度标签等大小,决定了看到的曲线是否优美
		int metrics = LoginActivity.getMetrics();
		
			renderer.setLabelsTextSize(19);
			renderer.setLegendTextSize(19);
			renderer.setMargins(new int[] { 20, 50, 6, 20 });
		
		renderer.setMarginsColor(Color.argb(0, 0xff, 0, 0));
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setApplyBackgroundColor(true);
		// 是否显示网格
		renderer.setShowGrid(true);
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(fillBelowLineColor);
		r.setLineWidth(3);
		r.setPointStyle(PointStyle.POINT);
		r.setFillBelowLine(true);
		r.setFillBelowLineColor(fillBelowLineColor);
		r.setFillPoints(true);
		renderer.setXAxisMin(1);
		
		renderer.setYLabels(8);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		// Example: titles 0, 12 and 24 are placed at x = 2, 14 and 26.
		for (int i = 0; i < xtTitles.length; i++) {
			if (i == 0) {
				renderer.addXTextLabel(2.0, xtTitles[0]);
			} else {
				if (i % 12 == 0) {
					renderer.addXTextLabel(i + 2, xtTitles[i]);
				}
			}
		}
		renderer.setXLabels(30);
		renderer.setXLabelsAlign(Align.CENTER);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setGridColor(gridColor);
		renderer.addSeriesRenderer(r);
		renderer.setAxesColor(gridColor);
		renderer.setLabelsColor(axisScaleColor);
		renderer.setXLabelsColor(axisScaleColor);
		renderer.setYLabelsColor(0, axisScaleColor);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		return renderer;
	}
	/**
	 * Fixed-size month bar renderer with a transparent background and gridColor for grid and axes;
	 * unlike getMonthBarRenderer it picks labels by index instead of parsing the titles, so any
	 * title text works.
	 */
	public XYMultipleSeriesRenderer a_getMonthBarRenderer(String[] xTitles, double yMax, double yMin, int axisScaleColor,
			int barColor,int gridColor) {
		
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		
		// 设置曲线，坐标刻度标签等大小,决定了看到的曲线是否优美
		int metrics = LoginActivity.getMetrics();
			renderer.setLabelsTextSize(19);
			renderer.setLegendTextSize(19);
			renderer.setMargins(new int[] { 20, 45, 6, 20});
		renderer.setShowGrid(true);
		
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(31.5);
		renderer.setYLabels(6);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(gridColor);
		renderer.setLabelsColor(axisScaleColor);
		renderer.setXLabelsColor(axisScaleColor);
		renderer.setYLabelsColor(0, axisScaleColor);
		renderer.setBarSpacing(0.2);
		// Every fifth index gets a label at i + 1: with 31 titles, xTitles[0], [5], [10], [15],
		// [20], [25] and [30] appear at x = 1, 6, 11, 16, 21, 26 and 31.
		for (int i = 0; i < xTitles.length; i++) {
			if (i % 5 == 0) {
				renderer.addXTextLabel(i + 1, xTitles[i]);
			}
		}
		
		renderer.setXLabels(0);
		renderer.setMarginsColor(Color.argb(0, 0xff, 0, 0));
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setApplyBackgroundColor(true);
		renderer.setAntialiasing(true);
		renderer.setShowGrid(true);
		renderer.setYLabelsAlign(Align.RIGHT);
		
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(barColor);
		r.setStroke(org.achartengine.renderer.BasicStroke.DASHED);
		renderer.addSeriesRenderer(r);
		
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		renderer.setGridColor(gridColor);
		return renderer;
	}
	/**
	 * Fixed-size counterpart of getYearBarRenderer with the same shifted xName labels on even
	 * positions, plus a transparent background and gridColor for grid and axes.
	 */
	public XYMultipleSeriesRenderer a_getYearBarRenderer(String[] xTitles, double yMax, double yMin, int axisScaleColor,
			int barColor,int gridColor) {
		
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		
		// 设置曲线，坐标刻度标签等大小,决定了看到的曲线是否优美
		int metrics = LoginActivity.getMetrics();
		renderer.setLabelsTextSize(19);
		renderer.setLegendTextSize(19);
		renderer.setMargins(new int[] { 20, 45, 6, 20 });
		Log.e("metrics", "--->"+metrics);
		renderer.setShowGrid(true);
		
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(xTitles.length + 0.5);
		renderer.setYLabels(8);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(gridColor);
		renderer.setLabelsColor(axisScaleColor);
		renderer.setXLabelsColor(axisScaleColor);
		renderer.setYLabelsColor(0, axisScaleColor);
		renderer.setBarSpacing(0.2);
		// Example: titles {"A","B","C","D"} give xName {"", "A","B","C","D"}, and only "B" at x =
		// 2 and "D" at x = 4 are labelled.
		String[] xName = new String[xTitles.length + 1];
		xName[0] = "";
		int k = 1;
		for (int i = 0; i < xTitles.length; i++) {
			xName[k] = xTitles[i];
			k++;
		}
		for (int i = 0; i < xName.length; i++) {
			if (i == 0) {
				renderer.addXTextLabel(i, "");
			} else {
				if (i % 2 == 0) {
					renderer.addXTextLabel(i, xName[i]);
				}
			}
		}
		
		renderer.setXLabels(0);
		renderer.setAntialiasing(true);
		// 是否显示网格
		renderer.setShowGrid(true);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setMarginsColor(Color.argb(0, 0xff, 0, 0));
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setApplyBackgroundColor(true);
		
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(barColor);
		r.setStroke(org.achartengine.renderer.BasicStroke.DASHED);
		renderer.addSeriesRenderer(r);
		renderer.setGridColor(gridColor);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		return renderer;
	}
	/**
	 * Fixed-size counterpart of getTotalBarRenderer, with a left margin of 56 and every shifted
	 * title labelled from x = 1 up to xTitles.length.
	 */
	public XYMultipleSeriesRenderer a_getTotalBarRenderer(String[] xTitles, double yMax, double yMin, int axisScaleColor,
			int barColor,int gridColor) {
		
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		
		// 设置曲线，坐标刻度标签等大小,决定了看到的曲线是否优美
		int metrics = LoginActivity.getMetrics();

		renderer.setLabelsTextSize(19);
		renderer.setLegendTextSize(19);
		renderer.setMargins(new int[] { 20, 56, 6, 20 });
		
		renderer.setShowGrid(true);
		
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(xTitles.length + 0.5);
		renderer.setYLabels(8);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(gridColor);
		renderer.setLabelsColor(axisScaleColor);
		renderer.setXLabelsColor(axisScaleColor);
		renderer.setYLabelsColor(0, axisScaleColor);
		renderer.setBarSpacing(0.2);
		String[] xName = new String[xTitles.length + 1];
		xName[0] = "";
		int k = 1;
		for (int i = 0; i < xTitles.length; i++) {
			xName[k] = xTitles[i];
			k++;
		}
		// An empty xTitles still yields one empty label at x = 0 and an x axis running from 0 to
		// 0.5.
		for (int i = 0; i < xName.length; i++) {
			renderer.addXTextLabel(i, xName[i]);
		}
		
		renderer.setXLabels(0);
		renderer.setAntialiasing(true);
		// 是否显示网格
		renderer.setShowGrid(true);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setMarginsColor(Color.argb(0, 0xff, 0, 0));
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setApplyBackgroundColor(true);
		
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(barColor);
		r.setStroke(org.achartengine.renderer.BasicStroke.DASHED);
		renderer.addSeriesRenderer(r);
		renderer.setGridColor(gridColor);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		return renderer;
	}
}
