/*
 * Holds the state of one dice-poker match: each player's combo sheet, banked tries, per-round
 * score history and in-game achievements, plus the dice values and the selected and fixed dice
 * sets of the current turn. Turns advance through nextPlayer, which wraps to player 0 and calls
 * nextRound once every player has moved. Each round adds three tries per player and appends each
 * player's running total to their history. The first nextPlayer call that finds the game over
 * builds a ranked score table, updates every player's rating and records credits and debits
 * between first-place and lower-placed players. The same table drives the end-of-game nominee
 * checks.
 */
package net.calvador.dicepoker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Game implements Serializable {

	/**
	 * Per-player state for this match only; the Player object itself is kept in mPlayer and read
	 * through it.
	 */
	public class PlayerStats implements Serializable {
		private static final long serialVersionUID = 583225449034327274L;
		/**
		 * Achievements earned in this match; they are merged with the player's own set when
		 * ratings are updated.
		 */
		public HashSet<Integer> mAchievements = new HashSet<Integer>();
		private Player mPlayer;
		private List<ICombo> mCombos;
		/**
		 * Starts at 0 and grows by 3 each round, so unused tries carry over between rounds.
		 */
		private int mTriesLeft;
		/**
		 * One running total per completed round, appended by addScore; chart data and
		 * getLeaderNominee read it.
		 */
		private List<Integer> mScore;

		private PlayerStats(Player player) {
			mPlayer = player;
			mCombos = Combo.newList();
			mScore = new ArrayList<Integer>();
		}

		public String getPlayerName() {
			return mPlayer.getName();
		}

		public void addScore() {
			mScore.add(Combo.getTotalScore(mCombos));
		}

		public boolean isAI() {
			return mPlayer.isAI();
		}

		public int getTriesLeft() {
			return mTriesLeft;
		}

	}

	public class ScoreRow implements Serializable {
		private static final long serialVersionUID = -9129423420605317256L;
		private PlayerStats mPlayerStats;
		private boolean mVisible = false;
		private int mPos = 0;
		/**
		 * MIN_VALUE makes padding rows sort below every real score in getScoreTable.
		 */
		private int mScore = Integer.MIN_VALUE; 

		private ScoreRow() {
		}

		public String getPlayerName() {
			return (mPlayerStats != null) ? mPlayerStats.getPlayerName() : null;
		}

		public int getPos() {
			return mPos;
		}

		public int getScore() {
			return mScore;
		}

		public boolean isVisible() {
			return mVisible;
		}
	}
	
	private static final long serialVersionUID = -402383592943366428L;

	private Random mRandom = new Random();
	
	/**
	 * Indices into mValues that randomizeValues(true) rerolls; callers fill it through
	 * getSelectedDice.
	 */
	private HashSet<Integer> mSelectedDice = new HashSet<Integer>();
	private HashSet<Integer> mFixedDice = new HashSet<Integer>();
	
	private int mTryNumber;
	private int[] mValues;

	private int mRoundNumber;
	
	private PlayerStats[] mPlayerStats;
	private int mCurrentPlayer;
	private boolean mGameOver;
	
	public Game(Player...player) {
		mPlayerStats = new PlayerStats[player.length];
		for (int i = 0; i < player.length; i++) {
			mPlayerStats[i] = new PlayerStats(player[i]);
		}
		mCurrentPlayer = 0;
	}
	
	public void nextRound() {
		for (int i = 0; i < mPlayerStats.length; i++) {
			// Adds to the banked count instead of resetting it, so saved tries stay available.
			mPlayerStats[i].mTriesLeft += 3;
			mPlayerStats[i].addScore();
		}
		mRoundNumber++;
	}
	
	public int getTriesLeft() {
		return mPlayerStats[mCurrentPlayer].getTriesLeft();
	}

	public String getPlayerName() {
		return mPlayerStats[mCurrentPlayer].getPlayerName();
	}
	
	public void nextPlayer() {
		mCurrentPlayer++;
		if (mCurrentPlayer == mPlayerStats.length) {
			mCurrentPlayer = 0;
			nextRound();
		}
		// mGameOver makes the rating and credit work below run only once, even if nextPlayer is
		// called again after the end.
		if (isOver()) {
			if (!mGameOver) {
				mGameOver = true;
				List<ScoreRow> table = getScoreTable(5);
				int size = 0;
				int winningScore = 0;
				for (int i = 0; i < table.size(); i++) {
					ScoreRow row = table.get(i);
					if (row.mVisible) {
						HashSet<Integer> achievements = new HashSet<Integer>();
						achievements.addAll(row.mPlayerStats.mAchievements);
						achievements.addAll(row.mPlayerStats.mPlayer.getAchievements());
						// pos <= 1 also counts the all-tied case, where getScoreTable sets every
						// position to 0, as a win.
						row.mPlayerStats.mPlayer.updateRating(row.getPos() <= 1, getPlayerCount(), row.getScore(), achievements);
						if (row.getPos() <= 1) {
							size++;
							winningScore = row.getScore();
						}						
					}
				}
				
				if (size > 0) {
					long now = System.currentTimeMillis();
					for (int i = 0; i < table.size(); i++) {
						ScoreRow row = table.get(i);
						if (row.mVisible && row.getPos() > 1) {
							// All first-place rows share one score, so the last one seen serves as
							// winningScore. Example: two winners on 100 and a player on 70 give
							// size 2 and share 15, booked once against each winner.
							float share = ((float) (winningScore - row.getScore())) / size;
							for (int j = 0; j < table.size(); j++) {
								ScoreRow winner = table.get(j);
								if (winner.mVisible && winner.getPos() == 1) {
									row.mPlayerStats.mPlayer.addCredit(winner.mPlayerStats.mPlayer, share, now);
									winner.mPlayerStats.mPlayer.addDebit(row.mPlayerStats.mPlayer, share, now);
								}
							}
						}
					}
				}
			}
		}
	}
	
	public boolean isOver() {
		// True once more rounds have been completed than a fresh combo sheet has entries.
		return (mRoundNumber > Combo.newList().size());
	}

	public List<ICombo> getCombos() {
		return mPlayerStats[mCurrentPlayer].mCombos;
	}

	public void setTriesLeft(int tries) {
			mPlayerStats[mCurrentPlayer].mTriesLeft = tries;
	}

	private int nextRandomDieValue() {
		return mRandom.nextInt(6) + 1;
	}
	
	/**
	 * randomizeValues(false) must run first, since it is what creates mValues with five dice of 1
	 * to 6.
	 */
	public void randomizeValues(boolean selected) {
		
		if (selected) {
			for (int i : mSelectedDice) {
				mValues[i] = nextRandomDieValue();
			}
		} else {
			mValues = new int[] {
					nextRandomDieValue(),
					nextRandomDieValue(),
					nextRandomDieValue(),
					nextRandomDieValue(),
					nextRandomDieValue() };
		}
	}

	public int getPlayerCount() {
		return mPlayerStats.length;
	}

	/**
	 * Builds exactly size rows; only the first size players in join order fill them, and the
	 * remaining rows stay invisible.
	 */
	public List<ScoreRow> getScoreTable(int size) {
		List<ScoreRow> table = new ArrayList<ScoreRow>();
		for (int i = 0; i < size; i++) {
			table.add(new ScoreRow());
		}
		for (int i = 0; i < Math.min(size, mPlayerStats.length); i++) {
			ScoreRow row = table.get(i);
			row.mVisible = true;
			row.mPlayerStats = mPlayerStats[i];
			row.mScore = Combo.getTotalScore(mPlayerStats[i].mCombos);
		}
		// Sorts by score, highest first; Collections.sort is stable, so tied rows keep player
		// order.
		Collections.sort(table, new Comparator<ScoreRow>() {
			public int compare(ScoreRow lhs, ScoreRow rhs) {
				if (rhs.mScore == lhs.mScore) {
					return 0;
				} else if (rhs.mScore > lhs.mScore) {
					return 1;
				} else {
					return -1;
				}
			}
		});
				
		// Ties share a position and the next lower score gets the previous position plus one, so
		// scores 50, 50, 30 give positions 1, 1, 2.
		for (int i = 0; i < Math.min(size, mPlayerStats.length); i++) {
			ScoreRow row = table.get(i);
			if (i == 0) {
				row.mPos = 1;
			} else {
				ScoreRow prevRow = table.get(i - 1);
				if (row.mScore < prevRow.mScore) {
					row.mPos = prevRow.mPos + 1;
				} else {
					row.mPos = prevRow.mPos;
				}
			}
		}
		if (table.get(Math.min(size, mPlayerStats.length) - 1).mPos == 1) {
			// everybody shares first place, so no positions are shown
			for (int i = 0; i < mPlayerStats.length; i++) {
				table.get(i).mPos = 0;
			}
		}
		return table;
	}

	public int[][] getChartData() {
		// Every player has the same history length because nextRound appends to all of them
		// together.
		int chartData[][] = new int[mPlayerStats.length][mPlayerStats[0].mScore.size()];
		for (int i = 0; i < mPlayerStats.length; i++) {
			for (int j = 0; j < chartData[i].length; j++) {
				chartData[i][j] = mPlayerStats[i].mScore.get(j);
			}
		}
		return chartData;
	}

	public int[][] getChartFakeData() {
		int chartData[][] = new int[mPlayerStats.length][10];
		for (int i = 0; i < mPlayerStats.length; i++) {
			for (int j = 0; j < chartData[i].length; j++) {
				// Ten random values from -50 to 49 per player, not taken from the match.
				chartData[i][j] = mRandom.nextInt(100) - 50;
			}
		}
		return chartData;
	}

	public String getPlayerName(int i) {
		return mPlayerStats[i].mPlayer.getName();
	}

	public List<Player> getPlayers() {
		List<Player> players = new ArrayList<Player>();
		for (PlayerStats ps : mPlayerStats) {
			players.add(ps.mPlayer);
		}
		return players;
	}

	public boolean isAI() {
		return mPlayerStats[mCurrentPlayer].isAI();
	}

	public boolean hasAchievement(int achievement) {
		return mPlayerStats[mCurrentPlayer].mPlayer.getAchievements().contains(achievement) ||
				mPlayerStats[mCurrentPlayer].mAchievements.contains(achievement);
	}

	public void addAchievement(int achievement) {
		mPlayerStats[mCurrentPlayer].mAchievements.add(achievement); 
	}

	public List<Player> getPurpleHeartNominee() {
		List<Player> nominee = new ArrayList<Player>();
		if (isOver() && getPlayerCount() > 1) {
			List<ScoreRow> scoreTable = getScoreTable(5);
			// The labelled continue adds each player at most once, even with several matching
			// combos.
			loop: for (PlayerStats ps : mPlayerStats) {
				for (Iterator<ICombo> it = ps.mCombos.iterator(); it.hasNext();) {
					ICombo combo = it.next();
					// A player qualifies by having a combo scored -70 on their sheet and still
					// finishing in first place or in an all-way tie.
					if (combo.getScore() == -70) {
						for (ScoreRow row : scoreTable) {
							if (row.mVisible) {
								if (row.mPos <= 1 && row.mPlayerStats.mPlayer.getUUID().equals(ps.mPlayer.getUUID())) {
									 nominee.add(ps.mPlayer);
									 continue loop;
								}
							}
						}
					}
				}
			}
		}
		return nominee;
	}

	public Player getBreakawayNominee(int minDiff) {
		if (isOver() && getPlayerCount() > 1) {
			List<ScoreRow> scoreTable = getScoreTable(5);
			// Row 1 exists because the table always has five rows; pos > 1 there means the leader
			// is alone in first place.
			if (scoreTable.get(0).mVisible && scoreTable.get(0).mPos == 1 &&
					scoreTable.get(1).mVisible && scoreTable.get(1).mPos > 1) {
				if (scoreTable.get(0).mScore - scoreTable.get(1).mScore >= minDiff) {
					return scoreTable.get(0).mPlayerStats.mPlayer;
				}
			}
		}
		return null;
	}
	
	public List<Player> getThriftinessNominees() {
		List<Player> nominees = new ArrayList<Player>();
		if (isOver()) {
			List<ScoreRow> scoreTable = getScoreTable(5);
			if (scoreTable.get(0).mVisible && scoreTable.get(0).mPos <= 1) {
				// Only the top row is checked, even when several players tie for first.
				if (scoreTable.get(0).mPlayerStats.mTriesLeft >= 10) {
					nominees.add(scoreTable.get(0).mPlayerStats.mPlayer);
				}
			}
		}
		return nominees;
	}

	public List<Player> getLeaderNominee() {
		List<Player> nominees = new ArrayList<Player>();
		if (isOver() && getPlayerCount() > 1) {
			List<ScoreRow> scoreTable = getScoreTable(5);
			ScoreRow r0 = scoreTable.get(0);
			ScoreRow r1 = scoreTable.get(1);
			if (r0.mVisible && r1.mVisible) {
				if (r0.mPos == 1 && r1.mPos > 1) {
					List<Integer> l0 = r0.mPlayerStats.mScore;
					List<Integer> l1 = r1.mPlayerStats.mScore;
					// Index 0 is skipped; the sole leader must be strictly ahead of the runner-up
					// in every later round recorded.
					for (int i = 1; i < Math.min(l0.size(), l1.size()); i++) {
						if (l0.get(i) <= l1.get(i)) {
							return nominees;
						}
					}
					nominees.add(r0.mPlayerStats.mPlayer);
				}
			}
		}
		return nominees;
	}
	
	public Integer getPlayerScore(Player player) {
		for (PlayerStats ps : mPlayerStats) {
			if (player.getUUID().equals(ps.mPlayer.getUUID())) {
				return Combo.getTotalScore(ps.mCombos);
			}
		}
		// Returned when no player in this match has the given player's UUID.
		return null;
	}

	public Set<Integer> getFixedDice() {
		// Returns the live set, so callers change the game state directly.
		return mFixedDice;
	}

	public Set<Integer> getSelectedDice() {
		return mSelectedDice;
	}

	public int getTryNumber() {
		return mTryNumber;
	}

	public int[] getValues() {
		return mValues;
	}

	public void increaseTryNumber() {
		mTryNumber++;		
	}

	public void initTryNumber() {
		mTryNumber = 1;
	}
}
