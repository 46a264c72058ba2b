/*
 * Robolectric tests of the player-choosing screen. Players are stored through Play.store before
 * the activity starts. Rows are clicked only after the list is laid out. Dialogs are reached
 * through latestDialog, with the main looper run after each click so posted work finishes. The
 * tests cover adding, cancelling, editing and deleting players, the hint and Start button that
 * follow the checked rows, and handing a Game to the game screen and back.
 */
package net.calvador.dicepoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static net.calvador.dicepoker.Play.laidOut;
import static net.calvador.dicepoker.Play.latestDialog;
import static net.calvador.dicepoker.Play.run;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewGameActivityTest {

	/**
	 * Storage is read back through this context to check what the screen saved.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Creates non-AI players in the given order and saves them all to Storage, returning them so
	 * tests can compare UUIDs.
	 */
	private static List<Player> store(String... names) throws Exception {
		List<Player> players = new ArrayList<Player>();
		for (String name : names) {
			players.add(new Player(name, false));
			Thread.sleep(2); // distinct creation times keep the list order
		}
		Play.store(players.toArray(new Player[players.size()]));
		return players;
	}

	/**
	 * Rows exist as children only after measure and layout, so every row access goes through
	 * laidOut; getChildAt counts rows from the top.
	 */
	private static ListView list(NewGameActivity activity) {
		return laidOut((ListView) activity.findViewById(R.id.list_players));
	}

	/**
	 * Clicking the row's checkbox toggles that player's selection, as a user tap would.
	 */
	private static void check(NewGameActivity activity, int row) {
		((CheckBox) list(activity).getChildAt(row).findViewById(R.id.checkbox_participant)).performClick();
	}

	private static String hint(NewGameActivity activity) {
		return ((TextView) activity.findViewById(R.id.text_game_description)).getText().toString();
	}

	private static boolean startEnabled(NewGameActivity activity) {
		return activity.findViewById(R.id.button_start_new_game).isEnabled();
	}

	/**
	 * A long click on a row opens the row menu as a dialog; these tests use item 0 to edit and
	 * item 1 to delete, and run(0) lets the chosen action post its own dialog.
	 */
	private static void chooseFromContextMenu(NewGameActivity activity, int row, int item) {
		list(activity).getChildAt(row).performLongClick();
		AlertDialog menu = latestDialog();
		menu.getListView().performItemClick(null, item, item);
		run(0);
	}

	@Test
	public void firstVisitOpensNewPlayerDialogWhoseOkNeedsANameAndStoresThePlayer() throws Exception {
		NewGameActivity activity = Robolectric.setupActivity(NewGameActivity.class);
		// With no stored player, the screen opens the new-player dialog by itself, so latestDialog
		// finds it without a click.
		AlertDialog dialog = latestDialog();
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// OK starts disabled and is enabled once the name field is not empty.
		assertFalse(ok.isEnabled());
		((EditText) dialog.findViewById(R.id.edit_player_name)).setText("Ann");
		assertTrue(ok.isEnabled());
		ok.performClick();
		run(0);

		// Only one player exists, so the map's first value is the one just added.
		assertEquals("Ann", Storage.read(mContext).getPlayers().values().iterator().next().getName());
		assertEquals(1, list(activity).getCount());
		assertEquals("Ann", ((TextView) list(activity).getChildAt(0).findViewById(R.id.text_player_name)).getText());
	}

	@Test
	public void cancelStoresNothingAndNewPlayersAreListedOldestFirst() throws Exception {
		store("Ann", "Bob");
		NewGameActivity activity = Robolectric.setupActivity(NewGameActivity.class);
		activity.findViewById(R.id.button_new_player).performClick();
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(0);
		// Cancel leaves the two stored players as they were and adds none.
		assertEquals(2, Storage.read(mContext).getPlayers().size());

		// Sleeping gives Cid a later creation time than Ann and Bob, so Cid must be listed after
		// them.
		Thread.sleep(2);
		activity.findViewById(R.id.button_new_player).performClick();
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.edit_player_name)).setText("Cid");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);
		ListView list = list(activity);
		// Rows sort oldest first, so Ann, Bob and Cid sit at 0, 1 and 2.
		assertEquals("Cid", ((SelectablePlayer) list.getItemAtPosition(2)).getPlayer().getName());
		assertEquals("Ann", ((SelectablePlayer) list.getItemAtPosition(0)).getPlayer().getName());
	}

	@Test
	public void editFromTheContextMenuKeepsUuidAndCheck() throws Exception {
		Player ann = store("Ann", "Bob").get(0);
		NewGameActivity activity = Robolectric.setupActivity(NewGameActivity.class);
		// Ann's row is checked before editing, to show that the edit keeps the check.
		check(activity, 0);

		// Item 0 opens the edit dialog, filled with Ann's current name.
		chooseFromContextMenu(activity, 0, 0);
		AlertDialog dialog = latestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.edit_player_name);
		assertEquals("Ann", name.getText().toString());
		name.setText("Anna");
		((CheckBox) dialog.findViewById(R.id.toggle_ai)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);

		Storage storage = Storage.read(mContext);
		// Still two players: the edit replaced Ann's entry under her UUID instead of adding a new
		// one.
		assertEquals(2, storage.getPlayers().size());
		assertEquals("Anna", storage.getPlayers().get(ann.getUUID()).getName());
		assertTrue(storage.getPlayers().get(ann.getUUID()).isAI());
		assertTrue(((SelectablePlayer) list(activity).getItemAtPosition(0)).isSelected());
		// Only Anna is checked, so the hint uses the one-player sentence.
		assertEquals("Anna plays alone.", hint(activity));
	}

	@Test
	public void deleteAsksFirstAndNoKeepsThePlayer() throws Exception {
		Player ann = store("Ann", "Bob").get(0);
		NewGameActivity activity = Robolectric.setupActivity(NewGameActivity.class);

		// Item 1 asks for confirmation before deleting, and No leaves both players stored.
		chooseFromContextMenu(activity, 0, 1);
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(0);
		assertEquals(2, Storage.read(mContext).getPlayers().size());

		chooseFromContextMenu(activity, 0, 1);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);
		// Yes removes Ann's entry by UUID and removes her row.
		assertFalse(Storage.read(mContext).getPlayers().containsKey(ann.getUUID()));
		assertEquals(1, list(activity).getCount());
	}

	@Test
	public void hintAndStartFollowTheCheckedPlayers() throws Exception {
		store("A", "B", "C", "D", "E", "F");
		NewGameActivity activity = Robolectric.setupActivity(NewGameActivity.class);
		// With nothing checked, the zero-player hint shows and Start is disabled.
		assertEquals(mContext.getString(R.string.text_hint_0_players), hint(activity));
		assertFalse(startEnabled(activity));
		check(activity, 1);
		// Rows are checked B then A, yet the hint names A first, so names follow list order, not
		// click order.
		check(activity, 0);
		assertEquals("A and B play.", hint(activity));
		assertTrue(startEnabled(activity));
		for (int row = 2; row < 5; row++) {
			check(activity, row);
		}
		// Five checked players still allow Start; the names are joined with commas and a final
		// "and".
		assertEquals("A, B, C, D and E play.", hint(activity));
		assertTrue(startEnabled(activity));
		// A sixth checked player switches to the too-many hint and disables Start.
		check(activity, 5);
		assertEquals(mContext.getString(R.string.text_hint_too_many_players), hint(activity));
		assertFalse(startEnabled(activity));
	}

	@Test
	public void startPlaysTheCheckedPlayersAndAfterTheGameTheyAreCheckedAgain() throws Exception {
		List<Player> players = store("Ann", "Bob", "Cid");
		NewGameActivity activity = Robolectric.setupActivity(NewGameActivity.class);
		check(activity, 0);
		check(activity, 2);
		// Rows 0 and 2 are checked, so Bob stays out of the game.
		activity.findViewById(R.id.button_start_new_game).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DicepokerActivity.class.getName(), started.getComponent().getClassName());
		// The game travels in the intent as a Serializable extra and holds just the two checked
		// players.
		Game game = (Game) started.getSerializableExtra(DicepokerActivity.EXTRA_GAME_KEY);
		assertNotNull(game);
		assertEquals(2, game.getPlayerCount());
		assertTrue(game.getPlayers().contains(players.get(0)) && game.getPlayers().contains(players.get(2)));
		// Start also finishes the players screen.
		assertTrue(activity.isFinishing());

		// Opening the screen again with the played game as its extra checks that game's players
		// again, which the hint shows.
		Intent after = new Intent(mContext, NewGameActivity.class).putExtra(NewGameActivity.EXTRA_GAME_KEY, game);
		NewGameActivity next = Robolectric.buildActivity(NewGameActivity.class, after).setup().get();
		assertEquals("Ann and Cid play.", hint(next));
	}
}
