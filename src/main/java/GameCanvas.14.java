import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
    implements Runnable
{

    // Returns the sprite and image resource paths for the given enemy type.
    public static String[] getSpritePaths(int index) {
        String[] paths = {"", ""};

        switch(index) {
            case 0:
                paths[0] = "/battle/act/cailang.sprite";
                paths[1] = "/battle/act/cailang.png";
                break;
            case 1:
                paths[0] = "/battle/act/guanbing.sprite";
                paths[1] = "/battle/act/guanbing.png";
                break;
            case 2:
                paths[0] = "/npc/qiangdao.sprite";
                paths[1] = "/npc/qiangdao.png";
                break;
            case 3:
                paths[0] = "/battle/act/feizei.sprite";
                paths[1] = "/battle/act/feizei.png";
                break;
            case 4:
                paths[0] = "/battle/act/guizishou.sprite";
                paths[1] = "/battle/act/guizishou.png";
                break;
            case 5:
                paths[0] = "/battle/act/laohu.sprite";
                paths[1] = "/battle/act/laohu.png";
                break;
            case 6:
                paths[0] = "/battle/act/fanjieseng.sprite";
                paths[1] = "/battle/act/fanjieseng.png";
                break;
            case 7:
                paths[0] = "/battle/act/butou.sprite";
                paths[1] = "/battle/act/butou.png";
                break;
            case 8:
                paths[0] = "/npc/qiangdao.sprite";
                paths[1] = "/npc/qiangdao.png";
                break;
            case 9:
                paths[0] = "/battle/act/laohu.sprite";
                paths[1] = "/battle/act/laohu.png";
                break;
            case 10:
                paths[0] = "/battle/act/chifagui.sprite";
                paths[1] = "/battle/act/chifagui.png";
                break;
            case 11:
                paths[0] = "/battle/act/cailang.sprite";
                paths[1] = "/battle/act/cailang.png";
                break;
            case 12:
                paths[0] = "/battle/act/egui.sprite";
                paths[1] = "/battle/act/egui.png";
                break;
            case 13:
                paths[0] = "/battle/act/guizishou.sprite";
                paths[1] = "/battle/act/guizishou.png";
                break;
            case 14:
                paths[0] = "/battle/act/guanbing.sprite";
                paths[1] = "/battle/act/guanbing.png";
                break;
            case 15:
                paths[0] = "/battle/act/fanjieseng.sprite";
                paths[1] = "/battle/act/fanjieseng.png";
                break;
            case 16:
                paths[0] = "/battle/act/guanbing.sprite";
                paths[1] = "/battle/act/guanbing.png";
                break;
            case 17:
                paths[0] = "/battle/act/yezhu.sprite";
                paths[1] = "/battle/act/yezhu.png";
                break;
            case 18:
                paths[0] = "/battle/act/wokou.sprite";
                paths[1] = "/battle/act/wokou.png";
                break;
            case 19:
                paths[0] = "/battle/act/dba.sprite";
                paths[1] = "/battle/act/dba.png";
                break;
            case 20:
                paths[0] = "/battle/act/xsheng.sprite";
                paths[1] = "/battle/act/xsheng.png";
                break;
            case 21:
                paths[0] = "/battle/act/dba.sprite";
                paths[1] = "/battle/act/dba.png";
                break;
            case 22:
                paths[0] = "/battle/act/n2.sprite";
                paths[1] = "/battle/act/n2.png";
                break;
            case 23:
                paths[0] = "/battle/act/dba.sprite";
                paths[1] = "/battle/act/dba.png";
                break;
            case 24:
                paths[0] = "/spr/25.sprite";
                paths[1] = "/spr/25.png";
                break;
            case 25:
                paths[0] = "/battle/act/lchong.sprite";
                paths[1] = "/battle/act/lchong.png";
                break;
            case 26:
                paths[0] = "/battle/act/krenjia.sprite";
                paths[1] = "/battle/act/krenjia.png";
                break;
            case 27:
                paths[0] = "/battle/act/xren.sprite";
                paths[1] = "/battle/act/xren.png";
                break;
            case 28:
                paths[0] = "/battle/act/xshen.sprite";
                paths[1] = "/battle/act/xshen.png";
                break;
            case 29:
                paths[0] = "/battle/act/bbiao.sprite";
                paths[1] = "/battle/act/bbiao.png";
                break;
            case 30:
                paths[0] = "/battle/act/dchao.sprite";
                paths[1] = "/battle/act/dchao.png";
                break;
            case 31:
                paths[0] = "/battle/act/dchao.sprite";
                paths[1] = "/battle/act/dchao.png";
                break;
            case 32:
                paths[0] = "/battle/act/dnei.sprite";
                paths[1] = "/battle/act/dnei.png";
                break;
        }

        return paths;
    }

    private void onDialogClosed() {
        // Read the flag before the dialog is released and the field is nulled; after the next
        // three lines it can no longer be reached.
        boolean confirmed = dialog.confirmed;
        dialog.releaseImages();
        dialog.releaseSprites();
        dialog = null;

        if (confirmed) {
            // Without loaded data a confirmed close goes to screen 2. Every other path that does
            // not return early ends on screen 7.
            if (!dataLoaded) {
                setScreen(2);
                return;
            }
            dataLoaded = false;
            // A deathCount of 0 or 1 sets the choice for npcs[1] or npcs[2] to 2, rebuilds the
            // quests, and runs that NPC's script. Any other value, negative ones included, falls
            // to the chapter checks.
            if (deathCount == 0) {
                choiceTable[1][0] = 2;
                rebuildQuests();
                runScript(npcs[1].script);
            } else if (deathCount != 1) {
                // Only chapters 10 and 36 replay their cartoon script here, and both also refresh
                // every party member. Other chapters go to screen 2 instead.
                if (chapter == 10) {
                    loadCartoonScript(chapter);
                    for (int index = 0; index < gameData.members.length; index++) {
                        gameData.refreshMember(index);
                    }
                } else if (chapter == 36) {
                    loadCartoonScript(chapter);
                    for (int index = 0; index < gameData.members.length; index++) {
                        gameData.refreshMember(index);
                    }
                } else {
                    setScreen(2);
                    return;
                }
            } else {
                choiceTable[2][0] = 2;
                rebuildQuests();
                runScript(npcs[2].script);
            }
        } else {
            // dataLoaded is cleared before branching, so a second close without new data skips
            // every chapter branch and only sets screen 7.
            if (dataLoaded) {
                dataLoaded = false;
                if (chapter == 2) {
                    // Chapter 2 sets screen 7 itself and then changes the unit, slots and first
                    // skill level. It returns so the screen is not set a second time at the end.
                    placeActor(0, 8, 9, Actor.idleState);
                    loadCartoonScript(chapter);
                    setScreen(7);
                    gameData.updateUnit(0, 1, 1);
                    gameData.resetSlots(0, false);
                    gameData.battle.skillLevels[0] = 1;
                    return;
                }
                if (chapter == 5) {
                    loadCartoonScript(chapter);
                } else if (chapter == 10) {
                    loadCartoonScript(chapter);
                    // As on the confirmed path, chapters 10 and 36 refresh all members after
                    // loading the cartoon script.
                    for (int index = 0; index < gameData.members.length; index++) {
                        gameData.refreshMember(index);
                    }
                } else if (chapter == 21) {
                    loadCartoonScript(chapter);
                } else if (chapter == 23) {
                    loadCartoonScript(chapter);
                } else if (chapter == 27) {
                    loadCartoonScript(chapter);
                } else if (chapter == 28) {
                    loadCartoonScript(chapter);
                } else if (chapter == 31) {
                    loadCartoonScript(chapter);
                } else if (chapter == 34) {
                    loadCartoonScript(chapter);
                } else if (chapter == 36) {
                    loadCartoonScript(chapter);
                    for (int index = 0; index < gameData.members.length; index++) {
                        gameData.refreshMember(index);
                    }
                } else if (chapter == 41) {
                    loadCartoonScript(chapter);
                } else if (chapter == 47) {
                    loadCartoonScript(chapter);
                } else if (chapter == 49) {
                    loadCartoonScript(chapter);
                } else if (chapter == 51) {
                    loadCartoonScript(chapter);
                } else if (chapter == 53) {
                    loadCartoonScript(chapter);
                } else {
                    // Chapters not listed load no cartoon script. The early return lands on the
                    // same screen as the fall-through.
                    setScreen(7);
                    return;
                }
            }
        }
        setScreen(7);
    }

    /**
     * Each resource is loaded only while its field is still null, so repeated calls cost nothing
     * once everything is loaded. To force a reload, null the field first. For arrays the test is
     * on the array field, not its entries, so whatever a load returned for an entry stays there.
     */
    private void loadImages() {
        if (baosImages == null) {
            baosImages = new Image[3];
            for (int i = 0; i < baosImages.length; i++) {
                baosImages[i] = ImageLoader.load(
                    new StringBuffer().append("/ui/baos").append(i).append(".png").toString());
            }
        }
        if (biaoImage == null) {
            biaoImage = ImageLoader.load("/ui/biao.png");
        }
        if (heroFrames == null) {
            heroFrames = new Image[3];
            for (int i = 0; i < heroFrames.length; i++) {
                heroFrames[i] = ImageLoader.load(
                    new StringBuffer().append("/ui/bj").append(i).append(".png").toString());
            }
        }
        if (monsterSprites == null) {
            monsterSprites = new Image[3];
            for (int i = 0; i < monsterSprites.length; i++) {
                monsterSprites[i] = ImageLoader.load(
                    new StringBuffer().append("/ui/ts").append(i).append(".png").toString());
            }
        }
        if (panelImages == null) {
            panelImages = new Image[3];
            for (int i = 0; i < panelImages.length; i++) {
                panelImages[i] = ImageLoader.load(
                    new StringBuffer().append("/ui/dk").append(i).append(".png").toString());
            }
        }
        if (effectFrames == null) {
            effectFrames = new Image[3];
            for (int i = 0; i < effectFrames.length; i++) {
                effectFrames[i] = ImageLoader.load(
                    new StringBuffer().append("/ui/tsr").append(i).append(".png").toString());
            }
        }
        if (backgroundImage == null) {
            backgroundImage = ImageLoader.load("/ui/dabsh.png");
        }
        if (logo == null) {
            logo = ImageLoader.load("/ui/mess_zi.png");
        }
        if (cursorImage == null) {
            cursorImage = ImageLoader.load("/ui/line.png");
        }
        if (effectSprites == null) {
            effectSprites = new AnimatedSprite[4];
            for (int i = 0; i < effectSprites.length; i++) {
                effectSprites[i] = new AnimatedSprite(
                    new StringBuffer().append("/ui/tou").append(i).append(".sprite").toString(),
                    new StringBuffer().append("/ui/tou").append(i).append(".png").toString());
            }
        }
        if (backBuffer == null) {
            backBuffer = ImageLoader.load("/ui/mess.png");
        }
        if (characterImages == null) {
            characterImages = new Image[9];
            characterImages[0] = ImageLoader.load("/ui/shm.png");
            characterImages[1] = ImageLoader.load("/ui/fshu.png");
            characterImages[2] = ImageLoader.load("/ui/jyan.png");
            characterImages[3] = ImageLoader.load("/ui/gji.png");
            characterImages[4] = ImageLoader.load("/ui/fy.png");
            characterImages[5] = ImageLoader.load("/ui/baoj.png");
            characterImages[6] = ImageLoader.load("/ui/shbin.png");
            characterImages[7] = ImageLoader.load("/ui/danp.png");
        }
        if (armorIcons == null) {
            armorIcons = new Image[4];
            armorIcons[0] = ImageLoader.load("/ui/mxl.png");
            armorIcons[1] = ImageLoader.load("/ui/ltq.png");
            armorIcons[2] = ImageLoader.load("/ui/hyy.png");
            armorIcons[3] = ImageLoader.load("/ui/zhangl.png");
        }
        if (arrowImage == null) {
            arrowImage = ImageLoader.load("/ui/qdin.png");
        }
        if (coinIcon == null) {
            coinIcon = ImageLoader.load("/ui/fh.png");
        }
        if (footerImage == null) {
            footerImage = ImageLoader.load("/ui/lv.png");
        }
        if (background == null) {
            background = ImageLoader.load("/ui/xz.png");
        }
        if (hzImage == null) {
            hzImage = ImageLoader.load("/ui/hz.png");
        }
        if (bannerImage == null) {
            bannerImage = ImageLoader.load("/ui/lanz.png");
        }
        if (backgroundImage2 == null) {
            backgroundImage2 = ImageLoader.load("/ui/weiz.png");
        }
        if (jt2Image == null) {
            jt2Image = ImageLoader.load("/ui/jt2.png");
        }
        if (qianImage == null) {
            qianImage = ImageLoader.load("/ui/qian.png");
        }
        if (tileSprites == null) {
            tileSprites = new Image[2];
            tileSprites[0] = ImageLoader.load("/ui/yezhbei2.png");
            tileSprites[1] = ImageLoader.load("/ui/yezhbei.png");
        }
        if (doorSprites == null) {
            doorSprites = new Image[2];
            doorSprites[0] = ImageLoader.load("/ui/wzhuanb2.png");
            doorSprites[1] = ImageLoader.load("/ui/wzhuanb.png");
        }
        if (cursorImage2 == null) {
            cursorImage2 = ImageLoader.load("/ui/sjgb.png");
        }
        if (qinldImage == null) {
            qinldImage = ImageLoader.load("/ui/qinld.png");
        }
        if (buttonFrames == null) {
            buttonFrames = new Image[5];
            buttonFrames[0] = ImageLoader.load("/ui/zhuanbei.png");
            buttonFrames[1] = ImageLoader.load("/ui/yiaop.png");
            buttonFrames[2] = ImageLoader.load("/ui/rwdju.png");
        }
        if (iconFrames == null) {
            iconFrames = new Image[5];
            iconFrames[0] = ImageLoader.load("/ui/zhuanb.png");
            iconFrames[1] = ImageLoader.load("/ui/wuop.png");
            iconFrames[2] = ImageLoader.load("/ui/rwdj.png");
        }
        if (zhxianrwImages == null) {
            zhxianrwImages = new Image[2];
            zhxianrwImages[0] = ImageLoader.load("/ui/zhxianrw.png");
            zhxianrwImages[1] = ImageLoader.load("/ui/zhxianrw2.png");
        }
        if (dialogFrames == null) {
            dialogFrames = new Image[2];
            dialogFrames[0] = ImageLoader.load("/ui/zhxrw2.png");
            dialogFrames[1] = ImageLoader.load("/ui/zhxrw.png");
        }
        if (dialogIcon == null) {
            dialogIcon = ImageLoader.load("/ui/jt1.png");
        }
        if (chuzhImages == null) {
            chuzhImages = new Image[2];
            chuzhImages[0] = ImageLoader.load("/ui/chuzh.png");
            chuzhImages[1] = ImageLoader.load("/ui/xiux.png");
        }
        if (bridgeSprites == null) {
            bridgeSprites = new Image[2];
            bridgeSprites[0] = ImageLoader.load("/ui/gwtj.png");
            bridgeSprites[1] = ImageLoader.load("/ui/chhxt.png");
        }
        if (arrowFrames == null) {
            arrowFrames = new Image[2];
            arrowFrames[0] = ImageLoader.load("/ui/gwutj.png");
            arrowFrames[1] = ImageLoader.load("/ui/chhaoxt.png");
        }
        if (effectImages == null) {
            effectImages = new Image[24];
            // 24 equipment icons, loaded as /icon/equip/0.png to /icon/equip/23.png.
            for (int i = 0; i < 24; i++) {
                effectImages[i] = ImageLoader.load(new StringBuffer().append("/icon/equip/").append(i).append(".png").toString());
            }
        }
        if (drugImages == null) {
            drugImages = new Image[7];
            for (int i = 0; i < 7; i++) {
                drugImages[i] = ImageLoader.load(new StringBuffer().append("/icon/drug/").append(i).append(".png").toString());
            }
        }
        if (formulaImage == null) {
            formulaImage = ImageLoader.load("/icon/formula/0.png");
        }
        if (potionIcons == null) {
            potionIcons = new Image[11];
            for (int i = 0; i < potionIcons.length; i++) {
                potionIcons[i] = ImageLoader.load(new StringBuffer().append("/icon/skill/").append(i).append(".png").toString());
            }
        }
        if (highlightImage == null) {
            highlightImage = ImageLoader.load("/icon/ns.png");
        }
        if (compassImage == null) {
            compassImage = ImageLoader.load("/icon/nsbj.png");
        }
        if (jingsImage == null) {
            jingsImage = ImageLoader.load("/icon/jings.png");
        }
    }

    public final void drawTextRow(Graphics g, Image icon, String text1, String text2, int x, int y, int width, boolean animate) {
        // The label is clipped to width pixels and starts 42 pixels right of x, leaving room for
        // the icon.
        if (animate) {
            if (icon != null) {
                g.drawImage(icon, x + 2, y, 0);
            }
            g.setClip(x + 40 + 2, y + 2, width, 30);
            // Overflow is estimated as length times charWidth, not measured with the font. While
            // charWidth is 0 no text counts as overflowing, so nothing scrolls.
            if (text1.length() * charWidth > width) {
                // Marquee scroll, one pixel per call. The offset wraps to 0 once it exceeds the
                // overflow. For example, 10 chars × 12 px = 120 against a width of 100 scrolls
                // through offsets 1 to 20, then restarts. spriteCount2 is shared with
                // drawScrollingText, so two overflowing rows drawn in one frame advance it twice.
                spriteCount2++;
                if (spriteCount2 > text1.length() * charWidth - width) {
                    spriteCount2 = 0;
                }
                g.drawString(text1, x + 40 + 2 - spriteCount2, y + 2, 20);
            } else {
                g.drawString(text1, x + 40 + 2, y + 2, 0);
            }
            ImageLoader.resetClip(g);
            // Anchor 24 is TOP|RIGHT, so text2 ends at x + 147.
            g.drawString(text2, x + 40 + 2 + 5 + 100, y + 2, 24);
        } else {
            // The icon must be non-null on this path; only the animated branch tests for null.
            g.drawImage(icon, x, y, 0);
            g.setClip(x + 40, y + 2, width, 30);
            g.drawString(text1, x + 40, y + 2, 0);
            ImageLoader.resetClip(g);
            g.drawString(text2, x + 40 + 2 + 5 + 100, y + 2, 24);
        }
    }

    /**
     * Same marquee as drawTextRow, but with a 20-pixel icon gap and the text raised 2 pixels.
     */
    public final void drawScrollingText(Graphics g, Image icon, String text, int x, int y, int width, boolean animate) {
        if (animate) {
            if (icon != null) {
                g.drawImage(icon, x + 2, y, 0);
            }
            g.setClip(x + 20 + 2, y - 2, width, 30);
            if (text.length() * charWidth > width) {
                spriteCount2++;
                if (spriteCount2 > text.length() * charWidth - width) {
                    spriteCount2 = 0;
                }
                g.drawString(text, x + 20 + 2 - spriteCount2, y - 2, 20);
            } else {
                g.drawString(text, x + 20 + 2, y - 2, 0);
            }
            ImageLoader.resetClip(g);
        } else {
            if (icon != null) {
                g.drawImage(icon, x, y, 0);
            }
            g.setClip(x + 20, y - 2, width, 30);
            g.drawString(text, x + 20, y - 2, 0);
            ImageLoader.resetClip(g);
        }
    }

    public final void drawScrollingLabel(Graphics g, int targetValue, String text, int x, int y, int width, int value2) {
        g.setClip(x - 5, y - 5, width, value2);
        // Scrolls two pixels per call, starting from -50, so the text first appears 80 pixels in.
        // It wraps back to -50 after passing overflow + 20. For example, 15 chars × 10 px = 150
        // against a width of 100 gives a limit of 70.
        if (text.length() * charWidth > width) {
            defaultState += 2;
            if (defaultState > text.length() * charWidth - width + 20) {
                defaultState = -50;
            }
            g.setColor(0);
            // The scrolling text is drawn at a fixed x of 30, not relative to the x argument.
            g.drawString(text, 30 - defaultState, y, 20);
        } else {
            g.setColor(0);
            // Anchor 17 is TOP|HCENTER, centring the text on the screen.
            g.drawString(text, screenWidth >> 1, y, 17);
        }
        // A one-shot request to restart the scroll. It is consumed after this draw, so the reset
        // shows from the next call.
        if (active) {
            defaultState = -50;
            active = false;
        }
        ImageLoader.resetClip(g);
    }

    private void markSlotFilled(int slot, int totalCount) {
        int count = 0;
        // The bound is inclusive, so actors needs at least totalCount + 1 entries.
        for (int k = 0; k < totalCount + 1; k++) {
            if (actors[k] == null || actors[k].type != 65) {
                continue;
            }
            count++;
        }
        // At least one type-65 actor must be in range. With a count of 0 the index is -1 and the
        // write throws. A null row is skipped silently.
        if (blockedTiles[slot] != null) {
            blockedTiles[slot][count - 1] = true;
        }
    }

    /**
     * Grants one reward per call. Each reward row holds an item id and an amount.
     * PartyManager.itemTable maps the id to a category and a subtype. Nothing happens while
     * audioOn is false.
     */
    private void applyScriptEvent() {
        if (audioOn) {
            resetKeys();
            if (PartyManager.itemTable[camera.rewards[rotation][0]][0] == 0) {
                // Subtype 0 grants 100 HP per unit and subtype 1 grants 200. An amount of 3 at
                // subtype 1 adds 600. Other subtypes in this category grant nothing.
                if (PartyManager.itemTable[camera.rewards[rotation][0]][1] == 0) {
                    gameData.hpBonus += camera.rewards[rotation][1] * 100;
                } else if (PartyManager.itemTable[camera.rewards[rotation][0]][1] == 1) {
                    gameData.hpBonus += camera.rewards[rotation][1] * 200;
                }
            } else if (PartyManager.itemTable[camera.rewards[rotation][0]][0] == 1) {
                // Subtypes 16–19 raise skill levels 0–3 by one, capped at 7, and ignore the
                // amount. All other subtypes are added as items with the amount.
                if (PartyManager.itemTable[camera.rewards[rotation][0]][1] == 16) {
                    if (gameData.battle.skillLevels[0] < 7) {
                        gameData.battle.skillLevels[0]++;
                    }
                } else if (PartyManager.itemTable[camera.rewards[rotation][0]][1] == 17) {
                    if (gameData.battle.skillLevels[1] < 7) {
                        gameData.battle.skillLevels[1]++;
                    }
                } else if (PartyManager.itemTable[camera.rewards[rotation][0]][1] == 18) {
                    if (gameData.battle.skillLevels[2] < 7) {
                        gameData.battle.skillLevels[2]++;
                    }
                } else if (PartyManager.itemTable[camera.rewards[rotation][0]][1] == 19) {
                    if (gameData.battle.skillLevels[3] < 7) {
                        gameData.battle.skillLevels[3]++;
                    }
                } else {
                    gameData.battle.addItem(PartyManager.itemTable[camera.rewards[rotation][0]][1], camera.rewards[rotation][1]);
                }
            } else if (PartyManager.itemTable[camera.rewards[rotation][0]][0] == 2) {
                gameData.battle.addEquipment(PartyManager.itemTable[camera.rewards[rotation][0]][1], 0, camera.rewards[rotation][1]);
                // Subtypes 18–35 map to flagsSet[subtype - 18]. lastIndex counts each such flag
                // only the first time it is set, so duplicate rewards do not increase it.
                for (int index = 0; index < 18; index++) {
                    if (index + 18 == PartyManager.itemTable[camera.rewards[rotation][0]][1] && !flagsSet[index]) {
                        lastIndex++;
                        flagsSet[index] = true;
                    }
                }
            } else if (PartyManager.itemTable[camera.rewards[rotation][0]][0] == 3) {
                gameData.mpBonus += camera.rewards[rotation][1];
            }
            rotation++;
            // The end is measured against rewardKeys, so rewards needs at least as many rows as
            // rewardKeys has. State 11 follows after the last reward.
            if (rotation > camera.rewardKeys.length - 1) {
                changeState(11);
            }
        }
    }

    private void resetFlagA() {
        // In auto-play, clearing the flag also advances to the next event and restarts the shared
        // static frame counter.
        animating = false;
        if (autoPlay) {
            eventIndex++;
            frameCounter = 0;
        }
    }

    private void resetFlagB() {
        // Mirrors resetFlagA for flagB and effectFrame.
        flagB = false;
        if (autoPlay) {
            eventIndex++;
            effectFrame = 0;
        }
    }

    /**
     * Starts every not-yet-activated actor of the given type among the first actorCount slots.
     * Each actor starts only once until its activated flag is cleared. activeType keeps the type
     * of the last match.
     */
    private void activateActors(int actorType, int index, boolean flag) {
        if (!actorsActivated) {
            actorsActivated = true;
        }
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].type == actorType && !actors[i].activated) {
                actors[i].activated = true;
                activeType = actorType;
                actors[i].blocking = flag;
                actors[i].startAction(index);
                // Non-blocking actors in auto-play advance eventIndex once per matching actor, so
                // two matches skip two events.
                if (!flag && autoPlay) {
                    eventIndex++;
                }
            }
        }
    }

    private void resetCounters() {
        // Stops auto-play and rewinds to the first event.
        autoPlay = false;
        eventIndex = 0;
    }

    static boolean initialized = false;
    /**
     * Default logical width, used to centre non-scrolling labels.
     */
    public static int screenWidth = 240;
    public static boolean paused2 = false;
    /**
     * Static, so the counter is shared by every GameCanvas instance.
     */
    private static int frameCounter = 0;
    static boolean audioOn = false;
    static boolean keyOk = false;
    static boolean keyRight = false;
    private int actorCount;
    private Actor[] actors;
    /**
     * Estimated per-character width used for every overflow test. At 0, text never scrolls.
     */
    public static int charWidth = 0;
    PartyManager gameData;
    private BattleCanvas dialog;
    private boolean dataLoaded;
    private int deathCount;
    public Image logo;
    public Image backgroundImage;
    public Image backBuffer;
    public Image cursorImage;
    public Image heroFrames[];
    public Image monsterSprites[];
    public Image panelImages[];
    public Image effectFrames[];
    public AnimatedSprite effectSprites[];
    public Image characterImages[];
    public Image armorIcons[];
    public Image arrowImage;
    public Image coinIcon;
    public Image footerImage;
    public Image background;
    public Image hzImage;
    public Image bannerImage;
    public Image backgroundImage2;
    public Image jt2Image;
    public Image dialogIcon;
    public Image qianImage;
    public Image tileSprites[];
    public Image doorSprites[];
    public Image cursorImage2;
    public Image qinldImage;
    public Image buttonFrames[];
    public Image iconFrames[];
    public Image zhxianrwImages[];
    public Image dialogFrames[];
    public Image chuzhImages[];
    public Image bridgeSprites[];
    public Image arrowFrames[];
    public Image effectImages[];
    public Image drugImages[];
    public Image formulaImage;
    public Image potionIcons[];
    public Image highlightImage;
    public Image compassImage;
    public Image biaoImage;
    Image baosImages[];
    private int spriteCount2;
    int defaultState;
    boolean active;
    private EventScript camera;
    private int rotation;
    private boolean blockedTiles[][];
    int lastIndex;
    private boolean flagsSet[];
    private boolean animating;
    private boolean actorsActivated;
    private int activeType;
    private boolean autoPlay;
    private int eventIndex;
    private int effectFrame;
    private boolean flagB;
    public int chapter;
    Npc npcs[];
    private int choiceTable[][];
    private Image jingsImage;

}
