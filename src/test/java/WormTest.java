/*
 * Steps a flat round one frame at a time through Harness and checks the playing worm, team 1's
 * second active item, against its rules. Damage only takes effect in a frame: hit() books it on
 * the worm, and the next frame turns it into lost health.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The worm's rules, stepped frame by frame on flat ground.
 */
public class WormTest {
    GameCanvas2 game;
    GameState state;
    HudSprites worm;

    @Before
    public void flatRound() {
        game = Harness.flatRound();
        worm = game.teams[1].activeItems[1];
        state = worm.terrain;
        worm.activate();
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) Harness.frame(game);
    }

    /**
     * Adds to any damage already booked and stamps hitTime with the current clock, as a blast
     * would.
     */
    void hit(HudSprites target, int damage) {
        target.damage += damage;
        target.hitTime = Worms.now();
    }

    @Test
    public void blastsTakeHealthAndAWormAtZeroDiesForGoodAndIsSkipped() {
        HudSprites mate = game.teams[1].activeItems[0];
        hit(mate, 30);
        frames(1);
        assertEquals(70, mate.health);
        // 70 health less 80 damage would be -10, but health stops at 0 and the worm is dead.
        hit(mate, 80);
        frames(1);
        assertTrue(mate.isDead());
        assertEquals(0, mate.health);
        assertEquals(8, mate.stance);
        assertTrue(mate.isIdle());
        mate.activate();
        mate.keyPressed(Harness.RIGHT);
        frames(3);
        assertEquals(8, mate.stance);
        // The team is not done while one worm lives, and nextItem passes over the dead mate to
        // that worm.
        assertFalse(game.teams[1].allDone());
        game.teams[1].nextItem();
        assertSame(worm, game.teams[1].getCurrent());
        hit(worm, 100);
        frames(1);
        assertTrue(game.teams[1].allDone());
    }

    @Test
    public void aPlayingWormThatDiesWithNoShotOfItsOwnEndsTheTurnAtOnce() {
        assertFalse(game.turnEnding);
        hit(worm, 100);
        frames(1);
        assertTrue(game.turnEnding);
    }

    @Test
    public void aWormWithNoGroundUnderItFallsAndDiesBelowTheMap() {
        int y = worm.positionY;
        // Each of the three columns under the worm gets an empty mask, so it has no solid pixel to
        // stand on and falls.
        for (int x = worm.positionX - 1; x <= worm.positionX + 1; x++) state.collisionMask[x] = new int[4];
        frames(1);
        assertTrue(worm.positionY > y);
        assertFalse(worm.isIdle());
        frames(60);
        assertTrue(worm.isDead());
    }

    @Test
    public void walkingClimbsSmallStepsStopsAtHighOnesAndNeverLeavesTheMap() {
        int x = worm.positionX, y = worm.positionY;
        // a step 3 pixels high, then a wall
        for (int c = x + 3; c < x + 10; c++) state.collisionMask[c][1] = 7;
        for (int c = x + 10; c < x + 20; c++) state.collisionMask[c][1] = -1;
        worm.keyPressed(Harness.RIGHT);
        assertEquals(3, worm.stance);
        // The worm climbs the step at x + 3 and stops one column short of the wall at x + 10,
        // three pixels higher, with its angle under 90.
        frames(20);
        assertEquals(x + 9, worm.positionX);
        assertEquals(y - 3, worm.positionY);
        assertTrue(worm.stuck);
        assertTrue(worm.angle < 90);
        worm.keyReleased(Harness.RIGHT);
        assertEquals(1, worm.stance);
        assertTrue(worm.isIdle());

        worm.keyPressed(Harness.LEFT);
        // 400 frames of walking left bring it to column 0, where it stops with its angle above 90.
        frames(400);
        assertEquals(0, worm.positionX);
        assertTrue(worm.stuck);
        assertTrue(worm.angle > 90);
    }

    @Test
    public void upTurnsTheAimTowardsStraightUpDownAwayWithinTheHalfCircle() {
        worm.angle = 170;
        worm.keyPressed(Harness.UP);
        // Five frames move the aim 2 degrees a frame, from 170 to 160. DOWN from 160 stops at 180
        // rather than 200, and UP from 30 rises to 40.
        frames(5);
        assertEquals(160, worm.angle);
        worm.keyReleased(Harness.UP);
        frames(5);
        assertEquals(160, worm.angle);
        assertEquals(0, worm.stance);
        worm.keyPressed(Harness.DOWN);
        frames(20);
        assertEquals(180, worm.angle);
        worm.angle = 30;
        worm.keyPressed(Harness.UP);
        frames(5);
        assertEquals(40, worm.angle);
    }

    @Test
    public void selectPicksTheNextWeaponWithAmmoAndAnEmptyOneFiresTheRocket() {
        worm.ammo = new int[] {0, 0, 2, 0, 1};
        // With ammo only at 2 and 4, selection steps 0, 2, 4 and wraps back to 0, the rocket,
        // though its ammo is 0.
        worm.keyPressed(Harness.LEFT_SOFT);
        assertEquals(2, worm.weapon);
        assertEquals(2, GameCanvas2.weapon);
        assertEquals(2, GameCanvas2.ammo);
        worm.keyPressed(Harness.LEFT_SOFT);
        assertEquals(4, worm.weapon);
        worm.keyPressed(Harness.LEFT_SOFT);
        assertEquals(0, worm.weapon);
        worm.weapon = 3;
        worm.keyPressed(Harness.FIRE);
        worm.keyReleased(Harness.FIRE);
        assertEquals(0, worm.weapon);
        assertTrue(Hud.isFlying());
    }

    @Test
    public void powerRisesWithTheTimeFireIsHeldToAHundredAndOneShotATurn() {
        assertEquals(0, worm.getPower());
        worm.keyPressed(Harness.FIRE);
        assertEquals(6, worm.stance);
        Harness.later(1000);
        frames(1);
        // One second held gives 50; six seconds give 100 rather than 300, so power is capped.
        assertEquals(50, worm.getPower());
        assertEquals(50, game.power);
        Harness.later(5000);
        assertEquals(100, worm.getPower());
        worm.weapon = 1;
        worm.keyReleased(Harness.FIRE);
        assertEquals(7, worm.stance);
        assertEquals(2, worm.ammo[1]);
        // A second press and release in the same turn leaves the ammo at 2: no second shot.
        worm.keyPressed(Harness.FIRE);
        worm.keyReleased(Harness.FIRE);
        assertEquals(2, worm.ammo[1]);
    }

    @Test
    public void onlyThePlayersWormWhoseTurnItIsTakesKeys() {
        HudSprites other = game.teams[0].activeItems[0];
        int x = other.positionX;
        other.keyPressed(Harness.LEFT);
        frames(5);
        assertEquals(x, other.positionX);
        worm.deactivate();
        worm.keyPressed(Harness.LEFT);
        assertEquals(1, worm.stance);
        HudSprites cpu = game.teams[0].cpuItems[0];
        cpu.place(game, state, 150);
        cpu.activate();
        // Activation alone does not let a cpu item take keys: RIGHT, a release and a FIRE release
        // all leave it unchanged.
        cpu.keyPressed(Harness.RIGHT);
        assertEquals(0, cpu.stance);
        // GameCanvas2 hands key releases to whichever team plays
        cpu.stance = 2;
        cpu.keyReleased(Harness.LEFT);
        assertEquals(2, cpu.stance);
        cpu.aimStartTime = Worms.now();
        cpu.keyReleased(Harness.FIRE);
        assertFalse(cpu.shooting);
    }
}
