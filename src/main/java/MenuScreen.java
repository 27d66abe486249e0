/*
 * Runs the title menu and its sub-screens as one state machine keyed on stateCode: handleKey
 * changes state in response to key codes, and reset draws the screen for the current state,
 * records it in subState and adds 3 to frameCount. The main menu (state 1) has seven entries,
 * which lead to a game round through the loader, the shop (16), paged help (4), the about page
 * (6), a sound prompt (97) and an exit confirmation (99, then 98). The shop reads and writes
 * SaveData's static fields, opening and closing the record store around each access, and pause
 * (73) returns to subState.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameScene {
	private int selectedIndex = 0;
	private Panel data = null;

	private String[] menuItems = null;
	private Image helpImage = null;
	private Image sanjiaoImage = null;
	private Image exitImage = null;
	private Image lastImage = null;
	private Image soundImage = null;
	private static boolean sound = false;
	private static int delay = 0;
	private static int state = 0;

	private static String[] cardDetails = { "牌型", "换牌", "无影手", "翻倍" };
	private static String[] cardDescriptions = { "可以提供3付强有力的牌型供您选择", "可以在开局时换掉最多5张牌", "可以在游戏任意时候替换任意一张需要的牌",
			"使用它可以使您在胡牌让您的积分翻倍" };

	/**
	 * Prices in coins, indexed like cardDetails and like the four ticket counters in SaveData.
	 */
	private static int[] prices = { 200, 150, 300, 250 };
	/**
	 * Replaced on each purchase with a one-line success or two-line failure message, and reset
	 * draws every line it holds.
	 */
	private static String[] hints = { "积分不足", "购买失败" };
	/**
	 * Shop selection, marquee position and hint state are static, so they persist across visits to
	 * the shop and across MenuScreen instances.
	 */
	private static int selectedCard = 0;
	private static int moveX = 100;
	private static boolean hint = false;
	private static int hintTimer = 0;

	public MenuScreen(GameCanvas canvas) {
		this.canvas = canvas;
        // LoadingScreen loads a scene's items through canvas.loadImage when that scene is its
        // target.
        this.items = new Vector();
        this.items.addElement("/res/down.png");
        this.items.addElement("/res/kuang1.png");
		// No case in handleKey or reset matches 18, so keys are ignored and nothing is drawn until
		// stateCode changes.
		this.stateCode = 18;
		// If either image fails to load the exception is dropped and that field stays null.
		try {
			this.helpImage = Image.createImage("/res/wenzi.png");
			this.sanjiaoImage = Image.createImage("/res/sanjiao.png");
		} catch (Exception err) {
		}
	}

	public final void update() {
		// Takes the next two images from the canvas, keeping the first as the main menu background
		// and dropping the second.
		this.data = this.canvas.nextImage();
		this.canvas.nextImage();
		this.selectedIndex = 0;
		this.menuItems = new String[4];

		this.menuItems[0] = "帮助";
		this.menuItems[1] = "客服";
		this.menuItems[2] = "消费记录";
		this.menuItems[3] = "声音:开";
	}

	public final void render() {
		if (this.canvas != null) {
			this.canvas.resetPool();
		}
	}

	public final void handleKey(int key) {
		switch (this.stateCode) {
		case 1:
			// Key codes 1 and 2 step selectedIndex through 0 to 6 with wraparound, e.g. key 1 at 0
			// gives 6; reset uses the index to shift the label strip.
			if (key == 1) {
				this.selectedIndex -= 1;
				if (this.selectedIndex < 0) {
					this.selectedIndex = 6;
					return;
				}
			} else if (key == 2) {
				this.selectedIndex += 1;
				if (this.selectedIndex > 6) {
					this.selectedIndex = 0;
					return;
				}
			} else if (key == 1024 || key == 16384) {
				switch (this.selectedIndex) {
				case 0: {
					// With this menu passed as previous, the loader draws its banner but does not
					// call this screen's render.
					this.canvas.table.startRound(0);
					this.canvas.loader.enter(this, this.canvas.table);
					return;
				}
				case 1:
					// Loads the saved counters into SaveData's fields before the shop draws them,
					// then closes the store again right away.
					SaveData.initStore();
					SaveData.loadRecord();
					SaveData.closeStore();
					this.stateCode = 16;
					return;
				case 2: {
					this.frameCount = 0;
					this.stateCode = 4;
					// Builds the help text 240 px wide in the small font, then calls setupPaging
					// with the large font and 320.
					GameCanvas.helpScreen = new HelpText(this.canvas, 240, this.canvas.smallFont);
					GameCanvas.helpScreen.setupPaging(this.canvas.largeFont, 320);
					return;
				}
				case 3: {
					try {
						// A failed request is ignored and the application exits either way.
						GameCanvas.midlet.platformRequest("http://portal.example/go/more");
					} catch (Exception err) {

					}

					exitApp();
					return;
				}
				case 4:
					this.stateCode = 97;
					// Prompt images are loaded on first use; soundImage and exitImage are released
					// when their prompt closes, so each visit loads them again.
					if (soundImage == null)
						try {
							soundImage = Image.createImage("/res/soundAsk.png");
						} catch (IOException err) {
							err.printStackTrace();
						}
					return;
				case 5: {
					this.frameCount = 0;
					this.stateCode = 6;

					return;
				}
				// Enters the exit confirmation; exit.png is loaded only if exitImage is not
				// already held.
				case 6:
					this.stateCode = 99;
					if (exitImage == null) {
						try {
							exitImage = Image.createImage("/res/exit.png");
						} catch (IOException err) {
							err.printStackTrace();
							break;
						}
					} else {
						return;
					}
				}
			}
			break;
		case 4:
			// No return follows; the scroll checks below never read the nulled helpScreen, because
			// key 2048 fails both key tests before it is dereferenced.
			if (key == 2048) {
				resetState();
				GameCanvas.helpScreen = null;
			}
			// Keys 4 and 8 shift topLine and linesPerPage together by one; scrolling up stops at
			// topLine 0 and down once linesPerPage reaches lineCount - 1, e.g. 11 with 12 lines.
			if (key == 4 && GameCanvas.helpScreen.topLine > 0) {
				GameCanvas.helpScreen.topLine -= 1;
				GameCanvas.helpScreen.linesPerPage -= 1;
				return;
			} else if (key == 8 && GameCanvas.helpScreen.linesPerPage < (GameCanvas.helpScreen.lineCount - 1)) {
				GameCanvas.helpScreen.topLine += 1;
				GameCanvas.helpScreen.linesPerPage += 1;
				return;
			}
			break;
		case 6:
			if (key == 2048) {
				resetState();
				return;
			}
			break;
		case 16:
			// Keys 8 and 4 cycle through the four items, e.g. key 4 at index 0 gives 3, and
			// restart the description marquee at x 100.
			if (key == 8) {
				selectedCard += 1;
				selectedCard = selectedCard >= cardDetails.length ? 0 : selectedCard;
				moveX = 100;
			} else if (key == 4) {
				selectedCard -= 1;
				selectedCard = selectedCard < 0 ? (cardDetails.length - 1) : selectedCard;
				moveX = 100;
			} else if (key == 16384 || key == 1024) {
				// The record is reloaded before buying, so the balance check uses the stored
				// coins.
				SaveData.initStore();
				SaveData.loadRecord();
				// A price equal to the balance is allowed: 300 coins buys item 2 (300) and leaves
				// 0, while 250 coins fails.
				if ((SaveData.coins - prices[selectedCard]) >= 0) {
					if (selectedCard == 0) {
						SaveData.patternTickets += 1;
					} else if (selectedCard == 1) {
						SaveData.swapTickets += 1;
					} else if (selectedCard == 2) {
						SaveData.pickTickets += 1;
					} else if (selectedCard == 3) {
						SaveData.doubleTickets += 1;
					}
					SaveData.coins -= prices[selectedCard];
					hint = true;
					hints = new String[] { "购买成功" };
				} else {
					hint = true;
					hints = new String[] { "积分不足", "购买失败" };
				}
				// The record is written back even when the purchase fails, storing the values just
				// loaded.
				SaveData.saveRecord();
				SaveData.closeStore();
			} else if (key == 2048) {
				resetState();
			}
			break;
		case 73:
			// Key 16384 resumes whatever state was last drawn before the pause, since reset leaves
			// subState unchanged in state 73; the music restarts only if it was marked paused.
			if (key == 16384) {
				this.stateCode = this.subState;

				if (this.canvas.sound.paused == true) {
					this.canvas.sound.play();
					this.canvas.sound.paused = false;
				}

				return;
			}
			break;
		case 97:
			// Key 1024 plays and key 2048 stops the music; both return to the main menu and drop
			// the prompt image.
			if (key == 1024) {
				this.canvas.sound.play();
				this.stateCode = 1;
				soundImage = null;
			}
			if (key == 2048) {
				this.canvas.sound.stop();
				this.stateCode = 1;
				soundImage = null;
				return;
			}
			break;

		case 98:
			// Every key ends the application in this state; key 1024 first makes the platform
			// request, whose failure is only logged.
			if (key == 2048) {
				exitApp();
				return;
			} else if (key == 1024) {
				try {
					GameCanvas.midlet.platformRequest("http://portal.example/go/more");
				} catch (ConnectionNotFoundException err) {
					err.printStackTrace();
				}
			}
			exitApp();
			return;

		case 99:
			// Key 2048 goes back to the main menu; key 1024 moves to state 98 and loads last.png
			// if not already held.
			if (key == 2048) {
				resetState();
				exitImage = null;
			}

			if (key == 1024) {
				this.stateCode = 98;
				exitImage = null;

				if (lastImage == null) {
					try {
						lastImage = Image.createImage("/res/last.png");
					} catch (IOException err) {
						err.printStackTrace();
					}
				} else {
					return;
				}
			}
			break;
		}
	}

    /**
     * Stops the canvas's game loop first, then calls destroyApp, which does nothing in MainMIDlet,
     * and notifyDestroyed to end the application.
     */
    private void exitApp() {
		this.canvas.stopGameLoop();
		MainMIDlet.instance.destroyApp(true);
		MainMIDlet.instance.notifyDestroyed();
	}

	/**
	 * Returns to the main menu with frameCount cleared; the back key uses it in help, about, the
	 * shop and the exit confirmation.
	 */
	public final void resetState() {
		this.frameCount = 0;
		this.stateCode = 1;
	}

	/**
	 * Draws the current state and records it in subState so pause can return to it; states 73 and
	 * 98 leave subState untouched.
	 */
	public final void reset() {
		switch (this.stateCode) {
		case 1: {
			this.subState = 1;
			MenuScreen screen = this;
			screen.graphics.setColor(255, 255, 255);
			screen.graphics.fillRect(0, 0, 240, 320);
            screen.canvas.drawSprite(0, 0, screen.data.width, screen.data.height, 0, 0, screen.data);
			// Each arrow is a 13x20 clip over the same image: the left one shows its columns 0 to
			// 12, the right one, drawn 13 px left of its clip, shows columns 13 to 25.
			screen.graphics.setClip(63, 260, 13, 20);
			screen.graphics.drawImage(screen.sanjiaoImage, 63, 260, 20);

			screen.graphics.setClip(164, 260, 13, 20);
			screen.graphics.drawImage(screen.sanjiaoImage, 151, 260, 20);

			// The label strip moves up 25 px per entry inside an 88x23 window, e.g. selectedIndex
			// 3 draws it at y 183 and shows its rows 75 to 97.
			screen.graphics.setClip(76, 258, 88, 23);
			screen.graphics.drawImage(screen.helpImage, 76, 258 - screen.selectedIndex * 25, 20);

			break;
		}
		case 4:
			this.subState = 4;
			GameCanvas.helpScreen.paint(this.graphics);
			break;
		case 6: {
			this.subState = 6;
			GameScene screen = this;
			screen.graphics.setColor(16777215);
			screen.graphics.fillRect(0, 0, 240, 320);
            screen.canvas.drawOutlinedText("关 于", 120, 0, 16776896, 7617793, 17, screen.canvas.largeFont);
            screen.canvas.drawOutlinedText("发行商:", 12, 40, 16776896, 7617793, 20, screen.canvas.smallFont);
            screen.canvas.drawOutlinedText("示例发行商", 12, 65, 16776896, 7617793, 20, screen.canvas.smallFont);
            screen.canvas.drawOutlinedText("示例工作室", 12, 90, 16776896, 7617793, 20, screen.canvas.smallFont);
            screen.canvas.drawOutlinedText("客服电话：", 12, 115, 16776896, 7617793, 20, screen.canvas.smallFont);
            screen.canvas.drawOutlinedText("000-00000000", 12, 140, 16776896, 7617793, 20, screen.canvas.smallFont);
            screen.canvas.drawOutlinedText("客服邮箱:", 12, 165, 16776896, 7617793, 20, screen.canvas.smallFont);
            screen.canvas.drawOutlinedText("support@mail.example", 12, 190, 16776896, 7617793, 20, screen.canvas.smallFont);
			screen.graphics.setColor(0);
            // Anchor 17 centres the label, so its centre sits two glyph widths from the right
            // edge, e.g. x 216 for a 12 px glyph.
            screen.canvas.drawOutlinedText("返回", 240 - (screen.canvas.smallFont.stringWidth("你") << 1), 300, 15721956, 9787418, 17, screen.canvas.smallFont);
			break;
		}
		case 16: {
			this.subState = 16;
			GameScene screen = this;
			screen.graphics.setColor(14986495);
			screen.graphics.fillRect(0, 0, 240, 320);

			screen.graphics.setColor(0);
			// Headers advance by the font height plus 10 and list rows by the font height plus 5;
			// with a 16 px font the list starts at y 57 and rows sit at 57, 78, 99 and 120.
			int y = 5;
			screen.graphics.drawString("当铺", 120, y, 17);
			y += 10 + screen.canvas.smallFont.getHeight();
			screen.graphics.drawString(new StringBuffer("您目前拥有").append(SaveData.coins).append("积分").toString(), 120, y, 17);

			y += 10 + screen.canvas.smallFont.getHeight();
			screen.graphics.drawString("道具", 10, y, 20);
			screen.graphics.drawString("数量", 120, y, 17);
			// Anchors 20, 17 and 24 are Graphics TOP combined with LEFT, HCENTER and RIGHT, giving
			// three columns.
			screen.graphics.drawString("价格", 230, y, 24);

			y += 10 + screen.canvas.smallFont.getHeight();
			for (int i = 0; i < cardDetails.length; i++) {
				if (i == selectedCard) {
					screen.graphics.setColor(3355443);
					screen.graphics.fillRect(8, y + (5 + screen.canvas.smallFont.getHeight()) * i, 224,
							5 + screen.canvas.smallFont.getHeight());
					screen.graphics.setColor(16777215);
				} else {
					screen.graphics.setColor(0);
				}
				screen.graphics.drawString(cardDetails[i], 10, y + (5 + screen.canvas.smallFont.getHeight()) * i,
						20);
				if (i == 0) {
					screen.graphics.drawString(String.valueOf(SaveData.patternTickets), 120,
							y + (5 + screen.canvas.smallFont.getHeight()) * i, 17);
				}
				if (i == 1) {
					screen.graphics.drawString(String.valueOf(SaveData.swapTickets), 120,
							y + (5 + screen.canvas.smallFont.getHeight()) * i, 17);
				}
				if (i == 2) {
					screen.graphics.drawString(String.valueOf(SaveData.pickTickets), 120,
							y + (5 + screen.canvas.smallFont.getHeight()) * i, 17);
				}
				if (i == 3) {
					screen.graphics.drawString(String.valueOf(SaveData.doubleTickets), 120,
							y + (5 + screen.canvas.smallFont.getHeight()) * i, 17);
				}
				screen.graphics.drawString(String.valueOf(prices[i]), 230,
						y + (5 + screen.canvas.smallFont.getHeight()) * i, 24);
			}

			// With a 16 px font this puts the description bar at y 147.
			y += 10 + 5 * screen.canvas.smallFont.getHeight();

			// scrolling description of the selected item
			screen.graphics.setColor(11184810);
			screen.graphics.fillRect(10, y, 220, 5 + screen.canvas.smallFont.getHeight());
			screen.graphics.setColor(0);
			screen.graphics.setClip(10, y, 220, 5 + screen.canvas.smallFont.getHeight());

			screen.graphics.setColor(16777215);
			screen.graphics.drawString(cardDescriptions[selectedCard], moveX, y, 20);
			screen.graphics.setClip(0, 0, 240, 320);
			// moveX falls by 2 per frame from 100 and restarts after -200, so the text crosses the
			// 220 px bar in a 151-frame cycle.
			moveX -= 2;
			if (moveX < -200) {
				moveX = 100;
			}

			if (hint == true) {
				// The hint shows for 21 frames: the frame that pushes hintTimer past 20 clears
				// hint but still draws it.
				hintTimer += 1;
				if (hintTimer > 20) {
					hintTimer = 0;
					hint = false;
				}
				screen.graphics.setColor(16777215);
				// The box is sized from the first line's width and is two lines tall whatever
				// hints holds.
				screen.graphics.fillRect((240 - screen.canvas.smallFont.stringWidth(hints[0])) / 2 - 5, 40,
						screen.canvas.smallFont.stringWidth(hints[0]) + 10,
						(screen.canvas.smallFont.getHeight() << 1) + 10);
				for (int i = 0; i < hints.length; i++) {
                    screen.canvas.drawOutlinedText(hints[i], 120, 45 + screen.canvas.smallFont.getHeight() * i, 15721956, 9787418, 17,
							screen.canvas.smallFont);
				}
			}

			screen.graphics.setColor(0);
			// Anchors 36 and 40 are Graphics BOTTOM with LEFT and RIGHT, pinning the two labels to
			// the bottom corners at y 310.
			screen.graphics.drawString("购买", 10, 310, 36);
			screen.graphics.drawString("返回", 230, 310, 40);
			break;
		}
		case 73: {
			GameScene screen = this;
			screen.graphics.setColor(0);
			screen.graphics.setClip(0, 0, 240, 320);
			screen.graphics.fillRect(0, 0, 240, 320);
			screen.graphics.setColor(16777215);
			screen.graphics.drawString("按5键继续", 120, 140, 17);
			break;
		}
		case 97:
			this.subState = 97;

			this.graphics.setClip(0, 0, 240, 320);
			this.graphics.drawImage(soundImage, 0, 0, 0);
			break;
		case 98:
			this.graphics.setClip(0, 0, 240, 320);
			this.graphics.drawImage(lastImage, 0, 0, 0);
			break;
		case 99: {
			this.subState = 99;
			MenuScreen screen = this;
			screen.graphics.setColor(16777215);
			screen.graphics.fillRect(0, 0, 240, 320);
			screen.graphics.drawImage(screen.exitImage, 0, 0, 0);
			break;
		}
		}

		// Runs for every state, including ones no case draws.
		this.frameCount += 3;
	}
}
