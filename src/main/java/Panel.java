import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One slot of GameCanvas's image pool: the image and its size.
 */
final class Panel {
	public Image image = null;
	public int width;
	public int height;

	/**
	 * Throws when the image is missing; GameCanvas.loadImage catches it.
	 */
	public final void load(String path) throws IOException {
		image = Image.createImage(path);
		width = image.getWidth();
		height = image.getHeight();
	}
}
