import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class GameCanvas2 extends Canvas implements Runnable, PlayerListener {

    private static String[] scoreNames   = {"SON", "SON", "SON", "SON", "SON"};
    private static int[]   scoreValues   = {10000, 8000, 6000, 4000, 2000};
    private static Image   backImage;
    public static int      canvasWidth  = 0;
    public static int      offsetY;
    public static int      viewWidth    = canvasWidth;
    public static int      bandHeight;
    public static Graphics graphics;
    public static Image[]  spriteImages  = new Image[171];
    public String[]        messages      = new String[2];
    public boolean         active        = false;
    public MidiPlayer      sceneController;
    public boolean         loading       = false;
    private byte[][]       animFrames    = {{33, 34, 35}, {37, 36}};
    private static final short[][] frameTable = {{0, 120, 0}, {48, 120, 0}, {96, 120, 0}, {96, 120, 1}, {48, 120, 1}};
    public String[]        texts         = new String[95];
    public final static int tileCount    = effectIds.length;
    public byte            maxTiles      = (byte) tileCount;
    public byte            screenState;
    public static Font     bigFont;
    public boolean         confirmPending;
    public int             maxSpeed       = 1536;
    public int             accel          = 12;
    public static int[]    playerPos     = new int[2];
    private int            playerY;
    public static int      heading;
    public int             countdown3;
    public int             bonusTimer;
    public int             hintTimer;
    public int             kills;
    public int             countdown;
    public int             elapsed;
    public int             counter;
    public int             attemptsLeft;
    public int             combo;
    public int             cooldown;
    public int             levelTicks;
    public int             bossTimer;
    public static int[]    state2        = new int[16];
    public static boolean boosting;
    public static boolean disabled;
    public static boolean flagN;
    public static boolean hasExtraLife;
    private boolean[]      buttonHeld    = new boolean[4];
    public int             freeSlot       = 0;
    public int             phase          = 0;
    public int[][]         objectMap       = new int[256][25];
    public int             lapCount;
    public static int[][][] animData;
    private int            mapRows;
    public int             state;
    public int             moveMode          = -1;
    public static int[]    audioVolumes;
    public byte[][]       mapTiles;
    public int             lastScore;
    public boolean         dirty;
    public int             idleTimer;
    private int            bossRage;
    public boolean         finishTrigger;
    public int             bonusCount = 0;
    public int             cursorX = 0;

    // Stores an object in a free slot of objectMap (index 24 marks a slot as used);
    // some object kinds are placed from the end of the table.
    private void addObject(int[] obj) {
        // These object kinds are placed from the top of the table downward and never go into slot
        // 0; every other kind uses freeSlot.
        if (obj[1] == 9 || obj[1] == 15 || obj[1] == 48 || obj[1] == 11 || obj[1] == 2 || obj[1] == 79 || 0 == obj[1]
                || 1 == obj[1] || 63 == obj[1] || 64 == obj[1] || 65 == obj[1] || 66 == obj[1] || 67 == obj[1]
                || 68 == obj[1] || 69 == obj[1]) {
            // The loop stops at index 1, so slot 0 is reachable only through the freeSlot path
            // below.
            for (int i = objectMap.length - 1; i > 0; i--) {
                if (objectMap[i][24] == 0) {
                    objectMap[i] = obj;
                    // Index 24 is the in-use flag: 0 means free and 1 means occupied. The object
                    // array itself is stored, so the caller's array gets the flag set as well.
                    objectMap[i][24] = 1;
                    // freeSlot only needs to move when the top-down search filled the very slot it
                    // pointed at.
                    if (freeSlot != i) {
                        lapCount++;
                        return;
                    }
                    lapCount++;
                    for (int j = 0; j < objectMap.length; j++) {
                        if (objectMap[i][24] == 0) {
                            freeSlot = i;
                            return;
                        }
                    }
                    return;
                }
            }
            return;
        }
        // freeSlot can be stale, for example after a top-down placement. In that case a fresh scan
        // from 0 picks the lowest free slot. If the table is full, freeSlot stays put and the
        // occupied slot is overwritten.
        if (objectMap[freeSlot][24] != 0) {
            for (int i = 0; i < objectMap.length; i++) {
                if (objectMap[i][24] == 0) {
                    freeSlot = i;
                    break;
                }
            }
        }
        objectMap[freeSlot] = obj;
        objectMap[freeSlot][24] = 1;
        lapCount++;
        // This advances freeSlot to the lowest free slot for the next call. If none is left, it
        // keeps pointing at the slot just filled.
        for (int i = 0; i < objectMap.length; i++) {
            if (objectMap[i][24] == 0) {
                freeSlot = i;
                return;
            }
        }
    }

    /**
     * Pointing freeSlot at the released slot makes the next ordinary addObject reuse it at once.
     */
    public final void releaseObject(int slot) {
        freeSlot = slot;
        objectMap[slot][24] = 0;
        phase--;
    }

    // Turns the tile under the player (53/54) toward the side it was entered from
    // and, at the right spot on the tile, switches it after a delay.
    private void updateMovement() {
        // playerY works as a tick countdown here. After a tile switch it is set to 60, so no
        // further switch can happen for 60 calls.
        if (playerY-- > 0) {
            return;
        } else {
            boolean rtGoingover = false;

            // Positions are fixed point with 8 fractional bits, so >>8 gives the tile index. For
            // example, x = 0x1A80 gives tile 26.
            int speedx = getPlayerX()>>8;
            int speedy = getPlayerY()>>8;
            if (speedy < 0){
                speedy = 0;
            }

            // The row wraps modulo mapRows, so the map repeats vertically. A negative y was
            // clamped to row 0 just above.
            int speed = mapTiles[speedy%mapRows][speedx];

            // When moveMode is 0 on tile 53 or 54, the tile is set from the horizontal direction
            // of travel: 53 when the x tile grew, 54 when it shrank.
            if (playerPos[0]>>8 < speedx && moveMode == 0 && (speed == 53||speed == 54)){
                mapTiles[speedy%mapRows][speedx] = (byte)53;                
            }
            if (playerPos[0]>>8 > speedx && moveMode == 0 && (speed == 53||speed == 54)){
                mapTiles[speedy%mapRows][speedx] = (byte)54;
            }  
            // Tile 53 has low bit 1 and tile 54 has low bit 0, so this bit picks which edge of the
            // tile triggers the switch.
            int directionUD = mapTiles[speedy%mapRows][speedx] & 1;

            if (moveMode == 0 && (speed == 53||speed == 54)) rtGoingover = true;
     
            if (rtGoingover 
                && isWalkable(getPlayerX(), getPlayerY())) {

                    // (pos>>4)%16 is the position inside the tile in 16ths. For example, x =
                    // 0x1A80 gives 8. An odd tile switches in the left part (below 9/16), and both
                    // cases require the top 3/16 of the tile.
                    if (
                    directionUD%2 == 1                         
                    && (getPlayerX()>>4)%16 < 9
                    && (getPlayerY()>>4)%16 < 3){
                    // Going from 53 to 54 flips the low bit, so the next switch needs the opposite
                    // edge, 7/16 or more.
                    mapTiles[speedy%mapRows][speedx]++;
                    playerY = 60;
                    } else
                    if(
                    directionUD%2 == 0
                    && (getPlayerX()>>4)%16 >= 7
                    && (getPlayerY()>>4)%16 < 3){
                    mapTiles[speedy%mapRows][speedx]--;
                    playerY = 60;
                }
            }
        }
    }

    public static void drawSprite(int sheet, int sx, int sy, int w, int h,
                                   int anchor, int dx, int dy) {
        drawRegion(graphics, spriteImages[sheet], sx, sy, w, h, anchor,
                              dx, dy, 3, true);
    }

    public static int toCanvasX(int x) {
        return x;
    }

    public static int toCanvasY(int y) {
        return y;
    }

    public static void drawSpriteAt(int sheet, int sx, int sy, int w, int h,
                                     int anchor, int dx, int dy) {
        // audioVolumes[0] and [1] are subtracted as a view offset. drawSprite passes raw
        // coordinates and is not shifted this way.
        drawRegion(graphics, spriteImages[sheet], sx, sy, w, h, anchor,
                              toCanvasY(dx - audioVolumes[0]),
                              toCanvasY(dy - audioVolumes[1]), 3, true);
    }

    public static void drawSpriteScaled(int sheet, int sx, int sy,
                                         int w, int h, int anchor,
                                         int dx, int dy, int yAdj) {
        drawRegion(graphics, spriteImages[sheet], sx, sy, w, h, anchor,
                              toCanvasY(dx - audioVolumes[0]),
                              toCanvasY(dy - audioVolumes[1]), yAdj, true);
    }

    public static void drawSpriteCentered(int sheet, int anchor,
                                           int dx, int dy, int yAdj) {
        drawRegion(graphics, spriteImages[sheet], 0, 0,
                              spriteImages[sheet].getWidth(),
                              spriteImages[sheet].getHeight(), anchor,
                              toCanvasY(dx - audioVolumes[0]),
                              toCanvasY(dy - audioVolumes[1]), yAdj, true);
    }

    public static void drawSpriteOverlay(int sheet, int sx, int sy,
                                          int w, int h, int anchor,
                                          int dx, int dy) {
        drawRegion(graphics, spriteImages[sheet], sx, sy, w, h, anchor,
                              toCanvasY(dx - audioVolumes[0]),
                              toCanvasY(dy - audioVolumes[1]), 20, true);
    }

    public static void drawAnim(int dx, int dy, int set, int frame, int anchor) {
        drawAnimatedTile(dx, dy, set, frame, anchor, 3);
    }

    public static void drawAnimatedTile(int dx, int dy, int set, int frame,
                                          int anchor, int yAdj) {
        // A negative frame draws nothing. Larger frames wrap, so frame 7 in a 3-frame set shows
        // frame 1.
        if (frame < 0) return;

        if (animData[set].length == 0) return;
        int f = frame % animData[set].length;

        // Each frame is {sx, sy, w, h} with an optional fifth entry for an extra y offset. The
        // sprite sheet index equals the set index.
        int sx = animData[set][f][0];
        int sy = animData[set][f][1];
        int w = animData[set][f][2];
        int h = animData[set][f][3];
        int yOffset = 0;
        if (animData[set][f].length > 4)
            yOffset = animData[set][f][4];

        drawRegion(graphics, spriteImages[set], sx, sy, w, h, anchor,
                              toCanvasY(dx - audioVolumes[0]),
                              toCanvasY(dy - audioVolumes[1]) + yOffset, yAdj, true);
    }

    /**
     * The parameter named flip is passed as the drawRegion transform and anchor as the anchor.
     * When iv is true, bandHeight is added to dy; otherwise offsetY is added. A null image is
     * skipped, and exceptions are swallowed, so a bad region draws nothing.
     */
    public static void drawRegion(Graphics g, Image img, int sx, int sy,
                                   int w, int h, int flip, int dx, int dy,
                                   int anchor, boolean iv) {
        try {
            if (img == null) return;
            g.drawRegion(img, sx, sy, w, h, flip, dx,
                         (iv ? dy + bandHeight : dy + offsetY), anchor);
        } catch (Exception e) {
        }
    }

    /**
     * The lock is held only while clearing. The gc request comes after the loop so the cleared
     * images can be reclaimed.
     */
    private static void releaseImages(Image[] images) {
        synchronized (images) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
        }
        System.gc();
    }

    /**
     * Case 3 doubles maxSpeed (1536 to 3072) and accel (12 to 24) for 1200 ticks of bonusTimer.
     */
    public final void handleAction(int action) {
        switch (action) {
            case 2:
                attemptsLeft++;
                sceneController.playTrack(7, 1, false);
                return;
            case 3:
                bonusTimer = 1200;
                maxSpeed = 3072;
                accel = 24;
                return;
            case 4:
                hintTimer = 1;
                return;
            case 5:
                countdown3 = 1200;
                sceneController.playTrack(6, -1, false);
                return;
            case 6:
                // Case 6 falls through to default, which only returns.
                countdown += 10;
            default:
                return;
        }
    }

    public static int collideBox(int ax, int ay, int aw, int ah, int bx, int by) {
        // The player's current and previous positions are both raised by 12 and use a 12 by 12
        // half-size box.
        return collideRect(getPlayerX(), (getPlayerY() - 12), playerPos[0], (playerPos[1] - 12), 12, 12, ax, ay, aw, ah, bx, by);
    }

    // Returns the side the first box came in from: 0 above, 1 left, 2 right,
    // 3 below, 4 overlapping, -1 no contact.
    public static int collideRect(int ax, int ay, int aw, int ah,
                                  int awr, int ahr,
                                  int bx, int by, int bw, int bh,
                                  int bwr, int bhr) {
         // While disabled or hasExtraLife is set, collision is never reported.
         if (disabled || hasExtraLife) return -1;

        // ah and aw are the previous position. The side is chosen from where the box was before it
        // moved into contact.
        if (ah + ahr <= bh - bhr && ay + ahr >= by - bhr
                && ax + awr >= bx - bwr && ax - awr <= bx + bwr) {
            if (ax + awr > bx - bwr && ax - awr < bx + bwr) {
                return 0;
            }
            return -1;
        }
        if (aw + awr <= bw - bwr && ax + awr >= bx - bwr
                && ay + ahr >= by - bhr && ay - ahr <= by + bhr) {
            return 1;
        }
        if (aw - awr >= bw + bwr && ax - awr <= bx + bwr
                && ay + ahr >= by - bhr && ay - ahr <= by + bhr) {
            return 2;
        }
        if (ah - ahr >= bh + bhr && ay - ahr <= by + bhr
                && ax + awr >= bx - bwr && ax - awr <= bx + bwr) {
            return 3;
        }
        if (ax + awr >= bx - bwr && ax - awr <= bx + bwr
                && ay + ahr >= by - bhr && ay - ahr <= by + bhr) {
            return 4;
        }
        return -1;
    }

    public final void setCursor(int x, int y) {
        bonusCount = y;
        cursorX = x;
    }

    public final void markReady() {
        buttonHeld[3] = true;
        if (state2[5] < 0) {
            state2[5] = 0;
        }
    }

    public static int collideRotated(int abs1, int ord1, int start2,
                                      int end2, int abs2, int end3) {
         if (disabled || hasExtraLife) return -1;

        // The heading is turned into an angle d = (540 - heading) % 360. For example, heading 90
        // gives 450 % 360 = 90. A heading above 540 gives a negative value, which is clamped to 0.
        int d = 540 - heading;
        d = d % 360;
        if (0 > d) {
            d = 0;
        }
        int V = 12;
        // The probe reaches 12 units while boosting or flagN is set, and 18 units otherwise.
        if (boosting || flagN) {
            V = 12;
        } else {
            V = 18;
        }
        // The player box is shifted by sin(d)*V/100 and -cos(d)*V/100, so the test is made at a
        // point ahead along the heading.
        int xd = GameCanvas2.sin(d) * V / 100;
        int yd = -GameCanvas2.cos(d) * V / 100;
        int y1 = getPlayerX() + xd;
        int x2 = getPlayerY() + yd;
        int y2 = playerPos[0] + xd;
        int x1 = playerPos[1] + yd;
        if (x1 + V <= end2 - end3 && x2 + V >= ord1 - end3
                && y1 + 12 >= abs1 - abs2 && y1 - 12 <= abs1 + abs2) {
            return 0;
        }
        if (y2 + 12 <= start2 - abs2 && y1 + 12 >= abs1 - abs2
                && x2 + V >= ord1 - end3 && x2 - V <= ord1 + end3) {
            return 1;
        }
        if (y2 - 12 >= start2 + abs2 && y1 - 12 <= abs1 + abs2
                && x2 + V >= ord1 - end3 && x2 - V <= ord1 + end3) {
            return 2;
        }
        if (x1 - V >= end2 + end3 && x2 - V <= ord1 + end3
                && y1 + 12 >= abs1 - abs2 && y1 - 12 <= abs1 + abs2) {
            return 3;
        }
        if (y1 + 12 >= abs1 - abs2 && y1 - 12 <= abs1 + abs2
                && x2 + V >= ord1 - end3 && x2 - V <= ord1 + end3) {
            return 4;
        }
        return -1;
    }

    public static int collideAligned(int cAbs1, int cOrd1, int start2,
                                      int end2, int abs2, int end3) {
         if (disabled || hasExtraLife) return -1;

        // V is 12 while boosting and 16 otherwise. The box is moved V units up with no x shift.
        int V = 12;
        if (boosting) {
            V = 12;
        } else {
            V = 16;
        }
        int x2 = -V;
        int y1 = getPlayerX() + 0;
        int x1 = getPlayerY() + x2;
        int y2 = playerPos[0] + 0;
        int x3 = playerPos[1] + x2;
        if (x3 + V <= end2 - end3 && x1 + V >= cOrd1 - end3
                && y1 + 12 >= cAbs1 - abs2 && y1 - 12 <= cAbs1 + abs2) {
            return 0;
        }
        if (y2 + 12 <= start2 - abs2 && y1 + 12 >= cAbs1 - abs2
                && x1 + V >= cOrd1 - end3 && x1 - V <= cOrd1 + end3) {
            return 1;
        }
        if (y2 - 12 >= start2 + abs2 && y1 - 12 <= cAbs1 + abs2
                && x1 + V >= cOrd1 - end3 && x1 - V <= cOrd1 + end3) {
            return 2;
        }
        if (x3 - V >= end2 + end3 && x1 - V <= cOrd1 + end3
                && y1 + 12 >= cAbs1 - abs2 && y1 - 12 <= cAbs1 + abs2) {
            return 3;
        }
        if (y1 + 12 >= cAbs1 - abs2 && y1 - 12 <= cAbs1 + abs2
                && x1 + V >= cOrd1 - end3 && x1 - V <= cOrd1 + end3) {
            return 4;
        }
        return -1;
    }

    // On false, goes to state 9 when the score beats a table entry, otherwise to phase 3.
    private void restart(boolean resetProgress) {
        // A full reset gives 3 attempts and clears the score counters before startGame runs.
        if (resetProgress) {
            this.attemptsLeft = 3;
            this.elapsed = 0;
            this.counter = 0;
            startGame();
            this.combo = 0;
            this.cooldown = 0;
            this.levelTicks = 0;
            this.bossTimer = 0;
            this.finishTrigger = false;
            return;
        }
        // The comparison is strict, so a score equal to a table entry does not reach state 9.
        for (int i = 0; i < scoreValues.length; i++) {
            if (scoreValues[i] < this.elapsed) {
                this.state = 9;
                this.dirty = true;
                return;
            }
        }
        changePhase(3);
    }

    public static Vector wrapText(String text) {
        return wrapLines(text, viewWidth);
    }

    // Splits text into lines at spaces; '~' forces a line break.
    public static Vector wrapLines(String text, int width) {
        int pos = 0;
        Vector result = new Vector();
        // Each pass emits one line and moves pos past its separator character, so a space or '~'
        // at a break never starts the next line.
        while (pos < text.length()) {
            String remaining = text.substring(pos);
            int breakIdx = 0;
            int checkIdx = 0;
            while (true) {
                // 32 pixels of the width are kept as a margin. With width 176, a line must measure
                // under 144 pixels.
                if (textWidth(remaining, checkIdx) < width - 32) {
                    breakIdx = checkIdx;
                    checkIdx = findBreak(remaining, checkIdx + 1);
                    if (checkIdx == -1) {
                        checkIdx = remaining.length();
                        if (breakIdx != 0) {
                            if (textWidth(remaining, checkIdx) >= width - 32) {
                                continue;
                            }
                            // The whole rest fits, so it is emitted as one line.
                            breakIdx = 0;
                        }
                    } else {
                        // A '~' ends the line even when more text would fit.
                        if (remaining.charAt(checkIdx) != '~') {
                            continue;
                        }
                        breakIdx = 0;
                    }
                }
                // breakIdx 0 means no earlier break fitted, so the line is cut at checkIdx even if
                // it overflows.
                if (breakIdx == 0) {
                    result.addElement(remaining.substring(0, checkIdx));
                    pos += checkIdx + 1;
                    break;
                }
                result.addElement(remaining.substring(0, breakIdx));
                pos += breakIdx + 1;
                break;
            }
        }
        return result;
    }

    private static int findBreak(String text, int start) {
        int idx = start;
        while (idx < text.length()) {
            char ch = text.charAt(idx);
            if (ch == ' ' || ch == '~') {
                return idx;
            }
            idx++;
        }
        return -1;
    }

    private static int textWidth(String text, int endIdx) {
        return bigFont.substringWidth(text, 0, endIdx);
    }

    public final void changePhase(int newPhase) {
        this.dirty = true;
        // Every phase change marks the screen dirty, sets idleTimer to 10 and puts state back to
        // 1.
        this.idleTimer = 10;
        initScreen(false);
        this.screenState = (byte) newPhase;
        this.state = 1;
    }
}
