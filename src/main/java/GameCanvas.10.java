import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// 游戏主画布：此处包含 NPC 与场景物体的加载、镜头移动、主角移动时的碰撞检测、
// 剧情触发检测以及区域入口处理。
public final class GameCanvas extends Canvas implements Runnable {
	static boolean started = false;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static boolean soundEnabled = false;
	public int sceneId;
	static boolean inMenu = false;
	static boolean keyOk = false;
	static boolean inDialog = false;

	private int actorCount;
	private static int effectCount;
	private Actor hero;
	private Actor[] actors;
	private Effect[] effects;

	static int frameCount = 0;
	Image backBuffer2;
	static int alpha = 0;

	private int difficulty;
	private int mapCols;
	private int mapRows;
	private int tileWidth;
	private int tileHeight;
	private int[][] eventData;
	public Image[] bridgeSprites;
	public Image[] arrowFrames;
	public Image[] effectImages;
	public Image[] drugImages;
	private boolean animating;
	public int chapter;

	/**
	 * The NPC's index is its slot in actors, given by load order, and eventData rows are matched
	 * against it. Load order must stay the same for saved event states to attach to the right NPC.
	 * The actors array must have a free slot.
	 */
	private void loadNpc(String sprName, int x, int y, int actorId, int type, int cartoonId) {
		// 从资源包加载 NPC 精灵
		AnimatedSprite sprite = new AnimatedSprite(
			new StringBuffer("/npc/").append(sprName).append(".sprite").toString(),
			new StringBuffer("/npc/").append(sprName).append(".png").toString()
		);
		Actor npc = new Actor(sprite);
		npc.type = type;
		npc.x = x;
		npc.y = y;
		npc.startX = x;
		npc.startY = y;
		npc.cartoonId = cartoonId;
		npc.setAction(actorId);
		npc.index = actorCount;
		actors[actorCount++] = npc;
		// 检查是否已经触发过动画
		npc.visible = true;
		npc.eventState = 0;
		// Each eventData row is [actor index, state]. A listed NPC is hidden and takes that state;
		// the first matching row wins.
		if (eventData != null) {
			for (int i = 0; i < eventData.length; i++) {
				if (eventData[i][0] == npc.index) {
					npc.visible = false;
					npc.eventState = eventData[i][1];
					break;
				}
			}
		}
	}

	/**
	 * Scene objects get type 65, which canMove treats as solid. They skip the eventData lookup, so
	 * they always load visible.
	 */
	private void loadScene(String sprName, int x, int y, int actorId, int cartoonId) {
		AnimatedSprite sprite = new AnimatedSprite(
			new StringBuffer("/scene/").append(sprName).append(".sprite").toString(),
			new StringBuffer("/scene/").append(sprName).append(".png").toString()
		);
		Actor scene = new Actor(sprite);
		scene.type = 65; // 场景物体类型标识
		scene.x = x;
		scene.y = y;
		scene.sceneCartoonId = cartoonId; // 保存动画索引
		scene.setAction(actorId);
		scene.visible = true;
		scene.index = actorCount;
		actors[actorCount++] = scene;
	}

	/**
	 * The loops count pixels in steps of the hero's speed, not tiles. With 2 columns, tileWidth 16
	 * and stepX 4, that is 8 right moves; a remainder rounds up to one extra call. A zero step
	 * never ends the loop.
	 */
	private void walkTiles(int col, int row) {
		for (int i = 0; i < col * tileWidth; i += hero.stepX) {
			updateCameraAxis(3);
		}
		for (int i = 0; i < row * tileHeight; i += hero.stepY) {
			updateCameraAxis(1);
		}
	}

	/**
	 * The same as walkTiles plus 8 extra pixels per axis, for example 2 more calls with a step of
	 * 4.
	 */
	private void walkTilesWithMargin(int col, int row) {
		for (int i = 0; i < 8 + col * tileWidth; i += hero.stepX) {
			updateCameraAxis(3);
		}
		for (int i = 0; i < 8 + row * tileHeight; i += hero.stepY) {
			updateCameraAxis(1);
		}
	}

	/**
	 * Each count is one call, not a distance in pixels.
	 */
	private void nudgePlayer(int col, int row) {
		for (int i = 0; i < col; i++) {
			updateCameraSide(3);
		}
		for (int i = 0; i < row; i++) {
			updateCameraSide(1);
		}
	}

	/**
	 * Returns whether the hero may take one step in its current direction. A hit on a plot trigger
	 * counts as permission to move, so this can start a cartoon script as a side effect.
	 */
	private boolean canMove() {
		// 预测移动后的位置
		int predictedX = hero.x - (hero.width >> 1);
		int predictedY = hero.y - (hero.height >> 1);
		switch (hero.direction) {
			case 0:
				predictedY -= hero.stepY;
				break;
			case 1:
				predictedY += hero.stepY;
				break;
			case 2:
				predictedX -= hero.stepX;
				break;
			case 3:
				predictedX += hero.stepX;
				break;
			default:
				break;
		}
		// 边界检查
		if (predictedX < 0 || predictedY < 16 || predictedX + hero.width >= mapCols * tileWidth || predictedY + hero.height >= mapRows * tileHeight) {
			return false;
		}
		// 地图瓦片碰撞检测 - 检查角色的四角、四边中点和中心点
		// 上中
		if (!isTilePassable((predictedX + (hero.width >> 1)) / tileWidth, predictedY / tileHeight)) {
			return false;
		}
		// 下中
		if (!isTilePassable((predictedX + (hero.width >> 1)) / tileWidth, (predictedY + hero.height) / tileHeight)) {
			return false;
		}
		// 左中
		if (!isTilePassable(predictedX / tileWidth, (predictedY + (hero.height >> 1)) / tileHeight)) {
			return false;
		}
		// 右中
		if (!isTilePassable((predictedX + hero.width) / tileWidth, (predictedY + (hero.height >> 1)) / tileHeight)) {
			return false;
		}
		// 左上角
		if (!isTilePassable(predictedX / tileWidth, predictedY / tileHeight)) {
			return false;
		}
		// 右上角
		if (!isTilePassable((predictedX + hero.width) / tileWidth, predictedY / tileHeight)) {
			return false;
		}
		// 右下角
		if (!isTilePassable((predictedX + hero.width) / tileWidth, (predictedY + hero.height) / tileHeight)) {
			return false;
		}
		// 左下角
		if (!isTilePassable(predictedX / tileWidth, (predictedY + hero.height) / tileHeight)) {
			return false;
		}
		// 中心点
		if (!isTilePassable((predictedX + (hero.width >> 1)) / tileWidth, (predictedY + (hero.height >> 1)) / tileHeight)) {
			return false;
		}
		// Actor碰撞检测
		boolean needBlock = true;
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] != null && actors[i].visible && isOnScreen(actors[i])) {
				// 完全过滤掉特殊类型的Actor碰撞检测（它们不参与玩家碰撞）
				if (actors[i].type == 3 || actors[i].type == 4 || actors[i].type == 2 || actors[i].type == 88) {
					continue; // 跳过这些类型的碰撞检测
				}
				int dx = Math.abs(actors[i].x - hero.x) / tileWidth;
				int dy = Math.abs(actors[i].y - hero.y) / tileHeight;
				// Only actors within 20 tiles on both axes are hit-tested, and the hero never
				// collides with itself.
				if (actors[i].index != hero.index && dx < 20 && dy < 20) {
					// A hit on either part 0 or part 2 of the other actor counts as contact.
					needBlock = actors[i].hitTest(predictedX, predictedY, hero, 0) || actors[i].hitTest(predictedX, predictedY, hero, 2) ? false : needBlock;
					if (!needBlock) {
						// Only actors with type 4 or less, or scene objects of type 65, stop the
						// step.
						if (actors[i].type <= 4) {
							return false;
						}
						if (actors[i].type == 65) // 场景物体
						{
							return false;
						}
					}
				}
			}
		}
		// cartoon Actor碰撞检测
		needBlock = true;
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] != null && actors[i].visible && isOnScreen(actors[i])) {
				// 只检测触发剧情的Actor类型
				if (actors[i].type == 88) {
					Math.abs(actors[i].x - hero.x);
					Math.abs(actors[i].y - hero.y);
					if (actors[i].index != hero.index) {
						needBlock = actors[i].hitTest(predictedX, predictedY, hero, 0) ? false : needBlock;
						if (!needBlock) {
							// The first pair matching the current chapter and scene wins. A hit
							// with no matching pair falls through, and the loop goes on to the
							// next actor.
							if (this.chapter == 6 && sceneId == 5) {
								loadCartoonScript(6);
								return true;
							} else if (this.chapter == 11 && sceneId == 9) {
								loadCartoonScript(11);
								return true;
							} else if (this.chapter == 13 && sceneId == 6) {
								loadCartoonScript(13);
								return true;
							} else if (this.chapter == 14 && sceneId == 1) {
								loadCartoonScript(14);
								return true;
							} else if (this.chapter == 15 && sceneId == 3) {
								// This trigger also clears the animation flag, sets difficulty to
								// 1 and moves to scene 47 at (5, 5) before returning.
								animating = false;
								difficulty = 1;
								loadCartoonScript(15);
								enterScene(47, 5, 5);
								return true;
							} else if (this.chapter == 16 && sceneId == 48) {
								loadCartoonScript(16);
								return true;
							} else if (this.chapter == 17 && sceneId == 48) {
								loadCartoonScript(17);
								return true;
							} else if (this.chapter == 18 && sceneId == 12) {
								loadCartoonScript(18);
								return true;
							} else if (this.chapter == 19 && sceneId == 14) {
								loadCartoonScript(19);
								return true;
							} else if (this.chapter == 20 && sceneId == 13) {
								loadCartoonScript(20);
								return true;
							} else if (this.chapter == 24 && sceneId == 18) {
								loadCartoonScript(24);
								return true;
							} else if (this.chapter == 26 && sceneId == 15) {
								loadCartoonScript(26);
								return true;
							} else if (this.chapter == 30 && sceneId == 23) {
								loadCartoonScript(30);
								return true;
							} else if (this.chapter == 32 && sceneId == 32) {
								loadCartoonScript(32);
								return true;
							} else if (this.chapter == 33 && sceneId == 34) {
								loadCartoonScript(33);
								return true;
							} else if (this.chapter == 37 && sceneId == 35) {
								loadCartoonScript(37);
								return true;
							} else if (this.chapter == 39 && sceneId == 39) {
								loadCartoonScript(39);
								return true;
							} else if (this.chapter == 40 && sceneId == 41) {
								loadCartoonScript(40);
								return true;
							} else if (this.chapter == 42 && sceneId == 34) {
								loadCartoonScript(42);
								return true;
							} else if (this.chapter == 43 && sceneId == 23) {
								loadCartoonScript(43);
								return true;
							} else if (this.chapter == 44 && sceneId == 26) {
								loadCartoonScript(44);
								return true;
							} else if (this.chapter == 46 && sceneId == 29) {
								loadCartoonScript(46);
								return true;
							} else if (this.chapter == 48 && sceneId == 43) {
								loadCartoonScript(48);
								return true;
							} else if (this.chapter == 50 && sceneId == 45) {
								loadCartoonScript(50);
								return true;
							} else if (this.chapter == 52 && sceneId == 46) {
								loadCartoonScript(52);
								return true;
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * 检查触发Actor
	 */
	private boolean checkTriggers() {
		// 预测移动后的位置
		int predictedX = hero.x - (hero.width >> 1);
		int predictedY = hero.y - (hero.height >> 1);
		switch (hero.direction) {
			case 0:
				predictedY -= hero.stepY;
				break;
			case 1:
				predictedY += hero.stepY;
				break;
			case 2:
				predictedX -= hero.stepX;
				break;
			case 3:
				predictedX += hero.stepX;
				break;
			default:
				break;
		}
		// 边界检查
		if (predictedX < 0 || predictedY < 16 || predictedX + hero.width >= mapCols * tileWidth || predictedY + hero.height >= mapRows * tileHeight) {
			return false;
		}
		// Actor碰撞检测
		boolean needBlock = true;
		for (int i = 0; i < actorCount; i++) {
			if (actors[i] != null && actors[i].visible && isOnScreen(actors[i])) {
				// 只检测触发剧情的Actor类型
				if (actors[i].type == 88) {
					Math.abs(actors[i].x - hero.x);
					Math.abs(actors[i].y - hero.y);
					if (actors[i].index != hero.index) {
						needBlock = actors[i].hitTest(predictedX, predictedY, hero, 0) ? false : needBlock;
						if (!needBlock) {
							if (this.chapter == 6 && sceneId == 5) {
								loadCartoonScript(6);
								return true;
							} else if (this.chapter == 11 && sceneId == 9) {
								loadCartoonScript(11);
								return true;
							} else if (this.chapter == 13 && sceneId == 6) {
								loadCartoonScript(13);
								return true;
							} else if (this.chapter == 14 && sceneId == 1) {
								loadCartoonScript(14);
								return true;
							} else if (this.chapter == 15 && sceneId == 3) {
								animating = false;
								difficulty = 1;
								loadCartoonScript(15);
								enterScene(47, 5, 5);
								return true;
							} else if (this.chapter == 16 && sceneId == 48) {
								loadCartoonScript(16);
								return true;
							} else if (this.chapter == 17 && sceneId == 48) {
								loadCartoonScript(17);
								return true;
							} else if (this.chapter == 18 && sceneId == 12) {
								loadCartoonScript(18);
								return true;
							} else if (this.chapter == 19 && sceneId == 14) {
								loadCartoonScript(19);
								return true;
							} else if (this.chapter == 20 && sceneId == 13) {
								loadCartoonScript(20);
								return true;
							} else if (this.chapter == 24 && sceneId == 18) {
								loadCartoonScript(24);
								return true;
							} else if (this.chapter == 26 && sceneId == 15) {
								loadCartoonScript(26);
								return true;
							} else if (this.chapter == 30 && sceneId == 23) {
								loadCartoonScript(30);
								return true;
							} else if (this.chapter == 32 && sceneId == 32) {
								loadCartoonScript(32);
								return true;
							} else if (this.chapter == 33 && sceneId == 34) {
								loadCartoonScript(33);
								return true;
							} else if (this.chapter == 37 && sceneId == 35) {
								loadCartoonScript(37);
								return true;
							} else if (this.chapter == 39 && sceneId == 39) {
								loadCartoonScript(39);
								return true;
							} else if (this.chapter == 40 && sceneId == 41) {
								loadCartoonScript(40);
								return true;
							} else if (this.chapter == 42 && sceneId == 34) {
								loadCartoonScript(42);
								return true;
							} else if (this.chapter == 43 && sceneId == 23) {
								loadCartoonScript(43);
								return true;
							} else if (this.chapter == 44 && sceneId == 26) {
								loadCartoonScript(44);
								return true;
							} else if (this.chapter == 46 && sceneId == 29) {
								loadCartoonScript(46);
								return true;
							} else if (this.chapter == 48 && sceneId == 43) {
								loadCartoonScript(48);
								return true;
							} else if (this.chapter == 50 && sceneId == 45) {
								loadCartoonScript(50);
								return true;
							} else if (this.chapter == 52 && sceneId == 46) {
								loadCartoonScript(52);
								return true;
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Only scene 70 has these entrances. Effect parts 0 and 2 to 7 each map to the frame of the
	 * same number, the first part hit wins, and no hit resets the frame to 0.
	 */
	private void handleZoneEntry() {
		if (sceneId == 70) {
			int px = 0;
			int py = 0;
			if (hero != null) {
				px = hero.x - (hero.width >> 1);
				py = hero.y - (hero.height >> 1);
			}
			for (int i = 0; i < effectCount; i++) {
				if (effects[i].active) {
					if (effects[i].hitTest(px, py, hero, 0)) {
						effects[i].setFrame(1);
						if (keyOk) {
							// Keys are reset before acting so one press is handled once.
							// Difficulty becomes 2 even when entry is refused.
							this.resetKeys();
							difficulty = 2;
							// Each gate is a strict chapter comparison, so chapter 17 is still
							// refused here.
							if (this.chapter > 17) {
								this.enterScene(11, 4, 17);
							} else {
								this.showMessage("现在不是进去的时候杭州");
							}
						}
					} else if (effects[i].hitTest(px, py, hero, 2)) {
						effects[i].setFrame(2);
						if (keyOk) {
							this.resetKeys();
							difficulty = 2;
							if (this.chapter > 29) {
								this.enterScene(20, 22, 18);
							} else {
								this.showMessage("现在不是进去的时候");
							}
						}
					} else if (effects[i].hitTest(px, py, hero, 3)) {
						effects[i].setFrame(3);
						if (keyOk) {
							this.resetKeys();
							difficulty = 2;
							if (this.chapter > 23) {
								this.enterScene(16, 5, 27);
							} else {
								this.showMessage("现在不是进去的时候");
							}
						}
					} else if (effects[i].hitTest(px, py, hero, 4)) {
						effects[i].setFrame(4);
						if (keyOk) {
							this.resetKeys();
							difficulty = 2;
							if (this.chapter > 38) {
								this.enterScene(39, 16, 27);
							} else {
								this.showMessage("现在不是进去的时候");
							}
						}
					} else if (effects[i].hitTest(px, py, hero, 5)) {
						effects[i].setFrame(5);
						if (keyOk) {
							this.resetKeys();
							difficulty = 2;
							if (this.chapter > 31) {
								this.enterScene(30, 3, 16);
							} else {
								this.showMessage("现在不是进去的时候");
							}
						}
					} else if (effects[i].hitTest(px, py, hero, 6)) {
						effects[i].setFrame(6);
						if (keyOk) {
							this.resetKeys();
							difficulty = 2;
							// This entrance opens from chapter 1 onward.
							if (this.chapter > 0) {
								this.enterScene(3, 26, 7);
							} else {
								this.showMessage("现在不是进去的时候");
							}
						}
					} else if (effects[i].hitTest(px, py, hero, 7)) {
						effects[i].setFrame(7);
						if (keyOk) {
							this.resetKeys();
							difficulty = 2;
							if (this.chapter > 47) {
								this.enterScene(43, 26, 27);
							} else {
								this.showMessage("现在不是进去的时候");
							}
						}
					} else {
						effects[i].setFrame(0);
					}
				}
			}
		}
	}

}
