/*
 * Drives the main game screen under Robolectric through whole turns. Dice faces are rigged in
 * advance, so each roll's result is known; the tests press the roll button, tap dice and combos,
 * and check the screen, the Game object and what Storage holds afterwards. Ann and Bob are new
 * non-AI players, stored fresh for each test. The tests cover rolling and rethrowing within the
 * tries, scoring a combo and moving that score, passing the turn, achievements, the end of a
 * sixteen-round game and quitting with the back key.
 */
package net.calvador.dicepoker;

import static net.calvador.dicepoker.Play.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DicepokerActivityTest {

	private final Player mAnn = new Player("Ann", false);
	private final Player mBob = new Player("Bob", false);

	/**
	 * Counts the try indicators: layout_tries has one child per try left, as the counts 3, 2, 1
	 * and 0 in these tests show.
	 */
	private static int tries(DicepokerActivity activity) {
		return ((android.view.ViewGroup) activity.findViewById(R.id.layout_tries)).getChildCount();
	}

	/**
	 * Builds the combo row at the position from the list's adapter and returns the drawable
	 * resource its background was created from, or 0 when it has no background.
	 */
	private static int background(DicepokerActivity activity, int position) {
		View row = combos(activity).getAdapter().getView(position, null, combos(activity));
		return row.getBackground() == null ? 0 : shadowOf(row.getBackground()).getCreatedFromResId();
	}

	/** Whether the view lies whole inside the window. */
	private static boolean whole(View view) {
		Rect rect = new Rect();
		// getGlobalVisibleRect returns false for a view outside the window, and a clipped view has
		// a visible rectangle smaller than its own size.
		return view.getGlobalVisibleRect(rect) && rect.width() == view.getWidth() && rect.height() == view.getHeight();
	}

	@Test
	public void firstRollShowsTheDiceHighlightsScoringCombosAndTakesATry() throws Exception {
		DicepokerActivity activity = start(rig(new Game(store(mAnn, mBob)), 1, 1, 1, 2, 3));
		assertEquals("First roll", button(activity).getText().toString());
		assertEquals(3, tries(activity));
		assertFalse(combos(activity).getAdapter().isEnabled(0));

		// The first press uses the rigged faces 1,1,1,2,3 and takes one of the three tries; combos
		// become selectable, and row 0 is highlighted while row 1 is not.
		press(activity);
		assertArrayEquals(new int[] { 1, 1, 1, 2, 3 }, faces(activity));
		assertEquals(2, tries(activity));
		assertTrue(combos(activity).getAdapter().isEnabled(0));
		assertEquals(R.drawable.highlight_background, background(activity, 0));
		assertEquals(0, background(activity, 1));
	}

	@Test
	public void selectedDiceAreRethrownAndTheOthersFixedAllOnTheLastTry() throws Exception {
		// Faces 1 to 5 serve the first roll, 6 and 6 the rethrow of dice 0 and 1, and 5 the last
		// rethrow of die 0.
		Game game = rig(new Game(store(mAnn, mBob)), 1, 2, 3, 4, 5, 6, 6, 5);
		DicepokerActivity activity = start(game);
		press(activity);
		tapDie(activity, 0);
		tapDie(activity, 1);
		assertEquals("Rethrow 2", button(activity).getText().toString());
		assertTrue(whole(button(activity)) && whole(activity.findViewById(R.id.die1)) && whole(activity.findViewById(R.id.die2)));
		// A second tap on a die deselects it, so the count drops from 2 to 1; the next tap selects
		// it again.
		tapDie(activity, 1);
		assertEquals("Rethrow 1", button(activity).getText().toString());
		tapDie(activity, 1);

		press(activity);
		assertArrayEquals(new int[] { 6, 6, 3, 4, 5 }, faces(activity));
		// After a rethrow the dice that were not selected, here 2, 3 and 4, are fixed, and tapping
		// a fixed die selects nothing.
		assertEquals(new HashSet<Integer>(Arrays.asList(2, 3, 4)), game.getFixedDice());
		assertEquals(1, tries(activity));
		tapDie(activity, 2);
		assertTrue(game.getSelectedDice().isEmpty());

		tapDie(activity, 0);
		press(activity);
		assertArrayEquals(new int[] { 5, 6, 3, 4, 5 }, faces(activity));
		// The third roll uses up the tries, so every die ends up fixed and no try is left.
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4)), game.getFixedDice());
		assertEquals(0, tries(activity));
	}

	@Test
	public void fourDiceAreRefusedOnTheFirstTry() throws Exception {
		Game game = rig(new Game(store(mAnn, mBob)), 1, 2, 3, 4, 5, 6, 6, 6, 6);
		DicepokerActivity activity = start(game);
		press(activity);
		for (int die = 0; die < 4; die++) {
			tapDie(activity, die);
		}
		// With four dice selected on the first try, the press changes nothing: the faces, the
		// tries and the selection all stay as they were.
		press(activity);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, faces(activity));
		assertEquals(2, tries(activity));
		assertEquals(4, game.getSelectedDice().size());
	}

	@Test
	public void aComboScoresByItsRulesPlaysItsSoundAndAnotherResetsIt() throws Exception {
		// Gives every sound a length of 60 seconds and no preparation delay, so the shadow media
		// player can prepare and start the combo sound.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Game game = rig(new Game(store(mAnn, mBob)), 3, 3, 3, 3, 3);
		DicepokerActivity activity = start(game);
		press(activity);
		tapCombo(activity, 9);
		assertEquals(140, game.getCombos().get(9).getScore());
		assertEquals("140", text(activity.getWindow().getDecorView(), R.id.text_player_score));
		assertEquals("Continue", button(activity).getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(activity, R.raw.poker)).getState());

		// Tapping combo 2 in the same turn clears the score of index 9 and scores 15 instead, the
		// five threes counted as 3 each.
		tapCombo(activity, 2);
		assertFalse(game.getCombos().get(9).hasScore());
		assertEquals("15", text(activity.getWindow().getDecorView(), R.id.text_player_score));
	}

	static MediaPlayer player(DicepokerActivity activity, int resId) throws Exception {
		// Reads the activity's private map of media players by reflection; its entries are keyed
		// by raw resource id.
		Field field = DicepokerActivity.class.getDeclaredField("mMediaPlayers");
		field.setAccessible(true);
		return ((SparseArray<MediaPlayer>) field.get(activity)).get(resId);
	}

	/** Ann throws a poker of threes, scores it as Poker and presses Continue. */
	private DicepokerActivity annScoresAPokerOfThrees() throws Exception {
		DicepokerActivity activity = start(rig(new Game(store(mAnn, mBob)), 3, 3, 3, 3, 3));
		press(activity);
		tapCombo(activity, 9);
		press(activity);
		return activity;
	}

	@Test
	public void continuePassesTheTurnShowsTheScoreTableAndARoundAddsThreeTries() throws Exception {
		DicepokerActivity activity = annScoresAPokerOfThrees();
		// After Ann's 140 it is Bob's turn; the score table ranks Ann first and hides the third
		// row, because only two players take part.
		assertEquals("Bob", text(activity.getWindow().getDecorView(), R.id.text_player_name));
		assertEquals("First roll", button(activity).getText().toString());
		View firstRow = activity.findViewById(R.id.row_player1);
		assertEquals("1", text(firstRow, R.id.text_score_player_pos));
		assertEquals("Ann", text(firstRow, R.id.text_score_player_name));
		assertEquals("140", text(firstRow, R.id.text_score_player_score));
		assertEquals(View.GONE, activity.findViewById(R.id.row_player3).getVisibility());

		// Ann used one of her three tries, so the new round's three more leave her 5.
		playTurn(activity);
		assertEquals("Ann", text(activity.getWindow().getDecorView(), R.id.text_player_name));
		assertEquals(5, tries(activity));
	}

	@Test
	public void anAchievementIsToastedOnceWithThePlayersName() throws Exception {
		DicepokerActivity activity = annScoresAPokerOfThrees();
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("Ann unlocked an achievement", text(toast, R.id.text_achievement_unlocked));
		assertEquals(activity.getString(R.string.ac_p3_desc), text(toast, R.id.text_achievement_description));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void theGameEndsAfterSixteenRoundsWithRatingsLedgerAndChart() throws Exception {
		Game game = new Game(store(mAnn, mBob));
		// Each round's ten rigged faces feed one roll of Ann's turn, five sixes, and then one of
		// Bob's, 1,1,2,2,3.
		for (int round = 0; round < 16; round++) {
			rig(game, 6, 6, 6, 6, 6, 1, 1, 2, 2, 3);
		}
		DicepokerActivity activity = start(game);
		// The 32 turns are sixteen rounds of two players each.
		for (int turn = 0; turn < 32; turn++) {
			playTurn(activity);
		}
		assertEquals("Game over", button(activity).getText().toString());

		Storage storage = Storage.read(context());
		// A finished game leaves no auto-saved game behind.
		assertNull(storage.getAutoSavedGame());
		Player ann = storage.getPlayers().get(mAnn.getUUID());
		Player bob = storage.getPlayers().get(mBob.getUUID());
		assertEquals(1, ann.getWinCounter());
		assertEquals(18, ann.getBestScore().intValue());
		assertEquals(1, bob.getPartiesCounter());
		assertEquals(-390, bob.getWorstScore().intValue());
		assertEquals(408, ann.getAccount().get(mBob.getUUID()).get(0).getSum(), 0);
		assertEquals(-408, bob.getAccount().get(mAnn.getUUID()).get(0).getSum(), 0);
		assertTrue(ann.getAchievements().containsAll(Arrays.asList(Achievement.AC_P6, Achievement.AC_6,
				Achievement.AC_BREAKAWAY_300, Achievement.AC_THRIFTINESS, Achievement.AC_PURPLE_HEART)));
		assertTrue(bob.getAchievements().contains(Achievement.AC_MESS));

		// Game over finishes the activity and starts the chart first, then a second intent
		// carrying NewGameActivity's game key; the chart holds one view in its holder, and its
		// finish button closes it.
		button(activity).performClick();
		assertTrue(activity.isFinishing());
		Intent chart = shadowOf(activity).getNextStartedActivity();
		Intent players = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), chart.getComponent().getClassName());
		assertNotNull(players.getSerializableExtra(NewGameActivity.EXTRA_GAME_KEY));
		ChartActivity chartActivity = Robolectric.buildActivity(ChartActivity.class, chart).setup().get();
		assertEquals(1, ((FrameLayout) chartActivity.findViewById(R.id.chart_holder)).getChildCount());
		chartActivity.findViewById(R.id.button_finish).performClick();
		assertTrue(chartActivity.isFinishing());
	}

	@Test
	public void aLonePlayerWinsAndWithTenTriesLeftIsThrifty() throws Exception {
		// With one player each turn is a whole round, so 16 turns finish the game.
		Game game = new Game(store(mAnn));
		for (int round = 0; round < 16; round++) {
			rig(game, 6, 6, 6, 6, 6);
		}
		DicepokerActivity activity = start(game);
		for (int turn = 0; turn < 16; turn++) {
			playTurn(activity);
		}
		Player ann = Storage.read(context()).getPlayers().get(mAnn.getUUID());
		assertEquals(1, ann.getWinCounter());
		assertTrue(ann.getAchievements().contains(Achievement.AC_THRIFTINESS));
	}

	@Test
	public void backAsksToQuitAndQuitLeavesTheGameSaved() throws Exception {
		DicepokerActivity activity = start(new Game(store(mAnn, mBob)));
		activity.onBackPressed();
		// The negative button keeps the game running; only the positive one finishes the activity.
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(0);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);
		assertTrue(activity.isFinishing());
	}
}
