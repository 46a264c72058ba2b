/*
 * Serializable record of one booking in a player's account: the other player's UUID, an amount and
 * a long date, all fixed at construction.
 */
package net.calvador.dicepoker;

import java.io.Serializable;
import java.util.UUID;

public class AccountItem implements Serializable {

	private static final long serialVersionUID = -6575054260187184630L;

	private UUID mAnotherPlayer;
	private long mDate;
	private float mSum;

	public AccountItem(UUID anotherPlayer, float sum, long date) {
		mAnotherPlayer = anotherPlayer;
		mSum = sum;
		mDate = date;
	}

	public UUID getAnotherPlayer() {
		return mAnotherPlayer;
	}

	public long getDate() {
		return mDate;
	}

	public float getSum() {
		return mSum;
	}
}
