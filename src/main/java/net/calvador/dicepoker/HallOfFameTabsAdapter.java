package net.calvador.dicepoker;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

/**
 * The tabs of the hall of fame, paged as HelpTabsAdapter pages them.
 */
public class HallOfFameTabsAdapter extends HelpTabsAdapter {

	public HallOfFameTabsAdapter(Activity activity, ViewPager viewPager) {
		super(activity, viewPager);
	}
}
