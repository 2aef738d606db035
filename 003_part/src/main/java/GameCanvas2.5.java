import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class GameCanvas2 extends Canvas implements Runnable, PlayerListener {
    private static String[] soundNames = {"SON", "SON", "SON", "SON", "SON"};

    private static Image[] hudImages2 = new Image[6];

    private static Image backImage;

    private static Image bgImage;

    public int delay = 20;
    public static int scrollX;
    public static int viewWidth = GameCanvas2.canvasWidth;
    public static int bandHeight;
    public boolean[] keyStates = new boolean[11];
    public String[] messages = new String[2];
    public boolean active = false;
    public static final int[] dirOrder = {
        0, 5, 3, 6, 2, 7, 1, 4
    };

    private String[] altTexts = new String[94];
    private String currentText2;
    private byte bgGreen;
    private byte scrollOffset2;
    public boolean finished = false;
    public int maxSpeed = 1536;
    public int accel = 12;
    private int brakeRate = 128;
    public int maxReverse = 896;

    private int[] velocity = new int[2];
    private int animTimer2;

    public static int heading;

    public static int[] physics = new int[16];

    public static boolean gameOver;

    public static boolean bossDefeated2;

    private static boolean hasKey;

    public static boolean crashing;

    public static boolean climbing;

    public static boolean boosting;

    public static boolean hasExtraLife;

    public static boolean isDying;
    private boolean[] buttonHeld = new boolean[4];
    public boolean endFlag = false;
    public int lapCount;
    public boolean braking = false;
    public boolean airborne;
    public int frameCount;
    public int actCount = 0;
    private int mapRows;

    public int state;
    public int moveMode = -1;

    public int levelIndex = 0;

    public byte[][] mapTiles;
    public int lastScore;
    public boolean autoDrive = false;

    private int lifeLimit = 10;
    private int bounceTimer = 0;
    public int cooldown2 = 0;
    public int collideCooldown = 0;

    private boolean updateCarPhysics() {
        velocity[0] = 0;
        velocity[1] = 0;
        if (tryGrabLedge(0)) {
            return true;
        }
        int oldSpeed = Math.abs(physics[10]);
        applyGroundForce(0);
        applyTileEffects();
        // The speed cap applies only when this frame's input pushed speed across maxSpeed; a speed
        // already above it (for example from a boost tile) is left to the friction step below
        // instead of being cut at once.
        if (oldSpeed <= maxSpeed && Math.abs(physics[10]) > maxSpeed && oldSpeed <= maxSpeed) {
            if (physics[10] < 0) {
                physics[10] = -maxSpeed;
            } else {
                physics[10] = maxSpeed;
            }
        }
        // On near-level ground (heading within 22 degrees of 0) friction removes accel per frame
        // when over maxSpeed or when neither key 3 nor key 4 is held. With accel 12, a speed of
        // 1548 drops to 1536 in one frame.
        if ((heading <= 22 || heading >= 338)
                && (oldSpeed > maxSpeed || (!keyStates[3] && !keyStates[4] && physics[10] != 0))
                && physics[10] != 0) {
            if (physics[10] < 0) {
                physics[10] += accel;
                // Crossing zero snaps speed to 0 and clears the direction flags in physics[13] and
                // physics[14] so the next key press starts a fresh direction.
                if (physics[10] > 0) {
                    physics[10] = 0;
                    physics[13] = 0;
                    physics[14] = 0;
                }
            } else {
                physics[10] -= accel;
                if (physics[10] < 0) {
                    physics[10] = 0;
                    physics[13] = 0;
                    physics[14] = 0;
                }
            }
        }
        // Ground speed is always held within -4096..4096 after friction, whatever the tile effects
        // added.
        if (Math.abs(physics[10]) > 4096) {
            if (physics[10] < 0) {
                physics[10] = -4096;
            } else {
                physics[10] = 4096;
            }
        }
        // A wall slide ends this frame's ground update before any motion is applied.
        if (checkWallSlide()) {
            return false;
        }
        applyMotion(0);
        if (moveMode == 0 || moveMode == 3) {
            updateMovement();
        }
        if (!hasExtraLife) {
            boolean jumpTile = false;
            byte tileNum = 0;
            // tile under the player; out-of-range positions leave it at 0
            try {
                // The row wraps with % mapRows, but the column is not wrapped, so an index past
                // the row length throws and is swallowed, leaving tileNum at 0.
                tileNum = mapTiles[(getPlayerY() >> 8) % mapRows][getPlayerX() >> 8];
            } catch (Exception ignored) {
            }
            // Tiles 31 and 32 in mode 0 boost by 256 per frame up to the 4096 ceiling and count as
            // jump tiles, which skips the side collision checks below.
            if (moveMode == 0 && (tileNum == 31 || tileNum == 32)) {
                jumpTile = true;
                boosting = true;
                physics[10] += 256;
                if (physics[10] > 4096) {
                    physics[10] = 4096;
                }
            }
            if (moveMode == 0 && (tileNum == 53 || tileNum == 54)) {
                jumpTile = true;
            }
            if (!jumpTile) {
                if (airborne) {
                    // When both points 24 units above the player are passable only the low climb
                    // probes run; otherwise the high probes are tried first.
                    if (isPassable(getPlayerX() - 12, getPlayerY() - 24)
                            && isPassable(getPlayerX() + 12, getPlayerY() - 24)) {
                        if (climbRight()) {
                            physics[10] = 0;
                            physics[13] = 0;
                            physics[14] = 0;
                            if (keyStates[4]) {
                                stopActiveMove();
                            }
                        }
                        if (climbLeft()) {
                            physics[10] = 0;
                            physics[13] = 0;
                            physics[14] = 0;
                            if (keyStates[3]) {
                                stopActiveMove();
                            }
                        }
                    } else {
                        if (climbRightHigh() || climbRight()) {
                            physics[10] = 0;
                            physics[13] = 0;
                            physics[14] = 0;
                            if (keyStates[4]) {
                                stopActiveMove();
                            }
                        }
                        if (climbLeftHigh() || climbLeft()) {
                            physics[10] = 0;
                            physics[13] = 0;
                            physics[14] = 0;
                            if (keyStates[3]) {
                                stopActiveMove();
                            }
                        }
                    }
                } else {
                    if (pushRight()) {
                        physics[10] = 0;
                        physics[13] = 0;
                        physics[14] = 0;
                        if (keyStates[4]) {
                            stopActiveMove();
                        }
                    }
                    if (pushLeft()) {
                        physics[10] = 0;
                        physics[13] = 0;
                        physics[14] = 0;
                        if (keyStates[3]) {
                            stopActiveMove();
                        }
                    }
                }
            }
            // The position is saved before probeCollision because the branches below put it back
            // when the probe found no block.
            int iSaveX = physics[0];
            int iSaveY = physics[1];
            boolean notBlocked = true;
            if (probeCollision()) {
                buttonHeld[0] = true;
                notBlocked = false;
            }
            // While cooldown2 runs, an unblocked probe only undoes the position change; the player
            // does not leave the ground.
            if (cooldown2 > 0) {
                if (notBlocked) {
                    physics[0] = iSaveX;
                    physics[1] = iSaveY;
                }
            } else if (!airborne && notBlocked) {
                physics[0] = iSaveX;
                physics[1] = iSaveY;
                // This single case keeps the previous physics[3] and physics[5] instead of
                // deriving them from heading.
                if (heading == 22 && moveMode == 1 && levelIndex == 1) {
                } else {
                    physics[3] = (sin(heading + 90) * physics[10]) / 100;
                    physics[5] = (cos(heading + 90) * physics[10]) / 100;
                }
                // True only for headings 90 and 270, the vertical walls; the player is pushed 256
                // units away from the wall.
                if ((heading - 90) % 180 == 0) {
                    if (heading == 90) {
                        physics[0] += 256;
                        if (moveMode == 4 && levelIndex != 0) {
                            physics[5] = 0;
                        }
                    } else {
                        physics[0] -= 256;
                        // Falling off a 270 wall above speed 2816 locks input for 15 frames
                        // through cooldown2.
                        if (physics[10] > 2816) {
                            cooldown2 = 15;
                        }
                    }
                }
                physics[10] = 0;
                physics[13] = 0;
                physics[14] = 0;
                climbing = true;
                crashing = true;
                bossDefeated2 = false;
                airborne = false;
                if (liftUp()) {
                    physics[5] = 0;
                }
            } else {
                boolean existsOn = false;
                if (moveMode == 0) {
                    if (tileNum == 31 || tileNum == 32) {
                        existsOn = true;
                    }
                }
                // Standing on boost tiles 31 or 32 in mode 0 stops tryLaunch from running.
                if (!existsOn) {
                    tryLaunch();
                }
            }
        }
        return false;
    }

    /**
     * Airborne horizontal control. Pressing against zero speed gives a start of brakeRate*2 (256);
     * pressing against the current direction removes accel twice per frame, so turning round is
     * twice as fast as speeding up.
     */
    private void applyThrottle() {
        if (cooldown2 > 0) {
            cooldown2--;
        } else {
            if (keyStates[3]) {
                physics[12] = 1;
                if (physics[3] == 0) {
                    physics[3] -= brakeRate << 1;
                } else {
                    physics[3] -= accel;
                    if (physics[3] > 0) {
                        physics[3] -= accel;
                    }
                }
            } else if (keyStates[4]) {
                physics[12] = 0;
                if (physics[3] == 0) {
                    physics[3] += brakeRate << 1;
                } else {
                    physics[3] += accel;
                    if (physics[3] < 0) {
                        physics[3] += accel;
                    }
                }
            }
        }
        // In the air horizontal speed is capped at maxSpeed, not the 4096 ground cap.
        if (Math.abs(physics[3]) > maxSpeed) {
            if (physics[3] < 0) {
                physics[3] = -maxSpeed;
            } else {
                physics[3] = maxSpeed;
            }
        }
        velocity[0] += physics[3];
        velocity[1] += physics[5];
        // Falling with bounceTimer spent resets heading to 0; leaving a wall at 270 or 90 also
        // shifts x by 3072 away from it.
        if (physics[5] > 0 && bounceTimer <= 0) {
            if (heading == 270) {
                physics[0] -= 3072;
            } else if (heading == 90) {
                physics[0] += 3072;
            }
            heading = 0;
        }
        applyMotion(1);
        if (moveMode == 0 || moveMode == 3) {
            updateMovement();
        }
        // Wall climb probes run only after animTimer2 has run out, which stops the player catching
        // the wall it just left.
        if (crashing && animTimer2 <= 0) {
            if (climbRight()) {
                physics[10] = 0;
                physics[13] = 0;
                physics[14] = 0;
                physics[3] = 0;
            }
            if (climbLeft()) {
                physics[10] = 0;
                physics[13] = 0;
                physics[14] = 0;
                physics[3] = 0;
            }
        }
        updateVerticalSpeed();
    }

    /**
     * Variant of updateCarPhysics. Tile effects are replaced by updatePlayerPhysics, the maxSpeed
     * cap and friction are skipped, and the map lookup is not guarded, so an out-of-range position
     * throws here.
     */
    private boolean updateCarAlt() {
        velocity[0] = 0;
        velocity[1] = 0;
        if (tryGrabLedge(0)) {
            return true;
        }
        applyGroundForce(1);
        updatePlayerPhysics();
        applyMotion(0);
        if (Math.abs(physics[10]) > 4096) {
            if (physics[10] < 0) {
                physics[10] = -4096;
            } else {
                physics[10] = 4096;
            }
        }
        int absSpeed = Math.abs(physics[10]);
        if (moveMode == 0 || moveMode == 3) {
            updateMovement();
        }
        if (!hasExtraLife) {
            boolean jumpTile = false;
            byte tileNum = mapTiles[(getPlayerY() >> 8) % mapRows][getPlayerX() >> 8];
            if (moveMode == 0) {
                if (tileNum == 31 || tileNum == 32) {
                    jumpTile = true;
                    // Boost tiles add only 12 per frame in this variant, against 256 in
                    // updateCarPhysics.
                    physics[10] += 12;
                    if (physics[10] > 4096) {
                        physics[10] = 4096;
                    }
                }
            } else if (moveMode == 0) {
                if (tileNum == 53 || tileNum == 54) {
                    jumpTile = true;
                }
            } else if (moveMode == 3) {
                if (tileNum == 42 || tileNum == 43 || tileNum == 52 || tileNum == 53) {
                    jumpTile = true;
                }
            }
            if (!jumpTile) {
                if (airborne) {
                    if (isPassable(getPlayerX() - 12, getPlayerY() - 24)
                            && isPassable(getPlayerX() + 12, getPlayerY() - 24)) {
                        if (climbRight()) {
                            physics[10] = 0;
                            physics[13] = 0;
                            physics[14] = 0;
                            if (keyStates[4]) {
                                stopActiveMove();
                            }
                        }
                        if (climbLeft()) {
                            physics[10] = 0;
                            physics[13] = 0;
                            physics[14] = 0;
                            if (keyStates[3]) {
                                stopActiveMove();
                            }
                        }
                    } else {
                        if (climbRightHigh() || climbRight()) {
                            physics[10] = 0;
                            physics[13] = 0;
                            physics[14] = 0;
                            if (keyStates[4]) {
                                stopActiveMove();
                            }
                        }
                        if (climbLeftHigh() || climbLeft()) {
                            physics[10] = 0;
                            physics[13] = 0;
                            physics[14] = 0;
                            if (keyStates[3]) {
                                stopActiveMove();
                            }
                        }
                    }
                } else {
                    if (pushRight()) {
                        physics[10] = 0;
                        physics[13] = 0;
                        physics[14] = 0;
                        if (keyStates[4]) {
                            stopActiveMove();
                        }
                    }
                    if (pushLeft()) {
                        physics[10] = 0;
                        physics[13] = 0;
                        physics[14] = 0;
                        if (keyStates[3]) {
                            stopActiveMove();
                        }
                    }
                }
            }
            int oldX = physics[0];
            int oldY = physics[1];
            boolean canMove2 = true;
            if (probeCollision()) {
                buttonHeld[0] = true;
                canMove2 = false;
            }
            if (cooldown2 > 0) {
                if (canMove2) {
                    physics[0] = oldX;
                    physics[1] = oldY;
                }
            } else if (!airborne && canMove2 && !jumpTile) {
                physics[0] = oldX;
                physics[1] = oldY;
                // In mode 0 a launch above speed 2560 is raised to 4224, which is higher than the
                // 4096 ground cap.
                if (moveMode == 0 && Math.abs(physics[10]) > 2560) {
                    if (physics[10] < 0) {
                        physics[10] = -4224;
                    } else {
                        physics[10] = 4224;
                    }
                }
                physics[3] = (sin(heading + 90) * physics[10]) / 100;
                physics[5] = (cos(heading + 90) * physics[10]) / 100;
                if ((heading - 90) % 180 == 0) {
                    if (heading == 90) {
                        physics[0] += 256;
                    } else {
                        physics[0] -= 256;
                    }
                }
                physics[10] = 0;
                physics[13] = 0;
                physics[14] = 0;
                climbing = true;
                crashing = true;
                bossDefeated2 = false;
                airborne = false;
                if (liftUp()) {
                    physics[5] = 0;
                }
            } else if (moveMode == 0
                    && (mapTiles[(getPlayerY() >> 8) % mapRows][getPlayerX() >> 8] == 31 || mapTiles[(getPlayerY() >> 8) % mapRows][getPlayerX() >> 8] == 32)) {
            } else {
                tryLaunch();
            }
        }
        return false;
    }

    /**
     * Same as applyThrottle, except autoDrive blocks key input, the cap is 4096 instead of
     * maxSpeed, and animTimer2 counts down here.
     */
    private void applyThrottleGuarded() {
        if (cooldown2 > 0) {
            cooldown2--;
        } else if (!autoDrive) {
            if (keyStates[3]) {
                physics[12] = 1;
                if (physics[3] == 0) {
                    physics[3] -= brakeRate << 1;
                } else {
                    physics[3] -= accel;
                    if (physics[3] > 0) {
                        physics[3] -= accel;
                    }
                }
            } else if (keyStates[4]) {
                physics[12] = 0;
                if (physics[3] == 0) {
                    physics[3] += brakeRate << 1;
                } else {
                    physics[3] += accel;
                    if (physics[3] < 0) {
                        physics[3] += accel;
                    }
                }
            }
        }
        if (Math.abs(physics[3]) > 4096) {
            if (physics[3] < 0) {
                physics[3] = -4096;
            } else {
                physics[3] = 4096;
            }
        }
        velocity[0] += physics[3];
        velocity[1] += physics[5];
        if (physics[5] > 0 && bounceTimer <= 0) {
            if (heading == 270) {
                physics[0] -= 3072;
            } else if (heading == 90) {
                physics[0] += 3072;
            }
            heading = 0;
        }
        applyMotion(1);
        if (moveMode == 0 || moveMode == 3) {
            updateMovement();
        }
        animTimer2--;
        if (crashing && animTimer2 <= 0) {
            if (climbRight()) {
                physics[10] = 0;
                physics[13] = 0;
                physics[14] = 0;
                physics[3] = 0;
            }
            if (climbLeft()) {
                physics[10] = 0;
                physics[13] = 0;
                physics[14] = 0;
                physics[3] = 0;
            }
        }
        updateVerticalSpeed();
    }

    /**
     * Called on touching a surface. jumpMode false means landing from a fall: air speed is turned
     * back into ground speed along the surface. jumpMode true means hitting something above while
     * rising.
     */
    private void alignToTrack(boolean jumpMode) {
        int angle;
        if (!jumpMode) {
            boosting = false;
            collideCooldown = 0;
            crashing = false;
            gameOver = false;
            bossDefeated2 = false;
        }
        if (!jumpMode) {
            physics[10] = physics[3];
            // search sideways for the nearest surface angle
            if ((angle = getSurfaceAngle(getPlayerX(), getPlayerY())) < 0) {
                // Probes 1..lifeLimit units to the left, then the right, at each step; the left
                // side wins a tie. If nothing is found angle stays negative and is stored as
                // heading.
                int i2 = 1;
                while (i2 < this.lifeLimit + 1 && (angle = getSurfaceAngle(getPlayerX() - i2, getPlayerY())) < 0) {
                    if ((angle = getSurfaceAngle(getPlayerX() + i2, getPlayerY())) >= 0) {
                        break;
                    }
                    i2++;
                }
            }
            heading = angle;
            // Steep slopes (44..67 or 293..316 degrees) take the fall speed as ground speed,
            // capped at 4096 when above 3072, and signed by which way the slope faces.
            if ((angle <= 67 && angle >= 44) || (angle >= 293 && angle <= 316)) {
                if (physics[5] > 3072) {
                    physics[5] = 4096;
                }
                physics[10] = cos(angle + 90) > 0
                        ? physics[5]
                        : -physics[5];
            } else if (angle < 338 && angle > 22) {
                physics[10] += (cos(angle + 90) * physics[5]) / 100;
            }
            physics[5] = 0;
            physics[3] = 0;
            // The direction flag follows the sign of the new ground speed and is not changed when
            // speed is 0.
            if (physics[10] < 0) {
                physics[13] = 1;
            }
            if (physics[10] > 0) {
                physics[13] = 2;
            }
            physics[14] = 0;
        } else if (gameOver) {
            angle = getSurfaceAngle(getPlayerX(), getPlayerY() - 32);
            if (angle < 0) {
                angle = heading;
            }
            // A sloped ceiling turns upward speed into horizontal speed; a flat ceiling just stops
            // the rise.
            if (angle % 90 != 0) {
                physics[3] += -(cos(angle + 90) * physics[5]) / 100;
            } else {
                physics[5] = 0;
            }
        } else {
            physics[5] = 0;
        }
    }

    /**
     * Each frame while airborne: bounceTimer skips the whole check, then upward speed is held to
     * -maxReverse unless key 2 is held or climbing or gameOver is set.
     */
    private void updateVerticalSpeed() {
        if (bounceTimer > 0) {
            bounceTimer--;
            return;
        }
        if (-maxReverse <= physics[5]) {
            keyStates[2] = false;
        } else if (!keyStates[2] && !gameOver && !climbing) {
            physics[5] = -maxReverse;
        }
        boolean jumpMode;
        if (physics[5] > 0) {
            gameOver = false;
            if (!hitsGround()) {
                return;
            }
            // Landing while heading points between 90 and 270 (upside down) only resets heading
            // and does not align to the ground.
            if (heading < 270 && heading > 90) {
                heading = 0;
                return;
            }
            jumpMode = false;
        } else {
            if (!liftUp()) {
                return;
            }
            jumpMode = true;
        }
        alignToTrack(jumpMode);
    }

    /**
     * Ground input. Under autoDrive the direction is forced to 2 and speed is driven up; in mode
     * 5, outside level 2, the listed physics[8] values drive speed up by 256 per frame up to 1024
     * and clear the direction flags.
     */
    private void applyTileEffects() {
        if (autoDrive) {
            physics[12] = 0;
            if (physics[13] == 0) {
                physics[13] = 2;
                physics[14] = 2;
            }
            changeSpeed(1);
        } else if (!hasKey) {
            if (moveMode == 5
                    && levelIndex != 2
                    && ((37 == physics[8]) || (38 == physics[8]) || (39 == physics[8]) || (41 == physics[8]) || (42 == physics[8]) || (47 == physics[8]) || (48 == physics[8]) || (49 == physics[8]) || (52 == physics[8]) || (59 == physics[8]) || (62 == physics[8]) || (69 == physics[8]) || (71 == physics[8]) || (72 == physics[8]) || (78 == physics[8]) || (79 == physics[8]) || (87 == physics[8]) || (88 == physics[8]) || (89 == physics[8]))) {
                physics[10] += 256;
                if (1024 < physics[10]) {
                    physics[10] = 1024;
                }
                physics[12] = 0;
                physics[13] = 0;
                physics[14] = 0;
            } else if (cooldown2 > 0) {
                cooldown2--;
            } else {
                if (keyStates[3]) {
                    physics[12] = 1;
                    if (physics[13] == 0) {
                        physics[13] = 1;
                    }
                    if (physics[14] == 0) {
                        physics[14] = 1;
                    }
                    changeSpeed(0);
                } else if (keyStates[4]) {
                    physics[12] = 0;
                    if (physics[13] == 0) {
                        physics[13] = 2;
                    }
                    if (physics[14] == 0) {
                        physics[14] = 2;
                    }
                    changeSpeed(1);
                }
            }
        }
        // Ground speed is split into x/y velocity along heading; sin and cos are scaled by 100, so
        // dividing by 100 keeps the units of physics[10].
        velocity[0] += (sin(heading + 90) * physics[10]) / 100;
        velocity[1] += (cos(heading + 90) * physics[10]) / 100;
    }

    /**
     * c == 1 pushes speed up, any other value pushes it down. Braking against the flagged
     * direction removes brakeRate first; starting from zero adds accel twice, so 0 becomes 24.
     */
    private void changeSpeed(int c) {
        if (c == 1) {
            if (physics[10] < 0 && physics[13] == 1) {
                physics[10] += brakeRate;
                if (physics[10] > 0) {
                    physics[10] = 0;
                    physics[13] = 0;
                    physics[14] = 0;
                }
            }
            if (physics[10] == 0) {
                physics[10] += accel;
            }
            physics[10] += accel;
            // Flags are cleared only when speed is positive under direction 1 or negative under
            // direction 2, which means the direction has just reversed.
            if (physics[10] <= 0 || physics[13] != 1) {
                return;
            }
        } else {
            if (physics[10] > 0 && physics[13] == 2) {
                physics[10] -= brakeRate;
                if (physics[10] < 0) {
                    physics[10] = 0;
                    physics[13] = 0;
                    physics[14] = 0;
                }
            }
            if (physics[10] == 0) {
                physics[10] -= accel;
            }
            physics[10] -= accel;
            if (physics[10] >= 0 || physics[13] != 2) {
                return;
            }
        }
        physics[13] = 0;
        physics[14] = 0;
    }
}
