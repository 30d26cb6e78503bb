/**
 * 场景特效。
 * A looping picture placed on a map by a type-1 scene-file entry: water, fire, smoke, and on the
 * world map (scene 70) the town entrances. GameCanvas advances sprite every frame while active,
 * draws it with its anchor at the map position (x, y) when the size × size box around that point is
 * on screen, and on scene 70 tests the hero against its hit boxes (checkWorldMapEntrances).
 */
public final class Effect {
    /** Map position of the sprite's anchor, in map pixels. */
    public int x;
    public int y;
    /** Side of the square box around (x, y) that drawMap uses to skip effects off screen. */
    public int cullSize;
    /** Advanced and drawn only while true; a new effect is active. */
    public boolean active = true;
    /**
     * Set by the scene loader for every scene effect. Whether an action repeats is written in the
     * sprite's own action lines; this flag only records that the effect is meant to run forever.
     */
    public boolean looping;
    /** The picture; GameCanvas calls its nextFrame and draw directly. */
    public AnimatedSprite sprite;

    /** The frame (sprite action) shown now. */
    private int frame;

    /**
     * Wraps sprite, showing action frame (the scene entry's byte d5). The culling size is the
     * larger side of the sprite's first frame.
     */
    Effect(AnimatedSprite sprite, int frame) {
        this.sprite = sprite;
        this.cullSize = Math.max(sprite.getWidth(), sprite.getHeight());
        this.frame = frame;
        sprite.setAction(frame);
    }

    /**
     * Shows action frame. Scene 70 calls this every frame with the entrance under the hero
     * (1..7, 0 for none); asking again for the frame already shown changes nothing, so the
     * action keeps playing.
     */
    public void setAction(int frame) {
        if (frame != this.frame) {
            this.frame = frame;
            sprite.setAction(frame);
        }
    }

    /**
     * True when the box of a (a.width × a.height) with its top-left at (px, py) overlaps hit box
     * part of the sprite, placed at (x, y). A part the sprite does not define is never hit, so
     * only the entrances drawn into the world-map sprite's boxes (parts 0 and 2..7) can be
     * entered.
     */
    public boolean hitTest(int px, int py, Actor a, int part) {
        int[] box = sprite.getBox(part);
        if (box == null) {
            return false;
        }
        int left = x + box[0];
        int top = y + box[1];
        return px < left + box[2] && left < px + a.width
                && py < top + box[3] && top < py + a.height;
    }
}
