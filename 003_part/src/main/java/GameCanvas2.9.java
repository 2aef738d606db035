import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameCanvas2 extends Canvas implements Runnable, PlayerListener {
    public static final String[] dataFiles = new String[]{"/0.pak"};
    private static String[] highScoreNames = new String[]{"SON", "SON", "SON", "SON", "SON"};
    private static int[] scoreValues = new int[]{10000, 8000, 6000, 4000, 2000};
    private static int[] highScoreLevels = new int[]{0, 1, 2, 1, 0};
    private boolean[] flags = new boolean[10];
    private static Image[] hudImages2 = new Image[6];
    public static int canvasWidth = 0;
    public static int viewWidth;

    static {
        viewWidth = canvasWidth;
    }

    public static Image[] spriteImages = new Image[171];
    public boolean[] keyStates = new boolean[11];
    public int counter2 = 1;
    public MidiPlayer sceneController;
    public int collectCount = 0;
    private static final short[][] frameTable;

    static {
        frameTable = new short[][]{{0, 120, 0}, {48, 120, 0}, {96, 120, 0}, {96, 120, 1}, {48, 120, 1}};
    }

    public String[] texts = new String[95];
    private String[] altTexts = new String[94];
    public static boolean firstRun = true;
    public static int[] effectIds = new int[]{2, 3, 4, 106, 5, 6, 7, 8};
    public static int[] menuIdMap = new int[]{13, 12, 14, 106, 15, 16, 17, 18};
    public static final int tileCount = effectIds.length;
    public byte maxTiles = (byte) tileCount;
    public String currentText;
    public byte difficulty2;
    public byte screenState;
    private byte animFrame3;
    public byte animFrame2;
    private byte bgGreen;
    private boolean needsRedraw;
    private Vector events;
    private byte scrollOffset2;
    private boolean canScrollDown;
    public static Font bigFont;
    public boolean finished = false;
    public int bombs;
    public int countdown;
    public int elapsed;
    public int attemptsLeft;
    public int anchorX;
    public boolean braking = false;
    public boolean levelReady = false;
    public static final int[][] animTable;
    public static final int[][] blendTable;
    public int moveMode = -1;
    public int levelIndex = 0;
    public int livesRemaining = 0;
    public int difficulty = 0;
    public byte fadeMode;
    public byte difficulty3 = 9;
    public byte charaType;
    public int lastScore;
    public boolean dirty;
    public int idleTimer;
    private int introFrame;
    private byte[] settings = new byte[4];
    public byte difficultyLevel = 0;
    public String[] lines = null;
    public int airTimer = 0;
    public static MIDlet midlet;
    public int frameAccum = 0;
    public boolean autoAdvance;
    public int nextState = 3;

    /**
     * Advances the menu and splash state machine by one frame, driven by screenState and the key
     * latches in keyStates. Only keys 5 and 6 are cleared unconditionally at the end; keys 0 to 9
     * are debounced by the loop below, and key 10 is never cleared here.
     */
    public final void update() {
        dirty = true;

        // A key that stays held is consumed after its first frame
        int state;
        // Only indexes 0 to 9 take part in this edge detection; keyStates[10] stays
        // level-triggered. flags[i] remembers that key i was seen the frame before.
        for (state = 0; state < 10; ++state) {
            if (flags[state]) {
                if (this.keyStates[state]) {
                    this.keyStates[state] = false;
                } else {
                    flags[state] = false;
                }
            } else {
                flags[state] = this.keyStates[state];
            }
        }

        if (needsRedraw) {
            needsRedraw = false;
        }

        // Wraps 0 to 23, so any caller dividing animFrame2 into phases must use a divisor of 24.
        animFrame2 = (byte) ((animFrame2 + 1) % 24);
        switch (screenState) {
            // Splash chain: state 0 goes to 11, then 27, then 1, then initScreen; each step waits
            // until introFrame passes 150, so it lasts 151 frames.
            case 0:
                ++introFrame;
                if (introFrame > 150) {
                    introFrame = 0;
                    screenState = 11;
                    braking = true;
                }
                break;
            case 1:
                ++introFrame;
                if (introFrame > 150) {
                    introFrame = 0;
                    initScreen(false);
                }
                break;
            case 3:
                if (autoAdvance) {
                    // The title screen plays 12 animation steps, one per frame once introFrame
                    // passes 10; after that introFrame just cycles 0 to 9.
                    if (animFrame3 < 12) {
                        ++introFrame;
                        if (introFrame > 10) {
                            ++animFrame3;
                        }
                    } else {
                        introFrame = (byte) ((introFrame + 1) % 10);
                    }
                }

                // Key 10 is not debounced, so it is checked only after the intro animation has
                // reached its last step.
                if (animFrame3 >= 12 && this.keyStates[10]) {
                    screenState = 4;
                    resetFrameTimer();
                    bgGreen = 0;
                    // bgGreen is the highlighted menu slot; menuIdMap and effectIds are parallel
                    // and share the same index, so both must keep tileCount entries. For example
                    // slot 0 selects text id 13 and label texts[2].
                    selectText(menuIdMap[bgGreen]);
                    currentText = texts[effectIds[bgGreen]];
                    setHelpText(2);
                }

                if (this.keyStates[6]) {
                    screenState = 14;
                    bgGreen = 1;
                }
                break;
            case 4:
                if (autoAdvance) {
                    introFrame = (byte) ((introFrame + 1) % 5);
                }

                if (this.keyStates[4]) {
                    ++bgGreen;
                    // Wraps around within 0 to maxTiles-1. maxTiles equals effectIds.length (8),
                    // so moving right from slot 7 returns to slot 0.
                    if (bgGreen == maxTiles) {
                        bgGreen = 0;
                    }

                    selectText(menuIdMap[bgGreen]);
                    currentText = texts[effectIds[bgGreen]];
                }

                if (this.keyStates[3]) {
                    --bgGreen;
                    if (bgGreen < 0) {
                        bgGreen = (byte) (maxTiles - 1);
                    }

                    selectText(menuIdMap[bgGreen]);
                    currentText = texts[effectIds[bgGreen]];
                }

                if (this.keyStates[0]) {
                    // Remembers the chosen slot so that sub-screens can return the cursor to it on
                    // back.
                    difficulty2 = bgGreen;
                    // Menu items are identified by comparing the displayed label with texts
                    // entries, so two menu entries with equal text would be indistinguishable.
                    if (currentText.equals(texts[3])) {
                        bgGreen = 0;
                        // confirmQuit either diverts to confirmation state 28 and returns true, or
                        // clears nothing and falls through.
                        if (confirmQuit()) {
                            return;
                        }
                        if (fadeMode == 0 && difficulty3 == 9) {
                            clearActionFlags();
                            braking = true;
                            attemptsLeft = 3;
                            collectCount = 0;
                            elapsed = 0;
                            // The saved progress level and the difficulty are reset only when
                            // frameAccum is not positive.
                            if (frameAccum <= 0) {
                                fadeMode = 0;
                                difficulty = 0;
                            }

                            livesRemaining = 0;
                            // animTable and blendTable are indexed [livesRemaining][difficulty];
                            // livesRemaining is 0 on a new game.
                            moveMode = animTable[livesRemaining][difficulty];
                            levelIndex = blendTable[livesRemaining][difficulty];
                            levelReady = true;
                            startGame();
                        } else {
                            setHelpText(1);
                            bgGreen = 1;
                            selectText(52 + bgGreen);
                            screenState = 9;
                        }
                        // This block also runs after either branch above, so startGame can run
                        // twice; on the else path it overrides the move to state 9.
                        clearActionFlags();
                        braking = true;
                        attemptsLeft = charaType;
                        elapsed = 0;
                        livesRemaining = 0;
                        moveMode = animTable[livesRemaining][difficulty];
                        levelIndex = blendTable[livesRemaining][difficulty];
                        levelReady = true;
                        startGame();
                        return;
                    } else if (currentText.equals(texts[5])) {
                        bgGreen = 0;
                        scrollOffset2 = 0;
                        screenState = 10;
                        spriteImages[36] = loadImage("/save.png");
                        spriteImages[42] = loadImage("/item.png");
                        spriteImages[151] = loadImage("/sonic.png");
                        spriteImages[85] = loadImage("/awa.png");
                        spriteImages[104] = loadImage("/objawa.png");
                        events = new Vector();
                        needsRedraw = true;
                        canScrollDown = false;
                        bigFont = Font.getFont(64, 0, 0);
                        setHelpText(1);
                    } else if (!currentText.equals(texts[108]) && !currentText.equals(texts[106])) {
                        if (currentText.equals(texts[6])) {
                            scrollOffset2 = 0;
                            setHelpText(1);
                            screenState = 5;
                        } else if (currentText.equals(texts[7])) {
                            bgGreen = 0;
                            screenState = 8;
                            selectText(54 + bgGreen);
                            setHelpText(1);
                            needsRedraw = true;
                        } else if (currentText.equals(texts[8])) {
                            bgGreen = 0;
                            scrollOffset2 = 0;
                            canScrollDown = false;
                            screenState = 12;
                            needsRedraw = true;
                            setHelpText(1);
                        } else if (currentText.equals(texts[2])) {
                            openPlatformUrl();
                        }
                    } else if (difficultyLevel == 2 || difficultyLevel == 4) {
                        screenState = 24;
                        bigFont = Font.getFont(64, 0, 0);
                        setHelpText(7);
                        Vector list = wrapText(texts[109]);
                        // Copies the wrapped lines into an array for drawing; airTimer bounds the
                        // page cursor on screen 24.
                        lines = new String[list.size()];
                        list.copyInto(lines);
                        needsRedraw = true;
                    } else {
                        System.out.println(new StringBuffer().append("here B").append(screenState).toString());
                        openPlatformUrl();
                    }
                }

                if (this.keyStates[6]) {
                    setHelpText(0);
                    screenState = 3;
                    // Back from the main menu restores the title screen and replays track 9.
                    sceneController.playTrack(9, 1, false);
                    return;
                }
                advanceScroll();
                break;
            case 5:
                if (this.keyStates[6]) {
                    screenState = 4;
                    setHelpText(2);
                    bgGreen = difficulty2;
                    selectText(menuIdMap[bgGreen]);
                    currentText = texts[effectIds[bgGreen]];
                } else if (this.keyStates[9]) {
                    bgGreen = 1;
                    screenState = 6;
                }

                if (this.keyStates[2] && scrollOffset2 > 0) {
                    --scrollOffset2;
                    needsRedraw = true;
                }

                if (this.keyStates[1] && canScrollDown) {
                    ++scrollOffset2;
                    needsRedraw = true;
                }
                break;
            case 6:
                if (this.keyStates[6]) {
                    screenState = 5;
                } else if (this.keyStates[2] || this.keyStates[1]) {
                    // The up and down keys toggle a two-option yes/no cursor; 0 means yes.
                    bgGreen = (byte) ((bgGreen + 1) % 2);
                } else if (this.keyStates[0]) {
                    screenState = 5;
                    if (bgGreen == 0) {
                        // Resets the high-score tables to zeros and blank names, then persists
                        // them before showing confirmation screen 7.
                        scoreValues = new int[5];
                        highScoreLevels = new int[5];
                        highScoreNames = new String[]{"   ", "   ", "   ", "   ", "   "};
                        saveHighScores();
                        screenState = 7;
                    }
                }
                break;
            case 7:
                if (this.keyStates[6] || this.keyStates[0]) {
                    screenState = 5;
                }
                break;
            case 8:
                if (this.keyStates[6]) {
                    screenState = 4;
                    setHelpText(2);
                    bgGreen = difficulty2;
                    selectText(menuIdMap[bgGreen]);
                    currentText = texts[effectIds[bgGreen]];
                    saveSettings();
                } else if (this.keyStates[2]) {
                    --bgGreen;
                    if (bgGreen < 0) {
                        // Cursor over the two settings rows, 0 and 1, wrapping in both directions.
                        bgGreen = 1;
                    }

                    selectText(54 + bgGreen);
                    needsRedraw = true;
                } else if (this.keyStates[1]) {
                    bgGreen = (byte) ((bgGreen + 1) % 2);
                    selectText(54 + bgGreen);
                    needsRedraw = true;
                } else if (this.keyStates[4]) {
                    if (bgGreen == 0) {
                        // settings[0] cycles through 0 to 2; settings[1] is a sound on/off flag, 0
                        // or 1.
                        settings[0] = (byte) ((settings[0] + 1) % 3);
                    } else if (bgGreen == 1) {
                        settings[1] = (byte) ((settings[1] + 1) % 2);
                        // When sound is switched on, the new flag is applied first and then track
                        // 19 starts, so the track is audible.
                        sceneController.setSoundFlags(settings[1]);
                        if (settings[1] == 1) {
                            sceneController.playTrack(19, 1, true);
                        }
                    }

                    needsRedraw = true;
                } else if (this.keyStates[3]) {
                    // Decrements whichever row is selected; an underflow wraps to that row's
                    // maximum. Decrementing sound from 1 to 0 turns sound off.
                    --settings[bgGreen];
                    if (settings[bgGreen] < 0) {
                        if (bgGreen == 0) {
                            settings[0] = 2;
                        } else if (bgGreen == 1) {
                            settings[1] = 1;
                            sceneController.setSoundFlags(1);
                            sceneController.playTrack(19, 1, true);
                        }
                    } else if (bgGreen == 1) {
                        sceneController.setSoundFlags(0);
                    }

                    needsRedraw = true;
                }

                advanceScroll();
                break;
            case 9:
                if (this.keyStates[6]) {
                    screenState = 4;
                    bgGreen = difficulty2;
                    selectText(menuIdMap[bgGreen]);
                    currentText = texts[effectIds[bgGreen]];
                    setHelpText(2);
                } else if (!this.keyStates[2] && !this.keyStates[1]) {
                    if (this.keyStates[0]) {
                        // Option 0 starts fresh from stage 0. Option 1 continues, decoding
                        // fadeMode as stage*3 + difficulty; for example fadeMode 7 gives stage 2,
                        // difficulty 1.
                        if (bgGreen == 0) {
                            clearActionFlags();
                            braking = true;
                            releaseImages(hudImages2);
                            attemptsLeft = 3;
                            collectCount = 0;
                            elapsed = 0;
                            fadeMode = 0;
                            livesRemaining = 0;
                            difficulty = 0;
                            moveMode = animTable[livesRemaining][difficulty];
                            levelIndex = blendTable[livesRemaining][difficulty];
                            levelReady = true;
                            startGame();
                        } else if (bgGreen == 1) {
                            clearActionFlags();
                            braking = true;
                            releaseImages(hudImages2);
                            attemptsLeft = charaType;
                            // Continue restores the saved score and the character's attempt count
                            // rather than 3.
                            elapsed = lastScore;
                            livesRemaining = fadeMode / 3;
                            difficulty = fadeMode % 3;
                            moveMode = animTable[livesRemaining][difficulty];
                            levelIndex = blendTable[livesRemaining][difficulty];
                            levelReady = true;
                            startGame();
                        }
                    }
                } else {
                    bgGreen = (byte) ((bgGreen + 1) % 2);
                    selectText(52 + bgGreen);
                }

                advanceScroll();
                break;
            case 10:
                if (this.keyStates[4] && bgGreen < 25) {
                    ++bgGreen;
                    // Pages 23 and 24 are skipped in both directions, so the help page index runs
                    // over 0 to 22 and 25.
                    if (bgGreen == 23 || bgGreen == 24) {
                        bgGreen = 25;
                    }

                    scrollOffset2 = 0;
                    needsRedraw = true;
                }

                if (this.keyStates[3] && bgGreen > 0) {
                    --bgGreen;
                    if (bgGreen == 23 || bgGreen == 24) {
                        bgGreen = 22;
                    }

                    scrollOffset2 = 0;
                    needsRedraw = true;
                }

                if (this.keyStates[2] && scrollOffset2 > 0) {
                    --scrollOffset2;
                    needsRedraw = true;
                }

                if (this.keyStates[1] && canScrollDown) {
                    ++scrollOffset2;
                    needsRedraw = true;
                }

                if (this.keyStates[6]) {
                    bgGreen = difficulty2;
                    selectText(menuIdMap[bgGreen]);
                    currentText = texts[effectIds[bgGreen]];
                    screenState = 4;
                    // Releases two of the images loaded on entry to the help screen; the other
                    // three stay cached.
                    spriteImages[36] = null;
                    spriteImages[42] = null;
                    setHelpText(2);
                }

                // The help body is rewrapped every frame from altTexts at odd index 1 + 2*page;
                // page 25 reads index 51.
                events = wrapText(altTexts[1 + bgGreen * 2]);
                break;
            case 11:
                ++introFrame;
                if (introFrame > 150) {
                    introFrame = 0;
                    // Loads the image shown during splash state 27.
                    hudImages2[3] = loadImage("/movistar.png");
                    screenState = 27;
                    braking = true;
                }
                break;
            case 12:
                if (this.keyStates[4] && bgGreen < 5) {
                    scrollOffset2 = 0;
                    ++bgGreen;
                    needsRedraw = true;
                }

                if (this.keyStates[3] && bgGreen > 0) {
                    scrollOffset2 = 0;
                    --bgGreen;
                    needsRedraw = true;
                }

                if (this.keyStates[2] && scrollOffset2 > 0) {
                    --scrollOffset2;
                    needsRedraw = true;
                }

                if (this.keyStates[1] && canScrollDown) {
                    ++scrollOffset2;
                    needsRedraw = true;
                }

                if (this.keyStates[6]) {
                    bgGreen = difficulty2;
                    selectText(menuIdMap[bgGreen]);
                    currentText = texts[effectIds[bgGreen]];
                    screenState = 4;
                    setHelpText(2);
                }
                break;
            case 14:
                dirty = true;
                // Clamps any cursor value left by the previous screen into the yes/no range.
                bgGreen = (byte) (bgGreen % 2);
                if (!this.keyStates[2] && !this.keyStates[1]) {
                    if (this.keyStates[0]) {
                        if (bgGreen == 0) {
                            // Yes on the exit dialog stops audio before the MIDlet reports that it
                            // is destroyed.
                            sceneController.stop();
                            midlet.notifyDestroyed();
                        } else if (finished) {
                            resetState(false);
                        } else {
                            screenState = 3;
                            sceneController.playTrack(9, 1, false);
                        }
                    } else if (this.keyStates[6]) {
                        screenState = 3;
                        sceneController.playTrack(9, 1, false);
                        if (finished) {
                            resetState(false);
                        }
                    }
                } else {
                    bgGreen = (byte) ((bgGreen + 1) % 2);
                }
                break;
            case 18:
                if (autoAdvance) {
                    initScreen(false);
                    // Once the auto-advance condition holds, initialisation is followed by a jump
                    // to the pending nextState.
                    screenState = (byte) nextState;
                }
                break;
            case 24:
                if (this.keyStates[6]) {
                    screenState = 4;
                    setHelpText(2);
                    bgGreen = difficulty2;
                    selectText(menuIdMap[bgGreen]);
                    currentText = texts[effectIds[bgGreen]];
                }

                if (this.keyStates[3]) {
                    --bgGreen;
                    if (bgGreen < 0) {
                        bgGreen = 0;
                    }
                }

                if (this.keyStates[4]) {
                    ++bgGreen;
                    // Clamps the page to 0..airTimer-1; with airTimer 0 the cursor would become
                    // -1.
                    if (bgGreen >= airTimer) {
                        bgGreen = (byte) (airTimer - 1);
                    }
                }
                break;
            case 27:
                ++introFrame;
                if (introFrame > 150) {
                    introFrame = 0;
                    screenState = 1;
                    braking = true;
                }
                break;
            case 28:
                // From confirmation state 28, key 5 starts a new game with the character's attempt
                // count.
                if (this.keyStates[5]) {
                    clearActionFlags();
                    braking = true;
                    attemptsLeft = charaType;
                    elapsed = 0;
                    livesRemaining = 0;
                    moveMode = animTable[livesRemaining][difficulty];
                    levelIndex = blendTable[livesRemaining][difficulty];
                    levelReady = true;
                    startGame();
                } else if (this.keyStates[6]) {
                    screenState = 4;
                    setHelpText(2);
                    bgGreen = difficulty2;
                    selectText(menuIdMap[bgGreen]);
                    currentText = texts[effectIds[bgGreen]];
                }
                break;
            default:
                break;
        }

        // Keys 5 and 6 are consumed every frame whether or not the current state used them.
        this.keyStates[5] = false;
        this.keyStates[6] = false;
    }

    /**
     * On the first call this moves to confirmation state 28 and returns true so the caller stops.
     * It never clears firstRun, so every call takes this branch unless firstRun is set false
     * elsewhere.
     */
    public final boolean confirmQuit() {
        if (firstRun) {
            screenState = 28;
            setHelpText(11);
            return true;
        } else {
            firstRun = true;
            return false;
        }
    }
}
