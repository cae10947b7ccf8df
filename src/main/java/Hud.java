/*
 * Simulates the single projectile or charge of a turn, its explosions and the damage they deal,
 * and draws all of it. launch records the shot and sets state and mode. update is then called each
 * tick to step the fixed-point trajectory, detect impacts or fuse expiry, and call explode. render
 * draws the sprite, smoke trail and explosions and, through drawExplosion, carves the terrain and
 * frees each explosion slot once its effect is over. All state is static, so only one shot can be
 * in progress, and game.endTurn runs only after every slot is free and every trail dot has faded.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public class Hud {
    /**
     * Set true by explode when a blast reaches any item, read by drawExplosion to decide on
     * vibration, and cleared by render when an explosion slot expires.
     */
    public static boolean damaged = false;

    private static int state = 0; // 0=inactive, 1=a shot flies, 2=the dynamite charge counts down
    /**
     * Projectile position in world pixels for this step and the step before; the pair is the
     * segment handed to LineTracer, and render centres every weapon sprite on curX, curY.
     */
    private static int curX, curY, prevX, prevY;
    public static SpriteStrip rocketStrip;
    public static SpriteStrip grenadeStrip;
    public static SpriteStrip mortarStrip;
    public static SpriteStrip clusterStrip;
    public static SpriteStrip clustletStrip;
    public static SpriteStrip dynamiteStrip;
    private static GameState world;
    /**
     * startX, startY are the launch point, or the burst point once cluster fragments fly. airTime
     * is the clock multiplying the gravity term; it starts at 60 and grows by timeStep (30) each
     * step.
     */
    private static int startX, startY, airTime, timeStep;
    /**
     * Per-shot velocities in 16-bit fixed point; index 0 is the main projectile, and all four
     * entries are used by the fragments in mode 5.
     */
    private static int[] velX = new int[4], velY = new int[4];
    /**
     * Running position sums (xFixed, yFixed), the accumulated gravity term (yFixedVel) and the
     * per-step gravity increment, all per shot and in 16-bit fixed point.
     */
    private static int[] xFixed = new int[4], yFixed = new int[4], yFixedVel = new int[4], gravity = new int[4];
    private static long startTime;
    /**
     * Whole seconds left on the current fuse; render draws it and update explodes when it reaches
     * exactly zero.
     */
    private static int countdown;
    /**
     * Selects the behaviour in update and render: 0 draws rocketStrip, 1 mortarStrip, 2
     * clusterStrip, 3 grenadeStrip, 4 dynamiteStrip, 5 the four clustletStrip fragments, and -1
     * means the shot is over and update only waits in checkFinished.
     */
    private static int mode;
    private static GameCanvas2 game;
    private static Random rng = new Random();
    private static int[] shotXs = new int[4], shotYs = new int[4];
    /**
     * Random 0 to 2 per fragment, added to the frame counter so the fragments animate out of step.
     */
    private static int[] frameOffsets = new int[4];
    private static boolean[] shotDone = new boolean[4];
    /**
     * Next explosion slot for explode; it wraps modulo 3, so explode fills only slots 0 to 2.
     */
    private static int slot;
    private static int[] hitX = new int[4], hitY = new int[4];
    /**
     * Start time of each slot's explosion, or -1 when the slot is free; checkFinished waits for
     * all of them to be -1.
     */
    private static long[] hitTime = new long[4];
    public static SpriteStrip explosionStrip;
    public static SpriteStrip activeEffect;
    private static int power, angle;
    /**
     * Fixed-point position at the start of the step, subtracted from the next position to get the
     * heading.
     */
    private static int stepYFixed, stepXFixed;
    /**
     * Predicted displacement of the next step in half-pixel units, clamped to 0..19 to index a 20
     * by 20 table.
     */
    private static int cellX, cellY;
    /**
     * Frame the rocket sprite turns toward, at one frame per update.
     */
    private static int targetAngle;
    /**
     * wind is added to windAccum every step, and windAccum >> 8 is added to x in pixels, so drift
     * grows with flight time.
     */
    private static int windAccum, wind;
    /**
     * Ring of smoke dots with their position and remaining life; life is 10 when written and drops
     * by one each update, and x of -1 marks an unused entry.
     */
    private static int[] trailXs = new int[15], trailYs = new int[15], trailLife = new int[15];
    private static int trailIndex;
    private static int stepCount;
    private static HudSprites shooter;
    public static Image weaponIcons;
    /**
     * Milliseconds per explosion animation step; age 70 at 30 ms is 2.1 seconds.
     */
    private static int frameMs = 30;
    /**
     * True while a slot's explosion has not yet started its terrain circle, sound and vibration;
     * drawExplosion clears it and render sets it again when the slot expires.
     */
    private static boolean[] pendingHit = {true, true, true, true};
    private static int[] hitAge = new int[4];
    /**
     * Per-slot blast size; drawExplosion uses it as the width and height of the drawn disc and
     * passes it to the world's circle steps.
     */
    private static int[] blastRadius = new int[4];
    /**
     * Each flag records that the terrain circle step for that stage was already done for the slot,
     * so the step runs once even though the stage spans ten ages.
     */
    private static boolean[] ringStage2Drawn = new boolean[4];
    private static boolean[] ringStage3Drawn = new boolean[4];
    private static boolean[] ringStage4Drawn = new boolean[4];
    private static boolean[] ringStage5Drawn = new boolean[4];

    /**
     * Frees every explosion slot, so render stops drawing them and checkFinished no longer waits
     * on them.
     */
    public static void resetEffects() {
        activeEffect = explosionStrip;
        for (int i = 0; i < hitTime.length; i++) {
            hitTime[i] = -1L;
        }
    }

    /**
     * Starts a shot and resets all flight state; bounces in update also call it with the current
     * position. Power below 22 is raised to 22. Modes 0 to 3 fly (state 1) and mode 4 is a
     * stationary charge (state 2). startTime is set only when timed is true, so a bounce, which
     * passes false, keeps the original fuse running, and the mode 4 countdown depends on timed
     * being true.
     */
    public static void launch(GameCanvas2 game, GameState world, HudSprites shooter, int mode, int startX,
                              int startY, int wind, int power, int angle, boolean timed) {
        Hud.shooter = shooter;
        Hud.wind = wind;
        Hud.game = game;
        Hud.mode = mode;
        if (power < 22) power = 22;

        if (mode == 0 || mode == 1 || mode == 3 || mode == 2) {
            state = 1;
        }
        if (mode == 4) {
            state = 2;
        }
        Hud.world = world;
        stepCount = 0;
        Hud.startX = startX;
        prevX = startX;
        curX = startX;
        Hud.startY = startY;
        prevY = startY;
        curY = startY;
        windAccum = 0;
        Hud.power = power;
        Hud.angle = angle;
        // Picks the starting sprite frame from the angle in 20 degree steps; angle 90 gives (360 %
        // 360) / 20 = 0 and angle 0 gives 270 / 20 = 13.
        rocketStrip.setFrame(((angle + 270) % 360) / 20);
        mortarStrip.setFrame(rocketStrip.getFrame());
        if (timed) {
            startTime = Worms.now();
        }

        slot = 0;
        for (int i = 0; i < hitTime.length; i++) {
            hitTime[i] = -1L;
        }
        for (int i = 0; i < shotDone.length; i++) {
            shotDone[i] = false;
        }
        for (int i = 0; i < frameOffsets.length; i++) {
            frameOffsets[i] = Math.abs(rng.nextInt()) % 3;
        }

        timeStep = 30;
        // sineTable at angle + 90 gives the horizontal component; both components are scaled by
        // power and then by timeStep, so each step adds velX and velY to the fixed-point sums.
        velY[0] = GameCanvas2.sineTable[angle % 360] * power;
        velX[0] = GameCanvas2.sineTable[(angle + 90) % 360] * power;
        airTime = 60;
        velY[0] *= timeStep;
        velX[0] *= timeStep;
        yFixed[0] = 0;
        xFixed[0] = 0;
        // Gravity is added to yFixedVel each step, and yFixedVel >> 9 times the growing airTime
        // pulls y down faster the longer the shot flies.
        gravity[0] = -2501 * timeStep;
        yFixedVel[0] = 0;
        explosionStrip.setVisible(false);
        for (int i = 0; i < trailXs.length; i++) {
            trailXs[i] = -1;
            trailYs[i] = -1;
        }
        trailIndex = 0;
    }

    /**
     * Registers a blast at x, y in the current slot and applies its damage at once; type 0 is the
     * small fragment blast, 1 medium and 2 large. If the slot still holds a running explosion, the
     * call returns without drawing or damaging anything. Every item of every team inside the
     * squared radius takes ((radius2 - dist2) * damageScale) >> 16; at the centre that is 225 *
     * 3276 >> 16 = 11 for type 0, 625 * 3276 >> 16 = 31 for type 1 and 2500 * 983 >> 16 = 37 for
     * type 2.
     */
    private static void explode(int x, int y, int type) {
        slot %= 3;
        if (hitTime[slot] != -1) return;
        activeEffect = explosionStrip;
        hitX[slot] = x;
        hitY[slot] = y;
        hitTime[slot] = Worms.now();
        activeEffect.setVisible(true);
        int radius2 = 1;
        int damageScale = 1;
        if (type == 0) {
            // blastRadius sizes the slot's drawn effect and terrain circle; damage uses radius2 as
            // a squared distance.
            blastRadius[slot] = 15;
            radius2 = 225;
            damageScale = 13107 / 4;
        }
        if (type == 1) {
            blastRadius[slot] = 35;
            radius2 = 625;
            damageScale = 13107 / 4;
        }
        if (type == 2) {
            blastRadius[slot] = 50;
            radius2 = 2500;
            damageScale = 3932 / 4;
        }
        for (int t = 0; t < game.teams.length; t++) {
            for (int s = 0; s < game.teams[t].activeItems.length; s++) {
                HudSprites w = game.teams[t].activeItems[s];
                int dx = w.positionX - hitX[slot];
                int dy = w.positionY - hitY[slot];
                int dist2 = dx * dx + dy * dy;
                if (dist2 < radius2) {
                    // Damage falls linearly with squared distance; a type 1 hit 15 pixels away
                    // gives (625 - 225) * 3276 >> 16 = 19.
                    int dmg = ((radius2 - dist2) * damageScale) >> 16;
                    w.hitTime = Worms.now();
                    w.damage += dmg;
                    damaged = true;
                }
            }
        }
        slot++;
        slot = slot % 3;
    }

    /**
     * Ends the turn only once no explosion slot is busy and every trail dot has faded; otherwise
     * it leaves state alone and update keeps calling it.
     */
    private static void checkFinished() {
        boolean allEffectsDone = true;
        for (int i = 0; i < hitTime.length; i++) {
            if (hitTime[i] != -1) allEffectsDone = false;
        }
        for (int i = 0; i < trailLife.length; i++) {
            if (trailLife[i] != 0) allEffectsDone = false;
        }
        if (allEffectsDone) {
            state = 0;
            game.endTurn(true);
        }
    }

    /**
     * One game tick. It fades the trail dots, then handles whichever phase applies: the fuse
     * countdown in state 2, the flight step and impact tests in state 1, and the four fragments in
     * mode 5. Only render frees explosion slots, so update alone never ends a turn that produced a
     * blast.
     */
    public static void update() {
        if (state == 0) return;

        for (int i = 0; i < trailLife.length; i++) {
            trailLife[i]--;
            if (trailLife[i] < 0) {
                trailLife[i] = 0;
            }
        }

        // After an impact or detonation, mode is -1 and the shot waits here until render frees the
        // slots and the trail fades.
        if (mode == -1) {
            checkFinished();
        }

        if (state == 2 && mode != -1) {
            // The cast binds before the division, so elapsed milliseconds are divided by 1000 as
            // an int; after 2500 ms this gives 6 - 2 = 4.
            countdown = 6 - (int) (Worms.now() - startTime) / 1000;
            curX = startX;
            curY = startY;
            if (mode == 4) {
                if (countdown == 0) {
                    explode(curX, curY, 2);
                    mode = -1;
                }
                // Advances the fuse animation by one frame every four frame-counter ticks.
                dynamiteStrip.setFrame((GameCanvas2.frameCounter / 4) % dynamiteStrip.frameCount);
            }
        }

        if (state == 1 && mode != -1) {
            if (mode != 5) {
                // Fuse for mode 2 and 3 shots, three seconds from the timed launch; modes 0 and 1
                // compute it too but act only on impacts.
                countdown = 3 - (int) (Worms.now() - startTime) / 1000;
                stepCount++;
                prevX = curX;
                prevY = curY;
                // Horizontal position comes from xFixed, the running sum of velX, plus wind drift
                // that grows each step. Vertical position comes from yFixed plus the gravity term.
                // Both use 16 fraction bits, and y is subtracted because screen y grows downward.
                curX = startX + (xFixed[0] >> 16) + (windAccum >> 8);
                // On the first step yFixedVel and yFixed are 0, so curY = startY; on the second,
                // yFixedVel is -75030, >> 9 gives -147, and times airTime 90 that is -13230.
                curY = startY - (yFixed[0] + (yFixedVel[0] >> 9) * airTime >> 16);
                stepXFixed = xFixed[0] + (windAccum >> 8);
                stepYFixed = yFixed[0] + ((yFixedVel[0] >> 9) * airTime);
                airTime += timeStep;
                windAccum += wind;
                yFixed[0] += velY[0];
                xFixed[0] += velX[0];
                yFixedVel[0] += gravity[0];

                // Difference between the next step's position and this one, with wind and gravity
                // included, giving the heading of travel.
                cellX = xFixed[0] - stepXFixed;
                cellY = yFixed[0] + ((yFixedVel[0] >> 9) * airTime) - stepYFixed;
                // Shifting by 15 leaves the displacement in half pixels, so any speed beyond about
                // 10 pixels per step clamps to table edge 19.
                cellX >>= 15;
                cellY >>= 15;
                // Each quadrant of the heading maps the table value divided by 5120 onto its own
                // frame range: 17 minus it, 9 plus it, the value itself, or 9 minus it.
                if (cellY > 0 && cellX >= 0) {
                    if (cellX > 19) cellX = 19;
                    if (cellY > 19) cellY = 19;
                    targetAngle = 17 - GameCanvas2.decayTable[cellY * 20 + cellX] / 5120;
                } else if (cellY <= 0 && cellX >= 0) {
                    cellY = -cellY;
                    if (cellX > 19) cellX = 19;
                    if (cellY > 19) cellY = 19;
                    targetAngle = 9 + GameCanvas2.decayTable[cellY * 20 + cellX] / 5120;
                } else if (cellY > 0 && cellX < 0) {
                    cellX = -cellX;
                    if (cellX > 19) cellX = 19;
                    if (cellY > 19) cellY = 19;
                    targetAngle = GameCanvas2.decayTable[cellY * 20 + cellX] / 5120;
                } else if (cellY <= 0 && cellX < 0) {
                    cellY = -cellY;
                    cellX = -cellX;
                    if (cellX > 19) cellX = 19;
                    if (cellY > 19) cellY = 19;
                    targetAngle = 9 - GameCanvas2.decayTable[cellY * 20 + cellX] / 5120;
                }

                // Turning by at most one frame per step keeps the sprite from snapping when the
                // heading changes quickly.
                if (rocketStrip.getFrame() < targetAngle) {
                    rocketStrip.setFrame(rocketStrip.getFrame() + 1);
                } else if (rocketStrip.getFrame() > targetAngle) {
                    rocketStrip.setFrame(rocketStrip.getFrame() - 1);
                }
                mortarStrip.setFrame(rocketStrip.getFrame());

                trailIndex++;
                // Wraps modulo 14, so the dot index cycles through entries 0 to 13.
                trailIndex = trailIndex % (trailXs.length - 1);
                trailXs[trailIndex] = curX;
                trailYs[trailIndex] = curY;
                // Leaving the field ends the step before the dot gets life and before the impact
                // tests; the shot keeps being stepped off-field each update until checkFinished
                // finds the trail faded and ends the turn.
                if (curX < 0 || curX > 300 || curY > 150) {
                    checkFinished();
                    return;
                }

                trailLife[trailIndex] = 10;
                world.setCamera(curX, curY);

                // Modes 2 and 3 detonate on their fuse rather than on contact, and bounce off
                // terrain until then.
                if (mode == 3 || mode == 2) {
                    world.arcStarted[0] = false;
                    world.arcStarted[1] = false;
                    world.arcStarted[2] = false;
                    world.arcStarted[3] = false;
                    world.arcStarted[4] = false;

                    // The fuse fires only when the countdown is exactly 0, checked on every step.
                    if (countdown == 0) {
                        explode(curX, curY, 1);
                        if (mode == 3) {
                            mode = -1;
                        }
                        // The cluster bursts: its body makes a type 1 blast, and four fragments
                        // start from its position in mode 5, sharing the reset airTime.
                        if (mode == 2) {
                            mode = 5;
                            startX = curX;
                            startY = curY;

                            airTime = 0;
                            for (int i = 0; i < hitTime.length; i++) {
                                if (i < 2) {
                                    // Fragments 0 and 1 get an angle of 0 to 89 and fragments 2
                                    // and 3 an angle of 270 to 359, each at fixed speed 15; the
                                    // loop assigns the static angle field.
                                    angle = Math.abs(rng.nextInt()) % 90;
                                } else {
                                    angle = (Math.abs(rng.nextInt()) % 90) + 270;
                                }
                                velY[i] = GameCanvas2.sineTable[angle % 360] * 15;
                                velX[i] = GameCanvas2.sineTable[(angle + 90) % 360] * 15;
                                airTime = 60;
                                velY[i] *= timeStep;
                                velX[i] *= timeStep;
                                yFixed[i] = 0;
                                xFixed[i] = 0;
                                gravity[i] = -2501 * timeStep;
                                yFixedVel[i] = 0;
                                shotXs[i] = curX;
                                shotYs[i] = curY;
                            }
                        }
                    } else {
                        // airTime passes 500 after 15 steps since the last launch, so a shot just
                        // thrown or just bounced cannot bounce again at once.
                        if (airTime > 500) {
                            // Tests points 4 pixels left and right, both at the shot's level and 4
                            // pixels below it.
                            if (world.isSolid(curX - 4, curY, true, null) || world.isSolid(curX + 4, curY, true, null) ||
                                world.isSolid(curX - 4, curY + 4, true, null) || world.isSolid(curX + 4, curY + 4, true, null)) {
                                // Bounces by relaunching 4 pixels higher at the same angle with
                                // three quarters of the power; power 40 gives 20 + 10 = 30, and
                                // launch keeps it at least 22. Passing false keeps startTime, so
                                // the fuse does not restart.
                                launch(game, world, shooter, mode, curX, curY - 4, wind, power / 2 + power / 4, angle, false);
                            }
                        }
                        if (mode == 3) {
                            grenadeStrip.setFrame(GameCanvas2.frameCounter % grenadeStrip.frameCount);
                        }
                        if (mode == 2) {
                            clusterStrip.setFrame(GameCanvas2.frameCounter % clusterStrip.frameCount);
                        }
                    }
                }

                if (mode == 0 || mode == 1) {
                    world.arcStarted[0] = false;
                    world.arcStarted[1] = false;
                    world.arcStarted[2] = false;
                    world.arcStarted[3] = false;
                    world.arcStarted[4] = false;

                    boolean hit = false;
                    // Only the first 8 steps pass shooter to the tracer; later steps pass null.
                    if (stepCount < 8) {
                        // traceLine tests the segment from the previous to the current position;
                        // on a hit, LineTracer.hitX and hitY hold the contact point used for the
                        // blast.
                        hit = LineTracer.traceLine(prevX, prevY, curX, curY, world, shooter);
                    } else {
                        hit = LineTracer.traceLine(prevX, prevY, curX, curY, world, null);
                    }
                    if (hit) {
                        curX = LineTracer.hitX;
                        curY = LineTracer.hitY;
                        // Mode 0 makes a type 1 blast and mode 1 a type 2 blast; both then end the
                        // shot.
                        if (mode == 0) {
                            explode(curX, curY, 1);
                            mode = -1;
                        }
                        if (mode == 1) {
                            explode(curX, curY, 2);
                            mode = -1;
                        }
                    }
                }
            }

            if (mode == 5) {
                // The camera follows the average of the four fragment positions; >> 2 divides the
                // sum by 4.
                world.setCamera(((shotXs[0] + shotXs[1]) + shotXs[2] + shotXs[3]) >> 2,
                                ((shotYs[0] + shotYs[1]) + shotYs[2] + shotYs[3]) >> 2);
                for (int i = 0; i < shotYs.length; i++) {
                    if (!shotDone[i]) {
                        // A fragment tests solidity at the position it already holds before
                        // moving, so it explodes where the previous update left it.
                        if (!world.isSolid(shotXs[i], shotYs[i], true, null)) {
                            shotXs[i] = startX + (xFixed[i] >> 16);
                            // Same formula as the main projectile, using the fragment's own sums;
                            // falling below y 150 retires the fragment without a blast.
                            shotYs[i] = startY - (yFixed[i] + (yFixedVel[i] >> 9) * airTime >> 16);
                            if (shotYs[i] > 150) {
                                shotDone[i] = true;
                            }
                            // airTime is shared: it grows once per fragment still moving and once
                            // more after the loop, so the number of fragments left changes the
                            // pace of the gravity term.
                            airTime += timeStep;
                            yFixed[i] += velY[i];
                            xFixed[i] += velX[i];
                            yFixedVel[i] += gravity[i];
                        } else {
                            // Fragments make the small type 0 blast; explode skips it if the
                            // current slot is still busy.
                            explode(shotXs[i], shotYs[i], 0);
                            shotDone[i] = true;
                        }
                    }
                }
                airTime += timeStep;
            }
        }

        // Once every fragment has exploded or fallen out, the turn can end after the blasts and
        // trail finish.
        if (mode == 5) {
            world.arcStarted[0] = false;
            world.arcStarted[1] = false;
            world.arcStarted[2] = false;
            world.arcStarted[3] = false;
            world.arcStarted[4] = false;
            boolean allDone = true;
            for (int i = 0; i < shotDone.length; i++) {
                if (!shotDone[i]) allDone = false;
            }
            if (allDone) {
                checkFinished();
            }
        }
    }

    /**
     * True in state 1: while a projectile or its fragments fly, and also after an impact until
     * checkFinished resets state.
     */
    public static boolean isFlying() {
        if (state == 1) return true;
        return false;
    }

    /**
     * True in state 2: while the stationary charge counts down, and after it explodes until
     * checkFinished resets state.
     */
    public static boolean isCharging() {
        if (state == 2) return true;
        return false;
    }

    /**
     * Draws the shot for the current camera. Every weapon strip is centred on curX, curY and
     * shifted by GameState.cameraX and cameraY, then only the strip for the mode is drawn. Each
     * busy explosion slot goes through drawExplosion and is freed after age 70, so render must
     * keep being called for the terrain to be carved and for checkFinished to end the turn.
     */
    public static void render(Graphics g) {
        rocketStrip.setPosition(curX - rocketStrip.width / 2 + GameState.cameraX,
                                curY - rocketStrip.height / 2 + GameState.cameraY);
        mortarStrip.setPosition(curX - mortarStrip.width / 2 + GameState.cameraX,
                                curY - mortarStrip.height / 2 + GameState.cameraY);
        grenadeStrip.setPosition(curX - grenadeStrip.width / 2 + GameState.cameraX,
                                 curY - grenadeStrip.height / 2 + GameState.cameraY);
        clusterStrip.setPosition(curX - clusterStrip.width / 2 + GameState.cameraX,
                                 curY - clusterStrip.height / 2 + GameState.cameraY);
        dynamiteStrip.setPosition(curX - dynamiteStrip.width / 2 + GameState.cameraX,
                                  curY - dynamiteStrip.height / 2 + GameState.cameraY);

        for (int i = trailXs.length - 1; i >= 0; i--) {
            // Dots are skipped while life is above 8, leaving a gap of two steps behind the
            // projectile.
            if (trailXs[i] != -1 && trailLife[i] <= 8) {
                // Older dots are darker and smaller: life 8 gives grey 235 with diameter 8, and
                // life 1 gives 165 with diameter 1.
                g.setColor(255 - 10 * (10 - trailLife[i]),
                          255 - 10 * (10 - trailLife[i]),
                          255 - 10 * (10 - trailLife[i]));
                g.fillArc(trailXs[i] + GameState.cameraX - trailLife[i] / 2,
                         trailYs[i] + GameState.cameraY - trailLife[i] / 2,
                         trailLife[i], trailLife[i], 0, 360);
            }
        }

        if (state == 1) {
            if (mode == 0) {
                rocketStrip.draw(g);
            }
            if (mode == 1) {
                mortarStrip.draw(g);
            }
            if (mode == 3) {
                grenadeStrip.draw(g);
            }
            if (mode == 2) {
                clusterStrip.draw(g);
            }
            if (mode == 5) {
                for (int i = 0; i < shotXs.length; i++) {
                    if (!shotDone[i]) {
                        clustletStrip.setPosition(shotXs[i] + GameState.cameraX - clustletStrip.width / 2,
                                                  shotYs[i] + GameState.cameraY - clustletStrip.height / 2);
                        clustletStrip.setFrame((GameCanvas2.frameCounter + frameOffsets[i]) % clustletStrip.frameCount);
                        clustletStrip.draw(g);
                    }
                }
            }
            if (countdown > 0) {
                if (mode == 3) {
                    // The countdown for modes 2 and 3 is placed relative to grenadeStrip, which
                    // was positioned on the same projectile centre above.
                    TextRenderer.drawText(g, "" + countdown, grenadeStrip.x - 6, grenadeStrip.y - 6);
                }
                if (mode == 2) {
                    TextRenderer.drawText(g, "" + countdown, grenadeStrip.x - 6, grenadeStrip.y - 6);
                }
            }
        }

        if (state == 2) {
            if (mode == 4) {
                dynamiteStrip.draw(g);
            }
            // The charge countdown is drawn whenever state is 2.
            TextRenderer.drawText(g, "" + countdown, dynamiteStrip.x + 2, dynamiteStrip.y - 10);
        }

        for (int i = 0; i < hitTime.length; i++) {
            if (hitTime[i] != -1) {
                // Age counts 30 ms steps since the blast; 1500 ms gives age 50.
                hitAge[i] = (int) (Worms.now() - hitTime[i]) / frameMs;

                if (hitAge[i] <= 70) {
                    // The effect sprite is moved to each busy slot in turn before that slot is
                    // drawn.
                    activeEffect.setPosition(hitX[i] + GameState.cameraX - 17,
                                           hitY[i] + GameState.cameraY - 17);
                    // blastRadius serves as the disc's width and height, so the box starts half of
                    // it up and to the left of the hit point.
                    drawExplosion(g, hitAge[i],
                                 hitX[i] + GameState.cameraX - blastRadius[i] / 2,
                                 hitY[i] + GameState.cameraY - blastRadius[i] / 2,
                                 blastRadius[i], blastRadius[i], i);
                } else if (hitAge[i] > 70) {
                    damaged = false;
                    // If frames skipped past ages 60 to 70 and the stage 5 step never ran, the
                    // full terrain circle is applied here before the slot is freed.
                    if (world != null && !ringStage5Drawn[i]) {
                        world.stepCircleFull(i, hitX[i], hitY[i], blastRadius[i]);
                    }
                    ringStage2Drawn[i] = false;
                    ringStage3Drawn[i] = false;
                    ringStage4Drawn[i] = false;
                    ringStage5Drawn[i] = false;
                    // Freeing the slot lets explode reuse it and lets checkFinished end the turn.
                    hitTime[i] = -1L;
                    pendingHit[i] = true;
                }
            }
        }
    }

    /**
     * Stops drawing the projectile and clears the trail; mode and the explosion slots are left as
     * they are, and the turn does not end here.
     */
    public static void stop() {
        state = 0;
        for (int i = 0; i < trailXs.length; i++) {
            trailXs[i] = -1;
            trailYs[i] = -1;
        }
        trailIndex = 0;
    }

    /**
     * Draws one explosion slot at the given age and advances its terrain circle. Ages 0 to 29 are
     * stage 1, and each further 10 ages is one more stage, up to 5. Stage 1 starts the circle
     * once, with sound and vibration; stages 2 to 5 each run one of the world's circle steps once,
     * guarded by the slot's flags. The filled disc shrinks as maxSize grows, and rings spread from
     * age 40 on. Any exception is printed and skips the rest of this call.
     */
    public static void drawExplosion(Graphics g, int age, int cx, int cy, int width, int height, int slot) {
        try {
            if (age > 70) return;

            int stage;
            int maxSize;

            if (age < 30) {
                stage = 1;
                maxSize = 0;
                g.setColor(255, 255, 230);
                // pendingHit limits the start to the first drawn frame, though this branch runs
                // for about 30 ages.
                if (pendingHit[slot]) {
                    world.beginCircle(slot, hitX[slot], hitY[slot], blastRadius[slot]);
                    pendingHit[slot] = false;
                    // Sound plays only when it is switched on; a MediaException from the player is
                    // ignored.
                    if (SetupCanvas.isSoundOn()) {
                        try { GameCanvas2.explosionSound.start(); } catch (MediaException e) {}
                    }
                    // Vibrates when a blast reached an item, since explode sets damaged.
                    if (damaged) {
                        Worms.vibrate(1000);
                    }
                }
            } else if (age < 40) {
                stage = 2;
                // For width 35, width / 5 is 7, so stage 2 gives maxSize 14 and a disc 21 wide,
                // and stage 5 gives maxSize 35 and a disc of width 0.
                maxSize = (width / 5) * stage;
                g.setColor(225, 225, 225);
                activeEffect.setFrame(1);
                activeEffect.draw(g);
                if (!ringStage2Drawn[slot]) {
                    world.stepCircleEighth(slot, hitX[slot], hitY[slot], blastRadius[slot]);
                    ringStage2Drawn[slot] = true;
                }
            } else if (age < 50) {
                stage = 3;
                maxSize = (width / 5) * stage;
                g.setColor(200, 200, 200);
                if (!ringStage3Drawn[slot]) {
                    world.stepCircleHalf(slot, hitX[slot], hitY[slot], blastRadius[slot]);
                    ringStage3Drawn[slot] = true;
                }
            } else if (age < 60) {
                stage = 4;
                maxSize = (width / 5) * stage;
                g.setColor(175, 175, 175);
                if (!ringStage4Drawn[slot]) {
                    world.stepCircleThreeQuarter(slot, hitX[slot], hitY[slot], blastRadius[slot]);
                    ringStage4Drawn[slot] = true;
                }
            } else {
                stage = 5;
                maxSize = (width / 5) * stage;
                g.setColor(150, 150, 150);
                if (!ringStage5Drawn[slot]) {
                    world.stepCircleFull(slot, hitX[slot], hitY[slot], blastRadius[slot]);
                    ringStage5Drawn[slot] = true;
                }
            }

            // Insetting by half of maxSize keeps the shrinking disc centred in the box.
            g.fillArc(cx + maxSize / 2, cy + maxSize / 2, width - maxSize, height - maxSize, 0, 360);

            if (stage < 3) {
                activeEffect.setFrame(2);
                activeEffect.draw(g);
            } else if (stage == 3) {
                // Rings spread with age: at age 45 expansion is 9, placing the rings 9 and 18
                // pixels outside the disc box on each side.
                int expansion = age / 5;
                g.setColor(150, 150, 0);
                g.drawArc(cx, cy, width, height, 0, 360);
                g.setColor(200, 200, 0);
                g.drawArc(cx - expansion, cy - expansion, width + expansion * 2, height + expansion * 2, 0, 360);
                g.setColor(255, 255, 100);
                g.drawArc(cx - expansion * 2, cy - expansion * 2, width + expansion * 4, height + expansion * 4, 0, 360);
            } else if (stage == 4) {
                int expansion = age / 5;
                g.setColor(100, 100, 0);
                g.drawArc(cx, cy, width, height, 0, 360);
                g.setColor(150, 50, 50);
                g.drawArc(cx - expansion, cy - expansion, width + expansion * 2, height + expansion * 2, 0, 360);
                g.setColor(200, 200, 200);
                g.drawArc(cx - expansion * 2, cy - expansion * 2, width + expansion * 4, height + expansion * 4, 0, 360);
            } else if (stage == 5) {
                int expansion = age / 5;
                g.setColor(150, 150, 150);
                g.drawArc(cx - expansion, cy - expansion, width + expansion * 2, height + expansion * 2, 0, 360);
            }
        } catch (Exception e) {
            // Printing instead of rethrowing lets render go on to the other slots after one failed
            // draw.
            e.printStackTrace();
        }
    }
}
