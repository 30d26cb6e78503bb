import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * GameCanvas
 *
 * Game canvas holding the map view, the hero and the actors of the current scene, and deciding
 * how the hero moves, collides and leaves a scene.
 */
public final class GameCanvas extends Canvas implements Runnable {

  // === static/global ===
  static boolean initialized = false;
  /** Viewport width in pixels. */
  public static int screenWidth = 240;
  /** Viewport height in pixels. */
  public static int screenHeight = 320;
  /** Cleared whenever the camera is repositioned. */
  public static boolean paused2 = false;
  /** Id of the current scene. */
  public int sceneId;
  /**
   * Facing codes used throughout: 0 up, 1 down, 2 left, 3 right. Any other value leaves the probe
   * point at the hero's own box.
   */
  static boolean keyFire = false;
  static boolean stateFlag = false;

  // === actors ===
  /** Number of entries in actorArr. */
  private int actorCount;
  /** The player-controlled actor. */
  private Actor hero;
  /** Actors of the current scene. */
  private Actor[] actorArr;

  int cursor;

  // === render/camera ===
  /** Set when a blocking message is shown. */
  private boolean dialogShown;
  /**
   * Set by checkNpcCollision once an in-range actor has been tested without a hit. The exit
   * refusals there only match while this is set.
   */
  private boolean collided;
  /** Horizontal camera offset in pixels. */
  private int cameraX;
  /** Vertical camera offset in pixels. */
  private int cameraY;

  /** Map width in tiles. */
  private int mapCols;
  /** Map height in tiles. */
  private int mapRows;
  /** Tile width in pixels. */
  private int tileWidth;
  /** Tile height in pixels. */
  private int tileHeight;
  /** Tile grid indexed [column][row]; non-zero cells are walkable. */
  private int[][] mapEvents;
  private boolean isMoving;
  // === data ===
  PartyManager gameData;
  /** Cleared when the hero reaches a scene exit. */
  private int[][] eventData;

  // === UI data ===
  public Image[] dialogFrames;
  public Image[] chuzhImages;
  public Image[] bridgeSprites;
  public Image[] arrowFrames;
  public Image compassImage;
  boolean[] visitedFlags;
  public Image biaoImage;
  /** Item id of the last kind-65 actor the hero interacted with. */
  private int heldItem;

  // === inventory/misc ===
  /** When set, eventIndex advances after each camera jump. */
  private boolean autoPlay;
  private int eventIndex;

  /** Story progress; an exit opens only when its minChapter is not above this value. */
  public int chapter;

  // ---------------------------------------------------------------- collision / tile queries

  /**
   * Checks the point one step ahead of the hero against the nearby actors on screen.
   * Touching a scene exit (kind 64) either shows a blocking message or enters the target scene,
   * depending on the current chapter and scene.
   * @return false if the hero runs into an actor of kind 0 or less, true otherwise
   */
  private boolean checkNpcCollision() {
    boolean canMove = true;

    // Candidate target position (current facing, anchored to hero center)
    int cx = hero.x - (hero.width >> 1);
    // hero.x/y are the box centre, so cx, cy become its top-left corner, then shifted one step
    // along the facing.
    int cy = hero.y - (hero.height >> 1);
    switch (hero.facing) {
      case 0:
        cy -= hero.stepY;
        break;
      case 1:
        cy += hero.stepY;
        break;
      case 2:
        cx -= hero.stepX;
        break;
      case 3:
        cx += hero.stepX;
        break;
      default:
        break;
    }

    // Once an actor blocks, the method returns inside this loop, so later actors are never tested
    // in that call.
    for (int i = 0; i < actorCount; i++) {
      if (actorArr[i] == null || !actorArr[i].active) continue;
      if (!isOnScreen(actorArr[i])) continue;                 // skip actors off-viewport
      if (actorArr[i].kind == 3 || actorArr[i].kind == 4 || actorArr[i].kind == 2) {
        continue;
      }

      // Integer division, so the 20-tile radius below is 20 * tileWidth - 1 pixels. With 16-pixel
      // tiles that means |dx| < 320. tileWidth and tileHeight must be non-zero.
      int dx = Math.abs(actorArr[i].x - hero.x) / tileWidth;   // horizontal offset in tiles
      int dy = Math.abs(actorArr[i].y - hero.y) / tileHeight;  // vertical offset in tiles

      // Actors of the hero's own group never block, whatever their kind.
      if (actorArr[i].group == hero.group) continue;
      // Only test actors within a 20-tile radius.
      if (dx >= 20 || dy >= 20) continue;

      // Hit test: is the candidate position overlapping this actor?
      if (actorArr[i].touches(cx, cy, hero, 0) || actorArr[i].touches(cx, cy, hero, 2)) {
        canMove = false;
      }

      // A hit on an actor of kind 0 or less blocks the hero. A hit on any positive kind does not
      // block. Only kind 64 acts on it.
      if (!canMove) {
        if (actorArr[i].kind > 0) {
          switch (actorArr[i].kind) {
            case 64:  // scene exit
              if (actorArr[i].minChapter <= chapter) {
                // Four story exits load the chapter's script before entering the scene. The
                // chapter ranges below still run afterwards in every case.
                if (chapter == 4 && sceneId == 1
                    && actorArr[i].targetScene == 8) {
                  loadCartoonScript(chapter);
                  enterScene(actorArr[i].targetScene, actorArr[i].targetX,
                      actorArr[i].targetY);
                }
                if (chapter == 9 && sceneId == 4
                    && actorArr[i].targetScene == 0) {
                  loadCartoonScript(chapter);
                  enterScene(actorArr[i].targetScene, actorArr[i].targetX,
                      actorArr[i].targetY);
                }
                if (chapter == 12 && sceneId == 49
                    && actorArr[i].targetScene == 7) {
                  loadCartoonScript(chapter);
                  enterScene(actorArr[i].targetScene, actorArr[i].targetX,
                      actorArr[i].targetY);
                }
                if (chapter == 15 && sceneId == 3
                    && actorArr[i].targetScene == 47) {
                  loadCartoonScript(chapter);
                  enterScene(actorArr[i].targetScene, actorArr[i].targetX,
                      actorArr[i].targetY);
                }
                // The refused exits shrink as the chapter grows. Below 5 all pairs are refused.
                // From 5 to 11, (0,4) is allowed. From 12 to 13, (5,6) is allowed too. From 14 to
                // 15, (1,2) is allowed too. From 16 to 42 only (22,24) is refused. From 43 on,
                // nothing is. A refusal also needs collided to be set.
                if (chapter < 5) {
                  if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 0, 4)) {
                    dialogShown = true;
                    showMessage("还是先去学堂吧，再晚可真就迟到了。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 5, 6)) {
                    dialogShown = true;
                    showMessage("时间不早了，还是先回镇上去，不能到处乱逛了。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 1, 2)) {
                    dialogShown = true;
                    showMessage("这个方向可不对啊，还是干正事要紧。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 51)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 52)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 53)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 54)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 28, 55)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 28, 56)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 22, 24)) {
                    dialogShown = true;
                    showMessage("这里不是我要去的地方。");
                  } else {
                    enterScene(actorArr[i].targetScene, actorArr[i].targetX,
                        actorArr[i].targetY);
                  }
                } else if (chapter < 12 && chapter >= 5) {
                  if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 5, 6)) {
                    dialogShown = true;
                    showMessage("时间不早了，还是先回镇上去，不能到处乱逛了。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 1, 2)) {
                    dialogShown = true;
                    showMessage("这个方向可不对啊，还是干正事要紧。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 51)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 52)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 53)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 54)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 28, 55)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 28, 56)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 22, 24)) {
                    dialogShown = true;
                    showMessage("这里不是我要去的地方。");
                  } else {
                    enterScene(actorArr[i].targetScene, actorArr[i].targetX,
                        actorArr[i].targetY);
                  }
                } else if (chapter < 14 && chapter >= 12) {
                  if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 1, 2)) {
                    dialogShown = true;
                    showMessage("这个方向可不对啊，还是干正事要紧。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 51)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 52)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 53)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 54)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 28, 55)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 28, 56)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 22, 24)) {
                    dialogShown = true;
                    showMessage("这里不是我要去的地方。");
                  } else {
                    enterScene(actorArr[i].targetScene, actorArr[i].targetX,
                        actorArr[i].targetY);
                  }
                } else if (chapter < 16 && chapter >= 14) {
                  if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 51)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 52)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 53)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 27, 54)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 28, 55)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 28, 56)) {
                    dialogShown = true;
                    showMessage("条件不足，不能进入。");
                  } else if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 22, 24)) {
                    dialogShown = true;
                    showMessage("这里不是我要去的地方。");
                  } else {
                    enterScene(actorArr[i].targetScene, actorArr[i].targetX,
                        actorArr[i].targetY);
                  }
                } else if (chapter < 43 && chapter >= 16) {
                  if (matchesEvent(collided, sceneId, actorArr[i].targetScene, 22, 24)) {
                    dialogShown = true;
                    showMessage("这里不是我要去的地方。");
                  } else {
                    enterScene(actorArr[i].targetScene, actorArr[i].targetX,
                        actorArr[i].targetY);
                  }
                } else {
                  // no restricted exits left
                  enterScene(actorArr[i].targetScene, actorArr[i].targetX,
                      actorArr[i].targetY);
                }
              } else {
                // exit not unlocked yet
                dialogShown = true;
                // Locked exits get a message chosen by scene pair, with a general fallback. The
                // scene is never entered.
                if (sceneId == 1 && actorArr[i].targetScene == 0) {
                  showMessage("师傅找你有事！");
                } else if (sceneId == 6 && actorArr[i].targetScene == 9) {
                  showMessage("禁止入内！");
                } else {
                  showMessage("还有任务未完成！");
                }
              }
              // Runs for every kind-64 hit, including refused and locked exits.
              eventData = null;
              break;
            default:
              break;
          }
          // Positive kinds never block, so the hero keeps moving after touching them.
          return true;
        }
        return false;
      }
      collided = true;
    }
    // Only reached when no actor was hit, so this is always true here.
    return canMove;
  }


  /** True when enabled is set and (scene, target) equals (fromScene, toScene). */
  private static boolean matchesEvent(boolean enabled, int scene, int target, int fromScene, int toScene) {
    // A false enabled flag never matches, whatever the scenes are.
    boolean matched = false;
    if (enabled) {
      if (scene == fromScene && target == toScene) {
        matched = true;
      } else {
        matched = false;
      }
    }
    return matched;
  }


  /**
   * Checks the point one step ahead of the hero for an actor to interact with and marks both
   * the hero and that actor as engaged.
   * @return false if an actor was hit, true otherwise
   */
  private boolean checkInteraction() {
    boolean canMove = true;

    int cx = hero.x - (hero.width >> 1);
    int cy = hero.y - (hero.height >> 1);
    switch (hero.facing) {
      case 0:
        cy -= hero.stepY;
        break;
      case 1:
        cy += hero.stepY;
        break;
      case 2:
        cx -= hero.stepX;
        break;
      case 3:
        cx += hero.stepX;
        break;
      default:
        break;
    }

    for (int i = 0; i < actorCount; i++) {
      // Kinds 1, 2, 3, 4 and 88 cannot be interacted with. Unlike the collision probe, this uses
      // overlaps instead of touches.
      if (actorArr[i] != null && actorArr[i].active && isOnScreen(actorArr[i]) && actorArr[i].kind != 88
          && actorArr[i].kind != 1 && actorArr[i].kind != 3 && actorArr[i].kind != 4 && actorArr[i].kind != 2) {
        int dx = Math.abs(actorArr[i].x - hero.x) / tileWidth;
        int dy = Math.abs(actorArr[i].y - hero.y) / tileHeight;
        if (actorArr[i].group != hero.group && dx < 20 && dy < 20) {
          if (actorArr[i].overlaps(cx, cy, hero)) {
            canMove = false;
          }
          if (!canMove) {
            // Kind 65 records the actor's array index and its item id. The engaged actor can then
            // be looked up later.
            if (actorArr[i].kind == 65) {
              hero.engaged = true;
              hero.engagedKind = actorArr[i].kind;
              hero.engagedIndex = i;
              heldItem = actorArr[i].itemId;
              actorArr[i].engaged = true;
              actorArr[i].setState(3);
            } else if (actorArr[i].kind != 51 && actorArr[i].kind != 50 && actorArr[i].kind != 49) {
              if (actorArr[i].kind == 53) {
                hero.engaged = true;
                hero.engagedKind = actorArr[i].kind;
                hero.engagedIndex = 0;
                actorArr[i].engaged = true;
                actorArr[i].setState(3);
              } else if (actorArr[i].kind != 63 && actorArr[i].kind != 64 && actorArr[i].kind != 56
                  && actorArr[i].kind != 1 && actorArr[i].kind != 3 && actorArr[i].kind != 4
                  && actorArr[i].kind != 2 && actorArr[i].kind > 0 && actorArr[i].kind <= 54) {
                hero.engaged = true;
                hero.engagedKind = actorArr[i].kind;
                actorArr[i].engaged = true;
                actorArr[i].setState(3);
              }
            } else {
              // kinds 49..51 map to indices 0..2
              hero.engaged = true;
              hero.engagedKind = actorArr[i].kind;
              hero.engagedIndex = actorArr[i].kind - 49;
              actorArr[i].engaged = true;
              actorArr[i].setState(3);
            }
            // Any hit stops movement, even a kind that matched no branch and engaged nothing.
            return false;
          }
          // Each in-range actor that is not hit clears the hero's engagement. This includes
          // engagement left by an earlier call.
          hero.engaged = false;
          actorArr[i].engaged = false;
          hero.engagedIndex = 0;
          hero.engagedKind = 0;
        }
      }
    }
    return true;
  }


  /**
   * True when the actor's box, moved one step in its facing direction, stays inside the map and
   * its corners, edge midpoints and centre all lie on walkable tiles.
   */
  private boolean isWalkable(Actor actor) {
    int left = actor.x - (actor.width >> 1);
    int top = actor.y - (actor.height >> 1);
    int width = actor.width;
    int height = actor.height;
    switch (actor.facing) {
      case 0:
        top -= actor.stepY;
        break;
      case 1:
        top += actor.stepY;
        break;
      case 2:
        left -= actor.stepX;
        break;
      case 3:
        left += actor.stepX;
        break;
      default:
        break;
    }
    // Strict bounds keep the right and bottom sample points inside the last tile. For example, 20
    // columns of 16 pixels allow left + width up to 319.
    if (left >= 0 && top >= 0 && left + width < mapCols * tileWidth && top + height < mapRows * tileHeight) {
      // There are nine sample points spaced half the box apart. Every tile under a box no wider or
      // taller than two tiles is checked.
      if (!isTilePassable((left + (width >> 1)) / tileWidth, top / tileHeight)) {
        return false;
      }
      if (!isTilePassable((left + (width >> 1)) / tileWidth, (top + height) / tileHeight)) {
        return false;
      }
      if (!isTilePassable(left / tileWidth, (top + (height >> 1)) / tileHeight)) {
        return false;
      }
      if (!isTilePassable((left + width) / tileWidth, (top + (height >> 1)) / tileHeight)) {
        return false;
      }
      if (!isTilePassable(left / tileWidth, top / tileHeight)) {
        return false;
      }
      if (!isTilePassable((left + width) / tileWidth, top / tileHeight)) {
        return false;
      }
      if (!isTilePassable((left + width) / tileWidth, (top + height) / tileHeight)) {
        return false;
      }
      if (!isTilePassable(left / tileWidth, (top + height) / tileHeight)) {
        return false;
      }
      if (!isTilePassable((left + (width >> 1)) / tileWidth, (top + (height >> 1)) / tileHeight)) {
        return false;
      }
      return true;
    }
    return false;
  }


  /** True when the actor lies inside the viewport, with a margin around it. */
  private boolean isOnScreen(Actor a) {
    if (a == null) return false;
    // -cameraX and -cameraY are the world coordinates of the viewport's top-left. The horizontal
    // margin is spanX on each side. At the top there is no margin. At the bottom the margin is
    // extraBottom. For example, with cameraX -100 and width 240, an actor counts if x + spanX/2 >
    // 100 - spanX and x - spanX/2 < 340 + spanX.
    if (a.x + a.spanX / 2 > -cameraX - a.spanX
        && a.y + a.height / 2 > -cameraY
        && a.x - a.spanX / 2 < -cameraX + screenWidth + a.spanX
        && a.y - a.height / 2 < -cameraY + screenHeight + a.extraBottom) {
      return true;
    }
    return false;
  }


  /**
   * Tile-passability check. Returns whether (col, row) is a walkable tile
   * (non-zero in mapEvents). Out-of-bounds coordinates are always blocked.
   */
  private boolean isTilePassable(int col, int row) {
    // Out-of-map cells are blocked, so isWalkable needs no separate edge test per point.
    if (col < 0 || col >= mapCols || row < 0 || row >= mapRows) return false;
    return mapEvents[col][row] != 0 && mapEvents[col][row] != 0;
  }


  /**
   * Resets the camera and hero to the origin, then walks the view right by targetX and down by
   * targetY in hero steps. The hero ends up facing down.
   */
  private void moveCameraTo(int targetX, int targetY) {
    // The view is rebuilt from the origin, so the final offset depends only on targets, steps and
    // map size, not on where the camera was.
    cameraY = 0;
    cameraX = 0;
    hero.x = 0;
    hero.y = 0;
    hero.screenX = 0;
    hero.screenY = 0;
    isMoving = true;
    // walk the camera there one step at a time
    int passX = targetX;
    int passY = targetY;
    int passType = 0;
    int k = passType;
    // Replays real steps so scrolling and screen clamping follow the walking rules. The distance
    // rounds up to whole steps. A target of 100 with stepX 8 takes 13 steps, or 104 pixels.
    // Targets of 0 or less take no steps. stepX and stepY must be positive, or these loops never
    // end.
    while (k < passX) {
      updateCameraAxis(3);
      k += hero.stepX;
    }
    k = passType;
    while (k < passY) {
      updateCameraAxis(1);
      k += hero.stepY;
    }
    paused2 = false;
    hero.facing = 1;
    if (autoPlay) {
      eventIndex++;
    }
  }


  /**
   * Resets the camera and hero to the origin and centres the view on the first actor of the
   * given kind. The hero ends up facing down.
   */
  private void nudgePlayer(int kind) {
    int targetX = 0;
    int targetY = 0;
    cameraY = 0;
    cameraX = 0;
    hero.x = 0;
    hero.y = 0;
    hero.screenX = 0;
    hero.screenY = 0;
    for (int i = 0; i < actorCount; i++) {
      // Only the first actor of that kind counts. If none exists, the view centres on (0, 0).
      if (actorArr[i] != null && actorArr[i].kind == kind) {
        targetX = actorArr[i].x;
        targetY = actorArr[i].y;
        break;
      }
    }
    centerCamera(targetX, targetY);
    paused2 = false;
    hero.facing = 1;
  }


  /**
   * Like nudgePlayer, but also marks the hero as moving and advances eventIndex when autoPlay
   * is set.
   */
  private void centerOnSpriteStep(int kind) {
    int targetX = 0;
    int targetY = 0;
    cameraY = 0;
    cameraX = 0;
    hero.x = 0;
    hero.y = 0;
    hero.screenX = 0;
    hero.screenY = 0;
    isMoving = true;
    for (int i = 0; i < actorCount; i++) {
      if (actorArr[i] != null && actorArr[i].kind == kind) {
        targetX = actorArr[i].x;
        targetY = actorArr[i].y;
        break;
      }
    }
    centerCamera(targetX, targetY);
    paused2 = false;
    hero.facing = 1;
    if (autoPlay) {
      eventIndex++;
    }
  }


  /**
   * Moves one unit in direction dir: scrolls the map when the hero is past the screen centre
   * and the map can scroll, otherwise moves the hero within the screen.
   */
  private void updateCameraSide(int dir) {
    if (isEdgeInDirection(dir)) {
      // Scrolls by a single pixel each way, not a hero step. After a successful scroll the hero
      // only turns. Otherwise it moves within the screen.
      boolean rt = scrollMap(dir, 1, 1);
      if (rt) {
        hero.turn(dir);
        return;
      }
      hero.clipTo(dir, 0, 0, screenWidth, screenHeight);
    } else {
      hero.clipTo(dir, 0, 0, screenWidth, screenHeight);
    }
  }


  /**
   * Moves one hero step in direction dir: scrolls the map when the hero is past the screen
   * centre and the map can scroll, otherwise moves the hero within the screen.
   */
  private void updateCameraAxis(int dir) {
    if (isEdgeInDirection(dir)) {
      boolean rt = scrollMap(dir, hero.stepX, hero.stepY);
      if (rt) {
        hero.slide(dir);
      } else {
        hero.fitTo(dir, 0, 0, screenWidth, screenHeight);
      }
    } else {
      hero.fitTo(dir, 0, 0, screenWidth, screenHeight);
    }
  }


  /**
   * True when the hero has reached the screen centre in direction dir, so that moving further
   * should scroll the map. Unknown directions always return true.
   */
  private boolean isEdgeInDirection(int dir) {
    int px = hero.screenX;
    // The 30-pixel offset puts the vertical scroll line 30 pixels below the centre. With a height
    // of 320, scrolling down starts at screenY 190.
    int py = hero.screenY - 30;
    int maxX = screenWidth / 2;
    int maxY = screenHeight / 2;

    if (dir == 3) {
      // walking right
      if (px >= maxX) return true;
      return false;
    }
    if (dir == 2) {
      // walking left
      if (px <= maxX) return true;
      return false;
    }
    if (dir == 1) {
      // walking down
      if (py >= maxY) return true;
      return false;
    }
    if (dir == 0) {
      // walking up
      if (py <= maxY) return true;
      return false;
    }
    return true;
  }


}
