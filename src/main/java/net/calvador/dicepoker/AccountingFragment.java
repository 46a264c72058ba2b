/*
 * Lists every stored player with an overall balance, the sum of all their account items across
 * every counterpart, highest first. The list is built once in onActivityCreated and torn down in
 * onDestroyView. Tapping any row except the header opens AccountCommonsActivity for that player.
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AccountingFragment extends ListFragment {

	private AccountingFragmentAdapter mListAdapter;
	private LayoutInflater mLayoutInflater;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		List<Player> data = new ArrayList<Player>();
		// A failed storage read leaves the list empty rather than failing the fragment.
		try {
			data.addAll(Storage.read(getActivity()).getPlayers().values());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The null check stops the header from being added twice while the view lives;
		// onDestroyView resets it so the next view is built afresh.
		if (mListAdapter == null) {
			mListAdapter = new AccountingFragmentAdapter(getActivity(), data);

			// Highest balance first
			mListAdapter.sort(new Comparator<Player>() {
				@Override
				public int compare(Player lhs, Player rhs) {
					// Balances are recomputed on every comparison, and the order is descending, so
					// totals of 5 and -2 put 5 first.
					float sum1 = 0;

					for(List<AccountItem> l : lhs.getAccount().values()) {
                        for(AccountItem i : l) {
                            sum1 += i.getSum();
                        }
                    }

					float sum2 = 0;

					for(List<AccountItem> l : rhs.getAccount().values()) {
						for(AccountItem i : l) {
							sum2 += i.getSum();
						}
					}

					if (sum2 > sum1) {
						return 1;
					}

					if (sum2 < sum1) {
						return -1;
					}

					return 0;
				}
			});

			// Added before setListAdapter; its "header" tag is what onListItemClick uses to skip
			// it.
			getListView().addHeaderView(getAccountingHeaderView());
			getListView().setDividerHeight(0);

			setListAdapter(mListAdapter);
		}
	}

	/**
	 * Caches the activity's inflater on first use, so the fragment must already be attached.
	 */
	private LayoutInflater getLayoutInflaterCompat() {
		if (mLayoutInflater == null) {
			mLayoutInflater = getActivity().getLayoutInflater();
		}

		return mLayoutInflater;
	}

	@Override
	public void onDestroyView() {
		// The adapter is cleared before super so that the guard in onActivityCreated rebuilds for
		// the new view.
		mListAdapter = null;
		setListAdapter(null);
		super.onDestroyView();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions count the header, so getItemAtPosition is used rather than the adapter's
		// getItem, which would be off by one.
		if (!"header".equals(v.getTag())) {
			Player player = (Player) l.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(), AccountCommonsActivity.class);
			intent.putExtra(AccountCommonsActivity.EXTRA_PLAYER_KEY, player);
			startActivity(intent);
		}
	}

	private View getAccountingHeaderView() {
		View root = getLayoutInflaterCompat().inflate(R.layout.player_account_header, null);
		root.setTag("header");

		return root;
	}

	private class AccountingFragmentAdapter extends ArrayAdapter<Player> {

		public AccountingFragmentAdapter(Context context, List<Player> players) {
			super(context, 0, players);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflaterCompat().inflate(R.layout.player_account_entry, null);
			}

			Player player = getItem(position);

			// Same total as the comparator uses, shown with up to three decimals: 1.23456 shows as
			// 1.235 and 2.0 as 2.
			float sum = 0;

			for(List<AccountItem> l : player.getAccount().values()) {
				for(AccountItem i : l) {
					sum += i.getSum();
				}
			}

			((TextView) convertView.findViewById(R.id.text_player_name)).setText(player.getName());
			((TextView) convertView.findViewById(R.id.text_balance)).setText(new DecimalFormat("#.###").format(sum));

			return convertView;
		}
	}
}
