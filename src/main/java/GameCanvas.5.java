import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

  static boolean initialized = false;

  // 画面サイズ
  public static int screenWidth = 240;

  public static int screenHeight = 320;

  public static boolean paused = false;

  // 描画ソース
  public int sceneId;

  static boolean bgmEnabled = false;

  static boolean soundEnabled = false;

  static boolean displayEnabled = false;

  private int actorCount;
  private static int effectCount;
  private Actor hero;
  private Actor[] actors;
  private Effect[] effects;
  private boolean groupFlag;
  private int cameraX;
  private int cameraY;
  private Image mapImage;
  private int fadeLevel;
  private Image sky;
  private Image backgroundTile;
  private Graphics mainGraphics;
  private Graphics bufferGraphics;
  private int mapCols;
  private int mapRows;
  private int tileWidth;
  private int tileHeight;

  private byte[][][] mapLayers;

  private byte[][][] collisionLayers;
  private int tileSize;
  private boolean isMoving;
  private int viewCols;
  private int viewRows;
  private int lastTileX;

  private int lastTileY;
  public Image[] heroFrames;

  public Image[] monsterSprites;

  public Image[] panelImages;

  public Image[] bridgeSprites;

  public Image[] extraImages;
  public Image auxImage;

  boolean active;

  private boolean animating;

  private int eventX;

  private int eventY;

  private boolean actorsActivated;

  private int activeType;

  private boolean autoPlay;

  private final String[] messages;

  Npc[] npcs;

  public static boolean bonus1Claimed;

  /**
   * Draws the tile map, then effects, actors sorted by depth, speech balloons and the optional
   * blackout overlay. The map is kept in the sky buffer. It is fully redrawn only while isMoving
   * is set. Otherwise it is scrolled by one tile column or row. Layers 0 to fadeLevel-1 are drawn,
   * so fadeLevel must not exceed the layer count of mapLayers and collisionLayers.
   */
  private void drawMap(Graphics graphics) {

    // マップチップを描画
    if (isMoving) {

      // 全レイヤーの表示範囲を描画し直す
      for (int layer = 0; layer < fadeLevel; layer++) {
        Image image = mapImage; // 画像

        // マップブロック単位のカメラ座標を元に、描画するブロック範囲を設定
        int startCol = -cameraX / tileSize;
        int startRow = -cameraY / tileSize;
        // The end is exclusive, and one extra tile is included so a partly visible tile at the far
        // edge is still covered.
        int endCol = startCol + viewCols + 1;
        int endRow = startRow + viewRows + 1;

        // マップブロック表示横塊数
        int mapBlocksWide = mapImage.getWidth() / tileSize;

        // 縦方向にブロック単位でループ
        for (int y = startRow; y < endRow; y++) {

          // 画面描画Ｙ位置はブロック番号の差を元に算出
          int destY = (y - startRow) * tileSize;

          // 画面描画範囲外の場合は次の行へ
          if (y < 0 || y >= mapRows) {
            continue;
          }
          // 横方向にブロック単位でループ
          for (int x = startCol; x < endCol; x++) {
            // 画面描画X位置はブロック番号の差を元に算出
            int destX = (x - startCol) * tileSize;

            // 画面描画範囲外の場合は次の列へ
            if (x < 0 || x >= mapCols) {
              continue;
            }

            // マップブロック番号取得
            int sprite = mapLayers[layer][x][y];
            // The collisionLayers value at the same cell is used as a flip code: 1 flips
            // vertically, 2 horizontally, 3 both. Any other value draws unflipped.
            int positionIndex = collisionLayers[layer][x][y];
            // A negative tile number means an empty cell, and nothing is drawn there.
            if (sprite >= 0) {
              // 描画範囲を設定し、マップ画像を描画
              mainGraphics.setClip(destX, destY, tileWidth, tileHeight);

              // 分割画像の元座標を取得
              int srcX = sprite % mapBlocksWide * tileSize;
              int srcY = sprite / mapBlocksWide * tileSize;

              // 画像を描画
              if (positionIndex == 1) {
                // 上下反転
                ImageLoader.drawTransformed(mainGraphics, image, (byte) 1, destX - srcX,
                    destY - (image.getHeight() - srcY - tileSize));
              } else if (positionIndex == 2) {
                // 左右反転
                ImageLoader.drawTransformed(mainGraphics, image, (byte) 2,
                    destX - (image.getWidth() - srcX - tileSize), destY - srcY);
              } else if (positionIndex == 3) {
                // 上下左右反転
                ImageLoader.drawTransformed(mainGraphics, image, (byte) 3,
                    destX - (image.getWidth() - srcX - tileSize),
                    destY - (image.getHeight() - srcY - tileSize));
              } else {
                // 通常画像を描画
                mainGraphics.drawImage(image, destX - srcX, destY - srcY, 0);
              }
            }
          }
        }
        // These record which tile column and row the buffer origin holds. The scrolling branch
        // compares them to detect movement.
        lastTileX = startCol;
        lastTileY = startRow;
      }
      // Later frames use the cheaper scrolling path until isMoving is set again.
      isMoving = false;
    } else {
      // すでに描画していたマップをずらして再利用し、新たに見える端の1列(1行)だけを描画する

      // マップブロック単位のカメラ座標を元に、描画するブロック範囲を設定
      int startCol = -cameraX / tileSize;
      int startRow = -cameraY / tileSize;
      int tilesWide = viewCols + 1;
      int tilesHigh = viewRows + 1;
      int endRow = startRow + tilesHigh - 1;
      int endCol = startCol + tilesWide - 1;

      // マップブロック表示横塊数
      int checkBlocksWide = mapImage.getWidth() / tileSize;

      mainGraphics.setClip(0, 0, sky.getWidth(),
          sky.getHeight());

      if (lastTileX < startCol) {
        // 描画済みの内容を1列左へずらす
        for (int i = viewRows; i >= 0; i--) {
          int y1 = i * tileWidth;
          bufferGraphics.fillRect(0, 0, backgroundTile.getWidth(),
              backgroundTile.getHeight());

          bufferGraphics.drawImage(sky, -tileWidth, -y1, 0);
          mainGraphics.drawImage(backgroundTile, 0, y1, 0);
        }
        // 右端の列を全レイヤー分描画
        for (int layer = 0; layer < fadeLevel; layer++) {

          // If the newly exposed column lies outside the map, no tiles are drawn for it.
          if (endCol < 0 || endCol >= mapCols) {
            continue;
          }
          // 縦方向にブロック単位でループ
          for (int y = startRow; y < startRow + tilesHigh; y++) {

            // 画面描画範囲外の場合は次の行へ
            if (y < 0 || y >= mapRows) {
              continue;
            }

            // 画面描画Ｙ位置はブロック番号の差を元に算出
            int destY = (y - startRow) * tileSize;

            // This is the rightmost slot, viewCols * tileSize.
            int destX = (endCol - startCol) * tileSize;

            int sprite = mapLayers[layer][endCol][y];
            int positionIndex1 = collisionLayers[layer][endCol][y];
            if (sprite >= 0) {
              // 描画範囲を設定し、マップ画像を描画
              mainGraphics.setClip(destX, destY, tileWidth, tileHeight);

              // 分割画像の元座標を取得
              int srcX = sprite % checkBlocksWide * tileSize;
              int srcY = sprite / checkBlocksWide * tileSize;

              // 画像を描画
              if (positionIndex1 == 1) {
                // 上下反転
                ImageLoader.drawTransformed(mainGraphics, mapImage, (byte) 1, destX - srcX,
                    destY - (mapImage.getHeight() - srcY - tileSize));
              } else if (positionIndex1 == 2) {
                // 左右反転
                ImageLoader.drawTransformed(mainGraphics, mapImage, (byte) 2,
                    destX - (mapImage.getWidth() - srcX - tileSize), destY - srcY);
              } else if (positionIndex1 == 3) {
                // 上下左右反転
                ImageLoader.drawTransformed(mainGraphics, mapImage, (byte) 3,
                    destX - (mapImage.getWidth() - srcX - tileSize),
                    destY - (mapImage.getHeight() - srcY - tileSize));
              } else {
                // 通常画像を描画
                mainGraphics.drawImage(mapImage, destX - srcX, destY - srcY, 0);
              }
            }
          }
        }
        lastTileX = startCol;
      } else if (lastTileX > startCol) {
        // 描画済みの内容を1列右へずらす
        for (int i = viewRows; i >= 0; i--) {
          int y1 = i * tileSize;
          bufferGraphics.drawImage(sky, 0, -y1, 0);
          mainGraphics.drawImage(backgroundTile, tileWidth, i * tileSize, 0);
        }
        // 左端の列を全レイヤー分描画
        for (int layer = 0; layer < fadeLevel; layer++) {
          if (startCol < 0 || startCol >= mapCols) {
            continue;
          }
          // 縦方向にブロック単位でループ
          for (int y = startRow; y < startRow + tilesHigh; y++) {

            // 画面描画範囲外の場合は次の行へ
            if (y < 0 || y >= mapRows) {
              continue;
            }

            // 画面描画Ｙ位置はブロック番号の差を元に算出
            int destY = (y - startRow) * tileSize;

            int sprite = mapLayers[layer][startCol][y];
            int positionIndex2 = collisionLayers[layer][startCol][y];
            if (sprite >= 0) {
              // 描画範囲を設定し、マップ画像を描画
              mainGraphics.setClip(0, destY, tileWidth, tileHeight);

              // 分割画像の元座標を取得
              int srcX = sprite % checkBlocksWide * tileSize;
              int srcY = sprite / checkBlocksWide * tileSize;

              // 画像を描画
              if (positionIndex2 == 1) {
                // 上下反転
                ImageLoader.drawTransformed(mainGraphics, mapImage, (byte) 1, 0 - srcX,
                    destY - (mapImage.getHeight() - srcY - tileSize));
              } else if (positionIndex2 == 2) {
                // 左右反転
                ImageLoader.drawTransformed(mainGraphics, mapImage, (byte) 2,
                    0 - (mapImage.getWidth() - srcX - tileSize), destY - srcY);
              } else if (positionIndex2 == 3) {
                // 上下左右反転
                ImageLoader.drawTransformed(mainGraphics, mapImage, (byte) 3,
                    0 - (mapImage.getWidth() - srcX - tileSize),
                    destY - (mapImage.getHeight() - srcY - tileSize));
              } else {
                // 通常画像を描画
                mainGraphics.drawImage(mapImage, 0 - srcX, destY - srcY, 0);
              }
            }
          }
        }
        lastTileX = startCol;
      } else if (lastTileY < startRow) {
        // 描画済みの内容を1行上へずらす
        for (int i = 1; i <= viewRows; i++) {
          bufferGraphics.fillRect(0, 0, backgroundTile.getWidth(),
              backgroundTile.getHeight());
          bufferGraphics.drawImage(sky, 0, -i * tileHeight, 0);

          mainGraphics.drawImage(backgroundTile, 0, (i - 1) * tileHeight, 0);
        }

        // 下端の行を全レイヤー分描画
        for (int layer = 0; layer < fadeLevel; layer++) {
          if (endRow < 0 || endRow >= mapRows) {
            continue;
          }
          // 横方向にブロック単位でループ
          for (int x = startCol; x < startCol + tilesWide; x++) {

            // 画面描画範囲外の場合は次の列へ
            if (x < 0 || x >= mapCols) {
              continue;
            }

            // 画面描画Ｙ位置はブロック番号の差を元に算出
            int destY = (endRow - startRow) * tileSize;

            int destX = (x - startCol) * tileSize;

            int sprite = mapLayers[layer][x][endRow];
            int positionIndex3 = collisionLayers[layer][x][endRow];
            if (sprite >= 0) {
              // 描画範囲を設定し、マップ画像を描画
              mainGraphics.setClip(destX, destY, tileWidth, tileHeight);

              // 分割画像の元座標を取得
              int srcX = sprite % checkBlocksWide * tileSize;
              int srcY = sprite / checkBlocksWide * tileSize;

              // 画像を描画
              if (positionIndex3 == 1) {
                // 上下反転
                ImageLoader.drawTransformed(mainGraphics, mapImage, (byte) 1, destX - srcX,
                    destY - (mapImage.getHeight() - srcY - tileSize));
              } else if (positionIndex3 == 2) {
                // 左右反転
                ImageLoader.drawTransformed(mainGraphics, mapImage, (byte) 2,
                    destX - (mapImage.getWidth() - srcX - tileSize), destY - srcY);
              } else if (positionIndex3 == 3) {
                // 上下左右反転
                ImageLoader.drawTransformed(mainGraphics, mapImage, (byte) 3,
                    destX - (mapImage.getWidth() - srcX - tileSize),
                    destY - (mapImage.getHeight() - srcY - tileSize));
              } else {
                // 通常画像を描画
                mainGraphics.drawImage(mapImage, destX - srcX, destY - srcY, 0);
              }
            }
          }
        }
        lastTileY = startRow;

      } else if (lastTileY > startRow) {
        // 描画済みの内容を1行下へずらす
        for (int i = viewRows; i >= 0; i--) {
          bufferGraphics.fillRect(0, 0, backgroundTile.getWidth(),
              backgroundTile.getHeight());
          bufferGraphics.drawImage(sky, 0, -(i * tileSize), 0);

          mainGraphics.drawImage(backgroundTile, 0, (i + 1) * tileSize, 0);
        }

        // 上端の行を全レイヤー分描画
        for (int layer = 0; layer < fadeLevel; layer++) {
          if (startRow < 0 || startRow >= mapRows) {
            continue;
          }
          // 横方向にブロック単位でループ
          for (int x = startCol; x < startCol + tilesWide; x++) {

            // 画面描画範囲外の場合は次の列へ
            if (x < 0 || x >= mapCols) {
              continue;
            }

            // 画面描画Ｘ位置はブロック番号の差を元に算出
            int destX = (x - startCol) * tileSize;

            // マップブロック番号取得
            int sprite = mapLayers[layer][x][startRow];
            int positionIndex = collisionLayers[layer][x][startRow];

            if (sprite >= 0) {
              // 描画範囲を設定し、マップ画像を描画
              mainGraphics.setClip(destX, 0, tileWidth, tileHeight);

              // 分割画像の元座標を取得
              int srcX = sprite % checkBlocksWide * tileSize;
              int srcY = sprite / checkBlocksWide * tileSize;

              // 画像を描画
              if (positionIndex == 1) {
                // 上下反転
                ImageLoader.drawTransformed(mainGraphics, mapImage, (byte) 1, destX - srcX,
                    0 - (mapImage.getHeight() - srcY - tileSize));
              } else if (positionIndex == 2) {
                // 左右反転
                ImageLoader.drawTransformed(mainGraphics, mapImage, (byte) 2,
                    destX - (mapImage.getWidth() - srcX - tileSize), 0 - srcY);
              } else if (positionIndex == 3) {
                // 上下左右反転
                ImageLoader.drawTransformed(mainGraphics, mapImage, (byte) 3,
                    destX - (mapImage.getWidth() - srcX - tileSize),
                    0 - (mapImage.getHeight() - srcY - tileSize));
              } else {
                // 通常画像を描画
                mainGraphics.drawImage(mapImage, destX - srcX, 0 - srcY, 0);
              }
            }
          }
        }

        lastTileY = startRow;

      }
    }

    // 描画済みのマップ画像をブロック未満のずれを合わせて転送
    int localX = this.cameraX + -this.cameraX / tileSize * tileSize;
    int localY = this.cameraY + -this.cameraY / tileSize * tileSize;
    graphics.drawImage(sky, localX, localY, 0);
    // The clip left over from tile drawing is removed before effects and actors are drawn.
    ImageLoader.resetClip(graphics);
    for (int j = 0; j < effectCount; j++) {
      if (effects[j] != null) {
        Effect effect = effects[j];

        // 画面内にあるエフェクトのみ描画
        boolean onScreen = this.sceneId == 70 || effect.x + effect.size / 2 > -this.cameraX
            && effect.y + effect.size / 2 > -this.cameraY
            && effect.x - effect.size / 2 < -this.cameraX + screenWidth
            && effect.y - effect.size / 2 < -this.cameraY + screenHeight;
        if (onScreen && effects[j].visible) {
          effect.animation.draw(graphics, effect.x + this.cameraX, effect.y + this.cameraY);
        }
      }
    }

    // キャラクタ基点ソート処理
    int count = 0;
    // Only the first count entries are filled, one for each actor that isOnScreen accepts.
    int[] order = new int[this.actorCount];
    int[] sortKeys = new int[this.actorCount];
    for (int i = 0; i < sortKeys.length; i++) {
      if (this.isOnScreen(this.actors[i])) {
        sortKeys[count] = this.actors[i].posY;
        order[count] = i;
        count++;
      }
    }
    // This sorts ascending by posY, so actors lower on the screen are drawn later and appear in
    // front.
    for (int i = 0; i < count; i++) {
      for (int j = i + 1; j < count; j++) {
        if (sortKeys[i] > sortKeys[j]) {
          int k = sortKeys[i];
          sortKeys[i] = sortKeys[j];
          sortKeys[j] = k;
          k = order[i];
          order[i] = order[j];
          order[j] = k;
        }
      }
    }
    // キャラクタ描画処理
    for (int i = 0; i < count; i++) {
      Actor actor = this.actors[order[i]];
      if (actor != null && actor.visible && (!this.autoPlay || actor.typeId != 63)) {
        // When groupFlag is set, actor 0 is skipped here and drawn on top of all others after this
        // loop.
        if (order[i] == 0) {
          if (!this.groupFlag) {
            actor.draw(graphics, this.cameraX, this.cameraY);
          }
        } else if (actor.typeId != 88) {
          actor.draw(graphics, this.cameraX, this.cameraY);
        } else if (!this.autoPlay) {
          actor.draw(graphics, this.cameraX, this.cameraY);
        }

        // Only talkable actors with typeId from 5 to 62, minus 56, go this way. All others get the
        // quest balloon from the else branch.
        if (actor.typeId != 63 && actor.typeId != 64 && actor.typeId != 56
            && actor.typeId != 1 && actor.typeId != 3 && actor.typeId != 4
            && actor.typeId != 2 && actor.typeId != 65 && actor.typeId != 127
            && actor.typeId > 0 && actor.typeId <= 63 && actor.talkable) {
          // A messageIndex of 0 means no message. Otherwise messages[messageIndex - 1] is shown,
          // so the index must be between 1 and messages.length.
          if (this.hero.messageIndex != 0) {
            int questIndex;
            // An actor with an NPC entry shows its balloon and panel only until that NPC is
            // completed. Actors without an entry always show them.
            if ((questIndex = this.findNpcIndex(actor.typeId)) != -1
                && actor.visible) {
              if (!this.npcs[questIndex].completed) {
                actor.drawBalloon(graphics,
                    actor.posX + this.cameraX,
                    actor.posY + this.cameraY - 35);
                // The 90 px panel is centred horizontally. With width 240 it starts at x 75.
                ImageLoader.drawFrame(graphics, panelImages, 16639936, (screenWidth - 90) >> 1, 0, 90, 30);
                // Anchor 17 is Graphics.HCENTER | Graphics.TOP, which centres the text on
                // screenWidth / 2.
                ImageLoader.drawOutlinedString(graphics, this.messages[this.hero.messageIndex - 1],
                    screenWidth >> 1, 6, 5265275, 16777215, 17);
              }
            } else {
              actor.drawBalloon(graphics,
                  actor.posX + this.cameraX,
                  actor.posY + this.cameraY - 35);
              ImageLoader.drawFrame(graphics, panelImages, 16639936, (screenWidth - 90) >> 1, 0, 90, 30);
              ImageLoader.drawOutlinedString(graphics, this.messages[this.hero.messageIndex - 1],
                  screenWidth >> 1, 6, 5265275, 16777215, 17);
            }
          }
        } else {
          int npcIndex;
          if (!actor.showBalloon && !actor.showAltBalloon
              && (npcIndex = this.findNpcIndex(actor.typeId)) != -1
              && actor.visible && !this.npcs[npcIndex].completed) {
            // Icon 9 marks an accepted NPC and icon 8 one not yet accepted.
            if (this.npcs[npcIndex].accepted) {
              actor.setBalloonIcon(9);
            } else {
              actor.setBalloonIcon(8);
            }
            actor.drawBalloon(graphics,
                actor.posX + this.cameraX,
                actor.posY + this.cameraY - 35);
          }
        }
        if (actor.typeId == 65 && actor.talkable) {
          actor.drawBalloon(graphics,
              actor.posX + this.cameraX,
              actor.posY + this.cameraY - 15);
        }
        if (actor.showBalloon || actor.showAltBalloon) {
          actor.drawBalloon(graphics,
              actor.posX + this.cameraX,
              actor.posY + this.cameraY - 35);
        }
      }
    }

    // 先頭キャラクタを最前面に描画
    if (this.groupFlag) {
      this.actors[0].draw(graphics, this.cameraX, this.cameraY);
      if (this.actorsActivated && this.activeType == this.actors[0].typeId) {
        // The balloon is raised a further 16 px compared with the other actors.
        this.actors[0].drawBalloon(graphics, this.actors[0].posX + this.cameraX,
            this.actors[0].posY + this.cameraY - 35 - 16);
      }
    }

    // 画面を暗転し、指定キャラクタのみ描画
    if (this.animating) {
      // Everything drawn so far is covered in black. Only actors whose typeId matches eventX or
      // eventY are drawn again, and a value of 0 or less matches none. Only on-screen actors take
      // part, since this reuses order and count.
      graphics.setColor(0);

      graphics.fillRect(0, 0, screenWidth, screenHeight);
      for (int i = 0; i < count; i++) {
        if (this.actors[order[i]] != null && this.actors[order[i]].visible) {
          if (this.eventX > 0 && this.actors[order[i]].typeId == this.eventX) {
            this.actors[order[i]].draw(graphics, this.cameraX, this.cameraY);
          }
          if (this.eventY > 0 && this.actors[order[i]].typeId == this.eventY) {
            this.actors[order[i]].draw(graphics, this.cameraX, this.cameraY);
          }
          if (this.actors[order[i]].showBalloon) {
            this.actors[order[i]].drawBalloon(graphics,
                this.actors[order[i]].posX + this.cameraX,
                this.actors[order[i]].posY + this.cameraY - 35);
          }
        }
      }
    }
  }
}
