/*
 * Plays the computer's turn in a dice poker game by simulating taps on the Android views.
 * decideAfterRoll is called after each roll with the current Game. It works through an ordered set
 * of rules and schedules one action. The action is either scoring a combo that is strong enough
 * right now, clicking the dice to reroll toward a target combo, or, as a last resort, scoring
 * whatever open combo costs least. The shown code only reads game state: values, fixed dice, try
 * number and tries left. Every change comes from clicks that waitAndRunOnUiThread posts to the UI
 * thread after a sleep on a background thread, so moves unfold visibly with pauses between them.
 */
package net.calvador.dicepoker;

import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.calvador.dicepoker.Combo.MajorStraightCombo;
import net.calvador.dicepoker.Combo.MajorSumCombo;
import net.calvador.dicepoker.Combo.MinorStraightCombo;
import net.calvador.dicepoker.Combo.MinorSumCombo;
import net.calvador.dicepoker.Combo.NumberOfAKindCombo;
import net.calvador.dicepoker.Combo.PokerCombo;
import net.calvador.dicepoker.Combo.PrimaryCombo;
import net.calvador.dicepoker.Combo.ThreeAndTwoCombo;
import net.calvador.dicepoker.Combo.TwoAndTwoCombo;

public class Intelligence {
	
	/**
	 * Milliseconds, as passed to Thread.sleep. Used both as the wait before a single click and as
	 * the step between successive die clicks.
	 */
	protected static final long DELAY_BEFORE_PRESS_BUTTON = 600;
	private static final String TAG = "Intelligence";
	
	/**
	 * Each call starts its own thread, so clicks from separate calls are ordered only by their
	 * delays, not by a queue. If the sleep is interrupted, the runnable is still posted, only
	 * earlier.
	 */
	private static void waitAndRunOnUiThread(final DicepokerActivity activity, final long delay, final Runnable runnable) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				activity.runOnUiThread(runnable);
			}
		}.start();
	}
	
	/**
	 * Clicks each listed die view one step apart, then the roll button two steps after the last
	 * die. Example with three dice: dice at 600, 1200 and 1800 ms, delay reaches 2400 after the
	 * loop, and the roll button fires at 3000 ms. An empty list clicks only the roll button, at
	 * 1200 ms.
	 */
	private static void selectAndRethrowDice (final DicepokerActivity activity, final List<ImageView> toRollDices, final Button rollButton ) {
		long delay = DELAY_BEFORE_PRESS_BUTTON;
		for (final ImageView view : toRollDices) {
			waitAndRunOnUiThread(activity, delay, new Runnable() {
				public void run() {
					view.performClick();
				}
			});
			delay += DELAY_BEFORE_PRESS_BUTTON;
		}
		
		delay += DELAY_BEFORE_PRESS_BUTTON;
		
		waitAndRunOnUiThread(activity, delay, new Runnable() {
			public void run() {
				rollButton.performClick();
			}
		});
	}
	
	/**
	 * Matches subclasses too through isInstance, and returns the first match in list order.
	 * Returns null when nothing matches, which callers treat as "already scored" when they pass
	 * the open combos.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T findComboByClass(List<ICombo> availableCombos, Class<T> classType) {
		for (ICombo combo : availableCombos) {
			if (classType.isInstance(combo)) {
				return (T) combo;
			}
		}
		return null;
	}	
	
	/**
	 * number tells the of-a-kind combos apart, for example 2, 3 or 4 of a kind. Returns null if
	 * none in the list has that number.
	 */
	private static NumberOfAKindCombo findNumberOfAKindCombo(List<ICombo> availableCombos, int number) {
		for (ICombo combo : availableCombos) {
			if (combo instanceof NumberOfAKindCombo) {
				NumberOfAKindCombo numberOfAKindCombo = (NumberOfAKindCombo)combo;
				if (numberOfAKindCombo.getNumber() == number) {
					return numberOfAKindCombo;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first PrimaryCombo for the given die value, or null if the list has none.
	 */
	private static PrimaryCombo findPrimaryCombo(List<ICombo> availableCombos, int dieValue) {
		for (ICombo combo : availableCombos) {
			if (combo instanceof PrimaryCombo) {
				PrimaryCombo primaryCombo = (PrimaryCombo)combo;
				if (primaryCombo.getDieValue() == dieValue) {
					return primaryCombo;
				}
			}
		}
		return null;
	}
	
	public static void pressButton(final DicepokerActivity activity, final Button button) {
		waitAndRunOnUiThread(activity, DELAY_BEFORE_PRESS_BUTTON, new Runnable() {
			public void run() {
				button.performClick();
			}
		});
	}
	
	/**
	 * pos must index the same order as game.getCombos(), since every caller computes it with
	 * indexOf on that list. The final button click runs through pressButton on another thread, so
	 * it lands about two delays after this call.
	 */
	public static void pressComboAndButton(final DicepokerActivity activity, final ListView listCombo, final int pos, final Button button) {
		waitAndRunOnUiThread(activity, DELAY_BEFORE_PRESS_BUTTON, new Runnable() {
			public void run() {
				listCombo.smoothScrollToPosition(pos);
				listCombo.performItemClick(null, pos, 0);
				pressButton(activity, button);
			}
		});
	}
	
	/**
	 * Each path schedules at most one action and then returns, so the order of the checks below is
	 * the strategy. Earlier rules win over later ones.
	 */
	public static void decideAfterRoll(final DicepokerActivity activity, final ListView listCombos, Game game, final List<ImageView> dicesView, final Button rollButton) {
		List<ICombo> availableCombos = getAvailableCombos(game);
		
		if (availableCombos.isEmpty()) {
			throw new RuntimeException("No moves left");
		}
		// The one remaining combo is a single die value, so a dedicated routine plays it, with
		// rerolls if any are left.
		if (availableCombos.size() == 1) {
			ICombo lastCombo = availableCombos.get(0);
			if (lastCombo instanceof PrimaryCombo) {
				Log.d(TAG, "achievePrimaryComboInLastMove");
				achievePrimaryComboInLastMove(activity, listCombos, game, dicesView, rollButton, (PrimaryCombo)lastCombo);
				return;
			}
		}
		if (availableCombos.size() == 2) {
			MinorSumCombo minorSumCombo = findComboByClass(availableCombos, MinorSumCombo.class);
			MajorSumCombo majorSumCombo = findComboByClass(availableCombos, MajorSumCombo.class);
			if (minorSumCombo != null && majorSumCombo != null) {
				// Integer.MIN_VALUE as the floor lets even a zero score beat it, so one of the two
				// sums is chosen whenever either can score above that floor.
				if (selectComboWithBestScore(activity, listCombos, game, dicesView, rollButton, Integer.MIN_VALUE, minorSumCombo, majorSumCombo)) {
					Log.d(TAG, "selectComboWithBestScore only sums left");
					return;
				}
			}
		}
		// A single open sum is scored at once, with no reroll.
		if (availableCombos.size() == 1) {
			MinorSumCombo minorSumCombo = findComboByClass(availableCombos, MinorSumCombo.class);
			MajorSumCombo majorSumCombo = findComboByClass(availableCombos, MajorSumCombo.class);
			if (minorSumCombo != null) {
				Log.d(TAG, "pressComboAndButton minorSumCombo");
				pressComboAndButton(activity, listCombos, game.getCombos().indexOf(minorSumCombo), rollButton);
				return;
			} else if (majorSumCombo != null) {
				Log.d(TAG, "pressComboAndButton majorSumCombo");
				pressComboAndButton(activity, listCombos, game.getCombos().indexOf(majorSumCombo), rollButton);
				return;
			}
		}
		// From here the lookups search all combos, not only the open ones, so each test first
		// checks hasScore. Poker is taken as soon as it would score anything.
		PokerCombo pokerCombo = findComboByClass(game.getCombos(), PokerCombo.class);
		if (!pokerCombo.hasScore() && pokerCombo.getPossibleScore(game.getValues(), game.getTryNumber()) > 0) {
			Log.d(TAG, "pressComboAndButton poker");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(pokerCombo), rollButton);
			return;
		}
		MajorStraightCombo majorStraightCombo = findComboByClass(game.getCombos(), MajorStraightCombo.class);
		if (!majorStraightCombo.hasScore() && majorStraightCombo.getPossibleScore(game.getValues(), game.getTryNumber()) > 0) {
			Log.d(TAG, "pressComboAndButton majorStraight");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(majorStraightCombo), rollButton);
			return;
		}
		MinorStraightCombo minorStraightCombo = findComboByClass(game.getCombos(), MinorStraightCombo.class);
		if (!minorStraightCombo.hasScore() && minorStraightCombo.getPossibleScore(game.getValues(), game.getTryNumber()) > 0) {
			Log.d(TAG, "pressComboAndButton minorStraight");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(minorStraightCombo), rollButton);
			return;
		}
		// sums > 49
		final MajorSumCombo majorSumCombo = findComboByClass(game.getCombos(), MajorSumCombo.class);
		if (!majorSumCombo.hasScore() && majorSumCombo.getPossibleScore(game.getValues(), game.getTryNumber()) >= 50) {
			Log.d(TAG, "pressComboAndButton majorSum >= 50");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(majorSumCombo), rollButton);
			return;
		}
		final MinorSumCombo minorSumCombo = findComboByClass(game.getCombos(), MinorSumCombo.class);
		if (!minorSumCombo.hasScore() && minorSumCombo.getPossibleScore(game.getValues(), game.getTryNumber()) >= 50) {
			Log.d(TAG, "pressComboAndButton minorSum >= 50");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(minorSumCombo), rollButton);
			return;
		}
		// four of a kind > 24
		NumberOfAKindCombo fourOfAKindCombo = findNumberOfAKindCombo(game.getCombos(), 4);
		if (!fourOfAKindCombo.hasScore() && fourOfAKindCombo.getPossibleScore(game.getValues(), game.getTryNumber()) > 24) {
			Log.d(TAG, "pressComboAndButton fourOfAKind > 24");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(fourOfAKindCombo), rollButton);
			return;
		}
		// 3 + 2 > 18
		ThreeAndTwoCombo threeAndTwoCombo = findComboByClass(game.getCombos(), ThreeAndTwoCombo.class);
		// Full house: if no open primary combo would score with these dice, any positive full
		// house is taken. Otherwise it is taken only above 18.
		if (!threeAndTwoCombo.hasScore() && threeAndTwoCombo.getPossibleScore(game.getValues(), game.getTryNumber()) > 0) {
			boolean primary = false;
			for (ICombo combo : availableCombos) {
				if (combo instanceof PrimaryCombo) {
					PrimaryCombo primaryCombo = (PrimaryCombo)combo;
					if (primaryCombo.getPossibleScore(game.getValues(), game.getTryNumber()) > 0) {
						primary = true;
					}
				}
			}
			if (!primary) {
				Log.d(TAG, "pressComboAndButton 3 + 2 > 0 and no primary");
				pressComboAndButton(activity, listCombos, game.getCombos().indexOf(threeAndTwoCombo), rollButton);
				return;
			} else if (threeAndTwoCombo.getPossibleScore(game.getValues(), game.getTryNumber()) > 18) {
				Log.d(TAG, "pressComboAndButton 3 + 2 > 18");
				pressComboAndButton(activity, listCombos, game.getCombos().indexOf(threeAndTwoCombo), rollButton);
				return;
			}
		}
		// 2 + 2 > 18
		TwoAndTwoCombo twoAndTwoCombo = findComboByClass(game.getCombos(), TwoAndTwoCombo.class);
		if (!twoAndTwoCombo.hasScore() && twoAndTwoCombo.getPossibleScore(game.getValues(), game.getTryNumber()) > 0) {
			boolean primary = false;
			for (ICombo combo : availableCombos) {
				if (combo instanceof PrimaryCombo) {
					PrimaryCombo primaryCombo = (PrimaryCombo)combo;
					if (primaryCombo.getPossibleScore(game.getValues(), game.getTryNumber()) > 0) {
						primary = true;
					}
				}
			}
			if (!primary) {
				Log.d(TAG, "pressComboAndButton 2 + 2 > 0");
				pressComboAndButton(activity, listCombos, game.getCombos().indexOf(twoAndTwoCombo), rollButton);
				return;
			} else if (twoAndTwoCombo.getPossibleScore(game.getValues(), game.getTryNumber()) > 18) {
				Log.d(TAG, "pressComboAndButton 2 + 2 > 18");
				pressComboAndButton(activity, listCombos, game.getCombos().indexOf(twoAndTwoCombo), rollButton);
				return;
			}
		}
		// three of a kind >= 24
		NumberOfAKindCombo threeOfAKindCombo = findNumberOfAKindCombo(game.getCombos(), 3);
		// Thresholds keep low rolls from spending these combos early. Three of a kind needs at
		// least 24, two of a kind at least 20.
		if (!threeOfAKindCombo.hasScore() && threeOfAKindCombo.getPossibleScore(game.getValues(), game.getTryNumber()) >= 24) {
			Log.d(TAG, "pressComboAndButton threeOfAKind >= 24");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(threeOfAKindCombo), rollButton);
			return;
		}
		// two of a kind >= 20
		NumberOfAKindCombo twoOfAKindCombo = findNumberOfAKindCombo(game.getCombos(), 2);
		if (!twoOfAKindCombo.hasScore() && twoOfAKindCombo.getPossibleScore(game.getValues(), game.getTryNumber()) >= 20) {
			Log.d(TAG, "pressComboAndButton twoOfAKind >= 20");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(twoOfAKindCombo), rollButton);
			return;
		}
		
		// primary > 0
		for (ICombo combo : availableCombos) {
			if (combo instanceof PrimaryCombo) {
				PrimaryCombo primaryCombo = (PrimaryCombo)combo;
				if (!primaryCombo.hasScore() && primaryCombo.getPossibleScore(game.getValues(), game.getTryNumber()) > 0) {
					Log.d(TAG, "pressComboAndButton primaryCombo");
					pressComboAndButton(activity, listCombos, game.getCombos().indexOf(combo), rollButton);
					return;
				}
			}
		}
		
		// The tries check short-circuits, so no reroll is attempted after the last try.
		if (game.getTriesLeft() > 0 && achievePrimaryComboFromPair(activity, dicesView, game, availableCombos, rollButton)) {
			return;
		}
		
		if (game.getTriesLeft() > 0) {
			// only primary combos left: rethrow everything but the highest still open die value
			boolean onlyPrimary = true;
			for (ICombo combo : availableCombos) {
				if (!(combo instanceof PrimaryCombo)) {
					onlyPrimary = false;
					break;
				}
			}
			if (onlyPrimary) {
				dieValues:
				for (int dieValue = 6 ; dieValue >= 1 ; dieValue--) {
					if (findPrimaryCombo(availableCombos, dieValue) != null) {
						List<ImageView> toRollDices = new ArrayList<ImageView>();
						int i = 0;
						for (int value : game.getValues()) {
							if (game.getFixedDice().contains(i) && value != dieValue) {
								// a fixed die of another value rules this value out
								continue dieValues;
							}
							if (value != dieValue) {
								toRollDices.add(dicesView.get(i));
							}
							i++;
						}
						// && binds tighter than ||. On the first try, a value shown by exactly one
						// die (four to reroll) is skipped in favour of a lower value. Later tries
						// always reroll. A value shown by no die on the first try leaves all five
						// to reroll, so it is still chosen.
						if (game.getTryNumber() == 1 && toRollDices.size() != 4 || game.getTryNumber() > 1) {
							Log.d(TAG, "pressComboAndButton rethrow for primaryCombo");
							selectAndRethrowDice(activity, toRollDices, rollButton);
							return;
						}
					}
				}
			}
		}
		
		if (game.getTryNumber() == 1) {
			// Copy of the open combos, so removing from it leaves availableCombos intact. When a
			// sum is already scored, the lookup returns null and remove leaves the list unchanged.
			List<ICombo> availableCombosWOSums = new ArrayList<ICombo>(availableCombos);
			availableCombosWOSums.remove(findComboByClass(availableCombosWOSums, MinorSumCombo.class));
			availableCombosWOSums.remove(findComboByClass(availableCombosWOSums, MajorSumCombo.class));
			if (game.getTriesLeft() > 0) {
				PokerCombo openPokerCombo = findComboByClass(availableCombosWOSums, PokerCombo.class);
				NumberOfAKindCombo openFourOfAKindCombo = findNumberOfAKindCombo(availableCombosWOSums, 4);
				// With tries left and both poker and four of a kind open, four of a kind is held
				// back on the first try so it is not spent on a roll that might still grow.
				if (openPokerCombo != null && openFourOfAKindCombo != null) {
					availableCombosWOSums.remove(openFourOfAKindCombo);
				}
			}
			if (selectComboWithBestScore(activity, listCombos, game, dicesView, rollButton, 0, availableCombosWOSums.toArray(new ICombo[availableCombosWOSums.size()]))) {
				Log.d(TAG, "selectComboWithBestScore positive combo on first move");
				return;
			}
		}
		
		// Reroll strategies in fixed priority: of-a-kind, then the two-pair and full-house shapes,
		// then straights. Each returns true only when it scheduled an action.
		if (game.getTriesLeft() > 0) {
			// The NumberOfAKindCombo lookup matches any of the open of-a-kind combos, whatever
			// their number.
			if (findComboByClass(availableCombos, PokerCombo.class) != null || findComboByClass(availableCombos, NumberOfAKindCombo.class) != null) {
				if (achieveNumberOfAKindCombo(activity, game, dicesView, availableCombos, listCombos, rollButton)) return;
			}
			if (findComboByClass(availableCombos, ThreeAndTwoCombo.class) != null || findComboByClass(availableCombos, TwoAndTwoCombo.class) != null) {
				if (achieve2232Combo(activity, availableCombos, dicesView, game, rollButton)) return;
			}
			// Straights are chased only with more than two tries left or when they are the last
			// combo, and never while poker is still open.
			if (game.getTriesLeft() > 2 || availableCombos.size() == 1) {
				if (findComboByClass(availableCombos, MajorStraightCombo.class) != null || findComboByClass(availableCombos, MinorStraightCombo.class) != null) {
					if (findComboByClass(availableCombos, PokerCombo.class) == null) {
						if (achieveStraightCombo(activity, availableCombos, dicesView, game, rollButton)) return;
					}
				}
			}
		}
		
		List<ICombo> availableCombosWOSums = new ArrayList<ICombo>(availableCombos);
		MinorSumCombo openMinorSumCombo = findComboByClass(availableCombosWOSums, MinorSumCombo.class);
		MajorSumCombo openMajorSumCombo = findComboByClass(availableCombosWOSums, MajorSumCombo.class);
		if (openMinorSumCombo != null) {
			availableCombosWOSums.remove(openMinorSumCombo);
		}
		if (openMajorSumCombo != null) {
			availableCombosWOSums.remove(openMajorSumCombo);
		}
		// Prefers scoring a positive non-sum combo over using up a sum.
		if (selectComboWithBestScore(activity, listCombos, game, dicesView, rollButton, 0, availableCombosWOSums.toArray(new ICombo[availableCombosWOSums.size()]))) {
			Log.d(TAG, "selectComboWithBestScore any positive combo except sums");
			return;
		}
		
		if (selectComboWithBestScore(activity, listCombos, game, dicesView, rollButton, 0, availableCombos.toArray(new ICombo[availableCombos.size()]))) {
			Log.d(TAG, "selectComboWithBestScore any positive combo");
			return;
		}
		
		// Nothing fixed and tries remain: reroll all dice rather than score.
		if (game.getFixedDice().size() == 0 && game.getTriesLeft() > 0) {
			selectAndRethrowDice(activity, dicesView, rollButton);
			return;
		}
		
		// Both best-score passes failed, so no open combo scores above 0 with these dice. This
		// order decides which combo takes the zero.
		minorStraightCombo = findComboByClass(availableCombos, MinorStraightCombo.class);
		if (minorStraightCombo != null) {
			Log.d(TAG, "pressComboAndButton minorStraight");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(minorStraightCombo), rollButton);
			return;
		}
		
		majorStraightCombo = findComboByClass(availableCombos, MajorStraightCombo.class);
		if (majorStraightCombo != null) {
			Log.d(TAG, "pressComboAndButton majorStraight");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(majorStraightCombo), rollButton);
			return;
		}
		
		fourOfAKindCombo = findNumberOfAKindCombo(availableCombos, 4);
		if (fourOfAKindCombo != null) {
			Log.d(TAG, "pressComboAndButton fourOfAKind");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(fourOfAKindCombo), rollButton);
			return;
		}
		
		pokerCombo = findComboByClass(availableCombos, PokerCombo.class);
		if (pokerCombo != null) {
			Log.d(TAG, "pressComboAndButton poker");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(pokerCombo), rollButton);
			return;
		}
		
		threeAndTwoCombo = findComboByClass(availableCombos, ThreeAndTwoCombo.class);
		if (threeAndTwoCombo != null) {
			Log.d(TAG, "pressComboAndButton threeAndTwo");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(threeAndTwoCombo), rollButton);
			return;
		}

		twoAndTwoCombo = findComboByClass(availableCombos, TwoAndTwoCombo.class);
		if (twoAndTwoCombo != null) {
			Log.d(TAG, "pressComboAndButton twoAndTwo");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(twoAndTwoCombo), rollButton);
			return;
		}
		
		threeOfAKindCombo = findNumberOfAKindCombo(availableCombos, 3);
		if (threeOfAKindCombo != null) {
			Log.d(TAG, "pressComboAndButton threeOfAKind");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(threeOfAKindCombo), rollButton);
			return;
		}
		
		twoOfAKindCombo = findNumberOfAKindCombo(availableCombos, 2);
		if (twoOfAKindCombo != null) {
			Log.d(TAG, "pressComboAndButton twoOfAKind");
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(twoOfAKindCombo), rollButton);
			return;
		}
		
		for (ICombo availableCombo : availableCombos) {
			if (availableCombo instanceof PrimaryCombo) {
				Log.d(TAG, "pressComboAndButton primaryCombo");
				pressComboAndButton(activity, listCombos, game.getCombos().indexOf(availableCombo), rollButton);
				return;
			}
		}
	}
	
	/**
	 * Looks for the highest open die value, walking down from 6, that at most three dice differ
	 * from (with five dice, at least two already show it). A fixed die of another value rules that
	 * value out. Returns false without acting when no value qualifies.
	 */
	private static boolean achievePrimaryComboFromPair(
			final DicepokerActivity activity, final List<ImageView> dicesView,
			Game game, List<ICombo> availableCombos, final Button rollButton) {
		dieValues:
		for (int dieValue = 6; dieValue >= 1; dieValue--) {
			if (findPrimaryCombo(availableCombos, dieValue) != null) {
				List<ImageView> toRollDices = new ArrayList<ImageView>();
				int i = 0;
				for (int value : game.getValues()) {
					if (game.getFixedDice().contains(i) && value != dieValue) {
						// a fixed die of another value rules this value out
						continue dieValues;
					}
					if (value != dieValue) {
						toRollDices.add(dicesView.get(i));
					}
					i++;
				}
				if (toRollDices.size() <= 3) {
					Log.d(TAG, "pressComboAndButton rethrow for primaryCombo from pair");
					selectAndRethrowDice(activity, toRollDices, rollButton);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Aims at two pairs or a full house. pair1 and pair2 first take up to two distinct values from
	 * the fixed dice. stop is set when fixed dice show a third value, when more than three fixed
	 * dice share a value, or when three do and the full house is already scored. Returns true only
	 * when two distinct target values were found and a reroll was scheduled.
	 */
	private static boolean achieve2232Combo(DicepokerActivity activity, List<ICombo> availableCombos, List<ImageView> dicesView, Game game, Button rollButton) {
		Log.d(TAG, "achieve2232Combo");
		boolean stop = false;
		ThreeAndTwoCombo threeAndTwoCombo = findComboByClass(availableCombos, ThreeAndTwoCombo.class);
		int pair1 = 0;
		int pair2 = 0;
		for (int i : game.getFixedDice()) {
			// Worked trace with fixed values 3,3,5,2: the first 3 sets pair1, the second 3 changes
			// nothing, 5 sets pair2, and 2 matches neither pair and sets stop.
			if (game.getValues()[i] != pair1 && pair1 == 0) {
				pair1 = game.getValues()[i];
			} else if (game.getValues()[i] != pair2 && pair2 == 0) {
				if (game.getValues()[i] != pair1) {
					pair2 = game.getValues()[i];
				}
			} else if (game.getValues()[i] != pair1 && game.getValues()[i] != pair2 && pair1 != 0 && pair2 != 0) {
				stop = true;
			}
		}
		if (pair1 != 0) {
			int count = 0;
			for (int k = 0; k < game.getValues().length; k++) {
				if (game.getValues()[k] == pair1 && game.getFixedDice().contains(k)) {
					count++;
				}
			}
			if (count > 3 || (count == 3 && threeAndTwoCombo == null)) {
				stop = true;
			}
		}
		if (pair2 != 0) {
			int count = 0;
			for (int k = 0; k < game.getValues().length; k++) {
				if (game.getValues()[k] == pair2 && game.getFixedDice().contains(k)) {
					count++;
				}
			}
			if (count > 3 || (count == 3 && threeAndTwoCombo == null)) {
				stop = true;
			}
		}
		if (!stop) {
			// Missing targets are filled with the highest values shown on any die: pair1 first,
			// then the highest different value for pair2.
			if (pair1 == 0 || pair2 == 0) {
				if (pair1 == 0) {
					for (int j = 6 ; j >= 1 && pair1 == 0 ; j--) {
						for (int k = 0; k < game.getValues().length; k++) {
							if (game.getValues()[k] == j) {
								pair1 = j;
								break;
							}
						}
					}
				}
				for (int j = 6; j >= 1 && pair2 == 0; j--) {
					if (j != pair1) {
						for (int k = 0; k < game.getValues().length; k++) {
							if (game.getValues()[k] == j) {
								pair2 = j;
								break;
							}
						}
					}
				}
			}
			if (pair1 != 0 && pair2 != 0) {
				Set<Integer> pair1Fixed = new HashSet<Integer>();
				Set<Integer> pair2Fixed = new HashSet<Integer>();
				Set<Integer> pair1Kept = new HashSet<Integer>();
				Set<Integer> pair2Kept = new HashSet<Integer>();
				// Fixed dice of each target value are always kept. Unfixed dice of the value are
				// added up to two, or up to three while the full house is open.
				for (int k : game.getFixedDice()) {
					if (game.getValues()[k] == pair1) {
						pair1Fixed.add(k);
					} else if (game.getValues()[k] == pair2) {
						pair2Fixed.add(k);
					}
				}
				pair1Kept.addAll(pair1Fixed);
				pair2Kept.addAll(pair2Fixed);
				// Example: values 6,6,6,4,1, nothing fixed, full house open. Keep the three 6s and
				// the 4, and reroll only the 1. With the full house scored, one 6 is rerolled as
				// well.
				for (int k = 0; k < game.getValues().length; k++) {
					if (!pair1Kept.contains(k) && !pair2Kept.contains(k)) {
						if (game.getValues()[k] == pair1) {
							if (pair1Kept.size() < 2) {
								pair1Kept.add(k);
							} else if (threeAndTwoCombo != null && pair1Kept.size() < 3) {
								pair1Kept.add(k);
							}
						}
						if (game.getValues()[k] == pair2) {
							if (pair2Kept.size() < 2) {
								pair2Kept.add(k);
							} else if (threeAndTwoCombo != null && pair2Kept.size() < 3) {
								pair2Kept.add(k);
							}
						}
					}
				}
				Set<Integer> pairsToSelect = new HashSet<Integer>();
				pairsToSelect.addAll(pair1Kept);
				pairsToSelect.addAll(pair2Kept);
				List<ImageView> rollDices = new ArrayList<ImageView>();
				for (int i = 0 ; i < game.getValues().length; i++ ) {
					if (!pairsToSelect.contains(i)) {
						rollDices.add(dicesView.get(i));
					}
				}
				selectAndRethrowDice(activity, rollDices, rollButton);
				return true;
			}
		}
		return false;
	}

	private static boolean achieveStraightCombo(DicepokerActivity activity, List<ICombo> availableCombos, List<ImageView> dicesView, Game game, Button rollButton) {
		Log.d(TAG, "achieveStraightCombo");
		// Maps each shown value to one die index, preferring a fixed die when a value repeats. Two
		// fixed dice with the same value set canUse to false, because no straight can contain a
		// duplicate.
		SparseIntArray dice = new SparseIntArray();
		int i = 0;
		boolean canUse = true;
		for (int value : game.getValues()) {
			if (dice.indexOfKey(value) >= 0) {
				if (game.getFixedDice().contains(i)) {
					if (!game.getFixedDice().contains(dice.get(value))) {
						dice.put(value, i);
					} else {
						canUse = false;
						break;
					}
				}
			} else {
				dice.put(value, i);
			}
			i++;
		}
		MajorStraightCombo majorStraightCombo = findComboByClass(availableCombos, MajorStraightCombo.class);
		MinorStraightCombo minorStraightCombo = findComboByClass(availableCombos, MinorStraightCombo.class);
		// a 1 or 6 that blocks the wanted straight is not fixed yet
		boolean endOpen;
		// With both straights open, endOpen is false only when a 1 and a 6 are both present and
		// both fixed.
		if (majorStraightCombo != null && minorStraightCombo != null) {
			endOpen = dice.indexOfKey(1) < 0 || dice.indexOfKey(6) < 0 ||
					!game.getFixedDice().contains(dice.get(1)) ||
					!game.getFixedDice().contains(dice.get(6));
		} else if (majorStraightCombo != null) {
			endOpen = dice.indexOfKey(1) < 0 || !game.getFixedDice().contains(dice.get(1));
		} else {
			endOpen = minorStraightCombo == null || dice.indexOfKey(6) < 0 ||
					!game.getFixedDice().contains(dice.get(6));
		}
		if (endOpen && canUse) {
			// Rerolls every die that is not the representative of its value, plus any die showing
			// 1. Example: 2,2,4,5,1 with nothing fixed rerolls the second 2 and the 1.
			if (majorStraightCombo != null && (dice.indexOfKey(1) < 0 || dice.indexOfKey(1) >= 0 && !game.getFixedDice().contains(dice.get(1)))) {
				List<ImageView> rollDices = new ArrayList<ImageView>();
				for (i = 0; i < game.getValues().length; i++) {
					if (dice.indexOfValue(i) < 0 || game.getValues()[i] == 1) {
						rollDices.add(dicesView.get(i));
					}
				}
				// On the first try, exactly four dice to reroll means only one die is kept, so all
				// dice are rerolled instead.
				if (game.getTryNumber() > 1 || rollDices.size() != 4) {
					selectAndRethrowDice(activity, rollDices, rollButton);
					return true;
				} else if (game.getTryNumber() == 1) {
					selectAndRethrowDice(activity, dicesView, rollButton);
					return true;
				}
			}
			// Mirror of the branch above for the other straight, dropping any 6 instead of any 1.
			// It runs only if that branch did not return.
			if (minorStraightCombo != null && (dice.indexOfKey(6) < 0 || dice.indexOfKey(6) >= 0 && !game.getFixedDice().contains(dice.get(6)))) {
				List<ImageView> rollDices = new ArrayList<ImageView>();
				for (i = 0; i < game.getValues().length; i++) {
					if (dice.indexOfValue(i) < 0 || game.getValues()[i] == 6) {
						rollDices.add(dicesView.get(i));
					}
				}
				if (game.getTryNumber() > 1 || rollDices.size() != 4) {
					selectAndRethrowDice(activity, rollDices, rollButton);
					return true;
				} else if (game.getTryNumber() == 1) {
					selectAndRethrowDice(activity, dicesView, rollButton);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keeps the last open of-a-kind combo, in list order, that scores with the current dice. It is
	 * scored at once if it is two or three of a kind, or four of a kind while poker is closed.
	 */
	private static boolean achieveNumberOfAKindCombo(DicepokerActivity activity, 
			Game game, List<ImageView> dicesView, List<ICombo> availableCombos, ListView listCombos, Button rollButton) {
		Log.d(TAG, "achieveNumberOfAKindCombo");
		NumberOfAKindCombo numberOfAKindCombo = null;
		boolean pokerOpen = false;
		for (ICombo combo : availableCombos) {
			if (combo instanceof NumberOfAKindCombo) {
				NumberOfAKindCombo noak = (NumberOfAKindCombo)combo;
				if (noak.getPossibleScore(game.getValues(), game.getTryNumber()) > 0) {
					numberOfAKindCombo = noak;
				}
			} else if (combo instanceof PokerCombo) {
				pokerOpen = true;
			}
		}
		if (numberOfAKindCombo != null) {
			if (numberOfAKindCombo.getNumber() <= 3 || (!pokerOpen && numberOfAKindCombo.getNumber() == 4)) {
				pressComboAndButton(activity, listCombos, game.getCombos().indexOf(numberOfAKindCombo), rollButton);
				return true;
			}
		}
		// Counts dice per value at indexes 1 to 6. Each fixed die subtracts 10 from the count of
		// every die with a different value, so values that clash with fixed dice drop below zero.
		// Example: 5,5,2,2,3 with one 2 fixed gives 5 a count of -18, 3 a count of -9 and 2 a
		// count of 2.
		int[] dice = new int[7];
		for (int i = 0; i < game.getValues().length; i++) {
			dice[game.getValues()[i]]++;
			if (game.getFixedDice().contains(i)) {
				for (int j = 0; j < game.getValues().length; j++) {
					if (j != i) {
						if (game.getValues()[i] != game.getValues()[j]) {
							dice[game.getValues()[j]] -= 10;
						}
					}
				}
			}
		}
		int val = 0;
		int max = 0;
		// Strict > while scanning down from 6 breaks ties toward the higher value. max starts at
		// 0, so negative counts never win and val stays 0.
		for (int i = 6; i > 0; i--) {
			if (dice[i] > max) {
				max = dice[i];
				val = i;
			}
		}
		// Only 5s and 6s are chased. Any other winner falls through and returns false.
		if (val >= 5) {
			List<ImageView> rollDices = new ArrayList<ImageView>();
			for (int i = 0; i < game.getValues().length; i++) {
				if (game.getValues()[i] != val) {
					rollDices.add(dicesView.get(i));
				}
			}
			if (game.getTryNumber() > 1 || rollDices.size() != 4) {
				selectAndRethrowDice(activity, rollDices, rollButton);
				return true;
			} else if (game.getTryNumber() == 1) {
				selectAndRethrowDice(activity, dicesView, rollButton);
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Strict > keeps the earliest combo on ties and requires a score above initialScore, so 0
	 * selects only positive scores. Returns false without acting when nothing beats the floor.
	 */
	private static boolean selectComboWithBestScore(final DicepokerActivity activity, final ListView listCombos,
			Game game, List<ImageView> dicesView, final Button rollButton, int initialScore,
			ICombo... combos) {
		int bestScore = initialScore;
		ICombo bestCombo = null;
		for (ICombo combo : combos) {
			int possibleScore = combo.getPossibleScore(game.getValues(), game.getTryNumber());
			if (possibleScore > bestScore) {
				bestScore = possibleScore;
				bestCombo = combo;
			}
		}
		if (bestCombo != null) {
			final int pos = game.getCombos().indexOf(bestCombo);
			pressComboAndButton(activity, listCombos, pos, rollButton);
			return true;
		}
		return false;
	}
	
	private static void achievePrimaryComboInLastMove(final DicepokerActivity activity, final ListView listCombos, 
			Game game, final List<ImageView> dicesView, final Button rollButton, final PrimaryCombo primaryCombo) {
		Log.d(TAG, "achievePrimaryComboInLastMove");
		// The best possible score is already showing, so it is taken without rerolling.
		if (primaryCombo.getPossibleScore(game.getValues(), game.getTryNumber()) == primaryCombo.getMaxPossibleScore()) {
			int pos = game.getCombos().indexOf(primaryCombo);
			pressComboAndButton(activity, listCombos, pos, rollButton);
			return;
		}
		
		if (game.getTriesLeft() == 0) {
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(primaryCombo), rollButton);
			return;
		}
		
		// Counts dice already showing the target value and splits the other dice into fixed ones
		// and free ones.
		List<ImageView> toRollDices = new ArrayList<ImageView>();
		List<ImageView> fixedDices = new ArrayList<ImageView>();
		int count = 0;
		for (int i = 0; i < game.getValues().length; i++) {
			if (game.getValues()[i] == primaryCombo.getDieValue()) {
				count++;
			} else {
				if (game.getFixedDice().contains(i)) {
					fixedDices.add(dicesView.get(i));
				} else {
					toRollDices.add(dicesView.get(i));
				}
			}
		}
		// If some other die is fixed and fewer than three dice can still show the value, more
		// rolls cannot help much, so it scores now. Otherwise two or more matches, or one match
		// after the first try, reroll only the free non-matching dice. Anything else rerolls
		// everything. Example: target 4 with 4,4,1,2,3 unfixed rerolls the three non-4 dice.
		if (!fixedDices.isEmpty() && toRollDices.size() + count < 3) {
			pressComboAndButton(activity, listCombos, game.getCombos().indexOf(primaryCombo), rollButton);
		} else if (count >= 2) {
			selectAndRethrowDice(activity, toRollDices, rollButton);
		} else if (count == 1 && game.getTryNumber() > 1) {
			selectAndRethrowDice(activity, toRollDices, rollButton);
		} else {
			selectAndRethrowDice(activity, dicesView, rollButton);
		}
	}
	
	/**
	 * Returns a new list of unscored combos in game order, so callers can remove from it without
	 * touching game.getCombos().
	 */
	private static List<ICombo> getAvailableCombos(Game game) {
		List<ICombo> combos = game.getCombos();
		List<ICombo> availableCombos = new ArrayList<ICombo>();
		for (ICombo combo : combos) {
			if (!combo.hasScore()) {
				availableCombos.add(combo);
			}
		}
		return availableCombos;
	}

}
