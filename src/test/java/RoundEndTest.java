/*
 * Starts a new two-player round through the menus each time, ends it, and waits for the result
 * screen, state 6, to check which team is named the winner.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * How a two-player round ends: the result screen names the winning team, then the main menu.
 */
public class RoundEndTest {

    SetupCanvas resultScreen() {
        Harness.waitFor(10000, new Harness.Condition() {
            public boolean holds() {
                return Harness.current() instanceof SetupCanvas && ((SetupCanvas) Harness.current()).state == 6;
            }
        });
        // A short pause, like the one Harness.key leaves for the loop, before the test reads the
        // screen and sends keys.
        Harness.sleep(300);
        return (SetupCanvas) Harness.current();
    }

    @Test
    public void aTeamWithNoWormLeftLosesTheRound() {
        GameCanvas2 game = Harness.newRound(0);
        Harness.playingWorm(game);
        for (int i = 0; i < 2; i++) {
            HudSprites worm = game.teams[1].activeItems[i];
            // A damage of 100 with a hit time set is taken on each worm's next update, leaving its
            // health at 0. Both worms die and team 0 wins.
            worm.damage = 100;
            worm.hitTime = Worms.now();
        }
        SetupCanvas setup = resultScreen();
        assertEquals(0, setup.winner);
        assertEquals("Team 1", setup.menuText[6][0]);
        Harness.key(Harness.FIRE);
        assertEquals(1, setup.state);
    }

    @Test
    public void theTeamThatQuitsFromThePauseMenuLoses() {
        GameCanvas2 game = Harness.newRound(0);
        int quitter = Harness.playingWorm(game).playerIndex;
        Harness.key(Harness.RIGHT_SOFT);
        Harness.key(Harness.UP);
        Harness.key(Harness.FIRE);
        SetupCanvas setup = resultScreen();
        // The winner's index plus one is shown: if team 0 quits, the winner is 1 and the screen
        // reads "Team 2".
        assertEquals(quitter ^ 1, setup.winner);
        assertEquals("Team " + (2 - quitter), setup.menuText[6][0]);
    }
}
