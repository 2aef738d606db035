/*
 * Runs a full-screen 240×320 MIDP canvas whose own thread drives the frame loop: each pass turns
 * buffered key events into this frame's key bits, repaints synchronously, then serves any URL
 * request raised while painting. paint draws into an off-screen image and dispatches on
 * screenState. Most screens' draw methods also read that frame's input, advancing stateStep
 * through loading stages or moving between screens through a stack of saved state, step and cursor
 * entries. Layouts, colours, strings, fonts, pictures and MIDI sounds come from packed resources
 * that loadAssets loads and frees in numbered groups, and drawLayer turns table rows into screens.
 * Per-slot counts and a saved choice persist in a record store, and a chosen slot either starts a
 * ScreenManager or OptionStore or opens a URL read from application properties.
 */
package jukebox;

import MBRC.ScreenManager;
import RF08.OptionStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Game
extends Canvas
implements Runnable  {
    /**
     * Layout metrics filled from the layout resource in loadAssets(7); the last six are derived
     * there from cellSize, labelWidth and labelGap rather than read.
     */
    static int hudX, hudHeight, gap, cellSize, rowSpacing, labelWidth, listTop, labelGap, menuHeight, selectWidth, menuFontPage, menuY, buttonWidth, fontId, itemWidth, itemHeight, iconOffset, rowOffset, lineStep, lineHeight;
    /**
     * Colours read from the layout resource in loadAssets(7); transparentColor and paletteColor
     * drive the palette swap that builds the second font image.
     */
    public static int focusStyle, focusColor, bgColor, borderColor, selectColor, textColor, highlightColor, transparentColor, paletteColor, titleColor;
    public static Thread gameThread;
    /**
     * Graphics every draw helper uses; paint points it at the off-screen image each frame, and
     * drawTransition swaps it for a while to render into transitionImage.
     */
    public static Graphics activeGraphics;
    /**
     * Frames painted since the last pushState; drives blinkPhase, gates the pause push in
     * hideNotify and serves as the progress value on the credits screen.
     */
    public static int frameCounter;
    /**
     * Current screen; paint and handleInput dispatch on it, and -1 is the start-up splash.
     */
    public static int screenState;
    /**
     * Sub-step within the current screen: a loading stage, a page index, or -1 while a cross-fade
     * runs on screen 5.
     */
    public static int stateStep;
    public static boolean paused;
    public static boolean exitRequested;
    /**
     * Stamp taken at the end of the previous frame, used with frameDelta to measure the gap
     * between frames.
     */
    public static long lastTime;
    /**
     * Milliseconds accumulated by screens that wait a fixed time; each such screen zeroes it
     * before it starts counting.
     */
    public static long stateTimer;
    /**
     * Gap between the two latest frame stamps in milliseconds, clamped by run to 100 when negative
     * or above 700.
     */
    public static long frameDelta;
    public static long sleepMs;
    public static Image frameImage;
    public static Graphics backGraphics;
    /**
     * URL handed to platformRequest; credits step 3 fills it while strings are still loaded, and
     * the URL methods refresh it from properties.
     */
    private static String platformUrl;
    /**
     * Set just before platformRequest so the hideNotify caused by leaving the application does not
     * push a pause menu.
     */
    public static boolean urlOpened;
    /**
     * When set, run opens the full-version URL for the current slot and ends the application.
     */
    public static boolean quitPending;
    public static boolean urlPending;
    /**
     * Application property key to open; run clears it after use.
     */
    public static String pendingUrlKey;
    /**
     * Index of the first of the three rows drawItemList shows.
     */
    public static int listScroll;
    /**
     * Key bits received since the previous frame, as taken by pollKeys; these are per-frame
     * events, not keys being held.
     */
    public static int keysDown;
    public static int keysPrev;
    /**
     * Bits accumulated by keyPressed between frames; pollKeys moves them into keysDown and clears
     * them.
     */
    public static int keysPending;
    /**
     * Bits present in this frame's keysDown that were absent from the previous frame's.
     */
    public static int keysPressed;
    /**
     * Thirty-six images: indexes 0 to 14 come from /pic entries of the same number, 20 to 35 from
     * /spr entries 0 to 15.
     */
    public static Image[] sprites;
    public static boolean soundEnabled;
    /**
     * Highlighted row of the active list or menu; the settings loader also uses it as its picture
     * counter and the level screen as a direction signal of -1 or 1.
     */
    public static int cursor;
    /**
     * True in the second half of each 1400 ms cycle, counted at a nominal 83 ms per frame; gates
     * the blinking panel in drawLayer.
     */
    public static boolean blinkPhase;
    /**
     * Asks the next draw for a full repaint; pushState, popState, show and showNotify set it, and
     * most screens clear it after drawing.
     */
    public static boolean repaintNeeded;
    /**
     * Five per-slot counts persisted as record 1; a new store starts each at 3.
     */
    public static byte[] saveData;
    /**
     * Saved list choice persisted as byte 0 of record 2; -1 means none is saved, in which case
     * string table entry 2 is used.
     */
    public static byte savedCursor;
    /**
     * Per-variant flag bits; drawLayer swaps text 18 for 35 to 38 according to the highest of the
     * low four bits set.
     */
    public static byte[] flagBits;
    /**
     * Slot picked on the slot screen; selects picture variants, the count shown, the URL property
     * and which module loadModule starts.
     */
    public static int slot;
    /**
     * prepareSound creates only entry 0; startSound starts every entry that is not null.
     */
    public static Player[] players;
    /**
     * MIDI bytes for the two sound slots, read from /snd by loadSounds.
     */
    public static byte[][] midiData;
    /**
     * Sound slot whose player is loaded in players[0], or -1; lets prepareSound skip rebuilding
     * the player.
     */
    public static int playingSlot;
    /**
     * One row per overlay menu page: the item text ids followed by the lowest selectable index, so
     * itemCount is the row length minus one.
     */
    public static final int[][] menuLayouts;
    /**
     * Layout rows used for level pages from 2 on, indexed by page minus 2.
     */
    public static int[] levelIds;
    /**
     * Sprite index for each carousel row from the third on; drawItemList centres these by the size
     * of sprite 30.
     */
    public static int[] levelTiers;
    /**
     * Marquee state for the carousel: [0] scroll offset, [1] overflow limit, [2] rest frames left,
     * [3] to [5] measured label widths.
     */
    public static int[] menuMetrics;
    /**
     * Cross-fade setup: [0] direction, [2] outgoing page, [3] incoming page.
     */
    public static int[] transitionData;
    /**
     * Only index 1 is used: ARGB pixels of the incoming page for the cross-fade.
     */
    public static int[][] pixelBuffers;
    public static Image transitionImage;
    public static Graphics transitionGraphics;
    /**
     * Alpha applied to the incoming page, stepping by 31 up to 255.
     */
    public static int fadeLevel;
    /**
     * Number of items in the list being drawn; handleInput wraps the cursor by it.
     */
    static int itemCount;
    /**
     * Text id under the cursor in an overlay menu; the confirm switch in handleInput acts on it.
     */
    static int selectedId;
    /**
     * Lowest selectable cursor index of the current overlay menu.
     */
    static int maxCursor;
    /**
     * Text ids for list entries; the lists index them through trackIds.
     */
    static final int[] songIds;
    static final int[] trackIds;
    /**
     * Layout rows: [0] to [2] backdrop mode and two colours, [3] and [4] left and right HUD item,
     * [5] bar, [6] arrows, [7] panel, each 255 for none, [8] a sprite part count followed by that
     * many spriteParts indices, then a text part count and that many textParts indices.
     */
    static int[][] spriteTable;
    /**
     * Rows of sprite index, x, y and anchor.
     */
    static int[][] spriteParts;
    /**
     * Rows of text id, x, y, wrap width (0 for none), anchor and font page.
     */
    static int[][] textParts;
    /**
     * Rows of y, width, height, frame colour and fill colour for progress bars.
     */
    static int[][] barTable;
    /**
     * Rows of base x, travel range and step for the sliding arrows.
     */
    static int[][] scrollTable;
    /**
     * Rows of text id, font page, centre y, width, height, border colour and fill colour for the
     * blinking panel.
     */
    static int[][] panelTable;
    /**
     * Rows of kind (0 text, anything else a sprite), id and font page for the bottom HUD items.
     */
    static int[][] iconTable;
    /**
     * Arrow slide direction, 1 or -1; shared by every layer that has arrows, as is slideOffset.
     */
    static int slideDir;
    static int slideOffset;
    public static ScreenManager tracker;
    public static OptionStore options;
    /**
     * Saved screens as state, stateStep and cursor; pushState pre-increments stackTop, so -1 means
     * empty and the 20 rows bound the depth.
     */
    static int[][] navStack;
    static int stackTop;
    /**
     * Per byte value: x and y of the glyph in the font sheet, then its width and height.
     */
    private static char[][] glyphs;
    /**
     * Tallest glyph height, used as the line height.
     */
    private static int charHeight;
    private static Image[] fontImages;
    /**
     * All strings, upper-cased on load and each ended by a zero byte.
     */
    static byte[] textData;
    /**
     * End positions: entry k is one past string k's zero terminator, so string k starts at entry
     * k-1, or at 0 when k is 0.
     */
    static short[] textOffsets;
    /**
     * Index into fontImages used for drawing; a zero byte inside text switches it mid-string.
     */
    static int fontPage;
    /**
     * Per-line pixel widths from the measuring pass of drawBytesAt, 30 slots.
     */
    static int[] lineWidths;
    static int textBlockHeight;
    static int textMaxWidth;
    static int charGap;
    static int lineGap;
    /**
     * When set, the next drawBytesAt only measures and then clears the flag.
     */
    static boolean measureOnly;
    /**
     * Clip saved by clipContains and put back by restoreClip around each glyph.
     */
    static int clipX;
    static int clipY;
    static int clipW;
    static int clipH;
    /**
     * Name, entry count and data offsets of the one resource file open at a time; openResource
     * replaces them and releaseResources clears them.
     */
    static String resName;
    static int resCount;
    static int[] resOffsets;
    /**
     * Bytes of every entry when the file was opened with preloadAll, otherwise null.
     */
    static byte[][] resCache;
    /**
     * Read position shared by readInt, readShort, readChar and readImage; callers reset it before
     * parsing a new buffer.
     */
    static int readPos;

    /**
     * Only records the bit; pollKeys consumes it on the next frame, and codes with no mapping add
     * nothing.
     */
    public final void keyPressed(int k) {
        keysPending |= Game.keyMask(k);
    }

    /**
     * Repeats and releases are ignored, so keyPressed is the only input source.
     */
    public final void keyRepeated(int k) {
    }

    public final void keyReleased(int k) {
    }

    static {
        // State -1 starts the splash; the five slot counts and the saved choice set here may be
        // replaced by loadSave.
        frameCounter = 0;
        screenState = -1;
        paused = false;
        exitRequested = false;
        lastTime = System.currentTimeMillis();
        stateTimer = 0;
        frameDelta = 0;
        frameImage = null;
        backGraphics = null;
        urlOpened = false;
        quitPending = false;
        urlPending = false;
        pendingUrlKey = null;
        listScroll = 0;
        keysDown = 0;
        keysPrev = 0;
        keysPending = 0;
        keysPressed = 0;
        blinkPhase = false;
        repaintNeeded = true;
        saveData = new byte[5];
        // Entry 0 has bit 8 set, so text 18 shows as text 38 for variant 0.
        flagBits = new byte[]{8, 0, 0};
        players = new Player[2];
        midiData = new byte[2][];
        playingSlot = -1;
        // Page 0 lists texts 24, 25 and 27 selectable from index 0; page 2's first item, text 20,
        // lies below its lowest selectable index 1, so it is shown but the keys never highlight
        // it.
        menuLayouts = new int[][]{{24, 25, 27, 0}, {24, 25, 26, 27, 0}, {20, 21, 22, 1}};
        levelIds = new int[]{4, 9, 10, 11, 12, 13};
        levelTiers = new int[]{30, 30, 30, 30, 30, 30};
        pixelBuffers = null;
        transitionImage = null;
        transitionGraphics = null;
        fadeLevel = 0;
        songIds = new int[]{42, 43, 44, 45, 46, 47, 48, 49, 50, 51};
        trackIds = new int[0];
        slideDir = 1;
        navStack = new int[20][3];
        stackTop = -1;
    }

    /**
     * The save record is read before the thread starts, so the saved choice is known when strings
     * are loaded.
     */
    public Game() {
        Game.loadSave();
        this.startThread();
    }

    public final void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Does nothing once a module has taken over (states 15 and 16).
     */
    public final void show() {
        if (screenState == 15 || screenState == 16) {
            return;
        }
        // Made current only when it is not: setCurrent on the current canvas queues a hideNotify
        // that would pause it again after resuming.
        if (Display.getDisplay(CMIDlet.instance).getCurrent() != this) {
            Display.getDisplay(CMIDlet.instance).setCurrent(this);
        }
        // Full-screen mode matches the fixed 240×320 layout every draw assumes.
        this.setFullScreenMode(true);
        paused = false;
        repaintNeeded = true;
    }

    public final void pause() {
        if (screenState == 15 || screenState == 16) {
            return;
        }
        // hideNotify runs before paused is set, because it returns early once paused is true and
        // would otherwise push no pause menu.
        this.hideNotify();
        paused = true;
        repaintNeeded = true;
    }

    public final void hideNotify() {
        // Skips when already paused or when the hide comes from a platform request the game made
        // itself.
        if (paused || (quitPending || urlPending) && urlOpened) {
            return;
        }
        // pushState zeroes frameCounter, so a hide within two frames of a screen change pushes
        // nothing.
        if (frameCounter > 1) {
            switch (Game.screenState) {
                case 4: {
                    // The carousel gets pause menu 6; the level and slot screens get menu 7
                    // carrying their page, except while a cross-fade runs.
                    Game.pushState(6, 0, 0);
                    break;
                }
                case 10: 
                case 5: {
                    if (stateStep == -1) break;
                    Game.pushState(7, stateStep, 0);
                    break;
                }
                case 6: 
                case 7: {
                    // Already on a menu: only the highlight is reset, to 0, or to 2 for menu 13.
                    cursor = 0;
                    break;
                }
                case 13: {
                    cursor = 2;
                }
            }
        }
        // Keys buffered before the pause would otherwise act on return, so they are cleared here.
        paused = true;
        Game.clearKeys();
    }

    public final void showNotify() {
        paused = false;
        if (activeGraphics != null) {
            // A clip left from a partial redraw would otherwise hide most of the first full frame.
            activeGraphics.setClip(0, 0, 240, 320);
        }
        Game.clearKeys();
        // The first frame back adds nothing to timed screens; run's clamp then limits the gap it
        // measures next to 100 ms.
        frameDelta = 0;
        repaintNeeded = true;
    }

    /**
     * Creates the off-screen frame and resets timing, step and cursor before the loop starts; if
     * the image cannot be made the fields stay null.
     */
    private static void initBuffers() {
        if (screenState == -1) {
            screenState = -1;
        }
        try {
            // All drawing goes to this image; paint copies it to the screen in one call.
            frameImage = Image.createImage(240, 320);
            backGraphics = frameImage.getGraphics();
        }
        catch (Exception exception) {
        }
        lastTime = System.currentTimeMillis();
        frameDelta = 0;
        stateStep = 0;
        cursor = 0;
    }

    /**
     * Each pass polls keys, paints synchronously, acts on URL requests made during that paint,
     * then sleeps 10 to 200 ms depending on the measured gap. After exitRequested ends the loop,
     * pending requests are served and the frame buffers dropped before destroyApp.
     */
    public final void run() {
        Game.initBuffers();
        while (!exitRequested) {
            // A bad gap, such as after a clock change or a long stall, becomes 100 ms so timed
            // screens do not jump.
            if (frameDelta < 0) {
                frameDelta = 100;
            }
            if (frameDelta > 700) {
                frameDelta = 100;
            }
            // While paused the loop only sleeps 50 ms, skipping input, painting and timing.
            if (paused) {
                try {
                    Thread.sleep(50);
                }
                catch (Exception exception) {
                }
                continue;
            }
            Game.pollKeys();
            this.repaint();
            // serviceRepaints blocks until paint has run, so flags set by handleInput are seen by
            // the checks below in the same pass.
            this.serviceRepaints();
            if (quitPending) {
                Game.openUrlAndExit();
                quitPending = false;
            }
            if (urlPending) {
                Game.openUrl(null);
                urlPending = false;
            }
            if (pendingUrlKey != null) {
                Game.openUrl(pendingUrlKey);
                pendingUrlKey = null;
            }
            // Measures from the stamp taken before the previous sleep to now; the next paint uses
            // the result.
            frameDelta = lastTime;
            lastTime = System.currentTimeMillis();
            frameDelta = lastTime - frameDelta;
            // Sleeps 83 ms minus the measured gap, kept within 10 to 200 ms; e.g. a 50 ms gap
            // sleeps 33 ms, and any gap over 73 ms sleeps the 10 ms floor.
            sleepMs = 83;
            sleepMs = sleepMs - frameDelta;
            if (sleepMs > 200) {
                sleepMs = 200;
            }
            if (sleepMs < 10) {
                sleepMs = 10;
            }
            try {
                Thread.sleep(sleepMs);
                continue;
            }
            catch (Exception exception) {
            }
        }
        // Requests raised on the final frame are still served before the buffers are dropped.
        if (quitPending) {
            Game.openUrlAndExit();
            quitPending = false;
        }
        if (urlPending) {
            Game.openUrl(null);
            urlPending = false;
        }
        Game.menuMetrics = null;
        Game.frameImage = null;
        Game.backGraphics = null;
        System.gc();
        CMIDlet.instance.destroyApp(true);
    }

    /**
     * Draws the current screen into the off-screen image and copies it to the screen; screens
     * without a case draw nothing new, so the last frame is shown again.
     */
    public final void paint(Graphics g) {
        if (backGraphics != null) {
            activeGraphics = Game.backGraphics;
        }
        // Example: frame 8 gives 664 and blinkPhase false, frame 9 gives 747 and true, so the
        // phase flips about every 700 ms at 83 ms a frame.
        ++frameCounter;
        if (frameCounter * 83 % 1400 > 700) {
            blinkPhase = true;
        } else {
            blinkPhase = false;
        }
        switch (screenState) {
            case -1: {
                Game.drawSplash();
                break;
            }
            case 0: {
                Game.drawIntro();
                break;
            }
            case 2: {
                Game.drawMainMenu();
                break;
            }
            case 3: {
                Game.drawSettings();
                break;
            }
            case 4: {
                Game.drawCarousel();
                break;
            }
            case 1: {
                Game.drawSongList();
                break;
            }
            case 8: {
                Game.drawStageList();
                break;
            }
            case 5: {
                Game.drawTransition();
                break;
            }
            case 6: {
                Game.drawMenuPage(0);
                break;
            }
            case 7: {
                Game.drawMenuPage(1);
                break;
            }
            case 13: {
                Game.drawMenuPage(2);
                break;
            }
            case 9: {
                Game.drawLoading();
                break;
            }
            case 10: {
                Game.drawSaveSlots(true);
                break;
            }
            case 11: {
                Game.drawCredits();
                break;
            }
            case 12: {
                Game.drawBackdrop();
                break;
            }
            case 14: {
                Game.drawAssetLoader();
                break;
            }
        }
        // Anchor 0 places the image at its top-left corner, so the frame covers the screen.
        if (frameImage != null) {
            g.drawImage(frameImage, 0, 0, 0);
        }
    }

    private static boolean isTimeUp(long elapsed, long duration) {
        if (elapsed >= duration) {
            return true;
        }
        return false;
    }

    /**
     * Step 0 loads the layout tables and the /spr sprites in one frame, step 1 shows sprite 27 on
     * titleColor for 3000 ms, and step 2 moves to the intro.
     */
    private static void drawSplash() {
        switch (stateStep) {
            case 0: {
                // The layout group supplies titleColor for step 1 and the palette colours the font
                // group needs later, so it loads first.
                Game.loadAssets(7, true);
                Game.loadAssets(3, true);
                stateTimer = 0;
                ++stateStep;
                return;
            }
            case 1: {
                activeGraphics.setColor(titleColor);
                activeGraphics.fillRect(0, 0, 240, 320);
                // Anchor 3 centres the image on both axes at the screen centre.
                activeGraphics.drawImage(sprites[27], 120, 160, 3);
                stateTimer += frameDelta;
                if (Game.isTimeUp(stateTimer, 3000)) {
                    ++stateStep;
                    return;
                }
                return;
            }
            case 2: {
                stateStep = 0;
                screenState = 0;
                return;
            }
        }
    }

    /**
     * Spreads the remaining loads over separate frames while sprite 26 stays on screen, then holds
     * until 3000 ms have passed since step 1 began and opens the main menu, state 2.
     */
    private static void drawIntro() {
        // Step 0 draws nothing and zeroes the timer, so the 3000 ms count from step 1.
        if (stateStep > 0) {
            stateTimer += frameDelta;
            activeGraphics.setColor(0);
            activeGraphics.fillRect(0, 0, 240, 320);
            activeGraphics.drawImage(sprites[26], 120, 160, 3);
        }
        switch (stateStep) {
            case 0: {
                stateTimer = 0;
                ++stateStep;
                return;
            }
            case 1: {
                // Sprite 20 from /spr entry 0.
                Game.loadAssets(5, true);
                ++stateStep;
                return;
            }
            case 2: {
                // Strings from /str entry 2 plus the saved choice.
                Game.loadAssets(1, true);
                ++stateStep;
                return;
            }
            case 3: {
                ++stateStep;
                return;
            }
            case 4: {
                // Fonts; the palette colours read by the splash's layout step must already be set.
                Game.loadAssets(2, true);
                ++stateStep;
                return;
            }
            case 5: {
                // Example: if the loads took 1200 ms, this step waits about another 1800 ms.
                if (!Game.isTimeUp(stateTimer, 3000)) return;
                ++stateStep;
                return;
            }
            case 6: {
                stateStep = 0;
                screenState = 2;
                return;
            }
        }
    }

    /**
     * Draws layer 0 in full each frame; handleInput waits for a bit 0x20 or 0x40 event.
     */
    private static void drawMainMenu() {
        Game.drawLayer(0, 31, -1, 0, 0);
        Game.handleInput();
    }

    /**
     * Each call loads one /pic picture while layer 1 shows a bar of cursor out of 15; when the
     * loader reports done, sprite 20 is freed, sounds are loaded and the carousel, state 4, is
     * pushed. Example: the sixteenth call finds cursor at 15 and gets true.
     */
    private static void drawSettings() {
        if (!Game.loadAssets(6, true)) {
            Game.drawLayer(1, 31, -1, 15, cursor);
        } else {
            Game.loadAssets(5, false);
            Game.loadAssets(4, true);
            Game.pushState(4, 0, 0);
        }
    }

    /**
     * Carousel of three rows with a marquee on the focused label: it scrolls left one pixel a
     * frame until its end shows, rests 12 frames, snaps back, rests 12 frames again and repeats.
     */
    private static void drawCarousel() {
        // Step 0 measures the three labels once, without drawing, into menuMetrics[3] to [5].
        if (stateStep == 0) {
            menuMetrics = new int[6];
            Game.setFontPage(0);
            int i = 0;
            while (i < 3) {
                measureOnly = true;
                if (i < 2) {
                    Game.drawTextAt(57 + i * 2, activeGraphics, 240, 320, 0);
                } else {
                    Game.drawTextAt(39, activeGraphics, 240, 320, 0);
                }
                menuMetrics[3 + i] = textMaxWidth;
                ++i;
            }
            ++stateStep;
        }
        if (stateStep == 1) {
            // Overflow is the label width minus the visible label area, since rowOffset works out
            // to labelWidth; e.g. a 130 px label in a 100 px area gives 30, and a label that fits
            // gives zero or less and never scrolls. handleInput sets stateStep back to 1 on each
            // move so this is recomputed for the new row.
            menuMetrics[1] = menuMetrics[3 + cursor] - rowOffset;
            menuMetrics[0] = 0;
            menuMetrics[2] = 12;
            ++stateStep;
        }
        Game.drawItemList(true);
        // The rest counter runs down first; when it ends after a scroll, the offset snaps to 0 and
        // a second rest starts, and once a rest ends at offset 0 scrolling resumes.
        if (menuMetrics[2] > 0) {
            --menuMetrics[2];
            if (menuMetrics[2] == 0 && menuMetrics[0] != 0) {
                menuMetrics[2] = 12;
                menuMetrics[0] = 0;
            }
        } else if (menuMetrics[0] >= menuMetrics[1]) {
            menuMetrics[2] = 12;
        } else {
            ++menuMetrics[0];
        }
        // Later frames then redraw only the rows, not the whole layer.
        repaintNeeded = false;
        Game.handleInput();
    }

    /**
     * Draws three rows from listScroll, each an icon plus a label clipped to labelWidth; the
     * focused row gets a frame and its label shifts by the marquee offset. With showCursor false
     * it is a background behind an overlay: it draws only when a full repaint is due and leaves
     * out the focus frame and offset.
     */
    private static void drawItemList(boolean showCursor) {
        if (!showCursor) {
            if (!repaintNeeded) return;
        }
        // A full repaint draws layer 2 whole; otherwise each row's box is cleaned below.
        if (repaintNeeded) {
            activeGraphics.setClip(0, 0, 240, 320);
            Game.drawLayer(2, 31, -1, 0, 0);
        }
        int i = listScroll;
        while (i < listScroll + 3) {
            int x = (240 - Game.itemWidth) / 2;
            // Example: with listTop 60, itemHeight 30 and rowSpacing 8, the second visible row
            // starts at y 98.
            int y = Game.listTop + (i - listScroll) * (itemHeight + rowSpacing);
            int w = itemWidth;
            int h = itemHeight;
            int scrollX = 0;
            // Redraws only the backdrop part of layer 2 in a box 3 px larger than the row, erasing
            // the previous focus frame and label position.
            activeGraphics.setClip(x - 3, y - 3, w + 6, h + 6);
            Game.drawLayer(2, 1, -1, 0, 0);
            activeGraphics.setColor(focusColor);
            if (cursor == i) {
                if (showCursor) {
                    scrollX = 0 - menuMetrics[0];
                    // Style 0 draws one rectangle; any other style draws two, one a pixel wider on
                    // each side and one a pixel taller.
                    if (focusStyle == 0) {
                        activeGraphics.drawRect(x - 2, y - 2, w + 3, h + 3);
                    } else {
                        activeGraphics.drawRect(x - 3, y - 2, w + 5, h + 3);
                        activeGraphics.drawRect(x - 2, y - 3, w + 3, h + 5);
                    }
                }
            }
            // Icons are clipped to the row plus one pixel so they cannot cover the focus frame.
            activeGraphics.setClip(x - 1, y - 1, w + 2, h + 2);
            if (i < 2) {
                activeGraphics.drawImage(sprites[0 + i], x + (iconOffset - sprites[0 + i].getWidth()) / 2, y + (Game.itemHeight - sprites[0 + i].getHeight()) / 2, 0);
            } else {
                // Rows after the first two use their levelTiers sprite but are centred by sprite
                // 30's size.
                activeGraphics.drawImage(sprites[levelTiers[i - 2]], x + (iconOffset - sprites[30].getWidth()) / 2, y + (Game.itemHeight - sprites[30].getHeight()) / 2, 0);
            }
            int labelX = x + (iconOffset + labelGap);
            // This clip is what hides the scrolled-out part of the marquee label.
            activeGraphics.setClip(labelX, y, labelWidth + 1, h + 1);
            Game.setFontPage(0);
            if (i < 2) {
                // Rows 0 and 1 show texts 57 and 59; the third row shows text 39.
                Game.drawTextAt(57 + i * 2, activeGraphics, labelX + scrollX, y + (Game.itemHeight - charHeight) / 2, 0);
            } else {
                Game.drawTextAt(39, activeGraphics, labelX + scrollX, y + (Game.itemHeight - charHeight) / 2, 0);
            }
            ++i;
        }
    }

    /**
     * Slot screen 12: the slot's layer 7 is drawn only when a repaint is due, then input is read.
     */
    private static void drawBackdrop() {
        Game.drawHeaderIfDirty();
        repaintNeeded = false;
        Game.handleInput();
    }

    private static void drawHeaderIfDirty() {
        if (repaintNeeded) {
            activeGraphics.setClip(0, 0, 240, 320);
            Game.drawLayer(7, 31, slot, 0, 0);
            return;
        }
    }

    /**
     * Draws one spriteTable row, choosing parts by the bits of parts: 1 backdrop, 2 sprites, 4
     * texts, 8 bottom HUD items, 16 bar, arrows and blinking panel; 31 draws all. variant, when
     * not -1, picks one of five picture variants and the per-variant text, count or flags;
     * maxValue and value fill the bar.
     */
    private static void drawLayer(int layer, int parts, int variant, int maxValue, int value) {
        if ((parts & 1) != 0) {
            Game.fillBackdrop(activeGraphics, spriteTable[layer][0], spriteTable[layer][1], spriteTable[layer][2]);
        }
        if ((parts & 2) != 0) {
            int i = 9;
            while (i < 9 + spriteTable[layer][8]) {
                int spriteIndex = spriteParts[spriteTable[layer][i]][0];
                if (variant != -1) {
                    // Pictures 0 to 14 come in groups of five variants; e.g. picture 7 with
                    // variant 1 becomes 5 + 1 = 6. Sprites from 15 up are never remapped.
                    if (spriteIndex < 15) {
                        spriteIndex = spriteIndex / 5 * 5 + variant;
                    }
                }
                Image image = Game.getSprite(spriteIndex);
                activeGraphics.drawImage(image, spriteParts[spriteTable[layer][i]][1], spriteParts[spriteTable[layer][i]][2], spriteParts[spriteTable[layer][i]][3]);
                ++i;
            }
        }
        if ((parts & 4) != 0) {
            // The text part count sits right after the sprite indices, and the text indices follow
            // it.
            int i = 9 + spriteTable[layer][8] + 1;
            while (i < 9 + spriteTable[layer][8] + 1 + spriteTable[layer][9 + spriteTable[layer][8]]) {
                Game.setFontPage(textParts[spriteTable[layer][i]][5]);
                int textId = textParts[spriteTable[layer][i]][0];
                // Ids from 1000 choose one of two texts per variant: an even remainder adds 2, an
                // odd one 1, so 1000 with variant 1 gives 56 + 2 + 2 = 60.
                if (textId >= 1000) {
                    textId -= 1000;
                    textId = textId % 2 == 0 ? 2 : 1;
                    textId = 56 + variant * 2 + textId;
                }
                // Text 5 is followed by the MIDlet-Version application property.
                if (textId == 5) {
                    String baseText = Game.getText(5);
                    String displayText = new StringBuffer().append(baseText).append(" ").append(CMIDlet.instance.getAppProperty("MIDlet-Version")).toString();
                    Game.drawStringAt(displayText, activeGraphics, textParts[spriteTable[layer][i]][1], textParts[spriteTable[layer][i]][2], textParts[spriteTable[layer][i]][4]);
                } else if (textId == 13) {
                    String baseText = Game.getText(13);
                    String displayText = new StringBuffer().append(baseText).append(" ").append(saveData[variant]).toString();
                    Game.drawStringAt(displayText, activeGraphics, textParts[spriteTable[layer][i]][1], textParts[spriteTable[layer][i]][2], textParts[spriteTable[layer][i]][4]);
                } else {
                    // Later checks override earlier ones, so the highest of the four bits wins;
                    // e.g. flags 8 give text 38.
                    if (textId == 18) {
                        if ((flagBits[variant] & 1) == 1) {
                            textId = 35;
                        }
                        if ((flagBits[variant] & 2) >> 1 == 1) {
                            textId = 36;
                        }
                        if ((flagBits[variant] & 4) >> 2 == 1) {
                            textId = 37;
                        }
                        if ((flagBits[variant] & 8) >> 3 == 1) {
                            textId = 38;
                        }
                    } else if (textId == 4) {
                        // With no count left for the slot, text 29 is drawn wrapped in font page
                        // 1, 40 px higher, in place of text 4, and text 30 is left out below.
                        if (saveData[slot] <= 0) {
                            Game.setFontPage(1);
                            Game.drawWrapped(Game.getText(29), activeGraphics, textParts[spriteTable[layer][i]][1], textParts[spriteTable[layer][i]][2] - 40, textParts[spriteTable[layer][i]][3], textParts[spriteTable[layer][i]][4]);
                            ++i;
                            continue;
                        }
                    } else if (textId == 30) {
                        if (saveData[slot] <= 0) {
                            ++i;
                            continue;
                        }
                    }
                    // A positive width in the row means wrap to that width.
                    if (textParts[spriteTable[layer][i]][3] > 0) {
                        Game.drawGlyphs(textId, activeGraphics, textParts[spriteTable[layer][i]][1], textParts[spriteTable[layer][i]][2], textParts[spriteTable[layer][i]][3], textParts[spriteTable[layer][i]][4]);
                    } else {
                        Game.drawTextAt(textId, activeGraphics, textParts[spriteTable[layer][i]][1], textParts[spriteTable[layer][i]][2], textParts[spriteTable[layer][i]][4]);
                    }
                }
                ++i;
            }
        }
        if ((parts & 8) != 0) {
            // 255 marks a missing item. Anchor 36 puts the left item's bottom-left corner at hudX
            // from the left edge, and anchor 40 the right item's bottom-right corner at hudX from
            // the right.
            if (spriteTable[layer][3] != 255) {
                if (iconTable[spriteTable[layer][3]][0] == 0) {
                    Game.setFontPage(iconTable[spriteTable[layer][3]][2]);
                    Game.drawTextAt(iconTable[spriteTable[layer][3]][1], activeGraphics, hudX, 320 - hudHeight, 36);
                } else {
                    Image image = Game.getSprite(iconTable[spriteTable[layer][3]][1]);
                    activeGraphics.drawImage(image, hudX, 320 - Game.hudHeight, 36);
                }
            }
            if (spriteTable[layer][4] != 255) {
                if (iconTable[spriteTable[layer][4]][0] == 0) {
                    Game.setFontPage(iconTable[spriteTable[layer][4]][2]);
                    Game.drawTextAt(iconTable[spriteTable[layer][4]][1], activeGraphics, 240 - hudX, 320 - hudHeight, 40);
                } else {
                    Image image = Game.getSprite(iconTable[spriteTable[layer][4]][1]);
                    activeGraphics.drawImage(image, 240 - hudX, 320 - Game.hudHeight, 40);
                }
            }
        }
        if ((parts & 0x10) != 0) {
            if (spriteTable[layer][5] != 255) {
                // maxValue 0 hides the bar and avoids a division by zero. Example: width 100 with
                // value 6 of 15 fills 40 px inside a frame one pixel larger on every side.
                if (maxValue > 0) {
                    int barX = 120 - barTable[spriteTable[layer][5]][1] / 2;
                    int barY = barTable[spriteTable[layer][5]][0];
                    int barW = barTable[spriteTable[layer][5]][1];
                    int barH = barTable[spriteTable[layer][5]][2];
                    activeGraphics.setColor(barTable[spriteTable[layer][5]][3]);
                    activeGraphics.fillRect(barX - 1, barY - 1, barW + 2, barH + 2);
                    activeGraphics.setColor(barTable[spriteTable[layer][5]][4]);
                    activeGraphics.fillRect(barX, barY, barW * value / maxValue, barH);
                }
            }
            if (spriteTable[layer][6] != 255) {
                // slideOffset moves back and forth between 0 and the row's range by its step each
                // frame; the right arrow mirrors the left around the screen centre.
                if (slideDir == 1) {
                    if (slideOffset < scrollTable[spriteTable[layer][6]][1]) {
                        slideOffset += scrollTable[spriteTable[layer][6]][2];
                    } else {
                        slideDir = -slideDir;
                    }
                } else if (slideDir == -1) {
                    if (slideOffset > 0) {
                        slideOffset -= scrollTable[spriteTable[layer][6]][2];
                    } else {
                        slideDir = -slideDir;
                    }
                }
                int arrowX = scrollTable[spriteTable[layer][6]][0] + slideOffset;
                // The pressed picture shows in the frame the matching key bits arrive.
                if ((keysDown & 0x401) != 0) {
                    activeGraphics.drawImage(sprites[25], arrowX, 160, 6);
                } else {
                    activeGraphics.drawImage(sprites[24], arrowX, 160, 6);
                }
                if ((keysDown & 0x1002) != 0) {
                    activeGraphics.drawImage(sprites[23], 240 - arrowX, 160, 10);
                } else {
                    activeGraphics.drawImage(sprites[22], 240 - arrowX, 160, 10);
                }
            }
            // Drawn only in blinkPhase, so the panel flashes about every 700 ms.
            if (blinkPhase && spriteTable[layer][7] != 255) {
                int panelX = 120 - panelTable[spriteTable[layer][7]][3] / 2;
                int panelY = panelTable[spriteTable[layer][7]][2] - panelTable[spriteTable[layer][7]][4] / 2;
                int panelW = panelTable[spriteTable[layer][7]][3];
                int panelH = panelTable[spriteTable[layer][7]][4];
                activeGraphics.setColor(panelTable[spriteTable[layer][7]][6]);
                activeGraphics.fillRect(panelX, panelY, panelW, panelH);
                activeGraphics.setColor(panelTable[spriteTable[layer][7]][5]);
                activeGraphics.drawRect(panelX, panelY, panelW, panelH);
                Game.setFontPage(panelTable[spriteTable[layer][7]][1]);
                Game.drawGlyphs(panelTable[spriteTable[layer][7]][0], activeGraphics, 120, panelTable[spriteTable[layer][7]][2], panelW - 4, 3);
            }
        }
    }

    /**
     * Draws an overlay menu over the screen beneath it and reads its input. The stack top holds
     * the screen the menu was opened from; when that is pause menu 6 or 7, one entry deeper is
     * used, so menu 13 opened from a pause menu still shows the carousel or level screen behind
     * it.
     */
    private static void drawMenuPage(int page) {
        itemCount = menuLayouts[page].length - 1;
        int parentOffset = 0;
        if (navStack[stackTop - 0][0] == 6 || navStack[stackTop - 0][0] == 7) {
            ++parentOffset;
        }
        maxCursor = menuLayouts[page][itemCount];
        // Backgrounds are drawn without a focus frame and without reading their own input.
        if (navStack[stackTop - parentOffset][0] == 4) {
            Game.drawItemList(false);
        } else if (navStack[stackTop - parentOffset][0] == 5) {
            Game.drawLevelBar(false);
        } else if (navStack[stackTop - parentOffset][0] == 10) {
            Game.drawSaveSlots(false);
        } else if (navStack[stackTop - parentOffset][0] == 12) {
            Game.drawHeaderIfDirty();
        }
        activeGraphics.setClip(0, 0, 240, 320);
        activeGraphics.setColor(Game.bgColor);
        // The panel is menuHeight tall and centred vertically.
        activeGraphics.fillRect(0, (320 - menuHeight) / 2, 240, menuHeight);
        activeGraphics.setColor(Game.borderColor);
        activeGraphics.drawRect(0, (320 - menuHeight) / 2, 239, menuHeight);
        // Items are centred as a block; e.g. 3 items at lineStep 30 leave 230 px, so the first
        // starts at y 115.
        int freeSpace = 320 - itemCount * lineStep;
        int top = freeSpace / 2;
        int i = 0;
        while (i < itemCount) {
            if (cursor == i) {
                activeGraphics.setColor(selectColor);
                activeGraphics.fillRect((240 - selectWidth) / 2, top + i * lineStep, selectWidth, lineStep);
            }
            Game.setFontPage(menuFontPage);
            Game.drawTextAt(menuLayouts[page][i], activeGraphics, 120, top + i * lineStep, 17);
            ++i;
        }
        // Recorded for the confirm switch in handleInput.
        selectedId = menuLayouts[page][cursor];
        repaintNeeded = false;
        Game.handleInput();
    }

    /**
     * Full-screen list of trackIds entries shown through songIds, with text 34 at the bottom left.
     */
    private static void drawSongList() {
        itemCount = trackIds.length;
        activeGraphics.setColor(Game.bgColor);
        activeGraphics.fillRect(0, 0, 240, 320);
        int freeSpace = 320 - itemCount * lineStep;
        int top = freeSpace / 2;
        int i = 0;
        while (i < itemCount) {
            if (cursor == i) {
                activeGraphics.setColor(selectColor);
                activeGraphics.fillRect((240 - selectWidth) / 2, top + i * lineStep, selectWidth, lineStep);
            }
            Game.setFontPage(menuFontPage);
            Game.drawTextAt(songIds[trackIds[i]], activeGraphics, 120, top + i * lineStep, 17);
            ++i;
        }
        Game.drawTextAt(34, activeGraphics, 2, 320 - hudHeight, 36);
        selectedId = songIds[trackIds[cursor]];
        repaintNeeded = false;
        Game.handleInput();
    }

    /**
     * Same list drawn as an overlay. It is pushed from a menu, so the stack top holds that menu
     * and the screen to redraw behind is one entry deeper, or two when that menu was itself opened
     * from pause menu 6 or 7.
     */
    private static void drawStageList() {
        itemCount = trackIds.length;
        int parentOffset = 0;
        if (navStack[stackTop - 1 - 0][0] == 6 || navStack[stackTop - 1 - 0][0] == 7) {
            ++parentOffset;
        }
        if (navStack[stackTop - 1 - parentOffset][0] == 4) {
            Game.drawItemList(false);
        } else if (navStack[stackTop - 1 - parentOffset][0] == 5) {
            Game.drawLevelBar(false);
        } else if (navStack[stackTop - 1 - parentOffset][0] == 10) {
            Game.drawSaveSlots(false);
        } else if (navStack[stackTop - 1 - parentOffset][0] == 12) {
            Game.drawHeaderIfDirty();
        }
        activeGraphics.setClip(0, 0, 240, 320);
        activeGraphics.setColor(Game.bgColor);
        activeGraphics.fillRect(0, (320 - menuHeight) / 2, 240, menuHeight);
        activeGraphics.setColor(Game.borderColor);
        activeGraphics.drawRect(0, (320 - menuHeight) / 2, 239, menuHeight);
        int freeSpace = 320 - itemCount * lineStep;
        int top = freeSpace / 2;
        int i = 0;
        while (i < itemCount) {
            if (cursor == i) {
                activeGraphics.setColor(selectColor);
                activeGraphics.fillRect((240 - selectWidth) / 2, top + i * lineStep, selectWidth, lineStep);
            }
            Game.setFontPage(menuFontPage);
            Game.drawTextAt(songIds[trackIds[i]], activeGraphics, 120, top + i * lineStep, 17);
            ++i;
        }
        selectedId = songIds[trackIds[cursor]];
        repaintNeeded = false;
        Game.handleInput();
    }

    /**
     * Draws layer 8 once; the picture stays because later frames draw nothing over it. A bit 0x40
     * press pops both this screen and the menu that opened it.
     */
    private static void drawLoading() {
        if (stateStep == 0) {
            Game.drawLayer(8, 31, -1, 0, 0);
            ++stateStep;
        }
        Game.handleInput();
    }

    /**
     * Two-button slot screen over layer 5 with variant stateStep. As the active screen it redraws
     * only the button area between full repaints; as a background, with showCursor false, it draws
     * only on a full repaint and reads no input.
     */
    private static void drawSaveSlots(boolean showCursor) {
        if (!repaintNeeded) {
            if (!showCursor) return;
        }
        if (!repaintNeeded) {
            activeGraphics.setClip(120 - buttonWidth / 2 - 1, menuY, buttonWidth + 2, lineHeight * 2);
        } else {
            activeGraphics.setClip(0, 0, 240, 320);
        }
        Game.drawLayer(5, 31, stateStep, 0, 0);
        if (showCursor) {
            activeGraphics.setColor(Game.highlightColor);
            // The highlight is a highlightColor band with a textColor fill inset 2 px at top and
            // bottom, leaving two-pixel stripes.
            activeGraphics.fillRect(120 - buttonWidth / 2, cursor * lineHeight + menuY, buttonWidth, lineHeight);
            activeGraphics.setColor(Game.textColor);
            activeGraphics.fillRect(120 - buttonWidth / 2, cursor * lineHeight + menuY + 2, buttonWidth, lineHeight - 4);
        }
        Game.setFontPage(fontId);
        // Labels sit centred in their rows; anchor 17 is top and horizontal centre.
        int y = menuY + (lineHeight - charHeight) / 2;
        Game.drawTextAt(11, activeGraphics, 120, y, 17);
        y += lineHeight;
        Game.drawTextAt(12, activeGraphics, 120, y, 17);
        repaintNeeded = false;
        if (showCursor) {
            Game.handleInput();
        }
    }

    /**
     * Frees the asset groups one per frame while layer 6 shows a bar filling with frameCounter out
     * of 24, then creates the module for the chosen slot, waits 3000 ms, blanks the screen and
     * hands over.
     */
    private static void drawCredits() {
        activeGraphics.setClip(0, 0, 240, 320);
        if (stateStep < 3) {
            // From step 3 only part 16 is drawn, and from step 5 nothing of the layer.
            Game.drawLayer(6, 31, frameCounter, 24, frameCounter);
        } else if (stateStep < 5) {
            Game.drawLayer(6, 16, frameCounter, 24, frameCounter);
        }
        switch (stateStep) {
            case 0: {
                ++stateStep;
                Game.loadAssets(6, false);
                return;
            }
            case 1: {
                ++stateStep;
                Game.loadAssets(4, false);
                return;
            }
            case 2: {
                ++stateStep;
                Game.loadAssets(3, false);
                return;
            }
            case 3: {
                ++stateStep;
                Game.loadAssets(2, false);
                // The URL is looked up now, while strings are still loaded, because loadAssets(1,
                // false) just below frees them; openUrlAndExit keeps this value when its own
                // lookup gives null.
                Game.platformUrl = ((MIDlet)CMIDlet.instance).getAppProperty(new StringBuffer().append("Full-Version-URL-").append(Game.getText(61 + slot)).toString());
                Game.loadAssets(1, false);
                return;
            }
            case 4: {
                // pushState zeroed frameCounter on entry, so the bar has had at least 24 frames to
                // fill.
                if (frameCounter < 24) return;
                ++stateStep;
                stateTimer = 0;
                Game.loadModule(0);
                return;
            }
            case 5: {
                stateTimer += frameDelta;
                if (!Game.isTimeUp(stateTimer, 3000)) return;
                ++stateStep;
                activeGraphics.setColor(0);
                activeGraphics.fillRect(0, 0, 240, 320);
                return;
            }
            case 6: {
                // Sets exitRequested, so the frame loop ends after this frame.
                Game.loadModule(1);
                return;
            }
        }
    }

    /**
     * Reached through enterAssetLoader: reloads strings and fonts, then the pictures layer 7 needs
     * for the chosen slot, and pushes slot screen 12.
     */
    private static void drawAssetLoader() {
        activeGraphics.setColor(0);
        activeGraphics.fillRect(0, 0, 240, 320);
        switch (stateStep) {
            case 0: {
                Game.loadAssets(1, true);
                ++stateStep;
                return;
            }
            case 1: {
                Game.loadAssets(2, true);
                ++stateStep;
                return;
            }
            case 2: {
                Game.openResource("/spr", true);
                int i = 9;
                while (i < 9 + spriteTable[7][8]) {
                    int spriteIndex = spriteParts[spriteTable[7][i]][0];
                    // Same variant remap as drawLayer, so the pictures loaded are the ones
                    // drawLayer will ask for.
                    if (slot != -1) {
                        if (spriteIndex < 15) {
                            spriteIndex = spriteIndex / 5 * 5 + slot;
                        }
                    }
                    // Indexes below 15 are /pic entries of the same number; others are /spr
                    // entries 20 lower, e.g. sprite 27 is entry 7.
                    if (spriteIndex < 15) {
                        Game.openResource("/pic", true);
                        Game.sprites[spriteIndex] = Game.loadSprite(spriteIndex);
                        Game.releaseResources();
                    } else {
                        Game.openResource("/spr", true);
                        Game.sprites[spriteIndex] = Game.loadSprite(spriteIndex - 20);
                        Game.releaseResources();
                    }
                    ++i;
                }
                Game.releaseResources();
                ++stateStep;
                return;
            }
            case 3: {
                ++stateStep;
                return;
            }
            case 4: {
                Game.pushState(12, 0, 0);
                return;
            }
        }
    }

    /**
     * Level screen with three pages that cross-fade when changed; otherwise it draws the current
     * page and reads input.
     */
    private static void drawTransition() {
        // stateStep -1 means a fade is running: each frame repaints the outgoing page and blends
        // the incoming one over it at fadeLevel, and when fadeLevel reaches 255 the page index is
        // restored.
        if (stateStep == -1) {
            if (fadeLevel == 255) {
                // Moving forward, cursor holds the outgoing page and is advanced once; moving back
                // it already holds the incoming page. Example forward from page 2: cursor 2
                // becomes 0.
                stateStep = cursor;
                if (transitionData[0] > 0) {
                    ++stateStep;
                    stateStep %= 3;
                }
                cursor = 0;
                transitionData = null;
                pixelBuffers = null;
                return;
            }
            Game.activeGraphics.setClip(0, 0, 240, 320);
            Game.activeGraphics.drawImage(transitionImage, 0, 0, 0);
            Game.recolorSprite(1, fadeLevel);
            // Drawn alphas are 31, 62 and so on up to 248, then 255, so the blend lasts nine
            // frames and ends on the tenth.
            fadeLevel += 31;
            if (fadeLevel > 255) {
                fadeLevel = 255;
            }
            Game.activeGraphics.drawRGB(pixelBuffers[1], 0, transitionImage.getWidth(), 0, 0, transitionImage.getWidth(), transitionImage.getHeight(), true);
            return;
        }
        // A nonzero cursor is the direction handleInput set on a left or right press; stateStep
        // already holds the new page.
        if (cursor != 0) {
            transitionData = new int[4];
            transitionData[0] = cursor;
            transitionData[1] -= 30;
            // Works out the outgoing page from the new one: one back when moving forward, one
            // ahead when moving back, wrapping over three pages.
            cursor = stateStep;
            if (transitionData[0] > 0) {
                transitionData[3] = cursor;
                --cursor;
                cursor = (cursor + 3) % 3;
                transitionData[2] = cursor;
            } else {
                transitionData[3] = cursor;
                transitionData[2] = (cursor + 1) % 3;
            }
            // Without the off-screen images the fade is skipped by starting at 255.
            if (frameImage != null) {
                if (transitionImage != null) {
                    Game.activeGraphics.setClip(0, 0, 240, 320);
                    fadeLevel = 31;
                    pixelBuffers = new int[2][];
                    Graphics oldG = activeGraphics;
                    activeGraphics = transitionGraphics;
                    pixelBuffers[1] = new int[transitionImage.getWidth() * transitionImage.getHeight()];
                    if (pixelBuffers[1] == null) {
                        fadeLevel = 255;
                        return;
                    }
                    // The incoming page is drawn first and its pixels captured, then the outgoing
                    // page is drawn over it so transitionImage ends up holding the outgoing
                    // picture; only parts 1 to 4 are drawn.
                    if (transitionData[3] < 2) {
                        Game.drawLayer(3, 7, transitionData[3], 0, 0);
                    } else {
                        Game.drawLayer(levelIds[transitionData[3] - 2], 7, 0, 0, 0);
                    }
                    transitionImage.getRGB(pixelBuffers[1], 0, transitionImage.getWidth(), 0, 0, transitionImage.getWidth(), transitionImage.getHeight());
                    if (transitionData[2] < 2) {
                        Game.drawLayer(3, 7, transitionData[2], 0, 0);
                    } else {
                        Game.drawLayer(levelIds[transitionData[2] - 2], 7, 0, 0, 0);
                    }
                    activeGraphics = oldG;
                    Game.activeGraphics.drawImage(transitionImage, 0, 0, 0);
                } else {
                    fadeLevel = 255;
                }
            } else {
                fadeLevel = 255;
            }
            stateStep = -1;
            return;
        }
        Game.drawLevelBar(true);
        Game.handleInput();
    }

    /**
     * Pages 0 and 1 are layer 3 with the page as variant; pages from 2 use levelIds. Without
     * breathing, part 16 is left out so the page can serve as a background.
     */
    private static void drawLevelBar(boolean breathing) {
        int parts = 31;
        if (!breathing) {
            parts = 15;
        }
        if (stateStep < 2) {
            Game.drawLayer(3, parts, stateStep, 0, 0);
            return;
        }
        Game.drawLayer(levelIds[stateStep - 2], parts, -1, 0, 0);
    }

    /**
     * Sets the alpha of every pixel that is not fully transparent to alphaStep and keeps fully
     * transparent ones at zero; e.g. 0xFF123456 with 62 becomes 0x3E123456.
     */
    private static void recolorSprite(int spriteIndex, int alphaStep) {
        if (pixelBuffers[spriteIndex] == null) {
            return;
        }
        int i = 0;
        while (i < pixelBuffers[spriteIndex].length) {
            int rgb = pixelBuffers[spriteIndex][i] & 0xFFFFFF;
            int alpha = pixelBuffers[spriteIndex][i] & 0xFF000000;
            if (alpha != 0) {
                pixelBuffers[spriteIndex][i] = rgb + (alphaStep << 24);
            }
            ++i;
        }
    }

    private static void setFontPage(int page) {
        fontPage = page;
    }

    /**
     * Saves the current screen, step and cursor, then enters the new one; the zeroed frameCounter,
     * full clip and repaint flag give the new screen a full first frame.
     */
    private static void pushState(int state, int step, int cursorPos) {
        navStack[++stackTop][0] = screenState;
        navStack[stackTop][1] = stateStep;
        navStack[stackTop][2] = cursor;
        screenState = state;
        stateStep = step;
        cursor = cursorPos;
        frameCounter = 0;
        repaintNeeded = true;
        activeGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Restores the top entry and drops it; with one entry or none it changes nothing and returns
     * false, so entry 0 is never restored.
     */
    private static boolean popState() {
        if (stackTop > 0) {
            screenState = navStack[stackTop][0];
            stateStep = navStack[stackTop][1];
            cursor = navStack[stackTop--][2];
            repaintNeeded = true;
            activeGraphics.setClip(0, 0, 240, 320);
            return true;
        }
        return false;
    }

    /**
     * Mode 0 fills one colour; mode 1 draws a top-to-bottom gradient line by line; mode 2 uses
     * half as many steps, drawing each line from top and bottom at once so both edges start at
     * fromColor and meet near toColor in the middle. Other modes draw nothing.
     */
    private static void fillBackdrop(Graphics g, int mode, int fromColor, int toColor) {
        if (mode == 0) {
            g.setColor(fromColor);
            g.fillRect(0, 0, 240, 320);
            return;
        }
        if (mode == 1 || mode == 2) {
            int red;
            // Each channel is held with 16 fraction bits so small per-line steps build up.
            int startR = (fromColor >> 16 & 255) << 16;
            int startG = (fromColor >> 8 & 255) << 16;
            int startB = (fromColor >> 0 & 255) << 16;
            int endR = (toColor >> 16 & 255) << 16;
            int endG = (toColor >> 8 & 255) << 16;
            int endB = (toColor >> 0 & 255) << 16;
            int stepR = (endR - startR) * mode / 320;
            int stepG = (endG - startG) * mode / 320;
            int stepB = (endB - startB) * mode / 320;
            int i = 0;
            while (i <= 320 / mode) {
                // Red already sits at bits 16 to 23; green and blue are shifted down by 8 and 16.
                red = startR + i * stepR >> 0 & 0xFF0000;
                int green = startG + i * stepG >> 8 & 0xFF00;
                int blue = startB + i * stepB >> 16 & 0xFF;
                g.setColor(red + green + blue);
                g.drawLine(0, i, 240, i);
                if (mode == 2) {
                    g.drawLine(0, 320 - i, 240, 320 - i);
                }
                ++i;
            }
        }
    }

    /**
     * Acts on this frame's key bits for the current screen. The masks combine keyMask results:
     * 0x104 is code -1 or KEY_NUM2, 0x4008 code -2 or KEY_NUM8, 0x401 code -3 or KEY_NUM4, 0x1002
     * code -4 or KEY_NUM6, 0x810 code -5 or KEY_NUM5; 0x20 is code -6 and 0x40 code -7. Moves read
     * keysDown, confirmations mostly keysPressed.
     */
    private static void handleInput() {
        handled: switch (screenState) {
            case 1: 
            case 8: {
                if ((keysDown & 0x104) != 0) {
                    Game.playSound(1);
                    // Moving up from maxCursor wraps to the last item; e.g. with 5 items and
                    // maxCursor 0, cursor 0 goes to 4.
                    cursor = cursor > Game.maxCursor ? --cursor : Game.itemCount - 1;
                    // The old strings are dropped first because loadTextData ignores new data
                    // while any is loaded; the strings then follow the highlighted row, from /str
                    // entry 2 plus cursor.
                    textData = null;
                    textOffsets = null;
                    Game.openResource("/str", true);
                    savedCursor = (byte)cursor;
                    Game.loadTextData(Game.readResource(2 + (savedCursor != -1 ? savedCursor : (byte)0), false), null);
                    Game.releaseResources();
                    repaintNeeded = true;
                }
                if ((keysDown & 0x4008) != 0) {
                    Game.playSound(1);
                    cursor = cursor < Game.itemCount - 1 ? ++cursor : Game.maxCursor;
                    textData = null;
                    textOffsets = null;
                    Game.openResource("/str", true);
                    savedCursor = (byte)cursor;
                    Game.loadTextData(Game.readResource(2 + (savedCursor != -1 ? savedCursor : (byte)0), false), null);
                    Game.releaseResources();
                    repaintNeeded = true;
                }
                // 0x830 adds code -6 to the confirm pair. The choice is saved, then list 1 returns
                // straight to the main menu and list 8 pops back to its menu.
                if ((keysPressed & 0x830) != 0) {
                    savedCursor = (byte)cursor;
                    Game.saveSlot();
                    Game.playSound(0);
                    if (screenState == 1) {
                        screenState = 2;
                        return;
                    }
                    Game.popState();
                    return;
                }
                break;
            }
            case 2: {
                if ((keysDown & 0x20) == 0 && (keysDown & 0x40) == 0) break;
                // Sound is on only when code -6 is a new press this frame; code -7 alone turns it
                // off.
                soundEnabled = (keysPressed & 0x20) != 0;
                Game.pushState(3, 0, 0);
                return;
            }
            case 4: {
                if ((keysDown & 0x104) != 0) {
                    Game.playSound(1);
                    // stateStep 1 makes drawCarousel recompute the marquee for the new row.
                    stateStep = 1;
                    if (cursor > 0) {
                        --cursor;
                        // Keeps the cursor within the three visible rows; with cursor capped at 2,
                        // listScroll stays 0.
                        if (cursor < listScroll) {
                            listScroll = cursor;
                        }
                    }
                }
                if ((keysDown & 0x4008) != 0) {
                    Game.playSound(1);
                    stateStep = 1;
                    if (cursor < 2) {
                        ++cursor;
                        if (cursor >= listScroll + 3) {
                            ++listScroll;
                        }
                    }
                }
                // Confirm opens level screen 5 on the page of the selected row; the carousel is
                // saved at step 0 so it measures its labels again on return.
                if ((keysPressed & 0x810) != 0) {
                    Game.playSound(0);
                    Game.resetState();
                    Game.pushState(5, cursor, 0);
                    cursor = 0;
                }
                // Code -6 opens pause menu 6, again saving the carousel at step 0.
                if ((keysPressed & 0x20) != 0) {
                    Game.resetState();
                    Game.pushState(6, stateStep, 0);
                    return;
                }
                break;
            }
            case 5: {
                if ((keysDown & 0x401) != 0) {
                    Game.playSound(1);
                    // cursor -1 or 1 tells drawTransition the direction; pages wrap over 0 to 2.
                    cursor = -1;
                    stateStep = stateStep > 0 ? --stateStep : 2;
                }
                if ((keysDown & 0x1002) != 0) {
                    Game.playSound(1);
                    cursor = 1;
                    stateStep = stateStep < 2 ? ++stateStep : 0;
                }
                // A new code -6 press opens pause menu 7; otherwise, on page 2, either key asks
                // run to open the property named URL-EMOCION.
                if ((keysDown & 0x20) != 0 || (keysDown & 0x40) != 0) {
                    if ((keysPressed & 0x20) != 0) {
                        Game.pushState(7, stateStep, 0);
                    } else if (stateStep == 2) {
                        pendingUrlKey = "URL-EMOCION";
                    }
                }
                // Confirm on pages 0 and 1 opens slot screen 10 for that page; on page 2 it asks
                // run to open the property named by text 63.
                if ((keysPressed & 0x810) != 0) {
                    Game.playSound(0);
                    if (stateStep < 2) {
                        Game.pushState(10, stateStep, 0);
                        return;
                    }
                    urlPending = true;
                    return;
                }
                break;
            }
            case 6: 
            case 7: 
            case 13: {
                if ((keysDown & 0x104) != 0) {
                    Game.playSound(1);
                    cursor = cursor > Game.maxCursor ? --cursor : Game.itemCount - 1;
                }
                if ((keysDown & 0x4008) != 0) {
                    Game.playSound(1);
                    cursor = cursor < Game.itemCount - 1 ? ++cursor : Game.maxCursor;
                }
                // Acts on the text id under the cursor: 21 ends the loop, 22 and 24 close the
                // menu, 25 opens screen 9, 26 pops until the carousel is back, 27 opens menu 13 at
                // item 2, and 41 opens list 8 at the saved choice.
                if ((keysPressed & 0x810) != 0) {
                    Game.playSound(0);
                    switch (selectedId) {
                        case 21: {
                            exitRequested = true;
                            break;
                        }
                        case 22: {
                            Game.popState();
                            break handled;
                        }
                        case 24: {
                            Game.popState();
                            break handled;
                        }
                        case 25: {
                            Game.pushState(9, 0, 0);
                            break handled;
                        }
                        case 26: {
                            // Needs state 4 somewhere below on the stack; each pop restores one
                            // entry.
                            do {
                                Game.popState();
                            } while (screenState != 4);
                            break handled;
                        }
                        case 27: {
                            Game.pushState(13, stateStep, 2);
                            break handled;
                        }
                        case 41: {
                            Game.pushState(8, stateStep, savedCursor != -1 ? savedCursor : 0);
                            break handled;
                        }
                        default: {
                            break;
                        }
                    }
                    return;
                }
                break;
            }
            case 9: {
                if ((keysPressed & 0x40) != 0) {
                    // Pops screen 9 and the menu beneath it.
                    Game.popState();
                    Game.popState();
                    return;
                }
                break;
            }
            case 10: {
                if ((keysDown & 0x104) != 0) {
                    Game.playSound(1);
                    // The two buttons wrap around each other.
                    cursor = cursor > 0 ? --cursor : 1;
                }
                if ((keysDown & 0x4008) != 0) {
                    Game.playSound(1);
                    cursor = cursor < 1 ? ++cursor : 0;
                }
                if ((keysPressed & 0x20) != 0) {
                    Game.pushState(7, stateStep, 0);
                }
                if ((keysPressed & 0x810) != 0) {
                    Game.playSound(0);
                    // The level page the slot screen was opened for becomes the slot.
                    slot = stateStep;
                    // The first button asks run to open the full-version URL; the second starts
                    // the slot when its count is above zero and otherwise shows screen 12.
                    if (cursor == 0) {
                        quitPending = true;
                        return;
                    }
                    if (saveData[slot] <= 0) {
                        Game.pushState(12, stateStep, 0);
                        return;
                    }
                    Game.pushState(11, 0, 0);
                    return;
                }
                break;
            }
            case 12: {
                if ((keysPressed & 0x40) != 0) {
                    Game.pushState(13, 0, 2);
                }
                if ((keysPressed & 0x20) != 0) {
                    Game.playSound(0);
                    pendingUrlKey = "URL-GLSHOP";
                }
                if ((keysPressed & 0x810) != 0) {
                    Game.playSound(0);
                    quitPending = true;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Builds the property name from text 61 plus slot; when that lookup gives null the value
     * stored earlier in platformUrl is kept. The application ends whether or not the request
     * succeeds.
     */
    private static void openUrlAndExit() {
        String url;
        if ((url = ((MIDlet)CMIDlet.instance).getAppProperty(new StringBuffer().append("Full-Version-URL-").append(Game.getText(61 + slot)).toString())) != null) {
            platformUrl = url;
        }
        try {
            // Set before the request so the hideNotify it causes returns without pushing a pause
            // menu.
            urlOpened = true;
            ((MIDlet)CMIDlet.instance).platformRequest(platformUrl);
        }
        catch (Exception exception) {
        }
        CMIDlet.instance.destroyApp(true);
    }

    /**
     * With no key the property name is text 63; otherwise the key itself names the property. The
     * application then ends.
     */
    private static void openUrl(String key) {
        if (key == null) {
            platformUrl = ((MIDlet)CMIDlet.instance).getAppProperty(Game.getText(63));
        } else {
            platformUrl = ((MIDlet)CMIDlet.instance).getAppProperty(key);
        }
        try {
            urlOpened = true;
            ((MIDlet)CMIDlet.instance).platformRequest(platformUrl);
        }
        catch (Exception exception) {
        }
        CMIDlet.instance.destroyApp(true);
    }

    /**
     * Phase 0 creates the module for the slot; phase 1 blanks the screen, ends the frame loop,
     * moves to state 15 so show and pause do nothing, and shows it. Example: slot 1 with phase 1
     * gives case 3. Slots other than 0 and 1 start nothing.
     */
    private static void loadModule(int phase) {
        if (phase == 1) {
            activeGraphics.setColor(0);
            activeGraphics.fillRect(0, 0, 240, 320);
            exitRequested = true;
            screenState = 15;
        }
        switch (2 * slot + phase) {
            case 0: {
                tracker = new ScreenManager();
                break;
            }
            case 1: {
                ScreenManager.show();
                break;
            }
            case 2: {
                options = new OptionStore();
                break;
            }
            case 3: {
                OptionStore.show();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The next paint runs drawAssetLoader from its first step.
     */
    public static void enterAssetLoader() {
        screenState = 14;
        stateStep = 0;
    }

    /**
     * Marks screen 12 and opens the full-version URL at once, ending the application.
     */
    public static void enterExitScreen() {
        screenState = 12;
        urlOpened = false;
        Game.openUrlAndExit();
    }

    private static void resetState() {
        stateStep = 0;
    }

    /**
     * Finds string textId through textOffsets; e.g. with offsets {4, 9} string 1 starts at byte 4
     * and is 9 - 4 - 1 = 4 bytes long, leaving out its zero terminator. Empty strings draw
     * nothing.
     */
    private static void drawTextAt(int textId, Graphics g, int x, int y, int anchor) {
        int start = textId == 0 ? 0 : textOffsets[textId - 1] & 0xFFFF;
        int length;
        if ((length = (textOffsets[textId] & 0xFFFF) - start - 1) == 0) return;
        Game.drawBytesAt(textData, start, length, g, x, y, anchor);
    }

    /**
     * Same lookup as drawTextAt, drawn wrapped to width.
     */
    private static void drawGlyphs(int textId, Graphics g, int x, int y, int width, int anchor) {
        int start = textId == 0 ? 0 : textOffsets[textId - 1] & 0xFFFF;
        int length = (textOffsets[textId] & 0xFFFF) - start - 1;
        Game.drawWrappedBytes(textData, start, length, g, x, y, width, anchor);
    }

    /**
     * Strings become Latin-1 bytes so each character indexes glyphs like loaded text does; an
     * encoding failure draws nothing.
     */
    private static void drawWrapped(String s, Graphics g, int x, int y, int width, int anchor) {
        try {
            byte[] bytes = s.getBytes("ISO-8859-1");
            Game.drawWrappedBytes(bytes, 0, bytes.length, g, x, y, width, anchor);
        }
        catch (Exception exception) {
            return;
        }
    }

    private static void drawStringAt(String s, Graphics g, int x, int y, int anchor) {
        try {
            byte[] bytes = s.getBytes("ISO-8859-1");
            Game.drawBytesAt(bytes, 0, bytes.length, g, x, y, anchor);
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Copies the text into a new buffer, turning the last space before an overflow into a line
     * break, then draws the copy. lineWidths[0] tracks the current line and lineWidth the width
     * since the last space, which becomes the new line's width after a break. A break needs a
     * space after the line start, so one word wider than width stays on its line.
     */
    private static void drawWrappedBytes(byte[] src, int srcOffset, int srcLen, Graphics g, int x, int y, int width, int anchor) {
        if (srcLen == 0) {
            return;
        }
        byte[] wrapped = new byte[srcLen * 2];
        int outCursor = 0;
        int lineStart = srcOffset;
        int lastSpace = srcOffset;
        int lineWidth = 0;
        lineWidths[0] = 0;
        int inCursor = srcOffset;
        while (inCursor < srcOffset + srcLen) {
            int glyph = src[inCursor] & 0xFF;
            if (glyph == 10) {
                lineWidths[0] = 0;
                lineWidth = 0;
            } else if (glyph != 1 && glyph != 0) {
                if (glyph == 32) {
                    lastSpace = inCursor;
                    lineWidths[0] = lineWidths[0] - charGap;
                    lineWidth = 0;
                } else {
                    lineWidth += glyphs[glyph][2] + charGap;
                }
                // Breaks when the next glyph would pass width and the current line holds a space;
                // the text up to the space is copied and the space itself becomes the newline.
                if ((lineWidths[0] + glyphs[glyph][2] > width ? true : false) & (lastSpace > lineStart ? true : false)) {
                    System.arraycopy(src, lineStart, wrapped, outCursor, lastSpace - lineStart);
                    outCursor += lastSpace - lineStart;
                    lineStart = lastSpace++ + 1;
                    wrapped[outCursor++] = 10;
                    lineWidths[0] = lineWidth;
                }
                lineWidths[0] = lineWidths[0] + glyphs[glyph][2] + charGap;
            }
            ++inCursor;
        }
        // Copies the tail after the last break.
        if (inCursor > lineStart) {
            System.arraycopy(src, lineStart, wrapped, outCursor, inCursor - lineStart);
            outCursor += inCursor - lineStart;
        }
        // The copy ends with a zero byte.
        wrapped[outCursor++] = 0;
        Game.drawBytesAt(wrapped, 0, outCursor, g, x, y, anchor);
    }

    /**
     * First pass measures each line into lineWidths and sets textMaxWidth and textBlockHeight; the
     * second places each line by the anchor and draws glyph cells from the current font sheet.
     */
    private static void drawBytesAt(byte[] src, int srcOffset, int srcLen, Graphics g, int x, int y, int anchor) {
        int lineIndex = 0;
        int startingNewLine = 1;
        lineWidths[0] = 0;
        textMaxWidth = 0;
        int measureCursor = srcOffset;
        while (measureCursor < srcOffset + srcLen) {
            int glyph = src[measureCursor] & 0xFF;
            // A newline closes the line: its trailing gap is removed and the widest line kept.
            if (glyph == 10 && lineIndex < 30) {
                lineWidths[lineIndex] = lineWidths[lineIndex] - charGap;
                if (lineWidths[lineIndex] > textMaxWidth) {
                    textMaxWidth = lineWidths[lineIndex];
                }
                ++lineIndex;
                lineWidths[lineIndex] = 0;
            } else if (glyph != 0 && glyph != 1) {
                // A space contributes its width without a trailing gap.
                if (glyph == 32) {
                    lineWidths[lineIndex] = lineWidths[lineIndex] - charGap;
                }
                lineWidths[lineIndex] = lineWidths[lineIndex] + glyphs[glyph][2] + charGap;
            }
            ++measureCursor;
        }
        lineWidths[lineIndex] = lineWidths[lineIndex] - charGap;
        if (lineWidths[lineIndex] > textMaxWidth) {
            textMaxWidth = lineWidths[lineIndex];
        }
        // Example: two lines of height 12 with lineGap 2 give 26.
        textBlockHeight = (lineIndex + 1) * charHeight + lineIndex * lineGap;
        if (measureOnly) {
            measureOnly = false;
            return;
        }
        lineIndex = 0;
        // Vertical anchor bits: 32 moves the block up by its height, 2 centres it on y.
        if ((anchor & 0x20) != 0) {
            y -= textBlockHeight;
        } else if ((anchor & 2) != 0) {
            y -= textBlockHeight >> 1;
        }
        int penX = x;
        int drawCursor = srcOffset;
        while (drawCursor < srcOffset + srcLen) {
            int glyph = src[drawCursor] & 0xFF;
            if (startingNewLine != 0) {
                penX = x;
                // Horizontal anchor bits apply per line: 8 right-aligns at x, 1 centres on x.
                if ((anchor & 8) != 0) {
                    penX -= lineWidths[lineIndex];
                } else if ((anchor & 1) != 0) {
                    penX -= lineWidths[lineIndex] >> 1;
                }
                startingNewLine = 0;
            }
            if (glyph == 10 && lineIndex < 30) {
                y += charHeight + lineGap;
                ++lineIndex;
                startingNewLine = 1;
            } else if (glyph == 0) {
                // a zero byte is followed by the font page to switch to
                ++drawCursor;
                fontPage = src[drawCursor] & 0xFF;
            } else {
                if (glyph == 32) {
                    penX -= charGap;
                }
                // Glyphs 130 and 131 are drawn 2 px lower.
                if (glyph == 130 || glyph == 131) {
                    y += 2;
                }
                // Glyphs not wholly inside the current clip are skipped, but the pen still
                // advances.
                if (Game.clipContains(penX, y, glyphs[glyph][2], glyphs[glyph][3])) {
                    Game.drawImageClip(g, fontImages[fontPage], glyphs[glyph][0], glyphs[glyph][1], glyphs[glyph][2], glyphs[glyph][3], penX, y);
                }
                if (glyph == 130 || glyph == 131) {
                    y -= 2;
                }
                penX += glyphs[glyph][2] + charGap;
                Game.restoreClip();
            }
            ++drawCursor;
        }
    }

    /**
     * Saves the clip and, when the glyph box lies inside it with one pixel of slack at top and
     * bottom, narrows the clip to that box.
     */
    private static boolean clipContains(int x, int y, int w, int h) {
        clipX = activeGraphics.getClipX();
        clipY = activeGraphics.getClipY();
        clipW = activeGraphics.getClipWidth();
        clipH = activeGraphics.getClipHeight();
        if (clipX + clipW < x + w || x < clipX || y < clipY - 1 || clipY + clipH + 1 < y + h) {
            return false;
        }
        activeGraphics.setClip(x, y, w, h);
        return true;
    }

    private static void restoreClip() {
        activeGraphics.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Offsets the sheet so the glyph cell at srcX, srcY lands at dstX, dstY, and the clip cuts
     * away the rest; anchor 20 is top-left.
     */
    private static void drawImageClip(Graphics g, Image img, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        g.setClip(dstX, dstY, w, h);
        g.drawImage(img, dstX - srcX, dstY - srcY, 20);
    }

    /**
     * Keeps the first data given: once text is loaded further calls return false, so callers null
     * textData first. Lower-case ASCII letters and Latin-1 bytes 224 to 254 except 247 are shifted
     * down by 32 to their upper-case forms.
     */
    private static boolean loadTextData(byte[] data, byte[] offsetBlob) {
        if (data == null) {
            throw new IllegalArgumentException();
        }
        if (textData != null) {
            return false;
        }
        textData = data;
        int i = 0;
        while (i < textData.length) {
            if (textData[i] > 96 && textData[i] < 123 || textData[i] > -33 && textData[i] < -1 && textData[i] != -9) {
                Game.textData[i] = (byte)(Game.textData[i] - 32);
            }
            ++i;
        }
        // An offset blob holds a 16-bit little-endian count and that many 16-bit little-endian end
        // positions; without one they are found by scanning for zeros.
        if (offsetBlob != null) {
            int stringCount = (offsetBlob[0] & 0xFF) + ((offsetBlob[1] & 0xFF) << 8);
            textOffsets = new short[stringCount];
            int stringIndex = 0;
            while (stringIndex < stringCount) {
                textOffsets[stringIndex] = (short)((offsetBlob[stringIndex * 2 + 2] & 0xFF) + ((offsetBlob[stringIndex * 2 + 3] & 0xFF) << 8));
                ++stringIndex;
            }
        } else {
            Game.buildOffsets();
        }
        return true;
    }

    /**
     * Counts zero terminators, then records the position after each; e.g. bytes A B 0 C 0 give
     * offsets {3, 5}.
     */
    private static void buildOffsets() {
        int stringCount = 0;
        int i = 0;
        while (i < textData.length) {
            if (textData[i] == 0) {
                ++stringCount;
            }
            ++i;
        }
        textOffsets = new short[stringCount];
        stringCount = 0;
        int pos = 0;
        while (pos < textData.length) {
            if (textData[pos] == 0) {
                textOffsets[stringCount++] = (short)(pos + 1);
            }
            ++pos;
        }
    }

    /**
     * Missing text, an out-of-range id and an empty string all give an empty string.
     */
    private static String getText(int textId) {
        if (textData == null) return "";
        if (textId < 0) return "";
        if (textId >= textOffsets.length) return "";
        int start = textId == 0 ? 0 : textOffsets[textId - 1] & 0xFFFF;
        int length;
        if ((length = (textOffsets[textId] & 0xFFFF) - start - 1) == 0) {
            return "";
        }
        String s = "";
        try {
            s = new String(textData, start, length, "ISO-8859-1");
        }
        catch (Exception exception) {
        }
        return s;
    }

    /**
     * Reads a packed resource header: a 16-bit little-endian count and that many 32-bit
     * little-endian offsets into the data after the header. The last offset marks the end, so
     * count minus one entries are readable. With preloadAll every entry is read into resCache. Any
     * failure, such as a missing resource, returns false.
     */
    private static boolean openResource(String name, boolean preloadAll) {
        Game.releaseResources();
        resName = name;
        try {
            System.gc();
            // Looked up through the String class; a name starting with a slash resolves from the
            // root of the class path.
            InputStream in = "a".getClass().getResourceAsStream(name);
            System.gc();
            resCount = in.read() & 0xFF;
            resCount += (in.read() & 0xFF) << 8;
            resOffsets = new int[resCount];
            int i = 0;
            while (i < resCount) {
                resOffsets[i] = in.read() & 0xFF;
                resOffsets[i] += (in.read() & 0xFF) << 8;
                resOffsets[i] += (in.read() & 0xFF) << 16;
                resOffsets[i] += (in.read() & 0xFF) << 24;
                ++i;
            }
            if (preloadAll) {
                resCache = new byte[resCount][];
                int entry = 0;
                // Entries are read in order; an entry of size zero leaves a null slot.
                while (entry < resCount - 1) {
                    int size;
                    if ((size = resOffsets[entry + 1] - resOffsets[entry]) > 0) {
                        resCache[entry] = new byte[size];
                        in.read(resCache[entry]);
                    }
                    ++entry;
                }
            }
            in.close();
            System.gc();
        }
        catch (Exception exception) {
            return false;
        }
        return true;
    }

    private static void releaseResources() {
        resName = null;
        resOffsets = null;
        resCache = null;
        resCount = 0;
        System.gc();
    }

    /**
     * Returns entry resourceId of the open file, or null when it is out of range or empty. From
     * the cache it returns the shared array unless copy is set; otherwise it reopens the file and
     * skips the header plus the entry's offset.
     */
    private static byte[] readResource(int resourceId, boolean copy) {
        if (resourceId < 0) return null;
        if (resourceId >= resCount - 1) return null;
        int size;
        if ((size = resOffsets[resourceId + 1] - resOffsets[resourceId]) == 0) {
            return null;
        }
        if (resCache != null) {
            if (copy) {
                byte[] copyData = new byte[size];
                System.arraycopy(resCache[resourceId], 0, copyData, 0, size);
                return copyData;
            }
            return resCache[resourceId];
        }
        byte[] data = null;
        try {
            InputStream in = null;
            (in = "a".getClass().getResourceAsStream(resName)).skip(2 + 4 * resCount + resOffsets[resourceId]);
            data = new byte[size];
            in.read(data);
            in.close();
        }
        catch (Exception exception) {
        }
        System.gc();
        return data;
    }

    /**
     * Little-endian 32-bit read at readPos; e.g. bytes 01 02 00 00 give 513.
     */
    private static int readInt(byte[] data) {
        int value = 0;
        try {
            value = (value = (value = (value = data[readPos++] & 0xFF) + ((data[readPos++] & 0xFF) << 8)) + ((data[readPos++] & 0xFF) << 16)) + ((data[readPos++] & 0xFF) << 24);
        }
        catch (Exception exception) {
        }
        return value;
    }

    /**
     * Little-endian 16-bit read at readPos.
     */
    private static int readShort(byte[] data) {
        return (data[readPos++] & 0xFF) + ((data[readPos++] & 0xFF) << 8);
    }

    private static char readChar(byte[] data) {
        return (char)(data[readPos++] & 0xFF);
    }

    /**
     * Length-prefixed image: a 16-bit length, then that many bytes of image data.
     */
    private static Image readImage(byte[] data) {
        int len = Game.readShort(data);
        Image image = Image.createImage(data, readPos, len);
        readPos += len;
        return image;
    }

    /**
     * Decodes a cached entry of the open file; a missing or undecodable entry gives null.
     */
    private static Image loadSprite(int spriteIndex) {
        try {
            Image image = Image.createImage(resCache[spriteIndex], 0, resCache[spriteIndex].length);
            return image;
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Rewrites the image bytes in place, giving each palette entry equal to transparentColor the
     * RGB of color instead, then decodes them.
     */
    private static Image makePng(byte[] bytes, int offset, int len, int color) {
        // find the PLTE chunk, swap the transparent colour for the given one and fix the chunk CRC
        int plteOffset = 0;
        int pos = offset;
        while (plteOffset == 0) {
            if (pos >= offset + len) break;
            if ((bytes[pos] & 0xFF) == 80 && (bytes[pos + 1] & 0xFF) == 76 && (bytes[pos + 2] & 0xFF) == 84 && (bytes[pos + 3] & 0xFF) == 69) {
                plteOffset = pos;
            }
            ++pos;
        }
        // The chunk length is the big-endian word just before the type bytes.
        int plteLength = (bytes[plteOffset - 4] << 24 & 0xFF000000) + (bytes[plteOffset - 3] << 16 & 0xFF0000) + (bytes[plteOffset - 2] << 8 & 0xFF00) + (bytes[plteOffset - 1] << 0 & 0xFF);
        int p = 0;
        while (p < plteLength / 3) {
            if (bytes[plteOffset + 4 + 3 * p] == (byte)((transparentColor & 0xFF0000) >> 16) && bytes[plteOffset + 4 + 3 * p + 1] == (byte)((transparentColor & 0xFF00) >> 8) && bytes[plteOffset + 4 + 3 * p + 2] == (byte)(transparentColor & 255)) {
                bytes[plteOffset + 4 + 3 * p] = (byte)((color & 0xFF0000) >> 16);
                bytes[plteOffset + 4 + 3 * p + 1] = (byte)((color & 0xFF00) >> 8);
                bytes[plteOffset + 4 + 3 * p + 2] = (byte)(color & 0xFF);
            }
            ++p;
        }
        // The chunk CRC covers the type and data, so the copy starts at the type.
        byte[] plteChunk = new byte[plteLength + 4];
        System.arraycopy(bytes, plteOffset, plteChunk, 0, plteLength + 4);
        // Builds the standard CRC-32 lookup table that PNG chunk checksums use.
        long[] crcTable = new long[256];
        int i = 0;
        while (i < 256) {
            long entry = i;
            int bit = 0;
            while (bit < 8) {
                if ((entry & 1) == 1) {
                    entry = 3988292384L ^ entry >> 1;
                } else {
                    entry >>= 1;
                }
                ++bit;
            }
            crcTable[i] = entry;
            ++i;
        }
        long crc = 0xFFFFFFFFL;
        int k = 0;
        while (k < plteChunk.length) {
            crc = crcTable[(int)(crc ^ (long)plteChunk[k]) & 0xFF] ^ crc >> 8;
            ++k;
        }
        crc ^= 0xFFFFFFFFL;
        // Written big-endian right after the data, where the chunk CRC sits.
        bytes[plteOffset + 4 + plteLength] = (byte)((crc & 0xFF000000L) >> 24);
        bytes[plteOffset + 4 + plteLength + 1] = (byte)((crc & 0xFF0000L) >> 16);
        bytes[plteOffset + 4 + plteLength + 2] = (byte)((crc & 65280L) >> 8);
        bytes[plteOffset + 4 + plteLength + 3] = (byte)((crc & 255L) >> 0);
        System.gc();
        return Image.createImage(bytes, offset, len);
    }

    private static Image getSprite(int spriteIndex) {
        return sprites[spriteIndex];
    }

    /**
     * Gives each recognised key code its own bit so several keys combine in one int; unknown codes
     * map to 0.
     */
    private static int keyMask(int keyCode) {
        int resultKey;
        switch (keyCode) {
            case -2: {
                resultKey = 8;
                break;
            }
            case -7: {
                resultKey = 64;
                break;
            }
            case -1: {
                resultKey = 4;
                break;
            }
            case -6: {
                resultKey = 32;
                break;
            }
            case -4: {
                resultKey = 2;
                break;
            }
            case -3: {
                resultKey = 1;
                break;
            }
            case -5: {
                resultKey = 16;
                break;
            }
            case KEY_NUM0: {
                resultKey = 65536;
                break;
            }
            case KEY_NUM1: {
                resultKey = 128;
                break;
            }
            case KEY_NUM2: {
                resultKey = 256;
                break;
            }
            case KEY_NUM3: {
                resultKey = 512;
                break;
            }
            case KEY_NUM4: {
                resultKey = 1024;
                break;
            }
            case KEY_NUM5: {
                resultKey = 2048;
                break;
            }
            case KEY_NUM6: {
                resultKey = 4096;
                break;
            }
            case KEY_NUM7: {
                resultKey = 8192;
                break;
            }
            case KEY_NUM8: {
                resultKey = 16384;
                break;
            }
            case KEY_NUM9: {
                resultKey = 32768;
                break;
            }
            default: {
                resultKey = 0;
            }
        }
        return resultKey;
    }

    /**
     * Example: a key pressed in two frames running is in keysDown both times but in keysPressed
     * only the first.
     */
    private static void pollKeys() {
        keysDown = keysPending;
        keysPending = 0;
        keysPressed = keysDown & ~keysPrev;
        keysPrev = keysDown;
    }

    /**
     * Drops every pending, current and previous bit, so no key carries across a pause.
     */
    private static void clearKeys() {
        keysDown = keysPending = 0;
        keysDown = 0;
        keysPressed = keysPrev = 0;
    }

    /**
     * Count for the current slot from the save data.
     */
    public static int getCount() {
        return readCount(slot);
    }

    private static int readCount(int index) {
        return saveData[index];
    }

    /**
     * Spends one use of the current slot.
     */
    public static void useItem() {
        saveCount(slot);
    }

    /**
     * For slots 0 and 1 only, lowers the count by one without going below zero and writes all five
     * counts back as record 1; storage errors are ignored.
     */
    private static void saveCount(int index) {
        if (index >= 2) return;
        try {
            RecordStore rs = RecordStore.openRecordStore("JB_RMS", true);
            if (saveData[index] > 0) {
                --saveData[index];
            }
            rs.setRecord(1, saveData, 0, saveData.length);
            rs.closeRecordStore();
        }
        catch (Exception exception) {
        }
    }

    /**
     * Writes the saved choice as byte 0 of the two-byte record 2; storage errors are ignored.
     */
    public static void saveSlot() {
        try {
            byte[] buf;
            (buf = new byte[2])[0] = savedCursor;
            RecordStore rs = RecordStore.openRecordStore("JB_RMS", true);
            rs.setRecord(2, buf, 0, buf.length);
            rs.closeRecordStore();
        }
        catch (Exception exception) {
        }
    }

    /**
     * A new store gets five counts of 3 as record 1 and choice -1 as record 2, added in that order
     * so they receive ids 1 and 2; otherwise both are read back.
     */
    private static void loadSave() {
        try {
            byte[] buf = new byte[2];
            RecordStore rs = RecordStore.openRecordStore("JB_RMS", true);
            if (rs.getNumRecords() < 1) {
                savedCursor = -1;
                buf[0] = savedCursor;
                int i = 0;
                while (i < 5) {
                    saveData[i] = 3;
                    ++i;
                }
                rs.addRecord(saveData, 0, saveData.length);
                rs.addRecord(buf, 0, buf.length);
            } else {
                saveData = rs.getRecord(1);
                savedCursor = (buf = rs.getRecord(2))[0];
            }
            rs.closeRecordStore();
        }
        catch (Exception exception) {
        }
    }

    private static void playSound(int slot) {
        Game.startSound(slot);
    }

    /**
     * Plays only with sound on and a player ready for the slot; any failure leaves playingSlot at
     * -1 so the next call rebuilds the player.
     */
    private static void startSound(int slot) {
        try {
            if (players == null) return;
            if (!soundEnabled) return;
            if (!Game.prepareSound(slot)) return;
            playingSlot = -1;
            int i = 0;
            while (i < players.length) {
                if (players[i] != null) {
                    if (soundEnabled) {
                        players[i].getState();
                        players[i].start();
                    }
                }
                ++i;
            }
            playingSlot = slot;
        }
        catch (Exception exception) {
            playingSlot = -1;
        }
    }

    /**
     * Reads the first two entries of /snd into midiData.
     */
    private static void loadSounds() {
        if (players == null) return;
        Game.openResource("/snd", true);
        int i = 0;
        while (i < 2) {
            try {
                midiData[i] = Game.readResource(i, false);
            }
            catch (Exception exception) {
            }
            ++i;
        }
        Game.releaseResources();
    }

    /**
     * Reuses players[0] when it already holds this slot; otherwise stops and closes it and creates
     * a MIDI player from the slot's bytes.
     */
    private static boolean prepareSound(int slot) {
        if (midiData == null) return false;
        if (midiData[slot] == null) {
            return false;
        }
        if (slot == playingSlot) {
            if (players[0] != null) {
                return true;
            }
        }
        if (players[0] != null) {
            try {
                if (players[0].getState() == Player.STARTED) {
                    players[0].stop();
                }
            }
            catch (Exception exception) {
            }
            players[0].close();
            players[0] = null;
        }
        byte[] sndData = midiData[slot];
        try {
            players[0] = Manager.createPlayer(new ByteArrayInputStream(sndData), "audio/midi");
            return true;
        }
        catch (Exception exception) {
            return false;
        }
    }

    /**
     * With forward set, loads group assetId; otherwise frees what that group holds. Groups: 1
     * strings, 2 fonts, 3 /spr sprites 21 to 35, 4 sounds, 5 sprite 20, 6 the /pic pictures one
     * per call, 7 layouts and colours. Only a forward call for group 6 can return false.
     */
    private static boolean loadAssets(int assetId, boolean forward) {
        if (forward) {
            readPos = 0;
            switch (assetId) {
                case 1: {
                    Game.openResource("/str", true);
                    // String table entry 2 plus the saved choice, or 2 when none is saved.
                    Game.loadTextData(Game.readResource(2 + (savedCursor != -1 ? savedCursor : (byte)0), false), null);
                    Game.releaseResources();
                    break;
                }
                case 2: {
                    Game.lineWidths = new int[30];
                    Game.openResource("/str", true);
                    Game.fontImages = new Image[2];
                    Game.glyphs = new char[256][4];
                    byte[] bytes = Game.readResource(0, false);
                    // Reads the image length, then rewinds so readImage reads the same length
                    // prefix.
                    int len = Game.readShort(bytes);
                    readPos = 0;
                    // The plain font is created before makePng, which rewrites the palette of
                    // these same bytes.
                    fontImages[0] = Game.readImage(bytes);
                    Game.fontImages[1] = Game.makePng(bytes, 2, len, paletteColor);
                    // Glyph records are 5 bytes each: code, x, y, width, height; e.g. a 475-byte
                    // table holds 95 glyphs.
                    int glyphCount = Game.readShort(bytes) / 5;
                    int i = 0;
                    while (i < glyphCount) {
                        int code = Game.readChar(bytes) & 0xFF;
                        Game.glyphs[code][0] = Game.readChar(bytes);
                        Game.glyphs[code][1] = Game.readChar(bytes);
                        Game.glyphs[code][2] = Game.readChar(bytes);
                        Game.glyphs[code][3] = Game.readChar(bytes);
                        // charHeight ends as the tallest glyph height.
                        Game.charHeight = Game.glyphs[code][3] > charHeight ? Game.glyphs[code][3] : Game.charHeight;
                        ++i;
                    }
                    Game.setFontPage(0);
                    Game.releaseResources();
                    break;
                }
                case 5: {
                    Game.openResource("/spr", true);
                    Game.sprites[20] = Game.loadSprite(0);
                    Game.releaseResources();
                    break;
                }
                case 3: {
                    Game.openResource("/spr", true);
                    // Whichever group loads sprites first creates the array.
                    if (sprites == null) {
                        sprites = new Image[36];
                    }
                    int i = 1;
                    while (i <= 15) {
                        Game.sprites[20 + i] = Game.loadSprite(i);
                        ++i;
                    }
                    Game.releaseResources();
                    break;
                }
                case 4: {
                    Game.loadSounds();
                    break;
                }
                case 6: {
                    // Prepares the cross-fade buffer at the size of the frame image.
                    if (transitionImage == null) {
                        Game.transitionImage = Image.createImage(Game.frameImage.getWidth(), Game.frameImage.getHeight());
                    }
                    if (transitionGraphics == null) {
                        if (transitionImage != null) {
                            Game.transitionGraphics = Game.transitionImage.getGraphics();
                        }
                    }
                    // The file opened on the first call stays open, with its cache, until the
                    // fifteenth picture releases it.
                    if (cursor == 0) {
                        if (sprites == null) {
                            sprites = new Image[36];
                        }
                        Game.openResource("/pic", true);
                    }
                    if (cursor < 15) {
                        Game.sprites[0 + cursor] = Game.loadSprite(cursor);
                    }
                    // one picture is loaded per call; false until all 15 are in
                    if (cursor < 15) {
                        ++cursor;
                        if (cursor == 15) {
                            Game.releaseResources();
                        }
                        return false;
                    }
                    break;
                }
                case 7: {
                    // Layout data from /str entry 1; the first two ints are skipped.
                    Game.openResource("/str", true);
                    byte[] bytes = Game.readResource(1, false);
                    readPos = 0;
                    Game.readInt(bytes);
                    Game.readInt(bytes);
                    int rowCount;
                    // spriteTable's row lengths come first, then its rows; every other table is a
                    // row count followed by fixed-width rows.
                    int[] spriteTableLengths = new int[rowCount = Game.readInt(bytes)];
                    Game.spriteTable = new int[rowCount][];
                    int i = 0;
                    while (i < rowCount) {
                        int value = Game.readInt(bytes);
                        Game.spriteTable[i] = new int[value];
                        spriteTableLengths[i] = value;
                        ++i;
                    }
                    i = 0;
                    while (i < rowCount) {
                        int col = 0;
                        while (col < spriteTableLengths[i]) {
                            int value = Game.readInt(bytes);
                            spriteTable[i][col] = value;
                            ++col;
                        }
                        ++i;
                    }
                    Game.spriteParts = new int[rowCount = Game.readInt(bytes)][4];
                    int partRow = 0;
                    while (partRow < rowCount) {
                        int col = 0;
                        while (col < 4) {
                            int value = Game.readInt(bytes);
                            spriteParts[partRow][col] = value;
                            ++col;
                        }
                        ++partRow;
                    }
                    Game.textParts = new int[rowCount = Game.readInt(bytes)][6];
                    int textRow = 0;
                    while (textRow < rowCount) {
                        int col = 0;
                        while (col < 6) {
                            int value = Game.readInt(bytes);
                            textParts[textRow][col] = value;
                            ++col;
                        }
                        ++textRow;
                    }
                    Game.iconTable = new int[rowCount = Game.readInt(bytes)][3];
                    int iconRow = 0;
                    while (iconRow < rowCount) {
                        int col = 0;
                        while (col < 3) {
                            int value = Game.readInt(bytes);
                            iconTable[iconRow][col] = value;
                            ++col;
                        }
                        ++iconRow;
                    }
                    Game.barTable = new int[rowCount = Game.readInt(bytes)][5];
                    int barRow = 0;
                    while (barRow < rowCount) {
                        int col = 0;
                        while (col < 5) {
                            int value = Game.readInt(bytes);
                            barTable[barRow][col] = value;
                            ++col;
                        }
                        ++barRow;
                    }
                    Game.scrollTable = new int[rowCount = Game.readInt(bytes)][3];
                    int scrollRow = 0;
                    while (scrollRow < rowCount) {
                        int col = 0;
                        while (col < 3) {
                            int value = Game.readInt(bytes);
                            scrollTable[scrollRow][col] = value;
                            ++col;
                        }
                        ++scrollRow;
                    }
                    Game.panelTable = new int[rowCount = Game.readInt(bytes)][7];
                    int panelRow = 0;
                    while (panelRow < rowCount) {
                        int col = 0;
                        while (col < 7) {
                            int value = Game.readInt(bytes);
                            panelTable[panelRow][col] = value;
                            ++col;
                        }
                        ++panelRow;
                    }
                    Game.hudX = Game.readInt(bytes);
                    Game.hudHeight = Game.readInt(bytes);
                    Game.gap = Game.readInt(bytes);
                    Game.cellSize = Game.readInt(bytes);
                    Game.rowSpacing = Game.readInt(bytes);
                    Game.labelWidth = Game.readInt(bytes);
                    Game.listTop = Game.readInt(bytes);
                    Game.labelGap = Game.readInt(bytes);
                    Game.menuHeight = Game.readInt(bytes);
                    Game.selectWidth = Game.readInt(bytes);
                    Game.menuFontPage = Game.readInt(bytes);
                    Game.menuY = Game.readInt(bytes);
                    Game.buttonWidth = Game.readInt(bytes);
                    Game.fontId = Game.readInt(bytes);
                    Game.lineGap = Game.readInt(bytes);
                    Game.charGap = Game.readInt(bytes);
                    Game.focusStyle = Game.readInt(bytes);
                    Game.focusColor = Game.readInt(bytes);
                    Game.bgColor = Game.readInt(bytes);
                    Game.borderColor = Game.readInt(bytes);
                    Game.selectColor = Game.readInt(bytes);
                    // One value between selectColor and textColor is read and discarded.
                    Game.readInt(bytes);
                    Game.textColor = Game.readInt(bytes);
                    Game.highlightColor = Game.readInt(bytes);
                    Game.transparentColor = Game.readInt(bytes);
                    Game.paletteColor = Game.readInt(bytes);
                    Game.titleColor = Game.readInt(bytes);
                    // Derived sizes; e.g. cellSize 30, labelWidth 150 and labelGap 6 give
                    // itemWidth 186, rowOffset 150 and lineHeight 32.
                    Game.itemWidth = labelWidth + cellSize + labelGap;
                    Game.itemHeight = cellSize;
                    Game.iconOffset = cellSize;
                    Game.rowOffset = itemWidth - iconOffset - labelGap;
                    Game.lineStep = cellSize;
                    Game.lineHeight = cellSize + 2;
                    Game.releaseResources();
                    break;
                }
            }
        } else {
            // Freeing drops references; the sound group also closes its players.
            switch (assetId) {
                case 2: {
                    Game.fontImages = null;
                    Game.glyphs = null;
                    Game.lineWidths = null;
                    break;
                }
                case 1: {
                    textData = null;
                    textOffsets = null;
                    break;
                }
                case 5: {
                    Game.sprites[20] = null;
                    break;
                }
                // Resets readPos and drops pictures 0 to 14 together with the fade buffers.
                case 6: {
                    readPos = 0;
                    int i = 0;
                    while (i <= 14) {
                        Game.sprites[i] = null;
                        ++i;
                    }
                    Game.transitionImage = null;
                    Game.transitionGraphics = null;
                    break;
                }
                case 3: {
                    int i = 21;
                    while (i <= 35) {
                        Game.sprites[i] = null;
                        ++i;
                    }
                    break;
                }
                case 4: {
                    int i = 0;
                    while (i < Game.players.length) {
                        if (players[i] != null) {
                            players[i].close();
                        }
                        players[i] = null;
                        ++i;
                    }
                    Game.midiData = null;
                    break;
                }
            }
        }
        // Collection is requested after every load or free.
        System.gc();
        return true;
    }
}
