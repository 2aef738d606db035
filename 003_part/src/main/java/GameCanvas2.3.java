import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameCanvas2 extends Canvas implements Runnable, PlayerListener {

    private static int[] scoreValues = new int[]{10000, 8000, 6000, 4000, 2000};
    private static Image backImage;
    private static String[] languageCodes = new String[]{"en", "de", "fr", "es", "it"};
    public static Font font = Font.getFont(0, 0, 16);
    public static int screenWidth = GameCanvas2.canvasWidth;
    public static int viewWidth = GameCanvas2.canvasWidth;
    public static int viewHeight = GameCanvas2.canvasHeight;
    public static int bandHeight;
    public static Graphics graphics;
    public static Image frameImage;
    private Vector creditLines;
    public static Image hudImages[] = new Image[20];
    public static Image spriteImages[] = new Image[171];
    public String messages[] = new String[2];
    public int frameCounter = 1;
    public int counter2 = 1;
    private static final Random random = new Random();
    public static final int dirOrder[] = new int[]{0, 5, 3, 6, 2, 7, 1, 4};
    public MidiPlayer sceneController;
    public int collectCount;
    public static final int tileCount = GameCanvas2.effectIds.length;
    private byte bgGreen;
    private int gridRows = 10;
    private int[][] enemies = new int[gridRows][15];
    public int cameraTarget;
    private int hits;
    public int baseSpeed2 = 1925;
    private int leftPenalty;
    private int rightPenalty;
    public int maxSpeed = 1536;
    public int accel2 = 56;
    private int velocity[] = new int[2];
    public static int tickCount;
    public int countdown3;
    public int bombs;
    public int bonusTimer;
    public int hintTimer;
    public int countdown;
    public int elapsed;
    public int bonus;
    public int bottomY;
    public int counter;
    public int attemptsLeft;
    public int combo;
    public int cooldown;
    public int levelTicks;
    public int bossTimer;
    public static int state2[] = new int[16];
    public static boolean gameOver;
    public static boolean bossDefeated2;
    private static boolean hasKey;
    public static boolean isJumping;
    public static boolean fullscreen;
    public static boolean crashing;
    public static boolean boosting;
    public static boolean disabled;
    public static boolean flagN;
    private static boolean bouncing;
    public static boolean hasExtraLife;
    public static boolean isSuspended;
    public static boolean isHurt;
    public static boolean isDying;
    private static boolean hasEnded;
    public int freeSlot;
    public boolean keyMap[] = new boolean[256];
    public boolean endFlag;
    public int animFrame;
    public int animTimer;
    public int animSpeed;
    public int animState2;
    public int animStep;
    private byte collisionMap[] = new byte[8192];
    private byte mapTileIds[];
    private byte blockTypes[];
    private byte solidFlags[];
    private int enemySizes[][];
    public int objectMap[][] = new int[256][25];
    public int lapCount;
    private int effects[][] = new int[30][10];
    public boolean braking;
    public boolean keyReleased[] = new boolean[256];
    public int frameCount;
    public static int animData[][][] = null;
    public int actCount;
    public static final int[] stepSizes;
    private int mapWidth;
    private int mapRows;
    public int state;
    public int moveMode = -1;
    public int levelIndex;
    public int livesRemaining;
    public int difficulty;
    public static int audioStates[];
    private byte loadBuffer[];
    private byte mapLayerData[];
    public byte imageData[];
    private byte collisionData[] = new byte[8192];
    private byte actData[][] = new byte[4][];
    public byte mapTiles[][];
    private byte scrollTable[] = new byte[512];
    private boolean bossSpawned;
    public boolean bossEntering;
    public boolean boosting2;
    public boolean dirty;
    public int idleTimer;
    public static boolean hudStatusDirty = false;
    public static boolean hudScoreDirty = false;
    public static boolean bgmLoaded = false;
    private int lastLives;
    private int lastCoins;
    private int hintTimer2;
    private int hintCount;
    public boolean dying;
    private int bossRage;
    public boolean autoDrive;
    private int collisionChecks;
    public byte musicVolume;
    private static boolean isCheckpointed;
    private static boolean bonusActive;
    public int cursorX;
    private int blinkCount;
    private int deathTimer;
    private boolean isInputLocked;
    private boolean isInputReady;
    public int collideCooldown;
    public static MIDlet midlet;
    public static InputStream currentStream;
    public boolean imagesLoaded;
    public boolean bonusRound;

    public final void drawHud(boolean fullRedraw) {
        if (!fullRedraw) {
            // The status band is redrawn when lives or coins change, and every other frame while
            // countdown is 0 so the digits blink.
            if (lastLives != countdown || lastCoins != elapsed) hudStatusDirty = true;
            else if (countdown == 0 && (frameCounter & 1) == 0) hudStatusDirty = true;
            // hintTimer2 packs bottomY and bonus as bottomY * 100 + bonus; the score band is
            // redrawn when that value changes or when bonus is 0.
            if (bonus == 0 || hintTimer2 != bottomY * 100 + bonus) hudScoreDirty = true;
            if (hintCount != attemptsLeft) bgmLoaded = true;
        } else {
            hudStatusDirty = true;
            bgmLoaded = true;
            hudScoreDirty = true;
        }

        // The attempts counter has only two digit slots, so it is clamped to 99 before it is
        // remembered.
        if (attemptsLeft > 99) attemptsLeft = 99;
        hintCount = attemptsLeft;
        lastLives = countdown;
        lastCoins = elapsed;

        if (hudStatusDirty) {
            drawStripes(0, 0, 100, bandHeight);
            drawRegion(graphics, hudImages[1], 0, 0, hudImages[1].getWidth(), hudImages[1].getHeight(), dirOrder[0], 4, -13, 36, true);
            // When countdown is 0 the number is drawn only on frames where bit 1 of frameCounter
            // is clear, which blinks it every two frames.
            if (countdown != 0 || (frameCounter >> 1 & 1) == 0) drawNumber(31, -36, countdown, 3);
            drawNumber(31, -18, elapsed, 8);
            hudStatusDirty = false;
        }

        hintTimer2 = bottomY * 100 + bonus;
        if (hudScoreDirty) {
            drawStripes(screenWidth - 48, 0, 48, bandHeight);
            drawRegion(graphics, hudImages[10], 0, 0, hudImages[10].getWidth(), hudImages[10].getHeight(), dirOrder[0], screenWidth - 4, -8, 40, true);
            drawNumber(screenWidth - 40, -24, bottomY, 1);
            drawNumber(screenWidth - 24, -24, bonus, 2);
            hudScoreDirty = false;
        }

        if (bgmLoaded) {
            drawStripes(0, bandHeight + viewHeight, 50, bandHeight);
            drawRegion(graphics, hudImages[2], 0, 0, 22, 20, dirOrder[0], 5, 7 + viewHeight, 20, true);
            // Values above 9 take two digit slots; otherwise one slot keeps the single digit next
            // to the icon.
            if (attemptsLeft > 9) drawNumber(31, viewHeight + 14, attemptsLeft, 2);
            else drawNumber(31, viewHeight + 14, attemptsLeft, 1);
            bgmLoaded = false;
        }
    }

    /**
     * Draws exactly digits digits right to left from 7-pixel glyphs, so leading zeros appear and
     * higher digits are cut off: value 1234 with 2 digits shows "34".
     */
    public static void drawNumber(int x, int y, int value, int digits) {
        int startX = x + digits * 8 - 7;
        int bs = value % 10;
        drawRegion(graphics, hudImages[11], 7 * bs, 0, 7, 13, dirOrder[0], startX, y, 20, true);

        for (int pos = 1; pos < digits; pos++) {
            int scale = 1;
            for (int k = 0; k < pos; k++) {
                scale *= 10;
            }
            bs = value / scale % 10;
            drawRegion(graphics, hudImages[11], 7 * bs, 0, 7, 13, dirOrder[0], startX - pos * 8, y, 20, true);
        }
    }

    private static boolean isDebugBuild() {
        return false;
    }

    public final void resetEntities() {
        enemies = new int[gridRows][15];
        sceneController.playTrack(13, 1, false);
        messages[0] = "";
        messages[1] = "";
        hits = 0;
        bossRage = 30;
        dying = true;
        enemies[0][0] = 1;
        enemies[0][1] = 10;
        enemies[0][2] = 240;
        enemies[0][3] = 28;
        // Index 8 holds a horizontal offset based on the width (index 2) of the rectangle chosen
        // in index 1; slots 1 and 2 also use slot 0's width.
        enemies[0][8] = 1 - uiRects[enemies[0][1]][2];
        enemies[0][9] = 0;
        enemies[1][0] = 1;
        enemies[1][1] = 4 + difficulty;
        enemies[1][2] = 240;
        enemies[1][3] = 60;
        enemies[1][8] = 25 - uiRects[enemies[0][1]][2];
        enemies[1][9] = 3;
        enemies[2][0] = 1;
        enemies[2][1] = 8;
        enemies[2][2] = 240;
        enemies[2][3] = 70;
        enemies[2][8] = -1 - uiRects[enemies[0][1]][2];
        enemies[2][9] = 2;
        enemies[3][0] = 1;
        enemies[3][1] = 14;
        enemies[3][2] = 0 - uiRects[enemies[3][1]][2];
        enemies[3][3] = 30;
        enemies[3][8] = -uiRects[enemies[3][1]][2];
        enemies[3][9] = 0;
        // The camera target is half of screenWidth plus the width of slot 3's rectangle.
        cameraTarget = screenWidth + uiRects[enemies[3][1]][2] >> 1;
        enemies[4][0] = 1;
        enemies[4][1] = 15;
        enemies[4][2] = 0 - uiRects[enemies[4][1]][2];
        enemies[4][3] = 50;
        enemies[4][8] = -uiRects[enemies[3][1]][2] / 2 - uiRects[enemies[4][1]][2] / 2;
        enemies[4][9] = 1;

        // Indexes 4 to 7 copy the x, y, width and height of the chosen rectangle for every active
        // slot, so they must be set after index 1.
        for (int index = 0; index < enemies.length; index++) {
            if (enemies[index][0] == 1) {
                enemies[index][4] = uiRects[enemies[index][1]][0];
                enemies[index][5] = uiRects[enemies[index][1]][1];
                enemies[index][6] = uiRects[enemies[index][1]][2];
                enemies[index][7] = uiRects[enemies[index][1]][3];
            }
        }
    }

    public final void startGame() {
        try {
            state = 4;
            bossEntering = false;
            boosting2 = false;
            endFlag = false;
            isInputLocked = true;
            isInputReady = true;
            bossSpawned = false;
            baseSpeed2 = 1925;
            bonusRound = false;
            enemies = new int[gridRows][15];
            counter2 = 0;
            frameCounter = 0;
            countdown3 = 0;
            bombs = 0;
            deathTimer = 0;
            blinkCount = 0;
            dirty = true;
            idleTimer = 10;
            musicVolume = 0;
            autoDrive = false;
            if (imagesLoaded) loadImages();
            hits = 0;
            enemies[0][0] = 1;
            enemies[0][1] = 10;
            enemies[0][2] = 240;
            enemies[0][3] = 42;
            enemies[0][8] = 1 - uiRects[enemies[0][1]][2];
            enemies[0][9] = 0;
            enemies[1][0] = 1;
            enemies[1][1] = 4 + difficulty;
            enemies[1][2] = 240;
            enemies[1][3] = 68;
            enemies[1][8] = 25 - uiRects[enemies[0][1]][2];
            enemies[1][9] = 3;
            enemies[2][0] = 1;
            enemies[2][1] = 8;
            enemies[2][2] = 240;
            enemies[2][3] = 76;
            enemies[2][8] = -1 - uiRects[enemies[0][1]][2];
            enemies[2][9] = 2;
            enemies[3][0] = 1;
            // The slot 3 rectangle depends on livesRemaining, which must be a valid index into
            // stepSizes.
            enemies[3][1] = stepSizes[livesRemaining];
            enemies[3][2] = 0 - uiRects[enemies[3][1]][2];
            enemies[3][3] = 44;
            enemies[3][8] = -uiRects[enemies[3][1]][2];
            enemies[3][9] = 0;
            cameraTarget = (screenWidth >> 1) + uiRects[enemies[3][1]][2] / 2;
            // With livesRemaining 6 slot 4 gets a smaller horizontal offset, -48 in place of -65.
            if (livesRemaining == 6) {
                enemies[4][0] = 1;
                enemies[4][1] = 3;
                enemies[4][2] = 0 - uiRects[enemies[4][1]][2];
                enemies[4][3] = 60;
                enemies[4][8] = -48;
                enemies[4][9] = 1;
            } else {
                enemies[4][0] = 1;
                enemies[4][1] = 3;
                enemies[4][2] = 0 - uiRects[enemies[4][1]][2];
                enemies[4][3] = 60;
                enemies[4][8] = -65;
                enemies[4][9] = 1;
            }

            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j][0] == 1) {
                    enemies[j][4] = uiRects[enemies[j][1]][0];
                    enemies[j][5] = uiRects[enemies[j][1]][1];
                    enemies[j][6] = uiRects[enemies[j][1]][2];
                    enemies[j][7] = uiRects[enemies[j][1]][3];
                }
            }

            // Any exception while building the slots or rendering is dropped, but the frame timer
            // below is still reset.
            updateRenderer(true);
        } catch (Exception e) {
        }

        resetFrameTimer();
    }

    /**
     * Draws value with as many digits as it needs and no padding, right-aligned so the last digit
     * ends at x; 205 draws "205" with the ones digit at x - 8.
     */
    private static void drawPaddedNumber(int x, int y, int value) {
        int ones = value % 10;
        int digits = 1;

        while (true) {
            int power = 1;

            for (int j = 0; j < digits; j++) {
                power *= 10;
            }

            // Counts digits by finding the first power of ten above value, so 0 still gets one
            // digit.
            if (value / power == 0) {
                break;
            }

            digits++;
        }

        drawRegion(graphics, hudImages[13], 8 * ones, 48, 8, 16, dirOrder[0], x - 8, y, 20, true);

        for (int pos = 1; pos < digits; pos++) {
            int scale = 1;

            for (int k = 0; k < pos; k++) {
                scale *= 10;
            }

            ones = value / scale % 10;
            drawRegion(graphics, hudImages[13], 8 * ones, 48, 8, 16, dirOrder[0], x - (pos + 1) * 8, y, 20, true);
        }
    }

    private void reloadLevel() {
        loadLevel();
        buildTrackIndex();
    }

    public final void clearFlags() {
        countdown = 0;
        bonus = 0;
        bottomY = 0;
        counter = 0;
        hintTimer = 0;
        bonusTimer = 0;
        countdown3 = 0;
        bombs = 0;
        rightPenalty = 0;
        leftPenalty = 0;

        for (int index = 0; index < effects.length; index++) {
            effects[index][0] = 0;
        }

        gameOver = false;
        bossDefeated2 = false;
        hasEnded = false;
        hasKey = false;
        isJumping = false;
        fullscreen = false;
        crashing = false;
        boosting = false;
        disabled = false;
        isCheckpointed = false;
        bonusActive = false;
        flagN = false;
        bouncing = false;
        hasExtraLife = false;
        isSuspended = false;
        isDying = false;
        isHurt = false;
        collideCooldown = 0;

        for (int index = 0; index < 256; index++) {
            keyReleased[index] = false;
            keyMap[index] = false;
        }

        lapCount = 0;
        freeSlot = 0;

        for (int index = 0; index < objectMap.length; index++) {
            objectMap[index][24] = 0;
        }
    }

    private void enterLevel() {
        clearActionFlags();
        clearFlags();

        for (int index = 0; index < state2.length; index++) {
            state2[index] = 0;
        }

        tickCount = 0;
        velocity[0] = 0;
        // Velocity and audio state are cleared before positions are set, so a new level never
        // keeps the old motion.
        velocity[1] = 0;
        audioStates[0] = 0;
        audioStates[1] = 0;

        // The start position comes from hitboxTable as a pair per level, shifted into 8.8 fixed
        // point; the y value gets 5120 added, which is 20 pixels. Mode 5, level 3 skips this.
        if (moveMode != 5 || levelIndex != 3) {
            state2[0] = hitboxTable[moveMode][levelIndex * 2 + 0] << 8;
            state2[1] = (hitboxTable[moveMode][levelIndex * 2 + 1] << 8) + 5120;
        }

        // A stored checkpoint (combo, cooldown) replaces the table start and also restores bonus
        // and bottomY.
        if (combo != 0 || cooldown != 0) {
            state2[0] = combo << 8;
            state2[1] = cooldown << 8;
            bonus = levelTicks;
            bottomY = bossTimer;
        }

        computeViewBounds();
        resetPositions();
        state2[8] = -1;
        state = 2;
        braking = true;
        scanTrack();
        dirty = true;
        idleTimer = 10;
    }

    private void loadLevel() {
        frameImage = null;
        SpriteDrawer.reset();
        releaseImages(spriteImages);
        bossEntering = false;
        isInputLocked = true;
        isInputReady = true;

        if (moveMode != 1) {
            // Every mode except 1 sets actCount to 0xFFFFFF.
            actCount = 16777215;
        }

        audioStates[0] = 0;
        audioStates[1] = 0;
        loadZoneData();
        decodeTileFlags();
        initProjectiles();
        SpriteDrawer.load(moveMode, levelIndex);
        loadImages();
        resetFrameTimer();
    }

    public static DataInputStream openDataStream(String s) {
        DataInputStream dataInputStream;
        return dataInputStream = new DataInputStream(openStream(s));
    }

    /**
     * Only one stream is open at a time: opening a new one first closes the last, so a caller must
     * finish reading before the next open.
     */
    public static InputStream openStream(String s) {
        if (currentStream != null) {
            try {
                currentStream.close();
            } catch (Exception e) {
            }
            currentStream = null;
        }

        byte[] data = loadResource(s);
        currentStream = new ByteArrayInputStream(data);
        return currentStream;
    }

    /**
     * Returns null when the resource cannot be read.
     */
    public static byte[] readAllBytes(String s) {
        try {
            byte[] buffer = new byte[512];
            InputStream inputStream = openStream(s);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
            inputStream.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static void closeStream() {
        try {
            currentStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * The format is a count followed by that many entries, each read by the nested reader; any
     * read error stops early and returns what is set so far, leaving later entries null.
     */
    public static int[][][] readFrameData(DataInputStream stream) {
        int[][][] frames = new int[0][][];
        try {
            int count;
            frames = new int[count = stream.readInt()][][];
            for (int i = 0; i < count; i++) {
                frames[i] = readTable2D(stream);
            }
        } catch (Exception e) {
        }
        return frames;
    }

    public static int[][] readTable2D(DataInputStream stream) {
        int[][] table = new int[0][];
        try {
            int count;
            table = new int[count = stream.readInt()][];
            for (int i = 0; i < count; i++) {
                table[i] = readIntArray(stream);
            }
        } catch (Exception e) {
        }
        return table;
    }

    public static int[] readIntArray(DataInputStream stream) {
        int[] values = new int[0];
        try {
            int count;
            values = new int[count = stream.readInt()];
            for (int i = 0; i < count; i++) {
                values[i] = stream.readInt();
            }
        } catch (Exception e) {
        }
        return values;
    }

    private void loadZoneData() {
        try {
            imageData = null;
            mapLayerData = null;
            loadBuffer = null;
            actData = (byte[][]) null;
            // The old zone buffers are dropped and gc runs before loading so both sets are never
            // held at once.
            scrollTable = null;
            collisionMap = null;
            collisionData = null;
            System.gc();
            int[][][] maps = (int[][][]) null;
            // Only mode 0 has map data; for other modes maps stays null, the next line throws, and
            // the catch below ends loading.
            switch (moveMode) {
                case 0:
                    maps = readFrameData(openDataStream("/mc_gh_map_data.bin"));
                    break;
                default:
                    break;
            }

            closeStream();
            mapWidth = maps[levelIndex][0].length;
            mapRows = maps[levelIndex].length;
            mapTiles = new byte[mapRows][mapWidth];

            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapWidth; col++) {
                    // Map cells are cut down to bytes, so tile ids above 127 become negative.
                    mapTiles[row][col] = (byte) maps[levelIndex][row][col];
                }
            }

            System.gc();
            imageData = readAllBytes("/zone" + (moveMode + 1) + ".blt");
            mapLayerData = readAllBytes("/MapLzone" + (moveMode + 1) + ".blt");
            loadBuffer = readAllBytes("/zone" + (moveMode + 1) + ".bmd");
            DataInputStream stream = openDataStream("/ZONE" + (moveMode + 1) + "ACT.act");
            actData = new byte[4][];
            // The act file starts with four short lengths, and then the four blocks follow in the
            // same order.
            actData[0] = new byte[stream.readShort()];
            actData[1] = new byte[stream.readShort()];
            actData[2] = new byte[stream.readShort()];
            actData[3] = new byte[stream.readShort()];
            stream.read(actData[0]);
            stream.read(actData[1]);
            stream.read(actData[2]);
            stream.read(actData[3]);
            stream.close();
            closeStream();
            // The size table and frame data do not depend on the zone, so each is loaded only
            // once.
            if (enemySizes == null) {
                enemySizes = readTable2D(openDataStream("/mc_obj_size_table.bin"));
                closeStream();
            }

            if (animData == null) {
                animData = readFrameData(openDataStream("/framedata.bin"));
                closeStream();
            }

            scrollTable = new byte[512];
            InputStream dirtStream;
            (dirtStream = openStream("/scddirtbl.blt")).read(scrollTable);
            closeStream();
            collisionMap = new byte[8192];
            DataInputStream scdStream;
            (scdStream = openDataStream("/scdtblwk.scd")).read(collisionMap);
            closeStream();
            collisionData = new byte[8192];
            DataInputStream blkStream;
            (blkStream = openDataStream("/blkcol.bct")).read(collisionData);
            closeStream();
            System.gc();
        } catch (Exception e) {
        }
    }

    public static void loadZoneImage(int zone, int variant) {
        frameImage = null;
        frameImage = loadImage(zone == 1 && variant == 3 ? "/z_zone2.png"
                : "/zone" + (zone + 1) + ".png");
    }

    public final void updateMovement2() {
        if (state == 2 && !dying && hits < 30) {
            return;
        }

        if (hasExtraLife || isSuspended) {
            state2[11] += maxSpeed;
            return;
        }

        if (disabled) {
            state2[1] += state2[5];
            state2[5] += accel2;
            return;
        }

        if (bonusRound) {
            return;
        }

        if (checkWallSlide()) {
            if (updateCarAlt()) {
                applyThrottleGuarded();
                return;
            }
        } else if (updateCarPhysics()) {
            applyThrottle();
        }
    }

    public static int randomInt(int i) {
        // A result in 0 to i-1 when nextInt is not Integer.MIN_VALUE; that one value stays
        // negative after Math.abs. An i of 0 throws.
        return Math.abs(random.nextInt()) % i;
    }

    // Tests the collision bit of the pixel at (worldX, worldY); block types 1-3 read the bitmap mirrored.
    private boolean isWalkable(int worldX, int worldY) {
        try {
            if (worldX < 0) {
                worldX = 0;
            }
            if (worldY < 0) {
                worldY = 0;
            }
            collisionChecks++;
            // Coordinates are 8.8 fixed point: the first shift drops the fraction and the second
            // turns pixels into 16-pixel cells, so worldX 0x1234 gives pixel 0x12 = 18 and column
            // 1.
            int gridX = worldX >> 4 >> 4;
            // Rows wrap modulo mapRows, so a position below the last row reads from the top of the
            // map; columns do not wrap and rely on the catch below.
            int gridY = (worldY >> 4 >> 4) % mapRows;
            int cellPixelX = worldX >> 4 & 15;
            int cellPixelY = worldY >> 4 & 15;
            // Each tile owns 512 bytes (256 sub-cells times 2), which is why the tile id is
            // shifted by 9; collVal is always odd, and collVal >> 1 is the sub-cell index used by
            // the per-cell flag tables.
            int collVal = (mapTiles[gridY][gridX] << 9) + ((cellPixelX) + ((cellPixelY << 4))) * 2 + 1;
            if (solidFlags[collVal >> 1] == 1) return false;

            // The block index from loadBuffer and mapTileIds is looked up in imageData and
            // multiplied by 32, the byte size of one 16x16 one-bit collision bitmap.
            int bOff = (imageData[(loadBuffer[collVal] & 255) + (mapTileIds[collVal >> 1] << 8)] & 255) << 5;
            int pixelX = worldX & 15;
            int pixelY = worldY & 15;
            boolean solidPixel;

            // Types 1 to 3 mirror the lookup horizontally, vertically or both before the bit is
            // read; any other type reads the bitmap as stored.
            if (blockTypes[collVal >> 1] == 1) {
                solidPixel = 0 != (collisionData[bOff + (15 - pixelX << 1) + (pixelY >> 3)] >> 7 - (worldY & 7) & 1);
            } else if (blockTypes[collVal >> 1] == 2) {
                solidPixel = 0 != (collisionData[bOff + (pixelX << 1) + (15 - pixelY >> 3)] >> (worldY & 7) & 1);
            } else if (blockTypes[collVal >> 1] == 3) {
                solidPixel = 0 != (collisionData[bOff + (15 - pixelX << 1) + (15 - pixelY >> 3)] >> (worldY & 7) & 1);
            } else {
                solidPixel = 0 != (collisionData[bOff + (pixelX << 1) + (pixelY >> 3)] >> 7 - (worldY & 7) & 1);
            }

            // A clear bit means open space and ends the test before state2[8] is touched.
            if (!solidPixel) return false;

            int mapTileIndex = (loadBuffer[collVal] & 255) + (mapTileIds[collVal >> 1] << 8);
            // The block that stopped the probe is kept in state2[8], which enterLevel resets to
            // -1.
            state2[8] = mapTileIndex;
        } catch (ArrayIndexOutOfBoundsException ex) {
        }
        return true;
    }
}
