package net.calvador.dicepoker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedList;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers of the screen tests: stored players, dice that fall as told, the game screen and the
 * main looper's time.
 */
final class Play {

	static final int[] DICE = { R.id.die1, R.id.die2, R.id.die3, R.id.die4, R.id.die5 };

	/** Gives the values that it is told, one a call, then random ones. */
	static class RiggedRandom extends Random {
		private static final long serialVersionUID = 1L;
		final LinkedList<Integer> mValues = new LinkedList<Integer>();

		@Override
		public int nextInt(int bound) {
			return mValues.isEmpty() ? super.nextInt(bound) : mValues.poll() - 1;
		}
	}

	private Play() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static Player[] store(Player... players) throws Exception {
		Storage storage = Storage.read(context());
		for (Player player : players) {
			storage.getPlayers().put(player.getUUID(), player);
		}
		storage.save(context());
		return players;
	}

	/** The game's dice fall as the values say, in order. */
	static Game rig(Game game, int... values) throws Exception {
		Field field = Game.class.getDeclaredField("mRandom");
		field.setAccessible(true);
		if (!(field.get(game) instanceof RiggedRandom)) {
			field.set(game, new RiggedRandom());
		}
		for (int value : values) {
			((RiggedRandom) field.get(game)).mValues.add(value);
		}
		return game;
	}

	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets real time pass for the AI's delays, idling the looper, until done or the tries are used up. */
	static void waitFor(int tries, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			run(100);
		}
	}

	static AlertDialog latestDialog() {
		run(0);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Starts the game screen as the players screen does, after Storage was read. */
	static DicepokerActivity start(Game game) throws Exception {
		Storage.read(context());
		Intent intent = new Intent(context(), DicepokerActivity.class).putExtra(DicepokerActivity.EXTRA_GAME_KEY, game);
		DicepokerActivity activity = Robolectric.buildActivity(DicepokerActivity.class, intent).setup().get();
		run(1000);
		return activity;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Measures and lays the list out so that its rows are there to read and click. */
	static ListView laidOut(ListView list) {
		list.measure(0, 0);
		list.layout(0, 0, 320, 2000);
		return list;
	}

	/** The fragment of the type that the activity shows. */
	static <T extends Fragment> T shown(Activity activity, Class<T> type) {
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError(type + " is not shown");
	}

	static Button button(Activity activity) {
		return (Button) activity.findViewById(R.id.button_game_main_action);
	}

	static ListView combos(Activity activity) {
		return (ListView) activity.findViewById(R.id.list_combos);
	}

	/** The die values shown, read from the dice images' levels. */
	static int[] faces(Activity activity) {
		int[] faces = new int[DICE.length];
		for (int i = 0; i < DICE.length; i++) {
			faces[i] = ((ImageView) activity.findViewById(DICE[i])).getDrawable().getLevel() / 4 + 1;
		}
		return faces;
	}

	static void press(Activity activity) {
		button(activity).performClick();
		run(3000);
	}

	static void tapDie(Activity activity, int die) {
		activity.findViewById(DICE[die]).performClick();
		run(1000);
	}

	static void tapCombo(Activity activity, int position) {
		combos(activity).performItemClick(null, position, position);
		run(1000);
	}

	/** A turn: first roll, the first open combo, Continue. */
	static void playTurn(Activity activity) {
		press(activity);
		ListView combos = combos(activity);
		for (int i = 0; i < combos.getCount(); i++) {
			if (combos.getAdapter().isEnabled(i)) {
				tapCombo(activity, i);
				break;
			}
		}
		press(activity);
	}
}
