import java.util.Vector;

/**
 * What one spell does. The game loop applies each effect once and drops it. The kind is the
 * caster's actionKind when the spell is cast: 0 heals the caster, 1 turns on the timed overlay, 2
 * to 7 hurt every living unit of another team. Every effect acts on the whole stage, so the type
 * and the position it is made with are not kept.
 */
public class Effect {
	private UnitSprite caster;
	private GameScreen2 screen;
	private int kind;

	public Effect(byte type, UnitSprite caster, GameScreen2 screen, int x, int y) {
		this.caster = caster;
		this.screen = screen;
		this.kind = caster.actionKind;
	}

	public void apply() {
		int power = screen.readMapCell(kind, 2);
		if (kind == 0) {
			caster.hp = Math.min(caster.hp + power, caster.maxHp);
			caster.showHealthBar();
		} else if (kind == 1) {
			GameScreen2.eventFlag = true;
		} else {
			Vector units = screen.units;
			for (int i = 0; i < units.size(); i++) {
				UnitSprite unit = (UnitSprite) units.elementAt(i);
				if (unit.alive && unit.teamId != caster.teamId) {
					screen.damage(unit, power);
				}
			}
		}
	}
}
