import javax.microedition.lcdui.Image;

/**
 * 飘落粒子。
 * One falling particle of the scene-3/4 weather. GameCanvas.spawnParticles makes three of them per
 * map load as new Particle(random 4..5, random 1..2, null) and keeps them in particles[]; nothing
 * moves or draws them yet, so the class only keeps what it is given.
 */
public final class Particle {
    /** The first value spawnParticles passes, 4 or 5 (the fall speed). */
    public int speed;
    /** The second value spawnParticles passes, 1 or 2 (the size). */
    public int size;
    /** The picture to draw; spawnParticles passes null. */
    public Image image;

    Particle(int speed, int size, Image image) {
        this.speed = speed;
        this.size = size;
        this.image = image;
    }
}
