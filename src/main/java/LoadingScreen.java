/**
 * Shows a progress banner while loading a scene's queued images, one per reset call, then hands
 * control to that scene. enter stores the target scene and, unless its item list is empty, makes
 * this loader the canvas's current scene with frameCount at 0. Each reset draws the banner (only
 * when a previous scene was given) and loads items.elementAt(frameCount) through canvas.loadImage.
 * Once frameCount reaches pageCount, finish runs the target's update and makes it the current
 * scene.
 */
public final class LoadingScreen extends GameScene {
	private GameScene previous;
	private GameScene pages;
	private int pageCount;

	public LoadingScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void update() {
	}

	public final boolean enter(GameScene previous, GameScene pages) {
		if (pages == null) {
			return false;
		}
		this.previous = previous;
		this.pages = pages;
		// A MenuScreen's render only calls canvas.resetPool, and that call is skipped here.
		if (previous != null && !(previous instanceof MenuScreen)) {
			this.previous.render();
		}
		this.pageCount = pages.items.size();
		// With no items the target takes over at once and the loader is never shown.
		if (this.pageCount <= 0) {
			finish();
		} else {
			this.canvas.currentScene = this;
			this.frameCount = 0;
		}
		return true;
	}

    public final void reset() {
        if (previous != null) {
            canvas.graphics.setColor(21845);
            canvas.graphics.fillRect(0, 0, 240, 320);
            canvas.graphics.setColor(255, 255, 255);
			canvas.graphics.fillRoundRect(1, 130, 240, 50, 10, 10);
            canvas.graphics.setColor(14986495);
			canvas.graphics.fillRoundRect(3, 132, 235, 46, 10, 10);
            canvas.graphics.setColor(255, 255, 255);
            canvas.graphics.drawString("读取中..", 30, 155, 0);
			// frameCount is counted before this frame's load. With 4 items the frames read 0, 25,
			// 50, 75 and 100%, and the 100% frame also calls finish.
			canvas.graphics.drawString(new StringBuffer(String.valueOf(frameCount * 100 / pageCount)).append("%").toString(), 140, 155, 0);
        }
        // loads one queued resource per frame
        int more;
        if (frameCount < pageCount) {
			canvas.loadImage((String) pages.items.elementAt(frameCount));
			frameCount += 1;
            more = 1;
        } else {
            more = 0;
        }

		if (more == 0) {
			finish();
		}
	}

	public final void render() {
	}

	public final void handleKey(int key) {
	}

	private void finish() {
		if (this.pages != null) {
			this.pages.update();
			this.canvas.currentScene = this.pages;
		}
	}
}
