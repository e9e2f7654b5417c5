/*
 * Checks the start-up state and the building blocks the game loop uses: each unit type's record
 * and frames, key movement and its clamp at the screen's edge, frame cutting with white made
 * transparent, text wrapping and timed messages, action and health-bar timers, hit boxes, and the
 * draw layouts. Tests that need their own units replace the stage with stage, while startUnits
 * keeps what startGame made.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BuildTest extends MidletTest {
	@Test
	public void theStartBuildsThePlayerAndThreeEnemiesApart() {
		// 11 is the running state that startGame sets last.
		assertEquals(11, GameScreen2.gameState);
		// The clips are made only while flagBuffer[0] is 1, which is its starting value.
		assertNotNull(GameScreen.firstClip);
		// The types in the order startGame adds them; the first, the player, is the only unit on
		// team 1.
		int[] types = {0, 8, 6, 7};
		assertEquals(types.length, startUnits.size());
		for (int i = 0; i < types.length; i++) {
			UnitSprite unit = (UnitSprite) startUnits.elementAt(i);
			assertEquals(types[i], unit.unitType);
			assertEquals(i == 0 ? 1 : 0, unit.teamId);
			for (int j = 0; j < i; j++) {
				UnitSprite other = (UnitSprite) startUnits.elementAt(j);
				// Two units are apart when their gap exceeds one unit's size along at least one
				// axis, so their rectangles cannot overlap.
				assertTrue(Math.abs(unit.posX - other.posX) > unit.width || Math.abs(unit.posY - other.posY) > unit.height);
			}
		}
	}

	@Test
	public void everyTypeBuildsFromItsRecordWithFramesThatFitDraw() {
		// All 29 types, 0 to 28, must have a record in units.dat.
		for (int type = 0; type <= 28; type++) {
			UnitSprite unit = new UnitSprite(type, 0);
			String at = "type " + type;
			assertTrue(at, unit.maxHp > 0);
			assertNotNull(at, GameScreen2.resourceLoader.loadImage(unit.imageName));
			assertNotNull(at, unit.frames);
			int count = unit.frames.length;
			// In animMode 0 the sheet needs framesPerDir frames for each of the four directions;
			// other modes accept only sheets of 3, 4, 6 or 10 frames.
			if (unit.animMode == 0) {
				assertTrue(at, count >= 4 * unit.framesPerDir);
			} else {
				assertTrue(at, count == 3 || count == 4 || count == 6 || count == 10);
			}
			if (unit.animMode == 1 && count == 6) {
				assertEquals(at, 6, unit.framesSecond.length);
			}
		}
	}

	@Test
	public void aKeyTurnsAndMovesThePlayerAndPanStopsAtTheEdge() {
		UnitSprite player = unit(0, 1, 68, 140);
		stage(new UnitSprite[] {player});
		// One press moves exactly moveSpeed px; the 60 pairs that follow push past both edges, so
		// pan must stop posX at SCREEN_WIDTH - width and posY at 0.
		screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
		assertEquals(2, player.dirIndex);
		assertEquals(68 + player.moveSpeed, player.posX);
		for (int i = 0; i < 60; i++) {
			screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
			screen.keyPressed(screen.getKeyCode(Canvas.UP));
		}
		// UP was pressed last, so the player faces 1.
		assertEquals(1, player.dirIndex);
		assertEquals(GameScreen.SCREEN_WIDTH - player.width, player.posX);
		assertEquals(0, player.posY);
	}

	@Test
	public void whiteTurnsTransparentAndFramesAreCutRowByRow() {
		Image sheet = Image.createImage(32, 16);
		Graphics g = sheet.getGraphics();
		int[] colours = {0xFFFFFFFF, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
		for (int i = 0; i < 4; i++) {
			g.setColor(colours[i]);
			// The sheet is four 16 by 8 quarters: white top left, red top right, green bottom
			// left, blue bottom right.
			g.fillRect(i % 2 * 16, i / 2 * 8, 16, 8);
		}
		Image[] frames = screen.splitFrames(sheet, 16, 8);
		// frames[1] being red shows frames are taken left to right along a row before the next
		// row.
		assertEquals(4, frames.length);
		// White pixels come out with alpha 0.
		assertEquals(0, pixel(frames[0], 15, 7) >>> 24);
		for (int i = 1; i < 4; i++) {
			assertEquals(colours[i], pixel(frames[i], 0, 0));
			assertEquals(colours[i], pixel(frames[i], 15, 7));
		}
		// Rows 0-3 are red, 4-11 blue, and 12-15 lie past the sheet.
		Image copy = screen.makeTransparentCopy(sheet, 16, 4, 16, 16);
		// The copy starts at x 16, y 4 of the sheet, so its top rows come from the red quarter.
		assertEquals(colours[1], pixel(copy, 0, 0));
		assertEquals(colours[3], pixel(copy, 15, 11));
		assertEquals(0, pixel(copy, 0, 12) >>> 24);
		assertEquals(0, pixel(copy, 15, 15) >>> 24);
	}

	@Test
	public void wrapTextKeepsLinesWithinTheWidthAndAMessageHidesAfterItsDuration() {
		String text = "魔法不足魔法不足魔法不足魔法不足";
		String[] lines = GameScreen2.wrapText(text, 50);
		// Each line must fit 50 px and joining them must give back the text, so no character is
		// lost or repeated.
		assertTrue(lines.length > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(GameScreen.smallFont.stringWidth(lines[i]) <= 50);
			joined.append(lines[i]);
		}
		assertEquals(text, joined.toString());

		UnitSprite unit = unit(7, 0, 50, 50);
		// 500 ms at frameDelay 100 lasts five draws; the sixth hides it.
		unit.showMessage("魔法不足", 5 * GameScreen2.frameDelay);
		GameScreen2.loadState = 0;
		for (int i = 0; i < 5; i++) {
			drawn(unit);
		}
		assertTrue(unit.isMessageShown());
		drawn(unit);
		assertFalse(unit.isMessageShown());
		// Hiding the message is expected to set loadState to 3.
		assertEquals(3, GameScreen2.loadState);
	}

	@Test
	public void anActionEndsAfterItsDurationAndTheHealthBarHidesAfter1000ms() {
		UnitSprite unit = unit(7, 0, 50, 50);
		stage(new UnitSprite[] {unit});
		// 300 ms is three frames, so the action ends on the third updateTimers.
		unit.startAction(UnitSprite.ACTION_ATTACK, 3 * GameScreen2.frameDelay);
		unit.updateTimers();
		unit.updateTimers();
		assertEquals(UnitSprite.ACTION_ATTACK, unit.actionState);
		unit.updateTimers();
		assertEquals(UnitSprite.STATE_IDLE, unit.actionState);

		// The bar is drawn 3 px high just above the unit, from x 60.
		unit.showHealthBar();
		// The bar lasts 1000 ms, ten frames: still red after nine, gone after the tenth, when the
		// white background shows.
		for (int i = 0; i < 9; i++) {
			unit.updateTimers();
		}
		assertEquals(0xFFFF0000, pixel(drawn(unit), 60, 48));
		unit.updateTimers();
		assertEquals(0xFFFFFFFF, pixel(drawn(unit), 60, 48));
	}

	@Test
	public void hitTestAndContainsPointTakeTheirEdgesAndNeverADeadUnit() {
		// At (50, 50): the hit box spans x 58 to 82 and y 82 to 94, the image 50 to 90 both ways.
		UnitSprite unit = unit(8, 0, 50, 50);
		// Both bounds are inclusive: the edge pixels hit, one past either edge misses.
		assertTrue(unit.hitTest(58, 82));
		assertTrue(unit.hitTest(82, 94));
		assertFalse(unit.hitTest(57, 82));
		assertFalse(unit.hitTest(82, 95));
		assertTrue(unit.containsPoint(50, 50));
		assertTrue(unit.containsPoint(90, 90));
		assertFalse(unit.containsPoint(91, 90));
		assertFalse(unit.containsPoint(50, 49));
		// A dead unit fails both tests even at its centre.
		unit.alive = false;
		assertFalse(unit.hitTest(70, 88));
		assertFalse(unit.containsPoint(70, 70));
	}

	@Test
	public void eachOfDrawsLayoutsDrawsItsUnit() {
		// unitType, teamId, frames in the layout (0: animMode 0), the sheet's colour
		int[][] layouts = {{7, 0, 0, 0xFF8030A0}, {2, 0, 3, 0xFF50A0A0}, {3, 0, 4, 0xFF6080B0},
				{8, 0, 6, 0xFFC03030}, {1, 1, 10, 0xFF90A040}};
		for (int i = 0; i < layouts.length; i++) {
			UnitSprite unit = unit(layouts[i][0], layouts[i][1], 50, 50);
			assertEquals(layouts[i][2] == 0 ? 0 : 1, unit.animMode);
			if (layouts[i][2] > 0) {
				assertEquals(layouts[i][2], unit.frames.length);
			}
			// (70, 60) lies inside the sprite drawn at (50, 50), so it must show the colour of
			// that unit's sheet.
			assertEquals("type " + layouts[i][0], layouts[i][3], pixel(drawn(unit), 70, 60));
		}
	}
}
