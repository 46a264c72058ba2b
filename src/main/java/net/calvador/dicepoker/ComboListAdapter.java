/*
 * List adapter that shows each combo's name and assigned score, and colours row backgrounds for
 * two highlight modes. The selected highlight marks one position as good or bad by that combo's
 * score. The general highlight marks unscored combos whose possible score on the current dice is
 * positive. Rows can be tapped only while the adapter is clickable and the combo has no score yet.
 * The state fields match those of AutoSavedGame.ComboListAdapter.
 */
package net.calvador.dicepoker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ComboListAdapter extends ArrayAdapter<ICombo> {
	private LayoutInflater mInflater;
	private boolean mHighlightEnabled;
	private int[] mHighlightValues;
	private int mHighlightTryNumber;
	private boolean mSelectedHighlightEnabled;
	private int mSelectedHighlightPosition;
	private boolean mClickable;
	
	public ComboListAdapter(Context context) {
		super(context, 0);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClickable = false;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return mClickable && !getItem(position).hasScore();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.combo_entry, null);
		}
		
		ICombo combo = getItem(position);
		
		TextView textCombo = (TextView) convertView.findViewById(R.id.text_combo);
		textCombo.setText(combo.getString(getContext()));
		
		TextView textValue = (TextView) convertView.findViewById(R.id.text_value);
		if (combo.hasScore()) {
			textValue.setText(String.valueOf(combo.getScore()));
		} else {
			// Clears text left over in a recycled row.
			textValue.setText(null);
		}
		
		// Every branch sets a background, because recycled views would otherwise keep an old
		// highlight.
		if (!mHighlightEnabled && !mSelectedHighlightEnabled) {
			convertView.setBackgroundResource(0);
		} else if (position == mSelectedHighlightPosition && mSelectedHighlightEnabled) {
			convertView.setBackgroundResource(combo.getScore() > 0 
					? R.drawable.selected_good_highlight_background 
					: R.drawable.selected_bad_highlight_background);
		} else {
			// This branch also runs when only the selected highlight is on, so mHighlightValues
			// must already hold dice by then. getPossibleScore can update per-combo state, such as
			// the face a number-of-a-kind combo last found.
			if (!combo.hasScore() && combo.getPossibleScore(mHighlightValues, mHighlightTryNumber) > 0) {
				convertView.setBackgroundResource(R.drawable.highlight_background);
			} else {
				convertView.setBackgroundResource(0);
			}
		}

		return convertView;
	}
	
	public void setSelectedHighlight(boolean enabled, int position) {
		mSelectedHighlightEnabled = enabled;
		mSelectedHighlightPosition = position;
		// Redraws the rows so the new highlight shows.
		notifyDataSetChanged();
	}
	
	public void setHighlight(boolean enabled, int[] diceValues, int tryNumber) {
		mHighlightEnabled = enabled;
		mHighlightValues = diceValues;
		mHighlightTryNumber = tryNumber;
		notifyDataSetChanged();
	}
	
	/**
	 * Same rule as Combo.getTotalScore, applied to the adapter's items.
	 */
	public int getTotalScore() {
		int result = 0;
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).hasScore()) {
				result += getItem(i).getScore();
			}
		}
		return result;
	}

	public boolean isHighlightEnabled() {
		return mHighlightEnabled;
	}

	public boolean isSelectedHighlightEnabled() {
		return mSelectedHighlightEnabled;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setClickable(boolean clickable) {
		this.mClickable = clickable;
	}
	
	public int[] getHighlightValues() {
		return mHighlightValues;
	}

	public int getHighlightTryNumber() {
		return mHighlightTryNumber;
	}

	public int getSelectedHighlightPosition() {
		return mSelectedHighlightPosition;
	}
	
}
