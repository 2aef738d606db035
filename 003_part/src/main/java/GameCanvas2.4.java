import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

// This file is one section of a larger class. It holds the player's tile and wall probes,
// ledge grabbing and climbing, and the movement checks built on them. Members used here
// that are declared in other sections:
//   public static int canvasWidth
//   public static int sin(int i)
//   public static int cos(int i)
//   public static int getPlayerX()
//   public static int getPlayerY()
//   private int getSurfaceAngle(int x, int y)
//   private boolean isWalkable(int x, int y)
public class GameCanvas2 extends Canvas implements Runnable, PlayerListener
{

	private static Image[] hudImages2 = new Image[6];

	private static Image backImage, bgImage;

	private static String[] languageCodes = new String[]{"en", "de", "fr", "es", "it"};

	public int delay = 20;

	public static int viewWidth = canvasWidth;

	public static Image[] spriteImages = new Image[171];

	public boolean[] keyStates = new boolean[11];

	public String[] messages = new String[2];

	public boolean  active = false;

	public static final int[] dirOrder = new int[]{0, 5, 3, 6, 2, 7, 1, 4};

	private String[] altTexts = new String[94];

	private String currentText2;

	private byte animFrame3;

	private byte bgGreen;

	private byte scrollOffset2;

	public boolean finished = false; 

		private int comboCount = 0;   
	
		public int baseSpeed2 = 1925; 

	private int leftPenalty = 0;

		private int rightPenalty = 0;

		private boolean collidedFront;

		private boolean bossDefeated;

		public int accel = 12;

		private int brakeRate = 128;            

		private int bounceFactor = 1664;

	private int[] velocity = new int[2];

	private int animTimer2;

	public static int heading;

	public static int[] state2 = new int[16];

	public static boolean bossDefeated2;

	public static boolean crashing, climbing;

	public static boolean boosting;

	public static boolean flagN;

	private static boolean bouncing;

	public static boolean hasExtraLife;

	public static boolean isSuspended;

	public static boolean isHurt;

	public int elapsed3;

	private byte[] mapTileIds, blockTypes, solidFlags, blockedFlags;

	public boolean airborne;

	private int mapRows;

	public int moveMode = -1;

	public int levelIndex = 0;

	private byte[] loadBuffer;

	public byte[] imageData;

	private byte[] collisionData = new byte[8192];

	public byte[][] mapTiles;

	private byte[] scrollTable = new byte[512];

	public boolean autoDrive = false;

	public int currentTile;

	private int lifeLimit = 10;

	private int bounceTimer = 0;

	private static boolean isSpecialTile()
	{
		if (37 == state2[8] || 38 == state2[8] || 39 == state2[8]
				|| 41 == state2[8] || 42 == state2[8] || 47 == state2[8]
				|| 48 == state2[8] || 49 == state2[8] || 52 == state2[8]
				|| 59 == state2[8] || 62 == state2[8] || 69 == state2[8]
				|| 71 == state2[8] || 72 == state2[8] || 78 == state2[8]
				|| 79 == state2[8] || 87 == state2[8] || 88 == state2[8]
				|| 89 == state2[8])
		{
			return true;
		}
		return false;
	}

	private boolean tryGrabLedge(int mode)
	{
		if (0 == mode)
		{
			if (crashing)
			{
				return true;
			}
			if (!autoDrive)
			{
				// Tiles 31 and 32 cancel the jump key in mode 0, so holding it does nothing on
				// these tiles.
				if (moveMode == 0 && (mapTiles[(getPlayerY() >> 8) % mapRows][getPlayerX() >> 8] == 31 || mapTiles[(getPlayerY() >> 8) % mapRows][getPlayerX() >> 8] == 32))
				{
					keyStates[2] = false;
					return false;
				}
				if (keyStates[2])
				{
					// In mode 5, outside level 2, a jump from the tiles listed in isSpecialTile is
					// refused.
					if (moveMode == 5 && levelIndex != 2 && isSpecialTile())
					{
						return false;
					}
					if (!airborne)
					{
						crashing = true;
						bossDefeated2 = false;
						climbing = false;
						airborne = false;
						boosting = true;
						int angle = heading;
						int tileCol = getPlayerX() / 16 / 16;
						int tileRow = getPlayerY() / 16 / 16 % mapRows;
						// Same 512-bytes-per-tile cell address as isPassable, written with /16
						// instead of shifts.
						int cell = mapTiles[tileRow][tileCol] * 512 + (getPlayerX() / 16 % 16 + getPlayerY() / 16 % 16 * 16) * 2 + 1;
						int bankOffset = 0;
						// the low two bits of the cell's first byte select the tile bank
						byte bank = (byte) Math.abs(((byte) ((loadBuffer[cell - 1] & 0xFF) << 6)) >> 6);
						if (bank % 4 != 0)
						{
							bankOffset = 256 * (bank % 4);
						}
						byte tileKind = (byte) lookupTileKind((loadBuffer[cell] & 0xFF) + bankOffset);
						// Facing straight sideways (90 or 270) launches at full bounceFactor
						// horizontally and upward, ignoring the surface angle, and starts a 5-tick
						// animation.
						if (heading == 270)
						{
							animTimer2 = 5;
							state2[3] = -bounceFactor;
							state2[5] = -Math.abs(bounceFactor);
						}
						else if (heading == 90)
						{
							animTimer2 = 5;
							state2[3] = bounceFactor;
							state2[5] = -Math.abs(bounceFactor);
						}
						else if (tileKind == 0 || 290 < heading || 70 > heading)
						{
							// sin and cos are scaled by 100, so dividing by 100 restores units:
							// with bounceFactor 1664 and sin 100 the launch is 1664.
							state2[3] = sin(angle) * bounceFactor / 100 + state2[10];
							state2[5] = cos(angle) * bounceFactor / 100;
							if (state2[5] > 0)
							{
								bounceTimer = 1;
							}
						}
						else
						{
							state2[3] = sin(angle) * bounceFactor / 100;
							state2[5] = cos(angle) * bounceFactor / 100;
						}
						return true;
					}
					// While airborne the launch always uses angle 0, giving an upward push plus
					// ground speed.
					crashing = true;
					bossDefeated2 = false;
					climbing = false;
					airborne = false;
					boosting = true;
					state2[3] = sin(0) * bounceFactor / 100 + state2[10];
					state2[5] = cos(0) * bounceFactor / 100;
					return true;
				}
				return false;
			}
		}
		return false;
	}

	private boolean checkWallSlide()
	{
		// The penalties count down one per call and stop at -1.
		if (leftPenalty > -1)
		{
			--leftPenalty;
		}
		if (rightPenalty > -1)
		{
			--rightPenalty;
		}
		if (boosting)
		{
			return true;
		}
		if (!(crashing || autoDrive))
		{
			if (keyStates[1])
			{
				// Pressing key 1 above brakeRate speed starts boosting instead of the penalty.
				if (Math.abs(state2[10]) > brakeRate)
				{
					boosting = true;
					return true;
				}
				if (!keyStates[3] && !keyStates[4])
				{
					flagN = true;
					// Each held call adds 2 up to a cap of 32 (24 for the right penalty), so the
					// counter builds faster than it decays.
					if ((leftPenalty += 2) > 32)
					{
						leftPenalty = 32;
					}
					return false;
				}
			}
			else if ((keyStates[0] || keyStates[10]) && Math.abs(state2[10]) <= brakeRate && !keyStates[3] && !keyStates[4])
			{
				bouncing = true;
				if ((rightPenalty += 2) > 24)
				{
					rightPenalty = 24;
				}
				return false;
			}
		}
		return false;
	}

	private int lookupTileKind(int index)
	{
		return scrollTable[imageData[index] & 0xFF] & 0xFF;
	}

	private boolean tryLanding()
	{
		collidedFront = false;
		bossDefeated = false;
		int angle = heading;
		// Steps are 8.8 fixed point: 256 is one pixel and 32 an eighth. Headings 22 and 338 move
		// sideways only by eighths.
		int stepX = 32;
		int stepY = 256;
		if (heading != 22 && heading != 338)
		{
			stepX = 256;
		}
		if (heading >= 270 && heading < 300)
		{
			stepY = 32;
		}
		if (heading >= 60 && heading < 90)
		{
			stepY = 32;
		}
		if (moveMode == 0)
		{
			byte tile;
			// This index has no % mapRows, unlike probeCollision, so Y must already be inside the
			// map.
			if (((tile = mapTiles[getPlayerY() >> 8][getPlayerX() >> 8]) == 31 || tile == 32))
			{
				stepY = 256;
			}
		}
		if (probeCollision())
		{
			airborne = false;
			return true;
		}
		// Backs off along the reverse heading up to 14 steps, probing each time; if nothing is
		// found the position stays moved.
		for (int i = 0; i < 14; ++i)
		{
			state2[0] += (sin(angle + 180) * stepX) / 100;
			state2[1] += (cos(angle + 180) * stepY) / 100;
			if (probeCollision())
			{
				airborne = false;
				return true;
			}
		}
		return false;
	}

	private boolean probeCollision()
	{
		if (getPlayerY() < 0)
		{
			return false;
		}
		byte tile = mapTiles[(getPlayerY() >> 8) % mapRows][getPlayerX() >> 8];
		if (moveMode == 5 && levelIndex != 2)
		{
			return false;
		}
		if (moveMode == 0)
		{
			if (tile == 31 || tile == 32)
			{
				return moveAlongAngle(0);
			}
			// The side the player moves toward is probed first; the other runs only if the first
			// misses. Both results stay in the fields for the caller.
			if (velocity[0] >= 0)
			{
				this.collidedFront = this.probeForward();
				if (!this.collidedFront)
				{
					this.bossDefeated = this.probeBackward();
				}
			}
			if (velocity[0] < 0)
			{
				this.bossDefeated = this.probeBackward();
				if (!this.bossDefeated)
				{
					this.collidedFront = this.probeForward();
				}
			}
			return this.collidedFront || this.bossDefeated;
		}
		if (moveMode == 3)
		{
			return false;
		}
		if (velocity[0] >= 0)
		{
			this.collidedFront = this.probeForward();
			if (!this.collidedFront)
			{
				this.bossDefeated = this.probeBackward();
			}
		}
		if (velocity[0] < 0)
		{
			this.bossDefeated = this.probeBackward();
			if (!this.bossDefeated)
			{
				this.collidedFront = this.probeForward();
			}
		}
		return this.collidedFront || this.bossDefeated;
	}

	/**
	 * Probes ahead of the heading for a surface and, if found, settles the player on it
	 * and takes the surface angle as the new heading.
	 */
	private boolean probeForward()
	{
		try
		{
			int angle = heading;
			if (angle < 0)
			{
				angle = 0;
			}
			int reach = lifeLimit;
			int probeX = getPlayerX() + sin(angle + 90) * reach / 100;
			int probeY = getPlayerY() + cos(angle + 90) * reach / 100;
			if (!isWalkable(probeX, probeY))
			{
				return false;
			}
			// The return value is discarded.
			getSurfaceAngle(probeX, probeY);
			// Steps back along the heading a pixel at a time, up to 16. At the first non-walkable
			// probe the last step is undone, leaving the player just inside ground. When crashing,
			// only Y moves.
			for (int i = 0; i < 16; ++i)
			{
				int surfaceAngle = getSurfaceAngle(probeX, probeY);
				if (!crashing)
				{
					state2[0] -= (sin(angle + 180) << 8) / 100;
				}
				state2[1] -= (cos(angle + 180) << 8) / 100;
				probeX = getPlayerX() + sin(angle + 90) * reach / 100;
				probeY = getPlayerY() + cos(angle + 90) * reach / 100;
				if (!isWalkable(probeX, probeY))
				{
					if (!crashing)
					{
						state2[0] += (sin(angle + 180) << 8) / 100;
					}
					state2[1] += (cos(angle + 180) << 8) / 100;
					// In mode 3 a 350 surface counts as level.
					if (moveMode == 3 && surfaceAngle == 350)
					{
						surfaceAngle = 0;
					}
					heading = surfaceAngle;
					return true;
				}
			}
			// Also returns true when 16 steps never leave walkable ground; the heading is then
			// unchanged.
			return true;
		}
		catch (Exception exception)
		{
			return false;
		}
	}

	/**
	 * Probes behind the heading for a surface and, if found, settles the player on it
	 * and takes the surface angle as the new heading.
	 */
	private boolean probeBackward()
	{
		try
		{
			int angle = heading;
			if (angle < 0)
			{
				angle = 0;
			}
			int reach = lifeLimit;
			int probeX = getPlayerX() + sin(angle + 270) * reach / 100;
			int probeY = getPlayerY() + cos(angle + 270) * reach / 100;
			if (!isWalkable(probeX, probeY))
			{
				return false;
			}
			getSurfaceAngle(probeX, probeY);
			for (int i = 0; i < 16; ++i)
			{
				int surfaceAngle = getSurfaceAngle(probeX, probeY);
				if (!crashing)
				{
					state2[0] -= (sin(angle + 180) << 8) / 100;
				}
				state2[1] -= (cos(angle + 180) << 8) / 100;
				probeX = getPlayerX() + sin(angle + 270) * reach / 100;
				probeY = getPlayerY() + cos(angle + 270) * reach / 100;
				if (!isWalkable(probeX, probeY))
				{
					if (!crashing)
					{
						state2[0] += (sin(angle + 180) << 8) / 100;
					}
					state2[1] += (cos(angle + 180) << 8) / 100;
					heading = surfaceAngle;
					return true;
				}
			}
			return true;
		}
		catch (Exception exception)
		{
			return false;
		}
	}

	public final boolean climbRight()
	{
		if (isPassable(getPlayerX() + 12, getPlayerY() - 12))
		{
			for (int i = 0; i < 14; ++i)
			{
				state2[0] -= 256;
				// Moves one pixel per step for at most 14 pixels, until the probe point 12 right
				// and 12 up is solid. Returns true whenever the first probe was open, even if the
				// loop runs out.
				if (!isPassable(getPlayerX() + 12, getPlayerY() - 12))
				{
					break;
				}
			}
			return true;
		}
		return false;
	}

	public final boolean climbLeft()
	{
		if (isPassable(getPlayerX() - 12, getPlayerY() - 12))
		{
			for (int i = 0; i < 14; ++i)
			{
				state2[0] += 256;
				if (!isPassable(getPlayerX() - 12, getPlayerY() - 12))
				{
					break;
				}
			}
			return true;
		}
		return false;
	}

	public final boolean climbRightHigh()
	{
		if (isPassable(getPlayerX() + 12, getPlayerY() - 24))
		{
			for (int i = 0; i < 14; ++i)
			{
				state2[0] -= 256;
				if (!isPassable(getPlayerX() + 12, getPlayerY() - 24))
				{
					break;
				}
			}
			return true;
		}
		return false;
	}

	public final boolean climbLeftHigh()
	{
		if (isPassable(getPlayerX() - 12, getPlayerY() - 24))
		{
			for (int i = 0; i < 14; ++i)
			{
				state2[0] += 256;
				if (!isPassable(getPlayerX() - 12, getPlayerY() - 24))
				{
					break;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Pushes the object right while it's still within a walking environment
	 */
	private boolean pushRight()
	{
		int probeX = 0;
		int probeY = 0;
		// Away from near-level headings only mode 1 at heading 316 may push, probing higher (36
		// up) to clear the slope.
		if (heading > 22 && heading < 338)
		{
			if (moveMode != 1)
			{
				return false;
			}
			if (heading != 316)
			{
				return false;
			}
			probeX = getPlayerX() + 12;
			probeY = getPlayerY() - 36;
		}
		else
		{
			probeX = getPlayerX() + 12;
			probeY = getPlayerY() - 12;
		}
		if ((moveMode == 4 || moveMode == 3) && heading != 0)
		{
			return false;
		}
		if (!isPassable(probeX, probeY))
		{
			return false;
		}
		for (int i = 0; i < 14; ++i)
		{
			state2[0] -= 256;
			// The probe moves one pixel along with the player; its walkable test ends the push.
			probeX--;
			if (!isWalkable(probeX, probeY))
			{
				break;
			}
		}
		return true;
	}

	/**
	 * Pushes the object left while it's still within a walking environment
	 */
	private boolean pushLeft()
	{
		int probeX = 0;
		int probeY = 0;
		if (heading > 22 && heading < 338)
		{
			return false;
		}
		if ((moveMode == 4 || moveMode == 3) && heading != 0)
		{
			return false;
		}
		if (moveMode == 2 && heading == 22)
		{
			return false;
		}
		probeX = getPlayerX() - 12;
		probeY = getPlayerY() - 12;
		if (!isPassable(probeX, probeY))
		{
			return false;
		}
		for (int i = 0; i < 14; ++i)
		{
			state2[0] += 256;
			probeX++;
			if (!isWalkable(probeX, probeY))
			{
				break;
			}
		}
		return true;
	}

	/**
	 * Moves the character upward while the space above stays passable
	 */
	private boolean liftUp()
	{
		int probeX = 0;
		int probeY = 0;
		probeX = getPlayerX();
		probeY = getPlayerY() - 32;
		// Tries a 32-pixel clearance first, then 16. Each step is one pixel, and the last step
		// that made the probe solid is undone.
		if (isPassable(probeX, probeY))
		{
			for (int i = 0; i < 14; ++i)
			{
				state2[1] += 256;
				if (!isPassable(getPlayerX(), getPlayerY() - 32))
				{
					state2[1] -= 256;
					break;
				}
			}
			return true;
		}
		probeX = getPlayerX();
		probeY = getPlayerY() - 16;
		if (isPassable(probeX, probeY))
		{
			for (int i = 0; i < 14; ++i)
			{
				state2[1] += 256;
				if (!isPassable(getPlayerX(), getPlayerY() - 16))
				{
					state2[1] -= 256;
					break;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Moves back against the heading until the player leaves walkable ground, then
	 * takes the surface angle found there as the new heading
	 */
	private boolean moveAlongAngle(int direction)
	{
		if (!isWalkable(getPlayerX(), getPlayerY()))
		{
			return false;
		}
		int angle = heading;
		// -1 is refused; any other direction value is overwritten with the surface angle found.
		if (direction == -1)
		{
			return false;
		}
		if (angle < 0)
		{
			angle = 0;
		}
		for (int i = 0; i < 16; ++i)
		{
			if (!crashing)
			{
				state2[0] = state2[0] - (sin(angle + 180) << 8) / 100;
			}
			state2[1] -= (cos(angle + 180) << 8) / 100;
			if (isWalkable(getPlayerX(), getPlayerY()))
			{
				continue;
			}
			if (!crashing)
			{
				state2[0] = state2[0] + (sin(angle + 180) << 8) / 100;
			}
			state2[1] += (cos(angle + 180) << 8) / 100;
			direction = getSurfaceAngle(getPlayerX(), getPlayerY());
			heading = direction;
			break;
		}
		return true;
	}

	private void resetTimer()
	{
		baseSpeed2 = 1925;
	}

	public final void stopActiveMove()
	{
		if (!crashing)
		{
			if (boosting)
			{
				boosting = false;
			}
		}
		// Always sets comboCount to 2, whether or not a boost was cleared.
		comboCount = 2;
	}

	public final boolean isPassable(int x, int y)
	{
		try
		{
			if (x < 0)
			{
				x = 0;
			}
			if (y < 0)
			{
				y = 0;
			}
			// Coordinates are 8.8 fixed point: x>>4 then /16 gives the map column (x>>8), and
			// x>>4&15 the 16-pixel sub-cell. Each map tile owns 512 bytes of loadBuffer (<<9), two
			// bytes per sub-cell; the +1 selects the second byte, and cell>>1 indexes the per-cell
			// flag arrays.
			int cell = ((mapTiles[(y >> 4) / 16 % mapRows][(x >> 4) / 16] << 9) + ((x >> 4 & 15) + ((y >> 4 & 15) << 4) << 1) + 1);
			if (blockedFlags[cell >> 1] == 1)
			{
				return false;
			}
			// Each collision mask is 32 bytes (<<5): two bytes per pixel column, so 16 columns by
			// 16 rows, one bit per row. The tile id adds the cell's bank times 256 to the low
			// byte.
			int maskBase = (imageData[(loadBuffer[cell] & 0xFF) + (mapTileIds[cell >> 1] << 8)] & 0xFF) << 5;
			// test the pixel's bit in the tile's 1-bit collision mask, mirrored by the cell's flip mode
			if (blockTypes[cell >> 1] == 1)
			{
				// Mode 1 mirrors the column (15 - x); mode 2 mirrors the row and reads bits from
				// the low end; mode 3 mirrors both. Any other value reads the mask as stored.
				if (0 == (collisionData[maskBase + ((15 - (x & 15) << 1) + ((y & 15) >> 3))] >> 7 - (y & 7) & 1))
				{
					return false;
				}
			}
			else if (blockTypes[cell >> 1] == 2)
			{
				if (0 == (collisionData[maskBase + ((x & 15) << 1) + (15 - (y & 15) >> 3)] >> (y & 7) & 1))
				{
					return false;
				}
			}
			else if (blockTypes[cell >> 1] == 3)
			{
				if (0 == (collisionData[maskBase + ((15 - (x & 15) << 1) + (15 - (y & 15) >> 3))] >> (y & 7) & 1))
				{
					return false;
				}
			}
			else if (0 == (collisionData[maskBase + ((x & 15) << 1) + ((y & 15) >> 3)] >> 7 - (y & 7) & 1))
			{
				return false;
			}
			int tileId = (loadBuffer[cell] & 0xFF) + (mapTileIds[cell >> 1] << 8);
			// Only reached when the pixel is solid, so state2[8] holds the id of the last solid
			// tile hit; isSpecialTile reads it.
			state2[8] = tileId;
		}
		catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException)
		{
		}
		// An out-of-range index lands here and counts as passable, so probes past the map edge
		// report a hit rather than throwing.
		return true;
	}

	private boolean isOpenCell(int x, int y)
	{
		if (x < 0)
		{
			x = 0;
		}
		if (y < 0)
		{
			y = 0;
		}
		int cell = 0;
		cell = ((mapTiles[(y >> 4) / 16 % mapRows][(x >> 4) / 16] << 9) + ((x >> 4 & 15) + ((y >> 4 & 15) << 4) << 1) + 1);
		if (solidFlags[cell >> 1] == 1)
		{
			return false;
		}
		return true;
	}

	public final boolean isPassableClamped(int x, int y)
	{
		try
		{
			int cell;
			if (x < 0)
			{
				x = 0;
			}
			if (y < 0)
			{
				y = 0;
			}
			int col = 0;
			int row = 0;
			row = (y >> 4) / 16;
			row %= mapRows;
			col = (x >> 4) / 16;
			// Row and column are clamped to the last map entry, so out-of-map points sample edge
			// tiles instead of going through the catch.
			if (row >= mapTiles.length)
			{
				row = mapTiles.length - 1;
			}
			if (col >= mapTiles[row].length)
			{
				col = mapTiles[row].length - 1;
			}
			cell = ((mapTiles[row][col] << 9) + ((x >> 4 & 15) + ((y >> 4 & 15) << 4) << 1) + 1);
			// Unlike isPassable, a cell is skipped only when both flags are set.
			if (solidFlags[cell >> 1] == 1 && blockedFlags[cell >> 1] == 1)
			{
				return false;
			}
			int maskBase = (imageData[(loadBuffer[cell] & 0xFF) + (mapTileIds[cell >> 1] << 8)] & 0xFF) << 5;
			byte[] mask = collisionData;
			// test the pixel's bit in the tile's 1-bit collision mask, mirrored by the cell's flip mode
			if (blockTypes[cell >> 1] == 1)
			{
				if (0 == (mask[maskBase + ((15 - (x & 15) << 1) + ((y & 15) >> 3))] >> 7 - (y & 7) & 1))
				{
					return false;
				}
			}
			else if (blockTypes[cell >> 1] == 2)
			{
				if (0 == (mask[maskBase + ((x & 15) << 1) + (15 - (y & 15) >> 3)] >> (y & 7) & 1))
				{
					return false;
				}
			}
			else if (blockTypes[cell >> 1] == 3)
			{
				if (0 == (mask[maskBase + ((15 - (x & 15) << 1) + (15 - (y & 15) >> 3))] >> (y & 7) & 1))
				{
					return false;
				}
			}
			else if (0 == (mask[maskBase + ((x & 15) << 1) + ((y & 15) >> 3)] >> 7 - (y & 7) & 1))
			{
				return false;
			}
			currentTile = ((loadBuffer[cell] & 0xFF) + (mapTileIds[cell >> 1] << 8));
		}
		catch (Exception exception)
		{
		}
		// As in isPassable, any exception counts as passable.
		return true;
	}
}
