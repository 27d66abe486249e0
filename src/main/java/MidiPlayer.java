import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer {
	private Player player;
	private InputStream stream = null;
	public boolean paused;
	private boolean ready;
	public boolean playing;

	public MidiPlayer(String path) {
		this.ready = true;
		this.playing = false;
		this.stream = getClass().getResourceAsStream(path);
		try {
			this.player = Manager.createPlayer(this.stream, "audio/midi");
			stop();
			// A loop count of -1 repeats the MIDI until stop is called.
			this.player.setLoopCount(-1);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Acts only when ready, so repeated calls while playing are ignored. Without a player, as
	 * when the MIDI could not be loaded, nothing plays.
	 */
	public final void play() {
		if (this.ready && this.player != null) {
			try {
				this.player.start();
			} catch (MediaException err) {
				err.printStackTrace();
			}
			this.ready = false;
			this.playing = true;
		}
	}

	/**
	 * Acts only while playing and restores ready, so play can start again.
	 */
	public final void stop() {
		if (this.playing) {
			try {
				this.player.stop();
			} catch (MediaException err) {
				err.printStackTrace();
			}
			this.ready = true;
			this.playing = false;
		}
	}
}
