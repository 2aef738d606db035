package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {

    public static int mode = 1;
    static int phase;
    public static int screenId;
    private static Image backdrop;
    private static Image dialogImage;
    static Graphics barGraphics;
    public static byte[] boardCells;
    public static byte[] auxData;
    public static byte[] buffer6 = new byte[6];
    private static String hintText;
    public static byte cursorFlag = 0;
    private static int[] choiceIndexes = new int[2];
    public static int pendingEvent = 0;
    public static int savedScoreB = 0;
    static short[] shortBuf = new short[1400];
    static int adVariant = 2;
    static int counterA;
    static int alpha;
    public static int optionCount;
    public static int barX = 13;
    public static int barY = 294;
    public static int boardX;
    public static int boardY;
    static byte[] dataBuffer;
    private static String[] labelNames;
    static String[] labels;
    public static String[][] cellTexts;
    public static byte[][] cellFlags;
    /**
     * 13 bytes per row and 16 rows, making 208 bytes per team slot.
     */
    public static byte[] unitData;
    private static byte[] cellChoice;
    private static boolean hasItemX;
    public static Player[] players;
    public static int currentTrack;
    private static byte[][] trackData;
    public static int speed;
    /**
     * Row layout: byte 0 strength, 1 points, 2 wins, 3 draws, 4 losses, 5-6 goal difference, 7
     * goals scored.
     */
    private static byte[][] boardGrid;
    private static byte[] lookupTable2;
    private static byte[] offsetTable;
    private static byte tallyA;
    private static byte tallyB;
    private static int difficulty3;
    private static int boardSize;
    /**
     * 4 bytes per match (idxA, idxB and their goals), so the 64 bytes fit 16 matches per round.
     */
    private static byte[] moveLog;
    private static int moveCount2;
    private static byte resultKind;
    private static boolean isSafe;
    private static int boardSize2;
    private static int bufferSelector;
    private static int gameType;
    private static boolean isTrial;
    public static boolean swapSides;

    private static void loadData() {
        dataBuffer = new byte[23440];
        readResource("/d", dataBuffer);
        buildStringTable();
    }

    private static void buildStringTable() {
        int index;
        if (labelNames == null) {
            labelNames = new String[94];
        }

        for (index = 0; index < 94; ++index) {
            // Bytes 3-5 of each 14-byte entry, from offset 94 on, hold its 3-char label.
            labelNames[index] = new String(dataBuffer, 14 * index + 94 + 3, 3);
        }

    }

    /**
     * Kind 6 maps 0-3 to 0, 4-6 to 1, 7-10 to 2 and 11 up to 3. Kind 7 groups by fives, so 12
     * gives 2. Any other kind gives 0.
     */
    private static int getTileGroup(int value, int kind) {
        byte group = 0;
        if (kind == 6) {
            if (value < 7) {
                group = (byte) (value > 3 ? 1 : 0);
            } else {
                group = (byte) (value > 10 ? 3 : 2);
            }
        } else if (kind == 7) {
            group = (byte) (value / 5);
        }

        return group;
    }

    private static void loadEntry(int slot, int entry, int flag) {
        // entries are 14 bytes each, starting at offset 94
        int offset = 94 + 14 * entry;
        short nameOffset = readShort(dataBuffer, offset);
        offset += 2;
        byte nameLength = dataBuffer[offset++];
        labels[slot] = readString(nameOffset, nameLength);
        // Skips the three bytes that buildStringTable reads as the entry's short label.
        offset += 3;
        // Each of these four bytes holds two 4-bit values. The high nibble is used when flag is 0,
        // the low nibble otherwise.
        int packed = dataBuffer[offset++] & 255;
        int colorHome1 = packed >> 4;
        int colorAway1 = packed & 15;
        packed = dataBuffer[offset++] & 255;
        int colorHome2 = packed >> 4;
        int colorAway2 = packed & 15;
        packed = dataBuffer[offset++] & 255;
        int colorHome3 = packed >> 4;
        int colorAway3 = packed & 15;
        packed = dataBuffer[offset++] & 255;
        int patternHome = packed >> 4;
        int patternAway = packed & 15;
        // Slot 0 rates sideA; any other slot rates sideB.
        if (slot == 0) {
            pendingEvent = dataBuffer[offset++];
            GameState.sideA.setRating(pendingEvent);
        } else {
            savedScoreB = dataBuffer[offset++];
            GameState.sideB.setRating(savedScoreB);
        }

        byte bits;
        if (flag == 0) {
            cellChoice[slot] = (byte) colorHome1;
            Sprites.setCell(slot, 19, colorHome1, colorHome2, colorHome3, 19,
                    19, false, adVariant == 1, patternHome, 0);
        } else {
            cellChoice[slot] = (byte) colorAway1;
            Sprites.setCell(slot, 19, colorAway1, colorAway2, colorAway3, 19,
                    19, false, adVariant == 1, patternAway, 0);
        }

        // Must run before the kit loop, which reads and then overwrites byte 9 of each row.
        loadRowData(slot, entry);
        bits = dataBuffer[offset++];
        // Each 2-bit field is stored inverted as 3 minus the field, so bits 01 give 2 and bits 00
        // give 3.
        cellFlags[slot][0] = (byte) (3 - (bits >> 6 & 3));
        cellFlags[slot][1] = (byte) (3 - (bits >> 4 & 3));
        cellFlags[slot][2] = (byte) (3 - (bits >> 2 & 3));
        cellFlags[slot][3] = (byte) (3 - (bits & 3));
        bits = dataBuffer[offset++];
        // Byte 4 takes bits 4-5 and byte 5 takes bits 6-7. The low bits of this byte are not read.
        cellFlags[slot][4] = (byte) (3 - (bits >> 4 & 3));
        cellFlags[slot][5] = (byte) (3 - (bits >> 6 & 3));
        bits = dataBuffer[offset];
        cellFlags[slot][6] = (byte) (bits >> 4 & 15);
        cellFlags[slot][7] = (byte) (bits & 15);
        int kitCount = 0;
        byte[][] kits = new byte[22][4];

        for (int row = 0; row < 16; ++row) {
            boolean found = false;
            int base = slot * 208 + row * 13;
            int packedKit = unitData[base + 9] & 255;
            byte kitStyle = (byte) (packedKit >> 2 & 3);
            byte shirt = (byte) ((packedKit >> 6 & 3) + 12);
            byte shorts = (byte) ((packedKit >> 4 & 3) + 15);
            // Style 2 puts the shirt value on the shorts too. Shirt values run 12-15 and shorts
            // 15-18.
            if (kitStyle == 2) {
                shorts = shirt;
            }

            // The first set bit in the order 32, 16, 2, 4 decides the marker. If none is set, a 0
            // in byte 0 gives 1.
            int marker = 0;
            if ((unitData[base + 6] & 32) != 0) {
                marker = 5;
            } else if ((unitData[base + 6] & 16) != 0) {
                marker = 4;
            } else if ((unitData[base + 6] & 2) != 0) {
                marker = 3;
            } else if ((unitData[base + 6] & 4) != 0) {
                marker = 2;
            } else if (unitData[base] == 0) {
                marker = 1;
            }

            // Row 0 also fills cell 2 + slot, always with patternHome.
            if (row == 0) {
                Sprites.setCell(2 + slot, 6, 6, 6, 6, shirt,
                        shorts, kitStyle == 1, adVariant == 1, patternHome, marker);
            }

            // reuse an already built kit with the same look
            for (int kit = 1; kit < kitCount; ++kit) {
                // Kit 0 is never matched because the scan starts at 1, so the first row always
                // gets a sprite cell of its own. Slot 0 uses cells 6 to 27 and slot 1 cells 28 to
                // 49. Sixteen rows never exceed the 22 kits.
                if (kits[kit][0] == shorts && kits[kit][1] == shirt && kits[kit][2] == marker && kits[kit][3] == kitStyle) {
                    found = true;
                    // Byte 9 now holds the sprite cell index, and the packed kit byte is gone
                    // until loadRowData runs again.
                    unitData[base + 9] = (byte) (6 + 22 * slot + kit);
                    break;
                }
            }

            if (!found) {
                kits[kitCount][0] = shorts;
                kits[kitCount][1] = shirt;
                kits[kitCount][2] = (byte) marker;
                kits[kitCount][3] = kitStyle;
                boolean altVariant = adVariant == 1;
                if (flag == 0) {
                    Sprites.setCell(6 + 22 * slot + kitCount, 19, colorHome1, colorHome2, colorHome3, shirt, shorts, kitStyle == 1, altVariant, patternHome, marker);
                } else {
                    Sprites.setCell(6 + 22 * slot + kitCount, 19, colorAway1, colorAway2, colorAway3, shirt, shorts, kitStyle == 1, altVariant, patternAway, marker);
                }

                unitData[base + 9] = (byte) (6 + 22 * slot + kitCount);
                ++kitCount;
            }
        }

    }

    /**
     * Scans rows 10 down to 0 for the first whose record byte 4 has a low nibble of 4. If none
     * does, it returns 8.
     */
    private static int findLastMarked(int team) {
        for (int row = 10; row >= 0; --row) {
            int offset = 1410 + (team * 16 + row) * 7 + 2;
            byte value = (byte) (dataBuffer[offset + 2] & 15);
            if (value == 4) {
                return row;
            }
        }

        return 8;
    }

    private static void loadRowData(int team, int entry) {
        for (int row = 0; row < 16; ++row) {
            int base = team * 208 + row * 13;
            // Row records are 7 bytes long, 16 per entry, starting at offset 1410.
            int offset = 1410 + 7 * (entry * 16 + row);
            short textOffset = readShort(dataBuffer, offset);
            offset += 2;
            int packed = dataBuffer[offset] & 255;
            // This byte packs the text length in its high nibble; its low nibble goes to byte 7 of
            // the row.
            int textLength = packed >> 4;
            ++offset;
            cellTexts[team][row] = readString(textOffset, textLength);
            byte bits = dataBuffer[offset];
            unitData[base + 2] = (byte) (3 - (bits >> 6 & 3));
            unitData[base + 3] = (byte) (3 - (bits >> 4 & 3));
            unitData[base + 1] = (byte) (3 - (bits >> 2 & 3));
            unitData[base] = (byte) (3 - (bits & 3));
            ++offset;
            bits = dataBuffer[offset];
            // The low nibble of this byte is kept twice, in bytes 12 and 5.
            unitData[base + 12] = (byte) (bits & 15);
            unitData[base + 10] = (byte) (3 - (bits >> 6 & 3));
            unitData[base + 11] = (byte) (3 - (bits >> 4 & 3));
            unitData[base + 7] = (byte) (packed & 15);
            ++offset;
            unitData[base + 9] = dataBuffer[offset];
            // Byte 4 of each row is rolled only on screens 103, 104 and 110; elsewhere it keeps
            // its earlier value.
            if (screenId == 103 || screenId == 110 || screenId == 104) {
                randomizeFlag(team, row);
            }

            unitData[base + 5] = (byte) (bits & 15);
            ++offset;
            unitData[base + 6] = dataBuffer[offset];
            unitData[base + 8] = (byte) row;
        }

    }

    private static void randomizeFlag(int team, int row) {
        int base = team * 208 + row * 13;
        int roll;
        // Rolls of 1 to 50 give 1, 51 to 70 give 0, and higher rolls give 2.
        if ((roll = randomInRange(1, 100)) <= 50) {
            unitData[base + 4] = 1;
        } else if (roll <= 70) {
            unitData[base + 4] = 0;
        } else {
            unitData[base + 4] = 2;
        }

    }

    private static int readResource(String name, byte[] buffer) {
        try {
            // Any failure returns -1, including a missing resource whose null stream throws on
            // read. The count comes from a single read call and may be below the buffer size.
            InputStream stream = name.getClass().getResourceAsStream("/RF08" + name);
            int read = stream.read(buffer);
            stream.close();
            return read;
        } catch (Exception ex) {
            return -1;
        }
    }

    private static String readString(int offset, int length) {
        char[] chars = new char[length];

        int count;
        for (count = 0; count < length; ++count) {
            // Text lives in a pool at offset 11938, and each byte becomes one char from 0 to 255.
            chars[count] = (char) (dataBuffer[offset + 11938 + count] & 255);
        }

        return new String(chars, 0, count);
    }

    private static void loadPlayer(int index, byte[] trackBytes) {
        InputStream stream = new ByteArrayInputStream(trackBytes);

        try {
            // Index 10 and any other non-negative index get a MIDI player. Failures are printed,
            // not thrown, and the stream is closed either way.
            if (index == 10) {
                players[index] = Manager.createPlayer(stream, "audio/midi");
                players[index].realize();
            } else if (index < -1) {
                players[index] = Manager.createPlayer(stream, "audio/amr");
                players[index].realize();
            } else if (index < 0) {
                players[index] = Manager.createPlayer(stream, "audio/x-wav");
                players[index].realize();
            } else if (index >= -1) {
                players[index] = Manager.createPlayer(stream, "audio/midi");
                players[index].realize();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private static void loadPlayers() {
        // Loads only once; later calls return at once.
        if (players != null) {
            return;
        }

        try {
            DataInputStream stream = new DataInputStream("/s".getClass().getResourceAsStream("/RF08/s"));
            byte[] header = new byte[4];
            stream.read(header);

            // Track i spans offset i to offset i+1, so count offsets yield count - 1 tracks in
            // arrays of length count. With 11 offsets, slots 0 to 9 get tracks and slot 10 is left
            // for loadMenuMusic.
            int count = readIntLE(header, 0);
            byte[] offsets = new byte[count * 4];
            stream.readFully(offsets, 0, count * 4);
            int trackCount = count - 1;
            players = new Player[trackCount + 1];
            trackData = new byte[trackCount + 1][];

            for (int idx = 0; idx < trackCount; ++idx) {
                int size = readIntLE(offsets, (idx + 1) * 4) - readIntLE(offsets, idx * 4);
                byte[] trackBytes = new byte[size];
                stream.read(trackBytes, 0, size);
                trackData[idx] = trackBytes;
                loadPlayer(idx, trackBytes);
            }

            stream.close();
        } catch (Exception ex) {
        }

        loadMenuMusic();
    }

    private static void loadMenuMusic() {
        // The menu track comes from its own resource in a fixed 6000-byte buffer, which is handed
        // to the player whole.
        if (players[10] != null) {
            return;
        }

        try {
            byte[] trackBytes = new byte[6000];
            readResource("/m5", trackBytes);
            trackData[10] = trackBytes;
            loadPlayer(10, trackBytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private static void releaseMenuMusic() {
        if (players[10] == null) {
            return;
        }

        try {
            players[10].stop();
            players[10].deallocate();
            players[10].close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // trackData[10] is kept, so playMusic can rebuild this player later.
        players[10] = null;
        System.gc();
    }

    public static void playMusic(int index) {
        if (!hasItemX) {
            return;
        }
        if (index < 0 || index >= players.length) {
            return;
        }
        // stopMusic closes and nulls the player it stops, so players are recreated from trackData
        // when next asked for.
        if (players[index] == null) {
            loadPlayer(index, trackData[index]);
        }

        if (players[index] == null) {
            return;
        }
        try {
            if (currentTrack != index) {
                stopMusic();
            } else if (players[currentTrack] != null && players[currentTrack].getState() == 400) {
                return;
            }

            if (players[index] == null) {
                loadPlayer(index, trackData[index]);
            }

            currentTrack = index;
            int loopCount = 1;
            // Track 0 plays three times; every other track plays once.
            if (currentTrack == 0) {
                loopCount = 3;
            }

            players[index].setLoopCount(loopCount);
            players[index].start();
            Thread.sleep(10L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private static void stopMusic() throws Exception {
        // A currentTrack of -1 means nothing is playing.
        if (currentTrack == -1 || players == null || players[currentTrack] == null) {
            return;
        }

        if (players[currentTrack].getState() == 400) {
            players[currentTrack].stop();
        }

        players[currentTrack].close();
        players[currentTrack] = null;
        currentTrack = -1;
    }

    public static int pickByMode(int modeA, int modeB, int modeC) {
        // speed 0 picks modeA, 1 picks modeB, and any other value picks modeC.
        if (speed == 0) {
            return modeA;
        }
        if (speed == 1) {
            return modeB;
        }
        return modeC;
    }

    // Plays one pairing, logs it and returns 3, 2 or 1 for a win, draw or loss of idxA.
    private static byte resolvePair(int idxA, int idxB) {
        // boardSize is the index whose result comes from the played match in GameState. Any
        // pairing without it is simulated from the strengths in byte 0.
        if (idxA != boardSize && idxB != boardSize) {
            int[] strengths = new int[2];
            strengths[0] = boardGrid[idxA][0];
            strengths[1] = boardGrid[idxB][0];
            // Example: strengths 80 and 60 give an average of 70 and a margin of (80 - 70) / 3 =
            // 3. A margin of 0 is raised to 1, so equal strengths still give 1.
            int average = (strengths[0] + strengths[1]) / 2;
            int stronger = strengths[0] >= strengths[1] ? 0 : 1;
            int margin;
            if ((margin = (strengths[stronger] - average) / 3) == 0) {
                margin = 1;
            }

            int strongGoals;
            if ((strongGoals = margin + randomInRange(-2, 2)) < 0) {
                strongGoals = 0;
            }

            int weakGoals = randomInRange(0, 2);
            // From difficulty3 3 on, a level simulated score goes to the stronger side, so those
            // simulated matches never end drawn.
            if (difficulty3 > 2 && weakGoals == strongGoals) {
                ++strongGoals;
            }

            short difference = readShort(boardGrid[idxA], 5);
            int newDifference;
            if (stronger == 0) {
                newDifference = difference + (strongGoals - weakGoals);
            } else {
                newDifference = difference + (weakGoals - strongGoals);
            }

            // stored as a big-endian short at bytes 5 and 6
            boardGrid[idxA][5] = (byte) ((newDifference & 0xff00) >> 8);
            boardGrid[idxA][6] = (byte) (newDifference & 0xff);
            boardGrid[idxA][7] += stronger == 0 ? strongGoals : weakGoals;
            difference = readShort(boardGrid[idxB], 5);
            if (stronger == 0) {
                newDifference = difference + (weakGoals - strongGoals);
            } else {
                newDifference = difference + (strongGoals - weakGoals);
            }

            boardGrid[idxB][5] = (byte) ((newDifference & 0xff00) >> 8);
            boardGrid[idxB][6] = (byte) (newDifference & 0xff);
            boardGrid[idxB][7] += stronger == 0 ? weakGoals : strongGoals;
            // Reads the slot that is about to be overwritten below, so it must stay ahead of those
            // writes. After computeOrder's reset the slot holds -1 and -1. Because > binds tighter
            // than ^, swapSides flips the outcome of the comparison.
            boolean previousHigher = moveLog[moveCount2 * 4 + 2] + moveLog[moveCount2 * 4 + 3] > (byte) strongGoals + (byte) weakGoals ^ swapSides;
            moveLog[moveCount2 * 4] = (byte) idxA;
            moveLog[moveCount2 * 4 + 1] = (byte) idxB;
            moveLog[moveCount2 * 4 + 2] = (byte) (stronger == 0 ? strongGoals : weakGoals);
            moveLog[moveCount2 * 4 + 3] = (byte) (stronger == 0 ? weakGoals : strongGoals);
            ++moveCount2;
            if (gameType == 2 && difficulty3 >= 3 && isTrial) {
                byte result;
                // In this mode the result follows idxA's running goal difference: below zero
                // loses, zero loses unless previousHigher is set, and above zero wins.
                if (readShort(boardGrid[idxA], 5) <= 0 && (readShort(boardGrid[idxA], 5) != 0 || !previousHigher)) {
                    result = 1;
                } else {
                    result = 3;
                }

                return result;
            } else {
                return (byte) (strongGoals > weakGoals ? (stronger == 0 ? 3 : 1) : (strongGoals == weakGoals ? 2 : (stronger == 0 ? 1 : 3)));
            }
        }

        moveLog[moveCount2 * 4] = (byte) idxA;
        moveLog[moveCount2 * 4 + 1] = (byte) idxB;
        short difference = readShort(boardGrid[idxA], 5);
        int newDifference;
        // sideA is the user's side either way: its score is logged and counted under whichever
        // index equals boardSize. Byte 7 adds tallyA and tallyB, not the scores.
        if (idxA == boardSize) {
            moveLog[moveCount2 * 4 + 2] = (byte) GameState.sideA.score;
            moveLog[moveCount2 * 4 + 3] = (byte) GameState.sideB.score;
            newDifference = difference + (GameState.sideA.score - GameState.sideB.score);
        } else {
            moveLog[moveCount2 * 4 + 3] = (byte) GameState.sideA.score;
            moveLog[moveCount2 * 4 + 2] = (byte) GameState.sideB.score;
            newDifference = difference + (GameState.sideB.score - GameState.sideA.score);
        }

        boardGrid[idxA][5] = (byte) ((newDifference & 0xff00) >> 8);
        boardGrid[idxA][6] = (byte) (newDifference & 0xff);
        boardGrid[idxA][7] += idxA == boardSize ? tallyA : tallyB;
        difference = readShort(boardGrid[idxB], 5);
        if (idxA == boardSize) {
            newDifference = difference + (GameState.sideB.score - GameState.sideA.score);
        } else {
            newDifference = difference + (GameState.sideA.score - GameState.sideB.score);
        }

        boardGrid[idxB][5] = (byte) ((newDifference & 0xff00) >> 8);
        boardGrid[idxB][6] = (byte) (newDifference & 0xff);
        boardGrid[idxB][7] += idxA == boardSize ? tallyB : tallyA;
        ++moveCount2;
        if (gameType == 2 && difficulty3 >= 3 && isTrial) {
            byte result;
            if (readShort(boardGrid[idxA], 5) >= 0) {
                result = 3;
            } else {
                result = 1;
            }

            return result;
        } else {
            // resultKind is from the user's view. When the user is idxB, 4 - resultKind mirrors
            // it, turning 3 into 1 and 1 into 3, while 2 stays.
            return (byte) (idxA == boardSize ? (int) resultKind : 4 - resultKind);
        }
    }

    private static void computeOrder() {
        moveCount2 = 0;

        // Marks all 16 log slots empty before a round.
        for (int i = 0; i < 64; ++i) {
            moveLog[i] = -1;
        }

        if (difficulty3 < 3) {
            // Over rounds 0, 1 and 2 these formulas pair each group's four entries so every pair
            // meets once: round 0 plays (0,1) and (2,3), round 1 (0,2) and (1,3), round 2 (0,3)
            // and (1,2).
            for (int group = 0; group < boardSize2 / 4; ++group) {
                int home = group * 4;
                int away = group * 4 + difficulty3 + 1;
                byte result = resolvePair(home, away);
                // Result 3, 2 or 1 bumps byte 2, 3 or 4 of the home row and byte 4, 3 or 2 of the
                // away row, so byte 2 counts wins, 3 draws and 4 losses. Byte 1 gains 3 for a win
                // and 1 each for a draw.
                boardGrid[home][5 - result] = (byte) (boardGrid[home][5 - result] + 1);
                boardGrid[away][1 + result] = (byte) (boardGrid[away][1 + result] + 1);
                if (result == 3) {
                    boardGrid[home][1] += 3;
                } else if (result == 2) {
                    boardGrid[home][1] = (byte) (boardGrid[home][1] + 1);
                    boardGrid[away][1] = (byte) (boardGrid[away][1] + 1);
                } else {
                    boardGrid[away][1] += 3;
                }

                home = group * 4 + (4 - difficulty3) / 2;
                away = group * 4 + 3 - difficulty3 / 2;
                result = resolvePair(home, away);
                boardGrid[home][5 - result] = (byte) (boardGrid[home][5 - result] + 1);
                boardGrid[away][1 + result] = (byte) (boardGrid[away][1 + result] + 1);
                if (result == 3) {
                    boardGrid[home][1] += 3;
                } else if (result == 2) {
                    boardGrid[home][1] = (byte) (boardGrid[home][1] + 1);
                    boardGrid[away][1] = (byte) (boardGrid[away][1] + 1);
                } else {
                    boardGrid[away][1] += 3;
                }
            }

            if (difficulty3 == 2 && gameType != 2 || difficulty3 == 0 && gameType == 2 && isTrial) {
                // Group winners and runners-up go to slots base + 2g and base + 2g + 1. The base
                // alternates between 0 and 16 with the parity of bufferSelector.
                int base = bufferSelector % 2 * 16;
                for (int group = 0; group < boardSize2 / 4; ++group) {
                    byte[] maxMark = new byte[4];
                    short[] maxScore = new short[4];

                    for (int j = 0; j < 4; ++j) {
                        maxMark[j] = boardGrid[group * 4 + j][1];
                        maxScore[j] = readShort(boardGrid[group * 4 + j], 5);
                    }

                    byte[] maxOrder = new byte[]{0, 1, 2, 3};

                    // rank by points, then by goal difference
                    byte swap;
                    short swapScore;
                    for (int first = 0; first < 4; first++) {
                        for (int second = first + 1; second < 4; second++) {
                            if (maxMark[first] < maxMark[second] || maxMark[first] == maxMark[second] && maxScore[first] < maxScore[second]) {
                                swap = maxMark[first];
                                maxMark[first] = maxMark[second];
                                maxMark[second] = swap;
                                swap = maxOrder[first];
                                maxOrder[first] = maxOrder[second];
                                maxOrder[second] = swap;
                                swapScore = maxScore[first];
                                maxScore[first] = maxScore[second];
                                maxScore[second] = swapScore;
                            }
                        }

                    }

                    // Only in the user's group. An entry of the user's that is level on points and
                    // goal difference with second place is moved into second. isSafe then ends
                    // true when the user's entry is outside the top two, false when it is in them.
                    if (group * 4 <= boardSize && boardSize <= group * 4 + 3) {
                        if (maxOrder[3] + group * 4 == boardSize) {
                            if (maxMark[3] == maxMark[1] && maxScore[3] == maxScore[1]) {
                                swap = maxOrder[3];
                                maxOrder[3] = maxOrder[1];
                                maxOrder[1] = swap;
                            }
                        } else if (maxOrder[2] + group * 4 == boardSize && maxMark[2] == maxMark[1] && maxScore[2] == maxScore[1]) {
                            swap = maxOrder[2];
                            maxOrder[2] = maxOrder[1];
                            maxOrder[1] = swap;
                        }

                        if (maxOrder[0] + group * 4 != boardSize && maxOrder[1] + group * 4 != boardSize) {
                            isSafe = true;
                        } else {
                            isSafe = false;
                        }
                    }

                    lookupTable2[base + group * 2] = (byte) (maxOrder[0] + group * 4);
                    lookupTable2[base + group * 2 + 1] = (byte) (maxOrder[1] + group * 4);
                }

                // Crosses the groups so no winner meets its own group's runner-up. With boardSize2
                // 16 the table [A1,A2,B1,B2,C1,C2,D1,D2] becomes [A1,C1,B1,D1,C2,A2,D2,B2], read
                // two at a time as pairs.
                for (int pair = 0; pair < boardSize2 / 8; ++pair) {
                    byte swap = lookupTable2[base + pair * 2 + 1];
                    lookupTable2[base + pair * 2 + 1] = lookupTable2[base + pair * 2 + boardSize2 / 4];
                    lookupTable2[base + pair * 2 + boardSize2 / 4] = swap;
                }
            }
        } else {
            if (difficulty3 >= 7) {
                return;
            }

            isSafe = true;

            // Knockout round difficulty3 plays 2^(6 - difficulty3) matches: 8 at 3, 4 at 4, 2 at 5
            // and 1 at 6. Pairs are read from offsetTable[difficulty3 - 3], and winners are
            // written from offsetTable[difficulty3 - 2].
            for (int match = 0; match < power(2, 6 - difficulty3); ++match) {
                // Any result other than 3, including a draw, sends the second entry through.
                // isSafe ends false when any match is won by choiceIndexes[0], true otherwise.
                if (resolvePair(lookupTable2[offsetTable[difficulty3 - 3] + match * 2], lookupTable2[offsetTable[difficulty3 - 3] + match * 2 + 1]) == 3) {
                    lookupTable2[offsetTable[difficulty3 - 2] + match] = lookupTable2[offsetTable[difficulty3 - 3] + match * 2];
                    if (lookupTable2[offsetTable[difficulty3 - 3] + match * 2] == choiceIndexes[0]) {
                        isSafe = false;
                    }
                } else {
                    lookupTable2[offsetTable[difficulty3 - 2] + match] = lookupTable2[offsetTable[difficulty3 - 3] + match * 2 + 1];
                    if (lookupTable2[offsetTable[difficulty3 - 3] + match * 2 + 1] == choiceIndexes[0]) {
                        isSafe = false;
                    }
                }
            }
        }

    }

}
