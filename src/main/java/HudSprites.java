import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A worm: one of a team's units, placed on the ground each round.
 */
public class HudSprites {
    public static SpriteStrip bazookaStrip;
    public static SpriteStrip windLeftStrip;
    public static SpriteStrip cursorSprite;
    public static SpriteStrip arrowStrip;
    public static SpriteStrip medicSprite;
    public static SpriteStrip ripSprite;
    // Its size is every worm's box.
    public static Image sprite;

    public boolean canAim;
    public int playerIndex;
    public boolean controlled;
    public Random random = new Random();
    public GameCanvas2 game;
    public GameState terrain;
    public int positionX, positionY;
    public int health;
    public int damage;
    public long hitTime = -1;
    public int stance;
    public boolean dead, moving, shooting, thinking, waiting, stuck;
    public int weapon;
    public int[] ammo = new int[5];
    public int angle;
    public long aimStartTime = -1;
    public int pendingKey = -1;

    public HudSprites(boolean canAim, int playerIndex, boolean local) {
        this.canAim = canAim;
        this.playerIndex = playerIndex;
        controlled = true;
    }

    public void place(GameCanvas2 canvas, GameState state, int x) {
    }

    public void update() {
    }

    public boolean isIdle() {
        return true;
    }

    public boolean isDead() {
        return dead;
    }

    public void focus() {
    }

    public void select() {
    }

    public void tick(int keyCode) {
    }

    public void setMode(int keyCode) {
    }

    public void startTurn() {
    }

    public boolean takeTurn() {
        return false;
    }

    protected void resetState() {
    }

    public void resetControls() {
    }

    protected void fire() {
    }

    public int getPower() {
        return 0;
    }

    public boolean blockedAt(int step) {
        return false;
    }

    public String getName() {
        return "" + health;
    }

    public void draw(Graphics g) {
    }
}
