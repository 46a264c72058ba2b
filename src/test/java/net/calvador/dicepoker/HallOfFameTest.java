/*
 * Checks the hall of fame's three tabs against players with known game records. storeFinishedGames
 * gives Ann, Bob and Cid ratings, achievements, and debits and credits with each other, plus one
 * debit to a player who is never stored, then saves all three. Each test opens a tab and reads the
 * list rows. Row 0 of the stats and accounting lists is a header, so players start at row 1.
 */
package net.calvador.dicepoker;

import static net.calvador.dicepoker.Play.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ListFragment;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HallOfFameTest {

	private final Player mAnn = new Player("Ann", false);
	private final Player mBob = new Player("Bob", false);
	private final Player mCid = new Player("Cid", false);

	private void storeFinishedGames() throws Exception {
		mAnn.updateRating(true, 2, 20, Arrays.asList(Achievement.AC_P1, Achievement.AC_6));
		mBob.updateRating(false, 2, 10, Collections.<Integer>emptySet());
		mBob.updateRating(true, 2, 40, Collections.singleton(Achievement.AC_MESS));
		// The Ann–Bob and Ann–Cid entries are booked on both players, each debit matched by a
		// credit on the other side.
		mAnn.addDebit(mBob, 5, 1000);
		mBob.addCredit(mAnn, 5, 1000);
		mAnn.addCredit(mCid, 2, 2000);
		mCid.addDebit(mAnn, 2, 2000);
		// "Gone" is never stored, so the accounting shows this entry under the deleted-player
		// text.
		mAnn.addDebit(new Player("Gone", false), 1.5f, 3000);
		store(mAnn, mBob, mCid);
	}

	private static ListView page(Activity activity, Class<? extends ListFragment> type) {
		return laidOut(shown(activity, type).getListView());
	}

	private static String cell(ListView list, int position, int id) {
		return text(list.getChildAt(position), id);
	}

	private static String name(ListView list, int position) {
		return cell(list, position, R.id.text_player_name);
	}

	private static ListView openList(Intent intent, Class<? extends ListActivity> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return laidOut(Robolectric.buildActivity(type, intent).setup().get().getListView());
	}

	private static HallOfFameActivity showTab(ActivityController<HallOfFameActivity> controller, int tab) {
		// Selects the tab through the action bar, and the tab listener forwards the selection to
		// the pager.
		controller.get().getActionBar().setSelectedNavigationItem(tab);
		run(1000);
		return controller.get();
	}

	private HallOfFameActivity openAfterFinishedGames(int tab) throws Exception {
		storeFinishedGames();
		return showTab(Robolectric.buildActivity(HallOfFameActivity.class).setup(), tab);
	}

	@Test
	public void threeTabsPageTheirScreensAndTheSelectedTabSurvivesARecreation() throws Exception {
		ActivityController<HallOfFameActivity> controller = Robolectric.buildActivity(HallOfFameActivity.class).setup();
		HallOfFameActivity activity = controller.get();
		assertEquals(3, activity.getActionBar().getTabCount());
		assertEquals("Accounting", activity.getActionBar().getTabAt(2).getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		showTab(controller, 2);
		assertEquals(2, pager.getCurrentItem());
		// Paging to 1 selects tab 1 through onPageSelected, and that selection is what the
		// recreated activity restores.
		pager.setCurrentItem(1);
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		page(activity, AchievementsFragment.class);

		controller.recreate();
		run(1000);
		assertEquals(1, controller.get().getActionBar().getSelectedNavigationIndex());
		assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void statsListEveryPlayerByAverageAndAHeaderSortsByItsColumn() throws Exception {
		HallOfFameActivity activity = openAfterFinishedGames(0);
		ListView stats = page(activity, StatsFragment.class);
		// Bob's two games, 10 and 40, average 25 and put him ahead of Ann's single 20; Cid has
		// played no game, so his worst score shows "-".
		assertEquals("Bob", name(stats, 1));
		assertEquals("25", cell(stats, 1, R.id.text_average_score));
		assertEquals("2", cell(stats, 1, R.id.text_parties_counter));
		assertEquals("1", cell(stats, 1, R.id.text_win_counter));
		assertEquals("40", cell(stats, 1, R.id.text_best_score));
		assertEquals("Ann", name(stats, 2));
		assertEquals("Cid", name(stats, 3));
		assertEquals("-", cell(stats, 3, R.id.text_worst_score));

		// Clicking a header cell sorts by its column: worst score puts Ann first, and the name
		// column puts Cid last.
		stats.getChildAt(0).findViewById(R.id.text_worst_score).performClick();
		stats = page(activity, StatsFragment.class);
		assertEquals("Ann", name(stats, 1));
		stats.getChildAt(0).findViewById(R.id.text_player_name).performClick();
		assertEquals("Cid", name(page(activity, StatsFragment.class), 3));
	}

	@Test
	public void achievementsListPlayersMostFirstAndAPlayerOpensAllAchievementsLockedLast() throws Exception {
		HallOfFameActivity activity = openAfterFinishedGames(1);
		ListView achievements = page(activity, AchievementsFragment.class);
		assertEquals("Bob", name(achievements, 0));
		assertEquals("Ann", name(achievements, 1));
		assertEquals("Cid", name(achievements, 2));
		AchievementsView view = (AchievementsView) achievements.getChildAt(2).findViewById(R.id.achievements);
		assertEquals("No achievements", view.getTextNoAchievements());

		// Row 1 opens that player's full list of achievements, where entry 0 has no colour filter
		// and entry 2 has one.
		achievements.performItemClick(achievements.getChildAt(1), 1, 1);
		ListView all = openList(shadowOf(activity).getNextStartedActivity(), AchievementsActivity.class);
		assertEquals(Achievement.newList().size(), all.getCount());
		assertNull(((ImageView) all.getChildAt(0).findViewById(R.id.image_achievement)).getColorFilter());
		assertNotNull(((ImageView) all.getChildAt(2).findViewById(R.id.image_achievement)).getColorFilter());
		assertEquals(activity.getString(R.string.ac_best_name), cell(all, 2, R.id.text_achievement_name));
	}

	@Test
	public void accountingListsBalancesAndOpensCommonsThenTheLedger() throws Exception {
		HallOfFameActivity activity = openAfterFinishedGames(2);
		ListView accounting = page(activity, AccountingFragment.class);
		assertEquals("Ann", name(accounting, 1));
		// Ann's debits of 5 to Bob and 1.5 to Gone make 6.5; less her credit of 2 with Cid, that
		// leaves a balance of 4.5.
		assertEquals("4.5", cell(accounting, 1, R.id.text_balance));
		assertEquals("Cid", name(accounting, 2));
		assertEquals("Bob", name(accounting, 3));

		accounting.performItemClick(accounting.getChildAt(1), 1, 1);
		ListView commons = openList(shadowOf(activity).getNextStartedActivity(), AccountCommonsActivity.class);
		assertEquals("Cid", name(commons, 0));
		// Ann's credit of 2 with Cid appears on Cid's row as -2.
		assertEquals("-2", cell(commons, 0, R.id.text_balance));
		assertEquals(activity.getString(R.string.text_deleted_player), name(commons, 1));
		assertEquals("Bob", name(commons, 2));

		Activity commonsActivity = (Activity) commons.getContext();
		commons.getChildAt(3).performClick();
		ListView ledger = openList(shadowOf(commonsActivity).getNextStartedActivity(), AccountActivity.class);
		assertEquals("1.5", cell(ledger, 1, R.id.text_debit_sum));
		assertEquals("", cell(ledger, 1, R.id.text_credit_sum));
		assertEquals("Cid", cell(ledger, 2, R.id.text_credit_item));
		assertEquals("Bob", cell(ledger, 3, R.id.text_debit_item));
		// Row 5 totals the debits, 5 + 1.5 = 6.5, against the credit of 2, and row 7 carries their
		// difference, 4.5.
		assertEquals("6.5", cell(ledger, 5, R.id.text_debit));
		assertEquals("2", cell(ledger, 5, R.id.text_credit));
		assertEquals("4.5", cell(ledger, 7, R.id.text_balance));
	}
}
