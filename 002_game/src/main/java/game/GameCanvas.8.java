package game;

import javax.microedition.lcdui.Canvas;

// Main canvas of the game: screen state handling and the state shared between screens.
public final class GameCanvas extends Canvas implements Runnable {

    private static boolean active = true;
    public static long elapsedTime = 0L;
    public static long elapsedTicks = 0L;
    public static int mode = 1;
    public static int animFrame2 = 0;
    public static long timeLimit = 90000L;
    public static int bonusCount = 0;
    public static String pendingUrl = null;
    public static String fullVersionUrlKey = "MIDLET-FULLVERSION-URL";
    static boolean stateFlag;
    static int auxCounter;
    public static boolean clipped = false;
    private static int moveCount = 0;
    static int imageHeight;
    public static int screenId;
    public static int nextScreen = 101;
    private static boolean hasPrimary;
    private static boolean hasSecondary;
    private static int modeChoice;
    public static int scrollOffset = 0;
    public static int lastChoice = 0;
    public static boolean finished = false;
    private static int returnState = 101;
    static int selectedSlot = -1;
    public static int firstVisible;
    private static StringBuffer textBuffer = new StringBuffer();
    public static byte[] boardCells;
    public static byte[] auxData;
    public static byte[] columnMarks = {3, 3};
    public static byte[] rowMarks = {3, 3};
    public static byte[] slotValues = new byte[6];
    public static byte[] cellOwner;
    private static boolean advancedRound = false;
    public static byte modeByte = 0;
    static int extraCounter = 0;
    public static int maxLives = 5;
    public static int buyItemIndex = 0;
    /**
     * These finals are computed once, at class load, in textual order. startIndex reads
     * buyItemIndex's initial 0 and stays 1 even if buyItemIndex changes later.
     */
    private static final int startIndex = buyItemIndex + 1;
    private static final int upIndex = GameCanvas.lockedItemIndex + 1;
    private static final int downIndex = upIndex + 1;
    private static final int selectIndex = downIndex + 1;
    /**
     * After lockedItemIndex come the up, down and select rows, so rowCount is lockedItemIndex plus
     * 4. menuItemIds is indexed by cursor and needs at least rowCount entries.
     */
    static final int rowCount = selectIndex + 1;
    static final int highlightIndex = GameCanvas.lockedItemIndex;
    public static boolean choosing;
    public static int gameMode;
    private static int cursor;
    private static int cellCol;
    private static int difficulty = 1;
    private static int[] choiceIndexes = new int[2];
    private static boolean cheatsEnabled = false;
    static boolean alternateLayout = false;
    private static int difficulty2 = 0;
    public static int flipState;
    private static int hintLevel = 2;
    public static int cursorCol = 5;
    public static int cursorRow = 5;
    public static boolean autoPlay = false;
    public static boolean autoStop = false;
    private static int tabIndex = 0;
    private static int[] menuItemIds;
    private static int offsetX = -4;
    private static int offsetY = 8;
    public static int scriptStep;
    static int cols = 8;
    /**
     * A 3 here, a 2 in adVariant, langOffset or difficulty2, a 4 in maxLevel2 and a 5 in lanes
     * each mean no choice yet. Screen 102 replaces them with a random pick.
     */
    static int cursorRow2 = 3;
    static int adVariant = 2;
    static int langOffset = 0;
    static int maxLevel2 = 4;
    static int lanes = 5;
    public static int counter;
    public static int boardX;
    public static int boardY;
    public static int boardWidth;
    public static int boardHeight;
    public static int bottomY;
    public static int lastIndex;
    public static int boardWidth2;
    public static int currentLevel = 0;
    public static int levelStep = 10;
    public static int maxValue = 284;
    public static int bottomSpan;
    public static int rightEdge;
    public static int gameMode2;
    public static int colorA;
    public static int colorB;
    public static int colorEdge;
    private static byte[] cellChoice;
    private static boolean soundEnabled;
    private static byte[] minutesTable;
    private static int elapsedLimit;
    private static boolean playerFlag;
    private static boolean skipAllowed;
    private static byte[][] boardGrid;
    private static byte[] lookupTable2;
    private static byte[] offsetTable;
    static short[] counts;
    private static byte[] alternateIcons;
    private static byte[] indexTableB;
    private static int difficulty3;
    private static int rotation;
    private static int boardSize;
    private static int partnerIndex;
    private static byte resultKind;
    private static boolean isSafe;
    private static int boardSize2;
    private static int gameKind;
    private static boolean pauseToggle;
    private static int focusIndex;
    private static int bufferSelector;
    private static int gameType;
    private static boolean isTrial;
    public static boolean swapSides;
    private static boolean hasTarget;
    private static byte[] swapSlots;
    private static int bestIndex;
    private static byte[] stats;
    private static int lastCell;
    private static byte[] historyBuf;

    // Handles input and transitions for the current screen.
    private static void dispatchState() {
        switch (screenId) {
            case 101:
                returnState = 101;
                if (choosing) {
                    // the chosen menu entry is acted on a few frames after it was selected
                    if (animFrame2 - gameMode > 2) {
                        choosing = false;
                        lastChoice = cursor;
                        cheatsEnabled = false;
                        swapSides = true;
                        if (cursor == startIndex) {
                            if (bonusCount > 0) {
                                setScreen2(103);
                                gameKind = 0;
                            } else {
                                setScreen2(333);
                            }
                            break;
                        }
                        if (cursor == buyItemIndex) {
                            // This stores the name of the attribute, not an address.
                            pendingUrl = fullVersionUrlKey;
                            break;
                        }
                        if (cursor == upIndex) {
                            setScreen2(120);
                            break;
                        } else if (cursor == downIndex) {
                            setScreen2(119);
                            break;
                        } else if (cursor == selectIndex) {
                            tabIndex = 1;
                            setScreen2(124);
                            break;
                        }
                    }
                    break;
                }
                if (isKeyPressed(16)) {
                    // Seven rows are visible, starting at scrollOffset. Moving down from the
                    // bottom visible row scrolls by one. From the last window (rowCount - 7) the
                    // offset returns to 0, to match the cursor going back to the first row. This
                    // assumes rowCount is at least 7.
                    if (cursor == scrollOffset + 7 - 1) {
                        if (scrollOffset == rowCount - 7) {
                            scrollOffset = 0;
                        } else {
                            ++scrollOffset;
                        }
                    }
                    cursor = wrapIndex(++cursor, rowCount);
                    // The highlight row is skipped while clipped. The skip runs after the wrap, so
                    // it moves one step beyond highlightIndex.
                    if (clipped && cursor == highlightIndex) {
                        ++cursor;
                    }
                    break;
                } else if (isKeyPressed(1)) {
                    if (cursor == scrollOffset) {
                        if (scrollOffset == 0) {
                            scrollOffset = rowCount - 7;
                        } else {
                            --scrollOffset;
                        }
                    }
                    cursor = wrapIndex(--cursor, rowCount);
                    if (clipped && cursor == highlightIndex) {
                        --cursor;
                    }
                    break;
                } else if (isKeyPressed(8448) && !choosing) {
                    if (!isKeyAllowed(menuItemIds[cursor])) {
                        choosing = true;
                    }
                    // The frame is stamped on every confirm. choosing is set only when
                    // isKeyAllowed returns false for the entry's id.
                    gameMode = animFrame2;
                }
                break;
            case 15:
                if (isKeyPressed(8448)) {
                    // The first entry turns sound on, and any other entry turns it off.
                    soundEnabled = cursor == 0;
                    setScreen2(101);
                }
                break;
            case 51:
                gameMode2 = 0;
                selectedSlot = -1;
                firstVisible = 0;
                if (gameType == 2 && difficulty3 >= 3 && !isTrial) {
                    // Columns 5 and 6 are cleared in whole blocks of four rows, covering the first
                    // boardSize2 / 4 * 4 rows.
                    for (int i = 0; i < boardSize2 / 4; i++) {
                        for (int j = 0; j < 4; j++) {
                            boardGrid[i * 4 + j][5] = 0;
                            boardGrid[i * 4 + j][6] = 0;
                        }
                    }
                }
                setScreen(6);
                break;
            case 102:
                if (difficulty2 == 2) {
                    difficulty2 = randomInRange(0, 1);
                }
                if (adVariant == 2) {
                    adVariant = randomInRange(0, 1);
                }
                if (langOffset == 2) {
                    langOffset = randomInRange(0, 1);
                }
                if (cursorRow2 == 3) {
                    // Until moveCount reaches 3 this is always 0, which leaves lanes at 0.
                    if (moveCount < 3) {
                        cursorRow2 = 0;
                    } else {
                        int roll = randomInRange(0, 9);
                        // Of rolls 0 to 9, a 1 gives 1, a 0 or 5 gives 2, and the rest give 0.
                        // Screen 116 uses the same mapping.
                        cursorRow2 = roll == 1 ? 1 : (roll % 5 == 0 ? 2 : 0);
                        if (cursorRow2 != 0 && adVariant == 2) {
                            adVariant = 1;
                        }
                    }
                    if (cursorRow2 == 0) {
                        lanes = 0;
                    } else if (cursorRow2 == 1) {
                        lanes = 4;
                    } else {
                        lanes = 5;
                    }
                }
                if (adVariant == 2) {
                    adVariant = randomInRange(0, 1);
                }
                if (lanes == 5) {
                    lanes = randomInRange(0, 1) == 0 ? 0 : randomInRange(0, 4);
                }
                // flipState packs two bits: flipState / 2 is the variant for side 0 and flipState
                // % 2 the variant for side 1. Values run 0 to 3.
                loadEntry(0, choiceIndexes[0], flipState / 2);
                loadEntry(1, choiceIndexes[1], flipState % 2);
                if (returnState == 120) {
                    setScreen2(returnState);
                    break;
                }
                if (gameKind == 0) {
                    hintLevel = 2;
                    cursorCol = 5;
                    cursorRow = 5;
                    setScreen2(105);
                } else {
                    setScreen2(103);
                }
                if (maxLevel2 == 4) {
                    maxLevel2 = randomInRange(0, 3);
                }
                // The limit is in milliseconds; a table value of 3 gives 3 * 60 * 1000 = 180000.
                elapsedLimit = minutesTable[difficulty] * 60 * 1000;
                if (gameKind == 0) {
                    // Both flags take the same value, and they are set only for gameKind 0.
                    skipAllowed = playerFlag = difficulty2 == 0;
                    break;
                }
                break;
            case 103:
                choiceIndexes[0] = 0;
                choiceIndexes[1] = 1;
                loadEntry(0, choiceIndexes[0], 0);
                loadEntry(1, choiceIndexes[1], 0);
                flipState = 0;
                // When cellChoice holds equal values for both sides, side 1 is reloaded as variant
                // 1 and flipState records that bit.
                if (cellChoice[0] == cellChoice[1]) {
                    flipState = 1;
                    loadEntry(1, choiceIndexes[1], 1);
                }
                setScreen2(104);
                break;
            case 104:
                colorA = 0x4444FF;
                colorB = 0xFFFF00;
                colorEdge = tintOffset(colorB);
                if (!alternateLayout && !cheatsEnabled) {
                    if (gameKind == 0) {
                        setScreen2(102);
                    } else {
                        hintLevel = 2;
                        cursorCol = 5;
                        cursorRow = 5;
                        setScreen2(105);
                    }
                } else {
                    gameMode2 = 0;
                    randomInRange(0, 1);
                    setScreen(6);
                }
                // This reset runs after the screen change in every branch. It fills boardCells and
                // cellOwner with 0..15 twice, so both arrays need at least 32 entries.
                for (int i = 0; i < 32; i++) {
                    boardCells[i] = cellOwner[i] = (byte) (i & 0xF);
                }
                for (int i = 0; i < auxData.length; i++) {
                    auxData[i] = -1;
                }
                // Both mark pairs go back to 3, the value they start with.
                rowMarks[0] = columnMarks[0] = 3;
                rowMarks[1] = columnMarks[1] = 3;
                break;
            case 105:
                // Screens 102 and 104 set hintLevel to 2 before coming here, so the fixed offsets
                // are the default.
                if (hintLevel == 2) {
                    GameWorld.player.posX = offsetX;
                    GameWorld.player.posY = offsetY;
                } else {
                    // Offsets are measured from a centre of 5 and doubled. For example, cursorCol
                    // 3 gives posX 4, and cursorRow 7 gives posY 4.
                    GameWorld.player.posX = (5 - cursorCol) << 1;
                    GameWorld.player.posY = (cursorRow - 5) << 1;
                }
                setScreen2(autoPlay ? 3 : 51);
                if (!autoPlay) {
                    finished = true;
                }
                break;
            case 106:
                if (isKeyPressed(8448)) {
                    pauseToggle = false;
                    focusIndex = 0;
                    if (gameKind == 0) {
                        setScreen2(101);
                        if (GameWorld.player.score > GameWorld.opponent.score && stats[3 * choiceIndexes[0]] < 255) {
                            stats[3 * choiceIndexes[0]]++;
                        } else if (GameWorld.player.score == GameWorld.opponent.score && stats[3 * choiceIndexes[0] + 1] < 255) {
                            stats[3 * choiceIndexes[0] + 1]++;
                        } else if (stats[3 * choiceIndexes[0] + 2] < 255) {
                            stats[3 * choiceIndexes[0] + 2]++;
                        }
                    } else {
                        if (GameWorld.player.score > GameWorld.opponent.score) {
                            resultKind = 3;
                        } else if (GameWorld.player.score == GameWorld.opponent.score) {
                            resultKind = 2;
                        } else {
                            resultKind = 1;
                        }
                        if (indexTableB == null) {
                            indexTableB = new byte[10];
                        }
                        // At stage 0 each value is set to -100, 0 or 100. Later stages blend the
                        // new roll with the old value, weighting the old value by the stage. For
                        // example, stage 2, old 100 and roll -1 give (-100 + 200) / 3 = 33.
                        // Results stay within -100..100, so they fit a byte.
                        for (int i = 0; i < 10; i++) {
                            if (difficulty3 == 0) {
                                indexTableB[i] = (byte) (randomInRange(-1, 1) * 100);
                            } else {
                                byte val2 = (byte) randomInRange(-1, 1);
                                indexTableB[i] = (byte) ((val2 * 100 + indexTableB[i] * difficulty3) / (difficulty3 + 1));
                            }
                        }
                        // stats holds three counters per entry, in the order wins, draws, losses.
                        // Here 3 - resultKind maps a win (3) to offset 0, a draw (2) to 1 and a
                        // loss (1) to 2, the same layout the gameKind 0 branch writes directly.
                        if (stats[3 * alternateIcons[choiceIndexes[0]] + 3 - resultKind] < 255) {
                            stats[3 * alternateIcons[choiceIndexes[0]] + 3 - resultKind]++;
                        }
                        if (gameKind == 1) {
                            computeOrder();
                            // With gameType 2 the stages run 0, 1 and 2, then 2, 1 and 0 again
                            // with isTrial set. Then 3, 4 and 5 are each played twice, first with
                            // isTrial false and then true, followed by 6 and then 7.
                            if (gameType == 2) {
                                if (difficulty3 == 0 && isTrial) {
                                    difficulty3 += 3;
                                    isTrial = false;
                                } else if (difficulty3 == 2 || difficulty3 < 2 && difficulty3 >= 0 && isTrial) {
                                    if (isTrial) {
                                        --difficulty3;
                                    }
                                    isTrial = true;
                                } else if (difficulty3 > 2 && difficulty3 < 6 && !isTrial) {
                                    isTrial = true;
                                } else {
                                    ++difficulty3;
                                    isTrial = false;
                                }
                            } else {
                                ++difficulty3;
                            }
                            // Stage 3 is skipped when bufferSelector is 1. Screen 115 uses the
                            // same 3 + bufferSelector % 2 to pick out the first stage above 2.
                            if (difficulty3 == 3 && bufferSelector == 1) {
                                ++difficulty3;
                            }
                        } else {
                            ++difficulty3;
                            countCells();
                        }
                    }
                    if (gameKind == 1) {
                        setScreen2(115);
                    } else if (gameKind == 2) {
                        hasPrimary = true;
                        setScreen2(122);
                    } else {
                        setScreen2(101);
                    }
                }
                if (isKeyPressed(2048) && !alternateLayout) {
                    pauseToggle = !pauseToggle;
                }
                if (pauseToggle) {
                    focusIndex = adjustIndex(4, 4, focusIndex, 2, true);
                    break;
                }
                break;
            case 110:
                cursor = adjustIndex(1, 16, cursor, 2, true);
                if (isKeyPressed(4096)) {
                    setScreen2(129);
                    break;
                } else if (isKeyPressed(8448)) {
                    if (cursor == 0) {
                        if (gameType <= 2) {
                            boardSize2 = gameType == 1 ? 16 : 32;
                            resetTables();
                            advancedRound = false;
                            isTrial = false;
                            setScreen2(123);
                        } else {
                            // With bufferSelector 0 or 1 this gives a board of 32 or 16 slots.
                            boardSize2 = 32 - bufferSelector * 16;
                            allocateTables();
                            resetBoard();
                            clearOwners();
                            clearScores();
                            setScreen2(123);
                        }
                        returnState = 110;
                        buildPaths();
                    } else if (hasTarget && difficulty3 >= 0) {
                        setScreen2(114);
                        loadEntry(0, alternateIcons[boardSize], 0);
                    }
                }
                break;
            case 111:
                // For stages 0 to 2, the partner lies in the same block of four. Stage 0 pairs
                // neighbours (4 with 5). Stage 1 pairs the two halves (5 with 7, 6 with 4). Stage
                // 2 mirrors the block (4 with 7, 5 with 6).
                if (difficulty3 == 0) {
                    partnerIndex = boardSize + (boardSize % 2 == 0 ? 1 : -1);
                } else if (difficulty3 == 1) {
                    if (boardSize % 4 / 2 == 0) {
                        partnerIndex = (byte) (boardSize + 2);
                    } else {
                        partnerIndex = (byte) (boardSize - 2);
                    }
                } else if (difficulty3 == 2) {
                    partnerIndex = (byte) ((boardSize >> 2) * 4 + 3 - boardSize % 4);
                } else if (difficulty3 < 7) {
                    if (isSafe && (gameType != 2 || gameType == 2 && !isTrial)) {
                        setScreen2(112);
                        break;
                    }
                    int i;
                    // For stages 3 to 6, the slice of lookupTable2 starts at offsetTable[stage -
                    // 3] and holds counts[7 - stage] entries laid out as pairs. The loop stops at
                    // the position holding boardSize, and the partner is the other half of that
                    // pair: position 4 gives 5, and position 5 gives 4.
                    for (i = 0; i < counts[7 - difficulty3] && lookupTable2[offsetTable[difficulty3 - 3] + i] != boardSize; i++) {
                    }
                    partnerIndex = lookupTable2[offsetTable[difficulty3 - 3] + i + (i % 2 == 0 ? 1 : -1)];
                } else if (difficulty3 == 8) {
                    if (resultKind == 1) {
                        setScreen2(112);
                        break;
                    }
                    // A stage of -1 marks the run as finished.
                    difficulty3 = -1;
                    setScreen2(113);
                    recordMove();
                    // The record name ends in the game type, for example "cl_sav2".
                    syncRecord(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                    break;
                }
                choiceIndexes[1] = partnerIndex;
                loadEntry(1, alternateIcons[choiceIndexes[1]], 0);
                setScreen2(114);
                break;
            case 112:
                if (isKeyPressed(8448)) {
                    setScreen2(101);
                }
                break;
            case 114:
            case 126:
                if (isKeyPressed(2048) && (difficulty3 > 0 || isTrial)) {
                    // Rotation cycles through 0 to 3, and each turn puts cellCol back to 0.
                    rotation = ++rotation % 4;
                    cellCol = 0;
                }
                if (isKeyPressed(8448)) {
                    if (screenId == 114) {
                        if (gameKind == 1) {
                            playerFlag = skipAllowed = difficulty3 > 2 && (gameType != 2 || isTrial || difficulty3 == 6);
                            if (difficulty3 == 7) {
                                ++difficulty3;
                                setScreen2(111);
                            } else {
                                setScreen2(116);
                                buildPairings();
                                advancedRound = difficulty3 >= 3;
                            }
                        } else if (difficulty3 == (boardSize2 >> 1) - 1) {
                            ++difficulty3;
                            setScreen2(122);
                        } else {
                            setScreen2(116);
                            pickNextMove();
                        }
                        GameWorld.activePlayer = swapSides ? 0 : 1;
                        // The inactive side is always the other one of 0 and 1.
                        GameWorld.inactivePlayer = 1 - GameWorld.activePlayer;
                    } else {
                        rotation = 0;
                        setScreen2(isSafe ? 112 : 111);
                    }
                } else if (isKeyPressed(4096) && screenId == 114) {
                    setScreen2(101);
                }
                if (rotation > 0) {
                    if (isKeyPressed(1)) {
                        // While rotated, cellCol is kept within 0..6.
                        cellCol = cellCol <= 0 ? 0 : --cellCol;
                    } else if (isKeyPressed(16)) {
                        cellCol = cellCol >= 6 ? 6 : ++cellCol;
                    }
                    break;
                } else if (gameKind == 1) {
                    cursor = adjustIndex(64, 4, cursor, boardSize2 >> 2, false);
                    break;
                } else {
                    cursor = adjustIndex(64, 4, cursor, 2, true);
                    cellCol = adjustIndex(1, 16, cellCol, (boardSize2 >> 1) - 3, true);
                }
                break;
            case 115:
                if (isKeyPressed(8448)) {
                    cursor = 0;
                    if (difficulty3 != 3 + bufferSelector % 2 || gameKind != 1 || isTrial) {
                        hasPrimary = true;
                        setScreen2(gameKind == 1 ? 111 : 114);
                    } else {
                        setScreen2(126);
                    }
                }
                break;
            case 113:
                if (isKeyPressed(8448)) {
                    // When hasPrimary is set and hasSecondary is not, the first confirm only sets
                    // hasSecondary, so a second confirm is needed to leave.
                    if (hasSecondary || !hasPrimary) {
                        lastCell = gameType;
                        // historyBuf keeps two bytes per gameType: a done flag and the icon of the
                        // chosen entry.
                        historyBuf[gameType * 2] = 1;
                        historyBuf[gameType * 2 + 1] = alternateIcons[choiceIndexes[0]];
                        setScreen2(gameType <= 2 ? 101 : 123);
                        syncRecord(true, new StringBuffer().append("cl_sav").append(gameType).toString());
                        hasSecondary = false;
                        hasPrimary = false;
                    } else {
                        hasSecondary = true;
                    }
                }
                break;
            case 116:
                if (isKeyPressed(4096)) {
                    setScreen2(114);
                } else if (isKeyPressed(8448)) {
                    maxLevel2 = randomInRange(0, 3);
                    langOffset = randomInRange(0, 1);
                    int roll = randomInRange(0, 9);
                    cursorRow2 = roll == 1 ? 1 : (roll % 5 == 0 ? 2 : 0);
                    // adVariant is 1 exactly when cursorRow2 is not 0.
                    adVariant = cursorRow2 > 0 ? 1 : 0;
                    setScreen2(104);
                }
                break;
            case 119:
                if (isKeyPressed(4352)) {
                    setScreen2(101);
                }
                break;
            case 120:
                int item = gameMode2 != 2 && gameMode2 != 6 ? 0 : 1;
                // When gameMode2 is 2 or 6, item numbers are shifted by 3, so item 3 is the sound
                // toggle in both layouts.
                item = cursor = adjustIndex(1, 16, cursor, autoPlay ? (item != 0 ? 2 : 5) : 6, true);
                if (gameMode2 == 2 || gameMode2 == 6) {
                    item += 3;
                }
                if (isKeyPressed(68) && item == 3) {
                    soundEnabled = !soundEnabled;
                    if (!soundEnabled) {
                        // A failure while stopping music is ignored, so sound stays switched off
                        // either way.
                        try {
                            stopMusic();
                        } catch (Exception e) {
                        }
                    } else {
                        playMusic(7);
                    }
                }
                if (isKeyPressed(8448) && item > 3) {
                    if (item < 4) {
                        setScreen2(autoPlay ? 3 : 101);
                    } else if (item == 4) {
                        setScreen2(121);
                    }
                }
                if (isKeyPressed(4096)) {
                    if (autoPlay) {
                        setScreen2(3);
                    } else {
                        setScreen2(101);
                    }
                }
                break;
            case 121:
                if (isKeyPressed(4352)) {
                    setScreen2(120);
                }
                break;
            case 122:
                // This holds once every pairing round of the board is done; 32 slots give 16.
                if (difficulty3 == boardSize2 >> 1) {
                    shufflePairs();
                    // The final round swaps the icons in the slots named by swapSlots 14 and 17,
                    // and 15 and 16. swapSlots needs at least 18 entries.
                    byte firstIcon = alternateIcons[swapSlots[14]];
                    byte secondIcon = alternateIcons[swapSlots[15]];
                    byte selectedIcon = alternateIcons[boardSize];
                    alternateIcons[swapSlots[14]] = alternateIcons[swapSlots[17]];
                    alternateIcons[swapSlots[15]] = alternateIcons[swapSlots[16]];
                    alternateIcons[swapSlots[17]] = firstIcon;
                    alternateIcons[swapSlots[16]] = secondIcon;
                    // selectedIcon is read before the swap, so this loop moves choiceIndexes[0]
                    // and boardSize to the slot where the player's icon now sits. If no slot
                    // matches, both keep their old values.
                    for (int i = 0; i < boardSize2; i++) {
                        if (selectedIcon == alternateIcons[i]) {
                            choiceIndexes[0] = i;
                            boardSize = i;
                            break;
                        }
                    }
                    buildPaths();
                    clearOwners();
                    difficulty3 = 0;
                    if (bestIndex == 0) {
                        setScreen2(113);
                        recordMove();
                        break;
                    }
                    setScreen2(123);
                    break;
                }
                if (difficulty3 == 0) {
                    pickNextMove();
                    setScreen2(114);
                    break;
                }
                shufflePairs();
                setScreen2(115);
                break;
            case 124:
                if (isKeyPressed(8448)) {
                    if (cursor == 0) {
                        // tabIndex is set to 1 only when the select row of the main menu is used,
                        // and in that case a confirm shuts down instead of resetting.
                        if (tabIndex == 0) {
                            resetGame();
                            for (int i = 0; i < 32; i++) {
                                boardCells[i] = (byte) (i % 16);
                                if (i < auxData.length) {
                                    auxData[i] = -1;
                                }
                            }
                            nextScreen = gameMode2 == 2 ? 131 : 101;
                            autoPlay = false;
                            autoStop = false;
                        } else {
                            shutdown();
                        }
                    } else {
                        setScreen2(autoPlay ? 3 : 101);
                    }
                }
                cursor = adjustIndex(1, 16, cursor, 2, true);
                break;
            case 125:
                if (isKeyPressed(4352)) {
                    setScreen2(120);
                }
                break;
            case 129:
                cursor = adjustIndex(1, 16, cursor, modeChoice == 0 ? 3 : 2, true);
                if (isKeyPressed(8448)) {
                    difficulty3 = 0;
                    if (modeChoice == 0) {
                        gameKind = 1;
                        gameType = cursor;
                        bufferSelector = gameType == 1 ? 1 : 0;
                    } else {
                        bufferSelector = 0;
                        gameType = cursor + 3;
                        if (cursor == -1) {
                            gameKind = 1;
                        } else {
                            gameKind = 2;
                            boardSize2 = 32;
                            bestIndex = 0;
                            allocateTables();
                        }
                    }
                    hasTarget = false;
                    setScreen2(110);
                }
                if (isKeyPressed(4096)) {
                    setScreen2(137);
                }
                break;
            case 131:
                if (isKeyPressed(8448)) {
                    loadEntry(0, 10, 0);
                    loadEntry(1, 10, 1);
                    if (cursor == 2) {
                        gameMode2 = 2;
                    } else {
                        gameMode2 = 6;
                        GameWorld.opponentType = cursor;
                    }
                    randomInRange(0, 1);
                    setScreen(6);
                    // With cursor 2, opponentType keeps its earlier value, and controlMode follows
                    // that value.
                    if (GameWorld.opponentType == 0) {
                        GameWorld.controlMode = 2;
                        break;
                    }
                    GameWorld.controlMode = 1;
                    break;
                }
                if (isKeyPressed(4096)) {
                    setScreen2(101);
                }
                break;
            case 139:
                if (isKeyPressed(8448)) {
                    if (cursor == 0) {
                        clearPlayerState();
                        GameWorld.player.score = 0;
                        // The restart begins with the opponent ahead 3 to 0.
                        GameWorld.opponent.score = 3;
                        scriptStep = 99;
                        nextTurn();
                        createIcons();
                        setScreen2(106);
                    } else {
                        setScreen2(51);
                    }
                }
                cursor = adjustIndex(1, 16, cursor, 2, true);
                break;
            default:
                break;
        }
    }

}
