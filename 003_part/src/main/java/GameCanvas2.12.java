import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameCanvas2 extends Canvas implements Runnable, PlayerListener {

    private static int[] frameCycle = {0, 1, 2, 1, 0};
    private static Image backImage;
    private static String[] languageCodes = {"en", "de", "fr", "es", "it"};
    public static final int fontHeight = GameCanvas2.font.getHeight();
    public static int canvasWidth = 0;
    public static int screenWidth = GameCanvas2.canvasWidth;
    public static int viewWidth = GameCanvas2.canvasWidth;
    public static int viewHeight = GameCanvas2.canvasHeight;
    public static int bandHeight;
    public static Graphics graphics;
    public static Image[] hudImages = new Image[20];
    public static Image[] spriteImages = new Image[171];
    public boolean[] keyStates = new boolean[11];
    public String[] messages = new String[2];
    public boolean active = false;
    public static final int[] dirOrder = new int[]{0, 5, 3, 6, 2, 7, 1, 4};
    public MidiPlayer sceneController;
    private static final short[][] cycleTable = new short[][]{{48, 0}, {0, 32}, {48, 32}, {0, 32}};
    public String[] texts = new String[95];
    public static int[] effectIds = new int[]{2, 3, 4, 106, 5, 6, 7, 8};
    public String currentText;
    public byte screenState;
    public byte animFrame2;
    private boolean suspended;
    public boolean confirmPending;
    private int[][] enemies = new int[gridRows][15];
    public int baseSpeed2 = 1925;
    public int maxSpeed = 1536;
    public static int[] playerPos = new int[2];
    public int countdown3;
    public int elapsed;
    public int levelTicks;
    public int bossTimer;
    public int cooldown;
    public static int[] state2 = new int[16];
    public static boolean bossDefeated2;
    public static boolean fullscreen;
    public static boolean crashing;
    public static boolean boosting;
    public static boolean flagN;
    private int[][] objects;
    private int[][] enemySizes;
    public boolean braking = false;
    private static final byte[][] attackSequences;
    public static int[][][] animData;
    public int state;
    public int moveMode = -1;
    public int levelIndex = 0;
    public byte[] imageData;
    public byte[][] mapTiles;
    public boolean bossEntering = false;
    public int actionTimer = 0;
    public boolean dirty;
    public int idleTimer;
    public boolean isSpinning = false;
    public static boolean bgmLoaded;
    public boolean dying = false;
    private int tally;
    public boolean isNewRecord = false;
    private int bonusC = 0;
    private int bonusB = 0;
    public int cursorX = 0;
    public int cursorY = 0;
    public int animTick = 0;
    private byte[] settings = new byte[4];
    public int collideCooldown = 0;
    public static MIDlet midlet;
    public boolean isEndScreen = false;
    public boolean imagesLoaded = false;

    public final void drawHud() {
        int bottom = 0;
        // Enemies are drawn unless settings[2] is set together with isNewRecord or dying.
        if (settings[2] == 0 || settings[2] != 0 && !isNewRecord && !dying) {
            for (int index = 0; index < enemies.length; index++) {
                if (enemies[index][0] >= 1) {
                    if (hudImages[12] != null) {
                        drawRegion(graphics, hudImages[12], enemies[index][4], enemies[index][5], enemies[index][6],
                                enemies[index][7], dirOrder[0], enemies[index][2], enemies[index][3], 20, true);
                    }
                    if (bottom < enemies[index][3]) {
                        bottom = enemies[index][3];
                    }
                    if (viewWidth < canvasWidth && state == 2) {
                        // The unused width is split evenly, so on a 240 wide canvas with a 176
                        // wide view each side band is 32 pixels.
                        int margin = canvasWidth - viewWidth >> 1;
                        drawStripes(0, bandHeight, margin, viewHeight);
                        drawStripes(canvasWidth - margin, bandHeight, margin, viewHeight);
                    }
                }
            }
        }
        if (isNewRecord) {
            int[] values = {elapsed, bonusB, bonusC};
            // Columns sit at 30% and 90% of the width, shifted left by 24; on a 240 wide canvas
            // that gives x = 48 and x = 192.
            int labelX = canvasWidth * 30 / 100 - 24;
            int valueX = canvasWidth * 90 / 100 - 24;
            int top = bottom + 10;
            for (int row = 0; row < 3; row++) {
                if (settings[2] == 0) {
                    drawRegion(graphics, hudImages[13], 0, row * 16, 84, 16, dirOrder[0], labelX, top + 16 * row, 20, true);
                    // The -36 and +40 offsets net to +4, so each number sits 4 pixels below its
                    // label row.
                    drawPaddedNumber(valueX, top + 16 * row - 36 + 40, values[row]);
                } else {
                    drawOutlinedString(texts[110], screenWidth >> 1, bandHeight, 16777215, 16386570, 17);
                    if (row == 0) {
                        drawOutlinedString(texts[111], (screenWidth >> 1) - 80, bandHeight + 18, 16777215, 0, 20);
                    } else if (row == 1) {
                        drawOutlinedString(texts[113], (screenWidth >> 1) - 80, bandHeight + 54, 16777215, 0, 20);
                    }
                    if (row == 2) {
                        drawOutlinedString(texts[112], (screenWidth >> 1) - 80, bandHeight + 90, 16777215, 0, 20);
                    }
                    drawOutlinedString(new StringBuffer().append("").append(values[row]).toString(), (screenWidth >> 1) + 55,
                            bandHeight + 18 * ((row + 1) * 2), 16777215, 0, 24);
                }
            }
            if (bonusB == 0 && bonusC == 0) {
                drawText(texts[0], screenWidth >> 1, bandHeight + viewHeight - fontHeight - 2, 16777215, 0);
            }
        }
    }

    private void runLoop() {
        // The loop runs until key 10 or key 8 is set; leaving state 11 with the first choice
        // returns straight away, still setting isNewRecord back to false.
        while (!this.keyStates[10] && !this.keyStates[8]) {
            try {
                this.isNewRecord = true;
                if (this.state == 10) {
                    this.animTick = 0;
                    this.animFrame2 = (byte) ((this.animFrame2 + 1) % 24);
                    if (this.keyStates[0]) {
                        this.saveSettings();
                        if (this.actionTimer == 0) {
                            this.state = 2;
                            this.braking = true;
                            this.dirty = true;
                            this.idleTimer = 10;
                            this.isSpinning = true;
                            bgmLoaded = true;
                            if (this.isEndScreen) {
                                this.isEndScreen = false;
                                this.startEnding();
                            } else {
                                this.updateRenderer(false);
                            }
                            this.resetFrameTimer();
                        } else {
                            this.state = 11;
                        }
                    } else if (this.keyStates[1] || this.keyStates[2]) {
                        // This toggles between 0 and 1, so actionTimer acts as a two-item menu
                        // cursor.
                        this.actionTimer = this.actionTimer + 1 & 1;
                    }
                    this.clearActionFlags();
                }
                if (this.state == 11) {
                    this.animTick = 0;
                    this.animFrame2 = (byte) ((this.animFrame2 + 1) % 24);
                    if (this.keyStates[0]) {
                        if (this.actionTimer == 0) {
                            this.changePhase(3);
                            this.state = 1;
                            this.screenState = 3;
                            this.isNewRecord = false;
                            return;
                        }
                        this.clearActionFlags();
                        this.state = 10;
                        this.dirty = true;
                        this.idleTimer = 10;
                        this.isSpinning = true;
                    } else if (this.keyStates[1] || this.keyStates[2]) {
                        this.clearActionFlags();
                        this.actionTimer = this.actionTimer + 1 & 1;
                    }
                }
                this.repaint();
                this.serviceRepaints();
                Thread.yield();
                Thread.sleep(1L);
            }
            catch (Exception exception) {}
        }
        this.isNewRecord = false;
    }

    private int selectAnimation(boolean alternate) {
        if (this.baseSpeed2 < 550) {
            return 17;
        }
        if (this.countdown3 > 0) {
            return 6;
        }
        if (this.bossEntering) {
            return this.moveMode == 5 ? 12 : 11;
        }
        if (alternate) {
            switch (this.moveMode) {
                case 0:
                    return 21;
                case 1:
                    return this.levelIndex == 3 ? 5 : 24;
                case 2:
                    return 22;
                case 3:
                    return 25;
                case 4:
                    return 23;
                case 5:
                    return this.levelIndex == 3 ? 12 : 5;
                default:
                    return 21;
            }
        }
        switch (this.moveMode) {
            case 0:
                return 0;
            case 1:
                return this.levelIndex == 3 ? 5 : 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return this.levelIndex == 3 ? 12 : 5;
            default:
                return 0;
        }
    }

    public final void updateRenderer(boolean alternate) {
        int loops = -1;
        // Mode 5 always loops; other modes play once only when the alternate animation is asked
        // for.
        if (alternate && this.moveMode != 5) {
            loops = 1;
        }
        int track;
        if (this.bossEntering && this.moveMode < 5) {
            track = 11;
        } else {
            track = this.selectAnimation(alternate);
        }
        this.sceneController.play(track, loops, true);
    }

    private void loadImages() {
        spriteImages[151] = loadImage("/sonic.png");
        spriteImages[152] = loadImage("/sonic_s.png");
        spriteImages[2] = loadImage("/sjump.png");
        spriteImages[96] = loadImage("/tama.png");
        spriteImages[47] = loadImage("/ring_large.png");
        spriteImages[0] = loadImage("/ring.png");
        spriteImages[36] = loadImage("/save.png");
        spriteImages[42] = loadImage("/item.png");
        spriteImages[109] = loadImage("/effect.png");
        spriteImages[9] = loadImage("/toge.png");
        spriteImages[153] = loadImage("/sjump2.png");
        spriteImages[15] = loadImage("/switch.png");
        spriteImages[97] = loadImage("/bakuhatu.png");
        spriteImages[44] = loadImage("/gole.png");
        spriteImages[45] = loadImage("/bten.png");
        spriteImages[100] = loadImage("/animal.png");
        // Every mode except 2 overwrites slot 15 with a different switch image.
        if (this.moveMode != 2) {
            spriteImages[15] = loadImage("/switch2.png");
        }
        switch (this.moveMode) {
            case 0: {
                spriteImages[41] = loadImage("/musi.png");
                spriteImages[40] = loadImage("/hachi.png");
                spriteImages[86] = loadImage("/fish.png");
                spriteImages[39] = loadImage("/kamere.png");
                spriteImages[57] = loadImage("/kani.png");
                spriteImages[3] = loadImage("/buranko.png");
                spriteImages[4] = loadImage("/thashi.png");
                spriteImages[18] = loadImage("/brkabe_g.png");
                spriteImages[5] = loadImage("/hashi.png");
                spriteImages[58] = loadImage("/jyama.png");
                spriteImages[6] = loadImage("/break.png");
                spriteImages[37] = loadImage("/kageb.png");
                spriteImages[16] = loadImage("/shima.png");
                break;
            }
            default:
                break;
        }
        // imagesLoaded is cleared after loading and set after unloading, the reverse of what its
        // name suggests; callers depend on this inverted meaning.
        this.imagesLoaded = false;
    }

    private void unloadImages() {
        spriteImages[2] = null;
        spriteImages[96] = null;
        spriteImages[36] = null;
        spriteImages[42] = null;
        spriteImages[9] = null;
        spriteImages[153] = null;
        spriteImages[15] = null;
        spriteImages[44] = null;
        spriteImages[45] = null;
        if (this.moveMode != 2) {
            spriteImages[15] = null;
        }
        switch (this.moveMode) {
            case 0: {
                spriteImages[41] = null;
                spriteImages[40] = null;
                spriteImages[86] = null;
                spriteImages[39] = null;
                spriteImages[57] = null;
                spriteImages[3] = null;
                spriteImages[4] = null;
                spriteImages[18] = null;
                spriteImages[5] = null;
                spriteImages[58] = null;
                spriteImages[6] = null;
                spriteImages[37] = null;
                break;
            }
            default:
                break;
        }
        System.gc();
        this.imagesLoaded = true;
    }

    private static void saveRecord(byte[] data, String name) {
        try {
            RecordStore recordStore;
            try {
                // If the shared open fails for any reason, this falls back to a private store that
                // is created when missing.
                recordStore = RecordStore.openRecordStore(name, midlet.getAppProperty("MIDlet-Vendor"), midlet.getAppProperty("MIDlet-Part2name"));
            }
            catch (Throwable throwable) {
                recordStore = RecordStore.openRecordStore(name, true, 1, true);
            }
            try {
                // Record 1 is overwritten when it exists; if setRecord throws, for example on a
                // fresh store, the data is added as a new record instead.
                recordStore.setRecord(1, data, 0, data.length);
            }
            catch (Throwable throwable) {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
        }
        catch (Throwable throwable) {}
    }

    private static byte[] loadRecord(String name) {
        RecordStore recordStore = null;
        try {
            try {
                recordStore = RecordStore.openRecordStore(name, midlet.getAppProperty("MIDlet-Vendor"), midlet.getAppProperty("MIDlet-Part2Name"));
            }
            catch (Throwable throwable) {
                // This fallback does not create the store, so a first run ends in the catch below
                // and returns null.
                recordStore = RecordStore.openRecordStore(name, false);
            }
            byte[] data = new byte[recordStore.getRecordSize(1)];
            recordStore.getRecord(1, data, 0);
            recordStore.closeRecordStore();
            return data;
        }
        catch (Throwable throwable) {
            try {
                // recordStore may still be null here, and the resulting exception is swallowed by
                // the inner catch.
                recordStore.closeRecordStore();
            }
            catch (Throwable closeError) {}
            return null;
        }
    }

    private static int transformFor(int direction) {
        switch (direction) {
            case 1:
                return dirOrder[1];
            case 2:
                return dirOrder[2];
            case 3:
                return dirOrder[3];
            default:
                return dirOrder[0];
        }
    }

    public static boolean updateTimers(int[] obj) {
        // first call: reset the slot and remember its start position
        if (obj[14] == 0) {
            obj[5] = 0;
            obj[6] = 0;
            obj[7] = 0;
            obj[10] = 0;
            obj[11] = 0;
            obj[12] = obj[2] * 100;
            obj[13] = obj[3] * 100;
            obj[15] = -1;
            obj[16] = obj[2];
            obj[17] = obj[3];
            obj[14]++;
        }
        if (obj[5] > 0) {
            obj[5]--;
        }
        obj[6]++;
        if (obj[7] > 0) {
            obj[7]--;
        }
        return false;
    }

    public final void applyGravity(int[] obj) {
        this.moveVertically(obj, (this.enemySizes[obj[1]][1] >> 1) - 2);
    }

    public final void moveVertically(int[] obj, int offset) {
        int y = obj[3];
        int probeY = y + offset;
        // The coordinate grows by one per call up to the 99999 cap. A passable probe then pulls it
        // back by two, giving a net move of -1, and it is never allowed below 0.
        if (y < 99999) {
            y++;
        }
        if (this.isPassableClamped(obj[2], probeY)) {
            y -= 2;
        }
        if (y < 0) {
            y = 0;
        }
        obj[3] = y;
    }

    public static void toggleDirection(int[] obj) {
        if (obj[19] == 0) {
            obj[19] = 1;
        } else {
            obj[19] = 0;
        }
    }

    public final boolean isBlockedAhead(int x, int y, int halfWidth, int halfHeight, int direction) {
        // A move counts as blocked when the front edge leaves the map on the left, when the point
        // 12 pixels above is passable, or when the point just past the feet is not passable. The
        // right side has no map-edge check here.
        if (direction == 0) {
            if (x - halfWidth - 1 < 0) {
                return true;
            }
            if (this.isPassableClamped(x - halfWidth - 1, y - 12)) {
                return true;
            }
            if (!this.isPassableClamped(x - halfWidth - 1, y + halfHeight + 10)) {
                return true;
            }
        } else {
            if (this.isPassableClamped(x + halfWidth + 1, y - 12)) {
                return true;
            }
            if (!this.isPassableClamped(x + halfWidth + 1, y + halfHeight + 10)) {
                return true;
            }
        }
        return false;
    }

    public final boolean checkWallCollision(int[] obj) {
        int halfWidth = this.enemySizes[obj[1]][0] >> 1;
        int halfHeight = this.enemySizes[obj[1]][1] >> 1;
        // Only the low bit of obj[19] is used as the direction, so any even value means left and
        // any odd value means right.
        return this.isBlockedAhead(obj[2], obj[3], halfWidth, halfHeight, obj[19] & 1);
    }

    public static boolean isInAttackRange(int[] obj, int reach, int halfHeight) {
        int playerX = getPlayerX();
        // The player's reference point is raised 16 pixels when boosting and 20 otherwise, the
        // same offset isWithinRadius uses.
        int playerY = getPlayerY() - (boosting ? 16 : 20);
        if (obj[3] - halfHeight <= playerY && playerY <= obj[3] + halfHeight) {
            // Direction 0 looks left and 1 looks right; both bounds are strict, so a player
            // exactly at obj[2] or at the reach limit is not in range. Any other direction value
            // never matches.
            switch (obj[19]) {
                case 0:
                    if (obj[2] - reach < playerX && playerX < obj[2]) {
                        return true;
                    }
                    break;
                case 1:
                    if (obj[2] < playerX && playerX < obj[2] + reach) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
        return false;
    }

    public static boolean isWithinRadius(int x, int y, int radius) {
        int dx = x - getPlayerX();
        int dy = y - (getPlayerY() - (boosting ? 16 : 20));
        // Squared distances avoid a square root; the bound is strict, so a point exactly at the
        // radius is outside.
        return dx * dx + dy * dy < radius * radius;
    }

    // 0: no contact, 1: the player hits the object, 2: the object hurts the player
    public final int collideWithPlayer(int x, int y, int width, int height, boolean stompable) {
        // No contact is reported at all while both crashing and bossDefeated2 are set.
        if (crashing && bossDefeated2) {
            return 0;
        }
        // The player's hit box centre sits above its reported Y: 16 pixels normally, 12 when
        // boosting or when flagN is set, and the vertical range widens by the same amount.
        int offset = !boosting && !flagN ? 16 : 12;
        int playerX = getPlayerX();
        int playerY = getPlayerY() - offset;
        int rangeX = (width >> 1) + 12;
        int rangeY = (height >> 1) + offset;
        // Only while boosting can a stompable object be hit by the player; otherwise contact hurts
        // the player unless countdown3 is still running.
        if (boosting) {
            if (playerX - rangeX < x && x < playerX + rangeX && playerY - rangeY < y && y < playerY + rangeY) {
                if (countdown3 > 0) {
                    return 1;
                }
                if (stompable) {
                    return 1;
                }
                return 2;
            }
        } else if (playerX - rangeX < x && x < playerX + rangeX && playerY - rangeY < y && y < playerY + rangeY) {
            if (countdown3 > 0) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    public final boolean stompEnemy(int[] obj) {
        int width = this.enemySizes[obj[1]][0];
        int height = this.enemySizes[obj[1]][1];
        int hit = this.collideWithPlayer(obj[2], obj[3], width, height, true);
        if (hit == 1) {
            if (state2[5] > 0) {
                // A positive vertical speed is turned into a bounce: it is negated, but capped so
                // the upward speed is never stronger than 2560.
                state2[5] = state2[5] > 2560 ? -2560 : -state2[5];
            }
            // chained stomps are worth more
            if (this.collideCooldown == 0) {
                this.collideCooldown = 100;
            } else if (this.collideCooldown == 100) {
                this.collideCooldown = 200;
            } else if (this.collideCooldown == 200) {
                this.collideCooldown = 500;
            } else if (this.collideCooldown == 500) {
                this.collideCooldown = 1000;
            }
            this.addScore(this.collideCooldown, true);
            this.spawnScorePopup(obj[2], obj[3], this.collideCooldown);
            this.spawnProjectile(2, obj[2], obj[3], 0, 0, 0, 0);
            this.spawnProjectile(attackSequences[this.moveMode][RandomInt(2)], obj[2], obj[3], 0, -300, 0, 0);
            // The slot is freed only after the score popup and debris have been spawned from its
            // position.
            obj[0] = 0;
            return true;
        }
        if (hit == 2) {
            this.performAction();
            return false;
        }
        return false;
    }

    public final boolean updateScoreAndHit(int[] obj, int offset) {
        int y = obj[13];
        // The probe uses the previous position converted to pixels, not the updated one.
        int probeY = y / 100 + offset;
        boolean landed = false;
        // Same rule as moveVertically but in hundredths: +100 per call up to the cap, -200 when
        // the probe is passable, and obj[11] is set to 50 whenever that happens.
        if (y < 9999900) {
            y += 100;
        }
        if (this.isPassableClamped(obj[12] / 100, probeY)) {
            y -= 200;
            obj[11] = 50;
            landed = true;
        }
        if (y < 0) {
            y = 0;
        }
        obj[13] = y;
        return landed;
    }

    public final void initProjectiles() {
        this.objects = new int[50][20];
    }

    public final void spawnProjectile(int type, int x, int y, int speedX, int speedY, int direction, int param) {
        if (type < 1) {
            return;
        }
        // A first-fit scan over the 50 slots; when every slot has a positive obj[0] the call
        // returns without spawning anything, so bursts beyond the pool size are silently dropped.
        int slot = 0;
        while (slot < 50) {
            int[] obj = this.objects[slot];
            if (obj[0] > 0) {
                slot++;
                continue;
            }
            for (int field = 4; field < 20; field++) {
                obj[field] = 0;
            }
            obj[0] = 1;
            // Only the fields from 4 upward are cleared; 0 to 3 are overwritten just below, so the
            // slot starts with no stale timers, speeds or direction from its previous occupant.
            obj[1] = type;
            // Positions are stored in hundredths of a pixel, so x = 40 becomes 4000; readers
            // divide by 100 to get back to pixels.
            obj[2] = x * 100;
            obj[3] = y * 100;
            obj[8] = param;
            obj[10] = speedX;
            obj[11] = speedY;
            obj[19] = direction;
            return;
        }
    }

    public final void spawnAngledProjectile(int type, int x, int y, int angle, int speed, int param) {
        if (type < 1) {
            return;
        }
        int slot = 0;
        while (slot < 50) {
            int[] obj = this.objects[slot];
            if (obj[0] > 0) {
                slot++;
                continue;
            }
            for (int field = 4; field < 20; field++) {
                obj[field] = 0;
            }
            obj[0] = 1;
            obj[1] = type;
            obj[2] = x * 100;
            obj[3] = y * 100;
            obj[8] = param;
            // sin and cos are taken as scaled integers and the product is divided by 100, so the
            // velocity stays in the same hundredths units as the position fields.
            obj[10] = sin(angle) * speed / 100;
            obj[11] = cos(angle) * speed / 100;
            return;
        }
    }

    private void drawRingEffect(int x, int y, int count) {
        if (count <= 0) {
            return;
        }
        // At most 32 rings are scattered: up to 16 in a fast ring at speed 256, and any count
        // above 16 goes into a second, slower ring at speed 128.
        if (count > 32) {
            count = 32;
        }
        this.spawnRingParticles(x, y, count, 256);
        if (count > 16) {
            count -= 16;
            this.spawnRingParticles(x, y, count, 128);
        }
    }

    private void spawnRingParticles(int x, int y, int count, int speed) {
        // One ring holds at most 16 particles, matching the 16 angle steps of 22.5 degrees around
        // the circle.
        int limit = count > 16 ? 16 : count;
        for (int index = 0; index < limit; index++) {
            // spread the rings symmetrically to both sides
            int angle = (index >> 1) * 2250 + 1125;
            if ((index & 1) == 1) {
                // Odd indexes mirror the angle around 360 degrees, for example 1125 becomes 34875,
                // so each pair leaves on opposite sides.
                angle = -angle + 36000;
            }
            // The angle is handed on in whole degrees, so 1125 becomes 11 and the fractional part
            // is dropped.
            this.spawnAngledProjectile(4, x, y, angle / 100, speed, 0);
        }
    }

    public final void spawnAttackWave(int x, int y, int kind) {
        int[] delays = new int[24];
        // Kinds outside 0 to 5 fall back to 0 so the row lookup into attackSequences stays in
        // range.
        if (kind < 0 || kind > 5) {
            kind = 0;
        }
        int total = 60;
        for (int index = 0; index < 24; index++) {
            // Delays grow strictly: each entry adds 2 to 19 to the running total, which starts at
            // 60, so the last entry equals the final total.
            total += 2 + RandomInt(18);
            delays[index] = total;
        }
        for (int index = 0; index < 24; index++) {
            // Because total minus delays[index] shrinks as index grows, earlier projectiles get
            // the larger parameter. The x offset cycles through -32 to 24 in steps of 8, so the 24
            // projectiles form three overlapping rows of eight.
            this.spawnProjectile(attackSequences[kind][RandomInt(2)], x + (index % 8 * 8 - 32), y, 0, -350 + RandomInt(60), RandomInt(2), total - delays[index]);
        }
    }

    public final void spawnScorePopup(int x, int y, int score) {
        int frame;
        // The thresholds pick a popup frame: scores of 100, 200, 500 and 1000, the stomp chain
        // values, map to frames 3, 4, 5 and 6.
        if (score < 10) {
            frame = 0;
        } else if (score < 50) {
            frame = 1;
        } else if (score < 100) {
            frame = 2;
        } else if (score < 200) {
            frame = 3;
        } else if (score < 500) {
            frame = 4;
        } else if (score < 1000) {
            frame = 5;
        } else {
            frame = 6;
        }
        this.spawnProjectile(6, x, y, 0, 0, 0, frame);
    }

    public final void updateProjectiles() {
        for (int slot = 0; slot < 50; slot++) {
            int[] obj = this.objects[slot];
            if (obj[0] > 0) {
                // Objects are recycled once their age counter in obj[6] passes 600 updates, even
                // when nothing else has freed them.
                if (obj[6] > 600) {
                    obj[0] = 0;
                } else {
                    this.dispatchUpdate(obj);
                    // obj[5] is decremented after dispatchUpdate, so an update always sees the
                    // value set on the previous frame.
                    if (obj[5] > 0) {
                        obj[5]--;
                    }
                    obj[6]++;
                }
            }
        }
    }
}
