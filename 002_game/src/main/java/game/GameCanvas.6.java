package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static long elapsedTicks = 0L;
    public static int mode = 1;
    public static long timeLimit = 90000L;
    public static Image logoImage = null;
    private static Graphics screenGraphics;
    public static String[] texts;
    //images for game
    private static Image backdrop;
    static int frameCounter2;
    private static Image backgroundImage;
    public static int animStep = 0;
    public static int hintIndex = 0;		//vertical offset of the split bar halves
    public static int hintTotal = 0;		//tracks horizontal location of the bar
    public static int cursorX3 = 0;
    static int cursorScreenX = 0;			//projected screen x
    static int cursorScreenY = 0;			//projected screen y
    public static int boardX;
    public static int boardY;
    public static int boardWidth;
    public static int boardHeight;
    public static int boardWidth2;
    public static int animFrame;
    public static int cellCount2;
    public static int bottomX;
    public static int bottomY;
    public static int bottomSpan;
    static String[] labels;


    /**
     * The outline sits one pixel outside the 3x3 fill and leaves the corners open.
     */
    private static void drawMarker(int x, int y, int fillColor, int edgeColor) { //draws square dot on screen
        screenGraphics.setColor(fillColor);
        screenGraphics.fillRect(x, y, 3, 3);
        screenGraphics.setColor(edgeColor);
        screenGraphics.drawLine(x - 1, y, x - 1, y + 2);
        screenGraphics.drawLine(x + 3, y, x + 3, y + 2);
        screenGraphics.drawLine(x, y - 1, x + 2, y - 1);
        screenGraphics.drawLine(x, y + 3, x + 2, y + 3);
    }

    private static void drawBlendedBar(int x, int y, int color, byte[] src1, byte[] src2, int offset1, int offset2) {
        //merges two 13-entry profiles, keeping the larger value at each position
        byte[] merged = new byte[13];
        for (int i = 0; i < 13; ++i) {
            // Each source needs at least offset + 13 entries.
            merged[i] = src1[i + offset1] < src2[i + offset2]
                    ? src2[i + offset2]
                    : src1[i + offset1];
        }

        drawCellShapeColored(x, y, color, merged, 0, 0, 0xFFFFFF, 0x8C8CBF);
        // Leaves this colour set for the caller's next drawing.
        screenGraphics.setColor(0xC37D28);
    }

    /**
     * Integer.MIN_VALUE comes back negative because its negation overflows.
     */
    public static int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    private static void updateScrollLine(int target, int lineY, int start, int length, int delay) {
        // The line is drawn while animStep - start is between 0 and length inclusive.
        if (animStep - start < length + 1 && animStep - start >= 0) {//forces a horizontal white line to scroll in
            screenGraphics.setClip(0, lineY - 1, 240, 2);
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.drawLine(240 - hintTotal, lineY, 240 - hintTotal + 70, lineY);
            if (240 - hintTotal - 1 > target) {
                // Shift binds looser than minus, so the step is (240 - target) / 2; for target 40
                // the line moves 100 px per frame.
                hintTotal += 240 - target >> 1;
            }
        } else if (animStep - start > length + 1 && animStep - start < length + 3) {
            // Snaps the position exactly to target after the slide-in, since the half steps can
            // overshoot it.
            hintTotal = target;
        } else if (animStep - start < length + delay + 1 && animStep - start >= delay) {
            //slides the line out to the right
            screenGraphics.setClip(0, lineY - 1, 240, 2);
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.drawLine(hintTotal, lineY, hintTotal + 70, lineY);
            if (hintTotal < 240) {
                hintTotal += 240 - target >> 1;
            }
        }
        // animStep is also advanced by drawSplitBar, so each of these counts one frame per call.
        ++animStep;
    }

    private static void drawSplitBar(int top, int height, int start, int color) {
        // The effect is finished 20 frames after start, and nothing is drawn from then on.
        if (animStep > start + 20) {
            return;
        }

        //draws a bar that splits into two halves which open up
        int step = (height >> 1) / 4;
        screenGraphics.setClip(0, top, 240, height + 1);
        screenGraphics.setColor(0x000000);
        if (animStep < start) {			//draws splitting black rectangle
            // Each half grows 36 px per frame, so the full 240 px width is covered after 7 frames.
            screenGraphics.drawLine(0, top + hintIndex, animStep * 36, top + hintIndex);
            screenGraphics.drawLine(240 - animStep * 36, top + height - hintIndex, 240, top + height - hintIndex);
        } else { //clears drawn rectangle
            screenGraphics.drawLine(hintTotal, top + (height / 2), 240, top + (height / 2));
        }

        if (animStep > 6) {
            screenGraphics.setColor(color);
            screenGraphics.fillRect(0, top + 1 + hintIndex, 240, height - 1 - hintIndex * 2);
            if (animStep > start - 6 && animStep < start) {
                hintIndex += step;
            }
            if (animStep > start) {
                // hintTotal is reused here as the x where the clearing line starts, moving 120 px
                // per frame.
                hintTotal += 120;
            }
        }

        ++animStep;
    }

    private static void setBounds(int newBoardX, int newBoardY, int newBoardWidth, int newBoardHeight) {
        boardX = newBoardX;
        boardY = newBoardY;
        boardWidth = newBoardWidth;
        boardHeight = newBoardHeight;
        // The top edge is inset 30 px on each side, so boardX 0 and width 240 give a top edge of
        // 30..210 and a bottom edge of 0..240.
        boardWidth2 = boardX + 30;
        animFrame = boardY;
        cellCount2 = boardWidth - 60;
        bottomX = boardX;
        // The bottom line sits 5 px above the board's lower edge.
        bottomY = boardY + boardHeight - 5;
        bottomSpan = boardWidth;
    }

    /**
     * Results go to the shared cursorScreenX/Y fields, so callers must copy them before the next
     * call.
     */
    private static void projectPoint2(int side, int i, int x) { //projects a point on the field into screen coordinates
        // For the non-home side in mode 4 the depth is mirrored, so 0 and 528 swap ends of the
        // field.
        i = (side != GameState.homeSide && mode == 4) ? 528 - i : i;
        // Maps depth i onto the field's height, with 528 reaching the far edge. For example, with
        // animFrame 20 and bottomY 120, i=476 gives t = 476*100*2/1056 = 90. This divides by
        // bottomY - animFrame, so boardHeight must not be 5.
        int t = i * (bottomY - animFrame) * 2 / 1056;
        // Row width is interpolated linearly from cellCount2 at the top to bottomSpan at the
        // bottom. x is then scaled so that ±336 spans the full row, centred on the board.
        cursorScreenX = ((x
                * ((bottomSpan * t + cellCount2 * (bottomY - animFrame - t))
                / (bottomY - animFrame)) * 2 / 672) >> 1) + (boardWidth >> 1) + boardX;
        cursorScreenY = animFrame + t + (side == GameState.homeSide ? (((mode == 4) ? -10 : 0)) : ((mode == 4 ? 5 : 2)));	 //sets square var to screen location
    }

    private static void drawScene(int side, int clipX, int clipY, int clipWidth, int clipHeight) {
        screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (backgroundImage != null && mode == 4) {
            //handles drawing background image and logo
            Stage.current.headerSprite.drawRegion(
                    screenGraphics,
                    31,
                    0,
                    109,
                    43,
                    0,
                    0);
            drawText(screenGraphics, labels[side], 144, 47, 1, 1, 0);
            drawIcon(side, 119, 45);
        }

        screenGraphics.setColor(0xFFFFFF);
        // Reapplies the clip before the field lines are drawn.
        screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        screenGraphics.drawLine(boardWidth2, animFrame, boardWidth2 + cellCount2, animFrame);
        screenGraphics.drawLine(bottomX, bottomY, bottomX + bottomSpan, bottomY);
        screenGraphics.drawLine(boardWidth2, animFrame, bottomX, bottomY);
        screenGraphics.drawLine(boardWidth2 + cellCount2, animFrame, bottomX + bottomSpan, bottomY);
        projectPoint2(side, 476, -68);
        // Saved because the next projectPoint2 call overwrites the cursor fields.
        int ptX1 = cursorScreenX;
        int ptY1 = cursorScreenY;
        projectPoint2(side, 528, -68);
        // The side lines run to the board edge nearest this side instead of to the projected
        // point.
        screenGraphics.drawLine(ptX1, ptY1, cursorScreenX, side == GameState.homeSide ? bottomY : animFrame);
        projectPoint2(side, 476, 68);
        screenGraphics.drawLine(ptX1, ptY1, cursorScreenX, cursorScreenY);
        int ptX2 = cursorScreenX;
        int ptY2 = cursorScreenY;
        projectPoint2(side, 528, 68);
        screenGraphics.drawLine(ptX2, ptY2, cursorScreenX, side == GameState.homeSide ? bottomY : animFrame);
        projectPoint2(side, 358, -189);
        int ptX3 = cursorScreenX;
        int ptY3 = cursorScreenY;
        if (side == GameState.homeSide) {
            screenGraphics.drawArc(ptX3 + 25, ptY3 - 5, ((boardWidth >> 1) + boardX - ptX3 - 25) * 2, 10, 0, 180);
        } else {
            screenGraphics.drawArc(ptX3 + 18, ptY3 - 5, ((boardWidth >> 1) + boardX - ptX3 - 18) * 2, 10, 0, -180);
        }

        projectPoint2(side, 528, -189);
        screenGraphics.drawLine(ptX3, ptY3, cursorScreenX, side == GameState.homeSide ? bottomY : animFrame);
        projectPoint2(side, 358, 189);
        screenGraphics.drawLine(ptX3, ptY3, cursorScreenX, cursorScreenY);
        int ptX4 = cursorScreenX;
        int ptY4 = cursorScreenY;
        projectPoint2(side, 528, 189);
        screenGraphics.drawLine(ptX4, ptY4, cursorScreenX, side == GameState.homeSide ? bottomY : animFrame);
        if (side == GameState.homeSide) {
            screenGraphics.drawArc((boardWidth >> 1) + boardX - 20, animFrame - 10, 40, 20, 0, -180);
        } else {
            screenGraphics.drawArc((boardWidth >> 1) + boardX - 30, bottomY - 15, 60, 30, 0, 180);
        }
    }

    private static void drawBackground() {
        //handles displaying the game background
        screenGraphics.drawImage(backdrop, 0, 0, 0);
    }

    /**
     * Clears the state shared by the scroll-line and split-bar effects before a new sequence.
     */
    public static void reset() {
        animStep = 0;
        hintTotal = 0;
        hintIndex = 0;
    }

    /**
     * Only the first occurrence of target is replaced; text without it is returned unchanged.
     */
    public static String replaceFirst(String text, char target, String replacement) {
        StringBuffer buffer = new StringBuffer(text);
        int index;
        if ((index = text.indexOf(target)) != -1) {
            buffer.deleteCharAt(index);
            return buffer.insert(index, replacement).toString();
        } else {
            return text;
        }
    }

    private static void drawPanel(int x, int y, int width, int height, int slant, int color, int shade, int style) {
        screenGraphics.setColor(color);
        screenGraphics.fillRect(x, y, width, height);
        // The two triangles widen the rectangle by slant at the bottom, forming a trapezoid.
        screenGraphics.fillTriangle(x, y, x, y + height, x - slant, y + height);
        screenGraphics.fillTriangle(x + width, y, x + width, y + height, x + slant + width, y + height);
        if (style == 2) {
            screenGraphics.setColor(shade);
            for (int k = 0; k < 5; ++k) {
                // Five stripes step outward 2 px each. With height 60 they start at y+0, 12, 24,
                // 36 and 48 and are 5 px tall.
                screenGraphics.fillRect(x - k * 2, y + 2 * k * height / 10, width + k * 4, height / 12);
            }
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.drawLine(x, y, x + width, y);
            screenGraphics.drawLine(x, y, x - slant, y + height);
            screenGraphics.drawLine(x - slant, y + height, x + width + slant, y + height);
            screenGraphics.drawLine(x + width, y, x + width + slant, y + height);

            screenGraphics.drawLine(x - slant + (width + (2 * slant)) / 6, y + height, x - slant + (width + (2 * slant)) / 6 + 4, y + height - (2 * height / 5));
            screenGraphics.drawLine(x - slant + (width + (2 * slant)) / 6 + 4, y + height - (2 * height / 5), x - slant + (width + (2 * slant)) / 6 + 4 + 46, y + height - (2 * height / 5));
            screenGraphics.drawLine(x + width + slant - (width + (2 * slant)) / 6, y + height, x - slant + (width + (2 * slant)) / 6 + 4 + 46, y + height - (2 * height / 5));

            screenGraphics.drawLine(x - slant + (width + (2 * slant)) * 2 / 6, y + height, x - slant + (width + (2 * slant)) * 2 / 6 + 2, y + height - (4 * height / 15));
            screenGraphics.drawLine(x - slant + (width + (2 * slant)) * 2 / 6 + 2, y + height - (4 * height / 15), x - slant + (width + (2 * slant)) / 6 + 2 + 38, y + height - (4 * height / 15));
            screenGraphics.drawLine(x + width + slant - (width + (2 * slant)) * 2 / 6, y + height, x - slant + (width + (2 * slant)) / 6 + 2 + 38, y + height - (4 * height / 15));
            // The clip set here stays in effect after the method returns.
            screenGraphics.setClip(x + (width / 2) - 15, y, 40, 20);
            screenGraphics.drawArc(x + (width / 2) - 15, y - 10, 30, 20, 180, 360);
            screenGraphics.setClip(x - slant + (width + (2 * slant)) / 6 + 18, y + height - (2 * height / 5) - 10, 30, 20);
            screenGraphics.drawArc(x - slant + (width + (2 * slant)) / 6 + 18, y + height - (2 * height / 5) - 5, 20, 10, 10, 170);
        }
    }


}
