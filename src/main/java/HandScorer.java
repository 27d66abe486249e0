/**
 * Fan checks of the Chinese Official rules for MahjongCanvas.scoreHand. Each check reads the
 * winning hand that declareWin flattened into game.meldTiles (groups in slots 0..11, the pair in
 * 12..13) and runs only while its game.fanFlags entry is true. A check that matches clears the flags
 * of the fans it excludes.
 */
final class HandScorer {
	MahjongCanvas game;

	public HandScorer(MahjongCanvas game) {
		this.game = game;
	}

	/**
	 * A concealed hand of fourteen different tiles: honours plus number tiles whose rank % 3 is
	 * equal within a suit and different between suits. game.isIrregular keeps the latest result.
	 */
	public final boolean isAllKnitted(int seat) {
		game.isIrregular = false;
		if (game.handCounts[seat] > 0)
			return false;
		int[] rows = { -1, -1, -1 };
		for (int k = 0; k <= 13; k++) {
			int tile = game.handTiles[k][seat];
			if (tile < 0 || tile > 36 || game.countInRange(seat, tile, 0, 13) > 1)
				return false;
			if (tile >= 30)
				continue;
			if (rows[tile / 10] == -1)
				rows[tile / 10] = tile % 10 % 3;
			else if (rows[tile / 10] != tile % 10 % 3)
				return false;
		}
		if (rows[0] == rows[1] || rows[0] == rows[2] || rows[1] == rows[2])
			return false;
		game.isIrregular = true;
		return true;
	}

	/**
	 * Pungs among the concealed groups plus concealed kongs. A pung completed by the discard it
	 * won on (wait type 3) is not concealed.
	 */
	public final int concealedPungCount() {
		int count = 0;
		for (int g = 0; g < 12; g += 3) {
			if (!isPung(g) || isClaimed(g))
				continue;
			if (!game.selfDrawn && game.claimWaitType == 3 && game.meldTiles[g] == winningTile())
				continue;
			count++;
		}
		return count;
	}

	/**
	 * The ranks of the winning hand's tiles in one suit, from the groups and, when asked, the pair.
	 */
	public final int[] suitCounts(int suit, boolean withPair) {
		int end = withPair ? 13 : 11;
		int n = 0;
		for (int k = 0; k <= end; k++)
			if (game.meldTiles[k] < 30 && game.meldTiles[k] / 10 == suit)
				n++;
		int[] ranks = new int[n];
		n = 0;
		for (int k = 0; k <= end; k++)
			if (game.meldTiles[k] < 30 && game.meldTiles[k] / 10 == suit)
				ranks[n++] = game.meldTiles[k] % 10;
		return ranks;
	}

	public static int countOf(int[] values, int value) {
		int count = 0;
		for (int k = 0; k < values.length; k++)
			if (values[k] == value)
				count++;
		return count;
	}

	/**
	 * 1-2-3 and 7-8-9 chows in two suits and a pair of 5s in the third.
	 */
	public final boolean isMixedDoubleDragon() {
		int pair = game.meldTiles[12];
		if (!game.fanFlags[29] || pair >= 30 || pair % 10 != 4)
			return false;
		for (int suit = 0; suit < 3; suit++) {
			if (suit == pair / 10)
				continue;
			int[] ranks = suitCounts(suit, false);
			if (ranks.length != 6 || countOf(ranks, 0) != 1 || countOf(ranks, 1) != 1 || countOf(ranks, 2) != 1 || countOf(ranks, 6) != 1
					|| countOf(ranks, 7) != 1 || countOf(ranks, 8) != 1)
				return false;
		}
		game.fanFlags[63] = false;
		game.fanFlags[70] = false;
		game.fanFlags[72] = false;
		game.fanFlags[76] = false;
		return true;
	}

	/**
	 * Three chows in one suit, each starting one or two ranks above the one before.
	 */
	public final boolean isPureShiftedChows() {
		if (!game.fanFlags[30])
			return false;
		int[] starts = game.getSequenceStarts();
		for (int step = 1; step <= 2; step++)
			for (int k = 0; k < 4; k++)
				if (starts[k] != -1 && starts[k] % 10 + 2 * step <= 6 && contains(starts, starts[k] + step) && contains(starts, starts[k] + 2 * step))
					return true;
		return false;
	}

	/**
	 * Pungs of the same rank in all three suits.
	 */
	public final boolean isTriplePung() {
		if (!game.fanFlags[32])
			return false;
		if (!inThreeSuits(game.getTripletTiles(), 8, 0))
			return false;
		game.fanFlags[65] = false;
		return true;
	}

	/**
	 * Only number tiles 6 to 9.
	 */
	public final boolean isUpperFour() {
		if (!game.fanFlags[36] || !allTiles(5, 8))
			return false;
		game.fanFlags[76] = false;
		return true;
	}

	/**
	 * Only number tiles 1 to 4.
	 */
	public final boolean isLowerFour() {
		if (!game.fanFlags[37] || !allTiles(0, 3))
			return false;
		game.fanFlags[76] = false;
		return true;
	}

	/**
	 * Pungs of three winds.
	 */
	public final boolean isBigThreeWinds() {
		if (!game.fanFlags[38])
			return false;
		int[] pungs = game.getTripletTiles();
		int winds = 0;
		for (int k = 0; k < 4; k++)
			if (pungs[k] >= 30 && pungs[k] <= 33)
				winds++;
		if (winds < 3)
			return false;
		game.fanFlags[73] = false;
		return true;
	}

	/**
	 * Chows 1-2-3, 4-5-6 and 7-8-9, each in a different suit.
	 */
	public final boolean isMixedStraight() {
		if (!game.fanFlags[39])
			return false;
		int[] starts = game.getSequenceStarts();
		for (int a = 0; a < 3; a++)
			for (int b = 0; b < 3; b++)
				if (a != b && contains(starts, a * 10) && contains(starts, b * 10 + 3) && contains(starts, (3 - a - b) * 10 + 6))
					return true;
		return false;
	}

	/**
	 * Only tiles that look the same upside down: dots 1, 2, 3, 4, 5, 8, 9, bamboo 2, 4, 5, 6, 8, 9
	 * and the white dragon.
	 */
	public final boolean isReversible() {
		if (!game.fanFlags[40])
			return false;
		int[] allowed = { 0, 1, 2, 3, 4, 7, 8, 11, 13, 14, 15, 17, 18, 36 };
		for (int k = 0; k <= 13; k++)
			if (!contains(allowed, game.meldTiles[k]))
				return false;
		game.fanFlags[75] = false;
		return true;
	}

	/**
	 * The same chow in all three suits.
	 */
	public final boolean isMixedTripleChow() {
		if (!game.fanFlags[41])
			return false;
		if (!inThreeSuits(game.getSequenceStarts(), 6, 0))
			return false;
		game.fanFlags[70] = false;
		return true;
	}

	/**
	 * Pungs in the three suits whose ranks step up by one, in any order of suits.
	 */
	public final boolean isMixedShiftedPungs() {
		return game.fanFlags[42] && inThreeSuits(game.getTripletTiles(), 8, 1);
	}

	/**
	 * Four pungs or kongs and a pair.
	 */
	public final boolean isAllPungs() {
		if (!game.fanFlags[48])
			return false;
		int[] pungs = game.getTripletTiles();
		return pungs[3] != -1;
	}

	/**
	 * Number tiles of one suit and honours.
	 */
	public final boolean isHalfFlush() {
		if (!game.fanFlags[49])
			return false;
		int suit = -1;
		boolean honour = false;
		for (int k = 0; k <= 13; k++) {
			int tile = game.meldTiles[k];
			if (tile >= 30)
				honour = true;
			else if (suit == -1)
				suit = tile / 10;
			else if (suit != tile / 10)
				return false;
		}
		return honour && suit != -1;
	}

	/**
	 * Chows in the three suits whose starts step up by one rank, in any order of suits.
	 */
	public final boolean isMixedShiftedChows() {
		return game.fanFlags[50] && inThreeSuits(game.getSequenceStarts(), 6, 1);
	}

	/**
	 * All three suits, a wind and a dragon.
	 */
	public final boolean isAllTypes() {
		if (!game.fanFlags[51])
			return false;
		boolean[] types = new boolean[5];
		for (int k = 0; k <= 13; k++) {
			int tile = game.meldTiles[k];
			types[tile >= 34 ? 4 : tile / 10] = true;
		}
		return types[0] && types[1] && types[2] && types[3] && types[4];
	}

	/**
	 * Four claimed melds, won on a discard.
	 */
	public final boolean isMeldedHand() {
		if (!game.fanFlags[52] || game.selfDrawn)
			return false;
		for (int g = 0; g < 12; g += 3)
			if (!isClaimed(g))
				return false;
		game.fanFlags[79] = false;
		return true;
	}

	/**
	 * Pungs of two dragons.
	 */
	public final boolean isTwoDragonPungs() {
		if (!game.fanFlags[54] || dragonPungs() < 2)
			return false;
		game.fanFlags[59] = false;
		return true;
	}

	/**
	 * A terminal or honour in every group and in the pair.
	 */
	public final boolean isOutsideHand() {
		if (!game.fanFlags[55] || !isTerminalOrHonour(game.meldTiles[12]))
			return false;
		for (int g = 0; g < 12; g += 3)
			if (!isTerminalOrHonour(game.meldTiles[g]) && !isTerminalOrHonour(game.meldTiles[g + 2]))
				return false;
		return true;
	}

	/**
	 * Nothing claimed and self-drawn.
	 */
	public final boolean isFullyConcealed() {
		if (!game.fanFlags[56] || !game.selfDrawn || hasClaimedMeld())
			return false;
		game.fanFlags[62] = false;
		game.fanFlags[80] = false;
		return true;
	}

	/**
	 * Two melded kongs.
	 */
	public final boolean isTwoMeldedKongs() {
		if (!game.fanFlags[57] || game.countInRange(game.winnerSeat, -10, 0, 13) != 2)
			return false;
		game.fanFlags[74] = false;
		return true;
	}

	/**
	 * No copy of the winning tile is left in the wall.
	 */
	public final boolean isLastTile() {
		return game.fanFlags[58] && game.countTile(winningTile()) == 0;
	}

	/**
	 * A pung of dragons.
	 */
	public final boolean isDragonPung() {
		return game.fanFlags[59] && dragonPungs() > 0;
	}

	/**
	 * Nothing claimed.
	 */
	public final boolean isConcealedHand() {
		return game.fanFlags[62] && !hasClaimedMeld();
	}

	/**
	 * Four chows and a pair that is no honour.
	 */
	public final boolean isAllChows() {
		if (!game.fanFlags[63] || game.countSequences() != 4 || game.meldTiles[12] >= 30)
			return false;
		game.fanFlags[76] = false;
		return true;
	}

	/**
	 * All four copies of one tile in the hand without being a kong.
	 */
	public final boolean isTileHog() {
		if (!game.fanFlags[64])
			return false;
		for (int k = 0; k <= 13; k++)
			if (game.countInRange(5, game.meldTiles[k], 0, 13) == 4)
				return true;
		return false;
	}

	/**
	 * Pungs of the same rank in two suits.
	 */
	public final boolean isDoublePung() {
		if (!game.fanFlags[65])
			return false;
		int[] pungs = game.getTripletTiles();
		for (int k = 0; k < 4; k++)
			if (pungs[k] != -1 && (pungs[k] < 20 && contains(pungs, pungs[k] + 10) || pungs[k] < 10 && contains(pungs, pungs[k] + 20)))
				return true;
		return false;
	}

	public final boolean isTwoConcealedPungs() {
		return game.fanFlags[66] && concealedPungCount() >= 2;
	}

	/**
	 * One concealed kong.
	 */
	public final boolean isConcealedKong() {
		return game.fanFlags[67] && game.countInRange(game.winnerSeat, -11, 0, 13) == 1;
	}

	/**
	 * No terminals and no honours.
	 */
	public final boolean isAllSimples() {
		if (!game.fanFlags[68])
			return false;
		for (int k = 0; k <= 13; k++)
			if (isTerminalOrHonour(game.meldTiles[k]))
				return false;
		game.fanFlags[76] = false;
		return true;
	}

	/**
	 * Two chows in one suit that make six tiles in a row.
	 */
	public final boolean isShortStraight() {
		if (!game.fanFlags[71])
			return false;
		int[] starts = game.getSequenceStarts();
		for (int k = 0; k < 4; k++)
			if (starts[k] != -1 && starts[k] % 10 <= 3 && contains(starts, starts[k] + 3))
				return true;
		return false;
	}

	/**
	 * Exactly one of the three number suits is missing.
	 */
	public final boolean isVoidedSuit() {
		if (!game.fanFlags[75])
			return false;
		int missing = 0;
		for (int suit = 0; suit < 3; suit++)
			if (suitCounts(suit, true).length == 0)
				missing++;
		return missing == 1;
	}

	public final boolean isNoHonors() {
		if (!game.fanFlags[76])
			return false;
		for (int k = 0; k <= 13; k++)
			if (game.meldTiles[k] >= 30)
				return false;
		return true;
	}

	/**
	 * The winning tile was the middle tile of a chow.
	 */
	public final boolean isClosedWait() {
		if (!game.fanFlags[78] || waitType() != 2)
			return false;
		int tile = winningTile();
		for (int g = game.handCounts[game.winnerSeat]; g < 12; g += 3)
			if (game.meldTiles[g + 1] == tile && game.meldTiles[g] == tile - 1 && game.meldTiles[g + 2] == tile + 1)
				return true;
		return false;
	}

	/**
	 * The winning tile completed the pair.
	 */
	public final boolean isSingleWait() {
		return game.fanFlags[79] && waitType() == 1 && game.meldTiles[12] == winningTile();
	}

	/**
	 * One fan for each two identical chows.
	 */
	public final int pureDoubleChowFan() {
		if (!game.fanFlags[69])
			return 0;
		int[] starts = game.getSequenceStarts();
		int fan = 0;
		for (int k = 0; k < 4; k++)
			for (int m = k + 1; m < 4; m++)
				if (starts[k] != -1 && starts[k] == starts[m])
					fan++;
		return fan;
	}

	/**
	 * One fan for each two chows of the same ranks in two suits.
	 */
	public final int mixedDoubleChowFan() {
		if (!game.fanFlags[70])
			return 0;
		int[] starts = game.getSequenceStarts();
		int fan = 0;
		for (int k = 0; k < 4; k++)
			for (int m = k + 1; m < 4; m++)
				if (starts[k] != -1 && starts[m] != -1 && starts[k] % 10 == starts[m] % 10 && starts[k] != starts[m])
					fan++;
		return fan;
	}

	/**
	 * One fan for each 1-2-3 and 7-8-9 chow pair in one suit.
	 */
	public final int twoTerminalChowsFan() {
		if (!game.fanFlags[72])
			return 0;
		int[] starts = game.getSequenceStarts();
		int fan = 0;
		for (int k = 0; k < 4; k++)
			for (int m = 0; m < 4; m++)
				if (starts[k] != -1 && starts[k] % 10 == 0 && starts[m] == starts[k] + 6)
					fan++;
		return fan;
	}

	/**
	 * One fan for each pung of terminals or winds.
	 */
	public final int terminalPungFan() {
		if (!game.fanFlags[73])
			return 0;
		int fan = 0;
		for (int g = 0; g < 12; g += 3)
			if (isPung(g) && game.meldTiles[g] < 34 && isTerminalOrHonour(game.meldTiles[g]))
				fan++;
		return fan;
	}

	/**
	 * The number of claimed kongs.
	 */
	public final int meldedKongFan() {
		if (!game.fanFlags[74])
			return 0;
		return game.countInRange(game.winnerSeat, -10, 0, 13);
	}

	private boolean isPung(int g) {
		return game.meldTiles[g] == game.meldTiles[g + 1] && game.meldTiles[g] == game.meldTiles[g + 2];
	}

	/**
	 * Groups below the winner's handCounts were claimed, except a concealed kong (-1, tile, -11).
	 */
	private boolean isClaimed(int g) {
		return g < game.handCounts[game.winnerSeat] && game.handTiles[g][game.winnerSeat] != -1;
	}

	private boolean hasClaimedMeld() {
		for (int g = 0; g < 12; g += 3)
			if (isClaimed(g))
				return true;
		return false;
	}

	private int winningTile() {
		return game.handTiles[13][game.winnerSeat];
	}

	private int waitType() {
		return game.selfDrawn ? game.selfWaitType : game.claimWaitType;
	}

	private int dragonPungs() {
		int[] pungs = game.getTripletTiles();
		int count = 0;
		for (int k = 0; k < 4; k++)
			if (pungs[k] >= 34)
				count++;
		return count;
	}

	/**
	 * True when every tile is a number tile with a rank from low to high.
	 */
	private boolean allTiles(int low, int high) {
		for (int k = 0; k <= 13; k++)
			if (game.meldTiles[k] >= 30 || game.meldTiles[k] % 10 < low || game.meldTiles[k] % 10 > high)
				return false;
		return true;
	}

	/**
	 * True when three of the tiles lie in three different suits with ranks r, r + step and
	 * r + 2 * step.
	 */
	private static boolean inThreeSuits(int[] tiles, int highestRank, int step) {
		for (int rank = 0; rank + 2 * step <= highestRank; rank++)
			for (int a = 0; a < 3; a++)
				for (int b = 0; b < 3; b++)
					if (a != b && contains(tiles, a * 10 + rank) && contains(tiles, b * 10 + rank + step)
							&& contains(tiles, (3 - a - b) * 10 + rank + 2 * step))
						return true;
		return false;
	}

	private static boolean isTerminalOrHonour(int tile) {
		return tile >= 30 || tile % 10 == 0 || tile % 10 == 8;
	}

	private static boolean contains(int[] values, int value) {
		return value >= 0 && countOf(values, value) > 0;
	}
}
