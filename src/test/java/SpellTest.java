/*
 * Checks casting: each test stages the player and two enemies and casts with ACTION_MAGIC, then
 * one tick applies the queued effect. Costs and powers are read from MAP_TABLE through
 * readMapCell, so the tests follow the table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SpellTest extends MidletTest {
	private UnitSprite player;
	private UnitSprite enemy;
	private UnitSprite other;

	@Before
	public void stageUnits() {
		player = unit(0, 1, 68, 140);
		enemy = unit(8, 0, 12, 24);
		other = unit(7, 0, 124, 24);
		stage(new UnitSprite[] {player, enemy, other});
		// Row 0, column 1 holds 2, so spells work on stage 0.
		GameScreen2.stage = 0;
		// eventFlag is static and shared by every test, so it is cleared before each one.
		GameScreen2.eventFlag = false;
	}

	private static void cast(UnitSprite caster, int kind) {
		caster.actionKind = kind;
		caster.startAction(UnitSprite.ACTION_MAGIC, GameScreen2.CAST_TIME);
		tick();
	}

	/**
	 * For example kind 2 costs 30, so a cast takes magic from 100 to 70.
	 */
	private int cost(int kind) {
		return screen.readMapCell(kind, 5);
	}

	@Test
	public void aHealIsCappedAtMaxHp() {
		// The heal's power of 30 would overshoot by 29, so the result must be capped at maxHp.
		player.hp = player.maxHp - 1;
		cast(player, 0);
		assertEquals(player.maxHp, player.hp);
		assertEquals(0, player.healthBarTimer);
		assertEquals(100 - cost(0), player.magic);
	}

	@Test
	public void kindOneTurnsOnTheTimedOverlay() {
		cast(player, 1);
		assertTrue(GameScreen2.eventFlag);
		assertTrue(player.effectTimer < 30 * GameScreen2.spellCounts[1]);
		assertEquals(100 - cost(1), player.magic);
	}

	@Test
	public void anAttackSpellHurtsEveryUnitOfTheOtherTeam() {
		cast(player, 2);
		int power = screen.readMapCell(2, 2);
		assertEquals(enemy.maxHp - power, enemy.hp);
		assertEquals(other.maxHp - power, other.hp);
		assertEquals(0, other.healthBarTimer);
		assertEquals(player.maxHp, player.hp);
		assertEquals(100 - cost(2), player.magic);
	}

	@Test
	public void withoutEnoughMagicACastShowsTheMessageAndSpendsNothing() {
		// One less than the cost is enough to refuse the cast.
		player.magic = cost(2) - 1;
		cast(player, 2);
		assertTrue(player.isMessageShown());
		assertEquals("魔法不足", player.messageLines[0]);
		assertEquals(cost(2) - 1, player.magic);
		assertEquals(enemy.maxHp, enemy.hp);
	}

	@Test
	public void anEnemysCastIsAlwaysAFreeKindTwoOnThePlayer() {
		// An enemy's kind 5 is expected to become kind 2, cost nothing and hit only the player,
		// never its teammate.
		cast(enemy, 5);
		assertEquals(2, enemy.actionKind);
		assertEquals(100, enemy.magic);
		assertEquals(player.maxHp - screen.readMapCell(2, 2), player.hp);
		assertEquals(other.maxHp, other.hp);
	}

	@Test
	public void onAStageWhoseFlagIsNotTwoACastDoesNothing() {
		// Row 1, column 1 holds 0 rather than 2, so the cast spends and does nothing; stage is set
		// back for the following assertions.
		GameScreen2.stage = 1;
		cast(player, 2);
		GameScreen2.stage = 0;
		assertEquals(100, player.magic);
		assertEquals(enemy.maxHp, enemy.hp);
	}
}
