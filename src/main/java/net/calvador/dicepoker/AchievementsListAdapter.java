/*
 * Lists every achievement for one player: earned ids first, in the order the player holds them,
 * then the rest in newList order. Icons of achievements not yet earned are dimmed, and no row can
 * be selected.
 */
package net.calvador.dicepoker;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AchievementsListAdapter extends ArrayAdapter<Integer> {
	private Player mPlayer;
	private LayoutInflater mInflater;

	public AchievementsListAdapter(Context context, Player player) {
		super(context, 0);
		mPlayer = player;
		mInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		List<Integer> totalAchievementList = Achievement.newList();
		// Removing the earned ids from the full list keeps any id from appearing twice.
		totalAchievementList.removeAll(mPlayer.getAchievements());
		
		addAll(mPlayer.getAchievements());
		addAll(totalAchievementList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.achievement_entry,
					null);
		}
		
		Integer item = getItem(position);
		
		ImageView imageView = (ImageView)convertView.findViewById(R.id.image_achievement);
		imageView.setImageResource(Achievement.getDrawableResourceId(item));
		
		// The filter is always set or cleared, because a recycled row may carry the dimmed filter
		// from a locked achievement.
		if (!mPlayer.getAchievements().contains(item)) {
			imageView.setColorFilter(getLockedAchievementFilter());
		} else {
			imageView.setColorFilter(null);
		}
		
		((TextView)convertView.findViewById(R.id.text_achievement_name)).setText(
				Achievement.getNameResourceId(item));
		((TextView)convertView.findViewById(R.id.text_achievement_description)).setText(
				Achievement.getDescriptionResourceId(item));
		
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	private ColorFilter getLockedAchievementFilter() {
		ColorMatrix colorMatrix = new ColorMatrix();
		// Scales red, green and blue to a tenth and keeps alpha at 1, which darkens the icon
		// without making it transparent.
		colorMatrix.setScale(0.1f, 0.1f, 0.1f, 1);
		ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		return colorFilter;
	}
}
