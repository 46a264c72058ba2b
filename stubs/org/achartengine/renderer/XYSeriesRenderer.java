/*
 * Stand-in for the charting library's XYSeriesRenderer, which no registry here serves: how one
 * series is drawn.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	private int mColor;
	private PointStyle mPointStyle;
	private boolean mFillPoints;
	private float mLineWidth = 1;

	public void setColor(int color) {
		mColor = color;
	}

	public void setPointStyle(PointStyle pointStyle) {
		mPointStyle = pointStyle;
	}

	public void setFillPoints(boolean fillPoints) {
		mFillPoints = fillPoints;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public int getColor() {
		return mColor;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public float getLineWidth() {
		return mLineWidth;
	}
}
