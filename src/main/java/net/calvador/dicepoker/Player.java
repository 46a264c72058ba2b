/*
 * Serializable record of one human or AI player: its identity, name, creation time, a money ledger
 * per counterparty and running game statistics. Identity is the UUID alone: equals and hashCode
 * use only it, so a renamed copy still matches and stays usable as a key in UUID- or Player-keyed
 * maps. updateRating folds one finished party into the statistics. resetStatistics clears the
 * statistics and the ledger but keeps the UUID, name, AI flag and creation time.
 */
package net.calvador.dicepoker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Private Dice Poker - Player
 * 
 * Represents a player or an AI.
 *
 */
public class Player implements Serializable, Cloneable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -7055549564634801353L;

	// Database record information
	private UUID mUUID;
	private String mName;
	private boolean mAI;
	/**
	 * Milliseconds at construction; PlayerListAdapter sorts rows by it.
	 */
	private long mCreatedOn;

	// Player Account
	private HashMap<UUID, List<AccountItem>> mAccount;

	// Player statistics
	private HashSet<Integer> mAchievements;
	/**
	 * Number of parties already folded in; it serves as the weight of the old average in
	 * updateRating.
	 */
	private int mPartiesCounter;
	private int mWinCounter;
	private int mWinsInARow;
	/**
	 * These stay null until the first party, so "no parties yet" can be told apart from a score of
	 * 0.
	 */
	private Float mAverageScore;
	private Integer mBestScore;
	private Integer mWorstScore;

	/**
	 * Creates a player.
	 */
	public Player(String name, boolean isAI) {
		this(UUID.randomUUID(), name, isAI);
	}

	/**
	 * Creates a player.
	 */
	public Player(UUID uuid, String name, boolean isAI) {
		mName = name;
		mAI = isAI;
		mUUID = uuid;
		// The timestamp is set even when an existing UUID is passed in, so a record rebuilt this
		// way gets a new creation time.
		mCreatedOn = System.currentTimeMillis();
		mAchievements = new HashSet<Integer>();
		mAccount = new HashMap<UUID, List<AccountItem>>();
	}

	/**
	 * Updates the rating of the player with information about the achieved score of the former party.
	 * Wins in a row are only tracked when the count is greater than one.
	 */
	public void updateRating(boolean isWinner, int playerCount, int score, Collection<Integer> achievements) {

		if (isWinner) {
			// Wins count even in a one-player party, though the streak below ignores such parties.
			++mWinCounter;
		}

		if (playerCount > 1) {
			if (isWinner) {
				++mWinsInARow;
			} else {
				mWinsInARow = 0;
			}
		}

		// Calculate average score.
		if (mAverageScore != null) {
			// A running mean that uses the count of earlier parties. For example, an average of 10
			// over 2 parties plus a score of 16 gives (20 + 16) / 3 = 12.
			mAverageScore = (mAverageScore * mPartiesCounter + score) / (mPartiesCounter + 1);
		} else {
			mAverageScore = (float)score;
		}

		// Collect best score.
		if (mBestScore != null) {
			mBestScore = Math.max(mBestScore, score);
		} else {
			mBestScore = score;
		}

		// Collect worst score.
		if (mWorstScore != null) {
			mWorstScore = Math.min(mWorstScore, score);
		} else {
			mWorstScore = score;
		}

		mAchievements.clear();
		// Achievements are replaced, not accumulated, so the set holds only the latest party's
		// achievements.
		mAchievements.addAll(achievements);

		// Must stay last, because the average above needs the count from before this party.
		++mPartiesCounter;
	}

	/**
	 * Tests for equality according a unique UUID.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Player) {
			Player p = (Player)o;
			return mUUID.equals(p.mUUID);
		}
		// Any non-Player falls back to Object identity, which is false for every object other than
		// this one.
		return super.equals(o);
	}

	/**
	 * Returns the hash code for the user calculated from the UUID.
	 */
	@Override
	public int hashCode() {
		return mUUID.hashCode();
	}

	/**
	 * Adds an AccountItem to the Account.
	 */
	public void addCredit(Player player, float money, long timeCode) {
		// A credit is stored as the negated amount and a debit as the positive amount, so
		// addCredit(p, 2.5f, t) records -2.5. Entries are keyed by the counterparty's UUID and
		// appended in call order.
		AccountItem accountEntry = new AccountItem(player.getUUID(), -money, timeCode);
		List<AccountItem> accountEntries = mAccount.get(player.getUUID());
		if (accountEntries == null) {
			accountEntries = new ArrayList<AccountItem>();
		}
		accountEntries.add(accountEntry);
		// The put is needed when a new list was just created; for an existing list it stores the
		// same list again.
		mAccount.put(player.getUUID(), accountEntries);
	}

	/**
	 * Adds an AccountItem to the Account.
	 */
	public void addDebit(Player player, float money, long timeCode) {
		AccountItem accountEntry = new AccountItem(player.getUUID(), money, timeCode);
		List<AccountItem> accountEntries = mAccount.get(player.getUUID());
		if (accountEntries == null) {
			accountEntries = new ArrayList<AccountItem>();
		}
		accountEntries.add(accountEntry);
		mAccount.put(player.getUUID(), accountEntries);
	}

	/**
	 * Returns a copy of the account from this player.
	 */
	public HashMap<UUID, List<AccountItem>> getAccount() {
		// The map and each list are new, so changes the caller makes do not reach the ledger, but
		// the AccountItem objects inside are the same instances.
		HashMap<UUID, List<AccountItem>> account = new HashMap<UUID, List<AccountItem>>();
		for (UUID uuid : mAccount.keySet()) {
			ArrayList<AccountItem> accountItems = new ArrayList<AccountItem>();
			accountItems.addAll(mAccount.get(uuid));
			account.put(uuid, accountItems);
		}
		return account;
	}

	/**
	 * Resets the player statistic. 
	 */
	public void resetStatistics() {
		// New objects are used rather than clear(), so a set returned earlier by getAchievements
		// no longer belongs to this player.
		mAchievements = new HashSet<Integer>();
		mAccount = new HashMap<UUID, List<AccountItem>>();
		mWinsInARow = 0;
		mAverageScore = null;
		mBestScore = null;
		mWorstScore = null;
		mPartiesCounter = 0;
		mWinCounter = 0;
	}

	public HashSet<Integer> getAchievements() {
		// Returns the live set, unlike getAccount's copy; changes made by the caller alter this
		// player.
		return mAchievements;
	}

	public Float getAverageScore() {
		return mAverageScore;
	}

	public Integer getBestScore() {
		return mBestScore;
	}

	public long getCreatedOn() {
		return mCreatedOn;
	}

	public String getName() {
		return mName;
	}

	public int getPartiesCounter() {
		return mPartiesCounter;
	}

	public UUID getUUID() {
		return mUUID;
	}

	public int getWinCounter() {
		return mWinCounter;
	}

	public int getWinsInARow() {
		return mWinsInARow;
	}

	public Integer getWorstScore() {
		return mWorstScore;
	}

	public boolean isAI() {
		return mAI;
	}

	public void setAI(boolean AI) {
		mAI = AI;
	}

	public void setName(String name) {
		mName = name;
	}
}
