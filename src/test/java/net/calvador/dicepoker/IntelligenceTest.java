/*
 * Runs turns of an AI player, stored first so it moves at once, against Ann, and checks its
 * choices from rigged dice. playAi returns once the turn has passed to Ann. Each test then calls
 * nextPlayer, so the game points to the AI again and getCombos reads the AI's combos. leaveOpen
 * scores every other combo with 0, forcing a choice among the listed ones.
 */
package net.calvador.dicepoker;

import static net.calvador.dicepoker.Play.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntelligenceTest {

	private final Player mAi = new Player("Robot", true);
	private final Player mAnn = new Player("Ann", false);

	/** Lets real time pass for the AI's delays and idles the looper, until the AI's turn is over. */
	private static void playAi(Game game) throws InterruptedException {
		waitFor(400, () -> !game.isAI());
		run(3000);
	}

	/** Scores every combo of the current player with 0 but the open ones. */
	private static void leaveOpen(Game game, Integer... open) {
		for (int i = 0; i < game.getCombos().size(); i++) {
			if (!Arrays.asList(open).contains(i)) {
				game.getCombos().get(i).setScore(0);
			}
		}
	}

	private static int scored(Game game) {
		int count = 0;
		for (ICombo combo : game.getCombos()) {
			count += combo.hasScore() ? 1 : 0;
		}
		return count;
	}

	@Test
	public void anAiPlaysAWholeTurnByItselfAndScoresOneCombo() throws Exception {
		Game game = new Game(store(mAi, mAnn));
		DicepokerActivity activity = start(game);
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		// During the AI's turn the root layout intercepts touches, and the back key sends the user
		// home instead of asking whether to quit.
		assertTrue(((InterceptingLinearLayout) activity.findViewById(R.id.main_root)).onInterceptTouchEvent(touch));
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		playAi(game);

		assertEquals("Ann", text(activity.getWindow().getDecorView(), R.id.text_player_name));
		assertEquals("First roll", button(activity).getText().toString());
		game.nextPlayer();
		assertEquals(1, scored(game));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void anOpenPokerIsTaken() throws Exception {
		Game game = rig(new Game(store(mAi, mAnn)), 4, 4, 4, 4, 4);
		start(game);
		playAi(game);
		game.nextPlayer();
		assertEquals(160, game.getCombos().get(9).getScore());
	}

	@Test
	public void withOnlySumsLeftTheBetterSumIsTaken() throws Exception {
		Game game = rig(new Game(store(mAi, mAnn)), 6, 6, 6, 5, 5);
		leaveOpen(game, 14, 15);
		start(game);
		playAi(game);
		game.nextPlayer();
		assertFalse(game.getCombos().get(14).hasScore());
		// Sum combo 15 got 56, twice the faces' total of 6+6+6+5+5 = 28, while combo 14 stays
		// open.
		assertEquals(56, game.getCombos().get(15).getScore());
	}

	@Test
	public void aLastOpenNumberComboKeepsItsDice() throws Exception {
		Game game = rig(new Game(store(mAi, mAnn)), 6, 6, 2, 3, 1, 6, 6, 6);
		leaveOpen(game, 5);
		start(game);
		playAi(game);
		// The AI rethrew the 2, the 3 and the 1 and kept the two sixes; the three rigged sixes
		// complete five sixes, worth 30.
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1)), game.getFixedDice());
		game.nextPlayer();
		assertEquals(30, game.getCombos().get(5).getScore());
	}

	@Test
	public void aFirstRollThatOnlySumsWouldScoreIsRethrown() throws Exception {
		// The first faces would score only a sum, so all five are rethrown, and the five fours
		// that follow make the combo at index 9.
		Game game = rig(new Game(store(mAi, mAnn)), 1, 2, 4, 5, 6, 4, 4, 4, 4, 4);
		start(game);
		playAi(game);
		game.nextPlayer();
		assertFalse(game.getCombos().get(15).hasScore());
		assertTrue(game.getCombos().get(9).hasScore());
	}

	@Test
	public void aPairIsScoredAndNotRethrownWithNoTriesLeft() throws Exception {
		Game game = rig(new Game(store(mAi, mAnn)), 5, 5, 1, 2, 3, 5, 5, 5);
		leaveOpen(game, 0, 4);
		// the round's three tries leave one for the first roll
		game.setTriesLeft(-2);
		DicepokerActivity activity = start(game);
		playAi(game);
		assertEquals("Ann", text(activity.getWindow().getDecorView(), R.id.text_player_name));
		game.nextPlayer();
		// The AI's single try leaves 0, and the new round's three tries bring it to 3; the 14
		// zeros plus the AI's one score make 15 scored combos.
		assertEquals(3, game.getTriesLeft());
		assertEquals(15, scored(game));
	}
}
