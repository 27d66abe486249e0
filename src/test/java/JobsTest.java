/*
 * Exercises the whole game through the Phone helper. Each test starts the MIDlet, presses keys,
 * waits for state codes and reads or sets fields by name. It then checks the outcome in the screen
 * objects or in record 1 of the "mjwap1" store, which savedInts decodes. deal, newRound, arrange
 * and win build rounds with known hands. arrange overwrites both hands and the wall and clears
 * canKong and canWin, so play after it depends only on the tiles the test chose.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * One test for each job of the game, driven from the keys of the running MIDlet.
 */
public class JobsTest {
	/**
	 * Short names for Phone's key codes, which Phone.press takes as arguments.
	 */
	private static final int LEFT_SOFT = Phone.LEFT_SOFT, RIGHT_SOFT = Phone.RIGHT_SOFT, UP = Phone.UP, DOWN = Phone.DOWN,
			LEFT = Phone.LEFT, RIGHT = Phone.RIGHT, FIRE = Phone.FIRE;
	/** Hands that can neither win nor claim from each other. */
	private static final int[] QUIET = { 0, 3, 6, 10, 13, 16, 20, 23, 26, 31, 32, 34, 35, 36 },
			OPPONENT = { 4, 4, 5, 5, 14, 14, 17, 17, 24, 24, 25, 25, 30 };

	@Test
	public void startShowsTheMainMenuWhoseEntriesWrap() throws Exception {
		Phone.start();
		Object menu = Phone.scene();
		assertEquals("MenuScreen", menu.getClass().getName());
		// LEFT from the first entry wraps to the last one, index 6, and two RIGHTs wrap past 0 to
		// reach 1.
		Phone.press(LEFT);
		assertEquals(6, Phone.getInt(menu, "selectedIndex"));
		Phone.press(RIGHT, RIGHT);
		assertEquals(1, Phone.getInt(menu, "selectedIndex"));
	}

	@Test
	public void theImagePoolWrapsToItsFirstImageAndTheDrawingHelpersPlaceTheirRegion() throws Exception {
		Object canvas = Phone.start();
		// The loop is stopped so that no frame redraws between the drawing calls and the pixel
		// reads.
		Phone.call(canvas, "stopGameLoop");
		// the menu took both images it loaded, so the next one is the first again
		Object panel = Phone.get(Phone.scene(), "data");
		// nextImage hands back the same Panel object, so the test can replace its image and size.
		assertSame(panel, Phone.call(canvas, "nextImage"));

		// a 4 by 2 image whose pixel at (x, y) has colour number y * 4 + x + 1
		int[] pixels = new int[8];
		for (int k = 0; k < 8; k++)
			pixels[k] = 0xff000000 | (k + 1) * 0x1f1f1f;
		Phone.set(panel, "image", Image.createRGBImage(pixels, 4, 2, false));
		Phone.set(panel, "width", 4);
		Phone.set(panel, "height", 2);
		// A new mutable image starts white, which colours reports as 0.
		Image screen = Image.createImage(20, 20);
		Phone.set(canvas, "graphics", screen.getGraphics());
		// frame 1 mirrors the 2 by 2 region at (1, 0); frame 8 turns the 2 by 1 region a quarter
		// clockwise into 1 by 2; drawImageClipped shows the image from (1, 1) at (5, 15)
		Phone.call(canvas, "drawSpriteFrame", 2, 2, 2, 2, 1, 0, panel, 1);
		Phone.call(canvas, "drawSpriteFrame", 10, 2, 2, 1, 1, 0, panel, 8);
		Phone.call(canvas, "drawImageClipped", 5, 15, 2, 1, 1, 1, Phone.get(panel, "image"));
		// Frame 1 turns the region 2, 3 over 6, 7 into 3, 2 over 7, 6.
		assertArrayEquals(new int[] { 3, 2, 7, 6 }, colours(screen, 2, 2, 2, 2));
		// The 2 by 1 region 2, 3, turned clockwise, stands as 2 above 3 in column 10, and column
		// 11 stays empty.
		assertArrayEquals(new int[] { 2, 0, 3, 0 }, colours(screen, 10, 2, 2, 2));
		// Row 14 stays empty, and row 15 gets colours 6 and 7 from (1, 1) and (2, 1).
		assertArrayEquals(new int[] { 0, 0, 6, 7 }, colours(screen, 5, 14, 2, 2));
	}

	/** The colour numbers of a region, 0 where nothing was drawn. */
	private static int[] colours(Image image, int x, int y, int width, int height) {
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, x, y, width, height);
		for (int k = 0; k < rgb.length; k++)
			rgb[k] = (rgb[k] & 0xffffff) == 0xffffff ? 0 : (rgb[k] & 0xff) / 0x1f;
		return rgb;
	}

	@Test
	public void aGameDealsTheChosenPatternForATicketOrARandomHand() throws Exception {
		Phone.start();
		Phone.press(FIRE);
		// FIRE on the first menu entry leads to state 40, with three candidate hands in
		// guessHands.
		Phone.waitFor(() -> Phone.state() == 40);
		Object table = Phone.table();
		byte[][] candidates = (byte[][]) Phone.get(table, "guessHands");
		assertEquals(3, candidates.length);
		// DOWN then FIRE chooses candidate 1 and spends a pattern ticket, leaving 1 of the 2 that
		// a fresh start shows.
		Phone.press(DOWN, FIRE);
		Phone.waitFor(() -> Phone.state() == 3);
		assertEquals(1, savedInts()[5]);
		int[] dealt = new int[13];
		int[] chosen = new int[13];
		for (int k = 0; k < 13; k++) {
			dealt[k] = hand(table)[k][0];
			chosen[k] = candidates[1][k];
		}
		// The deal may put the tiles in a different order, so both sides are sorted before the
		// thirteen tiles are compared.
		Arrays.sort(dealt);
		Arrays.sort(chosen);
		assertArrayEquals(chosen, dealt);

		Phone.start();
		Phone.press(FIRE);
		Phone.waitFor(() -> Phone.state() == 40);
		// Skipping the pattern with RIGHT_SOFT still reaches state 3, and the ticket count stays
		// at 2.
		Phone.press(RIGHT_SOFT);
		Phone.waitFor(() -> Phone.state() == 3);
		assertEquals(4, Phone.getInt(Phone.table(), "phase"));
		assertEquals(2, Phone.getInt("SaveData", "patternTickets"));
	}

	@Test
	public void aRoundPlaysThroughDiscardsAClaimAndADrawnWall() throws Exception {
		Object table = newRound();
		// The player's 36 sits in the last slot and is the tile FIRE discards. The opponent's lone
		// 3 fits the player's 1, 2, 4 and 5 as 1-2-3, 2-3-4 or 3-4-5.
		arrange(table, new int[] { 1, 2, 4, 5, 10, 13, 16, 20, 23, 26, 31, 32, 34, 36 },
				new int[] { 3, 14, 14, 15, 15, 24, 24, 30, 30, 33, 33, 35, 35 }, 36);
		Phone.press(FIRE);
		int[][] piles = (int[][]) Phone.get(table, "discards");
		assertEquals(36, piles[1][0]);
		// the opponent draws and discards its lone 3, which the player may chow three ways
		Phone.waitFor(() -> (Boolean) Phone.get(table, "canChow"));
		assertEquals(3, piles[1][1]);
		// The keys move to the second chow choice and confirm it. 2-3-4 becomes the claimed group
		// in slots 0 to 2, handCounts[0] is 3, and seat 1's discard count in row 0 drops to 0.
		Phone.press(RIGHT, FIRE, RIGHT, FIRE);
		assertEquals(3, ((int[]) Phone.get(table, "handCounts"))[0]);
		assertEquals(2, hand(table)[0][0]);
		assertEquals(3, hand(table)[1][0]);
		assertEquals(4, hand(table)[2][0]);
		assertEquals(0, piles[0][1]);

		((short[]) Phone.get(table, "tileWall"))[0] = 10;
		Phone.press(FIRE);
		Phone.waitFor(() -> Phone.getInt(table, "phase") == 100);
		Phone.press(FIRE);
		Phone.waitFor(() -> Phone.state() == 39);
	}

	@Test
	public void anOpponentWinPassesTheDealToItsSeat() throws Exception {
		Object table = newRound();
		int[] player = QUIET.clone();
		// The player's last slot holds a 30 instead of the 36. The opponent holds six pairs and a
		// lone 30, so a discarded 30 completes its hand.
		player[13] = 30;
		arrange(table, player, OPPONENT, 15);
		Phone.press(FIRE);
		Phone.waitFor(() -> Phone.state() == 17 && (Boolean) Phone.get(table, "playerLost"));
		Phone.press(RIGHT_SOFT);
		Phone.waitFor(() -> Phone.state() == 39);
		// The lost round passes the deal: dealerOffset becomes 1, the opponent's seat.
		assertEquals(1, Phone.getInt(table, "dealerOffset"));
		// skip the double and the pattern, then decline the swap prompt once the deal is shown
		Phone.press(RIGHT_SOFT, RIGHT_SOFT);
		Phone.waitFor(() -> Phone.state() == 3);
		Phone.press(RIGHT_SOFT);
		// the opponent, now dealer, discards first (a claim offered on it is passed), then the
		// player draws
		int[][] piles = (int[][]) Phone.get(table, "discards");
		// Each poll presses FIRE while seat 1 is active in phase 10, which passes the offered
		// claim. The wait ends once seat 1 has one discard and the player has drawn into slot 13.
		Phone.waitFor(() -> {
			if (Phone.getInt(table, "phase") == 10 && Phone.getInt(table, "activeSeat") == 1)
				Phone.press(FIRE);
			return piles[0][1] == 1 && Phone.getInt(table, "activeSeat") == 0 && hand(table)[13][0] != -1;
		});
		// The player is no longer dealer and has not discarded yet.
		assertEquals(0, piles[0][0]);
	}

	@Test
	public void itemsSwapAndPickTilesForTicketsAndAlertWithoutOne() throws Exception {
		Object table = deal();
		arrange(table, QUIET, OPPONENT, 15);
		// FIRE, DOWN, FIRE takes a swap, and savedInts()[6] shows one swap ticket left. QUIET has
		// no 15 and the wall holds only 15s, so exactly one 15 arrives.
		Phone.press(FIRE, DOWN, FIRE);
		assertEquals(1, savedInts()[6]);
		assertEquals(1, count(table, 15));

		// Each UP, UP, FIRE picks from the all-15 wall: the first pick leaves 1 pick ticket and
		// two 15s, the second leaves 0 tickets.
		Phone.press(UP, UP, FIRE);
		assertEquals(1, savedInts()[7]);
		assertEquals(2, count(table, 15));
		Phone.press(UP, UP, FIRE);
		assertEquals(0, savedInts()[7]);
		int[] before = column(hand(table));
		// With no pick ticket left, the third try raises pickTicketAlert and leaves the hand
		// unchanged.
		Phone.press(UP, UP, FIRE);
		assertTrue((Boolean) Phone.get("MahjongCanvas", "pickTicketAlert"));
		assertArrayEquals(before, column(hand(table)));
		// cancelling a pick gives back a one of dots too
		hand(table)[13][0] = 0;
		Phone.set("MahjongCanvas", "pickSuit", 0);
		// With pickSuit 0, the pick shows a 15 in slot 13; RIGHT_SOFT cancels it and restores the
		// 0.
		Phone.press(UP, UP);
		assertEquals(15, hand(table)[13][0]);
		Phone.press(RIGHT_SOFT);
		assertEquals(0, hand(table)[13][0]);
		// stepping through the dots reaches the one of dots as well
		short[] wall = (short[]) Phone.get(table, "tileWall");
		// Wall slots 1 and 2 now hold a 0 and a 3. With pickSuit 3, RIGHT steps to the 3 and LEFT
		// steps back to the 0.
		wall[1] = 0;
		wall[2] = 3;
		Phone.set("MahjongCanvas", "pickSuit", 3);
		Phone.press(UP, UP, RIGHT);
		assertEquals(3, hand(table)[13][0]);
		Phone.press(LEFT);
		assertEquals(0, hand(table)[13][0]);
	}

	@Test
	public void aPickLateInTheRoundLeavesTheWallCountAlone() throws Exception {
		Object table = newRound();
		arrange(table, QUIET, OPPONENT, 15);
		short[] wall = (short[]) Phone.get(table, "tileWall");
		// With 15 tiles left, the pick trades the player's 36 into wall slot 1 for a 15, so the
		// count in slot 0 is unchanged.
		wall[0] = 15;
		Phone.press(UP, UP, FIRE);
		assertEquals(1, count(table, 15));
		assertEquals(15, wall[0]);
		assertEquals(36, wall[1]);
	}

	@Test
	public void aWinScoresItsFansAndSavesCoinsAndBestScore() throws Exception {
		Object table = win();
		Vector<?> fans = (Vector<?>) Phone.get(table, "fans");
		int[] numbers = new int[fans.size()];
		for (int k = 0; k < numbers.length; k++) {
			String line = (String) fans.get(k);
			// The pattern keeps the last run of digits on each line: the line's fan, or 180 on the
			// last line.
			numbers[k] = Integer.parseInt(line.replaceAll(".*?(\\d+)\\D*$", "$1"));
		}
		// mixed triple chow 8, outside hand 4, fully concealed 4, pung of winds 1, single wait 1
		assertArrayEquals(new int[] { 8, 4, 4, 1, 1, 180 }, numbers);
		// The 180 from the last line is saved as bestScore, and coins end at 480.
		assertEquals(480, savedInts()[0]);
		assertEquals(180, savedInts()[1]);
		Phone.press(DOWN);
		assertEquals(1, Phone.getInt(table, "fanPage"));
	}

	@Test
	public void afterAWinTheGuessMovesTheBetAndTheChallengeBuysTheNextOpponent() throws Exception {
		Object table = win();
		// RIGHT_SOFT then FIRE starts the guess, which may win or lose, so coins end at 480 plus
		// or minus the 180.
		Phone.press(RIGHT_SOFT, FIRE);
		Phone.waitFor(() -> !(Boolean) Phone.get("MahjongCanvas", "betInProgress"));
		int coins = savedInts()[0];
		assertTrue(coins == 480 + 180 || coins == 480 - 180);
		// From state 33, FIRE buys the challenge: 100 coins go, and opponentLevel, slot 4, rises
		// to 2 with a leftFigure loaded.
		Phone.press(RIGHT_SOFT);
		assertEquals(33, Phone.state());
		Phone.press(FIRE);
		Phone.waitFor(() -> Phone.state() == 11);
		assertEquals(coins - 100, savedInts()[0]);
		assertEquals(2, savedInts()[4]);
		assertNotNull(Phone.get(table, "leftFigure"));
	}

	@Test
	public void theChallengeNeedsMoreCoinsThanItsPrice() throws Exception {
		win();
		RecordStore store = RecordStore.openRecordStore("mjwap1", false);
		byte[] record = store.getRecord(1);
		// Bytes 0 to 3 hold the coins int, big-endian as DataInputStream reads it, so this sets
		// coins to exactly the challenge price of 100.
		record[0] = record[1] = record[2] = 0;
		record[3] = 100;
		store.setRecord(1, record, 0, record.length);
		store.closeRecordStore();
		// POUND, FIRE at exactly the price shows the alert, and coins and opponentLevel stay at
		// 100 and 1.
		Phone.press(Phone.POUND, FIRE);
		assertEquals(33, Phone.state());
		assertTrue((Boolean) Phone.get("MahjongCanvas", "challengeCoinsAlert"));
		assertEquals(100, savedInts()[0]);
		assertEquals(1, savedInts()[4]);
	}

	@Test
	public void theRoundMenuContinuesPlaysSoundShowsHelpAndLeaves() throws Exception {
		arrange(newRound(), QUIET, OPPONENT, 15);
		// LEFT_SOFT opens the round menu (state 8) and FIRE continues the round (state 3).
		// LEFT_SOFT, DOWN, FIRE then reaches state 126, where LEFT_SOFT turns the music on.
		Phone.press(LEFT_SOFT);
		assertEquals(8, Phone.state());
		Phone.press(FIRE);
		assertEquals(3, Phone.state());
		Phone.press(LEFT_SOFT, DOWN, FIRE);
		assertEquals(126, Phone.state());
		Phone.press(LEFT_SOFT);
		assertTrue((Boolean) Phone.get(Phone.get(Phone.canvas(), "sound"), "playing"));
		// DOWN, FIRE opens state 125. RIGHT_SOFT, DOWN, FIRE reaches state 111, where LEFT_SOFT
		// leaves the round for the main menu in state 1.
		Phone.press(DOWN, FIRE);
		assertEquals(125, Phone.state());
		Phone.press(RIGHT_SOFT, DOWN, FIRE);
		assertEquals(111, Phone.state());
		Phone.press(LEFT_SOFT);
		Phone.waitFor(() -> Phone.scene().getClass().getName().equals("MenuScreen") && Phone.state() == 1);
	}

	@Test
	public void theShopSellsAnItemOnlyWhenTheCoinsCoverIt() throws Exception {
		Phone.start();
		Phone.press(RIGHT, FIRE);
		assertEquals(16, Phone.state());
		// The first FIRE buys a pattern ticket (2 to 3, coins to 100). The second finds 100 coins
		// too few, changes nothing and leaves a two-line hint.
		Phone.press(FIRE);
		assertEquals(100, savedInts()[0]);
		assertEquals(3, savedInts()[5]);
		Phone.press(FIRE);
		assertEquals(100, savedInts()[0]);
		assertEquals(3, savedInts()[5]);
		assertEquals(2, ((String[]) Phone.get("MenuScreen", "hints")).length);
	}

	@Test
	public void helpPagesAndAboutOpenAndReturn() throws Exception {
		Phone.start();
		Object menu = Phone.scene();
		// RIGHT, RIGHT, FIRE opens help in state 4, with more lines than fit on a page.
		Phone.press(RIGHT, RIGHT, FIRE);
		assertEquals(4, Phone.state());
		Object help = Phone.get("GameCanvas", "helpScreen");
		int lines = Phone.getInt(help, "lineCount");
		assertTrue(Phone.getInt(help, "linesPerPage") <= lines - 1);
		int frame = Phone.getInt(menu, "frameCount");
		// More than six frames go by, so the menu's loop keeps running under the help screen.
		Phone.waitFor(() -> Phone.getInt(menu, "frameCount") > frame + 6);
		// a text longer than a page scrolls one line a key
		String[] text = new String[40];
		Arrays.fill(text, "-");
		// A forty-line text replaces the help; two DOWNs and an UP leave topLine at 1.
		Phone.set(help, "lines", text);
		Phone.set(help, "lineCount", 40);
		Phone.press(DOWN, DOWN, UP);
		assertEquals(1, Phone.getInt(help, "topLine"));
		// Leaving help drops helpScreen. Three RIGHTs from index 2 reach entry 5, which opens
		// state 6.
		Phone.press(RIGHT_SOFT);
		assertEquals(1, Phone.state());
		assertNull(Phone.get("GameCanvas", "helpScreen"));
		Phone.press(RIGHT, RIGHT, RIGHT, FIRE);
		assertEquals(6, Phone.state());
		Phone.press(RIGHT_SOFT);
		assertEquals(1, Phone.state());
	}

	@Test
	public void soundStartsAndStopsTheMusic() throws Exception {
		Object canvas = Phone.start();
		Object sound = Phone.get(canvas, "sound");
		Player player = (Player) Phone.get(sound, "player");
		// Three LEFTs from entry 0 wrap to entry 4, which opens state 97; LEFT_SOFT there starts
		// the Player.
		Phone.press(LEFT, LEFT, LEFT, FIRE);
		assertEquals(97, Phone.state());
		Phone.press(LEFT_SOFT);
		assertEquals(Player.STARTED, player.getState());
		// FIRE and RIGHT_SOFT return to the menu with playing false and the Player no longer
		// started.
		Phone.press(FIRE, RIGHT_SOFT);
		assertEquals(1, Phone.state());
		assertFalse((Boolean) Phone.get(sound, "playing"));
		assertTrue(player.getState() != Player.STARTED);
	}

	@Test
	public void exitAndMoreEndTheMidlet() throws Exception {
		Phone.start();
		Object first = Phone.midlet();
		// LEFT wraps to entry 6, and after FIRE, LEFT_SOFT asks in state 98. FIRE there ends the
		// MIDlet, after which Phone.midlet() no longer returns first.
		Phone.press(LEFT, FIRE, LEFT_SOFT);
		assertEquals(98, Phone.state());
		Phone.press(FIRE);
		Phone.waitFor(() -> Phone.midlet() != first);

		Phone.start();
		Object second = Phone.midlet();
		// Entry 3 ends the MIDlet as well.
		Phone.press(RIGHT, RIGHT, RIGHT, FIRE);
		Phone.waitFor(() -> Phone.midlet() != second);
		assertNotSame(first, second);
	}

	@Test
	public void hidingTheCanvasPausesAndFiveResumes() throws Exception {
		Object canvas = Phone.start();
		Object menu = Phone.scene();
		Display display = Display.getDisplay(Phone.midlet());
		// Showing another Displayable hides the canvas: the menu's stateCode becomes 73 and the
		// timer is dropped. Showing the canvas again brings the timer back, and FIRE then returns
		// to state 1.
		display.setCurrent(new Form("away"));
		Phone.waitFor(() -> Phone.getInt(menu, "stateCode") == 73 && Phone.get(canvas, "timer") == null);
		display.setCurrent((Displayable) canvas);
		Phone.waitFor(() -> Phone.get(canvas, "timer") != null);
		Phone.press(FIRE);
		assertEquals(1, Phone.state());
	}

	@Test
	public void savedDataOutlivesARestart() throws Exception {
		Phone.start();
		Phone.press(RIGHT, FIRE, FIRE);
		assertEquals(100, Phone.getInt("SaveData", "coins"));
		Phone.restart();
		assertEquals(300, Phone.getInt("SaveData", "coins"));
		Phone.press(RIGHT, FIRE);
		assertEquals(100, Phone.getInt("SaveData", "coins"));
		assertEquals(3, Phone.getInt("SaveData", "patternTickets"));
	}

	/** Starts a round with a random hand, up to the swap prompt. */
	private static Object deal() throws Exception {
		Phone.start();
		Phone.press(FIRE);
		Phone.waitFor(() -> Phone.state() == 40);
		Phone.press(RIGHT_SOFT);
		Phone.waitFor(() -> Phone.state() == 3);
		return Phone.table();
	}

	/** Starts a round with a random hand and declines the swap. */
	private static Object newRound() throws Exception {
		Object table = deal();
		// RIGHT_SOFT at the swap prompt declines the swap.
		Phone.press(RIGHT_SOFT);
		return table;
	}

	/**
	 * The player's turn of a new round with known hands: the player's 14 tiles, the opponent's 13,
	 * and every wall tile set to wallTile.
	 */
	private static void arrange(Object table, int[] player, int[] opponent, int wallTile) {
		int[][] hand = hand(table);
		for (int k = 0; k < 14; k++) {
			hand[k][0] = player[k];
			if (k < 13)
				hand[k][1] = opponent[k];
		}
		short[] wall = (short[]) Phone.get(table, "tileWall");
		// Slot 0 of tileWall holds the count of tiles left, and slots 1 up to that count are
		// overwritten.
		for (int k = 1; k <= wall[0]; k++)
			wall[k] = (short) wallTile;
		// Clears the flags computed for the random deal, so they offer no kong or win on the
		// arranged hand.
		Phone.set(table, "canKong", false);
		Phone.set(table, "canWin", false);
	}

	/**
	 * The player wins on a self-drawn 33: the opponent discards its lone 31, and the player draws
	 * from a wall of 33s and declares the win.
	 */
	private static Object win() throws Exception {
		Object table = newRound();
		arrange(table, new int[] { 0, 1, 2, 10, 11, 12, 20, 21, 22, 30, 30, 30, 33, 36 }, new int[] { 4, 4, 5, 5, 14, 14, 15, 15, 24, 24, 25,
				25, 31 }, 33);
		// FIRE throws away the 36 in the last slot, which leaves the lone 33 to pair with the
		// drawn one; LEFT, FIRE on the offer then declares the win.
		Phone.press(FIRE);
		Phone.waitFor(() -> (Boolean) Phone.get(table, "canWin"));
		Phone.press(LEFT, FIRE);
		Phone.waitFor(() -> Phone.state() == 17 && Phone.getInt(table, "roundScore") != 0);
		return table;
	}

	private static int count(Object table, int tile) {
		int n = 0;
		for (int k = 0; k < 14; k++)
			if (hand(table)[k][0] == tile)
				n++;
		return n;
	}

	private static int[][] hand(Object table) {
		return (int[][]) Phone.get(table, "handTiles");
	}

	private static int[] column(int[][] hand) {
		int[] tiles = new int[14];
		for (int k = 0; k < 14; k++)
			tiles[k] = hand[k][0];
		return tiles;
	}

	/**
	 * Record 1 of "mjwap1" as saved: coins, bestScore, presetDeals, difficulty, opponentLevel, then
	 * the pattern, swap, pick and double tickets.
	 */
	private static int[] savedInts() throws Exception {
		RecordStore store = RecordStore.openRecordStore("mjwap1", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		int coins = in.readInt(), bestScore = in.readInt();
		// The unnamed byte, int and two bytes are read only to keep later offsets in step;
		// difficulty and opponentLevel are single bytes.
		in.readByte();
		int presetDeals = in.readInt(), difficulty = in.readByte(), opponentLevel = in.readByte();
		in.readInt();
		in.readByte();
		in.readByte();
		return new int[] { coins, bestScore, presetDeals, difficulty, opponentLevel, in.readByte(), in.readByte(), in.readByte(), in.readByte() };
	}
}
