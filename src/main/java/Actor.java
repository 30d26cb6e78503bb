import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图角色。
 * Everything that stands on a map: the hero's sprite (actors[0], kind 1), NPCs, chasers (63),
 * exits (64), chests and scene objects (65), story triggers (88) and solid props (0), plus the
 * hero itself (GameCanvas.hero), a sprite-less actor that carries the camera.
 *
 * Coordinates: x and y are map pixels of the centre of the actor's body box, which is width ×
 * height, so (x - width / 2, y - height / 2) is its top-left corner; GameCanvas hit-tests boxes
 * given by that corner. The sprite is drawn with its anchor at (x, y). screenX and screenY are
 * only kept for the hero: its position on the screen, which decides whether a step scrolls the
 * map. A step that scrolls the map moves x and y but not screenX and screenY (slide, turn,
 * moveToward); a step that does not moves both (fitTo, clipTo).
 *
 * Directions are 0 up, 1 down, 2 left, 3 right. The sprite's animations are numbered after them:
 * 0..3 walk, STAND_UP + direction (4..7) stand, ALT_UP + direction (8..11) the alternative set
 * (flying, scripted carrying). Cartoon scripts may select other numbers.
 */
public final class Actor {

    /** Standing animations, STAND_UP + direction. */
    public static final int STAND_UP = 4, STAND_DOWN = 5, STAND_LEFT = 6, STAND_RIGHT = 7;
    /** Walking animations; walking up is animation 0, the number of the direction. */
    public static final int WALK_DOWN = 1, WALK_LEFT = 2, WALK_RIGHT = 3;
    /** The alternative (flying/carrying) animations, ALT_UP + direction. */
    public static final int ALT_UP = 8, ALT_DOWN = 9, ALT_LEFT = 10, ALT_RIGHT = 11;
    /**
     * The facing a new game starts with (PartyManager.heroPosition[2]): standing, facing down.
     * loadMap turns a stored 4..7 into the facing 0..3 by taking 4 off.
     */
    public static final int START_FACING = STAND_DOWN;

    /** group of the hero and the party members (kinds 1..4); every other actor is in group 0. */
    private static final int PARTY = 1;
    /**
     * Side of the hero's body box. At most 16 - 5 - 1, so walking in steps of 5 along a wall
     * always passes a position from which a one-tile corridor can be entered.
     */
    private static final int HERO_SIZE = 10;
    /** How far a wandering NPC strays from home on either axis, in pixels. */
    private static final int WANDER_RANGE = 16;
    /** Balloon icons setBalloonIcon takes: 8 quest not taken, 9 quest taken. */
    private static final int ICON_OFFER = 8, ICON_TAKEN = 9;
    /** The "can talk" balloon; /ui/b0.png, b1.png and bn.png hold icons 8, 9 and this one. */
    private static final int ICON_TALK = 0;
    private static final String[] BALLOON_PATHS = {"/ui/b0.png", "/ui/b1.png", "/ui/bn.png"};
    private static Image[] balloons;

    // ---- position and size ----
    public int x, y;
    /** The hero's position on the screen (see the class comment). */
    public int screenX, screenY;
    /** The body box. */
    public int width, height;
    /** Step of moveToward; pushActor sets it to 4, its scroll step, before moving the hero. */
    public int pushStepX = 4, pushStepY = 4;
    /** Margin left and right of the body that still counts as on screen (isOnScreen). */
    public int cullMarginX;
    /** Margin below the screen that still counts as on screen (isOnScreen). */
    public int cullMarginBottom;
    /** Step of step(), slide and fitTo; the hero walks at 5, flies at 8, auto-walks at 4 or 16. */
    public int stepX = 4, stepY = 4;

    // ---- facing and animation ----
    public int direction;
    /** The animation number last selected. A chest with animation 1 is open. */
    public int animation;
    /**
     * While set, a scripted move leaves the animation alone: set by the group move of cartoon op
     * 21, cleared by ops 7, 20 and 30.
     */
    public boolean keepAnimation;

    // ---- state ----
    /** Shown, updated and hit-tested only while set. */
    public boolean active = true;
    /** What endScript mode 0 (script cancelled) sets active back to: active's first value. */
    public boolean defaultEnabled = true;
    /**
     * Character id: 1 hero, 2..4 party, 5..56 NPCs (speaker kind), 63 chaser, 64 exit, 65 chest
     * or scene object, 88 story trigger, 0 solid prop.
     */
    public int kind;
    /** Slot in GameCanvas.actors; chasers' caughtChasers rows refer to it. */
    public int index;
    /** The hero, its sprite and the party are one group and never block or engage each other. */
    public int group;
    /** Set while the hero faces the actor (setState(3)): drawMap shows its balloon. */
    public boolean talkable;
    /** Set while the actor speaks in a script dialogue; cleared when the dialogue closes. */
    public boolean talking;
    /** The hero answers the innkeeper (speaker 52) through the choice box. Set for the hero. */
    public boolean choiceMode;
    /** Walks about its home while nothing else moves it (scene NPCs free in every chapter). */
    public boolean wander;
    /** A scripted move is under way (moveDirection, moveDistance). */
    public boolean moving;
    /**
     * During a scripted move the hero (the camera) is pushed along: set by the group moves of
     * cartoon ops 7 and 20, cleared by 21 and 30.
     */
    public boolean pushesHero;
    /** Chaser patrol: 1 left/right, 2 up/down. */
    public int patrolAxis;
    /** Chaser: frames since it was caught; it returns home after 300. */
    public int timer;
    /** Where the actor was placed; chasers and wanderers stay near it. */
    public int homeX, homeY;
    /** Chest: its content id for EventScript. */
    public int itemId;
    /** Wandering: direction of the current walk. */
    public int wanderDirection;
    /** Wandering: pixels walked so far in the current walk. */
    public int wanderWalked;
    /** Wandering: length of the current walk in pixels. */
    public int wanderLength;
    /** Wandering: frames of rest left. */
    public int restFrames;
    /** Wandering: resting between two walks. */
    public boolean waiting;
    /** Wandering is held while the hero talks to the actor. */
    public boolean paused;

    // ---- scripted moves and actions ----
    public int moveStartX, moveStartY;
    public int moveDirection;
    public int moveDistance;
    /** Runs a scripted action (startAction) and is not updated by the normal rules meanwhile. */
    public boolean scripted;
    /** The cartoon goes on when this actor's scripted action ends. */
    public boolean advancesEvent;
    /** The sprite of the scripted action; its finished flag ends the action. */
    public AnimatedSprite actionSprite;

    // ---- engagement (hero side) ----
    /** The hero faces an actor it can act on (checkInteraction). Also set on that actor. */
    public boolean engaged;
    /** Kind of the actor the hero faces. */
    public int engagedKind;
    /** Its slot for a chest, the shop number 0..2 for kinds 49..51, 0 otherwise. */
    public int engagedIndex;

    // ---- exits (kind 64) ----
    public int targetScene;
    /** Target tile. */
    public int targetX, targetY;
    /** The exit opens from this chapter on. */
    public int minChapter;

    // ---- balloons ----
    /** A speech balloon is shown: the actor speaks in a script dialogue (follows talking). */
    public boolean showBalloon;
    /** A balloon asked for by other code; drawn like showBalloon. Nothing sets it yet. */
    public boolean showAltBalloon;

    private AnimatedSprite sprite;
    /** 3 while the hero talks to or faces the actor, 0 otherwise. */
    private int state;
    private int balloonIcon = ICON_TALK;

    /**
     * The hero: no sprite, a HERO_SIZE box, in the party group, answering the innkeeper by the
     * choice box. kind is 0 for GameCanvas.hero.
     */
    Actor(int kind) {
        this.kind = kind;
        width = HERO_SIZE;
        height = HERO_SIZE;
        cullMarginX = width;
        cullMarginBottom = height;
        group = PARTY;
        choiceMode = true;
    }

    /** A scene object (solid prop, exit, chest, chaser); the loader sets its kind. */
    Actor(AnimatedSprite sprite) {
        this(0, sprite);
    }

    /** A character of the given kind (the hero's sprite, scene NPCs). */
    Actor(int kind, AnimatedSprite sprite) {
        this.kind = kind;
        this.sprite = sprite;
        width = sprite.getWidth();
        height = sprite.getHeight();
        cullMarginX = width;
        cullMarginBottom = height;
        group = (kind >= 1 && kind <= 4) ? PARTY : 0;
    }

    /** An actor at (x, y); the world-map pointer is new Actor(sprite, -1, 0, 0). */
    Actor(AnimatedSprite sprite, int kind, int x, int y) {
        this(kind, sprite);
        this.x = x;
        this.y = y;
    }

    /**
     * Faces direction facing mod 4 and stands: a facing 0..3 shows STAND_UP + facing, a larger
     * value (a standing animation such as START_FACING) is shown as it is. A sprite with fewer
     * animations shows its last one.
     */
    public void setDirection(int facing) {
        direction = ((facing % 4) + 4) % 4;
        if (sprite != null) {
            setAnimation(facing >= 0 && facing < 4 ? STAND_UP + facing : facing);
        }
    }

    /**
     * Shows animation n. Asking again for the animation playing keeps it running, so callers set
     * it every frame. Animations 0..11 also turn the actor (n mod 4), which keeps direction right
     * for saveHeroPosition.
     */
    public void setAnimation(int n) {
        animation = n;
        if (n >= 0 && n < 12) {
            direction = n % 4;
        }
        if (sprite != null) {
            sprite.setAction(n);
        }
    }

    /**
     * 3 marks the actor as talked to: GameCanvas calls it when the hero faces the actor and when
     * a script dialogue holds it. The actor then shows its balloon and stops wandering, until the
     * hero neither faces it nor talks to it (update). Any other value ends that at once.
     */
    public void setState(int s) {
        state = s;
        talkable = s == 3;
        paused = s == 3;
    }

    /**
     * Starts scripted action index: the sprite plays that animation, and its finished flag (a
     * non-looping action) tells updateWorld that the action is over.
     */
    public void startAction(int index) {
        setAnimation(index);
        actionSprite = sprite;
    }

    /**
     * One frame of the actor's own life, for active actors: the balloons follow the talk state,
     * a wandering NPC walks about its home without stepping onto the hero, and the sprite advances.
     */
    public void update(Actor hero) {
        if (state == 3 && !engaged && !talking) {
            setState(0);
        }
        showBalloon = talking;
        if (wander && !paused && !moving && !scripted) {
            wanderStep(hero);
        }
        if (sprite != null) {
            sprite.nextFrame();
        }
    }

    /**
     * Wandering: rest restFrames frames, then walk wanderLength pixels (8..24) one pixel a frame in a
     * random direction wanderDirection, and rest again. A walk that would leave the WANDER_RANGE square
     * around home, or make the body box overlap the hero's, ends there. All fields zero (as
     * loadCartoonScript leaves them) means a walk has just ended.
     */
    private void wanderStep(Actor hero) {
        if (waiting) {
            if (restFrames > 0) {
                restFrames--;
                return;
            }
            waiting = false;
            wanderDirection = ImageLoader.randomInRange(0, 3);
            wanderLength = ImageLoader.randomInRange(8, 24);
            wanderWalked = 0;
        }
        int nx = x + dx(wanderDirection, 1);
        int ny = y + dy(wanderDirection, 1);
        if (wanderWalked >= wanderLength || Math.abs(nx - homeX) > WANDER_RANGE
                || Math.abs(ny - homeY) > WANDER_RANGE
                || (hero != null && hero.overlaps(nx - (width >> 1), ny - (height >> 1), this))) {
            waiting = true;
            restFrames = ImageLoader.randomInRange(20, 60);
            setAnimation(STAND_UP + direction);
            return;
        }
        x = nx;
        y = ny;
        wanderWalked++;
        setAnimation(wanderDirection);
    }

    /** Moves one step (stepX or stepY) in direction, walking. */
    public void step() {
        x += dx(direction, stepX);
        y += dy(direction, stepY);
        setAnimation(direction);
    }

    /** Turns toward target along the axis where it is farther away. */
    public void faceToward(Actor target) {
        int ddx = target.x - x;
        int ddy = target.y - y;
        if (Math.abs(ddx) > Math.abs(ddy)) {
            direction = ddx > 0 ? 3 : 2;
        } else {
            direction = ddy > 0 ? 1 : 0;
        }
    }

    /**
     * True when the box of other (other.width × other.height) with its top-left at (px, py)
     * overlaps this actor's hit box part: box n of the sprite, placed at (x, y). Without that box,
     * part 0 is the body box and any other part is never hit.
     */
    public boolean hitTest(int px, int py, Actor other, int part) {
        int left, top, w, h;
        int[] box = sprite != null ? sprite.getBox(part) : null;
        if (box != null) {
            left = x + box[0];
            top = y + box[1];
            w = box[2];
            h = box[3];
        } else if (part == 0) {
            left = x - (width >> 1);
            top = y - (height >> 1);
            w = width;
            h = height;
        } else {
            return false;
        }
        return px < left + w && left < px + other.width && py < top + h && top < py + other.height;
    }

    /** True when the box of other with its top-left at (px, py) overlaps this body box. */
    public boolean overlaps(int px, int py, Actor other) {
        int left = x - (width >> 1);
        int top = y - (height >> 1);
        return px < left + width && left < px + other.width
                && py < top + height && top < py + other.height;
    }

    /** After the map scrolled by (stepX, stepY) toward dir: the hero follows on the map. */
    public void slide(int dir) {
        direction = dir;
        x += dx(dir, stepX);
        y += dy(dir, stepY);
    }

    /** After the map scrolled by one pixel toward dir: the hero follows on the map. */
    public void turn(int dir) {
        direction = dir;
        x += dx(dir, 1);
        y += dy(dir, 1);
    }

    /** After the map scrolled by (pushStepX, pushStepY) toward dir: the hero follows. */
    public void moveToward(int dir) {
        direction = dir;
        x += dx(dir, pushStepX);
        y += dy(dir, pushStepY);
    }

    /**
     * The map did not scroll: moves one pixel toward dir on the screen and on the map, with
     * screenX kept within minX..maxX and screenY within minY..maxY.
     */
    public void clipTo(int dir, int minX, int minY, int maxX, int maxY) {
        moveOnScreen(dir, 1, 1, minX, minY, maxX, maxY, 0, 0);
    }

    /**
     * The map did not scroll: moves one step (stepX, stepY) toward dir on the screen and on the
     * map, as far as the body box stays within (minX, minY)..(maxX, maxY) on the screen.
     */
    public void fitTo(int dir, int minX, int minY, int maxX, int maxY) {
        moveOnScreen(dir, stepX, stepY, minX, minY, maxX, maxY, width >> 1, height >> 1);
    }

    /**
     * Moves screen and map position alike by up to (sx, sy) toward dir, stopping where the point
     * (screenX, screenY) comes within (halfW, halfH) of the bounds. A position already past a
     * bound is not pushed back.
     */
    private void moveOnScreen(int dir, int sx, int sy, int minX, int minY, int maxX, int maxY,
            int halfW, int halfH) {
        direction = dir;
        int nx = screenX + dx(dir, sx);
        int ny = screenY + dy(dir, sy);
        if (dir == 3) {
            nx = Math.max(screenX, Math.min(nx, maxX - halfW));
        } else if (dir == 2) {
            nx = Math.min(screenX, Math.max(nx, minX + halfW));
        } else if (dir == 1) {
            ny = Math.max(screenY, Math.min(ny, maxY - halfH));
        } else if (dir == 0) {
            ny = Math.min(screenY, Math.max(ny, minY + halfH));
        }
        x += nx - screenX;
        y += ny - screenY;
        screenX = nx;
        screenY = ny;
    }

    /** Draws the sprite with its anchor at the actor's screen position. */
    public void draw(Graphics g, int cameraX, int cameraY) {
        if (sprite != null) {
            sprite.draw(g, x + cameraX, y + cameraY);
        }
    }

    /**
     * Draws the balloon with its bottom centre at the screen point (x, y): the talk icon while
     * the actor speaks or is faced, otherwise the icon of setBalloonIcon.
     */
    public void drawBalloon(Graphics g, int x, int y) {
        if (balloons == null) {
            balloons = new Image[BALLOON_PATHS.length];
            for (int i = 0; i < balloons.length; i++) {
                balloons[i] = ImageLoader.load(BALLOON_PATHS[i]);
            }
        }
        int icon = (talking || talkable) ? ICON_TALK : balloonIcon;
        Image image = icon == ICON_OFFER ? balloons[0] : (icon == ICON_TAKEN ? balloons[1] : balloons[2]);
        g.drawImage(image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /** Selects the balloon icon: 8 a quest to take, 9 a quest taken. */
    public void setBalloonIcon(int icon) {
        balloonIcon = icon;
    }

    /** The x offset of distance pixels toward dir. */
    private static int dx(int dir, int distance) {
        return dir == 2 ? -distance : (dir == 3 ? distance : 0);
    }

    /** The y offset of distance pixels toward dir. */
    private static int dy(int dir, int distance) {
        return dir == 0 ? -distance : (dir == 1 ? distance : 0);
    }
}
