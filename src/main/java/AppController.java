import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that MicroEmulator starts. It makes the one game screen, shows it and runs its loop.
 */
public class AppController extends MIDlet {
	/** The game screen; UnitSprite reaches the screen through it. */
	static GameScreen2 screen;

	protected void startApp() {
		if (screen == null) {
			screen = new GameScreen2();
			// Units ask AppController.screen for their images, so the screen is set before they are
			// built.
			screen.startGame();
			new Thread(screen).start();
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		GameScreen.running = false;
		screen.releaseClips();
	}
}
