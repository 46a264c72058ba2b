/*
 * Plain JUnit tests of the game rules, with no Android involved. They cover combo scores for fixed
 * dice and tries, the ranking in Game's score table, and how a finished game settles debts and
 * ratings. They also cover Player's statistics and which achievements a scored combo or a player's
 * statistics earn. Game tests fill each player's combos in turn, calling nextPlayer after every
 * score so that the next getCombos belongs to the next player.
 */
package net.calvador.dicepoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** Combo's scores, Game's score table and end, Player's rating and Achievement's rules. */
public class RulesTest {

	/**
	 * Uses a new combo list on each call, so no earlier score affects the result.
	 */
	private static int score(int position, int tryNumber, int... dice) {
		return Combo.newList().get(position).getPossibleScore(dice, tryNumber);
	}

	@Test
	public void combosScoreByTheirRulesAndTheFirstTryDoublesAllButTheNumbers() {
		// Each line fixes a combo position, a try and five dice; dice that miss mostly score -10
		// here, though position 3 on try 2 expects -70.
		assertEquals(12, score(3, 1, 4, 4, 4, 1, 2));
		assertEquals(-70, score(3, 2, 4, 4, 1, 1, 2));
		assertEquals(24, score(6, 1, 6, 6, 5, 5, 1));
		assertEquals(15, score(7, 2, 5, 5, 5, 6, 1));
		assertEquals(-10, score(8, 2, 5, 5, 5, 6, 6));
		assertEquals(140, score(9, 1, 3, 3, 3, 3, 3));
		assertEquals(100, score(9, 2, 6, 6, 6, 6, 6));
		assertEquals(-10, score(9, 1, 6, 6, 6, 6, 5));
		assertEquals(22, score(10, 2, 6, 6, 5, 5, 1));
		assertEquals(-10, score(10, 2, 4, 4, 4, 4, 2));
		assertEquals(56, score(11, 1, 6, 5, 6, 5, 6));
		assertEquals(-10, score(11, 2, 3, 3, 3, 3, 3));
		assertEquals(30, score(12, 1, 5, 3, 1, 2, 4));
		assertEquals(-10, score(12, 2, 6, 3, 1, 2, 4));
		assertEquals(20, score(13, 2, 2, 3, 4, 5, 6));
		assertEquals(52, score(14, 1, 1, 1, 2, 2, 3));
		assertEquals(9, score(15, 2, 1, 1, 2, 2, 3));
	}

	@Test
	public void theScoreTableRanksTiesAlikeAndShowsNoPlacesWhenAllTie() {
		Game game = new Game(new Player("A", false), new Player("B", false), new Player("C", false));
		// A scores 5 in the first combo, then nextPlayer hands getCombos to B, who scores 5 too,
		// while C scores nothing.
		game.getCombos().get(0).setScore(5);
		game.nextPlayer();
		game.getCombos().get(0).setScore(5);
		// Tied players share a place and the next player takes the following one, so 5, 5 and 0
		// rank 1, 1 and 2; with a size of 5 the table has rows beyond the three players, and the
		// fourth is hidden.
		List<Game.ScoreRow> table = game.getScoreTable(5);
		assertEquals(1, table.get(0).getPos());
		assertEquals(1, table.get(1).getPos());
		assertEquals(2, table.get(2).getPos());
		assertFalse(table.get(3).isVisible());

		Game tie = new Game(new Player("A", false), new Player("B", false));
		// When every total is equal, here all zero, positions are 0 so no places show.
		assertEquals(0, tie.getScoreTable(5).get(0).getPos());
	}

	@Test
	public void aGameEndsAfterSixteenRoundsAndTheLosersPayTheWinners() {
		Player winner = new Player("A", false);
		Player loser = new Player("B", false);
		Game game = new Game(winner, loser);
		// nextRound starts the first round with 3 tries.
		game.nextRound();
		assertEquals(3, game.getTriesLeft());
		for (int turn = 0; turn < 31; turn++) {
			// turn / 2 walks the 16 combos with both players filling each; A scores 30 on even
			// turns and B 10 on odd ones, so after 31 turns A has 16 × 30 = 480, B has 15 × 10 =
			// 150, and B has one combo left.
			game.getCombos().get(turn / 2).setScore(turn % 2 == 0 ? 30 : 10);
			game.nextPlayer();
		}
		assertFalse(game.isOver());
		assertEquals(48, game.getTriesLeft());
		// B's last combo brings B to 160 and ends the game.
		game.getCombos().get(15).setScore(10);
		game.nextPlayer();
		assertTrue(game.isOver());

		assertEquals(1, winner.getWinCounter());
		assertEquals(480, winner.getBestScore().intValue());
		assertEquals(0, loser.getWinCounter());
		// The loser pays the difference 480 − 160 = 320, kept as +320 in A's account with B and
		// −320 in B's account with A.
		assertEquals(320f, winner.getAccount().get(loser.getUUID()).get(0).getSum(), 0);
		assertEquals(-320f, loser.getAccount().get(winner.getUUID()).get(0).getSum(), 0);
		// The first chart row holds 17 values, one more than the 16 rounds.
		assertEquals(17, game.getChartData()[0].length);
		assertEquals(Collections.singletonList(winner), game.getLeaderNominee());
		// A's lead of 320 passes 300 but not 400, so only the lower threshold names a breakaway.
		assertEquals(winner, game.getBreakawayNominee(300));
		assertNull(game.getBreakawayNominee(400));
	}

	@Test
	public void twoWinnersShareTheLosersDebt() {
		Player a = new Player("A", false);
		Player b = new Player("B", false);
		Player c = new Player("C", false);
		Game game = new Game(a, b, c);
		game.nextRound();
		for (int turn = 0; turn < 48; turn++) {
			// Three players fill each combo in turn; C scores 0 while A and B score 10, so A and B
			// end on 160 each and C on 0.
			game.getCombos().get(turn / 3).setScore(turn % 3 == 2 ? 0 : 10);
			game.nextPlayer();
		}
		// C's gap of 160 is split between the two winners, 80 to each.
		assertEquals(-80f, c.getAccount().get(a.getUUID()).get(0).getSum(), 0);
		assertEquals(-80f, c.getAccount().get(b.getUUID()).get(0).getSum(), 0);
		// A and B tie, so no debt passes between them, and B still counts a win.
		assertTrue(a.getAccount().get(b.getUUID()) == null);
		assertEquals(1, b.getWinCounter());
	}

	@Test
	public void updateRatingKeepsAverageBestWorstAndTheWinningStreak() {
		Player player = new Player("A", false);
		// Scores of 10, 30 and −10 give an average of 10, a best of 30 and a worst of −10, and the
		// loss resets the streak.
		player.updateRating(true, 2, 10, Collections.<Integer>emptySet());
		player.updateRating(true, 2, 30, Collections.<Integer>emptySet());
		player.updateRating(false, 2, -10, Collections.singleton(Achievement.AC_MESS));
		assertEquals(10f, player.getAverageScore(), 0.001);
		assertEquals(30, player.getBestScore().intValue());
		assertEquals(-10, player.getWorstScore().intValue());
		assertEquals(2, player.getWinCounter());
		assertEquals(0, player.getWinsInARow());
		assertEquals(3, player.getPartiesCounter());
		// A win with 1 as the second argument raises the win count but leaves the streak at 0.
		player.updateRating(true, 1, 0, Collections.<Integer>emptySet());
		assertEquals(3, player.getWinCounter());
		assertEquals(0, player.getWinsInARow());

		// resetStatistics clears the rating and the achievements but keeps the name.
		player.resetStatistics();
		assertNull(player.getAverageScore());
		assertTrue(player.getAchievements().isEmpty());
		assertEquals("A", player.getName());
	}

	/**
	 * Scores the dice in a new combo, then asks which achievements that score earns at the given
	 * place in the score sheet.
	 */
	private static List<Integer> achievementsFor(int position, int tryNumber, int positionInScoreSheet, int... dice) {
		ICombo combo = Combo.newList().get(position);
		combo.setScore(combo.getPossibleScore(dice, tryNumber));
		return Achievement.getAchievement(combo, positionInScoreSheet);
	}

	@Test
	public void combosEarnTheirAchievements() {
		assertEquals(Arrays.asList(Achievement.AC_1), achievementsFor(0, 2, 1, 1, 1, 1, 1, 1));
		assertEquals(Arrays.asList(Achievement.AC_6), achievementsFor(5, 1, 1, 6, 6, 6, 6, 6));
		// With one die off the five 6s, position 5 earns nothing.
		assertEquals(Arrays.asList(), achievementsFor(5, 1, 1, 6, 6, 6, 6, 5));
		// At sheet place 0 the list also holds AC_WILL_TO_WIN after the combo's own achievement.
		assertEquals(Arrays.asList(Achievement.AC_P2, Achievement.AC_WILL_TO_WIN), achievementsFor(9, 2, 0, 2, 2, 2, 2, 2));
		assertEquals(Arrays.asList(Achievement.AC_THREE_OF_A_KIND), achievementsFor(7, 1, 1, 6, 6, 6, 1, 2));
		// The same dice at position 7 earn the achievement on try 1 but not on try 2.
		assertEquals(Arrays.asList(), achievementsFor(7, 2, 1, 6, 6, 6, 1, 2));
		assertEquals(Arrays.asList(Achievement.AC_2_2), achievementsFor(10, 1, 1, 6, 6, 5, 5, 1));
		assertEquals(Arrays.asList(Achievement.AC_3_2), achievementsFor(11, 1, 1, 6, 6, 6, 5, 5));
		assertEquals(Arrays.asList(Achievement.AC_MAJOR_STRAIGHT), achievementsFor(13, 1, 1, 6, 5, 4, 3, 2));
	}

	@Test
	public void statisticsEarnStreaksGreedAndMess() {
		Player player = new Player("A", false);
		for (int i = 0; i < 5; i++) {
			// Five wins, each with a score of −1 and the six achievements AC_1 to AC_6.
			player.updateRating(true, 2, -1, new HashSet<Integer>(Arrays.asList(Achievement.AC_1, Achievement.AC_2,
					Achievement.AC_3, Achievement.AC_4, Achievement.AC_5, Achievement.AC_6)));
		}
		// The list comes in a fixed order: streak, then greed, then mess.
		assertEquals(Arrays.asList(Achievement.AC_WIN5, Achievement.AC_GREEDY, Achievement.AC_MESS),
				Achievement.getAchievementByStatistics(player));
		// A new player with no games earns none.
		assertEquals(Collections.emptyList(), Achievement.getAchievementByStatistics(new Player("B", false)));
	}
}
