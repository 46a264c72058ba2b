/*
 * Stand-in for the charting library's ChartFactory, which no registry here serves: a line chart
 * view that draws each series as a line with its points, scaled to the data's range inside the
 * renderer's margins, with labels on the y axis.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public final class ChartFactory {

	private ChartFactory() {
	}

	/**
	 * Gives a plain View that draws only lines, points and y-axis labels scaled to the data;
	 * AChartEngine's own method returns a GraphicalView whose chart also draws axes, x labels and,
	 * if the renderer asks, a legend.
	 */
	public static View getLineChartView(Context context, final XYMultipleSeriesDataset dataset,
			final XYMultipleSeriesRenderer renderer) {
		return new View(context) {
			private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			@Override
			protected void onDraw(Canvas canvas) {
				double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
				double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
				for (XYSeries series : dataset.getSeries()) {
					for (int i = 0; i < series.getItemCount(); i++) {
						minX = Math.min(minX, series.getX(i));
						maxX = Math.max(maxX, series.getX(i));
						minY = Math.min(minY, series.getY(i));
						maxY = Math.max(maxY, series.getY(i));
					}
				}
				if (minX > maxX) {
					return;
				}
				if (maxX == minX) {
					maxX = minX + 1;
				}
				if (maxY == minY) {
					maxY = minY + 1;
				}
				canvas.drawColor(renderer.getMarginsColor());
				int[] margins = renderer.getMargins();
				float left = margins[1];
				float top = margins[0];
				float width = getWidth() - margins[1] - margins[3];
				float height = getHeight() - margins[0] - margins[2];

				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(renderer.getYLabelsColor());
				mPaint.setTextSize(renderer.getLabelsTextSize());
				mPaint.setTextAlign(Paint.Align.RIGHT);
				for (int i = 0; i <= renderer.getYLabels(); i++) {
					double value = minY + (maxY - minY) * i / renderer.getYLabels();
					canvas.drawText(String.valueOf(Math.round(value)), left - 4,
							top + height - (float) ((value - minY) / (maxY - minY) * height), mPaint);
				}

				for (int s = 0; s < dataset.getSeries().size(); s++) {
					XYSeries series = dataset.getSeries().get(s);
					XYSeriesRenderer seriesRenderer = renderer.getSeriesRenderers().get(s);
					mPaint.setColor(seriesRenderer.getColor());
					mPaint.setStrokeWidth(seriesRenderer.getLineWidth());
					float lastX = 0, lastY = 0;
					for (int i = 0; i < series.getItemCount(); i++) {
						float x = left + (float) ((series.getX(i) - minX) / (maxX - minX) * width);
						float y = top + height - (float) ((series.getY(i) - minY) / (maxY - minY) * height);
						if (i > 0) {
							canvas.drawLine(lastX, lastY, x, y, mPaint);
						}
						if (seriesRenderer.getPointStyle() != null) {
							mPaint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
							canvas.drawCircle(x, y, renderer.getPointSize(), mPaint);
						}
						lastX = x;
						lastY = y;
					}
				}
			}
		};
	}
}
