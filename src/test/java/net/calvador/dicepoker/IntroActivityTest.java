/*
 * Robolectric check that the launcher screen, started with nothing saved beforehand, shows its
 * five menu buttons and hides Continue.
 */
package net.calvador.dicepoker;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Test
	public void launcherShowsMenuWithContinueHiddenWithoutSavedGame() {
		IntroActivity activity = Robolectric.setupActivity(IntroActivity.class);
		for (int id : new int[] { R.id.button_start_new_game, R.id.button_hall_of_fame, R.id.button_settings,
				R.id.button_help, R.id.button_about }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// Continue stays hidden because this test's storage holds no auto-saved game.
		assertEquals(View.GONE, activity.findViewById(R.id.button_continue_old_game).getVisibility());
	}
}
