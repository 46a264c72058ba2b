/*
 * Covers the help, settings and about screens. Help shows its rules and combos text in two tabs
 * and keeps the chosen tab when the activity is recreated. The sound preference, once turned off,
 * keeps the game from starting a combo sound. Resetting statistics asks first, then clears each
 * stored player's records while keeping the name and the AI flag, and about shows the app's name
 * and version.
 */
package net.calvador.dicepoker;

import static net.calvador.dicepoker.Play.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HelpSettingsAboutTest {

	/**
	 * Collects the text of every TextView under the view, depth first in child order; views of any
	 * other kind add nothing.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static void clickPreference(SettingsActivity settings, int position) {
		// The list is laid out first, so that getChildAt finds a row view at the position.
		ListView list = laidOut(settings.getListView());
		list.performItemClick(list.getChildAt(position), position, position);
		run(0);
	}

	@Test
	public void helpShowsRulesAndCombosInTabsAndKeepsTheTabOnRecreation() {
		ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
		HelpActivity activity = controller.get();
		assertEquals("Rules", activity.getActionBar().getTabAt(0).getText().toString());
		assertEquals("Combos", activity.getActionBar().getTabAt(1).getText().toString());
		assertTrue(texts(shown(activity, RulesHelpFragment.class).getView()).contains(activity.getString(R.string.help_rules)));
		assertTrue(texts(shown(activity, CombosHelpFragment.class).getView()).contains(activity.getString(R.string.help_combos)));

		activity.getActionBar().setSelectedNavigationItem(1);
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		controller.recreate();
		assertEquals(1, controller.get().getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void soundsTurnedOffAreKeptAndTheGamePlaysNoComboSound() throws Exception {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// Clicking preference 0 toggles pref_sounds so that it reads false.
		clickPreference(settings, 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("pref_sounds", true));

		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		DicepokerActivity game = start(rig(new Game(store(new Player("Ann", false))), 3, 3, 3, 3, 3));
		press(game);
		tapCombo(game, 9);
		// The sound was prepared but never started, unlike the STARTED state it reaches when
		// sounds are on.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(DicepokerActivityTest.player(game, R.raw.poker)).getState());
	}

	@Test
	public void resetStatisticsAsksFirstAndClearsEveryPlayersStatistics() throws Exception {
		Player ann = new Player("Ann", true);
		// Ann is created as an AI player so the test can check that the flag survives the reset.
		ann.updateRating(true, 2, 30, Collections.singleton(Achievement.AC_P1));
		ann.addDebit(new Player("Bob", false), 3, 1);
		store(ann);
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);

		clickPreference(settings, 1);
		// Dismissing with the negative button leaves the stored best score of 30 untouched.
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(0);
		assertEquals(30, Storage.read(context()).getPlayers().get(ann.getUUID()).getBestScore().intValue());

		clickPreference(settings, 1);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);
		Player reset = Storage.read(context()).getPlayers().get(ann.getUUID());
		assertNull(reset.getBestScore());
		assertEquals(0, reset.getWinCounter());
		assertTrue(reset.getAchievements().isEmpty());
		assertTrue(reset.getAccount().isEmpty());
		assertEquals("Ann", reset.getName());
		assertTrue(reset.isAI());
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		List<String> texts = texts(about.findViewById(android.R.id.content));
		assertTrue(texts.contains("Dice Poker"));
		assertTrue(texts.contains("Version 1.0"));
	}
}
