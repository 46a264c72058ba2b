/*
 * Defines an integer id for each achievement and the rules that award them. getAchievement checks
 * a single scored combo together with the tries left, and getAchievementByStatistics checks a
 * player's running record. Both return lists of candidate ids and do not remove ids the player
 * already holds. newList gives the full set in display order. The three resource lookups turn an
 * id into its name, description and icon, and return 0 for an id they do not list.
 */
package net.calvador.dicepoker;

import java.util.ArrayList;
import java.util.List;

public class Achievement {
	/**
	 * The ids take the values 1 to 33, each used once. They serve as switch case labels here and
	 * are stored in players' achievement collections, so a new id must be distinct and an existing
	 * id must keep its value.
	 */
	public static final int AC_6 = 6;
	public static final int AC_5 = 5;
	public static final int AC_4 = 4;
	public static final int AC_3 = 3;
	public static final int AC_2 = 2;
	public static final int AC_1 = 1;
	public static final int AC_GREEDY = 22;
	/**
	 * AC_P1 to AC_P6 hold 7 to 12; getAchievementForPoker maps poker values 1 to 6 onto them.
	 */
	public static final int AC_P6 = 12;
	public static final int AC_P5 = 11;
	public static final int AC_P4 = 10;
	public static final int AC_P3 = 9;
	public static final int AC_P2 = 8;
	public static final int AC_P1 = 7;
	public static final int AC_WIN25 = 20;
	public static final int AC_WIN10 = 19;
	public static final int AC_WIN5 = 18;
	public static final int AC_MESS = 24;
	public static final int AC_WORST = 27;
	public static final int AC_FOUR_OF_A_KIND = 17;
	public static final int AC_THREE_OF_A_KIND = 21;
	public static final int AC_PURPLE_HEART = 23;
	public static final int AC_BREAKAWAY_300 = 30;
	public static final int AC_BREAKAWAY_200 = 29;
	public static final int AC_BREAKAWAY_100 = 28;
	public static final int AC_MAJOR_STRAIGHT = 14;
	public static final int AC_MINOR_STRAIGHT = 13;
	public static final int AC_WILL_TO_WIN = 32;
	public static final int AC_LEADER = 33;
	public static final int AC_THRIFTINESS = 31;
	public static final int AC_TWO_OF_A_KIND = 26;
	public static final int AC_BEST = 25;
	public static final int AC_3_2 = 16;
	public static final int AC_2_2 = 15;

	/**
	 * Builds a new mutable list on each call, holding each of the 33 ids once in the order the
	 * achievements screen shows them. AchievementsListAdapter removes entries from the returned
	 * list, so each caller needs its own copy.
	 */
	public static List<Integer> newList() {
		List<Integer> achievementTypes = new ArrayList<Integer>();
		
		achievementTypes.add(AC_BEST);
		achievementTypes.add(AC_WILL_TO_WIN);
		achievementTypes.add(AC_LEADER);
		
		achievementTypes.add(AC_WIN5);
		achievementTypes.add(AC_WIN10);
		achievementTypes.add(AC_WIN25);
		
		achievementTypes.add(AC_BREAKAWAY_100);
		achievementTypes.add(AC_BREAKAWAY_200);
		achievementTypes.add(AC_BREAKAWAY_300);
		
		achievementTypes.add(AC_THRIFTINESS);
		
		achievementTypes.add(AC_1);
		achievementTypes.add(AC_2);
		achievementTypes.add(AC_3);
		achievementTypes.add(AC_4);
		achievementTypes.add(AC_5);
		achievementTypes.add(AC_6);
		
		achievementTypes.add(AC_GREEDY);
		
		achievementTypes.add(AC_P1);
		achievementTypes.add(AC_P2);
		achievementTypes.add(AC_P3);
		achievementTypes.add(AC_P4);
		achievementTypes.add(AC_P5);
		achievementTypes.add(AC_P6);
		
		achievementTypes.add(AC_TWO_OF_A_KIND);
		achievementTypes.add(AC_THREE_OF_A_KIND);
		achievementTypes.add(AC_FOUR_OF_A_KIND);
		
		achievementTypes.add(AC_2_2);
		achievementTypes.add(AC_3_2);
		
		achievementTypes.add(AC_MINOR_STRAIGHT);
		achievementTypes.add(AC_MAJOR_STRAIGHT);
		
		achievementTypes.add(AC_PURPLE_HEART);
		
		achievementTypes.add(AC_MESS);
		achievementTypes.add(AC_WORST);
		
		return achievementTypes;
	}

	/**
	 * Returns an empty list when the combo has no score or matches none of the types below. Only a
	 * poker combo can return two ids: its value id plus AC_WILL_TO_WIN.
	 */
	public static List<Integer> getAchievement(ICombo combo, int triesLeft) {
		List<Integer> achievements = new ArrayList<Integer>();
		if (combo.hasScore()) {
			if (combo instanceof Combo.PrimaryCombo) {
				int achievement = getAchievementForPrimaryCombo(
						(Combo.PrimaryCombo)combo);
				// A helper result of 0 means nothing matched; the ids start at 1, so any positive
				// value is a real id.
				if (achievement > 0) {
					achievements.add(achievement);
				}
				
			} else if (combo instanceof Combo.PokerCombo) {
				Combo.PokerCombo pokerCombo = (Combo.PokerCombo)combo;
				int achievement = getAchievementForPoker(pokerCombo);
				if (achievement > 0) {
					achievements.add(achievement);
				}
				
				// Will-to-win needs a poker that scored with no tries left. For example, a scored
				// poker of value 4 with triesLeft 0 adds AC_P4 and then AC_WILL_TO_WIN.
				if (triesLeft == 0 && 
						pokerCombo.getScore() > 0) {
					achievements.add(AC_WILL_TO_WIN);
				}
				
			} else if (combo instanceof Combo.NumberOfAKindCombo) {
				int achievement = getAchievementForNumberOfAKind(
						(Combo.NumberOfAKindCombo)combo);
				if (achievement > 0) {
					achievements.add(achievement);
				}
				
			} else if (combo instanceof Combo.TwoAndTwoCombo) {
				// Each of these combos earns its id only when its score equals the exact value
				// tested; any other score adds nothing.
				if (combo.getScore() == 44) {
					achievements.add(AC_2_2);
				}
				
			} else if (combo instanceof Combo.ThreeAndTwoCombo) {
				if (combo.getScore() == 56) {
					achievements.add(AC_3_2);
				}
				
			} else if (combo instanceof Combo.MajorStraightCombo) {
				if (combo.getScore() == 40) {
					achievements.add(AC_MAJOR_STRAIGHT);
				}
				
			} else if (combo instanceof Combo.MinorStraightCombo) {
				if (combo.getScore() == 30) {
					achievements.add(AC_MINOR_STRAIGHT);
				}
			}
		}
		
		return achievements;
	}

	/**
	 * Checks only the player's stored record and achievements, not a single combo. The win-streak
	 * thresholds stack: 12 wins in a row returns AC_WIN5 and AC_WIN10, and 25 or more returns all
	 * three.
	 */
	public static List<Integer> getAchievementByStatistics(Player player) {
		List<Integer> achievementList = new ArrayList<Integer>();
		
		if (player.getWinsInARow() >= 5) {
			achievementList.add(AC_WIN5);
		}
		if (player.getWinsInARow() >= 10) {
			achievementList.add(AC_WIN10);
		}
		if (player.getWinsInARow() >= 25) {
			achievementList.add(AC_WIN25);
		}
		
		// Greedy requires all six die-value ids to be stored on the player already. The loop stops
		// at the first missing one, so a player holding AC_1 to AC_5 but not AC_6 gets no
		// AC_GREEDY.
		int[] checkList = { AC_1, AC_2, AC_3, AC_4, AC_5, AC_6 };
		
		boolean hasGreedy = true;
		for (int checkItem : checkList) {
			if (!player.getAchievements().contains(checkItem)) {
				hasGreedy = false;
				break;
			}
		}
		if (hasGreedy) {
			achievementList.add(AC_GREEDY);
		}
		
		// The null check comes first because the worst score may be unset. A worst score of zero
		// does not qualify; only a negative one does.
		if (player.getWorstScore() != null &&
				player.getWorstScore() < 0) {
			achievementList.add(AC_MESS);
		}
		
		return achievementList;
	}
	
	/**
	 * Returns 0 for a count other than 2, 3 or 4, or for a score different from the one listed for
	 * that count. For example, count 3 with score 30 gives 0.
	 */
	private static int getAchievementForNumberOfAKind(
			Combo.NumberOfAKindCombo combo) {
		int achievement = 0;
		switch (combo.getNumber()) {
		case 2:
			if (combo.getScore() == 24) {
				achievement = AC_TWO_OF_A_KIND;
			}
			break;
		case 3:
			if (combo.getScore() == 36) {
				achievement = AC_THREE_OF_A_KIND;
			}
			break;
		case 4:
			if (combo.getScore() == 48) {
				achievement = AC_FOUR_OF_A_KIND;
			}
			break;
		default:
			break;
		}
		return achievement;
	}

	/**
	 * Maps a poker value of 1 to 6 to AC_P1 to AC_P6 when the score is above zero. Any other
	 * value, or a zero score, gives 0.
	 */
	private static int getAchievementForPoker(
			Combo.PokerCombo pokerCombo) {
		if (pokerCombo.getScore() > 0) {
			switch (pokerCombo.getValue()) {
			case 1:
				return AC_P1;
			case 2:
				return AC_P2;
			case 3:
				return AC_P3;
			case 4:
				return AC_P4;
			case 5:
				return AC_P5;
			case 6:
				return AC_P6;
			}
		}
		return 0;
	}

	/**
	 * The score must equal five times the die value. For example, die 4 needs 20 for AC_4, and die
	 * 1 needs 5 for AC_1. A die value outside 1 to 6 gives 0.
	 */
	private static int getAchievementForPrimaryCombo(Combo.PrimaryCombo combo) {
		int achievement = 0;
		switch (combo.getDieValue()) {
		case 1:
			if (combo.getScore() == 5) {
				achievement = AC_1;
			}
		case 2:
			if (combo.getScore() == 10) {
				achievement = AC_2;
			}
			break;
		case 3:
			if (combo.getScore() == 15) {
				achievement = AC_3;
			}
			break;
		case 4:
			if (combo.getScore() == 20) {
				achievement = AC_4;
			}
			break;
		case 5:
			if (combo.getScore() == 25) {
				achievement = AC_5;
			}
			break;
		case 6:
			if (combo.getScore() == 30) {
				achievement = AC_6;
			}
			break;
		default:
			break;
		}
		return achievement;
	}

	/**
	 * Maps an id to its description string resource; an unlisted id leaves resourceId at 0.
	 * AchievementsListAdapter calls this together with getNameResourceId and getDrawableResourceId
	 * for each id from newList, so a new id needs a case in all three.
	 */
	public static int getDescriptionResourceId(int achievement) {
		int resourceId = 0;
		switch (achievement) {
		case AC_1:
			resourceId = R.string.ac_1_desc;
			break;
		case AC_2:
			resourceId = R.string.ac_2_desc;
			break;
		case AC_3:
			resourceId = R.string.ac_3_desc;
			break;
		case AC_4:
			resourceId = R.string.ac_4_desc;
			break;
		case AC_5:
			resourceId = R.string.ac_5_desc;
			break;
		case AC_6:
			resourceId = R.string.ac_6_desc;
			break;
		case AC_GREEDY:
			resourceId = R.string.ac_greedy_desc;
			break;
		case AC_P1:
			resourceId = R.string.ac_p1_desc;
			break;
		case AC_P2:
			resourceId = R.string.ac_p2_desc;
			break;
		case AC_P3:
			resourceId = R.string.ac_p3_desc;
			break;
		case AC_P4:
			resourceId = R.string.ac_p4_desc;
			break;
		case AC_P5:
			resourceId = R.string.ac_p5_desc;
			break;
		case AC_P6:
			resourceId = R.string.ac_p6_desc;
			break;
		case AC_WIN25:
			resourceId = R.string.ac_win25_desc;
			break;
		case AC_WIN10:
			resourceId = R.string.ac_win10_desc;
			break;
		case AC_WIN5:
			resourceId = R.string.ac_win5_desc;
			break;
		case AC_MESS:
			resourceId = R.string.ac_mess_desc;
			break;
		case AC_WORST:
			resourceId = R.string.ac_worst_desc;
			break;
		case AC_FOUR_OF_A_KIND:
			resourceId = R.string.ac_four_of_a_kind_desc;
			break;
		case AC_THREE_OF_A_KIND:
			resourceId = R.string.ac_three_of_a_kind_desc;
			break;
		case AC_PURPLE_HEART:
			resourceId = R.string.ac_purple_heart_desc;
			break;
		case AC_BREAKAWAY_300:
			resourceId = R.string.ac_breakaway_300_desc;
			break;
		case AC_BREAKAWAY_200:
			resourceId = R.string.ac_breakaway_200_desc;
			break;
		case AC_BREAKAWAY_100:
			resourceId = R.string.ac_breakaway_100_desc;
			break;
		case AC_WILL_TO_WIN:
			resourceId = R.string.ac_will_to_win_desc;
			break;
		case AC_LEADER:
			resourceId = R.string.ac_leader_desc;
			break;
		case AC_THRIFTINESS:
			resourceId = R.string.ac_thriftiness_desc;
			break;
		case AC_TWO_OF_A_KIND:
			resourceId = R.string.ac_two_of_a_kind_desc;
			break;
		case AC_BEST:
			resourceId = R.string.ac_best_desc;
			break;
		case AC_MAJOR_STRAIGHT:
			resourceId = R.string.ac_major_straight_desc;
			break;
		case AC_MINOR_STRAIGHT:
			resourceId = R.string.ac_minor_straight_desc;
			break;
		case AC_2_2:
			resourceId = R.string.ac_22_desc;
			break;
		case AC_3_2:
			resourceId = R.string.ac_32_desc;
			break;
		}
		return resourceId;
	}

	/**
	 * Returns the one icon drawable for each id. AchievementsListAdapter shows locked achievements
	 * by dimming this same image with a color filter, so there is no separate locked drawable. An
	 * unlisted id gives 0.
	 */
	public static int getDrawableResourceId(int achievement) {
		int resourceId = 0;
		switch (achievement) {
		case AC_1:
			resourceId = R.drawable.ac_1;
			break;
		case AC_2:
			resourceId = R.drawable.ac_2;
			break;
		case AC_3:
			resourceId = R.drawable.ac_3;
			break;
		case AC_4:
			resourceId = R.drawable.ac_4;
			break;
		case AC_5:
			resourceId = R.drawable.ac_5;
			break;
		case AC_6:
			resourceId = R.drawable.ac_6;
			break;
		case AC_GREEDY:
			resourceId = R.drawable.ac_greedy;
			break;
		case AC_P1:
			resourceId = R.drawable.ac_p1;
			break;
		case AC_P2:
			resourceId = R.drawable.ac_p2;
			break;
		case AC_P3:
			resourceId = R.drawable.ac_p3;
			break;
		case AC_P4:
			resourceId = R.drawable.ac_p4;
			break;
		case AC_P5:
			resourceId = R.drawable.ac_p5;
			break;
		case AC_P6:
			resourceId = R.drawable.ac_p6;
			break;
		case AC_WIN25:
			resourceId = R.drawable.ac_win25;
			break;
		case AC_WIN10:
			resourceId = R.drawable.ac_win10;
			break;
		case AC_WIN5:
			resourceId = R.drawable.ac_win5;
			break;
		case AC_MESS:
			resourceId = R.drawable.ac_mess;
			break;
		case AC_WORST:
			resourceId = R.drawable.ac_worst;
			break;
		case AC_FOUR_OF_A_KIND:
			resourceId = R.drawable.ac_four_of_a_kind;
			break;
		case AC_THREE_OF_A_KIND:
			resourceId = R.drawable.ac_three_of_a_kind;
			break;
		case AC_PURPLE_HEART:
			resourceId = R.drawable.ac_purple_heart;
			break;
		case AC_BREAKAWAY_300:
			resourceId = R.drawable.ac_breakaway_300;
			break;
		case AC_BREAKAWAY_200:
			resourceId = R.drawable.ac_breakaway_200;
			break;
		case AC_BREAKAWAY_100:
			resourceId = R.drawable.ac_breakaway_100;
			break;
		case AC_WILL_TO_WIN:
			resourceId = R.drawable.ac_will_to_win;
			break;
		case AC_LEADER:
			resourceId = R.drawable.ac_leader;
			break;
		case AC_THRIFTINESS:
			resourceId = R.drawable.ac_thriftiness;
			break;
		case AC_TWO_OF_A_KIND:
			resourceId = R.drawable.ac_two_of_a_kind;
			break;
		case AC_BEST:
			resourceId = R.drawable.ac_best;
			break;
		case AC_MAJOR_STRAIGHT:
			resourceId = R.drawable.ac_major_straight;
			break;
		case AC_MINOR_STRAIGHT:
			resourceId = R.drawable.ac_minor_straight;
			break;
		case AC_2_2:
			resourceId = R.drawable.ac_22;
			break;
		case AC_3_2:
			resourceId = R.drawable.ac_32;
			break;
		}
		return resourceId;
	}

	/**
	 * Returns the display-name string resource with the same case list as the other two lookups;
	 * an unlisted id gives 0.
	 */
	public static int getNameResourceId(int achievement) {
		int resourceId = 0;
		switch (achievement) {
		case AC_1:
			resourceId = R.string.ac_1_name;
			break;
		case AC_2:
			resourceId = R.string.ac_2_name;
			break;
		case AC_3:
			resourceId = R.string.ac_3_name;
			break;
		case AC_4:
			resourceId = R.string.ac_4_name;
			break;
		case AC_5:
			resourceId = R.string.ac_5_name;
			break;
		case AC_6:
			resourceId = R.string.ac_6_name;
			break;
		case AC_GREEDY:
			resourceId = R.string.ac_greedy_name;
			break;
		case AC_P1:
			resourceId = R.string.ac_p1_name;
			break;
		case AC_P2:
			resourceId = R.string.ac_p2_name;
			break;
		case AC_P3:
			resourceId = R.string.ac_p3_name;
			break;
		case AC_P4:
			resourceId = R.string.ac_p4_name;
			break;
		case AC_P5:
			resourceId = R.string.ac_p5_name;
			break;
		case AC_P6:
			resourceId = R.string.ac_p6_name;
			break;
		case AC_WIN25:
			resourceId = R.string.ac_win25_name;
			break;
		case AC_WIN10:
			resourceId = R.string.ac_win10_name;
			break;
		case AC_WIN5:
			resourceId = R.string.ac_win5_name;
			break;
		case AC_MESS:
			resourceId = R.string.ac_mess_name;
			break;
		case AC_WORST:
			resourceId = R.string.ac_worst_name;
			break;
		case AC_FOUR_OF_A_KIND:
			resourceId = R.string.ac_four_of_a_kind_name;
			break;
		case AC_THREE_OF_A_KIND:
			resourceId = R.string.ac_three_of_a_kind_name;
			break;
		case AC_PURPLE_HEART:
			resourceId = R.string.ac_purple_heart_name;
			break;
		case AC_BREAKAWAY_300:
			resourceId = R.string.ac_breakaway_300_name;
			break;
		case AC_BREAKAWAY_200:
			resourceId = R.string.ac_breakaway_200_name;
			break;
		case AC_BREAKAWAY_100:
			resourceId = R.string.ac_breakaway_100_name;
			break;
		case AC_WILL_TO_WIN:
			resourceId = R.string.ac_will_to_win_name;
			break;
		case AC_LEADER:
			resourceId = R.string.ac_leader_name;
			break;
		case AC_THRIFTINESS:
			resourceId = R.string.ac_thriftiness_name;
			break;
		case AC_TWO_OF_A_KIND:
			resourceId = R.string.ac_two_of_a_kind_name;
			break;
		case AC_BEST:
			resourceId = R.string.ac_best_name;
			break;
		case AC_MAJOR_STRAIGHT:
			resourceId = R.string.ac_major_straight_name;
			break;
		case AC_MINOR_STRAIGHT:
			resourceId = R.string.ac_minor_straight_name;
			break;
		case AC_2_2:
			resourceId = R.string.ac_22_name;
			break;
		case AC_3_2:
			resourceId = R.string.ac_32_name;
			break;
		}
		return resourceId;
	}
}
