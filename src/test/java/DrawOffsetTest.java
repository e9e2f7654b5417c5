/*
 * Checks that the player's attack frame is drawn shifted by effectDx when facing right and by
 * effectDy when facing up, finding the frame by the first pixel of its colour.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrawOffsetTest extends MidletTest {
	@Test
	public void thePlayersAttackIsNudgedAcrossForRightAndUpAndDownForUp() {
		UnitSprite player = attacking(2);
		assertEquals(player.posX + player.effectDx + "," + player.posY, attackFrameTopLeft(player));
		player = attacking(1);
		assertEquals(player.posX + "," + (player.posY + player.effectDy), attackFrameTopLeft(player));
	}

	private static UnitSprite attacking(int dir) {
		UnitSprite player = unit(0, 1, 50, 60);
		stage(new UnitSprite[] {player});
		player.setDirection(dir);
		drawn(player);
		player.startAction(UnitSprite.ACTION_ATTACK, GameScreen2.ATTACK_TIME);
		return player;
	}

	/** Where the attack frame (the colour of /r10.png) starts when the player is drawn. */
	private static String attackFrameTopLeft(UnitSprite player) {
		Image image = drawn(player);
		// Scanning row by row finds the topmost, then leftmost pixel of that colour, which is the
		// frame's top left corner only when that corner has the colour.
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (pixel(image, x, y) == 0xFF203890) {
					return x + "," + y;
				}
			}
		}
		return "none";
	}
}
