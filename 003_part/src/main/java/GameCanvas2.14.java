import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameCanvas2 extends Canvas implements Runnable, PlayerListener {

    // =================================================================
    // Static/class-level fields
    // =================================================================
    private static Object instance;

    public static final String[] dataFiles = { "/0.pak" };
    private static String loadedPack = "";

    private static String[] highScoreNames = { "SON", "SON", "SON", "SON", "SON" };
    private static int[] scoreValues = { 10000, 8000, 6000, 4000, 2000 };
    private static int[] highScoreLevels = { 0, 1, 2, 1, 0 };
    private static Image backImage;

    private static String[] languageCodes = { "en", "de", "fr", "es", "it" };

    public static int canvasWidth = 0;
    public static int screenWidth = GameCanvas2.canvasWidth;
    public static int viewWidth = GameCanvas2.canvasWidth;
    public static int viewHeight = GameCanvas2.displayHeight;
    public static int bandHeight;
    private static int hudY;
    private static int nameRowY;

    public static Graphics graphics;
    public static Image[] hudImages = new Image[20];
    public static Image[] spriteImages = new Image[171];

    // =================================================================
    // Instance fields
    // =================================================================
    public boolean[] keyStates = new boolean[11];
    public String[] messages = new String[2];
    public boolean active = false;
    public int frameCounter = 1;
    public static final int[] dirOrder = { 0, 5, 3, 6, 2, 7, 1, 4 };
    public MidiPlayer sceneController;
    public int collectCount = 0;
    private int hudX;
    private int hudY2;
    // Packed positions: x in the high 16 bits, y in the low 16 bits
    private final int[] buttonAreas = { 5898300, getWidth() - 90 - 16 << 16 | 0x3c, 4587610,
        getWidth() - 70 - 16 << 16 | 0x5a, 5898366,
        getWidth() - 90 - 16 << 16 | 0x7e };

    private int bossPhase = 0;
    private int timeLeft;
    private int ringCount;
    private int animState;
    private int animTick2;
    private int countdown2;
    private int halfWidth = GameCanvas2.screenWidth >> 1;
    private int bottomLimit = GameCanvas2.viewHeight * 3 >> 2;
    private static final short[][] frameTable = { { 0, 120, 0 }, { 48, 120, 0 }, { 96, 120, 0 }, { 96, 120, 1 }, { 48, 120, 1 } };
    private static final short[][] cycleTable = { { 48, 0 }, { 0, 32 }, { 48, 32 }, { 0, 32 } };
    public static boolean savePlayer = true;
    public static int[] menuIdMap = { 13, 12, 14, 106, 15, 16, 17, 18 };
    public static final int TILE_LIMIT = GameCanvas2.effectIds.length;
    public byte shakeMagnitude;
    private boolean flagR;
    private boolean canScrollDown;
    public boolean confirmPending;
    private boolean collidedFront;
    private boolean bossDefeated;
    public int countdown3;
    public int bombs;
    public int elapsed;
    public int bottomY;
    public static int[] state2 = new int[16];
    public static boolean bossDefeated2;
    private static boolean hasKey;
    public static boolean crashing;
    public static boolean boosting;
    private static boolean bouncing;
    private static boolean hasEnded;
    public int phase = 0;
    public static final int[] groundY = { 912, 224, 656, 672, 1360, -16 };
    public int bossStartState;
    public int attackPhase;
    public int animIndex;
    public int facing;
    public int angle;
    public int elapsed2;
    public int bobOffset;
    public int angleSpeed;
    public int cameraLock;
    public int posY;
    public int levelCounter;
    public int segmentIndex;
    public int anchorX;
    public int anchorY;
    public int cameraY;
    public int animFrame;
    public int animTimer;
    public int animSpeed;
    public int animState2;
    public int animStep;
    public int elapsed3;
    private byte[] solidFlags;
    public boolean[] collected;
    public boolean[] skipped;
    public int[] bonusState = new int[25];
    public boolean braking = false;
    public static int[][][] animData;
    public int state;
    public int moveMode = -1;
    public static int[] spawnPoint;
    private boolean bossRetreating = false;
    public boolean bossEntering = false;
    public boolean boosting2 = false;
    private int bossRage;
    public int animTick = 0;
    public int cooldown2 = 0;
    private byte[] settings = new byte[4];
    public int collideCooldown = 0;
    public int airTimer = 0;
    public static MIDlet midlet;
    public int frameAccum = 0;
    private boolean busy = false;
    private long lastInputTime;
    private static final char[] charset;
    private int hintIndex = 0;
    private int[] comboTimes = new int[3];

    // =================================================================
    // Boss methods
    // =================================================================

    private void resetBossState() {
        bossStartState = moveMode;
        attackPhase = 0;
        animIndex = 0;
        facing = 0;
        angle = 0;
        elapsed2 = 0;
        bobOffset = 0;
        angleSpeed = 0;
        posY = 0;
        cameraLock = 0;
        segmentIndex = 0;
        levelCounter = 0;
        cameraY = 0;
        animFrame = 0;
        animTimer = 0;
        animSpeed = 0;
        animState2 = 0;
        animStep = 0;
        if (moveMode != 3 && moveMode != 4) {
            switch (settings[0]) {
                case 1:
                    elapsed3 = 6;
                    break;
                case 2:
                    elapsed3 = 8;
                    break;
                default:
                    elapsed3 = 4;
                    break;
            }
        }
        sceneController.playTrack(moveMode < 5 ? 11 : 12, -1, false);
    }

    private void initBossData() {
        // Builds the boss's slot record in a fresh 25-entry array and hands it to insertSlot; any
        // failure while loading or inserting is caught and only printed, so the boss may simply
        // not appear.
        try {
            int[] st = new int[25];
            resetBossState();
            unloadImages();
            loadBossImages();
            switch (moveMode) {
                case 0:
                    st[1] = 120;
                    anchorX = 10752;
                    anchorY = 808;
                    break;
                default:
                    break;
            }
            st[0] = 1;
            // Slots 2/3 and 16/17 get the same start position, offset from spawnPoint; spawnPoint
            // must already hold at least two entries.
            st[2] = st[16] = spawnPoint[0] + 256 + 46;
            st[3] = st[17] = spawnPoint[1] + 46;
            st[4] = 0;
            st[14] = 0;
            // The boss always takes the last collected/skipped slot, marked collected and not
            // skipped; both arrays must be non-empty or this throws and is caught below.
            st[20] = collected.length - 1;
            collected[st[20]] = true;
            skipped[st[20]] = false;
            insertSlot(st);
        } catch (Exception e) {
            System.out.println("Exception initbossdata" + e.toString());
        }
    }

    public final void loadBossImages() {
        switch (moveMode) {
            case 0:
                spriteImages[120] = loadImage("/boss.png");
                spriteImages[121] = loadImage("/bossball.png");
                break;
            default: {
            }
            break;
        }
        spriteImages[55] = loadImage("/masin.png");
    }

    public final void unloadBossImages() {
        spriteImages[120] = null;
        if (moveMode == 0) {
            spriteImages[121] = null;
        }
    }

    private void restartBoss() {
        bossEntering = true;
        initBossData();
    }

    public final void startRetreat() {
        boosting2 = true;
        bossEntering = false;
        bossRetreating = true;
        if (moveMode != 5) {
            updateRenderer(false);
        }
    }

    public final boolean tickBossTimers(int[] st) {
        // Boss offsets are kept in hundredths of a pixel; for example cameraLock -3200 plus
        // anchorX 10752 places the boss at 10720.
        st[2] = anchorX + (cameraLock + levelCounter) / 100;
        st[3] = anchorY + (posY + segmentIndex) / 100;
        if (animTimer > 0) {
            animTimer--;
        }
        if (animStep > 0) {
            animStep--;
            if (animStep == 0) {
                animState2 = 0;
            }
        }
        // While animSpeed is counting down the frame is frozen: cameraY and animFrame stay put and
        // true is returned, which updateBoss ignores.
        if (animSpeed > 0) {
            animSpeed--;
            return true;
        }
        if (cameraY > 0) {
            cameraY--;
        }
        animFrame++;
        return false;
    }

    public final void fillBossPosition(int[] st) {
        st[2] = anchorX + (cameraLock + levelCounter) / 100;
        st[3] = anchorY + (posY + segmentIndex) / 100;
    }

    public final boolean isPlayerInRange() {
        // No contact once the boss is in its defeat sequence (phase 50 and up); a cooldown also
        // stops one overlap from counting on consecutive ticks.
        if (attackPhase >= 50) {
            return false;
        }
        if (crashing && bossDefeated2) {
            return false;
        }
        if (collideCooldown > 0) {
            return false;
        }
        // Centres are compared 16 pixels above the stored positions. A squared distance under 1024
        // means the two are less than 32 pixels apart, with no square root needed.
        int bx = anchorX + (cameraLock + levelCounter) / 100;
        int by = anchorY + (posY + segmentIndex) / 100 - 16;
        int dx = bx - getPlayerX();
        int dy = by - (getPlayerY() - 16);
        int distSq = dx * dx + dy * dy;
        if (distSq < 32 * 32) {
            // Only a boosting player's contact counts as a hit; otherwise performAction runs when
            // countdown3 is zero and false is returned.
            if (boosting) {
                collideCooldown = 1;
                return true;
            }
            if (countdown3 == 0) {
                performAction();
            }
            collideCooldown = 1;
            return false;
        }
        return false;
    }

    public static void aimBoss(int bx, int by) {
        int ax = getPlayerX();
        int ay = getPlayerY() - 16;
        int angle;
        // Picks one of four diagonal directions, from the boss toward the player's centre, and
        // writes an 8-scaled velocity into state2[3] and state2[5].
        if (by < ay) {
            if (bx > ax) {
                angle = 225;
            } else {
                angle = 135;
            }
        } else if (bx > ax) {
            angle = 315;
        } else {
            angle = 45;
        }
        state2[3] = 8 * sin(angle);
        state2[5] = 8 * cos(angle);
    }

    public final void updateBoss() {
        int[] st = bonusState;
        levelCounter = 0;
        // Vertical bob follows sin of the elapsed time; elapsed2 goes up 100 per tick, so one step
        // of the sine argument happens each tick.
        segmentIndex = sin(elapsed2 / 100) << 3;
        tickBossTimers(st);
        if (isPlayerInRange()) {
            aimBoss(st[2], st[3]);
            if (animTimer == 0 && attackPhase < 100) {
                // Each hit uses up one of the elapsed3 hits set in resetBossState (4, 6 or 8 by
                // difficulty). When the last one is spent the boss jumps straight to the defeat
                // sequence at 100.
                if (--elapsed3 <= 0) {
                    attackPhase = 100;
                    return;
                }
                animState2 = 3;
                animStep = 60;
                animTimer = 60;
            }
        }
        // The swinging ball only does damage during the active swing phases 4..99.
        if (attackPhase < 100 && attackPhase > 3) {
            int orbitAngle = angle / 100;
            // angle is kept in hundredths of a degree and can be negative; it is wrapped into
            // 0..359 before the sine lookup.
            while (orbitAngle < 0) {
                orbitAngle += 360;
            }
            // Maps the orbit into a 90..270 degree arc around the bottom, so the ball swings like
            // a pendulum below the boss.
            int ballAngle = 180 + (sin(orbitAngle) * 90) / 100;
            int ballX = (cameraLock + levelCounter) / 100 + (sin(ballAngle) * bobOffset) / 100
                + animData[120][15][4];
            int ballY = (posY + segmentIndex) / 100 + (cos(ballAngle) * bobOffset) / 100
                + animData[120][15][5];
            if (isWithinCircle(anchorX + ballX, anchorY + ballY, 36)) {
                performAction();
                animState2 = 1;
                animStep = 60;
            }
        }
        // Phases chain by falling through, so several setup phases can finish in one tick. Each
        // break waits for a position limit or for the cameraY timer, which tickBossTimers counts
        // down.
        switch (attackPhase) {
            case 0:
            default:
                attackPhase = 1;
                // fall through
            case 1:
                cameraLock = 10000;
                // Entry starts 120 pixels above the anchor (-12000/100), and posY rises 80 per
                // tick, so the descent takes 150 ticks.
                posY = -12000;
                bobOffset = -32;
                angleSpeed = -100;
                angle = 0;
                elapsed2 = 0;
                cameraY = 80;
                attackPhase++;
                // fall through
            case 2:
                animIndex = 0;
                posY += 80;
                if (posY < 0) {
                    break;
                }
                posY = 0;
                cameraY = 100;
                attackPhase++;
                // fall through
            case 3:
                animIndex = 2;
                cameraLock -= 100;
                if (cameraY > 0) {
                    break;
                }
                attackPhase++;
                // fall through
            case 4:
                animIndex = 1;
                bobOffset++;
                if (bobOffset < 96) {
                    break;
                }
                cameraY = 32;
                attackPhase++;
                // fall through
            case 5:
                animIndex = 2;
                cameraLock -= 50;
                angle += angleSpeed;
                elapsed2 += 100;
                // Phase 5 ends at -3200, the left limit. Phases 6 to 9 then loop: move left,
                // swing, move right to +3200, swing, and back to 6.
                if ((cameraLock > -3200)) {
                    break;
                }
                cameraLock = -3200;
                attackPhase = 6;
                break;
            case 6:
                animIndex = 2;
                cameraLock -= 100;
                angle += angleSpeed;
                elapsed2 += 100;
                if (cameraLock > -3200) {
                    break;
                }
                cameraLock = -3200;
                attackPhase++;
                // fall through
            case 7:
                animIndex = 0;
                facing = 1;
                elapsed2 += 100;
                if (angleSpeed < 0) {
                    angle += angleSpeed;
                    // The swing is clamped at ±9000, which is ±90 degrees in hundredths;
                    // angleSpeed is flipped at each end.
                    if (angle < -9000) {
                        angleSpeed *= -1;
                        angle = -9000;
                    }
                    break;
                } else {
                    angle += angleSpeed;
                    if (angle < 9000) {
                        break;
                    }
                    angle = 9000;
                    angleSpeed *= -1;
                    cameraY = 64;
                    attackPhase++;
                    // fall through
                }
            case 8:
                animIndex = 2;
                cameraLock += 100;
                angle += angleSpeed;
                elapsed2 += 100;
                // Moving right waits until it reaches the +3200 limit and the cameraY pause has
                // run out before swinging again.
                if (cameraLock < 3200) {
                    break;
                }
                if (cameraY > 0) {
                    break;
                }
                cameraLock = 3200;
                attackPhase++;
                // fall through
            case 9:
                animIndex = 0;
                facing = 0;
                elapsed2 += 100;
                if (angleSpeed > 0) {
                    angle += angleSpeed;
                    if (angle > 9000) {
                        angleSpeed *= -1;
                        angle = 9000;
                    }
                    break;
                }
                angle += angleSpeed;
                if (angle > -9000) {
                    break;
                } else {
                    angle = -9000;
                    angleSpeed *= -1;
                    cameraY = 64;
                    attackPhase = 6;
                    break;
                }
            case 100:
                animIndex = 3;
                cameraY = 40;
                attackPhase++;
                // fall through
            case 101:
                if (cameraY > 0) {
                    break;
                }
                cameraY = 180;
                attackPhase++;
                // fall through
            case 102:
                if (bobOffset > 0) {
                    bobOffset--;
                }
                if (cameraY > 0) {
                    break;
                }
                animIndex = 4;
                cameraY = 80;
                attackPhase++;
                // fall through
            case 103:
                animIndex = 4;
                posY += 200;
                fillBossPosition(st);
                // The defeated boss falls 2 pixels per tick until its y reaches the floor for this
                // moveMode; moveMode must index groundY (0..5).
                if (st[3] < groundY[moveMode]) {
                    break;
                }
                cameraY = 40;
                attackPhase++;
                // fall through
            case 104:
                if (cameraY > 0) {
                    break;
                }
                startRetreat();
                cameraY = 16;
                attackPhase++;
                // fall through
            case 105:
                animIndex = 5;
                facing = 1;
                cameraLock += 200;
                posY -= 50;
                if (cameraY > 0) {
                    break;
                }
                cameraY = 120;
                attackPhase++;
                // fall through
            case 106:
                animIndex = 6;
                facing = 1;
                cameraLock += 600;
                posY -= 50;
                if (cameraY > 0) {
                    break;
                }
                attackPhase++;
                // fall through
            case 107:
                // animIndex -1 and bonusState[0] = 0 end the encounter; images are released only
                // after this final phase.
                animIndex = -1;
                bonusState[0] = 0;
                unloadBossImages();
                break;
        }
    }

    // =================================================================
    // Menu / state methods
    // =================================================================

    public final void startEnding() {
        bossPhase = 0;
        state = 6;
        braking = true;
    }

    public final void updateContinueScreen() {
        // Updates only after a draw has set busy, so the logic runs at most once per rendered
        // frame.
        if (!busy) {
            return;
        }
        // countdown2 shows the seconds left out of 10 since the screen opened. The 604 set in
        // phase 1 only makes it non-negative until this recalculates it on the next tick.
        if (countdown2 >= 0 && bossPhase < 4) {
            countdown2 = 10
                - (int) ((System.currentTimeMillis() - lastInputTime) / 1000);
        }
        switch (bossPhase) {
            case 0:
            default:
                bossPhase = 1;
                // fall through
            case 1:
                timeLeft = halfWidth;
                ringCount = 0;
                countdown2 = 604;
                lastInputTime = System.currentTimeMillis();
                animState = -1;
                animTick2 = -1;
                if (spriteImages[119] == null) {
                    spriteImages[119] = loadImage("/continue.png");
                }
                sceneController.playTrack(15, -1, false);
                bossPhase = 2;
                break;
            case 2:
                animState = 0;
                ringCount += 4;
                if (ringCount < bottomLimit) {
                    break;
                }
                ringCount = bottomLimit;
                animState = 1;
                bossPhase = 3;
                break;
            case 3:
                // When time runs out restart(false) is called; a key press instead plays the
                // animation, and after 45 ticks phase 5 calls restart(true). Phase 999 makes
                // either one happen only once.
                if (countdown2 < 0) {
                    restart(false);
                    bossPhase = 999;
                    break;
                }
                if (keyStates[0]) {
                    animState = 2;
                    animTick2 = 0;
                    clearActionFlags();
                    bossPhase = 4;
                }
                break;
            case 4:
                animTick2++;
                // The character walks slowly after tick 8 and then dashes by 21 pixels per tick
                // after tick 12, moving off screen.
                if (animTick2 > 8) {
                    timeLeft++;
                }
                if (animTick2 > 12) {
                    timeLeft += 20;
                }
                if (animTick2 < 45) {
                    break;
                }
                bossPhase = 5;
                break;
            case 5:
                sceneController.stop();
                restart(true);
                bossPhase = 999;
                break;
            case 999:
                break;
        }
        busy = false;
    }

    public final void drawContinueScreen() {
        busy = true;
        int midY = viewHeight >> 1;
        int textY = midY + 8;
        int heartY = viewHeight >> 2;
        int charX = screenWidth >> 1;
        graphics.setColor(0);
        graphics.setClip(0, bandHeight, screenWidth, viewHeight);
        graphics.fillRect(0, bandHeight, screenWidth, viewHeight);
        if (spriteImages[119] == null) {
            return;
        }
        if (bossPhase == 1) {
            return;
        }
        if (animState == 0) {
            drawSprite(119, 0, 0, 48, 32, 0, charX, bottomLimit);
            // The ring cycles through the five frameTable cells once per frame; the third column
            // of the table is not read here.
            int rf = frameCounter % 5;
            short rx = frameTable[rf][0];
            short ry = frameTable[rf][1];
            drawSprite(151, rx, ry, 48, 24, 0, charX, ringCount);
        } else if (animState == 1) {
            // Changes to the next idle frame every 4 frames and cycles through the four cycleTable
            // cells.
            int f4 = frameCounter >> 2 & 3;
            short dx = cycleTable[f4][0];
            short dy = cycleTable[f4][1];
            drawSprite(119, dx, dy, 48, 32, 0, charX, bottomLimit);
        } else if (animState == 2) {
            int ex;
            int ey;
            int ew;
            int eh;
            if (animTick2 < 1) {
                ex = 48;
                ey = 120;
                ew = 48;
                eh = 24;
            } else {
                int frame;
                if (animTick2 < 12) {
                    // Frames 0..5 are shown at half speed during the first 12 ticks; after that
                    // frames 6..9 loop every tick. Each cell is 40 pixels wide in row 40.
                    frame = (animTick2 >> 1) % 6;
                    ex = frame * 40;
                    ey = 40;
                    ew = 40;
                    eh = 40;
                } else {
                    frame = 6 + (animTick2 - 12) % 4;
                    ex = frame * 40;
                    ey = 40;
                    ew = 40;
                    eh = 40;
                }
            }
            drawSprite(119, 0, 0, 48, 32, 0, charX, bottomLimit);
            drawSprite(151, ex, (short) ey, ew, eh, 0, timeLeft, bottomLimit);
        }
        if (animState < 2) {
            drawSprite(119, 96, 0, 16, 16, 0, charX - 16, textY);
            drawSprite(119, 96, 0, 16, 16, 0, charX + 16, textY);
            drawNumber(charX - 10, midY, countdown2, 2);
        }
        drawSprite(119, 0, 64, 120, 16, 0, charX, heartY);
    }

    public final void updateTitleAnimation() {
        switch (hudX) {
            case 0:
                spriteImages[154] = loadImage("/emeralds.png");
                hudY2 = 0;
                hudX = 2;
                return;
            case 2:
                hudY2++;
                // The title waits 720 ticks, which is 12 seconds at 60 per second, before starting
                // the game.
                if (hudY2 > 12 * 60) {
                    startGame();
                }
                break;
            default:
                break;
        }
    }

    public final void drawTitleScreen() {
        // Emerald cells are square, each one sixth of the sheet's width.
        int size = spriteImages[154].getWidth() / 6;
        int titleWidth = hudImages[12].getWidth();
        drawBands();
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, bandHeight, screenWidth, viewHeight);
        drawRegion(graphics, hudImages[12], 0, 6 * 24, titleWidth, size, dirOrder[0],
            hudY, 10, 17, true);
        // Already collected emeralds are drawn solid at the positions in buttonAreas. The newest
        // one blinks every 2 frames. collectCount must not exceed buttonAreas.length, which is 6.
        for (int i = 0; i < collectCount - 1; i++) {
            drawRegion(graphics, spriteImages[154], i * size, 0, size, size, dirOrder[0],
                buttonAreas[i] >> 16, buttonAreas[i] & 0xFFFF, 0, true);
        }
        switch (hudX) {
            case 2:
                if ((frameCounter >> 1 & 1) != 0) {
                    break;
                }
                drawRegion(graphics, spriteImages[154], (collectCount - 1) * size,
                    0, size, size, dirOrder[0],
                    buttonAreas[collectCount - 1] >> 16, buttonAreas[collectCount - 1] & 0xFFFF, 0, true);
        }
    }

    public final void handleNameInput() {
        if (keyStates[4]) {
            hintIndex++;
            if (hintIndex > 2) {
                hintIndex = 0;
            }
        } else if (keyStates[3]) {
            hintIndex--;
            if (hintIndex < 0) {
                hintIndex = 2;
            }
        } else if (keyStates[2]) {
            // Each of the three name letters cycles through charset and wraps at both ends.
            // hintIndex wraps over 0..2.
            comboTimes[hintIndex]--;
            if (comboTimes[hintIndex] < 0) {
                comboTimes[hintIndex] = charset.length - 1;
            }
        } else if (keyStates[1]) {
            comboTimes[hintIndex]++;
            if (comboTimes[hintIndex] >= charset.length) {
                comboTimes[hintIndex] = 0;
            }
        } else if (keyStates[0]) {
            saveHighScore();
        }
    }

    private void saveHighScore() {
        int entry;
        // Finds the first slot whose score is below elapsed; equal scores keep their place ahead
        // of the new one.
        for (entry = 0; entry < scoreValues.length
            && scoreValues[entry] >= elapsed; entry++) {
            ;
        }
        if (entry < scoreValues.length) {
            // Moves the lower entries down one place, dropping the last, to open the insertion
            // slot.
            for (int j = scoreValues.length - 1; j > entry; j--) {
                scoreValues[j] = scoreValues[j - 1];
                highScoreNames[j] = highScoreNames[j - 1];
                highScoreLevels[j] = highScoreLevels[j - 1];
            }
        }
        if (entry < scoreValues.length) {
            scoreValues[entry] = elapsed;
            highScoreLevels[entry] = settings[0];
            highScoreNames[entry] = new String(new char[] {
                charset[comboTimes[0]], charset[comboTimes[1]], charset[comboTimes[2]] });
            saveHighScores();
        }
        // Whether or not the score qualified, the name entry closes and elapsed is reset.
        state = 1;
        changePhase(5);
        setHelpText(1);
        elapsed = 0;
    }

    public final void drawNameEntry() {
        drawBands();
        graphics.setColor(0);
        graphics.fillRect(0, bandHeight, screenWidth, viewHeight);
        switch (settings[2]) {
            case 0:
                drawTitle("ENTER NAME", false);
                break;
            case 1:
                drawTitle("NAMEN EINGEBEN", false);
                break;
            case 2:
                drawTitle("ENTREZ VOTRE NOM", false);
                break;
            case 3:
                drawTitle("INTRODUCE TU NOMBRE", false);
                break;
            case 4:
                drawTitle("INSERISCI NOME", false);
                break;
        }
        graphics.setColor(0xFFFFFF);
        // The three letters are spread evenly, with one gap on each side. The red box is centred
        // on the selected letter and is 1.5 times the font height.
        int gap = canvasWidth / (comboTimes.length + 1);
        for (int i = 0; i < comboTimes.length; i++) {
            graphics.drawString(String.valueOf(charset[comboTimes[i]]), (i + 1) * gap, nameRowY + (graphics.getFont().getHeight() >> 1), 65);
        }
        graphics.setColor(0xFA0A0A);
        int boxSize = graphics.getFont().getHeight() * 3 >> 1;
        graphics.drawRect((hintIndex + 1) * gap - (boxSize >> 1), nameRowY - (boxSize >> 1), boxSize, boxSize);
    }

    public final int mapKeyCode(int keyCode) {
        try {
            switch (keyCode) {
                case Canvas.KEY_STAR:
                    return 11;
                case Canvas.KEY_NUM0:
                    return 0;
                // soft keys
                case -6:
                    return 12;
                case -7:
                    return 13;
                case Canvas.KEY_NUM1:
                    return 1;
                case Canvas.KEY_NUM2:
                    return 2;
                case Canvas.KEY_NUM3:
                    return 3;
                case Canvas.KEY_NUM4:
                    return 4;
                case Canvas.KEY_NUM5:
                    return 5;
                case Canvas.KEY_NUM6:
                    return 6;
                case Canvas.KEY_NUM7:
                    return 7;
                case Canvas.KEY_NUM8:
                    return 8;
                case Canvas.KEY_NUM9:
                    return 9;
                case Canvas.KEY_POUND:
                    return 10;
                default:
                    int ga = getGameAction(keyCode);
                    switch (ga) {
                        case Canvas.UP:
                            return 14;
                        case Canvas.RIGHT:
                            return 17;
                        case Canvas.DOWN:
                            return 15;
                        case Canvas.LEFT:
                            return 16;
                        case Canvas.FIRE:
                            return 18;
                    }
            }
            return 19;
        } catch (Exception e) {
            return 19;
        }
    }

    // =================================================================
    // Resource loading methods
    // =================================================================

    public static byte[] loadResource(String path) {
        // Removes the leading slash because openResource adds one back. A failed read is retried
        // once.
        String filename = path.substring(1);
        try {
            return readResource(filename);
        } catch (Throwable e) {
            return readResource(filename);
        }
    }

    public static void selectPack(int packIndex) {
        String key = dataFiles[packIndex];
        if (loadedPack.equals(key)) {
            return;
        }
        // Only clears the pack name; nothing is loaded here.
        loadedPack = "";
    }

    public static final Image loadImage(String name) {
        try {
            byte[] data;
            // Returns null when the resource is missing or cannot be decoded, so callers must
            // check it, as drawContinueScreen does.
            return Image.createImage(data = loadResource(name), 0, data.length);
        } catch (Throwable e) {
            return null;
        }
    }

    public static final InputStream openResource(String filename) {
        InputStream is;
        is = instance.getClass().getResourceAsStream(new StringBuffer()
            .append("/").append(filename).toString());
        return is;
    }

    public static final byte[] readResource(String filename) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is;
            is = openResource(filename);
            int b;
            // Reads one byte at a time into memory; a missing resource throws on the null stream
            // and ends up returning null.
            while ((b = is.read()) != -1) {
                baos.write(b);
            }
            is.close();
            byte[] data;
            return data = baos.toByteArray();
        } catch (Throwable t) {
            return null;
        }
    }
}
