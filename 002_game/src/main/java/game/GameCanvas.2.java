package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jukebox.Game;

/**
 * Single canvas that runs the game from paint(). All state is static, each paint call advances
 * tick by one, and loading and setup work is spread over successive ticks so each frame does only
 * a small part of it.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static long elapsedTime = 0L;
    public static int mode = 1;
    public static int tick = 0;
    public static boolean enabled = true;
    public static long timeLimit = 90000L;
    public static Image logoImage2 = null;
    private static Graphics screenGraphics; // Canvas graphics object
    public static boolean inPaintPass;
    static boolean busy2;
    private static Image backBuffer2;
    public static String[] texts;
    static int loadStep; // Loading state
    private static int levelValue = 0;
    static byte[][] cupBytes;
    static int[][] cupPixels;
    static int[] charWidths;
    static int[] cupDepths;
    static int[][] palettes;
    static int imageWidth;
    static int imageHeight;
    public static byte[][] cellTable;
    public static int screenId;
    public static int maxIndex = 101;
    private static boolean optionFlag;
    private static boolean settingFlag;
    public static int selection = 0;
    private static Image cursorImage;
    private static Image backdrop;
    private static Image dialogImage;
    private static BitmapFont hudSprites;
    private static Image avatar;
    private static Image clockImage;
    private static Image barImage;
    private static Image frameImage;
    private static Image frameImage2;
    private static Image backgroundImage2;
    private static Image barImage2;
    private static Image frameImage3;
    private static Image arrowImage2;
    private static Image iconImage;
    private static Image arrowImage;
    static Graphics clipGraphics;
    static Graphics barGraphics;
    static Graphics altGraphics;
    public static int levelCount = 0;
    public static boolean finished = false;
    private static StringBuffer textBuffer = new StringBuffer();
    public static byte[] boardCells;
    public static byte[] auxData;
    public static byte[] slotData = new byte[6];
    public static byte[] cellOwner;
    private static boolean resumeFlag = false;
    public static int selectedSlot = -1;
    private static int clipWidth;
    private static int clipHeight;
    private static String currentName;
    private static boolean infoShown;
    private static boolean firstRun = true;
    private static boolean keyLocked = false;
    static byte[][][] cellGrid;
    public static int scrollOffset = 0;
    public static int scrollTarget = 0;
    public static int scrollSpeed = 0;
    public static int[][] statTable = new int[3][6];
    public static byte phase = 0;
    static int frameCounter = 0;
    public static int bonusCount = 0;
    public static int eventType;
    private static int cursor;
    private static int[] choiceIndexes = new int[2];
    private static boolean locked = false;
    private static int difficulty2 = 0;
    public static boolean autoPlay = false;
    public static boolean autoStop = false;
    public static int savedScoreA = 0;
    public static int savedScoreB = 0;
    private static boolean busy = false;
    public static int retryCount = 10;
    public static int counter;
    public static int markerX;
    public static int markerY;
    public static int markerType;
    protected static int cameraX;
    protected static int cameraY;
    static byte[] pageData2;
    static Image backBuffer;
    static Graphics backBufferGraphics;
    static Image carImage;
    static Image skinImage;
    static byte[][] pageData = new byte[8][];
    static int pageCount = 8;
    static int rowOffset;
    static int colOffset;
    static Image[] paletteSprites;
    static int cols = 3;
    static int adVariant = 2;
    static int langOffset = 0;
    static boolean altLabel = false;
    static int maxLevel2 = 4;
    static int lanes = 5;
    static int anim;
    static int hMartial;
    static int lastPower;
    static int counterA;
    static int alpha;
    public static int menuState;
    public static String hintText = null;
    public static int lineHeight = 13;
    public static int baseY = 294;
    public static long lastTimestamp = 0L;
    public static boolean isLoading = false;
    public static boolean canEquipA = true;
    public static boolean showOverlay = true;
    private static boolean allowInput = true;
    static String lastError = null;
    public static int menuOffset;
    public static int menuCount;
    static byte[] barHeights;
    static byte[] barOffsets;
    public static int rollA;
    public static int points;
    private static short[] lookupTable;
    public static int keyState;
    public static int matchType;
    static byte[] dataBuffer;
    private static String[] labelNames;
    private static String[] selectedNames;
    private static boolean hasItemX;
    public static int speed;
    private static byte[] alternateIcons;
    private static byte[] iconOrder;
    private static int gameKind;
    public static int bestRank;

    // Paint screen
    public final void paint(Graphics g) {
        // Skip re-entrant paint calls
        if (busy2) {
            return;
        }
        busy2 = true;
        screenGraphics = g;
        updateKeys(); // update key states

        switch (mode) {
            case 1: {
                fillScreen(0);
                // Tick 0 only loads the loading picture. From tick 1 on, the picture and the
                // progress bar are drawn and runLoadingStep does the work keyed on the same tick.
                if (tick == 0) {

                    try {
                        dialogImage = javax.microedition.lcdui.Image.createImage("/RF08/l1");
                        System.gc();
                    } catch (Exception e) {
                        // no draw because resource not found
                    }

                } else {
                    screenGraphics.drawImage(dialogImage, 120, 128, Graphics.TOP | Graphics.HCENTER);
                    // The bar is given tick + loadStep, so it keeps moving while tick 7 repeats
                    // for the unit setup.
                    drawProgressBar(79, 240, 69 + 13, tick + loadStep, 65);
                    runLoadingStep();
                }
                break;
            }
            case 2: {
                processState();
                break;
            }
            case 3: {
                beginRound();
                setScreen(4);
                fillScreen(0);
                break;
            }
            case 4: {
                elapsedTime++;
                if (matchType == 6) {
                    // Key 4096 ends a matchType 6 round. Fewer than two completed levels start
                    // another round through screen 3. Otherwise the game is reset and paint
                    // returns at once, skipping the tick++.
                    if (isKeyPressed(4096) == true) {
                        GameState.showingMessage = false;
                        if (levelCount < 2) {
                            matchType = 0;
                            setScreen(3);
                        } else {
                            resetGame();
                            maxIndex = 131;
                            GameState.showingMessage = true;
                            busy2 = false;
                            return;
                        }
                    }
                } else {
                    if (isKeyPressed(8192) == true) {

                        // Key 8192 pauses into screen 2 / sub-screen 3, but not in states 9, 11,
                        // 12, 13 or 16, not in state 1 with subState 0, and not whenever subState
                        // is 1.
                        if (GameState.state != 11 && GameState.state != 12 && GameState.state != 13 && GameState.state != 16 && GameState.state != 9) {
                            if ((GameState.state == 1 && GameState.subState == 0) || GameState.subState == 1) {
                            } else {
                                try {
                                    stopMusic();
                                } catch (Exception e) {
                                }
                                setScreen(2);
                                setScreen2(3);
                                autoPlay = true;
                                autoStop = false;
                            }
                        }
                    }
                }
                if (matchType == 6 && GameState.showingMessage == false && isKeyPressed(8192) == true && (GameState.state == 0)) {
                    GameState.showingMessage = true;
                    // 1 << 13 is 8192. Clearing that bit stops the same press from also closing
                    // the message just opened, which is checked further down in this frame.
                    keyState &= ~(1 << 13);
                }
                // The state only advances when no message is up, matchType is 6, and the state is
                // 0, 1 or 10, or 2 with subState 5.
                if (GameState.showingMessage == true || matchType != 6 || (GameState.state != 0
                        && (GameState.state != 2 || GameState.subState != 5)
                        && GameState.state != 1
                        && GameState.state != 10)) {
                } else {
                    GameState.advance();
                    // advance() can switch to mode 5. The rest of the match frame must not run
                    // then.
                    if (mode == 5) {
                        busy2 = false;
                        return;
                    }
                }

                // While a message is up the world is drawn but timer, scene and camera are not
                // updated, so play stays frozen.
                if (GameState.showingMessage == true && mode != 5) {
                    // Most messages close on key 8192 only after elapsedTime passes messageUntil.
                    // Messages 347 and 336 ignore that delay, but only when matchType is 6.
                    if ((elapsedTime > GameState.messageUntil
                            && isKeyPressed(8192) == true
                            && GameState.messageId != 347 && GameState.messageId != 336)
                            || (isKeyPressed(8192) == true && matchType == 6 && (GameState.messageId == 347 || GameState.messageId == 336))) {
                        GameState.showingMessage = false;
                        GameState.messageClosedAt = elapsedTime;
                        resetKeys();
                    }
                    refreshTiles(cameraX, cameraY);
                    drawEffects();
                    paintWorld();

                    if (cols == 1) {
                        drawDustDots();
                    } else if (cols == 2) {
                        drawRainLines();
                    }

                    drawTicker();
                } else {

                    updateTimer();
                    updateScene();
                    updateCamera(false);
                    refreshTiles(cameraX, cameraY);
                    // inPaintPass is true only around these two draw calls, and only on the
                    // running path, not the frozen one.
                    inPaintPass = true;
                    drawEffects();
                    paintWorld();
                    inPaintPass = false;
                    if (allowInput == true && counter != 99 && ((GameState.state == 0 && matchType != 5) || (GameState.state <= 7 && GameState.state > 0) || (GameState.state == 8 && GameState.subState == 9)) && matchType != 2 && matchType != 6) {
                        drawRadar();
                    }

                    if (GameState.state == 0 || GameState.state == 1 || GameState.state == 2 || GameState.subState > 5 || GameState.stepValue >= 10010) {
                        Sprite.background.draw(screenGraphics, cameraX, cameraY, Actor.drawList);

                        if (showOverlay == true && GameState.state != 8 && GameState.state != 5) {
                            Sprite.overlay.draw(screenGraphics, cameraX, cameraY, GameState.overlayData);
                        }
                    }
                    updateGame();
                    updateSlider();
                    updateCounters();

                    flushPending();
                }

                break;
            }
            case 5: {
                runPostLoadStep();
                drawStartScreen();
                break;
            }
            case 6: {
                runSetupStep();
                drawResultScreen();
                break;
            }
            case 8: {   // title screen
                screenGraphics.drawImage(cursorImage, 0, 0, 0);
                drawText(screenGraphics, "\u00a9 2007 SAMPLE GAMES", 120, 320 + barOffsets[2], 2, 10, 0);
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.setColor(9276308);
                screenGraphics.fillRect(0, 320 - barHeights[2] - 1 - 14 + barOffsets[2], 240, 14);
                int dy;
                int dx = dy = 0;
                // blink the prompt
                if (tick % 10 < 5) {
                    drawText(screenGraphics, texts[279], 120, 302, 2, 2, 0);
                }

                if (hasKeyPressed()) {
                    setScreen(2);
                    setScreen2(maxIndex);
                    cursorImage = null;
                    resetKeys();
                }
                break;
            }
            case 9: {
                // The sound setting is copied before the title screen starts music 10.
                hasItemX = Game.soundEnabled;
                setScreen(8);
                playMusic(10);
                enabled = false;
                break;
            }
            case 10: {

                if (isKeyPressed(256) == true) {
                    cellGrid = null;
                    setScreen(3);
                }
                // One-shot redraw of the result screen. The flag is cleared before drawing.
                if (busy == true) {
                    busy = false;

                    drawResultScreen();
                }
                // On hidden frames the prompt area is painted over instead of left alone, so the
                // old text is erased.
                if (tick % 10 < 5) {
                    drawText(screenGraphics, texts[280], 120, 299, 2, 2, 0);
                } else {
                    screenGraphics.setColor(5133);
                    screenGraphics.fillRect(0, 299, 240, 320);
                }
                break;
            }
            case 11: {   // splash logo
                // The logo stays up for ticks 0-30, then the cached image is dropped and screen 9
                // follows.
                if (tick <= 30) {
                    try {
                        fillScreen(0);

                        if (backBuffer2 == null) {
                            backBuffer2 = Image.createImage("/RF08/ubi" + ".png");
                        }
                        screenGraphics.drawImage(backBuffer2, 120, 110, Graphics.TOP | Graphics.HCENTER);
                        drawText(screenGraphics, texts[402], 120, 240, 1, 2, 0);
                        drawText(screenGraphics, texts[403], 120, 260, 1, 2, 0);
                        drawText(screenGraphics, texts[404], 120, 280, 1, 2, 0);
                    } catch (IOException e) {
                    }
                } else if (tick > 30) {
                    setScreen(9);
                    backBuffer2 = null;
                    System.gc();
                }
                break;
            }
            default: {

                break;
            }
        }

        if (mode == 3) {
            fillScreen(0);
        }
        // All tick-driven loaders rely on this single increment after the switch. Code that sets
        // tick or decrements it ends up one higher on the next frame.
        tick++;
        if (autoPlay == true) {
            // 11 players per side. While autoPlay is on, every player on both teams counts idle
            // ticks.
            for (int i = 0; i < 11; i++) {
                GameState.home.players[i].idleTicks++;
                GameState.away.players[i].idleTicks++;
            }
        }
        busy2 = false;
    }

    private static boolean isKeyAllowed(int key) {
        switch (screenId) {
            case 3:
                // Each screen has its own accepted key range. Screen 101 takes 31-35 and anything
                // from 40 up, screen 120 takes everything except 55 and 56, and any other screen
                // rejects every key.
                if (key >= 134 && key <= 136) {
                    return true;
                }
                break;
            case 101:
                if ((key >= 31 && key <= 35) || key >= 40) {
                    return true;
                }
                break;
            case 120:
                if (key != 55 && key != 56) {
                    return true;
                }
                break;
            default:
        }
        return false;
    }

    /**
     * Handle logic game loading
     */
    private static void runLoadingStep() {
        try {
            // Steps run only on the tick values listed here. Any other tick runs the default
            // garbage-collect-and-sleep, which spaces the loading over frames.
            switch (tick) {
                case 1:

                    loadTexts();
                    loadFileTable();
                    break;

                case 2:

                    cursorImage = loadImage(texts[438], 0, true);
                    backdrop = loadImage(texts[438], 1, true);
                    break;
                case 3:
                    break;
                case 5:

                    Sprite.loadAll();
                    break;
                case 31:

                    break;
                case 7:
                    // stay on this tick until all 18 units are set up
                    if (loadStep < 18) {
                        // Tick is decremented so the paint's tick++ returns to 7 next frame, one
                        // unit per frame. After the 18th unit tick jumps to 25 and the next frame
                        // runs as 26.
                        tick--;
                        initUnit(loadStep++);
                    } else {
                        updateUnits();
                        loadStep = 0;
                        tick = 25;
                    }
                    break;
                case 27: {
                    // Chunks 2 to 8 come from "/a" here. Chunks 0 and 1 are read from the same
                    // resource later in runPostLoadStep.
                    byte[] dataBuffer = new byte[900];
                    readResource("/a", dataBuffer);
                    loadChunk(dataBuffer, 2);
                    loadChunk(dataBuffer, 3);
                    loadChunk(dataBuffer, 4);
                    loadChunk(dataBuffer, 5);
                    loadChunk(dataBuffer, 6);
                    loadChunk(dataBuffer, 7);
                    loadChunk(dataBuffer, 8);
                    boardCells = new byte[32];
                    cellOwner = new byte[32];
                    auxData = new byte[12];

                    // Both halves of the 32-entry tables start as 0-15, so entries i and i + 16
                    // begin equal. All twelve auxData entries start at -1.
                    for (byte i = 0; i < 16; i++) {
                        cellOwner[i + 16] = i;
                        boardCells[i + 16] = i;
                        cellOwner[i] = i;
                        boardCells[i] = i;
                    }
                    for (byte j = 0; j < 6; j++) {
                        auxData[j + 6] = -1;
                        auxData[j] = -1;
                    }
                    loadPlayers();
                    break;
                }
                case 29: {

                    speed = 1;
                    resetTables();
                    resetSession();
                    break;
                }
                case 35: {
                    setScreen(5);
                    cursor = 1;
                    break;
                }
                default:
                    // idle ticks: collect garbage and yield
                    System.gc();
                    Thread.sleep(10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * cols 3 and maxLevel2 4 are the values runSetupStep replaces with a random pick each round.
     * lanes 0 stops it from re-rolling lanes unless cols is rolled again.
     */
    private static void resetSession() {
        langOffset = 0;
        cols = 3;
        adVariant = 2;
        maxLevel2 = 4;
        speed = 1;
        lanes = 0;
        difficulty2 = 0;
        canEquipA = true;
    }

    /**
     * Handle logic game loading after load resource
     */
    private static void runPostLoadStep() {
        try {
            // Only odd ticks do work. Even ticks just collect garbage and sleep.
            switch (tick) {
                case 1: {
                    // Assets from the previous round are released first so the loads in later
                    // steps have memory to use.
                    releaseAssets();
                    break;
                }
                case 13:
                case 15:
                case 21:
                case 19:
                case 9: {
                    break;
                }
                case 11: {
                    avatar = loadImage(texts[430], 0);

                    arrowImage = loadImage(texts[437], 0);

                    break;
                }
                case 3: {
                    // palettes lives only from tick 3 to tick 25, when it is dropped again.
                    palettes = new int[4][256];
                    cupBytes = new byte[7][];
                    cupPixels = new int[7][];
                    cupDepths = new int[7];
                    charWidths = new int[7];

                    break;
                }
                case 23: {

                    arrowImage2 = loadImage(texts[436], 0);

                    break;
                }
                case 25: {
                    palettes = null;
                    break;
                }
                case 27: {
                    byte[] dataBuffer = new byte[900];
                    readResource("/a", dataBuffer);
                    loadChunk(dataBuffer, 0);
                    loadChunk(dataBuffer, 1);
                    break;
                }
                case 5: {
                    if (firstRun == false) {
                        break;
                    }
                    break;
                }
                case 7: {
                    loadData();
                    break;
                }
                case 29: {

                    matchType = 0;
                    GameState.phase = 11;
                    GameState.halfTimeShown = false;
                    GameState.fullTimeShown = false;
                    GameState.clockRunning = true;
                    GameState.goalScored = false;
                    GameState.penaltyMode = false;

                    loadMenuMusic();
                    break;
                }
                case 31: {
                    autoPlay = false;

                    // The first pass goes to the splash screen (11). Later passes clear all 22
                    // player animation states and go straight to screen 2.
                    if (firstRun == true) {
                        setScreen(11);
                        firstRun = false;
                        dialogImage = null;
                        System.gc();
                    } else {
                        if (GameState.home != null) {
                            if (GameState.home.players[0] != null) {
                                for (int i = 0; i < 11; i++) {
                                    Actor player = GameState.home.players[i];
                                    Actor player2 = GameState.away.players[i];
                                    player2.animState = 0;
                                    player.animState = 0;
                                }
                            }
                        }

                        setScreen(2);

                        // runSetupStep turns langOffset 1 into altLabel and resets it to 0. It is
                        // restored here for the menu.
                        if (altLabel == true) {
                            langOffset = 1;
                        }
                        setScreen2(maxIndex);
                    }
                    break;
                }

                default: {
                    // idle ticks: collect garbage and yield
                    System.gc();
                    Thread.sleep(10);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Nulls the references and releases font slots so they can be collected. Anything dropped here
     * must be reloaded before use. Exceptions are printed and ignored.
     */
    private static void releaseAssets() {
        try {

            cupBytes = null;
            cupPixels = null;
            charWidths = null;
            cupDepths = null;

            if (BitmapFont.slots[1] != null) {
                BitmapFont.slots[1].release();
            }
            if (BitmapFont.slots[3] != null) {
                BitmapFont.slots[3].release();
            }
            if (BitmapFont.slots[13] != null) {
                BitmapFont.slots[13].release();
            }
            if (BitmapFont.slots[14] != null) {
                BitmapFont.slots[14].release();
            }
            if (BitmapFont.slots[10] != null) {
                BitmapFont.slots[10].release();
            }
            if (BitmapFont.slots[12] != null) {
                BitmapFont.slots[12].release();
            }
            if (BitmapFont.slots[9] != null) {
                BitmapFont.slots[9].release();
            }
            if (hudSprites != null) {
                hudSprites.release();
            }
            BitmapFont.glyphMap = null;
            paletteSprites = null;
            cellTable = null;

            frameImage = null;
            avatar = null;
            arrowImage2 = null;
            frameImage3 = null;
            barImage2 = null;
            backgroundImage2 = null;
            altGraphics = null;
            arrowImage = null;
            barImage = null;
            clockImage = null;

            pageData2 = null;
            backBuffer = null;
            backBufferGraphics = null;
            carImage = null;
            skinImage = null;

            clockImage = null;
            clipGraphics = null;
            barImage = null;
            barGraphics = null;
            dataBuffer = null;

            lookupTable = null;
            lastError = null;

            hintText = null;
            currentName = null;

            for (int i = 0; i < 8; i++) {
                pageData[i] = null;
            }
            System.gc();
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle logic game
     */
    private static void runSetupStep() {
        try {
            // Keys are cleared on every setup frame, so presses during setup never reach the
            // round.
            resetKeys();
            switch (tick) {
                case 1: {
                    // levelValue is counted before the weather check below. The first three rounds
                    // (1 to 3) therefore always get cols 0.
                    levelValue++;

                    Actor.activeIndex = 0;
                    lastTimestamp = 0;
                    isLoading = false;

                    finished = false;

                    // langOffset 2 means pick 0 or 1 at random for this round.
                    if (langOffset == 2) {
                        langOffset = randomInRange(0, 1);
                    }

                    if (matchType == 2) {
                        cols = 0;
                    } else {
                        // Only the marker value 3 triggers a roll. A roll of 1 gives cols 1, 0 or
                        // 5 gives cols 2 (both divisible by 5), and any other roll gives 0. Lanes
                        // then become 0, 4 or 5.
                        if (cols == 3) {
                            if (levelValue < 4) {
                                cols = 0;
                            } else {
                                cols = randomInRange(0, 9);
                                if (cols == 1) {
                                    cols = 1;
                                } else if (cols % 5 == 0) {
                                    cols = 2;
                                } else {
                                    cols = 0;
                                }

                                if (cols == 0) {
                                    lanes = 0;
                                } else if (cols == 1) {
                                    lanes = 4;
                                } else {

                                    lanes = 5;
                                }
                            }
                        }
                    }

                    // Lane value 5 is never kept. It becomes 0 or a second roll in 0-4, so lanes
                    // can index frameTable at setup step 17.
                    if (lanes == 5) {
                        lanes = randomInRange(0, 1) == 0 ? 0 : randomInRange(0, 4);
                    }

                    initIcons();
                    if (gameKind == 0) {
                        // The chosen names must be copied before labelNames is cleared below.
                        selectedNames[0] = labelNames[choiceIndexes[0]];
                        selectedNames[1] = labelNames[choiceIndexes[1]];
                    } else {
                        selectedNames[0] = labelNames[alternateIcons[choiceIndexes[0]]];
                        selectedNames[1] = labelNames[alternateIcons[choiceIndexes[1]]];
                    }
                    rollA = randomInRange(1, 5);

                    // The range of points follows cols: 0 gives 20-30, 1 gives 0-5, 2 gives 6-19.
                    points = cols == 0 ? randomInRange(20, 30) : (cols == 1 ? randomInRange(0, 5) : (randomInRange(6, 19)));
                    for (int q = 0; q < labelNames.length; q++) {
                        labelNames[q] = null;
                    }
                    releaseAssets();
                    releaseMenuMusic();
                    initParticles();
                }
                break;
                case 3: {

                    // 16 pixels wider and taller than the 240x320 screen.
                    backBuffer = Image.createImage(256, 320 + 16);
                    backBufferGraphics = backBuffer.getGraphics();
                }
                break;
                case 5: {
                    skinImage = Image.createImage("/" + "RF08" + texts[425]);
                }
                break;
                case 7: {
                    // About half the time lastPower is -1 and counterA is 2. Otherwise counterA
                    // takes alpha, 40-60.
                    lastPower = randomInRange(0, 9) < 5 ? -1 : 1;
                    alpha = randomInRange(40, 60);
                    counterA = lastPower == -1 ? 2 : alpha;
                }
                break;
                case 9: {
                    // The image index combines both values, e.g. langOffset 1 with cols 2 gives 1
                    // * 3 + 2 = 5. This must run before step 11, which can reset langOffset.
                    carImage = loadImage(texts[426], langOffset * 3 + cols);
                }
                break;
                case 11: {
                    fillScreenPage(0);
                    // altLabel keeps the fact that langOffset was 1 after it is reset to 0.
                    // runPostLoadStep reads it to restore the value.
                    altLabel = (langOffset == 1);
                    if (altLabel == true) {
                        langOffset = 0;
                    }
                    BitmapFont.slots[12].load(texts[417]);
                    BitmapFont.slots[9].load(texts[414]);
                }
                break;
                case 13: {

                    BitmapFont.slots[1].load(texts[406]);
                    // Value 4 is the marker for a random pick of 0-3.
                    if (maxLevel2 == 4) {
                        maxLevel2 = randomInRange(0, 3);
                    }
                    BitmapFont.slots[3].load(texts[408]);

                    BitmapFont.slots[13].load(texts[418]);
                    BitmapFont.slots[14].load(texts[419]);
                    if (langOffset == 0) {
                        BitmapFont.slots[10].load(texts[415]);
                        Sprite.focus.x = 767;
                        Sprite.focus.y = 351;
                    } else {
                        BitmapFont.slots[10].load(texts[423]);
                        Sprite.focus.x = 0;
                        Sprite.focus.y = 655;
                    }

                    Sprite.focus.frame = 0;

                    // Sprites of the kinds whose font slots were just reloaded have their current
                    // frame set again.
                    for (int i = 0; i < Sprite.count; i++) {
                        if (Sprite.all[i].kind == 3 || Sprite.all[i].kind == 1 || Sprite.all[i].kind == 13 || Sprite.all[i].kind == 14 || Sprite.all[i].kind == 10 || Sprite.all[i].kind == 12) {
                            Sprite.all[i].setFrame(Sprite.all[i].frame, true);
                        }
                    }
                }
                break;
                case 15: {
                    if (null == hudSprites) {
                        hudSprites = new BitmapFont();
                    }
                    hudSprites.maxFrames = 50;
                    hudSprites.load(texts[431]);
                }
                break;
                case 17: {
                    // 4 + 13 + 1000 + 1563 = 2580 entries.
                    lookupTable = new short[4 + 13 + 1000 + 1563];
                    BitmapFont.slots[1].build();
                    // lanes selects the row of frameTable.
                    BitmapFont.glyphMap[77] = BitmapFont.slots[2].frameTable[lanes][0];
                }
                break;
                case 19: {
                    if (matchType == 0 || matchType == 3 || matchType == 6) {
                        loadMapResource("/t");
                        initMapData();
                    }
                }
                break;
                case 21: {

                    barImage2 = loadImage(texts[429], 0);
                }
                break;
                case 23: {
                    frameImage = loadImage(texts[432], 0);

                    frameImage2 = copyImage(loadImage(texts[435], 0));
                }
                break;
                case 27: {
                    backgroundImage2 = copyImage(loadImage(texts[434], 0));
                    clipWidth = imageWidth;
                    clipHeight = imageHeight;
                }
                break;
                case 29: {
                    frameImage3 = copyImage(loadImage(texts[428], 0));
                }
                break;
                case 25:
                case 31: {
                    break;
                }
                case 35: {
                    arrowImage2 = loadImage(texts[436], 0);
                }
                break;

                case 37: {
                    clockImage = Image.createImage(32, 26);
                    clipGraphics = clockImage.getGraphics();
                    clipGraphics.setClip(0, 0, 32, 26);
                    clipGraphics.setColor(0);
                    clipGraphics.fillRect(0, 0, 32, 26);
                    Image.createImage("/RF08/nt");
                    barImage = Image.createImage(87, 7);
                    barGraphics = barImage.getGraphics();
                    barGraphics.setColor(0);
                    barGraphics.fillRect(0, 0, 87, 7);
                }
                break;
                case 39: {
                    savedScoreA = GameState.home.score;
                    savedScoreB = GameState.away.score;
                    GameState.home.setScore(savedScoreA);
                    GameState.away.setScore(savedScoreB);
                    // With bestRank 0 or 1 and no completed level, the next round becomes
                    // matchType 6 at that rank.
                    if (bestRank <= 1 && levelCount < 1) {
                        GameState.phase = 2;
                        matchType = 6;
                        GameState.rank = bestRank;
                    }
                    setScreen(10);
                    // Tick is put back to 38 so the paint's tick++ brings it to 39 again next
                    // frame.
                    tick = 38;
                    break;
                }

                default: {
                    // idle ticks: collect garbage and yield
                    System.gc();
                    Thread.sleep(10);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The copy is a mutable image. In MIDP a new mutable image starts all white, so transparent
     * pixels of the source come out white.
     */
    private static Image copyImage(Image img) {
        Image img2 = Image.createImage(img.getWidth(), img.getHeight());
        Graphics g2 = img2.getGraphics();
        g2.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
        return img2;
    }

    private static Image loadImage(String fileName, int id) throws Exception {
        return loadImage(fileName, id, false);
    }
}
