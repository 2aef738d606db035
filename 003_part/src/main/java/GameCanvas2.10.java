import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameCanvas2 extends Canvas implements Runnable, PlayerListener {
    private static String[] highScoreNames = {"SON", "SON", "SON", "SON", "SON"};
    private static int[] scoreValues = {10000, 8000, 6000, 4000, 2000};
    private static int[] highScoreLevels = {0, 1, 2, 1, 0};
    private static Image[] hudImages2 = new Image[6];
    private static Image backImage;
    private static Image bgImage;
    public int delay = 20;
    public static Font font = Font.getFont(0, 0, Font.SIZE_LARGE);
    public static final int fontHeight = font.getHeight();
    public static int canvasHeight = 0;
    public static int canvasWidth = 0;
    public static int screenWidth = canvasWidth;
    public static int baseSpeed = canvasHeight;
    public static int offsetY;
    public static int viewWidth = canvasWidth;
    public static int viewHeight = canvasHeight;
    public static int bandHeight;
    public static Graphics graphics;
    private Vector creditLines;
    public static Image[] spriteImages = new Image[171];
    public int frameCounter = 1;
    public static final int[] dirOrder = {0, 5, 3, 6, 2, 7, 1, 4};
    private byte[][] OPCIONES2 = {{33, 34, 35}, {37, 36}};
    private static final short[][] animFrameTable = {{0, 120, 0}, {48, 120, 0}, {96, 120, 0}, {96, 120, 1}, {48, 120, 1}};
    public String[] texts = new String[95];
    private String[] altTexts = new String[94];
    private String currentText2;
    public String currentText;
    public byte screenState;
    private byte animFrame3;
    public byte animFrame2;
    private byte bgGreen;
    private Vector helpLines;
    private byte scrollOffset;
    private boolean canScrollDown;
    public static Font bigFont;
    public boolean finished = false;
    public int gameValue;
    public int gameStep;
    public int gameStage;
    public int state;
    public int actionTimer = 0;
    public boolean dirty;
    public int idleTimer;
    public int fallTimer;
    private int introTimer;
    private byte[] configValues = new byte[4];
    public byte loadStatus = 0;
    public String[] messageLines = null;
    public int messagePageCount = 0;
    public byte blinkCounter = 0;
    public boolean blinkVisible = true;

    public static MIDlet midlet;

    public int frameAccum = 0;

    private static final int[][] spriteCoords;

    private static int sequenceCounter;

    /**
     * Paints the screen that belongs to the current screen state.
     */
    public final void paintScreen() {
        int index = 0;
        switch (screenState) {
            case 0:
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, screenWidth, canvasHeight);
                graphics.drawImage(hudImages2[0], screenWidth >> 1, offsetY + (baseSpeed >> 1), Graphics.HCENTER | Graphics.VCENTER);
                if (introTimer < 30) {
                    // two curtains slide apart, each edged by a few vertical lines
                    int edge = screenWidth * introTimer / 30;
                    // Left panel spans [edge - screenWidth - 10, edge - 10), leaving a 20-pixel
                    // gap between the two panels that the line groups below fill in.
                    graphics.fillRect(edge - screenWidth - 10, bandHeight, screenWidth, viewHeight);
                    graphics.fillRect(edge + 10, bandHeight, screenWidth, viewHeight);
                    // leftX is edge - 11, so its lines land at edge - 9 .. edge - 3, inside the
                    // gap next to the left panel.
                    int leftX = edge - 11;
                    graphics.drawLine(leftX + 2, 0, leftX + 2, canvasHeight);
                    graphics.drawLine(leftX + 3, 0, leftX + 3, canvasHeight);
                    graphics.drawLine(leftX + 5, 0, leftX + 5, canvasHeight);
                    graphics.drawLine(leftX + 8, 0, leftX + 8, canvasHeight);
                    // rightX is edge + 10, so its lines land at edge + 2 .. edge + 8, mirroring
                    // the left group around edge.
                    int rightX = edge + 10;
                    graphics.drawLine(rightX - 2, 0, rightX - 2, canvasHeight);
                    graphics.drawLine(rightX - 3, 0, rightX - 3, canvasHeight);
                    graphics.drawLine(rightX - 5, 0, rightX - 5, canvasHeight);
                    graphics.drawLine(rightX - 8, 0, rightX - 8, canvasHeight);
                    return;
                }
                return;
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, canvasHeight);
                graphics.drawImage(hudImages2[1], screenWidth >> 1, offsetY + (baseSpeed >> 1), Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 3:
                {
                    drawBackground(true, false);
                    drawLogoAnimation();
                    drawSoftKeys();
                    int lineY = bandHeight + viewHeight;
                    if (animFrame3 >= 12) {
                        drawText(texts[0], screenWidth >> 1, lineY, 0xFFFFFF, 0);
                        return;
                    }
                    return;
                }
            case 4:
                {
                    drawBackground(true, false);
                    drawLogoAnimation();
                    drawSoftKeys();
                    int lineY = bandHeight + viewHeight;
                    if (frameAccum > 0) {
                        // Once frameAccum is positive, entry 2 is permanently replaced by
                        // texts[72]; the swap is not undone when frameAccum falls back.
                        texts[2] = texts[72];
                    }
                    if ((loadStatus == 2 || loadStatus == 1) && bgGreen == 3) {
                        int step = 0;
                        blinkCounter++;
                        if (blinkCounter > 3) {
                            blinkCounter = 0;
                            blinkVisible = !blinkVisible;
                        }
                        if (blinkVisible) {
                            drawText(currentText, screenWidth >> 1, lineY, 0xFFFFFF, 0xFA0A0A);
                        }
                        // blinkCounter++ here adds a second step per frame, so the text is redrawn
                        // on two of every three calls on top of the blink toggled above.
                        if ((loadStatus == 2 || loadStatus == 1) && bgGreen == 3 && blinkCounter++ % 3 != 0) {
                            drawText(currentText, screenWidth >> 1, lineY, 0xFFFFFF, 0xFA0A0A);
                        }
                    } else {
                        drawText(currentText, screenWidth >> 1, lineY, 0xFFFFFF, 0xFA0A0A);
                    }
                    // The entry equal to texts[4] is drawn again in blue over the red version.
                    if (currentText.equals(texts[4])) {
                        drawText(currentText, screenWidth >> 1, lineY, 0x2273FB, 0x064294);
                    }
                    graphics.drawImage(hudImages2[1], screenWidth - 5, lineY + (fontHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                    graphics.drawImage(hudImages2[2], 2, lineY + (fontHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                    drawTitle(currentText2, true);
                    return;
                }
            case 5:
                {
                    int height = graphics.getFont().getHeight();
                    drawBackground(true, true);
                    drawSoftKeys();
                    graphics.setColor(0xFFFFFF);
                    canScrollDown = false;
                    // Rows start at scrollOffset, so the first visible row is always drawn at
                    // offsetY + 42 whatever the scroll position.
                    for (int row = scrollOffset; row < 5; row++) {
                        // A row is drawn only if its bottom stays above the soft-key band; any row
                        // that does not fit sets canScrollDown so the down arrow appears.
                        if (offsetY + 42 + height * (row - scrollOffset) + fontHeight < bandHeight + viewHeight) {
                            graphics.drawString(new StringBuffer().append("").append(row + 1).append(" ").append(highScoreNames[row])
                                    .append(" ").append(scoreValues[row]).toString(), 6, offsetY + 42 + height * (row - scrollOffset), Graphics.TOP | Graphics.LEFT);
                            // highScoreLevels holds offsets 0..2 into texts, so the label comes
                            // from texts[33]..texts[35].
                            graphics.drawString(texts[33 + highScoreLevels[row]], screenWidth - 6, offsetY + 42 + height * (row - scrollOffset), Graphics.TOP | Graphics.RIGHT);
                        } else {
                            canScrollDown = true;
                        }
                    }
                    if (scrollOffset > 0) {
                        drawRegion(graphics, hudImages2[1], 0, 0, hudImages2[1].getWidth(), hudImages2[1].getHeight(), dirOrder[3], screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP, true);
                    }
                    if (canScrollDown) {
                        drawRegion(graphics, hudImages2[1], 0, 0, hudImages2[1].getWidth(), hudImages2[1].getHeight(), dirOrder[1], screenWidth >> 1,
                                viewHeight - hudImages2[1].getHeight(), Graphics.HCENTER | Graphics.TOP, true);
                    }
                    int lineY = bandHeight + viewHeight;
                    drawTitle(texts[6], false);
                    drawText(texts[22], screenWidth >> 1, lineY, 0xFFFFFF, 0);
                    return;
                }
            case 6:
                drawBackground(true, true);
                drawSoftKeys();
                graphics.setColor(0xFFFFFF);
                drawTitle(texts[23], false);
                drawMenuItem(texts[26], 2, 0, bgGreen == 0);
                drawMenuItem(texts[27], 2, 1, bgGreen == 1);
                return;
            case 7:
                drawBackground(true, true);
                drawSoftKeys();
                graphics.setColor(0xFFFFFF);
                graphics.drawString(texts[28], screenWidth >> 1, offsetY + (baseSpeed >> 1) - 25, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(texts[29], screenWidth >> 1, offsetY + (baseSpeed >> 1) + 2, Graphics.HCENTER | Graphics.TOP);
                return;
            case 8:
                {
                    drawBackground(true, true);
                    graphics.setColor(0xFFFFFF);
                    int[] widths = new int[3];
                    int arrowWidth = hudImages2[1].getWidth();
                    hudImages2[2].getWidth();
                    int valueX = canvasWidth - arrowWidth;
                    // configValues[1] is clamped to 1 because OPCIONES2[1] has only two entries; a
                    // larger value would index past its end.
                    if (configValues[1] > 1) {
                        configValues[1] = 1;
                    }
                    for (int row = 0; row < OPCIONES2.length; row++) {
                        // Widths are measured before drawing so the left marker can be placed just
                        // outside the right-aligned value of the selected row.
                        widths[row] = graphics.getFont().stringWidth(texts[OPCIONES2[row][configValues[row]]]);
                        graphics.drawString(texts[30 + row], 11, bandHeight + 4 + row * 22, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString(texts[OPCIONES2[row][configValues[row]]], valueX, bandHeight + 4 + row * 22, Graphics.TOP | Graphics.RIGHT);
                    }
                    // Rows are 22 pixels apart starting at bandHeight + 4; the +14 centres the
                    // markers vertically on row bgGreen.
                    graphics.drawImage(hudImages2[1], valueX + arrowWidth, bandHeight + bgGreen * 22 + 14, Graphics.VCENTER | Graphics.RIGHT);
                    graphics.getFont().stringWidth(texts[OPCIONES2[bgGreen][configValues[bgGreen]]]);
                    // The left marker sits 4 pixels left of the selected value, which ends at
                    // valueX because it is drawn right-aligned.
                    graphics.drawImage(hudImages2[2], valueX - widths[bgGreen] - 4, bandHeight + bgGreen * 22 + 14, Graphics.VCENTER | Graphics.RIGHT);
                    drawSoftKeys();
                    drawOptionsFooter();
                    drawTitle(texts[7], false);
                    return;
                }
            case 9:
                {
                    drawBackground(true, true);
                    drawSoftKeys();
                    graphics.setColor(0xFFFFFF);
                    drawMenuItem(texts[49], 2, 0, bgGreen == 0);
                    drawMenuItem(texts[50], 2, 1, bgGreen == 1);
                    font.stringWidth(texts[49 + bgGreen]);
                    drawOptionsFooter();
                    return;
                }
            case 10:
                {
                    graphics.setFont(bigFont);
                    int height = graphics.getFont().getHeight();
                    drawBackground(true, true);
                    drawSoftKeys();
                    int[] iconRows = {5, 0, 3, 2, 1, 4};
                    // bgGreen 25 and 11..16 show an icon; for 11..16 iconRows picks a 32-pixel
                    // tall band, e.g. bgGreen 13 maps to row 3, source y 96.
                    if (bgGreen == 25) {
                        drawRegion(graphics, spriteImages[36], 0, 16, 16, 64, dirOrder[0], screenWidth - 1, viewHeight - 2, Graphics.RIGHT | Graphics.BOTTOM, true);
                    } else if (bgGreen > 10 && bgGreen < 17) {
                        int frame = 0;
                        drawRegion(graphics, spriteImages[42], 0, iconRows[bgGreen - 11] * 16 * 2, 32, 32, dirOrder[0], screenWidth - 4, viewHeight - 2, Graphics.RIGHT | Graphics.BOTTOM, true);
                    }
                    int lineY = offsetY + 42;
                    int bottom = viewHeight + bandHeight - height;
                    int row = scrollOffset;
                    graphics.setColor(0xFFFFFF);
                    // Lines are drawn while they fit above the bottom band; row stops at the first
                    // line that does not fit, which decides canScrollDown below.
                    for (; lineY < bottom && row < helpLines.size(); lineY += height, row++) {
                        graphics.drawString((String) helpLines.elementAt(row), screenWidth >> 1, lineY, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (row < helpLines.size()) {
                        canScrollDown = true;
                        drawRegion(graphics, hudImages2[1], 0, 0, hudImages2[1].getWidth(), hudImages2[1].getHeight(), dirOrder[1], screenWidth >> 1, viewHeight, Graphics.HCENTER | Graphics.BOTTOM, true);
                    } else {
                        canScrollDown = false;
                    }
                    if (scrollOffset > 0) {
                        drawRegion(graphics, hudImages2[1], 0, 0, hudImages2[1].getWidth(), hudImages2[1].getHeight(), dirOrder[3], screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP, true);
                    }
                    // altTexts stores two entries per help page, so the title for page bgGreen is
                    // at index bgGreen * 2.
                    drawTitle(altTexts[bgGreen * 2], false);
                    drawProgressBar(24);
                    return;
                }
            case 11:
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                graphics.drawImage(hudImages2[2], screenWidth >> 1, offsetY + (baseSpeed >> 1), Graphics.HCENTER | Graphics.VCENTER);
                if (introTimer >= 120) {
                    // closes the screen from both sides with vertical lines
                    graphics.setColor(0);
                    // Lines grow from zero at introTimer 120 to half the screen width at 150; e.g.
                    // screenWidth 240 and introTimer 135 gives 60 lines per side.
                    int lineCount = (introTimer - 120) * (screenWidth >> 1) / 30;
                    // Only every second column is drawn, so lineCount lines cover 2 * lineCount
                    // pixels from each edge and the two sides meet in the middle at introTimer
                    // 150.
                    for (int x = 0; x < lineCount << 1; x += 2) {
                        graphics.drawLine(x, 0, x, canvasHeight);
                        graphics.drawLine(screenWidth - 1 - x, 0, screenWidth - 1 - x, canvasHeight);
                    }
                }
                return;
            case 12:
                {
                    int lineHeight = fontHeight + 2;
                    drawBackground(true, true);
                    drawSoftKeys();
                    String appProperty = midlet.getAppProperty("MIDlet-Version");
                    // Only the version label is chosen per configValues[2]; values outside 0..4
                    // keep whatever altTexts[55] held before.
                    switch (configValues[2]) {
                        case 0:
                        case 1:
                        case 2:
                            altTexts[55] = new StringBuffer().append("Version ").append(appProperty).toString();
                            break;
                        case 3:
                            altTexts[55] = new StringBuffer().append("Versi\u00f3n ").append(appProperty).toString();
                            break;
                        case 4:
                            altTexts[55] = new StringBuffer().append("Versione ").append(appProperty).toString();
                            break;
                        default:
                            break;
                    }
                    int lineY = bandHeight + 5;
                    int bottom = viewHeight + bandHeight - lineHeight;
                    int row = scrollOffset;
                    int pageStart;
                    // A page takes seven entries from index 52: the title at pageStart and up to
                    // six lines after it. If the last entry would fall at or past the end of
                    // altTexts, the page falls back to 1.
                    if ((pageStart = bgGreen * 7 + 52) + 6 >= altTexts.length) {
                        bgGreen = 1;
                    }
                    if (bgGreen >= 0) {
                        graphics.setColor(0xFFFFFF);
                        // The loop advances only on non-null entries, so a null among the next
                        // five lines keeps it spinning on the same row without ever reaching the
                        // exit.
                        while (lineY < bottom && row < 5) {
                            if (altTexts[1 + pageStart + row] != null) {
                                graphics.drawString(altTexts[1 + pageStart + row], screenWidth >> 1, lineY, Graphics.HCENTER | Graphics.TOP);
                                lineY += lineHeight;
                                row++;
                            }
                        }
                    }
                    // Reaching fewer than five rows means the bottom ran out first, so more lines
                    // remain below.
                    if (row < 5) {
                        canScrollDown = true;
                        drawRegion(graphics, hudImages2[1], 0, 0, hudImages2[1].getWidth(), hudImages2[1].getHeight(), dirOrder[1], screenWidth >> 1, viewHeight, Graphics.HCENTER | Graphics.BOTTOM,
                                true);
                    } else {
                        canScrollDown = false;
                    }
                    if (scrollOffset > 0) {
                        drawRegion(graphics, hudImages2[1], 0, 0, hudImages2[1].getWidth(), hudImages2[1].getHeight(), dirOrder[3], screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP, true);
                    }
                    drawTitle(altTexts[pageStart], false);
                    drawProgressBar(6);
                    return;
                }
            case 14:
                drawBackground(true, true);
                drawSoftKeys();
                drawTitle(texts[87], false);
                drawMenuItem(texts[26], 2, 0, bgGreen == 0);
                drawMenuItem(texts[27], 2, 1, bgGreen == 1);
                return;
            case 15:
                {
                    // Setting finished from inside paint marks the credits screen as reached as
                    // soon as it is first drawn.
                    finished = true;
                    graphics.setColor(0x02025C);
                    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                    graphics.drawImage(backImage, screenWidth >> 1, offsetY + (baseSpeed >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setColor(0xFFFFFF);
                    graphics.setFont(bigFont);
                    int height = graphics.getFont().getHeight();
                    graphics.drawString(texts[97], screenWidth >> 1, delay, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString(texts[98], screenWidth >> 1, delay + height + 1, Graphics.HCENTER | Graphics.TOP);
                    // Credit lines start one pixel below the centred backImage and advance by the
                    // big font height.
                    int lineY = offsetY + (baseSpeed >> 1) + (backImage.getHeight() >> 1) + 1;
                    for (int row = 0; row < creditLines.size(); row++) {
                        graphics.drawString((String) creditLines.elementAt(row), screenWidth >> 1, lineY, Graphics.HCENTER | Graphics.TOP);
                        lineY += height;
                    }
                    return;
                }
            case 18:
                return;
            case 24:
                {
                    drawBackground(true, true);
                    graphics.setFont(bigFont);
                    graphics.setColor(0xFFFFFF);
                    int lineIndex = 0;
                    // messageLines must be non-null here; each line is placed one fontHeight
                    // lower, starting one line below bandHeight.
                    for (int row = 0; row < messageLines.length; row++) {
                        graphics.drawString(messageLines[row], viewWidth >> 1, bandHeight + (row + 1) * fontHeight, Graphics.HCENTER | Graphics.TOP);
                    }
                    drawSoftKeys();
                    if (messagePageCount != 0) {
                        drawProgressBar(messagePageCount);
                        return;
                    }
                    return;
                }
            case 27:
                graphics.setColor(0x02025C);
                graphics.fillRect(0, 0, screenWidth, canvasHeight);
                graphics.drawImage(hudImages2[3], screenWidth >> 1, offsetY + (baseSpeed >> 1), Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 28:
                {
                    graphics.setColor(0x02025C);
                    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                    graphics.drawImage(backImage, screenWidth >> 1, offsetY + (baseSpeed >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setColor(0xFFFFFF);
                    graphics.setFont(bigFont);
                    int height = graphics.getFont().getHeight();
                    graphics.drawString(texts[97], screenWidth >> 1, delay, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString(texts[98], screenWidth >> 1, delay + height + 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString(texts[105], screenWidth >> 1, offsetY + (baseSpeed >> 1) + (backImage.getHeight() >> 1) + 1, Graphics.HCENTER | Graphics.TOP);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Switches to screen state 15 and wraps its text into lines.
     */
    public final void resetState(boolean showMenu) {
        // Garbage collection runs before the credit text is wrapped, so the new Vector and strings
        // can be allocated.
        System.gc();
        state = 1;
        screenState = 15;

        updateSoftKeyLabels();
        // bigFont is created before the text is wrapped, so wrapText can measure with the font the
        // credits are drawn in.
        bigFont = Font.getFont(64, 0, 0);
        // This Vector is replaced at once by the result of wrapText.
        creditLines = new Vector();
        creditLines = wrapText(texts[13]);
        dirty = true;
        idleTimer = 10;
    }

    /**
     * Draws a centred menu item; the selected one is flanked by animated markers.
     */
    public final void drawMenuItem(String s1, int itemCount, int activeItem, boolean activeItem1) {
        int w = 0;
        int y = 0;
        Font font;
        int offset = 0;
        Image sprite = null;

        font = graphics.getFont();
        int x = font.stringWidth(s1.trim());
        int h = y = font.getHeight();
        y += 2;
        offset = 0;
        // Items are spaced font height + 2 apart and the whole block of itemCount items is centred
        // vertically; e.g. height 18, two items, canvasHeight 320 gives y 140 and 160.
        y = activeItem * y + ((canvasHeight + offset - (y * itemCount)) >> 1) + offset;

        drawText(s1, canvasWidth >> 1, y, 0xFFFFFF, 0);

        if (hudImages2 != null) sprite = hudImages2[4];
        if (sprite == null) sprite = spriteImages[0];

        if (activeItem1) {
            // The marker sprite is split into a left half and four equal-height frames stacked
            // vertically.
            w = sprite.getWidth() >> 1;
            offset = sprite.getHeight() >> 2;
            // animFrame2 >> 3 advances the marker frame once every eight ticks; values of 32 or
            // more would address rows beyond the sprite's four frames.
            int x0 = (animFrame2 >> 3) * offset;

            // Markers sit 15 pixels outside each end of the trimmed text. offsetY is subtracted,
            // presumably because drawRegion adds it when its last argument is false.
            drawRegion(graphics, sprite, 0, x0, w, offset, dirOrder[0], (canvasWidth - x - 30) >> 1, y - offsetY + (h >> 1), 3, false);
            drawRegion(graphics, sprite, 0, x0, w, offset, dirOrder[0], (canvasWidth + x + 30) >> 1, y - offsetY + (h >> 1), 3, false);

        }
    }

    /**
     * Draws a status bar at the bottom of the screen
     */
    private void drawProgressBar(int totalLevels) {
        int y = bandHeight + viewHeight;
        int lineWidth = screenWidth - 30;
        // Each level gets an equal cell; integer division leaves up to totalLevels - 1 spare
        // pixels at the right end, and totalLevels must not be zero.
        int cellWidth = lineWidth / totalLevels;

        graphics.setColor(0x2273FB);
        graphics.fillRect(15, y, lineWidth, 7);
        graphics.setColor(0x064294);
        graphics.drawRect(14, y, lineWidth + 1, 7);
        graphics.setColor(0x81CDF2);

        // Indices above 22 are shifted down by two so they still map inside the bar, e.g. bgGreen
        // 25 with 24 levels draws cell 23, the last one.
        if (bgGreen > 22) {
            graphics.fillRect(15 + ((bgGreen - 2) * (lineWidth - 0) / (totalLevels)), y + 1 - 0, cellWidth, 7 - 2);
        } else {
            // The highlight starts at bgGreen * lineWidth / totalLevels, keeping cell positions
            // exact even when lineWidth is not a multiple of totalLevels.
            graphics.fillRect(15 + (bgGreen * (lineWidth - 0) / (totalLevels)), y + 1 - 0, cellWidth, 7 - 2);
        }

        graphics.drawImage(hudImages2[1], 15 + lineWidth + 5, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(hudImages2[2], 7, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the animated logo scene.
     */
    private void drawLogoAnimation() {
        drawRegion(graphics, hudImages2[0], spriteCoords[0][0], spriteCoords[0][1], spriteCoords[0][2], spriteCoords[0][3], dirOrder[0], (screenWidth >> 1), (baseSpeed >> 1) - 0, Graphics.HCENTER | Graphics.VCENTER, false);

        graphics.drawImage(bgImage, screenWidth >> 1, bandHeight + viewHeight, Graphics.HCENTER | Graphics.BOTTOM);

        // Figure drops from 30 pixels above rest when introTimer is 0 to rest at 10; only frame
        // group 0 uses this offset.
        int y = (10 - introTimer) * 3;

        // animFrame3 >> 1 holds each pose for two ticks; values of 10 and up all fall through to
        // the looping final pose.
        switch (animFrame3 >> 1) {
            case 0:
                drawRegion(graphics, hudImages2[0], spriteCoords[1][0], spriteCoords[1][1], spriteCoords[1][2], spriteCoords[1][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((baseSpeed) >> 1) + y - 0, Graphics.HCENTER | Graphics.BOTTOM, false);
                break;
            case 1:
                drawRegion(graphics, hudImages2[0], spriteCoords[2][0], spriteCoords[2][1], spriteCoords[2][2], spriteCoords[2][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((baseSpeed) >> 1) - 0, Graphics.HCENTER | Graphics.BOTTOM, false);
                drawRegion(graphics, hudImages2[0], spriteCoords[3][0], spriteCoords[3][1], spriteCoords[3][2], spriteCoords[3][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((baseSpeed) >> 1) - 0, Graphics.HCENTER | Graphics.BOTTOM, false);
                break;
            case 2:
                drawRegion(graphics, hudImages2[0], spriteCoords[4][0], spriteCoords[4][1], spriteCoords[4][2], spriteCoords[4][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((baseSpeed) >> 1) - 0, Graphics.HCENTER | Graphics.BOTTOM, false);
                break;
            case 3:
                drawRegion(graphics, hudImages2[0], spriteCoords[5][0], spriteCoords[5][1], spriteCoords[5][2], spriteCoords[5][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((baseSpeed) >> 1) - 0, Graphics.HCENTER | Graphics.BOTTOM, false);
                break;
            case 4:
                drawRegion(graphics, hudImages2[0], spriteCoords[6][0], spriteCoords[6][1], spriteCoords[6][2], spriteCoords[6][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((baseSpeed) >> 1) - 0, Graphics.RIGHT | Graphics.BOTTOM, false);
                drawRegion(graphics, hudImages2[0], spriteCoords[7][0], spriteCoords[7][1], spriteCoords[7][2], spriteCoords[7][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((baseSpeed) >> 1) - 0, Graphics.LEFT | Graphics.BOTTOM, false);
                break;
            default:
                drawRegion(graphics, hudImages2[0], spriteCoords[8][0], spriteCoords[8][1], spriteCoords[8][2], spriteCoords[8][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((baseSpeed) >> 1) - 0, Graphics.RIGHT | Graphics.BOTTOM, false);
                drawRegion(graphics, hudImages2[0], spriteCoords[9][0], spriteCoords[9][1], spriteCoords[9][2], spriteCoords[9][3], dirOrder[0], ((screenWidth) >> 1) + 5 - 30, ((baseSpeed) >> 1) - 0 - 22, Graphics.LEFT | Graphics.BOTTOM, false);

                // sequenceCounter counts painted frames of the final pose: frames 0..13 show
                // spriteCoords[10], frames 14..27 show [11], then the counter wraps to 0.
                sequenceCounter++;

                if (sequenceCounter < 14) {
                    drawRegion(graphics, hudImages2[0], spriteCoords[10][0], spriteCoords[10][1], spriteCoords[10][2], spriteCoords[10][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((baseSpeed) >> 1) - 0, Graphics.LEFT | Graphics.BOTTOM, false);

                } else {
                    drawRegion(graphics, hudImages2[0], spriteCoords[11][0], spriteCoords[11][1], spriteCoords[11][2], spriteCoords[11][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((baseSpeed) >> 1) - 0, Graphics.LEFT | Graphics.BOTTOM, false);

                    // The counter is reset only at exactly 28, so it must not be set above 28
                    // elsewhere.
                    if (sequenceCounter == 28) {
                        sequenceCounter = 0;
                    }
                }


                break;
        }
        // This sprite is drawn last so it overlays whichever pose was drawn above.
        drawRegion(graphics, hudImages2[0], spriteCoords[12][0], spriteCoords[12][1], spriteCoords[12][2], spriteCoords[12][3], dirOrder[0], (screenWidth >> 1), ((baseSpeed) >> 1) - 1 - 0, Graphics.HCENTER | Graphics.TOP, false);
    }
}
