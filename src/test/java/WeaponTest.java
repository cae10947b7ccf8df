import static org.junit.Assert.*;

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
        target.place(game, shooter.terrain, shooter.positionX + 30);
        shooter.focus();
    }

    void fire(int weapon, int angle) {
        shooter.weapon = weapon;
        shooter.angle = angle;
        shooter.tick(Harness.FIRE);
        Harness.later(1000);
        shooter.setMode(Harness.FIRE);
    }

    /** Runs frames until the worm is hit, at most n; returns how many ran. */
    int framesUntilHit(HudSprites worm, int n) {
        int i = 0;
        while (i < n && worm.hitTime == -1) {
            Harness.frame(game);
            i++;
        }
        return i;
    }

    void blastPlaysOut() {
        Harness.later(2200);
        for (int i = 0; i < 20 && !game.shotInFlight; i++) Harness.frame(game);
        assertTrue(game.shotInFlight);
    }

    @Test
    public void rocketAndMortarBurstOnContactCarveTheGroundAndEndTheShot() {
        int[] weapons = {0, 1};
        for (int k = 0; k < weapons.length; k++) {
            flatRound();
            fire(weapons[k], 0);
            assertTrue(framesUntilHit(target, 40) < 40);
            Harness.frame(game);
            assertTrue(target.health < 100);
            int x = target.positionX;
            assertTrue(target.terrain.isSolid(x, 121, false, null));
            blastPlaysOut();
            assertFalse(target.terrain.isSolid(x, 121, false, null));
        }
    }

    /** Hud's shot mode: the weapon while it flies, -1 once it has burst, 5 for the bomblets. */
    static int hudMode() throws Exception {
        java.lang.reflect.Field mode = Hud.class.getDeclaredField("mode");
        mode.setAccessible(true);
        return mode.getInt(null);
    }

    @Test
    public void grenadeAndClusterBounceAndBurstOnlyWhenTheFuseEnds() throws Exception {
        int[] weapons = {3, 2};
        int[] burst = {-1, 5};
        for (int k = 0; k < weapons.length; k++) {
            flatRound();
            // straight up: it comes down on the worm and bounces there
            fire(weapons[k], 90);
            assertEquals(60, framesUntilHit(shooter, 60));
            assertTrue(Hud.isAiming());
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
        assertFalse(Hud.isAiming());
        int x = shooter.positionX;
        shooter.tick(Harness.LEFT);
        Harness.later(5000);
        assertEquals(40, framesUntilHit(target, 40));
        assertTrue(shooter.positionX < x - 30);
        target.place(game, shooter.terrain, x);
        Harness.later(1000);
        assertTrue(framesUntilHit(target, 5) < 5);
        assertEquals(100, shooter.health);
    }
}
