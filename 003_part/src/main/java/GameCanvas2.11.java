import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameCanvas2 extends Canvas implements Runnable, PlayerListener  {

    private static String[] soundNames = new String[] { "SON", "SON", "SON", "SON", "SON" };
    private boolean[] flags = new boolean[10];
    private static Image[] hudImages2 = new Image[6];
    private static Image backImage;
    private static Image bgImage;

    public static Font font = Font.getFont(0, 0, 16);
    public static final int fontHeight = GameCanvas2.font.getHeight();
    public static int canvasHeight = 0;
    public static int canvasWidth = 0;
    public static int screenWidth = GameCanvas2.canvasWidth;
    public static int baseSpeed = GameCanvas2.canvasHeight;
    public static int offsetY;
    public static int viewWidth = GameCanvas2.canvasWidth;
    public static int viewHeight = GameCanvas2.canvasHeight;
    public static int bandHeight;
    public static Graphics graphics;
    private Vector creditLines;
    public static Image[] hudImages = new Image[20];
    public static Image[] spriteImages = new Image[171];
    public String[] messages = new String[2];
    public int frameCounter = 1;
    public int counter2 = 1;
    public MidiPlayer sceneController;
    public boolean loading = false;
    public int collectCount = 0;
    private int hudX;
    private static final short[][] frameTable = new short[][] {
        {0, 120, 0},  {48, 120, 0},  {96, 120, 0},  {96, 120, 1},  {48, 120, 1},
    };
    private int scrollOffset;
    public String[] texts = new String[95];
    private String[] altTexts = new String[94];
    private String currentText2;
    public static final int tileCount = GameCanvas2.effectIds.length;
    public byte screenState;
    public byte animFrame2;
    public static Font bigFont;
    public boolean confirmPending;
    private int[][] enemies = new int[gridRows][15];
    public int panelOffset;
    private int panelCounter;
    private int upShift = 0;
    private int downShift = 0;
    public int maxSpeed = 1536;
    public int resultCursor;
    public int rings;
    public int score;
    public int elapsedSeconds;
    public int damageCount;
    public int stageParam;
    public int lives;
    public int comboCount;
    public int chainCount;
    public int spinCount;
    public int boostCount;
    public static int[] playerStats = new int[16];
    public int auxValue;
    public int auxTimer;
    public int auxCount;
    public boolean retryPending = false;
    private int animMode = 0;
    private int animRequest = 0;
    private int animTimer3 = 0;
    public static final int[][] stageModes;
    public static final int[][] stageTypes;
    public int state;
    public int stageMode = -1;
    public int stageKind = 0;
    public int zone = 0;
    public int act = 0;
    public static int[] audioStates;
    public static int[] audioVolumes;
    private int[] currentPos = new int[2];
    private int[] curInput = new int[2];
    private int[] pressedInput = new int[2];
    public boolean bossEntering = false;
    public boolean boosting2 = false;
    public byte savedStage;
    public byte savedLives;
    public int savedScore;
    public byte highestStage;
    public int markerX;
    public int markerY;
    public boolean goalReached = false;
    private int goalDelay;
    private int tallyTimer;
    private int tallyDelay;
    public boolean tallying = false;
    public boolean goalShown = false;
    private int ringBonus = 0;
    private int timeBonus = 0;
    public int tallyValue;
    private int[] bounds = new int[4];
    public boolean assisted;
    public int auxIndex;
    public int auxOffset = 0;
    private int introFrame;
    private byte[] settings = new byte[4];
    public static MIDlet midlet;
    public boolean bonusRound = false;

public final void drawStripes(int x, int y, int width, int height)
{
    // Stripes are skipped entirely on screen 15 and on screen 28 while state is 1.
    if (screenState == 15) {
        return;
    }
    else if (screenState == 28 && state == 1) {
        return;
    }

    // odd screen heights leave a gap of one line below the lower band
    if ((canvasHeight & 1) == 1 && y != 0) {
        height++;
    }

    graphics.setClip(x, y, width, height);

    int origColor = graphics.getColor();
    int color;

    // Each scanline gets its own colour. Screen row 0 is the highlight, every third row is the
    // darker tone, and the rest use the base blue. The pattern follows absolute y, so both bands
    // line up with one another.
    for (int i = 0; i < height; i++)
    {
        int lineY = i + y;
        if (lineY == 0)
        {
            color = 0x81CDF2;
        }
        else 
        {
            if (lineY % 3 == 0)
            {
                color = 0x1C5ACC;
            }
            else
            {
                color = 0x2273FB;
            }
        }
        graphics.setColor(color);
        graphics.drawLine(x, lineY, x + width, lineY);
    }

    // A two-pixel vertical edge is drawn only when the stripe starts at the left border.
    if (x == 0)
    {
        graphics.setColor(0x2273FB);
        graphics.drawRect(x, y, 1, height);
    }

    // The colour and a full-screen clip are restored, so callers drawing after this method are not
    // limited to the band area.
    graphics.setColor(origColor);
    graphics.setClip(0, 0, canvasWidth, canvasHeight);
}

     public static void drawTimerIcon()
    {
        if (hudImages[8] != null)
        {
            // Anchor 40 is BOTTOM|RIGHT, so the icon's lower-right corner sits 2 px inside the
            // right edge and 5 px above offsetY + baseSpeed.
            graphics.drawImage(hudImages[8], screenWidth - 2, offsetY + baseSpeed - 5, 40);
        }

    }

    /**
     * The four one-pixel offset copies in outlineColor form the outline, and the text is drawn on
     * top last. The draw order matters, or the outline would cover the fill.
     */
    public static void drawOutlinedString(String s, int x, int y, int textColor, int outlineColor, int anchor)
    {
        graphics.setColor(outlineColor);
        graphics.drawString(s, x - 1, y, anchor);
        graphics.drawString(s, x + 1, y, anchor);
        graphics.drawString(s, x, y + 1, anchor);
        graphics.drawString(s, x, y - 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(s, x, y, anchor);
    }

     public final void drawText(String text, int x, int y, int fillColor, int outlineColor)
    {
        // Anchor 17 is TOP|HCENTER, so x is the centre of the text.
        drawOutlinedString(text, x, y, fillColor, outlineColor, 17);
    }

    public final void drawBands()
    {
        // Draws one band above the view area and one below it. Each is bandHeight tall, and the
        // lower band starts at bandHeight + viewHeight.
        drawStripes(0, 0, screenWidth, bandHeight);
        drawStripes(0, bandHeight + viewHeight, screenWidth, bandHeight);
    }

    private void selectText(int idx)
    {
        currentText2 = texts[idx];
        scrollOffset = 0;
    }

    private void advanceScroll()
    {
        // The scroll period is the text width plus 218 px. For example, a 100 px string wraps
        // scrollOffset back to 0 after 318 frames.
        int w = font.stringWidth(currentText2) + 218;
        scrollOffset = (scrollOffset + 1) % w;
    }

     public final void drawTitle(String s, boolean scrolling)
    {
        // The title is vertically centred in the top band but never placed above y = 2. For
        // example, bandHeight 20 with fontHeight 16 gives textY = 10 - 8 = 2.
        int y = bandHeight >> 1;
        int textY = y - (fontHeight >> 1);
        if (textY < 2)
            textY = 2;
        if (!scrolling)
        {
            drawOutlinedString(s, screenWidth >> 1, textY, 0xFFFFFF, 0, 17);
        }
        else
        {
            // Anchor 20 is TOP|LEFT. The text starts at the right edge and moves left by
            // scrollOffset pixels each frame.
            drawOutlinedString(s, screenWidth - scrollOffset, textY, 0xFFFFFF, 0, 20);
        }
    }

    private void drawScrollingText()
    {
        // Scrolling text sits 2 px into the lower band.
        int textY = bandHeight + viewHeight + 2;
        drawOutlinedString(currentText2, screenWidth - scrollOffset, textY, 0xFFFFFF, 0, 20);
    }

    private void drawBackdrop(boolean useLayer, boolean drawOverlay)
    {
        SpriteDrawer.drawBackground(graphics, frameCounter * 5, 120, useLayer);

        if (drawOverlay)
        {
            graphics.setColor(0);
            // Black lines on every second row over the view area give the overlay its scanline
            // look.
            for (int y = 0; y < viewHeight; y += 2)
            {
                graphics.drawLine(0, bandHeight + y, screenWidth, bandHeight + y);
            }
        }
        // frameCounter drives the background scroll at 5 px per frame, so it must advance exactly
        // once per call.
        frameCounter++;
    }
private static String[] languageCodes = new String[] { "en", "de", "fr", "es", "it" };
    public final void initScreen(boolean longText)
    {
        releaseImages(spriteImages);
        setHelpText(3);

        if (longText)
        {
            hudImages2[0] = loadImage("/t_license1.png");
            hudImages2[1] = loadImage("/t_license2.png");
            hudImages2[2] = loadImage("/glu.png");
            hudImages2[3] = loadImage("/movistar.png");
            // backImage is assigned twice in a row, and only the second load is kept.
            backImage = loadImage("/splash.png");
            backImage = loadImage("/movistar.png");
            screenState = 0;
            sceneController.playTrack(20, 1, false);
        }
        else
        {
            // The previous title images are released before the new set is loaded, so the old and
            // new sets never share the slots.
            releaseImages(hudImages2);
            SpriteDrawer.setPosition(0, 0);
            hudImages2[0] = loadImage("/t_title.png");
            hudImages2[1] = loadImage("/t_cur1.png");
            hudImages2[2] = loadImage("/t_cur2.png");
            hudImages2[3] = loadImage("/t_cur1_u.png");
            hudImages2[4] = loadImage("/ring.png");
            hudImages2[5] = loadImage("/t_cur2_d.png");
            bgImage = loadImage((new StringBuffer()).append("/splash_trial-text_").append(languageCodes[settings[2]]).append(".png").toString());
            loadHudImages();
            screenState = 3;
            setHelpText(0);

            // The title track is not restarted when state is already 3.
            if (state != 3)
            {
                sceneController.playTrack(9, 1, false);
            }
        }

        introFrame = 0;

        // All ten flags are cleared so every intro step runs again on each entry.
        for (int i = 0; i < 10; i++)
        {
            flags[i] = false;
        }

        animFrame2 = 0;
        resetFrameTimer();
    }

    private void loadLanguage()
    {
        try
        {
            Object obj = null;
            String s = "lang";
            Object obj1 = null;
            Object obj2 = null;
            java.io.InputStream inputstream = getClass().getResourceAsStream((new StringBuffer()).append("/").append(s).append(".dat").toString());
            java.io.DataInputStream dataInputStream;
            int textCount = (dataInputStream = new java.io.DataInputStream(inputstream)).readInt();
            texts = new String[textCount];
            // Reads exactly 116 strings into texts before any check against textCount; a count
            // below 116 throws, and the catch below then swallows it, leaving texts partly filled
            // or still the default 95-entry array.
            for (int k = 0; k < 116; k++)
            {
                texts[k] = dataInputStream.readUTF();
            }
            int j = 0;
            // Every string past index 115 goes to altTexts, which holds 94 entries, so textCount
            // must stay at or below 210 to avoid an out-of-bounds error that is caught silently.
            for (int i1 = 116; i1 < textCount; i1++)
            {
                altTexts[j++] = dataInputStream.readUTF();
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
        // The image name is built from languageCodes[settings[2]], so settings[2] must lie in
        // 0..4. For example, 1 selects "/splash_trial-text_de.png".
        bgImage = loadImage((new StringBuffer()).append("/splash_trial-text_").append(languageCodes[settings[2]]).append(".png").toString());
    }


    private static void loadHudImages()
    {

        hudImages[12] = loadImage("/Systxt.png");
        hudImages[10] = loadImage("/windou_time.png");
        hudImages[11] = loadImage("/windou_suuji.png");
        hudImages[13] = loadImage("/Systxt2.png");
        hudImages[14] = loadImage("/gameover.png");
        hudImages[15] = loadImage("/timeover.png");
        hudImages[1] = loadImage("/windou_ring.png");
        hudImages[2] = loadImage("/windou_zanki.png");
        hudImages[3] = loadImage("/score.png");
        hudImages[4] = loadImage("/t_cur1.png");
        hudImages[5] = loadImage("/t_cur2.png");
    }

    private void setHelpText(int mode)
    {
        switch (mode)
        {
            default:
                break;

            case 0:
                // settings[1] chooses which of two strings appears on the left.
                messages[0] = (settings[1] == 0) ? texts[31] : texts[48];
                messages[1] = texts[47];
                break;

            case 1:
                messages[0] = "";
                messages[1] = texts[46];
                break;

            case 2:
                messages[0] = (settings[1] == 0) ? texts[31] : texts[48];
                messages[1] = texts[46];
                break;

            case 3:
                messages[0] = "";
                messages[1] = "";
                break;

            case 4:
                messages[0] = texts[92];
                messages[1] = texts[46];
                break;

            case 5:
                messages[0] = texts[58];
                messages[1] = texts[46];
                break;

            case 6:
                messages[0] = texts[58];
                messages[1] = "";
                break;

            case 11:
                messages[0] = texts[57];
                messages[1] = texts[61];
                break;
        }
    }

    public final void resetPositions()
    {
        animMode = 0;
        animRequest = -1;
        animTimer3 = 0;

        for(int i = 0; i < 2; i++)
        {
            // The camera snaps to the target position with no easing offset, so the next
            // updateCamera starts without any drift.
            currentPos[i] = audioVolumes[i] = audioStates[i];
            curInput[i] = pressedInput[i] = 0;
        }

    }

    public final void updateCamera()
    {
        // A forced mode from animRequest lasts until animTimer3 counts down to 0. If animTimer3 is
        // already 0, the request stays in force until it is cleared.
        if (animTimer3 > 0)
        {
            animTimer3--;
            if (animTimer3 == 0)
            {
                animRequest = -1;
            }
        }

        if (animRequest >= 0)
        {
            animMode = animRequest;
        }
        else if (!bossEntering && !boosting2)
        {
            switch (stageMode)
            {
                case 0:
                    animMode = 1;
                    break;
                default:
                    break;
            }
        }
        else
        {
            // With a boss entering or while boosting, mode 6 applies unless stageMode is 5 and
            // target x is below 1024.
            if (stageMode != 5 || audioStates[0] >= 1024)
            {
                animMode = 6;
            }
            else
            {
                animMode = 1;
            }
        }

        // camera offset wanted for each mode
        switch (animMode)
        {
            case 1:
                pressedInput[0] = 0;
                pressedInput[1] = 0;
                break;
            case 2:
                pressedInput[0] = 0;
                pressedInput[1] = 32;
                break;
            case 3:
                pressedInput[0] = 0;
                pressedInput[1] = 40;
                break;
            case 4:
                pressedInput[0] = 0;
                pressedInput[1] = (playerStats[5] > 0) ? 48 : 0;
                break;
            case 5:
                pressedInput[0] = 0;
                pressedInput[1] = -16;
                break;
            case 6:
                pressedInput[0] = 0;
                pressedInput[1] = 0;
                break;
            case 7:
                pressedInput[0] = 0;
                pressedInput[1] = 16;
                break;
            case 8:
                pressedInput[0] = 0;
                pressedInput[1] = -32;
                break;
            case 9:
                pressedInput[0] = 36;
                pressedInput[1] = 16;
                break;
            case 10:
                pressedInput[0] = 32;
                pressedInput[1] = 40;
                break;
            // For modes not listed, including 0, the target is copied straight into audioVolumes.
            // The steps below still overwrite it.
            default:
                audioVolumes[0] = audioStates[0];
                audioVolumes[1] = audioStates[1];
                break;
        }

        int dx = Math.abs(audioStates[0] - currentPos[0]);
        int dy = Math.abs(audioStates[1] - currentPos[1]);

        // Mode 6 follows at 4 px per frame. Gaps smaller than the step, or larger than 256, are
        // snapped at once instead of stepped. Other modes step x by 32 and y by 16 or 32.
        if (animMode == 6)
        {
            if (dx >= 4 && dx <= 256)
            {
                currentPos[0] += (audioStates[0] > currentPos[0]) ? 4 : -4;
            }
            else
            {
                currentPos[0] = audioStates[0];
            }
            if (dy >= 4 && dy <= 256)
            {
                currentPos[1] += (audioStates[1] > currentPos[1]) ? 4 : -4;
            }
            else
            {
                currentPos[1] = audioStates[1];
            }
        }
        else
        {
            if (dx >= 32 && dx <= 256)
            {
                currentPos[0] += (audioStates[0] > currentPos[0]) ? 32 : -32;
            }
            else
            {
                currentPos[0] = audioStates[0];
            }
            if (dy >= 16 && dy <= 256)
            {
                // Vertical gaps over 32 move 32 px per frame, and gaps of 16 to 32 move 16 px.
                if (dy > 32)
                {
                    currentPos[1] = (audioStates[1] > currentPos[1]) ? currentPos[1] + 32 : currentPos[1] - 32;
                }
                else
                {
                    currentPos[1] += (audioStates[1] > currentPos[1]) ? 16 : -16;
                }
            }
            else
            {
                currentPos[1] = audioStates[1];
            }
        }

        // ease the offset one step at a time towards the wanted one
        if (curInput[0] != pressedInput[0])
        {
            curInput[0] += (curInput[0] < pressedInput[0]) ? 1 : -1;
        }
        audioVolumes[0] = currentPos[0] + curInput[0];
        if (curInput[1] != pressedInput[1])
        {
            curInput[1] += (curInput[1] < pressedInput[1]) ? 1 : -1;
        }
        audioVolumes[1] = currentPos[1] + curInput[1];

        // Each shift unit moves the lower limit by 2 px. Down raises maxY and up lowers it. For
        // example, downShift 3 with upShift 1 gives shift 4.
        int shift = 0;
        if (downShift > 0)
        {
            shift = 0 + (downShift << 1);
        }
        if (upShift > 0)
        {
            shift -= upShift << 1;
        }
        int maxY = bounds[3] - shift;
        if (audioVolumes[1] > maxY)
        {
            audioVolumes[1] = maxY;
        }
        // Horizontal position is clamped at 0 but has no right-hand clamp here.
        if (audioVolumes[0] < 0)
        {
            audioVolumes[0] = 0;
        }
    }

    public final void updateResults()
    {
        // After the goal, goalDelay frames pass before any tally logic runs.
        if (goalReached && goalDelay > 0)
        {
            goalDelay--;
            return;
        }

        if (tallying)
        {
            // When the tally timer runs out, the game moves on: act cycles 0..2, and the zone
            // advances on each wrap. Progress is saved before the next stage's tables are read.
            if (tallyTimer < 0)
            {
                goalShown = false;
                tallying = false;
                goalReached = false;
                comboCount = 0;
                chainCount = 0;
                spinCount = 0;
                boostCount = 0;
                assisted = false;
                int i = 0;
                act++;
                act %= 3;
                if (act == 0)
                {
                    advanceZone(true);
                }
                // The stage index is act + zone * 3. For example, zone 2, act 1 gives 7.
                savedStage = (byte) (act + zone * 3);
                savedLives = (byte) lives;
                savedScore = score;
                if (highestStage < savedStage)
                {
                    highestStage = savedStage;
                }
                saveProgress();
                stageMode = stageModes[zone][act];
                stageKind = stageTypes[zone][act];
                loadStageInfo();
                // If loadStageInfo has set state 1, the rest of the stage transition is skipped.
                if (state == 1)
                {
                    return;
                }
                if (stageMode == 0 && stageKind == 1)
                {
                    prepareEnding();
                    bigFont = Font.getFont(64, 0, 0);
                    creditLines = new Vector();
                    creditLines = wrapText(texts[13]);
                    screenState = 15;
                    state = 1;
                }
                else if (stageMode == 0 && stageKind == 0)
                {
                    enterState(3);
                }
                else
                {
                    retryPending = true;
                    prepareStage();
                    if (bonusRound)
                    {
                        state = 7;
                        hudX = 0;
                    }
                    else
                    {
                        startStage();
                    }
                }
            }
            else
            {
                tallyTimer--;
                if (tallyTimer == 10)
                {
                    sceneController.playTrack(19, 1, false);
                }
                // count the bonuses into the score
                if (tallyDelay - tallyTimer > 0)
                {
                    // Up to 20 steps of 10 points are moved from each bonus per frame, so a
                    // maximum of 400 points per frame. If a bonus is not a multiple of 10 it can
                    // go negative, and it then stops being counted.
                    for (int i = 0; i < 20; i++)
                    {
                        if (timeBonus > 0)
                        {
                            timeBonus -= 10;
                            addScore(10, false);
                        }
                        if (ringBonus > 0)
                        {
                            ringBonus -= 10;
                            addScore(10, false);
                        }
                    }
                }
            }
        }

        if (goalReached)
        {
            goalShown = true;
            playerStats[12] = 0;
            playerStats[10] += 128;
        }
        else
        {
            loading = true;
        }

        int step = screenWidth / 20;
        for (int i1 = 0; i1 < enemies.length; i1++)
        {
            if (enemies[i1][0] == 1 && panelCounter >= enemies[i1][9])
            {
                for (int i2 = 0; i2 < 6; i2++)
                {
                    // Each panel moves one pixel at a time, up to 6 px per frame, toward
                    // panelOffset + its target. It is marked done (state 2) once it arrives, and
                    // panelCounter counts the arrivals.
                    if (panelOffset + enemies[i1][8] > enemies[i1][2])
                    {
                        enemies[i1][2]++;
                    }
                    else
                    {
                        if (panelOffset + enemies[i1][8] >= enemies[i1][2])
                        {
                            panelCounter++;
                            enemies[i1][0] = 2;
                            // When all five panels have arrived, the goal tally starts, the stage
                            // restarts, or play resumes.
                            if (panelCounter >= 5)
                            {
                                if (goalReached)
                                {
                                    finishPanels();
                                    tallying = true;
                                    resultCursor = -1;
                                    // Each ring is worth 100 points.
                                    ringBonus = rings * 100;
                                    timeBonus = 0;
                                    // Bonus tiers are checked in order, so the first matching tier
                                    // wins. Only the top tier also requires that no assist was
                                    // used.
                                    if (elapsedSeconds < 30 && damageCount == 0 && !assisted)
                                    {
                                        timeBonus = 50000;
                                    }
                                    else if (elapsedSeconds < 45 && damageCount == 0)
                                    {
                                        timeBonus = 10000;
                                    }
                                    else if (damageCount < 1)
                                    {
                                        timeBonus = 5000;
                                    }
                                    else if (elapsedSeconds < 30 && damageCount == 1)
                                    {
                                        timeBonus = 4000;
                                    }
                                    else if (damageCount < 2)
                                    {
                                        timeBonus = 3000;
                                    }
                                    else if (elapsedSeconds < 30 && damageCount == 2)
                                    {
                                        timeBonus = 2000;
                                    }
                                    else
                                    {
                                        timeBonus = 1000;
                                    }
                                    // tallyDelay follows the larger bonus. For example, a 50000
                                    // bonus gives 416 frames.
                                    if (timeBonus > ringBonus)
                                    {
                                        tallyDelay = timeBonus / 120;
                                    }
                                    else
                                    {
                                        tallyDelay = ringBonus / 120;
                                    }
                                    tallyTimer = 330;
                                    break;
                                }
                                finishPanels();
                                if (retryPending)
                                {
                                    restartStage();
                                    retryPending = false;
                                    comboCount = 0;
                                    chainCount = 0;
                                    spinCount = 0;
                                    boostCount = 0;
                                    assisted = false;
                                    resumePlay();
                                    break;
                                }
                                closePanels();
                                resumePlay();
                            }
                            break;
                        }
                        enemies[i1][2]--;
                    }
                }
            }

            // After the goal, each frame of state 2 advances panelCounter. During frames 20..29,
            // panels 0–2 slide right and 3–4 slide left by a twentieth of the screen width, and at
            // 30 all five are cleared.
            if (state == 2 && !goalReached)
            {
                panelCounter++;
                loading = false;
                if (panelCounter < 20)
                {
                    resetFrameTimer();
                }
                else if (panelCounter < 30)
                {
                    enemies[0][2] += step;
                    enemies[1][2] += step;
                    enemies[2][2] += step;
                    enemies[3][2] -= step;
                    enemies[4][2] -= step;
                    resetFrameTimer();
                }
                else if (panelCounter == 30)
                {
                    enemies[0][0] = 0;
                    enemies[1][0] = 0;
                    enemies[2][0] = 0;
                    enemies[3][0] = 0;
                    enemies[4][0] = 0;
                }
            }
        }
    }
}
