/*
 * Shows a table of player statistics loaded through Storage, one row per Player, under a header
 * whose column labels re-sort the rows when tapped. When the activity is created, the values of
 * the players map are copied into a list that backs a private ArrayAdapter, which starts sorted by
 * average score, highest first. Each header tap reaches onClick, which picks a comparator and
 * sorts the adapter in place so the list redraws. The header builder and the row builder share one
 * lazily fetched LayoutInflater, and onDestroyView drops the adapter so the next view gets a fresh
 * one.
 */
package net.calvador.dicepoker;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class StatsFragment extends ListFragment implements OnClickListener {

	/**
	 * Fetched once from the activity by getLayoutInflaterCompat, then reused for the header and
	 * every row.
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * Null before the first onActivityCreated and again after onDestroyView; non-null means the
	 * current list view already has its header and adapter.
	 */
	private StatsFragmentAdapter mListAdapter;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Storage.read catches its own read failures and returns an empty store, so this list may
		// be empty; the catch below only sees an IOException raised while closing the file.
		ArrayList<Player> tempPlayerList = new ArrayList<Player>();
		try {
			tempPlayerList.addAll(Storage.read(getActivity()).getPlayers()
					.values());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Guards against adding a second header if this runs again while the adapter still exists.
		if (mListAdapter == null) {
			mListAdapter = new StatsFragmentAdapter(getActivity(),
					tempPlayerList);
			// The initial order matches the average-score column, highest first.
			sortByAverageScore();
			// The header is added before setListAdapter, which ListView on older platform versions
			// requires.
			getListView().addHeaderView(getStatsHeaderView());
			getListView().setDividerHeight(0);
			setListAdapter(mListAdapter);
		}
	}

	/**
	 * Inflates the header row and sends taps on its six column labels to onClick; the row layout
	 * reuses the same ids, but no listener is set there.
	 */
	private View getStatsHeaderView() {
		View tempView = getLayoutInflaterCompat().inflate(
				R.layout.stats_header, null);

		tempView.findViewById(R.id.text_player_name).setOnClickListener(this);
		tempView.findViewById(R.id.text_win_counter).setOnClickListener(this);
		tempView.findViewById(R.id.text_parties_counter).setOnClickListener(this);
		tempView.findViewById(R.id.text_average_score).setOnClickListener(this);
		tempView.findViewById(R.id.text_best_score).setOnClickListener(this);
		tempView.findViewById(R.id.text_worst_score).setOnClickListener(this);

		return tempView;
	}

	private LayoutInflater getLayoutInflaterCompat() {
		if (mLayoutInflater == null) {
			mLayoutInflater = getActivity().getLayoutInflater();
		}
		return mLayoutInflater;
	}

	/**
	 * Clearing the adapter lets the next onActivityCreated rebuild it, along with a new header for
	 * the new list view.
	 */
	@Override
	public void onDestroyView() {
		mListAdapter = null;
		setListAdapter(null);
		super.onDestroyView();
	}

	@Override
	public void onClick(View oClickView) {
		// Dispatches on the tapped header label's id; any other id does nothing.
		switch (oClickView.getId()) {
		case R.id.text_player_name:
			sortByPlayerName();
			break;
		case R.id.text_win_counter:
			sortByWinCounter();
			break;
		case R.id.text_parties_counter:
			sortByPartiesCounter();
			break;
		case R.id.text_average_score:
			sortByAverageScore();
			break;
		case R.id.text_best_score:
			sortByBestScore();
			break;
		case R.id.text_worst_score:
			sortByWorstScore();
			break;
		default:
			break;
		}
	}

	/**
	 * Ascending by String.compareTo, so the order is case-sensitive and "Zed" sorts before
	 * "alice".
	 */
	private void sortByPlayerName() {
		mListAdapter.sort(new Comparator<Player>() {

			@Override
			public int compare(Player oFirstPlayer, Player oSecondPlayer) {
				return oFirstPlayer.getName().compareTo(oSecondPlayer.getName());
			}
		});
	}

	/**
	 * Most wins first: second minus first is negative when the first player has more, e.g. 7
	 * against 3 gives 3 - 7 = -4.
	 */
	private void sortByWinCounter() {
		mListAdapter.sort(new Comparator<Player>() {

			@Override
			public int compare(Player oFirstPlayer, Player oSecondPlayer) {
				return oSecondPlayer.getWinCounter()
						- oFirstPlayer.getWinCounter();
			}
		});
	}

	/**
	 * Most parties first, using the same reversed subtraction as the win sort.
	 */
	private void sortByPartiesCounter() {
		mListAdapter.sort(new Comparator<Player>() {
			@Override
			public int compare(Player oFirstPlayer, Player oSecondPlayer) {
				return oSecondPlayer.getPartiesCounter()
						- oFirstPlayer.getPartiesCounter();
			}
		});
	}

	/**
	 * Highest average first; a null average becomes -10000 so it falls after any higher average.
	 * For 3.5 against null, Float.compare(-10000, 3.5) is negative, which puts the 3.5 player
	 * first.
	 */
	private void sortByAverageScore() {
		mListAdapter.sort(new Comparator<Player>() {
			@Override
			public int compare(Player oFirstPlayer, Player oSecondPlayer) {
				float leftValue = -10000.f;
				if (oFirstPlayer.getAverageScore() != null) {
					leftValue = oFirstPlayer.getAverageScore().floatValue();
				}

				float rightValue = -10000.f;
				if (oSecondPlayer.getAverageScore() != null) {
					rightValue = oSecondPlayer.getAverageScore().floatValue();
				}

				return Float.compare(rightValue, leftValue);
			}
		});
	}

	/**
	 * Highest best score first, with nulls mapped to -10000 as in the average sort; 40 against 25
	 * gives 25 - 40 = -15, which keeps 40 ahead.
	 */
	private void sortByBestScore() {
		mListAdapter.sort(new Comparator<Player>() {
			@Override
			public int compare(Player oFirstPlayer, Player oSecondPlayer) {
				int leftValue = -10000;
				if (oFirstPlayer.getBestScore() != null) {
					leftValue = oFirstPlayer.getBestScore().intValue();
				}

				int rightValue = -10000;
				if (oSecondPlayer.getBestScore() != null) {
					rightValue = oSecondPlayer.getBestScore().intValue();
				}

				return rightValue - leftValue;
			}
		});
	}

	/**
	 * Also descending: larger worst scores come first and missing ones move toward the end.
	 */
	private void sortByWorstScore() {
		mListAdapter.sort(new Comparator<Player>() {
			@Override
			public int compare(Player oFirstPlayer, Player oSecondPlayer) {
				int leftValue = -10000;
				if (oFirstPlayer.getWorstScore() != null) {
					leftValue = oFirstPlayer.getWorstScore().intValue();
				}

				int rightValue = -10000;
				if (oSecondPlayer.getWorstScore() != null) {
					rightValue = oSecondPlayer.getWorstScore().intValue();
				}

				return rightValue - leftValue;
			}
		});
	}

	/**
	 * Binds each Player to a stat_entry row; resource id 0 is passed because getView is overridden
	 * and never uses it.
	 */
	private class StatsFragmentAdapter extends ArrayAdapter<Player> {

		public StatsFragmentAdapter(Context oContext,
				List<Player> oPlayerStatisticList) {
			super(oContext, 0, oPlayerStatisticList);
		}

		public View getView(int iIndex, View oView, ViewGroup oParent) {

			// Reuses the recycled row when the list supplies one and inflates only otherwise.
			if (oView == null) {
				oView = getLayoutInflaterCompat().inflate(R.layout.stat_entry,
						null);
			}

			Player tempStatistics = getItem(iIndex);

			((TextView) oView.findViewById(R.id.text_player_name))
					.setText(tempStatistics.getName());
			((TextView) oView.findViewById(R.id.text_win_counter))
					.setText(Integer.toString(tempStatistics.getWinCounter()));
			((TextView) oView.findViewById(R.id.text_parties_counter))
					.setText(Integer.toString(tempStatistics
							.getPartiesCounter()));

			TextView tempAvgScoreTextView = ((TextView) oView
					.findViewById(R.id.text_average_score));
			if (tempStatistics.getAverageScore() != null) {
				// At most three fraction digits and no trailing zeros, e.g. 12.34567 shows as
				// 12.346 and 12.5 stays 12.5.
				tempAvgScoreTextView.setText(new DecimalFormat("#.###")
						.format(tempStatistics.getAverageScore()));
			} else {
				// A dash marks a missing value here and in the next two columns.
				tempAvgScoreTextView.setText("-");
			}

			TextView tempBestScoreTextView = ((TextView) oView
					.findViewById(R.id.text_best_score));
			if (tempStatistics.getBestScore() != null) {
				tempBestScoreTextView.setText(tempStatistics.getBestScore()
						.toString());
			} else {
				tempBestScoreTextView.setText("-");
			}

			TextView tempWorstScoreTextView = ((TextView) oView
					.findViewById(R.id.text_worst_score));
			if (tempStatistics.getWorstScore() != null) {
				tempWorstScoreTextView.setText(tempStatistics.getWorstScore()
						.toString());
			} else {
				tempWorstScoreTextView.setText("-");
			}

			return oView;
		}
	}
}
