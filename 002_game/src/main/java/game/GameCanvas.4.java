package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

      public static long elapsedTime = 0L;
      public static int mode = 1;
      public static int animFrame2 = 0;
      public static boolean enabled = true;
      public static long timeLimit = 90000L;
      public static String pendingUrl = null;
      public static String fullVersionUrlKey = "MIDLET-FULLVERSION-URL";
      public static Image logoImage = null;

      private static Graphics screenGraphics;
      private static boolean hasPrimary;
      private static boolean hasSecondary;
      private static Image cursorImage;

      private static int clipWidth;
      private static int clipHeight;

      public static String[] texts;

      static int frameCounter2 = 0;
      static int[] charWidths;

      public static int screenId;
      public static int lastChoice = 0;

      private static int visibleRows = 0;
      private static int bottomLine = 0;

      private static int rowY = 0;
      private static boolean dirty = false;

      private static int clockOffset = 0;
      private static int measuredTextWidth = 0;
      static int clipRight;
      private static boolean needsRedraw;
      private static boolean firstRun = true;
      private static boolean paused = false;
      protected static int cameraX;
      protected static int cameraY;
      static int adVariant = 2;
      static int alpha;
      public static int layoutOffset = 294;
      private static Image dialogImage;
      private static Image frameImage;
      static String lastError = null;
      public static int auxValue;
      static byte[] colorTable;
      public static int gameMode2;
      private static byte[] eventLog;
      private static String[] labelNames;
      static String[] labels;
      public static byte[] unitData;
      private static byte[] alternateIcons;
      private static byte[] moveLog;

      private static int difficulty3;
      private static int boardSize2;
      private static int gameKind;
      private static int gameType;
      private static boolean isTrial;

      static void swapCells(int board, int from, int to) {
          // each board keeps 16 records of 13 bytes
          int fromOffset = board * 208 + from * 13;
          int toOffset = board * 208 + to * 13;
          // Only a field index (below 11) can be the source. Anything higher returns before an
          // actor is looked up.
          if (from >= 11) return;
          Actor actor = GameState.boards[board].actors[from];
          // Between two field indexes, only the actors are exchanged. The byte records, texts and
          // owners stay where they are.
          if (to < 11) { GameState.exchange(actor, GameState.boards[board].actors[to]); }
          else {
              for (int k = 0; k < 13; k++) { byte swap = unitData[fromOffset + k]; unitData[fromOffset + k] = unitData[toOffset + k]; unitData[toOffset + k] = swap; }
              String swapText = cellTexts[board][from];
              cellTexts[board][from] = cellTexts[board][to];
              cellTexts[board][to] = swapText;
              byte fromSlot = -1; byte toSlot = -1;
              // Owner slots are only swapped outside mode 2, or in autoPlay. Otherwise the
              // cellOwner table keeps its old mapping.
              if (mode != 2 || autoPlay) {
                  for (byte slot = 0; slot < 16; slot++) {
                      if (cellOwner[board * 16 + slot] == from) { fromSlot = slot; }
                      if (cellOwner[board * 16 + slot] == to) { toSlot = slot; }
                  }
                  byte saved = cellOwner[board * 16 + fromSlot]; cellOwner[board * 16 + fromSlot] = cellOwner[board * 16 + toSlot]; cellOwner[board * 16 + toSlot] = saved;
              }
              actor.alpha = 0; actor.place(cellCount);
          }
          // This runs for both branches, so the actor is always sent to cellCount, with lastIndex
          // one below it.
          actor.lastIndex = cellCount - 1; actor.moveTo(cellCount);
      }

      static void moveCard(int board, int from, int to) {
          if (from == to || (from >= 11 && to >= 11)) return;
          int swap;
          if (from > to) { swap = from; from = to; to = swap; }
          int base = 16 * board;
          // Moving to a bench index (11 and up) needs bench entries left in baseCounts, a target
          // cell below 32, and an unlocked actor. collectFreeSlots writes 43 and up into used
          // bench cells, so those cells are refused here.
          if (!(to < 11 || (baseCounts[board] != 0 && boardCells[base + to] < 32 && GameState.boards[board].actors[from].locked == 0))) return;
          // With from below to, a pair passes when from*to is not a multiple of 11, or when
          // (from+11)*(to+11) is a multiple of 121. So 0 and 5 is dropped (0, and 176 % 121 = 55),
          // while 0 and 11 passes (242 = 2 * 121).
          if ((from * to % 11 != 0 || (from + 11) * (to + 11) % 121 == 0)) {
              if (board == 1 || autoPlay) {
                  if (board == 1 || to >= 11) {
                      byte hits = 0;
                      // This counts bench cells holding a field index (below 11) or a used marker
                      // (32 and up). The loop stops once the count passes 2, since more is never
                      // needed.
                      for (int k = 0; k < 5; k++) { if (boardCells[base + 11 + k] < 11 || boardCells[base + 11 + k] >= 32) hits++; if (hits > 2) break; }
                      if (hits <= 2 || boardCells[base + from] >= 11 || boardCells[base + to] <= 10) {
                          byte cur;
                          // A field cell holding a bench index other than the target is first
                          // restored, so that cell cur points to itself again.
                          if ((cur = boardCells[base + from]) > 10 && cur != to) { boardCells[base + from] = boardCells[base + cur]; boardCells[base + cur] = cur; }
                          if (cur == to || boardCells[base + to] >= 11) { byte tmp = boardCells[base + from]; boardCells[base + from] = boardCells[base + to]; boardCells[base + to] = tmp; }
                          else { swapCells(board, boardCells[base + from], boardCells[base + to]); }
                          lastBoardIndex = board;
                      }
                  } else {
                      // This branch only runs for board 0 with to below 11, so base is 0 and
                      // boardCells is indexed directly.
                      byte fromCell = boardCells[from];
                      byte toCell = boardCells[to];
                      swapCells(0, from, to);
                      // When either cell held a bench index, the bench cell and the field cell are
                      // relinked to point at each other after the swap.
                      if (fromCell >= 11) {
                          boardCells[fromCell] = (byte) to;
                          boardCells[to] = fromCell;
                          boardCells[from] = toCell >= 11 ? toCell : (byte) from;
                      }
                      if (toCell >= 11) {
                          boardCells[toCell] = (byte) from;
                          boardCells[from] = toCell;
                          boardCells[to] = fromCell >= 11 ? fromCell : (byte) to;
                      }
                      GameState.playerTeam.actors[from].refresh();
                      GameState.playerTeam.actors[to].refresh();
                  }
              } else { swapCells(board, from, to); }
          }
      }

      public static void collectFreeSlots(int board) {
          int count = baseCounts[board];
          int base = 16 * board;
          for (int k = 0; k < 5; k++) {
              // A bench cell below 11 holds a field index. It is copied into buffer6 and the upper
              // half of this board's auxData, baseCounts drops by one, and the cell gets 43+k so
              // that it reads as used. With baseCounts 3 on board 1, the first hit fills
              // buffer6[3] and auxData[9].
              if (boardCells[base + 11 + k] < 11) { buffer6[3 * board + 3 - baseCounts[board]] = boardCells[base + 11 + k]; auxData[6 * board + 6 - baseCounts[board]] = boardCells[base + 11 + k]; baseCounts[board]--; boardCells[base + 11 + k] = (byte)(43 + k); }
              else if (boardCells[base + 11 + k] < 32) { boardCells[base + 11 + k] = (byte)(11 + k); }
          }
          for (int k = 0; k < 11; k++) {
              // Field cells above 10 are recorded into the lower half of auxData, counting from
              // the baseCounts value read before the bench loop. Every field cell is then reset to
              // its own index.
              if (boardCells[base + k] > 10) { auxData[6 * board + 3 - count] = boardCells[base + k]; count--; }
              boardCells[base + k] = (byte) k;
          }
      }

      private static int animTick = 0;
      private static int[] selectedIndex = new int[1];
      public static boolean autoPlay = false;

      private static boolean busy = false;
      public static int cellCount;

      private static boolean hurried = false;

      private static void drawMenuRows() {
            screenGraphics.setClip(0, 0, 240, 320);

            drawBox(6, 55, 223, 159, 4, 7104883);
            drawFilledBox(6, 85, 223, 129, 4, 13816534, true);

            String title;
            if (gameKind == 1) {
                  int unusedIndex = 0;
                  int cut;
                  // cut chooses which text in the texts[150...] block matches difficulty3. It is 4
                  // on screen 115 unless this is a trial of game type 2.
                  if ((screenId == 115) && (gameType != 2 || !isTrial)) {
                        cut = 4;
                  } else {
                        cut = 3;
                  }
                  if (!dirty) {
                        title = texts[149];
                  } else {
                        title = texts[150 + (difficulty3 - cut)];
                  }
            } else {
                  title = texts[32];
            }

            drawTitledItem(17, 64, title, 1, 0, 2, false);

            visibleRows = 0;
            // moveLog uses 4 bytes per row. A -1 in the first byte ends the list early, before the
            // boardSize2/2 limit.
            while (visibleRows < (boardSize2 >> 1) && moveLog[visibleRows * 4] != -1) {
                  visibleRows++;
            }

            rowY = bottomLine;

            for (int row = 0; row < visibleRows; row++) {
                  // In grouped lists, every second row starts a heading lettered A, B, C... This
                  // adds 32 + 4 pixels before the pair.
                  if ((row % 2) == 0 && !dirty && (gameKind == 1)) {
                        rowY += 32;
                        // Headings are only drawn inside the list box, with a margin of
                        // colorTable[2] at top and bottom.
                        if (rowY > 80 + colorTable[2] && rowY < (199 - colorTable[2])) {
                              drawText(screenGraphics, new StringBuffer().append(texts[148]).append(" ").append((char) ('A' + (row >> 1))).toString(), 34, rowY + 3, 2, 1, 1);
                        }
                        rowY += 4;
                  }

                  rowY += 23;

                  if (rowY > 92 && rowY < 199) {
                        // side decides which of the row's two entries goes on the left. The score
                        // bytes 2 and 3 follow the same swap, so the score order matches the
                        // icons.
                        int side = 0;
                        if (gameType == 2) {
                              if (screenId == 115) {
                                    if ((isTrial && difficulty3 >= 3) || (difficulty3 == 1 && !isTrial) || (difficulty3 == 2) || difficulty3 == 7) {
                                          side = 0;
                                    } else {
                                          side = 1;
                                    }
                              } else {
                                    side = (isTrial && difficulty3 < 6) ? 1 : 0;
                              }
                        }

                        // the selected entry blinks
                        if (moveLog[row * 4 + side] != choiceIndexes[0] || (animTick % 10) < 5) {
                              drawDigit(screenGraphics, alternateIcons[moveLog[row * 4 + side]], 34, rowY);
                              drawIconBorder(screenGraphics, 34, rowY);
                        }

                        drawText(screenGraphics, labelNames[alternateIcons[moveLog[row * 4 + side]]], 60, rowY + 3, 2, 1, 1);

                        if (moveLog[row * 4 + (1 - side)] != choiceIndexes[0] || (animTick % 10) < 5) {
                              drawDigit(screenGraphics, alternateIcons[moveLog[row * 4 + (1 - side)]], 185, rowY);
                              drawIconBorder(screenGraphics, 185, rowY);
                        }

                        drawText(screenGraphics, labelNames[alternateIcons[moveLog[row * 4 + (1 - side)]]], 180, rowY + 3, 2, 4, 1);

                        if (screenId == 115) {
                              drawText(screenGraphics, new StringBuffer().append(moveLog[row * 4 + 2 + side]).append(texts[379]).append(moveLog[row * 4 + 3 - side]).toString(), 121, rowY + 3, 2, 2, 1);
                        } else {
                              drawText(screenGraphics, texts[380], 120, rowY + 3, 2, 2, 1);
                        }
                  }
            }

            // The list scrolls up one pixel per frame.
            bottomLine -= 1;
            // Estimated list height is 26/2 pixels times 3 per row when grouped, otherwise 2. With
            // 4 grouped rows that is 156, so the list restarts at 191 once bottomLine drops below
            // -100.
            if ((bottomLine + visibleRows * (!dirty && (gameKind == 1) ? 3 : 2) * 26 / 2) < 56) {
                  bottomLine = 191;
            }
      }

      public static void updateGoalText() {
            int entry;
            // six bytes per logged entry, at most 100 entries
            if ((entry = GameState.playerTeam.goals + GameState.otherTeam.goals - 1) > 99) {
                  entry = 99;
            }
            // When bytes 0 and 2 differ, the name comes from byte 2's choice and texts[361] is
            // appended. Either way, byte 3 is added after an apostrophe.
            if (eventLog[entry * 6] != eventLog[entry * 6 + 2]) {
                  if (eventLog[entry * 6 + 2] == 0) {
                        pendingAction = 0;
                        statusText = scorerName(entry, pendingAction);
                  } else {
                        pendingAction = 1;
                        statusText = cellTexts[1][eventLog[entry * 6 + 1]];
                  }
                  statusText = new StringBuffer().append(statusText).append(texts[361]).toString();
            } else if (eventLog[entry * 6] == 0) {
                  pendingAction = 0;
                  statusText = scorerName(entry, pendingAction);
            } else {
                  pendingAction = 1;
                  statusText = cellTexts[1][eventLog[entry * 6 + 1]];
            }
            statusText = new StringBuffer().append(statusText).append(" ").append(eventLog[entry * 6 + 3]).append("'").toString();
      }

      private static String scorerName(int entry, int team) {
            for (int slot = 0; slot < 16; slot++) {
                  // This matches byte 1 of the entry against byte 8 of board 0's 13-byte records.
                  // It returns lastError for the other team and an empty string when nothing
                  // matches.
                  if (eventLog[entry * 6 + 1] == unitData[0 + slot * 13 + 8]) {
                        if (team != GameState.playerTeam.side) {
                              return lastError;
                        }
                        return new StringBuffer().append(cellTexts[team][slot]).append(" ").toString();
                  }
            }
            return "";
      }

      private static boolean clipEnabled = false;
      private static int textX2 = 0;

      private static int[] choiceIndexes = new int[2];

      private static Image arrowImage;
      private static Image arrowImage2;
      private static Image markerImage;
      private static Image frameImage2;
      private static Image backgroundImage2;

      private static void drawFrame(int x, int y, int kind) {
            screenGraphics.setClip(x, y, clipWidth, clipHeight);
            if (kind == 1) {
                  screenGraphics.drawImage(frameImage2, x, y, 0);
                  return;
            }
            screenGraphics.drawImage(backgroundImage2, x, y, 0);
      }

      private static Image frameImage3;

      public static String statusText;
      public static int pendingAction = -1;

      private static void drawOverlay(boolean keepWorld, boolean striped) {
            screenGraphics.setClip(0, 0, 240, 320);
            if (!keepWorld && autoPlay && !autoStop) {
                  refreshTiles(cameraX, cameraY);
                  paintWorld();
            }
            if (striped && frameImage != null) {
                  screenGraphics.setClip(0, 0, 240, 320);
                  // frameImage is drawn on every second row, giving a striped cover over what was
                  // painted before.
                  for (int y = 0; y < 320; y += 2) {
                        screenGraphics.drawImage(frameImage, 0, y, 0);
                  }
            }
      }

      private static void drawMessage(String text, boolean hasLeft, boolean hasRight) {
            drawPanel(0, 0);
            resetClip();
            String line;
            // The line is right-aligned at 238 when half its width plus 146 passes 238, that is,
            // when it is wider than 184 pixels.
            if (146 + (measureText(line = text.trim(), 0) / 2) > 238) {
                  drawText(screenGraphics, line, 238, 8, 0, 4, 0);
            } else {
                  drawText(screenGraphics, line, 5, 8, 0, 1, 0);
            }

            // These screens use sheet frames 3 higher for the soft-key icons.
            int offset = (screenId == 3 || (screenId == 124 && autoPlay)) ? 3 : 0;

            if (hasLeft) {
                  Sprite.canvas.sprites.drawSheet(screenGraphics, 8 + offset, 0, 0, 301, 0, 0);
                  drawText(screenGraphics, texts[(screenId == 114) ? 363 : 218], 213, 321, 1, 10, 0);
            }
            if (hasRight) {
                  Sprite.canvas.sprites.drawSheet(screenGraphics, 7 + offset, 0, 0, 301, 0, 0);
                  drawText(screenGraphics, texts[(screenId == 120) ? 18 : 217], 27, 321, 1, 10, 0);
            }
      }

      private static void drawPanel(int x, int y) {
            int kind = 0;
            // The same screens as the offset in drawMessage, plus screen 121 during autoPlay, use
            // title bar kind 1.
            if (screenId == 3 || (screenId == 124 && autoPlay) || (screenId == 121 && autoPlay)) {
                  kind = 1;
            }
            Sprite.canvas.drawTitleBar(kind, false);
            Sprite.canvas.sprites.draw(screenGraphics, x, y, false, false, Sprite.canvas.lastChoice, 0);
      }

      private static void drawScrollText() {
            screenGraphics.setClip(0, 0, 240, 320);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 29, 240, 17);
            screenGraphics.setColor(mode == 4 ? 4766212 : 1515606);
            screenGraphics.fillRect(0, 30, 240, 15);
            screenGraphics.setClip(0, 30, 240, 15);
            measuredTextWidth = drawText(screenGraphics, hintText, clockOffset, 37, 2, 17, 0);
            // The marquee moves 3 pixels per frame and starts again from 240 once fully past the
            // left edge. needsRedraw forces a restart and is cleared.
            clockOffset -= 3;
            if (clockOffset + measuredTextWidth < 0) {
                  clockOffset = 240;
                  hurried = true;
            }
            if (needsRedraw) {
                  clockOffset = 240;
                  hurried = true;
                  needsRedraw = false;
            }
            screenGraphics.setClip(0, 0, 240, 320);
      }

      static int clipLeft;
      private static String hintText;

      private static void drawLabelBox(String text, int x, int y, int width, int height) {
            clipLeft = x + 1;
            clipRight = (x + width) - 2;

            int kind = 12;
            // The label sheet frame follows width: up to 72 gives 12, 73 to 90 gives 13, wider
            // gives 14.
            if (width > 72) {
                  if (width > 90) {
                        kind = 14;
                  } else {
                        kind = 13;
                  }
            }

            Sprite.canvas.sprites.drawSheet(screenGraphics, kind, 0, x, y + 2, 0, 0);
            // clipEnabled is raised only for this one drawText call.
            clipEnabled = true;
            measuredTextWidth = drawText(screenGraphics, text, clockOffset, y + height / 2, 2, 17, 1);
            clipEnabled = false;
            clockOffset -= 3;

            if (clockOffset + measuredTextWidth < x + 4) {
                  clockOffset = clipRight;
                  hurried = true;
            }
            if (needsRedraw) {
                  clockOffset = 240;
                  hurried = true;
                  needsRedraw = false;
            }
      }

      public static int lastBoardIndex = -1;

      private static void drawFilledLabel(String text, int x, int y, int width, int height, int color) {
            screenGraphics.setClip(0, 0, 240, 320);
            clipLeft = x;
            clipRight = (x + width) - 2;

            screenGraphics.setColor(color);
            screenGraphics.fillRect(x, y, width, height);

            int style = (color == 4766212) ? 0 : 1;
            measuredTextWidth = drawText(screenGraphics, text, textX2, y + height / 2, 2, 17, style);
            textX2 -= 3;

            // textX2 wraps back to clipRight, but needsRedraw restarts it 10 pixels further right.
            if (textX2 + measuredTextWidth < x) {
                  textX2 = clipRight;
                  hurried = true;
            }
            if (needsRedraw) {
                  textX2 = clipRight + 10;
                  hurried = true;
                  needsRedraw = false;
            }
      }

      public static byte[] boardCells;
      public static int scrollOffset2 = 0;

      private static int drawWrappedText(String text, int x, int y, int lineHeight, int unused, int align, int style, int maxLines) {
            return drawWrappedTextLines(text, x, y, lineHeight, align, style, maxLines, false, false);
      }

      private static int drawWrappedTextLines(String text, int x, int y, int lineHeight, int align, int style, int maxLines, boolean splitOnSpace, boolean noScale) {
            int measured = measureWidestLine(text);
            int startX = x;

            // Align bit 4 shifts left by the full width (right-aligned), bit 2 by half (centred).
            // The start is then held at 17 or more.
            if ((align & 4) != 0) { startX -= measured; }
            else if ((align & 2) != 0) { startX -= measured >> 1; }

            if (startX < 17) startX = 17;

            String wrapped = fitText(text, startX, 223);
            // Line height is scaled by 4/3 unless noScale is set; 9 becomes 12.
            if (!noScale) { lineHeight = lineHeight * 4 / 3; }

            if (wrapped == null) return 0;

            int length = wrapped.length();
            int start = 0;
            int lineCount = 0;
            int dashLines = 0;

            // lines are separated by '^', or by spaces when splitOnSpace is set
            while (start < length) {
                  int breakAt;
                  // Searches for character 32 (space) or 94 ('^').
                  if ((breakAt = wrapped.indexOf(splitOnSpace ? 32 : 94, start)) == -1) breakAt = length;

                  // Lines outside 0 to 320 are skipped but still counted and still advance y. The
                  // returned count covers the whole text.
                  if (y > 0 && y < 320) {
                        String line = wrapped.substring(start, breakAt);
                        if (screenId == 119 || screenId == 121 || screenId == 113 || screenId == -1) {
                              // dashLines is raised only after a line is handled. So this adds the
                              // app property to the second line starting with '-', and never on
                              // screen 121.
                              if (dashLines == 1 && screenId != 121 && line != null && !line.equals("") && line.trim().charAt(0) == '-') {
                                    line = new StringBuffer().append(line).append(" ").append(((MIDlet) OptionStore.midlet).getAppProperty(texts[456])).toString();
                              }
                              screenGraphics.setColor(16777215);
                              // a leading '-' marks a highlighted line
                              if (line.length() != 0 && line.charAt(0) == '-') {
                                    screenGraphics.setColor(16776960);
                                    line = line.substring(1, line.length());
                              }
                        }

                        if (screenId == 119 || screenId == 121 || screenId == 113 || screenId == -1) {
                              if (y >= 89 && y <= 247 - colorTable[2] * 2) {
                                    if (screenId != 119 && screenId != 113) {
                                          if (screenId == -1) { drawText(screenGraphics, line, x, y, 2, 1, 1); }
                                          else { drawText(screenGraphics, line, x, y, 2, 1, 1); }
                                    } else {
                                          drawText(screenGraphics, line, x, y, 2, 2, 1);
                                    }
                              }
                        } else {
                              int lineMode = 2;
                              if ((!hasPrimary || !hasSecondary) && screenId == 113) lineMode = 1;
                              if (screenId == 112) lineMode = 1;
                              if (maxLines == -1) { drawText(screenGraphics, line, x, y, lineMode, align, style); }
                              else if (y >= scrollOffset2 && y <= scrollOffset2 + lineHeight * (maxLines - 1)) { drawText(screenGraphics, line, x, y, lineMode, align, style); }
                        }
                  }

                  String dashCheck;
                  if (screenId == 119 || screenId == 121 || screenId == 113 || screenId == -1) {
                        if ((dashCheck = wrapped.substring(start, breakAt)) != null && !dashCheck.equals("") && dashCheck.trim().charAt(0) == '-') {
                              dashLines++;
                        }
                  }
                  y += lineHeight;
                  start = breakAt + 1;
                  lineCount++;
            }
            return lineCount;
      }

      private static void drawStartScreen() {
            if (animFrame2 == 0) return;
            screenGraphics.setClip(0, 0, 240, 320);
            // On the first run, only the logo and loading bar are drawn and the rest is skipped.
            if (firstRun) {
                  fillScreen(0);
                  screenGraphics.drawImage(dialogImage, 120, 128, 17);
                  drawProgressBar(79, 240, 82, animFrame2 + 35, 65);
                  return;
            }
            // The background is filled once after a pause, then the flag is cleared so later
            // frames skip the fill.
            if (paused) {
                  fillScreen(29238);
                  paused = false;
            }
            drawBox(19, 99, 202, 42, 4, 7104883);
            drawFilledBox(19, 99, 202, 42, 4, 13816534, true);
            drawText(screenGraphics, texts[253], 120, 114, 2, 18, 1);
            if (animFrame2 != 0) {
                  drawProgressBar(65, 128, 110, animFrame2, 30);
            }
      }

      private static String fitText(String text, int x, int max) {
            // Text that already fits between x and max is returned unchanged.
            if (x + measureWidestLine(text) > max) { text = wrapText(text, max - x); }
            return text;
      }

      private static int measureWidestLine(String text) {
            int index = 0;
            int lineStart = 0;
            int widest = 0;

            // Text without '^' is measured whole. Otherwise the widest '^'-separated segment is
            // used.
            if (text.indexOf(94) == -1) return measureText(text, 2);

            while (index < text.length()) {
                  if (text.charAt(index) == '^' || index == text.length() - 1) {
                        String segment = "";
                        if (lineStart < index) { segment = text.substring(lineStart, index); }
                        int width = measureText(segment, 2);
                        if (widest < width) widest = width;
                        lineStart = index + 1;
                  }
                  index++;
            }
            return widest;
      }

      public static String[][] cellTexts;

      private static String wrapText(String text, int maxWidth) {
            int start = 0;
            int end = 1;
            String result = "";
            int i4 = 0;
            // single '^' breaks are joined back into the text first
            while (i4 < text.length()) {
                  // A lone '^' inside the text is removed, and a space is added if neither
                  // neighbour is one. '^^' and a '^' at either end are kept as hard breaks.
                  if (i4 == 0 || i4 == text.length() - 1 || text.charAt(i4 - 1) == '^' || text.charAt(i4) != '^' || text.charAt(i4 + 1) == '^') {
                        i4++;
                  } else {
                        String before = text.substring(0, i4);
                        String after = text.substring(i4 + 1, text.length());
                        String sep = "";
                        if (text.charAt(i4 - 1) != ' ' && text.charAt(i4 + 1) != ' ') { sep = " "; i4++; }
                        text = new StringBuffer().append(before).append(sep).append(after).toString();
                  }
            }

            int unusedCount = 0;
            do {
                  int width;
                  // The segment grows until it reaches maxWidth or meets '^'. It then backs up to
                  // its last space, if it has one, before '^' is added.
                  if ((width = measureText(text.substring(start, end), 2)) < maxWidth && text.charAt(end) != '^') {
                        end++;
                  } else {
                        if (text.charAt(end) != '^') {
                              if (text.charAt(end) == ' ') end--;
                              while (end >= 0 && text.charAt(end) != ' ' && text.substring(start, end).indexOf(32) != -1) { end--; }
                        }
                        result = new StringBuffer().append(result).append(text.substring(start, end)).append("^").toString();
                        end = (start = end + 1) + 1;
                  }
            } while (end < text.length());
            int length = text.length();
            String tail;
            return tail = new StringBuffer().append(result).append(text.substring(start, length)).toString();
      }

      private static void drawResultScreen() {
            if (animFrame2 == 0) return;
            fillScreen(5133);

            int index;

            drawBox(19, 69, 199, 157, 4, 7104883);
            drawFilledBox(19, 69, 199, 157, 4, 13816534, true);

            Sprite.canvas.sprites.drawSheet(screenGraphics, 31, 0, 45, 82, 0, 0);
            drawText(screenGraphics, texts[190], 120, 82 + colorTable[1] / 2 - 2, 1, 2, 0);

            index = selectedIndex[0];
            String label;
            // Shorter labels move down 9 pixels per missing line. One line is drawn at 189, three
            // at 171.
            drawWrappedText(label = wrapText(texts[254 + index], 191), 120, 171 + (3 - countLines(label)) * 9, 9, 1, 2, 1, -1);

            if (lastChoice >= 1 || mode != 10) {
                  if (gameMode2 == 2) {
                        drawText(screenGraphics, texts[60], 120, 204, 2, 2, 1);
                  } else if (gameMode2 == 6) {
                        drawText(screenGraphics, texts[58 + GameState.variant], 120, 204, 2, 2, 1);
                  } else {
                        // Frames below 7 show the label pair. After that, each of the 11 names in
                        // cellTexts[0] shows for 3 frames: frames 7 to 9 give name 0 and 37 to 39
                        // give name 10.
                        if (animFrame2 < 7) {
                              if (labels[0] != null) { drawText(screenGraphics, new StringBuffer().append(labels[0]).append(" ").append(texts[362]).append(" ").append(labels[1]).toString(), 120, 204, 2, 2, 1); }
                        } else if ((animFrame2 - 7) / 3 < 11) {
                              drawText(screenGraphics, cellTexts[0][(animFrame2 - 7) / 3], 120, 204, 2, 2, 1);
                        }
                  }
            }

            drawProgressBar(65, 216, 109, animFrame2, 38);

            // Sprites are drawn only when cellGrid has an entry for this index, and only for
            // labels of at most 4 lines.
            if (cellGrid == null || index >= cellGrid.length || cellGrid[index] == null) return;

            if (countLines(label) <= 4) {
                  for (int k = 0; k < cellGrid[index].length; k++) {
                        // Coordinates are stored for 176x220 and scaled to 240x320. x 88 becomes
                        // 120, and y 120 becomes (110*320/220) - 24 = 136.
                        BitmapFont.sprites[cellGrid[index][k][0]].draw(screenGraphics, cellGrid[index][k][3] * 240 / 176, (readShort(cellGrid[index][k], 4) - 5 - 5) * 320 / 220 - 24, cellGrid[index][k][6] == 1, false, readShort(cellGrid[index][k], 1), cellGrid[index][k][7]);
                  }
            }
      }

      static byte[][][] cellGrid;

      public static int bannerHeight;
      public static boolean autoStop = false;
      public static byte[] auxData;
      public static byte[] baseCounts = { 3, 3 };
      public static byte[] buffer6 = new byte[6];
      public static byte[] cellOwner;
}
