/*
 * Builds the Launcher on construction and stores itself in instance for MenuScreen.exitApp.
 */
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {
	public static MainMIDlet instance;

	public MainMIDlet() {
		instance = this;
		new Launcher(this);
	}

	public void startApp() {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean arg0) {
	}
}
