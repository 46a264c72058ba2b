/*
 * Lists all stored players with their achievements, most achievements first, and opens
 * AchievementsActivity for the player tapped. While building the adapter it finds the player with
 * the highest best score and the player with the lowest worst score. It then adds AC_BEST and
 * AC_WORST to their achievement collections, so those ids show in the rows and count toward the
 * sort order.
 */
package net.calvador.dicepoker;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AchievementsFragment extends ListFragment {
	private LayoutInflater mLayoutInflater;
	private AchievementsFragmentAdapter mListAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		List<Player> playerList = new ArrayList<Player>();
		try {
			// If reading storage fails, the list stays empty and no players are shown.
			playerList.addAll(Storage.read(getActivity()).getPlayers().values());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The adapter is built once per view. onDestroyView clears it, so a recreated view gets a
		// new adapter and freshly loaded players.
		if (mListAdapter == null) {
			mListAdapter = new AchievementsFragmentAdapter(
					getActivity(), playerList);

			getListView().setDividerHeight(0);

			// Sorting runs after the constructor has added AC_BEST and AC_WORST, so those
			// additions count. Players holding 3 and 5 achievements sort as 5, then 3.
			mListAdapter.sort(new Comparator<Player>() {
				@Override
				public int compare(Player lhs, Player rhs) {
					return rhs.getAchievements().size() -
							lhs.getAchievements().size();
				}
			});

			setListAdapter(mListAdapter);
		}
	}

	/**
	 * Caches the activity's inflater on first use so getView does not fetch it for every row.
	 */
	private LayoutInflater getLayoutInflaterCompat() {
		if (mLayoutInflater == null) {
			mLayoutInflater = getActivity().getLayoutInflater();
		}
		return mLayoutInflater;
	}

	@Override
	public void onDestroyView() {
		mListAdapter = null;
		setListAdapter(null);

		super.onDestroyView();
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position,
			long id) {
		Player clickedPlayer = (Player)listView.getItemAtPosition(position);
		Intent intent = new Intent(
				getActivity(),
				AchievementsActivity.class);
		// AchievementsActivity.onCreate reads the Player back from this extra.
		intent.putExtra(
				AchievementsActivity.EXTRA_PLAYER_KEY,
				clickedPlayer);
		startActivity(intent);
	}

	private class AchievementsFragmentAdapter extends ArrayAdapter<Player> {
		public AchievementsFragmentAdapter(Context context,
				List<Player> objects) {
			super(context, 0, objects);

			// Find best and worst score.

			Player bestPlayer = null;
			Player worstPlayer = null;

			for (Player player : objects) {
				// The current best is replaced when it is unset or has no best score, or when this
				// player's score is strictly higher, so on a tie the earlier player keeps it. With
				// best scores 40, null, 40 and 55, the fourth player ends up best. The worst-score
				// check mirrors this with strictly lower.
				if (bestPlayer == null ||
						bestPlayer.getBestScore() == null ||
						(player.getBestScore() != null &&
						player.getBestScore() > bestPlayer.getBestScore())) {
					bestPlayer = player;
				}
				
				if (worstPlayer == null ||
						worstPlayer.getWorstScore() == null ||
						(player.getWorstScore() != null &&
						player.getWorstScore() < worstPlayer.getWorstScore())) {
					worstPlayer = player;
				}
			}

			// A player is marked only if it has a score, so an empty list, or one where every
			// score is null, adds nothing.
			if (bestPlayer != null && bestPlayer.getBestScore() != null) {
				bestPlayer.getAchievements().add(Achievement.AC_BEST);
			}

			if (worstPlayer != null && worstPlayer.getWorstScore() != null) {
				worstPlayer.getAchievements().add(Achievement.AC_WORST);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflaterCompat().inflate(
						R.layout.player_achievement_entry, null);
			}

			Player player = getItem(position);

			TextView textPlayerName = (TextView)convertView.
					findViewById(R.id.text_player_name);
			textPlayerName.setText(player.getName());
			
			AchievementsView achievements = (AchievementsView)convertView.
					findViewById(R.id.achievements);
			achievements.setTextNoAchievements(R.string.text_no_achievements);
			achievements.setAchievements(player.getAchievements());
			
			return convertView;
		}
	}
}
