/*
 * Shows a line chart of per-player values taken from a Game passed in the starting intent, plus a
 * button that closes the screen. Each row of the game's chart data becomes one series named after
 * that player, with the column index as x. The renderer adds one styled series renderer per
 * player, and the chart engine pairs them with the series by position. So the number of chart data
 * rows and the player count have to agree.
 */
package net.calvador.dicepoker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartActivity extends Activity implements OnClickListener {
	
	/**
	 * Key under which the starting intent carries the serialized Game.
	 */
	public static final String EXTRA_GAME_KEY = ChartActivity.class.getCanonicalName() + ".game";
	
	private Game mGame;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chart);
		
		// Has to run before the chart is built, because both builder methods read mGame.
		mGame = (Game) getIntent().getSerializableExtra(EXTRA_GAME_KEY);
		
		FrameLayout holder = (FrameLayout) findViewById(R.id.chart_holder);
		holder.addView(ChartFactory.getLineChartView(this, getChartDataSet(), getChartRenderer()));
		
		findViewById(R.id.button_finish).setOnClickListener(this);
	}
	
	private XYMultipleSeriesRenderer getChartRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		
		renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        renderer.setPointSize(5f);
        renderer.setMargins(new int[] { 30, 30, 30, 30 });

        // Transparent x labels hide the index values along the x axis.
        renderer.setXLabelsColor(Color.TRANSPARENT);
        renderer.setYLabels(10);
        
        // The alpha byte is zero, so the margins are fully transparent.
        renderer.setMarginsColor(0x00FF0000);
        renderer.setYLabelsColor(0, Color.WHITE);
        
        // The palette covers five players; a player count above five makes colors[i] throw
        // ArrayIndexOutOfBoundsException.
        int colors[] = new int[] {Color.RED, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.YELLOW};
        for (int i = 0; i < mGame.getPlayerCount(); i++) {
        	XYSeriesRenderer series = new XYSeriesRenderer();
        	series.setColor(colors[i]);
        	series.setPointStyle(PointStyle.CIRCLE);
            series.setFillPoints(true);
            series.setLineWidth(4);
        	renderer.addSeriesRenderer(series);
        }
		
		return renderer;
	}
	
	private XYMultipleSeriesDataset getChartDataSet() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		
		int[][] values = mGame.getChartData();
		for (int i = 0; i < values.length; i++) {
			XYSeries series = new XYSeries(mGame.getPlayerName(i));
			for (int j = 0; j < values[i].length; j++) {
				// x is the position within the player's row, so every row starts at 0.
				series.add(j, values[i][j]);
			}
			dataset.addSeries(series);
		}
		
		return dataset;
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	
}
