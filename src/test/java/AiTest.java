/*
 * Each test starts from a flat, windless round in which team 0 is set up as the CPU and no turn is
 * running. The test places the worms itself, then either calls the CPU's choices directly or steps
 * frames by hand with the clock moved forward, so no real time has to pass.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The CPU's rules on flat ground: the simulated shot, the nearest enemy and the weapon for its
 * distance, and a whole turn.
 */
public class AiTest {
    GameCanvas2 game;
    GameState state;
    WormAi cpu;
    HudSprites[] enemies;

    @Before
    public void flatRoundAgainstTheCpu() {
        game = Harness.flatRound();
        state = game.teams[1].activeItems[0].terrain;
        // Team 0 is set up again on the shared terrain with false, and the cast below expects its
        // first worm to be a WormAi after that.
        game.teams[0].setup(game, state, false);
        cpu = (WormAi) game.teams[0].activeItems[0];
        enemies = game.teams[1].activeItems;
    }

    void place(int cpuX, int enemy0X, int enemy1X) {
        cpu.place(game, state, cpuX);
        // The teammate stands 5 pixels nearer the middle, for example at 285 for a CPU at 290, so
        // it stays on the map beside a CPU at the edge.
        game.teams[0].activeItems[1].place(game, state, cpuX < 150 ? cpuX + 5 : cpuX - 5);
        enemies[0].place(game, state, enemy0X);
        enemies[1].place(game, state, enemy1X);
    }

    @Test
    public void aSimulatedShotGivesItsNearestSquaredApproachToALiveWorm() {
        place(100, 130, 250);
        int level = ShotSimulator.simulateShot(100, cpu.positionY, 0, 40, 0, game.teams[1]);
        // Enemy 0 is 30 pixels from the start, so the approach comes under 50. Once enemy 0 is
        // dead only the worm at 250 counts, and with neither enemy alive the result is MAX_VALUE.
        assertTrue(level < 50);
        enemies[0].dead = true;
        int past = ShotSimulator.simulateShot(100, cpu.positionY, 0, 40, 0, game.teams[1]);
        assertTrue(past > level);
        enemies[1].dead = true;
        assertEquals(Integer.MAX_VALUE, ShotSimulator.simulateShot(100, cpu.positionY, 0, 40, 0, game.teams[1]));
    }

    @Test
    public void theWeaponFollowsTheDistanceToTheNearestLiveEnemy() {
        place(100, 130, 280);
        cpu.chooseWeapon();
        assertEquals(0, cpu.weapon);
        // Stance 8 alone, with the dead flag left unset, takes enemy 0 out of the choice. The
        // nearest live enemy is then 100 pixels away, and the weapon is drawn from a pair, hence
        // the 20 tries.
        enemies[0].stance = 8;
        enemies[1].place(game, state, 200);
        for (int i = 0; i < 20; i++) {
            cpu.chooseWeapon();
            assertTrue(cpu.weapon == 1 || cpu.weapon == 2);
        }
        enemies[1].place(game, state, 290);
        for (int i = 0; i < 20; i++) {
            cpu.chooseWeapon();
            assertTrue(cpu.weapon == 0 || cpu.weapon == 3);
        }
    }

    /** Plays the CPU's turn until it fires; returns the width of ground it walked over. */
    int turnUntilFired() {
        cpu.activate();
        Harness.later(2100);
        int left = cpu.positionX, right = cpu.positionX;
        // Each frame moves the clock 20 ms on, so the CPU gets at most 60 seconds of game time to
        // fire.
        for (int i = 0; i < 3000 && !cpu.shooting; i++) {
            Harness.later(20);
            Harness.frame(game);
            assertTrue(cpu.positionX >= 0 && cpu.positionX < 300);
            left = Math.min(left, cpu.positionX);
            right = Math.max(right, cpu.positionX);
        }
        assertTrue(cpu.shooting);
        assertTrue(Hud.isFlying());
        assertTrue(game.power >= 50 && game.power <= 100);
        return right - left;
    }

    @Test
    public void aCpuTurnAimsChargesToFiftyOrMoreAndFiresEvenBesideTheMapsEdge() {
        place(290, 150, 200);
        turnUntilFired();
        assertTrue(cpu.angle > 90);
    }

    @Test
    public void aCpuWormBouncedTwiceBetweenWallsStillChargesItsShot() {
        place(150, 60, 250);
        // Columns 140 to 144 and 156 to 160 are made solid higher up, too tall for walk's 3-pixel
        // climb. The worm can then only range from 145 to 155, a width of 10.
        for (int c = 140; c < 145; c++) state.collisionMask[c][1] = -1;
        for (int c = 156; c < 161; c++) state.collisionMask[c][1] = -1;
        assertEquals(10, turnUntilFired());
    }
}
