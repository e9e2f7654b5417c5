/*
 * Checks melee and arrow attacks through GameScreen2's own methods: each test builds units with
 * unit, puts them on the stage with stage, and moves time on with tick or updateTimers. The tests
 * expect startAction with ACTION_ATTACK to resolve its hit at once, so hitTrigger and hp can be
 * read right after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The player stands at (50, 100); an enemy at (70, 100) is in reach to its right. */
public class AttackTest extends MidletTest {
	@Test
	public void anAttackHitsOnlyAnotherTeamInReach() {
		// near stands 20 px to the player's right, friend at the same spot but on the player's
		// team, and far 70 px away, out of reach.
		UnitSprite player = unit(0, 1, 50, 100);
		UnitSprite near = unit(8, 0, 70, 100);
		UnitSprite friend = unit(8, 1, 70, 100);
		UnitSprite far = unit(8, 0, 120, 100);
		stage(new UnitSprite[] {player, near, friend, far});
		player.setDirection(2);
		player.startAction(UnitSprite.ACTION_ATTACK, GameScreen2.ATTACK_TIME);
		assertTrue(GameScreen2.hitTrigger);
		assertEquals(near.maxHp - GameScreen2.DAMAGE, near.hp);
		assertEquals(0, near.healthBarTimer);
		// playerAttack calls setFacing(2), which is expected to leave near facing 4, back towards
		// the attacker on its left.
		assertEquals(4, near.dirIndex);
		assertEquals(friend.maxHp, friend.hp);
		assertEquals(far.maxHp, far.hp);

		// Five frames of frameDelay 100 cover ATTACK_TIME 500, so the player is idle again and can
		// start a second attack.
		for (int i = 0; i < 5; i++) {
			player.updateTimers();
		}
		player.setDirection(4);
		player.startAction(UnitSprite.ACTION_ATTACK, GameScreen2.ATTACK_TIME);
		assertFalse(GameScreen2.hitTrigger);
		assertEquals(near.maxHp - GameScreen2.DAMAGE, near.hp);
	}

	@Test
	public void aUnitAtZeroHpIsNotHitDrawnOrActing() {
		UnitSprite player = unit(0, 1, 50, 100);
		UnitSprite enemy = unit(8, 0, 70, 100);
		// Hp equal to DAMAGE means one hit brings it to 0, which damage counts as dead.
		enemy.hp = GameScreen2.DAMAGE;
		stage(new UnitSprite[] {player, enemy});
		player.setDirection(2);
		player.startAction(UnitSprite.ACTION_ATTACK, GameScreen2.ATTACK_TIME);
		assertFalse(enemy.alive);
		tick();
		assertEquals(player.maxHp, player.hp);
		Image image = Image.createImage(GameScreen.SCREEN_WIDTH, GameScreen.SCREEN_HEIGHT);
		screen.paint(image.getGraphics());
		// (100, 110) lies inside the enemy's image at (70, 100); since dead units are skipped,
		// only the background colour shows there, read with a full alpha byte.
		assertEquals(0xFF408040, pixel(image, 100, 110));
	}

	@Test
	public void anIdleEnemyInReachTurnsToThePlayerAndStrikesOnce() {
		UnitSprite player = unit(0, 1, 50, 100);
		UnitSprite enemy = unit(8, 0, 70, 100);
		stage(new UnitSprite[] {player, enemy});
		tick();
		assertEquals(4, enemy.dirIndex);
		assertEquals(UnitSprite.ACTION_ATTACK, enemy.actionState);
		assertEquals(player.maxHp - GameScreen2.DAMAGE, player.hp);
		// ENEMY_ATTACK_TIME is 15 frames, so on this tick the enemy is not idle and cannot strike
		// again.
		tick();
		assertEquals(player.maxHp - GameScreen2.DAMAGE, player.hp);
	}

	@Test
	public void aShootersArrowFliesAndHidesPastItsRange() {
		UnitSprite player = unit(0, 1, 50, 100);
		UnitSprite shooter = unit(6, 0, 50, 40);
		stage(new UnitSprite[] {player, shooter});
		tick();
		assertTrue(shooter.bubbleShown);
		assertEquals(3, shooter.bubbleFrame);
		assertEquals(shooter.posX, shooter.bubbleOffsetX);
		// The test relies on each draw carrying the arrow further down, so that the next tick
		// finds it beyond rangeLimit and hides it.
		for (int i = 0; i < 20; i++) {
			drawn(shooter);
		}
		tick();
		assertFalse(shooter.bubbleShown);
	}
}
