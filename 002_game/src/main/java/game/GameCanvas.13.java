package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public static long dwellTime = 0L;
	public static int mode = 1;
	public static long timeoutMillis = 90000L;
	public static String fullVersionUrlKey = "MIDLET-FULLVERSION-URL";
	public static Image logoImage = null;
	private static Graphics screenGraphics;

	public static String[] texts;
	static int fadeState1;
    static int[] paths;
	static int fadeRow;
    private static int panelX;
	private static int colIndex;

    public static int screenId;

	private static BitmapFont hudSprites;
	private static Image backgroundImage;
	private static Image backgroundImage2;
	private static Image barImage2;
	private static Image markerImage;
	static Graphics altGraphics;

	public static int lastChoice = 0;

	public static int pendingAction = -1;
	private static int clipHeight;
	private static boolean clipEnabled = false;
	static int clipLeft;
	static int clipRight;
	public static int scrollOffset2 = 0;
	public static int animStep = 0;
	public static int bannerHeight;
	static int projectedX = 0;
	static int projectedY = 0;

	public static int stateCode;
	private static int frameCounter;
	private static int[] choiceIndexes = new int[2];
	public static String[] infoStrings = new String[2];
	public static int maxLevel = 10;

    public static int counter;
    protected static int cameraX;
    protected static int cameraY;

	static int currentPage = 0;

	static int cols = 8;

    static int cursorX2;
    static int cursorX3;
    static int cursorY;
    static int countA;
    static int cursorRow2 = 3;

    public static String currentName = null;
    public static int lastColumn;
    public static int currentLevel = 0;
	public static boolean sliderForward = true;
	public static int cursorDelay = 10;
    public static int maxValue = 284;
    public static int bestScore;
	public static boolean showArrow = false;
	public static int dragStartX;
	public static int dragStartY;
	public static boolean repaintPending;

	static int lastTextWidth;
	final static byte[] charSpacing;
	static byte[] colorTable;
	static byte[] offsetTable2;
    public static int gameMode2;
	static String[] labels;
	public static String[][] cellTexts;
	public static byte[][] cellFlags;
    private static byte[] alternateIcons;
    private static int gameKind;
    public static boolean swapSides;

    /**
     * backgroundImage holds two rows 14 pixels high. The clip plus the upward shift of number * 14
     * shows only row number. Flag 0x10 raises the icon by 7.
     */
    private static void drawChoiceIcon(int number, int x, int y, int n4) {
        if ((n4 & 0x10) != 0) {
            y -= 7;
        }
        screenGraphics.setClip(x, y, 21, 14);
        screenGraphics.drawImage(backgroundImage, x, y - number * 14, 0);
    }

    /**
     * Builds the two-row icon image and the 9 x 14 marker, with the two current choices stacked.
     * When gameKind is not 0, the choices are mapped through alternateIcons first. Both images
     * show choiceIndexes as they are at call time.
     */
    private static void createIcons() {
        if (gameMode2 == 2) return;
        backgroundImage = Image.createImage(21, 28);
        altGraphics = backgroundImage.getGraphics();
        if (gameKind == 0) {
            drawDigit(altGraphics, choiceIndexes[0], 0, 0);
            drawDigit(altGraphics, choiceIndexes[1], 0, 14);
        } else {
            drawDigit(altGraphics, alternateIcons[choiceIndexes[0]], 0, 0);
            drawDigit(altGraphics, alternateIcons[choiceIndexes[1]], 0, 14);
        }
        markerImage = Image.createImage(9, 14);
        // altGraphics is repointed to the marker here, so all drawing onto backgroundImage has to
        // happen before this line.
        GameCanvas.altGraphics = markerImage.getGraphics();
        GameCanvas.altGraphics.setColor(0x3a0d03);
        GameCanvas.altGraphics.setClip(0, 0, 9, 14);
        GameCanvas.altGraphics.fillRect(0, 0, 9, 14);
        if (gameKind == 0) {
            drawSmallDigit(altGraphics, choiceIndexes[0], 0, 0);
            drawSmallDigit(altGraphics, choiceIndexes[1], 0, 7);
        } else {
            drawSmallDigit(altGraphics, alternateIcons[choiceIndexes[0]], 0, 0);
            drawSmallDigit(altGraphics, alternateIcons[choiceIndexes[1]], 0, 7);
        }
    }

    /**
     * When btn is 0, the menu sprite is always used, but numStyle still chooses the layout. Styles
     * 0, 1 and 7 draw two mirrored copies; 2 pairs the sheet with an icon; 3..6 draw one copy
     * shifted by n3, flipped for 3 and 6. Other styles draw nothing.
     */
    private static void drawButton(int x, int y, int n3, int numStyle, int btn) {
        Sprite sprite;
        if (btn == 0) {
            Sprite.menuSprite.setFrame(28, false);
            sprite = Sprite.menuSprite;
        } else {
            switch (numStyle) {
                case 0:
                case 5:
                case 6:
                case 7:
                    Sprite.leftSprite.setFrame(26, false);
                    sprite = Sprite.leftSprite;
                    break;
                case 1:
                    Sprite.rightSprite.setFrame(27, false);
                    sprite = Sprite.rightSprite;
                    break;
                case 2:
                    Sprite.upSprite.setFrame(29, false);
                    sprite = Sprite.upSprite;
                    break;
                default:
                    sprite = Sprite.defaultSprite;
                    break;
            }
        }
        // Style 7 never advances the sprite frame, so that button stays still.
        if (numStyle != 7) sprite.update();
        if (numStyle == 1) {
            sprite.sheet.drawSheet(screenGraphics, x - n3, y, true, false, sprite.palette, 0);
            final BitmapFont fs = sprite.sheet;
            final Graphics ap = screenGraphics;
            final int n4 = x + n3;
            final int n5 = y;
            final boolean b = false;
            final boolean b2 = false;
            final BitmapFont fs2 = fs;
            final Graphics graphics = ap;
            final int n6 = n4;
            final int n7 = n5;
            final boolean flipX = b;
            final boolean flipY = b2;
            final int n8 = 0;

            fs2.drawSheet(graphics, n6, n7, flipX, flipY, sprite.palette, n8);
        } else if (numStyle == 0) {
            sprite.sheet.drawSheet(screenGraphics, x, y - n3, false, false, sprite.palette, 0);
            final BitmapFont fs3 = sprite.sheet;
            final Graphics ap2 = screenGraphics;
            final int n9 = x;
            final int n10 = y + n3;
            final boolean b3 = false;
            final boolean b4 = true;
            final BitmapFont fs4 = fs3;
            final Graphics graphics2 = ap2;
            final int n11 = n9;
            final int n12 = n10;
            final boolean flipX2 = b3;
            final boolean flipY2 = b4;
            final int n13 = 0;

            fs4.drawSheet(graphics2, n11, n12, flipX2, flipY2, sprite.palette, n13);
        } else if (numStyle == 7) {
            sprite.sheet.drawSheet(screenGraphics, x - 7, y - n3 - 4, false, false, sprite.palette, 0);
            final BitmapFont fs5 = sprite.sheet;
            final Graphics ap3 = screenGraphics;
            final int n14 = x + 7;
            final int n15 = y - n3 + 4;
            final boolean b5 = false;
            final boolean b6 = true;
            final BitmapFont fs6 = fs5;
            final Graphics graphics3 = ap3;
            final int n16 = n14;
            final int n17 = n15;
            final boolean flipX3 = b5;
            final boolean flipY3 = b6;
            final int n18 = 0;

            fs6.drawSheet(graphics3, n16, n17, flipX3, flipY3, sprite.palette, n18);
        } else if (numStyle == 2) {
            sprite.sheet.drawSheet(screenGraphics, x - n3, y, false, false, sprite.palette, 0);
            sprite.sheet.drawSheetIcon(screenGraphics, 0x1e, sprite.icon, x + n3, y, 0, 0);
        } else if (numStyle == 3 || numStyle == 4) {
            final BitmapFont fs7 = sprite.sheet;
            final Graphics ap4 = screenGraphics;
            final int n19 = x + ((numStyle == 3) ? (-n3) : n3);
            final int n20 = y;
            final boolean b7 = numStyle == 3;
            final boolean b8 = false;
            final BitmapFont fs8 = fs7;
            final Graphics graphics4 = ap4;
            final int n21 = n19;
            final int n22 = n20;
            final boolean flipX4 = b7;
            final boolean flipY4 = b8;
            final int n23 = 0;

            fs8.drawSheet(graphics4, n21, n22, flipX4, flipY4, sprite.palette, n23);
        } else if (numStyle == 5 || numStyle == 6) {
            final BitmapFont fs9 = sprite.sheet;
            final Graphics ap5 = screenGraphics;
            final int n24 = x;
            final int n25 = y + ((numStyle == 5) ? (-n3) : n3);
            final boolean b9 = false;
            final boolean b10 = numStyle != 5;
            final BitmapFont fs10 = fs9;
            final Graphics graphics5 = ap5;
            final int n26 = n24;
            final int n27 = n25;
            final boolean flipX5 = b9;
            final boolean flipY5 = b10;
            final int n28 = 0;

            fs10.drawSheet(graphics5, n26, n27, flipX5, flipY5, sprite.palette, n28);
        }
    }

    private static void drawSelectedButton(int x, int y, int n3, int i1) {
        drawButton(x, y, n3, i1, 1);
    }

    private static void drawScreen(int screen) {
		if (screen == 2) {
			return;
		}

		if (screen != 0) {
			drawTitleBar(163, false);
			if (GameData.stepIndex > 9 && GameData.stepIndex < 403 || GameData.stepIndex > 421 && GameData.stepIndex < 814) {
				screenGraphics.setClip(0, 0, 240, 320);
				screenGraphics.setColor(0xff6c0c);
				screenGraphics.fillRect(0, 224, 240, 24);
				screenGraphics.setColor(0);
				screenGraphics.drawRect(-1, 224, 242, 23);
			}
			if (GameData.stepIndex > 9 && GameData.stepIndex < 411) {
				updateScrollLine(55, 236, 0, 3, 382);
			}
			// Step 411 lies between the two team passes and resets the animation state before the
			// second pass.
			if ((GameData.stepIndex - 411) == 0) {
				reset();
			}
			if (GameData.stepIndex > 421) {
				updateScrollLine(55, 236, 0, 3, 382);
			}
		}
        // Screen 1 is only drawn for steps 14..397. Outside that window, steps 426..807 are drawn
        // as screen 2 and all other steps end here. Screen 2 is reached only this way, because a
        // direct request returns at the top.
        if ((GameData.stepIndex < 14 || GameData.stepIndex > 397) && screen != 0) {
            if (GameData.stepIndex <= 425 || GameData.stepIndex >= 808) {
                return;
            }
            screen = 2;
        }
        if (screen == 0) {
            if (GameData.stepIndex >= 13 && GameData.stepIndex < 90) {
				animStep++;
                int n3 = ((animStep > 2) ? 2 : animStep) * 60;
                // n3 reaches 120 within two frames, and n4 follows at animStep 47 and 48. The two
                // lines sweep in from opposite edges and later sweep back out. Once n3 equals n4,
                // nothing is drawn.
                int n4 = (animStep < 47) ? 0 : ((animStep < 49) ? ((animStep - 2 - 45 + 1) * 60) : 120);
                if (n3 != n4) {
                    screenGraphics.setColor(0xffff6200);
                    screenGraphics.drawLine(240 - n3, 145, 240 - n4, 145);
                    screenGraphics.setColor(0xffffb300);
                    screenGraphics.drawLine(n4, 153, n3, 153);
                    screenGraphics.setColor(0);
                    screenGraphics.drawLine(240 - n3, 146, 240 - n4, 146);
                    screenGraphics.drawLine(n4, 154, n3, 154);
                }
                if (animStep > 2) {
                    if (animStep < 46) {
						screenGraphics.setClip(94, 138, 52, 22);
						screenGraphics.drawImage(barImage2, 2, 138, 0);
                    }
                    if (animStep > 7 && animStep < 47) {
                        int n5;
                        // Labels slide 12 pixels per frame during animStep 8..16 and hold at 120
                        // for 17..26. They then continue at 12 pixels per frame off screen. The
                        // right label mirrors the left one.
                        if (animStep < 17) {
                            n5 = (animStep - 2 - 5) * 12;
                        } else if (animStep < 27) {
                            n5 = 120;
                        } else {
                            n5 = (animStep - 2 - 15) * 12;
                        }
						drawText(screenGraphics, labels[GameData.leftLabelIndex], n5 - 90, 142, 0, 9, 0);
						drawIcon(GameData.leftLabelIndex, n5 - 90 - 21, 128 - offsetTable2[0] - 1);
						drawText(screenGraphics, labels[GameData.rightLabelIndex], 240 - n5 + 80, 161, 0, 4, 0);
						drawIcon(GameData.rightLabelIndex, 240 - n5 + 80 + 5, 161 + (colorTable[0] - offsetTable2[0] - 14) - 1);
                    }
                }
                return;
            } else if (GameData.stepIndex == 90) {
                reset();
                return;
            } else if (GameData.stepIndex > 90) {
               drawSplitBar(212, bannerHeight + 6, 80, 0xff6c0c);
                if (animStep > 6 && animStep < 75) {
                    int n7 = animStep - 4;
					currentName = fitText(currentName, 50, 223);
					int lineCount = countLines(currentName);
                    int n10 = colorTable[2];
					// The period spreads 62 frames over the lines beyond the first two. The
					// ternary keeps a text of exactly two lines from dividing by zero.
					int n11 = 62 / (lineCount - 2 == 0 ? 1 : lineCount - 2);

                    screenGraphics.setClip(0, 214, 240, bannerHeight + 1);
					screenGraphics.setColor(0xff6c0c);
                    screenGraphics.fillRect(0, 213, 240, bannerHeight + 1);
					scrollOffset2 = 217;
                    // Once n7 passes 10, time is cut into periods of n11 frames. In each period
                    // the text slides up one pixel per frame for the first n10 frames (one line
                    // height) and then holds. With n10 = 12 and n11 = 31, n7 = 50 gives (40 % 31)
                    // + 12 = 21 pixels of scroll.
                    drawWrappedTextLines(currentName, 50, scrollOffset2 - (n7 <= 10 ? 0 : (n7 - 10) % n11 < n10 ? (n7 - 10) % n11 + ((n7 - 10) / n11) * n10 : ((n7 - 10) / n11) * n10 + n10), n10, 1, 0, 3, false, true);
                    drawFrame(5, 216 - clipHeight + 20, 0);
                }
            }
            return;
        }

        // team overview: players of one side with their markers
        int side = swapSides ? screen - 1 : 2 - screen;
        setBounds(27, 75, 185, 116);
        drawScene(side, 0, 0, 240, 320);
        // Steps since this pass began. The second pass starts 425 steps in (411 + 14), so step 440
        // gives 15.
        int n14 = (screen == 1) ? GameData.stepIndex - 14 : GameData.stepIndex - 411 - 14;
        // Centres the text line vertically on y = 236.
        int textY = 236 - (colorTable[2] - offsetTable2[2] >> 1);
        // Captions change every 12 steps: name, info, then two rating texts. The last one is held
        // until step 63.
        if (n14 >= 0 && n14 < 12) {
            drawText(screenGraphics, labels[side], 80, textY, 2, 1, 0);
        } else if (n14 >= 12 && n14 < 24) {
            drawText(screenGraphics, texts[161] + ": " + infoStrings[side], 80, textY, 2, 1, 0);
        } else if (n14 >= 24 && n14 < 36) {
            drawText(screenGraphics, texts[66 + getTileGroup(cellFlags[side][6], 6)], 80, textY, 2, 1, 0);
        } else if (n14 >= 36 && n14 < 64) {
            drawText(screenGraphics, texts[70 + getTileGroup(cellFlags[side][7], 7)], 80, textY, 2, 1, 0);
        }
        for (int i = 0; i < 11; i++) {
            final Actor actor;
            int n18 = -16 + ((actor = GameData.players[side].actors[i]).posX + 16) / 2;
            // From step 64, each player in turn is highlighted for 29 steps: steps 64..92
            // highlight player 0 and steps 93..121 player 1.
            int n19 = (n14 < 64) ? -1 : ((n14 - 64) / 29);
            projectPoint2(side, -(n18 << 5), actor.posY << 5);
            // The highlighted player's marker is flagged only on steps 0..4 of every 10, so it
            // alternates between its two frames.
            drawMarker(projectedX, projectedY, actor.type, n19 == i && ((side == 0) ? (GameData.stepIndex % 10 < 5) : ((GameData.stepIndex - 411) % 10 < 5)));
            if (n19 == i) {
                drawText(screenGraphics, texts[164 + actor.type] + texts[374] + cellTexts[side][i], 75, textY, 2, 1, 0);
            }
        }
        if (GameData.stateId - 11 > 0 && n14 < 397) {
            drawIcon(side, 51, textY - 3);
            screenGraphics.setClip(51, textY - 4, 22, 15);
            screenGraphics.setColor(0);
            screenGraphics.drawRect(51, textY - 4, 21, 14);
            drawFrame(5, 224 - clipHeight + 20, 0);
        }
    }

    private static void drawMarker(int x, int y, int number, boolean flag) {
        Sprite sprite = Sprite.markerSprite;
        if (mode == 2) {
            Sprite.upSprite.setFrame(22 + number, true);
            sprite = Sprite.upSprite;
            if (number == 0) y += 2;
        } else {
            if (number == 0) { sprite.setFrame((flag ? 1 : 6), false);
            } else if (number == 1) { sprite.setFrame((flag ? 4 : 9), false);
            } else if (number == 2) { sprite.setFrame((flag ? 3 : 8), false);
            } else { sprite.setFrame((flag ? 2 : 7), false); }
        }
        // In mode 2 only a flagged marker on screen 51 animates, and only on two frames out of
        // every four.
        if (flag && ((mode != 2) || (((frameCounter % 4) > 1) && screenId == 51))) {
            sprite.update();
        }
        sprite.sheet.drawSheet(screenGraphics, x, y, false, false, sprite.palette, 0);
    }

    /**
     * Parameters are reordered here: n is x, n2 is y, n3 selects the font, n4 holds the alignment
     * flags and n5 the tint. A null string draws nothing and returns 0.
     */
    private static int drawText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, int n5) {
        return (s == null) ? 0 : drawStyledText(graphics, s, 0, s.length(), n, n2, n4, n3, n5);
    }

	// lines are separated by '^'
	private static int countLines(String text) {
		int i = 1;
		int next = -1;
		do {
			// A '^' at index 0 ends the count as if no further '^' followed. "a^b^c" gives 3, and
			// a string without '^' gives 1.
			if ((next = text.indexOf(94, next + 1)) <= 0)
				return i;
			i++;
		} while (true);
	}

	private static void drawTicker() {
		drawTitleBar(lastChoice < 2 ? 61 : 62, false);
		lastColumn++;
		// lastColumn cycles through 0..15.
		if (lastColumn > 15) lastColumn = 0;
		String str;
		str = texts[GameData.textId];
		str = fitText(str, backgroundImage2.getWidth() + 10, 223);
		// The box is one line taller than the wrapped text.
		int i = countLines(str) + 1;
		int j = i * colorTable[2];
		if (animStep < 44) {
			drawSplitBar(255 - j + 22, j, 50, 0xff6c0c);
			if (animStep >= 44) {
				animStep = 43;
			}
		}
		// The text starts j pixels above y = 282, so longer text raises the box.
		int k = 262 - j + 20;
		drawWrappedText(str, backgroundImage2.getWidth() + 10, k, 8, 1, 1, 0, -1);
		drawFrame(5, 286 - clipHeight - j + 15, 0);
	}

	private static void drawTitleBar(int textId, boolean showButton) {
		screenGraphics.setClip(0, 0, 240, 320);
		screenGraphics.setColor(0);
		if (mode != 9) {
			screenGraphics.fillRect(0, 0, 240, 24);
			// The bottom bar is 2 pixels taller when no button is shown. In mode 9 neither bar is
			// drawn.
			screenGraphics.fillRect(0, 320 - (showButton ? 24 : 26), 240, (showButton ? 24 : 26));
		}

		if (textId != -1) {
			// These texts are right-aligned at x = 232. Others start at x = 8.
			if (textId == 62 || textId == 61 || textId == 163) {
				drawText(screenGraphics, texts[textId], 240 - 8, 313, 2, 12, 0);
			} else {
				drawText(screenGraphics, texts[textId], 8, 313, 2, 9, 0);
			}
		}
		if (textId == 62 || GameData.pauseFlag ||
			(gameMode2 == 6 && (GameData.textId == 347 || GameData.textId == 336))) {
			drawText(screenGraphics, texts[364], 8, 313, 2, 9, 0);
		}
	}

    private static void drawBanner() {
        if (GameData.stateId == 11 || GameData.stateId == 16) {
            drawTitleBar(-1, true);
        } else if (GameData.stateId == 12) {
            GameCanvas.drawTitleBar(-1, false);
        }
    }

    private static void updateSlider() {
		int n3 = 0;
		if (gameMode2 == 6) {
			n3 = 20;
		}

		showArrow = (((GameData.stateId == 0 && counter != 99) || GameData.forceShow) && (Actor.activeUnit == null || Actor.activeUnit.body.state == 0) && Actor.focusUnit != null && Actor.focusUnit.isReady() && Actor.rangeMin != Actor.rangeMax);

        if (gameMode2 == 6 && GameData.subState != 11 && GameData.subState != 29) showArrow = false;
		if (!showArrow) {
			// While hidden in state 0, the indicator is parked at the middle of the track, moving
			// forward.
			if (GameData.stateId == 0) {
				sliderForward = true;
				currentLevel = cursorDelay + 45;
			}
			return;
		}
		int n4 = hudSprites.pieceHeights[2] - 2;
		bestScore = 90;
		// Paired two-player play shrinks the track to 54 pixels, and line 470 shifts it 18 pixels
		// right, centring it in the 90-pixel bar.
		if (GameData.isPaired() && GameData.twoPlayer) bestScore -= 36;
		int n5 = Actor.rangeMax - Actor.rangeMin;
		if (n5 == 0) n5 = 1;
		// Maps the 18432-unit range onto bestScore pixels: n6 is the window width and n7 its left
		// edge. The full range -9216..9216 with bestScore 90 gives n6 = 90 and n7 = cursorDelay.
		int n6 = 18432 * bestScore / n5;
		int n7 = cursorDelay + (-9216 - Actor.rangeMin) * bestScore / n5;
		if (GameData.isPaired() && GameData.twoPlayer) n7 += 18;
		// Limits the window so it ends no later than cursorDelay + 90. If it starts left of
		// cursorDelay, the hidden part is cut from the width before the start is pinned.
		int j = (n7 + n6 <= cursorDelay + 90) ? n6 : ((cursorDelay + 90) - n7);
		if (n7 < cursorDelay) {
			j = j + n7 - cursorDelay;
			n7 = cursorDelay;
		}
		// At least 2 pixels of window stay visible, however much clamping removed.
		if (j < 2) j = 2;
		int k = (n7 - cursorDelay > 90) ? (90 + cursorDelay) : n7;
		if (GameData.stateId != 6 && GameData.stateId != 7) {
			screenGraphics.setClip(cursorDelay, maxValue - n3, hudSprites.pieceWidths[2], hudSprites.pieceHeights[2]);
			hudSprites.drawPiece(screenGraphics, 2, cursorDelay, maxValue - n3, 0);
			screenGraphics.setClip(0, 0, 240, 320);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(cursorDelay + 1, maxValue + 1 - n3, k - cursorDelay - 1, n4);
			screenGraphics.fillRect(k + j, maxValue + 1 - n3, cursorDelay + hudSprites.pieceWidths[2] - (k + j + 1), n4);
			byte pointerWidth = hudSprites.pieceWidths[4];
			hudSprites.drawPiece(screenGraphics, 4, currentLevel - (pointerWidth + 1) / 2, maxValue - 2 - n3, 0);
		}

		if (Actor.turnState != 3 && (Actor.focusUnit == null || Actor.focusUnit.phase != 4)
				|| GameData.stateId != 0 && GameData.unitKind != 10) {
			// The indicator moves 9 pixels per frame and reverses at cursorDelay and at
			// cursorDelay + 90.
			currentLevel += (sliderForward ? 9 : -9);
			if (currentLevel >= cursorDelay + 90) {
				currentLevel = cursorDelay + 90;
				sliderForward = false;
			} else if (currentLevel <= cursorDelay) {
				currentLevel = cursorDelay;
				sliderForward = true;
			}
		}
	}

    private static void drawSideMenu() {
        if (GameData.panelMode != 0) return;
        int[] n2 = { 0, 0, 0, 0 };
        int n3 = 0;
        switch (GameData.unitKind) {
            case 5: {
                if (GameData.isPaired()) {
                    n2[n3++] = 225;
                    n2[n3++] = 226;
                    n2[n3++] = 227;
                    n2[n3++] = 228;
                }
                break;
            }
            case 6: {
                n2[n3++] = 233;
                n2[n3++] = 234;
                if (GameData.isPaired()) {
                    n2[n3++] = 230;
                } else if (GameData.pendingUnit != -1) {
                    showUnit(GameData.player.actors[GameData.pendingUnit], true);
                    GameData.pendingUnit = -1;
                }
                break;
            }
            case 9: {
                n2[n3++] = 231;
                n2[n3++] = 229;
                break;
            }
        }
        if (n3 > 0) {
            // Entries stack upward so the last one ends above y = 282, with the header one line
            // above the first. Three entries put the header at 226 and the entries at 240, 254 and
            // 268.
            drawText(screenGraphics, texts[190], 4, 282 - (n3 + 1) * 14, 2, 1, 0);
            for (int i3 = 0; i3 < n3; ++i3) {
                drawText(screenGraphics, texts[n2[i3]], 4, 282 + (i3 - n3) * 14, 2, 1, 0);
            }
        }
    }

    /**
     * One-shot: the replay sprite is drawn once at the drag start, then the flag is cleared.
     */
    private static void flushPending() {
        if (repaintPending) {
            Sprite.replaySprite.viewX = dragStartX;
            Sprite.replaySprite.viewY = dragStartY;
            Sprite.replaySprite.draw(screenGraphics, cameraX, cameraY);
            Sprite.replaySprite.update();
            repaintPending = false;
        }
    }

    /**
     * Flags in n5: 4 right-aligns at x, 2 centres on x, 8 raises y by the full line height, and 16
     * raises it by half the glyph body. Font 0 always draws with tint 0. The returned width covers
     * the whole string, not just m..n.
     */
    private static int drawStyledText(Graphics app, String str, int m, int n, int x, int y, int n5, int tx, int ty) {
        if (tx == 0) {
            ty = 0;
        }
		BitmapFont font = BitmapFont.fonts[15 + tx];
		app.setClip(0, 0, 240, 320);
		font.tint = ty;
        int n10 = colorTable[tx];
        int n11 = colorTable[tx] - offsetTable2[tx];
		lastTextWidth = measureText(str, tx);
		if ((n5 & 4) != 0) {
            x -= lastTextWidth;
        } else if ((n5 & 2) != 0) {
            x -= lastTextWidth >> 1;
        }
        if ((n5 & 8) != 0) {
            y -= n10;
        } else if ((n5 & 16) != 0) {
            y -= n11 >> 1;
        }
        for (int i1 = m; i1 < n; ++i1) {
            char c;
            // '~' and '$' draw sprite frames and '|' draws a bullet instead of a glyph. None of
            // them moves x.
            if ((c = str.charAt(i1)) == '~' || c == '$' || c == '|') {
            	app.setClip(0, 0, 240, 320);
            	if (c == '|') {
                    if (!clipEnabled || ((x - 3) > clipLeft && (x - 3 + 6) < clipRight)) {
                        drawBullet(x - 2, y + 2, 0xffa400, 0xff7100);
                    }
                } else {
                    int en = (c == '~') ? 1 : 0;
                    Sprite.infoSprite.sheet.drawFrameAt(app, en != 0 ? 13 : 33, 0, x + 6 + (en != 0 ? 0 : 3), y + (en != 0 ? 9 : 2), 0, 0, 0);
                }
            } else {
                int glyph;
                if ((glyph = charIndex(c)) == -1) {
                    x += 4 + charSpacing[tx];
                } else {
                    int advance = glyphWidth(font, glyph) + charSpacing[tx];
                    // With clipping on, a glyph is drawn only if it lies wholly between clipLeft
                    // and clipRight. x still advances, so the following text keeps its position.
                    if (!clipEnabled || (x > clipLeft && x + advance < clipRight)) {
                        font.drawGlyph(app, glyph, x, y, 0, 0, 0);
                    }
                    x += advance;
                }
            }
        }

        return lastTextWidth;
    }

    /**
     * Letters and digits map through their base offsets. Any other character is looked up in the
     * table and yields -1 when absent, which callers draw as a 4-pixel gap.
     */
    private static int charIndex(char c) {
        int c2 = -1;
        if (c >= 'A' && c <= 'Z') {
            c2 = c - 'A' + upperGlyphBase;
        } else if (c >= 'a' && c <= 'z') {
            c2 = c - 'a' + lowerGlyphBase;
        } else if (c >= '0' && c <= '9') {
            c2 = c - '0' + digitGlyphBase;
        } else {
            c2 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f".indexOf(c);
        }
        return c2;
    }

    /**
     * Sums the advances and drops the trailing spacing: glyph widths 5 and 6 with spacing 1 give 5
     * + 1 + 6 + 1 - 1 = 12. Characters without a glyph, including the '~', '$' and '|' markers,
     * count as 4 plus spacing.
     */
    private static int measureText(String s, int n2) {
        int n3 = 0;
        final int length = s.length();
        final BitmapFont k = BitmapFont.fonts[15 + n2];
        for (int i = 0; i < length; ++i) {
            int c;
            if ((c = charIndex(s.charAt(i))) == -1) {
                n3 += 4 + charSpacing[n2];
            } else {
                n3 += glyphWidth(k, c) + charSpacing[n2];
            }
        }
        return n3 - charSpacing[n2];
    }

    /**
     * Each glyph has four entries in widths, with the width third, so glyph 3 reads widths[14].
     */
    private static int glyphWidth(final BitmapFont font, final int np) {
        return font.widths[np * 4 + 2];
    }
}
