import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
	static boolean initialized = false;

	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static boolean paused2 = false;

	private String[] menuItems = null;
	private String[] aboutLines = null;
	private int heroTileX = 0;
	private int heroTileY = 0;
	private boolean musicOn;
	public int sceneId;
	private int frameStep;
	private static int animFrame = 0;
	private static int currentMode = -1;
	private iApp app;
	static boolean keyFire = false;
	static boolean keyCancel = false;
	static boolean keyOk = false;
	static boolean keyUp = false;
	static boolean keyDown = false;
	static boolean keyLeft = false;
	static boolean keyRight = false;
	static boolean audioOn = false;
	static boolean active2 = false;
	private int actorCount;
	private static int effectCount;
	private static int cacheCount = 0;
	private static String[] cachedPaths = new String[100];
	private static Image[] cachedImages = new Image[100];
	private Actor hero;
	private Actor[] actors;
	private Effect[] effects;
	public static Font font;
	public static int charWidth = 0;
	static int difficultyIndex = 0;
	private static Image[] uiImages = null;
	private Actor battleEntity;
	Image backBuffer2;
	private int dialogType;
	static int alpha = 0;
	private String[] creditLines;
	private int creditStage;
	private int difficulty;
	private boolean dragActive;
	private int dragX;
	private int dragY;
	private int dragDist;
	private boolean carrying;
	private boolean groupFlag;
	private String mapName;
	private Vector eventQueue;
	private Vector messageQueue;
	private int itemsPerPage;
	private boolean hasNextPage;
	private int charIndex;
	private boolean hasMorePages;
	private int aboutPage;
	private int damageValue;
	private boolean creditsFinished;
	private static Player bgMusic;
	private int soundId;
	private boolean hasSave;
	PartyManager gameData;
	int currentStep;
	static boolean busy;
	public Image[] heroFrames;
	public Image[] characterImages;
	public Image[] armorIcons;
	public Image coinIcon;
	public Image backgroundImage2;
	public Image imageX;
	public Image[] buttonFrames;
	public Image[] iconFrames;

	public Image[] dialogFrames;
	public Image[] chuzhImages;
	public Image[] bridgeSprites;
	public Image[] arrowFrames;
	public Image highlightImage;
	public Image compassImage;
	boolean[] visitedFlags;
	public Image biaoImage;
	int defaultState;
	boolean active;
	private boolean[][] blockedTiles;
	private boolean blockedB;
	private boolean autoPlay;
	private int eventIndex;
	private String currentText;
	public int chapter;
	private AnimatedSprite effectSprite;
	private int barHeight;
	private int battleId;
	public int attackMode;
	public int defenseMode;
	boolean isDrawing;

	/**
	 * Acts as a wait step: eventIndex advances only once no actor is still moving.
	 */
	private void tickIdleIfStill() {
		int found = 0;
		for (int i = 0; i < actorCount; i++) {
			if (actors[i].moving)
				found = 1;
		}
		if (found == 0)
			eventIndex++;
	}

	private void saveHeroPosition() {
		PartyManager.pos[0] = actors[0].x;
		PartyManager.pos[1] = actors[0].y;
		PartyManager.pos[2] = actors[0].direction;
	}

	private void clearMoveState() {
		dragActive = false;
		dragX = 0;
		dragY = 0;
		dragDist = 0;
	}


	/**
	 * Only dir 0..3 set a key flag; other values start the drag with no direction.
	 */
	private void startMove(int dir, int speed) {
		dragX = hero.x;
		dragY = hero.y;
		dragDist = 1;
		paused2 = true;
		dragActive = true;
		if (dir == 0) {
			keyUp = true;
		}
		if (dir == 1) {
			keyDown = true;
		}
		if (dir == 2) {
			keyLeft = true;
		}
		if (dir == 3) {
			keyRight = true;
		}
	}

	private void activateGroup(int kind, int targetX, int targetY, boolean flag) {
		carrying = false;
		groupFlag = false;
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] != null && actors[i].kind == kind
					&& !actors[i].moving) {
				actors[i].snap = false;
				actors[i].startX = actors[i].x;
				actors[i].startY = actors[i].y;
				paused2 = true;
				actors[i].flagged = flag;
				actors[i].targetX = targetX;
				actors[i].targetY = targetY;
				actors[i].moving = true;
				// Under autoPlay eventIndex advances once per actor started, not once per call.
				if (autoPlay)
					eventIndex++;
			}
		}
	}

	private void moveGroup(int kind, int targetX, int targetY) {
		carrying = true;
		groupFlag = true;
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] != null && actors[i].kind == kind
					&& !actors[i].moving) {
				actors[i].snap = false;
				actors[i].startX = actors[i].x;
				actors[i].startY = actors[i].y;
				// centerOnSprite runs once for every matching actor.
				centerOnSprite(kind);
				actors[i].targetX = targetX;
				actors[i].targetY = targetY;
				actors[i].flagged = true;
				paused2 = true;
				actors[i].moving = true;
				if (autoPlay)
					eventIndex++;
			}
		}
	}

	private void setGroupFlagged(int kind, int targetX, int targetY, boolean flag) {
		carrying = false;
		groupFlag = false;
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] != null && actors[i].kind == kind
					&& !actors[i].moving) {
				actors[i].snap = true;
				actors[i].startX = actors[i].x;
				actors[i].startY = actors[i].y;
				actors[i].flagged = false;
				actors[i].targetX = targetX;
				actors[i].targetY = targetY;
				paused2 = true;
				actors[i].moving = true;
				if (autoPlay)
					eventIndex++;
			}
		}
	}

	/**
	 * flag 1 hides and 0 shows; any other value changes no actor but still advances eventIndex
	 * under autoPlay.
	 */
	private void setGroupActive(int kind, int flag) {
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] != null && actors[i].kind == kind) {
				if (flag == 1)
					actors[i].active = false;
				if (flag == 0)
					actors[i].active = true;
			}
		}
		if (autoPlay)
			eventIndex++;
	}

	private void drawEntityClipped(Actor actor, final int mode) {
		// The 4x4 hit box is set before isUnblocked reads it.
		actor.hitWidth = 4;
		actor.hitHeight = 4;
		// feetY sits 30 pixels above centerY.
		int centerX = actor.centerX, feetY = actor.centerY - 30, halfW = screenWidth >> 1, halfH = screenHeight >> 1;
		// moving toward the screen centre on that axis is always clipped to the screen
		boolean allowed = ((mode == 3 ? (centerX < halfW ? false : true)
				: (mode == 2 ? (centerX > halfW ? false : true)
				: (mode == 1 ? (feetY < halfH ? false : true)
				: (mode == 0 ? (feetY > halfH ? false : true)
				: true)))));

		if (allowed) {
			if (this.isUnblocked(mode, actor.hitWidth, actor.hitHeight)) {
				actor.moveToward(mode);
			} else
				actor.clipTo(mode, 0, 0, screenWidth, screenHeight);
		} else
			actor.clipTo(mode, 0, 0, screenWidth, screenHeight);
	}

	private void showMessage(String text) {
		currentText = text;
		changeState(14);
	}


	private void loadSceneEntities(boolean flag) {
		int dir = PartyManager.pos[2];
		int startX = PartyManager.pos[0];
		int startY = PartyManager.pos[1];
		GameCanvas self = this;
		int found = 0;
		AnimatedSprite sprite;
		if (flag && (self.chapter == 7 || self.chapter == 0)) {
			sprite = new AnimatedSprite("/npc/npc20.sprite", "/npc/npc20.png");
		} else
			sprite = new AnimatedSprite("/npc/npc01.sprite", "/npc/npc01.png");
		Actor actor;
		(actor = new Actor(1, sprite)).active = true;
		if (flag) {
			actor.active = false;
		} else
			actor.active = true;
		actor.x = startX;
		actor.y = startY;
		actor.homeX = startX;
		actor.homeY = startY;
		actor.setDirection(dir);

		// loadMap empties actors before calling this, so the hero then lands in slot 0, which
		// saveHeroPosition and loadMap read as the hero.
		for (int i = 0; i < self.actorCount; i++) {
			if (self.actors[i].kind == 1 && !self.actors[i].active) {
				self.actors[i] = actor;
				self.actors[i].index = self.actorCount;
				found = 1;
				break;
			}
		}
		if (found == 0) {
			actor.index = self.actorCount;
			self.actors[self.actorCount++] = actor;
		}
		// Positions are pixels and tiles are 16 pixels wide, e.g. x=80 is tile 5.
		this.heroTileX = PartyManager.pos[0] / 16;
		this.heroTileY = PartyManager.pos[1] / 16;
		int npcIndex = 0;
		// coordinates are stored as two 7-bit halves: (high << 7) + low
		for (int entry = 0; entry < eventQueue.size(); entry++) {
			String name = (String) eventQueue.elementAt(entry);
			int[] data;
			if ((data = (int[]) messageQueue.elementAt(entry))[0] == 0) {
				// Example: data[1]=3 and data[2]=20 give 3*128+20 = 404 pixels.
				int posX = (data[1] << 7) + data[2];
				int posY = (data[3] << 7) + data[4];
				int facing = data[5];
				String name2 = name;
				GameCanvas other = this;
				AnimatedSprite sprite1 = new AnimatedSprite(new StringBuffer("/scene/").append(name2).append(".sprite").toString(), new StringBuffer("/scene/").append(name2).append(".png").toString());
				Actor actor1;
				(actor1 = new Actor(sprite1)).x = posX;
				actor1.y = posY;
				actor1.setDirection(facing);
				actor1.active = true;
				actor1.index = other.actorCount;
				other.actors[other.actorCount++] = actor1;
			}
			if (data[0] == 1) {
				int frame = data[5];
				int posX = (data[1] << 7) + data[2];
				int posY = (data[3] << 7) + data[4];
				String name2 = name;
				GameCanvas other = this;
				AnimatedSprite sprite1 = new AnimatedSprite(new StringBuffer("/scene/").append(name2).append(".sprite").toString(), new StringBuffer("/scene/").append(name2).append(".png").toString());
				Effect effect;
				(effect = new Effect(sprite1, frame)).x = posX;
				effect.y = posY;
				effect.setFrame(frame);
				effect.looping = true;
				other.effects[effectCount++] = effect;
			}
			if (data[0] == 2) {
				// npcIndex counts only type-2 entries, so it must stay below the row length of
				// blockedTiles (5 when the table is the one built in loadMap).
				if (blockedTiles[sceneId][npcIndex])
					this.loadScene(name, (data[1] << 7) + data[2], (data[3] << 7) + data[4], 1, data[6]);
				else
					this.loadScene(name, (data[1] << 7) + data[2], (data[3] << 7) + data[4], 0, data[6]);
				npcIndex++;
			}
			if (data[0] == 3) {
				int posX = (data[1] << 7) + data[2];
				int posY = (data[3] << 7) + data[4];
				int facing = data[5];
				int linkId = data[7];
				int linkX = (data[8] << 7) + data[9];
				int linkY = (data[10] << 7) + data[11];
				int frameDir = data[6];
				String name2 = name;
				GameCanvas other = this;
				AnimatedSprite sprite1 = new AnimatedSprite(new StringBuffer("/scene/").append(name2).append(".sprite").toString(), new StringBuffer("/scene/").append(name2).append(".png").toString());
				Actor actor1;
				(actor1 = new Actor(sprite1)).kind = 64;
				actor1.x = posX;
				actor1.y = posY;
				actor1.linkId = linkId;
				actor1.linkX = linkX;
				actor1.linkY = linkY;
				actor1.setDirection(facing);
				actor1.active = true;
				actor1.frameDir = frameDir;
				actor1.index = other.actorCount;
				other.actors[other.actorCount++] = actor1;
			}
			if (data[0] == 4) {
				// Kind 63 goes to loadNpc; kinds 0 and 1 are skipped; any other kind is built here
				// as a wandering or chapter-bound actor.
				if (data[6] == 63) {
					this.loadNpc(name, (data[1] << 7) + data[2], (data[3] << 7) + data[4], data[5], data[6], data[7]);
				} else if (data[6] != 1 && data[6] != 0) {
					int posX = (data[1] << 7) + data[2];
					int posY = (data[3] << 7) + data[4];
					int facing = data[5];
					int kind = data[6];
					int chapterReq = data[7];
					String name2 = name;
					GameCanvas other = this;
					AnimatedSprite sprite1 = new AnimatedSprite(new StringBuffer("/npc/").append(name2).append(".sprite").toString(), new StringBuffer("/npc/").append(name2).append(".png").toString());
					Actor actor1;
					(actor1 = new Actor(kind, sprite1)).x = posX;
					actor1.y = posY;
					actor1.homeX = posX;
					actor1.homeY = posY;
					actor1.setDirection(facing);
					if (actor1.kind == 88) {
						if (chapterReq == other.chapter) {
							actor1.active = true;
							actor1.wander = false;
						} else {
							actor1.active = false;
							actor1.wander = false;
						}
					} else if (actor1.kind == 56) {
						if (chapterReq == other.chapter) {
							actor1.active = true;
							actor1.wander = false;
						} else {
							actor1.active = false;
							actor1.wander = false;
						}
					} else if (chapterReq == 0) {
						actor1.active = true;
						actor1.wander = true;
					} else {
						actor1.active = false;
						actor1.wander = false;
					}
					actor1.index = other.actorCount;
					other.actors[other.actorCount++] = actor1;
				}
			}
		}
	}

	private void loadMap() {
		try {
			paused2 = true;
			alpha = 0;
			dialogType = 0;
			currentMode = 11;
			// Actors and effects must be emptied before loadSceneEntities appends to them from
			// index 0.
			for (int i = 0; i < actors.length; i++)
				actors[i] = null;
			actorCount = 0;
			for (int i = 0; i < effects.length; i++)
				effects[i] = null;
			effectCount = 0;
			if (effectSprite == null)
				effectSprite = new AnimatedSprite("/spr/texiao.sprite", "/spr/texiao.png");
			requestRepaint();
			GameCanvas self = this;
			String prefix;

			// After the credits the chapter, blocked tiles, quests and party data all start over.
			if (creditsFinished) {
				creditsFinished = false;
				self.chapter = 0;
				self.battleId = 0;

				self.blockedTiles = new boolean[58][5];
				for (int row = 0; row < self.blockedTiles.length; row++)
					for (int col = 0; col < self.blockedTiles[row].length; col++)
						self.blockedTiles[row][col] = false;
				self.clearSelection();
				self.groupFlag = false;
				self.activateGroup(57, 224, 224, Actor.defaultFlag);
				self.loadCartoonScript(self.chapter);

				self.gameData = new PartyManager();
				self.rebuildQuests();
			}

			if ((uiImages = new Image[3])[0] == null) {
				uiImages[0] = ImageLoader.loadImage("/ui/b0.png");
			}
			if (uiImages[1] == null) {
				uiImages[1] = ImageLoader.loadImage("/ui/b1.png");
			}
			if (uiImages[2] == null) {
				uiImages[2] = ImageLoader.loadImage("/ui/bn.png");
			}
			requestRepaint();
			prefix = "/map/";
			backBuffer2 = ImageLoader.loadImage("/ui/st2.png");
			// mapName is cleared so that parseSceneFile sets it; loadMapData then builds its path
			// from it.
			mapName = null;
			requestRepaint();
			// Fresh queues, since parseSceneFile only appends and loadSceneEntities walks them by
			// index.
			eventQueue = new Vector();
			messageQueue = new Vector();
			parseSceneFile(new StringBuffer(String.valueOf(prefix)).append("map")
					.append(this.sceneId).append(".scene").toString());
			spawnSprites();
			requestRepaint();
			loadMapData(new StringBuffer(String.valueOf(prefix)).append(mapName).append(".map")
					.toString());
			requestRepaint();
			battleEntity = null;
			if (this.sceneId == 70) {
				AnimatedSprite sprite = new AnimatedSprite(
						"/battle/shouzhi.sprite", "/battle/shouzhi.png");
				battleEntity = new Actor(sprite, -1, 0, 0);
			}
			if (blockedB) {
				loadSceneEntities(false);
			} else
				loadSceneEntities(autoPlay);
			requestRepaint();

			int startX = this.heroTileX;
			int startY = this.heroTileY;
			self.hero = new Actor(0);
			if (self.autoPlay) {
				self.walkTiles(startX, startY);
			} else
				self.walkTilesWithMargin(startX, startY);
			// Scene 70 uses battleEntity in place of the hero's copy of actors[0].
			if (self.sceneId != 70) {
				self.hero.x = self.actors[0].x;
				self.hero.y = self.actors[0].y;
			} else {
				self.battleEntity.x = self.hero.x;
				self.battleEntity.y = self.hero.y;
			}
			// Only one 4 is subtracted, so difficulty 0..7 maps to facings 0..3, e.g. 5 becomes 1.
			self.hero.facing = self.difficulty;
			if (self.hero.facing > 3)
				self.hero.facing -= 4;
			requestRepaint();
			this.barHeight = 0;

			mapName = null;

			requestRepaint();
			prepareScene();
			requestRepaint();

			finishSceneLoad();
			requestRepaint();

			paused2 = false;
			setScreen(8);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// each entry is '<', a 5-byte name and 12 data bytes; text before the first entry names the map
	private void parseSceneFile(final String path) {
		StringBuffer buf = new StringBuffer();
		byte[] charBuf = new byte[1];
		byte[] nameBuf = new byte[5];
		byte[] dataBuf = new byte[12];
		int[] dataInts = new int[12];
		try {
			InputStream stream = this.getClass().getResourceAsStream(path);
			int first = 1;
			int length = stream.available();
			buf = new StringBuffer();
			// pos counts bytes consumed, so it also advances by 5 and 12 when a name and its data
			// are read; length comes from available() on the whole resource.
			for (int pos = 0; pos < length; pos++) {
				stream.read(charBuf);
				if (new String(charBuf).equals("<")) {
					if (first != 0) {
						mapName = buf.toString();
					}
					stream.read(nameBuf);
					pos += 5;

					String name = new String(nameBuf);
					eventQueue.addElement(name);
					first = 0;
					buf = new StringBuffer();
					stream.read(dataBuf);
					for (int k = 0; k < dataBuf.length; k++) {
						// Bytes are copied signed, so a byte above 127 arrives here as a negative
						// int.
						dataInts[k] = dataBuf[k];
					}
					pos += 12;
					// Each entry gets a fresh int array below, so every element of messageQueue
					// stays distinct; reusing one array would make all entries alias the last one
					// read.
					messageQueue.addElement(dataInts);
					nameBuf = new byte[5];
					dataBuf = new byte[12];
					dataInts = new int[12];

				}
				// Before the first '<' a '*' discards the text so far, so mapName holds only what
				// follows the last '*'.
				if (first != 0) {
					if (new String(charBuf).equals("*")) {
						buf = new StringBuffer();
					} else {
						buf.append(new String(charBuf));
					}
				}
			}
			stream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void enterScene(int scene, int tileX, int tileY) {
		setScreen(7);
		this.sceneId = scene;
		// Tile to pixel: tile 5 becomes 80, matching the /16 in loadSceneEntities.
		PartyManager.pos[0] = tileX << 4;
		PartyManager.pos[1] = tileY << 4;
	}

	private void updateMenu() {
		playMusic(0);
		if (currentMode == 0) {
			paused2 = false;
			currentMode = 4;
		}
		if (currentMode == 4) {
			if (keyLeft) {
				resetKeys();
				frameStep--;
				if (frameStep < 0)
					frameStep = TextTable.menuTexts.length - 1;
			}
			if (keyRight) {
				resetKeys();
				frameStep++;
				if (frameStep > TextTable.menuTexts.length - 1)
					frameStep = 0;
			}
			if (keyCancel) {
				resetKeys();
			}

			if (keyOk || keyFire) {
				resetKeys();
				switch (frameStep) {
					case 0:
						creditStage = 0;
						difficultyIndex = 2;
						setScreen(43);
						break;
					case 1:
						// Restore order: saved state first, then reset, level index and quests,
						// then the map screen.
						if (hasSave) {
							heroTileX = 0;
							heroTileY = 0;
							loadGame();
							resetGame();
							buildLevelIndex();
							rebuildQuests();
							setScreen(7);
						} else
							showMessage("没有存档");
						break;
					case 2:
						Launcher.launchMode = 0;
						Launcher.setPlatform((byte) 0);
						Launcher.launch(app, this, "test", "[测试样例]", "10", screenWidth, screenHeight, -6, -7);
						currentMode = 4;
						break;
					case 3:

						charIndex = 0;
						updatePaging();
						menuItems = ImageLoader.wrapText(TextTable.pageNames[charIndex], screenWidth - 60);
						currentMode = 1;

						break;
					case 4: {
						GameCanvas self = this;
						self.hasMorePages = false;
						// Uses itemsPerPage as last set by the mode 1 or mode 2 branches.
						if ((self.aboutLines.length - 1) / self.itemsPerPage > 0) {
							self.hasMorePages = true;
							self.aboutPage = 0;
						} else {
							self.hasMorePages = false;
							self.aboutPage = 0;
						}
						currentMode = 2;
						break;
					}
					case 5:
						currentMode = 3;
						break;
					case 6:
						try {
							Launcher.launchMode = 1;
							Launcher.setPlatform((byte) 2);
							Launcher.launch(app, this, "test", screenWidth, screenHeight, -6, 21, "file://q.lk");
							// Music is released before destroyApp; any exception in this block is
							// ignored and the menu stays.
							if (musicOn) {
								bgMusic.stop();
								bgMusic.deallocate();
								bgMusic.close();

							}
							app.destroyApp(false);
						} catch (Exception e) {

						}
						break;
					default:
						break;
				}
			}
		}

		if (currentMode == 1) {
			GameCanvas self = this;
			// At height 320 this gives (320-60)/22 = 11 lines per page.
			itemsPerPage = (screenHeight - 60) / 22;
			if (self.hasNextPage && keyFire) {
				resetKeys();
				self.damageValue = (self.damageValue + 1);
				if (self.damageValue > (self.menuItems.length - 1) / self.itemsPerPage)
					self.damageValue = (0);
			}
			if (keyLeft) {
				resetKeys();
				self.charIndex = (self.charIndex - 1);
				if (self.charIndex < 0)
					self.charIndex = (TextTable.pageNames.length - 1);
				self.menuItems = ImageLoader.wrapText(
						TextTable.pageNames[self.charIndex], screenWidth - 60);
				self.updatePaging();
			} else if (keyRight) {
				resetKeys();
				self.charIndex = (self.charIndex + 1);
				if (self.charIndex > TextTable.pageNames.length - 1)
					self.charIndex = (0);
				self.menuItems = ImageLoader.wrapText(
						TextTable.pageNames[self.charIndex], screenWidth - 60);
				self.updatePaging();
			} else if (keyCancel) {
				resetKeys();
				currentMode = 4;
			}
		}
		if (currentMode == 2) {
			GameCanvas self = this;
			itemsPerPage = (screenHeight - 60) / 22;
			if (self.hasMorePages && keyFire) {
				resetKeys();
				self.aboutPage = (self.aboutPage + 1);
				if (self.aboutPage > (self.aboutLines.length - 1) / self.itemsPerPage)
					self.aboutPage = (0);
			}
			if (keyCancel) {
				resetKeys();
				currentMode = 4;
			}
		}
		if (currentMode == 3) {
			GameCanvas self = this;
			if (keyCancel) {
				resetKeys();
				currentMode = 4;
			}
			if (keyFire || keyOk) {
				resetKeys();
				if (self.musicOn) {
					self.musicOn = (false);
				} else
					self.musicOn = (true);
			}
			if (keyRight) {
				resetKeys();
				// Volume moves in steps of 5 and stays within 0..100.
				if (self.soundId < 100) {
					self.soundId = (self.soundId + 5);
				} else
					self.soundId = (100);
			}
			if (keyLeft) {
				resetKeys();
				if (self.soundId >= 10) {
					self.soundId = (self.soundId - 5);
				} else
					self.soundId = (0);
			}
		}
		if (currentMode == 14) {
			updateEvents();
		}
	}

	/**
	 * serviceRepaints blocks until paint has run, so each call during loading shows a frame at
	 * once.
	 */
	private int requestRepaint() {
		GameCanvas.animFrame = (GameCanvas.animFrame + 1);
		repaint();
		serviceRepaints();
		return GameCanvas.animFrame;
	}

	/**
	 * Pages run 0..(lines-1)/itemsPerPage; itemsPerPage must be above zero. Example: 23 lines at
	 * 11 per page give pages 0..2.
	 */
	private void updatePaging() {
		hasNextPage = false;
		damageValue = 0;
		if ((menuItems.length - 1) / itemsPerPage > 0) {
			hasNextPage = true;
		} else
			hasNextPage = false;
	}

	/**
	 * The old arrays are dropped before the collection so their images are unreachable when gc
	 * runs.
	 */
	private static void clearImageCache() {
		cachedPaths = null;
		cachedImages = null;
		System.gc();
		cachedPaths = new String[100];
		cachedImages = new Image[100];
		cacheCount = 0;
	}

	/**
	 * path must not be null; at most 100 distinct paths fit between calls to clearImageCache,
	 * beyond that the store throws ArrayIndexOutOfBoundsException.
	 */
	public static Image loadCachedImage(String path) {
		int found = -1;

		for (int i = 0; i < cacheCount; i++) {
			if (path.compareTo(cachedPaths[i]) == 0) {
				found = i;
				break;
			}
		}

		if (found == -1) {
			cachedPaths[cacheCount] = path;
			cachedImages[cacheCount] = ImageLoader.loadImage(path);
			cacheCount++;
			return cachedImages[cacheCount - 1];
		}

		return cachedImages[found];
	}
}
