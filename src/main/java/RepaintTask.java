/*
 * Each timer run asks the canvas to requestRepaint, then repaints and waits in serviceRepaints.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask {
	private GameCanvas canvas;

	public RepaintTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		this.canvas.requestRepaint();
		this.canvas.repaint();
		this.canvas.serviceRepaints();
	}
}
