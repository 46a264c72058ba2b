/*
 * Help screen with two action-bar tabs, rules and combos, paged by a ViewPager through
 * HelpTabsAdapter. The selected tab index is saved under "tab" and restored after recreation.
 */
package net.calvador.dicepoker;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

/**
 * Displays the rules and combo help
 */
public class HelpActivity extends Activity {
	HelpTabsAdapter mTabsAdapter;
	ViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help);

		mViewPager = (ViewPager) findViewById(R.id.pager);		
		
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

		mTabsAdapter = new HelpTabsAdapter(this, mViewPager);
		mTabsAdapter.addTab(bar.newTab().setText(R.string.tab_rules), RulesHelpFragment.class, null);
		mTabsAdapter.addTab(bar.newTab().setText(R.string.tab_combos), CombosHelpFragment.class, null);

		if (savedInstanceState != null) {
			// The index follows the order the tabs are added, so 0 is the rules tab.
			bar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
	}

}
