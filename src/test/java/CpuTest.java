/*
 * Runs a real game against the CPU in the emulator and waits in real time; team 0's worms are
 * played by the CPU and team 1's by the keys.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A game against the CPU as the game runs it: the CPU's team plays its own turns.
 */
public class CpuTest {

    @Test
    public void theCpuWormLaunchesItsShotAndTheTurnComesBackToThePlayer() {
        final GameCanvas2 game = Harness.newRound(1);
        assertTrue(game.teams[0].activeItems[0] instanceof WormAi);
        assertFalse(game.teams[1].activeItems[0] instanceof WormAi);
        HudSprites worm = Harness.playingWorm(game);
        if (worm.playerIndex == 1) {
            // If the player's worm moves first, a wind beyond any turn's range blows its shot
            // away, so the turn passes to the CPU.
            GameCanvas2.windSpeed = 5000;
            Harness.key(Harness.FIRE);
            worm = Harness.playingWorm(game);
        }
        final HudSprites cpu = worm;
        assertEquals(0, cpu.playerIndex);
        Harness.waitFor(30000, new Harness.Condition() {
            public boolean holds() {
                return cpu.shooting;
            }
        });
        assertEquals(1, Harness.playingWorm(game).playerIndex);
    }
}
