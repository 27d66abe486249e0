import javax.microedition.lcdui.Display;

/**
 * Starts the game: shows the canvas, enters the main menu through the loading screen and starts
 * the game loop.
 */
final class Launcher {
	public Launcher(MainMIDlet midlet) {
		GameCanvas canvas = new GameCanvas(midlet);
		canvas.menuScreen.resetState();
		canvas.loader.enter(null, canvas.menuScreen);
		Display.getDisplay(midlet).setCurrent(canvas);
		canvas.startGameLoop();
	}
}
