// Stand-in for achartengine's BasicStroke: the line pattern of a series (dash intervals, null for solid).
package org.achartengine.renderer;

public class BasicStroke {
	public static final BasicStroke SOLID = new BasicStroke(null);
	public static final BasicStroke DASHED = new BasicStroke(new float[] { 10, 10 });

	private final float[] intervals;

	private BasicStroke(float[] intervals) {
		this.intervals = intervals;
	}

	public float[] getIntervals() {
		return intervals;
	}
}
