import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * One WAV clip. reset asks for it to play from the start and update, once a frame, starts it. A
 * device that cannot play leaves the clip silent.
 */
public class SoundClip {
	private Player player;
	private boolean pending;
	private boolean enabled = true;

	public SoundClip(String resource) {
		try {
			InputStream in = getClass().getResourceAsStream(resource);
			player = Manager.createPlayer(in, "audio/x-wav");
			player.realize();
		} catch (Exception e) {
			player = null;
		}
	}

	/** Plays again from the start at the next update. */
	public void reset() {
		pending = true;
		enabled = true;
	}

	public void update() {
		if (!pending || !enabled || player == null) {
			return;
		}
		pending = false;
		try {
			player.stop();
			player.setMediaTime(0);
			player.start();
		} catch (MediaException e) {
			player = null;
		}
	}

	/** false stops the clip and keeps it silent until the next reset. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled && player != null) {
			try {
				player.stop();
			} catch (MediaException e) {
				player = null;
			}
		}
	}

	public void release() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
