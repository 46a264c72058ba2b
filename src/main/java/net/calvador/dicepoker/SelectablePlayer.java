/*
 * Pairs a Player with a changeable checked flag so that list checkboxes can mark the game's
 * participants; the flag lives here, outside the serializable Player record.
 */
package net.calvador.dicepoker;

/**
 * Private Dice Poker - Selectable Player
 * 
 * A SelectablePlayer is a player, who may or may not be marked as "selected". 
 * This information is needed for selecting the participants 
 * of a game using a CheckBox in a list view. 
 *
 */
public class SelectablePlayer {

	private Player mPlayer;
	private boolean mSelected;

	public SelectablePlayer(Player player, boolean isSelected) {
		mPlayer = player;
		mSelected = isSelected;
	}

	public Player getPlayer() {
		return mPlayer;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}
}
