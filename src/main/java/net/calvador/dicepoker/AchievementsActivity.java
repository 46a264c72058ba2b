/*
 * Shows every achievement of one player, passed as a serializable extra under EXTRA_PLAYER_KEY,
 * and puts that player's name in the action bar title. The extra must be present, because its name
 * is read without a null check.
 */
package net.calvador.dicepoker;

import android.app.ListActivity;
import android.os.Bundle;

public class AchievementsActivity extends ListActivity {
	public static final String EXTRA_PLAYER_KEY =
			AchievementsActivity.class.getName() + ".player";

	private Player mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPlayer = (Player)getIntent().getSerializableExtra(
				EXTRA_PLAYER_KEY);

		setContentView(R.layout.achievements);

		getActionBar().setTitle(String.format(
				getString(R.string.text_achievements_by_player),
				mPlayer.getName()));

		setListAdapter(new AchievementsListAdapter(
				this, mPlayer));
	}

}
