/*
 * Scoring rules for sixteen dice combos, each scoring five dice with faces 1 to 6. Every combo
 * computes getPossibleScore(dice, tryNumber): a positive score when the dice qualify, or a
 * negative penalty when they don't. AbstractCombo holds the score finally assigned and a hasScore
 * flag, and most rules double their score on try 1. newList builds a fresh set in ID order,
 * getTotalScore adds only scored combos, and getTextResId maps each ID to its label.
 */
package net.calvador.dicepoker;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Combo {
	/**
	 * Counts dice showing mDieValue and needs at least three of them. For example, 4,4,4,2,1 with
	 * value 4 gives 3 * 4 = 12. Fewer than three costs -70, and the try multiplier is not applied
	 * here.
	 */
	public static class PrimaryCombo extends AbstractCombo {
		private static final long serialVersionUID = 8799094026525011774L;
		private int mDieValue;
		
		public PrimaryCombo(ID id, int dieValue) {
			super(id);
			this.mDieValue = dieValue; 
		}
		
		@Override
		public int getPossibleScore(int dice[], int tryNumber) {
			int score = 0;
			// Only the first five entries of dice are read.
			for (int i = 0; i < 5; i++) {
				if (mDieValue == dice[i]) {
					score++;
				}
			}
			
			if (score >= 3) {
				return score * mDieValue;
			} else {
				return -70;
			}
		}
		
		public int getDieValue() {
			return mDieValue;
		}
		
		public int getMaxPossibleScore() {
			return mDieValue * 5;
		}
	}
	
	/**
	 * Takes the highest face with at least mNumber copies and scores mNumber copies of it. Three
	 * of a kind on 5,5,5,5,2 at try 2 gives 3 * 5 * 1 = 15. The face found is kept in mLastValue,
	 * which is 0 after a miss and is not serialized.
	 */
	public static class NumberOfAKindCombo extends AbstractCombo {
		private static final long serialVersionUID = -698984490970941426L;
		private int mNumber;
		private transient int mLastValue;
		
		public NumberOfAKindCombo(ID id, int number) {
			super(id);
			mNumber = number;
		}
		
		@Override
		public int getPossibleScore(int dice[], int tryNumber) {
			// Scanning from 6 down means the highest qualifying face wins.
			for (int i = 6; i > 0; i--) {
				int counter = 0;
				for (int j = 0; j < 5; j++) {
					if (dice[j] == i) {
						counter++;
					}
				}
				if (counter >= mNumber) {
					mLastValue = i;
					return mNumber * i * getMultiplier(tryNumber);
				}
			}
			
			mLastValue = 0;
			return -10;
		}
		
		public int getLastValue() {
			return mLastValue;
		}
		
		public int getNumber() {
			return mNumber;
		}
	}
	
	/**
	 * Needs all five dice equal and scores 50 plus 10 for each face step above 1. Five 3s on try 1
	 * give (50 + 20) * 2 = 140. mValue records the matched face.
	 */
	public static class PokerCombo extends AbstractCombo {
		private static final long serialVersionUID = 1211427265050874952L;
		private int mValue;
		
		public PokerCombo(ID id) {
			super(id);
		}
		
		@Override
		public int getPossibleScore(int dice[], int tryNumber) {
			for (int i = 6; i > 0; i--) {
				int counter = 0;
				for (int j = 0; j < 5; j++) {
					if (dice[j] == i) {
						counter++;
					}
				}
				if (counter == 5) {
					mValue = i;
					return (50 + (i - 1) * 10) * getMultiplier(tryNumber);
				}
			}
			return -10;
		}
		
		@Override
		public int getAudioResId() {
			// Plays its own sound for a positive score instead of the generic one.
			return getScore() > 0 ? R.raw.poker : R.raw.red;
		}
		
		public int getValue() {
			return mValue;
		}
	}
	
	/**
	 * Finds the highest face with at least two dice, then the highest other face with at least
	 * two, and scores both pairs. For 6,6,3,3,1 that is (6 + 6 + 3 + 3) = 18, times the
	 * multiplier. Four of a kind alone returns -10, because the second search skips the first
	 * face.
	 */
	public static class TwoAndTwoCombo extends AbstractCombo {
		private static final long serialVersionUID = 4338094489933174222L;
		
		public TwoAndTwoCombo(ID id) {
			super(id);
		}
		
		@Override
		public int getPossibleScore(int dice[], int tryNumber) {
			int highestPair = 0;
			int highestLeftPair = 0;
			
			for (int i = 6; i > 0; i--) {
				int counter = 0;
				for (int j = 0; j < 5; j++) {
					if (dice[j] == i) {
						counter++;
					}
				}
				if (counter >= 2) {
					highestPair = i;
					break;
				}
			}
			
			if (highestPair == 0) {
				return -10;
			}
			
			for (int i = 6; i > 0; i--) {
				if (i == highestPair) {
					continue;
				}
				int counter = 0;
				for (int j = 0; j < 5; j++) {
					if (dice[j] == i) {
						counter++;
					}
				}
				if (counter >= 2) {
					highestLeftPair = i;
					break;
				}
			}
			
			if (highestLeftPair == 0) {
				return -10;
			}
			
			return (highestPair + highestPair + highestLeftPair + highestLeftPair) * getMultiplier(tryNumber);
		}
	}
	
	/**
	 * Needs one face on exactly three dice and another face on exactly two. 2,2,2,5,5 gives (6 +
	 * 10) = 16, times the multiplier. Five of a kind or four of a kind don't count, because the
	 * counts must be exact.
	 */
	public static class ThreeAndTwoCombo extends AbstractCombo {
		private static final long serialVersionUID = -8289802745868945578L;

		public ThreeAndTwoCombo(ID id) {
			super(id);
		}
		
		@Override
		public int getPossibleScore(int dice[], int tryNumber) {
			int highestTrio = 0;
			int highestLeftPair = 0;
			
			for (int i = 6; i > 0; i--) {
				int counter = 0;
				for (int j = 0; j < 5; j++) {
					if (dice[j] == i) {
						counter++;
					}
				}
				if (counter == 3) {
					highestTrio = i;
					break;
				}
			}
			
			if (highestTrio == 0) {
				return -10;
			}
			
			for (int i = 6; i > 0; i--) {
				if (i == highestTrio) {
					continue;
				}
				int counter = 0;
				for (int j = 0; j < 5; j++) {
					if (dice[j] == i) {
						counter++;
					}
				}
				if (counter == 2) {
					highestLeftPair = i;
					break;
				}
			}
			
			if (highestLeftPair == 0) {
				return -10;
			}
			return (highestTrio * 3 + highestLeftPair * 2) * getMultiplier(tryNumber);
		}
	}
	
	/**
	 * The dice must be 1,2,3,4,5 in any order. The score is 15, or 30 on try 1.
	 */
	public static class MinorStraightCombo extends ExactCombo {
		private static final long serialVersionUID = 3343364074822712701L;

		public MinorStraightCombo(ID id) {
			super(id, 1, 2, 3, 4, 5);
		}
		
		@Override
		public int getPossibleScore(int dice[], int tryNumber) {
			if (fits(dice)) {
				return 15 * getMultiplier(tryNumber);
			} else {
				return -10;
			}
		}
	}
	
	/**
	 * The dice must be 2,3,4,5,6 in any order. The score is 20, or 40 on try 1.
	 */
	public static class MajorStraightCombo extends ExactCombo {
		private static final long serialVersionUID = 8890440041115138774L;

		public MajorStraightCombo(ID id) {
			super(id, 2, 3, 4, 5, 6);
		}
		
		@Override
		public int getPossibleScore(int dice[], int tryNumber) {
			if (fits(dice)) {
				return 20 * getMultiplier(tryNumber);
			} else {
				return -10;
			}
		}
	}
	
	/**
	 * Scores how far the sum stays below 35. Dice 1,1,2,2,3 (sum 9) give 26; for faces 1 to 6 the
	 * result ranges from 5 to 30, so it is never negative.
	 */
	public static class MinorSumCombo extends AbstractCombo {
		private static final long serialVersionUID = -2006155020085137639L;
		
		public MinorSumCombo(ID id) {
			super(id);
		}
		
		@Override
		public int getPossibleScore(int dice[], int tryNumber) {
			int maxScore = 5 * 7;
			int currentScore = 0;
			
			for (int i = 0; i < 5; i++) {
				currentScore += dice[i];
			}
			
			return (maxScore - currentScore) * getMultiplier(tryNumber);
		}
	}
	
	/**
	 * Scores the plain sum, so 6,6,6,5,5 gives 28, or 56 on try 1.
	 */
	public static class MajorSumCombo extends AbstractCombo {
		private static final long serialVersionUID = 1347864864124150544L;
		
		public MajorSumCombo(ID id) {
			super(id);
		}
		
		@Override
		public int getPossibleScore(int dice[], int tryNumber) {
			int currentScore = 0;
			
			for (int i = 0; i < 5; i++) {
				currentScore += dice[i];
			}
			
			return currentScore * getMultiplier(tryNumber);
		}
	}

	
	/**
	 * Common state for all combos: a fixed id, the assigned score and whether one was assigned.
	 * resetScore clears only the flag and leaves mScore as it was, so totals go by hasScore.
	 */
	private static abstract class AbstractCombo implements ICombo, Serializable {
		private static final long serialVersionUID = 833902309156462592L;
		private final ID mId;
		private boolean mHasScore;
		private int mScore;
		
		protected AbstractCombo(ID id) {
			mId = id;
		}
		
		@Override
		public CharSequence getString(Context context) {
			return context.getString(getTextResId(mId));
		}
		
		@Override
		public int getAudioResId() {
			return getScore() > 0 ? R.raw.green : R.raw.red;
		}

		@Override
		public int getScore() {
			return mScore;
		}

		@Override
		public boolean hasScore() {
			return mHasScore;
		}

		@Override
		public void resetScore() {
			mHasScore = false;
		}

		@Override
		public void setScore(int score) {
			mScore = score;
			mHasScore = true;
		}
		
		/**
		 * Try 1 doubles the score; every other try number leaves it as is.
		 */
		protected int getMultiplier(int tryNumber) {
			return tryNumber == 1 ? 2 : 1;
		}
	}
	
	/**
	 * Base for combos that need one exact set of five distinct faces. Duplicate or missing values
	 * make the set size differ from five, and the constructor then throws
	 * IllegalArgumentException.
	 */
	public static abstract class ExactCombo extends AbstractCombo {
		private static final long serialVersionUID = -7702975514771405124L;
		protected Set<Integer> mValues = new HashSet<Integer>();
		
		public ExactCombo(ID id, int... values) {
			super(id);
			for (int value : values) {
				mValues.add(value);
			}
			if (mValues.size() != 5) { // Unexpected
				throw new IllegalArgumentException();
			}
		}
		
		/**
		 * Works on a copy so that each face can be matched once. For the set 1 to 5, the dice
		 * 1,2,3,4,4 fail when the second 4 finds its face already removed. The whole array is
		 * checked, not just five entries.
		 */
		protected boolean fits(int dice[]) {
			Set<Integer> values = new HashSet<Integer>(mValues);
			for (int value : dice) {
				if (!values.contains(value)) {
					return false;
				}
				values.remove(value);
			}
			return true;
		}
		
		@Override
		public int getAudioResId() {
			return getScore() > 0 ? R.raw.straight : R.raw.red;
		}
	}
	
	/**
	 * The constant order matches the order of the list that newList builds.
	 */
	public enum ID {
		PRIMARY_1, 
		PRIMARY_2,
		PRIMARY_3,
		PRIMARY_4,
		PRIMARY_5,
		PRIMARY_6,
		TWO_OF_A_KIND,
		THREE_OF_A_KIND,
		FOUR_OF_A_KIND,
		POKER,
		TWO_AND_TWO,
		THREE_AND_TWO,
		MINOR_STRAIGHT,
		MAJOR_STRAIGHT,
		MINOR_SUM,
		MAJOR_SUM 
	}
	
	private Combo() {
		// Prohibit creating instances
	}
	
	/**
	 * Every call returns new instances with no scores, so separate lists never share score state.
	 */
	public static List<ICombo> newList() {
		List<ICombo> result = new ArrayList<ICombo>();
		
		result.add(new PrimaryCombo(ID.PRIMARY_1, 1));
		result.add(new PrimaryCombo(ID.PRIMARY_2, 2));
		result.add(new PrimaryCombo(ID.PRIMARY_3, 3));
		result.add(new PrimaryCombo(ID.PRIMARY_4, 4));
		result.add(new PrimaryCombo(ID.PRIMARY_5, 5));
		result.add(new PrimaryCombo(ID.PRIMARY_6, 6));
		result.add(new NumberOfAKindCombo(ID.TWO_OF_A_KIND, 2));
		result.add(new NumberOfAKindCombo(ID.THREE_OF_A_KIND, 3));
		result.add(new NumberOfAKindCombo(ID.FOUR_OF_A_KIND, 4));
		result.add(new PokerCombo(ID.POKER));
		result.add(new TwoAndTwoCombo(ID.TWO_AND_TWO));
		result.add(new ThreeAndTwoCombo(ID.THREE_AND_TWO));
		result.add(new MinorStraightCombo(ID.MINOR_STRAIGHT));
		result.add(new MajorStraightCombo(ID.MAJOR_STRAIGHT));
		result.add(new MinorSumCombo(ID.MINOR_SUM));
		result.add(new MajorSumCombo(ID.MAJOR_SUM));
		
		return result;
	}
	
	/**
	 * Combos without an assigned score are skipped even if mScore still holds a value.
	 */
	public static int getTotalScore(List<ICombo> combos) {
		int result = 0;
		for (ICombo combo : combos) {
			if (combo.hasScore()) {
				result += combo.getScore();
			}
		}
		return result; 
	}
	
	public static int getTextResId(ID id) {
		switch (id) {
			case PRIMARY_1: return R.string.combo_1;
			case PRIMARY_2: return R.string.combo_2;
			case PRIMARY_3: return R.string.combo_3;
			case PRIMARY_4: return R.string.combo_4;
			case PRIMARY_5: return R.string.combo_5;
			case PRIMARY_6: return R.string.combo_6;
			case TWO_OF_A_KIND: return R.string.combo_two_of_a_kind;
			case THREE_OF_A_KIND: return R.string.combo_three_of_a_kind;
			case FOUR_OF_A_KIND: return R.string.combo_four_of_a_kind;
			case POKER: return R.string.combo_poker;
			case TWO_AND_TWO: return R.string.combo_2_and_2;
			case THREE_AND_TWO: return R.string.combo_3_and_2;
			case MINOR_STRAIGHT: return R.string.combo_minor_straight;
			case MAJOR_STRAIGHT: return R.string.combo_major_straight;
			case MINOR_SUM: return R.string.combo_minor_sum;
			case MAJOR_SUM: return R.string.combo_major_sum;
		}
		
		// Reached only for an ID without a case. A null id throws NullPointerException at the
		// switch instead.
		throw new RuntimeException("Not expected " + id);
	}
}
