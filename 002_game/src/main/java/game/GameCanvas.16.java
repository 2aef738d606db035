package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static int mode = 1;
    private static Graphics graphics;
    static int canvasHeight;
    public static int screenId;
    public static int scrollOffset = 0;
    public static int firstVisible;
    public static byte[] dataBytes;
    public static byte[] statusBytes = new byte[6];
    private static String message;
    private static boolean firstRun = true;
    private static boolean paused = false;
    public static int screenState;
    private static int cursor;
    private static int difficulty = 1;
    private static int[] choiceIndexes = new int[2];
    private static int hintLevel = 2;
    public static int cursorCol = 5;
    public static int cursorRow = 5;
    public static boolean autoPlay = false;
    public static boolean autoStop = false;
    public static int subScreen = 0;
    private static boolean busy = false;
    static short[] shortTable = new short[1400];
    public static int menuX;
    public static int menuY;
    public static int menuWidth;
    public static int menuHeight;
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int textHeight;
    public static int itemX;
    public static int itemY;
    public static int scrollTop = 0;
    public static int lineSpacing = 10;
    public static int scrollLimit = 284;
    public static int dragStartX;
    public static int dragStartY;
    public static int keysDown;
    private static boolean hasItemX;
    public static int currentTrack;
    public static int speed;
    private static byte[] depthTable;
    private static int elapsedLimit;
    private static byte[][] boardGrid;
    private static byte[] lookupTable2;
    private static byte[] offsetTable;
    private static byte[] alternateIcons;
    private static byte[] indexTableB;
    private static short[][][] moveList;
    private static short[] scoresA;
    private static short[] scoresB;
    private static short[] scoresC;
    private static int difficulty3;
    private static int boardSize;
    private static byte[] moveLog;
    private static int moveCount2;
    private static byte resultKind;
    private static boolean isSafe;
    private static int boardSize2;
    private static int gameType;
    private static boolean isTrial;
    public static int startScoreA;
    public static int startScoreB;
    public static boolean swapSides;
    static RecordStore store;
    private static byte[] saveBuffer;
    private static boolean hasTarget;
    private static byte[][] pairings;
    private static byte[] order;
    private static int bestIndex;
    private static int lastCell;
    private static byte[] historyBuf;
    private static boolean paused2;
    boolean resumeMusic = false;
    int pendingScreen;

    private static void buildPaths() {

        int row;
        int tile;

        moveCount2 = 0;
        // 64 bytes hold 16 pairs at a four-byte stride.
        for (row = 0; row < 64; row++ )
            moveLog[row] = -1;

        if (difficulty3 < 3) {
            for (row = 0; row < boardSize2 >> 2; row++ ) {

                // Within each block of four, difficulty3 values 0, 1 and 2 give pairs (0,1)(2,3),
                // (0,2)(1,3) and (0,3)(1,2).
                moveLog[moveCount2 * 4] = (byte) (row * 4);
                moveLog[moveCount2 * 4 + 1] = (byte) (row * 4 + difficulty3 + 1);
                moveCount2++ ;

                moveLog[moveCount2 * 4] = (byte) (row * 4 + (4 - difficulty3) / 2);
                moveLog[moveCount2 * 4 + 1] = (byte) (row * 4 + 3 - difficulty3 / 2);
                moveCount2++ ;
            }
            // Scans boardSize2 / 2 pairs, the count just written when boardSize2 is a multiple of
            // four. If none matches, choiceIndexes[1] keeps its old value.
            for (tile = 0; tile < boardSize2 >> 1; tile++ ) {
                if (moveLog[tile << 2] == choiceIndexes[0]) {
                    choiceIndexes[1] = moveLog[(tile << 2) + 1];
                    swapSides = !isTrial;

                    return;
                }

                if (moveLog[(tile << 2) + 1] == choiceIndexes[0]) {
                    choiceIndexes[1] = moveLog[tile << 2];
                    swapSides = isTrial;

                    return;
                }
            }
            return;
        }
        if (difficulty3 < 7) {
            // Reads 2^(6 - difficulty3) pairs from offsetTable[difficulty3 - 3]: 8 pairs for 3,
            // down to 1 for 6. There is no early return, so a later match overrides an earlier
            // one. From 7 on, only the cleared log remains.
            for (row = 0; row < power(2, 6 - difficulty3); row++ ) {

                moveLog[moveCount2 * 4] = lookupTable2[offsetTable[difficulty3 - 3] + row * 2];
                moveLog[moveCount2 * 4 + 1] = lookupTable2[offsetTable[difficulty3 - 3] + row * 2 + 1];

                if (moveLog[moveCount2 * 4] == choiceIndexes[0]) {
                    choiceIndexes[1] = moveLog[moveCount2 * 4 + 1];
                    swapSides = !isTrial;
                } else if (moveLog[moveCount2 * 4 + 1] == choiceIndexes[0]) {
                    choiceIndexes[1] = moveLog[moveCount2 * 4];
                    swapSides = isTrial;
                }
                moveCount2++ ;

            }
        }

    }

    /**
     * n <= 0 gives 1, and overflow wraps.
     */
    private static int power(int base, int n) {
        int j = 1;
        for (int i = 0; i < n; i++ ) {
            j *= base;
        }
        return j;
    }

    private static void resetTables() {
        int i;

        difficulty3 = 0;

        for (i = 0; i < boardGrid.length; i++ ) {
            for (int m = 0; m < 8; m++ ) {
                boardGrid[i][m] = 0;
            }
        }

        for (i = 0; i < lookupTable2.length; i++ ) {
            lookupTable2[i] = (byte) -1;
        }
    }

    private static void clearScores() {
        int i;
        for (i = 0; i < scoresA.length; i++ ) {
            scoresA[i] = 0;
        }

        for (i = 0; i < scoresB.length; i++ ) {
            scoresB[i] = 0;
        }

        for (i = 0; i < scoresC.length; i++ ) {
            scoresC[i] = 0;
        }

        for (i = 0; i < indexTableB.length; i++ ) {
            indexTableB[i] = 0;
        }
    }

    private static void buildMoveList() {

        // For gameType up to 2, t is 0, so all boardSize2 rows are used, Moldrows is boardSize and
        // Dt stays true. Otherwise only the half starting at row cursor*t is used.
        int rows = gameType <= 2 ? boardSize2 : boardSize2 >> 1;
        int t = gameType <= 2 ? 0 : boardSize2 >> 1;

        int Moldrows = boardSize;
        boolean Dt = true;

        if (t != 0) {
            Moldrows = boardSize % t;

            Dt = cursor == boardSize / t;
        }

        // With Dt, list 0 loses the two entries of row Moldrows and gains 16 from scoresA (+14).
        // List 1 loses one and gains 16 from scoresB (+15). List 2 gains 11 from scoresC.
        int[] Drowcount = new int[3];
        Drowcount[0] = (rows << 1) + (Dt ? 14 : 0);
        Drowcount[1] = rows + (Dt ? 15 : 0);
        Drowcount[2] = 10 + (Dt ? 11 : 0);

        moveList = new short[3][][];
        moveList[0] = new short[Drowcount[0]][2];
        moveList[1] = new short[Drowcount[1]][2];
        moveList[2] = new short[Drowcount[2]][2];

        for (int g = 0; g < Drowcount[0]; g++ ) {

            if (g >> 1 < Moldrows || !Dt) {
                if (g % 2 == 0) {
                    // Each row gives two entries from its column 7 value v: v / 3 + v % 3 tagged
                    // 10, and v / 3 tagged 9. For v = 8 these are 4 and 2. The high byte holds the
                    // row index.
                    moveList[0][g][0] = (short) (boardGrid[cursor * t + (g >> 1)][7] / 3 + boardGrid[cursor * t + (g >> 1)][7] % 3);

                    moveList[0][g][1] = 10;
                } else {
                    moveList[0][g][0] = (short) (boardGrid[cursor * t + (g >> 1)][7] / 3);

                    moveList[0][g][1] = 9;
                }
                moveList[0][g][1] |= g >> 1 << 8;
            } else if (g >> 1 < Moldrows || g >= (rows << 1) - 2) {
                moveList[0][g][1] = (short) (g - ((rows << 1) - 2));
                moveList[0][g][1] |= Moldrows << 8;

                moveList[0][g][0] = scoresA[g - (rows << 1) + 2];
            } else if (g >> 1 < Moldrows || g < (rows << 1) - 2) {
                if (g % 2 == 0) {
                    moveList[0][g][0] = (short) (boardGrid[cursor * t + (g + 2 >> 1)][7] / 3 + boardGrid[cursor * t + (g + 2 >> 1)][7] % 3);

                    moveList[0][g][1] = 10;
                } else {
                    moveList[0][g][0] = (short) (boardGrid[cursor * t + (g + 2 >> 1)][7] / 3);

                    moveList[0][g][1] = 9;
                }
                moveList[0][g][1] |= g + 2 >> 1 << 8;
            }
        }
        for (byte k = 0; k < Drowcount[1]; k++ ) {

            if (k < Moldrows || !Dt) {
                moveList[1][k][1] = (short) findLastMarked(k);
                moveList[1][k][1] |= k << 8;

                // Half of the even list-0 entry, rounded up, so 7 gives 4. List 0 is still
                // unsorted at this point.
                moveList[1][k][0] = (short) (moveList[0][k << 1][0] / 2 + moveList[0][k << 1][0] % 2);
            } else if (k < Moldrows || k >= rows - 1) {
                moveList[1][k][1] = (short) (k - (rows - 1));
                moveList[1][k][1] |= Moldrows << 8;

                moveList[1][k][0] = scoresB[k - (rows - 1)];
            } else if (k < Moldrows || k < rows - 1) {
                moveList[1][k][1] = (short) findLastMarked(k + 1);
                moveList[1][k][1] |= k + 1 << 8;

                moveList[1][k][0] = (short) (moveList[0][k + 1 << 1][0] / 2 + moveList[0][k + 1 << 1][0] % 2);
            }
        }
        int gg;
        for (int j = 0; j < 3; j++ ) {
            int dv = 0;
            if (j == 2) {

                for (gg = 0; gg < Drowcount[2]; gg++ ) {
                    if (gg < 10) {

                        moveList[2][gg][0] = (short) (indexTableB[gg] + 800);
                        if (gg == 5) {
                            dv = 0;
                        }
                        // Skips entries whose high byte equals Moldrows, so the score-table
                        // entries are never copied. The first five codes come from list 0 and the
                        // next five from list 1, since dv restarts at gg == 5.
                        while ((moveList[gg < 5 ? 0 : 1][dv][1] & 0x0000FF00) >> 8 == Moldrows) {
                            dv++ ;
                        }
                        moveList[2][gg][1] = moveList[gg < 5 ? 0 : 1][dv][1];
                        dv++ ;
                    } else {

                        moveList[2][gg][1] = (short) (gg - 10);
                        moveList[2][gg][1] |= Moldrows << 8;

                        moveList[2][gg][0] = scoresC[gg - 10];
                    }
                }
            }
            // Lists are sorted only here, after lists 0 and 1 are complete, because list 1 reads
            // list 0 by position. List 2 is filled in the j == 2 pass, after lists 0 and 1 were
            // sorted in passes 0 and 1, so it copies codes from the sorted lists.
            for (gg = 0; gg < Drowcount[j]; gg++ ) {
                for (int yy = gg + 1; yy < Drowcount[j]; yy++ ) {
                    if (moveList[j][gg][0] < moveList[j][yy][0]) {
                        short[] z = moveList[j][gg];
                        moveList[j][gg] = moveList[j][yy];

                        moveList[j][yy] = z;
                    }
                }
            }
        }

    }

    /**
     * Fixed 426-byte layout, which must match loadState and the buffer size in syncRecord: 0-2
     * header, 3-258 32 rows of 8, 259-290 lookupTable2, 291 difficulty, 292 speed, 293-324
     * alternateIcons, 325-327 flags, 328-329 start scores, 330-339 indexTableB, 340-371 scoresA,
     * 372-403 scoresB, 404-425 scoresC. Int values are cut to one byte and read back
     * sign-extended, so they round-trip only in -128..127.
     */
    private static void saveState() {
        int i;
        saveBuffer[0] = (byte) difficulty3;
        saveBuffer[1] = (byte) boardSize;
        saveBuffer[2] = (byte) boardSize2;

        for (i = 0; i < 32; i++ ) {
            System.arraycopy(boardGrid[i], 0, saveBuffer, 3 + i * 8, 8);
        }

        System.arraycopy(lookupTable2, 0, saveBuffer, 259, 32);
        saveBuffer[291] =( byte) difficulty;
        saveBuffer[292] = (byte) speed;

        for (i = 0; i < 32; i++ ) {
            saveBuffer[293 + i] = alternateIcons[i];
        }

        if (isSafe) {
            saveBuffer[325] = 1;
        } else {
            saveBuffer[325] = 0;
        }

        saveBuffer[326] = resultKind;
        saveBuffer[327] = (byte) (isTrial ? 1 : 0);
        saveBuffer[328] = (byte) startScoreA;
        saveBuffer[329] = (byte) startScoreB;

        for (i = 0; i < 10; i++ ) {
            saveBuffer[330 + i] = (byte) indexTableB[i];
        }

        // Shorts are stored little-endian, two bytes each
        for (i = 0; i < 16; i++ ) {
            saveBuffer[340 + 2 * i] = (byte) (scoresA[i] & 0xff);
            saveBuffer[340 + 2 * i + 1] = (byte) ((scoresA[i] & 0xff00) >> 8);
        }

        for (i = 0; i < 16; i++ ) {
            saveBuffer[372 + 2 * i] = (byte) (scoresB[i] & 0xff);
            saveBuffer[372 + 2 * i + 1] = (byte) ((scoresB[i] & 0xff00) >> 8);
        }

        for (i = 0; i < 11; i++ ) {
            saveBuffer[404 + 2 * i] = (byte) (scoresC[i] & 0xff);
            saveBuffer[404 + 2 * i + 1] = (byte) ((scoresC[i] & 0xff00) >> 8);
        }
    }

    private static void loadState() {
        int i;

        difficulty3 = saveBuffer[0];
        // The saved boardSize also becomes the current choice.
        choiceIndexes[0] = boardSize = saveBuffer[1];
        boardSize2 = saveBuffer[2];

        for (i = 0; i < 32; i++ ) {
            System.arraycopy(saveBuffer, 3 + i * 8, boardGrid[i], 0, 8);
        }

        System.arraycopy(saveBuffer, 259, lookupTable2, 0, 32);
        difficulty = saveBuffer[291];
        // Minutes to milliseconds, so 5 gives 300000. This needs difficulty loaded first and
        // within depthTable.
        elapsedLimit = depthTable[difficulty] * 60 * 1000;

        speed = saveBuffer[292];

        for (i = 0; i < 32; i++ ) {
            alternateIcons[i] = saveBuffer[293 + i];
        }

        isSafe = saveBuffer[325] == 1;
        resultKind = (byte)(255&saveBuffer[326]);
        isTrial = saveBuffer[327] == 1;
        startScoreA = saveBuffer[328];
        startScoreB = saveBuffer[329];

        for (i = 0; i < 10; i++ ) {
            indexTableB[i] = saveBuffer[330 + i];
        }

        for (i = 0; i < 16; i++ ) {
            // The low byte is masked to stop sign extension. The high byte stays signed, so
            // negative shorts come back intact. For example, 300 is stored as 2C 01 and read back
            // as 0x2C | 0x100.
            scoresA[i] = (short) (255&saveBuffer[340 + 2 * i]);

            scoresA[i] |= saveBuffer[340 + 2 * i + 1] << 8;
        }

        for (i = 0; i < 16; i++ ) {
            scoresB[i] = (short) (255&saveBuffer[372 + 2 * i]);

            scoresB[i] |= saveBuffer[372 + 2 * i + 1] << 8;
        }

        for (i = 0; i < 11; i++ ) {
            scoresC[i] = (short) (255&saveBuffer[404 + 2 * i]);

            scoresC[i] |= saveBuffer[404 + 2 * i + 1] << 8;
        }

        // pairings and order are not saved. They are rebuilt from boardSize2, which must already
        // be loaded.
        if (gameType > 2) {
            allocateTables();
            buildPairings();
        }

        cursorCol = 5;
        cursorRow = 5;
        hintLevel = 2;
    }

    private static void syncRecord(boolean save, String recordStoreName) {
        try {

            if (gameType <= 2) {
            }

            // Each call gets a new zero-filled buffer, released afterwards. A shorter record
            // leaves the tail zero. A longer one makes getRecord throw, and loadState is skipped.
            saveBuffer = new byte[426];
            // Record IDs start at 1, so the only record added to an empty store is record 1.
            int i = 1;

            store = RecordStore.openRecordStore(recordStoreName, true);

            if (save) {
                if (store.getNumRecords() > 0) {
                    saveState();
                    store.setRecord(i, saveBuffer, 0, saveBuffer.length);
                } else {
                    saveState();
                    store.addRecord(saveBuffer, 0, saveBuffer.length);
                }
            } else if (store.getNumRecords() > 0) {
                store.getRecord(i, saveBuffer, 0);
                loadState();

                hasTarget = true;
            }

            store.closeRecordStore();
            saveBuffer = null;

        } catch (Exception exception) {
            exception.printStackTrace();
            Exception exception2 = exception;
        }
    }

    private static void allocateTables() {
        pairings = new byte[boardSize2 >> 1][boardSize2 >> 1];

        order = new byte[boardSize2];
    }

    private static void resetBoard() {
        int i;
        difficulty3 = 0;

        for (i = 0; i < boardSize2; i++ ) {
            for (int j = 0; j < 8; j++ ) {
                boardGrid[i][j] = 0;
            }

        }

    }

    private static void clearOwners() {
        for (int i = 0; i < boardSize2; i++ ) {
            alternateIcons[i] = -1;
        }
    }

    // Round-robin schedule: pairings[a][b] holds the round in which a meets b
    private static void buildPairings() {
        int row;
        int absCol;

        int halfSize = boardSize2 >> 1;

        for (int i = 0; i < halfSize; i++ ) {

            for (int j = 0; j < halfSize; j++ ) {
                pairings[i][j] = 0;
            }

        }

        // Row 0 meets column i in round i. Rounds run 1..halfSize-1, and 0, on the diagonal and
        // below, means no meeting.
        for (byte i = 1; i < halfSize; i++ )
            pairings[0][i] = i;

        for (byte round = 1; round < halfSize - 1; round++ ) {

            for (int j = round + 1; j < halfSize; j++ ) {

                // Starts one round after the cell above, wraps into 1..halfSize-1, and moves past
                // any round in which player round already met a lower-numbered player.
                byte value = (byte) (pairings[round - 1][j] + 1);
                for (;;) {

                    if (value > halfSize - 1) {
                        value -= halfSize - 1;
                    }

                    boolean foundConflict = false;
                    for (int k = 0; k < round; k++ ) {
                        if (pairings[k][round] == value) {
                            foundConflict = true;

                            value++ ;
                            break;
                        }
                    }

                    if (!foundConflict) {
                        break;
                    }

                }
                absCol = j;
                row = round;
                pairings[row][absCol] = value;

            }

        }

    }

    private static void pickNextMove() {
        for (int i = 0; i < boardSize2 * 2; i++ ) {
            moveLog[i] = (byte) -1;
        }

        int count = 0;

        for (int side = 0; side < 2; side++ ) {
            for (int row = 0; row < boardSize2 >> 1; row++ ) {
                for (int col = 0; col < boardSize2 >> 1; col++ ) {
                    // Collects round difficulty3 + 1. countCells tallies round difficulty3.
                    if (pairings[row][col] == difficulty3 + 1) {

                        if (side == 0) {
                            moveLog[4 * count] = (byte) row;
                            moveLog[4 * count + 1] = (byte) col;
                        } else {
                            moveLog[4 * count] = (byte) (row + 16);
                            moveLog[4 * count + 1] = (byte) (col + 16);
                        }

                        if (moveLog[count * 4] == choiceIndexes[0]) {
                            choiceIndexes[1] = moveLog[count * 4 + 1];
                            // True when the chosen index is the row of the pair, false when it is
                            // the column.
                            swapSides = true;
                        } else if (moveLog[count * 4 + 1] == choiceIndexes[0]) {
                            choiceIndexes[1] = moveLog[count * 4];
                            swapSides = false;
                        }

                        count++ ;

                    }
                }
            }
        }

        loadEntry(1, alternateIcons[choiceIndexes[1]], 0);
    }

    private static void countCells() {
        moveCount2 = 0;

        byte halfSize = (byte) (boardSize2 >> 1);

        for (int side = 0; side < 2; side++ ) {

            int startCol = side == 0 ? 0 : 16;

            for (int row = 0; row < halfSize; row++ ) {

                for (int col = 0; col < halfSize; col++ ) {
                    if (pairings[row][col] == difficulty3) {

                        byte key = resolvePair(row + startCol, col + startCol);

                        // Key 3 bumps column 2 for the row side and column 4 for the column side.
                        // Key 2 bumps column 3 for both. Key 1 is the mirror of 3. Column 1 gets 3
                        // points for the row side on key 3, 1 each on key 2, and otherwise 3 for
                        // the column side.
                        boardGrid[row + startCol][5 - key]++ ;
                        boardGrid[col + startCol][1 + key]++ ;

                        if (key == 3) {
                            boardGrid[row + startCol][1] += 3;
                        } else if (key == 2) {
                            boardGrid[row + startCol][1]++ ;
                            boardGrid[col + startCol][1]++ ;
                        } else {
                            boardGrid[col + startCol][1] += 3;
                        }
                    }
                }

            }

        }

    }

    private static void sortCandidates() {

        int halfSize = boardSize2 >> 1;
        byte[] tempBuf = new byte[boardSize2];
        short[] countBuf = new short[boardSize2];

        for (int i = 0; i < boardSize2; i++ ) {
            order[i] = (byte) i;

            tempBuf[i] = (byte) boardGrid[i][1];
            countBuf[i] = readShort(boardGrid[i], 5);

        }

        for (int side = 0; side < 2; side++ ) {

            // The second group starts at 16, so with boardSize2 of 32 it covers 16..31. A smaller
            // boardSize2 would index past tempBuf.
            for (int i = side == 0 ? 0 : 16; i < halfSize + (side == 0 ? 0 : 16); i++ ) {
                for (int j = i + 1; j < halfSize + (side == 0 ? 0 : 16); j++ ) {

                    // Descending by column 1 points, with ties broken by the short from column 5.
                    // Each group is sorted on its own.
                    if (tempBuf[i] < tempBuf[j] || tempBuf[i] == tempBuf[j] && countBuf[i] < countBuf[j]) {

                        byte tmpVal = tempBuf[i];
                        tempBuf[i] = tempBuf[j];
                        tempBuf[j] = (byte) tmpVal;

                        byte tmpOrd = order[i];
                        order[i] = order[j];
                        order[j] = (byte) tmpOrd;

                        short tmpCnt = countBuf[i];
                        countBuf[i] = countBuf[j];
                        countBuf[j] = (short) tmpCnt;

                    }
                }
            }
        }

        // If choiceIndexes[0] is absent, bestIndex keeps its previous value.
        for (int i = 0; i < boardSize2; i++ ) {
            if (order[i] == choiceIndexes[0]) {
                bestIndex = i;
            }
        }

    }

    private static void recordMove() {
        int pos = gameType;

        historyBuf[pos * 2] = 1;
        historyBuf[pos * 2 + 1] = alternateIcons[choiceIndexes[0]];

        lastCell = pos;
    }

    protected final void hideNotify() {
        resumeMusic = false;
        pendingScreen = -1;

        paused2 = true;

        // Otherwise keys held when hidden would stay pressed.
        keysDown = 0;

        if (mode == 4) {

            if (GameState.screen != 11 && GameState.screen != 12 && GameState.screen != 13 && GameState.screen != 16 && GameState.screen != 9) {

                if (GameState.screen == 1 && GameState.subState == 0) {
                } else {

                    if (GameState.subState != 1) {

                        if (mode == 2 && screenId == 50) {
                            autoStop = true;
                        } else {

                            setScreen(2);

                        }

                        setScreen2(3);
                        autoPlay = true;
                    }
                }
            }
        }

        try {

            // These tracks, and screen 101 in mode 2, are remembered so showNotify can restart
            // them.
            if (currentTrack == 10 || currentTrack == 0 || currentTrack == 8 || currentTrack == 8 || currentTrack == 9 || currentTrack == 8) {

                resumeMusic = true;
                pendingScreen = currentTrack;
            }

            if (mode == 2 && screenId == 101) {

                resumeMusic = true;
                pendingScreen = currentTrack;

            }

            // Exceptions are swallowed so hiding always completes.
            stopMusic();
        } catch (Exception exception) {
        }

    }

    protected final void showNotify() {
        paused2 = false;

        resetKeys();

        busy = true;
        if (mode == 5 && !firstRun) {

            paused = true;

        }

        cursor = 0;
        if (screenId == 101) {
            scrollOffset = 0;
        }

        firstVisible = 0;
        if (mode == 1) {
            cursor = 1;
        }

        // Reads as (mode 2 on screen 124, 139 or 53) or mode 9.
        if (mode == 2 && (screenId == 124 || screenId == 139 || screenId == 53) && cursor == 0 || mode == 9) {
            cursor = 1;
        }

        if (hasItemX && resumeMusic) {
            if (mode != 6 && mode != 10 && screenId != 3) {

                playMusic(pendingScreen);

            }

            // Cleared whether or not music played, so a track resumes at most once per hide.
            resumeMusic = false;
        }

    }

}
