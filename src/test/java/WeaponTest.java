import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The five weapons, fired by a worm on flat ground, with a worm 30 pixels to its right.
 */
public class WeaponTest {
    GameCanvas2 game;
    HudSprites shooter, target;

    @Before
    public void flatRound() {
        game = Harness.flatRound();
        shooter = game.teams[1].activeItems[1];
        target = game.teams[0].activeItems[0];
        // Same ground as the shooter, 30 pixels to its right, so a level shot reaches it.
        target.place(game, shooter.terrain, shooter.positionX + 30);
        shooter.activate();
    }

    void fire(int weapon, int angle) {
        shooter.weapon = weapon;
        shooter.angle = angle;
        shooter.keyPressed(Harness.FIRE);
        // Fire is held one second before release, which gives a power of 50.
        Harness.later(1000);
        shooter.keyReleased(Harness.FIRE);
    }

    /** Runs frames until the worm is hit, at most n; returns how many ran. */
    int framesUntilHit(HudSprites worm, int n) {
        int i = 0;
        // A hitTime of -1 means not hit yet.
        while (i < n && worm.hitTime == -1) {
            Harness.frame(game);
            i++;
        }
        return i;
    }

    void blastPlaysOut() {
        Harness.later(2200);
        for (int i = 0; i < 20 && !game.turnEnding; i++) Harness.frame(game);
        assertTrue(game.turnEnding);
    }

    @Test
    public void rocketAndMortarBurstOnContactCarveTheGroundAndEndTheShot() {
        int[] weapons = {0, 1};
        for (int k = 0; k < weapons.length; k++) {
            flatRound();
            fire(weapons[k], 0);
            assertTrue(framesUntilHit(target, 40) < 40);
            // Damage only comes off health on the frame after the hit.
            Harness.frame(game);
            assertTrue(target.health < 100);
            int x = target.positionX;
            // The crater is carved only once the blast plays out, so row 121 is still solid here.
            assertTrue(target.terrain.isSolid(x, 121, false, null));
            blastPlaysOut();
            assertFalse(target.terrain.isSolid(x, 121, false, null));
        }
    }

    @Test
    public void aBlastReachingBelowTheMapCarvesNoGroundOutsideItsCircle() {
        GameState ground = shooter.terrain;
        // radius 35 carves a circle of 17 pixels: rows 128 to 162 here
        ground.stepCircleFull(0, 50, 145, 35);
        assertFalse(ground.isSolid(50, 140, false, null));
        // Row 119 is above the circle's top row 128, so it stays solid.
        assertTrue(ground.isSolid(50, 119, false, null));
    }

    @Test
    public void aBlastShrinksFromItsOwnSizeWhereverItIsOnTheScreen() {
        fire(0, 0);
        Image screen = Image.createImage(240, 320);
        // stage 3: a 35 pixel blast drawn at 150, 50 fills 14 pixels around its middle
        Hud.drawExplosion(screen.getGraphics(), 45, 150, 50, 35, 35, 0);
        int[] middle = new int[1];
        screen.getRGB(middle, 0, 1, 167, 67, 1, 1);
        assertEquals(0xc8c8c8, middle[0] & 0xffffff);
    }

    /** Hud's shot mode: the weapon while it flies, -1 once it has burst, 5 for the bomblets. */
    static int hudMode() throws Exception {
        return hud("mode", -1);
    }

    /** A private static int of Hud, or an entry of an int array. */
    static int hud(String name, int index) throws Exception {
        java.lang.reflect.Field field = Hud.class.getDeclaredField(name);
        field.setAccessible(true);
        return index < 0 ? field.getInt(null) : ((int[]) field.get(null))[index];
    }

    @Test
    public void aLongFlightTurnsTheShotSteadilyDownwards() throws Exception {
        shooter.weapon = 0;
        shooter.angle = 60;
        shooter.keyPressed(Harness.FIRE);
        Harness.later(3000);
        shooter.keyReleased(Harness.FIRE);
        int frame = Hud.rocketStrip.getFrame(), steps = 0;
        while (hudMode() == 0) {
            Harness.frame(game);
            assertTrue(Hud.rocketStrip.getFrame() <= frame);
            frame = Hud.rocketStrip.getFrame();
            steps++;
        }
        assertTrue(steps > 60);
        assertEquals(10, frame);
    }

    @Test
    public void aClusterBlastCarvesItsOwnSizeWhileItsBombletsBurst() throws Exception {
        // the bomblets' angles come from a seeded Random, so they fly the same way each run
        java.lang.reflect.Field rng = Hud.class.getDeclaredField("rng");
        rng.setAccessible(true);
        rng.set(null, new java.util.Random(1));
        // fired level, it is in the ground beside the worm when its fuse ends
        fire(2, 0);
        for (int i = 0; i < 5; i++) Harness.frame(game);
        // Three seconds later the fuse has ended; the next frame bursts the cluster into bomblets,
        // mode 5.
        Harness.later(3000);
        Harness.frame(game);
        assertEquals(5, hudMode());
        int x = hud("hitX", 0), y = hud("hitY", 0);
        for (int i = 0; i < 100 && Hud.isFlying(); i++) {
            Harness.later(30);
            Harness.frame(game);
        }
        // Entry 0 is the cluster's own burst; with seed 1, the burst in entry 1 lands to its
        // right.
        assertTrue(hud("hitX", 1) > x);
        // 16 pixels from the middle: inside the cluster's own circle, out of a bomblet's
        assertFalse(shooter.terrain.isSolid(x - 10, y + 12, false, null));
    }

    @Test
    public void grenadeAndClusterBounceAndBurstOnlyWhenTheFuseEnds() throws Exception {
        int[] weapons = {3, 2};
        int[] burst = {-1, 5};
        for (int k = 0; k < weapons.length; k++) {
            flatRound();
            // straight up: it comes down on the worm and bounces there
            fire(weapons[k], 90);
            // All 60 frames run with no hit on the shooter: the shot bounced and did not burst.
            assertEquals(60, framesUntilHit(shooter, 60));
            assertTrue(Hud.isFlying());
            assertEquals(weapons[k], hudMode());
            Harness.later(3000);
            Harness.frame(game);
            assertEquals(burst[k], hudMode());
        }
    }

    @Test
    public void dynamiteGoesOffAfterSixSecondsWhileTheWormWalksAway() {
        fire(4, 0);
        assertTrue(Hud.isCharging());
        assertFalse(Hud.isFlying());
        int x = shooter.positionX;
        shooter.keyPressed(Harness.LEFT);
        // Five seconds in, 40 frames pass with no blast while the worm walks more than 30 pixels
        // left.
        Harness.later(5000);
        assertEquals(40, framesUntilHit(target, 40));
        assertTrue(shooter.positionX < x - 30);
        // The target now stands where the shooter lit the dynamite, so the blast at six seconds
        // finds it.
        target.place(game, shooter.terrain, x);
        Harness.later(1000);
        assertTrue(framesUntilHit(target, 5) < 5);
        assertEquals(100, shooter.health);
    }
}
