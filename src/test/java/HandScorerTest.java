/*
 * Scores fixed hands end to end. win() writes fourteen tiles into seat 0's column of handTiles and
 * stocks the wall and seat 1's discard pile with the last tile. It then has MahjongCanvas confirm
 * the win and calls declareWin, so meldTiles is filled the way a round fills it. set() turns every
 * fanFlags entry back on for each hand, so assertion order matters: a check that matches clears
 * flags, and a later assertion on the same hand shows which ones. Private members of MahjongCanvas
 * are reached by reflection through field() and call().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/**
 * The fan rules, on hands that seat 0 wins through MahjongCanvas's own win detection and
 * declareWin, as a round would.
 */
public class HandScorerTest {
	/**
	 * One game and scorer serve every hand in a test; each win() overwrites seat 0's hand, the
	 * wall, the discards and the flags before the next checks run.
	 */
	private final MahjongCanvas game = new MahjongCanvas(null);
	private final HandScorer scorer = new HandScorer(game);

	@Test
	public void pungs() throws Exception {
		win(false, 0, 1, 1, 1, 12, 12, 12, 25, 25, 25, 33, 33, 34, 34, 34);
		assertTrue(scorer.isAllPungs());
		assertTrue(scorer.isDragonPung());
		// the pung of 34 was completed by the discard, so it is not concealed
		assertEquals(3, scorer.concealedPungCount());
		win(true, 0, 1, 1, 1, 12, 12, 12, 25, 25, 25, 33, 33, 34, 34, 34);
		assertEquals(4, scorer.concealedPungCount());

		// Ranks are tile % 10 and suits tile / 10, so 3, 13 and 23 are one rank in all three
		// suits. isTriplePung clears flag 65, which is why the same isDoublePung call then fails.
		win(false, 0, 3, 3, 3, 13, 13, 13, 23, 23, 23, 30, 30, 5, 6, 7);
		assertFalse(scorer.isAllPungs());
		assertTrue(scorer.isDoublePung());
		assertTrue(scorer.isTriplePung());
		assertFalse(scorer.isDoublePung());

		// The pungs 2, 13 and 24 step through ranks 2, 3 and 4 in suits 0, 1 and 2; no two share a
		// rank, so there is no double pung.
		win(false, 0, 2, 2, 2, 13, 13, 13, 24, 24, 24, 30, 30, 5, 6, 7);
		assertTrue(scorer.isMixedShiftedPungs());
		assertFalse(scorer.isDoublePung());

		// 0 and 18 are terminals and 31 is a wind, while the dragon 34 is left out by the tile <
		// 34 test, which gives three fan.
		win(false, 0, 0, 0, 0, 18, 18, 18, 31, 31, 31, 34, 34, 34, 5, 5);
		assertEquals(3, scorer.terminalPungFan());
		win(false, 0, 34, 34, 34, 35, 35, 35, 30, 30, 30, 31, 31, 31, 5, 5);
		assertTrue(scorer.isTwoDragonPungs());
		assertFalse(scorer.isDragonPung());
		// Three wind pungs would give three terminal pung fan, but isBigThreeWinds has cleared
		// flag 73.
		win(false, 0, 30, 30, 30, 31, 31, 31, 32, 32, 32, 5, 6, 7, 8, 8);
		assertTrue(scorer.isBigThreeWinds());
		assertEquals(0, scorer.terminalPungFan());
	}

	@Test
	public void chows() throws Exception {
		// The chow starts are 0, 3, 10 and 16. 0 and 3 make the short straight, 10 and 16 the
		// terminal chows of suit 1, and 0 with 10 the one mixed double chow. isAllChows clears
		// flag 76, so isNoHonors then fails on a hand with no honours.
		win(false, 0, 0, 1, 2, 3, 4, 5, 10, 11, 12, 16, 17, 18, 25, 25);
		assertTrue(scorer.isShortStraight());
		assertEquals(1, scorer.twoTerminalChowsFan());
		assertEquals(1, scorer.mixedDoubleChowFan());
		assertEquals(0, scorer.pureDoubleChowFan());
		assertFalse(scorer.isPureShiftedChows());
		assertFalse(scorer.isMixedStraight());
		assertTrue(scorer.isAllChows());
		assertFalse(scorer.isNoHonors());

		win(false, 0, 1, 2, 3, 2, 3, 4, 3, 4, 5, 30, 30, 30, 8, 8);
		assertTrue(scorer.isPureShiftedChows());
		assertFalse(scorer.isAllChows());
		// Starts 0, 2 and 4 shift by two, and 0 + 2 * 2 = 4 stays within the limit of 6.
		win(false, 0, 0, 1, 2, 2, 3, 4, 4, 5, 6, 30, 30, 30, 8, 8);
		assertTrue(scorer.isPureShiftedChows());
		// The two 0 starts make one pure double chow, and 0, 11 and 22 step one rank per suit. The
		// honour pair 30 rules out all chows.
		win(false, 0, 0, 1, 2, 0, 1, 2, 11, 12, 13, 22, 23, 24, 30, 30);
		assertEquals(1, scorer.pureDoubleChowFan());
		assertTrue(scorer.isMixedShiftedChows());
		assertFalse(scorer.isAllChows());

		win(false, 0, 0, 1, 2, 13, 14, 15, 26, 27, 28, 30, 30, 30, 34, 34);
		assertTrue(scorer.isMixedStraight());
		assertFalse(scorer.isMixedShiftedChows());
		win(false, 0, 0, 1, 2, 10, 11, 12, 20, 21, 22, 30, 30, 30, 34, 34);
		assertEquals(3, scorer.mixedDoubleChowFan());
		assertTrue(scorer.isMixedTripleChow());
		assertEquals(0, scorer.mixedDoubleChowFan());
	}

	@Test
	public void suitsAndHonours() throws Exception {
		win(false, 0, 0, 1, 2, 4, 4, 4, 6, 7, 8, 31, 31, 31, 35, 35);
		assertTrue(scorer.isHalfFlush());
		assertFalse(scorer.isVoidedSuit());
		assertFalse(scorer.isNoHonors());
		// Suits 0 and 1 leave only suit 2 missing. There is no wind, because types index 3 takes
		// only 30 to 33.
		win(false, 0, 0, 1, 2, 4, 4, 4, 6, 7, 8, 16, 17, 18, 35, 35);
		assertFalse(scorer.isHalfFlush());
		assertTrue(scorer.isVoidedSuit());
		assertFalse(scorer.isAllTypes());
		win(false, 0, 0, 1, 2, 13, 14, 15, 26, 27, 28, 30, 30, 30, 34, 34);
		assertTrue(scorer.isAllTypes());

		win(false, 0, 5, 6, 7, 15, 16, 17, 26, 27, 28, 8, 8, 8, 18, 18);
		assertFalse(scorer.isLowerFour());
		assertTrue(scorer.isUpperFour());
		assertFalse(scorer.isNoHonors());
		win(false, 0, 0, 1, 2, 11, 12, 13, 20, 21, 22, 3, 3, 3, 10, 10);
		assertFalse(scorer.isUpperFour());
		assertTrue(scorer.isLowerFour());
		win(false, 0, 1, 2, 3, 14, 15, 16, 24, 24, 24, 5, 6, 7, 12, 12);
		assertTrue(scorer.isAllSimples());
		assertFalse(scorer.isNoHonors());
		win(false, 0, 0, 1, 2, 14, 15, 16, 24, 24, 24, 5, 6, 7, 12, 12);
		assertFalse(scorer.isAllSimples());
		assertTrue(scorer.isNoHonors());

		// Every tile is in the reversible list. The check clears flag 75, so the voided suit fan
		// that the absent suit 2 would give is not scored.
		win(false, 0, 0, 1, 2, 7, 7, 7, 13, 14, 15, 36, 36, 36, 17, 17);
		assertTrue(scorer.isReversible());
		assertFalse(scorer.isVoidedSuit());
		win(false, 0, 0, 1, 2, 7, 7, 7, 13, 14, 15, 35, 35, 35, 17, 17);
		assertFalse(scorer.isReversible());
	}

	@Test
	public void terminals() throws Exception {
		win(false, 0, 0, 1, 2, 6, 7, 8, 10, 10, 10, 33, 33, 33, 28, 28);
		assertTrue(scorer.isOutsideHand());
		assertFalse(scorer.isMixedDoubleDragon());
		win(false, 0, 0, 1, 2, 5, 6, 7, 10, 10, 10, 33, 33, 33, 28, 28);
		assertFalse(scorer.isOutsideHand());

		// Chows 0 and 6 in suit 0, chows 10 and 16 in suit 1 and a rank 4 pair in suit 2 give two
		// terminal chow fan, until isMixedDoubleDragon clears flags 63, 70, 72 and 76.
		win(false, 0, 0, 1, 2, 6, 7, 8, 10, 11, 12, 16, 17, 18, 24, 24);
		assertEquals(2, scorer.twoTerminalChowsFan());
		assertTrue(scorer.isMixedDoubleDragon());
		assertEquals(0, scorer.twoTerminalChowsFan());
		assertEquals(0, scorer.mixedDoubleChowFan());
		assertFalse(scorer.isAllChows());
		assertFalse(scorer.isNoHonors());
	}

	@Test
	public void concealmentAndWaits() throws Exception {
		// The pair 31 is completed by the drawn 31. isFullyConcealed then clears flags 62 and 80.
		win(true, 0, 0, 1, 2, 6, 7, 8, 10, 11, 12, 22, 23, 24, 31, 31);
		assertTrue(scorer.isSingleWait());
		assertTrue(scorer.isFullyConcealed());
		assertFalse(scorer.isConcealedHand());
		assertFalse(game.fanFlags[80]);
		win(false, 0, 0, 1, 2, 6, 7, 8, 10, 11, 12, 22, 23, 24, 31, 31);
		assertFalse(scorer.isFullyConcealed());
		assertTrue(scorer.isConcealedHand());
		assertFalse(scorer.isClosedWait());

		// The 22-24-23 group comes last, so the win is on its middle tile 23; the passing check
		// shows that meldTiles holds the group as 22, 23, 24.
		win(false, 0, 0, 1, 2, 6, 7, 8, 10, 11, 12, 31, 31, 22, 24, 23);
		assertTrue(scorer.isClosedWait());
		assertFalse(scorer.isSingleWait());
		win(false, 0, 0, 1, 2, 6, 7, 8, 10, 11, 12, 31, 31, 23, 24, 22);
		assertFalse(scorer.isClosedWait());

		win(false, 3, 5, 5, 5, 0, 1, 2, 10, 11, 12, 22, 23, 24, 31, 31);
		assertFalse(scorer.isConcealedHand());
		assertEquals(0, scorer.concealedPungCount());
		// -1, 5, -11 is a concealed kong of 5. isClaimed skips it because slot 0 holds -1, so it
		// counts as one concealed pung and the hand stays fully concealed.
		win(true, 3, -1, 5, -11, 0, 1, 2, 10, 11, 12, 22, 23, 24, 31, 31);
		assertTrue(scorer.isConcealedKong());
		assertEquals(1, scorer.concealedPungCount());
		assertTrue(scorer.isFullyConcealed());

		// Both groups with a -10 middle marker are melded kongs, and all four groups lie in the 12
		// claimed slots. isMeldedHand clears flag 79 and isTwoMeldedKongs clears flag 74, which
		// zeroes the second meldedKongFan.
		win(false, 12, 5, -10, 5, 13, -10, 13, 0, 1, 2, 22, 23, 24, 31, 31);
		assertEquals(2, scorer.meldedKongFan());
		assertTrue(scorer.isMeldedHand());
		assertFalse(scorer.isSingleWait());
		assertTrue(scorer.isTwoMeldedKongs());
		assertEquals(0, scorer.meldedKongFan());
		assertFalse(scorer.isConcealedKong());

		// Four 2s, spread over the chow and the pung, make a tile hog. win() left one 31 in the
		// wall, so the winning tile only becomes the last one once the whole wall is zeroed.
		win(false, 0, 1, 2, 3, 2, 2, 2, 10, 11, 12, 22, 23, 24, 31, 31);
		assertTrue(scorer.isTileHog());
		assertFalse(scorer.isLastTile());
		Arrays.fill(wall(), (short) 0);
		assertTrue(scorer.isLastTile());
	}

	@Test
	public void knittedHands() throws Exception {
		// Suit 0 ranks 0, 3, 6 give rank % 3 of 0, suit 1 ranks 1, 4, 7 give 1 and suit 2 ranks 2,
		// 5, 8 give 2; with five honours, all fourteen tiles differ.
		win(false, 0, 0, 3, 6, 11, 14, 17, 22, 25, 28, 30, 31, 32, 34, 35);
		assertTrue(game.isIrregular);
		assertEquals(12, score());
		win(false, 0, 0, 3, 6, 11, 14, 22, 25, 30, 31, 32, 33, 34, 35, 36);
		assertEquals(24, score());

		// The first set repeats suit 0's row in suit 1 (10, 13, 16); the second holds 34 twice.
		int[][] notKnitted = { { 0, 3, 6, 10, 13, 16, 22, 25, 28, 30, 31, 32, 34, 35 }, { 0, 3, 6, 11, 14, 17, 22, 25, 28, 30, 31, 32, 34, 34 } };
		for (int[] tiles : notKnitted) {
			set(tiles, 0);
			assertFalse(scorer.isAllKnitted(0));
			assertFalse(game.isIrregular);
		}
		set(new int[] { 0, 3, 6, 11, 14, 17, 22, 25, 28, 30, 31, 32, 34, 35 }, 3);
		assertFalse(scorer.isAllKnitted(0));
	}

	@Test
	public void higherFansExcludeTheLowerOnesTheyContain() throws Exception {
		// mixed double dragon 16, concealed hand 2 and single wait 1; its all chows, mixed
		// double chows, two terminal chows and no honours are not counted again
		win(false, 0, 0, 1, 2, 6, 7, 8, 10, 11, 12, 16, 17, 18, 24, 24);
		assertEquals(19, score());
	}

	/**
	 * Seat 0 holds the tiles, the first claimed slots being its melds, and wins on the last one:
	 * self-drawn as drawForSelf finds it, or on seat 1's discard as findClaimingSeat does.
	 */
	private void win(boolean selfDrawn, int claimed, int... tiles) throws Exception {
		set(tiles, claimed);
		short[] wall = wall();
		wall[0] = 1;
		wall[1] = (short) tiles[13];
		int[][] piles = (int[][]) field("discards").get(game);
		// Row 0 of discards holds each seat's count, so seat 1 has discarded just the winning
		// tile.
		piles[0][1] = 1;
		piles[1][1] = tiles[13];
		// Seat 1 is the active seat when the win comes off its discard; drawnThisTurn marks a
		// self-draw.
		field("activeSeat").set(game, selfDrawn ? 0 : 1);
		field("drawnThisTurn").set(game, selfDrawn ? 1 : 0);
		field("scorer").set(game, scorer);
		// If the game does not accept the hand as a win, the test stops here, before declareWin.
		assertTrue((Boolean) (selfDrawn ? call("checkSelfWin") : call("isWinningHand", 0, tiles[13])));
		call("declareWin", 0);
	}

	private void set(int[] tiles, int claimed) {
		for (int k = 0; k < 14; k++)
			game.handTiles[k][0] = tiles[k];
		game.handCounts[0] = claimed;
		game.isIrregular = false;
		Arrays.fill(game.fanFlags, true);
	}

	private int score() throws Exception {
		return (Integer) call("scoreHand");
	}

	private short[] wall() throws Exception {
		return (short[]) field("tileWall").get(game);
	}

	private Field field(String name) throws Exception {
		Field f = MahjongCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Picks the first declared method with this name and argument count; invoke unboxes the boxed
	 * int arguments.
	 */
	private Object call(String name, Object... args) throws Exception {
		for (Method m : MahjongCanvas.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(game, args);
			}
		throw new NoSuchMethodException(name);
	}
}
