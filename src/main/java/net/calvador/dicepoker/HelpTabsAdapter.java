/*
 * Binds action bar tabs to a ViewPager whose pages are Fragments, one per tab, each built from the
 * class and arguments given to addTab at the same index. During an update the ViewPager calls
 * instantiateItem and destroyItem, and both record into one shared FragmentTransaction.
 * finishUpdate commits that transaction and runs it at once. A page is found again by a tag made
 * from the container id and position, so a fragment that was detached, or restored with the
 * activity, is attached again instead of being built a second time. Tab selection and page
 * selection each forward to the other.
 */
package net.calvador.dicepoker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of action bar tabs: each page is a Fragment made from the class and arguments of its tab.
 * Selecting a tab shows its page, swiping to a page selects its tab.
 */
public class HelpTabsAdapter extends PagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

	private Activity mActivity;
	private ViewPager mViewPager;
	/**
	 * Parallel to mArguments: index i of both lists describes the page at position i, and getCount
	 * is their shared size.
	 */
	private List<Class<?>> mClasses = new ArrayList<Class<?>>();
	private List<Bundle> mArguments = new ArrayList<Bundle>();
	/**
	 * The open transaction for the current pager update, or null; transaction() creates it lazily
	 * and finishUpdate clears it.
	 */
	private FragmentTransaction mTransaction;

	public HelpTabsAdapter(Activity activity, ViewPager viewPager) {
		mActivity = activity;
		mViewPager = viewPager;
		mViewPager.setAdapter(this);
		mViewPager.addOnPageChangeListener(this);
	}

	/**
	 * The page is added and counted before the tab, so a tab selection fired while the tab is
	 * added lands on a page that exists.
	 */
	public void addTab(ActionBar.Tab tab, Class<?> fragmentClass, Bundle arguments) {
		mClasses.add(fragmentClass);
		mArguments.add(arguments);
		notifyDataSetChanged();
		tab.setTabListener(this);
		mActivity.getActionBar().addTab(tab);
	}

	@Override
	public int getCount() {
		return mClasses.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FragmentManager fragmentManager = mActivity.getFragmentManager();
		// The same container and position always give the same tag, for example "page:<id>:1" for
		// position 1, which is how a detached or restored fragment is found again.
		String tag = "page:" + container.getId() + ":" + position;
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			transaction().attach(fragment);
		} else {
			fragment = Fragment.instantiate(mActivity, mClasses.get(position).getName(), mArguments.get(position));
			transaction().add(container.getId(), fragment, tag);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		transaction().detach((Fragment) object);
	}

	private FragmentTransaction transaction() {
		if (mTransaction == null) {
			mTransaction = mActivity.getFragmentManager().beginTransaction();
		}
		return mTransaction;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mTransaction != null) {
			// Allows a commit after the activity has saved its state; executing the pending
			// transactions right away gives the fragments their views before isViewFromObject
			// compares them.
			mTransaction.commitAllowingStateLoss();
			mTransaction = null;
			mActivity.getFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting a tab that is already selected reaches onTabReselected, which does nothing, so
		// the tab and page callbacks do not bounce back and forth.
		mActivity.getActionBar().setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
