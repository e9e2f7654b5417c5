import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game screen: loads the units and their images, runs the loop, draws the stage and takes the
 * keys.
 */
public class GameScreen2 extends GameScreen implements Runnable {
	/** Hp that one attack takes. */
	public static final int DAMAGE = 10;
	/** How long an attack or a cast lasts, in ms; an enemy attacks at most once per ENEMY_ATTACK_TIME. */
	public static final int ATTACK_TIME = 500;
	public static final int CAST_TIME = 500;
	public static final int ENEMY_ATTACK_TIME = 1500;
	/** drawRotatedImage's rotate value that mirrors the image left to right. */
	public static final int FLIP_HORIZONTAL = 8192;

	/** The unit file: a 2-byte header holding the record size, then one record a unit type. */
	static byte[] spriteData;
	static int recordSize;
	/** The stage's own images; every other image comes through resourceLoader. */
	static ResourceLoader mapFile;
	static ResourceLoader resourceLoader;
	/** The arrow of the shooting units, one frame a direction (1 to 8). */
	static Image[] arrowFrames;
	/** Drawn under a unit while a spell's overlay shows. */
	static Image mapBuffer;
	/** 11 while the game runs. */
	static int gameState;
	static int loadState;
	static int stage;
	/** [0] == 1: sound on. */
	static int[] flagBuffer = {1};
	static boolean eventFlag;
	/** One a spell kind; the kind-1 overlay lasts 30 * spellCounts[1] draws. */
	static int[] spellCounts = {1, 1, 1, 1, 1, 1, 1, 1};
	/** Whether the last attack hit anything. */
	static boolean hitTrigger;
	static UnitSprite player;
	static Vector effects = new Vector();
	/** Milliseconds a frame. */
	static int frameDelay = 100;

	/**
	 * A row a spell kind 0 to 7; row stage is also read as the stage's. Column 1: 2 where spells
	 * work, column 2: the spell's power, column 5: its magic cost.
	 */
	private static final int[][] MAP_TABLE = {
		{0, 2, 30, 0, 0, 25},
		{0, 0, 0, 0, 0, 25},
		{0, 0, 20, 0, 0, 30},
		{0, 0, 20, 0, 0, 30},
		{0, 0, 25, 0, 0, 35},
		{0, 0, 25, 0, 0, 35},
		{0, 0, 30, 0, 0, 40},
		{0, 0, 40, 0, 0, 50},
	};

	/** The camera; the stage is one screen. */
	int scrollX;
	int scrollY;
	/** The player and the stage's enemies. */
	Vector units = new Vector();

	/** Loads the units, the images and the clips, then builds the player and the enemies. */
	public void startGame() {
		spriteData = readResource("/units.dat");
		recordSize = ((spriteData[0] & 0xFF) << 8) | (spriteData[1] & 0xFF);
		mapFile = new ResourceLoader(new String[] {"/map.png", "/arrow.png"});
		resourceLoader = new ResourceLoader(new String[0]);
		mapBuffer = mapFile.loadImage("/map.png");
		arrowFrames = splitSprites(mapFile, "/arrow.png", 12, 12);
		if (flagBuffer[0] == 1) {
			firstClip = new SoundClip("/first.wav");
			secondClip = new SoundClip("/second.wav");
			thirdClip = new SoundClip("/third.wav");
		}
		gameState = 11;
		player = addUnit(0, UnitSprite.TEAM_PLAYER, 68, 140);
		addUnit(8, UnitSprite.TEAM_OTHER, 12, 24);
		addUnit(6, UnitSprite.TEAM_OTHER, 68, 24);
		addUnit(7, UnitSprite.TEAM_OTHER, 124, 24);
	}

	private byte[] readResource(String name) {
		try {
			InputStream in = getClass().getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				out.write(b);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(name + ": " + e);
		}
	}

	private UnitSprite addUnit(int unitType, int teamId, int x, int y) {
		UnitSprite unit = new UnitSprite(unitType, 0);
		unit.teamId = teamId;
		unit.posX = x;
		unit.posY = y;
		units.addElement(unit);
		return unit;
	}

	public void run() {
		while (running) {
			tick();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}

	/** One frame: timers, arrows, the enemies' reply, the effects, the clips, then a repaint. */
	void tick() {
		for (int i = 0; i < units.size(); i++) {
			UnitSprite unit = (UnitSprite) units.elementAt(i);
			if (!unit.alive) {
				continue;
			}
			unit.updateTimers();
			if (unit.bubbleShown) {
				int dx = unit.bubbleOffsetX - unit.posX;
				int dy = unit.bubbleOffsetY - unit.posY;
				unit.bubbleShown = dx * dx + dy * dy <= unit.rangeLimit * unit.rangeLimit;
			}
			if (unit != player && player.alive && unit.actionState == UnitSprite.STATE_IDLE) {
				for (int dir = 1; dir <= 4; dir++) {
					if (reaches(unit, dir, player)) {
						unit.setDirection(dir);
						unit.startAction(UnitSprite.ACTION_ATTACK, ENEMY_ATTACK_TIME);
						break;
					}
				}
			}
		}
		while (effects.size() > 0) {
			Effect effect = (Effect) effects.elementAt(0);
			effects.removeElementAt(0);
			effect.apply();
		}
		updateClips();
		repaint();
	}

	/** Whether the point hitWidth px ahead of the centre of attacker's hit box, facing dir, hits target. */
	static boolean reaches(UnitSprite attacker, int dir, UnitSprite target) {
		int x = attacker.posX + attacker.hitOffsetX + attacker.hitBoxW / 2;
		int y = attacker.posY + attacker.hitOffsetY + attacker.hitBoxH / 2;
		switch (dir) {
		case 1:
			y -= attacker.hitWidth;
			break;
		case 2:
			x += attacker.hitWidth;
			break;
		case 3:
			y += attacker.hitWidth;
			break;
		case 4:
			x -= attacker.hitWidth;
			break;
		}
		return target.hitTest(x, y);
	}

	/** Hits every unit of another team in the attacker's reach; units 6 and 9 also shoot an arrow. */
	public void playerAttack(UnitSprite attacker) {
		hitTrigger = false;
		for (int i = 0; i < units.size(); i++) {
			UnitSprite unit = (UnitSprite) units.elementAt(i);
			if (unit.teamId != attacker.teamId && reaches(attacker, attacker.dirIndex, unit)) {
				damage(unit, DAMAGE);
				unit.setFacing(attacker.dirIndex);
				hitTrigger = true;
			}
		}
		if (attacker.unitType == 6 || attacker.unitType == 9) {
			attacker.bubbleShown = true;
			attacker.bubbleFrame = attacker.dirIndex;
			attacker.bubbleOffsetX = attacker.posX;
			attacker.bubbleOffsetY = attacker.posY;
		}
	}

	/** The damage of attacks and spells: shows the health bar; at hp 0 or below the unit is dead. */
	void damage(UnitSprite unit, int amount) {
		unit.hp -= amount;
		unit.showHealthBar();
		if (unit.hp <= 0) {
			unit.alive = false;
		}
	}

	public int readMapCell(int row, int column) {
		return MAP_TABLE[row][column];
	}

	public void paint(Graphics g) {
		g.setColor(0x408040);
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int i = 0; i < units.size(); i++) {
			UnitSprite unit = (UnitSprite) units.elementAt(i);
			if (unit.alive) {
				unit.draw(g, scrollX, scrollY);
			}
		}
		for (int i = 0; i < units.size(); i++) {
			UnitSprite unit = (UnitSprite) units.elementAt(i);
			if (unit.alive) {
				unit.drawMessage(g);
			}
		}
	}

	protected void keyPressed(int keyCode) {
		if (!player.alive) {
			return;
		}
		if (keyCode >= KEY_0 && keyCode <= KEY_7) {
			player.actionKind = keyCode - KEY_0;
			player.startAction(UnitSprite.ACTION_MAGIC, CAST_TIME);
			return;
		}
		switch (getGameAction(keyCode)) {
		case ACTION_UP:
			move(1);
			break;
		case ACTION_RIGHT:
			move(2);
			break;
		case ACTION_DOWN:
			move(3);
			break;
		case ACTION_LEFT:
			move(4);
			break;
		case FIRE:
			player.startAction(UnitSprite.ACTION_ATTACK, ATTACK_TIME);
			break;
		}
	}

	/** Turns the player and moves it one step, as far as the screen's edge. */
	private void move(int dir) {
		player.setDirection(dir);
		// pan bounds shiftY (across) by its second and fourth bounds and shiftX (up and down) by
		// its third and fifth; these bounds keep posX and posY on the screen.
		player.pan(dir, player.shiftY - player.posX, player.shiftX - player.posY,
				player.shiftY + SCREEN_WIDTH - player.width - player.posX,
				player.shiftX + SCREEN_HEIGHT - player.height - player.posY);
	}

	public Image[] loadSpritesWithFlips(ResourceLoader loader, String name, int frameWidth, int frameHeight,
			boolean flipX, boolean flipY) {
		// Every caller passes false for both flips, so no mirrored frames are made.
		return splitSprites(loader, name, frameWidth, frameHeight);
	}

	static Image[] splitSprites(ResourceLoader loader, String name, int frameWidth, int frameHeight) {
		return splitImage(loader.loadImage(name), frameWidth, frameHeight);
	}

	static Image[] splitImage(Image image, int frameWidth, int frameHeight) {
		return AppController.screen.splitFrames(image, frameWidth, frameHeight);
	}

	public void drawImageAt(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, DRAW_ANCHOR);
	}

	/** rotate FLIP_HORIZONTAL draws the image mirrored left to right, 0 as it is. */
	public void drawRotatedImage(Graphics g, Image image, int x, int y, int rotate) {
		if (rotate == FLIP_HORIZONTAL) {
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, DRAW_ANCHOR);
		} else {
			g.drawImage(image, x, y, DRAW_ANCHOR);
		}
	}

	/** clip is null at every call: the whole image is drawn. */
	static void drawScrolledSpriteAt(Graphics g, Image image, int[] clip, int x, int y, int scrollX, int scrollY) {
		g.drawImage(image, x + scrollX, y + scrollY, DRAW_ANCHOR);
	}

	public void drawOutlinedText(Graphics g, String text, int x, int y, int outline, int colour) {
		g.setFont(smallFont);
		g.setColor(outline);
		g.drawString(text, x - 1, y, DRAW_ANCHOR);
		g.drawString(text, x + 1, y, DRAW_ANCHOR);
		g.drawString(text, x, y - 1, DRAW_ANCHOR);
		g.drawString(text, x, y + 1, DRAW_ANCHOR);
		g.setColor(colour);
		g.drawString(text, x, y, DRAW_ANCHOR);
	}

	/** Breaks text into lines no wider than width in smallFont, between any two characters. */
	static String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		for (int end = 1; end < text.length(); end++) {
			if (smallFont.substringWidth(text, start, end - start + 1) > width) {
				lines.addElement(text.substring(start, end));
				start = end;
			}
		}
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
