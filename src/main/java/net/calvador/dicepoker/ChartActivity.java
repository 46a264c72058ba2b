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

import java.io.Serializable;

public class ChartActivity extends Activity implements OnClickListener {
	
	public static final String EXTRA_GAME_KEY = ChartActivity.class.getCanonicalName() + ".game";
	
	private Game mGame;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chart);
		
		Serializable serializable = getIntent().getSerializableExtra(EXTRA_GAME_KEY);
		mGame = (Game) serializable;
		
		FrameLayout holder = (FrameLayout) findViewById(R.id.chart_holder);
		holder.addView(ChartFactory.getLineChartView(this, getChartDataSet(), getChartRenderer()));
		
		findViewById(R.id.button_finish).setOnClickListener(this);
	}
	
	private XYMultipleSeriesRenderer getChartRenderer() {
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		
		mRenderer.setAxisTitleTextSize(16);
        mRenderer.setChartTitleTextSize(20);
        mRenderer.setLabelsTextSize(15);
        mRenderer.setLegendTextSize(15);
        mRenderer.setPointSize(5f);
        mRenderer.setMargins(new int[] { 30, 30, 30, 30 });

        mRenderer.setXLabelsColor(Color.TRANSPARENT);
        mRenderer.setYLabels(10);
        
        mRenderer.setMarginsColor(0x00FF0000);
        mRenderer.setYLabelsColor(0, Color.WHITE);
        
        int colors[] = new int[] {Color.RED, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.YELLOW};
        for (int i = 0; i < mGame.getPlayerCount(); i++) {
        	XYSeriesRenderer series = new XYSeriesRenderer();
        	series.setColor(colors[i]);
        	series.setPointStyle(PointStyle.CIRCLE);
            series.setFillPoints(true);
            series.setLineWidth(4);
        	mRenderer.addSeriesRenderer(series);
        }
		
		return mRenderer;
	}
	
	private XYMultipleSeriesDataset getChartDataSet() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		
		int[][] values = mGame.getChartData();
		for (int i = 0; i < values.length; i++) {
			XYSeries series = new XYSeries(mGame.getPlayerName(i));
			for (int j = 0; j < values[i].length; j++) {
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
