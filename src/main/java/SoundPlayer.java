/*
 * Wraps one MMAPI Player for a named resource: load creates it from the stream, play realizes,
 * prefetches and starts it, and release stops, closes and clears it. Every method that uses the
 * player checks it for null, so calls made before load, or after a failed load, do nothing.
 * playAtLevel rebuilds the player from scratch on each call.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
	public Player player = null;
	public String resourceName = null;
	public String mimeType = null;
	public int volume;

	public SoundPlayer(String resourceName, String mimeType) {
		this.resourceName = resourceName;
		this.mimeType = mimeType;
	}

	public void load() {
		InputStream is = getClass().getResourceAsStream(resourceName);
		try {
			player = Manager.createPlayer(is, mimeType);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public void loopForever() {
		if (player != null) {
			player.setLoopCount(-1);
		}
	}

	public void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	public void play() {
		if (player != null) {
			try {
				player.realize();
				player.prefetch();
				player.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	public void setVolume(int volume) {
		this.volume = volume;
		if (player != null) {
			VolumeControl vc = (VolumeControl) player
					.getControl("VolumeControl");
			vc.setLevel(volume);
		}
	}

	public void playAtLevel(int level) {
		if (level == 0) {
			release();
		} else {
			release();
			System.gc();
			load();
			loopForever();
			play();
			// Level 1 gives 100/3 = 33, level 2 gives 50 and level 3 gives 100, while level 4
			// would divide by zero. The volume is set after start, on the freshly loaded player.
			setVolume(100 / (4 - level));
		}

	}

	public void release() {
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException e) {
			}
			player.close();
			player = null;
		}
	}
}
