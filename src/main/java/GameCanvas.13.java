import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Main game canvas.
public final class GameCanvas extends Canvas implements Runnable {
    public static int screenHeight = 320;
    public static boolean paused2 = false;
    /**
     * Selects both the random opponent table and the image set in buildLevel, but only when
     * dataLoaded is false for the table.
     */
    public int sceneId;
    static boolean keyOk = false;
    static boolean keyCancel = false;
    PartyManager gameData;
    private BattleCanvas dialog;
    private boolean cutscene;
    private boolean isPointerDown;
    private boolean isSelecting;
    private boolean hasRows;
    private int cursorMax;
    private boolean dataLoaded;
    /**
     * Written only by buildLevel: true when deathCount is 10 or 36, false otherwise.
     */
    static boolean specialBattle;
    /**
     * Used by buildLevel as the key for the fixed opponent row when dataLoaded is true.
     */
    private int deathCount;
    public Image backBuffer;
    /**
     * Chapter 2 turns hasRows off in buildLevel, but only when dataLoaded is true.
     */
    public int chapter;

    /**
     * Builds the party and opponent rows, creates the BattleCanvas, loads its images, sprites and
     * ready lists, and only then switches to screen 46. Any exception is caught and printed, and
     * the screen is then not switched. If the failure comes after the constructor call,
     * this.dialog already holds the new BattleCanvas.
     */
    private void buildLevel() {
        try {
            requestRepaint();
            int partySize = 0;
            int formIdx = 0;
            requestRepaint();
            if (this.dataLoaded) {
                // First pass counts the filled slots so party can be sized exactly. A negative id
                // marks an empty slot. Both branches of dataLoaded do the same work here.
                for (int i = 0; i < this.gameData.partyIds.length; i++) {
                    if (this.gameData.partyIds[i] >= 0) {
                        partySize++;
                    }
                }
            } else {
                for (int i2 = 0; i2 < this.gameData.partyIds.length; i2++) {
                    if (this.gameData.partyIds[i2] >= 0) {
                        partySize++;
                    }
                }
            }
            // Second pass copies the non-negative ids in their original order. For example,
            // partyIds {3, -1, 5} gives party {3, 5}. This pass must use the same test as the
            // counting pass, or formIdx can run past the end of party.
            int[] party = new int[partySize];
            if (this.dataLoaded) {
                for (int i3 = 0; i3 < this.gameData.partyIds.length; i3++) {
                    if (this.gameData.partyIds[i3] >= 0) {
                        party[formIdx] = this.gameData.partyIds[i3];
                        formIdx++;
                    }
                }
            } else {
                for (int i4 = 0; i4 < this.gameData.partyIds.length; i4++) {
                    if (this.gameData.partyIds[i4] >= 0) {
                        party[formIdx] = this.gameData.partyIds[i4];
                        formIdx++;
                    }
                }
            }
            requestRepaint();

            // Opponent rows of two values each: random per scene, or one fixed row per deathCount when data is loaded.
            int[][] groups = null;
            if (!this.dataLoaded) {
                switch (this.sceneId) {
                    case 2:
                        // Scenes 2 to 6 draw the row count from randomInRange(1, 3), so the array
                        // can be shorter than three rows. Math.abs keeps the count from being
                        // negative, and a negative count would make the array allocation throw.
                        int npc2 = Math.abs(ImageLoader.randomInRange(1, 3));
                        groups = new int[npc2][2];
                        for (int i5 = 0; i5 < npc2; i5++) {
                            groups[i5][0] = Math.abs(ImageLoader.randomInRange(4, 6));
                            // Column 1 is written only when column 0 equals one of the listed
                            // values. Otherwise it keeps the 0 that a new int array starts with.
                            // This pattern holds for every scene case below.
                            if (groups[i5][0] == 4 || groups[i5][0] == 5 || groups[i5][0] == 6) {
                                groups[i5][1] = Math.abs(ImageLoader.randomInRange(12, 14));
                            }
                        }
                        break;
                    case 3:
                        int npc3 = Math.abs(ImageLoader.randomInRange(1, 3));
                        groups = new int[npc3][2];
                        for (int i6 = 0; i6 < npc3; i6++) {
                            groups[i6][0] = Math.abs(ImageLoader.randomInRange(4, 6));
                            if (groups[i6][0] == 4 || groups[i6][0] == 5 || groups[i6][0] == 6) {
                                groups[i6][1] = Math.abs(ImageLoader.randomInRange(14, 16));
                            }
                        }
                        break;
                    case 4:
                        int npc4 = Math.abs(ImageLoader.randomInRange(1, 3));
                        groups = new int[npc4][2];
                        for (int i7 = 0; i7 < npc4; i7++) {
                            groups[i7][0] = Math.abs(ImageLoader.randomInRange(0, 1));
                            if (groups[i7][0] == 0 || groups[i7][0] == 1) {
                                groups[i7][1] = Math.abs(ImageLoader.randomInRange(3, 6));
                            }
                        }
                        break;
                    case 5:
                        int npc5 = Math.abs(ImageLoader.randomInRange(1, 3));
                        groups = new int[npc5][2];
                        for (int i8 = 0; i8 < npc5; i8++) {
                            groups[i8][0] = Math.abs(ImageLoader.randomInRange(1, 2));
                            if (groups[i8][0] == 1 || groups[i8][0] == 2) {
                                groups[i8][1] = Math.abs(ImageLoader.randomInRange(7, 8));
                            }
                        }
                        break;
                    case 6:
                        int npc6 = Math.abs(ImageLoader.randomInRange(1, 3));
                        groups = new int[npc6][2];
                        for (int i9 = 0; i9 < npc6; i9++) {
                            groups[i9][0] = Math.abs(ImageLoader.randomInRange(2, 3));
                            // Both values of column 0 pick from the same range 8 to 9, so the
                            // branch decides only whether column 1 is set at all.
                            if (groups[i9][0] == 2) {
                                groups[i9][1] = Math.abs(ImageLoader.randomInRange(8, 9));
                            } else if (groups[i9][0] == 3) {
                                groups[i9][1] = Math.abs(ImageLoader.randomInRange(8, 9));
                            }
                        }
                        break;
                    case 11:
                        // Scene 11 draws its row count from randomInRange(2, 3), so it is the only
                        // random table with a minimum above one.
                        int npc7 = Math.abs(ImageLoader.randomInRange(2, 3));
                        groups = new int[npc7][2];
                        for (int i10 = 0; i10 < npc7; i10++) {
                            groups[i10][0] = Math.abs(ImageLoader.randomInRange(6, 7));
                            if (groups[i10][0] == 6) {
                                groups[i10][1] = Math.abs(ImageLoader.randomInRange(16, 18));
                            } else if (groups[i10][0] == 7) {
                                groups[i10][1] = Math.abs(ImageLoader.randomInRange(16, 18));
                            }
                        }
                        break;
                    case 16:
                        // From scene 16 onward the row count is fixed at 3, and only the two
                        // values in each row are random.
                        groups = new int[3][2];
                        for (int i11 = 0; i11 < 3; i11++) {
                            groups[i11][0] = Math.abs(ImageLoader.randomInRange(3, 5));
                            if (groups[i11][0] != 3 && groups[i11][0] != 4) {
                                if (groups[i11][0] == 5) {
                                    groups[i11][1] = Math.abs(ImageLoader.randomInRange(23, 25));
                                }
                            } else {
                                groups[i11][1] = Math.abs(ImageLoader.randomInRange(23, 25));
                            }
                        }
                        break;
                    case 17:
                        groups = new int[3][2];
                        for (int i12 = 0; i12 < 3; i12++) {
                            groups[i12][0] = Math.abs(ImageLoader.randomInRange(1, 3));
                            if (groups[i12][0] != 1 && groups[i12][0] != 3) {
                                if (groups[i12][0] == 2) {
                                    groups[i12][1] = Math.abs(ImageLoader.randomInRange(25, 27));
                                }
                            } else {
                                groups[i12][1] = Math.abs(ImageLoader.randomInRange(25, 27));
                            }
                        }
                        break;
                    case 18:
                        groups = new int[3][2];
                        for (int i13 = 0; i13 < 3; i13++) {
                            groups[i13][0] = Math.abs(ImageLoader.randomInRange(0, 2));
                            if (groups[i13][0] != 0 && groups[i13][0] != 1) {
                                if (groups[i13][0] == 2) {
                                    groups[i13][1] = Math.abs(ImageLoader.randomInRange(28, 30));
                                }
                            } else {
                                groups[i13][1] = Math.abs(ImageLoader.randomInRange(28, 30));
                            }
                        }
                        break;
                    case 19:
                        groups = new int[3][2];
                        for (int i14 = 0; i14 < 3; i14++) {
                            groups[i14][0] = Math.abs(ImageLoader.randomInRange(5, 7));
                            if (groups[i14][0] != 5 && groups[i14][0] != 7) {
                                if (groups[i14][0] == 6) {
                                    groups[i14][1] = Math.abs(ImageLoader.randomInRange(20, 22));
                                }
                            } else {
                                groups[i14][1] = Math.abs(ImageLoader.randomInRange(20, 22));
                            }
                        }
                        break;
                    case 24:
                        groups = new int[3][2];
                        for (int i15 = 0; i15 < 3; i15++) {
                            groups[i15][0] = Math.abs(ImageLoader.randomInRange(14, 15));
                            if (groups[i15][0] == 14) {
                                groups[i15][1] = Math.abs(ImageLoader.randomInRange(48, 50));
                            } else if (groups[i15][0] == 15) {
                                groups[i15][1] = Math.abs(ImageLoader.randomInRange(48, 50));
                            }
                        }
                        break;
                    case 25:
                        groups = new int[3][2];
                        for (int i16 = 0; i16 < 3; i16++) {
                            groups[i16][0] = Math.abs(ImageLoader.randomInRange(13, 15));
                            if (groups[i16][0] != 13 && groups[i16][0] != 14) {
                                if (groups[i16][0] == 15) {
                                    groups[i16][1] = Math.abs(ImageLoader.randomInRange(51, 53));
                                }
                            } else {
                                groups[i16][1] = Math.abs(ImageLoader.randomInRange(51, 53));
                            }
                        }
                        break;
                    case 26:
                        groups = new int[3][2];
                        for (int i17 = 0; i17 < 3; i17++) {
                            groups[i17][0] = Math.abs(ImageLoader.randomInRange(14, 16));
                            if (groups[i17][0] != 14 && groups[i17][0] != 16) {
                                if (groups[i17][0] == 15) {
                                    groups[i17][1] = Math.abs(ImageLoader.randomInRange(53, 55));
                                }
                            } else {
                                groups[i17][1] = Math.abs(ImageLoader.randomInRange(53, 55));
                            }
                        }
                        break;
                    case 27:
                        groups = new int[3][2];
                        for (int i18 = 0; i18 < 3; i18++) {
                            groups[i18][0] = Math.abs(ImageLoader.randomInRange(13, 15));
                            if (groups[i18][0] != 13 && groups[i18][0] != 14) {
                                if (groups[i18][0] == 15) {
                                    groups[i18][1] = Math.abs(ImageLoader.randomInRange(56, 58));
                                }
                            } else {
                                groups[i18][1] = Math.abs(ImageLoader.randomInRange(56, 58));
                            }
                        }
                        break;
                    case 28:
                        groups = new int[3][2];
                        for (int i19 = 0; i19 < 3; i19++) {
                            groups[i19][0] = Math.abs(ImageLoader.randomInRange(14, 16));
                            if (groups[i19][0] != 14 && groups[i19][0] != 16) {
                                if (groups[i19][0] == 15) {
                                    groups[i19][1] = Math.abs(ImageLoader.randomInRange(59, 61));
                                }
                            } else {
                                groups[i19][1] = Math.abs(ImageLoader.randomInRange(59, 61));
                            }
                        }
                        break;
                    case 30:
                        groups = new int[3][2];
                        for (int i20 = 0; i20 < 3; i20++) {
                            groups[i20][0] = Math.abs(ImageLoader.randomInRange(2, 4));
                            if (groups[i20][0] != 2 && groups[i20][0] != 4) {
                                if (groups[i20][0] == 3) {
                                    groups[i20][1] = Math.abs(ImageLoader.randomInRange(30, 33));
                                }
                            } else {
                                groups[i20][1] = Math.abs(ImageLoader.randomInRange(30, 33));
                            }
                        }
                        break;
                    case 31:
                        groups = new int[3][2];
                        for (int i21 = 0; i21 < 3; i21++) {
                            groups[i21][0] = Math.abs(ImageLoader.randomInRange(7, 9));
                            if (groups[i21][0] != 7 && groups[i21][0] != 9) {
                                if (groups[i21][0] == 8) {
                                    groups[i21][1] = Math.abs(ImageLoader.randomInRange(33, 36));
                                }
                            } else {
                                groups[i21][1] = Math.abs(ImageLoader.randomInRange(33, 36));
                            }
                        }
                        break;
                    case 36:
                        groups = new int[3][2];
                        for (int i22 = 0; i22 < 3; i22++) {
                            groups[i22][0] = Math.abs(ImageLoader.randomInRange(2, 4));
                            if (groups[i22][0] != 2 && groups[i22][0] != 4) {
                                if (groups[i22][0] == 3) {
                                    groups[i22][1] = Math.abs(ImageLoader.randomInRange(36, 38));
                                }
                            } else {
                                groups[i22][1] = Math.abs(ImageLoader.randomInRange(36, 38));
                            }
                        }
                        break;
                    case 37:
                        groups = new int[3][2];
                        for (int i23 = 0; i23 < 3; i23++) {
                            groups[i23][0] = Math.abs(ImageLoader.randomInRange(8, 10));
                            if (groups[i23][0] != 8 && groups[i23][0] != 10) {
                                if (groups[i23][0] == 9) {
                                    groups[i23][1] = Math.abs(ImageLoader.randomInRange(39, 41));
                                }
                            } else {
                                groups[i23][1] = Math.abs(ImageLoader.randomInRange(39, 41));
                            }
                        }
                        break;
                    case 39:
                        groups = new int[3][2];
                        for (int i26 = 0; i26 < 3; i26++) {
                            groups[i26][0] = Math.abs(ImageLoader.randomInRange(9, 11));
                            if (groups[i26][0] != 9 && groups[i26][0] != 11) {
                                if (groups[i26][0] == 10) {
                                    groups[i26][1] = Math.abs(ImageLoader.randomInRange(42, 44));
                                }
                            } else {
                                groups[i26][1] = Math.abs(ImageLoader.randomInRange(42, 44));
                            }
                        }
                        break;
                    case 40:
                        groups = new int[3][2];
                        for (int i27 = 0; i27 < 3; i27++) {
                            groups[i27][0] = Math.abs(ImageLoader.randomInRange(10, 12));
                            if (groups[i27][0] != 10 && groups[i27][0] != 12) {
                                if (groups[i27][0] == 11) {
                                    groups[i27][1] = Math.abs(ImageLoader.randomInRange(45, 47));
                                }
                            } else {
                                groups[i27][1] = Math.abs(ImageLoader.randomInRange(45, 47));
                            }
                        }
                        break;
                    case 41:
                        groups = new int[3][2];
                        for (int i28 = 0; i28 < 3; i28++) {
                            groups[i28][0] = Math.abs(ImageLoader.randomInRange(10, 12));
                            if (groups[i28][0] != 10 && groups[i28][0] != 12) {
                                if (groups[i28][0] == 11) {
                                    groups[i28][1] = Math.abs(ImageLoader.randomInRange(47, 49));
                                }
                            } else {
                                groups[i28][1] = Math.abs(ImageLoader.randomInRange(47, 49));
                            }
                        }
                        break;
                    case 42:
                        groups = new int[3][2];
                        for (int i29 = 0; i29 < 3; i29++) {
                            groups[i29][0] = Math.abs(ImageLoader.randomInRange(10, 12));
                            if (groups[i29][0] != 10 && groups[i29][0] != 12) {
                                if (groups[i29][0] == 11) {
                                    groups[i29][1] = Math.abs(ImageLoader.randomInRange(45, 47));
                                }
                            } else {
                                groups[i29][1] = Math.abs(ImageLoader.randomInRange(45, 47));
                            }
                        }
                        break;
                    case 43:
                        groups = new int[3][2];
                        for (int i30 = 0; i30 < 3; i30++) {
                            groups[i30][0] = Math.abs(ImageLoader.randomInRange(16, 18));
                            if (groups[i30][0] != 16 && groups[i30][0] != 18) {
                                if (groups[i30][0] == 17) {
                                    groups[i30][1] = Math.abs(ImageLoader.randomInRange(61, 63));
                                }
                            } else {
                                groups[i30][1] = Math.abs(ImageLoader.randomInRange(61, 63));
                            }
                        }
                        break;
                    case 44:
                        groups = new int[3][2];
                        for (int i31 = 0; i31 < 3; i31++) {
                            groups[i31][0] = Math.abs(ImageLoader.randomInRange(13, 15));
                            if (groups[i31][0] != 13 && groups[i31][0] != 15) {
                                if (groups[i31][0] == 14) {
                                    groups[i31][1] = Math.abs(ImageLoader.randomInRange(64, 66));
                                }
                            } else {
                                groups[i31][1] = Math.abs(ImageLoader.randomInRange(64, 66));
                            }
                        }
                        break;
                    case 45:
                        groups = new int[3][2];
                        for (int i32 = 0; i32 < 3; i32++) {
                            groups[i32][0] = Math.abs(ImageLoader.randomInRange(2, 4));
                            if (groups[i32][0] != 2 && groups[i32][0] != 4) {
                                if (groups[i32][0] == 3) {
                                    groups[i32][1] = Math.abs(ImageLoader.randomInRange(66, 68));
                                }
                            } else {
                                groups[i32][1] = Math.abs(ImageLoader.randomInRange(66, 68));
                            }
                        }
                        break;
                    case 46:
                        groups = new int[3][2];
                        for (int i33 = 0; i33 < 3; i33++) {
                            groups[i33][0] = Math.abs(ImageLoader.randomInRange(16, 18));
                            if (groups[i33][0] != 16 && groups[i33][0] != 18) {
                                if (groups[i33][0] == 17) {
                                    groups[i33][1] = Math.abs(ImageLoader.randomInRange(68, 70));
                                }
                            } else {
                                groups[i33][1] = Math.abs(ImageLoader.randomInRange(68, 70));
                            }
                        }
                        break;
                    case 47:
                        groups = new int[3][2];
                        for (int i24 = 0; i24 < 3; i24++) {
                            groups[i24][0] = Math.abs(ImageLoader.randomInRange(3, 5));
                            if (groups[i24][0] != 3 && groups[i24][0] != 4) {
                                if (groups[i24][0] == 5) {
                                    groups[i24][1] = Math.abs(ImageLoader.randomInRange(9, 11));
                                }
                            } else {
                                groups[i24][1] = Math.abs(ImageLoader.randomInRange(9, 11));
                            }
                        }
                        break;
                    case 48:
                        groups = new int[3][2];
                        for (int i25 = 0; i25 < 3; i25++) {
                            groups[i25][0] = Math.abs(ImageLoader.randomInRange(5, 7));
                            if (groups[i25][0] != 5 && groups[i25][0] != 7) {
                                if (groups[i25][0] == 6) {
                                    groups[i25][1] = Math.abs(ImageLoader.randomInRange(12, 14));
                                }
                            } else {
                                groups[i25][1] = Math.abs(ImageLoader.randomInRange(12, 14));
                            }
                        }
                        break;
                    // Scenes 51 to 56 share one table: column 0 from 7 to 9 and column 1 from 9 to
                    // 11.
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                        groups = new int[3][2];
                        for (int i34 = 0; i34 < 3; i34++) {
                            groups[i34][0] = Math.abs(ImageLoader.randomInRange(7, 9));
                            if (groups[i34][0] != 7 && groups[i34][0] != 8) {
                                if (groups[i34][0] == 9) {
                                    groups[i34][1] = Math.abs(ImageLoader.randomInRange(9, 11));
                                }
                            } else {
                                groups[i34][1] = Math.abs(ImageLoader.randomInRange(9, 11));
                            }
                        }
                        break;
                    // Scenes not listed here leave groups null, which makes the battle setup
                    // further down fail.
                    default:
                        break;
                }
                // The random branch always sets hasRows to true.
                this.hasRows = true;
            } else {
                // With data loaded, the scene is ignored. Only the listed deathCount values
                // produce a battle, and each produces exactly one fixed row.
                switch (this.deathCount) {
                    case 2:
                        groups = new int[1][2];
                        groups[0][0] = 19;
                        groups[0][1] = 99;
                        break;
                    case 5:
                        groups = new int[1][2];
                        groups[0][0] = 20;
                        groups[0][1] = 1;
                        break;
                    case 10:
                        groups = new int[1][2];
                        groups[0][0] = 21;
                        groups[0][1] = 99;
                        break;
                    case 21:
                        groups = new int[1][2];
                        groups[0][0] = 22;
                        groups[0][1] = 20;
                        break;
                    case 23:
                        groups = new int[1][2];
                        groups[0][0] = 23;
                        groups[0][1] = 30;
                        break;
                    case 27:
                        groups = new int[1][2];
                        groups[0][0] = 1;
                        groups[0][1] = 30;
                        break;
                    case 28:
                        groups = new int[1][2];
                        groups[0][0] = 24;
                        groups[0][1] = 30;
                        break;
                    case 31:
                        groups = new int[1][2];
                        groups[0][0] = 25;
                        groups[0][1] = 50;
                        break;
                    case 34:
                        groups = new int[1][2];
                        groups[0][0] = 26;
                        groups[0][1] = 35;
                        break;
                    case 36:
                        groups = new int[1][2];
                        groups[0][0] = 27;
                        groups[0][1] = 98;
                        break;
                    case 41:
                        groups = new int[1][2];
                        groups[0][0] = 28;
                        groups[0][1] = 40;
                        break;
                    case 47:
                        groups = new int[1][2];
                        groups[0][0] = 29;
                        groups[0][1] = 60;
                        break;
                    case 49:
                        groups = new int[1][2];
                        groups[0][0] = 30;
                        groups[0][1] = 65;
                        break;
                    case 51:
                        groups = new int[1][2];
                        groups[0][0] = 31;
                        groups[0][1] = 70;
                        break;
                    case 53:
                        groups = new int[1][2];
                        groups[0][0] = 32;
                        groups[0][1] = 70;
                        break;
                    // Any other deathCount leaves groups null, with the same result as an unlisted
                    // scene.
                    default:
                        break;
                }
                // In the loaded branch, hasRows is false only in chapter 2 and true in every other
                // chapter.
                if (this.chapter != 2) {
                    this.hasRows = true;
                } else {
                    this.hasRows = false;
                }
            }
            requestRepaint();

            // isPointerDown is always the opposite of dataLoaded. It is passed to BattleCanvas as
            // the fourth constructor argument.
            if (this.dataLoaded) {
                this.isPointerDown = false;
            } else {
                this.isPointerDown = true;
            }

            // specialBattle depends only on deathCount, whether or not data is loaded. It is
            // static, so the value stays set after this method returns until the next call here
            // assigns it again.
            if (this.deathCount == 10 || this.deathCount == 36) {
                specialBattle = true;
            } else {
                specialBattle = false;
            }

            // isSelecting is always the opposite of specialBattle. It is false only when
            // deathCount is 10 or 36.
            if (specialBattle) {
                this.isSelecting = false;
            } else {
                this.isSelecting = true;
            }

            // The constructor receives the final party, groups and flags. The later calls on
            // dialog work on this new instance, not on any earlier BattleCanvas.
            this.dialog = new BattleCanvas(this, party, groups, this.isPointerDown, this.isSelecting, this.hasRows);
            // cutscene and cursorMax are reset before initBattle, after the new dialog has been
            // assigned.
            this.cutscene = false;
            this.cursorMax = 0;
            requestRepaint();
            // groups.length needs a non-null groups. When no scene or deathCount case matched,
            // groups is still null and is passed to the constructor, and this call throws at the
            // latest. The catch only prints the trace, so setScreen(46) below is skipped.
            // party.length can be 0 when every partyIds entry is negative.
            this.dialog.initBattle(this.gameData, party.length, groups.length);
            requestRepaint();

            // Image set chosen by scene.
            int imgIdx = 1;
            // Picks image set 1, 2 or 3 from sceneId. Any scene not listed in these checks keeps
            // the default of 1.
            if (this.sceneId == 2 || this.sceneId == 3 || this.sceneId == 5 || this.sceneId == 6 || this.sceneId == 11 || this.sceneId == 16 ||
                    this.sceneId == 17 || this.sceneId == 18 || this.sceneId == 19 || this.sceneId == 30 || this.sceneId == 31 || this.sceneId == 43 ||
                    this.sceneId == 44 || this.sceneId == 45 || this.sceneId == 46) {
                imgIdx = 1;
            } else if (this.sceneId == 38 || this.sceneId == 36 || this.sceneId == 37 || this.sceneId == 39 || this.sceneId == 40 || this.sceneId == 41 ||
                    this.sceneId == 42 || this.sceneId == 47 || this.sceneId == 48 || this.sceneId == 51 || this.sceneId == 51 || this.sceneId == 53 ||
                    this.sceneId == 54 || this.sceneId == 55 || this.sceneId == 56) {
                imgIdx = 2;
            } else if (this.sceneId == 29 || this.sceneId == 34 || this.sceneId == 23 || this.sceneId == 15 || this.sceneId == 13 || this.sceneId == 23 || this.sceneId == 15 ||
                    this.sceneId == 8 || this.sceneId == 0 || this.sceneId == 24 || this.sceneId == 25 || this.sceneId == 26 || this.sceneId == 27 || this.sceneId == 28) {
                imgIdx = 3;
            }
            requestRepaint();
            // Images are loaded with the chosen set before sprites, and both happen before the
            // ready lists are built.
            this.dialog.loadImages(imgIdx);
            requestRepaint();
            this.dialog.loadSprites();
            requestRepaint();
            // The ready lists and enemy ready flags are built after initBattle has received the
            // party and group counts.
            this.dialog.buildReadyLists();
            this.dialog.buildEnemyReadyFlags();
            requestRepaint();
            // This is reached only when every step above returned without an exception.
            setScreen(46);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
