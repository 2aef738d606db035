import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

// Rutinas de estado: jugador, efectos, colisión de pista y cola de objetos.
public class GameCanvas2 extends Canvas implements Runnable, PlayerListener {
   private final int[] buttonAreas = new int[]{5898300, (this.getWidth() - 90) - 16 << 16 | 60, 4587610, (this.getWidth() - 70) - 16 << 16 | 90, 5898366, (this.getWidth() - 90) - 16 << 16 | 126};
   private static final int PLAYER_HALF_HEIGHT = 24;
   private static final int PLAYER_HALF_WIDTH = 8;
   private static final int DEFAULT_MAX_SPEED = 1536;
   private static final int TRICK_SPIN_PHASE2_THRESHOLD = 75;
   private static final int TRICK_SPIN_PHASE3_THRESHOLD = 90;
   private static final int TRICK_SPIN_PHASE4_THRESHOLD = 105;
   private static final int TRICK_SPIN_FRAME_STEP = 8;
   private static Image backImage;
   private static String[] db = new String[]{"en", "de", "fr", "es", "it"};
   public static int selection = GameCanvas2.defaultSelection;

   public boolean[] keyStates = new boolean[11];
   public String[] messages = new String[2];
   public boolean active = false;

   public static int frameDelay = 18;
   public int frameCounter = 1;
   public static final int[] dirOrder = new int[]{0, 5, 3, 6, 2, 7, 1, 4};
   private int comboCount = 0;

   public int maxSpeed = DEFAULT_MAX_SPEED;

   private int[] velocity = new int[2];

   public int pauseTimer;
   public static int heading;
   public int countdown3;
   public int flickerTimer;
   public int bombs;
   public int bonusTimer;

   public static int[] state2 = new int[16];
   // 10 speed
   // 11 speed2
   // 12 orientation (dir)

   public static boolean gameOver;
   public static boolean bossDefeated2;
   private static boolean hasKey;
   public static boolean isJumping;
   public static boolean fullscreen;
   public static boolean crashing;
   public static boolean boosting;
   public static boolean disabled;
   public static boolean flagN;
   private static boolean bouncing;
   private static boolean hasEnded;

   private boolean[] contactFlags = new boolean[4];
   private byte[] mapTileIds;
   private byte[] blockTypes; // 1, 2 and 3 select how the tile angle is mirrored
   private byte[] solidFlags;
   public boolean[] collected;
   public boolean[] skipped;
   private int[][] effects = new int[30][10]; // 30 slots, 10 values each
   public boolean airborne;
   public static int[][][] animData;
   private int mapRows;
   public int moveMode = -1;
   public int levelIndex = 0;
   public int difficulty = 0;
   public static int[] audioStates;
   private byte[] loadBuffer;
   private byte[][] actData = new byte[4][];
   private int[] frameLengths;

   public byte[][] mapTiles;

   private static boolean isCheckpointed;
   public boolean movedRecently;
   public int bossPhase2;
   public int animTick = 0;
   private int blinkCount = 0;
   private int deathTimer = 0;
   private boolean isInputLocked = false;
   private boolean isInputReady = false;
   private int fadeStart;
   private int fadeEnd;
   private int fadeDelay;
   private byte[] settings = new byte[4];
   private int lastSprite = -1;
   public boolean playerHidden = false;

   private int getSurfaceAngle(int x, int y) {
      if (x < 0) {
         x = 0;
      }

      if (y < 0) {
         y = 0;
      }

      // Each tile is 16x16 cells of 16 units, so x >> 4 >> 4 picks the map tile and the low 4 bits
      // of x >> 4 pick the cell. A tile's block is 512 bytes, two bytes per cell, and this reads
      // the odd byte. Example: x=300, y=40 gives tile column 1, cell (2,2), offset (2 + 32) * 2 +
      // 1 = 69 within the tile. Rows wrap on mapRows, and negative inputs were clamped above so
      // the shifts stay non-negative.
      int actIndex = (this.mapTiles[(y >> 4 >> 4) % this.mapRows][x >> 4 >> 4] << 9) + ((x >> 4 & 0xF) + ((y >> 4 & 0xF) << 4) << 1) + 1;
      if (this.solidFlags[actIndex >> 1] == 1) {
         // A solid flag of 1 means the cell has no surface angle, so callers get -1 instead of an
         // angle.
         return -1;
      } else {
         int a = this.loadBuffer[actIndex];
         // Java bytes are signed, so values above 127 arrive negative and are lifted back into
         // 0..255.
         if (a < 0) {
            a += 256;
         }

         a += this.mapTileIds[actIndex >> 1] << 8;
         a = this.lookupTileKind(a);
         // This rescales a 0..255 value to 0..359 degrees, so 128 becomes 180 and 255 becomes 360.
         a = a * 360 / 255;
         if (this.blockTypes[actIndex >> 1] != 1) {
            if (this.blockTypes[actIndex >> 1] == 2) {
               // Block types 1, 2 and 3 mirror the angle in different ways. Type 2 gives 540 - a,
               // so 90 becomes 450, which the final modulo turns into 90.
               a = 540 - a;
            } else if (this.blockTypes[actIndex >> 1] == 3) {
               a = 540 - a;
               a %= 360;
               a = 360 - a;
            }
         } else {
            a = 360 - a;
         }

         // On a flat or vertical cell the angle comes from the current heading, snapped to the
         // nearest multiple of 90, rather than from the tile.
         if (a % 90 == 0) {
            if (heading == 62) {
               return 90;
            }

            // Example: heading 100 gives (100 - 22 + 45) / 90 = 1, so the angle is 90.
            a = Math.abs((heading - 22 + 45) / 90) * 90;
            if (heading == 44) {
               a = 0;
            }
         }

         // Negative results stay negative, because Java's % keeps the sign of the left operand.
         a %= 360;
         return a;
      }
   }

   public final void drawPlayer() {
      if (playerHidden) {
         return;
      }
      if (flickerTimer > 0) {
         --flickerTimer;
      }
      // odd ticks skip drawing so the player blinks
      if ((flickerTimer & 1) == 1) {
         return;
      }
      // -------------------------------
      // draw player
      // -------------------------------
      int orientation = dirOrder[0];
      // This turns the heading into a screen angle in the range 0..359. A heading of 90 gives 90,
      // and a heading of 0 gives 180.
      int dirAngle = (540 - heading) % 360;

      if (state2[12] == 1) {
         orientation = dirOrder[4];
      }

      // state2[11] is an animation accumulator. Wrapping it here keeps the later divisions by
      // maxSpeed from growing without bound.
      state2[11] = state2[11] % 92160;
      int shadowOffsetX = 0;
      int shadowOffsetY = 0;
      int drawX = getPlayerX();
      int drawY = getPlayerY();
      int spriteRotation = 33;
      int surface = 1;
      int frame;
      // The branches are checked in priority order, so only the first matching state picks the
      // frame. Several of them clear their one-shot flag after a single draw.
      if (gameOver) {
         frame = 28;
      } else if (bossDefeated2 && crashing) {
         orientation = state2[12] == 1 ? dirOrder[0] : dirOrder[4];
         drawY -= 5;
         frame = 26;
      } else if (pauseTimer > 0) {
         --pauseTimer;
         frame = 11;
      } else if (fullscreen) {
         orientation = dirOrder[4];
         frame = 35 + (this.frameCounter >> 1) % 2;
         fullscreen = false;
      } else if (isJumping) {
         if ((this.frameCounter >> 1) % 5 < 3) {
            orientation = dirOrder[0];
            frame = 32 + (this.frameCounter >> 1) % 4;
         } else {
            orientation = dirOrder[4];
            frame = 36 - (this.frameCounter >> 1) % 4;
         }

         isJumping = false;
      } else if (boosting && crashing) {
         shadowOffsetX = 0;
         if (crashing && heading == 270) {
            shadowOffsetX -= 16;
         }

         drawX += shadowOffsetX;
         // The frame advances one step for every 4 * maxSpeed units of state2[11]. With maxSpeed
         // 1536 that is one step per 6144 units.
         frame = 6 + state2[11] / this.maxSpeed / 4 % 5;
      } else if (hasKey) {
         drawY -= 5;
         frame = 25 + frameCounter / 2 % 2;
      } else if (disabled) {
         frame = isCheckpointed ? 29 : 27;
      } else if (boosting && !crashing) {
         shadowOffsetX += -16 + sin(dirAngle) * 16 / 100;
         shadowOffsetY += -15 - cos(dirAngle) * 15 / 100;
         drawX += shadowOffsetX;
         drawY += shadowOffsetY;
         spriteRotation = 20;
         frame = 6 + state2[11] / this.maxSpeed / 4 % 4;
      } else if (flagN) {
         frame = 22;
         flagN = false;
      } else if (bouncing) {
         frame = 5;
         bouncing = false;
      } else if (comboCount > 0) {
         frame = 37 + frameCounter / 4 % 4;
      } else if (state2[10] == 0 && !crashing) {
         if (movedRecently) {
            orientation = bossPhase2 == 1 ? dirOrder[0] : dirOrder[4];
            frame = 23 + animTick / 8 % 2;
         } else if (!airborne && (heading <= 22 || heading >= 338) && (!isOpenCell(getPlayerX() + 12, getPlayerY()) && !isOpenCell(getPlayerX() + 12, getPlayerY() + 16) || !isOpenCell(getPlayerX() - 12, getPlayerY()) && !isOpenCell(getPlayerX() - 12, getPlayerY() + 16))) {
            orientation = !isOpenCell(getPlayerX() + 12, getPlayerY()) && !isOpenCell(getPlayerX() + 12, getPlayerY() + 16) ? dirOrder[0] : dirOrder[4];
            frame = 23 + animTick / 8 % 2;
         } else if (animTick < TRICK_SPIN_PHASE2_THRESHOLD) {
            frame = 0;
         } else if (animTick < TRICK_SPIN_PHASE3_THRESHOLD) {
            frame = 1;
         } else if (animTick < TRICK_SPIN_PHASE4_THRESHOLD) {
            frame = 2;
         } else {
            frame = 3 + (animTick / TRICK_SPIN_FRAME_STEP) % 2;
         }
      } else if (!crashing && (state2[14] == 2 && state2[10] > 0 && state2[12] == 1 || state2[14] == 1 && state2[10] < 0 && state2[12] == 0)) {
         orientation = state2[12] == 0 ? dirOrder[4] : dirOrder[0];
         frame = 30 + state2[11] / this.maxSpeed / 4 % 2;
      } else {
         // pick the 45-degree sector of the heading
         int sector;
         // The loop stops at the first 45-degree sector that holds dirAngle, with sector
         // boundaries at 23 plus multiples of 45. It never goes past 7, so an angle below 23 ends
         // up in sector 7.
         for (sector = 0; sector < 7 && (sector * 45 + 23 >= dirAngle || (sector + 1) * 45 + 23 < dirAngle); ++sector) {
         }

         orientation = this.chooseFrame(sector);
         // Odd sectors are the diagonals. They use sprite set 151, and even sectors use 152.
         surface = sector % 2;
         spriteRotation = 20;
         if (Math.abs(state2[10]) < this.maxSpeed && !hasEnded) {
            frame = surface == 1 ? 12 + state2[11] / this.maxSpeed / 4 % 6 : state2[11] / this.maxSpeed / 4 % 6;
         } else {
            frame = surface == 1 ? 18 + state2[11] / this.maxSpeed / 4 % 4 : 6 + state2[11] / this.maxSpeed / 4 % 4;
         }

         int offsetX = animData[surface == 1 ? 151 : 152][frame][2] >> 1;
         int offsetY = animData[surface == 1 ? 151 : 152][frame][3] >> 1;
         // sin and cos appear to return values scaled by 100. This offset shifts the sprite so it
         // rotates around its centre.
         offsetX = -offsetX + sin(dirAngle) * offsetX / 100;
         offsetY = -offsetY - cos(dirAngle) * offsetY / 100;
         shadowOffsetX += offsetX;
         shadowOffsetY += offsetY;
         drawX += shadowOffsetX;
         drawY += shadowOffsetY;
      }

      // draw the rider sprite
      int spriteId = surface == 1 ? 151 : 152;
      drawAnimatedTile(drawX, drawY, spriteId, frame, orientation, spriteRotation);
      hasEnded = false;
      if (comboCount > 0) {
         --comboCount;
      }

      // animTick counts only while the player stands still and is not crashing. The idle frames
      // are timed from it.
      animTick = state2[10] == 0 && !crashing ? animTick + 1 : 0;
      int rX = -16 + sin(dirAngle) * 16 / 100;
      int rY = -16 - cos(dirAngle) * 16 / 100;
      // trail effects or bonus sprite
      if (countdown3 > 0) {
         if (frameCounter % 2 == 0) {
            // no sprite offset: effect just above the player
            if (shadowOffsetX == 0 && shadowOffsetY == 0) {
               addEffect(getPlayerX(), getPlayerY() - 18, 0);
            } else {
               addEffect(getPlayerX() + rX + 16, getPlayerY() + rY + 16, 0);
            }
         }
      } else if (bonusTimer > 0) {
         int bonusX;
         int bonusY;
         if (rX == 0 && rY == 0) {
            bonusX = getPlayerX() + shadowOffsetX;
            bonusY = getPlayerY() - 18 + shadowOffsetY;
         } else {
            bonusX = getPlayerX() + rX + 16;
            bonusY = getPlayerY() + rY + 16;
         }

         if (boosting && crashing && dirAngle == 254) {
            bonusX += 16;
            bonusY -= 8;
         }

         drawSpriteAt(109, 48, 48 * (this.frameCounter % 2), 48, 48, dirOrder[0], bonusX, bonusY - 4);
      }

   }

   /**
    * This maps a 45-degree sector to a sprite orientation, with a separate table for each facing
    * in state2[12]. An index of 8 or more reuses the last orientation chosen.
    */
   private int chooseFrame(int heading_and_speed) {

      int a;
      if (state2[12] == 1) {
         int[] c = new int[]{dirOrder[5], dirOrder[5], dirOrder[4], dirOrder[4], dirOrder[7], dirOrder[7], dirOrder[6], dirOrder[6]};
         a = heading_and_speed < 8 ? c[heading_and_speed] : this.lastSprite;
      } else {
         int[] c = new int[]{dirOrder[2], dirOrder[1], dirOrder[1], dirOrder[0], dirOrder[0], dirOrder[3], dirOrder[3], dirOrder[2]};
         a = heading_and_speed < 8 ? c[heading_and_speed] : this.lastSprite;
      }

      this.lastSprite = a;
      return a;
   }

   /**
    * The effect goes into the first free slot. If all 30 slots are in use, it is silently dropped.
    */
   private void addEffect(int x, int y, int modeId) {
      for (int slot = 0; slot < this.effects.length; ++slot) {
         if (this.effects[slot][0] == 0) {
            this.effects[slot][0] = 1;
            this.effects[slot][1] = modeId;
            this.effects[slot][2] = x;
            this.effects[slot][3] = y;
            this.effects[slot][5] = 0;
            break;
         }
      }

   }

   public final void updateEffects() {
      for (int i = 0; i < this.effects.length; ++i) {
         if (this.effects[i][0] == 1) {
            if (this.effects[i][1] == 0) {
               ++this.effects[i][5];
               // A mode 0 effect lasts about 61 updates. After that its slot is freed.
               if (this.effects[i][5] > 60) {
                  this.effects[i][5] = 0;
                  this.effects[i][0] = 0;
               }
            }
         }
      }

   }

   public final void drawEffects() {
      for (int i = 0; i < this.effects.length; ++i) {
         if (this.effects[i][0] == 1) {
            if (this.effects[i][1] == 0) {
               drawSpriteAt(109, 0, 48 * (this.effects[i][5] / 4 % 2), 48, 48, dirOrder[0], this.effects[i][2], this.effects[i][3]);
            }
         }
      }

   }

   /**
    * Each 7-byte record has x (2 bytes), y (2 bytes), a parameter, a type and a count. Row types
    * expand to count + 1 objects, and all other types take one. frameLengths maps each record to
    * its first object index, which is used for the collected and skipped flags.
    */
   private void buildTrackIndex() {
      int trackRaw = 0;
      if (this.levelIndex > 3) {
         this.levelIndex = 3;
      }

      int j = 0;

      for (j = 0; j < this.actData[this.levelIndex].length / 7; ++j) {
         byte type = this.actData[this.levelIndex][j * 7 + 5];
         if (0 == type || 1 == type || 63 == type || 64 == type || 65 == type || 66 == type || 67 == type || 68 == type || 69 == type) {
            ++trackRaw;
            trackRaw += this.actData[this.levelIndex][j * 7 + 6];
         } else {
            ++trackRaw;
         }
      }

      this.frameLengths = new int[trackRaw];
      // The 20 extra entries leave some headroom beyond the objects that were counted.
      this.collected = new boolean[trackRaw + 20];
      this.skipped = new boolean[trackRaw + 20];
      int trackRawIndex = 0;

      for (j = 0; j < this.actData[this.levelIndex].length / 7; ++j) {
         // frameLengths has one entry per object, but only the first entries, one per record, are
         // filled in here.
         this.frameLengths[j] = trackRawIndex;
         byte type = this.actData[this.levelIndex][j * 7 + 5];
         if (0 == type || 1 == type || 63 == type || 64 == type || 65 == type || 66 == type || 67 == type || 68 == type || 69 == type) {
            for (int k = 0; k < this.actData[this.levelIndex][j * 7 + 6] + 1; ++k) {
               ++trackRawIndex;
            }
         } else {
            ++trackRawIndex;
         }
      }

   }

   public final boolean isOutOfRange(int[] entityTable) {
      if (entityTable[2] - audioStates[0] < this.fadeStart) {
         return true;
      }
      if (entityTable[2] - audioStates[0] > this.fadeEnd) {
         return true;
      }
      if (Math.abs(entityTable[3] - audioStates[1]) > this.fadeDelay) {
         return true;
      }
      return false;
   }

   /**
    * blinkCount and deathTimer are two cursors into the records, which are ordered by x. The
    * forward pass queues records that come into range on the right and moves the left cursor past
    * the records that have left. The backward pass does the opposite. Any index error simply
    * cancels the forward request.
    */
   public final void scanTrack() {
      int trackLength = this.actData[this.levelIndex].length / 7;

      try {
         int indexB;

         // scrolling forward
         if (this.isInputLocked) {
            // Both cursors start from the lower of the two positions, so no record between them is
            // skipped.
            if (this.blinkCount < this.deathTimer) {
               this.deathTimer = this.blinkCount;
            } else {
               this.blinkCount = this.deathTimer;
            }

            int deathOffset = this.deathTimer * 7;
            indexB = this.blinkCount * 7;

            while (true) {
               int objectX = (this.actData[this.levelIndex][deathOffset + 0] & 255) << 8 | this.actData[this.levelIndex][deathOffset + 1] & 255;
               if (objectX - audioStates[0] > this.fadeEnd) {
                  break;
               }

               int objectY = (this.actData[this.levelIndex][deathOffset + 2] & 255) << 8 | this.actData[this.levelIndex][deathOffset + 3] & 255;
               // A record is queued only if its y lies within fadeDelay and its first object has
               // not been collected.
               if (Math.abs(objectY - audioStates[1]) < this.fadeDelay
                     && !this.collected[this.frameLengths[this.deathTimer]]) {
                  this.queueObject(this.deathTimer);
               }

               ++this.deathTimer;
               deathOffset += 7;
               // The cursor is clamped to the last record. Because of that, the last record can be
               // looked at again on later scans.
               if (this.deathTimer >= trackLength) {
                  this.deathTimer = trackLength - 1;
                  break;
               }
            }

            this.isInputLocked = false;

            while (true) {
               int objectX = (this.actData[this.levelIndex][indexB + 0] & 255) << 8 | this.actData[this.levelIndex][indexB + 1] & 255;
               if (objectX - audioStates[0] >= this.fadeStart) {
                  break;
               }

               ++this.blinkCount;
               indexB += 7;
               if (this.blinkCount >= trackLength) {
                  this.blinkCount = trackLength - 1;
                  break;
               }
            }
         }

         // scrolling backward
         if (this.isInputReady) {
            // When scrolling backward, both cursors start from the higher position.
            if (this.blinkCount > this.deathTimer) {
               this.deathTimer = this.blinkCount;
            } else {
               this.blinkCount = this.deathTimer;
            }

            int deathOffset = this.deathTimer * 7;
            indexB = this.blinkCount * 7;

            while (true) {
               int objectX = (this.actData[this.levelIndex][deathOffset + 0] & 255) << 8 | this.actData[this.levelIndex][deathOffset + 1] & 255;
               if (objectX - audioStates[0] < this.fadeStart) {
                  break;
               }

               int objectY = (this.actData[this.levelIndex][deathOffset + 2] & 255) << 8 | this.actData[this.levelIndex][deathOffset + 3] & 255;
               if (Math.abs(objectY - audioStates[1]) < this.fadeDelay
                     && !this.collected[this.frameLengths[this.deathTimer]]) {
                  this.queueObject(this.deathTimer);
               }

               --this.deathTimer;
               deathOffset -= 7;
               if (this.deathTimer < 0) {
                  this.deathTimer = 0;
                  break;
               }
            }

            this.isInputReady = false;

            while (true) {
               int objectX = (this.actData[this.levelIndex][indexB + 0] & 255) << 8 | this.actData[this.levelIndex][indexB + 1] & 255;
               if (objectX - audioStates[0] <= this.fadeEnd) {
                  break;
               }

               --this.blinkCount;
               indexB -= 7;
               if (this.blinkCount < 0) {
                  this.blinkCount = 0;
                  break;
               }
            }
         }
      } catch (Exception e) {
         this.isInputLocked = false;
      }

   }

   /**
    * This expands a record into one 25-int item per object and passes each to insertSlot. Row
    * records are skipped when their last object is out of the horizontal window.
    */
   private void queueObject(int trackId) {
      int slot_size = 1;
      int trackIndex = trackId * 7;
      int objectType = this.actData[this.levelIndex][trackId * 7 + 5] & 255;
      // Field 6 is an extra count only for these row types. For every other type it is kept as the
      // item parameter in newItem[4].
      if (0 == objectType || 1 == objectType || 63 == objectType || 64 == objectType || 65 == objectType || 66 == objectType || 67 == objectType || 68 == objectType || 69 == objectType) {
         slot_size = 1 + this.actData[this.levelIndex][trackIndex + 6];
         int objectX = (this.actData[this.levelIndex][trackIndex + 0] & 255) << 8 | this.actData[this.levelIndex][trackIndex + 1] & 255;
         if (slot_size != 1) {
            // x of the last object in the row
            switch (this.actData[this.levelIndex][trackIndex + 5]) {
               case 0:
                  objectX += (slot_size - 1) * 24;
                  break;
               case 1:
               // Type 1 and types 68 and 69 step only in y, so their x does not change.
               default:
                  break;
               case 63:
                  objectX -= (slot_size - 1) * 16;
                  break;
               case 64:
               case 66:
                  objectX += (slot_size - 1) * 16;
                  break;
               case 65:
               case 67:
                  objectX += (slot_size - 1) * 32;
            }

            if (objectX - audioStates[0] < this.fadeStart) {
               return;
            }

            if (objectX - audioStates[0] > this.fadeEnd) {
               return;
            }
         }
      } else if (objectType == 41 || objectType == 86 || objectType == 57 || objectType == 40 || objectType == 39 || objectType == 10 || objectType == 35) {
         int objectX = (this.actData[this.levelIndex][trackIndex + 0] & 255) << 8 | this.actData[this.levelIndex][trackIndex + 1] & 255;
         // These types are queued only when their x is outside the window between -48 and 288 from
         // the camera.
         if (objectX - audioStates[0] > -48 && objectX - audioStates[0] < 288) {
            return;
         }
      }

      for (int slot = 0; slot < slot_size; ++slot) {
         int[] newItem = new int[25];
         // Objects that are already skipped or collected are left out. Setting collected below
         // stops the same object from being queued twice.
         if (!this.skipped[this.frameLengths[trackId] + slot] && !this.collected[this.frameLengths[trackId] + slot]) {
            newItem[0] = 1;
            newItem[1] = this.actData[this.levelIndex][trackIndex + 5] & 255;
            newItem[2] = (this.actData[this.levelIndex][trackIndex + 0] & 255) << 8 | this.actData[this.levelIndex][trackIndex + 1] & 255;
            newItem[3] = (this.actData[this.levelIndex][trackIndex + 2] & 255) << 8 | this.actData[this.levelIndex][trackIndex + 3] & 255;
            newItem[8] = (this.actData[this.levelIndex][trackIndex + 0] & 255) << 8 | this.actData[this.levelIndex][trackIndex + 1] & 255;
            newItem[9] = (this.actData[this.levelIndex][trackIndex + 2] & 255) << 8 | this.actData[this.levelIndex][trackIndex + 3] & 255;
            if (slot_size != 1) {
               switch (this.actData[this.levelIndex][trackIndex + 5]) {
                  case 0:
                     newItem[2] += slot * 24;
                     newItem[8] += slot * 24;
                     break;
                  case 1:
                     newItem[3] += slot * 24;
                     newItem[9] += slot * 24;
                     break;
                  case 63:
                     newItem[2] -= slot * 16;
                     newItem[8] -= slot * 16;
                     newItem[3] += slot * 16;
                     newItem[9] += slot * 16;
                     break;
                  case 64:
                     newItem[2] += slot * 16;
                     newItem[8] += slot * 16;
                     newItem[3] += slot * 16;
                     newItem[9] += slot * 16;
                     break;
                  // Type 65 deliberately falls through to 69, so it steps 32 in both x and y,
                  // while 69 steps only in y.
                  case 65:
                     newItem[2] += slot * 32;
                     newItem[8] += slot * 32;
                  case 69:
                     newItem[3] += slot * 32;
                     newItem[9] += slot * 32;
                     break;
                  case 66:
                     newItem[2] += slot * 16;
                     newItem[8] += slot * 16;
                     break;
                  case 67:
                     newItem[2] += slot * 32;
                     newItem[8] += slot * 32;
                     break;
                  case 68:
                     newItem[3] += slot * 16;
                     newItem[9] += slot * 16;
               }
            }

            newItem[4] = this.actData[this.levelIndex][trackIndex + 6] & 255;
            newItem[19] = this.actData[this.levelIndex][trackIndex + 4] & 255;
            newItem[20] = this.frameLengths[trackId] + slot;
            newItem[22] = this.frameLengths[trackId];
            // When settings[0] is 0 or 1, some enemy types are filtered out. The return ends the
            // whole row, not just the current slot.
            if (settings[0] == 0) {
               if (newItem[1] == 41 || newItem[1] == 86 || newItem[1] == 57 || newItem[1] == 40 || newItem[1] == 39) {
                  return;
               }
            } else if (settings[0] == 1 && (newItem[1] == 40 || newItem[1] == 39)) {
               return;
            }

            this.collected[this.frameLengths[trackId] + slot] = true;
            this.insertSlot(newItem);
         }
      }

   }

   /**
    * The player dies when contact is lost without a solid cell overhead. In move modes 2 and 4
    * both top corners must be passable; in the other modes either one is enough. If neither branch
    * condition holds, the player dies outright.
    */
   public final void checkOffTrack() {
      if ((!this.contactFlags[0] || !this.contactFlags[3]) && (crashing && !this.airborne || !this.contactFlags[3])) {
         if (this.moveMode != 2 && this.moveMode != 4) {
            if (this.airborne && (isPassable(getPlayerX() - PLAYER_HALF_WIDTH, getPlayerY() - PLAYER_HALF_HEIGHT) || isPassable(getPlayerX() + PLAYER_HALF_WIDTH,
                  getPlayerY() - PLAYER_HALF_HEIGHT))) {
               this.die();
            }
         } else if (this.airborne && isPassable(getPlayerX() - PLAYER_HALF_WIDTH, getPlayerY() - PLAYER_HALF_HEIGHT) && isPassable(getPlayerX() + PLAYER_HALF_WIDTH,
               getPlayerY() - PLAYER_HALF_HEIGHT)) {
            this.die();
         }
      } else {
         this.die();
      }

      // The contact flags are reset every check, so they have to be set again by the next
      // collision pass.
      this.contactFlags[0] = false;
      this.contactFlags[3] = false;
   } // end checkoff
}
