/*
 * Moves the hero around one game started once. Game.enter places it on a tile of a scene, held
 * direction keys walk it, and its position, the camera and the scene id are read back. Two tests
 * hold the loop with holdLoop while they place actors by hand, then release it. The last test
 * walks through a door into scene 1, then tries two exits that show a message and keep the scene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Walking the map: collisions, the camera, place names, exits and the exits that refuse. */
public class MapTest {
    @BeforeClass
    public static void toFirstRoom() throws Exception {
        Game.newGame();
    }

    @Test
    public void heroWalksUntilTheWallStopsIt() throws Exception {
        Game.enter(7, 8, 6);
        int y = Game.hero().y;
        Game.hold(Game.DOWN, 500);
        assertTrue(Game.hero().y > y);
        // Three seconds of UP reach the wall. Half a second more must leave y unchanged, and the
        // wall stops the hero below y 40.
        Game.hold(Game.UP, 3000);
        y = Game.hero().y;
        Game.hold(Game.UP, 500);
        assertEquals(y, Game.hero().y);
        assertTrue(y < 40);
    }

    @Test
    public void wanderingNpcNeverStepsOntoTheHero() throws Exception {
        Game.enter(1, 22, 7);
        Actor hero = Game.hero();
        Actor enhancer = Game.actor(53);
        Game.holdLoop();
        // The 强化商 stands just above the hero, which faces away, and starts a walk down.
        enhancer.x = enhancer.homeX = hero.x;
        // Half the two heights plus one pixel leaves the boxes just apart. For example, two
        // 16-pixel actors are put 17 pixels apart, so the first step down would reach the hero.
        enhancer.y = enhancer.homeY = hero.y - (hero.height + enhancer.height) / 2 - 1;
        enhancer.waiting = false;
        // Direction 1 is the walk down. Twenty-four pixels are left to walk and none have been
        // walked yet.
        enhancer.wanderDirection = 1;
        enhancer.wanderWalked = 0;
        enhancer.wanderLength = 24;
        hero.setDirection(1);
        Game.releaseLoop();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            // Checked every 50 ms for one second. overlaps gets the hero's top-left corner,
            // derived from its centre by halving width and height.
            assertFalse(enhancer.overlaps(hero.x - (hero.width >> 1), hero.y - (hero.height >> 1), hero));
        }
        int x = hero.x;
        // The hero can still walk left afterwards, so the stopped NPC does not pin it.
        Game.hold(Game.LEFT, 500);
        assertTrue(hero.x < x);
    }

    @Test
    public void touchingAVillagerLetsNoPropOutOfReachStopTheStep() throws Exception {
        Game.enter(1, 12, 14);
        Actor hero = Game.hero();
        Actor villager = Game.actor(6);
        Game.holdLoop();
        // The villager, which never blocks, stands just left of the hero as it turns to walk
        // left; the solid props further down the actor list stand apart.
        villager.x = hero.x - (hero.width + villager.width) / 2;
        villager.y = hero.y;
        // Direction 2 turns the hero left, toward the villager at its side.
        hero.setDirection(2);
        // canMove is called directly while the loop is held. It must return true, because the
        // touching villager does not block.
        assertEquals(Boolean.TRUE, Game.call("canMove", new int[0]));
        Game.releaseLoop();
    }

    @Test
    public void cameraFollowsTheHeroAcrossALargeMap() throws Exception {
        Game.enter(1, 12, 14);
        // placeNames is a static array indexed by scene id.
        assertEquals("定远镇东", ((String[]) Game.get(GameCanvas.class, "placeNames"))[Game.getInt("sceneId")]);
        int cameraX = Game.getInt("cameraX");
        Game.hold(Game.RIGHT, 1500);
        // cameraX falls as the view follows the hero to the right.
        assertTrue(Game.getInt("cameraX") < cameraX);
    }

    @Test
    public void doorLeadsToTheNextSceneAndShutExitsRefuse() throws Exception {
        Game.enter(7, 10, 16);
        // Walking down from tile (10, 16) of scene 7 reaches the door into scene 1.
        Game.hold(Game.DOWN, 1500);
        Game.waitFor("the town", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.getInt("sceneId") == 1 && Game.freePlay();
            }
        });

        // The exit to the right of this tile in scene 1 only shows a message, and the scene id
        // stays 1.
        Game.enter(1, 25, 11);
        Game.hold(Game.RIGHT, 1000);
        Game.waitForMode(14);
        assertEquals("这个方向可不对啊，还是干正事要紧。", Game.message());
        Game.waitForFreePlay();
        assertEquals(1, Game.getInt("sceneId"));

        // In scene 4 the same move shows the unfinished-task message, and the map returns to mode
        // 11 still in scene 4.
        Game.enter(4, 25, 11);
        Game.hold(Game.RIGHT, 1000);
        Game.waitForMode(14);
        assertEquals("还有任务未完成！", Game.message());
        Game.waitForMode(11);
        assertEquals(4, Game.getInt("sceneId"));
    }
}
