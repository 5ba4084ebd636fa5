import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet once in MicroEmulator, headless, in the JVM of the tests, and drives its
 * canvas as a player would: one key at a time, waiting for the game loop to take each key.
 */
class Emu {
	static GameCanvas canvas;

	static synchronized GameCanvas start() throws Exception {
		if (canvas == null) {
			System.setProperty("java.awt.headless", "true");
			System.setProperty("m.CARRIER", "SKT");
			System.setProperty("m.MIN", "1234567");
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
					"--resizableDevice", "240", "320", "Giant", "--propertiesjad", "Giant.jad" });
			GameCanvas shown = null;
			long end = System.currentTimeMillis() + 30000;
			// The game loop starts at the first paint; the canvas is handed out once it has ticked.
			while ((shown == null || shown.tick2 == 0) && System.currentTimeMillis() < end) {
				Giant midlet = (Giant) MIDletBridge.getCurrentMIDlet();
				if (midlet != null)
					shown = (GameCanvas) Display.getDisplay(midlet).getCurrent();
				Thread.sleep(20);
			}
			canvas = shown;
		}
		return canvas;
	}

	interface Cond {
		boolean holds();
	}

	/** Waits until the condition holds, failing after the given seconds. */
	static void waitFor(String what, double seconds, Cond c) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " (phase " + canvas.phase + ")");
			Thread.sleep(10);
		}
	}

	interface Action {
		void run() throws Exception;
	}

	/** Runs a set-up step while the game loop is held on its pause screen (a tick that loads a screen can take seconds on a busy machine). */
	static void held(Action a) throws Exception {
		boolean was = canvas.paused;
		canvas.paused = true;
		int t = canvas.tick2;
		waitFor("a held tick", 20, () -> canvas.tick2 != t);
		int t2 = canvas.tick2;
		waitFor("a held tick", 20, () -> canvas.tick2 != t2);
		a.run();
		canvas.paused = was;
	}

	/**
	 * Sets the hero's hit points back to full once a blow has lowered them, so that the enemies'
	 * random blows, which a whole fight adds up, cannot fell the hero within one exchange.
	 */
	static void heal() throws Exception {
		FighterState hero = canvas.sprites[0];
		if (hero.health < hero.maxHealth)
			held(() -> hero.health = hero.maxHealth);
	}

	/** Brings the game to the main menu, the way each group of tests starts. */
	static void toMenu() throws Exception {
		start();
		if (canvas.phase == 3) {
			waitFor("title animation", 10, () -> canvas.animFrame > 56);
			press(-5);
		} else if (canvas.phase != 12) {
			held(() -> {
				canvas.unloadStageAssets(6);
				canvas.dialogIndex = 0;
				canvas.setState(12);
			});
		}
		waitFor("main menu", 10, () -> canvas.phase == 12);
	}

	/** Continues a saved game at the stage: its loading screen. */
	static void continueAt(int stage) throws Exception {
		held(() -> {
			canvas.stage = stage;
			canvas.writeData(2);
		});
		openEntry(1);
		waitFor("stage loading", 10, () -> canvas.phase == 18);
	}

	/** From the stage loading screen, once it is ready, to the mission briefing. */
	static void toBriefing() throws Exception {
		waitFor("loading done", 15, () -> canvas.dialogIndex > 210);
		press(53);
		waitFor("briefing", 10, () -> canvas.phase == 8);
		waitFor("briefing shown", 10, () -> canvas.gameState.cutinStep >= 9);
	}

	/** From the briefing to play: ready, go. */
	static void startPlay() throws Exception {
		press(53);
		waitFor("play", 15, () -> canvas.phase == 6);
	}

	/** Continues a saved game at the stage and plays on to its start. */
	static void playStage(int stage) throws Exception {
		continueAt(stage);
		toBriefing();
		startPlay();
	}

	/** Turns the menu wheel to an entry and opens it. */
	static void openEntry(int entry) throws Exception {
		for (int turns = 0; canvas.hardMode != entry; turns++) {
			if (turns == 7)
				throw new AssertionError("entry " + entry + " not reached in phase " + canvas.phase);
			press(56);
			waitFor("wheel", 5, () -> canvas.inputDelay == 0);
		}
		press(53);
	}

	/** Seconds left on the HUD clock (bossHp:bossMaxHp = minutes:seconds). */
	static int clock() {
		return canvas.bossHp * 60 + canvas.bossMaxHp;
	}

	/** How many pixels of the area have the colour (0xRRGGBB). */
	static int pixels(Image img, int x, int y, int w, int h, int rgb) {
		int[] argb = new int[w * h];
		img.getRGB(argb, 0, w, x, y, w, h);
		int n = 0;
		for (int p : argb)
			if ((p & 0xffffff) == rgb)
				n++;
		return n;
	}

	/** Presses and releases a key once the canvas has taken the previous one. */
	static void press(int key) throws InterruptedException {
		waitFor("key slot", 5, () -> canvas.keyCode == GameCanvas.KEY_NONE);
		canvas.keyPressed(key);
		waitFor("key " + key + " taken", 5, () -> canvas.keyCode == GameCanvas.KEY_NONE);
		release(key);
	}

	/** Lets a key go; in play the next frame takes the release and empties the key slot, so a key pressed before then is lost. */
	static void release(int key) throws InterruptedException {
		canvas.keyReleased(key);
		if (canvas.phase == 6)
			waitFor("release taken", 5, () -> !canvas.releasePending || canvas.phase != 6 || canvas.paused);
	}

	/** Presses a key until the canvas is in the given phase. */
	static void pressUntil(int key, int phase, double seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (canvas.phase != phase) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("phase " + phase + " not reached, still " + canvas.phase);
			press(key);
			Thread.sleep(50);
		}
	}
}
