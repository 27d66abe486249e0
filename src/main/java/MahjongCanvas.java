/*
 * Runs a two-seat mahjong table on a 240 by 320 Java ME canvas. It covers dealing from a 136-tile
 * wall, player and AI turns, claims of chow, pong, kong and win, and fan scoring. It also drives
 * the screens around a round: item-ticket prompts, a pattern picker, a big-or-small dice bet, an
 * opponent challenge, pause, help and exit. The scene framework calls three entry points:
 * handleKey turns key codes into moves according to stateCode, reset runs once per frame to
 * advance AI timers and draw the current state, and update fills the sprite panels and loads saved
 * data. All table state lives in shared arrays, chiefly tileWall, handTiles indexed [slot][seat],
 * discards and meldTiles, which the helpers read and rewrite in place. The win tests copy and
 * restore handTiles because the shape tests reorder it.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * GameScene subclass whose stateCode selects both the key handling in handleKey and the drawing in
 * reset. The inherited canvas, graphics, items, subState and frameCount fields are used
 * throughout.
 */
public final class MahjongCanvas extends GameScene {

	/**
	 * Read with field 2, which is Calendar.MONTH, so the monthly reset in update and the stamp
	 * taken after a challenge both compare month numbers.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * 73-byte table persisted under the record name PicRes. Entry 0 counts how many entries have
	 * been drawn so far. Entries 1..72 are a permutation that drawResult shuffles one step further
	 * for each fan won.
	 */
	private byte[] picCache = null;
	private Image soundImage;
	private int fanCount = 0;
	/**
	 * Seat whose turn it is: 0 is the player and 1 the AI. It is also the column index into
	 * handTiles and discards, so changing it changes which hand every helper works on.
	 */
	private int activeSeat;
	/**
	 * Round progress as set here: 3 after startRound, 4 once the deal animation ends, 10 while the
	 * player has a claim prompt, 20 when declareWin runs, 30 after the next table draw, and 100
	 * when the wall runs out. aiTurn acts only in phase 4, and handleGameKey restarts the round on
	 * confirm in phases 30 and 100.
	 */
	private int phase;
	/**
	 * Frame counter used for pacing. The deal animation lasts 15 frames, an AI action fires when
	 * the counter reaches 5, and a queued claim resolves at 10. Code that sets it to -5 therefore
	 * adds ten frames of pause before the next AI action.
	 */
	private int waitTimer = 0;
	/**
	 * 1 when the active seat holds a fourteenth tile in slot 13 and must discard, 0 when it still
	 * has to draw or claim. Discards set it to 0, and draws, pongs and chows set it to 1.
	 */
	private int drawnThisTurn = 1;
	private int turnCount;
	/**
	 * Live wall. Entry 0 is the number of tiles left and entries 1..count hold tile codes. Draws
	 * and removals shift later entries down so the list stays packed. Codes are suit*10+rank: 0-8,
	 * 10-18 and 20-28 for the three suits, and 30-36 for the tiles that never join sequences.
	 */
	private short[] tileWall = new short[137];
	/**
	 * Hands indexed [slot][seat]. Slots below handCounts[seat] hold melds, three slots each. Slots
	 * handCounts..12 hold the concealed tiles, kept sorted, and slot 13 holds the drawn or claimed
	 * fourteenth tile. Meld slots can carry markers: -10 in the middle of an exposed or added
	 * kong, and -1 and -11 around the face tile of a concealed kong.
	 */
	public int[][] handTiles = new int[14][2];
	/**
	 * Discard piles indexed [index][seat]. Row 0 holds each seat's count and rows 1..count hold
	 * the tiles, so discards[discards[0][s]][s] is seat s's latest discard. A claim takes that
	 * tile by decrementing the count.
	 */
	private int[][] discards = new int[40][2];
	/**
	 * Meld slot count per seat. Every change is += 3 or a reset to 0, so it is always a multiple
	 * of 3; a kong also fits in three slots thanks to its marker.
	 */
	public int[] handCounts = new int[2];
	/**
	 * Slot under the player's cursor, ranging from handCounts[0] to 13; 13 selects the freshly
	 * drawn tile.
	 */
	private int cursorPos = 13;
	/**
	 * Seat whose queued claim aiTurn applies once waitTimer reaches 10, or -1 when nothing is
	 * queued.
	 */
	private int pendingSeat = -1;
	/**
	 * Index into chowOptions of the lower of the two hand tiles in the chow being chosen; -1 when
	 * no choice is open.
	 */
	private int chowChoice = -1;
	/**
	 * Claim-menu cursor: 1 declines (draws or passes), 2 chow, 3 pong, 4 kong, 5 win. The same
	 * numbers drive the branches in handleGameKey and the highlight offsets in drawMenu.
	 */
	private int menuIndex = 1;
	/**
	 * Set when a draw fails and also when drawTile or drawMeldTile meets a code outside the tile
	 * set. reset then moves the round to phase 100 and shows the over banner.
	 */
	private boolean wallEmpty;
	/**
	 * The four can* flags are the claim options offered to the player. While any of them is true,
	 * handleGameKey sends keys to the claim menu instead of the hand.
	 */
	private boolean canChow;
	private boolean canKong;
	private boolean canPong;
	private boolean canWin;
	/**
	 * Winning hand as laid out by canFormMelds and declareWin: four groups of three in slots 0..11
	 * and the pair in 12..13. Scoring reads it through countInRange and indexOfInRange with seat
	 * argument 5.
	 */
	public int[] meldTiles = new int[14];
	/**
	 * Queued AI claim: 1 pong, 2 exposed kong from a discard, 3 kong from the hand, 4 chow, and 0
	 * when none is queued.
	 */
	private int pendingAction = 0;
	public int winnerSeat;
	/**
	 * Points of the last win, fans times multiplier, doubled with the double ticket. Zero means
	 * drawResult has not scored the hand yet, so the value also gates the one-time scoring there.
	 */
	private int roundScore;
	private int displayedScore;
	public boolean selfDrawn;
	private int lastCallSeat = 1;
	private int callCounter = 20;
	/**
	 * Chow choices for the player. Entry 0 holds how many tiles follow (3 or 4), and entries c and
	 * c+1 are the two hand tiles of choice c, which gives chowOptions[0]-1 choices.
	 */
	private int[] chowOptions = new int[5];
	/**
	 * Speech sprite shown by drawPendingAction: 1 after a chow claim, 2 pong, 3 kong, 4 while a
	 * win on a discard is announced, 5 while an AI self-draw is announced, and 0 for none.
	 */
	private int pendingEffect;
	/**
	 * Seat that starts each round; advanceWind moves it after a round the other seat won.
	 */
	private int dealerOffset = 0;
	/**
	 * Value 0..3 that advances when the dealer seat wraps back to 0. It selects the icon column
	 * drawTable shows.
	 */
	private int prevailingWind = 0;
	/**
	 * Per-fan permission flags, which startRound sets all true. Each scoring test checks its flag
	 * before granting a fan and clears the flags of fans its own fan excludes. The order of tests
	 * in scoreHand therefore decides which lower fans can still count.
	 */
	public boolean[] fanFlags = new boolean[82];
	/**
	 * Frame counter raised in reset. drawFlash shows the claim sprite while the counter is within
	 * 10 of animStartTime, and the result screen waits for it to pass 50, or 35 after an AI win.
	 */
	private int animDelay = 20;
	private long animStartTime = 0L;
	/**
	 * Speech frame for drawFlash: 0 chow, 1 pong, 2 kong, 4 win.
	 */
	private byte drawType = 0;
	/**
	 * Frames a win announcement stays up before play moves on: 3 after a deal, 15 when the
	 * player's discard is won on.
	 */
	private byte announceTicks = 3;
	private boolean winOnDiscard = false;
	private Vector fans = new Vector();
	/**
	 * Points per fan. scoreHand sets it to 10 before counting.
	 */
	private int multiplier = 10;
	/**
	 * Page of four fan lines shown on the result screen; lastFanPage is the last valid page.
	 */
	private byte fanPage = 0;
	private byte lastFanPage = 0;
	private byte pauseMenuIndex = 0;
	/**
	 * Shape found by the latest special-hand test. scoreHand reads these flags to choose a scoring
	 * path.
	 */
	private boolean isSevenPairs;
	private boolean isThirteenOrphans;
	public boolean isIrregular;
	/**
	 * Sprite panels that update fills in a fixed order. The drawing code reads their width and
	 * height for placement.
	 */
	private Panel tileBack = null;
	private Panel tileFaces = null;
	private Panel windIcons = null;
	private Panel bigTileFaces = null;
	private Panel tileRim = null;
	private Panel meldBack = null;
	private Panel speechIcons = null;
	private Panel actionBar = null;
	private Panel digits = null;
	private Panel menuPanel = null;
	private Panel menuPointer = null;
	private Panel overBanner = null;
	private Panel scrollArrow = null;
	private Panel tableBar = null;
	private Image leftFigure = null;
	private Image background = null;
	/**
	 * Delegate for most of the fan tests and for the all-knitted shape test. update builds it with
	 * a reference to this canvas.
	 */
	private HandScorer scorer = null;
	private StringBuffer scrollTextBuffer;
	private StringBuffer xuanyao;
	/**
	 * Limit read from field 2 of the mid property. It caps SaveData.difficulty and gates the
	 * monthly reset in update.
	 */
	private byte maxRound = 50;
	/**
	 * Field 5 of the mid property. scrollRepeat is reloaded from it whenever a marquee restarts.
	 */
	private byte tar = 1;
	private byte style = 1;
	/**
	 * Set in the constructor from the Bid property with its two four-character halves swapped, so
	 * ABCDEFGH becomes EFGHABCD. It falls back to fixed codes when the property is missing or too
	 * short.
	 */
	private static String serviceCode = "";
	private byte scrollRepeat = 0;
	private int scrollTextX = 176;
	private int roundsPlayed = 0;
	private Image exitImage;
	private boolean iclike = false;
	/**
	 * Opponent level whose challenge costs 1000.
	 */
	private static int lastOpponent = 10;
	/**
	 * Polled by the sending screen: -2 returns to state 19, and 1 stores sentCount and then either
	 * deals or returns.
	 */
	private static byte sendResult = -1;
	private static boolean playerLost = false;
	private static boolean presetDealUsed = false;
	private boolean isFirstEntryGame = true;
	private static String diceResultText = "";
	private static int blinkTimer = 0;
	private static int alertTimer = 0;
	private static int challengeCost = 0;
	private static byte betChoice = 0;
	private static boolean betInProgress = false;
	private static boolean betOnBig = true;
	private static boolean betWon = false;
	private static int bet = 0;
	private static int compareCount = 0;
	private static int diceValue = 0;
	private static boolean challengeCoinsAlert = false;
	/**
	 * Candidate opening hands that loadHands loads for the pattern screen. Row patternIndex is
	 * dealt when a pattern ticket is spent.
	 */
	private byte[][] guessHands = null;
	/**
	 * Number of candidate hands; drawTileSelection shows three rows.
	 */
	private static byte handCount = 3;
	/**
	 * Tile last tried by isWinningHand. claimWaitType records how that tile fitted the winning
	 * shape and is package-visible.
	 */
	private int claimTile;
	int claimWaitType = -1;
	/**
	 * Drawn tile last tested by checkSelfWin, with selfWaitType coded the same way as
	 * claimWaitType.
	 */
	private int selfDrawTile;
	int selfWaitType = -1;
	private static boolean sendConfirm;
	private static int sentCount;
	private static boolean noPatternAlert;
	private static int noPatternTimer;
	/**
	 * One byte per hand slot, set to 1 when the slot is marked for swapping. It is allocated when
	 * the deal animation ends.
	 */
	private byte[] swapMarks = null;
	private byte patternIndex = 0;
	/**
	 * Number of marked slots, kept between 0 and 5 by the toggle in handleGameKey.
	 */
	private int swapCount = 0;
	private static boolean swapMode;
	private static boolean swapPrompt;
	private static boolean pickMode;
	private static int pickSuit;
	private static String[] suitNames;
	private static boolean doubleUsed;
	private static int pickOriginalTile;
	private static boolean pickTicketAlert;
	private static boolean swapTicketAlert;
	private static boolean doubleTicketAlert;
	private static int blinking;
	private byte loadingDots = 0;
	private int resultTimer = 0;
	/**
	 * X of the scrolling hint on the result screen. It moves left 3 px per frame and wraps back to
	 * 240 once the text has fully left the screen.
	 */
	private static int hintX;

	static {
		String[] ss = { "\u4eab\u53d7\u4e0e\u6f02\u4eaeMM\u6253\u9ebb", "\u5c06\u628a\u5979\u4eec\u8d62\u5230\"\u7cbe\u5149\"",
				"\u7684\u4e50\u8da3!\u6c38\u4e45\u8d2d\u4e70\u53ea", "\u97006\u5143(\u9700\u8fde\u7eed\u53d1\u9001",
				"\u4e09\u6761\u77ed\u4fe1\u6bcf\u67612\u5143),", "\u6e38\u620f\u4e2d\u4e0d\u518d\u6536\u53d6\u4efb",
				"\u4f55\u8d39\u7528.\u5f53\u524d\u53d1\u9001\u7b2c", "\u6761\u77ed\u4fe1,\u6536\u53d6\u4fe1",
				"\u606f\u8d392\u5143/\u6761." };
		// These statics are set only here, once per class load, so values such as swapMode,
		// pickMode and doubleUsed carry over from one MahjongCanvas instance to the next unless
		// the code resets them.
		sendConfirm = false;
		sentCount = 0;
		noPatternAlert = false;
		noPatternTimer = 0;
		swapMode = false;
		swapPrompt = false;
		pickMode = false;
		pickSuit = 0;
		// Labels for pickSuit 0..3, drawn as the suit menu beside the cursor in drawTable.
		suitNames = new String[] { "\u7b52", "\u6761", "\u4e07", "\u5b57" };
		doubleUsed = false;
		pickOriginalTile = -1;
		pickTicketAlert = false;
		swapTicketAlert = false;
		doubleTicketAlert = false;
		blinking = 0;
		hintX = 240;
	}

	/**
	 * Reads launch properties and lists the image resources. No image is loaded until update runs.
	 */
	public MahjongCanvas(GameCanvas gameCanvas) {
		canvas = gameCanvas;
		xuanyao = new StringBuffer();
		try {
			((MIDlet) (GameCanvas.midlet)).getAppProperty("Aid");
		} catch (Exception exception) {
		}
		// Takes characters 4..7 and then 0..3 of Bid. A Bid shorter than 8 characters throws, and
		// the catch picks the fallback.
		try {
			if ((serviceCode = ((MIDlet) (GameCanvas.midlet)).getAppProperty("Bid")) != null)
				serviceCode = (new StringBuffer(String.valueOf(serviceCode.substring(4, 8)))).append(serviceCode.substring(0, 4)).toString();
			else
				serviceCode = "10001000";
		} catch (Exception exception1) {
			serviceCode = "12345678";
		}
		// The mid property is a pipe-separated list. Only fields followed by a pipe are read, and
		// an empty first field stops the loop because indexOf returns 0. Example: a|b|30|c|d|2|1|
		// sets maxRound 30, tar 2 and style 1. A field that is not a byte ends parsing through the
		// catch and keeps the values set so far.
		try {
			String s;
			if ((s = ((MIDlet) (GameCanvas.midlet)).getAppProperty("mid")) != null) {
				int i;
				int j = s.indexOf("|");
				for (i = 0; j > 0; i++) {
					if (i == 0)
						s.substring(0, j);
					if (i == 2)
						maxRound = Byte.parseByte(s.substring(0, j));
					if (i == 5)
						tar = Byte.parseByte(s.substring(0, j));
					if (i == 6)
						style = Byte.parseByte(s.substring(0, j));
					s = s.substring(j + 1);
					j = s.indexOf("|");
				}
			}
		} catch (Exception exception2) {
		}
		scrollRepeat = tar;
		// The fourteen paths appear in the same order as the fourteen Panel fields update fills
		// from canvas.nextImage.
		items = new Vector();
		items.addElement("/res/paidi2.png");
		items.addElement("/res/userPai.png");
		items.addElement("/res/winds.png");
		items.addElement("/res/dapai.png");
		items.addElement("/res/rim.png");
		items.addElement("/res/paidi.png");
		items.addElement("/res/speakword.png");
		items.addElement("/res/cpgh.png");
		items.addElement("/res/Num.png");
		items.addElement("/res/RankRecommendMenu.png");
		items.addElement("/res/point.png");
		items.addElement("/res/over.png");
		items.addElement("/res/jiantou.png");
		items.addElement("/res/TableFragment.png");
	}

	public final void update() {
		// Saved data is loaded before the panels so the monthly check below sees current values.
		SaveData.initStore();
		SaveData.loadRecord();
		SaveData.closeStore();
		tileBack = canvas.nextImage();
		tileFaces = canvas.nextImage();
		windIcons = canvas.nextImage();
		bigTileFaces = canvas.nextImage();
		tileRim = canvas.nextImage();
		meldBack = canvas.nextImage();
		speechIcons = canvas.nextImage();
		actionBar = canvas.nextImage();
		digits = canvas.nextImage();
		menuPanel = canvas.nextImage();
		menuPointer = canvas.nextImage();
		overBanner = canvas.nextImage();
		scrollArrow = canvas.nextImage();
		tableBar = canvas.nextImage();
		scorer = new HandScorer(this);
		// When the month stored in lastLevel differs from the current month and mode is 0,
		// difficulty resets to 0, mode becomes 1 and the record is saved. The mode < maxRound test
		// only adds that maxRound must be positive.
		if (SaveData.lastLevel != calendar.get(2) && SaveData.mode < maxRound && SaveData.mode == 0) {
			SaveData.difficulty = 0;
			SaveData.mode++;
			SaveData.initStore();
			SaveData.saveRecord();
			SaveData.closeStore();
		}
	}

	/**
	 * Resets the canvas pool; all per-frame drawing and game stepping happen in reset.
	 */
	public final void render() {
		if (canvas != null)
			canvas.resetPool();
	}

	/**
	 * Dispatches a key code by stateCode. In-game keys go to handleGameKey, and states without a
	 * case ignore keys.
	 */
	public final void handleKey(int i) {
		switch (stateCode) {
		case 3: // '\003'
			handleGameKey(i);
			return;

		case 8: // '\b'
			// Confirm on the pause menu: 0 resumes, 1 opens the sound prompt, 2 builds a help
			// screen paged to 320 px, 3 opens the exit prompt. The prompt images are loaded on
			// first use only.
			if (i == 1024 || i == 0x4000) {
				switch (pauseMenuIndex) {
				case 0: // '\0'
					stateCode = 3;
					return;

				case 1: // '\001'
					stateCode = 126;
					if (soundImage == null)
						try {
							soundImage = Image.createImage("/res/soundAsk.png");
						} catch (IOException ioexception1) {
							ioexception1.printStackTrace();
						}
					return;

				case 2: // '\002'
					stateCode = 125;
					GameCanvas.helpScreen = new HelpText(canvas, 240, canvas.smallFont);
					GameCanvas.helpScreen.setupPaging(canvas.largeFont, 320);
					return;

				case 3: // '\003'
					stateCode = 111;
					if (exitImage == null)
						try {
							exitImage = Image.createImage("/res/exit.png");
						} catch (IOException ioexception) {
							ioexception.printStackTrace();
						}
					return;
				}
				return;
			}
			// Key 4 decrements and key 8 increments the pause selection, wrapping between 0 and 3.
			if (i == 4) {
				if (pauseMenuIndex > 0)
					pauseMenuIndex--;
				else
					pauseMenuIndex = 3;
				return;
			}
			if (i == 8) {
				if (pauseMenuIndex < 3)
					pauseMenuIndex++;
				else
					pauseMenuIndex = 0;
				return;
			}
			break;

		case 9: // '\t'
			// Confirm leaves the loading screen only once iclike is set; 0x800 clears the lost
			// flag and deals the next round at once.
			if ((i == 1024 || i == 0x4000) && iclike) {
				stateCode = 11;
				return;
			}
			if (i == 0x800) {
				playerLost = false;
				advanceWind();
				startRound(1);
				return;
			}
			break;

		case 11: // '\013'
			// The opponent screen accepts confirm only after resultTimer passes 10, about four
			// frames in, so a held key cannot skip it.
			if (i == 1024 && resultTimer > 10) {
				advanceWind();
				startRound(1);
				playerLost = false;
				iclike = false;
				resultTimer = 0;
				roundsPlayed++;
			}
			break;

		case 17: // '\021'
			// Result-screen keys work only after the round has settled in phase 30 or 100; keys 4
			// and 8 page the fan list.
			if (phase != 30 && phase != 100)
				break;
			if (i == 4) {
				if (fanPage > 0) {
					fanPage--;
					return;
				}
				break;
			}
			if (i == 8) {
				if (fanPage < lastFanPage) {
					fanPage++;
					return;
				}
				break;
			}
			// 0x800 opens the dice bet after a player win and otherwise starts the next round.
			// Every other key opens the challenge screen after a win, first raising displayedScore
			// to roundScore.
			if (i == 0x800) {
				if (!playerLost) {
					stateCode = 51;
				} else {
					advanceWind();
					startRound(1);
				}
				playerLost = false;
				return;
			}
			if (i != 1024 && i != 0x4000) {
				if (!playerLost) {
					if (displayedScore < roundScore)
						displayedScore = roundScore;
					stateCode = 33;
					return;
				}
				break;
			}
			if (!playerLost) {
				if (displayedScore < roundScore)
					displayedScore = roundScore;
				stateCode = 33;
				return;
			}
			break;

		case 19: // '\023'
			// Keys 4 and 8 flip sendConfirm. Confirm reloads the saved send count, deals with
			// startRound(1) and then moves to the sending screen, because the state is set again
			// after startRound.
			if (i == 8 || i == 4)
				sendConfirm = !sendConfirm;
			if (i == 1024 || i == 0x4000) {
				stateCode = 34;
				SaveData.initStore();
				SaveData.loadRecord();
				sentCount = SaveData.smsCount;
				startRound(1);
				SaveData.closeStore();
			}
			if (i == 0x800) {
				canvas.menuScreen.resetState();
				canvas.loader.enter(this, canvas.menuScreen);
				return;
			}
			break;

		case 33: // '!'
			if (i != 1024 && i != 0x4000) {
				if (i == 0x800) {
					challengeCoinsAlert = false;
					advanceWind();
					startRound(1);
					playerLost = false;
					return;
				}
				break;
			}
			if (!challengeCoinsAlert) {
				SaveData.initStore();
				SaveData.loadRecord();
				// lastOpponent is 10 and is tested first, so opponentLevel 10 costs 1000, not 800.
				// An opponentLevel outside 1..10 keeps the previous cost.
				if (SaveData.opponentLevel == lastOpponent)
					challengeCost = 1000;
				else if (SaveData.opponentLevel == 1 || SaveData.opponentLevel == 2)
					challengeCost = 100;
				else if (SaveData.opponentLevel == 3 || SaveData.opponentLevel == 4)
					challengeCost = 200;
				else if (SaveData.opponentLevel == 5 || SaveData.opponentLevel == 6)
					challengeCost = 400;
				else if (SaveData.opponentLevel == 7 || SaveData.opponentLevel == 8)
					challengeCost = 600;
				else if (SaveData.opponentLevel == 9 || SaveData.opponentLevel == 10)
					challengeCost = 800;
				// Coins must stay above zero after paying, so a player with exactly 1000 coins
				// cannot pay a 1000 challenge.
				if (SaveData.coins - challengeCost > 0) {
					challengeCoinsAlert = false;
					SaveData.coins -= challengeCost;
					SaveData.saveRecord();
					SaveData.closeStore();
					SaveData.initStore();
					SaveData.loadRecord();
					SaveData.closeStore();
					// Each paid challenge raises mode and difficulty. When difficulty reaches
					// maxRound-1, the current month goes into lastLevel and mode returns to 0,
					// which arms the monthly reset that update checks.
					SaveData.mode++;
					if (SaveData.difficulty < maxRound)
						SaveData.difficulty++;
					if (SaveData.difficulty == maxRound - 1) {
						SaveData.lastLevel = calendar.get(2);
						SaveData.mode = 0;
					}
					// opponentLevel cycles 1..10 and backgroundNumber 1..3. They pick
					// /res/<opponentLevel>.png and /res/bg<backgroundNumber>.png below.
					if (++SaveData.opponentLevel > 10 || SaveData.opponentLevel < 1)
						SaveData.opponentLevel = 1;
					if (++SaveData.backgroundNumber > 3)
						SaveData.backgroundNumber = 1;
					if (SaveData.opponentLevel > 10)
						SaveData.opponentLevel = 1;
					if (isFirstEntryGame)
						isFirstEntryGame = false;
					try {
						leftFigure = Image.createImage((new StringBuffer("/res/")).append(SaveData.opponentLevel).append(".png").toString());
						background = Image.createImage((new StringBuffer("/res/bg")).append(SaveData.backgroundNumber).append(".png").toString());
					} catch (IOException ioexception) {
						ioexception.printStackTrace();
					}
					SaveData.initStore();
					SaveData.saveRecord();
					SaveData.closeStore();
					// State 9 shows the loading screen until leftFigure is set, and the images
					// were just loaded above.
					stateCode = 9;
				} else {
					challengeCoinsAlert = true;
				}
				SaveData.closeStore();
				return;
			}
			break;

		case 39: // '\''
			// Confirm spends a double ticket if one is left; doubleUsed later makes drawResult
			// double roundScore. Without a ticket the alert shows and the prompt stays open.
			if (i == 1024 || i == 0x4000) {
				SaveData.initStore();
				SaveData.loadRecord();
				if (SaveData.doubleTickets - 1 >= 0) {
					SaveData.doubleTickets--;
					doubleUsed = true;
					stateCode = 40;
					SaveData.saveRecord();
				} else {
					doubleUsed = false;
					doubleTicketAlert = true;
				}
				SaveData.closeStore();
				return;
			}
			if (i == 0x800) {
				stateCode = 40;
				doubleUsed = false;
				return;
			}
			break;

		case 40: // '('
			if (i == 8) {
				// patternIndex cycles through the three candidate hands that drawTileSelection
				// shows.
				patternIndex = ++patternIndex > 2 ? (byte) 0 : patternIndex;
				return;
			}
			if (i == 4) {
				patternIndex = --patternIndex < 0 ? (byte) 2 : patternIndex;
				return;
			}
			// A pattern ticket deals guessHands[patternIndex] through startRound(3). Skipping
			// deals a fresh random hand through startRound(2) instead.
			if (i == 1024 || i == 0x4000) {
				SaveData.initStore();
				SaveData.loadRecord();
				if (SaveData.patternTickets - 1 >= 0) {
					SaveData.patternTickets--;
					SaveData.saveRecord();
					SaveData.closeStore();
					startRound(3);
					patternIndex = 0;
					return;
				}
				SaveData.closeStore();
				noPatternAlert = true;
				return;
			}
			if (i == 0x800) {
				patternIndex = 0;
				startRound(2);
				return;
			}
			break;

		// betChoice 0 bets the whole round score, 1 bets half (roundScore >> 1, so 75 gives 37),
		// and 2 leaves.
		case 51: // '3'
			if (i == 4) {
				if ((betChoice = --betChoice < 0 ? (byte) 2 : betChoice) == 0)
					bet = roundScore;
				else if (betChoice == 1)
					bet = roundScore >> 1;
			}
			if (i == 8) {
				if ((betChoice = ++betChoice > 2 ? (byte) 0 : betChoice) == 0) {
					bet = roundScore;
					return;
				}
				if (betChoice == 1) {
					bet = roundScore >> 1;
					return;
				}
				break;
			}
			if (i == 0x800) {
				stateCode = 33;
				return;
			}
			// Keys 1 and 2 choose big or small.
			if (i == 1) {
				betOnBig = true;
				return;
			}
			if (i == 2) {
				betOnBig = false;
				return;
			}
			if (i != 1024 && i != 0x4000)
				break;
			// Confirms are ignored while a roll is still running; the dice screen clears
			// betInProgress when it finishes.
			if (betInProgress)
				return;
			betWon = false;
			if (betChoice == 0) {
				bet = roundScore;
			} else {
				if (betChoice != 1) {
					stateCode = 33;
					return;
				}
				bet = roundScore >> 1;
			}
			// larger bets have a lower chance to win
			int roll = canvas.randomInt(0, 100);
			// Example: a bet of 100 wins when the roll is at most 52, a bet of 150 when it is at
			// most 30, and a bet of 200 or more only when it is at most 5.
			if (bet <= 100) {
				if (roll <= 52)
					betWon = true;
			} else if (bet < 200) {
				if (roll <= 30)
					betWon = true;
			} else if (roll <= 5) {
				betWon = true;
			}
			betInProgress = true;
			return;

		case 73: // 'I'
			// Returns to the state saved in subState by the last frame and resumes paused sound.
			if (i == 0x4000) {
				stateCode = subState;
				if (canvas.sound.paused) {
					canvas.sound.play();
					canvas.sound.paused = false;
					return;
				}
			}
			break;

		case 111: // 'o'
			// 0x800 backs out to the pause menu; 1024 returns to the main menu and marks the next
			// entry as a first entry.
			if (i == 0x800) {
				stateCode = 8;
				exitImage = null;
				return;
			}
			if (i == 1024) {
				canvas.menuScreen.resetState();
				canvas.loader.enter(this, canvas.menuScreen);
				isFirstEntryGame = true;
				exitImage = null;
				return;
			}
			break;

		case 125: // '}'
			if (i == 0x800) {
				GameCanvas.helpScreen = null;
				stateCode = 8;
			}
			// Scrolling moves topLine and linesPerPage together, so the window keeps its height.
			// It stops at the top and at one line before lineCount.
			if (i == 4) {
				if (GameCanvas.helpScreen.topLine > 0) {
					GameCanvas.helpScreen.topLine--;
					GameCanvas.helpScreen.linesPerPage--;
					return;
				}
			} else if (i == 8 && GameCanvas.helpScreen.linesPerPage < GameCanvas.helpScreen.lineCount - 1) {
				GameCanvas.helpScreen.topLine++;
				GameCanvas.helpScreen.linesPerPage++;
				return;
			}
			break;

		case 126: // '~'
			// 1024 turns sound on and 0x800 turns it off; both return to the pause menu and drop
			// the prompt image.
			if (i == 1024) {
				stateCode = 8;
				canvas.sound.play();
				soundImage = null;
				return;
			}
			if (i == 0x800) {
				stateCode = 8;
				canvas.sound.stop();
				soundImage = null;
				return;
			}
			break;
		}
	}

	/**
	 * Adds i, which is negative for a lost bet, to the saved coin total and writes it back. Unlike
	 * drawResult, this method does not clamp the total.
	 */
	private static void addScore(int i) {
		SaveData.initStore();
		SaveData.loadRecord();
		System.out.println((new StringBuffer("score=")).append(i).append(",Rms.sumScore =").append(SaveData.coins).toString());
		SaveData.coins += i;
		SaveData.saveRecord();
		SaveData.closeStore();
		System.out.println((new StringBuffer("22 Rms.sumScore =")).append(SaveData.coins).toString());
	}

	/**
	 * Takes one copy of tile i out of the wall for a preset deal. It lowers the count, then finds
	 * the last matching entry and shifts the following entries down over it.
	 */
	private void removeTileFromWall(int i) {
		tileWall[0]--;
		int j = -100;
		for (int k = 1; k < tileWall[0]; k++) {
			if (tileWall[k] == i)
				j = k;
		}

		if (j > 0) {
			for (int l = j; l <= tileWall[0]; l++)
				tileWall[l] = tileWall[l + 1];

		}
	}

	/**
	 * Puts the first wall tile in pickSuit's code range (0 below 10, 1 from 10 to 19, 2 from 20 to
	 * 29, 3 from 30) into the cursor slot and returns it. If the wall holds no tile of that suit,
	 * the slot is left unchanged and 0 is returned.
	 */
	private int selectFirstTileOfSuit() {
		if (pickSuit == 0) {
			for (int i = 1; i < tileWall[0]; i++)
				if (tileWall[i] < 10) {
					handTiles[cursorPos][0] = tileWall[i];
					return tileWall[i];
				}

			return 0;
		}
		if (pickSuit == 1) {
			for (int j = 1; j < tileWall[0]; j++)
				if (tileWall[j] >= 10 && tileWall[j] < 20) {
					handTiles[cursorPos][0] = tileWall[j];
					return tileWall[j];
				}

			return 0;
		}
		if (pickSuit == 2) {
			for (int k = 1; k < tileWall[0]; k++)
				if (tileWall[k] >= 20 && tileWall[k] < 30) {
					handTiles[cursorPos][0] = tileWall[k];
					return tileWall[k];
				}

			return 0;
		}
		if (pickSuit == 3) {
			for (int l = 1; l < tileWall[0]; l++)
				if (tileWall[l] >= 30) {
					handTiles[cursorPos][0] = tileWall[l];
					return tileWall[l];
				}

			return 0;
		}
		return 0;
	}

	/**
	 * Returns 1 when the wall holds tile j within suit i, else 0.
	 */
	private int hasTileInSuit(int i, int j) {
		if (i == 0) {
			for (int k = 1; k < tileWall[0]; k++)
				if (tileWall[k] < 10 && j == tileWall[k])
					return 1;

			return 0;
		}
		if (i == 1) {
			for (int l = 1; l < tileWall[0]; l++)
				if (tileWall[l] >= 10 && tileWall[l] < 20 && j == tileWall[l])
					return 1;

			return 0;
		}
		if (i == 2) {
			for (int i1 = 1; i1 < tileWall[0]; i1++)
				if (tileWall[i1] >= 20 && tileWall[i1] < 30 && j == tileWall[i1])
					return 1;

			return 0;
		}
		if (i == 3) {
			for (int j1 = 1; j1 < tileWall[0]; j1++)
				if (tileWall[j1] >= 30 && j == tileWall[j1])
					return 1;

			return 0;
		}
		return 0;
	}

	/**
	 * In-game keys, taken in priority order: the swap prompt, then pick mode, then the player's
	 * hand, the claim menu and the chow chooser. Confirm in a settled phase starts the next round.
	 */
	private void handleGameKey(int i) {
		if (swapPrompt) {
			if (i != 1024 && i != 0x4000) {
				if (i == 0x800) {
					swapMode = false;
					swapPrompt = false;
				}
				return;
			}
			// Confirming the prompt enters swap mode with every mark cleared; 0x800 declines and
			// leaves swap mode off.
			swapMode = true;
			for (int i64 = 0; i64 < swapMarks.length; i64++)
				swapMarks[i64] = 0;

			swapCount = 0;
			swapPrompt = false;
			return;
		}
		if (pickMode && !swapMode) {
			// Key 4 moves pickSuit forward with wraparound, but only while no claim is open; key 8
			// moves it back. Each change jumps the cursor tile to the first wall tile of the new
			// suit.
			if (i == 4) {
				if (!canChow && !canKong && !canWin && !canPong) {
					pickSuit = ++pickSuit <= 3 ? pickSuit : 0;
					selectFirstTileOfSuit();
					return;
				}
			} else {
				if (i == 8) {
					pickSuit = --pickSuit >= 0 ? pickSuit : 3;
					selectFirstTileOfSuit();
					return;
				}
				// Keys 1 and 2 step the cursor tile down or up through its suit's codes, wrapping,
				// and stop at the first code still in the wall. Codes 9, 19 and 29 never occur in
				// the wall, so the search passes over them. After ten misses the tile returns to
				// its value from before the key.
				if (i == 1) {
					int k = handTiles[cursorPos][0];
					if (pickSuit == 0) {
						for (int k63 = 0; k63 < 10; k63++) {
							if (--handTiles[cursorPos][0] < 0)
								handTiles[cursorPos][0] = 9;
							if (hasTileInSuit(pickSuit, handTiles[cursorPos][0]) != 0)
								return;
							if (k63 == 9)
								handTiles[cursorPos][0] = k;
						}

						return;
					}
					if (pickSuit == 1) {
						for (int l63 = 0; l63 < 10; l63++) {
							if (--handTiles[cursorPos][0] < 10)
								handTiles[cursorPos][0] = 19;
							if (hasTileInSuit(pickSuit, handTiles[cursorPos][0]) != 0)
								return;
							if (l63 == 9)
								handTiles[cursorPos][0] = k;
						}

						return;
					}
					if (pickSuit == 2) {
						for (int i64 = 0; i64 < 10; i64++) {
							if (--handTiles[cursorPos][0] < 20)
								handTiles[cursorPos][0] = 29;
							if (hasTileInSuit(pickSuit, handTiles[cursorPos][0]) != 0)
								return;
							if (i64 == 9)
								handTiles[cursorPos][0] = k;
						}

						return;
					}
					if (pickSuit == 3) {
						for (int j64 = 0; j64 < 10; j64++) {
							if (--handTiles[cursorPos][0] < 30)
								handTiles[cursorPos][0] = 37;
							if (hasTileInSuit(pickSuit, handTiles[cursorPos][0]) != 0)
								return;
							if (j64 == 9)
								handTiles[cursorPos][0] = k;
						}

						return;
					}
				} else if (i == 2) {
					int l = handTiles[cursorPos][0];
					if (pickSuit == 0) {
						for (int k64 = 0; k64 < 10; k64++) {
							if (++handTiles[cursorPos][0] > 9)
								handTiles[cursorPos][0] = 0;
							if (hasTileInSuit(pickSuit, handTiles[cursorPos][0]) != 0)
								return;
							if (k64 == 9)
								handTiles[cursorPos][0] = l;
						}

						return;
					}
					if (pickSuit == 1) {
						for (int l64 = 0; l64 < 10; l64++) {
							if (++handTiles[cursorPos][0] > 19)
								handTiles[cursorPos][0] = 10;
							if (hasTileInSuit(pickSuit, handTiles[cursorPos][0]) != 0)
								return;
							if (l64 == 9)
								handTiles[cursorPos][0] = l;
						}

						return;
					}
					if (pickSuit == 2) {
						for (int i65 = 0; i65 < 10; i65++) {
							if (++handTiles[cursorPos][0] > 29)
								handTiles[cursorPos][0] = 20;
							if (hasTileInSuit(pickSuit, handTiles[cursorPos][0]) != 0)
								return;
							if (i65 == 9)
								handTiles[cursorPos][0] = l;
						}

						return;
					}
					if (pickSuit == 3) {
						for (int j65 = 0; j65 < 10; j65++) {
							if (++handTiles[cursorPos][0] > 36)
								handTiles[cursorPos][0] = 30;
							if (hasTileInSuit(pickSuit, handTiles[cursorPos][0]) != 0)
								return;
							if (j65 == 9)
								handTiles[cursorPos][0] = l;
						}

						return;
					}
				} else {
					// Confirm spends a pick ticket. The first wall entry equal to the chosen tile
					// becomes the hand's original tile, so the wall count stays the same. The hand
					// is then resorted and its kong and win options recomputed. Without a ticket,
					// the original tile is put back.
					if (i == 0x4000) {
						SaveData.initStore();
						SaveData.loadRecord();
						if (SaveData.pickTickets - 1 >= 0) {
							SaveData.pickTickets--;
							SaveData.saveRecord();
							int i1 = handTiles[cursorPos][0];
							boolean flag = false;
							for (int l1 = 1; l1 < tileWall[0]; l1++)
								if (tileWall[l1] == i1) {
									tileWall[l1] = (short) pickOriginalTile;
									flag = true;
									break;
								}

							if (!flag)
								System.out.println((new StringBuffer("\u66ff\u6362\u62cd\u5e93\u4e0d\u6210\u529f\uff0cpai[zj_foucs][0]=")).append(handTiles[cursorPos][0]).toString());
							sortRange(0, handCounts[0], 13);
							cursorPos = 13;
							canKong = hasQuadOrTriplet();
							canWin = checkSelfWin();
						} else {
							pickTicketAlert = true;
							if (pickOriginalTile != -1)
								handTiles[cursorPos][0] = pickOriginalTile;
						}
						SaveData.closeStore();
						pickMode = false;
						return;
					}
					// 0x800, or 4096 while picking, cancels and restores the tile remembered when
					// pick mode opened.
					if (i == 0x800 || i == 4096 && pickMode) {
						if (pickOriginalTile != -1)
							handTiles[cursorPos][0] = pickOriginalTile;
						pickMode = false;
						return;
					}
				}
			}
			return;
		}
		// Outside phases 30 and 100, or for any key other than 1024, 0x800 and 0x4000, keys act on
		// the table; otherwise the final branch deals a new round.
		if (phase != 30 && phase != 100 || i != 1024 && i != 0x800 && i != 0x4000) {
			if (!canChow && !canPong && !canKong && !canWin) {
				// Keys 1 and 2 move the cursor across slots handCounts[0]..13 with wraparound, but
				// only while the player holds a drawn tile.
				if (i == 1 && activeSeat == 0 && drawnThisTurn == 1) {
					cursorPos = cursorPos <= handCounts[0] ? 13 : cursorPos - 1;
				} else if (i == 2 && activeSeat == 0 && drawnThisTurn == 1) {
					cursorPos = cursorPos >= 13 ? handCounts[0] : cursorPos + 1;
				} else if (i == 0x4000 && activeSeat == 0 && drawnThisTurn == 1) {
					// Each marked slot trades its tile with a random wall entry, so the wall keeps
					// its size. A swap needs at least one mark and a swap ticket, and marks are
					// cleared in every case.
					if (swapMode) {
						if (swapCount < 1)
							return;
						SaveData.initStore();
						SaveData.loadRecord();
						if (SaveData.swapTickets - 1 >= 0) {
							SaveData.swapTickets--;
							SaveData.saveRecord();
							for (int k1 = 0; k1 < swapMarks.length; k1++)
								if (swapMarks[k1] == 1) {
									int pos = canvas.randomInt(1, tileWall[0]);
									short tile = tileWall[pos];
									tileWall[pos] = (short) handTiles[k1][0];
									handTiles[k1][0] = tile;
								}

							for (int l1 = 0; l1 < swapMarks.length; l1++)
								swapMarks[l1] = 0;

							swapCount = 0;
							sortRange(0, handCounts[0], 13);
							cursorPos = 13;
							canKong = hasQuadOrTriplet();
							canWin = checkSelfWin();
						} else {
							swapTicketAlert = true;
						}
						SaveData.closeStore();
						for (int l = 0; l < swapMarks.length; l++)
							swapMarks[l] = 0;

						swapMode = false;
						return;
					}
					// The cursor tile goes onto seat 0's pile, later slots shift down so slot 13
					// empties, and the remaining 13 tiles are resorted.
					turnCount++;
					discards[0][0]++;
					discards[discards[0][0]][0] = handTiles[cursorPos][0];
					for (int k = cursorPos; k < 13; k++)
						handTiles[k][0] = handTiles[k + 1][0];

					sortRange(0, handCounts[0], 12);
					cursorPos = 13;
					drawnThisTurn = 0;
					// winOnDiscard with announceTicks 15 makes reset() show the win effect for 15 frames
					// before the result screen.
					int j = findClaimingSeat();
					if (j != -1) {
						winOnDiscard = true;
						announceTicks = 15;
						declareWin(j);
						System.out.println(" ***\u8fd9\u662f\u7535\u8111\u80e1\u724c\u7684\u5730\u65b9<xx\u73a9\u5bb6\u70b9\u70ae\u80e1\u724c(\u8fd9\u4e2a\u5730\u65b9\u597d\u8c61\u4e0d\u80e1\u724c)>***");
					} else if (!checkKongClaim(-1) && !checkPongClaim(-1) && !checkChow()) {
						activeSeat++;
					}
				} else if (i == 8) {
					// In swap mode, key 8 toggles the mark on the cursor slot and refuses a sixth
					// mark.
					if (swapMode) {
						if (swapMarks[cursorPos] != 1) {
							if (swapCount + 1 <= 5) {
								swapCount++;
								swapMarks[cursorPos] = 1;
								return;
							}
						} else if (swapMarks[cursorPos] == 1) {
							swapMarks[cursorPos] = 0;
							swapCount--;
						}
						return;
					}
				} else if (i == 4 && !swapMode && !pickMode) {
					pickOriginalTile = handTiles[cursorPos][0];
					pickMode = true;
				}
				// 0x800 leaves swap mode and clears its marks; 1024 opens the pause menu during
				// the player's turn.
				if (i == 0x800) {
					if (swapMode) {
						swapMode = false;
						for (int l = 0; l < swapMarks.length; l++)
							swapMarks[l] = 0;
					}
				} else if (i == 1024 && activeSeat == 0) {
					stateCode = 8;
				}
			}
			if (canChow || canWin || canPong || canKong) {
				// Keys 1 and 2 move menuIndex and skip options not on offer, so 1 (decline) is
				// always reachable. Example: with only pong offered, key 2 from 1 skips 2 and
				// lands on 3.
				switch (i) {
				case 1: // '\001'
					menuIndex--;
					if (menuIndex <= 0)
						menuIndex = 5;
					if (menuIndex == 5 && !canWin)
						menuIndex--;
					if (menuIndex == 4 && !canKong)
						menuIndex--;
					if (menuIndex == 3 && !canPong)
						menuIndex--;
					if (menuIndex == 2 && !canChow)
						menuIndex = 1;
					return;

				case 2: // '\002'
					menuIndex++;
					if (menuIndex > 5)
						menuIndex = 1;
					if (menuIndex == 2 && !canChow)
						menuIndex++;
					if (menuIndex == 3 && !canPong)
						menuIndex++;
					if (menuIndex == 4 && !canKong)
						menuIndex++;
					if (menuIndex == 5 && !canWin) {
						menuIndex = 1;
						break;
					}
					return;

				case 16384:
					// Any choice but decline restarts the flash timer, so drawFlash shows the
					// drawType sprite set below for ten frames.
					if (menuIndex != 1)
						animStartTime = animDelay;
					canKong = false;
					canChow = false;
					canPong = false;
					canWin = false;
					// When one chow fits, tryMakeSequence forms it at once. When several fit, it
					// only fills chowOptions and chowChoice opens the chooser at choice 1.
					if (menuIndex == 2) {
						tryMakeSequence(0);
						drawType = 0;
						if (chowOptions[0] != 0)
							chowChoice = 1;
						else
							chowChoice = -1;
					} else {
						// Declining a discard from seat 1 hands the turn to the player and draws;
						// declining during seat 0's own turn passes it on.
						if (menuIndex == 1 && drawnThisTurn == 0) {
							if (activeSeat >= 1) {
								activeSeat = 0;
								drawForSelf();
							} else {
								activeSeat++;
							}
						} else if (menuIndex == 3) {
							drawType = 1;
							makePongMeld(0);
						} else if (menuIndex == 4 && drawnThisTurn == 0) {
							drawType = 2;
							makeGangMeld(0);
						} else if (menuIndex == 4 && drawnThisTurn == 1) {
							drawType = 2;
							makeKongFromHand(0);
						}
						// Phase 4 hands control back to aiTurn pacing once the claim is applied.
						phase = 4;
						if (menuIndex == 5) {
							drawType = 4;
							declareWin(0);
							System.out.println(" ***\u73a9\u5bb6\u80e1\u724c(\u81ea\u6478,\u70b9\u70ae\u80e1\u724c)***");
						}
					}
					menuIndex = 1;
					return;

				default:
					break;
				}
				return;
			}
			// Keys 1 and 2 move the choice between 1 and chowOptions[0]-1.
			if (chowChoice != -1) {
				if (i == 1) {
					chowChoice = chowChoice != 1 ? chowChoice - 1 : 1;
					return;
				}
				if (i == 2) {
					chowChoice = chowChoice != chowOptions[0] - 1 ? chowChoice + 1 : chowChoice;
					return;
				}
				// Confirm moves the two chosen tiles into the next meld slots and parks the
				// displaced tile in slot 13. It then writes the three tiles in ascending order
				// together with the claimed discard. Example: discard 15 with choice 14,16 gives
				// the meld 14,15,16.
				if (i == 0x4000) {
					int i2 = discards[discards[0][activeSeat]][activeSeat];
					for (int k2 = handCounts[0]; k2 < 13; k2++)
						if (handTiles[k2][0] == chowOptions[chowChoice]) {
							handTiles[k2][0] = handTiles[handCounts[0]][0];
							break;
						}

					for (int j2 = handCounts[0] + 1; j2 < 13; j2++)
						if (handTiles[j2][0] == chowOptions[chowChoice + 1]) {
							handTiles[j2][0] = handTiles[handCounts[0] + 1][0];
							break;
						}

					handTiles[13][0] = handTiles[handCounts[0] + 2][0];
					if (i2 < chowOptions[chowChoice]) {
						handTiles[handCounts[0]][0] = i2;
						handTiles[handCounts[0] + 1][0] = chowOptions[chowChoice];
						handTiles[handCounts[0] + 2][0] = chowOptions[chowChoice + 1];
					} else {
						handTiles[handCounts[0]][0] = chowOptions[chowChoice];
						if (i2 < chowOptions[chowChoice + 1]) {
							handTiles[handCounts[0] + 1][0] = i2;
							handTiles[handCounts[0] + 2][0] = chowOptions[chowChoice + 1];
						} else {
							handTiles[handCounts[0] + 1][0] = chowOptions[chowChoice + 1];
							handTiles[handCounts[0] + 2][0] = i2;
						}
					}
					// The player now holds fourteen tiles, so drawnThisTurn 1 requires a discard
					// before the turn moves on.
					handCounts[0] += 3;
					drawnThisTurn = 1;
					discards[0][activeSeat]--;
					activeSeat = 0;
					chowChoice = -1;
					chowOptions[0] = 0;
					phase = 4;
					sortRange(0, handCounts[0], 13);
					return;
				}
			}
			return;
		}
		// Settled round and a confirm key: deal again.
		startRound(1);
	}

	/**
	 * Resets per-round state, rebuilds the full wall and deals according to i. Mode 0 goes to
	 * state 19 while fewer than three sends are saved and otherwise acts as 1. Mode 1 offers the
	 * double ticket in state 39, mode 2 goes straight to the deal animation, and mode 3 deals the
	 * chosen pattern. Mode 3 needs guessHands from an earlier deal.
	 */
	public final void startRound(int i) {
		SaveData.initStore();
		SaveData.loadRecord();
		SaveData.closeStore();
		scrollRepeat = tar;
		scrollTextX = 176;
		for (int j = fanFlags.length - 1; j >= 0; j--)
			fanFlags[j] = true;

		// Entry 0 is the count. Worked code: for k = 40, k/4 is 10, so suit 10/9 = 1 and rank 10 -
		// 9 = 1, giving code 11.
		tileWall[0] = 136;
		// four copies of each tile code: suits 0-2 use codes x0..x8, honours 30..36
		for (int k = 0; k < 136; k++)
			tileWall[k + 1] = (short) ((k / 4 / 9) * 10 + (k / 4 - (k / 4 / 9) * 9));

		for (int l = 0; l < 2; l++) {
			handCounts[l] = 0;
			discards[0][l] = 0;
		}

		canWin = false;
		canPong = false;
		canKong = false;
		canWin = false;
		canChow = false;
		wallEmpty = false;
		pendingEffect = 0;
		roundScore = 0;
		turnCount = 0;
		phase = 3;
		drawnThisTurn = 1;
		winOnDiscard = false;
		SaveData.initStore();
		SaveData.loadRecord();
		SaveData.closeStore();
		if (i == 0) {
			if (SaveData.smsCount < 3) {
				stateCode = 19;
				sentCount = SaveData.smsCount;
				i = 0;
			} else {
				i = 1;
			}
		}
		// The swap prompt appears at the start of every round in which the player owns a swap
		// ticket.
		if (SaveData.swapTickets > 0)
			swapPrompt = true;
		else
			swapPrompt = false;
		switch (i) {
		case 0: // '\0'
			stateCode = 19;
			sentCount = SaveData.smsCount;
			loadHands(false, null);
			break;

		case 1: // '\001'
			loadHands(false, null);
			stateCode = 39;
			break;

		case 2: // '\002'
			loadHands(false, null);
			stateCode = 15;
			break;

		case 3: // '\003'
			loadHands(true, guessHands[patternIndex]);
			stateCode = 15;
			break;
		}
		selfDrawn = false;
		// activeSeat is set only after the deal, so loadHands gives slot 13 to whichever seat was
		// active before.
		activeSeat = dealerOffset;
		isSevenPairs = false;
		isThirteenOrphans = false;
		isIrregular = false;
		claimTile = -1;
		claimWaitType = -1;
		selfDrawTile = -1;
		selfWaitType = -1;
		fanPage = 0;
		lastFanPage = 0;
		displayedScore = 0;
		scrollTextBuffer = new StringBuffer();
		// The PicRes table survives between rounds and sessions; it is created fresh only when no
		// record exists.
		picCache = RecordUtil.load("PicRes");
		if (picCache == null)
			initPicRes();
		SaveData.initStore();
		SaveData.saveRecord();
		SaveData.closeStore();
	}

	/**
	 * Builds the identity table 0..72 and saves it. Entry 0 starts at 0, so no entry counts as
	 * drawn yet.
	 */
	private void initPicRes() {
		picCache = new byte[73];
		for (int i = 0; i < picCache.length; i++)
			picCache[i] = (byte) i;

		RecordUtil.save("PicRes", picCache);
	}

	private void loadHands(boolean flag, byte abyte0[]) {
		// A preset deal copies the chosen row into canvas.cellValues; otherwise three random
		// candidate hands are fetched for a later pattern choice.
		if (flag) {
			canvas.cellValues = new byte[abyte0.length];
			for (int i1 = 0; i1 < abyte0.length; i1++)
				canvas.cellValues[i1] = abyte0[i1];

		} else {
			guessHands = new byte[handCount][];
			for (int j = 0; j < handCount; j++) {
				// Each candidate comes from canvas.loadMapRow(i/100, i%100) for a random i; for
				// example, i = 137 gives the arguments 1 and 37.
				int i = canvas.randomInt(0, 171);
				try {
					guessHands[j] = canvas.loadMapRow(i / 100, i % 100);
					System.out.println("121212");
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			for (int i2 = 0; i2 < handCount; i2++) {
				for (int k2 = 0; k2 < 14; k2++)
					System.out.print((new StringBuffer(" ")).append(guessHands[i2][k2]).toString());

				System.out.println("");
			}

		}
		// Once SaveData.presetDeals reaches 3, a non-preset round deals both hands from the wall. A
		// preset, or an earlier round, deals seat 0 from canvas.cellValues.
		if (!flag && SaveData.presetDeals >= 3) {
			for (int l = 0; l < 13; l++) {
				handTiles[l][0] = drawTileFromWall();
				handTiles[l][1] = drawTileFromWall();
			}

		} else {
			// Each of seat 0's tiles is removed from the wall as it is dealt, so no copy beyond
			// four can be drawn later. Seat 1 always draws its thirteen at random.
			presetDealUsed = false;
			// A non-preset round loads one more random row and ignores the return value; seat 0 is
			// then dealt from canvas.cellValues.
			if (!flag) {
				int i1 = canvas.randomInt(0, 171);
				try {
					canvas.loadMapRow(i1 / 100, i1 % 100);
				} catch (Exception exception1) {
					exception1.printStackTrace();
				}
			}
			for (int j1 = 0; j1 < 13; j1++) {
				removeTileFromWall(canvas.cellValues[j1]);
				handTiles[j1][0] = canvas.cellValues[j1];
			}

			sortRange(1, handCounts[1], 12);
			for (int l1 = 0; l1 < 13; l1++)
				handTiles[l1][1] = drawTileFromWall();

			SaveData.presetDeals++;
		}
		// announceTicks returns to 3 so that an AI self-draw is announced for three of its action
		// ticks.
		announceTicks = 3;
		handTiles[13][activeSeat] = drawTileFromWall();
		chowOptions[0] = 0;
		winnerSeat = -1;
		chowChoice = -1;
		fans = null;
		fans = new Vector();
	}

	/**
	 * Moves the dealer only after a round won by the non-dealer; draws and dealer wins keep it.
	 * Example: dealer 1 and winner 0 gives dealer 0 and the next prevailingWind, wrapping 3 to 0.
	 */
	private void advanceWind() {
		if (winnerSeat != -1 && winnerSeat != dealerOffset) {
			dealerOffset++;
			if (dealerOffset > 1) {
				dealerOffset = 0;
				prevailingWind++;
				if (prevailingWind == 4)
					prevailingWind = 0;
			}
		}
	}

	/**
	 * Returns the length of the first run of consecutive wall entries equal to i, or 0. aiDiscard
	 * uses it to judge how many copies of a value are still live.
	 */
	public final int countTile(int i) {
		int j = 0;
		for (int k = 1; k <= tileWall[0]; k++)
			if (tileWall[k] == i) {
				j++;
				if (tileWall[k + 1] != i)
					return j;
			}

		return j;
	}

	/**
	 * Removes and returns a random wall tile, shifting later entries down. Drawing stops once 10
	 * or fewer tiles remain or either seat has 28 discards; it then returns -1 and sets wallEmpty.
	 * Example: with 11 tiles left, one more draw succeeds.
	 */
	private int drawTileFromWall() {
		if (tileWall[0] > 4 && tileWall[0] > 10 && discards[0][0] < 28 && discards[0][1] < 28 && tileWall[0] > 10 && discards[0][0] < 28 && discards[0][1] < 28) {
			int i = canvas.randomInt(1, tileWall[0]);
			short word0 = tileWall[i];
			tileWall[0]--;
			for (int j = i; j <= tileWall[0]; j++)
				tileWall[j] = tileWall[j + 1];

			return word0;
		}
		wallEmpty = true;
		return -1;
	}

	/**
	 * Exchange sort of seat i's slots j..k inclusive, ascending. Callers pass k = 12 to leave slot
	 * 13 untouched after a discard, or 13 to merge the drawn tile in.
	 */
	public final void sortRange(int i, int j, int k) {
		for (int l = j; l < k; l++) {
			for (int i1 = l + 1; i1 < k + 1; i1++) {
				if (handTiles[l][i] <= handTiles[i1][i])
					continue;
				int j1 = handTiles[l][i];
				handTiles[l][i] = handTiles[i1][i];
				handTiles[i1][i] = j1;
			}

		}

	}

	/**
	 * Counts entries equal to j in slots k..l inclusive. Seat argument 5 reads meldTiles, and any
	 * other value selects that handTiles column.
	 */
	public final int countInRange(int i, int j, int k, int l) {
		int i1 = 0;
		if (i == 5) {
			for (int j1 = k; j1 <= l; j1++)
				if (meldTiles[j1] == j)
					i1++;

			return i1;
		}
		for (int k1 = k; k1 <= l; k1++)
			if (handTiles[k1][i] == j)
				i1++;

		return i1;
	}

	/**
	 * First index in k..l holding j, or -1, with the same seat argument rule as countInRange.
	 */
	public final int indexOfInRange(int i, int j, int k, int l) {
		if (i == 5) {
			for (int i1 = k; i1 <= l; i1++)
				if (meldTiles[i1] == j)
					return i1;

			return -1;
		}
		for (int j1 = k; j1 <= l; j1++)
			if (handTiles[j1][i] == j)
				return j1;

		return -1;
	}

	/**
	 * Player pong of the latest discard. Two matching concealed tiles move to the first free meld
	 * slots, and the tiles after them shift up one slot to make room. The discard then completes
	 * the triple and leaves its pile, and seat 0 must discard next.
	 */
	private void makePongMeld(int i) {
		int l = discards[discards[0][activeSeat]][activeSeat];
		for (int k = handCounts[0]; k <= 12; k++)
			if (handTiles[k][0] == l) {
				handTiles[k][0] = handTiles[handCounts[0]][0];
				break;
			}

		for (int j = handCounts[0] + 1; j <= 12; j++)
			if (handTiles[j][0] == l) {
				handTiles[j][0] = handTiles[handCounts[0] + 1][0];
				break;
			}

		for (int i1 = 12; i1 >= handCounts[0] + 2; i1--)
			handTiles[i1 + 1][0] = handTiles[i1][0];

		int ai[] = handTiles[handCounts[0]];
		int ai1[] = handTiles[handCounts[0] + 1];
		handTiles[handCounts[0] + 2][0] = l;
		ai1[0] = l;
		ai[0] = l;
		handCounts[0] += 3;
		sortRange(0, handCounts[0], 13);
		drawnThisTurn = 1;
		discards[0][activeSeat]--;
		activeSeat = 0;
	}

	/**
	 * Exposed kong of the latest discard for seat i. Three copies move into the meld slots, which
	 * then read tile, -10, tile. drawnThisTurn 0 makes the seat draw a replacement before
	 * discarding.
	 */
	private void makeGangMeld(int i) {
		int l = discards[discards[0][activeSeat]][activeSeat];
		for (int k = handCounts[i]; k <= 12; k++)
			if (handTiles[k][i] == l) {
				handTiles[k][i] = handTiles[handCounts[i]][i];
				break;
			}

		for (int j = handCounts[i] + 1; j <= 12; j++)
			if (handTiles[j][i] == l) {
				handTiles[j][i] = handTiles[handCounts[i] + 1][i];
				break;
			}

		for (int i1 = handCounts[i] + 2; i1 <= 12; i1++)
			if (handTiles[i1][i] == l) {
				handTiles[i1][i] = handTiles[handCounts[i] + 2][i];
				break;
			}

		int ai[] = handTiles[handCounts[i]];
		handTiles[handCounts[i] + 2][i] = l;
		ai[i] = l;
		// -10 marks the middle slot of an exposed kong
		handTiles[handCounts[i] + 1][i] = -10;
		handCounts[i] += 3;
		sortRange(i, handCounts[i], 12);
		drawnThisTurn = 0;
		discards[0][activeSeat]--;
		activeSeat = i;
	}

	/**
	 * Player chow of the latest discard l. The flags record whether the hand holds l-2, l-1, l+1
	 * and l+2; the rank tests stop runs from crossing a suit edge, so 11 cannot use 9. A single
	 * fitting chow is formed at once; otherwise chowOptions is filled and the meld waits for a
	 * choice. Example: l = 15 with 13,14,16,17 lists four tiles.
	 */
	private void tryMakeSequence(int i) {
		boolean flag = true;
		int l;
		if ((l = discards[discards[0][activeSeat]][activeSeat]) < 30) {
			boolean flag1 = false;
			boolean flag2 = false;
			boolean flag3 = false;
			boolean flag4 = false;
			for (int j1 = handCounts[0]; j1 < 13; j1++) {
				int k1 = handTiles[j1][0];
				if (l % 10 > 1 && l - k1 == 2)
					flag1 = true;
				if (l % 10 > 0 && l - k1 == 1)
					flag2 = true;
				if (l % 10 < 8 && k1 - l == 1)
					flag3 = true;
				if (l % 10 < 7 && k1 - l == 2)
					flag4 = true;
			}

			if (flag1 & flag2) {
				if (!flag3) {
					removeFromHand(0, l - 2, l - 1);
					handTiles[handCounts[0]][0] = l - 2;
					handTiles[handCounts[0] + 1][0] = l - 1;
					handTiles[handCounts[0] + 2][0] = l;
				} else {
					chowOptions[0] = 3;
					chowOptions[1] = l - 2;
					chowOptions[2] = l - 1;
					chowOptions[3] = l + 1;
					if (flag4) {
						chowOptions[0]++;
						chowOptions[4] = l + 2;
					}
					flag = false;
				}
			} else if (flag2 & flag3) {
				if (!flag4) {
					removeFromHand(0, l - 1, l + 1);
					handTiles[handCounts[0]][0] = l - 1;
					handTiles[handCounts[0] + 1][0] = l;
					handTiles[handCounts[0] + 2][0] = l + 1;
				} else {
					chowOptions[0] = 3;
					chowOptions[1] = l - 1;
					chowOptions[2] = l + 1;
					chowOptions[3] = l + 2;
					flag = false;
				}
			} else if (flag3 & flag4) {
				removeFromHand(0, l + 1, l + 2);
				handTiles[handCounts[0]][0] = l;
				handTiles[handCounts[0] + 1][0] = l + 1;
				handTiles[handCounts[0] + 2][0] = l + 2;
			}
		}
		// flag stays true unless a choice was opened, so the meld count and turn change happen
		// only for a formed chow.
		if (flag) {
			handCounts[0] += 3;
			sortRange(0, handCounts[0], 13);
			drawnThisTurn = 1;
			discards[0][activeSeat]--;
			activeSeat = 0;
			phase = 4;
		}
	}

	/**
	 * Makes room for a chow in seat i. The concealed tiles shift up one slot, then j and k are
	 * swapped into slots handCounts+1 and +2, and the caller writes all three meld tiles. Setting
	 * the loop index to 100 ends each search after its first match.
	 */
	private void removeFromHand(int i, int j, int k) {
		for (int l = 13; l > handCounts[i]; l--)
			handTiles[l][i] = handTiles[l - 1][i];

		for (int i1 = handCounts[i] + 1; i1 < 14; i1++)
			if (handTiles[i1][i] == j) {
				handTiles[i1][i] = handTiles[handCounts[i] + 1][i];
				i1 = 100;
			}

		for (int j1 = handCounts[i] + 2; j1 < 14; j1++)
			if (handTiles[j1][i] == k) {
				handTiles[j1][i] = handTiles[handCounts[i] + 2][i];
				j1 = 100;
			}

	}

	/**
	 * Concealed kong when four copies sit among slots handCounts..13, searching starts up to slot
	 * 10. Otherwise it makes an added kong on an exposed pung whose fourth copy is in hand. The
	 * fourth copy's slot takes slot 13's tile, and drawnThisTurn 0 makes the seat draw a
	 * replacement.
	 */
	private void makeKongFromHand(int i) {
		int k = -1;
		boolean flag = false;
		for (int j = handCounts[i]; j <= 10; j++)
			if (countInRange(i, handTiles[j][i], handCounts[i], 13) == 4) {
				k = handTiles[j][i];
				flag = true;
				break;
			}

		if (flag) {
			for (int l = handCounts[i]; l <= 12; l++)
				if (handTiles[l][i] == k) {
					handTiles[l][i] = handTiles[handCounts[i]][i];
					break;
				}

			for (int i1 = handCounts[i] + 1; i1 <= 12; i1++)
				if (handTiles[i1][i] == k) {
					handTiles[i1][i] = handTiles[handCounts[i] + 1][i];
					break;
				}

			for (int j1 = handCounts[i] + 2; j1 <= 12; j1++)
				if (handTiles[j1][i] == k) {
					handTiles[j1][i] = handTiles[handCounts[i] + 2][i];
					break;
				}

			for (int k1 = handCounts[i] + 3; k1 <= 12; k1++)
				if (handTiles[k1][i] == k) {
					handTiles[k1][i] = handTiles[13][i];
					break;
				}

			// concealed kong: -1 and -11 mark the face-down slots
			handTiles[handCounts[i]][i] = -1;
			handTiles[handCounts[i] + 1][i] = k;
			handTiles[handCounts[i] + 2][i] = -11;
			handCounts[i] += 3;
		} else {
			// Added kong: scans meld groups for a pung whose fourth copy is concealed.
			for (int l1 = 0; l1 <= handCounts[i]; l1 += 3)
				if (handTiles[l1][i] == handTiles[l1 + 1][i] && handTiles[l1][i] == handTiles[l1 + 2][i] && countInRange(i, handTiles[l1][i], handCounts[i], 13) == 1) {
					k = handTiles[l1][i];
					flag = true;
					break;
				}

			if (flag) {
				// The pung's middle slot becomes -10, giving it the same layout as an exposed
				// kong.
				int i2 = indexOfInRange(i, k, 0, handCounts[i] - 2);
				handTiles[i2 + 1][i] = -10;
				for (int j2 = handCounts[i]; j2 <= 12; j2++)
					if (handTiles[j2][i] == k) {
						handTiles[j2][i] = handTiles[13][i];
						break;
					}

			}
		}
		sortRange(i, handCounts[i], 12);
		drawnThisTurn = 0;
	}

	/**
	 * Records seat i as the winner and lays its hand out in meldTiles for scoring. Marker slots
	 * take the face tile beside them, so both tile,-10,tile and -1,tile,-11 read as three copies.
	 * The concealed part goes through canFormMelds, and handTiles is restored afterwards because
	 * that call reorders it.
	 */
	private void declareWin(int i) {
		winnerSeat = i;
		int j = i;
		int ai[] = new int[14];
		for (int k = 0; k <= 13; k++)
			ai[k] = handTiles[k][j];

		for (int l = 0; l <= handCounts[j]; l++)
			if (handTiles[l][j] != -1 && handTiles[l][j] != -10) {
				if (handTiles[l][j] == -11)
					meldTiles[l] = handTiles[l - 1][j];
				else
					meldTiles[l] = handTiles[l][j];
			} else {
				meldTiles[l] = handTiles[l + 1][j];
			}

		canFormMelds(j, handCounts[j], false);
		for (int j1 = 0; j1 <= 13; j1++)
			handTiles[j1][j] = ai[j1];

		phase = 20;
		selfDrawn = true;
		// drawnThisTurn 0 means the win came on a discard, so that discard is shown in slot 13.
		if (drawnThisTurn == 0) {
			selfDrawn = false;
			handTiles[13][i] = discards[discards[0][activeSeat]][activeSeat];
		}
		activeSeat = i;
		drawnThisTurn = 1;
	}

	/**
	 * Tests whether the seat that did not discard can win on the latest discard, checking seat 0
	 * first. For the player it also opens the prompt with phase 10 and canWin; for seat 1 it only
	 * returns 1.
	 */
	private int findClaimingSeat() {
		canWin = false;
		int l = discards[discards[0][activeSeat]][activeSeat];
		if (activeSeat != 0 && isWinningHand(0, l)) {
			phase = 10;
			canWin = true;
			return 0;
		}
		if (activeSeat != 1 && isWinningHand(1, l))
			return 1;
		return -1;
	}

	/**
	 * Tests seat i with candidate tile j in slot 13: seven pairs, thirteen orphans and the
	 * scorer's all-knitted shape first, then regular melds. For regular wins, claimWaitType comes
	 * from how often j appears in meldTiles from handCounts on. Once gives 2, twice 1, three times
	 * 3 unless j is in the pair (then 4), and four times 4. Special shapes leave it unchanged.
	 */
	private boolean isWinningHand(int i, int j) {
		handTiles[13][i] = j;
		claimTile = j;
		int ai[] = new int[14];
		for (int k = 0; k <= 13; k++)
			ai[k] = handTiles[k][i];

		int l = 0;
		boolean flag;
		if (isSevenPairs(i)) {
			flag = true;
			l = 1;
		} else if (isThirteenOrphans(i)) {
			flag = true;
			l = 1;
		} else if (scorer.isAllKnitted(i)) {
			flag = true;
			l = 1;
		} else {
			flag = canFormMelds(i, handCounts[i], false);
		}
		int i1 = 0;
		if (flag && l == 0) {
			for (int j1 = handCounts[i]; j1 < meldTiles.length; j1++)
				if (claimTile == meldTiles[j1])
					i1++;

			if (i1 == 1)
				claimWaitType = 2;
			else if (i1 == 2)
				claimWaitType = 1;
			else if (i1 == 3) {
				if (meldTiles[12] != claimTile && meldTiles[13] != claimTile)
					claimWaitType = 3;
				else
					claimWaitType = 4;
			} else if (i1 == 4)
				claimWaitType = 4;
		}
		// The shape tests sort and swap handTiles, so the copy is written back whatever the
		// outcome.
		for (int k1 = 0; k1 <= 13; k1++)
			handTiles[k1][i] = ai[k1];

		return flag;
	}

	/**
	 * Only the other seat may chow. It needs two of l-2, l-1, l+1, l+2 forming a run; flag4 marks
	 * holding l itself. The player gets a prompt, and seat 1 queues a chow unless it also holds l.
	 */
	private boolean checkChow() {
		int i = discards[discards[0][activeSeat]][activeSeat];
		if (i >= 30)
			return false;
		int j = activeSeat >= 1 ? 0 : activeSeat + 1;
		boolean flag = false;
		boolean flag1 = false;
		boolean flag2 = false;
		boolean flag3 = false;
		boolean flag4 = false;
		for (int k = handCounts[j]; k < 13; k++) {
			int l = handTiles[k][j];
			if (i % 10 > 1 && i - l == 2)
				flag = true;
			if (i % 10 > 0 && i - l == 1)
				flag1 = true;
			if (i % 10 < 8 && l - i == 1)
				flag2 = true;
			if (i % 10 < 7 && l - i == 2)
				flag3 = true;
			if (i == l)
				flag4 = true;
		}

		if (flag & flag1 || flag1 & flag2 || flag2 & flag3) {
			if (activeSeat == 1) {
				phase = 10;
				canChow = true;
				return true;
			}
			if (!flag4) {
				pendingAction = 4;
				pendingSeat = activeSeat + 1;
				pendingEffect = 1;
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks for a non-discarding seat with three concealed copies of the discard. The player gets
	 * kong and pong prompts. Seat 1 gets a queued kong only when i is -1 and the player cannot
	 * win. After an AI discard the only other seat is 0, so only the prompt can result.
	 */
	private boolean checkKongClaim(int i) {
		int j = -1;
		for (int k = 0; k <= 1; k++) {
			if (k == activeSeat)
				continue;
			if (countInRange(k, discards[discards[0][activeSeat]][activeSeat], handCounts[k], 12) == 3)
				j = k;
		}

		if (j == 0) {
			phase = 10;
			canKong = true;
			canPong = true;
			return true;
		}
		if (i == -1 && !canWin && j != -1) {
			pendingAction = 2;
			pendingSeat = j;
			pendingEffect = 3;
			return true;
		}
		return false;
	}

	/**
	 * Same rules as checkKongClaim with two concealed copies; the queued action is a pong.
	 */
	private boolean checkPongClaim(int i) {
		int j = -1;
		int l = discards[discards[0][activeSeat]][activeSeat];
		for (int k = 0; k <= 1; k++) {
			if (k == activeSeat)
				continue;
			if (countInRange(k, l, handCounts[k], 12) == 2)
				j = k;
		}

		if (j == 0) {
			phase = 10;
			canPong = true;
			return true;
		}
		if (i == -1 && !canWin && j != -1) {
			pendingAction = 1;
			pendingSeat = j;
			pendingEffect = 2;
			return true;
		}
		return false;
	}

	/**
	 * True when the active seat can declare a kong on its own turn: four copies among its
	 * concealed tiles and slot 13, or an exposed pung whose single remaining copy it holds.
	 */
	private boolean hasQuadOrTriplet() {
		for (int j = handCounts[activeSeat]; j <= 10; j++)
			if (countInRange(activeSeat, handTiles[j][activeSeat], handCounts[activeSeat], 13) == 4)
				return true;

		for (int i = 0; i < handCounts[activeSeat]; i += 3)
			if (handTiles[i][activeSeat] == handTiles[i + 1][activeSeat] && handTiles[i][activeSeat] == handTiles[i + 2][activeSeat] && countInRange(activeSeat, handTiles[i][activeSeat], handCounts[activeSeat], 13) == 1)
				return true;

		return false;
	}

	/**
	 * Self-draw counterpart of isWinningHand: the drawn tile already in slot 13 is tested,
	 * selfWaitType gets the same codes, and handTiles is restored.
	 */
	private boolean checkSelfWin() {
		selfDrawTile = handTiles[13][activeSeat];
		int ai[] = new int[14];
		for (int k = 0; k <= 13; k++)
			ai[k] = handTiles[k][activeSeat];

		int l = 0;
		boolean flag;
		if (isSevenPairs(activeSeat)) {
			flag = true;
			l = 1;
		} else if (isThirteenOrphans(activeSeat)) {
			flag = true;
			l = 1;
		} else if (scorer.isAllKnitted(activeSeat)) {
			flag = true;
			l = 1;
		} else {
			flag = canFormMelds(activeSeat, handCounts[activeSeat], false);
		}
		int i1 = 0;
		if (flag && l == 0) {
			for (int j1 = handCounts[activeSeat]; j1 < meldTiles.length; j1++)
				if (selfDrawTile == meldTiles[j1])
					i1++;

			if (i1 == 1)
				selfWaitType = 2;
			else if (i1 == 2)
				selfWaitType = 1;
			else if (i1 == 3) {
				if (meldTiles[12] != selfDrawTile && meldTiles[13] != selfDrawTile)
					selfWaitType = 3;
				else
					selfWaitType = 4;
			} else if (i1 == 4)
				selfWaitType = 4;
		}
		for (int k1 = 0; k1 <= 13; k1++)
			handTiles[k1][activeSeat] = ai[k1];

		return flag;
	}

	/**
	 * Draws for the player only when no tile is held yet, then refreshes the kong and win prompts
	 * for the new fourteenth tile.
	 */
	private void drawForSelf() {
		if (drawnThisTurn == 0) {
			handTiles[13][0] = drawTileFromWall();
			drawnThisTurn = 1;
			canKong = hasQuadOrTriplet();
			canWin = checkSelfWin();
		}
	}

	/**
	 * AI chow for seat i, choosing the lowest fitting run: l-2,l-1,l when both are held, else
	 * l-1,l,l+1, else l,l+1,l+2. checkChow has already confirmed that one of these pairs is in
	 * hand. The displaced slot goes to slot 13, and the seat then discards.
	 */
	private void makeChowMeld(int i) {
		int l = discards[discards[0][activeSeat]][activeSeat];
		boolean flag = false;
		boolean flag1 = false;
		for (int j = handCounts[i]; j < 13; j++) {
			int k = handTiles[j][i];
			if (l % 10 > 1 && l - k == 2)
				flag = true;
			if (l % 10 > 0 && l - k == 1)
				flag1 = true;
		}

		if (flag1) {
			if (flag) {
				for (int i1 = handCounts[i]; i1 <= 12; i1++)
					if (handTiles[i1][i] == l - 2) {
						handTiles[i1][i] = handTiles[handCounts[i]][i];
						break;
					}

				for (int j1 = handCounts[i] + 1; j1 <= 12; j1++)
					if (handTiles[j1][i] == l - 1) {
						handTiles[j1][i] = handTiles[handCounts[i] + 1][i];
						break;
					}

				handTiles[13][i] = handTiles[handCounts[i] + 2][i];
				handTiles[handCounts[i]][i] = l - 2;
				handTiles[handCounts[i] + 1][i] = l - 1;
				handTiles[handCounts[i] + 2][i] = l;
				handCounts[i] += 3;
			} else {
				for (int k1 = handCounts[i]; k1 <= 12; k1++)
					if (handTiles[k1][i] == l - 1) {
						handTiles[k1][i] = handTiles[handCounts[i]][i];
						break;
					}

				for (int l1 = handCounts[i] + 1; l1 <= 12; l1++)
					if (handTiles[l1][i] == l + 1) {
						handTiles[l1][i] = handTiles[handCounts[i] + 1][i];
						break;
					}

				handTiles[13][i] = handTiles[handCounts[i] + 2][i];
				handTiles[handCounts[i]][i] = l - 1;
				handTiles[handCounts[i] + 1][i] = l;
				handTiles[handCounts[i] + 2][i] = l + 1;
				handCounts[i] += 3;
			}
		} else {
			for (int i2 = handCounts[i]; i2 <= 12; i2++)
				if (handTiles[i2][i] == l + 1) {
					handTiles[i2][i] = handTiles[handCounts[i]][i];
					break;
				}

			for (int j2 = handCounts[i] + 1; j2 <= 12; j2++)
				if (handTiles[j2][i] == l + 2) {
					handTiles[j2][i] = handTiles[handCounts[i] + 1][i];
					break;
				}

			handTiles[13][i] = handTiles[handCounts[i] + 2][i];
			handTiles[handCounts[i]][i] = l;
			handTiles[handCounts[i] + 1][i] = l + 1;
			handTiles[handCounts[i] + 2][i] = l + 2;
			handCounts[i] += 3;
		}
		sortRange(i, handCounts[i], 13);
		drawnThisTurn = 1;
		discards[0][activeSeat]--;
		activeSeat = i;
	}

	/**
	 * AI discard choice, tried in stages until one yields a slot: break up excess pairs, steer
	 * toward one suit, drop a lone honour, drop an isolated suited tile, then fall back to
	 * pickDiscardIndex or slot 13. Each stage runs inside its own try, so a failure only logs and
	 * leaves l at -1 for the next stage.
	 */
	private void aiDiscard() {
		int i = 0;
		int k = -1;
		int i1 = 0;
		int j1 = 0;
		int k1 = 0;
		int l1 = 0;
		try {
			turnCount++;
			sortRange(activeSeat, handCounts[activeSeat], 13);
			// Tallies tiles per suit: each meld counts three, using the slot after a -1 marker as
			// its face tile.
			for (int j = 0; j < handCounts[activeSeat]; j += 3) {
				k = handTiles[j][activeSeat] != -1 ? handTiles[j][activeSeat] : handTiles[j + 1][activeSeat];
				if (k >= 30)
					l1 += 3;
				else if (k >= 20)
					k1 += 3;
				else if (k >= 10)
					j1 += 3;
				else
					i += 3;
			}

			for (int k2 = handCounts[activeSeat]; k2 < 14; k2++)
				if (handTiles[k2][activeSeat] >= 30)
					l1++;
				else if (handTiles[k2][activeSeat] >= 20)
					k1++;
				else if (handTiles[k2][activeSeat] >= 10)
					j1++;
				else
					i++;

			// i1 ends as the number of distinct values that appear at least twice among the
			// concealed tiles.
			for (int l2 = handCounts[activeSeat]; l2 <= 12; l2++)
				if (handTiles[l2][activeSeat] != k) {
					k = handTiles[l2][activeSeat];
					if (k == handTiles[l2 + 1][activeSeat])
						i1++;
				}

		} catch (Exception exception) {
			GameCanvas.log((new StringBuffer("AI Da pai Error at 1:  ")).append(exception).toString());
		}
		int l = -1;
		int j2 = 100;
		int i3 = -1;
		try {
			// With four or more pairs, the tile chosen is the last slot of the value with the
			// fewest live wall copies, and a value with none left ends the search.
			if (i1 >= 4) {
				for (int i4 = handCounts[activeSeat]; i4 <= 13; i4++)
					if (handTiles[i4][activeSeat] != i3) {
						i3 = handTiles[i4][activeSeat];
						if (i4 == 13 || i3 != handTiles[i4 + 1][activeSeat]) {
							int l5 = countTile(i3);
							if (l5 < j2) {
								l = i4;
								j2 = l5;
							}
							if (j2 == 0)
								break;
						}
					}

			} else {
				// flag1 stays true when every meld shares the suit of slot 0, and flag also needs
				// no honour meld. The suit with the most tiles then becomes the target l3.
				// Example: 3 dots, 8 bamboo, 1 character and 2 honours gives bamboo; 8 + 2 reaches
				// 10, but 8 alone does not, so only suited tiles outside bamboo are thrown and
				// honours stay.
				boolean flag = true;
				boolean flag1 = true;
				int l3 = handTiles[0][activeSeat] / 10;
				for (int k4 = 0; k4 < handCounts[activeSeat]; k4++)
					if (handTiles[k4][activeSeat] >= 30)
						flag = false;
					else if (handTiles[k4][activeSeat] / 10 != l3) {
						flag = false;
						flag1 = false;
					}

				if (flag1) {
					l3 = 0;
					int k3 = i;
					if (i < j1) {
						l3 = 1;
						k3 = j1;
					}
					if (k3 < k1) {
						l3 = 2;
						k3 = k1;
					}
					if (k3 + l1 < 10)
						flag = flag1 = false;
					else if (k3 < 10)
						flag = false;
				}
				if (flag1) {
					for (int l4 = handCounts[activeSeat]; l4 <= 13; l4++)
						if (handTiles[l4][activeSeat] < 30 && handTiles[l4][activeSeat] / 10 != l3) {
							l = l4;
							break;
						}

				}
				if (flag && l == -1) {
					for (int i5 = handCounts[activeSeat]; i5 <= 13; i5++) {
						if (handTiles[i5][activeSeat] / 10 == l3)
							continue;
						l = i5;
						break;
					}

				}
			}
		} catch (Exception exception1) {
			GameCanvas.log((new StringBuffer("AI Da pai Error at 2:  ")).append(exception1).toString());
		}
		try {
			// Next choice: an honour tile with no equal neighbour.
			if (l == -1) {
				for (int j5 = handCounts[activeSeat] + 1; j5 <= 13; j5++) {
					if (handTiles[j5][activeSeat] < 30)
						continue;
					if (j5 == 13 && handTiles[j5][activeSeat] != handTiles[j5 - 1][activeSeat]) {
						l = j5;
						break;
					}
					if (j5 < 13 && handTiles[j5][activeSeat] != handTiles[j5 - 1][activeSeat] && handTiles[j5][activeSeat] != handTiles[j5 + 1][activeSeat]) {
						l = j5;
						break;
					}
				}

			}
		} catch (Exception exception2) {
			GameCanvas.log((new StringBuffer("AI Da pai Error at 3:  ")).append(exception2).toString());
		}
		try {
			// Then a suited tile more than 2 away from both neighbours, and then one more than 1
			// away. Each scan stops early on a code ending in 0 or on code 8 and otherwise keeps
			// the last match.
			if (l == -1) {
				for (int k5 = handCounts[activeSeat]; k5 < 13; k5++)
					if (k5 == handCounts[activeSeat] && handTiles[k5][activeSeat] < handTiles[k5 + 1][activeSeat] - 2 || k5 > 0 && k5 == 13 && handTiles[k5][activeSeat] > handTiles[k5 - 1][activeSeat] + 2 || k5 > 0 && handTiles[k5][activeSeat] < handTiles[k5 + 1][activeSeat] - 2 && handTiles[k5][activeSeat] > handTiles[k5 - 1][activeSeat] + 2) {
						l = k5;
						if (handTiles[k5][activeSeat] % 10 == 0 || handTiles[k5][activeSeat] == 8)
							break;
					}

			}
			if (l == -1) {
				for (int l5 = handCounts[activeSeat]; l5 < 13; l5++)
					if (l5 == handCounts[activeSeat] && handTiles[l5][activeSeat] < handTiles[l5 + 1][activeSeat] - 1 || l5 == 13 && handTiles[l5][activeSeat] > handTiles[l5 - 1][activeSeat] + 1 || handTiles[l5][activeSeat] < handTiles[l5 + 1][activeSeat] - 1 && handTiles[l5][activeSeat] > handTiles[l5 - 1][activeSeat] + 1) {
						l = l5;
						if (handTiles[l5][activeSeat] % 10 == 0 || handTiles[l5][activeSeat] == 8)
							break;
					}

			}
			if (l == -1)
				l = pickDiscardIndex(activeSeat);
		} catch (Exception exception3) {
			l = -1;
		}
		// Any unusable result discards the drawn tile in slot 13.
		if (l < 0 || l > 13)
			l = 13;
		discards[0][activeSeat]++;
		discards[discards[0][activeSeat]][activeSeat] = handTiles[l][activeSeat];
		// The discard's slot takes the drawn tile and the hand is resorted without slot 13, ready
		// for the next draw.
		handTiles[l][activeSeat] = handTiles[13][activeSeat];
		sortRange(activeSeat, handCounts[activeSeat], 12);
		drawnThisTurn = 0;
	}

	/**
	 * Fallback discard for seat i. It counts pairs that touch no neighbouring value; two or more
	 * return the last such pair's slot. Failing that, it counts two-tile runs with gaps on both
	 * sides and again returns the last one's slot. Otherwise it returns -1, so the caller uses
	 * slot 13.
	 */
	private int pickDiscardIndex(int i) {
		int i1 = handTiles[handCounts[i]][i];
		int j1 = 0;
		int i2 = -1;
		int j = handCounts[i];
		if (handTiles[j][i] == handTiles[j + 1][i] && handTiles[j][i] < handTiles[j + 2][i] - 1)
			j1 = 1;
		for (int k = j + 1; k <= 11; k++) {
			if (handTiles[k][i] != i1 && handTiles[k][i] == handTiles[k + 1][i] && handTiles[k][i] < handTiles[k + 2][i] - 1 && handTiles[k][i] > handTiles[k - 1][i] + 1) {
				j1++;
				i2 = k;
			}
			i1 = handTiles[k][i];
		}

		if (handTiles[11][i] < handTiles[12][i] - 1 && handTiles[12][i] == handTiles[13][i]) {
			j1++;
			i2 = 13;
		}
		if (j1 >= 2)
			return i2;
		int k1 = 0;
		if (handTiles[j][i] == handTiles[j + 1][i] - 1 && handTiles[j][i] < handTiles[j + 2][i] - 2)
			k1 = 1;
		for (int l = j + 1; l <= 11; l++)
			if (handTiles[l][i] > handTiles[l - 1][i] + 1 && handTiles[l][i] == handTiles[l + 1][i] - 1 && handTiles[l][i] < handTiles[l + 2][i] - 2) {
				k1++;
				i2 = l;
			}

		if (handTiles[11][i] < handTiles[12][i] - 1 && handTiles[12][i] == handTiles[13][i] - 1) {
			k1++;
			i2 = 12;
		}
		if (k1 >= 2)
			return i2;
		return -1;
	}

	/**
	 * Paces the AI, one action every six frames in phase 4 when no claim is queued. An AI seat
	 * draws, declares a self-drawn win, queues a hand kong or discards; on the player's turn it
	 * only draws for the player. A queued claim is applied ten frames after it was set.
	 */
	private void aiTurn() {
		if (phase == 4 && pendingSeat == -1 && (activeSeat != 0 || drawnThisTurn != 1)) {
			if (waitTimer == 5) {
				if (activeSeat != 0) {
					if (drawnThisTurn == 0) {
						// While callCounter is at least 20, a one-in-ten roll can skip this draw.
						// The roll resets callCounter, so the next action tick simply draws.
						if (callCounter >= 20 && lastCallSeat != activeSeat - 1) {
							if (canvas.randomInt(0, 9) == 5) {
								callCounter = 0;
								lastCallSeat = activeSeat - 1;
							} else {
								drawnThisTurn = 1;
								handTiles[13][activeSeat] = drawTileFromWall();
							}
						} else {
							drawnThisTurn = 1;
							handTiles[13][activeSeat] = drawTileFromWall();
						}
					} else if (checkSelfWin()) {
						// The AI's self-drawn win is announced with effect 5 for announceTicks
						// ticks (3 after a deal) before declareWin runs.
						if (announceTicks > 0) {
							pendingEffect = 5;
							announceTicks--;
						} else {
							try {
								pendingEffect = 0;
								declareWin(activeSeat);
								System.out.println(" ***\u7535\u8111\u81ea\u6478***");
							} catch (Exception exception) {
								GameCanvas.log((new StringBuffer("Ai Hu pai Error: ")).append(exception).toString());
							}
						}
					} else if (hasQuadOrTriplet()) {
						pendingAction = 3;
						pendingSeat = activeSeat;
						pendingEffect = 3;
						waitTimer = -5;
					} else {
						// After an AI discard, claims follow the same order as for the player:
						// win, then pong and kong, then chow.
						aiDiscard();
						int i = -1;
						try {
							i = findClaimingSeat();
						} catch (Exception exception1) {
							GameCanvas.log((new StringBuffer("Ai DianPao pai Error: ")).append(exception1).toString());
						}
						boolean flag = false;
						boolean flag1 = false;
						boolean flag2 = false;
						if (i == -1 || i == 0) {
							try {
								flag1 = checkPongClaim(i);
								flag2 = checkKongClaim(i);
							} catch (Exception exception2) {
								GameCanvas.log((new StringBuffer("Ai PengGang pai Error: ")).append(exception2).toString());
							}
							// Chow is tried when pong was already offered, when the player can
							// win, or when no pong or kong was found.
							if (activeSeat == 1 && canPong || i == 0 && activeSeat == 1 || !flag1 && !flag2 && i == -1)
								flag = checkChow();
						}
						if (i != -1 && i != 0) {
							try {
								declareWin(i);
								System.out.println(" ***\u7535\u8111\u80e1\u724c***");
							} catch (Exception exception3) {
								GameCanvas.log((new StringBuffer("Ai Set Hu pai Error: ")).append(exception3).toString());
							}
						} else if (!canChow && !canKong && !canPong && !canWin) {
							if (!flag1 && !flag2 && !flag) {
								// No claim at all: the turn returns to the player, or moves on
								// from seat 0.
								if (activeSeat >= 1) {
									activeSeat = 0;
									pendingSeat = -1;
									waitTimer = 0;
								} else {
									activeSeat++;
								}
							} else {
								waitTimer = -5;
							}
						}
					}
				} else {
					drawForSelf();
				}
				waitTimer = 0;
				return;
			}
			waitTimer++;
			return;
		}
		// A queued claim fires at waitTimer 10, unless the player now has a chow prompt open.
		if (pendingSeat >= 0) {
			if (waitTimer == 10) {
				pendingEffect = 0;
				int j = discards[discards[0][activeSeat]][activeSeat];
				// Inline AI pong: the claimer becomes active, two copies move into the meld slots
				// and the displaced tile lands in slot 13, so the seat must discard.
				if (pendingAction == 1 && !canChow) {
					discards[0][activeSeat]--;
					activeSeat = pendingSeat;
					int l1 = handCounts[activeSeat];
					handTiles[13][activeSeat] = j;
					for (int i1 = l1; i1 <= 12; i1++)
						if (handTiles[i1][activeSeat] == j) {
							handTiles[i1][activeSeat] = handTiles[l1][activeSeat];
							break;
						}

					for (int i1 = handCounts[activeSeat]; i1 <= 12; i1++)
						if (handTiles[i1][activeSeat] == j) {
							handTiles[i1][activeSeat] = handTiles[l1 + 1][activeSeat];
							break;
						}

					handTiles[13][activeSeat] = handTiles[l1 + 2][activeSeat];
					handTiles[l1][activeSeat] = j;
					handTiles[l1 + 1][activeSeat] = j;
					handTiles[l1 + 2][activeSeat] = j;
					handCounts[activeSeat] += 3;
					drawnThisTurn = 1;
				} else if (pendingAction == 2 && !canChow) {
					makeGangMeld(pendingSeat);
					drawnThisTurn = 0;
				} else if (pendingAction == 3 && !canChow) {
					makeKongFromHand(pendingSeat);
					drawnThisTurn = 0;
				} else if (pendingAction == 4 && !canChow) {
					makeChowMeld(pendingSeat);
					drawnThisTurn = 1;
				}
				pendingSeat = -1;
				waitTimer = -5;
				phase = 4;
				pendingAction = 0;
				return;
			}
			waitTimer++;
		}
	}

	private void drawNumber(int i, int j, int k, int l) {
		// Draws value i as j+1 digits, padding with zeros, from the digits strip in steps of 11
		// px. Example: 4075 with j = 6 shows 0004075.
		int i1 = i;
		for (int j1 = j; j1 >= 0; j1--)
			if (i1 < pow10(j1)) {
				canvas.drawSprite(k + 11 * (j - j1) + 30, l + 2, 12, 12, 0, 0, digits);
			} else {
				canvas.drawSprite(k + 11 * (j - j1) + 30, l + 2, 12, 12, (i1 / pow10(j1)) * 12, 0, digits);
				i1 -= (i1 / pow10(j1)) * pow10(j1);
			}

	}

	private static int pow10(int i) {
		int j = 1;
		for (int k = 0; k < i; k++)
			j *= 10;

		return j;
	}

	/**
	 * Paints the lower area, lazily loads the first opponent figure and background if none is
	 * loaded yet, then draws them and the table bar at the bottom.
	 */
	private void drawBackground() {
		graphics.setColor(7254054);
		graphics.fillRect(0, 150, 240, 170);
		if (leftFigure == null) {
			try {
				leftFigure = Image.createImage("/res/1.png");
				background = Image.createImage("/res/bg1.png");
			} catch (Exception exception) {
			}
		}
		canvas.drawImageClipped(0, 0, background.getWidth(), background.getHeight(), 0, 0, background);
		canvas.drawImageClipped(120 - leftFigure.getWidth() + 9, 0, leftFigure.getWidth(), leftFigure.getHeight(), 0, 0, leftFigure);
		canvas.drawSprite(0, 320 - tableBar.height, tableBar.width, tableBar.height, 0, 0, tableBar);
	}

	/**
	 * Pattern screen: shows the three candidate hands, with a border blinking on the chosen one
	 * for 3 of every 6 frames.
	 */
	private void drawTileSelection() {
		graphics.setColor(14986495);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(65280);
		canvas.drawOutlinedText("\u8bf7\u6309\u4e0a\u4e0b\u952e\u9009\u62e9\u724c\u578b", 120, 10, 15721956, 9787418, 17, canvas.smallFont);
		// handTiles is replaced on every frame and filled from guessHands, so the table hands are
		// valid again only after the next deal.
		handTiles = new int[14][2];
		for (int k = 0; k < 3; k++) {
			int k1 = 0;
			int k2 = 0;
			for (int l1 = 0; l1 < 13; l1++) {
				handTiles[l1][0] = guessHands[k][l1];
				k1 = l1 * 12 + 4 + 6;
				k2 = 40 + k * 40;
				if (l1 < 13 || l1 == 13 && activeSeat == 0 && drawnThisTurn == 1 && !wallEmpty)
					drawTile(handTiles[l1][0], k1, k2, false);
			}

			if (patternIndex == k) {
				if (++blinking > 2) {
					graphics.setColor(255);
					graphics.drawRect(23, k2 - 1 - 2, 191, 27);
					graphics.drawRect(24, k2 - 2, 191, 25);
					graphics.drawRect(25, k2 + 1 - 2, 191, 23);
				}
				if (blinking > 5)
					blinking = 0;
			}
		}

		if (noPatternAlert) {
			if (++noPatternTimer > 20) {
				noPatternTimer = 0;
				noPatternAlert = false;
			}
			String s = "\u60a8\u7684\u724c\u578b\u6570\u91cf\u4e0d\u591f";
			String s1 = "\u8bf7\u8fd4\u56de\"\u5f53\u94fa\"\u8d2d\u4e70";
			graphics.setColor(16777215);
			graphics.fillRect((240 - canvas.smallFont.stringWidth(s1)) / 2 - 5, 30, canvas.smallFont.stringWidth(s1) + 10, (canvas.smallFont.getHeight() << 1) + 5);
			canvas.drawOutlinedText(s, 120, 32, 15721956, 9787418, 17, canvas.smallFont);
			canvas.drawOutlinedText(s1, 120, 32 + canvas.smallFont.getHeight(), 15721956, 9787418, 17, canvas.smallFont);
		}
		graphics.setColor(0);
		graphics.drawString("\u786e\u5b9a", 0, 320, 36);
		graphics.drawString("\u8fd4\u56de", 240, 320, 40);
	}

	/**
	 * Per-frame step: advances counters, runs the AI for playing states, and draws the screen for
	 * stateCode. Several states also move to another state from here, so game flow depends on this
	 * method running every frame.
	 */
	public final void reset() {
		System.out.println((new StringBuffer("m_iFrameState    ")).append(stateCode).toString());
		frameCount++;
		animDelay++;
		// Every state except the result screen starts from the table background; the result screen
		// paints its own.
		if (stateCode != 17) {
			drawBackground();
			graphics.setColor(16751616);
		}
		switch (stateCode) {
		case 3: // '\003'
			subState = 3;
			drawNumber(SaveData.coins, 6, 50, 258);
			aiTurn();
			// The swap prompt box blinks its border for 5 of every 6 frames while it waits for an
			// answer.
			if (swapPrompt) {
				graphics.setFont(canvas.smallFont);
				graphics.setClip(0, 0, 240, 320);
				String as2[] = { "\u4f7f\u7528\u6362\u724c\u9053\u5177\u53ef\u4ee5", "\u6700\u591a\u53ef\u66f4\u63625\u5f20\u724c" };
				int j1 = canvas.smallFont.stringWidth(as2[0]);
				graphics.setColor(16777215);
				graphics.fillRect(120 - (j1 >> 1) - 10, 100, j1 + 20, canvas.smallFont.getHeight() * 3 + 10);
				if (++blinkTimer < 5) {
					graphics.setColor(6313128);
					graphics.drawRect((120 - (j1 >> 1)) - 10, 100, (j1 + 20) + 2, (canvas.smallFont.getHeight() * 3 + 10) + 2);
					graphics.drawRect((120 - (j1 >> 1)) - 10, 100, (j1 + 20) + 3, (canvas.smallFont.getHeight() * 3 + 10) + 3);
					graphics.setColor(65280);
					graphics.drawRect(120 - (j1 >> 1) - 10, 100, j1 + 20, canvas.smallFont.getHeight() * 3 + 10);
					graphics.drawRect((120 - (j1 >> 1)) - 10 - 1, 99, (j1 + 20) + 2, (canvas.smallFont.getHeight() * 3 + 10) + 2);
				}
				if (blinkTimer >= 6)
					blinkTimer = 0;
				canvas.drawOutlinedText(as2[0], 120, 103, 15721956, 9787418, 17, canvas.smallFont);
				canvas.drawOutlinedText(as2[1], 120, 83 + canvas.smallFont.getHeight() + 20, 15721956, 9787418, 17, canvas.smallFont);
				canvas.drawOutlinedText("\u6362\u724c", 120 - (j1 >> 1) - 5, 80 + canvas.smallFont.getHeight() * 3 + 10 + 20 - 2, 15721956, 9787418, 36, canvas.smallFont);
				canvas.drawOutlinedText("\u4e0d\u6362", 120 + (j1 >> 1) + 10 - 2, 80 + canvas.smallFont.getHeight() * 3 + 10 + 20 - 2, 15721956, 9787418, 40, canvas.smallFont);
			}
			// The bottom text shows swap progress, pick instructions, or the counts of the four
			// ticket kinds.
			if (swapMode) {
				if (swapCount < 5) {
					canvas.drawOutlinedText("\u8bf7\u6309\u4e0b\u65b9\u5411\u952e\u9009\u62e9", 120, 320 - (canvas.smallFont.getHeight() << 1) - 3, 15721956, 9787418, 17, canvas.smallFont);
					canvas.drawOutlinedText((new StringBuffer("\u66f4\u6362\u7684\u724c,\u5df2\u9009\u62e9")).append(swapCount).append("\u5f20").toString(), 120, 320 - canvas.smallFont.getHeight() - 3, 15721956, 9787418, 17, canvas.smallFont);
				} else {
					canvas.drawOutlinedText((new StringBuffer("\u5df2\u7ecf\u9009\u62e9")).append(swapCount).append("\u5f20").toString(), 120, 320 - (canvas.smallFont.getHeight() << 1) - 3, 15721956, 9787418, 17, canvas.smallFont);
					canvas.drawOutlinedText("\u8bf7\u6309\u786e\u5b9a\u952e\u6362\u724c", 120, 320 - canvas.smallFont.getHeight() - 3, 15721956, 9787418, 17, canvas.smallFont);
				}
			} else if (pickMode) {
				canvas.drawOutlinedText("\u8bf7\u6309\u65b9\u5411\u952e\u9009\u62e9\u9700", 120, 320 - (canvas.smallFont.getHeight() << 1) - 3, 15721956, 9787418, 17, canvas.smallFont);
				canvas.drawOutlinedText("\u8981\u7684\u724c,\u8fd4\u56de\u952e\u53d6\u6d88", 120, 320 - canvas.smallFont.getHeight() - 3, 15721956, 9787418, 17, canvas.smallFont);
			} else {
				canvas.drawOutlinedText((new StringBuffer("\u6362\u724c\u00d7")).append(SaveData.swapTickets).toString(), 15, 320 - canvas.smallFont.getHeight() - 5, 15721956, 9787418, 36, canvas.smallFont);
				canvas.drawOutlinedText((new StringBuffer("\u724c\u578b\u00d7")).append(SaveData.patternTickets).toString(), 225, 320 - canvas.smallFont.getHeight() - 5, 15721956, 9787418, 40, canvas.smallFont);
				canvas.drawOutlinedText((new StringBuffer("\u65e0\u5f71\u624b\u00d7")).append(SaveData.pickTickets).toString(), 15, 315, 15721956, 9787418, 36, canvas.smallFont);
				canvas.drawOutlinedText((new StringBuffer("\u7ffb\u500d\u00d7")).append(SaveData.doubleTickets).toString(), 225, 315, 15721956, 9787418, 40, canvas.smallFont);
			}
			drawMenu();
			drawFlash();
			// drawMenu moves phase 20 to 30 after one table draw. The result follows at once, or
			// after announceTicks frames of effect 4 when winOnDiscard is set.
			if (phase >= 20 && phase == 30) {
				drawTable();
				if (winOnDiscard) {
					if (announceTicks > 0) {
						pendingEffect = 4;
						announceTicks--;
					} else {
						pendingEffect = 0;
						animDelay = 20;
						stateCode = 17;
					}
				} else {
					pendingEffect = 0;
					animDelay = 20;
					stateCode = 17;
				}
			}
			if (pendingEffect != 0)
				drawPendingAction();
			// An empty wall forces phase 100, in which confirm deals a new round, and clears the
			// winner.
			if (wallEmpty) {
				phase = 100;
				canvas.drawSprite(240 - overBanner.width >> 1, 320 - overBanner.height >> 1, overBanner.width, overBanner.height, 0, 0, overBanner);
				winnerSeat = -1;
			}
			graphics.setColor(0);
			// The marquee moves 3 px per frame until it has moved its estimated width, 20 px per
			// character, past the left edge. It then restarts at x 176 and decrements
			// scrollRepeat.
			int k = scrollTextBuffer.toString().length() * 20;
			if (scrollTextX > -k) {
				scrollTextX -= 3;
				graphics.drawString(scrollTextBuffer.toString(), scrollTextX, 291, 20);
			} else {
				scrollTextX = 176;
				scrollRepeat--;
			}
			graphics.setClip(0, 0, 240, 320);
			// Each ticket alert stays up for 31 frames. alertTimer is shared, so alerts showing
			// together advance one counter.
			if (pickTicketAlert) {
				drawPopup(new String[] { "\u60a8\u7684\u65e0\u5f71\u624b\u9053\u5177\u4e0d\u8db3", "\u8bf7\u8fd4\u56de\"\u5f53\u94fa\"\u8d2d\u4e70" });
				if (++alertTimer > 30) {
					alertTimer = 0;
					pickTicketAlert = false;
				}
			}
			if (swapTicketAlert) {
				drawPopup(new String[] { "\u60a8\u7684\u6362\u724c\u9053\u5177\u4e0d\u8db3", "\u8bf7\u8fd4\u56de\"\u5f53\u94fa\"\u8d2d\u4e70", "\u4f7f\u7528\u9053\u5177\u5931\u8d25" });
				if (++alertTimer > 30) {
					alertTimer = 0;
					swapTicketAlert = false;
				}
			}
			return;

		case 8: // '\b'
			subState = 8;
			drawNumber(SaveData.coins, 6, 50, 258);
			aiTurn();
			drawMenu();
			drawFlash();
			drawSelectionBar();
			graphics.setColor(16751616);
			return;

		case 9: // '\t'
			subState = 9;
			graphics.setColor(16492108);
			graphics.fillRect(0, 0, 240, 320);
			canvas.drawOutlinedText("\u786e\u5b9a", 15, 304, 15721956, 9787418, 17, canvas.smallFont);
			canvas.drawOutlinedText("\u8fd4\u56de", 225, 304, 15721956, 9787418, 17, canvas.smallFont);
			String s = "";
			if (loadingDots < 1)
				s = "\u56fe\u7247\u52a0\u8f7d\u4e2d .";
			else if (loadingDots < 3)
				s = "\u56fe\u7247\u52a0\u8f7d\u4e2d . .";
			else if (loadingDots < 5)
				s = "\u56fe\u7247\u52a0\u8f7d\u4e2d . . .";
			else if (loadingDots < 7)
				s = "\u56fe\u7247\u52a0\u8f7d\u4e2d . . . .";
			loadingDots++;
			if (loadingDots > 6)
				loadingDots = 0;
			// Leaves the loading screen as soon as the opponent figure exists and restarts the
			// marquee for the next screen.
			if (leftFigure != null) {
				scrollRepeat = tar;
				scrollTextX = 176;
				stateCode = 11;
				iclike = false;
			}
			graphics.setFont(canvas.smallFont);
			graphics.setColor(16711680);
			String as3[] = GameCanvas.splitText(s, 230, canvas.smallFont);
			for (int k2 = 0; k2 < as3.length; k2++)
				graphics.drawString(as3[k2], 50, 100, 20);

			return;

		case 11: // '\013'
			subState = 11;
			// resultTimer climbs 3 per frame. The opponent image appears from 15, and past 700,
			// about 234 frames in, a new round starts by itself with iclike set.
			resultTimer += 3;
			if (resultTimer > 700) {
				advanceWind();
				startRound(1);
				iclike = true;
				resultTimer = 0;
				roundsPlayed++;
			}
			if (resultTimer >= 15) {
				graphics.setColor(255, 0, 0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.drawImage(background, 0, 0, 20);
				graphics.drawImage(leftFigure, 120 - leftFigure.getWidth() + 9, 0, 20);
				int l = xuanyao.toString().length() * 20;
				graphics.setColor(255, 255, 255);
				if (scrollTextX > -l) {
					scrollTextX -= 4;
					graphics.drawString(xuanyao.toString(), scrollTextX, 2, 20);
				} else {
					scrollTextX = 176;
					scrollRepeat--;
				}
				canvas.drawOutlinedText("\u7ee7\u7eed", 17, 304, 15721956, 9787418, 17, canvas.smallFont);
			}
			break;

		case 15: // '\017'
			subState = 15;
			drawNumber(SaveData.coins, 6, 50, 258);
			waitTimer++;
			drawDealAnimation();
			// After 15 frames both hands are sorted and play begins in phase 4. The player, if
			// dealing, gets kong and win prompts, and swapMarks is sized to the hand.
			if (waitTimer >= 15) {
				phase++;
				waitTimer = 0;
				sortRange(0, handCounts[0], 12);
				sortRange(1, handCounts[1], 12);
				if (activeSeat == 0) {
					canKong = hasQuadOrTriplet();
					canWin = checkSelfWin();
				}
				animDelay = 20;
				animStartTime = 0L;
				stateCode = 3;
				swapMarks = new byte[handTiles.length];
				for (int l2 = 0; l2 < swapMarks.length; l2++)
					swapMarks[l2] = 0;

				return;
			}
			break;

		case 17: // '\021'
			subState = 17;
			// animDelay rises by 2 per frame here, once at the top of reset and once below. From
			// 20, the result appears after 16 frames for a player win and after 9 for an AI win.
			int i1 = 50;
			if (winnerSeat == 1)
				i1 = 35;
			if (animDelay > i1) {
				if (winnerSeat != 0) {
					playerLost = true;
					drawResult(graphics, true);
					break;
				}
				playerLost = false;
				drawResult(graphics, true);
				break;
			}
			drawBackground();
			aiTurn();
			drawMenu();
			drawFlash();
			if (pendingEffect != 0)
				drawPendingAction();
			animDelay++;
			return;

		case 19: // '\023'
			subState = 19;
			stateCode = 40;
			return;

		// Recomputes the challenge cost with the same table as the key handler, for display only.
		case 33: // '!'
			subState = 33;
			Graphics gfx = graphics;
			gfx.setColor(14986495);
			gfx.fillRect(0, 0, 240, 320);
			gfx.setColor(0);
			if (SaveData.opponentLevel == lastOpponent)
				challengeCost = 1000;
			else if (SaveData.opponentLevel == 1 || SaveData.opponentLevel == 2)
				challengeCost = 100;
			else if (SaveData.opponentLevel == 3 || SaveData.opponentLevel == 4)
				challengeCost = 200;
			else if (SaveData.opponentLevel == 5 || SaveData.opponentLevel == 6)
				challengeCost = 400;
			else if (SaveData.opponentLevel == 7 || SaveData.opponentLevel == 8)
				challengeCost = 600;
			else if (SaveData.opponentLevel == 9 || SaveData.opponentLevel == 10)
				challengeCost = 800;
			if (!challengeCoinsAlert) {
				gfx.drawString("\u60a8\u5f53\u524d\u6311\u6218\u7684\u662f", 120, 30, 17);
				gfx.drawString((new StringBuffer("\u7b2c")).append(SaveData.opponentLevel).append("\u4f4d\u5927\u4eba\u7269.\u60a8").toString(), 120, 60, 17);
				gfx.drawString((new StringBuffer("\u5c06\u82b1\u8d39")).append(challengeCost).append("\u4e2a\u70b9\u6570").toString(), 120, 90, 17);
				gfx.drawString("\u53d6\u5f97\u6311\u6218\u4e0b\u4e00\u4f4d", 120, 120, 17);
				gfx.drawString("\u5927\u4eba\u7269\u7684\u8d44\u683c", 120, 150, 17);
				gfx.setColor(100, 0, 255);
				gfx.drawString("\u786e\u5b9a", 10, 310, 36);
			} else {
				gfx.drawString("\u60a8\u7684\u79ef\u5206\u4e0d\u8db3,\u8bf7\u7ee7", 120, 50, 17);
				gfx.drawString("\u7eed\u52aa\u529b\uff01", 120, 70, 17);
			}
			gfx.setColor(100, 0, 255);
			gfx.drawString("\u8df3\u8fc7", 238, 310, 40);
			return;

		case 34: // '"'
			subState = 34;
			Graphics sendGfx = graphics;
			sendGfx.setColor(16492108);
			sendGfx.fillRect(0, 0, 240, 320);
			sendGfx.setColor(0);
			sendGfx.drawString("\u53d1\u9001\u4e2d...", 120, 80, 17);
			sendGfx.drawString("\u8bf7\u7a0d\u5019", 120, 110, 17);
			// Waits on sendResult: -2 returns to state 19, and 1 saves sentCount and deals once
			// three sends are stored.
			if (sendResult == -2) {
				stateCode = 19;
				return;
			}
			if (sendResult == 1) {
				SaveData.initStore();
				SaveData.loadRecord();
				SaveData.smsCount = (byte) sentCount;
				SaveData.saveRecord();
				SaveData.closeStore();
				if (sentCount >= 3) {
					sendResult = -1;
					startRound(1);
					return;
				}
				stateCode = 19;
				return;
			}
			break;

		case 39: // '\''
			subState = 39;
			graphics.setColor(14986495);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(65280);
			canvas.drawOutlinedText("\u662f\u5426\u4f7f\u7528\u7ffb\u500d\u9053\u5177?", 120, 30, 15721956, 9787418, 17, canvas.smallFont);
			canvas.drawOutlinedText("\u5b83\u53ef\u4ee5\u8ba9\u4f60\u80e1\u724c\u540e", 120, 30 + canvas.smallFont.getHeight(), 15721956, 9787418, 17, canvas.smallFont);
			canvas.drawOutlinedText("\u7684\u79ef\u5206\u7ffb\u500d", 120, 30 + (canvas.smallFont.getHeight() << 1), 15721956, 9787418, 17, canvas.smallFont);
			if (doubleTicketAlert) {
				drawPopup(new String[] { "\u60a8\u7684\u7ffb\u500d\u9053\u5177\u4e0d\u8db3", "\u8bf7\u5230\"\u5f53\u94fa\"\u8d2d\u4e70" });
				if (++alertTimer > 30) {
					alertTimer = 0;
					doubleTicketAlert = false;
				}
			}
			canvas.drawOutlinedText("\u4f7f\u7528", 0, 320, 15721956, 9787418, 36, canvas.smallFont);
			canvas.drawOutlinedText("\u8df3\u8fc7", 240, 320, 15721956, 9787418, 40, canvas.smallFont);
			return;

		case 40: // '('
			subState = 40;
			drawTileSelection();
			return;

		case 51: // '3'
			subState = 51;
			Graphics g = graphics;
			g.setColor(14986495);
			g.fillRect(0, 0, 240, 320);
			g.setFont(canvas.smallFont);
			g.setColor(100, 100, 100);
			g.drawString("\u4f60\u7684\u70b9\u6570\u4e3a:", 5, 10, 20);
			drawNumber(displayedScore, 3, 120, 10);
			g.setColor(16777215);
			if (betOnBig)
				g.fillRect(58, 28, canvas.smallFont.stringWidth("\u5927") + 4, 5 + canvas.smallFont.getHeight() + 4);
			else
				g.fillRect(178, 28, canvas.smallFont.stringWidth("\u5c0f") + 4, 5 + canvas.smallFont.getHeight() + 4);
			g.setColor(100, 100, 0);
			g.drawString("\u5927", 60, 35, 20);
			g.drawString("\u5c0f", 180, 35, 20);
			g.drawString("\u8bf7\u9009\u62e9\u60a8\u7684\u8d4c\u6ce8:", 20, 60, 20);
			g.setColor(16777215);
			g.fillRect(118 - (canvas.smallFont.stringWidth("\u5168  \u90e8") >> 1), 10 + betChoice * 25 + 70, canvas.smallFont.stringWidth("\u5168  \u90e8") + 4, canvas.smallFont.getHeight() + 4);
			if (betChoice == 0)
				bet = roundScore;
			else if (betChoice == 1)
				bet = roundScore >> 1;
			else
				bet = 0;
			g.setColor(100, 100, 100);
			g.drawString("\u5168  \u90e8", 120, 80, 17);
			g.drawString("\u4e00  \u534a", 120, 105, 17);
			g.drawString("\u9000  \u51fa", 120, 130, 17);
			g.drawString((new StringBuffer("\u60a8\u7684\u8d4c\u6ce8\u4e3a: ")).append(bet).toString(), 10, 205, 20);
			// compareCount drives the roll. Below 30 it shows progress, at 30 the bet settles
			// once, and past 50 it resets for the next bet. A bet of 1 or less is refused at 30
			// without settling.
			if (betInProgress) {
				if (++compareCount < 30) {
					if (bet <= 1)
						g.drawString("\u60a8\u7684\u8d4c\u6ce8\u4e0d\u8db3", 120, 175, 17);
					else
						g.drawString("\u6447\u5956\u4e2d...\u8bf7\u7b49\u5f85", 120, 175, 17);
				} else if (compareCount == 30) {
					if (bet <= 1) {
						compareCount = 0;
						betInProgress = false;
						break;
					}
					// diceValue is drawn to match the outcome decided by the key handler: 10..18
					// for a big result, 1..9 for a small one. A win on big therefore shows a high
					// value, and a loss on big a low one.
					if (betWon) {
						roundScore += bet;
						if (betOnBig)
							diceValue = canvas.randomInt(10, 18);
						else
							diceValue = canvas.randomInt(1, 9);
					} else {
						roundScore -= bet;
						if (!betOnBig)
							diceValue = canvas.randomInt(10, 18);
						else
							diceValue = canvas.randomInt(1, 9);
					}
					displayedScore = roundScore;
					if (betWon) {
						if (betOnBig)
							diceResultText = "\u70b9\u5927,\u4f60\u8d62\u4e86.";
						else
							diceResultText = "\u70b9\u5c0f,\u4f60\u8d62\u4e86.";
					} else if (betOnBig) {
						diceResultText = "\u70b9\u5c0f,\u4f60\u8f93\u4e86.";
					} else {
						diceResultText = "\u70b9\u5927,\u4f60\u8f93\u4e86.";
					}
					g.drawString((new StringBuffer()).append(diceValue).append(diceResultText).toString(), 120, 175, 17);
					if (betWon)
						addScore(bet);
					else
						addScore(-bet);
				} else {
					g.drawString((new StringBuffer()).append(diceValue).append(diceResultText).toString(), 120, 175, 17);
				}
				if (compareCount > 50) {
					compareCount = 0;
					betInProgress = false;
					break;
				}
			} else {
				g.drawString("\u786e\u5b9a", 6, 318, 36);
				g.drawString("\u8fd4\u56de", 234, 318, 40);
			}
			return;

		case 73: // 'I'
			graphics.setColor(0);
			graphics.setClip(0, 0, 240, 320);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			graphics.drawString("\u63095\u952e\u7ee7\u7eed", 120, 140, 17);
			return;

		case 111: // 'o'
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			graphics.drawImage(exitImage, 0, 0, 0);
			graphics.fillRect(0, 0, 240, 270);
			canvas.drawOutlinedText("\u56de\u4e3b\u83dc\u5355?", 120, 150, 0xffffff, 132, 17, canvas.smallFont);
			return;

		case 125: // '}'
			GameCanvas.helpScreen.paint(graphics);
			return;

		case 126: // '~'
			graphics.drawImage(soundImage, 0, 0, 0);
			return;
		}
	}

	private void drawPopup(String as[]) {
		graphics.setColor(16777215);
		graphics.fillRect((240 - canvas.smallFont.stringWidth(as[0])) / 2 - 5, 40, canvas.smallFont.stringWidth(as[0]) + 10, (canvas.smallFont.getHeight() << 1) + 10);
		for (int j = 0; j < as.length; j++)
			canvas.drawOutlinedText(as[j], 120, 45 + canvas.smallFont.getHeight() * j, 15721956, 9787418, 17, canvas.smallFont);

	}

	private void drawDealAnimation() {
		// Reveals four tiles per three frames, capped at 14: waitTimer 0..2 shows 4 tiles, 3..5
		// shows 8, 6..8 shows 12, and 9 on shows all. Seat 0's tiles are face up, and seat 1's are
		// shown as backs from the right.
		int k = waitTimer / 3 + 1 << 2;
		if (k > 14)
			k = 14;
		for (int i1 = 0; i1 < k; i1++) {
			if (i1 < 13)
				drawTile(handTiles[i1][0], i1 * 12, 185, false);
			int j = i1 != 13 ? 190 - i1 * 12 : 80;
			if (i1 < 13)
				canvas.drawSprite(j - 3, 73, 12, 21, 84, 63, tileFaces);
		}

	}

	/**
	 * Splits code i into sprite row i/10 and column i%10. The enlarged face with a rim is drawn
	 * for the cursor tile, and a small face over a tile back otherwise.
	 */
	private void drawTile(int i, int j, int k, boolean flag) {
		int l = i / 10;
		int i1 = i % 10;
		// Codes below 0, above 36, or 9, 19 and 29, such as the -1 a failed draw returns, draw
		// nothing and set wallEmpty.
		if (i < 0 || i > 36 || i == 9 || i == 19 || i == 29) {
			wallEmpty = true;
			return;
		}
		if (flag) {
			canvas.drawSprite(j + 2 + 30, k + 5, 16, 23, i1 * 16, l * 23, bigTileFaces);
			canvas.drawSprite(j + 30, k + 4, tileRim.width, tileRim.height, 0, 0, tileRim);
		} else {
			canvas.drawSprite(j + 30, k, tileBack.width, tileBack.height, 0, 0, tileBack);
			canvas.drawSprite(j + 30, k, 12, 21, i1 * 12, l * 21, tileFaces);
		}
	}

	/**
	 * Same code check as drawTile. Mode 0 draws a face-up meld tile for the player side, mode 2
	 * draws the opponent side with sprite transform 4, and other modes draw nothing.
	 */
	private void drawMeldTile(int i, int j, int k, int l) {
		int i1 = i / 10;
		int j1 = i % 10;
		if (i < 0 || i > 36 || i == 9 || i == 19 || i == 29) {
			wallEmpty = true;
			return;
		}
		if (l == 0) {
			canvas.drawSprite(j + 30, k, meldBack.width, meldBack.height, 0, 0, meldBack);
			canvas.drawSprite(j + 30, k - 6, 12, 21, j1 * 12, i1 * 21, tileFaces);
		} else if (l == 2) {
			canvas.drawSprite(j + 30, k, meldBack.width, meldBack.height, 0, 0, meldBack);
			canvas.drawSpriteFrame(j + 30, k, 12, 21, j1 * 12, i1 * 21, tileFaces, 4);
		}
	}

	/**
	 * Draws the whole table: the wind icon when seat 0 deals, both hands, both meld rows with
	 * their kong markers, both discard piles, and the pick-mode suit menu.
	 */
	private void drawTable() {
		int cursorX = 0;
		int cursorY = 0;
		switch (dealerOffset) {
		case 0: // '\0'
			canvas.drawSprite(6, 262, 11, 13, prevailingWind * 11, 13, windIcons);
			break;

		default:
			break;
		}
		boolean flag = true;
		boolean flag1 = true;
		for (int i = handCounts[0]; i < 14; i++) {
			// Tiles after the cursor shift right 8 px to set the selection apart, and the cursor
			// or marked tile is raised 5 px.
			int k1 = i <= cursorPos ? i * 12 : i * 12 + 8;
			if (i == cursorPos)
				cursorX = k1;
			int i2;
			cursorY = i2 = i == cursorPos && activeSeat == 0 || swapMarks[i] == 1 ? 172 : 177;
			// Slot 13 appears only while the player holds a drawn tile. The two tiles of the
			// current chow choice get a green outline.
			if (i < 13 || i == 13 && activeSeat == 0 && drawnThisTurn == 1 && !wallEmpty) {
				if (swapMarks[i] == 1)
					canvas.drawSprite(k1 + 30, 203, 12, 21, 96, 63, tileFaces);
				else
					drawTile(handTiles[i][0], k1, i2 + 8, i == cursorPos && activeSeat == 0);
				if (chowChoice > 0 && flag && chowOptions[chowChoice] == handTiles[i][0]) {
					graphics.setColor(4783872);
					graphics.drawRect(k1 - 1 + 30, 188, 12, 21);
					flag = false;
				}
				if (chowChoice > 0 && flag1 && chowOptions[chowChoice + 1] == handTiles[i][0]) {
					graphics.setColor(4783872);
					graphics.drawRect(k1 - 1 + 30, 188, 12, 21);
					flag1 = false;
				}
			}
		}

		// The opponent's tiles stay face down unless seat 1 has won, and then they are drawn as
		// meld tiles.
		for (int j = handCounts[1]; j < 14; j++) {
			int i1 = j != 13 ? 160 - j * 12 : 2;
			if (j < 13 || j == 13 && activeSeat == 1 && drawnThisTurn == 1)
				if (winnerSeat != 1)
					canvas.drawSprite(i1 + 30 - 3, 73, 12, 21, 84, 63, tileFaces);
				else
					drawMeldTile(handTiles[j][1], i1, 73, 2);
		}

		// Markers select the drawing: -1 a face-down tile, -10 the neighbour's face stacked as a
		// kong, -11 a back plus the neighbour's face.
		for (int l = 0; l < handCounts[0]; l++)
			if (handTiles[l][0] == -1)
				canvas.drawSprite(l * 12 + 30 + 2 - 2, 188, 12, 21, 96, 63, tileFaces);
			else if (handTiles[l][0] == -10) {
				drawMeldTile(handTiles[l - 1][0], l * 12 - 2, 188, 0);
				drawMeldTile(handTiles[l - 1][0], l * 12 - 2, 186, 0);
			} else if (handTiles[l][0] == -11) {
				canvas.drawSprite(l * 12 + 30 - 2, 188, 12, 21, 96, 63, tileFaces);
				drawMeldTile(handTiles[l - 1][0], l * 12 - 12 - 2, 186, 0);
			} else {
				drawMeldTile(handTiles[l][0], l * 12 - 2, 188, 0);
			}

		for (int k2 = 0; k2 < handCounts[1]; k2++)
			if (handTiles[k2][1] == -1)
				canvas.drawSprite(162 - k2 * 12 + 30, 80, 12, 21, 96, 63, tileFaces);
			else if (handTiles[k2][1] == -10) {
				drawMeldTile(handTiles[k2 - 1][1], 162 - k2 * 12, 80, 2);
				drawMeldTile(handTiles[k2 - 1][1], 162 - k2 * 12, 78, 2);
			} else if (handTiles[k2][1] == -11) {
				canvas.drawSprite(162 - k2 * 12 + 30, 80, 12, 21, 96, 63, tileFaces);
				canvas.drawSprite(162 - k2 * 12 + 12 + 30, 78, 12, 21, 96, 63, tileFaces);
			} else if (k2 + 1 < handCounts[1] && handTiles[k2 + 1][1] == -11) {
				canvas.drawSprite(162 - k2 * 12 + 30, 80, 12, 21, 96, 63, tileFaces);
			} else {
				drawMeldTile(handTiles[k2][1], 162 - k2 * 12, 80, 2);
			}
		// Discards fill rows of 14: entries 1..14 on the first row, 15..28 on the second, and
		// later ones on a third row placed elsewhere.
		for (int l2 = discards[0][0]; l2 > 0; l2--) {
			int k = l2 * 12 - 9;
			int j2 = 163;
			if (l2 > 28) {
				k = (l2 - 28) * 12;
				j2 = 87;
			} else if (l2 > 14) {
				k = (l2 - 14) * 12 - 9;
				j2 = 145;
			}
			drawMeldTile(discards[l2][0], k, j2 - 3, 0);
		}

		for (int i3 = discards[0][1]; i3 > 0; i3--) {
			int l1 = 174 - i3 * 12;
			int j3 = 90;
			if (i3 > 28) {
				l1 = 174 - (i3 - 28) * 12;
				j3 = 69;
			} else if (i3 > 14) {
				l1 = 174 - (i3 - 14) * 12;
				j3 = 112;
			}
			drawMeldTile(discards[i3][1], l1, j3 + 6, 2);
			// The newest AI discard gets an outline while the player has a claim prompt for it.
			if ((canKong || canPong || canWin || canChow) && activeSeat == 1 && i3 == discards[0][1]) {
				graphics.setColor(4783872);
				graphics.drawRect(l1 + 30, j3 + 6, 12, 21);
			}
		}

		if (pickMode) {
			graphics.setColor(5570645);
			graphics.fillRoundRect(cursorX + 5 + 27, cursorY - (canvas.smallFont.getHeight() << 2), 27, canvas.smallFont.getHeight() << 2, 5, 5);
			for (int l3 = 0; l3 < suitNames.length; l3++) {
				if (l3 == pickSuit)
					graphics.setColor(16711680);
				else
					graphics.setColor(255);
				graphics.drawString(suitNames[l3], cursorX + 5 + 30, cursorY - canvas.smallFont.getHeight() * l3, 36);
			}
		}
	}

	private void drawFlash() {
		// Shows the drawType speech sprite, jittered by a random offset, for ten frames after
		// animStartTime, except when seat 1 has won.
		if (winnerSeat != 1 && animDelay - animStartTime <= 10L)
			canvas.drawSprite(97 + canvas.randomInt(0, 2), 160 + canvas.randomInt(0, 2), 46, speechIcons.height, drawType * 46, 0, speechIcons);
	}

	/**
	 * Maps pendingEffect 1..5 to speech frames 0, 1, 2, 4 and 5; frame 5 is drawn 87 px wide
	 * instead of 46.
	 */
	private void drawPendingAction() {
		int i = 0;
		int k = 46;
		if (pendingEffect == 1)
			i = 0;
		else if (pendingEffect == 2)
			i = 1;
		else if (pendingEffect == 3)
			i = 2;
		else if (pendingEffect == 4)
			i = 4;
		else if (pendingEffect == 5) {
			i = 5;
			k = 87;
		}
		canvas.drawSprite(7 + canvas.randomInt(0, 2), 7 + canvas.randomInt(0, 2), k, speechIcons.height, i * 46, 0, speechIcons);
	}

	/**
	 * The pointer moves by half the panel span per entry, matching pauseMenuIndex 0..3.
	 */
	private void drawSelectionBar() {
		int i = 0;
		int j = (240 - menuPanel.width) / 2;
		int k = -25 + ((320 - (menuPanel.height << 1) + 1) / 2) - 20;
		int i1 = menuPanel.width;
		int j1 = (menuPanel.height << 1) - 1;
		for (int k1 = 0; k1 < 4; k1++)
			canvas.drawSprite(i + j, k + menuPanel.height * k1, i1, j1, 0, 0, menuPanel);

		canvas.drawSprite(32, 90 + (j1 / 2) * pauseMenuIndex + 6, 26, 22, (frameCount % 3) * 26, 0, menuPointer);
		graphics.setFont(canvas.smallFont);
		graphics.setColor(163, 75, 0);
		graphics.drawString("\u7ee7\u7eed\u6e38\u620f", 120 - canvas.smallFont.stringWidth("\u7ee7\u7eed\u6e38\u620f") / 2, k + 5, 20);
		graphics.drawString("\u8bbe\u7f6e", 120 - canvas.smallFont.stringWidth("\u8bbe\u7f6e") / 2, k + 30, 20);
		graphics.drawString("\u5e2e\u52a9", 120 - canvas.smallFont.stringWidth("\u5e2e\u52a9") / 2, k + 55, 20);
		graphics.drawString("\u56de\u4e3b\u83dc\u5355", 120 - canvas.smallFont.stringWidth("\u56de\u4e3b\u83dc\u5355") / 2, k + 80, 20);
	}

	private void drawMenu() {
		// Phase 20 gets one table draw with wallEmpty cleared and then becomes 30, which lets
		// reset move on to the result.
		if (phase == 20) {
			wallEmpty = false;
			drawTable();
			phase = 30;
		} else {
			drawTable();
		}
		// The claim bar lists the offered actions with the selected one highlighted, but only
		// before a win is declared.
		if ((canKong || canWin || canPong || canChow) && phase < 20) {
			canvas.drawSprite(3, 228, actionBar.width, 23, 0, 15, actionBar);
			int j = 0;
			int k = 13;
			switch (menuIndex) {
			case 1: // '\001'
				j = 88;
				k = 24;
				break;
			case 2: // '\002'
				j = 9;
				break;
			case 3: // '\003'
				j = 27;
				break;
			case 4: // '\004'
				j = 44;
				break;
			case 5: // '\005'
				j = 63;
				break;
			}
			if (canKong && menuIndex != 4)
				canvas.drawSprite(47, 232, 13, 13, 44, 38, actionBar);
			if (canWin && menuIndex != 5)
				canvas.drawSprite(66, 232, 13, 13, 63, 38, actionBar);
			if (canPong && menuIndex != 3)
				canvas.drawSprite(30, 232, 13, 13, 27, 38, actionBar);
			if (canChow && menuIndex != 2)
				canvas.drawSprite(12, 232, 13, 13, 9, 38, actionBar);
			canvas.drawSprite(j + 3, 233, k, 13, j, 1, actionBar);
		}
	}

	/**
	 * Concealed hands only. The sorted 14 tiles must pair off at even slots, so four of a kind
	 * counts as two pairs. The field keeps the latest result.
	 */
	private boolean isSevenPairs(int i) {
		isSevenPairs = false;
		if (handCounts[i] > 0)
			return false;
		sortRange(i, 0, 13);
		for (int k = 0; k < 13; k += 2)
			if (handTiles[k][i] != handTiles[k + 1][i])
				return false;

		isSevenPairs = true;
		return true;
	}

	/**
	 * Each of the thirteen terminals and honours must be present, and exactly one of them doubled,
	 * for a true result. The field keeps the latest result.
	 */
	private boolean isThirteenOrphans(int i) {
		isThirteenOrphans = false;
		if (handCounts[i] > 0)
			return false;
		sortRange(i, 0, 13);
		boolean flag = false;
		int ai[];
		(ai = new int[13])[0] = 0;
		ai[1] = 8;
		ai[2] = 10;
		ai[3] = 18;
		ai[4] = 20;
		ai[5] = 28;
		ai[6] = 30;
		ai[7] = 31;
		ai[8] = 32;
		ai[9] = 33;
		ai[10] = 34;
		ai[11] = 35;
		ai[12] = 36;
		for (int k = 0; k < 13; k++) {
			int l = countInRange(i, ai[k], 0, 13);
			if (l == 0)
				return false;
			if (l == 2) {
				if (flag)
					return false;
				flag = true;
			}
		}

		if (!flag)
			return false;
		isThirteenOrphans = true;
		fanFlags[51] = false;
		fanFlags[56] = false;
		fanFlags[79] = false;
		fanFlags[62] = false;
		fanFlags[55] = false;
		return flag;
	}

	/**
	 * Recursively splits seat i's slots from j on into melds and one pair, writing the layout into
	 * meldTiles. With flag false, a pair is tried first at j; flag true means the pair is already
	 * taken, and the meld positions are shifted back by 2. Example: pair at slots 0,1 and a run at
	 * 2..4 store the run in meldTiles 0..2. The call reorders handTiles, so callers restore it.
	 */
	private boolean canFormMelds(int i, int j, boolean flag) {
		sortRange(i, j, 13);
		if (!flag && handTiles[j][i] == handTiles[j + 1][i] && (j + 2 == 14 || canFormMelds(i, j + 2, true))) {
			meldTiles[12] = handTiles[j][i];
			meldTiles[13] = handTiles[j][i];
			return true;
		}
		// Triplet: the last group ending at slot 13 goes to meldTiles 9..11; otherwise it is
		// stored once the rest of the hand succeeds.
		if (j + 3 < 15 && handTiles[j][i] == handTiles[j + 1][i] && handTiles[j][i] == handTiles[j + 2][i])
			if (j + 3 == 14) {
				meldTiles[11] = meldTiles[10] = meldTiles[9] = handTiles[j][i];
				return true;
			} else if (canFormMelds(i, j + 3, flag)) {
				if (flag) {
					meldTiles[j] = meldTiles[j - 1] = meldTiles[j - 2] = handTiles[j][i];
				} else {
					meldTiles[j + 2] = meldTiles[j + 1] = meldTiles[j] = handTiles[j][i];
				}
				return true;
			}
		// Run: tiles v+1 and v+2 are swapped into slots j+1 and j+2 before recursing. Honour codes
		// from 30 up are never tried as runs.
		if (handTiles[j][i] < 30) {
			int k = indexOfInRange(i, handTiles[j][i] + 1, j + 1, 13);
			int l = indexOfInRange(i, handTiles[j][i] + 2, j + 1, 13);
			if (k != -1 && l != -1) {
				if (j + 3 == 14) {
					meldTiles[9] = handTiles[j][i];
					meldTiles[10] = handTiles[j][i] + 1;
					meldTiles[11] = handTiles[j][i] + 2;
					return true;
				}
				if (j + 3 < 15) {
					handTiles[k][i] = handTiles[j + 1][i];
					handTiles[j + 1][i] = handTiles[j][i] + 1;
					handTiles[l][i] = handTiles[j + 2][i];
					handTiles[j + 2][i] = handTiles[j][i] + 2;
					if (canFormMelds(i, j + 3, flag)) {
						if (flag) {
							meldTiles[j - 2] = handTiles[j][i];
							meldTiles[j - 1] = handTiles[j][i] + 1;
							meldTiles[j] = handTiles[j][i] + 2;
						} else {
							meldTiles[j] = handTiles[j][i];
							meldTiles[j + 1] = handTiles[j][i] + 1;
							meldTiles[j + 2] = handTiles[j][i] + 2;
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Distinct triplet codes among the four groups of meldTiles, in group order, padded with -1.
	 */
	public final int[] getTripletTiles() {
		int ai[] = { -1, -1, -1, -1 };
		int j = 0;
		for (int i = 0; i < 12; i += 3) {
			if (meldTiles[i] != meldTiles[i + 1] || meldTiles[i + 1] != meldTiles[i + 2])
				continue;
			int k = 0;
			// Advances k while the code differs from those collected so far; k reaching j means
			// the code is new.
			for (; meldTiles[i] != ai[k] && ++k < j;)
				;
			if (k >= j)
				ai[j++] = meldTiles[i];
		}

		return ai;
	}

	/**
	 * First tile of each run group in meldTiles with a code below 30, in group order, padded with
	 * -1.
	 */
	public final int[] getSequenceStarts() {
		int ai[] = { -1, -1, -1, -1 };
		int j = 0;
		for (int i = 0; i < 12; i += 3)
			if (meldTiles[i] == meldTiles[i + 1] - 1 && meldTiles[i + 1] == meldTiles[i + 2] - 1 && meldTiles[i] < 30)
				ai[j++] = meldTiles[i];

		return ai;
	}

	/**
	 * Number of run groups in meldTiles, from getSequenceStarts.
	 */
	public final int countSequences() {
		int ai[] = getSequenceStarts();
		int i = 0;
		for (int j = 0; j < ai.length; j++)
			if (ai[j] != -1)
				i++;

		return i;
	}

	/**
	 * Totals the fans of the winning hand and fills fans with one line per fan plus a summary
	 * line. Seven pairs, all-knitted and thirteen orphans take their own paths; every other hand
	 * goes through the chain of checks from the largest fans down. Most checks test fanFlags first
	 * and clear the flags of the fans they exclude.
	 */
	private int scoreHand() {
		int i = 0;
		multiplier = 10;
		if (isSevenPairs) {
			boolean found;
			// Seven pairs scores 88 when slots 0,2,...,12 hold consecutive codes of one suit, e.g.
			// 11,11,12,12 through 17,17, and 24 otherwise.
			if (fanFlags[6]) {
				int suit = -1;
				if (handTiles[0][winnerSeat] < 30 && handTiles[0][winnerSeat] >= 0)
					suit = handTiles[0][winnerSeat] / 10;
				int prev = handTiles[0][winnerSeat];
				int k = 2;
				while (true) {
					if (k >= 14) {
						fanFlags[22] = false;
						fanFlags[56] = false;
						fanFlags[79] = false;
						fanFlags[62] = false;
						fanFlags[19] = false;
						fanFlags[75] = false;
						fanFlags[76] = false;
						found = true;
						break;
					}
					if (handTiles[k][winnerSeat] != prev + 1 || handTiles[k][winnerSeat] / 10 != suit) {
						found = false;
						break;
					}
					prev = handTiles[k][winnerSeat];
					k += 2;
				}
			} else {
				found = false;
			}
			if (found) {
				fans.addElement("\u8fde\u4e03\u5bf9 88\u756a");
				i += 88;
			} else {
				fans.addElement("\u4e03\u5c0f\u5bf9 24\u756a");
				i += 24;
			}
		} else if (isIrregular) {
			// All-knitted scores 24 when all seven codes 30..36 are present and flag 20 allows it,
			// and 12 otherwise.
			boolean found;
			if (!fanFlags[20]) {
				found = false;
			} else if (countInRange(winnerSeat, 30, 0, 13) != 0 && countInRange(winnerSeat, 31, 0, 13) != 0
					&& countInRange(winnerSeat, 32, 0, 13) != 0 && countInRange(winnerSeat, 33, 0, 13) != 0
					&& countInRange(winnerSeat, 34, 0, 13) != 0 && countInRange(winnerSeat, 35, 0, 13) != 0
					&& countInRange(winnerSeat, 36, 0, 13) != 0) {
				fanFlags[51] = false;
				fanFlags[56] = false;
				fanFlags[79] = false;
				fanFlags[62] = false;
				fanFlags[34] = false;
				found = true;
			} else {
				found = false;
			}
			if (found) {
				fans.addElement("\u4e03\u661f\u4e0d\u9760\t24\u756a");
				i += 24;
			} else {
				fans.addElement("\u5168\u4e0d\u9760 12\u756a");
				i += 12;
			}
		} else if (isThirteenOrphans) {
			fans.addElement("13\u4e48 88\u756a");
			i += 88;
		} else {
			// Passes with three copies each of 30, 31, 32 and 33 in meldTiles, and then clears six
			// lower flags, including 9, which the four-code test below reads.
			boolean bigWinds;
			if (!fanFlags[1]) {
				bigWinds = false;
			} else if (countInRange(5, 30, 0, 13) != 3) {
				bigWinds = false;
			} else if (countInRange(5, 31, 0, 13) != 3) {
				bigWinds = false;
			} else if (countInRange(5, 32, 0, 13) != 3) {
				bigWinds = false;
			} else if (countInRange(5, 33, 0, 13) != 3) {
				bigWinds = false;
			} else {
				fanFlags[60] = false;
				fanFlags[61] = false;
				fanFlags[38] = false;
				fanFlags[48] = false;
				fanFlags[73] = false;
				fanFlags[9] = false;
				bigWinds = true;
			}
			if (bigWinds) {
				fans.addElement("\u5927\u56db\u559c 88\u756a");
				i += 88;
			}
			boolean bigDragons;
			// Passes with three copies each of 34, 35 and 36.
			if (!fanFlags[2]) {
				bigDragons = false;
			} else if (countInRange(5, 34, 0, 13) == 3 && countInRange(5, 35, 0, 13) == 3 && countInRange(5, 36, 0, 13) == 3) {
				fanFlags[59] = false;
				fanFlags[54] = false;
				bigDragons = true;
			} else {
				bigDragons = false;
			}
			if (bigDragons) {
				fans.addElement("\u5927\u4e09\u5143 88\u756a");
				i += 88;
			}
			// Passes when every meldTiles entry is 11, 12, 13, 15, 17 or 35. Entries below 10,
			// from 20 up except 35, and 10, 14, 16 or 18 all fail.
			boolean allGreen;
			if (fanFlags[3]) {
				int k = 0;
				while (true) {
					if (k > 13) {
						fanFlags[49] = false;
						if (countInRange(5, 35, 0, 13) > 0)
							fanFlags[22] = false;
						allGreen = true;
						break;
					}
					if (meldTiles[k] < 10) {
						allGreen = false;
						break;
					}
					if (meldTiles[k] >= 20 && meldTiles[k] != 35) {
						allGreen = false;
						break;
					}
					if (meldTiles[k] == 10 || meldTiles[k] == 14 || meldTiles[k] == 18 || meldTiles[k] == 16) {
						allGreen = false;
						break;
					}
					k++;
				}
			} else {
				allGreen = false;
			}
			if (allGreen) {
				fans.addElement("\u7eff\u4e00\u8272 88\u756a");
				i += 88;
			}
			boolean nineGates;
			// Concealed hands only. Slots 0..12 must read rank 0 three times, ranks 1..7 once each
			// and rank 8 three times in one suit, and slot 13 may be any tile of that suit.
			if (fanFlags[4] && handCounts[winnerSeat] <= 0) {
				int seat = winnerSeat;
				if (handTiles[0][seat] >= 30 || handTiles[0][seat] < 0) {
					nineGates = false;
				} else {
					int base = handTiles[0][seat] / 10;
					if (handTiles[0][seat] == base * 10 && handTiles[1][seat] == base * 10
							&& handTiles[2][seat] == base * 10 && handTiles[3][seat] == base * 10 + 1
							&& handTiles[4][seat] == base * 10 + 2 && handTiles[5][seat] == base * 10 + 3
							&& handTiles[6][seat] == base * 10 + 4 && handTiles[7][seat] == base * 10 + 5
							&& handTiles[8][seat] == base * 10 + 6 && handTiles[9][seat] == base * 10 + 7
							&& handTiles[10][seat] == base * 10 + 8 && handTiles[11][seat] == base * 10 + 8
							&& handTiles[12][seat] == base * 10 + 8 && handTiles[13][seat] / 10 == base) {
						fanFlags[22] = false;
						fanFlags[56] = false;
						fanFlags[62] = false;
						fanFlags[73] = false;
						nineGates = true;
					} else {
						nineGates = false;
					}
				}
			} else {
				nineGates = false;
			}
			if (nineGates) {
				fans.addElement("\u4e5d\u83b2\u5b9d\u706f 88\u756a");
				i += 88;
			}
			// Each kong carries exactly one -10 or -11 marker, so four markers mean four kongs.
			boolean fourKongs;
			if (fanFlags[5] && countInRange(winnerSeat, -10, 0, 13) + countInRange(winnerSeat, -11, 0, 13) == 4) {
				fanFlags[53] = false;
				fanFlags[57] = false;
				fanFlags[74] = false;
				fanFlags[67] = false;
				fanFlags[79] = false;
				fanFlags[48] = false;
				fourKongs = true;
			} else {
				fourKongs = false;
			}
			if (fourKongs) {
				fans.addElement("\u56db\u6760 88\u756a");
				i += 88;
			}
			// Passes when every entry is 0, 8, 10, 18, 20 or 28.
			boolean pureTerminals;
			if (fanFlags[8]) {
				int k = 0;
				while (true) {
					if (k >= 14) {
						fanFlags[48] = false;
						fanFlags[65] = false;
						fanFlags[76] = false;
						fanFlags[18] = false;
						fanFlags[55] = false;
						fanFlags[73] = false;
						pureTerminals = true;
						break;
					}
					if (meldTiles[k] != 0 && meldTiles[k] != 8 && meldTiles[k] != 10 && meldTiles[k] != 18
							&& meldTiles[k] != 20 && meldTiles[k] != 28) {
						pureTerminals = false;
						break;
					}
					k++;
				}
			} else {
				pureTerminals = false;
			}
			if (pureTerminals) {
				fans.addElement("\u6e05\u5e7a\u4e5d 64\u756a");
				i += 64;
			}
			// Needs each of 30..33 at least once. Because the three-copies test above clears flag
			// 9 when it passes, this smaller fan cannot add to it.
			boolean littleWinds;
			if (!fanFlags[9]) {
				littleWinds = false;
			} else if (indexOfInRange(5, 30, 0, 13) == -1) {
				littleWinds = false;
			} else if (indexOfInRange(5, 31, 0, 13) == -1) {
				littleWinds = false;
			} else if (indexOfInRange(5, 32, 0, 13) == -1) {
				littleWinds = false;
			} else if (indexOfInRange(5, 33, 0, 13) == -1) {
				littleWinds = false;
			} else {
				fanFlags[38] = false;
				fanFlags[73] = false;
				fanFlags[75] = false;
				littleWinds = true;
			}
			if (littleWinds) {
				fans.addElement("\u5c0f\u56db\u559c 64\u756a");
				i += 64;
			}
			boolean littleDragons;
			// Two of 34, 35, 36 as triplets and the third as the pair, in any of the three
			// arrangements.
			if (fanFlags[10] && (countInRange(5, 34, 0, 13) == 3 && countInRange(5, 35, 0, 13) == 3
					&& countInRange(5, 36, 0, 13) == 2
					|| countInRange(5, 34, 0, 13) == 3 && countInRange(5, 35, 0, 13) == 2 && countInRange(5, 36, 0, 13) == 3
					|| countInRange(5, 34, 0, 13) == 2 && countInRange(5, 35, 0, 13) == 3 && countInRange(5, 36, 0, 13) == 3)) {
				fanFlags[54] = false;
				fanFlags[59] = false;
				fanFlags[75] = false;
				littleDragons = true;
			} else {
				littleDragons = false;
			}
			if (littleDragons) {
				fans.addElement("\u5c0f\u4e09\u5143 64\u756a");
				i += 64;
			}
			boolean allHonors;
			// Passes when no entry is below 30.
			if (fanFlags[11]) {
				int k = 0;
				while (true) {
					if (k >= meldTiles.length) {
						fanFlags[48] = false;
						fanFlags[18] = false;
						fanFlags[55] = false;
						fanFlags[73] = false;
						fanFlags[75] = false;
						allHonors = true;
						break;
					}
					if (meldTiles[k] < 30) {
						allHonors = false;
						break;
					}
					k++;
				}
			} else {
				allHonors = false;
			}
			if (allHonors) {
				fans.addElement("\u5b57\u4e00\u8272 64\u756a");
				i += 64;
			}
			boolean fourConcealed;
			// Passes when the scorer counts at least four concealed triplets.
			if (fanFlags[12] && scorer.concealedPungCount() >= 4) {
				fanFlags[62] = false;
				fanFlags[48] = false;
				fanFlags[33] = false;
				fanFlags[66] = false;
				fanFlags[56] = false;
				fourConcealed = true;
			} else {
				fourConcealed = false;
			}
			if (fourConcealed) {
				fans.addElement("\u56db\u6697\u523b 64\u756a");
				i += 64;
			}
			boolean pureDoubleDragon;
			// Needs one suit table where countOf gives 2 for values 0, 1, 2, 6, 7 and 8, with a
			// pair tile of 4, 14 or 24.
			if (fanFlags[13]) {
				int[][] suits = new int[3][];
				suits[0] = scorer.suitCounts(0, false);
				suits[1] = scorer.suitCounts(1, false);
				suits[2] = scorer.suitCounts(2, false);
				int k = 0;
				while (true) {
					if (k >= suits.length) {
						pureDoubleDragon = false;
						break;
					}
					if (HandScorer.countOf(suits[k], 0) == 2 && HandScorer.countOf(suits[k], 1) == 2 && HandScorer.countOf(suits[k], 2) == 2
							&& HandScorer.countOf(suits[k], 6) == 2 && HandScorer.countOf(suits[k], 7) == 2 && HandScorer.countOf(suits[k], 8) == 2
							&& (meldTiles[13] == 4 || meldTiles[13] == 14 || meldTiles[13] == 24)) {
						fanFlags[63] = false;
						fanFlags[19] = false;
						fanFlags[22] = false;
						fanFlags[69] = false;
						fanFlags[72] = false;
						fanFlags[75] = false;
						fanFlags[76] = false;
						pureDoubleDragon = true;
						break;
					}
					k++;
				}
			} else {
				pureDoubleDragon = false;
			}
			if (pureDoubleDragon) {
				fans.addElement("\u4e00\u8272\u53cc\u9f99\u4f1a 64\u756a");
				i += 64;
			}
			boolean quadChow;
			// Collects codes below 30 that occur four times. Three such codes in a row, e.g. 11,
			// 12, 13, pass.
			if (fanFlags[14]) {
				int[] quads = new int[3];
				int count = 0;
				for (int tile = 0; tile < 30; tile++) {
					if (countInRange(5, tile, 0, 13) == 4)
						quads[count++] = tile;
				}
				if (count < 3) {
					quadChow = false;
				} else if (quads[0] == quads[1] - 1 && quads[1] == quads[2] - 1) {
					fanFlags[24] = false;
					fanFlags[69] = false;
					fanFlags[64] = false;
					fanFlags[23] = false;
					quadChow = true;
				} else {
					quadChow = false;
				}
			} else {
				quadChow = false;
			}
			if (quadChow) {
				fans.addElement("\u4e00\u8272\u56db\u540c\u987a 48\u756a");
				i += 48;
			}
			boolean fourShiftedPungs;
			// Needs four triplets with consecutive codes in one suit below 30, e.g. 22, 23, 24,
			// 25.
			fourShifted: {
				if (fanFlags[15]) {
					int[] pungs = getTripletTiles();
					int count = 0;
					for (int k = 0; k < pungs.length; k++) {
						if (pungs[k] != -1)
							count++;
					}
					if (count == 4) {
						for (int k = 0; k < pungs.length - 1; k++) {
							for (int m = k + 1; m < pungs.length; m++) {
								if (pungs[k] > pungs[m]) {
									int tmp = pungs[k];
									pungs[k] = pungs[m];
									pungs[m] = tmp;
								}
							}
						}
						int prev = pungs[0];
						int suit = pungs[0] / 10;
						if (prev < 30) {
							int k = 1;
							while (true) {
								if (k >= pungs.length) {
									fanFlags[23] = false;
									fanFlags[24] = false;
									fanFlags[48] = false;
									fourShiftedPungs = true;
									break fourShifted;
								}
								if (pungs[k] != prev + 1 || pungs[k] / 10 != suit || pungs[k] >= 30)
									break;
								prev = pungs[k];
								k++;
							}
							fourShiftedPungs = false;
						} else {
							fourShiftedPungs = false;
						}
					} else {
						fourShiftedPungs = false;
					}
				} else {
					fourShiftedPungs = false;
				}
			}
			if (fourShiftedPungs) {
				fans.addElement("\u4e00\u8272\u56db\u8282\u9ad8 48\u756a");
				i += 48;
			}
			boolean fourShiftedChows;
			// Needs four runs in one suit whose starts step by 1 (e.g. 1, 2, 3, 4) or by 2 (e.g.
			// 1, 3, 5, 7).
			fourStep: {
				if (!fanFlags[16]) {
					fourShiftedChows = false;
				} else if (countSequences() > 3) {
					int[] chows = getSequenceStarts();
					for (int k = 0; k < chows.length - 1; k++) {
						for (int m = k + 1; m < chows.length; m++) {
							if (chows[k] > chows[m]) {
								int tmp = chows[k];
								chows[k] = chows[m];
								chows[m] = tmp;
							}
						}
					}
					int prev = chows[0] % 10;
					int suit = chows[0] / 10;
					boolean stepOne = true;
					for (int k = 1; k < 4; k++) {
						if (chows[k] % 10 != prev + 1 || chows[k] / 10 != suit) {
							stepOne = false;
							break;
						}
						prev = chows[k] % 10;
					}
					if (stepOne) {
						fanFlags[30] = false;
						fanFlags[71] = false;
						fourShiftedChows = true;
					} else {
						int prev2 = chows[0] % 10;
						int suit2 = chows[0] / 10;
						int k = 1;
						while (true) {
							if (k >= 4) {
								fanFlags[30] = false;
								fanFlags[71] = false;
								fourShiftedChows = true;
								break fourStep;
							}
							if (chows[k] % 10 != prev2 + 2 || chows[k] / 10 != suit2)
								break;
							prev2 = chows[k] % 10;
							k++;
						}
						fourShiftedChows = false;
					}
				} else {
					fourShiftedChows = false;
				}
			}
			if (fourShiftedChows) {
				fans.addElement("\u4e00\u8272\u56db\u6b65\u9ad8 32\u756a");
				i += 32;
			}
			boolean threeKongs;
			// Passes when the hand shows exactly three kong markers.
			if (fanFlags[17] && countInRange(winnerSeat, -10, 0, 13) + countInRange(winnerSeat, -11, 0, 13) == 3) {
				fanFlags[57] = false;
				fanFlags[53] = false;
				fanFlags[74] = false;
				fanFlags[67] = false;
				threeKongs = true;
			} else {
				threeKongs = false;
			}
			if (threeKongs) {
				fans.addElement("\u4e09\u6760 32\u756a");
				i += 32;
			}
			boolean mixedTerminals;
			// Four triplets made only of rank 0, rank 8 or honour codes. The branches require the
			// pair to fit the mix the triplets show.
			outside: {
				if (fanFlags[18]) {
					int[] pungs = getTripletTiles();
					int count = 0;
					for (int k = 0; k < pungs.length; k++) {
						if (pungs[k] != -1)
							count++;
					}
					if (count == 4) {
						boolean hasOne = false;
						boolean hasNine = false;
						boolean hasHonor = false;
						for (int k = 0; k < 12; k += 3) {
							if (meldTiles[k] != 0 && meldTiles[k] != 10 && meldTiles[k] != 20) {
								if (meldTiles[k] != 8 && meldTiles[k] != 18 && meldTiles[k] != 28) {
									if (meldTiles[k] < 30) {
										mixedTerminals = false;
										break outside;
									}
									hasHonor = true;
								} else {
									hasNine = true;
								}
							} else {
								hasOne = true;
							}
						}
						if (hasOne && hasNine && hasHonor) {
							if (meldTiles[12] >= 30 || meldTiles[12] == 0 || meldTiles[12] == 10 || meldTiles[12] == 20
									|| meldTiles[12] == 8 || meldTiles[12] == 18 || meldTiles[12] == 28) {
								fanFlags[48] = false;
								fanFlags[73] = false;
								fanFlags[55] = false;
								mixedTerminals = true;
							} else {
								mixedTerminals = false;
							}
						} else if (hasOne && hasNine) {
							if (meldTiles[12] >= 30 && meldTiles[13] >= 30) {
								fanFlags[48] = false;
								fanFlags[73] = false;
								fanFlags[55] = false;
								mixedTerminals = true;
							} else {
								mixedTerminals = false;
							}
						} else if (hasOne && hasHonor) {
							if (meldTiles[12] != 8 && meldTiles[12] != 18 && meldTiles[12] != 28) {
								mixedTerminals = false;
							} else {
								fanFlags[48] = false;
								fanFlags[73] = false;
								fanFlags[55] = false;
								mixedTerminals = true;
							}
						} else if (hasNine && hasHonor) {
							if (meldTiles[12] != 0 && meldTiles[12] != 10 && meldTiles[12] != 20) {
								mixedTerminals = false;
							} else {
								fanFlags[48] = false;
								fanFlags[73] = false;
								fanFlags[55] = false;
								mixedTerminals = true;
							}
						} else {
							mixedTerminals = false;
						}
					} else {
						mixedTerminals = false;
					}
				} else {
					mixedTerminals = false;
				}
			}
			if (mixedTerminals) {
				fans.addElement("7\u6df7\u5e7a\u4e5d 32\u756a");
				i += 32;
			}
			boolean allEvenPungs;
			// Passes only when every entry is below 30 and has an odd code.
			if (fanFlags[21]) {
				int k = 0;
				while (true) {
					if (k >= meldTiles.length) {
						fanFlags[48] = false;
						fanFlags[68] = false;
						fanFlags[76] = false;
						allEvenPungs = true;
						break;
					}
					if (meldTiles[k] >= 30) {
						allEvenPungs = false;
						break;
					}
					if (meldTiles[k] % 2 == 0) {
						allEvenPungs = false;
						break;
					}
					k++;
				}
			} else {
				allEvenPungs = false;
			}
			if (allEvenPungs) {
				fans.addElement("\u5168\u53cc\u523b 24\u756a");
				i += 24;
			}
			boolean fullFlush;
			// Every entry must share meldTiles[0]'s suit and stay below 30.
			pureFlush: {
				if (!fanFlags[22]) {
					fullFlush = false;
				} else {
					int suit;
					if ((suit = meldTiles[0] / 10) != 3) {
						int k = 1;
						while (true) {
							if (k > 13) {
								fanFlags[76] = false;
								fanFlags[75] = false;
								fullFlush = true;
								break pureFlush;
							}
							if (meldTiles[k] / 10 != suit || meldTiles[k] >= 30)
								break;
							k++;
						}
						fullFlush = false;
					} else {
						fullFlush = false;
					}
				}
			}
			if (fullFlush) {
				fans.addElement("\u6e05\u4e00\u8272 24\u756a");
				i += 24;
			}
			boolean tripleChow;
			// Passes when three of the run starts are equal.
			pureTripleChow: {
				if (!fanFlags[23]) {
					tripleChow = false;
				} else if (countSequences() > 2) {
					int[] chows = getSequenceStarts();
					int same = 0;
					for (int k = 0; k < 4; k++) {
						int start = chows[k];
						for (int m = 0; m < 4; m++) {
							if (m != k && chows[m] == start)
								same++;
						}
						if (same == 2) {
							fanFlags[24] = false;
							fanFlags[69] = false;
							tripleChow = true;
							break pureTripleChow;
						}
						same = 0;
					}
					tripleChow = false;
				} else {
					tripleChow = false;
				}
			}
			if (tripleChow) {
				fans.addElement("\u4e00\u8272\u4e09\u540c\u987a 24\u756a");
				i += 24;
			}
			boolean threeShiftedPungs;
			// Three triplets with consecutive codes in one suit. With exactly three triplets the
			// sorted array starts with -1, so the scan begins at index 1; with four, it tries the
			// first three and then the last three.
			threeShifted: {
				if (fanFlags[24]) {
					int[] pungs = getTripletTiles();
					int count = 0;
					for (int k = 0; k < pungs.length; k++) {
						if (pungs[k] != -1)
							count++;
					}
					if (count >= 3) {
						for (int k = 0; k < pungs.length - 1; k++) {
							for (int m = k + 1; m < pungs.length; m++) {
								if (pungs[k] > pungs[m]) {
									int tmp = pungs[k];
									pungs[k] = pungs[m];
									pungs[m] = tmp;
								}
							}
						}
						if (pungs[0] < 0) {
							int prev = pungs[1];
							int suit = pungs[1] / 10;
							if (prev < 30) {
								int k = 2;
								while (true) {
									if (k >= 4) {
										fanFlags[24] = false;
										fanFlags[69] = false;
										threeShiftedPungs = true;
										break threeShifted;
									}
									if (pungs[k] != prev + 1 || pungs[k] / 10 != suit || pungs[k] >= 30)
										break;
									prev = pungs[k];
									k++;
								}
								threeShiftedPungs = false;
							} else {
								threeShiftedPungs = false;
							}
						} else {
							int prev = pungs[0];
							int suit = pungs[0] / 10;
							boolean ok = true;
							if (prev >= 30)
								ok = false;
							int limit = 3;
							for (int k = 1; k < limit; k++) {
								if (pungs[k] == prev + 1 && pungs[k] / 10 == suit && pungs[k] < 30) {
									prev = pungs[k];
								} else {
									if (pungs[1] != pungs[2] || k != 2) {
										ok = false;
										break;
									}
									limit = 4;
								}
							}
							if (ok) {
								fanFlags[24] = false;
								fanFlags[69] = false;
								threeShiftedPungs = true;
							} else {
								int prev2 = pungs[1];
								int suit2 = pungs[1] / 10;
								if (prev2 < 30) {
									int k = 2;
									while (true) {
										if (k >= 4) {
											fanFlags[24] = false;
											fanFlags[69] = false;
											threeShiftedPungs = true;
											break threeShifted;
										}
										if (pungs[k] != prev2 + 1 || pungs[k] / 10 != suit2 || pungs[k] >= 30)
											break;
										prev2 = pungs[k];
										k++;
									}
									threeShiftedPungs = false;
								} else {
									threeShiftedPungs = false;
								}
							}
						}
					} else {
						threeShiftedPungs = false;
					}
				} else {
					threeShiftedPungs = false;
				}
			}
			if (threeShiftedPungs) {
				fans.addElement("\u4e00\u8272\u4e09\u8282\u9ad8 24\u756a");
				i += 24;
			}
			boolean upperTiles;
			// The next three checks need every entry in one rank band: 6..8, 3..5 or 0..2 in any
			// suit.
			if (fanFlags[25]) {
				int k = 0;
				while (true) {
					if (k >= meldTiles.length) {
						fanFlags[76] = false;
						fanFlags[36] = false;
						upperTiles = true;
						break;
					}
					if (meldTiles[k] != 6 && meldTiles[k] != 7 && meldTiles[k] != 8 && meldTiles[k] != 16
							&& meldTiles[k] != 17 && meldTiles[k] != 18 && meldTiles[k] != 26 && meldTiles[k] != 27
							&& meldTiles[k] != 28) {
						upperTiles = false;
						break;
					}
					k++;
				}
			} else {
				upperTiles = false;
			}
			if (upperTiles) {
				fans.addElement("\u5168\u5927 24\u756a");
				i += 24;
			}
			boolean middleTiles;
			if (fanFlags[26]) {
				int k = 0;
				while (true) {
					if (k >= 14) {
						fanFlags[68] = false;
						fanFlags[76] = false;
						middleTiles = true;
						break;
					}
					if (meldTiles[k] != 3 && meldTiles[k] != 4 && meldTiles[k] != 5 && meldTiles[k] != 13
							&& meldTiles[k] != 14 && meldTiles[k] != 15 && meldTiles[k] != 23 && meldTiles[k] != 24
							&& meldTiles[k] != 25) {
						middleTiles = false;
						break;
					}
					k++;
				}
			} else {
				middleTiles = false;
			}
			if (middleTiles) {
				fans.addElement("\u5168\u4e2d 24\u756a");
				i += 24;
			}
			boolean lowerTiles;
			if (fanFlags[27]) {
				int k = 0;
				while (true) {
					if (k >= meldTiles.length) {
						fanFlags[76] = false;
						fanFlags[37] = false;
						lowerTiles = true;
						break;
					}
					if (meldTiles[k] != 0 && meldTiles[k] != 1 && meldTiles[k] != 2 && meldTiles[k] != 10
							&& meldTiles[k] != 11 && meldTiles[k] != 12 && meldTiles[k] != 20 && meldTiles[k] != 21
							&& meldTiles[k] != 22) {
						lowerTiles = false;
						break;
					}
					k++;
				}
			} else {
				lowerTiles = false;
			}
			if (lowerTiles) {
				fans.addElement("\u5168\u5c0f 24\u756a");
				i += 24;
			}
			boolean pureStraight;
			// Three runs starting at ranks 0, 3 and 6 of one suit. With four runs, the suit shared
			// by three of them is used, and the odd one out is ignored.
			straight: {
				if (fanFlags[28]) {
					int[] chows = getSequenceStarts();
					int count = 0;
					for (int k = 0; k < chows.length; k++) {
						if (chows[k] != -1)
							count++;
					}
					if (count >= 3) {
						for (int k = 0; k < chows.length - 1; k++) {
							for (int m = k + 1; m < chows.length; m++) {
								if (chows[k] > chows[m]) {
									int tmp = chows[k];
									chows[k] = chows[m];
									chows[m] = tmp;
								}
							}
						}
						if (chows[0] < 0) {
							int suit = chows[1] / 10;
							if (chows[1] % 10 == 0 && chows[2] % 10 == 3 && chows[3] % 10 == 6 && chows[2] / 10 == suit
									&& chows[3] / 10 == suit) {
								fanFlags[71] = false;
								fanFlags[72] = false;
								pureStraight = true;
							} else {
								pureStraight = false;
							}
						} else {
							int[] parts = { -1, -1, -1, -1 };
							int[] suits = { -1, -1, -1, -1 };
							for (int k = 0; k < chows.length; k++) {
								if (chows[k] % 10 == 0)
									parts[k] = 0;
								else if (chows[k] % 10 == 3)
									parts[k] = 1;
								else if (chows[k] % 10 == 6)
									parts[k] = 2;
								suits[k] = chows[k] / 10;
							}
							int same = 0;
							int odd = -1;
							boolean sameSuit = false;
							for (int s = 0; s < 3; s++) {
								for (int k = 0; k < suits.length; k++) {
									if (suits[k] == s)
										same++;
									else
										odd = k;
								}
								if (same >= 3) {
									sameSuit = true;
									break;
								}
								same = 0;
							}
							if (sameSuit) {
								boolean hit = false;
								int part = 0;
								while (true) {
									if (part >= 3) {
										fanFlags[71] = false;
										fanFlags[72] = false;
										pureStraight = true;
										break straight;
									}
									for (int k = 0; k < parts.length; k++) {
										if (parts[k] == part && odd != k) {
											hit = true;
											break;
										}
									}
									if (!hit)
										break;
									hit = false;
									part++;
								}
								pureStraight = false;
							} else {
								pureStraight = false;
							}
						}
					} else {
						pureStraight = false;
					}
				} else {
					pureStraight = false;
				}
			}
			if (pureStraight) {
				fans.addElement("\u6e05\u9f99 16\u756a");
				i += 16;
			}
			// The remaining tests are delegated to the scorer. Each true result appends its line
			// and adds its value, and the variable-value ones are queried once for the text and
			// again for the total.
			if (scorer.isMixedDoubleDragon()) {
				fans.addElement("\u4e09\u8272\u53cc\u9f99\u4f1a 16\u756a");
				i += 16;
			}
			if (scorer.isPureShiftedChows()) {
				fans.addElement("\u4e00\u8272\u4e09\u6b65\u9ad8 16\u756a");
				i += 16;
			}
			boolean allFives;
			// The pair must hold a rank-4 tile, and each group must contain at least one rank-4
			// tile.
			fives: {
				if (!fanFlags[31]) {
					allFives = false;
				} else if ((meldTiles[12] % 10 == 4 || meldTiles[13] % 10 == 4) && meldTiles[13] <= 30) {
					for (int k = 0; k <= 9; k += 3) {
						if (meldTiles[k] % 10 != 4 && meldTiles[k + 1] % 10 != 4 && meldTiles[k + 2] % 10 != 4) {
							allFives = false;
							break fives;
						}
					}
					fanFlags[68] = false;
					fanFlags[76] = false;
					allFives = true;
				} else {
					allFives = false;
				}
			}
			if (allFives) {
				fans.addElement("\u5168\u5e265 16\u756a");
				i += 16;
			}
			if (scorer.isTriplePung()) {
				fans.addElement("\u4e09\u540c\u523b 16\u756a");
				i += 16;
			}
			boolean threeConcealed;
			if (fanFlags[33] && scorer.concealedPungCount() >= 3) {
				fanFlags[66] = false;
				threeConcealed = true;
			} else {
				threeConcealed = false;
			}
			if (threeConcealed) {
				fans.addElement("\u4e09\u6697\u523b 16\u756a");
				i += 16;
			}
			if (scorer.isUpperFour()) {
				fans.addElement("\u5927\u4e8e\u4e94 12\u756a");
				i += 12;
			}
			if (scorer.isLowerFour()) {
				fans.addElement("\u5c0f\u4e8e\u4e94 12\u756a");
				i += 12;
			}
			if (scorer.isBigThreeWinds()) {
				fans.addElement("\u4e09\u98ce\u523b 12\u756a");
				i += 12;
			}
			if (scorer.isMixedStraight()) {
				fans.addElement("\u82b1\u9f99 8\u756a");
				i += 8;
			}
			if (scorer.isReversible()) {
				fans.addElement("\u63a8\u4e0d\u5012 8\u756a");
				i += 8;
			}
			if (scorer.isMixedTripleChow()) {
				fans.addElement("\u4e09\u8272\u4e09\u540c\u987a 8\u756a");
				i += 8;
			}
			if (scorer.isMixedShiftedPungs()) {
				fans.addElement("\u4e09\u8272\u4e09\u8282\u9ad8 8\u756a");
				i += 8;
			}
			if (scorer.isAllPungs()) {
				fans.addElement("\u78b0\u78b0\u548c 6\u756a");
				i += 6;
			}
			if (scorer.isHalfFlush()) {
				fans.addElement("\u6df7\u4e00\u8272 6\u756a");
				i += 6;
			}
			if (scorer.isMixedShiftedChows()) {
				fans.addElement("\u4e09\u8272\u4e09\u6b65\u9ad8 6\u756a");
				i += 6;
			}
			if (scorer.isAllTypes()) {
				fans.addElement("\u4e94\u95e8\u9f50 6\u756a");
				i += 6;
			}
			if (scorer.isMeldedHand()) {
				fans.addElement("\u5168\u6c42\u4eba 6\u756a");
				i += 6;
			}
			boolean twoConcealedKongs;
			// Passes with two or more concealed-kong markers.
			if (fanFlags[53] && countInRange(winnerSeat, -11, 0, 13) >= 2) {
				fanFlags[66] = false;
				twoConcealedKongs = true;
			} else {
				twoConcealedKongs = false;
			}
			if (twoConcealedKongs) {
				fans.addElement("\u53cc\u6697\u6760 6\u756a");
				i += 6;
			}
			if (scorer.isTwoDragonPungs()) {
				fans.addElement("\u53cc\u7bad\u523b 6\u756a");
				i += 6;
			}
			if (scorer.isOutsideHand()) {
				fans.addElement("\u5e26\u5e7a 4\u756a");
				i += 4;
			}
			if (scorer.isFullyConcealed()) {
				fans.addElement("\u4e0d\u6c42\u4eba 4\u756a");
				i += 4;
			}
			if (scorer.isTwoMeldedKongs()) {
				fans.addElement("\u53cc\u660e\u6760 4\u756a");
				i += 4;
			}
			if (scorer.isLastTile()) {
				fans.addElement("\u548c\u7edd\u5f20 4\u756a");
				i += 4;
			}
			if (scorer.isDragonPung()) {
				fans.addElement("\u7bad\u523b 2\u756a");
				i += 2;
			}
			if (scorer.isConcealedHand()) {
				fans.addElement("\u95e8\u524d\u6e05 2\u756a");
				i += 2;
			}
			if (scorer.isAllChows()) {
				fans.addElement("\u5e73\u80e1 2\u756a");
				i += 2;
			}
			if (scorer.isTileHog()) {
				fans.addElement("\u56db\u5f52\u4e00 2\u756a");
				i += 2;
			}
			if (scorer.isDoublePung()) {
				fans.addElement("\u53cc\u540c\u523b 2\u756a");
				i += 2;
			}
			if (scorer.isTwoConcealedPungs()) {
				fans.addElement("\u53cc\u6697\u523b 2\u756a");
				i += 2;
			}
			if (scorer.isConcealedKong()) {
				fans.addElement("\u6697\u6760 2\u756a");
				i += 2;
			}
			if (scorer.isAllSimples()) {
				fans.addElement("\u65ad\u5e7a 2\u756a");
				i += 2;
			}
			if (scorer.pureDoubleChowFan() > 0) {
				fans.addElement((new StringBuffer("\u4e00\u822c\u9ad8")).append(scorer.pureDoubleChowFan()).append("\u756a").toString());
				i += scorer.pureDoubleChowFan();
			}
			if (scorer.mixedDoubleChowFan() != 0) {
				fans.addElement((new StringBuffer("\u559c\u76f8\u9022")).append(scorer.mixedDoubleChowFan()).append("\u756a").toString());
				i += scorer.mixedDoubleChowFan();
			}
			if (scorer.isShortStraight()) {
				fans.addElement("\u8fde\u516d 1\u756a");
				i++;
			}
			if (scorer.twoTerminalChowsFan() > 0) {
				fans.addElement((new StringBuffer("\u8001\u5c11\u526f")).append(scorer.twoTerminalChowsFan()).append("\u756a").toString());
				i += scorer.twoTerminalChowsFan();
			}
			if (scorer.terminalPungFan() > 0) {
				fans.addElement((new StringBuffer("\u5e7a\u4e5d\u523b")).append(scorer.terminalPungFan()).append("\u756a").toString());
				i += scorer.terminalPungFan();
			}
			if (scorer.meldedKongFan() != 0) {
				fans.addElement("\u660e\u6760 1\u756a");
				i++;
			}
			if (scorer.isVoidedSuit()) {
				fans.addElement("\u7f3a\u4e00\u95e8 1\u756a");
				i++;
			}
			if (scorer.isNoHonors()) {
				fans.addElement("\u65e0\u5b57 1\u756a");
				i++;
			}
			if (scorer.isClosedWait()) {
				fans.addElement("\u574e\u5f20 1\u756a");
				i++;
			}
			if (scorer.isSingleWait()) {
				fans.addElement("\u5355\u9493\u5c06 1\u756a");
				i++;
			}
		}
		// Self-drawn wins add one fan when flag 80 is still set.
		if (selfDrawn && fanFlags[80]) {
			fans.addElement("\u81ea\u6478 1\u756a");
			i++;
			multiplier = 10;
		}
		// A hand with no fans still scores 1.
		if (i == 0) {
			fans.addElement("\u9e21\u80e1 1\u756a");
			i++;
		}
		// Summary line: fans times 10, shown doubled with the double ticket; e.g. 7 fans read 70,
		// or 140 doubled.
		String s = (new StringBuffer("\u70b9\u548c\uff1a")).append(i).append("\u756a").append("\u00d710 = ").append(i * 10).toString();
		if (doubleUsed) {
			fans.addElement("\u4f7f\u7528\u7ffb\u500d\u9053\u5177\u00d72");
			s = (new StringBuffer("\u70b9\u548c\uff1a")).append(i).append("\u756a").append("\u00d710 \u00d72= ").append(i * 10 << 1).toString();
		}
		if (multiplier == 20) {
			s = (new StringBuffer("\u81ea\u6478:")).append(i).append("\u756a").append("\u00d710=").append(i * 10).toString();
			if (doubleUsed) {
				fans.addElement("\u4f7f\u7528\u7ffb\u500d\u9053\u5177\u00d72");
				s = (new StringBuffer("\u81ea\u6478:")).append(i).append("\u756a").append("\u00d710 \u00d72=").append(i * 10 << 1).toString();
			}
		}
		fans.addElement(s);
		return i;
	}

	/**
	 * Result screen. The first frame scores the hand, advances the PicRes shuffle, applies the
	 * score to the coins and sets the page count. Every frame then draws the totals, the player's
	 * hand when they won, and the current page of fan lines.
	 */
	private void drawResult(Graphics g, boolean flag) {
		if (roundScore == 0) {
			fanCount = scoreHand();
			if (doubleUsed)
				roundScore = fanCount * multiplier << 1;
			else
				roundScore = fanCount * multiplier;
			// Partial shuffle: for each fan, a random entry from picCache[0]+1..72 swaps into slot
			// picCache[0]+1 and the count rises. Example: from 10 with 3 fans the count ends at
			// 13. If the fans would pass 72, the count is set straight to 72.
			if (picCache[0] + fanCount < 72) {
				for (int i = 0; i < fanCount; i++) {
					int k = canvas.randomInt(picCache[0] + 1, 72);
					picCache[0]++;
					byte b = picCache[k];
					picCache[k] = picCache[picCache[0]];
					picCache[picCache[0]] = b;
				}

			} else {
				picCache[0] = 72;
			}
			RecordUtil.save("PicRes", picCache);
			// A win adds roundScore and caps coins at 9999999; a loss subtracts it and floors
			// coins at 0.
			if (winnerSeat == 0) {
				if ((SaveData.coins += roundScore) > 9999999)
					SaveData.coins = 9999999;
				if (roundScore > SaveData.bestScore)
					SaveData.bestScore = roundScore;
			} else {
				roundScore = -roundScore;
				if ((SaveData.coins += roundScore) < 0)
					SaveData.coins = 0;
				if (roundScore > SaveData.bestScore)
					SaveData.bestScore = roundScore;
				roundScore = -roundScore;
			}
			SaveData.initStore();
			SaveData.saveRecord();
			SaveData.closeStore();
			// Fan lines are shown four per page, and lastFanPage is the last page index. Example: 9
			// lines give 2, and 8 lines give 1.
			if (fans.size() % 4 != 0)
				lastFanPage = (byte) (fans.size() / 4);
			else
				lastFanPage = (byte) (-1 + fans.size() / 4);
		}
		g.setColor(14986495);
		g.fillRect(0, 0, 240, 320);
		g.setColor(12547846);
		g.setFont(canvas.smallFont);
		// After a win, a hint scrolls along the bottom above the challenge and dice soft keys;
		// after a loss only the next-round key shows.
		if (!playerLost) {
			g.setColor(255);
			String s2 = "\u60a8\u53ef\u4ee5\u901a\u8fc7\u731c\u5927\u5c0f\u6e38\u620f\u6765\u8d62\u5f97\u66f4\u591a\u7684\u70b9\u6570.";
			int i1 = canvas.smallFont.stringWidth(s2);
			if ((hintX -= 3) <= -(i1 + 30))
				hintX = 240;
			g.drawString(s2, hintX, 300, 36);
			g.setColor(16720384);
			g.drawString("\u6311\u6218", 5, 320, 36);
			g.drawString("\u731c\u5927\u5c0f", 235, 320, 40);
		} else {
			g.setColor(16720384);
			g.drawString("\u4e0b\u4e00\u5c40", 235, 320, 40);
		}
		// The player's hand is shown only after a win: concealed tiles and slot 13 face up, and
		// melds drawn with the same markers as on the table.
		if (!playerLost) {
			for (int j = handCounts[0]; j < 14; j++) {
				int k1 = j != 13 ? j * 12 : 160;
				canvas.drawSprite(k1 + 30, 200, tileBack.width, tileBack.height, 0, 0, tileBack);
				canvas.drawSprite(k1 + 30, 200, 12, 21, 12 * (handTiles[j][0] % 10), 21 * (handTiles[j][0] / 10), tileFaces);
			}

			for (int l = 0; l < handCounts[0]; l++)
				if (handTiles[l][0] == -1)
					canvas.drawSprite(l * 12 + 30, 200, 12, 21, 96, 63, tileFaces);
				else if (handTiles[l][0] == -10) {
					canvas.drawSprite(l * 12 + 30, 200, meldBack.width, meldBack.height, 0, 0, meldBack);
					canvas.drawSprite(l * 12 + 30, 194, 12, 21, 96, 63, tileFaces);
					canvas.drawSprite(l * 12 + 30, 197, meldBack.width, meldBack.height, 0, 0, meldBack);
					canvas.drawSprite(l * 12 + 30, 191, 12, 21, 12 * (handTiles[l - 1][0] % 10), 21 * (handTiles[l - 1][0] / 10), tileFaces);
				} else if (handTiles[l][0] == -11) {
					canvas.drawSprite(l * 12 + 30, 200, 12, 21, 96, 63, tileFaces);
				} else if (l + 1 < handCounts[0] && handTiles[l + 1][0] == -11) {
					canvas.drawSprite(l * 12 + 30, 200, 12, 21, 96, 63, tileFaces);
					canvas.drawSprite(l * 12 + 30, 197, meldBack.width, meldBack.height, 0, 0, meldBack);
					canvas.drawSprite(l * 12 + 30, 191, 12, 21, 12 * (handTiles[l][0] % 10), 21 * (handTiles[l][0] / 10), tileFaces);
				} else {
					canvas.drawSprite(l * 12 + 30, 200, meldBack.width, meldBack.height, 0, 0, meldBack);
					canvas.drawSprite(l * 12 + 30, 194, 12, 21, 12 * (handTiles[l][0] % 10), 21 * (handTiles[l][0] / 10), tileFaces);
				}

		}
		g.setColor(16720384);
		int l1 = 54;
		// displayedScore follows roundScore every frame, so the shown amount reflects any dice
		// result.
		displayedScore = roundScore;
		if (winnerSeat == 0) {
			canvas.drawOutlinedText("\u60a8\u672c\u6b21\u8d62\u5f97\uff1a", 5, 11, 0xffffff, 9787418, 20, canvas.smallFont);
			drawNumber(displayedScore, 4, 120, 11);
		} else {
			canvas.drawOutlinedText("\u60a8\u672c\u6b21\u8f93\u53bb\uff1a", 5, 11, 0xffffff, 9787418, 20, canvas.smallFont);
			drawNumber(displayedScore, 4, 120, 11);
		}
		for (int j1 = 0; j1 < fans.size(); j1++) {
			// Only the four lines of the page chosen by fanPage are drawn.
			if (j1 < fanPage << 2 || j1 >= (fanPage + 1) << 2)
				continue;
			if (doubleUsed && j1 == fans.size() - 2)
				canvas.drawOutlinedText((String) fans.elementAt(j1), 120, l1, 0xff0000, 9787418, 17, canvas.smallFont);
			else
				canvas.drawOutlinedText((String) fans.elementAt(j1), 120, l1, 0xffffff, 9787418, 17, canvas.smallFont);
			l1 += 20;
		}

		if (fanPage > 0)
			canvas.drawSpriteFrame(115, 46, 9, 6, 0, 0, scrollArrow, 2);
		if (fanPage < lastFanPage)
			canvas.drawSprite(115, 134, 9, 6, 0, 0, scrollArrow);
	}

}
