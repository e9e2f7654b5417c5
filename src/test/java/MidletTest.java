import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once, in microemu's Headless, then stops its loop so that each test
 * drives the game frame by frame through AppController.screen.
 */
public abstract class MidletTest {
	static GameScreen2 screen;
	/** The units as the start made them. */
	static Vector startUnits = new Vector();

	@BeforeClass
	public static void startMidlet() throws Exception {
		if (screen != null) {
			return;
		}
		Headless.main(new String[] {"--appclassloader", "system", "AppController"});
		screen = AppController.screen;
		for (int i = 0; i < screen.units.size(); i++) {
			startUnits.addElement(screen.units.elementAt(i));
		}
		GameScreen.running = false;
		Thread.sleep(3 * GameScreen2.frameDelay);
	}

	/** Clears the stage and puts these units on it; the first is the player. */
	static void stage(UnitSprite[] units) {
		screen.units.removeAllElements();
		GameScreen2.effects.removeAllElements();
		for (int i = 0; i < units.length; i++) {
			screen.units.addElement(units[i]);
		}
		GameScreen2.player = units[0];
	}

	static UnitSprite unit(int unitType, int teamId, int x, int y) {
		UnitSprite unit = new UnitSprite(unitType, 0);
		unit.teamId = teamId;
		unit.posX = x;
		unit.posY = y;
		return unit;
	}

	static void tick() {
		screen.tick();
		screen.serviceRepaints();
	}

	/** A white image of the screen's size, with unit drawn into it. */
	static Image drawn(UnitSprite unit) {
		Image image = Image.createImage(GameScreen.SCREEN_WIDTH, GameScreen.SCREEN_HEIGHT);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		unit.draw(g, 0, 0);
		return image;
	}

	/** The pixel's ARGB value. */
	static int pixel(Image image, int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0];
	}
}
