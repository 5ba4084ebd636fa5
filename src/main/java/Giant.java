/*
 * MIDlet entry point. The constructor builds the GameCanvas and shows it immediately, pauseApp
 * forwards to the canvas's hideNotify, and exit tells the platform the MIDlet is destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Giant extends MIDlet {
	public Display	display;
	private GameCanvas	canvas;
	boolean started = false;

	public Giant() {
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this);
		display.setCurrent(canvas);

	}

	public void startApp() {
		if (!started) {
			started = true;
		}
	}

	public void pauseApp() {
		canvas.hideNotify();
	}

	public void reset() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void exit() {
		destroyApp(false);
		notifyDestroyed();
	}
}
