package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
  public static int scrollX;
  public static int scrollY2;
  public static long elapsedTime = 0L;
  public static int mode = 1;
  public static int menuState = 0;
  public static boolean isActive = true;
  public static String pendingText = null;
  public static Image bufferImage = null;
  private static Graphics screenGraphics;
  static boolean repaintFlag;
  public static String[] texts;
  static int[][] gridData;
  static int frameIndex;
  private static byte[] resourceData;
  private static byte[] extraData;
  public static int screenId;
  public static int nextScreen = 101;
  private static Image tileImage;
  private static BitmapFont hudSprites;
  private static Image avatar;
  private static Image arrowImage2;
  private static Image clockImage;
  private static Image barImage2;
  private static Image bannerImage;
  private static Image markerImage;
  private static Image frameImage3;
  static Graphics clipGraphics;
  static Graphics bufferGraphics;
  static Graphics overlayGraphics;
  public static int lastChoice = 0;
  public static int gameMode;
  public static int selectedIndex = -1;
  public static String statusText;
  public static int pendingAction = -1;
  private static int clipHeight;
  private static int clockOffset = 0;
  private static String hintText;
  private static boolean hintShown = false;
  static int resultValue;
  private static boolean particlesReady;
  public static int scrollOffset2 = 0;
  private static boolean particlesEnabled = true;
  private static boolean redrawPending = false;
  public static int animStep = 0;
  public static int bannerHeight;
  public static int cursorX3 = 0;
  public static byte statusCode = 0;
  public static int sceneId;
  private static int[] choiceIndexes = new int[2];
  private static boolean busy = false;
  public static int cursorCol = 5;
  public static int subState = 0;
  private static boolean worldDirty = false;
  public static int stepCount = 10;
  public static int counter;
  public static long lastEventTime;
  public static int cellCount;
  public static int direction;
  public static int totalScore;
  public static int cursorX;
  public static int roundValue;
  private static int pendingTicks;
  private static boolean hasClock;
  private static boolean hasNotice;
  private static boolean hurried;
  protected static int cameraX;
  protected static int cameraY;
  public static int delay;
  static Image snapshotImage;
  static int scrollStart = 0;
  static int scrollEnd = 0;
  static byte[] sendBufferA = new byte[1400];
  static byte[] sendBufferB = new byte[1400];
  static int menuIndex;
  static int cursorRow2 = 3;
  static int defaultLevel = 2;
  static int langOffset = 0;
  static boolean needsInit;
  static int lastPower;
  static int counterA;
  static int alpha;
  public static boolean showBubble = false;
  private static boolean hudVisible = true;
  public static String currentName = null;
  public static int barX = 13;
  public static int barY = 294;
  private static int blinkState = 0;
  private static StringBuffer timeBuffer = new StringBuffer();
  private static int loadingX = 0;
  private static int fuelBarWidth;
  public static long lastTimestamp = 0L;
  public static boolean isLoading = false;
  private static boolean canEquipB = true;
  static String lastError = null;
  public static int gameMode2;
  private static byte[] levelData;
  private static int elapsedLimit;
  public static boolean swapSides;

  /**
   * The particle wave steps through lastPower: -1 idle, 0 rising (counterA climbs to alpha), 1
   * holding, 2 falling (counterA drops to 2, then back to -1).
   */
  private static void updateGame() {
    if (cursorRow2 != 0) {
      // elapsedLimit must be at least 1800, or this modulo divides by zero. The quotient sets how
      // many ticks pass between chances to start a wave, e.g. 36000 / 1800 = 20.
      if (lastPower == -1 && elapsedTime % (elapsedLimit / 1800) == 0) {
        if (randomInRange(0, 100) < 15) {
          lastPower = 0;
          alpha = randomInRange(40, 60);
        }
      }
      if (lastPower == 1 && elapsedTime % (elapsedLimit / 1800) == 0) {
        if (randomInRange(0, 100) < 10) {
          lastPower = 2;
        }
      }
      if (lastPower == 0) {
        if (counterA < alpha) {
          counterA++;
        } else
          lastPower = 1;
      } else if (lastPower == 2) {
        if (counterA > 2) {
          counterA--;
        } else
          lastPower = -1;
      }

      // No particles are drawn in scenes 11, 12, 13 and 16, in scene 1 up to phase 4, or in scene
      // 9 once the round is finished.
      if (GameState.scene == 11 || GameState.scene == 12 || GameState.scene == 13 || GameState.scene == 16 || GameState.scene == 1 && GameState.phase <= 4 || GameState.scene == 9 &&
          isRoundFinished()) {
      } else {
        // The particles are set up once, just before the first frame that draws them.
        if (needsInit) {
          initParticles();
          needsInit = false;
        }

        if (cursorRow2 == 1)
          drawFallingParticles();
        else if (cursorRow2 == 2)
          drawDustDots();
      }
    }

    if (GameState.scene != 11 && GameState.scene != 13 && GameState.scene != 12 && GameState.scene != 16 && GameState.scene != 9 && (GameState.scene != 1 || GameState.phase != 0) && gameMode2 != 6) {
      drawStatusBar();
    }

    drawGauge();

    // Mode 6 draws its own black strip over the bottom 26 px and returns before any per-scene
    // drawing. Mode 2 shows only the fuel bar.
    if (gameMode2 == 6) {
      screenGraphics.setColor(0);
      screenGraphics.setClip(0, 294, 240, 26);
      screenGraphics.fillRect(0, 294, 240, 26);
      drawText(screenGraphics, texts[lastChoice < 2 ? 61 : 62], 232, 313, 2, 12, 0);
      drawText(screenGraphics, texts[221], 8, 313, 2, 9, 0);
      drawFuelBar();
      return;
    } else if (gameMode2 == 2) {
      drawFuelBar();
      return;
    }
    // Each case sets hudVisible back to true if it wants the shared HUD at the bottom. Cases 8,
    // 11-13 and 16 leave it false, and case 9 sets it only at timer 1.
    hudVisible = false;
    switch (GameState.scene) {
    case 1:
      if (GameState.phase == 2)
        drawInfoPanel();
      else {
        if (GameState.phase == 0) {
          if (Actor.focused != null && Actor.focused.owner.side != GameState.currentSide) {
            followActor(Actor.focused, true);
          }
        }
        drawBackground();

        if (GameState.phase <= 4 && GameState.timer > 8) {
          screenGraphics.setClip(0, 0, 240, 320);
          updateParticles();
          drawTopBar(screenGraphics);
        }

        // Up to timer 85 the loading icon runs. At 85 the result name is picked once: text 307
        // when the two record bytes differ, otherwise 299 plus a random offset.
        if (GameState.timer <= 85) {
          if (GameState.timer == 35) {
            updateStatusText();
          }
          drawLoadingIcon();
          if (GameState.timer == 85) {
            currentName = null;
            cursorX3 = 299;
            // levelData holds 6 bytes per point scored, and this picks the record of the latest
            // one. With scores 2 and 1 the index is (3 - 1) * 6 = 12, and bytes 12 and 14 are
            // compared. A total score of 0 would give -6 and throw.
            int index = (GameState.homeTeam.score + GameState.awayTeam.score - 1) * 6;
            if (levelData[index] != levelData[index + 2])
              cursorX3 = 307;
            else
              cursorX3 += randomInRange(0, 3);
            currentName = texts[cursorX3];
            reset();
          }
        } else if (GameState.timer < 200) {
          // Timer 86..199 shows the name banner. animStep 7..29 shows the name and 30..49 shows
          // the cell and status text.
          drawSplitBar(218, bannerHeight + 6, 55, 16739340);

          if (animStep > 6 && animStep < 50) {
            if (animStep < 30) {
              screenGraphics.setClip(0, 221, 240, bannerHeight - 2);
              screenGraphics.setColor(16739340);
              screenGraphics.fillRect(0, 221, 240, bannerHeight - 2);
              scrollOffset2 = 223;
              drawWrappedText(currentName, 50, 223, 9, 1, 1, 0, 3);
            } else {
              drawCell(pendingAction, 55, 237, 16);
              drawText(screenGraphics, statusText, 86, 237, 2, 17, 0);
            }
            drawMarker(5, 215 + bannerHeight - clipHeight, 0);
          }
        }
      }
      hudVisible = true;
      break;
    case 2:
      if (GameState.phase == 5) {
        drawStatusPanel();
      }
      hudVisible = true;
      break;

    case 3:
      if (GameState.phase == 5 || GameState.phase == 12) {
        if (!GameState.fading)
          drawInfoPanel();
      }

      if (GameState.phase == 0) {
        if (GameState.timer > 8) {
          drawBanner(texts[157]);
        }
      }
      hudVisible = true;
      break;

    case 4:
      if (GameState.phase == 3 || GameState.phase == 5) {
        String message = (new StringBuffer()).append(texts[204]).append(' ').append(texts[205]).toString();

        drawInfoPanel();
      }

      if (GameState.phase == 0) {
        if (GameState.timer > 8) {
          drawBanner(texts[154]);
        }
      }
      hudVisible = true;
      break;

    case 5:
      if (GameState.phase == 3 || GameState.phase == 5)
        drawInfoPanel();

      if (GameState.phase == 0) {
        if (GameState.timer > 8) {
          drawBanner(texts[155]);
        }
      }
      hudVisible = true;
      drawSideMenu();
      break;

    case 6:
      if (GameState.phase == 1 || GameState.phase == 12) {
        if (!GameState.fading)
          drawInfoPanel();
      }

      if (GameState.phase == 2) {
        drawInfoPanel();
      }

      drawSideMenu();

      if (GameState.phase == 0) {
        if (GameState.timer > 8) {
          drawBanner(texts[159]);
        }
      }
      hudVisible = true;
      break;

    case 7:
      if (GameState.phase == 1 || GameState.phase == 12 || GameState.phase == 2) {
        if (!GameState.fading)
          drawInfoPanel();
      }

      if (GameState.phase == 0) {
        if (GameState.timer > 8) {
          drawBanner(texts[160]);
        }
      }
      // There is no break here, so scene 7 falls into default, which sets hudVisible.
      drawSideMenu();
    default:
      hudVisible = true;
      break;

    case 8:
      if (GameState.phase == 0) {
        if (GameState.timer > 8) {
          screenGraphics.setColor(0);
          drawBanner(texts[158]);
        }
      }
      if (GameState.phase == 2) {
        if (!GameState.fading)
          drawInfoPanel();
      }

      if (GameState.phase == 5 && GameState.currentSide == 1) {
        Sprite sprite = GameState.homeTeam.players[0];
        // The marker goes 1280 units to the side of the first player, 7680 behind it when
        // attacking toward -1 or 5120 ahead when attacking toward +1.
        if (GameState.attackDirection == -1) {
          projectPoint(sprite.posX - 1280, sprite.posY - 7680, 0);
          if (counter != 99 && !GameState.leader.owner.mirrored)
            projectPoint(sprite.posX + 1280, sprite.posY - 7680, 0);
          Sprite.marker.x = scrollX;
          Sprite.marker.y = scrollY2;
          if (Sprite.marker.animation != 37) {
            Sprite.marker.setAnimation(37, true);
          }
          Sprite.marker.draw(screenGraphics, cameraX, cameraY);
          Sprite.marker.update();
        } else if (GameState.attackDirection == 1) {
          projectPoint(sprite.posX - 1280, sprite.posY + 5120, 0);
          if (counter != 99 && !GameState.leader.owner.mirrored) {
            projectPoint(sprite.posX + 1280, sprite.posY + 5120, 0);
          }
          Sprite.marker.x = scrollX;
          Sprite.marker.y = scrollY2;
          if (Sprite.marker.animation != 38) {
            Sprite.marker.setAnimation(38, true);
          }
          Sprite.marker.draw(screenGraphics, cameraX, cameraY);
          Sprite.marker.update();
        }
      }
      if (counter == 99 && GameState.pickCount != 0 && GameState.phase == 0) {
        screenGraphics.setClip(0, 0, 240, 320);
        drawBevelBox(62, 203, 116, 36, 0, 6710886, 8962835, 1);
        drawBevelBox(62, 239, 116, 20, 0, 0, 8962835, 1);

        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.setColor(3355443);
        screenGraphics.drawLine(88, 221, 176, 221);
        for (int i = 0; i < 5; i++) {
          screenGraphics.drawLine(88 + 18 * i, 204, 88 + 18 * i, 237);
        }

        drawIcon(0, 65, 205);
        drawFrame(screenGraphics, 65, 205);
        drawIcon(1, 65, 223);
        drawFrame(screenGraphics, 65, 223);

        drawText(screenGraphics, texts[158], 120, 249, 2, 18, 0);

        // Only the current block of ten picks is shown: pickCount 10 shows 10, 11 shows 1, 12
        // shows 2. Even i goes in the top row and odd i in the bottom row, 18 px apart.
        for (int i = 0; i < (GameState.pickCount - 1) % 10 + 1; i++) {
          Sprite.marker.setAnimation(GameState.picks[i] ? 32 : 31, false);
          Sprite.marker.frames.draw(screenGraphics, 97 + 18 * (i / 2), 212 + 18 * (i % 2), false, false, Sprite.marker.frame, 0);
        }
      }
      break;

    case 9:
      if (isRoundFinished() && GameState.timer > 30)
        updateParticles();

      if (GameState.timer == 1) {
        hudVisible = true;
      }

      if (mode == 5) {
        refreshTiles(cameraX, cameraY);
        paintWorld();
      }
      // Scene 9 shows the status panel before timer 77 and resets at exactly 77. Only after that
      // does it draw the banner.
      if (GameState.timer < 77) {
        drawStatusPanel();
        break;
      } else if (GameState.timer == 77) {
        reset();
        break;
      }
      drawSplitBar(216, bannerHeight + 6, 80, 16739340);

      if (animStep > 6 && animStep < 75) {
        drawWrappedText(currentName, 55, 221, 9, 1, 1, 0, -1);
        drawMarker(5, 212 + bannerHeight - clipHeight, 0);
      }
      break;

    case 11:
    case 12:
    case 13:
      if (GameState.scene == 11 || GameState.scene == 13) {
        drawBackground();
        int k;
        // langOffset 0 starts the page display at once; any other value delays it by 100 ticks.
        // Pages then show for ticks k+1..k+139.
        if (langOffset == 0) {
          k = 0;
        } else {
          k = 100;
        }
        if (GameState.scene == 11) {
          advancePage(false);
          drawPage(560 - cameraX, 160 - cameraY, 2, sendBufferA);
          advancePage(false);
          drawPage(832 - cameraX, 80 - cameraY, 2, sendBufferB);
        } else if (GameState.timer > k && GameState.timer < k + 140) {
          if (swapSides) {
            setPage(1, 2);
          } else {
            setPage(5, 2);
          }
          drawPage(752 - cameraX, 470 - cameraY, 1, sendBufferA);

          if (swapSides) {
            setPage(5, 2);
          } else {
            setPage(1, 2);
          }
          drawPage(960 - cameraX, 400 - cameraY, 1, sendBufferA);
        }

        drawTitleBar(163, true);
        screenGraphics.setClip(0, 24, 240, 272);
        updateParticles();

        if (GameState.scene == 11) {
          screenGraphics.setColor(16739340);
          screenGraphics.fillRect(0, 275, 240, 18);
          screenGraphics.setColor(0);
          screenGraphics.drawLine(0, 274, 240, 274);
          screenGraphics.drawLine(0, 293, 240, 293);
          drawResultPanel();
        }
      }
      // Scenes 11, 12 and 13 map to screen indexes 0, 1 and 2.
      drawScreen(GameState.scene - 11);
      break;

    case 16: {
      drawBackground();
      int l;
      int top;
      if (langOffset == 0) {
        l = 560;
        top = 160;
      } else if (langOffset == 1) {
        l = 624;
        top = 192;
      } else {
        l = 2160;
        top = 80;
      }
      int i1;
      // The page buffer follows the ball's side: facing applies when posX > 0 and is flipped
      // otherwise.
      if (Sprite.ball.posX > 0)
        i1 = GameState.facing;
      else
        i1 = 1 - GameState.facing;
      advancePage(i1 != 0);
      drawPage(l - cameraX, top - cameraY, 2, i1 != 0 ? sendBufferB : sendBufferA);
      screenGraphics.setClip(0, 0, 240, 320);
      updateParticles();
      drawTitleBar(163, true);
      // Scene 16 stays until 60 ticks pass or a key in mask 4352 is pressed. It then switches to
      // scene 1, phase 4, and returns before the final clip reset.
      if (GameState.timer < 60 && !isKeyPressed(4352)) {
        break;
      }
      setScreen(2);
      setScreen2(107);
      reset();
      GameState.scene = 1;
      GameState.phase = 4;
      return;
    }
    }
    if (hudVisible) {
      screenGraphics.setClip(0, 0, 240, 320);
      if (counter != 99) {
        if ((Sprite.state == 1 || Sprite.state == 10) && !Sprite.hidden) {
          projectPoint(Sprite.targetX, Sprite.targetY, 0);
          Sprite.marker.x = scrollX;
          Sprite.marker.y = scrollY2;
          Sprite.marker.setAnimation(20, true);
          Sprite.marker.draw(screenGraphics, cameraX, cameraY);
        }
        drawTimeAndHint();
        drawTopBar(screenGraphics);
        drawFuelBar();
        drawBubble();

        if (GameState.showDistance()) {
          // distance() is rounded to the nearest ten before being shown as metres, e.g. 127 shows
          // "13 m".
          drawText(screenGraphics, ((GameState.distance() + 5) / 10) + " m", 120, 65, 1, 18, 0);
        }

      } else {
        drawFuelBar();
      }
    } else if (GameState.scene == 8 && GameState.phase > 3) {
      screenGraphics.setClip(0, 0, 240, 320);
      if (counter != 99) {
        drawTimeAndHint();
        drawTopBar(screenGraphics);
      }
      drawFuelBar();
    } else if ((GameState.scene == 7 || GameState.scene == 3 || GameState.scene == 6 || GameState.scene == 5 || GameState.scene == 4) && GameState.phase > 5) {
      drawTimeAndHint();
      drawTopBar(screenGraphics);
      drawFuelBar();
    }

    screenGraphics.setClip(0, 0, 240, 320);
  }

  // Draws a pulsing grid of black squares while the screen fades
  private static void drawFade() {
    if (GameState.fading) {
      screenGraphics.setColor(0, 0, 0);
      int fade = GameState.fadeStep;

      if (fade > 0) {
        // This is a triangle wave over fade % 16: 0..7 gives 0..14 and 8..15 gives 16..2. For
        // example, fade 5 gives 10 and fade 12 gives 8.
        int size = fade % 16 < 8 ? (fade % 16) * 2 : 32 - (fade % 16) * 2;

        for (int i = 0; i < 16; i++) {
          for (int j = 0; j < 21; j++) {
            // Squares are centred in 16 px cells. The 16 x 21 grid covers 256 x 336, a little past
            // the 240 x 320 screen.
            screenGraphics.fillRect(i * 16 + 8 - (size >> 1), j * 16 + 8 - (size >> 1), size, size);
          }
        }
      }
      // This runs on every fading frame, including fade 0, so the fade keeps moving even when
      // nothing is drawn.
      GameState.advanceFade();
    }
  }

  private static void drawGauge() {
    int by = 0;

    // Mode 6 raises the gauge by 20 px to clear the black strip.
    if (gameMode2 == 6) {
      by = 20;
    }
    if (Actor.chargeType == 5 && Actor.charge >= 3 || Actor.chargeType == 7 || Actor.chargeType == 2 || Actor.chargeType == 3 || Actor.active != null && (Actor.active.action == 3 || Actor.active.action == 4) ||
        elapsedTime < Actor.chargeUntil) {
      if (Actor.active != null && (Actor.active.action == 3 || Actor.active.action == 4)) {
        if (!Actor.active.owner.mirrored) {
          // No gauge is drawn once the acting actor is past 48128 in its own direction, or past
          // -48128 when mirrored.
          if (Actor.active.posX >= 48128) {
            return;
          }
        } else if (Actor.active.posX <= -48128) {
          return;
        }
      }

      byte part_1_width = hudSprites.widths[1];
      int when_7 = 12;

      if (Actor.chargeType == 2) {
        when_7 = 12;
      } else if (Actor.chargeType == 7) {
        when_7 = 15;
      }
      // The charge fills a share of sprite part 1: width * charge / 12, or / 15 for chargeType 7.
      // For example, width 60 and charge 6 give 30 px.
      int temp_x = part_1_width * Actor.charge / when_7;

      screenGraphics.setClip(barX, barY - by, temp_x, hudSprites.heights[1]);
      hudSprites.drawPart(screenGraphics, 1, barX, barY - by, 0);
      if (Actor.bonusCharge != 0) {
        temp_x = part_1_width * Actor.bonusCharge;
        when_7 = 12;
        if (Actor.chargeType == 2) {
        }

        temp_x = temp_x / when_7;
        // The bonus marker is kept within the bar width and drawn 5 px left of that point.
        // blinkState toggles every frame, so it flickers.
        if (temp_x > part_1_width)
          temp_x = part_1_width;
        temp_x += barX - 5;
        BitmapFont.instances[4].drawGlyph(screenGraphics, 42, blinkState, temp_x, barY - 2, 0, 0);
        blinkState = blinkState != 0 ? 0 : 1;
      }
    }
  }

  private static void drawTopBar(Graphics g) {
    if (4 != mode)
      return;
    g.setClip(0, 0, 240, 320);
    // swapSides swaps which team's score sits on the left and which arrow frame goes with it.
    int frame = swapSides ? 0 : 1;
    int xOffset = 0;
    int q;
    int z;

    if (swapSides) {
      q = GameState.homeTeam.score;
      z = GameState.awayTeam.score;
    } else {
      z = GameState.homeTeam.score;
      q = GameState.awayTeam.score;
    }

    // A score box widens from 9 to 13 px once the score has two digits. The outline width 26 + ry
    // + my follows both boxes.
    int ry = q > 9 ? 13 : 9;
    int my = z > 9 ? 13 : 9;

    g.setColor(16777215);
    g.setClip(0, 0, 240, 320);
    g.fillRect(36, 10, 13, 13);
    drawArrow(g, frame, 38, 13);

    g.setColor(16777215);
    g.setClip(0, 0, 240, 320);
    g.fillRect(49, 10, ry, 13);
    drawText(g, new StringBuffer().append("").append(q).toString(), 36 + (ry >> 1) + 13,
        16, 2, 18, 1);

    g.setColor(16777215);
    g.setClip(0, 0, 240, 320);
    g.fillRect(49 + ry, 10, 13, 13);
    drawArrow(g, 1 - frame, 49 + ry + 2, 13);

    g.setClip(0, 0, 240, 320);
    g.setColor(16777215);
    g.fillRect(62 + ry, 10, my, 13);
    drawText(g, new StringBuffer().append("").append(z).toString(), 62 + ry + (my >> 1),
        16, 2, 18, 1);
    g.setColor(0);
    g.drawRect(35, 10, 26 + ry + my, 12);
  }

  public static void drawClock() {
    clipGraphics.setClip(0, 0, 32, 26);
    clipGraphics.setColor(43, 62, 77);
    clipGraphics.fillRect(0, 0, 32, 13);
    clipGraphics.setColor(0);
    clipGraphics.drawRect(0, 0, 31, 12);
    // Both fields are padded to two digits, e.g. 7 and 5 give "07:05". Values of 100 or more print
    // three digits.
    timeBuffer.delete(0, timeBuffer.length());
    if (cellCount < 10)
      timeBuffer.append('0');
    timeBuffer.append(cellCount);
    timeBuffer.append(':');
    if (direction < 10)
      timeBuffer.append('0');
    timeBuffer.append(direction);
    drawText(clipGraphics, timeBuffer.toString(), 16, 6, 2, 18, 0);
  }

  private static void drawTimeAndHint() {
    if (4 != mode)
      return;
    screenGraphics.setClip(4, 10, 32, 13);
    screenGraphics.drawImage(clockImage, 4, 10, 0);

    if (hasClock) {
      pendingTicks += 2;
      // Each frame raises a second copy's clip by 2 px, from y 34 up to 23 after seven frames.
      // After that it stays fully shown.
      screenGraphics.setClip(4, 36 - (pendingTicks > 13 ? 13 : pendingTicks), 32, 13);
      screenGraphics.drawImage(clockImage, 4, 10, 0);
    }
    // clockOffset restarts at the screen width one step before each hint window.
    if (cellCount == 39 || cellCount == 84) {
      clockOffset = 240;
    }
    // The hint shows while cellCount is in 40..44 or 85..89, unless hurried is set.
    if ((cellCount > 39 && cellCount < 45 || cellCount > 84 && cellCount < 90) &&
        !hurried) {
      hintText = new StringBuffer().append(texts[391]).append(cursorX).append(texts[392]).toString();
      drawScrollText();
    }
  }

  private static void drawLoadingIcon() {
    if (GameState.timer < 35) {
      // The icon slides in from x 360 to 200 over ticks 0-4. It rests at 120 for ticks 5-14, then
      // slides out to -80 by tick 20 and stays off screen until 34.
      if (GameState.timer < 5)
        loadingX = 360 - GameState.timer * 40;
      else if (GameState.timer < 15)
        loadingX = 120;
      else if (GameState.timer < 21)
        loadingX = 120 - (GameState.timer - 15) * 40;

      // blinks while the icon rests in the middle
      if (GameState.timer <= 5 || GameState.timer >= 15 || GameState.timer % 4 >= 2) {
        screenGraphics.setClip(loadingX - 46, 80, 92, 22);
        screenGraphics.drawImage(barImage2, loadingX - 46, 80, 0);
      }
    } else {
      drawStatusPanel();
    }
  }

  private static void drawFuelBar() {
    if (gameMode2 == 3)
      return;
    int by = 0;

    if (gameMode2 == 6) {
      by = 20;
    }

    screenGraphics.setClip(10, 293 - by, hudSprites.widths[3], hudSprites.heights[3]);
    hudSprites.drawPart(screenGraphics, 3, 10, 293 - by, 0);
    byte bar_width = hudSprites.widths[0];
    byte bar_height = hudSprites.heights[0];
    byte bar_x = bar_width;
    int bar_y = bar_height - 1;
    int half_bar_x = bar_width >> 1;
    int half_bar_y = bar_height >> 1;
    // A full bar is 110 gauge units, e.g. width 100 and gauge 55 give 50 px.
    fuelBarWidth = GameState.homeTeam.gauge * bar_x / 110;
    screenGraphics.setClip(11, 299 - by, fuelBarWidth, hudSprites.heights[0]);
    hudSprites.drawPart(screenGraphics, 0, 11, 299 - by, 0);

    // Above 107 the bar flashes for 300 time units, alternating colour on each elapsedTime parity,
    // and then the gauge is emptied to 0.
    if (!isLoading && GameState.homeTeam.gauge > 107) {
      isLoading = true;
      lastTimestamp = elapsedTime + 300L;
    }
    if (isLoading) {
      if (elapsedTime < lastTimestamp) {
        screenGraphics.setClip(11, 299 - by, bar_x, bar_y + 1);
        if (elapsedTime % 2 == 0L)
          screenGraphics.setColor(5009376);
        else
          screenGraphics.setColor(75421);
        screenGraphics.fillRect(11, 299 - by, bar_x, bar_y + 1);
      } else {
        isLoading = false;
        GameState.homeTeam.gauge = 0;
      }
    }
    String text = lastError;

    if (GameState.scene == 1 && GameState.phase < 4 && gameMode2 != 6 && gameMode2 != 2) {
      // This uses the same 6-byte record layout as the name lookup, reading byte 2. The index is
      // capped at 99, but a total score of 0 gives -1 and a negative array index.
      int card_index = GameState.homeTeam.score + GameState.awayTeam.score - 1;
      if (card_index > 99)
        card_index = 99;
      text = getCardLabel(card_index, levelData[card_index * 6 + 2]);
    }
    drawText(screenGraphics, text, 10 + half_bar_x, 298 + half_bar_y - by, 2, 18, 0);
  }

  private static void drawBubble() {
    if (canEquipB && showBubble) {
      Sprite.bubble.x = cameraX + 120;
      Sprite.bubble.y = 66 + cameraY;
      Sprite.bubble.update();
      Sprite.bubble.draw(screenGraphics, cameraX, cameraY);
      if (Sprite.bubble.finished)
        showBubble = false;
    }
  }

  public static void setOverlayText(String text) {
    lastError = text;
  }

  private static void drawDigit(Graphics g, int q, int z, int y) {
    g.setClip(z, y, 21, 14);
    // avatar is a vertical strip of 14 px rows. Digit q is taken from row q + 1.
    g.drawImage(avatar, z, y - (q + 1) * 14, 0);
  }

  private static void drawTab(Graphics g, int q, int z, int y, int x) {
    // Bit 0x10 of x lifts the tab 7 px.
    if ((x & 0x10) != 0)
      z -= 7;
    g.setClip(q, z, 23, 15);
    g.setColor(y);
    g.drawLine(q + 1, z + 14, q + 21, z + 14);
    g.fillRect(q + 21, z + 1, 2, 14);
  }

  private static void drawFrame(Graphics g, int q, int z) {
    g.setClip(q - 1, z - 1, 23, 16);
    g.setColor(0);
    g.drawRect(q - 1, z - 1, 22, 15);
  }

  private static void drawSmallDigit(Graphics g, int q, int z, int y) {
    g.setClip(z, y, 9, 7);
    // frameImage3 is a strip of 7 px rows. Digit q is taken from row q + 1.
    g.drawImage(frameImage3, z, y - (q + 1) * 7, 0);
  }

  private static void drawArrow(Graphics g, int q, int z, int y) {
    g.setColor(0);
    g.drawRect(z - 1, y - 1, 10, 8);
    g.setClip(z, y, 9, 7);
    // Arrow frame q is row q of a 7 px strip, with no row skipped.
    g.drawImage(markerImage, z, y - q * 7, 0);
  }

  private static void drawIcon(int idx, int x, int y) {
    drawCell(idx, x, y, 0);
  }
}
