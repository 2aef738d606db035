import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class GameCanvas2 extends Canvas implements Runnable, PlayerListener {

    private static String[] highScoreNames = {"SON", "SON", "SON", "SON", "SON"};
    private static int[] highScores = {10000, 8000, 6000, 4000, 2000};
    private static int[] highScoreLevels = {0, 1, 2, 1, 0};
    private static Image bufferImage;
    private static String[] languageCodes = {"en", "de", "fr", "es", "it"};
    public static int canvasWidth = 0;
    public static int offsetY;
    public static int viewWidth = canvasWidth;
    public static int viewHeight = GameCanvas2.canvasHeight;
    public static int bandHeight;
    public static Graphics graphics;
    public static Image[] hudImages = new Image[20];
    public static int frameDelay = 18;
    public int frameCounter = 1;
    public int counter2 = 1;
    public static final int[] dirOrder = new int[]{0, 5, 3, 6, 2, 7, 1, 4};
    public int collectCount = 0;
    // Each entry is packed as x << 16 | y.
    private final int[] buttonAreas = new int[]{5898300, (this.getWidth() - 90 - 16 << 16 | 60), 4587610, (this.getWidth() - 70 - 16 << 16 | 90), 5898366, ((Canvas) this).getWidth() - 90 - 16 << 16 | 126};
    public static final int tileCount = GameCanvas2.effectIds.length;
    public int cameraTarget;
    public int baseSpeed2 = 1925;
    public int maxSpeed = 1536;
    public int accel = 12;
    private int[] velocity = new int[2];
    public int countdown3;
    public int bombs;
    public int bonusTimer;
    public int hintTimer;
    public int kills;
    public int countdown;
    public int elapsed;
    public int bonus;
    public int bottomY;
    public int counter;
    public int attemptsLeft;
    public int combo;
    public int cooldown;
    public static boolean stateFlag;
    public int freeSlot = 0;
    private int[][] objects;
    private byte[] collisionMap = new byte[8192];
    private static final short[][] bounceTable;
    private static final short[][] enemyVelocities;
    public static int[] audioVolumes;
    public byte[] imageData;
    public int currentTile;
    private static final short[][] bulletFrames;

    // Runs the per-type update of an object; obj[1] holds its type.
    private void dispatchUpdate(int[] obj) {
        switch (obj[1]) {
            case 1:
            case 2:
                expireWhenOld(obj);
                break;
            case 4:
                updateWalker(obj);
                break;
            case 5:
                updateFrameByAge(obj);
                break;
            case 6:
                updateSinking(obj);
                break;
            case 7:
                updateHoverer(obj);
                break;
            case 8:
                updateGlider(obj);
                break;
            case 9:
                updateFlyer(obj);
                break;
            case 10:
                updateBouncer(obj);
                break;
            case 12:
                updateRunner(obj);
                break;
            case 13:
                updateSwooper(obj);
                break;
            case 14:
                updateJumper(obj);
                break;
            case 15:
                expireAfterShortTime(obj);
                break;
            case 16:
                updateChaser(obj);
                break;
            case 17:
                updateDropper(obj);
                break;
            case 18:
                updateShooter(obj);
                break;
            case 19:
                updateFader(obj);
                break;
            case 20:
                updateOrbiter(obj);
                break;
            case 21:
                updateCrawler(obj);
                break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                updateTimedMove(obj);
                break;
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                updateFlopper(obj);
                break;
        }
    }

    /**
     * Despite the name, this pass only draws. It visits all 50 slots and skips any whose obj[0] is
     * not positive. Types 14 and higher than 34 draw nothing.
     */
    public final void updateObjects() {
        for (int i = 0; i < 50; ++i) {
            int[] obj;
            if ((obj = objects[i])[0] > 0) {
                switch (obj[1]) {
                    case 1:
                    case 2:
                    case 3:
                        drawPlayerSprite(obj);
                        break;
                    case 4:
                        drawRotor(obj);
                        break;
                    case 5:
                        drawStatusFrame(obj);
                        break;
                    case 6:
                        drawLaserBeam(obj);
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        drawStaticTile(obj);
                        break;
                    case 15:
                        drawTimedSplash(obj);
                        break;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        drawWaves(obj);
                        break;
                    case 21:
                        drawBubble(obj);
                        break;
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        drawIcon(obj);
                        break;
                    case 26:
                        drawBadge(obj);
                        break;
                    case 27:
                        drawTrail(obj);
                        break;
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        drawMarker(obj);
                        break;
                }
            }
        }
    }

    private static void expireWhenOld(int[] obj) {
        if (obj[6] > 24) {
            obj[0] = 0;
        }
    }

    private void updateWalker(int[] obj) {
        obj[2] += obj[10];
        obj[3] += obj[11];
        obj[15] = frameCounter >> 1;
        int vy = obj[11];
        int tileX = obj[2] / 100;
        int tileY = obj[3] / 100;
        // On touching the player, the walker leaves a type 5 object, increments countdown and is
        // freed before any movement is resolved.
        if (collideWithPlayer(tileX, tileY, 12, 12, false) != 0) {
            spawnProjectile(5, tileX, tileY, 0, 0, 0, 0);
            ++this.countdown;
            obj[0] = 0;
        } else {

            int newVy;
            if (vy > 0) {
                if (isPassableClamped(tileX, tileY + 4)) {
                    // Snap onto the surface height stored for this tile column
                    int tileIndex = (imageData[this.currentTile] & 255) << 4;
                    // (tileY & -16) rounds down to the top of the 16-pixel tile, and the stored
                    // height is counted up from the tile bottom. For example, tileY 37 with a
                    // stored height of 5 gives 32 + (16 - 5) = 43.
                    tileY = (tileY & -16) + (16 - Math.abs(collisionMap[tileIndex + (tileX & 15)]));
                    // Landing reverses and halves the fall speed, so each bounce is weaker. A vy
                    // of 300 becomes -150.
                    newVy = -(vy >> 1);
                    vy = newVy;
                } else {
                    vy += 6;
                    if (vy > 500) {
                        newVy = 500;
                        vy = newVy;
                    }
                }
            } else if (isPassableClamped(tileX, tileY - 4)) {
                // Nudges down at most 3 pixels to get clear of a ceiling, so the loop always ends
                // even inside solid ground.
                for (int step = 0; step < 3; ++step) {
                    ++tileY;
                    if (!isPassableClamped(tileX, tileY - 4)) {
                        break;
                    }
                }

                newVy = -(vy >> 1);
                vy = newVy;
            } else {
                vy += 6;
                if (vy > 500) {
                    newVy = 500;
                    vy = newVy;
                }
            }

            // Positions are kept at 100 units per pixel. Here tileY is in pixels, so it is scaled
            // back when stored.
            if (tileY < 0) {
                tileY = 0;
            } else if (tileY > 99999) {
                obj[0] = 0;
            }

            obj[3] = tileY * 100;
            obj[11] = vy;
            // Walkers are freed past age 300 even while they are still moving.
            if (obj[6] > 300) {
                obj[0] = 0;
            }

        }
    }

    private static void updateFrameByAge(int[] obj) {
        obj[15] = obj[6] / 8;
        if (obj[15] > 3) {
            obj[0] = 0;
        }

    }

    private static void updateSinking(int[] obj) {
        obj[3] -= 100;
        if (obj[6] > 50) {
            obj[0] = 0;
        }

    }

    private void updateHoverer(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 8, 8, false) != 0) {
            performAction();
        }

        obj[2] += obj[10];
        obj[3] += obj[11];
        obj[15] = 2 + (frameCounter & 1);
    }

    private void updateGlider(int[] obj) {
        // For the first 10 ticks of age the glider neither moves nor hurts the player.
        if (obj[6] > 10) {
            if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 10, 10, false) != 0) {
                performAction();
            }

            obj[2] += obj[10];
            obj[3] += obj[11];
        }

        obj[15] = 2 + (frameCounter & 1);
    }

    private void updateFlyer(int[] obj) {
        if (obj[6] > 5) {
            if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 10, 10, false) != 0) {
                performAction();
            }

            obj[2] += obj[10];
            obj[3] += obj[11];
            // Gravity of 10 per tick, capped at a fall speed of 600, applies only after the first
            // 5 ticks of age.
            obj[11] += 10;
            if (obj[11] > 600) {
                obj[11] = 600;
            }
        }

        obj[15] = 4 + (frameCounter & 1);
    }

    private void updateBouncer(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 12, 12, false) != 0) {
            performAction();
        }

        int x = obj[2];
        int y = obj[3];
        int dx = obj[10];
        int vy = obj[11];
        vy += 10;
        if (vy > 300) {
            vy = 300;
        }

        int nx = x + dx;
        int ny = y + vy;
        if (vy > 0 && isPassableClamped(nx / 100, ny / 100 + 5)) {
            int bounces = 0;

            int angle;
            // Lifts the object one pixel at a time until the probe 5 pixels below is clear. The
            // angle kept is the one read at the last blocked step before that.
            do {
                angle = this.getSurfaceAngle(nx / 100, ny / 100 + 5);
                ny -= 100;
            } while (isPassableClamped(nx / 100, ny / 100 + 5));

            // Slope direction decides which way the object rolls off
            int newDx;
            // An angle above 270 sends the object left and an angle from 16 to 270 sends it right.
            // Angles of 15 or below keep the current horizontal direction.
            if (angle > 270) {
                newDx = -Math.abs(dx);
                dx = newDx;
            } else if (angle > 15) {
                newDx = Math.abs(dx);
                dx = newDx;
            }

            vy = -vy;
        }

        // An object falling past 999900 (9999 pixels) is freed. It is still written back this
        // frame but no longer counts as live.
        if (ny < 0) {
            ny = 0;
        } else if (ny > 999900) {
            obj[0] = 0;
        }

        obj[15] = 8 + (frameCounter & 1);
        obj[2] = nx;
        obj[3] = ny;
        obj[10] = dx;
        obj[11] = vy;
        // Past age 300 the bouncer leaves a type 1 object at its position before it is freed.
        if (obj[6] > 300) {
            this.spawnProjectile(1, obj[2] / 100, obj[3] / 100, 0, 0, 0, 0);
            obj[0] = 0;
        }

    }

    private void updateSwooper(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 8, 8, false) != 0) {
            performAction();
        }

        obj[2] += obj[10];
        obj[3] += obj[11];
        obj[11] += 10;
        if (obj[11] > 800) {
            obj[11] = 800;
        }

        obj[15] = 12 + (frameCounter & 1);
    }

    private void updateRunner(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 12, 12, false) != 0) {
            performAction();
        }

        obj[2] += obj[10];
        obj[3] += obj[11];
        obj[15] = 7;
    }

    private void updateJumper(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 12, 12, false) != 0) {
            performAction();
        }

        obj[15] = 11;
        int x = obj[2];
        int y = obj[3];
        int dx = obj[10];
        int vy = obj[11];
        vy += 10;
        if (vy > 400) {
            vy = 400;
        }

        int nx = x + dx;
        int ny = y + vy;
        if (vy > 0 && isPassableClamped(nx / 100, ny / 100 + 4)) {
            do {
                ny -= 100;
            } while (isPassableClamped(nx / 100, ny / 100 + 4));

            vy = -vy;
        }

        if (ny < 0) {
            ny = 0;
        } else if (ny > 999900) {
            obj[0] = 0;
        }

        obj[2] = nx;
        obj[3] = ny;
        obj[10] = dx;
        obj[11] = vy;
        // Jumpers are freed past age 180.
        if (obj[6] > 180) {
            obj[0] = 0;
        }

    }

    private static void expireAfterShortTime(int[] obj) {
        if (obj[6] > 30) {
            obj[0] = 0;
        }

    }

    private void updateChaser(int[] obj) {
        int[] target;
        int index;
        // obj[14] is a state: 2 starts the death timer in obj[5] and moves to 3, and 3 frees the
        // slot once obj[5] is no longer positive. Any other value is the moving state.
        switch (obj[14]) {
            case 2:
                obj[15] = 4;
                obj[5] = 8;
                ++obj[14];
                break;
            case 3:
                if (obj[5] > 0) {
                    return;
                }

                obj[0] = 0;
                return;
            default:
                if (obj[6] > 4) {
                    if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 12, 12, false) != 0) {
                        performAction();
                    }

                    obj[2] += obj[10];
                    obj[3] += obj[11];
                    if (obj[8] == 1) {
                        obj[11] += 6;
                        if (obj[11] > 1000) {
                            obj[11] = 1000;
                        }
                    }
                }

                // The object checks the side it is moving toward, 15 pixels ahead, or 16 pixels
                // below when it is falling. When that spot reports passable, it switches to state
                // 2. When it is rising, obj[18] is set to 2 instead and the state is left alone.
                if (obj[10] > 0) {
                    obj[18] = 3;
                    if (!isPassableClamped(obj[2] / 100 + 15, obj[3] / 100)) {
                        return;
                    }

                    target = obj;
                    index = 14;
                } else if (obj[10] < 0) {
                    obj[18] = 1;
                    if (!isPassableClamped(obj[2] / 100 - 15, obj[3] / 100)) {
                        return;
                    }

                    target = obj;
                    index = 14;
                } else if (obj[11] < 0) {
                    target = obj;
                    index = 18;
                } else {
                    if (obj[11] <= 0) {
                        return;
                    }

                    obj[18] = 0;
                    if (!isPassableClamped(obj[2] / 100, obj[3] / 100 + 16)) {
                        return;
                    }

                    target = obj;
                    index = 14;
                }

                target[index] = 2;
        }

    }

    private void updateDropper(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100 + 6, 10, 10, false) != 0) {
            performAction();
        }

        obj[2] += obj[10];
        obj[3] += obj[11];
        // The default case initializes the object and falls through into state 1, so the first
        // frame already applies gravity.
        switch (obj[14]) {
            case 2:
                break;
            default:
                obj[10] = 0;
                obj[11] = 20;
                obj[18] = 0;
                obj[19] = 0;
                obj[14] = 1;
            case 1:
                obj[11] += 4;
                if (obj[11] > 300) {
                    obj[11] = 300;
                }

                // On landing, two type 18 objects are spawned, differing only in the sixth
                // argument. The object stops and gets a 13-tick timer, then waits in state 2 until
                // obj[5] runs out.
                if (!isPassableClamped(obj[2] / 100, obj[3] / 100 + 14)) {
                    return;
                }

                this.spawnProjectile(18, obj[2] / 100, obj[3] / 100, 0, 0, 0, 0);
                this.spawnProjectile(18, obj[2] / 100, obj[3] / 100, 0, 0, 1, 0);
                obj[11] = 0;
                obj[5] = 13;
                ++obj[14];
        }

        obj[15] = 4;
        if (obj[5] > 0) {
            return;
        }

        obj[0] = 0;
    }

    private void updateShooter(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100 + 6, 12, 12, false) != 0) {
            performAction();
        }

        obj[2] += obj[10];
        obj[3] += obj[11];
        int[] target;
        int index;
        int value;
        switch (obj[14]) {
            case 2:
                break;
            default:
                // obj[19] == 1 moves right at 64 units per tick, and anything else moves left.
                // Variant obj[8] == 1 gets a longer timer of 140 and 8 shots, and others get 100
                // and 5.
                obj[10] = obj[19] == 1 ? 64 : -64;
                obj[11] = 100;
                obj[5] = 100;
                switch (obj[8]) {
                    case 1:
                        obj[5] = 140;
                        target = obj;
                        index = 9;
                        value = 8;
                        break;
                    default:
                        obj[5] = 100;
                        target = obj;
                        index = 9;
                        value = 5;
                }

                target[index] = value;
                obj[18] = 0;
                obj[15] = 0;
                obj[14] = 1;
            case 1:
                // Steps up 2 pixels whenever the probe 14 pixels below is passable, so the shooter
                // rides over rising ground.
                if (isPassableClamped(obj[2] / 100, obj[3] / 100 + 14)) {
                    obj[3] -= 200;
                }

                // Fires once every 24 ticks of age while shots remain. Only variants 0 and 1 fire,
                // and variant 1 passes 999 as the last argument.
                if (obj[6] % 24 == 0 && obj[9] > 0) {
                    --obj[9];
                    if (obj[8] == 0) {
                        this.spawnProjectile(19, obj[2] / 100, obj[3] / 100, 0, 0, 0, 0);
                    } else if (obj[8] == 1) {
                        this.spawnProjectile(19, obj[2] / 100, obj[3] / 100, 0, 0, 0, 999);
                    }
                }

                if (obj[5] > 0) {
                    return;
                }

                obj[5] = 12;
                ++obj[14];
        }

        obj[15] = 4;
        if (obj[5] > 0) {
            return;
        }

        obj[0] = 0;
    }

    private void updateFader(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100 + 6, 12, 12, false) != 0) {
            performAction();
        }

        // State 1 sets up the object and falls into state 2. An obj[8] of 0 means the default
        // delay of 100 ticks. A delay above 998 keeps the object waiting forever. Otherwise, once
        // the age reaches the delay, it runs an 8-tick timer before it is freed.
        switch (obj[14]) {
            default:
                obj[14] = 1;
            case 1:
                if (obj[8] == 0) {
                    obj[8] = 100;
                }

                obj[5] = 0;
                obj[18] = 0;
                obj[15] = 0;
                obj[14] = 1;
            case 2:
                if (obj[8] > 998) {
                    return;
                }

                if (obj[6] < obj[8]) {
                    return;
                }

                obj[15] = 4;
                obj[5] = 8;
                ++obj[14];
                break;
            case 3:
                break;
        }

        if (obj[5] > 0) {
            return;
        }

        obj[0] = 0;
    }

    private void updateOrbiter(int[] obj) {
        int angle;
        int[] target;
        int index;
        int value;
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100 + (obj[18] == 0 ? 6 : -6), 10, 12, false) != 0) {
            performAction();
        }

        switch (obj[14]) {
            default:
                obj[14] = 1;
            case 1:
                if (obj[8] == 0) {
                    obj[8] = 64;
                }

                obj[5] = 0;
                obj[9] = 0;
                obj[18] = 0;
                obj[15] = 0;
                obj[17] = obj[3];
                ++obj[14];
            case 2:
                // Moves along a half sine arc above the start height
                obj[9] += 140;
                obj[15] = frameCounter & 1;
                angle = obj[9] / 100 % 180;
                obj[3] = obj[17] - Math.abs(sin(angle)) * obj[8];
                target = obj;
                index = 18;
                // obj[18] is 2 on the rising half and 0 on the falling half. It also flips the
                // collision probe in the check above between 6 below and 6 above.
                if (angle < 90) {
                    value = 2;
                } else {
                    value = 0;
                }

                target[index] = value;
                if (obj[9] >= 18000) {
                    obj[0] = 0;
                }
        }

    }

    private void updateCrawler(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100 + 2, 10, 10, false) != 0) {
            performAction();
        }

        obj[2] += obj[10];
        obj[3] += obj[11];
        // A crawler is freed as soon as its own position reports passable.
        if (isPassableClamped(obj[2] / 100, obj[3] / 100)) {
            obj[0] = 0;
        }

    }

    private static void updateTimedMove(int[] obj) {
        obj[15] = obj[8];
        obj[2] += obj[10];
        obj[3] += obj[11];
        obj[11] += 20;
        if (obj[11] > 800) {
            obj[11] = 800;
        }

    }

    private static void drawPlayerSprite(int[] obj) {
        // The frame advances every 4 ticks of age through 5 frames. Type 2 uses frames 0 to 4, and
        // the other types use 5 to 9.
        int frame = obj[6] / 4 % 5;
        if (obj[1] != 2) {
            frame += 5;
        }

        drawAnim(obj[2] / 100, obj[3] / 100, 97, frame, dirOrder[0]);
    }

    private void drawRotor(int[] obj) {
        int[] frames = new int[]{dirOrder[0], dirOrder[0], dirOrder[0], dirOrder[4]};
        int[] rowY = new int[]{0, 16, 32, 16};
        drawSpriteAt(0, 0, rowY[this.frameCounter & 3], 16, 16, frames[this.frameCounter & 3], obj[2] / 100, obj[3] / 100);
    }

    private static void drawStatusFrame(int[] obj) {
        // Only frames 0 to 3 exist, so any value outside that range draws nothing.
        // updateFrameByAge frees the object once the frame passes 3.
        if (obj[15] < 0 || obj[15] > 3) {
            return;
        }
        drawSpriteAt(0, 16, obj[15] * 16, 16, 16, 0, obj[2] / 100, obj[3] / 100);

    }

    private static void drawLaserBeam(int[] obj) {
        int x;
        int y;
        int type;
        int sw;
        int sh;
        int sx;
        int sy;
        x = obj[2] / 100 - audioVolumes[0];
        y = obj[3] / 100 - audioVolumes[1];
        // A negative obj[8] hides the beam, and values above 6 are drawn as 6. The source height
        // passed is always 8.
        if ((type = obj[8]) < 0) {
            return;
        }

        if (type > 6) {
            type = 6;
        }

        switch (type) {
            case 1:
                sh = 10;
                sw = sh;
                sy = 3;
                sx = sy;
                sy = 0;
                break;
            case 2:
                sw = 10;
                sx = 3;
                sy = 16;
                break;
            case 3:
                sh = 15;
                sw = sh;
                sy = 3;
                sx = sy;
                sy = 0;
                break;
            case 4:
                sw = 15;
                sx = 3;
                sy = 8;
                break;
            case 5:
                sw = 15;
                sx = 3;
                sy = 16;
                break;
            case 6:
                sh = 20;
                sw = sh;
                sy = 3;
                sx = sy;
                sy = 0;
                break;
            default:
                sw = 5;
                sh = 8;
                sx = sh;
                sy = 0;
        }

        drawRegion(graphics, hudImages[3], sx, sy, sw, 8, 0, x, y, 3, true);

    }

    private static void drawStaticTile(int[] obj) {
        drawAnim(obj[2] / 100, obj[3] / 100, 96, obj[15], dirOrder[0]);
    }

    private void drawTimedSplash(int[] obj) {
        int frame = 0;
        // Ages 0 to 4, 5 to 9 and 10 to 14 show frames 3, 4 and 5. From age 15 on nothing is
        // drawn.
        if (obj[6] < 5) {
            frame = 3;
        } else if (obj[6] < 10) {
            frame = 4;
        } else {
            if (obj[6] >= 15) {
                return;
            }

            frame = 5;
        }

        // Blinks by drawing only on even frames
        if ((frameCounter & 1) == 0) {
            drawAnim(obj[2] / 100, obj[3] / 100, 41, frame, dirOrder[0]);
        }


    }

    private void drawBubble(int[] obj) {
        drawSprite(101, 0, 160 + ((frameCounter >> 1 & 1) == 0 ? 0 : 8), 16, 8, obj[10] < 0 ? 0 : dirOrder[4], toCanvasX(obj[2] / 100 - audioVolumes[0]), toCanvasX(obj[3] / 100 - audioVolumes[1]));
    }

    private void drawWaves(int[] obj) {
        int frame;
        // Frame 0 is animated with the frame counter, giving frames 0 to 3. Other values of
        // obj[15] % 5 stay fixed.
        if ((frame = obj[15] % 5) == 0) {
            frame += this.frameCounter & 3;
        }

        drawSpriteAt(101, 0, frame * 32, 24, 32, this.mapFrameIndex(obj[18]), obj[2] / 100, obj[3] / 100);
    }

    private static void drawIcon(int[] obj) {
        // obj[15] & 3 keeps the row inside the first four entries of bounceTable.
        int index = obj[15] & 3;
        drawSpriteAt(obj[1] == 23 ? 102 : (obj[1] == 24 ? 18 : 27), bounceTable[index][0], bounceTable[index][1], 16, 16, 0, obj[2] / 100, obj[3] / 100);
    }

    private static void drawBadge(int[] obj) {
        int offset;
        switch (obj[8]) {
            case 1:
                offset = 16;
                break;
            case 2:
                offset = 32;
                break;
            default:
                offset = 0;
        }

        int sy = offset;
        drawSpriteAt(18, sy, 0, 16, 16, 0, obj[2] / 100, obj[3] / 100);
    }

    private void drawTrail(int[] obj) {
        // A negative obj[15] hides the trail. Otherwise the frame wraps through 5 rows of
        // bulletFrames.
        if (obj[15] < 0) {
            return;
        }
        short sx;
        short sy;
        short sw;
        short sh;
        int rot;
        int frame = obj[15] % 5;
        sx = bulletFrames[frame][0];
        sy = bulletFrames[frame][1];
        sw = bulletFrames[frame][2];
        sh = bulletFrames[frame][3];
        // Rotation cycles through four orientations as counter2 advances.
        switch (this.counter2 & 3) {
            case 1:
                rot = dirOrder[4];
                break;
            case 2:
                rot = dirOrder[6];
                break;
            case 3:
                rot = dirOrder[2];
                break;
            default:
                rot = 0;
        }

        drawSpriteAt(145, sx, sy, sw, sh, rot, obj[2] / 100, obj[3] / 100);
    }


    private void updateFlopper(int[] obj) {
        // Types 28 to 34 map to rows 0 to 6 of enemyVelocities.
        int dirIndex = (obj[1] - 28) % 7;
        if (obj[14] > 2) {
            obj[2] += obj[10];
            obj[3] += obj[11];
            obj[11] += 10;
            if (obj[11] > 800) {
                obj[11] = 800;
            }
        }

        // The states fall through: 1 copies the wait from obj[8] into obj[5]; 2 waits for it to
        // run out; 3 waits for ground 8 pixels below and then launches, mirrored when obj[19] is
        // 1, with the age reset; 4 hops again on each landing. Movement and gravity only apply in
        // states above 2.
        switch (obj[14]) {
            default:
                obj[14] = 1;
            case 1:
                obj[10] = 0;
                obj[15] = 0;
                obj[5] = obj[8];
                ++obj[14];
            case 2:
                if (obj[5] > 0) {
                    break;
                }

                ++obj[14];
            case 3:
                obj[15] = 0;
                if (!isPassableClamped(obj[2] / 100, obj[3] / 100 + 8)) {
                    break;
                }

                obj[10] = enemyVelocities[dirIndex][0];
                obj[11] = enemyVelocities[dirIndex][1];
                if (obj[19] == 1) {
                    obj[10] = -obj[10];
                }

                obj[6] = 0;
                ++obj[14];
            case 4:
                obj[15] = 1;
                if (isPassableClamped(obj[2] / 100, obj[3] / 100 + 8)) {
                    // Lifts at most 3 times by 2 pixels to get clear of the ground before taking
                    // the launch vertical speed again.
                    for (int tries = 0; tries < 3; ++tries) {
                        obj[3] -= 200;
                        if (!isPassableClamped(obj[2] / 100, obj[3] / 100 + 8)) {
                            break;
                        }
                    }

                    obj[11] = enemyVelocities[dirIndex][1];
                }
                break;
        }

        if (obj[3] < 0) {
            obj[3] = 0;
        } else {
            if (obj[3] <= 999900) {
                return;
            }

            obj[0] = 0;
        }

    }

    private static void drawMarker(int[] obj) {
        int frame;
        int index;
        frame = obj[15] % 3;
        // Each type from 28 to 34 owns 3 consecutive frames. For example, type 30 at frame 2 uses
        // index 2 + 2 * 3 = 8. A negative index, from a type below 28, draws nothing.
        index = frame + (obj[1] - 28) * 3;
        if (index < 0) {
            return;
        }

        int rot;
        switch (obj[19]) {
            case 1:
                rot = dirOrder[4];
                break;
            case 2:
                rot = dirOrder[6];
                break;
            case 3:
                rot = dirOrder[2];
                break;
            default:
                rot = 0;
        }

        drawAnim(obj[2] / 100, obj[3] / 100, 100, index, rot);

    }


}
