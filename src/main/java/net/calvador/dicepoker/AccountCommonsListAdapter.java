/*
 * Builds a list of one player's counterparts with their net sums. initialize() adds up the account
 * entries for each counterpart UUID, keeps only nonzero totals, resolves each UUID to a stored
 * Player and sorts ascending by total. getView reads the same map, so initialize() must run before
 * the list is drawn.
 */
package net.calvador.dicepoker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

public class AccountCommonsListAdapter extends ArrayAdapter<Player> {

	private LayoutInflater mInflater;
	/**
	 * Net sum per counterpart UUID, holding exactly the UUIDs of the players added to this
	 * adapter; the comparator and getView depend on that.
	 */
	private HashMap<UUID, Float> mSums;
	private Player mPlayer;

	public AccountCommonsListAdapter(Context context, Player player) {
		super(context, 0);
		mPlayer = player;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void initialize() {
		HashMap<UUID, Player> players = new HashMap<UUID, Player>();

		// If storage cannot be read, the empty map remains and every counterpart is shown as a
		// deleted player.
		try {
			players = Storage.read(getContext()).getPlayers();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mSums = new HashMap<UUID, Float>();

		for (UUID uuid : mPlayer.getAccount().keySet()) {
			float sum = 0;

			for (AccountItem i : mPlayer.getAccount().get(uuid)) {
				sum += i.getSum();
			}

			// Entries that cancel out exactly, such as +2.5 and -2.5, give 0, and that counterpart
			// is left out entirely.
			if (sum != 0) {
				mSums.put(uuid, sum);

				Player p = players.get(uuid);

				if (p == null) {
					// A counterpart missing from storage gets a placeholder with the same UUID, so
					// the map lookups still find its sum.
					p = new Player(uuid, getContext().getString(R.string.text_deleted_player), false);
				}

				add(p);
			}
		}

		sort(new Comparator<Player>() {

			@Override
			public int compare(Player lhs, Player rhs) {
				float l = mSums.get(lhs.getUUID());
				float r = mSums.get(rhs.getUUID());

				// Ascending order, so a total of -3 comes before one of 1.5.
				if (l > r) {
					return 1;
				} else if (l == r) {
					return 0;
				}

				return -1;
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.player_account_entry, null);
		}

		Player player = getItem(position);

		((TextView) convertView.findViewById(R.id.text_player_name)).setText(player.getName());
		((TextView) convertView.findViewById(R.id.text_balance)).setText(new DecimalFormat("#.###").format(mSums.get(player.getUUID())));

		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
