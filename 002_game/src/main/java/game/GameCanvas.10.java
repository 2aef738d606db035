package game;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Moves the camera, draws the tile map through a wrapping 256 by 336 back buffer onto a 240 by 320
 * screen, and reveals paletted pages cell by cell. All state is static.
 */
public final class GameCanvas extends Canvas implements Runnable {
  public static int projX;
  public static int projY;

  public static long gameTick = 0L;
  public static int mode = 1;
  private static Graphics screenGraphics;
  static byte[][] cupBytes;
  private static Image mapImage;
  private static Image backgroundImage;
  private static boolean dirty = false;
  private static boolean clipEnabled = false;
  static byte[][][] cellGrid;
  public static byte statusBarMode = 0;
  private static int clampX;
  private static int clampY;
  protected static int cameraX;
  protected static int cameraY;
  private static int velX;
  private static int velY;
  private static int focusMode;
  private static boolean holdEnabled;
  private static boolean resetPending;
  private static Sprite cursorSprite;
  private static boolean followingSprite;
  private static int targetCamX;
  private static int targetCamY;
  private static int offsetX2;
  private static int offsetY2;
  private static int easeStep;
  private static int baseX;
  private static int baseY;
  public static boolean atTarget;
  public static int delay;
  public static boolean targetMoved;
  static byte[] pageData2;
  static Image backBuffer;
  static Graphics backBufferGraphics;
  static Image carImage;
  static Image skinImage;
  private static int lastMinX;
  private static int lastMinY;
  private static int lastMaxX;
  private static int lastMaxY;
  static boolean exitRequested;
  /**
   * Slot i is paired with slot i + 4, or with i - 4 for slots 4 to 7.
   */
  static byte[][] pageData = new byte[8][];
  static int currentPage = 0;
  static int firstPage = 0;
  static int cols = 8;
  static long nextPageTime = 0L;
  static int imageWidth;
  static int imageHeight;
  /**
   * 1400 is the 56 by 25 cell grid shared by storeSortKey, drawPage and the key lists.
   */
  static byte[] sendBufferA = new byte[1400];
  static byte[] sendBufferB = new byte[1400];
  static short[] shortBuf = new short[1400];
  static short[] sortKeysB = new short[1400];
  static int countA;
  static int countB;
  static Image[] paletteSprites;
  static int[] pixelIndices;
  static int[] paletteScale;
  static long nextEffectTime = 0L;
  static int langOffset = 0;

    public static void updateCamera(boolean snap) {
        // A pending reset forces exactly one snap, then clears itself.
        if(resetPending) {
            snap = true;
            resetPending = false;
        }

        if(focusMode == 0) {
            // If a camera actor exists, it is preferred even when its own condition failed, as
            // long as a fallback actor exists. The cast in the look-ahead depends on
            // followingSprite being true only for actors.
            if(Actor.cameraActor != null && (Actor.focusLevel > 2 || GameState.state != 0) || Actor.fallbackActor != null) {
                if(Actor.cameraActor != null) {
                    cursorSprite = Actor.cameraActor;
                } else {
                    cursorSprite = Actor.fallbackActor;
                }

                followingSprite = true;
            } else {
                cursorSprite = Sprite.player;
                followingSprite = false;
            }
        }

        if(focusMode == 0 || focusMode == 1) {
            int worldX = cursorSprite.worldX;
            int worldY = cursorSprite.worldY;
            if(focusMode == 0) {
                if(GameState.state == 5 || GameState.state == 0) {
                    worldY = clamp(worldY, -84480, 84480);
                }

                if(GameState.state == 3) {
                    // State 3 returns before the snap, easing and clamp, so the camera and
                    // baseMarker keep their values.
                    return;
                }

                // Only the clamp can change these values. targetMoved is therefore true exactly
                // when the sprite lies beyond ±84480 in state 0 or 5, and the look-ahead is then
                // skipped.
                if(worldY == cursorSprite.worldY && worldX == cursorSprite.worldX) {
                    targetMoved = false;
                } else {
                    targetMoved = true;
                }
            }

            projectBounds(worldX, worldY, 0);
            offsetX2 = projX - cursorSprite.pixelX;
            offsetY2 = projY - cursorSprite.pixelY;
            // keep the target at the screen center
            targetCamX = projX - 120;
            targetCamY = projY - 160;
            if(followingSprite && !targetMoved) {
                // look ahead in the direction the actor faces
                byte step = 20;
                // The horizontal offset is twice the vertical one (40 and 20). Directions 2 and 3
                // apply it only when motion.toggled is set; directions 6 and 7 apply it only when
                // it is not.
                Actor detail = (Actor)cursorSprite;
                switch(detail.direction) {
                case 0:
                    targetCamX -= step * 2;
                    targetCamY -= step;
                    break;
                case 1:
                    targetCamY -= step;
                    break;
                case 2:
                    targetCamX += detail.motion.toggled?step * 2:0;
                    targetCamY -= detail.motion.toggled?step:0;
                    break;
                case 3:
                    targetCamX += detail.motion.toggled?step * 2:0;
                    break;
                case 4:
                    targetCamX += step * 2;
                    targetCamY += step;
                    break;
                case 5:
                    targetCamY += step;
                    break;
                case 6:
                    targetCamX -= detail.motion.toggled?0:step * 2;
                    targetCamY += detail.motion.toggled?0:step;
                    break;
                case 7:
                    targetCamX -= detail.motion.toggled?0:step * 2;
                }
            }
        }

        if(snap) {
            // A snap makes refreshTiles redraw every visible tile. Zeroing the velocities stops
            // the reversal check from holding back the next eased step.
            exitRequested = true;
            cameraX = targetCamX;
            cameraY = targetCamY;
            velX = 0;
            velY = 0;
        } else if(focusMode == 2) {
            atTarget = false;
            // The pan moves linearly by easeStep / 256 of the offset. For example, an offset of
            // 512 after 64 steps gives base + 128. easeStep grows only while the camera moves.
            int nextX = baseX + (offsetX2 * easeStep >> 8);
            int nextY = baseY + (offsetY2 * easeStep >> 8);
            // When isOnSameSide returns true, the camera lands exactly on the target instead of
            // the interpolated point.
            if(isOnSameSide(targetCamX, targetCamY, cameraX, cameraY, nextX, nextY)) {
                cameraX = targetCamX;
                cameraY = targetCamY;
            } else if(cameraX == targetCamX && cameraY == targetCamY) {
                atTarget = true;
                // delay counts down once per call while at the target. When it runs out, either a
                // new pan starts or focusMode returns to 1; in state 1 the next call then snaps.
                if(holdEnabled && --delay <= 0) {
                    if(langOffset == 1 && GameState.state == 11) {
                        panToPoint(true, 52, 655, 6, -1);
                    } else {
                        focusMode = 1;
                        holdEnabled = false;
                        if(GameState.state == 1) {
                            resetPending = true;
                        }
                    }
                }
            } else {
                cameraX = nextX;
                cameraY = nextY;
                ++easeStep;
            }
        } else {
            // ease toward the target without reversing the current direction
            int dx = targetCamX - cameraX;
            int dy = targetCamY - cameraY;
            int stepX = dampDelta(dx, offsetX2);
            int stepY = dampDelta(dy, offsetY2);
            // A step against last frame's direction is dropped and the velocity becomes 0. A
            // reversal therefore always waits one frame before moving the other way.
            if(velX > 0 && stepX < 0 || velX < 0 && stepX > 0) {
                stepX = 0;
            }

            if(velY > 0 && stepY < 0 || velY < 0 && stepY > 0) {
                stepY = 0;
            }

            cameraX += stepX;
            cameraY += stepY;
            velX = stepX;
            velY = stepY;
        }

        // Clamping keeps the camera non-negative, and the modulo in refreshTiles depends on this.
        cameraX = clamp(cameraX, 0, clampX);
        cameraY = clamp(cameraY, 0, clampY);
        // These cameraX bands match the ones in chooseScrollTarget; change both together.
        if(cameraX < 600) {
            Sprite.baseMarker.pixelX = 48;
            Sprite.baseMarker.pixelY = 640;
        } else if(cameraX < 1392) {
            Sprite.baseMarker.pixelX = 1152;
            Sprite.baseMarker.pixelY = 1008;
        } else if(cameraX < 2184) {
            Sprite.baseMarker.pixelX = 1632;
            Sprite.baseMarker.pixelY = 112;
        } else {
            Sprite.baseMarker.pixelX = 2736;
            Sprite.baseMarker.pixelY = 480;
        }
    }

    private static int dampDelta(int delta, int limit) {
        if(Math.abs(delta) > Math.abs(limit)) {
            // A step larger than |limit| is capped at |limit| plus 1, or plus 2 when |delta| is 16
            // or more, and keeps its sign. For example, delta 40 with limit 5 gives 7, delta -10
            // with limit 3 gives -4, and delta 3 with limit 5 stays 3.
            delta = (delta < 0?-1:1) * ((Math.abs(delta) < 16?1:2) + Math.abs(limit));
        }

        return delta;
    }

    private static void refreshTiles(int camX, int camY) {
        int minCol = camX >> 4;
        int minRow = camY >> 4;
        // Columns and rows are inclusive, so an unaligned view spans 16 tiles across and 21 down.
        // The 256 by 336 back buffer holds exactly that many tiles.
        int maxCol = camX + 240 >> 4;
        int maxRow = camY + 320 >> 4;
        if(exitRequested) {
            exitRequested = false;
            drawTiles(minCol, minRow, maxCol, maxRow);
            lastMinX = minCol;
            lastMinY = minRow;
            lastMaxX = maxCol;
            lastMaxY = maxRow;
        } else {
            // redraw only the columns and rows that scrolled into view
            if(lastMinX != minCol || lastMaxX != maxCol) {
                int fromCol;
                int toCol;
                // Scrolling left draws from minCol to lastMinX - 1; any other move draws from
                // lastMaxX + 1 to maxCol. This only fills the gap when the view moved less than
                // its width since the last call, so larger jumps depend on exitRequested.
                if(lastMinX >= minCol && lastMaxX >= maxCol) {
                    fromCol = minCol;
                    toCol = lastMinX - 1;
                } else {
                    fromCol = lastMaxX + 1;
                    toCol = maxCol;
                }

                drawTiles(fromCol, minRow, toCol, maxRow);
                lastMinX = minCol;
                lastMaxX = maxCol;
            }

            if(lastMinY != minRow || lastMaxY != maxRow) {
                int fromRow;
                int toRow;
                if(lastMinY >= minRow && lastMaxY >= maxRow) {
                    fromRow = minRow;
                    toRow = lastMinY - 1;
                } else {
                    fromRow = lastMaxY + 1;
                    toRow = maxRow;
                }

                drawTiles(minCol, fromRow, maxCol, toRow);
                lastMinY = minRow;
                lastMaxY = maxRow;
            }
        }

        // the back buffer wraps around, so the visible area may be split into up to four parts
        int startX = camX % 256;
        int startY = camY % 336;
        int endX = (camX + 240) % 256;
        int endY = (camY + 320) % 336;
        // Example with camX 100: startX is 100 and endX is 340 % 256 = 84. Since endX < startX,
        // the view is drawn as 156 columns from buffer x 100 to 255, then 84 columns from buffer x
        // 0 placed at screen x 156. Start and end can never be equal, because 240 and 320 differ
        // from 256 and 336.
        if(endX > startX) {
            if(endY > startY) {
                drawBackgroundPart(startX, startY, 240, 320, 0, 0);
            } else {
                drawBackgroundPart(startX, startY, 240, 320 - endY, 0, 0);
                drawBackgroundPart(startX, 0, 240, endY, 0, 320 - endY);
            }
        } else if(endY > startY) {
            drawBackgroundPart(startX, startY, 240 - endX, 320, 0, 0);
            drawBackgroundPart(0, startY, endX, 320, 240 - endX, 0);
        } else {
            drawBackgroundPart(startX, startY, 240 - endX, 320 - endY, 0, 0);
            drawBackgroundPart(startX, 0, 240 - endX, endY, 0, 320 - endY);
            drawBackgroundPart(0, startY, endX, 320 - endY, 240 - endX, 0);
            drawBackgroundPart(0, 0, endX, endY, 240 - endX, 320 - endY);
        }

        // drawBackgroundPart leaves a narrowed clip, so the full-screen clip is restored here.
        screenGraphics.setClip(0, 0, 240, 320);
    }

    private static void drawTiles(int minCol, int minRow, int maxCol, int maxRow) {
        // The map is 180 tiles wide and stored row by row. After a row, index sits at maxCol + 1,
        // and adding 179 - maxCol + minCol moves it to minCol of the next row.
        int index = minRow * 180 + minCol;
        int rowSkip = 179 - maxCol + minCol;
        int drawY = (minRow << 4) % 336;
        int startX = (minCol << 4) % 256;
        for(int row = minRow; row <= maxRow; ++row) {
            int drawX = startX;

            for(int col = minCol; col <= maxCol; ++col) {
                // back layer, front layer, then four bit planes of flip flags
                byte backTile = pageData2[index];
                byte frontTile = pageData2[12240 + index];
                // Each flag plane has one bit per tile: bit index % 8 of byte index >> 3. That
                // makes each plane 12240 / 8 = 1530 bytes of tiles.
                byte backFlipX = pageData2[24480 + (index >> 3)];
                byte backFlipY = pageData2[24480 + (index >> 3) + 1530 + 1];
                byte frontFlipX = pageData2[24480 + (index >> 3) + 3060 + 2];
                byte frontFlipY = pageData2[24480 + (index >> 3) + 4590 + 3];
                if(backTile != -1) {
                    int transform = BitmapFont.flipTransform((backFlipX & 1 << index % 8) != 0, (backFlipY & 1 << index % 8) != 0);
                    // The back sheet is 5 tiles wide: tile 12 is at row 2, column 2, so its source
                    // is at 32, 32. The front sheet is 8 tiles wide.
                    int tileRow = (backTile & 255) / 5;
                    int srcX = (backTile & 255) - tileRow * 5 << 4;
                    int srcY = tileRow << 4;
                    backBufferGraphics.setClip(drawX, drawY, 16, 16);
                    // Without a flip, the whole sheet is drawn offset under a 16 by 16 clip.
                    // drawRegion is used only to apply a transform.
                    if(transform == 0) {
                        backBufferGraphics.drawImage(carImage, drawX - srcX, drawY - srcY, 0);
                    } else {
                        backBufferGraphics.drawRegion(carImage, srcX, srcY, 16, 16, transform, drawX, drawY, 0);
                    }
                }

                if(frontTile != -1) {
                    int transform = BitmapFont.flipTransform((frontFlipX & 1 << index % 8) != 0, (frontFlipY & 1 << index % 8) != 0);
                    int tileRow = (frontTile & 255) / 8;
                    int srcX = (frontTile & 255) - tileRow * 8 << 4;
                    int srcY = tileRow << 4;
                    backBufferGraphics.setClip(drawX, drawY, 16, 16);
                    if(transform == 0) {
                        backBufferGraphics.drawImage(skinImage, drawX - srcX, drawY - srcY, 0);
                    } else {
                        backBufferGraphics.drawRegion(skinImage, srcX, srcY, 16, 16, transform, drawX, drawY, 0);
                    }
                }

                drawX += 16;
                if(drawX >= 256) {
                    drawX -= 256;
                }

                ++index;
            }

            index += rowSkip;
            drawY += 16;
            if(drawY >= 336) {
                drawY -= 336;
            }
        }
    }

    private static void drawBackgroundPart(int srcX, int srcY, int width, int height, int destX, int destY) {
        if(GameState.state == 11) {
            screenGraphics.setClip(0, 24, 240, 272);
        } else {
            screenGraphics.setClip(0, 0, 240, 320);
        }

        screenGraphics.clipRect(destX, destY, width, height);
        // The buffer is shifted so that point srcX, srcY lands at destX, destY, and the clip keeps
        // only the requested rectangle.
        screenGraphics.drawImage(backBuffer, destX - srcX, destY - srcY, 0);
    }

    private static void initMapData() {
        int[][] layers = new int[8][];
        layers[0] = new int[3];
        layers[0][0] = 0;
        layers[0][1] = 0;
        layers[0][2] = 1;
        layers[1] = new int[297];
        layers[1][294] = 21;
        layers[1][295] = 14;
        layers[1][296] = 1;
        // Layers 1 and 5 take the upper and lower 21 by 14 blocks of backgroundImage. After the
        // 294 pixels come width, height and flag. The three-element layers are empty 0 by 0 pages,
        // and slots 3 and 7 stay null.
        backgroundImage.getRGB(layers[1], 0, 21, 0, 0, 21, 14);
        layers[2] = new int[3];
        layers[2][0] = 0;
        layers[2][1] = 0;
        layers[2][2] = 1;
        layers[4] = new int[3];
        layers[4][0] = 0;
        layers[4][1] = 0;
        layers[4][2] = 1;
        layers[5] = new int[297];
        layers[5][294] = 21;
        layers[5][295] = 14;
        layers[5][296] = 1;
        backgroundImage.getRGB(layers[5], 0, 21, 0, 14, 21, 14);
        layers[6] = new int[3];
        layers[6][0] = 0;
        layers[6][1] = 0;
        layers[6][2] = 1;
        buildPages(layers);
        setPage(0, 2);
    }

    private static void buildPages(int[][] layers) {
        int[] palette = new int[64];
        int colorCount = 0;

        int layer;
        for(layer = 0; layer < 8; ++layer) {
            if(layers[layer] != null) {
                // Width and height are stored as bytes below, so they must stay under 128 and fit
                // the 56 by 25 grid.
                readPageHeader(layers[layer]);
                // pixels as palette indices, followed by width, height and the trailing flag
                pageData[layer] = new byte[imageWidth * imageHeight + 3];
                pageData[layer][imageWidth * imageHeight] = (byte)imageWidth;
                pageData[layer][imageWidth * imageHeight + 1] = (byte)imageHeight;
                pageData[layer][imageWidth * imageHeight + 2] = (byte)layers[layer][layers[layer].length - 1];

                for(int row = 0; row < imageHeight; ++row) {
                    for(int col = 0; col < imageWidth; ++col) {
                        int color;
                        // Only alpha exactly 0 counts as transparent. High alpha values shift to
                        // negative numbers, which are still non-zero.
                        if((color = layers[layer][col + row * imageWidth]) >> 24 == 0) {
                            pageData[layer][col + row * imageWidth] = -1;
                        } else {
                            if(colorCount == 0) {
                                palette[colorCount] = color;
                                pageData[layer][col + row * imageWidth] = (byte)colorCount;
                                ++colorCount;
                            } else {
                                int slot = 0;

                                while(slot < colorCount && palette[slot] != color) {
                                    ++slot;
                                }

                                // The palette holds 64 colors. A 65th distinct color gets no slot,
                                // and its pixel keeps the array default 0, which is the first
                                // palette color.
                                if(slot < 64) {
                                    if(slot >= colorCount) {
                                        palette[slot] = color;
                                        ++colorCount;
                                    }

                                    pageData[layer][col + row * imageWidth] = (byte)slot;
                                }
                            }
                        }
                    }
                }
            }
        }

        int[] pixels = new int[pixelIndices.length];
        // Each color gets three 8 by 5 sprites, taken at x 0, 8 and 16 of its strip and indexed as
        // color * 3 + variant. This needs at least 125 pixels from loadMapResource. pixelIndices
        // and paletteScale are released afterwards, so another call needs a fresh load.
        paletteSprites = new Image[colorCount * 3];

        for(layer = 0; layer < colorCount; ++layer) {
            fillPalette(pixels, palette[layer]);
            Image strip = Image.createRGBImage(pixels, 25, 5, true);

            for(int variant = 0; variant < 3; ++variant) {
                paletteSprites[layer * 3 + variant] = Image.createImage(strip, variant * 8, 0, 8, 5, 0);
            }
        }

        pixelIndices = null;
        paletteScale = null;
    }

    private static void advancePage(boolean reverse) {
        // The current page is held for 50 ticks, but a page of zero size moves on at once.
        if(!(gameTick < nextPageTime) || imageWidth == 0 || imageHeight == 0) {
            int nextIndex = nextPageIndex();
            // Completion is reported only for pages whose trailing flag is 1.
            if(drainSortKeys(pageData[nextIndex], pageData[nextIndex][pageData[nextIndex].length - 1], reverse)) {
                nextPageTime = gameTick + 50L;
                currentPage = nextIndex;
                initSortKeys(pageData[currentPage]);
                if(reverse) {
                    currentPage -= 4;
                }
            }
        }
    }

    private static void fillPageBuffers(byte[] pageA, byte[] pageB) {
        // This also sets imageWidth and imageHeight from pageA, and the loop uses them for both
        // pages. A page and its pair must therefore share dimensions.
        initSortKeys(pageA);

        for(int row = 0; row < 25; ++row) {
            for(int col = 0; col < 56; ++col) {
                if(col < imageWidth && row < imageHeight) {
                    storeSortKey(col, row, pageA[col + row * imageWidth], sendBufferA);
                    storeSortKey(col, row, pageB[col + row * imageWidth], sendBufferB);
                } else {
                    storeSortKey(col, row, -1, sendBufferA);
                    storeSortKey(col, row, -1, sendBufferB);
                }
            }
        }
    }

    static void setPage(int first, int count) {
        nextPageTime = gameTick + 50L;
        firstPage = first;
        cols = count;
        currentPage = firstPage;
        fillPageBuffers(pageData[currentPage], pageData[currentPage + 4 < 8?currentPage + 4:currentPage - 4]);
    }

    private static void readPageHeader(int[] layer) {
        imageWidth = layer[layer.length - 3];
        imageHeight = layer[layer.length - 2];
    }

    private static void initSortKeys(byte[] page) {
        imageWidth = page[page.length - 3];
        imageHeight = page[page.length - 2];
        int nextIndex = nextPageIndex();
        byte[] nextPage;
        if((nextPage = pageData[nextIndex]) != null) {
            int width = nextPage[nextPage.length - 3];
            int height = nextPage[nextPage.length - 2];
            if(width < imageWidth) {
                width = imageWidth;
            }

            if(height < imageHeight) {
                height = imageHeight;
            }

            // The keys cover the larger of the two pages, so cells the next page leaves empty are
            // revisited and set to -1.
            countA = width * height;

            // each key packs the column in the high byte and the row in the low byte
            for(int key = 0; key < countA; ++key) {
                // Example with width 21: key 25 is column 4, row 1, stored as 0x0401.
                shortBuf[key] = (short)((key % width << 8) + (key / width & 255));
            }
        }

        byte[] pairedPage;
        if((pairedPage = pageData[nextIndex + 4 < 8?nextIndex + 4:nextIndex - 4]) != null) {
            int width = pairedPage[pairedPage.length - 3];
            int height = pairedPage[pairedPage.length - 2];
            if(width < imageWidth) {
                width = imageWidth;
            }

            if(height < imageHeight) {
                height = imageHeight;
            }

            countB = width * height;

            for(int key = 0; key < countB; ++key) {
                sortKeysB[key] = (short)((key % width << 8) + (key / width & 255));
            }
        }
    }

    private static int nextPageIndex() {
        // Wraps within the cycle: with firstPage 0 and cols 2, page 0 goes to 1 and page 1 goes
        // back to 0.
        return currentPage < firstPage + cols - 1?currentPage + 1:firstPage;
    }

    private static boolean drainSortKeys(byte[] page, int transition, boolean useB) {
        byte width = page[page.length - 3];
        byte height = page[page.length - 2];
        if(transition == 1) {
            // reveal up to 30 random cells per call; true once every cell is done
            for(int step = 0; step < 30; ++step) {
                if(useB) {
                    if(countB <= 0) {
                        // This can return true in the same call as the last reveal, when fewer
                        // than 30 keys remained.
                        return true;
                    }

                    int pick = randomInRange(0, countB - 1);
                    int col = sortKeysB[pick] >> 8 & 255;
                    int row = sortKeysB[pick] & 255;
                    if(col < width && row < height) {
                        storeSortKey(col, row, page[col + row * width], sendBufferB);
                    } else {
                        storeSortKey(col, row, -1, sendBufferB);
                    }

                    // Shifting out the picked key keeps the list dense, so each cell is revealed
                    // at most once per transition.
                    for(int i = pick + 1; i < countB; ++i) {
                        sortKeysB[i - 1] = sortKeysB[i];
                    }

                    --countB;
                } else {
                    if(countA <= 0) {
                        return true;
                    }

                    int pick = randomInRange(0, countA - 1);
                    int col = shortBuf[pick] >> 8 & 255;
                    int row = shortBuf[pick] & 255;
                    if(col < width && row < height) {
                        storeSortKey(col, row, page[col + row * width], sendBufferA);
                    } else {
                        storeSortKey(col, row, -1, sendBufferA);
                    }

                    for(int i = pick + 1; i < countA; ++i) {
                        shortBuf[i - 1] = shortBuf[i];
                    }

                    --countA;
                }
            }
        }

        return false;
    }

    private static void storeSortKey(int col, int row, int value, byte[] buffer) {
        if(value != -1) {
            int variant = randomInRange(0, 2);
            value = (variant << 8) + value;
        }

        buffer[col + row * 56] = (byte)value;
    }

    private static void drawPage(int originX, int originY, int style, byte[] cells) {
        try {
            int colStepX;
            int colStepY;
            int rowStepX;
            int rowStepY;
            if(style == 1) {
                colStepX = 8;
                colStepY = -3;
                rowStepX = 6;
                rowStepY = 2;
            } else if(style == 2) {
                colStepX = 8;
                colStepY = -3;
                rowStepX = 3;
                rowStepY = 3;
            } else {
                colStepX = 6;
                colStepY = 2;
                rowStepX = -3;
                rowStepY = 3;
            }

            int rowX = originX;
            int rowY = originY;

            for(int row = 0; row < 25; ++row) {
                int x = rowX;
                int y = rowY;

                for(int col = 0; col < 56; ++col) {
                    byte cell;
                    if((cell = cells[col + row * 56]) != -1) {
                        // x only grows along a row, since colStepX is 6 or 8. Once x reaches 240,
                        // the rest of the row is skipped.
                        if(x + 8 >= 0 && y + 24 < 320) {
                            if(x >= 240 || y + 5 < 24) {
                                break;
                            }

                            if(style == 1) {
                                screenGraphics.drawImage(paletteSprites[((cell & 255) >> 0) * 3 + 1], x, y, 20);
                            } else {
                                screenGraphics.drawImage(paletteSprites[((cell & 255) >> 0) * 3 + ((cell & 3584) >> 8)], x, y, 20);
                            }
                        }
                    }

                    x += colStepX;
                    y += colStepY;
                }

                rowX += rowStepX;
                rowY += rowStepY;
            }

        } catch (Exception e) {
        }
    }

    private static void loadMapResource(String name) throws Exception {
        DataInputStream stream;
        (stream = new DataInputStream(name.getClass().getResourceAsStream(new StringBuffer().append("/RF08").append(name).toString()))).skipBytes(8);
        int width = readInt(stream);
        int height = readInt(stream);
        stream.skipBytes(10);
        stream.readUnsignedByte();
        int colorCount;
        int remaining = (colorCount = stream.readUnsignedByte()) - 1;
        int mask = 1;
        int shift = 0;

        // bits needed for a color index
        while(remaining != 0) {
            remaining >>= 1;
            mask <<= 1;
            ++shift;
        }

        mask -= 1;
        int[] levels = new int[colorCount];
        int maxLevel = 0;

        // Alpha 0 marks a palette entry as transparent; otherwise its green channel is its level.
        for(int i = 0; i < colorCount; ++i) {
            int argb = readIntLE(stream);
            int level;
            if((argb >> 24 & 255) == 0) {
                level = -1;
            } else {
                level = (argb & '\uff00') >> 8;
                if(maxLevel < level) {
                    maxLevel = level;
                }
            }

            levels[i] = level;
        }

        paletteScale = new int[colorCount];

        for(int i = 0; i < colorCount; ++i) {
            if(levels[i] == -1) {
                paletteScale[i] = -1;
            } else {
                // The brightest level maps to 256. Level 128 with a maximum of 255 gives 128.
                paletteScale[i] = (levels[i] << 8) / maxLevel;
            }
        }

        stream.skipBytes(4);
        int pos = 0;
        int total = width * height;
        pixelIndices = new int[total];

        // run-length data: high bits hold the extra repeat count, low bits the color index
        while(pos < total) {
            int packed = stream.readUnsignedByte() & 255;
            // The loop runs repeat + 1 times. With shift 3, byte 26 gives repeat 3 and index 2,
            // which writes four pixels of index 2.
            for(int repeat = packed >> shift; repeat-- >= 0; pixelIndices[pos++] = packed & mask);
        }

        stream.close();
    }

    private static void fillPalette(int[] pixels, int color) {
        for(int i = 0; i < pixels.length; ++i) {
            int scale;
            if((scale = paletteScale[pixelIndices[i]]) != -1) {
                // Red and blue are scaled together under mask 0xFF00FF, and green is scaled on its
                // own. With scale at most 256, each product stays inside its own 16-bit lane.
                // Alpha is forced to 255. Example: 0xFF8040 at scale 128 becomes 0x7F4020.
                pixels[i] = -16777216 | ((color & 16711935) * scale >> 8 & 16711935) | ((color & '\uff00') * scale >> 8 & '\uff00');
            } else {
                pixels[i] = 0;
            }
        }
    }

    private static void chooseScrollTarget() {
        // A failed random try in the upper branch sets no timer, so the next call tries again.
        if(gameTick < nextEffectTime) {
            return;
        }

        if(GameState.state <= 11 && cameraY + 320 < 393) {
            Sprite.ambientEffect.pixelX = randomInRange(cameraX, cameraX + 240 - 1);
            Sprite.ambientEffect.pixelY = randomInRange(cameraY, cameraY + 320 - 1);
            unprojectPoint(Sprite.ambientEffect.pixelX, Sprite.ambientEffect.pixelY);
            if(-528 < projX && projX < 528 && -672 < projY && projY < -426) {
                nextEffectTime = gameTick + randomInRange(1, 5);
                Sprite.ambientEffect.startAnimation(0, true);
                return;
            }
        } else {
            int first;
            int count;
            if(GameState.state == 11) {
                first = 0;
                count = 3;
            } else if(cameraX < 600) {
                first = 24;
                count = 8;
            } else if(cameraX < 1392) {
                first = 3;
                count = 9;
            } else if(cameraX < 2184) {
                first = 18;
                count = 6;
            } else {
                first = 12;
                count = 6;
            }

            // Entries are x, y pairs. The ranges 0-2, 3-11, 12-17, 18-23 and 24-31 need at least
            // 64 values.
            int pick = randomInRange(first, first + count - 1);
            Sprite.ambientEffect.pixelX = effectPositions[pick * 2 + 0];
            Sprite.ambientEffect.pixelY = effectPositions[pick * 2 + 1];
            nextEffectTime = gameTick + randomInRange(1, 5);
            Sprite.ambientEffect.startAnimation(0, true);
        }
    }

}
