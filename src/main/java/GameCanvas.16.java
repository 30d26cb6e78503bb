import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    static boolean initialized = false;

    public static int screenWidth = 240;

    public static boolean paused2 = false;

    private iApp app;

    static boolean keyFire = false;

    static boolean keyOk = false;

    private Actor hero;
    private Actor[] actors;
    private boolean groupFlag;
    PartyManager gameData;
    int currentStep;
    public Image background;

    public Image hzImage;
    public Image biaoImage;
    private boolean animating;
    
    private boolean autoPlay;
    private int eventIndex;

    public static boolean bonus1Claimed;

    public static boolean bonus2Claimed;

    static int lastSaveTick;

    public int attackMode;

    public int defenseMode;

    private static final String[] taskTitles;

    private static int[] priceTable;

    private static final int[] levelCosts;

    private static final int[][] skillTable;

    boolean isDrawing;

    // Handles the selected paid item: applies it directly if already owned, otherwise requests payment first.
    private void updateTasks() {
        // Stays true for the whole purchase flow and is cleared only on the last line, so an
        // exception from any call below leaves it set.
        isDrawing = true;
        GameCanvas canvas = this;
        boolean dialogResult;
        // lastSaveTick picks the item and indexes taskTitles, priceTable, levelCosts and
        // skillTable alike, so it must be a valid index into all four. Only values 0 to 11 have a
        // branch; any other value just sets and clears isDrawing.
        if (lastSaveTick == 10) {
            if (priceTable[lastSaveTick] >= levelCosts[lastSaveTick]) {
                bonus1Claimed = true;
            } else {
                // Items 10, 11, 5 and 6 are consumable. After a paid purchase the stored value and
                // priceTable entry go back to 0, so a later selection asks for payment again while
                // levelCosts for that index is above zero.
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, taskTitles[lastSaveTick], "1M02", new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), "1", skillTable[lastSaveTick][1])) {
                    PaymentHelper.storeValue(new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), 0);
                    // Reset to 0 after granting the bonus, unlike the owned items, which are set
                    // to levelCosts.
                    priceTable[lastSaveTick] = 0;
                    bonus1Claimed = true;
                }
            }
            canvas.changeState(11);
        }
        if (lastSaveTick == 11) {
            if (priceTable[lastSaveTick] >= levelCosts[lastSaveTick]) {
                bonus2Claimed = true;
                canvas.changeState(11);
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, taskTitles[lastSaveTick], "1M02", new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), "1", skillTable[lastSaveTick][1])) {
                    PaymentHelper.storeValue(new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), 0);
                    priceTable[lastSaveTick] = 0;
                    // Adds 2000 per paid purchase and stacks, because the item is not kept as
                    // owned. Two purchases from 0 give 4000.
                    gameData.hpBonus += 2000;
                    bonus2Claimed = true;
                    canvas.changeState(11);
                } else {
                    // Only a declined purchase of item 11 leaves for screen 2. Item 10 goes to
                    // state 11 either way.
                    canvas.setScreen(2);
                }
            }
        }
        if (lastSaveTick == 0) {
            if (priceTable[lastSaveTick] >= levelCosts[lastSaveTick]) {
                // groupFlag lets the +8 level apply only once per canvas instance, even if item 0
                // is selected again after it is owned.
                if (!groupFlag) {
                    // The new level comes from the hero, not from actors[0] itself. A hero at
                    // level 12 gives actors[0] level 20.
                    actors[0].setLevel(hero.level + 8);
                    groupFlag = true;
                }
                canvas.saveRoleData();
                canvas.changeState(11);
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, taskTitles[lastSaveTick], "1M02", new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), "1", skillTable[lastSaveTick][1])) {
                    // Owned items record ownership by setting priceTable to levelCosts, so the >=
                    // check skips payment on later selections.
                    priceTable[lastSaveTick] = levelCosts[lastSaveTick];
                    canvas.saveRoleData();
                    if (!groupFlag) {
                        actors[0].setLevel(hero.level + 8);
                        groupFlag = true;
                    }
                    canvas.changeState(11);
                } else {
                    canvas.changeState(11);
                }
            }
        }
        if (lastSaveTick == 1) {
            if (priceTable[lastSaveTick] >= levelCosts[lastSaveTick]) {
                canvas.saveRoleData();
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, taskTitles[lastSaveTick], "1M02", new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), "1", skillTable[lastSaveTick][1])) {
                    priceTable[lastSaveTick] = levelCosts[lastSaveTick];
                    canvas.saveRoleData();
                }
            }
            canvas.changeState(11);
        }
        if (lastSaveTick == 2) {
            if (priceTable[lastSaveTick] >= levelCosts[lastSaveTick]) {
                // Mode 2 is set before saveRoleData so the saved role data includes it.
                canvas.attackMode = 2;
                canvas.saveRoleData();
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, taskTitles[lastSaveTick], "1M02", new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), "1", skillTable[lastSaveTick][1])) {
                    priceTable[lastSaveTick] = levelCosts[lastSaveTick];
                    canvas.attackMode = 2;
                    canvas.saveRoleData();
                }
            }
            canvas.changeState(13);
        }
        if (lastSaveTick == 3) {
            if (priceTable[lastSaveTick] >= levelCosts[lastSaveTick]) {
                canvas.defenseMode = 2;
                canvas.saveRoleData();
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, taskTitles[lastSaveTick], "1M02", new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), "1", skillTable[lastSaveTick][1])) {
                    priceTable[lastSaveTick] = levelCosts[lastSaveTick];
                    canvas.defenseMode = 2;
                    canvas.saveRoleData();
                }
            }
            canvas.changeState(13);
        }
        if (lastSaveTick == 4) {
            if (priceTable[lastSaveTick] >= levelCosts[lastSaveTick]) {
                canvas.attackMode = 4;
                canvas.saveRoleData();
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, taskTitles[lastSaveTick], "1M02", new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), "1", skillTable[lastSaveTick][1])) {
                    priceTable[lastSaveTick] = levelCosts[lastSaveTick];
                    canvas.attackMode = 4;
                    canvas.saveRoleData();
                }
            }
            canvas.changeState(13);
        }
        if (lastSaveTick == 5) {
            if (priceTable[lastSaveTick] >= levelCosts[lastSaveTick]) {
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, taskTitles[lastSaveTick], "1M02", new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), "1", skillTable[lastSaveTick][1])) {
                    PaymentHelper.storeValue(new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), 0);
                    priceTable[lastSaveTick] = 0;
                    // Adds 5000 per paid purchase. An already-owned entry grants nothing and only
                    // returns to currentStep.
                    gameData.hpBonus += 5000;
                }
            }
            // Returns to whatever state was current when the item was chosen, not to a fixed
            // state.
            canvas.changeState(currentStep);
        }
        if (lastSaveTick == 6) {
            if (priceTable[lastSaveTick] >= levelCosts[lastSaveTick]) {
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, taskTitles[lastSaveTick], "1M02", new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), "1", skillTable[lastSaveTick][1])) {
                    PaymentHelper.storeValue(new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), 0);
                    priceTable[lastSaveTick] = 0;
                    // Raises turn flag 0 by 5, so a value of 3 becomes 8.
                    gameData.setTurnFlag(0, gameData.getTurnFlag(0) + 5);
                }
            }
            canvas.changeState(13);
        }
        if (lastSaveTick == 7) {
            if (priceTable[lastSaveTick] >= levelCosts[lastSaveTick]) {
                canvas.saveRoleData();
                // eventIndex is advanced only after the role data is saved.
                canvas.eventIndex++;

                canvas.changeState(11);
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, taskTitles[lastSaveTick], "1M02", new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), "1", skillTable[lastSaveTick][1])) {
                    priceTable[lastSaveTick] = levelCosts[lastSaveTick];
                    canvas.saveRoleData();
                    canvas.eventIndex++;
                    canvas.changeState(11);
                    canvas.changeState(13);
                } else {
                    // A declined purchase of items 7, 8 or 9 clears animating, autoPlay, paused2
                    // and eventIndex before leaving for screen 2, so no playback carries over.
                    canvas.animating = false;
                    canvas.autoPlay = false;
                    paused2 = false;
                    canvas.eventIndex = 0;
                    canvas.setScreen(2);
                }
            }
        }
        if (lastSaveTick == 8) {
            if (priceTable[lastSaveTick] >= levelCosts[lastSaveTick]) {
                canvas.saveRoleData();
                canvas.eventIndex++;

                canvas.changeState(11);
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, taskTitles[lastSaveTick], "1M02", new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), "1", skillTable[lastSaveTick][1])) {
                    priceTable[lastSaveTick] = levelCosts[lastSaveTick];
                    canvas.saveRoleData();
                    canvas.eventIndex++;
                    canvas.changeState(11);
                    canvas.changeState(13);
                } else {
                    canvas.animating = false;
                    canvas.autoPlay = false;
                    paused2 = false;
                    canvas.eventIndex = 0;
                    canvas.setScreen(2);
                }
            }
        }
        if (lastSaveTick == 9) {
            if (priceTable[lastSaveTick] >= levelCosts[lastSaveTick]) {
                canvas.saveRoleData();
                canvas.eventIndex++;

                canvas.changeState(11);
            } else {
                if (dialogResult = PaymentHelper.requestPurchase(canvas.app, canvas, taskTitles[lastSaveTick], "1M02", new StringBuffer().append(skillTable[lastSaveTick][0]).toString(), "1", skillTable[lastSaveTick][1])) {
                    priceTable[lastSaveTick] = levelCosts[lastSaveTick];
                    canvas.saveRoleData();
                    canvas.eventIndex++;
                    canvas.changeState(11);
                    canvas.changeState(13);
                } else {
                    canvas.animating = false;
                    canvas.autoPlay = false;
                    paused2 = false;
                    canvas.eventIndex = 0;
                    canvas.setScreen(2);
                }
            }
        }
        isDrawing = false;
    }

}
