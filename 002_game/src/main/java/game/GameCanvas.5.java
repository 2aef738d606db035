package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing routines for the bars, panels, option lists, item lists, labels and hexagon cells.
public final class GameCanvas
        extends Canvas
        implements Runnable {

    public static int mode = 1;
    public static int animFrame2 = 0; // animation frame
    public static String fullVersionUrlKey = "MIDLET-FULLVERSION-URL";

    private static Graphics screenGraphics;
    public static String[] texts; // text table
    static int frameCounter2;
    public static boolean clipped = false;
    private static byte[] dataBytes;
    private static byte[] auxBytes;
    public static int screenId; // 界面ID

    public static int scrollOffset = 0; // offset for scrollable lists
    private static Image arrowImage;
    public static int lastBoardIndex = -1; // -1 if none
    public static byte[] auxData;
    public static byte[] baseCounts = {3, 3};
    public static byte[] columnMarks = {3, 3};
    public static byte[] buffer6 = new byte[6];
    public static String statusText;
    private static int clipHeight;
    private static boolean firstRun = true;
    public static int animStep = 0; // animation timer/step
    public static int hintIndex = 0;
    public static int hintTotal = 0;
    public static int bannerHeight;
    public static int[][] polyX = new int[3][6]; // cell x corners
    public static int[][] levelStats = new int[3][6]; // cell y corners
    private static int yScale = 128; // cell y scale
    private static int xScale = 222; // cell x scale
    static final int highlightIndex = ((GameCanvas) null).skippedItem;
    public static boolean choosing;
    public static int gameMode;
    private static int cursor; // current cursor selection
    private static int page; // previous cursor selection
    public static int pendingEvent = 0;
    public static int counter;
    public static int pendingCount;
    public static String currentName = null;

    static byte[] colorTable;
    static byte[] offsetTable2;
    public static int gameMode2;
    public static byte[] indexRemapA;
    public static byte[] indexRemapB;
    private static String[] selectedNames;
    public static String[][] cellTexts;
    public static byte[][] cellFlags;
    public static boolean swapSides;


    // 画进度条
    private static void drawProgressBar(int x, int y, int width, int value, int max) {
        screenGraphics.setClip(0, 0, 240, 320);

        if (firstRun) {
            screenGraphics.setColor(0x172056);
            // Inside this branch firstRun is true, so the height is always 2.
            screenGraphics.fillRect(x, y + 2, width, (firstRun ? 1 : 0) + 1);
            screenGraphics.setColor(0xFF7700);

            if (value > max) {
                value = max;
            }
            screenGraphics.fillRect(x, y + 2, value * width / max, (firstRun ? 1 : 0) + 1);
            screenGraphics.setColor(0xCCCCCC);
            screenGraphics.drawRect(x - 2, y, width + 3, 4 + (firstRun ? 1 : 0));
        } else {
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.fillRect(x, y, width, 4);
            screenGraphics.setColor(0);
            screenGraphics.drawRect(x, y, width - 1, 3);
            screenGraphics.setColor(0xFF7700);

            if (value > max) {
                value = max;
            }
            // Values that give a width of 2 or less fill nothing, because MIDP fillRect draws
            // nothing for a width of zero or less.
            screenGraphics.fillRect(x + 1, y + 1, value * width / max - 2, 2);
        }
    }


    private static void drawTitledItem(int x, int y, String text, int font, int color, int align, boolean withIcon) {
        screenGraphics.setClip(0, 0, 240, 320);

        if (withIcon) {
            Sprite.instance.sheet.draw(screenGraphics, 16, 1, x, y, 0, 0);
            Sprite.instance.sheet.draw(screenGraphics, 14, 0, x + 40, y + 2, 0, 0);
        } else {
            Sprite.instance.sheet.draw(screenGraphics, 31, 0, x + 28, y + 1, 0, 0);
        }

        int textY = y + (font == 2 ? 6 : 5);

        // With align bit 2 set, the text x is pinned to 120, the middle of the 240 px screen, and
        // x is ignored.
        if ((align & 2) != 0) {
            drawText(screenGraphics, text, 120, textY, font, align, color);
        } else {
            drawText(screenGraphics, text, x, textY, font, align, color);
        }
    }


    // 指示灯图
    private static void drawBanner(String text) {
        screenGraphics.setClip(0, 54, 240, 43);

        if (animStep < 23) {           // 画消息条左右出条的效果
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawLine(0, 54 + hintIndex, animStep * 36, 54 + hintIndex);
            screenGraphics.drawLine(240 - animStep * 36, 95 - hintIndex,
                    240, 95 - hintIndex);
        } else {
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawLine(hintTotal, 54 + hintIndex, 240, 54 + hintIndex);
        }

        if (animStep > 6) {
            if (GameState.state == 0 && GameState.mode >= 3 && GameState.mode <= 8) {
                // Music starts on the one call where animStep is 7, and only while counter is not
                // 99.
                if (counter != 99 && animStep == 7) {
                    playMusic(3);
                }
            }

            screenGraphics.setColor(0xFF6C0C);
            screenGraphics.fillRect(0, 55 + hintIndex, 240, 40 - hintIndex * 2);
            // Widened clip so the arrow at y 46 can reach above the band.
            screenGraphics.setClip(0, 26, 240, 320);

            int imageX = 216 - arrowImage.getWidth();

            if (animStep < 17) {
                screenGraphics.drawImage(arrowImage, imageX, 46, 0);
            }

            if (animStep < 18) {
                drawText(screenGraphics, text, imageX >> 1, 75, 0, 18, 0);
            }

            if (animStep > 17 && animStep < 23) {
                hintIndex += 4;
            }

            if (animStep > 22) {
                hintTotal += 120;
            }
        }

        animStep++;
    }

    // 画比分信息文本框
    private static void drawStatusPanel() {
        if (GameState.mode != 1) {
            bannerHeight = bannerHeight * 3 / 4;
        }

        if (gameMode2 == 2) {
            return;
        }

        screenGraphics.setClip(0, 0, 240, 320);
        drawSplitBar(239, bannerHeight, 72, 0xFF6C0C);

        if (animStep > 6 && animStep < 67) {
            int y = 240 + (bannerHeight >> 1) - (GameState.mode == 1 ? 6 : 0);

            drawCell(GameState.leftPlayer, 62, y, 16);
            drawTab(screenGraphics, 62, y, 0, 16);
            drawCell(GameState.rightPlayer, 157, y, 16);
            drawTab(screenGraphics, 157, y, 0, 16);
            drawText(screenGraphics, selectedNames[GameState.leftPlayer],
                    52, y, 0, 20, 0);
            drawText(screenGraphics, selectedNames[GameState.rightPlayer],
                    188, y, 0, 17, 0);

            // In mode 1 the score of the side that is not active is shown only when ticks % 6 < 3,
            // so it blinks three ticks on and three off.
            if (GameState.mode != 1 || GameState.activePlayer == GameState.leftPlayer || (GameState.ticks % 6 < 3)) {
                // swapSides decides which player's score goes left of the "-".
                GameState move = (swapSides ? GameState.playerA : GameState.playerB);
                drawText(screenGraphics, (new StringBuffer()).append("").append(move.score).toString(), 112, y, 0, 20, 0);
            }

            if (GameState.mode != 1 || GameState.activePlayer == GameState.rightPlayer || (GameState.ticks % 6 < 3)) {
                GameState move = (swapSides ? GameState.playerB : GameState.playerA);
                drawText(screenGraphics, (new StringBuffer()).append("").append(move.score).toString(), 129, y, 0, 17, 0);
            }

            drawText(screenGraphics, "-", 120, y, 0, 18, 0);

            if (GameState.mode == 1) {
                y += colorTable[1];
                drawText(screenGraphics, statusText, 120, y, 2, 2, 0);
            }
        }
        bannerHeight = colorTable[2] * 3 + 6;
    }


    // 画提示信息面板
    private static void drawInfoPanel() {
        drawStatusBar();

        if (GameState.state != 3) {
            currentName = fitText(currentName, 55, 223);
            int lines = countLines(currentName);

            // The panel grows only beyond three lines. It is set back to the three-line height at
            // the end of the call.
            if (lines > 3) {
                bannerHeight = colorTable[2] * lines + 6;
            }
        }

        drawSplitBar(210, bannerHeight + 6, 35, 0xFF6C0C);

        if (animStep > 6 && animStep < 30) {
            // The lastBoardIndex check keeps the -1 "none" value from being used as an index.
            if (lastBoardIndex != -1 && columnMarks[lastBoardIndex] != baseCounts[lastBoardIndex] && GameState.state == 12) {
                drawOptionList(lastBoardIndex, (animStep < 17 ? 3 : 0));
            } else {
                drawWrappedText(currentName, 55, 213, 9, 1, 1, 0, -1);
            }

            if (GameState.state == 2) {
                drawFrame(5, 206 + bannerHeight - clipHeight, 1);
            } else {
                drawFrame(5, 206 + bannerHeight - clipHeight, 0);
            }
        }

        bannerHeight = colorTable[2] * 3 + 6;
    }

    // 画图标和选项列表
    private static void drawOptionList(int index, int shift) {
        drawIcon(index, 55, 225);
        screenGraphics.setColor(0xCCCCCC);
        int count = columnMarks[index] - baseCounts[index];

        for (int row = 0; row < columnMarks[index] - baseCounts[index]; row++) {
            screenGraphics.setClip(55, 207, 185, bannerHeight + 6);
            screenGraphics.setColor(shift == 3 ? 0 : 0x009900);
            int arrowY = 230 + ((row * 2 - count) + 1) * 10 / 2 + 3;
            screenGraphics.fillTriangle(193, arrowY - (shift == 0 ? 0 : 5),
                    202, arrowY - (shift == 0 ? 0 : 5), 197, arrowY - (shift == 0 ? 5 : 0));
            drawText(screenGraphics, cellTexts[index][auxData[6 * index + row + shift + 3 - columnMarks[index]]],
                    80, 234 + offsetTable2[2] + ((row * 2 - count) + 1) * 10 / 2, 2, 9, 0);
        }
    }

    private static void drawItemList(Graphics graphics, int x, int y, int count, int flags, int items[], int indent, boolean withBox) {
        // Row pitch is 34 px for two items and 28 px otherwise.
        int gap = (count == 2 ? 18 : 12);
        int frames = (choosing ? Sprite.instance.sheet.frameCount(3) : Sprite.instance.sheet.frameCount(4));
        graphics.setClip(0, 0, 240, 320);
        int row = 0;
        int column = 0;
        // Only screen 101 scrolls. It shows a window of seven rows from scrollOffset, and the
        // window is cut at items.length.
        int first = (screenId == 101 ? scrollOffset : 0);
        int last = (screenId == 101 ? scrollOffset + 7 : count);

        if (last > items.length) {
            last = items.length;
        }

        for (int n = first; n < last; n++) {
            // The skipped row does not advance y, so the rows below it move up to close the gap.
            if (clipped && screenId == 101 && n == highlightIndex) {
                continue;
            }

            if (page != cursor) {
                page = cursor;
            }

            if (n == cursor) {
                if (choosing) {
                    Sprite.instance.sheet.draw(graphics, 3, animFrame2 % frames, 12, y, 0, 0);
                } else {
                    // When not choosing, the cursor animation runs at half the frame rate.
                    Sprite.instance.sheet.draw(graphics, 4, (animFrame2 >> 1) % frames, 12, y, 0, 0);
                }
            } else if (items[n] == 29) {
                Sprite.instance.sheet.draw(graphics, 5, 0, 12, y, 0, 0);
            } else {
                Sprite.instance.sheet.draw(graphics, 2, 0, 12, y, 0, 0);
            }

            int shift = 0;
            int disabled = 0;

            // On screen 101, rows past highlightIndex take their text and lock from the next
            // entry. The sprite test still uses items[n].
            if (screenId == 101 && n > highlightIndex) {
                shift = 1;
            }

            if (items[n] == 29) {
                disabled = 1;
            }

            int textY = y + colorTable[1] / 2;
            drawText(graphics, texts[items[n + shift]], x + indent, textY, 1, 1, 0);

            if (isKeyAllowed(items[n + shift])) // 画钥匙
            {
                // + binds tighter than >>, so the lock sits at (16 + gap) / 2, halfway down the
                // row pitch.
                drawLock(graphics, x + indent - 1, y - 1 + (16 + gap >> 1), 10);
            }

            if (withBox) {
                if (screenId == 120 && (n > 3 || (count == 2 && n > 0))) {
                    continue;
                }

                graphics.setColor(0);
                graphics.drawRect(114, y - 1, 61, 14);
                graphics.setColor(0xffffff);
                graphics.fillRect(115, y, 60, 13);

                if (n == cursor) {
                    drawSelectedButton(144, y - 4, 18, 1);
                }
            }

            y += 16 + gap;
        }
    }

    private static void resetClip() {
        screenGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Outline only. The fill colour is ignored at style 0.
     */
    private static void drawBox(int x, int y, int w, int h, int r, int color) {
        drawBevelBox(x, y, w, h, r, 0, color, 0);
    }


    // 画实心圆角矩形
    private static void drawFilledBox(int x, int y, int w, int h, int r, int color,
                                      boolean inset) {
        if (inset) {
            x += 5;
            y += 5;
            w -= 10;
            h -= 10;
        }

        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.setColor(color);
        screenGraphics.fillRect(x + r, y, w - r, h + r);
        screenGraphics.fillRect(x, y + r, w + r, h - r);
        screenGraphics.fillTriangle(x + r, y, x, y + r, x + r, y + r);
        screenGraphics.fillTriangle(x, y + h, x + r, y + h, x + r, y + h + r);
        screenGraphics.fillTriangle(x + w, y, x + w, y + r, x + w + r, y + r);
        screenGraphics.fillTriangle(x + w, y + h + r, x + w, y + h, x + w + r, y + h);
        screenGraphics.drawLine(x + r, y, (x + w), y);
        screenGraphics.drawLine(x + r + 1, y - 1,
                x + w - 1, y - 1);
        screenGraphics.drawLine(x + r, y, x, y + r);
        screenGraphics.drawLine(x + r - 1, y,
                x, y + r - 1);
        screenGraphics.drawLine(x, y + r, x, y + h);
        screenGraphics.drawLine(x - 1, y + r + 1,
                x - 1, y + h - 1);
        screenGraphics.drawLine(x, y + h, x + r, y + r + h);
        screenGraphics.drawLine(x, y + h + 1, x +
                r - 1, y + r + h);
        screenGraphics.drawLine(x + w, y, x + w + r, y + r);
        screenGraphics.drawLine(x + w + 1, y,
                x + w + r, y + r - 1);
        screenGraphics.drawLine(x + w + r, y + r, x + w + r, y + h);
        screenGraphics.drawLine(x + w + r + 1, y + r + 1,
                x + w + r + 1, y + h - 1);
        screenGraphics.drawLine(x + w + r, y + h, x + w, y + h + r);
        screenGraphics.drawLine(x + w + r, y + h + 1,
                x + w + 1, y + h + r);
        screenGraphics.drawLine(x + r, y + h + r, x + w, y + h + r);
        screenGraphics.drawLine(x + r + 1, y + h + r + 1,
                x + w - 1, y + h + r + 1);
        // The colour and the full-screen clip are left set for the calls that follow.
        screenGraphics.setColor(0x545151);
        screenGraphics.setClip(0, 0, 240, 320);
    }


    // 画圆角矩形框
    private static void drawBevelBox(int x, int y, int w, int h, int r, int fill,
                                     int border, int style) {
        if (style > 0) {
            screenGraphics.setClip(0, 0, 240, 320);
            screenGraphics.setColor(fill);
            screenGraphics.fillRect(x + r, y, w - r, h + r);
            screenGraphics.fillRect(x, y + r, w + r, h - r);
            screenGraphics.fillTriangle(x + r, y, x, y + r, x + r, y + r);
            screenGraphics.fillTriangle(x, y + h, x + r, y + h, x + r, y + h + r);
            screenGraphics.fillTriangle(x + w, y, x + w, y + r, x + w + r, y + r);
            screenGraphics.fillTriangle(x + w, y + h + r, x + w, y + h, x + w + r, y + h);
            screenGraphics.setColor(style == 2 ? 0 : border);
        } else {
            screenGraphics.setColor(border);
        }

        screenGraphics.drawLine(x + r, y, (x + w), y);
        screenGraphics.drawLine(x + r + 1, y - 1,
                x + w - 1, y - 1);
        screenGraphics.drawLine(x + r, y, x, y + r);
        screenGraphics.drawLine(x + r - 1, y,
                x, y + r - 1);
        screenGraphics.drawLine(x, y + r, x, y + h);
        screenGraphics.drawLine(x - 1, y + r + 1,
                x - 1, y + h - 1);
        screenGraphics.drawLine(x, y + h, x + r, y + r + h);
        screenGraphics.drawLine(x, y + h + 1, x +
                r - 1, y + r + h);
        screenGraphics.drawLine(x + w, y, x + w + r, y + r);
        screenGraphics.drawLine(x + w + 1, y,
                x + w + r, y + r - 1);
        screenGraphics.drawLine(x + w + r, y + r, x + w + r, y + h);
        screenGraphics.drawLine(x + w + r + 1, y + r + 1,
                x + w + r + 1, y + h - 1);
        screenGraphics.drawLine(x + w + r, y + h, x + w, y + h + r);
        screenGraphics.drawLine(x + w + r, y + h + 1,
                x + w + 1, y + h + r);
        screenGraphics.drawLine(x + r, y + h + r, x + w, y + h + r);
        screenGraphics.drawLine(x + r + 1, y + h + r + 1,
                x + w - 1, y + h + r + 1);
        screenGraphics.setColor(0x545151);

        // style 1 adds a drop shadow on the right and bottom
        if (style == 1) {
            int shadowX = x + w + 2;
            int shadowTop = y;
            screenGraphics.drawLine(shadowX, shadowTop + 1, shadowX, shadowTop + h + 2);
            screenGraphics.drawLine(shadowX + 1, shadowTop + 1, shadowX + 1, shadowTop + h + 2);
            int shadowLeft = x + 1;
            int shadowY = y + h + 2;
            screenGraphics.drawLine(shadowLeft, shadowY, shadowLeft + w + 2, shadowY);
            screenGraphics.drawLine(shadowLeft, shadowY + 1, shadowLeft + w + 2, shadowY + 1);
        }

        screenGraphics.setClip(0, 0, 240, 320);
    }


    // 画六边形
    private static void drawHexagon(byte cellType, int x, int y, int size, boolean swapped) {
        int[] xs = polyX[0];
        polyX[0][3] = x;
        xs[0] = x;
        levelStats[0][0] = y - size;
        polyX[0][1] =
                polyX[0][2] = x + (size * xScale >> 8);
        levelStats[0][1] =
                levelStats[0][5] = y - (size * yScale >> 8);
        levelStats[0][2] =
                levelStats[0][4] = y + (size * yScale >> 8);
        levelStats[0][3] = y + size;
        polyX[0][4] =
                polyX[0][5] = x - (size * xScale >> 8);
        drawText(screenGraphics, texts[116 + (swapped ? 2 : 0)], polyX[0][0],
                levelStats[0][0] - colorTable[2] + offsetTable2[2], 2, 2, 1);
        drawText(screenGraphics, texts[114],
                polyX[0][0] + 47 - 4,
                levelStats[0][1] - colorTable[2], 2, 4, 1);
        drawText(screenGraphics, texts[369], polyX[0][0] + 47 - 4,
                levelStats[0][2] + (colorTable[2] >> 1), 2, 4, 1);
        drawText(screenGraphics, texts[117], polyX[0][3],
                levelStats[0][3] + 2, 2, 2, 1);
        drawText(screenGraphics, texts[370],
                polyX[0][0] - 47 + 4,
                levelStats[0][4] + 7, 2, 1, 1);
        drawText(screenGraphics, texts[115 + (
                        swapped ? 0 : 4)], polyX[0][0] - 47 + 4,
                levelStats[0][5] - colorTable[2], 2, 1, 1);
        screenGraphics.setColor(0x6B6973);
        screenGraphics.setClip(0, 0, 240, 320);

        for (int index = 1; index < polyX[0].length - 1; index++) {
            screenGraphics.fillTriangle(polyX[0][0],
                    levelStats[0][0], polyX[0][index],
                    levelStats[0][index], polyX[0][index + 1],
                    levelStats[0][index + 1]);
        }

        drawHexOutline(x, y, size);
        screenGraphics.setColor(0xBFBFBF);

        // Draws the three long diagonals 0-3, 1-4 and 2-5 through the centre.
        for (int corner = 0; corner < polyX[0].length >> 1; corner++) {
            screenGraphics.drawLine(polyX[0][corner], levelStats[0][corner],
                    polyX[0][corner + 3], levelStats[0][corner + 3]);
        }
    }


    // 画六条辐射线上的刻度
    private static void drawHexOutline(int cx, int cy, int size) {
        int xs[] = new int[6];
        int ys[] = new int[6];
        xs[3] =
                xs[0] = cx;
        int halfWidth = (size * xScale) >> 8;
        ys[0] = cy - size;
        xs[1] =
                xs[2] = cx + halfWidth;
        int halfHeight = (size * yScale) >> 8;
        ys[1] =
                ys[5] = cy - halfHeight;
        ys[2] =
                ys[4] = cy + halfHeight;
        ys[3] = cy + size;
        xs[4] =
                xs[5] = cx - halfWidth;
        screenGraphics.setColor(0xBFBFBF);

        int slant = 1;
        for (int corner = 0; corner < xs.length; corner++) {
            for (int step = 0; step < 4; step++) {
                // Vertical spokes get flat ticks. Spokes 1 and 4 tilt one way and spokes 2 and 5
                // the other, so each tick leans across its spoke.
                if (corner == 0 || corner == 3) {
                    slant = 0;
                } else if (corner == 1 || corner == 4) {
                    slant = -1;
                } else {
                    slant = 1;
                }
                // "- -1" adds one, so every tick is 3 pixels wide, from x - 1 to x + 1. Division
                // truncates toward zero, so on every side the offsets round toward the centre.
                screenGraphics.drawLine(cx + (((xs[corner] - cx) * (4 - step)) / 4) -
                        1, cy + (((ys[corner] - cy) * (4 - step)) / 4) + slant,
                        cx + (((xs[corner] - cx) * (4 - step)) / 4) - -1,
                        cy + (((ys[corner] - cy) * (4 - step)) / 4) - slant);
            }
        }
    }

    private static void drawCellShape(int x, int y, int scale, byte cell[], int offset, int slot, int border) {
        drawCellShapeColored(x, y, scale, cell, offset, slot, border, 0xFF6C0C);
    }

    /**
     * Draws one radar shape in row slot of polyX/levelStats (x corners) and levelStats (y
     * corners), overwriting that row. Each corner's distance from the centre is (4 - value) *
     * scale, so a value of 0 reaches furthest (4 * scale) and 4 collapses onto the centre.
     * Example: value 1, scale 5, upper-right corner gives x + (15 * 5 * 222 >> 8) = x + 65 and y -
     * (75 * 128 >> 8) = y - 37.
     */
    private static void drawCellShapeColored(int x, int y, int scale, byte cell[], int offset, int slot, int border, int fill) {
        byte remap[];
        // Reference comparison, not content: only the two arrays held in cellFlags take the
        // indexRemapA corner order.
        if (cell == cellFlags[0] || cell == cellFlags[1]) {
            remap = indexRemapA;
        } else {
            remap = indexRemapB;
        }

        byte top = cell[remap[0] + offset];
        byte bottom = cell[remap[1] + offset];
        byte upLeft = cell[remap[2] + offset];
        byte upRight = cell[remap[3] + offset];
        byte downRight = cell[remap[4] + offset];
        byte downLeft = cell[remap[5] + offset];
        polyX[slot][0] = x;
        levelStats[slot][0] = y - (4 - top) * scale;
        polyX[slot][1] = x + (((4 - upRight) * scale * xScale) >> 8);
        levelStats[slot][1] = y - (((4 - upRight) * scale * yScale) >> 8);
        polyX[slot][2] = x + (((4 - downRight) * scale * xScale) >> 8);
        levelStats[slot][2] = y + (((4 - downRight) * scale * yScale) >> 8);
        polyX[slot][3] = x;
        levelStats[slot][3] = y + (4 - bottom) * scale;
        polyX[slot][4] = x - (((4 - downLeft) * scale * xScale) >> 8);
        levelStats[slot][4] = y + (((4 - downLeft) * scale * yScale) >> 8);
        polyX[slot][5] = x - (((4 - upLeft) * scale * xScale) >> 8);
        levelStats[slot][5] = y - (((4 - upLeft) * scale * yScale) >> 8);
        screenGraphics.setColor(fill);
        // Fills the shape as a fan of four triangles that all share corner 0.
        for (int corner = 1; corner < polyX[0].length - 1; corner++) {
            screenGraphics.fillTriangle(polyX[slot][0], levelStats[slot][0],
                    polyX[slot][corner],
                    levelStats[slot][corner], polyX[slot][corner + 1],
                    levelStats[slot][corner + 1]);
        }

        screenGraphics.setColor(0x95D67F);

        for (int corner = 0; corner < polyX[slot].length; corner++) {
            screenGraphics.drawLine(polyX[slot][corner],
                    levelStats[slot][corner],
                    x, y);
        }

        // Ticks are drawn after the spokes so they stay visible on top of them.
        drawHexOutline(x, y, 22);

        screenGraphics.setColor(border);
        // The modulo wraps corner 5 back to corner 0, which closes the outline.
        for (int corner = 0; corner < polyX[0].length; corner++) {
            screenGraphics.drawLine(polyX[slot][corner % polyX[0].length],
                    levelStats[slot][corner % polyX[0].length],
                    polyX[slot][(corner + 1) % polyX[0].length],
                    levelStats[slot][(corner + 1) % polyX[0].length]);
        }
    }
}
