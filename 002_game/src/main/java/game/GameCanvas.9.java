package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int scrollX;
    public static int scrollY2;
    private static boolean ready = true;
    public static long elapsedTime = 0L;
    public static long elapsedTicks = 0L;
    public static int mode = 1;
    public static int pauseMode = 0;
    public static boolean enabled = true;
    public static long timeLimit = 90000L;
    public static long defaultTimeLimit = timeLimit;
    public static String pendingUrl = null;
    public static Image logoImage = null;
    public static String[] texts;
    static byte[][] levelRows;
    static int selection;
    public static byte[][] cellTable;
    private static int panelX;
    private static int colIndex;
    public static int screenId;
    public static int maxIndex = 101;
    private static boolean hasPrimary;
    private static boolean hasSecondary;
    private static Image cursorImage;
    private static Image dialogImage;
    public static int lastChoice = 0;
    public static int firstVisible;
    public static byte[] buffer6 = new byte[6];
    private static int bottomLine = 0;
    private static int clockOffset = 0;
    private static boolean needsRedraw;
    static byte[][][] frameTables;
    public static int menuIndex = 0;
    public static int[][] statGrid = new int[3][6];
    public static byte selectedOption = 0;
    public static int settingMax = 5;
    public static int settingValue = 0;
    static final int stepCount = stepBase + 1;
    private static int animTick;
    private static int cursor;
    private static int page;
    private static int cellCol;
    private static int difficulty = 1;
    private static int focusCell = 0;
    private static int[] choiceIndexes = new int[2];
    static boolean alternateLayout = false;
    public static int flipState;
    private static int hintLevel = 2;
    public static int cursorCol = 5;
    public static int cursorRow = 5;
    public static boolean autoStop = false;
    private static boolean busy = false;
    private static int offsetX = -4;
    private static int offsetY = 8;
    public static int counter;
    public static long lastEventTime;
    private static long lastTimestamp2;
    public static int cellCount;
    public static int secondsLeft;
    public static int cursorX;
    public static int pendingCount;
    public static int resetPending;
    private static int pendingTicks;
    private static boolean hasClock;
    private static boolean hasNotice;
    private static boolean hurried;
    private static int clampX;
    private static int clampY;
    protected static int cameraX;
    protected static int cameraY;
    private static int camMode;
    private static boolean holdEnabled;
    private static boolean resetPendingFlag;
    private static Sprite cursorSprite;
    private static boolean followingSprite;
    private static int targetCamX;
    private static int targetCamY;
    private static int offsetX2;
    private static int offsetY2;
    private static int easeStep;
    private static int baseX;
    private static int baseY;
    public static int delay;
    static int countA = 0;
    static int cols = 8;
    static int countB;
    static int alpha;
    static int cursorX2;
    static int cursorY;
    static int cursorRow2 = 3;
    static int layoutIndex = 0;
    static int lanes = 5;
    static int lineOffset;
    public static boolean isLoading = false;
    public static int panelTop;
    public static int panelLeft;
    static byte[] metrics;
    public static int eventX;
    public static int eventY;
    public static boolean waitingForMove;
    public static int gameMode2;
    public static short[][] hitCounts;
    private static int callCount;
    private static byte[] levelData;
    private static byte[] cellChoice;
    private static byte[] depthTable;
    private static boolean skipAllowed;
    private static boolean playerFlag;
    private static byte[] alternateIcons;
    private static short[] scoresA;
    private static short[] scoresB;
    private static short[] scoresC;
    private static byte tallyA;
    private static byte tallyB;
    private static int difficulty3;
    private static int rotation;
    private static int cursorFlag;
    private static boolean isSafe;
    private static int selectedRow;
    private static int gameKind;
    private static int evalScore;
    private static int gameType;
    private static boolean isTrial;
    public static int startScoreA;
    public static int startScoreB;
    private static int bitMask;
    public static boolean swapSides;
    private static boolean hasTarget;
    private static int bestIndex;
    public static int bestRank;
    private static int lastCell;
    private static byte[] savedCells;

    public static void setScreen2(final int type) {
        // screenId still holds the screen being left, so reset() is skipped whenever the old or
        // new screen is 3.
        if (screenId != 3 && type != 3) {
            reset();
        }

        // Leaving screen 103 restores its cursor and hint defaults before screenId is overwritten.
        if (screenId == 103) {
            hurried = false;
            cursorCol = 5;
            cursorRow = 5;
            hintLevel = 2;
        }

        screenId = type;
        busy = true;
        page = 0;
        cursor = 0;
        animTick = 0;
        cellCol = 0;
        firstVisible = 0;
        clockOffset = 176;
        bottomLine = 161;
        needsRedraw = true;

        if (type == 103) {
            if (gameKind != 0) {
                for (int i = 0; i < alternateIcons.length; i++) {
                    alternateIcons[i] = -1;
                    cursorFlag = -2;
                }
            }

            panelX = 0;
            if (gameKind == 0) {
                colIndex = 0;
            } else if (gameType == 2 || gameType == 4) {
                colIndex = 16;
            } else if (gameType == 0 || gameType == 3) {
                colIndex = 32;
            } else if (gameType == 1) {
                colIndex = 0;
            }

            focusCell = 0;
            // Both choices start on the same cell, picked by panel 0 and the column chosen for
            // this gameType.
            choiceIndexes[0] = choiceIndexes[1] = cellTable[panelX][colIndex];
            randomizeFlag(focusCell, choiceIndexes[0], 0);
            return;
        }

        if (type != 124 && type != 53) {
            if (type == 106) {
                bottomLine = 264 - metrics[2] - 2 - 18;
                int count = callCount;

                int u;
                // each recorded event takes six bytes in levelData
                for (int i = 0; i < count; i++) {
                    // An event counts only when its bytes 0 and 2 agree and both unit indexes
                    // (bytes 1 and 5) are below 11, the size of each side's unit array. Byte 0 of
                    // 0 credits sideA and anything else credits sideB.
                    if (levelData[i * 6] == levelData[i * 6 + 2] && levelData[i * 6 + 1] < 11 && levelData[i * 6 + 5] < 11) {
                        if (levelData[i * 6] == 0) {
                            if (gameKind != 0) {
                                tallyA++;
                                u = levelData[i * 6 + 1];
                                scoresA[u]++;
                                // A byte 5 of -1 or 0 means the event has no second unit, so only
                                // shotsA is credited.
                                if (levelData[i * 6 + 5] != -1 && levelData[i * 6 + 5] != 0) {
                                    u = levelData[i * 6 + 5];
                                    scoresB[u]++;
                                }
                            }

                            u = levelData[i * 6 + 1];
                            GameState.sideA.units[u].shotsA++;
                            if (levelData[i * 6 + 5] != -1 && levelData[i * 6 + 5] != 0) {
                                u = levelData[i * 6 + 5];
                                GameState.sideA.units[u].shotsB++;
                            }
                        } else {
                            if (gameKind != 0) {
                                tallyB++;
                            }

                            u = levelData[i * 6 + 1];
                            GameState.sideB.units[u].shotsA++;
                            if (levelData[i * 6 + 5] != -1 && levelData[i * 6 + 5] != 0) {
                                u = levelData[i * 6 + 5];
                                GameState.sideB.units[u].shotsB++;
                            }
                        }
                    }
                }

                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 11; j++) {
                        GameState side = i == 0 ? GameState.sideA : GameState.sideB;
                        // u is a divisor in every hit term, so depthTable[difficulty] has to be at
                        // least 2 here, or the division throws ArithmeticException.
                        u = depthTable[difficulty] / 2;
                        // The rank starts at 6, adds hit and shot terms, and moves one point
                        // towards the side that leads on score, then is clamped to 3..10. Integer
                        // division truncates each hit term, and (shots + 1) / 2 rounds up, so 3
                        // shots give 2.
                        side.units[j].rank = 6 + side.units[j].hitsLeft / (3 * u) + side.units[j].hitsUp / (3 * u) + side.units[j].hitsRight / (4 * u) + side.units[j].hitsDown / (2 * u) + (side.units[j].shotsA + 1) / 2 + (side.units[j].shotsB + 1) / 2 + (side == GameState.sideA ? 1 : -1) * (GameState.sideA.score > GameState.sideB.score ? 1 : GameState.sideA.score < GameState.sideB.score ? -1 : 0);
                        if (side.units[j].rank < 3) {
                            side.units[j].rank = 3;
                        } else if (side.units[j].rank > 10) {
                            side.units[j].rank = 10;
                        }

                        if (gameKind != 0 && i == 0) {
                            // Running average in hundredths, where the old value weighs
                            // difficulty3 times the new one. With rank 7, scoresC 600 and
                            // difficulty3 3, the result is (700 + 1800) / 4 = 625.
                            scoresC[j] = (short) ((side.units[j].rank * 100 + scoresC[j] * difficulty3) / (difficulty3 + 1));
                        }
                    }
                }

                // This gives 7 when sideA leads, 5 when it trails and 6 on a draw.
                evalScore = 6 + (GameState.sideA.score > GameState.sideB.score ? 1 : GameState.sideA.score < GameState.sideB.score ? -1 : 0);
                return;
            }

            if (type != 114 && type != 126) {
                if (type == 101) {
                    cursor = lastChoice;
                    alternateLayout = false;
                    hasPrimary = false;
                    gameKind = 0;
                    GameState.firstSide = 0;
                    GameState.secondSide = 1;
                    hasTarget = false;
                    return;
                }

                if (type == 130) {
                    menuIndex = 0;
                    return;
                }

                if (type == 125) {
                    // A lastCell of 0 shows the popup and leaves the cursor and flags unchanged.
                    if (lastCell == 0) {
                        Popup.show(0, -3, 0, 0, 0, 0, 0, false, false, -1, -1);
                        return;
                    }

                    cursor = lastCell;
                    // savedCells holds two bytes per entry, and the second one is passed on.
                    randomizeFlag(0, savedCells[cursor * 2 + 1], 0);
                    return;
                }

                if (type == 104 && gameKind != 0) {
                    flipState = 0;
                    // flipState packs two flags: bit 1 goes to choice 0 and bit 0 goes to choice
                    // 1. When both cells are the same, only the second flag is turned on, giving
                    // flipState 1.
                    randomizeFlag(0, alternateIcons[choiceIndexes[0]], flipState / 2);
                    randomizeFlag(1, alternateIcons[choiceIndexes[1]], flipState % 2);
                    if (cellChoice[0] == cellChoice[1]) {
                        flipState = 1;
                        randomizeFlag(1, alternateIcons[choiceIndexes[1]], 1);
                        return;
                    }
                } else {
                    if (type == 102 || type == 120) {
                        return;
                    }

                    if (type == 110) {
                        isSafe = false;
                        syncRecord(false, "cl_sav" + gameType);
                        return;
                    }

                    if (type != 105 && type != 51) {
                        if (type == 109) {
                            return;
                        }

                        if (type == 104) {
                            return;
                        }

                        if (type == 113) {
                            int count = 0;
                            hasPrimary = true;
                            if (bitMask == 0) {
                                hasPrimary = false;
                            }

                            // Keeps nine bits, so after nine shifts the mask is 0 and the next
                            // call clears hasPrimary.
                            bitMask = bitMask << 1 & 511;
                        }
                    }
                }
                return;
            }

            // The record is written unless difficulty3 is 7 with gameType 2 or less. Screen 110
            // instead clears isSafe and writes with false.
            if (type == 114 && (difficulty3 != 7 || gameType > 2)) {
                syncRecord(true, "cl_sav" + gameType);
            }

            if (gameKind == 1) {
                // With gameKind 1, cursorFlag holds the row above two low bits. Otherwise it holds
                // the row above four bits and the column in the low nibble. For example, 53 gives
                // row 3 and column 5.
                selectedRow = cursorFlag >> 2;
                cursor = selectedRow;
            } else {
                selectedRow = cursorFlag >> 4;
                cursor = selectedRow;
                // When difficulty3 is not 0, the column comes from bestIndex and the row still
                // comes from cursorFlag.
                cellCol = (difficulty3 == 0 ? cursorFlag : bestIndex) % 16;
            }

            buildMoveList();
            rotation = 0;
            return;
        }

        // Screens 124 and 53 only set the cursor to 1 and keep every other field reset above.
        cursor = 1;
    }

    private static void clearPlayerState() {
        GameState.sideA.index = 0;
        GameState.sideB.index = 1;
        if (gameMode2 == 3) {
            GameState.sideA.index = 1;
        } else if (gameMode2 == 2) {
            GameState.sideA.bonusX = offsetX;
            GameState.sideA.bonusY = offsetY;
        }

        // swapSides decides both who starts and who is human. When true, sideA starts at index 0
        // and is the human side.
        GameState.activeSide = GameState.firstSide = swapSides ? 0 : 1;
        GameState.secondSide = 1 - GameState.firstSide;
        GameState.sideA.human = swapSides;
        GameState.sideB.human = !swapSides;
        GameState.paused = false;
        GameState.rounds = 0;

        // hitCounts needs at least 12 entries per side.
        for (int i = 0; i < 12; i++) {
            hitCounts[0][i] = 0;
            hitCounts[1][i] = 0;
        }

        // The scores must be copied before they are zeroed, because the trial checks in
        // isRoundFinished and isPlayerAhead compare against these copies.
        startScoreA = GameState.sideA.score;
        startScoreB = GameState.sideB.score;
        GameState.sideA.score = 0;
        GameState.sideB.score = 0;
        callCount = 0;
        GameState.moveA = null;
        GameState.moveB = null;
        Actor.lastActor = null;
        Actor.labels[0] = null;
        Actor.labels[1] = null;
        Actor.flags[0] = false;
        Actor.flags[1] = false;
        GameState.selected = -1;

        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 11; j++) {
                GameState.sides[i].units[j].setState(0);
                GameState.sides[i].units[j].clearState();
                GameState.sides[i].units[j].holdY = 0;
            }
        }
    }

    private static void beginRound() {
        clearPlayerState();

        for (int i = 0; i < 2; i++) {
            GameState.sides[i].matchStatX = 0;
            GameState.sides[i].matchStatY = 0;
        }

        GameState.gameOver = false;
        // tick starts at -2 when lastChoice is 0 or 1, otherwise at -1.
        GameState.tick = lastChoice < 2 ? -2 : -1;
        if (gameMode2 == 4) {
            Sprite.placeAt(83968, 0);
            updateCamera(true);
            GameState.pendingMove = 0;
        } else {
            if (gameMode2 != 2 && gameMode2 != 6) {
                GameState.clearBoard();
                GameState.pendingMove = -1;
                GameState.lastPending = GameState.pendingMove;
                if (!alternateLayout) {
                    panToPoint(true, 598, 140, 0, -1);
                    updateCamera(true);
                    setCameraPreset(0, 2);
                    GameState.playSfx(11, GameState.activeSide, 0, 1536);
                    Sprite.placeAt(0, 0);
                } else {
                    GameState.frozen = false;
                    GameState.cursorRow = 0;
                    project(106496, 0, 0);
                    panToPoint(true, scrollX, scrollY2, 0, -1);
                    updateCamera(true);
                }

                for (int i = 0; i < 11; i++) {
                    Actor actorA;
                    (actorA = swapSides ? GameState.sideA.units[i] : GameState.sideB.units[i]).posX = layoutIndex == 0 ? 2560 : -157696;
                    actorA.posY = layoutIndex == 0 ? -105216 : -100864;
                    actorA.speed = layoutIndex == 0 ? 4 : 5;
                    actorA.activate(true);
                    actorA.moving = false;
                    Actor actorB;
                    (actorB = swapSides ? GameState.sideB.units[i] : GameState.sideA.units[i]).posX = layoutIndex == 0 ? 2560 : -159488;
                    actorB.posY = layoutIndex == 0 ? -105216 : -98816;
                    actorB.speed = layoutIndex == 0 ? 4 : 5;
                    actorB.activate(true);
                    actorB.moving = false;
                }
            } else {
                GameState.playSfx(2, GameState.activeSide, 0, 1536);
            }

            counter = 0;
            startPhase();
            clockDraw();
            Sprite spriteA;
            (spriteA = Sprite.markerA).setImage(layoutIndex == 0 ? 2 : 3, false);
            spriteA.posX = layoutIndex == 0 ? -8960 : -147968;
            spriteA.posY = layoutIndex == 0 ? -89088 : -75776;
            project(spriteA.posX, spriteA.posY, 0);
            spriteA.scrollX = scrollX;
            spriteA.scrollY = scrollY2;
            Sprite spriteB;
            (spriteB = Sprite.markerB).setImage(layoutIndex == 0 ? 0 : 1, false);
            spriteB.posX = layoutIndex == 0 ? 7680 : -133888;
            spriteB.posY = layoutIndex == 0 ? -89088 : -91136;
            project(spriteB.posX, spriteB.posY, 0);
            spriteB.scrollX = scrollX;
            spriteB.scrollY = scrollY2;
        }

        if (alternateLayout) {
            // This replaces the counter that startPhase just set. Counter 99 makes isRoundFinished
            // report true and stops updateTimer from counting.
            counter = 99;
            GameState.phase = 0;
            GameState.activeSide = 0;
            GameState.sideA.human = true;
            GameState.sideB.human = false;
            Sprite.placeAt(106496, 256);
            updateCamera(true);
            GameState.playSfx(8, GameState.activeSide, 106496, 0);
        }

        eventX = 0;
        eventY = 0;
        waitingForMove = false;
        isLoading = false;
        if (gameMode2 == 0 || gameMode2 == 3) {
            playMusic(0);
        }

        clearEffects();
    }

    public static void nextTurn() {
        setScreen(5);
        if (!autoStop) {
            refreshTiles(cameraX, cameraY);
            paintWorld();
        } else {
            drawPacket();
        }

        refreshView(false, true);
        enabled = true;
        Actor.frameTimestamp = 0L;
        Actor.frameCount = 0;

        // clearFlag runs for 16 indexes, while unit alpha and state are reset only for the 11
        // units of each side.
        for (int i = 0; i < 16; i++) {
            clearFlag(0, i);
            if (i < 11) {
                Actor actorA = GameState.sideA.units[i];
                GameState.sideB.units[i].alpha = 0;
                actorA.alpha = 0;
                GameState.sideA.units[i].setState(0);
                GameState.sideB.units[i].setState(0);
            }
        }
    }

    public static boolean isRoundFinished() {
        boolean isFinished = false;
        // After phase 2, the round ends unless skipAllowed and the score is still level. In trial
        // mode, it also ends unless each side's score equals the other side's saved start score.
        if (counter == 2) {
            isFinished = !skipAllowed || (GameState.sideA.score != GameState.sideB.score && !isTrial)
                || (isTrial
                && (GameState.sideB.score != startScoreA
                || GameState.sideA.score != startScoreB));
        } else if (counter == 4) {
            // After phase 4, the same test applies, gated by playerFlag instead of skipAllowed.
            isFinished = !playerFlag || (GameState.sideA.score != GameState.sideB.score && !isTrial)
                || (isTrial
                && (GameState.sideB.score != startScoreA
                || GameState.sideA.score != startScoreB));
        } else if (counter == 99) {
            isFinished = true;
        } else if (counter == 100) {
            isFinished = true;
        }

        return isFinished;
    }

    private static void nextTurnCheck() {
        if (isRoundFinished()) {
            if (screenId != 139) {
                nextTurn();
            }

            maxIndex = 106;
            // bestRank stops at 255.
            if (bestRank < 255) {
                bestRank++;
            }
        } else if (counter == 4) {
            counter = 99;
            GameState.phase = 0;
            GameState.activeSide = 0;
            GameState.sideA.human = true;
            GameState.sideB.human = false;
            GameState.playSfx(8, GameState.activeSide, 106496, 0);
        } else {
            GameState.activeSide = 1 - GameState.activeSide;
            GameState.sideA.human = !GameState.sideA.human;
            GameState.sideB.human = !GameState.sideB.human;
            GameState.playSfx(2, GameState.activeSide, 0, 1536);
            startPhase();
        }

        // Any exception from stopMusic is swallowed, so turn handling still completes.
        try {
            stopMusic();
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static boolean isPlayerAhead() {
        if (counter == 99) {
            if (isTrial) {
                if (GameState.sideA.score + startScoreA > GameState.sideB.score + startScoreB) {
                    return true;
                }

                return false;
            }

            if (GameState.sideA.score > GameState.sideB.score) {
                return true;
            }

            return false;
        }

        // In trial mode, totals include the saved start scores. On equal totals, the comparison
        // depends on swapSides.
        if (!isTrial && GameState.sideA.score > GameState.sideB.score || isTrial && (GameState.sideA.score + startScoreA > GameState.sideB.score + startScoreB
                || GameState.sideA.score + startScoreA == GameState.sideB.score + startScoreB && (swapSides && startScoreA > GameState.sideB.score || !swapSides && GameState.sideA.score > startScoreB))) {
            return true;
        }

        return false;
    }

    private static void startPhase() {
        // counter is incremented first, so the first phase runs with counter 1.
        counter++;
        // defaultTimeLimit is overwritten by updateTimer with the time remaining, so a new phase
        // resumes from it. For example, 90000 ms gives cellCount 1 and secondsLeft 30.
        lastEventTime = defaultTimeLimit;
        secondsLeft = (int) lastEventTime / 1000;
        cellCount = secondsLeft / 60;
        secondsLeft %= 60;
        hasClock = false;
        hasNotice = false;
        hurried = false;
        pendingTicks = 0;
        // pendingCount is drawn with an upper bound of 3 in phase 1 and 5 otherwise. It is added
        // to 45 for counters up to 2; later phases use 15.
        pendingCount = random(2, counter == 1 ? 3 : 5);
        resetPending = 0;
        cursorX = counter <= 2 ? 45 + pendingCount : 15;
    }

    private static void updateTimer() {
        // While paused or while a move is pending, only lastTimestamp2 is refreshed at the end, so
        // that time is never subtracted later.
        if (pauseMode != 1 && GameState.pendingMove == 0) {
            if (gameMode2 == 2 || gameMode2 == 6) {
                return;
            }

            if (counter == 99) {
                return;
            }

            if (!hasNotice) {
                long now = System.currentTimeMillis();
                // Music pauses only on the first tick, while the clock still shows the full limit.
                if (lastEventTime == timeLimit) {
                    pauseMusic();
                }

                // Elapsed wall-clock time since the previous tick is subtracted. Reaching zero
                // clamps the clock and calls shutdown.
                lastEventTime -= now - lastTimestamp2;
                if (lastEventTime < 0L) {
                    lastEventTime = 0L;
                    shutdown();
                    return;
                }

                defaultTimeLimit = lastEventTime;
                lastTimestamp2 = now;
                secondsLeft = (int) lastEventTime / 1000;
                cellCount = secondsLeft / 60;
                secondsLeft %= 60;
            }

            // pendingCount is the number of minutes still to go before cursorX. resetPending is
            // the seconds to the next whole minute. With secondsLeft 0, resetPending is 0 and a
            // whole extra minute is counted. Neither value goes below 0.
            if (cellCount >= (counter <= 2 ? 45 : 15)) {
                hasClock = true;
                pendingCount = cursorX - cellCount;
                int flag = 0;
                resetPending = (60 - secondsLeft) % 60;
                if (resetPending == 0) {
                    pendingCount++;
                }

                if (pendingCount <= 0) {
                    resetPending = 0;
                    pendingCount = 0;
                }
            }

            // Once the clock reaches cursorX it is held at cursorX:00. Sound 9 plays at most once,
            // and setting hasNotice stops further subtraction.
            if (cellCount >= cursorX) {
                int flag = 0;
                if (Sprite.pointer.posX > 67584 || Sprite.pointer.posX < -67584) {
                    if (Sprite.pointer.posX > 67584) {
                        if (Actor.selectedA != null && !GameState.sides[Actor.selectedA.owner.side].human && Actor.selectedB != null && !GameState.sides[Actor.selectedB.owner.side].human
                                || GameState.pendingMove != 0 && GameState.pendingMove == 3 && !GameState.sides[Actor.selectedA.sideIdx].human) {
                            flag = 1;
                        }
                    } else if (Sprite.pointer.posX < -67584 && (Actor.selectedA != null && GameState.sides[Actor.selectedA.owner.side].human && Actor.selectedB != null
                            && GameState.sides[Actor.selectedB.owner.side].human || GameState.pendingMove != 0 && GameState.pendingMove == 3 && GameState.sides[GameState.focusA].human)) {
                        flag = 1;
                    }
                } else {
                    flag = 1;
                }

                if (flag != 0 && (Actor.selectedA == null && Actor.selectedC == null || Actor.selectedA != null && Actor.selectedA.status != 13)) {
                    GameState.playSfx(9, GameState.activeSide, Sprite.pointer.posX, Sprite.pointer.posY);
                    hasNotice = true;
                }

                cellCount = cursorX;
                secondsLeft = 0;
            }

            // Phases 2 and 4 show the clock offset by 45 and 15.
            if (counter == 2) {
                cellCount += 45;
            } else if (counter == 4) {
                cellCount += 15;
            }

            clockDraw();
            // Units tick only in the first 15 seconds of each shown minute, from index 10 down to
            // 0.
            if (secondsLeft < 15) {
                if (gameMode2 == 4) {
                    GameState.sideB.hero.tick(cellCount);
                    return;
                }

                for (int i = 10; i >= 0; i--) {
                    if (gameMode2 != 6 || GameState.tick < 33 || GameState.sideA.units[i].locked) {
                        GameState.sideA.units[i].tick(cellCount);
                    }

                    if (gameMode2 != 2 && (gameMode2 != 6 || i == 0 || GameState.pendingMove != 0 || GameState.tick >= 33 && i == 9)) {
                        GameState.sideB.units[i].tick(cellCount);
                    } else if (i == 0) {
                        GameState.sideB.hero.tick(cellCount);
                    }
                }
            }
            return;
        }

        lastTimestamp2 = System.currentTimeMillis();
    }

    private static void updateScene() {
        // Sprites are walked backwards, and only those in state 0 tick.
        for (int i = Sprite.spriteCount - 1; i >= 0; i--) {
            Sprite sprite;
            if ((sprite = Sprite.sprites[i]).state == 0) {
                sprite.tick();
            }
        }

        Actor.updateAll();
        // Once the game is over, only the pointer keeps moving.
        if (GameState.isOver()) {
            Sprite.pointer.step();
            return;
        }

        GameState.clearFrame();
        GameState.sideA.refresh();
        GameState.sideB.refresh();

        for (int i = 10; i >= 0; i--) {
            if (gameMode2 != 6 || GameState.tick < 33 || GameState.sideA.units[i].locked || GameState.tick == 40) {
                GameState.sideA.units[i].update();
            }

            // sideB units are skipped in gameMode2 2 and restricted in mode 6. In those cases only
            // the hero is updated, once, when i reaches 0.
            if (gameMode2 != 2 && (gameMode2 != 6 || i == 0 || GameState.pendingMove != 0 || GameState.tick >= 33 && i == 9
                    || GameState.bonusMode && (i == 10 || i == 9 || i == 8))) {
                GameState.sideB.units[i].update();
            } else if (i == 0) {
                GameState.sideB.hero.update();
            }
        }

        Sprite.pointer.step();
    }

    public static void setCameraFollow(final boolean halfView) {
        camMode = 0;
        resetPendingFlag = halfView;
    }

    public static void followTarget(final boolean haltOld, final Sprite target, final int halfView, final int offsetY, final int step, final int delay) {
        cursorSprite = target;
        GameCanvas.delay = delay;
        panToPoint(haltOld, halfView, offsetY, step, -1);
        // This must come after panToPoint, which clears holdEnabled.
        holdEnabled = true;
    }

    public static void scrollToTarget(final boolean halfView, final Sprite target, final boolean followSprite) {
        camMode = 1;
        resetPendingFlag = halfView;
        cursorSprite = target;
        followingSprite = followSprite;
    }

    public static void panToPoint(final boolean haltOld, int cellX, int cellY, final int dir, int i) {
        // i selects one of eight neighbouring offsets; any other value keeps the point
        switch (i) {
            case 0:
                cellX -= 40;
                cellY -= 20;
                break;
            case 1:
                cellY -= 20;
                break;
            case 2:
                cellX += 40;
                cellY -= 20;
                break;
            case 3:
                cellX += 40;
                break;
            case 4:
                cellX += 40;
                cellY += 20;
                break;
            case 5:
                cellY += 20;
                break;
            case 6:
                cellX -= 40;
                cellY += 20;
                break;
            case 7:
                cellX -= 40;
                break;
            default:
                break;
        }

        camMode = 2;
        resetPendingFlag = haltOld;
        holdEnabled = false;
        // The target is the point minus 120 and 160, clamped to 0..clampX and 0..clampY. Repeating
        // a call with the same target keeps the current easing instead of restarting it.
        if (targetCamX != cellX - 120 || targetCamY != cellY - 160) {
            targetCamX = cellX - 120;
            targetCamY = cellY - 160;
            targetCamX = clamp(targetCamX, 0, clampX);
            targetCamY = clamp(targetCamY, 0, clampY);
            int absX = Math.abs(targetCamX - cameraX);
            int absY = Math.abs(targetCamY - cameraY);
            // The longer axis moves at dir, capped at the distance and shifted into 1/256 units.
            // The shorter axis is scaled so the path is straight. With distances of 100 and 50 and
            // dir 4, the steps are 1024 and 512.
            if (absX != 0 && absY != 0) {
                if (absX > absY) {
                    offsetX2 = clamp(dir, 0, absX) << 8;
                    offsetY2 = offsetX2 * absY / absX;
                } else {
                    offsetY2 = clamp(dir, 0, absY) << 8;
                    offsetX2 = offsetY2 * absX / absY;
                }
            } else {
                // If either axis has no distance, each axis is clamped on its own, so a zero axis
                // gets step 0.
                offsetX2 = clamp(dir, 0, absX) << 8;
                offsetY2 = clamp(dir, 0, absY) << 8;
            }

            // Steps are made negative when the target lies before the camera.
            if (targetCamX < cameraX) {
                offsetX2 = -offsetX2;
            }

            if (targetCamY < cameraY) {
                offsetY2 = -offsetY2;
            }

            // Easing starts from the camera position at the time of this call.
            easeStep = 1;
            baseX = cameraX;
            baseY = cameraY;
        }
    }
}
