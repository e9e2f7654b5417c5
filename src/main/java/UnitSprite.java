/*
 * A game unit for an lcdui game, built from one fixed-layout record in GameScreen2.spriteData,
 * loading its frame images at construction. Each draw advances animTick, healTimer and
 * effectTimer, detects movement by comparing posX/posY with their values from the previous draw,
 * and picks a frame from animMode, the frame count and dirIndex. updateTimers advances actionTimer
 * and healthBarTimer and returns the unit to idle once an action started by startAction has run
 * its duration. pan and step move the unit, and setDirection/setFacing set dirIndex plus the small
 * nudge applied while busy. The heal and effect icon sets are static and shared by all instances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 public class UnitSprite{
	/**
	 * Shown only for unit types 6 and 9; applyOffset moves it by bubbleOffsetX/bubbleOffsetY.
	 */
	boolean bubbleShown=false;
	int bubbleOffsetX=0;
	int bubbleOffsetY=0;
	int bubbleFrame=0;
	/**
	 * actionState holds either a STATE_ or an ACTION_ value; ACTION_ATTACK and STATE_WALK share
	 * the value 1.
	 */
	public final static byte ACTION_ATTACK = 1;
	public final static byte ACTION_CAST = 101;
	public final static byte ACTION_SPECIAL = 102;
	
	public final static byte ACTION_MAGIC = 3;
	/** 非移动状态 - 等待 */
	public final static byte STATE_IDLE = 0;
	public final static byte STATE_WALK = 1;
	public final static byte TEAM_OTHER = 0;
	public final static byte TEAM_PLAYER = 1;
	/**
	 * Set to 1 by startAction and back to 0 by updateTimers once actionTimer reaches
	 * actionDuration; draw applies effectDx/effectDy only while it is 1.
	 */
	public int busy = 0;
	public byte actionState = STATE_IDLE;
	boolean selectable = true;

	/**
	 * Compared with TEAM_PLAYER: it changes the nudge size in setDirection, the busy window in
	 * draw, and whether magic costs anything.
	 */
	int teamId;
	/**
	 * Top-left of the image in map coordinates; draw adds the scroll offsets, and the hit box is
	 * placed relative to this point.
	 */
	int posX;
	int posY;
	/**
	 * Moved only by pan, which keeps each value inside the bounds it is given before moving.
	 */
	int shiftY;
	int shiftX;
	/**
	 * Used only when animMode is 0.
	 */
	int frameIndex;
	int hp;
	int maxHp;
	
	 /**
	  * Spent by ACTION_MAGIC when readMapCell reports mapFlag 2.
	  */
	 int magic=100;
	 int maxMagic=100;
	 int rangeLimit=100;
	 int sightRange=100;
	
	/**
	 * Offset of the hit box from posX/posY; the shadow in draw uses it too.
	 */
	int hitOffsetX;
	int hitOffsetY;
	/** 方向 - 上 */
	public final static byte DIR_UP = 1;
	public final static byte DIR_NONE = 0;
	
	/** 点所在的方向 */
	byte dirIndex;
	int hitBoxW;
	int hitBoxH;

	int castRange;
	int delayTicks = 300; 
	int anchorX, anchorY;
	
	boolean active;
	boolean alive;
	/**
	 * Counts draws, not time, since the last reset; heal visuals appear while it is below 20.
	 */
	int healTimer;

	
	/**
	 * Copied from posX/posY at the end of each draw, so a position change between two draws counts
	 * as moving.
	 */
	int prevPosX;
	int prevPosY;


	/**
	 * Pixels per step; step and pan halve it for directions 1 and 3 when speedTier is above 4.
	 */
	int moveSpeed;
	
	  int dashSpeed=70;
	
	/**张数*/
	int framesPerDir;
	int moveStep = 6;
	int moveDirection;

	/**
	 * The frame set currently drawn. draw and startAction can replace it with framesBack or
	 * framesSecond, and those stay null for types 7, 18, 27, 28 and the default case.
	 */
	Image[] frames;
	Image[] framesBack;
	Image[] framesSecond;
	/** 大小 */
	int width, height;
	int hitWidth;
	int healAmount;
	/** 动画模式 */
	int animMode;
	int unitType;
	public boolean isBoss;
	int actionDuration;
	int actionTimer;
	int effectTimer;
	/**
	 * Starting at 2000 hides the bar until showHealthBar sets it to 0; the bar shows while the
	 * value is 0 to 999.
	 */
	int healthBarTimer = 2000;
	String displayName;
	int frameCursor;
	int animTick;
	int stepCount;
	int pathIndex;
	/** 移动速度  */
	int speedTier;
	int pendingDelay;
	int mirror;
	/** 行 */
	int rowIndex;
	/** 动作 */
	int actionKind;
	private boolean messageShown;
	
	ResourceLoader imageSource;
	 String imageName;
	  String imageNameAlt;
	  String imageNameExtra;
	/**
	 * Cursor into GameScreen2.spriteData; readByte, readShort and readName each advance it past
	 * what they read.
	 */
	int readPos;
	int spareE;
	int spareW;
	int spareJ;
	String[] messageLines;
	int messageTimer;
	int messageDuration;
	
	/**
	 * Copies only team, position, hit box, speed and direction; all other fields keep Java
	 * defaults, so alive is false and hitTest and containsPoint return false on the copy.
	 */
	public UnitSprite(UnitSprite source) {
		this.teamId = source.teamId;
		this.posX = source.posX;
		this.posY = source.posY;
		this.hitOffsetX = source.hitOffsetX;
		this.hitOffsetY = source.hitOffsetY;
		this.hitBoxW = source.hitBoxW;
		this.hitBoxH = source.hitBoxH;
		this.moveSpeed = source.moveSpeed;
		this.dirIndex = source.dirIndex;
	}

	public UnitSprite(int unitType,int rowIndex ) {
		this.unitType = unitType;
		this.rowIndex=rowIndex;
		
		// Each unit type has one record after a 2-byte header, e.g. type 3 starts at 2 + 3 *
		// recordSize. Its layout is 1 skipped byte, animMode, hp, maxHp, anchorX, anchorY
		// (shorts), then ten single bytes, then three 8-byte names: 44 bytes in all.
		readPos = 2+unitType*GameScreen2.recordSize;
		readByte();
		animMode = readByte();
		this.hp = readShort();
		this.maxHp =readShort();
		this.anchorX = readShort();
		this.anchorY = readShort();
		// readByte returns a signed byte, so stored values above 127 come out negative.
		this.width = readByte();
		this.height = readByte();
		this.hitWidth=readByte();
		this.framesPerDir=readByte();
		this.moveSpeed = readByte();
		int tag = readByte();
		// Only a tag of exactly 1 marks a boss.
		if (tag == 1) {
			isBoss = true;
		}
		this.hitOffsetX = readByte();
		this.hitOffsetY = readByte();
		this.hitBoxW = readByte();
		this.hitBoxH = readByte();
		// The stored hit box is raised by 4 pixels and made 2 pixels taller.
		hitOffsetY=hitOffsetY-4;
		hitBoxH=hitBoxH+2;
		imageName=readName();
		imageNameAlt=readName();
		imageNameExtra=readName();
		
		// Images come from mapFile when its indexOf finds imageName, otherwise from the shared
		// resourceLoader.
		if(GameScreen2.mapFile.indexOf(imageName)>=0){
			imageSource=GameScreen2.mapFile;
		}else{
			imageSource=GameScreen2.resourceLoader;
		}
		// Most listed types set framesBack to the walking frames and framesSecond to a larger
		// attack sheet, which draw and startAction swap in.
		if(unitType==0){
			frames =AppController.screen.loadSpritesWithFlips(imageSource, imageName, this.width, this.height, false, false);
			framesBack=frames;
			framesSecond = AppController.screen.loadSpritesWithFlips(imageSource, "/r10.png", 50, 50, false,
					false);
		}else if(unitType==5){
			frames =AppController.screen.loadSpritesWithFlips(imageSource, imageName, 40, 40, false, false);
			framesBack=frames;
			framesSecond = AppController.screen.loadSpritesWithFlips(imageSource, "/fa.png", 48, 48, false,
					false);
		}else if(unitType==6){
			frames =AppController.screen.loadSpritesWithFlips(imageSource, imageName, 40, 40, false, false);
			framesBack=frames;
			framesSecond = AppController.screen.loadSpritesWithFlips(imageSource, "/ha.png", 48, 48, false,
					false);
		}else if(unitType==7){
			frames =AppController.screen.loadSpritesWithFlips(imageSource, "/b4.png", 40, 40, false, false);
		}else if(unitType==8){
			frames =AppController.screen.loadSpritesWithFlips(imageSource, "/army.png", 40, 40, false, false);
			framesBack=frames;
			framesSecond = AppController.screen.loadSpritesWithFlips(imageSource, "/armya.png", 48, 48, false,
					false);
		}else if(unitType==9){
			frames =AppController.screen.loadSpritesWithFlips(imageSource, imageName, 40, 40, false, false);
			framesBack=frames;
			framesSecond = AppController.screen.loadSpritesWithFlips(imageSource, "/ja.png", 48, 48, false,
					false);
		}else if(unitType==12){
			System.out.println("=============="+"imageName"+"==============="+unitType);
			frames = AppController.screen.loadSpritesWithFlips(imageSource, "/b20.png", 45, 45, false,
					false);
			framesBack=frames;
			framesSecond = AppController.screen.loadSpritesWithFlips(imageSource, "/b2.png", 50, 50, false,
					false);
		}else if(unitType==13){
			frames =AppController.screen.loadSpritesWithFlips(imageSource, imageName, 40, 40, false, false);
			framesBack=frames;
			framesSecond = AppController.screen.loadSpritesWithFlips(imageSource, "/ba.png", 48, 48, false,
					false);
		}else if(unitType==16){
			frames =AppController.screen.loadSpritesWithFlips(imageSource, imageName, 45, 45, false, false);
			framesBack=frames;
			framesSecond = AppController.screen.loadSpritesWithFlips(imageSource, "/b6a.png", 55, 55, false,
					false);
		}else if(unitType==18){
			frames =AppController.screen.loadSpritesWithFlips(imageSource,"/b8.png", 23, 40,false, false);
		}else if(unitType==27){
			frames =GameScreen2.splitImage(imageSource.loadImage("/din.png"), 27, 45);
		}else if(unitType==28){
			frames =GameScreen2.splitImage(imageSource.loadImage("/gg.png"), 23, 43);
		}else if(unitType==19){
			frames =GameScreen2.splitSprites(imageSource,imageName, 40, 48);
			framesBack=frames;
			framesSecond =GameScreen2.splitImage(imageSource.loadImage("/b9a.png"),60,53);
		}	else{
		frames =AppController.screen.loadSpritesWithFlips(imageSource, imageName, this.width, this.height, false, false);
		}
		
		System.out.println("=============="+"imageName"+"==============="+imageName);
		// healIcons and effectIcons are static. The first sprite built loads them and every later
		// sprite shares them.
		if(healIcons == null){
			healIcons = AppController.screen.splitFrames(GameScreen2.resourceLoader.loadImage("/m0.png"), 40, 40);
		}
		
		
		if(effectIcons == null){
			effectIcons = AppController.screen.splitFrames(GameScreen2.resourceLoader.loadImage("/m1.png"), 57, 50);
		}
		// Puts the unit at 0,0 facing up, alive and with both overlay timers parked.
		resetState();
		
		// Images are loaded by now, so the loader reference is not kept.
		imageSource=null;
	}
	
	private byte readByte() {
		byte b = GameScreen2.spriteData[readPos];
		readPos++;
		return b;
	}

	private int readShort() {
		byte high = GameScreen2.spriteData[readPos];
		readPos++;
		byte low = GameScreen2.spriteData[readPos];
		readPos++;
		// Big-endian and unsigned: bytes 0x01, 0x2C give 256 + 44 = 300, so the range is 0 to
		// 65535.
		return ((high & 0xFF) << 8) | (low & 0xFF);
	}
	private String readName(){
		// Fixed 8-byte field decoded with the platform default charset; trailing padding is
		// trimmed, an all-blank field yields null, and otherwise "/" is prefixed, so "hero    "
		// becomes "/hero".
		String imgName = new String(GameScreen2.spriteData,readPos,8);
		readPos+=8;
		imgName = imgName.trim();
		if(imgName.length() > 0){
			return "/"+imgName;
		}
		return null;
	}

	/**
	 * Does not touch hp, magic, frames or action state.
	 */
	public void resetState(){
		this.shiftY=0;
		this.shiftX=0;
		this.posY=0;
		this.posX=0;
		this.dirIndex=DIR_UP;
		this.alive=true;
		this.active=true;
		// Starting at 200 keeps both overlays hidden. draw shows one only while healTimer < 20,
		// and the other only while effectTimer < 30 * spellCounts[1].
		this.effectTimer = 200;
		this.healTimer = 200;
	}
	/**
	 * updateTimers adds frameDelay on each call, so the bar disappears once the total reaches
	 * 1000.
	 */
	public void showHealthBar() {
		healthBarTimer =0;
	}
	
	/** 显示信息 */
	public void showMessage(String message, int duration) {
		// Lines are wrapped to two thirds of the screen width; draw hides the message after
		// messageDuration in frameDelay units.
		messageLines = GameScreen2.wrapText(message, GameScreen.SCREEN_WIDTH * 2 / 3);
		messageDuration = duration;
		messageTimer = 0;
		messageShown = true;
	}

	public boolean isMessageShown() {
		return messageShown;
	}

	/** 隐藏信息 */
	public void hideMessage() {
		messageShown = false;
		// Every hide, including the timed one in draw, also sets the shared GameScreen2.loadState
		// to 3.
		GameScreen2.loadState = 3; 
	}

	public void startAction(byte action, int duration) {
		// A new action starts only when the unit is idle and the previous duration has elapsed.
		if (this.actionState != STATE_IDLE
				|| this.actionTimer < this.actionDuration)
			return;
		this.actionState = action;
		this.actionDuration = duration;
		this.actionTimer = 0;
		// Resetting animTick restarts draw's nudge window, which counts draws from this call.
		this.busy = 1;
		this.animTick = 0;
		switch (this.actionState) {
		case ACTION_ATTACK:
			if (unitType == 0) {
				AppController.screen.playerAttack(this);
			} else {
				AppController.screen.playerAttack(this);
			}
		   break;
		case ACTION_MAGIC:
			boolean allowed=true;
			// The cost comes from readMapCell(actionKind, 5); mapFlag from readMapCell(stage, 1)
			// decides whether the spell takes effect.
			int consume=AppController.screen.readMapCell(actionKind, 5);
			int mapFlag=AppController.screen.readMapCell(GameScreen2.stage, 1);
		
			// Non-player units cast for free and always use actionKind 2.
			if(teamId!=TEAM_PLAYER){
				allowed=true;
				consume=0;
			    actionKind=2;
			}
			// E.g. magic 100 and cost 30 allow the cast; with mapFlag 2 magic drops to 70.
			if(magic >= consume){
				allowed=true;
			}else{
				allowed=false;
			}
			if(allowed){
				// actionKind 0 restarts healTimer, showing healIcons for 20 draws. actionKind 1
				// restarts effectTimer.
				if(actionKind==0){
					healTimer=0;
				}else if(actionKind==1){
					effectTimer=0;
				}
				
				// For the player, flagBuffer[0] == 1 resets the clips; firstClip is reset for a
				// useful heal or actionKind 1, and disabled for kinds 2 to 7.
				if(teamId==TEAM_PLAYER){
					if(GameScreen2.flagBuffer[0] ==1){
						GameScreen.thirdClip.reset();
						GameScreen.secondClip.reset();
						if((actionKind==0&&GameScreen2.player.hp < GameScreen2.player.maxHp) || actionKind ==1){
							GameScreen.firstClip.reset();
						}else if(actionKind>=2&&actionKind<=7 ){
							GameScreen.firstClip.setEnabled(false);
						}
					}
				}
				// A heal at full hp still restarts healTimer but adds no Effect and spends no
				// magic.
				if(mapFlag==2){
					if(actionKind!=0||GameScreen2.player.hp < GameScreen2.player.maxHp){
						this.frames=this.framesSecond;
						Effect effect=new Effect((byte)0,this,AppController.screen,posX,posY);
						GameScreen2.effects.addElement(effect);
						magic=magic-consume;
					}
				}
			}else{
				// On too little magic the unit shows a message for 500 instead of casting.
				showMessage("魔法不足", 500);
			}
			break;
		}
	}

	/**
	 * Example: duration 300 and frameDelay 100 return the unit to idle on the third call.
	 */
	public void updateTimers() {
		actionTimer += GameScreen2.frameDelay;
		healthBarTimer += GameScreen2.frameDelay;
		
		
		if (this.actionState != STATE_IDLE) {
			if(actionTimer ==5*GameScreen2.frameDelay||actionTimer ==10*GameScreen2.frameDelay){
				this.startAction(actionState, 0);
			}
			if (this.actionTimer >= this.actionDuration) {
				this.actionState = STATE_IDLE;
				this.busy = 0;
			}
		}
	}

	/**
	 * Lines stack upward from posY, 15 pixels each, drawn 14 apart. Each line's x is the centered
	 * position plus half of the unit center's distance from the screen center, so text sits
	 * halfway between the two.
	 */
	public void drawMessage(Graphics g) {
		
			//绘制信息
			if (messageShown) {
				int lines = messageLines.length;
				int messageY = posY+AppController.screen.scrollY - lines * 15;
				// 绘制文本
				g.setColor(0);
				for (int i = 0; i < lines; i++) {
					int x = GameScreen.SCREEN_WIDTH - GameScreen.smallFont.stringWidth(messageLines[i]);
					AppController.screen.drawOutlinedText(g, messageLines[i], x/2+(AppController.screen.scrollX+posX+width/2-GameScreen.SCREEN_WIDTH/2)/2, messageY + i * 14, 0, 0xffff00);
				}
			}
	}
	
	
	/**
	 * Loaded once by the first constructor call and shared by every instance.
	 */
	static Image[] healIcons;
	static Image[] effectIcons;
	public void draw(Graphics g, int scrollX, int scrollY) {
		if (messageShown) {
			
			// Measured in frameDelay units per draw, not per updateTimers call.
			messageTimer+=GameScreen2.frameDelay;
			if(messageTimer>messageDuration){
				hideMessage();
				this.messageLines=null;
				messageTimer=0;
			}
		}
		
			int offsetX = 0, offsetY = 0;
			//图片状态
			int state = 0;
			//移动状态
			boolean isMoving = false;
			//动画累加
			this.animTick+=1;
			this.healTimer++;
			this.effectTimer++;
			int drawX=this.posX + scrollX;
			int drawY=this.posY + scrollY;
			// Since startAction zeroes animTick and draw increments it first, the nudge lasts
			// draws 1 to 2 for other teams and 1 to 5 for the player.
			if(busy==1&&animTick<=2&&teamId!=TEAM_PLAYER){
					offsetX=effectDx;
					offsetY=effectDy;
			}else{
				offsetX=0;
				offsetY=0;
			}
				if(busy==1&&animTick<=5&&teamId==TEAM_PLAYER){
					offsetX=effectDx;
					offsetY=effectDy;
				}
			
			// bubbleFrame must be at least 1 here because frame bubbleFrame - 1 is drawn; in
			// gameState 11 the bubble moves once per draw.
			if((this.unitType == 6||this.unitType == 9) && bubbleShown){
				g.drawImage(GameScreen2.arrowFrames[bubbleFrame-1], bubbleOffsetX + scrollX+hitOffsetX, bubbleOffsetY + scrollY +hitOffsetY-10, GameScreen.DRAW_ANCHOR);
				if(GameScreen2.gameState == 11)
					applyOffset(bubbleFrame);
			}
			//绘制角色阴影
			g.setColor(0);
			// Black ellipse under the hit box, shifted 6 pixels down and 3 pixels shorter.
			g.fillArc(posX + scrollX+hitOffsetX, posY + scrollY+hitOffsetY+6, hitBoxW, hitBoxH-3, 0, 360);
			if (healTimer<20&&GameScreen.running) {
				GameScreen2.drawScrolledSpriteAt(g, GameScreen2.mapBuffer, null, drawX-15, drawY+25, 0, 0);
			}
			
			if (GameScreen2.eventFlag&&effectTimer < (30*GameScreen2.spellCounts[1])) {
				if (GameScreen.running){
					GameScreen2.drawScrolledSpriteAt(g, GameScreen2.mapBuffer, null, drawX-15, drawY+25, 0, 0);
				}
				g.drawImage(effectIcons[animTick%4], drawX+offsetX-13, drawY + offsetY-5, GameScreen.DRAW_ANCHOR);
			}
			//绘制血条
			if(healthBarTimer >= 0 && healthBarTimer < 1000){
				//显示血条
				
				g.setColor(0xff0000);
				// Bar is 20 pixels at full hp and is centered on the image: hp 30 of maxHp 120
				// fills 30 * 20 / 120 = 5 pixels. maxHp must be nonzero.
				g.fillRect(drawX-(20-width)/2, drawY-3, hp * 20 / maxHp, 3);
				g.setColor(0x000000);
				g.drawRect(drawX-(20-width)/2-1, drawY-4, 21, 4);
			}
			//位置变化时为移动状态
			if (prevPosX != posX || prevPosY != posY) {
				state = animTick % 2;
				isMoving = true;
			}
			switch (this.animMode) {
			case 0:
				// E.g. dirIndex 2, framesPerDir 3, frameCursor 1 gives (2 - 1) * 3 + 1 = 4.
				frameIndex=(this.dirIndex-1)*this.framesPerDir+this.frameCursor;
				if(frameIndex >= frames.length){
					frameIndex = frames.length-1;
				}
				AppController.screen.drawImageAt(g, this.frames[frameIndex], this.posX + offsetX+scrollX,
						this.posY + offsetY+scrollY);
				System.out.println("=========+++++============"+this.dirIndex);
				break;
			case 1:
				int index = 0, rotate = 0;
				// The layout is chosen by the number of frames in the current set. Direction 4
				// reuses direction 2's frames, mirrored.
				switch (frames.length) {
				case 3:
					switch (dirIndex) {
					case DIR_UP:
						index=0;
						break;
					case 2:
						index=1;
						break;
					case 3:
						index=2;
						break;
					case 4:
						index=1;
						rotate=GameScreen2.FLIP_HORIZONTAL;
						break;
					}
					AppController.screen.drawRotatedImage(g, frames[index], posX + offsetX +scrollX, posY + offsetY +scrollY, rotate);
					break;
				// Up and down alternate between plain and mirrored while moving; sides take frame
				// 1 or 2 by state.
				case 4:
					// 方向
					switch (dirIndex) {
					case DIR_UP:
						index=0;
						if(state==0){
							rotate=0;
						}else{
							rotate=GameScreen2.FLIP_HORIZONTAL;
						}
						break;
					case 2:
						index=1+state;
						break;
					case 3:
						index=3;
						if(state==0){
							rotate=0;
						}else{
							rotate=GameScreen2.FLIP_HORIZONTAL;
						}
						break;
					case 4:
						index=1+state;
						rotate=GameScreen2.FLIP_HORIZONTAL;
						break;
					}
					AppController.screen.drawRotatedImage(g, frames[index], posX + offsetX +scrollX, posY + offsetY +scrollY, rotate);
					System.out.println("frame========frame========" + GameScreen2.hitTrigger);
					break;
				// Two rows of three: animTick % 4 of 0 or 1 picks the first row, 2 or 3 the
				// second, so each pose lasts two draws.
				case 6:
					switch (dirIndex) {
					case DIR_UP:
						if(animTick%4 <= 1){
							index = 0;
						}else {
							index = 3;
						}
						break;
					case 2:
						if(animTick%4 <= 1){
							index = 1;
						}else {
							index = 4;
						}

						break;
					case 3:
						if(animTick%4 <= 1){
							index = 2;
						}else {
							index = 5;
						}
						break;
					case 4:
						if(animTick%4 <= 1){
							index = 1;
						}else {
							index = 4;
						}
						rotate=GameScreen2.FLIP_HORIZONTAL;
						break;
				}
					// Type 0 has its own branches and breaks before the generic code below.
					if(this.unitType==0){
						if(!isMoving&&actionState==UnitSprite.STATE_IDLE&&teamId == TEAM_PLAYER){
							switch (dirIndex) {
							case DIR_UP:
								index = 0;
								break;
							case 2:
								index = 1;
								break;
							case 3:
								index = 2;
								break;
							case 4:
								index = 1;
								rotate=GameScreen2.FLIP_HORIZONTAL;
								break;
							}
							// state is always 0 here because the unit is not moving, so idle
							// always uses frames 3 to 5.
							if (state ==0) {
								index = index+3;
							}
							// index now refers to framesBack, which becomes the current set for
							// later draws too.
							this.frames = this.framesBack;
							AppController.screen.drawRotatedImage(g,frames[index], posX + offsetX+scrollX, posY + offsetY+scrollY, rotate);
						}else if(!isMoving&&actionState== UnitSprite.ACTION_ATTACK&&teamId == TEAM_PLAYER){
							switch (dirIndex) {
							case DIR_UP:
								if(animTick%4 <= 1){
									index = 0;
								}else {
									index = 3;
								}
								break;
							case 2:
								if(animTick%4 <= 1){
									index = 1;
								}else {
									index = 4;
								}

								break;
							case 3:
								if(animTick%4 <= 1){
									index = 2;
								}else {
									index = 5;
								}
								break;
							case 4:
								if(animTick%4 <= 1){
									index = 1;
								}else {
									index = 4;
								}
								rotate=GameScreen2.FLIP_HORIZONTAL;
								break;
							}
							// Attack poses come from framesSecond, cycling every two draws.
							this.frames = this.framesSecond;
							AppController.screen.drawRotatedImage(g,frames[index], posX + offsetX+scrollX, posY + offsetY+scrollY, rotate);
						}else if(!isMoving&&actionState ==ACTION_MAGIC&&teamId == TEAM_PLAYER){
							switch (dirIndex) {
							case DIR_UP:
								index = 0;
								break;
							case 2:
								index = 1;
								break;
							case 3:
								index = 2;
								break;
							case 4:
								index = 1;
								rotate=GameScreen2.FLIP_HORIZONTAL;
								break;
							}
							if (state ==0) {
								index = index+3;
								
							} 
							
							this.frames = this.framesBack;
							AppController.screen.drawRotatedImage(g,frames[index], posX + offsetX+scrollX, posY + offsetY+scrollY, rotate);
						}else if(isMoving){
							if(teamId == TEAM_PLAYER)
							this.frames = this.framesBack;
							AppController.screen.drawRotatedImage(g,frames[index], posX + offsetX+scrollX, posY + offsetY+scrollY, rotate);
						}
						break;
					}
					// Other units: attack switches to framesSecond and moving switches back to
					// framesBack; the current set is drawn after either change.
					if(actionState == UnitSprite.ACTION_ATTACK&&!isMoving ){
						switch (dirIndex) {
						case DIR_UP:
							if(animTick%4 <= 1){
								index = 0;
							}else {
								index = 3;
							}
							break;
						case 2:
							if(animTick%4 <= 1){
								index = 1;
							}else {
								index = 4;
							}

							break;
						case 3:
							if(animTick%4 <= 1){
								index = 2;
							}else {
								index = 5;
							}
							break;
						case 4:
							if(animTick%4 <= 1){
								index = 1;
							}else {
								index = 4;
							}
							rotate=GameScreen2.FLIP_HORIZONTAL;
							break;
						}
						this.frames = this.framesSecond;
						AppController.screen.drawRotatedImage(g,frames[index], posX + offsetX+scrollX, posY + offsetY+scrollY, rotate);
					}else if(isMoving){
						this.frames = this.framesBack;
					}
					
					AppController.screen.drawRotatedImage(g,frames[index], posX + offsetX+scrollX, posY + offsetY+scrollY, rotate);
					break;
				// Ten frames: up alternates 0 and 1, sides cycle 2 to 4, down alternates 5 and 6,
				// and the player's idle poses are 7 to 9.
				case 10:
													// 方向
					switch (dirIndex) {
					case DIR_UP:
						if(animTick%2 == 0){
							index = 0;
						}else {
							index = 1;
						}
						break;
					case 2:
						if(animTick%3 == 0){
							index = 2;
						}else if(animTick%3 == 1){
							index = 3;
						}else {
							index = 4;
						}
						
						break;
					case 3:
						if(animTick%2 == 0){
							index = 5;
						}else {
							index = 6;
						}
						break;
					case 4:
						if(animTick%3 == 0){
							index = 2;
						}else if(animTick%3 == 1){
							index = 3;
						}else {
							index = 4;
						}
						rotate=GameScreen2.FLIP_HORIZONTAL;
						break;
				}
					if(!isMoving&&actionState==UnitSprite.STATE_IDLE&&teamId == TEAM_PLAYER){
						if(dirIndex==DIR_UP){
							index = 7;
						}else if(dirIndex==2){
							index = 8;
						}else if(dirIndex==3){
							index = 9;
						}else if(dirIndex==4){
							index = 8;
							rotate=GameScreen2.FLIP_HORIZONTAL;
						}
						// Side-facing idle poses are shifted 2 pixels right.
						if(dirIndex==2||dirIndex==4){
							offsetX=offsetX+2;
						}
						AppController.screen.drawRotatedImage(g,frames[index], posX + offsetX+scrollX, posY + offsetY+scrollY, rotate);
						
					}else if(!isMoving&&actionState != STATE_IDLE&&teamId == TEAM_PLAYER){
						if(dirIndex==DIR_UP){
							index = 1;
						}else if(dirIndex==3){
							index = 6;
						}else if(dirIndex==2){
							index = 4;
						}else if(dirIndex==4){
							index = 4;
							rotate=GameScreen2.FLIP_HORIZONTAL;
						}
						AppController.screen.drawRotatedImage(g,frames[index], posX + offsetX+scrollX, posY + offsetY+scrollY, rotate);
					}else if(isMoving){
						// Moving left shifts 10 pixels left, but frame 4 then gets 7 back.
						if(dirIndex==4){
							offsetX=offsetX-10;
						}
						if(dirIndex==4&&index==4)
						AppController.screen.drawRotatedImage(g,frames[index], posX + offsetX+scrollX+7, posY + offsetY+scrollY, rotate);
						else
						AppController.screen.drawRotatedImage(g,frames[index], posX + offsetX+scrollX, posY + offsetY+scrollY, rotate);
					}
					break;
				}
				break;
			}
			// 回复效果
			if (healTimer<20) {
				// Shown for 20 draws after actionKind 0 resets healTimer; the icon cycles through
				// 3 frames.
				g.drawImage(healIcons[animTick%3], drawX+offsetX-10, drawY+offsetY, GameScreen.DRAW_ANCHOR);
			}
			if (GameScreen2.eventFlag
					&& effectTimer < (30 * GameScreen2.spellCounts[1])) {
				g.drawImage(effectIcons[this.animTick % 4],
						drawX + offsetX -13, drawY + offsetY
								+effectIcons[0].getHeight()-5, GameScreen.DRAW_ANCHOR);
			}

			// Must run last so the next draw can compare positions.
			prevPosX = posX;
			prevPosY = posY;
	}
	

	/**
	 * Bounds are checked before moving, so a step can overshoot: shiftX 5, mapX 0 and distance 6
	 * give -1. Directions 1 and 3 use the halved distance; 2 and 4 use the full moveSpeed.
	 */
	public void pan(int direction, int mapY, int mapX, int mapH, int mapW) {
		int moveDistance = moveSpeed;
		if (speedTier > 4)
			moveDistance /= 2;

		switch (direction) {
		case 1:
			if (shiftX > mapX) {
				shiftX -= moveDistance;
				step(direction);
			}
			break;
		case 2:
			if (shiftY < mapH) {
				shiftY += moveSpeed;
				step(direction);
			}
			break;
		case 3:
			if (shiftX < mapW) {
				shiftX += moveDistance;
				step(direction);
			}
			break;
		case 4:
			if (shiftY > mapY) {
				shiftY -= moveSpeed;
				step(direction);
			}
			break;
		}
	}

	/** 单步移动的动画 */
	public void step(int direction) {
		// frameCursor advances on even animTick values and wraps at framesPerDir.
		if (animTick % 2 == 0){
			frameCursor++;}
		if (frameCursor >= framesPerDir)
			frameCursor = 0;

		// Only vertical moves are halved: moveSpeed 5 with speedTier 5 moves 2 vertically and 5
		// horizontally.
		int moveDistance = moveSpeed;
		if (speedTier > 4)
			moveDistance /= 2;

		switch (direction) {
		case 1:
			posY -= moveDistance;
			break;
		case 2:
			posX += moveSpeed;
			break;
		case 3:
			posY += moveDistance;
			break;
		case 4:
			posX -= moveSpeed;
			break;
		}
	}
	/**
	 * Set by setDirection; draw adds them to the drawing position during the busy window after
	 * startAction.
	 */
	byte effectDx;
	byte effectDy;
	
	/** 碰撞测试  */
	public boolean hitTest(int x, int y) {
		if (!alive)
			return false;
		int left = posX + hitOffsetX;
		int top = posY + hitOffsetY;
		if (x >= left && y >= top && x <= left + hitBoxW && y <= top + hitBoxH)
			return true;
		return false;
	}
	
	
	/** 图像范围的碰撞测试. */
	public boolean containsPoint(int pointX, int pointY) {
		if(alive){
			if (pointX >= posX && pointY >= posY)
			{
				if (pointX <= (posX + width))
				{
					if (pointY <= (posY + height))
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/** 方向. */
	public void setDirection(int direction) {
		effectDx=0;
		effectDy=0;
		switch (direction) {
		case DIR_UP:
			dirIndex=DIR_UP;
			if(teamId==TEAM_PLAYER){
				effectDy = 2;
			}else{
				effectDy = 4;
			}
			break;
		case 2:
			dirIndex = 2;
			if(teamId==TEAM_PLAYER){
				effectDx = -2;
			}else{
				effectDx = -4;
			}
			break;
		case 3:
			dirIndex = 3;
			if(teamId==TEAM_PLAYER){
				effectDy = -2;
			}else{
				effectDy = -4;
			}
			break;
		case 4:
			dirIndex = 4;
			if(teamId==TEAM_PLAYER){
				effectDx = 2;
			}else{
				effectDx = 4;
			}
			break;
		case 5:
			dirIndex = 5;
			effectDx = -2;
			effectDy = -2;
			break;
		case 6:
			dirIndex = 6;
			effectDx = 2;
			effectDy = -2;
			break;
		case 7:
			dirIndex = 7;
			effectDx = -2;
			effectDy = 2;
			break;
		case 8:
			dirIndex = 8;
			effectDx = 2;
			effectDy = 2;
			break;
		}

	}
	/** 斜向朝向对应的两个方向. */
	byte[] dirPair=new byte[2];
	/**
	 * Each input maps to the opposite direction: 1 to 3, 2 to 4, 5 to 8, 6 to 7, and so on.
	 */
	public void setFacing(int dir){
		switch(dir){
			case 1:
				setDirection(3);
				break;
			case 2:
				setDirection(4);
				break;
			case 3:
				setDirection(1);
				break;
			case 4:
				setDirection(2);
				break;
			case 5:
				setDirection(8);
				dirPair[0] = 1;
				dirPair[1] = 4;
				break;
			case 6:
				setDirection(7);
				dirPair[0] = 1;
				dirPair[1] = 2;
				break;
			case 7:
				setDirection(6);
				dirPair[0] = 3;
				dirPair[1] = 4;
				break;
			case 8:
				setDirection(5);
				dirPair[0] = 3;
				dirPair[1] = 2;
				break;
		}
	}
	//气泡提示的偏移
	public void applyOffset(int dir){
		int step = moveStep - 2;
		switch (dir) {
		case 1:
			bubbleOffsetY += moveStep;
			break;
		case 2:
			bubbleOffsetX -= moveStep;
			break;
		case 3:
			bubbleOffsetY -= moveStep;
			break;
		case 4:
			bubbleOffsetX += moveStep;
			break;
		case 5:
			bubbleOffsetX -= step;
			bubbleOffsetY -= step;
			break;
		case 6:
			bubbleOffsetX += step;
			bubbleOffsetY -= step;
			break;
		case 7:
			bubbleOffsetX -= step;
			bubbleOffsetY += step;
			break;
		case 8:
			bubbleOffsetX += step;
			bubbleOffsetY += step;
			break;
		}
	
	 
	}

}
