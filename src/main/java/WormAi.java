/**
 * Runs a computer-controlled worm's turn as a small state machine held in aiMode. startTurn picks
 * an opening mode from health and the distance to the nearest enemy worm. After two seconds, each
 * takeTurn call moves the machine on by setting stance, which selects walking, turning, aiming or
 * charging. Idle leads to chooseWeapon and prepareShot, aiming turns angle toward a random target
 * near 60 or 120, and charging waits for the power to reach a level found by simulated shots
 * before fire launches. A retreat mode follows the shot and ends the turn by setting finished;
 * findNearestEnemy feeds nearestDistance and facing to every decision.
 */
public class WormAi extends HudSprites {

    /**
     * Mode codes stored in aiMode; the value -1 set by the constructor and resetState matches no
     * switch case, so takeTurn then only applies the post-switch checks.
     */
    private final int ACTION_IDLE = 0;
    private final int ACTION_WALK = 1;
    private final int ACTION_JUMP = 2;
    private final int ACTION_RETREAT = 3;
    private final int ACTION_THROW = 4;
    private final int ACTION_AIM = 5;
    private final int ACTION_CHARGE = 6;
    private int aiMode;
    /**
     * Angle the aim mode steers toward; written only by computeTargetAngle.
     */
    private int targetAngle;
    /**
     * Power level that getPower() must reach before the charge fires, kept from the previous call
     * when chooseBestPower returns early for weapon 4.
     */
    private int bestPower;
    /**
     * Written only in startTurn, so the 2000 gate in takeTurn counts from the start of the turn
     * and every later call after that acts.
     */
    private long lastDecisionTime;
    /**
     * 0 when the nearest enemy lies at a smaller x, 1 when it lies at the same or a greater x.
     */
    private int facing;
    /**
     * Horizontal distance only; 200000 is left in place when no enemy qualifies.
     */
    private int nearestDistance;
    /**
     * Counts down once per acting takeTurn call in the walk and retreat modes.
     */
    private int timer;
    private int bounceCount;
    private boolean finished;

    public WormAi(boolean firstTeam, int playerIndex, boolean local) {
        super(firstTeam, playerIndex, local);
        aiMode = -1;
        controlled = false;
    }

    private void computeTargetAngle() {
        findNearestEnemy();
        if (facing == 0) {
            // Random offset is 0 to 19 minus 10, so facing 0 gives a target of 110 to 129 and
            // facing 1 gives 50 to 69.
            targetAngle = 120 + Math.abs(random.nextInt()) % 20 - 10;
        } else {
            targetAngle = 60 + Math.abs(random.nextInt()) % 20 - 10;
        }
    }

    protected void resetState() {
        super.resetState();
        aiMode = -1;
        resetControls();
    }

    private void chooseBestPower() {
        int speed = 0;
        // Scales the power index into launch speed; weapons other than 0 to 4 leave speed at 0.
        if (weapon == 0 || weapon == 3) {
            speed = 192;
        }
        if (weapon == 1 || weapon == 2) {
            speed = 128;
        }
        if (weapon == 4) {
            return;
        }
        int minDist = Integer.MAX_VALUE;
        // Tries each power from 22 to 99; with speed 192, power 50 gives a launch speed of 50 *
        // 192 >> 8 = 37.
        for (int i = 22; i < 100; i++) {
            int d = ShotSimulator.simulateShot(positionX, positionY, game.windSpeed, (i * speed) >> 8, targetAngle, game.teams[playerIndex ^ 1]);
            // Strict comparison keeps the lowest power among equal misses.
            if (d < minDist) {
                minDist = d;
                bestPower = i;
            }
        }
        // Far targets double the result, capped at 100: a best of 30 becomes 60, a best of 60
        // becomes 120 and then 100.
        if (nearestDistance > 140) {
            bestPower *= 2;
            if (bestPower > 100) {
                bestPower = 100;
            }
        }
        // Whatever the simulation found, the shot never charges to less than 50.
        if (bestPower < 50) {
            bestPower = 50;
        }
    }

    public void findNearestEnemy() {
        nearestDistance = 200000;
        // playerIndex ^ 1 selects the other team of the two.
        for (int i = 0; i < game.teams[playerIndex ^ 1].activeItems.length; i++) {
            // Items whose stance is 8 are skipped.
            if (game.teams[playerIndex ^ 1].activeItems[i].stance != 8) {
                int dx = game.teams[playerIndex ^ 1].activeItems[i].positionX - positionX;
                // Strict comparison leaves facing pointing at the first of two equally near
                // enemies.
                if (Math.abs(dx) < nearestDistance) {
                    if (dx < 0) {
                        facing = 0;
                    } else {
                        facing = 1;
                    }
                    nearestDistance = Math.abs(dx);
                }
            }
        }
    }

    private boolean areTeamWormsClose() {
        // Checks only the first two items of this worm's own team; either being dead makes the
        // result false.
        if (!game.teams[playerIndex].activeItems[0].isDead() && !game.teams[playerIndex].activeItems[1].isDead()) {
            if (Math.abs(game.teams[playerIndex].activeItems[0].positionX - game.teams[playerIndex].activeItems[1].positionX) < 25) {
                return true;
            }
        }
        return false;
    }

    public void startTurn() {
        super.startTurn();
        moving = false;
        lastDecisionTime = Worms.now();
        int decision = Math.abs(random.nextInt()) % 3;
        // Walk budget of 20 to 69 acting ticks.
        timer = Math.abs(random.nextInt()) % 50 + 20;
        bounceCount = 0;
        finished = false;
        // Health over 20: far (over 140) walks with 1 in 5 idling, middle (51 to 140) idles with 1
        // in 5 walking, near (50 or less) jumps; low health always idles. nearestDistance here is
        // whatever the last findNearestEnemy call left.
        if (health > 20) {
            if (nearestDistance > 140) {
                aiMode = ACTION_WALK;
                if (Math.abs(random.nextInt()) % 5 == 0) {
                    aiMode = ACTION_IDLE;
                }
            } else {

                if (nearestDistance > 50) {
                    aiMode = ACTION_IDLE;
                    if (Math.abs(random.nextInt()) % 5 == 0) {
                        aiMode = ACTION_WALK;
                    }
                } else {
                    // choose returns its argument, so this test always holds and a near enemy
                    // always means jump.
                    if (choose(4) == 4) {
                        aiMode = ACTION_JUMP;
                    }
                }
            }
        } else {
            aiMode = ACTION_IDLE;
        }
    }

    private int choose(int i) {
        return i;
    }

    public void chooseWeapon() {
        findNearestEnemy();
        // Far enemies get weapon 3 one time in 10, else 0; middle distances get 2 one time in 4,
        // else 1; near enemies get 0; weapon 4 is never picked here.
        if (nearestDistance > 140) {
            if (Math.abs(random.nextInt()) % 10 == 0) {
                weapon = choose(3);
            } else {
                weapon = choose(0);
            }
        } else {
            if (nearestDistance > 50) {
                if (Math.abs(random.nextInt()) % 4 == 0) {
                    weapon = choose(2);
                } else {
                    weapon = choose(1);
                }
            } else {
                weapon = choose(0);
            }
        }
    }

    private void prepareShot() {
        // Weapon 4 needs no angle and goes straight to charging.
        if (weapon != 4) {
            aiMode = ACTION_AIM;
            findNearestEnemy();
            computeTargetAngle();
        } else {
            aiMode = ACTION_CHARGE;
        }
    }

    protected void fire() {
        stance = 7;
        shooting = true;
        // With no ammo left the shot falls back to weapon 0, whose ammo is not checked.
        if (ammo[weapon] > 0) {
            ammo[weapon]--;
        } else {
            weapon = 0;
        }
        // Launch power is half of getPower(), so a charge of 100 launches at 50.
        Hud.launch(game, terrain, this, weapon, positionX, positionY, game.windSpeed, getPower() / 2, angle, true);
    }

    public boolean takeTurn() {
        // The method returns true on every path, whatever the superclass returned.
        if (super.takeTurn()) {
            if (dead || finished) {
                return true;
            }
            if (Worms.now() - lastDecisionTime > 2000) { // time to do something
                thinking = true;
                waiting = false;
                boolean shouldStop = false;
                boolean shouldTurn = false;
                // Probe distance of 20, pointing backward in stance 2.
                int stepSize = 5 * 4;
                if (stance == 2) {
                    stepSize = -stepSize;
                }
                // When the terrain height one step ahead is under 5, that spot counts as an edge
                // to turn back from, and so does a spot off the map, where findSurfaceY has no column.
                int probeX = positionX + stepSize;
                boolean atEdge = probeX < 0 || probeX >= 300 || terrain.findSurfaceY(probeX, positionY) < 5;
                nearestDistance = 200000;
                findNearestEnemy();
                switch (aiMode) {
                    case ACTION_IDLE:
                        // A crowded, stuck or blocked worm walks for 15 ticks instead of shooting.
                        if (areTeamWormsClose() || stuck || blockedAt(stepSize)) {
                            {
                                timer = 15;
                                aiMode = ACTION_WALK;
                            }
                            break;
                        }
                        // Stopping and turning face the enemy before prepareShot moves the mode to
                        // aim or charge, which the checks after the switch handle in this same
                        // call.
                        shouldStop = true;
                        {
                            timer = 0;
                        }
                        {
                            shouldTurn = true;
                        }
                        chooseWeapon();
                        prepareShot();
                        break;
                    // A jump mode lasts one acting tick and then becomes a walk.
                    case ACTION_JUMP:
                        aiMode = ACTION_WALK;
                        break;
                    case ACTION_WALK:
                        timer--;
                        if (timer <= 0) {
                            aiMode = ACTION_IDLE;
                        }
                        // Stuck or at an edge flips stance between 2 and 3 and grants 25 more
                        // ticks.
                        if (stuck || atEdge) {
                            bounceCount++;
                            timer = 25;
                            if (stance == 2) {
                                stance = 3;
                            } else {
                                stance = 2;
                            }
                        } else {
                            // Stance 0 while walking stops the worm and turns it toward the enemy.
                            if (stance == 0) {
                                shouldStop = true;
                            }
                        }
                        if (stance == 3 && timer == 0) {
                            aiMode = ACTION_IDLE;
                        }
                        break;
                    case ACTION_RETREAT:
                        timer--;
                        if (timer <= 0) {
                            shouldStop = true;
                            shouldTurn = true;
                            finished = true;
                            break;
                        }
                        // Stance 3 walks toward greater x, so the worm walks away from the nearest
                        // enemy.
                        if (facing == 0) {
                            stance = 3;
                        } else {
                            stance = 2;
                        }
                        // Hitting an obstacle while retreating drops to idle, which can lead to
                        // another shot.
                        if (stuck || atEdge) {
                            bounceCount++;
                            aiMode = ACTION_IDLE;
                            shouldTurn = true;
                            timer = 0;
                            break;
                        }
                        break;
                }
                // After two bounces the worm gives up walking and goes straight to aiming and
                // firing, once: the count starts again.
                if (bounceCount >= 2) {
                    bounceCount = 0;
                    shouldStop = true;
                    timer = 0;
                    shouldTurn = true;
                    chooseWeapon();
                    prepareShot();
                }
                // Walking stance pointing at the enemy: 2 toward smaller x, 3 toward greater x.
                if (shouldStop) {
                    if (facing == 0) {
                        stance = 2;
                    } else {
                        stance = 3;
                    }
                }
                // Converts the walking stance into standing stance 0 or 1 and records the
                // direction in stepSize for the retreat.
                if (shouldTurn) {
                    if (stance == 2) {
                        stance = 0;
                        stepSize = -15;
                    } else {
                        stance = 1;
                        stepSize = 15;
                    }
                }
                if (aiMode == ACTION_AIM) {
                    // Within 5 of the target the aim is accepted; otherwise stance 4 raises the
                    // angle and stance 5 lowers it.
                    if (Math.abs(angle - targetAngle) < 5) {
                        moving = false;
                        aiMode = ACTION_CHARGE;
                    } else {
                        if (angle < targetAngle) {
                            moving = true;
                            stance = 4;
                        } else {
                            moving = true;
                            stance = 5;
                        }
                    }
                }
                if (aiMode == ACTION_CHARGE) {
                    // aimStartTime of -1 marks a charge not yet begun: power is chosen once and
                    // stance 6 starts it.
                    if (aimStartTime == -1) {
                        chooseBestPower();
                        aimStartTime = Worms.now();
                        stance = 6;
                    }
                    if (stance == 6) {
                        // Fires on the first acting tick where the charged power reaches the
                        // chosen level.
                        if (getPower() >= bestPower) {
                            fire();
                            // After a projectile shot, timer 0 makes the next ACTION_RETREAT tick
                            // finish the turn. Weapon 4 stays in ACTION_RETREAT for up to 50 more
                            // ticks.
                            if (weapon != 4) {
                                timer = 0;
                                aiMode = ACTION_RETREAT;
                                // Keeps the direction chosen by the last turn step: negative
                                // stepSize gives stance 0, otherwise 1.
                                if (stepSize < 0) {
                                    stance = 0;
                                } else {
                                    stance = 1;
                                }
                            } else {
                                timer = 50;
                                aiMode = ACTION_RETREAT;
                            }
                        }
                    } else {
                        // Any stance other than 6 in charge mode fires at once and finishes the
                        // turn.
                        chooseBestPower();
                        getPower();
                        fire();
                        finished = true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Damage and hits leave the AI state unchanged.
     */
    public void onDamage(int damage) {
    }

    public void onHit(int hit) {
    }
}
