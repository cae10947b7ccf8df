import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A worm: one of a team's units. It stands on the ground, falls where there is none, walks, aims,
 * charges and fires in its team's turn, and dies when blasts have taken its health.
 * Stances: 0 stands facing left, 1 stands facing right, 2 walks left, 3 walks right, 4 turns the
 * aim up, 5 turns it down, 6 charges, 7 has fired, 8 dead.
 */
public class HudSprites {
    /**
     * Every worm shares these strips, loaded once as statics.
     */
    public static SpriteStrip bazookaStrip;
    public static SpriteStrip walkStrip;
    public static SpriteStrip crosshairSprite;
    public static SpriteStrip arrowStrip;
    public static SpriteStrip medicSprite;
    public static SpriteStrip ripSprite;
    // Its size is every worm's box.
    public static Image box;

    public boolean firstTeam;
    public int playerIndex;
    public boolean controlled;
    public Random random = new Random();
    public GameCanvas2 game;
    public GameState terrain;
    public int positionX, positionY;
    public int health;
    public int damage;
    /**
     * -1 means no blast is pending; any other value marks damage to take on the next update.
     */
    public long hitTime = -1;
    public int stance;
    public boolean dead, moving, shooting, thinking, waiting, stuck;
    // 0 rocket, 1 mortar, 2 cluster bomb, 3 grenade, 4 dynamite: the modes of Hud.launch.
    public int weapon;
    public int[] ammo = new int[5];
    // Degrees: 90 straight up, under 90 to the right.
    public int angle;
    public long aimStartTime = -1;
    public int pendingKey = -1;
    private boolean falling;
    public boolean active;

    public HudSprites(boolean firstTeam, int playerIndex, boolean local) {
        this.firstTeam = firstTeam;
        this.playerIndex = playerIndex;
        controlled = true;
    }

    public void place(GameCanvas2 canvas, GameState state, int x) {
        game = canvas;
        terrain = state;
        positionX = x;
        // The box rests on the column's top solid mask row.
        positionY = 150 - terrain.findSurfaceY(x, 127) - (box.getHeight() >> 1);
        health = 100;
        damage = 0;
        hitTime = -1;
        dead = false;
        shooting = false;
        stuck = false;
        falling = false;
        active = false;
        weapon = 0;
        // The rocket never runs out.
        ammo = new int[] {0, 3, 2, 3, 1};
        // Each side starts aiming at the middle of the map.
        angle = x < 150 ? 45 : 135;
        resetControls();
        stand();
    }

    public void update() {
        if (dead) return;
        // A blast's damage is taken on the update after it.
        if (hitTime != -1) {
            health -= damage;
            damage = 0;
            hitTime = -1;
        }
        int half = box.getHeight() >> 1;
        falling = false;
        // The box falls at most 2 pixels per update while the pixel under its bottom centre is
        // empty; while falling it neither walks nor can act.
        for (int i = 0; i < 2 && !terrain.isSolid(positionX, positionY + half, false, null); i++) {
            positionY++;
            falling = true;
        }
        // A box whose top has dropped below row 150 has left the map and dies, as does one with no
        // health left.
        if (health <= 0 || positionY - half > 150) {
            die();
            return;
        }
        if (!falling && (stance == 2 || stance == 3)) {
            walk(stance == 2 ? -1 : 1);
        }
        // The aim turns 2 degrees per update while the key is held, kept within 0 to 180.
        if (moving && (stance == 4 || stance == 5)) {
            angle += stance == 4 ? 2 : -2;
            if (angle < 0) angle = 0;
            if (angle > 180) angle = 180;
        }
        if (stance == 6) {
            // While charging, the game is given the rising power.
            game.power = getPower();
        }
        if (active) {
            terrain.setCamera(positionX, positionY);
            // The camera follows the active worm; only a worm not under key control runs takeTurn
            // here.
            if (!controlled) takeTurn();
        }
    }

    private void walk(int step) {
        // The aim turns to the side the worm walks to.
        if ((step < 0) == (angle < 90)) angle = 180 - angle;
        int x = positionX + step;
        // The row just above the box's bottom edge.
        int feet = positionY + (box.getHeight() >> 1) - 1;
        int climb = 0;
        while (climb < 4 && terrain.isSolid(x, feet - climb, false, null)) climb++;
        // Steps up to 3 pixels high are climbed; the worm never leaves the map.
        stuck = x < 0 || x >= 300 || climb == 4;
        if (!stuck) {
            positionX = x;
            positionY -= climb;
        }
    }

    private void die() {
        health = 0;
        dead = true;
        stance = 8;
        falling = false;
        moving = false;
        // With no shot of its own left to end it, the turn ends at once.
        if (active && !Hud.isFlying() && !Hud.isCharging()) game.endTurn(false);
    }

    private void stand() {
        // An angle over 90 aims left, so the worm faces left; exactly 90 faces right.
        if (!dead) stance = angle > 90 ? 0 : 1;
    }

    public boolean isIdle() {
        // Aiming and charging still count as idle; falling and walking do not.
        return !falling && stance != 2 && stance != 3;
    }

    public boolean isDead() {
        return dead;
    }

    /**
     * This worm's turn begins.
     */
    public void activate() {
        active = true;
        startTurn();
    }

    /**
     * This worm's turn ends.
     */
    public void deactivate() {
        resetState();
    }

    public void keyPressed(int keyCode) {
        // Keys reach only the worm whose turn it is, and only while it is alive and under key
        // control.
        if (!active || !controlled || dead) return;
        pendingKey = keyCode;
        if (Worms.isKey(keyCode, Worms.KEY_LEFT)) {
            stance = 2;
        } else if (Worms.isKey(keyCode, Worms.KEY_RIGHT)) {
            stance = 3;
        } else if (Worms.isKey(keyCode, Worms.KEY_UP) || Worms.isKey(keyCode, Worms.KEY_DOWN)) {
            // Up turns the aim towards straight up on the side the worm faces, Down away from it.
            stance = (angle > 90) == Worms.isKey(keyCode, Worms.KEY_UP) ? 5 : 4;
            moving = true;
        } else if (Worms.isKey(keyCode, Worms.KEY_SELECT)) {
            // The next weapon with ammo left.
            do {
                // The rocket, 0, is always taken, so the loop ends. With ammo {0, 3, 0, 0, 1} and
                // weapon 1, it skips 2 and 3 and stops at 4.
                weapon = (weapon + 1) % ammo.length;
            } while (weapon != 0 && ammo[weapon] == 0);
            GameCanvas2.weapon = weapon;
            GameCanvas2.ammo = ammo[weapon];
        } else if (Worms.isKey(keyCode, Worms.KEY_FIRE) && !shooting) {
            aimStartTime = Worms.now();
            stance = 6;
        }
    }

    public void keyReleased(int keyCode) {
        if (!active || !controlled || dead) return;
        pendingKey = -1;
        if (Worms.isKey(keyCode, Worms.KEY_FIRE)) {
            // A release with no charge begun this turn fires nothing, because resetControls clears
            // aimStartTime.
            if (aimStartTime != -1 && !shooting) fire();
        } else if (stance >= 2 && stance <= 5) {
            moving = false;
            stand();
        }
    }

    public void startTurn() {
        resetControls();
        shooting = false;
        stand();
        GameCanvas2.weapon = weapon;
        GameCanvas2.ammo = ammo[weapon];
    }

    /**
     * True while the worm can act: its turn, alive and on the ground.
     */
    public boolean takeTurn() {
        return active && !dead && !falling;
    }

    protected void resetState() {
        active = false;
        resetControls();
        stand();
    }

    public void resetControls() {
        pendingKey = -1;
        aimStartTime = -1;
        moving = false;
    }

    protected void fire() {
        stance = 7;
        shooting = true;
        // A weapon with no ammo falls back to the rocket, whose count of 0 is never decremented.
        if (ammo[weapon] > 0) {
            ammo[weapon]--;
        } else {
            weapon = 0;
        }
        // Launch power is half the charge, so a full 100 launches at 50.
        Hud.launch(game, terrain, this, weapon, positionX, positionY, GameCanvas2.windSpeed, getPower() / 2, angle, true);
    }

    /**
     * 0 until charging starts, then rising with the time held to 100 after two seconds.
     */
    public int getPower() {
        if (aimStartTime == -1) return 0;
        // 20 ms per point: 1 second held gives 50, 2 seconds give 100.
        int power = (int) (Worms.now() - aimStartTime) / 20;
        return power > 100 ? 100 : power;
    }

    public boolean blockedAt(int step) {
        return terrain.isSolid(positionX + step, positionY, false, null);
    }

    /**
     * The worm's health, the only text TextRenderer's digits can draw.
     */
    public String getName() {
        return "" + health;
    }

    public void draw(Graphics g) {
        int x = positionX + GameState.cameraX;
        int y = positionY + GameState.cameraY;
        if (dead) {
            ripSprite.setPosition(x - ripSprite.width / 2, y - ripSprite.height / 2);
            ripSprite.draw(g);
            return;
        }
        SpriteStrip body = bazookaStrip;
        if (stance == 2 || stance == 3) {
            body = walkStrip;
            // The walk animation advances one frame per game frame.
            body.setFrame(GameCanvas2.frameCounter % body.frameCount);
        } else {
            // Angles 0 to 180 spread over the frames. Dividing by 181 keeps 180 below frameCount:
            // with 9 frames, 180 gives 1620 / 181 = 8.
            body.setFrame(angle * body.frameCount / 181);
        }
        body.setPosition(x - body.width / 2, y - body.height / 2);
        body.draw(g);
        // The health text goes 13 pixels above the box's top.
        int top = y - body.height / 2 - 13;
        TextRenderer.drawText(g, getName(), x - TextRenderer.textWidth(getName()) / 2, top);
        if (active) {
            // The arrow advances one frame every 4 game frames.
            arrowStrip.setFrame(GameCanvas2.frameCounter / 4 % arrowStrip.frameCount);
            arrowStrip.setPosition(x - arrowStrip.width / 2, top - arrowStrip.height - 2);
            arrowStrip.draw(g);
            // The crosshair sits 20 pixels out along the aim.
            crosshairSprite.setFrame(0);
            // The table at angle + 90 gives the horizontal part. y is subtracted because screen
            // rows grow downward.
            crosshairSprite.setPosition(x + GameCanvas2.sineTable[(angle + 90) % 360] * 20 / 255 - crosshairSprite.width / 2,
                                        y - GameCanvas2.sineTable[angle] * 20 / 255 - crosshairSprite.height / 2);
            crosshairSprite.draw(g);
        }
    }
}
