import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	static boolean globalFlag = false;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static boolean eventStepDone = false;
	private String[] menuItems = null;
	private String[] aboutLines = null;
	private boolean musicOn;
	public int sceneId;
	private int frameStep;
	private int lineIndex;
	private String[] dialogLines;
	private int activeTab;
	static int screenState = -1;
	private static int subState = -1;
	private static int frameCounter = 0;
	static boolean canvasFlag = false;
	static boolean stateFlag = false;
	public static Font font;
	private Image[] buttonImages;
	private Image logoImage;
	private static Image[] menuImages = null;
	private Image activeLeftPortrait;
	private Image activeRightPortrait;
	private Image bottomImage;
	private boolean dimScreen;
	private int dialogType;
	/**
	 * This value is stepped by 10 per frame by effects 10 and 13 and set to 140 by the in-map
	 * menu.
	 */
	static int fadeLevel = 0;
	private int cursorCol;
	private static boolean paused = false;
	private int itemsPerPage;
	private boolean hasNextPage;
	private int charIndex;
	private boolean hasMorePages;
	private int aboutPage;
	private int damageValue;
	private boolean bobbingUp;
	private byte bobOffset;
	private int cameraX;
	private int animFrame2;
	private int[] keyBuffer;
	private BattleCanvas dialog;
	private boolean cutscene;
	private int cursorMax;
	private DialogPanel battleMenu;
	private ShopScreen hud;
	public static int loadStage;
	private CharacterScreen battleManager;
	public Image[] heroFrames;
	public Image[] panelImages;
	public Image[] effectFrames;
	public AnimatedSprite[] effectSprites;
	public Image arrowImage;
	private EventScript camera;
	private int rotation;
	private boolean fadeOut;
	private boolean autoPlay;
	private int eventIndex;
	private final String[] speakerNames;
	private String[] stageLines;
	private int effectTick;
	private boolean flagB;
	public int speakerFlag;
	private int[] effectParams;
	private AnimatedSprite effectSprite;
	private int barHeight;
	private boolean effectRestart;
	private AnimatedSprite flashSprite;
	private int dialogPos;
	private String[] dialogOptions;
	private static final String[] ERROR_MESSAGES;

	protected final void paint(Graphics graphics) {
		graphics.setFont(font);
		// While paused, only the pause screen is drawn. The return skips the state switch and both
		// overlays.
		if (paused) {
			// frameCounter wraps to 0 after 999. The prompt below is visible for 11 of every 15
			// frames.
			if (++frameCounter > 999) {
				frameCounter = 0;
			}
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(16777215);
			// Anchor 17 is HCENTER|TOP, 36 is BOTTOM|LEFT, 40 is BOTTOM|RIGHT and 3 is
			// HCENTER|VCENTER.
			graphics.drawString("游戏暂停", screenWidth >> 1, screenHeight / 2 - 44, 17);
			graphics.drawString("（如果购买增值服务）", screenWidth >> 1, screenHeight / 2 - 22, 17);
			graphics.drawString("（请注意保存）", screenWidth >> 1, screenHeight / 2, 17);
			if (frameCounter % 15 <= 10) {
				graphics.drawString("按5键继续", screenWidth / 2, screenHeight - 30, 17);
			}
			return;
		}
		switch (screenState) {
			case 0: {
				Graphics g1 = graphics;
				GameCanvas game = this;
				// The logo sits on white for the first 21 frames (frameCounter 0 to 20), then on
				// black. setColor ignores the high byte, so -1 draws white.
				if (frameCounter <= 20) {
					g1.setColor(-1);
				} else {
					g1.setColor(0);
				}
				g1.fillRect(0, 0, screenWidth, screenHeight);
				g1.drawImage(game.logoImage, screenWidth >> 1, screenHeight >> 1, 3);
				break;
			}
			case 1: {
				Graphics g1 = graphics;
				String musicPrompt = "开启音乐吗？";
				String musicHint = "（关闭音乐游戏更加流畅）";
				g1.setColor(0);
				g1.fillRect(0, 0, screenWidth, screenHeight);
				g1.setColor(16777215);
				g1.drawString(musicPrompt, screenWidth >> 1, (screenHeight >> 1) - 11, 17);
				g1.drawString(musicHint, screenWidth >> 1, (screenHeight >> 1) + 11, 17);
				g1.setColor(16777215);
				g1.drawString("是", 0, screenHeight, 36);
				g1.drawString("否", screenWidth, screenHeight, 40);
				break;
			}
			case 2:
			case 7:
			case 43:
			case 45:
				drawCredits(graphics);
				break;
			case 3: {
				Graphics g1 = graphics;
				GameCanvas game = this;
				// bobOffset steps 2px per paint between 0 and 6: 2, 4, 6, 4, 2, 0, so a full cycle
				// is 6 frames. Because the step happens in paint, the animation speed follows the
				// repaint rate.
				if (game.bobbingUp) {
					game.bobOffset = (byte) (game.bobOffset + 2);
					if (game.bobOffset >= 6) {
						game.bobbingUp = false;
					}
				} else {
					game.bobOffset = (byte) (game.bobOffset - 2);
					if (game.bobOffset <= 0) {
						game.bobbingUp = true;
					}
				}
				if (subState == 0) {
					g1.setColor(0);
					g1.fillRect(0, 0, screenWidth, screenHeight);
					g1.drawImage(menuImages[0], 0, 0, 0);
				}
				if (subState == 4) {
					g1.drawImage(menuImages[0], 0, 0, 0);
					// The right arrow subtracts bobOffset while the left arrow adds it, so the
					// pair moves together and apart.
					g1.drawImage(menuImages[3], screenWidth / 2 - 40 - 25 + game.bobOffset, 272, 0);
					ImageLoader.drawImageTransformed(g1, menuImages[3], (byte) 2, screenWidth / 2 + 40 + 13 - game.bobOffset, 272);
					g1.setColor(-1);
					g1.drawString(TextTable.menuLabels[game.frameStep], screenWidth / 2, 270, 17);
				}
				if (subState == 1) {
					Graphics g2 = g1;
					GameCanvas game1 = game;
					g2.setColor(0);
					g2.fillRect(0, 0, screenWidth, screenHeight);
					GameCanvas.drawTiled48(g2, game1.heroFrames[0], 0, 0, screenWidth, screenHeight);
					GameCanvas.drawFramedPanel(g2, game1.panelImages, 0, 0, screenWidth, screenHeight);
					ImageLoader.drawOutlinedString(g2, TextTable.pageTitles[game1.charIndex], screenWidth >> 1, 10, 1525021, 7535032, 17);
					ImageLoader.drawImageTransformed(g2, game1.arrowImage, (byte) 4, (screenWidth >> 1) - 10 - font.stringWidth(TextTable.pageTitles[game1.charIndex]), 12);
					ImageLoader.drawImageTransformed(g2, game1.arrowImage, (byte) 7, (screenWidth >> 1) + 10 + font.stringWidth(TextTable.pageTitles[game1.charIndex]), 12);
					if (game1.menuItems != null) {
						// Pages before the last show itemsPerPage rows, and the last shows the
						// remainder. For example, with 7 items and 3 per page, pages 0 and 1 are
						// full and page 2 shows only item 6. When the length is an exact multiple,
						// a page equal to length / itemsPerPage draws nothing. itemsPerPage must
						// not be 0.
						if (game1.damageValue < game1.menuItems.length / game1.itemsPerPage) {
							for (int index = 0 + game1.damageValue * game1.itemsPerPage; index < 0 + game1.damageValue * game1.itemsPerPage + game1.itemsPerPage; index++) {
								ImageLoader.drawOutlinedString(g2, game1.menuItems[index], 20, 32 + (index - game1.damageValue * game1.itemsPerPage) * 22, 15303187, 0, 0);
							}
						} else {
							for (int index = 0 + game1.damageValue * game1.itemsPerPage; index < 0 + game1.damageValue * game1.itemsPerPage + game1.menuItems.length % game1.itemsPerPage; index++) {
								ImageLoader.drawOutlinedString(g2, game1.menuItems[index], 20, 32 + (index - game1.damageValue * game1.itemsPerPage) * 22, 15303187, 0, 0);
							}
						}
					}
					if (game1.hasNextPage) {
						ImageLoader.drawOutlinedString(g2, "更多", 20, screenHeight - 25, 1525021, 7535032, 0);
					}
				}
				if (subState == 2) {
					Graphics g2 = g1;
					GameCanvas game1 = game;
					g2.setColor(0);
					g2.fillRect(0, 0, screenWidth, screenHeight);
					GameCanvas.drawTiled48(g2, game1.heroFrames[0], 0, 0, screenWidth, screenHeight);
					GameCanvas.drawFramedPanel(g2, game1.panelImages, 0, 0, screenWidth, screenHeight);
					ImageLoader.drawOutlinedString(g2, "关于", screenWidth >> 1, 10, 1525021, 7535032, 17);
					g2.setColor(0);
					if (game1.aboutLines != null) {
						// This uses the same paging rule as the menu list above, with aboutPage as
						// the page number. Each row is 22px high, starting at y = 32.
						if (game1.aboutPage < game1.aboutLines.length / game1.itemsPerPage) {
							for (int index = 0 + game1.aboutPage * game1.itemsPerPage; index < 0 + game1.aboutPage * game1.itemsPerPage + game1.itemsPerPage; index++) {
								g2.drawString(game1.aboutLines[index], 10, 32 + (index - game1.aboutPage * game1.itemsPerPage) * 22, 0);
							}
						} else {
							for (int index = 0 + game1.aboutPage * game1.itemsPerPage; index < 0 + game1.aboutPage * game1.itemsPerPage + game1.aboutLines.length % game1.itemsPerPage; index++) {
								g2.drawString(game1.aboutLines[index], 10, 32 + (index - game1.aboutPage * game1.itemsPerPage) * 22, 0);
							}
						}
					}
					if (game1.hasMorePages) {
						ImageLoader.drawOutlinedString(g2, "翻页", 20, screenHeight - 25, 1525021, 7535032, 0);
					}
				}
				if (subState == 3) {
					Graphics g2 = g1;
					GameCanvas game1 = game;
					g2.setColor(0);
					g2.fillRect(0, 0, screenWidth, screenHeight);
					GameCanvas.drawTiled48(g2, game1.heroFrames[0], 0, 0, screenWidth, screenHeight);
					GameCanvas.drawFramedPanel(g2, game1.panelImages, 0, 0, screenWidth, screenHeight);
					ImageLoader.drawOutlinedString(g2, "游戏设置", screenWidth >> 1, 10, 1525021, 7535032, 17);
					g2.setColor(2820611);
					if (game1.musicOn) {
						g2.drawString(new StringBuffer(String.valueOf(TextTable.settingLabels[0])).append("开").toString(), screenWidth / 2, 60, 17);
					} else {
						g2.drawString(new StringBuffer(String.valueOf(TextTable.settingLabels[0])).append("关").toString(), screenWidth / 2, 60, 17);
					}
				}
				if (subState == 14) {
					ImageLoader.resetClip(g1);
					// The panel height allows 22px per stage line plus 10px of padding. For
					// example, 3 lines give 76px.
					game.drawStagePanel(g1, 20, screenHeight / 2 - 32, screenWidth - 40, game.stageLines.length * 22 + 10);
				}
				break;
			}
			case 8: {
				Graphics g1 = graphics;
				GameCanvas game = this;
				// Any exception thrown while drawing the map screen is printed and ends this
				// screen's drawing for the frame. The portrait and dim overlays after the switch
				// still run, so a bad index here shows as a partly drawn frame rather than a
				// crash.
				try {
					g1.setColor(0);
					g1.fillRect(0, 0, screenWidth, screenHeight);
					ImageLoader.resetClip(g1);
					game.drawMap(g1);
					ImageLoader.resetClip(g1);
					g1.drawImage(game.buttonImages[0], 10, screenHeight - 20, 0);
					g1.drawImage(game.buttonImages[1], screenWidth - 30, screenHeight - 20, 0);
					if (!game.autoPlay) {
						Graphics g2 = g1;
						GameCanvas game1 = game;
						ImageLoader.resetClip(g2);
						g2.setColor(16777215);
						if (game1.sceneId != 70) {
							// ERROR_MESSAGES is indexed by sceneId, so it needs an entry for every
							// sceneId except 70. An out-of-range id throws into the catch below
							// and skips everything after this point on the map screen.
							ImageLoader.drawOutlinedString(g2, GameCanvas.ERROR_MESSAGES[game1.sceneId], 2, 2, 0, 16777215, 0);
						}
					}
					if (subState == 14) {
						ImageLoader.resetClip(g1);
						game.drawStagePanel(g1, 20, screenHeight / 2 - 32, screenWidth - 40, game.stageLines.length * 22 + 10);
					}
					if (subState == 12) {
						game.battleManager.render(g1);
					}
					if (subState == 31) {
						Graphics g2 = g1;
						GameCanvas game1 = game;
						// The battle menu and the shop screen are drawn only when loadStage is 0.
						if (loadStage == 0) {
							game1.battleMenu.render(g2);
						}
					}
					if (subState == 30) {
						Graphics g2 = g1;
						GameCanvas game1 = game;
						if (loadStage == 0) {
							game1.hud.render(g2);
						}
					}
					if (subState == 15) {
						Graphics g2 = g1;
						GameCanvas game1 = game;
						String title = game1.camera.captions[game1.rotation];
						Graphics g3 = g2;
						GameCanvas game2 = game;
						int boxW = screenWidth - 10;
						ImageLoader.resetClip(g3);
						GameCanvas.drawTiled48(g3, game2.heroFrames[0], 5, (screenHeight >> 1) - 15, boxW, 35);
						GameCanvas.drawFramedPanel(g3, game2.panelImages, 5, (screenHeight >> 1) - 15, boxW, 35);
						g3.setColor(0);
						g3.drawString(title, screenWidth >> 1, (screenHeight >> 1) - 15 + 7, 17);
					}
					if (subState == 13) {
						// Opening this menu forces the shared fadeLevel to 140, which overrides
						// any fade effect in progress.
						fadeLevel = 140;
						GameCanvas.drawFadeBands(g1, 0, 0, 0, screenWidth, screenHeight);
						g1.setColor(-1);
						g1.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
						if (game.dialogType == 0) {
							game.drawMenu(g1);
						}
						if (game.dialogType == 1) {
							// With the default 240px width, boxW is 200 and boxX is 20, so the box
							// is centred. Only types 1 and 2 clip to their box.
							int boxW = screenWidth - 40;
							int boxX = screenWidth / 2 - boxW / 2;
							int boxY = screenHeight / 2 - 27;
							GameCanvas.drawTiled48(g1, game.heroFrames[0], boxX, boxY, boxW, 54);
							g1.setClip(boxX, boxY, boxW, 54);
							GameCanvas.drawFramedPanel(g1, game.panelImages, boxX, boxY, boxW, 54);
							g1.setColor(0);
							if (game.musicOn) {
								g1.drawString("音乐开启", screenWidth / 2, boxY + 11, 17);
							} else {
								g1.drawString("音乐关闭", screenWidth / 2, boxY + 11, 17);
							}
						} else if (game.dialogType == 2) {
							int boxW = screenWidth - 40;
							int boxX = screenWidth / 2 - boxW / 2;
							int boxY = screenHeight / 2 - 50;
							GameCanvas.drawTiled48(g1, game.heroFrames[0], boxX, boxY, boxW, 100);
							g1.setClip(boxX, boxY, boxW, 100);
							GameCanvas.drawFramedPanel(g1, game.panelImages, boxX, boxY, boxW, 100);
							g1.setColor(0);
							g1.drawString("是否存档？", screenWidth / 2, boxY + 11, 17);
							g1.drawString("是", boxX + 15, boxY + 100 - 15, 36);
							g1.drawString("否", boxX + boxW - 15, boxY + 100 - 15, 40);
						} else if (game.dialogType == 3) {
							int boxW = screenWidth - 40;
							int boxX = screenWidth / 2 - boxW / 2;
							int boxY = screenHeight / 2 - 50;
							GameCanvas.drawTiled48(g1, game.heroFrames[0], boxX, boxY, boxW, 100);
							GameCanvas.drawFramedPanel(g1, game.panelImages, boxX, boxY, boxW, 100);
							g1.setColor(0);
							g1.drawString("是否读档？", screenWidth / 2, boxY + 11, 17);
							g1.drawString("是", boxX + 15, boxY + 100 - 15, 36);
							g1.drawString("否", boxX + boxW - 15, boxY + 100 - 15, 40);
						} else if (game.dialogType == 10) {
							int boxW = screenWidth - 40;
							int boxX = screenWidth / 2 - boxW / 2;
							int boxY = screenHeight / 2 - 20;
							GameCanvas.drawTiled48(g1, game.heroFrames[0], boxX, boxY, boxW, 40);
							GameCanvas.drawFramedPanel(g1, game.panelImages, boxX, boxY, boxW, 40);
							g1.setColor(0);
							g1.drawString("存档成功", screenWidth / 2, boxY + 11, 17);
						} else if (game.dialogType == 11) {
							int boxW = screenWidth - 40;
							int boxX = screenWidth / 2 - boxW / 2;
							int boxY = screenHeight / 2 - 20;
							GameCanvas.drawTiled48(g1, game.heroFrames[0], boxX, boxY, boxW, 40);
							GameCanvas.drawFramedPanel(g1, game.panelImages, boxX, boxY, boxW, 40);
							g1.setColor(0);
							g1.drawString("没有存档！", screenWidth / 2, boxY + 11, 17);
						}
					}
					if (subState == 17) {
						Graphics g2 = g1;
						GameCanvas game1 = game;
						game.drawChoiceBox(g2, game1.heroFrames[0], game1.panelImages, game1.dialogOptions.length, game1.dialogPos, null, game1.dialogOptions);
					}
					if (subState == 16) {
						game.drawSubtitles(g1);
					}
					Graphics g2 = g1;
					GameCanvas game1 = game;
					// screen effect selected by effectParams[0], offset by effectParams[1] and [2]
					if (game.flagB) {
						int effectType = game1.effectParams[0];
						Graphics g3 = g2;
						GameCanvas game2 = game1;
						ImageLoader.resetClip(g3);
						switch (effectType) {
							case 1:
								g3.setColor(0);
								g3.fillRect(0, 0, screenWidth, screenHeight);
								break;
							case 2:
								g3.setColor(16777215);
								g3.fillRect(0, 0, screenWidth, screenHeight);
								break;
							case 3:
								// Shake: cameraX and animFrame2 move 2px in opposite directions,
								// flipping every tick. The effect stops after 12 ticks, which is 6
								// even and 6 odd steps, so both offsets end where they started.
								if (game2.effectTick % 2 == 0) {
									game2.cameraX -= 2;
									game2.animFrame2 += 2;
								} else {
									game2.cameraX += 2;
									game2.animFrame2 -= 2;
								}
								game2.effectTick++;
								if (game2.effectTick > 11) {
									game2.resetFlagB();
								}
								break;
							case 4:
								// Letterbox bars grow 5px per frame and stop at 35 or more, which
								// takes 7 frames from 0. Case 9 shrinks them again and case 17
								// sets them straight to 30. The autoPlay block below draws bars of
								// this height.
								game2.barHeight += 5;
								if (game2.barHeight >= 35) {
									game2.resetFlagB();
								}
								break;
							case 5:
								g3.setColor(16777215);
								g3.fillRect(0, 0, screenWidth, screenHeight);
								if (game2.effectTick % 2 == 0) {
									g3.setColor(0);
									g3.fillRect(0, 0, screenWidth, screenHeight);
								}
								game2.effectTick++;
								if (game2.effectTick > 10) {
									game2.resetFlagB();
								}
								break;
							case 6:
								// The sprite is loaded on first use and dropped when the effect
								// ends, so each run starts from a fresh instance.
								if (game2.effectSprite == null) {
									game2.effectSprite = new AnimatedSprite("/battle/act/saoba.sprite", "/battle/act/saoba.png");
									game2.effectSprite.setAction(0);
								}
								g3.setColor(0);
								g3.fillRect(0, 0, screenWidth, screenHeight);
								game2.effectSprite.draw(g3, screenWidth >> 1, (screenHeight >> 1) + 20);
								game2.effectSprite.nextFrame();
								game2.effectTick++;
								if (game2.effectTick > 11) {
									game2.resetFlagB();
									game2.effectSprite = null;
								}
								break;
							case 7:
								if (game2.flashSprite == null) {
									game2.flashSprite = new AnimatedSprite("/spr/flash.sprite", "/spr/flash.png");
									game2.flashSprite.setAction(0);
								}
								game2.flashSprite.draw(g3, game2.cameraX + game2.effectParams[1], game2.animFrame2 + game2.effectParams[2]);
								game2.flashSprite.nextFrame();
								if (game2.flashSprite.finished) {
									game2.resetFlagB();
									game2.flashSprite = null;
								}
								break;
							case 8:
								// Cases 8, 11, 12, 14, 15, 16, 19, 20 and 21 reuse an effectSprite
								// that already exists. effectRestart picks the action only on the
								// first frame. Unlike cases 6 and 22, they keep the sprite after
								// it finishes.
								if (game2.effectRestart) {
									game2.effectSprite.setAction(15);
									game2.effectRestart = false;
								}
								game2.effectSprite.draw(g3, game2.cameraX + game2.effectParams[1], game2.animFrame2 + game2.effectParams[2]);
								game2.effectSprite.nextFrame();
								if (game2.effectSprite.finished) {
									game2.resetFlagB();
								}
								break;
							case 9:
								game2.barHeight -= 5;
								if (game2.barHeight <= 0) {
									game2.resetFlagB();
								}
								break;
							case 10:
								GameCanvas.drawFadeBands(g3, 0, 0, 0, screenWidth, screenHeight);
								// fadeLevel is static and shared with subState 13, which sets it
								// to 140. From there, fading out by 10 per frame ends after 14
								// frames. Case 13 climbs to 255 or more, which takes 26 frames
								// from 0.
								if ((fadeLevel -= 10) <= 0) {
									game2.resetFlagB();
								}
								break;
							case 11:
								if (game2.effectRestart) {
									game2.effectSprite.setAction(8);
									game2.effectRestart = false;
								}
								game2.effectSprite.draw(g3, game2.cameraX + game2.effectParams[1], game2.animFrame2 + game2.effectParams[2]);
								game2.effectSprite.nextFrame();
								if (game2.effectSprite.finished) {
									game2.resetFlagB();
								}
								break;
							case 12:
								if (game2.effectRestart) {
									game2.effectSprite.setAction(3);
									game2.effectRestart = false;
								}
								game2.effectSprite.draw(g3, game2.cameraX + game2.effectParams[1], game2.animFrame2 + game2.effectParams[2]);
								game2.effectSprite.nextFrame();
								if (game2.effectSprite.finished) {
									game2.resetFlagB();
								}
								break;
							case 13:
								GameCanvas.drawFadeBands(g3, 0, 0, 0, screenWidth, screenHeight);
								if ((fadeLevel += 10) >= 255) {
									game2.resetFlagB();
								}
								break;
							case 14:
								if (game2.effectRestart) {
									game2.effectSprite.setAction(7);
									game2.effectRestart = false;
								}
								game2.effectSprite.draw(g3, game2.cameraX + game2.effectParams[1], game2.animFrame2 + game2.effectParams[2]);
								game2.effectSprite.nextFrame();
								if (game2.effectSprite.finished) {
									game2.resetFlagB();
								}
								break;
							case 15:
								if (game2.effectRestart) {
									game2.effectSprite.setAction(19);
									game2.effectRestart = false;
								}
								game2.effectSprite.draw(g3, game2.cameraX + game2.effectParams[1], game2.animFrame2 + game2.effectParams[2]);
								game2.effectSprite.nextFrame();
								if (game2.effectSprite.finished) {
									game2.resetFlagB();
								}
								break;
							case 16:
								if (game2.effectRestart) {
									game2.effectSprite.setAction(16);
									game2.effectRestart = false;
								}
								game2.effectSprite.draw(g3, game2.cameraX + game2.effectParams[1], game2.animFrame2 + game2.effectParams[2]);
								game2.effectSprite.nextFrame();
								if (game2.effectSprite.finished) {
									game2.resetFlagB();
								}
								break;
							case 17: {
								game2.barHeight = 30;
								int[] params = new int[8];
								params[0] = 3;
								params[3] = 240;
								params[4] = 320;
								params[6] = 3;
								params[7] = 20;
								int[] params1 = params;
								boolean wipeRunning;
								// A false return from WipeEffect.draw ends the effect. The only
								// difference between cases 17 and 18 is the second boolean
								// argument.
								if (!(wipeRunning = WipeEffect.draw(g3, true, true, params1[0], params1[1], params1[2], params1[3], params1[4], params1[5], params1[6], params1[7]))) {
									game2.resetFlagB();
								}
								break;
							}
							case 18: {
								int[] params = new int[8];
								params[0] = 3;
								params[3] = 240;
								params[4] = 320;
								params[6] = 3;
								params[7] = 20;
								int[] params1 = params;
								boolean wipeRunning;
								if (!(wipeRunning = WipeEffect.draw(g3, true, false, params1[0], params1[1], params1[2], params1[3], params1[4], params1[5], params1[6], params1[7]))) {
									game2.resetFlagB();
								}
								break;
							}
							case 19:
								if (game2.effectRestart) {
									game2.effectSprite.setAction(11);
									game2.effectRestart = false;
								}
								game2.effectSprite.draw(g3, game2.cameraX + game2.effectParams[1], game2.animFrame2 + game2.effectParams[2]);
								game2.effectSprite.nextFrame();
								if (game2.effectSprite.finished) {
									game2.resetFlagB();
								}
								break;
							case 20:
								if (game2.effectRestart) {
									game2.effectSprite.setAction(1);
									game2.effectRestart = false;
								}
								game2.effectSprite.draw(g3, game2.cameraX + game2.effectParams[1], game2.animFrame2 + game2.effectParams[2]);
								game2.effectSprite.nextFrame();
								if (game2.effectSprite.finished) {
									game2.resetFlagB();
								}
								break;
							case 21:
								if (game2.effectRestart) {
									game2.effectSprite.setAction(5);
									game2.effectRestart = false;
								}
								game2.effectSprite.draw(g3, game2.cameraX + game2.effectParams[1], game2.animFrame2 + game2.effectParams[2]);
								game2.effectSprite.nextFrame();
								if (game2.effectSprite.finished) {
									game2.resetFlagB();
								}
								break;
							case 22:
								if (game2.effectSprite == null) {
									game2.effectSprite = new AnimatedSprite("/spr/33.sprite", "/spr/33.png");
									game2.effectSprite.setAction(0);
								}
								game2.effectSprite.draw(g3, game2.cameraX + game2.effectParams[1], game2.animFrame2 + game2.effectParams[2]);
								game2.effectSprite.nextFrame();
								if (game2.effectSprite.finished) {
									game2.resetFlagB();
									game2.effectSprite = null;
								}
								break;
							default:
								break;
						}
					}
					Graphics g3 = g1;
					GameCanvas game2 = game;
					ImageLoader.resetClip(g3);
					// Cutscene flash: the screen goes white, then black on even counts, and
					// switches to screen 45 when the count reaches exactly 11. Clearing cutscene
					// resets the counter, so the next flash starts from 0.
					if (game2.cutscene) {
						game2.cursorMax++;
						g3.setColor(16777215);
						g3.fillRect(0, 0, screenWidth, screenHeight);
						if (game2.cursorMax % 2 == 0) {
							g3.setColor(0);
							g3.fillRect(0, 0, screenWidth, screenHeight);
						}
						if (game2.cursorMax == 11) {
							game2.setScreen(45);
						}
					} else {
						game2.cursorMax = 0;
					}
					// The top bar is filled black to barHeight, and bottomImage hangs from its
					// lower edge. A transformed copy starts at screenHeight - barHeight.
					if (game.autoPlay) {
						ImageLoader.resetClip(g1);
						g1.setColor(0);
						g1.fillRect(0, 0, screenWidth, game.barHeight);
						g1.drawImage(game.bottomImage, 0, game.barHeight - game.bottomImage.getHeight(), 0);
						ImageLoader.drawImageTransformed(g1, game.bottomImage, (byte) 2, 0, screenHeight - game.barHeight);
					}
					if (subState == 10) {
						g1.setClip(0, 0, screenWidth, screenHeight);
						int baseY = screenHeight - 65;
						int pad = 0;
						Graphics g4 = g1;
						GameCanvas game3 = game;
						// Speaker sprites for tabs 2 and 4 are anchored at the right edge. Tabs 1
						// and 3 are anchored at the left edge and are drawn only when speakerFlag
						// is nonzero.
						if (game.activeTab == 2) {
							game3.effectSprites[game3.activeTab - 1].draw(g4, screenWidth, baseY);
						} else if ((game3.activeTab == 1 || game3.activeTab == 3) && game3.speakerFlag != 0) {
							game3.effectSprites[game3.activeTab - 1].draw(g4, 0, baseY);
						}
						if (game3.activeTab == 4) {
							game3.effectSprites[game3.activeTab - 1].draw(g4, screenWidth, baseY);
						}
						ImageLoader.resetClip(g4);
						GameCanvas.drawTiled48(g4, game3.heroFrames[0], 0, baseY, screenWidth, 65);
						GameCanvas.drawFramedPanel(g4, game3.panelImages, 0, baseY, screenWidth, 65);
						// activeTab 127 hides the name plate. Any other value is used as activeTab
						// - 1 into speakerNames and effectSprites, so it must be 1 or more. Tabs 1
						// and 3 put the plate at the right edge, and the rest put it at the left.
						// The plate is the name width plus 40px.
						if (game3.activeTab != 127) {
							if (game3.activeTab != 1 && game3.activeTab != 3) {
								GameCanvas.drawTiled48(g4, game3.heroFrames[0], 0, baseY - 32, font.stringWidth(game3.speakerNames[game3.activeTab - 1]) + 40, 32);
								GameCanvas.drawFramedPanel(g4, game3.panelImages, 0, baseY - 32, font.stringWidth(game3.speakerNames[game3.activeTab - 1]) + 40, 32);
								ImageLoader.drawOutlinedString(g4, game3.speakerNames[game3.activeTab - 1], 20, baseY - 32 + 8, 16771228, 0, 0);
							} else {
								GameCanvas.drawTiled48(g4, game3.heroFrames[0], 0 + screenWidth - font.stringWidth(game3.speakerNames[game3.activeTab - 1]) - 30 - 10, baseY - 32, font.stringWidth(game3.speakerNames[game3.activeTab - 1]) + 40, 32);
								GameCanvas.drawFramedPanel(g4, game3.panelImages, 0 + screenWidth - (font.stringWidth(game3.speakerNames[game3.activeTab - 1]) + 30) - 10, baseY - 32, font.stringWidth(game3.speakerNames[game3.activeTab - 1]) + 40, 32);
								ImageLoader.drawOutlinedString(g4, game3.speakerNames[game3.activeTab - 1], -10 + screenWidth - (font.stringWidth(game3.speakerNames[game3.activeTab - 1]) + 12), baseY - 32 + 8, 16771228, 0, 0);
							}
						}
						// Two lines are shown at a time, starting at lineIndex, and each is paired
						// with keyBuffer[0] or [1]. On the last line only one is drawn, and past
						// the end nothing is.
						if (game3.lineIndex < game3.dialogLines.length - 1) {
							GameCanvas.drawChoiceLine(g4, game3.dialogLines[game3.lineIndex], 20, baseY + 10, 0, 16711680, game3.keyBuffer[0]);
							GameCanvas.drawChoiceLine(g4, game3.dialogLines[game3.lineIndex + 1], 20, baseY + 10 + 22, 0, 16711680, game3.keyBuffer[1]);
						} else if (game3.lineIndex == game3.dialogLines.length - 1) {
							GameCanvas.drawChoiceLine(g4, game3.dialogLines[game3.lineIndex], 20, baseY + 10, 0, 16711680, game3.keyBuffer[0]);
						}
						// This is cleared on every frame the dialog box is shown. Only the
						// fade-out block below sets it back to true.
						eventStepDone = false;
					}
					// The screen is held black while cursorCol counts frames. Once cursorCol
					// passes 20, every further frame with fadeOut still set raises eventStepDone
					// and moves eventIndex on again.
					if (game.fadeOut) {
						ImageLoader.resetClip(g1);
						Graphics g4 = g1;
						GameCanvas game3 = game;
						g4.setColor(0);
						g4.fillRect(0, 0, screenWidth, screenHeight);
						game3.cursorCol++;
						if (game3.cursorCol > 20) {
							eventStepDone = true;
							game3.effectSprite = null;
							game3.eventIndex++;
						}
					}
					break;
				} catch (Exception e) {
					Exception error = e;
					e.printStackTrace();
					break;
				}
			}
			case 44:
				paintMenu(graphics);
				break;
			case 46: {
				Graphics g1 = graphics;
				GameCanvas game = this;
				game.dialog.render(g1);
				break;
			}
			case 47:
				drawCredits(graphics);
				break;
			default:
				break;
		}
		// Earlier branches can leave a box-sized clip set, so the clip is reset before the
		// full-screen overlays.
		ImageLoader.resetClip(graphics);
		// Portraits sit 15px in from their side and 4px above the bottom, over every state except
		// the battle manager (subState 12).
		if (subState != 12) {
			if (activeLeftPortrait != null) {
				graphics.drawImage(activeLeftPortrait, 15, screenHeight - activeLeftPortrait.getHeight() - 4, 0);
			}
			if (activeRightPortrait != null) {
				graphics.drawImage(activeRightPortrait, screenWidth - activeRightPortrait.getWidth() - 15, screenHeight - activeRightPortrait.getHeight() - 4, 0);
			}
		}
		// dimScreen blacks out the whole frame, except on the states drawn by drawCredits in the
		// list 2, 7, 43 and 45.
		if (dimScreen && screenState != 7 && screenState != 2 && screenState != 43 && screenState != 45) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
		}
	}
}
