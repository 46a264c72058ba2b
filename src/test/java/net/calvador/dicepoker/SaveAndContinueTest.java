/*
 * Robolectric tests of leaving and continuing a game, and of the Storage file. A game screen is
 * built from an intent carrying a Game, then paused so that it saves and finishes. It is then
 * reopened through Continue on the main menu and compared with how it was left. Other tests check
 * the prompt when a new game would replace a saved one, reading Storage back from good and broken
 * files, and the backup hook. Play's helpers do the clicks and run the main looper so posted work
 * finishes.
 */
package net.calvador.dicepoker;

import static net.calvador.dicepoker.Play.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SaveAndContinueTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets new players with new UUIDs.
	 */
	private final Player mAnn = new Player("Ann", false);
	private final Player mBob = new Player("Bob", false);

	/** Where the main button and the dice stand in the window. */
	private static int[] places(DicepokerActivity activity) {
		// Two ints for the button, then two for each of the five dice: 2 + 2 × 5 = 12.
		int[] places = new int[12];
		button(activity).getLocationInWindow(places);
		for (int die = 0; die < DICE.length; die++) {
			int[] place = new int[2];
			activity.findViewById(DICE[die]).getLocationInWindow(place);
			// Die n's x and y go to places[2 + 2n] and places[3 + 2n].
			System.arraycopy(place, 0, places, 2 + 2 * die, 2);
		}
		return places;
	}

	/** Continue on the main menu, which must show it, then the game screen it opens. */
	private static ActivityController<DicepokerActivity> continueFromTheMenu() {
		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
		View continueButton = intro.findViewById(R.id.button_continue_old_game);
		assertEquals(View.VISIBLE, continueButton.getVisibility());
		continueButton.performClick();
		// The intent the menu started is reused to build the game screen, so the test takes the
		// same path as the app.
		Intent intent = shadowOf(intro).getNextStartedActivity();
		ActivityController<DicepokerActivity> controller = Robolectric.buildActivity(DicepokerActivity.class, intent).setup();
		// Lets the screen's posted start-up work finish before the caller reads it.
		run(1000);
		return controller;
	}

	@Test
	public void leavingAGameSavesItAndContinueRestoresItAsItWasLeft() throws Exception {
		// RiggedRandom hands out these values as faces, so the first roll shows 1 to 5 and a later
		// rethrow gets 6.
		Game game = rig(new Game(store(mAnn, mBob)), 1, 2, 3, 4, 5, 6, 6);
		// Storage is read first, as the players screen does before it starts a game.
		Storage.read(context());
		ActivityController<DicepokerActivity> controller = Robolectric.buildActivity(DicepokerActivity.class,
				new Intent(context(), DicepokerActivity.class).putExtra(DicepokerActivity.EXTRA_GAME_KEY, game)).setup();
		DicepokerActivity left = controller.get();
		run(1000);
		// The first roll, a chosen combo and taps on dice 0 and 4 are the state the save must
		// carry.
		press(left);
		tapCombo(left, 0);
		tapDie(left, 0);
		tapDie(left, 4);
		int[] places = places(left);
		// Pausing saves the game and finishes the screen.
		controller.pause();
		assertTrue(left.isFinishing());

		ActivityController<DicepokerActivity> again = continueFromTheMenu();
		DicepokerActivity restored = again.get();
		assertEquals("Ann", text(restored.getWindow().getDecorView(), R.id.text_player_name));
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, faces(restored));
		// The restored screen puts the button and the dice at the same window positions.
		assertArrayEquals(places, places(restored));
		// The two tapped dice show as "Rethrow 2", and the tries row holds two entries.
		assertEquals("Rethrow 2", button(restored).getText().toString());
		assertEquals(View.VISIBLE, button(restored).getVisibility());
		assertEquals(2, ((ViewGroup) restored.findViewById(R.id.layout_tries)).getChildCount());
		assertEquals("Bob", text(restored.findViewById(R.id.row_player2), R.id.text_score_player_name));

		// Tapping die 4 again leaves only die 0 marked, so the restored label reads "Rethrow 1"
		// and the press rerolls just die 0, which takes the queued 6.
		tapDie(restored, 4);
		again.pause();
		restored = continueFromTheMenu().get();
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, faces(restored));
		assertEquals("Rethrow 1", button(restored).getText().toString());
		press(restored);
		assertArrayEquals(new int[] { 6, 2, 3, 4, 5 }, faces(restored));
	}

	@Test
	public void aGameContinuedOnAnAisTurnGoesOnByItself() throws Exception {
		Game game = new Game(store(mAnn, new Player("Robot", true)));
		Storage.read(context());
		ActivityController<DicepokerActivity> controller = Robolectric.buildActivity(DicepokerActivity.class,
				new Intent(context(), DicepokerActivity.class).putExtra(DicepokerActivity.EXTRA_GAME_KEY, game)).setup();
		run(1000);
		// Ann plays a whole turn, so the AI player's turn has begun when the screen is paused.
		playTurn(controller.get());
		controller.pause();
		// The AI waits in real time, so waitFor sleeps and runs the looper until the screen has
		// finished, for up to 100 tries.
		waitFor(100, () -> controller.get().isFinishing());
		assertTrue(controller.get().isFinishing());

		DicepokerActivity restored = continueFromTheMenu().get();
		// After Continue the AI ends its turn on its own; up to 400 rounds of sleeping and looper
		// time pass until Ann is current again with "First roll".
		waitFor(400, () -> "Ann".equals(text(restored.getWindow().getDecorView(), R.id.text_player_name)));
		assertEquals("Ann", text(restored.getWindow().getDecorView(), R.id.text_player_name));
		assertEquals("First roll", button(restored).getText().toString());
	}

	@Test
	public void newGameOverASavedGameAsksFirst() throws Exception {
		Storage.read(context());
		// An empty AutoSavedGame flushed to the file is enough for the menu to treat a game as
		// saved.
		Storage.autoSaveGame(new AutoSavedGame());
		Storage.flushCachedData(context());
		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
		intro.findViewById(R.id.button_start_new_game).performClick();
		// No keeps the save and opens nothing.
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(0);
		assertNull(shadowOf(intro).getNextStartedActivity());
		assertNotNull(Storage.read(context()).getAutoSavedGame());

		intro.findViewById(R.id.button_start_new_game).performClick();
		// Yes deletes the save and opens the players screen.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);
		assertEquals(NewGameActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertNull(Storage.read(context()).getAutoSavedGame());
	}

	@Test
	public void storageReadsBackWhatItSavedAndAMissingOrBrokenFileAsEmpty() throws Exception {
		// With no file yet, reading gives no players.
		assertTrue(Storage.read(context()).getPlayers().isEmpty());

		mAnn.updateRating(true, 2, 42, Collections.singleton(Achievement.AC_P1));
		// A rating, an achievement, a debit and an auto-saved game are all written, and each must
		// survive a fresh read.
		mAnn.addDebit(mBob, 1.5f, 7);
		store(mAnn, mBob);
		Storage.autoSaveGame(new AutoSavedGame());
		Storage.flushCachedData(context());
		Storage storage = Storage.read(context());
		Player ann = storage.getPlayers().get(mAnn.getUUID());
		assertEquals(42, ann.getBestScore().intValue());
		assertTrue(ann.getAchievements().contains(Achievement.AC_P1));
		assertEquals(1.5f, ann.getAccount().get(mBob.getUUID()).get(0).getSum(), 0);
		assertEquals("Bob", storage.getPlayers().get(mBob.getUUID()).getName());
		assertNotNull(storage.getAutoSavedGame());

		// A file that can't be parsed as storage reads as empty players instead of breaking the
		// read.
		try (FileOutputStream out = context().openFileOutput(Storage.FILENAME, 0)) {
			out.write("not a storage".getBytes());
		}
		assertTrue(Storage.read(context()).getPlayers().isEmpty());
	}

	@Test
	public void theBackupAgentIsTheManifestsAndASaveAsksItToBackUpStoragesFile() throws Exception {
		// The manifest names this app's BackupAgent as its backup agent.
		assertEquals(BackupAgent.class.getName(), context().getApplicationInfo().backupAgentName);
		store(mAnn);
		// A save writes poker.dat in the files directory and tells BackupManager that the data
		// changed.
		assertTrue(new File(context().getFilesDir(), "poker.dat").isFile());
		assertTrue(shadowOf(new BackupManager(context())).isDataChanged());
	}
}
