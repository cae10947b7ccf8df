/*
 * One round, started once for the class, is shared by all its tests. Each test begins with
 * whatever the last one left and first waits for the next playable turn with playingWorm. Keys go
 * through the emulator in real time, so the timings rest on Harness.key's 400 ms and the hold
 * lengths.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A two-player round as the game runs it, played with the phone's keys.
 */
public class RoundTest {
    static GameCanvas2 game;

    @BeforeClass
    public static void startTwoPlayerRound() {
        game = Harness.newRound(0);
    }

    @Test
    public void aNewGameStandsTwoPlayersTeamsOfTwoOnALandscapeInTheWind() {
        HudSprites worm = Harness.playingWorm(game);
        // The terrain type follows the theme through this table; for example, theme 2 gives type
        // 3.
        assertEquals(new int[] {0, 1, 3, 2}[GameState.themeIndex], GameState.terrainType);
        for (int t = 0; t < 2; t++) {
            assertEquals(2, game.teams[t].activeItems.length);
            for (int i = 0; i < 2; i++) {
                HudSprites w = game.teams[t].activeItems[i];
                assertFalse(w instanceof WormAi);
                assertFalse(w.isDead());
                // Solid at the row half a box below the worm's centre, so the worm stands on
                // ground.
                assertTrue(w.terrain.isSolid(w.positionX, w.positionY + HudSprites.box.getHeight() / 2, false, null));
            }
        }
        assertTrue(GameCanvas2.windSpeed >= -256 && GameCanvas2.windSpeed < 256);
        assertEquals(worm.weapon, GameCanvas2.weapon);
    }

    @Test
    public void aPlayerWalksAimsChangesWeaponChargesAndFires() {
        HudSprites worm = Harness.playingWorm(game);
        int x = worm.positionX;
        Harness.hold(Harness.RIGHT, 300);
        int walked = worm.positionX;
        Harness.hold(Harness.LEFT, 300);
        // One direction may be blocked, so only one of the two walks has to move the worm.
        assertTrue(walked != x || worm.positionX != walked);
        int angle = worm.angle;
        Harness.hold(Harness.DOWN, 200);
        // DOWN turns the aim away from straight up on either side, so the angle's distance from 90
        // grows.
        assertTrue(Math.abs(worm.angle - 90) > Math.abs(angle - 90));
        Harness.key(Harness.LEFT_SOFT);
        // LEFT_SOFT is the select key, which moves to weapon 1 with its 3 shots.
        assertEquals(1, GameCanvas2.weapon);
        assertEquals(3, GameCanvas2.ammo);
        Harness.press(Harness.FIRE);
        Harness.sleep(500);
        // Power rises by 1 for every 20 ms held, about 25 after 500 ms. It is copied to game.power
        // on each update while charging.
        int power = game.power;
        assertTrue(power > 0);
        Harness.sleep(300);
        assertTrue(game.power > power);
        Harness.release(Harness.FIRE);
        Harness.sleep(100);
        assertTrue(worm.shooting);
        assertEquals(2, worm.ammo[1]);
    }

    @Test
    public void aRocketFiredStraightUpBurstsOnTheWormHurtsItAndCarvesTheGround() {
        final HudSprites worm = Harness.playingWorm(game);
        final int health = worm.health, feet = worm.positionY + HudSprites.box.getHeight() / 2;
        worm.weapon = 0;
        worm.angle = 90;
        GameCanvas2.windSpeed = 0;
        Harness.key(Harness.FIRE);
        Harness.waitFor(10000, new Harness.Condition() {
            public boolean holds() {
                // The feet row is fixed before the shot, and the blast must both hurt the worm and
                // clear that pixel.
                return worm.health < health && !worm.terrain.isSolid(worm.positionX, feet, false, null);
            }
        });
    }

    @Test
    public void theTurnPassesToTheOtherTeamWhenTheShotIsOverAndTheWindChanges() {
        HudSprites worm = Harness.playingWorm(game);
        int team = worm.playerIndex;
        // a wind no turn gives: the shot is blown off the map
        GameCanvas2.windSpeed = 5000;
        Harness.key(Harness.FIRE);
        HudSprites next = Harness.playingWorm(game);
        assertEquals(team ^ 1, next.playerIndex);
        assertFalse(worm.active);
        assertTrue(GameCanvas2.windSpeed >= -256 && GameCanvas2.windSpeed < 256);
    }

    @Test
    public void pauseStopsTheRoundAndItsClockAndContinueGoesOn() {
        HudSprites worm = Harness.playingWorm(game);
        Harness.key(Harness.RIGHT_SOFT);
        assertTrue(GameCanvas2.paused);
        long total = Worms.pausedTotal;
        int x = worm.positionX;
        Harness.hold(Harness.LEFT, 300);
        assertEquals(x, worm.positionX);
        Harness.key(Harness.RIGHT_SOFT);
        assertFalse(GameCanvas2.paused);
        // The pause spans at least 800 ms of sleeps: 400 after opening, the 300 ms hold and 100
        // after it. All of that time goes into pausedTotal.
        assertTrue(Worms.pausedTotal - total >= 700);
        Harness.key(Harness.RIGHT_SOFT);
        // the pause menu opens on "continue"
        Harness.key(Harness.FIRE);
        assertFalse(GameCanvas2.paused);
    }
}
