/*
 * Runs a full-screen character menu: a bar of eight entries slides up from the bottom, and behind
 * it eight screens chosen by mode show member status, equipment, skills, stars, the item bag,
 * tasks, the battle party and a bestiary. update reads the key flags once per frame and changes
 * the shared cursor fields (mode, tab, row, scroll, heroIndex and the popup, detail and message
 * flags), and render draws what those fields select. While menuOpen is set, both methods stop
 * after the bar. Otherwise a shown message takes the next OK or fire key before any screen
 * handling, and render draws it on top.
 */
import javax.microedition.lcdui.Graphics;

public final class CharacterScreen {

  /**
   * The canvas this screen draws through. It holds the images, the static key flags, the game
   * data, the counters read by reset and the quest lists, and every paint and update method reads
   * them through it.
   */
  private GameCanvas game;
  /**
   * Rows in the two-column item grid. gridRows << 1, which is 12, caps how many items
   * paintItemList draws at once, and moveGridCursor uses the same cap, so the two must change
   * together.
   */
  private static byte gridRows = 6;
  /**
   * Visible rows in the equipment candidate list, 5. It also bounds the worn-slot loop in
   * paintEquipment, where it matches the five slots, and listRows + 1 gives the six achievement
   * rows in the bestiary.
   */
  private static byte listRows = 5;
  /**
   * Chosen bar entry and open screen, 0 to 7. While the bar is up, left and right wrap it at both
   * ends. Once the bar is closed, render and update both switch on it, and paintLockedBanner sets
   * it back to 0.
   */
  private int mode = 0;
  /**
   * True while the bottom bar has the keys. Opening a screen clears it, and each screen's exit
   * key, or the end of the locked-skills shake, sets it again.
   */
  private boolean menuOpen = true;
  /**
   * Slide-in progress of the bar. update adds 8 while it is below 90, so it runs 0, 8, ... 88, 96.
   * render shows slide / 10 entries counted from the right and raises the chosen one only from 90
   * on. reset is the only place that puts it back to 0.
   */
  private int slide = 0;
  /**
   * Position of the shown member in partyMembers, not the member id; the screens read
   * partyMembers[heroIndex] for the id. Member switches wrap it between 0 and partyMembers.length
   * - 1, and reset leaves it as it was.
   */
  private int heroIndex = 0;
  /**
   * Sub-page of the open screen, with a meaning set by mode: worn slots (0) or candidates (1) on
   * the equipment screen, the item category on the bag screen, and one of two pages on the task
   * and bestiary screens.
   */
  private int tab = 0;
  /**
   * Worn slot under the cursor on the equipment screen, 0 to 4 with wrap-around. It indexes the
   * member's equipment row and emptyLabels, and it is the slot passed to collectEquipCandidates,
   * equip and the preview methods.
   */
  private int equipSlot = 0;
  /**
   * Index of the first entry in the visible window; row + scroll is the entry acted on. Lists that
   * scroll by grid rows move it in steps of two.
   */
  private int scroll = 0;
  /**
   * Cursor position inside the visible window. On the skill screen it holds the same value as
   * skillSelected. Most screens reset it together with scroll whenever the list underneath
   * changes.
   */
  private int row = 0;
  /**
   * On the bag screen, true while left and right pick the item category instead of moving through
   * items. Painting sets it again when the chosen category's list is null, so an empty category
   * cannot be browsed.
   */
  private boolean choosingTab = false;
  /**
   * When true, render draws message in a box over the screen, and update ignores all other input
   * until OK or fire clears both fields.
   */
  private boolean messageShown = false;
  /**
   * On the bag screen, true while the detail view of the selected item is open. Equipment shows a
   * stat comparison, consumables show the member's status, and formulas show their materials.
   */
  private boolean detailOpen = false;
  /**
   * True while the two-entry choice box of the bag screen is open; update then handles only that
   * box for the current category.
   */
  private boolean popupOpen = false;
  /**
   * Highlighted entry in popupItems, clamped to 0 and popupItems.length - 1 without wrap-around.
   */
  private int popupCursor = 0;
  /**
   * The two labels of the open choice box, rebuilt each time it opens. What index 0 means depends
   * on the category, as the handlers in updateItems show.
   */
  private String[] popupItems = null;
  /**
   * Chapter text for the first task page, already wrapped into lines. reset sets it, and
   * paintTasks draws one line every 30 pixels.
   */
  private String[] sayLines = null;
  /**
   * Text shown while messageShown is true; it is cleared when the box is dismissed.
   */
  private String message;
  /**
   * Animated sprite of the shown member on the status screen, drawn at (175, 242) and stepped one
   * frame per render. reset, the status-screen entry and member switches on the status screen
   * rebuild it on sequence 3.
   */
  private AnimatedSprite heroSprite = null;
  /**
   * Sprite of the bestiary entry under the cursor; each move through the bestiary reloads it from
   * bestiaryEnemyTypes[row].
   */
  private AnimatedSprite monsterSprite = null;
  /**
   * Text of the shown bestiary entry from getEnemyProfile. Entries 0 to 3 are drawn as lines and
   * entry 4 runs in the scrolling label, so the array needs at least five entries.
   */
  private String[] profileLines = null;
  /**
   * Positions in entries for the two ingredients of the open formula, or -1 when one is missing.
   */
  private int[] materialSlots = new int[2];
  /**
   * Sprite file number for each member id 0 to 3; the hero sprite is loaded from
   * /spr/<number>.sprite and /spr/<number>.png.
   */
  private int[] heroSpriteIds = new int[]{31, 32, 26, 25};
  /**
   * Top-left corner (x, y) of each of the seven skill cells, with the skill index as array index.
   * Icons, slot frames and the cursor markers are drawn from these points, and the cursor moves in
   * update follow this layout.
   */
  private int[][] skillGrid = new int[][]{{62, 120}, {62, 160}, {102, 160},
      {62, 200}, {102, 200}, {22, 200}, {62, 240}};
  /**
   * The same seven cells as skillGrid, with the rows 30 pixels apart instead of 40.
   */
  private int[][] skillGridCompact = new int[][]{{62, 120}, {62, 150}, {102, 150},
      {62, 180}, {102, 180}, {22, 180}, {62, 210}};
  /**
   * Skill cell under the cursor, 0 to 6. It moves only along the links coded in update, and row is
   * kept equal to it so that row + scroll names the same skill.
   */
  private int skillSelected = 0;
  /**
   * One flag per achievement, filled by reset from the counters. The bestiary's second page shows
   * the name of each set flag and ??? for the rest.
   */
  private boolean[] achievements = new boolean[12];
  /**
   * Text drawn in the band that covers the skill screen while skills are locked.
   */
  private String lockedText = "技能未开启";
  /**
   * How far the locked-skills bands have dropped, capped at the height passed to paintLockedBanner
   * (140).
   */
  private int dropY;
  /**
   * Size of the bands' shake once they land. Each odd shake frame takes away half of it, and the
   * screen returns to the bar when it becomes exactly 3. Both 40 and the 80 set on entry reach 3,
   * for example 80, 40, 20, 10, 5, 3.
   */
  private int shakeAmount = 40;
  /**
   * Shake frames since landing. Even counts move the bands one way and odd counts the other way.
   */
  private int shakeCount;
  /**
   * Pixels added to dropY on the next frame. It grows by dropAccel each frame, so the drop speeds
   * up: dropY runs 1, 12, 33, 64, 105 and then lands at 140 on the sixth frame.
   */
  private int dropSpeed = 1;
  /**
   * Increase of dropSpeed per frame of the drop.
   */
  private int dropAccel = 10;
  /**
   * Horizontal shift applied to all six arrow images drawn between the skill cells.
   */
  private int iconOffsetX = 20;

  /**
   * reset reads game.gameData, portraitSprites and chapter, so these must be ready before this
   * screen is built, and partyMembers needs at least one entry.
   */
  CharacterScreen(GameCanvas game) {
    this.game = game;
    // reset runs here once. The achievement flags and the chapter text are only recomputed when
    // reset runs again, so counters that change later do not show up until then.
    reset();
  }

  /**
   * Sets the cursor and view state for a freshly opened menu and loads what the screens need
   * first: the chapter text, the sprite of the member at heroIndex, bestiary entry 0 and the
   * achievement flags. mode and heroIndex are not touched, and slide goes back to 0 so the bar
   * slides in again.
   */
  private void reset() {
    slide = 0;
    scroll = 0;
    row = 0;
    tab = 0;
    this.menuOpen = true;
    detailOpen = false;
    // Every portrait goes back to action 0, so each member's portrait starts from the same
    // sequence.
    for (int n = 0; n < this.game.portraitSprites.length; n++) {
      this.game.portraitSprites[n].setAction(0);
    }
    try {
      // The text line index is chapter - 1, wrapped to screenWidth - 60. Any failure leaves a
      // single empty line, so paintTasks always has an array to draw.
      this.sayLines = ImageLoader.wrapText(
          ImageLoader.readText("/say/127.say", this.game.chapter - 1),
          GameCanvas.screenWidth - 60);
    } catch (Exception e) {
      this.sayLines = new String[1];
      this.sayLines[0] = "";
    }
    // heroIndex keeps its old value here, so it must still be a valid position in partyMembers;
    // the member id at that position picks the sprite number from heroSpriteIds.
    this.heroSprite = new AnimatedSprite("/spr/" + heroSpriteIds[this.game.gameData.partyMembers[this.heroIndex]]
        + ".sprite", "/spr/"
        + heroSpriteIds[this.game.gameData.partyMembers[this.heroIndex]] + ".png");
    // Sequence 3 is set on every rebuild of heroSprite in this class; keep these places the same.
    this.heroSprite.setAction(3);
    // getSpritePaths returns the sprite path at [0] and the image path at [1]. Type 0 is loaded
    // here together with profile 0, so the bestiary has something to draw before any move.
    this.monsterSprite = new AnimatedSprite(GameCanvas
        .getSpritePaths(0)[0], GameCanvas
        .getSpritePaths(0)[1]);
    this.profileLines = GameTables.getEnemyProfile(0);
    // Each group of four achievements unlocks at rising thresholds: killCount at 20, 50, 100 and 180
    // for 0 to 3; gold at 2000, 6000, 10000 and 16000 for 4 to 7; treasureCount at 2, 5, 10 and 16 for
    // 8 to 11. They are only ever set, never cleared.
    if (this.game.killCount >= 20) {
      this.achievements[0] = true;
    }
    if (this.game.killCount >= 50) {
      this.achievements[1] = true;
    }
    if (this.game.killCount >= 100) {
      this.achievements[2] = true;
    }
    if (this.game.killCount >= 180) {
      this.achievements[3] = true;
    }
    if (this.game.gameData.money >= 2000) {
      this.achievements[4] = true;
    }
    if (this.game.gameData.money >= 6000) {
      this.achievements[5] = true;
    }
    if (this.game.gameData.money >= 10000) {
      this.achievements[6] = true;
    }
    if (this.game.gameData.money >= 16000) {
      this.achievements[7] = true;
    }
    if (this.game.treasureCount >= 2) {
      this.achievements[8] = true;
    }
    if (this.game.treasureCount >= 5) {
      this.achievements[9] = true;
    }
    if (this.game.treasureCount >= 10) {
      this.achievements[10] = true;
    }
    if (this.game.treasureCount >= 16) {
      this.achievements[11] = true;
    }
  }

  /**
   * Draws one frame. With the bar up it draws only the bar and returns. Otherwise it draws the
   * screen chosen by mode and then, if a message is shown, the message box on top of it.
   */
  public final void render(Graphics g) {
    if (menuOpen) {
      // Horizontal spacing of the eight bar entries. On a 240-pixel screen each entry starts 30
      // pixels after the last, at 5 + 30 * n.
      int step = GameCanvas.screenWidth / 8;
      // drawFadeBands receives its alpha through this shared static, so the value is set right
      // before the call.
      GameCanvas.alpha = 140;
      // The bar's band starts at screenHeight - 55 and is 37 pixels tall; the white outline below
      // uses the same box.
      GameCanvas.drawFadeBands(g, 0, 0, GameCanvas.screenHeight - 70 - 5 + 20,
          GameCanvas.screenWidth, 37);
      g.setColor(0xFFFFFF);
      g.drawRect(0, GameCanvas.screenHeight - 70 - 5 + 20,
          GameCanvas.screenWidth - 1, 37);
      for (int n = 0; n < 8; n++) {
        // Entries appear from the right as slide grows, with slide / 10 of them shown. At slide 40
        // only entries 4 to 7 are drawn; from slide 80 on, all eight are.
        if (n >= 8 - slide / 10) {
          // The chosen entry is raised by 25 pixels, with its label at screenHeight - 55 and its
          // icon at screenHeight - 80. This happens only once slide reaches 90, so nothing is
          // raised while the bar is still sliding in.
          if (n == mode && slide >= 90) {
            // Both images are strips. The label is cell n of 22x12 cells in menuLabelStrip, and the icon is
            // cell n of 24x24 cells in menuIconStrip.
            ImageLoader.drawFrame(g, this.game.menuLabelStrip, 5 + step * n,
                GameCanvas.screenHeight - 60 - 15 + 20, n * 22,
                0, 22, 12, 20);
            ImageLoader.drawFrame(g, this.game.menuIconStrip, 5 + step * n,
                GameCanvas.screenHeight - 85 - 15 + 20, n * 24,
                0, 24, 24, 20);
          } else {
            // Other entries sit at the resting height, with the label at screenHeight - 30 and the
            // icon at screenHeight - 55.
            ImageLoader.drawFrame(g, this.game.menuLabelStrip, 5 + step * n,
                GameCanvas.screenHeight - 60 + 10 + 20, n * 22,
                0, 22, 12, 20);
            ImageLoader.drawFrame(g, this.game.menuIconStrip, 5 + step * n,
                GameCanvas.screenHeight - 85 + 10 + 20,
                n * 24, 0, 24, 24, 20);
          }
        }
      }
      // Returning here means neither a screen nor the message box is drawn while the bar is up.
      return;
    }

    switch (mode) {
      case 0:
        // Status screen. The top 112 pixels hold the portrait and the vital numbers, the middle
        // area holds the combat stats and the animated sprite, and the strip from y 271 holds the
        // gold and the key labels.
        g.setColor(0x503F27);
        g.fillRect(0, 0, GameCanvas.screenWidth, 112);
        GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 0,
            GameCanvas.screenWidth, 112);

        // The clip keeps the portrait inside its 84 by 92 frame. Each member id has its own draw
        // point: id 1 is drawn at x 101 and the others at x 17, all at y 100. The same points
        // recur on the other screens that show a portrait.
        g.setClip(17, 10, 84, 92);
        if (game.gameData.partyMembers[heroIndex] == 0)
          game.portraitSprites[0].draw(g, 17, 100);
        if (game.gameData.partyMembers[heroIndex] == 1)
          game.portraitSprites[1].draw(g, 101, 100);
        if (game.gameData.partyMembers[heroIndex] == 2)
          game.portraitSprites[2].draw(g, 17, 100);
        if (game.gameData.partyMembers[heroIndex] == 3)
          game.portraitSprites[3].draw(g, 17, 100);
        GameCanvas.drawFramedPanel(g,
            game.innerPanelImages, 17, 10, 84, 92);

        // The digits 1 and 3 beside two transformed arrows sit under the portrait; update switches
        // members on key1Pressed and key3Pressed.
        ImageLoader.drawDigits(g, "1", game.statDigitsImage, 29,
            102);
        ImageLoader.drawDigits(g, "3", game.statDigitsImage, 81,
            102);
        ImageLoader.drawTransformed(g, game.jt2Image, (byte) 4,
            37, 102);
        ImageLoader.drawTransformed(g, game.jt2Image, (byte) 7,
            72, 102);
        // Member 3's icon is drawn 10 pixels further left than the others.
        if (game.gameData.partyMembers[heroIndex] == 3)
          g.drawImage(game.armorIcons[game.gameData.partyMembers[heroIndex]],
              135, 12, 0);
        else
          g.drawImage(game.armorIcons[game.gameData.partyMembers[heroIndex]],
              145, 12, 0);
        g.drawImage(game.levelLabelImage, 103, 35, 0);
        ImageLoader.drawDigits(
            g,
            new StringBuffer().append(
                    game.gameData.getLevel(game.gameData.partyMembers[heroIndex])).toString(),
            game.digitsImage, 120, 35);
        // The first three stat icons head rows 18 pixels apart: current over maximum hp, current
        // over maximum mp, and experience left over experience needed.
        for (int n = 0; n < 3; n++)
          g.drawImage(game.statIcons[n], 114, 47 + n * 18, 0);
        ImageLoader.drawDigits(g, game.gameData
                .getHp(game.gameData.partyMembers[heroIndex])
                + "/"
                + game.gameData.calcMaxHp(game.gameData.partyMembers[heroIndex]),
            game.hpDigitsImage, 156, 50);
        ImageLoader.drawDigits(g,
            game.gameData.getMp(game.gameData.partyMembers[heroIndex]) + "/"
                + game.gameData.calcMaxMp(game.gameData.partyMembers[heroIndex]),
            game.mpDigitsImage, 156, 68);
        ImageLoader.drawDigits(
            g,
            new StringBuffer().append(
                    game.gameData.getExpLeft(game.gameData.partyMembers[heroIndex])).append("/")
                .append(
                    game.gameData.getExpNeeded(game.gameData.partyMembers[heroIndex])).toString(),
            game.digitsImage, 156, 86);

        GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 112,
            GameCanvas.screenWidth, 270);
        // Edge tiles are 16 pixels wide. screenWidth / 16 + 1 tiles cover a width that is not a
        // multiple of 16; for example, 240 gives 16 tiles over 256 pixels.
        for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++)
          g.drawImage(game.innerPanelImages[1], n << 4, 112, 0);
        // heroSprite steps one frame for every render, so its speed follows the frame rate.
        this.heroSprite.draw(g, 175, 242);
        this.heroSprite.nextFrame();
        // Icons 3 to 7 head five rows 25 pixels apart: attack, defence, critical rate and evasion
        // rate from the calc methods, and then the star activation text at y 228.
        for (int n = 0; n < 5; n++)
          g.drawImage(game.statIcons[n + 3], 13, 127 + n * 25, 0);
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.calcAttack(game.gameData.partyMembers[heroIndex])).toString(),
            game.statDigitsImage, 70, 132);
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.calcDefense(game.gameData.partyMembers[heroIndex])).toString(),
            game.statDigitsImage, 70, 157);
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.calcCritRate(game.gameData.partyMembers[heroIndex])).toString(),
            game.statDigitsImage, 70, 182);
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.calcEvasionRate(game.gameData.partyMembers[heroIndex])).toString(),
            game.statDigitsImage, 70, 207);
        g.setColor(0x000000);
        // A starLevels value above zero shows the activated label; zero or less shows the inactive
        // one.
        if (game.gameData.inventory.starLevels[heroIndex] > 0)
          g.drawString("<已激活>", 70, 228, 0);
        else
          g.drawString("<未激活>", 70, 228, 0);
        ImageLoader.resetClip(g);

        // Footer from y 271, 50 pixels tall, with the gold amount and the OK and back labels.
        // lineImage is drawn at the left edge and again with transform 2 at the right edge.
        g.setColor(0x000000);
        g.fillRect(0, 271, GameCanvas.screenWidth, 50);
        GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 271,
            GameCanvas.screenWidth, 50);
        for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++)
          g.drawImage(game.panelImages[1], n << 4, 271, 0);
        g.drawImage(game.lineImage, 0, 270, 0);
        ImageLoader.drawTransformed(g, game.lineImage, (byte) 2,
            GameCanvas.screenWidth - 16, 270);
        g.drawImage(game.goldIcon, 86, 287, 0);
        ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.money).toString(),
            game.digitsImage, 113, 292);
        g.drawImage(game.okLabelImage, 18, 290, 0);
        g.drawImage(game.backLabelImage, GameCanvas.screenWidth - 30,
            290, 0);
        // The outer frame is drawn last over the whole screen so it stays on top of every area;
        // each screen painter ends in the same order.
        GameCanvas.drawFramedPanel(g, game.panelImages,
            0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        break;
      case 1:
        paintEquipment(g);
        break;
      case 2:
        paintSkills(g);
        break;
      case 3:
        paintStars(g);
        break;
      case 4:
        paintItemList(g);
        break;
      case 5:
        paintTasks(g);
        break;
      case 6:
        paintTeam(g);
        break;
      case 7:
        paintBestiary(g);
        break;
      default:
        break;
    }

    // The message box comes after the screen so that it covers it. The early return above keeps it
    // from being drawn while the bar is up.
    if (messageShown) {
      this.game.drawTitleBox(g, this.game.backgroundTiles[0], this.game.panelImages,
          this.message);
    }
  }

  /**
   * Handles one frame of input. With the bar up it advances the slide and reads left, right, OK
   * and exit. Otherwise it steps the portrait animations, lets a shown message take the keys, and
   * hands the rest to the open screen. Each handled key is cleared with resetKeys so it acts only
   * once.
   */
  public final void update() {
    if (menuOpen) {
      // The slide advances while keys are also read, so the selection can move before the bar is
      // fully in.
      if (slide < 90) {
        slide = slide + 8;
      }
      // Left and right wrap mode through 0 to 7: left from 0 goes to 7, and right from 7 goes to
      // 0.
      if (GameCanvas.keyLeft) {
        GameCanvas.resetKeys();
        mode--;
        if (mode < 0) {
          mode = 7;
        }
      } else if (GameCanvas.keyRight) {
        GameCanvas.resetKeys();
        mode++;
        if (mode > 7) {
          mode = 0;
        }
      } else if (GameCanvas.keyOk) {
        GameCanvas.resetKeys();
        // OK opens the chosen screen. Some screens need setup first: the status screen gets a
        // fresh hero sprite, the equipment screen gets a candidate list for the current slot and
        // member, and the bag starts in category choice.
        tab = 0;
        switch (mode) {
          case 0:
            heroSprite = new AnimatedSprite("/spr/"
                + heroSpriteIds[game.gameData.partyMembers[heroIndex]]
                + ".sprite",
                "/spr/" + heroSpriteIds[game.gameData.partyMembers[heroIndex]] + ".png");
            heroSprite.setAction(3);
            break;
          case 1:
            game.gameData.collectEquipCandidates(equipSlot, game.gameData.partyMembers[heroIndex]);
            break;
          case 4:
            choosingTab = true;
            break;
          default:
            break;
        }
        // Every screen opens on its first entry and first tab, with no detail view.
        scroll = 0;
        row = 0;
        tab = 0;
        menuOpen = false;
        detailOpen = false;
        // The star screen opens on the first member and relights from zero, one star per frame.
        if (mode == 3) {
          this.game.gameData.inventory.starIndex = 0;
          this.game.gameData.inventory.litStars[this.game.gameData.inventory.starIndex] = 0;
        }
        // On a locked skill screen the banner animation restarts from the top each time the screen
        // is opened.
        if (mode == 2) {
          if (!game.gameData.inventory.skillsUnlocked) {
            // restart the drop-in animation of the "skills locked" banner
            dropY = 0;
            shakeAmount = 80;
            shakeCount = 0;
            dropSpeed = 1;
            dropAccel = 10;
            return;
          }
        }
      } else if (GameCanvas.keyFire || GameCanvas.keyCancel) {
        // Fire or cancel on the bar leaves the menu through game.changeState(11). heroSprite is
        // dropped here, and it is rebuilt when the status screen next opens or a member is
        // switched there.
        GameCanvas.resetKeys();
        heroSprite = null;
        game.changeState(11);
      }
      // The bar takes the whole frame; no screen handling runs while it is up.
      return;
    }
    // Portraits animate on every frame that a screen is open, whether or not a message is shown.
    for (int n = 0; n < game.portraitSprites.length; n++) {
      game.portraitSprites[n].nextFrame();
    }
    // A shown message blocks the screen. Only OK and fire are read, and they only close the box.
    if (messageShown) {
      if (GameCanvas.keyOk || GameCanvas.keyFire) {
        GameCanvas.resetKeys();
        messageShown = false;
        message = null;
      }
      return;
    }
    switch (mode) {
      case 0:
        // key1Pressed steps to the previous party member and key3Pressed to the next, both wrapping. Here
        // they are read only when the party has more than one member. Each switch rebuilds
        // heroSprite on sequence 3, as reset and the mode-0 entry do.
        if (game.gameData.partyMembers.length > 1) {
          if (GameCanvas.key1Pressed) {
            GameCanvas.resetKeys();
            heroIndex--;
            if (heroIndex < 0) {
              heroIndex = game.gameData.partyMembers.length - 1;
            }
            heroSprite = null;
            heroSprite = new AnimatedSprite("/spr/"
                + heroSpriteIds[game.gameData.partyMembers[heroIndex]] + ".sprite", "/spr/"
                + heroSpriteIds[game.gameData.partyMembers[heroIndex]] + ".png");
            heroSprite.setAction(3);
          } else if (GameCanvas.key3Pressed) {
            GameCanvas.resetKeys();
            heroIndex++;
            if (heroIndex > game.gameData.partyMembers.length - 1) {
              heroIndex = 0;
            }
            heroSprite = null;
            heroSprite = new AnimatedSprite("/spr/"
                + heroSpriteIds[game.gameData.partyMembers[heroIndex]] + ".sprite", "/spr/"
                + heroSpriteIds[game.gameData.partyMembers[heroIndex]] + ".png");
            heroSprite.setAction(3);
          }
        }

        // Fire and cancel go back to the bar.
        if (GameCanvas.keyFire || GameCanvas.keyCancel) {
          GameCanvas.resetKeys();
          menuOpen = true;
        }
        break;
      case 1:
        // Tab 0 works on the worn slots. Up and down move through slots 0 to 4 with wrap-around
        // and rebuild the candidates for the new slot. They reset the list cursor because the old
        // position may not exist in the new list.
        if (tab == 0) {
          if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            equipSlot--;
            if (equipSlot < 0) {
              equipSlot = 4;
            }
            game.gameData.collectEquipCandidates(equipSlot, game.gameData.partyMembers[heroIndex]);
            row = 0;
            scroll = 0;
          } else if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            equipSlot++;
            if (equipSlot > 4) {
              equipSlot = 0;
            }
            game.gameData.collectEquipCandidates(equipSlot, game.gameData.partyMembers[heroIndex]);
            row = 0;
            scroll = 0;
          } else if (GameCanvas.keyOk) {
            GameCanvas.resetKeys();
            // OK on a worn slot takes its item off. findRow maps the member id to its row in
            // equipment, and an itemId of -1 marks an empty slot, which gets a message instead.
            if (game.gameData.equipment[game.gameData
                .findRow(game.gameData.partyMembers[heroIndex])][equipSlot].itemId == -1) {
              message = "无装备可以卸下";
              messageShown = true;
            } else {
              // Passing -1 as the item and -1 as the last argument empties the slot. The
              // candidates are rebuilt afterwards so the list matches the new state.
              game.gameData.equip(game.gameData.partyMembers[heroIndex], equipSlot, -1, -1);
              game.gameData.collectEquipCandidates(equipSlot, game.gameData.partyMembers[heroIndex]);
              message = "卸下装备成功";
              messageShown = true;
            }
          }
        } else {
          // Tab 1 moves through the candidate list for the current slot. Up moves the row first
          // and scrolls only at the top row; at row 0 with scroll 0 it stays put.
          if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            if (row == 0) {
              if (scroll == 0) {
                row = 0;
              } else {
                scroll--;
              }
            } else {
              row--;
            }
          } else if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            // At most listRows (5) rows show. row stays inside them, and scroll moves on until row
            // + scroll reaches the last candidate entry.
            int visible = 0;
            if (game.gameData.candidateRows != null) {
              visible = game.gameData.equipCandidates.length > listRows ? listRows
                  : game.gameData.equipCandidates.length;
            }
            // Example: 8 candidates show 5 rows. Down moves row from 0 to 4, then scroll goes to
            // 1, 2 and 3. At that point row + scroll is 7, the last candidate, and further presses
            // do nothing.
            if (row >= visible - 1) {
              row = visible - 1;
              if (game.gameData.candidateRows != null
                  && row + scroll < game.gameData.candidateRows.length - 1) {
                scroll++;
              }
            } else {
              row++;
            }
          } else if (GameCanvas.keyOk) {
            GameCanvas.resetKeys();
            // Category-0 items fit only the member whose getWeaponKind equals the item kind, and no item
            // fits above the member's level. The same two checks guard equipping from the item bag
            // and its preview text; keep all three in step.
            if (game.gameData.equipCandidates[row + scroll].category == 0
                && game.gameData.equipCandidates[row + scroll].kind != game.gameData
                .getWeaponKind(game.gameData.partyMembers[heroIndex])) {
              message = "当前主角不能装备";
              messageShown = true;
            } else if (game.gameData.equipCandidates[row + scroll].requiredLevel > game.gameData
                .getLevel(game.gameData.partyMembers[heroIndex])) {
              message = "主角等级未达到";
              messageShown = true;
            } else {
              // Equipping passes the candidate's itemId with 0 as the last argument. It then
              // rebuilds the candidates and returns to the worn slots with the cursor at the top.
              game.gameData.equip(game.gameData.partyMembers[heroIndex], equipSlot,
                  game.gameData.equipCandidates[row + scroll].itemId, 0);
              game.gameData.collectEquipCandidates(equipSlot, game.gameData.partyMembers[heroIndex]);
              tab = 0;
              row = 0;
              scroll = 0;
              message = "装备成功";
              messageShown = true;
            }
          }
        }
        // Switching tabs needs a candidate list. Without equipCandidates the screen stays on the worn
        // slots.
        if (GameCanvas.keyLeft) {
          GameCanvas.resetKeys();
          if (game.gameData.equipCandidates != null) {
            tab--;
            if (tab < 0) {
              tab = 1;
            }
            row = 0;
            scroll = 0;
          }
        } else if (GameCanvas.keyRight) {
          GameCanvas.resetKeys();
          if (game.gameData.equipCandidates != null) {
            tab++;
            if (tab > 1) {
              tab = 0;
            }
            row = 0;
            scroll = 0;
          }
        } else {
          // Member switching is read only when neither left nor right was pressed. It resets the
          // list cursor and the tab and rebuilds the candidates, since they are collected for one
          // member.
          if (GameCanvas.key1Pressed) {
            GameCanvas.resetKeys();
            heroIndex--;
            if (heroIndex < 0) {
              heroIndex = game.gameData.partyMembers.length - 1;
            }
            row = 0;
            scroll = 0;
            tab = 0;
            game.gameData.collectEquipCandidates(equipSlot, game.gameData.partyMembers[heroIndex]);
          } else if (GameCanvas.key3Pressed) {
            GameCanvas.resetKeys();
            heroIndex++;
            if (heroIndex > game.gameData.partyMembers.length - 1) {
              heroIndex = 0;
            }
            row = 0;
            scroll = 0;
            tab = 0;
            game.gameData.collectEquipCandidates(equipSlot, game.gameData.partyMembers[heroIndex]);
          } else if (GameCanvas.keyFire || GameCanvas.keyCancel) {
            // Fire and cancel go back to the bar. equipSlot is kept, and opening the screen again
            // rebuilds the candidates for it.
            GameCanvas.resetKeys();
            menuOpen = true;
          }
        }
        break;
      case 2:
        // While skills are locked nothing is read here. The screen shows the banner, and
        // paintLockedBanner returns to the bar when its shake ends.
        if (game.gameData.inventory.skillsUnlocked) {
          // Moves follow the cell layout in skillGrid: 0 at the top, 1 below it, 2 right of 1, 3
          // below 1, 4 below 2, 5 left of 3 and 6 below 3. A key with no link from the current
          // cell does nothing. row is set with skillSelected so the description and the learn code
          // use the same skill.
          switch (skillSelected) {
            case 0:
              if (GameCanvas.keyDown) {
                skillSelected = 1;
                row = 1;
              }
              break;
            case 1:
              if (GameCanvas.keyDown) {
                skillSelected = 3;
                row = 3;
              }
              if (GameCanvas.keyUp) {
                skillSelected = 0;
                row = 0;
              }
              if (GameCanvas.keyRight) {
                skillSelected = 2;
                row = 2;
              }
              break;
            case 2:
              if (GameCanvas.keyDown) {
                skillSelected = 4;
                row = 4;
              }
              if (GameCanvas.keyLeft) {
                skillSelected = 1;
                row = 1;
              }
              break;
            case 3:
              if (GameCanvas.keyDown) {
                skillSelected = 6;
                row = 6;
              }
              if (GameCanvas.keyLeft) {
                skillSelected = 5;
                row = 5;
              }
              if (GameCanvas.keyUp) {
                skillSelected = 1;
                row = 1;
              }
              break;
            case 4:
              if (GameCanvas.keyUp) {
                skillSelected = 2;
                row = 2;
              }
              break;
            case 5:
              if (GameCanvas.keyRight) {
                skillSelected = 3;
                row = 3;
              }
              break;
            case 6:
              if (GameCanvas.keyUp) {
                skillSelected = 3;
                row = 3;
              }
              break;
            default:
              break;
          }

          // Fire and OK learn or upgrade the selected skill. Otherwise key1Pressed steps to the
          // previous party member, key3Pressed to the next, and cancel returns to the menu. Switching
          // members puts the cursor back on skill 0.
          if (!GameCanvas.keyFire && !GameCanvas.keyOk) {
            if (GameCanvas.key1Pressed) {
              GameCanvas.resetKeys();
              heroIndex--;
              if (heroIndex < 0) {
                heroIndex = game.gameData.partyMembers.length - 1;
              }
              row = 0;
              scroll = 0;
              skillSelected = 0;
            } else if (GameCanvas.key3Pressed) {
              GameCanvas.resetKeys();
              heroIndex++;
              if (heroIndex > game.gameData.partyMembers.length - 1) {
                heroIndex = 0;
              }
              row = 0;
              scroll = 0;
              skillSelected = 0;
            } else if (GameCanvas.keyCancel) {
              GameCanvas.resetKeys();
              menuOpen = true;
            }
          } else {
            GameCanvas.resetKeys();
            // A level of -1 means the skill is not learned yet. Learning costs a flat 1 point from
            // getSkillPoints and sets the base slot to 0. Each later level costs ((level + 1) << 1) +
            // 1 points, because + binds tighter than <<: level 0 costs 3, level 1 costs 5, level 2
            // costs 7.
            if (game.gameData.skills[game.gameData.partyMembers[heroIndex]][row
                + scroll].level == -1) {
              // Learning needs at least one point and a member level at or above the skill's
              // requiredLevel. Points are checked first, so a member short of both sees the points
              // message.
              if (game.gameData.getSkillPoints(game.gameData.partyMembers[heroIndex]) > 0) {
                if (game.gameData.getLevel(game.gameData.partyMembers[heroIndex]) >= game.gameData.skills[game.gameData.partyMembers[heroIndex]][row
                    + scroll].requiredLevel) {
                  game.gameData.setSkillPoints(game.gameData.partyMembers[heroIndex], game.gameData
                      .getSkillPoints(game.gameData.partyMembers[heroIndex]) - 1);
                  // The new level goes into skillLevels, while the checks read skills[...].level,
                  // and refreshSlots is called after each write. Keep that call after any change
                  // to skillLevels.
                  game.gameData.skillLevels[game.gameData.partyMembers[heroIndex]][row
                      + scroll] = 0;
                  game.gameData.refreshSlots(game.gameData.partyMembers[heroIndex]);
                } else {
                  message = "未达到可学习等级";
                  messageShown = true;
                }
              } else {
                message = "需要1个潜能点";
                messageShown = true;
              }
            } else if (game.gameData
                .getSkillPoints(game.gameData.partyMembers[heroIndex]) >= (game.gameData.skills[game.gameData.partyMembers[heroIndex]][row
                + scroll].level + 1 << 1) + 1) {
              // With enough points, the member's level must still meet requiredLevel and the skill
              // must be below maxLevel. Points are taken only when all three checks pass.
              if (game.gameData.getLevel(game.gameData.partyMembers[heroIndex]) >= game.gameData.skills[game.gameData.partyMembers[heroIndex]][row
                  + scroll].requiredLevel) {
                if (game.gameData.skills[game.gameData.partyMembers[heroIndex]][row
                    + scroll].level < game.gameData.skills[game.gameData.partyMembers[heroIndex]][row
                    + scroll].maxLevel) {
                  // The same cost is recomputed and subtracted. A skill at level 2 costs 7, so a
                  // member with 10 points is left with 3.
                  game.gameData.setSkillPoints(game.gameData.partyMembers[heroIndex], game.gameData
                      .getSkillPoints(game.gameData.partyMembers[heroIndex])
                      - ((game.gameData.skills[game.gameData.partyMembers[heroIndex]][row
                      + scroll].level + 1 << 1) + 1));
                  game.gameData.skillLevels[game.gameData.partyMembers[heroIndex]][row
                      + scroll]++;
                  game.gameData.refreshSlots(game.gameData.partyMembers[heroIndex]);
                } else {
                  message = "已达到最大等级";
                  messageShown = true;
                }
              } else {
                message = "未达到可学习等级";
                messageShown = true;
              }
            } else {
              // The message repeats the cost formula. A skill at level 1 with 4 points available
              // reports that 5 are needed.
              message = "需要"
                  + ((game.gameData.skills[game.gameData.partyMembers[heroIndex]][row
                  + scroll].level + 1 << 1) + 1) + "个潜能点";
              messageShown = true;
            }
          }

          // The cell moves above leave their keys set; clearing them here stops them being read
          // again on the next frame.
          GameCanvas.resetKeys();
        }
        break;
      case 3:
        // Left and right pick the member whose stars are shown, clamped without wrap to 0 and
        // partyMembers.length - 1. labelScroll goes back to 0 to restart the description ticker.
        // The new member's lit count drops to 0, so its stars light up again one per frame.
        if (game.gameData.partyMembers.length > 1) {
          if (GameCanvas.keyLeft) {
            this.game.labelScroll = 0;
            if (this.game.gameData.inventory.starIndex > 0)
              this.game.gameData.inventory.starIndex--;
            this.game.gameData.inventory.litStars[this.game.gameData.inventory.starIndex] = 0;
            GameCanvas.resetKeys();
          } else if (GameCanvas.keyRight) {
            this.game.labelScroll = 0;
            if (this.game.gameData.inventory.starIndex < this.game.gameData.partyMembers.length - 1)
              this.game.gameData.inventory.starIndex++;
            this.game.gameData.inventory.litStars[this.game.gameData.inventory.starIndex] = 0;
            GameCanvas.resetKeys();
          }
        }
        // A member with any star level is marked in starsActive, and star levels are capped at 7.
        if (this.game.gameData.inventory.starLevels[this.game.gameData.inventory.starIndex] > 0)
          this.game.starsActive[this.game.gameData.inventory.starIndex] = true;
        if (game.gameData.inventory.starLevels[game.gameData.inventory.starIndex] >= 7)
          game.gameData.inventory.starLevels[game.gameData.inventory.starIndex] = 7;
        // Only cancel leaves the star screen; fire is not read here.
        if (GameCanvas.keyCancel) {
          GameCanvas.resetKeys();
          menuOpen = true;
        }
        break;
      case 4:
        updateItems();
        break;
      case 5:
        // Left and right wrap tab between the chapter text (0) and the quest list (1).
        if (GameCanvas.keyLeft) {
          GameCanvas.resetKeys();
          tab--;
          if (tab < 0) {
            tab = 1;
          }
        } else if (GameCanvas.keyRight) {
          GameCanvas.resetKeys();
          tab++;
          if (tab > 1) {
            tab = 0;
          }
        }
        // Cancel returns to the bar and resets the quest cursor.
        if (GameCanvas.keyCancel) {
          GameCanvas.resetKeys();
          menuOpen = true;
          row = 0;
          scroll = 0;
        }
        // On tab 1, row stays between 0 and the last questLog entry, which paintTasks reads
        // at row + scroll; a null map resets the cursor.
        if (tab == 1) {
          if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            row--;
            if (row < 0) {
              row = 0;
            }
          }
          if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            // With no quest log there is nothing to select, so the cursor is held at 0.
            if (game.questLog == null) {
              row = 0;
              scroll = 0;
            } else {
              if (row < game.questLog.length - 1)
                row++;
            }
          }
        }
        break;
      case 6:
        // Team screen with a window of up to two members. Up moves the row, then scrolls, and
        // stops at the top.
        if (GameCanvas.keyUp) {
          GameCanvas.resetKeys();
          if (row == 0) {
            if (scroll == 0)
              row = 0;
            else
              scroll--;
          } else {
            row--;
          }
        } else if (GameCanvas.keyDown) {
          GameCanvas.resetKeys();
          // visible is at most 2. Example with four members: down moves row from 0 to 1, then
          // scroll goes to 1 and 2, where row + scroll is 3, the last member.
          int visible = game.gameData.partyMembers.length > 2 ? 2 : game.gameData.partyMembers.length;
          if (row < visible - 1)
            row++;
          else {
            row = visible - 1;
            if (row + scroll < game.gameData.partyMembers.length - 1)
              scroll++;
          }
        } else if (GameCanvas.keyFire || GameCanvas.keyOk) {
          GameCanvas.resetKeys();

          // toggleBattleMember works on row + scroll, the position in partyMembers. Results 1 to 3
          // each show their own message, while 0 and -1 show nothing; the badge drawn by paintTeam
          // reflects the change.
          int result = toggleBattleMember(row + scroll);
          if (result == 1) {
            message = "超过最大人数";
            messageShown = true;
          } else if (result == 2) {
            message = "主角不能离开队伍";
            messageShown = true;
          } else if (result == 3) {
            message = "要战斗必有一人活";
            messageShown = true;
          }
        } else if (GameCanvas.keyCancel) {
          GameCanvas.resetKeys();
          menuOpen = true;
        }
        break;
      case 7:
        // Left and right flip between the entry pages (0) and the achievement list (1). Each flip
        // puts the cursor back on entry 0 and reloads its profile text.
        if (GameCanvas.keyLeft) {
          GameCanvas.resetKeys();
          tab--;
          if (tab < 0) {
            tab = 1;
          }
          row = 0;
          scroll = 0;
          profileLines = GameTables.getEnemyProfile(row);
        } else if (GameCanvas.keyRight) {
          GameCanvas.resetKeys();
          tab++;
          if (tab > 1) {
            tab = 0;
          }
          row = 0;
          scroll = 0;
          profileLines = GameTables.getEnemyProfile(row);
        } else if (GameCanvas.keyFire || GameCanvas.keyCancel) {
          // Fire and cancel go back to the bar.
          GameCanvas.resetKeys();
          menuOpen = true;
        }
        // Tab 0 pages through 28 profiles (row 0 to 27), matching the progress bar total. Each
        // move reloads monsterSprite from bestiaryEnemyTypes[row] and returns at once.
        if (tab == 0) {
          if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            row--;
            if (row < 0) {
              row = 0;
            }
            monsterSprite = new AnimatedSprite(
                GameCanvas.getSpritePaths(GameTables.bestiaryEnemyTypes[row])[0],
                GameCanvas.getSpritePaths(GameTables.bestiaryEnemyTypes[row])[1]);
            profileLines = GameTables.getEnemyProfile(row);
            return;
          } else if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            row++;
            if (row > 27) {
              row = 27;
            }
            monsterSprite = new AnimatedSprite(
                GameCanvas.getSpritePaths(GameTables.bestiaryEnemyTypes[row])[0],
                GameCanvas.getSpritePaths(GameTables.bestiaryEnemyTypes[row])[1]);
            profileLines = GameTables.getEnemyProfile(row);
            return;
          }
        } else {
          // The achievement page shows listRows + 1 (6) rows over 12 entries. Down moves the row
          // to 5 and then scroll up to 6, where row + scroll is 11, the last achievement.
          if (tab == 1) {
            if (GameCanvas.keyUp) {
              GameCanvas.resetKeys();
              if (row == 0) {
                if (scroll == 0)
                  row = 0;
                else
                  scroll--;
              } else {
                row--;
              }
            } else if (GameCanvas.keyDown) {
              GameCanvas.resetKeys();
              int rows = listRows + 1;
              if (row < rows - 1)
                row++;
              else {
                row = rows - 1;
                if (row + scroll < 11)
                  scroll++;
              }
            }
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Draws the equipment screen. The top part shows the portrait and six totals; on the candidate
   * tab it also draws, beside each total, the change that total would see if the selected
   * candidate went into equipSlot. The middle lists the five worn slots on the left and the
   * candidates on the right, and the bottom runs the description of whatever the cursor is on.
   */
  private void paintEquipment(Graphics g) {
    GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 0, GameCanvas.screenWidth, 150);
    g.setClip(10, 40, 84, 92);
    if (game.gameData.partyMembers[heroIndex] == 0) {
      game.portraitSprites[0].draw(g, 10, 130);
    }
    if (game.gameData.partyMembers[heroIndex] == 1) {
      game.portraitSprites[1].draw(g, 94, 130);
    }
    if (game.gameData.partyMembers[heroIndex] == 2) {
      game.portraitSprites[2].draw(g, 10, 130);
    }
    if (game.gameData.partyMembers[heroIndex] == 3) {
      game.portraitSprites[3].draw(g, 10, 130);
    }
    GameCanvas.drawFramedPanel(g, game.innerPanelImages, 10, 40, 84, 92);
    ImageLoader.drawDigits(g, "1", game.statDigitsImage, 22, 132);
    ImageLoader
        .drawDigits(g, "3", game.statDigitsImage, 74, 132);
    ImageLoader.drawTransformed(g, game.jt2Image, (byte) 4,
        30, 132);
    ImageLoader.drawTransformed(g, game.jt2Image, (byte) 7,
        65, 132);
    g.drawImage(
        game.armorIcons[game.gameData.partyMembers[heroIndex]], 12, 6,
        0);

    // Icons 0 and 1 label max hp and max mp, then icons 3 to 6 label attack, defence, critical and
    // evasion. Icon 2 is skipped, so the six rows sit 18 pixels apart from y 22.
    for (int n = 0; n < 2; n++) {
      g.drawImage(game.statIcons[n], 119, 22 + n * 18,
          0);
    }
    for (int n = 0; n < 4; n++) {
      g.drawImage(game.statIcons[n + 3], 119,
          22 + 18 * (n + 2), 0);
    }
    ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.calcMaxHp(game.gameData.partyMembers[heroIndex])).toString(),
        game.statDigitsImage, 159, 25);
    ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.calcMaxMp(game.gameData.partyMembers[heroIndex])).toString(),
        game.statDigitsImage, 159, 43);
    ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.calcAttack(game.gameData.partyMembers[heroIndex])).toString(),
        game.statDigitsImage, 159, 61);
    ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.calcDefense(game.gameData.partyMembers[heroIndex])).toString(),
        game.statDigitsImage, 159, 79);
    ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.calcCritRate(game.gameData.partyMembers[heroIndex])).toString(),
        game.statDigitsImage, 159, 97);
    ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.calcEvasionRate(game.gameData.partyMembers[heroIndex])).toString(),
        game.statDigitsImage, 159, 115);
    // candidateRows[i] and equipCandidates[i] must describe the same entry. The preview here reads candidateRows,
    // while equipping, the labels and the description read equipCandidates.
    if (tab == 1) {
      // stat changes if the selected item replaced the one in the slot
      int maxHpDiff = game.gameData.previewMaxHp(game.gameData.partyMembers[heroIndex], equipSlot,
          game.gameData.candidateRows[row + scroll][0],
          game.gameData.candidateRows[row + scroll][1])
          - game.gameData.calcMaxHp(game.gameData.partyMembers[heroIndex]);
      int maxMpDiff = game.gameData.previewMaxMp(
          game.gameData.partyMembers[heroIndex], equipSlot,
          game.gameData.candidateRows[row + scroll][0],
          game.gameData.candidateRows[row + scroll][1])
          - game.gameData.calcMaxMp(game.gameData.partyMembers[heroIndex]);
      int attackDiff = game.gameData.previewAttack(game.gameData.partyMembers[heroIndex], equipSlot,
          game.gameData.candidateRows[row + scroll][0],
          game.gameData.candidateRows[row + scroll][1])
          - game.gameData.calcAttack(game.gameData.partyMembers[heroIndex]);
      int defenseDiff = game.gameData.previewDefense(game.gameData.partyMembers[heroIndex], equipSlot,
          game.gameData.candidateRows[row + scroll][0],
          game.gameData.candidateRows[row + scroll][1])
          - game.gameData.calcDefense(game.gameData.partyMembers[heroIndex]);
      int critDiff = game.gameData.previewCritRate(game.gameData.partyMembers[heroIndex], equipSlot,
          game.gameData.candidateRows[row + scroll][0],
          game.gameData.candidateRows[row + scroll][1])
          - game.gameData.calcCritRate(game.gameData.partyMembers[heroIndex]);
      int evasionDiff = game.gameData.previewEvasionRate(
          game.gameData.partyMembers[heroIndex], equipSlot,
          game.gameData.candidateRows[row + scroll][0],
          game.gameData.candidateRows[row + scroll][1])
          - game.gameData.calcEvasionRate(game.gameData.partyMembers[heroIndex]);

      // Zero and gains get a leading +, and losses keep their minus sign. A preview of 120 against
      // a current 100 draws +20, 90 draws -10, and an unchanged total draws +0.
      if (maxHpDiff >= 0) {
        ImageLoader.drawDigits(g, new StringBuffer().append("+")
            .append(maxHpDiff).toString(), game.mpDigitsImage, 205, 25);
      } else {
        ImageLoader.drawDigits(g, new StringBuffer().append(
            maxHpDiff).toString(), game.mpDigitsImage, 205, 25);
      }
      if (maxMpDiff >= 0) {
        ImageLoader.drawDigits(g, new StringBuffer().append("+")
            .append(maxMpDiff).toString(), game.mpDigitsImage, 205, 43);
      } else {
        ImageLoader.drawDigits(g, new StringBuffer().append(
            maxMpDiff).toString(), game.mpDigitsImage, 205, 43);
      }
      if (attackDiff >= 0) {
        ImageLoader.drawDigits(g, new StringBuffer().append("+")
            .append(attackDiff).toString(), game.mpDigitsImage, 205, 61);
      } else {
        ImageLoader
            .drawDigits(g, new StringBuffer().append(attackDiff).toString(),
                game.mpDigitsImage, 205, 61);
      }
      if (defenseDiff >= 0) {
        ImageLoader.drawDigits(g, new StringBuffer().append("+")
            .append(defenseDiff).toString(), game.mpDigitsImage, 205, 79);
      } else {
        ImageLoader
            .drawDigits(g, new StringBuffer().append(defenseDiff).toString(),
                game.mpDigitsImage, 205, 79);
      }
      if (critDiff >= 0) {
        ImageLoader.drawDigits(g, new StringBuffer().append("+")
            .append(critDiff).toString(), game.mpDigitsImage, 205, 97);
      } else {
        ImageLoader
            .drawDigits(g, new StringBuffer().append(critDiff).toString(),
                game.mpDigitsImage, 205, 97);
      }
      if (evasionDiff >= 0) {
        ImageLoader.drawDigits(g, new StringBuffer().append("+")
            .append(evasionDiff).toString(), game.mpDigitsImage, 205, 115);
      } else {
        ImageLoader
            .drawDigits(g, new StringBuffer().append(evasionDiff).toString(),
                game.mpDigitsImage, 205, 115);
      }
    }

    // Middle area from y 143, with worn slots at x 21 and candidates at x 131, each row 20 pixels
    // apart.
    GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 143, GameCanvas.screenWidth, 128);

    // Labels for empty slots in slot order 0 to 4. The order must match equipSlot and the
    // equipment columns.
    String[] emptyLabels = new String[]{"武器(无)", "衣服(无)", "鞋子(无)", "项链(无)",
        "戒指(无)"};
    g.setColor(0x000000);
    if (game.gameData.equipment != null) {
      for (int n = 0; n < listRows; n++) {
        if (game.gameData.equipment[game.gameData
                .findRow(game.gameData.partyMembers[heroIndex])][n] != null) {
          // A worn slot is highlighted only while the worn tab has the cursor.
          boolean selected = false;
          if (tab == 0 && equipSlot == n) {
            selected = true;
          }
          if (game.gameData.equipment[game.gameData.findRow(game.gameData.partyMembers[heroIndex])][n].itemId != -1) {
            if (game.gameData.equipment[game.gameData
                .findRow(game.gameData.partyMembers[heroIndex])][n].category == 0) {
              // equipIcons holds three frames per entry, picked by level % 3. Category 0 starts
              // at kind * 3; other categories start at 9 + category * 3. For example, kind 2 at
              // level 4 gives frame 7, and category 1 at level 0 gives frame 12. A category-0 kind
              // of 4 or more would land on the frames of category 1.
              this.game.drawScrollingText(g,
                  this.game.equipIcons[game.gameData.equipment[game.gameData
                      .findRow(game.gameData.partyMembers[heroIndex])][n].kind
                      * 3
                      + game.gameData.equipment[game.gameData
                      .findRow(game.gameData.partyMembers[heroIndex])][n].requiredLevel
                      % 3],
                  game.gameData.equipment[game.gameData
                      .findRow(game.gameData.partyMembers[heroIndex])][n].name,
                  21, 163 + n * 20, 60, selected);
            } else {
              this.game.drawScrollingText(g,
                  this.game.equipIcons[9
                      + game.gameData.equipment[game.gameData
                      .findRow(game.gameData.partyMembers[heroIndex])][n].category
                      * 3
                      + game.gameData.equipment[game.gameData
                      .findRow(game.gameData.partyMembers[heroIndex])][n].requiredLevel
                      % 3],
                  game.gameData.equipment[game.gameData
                      .findRow(game.gameData.partyMembers[heroIndex])][n].name,
                  21, 163 + n * 20, 60, selected);
            }
          } else {
            // An empty slot draws the slot frame and the empty label for that slot index.
            g.drawImage(game.iconSlotImage, 20, 162 + n * 20, 0);
            this.game.drawScrollingText(g, this.game.highlightImage, emptyLabels[n],
                23, 163 + n * 20, 60, selected);
          }
        }
      }
    }
    // The active tab image swaps between the two index pairs. The corner markers follow equipSlot
    // in the left column or row in the right column, both at y 160 + 20 * index.
    if (tab == 0) {
      g.drawImage(game.wornTabImages[0], 32, 148, 0);
      g.drawImage(game.bagTabImages[1], 151, 148, 0);
      this.game.drawCornerMarkers(g, this.game.cornerMarkerImage, 8, 160 + 20 * equipSlot,
          100);
    } else {
      g.drawImage(game.wornTabImages[1], 32, 148, 0);
      g.drawImage(game.bagTabImages[0], 151, 148, 0);
      this.game.drawCornerMarkers(g, this.game.cornerMarkerImage, 126,
          160 + 20 * row, 100);
    }
    g.setColor(0xD9CCAA);
    g.drawLine(120, 160, 120, 246);

    // At most listRows candidates are drawn, and fewer when the list is shorter.
    int visible = 0;
    if (game.gameData.equipCandidates != null) {
      visible = game.gameData.equipCandidates.length > listRows ? listRows
          : game.gameData.equipCandidates.length;
    }
    g.setColor(0x000000);

    if (game.gameData.equipCandidates != null) {
      for (int n = 0; n < visible; n++) {
        boolean selected = false;
        if (tab == 1 && row == n) {
          selected = true;
        }
        // Each candidate shows its name followed by X and its count, with the icon frame chosen as
        // for worn items. Rows start at screenHeight - 157 and sit 20 pixels apart.
        if (game.gameData.equipCandidates[n + scroll].category == 0) {
          this.game.drawScrollingText(
              g,
              this.game.equipIcons[game.gameData.equipCandidates[n + scroll].kind
                  * 3
                  + game.gameData.equipCandidates[n + scroll].requiredLevel
                  % 3],
              new StringBuffer(String.valueOf(
                      game.gameData.equipCandidates[n + scroll].name))
                  .append("X")
                  .append(
                      game.gameData.equipCandidates[n + scroll].count).toString(),
              131, GameCanvas.screenHeight - 157 + n
                  * 20, 60, selected);
        } else {
          this.game.drawScrollingText(
              g,
              this.game.equipIcons[9
                  + game.gameData.equipCandidates[n + scroll].category
                  * 3
                  + game.gameData.equipCandidates[n + scroll].requiredLevel
                  % 3],
              new StringBuffer(String.valueOf(
                      game.gameData.equipCandidates[n + scroll].name))
                  .append("X")
                  .append(
                      game.gameData.equipCandidates[n + scroll].count).toString(),
              131, GameCanvas.screenHeight - 157 + n
                  * 20, 60, selected);
        }
      }
      if (game.gameData.equipCandidates != null) {
        // The scroll bar marks row + scroll out of all candidates.
        GameCanvas.drawScrollBar(g, row + scroll, game.gameData.equipCandidates.length,
            226, 163, 8, 94);
      }
    }

    GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 265, GameCanvas.screenWidth, 26);
    GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 291, GameCanvas.screenWidth, 49);
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.panelImages[1], n << 4, 291, 0);
    }
    g.drawImage(game.lineImage, 0, 291, 0);
    ImageLoader.drawTransformed(g, game.lineImage, (byte) 2, 224,
        291);
    g.drawImage(game.goldIcon, 86, 297, 0);
    ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.money).toString(),
        game.digitsImage, 113, 302);

    // On the worn tab the bottom ticker describes the item in equipSlot, or shows a no-equipment
    // text for an empty slot. On the candidate tab it describes the candidate under the cursor.
    if (tab == 0) {
      if (game.gameData.equipment[game.gameData
          .findRow(game.gameData.partyMembers[heroIndex])][equipSlot].itemId >= 0) {
        this.game.drawScrollingLabel(
            g,
            0,
            GameTables
                .describeArmor(game.gameData.equipment[game.gameData
                    .findRow(game.gameData.partyMembers[heroIndex])][equipSlot]),
            19, 270, 205, 30);
      } else {
        this.game.drawScrollingLabel(g,
            0, "无装备", 19, 270, 205, 30);
      }
    }
    if (tab == 1) {
      this.game.drawScrollingLabel(g,
          0,
          GameTables.describeArmor(game.gameData.equipCandidates[row + scroll]),
          19, 270, 205, 30);
    }

    g.drawImage(game.okLabelImage, 18, 297, 0);
    g.drawImage(this.game.backLabelImage, GameCanvas.screenWidth - 30, 297, 0);
    // The inner frame over the middle area and the outer frame over the whole screen go last, so
    // their borders cover the edges of what lies beneath.
    GameCanvas.drawFramedPanel(g, game.innerPanelImages, 0, 143,
        GameCanvas.screenWidth, 122);
    GameCanvas.drawFramedPanel(g, game.panelImages, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  /**
   * Draws the skill screen: a header with the portrait, level and skill points, the seven skill
   * cells with arrows between them, the name and level of the selected skill at the right, and its
   * description in the ticker. When skills are locked, a band with lockedText and the dropping
   * bands are drawn over everything.
   */
  private void paintSkills(Graphics g) {
    GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 0, GameCanvas.screenWidth, 112);
    g.setClip(17, 10, 84, 92);
    if (game.gameData.partyMembers[heroIndex] == 0)
      game.portraitSprites[0].draw(g, 17, 100);
    if (game.gameData.partyMembers[heroIndex] == 1)
      game.portraitSprites[1].draw(g, 101, 100);
    if (game.gameData.partyMembers[heroIndex] == 2)
      game.portraitSprites[2].draw(g, 17, 100);
    if (game.gameData.partyMembers[heroIndex] == 3)
      game.portraitSprites[3].draw(g, 17, 100);
    GameCanvas.drawFramedPanel(g, game.innerPanelImages, 17, 10, 84, 92);

    // The digits 1 and 3 with arrows match the member switch on key1Pressed and key3Pressed, as on
    // the status screen.
    ImageLoader.drawDigits(g, "1", game.statDigitsImage, 29, 102);
    ImageLoader.drawDigits(g, "3", game.statDigitsImage, 81, 102);
    ImageLoader.drawTransformed(g, game.jt2Image, (byte) 4, 37, 102);
    ImageLoader.drawTransformed(g, game.jt2Image, (byte) 7, 72, 102);

    g.drawImage(game.backgroundImage, 100, 10, 0);
    g.drawImage(game.armorIcons[game.gameData.partyMembers[heroIndex]], 115, 10, 0);
    g.drawImage(game.levelLabelImage, 150, 55, 0);
    ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.getLevel(game.gameData.partyMembers[heroIndex])).toString(),
        game.digitsImage, 188, 55);
    g.drawImage(game.qinldImage, 122, 68, 0);
    // Skill points come from getSkillPoints, the same amount the learn and upgrade code in update
    // spends.
    ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.getSkillPoints(game.gameData.partyMembers[heroIndex])).toString(),
        game.statDigitsImage, 188, 73);
    GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 112, GameCanvas.screenWidth, 160);
    GameCanvas.drawTiled48(g, game.innerPanelImages[1], 0, 112, GameCanvas.screenWidth,
        16);
    GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 265, GameCanvas.screenWidth, 26);
    GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 291, GameCanvas.screenWidth, 49);
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.panelImages[1], n << 4, 291, 0);
    }
    g.drawImage(game.lineImage, 0, 291, 0);
    ImageLoader.drawTransformed(g, game.lineImage, (byte) 2, 224, 291);
    // The markers frame the selected cell at its skillGrid corner.
    this.game.drawCornerMarkers(g, this.game.cornerMarkerImage, skillGrid[skillSelected][0],
        skillGrid[skillSelected][1], 40);

    // Name and level of skill skillSelected + scroll. Since row equals skillSelected, this is the
    // skill the ticker describes and OK acts on.
    ImageLoader.drawOutlinedText(
        g,
        game.gameData.skills[game.gameData.partyMembers[heroIndex]][skillSelected
            + scroll].name,
        GameCanvas.screenWidth - 80,
        150,
        0,
        -1,
        0);
    // The drawn level is level + 1, so a skill not yet learned (-1) shows 0 and a skill at level 0
    // shows 1.
    ImageLoader.drawOutlinedText(
        g,
        new StringBuffer()
            .append(game.gameData.skills[game.gameData.partyMembers[heroIndex]][skillSelected
                + scroll].level + 1).toString(),
        GameCanvas.screenWidth - 60,
        210,
        0,
        -1,
        0);
    g.setColor(0xffffff);
    g.drawLine(GameCanvas.screenWidth - 100, 130,
        GameCanvas.screenWidth - 100, 246);
    g.setColor(0x000000);
    g.drawString("技能名称", GameCanvas.screenWidth - 90, 120, 0);
    g.drawString("技能等级", GameCanvas.screenWidth - 90, 180, 0);
    // Each cell draws a slot frame offset by (7, -1) and the skill icon offset by (8, 0) from its
    // skillGrid corner.
    if (game.gameData.skills != null) {
      for (int n = 0; n < skillGrid.length; n++) {
        g.drawImage(game.iconSlotImage, skillGrid[n][0] + 7,
            skillGrid[n][1] - 1, 0);
        drawSkillIcon(g, n, skillGrid[n][0] + 8, skillGrid[n][1],
            90, false);
      }
      this.game.drawScrollingLabel(g,
          0,
          GameTables
              .describeSkill(game.gameData.skills[game.gameData.partyMembers[heroIndex]][row
                  + scroll]), 19, 265, 205, 30);
    }

    // Six arrow images sit at fixed points between the cells, all shifted right by iconOffsetX.
    // The first one, at x 74 and y 138, lies between cell 0 (top at 120) and cell 1 (top at 160).
    ImageLoader.drawTransformed(g, this.game.biaoImage, (byte) 0, 54
        + this.iconOffsetX, 138);
    ImageLoader.drawTransformed(g, this.game.biaoImage, (byte) 6, 69
        + this.iconOffsetX, 165);
    ImageLoader.drawTransformed(g, this.game.biaoImage, (byte) 0, 54
        + this.iconOffsetX, 178);
    ImageLoader.drawTransformed(g, this.game.biaoImage, (byte) 0, 94
        + this.iconOffsetX, 178);
    ImageLoader.drawTransformed(g, this.game.biaoImage, (byte) 5, 28
        + this.iconOffsetX, 204);
    ImageLoader.drawTransformed(g, this.game.biaoImage, (byte) 0, 54
        + this.iconOffsetX, 218);
    g.drawImage(game.goldIcon, 86, 297, 0);
    ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.money).toString(),
        game.digitsImage, 113, 302);
    g.drawImage(game.okLabelImage, 18, 300, 0);
    g.drawImage(game.backLabelImage, GameCanvas.screenWidth - 30, 300, 0);
    GameCanvas.drawFramedPanel(g, game.innerPanelImages, 0, 112,
        GameCanvas.screenWidth, 153);
    GameCanvas.drawFramedPanel(g, game.panelImages, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    // While skills are locked, a 40-pixel band across the middle carries lockedText. Its x is
    // ((screenWidth - lockedText.length()) >> 2) + 30, because - binds tighter than >>. A
    // 240-pixel screen and a 5-character text give 58 + 30 = 88.
    if (!game.gameData.inventory.skillsUnlocked) {
      GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0,
          GameCanvas.screenHeight / 2 - 20, GameCanvas.screenWidth, 40);
      GameCanvas.drawFramedPanel(g, game.panelImages, 0,
          GameCanvas.screenHeight / 2 - 20, GameCanvas.screenWidth, 40);

      g.setColor(0x000000);
      g.drawString(
          lockedText,
          (GameCanvas.screenWidth - lockedText.length() >> 2) + 30,
          GameCanvas.screenHeight / 2 - 20 + 10, 0);
      // paintLockedBanner also moves the animation on, so the drop and shake advance once per
      // render while the screen is open.
      paintLockedBanner(g, 140, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
  }

  // Drops the fade bands in, shakes them and returns to the menu once the shake has died down.
  private void paintLockedBanner(Graphics g, int height, int width, int screenHeight) {
    // shake is this frame's offset. It is passed to the lower band so that band moves opposite to
    // the upper one.
    int shake = 0;
    g.setColor(0x000000);
    // The drop speeds up each frame. With speed 1 and accel 10, dropY goes 1, 12, 33, 64, 105 and
    // is clamped to height (140) on the sixth frame.
    this.dropY += this.dropSpeed;
    this.dropSpeed += this.dropAccel;
    if (this.dropY >= height) {
      this.dropY = height;
    }
    // topY puts the upper band's top at -height - 60 before the drop and at -60 once it lands.
    int topY = -height + this.dropY - 60;
    // The shake starts on the landing frame. Even counts move the upper band up and the lower band
    // down by shakeAmount / 12; odd counts move them the other way and then take away half the
    // amount. From 80 the offsets are 6, 6, 3, 3, 1, 1, 0, 0, 0, 0.
    if (this.dropY >= height) {
      if (this.shakeCount % 2 == 0) {
        topY -= this.shakeAmount / 12;
        shake = -this.shakeAmount / 12;
      } else {
        topY += this.shakeAmount / 12;
        shake = this.shakeAmount / 12;
        this.shakeAmount -= this.shakeAmount / 2;
      }
      // The check is for exactly 3. From 80, the value set on entry, the halving reaches 3 on the
      // tenth shake frame, since 5 - 5 / 2 is 3; from 40 it gets there on the eighth. The screen
      // then goes back to the bar at entry 0.
      if (this.shakeAmount == 3) {
        menuOpen = true;
        mode = 0;
      }
      this.shakeCount++;
    }
    // Both bands use the alpha set here. The lower band is height + 60 tall and starts dropY above
    // the bottom; the upper band is height + 120 tall and starts at topY.
    GameCanvas.alpha = 140;
    GameCanvas.drawFadeBands(g, 0, 0,
        screenHeight - this.dropY - shake,
        width, height + 60);
    GameCanvas.drawFadeBands(g, 0, 0, topY,
        width, height + 120);
  }

  /**
   * Draws the star screen for the member at starIndex. Every position in starPositions gets an
   * empty socket, then the first litStars positions get a lit star. litStars rises by one per
   * render up to starLevels, so the stars appear one after another.
   */
  private void paintStars(Graphics g) {
    GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 0, GameCanvas.screenWidth, 271);
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.innerPanelImages[1], n << 4, 31, 0);
    }
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.innerPanelImages[1], n << 4, 239, 0);
    }
    // Each position is drawn with two images, the second one pixel right and two pixels down. The
    // lit image uses the same offset, so it lands in the socket.
    for (int n = 0; n < game.gameData.inventory.starPositions[game.gameData.inventory.starIndex].length; n++) {
      g.drawImage(game.baosImages[1], game.gameData.inventory.starPositions[game.gameData.inventory.starIndex][n][0],
          game.gameData.inventory.starPositions[game.gameData.inventory.starIndex][n][1], 0);
      g.drawImage(game.baosImages[2],
          game.gameData.inventory.starPositions[game.gameData.inventory.starIndex][n][0] + 1,
          game.gameData.inventory.starPositions[game.gameData.inventory.starIndex][n][1] + 2, 0);
    }
    for (int n = 0; n < game.gameData.inventory.litStars[game.gameData.inventory.starIndex]; n++) {
      g.drawImage(game.baosImages[0],
          game.gameData.inventory.starPositions[game.gameData.inventory.starIndex][n][0] + 1,
          game.gameData.inventory.starPositions[game.gameData.inventory.starIndex][n][1] + 2, 0);
    }
    // light up one more star per frame until the current level is reached
    if (game.gameData.inventory.litStars[game.gameData.inventory.starIndex] < game.gameData.inventory.starLevels[game.gameData.inventory.starIndex])
      game.gameData.inventory.litStars[game.gameData.inventory.starIndex]++;
    // The heading and member name are chosen by starIndex 0 to 3; other values draw none.
    if (game.gameData.inventory.starIndex == 0) {
      ImageLoader.drawOutlinedText(g, "天罡星", 10, 40,
          -1, 255, 0);
      ImageLoader.drawOutlinedText(g, "梦天涯",
          GameCanvas.screenWidth / 2, 10, 0, -1, 17);
    }
    if (game.gameData.inventory.starIndex == 1) {
      ImageLoader.drawOutlinedText(g, "嫣茹",
          GameCanvas.screenWidth / 2, 10, 0, -1, 17);
      ImageLoader.drawOutlinedText(g, "天佑星", 10, 40,
          -1, 255, 0);
    }
    if (game.gameData.inventory.starIndex == 2) {
      ImageLoader.drawOutlinedText(g, "凌风",
          GameCanvas.screenWidth / 2, 10, 0, -1, 17);
      ImageLoader.drawOutlinedText(g, "天威星", 10, 40,
          -1, 255, 0);
    }
    if (game.gameData.inventory.starIndex == 3) {
      ImageLoader.drawOutlinedText(g, "赵媛媛",
          GameCanvas.screenWidth / 2, 10, 0, -1, 17);
      ImageLoader.drawOutlinedText(g, "天慧星", 10, 40,
          -1, 255, 0);
    }
    ImageLoader.drawOutlinedText(g, "镶嵌星石", 10, 11,
        -1, 0, 0);
    ImageLoader.drawTransformed(g, game.jt2Image, (byte) 4,
        GameCanvas.screenWidth / 2 - 40, 15);
    ImageLoader.drawTransformed(g, game.jt2Image, (byte) 7,
        GameCanvas.screenWidth / 2 + 30, 15);

    GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 271, GameCanvas.screenWidth, 49);
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.panelImages[1], n << 4, 271, 0);
    }
    g.drawImage(game.lineImage, 0, 271, 0);
    ImageLoader.drawTransformed(g, game.lineImage, (byte) 2, 224, 271);

    // The ticker text comes from describeStarGod for the same index.
    this.game.drawScrollingLabel(g,
        0,
        GameTables.describeStarGod(game.gameData.inventory.starIndex), 18,
        GameCanvas.screenHeight - 70, GameCanvas.screenWidth - 25, 30);
    g.drawImage(game.goldIcon, 86, 287, 0);
    ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.money).toString(),
        game.digitsImage, 113, 292);
    g.drawImage(game.okLabelImage, 18, GameCanvas.screenHeight - 30, 0);
    g.drawImage(this.game.backLabelImage, GameCanvas.screenWidth - 35,
        GameCanvas.screenHeight - 30, 0);
    GameCanvas.drawFramedPanel(g, this.game.panelImages, 0, 0, GameCanvas.screenWidth,
        GameCanvas.screenHeight);
  }

  /**
   * Draws the item bag: the category tabs, a two-column grid of the current category with its
   * scroll bar and description, and, when open, the choice box or the detail view drawn over the
   * grid.
   */
  private void paintItemList(Graphics g) {
    GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 0, GameCanvas.screenWidth,
        GameCanvas.screenHeight - 30);
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.innerPanelImages[1], n << 4, 31, 0);
    }
    // Tabs 0 and 1 sit 80 pixels apart from x 13, and tab 2 sits at x 170. The selected image is
    // used for the tab that matches tab.
    for (int n = 0; n < 2; n++) {
      if (tab == n) {
        g.drawImage(game.itemTabsSelected[n], 13 + n * 80, 13, 0);
      } else {
        g.drawImage(game.itemTabs[n], 13 + n * 80, 13, 0);
      }
    }
    if (tab == 2) {
      g.drawImage(game.itemTabsSelected[2], 170, 13, 0);
    } else {
      g.drawImage(game.itemTabs[2], 170, 13, 0);
    }
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.innerPanelImages[1], n << 4, 239, 0);
    }
    switch (tab) {
      case 0:
        g.setColor(0x000000);
        if (game.gameData.inventory.equipItems != null) {
          // << binds tighter than >, so the test is length > 12. A list of 20 draws 12 cells, and
          // a list of 7 draws 7.
          int visible = game.gameData.inventory.equipItems.length > gridRows << 1 ? gridRows << 1
              : game.gameData.inventory.equipItems.length;
          // Cell n is at x 20 + (n % 2) * 110 and y 39 + 30 * (n / 2). For example, n 5 lands at
          // (130, 99), the right cell of the third row.
          for (int n = 0; n < visible; n++) {
            boolean selected = false;
            // Highlighting is off while the category is being picked or the detail view is open.
            if (row == n && !choosingTab && !detailOpen) {
              selected = true;
            }
            // The window can reach past the end when scroll moves by two and the last row is half
            // full, so cells past the list are skipped.
            if (n + scroll < game.gameData.inventory.equipItems.length) {
              if (game.gameData.inventory.equipItems[n + scroll].category == 0) {
                this.game.drawScrollingText(
                    g,
                    this.game.equipIcons[game.gameData.inventory.equipItems[n + scroll].kind
                        * 3
                        + game.gameData.inventory.equipItems[n + scroll].requiredLevel
                        % 3],
                    new StringBuffer(String.valueOf(
                            game.gameData.inventory.equipItems[n + scroll].name))
                        .append("X")
                        .append(
                            game.gameData.inventory.equipItems[n + scroll].count).toString(),
                    20 + n % 2 * 110, 39 + 30 * (n / 2),
                    60, selected);
              } else {
                this.game.drawScrollingText(
                    g,
                    this.game.equipIcons[9
                        + game.gameData.inventory.equipItems[n + scroll].category
                        * 3
                        + game.gameData.inventory.equipItems[n + scroll].requiredLevel
                        % 3],
                    new StringBuffer(String.valueOf(
                            game.gameData.inventory.equipItems[n + scroll].name))
                        .append("X")
                        .append(
                            game.gameData.inventory.equipItems[n + scroll].count).toString(),
                    20 + n % 2 * 110, 39 + 30 * (n / 2),
                    60, selected);
              }
            }
          }
          if (game.gameData.inventory.equipItems != null) {
            GameCanvas.drawScrollBar(g, row + scroll,
                game.gameData.inventory.equipItems.length, 225, 40, 8, 172);
          }
          this.game.drawScrollingLabel(g,
              0,
              GameTables
                  .describeArmor(game.gameData.inventory.equipItems[row + scroll]), 19,
              243, 205, 30);
        }
        break;
      case 1:
        g.setColor(0x000000);
        if (game.gameData.inventory.consumables != null) {
          int visible = game.gameData.inventory.consumables.length > gridRows << 1 ? gridRows << 1
              : game.gameData.inventory.consumables.length;
          for (int n = 0; n < visible; n++) {
            boolean selected = false;
            if (row == n && !choosingTab && !detailOpen) {
              selected = true;
            }
            if (n + scroll < game.gameData.inventory.consumables.length) {
              // Consumable kinds 0, 1, 2 and 7 use drug images 0 to 3; other kinds draw no cell.
              if (game.gameData.inventory.consumables[n + scroll].kind == 0) {
                this.game.drawScrollingText(
                    g,
                    this.game.drugImages[0],
                    new StringBuffer(String.valueOf(
                            game.gameData.inventory.consumables[n + scroll].name))
                        .append("X")
                        .append(
                            game.gameData.inventory.consumables[n + scroll].count).toString(),
                    20 + n % 2 * 110, 39 + 30 * (n / 2),
                    60, selected);
              } else if (game.gameData.inventory.consumables[n + scroll].kind == 1) {
                this.game.drawScrollingText(
                    g,
                    this.game.drugImages[1],
                    new StringBuffer(String.valueOf(
                            game.gameData.inventory.consumables[n + scroll].name))
                        .append("X")
                        .append(
                            game.gameData.inventory.consumables[n + scroll].count).toString(),
                    20 + n % 2 * 110, 39 + 30 * (n / 2),
                    60, selected);
              } else if (game.gameData.inventory.consumables[n + scroll].kind == 2) {
                this.game.drawScrollingText(
                    g,
                    this.game.drugImages[2],
                    new StringBuffer(String.valueOf(
                            game.gameData.inventory.consumables[n + scroll].name))
                        .append("X")
                        .append(
                            game.gameData.inventory.consumables[n + scroll].count).toString(),
                    20 + n % 2 * 110, 39 + 30 * (n / 2),
                    60, selected);
              } else if (game.gameData.inventory.consumables[n + scroll].kind == 7) {
                this.game.drawScrollingText(
                    g,
                    this.game.drugImages[3],
                    new StringBuffer(String.valueOf(
                            game.gameData.inventory.consumables[n + scroll].name))
                        .append("X")
                        .append(
                            game.gameData.inventory.consumables[n + scroll].count).toString(),
                    20 + n % 2 * 110, 39 + 30 * (n / 2),
                    60, selected);
              }
            }
          }
          GameCanvas.drawScrollBar(g, row + scroll, game.gameData.inventory.consumables.length,
              225, 40, 8, 172);
          this.game.drawScrollingLabel(g, 0,
              GameTables
                  .describeConsumable(game.gameData.inventory.consumables[row + scroll]),
              19, 243, 205, 30);
        }
        break;
      case 2:
        g.setColor(0x000000);
        if (game.gameData.inventory.specialItems != null) {
          int visible = game.gameData.inventory.specialItems.length > gridRows << 1 ? gridRows << 1
              : game.gameData.inventory.specialItems.length;
          for (int n = 0; n < visible; n++) {
            boolean selected = false;
            if (row == n && !choosingTab && !detailOpen) {
              selected = true;
            }
            if (n + scroll < game.gameData.inventory.specialItems.length) {
              // Special items pick their image by itemId: 13, 14, 15 and anything above 15 use
              // drug images 0, 4, 5 and 6. Ids below 13 draw nothing, and each id meets at most
              // one of the four tests.
              if (game.gameData.inventory.specialItems[n + scroll].itemId == 13) {
                this.game.drawScrollingText(
                    g,
                    this.game.drugImages[0],
                    new StringBuffer(String.valueOf(
                            game.gameData.inventory.specialItems[n + scroll].name))
                        .append("X")
                        .append(
                            game.gameData.inventory.specialItems[n + scroll].count).toString(),
                    20 + n % 2 * 110, 39 + 30 * (n / 2),
                    60, selected);
              }
              if (game.gameData.inventory.specialItems[n + scroll].itemId == 14) {
                this.game.drawScrollingText(
                    g,
                    this.game.drugImages[4],
                    new StringBuffer(String.valueOf(
                            game.gameData.inventory.specialItems[n + scroll].name))
                        .append("X")
                        .append(
                            game.gameData.inventory.specialItems[n + scroll].count).toString(),
                    20 + n % 2 * 110, 39 + 30 * (n / 2),
                    60, selected);
              }
              if (game.gameData.inventory.specialItems[n + scroll].itemId == 15) {
                this.game.drawScrollingText(
                    g,
                    this.game.drugImages[5],
                    new StringBuffer(String.valueOf(
                            game.gameData.inventory.specialItems[n + scroll].name))
                        .append("X")
                        .append(
                            game.gameData.inventory.specialItems[n + scroll].count).toString(),
                    20 + n % 2 * 110, 39 + 30 * (n / 2),
                    60, selected);
              }
              if (game.gameData.inventory.specialItems[n + scroll].itemId > 15) {
                this.game.drawScrollingText(
                    g,
                    this.game.drugImages[6],
                    new StringBuffer(String.valueOf(
                            game.gameData.inventory.specialItems[n + scroll].name))
                        .append("X")
                        .append(
                            game.gameData.inventory.specialItems[n + scroll].count).toString(),
                    20 + n % 2 * 110, 39 + 30 * (n / 2),
                    60, selected);
              }
            }
          }
          GameCanvas.drawScrollBar(g, row + scroll, game.gameData.inventory.specialItems.length,
              225, 40, 8, 172);
          this.game.drawScrollingLabel(g, 0,
              GameTables
                  .describeConsumable(game.gameData.inventory.specialItems[row + scroll]),
              19, 243, 205, 30);
        }
        break;
      case 3:
        g.setColor(0x000000);
        if (game.gameData.inventory.formulas != null) {
          int visible = game.gameData.inventory.formulas.length > gridRows << 1 ? gridRows << 1
              : game.gameData.inventory.formulas.length;
          for (int n = 0; n < visible; n++) {
            boolean selected = false;
            if (row == n && !choosingTab && !detailOpen) {
              selected = true;
            }
            if (n + scroll < game.gameData.inventory.formulas.length) {
              // Every formula uses the same formula image.
              this.game.drawScrollingText(g, this.game.formulaImage,
                  new StringBuffer(String.valueOf(
                          game.gameData.inventory.formulas[n + scroll].name)).append("X")
                      .append(game.gameData.inventory.formulas[n + scroll].count).toString(),
                  20 + n % 2 * 110, 39 + 30 * (n / 2), 60,
                  selected);
            }
          }
          GameCanvas.drawScrollBar(g, row + scroll, game.gameData.inventory.formulas.length,
              225, 40, 8, 172);
          this.game.drawScrollingLabel(g,
              0,
              GameTables
                  .describeConsumable(game.gameData.inventory.formulas[row + scroll]),
              19, 243, 205, 30);
        }
        break;
      case 4:
        g.setColor(0x000000);
        // Key items draw only the scroll bar and the description, with no grid cells.
        if (game.gameData.inventory.keyItems != null) {
          GameCanvas.drawScrollBar(g, row + scroll, game.gameData.inventory.keyItems.length,
              225, 40, 8, 172);
          this.game.drawScrollingLabel(g,
              0,
              GameTables.describeConsumable(game.gameData.inventory.keyItems[row + scroll]),
              19, 243, 205, 30);
        }
        break;
      default:
        break;
    }
    // While browsing, the markers frame the cell at row, using the grid math shifted 5 pixels left
    // and 1 up. A null list for the open category sets choosingTab here, during painting, so from
    // the next update the keys pick a category instead.
    if (!choosingTab && !detailOpen) {
      if (tab == 0) {
        if (game.gameData.inventory.equipItems != null) {
          this.game.drawCornerMarkers(g, this.game.cornerMarkerImage,
              15 + row % 2 * 110, 38 + 30 * (row / 2), 100);
        } else {
          choosingTab = true;
        }
      } else if (tab == 1) {
        if (game.gameData.inventory.consumables != null) {
          this.game.drawCornerMarkers(g, this.game.cornerMarkerImage,
              15 + row % 2 * 110, 38 + 30 * (row / 2), 100);
        } else {
          choosingTab = true;
        }
      } else if (tab == 2) {
        if (game.gameData.inventory.specialItems != null) {
          this.game.drawCornerMarkers(g, this.game.cornerMarkerImage,
              15 + row % 2 * 110, 38 + 30 * (row / 2), 100);
        } else {
          choosingTab = true;
        }
      } else if (tab == 3) {
        if (game.gameData.inventory.formulas != null) {
          this.game.drawCornerMarkers(g, this.game.cornerMarkerImage,
              15 + row % 2 * 110, 38 + 30 * (row / 2), 100);
        } else {
          choosingTab = true;
        }
      } else if (tab == 4) {
        if (game.gameData.inventory.keyItems != null) {
          this.game.drawCornerMarkers(g, this.game.cornerMarkerImage,
              15 + row % 2 * 110, 38 + 30 * (row / 2), 100);
        } else {
          choosingTab = true;
        }
      }
    }
    // The choice box lists popupItems with popupCursor marked; each category passes the same
    // arguments.
    if (this.popupOpen) {
      if (tab == 0) {
        this.game.drawChoiceBox(g, this.game.backgroundTiles[0], this.game.panelImages,
            popupItems.length, this.popupCursor, null, this.popupItems);
      } else if (tab == 1) {
        this.game.drawChoiceBox(g, this.game.backgroundTiles[0], this.game.panelImages,
            popupItems.length, this.popupCursor, null, this.popupItems);
      } else if (tab == 3) {
        this.game.drawChoiceBox(g, this.game.backgroundTiles[0], this.game.panelImages,
            popupItems.length, this.popupCursor, null, this.popupItems);
      } else {
        this.game.drawChoiceBox(g, this.game.backgroundTiles[0], this.game.panelImages,
            popupItems.length, this.popupCursor, null, this.popupItems);
      }
    }
    if (detailOpen) {
      // Equipment detail shows the status layout with max hp and max mp alone and, when the item
      // fits, the change beside each total. The checks, the preview and equipping in updateItems
      // all use the item's category as the slot.
      if (tab == 0) {
        GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 0, GameCanvas.screenWidth,
            112);
        g.setClip(17, 10, 84, 92);
        // Even ids and id 3 draw at x 17, and id 1 at x 101, the same points as on the status
        // screen.
        if (game.gameData.partyMembers[heroIndex] % 2 == 0)
          game.portraitSprites[game.gameData.partyMembers[heroIndex]].draw(g,
              17, 100);
        else {
          if (game.gameData.partyMembers[heroIndex] == 3)
            game.portraitSprites[game.gameData.partyMembers[heroIndex]]
                .draw(g, 17, 100);
          else
            game.portraitSprites[game.gameData.partyMembers[heroIndex]]
                .draw(g, 101, 100);
        }
        GameCanvas.drawFramedPanel(g, game.innerPanelImages, 17, 10, 84,
            92);

        ImageLoader
            .drawDigits(g, "1", game.statDigitsImage, 29, 102);
        ImageLoader
            .drawDigits(g, "3", game.statDigitsImage, 81, 102);
        ImageLoader.drawTransformed(g, game.jt2Image,
            (byte) 4, 37, 102);
        ImageLoader.drawTransformed(g, game.jt2Image,
            (byte) 7, 72, 102);
        g.drawImage(
            game.armorIcons[game.gameData.partyMembers[heroIndex]], 145, 12,
            0);
        g.drawImage(game.levelLabelImage, 113, 35, 0);
        ImageLoader.drawDigits(
            g,
            new StringBuffer().append(
                    game.gameData.getLevel(game.gameData.partyMembers[heroIndex]))
                .toString(), game.digitsImage, 130, 35);

        for (int n = 0; n < 3; n++) {
          g.drawImage(game.statIcons[n], 114,
              47 + n * 18, 0);
        }
        ImageLoader.drawDigits(g,
            new StringBuffer().append(
                    game.gameData.calcMaxHp(game.gameData.partyMembers[heroIndex]))
                .toString(), game.hpDigitsImage, 156, 50);
        ImageLoader.drawDigits(g,
            new StringBuffer().append(
                    game.gameData.calcMaxMp(game.gameData.partyMembers[heroIndex]))
                .toString(), game.mpDigitsImage, 156, 68);
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.getExpLeft(game.gameData.partyMembers[heroIndex])).append("/")
            .append(game.gameData.getExpNeeded(game.gameData.partyMembers[heroIndex])).toString(),
            game.digitsImage, 156, 86);
        GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 112, GameCanvas.screenWidth,
            160);
        for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
          g.drawImage(game.innerPanelImages[1], n << 4, 112, 0);
        }
        for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
          g.drawImage(game.panelImages[1], n << 4, 245, 0);
        }

        for (int n = 0; n < 5; n++) {
          g.drawImage(game.statIcons[n + 3], 13,
              127 + n * 25, 0);
        }
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.calcAttack(game.gameData.partyMembers[heroIndex])).toString(),
            game.statDigitsImage, 70, 132);
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.calcDefense(game.gameData.partyMembers[heroIndex])).toString(),
            game.statDigitsImage, 70, 157);
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.calcCritRate(game.gameData.partyMembers[heroIndex])).toString(),
            game.statDigitsImage, 70, 182);
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.calcEvasionRate(game.gameData.partyMembers[heroIndex])).toString(),
            game.statDigitsImage, 70, 207);

        if (game.gameData.inventory.starLevels[game.gameData.partyMembers[heroIndex]] > 0)
          g.drawString("<已激活>", 70, 228, 0);
        else
          g.drawString("<未激活>", 70, 228, 0);

        String status;

        // These mirror the checks in updateItems that decide whether equipping is allowed. The stat
        // change is shown only when both pass.
        if (game.gameData.inventory.equipItems[row + scroll].category == 0
            && game.gameData.inventory.equipItems[row + scroll].kind != game.gameData
            .getWeaponKind(game.gameData.partyMembers[heroIndex])) {
          status = "当前主角不能装备";
        } else if (game.gameData.inventory.equipItems[row + scroll].requiredLevel > game.gameData
            .getLevel(game.gameData.partyMembers[heroIndex])) {
          status = "主角等级未达到";
        } else {
          // Each difference is the preview total with the item in slot category minus the current
          // total. Hp and mp differences go at x 200, and the four combat stats at x 108 next to
          // their values.
          int maxHpDiff = game.gameData.previewMaxHp(game.gameData.partyMembers[heroIndex],
              game.gameData.inventory.equipItems[row + scroll].category,
              game.gameData.inventory.equipItems[row + scroll].itemId, 0)
              - game.gameData.calcMaxHp(game.gameData.partyMembers[heroIndex]);
          int maxMpDiff = game.gameData.previewMaxMp(game.gameData.partyMembers[heroIndex],
              game.gameData.inventory.equipItems[row + scroll].category,
              game.gameData.inventory.equipItems[row + scroll].itemId, 0)
              - game.gameData.calcMaxMp(game.gameData.partyMembers[heroIndex]);
          int attackDiff = game.gameData.previewAttack(game.gameData.partyMembers[heroIndex],
              game.gameData.inventory.equipItems[row + scroll].category,
              game.gameData.inventory.equipItems[row + scroll].itemId, 0)
              - game.gameData.calcAttack(game.gameData.partyMembers[heroIndex]);
          int defenseDiff = game.gameData.previewDefense(game.gameData.partyMembers[heroIndex],
              game.gameData.inventory.equipItems[row + scroll].category,
              game.gameData.inventory.equipItems[row + scroll].itemId, 0)
              - game.gameData.calcDefense(game.gameData.partyMembers[heroIndex]);
          int critDiff = game.gameData.previewCritRate(game.gameData.partyMembers[heroIndex],
              game.gameData.inventory.equipItems[row + scroll].category,
              game.gameData.inventory.equipItems[row + scroll].itemId, 0)
              - game.gameData.calcCritRate(game.gameData.partyMembers[heroIndex]);
          int evasionDiff = game.gameData.previewEvasionRate(game.gameData.partyMembers[heroIndex],
              game.gameData.inventory.equipItems[row + scroll].category,
              game.gameData.inventory.equipItems[row + scroll].itemId, 0)
              - game.gameData.calcEvasionRate(game.gameData.partyMembers[heroIndex]);
          if (maxHpDiff >= 0) {
            ImageLoader.drawDigits(g, new StringBuffer().append("+")
                .append(maxHpDiff).toString(), game.mpDigitsImage, 200,
                50);
          } else {
            ImageLoader.drawDigits(g,
                new StringBuffer().append(maxHpDiff).toString(),
                game.mpDigitsImage, 200, 50);
          }
          if (maxMpDiff >= 0) {
            ImageLoader.drawDigits(g, new StringBuffer().append("+")
                .append(maxMpDiff).toString(), game.mpDigitsImage, 200,
                68);
          } else {
            ImageLoader.drawDigits(g,
                new StringBuffer().append(maxMpDiff).toString(),
                game.mpDigitsImage, 200, 68);
          }
          if (attackDiff >= 0) {
            ImageLoader.drawDigits(g, new StringBuffer().append("+")
                .append(attackDiff).toString(), game.mpDigitsImage, 108,
                132);
          } else {
            ImageLoader.drawDigits(g,
                new StringBuffer().append(attackDiff).toString(),
                game.mpDigitsImage, 108, 132);
          }
          if (defenseDiff >= 0) {
            ImageLoader.drawDigits(g, new StringBuffer().append("+")
                .append(defenseDiff).toString(), game.mpDigitsImage, 108,
                157);
          } else {
            ImageLoader.drawDigits(g,
                new StringBuffer().append(defenseDiff).toString(),
                game.mpDigitsImage, 108, 157);
          }
          if (critDiff >= 0) {
            ImageLoader.drawDigits(g, new StringBuffer().append("+")
                .append(critDiff).toString(), game.mpDigitsImage, 108,
                182);
          } else {
            ImageLoader.drawDigits(g,
                new StringBuffer().append(critDiff).toString(),
                game.mpDigitsImage, 108, 182);
          }
          if (evasionDiff >= 0) {
            ImageLoader.drawDigits(g, new StringBuffer().append("+")
                .append(evasionDiff).toString(), game.mpDigitsImage, 108,
                207);
          } else {
            ImageLoader.drawDigits(g, new StringBuffer().append(
                evasionDiff).toString(), game.mpDigitsImage, 108, 207);
          }
          status = "可以装备";
        }
        // The status line holds the refusal text when a check fails and the can-equip text
        // otherwise, drawn at half the screen width.
        ImageLoader.drawOutlinedText(g, status,
            GameCanvas.screenWidth >> 1, 250, 0xEE7217, 0xFFE25C,
            17);
      } else if (tab == 1) {
        // Consumable detail shows the member's current and maximum hp and mp, experience and
        // combat stats, with the item's description below.
        GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 0, GameCanvas.screenWidth,
            112);

        g.setClip(17, 10, 84, 92);
        if (game.gameData.partyMembers[heroIndex] % 2 == 0)
          game.portraitSprites[game.gameData.partyMembers[heroIndex]].draw(g,
              17, 100);
        else {
          if (game.gameData.partyMembers[heroIndex] == 3)
            game.portraitSprites[game.gameData.partyMembers[heroIndex]]
                .draw(g, 17, 100);
          else
            game.portraitSprites[game.gameData.partyMembers[heroIndex]]
                .draw(g, 101, 100);
        }
        GameCanvas.drawFramedPanel(g, game.innerPanelImages, 17, 10, 84,
            92);

        ImageLoader
            .drawDigits(g, "1", game.statDigitsImage, 29, 102);
        ImageLoader
            .drawDigits(g, "3", game.statDigitsImage, 81, 102);
        ImageLoader.drawTransformed(g, game.jt2Image,
            (byte) 4, 37, 102);
        ImageLoader.drawTransformed(g, game.jt2Image,
            (byte) 7, 72, 102);
        g.drawImage(
            game.armorIcons[game.gameData.partyMembers[heroIndex]], 145, 12,
            0);

        g.drawImage(this.game.levelLabelImage, 113, 35, 0);
        ImageLoader.drawDigits(
            g,
            new StringBuffer().append(
                    game.gameData.getLevel(game.gameData.partyMembers[heroIndex]))
                .toString(), game.digitsImage, 130, 35);
        for (int n = 0; n < 3; n++) {
          g.drawImage(game.statIcons[n], 114,
              47 + n * 18, 0);
        }
        ImageLoader.drawDigits(
            g,
            game.gameData.getHp(game.gameData.partyMembers[heroIndex]) + "/"
                + game.gameData.calcMaxHp(game.gameData.partyMembers[heroIndex]),
            game.hpDigitsImage, 156, 50);
        ImageLoader.drawDigits(
            g,
            game.gameData.getMp(game.gameData.partyMembers[heroIndex]) + "/"
                + game.gameData.calcMaxMp(game.gameData.partyMembers[heroIndex]),
            game.mpDigitsImage, 156, 68);
        ImageLoader.drawDigits(
            g,
            game.gameData.getExpLeft(game.gameData.partyMembers[heroIndex]) + "/"
                + game.gameData.getExpNeeded(game.gameData.partyMembers[heroIndex]), game.digitsImage,
            156, 86);
        GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 112, GameCanvas.screenWidth,
            160);
        for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
          g.drawImage(game.innerPanelImages[1], n << 4, 112, 0);
        }
        for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
          g.drawImage(game.panelImages[1], n << 4, 245, 0);
        }

        for (int n = 0; n < 5; n++) {
          g.drawImage(game.statIcons[n + 3], 13,
              127 + n * 25, 0);
        }
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.calcAttack(game.gameData.partyMembers[heroIndex])).toString(),
            game.statDigitsImage, 70, 132);
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.calcDefense(game.gameData.partyMembers[heroIndex])).toString(),
            game.statDigitsImage, 70, 157);
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.calcCritRate(game.gameData.partyMembers[heroIndex])).toString(),
            game.statDigitsImage, 70, 182);
        ImageLoader.drawDigits(g, new StringBuffer().append(
                game.gameData.calcEvasionRate(game.gameData.partyMembers[heroIndex])).toString(),
            game.statDigitsImage, 70, 207);

        if (game.gameData.inventory.starLevels[heroIndex] > 0)
          g.drawString("<已激活>", 70, 228, 0);
        else
          g.drawString("<未激活>", 70, 228, 0);
        this.game.drawScrollingLabel(g,
            0,
            GameTables.describeConsumable(game.gameData.inventory.consumables[row
                + scroll]), 30, 250, 180, 30);

      } else if (tab == 3) {
        // Formula detail shows the formula name at the top, then one row per material found and a
        // courage row, 30 pixels apart from y 85, with the description in the ticker.
        GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 0, GameCanvas.screenWidth, 239);
        for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
          g.drawImage(game.innerPanelImages[1], n << 4, 31, 0);
        }
        GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 239, GameCanvas.screenWidth, 32);
        GameCanvas.drawTiled48(g, game.backgroundTiles[2], 0, 239, GameCanvas.screenWidth, 16);
        if (game.gameData.inventory.formulas != null) {
          g.drawString(game.gameData.inventory.formulas[row + scroll].name, 100, 5, 0);
          g.drawString("材料", 50, 45, 0);
          g.drawString("数量", 150, 45, 0);

          // materialSlots hold positions in entries, or -1 when findItemRow found nothing. Each
          // formula needs one of each material plus one courage, hence the "/1".
          if (materialSlots[0] != -1) {
            g.drawString(game.gameData.inventory.entries[materialSlots[0]].name, 50, 85, 0);
            g.drawString(new StringBuffer().append(
                    game.gameData.inventory.entries[materialSlots[0]].count).append("/1").toString(),
                150, 85, 0);
          }
          if (materialSlots[1] != -1) {
            g.drawString(game.gameData.inventory.entries[materialSlots[1]].name, 50, 115, 0);
            g.drawString(new StringBuffer(String.valueOf(
                        game.gameData.inventory.entries[materialSlots[1]].count)).append("/1")
                    .toString(),
                150, 115, 0);
          }
          g.drawString("胆魄值", 50, 145, 0);
          g.drawString(new StringBuffer(String.valueOf(game.gameData.courage))
              .append("/1").toString(), 150, 145, 0);
          this.game.drawScrollingLabel(g,
              0,
              GameTables
                  .describeConsumable(game.gameData.inventory.formulas[row + scroll]),
              30, 250, 180, 30);
        }
      }

    }
    // The footer is drawn after every category and view, then the outer frame.
    GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 271, GameCanvas.screenWidth, 49);
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.panelImages[1], n << 4, 271, 0);
    }
    g.drawImage(game.lineImage, 0, 271, 0);
    ImageLoader.drawTransformed(g, game.lineImage, (byte) 2, 224, 271);

    g.drawImage(game.goldIcon, 86, 287, 0);
    ImageLoader.drawDigits(g, new StringBuffer().append(
            game.gameData.money).toString(),
        game.digitsImage, 113, 292);

    g.drawImage(game.okLabelImage, 18, 284, 0);
    g.drawImage(this.game.backLabelImage, 181, 284, 0);
    GameCanvas.drawFramedPanel(g, game.panelImages, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  /**
   * Handles bag input. In category choice, left and right cycle tab through 0, 1 and 2, OK enters
   * the category when its list is not null, and fire or cancel go back to the bar. Otherwise each
   * category runs its own handler: the choice box first if it is open, then the detail view if it
   * is open, then grid movement.
   */
  private void updateItems() {
    if (choosingTab) {
      if (GameCanvas.keyLeft) {
        GameCanvas.resetKeys();
        this.tab--;
        if (this.tab < 0) {
          this.tab = 2;
        }
        scroll = 0;
        row = 0;
      } else if (GameCanvas.keyRight) {
        GameCanvas.resetKeys();
        this.tab++;
        if (this.tab > 2) {
          this.tab = 0;
        }
        scroll = 0;
        row = 0;
      } else if (GameCanvas.keyOk) {
        GameCanvas.resetKeys();
        // OK on a category whose list is null leaves choosingTab set, so nothing happens.
        switch (this.tab) {
          case 0:
            if (game.gameData.inventory.equipItems == null) {
              break;
            }
            choosingTab = false;
            break;
          case 1:
            if (game.gameData.inventory.consumables == null) {
              break;
            }
            choosingTab = false;
            break;
          case 2:
            if (game.gameData.inventory.specialItems == null) {
              break;
            }
            choosingTab = false;
            break;
          case 3:
            if (game.gameData.inventory.formulas == null) {
              break;
            }
            choosingTab = false;
            break;
          case 4:
            if (game.gameData.inventory.keyItems == null) {
              break;
            }
            choosingTab = false;
            break;
          default:
            break;
        }
      } else if (GameCanvas.keyFire || GameCanvas.keyCancel) {
        GameCanvas.resetKeys();
        // Leaving resets the grid cursor, while the category stays as it was.
        menuOpen = true;
        scroll = 0;
        row = 0;
      }
      return;
    }
    switch (tab) {
      case 0:
        if (popupOpen) {
          if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            popupCursor--;
            if (popupCursor < 0) {
              popupCursor = 0;
            }
          } else if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            popupCursor++;
            if (popupCursor > popupItems.length - 1) {
              popupCursor = popupItems.length - 1;
            }
          } else if (GameCanvas.keyOk || GameCanvas.keyFire) {
            GameCanvas.resetKeys();
            // Entry 0 opens the detail view; entry 1 sells.
            if (popupCursor == 0) {
              popupOpen = false;
              detailOpen = true;
            } else {
              // Selling pays half the price, rounded down by the shift: a price of 150 gives 75.
              // The cursor is reset because the item may leave the list and shift the rest.
              this.game.gameData.money += game.gameData.inventory.equipItems[row + scroll].price >> 1;
              // Equipment is removed by its position in equipItems, while the other categories
              // remove by itemId.
              game.gameData.inventory.removeEquip(row + scroll, 1);
              popupOpen = false;
              row = 0;
              scroll = 0;
            }
          } else if (GameCanvas.keyCancel) {
            // Cancel closes the box and resets the cursor.
            popupOpen = false;
            row = 0;
            scroll = 0;
          }
          return;
        }
        if (detailOpen) {
          if (GameCanvas.keyOk || GameCanvas.keyFire) {
            GameCanvas.resetKeys();
            // These are the same two checks as on the equipment screen. On success the item goes
            // into slot category with 0 as the last argument, and the detail view closes.
            if (game.gameData.inventory.equipItems[row + scroll].category == 0
                && game.gameData.inventory.equipItems[row + scroll].kind != game.gameData
                .getWeaponKind(game.gameData.partyMembers[heroIndex])) {
              message = "当前主角不能装备";
              messageShown = true;
            } else if (game.gameData.inventory.equipItems[row + scroll].requiredLevel > game.gameData
                .getLevel(game.gameData.partyMembers[heroIndex])) {
              message = "主角等级未达到";
              messageShown = true;
            } else {
              game.gameData.equip(game.gameData.partyMembers[heroIndex],
                  game.gameData.inventory.equipItems[row + scroll].category,
                  game.gameData.inventory.equipItems[row + scroll].itemId, 0);
              detailOpen = false;
              row = 0;
              scroll = 0;
            }
          } else {
            // In the detail view, key1Pressed and key3Pressed change which member the comparison is for,
            // without leaving the view.
            if (GameCanvas.key1Pressed) {
              GameCanvas.resetKeys();
              heroIndex--;
              if (heroIndex < 0) {
                heroIndex = game.gameData.partyMembers.length - 1;
              }
            } else if (GameCanvas.key3Pressed) {
              GameCanvas.resetKeys();
              heroIndex++;
              if (heroIndex > game.gameData.partyMembers.length - 1) {
                heroIndex = 0;
              }
            } else if (GameCanvas.keyCancel) {
              GameCanvas.resetKeys();
              detailOpen = false;
              return;
            }
          }
          return;
        }
        // While browsing, the arrows move the grid cursor, and OK opens the equip-or-sell box at
        // entry 0.
        if (game.gameData.inventory.equipItems != null) {
          moveGridCursor(game.gameData.inventory.equipItems.length);
        }
        if (GameCanvas.keyOk || GameCanvas.keyFire) {
          GameCanvas.resetKeys();
          popupOpen = true;
          popupItems = new String[2];
          popupItems[0] = "装备";
          popupItems[1] = "出售";
          popupCursor = 0;
        } else if (GameCanvas.keyCancel) {
          GameCanvas.resetKeys();
          choosingTab = true;
        }
        break;
      case 1:
        if (popupOpen) {
          if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            this.popupCursor--;
            if (this.popupCursor < 0) {
              this.popupCursor = 0;
            }
          } else if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            this.popupCursor++;
            if (this.popupCursor > popupItems.length - 1) {
              this.popupCursor = popupItems.length - 1;
            }
          } else if (GameCanvas.keyOk || GameCanvas.keyFire) {
            GameCanvas.resetKeys();
            if (this.popupCursor == 0) {
              popupOpen = false;
              detailOpen = true;
            } else {
              // Consumables sell for half the price and are removed by itemId.
              this.game.gameData.money += game.gameData.inventory.consumables[row + scroll].price >> 1;
              game.gameData.inventory.removeItem(game.gameData.inventory.consumables[row + scroll].itemId, 1);
              popupOpen = false;
              row = 0;
              scroll = 0;
            }
          } else if (GameCanvas.keyCancel) {
            popupOpen = false;
            row = 0;
            scroll = 0;
          }
          return;
        }

        if (detailOpen) {
          if (GameCanvas.keyOk || GameCanvas.keyFire) {
            GameCanvas.resetKeys();
            // Target 0 acts on the selected member only. Kinds 0 and 1 need that member's
            // getHp above zero and show a refusal otherwise. Kinds 2 and 3 always apply. Any
            // other kind is refused.
            if (game.gameData.inventory.consumables[row + scroll].target == 0) {
              if (game.gameData.inventory.consumables[row + scroll].kind == 0) {
                if (game.gameData.getHp(game.gameData.partyMembers[heroIndex]) > 0) {
                  // useItem takes the position in partyMembers (heroIndex), not the member id.
                  // It runs before removeItem, which can shift the list the item was read from.
                  game.gameData.useItem(game.gameData.inventory.consumables[row + scroll],
                      heroIndex);
                  game.gameData.inventory.removeItem(
                      game.gameData.inventory.consumables[row + scroll].itemId, 1);
                  detailOpen = false;
                  row = 0;
                  scroll = 0;
                  return;
                }
                message = "不能使用";
                messageShown = true;
              } else if (game.gameData.inventory.consumables[row + scroll].kind == 1) {
                if (game.gameData.getHp(game.gameData.partyMembers[heroIndex]) > 0) {
                  game.gameData.useItem(game.gameData.inventory.consumables[row + scroll],
                      heroIndex);
                  game.gameData.inventory.removeItem(
                      game.gameData.inventory.consumables[row + scroll].itemId, 1);
                  detailOpen = false;
                  row = 0;
                  scroll = 0;
                  return;
                }
                message = "不能使用";
                messageShown = true;
              } else if (game.gameData.inventory.consumables[row + scroll].kind == 2) {
                game.gameData.useItem(game.gameData.inventory.consumables[row + scroll], heroIndex);
                game.gameData.inventory.removeItem(game.gameData.inventory.consumables[row + scroll].itemId,
                    1);
                detailOpen = false;
                row = 0;
                scroll = 0;
                return;
              } else if (game.gameData.inventory.consumables[row + scroll].kind == 3) {
                game.gameData.useItem(game.gameData.inventory.consumables[row + scroll], heroIndex);
                game.gameData.inventory.removeItem(game.gameData.inventory.consumables[row + scroll].itemId,
                    1);
                detailOpen = false;
                row = 0;
                scroll = 0;
              } else {
                message = "不能使用";
                messageShown = true;
              }
            } else {
              // items for the whole party work on every member still alive
              if (game.gameData.inventory.consumables[row + scroll].kind == 0) {
                // useItem is given the position n, while getHp is given the member id at that
                // position, matching the single-member calls above.
                for (int n = 0; n < game.gameData.partyMembers.length; n++) {
                  if (game.gameData.getHp(game.gameData.partyMembers[n]) > 0) {
                    game.gameData.useItem(
                        game.gameData.inventory.consumables[row + scroll], n);
                  }
                }
                game.gameData.inventory.removeItem(game.gameData.inventory.consumables[row + scroll].itemId,
                    1);
                detailOpen = false;
                row = 0;
                scroll = 0;
                return;
              } else if (game.gameData.inventory.consumables[row + scroll].kind == 1) {
                for (int n = 0; n < game.gameData.partyMembers.length; n++) {
                  if (game.gameData.getHp(game.gameData.partyMembers[n]) > 0) {
                    game.gameData.useItem(
                        game.gameData.inventory.consumables[row + scroll], n);
                  }
                }
                game.gameData.inventory.removeItem(game.gameData.inventory.consumables[row + scroll].itemId,
                    1);
                detailOpen = false;
                row = 0;
                scroll = 0;
                return;
              } else if (game.gameData.inventory.consumables[row + scroll].kind == 2) {
                for (int n = 0; n < game.gameData.partyMembers.length; n++) {
                  if (game.gameData.getHp(game.gameData.partyMembers[n]) > 0) {
                    game.gameData.useItem(
                        game.gameData.inventory.consumables[row + scroll], n);
                  }
                }
                game.gameData.inventory.removeItem(game.gameData.inventory.consumables[row + scroll].itemId,
                    1);
                detailOpen = false;
                row = 0;
                scroll = 0;
                return;
              } else if (game.gameData.inventory.consumables[row + scroll].kind == 3) {
                for (int n = 0; n < game.gameData.partyMembers.length; n++) {
                  if (game.gameData.getHp(game.gameData.partyMembers[n]) > 0) {
                    game.gameData.useItem(
                        game.gameData.inventory.consumables[row + scroll], n);
                  }
                }
                game.gameData.inventory.removeItem(game.gameData.inventory.consumables[row + scroll].itemId,
                    1);
                detailOpen = false;
                row = 0;
                scroll = 0;
                return;
              } else {
                message = "不能使用";
                messageShown = true;
              }
            }
          } else {
            // In the detail view, key1Pressed and key3Pressed change the member the item would be
            // used on, and cancel closes the view.
            if (GameCanvas.key1Pressed) {
              GameCanvas.resetKeys();
              heroIndex--;
              if (heroIndex < 0) {
                heroIndex = game.gameData.partyMembers.length - 1;
              }
            } else if (GameCanvas.key3Pressed) {
              GameCanvas.resetKeys();
              heroIndex++;
              if (heroIndex > game.gameData.partyMembers.length - 1) {
                heroIndex = 0;
              }
            } else if (GameCanvas.keyCancel) {
              GameCanvas.resetKeys();
              detailOpen = false;
              return;
            }
          }
          return;
        }

        if (game.gameData.inventory.consumables != null) {
          moveGridCursor(game.gameData.inventory.consumables.length);
        }
        // OK opens the use-or-sell box at entry 0.
        if (GameCanvas.keyOk || GameCanvas.keyFire) {
          GameCanvas.resetKeys();
          popupOpen = true;
          popupItems = new String[2];
          popupItems[0] = "使用";
          popupItems[1] = "出售";
          popupCursor = 0;
        } else if (GameCanvas.keyCancel) {
          GameCanvas.resetKeys();
          choosingTab = true;
        }
        break;
      case 2:
        // For special items, the box only moves its cursor, and browsing reads only the arrows and
        // cancel.
        if (popupOpen) {
          if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            this.popupCursor--;
            if (this.popupCursor < 0) {
              this.popupCursor = 0;
            }
          } else if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            this.popupCursor++;
            if (this.popupCursor > popupItems.length - 1) {
              this.popupCursor = popupItems.length - 1;
            }
          }
          return;
        }
        moveGridCursor(game.gameData.inventory.specialItems.length);
        if (GameCanvas.keyCancel) {
          GameCanvas.resetKeys();
          choosingTab = true;
        }
        break;
      case 3:
        if (popupOpen) {
          if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            popupCursor--;
            if (popupCursor < 0) {
              popupCursor = 0;
            }
          } else if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            popupCursor++;
            if (popupCursor > popupItems.length - 1) {
              popupCursor = popupItems.length - 1;
            }
          } else if (GameCanvas.keyOk || GameCanvas.keyFire) {
            GameCanvas.resetKeys();
            // Entry 0 looks up both materials in entries by item id and opens the detail view.
            // restartLabelScroll makes the ticker start again for the formula text.
            if (this.popupCursor == 0) {
              popupOpen = false;
              materialSlots[0] = game.gameData.inventory.findItemRow(game.gameData.inventory.formulas[row + scroll].materialA);
              materialSlots[1] = game.gameData.inventory.findItemRow(game.gameData.inventory.formulas[row + scroll].materialB);
              detailOpen = true;
              game.restartLabelScroll = true;
            } else {
              // Formulas sell for half the price and are removed by itemId.
              this.game.gameData.money += game.gameData.inventory.formulas[row + scroll].price >> 1;
              game.gameData.inventory.removeItem(game.gameData.inventory.formulas[row + scroll].itemId, 1);
              popupOpen = false;
              row = 0;
              scroll = 0;
            }
          } else if (GameCanvas.keyCancel) {
            popupOpen = false;
            row = 0;
            scroll = 0;
          }
          return;
        }
        if (detailOpen) {
          if (GameCanvas.keyOk || GameCanvas.keyFire) {
            GameCanvas.resetKeys();
            // Crafting needs both materials found with a count above zero, and courage above zero.
            // It then adds an amount from randomInRange(1, 5) of the product, takes one of each
            // material and uses up one courage.
            if (materialSlots[0] < 0 || materialSlots[1] < 0) {
              message = "材料不够";
              messageShown = true;
              return;
            } else if (game.gameData.inventory.entries[materialSlots[0]].count <= 0
                || game.gameData.inventory.entries[materialSlots[1]].count <= 0) {
              message = "材料不够";
              messageShown = true;
              return;
            } else if (game.gameData.courage <= 0) {
              message = "胆魄值不够";
              messageShown = true;
              return;
            } else {
              // The product is added as equipment through addEquipment with the random amount.
              // Then each material loses one, courage drops by one, and the message box shows
              // success.
              int amount = ImageLoader.randomInRange(1, 5);
              game.gameData.inventory.addEquipment(
                  game.gameData.inventory.formulas[row + scroll].productId, amount, 1);
              game.gameData.inventory.removeItem(
                  game.gameData.inventory.formulas[row + scroll].materialA, 1);
              game.gameData.inventory.removeItem(
                  game.gameData.inventory.formulas[row + scroll].materialB, 1);
              this.game.gameData.courage--;
              row = 0;
              scroll = 0;
              message = "合成成功";
              messageShown = true;
              return;
            }
          } else if (GameCanvas.keyCancel) {
            GameCanvas.resetKeys();
            detailOpen = false;
            return;
          }
          return;
        }
        if (game.gameData.inventory.formulas != null) {
          moveGridCursor(game.gameData.inventory.formulas.length);
        }
        // OK opens the craft-or-sell box at entry 0.
        if (GameCanvas.keyOk || GameCanvas.keyFire) {
          GameCanvas.resetKeys();
          popupOpen = true;
          popupItems = new String[2];
          popupItems[0] = "合成";
          popupItems[1] = "出售";
          popupCursor = 0;
        } else if (GameCanvas.keyCancel) {
          GameCanvas.resetKeys();
          choosingTab = true;
        }
        break;
      case 4:
        if (popupOpen) {
          if (GameCanvas.keyUp) {
            GameCanvas.resetKeys();
            this.popupCursor--;
            if (this.popupCursor < 0) {
              this.popupCursor = 0;
            }
          } else if (GameCanvas.keyDown) {
            GameCanvas.resetKeys();
            this.popupCursor++;
            if (this.popupCursor > popupItems.length - 1) {
              this.popupCursor = popupItems.length - 1;
            }
          } else if (GameCanvas.keyOk || GameCanvas.keyFire) {
            GameCanvas.resetKeys();
            // Here entry 0 sells and entry 1 closes the box without selling, the reverse of the
            // order in the other categories.
            if (popupCursor == 0) {
              game.gameData.money += game.gameData.inventory.keyItems[row + scroll].price >> 1;
              game.gameData.inventory.removeItem(game.gameData.inventory.keyItems[row + scroll].itemId, 1);
              popupOpen = false;
              row = 0;
              scroll = 0;
            } else {
              popupOpen = false;
            }
          } else if (GameCanvas.keyCancel) {
            popupOpen = false;
            row = 0;
            scroll = 0;
          }
          return;
        }

        if (game.gameData.inventory.keyItems != null) {
          moveGridCursor(game.gameData.inventory.keyItems.length);
        }
        // OK opens the sell box at entry 0.
        if (GameCanvas.keyOk || GameCanvas.keyFire) {
          GameCanvas.resetKeys();
          popupOpen = true;
          popupItems = new String[2];
          popupItems[0] = "出售";
          popupItems[1] = "不出售";
          popupCursor = 0;
        } else if (GameCanvas.keyCancel) {
          GameCanvas.resetKeys();
          choosingTab = true;
        }
        break;
      default:
        break;
    }
  }

  // Moves the cursor in the two-column item grid.
  private void moveGridCursor(int itemCount) {
    int visible;
    // Up moves one grid row, two items back. On the top row it scrolls back two, or goes to the
    // very first item when scroll is 0 or 1.
    if (GameCanvas.keyUp) {
      GameCanvas.resetKeys();
      if (row <= 1) {
        if (scroll <= 1) {
          row = 0;
          scroll = 0;
        } else {
          scroll = scroll - 2;
        }
      } else {
        row = row - 2;
      }
      game.restartLabelScroll = true;
    } else if (GameCanvas.keyDown) {
      GameCanvas.resetKeys();
      // visible is the number of cells on screen, the smaller of itemCount and 12. When the cursor
      // is on the bottom visible row and the item two ahead exists, down scrolls by one grid row.
      // Example: with 15 items, row 10 and scroll 0, down scrolls to 2 and then to 4, selecting 12
      // and then 14.
      visible = itemCount > gridRows << 1 ? gridRows << 1 : itemCount;
      if (row >= visible - 2) {
        if (row + scroll < itemCount - 2) {
          scroll += 2;
        } else if (row + scroll == itemCount - 2) {
          // When the selected item is second to last, down moves to the last one. From the left
          // column, row moves right; from the right column, the last item sits in the next row, so
          // row steps left and scroll adds two. Example: 13 items, row 11, scroll 0 ends with row
          // 10, scroll 2, selecting item 12.
          if (row % 2 == 0) {
            row++;
          } else {
            row--;
            scroll += 2;
          }
        }
      } else {
        // Above the bottom row, down moves two items when that item exists, or one item when only
        // the last remains. With 5 items, row 2 goes to 4, and row 3 also goes to 4.
        if (row + scroll < itemCount - 2) {
          row += 2;
        } else if (row + scroll == itemCount - 2) {
          row++;
        }
      }
      game.restartLabelScroll = true;
    } else if (GameCanvas.keyLeft) {
      // Left moves one item back. At row 0 it scrolls by one item, which shifts the columns by
      // one, and at the first item it stays put.
      GameCanvas.resetKeys();
      if (row <= 0) {
        if (scroll <= 0) {
          row = 0;
          scroll = 0;
        } else {
          scroll--;
        }
      } else {
        row--;
      }
      game.restartLabelScroll = true;
    } else if (GameCanvas.keyRight) {
      GameCanvas.resetKeys();
      // Right moves one item forward when there is one. On the last visible cell it scrolls a grid
      // row and steps the row back, which selects the next item in the new window.
      visible = itemCount > gridRows << 1 ? gridRows << 1 : itemCount;
      if (row >= visible - 1) {
        if (row + scroll < itemCount - 1) {
          row--;
          scroll += 2;
        }
      } else {
        if (row + scroll < itemCount - 1) {
          row++;
        }
      }
      // Any move restarts the description ticker, so the new item's text starts from its
      // beginning.
      game.restartLabelScroll = true;
    }
  }

  /**
   * Draws the task screen. Page 0 lists the wrapped chapter text. Page 1 lists the quests in
   * questLog, with the cursor row in red, unfinished quests in black and finished ones in green,
   * and the ticker shows the selected quest's text followed by its status from getQuestStatus.
   */
  private void paintTasks(Graphics g) {
    GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 0, GameCanvas.screenWidth, 271);
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.innerPanelImages[1], n << 4, 31, 0);
    }
    if (tab == 0) {
      g.drawImage(game.taskTabsSelected[0], 20, 9, 0);
      g.drawImage(game.taskTabs[1], 158, 9, 0);
    } else {
      g.drawImage(game.taskTabs[0], 20, 9, 0);
      g.drawImage(game.taskTabsSelected[1], 158, 9, 0);
    }
    if (tab == 0) {
      g.setColor(0x000000);
      if (sayLines != null) {
        for (int n = 0; n < sayLines.length; n++) {
          g.drawString(sayLines[n], 20, 40 + n * 30, 0);
        }
      }
    } else if (tab == 1 && game.questLog != null) {
      // Each questLog entry stores the quest index at [0], which picks the record in quests; rows
      // sit 25 pixels apart.
      for (int n = 0; n < game.questLog.length; n++) {
        // The cursor colour takes precedence over the done colour.
        if (row == n)
          g.setColor(0xff0000);
        else if (!game.quests[game.questLog[n + scroll][0]].done)
          g.setColor(0x000000);
        else {
          g.setColor(0x00ff00);
        }
        g.drawString(game.quests[game.questLog[n + scroll][0]].name, 20,
            40 + n * 25, 0);
      }
      this.game.drawScrollingLabel(g,
          0,
          new StringBuffer(String.valueOf(
                  game.quests[game.questLog[row + scroll][0]].tickerText))
              .append("。")
              .append(game.getQuestStatus(game.questLog[row + scroll][0]))
              .toString(), 19, 247, 205, 30);
    }
    GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 271, GameCanvas.screenWidth, 49);
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.panelImages[1], n << 4, 271, 0);
    }
    g.drawImage(game.lineImage, 0, 271, 0);
    ImageLoader.drawTransformed(g, game.lineImage, (byte) 2, 224, 271);

    g.drawImage(game.goldIcon, 86, 287, 0);
    ImageLoader.drawDigits(g,
        new StringBuffer().append(game.gameData.money).toString(),
        game.digitsImage, 113, 292);
    g.drawImage(game.okLabelImage, 18, GameCanvas.screenHeight - 30, 0);
    g.drawImage(this.game.backLabelImage, GameCanvas.screenWidth - 35,
        GameCanvas.screenHeight - 30, 0);
    g.setColor(0x000000);
    GameCanvas.drawFramedPanel(g, game.panelImages, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  /**
   * Draws the team screen: up to two member cards 100 pixels apart. Each card has a portrait, an
   * icon, current and maximum hp and mp, and a badge that shows whether the member holds a slot in
   * partyIds. The selected card uses the selected frame.
   */
  private void paintTeam(Graphics g) {
    int visible;
    GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 0, GameCanvas.screenWidth, 272);
    if (game.gameData.partyMembers.length >= 2) {
      visible = 2;
    } else {
      visible = game.gameData.partyMembers.length;
    }
    // The scroll arrows show only when two cards are visible.
    if (visible > 1) {
      ImageLoader.drawTransformed(g, game.scrollArrowImage, (byte) 1,
          107, 25);
      g.drawImage(game.scrollArrowImage, 107, 250, 0);
    }
    // The clip starts on the first card. A member whose id is odd and not 1 moves it to the second
    // card's box before drawing.
    g.setClip(17, 39, 203, 98);
    for (int n = 0; n < visible; n++) {
      if (game.gameData.partyMembers[n + scroll] % 2 == 0)
        game.portraitSprites[game.gameData.partyMembers[n + scroll]].draw(g, 17,
            134 + n * 100);
      else if (game.gameData.partyMembers[n + scroll] == 1)
        game.portraitSprites[1].draw(g, 101, 134 + n * 100);
      else {
        g.setClip(17, 139, 203, 98);
        game.portraitSprites[game.gameData.partyMembers[n + scroll]].draw(g, 17,
            134 + n * 100);
      }
      // row is the card index in the window. The selected card gets selectedPanelImages, with
      // backgroundImage drawn inside it.
      if (row == n) {
        GameCanvas.drawFramedPanel(g, game.selectedPanelImages, 17, 39 + n * 100, 203, 98);
        g.drawImage(game.backgroundImage, 80, 85 + n * 100, 0);
      } else {
        GameCanvas.drawFramedPanel(g, game.innerPanelImages, 17, 39 + n * 100, 203, 98);
      }
      g.drawImage(
          game.armorIcons[game.gameData.partyMembers[n + scroll]], 17,
          102 + n * 100, 0);
      g.drawImage(game.statIcons[0], 114, 60 + n * 100, 0);
      g.drawImage(game.statIcons[1], 114, 78 + n * 100, 0);
      ImageLoader
          .drawDigits(
              g,
              new StringBuffer(String.valueOf(
                      game.gameData.getHp(game.gameData.partyMembers[n + scroll])))
                  .append("/").append(
                      game.gameData.calcMaxHp(game.gameData.partyMembers[n + scroll])).toString(),
              game.hpDigitsImage, 156, 63 + n * 100);
      ImageLoader
          .drawDigits(
              g,
              new StringBuffer(String.valueOf(
                      game.gameData.getMp(game.gameData.partyMembers[n + scroll])))
                  .append("/").append(
                      game.gameData.calcMaxMp(game.gameData.partyMembers[n + scroll])).toString(),
              game.mpDigitsImage, 156, 81 + n * 100);

      // findBattleSlot decides the badge, so a toggle in update shows on the next frame.
      if (findBattleSlot(game.gameData.partyMembers[n + scroll]) != -1)
        g.drawImage(game.chuzhImages[0], 138, 95 + n * 100, 0);
      else {
        g.drawImage(game.chuzhImages[1], 138, 95 + n * 100, 0);
      }
    }

    GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 271, GameCanvas.screenWidth, 49);
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.panelImages[1], n << 4, 271, 0);
    }
    g.drawImage(game.lineImage, 0, 271, 0);
    ImageLoader.drawTransformed(g, game.lineImage, (byte) 2, 224, 271);
    g.drawImage(game.goldIcon, 86, 287, 0);
    ImageLoader.drawDigits(g,
        new StringBuffer().append(game.gameData.money).toString(),
        game.digitsImage, 113, 292);
    g.drawImage(game.okLabelImage, 18, GameCanvas.screenHeight - 30, 0);
    g.drawImage(this.game.backLabelImage, GameCanvas.screenWidth - 35,
        GameCanvas.screenHeight - 30, 0);
    GameCanvas.drawFramedPanel(g, game.panelImages, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  // Toggles a member in or out of the battle party.
  // Returns 0 on success, 1 if the party is full, 2 for the lead, 3 if nobody alive would remain.
  private int toggleBattleMember(int selectedIndex) {
    // result starts at -1. It is returned only when fewer than three slots are filled yet no
    // partyIds entry is negative.
    int result = -1;
    int slot = -1;
    // slot is the member's position in partyIds, or -1 when the member is not in the battle party.
    if (findBattleSlot(game.gameData.partyMembers[selectedIndex]) != -1) {
      slot = findBattleSlot(game.gameData.partyMembers[selectedIndex]);
    }
    int memberCount = 0;
    int aliveCount = 0;

    // Negative partyIds entries are free slots. memberCount counts the filled slots; aliveCount
    // counts those whose member has getHp above zero.
    for (int n = 0; n < game.gameData.partyIds.length; n++) {
      if (game.gameData.partyIds[n] >= 0) {
        memberCount++;
        if (game.gameData.getHp(game.gameData.partyIds[n]) > 0) {
          aliveCount++;
        }
      }
    }

    // A member outside the party goes into the first negative slot, as long as fewer than three
    // slots are filled. Adding a fourth member gets result 1.
    if (slot == -1) {
      if (memberCount < 3) {
        for (int n = 0; n < game.gameData.partyIds.length;
            n++) {
          if (game.gameData.partyIds[n] < 0) {
            game.gameData.partyIds[n] = game.gameData.partyMembers[selectedIndex];
            return 0;
          }
        }
        return result;
      }
      result = 1;
    } else if (slot == 0) {
      // Slot 0 is the lead; it stays whatever the other members' hp.
      result = 2;
    } else if (aliveCount > 1) {
      // Removal needs more than one member with getHp above zero, counting the one who leaves.
      // So at least one such member always remains.
      game.gameData.partyIds[slot] = -1;
      result = 0;
    } else {
      result = 3;
    }
    return result;
  }

  /**
   * Draws the bestiary. Page 0 shows the sprite and profile of the entry at row, with a scroll bar
   * over 28 entries. Page 1 lists six of the twelve achievements from scroll, showing unknown ones
   * as ???, with the selected one's description in the ticker.
   */
  private void paintBestiary(Graphics g) {
    GameCanvas.drawTiled48(g, game.backgroundTiles[0], 0, 0,
        GameCanvas.screenWidth, 271);
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++)
      g.drawImage(game.innerPanelImages[1], n << 4, 31, 0);
    // The selected image marks the open page.
    if (tab == 0) {
      g.drawImage(game.bookTabsSelected[0], 20, 9, 0);
      g.drawImage(game.bookTabs[1], 158, 9, 0);
    } else {
      g.drawImage(game.bookTabs[0], 20, 9, 0);
      g.drawImage(game.bookTabsSelected[1], 158, 9, 0);
    }
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.innerPanelImages[1], n << 4,
          GameCanvas.screenWidth - 1, 0);
    }
    if (tab == 0) {
      monsterSprite.draw(g, 70, 200);
      g.setColor(0x000000);
      g.drawString(profileLines[0], 50,  60, 0);
      g.drawString(profileLines[1], 110, 100, 0);
      g.drawString(profileLines[2], 110, 130, 0);
      g.drawString(profileLines[3], 110, 160, 0);
      // The bar uses row alone out of 28, since this page does not scroll.
      GameCanvas.drawScrollBar(g, row, 28, 226, 70, 8, 134);
      this.game.drawScrollingLabel(g, 0, profileLines[4], 19, 247, 205, 30);
      monsterSprite.nextFrame();
    } else if (tab == 1) {
      int rows = listRows + 1;
      g.setColor(0x000000);
      for (int n = 0; n < rows; n++) {
        boolean selected = false;
        if (row == n) {
          selected = true;
        }
        String text;
        // An achievement shows its name, entry 0 of getAchievement, only after reset has set its
        // flag.
        if (achievements[n + scroll]) {
          text = GameTables.getAchievement(n + scroll)[0];
        } else {
          text = "???";
        }
        this.game.drawScrollingText(g, null, text, 46, 42 + n * 25,
            100, selected);
      }
      GameCanvas.drawScrollBar(g, row + scroll, 12, 226, 47, 8, 134);
      // The ticker shows entry 1 of getAchievement even for achievements not yet earned.
      this.game.drawScrollingLabel(g, 0,
          GameTables.getAchievement(row + scroll)[1], 19, 247, 205, 30);
      // The markers frame the selected row at y 42 + 25 * row.
      this.game.drawCornerMarkers(g, this.game.cornerMarkerImage, 42, 42 + 25 * row, 130);
    }

    GameCanvas.drawTiled48(g, game.backgroundTiles[1], 0, 271, GameCanvas.screenWidth, 49);
    for (int n = 0; n < (GameCanvas.screenWidth / 16) + 1; n++) {
      g.drawImage(game.panelImages[1], n << 4, 271, 0);
    }
    g.drawImage(game.lineImage, 0, 271, 0);
    ImageLoader.drawTransformed(g, game.lineImage, (byte) 2, 224, 271);
    g.drawImage(game.goldIcon, 86, 287, 0);
    ImageLoader.drawDigits(g,
        new StringBuffer().append(game.gameData.money).toString(),
        game.digitsImage, 113, 292);
    g.drawImage(game.okLabelImage, 18, GameCanvas.screenHeight - 30, 0);
    g.drawImage(this.game.backLabelImage, GameCanvas.screenWidth - 35,
        GameCanvas.screenHeight - 30, 0);
    GameCanvas.drawFramedPanel(g, game.panelImages, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  /**
   * Returns the position of memberId in partyIds, or -1 if the member is not in the battle
   * party. The first match wins.
   */
  private int findBattleSlot(int memberId) {
    for (int index = 0; index < game.gameData.partyIds.length; index++) {
      if (game.gameData.partyIds[index] == memberId) {
        return index;
      }
    }

    return -1;
  }

  /**
   * Draws the icon of skill index + scroll for the current member at (x, y), over an empty highlight
   * cell.
   */
  private void drawSkillIcon(Graphics g, int index, int x, int y, int width,
      boolean selected) {
    // The empty highlight cell is drawn first at width 90, so the icon lands on top of it.
    this.game.drawScrollingText(g, this.game.highlightImage, "", x, y, 90,
        false);
    // The icon is the skillIcons entry at the skill's iconIndex, for the member at heroIndex and
    // skill index + scroll.
    this.game.drawTextRow(
        g,
        this.game.skillIcons[game.gameData.skills[game.gameData.partyMembers[heroIndex]][index
            + scroll].iconIndex],
        "", "", x, y, 90, false);
  }

}
