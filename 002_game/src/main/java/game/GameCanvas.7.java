package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One section of the GameCanvas class. It declares the shared screen, input and layout fields
// and contains processState(), which draws the current screen for each screen id.
// Members used here but declared in other sections of the class:
//   public static boolean isRoundFinished()
//   static void drawOverlay(boolean, boolean)
//   public static void setScreen(int)
//   static void enterScreen(int)
//   static void drawMessage(String, boolean, boolean)
//   static void drawItemList(Graphics, int, int, int, int, int[], int, boolean)
//   static void drawFilledLabel(String, int, int, int, int, int)
//   static int adjustIndex(int, int, int, int, boolean)
//   private static String wrapText(String, int)
//   static int drawText(Graphics, String, int, int, int, int, int)
//   static void drawTitleBar(int, boolean)
//   static void drawBox(int, int, int, int, int, int)
//   static void drawFilledBox(int, int, int, int, int, int, boolean)
//   private static void drawLock(Graphics, int, int, int)
//   static void drawFrame(Graphics, int, int)
//   static void drawTeamBadge(Graphics, int, int, int)
//   static void drawIcon(int, int, int)
//   static void drawButton(int, int, int, int, int)
//   static void loadEntry(int, int, int)
//   static void drawWrappedText(String, int, int, int, int, int, int, int)
//   private static void drawTitle(String)
//   private static void drawBackground()
//   private static void drawInfoPage()
//   static void drawHelpText()
//   static void shutdown()
//   private static void refreshTiles(int, int)
//   private static void initParticles()
//   private static void drawDustDots()
//   private static void drawRainLines()
//   private static void paintWorld()
//   private static void drawBanner()
//   private static void drawPacket()
//   static void advanceReplay()
//   private static void dispatchState()
//   static boolean isLocked(int)
//   static boolean isKeyPressed(int)
//   static boolean isKeyDown(int)
//   public static void playMusic(int)
public final class GameCanvas extends Canvas implements Runnable {

  public static long elapsedTime = 0;
  public static long elapsedTicks = 0;
  public static int mode = 1;
  public static int animFrame2 = 0;
  public static boolean enabled = true;
  public static long timeLimit = 1000 * 90;
  public static int gameMode = 0;
  public static String pendingUrl = null;
  public static String fullVersionUrlKey = "MIDLET-FULLVERSION-URL";
  public static Image logoImage = null;

  private static Graphics screenGraphics;
  static boolean busy2;
  public static String[] texts;
  static int imageHeight;
  private static byte dataBytes[];
  private static byte auxBytes[];
  public static int screenId;
  private static int modeChoice;

  public static int scrollOffset = 0;
  private static Image cursorImage;
  private static SpriteSheet hudSprites;
  private static Image backgroundImage;
  private static Image barImage2;
  private static Image arrowImage;
  public static byte auxData[];
  public static byte baseCounts[] = { 3, 3 };
  public static byte buffer6[] = new byte[6];
  private static int bottomLine = 0;
  private static int pendingOption;
  private static boolean needsRedraw;
  private static boolean paused = false;
  public static int cursorX3 = 0;
  public static byte cursorFlag = 0;
  static int cursorScreenX = 0;
  static int cursorScreenY = 0;
  public static int bonusCount;
  private static int animTick;
  private static int cursor;
  private static int choiceIndexes[] = new int[2];
  private static boolean cheatsEnabled = false;
  static boolean alternateLayout = false;
  public static boolean autoPlay = false;
  public static boolean autoStop = false;
  private static int tabIndex = 0;
  /**
   * Requests a full repaint. Screens that clear it redraw only their changing parts on later
   * calls.
   */
  private static boolean busy = false;
  private static int menuItemIds[];
  public static int leftMargin = 22;
  public static int counter;
  protected static int cameraX;
  protected static int cameraY;
  static boolean exitRequested;
  static int currentPage = 0;
  static int firstPage = 0;
  static int cursorY;
  static int cursorRow2 = 3;
  static int lanes = 5;
  static boolean needsInit;
  public static boolean canEquipA = true;
  private static boolean canEquipB = true;
  private static boolean allowInput = true;
  static byte colorTable[];
  static byte offsetTable2[];
  public static int readPos;
  public static int scrollY;
  public static int replayReadPos;
  public static boolean blinkOn;
  public static int gameMode2;
  public static short hitCounts[][];
  private static int callCount;
  private static byte levelData[];
  private static String labelNames[];
  static String labels[];
  public static String cellTexts[][];
  public static byte unitData[];
  private static boolean hasItemX;
  private static byte alternateIcons[];
  private static int difficulty3;
  private static int gameKind;
  private static boolean pauseToggle;
  private static int focusIndex;
  private static int evalScore;
  private static int gameType;
  public static boolean swapSides;
  private static boolean hasTarget;

  /**
   * Draws the current screen for screenId and handles its keys. animTick grows by one per call,
   * except when the full-version entry returns early.
   */
  private static void processState() {
    switch (screenId) {
      case 3: {
          // The full menu requires counter other than 99, matchType 0, and gameMode2 other than 2
          // and 6. Anything else gets the short menu.
          boolean shortMenu = !(counter != 99 && GameState.matchType == 0 && gameMode2 != 2 && gameMode2 != 6
                  && (GameState.matchType != 9 || !isRoundFinished()));
          // Once the leading entry is added, this count must equal the length of the menuItemIds
          // array chosen below, because a selection reads menuItemIds[cursor]. The short menu
          // drops two dataBytes entries.
          int itemCount = autoStop ? auxBytes.length : shortMenu ? dataBytes.length - 2 : dataBytes.length;
          itemCount++;
          if (busy) {
            if (autoStop) {
              drawPacket();
            } else {
              refreshTiles(cameraX, cameraY);
              paintWorld();
              drawBanner();
            }
            drawOverlay(true, true);
            busy = false;
          }
          if (autoStop) {
            menuItemIds = (new int[] { 29, 133, 138, 139 });
          } else if (shortMenu) {
            menuItemIds = (new int[] { 29, 133, 136, 137, 138, 139 });
          } else {
            menuItemIds = (new int[] { 29, 133, 135, 136, 134, 137, 138, 139 });
          }
          drawItemList(screenGraphics, 40, 75, itemCount, cursor, menuItemIds, 0, false);
          String score = (new StringBuffer()).append(labels[0]).append(" ").append(GameState.homeTeam.score).append(":").append(GameState.awayTeam.score).append(" ").append(labels[1]).toString();
          if (gameMode2 == 0) {
            drawFilledLabel(score, 0, 39, 240, colorTable[2] + 5, 4766212);
          }
          drawMessage(texts[191], !autoStop, true);
          cursor = adjustIndex(1, 16, cursor, itemCount, true);
          // Keeps the cursor inside a 7-row window. With cursor 9 and scrollOffset 0, scrollOffset
          // becomes 3, so rows 3 to 9 are shown.
          if (cursor >= scrollOffset + 7) {
            scrollOffset = (cursor - 7) + 1;
          } else if (cursor < scrollOffset) {
            // This sets scrollOffset to cursor, making the selected row the top of the window.
            scrollOffset = scrollOffset - (scrollOffset - cursor);
          }
          // Row 0 is the leading entry (id 29), so table actions start at row 1.
          int action = cursor - 1;
          // The short menu leaves out full-list entries 1 and 3 (ids 135 and 134). Its actions are
          // therefore remapped to full-list indexes for dataBytes: short action 1 becomes 2, and
          // actions 2, 3 and 4 become 4, 5 and 6.
          if (shortMenu && !autoStop) {
            // the short menu skips two entries of the full list
            if (action > 1) {
              action += 2;
            } else if (action == 1) {
              action = 2;
            }
          }
          if (isKeyPressed(8448)) {
            if (cursor == 0) {
              // pendingUrl receives the attribute key, not a resolved URL.
              pendingUrl = fullVersionUrlKey;
              // Returning here skips the animTick increment at the end for this frame.
              return;
            }
            scrollOffset = 0;
            // Outside autoStop, the first table action returns to screen 4. Every other choice
            // goes to screen 2.
            setScreen((action == 0 && !autoStop) ? 4 : 2);
            if (action == 0) {
              if (autoStop) {
                drawPacket();
                enterScreen(50);
                autoStop = false;
                break;
              }
              autoPlay = false;
              break;
            }
            // Ids 134 to 136 only switch to screen 2 and open nothing else. The check uses the
            // displayed id, not the remapped action.
            if (menuItemIds[cursor] > 133 && menuItemIds[cursor] < 137) {
              break;
            }
            // dataBytes is indexed by the full-list action, and auxBytes by the action of the
            // four-entry autoStop menu.
            enterScreen(autoStop ? (int) auxBytes[action] : (int) dataBytes[action]);
            // Actions 5 and 6 (ids 138 and 139) give tabIndex 0 or 1, which selects texts[138 +
            // tabIndex] on screen 124. In autoStop, actions 1 and 2 show the same two ids.
            if (action == 5 || action == 6) {
              tabIndex = action - 5;
            }
            if (autoStop) {
              tabIndex = action - 1;
            }
            break;
          }
          if (isKeyPressed(4096) && !autoStop) {
            setScreen(4);
            autoPlay = false;
          }
        }
        break;
      case 50: {
          advanceReplay();
          if (needsInit) {
            initParticles();
            needsInit = false;
          }
          if (cursorRow2 == 2) {
            drawRainLines();
          } else if (cursorRow2 == 1) {
            drawDustDots();
          }
          // blinkOn selects the pause bars instead of the play triangle below.
          if (isKeyPressed(256)) {
            blinkOn = !blinkOn;
          }
          // The replay continues until key 4096 is pressed, or key 256 is pressed after playback
          // has reached scrollY. Otherwise this frame draws the controls and breaks.
          if (!isKeyPressed(4096) && (replayReadPos != scrollY || !isKeyPressed(256))) {
            // The bar sits 2 pixels above the 320-pixel bottom edge, less colorTable[2].
            int barY = 320 - colorTable[2] - 2;
            drawTitleBar(163, false);
            if (animTick % 10 < 5) {
              drawText(screenGraphics, "R", 5, 12, 0, 17, 0);
            }
            for (int side = 0; side < 2; side++) {
              // The left arrow lights while key 64 is pressed or held, and the right arrow for key
              // 4. Either highlight clears blinkOn.
              if ((!isKeyPressed(64) && !isKeyDown(64) || side != 0) && (!isKeyPressed(4) && !isKeyDown(4) || side != 1)) {
                screenGraphics.setColor(16777215);
              } else {
                screenGraphics.setColor(251, 207, 2);
                blinkOn = false;
              }
              drawText(screenGraphics, side == 0 ? "4" : "6", (side == 0 ? 3 : 75) + leftMargin, 318, 2, 9, 0);
              screenGraphics.setClip(0, 0, 240, 320);
              screenGraphics.fillTriangle((side == 0 ? 21 : 64) + leftMargin, barY, (side == 0 ? 13 : 72) + leftMargin, barY + 4,
                      (side == 0 ? 21 : 64) + leftMargin, barY + 4 + 4);
            }
            screenGraphics.setColor(16777215);
            screenGraphics.drawRect(24 + leftMargin, barY + 1, 36, 5);
            screenGraphics.setColor(228, 140, 6);
            // Progress is measured from readPos. Example: readPos 2500, scrollY 100 and
            // replayReadPos 20 give played 100 and total 180, so the bar is 35 * 100 / 180 = 19
            // pixels wide.
            int played = replayReadPos - readPos;
            int total = scrollY - readPos;
            // positions wrap around at 2580
            if (played < 0) {
              played = replayReadPos + 2580 - readPos;
            }
            // Using <= also treats scrollY equal to readPos as a full 2580 lap. That keeps the bar
            // width below from dividing by zero.
            if (total <= 0) {
              total = scrollY + 2580 - readPos;
            }
            screenGraphics.fillRect(25 + leftMargin, barY + 2, 35 * played / total, 4);
            screenGraphics.setColor(16711680);
            // A solid square marks the end of playback. Otherwise the pause bars or the play
            // triangle show during the first 5 of every 10 ticks.
            if (replayReadPos == scrollY) {
              screenGraphics.fillRect(90 + leftMargin, barY + 1, 8, 8);
            } else if (animTick % 10 < 5) {
              if (blinkOn) {
                screenGraphics.fillRect(90 + leftMargin, barY + 1, 4, 8);
                screenGraphics.fillRect(96 + leftMargin, barY + 1, 4, 8);
              } else {
                screenGraphics.fillTriangle(91 + leftMargin, barY, 99 + leftMargin, barY + 4, 91 + leftMargin, barY + 4 + 4);
              }
            }
            drawText(screenGraphics, "5", 105 + leftMargin, 318, 2, 9, 0);
            // Leaving here skips the exit block below while playback continues.
            break;
          }
          blinkOn = true;
          exitRequested = true;
          GameState.replayDone = true;
          setScreen(4);
        }
        break;
      case 51:
        dispatchState();
        break;
      case 101: {
          // Music starts only while animTick is 1 and enabled is set. With hasItemX, enabled is
          // then cleared so the music is not started again.
          if (animTick == 1 && enabled) {
            playMusic(10);
            if (hasItemX) {
              enabled = false;
            }
          }
          if (busy) {
            drawOverlay(true, false);
            if (!autoPlay) {
              screenGraphics.setClip(0, 0, 240, 320);
              drawBackground();
            }
          }
          menuItemIds = (new int[] { 29, 30, 41, 35, 37, 36, 38, 39 });
          // Between full repaints, only the 68x23 area at (172, 142) of the background is
          // restored.
          if (!busy) {
            int clipLeft = 0;
            int clipTop = 0;
            screenGraphics.setClip(172, 142, 68, 23);
            drawBackground();
          }
          drawItemList(screenGraphics, 32, 58, 7, cursor, menuItemIds, 0, false);
          int clipLeft = 0;
          int clipTop = 0;
          if (busy) {
            drawMessage(texts[0], false, true);
            busy = false;
          }
          drawText(screenGraphics, (new StringBuffer()).append(texts[28]).append(gameMode).toString(), 2, 30, 1, 1, 0);
          drawFilledLabel(texts[222], 0, 286, 240, colorTable[2] + 5, 4766212);
          dispatchState();
        }
        break;
      case 102:
        dispatchState();
        break;
      case 103:
        dispatchState();
        break;
      case 104:
        dispatchState();
        break;
      case 105:
        dispatchState();
        break;
      case 106:
        pendingOption = -1;
        if (busy) {
          drawOverlay(true, false);
          busy = false;
        }
        if (!autoPlay) {
          screenGraphics.setClip(0, 0, 240, 320);
          drawBackground();
        }
        screenGraphics.setClip(0, 0, 240, 320);
        drawBox(6, 119, 225, 145, 4, 7104883);
        drawFilledBox(6, 119, 225, 145, 4, 15394538, true);
        // Without alternateLayout, the bottom label shows texts[236] instead of texts[13].
        if (!alternateLayout) {
          pendingOption = 236;
        }
        if (pauseToggle) {
          Assets.instance.sprites.paint(screenGraphics, 31, 0, 85, 84, 0, 0);
          drawText(screenGraphics, labels[focusIndex], 127, 88, 1, 1, 0);
          drawIcon(focusIndex, 100, 86);
          drawButton(150, 87, 72, 4, 0);
          // Each frame moves the list up one pixel. Once its last row rises above y 121, the list
          // restarts at the bottom of the box.
          bottomLine--;
          // With the default baseCounts of 3 this gives 11 rows, all taken from players[row].
          // Smaller counts add rows that show texts[381] and evalScore.
          int rows = 14 - baseCounts[focusIndex];
          if (bottomLine + rows * 13 < 121) {
            bottomLine = 264 - colorTable[2] - 2;
          }
          // order starts as the identity and takes up to three swaps from auxData, which holds 6
          // bytes per team. Bytes 0 to 2 name the first slots and bytes 3 to 5 their partners; -1
          // means no swap.
          byte order[] = new byte[16];
          for (int n = 0; n < 16; n++) {
            order[n] = (byte) n;
          }
          for (int n = 0; n < 3; n++) {
            if (auxData[focusIndex * 6 + n] != -1) {
              byte swap = order[auxData[focusIndex * 6 + n]];
              order[auxData[focusIndex * 6 + n]] = order[auxData[focusIndex * 6 + n + 3]];
              order[auxData[focusIndex * 6 + n + 3]] = swap;
            }
          }
          for (int row = 0; row < rows; row++) {
            // Only rows between y 129 and the bottom of the box are drawn, so rows scroll out of
            // the box instead of over its frame.
            if (bottomLine + row * 13 >= 129 && bottomLine + row * 13 <= 264 - colorTable[2] - 2) {
              drawText(screenGraphics, (new StringBuffer()).append("").append(row + 1).toString(), 30, bottomLine + row * 13 + 3, 2, 1, 1);
              drawText(screenGraphics, row < 11 ? texts[164 + GameState.teams[focusIndex].players[row].position] : texts[381], 50, bottomLine + row * 13 + 3, 2, 1, 1);
              drawText(screenGraphics, cellTexts[focusIndex][order[row]], 130, bottomLine + row * 13 + 3, 2, 2, 1);
              drawText(screenGraphics, (new StringBuffer()).append("").append(row < 11 ? GameState.teams[focusIndex].players[row].rating : evalScore)
                      .append(texts[382]).toString(), 210, bottomLine + row * 13 + 3, 2, 4, 1);
            }
          }
        } else {
          // gameKind 0 uses the chosen index directly as the badge. Other kinds map it through
          // alternateIcons.
          int homeBadge = gameKind == 0 ? choiceIndexes[GameState.homeIndex] : (int) alternateIcons[choiceIndexes[GameState.homeIndex]];
          Assets.instance.sprites.paint(screenGraphics, 31, 0, -67, 82, 0, 0);
          Assets.instance.sprites.paint(screenGraphics, 31, 0, 157, 82, 0, 0);
          drawTeamBadge(screenGraphics, homeBadge, 43, 84);
          drawFrame(screenGraphics, 43, 84);
          drawText(screenGraphics, labelNames[homeBadge], 8, 85 + offsetTable2[1] - 1, 1, 1, 0);
          int awayBadge = gameKind == 0 ? choiceIndexes[GameState.awayIndex] : (int) alternateIcons[choiceIndexes[GameState.awayIndex]];
          drawTeamBadge(screenGraphics, awayBadge, 176, 84);
          drawFrame(screenGraphics, 176, 84);
          drawText(screenGraphics, labelNames[awayBadge], 232, 85 + offsetTable2[1] - 1, 1, 4, 0);
          // swapSides reverses which team's score is printed first.
          drawText(screenGraphics, (new StringBuffer()).append("").append(swapSides ? GameState.homeTeam.score : GameState.awayTeam.score).append(texts[376])
                  .append(swapSides ? GameState.awayTeam.score : GameState.homeTeam.score).toString(), 120, 99 + offsetTable2[0], 0, 10, 0);
          int lineCount;
          // Normally callCount event lines are followed by 10 stat lines. Counter 100 forces 10
          // lines, a combined score over 100 forces 110, and alternateLayout then drops 10.
          if (counter == 100) {
            lineCount = 10;
          } else if (GameState.homeTeam.score + GameState.awayTeam.score > 100) {
            lineCount = 110;
          } else {
            lineCount = 10 + callCount;
          }
          if (alternateLayout) {
            lineCount -= 10;
          }
          int eventCount = callCount;
          bottomLine--;
          if (bottomLine + lineCount * 13 < 121) {
            bottomLine = 264 - colorTable[2] - 2;
          }
          for (int line = 0; line < lineCount; line++) {
            int stat = line - eventCount;
            if (bottomLine + line * 13 >= 129 && bottomLine + line * 13 <= 264 - colorTable[2] - 2) {
              String text = texts[204 + stat];
              screenGraphics.setColor(16777215);
              // The white strip under each line erases text left from the previous scroll
              // position.
              screenGraphics.fillRect(10, bottomLine + line * 13 - 1, 221, 9);
              if (line < eventCount) {
                text = "";
                // Each event takes 6 bytes of levelData. Byte 1 names the player, byte 2 the side
                // (side 0 is looked up through unitData), and byte 3 the minute, where -1 and -2
                // are special values. When bytes 0 and 2 differ, texts[361] is prefixed.
                if (levelData[line * 6] != levelData[line * 6 + 2]) {
                  text = (new StringBuffer()).append(text).append(texts[361]).toString();
                }
                if (levelData[line * 6 + 2] == 0) {
                  for (int player = 0; player < 16; player++) {
                    // Units take 13 bytes each, and byte 8 holds the number matched against the
                    // event. If no unit matches, no name is added.
                    if (levelData[line * 6 + 1] == unitData[0 + player * 13 + 8]) {
                      text = (new StringBuffer()).append(text).append(cellTexts[0][player]).append(" ").toString();
                      break;
                    }
                  }
                } else {
                  text = (new StringBuffer()).append(text).append(cellTexts[1][levelData[line * 6 + 1]]).append(" ").toString();
                }
                if (levelData[line * 6 + 3] == -1) {
                  text = (new StringBuffer()).append(text).append(texts[158]).toString();
                } else if (levelData[line * 6 + 3] != -2) {
                  text = (new StringBuffer()).append(text).append(" ").append(levelData[line * 6 + 3]).append("'").toString();
                }
              }
              if (line > eventCount - 1) {
                int homeValue = hitCounts[GameState.homeIndex][stat];
                int awayValue = hitCounts[GameState.awayIndex][stat];
                // Stats 8 and 9 are shown as percentages of stats 10 and 11. For example, 3 of 4
                // gives 75. A zero base shows 0 instead of dividing.
                if (stat == 8 || stat == 9) {
                  homeValue = hitCounts[GameState.homeIndex][stat + 2] == 0 ? 0 : 100 * hitCounts[GameState.homeIndex][stat] / hitCounts[GameState.homeIndex][stat + 2];
                  awayValue = hitCounts[GameState.awayIndex][stat + 2] == 0 ? 0 : 100 * hitCounts[GameState.awayIndex][stat] / hitCounts[GameState.awayIndex][stat + 2];
                }
                // The larger of the two values is drawn in style 2.
                drawText(screenGraphics, (new StringBuffer()).append("").append(homeValue).append(stat > 7 ? "%" : " ").toString(),
                        20, bottomLine + line * 13, 2, 1, homeValue > awayValue ? 2 : 1);
                drawText(screenGraphics, (new StringBuffer()).append("").append(awayValue).append(stat > 7 ? "%" : " ").toString(),
                        220, bottomLine + line * 13, 2, 4, homeValue < awayValue ? 2 : 1);
              }
              drawText(screenGraphics, text, 120, bottomLine + line * 13, 2, 2, 1);
            }
          }
        }
        drawFilledLabel(texts[pendingOption != -1 ? pendingOption : 13], 0, 286, 240, colorTable[2] + 5, 4766212);
        drawMessage(texts[7], false, true);
        dispatchState();
        break;
      case 107:
        exitRequested = true;
        // Rewinds the replay to its start before reopening screen 50.
        replayReadPos = readPos;
        enterScreen(50);
        break;
      case 108:
        if (busy) {
          drawOverlay(true, false);
          busy = false;
        }
        if (!autoPlay) {
          screenGraphics.setClip(0, 0, 240, 320);
          drawBackground();
        }
        menuItemIds = (new int[] { 130, 131, 132, 0 });
        drawItemList(screenGraphics, 38, 101, 4, cursor, menuItemIds, 0, false);
        drawMessage(texts[10], true, true);
        dispatchState();
        break;
      case 109:
        if (busy) {
          drawOverlay(true, false);
          if (!autoPlay) {
            screenGraphics.setClip(0, 0, 240, 320);
            drawBackground();
          }
        }
        cursorFlag = 0;
        drawHelpText();
        if (busy) {
          drawMessage(texts[9], true, true);
          busy = false;
        }
        dispatchState();
        break;
      case 110:
        if (busy) {
          drawOverlay(true, false);
          if (!autoPlay) {
            screenGraphics.setClip(0, 0, 240, 320);
            drawBackground();
          }
          int clipLeft = 0;
          int clipTop = 0;
          drawBox(10, 164, 220, 102, 4, 7104883);
          drawFilledBox(10, 164, 220, 102, 4, 13816534, true);
          if (cursor == 0) {
            // For gameType above 2, the text index moves up by 2.
            drawText(screenGraphics, texts[195 + (gameType <= 2 ? 0 : 1) * 2], 120, 174, 2, 2, 1);
            drawText(screenGraphics, texts[199], 120, 192, 2, 2, 1);
            drawWrappedText(wrapText(texts[200], 200), 120, 210, 9, 1, 2, 1, -1);
          } else if (hasTarget && difficulty3 >= 0) {
            drawTeamBadge(screenGraphics, alternateIcons[choiceIndexes[0]], 55, 183 + colorTable[2] - offsetTable2[2] - 14);
            loadEntry(0, alternateIcons[choiceIndexes[0]], 0);
            drawText(screenGraphics, labels[0], 92, 183, 2, 1, 1);
          } else {
            drawWrappedText(wrapText(texts[196 + (gameType <= 2 ? 0 : 1) * 2], 200), 120, 184, 9, 1, 2, 1, -1);
          }
          drawMessage(texts[141], true, difficulty3 != -1 && hasTarget || cursor == 0);
          busy = false;
        }
        menuItemIds = (new int[] { 140, 141 });
        drawItemList(screenGraphics, 40, 87, 2, cursor, menuItemIds, 0, false);
        dispatchState();
        break;
      case 111:
      case 122:
        dispatchState();
        break;
      case 112:
        // Screen 333 calls shutdown().
        enterScreen(333);
        setScreen(2);
        break;
      case 115:
        if (busy) {
          drawOverlay(true, false);
          busy = false;
        }
        if (!autoPlay) {
          screenGraphics.setClip(0, 0, 240, 320);
          drawBackground();
        }
        drawInfoPage();
        drawFilledLabel(texts[13], 0, 286, 240, colorTable[2] + 5, 4766212);
        drawMessage(texts[8], false, true);
        dispatchState();
        break;
      case 116:
        if (busy) {
          drawOverlay(true, false);
          busy = false;
        }
        if (!autoPlay) {
          screenGraphics.setClip(0, 0, 240, 320);
          drawBackground();
        }
        drawInfoPage();
        drawMessage(texts[5 + (gameType < 2 ? 0 : 1)], true, true);
        dispatchState();
        break;
      case 119:
        if (busy) {
          drawOverlay(true, false);
          if (!autoPlay) {
            screenGraphics.setClip(0, 0, 240, 320);
            drawBackground();
          }
          drawMessage(texts[38], true, false);
          busy = false;
        }
        drawTitle(texts[252]);
        dispatchState();
        break;
      case 120: {
          if (busy) {
            drawOverlay(!autoPlay, autoPlay);
            drawBanner();
            screenGraphics.setClip(0, 0, 240, 320);
            drawBackground();
          }
          boolean compact = gameMode2 == 2 || gameMode2 == 6;
          // compact gives 2 entries under autoPlay. Otherwise autoPlay gives 5 entries and normal
          // play 6. Ids start at 52, or at 55 when compact.
          int itemCount = autoPlay ? (compact ? 2 : 5) : 6;
          menuItemIds = new int[itemCount];
          for (int n = 0; n < itemCount; n++) {
            menuItemIds[n] = 52 + n + (compact ? 3 : 0);
          }
          // Centers the list on y 140. For example, 6 rows give top 140 - 78 = 62.
          int top = 140 - itemCount * 26 / 2;
          if (busy) {
            drawBox(8, top, 219, itemCount * 26 + 8, 4, 7104883);
            drawFilledBox(8, top, 219, itemCount * 26 + 8, 4, 16777215, true);
          }
          int frames = Assets.instance.sprites.frameCount(16);
          for (int n = 0; n < itemCount; n++) {
            // After a full repaint, only the cursor row is redrawn.
            if (busy || n == cursor) {
              int rowY = top + 11 + n * 26;
              if (n == cursor) {
                // frameCount(16) must be nonzero for the modulo.
                Assets.instance.sprites.paint(screenGraphics, 16, animFrame2 % frames, 16, rowY, 0, 0);
              } else {
                Assets.instance.sprites.paint(screenGraphics, 15, 0, 16, rowY, 0, 0);
              }
              // the first rows are on/off switches
              if (n < (compact ? 1 : 4)) {
                Assets.instance.sprites.paint(screenGraphics, 12, 0, 131, rowY + 2, 0, 0);
                if (n == cursor && !isLocked(menuItemIds[n])) {
                  drawButton(171, rowY + 4, 40, 1, 0);
                }
              }
              rowY += 8;
              int textEnd = 20 + drawText(screenGraphics, texts[menuItemIds[n]], 20, rowY, 1, 17, n == cursor ? 0 : 1);
              if (isLocked(menuItemIds[n])) {
                if (n < (compact ? 1 : 4)) {
                  drawLock(screenGraphics, 131, rowY - 1, 10);
                } else {
                  drawLock(screenGraphics, textEnd + 1, rowY - 1, 6);
                }
              }
              if (n < (compact ? 1 : 4)) {
                // Rows 0 to 3 show canEquipA (hasItemX when compact), canEquipB, allowInput and
                // hasItemX. texts[192] is shown for on and texts[193] for off.
                boolean on = n == 0 && (compact ? hasItemX : canEquipA) || n == 1 && canEquipB || n == 2 && allowInput
                        || n == 3 && hasItemX;
                drawText(screenGraphics, texts[192 + (on ? 0 : 1)], 171, rowY + 1 + (on ? 2 : 0), 1, 18, 1);
              }
            }
          }
          if (busy) {
            // The last argument is true only when the cursor is past the switch rows.
            drawMessage(texts[36], true, cursor > (compact ? 0 : 3) + 0);
            busy = false;
          }
          dispatchState();
        }
        break;
      case 121:
        if (busy) {
          drawOverlay(!autoPlay, autoPlay);
          busy = false;
          if (!autoPlay) {
            screenGraphics.setClip(0, 0, 240, 320);
            drawBackground();
          }
          drawMessage(texts[56], true, false);
        }
        drawTitle(texts[281]);
        dispatchState();
        break;
      case 124:
        if (autoStop) {
          drawPacket();
          drawOverlay(true, true);
        } else if (busy) {
          drawOverlay(!autoPlay, autoPlay);
          drawBanner();
          busy = false;
          if (!autoPlay) {
            drawBackground();
          }
        }
        drawMessage(texts[138 + tabIndex], false, true);
        menuItemIds = (new int[] { 177, 178 });
        drawItemList(screenGraphics, 38, 101, 2, cursor, menuItemIds, 0, false);
        dispatchState();
        break;
      case 129: {
          // modeChoice 0 lists ids 42 to 44, and modeChoice 1 lists 45 and 46.
          int firstItem = modeChoice == 0 ? 42 : 45;
          if (busy) {
            drawOverlay(true, false);
            if (!autoPlay) {
              screenGraphics.setClip(0, 0, 240, 320);
              drawBackground();
            }
            // Any other modeChoice keeps the previous menuItemIds.
            if (modeChoice == 0) {
              menuItemIds = (new int[] { firstItem, firstItem + 1, firstItem + 2 });
            } else if (modeChoice == 1) {
              menuItemIds = (new int[] { firstItem, firstItem + 1 });
            }
            drawItemList(screenGraphics, 32, 106, menuItemIds.length, cursor, menuItemIds, 0, false);
          }
          drawMessage(texts[31 + modeChoice], true, true);
          dispatchState();
        }
        break;
      case 139: {
          if (busy) {
            drawOverlay(true, false);
            busy = false;
          }
          screenGraphics.setClip(0, 0, 240, 320);
          drawBackground();
          menuItemIds = (new int[] { 177, 178 });
          drawItemList(screenGraphics, 38, 101, 2, cursor, menuItemIds, 0, false);
          drawMessage(texts[396], false, true);
          drawBox(10, 164, 220, 102, 4, 7104883);
          drawFilledBox(10, 164, 220, 102, 4, 13816534, true);
          drawWrappedText(wrapText(texts[395], 200), 120, 210, 9, 1, 2, 1, -1);
          dispatchState();
        }
        break;
      case 333:
        shutdown();
        break;
      default:
        break;
    }
    animTick++;
  }

}
