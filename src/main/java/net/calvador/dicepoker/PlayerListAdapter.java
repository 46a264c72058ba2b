/*
 * Feeds the participant ListView with SelectablePlayer rows, each showing a name and a checkbox
 * bound to that row's selection flag. setPlayers rebuilds the rows from a UUID-keyed map, carries
 * checkmarks over and orders rows oldest first. The adapter serves as its own Comparator for that
 * sort. A checkbox toggle first updates the row's flag, then goes to one optional listener.
 */
package net.calvador.dicepoker;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Private Dice Poker - Player list adapter
 * 
 * Array adapter, which works with a list of participants. 
 *
 */
public class PlayerListAdapter extends ArrayAdapter<SelectablePlayer> implements Comparator<SelectablePlayer> {

	private LayoutInflater mInflater;
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

	/**
	 * Creates and instance of this adapter.
	 */
	public PlayerListAdapter(Context context) {
		// Resource id 0 because getView inflates its own row layout.
		super(context, 0);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		// Recycled views are reused, so the tag, check state and listener are set again on every
		// bind.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.player_entry, null);
		} else {
			view = convertView;
		}

		final SelectablePlayer player = getItem(position);
		final TextView playerName = (TextView)view.findViewById(R.id.text_player_name);
		playerName.setText(player.getPlayer().getName());

		final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox_participant);
		// The platform drawable is looked up by name at runtime; getIdentifier returns 0 when no
		// such resource exists.
		checkBox.setButtonDrawable(Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android"));
		// The tag ties the checkbox to this row's SelectablePlayer, so a recycled view toggles the
		// player it now shows.
		checkBox.setTag(player);
		// This runs before the new listener is attached; on a recycled view the earlier listener
		// is still set and, since the tag is already updated, it writes this row's own value back.
		checkBox.setChecked(player.isSelected());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final SelectablePlayer player = (SelectablePlayer)buttonView.getTag();
				player.setSelected(isChecked);
				if (mOnCheckedChangeListener != null) {
					mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
				}
			}
		});
		return view;
	}

	/**
	 * Sets the players displayed by this adapter, keeping the selection state of known players.
	 */
	public void setPlayers(HashMap<UUID, Player> players) {

		// For each incoming player, the loop finds the old row with an equal (same-UUID) player,
		// copies its flag and removes that row so later searches scan fewer rows. Players new to
		// the list start unchecked, and old rows with no match are dropped by clear().
		final List<SelectablePlayer> selectablePlayers = new ArrayList<SelectablePlayer>();
		for (Player player : players.values()) {
			boolean isChecked = false;
			for (int i = 0; i < getCount(); i++) {
				final SelectablePlayer sp = getItem(i);
				if (sp.getPlayer().equals(player)) {
					isChecked = sp.isSelected();
					remove(sp);
					break;
				}
			}
			selectablePlayers.add(new SelectablePlayer(player, isChecked));
		}
		clear();
		// Sorting happens before addAll, so the list is shown in order without re-sorting the
		// adapter.
		Collections.sort(selectablePlayers, this);
		addAll(selectablePlayers);
		notifyDataSetChanged();
	}

	/**
	 * Compares two player objects by comparing the creation time stamps of the records.
	 */
	@Override
	public int compare(SelectablePlayer lhs, SelectablePlayer rhs) {
		// The sign is returned instead of casting the long difference to int; a gap of 2^32 ms
		// would cast to 0 and wrongly compare as equal.
		final long deltaTime = lhs.getPlayer().getCreatedOn() - rhs.getPlayer().getCreatedOn();
		if (deltaTime > 0) {
			return 1;
		}
		if (deltaTime < 0) {
			return -1;
		}
		return 0;
	}

	/**
	 * Get a list of all selected participants. 
	 */
	public List<SelectablePlayer> getSelectedPlayers() {
		// Rows are returned in display order, which sets the name order in the hint text.
		ArrayList<SelectablePlayer> players = new ArrayList<SelectablePlayer>();
		for (int i = 0; i < getCount(); i++) {
			final SelectablePlayer player = getItem(i);
			if (player.isSelected()) {
				players.add(player);
			}
		}
		return players;
	}

	/**
	 * Set a player as selected or not.
	 * 
	 * @param player
	 * @param isSelected
	 */
	public void setSelectedPlayer(Player player, boolean isSelected) {
		for (int i = 0; i < getCount(); i++) {
			final SelectablePlayer selectablePlayer = getItem(i);
			// Matching is by UUID and stops at the first hit; an unknown player leaves every row
			// unchanged.
			if (selectablePlayer.getPlayer().getUUID().equals(player.getUUID())) {
				selectablePlayer.setSelected(isSelected);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Sets an OnCheckedChangeListener to forward the calls of the CheckBoxes for each player.
	 */
	public void setOnCheckedListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		mOnCheckedChangeListener = onCheckedChangeListener;
	}
}
