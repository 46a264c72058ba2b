/*
 * Hall-of-fame screen with three action-bar tabs, stats, achievements and accounting, paged by a
 * ViewPager through HallOfFameTabsAdapter. The selected tab index is saved under "tab" and
 * restored when the activity is recreated.
 */
package net.calvador.dicepoker;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

/**
 * Displays the stats, achievements and accounting tabs
 */
public class HallOfFameActivity extends Activity {
	HallOfFameTabsAdapter mTabsAdapter;
	ViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hall_of_fame);

		mViewPager = (ViewPager) findViewById(R.id.pager);		
		
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Clears the title display option so only the tabs show.
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

		mTabsAdapter = new HallOfFameTabsAdapter(this, mViewPager);
		mTabsAdapter.addTab(bar.newTab().setText(R.string.tab_stats), StatsFragment.class, null);
		mTabsAdapter.addTab(bar.newTab().setText(R.string.tab_achievements), AchievementsFragment.class, null);
		mTabsAdapter.addTab(bar.newTab().setText(R.string.tab_accounting), AccountingFragment.class, null);
				

		if (savedInstanceState != null) {
			// Indexes follow the order the tabs are added above, so 0 is the stats tab.
			bar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
	}

}
