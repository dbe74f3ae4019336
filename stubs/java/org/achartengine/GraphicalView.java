// Stand-in for achartengine's GraphicalView: a plain View drawing the dataset with its renderer (axes, grid, labels, one polyline or bars per series).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Unlike achartengine's GraphicalView, which is built around a chart object and handles pan and
 * zoom touches, this stub draws straight from the dataset and renderer and ignores touches.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	/** null for a line chart. */
	private final BarChart.Type barType;
	private final float smoothness;
	private final Paint paint = new Paint();

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			BarChart.Type barType, float smoothness) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.barType = barType;
		this.smoothness = smoothness;
	}

	/**
	 * The library also draws the chart title, axis titles, a legend (shown by default) and point
	 * markers. This stub draws none of them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		int[] m = renderer.getMargins();
		float textSize = renderer.getLabelsTextSize();
		// The chart area; the x labels get a text line below the bottom margin.
		RectF area = new RectF(m[1], m[0], w - m[3], h - m[2] - textSize * 1.5f);
		if (area.width() <= 0 || area.height() <= 0) {
			return;
		}
		paint.reset();
		paint.setAntiAlias(renderer.isAntialiasing());
		paint.setTextSize(textSize);
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		if (renderer.getMarginsColor() != 0) {
			paint.setColor(renderer.getMarginsColor());
			canvas.drawRect(0, 0, w, area.top, paint);
			canvas.drawRect(0, area.bottom, w, h, paint);
			canvas.drawRect(0, area.top, area.left, area.bottom, paint);
			canvas.drawRect(area.right, area.top, w, area.bottom, paint);
		}

		double[] range = range();
		double xMin = range[0], xMax = range[1], yMin = range[2], yMax = range[3];
		float xScale = (float) (area.width() / (xMax - xMin));
		float yScale = (float) (area.height() / (yMax - yMin));

		// y labels and horizontal grid lines, at round steps giving about the renderer's label count
		int yCount = renderer.getYLabels();
		paint.setTextAlign(renderer.getYLabelsAlign());
		float yLabelX = renderer.getYLabelsAlign() == Align.RIGHT ? area.left - 4
				: renderer.getYLabelsAlign() == Align.LEFT ? 4 : area.left / 2;
		double step = yCount > 1 ? roundStep((yMax - yMin) / (yCount - 1)) : yMax - yMin;
		double first = Math.ceil(yMin / step) * step;
		for (int k = 0; yCount > 0 && k <= 2 * yCount && first + k * step <= yMax + step / 1000; k++) {
			double v = first + k * step;
			float y = (float) (area.bottom - (v - yMin) * yScale);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(area.left, y, area.right, y, paint);
			}
			paint.setColor(renderer.getYLabelsColor());
			canvas.drawText(format(v), yLabelX, y + textSize / 3, paint);
		}
		// x text labels and vertical grid lines
		paint.setTextAlign(renderer.getXLabelsAlign());
		for (Map.Entry<Double, String> e : renderer.getXTextLabels().entrySet()) {
			double v = e.getKey();
			if (v < xMin || v > xMax) {
				continue;
			}
			float x = (float) (area.left + (v - xMin) * xScale);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(x, area.top, x, area.bottom, paint);
			}
			paint.setColor(renderer.getXLabelsColor());
			canvas.drawText(e.getValue() == null ? "" : e.getValue(), x, area.bottom + textSize * 1.2f, paint);
		}
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
		canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);

		canvas.save();
		canvas.clipRect(area);
		int count = dataset.getSeriesCount();
		for (int i = 0; i < count && renderer.getSeriesRendererCount() > 0; i++) {
			// In the library, ChartFactory throws IllegalArgumentException when the dataset and
			// renderer have different series counts. This stub instead reuses the last series
			// renderer for any extra series, and draws no series when there is no renderer.
			SimpleSeriesRenderer r = renderer.getSeriesRendererAt(Math.min(i, renderer.getSeriesRendererCount() - 1));
			XYSeries s = dataset.getSeriesAt(i);
			if (barType != null) {
				drawBars(canvas, area, s, r, i, count, xMin, yMin, xScale, yScale);
			} else {
				drawLine(canvas, area, s, r, xMin, yMin, xScale, yScale);
			}
		}
		canvas.restore();
	}

	/** xMin, xMax, yMin, yMax: the renderer's values, or the data's where not set (x of every point, y of the drawn ones). */
	private double[] range() {
		double[] r = { renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(), renderer.getYAxisMax() };
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries s = dataset.getSeriesAt(i);
			for (int k = 0; k < s.getItemCount(); k++) {
				data[0] = Math.min(data[0], s.getX(k));
				data[1] = Math.max(data[1], s.getX(k));
				if (s.getY(k) == Double.MAX_VALUE) {
					continue;
				}
				data[2] = Math.min(data[2], s.getY(k));
				data[3] = Math.max(data[3], s.getY(k));
			}
		}
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(r[i])) {
				r[i] = data[i] == Double.MAX_VALUE || data[i] == -Double.MAX_VALUE ? i % 2 : data[i];
			}
		}
		if (r[1] <= r[0]) {
			r[1] = r[0] + 1;
		}
		if (r[3] <= r[2]) {
			r[3] = r[2] + 1;
		}
		return r;
	}

	private void drawBars(Canvas canvas, RectF area, XYSeries s, SimpleSeriesRenderer r, int index, int count,
			double xMin, double yMin, float xScale, float yScale) {
		float slot = (float) (xScale / (1 + renderer.getBarSpacing()));
		float barWidth = barType == BarChart.Type.DEFAULT ? slot / count : slot;
		float offset = barType == BarChart.Type.DEFAULT ? -slot / 2 + index * barWidth : -slot / 2;
		float base = (float) (area.bottom - (Math.max(0, yMin) - yMin) * yScale);
		paint.setColor(r.getColor());
		paint.setStyle(Paint.Style.FILL);
		for (int k = 0; k < s.getItemCount(); k++) {
			if (s.getY(k) == Double.MAX_VALUE) {
				continue;
			}
			float left = (float) (area.left + (s.getX(k) - xMin) * xScale) + offset;
			float top = (float) (area.bottom - (s.getY(k) - yMin) * yScale);
			canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), paint);
		}
	}

	/** One path per run of points; a Double.MAX_VALUE y ends the run. */
	private void drawLine(Canvas canvas, RectF area, XYSeries s, SimpleSeriesRenderer r, double xMin, double yMin,
			float xScale, float yScale) {
		XYSeriesRenderer xr = r instanceof XYSeriesRenderer ? (XYSeriesRenderer) r : null;
		List<PointF> run = new ArrayList<PointF>();
		for (int k = 0; k <= s.getItemCount(); k++) {
			if (k == s.getItemCount() || s.getY(k) == Double.MAX_VALUE) {
				if (!run.isEmpty()) {
					strokeRun(canvas, area, path(run), run.get(0).x, run.get(run.size() - 1).x, r, xr);
					run.clear();
				}
				continue;
			}
			run.add(new PointF((float) (area.left + (s.getX(k) - xMin) * xScale),
					(float) (area.bottom - (s.getY(k) - yMin) * yScale)));
		}
	}

	/** Straight segments, or with a smoothness curves whose tangent at a point follows its two neighbours. */
	private Path path(List<PointF> p) {
		Path line = new Path();
		line.moveTo(p.get(0).x, p.get(0).y);
		for (int i = 1; i < p.size(); i++) {
			PointF a = p.get(i - 1), b = p.get(i);
			if (smoothness > 0) {
				PointF before = p.get(Math.max(i - 2, 0)), after = p.get(Math.min(i + 1, p.size() - 1));
				float f = smoothness / 3;
				line.cubicTo(a.x + (b.x - before.x) * f, a.y + (b.y - before.y) * f, b.x - (after.x - a.x) * f,
						b.y - (after.y - a.y) * f, b.x, b.y);
			} else {
				line.lineTo(b.x, b.y);
			}
		}
		return line;
	}

	private void strokeRun(Canvas canvas, RectF area, Path line, float firstX, float lastX, SimpleSeriesRenderer r,
			XYSeriesRenderer xr) {
		if (xr != null && xr.isFillBelowLine()) {
			Path fill = new Path(line);
			fill.lineTo(lastX, area.bottom);
			fill.lineTo(firstX, area.bottom);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(xr.getFillBelowLineColor());
			canvas.drawPath(fill, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(r.getColor());
		paint.setStrokeWidth(xr != null ? xr.getLineWidth() : 1);
		float[] dash = r.getStroke().getIntervals();
		paint.setPathEffect(dash == null ? null : new DashPathEffect(dash, 0));
		canvas.drawPath(line, paint);
		paint.setPathEffect(null);
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
	}

	/** The 1, 2 or 5 times a power of ten at or above the given step. */
	private static double roundStep(double step) {
		double power = Math.pow(10, Math.floor(Math.log10(step)));
		double f = step / power;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * power;
	}

	private static String format(double v) {
		return String.format(Locale.US, "%.3f", v).replaceAll("\\.?0+$", "");
	}
}
