/*
 * Contract for one scoring line on a player's sheet: its score state, what given dice would score,
 * and its label and sound.
 */
package net.calvador.dicepoker;

import android.content.Context;

public interface ICombo {

	public boolean hasScore();
	public int getPossibleScore(int[] values, int tryNumber);
	public int getScore();
	public void setScore(int score);
	
	public void resetScore();
	public CharSequence getString(Context context);
	
	public int getAudioResId();
}
