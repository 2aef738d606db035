package game;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import jukebox.Game;
import RF08.OptionStore;

public final class GameCanvas extends Canvas implements Runnable
{
	public static int scrollX;
	public static int scrollY2;
	private static boolean active = true;
	public static long elapsedTime = 0L;
	public static long elapsedTicks = 0L;
	public static int mode = 1;
	public static int animFrame2 = 0;
	public static boolean enabled = true;
	public static long timeLimit = 90000L;
	/**
	 * Reading a static field through a null cast does not throw, because the field is resolved by
	 * class. The value is copied once, at class initialisation, so this holds 90000 even if
	 * timeLimit is changed later.
	 */
	public static long defaultTimeLimit = ((GameCanvas) null).timeLimit;
	public static int bonusCount = 0;
	public static String pendingUrl = null;
	public static String fullVersionUrlKey = "MIDLET-FULLVERSION-URL";
	public static Image logoImage = null;
    
    /**
     * Every draw method here draws through this, so it has to be assigned before drawTitle or
     * drawMenu run.
     */
	private static Graphics screenGraphics;
	public static boolean inPaintPass;
	static boolean busy2;
	private static Image backBuffer2;

    // strings
	public static String[] texts;
	static int frameCounter2;
	public static boolean clipped = false;
    
    /**
     * The cup arrays are indexed by the digit after "cup" in the file name ('1' is slot 0). They
     * must be allocated with a slot for each digit before a cup file is loaded.
     */
	static byte[][] cupBytes;
	static int[][] cupPixels;
	static int[] charWidths;
	static int[] cupDepths;
    /**
     * One row per palette. In mode 5 loadImage reuses the existing rows instead of allocating new
     * ones. After decoding it releases them in every mode except 5 and 6.
     */
	static int[][] palettes;
	static int imageWidth;
	static int imageHeight;
	public static byte[][] cellTable;
	private static int panelX;
	private static int colIndex;
	private static byte[] dataBytes;
	private static byte[] auxBytes;
	public static int screenId;
	public static int maxIndex = 101;
	private static boolean hasPrimary;
	private static boolean hasSecondary;
	private static int modeChoice;
	public static int scrollOffset = 0;
	private static Image cursorImage;
    //images for game
	private static Image backdrop;
	private static Image dialogImage;
	private static BitmapFont hudSprites;
	private static Image avatar;
	private static Image backgroundImage;
	private static Image clockImage;
	private static Image barImage;
	private static Image frameImage;
	private static Image frameImage2;
	private static Image backgroundImage2;
	private static Image barImage2;
	private static Image arrowImage;
	private static Image arrowImage2;
	private static Image markerImage;
	private static Image frameImage3;
	static Graphics clipGraphics;
	static Graphics barGraphics;
	static Graphics altGraphics;
	public static int lastChoice = 0;
	public static boolean finished = false;
	private static int returnState = 101;
    /**
     * -1 means no slot is selected; drawMenu tests for it before using the slot as an index.
     */
	static int selectedSlot = -1;
	public static int firstVisible;
	private static StringBuffer textBuffer = new StringBuffer();
	public static int lastBoardIndex = -1;
	public static byte[] boardCells;
	public static byte[] auxData;
	public static byte[] baseCounts = { 3, 3 };
	public static byte[] columnMarks = { 3, 3 };
	public static byte[] buffer6 = new byte[6];
	public static byte[] cellOwner;
	private static int visibleRows = 0;
	private static int bottomLine = 0;
	private static int rowY = 0;
	private static boolean dirty = false;
	public static String statusText;
	public static int pendingAction = -1;
	private static int clipWidth;
	private static int clipHeight;
	private static int clockOffset = 0;
	private static int textWidth = 0;
	private static String hintText;
	private static boolean clipEnabled = false;
	static int clipLeft;
	static int clipRight;
	private static int textX2 = 0;
	private static int pendingOption;
	private static boolean needsRedraw;
	public static int scrollOffset2 = 0;
	private static boolean firstRun = true;
	private static boolean paused = false;
	static byte[][][] cellGrid;
	private static int[] selectedIndex = new int[1];
	public static int animStep = 0;
	public static int hintIndex = 0;
	public static int hintTotal = 0;
	public static int bannerHeight;
	public static int cursorX3 = 0;
	public static int[][] polyX = new int[3][6];
	public static int[][] levelStats = new int[3][6];
	public static byte cursorFlag = 0;
	private static int yScale = 128;
	private static int xScale = 222;
	static int cursorScreenX = 0;
	static int cursorScreenY = 0;
	public static int lineHeight = 5;
	public static int lineSpacing = 0;
	/**
	 * Each constant in this chain is computed once, at class initialisation, from lineSpacing as
	 * it stands then (0). That gives rowBase 1, rowMark 2, rowHeight 3, indexUp 4, indexDown 5,
	 * indexSelect 6, rowCount 7 and highlightIndex 3. Changing lineSpacing at run time does not
	 * move them, and reordering these lines changes their values.
	 */
	private static final int rowBase = ((GameCanvas) null).lineSpacing + 1;
	private static final int rowLimit = ((GameCanvas) null).rowBase;
	private static final int rowStep = ((GameCanvas) null).rowLimit;
	private static final int rowMark = ((GameCanvas) null).rowStep + 1;
	private static final int rowEdge = ((GameCanvas) null).rowMark + 1;
	private static final int rowHeight = ((GameCanvas) null).rowEdge;
	private static final int indexUp = ((GameCanvas) null).rowHeight + 1;
	private static final int indexDown = ((GameCanvas) null).indexUp + 1;
	private static final int indexSelect = ((GameCanvas) null).indexDown + 1;
    /**
     * After rowHeight come the up, down and select rows, so rowCount is rowHeight plus
     * 4. menuItemIds is indexed by cursor and needs at least rowCount entries.
     */
	static final int rowCount = ((GameCanvas) null).indexSelect + 1;
	static final int highlightIndex = ((GameCanvas) null).rowHeight;
	public static boolean choosing;
	public static int gameMode;
	private static int animTick;
	private static int cursor;
	private static int page;
	private static int cellCol;
	private static int difficulty = 1;
	private static int focusCell = 0;
	private static int[] choiceIndexes = new int[2];
	private static boolean cheatsEnabled = false;
	static boolean alternateLayout = false;
	private static int difficulty2 = 0;
	public static int flipState;
	private static int hintLevel = 2;
	public static int cursorCol = 5;
	public static int cursorRow = 5;
	public static String[] infoStrings = new String[2];
	public static boolean autoPlay = false;
	public static boolean autoStop = false;
	private static int tabIndex = 0;
	public static int pendingEvent = 0;
	public static int savedScoreB = 0;
  /**
   * Requests a full repaint. Screens that clear it redraw only their changing parts on later
   * calls.
   */
	private static boolean busy = false;
	private static int[] menuItemIds;
	public static int leftMargin = 22;
	public static int maxLevel = 10;
	private static int labelOffset = 60;
	private static int offsetX = -4;
	private static int offsetY = 8;
	public static int counter;
	public static long lastEventTime;
	private static long lastTimestamp2;
	public static int cellCount;
	public static int pendingCount;
	public static int cursorX;
	public static int cursorIndex;
	private static int pendingTicks;
	private static boolean hasClock;
	private static boolean hasNotice;
	private static boolean hurried;
	private static int clampX;
	private static int clampY;
	protected static int cameraX;
	protected static int cameraY;
	private static int velX;
	private static int velY;
	private static int camMode;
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
	static long nextLoadTime = 0L;
	static int cursorX2;
	static int cursorY;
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
	static long nextScrollTime = 0L;
	// coordinate pairs
	static final short[] pathCoords = { 880, 325, 912, 309, 928, 309, 799, 929, 829, 961, 847, 963, 895, 979, 960, 997, 973,
			1010, 1007, 1010, 1232, 994, 2418, 307, 2449, 306, 2543, 338, 2641, 369, 2691, 386, 2722, 419, 2737, 514,
			2703, 515, 1682, 50, 1727, 66, 1778, 82, 1873, 114, 1922, 130, 1938, 146, 29, 595, 96, 690, 111, 722, 143,
			722, 175, 738, 192, 738, 255, 771, 289, 771, 336, 786 };
	static int pathSpeed = 3;
	static int pathStep = 2;
	static int pathIndex = 0;
	static boolean pathDone = false;
	static int pathDelay = 4;
	static int pathLength = 5;
	static final short[] particleX = new short[60];
	static final short[] particleY = new short[60];
	static final byte[] particleSpeed = new byte[60];
	static final byte[] particleDrift = new byte[60];
	static int wind;
	static int windTimer;
	static final int[] particleColor = new int[60];
	static int[] specialIndices;
	static int[] specialFrames = new int[3];
	static boolean needsInit;
	static int wavePhase;
	static int particleCount;
	static int peakParticles;
	private static int optionCount;
	static boolean flashing;
	public static int[] slotValues = new int[40];
	public static int barX = 13;
	public static boolean showBubble = false;
	private static boolean drawHud = true;
	public static String currentName = null;
	public static int barY = 294;
	public static int boardX = 294;
	private static int blinkState = 0;
	private static StringBuffer timeBuffer = new StringBuffer();
	private static int loadingX = 0;
	private static int fuelBarWidth;
	public static long lastTimestamp = 0L;
	public static boolean isLoading = false;
	public static boolean canEquipA = true;
	private static boolean canEquipB = true;
	public static boolean showOverlay = true;
	private static boolean allowInput = true;
	static String lastError = null;
	public static int sliderPos;
	public static int lastTextWidth;
	public static int countdown;
	public static int rollA;
	public static int points;
	public static int scrollY;
	public static int replayReadPos;
	public static int rowOffset;
	public static int colOffset;
	public static int viewLeft;
	public static int viewTop;
	public static int viewIndex = 0;
	public static boolean sliderForward = true;
	public static int sliderX = 10;
	public static int boardY = 284;
	public static int sliderTrackWidth;
	public static boolean showArrow = false;
	public static int lastIndex;
	public static int dragStartX;
	public static int dragStartY;
	public static int dragMode;
	public static int pointerY;
	public static int dragMax = 67584;
	public static boolean repaintPending;
	public static boolean touchEnabled;
	/**
	 * Index of '0' in the glyph order string: 26 upper-case and 26 lower-case letters come first,
	 * so this is 52.
	 */
	static final int zeroIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00A9@\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u00C7\u00C8\u00C9\u00CA\u00CB\u00CC\u00CD\u00CE\u00CF\u00D1\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00E0\u00E1\u00E2\u00E3\u00E4\u00E6\u00E7\u00E8\u00E9\u00EA\u00EB\u00EC\u00ED\u00EE\u00EF\u00F1\u00F2\u00F3\u00F4\u00F5\u00F6\u00F9\u00FA\u00FB\u00FC\u00A1\u00BF\u00DF\u06FF\u011E\u0130\u015E\u011F\u0131\u015F".indexOf('0');
	/**
	 * Index of 'A', which leads the string, so this is 0.
	 */
	static final int upperAIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00A9@\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u00C7\u00C8\u00C9\u00CA\u00CB\u00CC\u00CD\u00CE\u00CF\u00D1\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00E0\u00E1\u00E2\u00E3\u00E4\u00E6\u00E7\u00E8\u00E9\u00EA\u00EB\u00EC\u00ED\u00EE\u00EF\u00F1\u00F2\u00F3\u00F4\u00F5\u00F6\u00F9\u00FA\u00FB\u00FC\u00A1\u00BF\u00DF\u06FF\u011E\u0130\u015E\u011F\u0131\u015F".indexOf('A');
	/**
	 * One past 'Z', so 26, which makes upperAIndex..upperZIndex a half-open range over the
	 * capitals.
	 */
	static final int upperZIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00A9@\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u00C7\u00C8\u00C9\u00CA\u00CB\u00CC\u00CD\u00CE\u00CF\u00D1\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00E0\u00E1\u00E2\u00E3\u00E4\u00E6\u00E7\u00E8\u00E9\u00EA\u00EB\u00EC\u00ED\u00EE\u00EF\u00F1\u00F2\u00F3\u00F4\u00F5\u00F6\u00F9\u00FA\u00FB\u00FC\u00A1\u00BF\u00DF\u06FF\u011E\u0130\u015E\u011F\u0131\u015F".indexOf('Z') + 1;
	static int charCount;
	static final byte[] charSpacing;
	static byte[] lineHeights;
	static byte[] offsetTable2;
	public static boolean sortedFlag;
	public static int countdown2;
	public static int pointsB;
	public static int pointsC;
	private static short[] lookupTable;
	public static int replayIndex;
	public static int readIndex;
	public static int scrollLimit;
	public static boolean waitingForInput;
	private static short[] packetBuf;
	private static int packetLen;
	public static boolean blinkOn;
	public static boolean highlightOn;
	private static int comboTimer;
	private static long[] keyTimes;
	public static int keysDown;
	public static int flags;
	private static int keysReleased;
	static int holdTicks;
	static int lastKeyHeld;
	static int tapKeys;
	static int keysState;
	private static int[] keyQueue;
	private static long[] keyQueueTimes;
	private static byte queueHead;
	private static byte queueTail;
	public static int repeatDelay;
	public static int repeatTicks;
	private static final int boundHeight;
	public static int pressCount;
	public static int releaseCount;
	public static int holdCount;
	private static boolean useKeypad;
	private static Random random;
	public static int rollCount;
	public static byte[] fileBytes;
	public static short[][] hitCounts;
	private static int callCount;
	private static byte[] levelData;
	static byte[] dataBuffer;
	public static byte[] indexRemapA;
	public static byte[] indexRemapB;
	private static String[] labelNames;
	private static String[] selectedNames;
	static String[] labels;
	public static String[][] cellTexts;
	public static String[] unitNames;
	public static byte[][] cellFlags;
    /**
     * 13 bytes per row and 16 rows, making 208 bytes per team slot.
     */
	public static byte[] unitData;
	private static byte[] cellChoice;
	private static boolean hasAudio;
	public static Player[] players;
	public static int currentTrack;
	private static byte[][] trackData;
	public static int speed;
	private static byte[] depthTable;
	private static int elapsedLimit;
	private static boolean hasVibra;
	private static boolean vibrating;
	public static final byte[] tableData;
    /**
     * Row layout: byte 0 strength, 1 points, 2 wins, 3 draws, 4 losses, 5-6 goal difference, 7
     * goals scored.
     */
	private static byte[][] boardGrid;
	private static byte[] lookupTable2;
	private static byte[] offsetTable;
	static short[] counts;
	private static byte[] indexTableB;
	private static byte[] alternateIcons;
	private static short[][][] moveList;
	private static short[] scoresA;
	private static short[] scoresB;
	private static byte tallyA;
	private static byte tallyB;
	private static int difficulty3;
	private static int rotation;
	private static int boardSize;
	private static int nextTile;
	private static int moveCount2;
	private static byte resultKind;
	private static boolean isSafe;
	private static int selectedRow;
	private static int boardSize2;
	private static int gameKind;
	private static boolean pauseToggle;
	private static int focusIndex;
	private static int evalScore;
	private static int bufferSelector;
	private static int evalDepth;
	private static boolean evalDone;
	public static int moveFrom;
	public static int moveTo;
	private static int bitMask;
	public static boolean isTrial;
	static RecordStore store;
	private static byte[] saveBuffer;
	private static boolean hasTarget;
	private static byte[][] pairings;
	private static byte[] order;
	private static int lastCell;
	public static int bestRank;
	private static byte[] stats;
	private static int lastCellValue;
	private static byte[] historyBuf;
	private static boolean paused2;
	boolean needsResume = false;
	int pendingScreen;

	static
	{
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00A9@\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u00C7\u00C8\u00C9\u00CA\u00CB\u00CC\u00CD\u00CE\u00CF\u00D1\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00E0\u00E1\u00E2\u00E3\u00E4\u00E6\u00E7\u00E8\u00E9\u00EA\u00EB\u00EC\u00ED\u00EE\u00EF\u00F1\u00F2\u00F3\u00F4\u00F5\u00F6\u00F9\u00FA\u00FB\u00FC\u00A1\u00BF\u00DF\u06FF\u011E\u0130\u015E\u011F\u0131\u015F"
				.length();
		charSpacing = new byte[] { (byte) -1, (byte) 0, (byte) 0 };
		lineHeights = new byte[3];
		offsetTable2 = new byte[3];
		sortedFlag = false;
		packetBuf = new short[228];
		blinkOn = true;
		comboTimer = 0;
		keyTimes = new long[18];
		keysDown = 0;
		flags = 0;
		keysReleased = 0;
		keyQueue = new int[6];
		keyQueueTimes = new long[6];
		repeatDelay = 4;
		// maxLevel is already 10 here because its initialiser comes earlier in the text, so this
		// gives 184.
		boundHeight = 174 + maxLevel;
		pressCount = 0;
		releaseCount = 0;
		holdCount = 0;
		random = new Random();
		rollCount = 0;
		hitCounts = new short[2][12];
		levelData = new byte[600];
		selectedNames = new String[2];
		labels = new String[2];
		cellTexts = new String[2][16];
		unitNames = new String[11];
		cellFlags = new byte[2][8];
		unitData = new byte[416];
		cellChoice = new byte[2];
		currentTrack = -1;
		trackData = (byte[][]) null;
		elapsedLimit = 300000;
		tableData = new byte[693];
		boardGrid = new byte[32][8];
		lookupTable2 = new byte[32];
		indexTableB = new byte[10];
		alternateIcons = new byte[32];
		scoresA = new short[16];
		scoresB = new short[16];
		scoresC = new short[11];
		difficulty3 = 0;
		rotation = 0;
		boardSize = 0;
		nextTile = 0;
		moveLog = new byte[64];
		moveCount2 = 0;
		resultKind = 0;
		selectedRow = 0;
		boardSize2 = 0;
		gameKind = 0;
		pauseToggle = false;
		focusIndex = 0;
		evalScore = 6;
		bufferSelector = 0;
		bitMask = 511;
		isTrial = true;
		store = null;
		lastCell = 0;
		bestRank = 0;
		stats = new byte[309];
		lastCellValue = 0;
		historyBuf = new byte[10];
	}

	public GameCanvas()
	{
		// Full-screen mode lets drawing cover the whole display, which fillScreen assumes is
		// 240x320.
		setFullScreenMode(true);
	}

	// Map coordinates to screen position, stored in scrollX / scrollY2
	public static void projectPoint(int x, int y, int alt)
	{
		// Input is in 1/65536 screen units, shifted down twice. For example x = 25600, y = 0, alt
		// = 0 gives scrollX 1392 + 150 = 1542 and scrollY2 560 - 50 = 510. alt is subtracted
		// before the last shift, so a larger alt draws the point higher. Results share
		// scrollX/scrollY2 with unprojectPoint, so read them before calling either method again.
		scrollX = 1392 + ((y * 420 >> 8) + (x * 384 >> 8) >> 8);
		scrollY2 = 560 + ((y * 140 >> 8) + (x * -128 >> 8) - alt >> 8);
	}

	// Inverse of projectPoint: screen position back to map coordinates
	public static void unprojectPoint(int x, int y)
	{
		// The divisor 107520 is the determinant of projectPoint's matrix: 384*140 + 420*128. Only
		// << 8 is applied, so results come out 256 times smaller than projectPoint's input. The
		// screen point (1542, 510) gives (100, 0), not (25600, 0). alt is taken as 0. Division
		// truncates toward zero while the forward shifts round down, so small values can be off by
		// one.
		scrollX = ((y - 560) * 420 - (x - 1392) * 140 << 8) / -107520;
		scrollY2 = ((x - 1392) * -128 - (y - 560) * 384 << 8) / -107520;
	}

	public final void run()
	{

		// The count is cast to byte, so values above 127 wrap to negative.
		bonusCount = getSoundState();
		// Starting from 0 makes the first elapsed time huge, so the first frame sleeps only the 10
		// ms minimum.
		long lastFrame = 0L;
		while (active)
		{

			// While paused, nothing is repainted and elapsedTicks does not advance. The loop just
			// polls every 33 ms.
			if (paused2)
			{

				Thread.yield();
				try
				{

					Thread.sleep(33L);
				} catch (Exception ex)
				{
				}
				continue;
			} else if (pendingUrl != null)
			{

				OptionStore.flush();
				pendingUrl = null;
				break;
			} else if ((elapsedTicks & 0xfL) == 0L)
			{

				System.gc();
			}
			Thread.yield();
			long elapsed = System.currentTimeMillis() - lastFrame;
			// The clock went backwards. Using the raw time makes elapsed huge, so the sleep is
			// clamped to the 10 ms minimum instead of stalling.
			if (elapsed < 0L)
			{

				elapsed = System.currentTimeMillis();
			}
			// Aims for a 90 ms frame. lastFrame is taken after the sleep, so elapsed covers only
			// the paint work: 30 ms of painting gives a 60 ms sleep. The 10 ms floor still yields
			// time to other threads when painting runs over 80 ms.
			long sleepTime = 90L - elapsed;
			if (sleepTime < 10L)
			{

				sleepTime = 10L;
			}
			try
			{

				Thread.sleep(sleepTime);
			} catch (Exception ex)
			{
			}
			lastFrame = System.currentTimeMillis();

			repaint();
			// Waits for paint to finish before the tick advances, so each tick counts at most one
			// completed frame.
			serviceRepaints();
			elapsedTicks += 1L;
		}

		// Images are released before the store is closed and the MIDlet is destroyed. This runs
		// whether the loop ended through active or through pendingUrl.
		clearImages();
		OptionStore.close();
		OptionStore.midlet.destroyApp(true);
	}

	/**
	 * Drops image and Graphics references so the following gc can reclaim them. Anything drawing
	 * with these fields afterwards sees null.
	 */
	private static void clearImages()
	{
		paletteSprites = null;
		skinImage = null;
		carImage = null;
		backBuffer = null;
		backBufferGraphics = null;

		avatar = null;
		backgroundImage = null;
		clockImage = null;
		barImage = null;

		frameImage = null;
		backgroundImage2 = null;

		arrowImage = null;
		arrowImage2 = null;
		markerImage = null;
		frameImage3 = null;
		cursorImage = null;
		backdrop = null;

		clipGraphics = null;
		barGraphics = null;
		altGraphics = null;
		System.gc();
	}

	/**
	 * Failures in stopMusic are swallowed so active is always cleared. The run loop then stops
	 * at its next check and does the teardown.
	 */
	private static void shutdown()
	{
		try
		{
			stopMusic();
		} catch (Exception ex)
		{
		}

		active = false;
	}

	/**
	 * The flags test the MIDP anchor bits: HCENTER 0x1, VCENTER 0x2, RIGHT 0x8, BOTTOM 0x20. The
	 * offset is applied by hand and the image is drawn with anchor 0, meaning top-left.
	 */
	private static void drawLock(Graphics graphics, int x, int y, int flags)
	{
		try
		{
			// Loaded once and cached. The catch below resets it to null, so a failed load is
			// retried on the next call.
			if (logoImage == null)
			{
				logoImage = Image.createImage("/lock.png");
			}

			if ((flags & 0x1) != 0)
			{
				x -= logoImage.getWidth() >> 1;
			} else if ((flags & 0x8) != 0)
			{
				x -= logoImage.getWidth();
			}
			if ((flags & 0x2) != 0)
			{
				y -= logoImage.getHeight() >> 1;
			} else if ((flags & 0x20) != 0)
			{
				y -= logoImage.getHeight();
			}

			if (logoImage != null)
			{
				graphics.drawImage(logoImage, x, y, 0);
			}
		} catch (Exception ex)
		{

			logoImage = null;
		}
	}

	private static byte getSoundState()
	{
		return (byte) jukebox.Game.getCount();
	}

	private static void pauseMusic()
	{
		jukebox.Game.useItem();
	}

	public static void setScreen(int newMode)
	{
		mode = newMode;
		animFrame2 = 0;
		// Only screen 6 picks a random entry. selectedIndex has one slot, so the loop runs once.
		if (newMode == 6)
		{
			for (int slot = 0; slot < 1; slot++)
			{
				int pick;
				// Draws again until the pick is not 13, so 13 is never stored.
				while ((pick = randomInRange(0, 21)) == 13)
				{
				}

				selectedIndex[slot] = pick;
			}
		}
	}

	private static final void fillScreen(int color)
	{
		// Resets the clip first so the fill covers the whole 240x320 screen, whatever clip an
		// earlier draw left behind.
		screenGraphics.setClip(0, 0, 240, 320);
		screenGraphics.setColor(color);
		screenGraphics.fillRect(0, 0, 240, 320);
	}

	/**
	 * Single canvas that runs the game from paint(). All state is static, each paint call advances
	 * tick by one, and loading and setup work is spread over successive ticks so each frame does only
	 * a small part of it.
	 */
    public static Image logoImage2 = null;
    static int loadStep; // Loading state
    private static int levelValue = 0;
    private static boolean optionFlag;
    private static boolean settingFlag;
    public static int selection = 0;
    private static Image iconImage;
    public static int levelCount = 0;
    public static byte[] slotData = new byte[6];
    private static boolean resumeFlag = false;
    private static boolean infoShown;
    private static boolean keyLocked = false;
    public static int scrollTarget = 0;
    public static int scrollSpeed = 0;
    public static int[][] statTable = new int[3][6];
    public static byte phase = 0;
    static int frameCounter = 0;
    public static int eventType;
    private static boolean locked = false;
    public static int savedScoreA = 0;
    public static int retryCount = 10;
    public static int markerX;
    public static int markerY;
    public static int markerType;
    static int pageCount = 8;
    static int adVariant = 2;
    static int langOffset = 0;
    static boolean altLabel = false;
    static int maxLevel2 = 4;
    static int lanes = 5;
    static int hMartial;
    public static int menuState;
    public static int menuOffset;
    public static int menuCount;
    public static int keyState;
    public static int matchType;
    private static boolean hasItemX;
    private static byte[] iconOrder;

    // Paint screen
    public final void paint(Graphics g) {
        // Skip re-entrant paint calls
        if (busy2) {
            return;
        }
        busy2 = true;
        screenGraphics = g;
        updateKeys(); // update key states

        switch (mode) {
            case 1: {
                fillScreen(0);
                // Tick 0 only loads the loading picture. From tick 1 on, the picture and the
                // progress bar are drawn and runLoadingStep does the work keyed on the same tick.
                if (animFrame2 == 0) {

                    try {
                        dialogImage = javax.microedition.lcdui.Image.createImage("/RF08/l1");
                        System.gc();
                    } catch (Exception e) {
                        // no draw because resource not found
                    }

                } else {
                    screenGraphics.drawImage(dialogImage, 120, 128, Graphics.TOP | Graphics.HCENTER);
                    // The bar is given tick + loadStep, so it keeps moving while tick 7 repeats
                    // for the unit setup.
                    drawProgressBar(79, 240, 69 + 13, animFrame2 + loadStep, 65);
                    runLoadingStep();
                }
                break;
            }
            case 2: {
                processState();
                break;
            }
            case 3: {
                beginRound();
                setScreen(4);
                fillScreen(0);
                break;
            }
            case 4: {
                elapsedTime++;
                if (matchType == 6) {
                    // Key 4096 ends a matchType 6 round. Fewer than two completed levels start
                    // another round through screen 3. Otherwise the game is reset and paint
                    // returns at once, skipping the tick++.
                    if (isKeyPressed(4096) == true) {
                        GameState.showingMessage = false;
                        if (levelCount < 2) {
                            matchType = 0;
                            setScreen(3);
                        } else {
                            setScreen(5);
                            maxIndex = 131;
                            GameState.showingMessage = true;
                            busy2 = false;
                            return;
                        }
                    }
                } else {
                    if (isKeyPressed(8192) == true) {

                        // Key 8192 pauses into screen 2 / sub-screen 3, but not in states 9, 11,
                        // 12, 13 or 16, not in state 1 with subState 0, and not whenever subState
                        // is 1.
                        if (GameState.state != 11 && GameState.state != 12 && GameState.state != 13 && GameState.state != 16 && GameState.state != 9) {
                            if ((GameState.state == 1 && GameState.subState == 0) || GameState.subState == 1) {
                            } else {
                                try {
                                    stopMusic();
                                } catch (Exception e) {
                                }
                                setScreen(2);
                                setScreen2(3);
                                autoPlay = true;
                                autoStop = false;
                            }
                        }
                    }
                }
                if (matchType == 6 && GameState.showingMessage == false && GameState.messageId >= 0 && isKeyPressed(8192) == true && (GameState.state == 0)) {
                    GameState.showingMessage = true;
                    // 1 << 13 is 8192. Clearing that bit stops the same press from also closing
                    // the message just opened, which is checked further down in this frame.
                    keyState &= ~(1 << 13);
                }
                // The state only advances when no message is up, matchType is 6, and the state is
                // 0, 1 or 10, or 2 with subState 5.
                if (GameState.showingMessage == true || matchType != 6 || (GameState.state != 0
                        && (GameState.state != 2 || GameState.subState != 5)
                        && GameState.state != 1
                        && GameState.state != 10)) {
                } else {
                    GameState.advance();
                    // advance() can switch to mode 5. The rest of the match frame must not run
                    // then.
                    if (mode == 5) {
                        busy2 = false;
                        return;
                    }
                }

                // While a message is up the world is drawn but timer, scene and camera are not
                // updated, so play stays frozen.
                if (GameState.showingMessage == true && mode != 5) {
                    // Most messages close on key 8192 only after elapsedTime passes messageUntil.
                    // Messages 347 and 336 ignore that delay, but only when matchType is 6.
                    if ((elapsedTime > GameState.messageUntil
                            && isKeyPressed(8192) == true
                            && GameState.messageId != 347 && GameState.messageId != 336)
                            || (isKeyPressed(8192) == true && matchType == 6 && (GameState.messageId == 347 || GameState.messageId == 336))) {
                        GameState.showingMessage = false;
                        GameState.messageClosedAt = elapsedTime;
                        resetKeys();
                    }
                    refreshTiles(cameraX, cameraY);
                    drawEffects();
                    drawScene();

                    if (cursorRow2 == 1) {
                        drawDust();
                    } else if (cursorRow2 == 2) {
                        drawRain();
                    }

                    drawTicker();
                } else {

                    updateTimer();
                    updateScene();
                    updateCamera(false);
                    refreshTiles(cameraX, cameraY);
                    // inPaintPass is true only around these two draw calls, and only on the
                    // running path, not the frozen one.
                    inPaintPass = true;
                    drawEffects();
                    drawScene();
                    inPaintPass = false;
                    if (allowInput == true && counter != 99 && ((GameState.state == 0 && matchType != 5) || (GameState.state <= 7 && GameState.state > 0) || (GameState.state == 8 && GameState.subState == 9)) && matchType != 2 && matchType != 6) {
                        drawRadar();
                    }

                    if (GameState.state == 0 || GameState.state == 1 || GameState.state == 2 || GameState.subState > 5 || GameState.stepValue >= 10010) {
                        Sprite.background.draw(screenGraphics, cameraX, cameraY, Actor.drawList);

                        if (showOverlay == true && GameState.state != 8 && GameState.state != 5) {
                            Sprite.overlay.draw(screenGraphics, cameraX, cameraY, GameState.overlayData);
                        }
                    }
                    updateGame();
                    updateSlider();
                    updateCounters();

                    flushPending();
                }

                break;
            }
            case 5: {
                runPostLoadStep();
                drawStartScreen();
                break;
            }
            case 6: {
                runSetupStep();
                drawResultScreen();
                break;
            }
            case 8: {   // title screen
                screenGraphics.drawImage(cursorImage, 0, 0, 0);
                drawText(screenGraphics, "\u00a9 2007 SAMPLE GAMES", 120, 320 + offsetTable2[2], 2, 10, 0);
                screenGraphics.setClip(0, 0, 240, 320);
                screenGraphics.setColor(9276308);
                screenGraphics.fillRect(0, 320 - lineHeights[2] - 1 - 14 + offsetTable2[2], 240, 14);
                int dy;
                int dx = dy = 0;
                // blink the prompt
                if (animFrame2 % 10 < 5) {
                    drawText(screenGraphics, texts[279], 120, 302, 2, 2, 0);
                }

                if (hasKeyPressed()) {
                    setScreen(2);
                    setScreen2(maxIndex);
                    cursorImage = null;
                    resetKeys();
                }
                break;
            }
            case 9: {
                // The sound setting is copied before the title screen starts music 10.
                hasItemX = Game.soundEnabled;
                setScreen(8);
                playMusic(10);
                enabled = false;
                break;
            }
            case 10: {

                if (isKeyPressed(256) == true) {
                    cellGrid = null;
                    setScreen(3);
                }
                // One-shot redraw of the result screen. The flag is cleared before drawing.
                if (busy == true) {
                    busy = false;

                    drawResultScreen();
                }
                // On hidden frames the prompt area is painted over instead of left alone, so the
                // old text is erased.
                if (animFrame2 % 10 < 5) {
                    drawText(screenGraphics, texts[280], 120, 299, 2, 2, 0);
                } else {
                    screenGraphics.setColor(5133);
                    screenGraphics.fillRect(0, 299, 240, 320);
                }
                break;
            }
            case 11: {   // splash logo
                // The logo stays up for ticks 0-30, then the cached image is dropped and screen 9
                // follows.
                if (animFrame2 <= 30) {
                    try {
                        fillScreen(0);

                        if (backBuffer2 == null) {
                            backBuffer2 = Image.createImage("/RF08/ubi" + ".png");
                        }
                        screenGraphics.drawImage(backBuffer2, 120, 110, Graphics.TOP | Graphics.HCENTER);
                        drawText(screenGraphics, texts[402], 120, 240, 1, 2, 0);
                        drawText(screenGraphics, texts[403], 120, 260, 1, 2, 0);
                        drawText(screenGraphics, texts[404], 120, 280, 1, 2, 0);
                    } catch (IOException e) {
                    }
                } else if (animFrame2 > 30) {
                    setScreen(9);
                    backBuffer2 = null;
                    System.gc();
                }
                break;
            }
            default: {

                break;
            }
        }

        if (mode == 3) {
            fillScreen(0);
        }
        // All tick-driven loaders rely on this single increment after the switch. Code that sets
        // tick or decrements it ends up one higher on the next frame.
        animFrame2++;
        if (autoPlay == true) {
            // 11 players per side. While autoPlay is on, every player on both teams counts idle
            // ticks.
            for (int i = 0; i < 11; i++) {
                GameState.home.players[i].idleTicks++;
                GameState.away.players[i].idleTicks++;
            }
        }
        busy2 = false;
    }

    private static boolean isKeyAllowed(int key) {
        switch (screenId) {
            case 3:
                // Each screen has its own accepted key range. Screen 101 takes 31-35 and anything
                // from 40 up, screen 120 takes everything except 55 and 56, and any other screen
                // rejects every key.
                if (key >= 134 && key <= 136) {
                    return true;
                }
                break;
            case 101:
                if ((key >= 31 && key <= 35) || key >= 40) {
                    return true;
                }
                break;
            case 120:
                if (key != 55 && key != 56) {
                    return true;
                }
                break;
            default:
        }
        return false;
    }

    /**
     * Handle logic game loading
     */
    private static void runLoadingStep() {
        try {
            // Steps run only on the tick values listed here. Any other tick runs the default
            // garbage-collect-and-sleep, which spaces the loading over frames.
            switch (animFrame2) {
                case 1:

                    loadTexts();
                    loadFileTable();
                    break;

                case 2:

                    cursorImage = loadImage(texts[438], 0, true);
                    backdrop = loadImage(texts[438], 1, true);
                    break;
                case 3:
                    break;
                case 5:

                    Sprite.loadAll();
                    break;
                case 31:

                    break;
                case 7:
                    // stay on this tick until all 18 units are set up
                    if (loadStep < 18) {
                        // Tick is decremented so the paint's tick++ returns to 7 next frame, one
                        // unit per frame. After the 18th unit tick jumps to 25 and the next frame
                        // runs as 26.
                        animFrame2--;
                        initUnit(loadStep++);
                    } else {
                        updateUnits();
                        loadStep = 0;
                        animFrame2 = 25;
                    }
                    break;
                case 27: {
                    // Chunks 2 to 8 come from "/a" here. Chunks 0 and 1 are read from the same
                    // resource later in runPostLoadStep.
                    byte[] dataBuffer = new byte[900];
                    readResource("/a", dataBuffer);
                    loadChunk(dataBuffer, 2);
                    loadChunk(dataBuffer, 3);
                    loadChunk(dataBuffer, 4);
                    loadChunk(dataBuffer, 5);
                    loadChunk(dataBuffer, 6);
                    loadChunk(dataBuffer, 7);
                    loadChunk(dataBuffer, 8);
                    boardCells = new byte[32];
                    cellOwner = new byte[32];
                    auxData = new byte[12];

                    // Both halves of the 32-entry tables start as 0-15, so entries i and i + 16
                    // begin equal. All twelve auxData entries start at -1.
                    for (byte i = 0; i < 16; i++) {
                        cellOwner[i + 16] = i;
                        boardCells[i + 16] = i;
                        cellOwner[i] = i;
                        boardCells[i] = i;
                    }
                    for (byte j = 0; j < 6; j++) {
                        auxData[j + 6] = -1;
                        auxData[j] = -1;
                    }
                    loadPlayers();
                    break;
                }
                case 29: {

                    speed = 1;
                    resetTables();
                    resetSession();
                    break;
                }
                case 35: {
                    setScreen(5);
                    cursor = 1;
                    break;
                }
                default:
                    // idle ticks: collect garbage and yield
                    System.gc();
                    Thread.sleep(10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * cursorRow2 3 and maxLevel2 4 are the values runSetupStep replaces with a random pick each round.
     * lanes 0 stops it from re-rolling lanes unless cursorRow2 is rolled again.
     */
    private static void resetSession() {
        langOffset = 0;
        cursorRow2 = 3;
        adVariant = 2;
        maxLevel2 = 4;
        speed = 1;
        lanes = 0;
        difficulty2 = 0;
        canEquipA = true;
    }

    /**
     * Handle logic game loading after load resource
     */
    private static void runPostLoadStep() {
        try {
            // Only odd ticks do work. Even ticks just collect garbage and sleep.
            switch (animFrame2) {
                case 1: {
                    // Assets from the previous round are released first so the loads in later
                    // steps have memory to use.
                    releaseAssets();
                    break;
                }
                case 13:
                case 15:
                case 21:
                case 19:
                case 9: {
                    break;
                }
                case 11: {
                    avatar = loadImage(texts[430], 0);
                    // createIcons, run at the first setup step, draws from frameImage3 too.
                    frameImage3 = copyImage(loadImage(texts[428], 0));

                    arrowImage = loadImage(texts[437], 0);

                    break;
                }
                case 3: {
                    // palettes lives only from tick 3 to tick 25, when it is dropped again.
                    palettes = new int[4][256];
                    cupBytes = new byte[7][];
                    cupPixels = new int[7][];
                    cupDepths = new int[7];
                    charWidths = new int[7];

                    break;
                }
                case 23: {

                    arrowImage2 = loadImage(texts[436], 0);

                    break;
                }
                case 25: {
                    palettes = null;
                    break;
                }
                case 27: {
                    byte[] dataBuffer = new byte[900];
                    readResource("/a", dataBuffer);
                    loadChunk(dataBuffer, 0);
                    loadChunk(dataBuffer, 1);
                    break;
                }
                case 5: {
                    if (firstRun == false) {
                        break;
                    }
                    break;
                }
                case 7: {
                    loadData();
                    break;
                }
                case 29: {

                    matchType = 0;
                    GameState.phase = 11;
                    GameState.halfTimeShown = false;
                    GameState.fullTimeShown = false;
                    GameState.clockRunning = true;
                    GameState.goalScored = false;
                    GameState.penaltyMode = false;

                    loadMenuMusic();
                    break;
                }
                case 31: {
                    autoPlay = false;

                    // The first pass goes to the splash screen (11). Later passes clear all 22
                    // player animation states and go straight to screen 2.
                    if (firstRun == true) {
                        setScreen(11);
                        firstRun = false;
                        dialogImage = null;
                        System.gc();
                    } else {
                        if (GameState.home != null) {
                            if (GameState.home.players[0] != null) {
                                for (int i = 0; i < 11; i++) {
                                    Actor player = GameState.home.players[i];
                                    Actor player2 = GameState.away.players[i];
                                    player2.animState = 0;
                                    player.animState = 0;
                                }
                            }
                        }

                        setScreen(2);

                        // runSetupStep turns langOffset 1 into altLabel and resets it to 0. It is
                        // restored here for the menu.
                        if (altLabel == true) {
                            langOffset = 1;
                        }
                        setScreen2(maxIndex);
                    }
                    break;
                }

                default: {
                    // idle ticks: collect garbage and yield
                    System.gc();
                    Thread.sleep(10);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Nulls the references and releases font slots so they can be collected. Anything dropped here
     * must be reloaded before use. Exceptions are printed and ignored.
     */
    private static void releaseAssets() {
        try {

            cupBytes = null;
            cupPixels = null;
            charWidths = null;
            cupDepths = null;

            if (BitmapFont.slots[1] != null) {
                BitmapFont.slots[1].release();
            }
            if (BitmapFont.slots[3] != null) {
                BitmapFont.slots[3].release();
            }
            if (BitmapFont.slots[13] != null) {
                BitmapFont.slots[13].release();
            }
            if (BitmapFont.slots[14] != null) {
                BitmapFont.slots[14].release();
            }
            if (BitmapFont.slots[10] != null) {
                BitmapFont.slots[10].release();
            }
            if (BitmapFont.slots[12] != null) {
                BitmapFont.slots[12].release();
            }
            if (BitmapFont.slots[9] != null) {
                BitmapFont.slots[9].release();
            }
            if (hudSprites != null) {
                hudSprites.release();
            }
            BitmapFont.glyphMap = null;
            paletteSprites = null;
            cellTable = null;

            frameImage = null;
            avatar = null;
            arrowImage2 = null;
            frameImage3 = null;
            barImage2 = null;
            backgroundImage2 = null;
            altGraphics = null;
            arrowImage = null;
            barImage = null;
            clockImage = null;

            pageData2 = null;
            backBuffer = null;
            backBufferGraphics = null;
            carImage = null;
            skinImage = null;

            clockImage = null;
            clipGraphics = null;
            barImage = null;
            barGraphics = null;
            dataBuffer = null;

            lookupTable = null;
            lastError = null;

            hintText = null;
            currentName = null;

            for (int i = 0; i < 8; i++) {
                pageData[i] = null;
            }
            System.gc();
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle logic game
     */
    private static void runSetupStep() {
        try {
            // Keys are cleared on every setup frame, so presses during setup never reach the
            // round.
            resetKeys();
            switch (animFrame2) {
                case 1: {
                    // levelValue is counted before the weather check below. The first three rounds
                    // (1 to 3) therefore always get cursorRow2 0.
                    levelValue++;

                    Actor.activeIndex = 0;
                    lastTimestamp = 0;
                    isLoading = false;

                    finished = false;

                    // langOffset 2 means pick 0 or 1 at random for this round.
                    if (langOffset == 2) {
                        langOffset = randomInRange(0, 1);
                    }

                    if (matchType == 2) {
                        cursorRow2 = 0;
                    } else {
                        // Only the marker value 3 triggers a roll. A roll of 1 gives cursorRow2 1, 0 or
                        // 5 gives cursorRow2 2 (both divisible by 5), and any other roll gives 0. Lanes
                        // then become 0, 4 or 5.
                        if (cursorRow2 == 3) {
                            if (levelValue < 4) {
                                cursorRow2 = 0;
                            } else {
                                cursorRow2 = randomInRange(0, 9);
                                if (cursorRow2 == 1) {
                                    cursorRow2 = 1;
                                } else if (cursorRow2 % 5 == 0) {
                                    cursorRow2 = 2;
                                } else {
                                    cursorRow2 = 0;
                                }

                                if (cursorRow2 == 0) {
                                    lanes = 0;
                                } else if (cursorRow2 == 1) {
                                    lanes = 4;
                                } else {

                                    lanes = 5;
                                }
                            }
                        }
                    }

                    // Lane value 5 is never kept. It becomes 0 or a second roll in 0-4, so lanes
                    // can index frameTable at setup step 17.
                    if (lanes == 5) {
                        lanes = randomInRange(0, 1) == 0 ? 0 : randomInRange(0, 4);
                    }

                    createIcons();
                    if (gameKind == 0) {
                        // The chosen names must be copied before labelNames is cleared below.
                        selectedNames[0] = labelNames[choiceIndexes[0]];
                        selectedNames[1] = labelNames[choiceIndexes[1]];
                    } else {
                        selectedNames[0] = labelNames[alternateIcons[choiceIndexes[0]]];
                        selectedNames[1] = labelNames[alternateIcons[choiceIndexes[1]]];
                    }
                    rollA = randomInRange(1, 5);

                    // The range of points follows cursorRow2: 0 gives 20-30, 1 gives 0-5, 2 gives 6-19.
                    points = cursorRow2 == 0 ? randomInRange(20, 30) : (cursorRow2 == 1 ? randomInRange(0, 5) : (randomInRange(6, 19)));
                    for (int q = 0; q < labelNames.length; q++) {
                        labelNames[q] = null;
                    }
                    releaseAssets();
                    releaseMenuMusic();
                    initParticles();
                }
                break;
                case 3: {

                    // 16 pixels wider and taller than the 240x320 screen.
                    backBuffer = Image.createImage(256, 320 + 16);
                    backBufferGraphics = backBuffer.getGraphics();
                }
                break;
                case 5: {
                    skinImage = Image.createImage("/" + "RF08" + texts[425]);
                }
                break;
                case 7: {
                    // About half the time wavePhase is -1 and particleCount is 2. Otherwise
                    // particleCount takes peakParticles, 40-60.
                    wavePhase = randomInRange(0, 9) < 5 ? -1 : 1;
                    peakParticles = randomInRange(40, 60);
                    particleCount = wavePhase == -1 ? 2 : peakParticles;
                }
                break;
                case 9: {
                    // The image index combines both values, e.g. langOffset 1 with cursorRow2 2 gives 1
                    // * 3 + 2 = 5. This must run before step 11, which can reset langOffset.
                    carImage = loadImage(texts[426], langOffset * 3 + cursorRow2);
                }
                break;
                case 11: {
                    loadPayload(0);
                    // altLabel keeps the fact that langOffset was 1 after it is reset to 0.
                    // runPostLoadStep reads it to restore the value.
                    altLabel = (langOffset == 1);
                    if (altLabel == true) {
                        langOffset = 0;
                    }
                    BitmapFont.slots[12].load(texts[417]);
                    BitmapFont.slots[9].load(texts[414]);
                }
                break;
                case 13: {

                    BitmapFont.slots[1].load(texts[406]);
                    // Value 4 is the marker for a random pick of 0-3.
                    if (maxLevel2 == 4) {
                        maxLevel2 = randomInRange(0, 3);
                    }
                    BitmapFont.slots[3].load(texts[408]);

                    BitmapFont.slots[13].load(texts[418]);
                    BitmapFont.slots[14].load(texts[419]);
                    if (langOffset == 0) {
                        BitmapFont.slots[10].load(texts[415]);
                        Sprite.focus.x = 767;
                        Sprite.focus.y = 351;
                    } else {
                        BitmapFont.slots[10].load(texts[423]);
                        Sprite.focus.x = 0;
                        Sprite.focus.y = 655;
                    }

                    Sprite.focus.frame = 0;

                    // Sprites of the kinds whose font slots were just reloaded have their current
                    // frame set again.
                    for (int i = 0; i < Sprite.count; i++) {
                        if (Sprite.all[i].kind == 3 || Sprite.all[i].kind == 1 || Sprite.all[i].kind == 13 || Sprite.all[i].kind == 14 || Sprite.all[i].kind == 10 || Sprite.all[i].kind == 12) {
                            Sprite.all[i].setFrame(Sprite.all[i].frame, true);
                        }
                    }
                }
                break;
                case 15: {
                    if (null == hudSprites) {
                        hudSprites = new BitmapFont();
                    }
                    hudSprites.maxFrames = 50;
                    hudSprites.load(texts[431]);
                }
                break;
                case 17: {
                    // 4 + 13 + 1000 + 1563 = 2580 entries.
                    lookupTable = new short[4 + 13 + 1000 + 1563];
                    BitmapFont.slots[1].build();
                    // lanes selects the row of frameTable.
                    BitmapFont.glyphMap[77] = BitmapFont.slots[2].frameTable[lanes][0];
                }
                break;
                case 19: {
                    if (matchType == 0 || matchType == 3 || matchType == 6) {
                        loadMapResource("/t");
                        initMapData();
                    }
                }
                break;
                case 21: {

                    barImage2 = loadImage(texts[429], 0);
                }
                break;
                case 23: {
                    frameImage = loadImage(texts[432], 0);

                    frameImage2 = copyImage(loadImage(texts[435], 0));
                }
                break;
                case 27: {
                    backgroundImage2 = copyImage(loadImage(texts[434], 0));
                    clipWidth = imageWidth;
                    clipHeight = imageHeight;
                }
                break;
                case 29: {
                    frameImage3 = copyImage(loadImage(texts[428], 0));
                }
                break;
                case 25:
                case 31: {
                    break;
                }
                case 35: {
                    arrowImage2 = loadImage(texts[436], 0);
                }
                break;

                case 37: {
                    clockImage = Image.createImage(32, 26);
                    clipGraphics = clockImage.getGraphics();
                    clipGraphics.setClip(0, 0, 32, 26);
                    clipGraphics.setColor(0);
                    clipGraphics.fillRect(0, 0, 32, 26);
                    Image.createImage("/RF08/nt");
                    barImage = Image.createImage(87, 7);
                    barGraphics = barImage.getGraphics();
                    barGraphics.setColor(0);
                    barGraphics.fillRect(0, 0, 87, 7);
                }
                break;
                case 39: {
                    savedScoreA = GameState.home.score;
                    savedScoreB = GameState.away.score;
                    GameState.home.setScore(savedScoreA);
                    GameState.away.setScore(savedScoreB);
                    // With bestRank 0 or 1 and no completed level, the next round becomes
                    // matchType 6 at that rank.
                    if (bestRank <= 1 && levelCount < 1) {
                        GameState.phase = 2;
                        matchType = 6;
                        GameState.rank = bestRank;
                    }
                    setScreen(10);
                    // Tick is put back to 38 so the paint's tick++ brings it to 39 again next
                    // frame.
                    animFrame2 = 38;
                    break;
                }

                default: {
                    // idle ticks: collect garbage and yield
                    System.gc();
                    Thread.sleep(10);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The copy is a mutable image. In MIDP a new mutable image starts all white, so transparent
     * pixels of the source come out white.
     */
    private static Image copyImage(Image img) {
        Image img2 = Image.createImage(img.getWidth(), img.getHeight());
        Graphics g2 = img2.getGraphics();
        g2.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
        return img2;
    }

    private static Image loadImage(String fileName, int id) throws Exception {
        return loadImage(fileName, id, false);
    }

	/**
	 * Canvas whose shared loading and drawing state lives in static fields. Every method shown is
	 * static and reads or writes these fields directly.
	 */
    
    /**
     * Loads a palettized, run-length encoded image from a resource below /RF08.
     * For 13 character names starting with "cup" only the palette and the raw
     * pixel data are stored and null is returned.
     * @param filename resource name
     * @param selectedFlag index of the palette to use
     * @param usePartial decode in strips into a mutable image
     * @return the decoded image or null
     * @throws Exception
     */
    private static Image loadImage(String filename, int selectedFlag, boolean usePartial) throws Exception
    {
        // open packed file
    	DataInputStream in;
    	(in = new DataInputStream(filename.getClass().getResourceAsStream(new StringBuffer().append("/RF08").append(filename).toString()))).skipBytes(8);

    	// read width
        int width = readUShort(in);
        // read height
        int height = readUShort(in);
        // skip remaining header bytes
        in.skipBytes(10);        	            	
        
        // rows per strip
        int frameHeight = height;        
        // limit the strip buffer to 4800 pixels
        if (usePartial && width * height > 4800)
            frameHeight = 4800 / width;
        // rgb frame buffer
        int[] frameBuffer = new int[frameHeight * width];
	    // mutable target image for strip decoding
        Image result = null;
        // Only strip decoding draws into a mutable image. A strip holds 4800 / width rows, so a
        // 240 x 50 image decodes in 20-row strips drawn at y 0, 20 and 40. Rows of the last strip
        // beyond row 50 hold leftover pixels and fall outside the image.
        if (usePartial) 
        	result = Image.createImage(width, height);

        // read number of palettes
        int frameCount = in.readUnsignedByte();
        // read number of colors per palette
        int colorCount = in.readUnsignedByte();

        // bit depth: number of bits needed to store a color index
        int bitMask = 1;
        // Bit depth is the bit length of colorCount - 1, and the mask covers those bits. For 16
        // colors the loop runs for 15, 7, 3 and 1, giving depth 4 and mask 15. For 5 colors it
        // gives depth 3 and mask 7. One color gives depth 0 and mask 0.
        int bitDepth = 0;
        for(int i = colorCount - 1; i != 0; i >>= 1) 
        {
        	bitMask <<= 1;
        	bitDepth++;
        }
        bitMask--;

        // create palette table
        if (mode != 5)
        { 
        	// In mode 5 no new rows are allocated, so palettes must already have frameCount rows
        	// of colorCount entries.
        	palettes = new int[frameCount][];
        }
        
        // A cup file has a 13-character name with "cup" at positions 1 to 3. Its palettes and
        // packed bytes are kept for later use, and no image is built.
        if (filename.length() == 13 && filename.substring(1, 4).equals("cup"))
        {
    	        cupPixels[filename.charAt(4) - 49] = new int[frameCount * colorCount];	
    	        charWidths[filename.charAt(4) - 49] = colorCount;
        }

        // read the palettes
        for(int colorEntryIndex = 0; colorEntryIndex < frameCount; colorEntryIndex++) 
        {
            if (mode != 5)
                palettes[colorEntryIndex] = new int[colorCount];
           
            for(int colorIndex = 0; colorIndex < colorCount; colorIndex++) 
            {
            	// read color value
            	int value = readInt(in);
            	
            	// colors without alpha become 0
            	if ((value & 0xFF000000) == 0) 
            		value = 0;
            	
            	// store color
                palettes[colorEntryIndex][colorIndex] = value;
                
                // Palettes are flattened one after another. Palette 1, color 3 of a 16-color file
                // lands at 1 * 16 + 3 = 19.
                if (filename.length() == 13 && filename.substring(1, 4).equals("cup"))
                	cupPixels[filename.charAt(4) - 49][colorEntryIndex * colorCount + colorIndex] = value;
            }
        }
        // store image type
        int imageType = readUShort(in);
        // store data size
        int dataSize = readUShort(in);

        // The bit depth is saved with the raw bytes so each byte can later be split into run
        // length and color index. The method returns null here even when usePartial is set.
        if (filename.length() == 13 && filename.substring(1, 4).equals("cup"))
        {
        		cupDepths[filename.charAt(4) - 49] = bitDepth;
        		// initialize data chunk
        		cupBytes[filename.charAt(4) - 49] = new byte[dataSize];
        		// store data chunk
        		in.readFully(cupBytes[filename.charAt(4) - 49]);
        		// close the stream
        		in.close();
        		// done
        		return null;
        }
        
        // number of pixels read
        int pixelsRead = 0;
        // number of pixels to read
        int pixelCount = width * height;
        // current y position in the target image
        int y0 = 0;
        
        // decode in strips
        if (usePartial) 
        {
        	// Only type 25840 is decoded in strips; any other type leaves the mutable image as
        	// created.
        	if (imageType == 25840) 
        	{
                while(pixelsRead < pixelCount) 
                {
            	    // store current byte
                	int b = in.readUnsignedByte() & 0xFF;
            	    // store current color
                	int colorIndex = palettes[selectedFlag][b & bitMask];
            	    // run length
                	int num = b >> bitDepth;
                    // A byte codes a run of (b >> bitDepth) + 1 pixels. With depth 4, byte 0x35
                    // gives 4 pixels of palette entry 5.
                    while(num-- >= 0) 
                    {
                        // The modulo wraps the write position back to the start of the strip
                        // buffer once a strip has been flushed.
                        frameBuffer[pixelsRead % frameBuffer.length] = colorIndex;
                        // increase number of pixels read
                        pixelsRead++;
                        
                        // strip full or image end reached
                        if (pixelsRead % frameBuffer.length == 0 || pixelsRead == pixelCount) 
                        {
                        	// store intermediate result
                            Image image = Image.createRGBImage(frameBuffer, width, frameHeight, true);
                            // copy intermediate result to image
                            result.getGraphics().drawImage(image, 0, y0, 0);
                            // increase y position
                            y0 += frameHeight;
                        }
                    }
                }
            }
        } else 
        {
        	// run length in the upper bits, color index in the lower bits
            if (imageType == 25840) 
            {
                while(pixelsRead < pixelCount) 
                {
                	// current byte
            		int b = in.readUnsignedByte() & 0xFF;
                	// current color
                	int colorIndex = palettes[selectedFlag][b & bitMask];
                	// run length
                	int num = b >> bitDepth;
                	
                	while(num-- >= 0) 
                	{
                        frameBuffer[pixelsRead++] = colorIndex;
                	}
                }
            // bytes above 0x7F start a run of the following color index
            } else if (imageType == 10225) 
            {
                // A byte above 0x7F is followed by an index and repeats it b - 128 times. 0x85
                // 0x02 gives 5 pixels of entry 2, and 0x80 consumes an index but writes nothing.
                // Lower bytes are a single index, so entries above 127 can only appear inside
                // runs.
                while(pixelsRead < pixelCount) 
                {
                	int b;
                	
                	// if next byte is an escape code
                    if ((b = in.readUnsignedByte() & 0xFF) > 0x7F) 
                    {
                    	// color index
                        int v = in.readUnsignedByte() & 0xFF;
                        // store color
                        int color = palettes[selectedFlag][v];
                        // run length
                        int num = b - 128;
                        while(num-- > 0) 
                        {
                            frameBuffer[pixelsRead++] = color;
                        }
                        // process next code
                        continue;
                    }
                    // single pixel
                    frameBuffer[pixelsRead++] = palettes[selectedFlag][b];
                }
            }
            // bytes above 0x7F start literal color indexes, others a run of one color index
            else if (imageType == 22258) 
            {
                // A byte above 0x7F is followed by b - 128 literal indexes, so 0x83 a b c gives
                // three pixels. A lower byte is a run count for the next index, so 0x04 0x07 gives
                // four pixels of entry 7. A count of 0 still consumes the index.
                while(pixelsRead < pixelCount) 
                {
                	int b;
                	// if escape code
                    if ((b = in.readUnsignedByte() & 0xFF) > 0x7F) 
                    {
                        b -= 128;
                        // number of literal pixels
                        while(b-- > 0) 
                        {
                            frameBuffer[pixelsRead++] = palettes[selectedFlag][in.readUnsignedByte() & 0xFF];
                        }
                        continue;
                    }
                    int c = palettes[selectedFlag][in.readUnsignedByte() & 0xFF];
                    while(b-- > 0)
                    	frameBuffer[pixelsRead++] = c;
                    
                }
            }
        }
        
        // Modes 5 and 6 keep the palettes after decoding; every other mode drops them.
        if (mode != 5 && mode != 6)
        	palettes = (int[][])null;
        // close the stream
        in.close();
        // store frame dimensions
        imageWidth = width;
        // These are only updated for images that are actually decoded, not for cup files.
        imageHeight = height;
        
	    // use whole frame buffer ?
        if (!usePartial) 
            result = Image.createRGBImage(frameBuffer, width, height, true);
        // free memory
        System.gc();

        return result;	
    }

    /**
     * Reads text strings from file 'o'.
     * @throws Exception
     */
    private static void loadTexts() throws Exception 
    {
    	// The string section comes first in file 'o'. It is skipped to using the section count
    	// read big-endian here, unlike the little-endian image headers.
    	DataInputStream in;
    	// open file
    	in = new DataInputStream("/o".getClass().getResourceAsStream("/RF08/o"));
        // compute number of bytes to skip
        int skipBytes = in.readUnsignedShort() * 4;
        // skip number of bytes
        in.skipBytes(skipBytes);
        // number of strings
        int count = in.readUnsignedShort();
        // skip offset table
        in.skipBytes(count * 4);
        
        // free memory
        texts = null;
        // allocate new table
        texts = new String[count];
        
        // store strings
        for(int i = 0; i < count; i++) 
        {
            // Each string is in DataInputStream's UTF form: a 2-byte length followed by modified
            // UTF-8.
            texts[i] = in.readUTF();
        }
        // close the stream
        in.close();
    }
    
    /**
     * Loads page with index pageIndex from file 'o' into memory.
     * @param pageIndex
     * @throws Exception
     */
    private static void loadPayload(int pageIndex) throws Exception
    {
    	// The first section is the string section read by loadTexts. The second section holds
    	// pages, and its table entries are cumulative end offsets.
    	DataInputStream in;
        byte[] data;
        // open data file
    	in = new DataInputStream("/o".getClass().getResourceAsStream("/RF08/o"));
    	// number of section entries
        int count = in.readUnsignedShort();
        // allocate buffer for the section table
        data = new byte[4 * count];
        // read section table
        in.readFully(data);
        // skip the first section
        in.skipBytes(readInt(data, 0));
        // number of page entries
        count = in.readUnsignedShort();
        // Page k spans from entry k - 1 (0 for the first page) to entry k, including a 12-byte
        // header. With entries 100 and 250, page 1 skips 100 bytes, skips the header and reads 250
        // - 12 - 100 = 138 bytes.
        data = new byte[4 * count];
        // read page offset table
        in.readFully(data);
        int skippedBytes;
        // skip the preceding pages
        if (pageIndex > 0) 
        {
        	// compute number of bytes to skip
            skippedBytes = readInt(data, 4 * (pageIndex - 1));
            // skip those bytes
            in.skipBytes(skippedBytes);
        }
        else
            skippedBytes = 0;
        // skip page header
        in.skipBytes(12);
        // compute number of bytes to read
        pageData2 = new byte[readInt(data, 4 * pageIndex) - 12 - skippedBytes];
        // read page data
        in.readFully(pageData2);
         
        // Every page load resets these two bounds to the same fixed values.
        clampX = 2639;
        clampY = 767;
        in.close();
    }
    
    /**
     * Creates the sprite sheet at index and loads its data.
     * @param index
     */
    private static void initUnit(int index) 
    {
    	// if table isn't initialized
        if (BitmapFont.sheets == null) 
        {
        	// initialize table
            BitmapFont.sheets = new BitmapFont[18];
        }
        // The sheet object is always created, even for the indexes below that are never loaded.
        BitmapFont.sheets[index] = new BitmapFont();
        // store sprite index
        BitmapFont.sheets[index].index = index;
        
        // these sheets are not loaded
        if (405 + index == 408 || 405 + index == 406 || 405 + index == 418 || 405 + index == 419 
        		|| 405 + index == 415 || 405 + index == 417 || 405 + index == 414) 
            return;
        
        // texts[405 + index] names the sheet. The skipped indexes are 1, 3, 9, 10, 12, 13 and 14,
        // the same ids that updateUnits keeps from setFrame.
        BitmapFont.sheets[index].load(texts[405 + index]);
        // Sheets 15, 16 and 17 fill slots 0 to 2 (index - 15). A width of 24 gives 32 and an
        // offset of 8. The result fits a signed byte only while dims[0] is at most 95.
        if (index >= 15) 
        {
            lineHeights[index - 18 + 3] = (byte)(BitmapFont.sheets[index].dims[0] * 4 / 3);
            offsetTable2[index - 18 + 3] = (byte)(lineHeights[index - 18 + 3] - BitmapFont.sheets[index].dims[0]);
        }
    }
    
    /**
     * Assigns sprite sheets to all sprites and refreshes their frames.
     */
    private static void updateUnits() 
    {
        // Uses slot 2, which is set by sheet 17, so initUnit(17) must have run first. A value of
        // 32 gives 32 * 3 + 6 = 102.
        bannerHeight = lineHeights[2] * 3 + 6;
        
        // for all sprites
        for(int i = 0; i < Sprite.count; i++) 
        {
        	// set sprite sheet
            Sprite.sprites[i].sheet = BitmapFont.sheets[Sprite.sprites[i].id];
            
            // sprites with these ids keep their frame
            if (Sprite.sprites[i].id != 3 && Sprite.sprites[i].id != 1 && Sprite.sprites[i].id != 13 && Sprite.sprites[i].id != 14 && 
            		Sprite.sprites[i].id != 10 && Sprite.sprites[i].id != 12 && Sprite.sprites[i].id != 9)
            {
            	// store new animation frame
                Sprite.sprites[i].setFrame(Sprite.sprites[i].frame, true);
            }
        }
    }
    
    /**
     * Unpacks a data chunk from a packed byte array.
     * @param array
     * @param dataIndex 0 - cellGrid,<br>
     * 1 - cellTable,<br>
     * 2 - indexRemapA,<br>
     * 3 - indexRemapB,<br>
     * 4 - depthTable,<br>
     * 5 - offsetTable,<br>
     * 6 - dataBytes,<br>
     * 7 - auxBytes,<br>
     * 8 - counts
     */
    private static void loadChunk(byte[] array, int dataIndex) 
    {
    	// chunk begin
        int pos = 2 + readShort(array, 0) * 2;

        // compute number of bytes to skip
        if (dataIndex != 0) 
        {
        	// compute number of bytes to skip
            int skipBytes = readShort(array, 2 + (dataIndex - 1) * 2);
            // skip those bytes
            pos += skipBytes;
        }
        
        // The array starts with a short count n, followed by n shorts of chunk offsets, then the
        // data at 2 + n * 2. Chunk 0 starts at the data, and chunk k at the data plus offset entry
        // k - 1. All lengths inside are signed bytes, so each must be 0 to 127.
        if (dataIndex == 0) 
        {
            byte h;
            int i;
            int j;
            int size;
            
            // store cellGrid
            cellGrid = new byte[h = array[pos++]][][];
            // store rows
            for(i = 0; i < h; i++) 
            {
            	// store columns
                byte[][] row = cellGrid[i] = new byte[size = array[pos++]][];
                
                // store 8-byte entries
                for(j = 0; j < size; j++) 
                {
                    // Every grid entry is exactly 8 bytes.
                    row[j] = new byte[8];
                    System.arraycopy(array, pos, row[j], 0, 8);
                    pos += 8;
                }
            }
        } 
        else if (dataIndex == 1) 
        {
            byte i;
            int pos2;
            int x;
            cellTable = new byte[i = array[pos++]][];
            
            for(pos2 = 0; pos2 < i; pos2++) 
            {
                byte[] data = cellTable[pos2] = new byte[x = array[pos++]];
                System.arraycopy(array, pos, data, 0, x);
                pos += x;
            }
            
        } 
        else if (dataIndex >= 2 && dataIndex <= 7) 
        {
            byte h;
            byte[] data = new byte[h = array[pos++]];
            System.arraycopy(array, pos, data, 0, h);
            if (dataIndex == 2) 
            {
                indexRemapA = data;
            } 
            else if (dataIndex == 3) 
            {
                indexRemapB = data;
            } 
            else if (dataIndex == 4) 
            {
                depthTable = data;
            } 
            else if (dataIndex == 5) 
            {
                offsetTable = data;
            } 
            else if (dataIndex == 6) 
            {
                dataBytes = data;
            } 
            else if (dataIndex == 7)
            {
                auxBytes = data;
            }
        } 
        else if (dataIndex == 8) 
        {
            byte h;
            int pos2;
            // counts holds h shorts, each read with readShort, two bytes apiece.
            short[] data2 = new short[h = array[pos++]];
            counts = data2;
            
            for(pos2 = 0; pos2 < h; pos2++) 
            {
            	data2[pos2] = readShort(array, pos);
                pos += 2;
            }
        }
    }
    
    /**
     * Reads a 2-byte little-endian unsigned integer.
     * @param in
     * @return
     * @throws Exception
     */
    private static int readUShort(DataInputStream in) throws Exception
    {
        int result = 0;

        // Little-endian: bytes 0x34 0x12 give 0x1234.
        result = in.readByte() & 0xFF;
        return result | (in.readByte() & 0xFF) << 8;
    }

    /**
     * Reads a 4-byte little-endian integer.
     * @param in
     * @return
     * @throws Exception
     */
    private static int readInt(DataInputStream in) throws Exception
    {
    	int result = 0;

        // The fourth byte ends up as the top byte, the alpha byte the palette loader tests. An
        // opaque color comes out negative.
        result = in.readByte() & 0xFF;
        result |= (in.readByte() & 0xFF) << 8;
        result |= (in.readByte() & 0xFF) << 16;
        return result | (in.readByte() & 0xFF) << 24;
    }
    
    /**
     * Wraps index into the range 0..size-1.
     */
    private static int wrapIndex(int index, int size) 
    {
    	// Works for index down to -size. -1 with size 22 gives 21, and 22 gives 0.
    	return (index + size) % size;
    }
    
    /**
     * Steps cycle down or up, wrapping at size, when the minus or plus key is pressed.
     */
    private static int adjustIndex(int minus, int plus, int cycle, int size, boolean firstToggle) 
    {
        // When both keys are down, the minus key wins.
        if (isKeyPressed(minus) || isKeyPressed(plus)) 
        {
        	cycle = wrapIndex(isKeyPressed(minus) ? (cycle - 1) : (cycle + 1), size);
        	
        	if (firstToggle)
        		busy = true;
        }
        return cycle;
    }
    
    /**
     * Draws a box with scrolling text.
     * @param string
     */
    private static void drawTitle(String string) 
    {
        // reset clip region to default value
        screenGraphics.setClip(0, 0, 240, 320);
        // Screen 113 skips the frame. The clip set below still keeps the text inside the box area.
        if (screenId != 113)
        {
            drawBox(6, 83, 226, 160, 4, 7104883);
        	drawFilledBox(6, 83, 226, 160, 4, 13816534, true);
        }
        // set clip region
        screenGraphics.setClip(6, 93, 226, 138);
        // set color
        screenGraphics.setColor(16777215);
        // draw wrapped string
        int lines = drawWrappedTextLines(string, screenId != 121 ? 120 : 24, bottomLine, 12, screenId != 121 ? 2 : 1, 0, -1, false, true);
        // scroll up
        bottomLine -= 3;
        // restart once the last line has left the box
        if (bottomLine + lines * 12 < 77)
            bottomLine = 247;
    }
    
    /**
     * Draws the unit list panel and the details of the entry under the cursor.
     */
    private static void drawMenu() 
    {
    	// mapY stays 0, so a board cell above 10 always shows 99%.
    	int mapY = 0;
        // y position of the current list row
        int mapX = 76;
         
        if (busy) 
        {
            drawFilledBox(6, 35, 124, 14, 4, 13816534, false);
            if (avatar != null) 
                drawDigit(screenGraphics, gameKind == 0 ? choiceIndexes[0] : ((int)alternateIcons[choiceIndexes[0]]), 9, 37);
            else 
                drawIcon(0, 9, 37);
            drawText(screenGraphics, labels[0], 35, 39, 1, 1, 1);
           
            // list frame
            drawBox(2, 71, 132, 197, 4, 7104883);
            // fill it
            screenGraphics.setColor(15132394);
            screenGraphics.fillRect(6, 74, 129, 196);
           
            // The width of the widest percentage places the icon and column lines. A width of 20
            // puts the icon at 136 - 20 - 5 - 12 = 99.
            int len = measureText("99%", 2);
            
            // Eleven rows, 18 pixels apart from y 76. Rows 0 to 10 are the player's units, and
            // later rows come from unitData, which holds 13-byte records.
            for(int i = firstVisible; i < firstVisible + 11; i++) 
           	{
            	// reset clip region
                screenGraphics.setClip(0, 0, 240, 320);
                if (i > 10) 
                {
                    screenGraphics.setColor(10855847);
                    screenGraphics.setColor(10855847);
                    screenGraphics.fillRect(6, mapX - 3, 129, 17);
                }
                else 
                {
                	if (GameState.currentPlayer.units[i].status == 1) 
                	{
                		screenGraphics.setColor(7566195);
                		screenGraphics.fillRect(6, mapX - 3, 129, 17);
                	}
                }
                // row highlight
                if (screenId == 51) 
                {
                	// top line color
                    int c = 0;
                    // bottom line color
                    int c2 = 0;
                    // fill color
                    int c3 = 0;
                    // selected row
                    if (i == selectedSlot) 
                    {
                        c3 = 14745636;
                        c2 = 7667731;
                        c = 16731754;
                    }
                    // cursor row
                    else if (i == cursor && (!finished || autoPlay)) 
                    {
                        c3 = 16739340;
                        c2 = 9714690;
                        c = 16687203;
                    }
                    // highlight on ?
                    if (c3 != 0) 
                    {
                        screenGraphics.setColor(c);
                        screenGraphics.drawLine(6, mapX - 3, 134, mapX - 3);
                        screenGraphics.setColor(c2);
                        screenGraphics.drawLine(6, mapX - 3 + 18 - 2, 134, mapX - 3 + 18 - 2);
                        screenGraphics.setColor(c3);
                        screenGraphics.fillRect(6, mapX - 2, 129, 15);
                    }
                }
                
                int type = 0;
                String string = "";
                
                // cell type
                type = 31 & boardCells[i];
                if (i < 11) 
                    string = texts[164 + GameState.sides[0].units[i].type];
                else 
                {
                    for(int k = 0; k < 4; k++) 
                    {
                        // Bits 0 to 2 of record byte 7 select texts 165 to 167, and no bits
                        // selects texts[164]. When k is 0 the shift count -1 becomes 31 in Java,
                        // so a negative byte also selects texts[164].
                        if ((unitData[0 + i * 13 + 7] & 7) == 0 && k == 0) 
                        {
                            string = texts[164];
                            break;
                        }
                        if ((unitData[0 + i * 13 + 7] & 1 << k - 1) != 0) 
                        {
                            string = texts[164 + k];
                            break;
                        }
                    }
                }
                // text style of the row
                int item = 1;
                // Style 0 marks the selected row, the cursor row and units with status 1. All
                // other rows use style 1.
                if (i == selectedSlot) 
                    item = 0;
                else if (i == cursor && (!finished || autoPlay)) 
                    item = 0;
                else if (i > 10) 
                    item = 1;
                else if (GameState.currentPlayer.units[i].status == 1) 
                	item = 0;
                
                drawText(screenGraphics, string, 7, mapX + 1, 2, 1, item);
                drawText(screenGraphics, cellTexts[0][type], 27, mapX + 1, 2, 1, item);
                // reset string builder
                textBuffer.delete(0, textBuffer.length());
                if (i < 11) 
                {
                    // Health is clamped to 0..99 and halved. Health 40 shows 99 - 20 = 79%, and
                    // health 99 shows 50%.
                    int value = 99 - (boardCells[i] > 10 ? mapY : (clamp(GameState.currentPlayer.units[i].health, 0, 99) >> 1));
                    if (value < 10) 
                        textBuffer.append('0');
                    
                    textBuffer.append(value);
                    textBuffer.append("%");
                } else 
                {
                    if (autoPlay) 
                        textBuffer.append("--%");
                    else 
                        textBuffer.append("99%");
                }
                // draw percentage
                drawText(screenGraphics, textBuffer.toString(), 133, mapX + 1, 2, 4, item);
                // column end minus icon size
                int icx = 136 - len - 5 - 12;
                // The icon cell sits one pixel above the text row; the offset is undone after the
                // icon is drawn.
                mapX--;
                // clip to the icon cell
                screenGraphics.setClip(icx, mapX, 12, 12);
                // clear icon cell
                screenGraphics.setColor(0);
                screenGraphics.fillRect(icx, mapX, 12, 12);
                // Record byte 4 picks the frame of the 12-pixel icon strip, with values above 2
                // using frame 3. A fading unit uses frame 4, or frame 5 when fade is above 1. The
                // negative y offset shifts the strip up inside the 12 x 12 clip.
                byte morale = unitData[0 + type * 13 + 4];
                // icon strip: pick a 12 pixel frame
                if (i < 11 && boardCells[i] < 11 && GameState.currentPlayer.units[i].fade > 0) 
                    screenGraphics.drawImage(arrowImage2, icx, mapX - 12 * (GameState.currentPlayer.units[i].fade > 1 ? 5 : 4), 20);
                else if (morale == 0) 
                    screenGraphics.drawImage(arrowImage2, icx, mapX, 20);
                else if (morale == 1)
                    screenGraphics.drawImage(arrowImage2, icx, mapX - 12, 20);
                else if (morale == 2)
                    screenGraphics.drawImage(arrowImage2, icx, mapX - 24, 20);
                else
                    screenGraphics.drawImage(arrowImage2, icx, mapX - 12 * 3, 20);
                mapX++;
                // reset clip region
                screenGraphics.setClip(0, 0, 240, 320);
                // set color
                screenGraphics.setColor(16777215);
                // draw row separator
                screenGraphics.drawLine(6, mapX + 18 - 4, 134, mapX + 18 - 4);
                // next row
                mapX += 18;
            }
            // set color
            screenGraphics.setColor(16777215);
            // reset clip region
            screenGraphics.setClip(0, 0, 240, 320);
            // first column border
            screenGraphics.drawLine(25, 74, 25, 269);
            int ic2x = 136 - len - 5 - 12;
            // icon border 
            screenGraphics.drawLine(ic2x, 74, ic2x, 269);
            // second column border
            screenGraphics.drawLine(136 - len - 5, 74, 136 - len - 5, 269);
            screenGraphics.setClip(0, 0, 240, 320);
            // detail frame at (143, 71)
            drawBox(143, 71, 91, 197, 4, 7104883);
            drawFilledBox(147, 75, 83, 57, 4, 15394538, false);
            int k = 0;
            setBounds(139, 72, 105, 62);
            drawPanel(159, 75, 64, 60, 10, 5929270, 7375682, 2);
        }
        
        for (int i = 0; i < 11; i++) 
        {
            int type;
            Actor unit = GameState.sides[0].units[i];
            type = unit.type;
            // compute marker position
            projectPoint2(0, -(-16 + (unit.posX + 16) / 2 << 5), unit.posY << 5);
            if (GameState.currentPlayer.units[i].status == 0) 
                drawMarker(cursorScreenX - 3, cursorScreenY - 3, type, i == cursor && !finished);
        }
        
        String string2 = "";
        
        // cell type under the cursor
        int terrain = 31 & boardCells[cursor];
        
        if (!busy) 
        {
            // set clip region
            screenGraphics.setClip(172, 19, 32, 40);
            drawBackground();
        }
        
        // reset clip region
        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.setColor(13816534);
        screenGraphics.fillArc(172, 51, 32, 16, 0, 360);
        Sprite.hero.visible = true;
        Sprite.hero.update();
        
        // animation frame, mirrored in the second half of the cycle
        int frame = ((animTick + 200) % 400) / 50;
        if (frame > 4) 
        {
            frame = 8 - frame;
            Sprite.hero.flipped = true;
        } 
        else
            Sprite.hero.flipped = false;
        Sprite.hero.setFrame(64 + frame, false);
        
        // Finished shows animation 0, a record with no type bits shows 2, and any other record
        // uses its byte 9.
        byte animation = finished ? 0 : (unitData[0 + terrain * 13 + 7] & 7) == 0 ? 2 : unitData[terrain * 13 + 9];
        Sprite.hero.sheet.draw(screenGraphics, 188, 59, Sprite.hero.flipped, Sprite.hero.upsideDown, Sprite.hero.pose, animation);
            
        // for all 8 flag bits
        for(int i = 0; i < 8; i++) 
        {
        	// if bit is on
            if ((unitData[0 + terrain * 13 + 6] & 1 << i) != 0) 
                string2 = new StringBuffer().append(string2).append("  | ").append(texts[169 + i]).append(texts[374]).toString();
        }
        int defense = 0 + terrain * 13;
        if (!string2.equals("")) 	
            drawLabelBox(string2.trim(), 148, 249, 83, 18);
        
        if (busy) 
        {
            drawFilledBox(147, 208, 83, 56, 4, 15394538, false);
            
            // Rows 0 and 11 are the first rows of the two groups.
            boolean b = (cursor == 0 || cursor == 11);
            int limit = 22;
            adjustIndex(cursorFlag, 193, 173, limit, b);
            
            drawCellShape(193, 173, 5, unitData, defense, 1, 16777215);
            
            // selected entry
            if (selectedSlot != -1) 
            {
            	
                int defense2 = 0 + (31 & boardCells[selectedSlot]) * 13;
                boolean sameSlot = cursor == selectedSlot ? true : false;
                // The selected entry is drawn over the cursor entry. The blend between the two is
                // only drawn when they differ.
                drawCellShapeColored(193, 173, 5, unitData, defense2, 2, 16777215, 49139);
                
            	if (!sameSlot)
                    drawBlendedBar(193, 173, 5, unitData, unitData, defense2, defense);
            }
            String string3 = "";
            
            for(int bit = 0; bit < 4; bit++) 
            {
                if ((unitData[0 + terrain * 13 + 7] & 7) == 0 && bit == 0) 
                {
                    string3 = new StringBuffer().append(string3).append(texts[164]).toString();
                } 
                else 
                {
                    if ((unitData[0 + terrain * 13 + 7] & 1 << bit - 1) != 0) 
                    {
                        if (string3 != texts[383]) 
                            string3 = new StringBuffer().append(string3).append(' ').toString();
                        string3 = new StringBuffer().append(string3).append(texts[164 + bit]).toString();
                    }
                }
            }
            drawText(screenGraphics, string3, 188, 212, 2, 2, 1);
            byte specialty;
            // Byte 12 is 1-based into texts 74 and up; 0 means no specialty is shown.
            if ((specialty = unitData[0 + terrain * 13 + 12]) != 0) 
            {
                drawText(screenGraphics, texts[73], 190, 224, 2, 2, 2);
                // underline
                screenGraphics.setColor(16711680);
                screenGraphics.drawLine(160, 231, 218, 231);
                screenGraphics.drawLine(160, 232, 218, 232);
                drawText(screenGraphics, texts[74 + specialty - 1], 190, 236, 2, 2, 2);
            }
        }
        
        // Without the panel, these two small areas are redrawn from the background each frame.
        if (!busy) 
        {
            screenGraphics.setClip(68, 58, 11, 10);
            drawBackground();
            screenGraphics.setClip(68, 276, 11, 10);
            drawBackground();
        }
        
        drawSelectedButton(68, 172, 112, 0);
    }
      private static int measuredTextWidth = 0;
      public static int layoutOffset = 294;
      public static int auxValue;
      public static int gameMode2;
    /**
     * 4 bytes per match (idxA, idxB and their goals), so the 64 bytes fit 16 matches per round.
     */
      private static byte[] moveLog;
      private static int gameType;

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
          if (!(to < 11 || (baseCounts[board] != 0 && boardCells[base + to] < 32 && !GameState.boards[board].actors[from].locked))) return;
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
                        // lineHeights[2] at top and bottom.
                        if (rowY > 80 + lineHeights[2] && rowY < (199 - lineHeights[2])) {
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
                              drawFrame(screenGraphics, 34, rowY);
                        }

                        drawText(screenGraphics, labelNames[alternateIcons[moveLog[row * 4 + side]]], 60, rowY + 3, 2, 1, 1);

                        if (moveLog[row * 4 + (1 - side)] != choiceIndexes[0] || (animTick % 10) < 5) {
                              drawDigit(screenGraphics, alternateIcons[moveLog[row * 4 + (1 - side)]], 185, rowY);
                              drawFrame(screenGraphics, 185, rowY);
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
            if (levelData[entry * 6] != levelData[entry * 6 + 2]) {
                  if (levelData[entry * 6 + 2] == 0) {
                        pendingAction = 0;
                        statusText = scorerName(entry, pendingAction);
                  } else {
                        pendingAction = 1;
                        statusText = cellTexts[1][levelData[entry * 6 + 1]];
                  }
                  statusText = new StringBuffer().append(statusText).append(texts[361]).toString();
            } else if (levelData[entry * 6] == 0) {
                  pendingAction = 0;
                  statusText = scorerName(entry, pendingAction);
            } else {
                  pendingAction = 1;
                  statusText = cellTexts[1][levelData[entry * 6 + 1]];
            }
            statusText = new StringBuffer().append(statusText).append(" ").append(levelData[entry * 6 + 3]).append("'").toString();
      }

      private static String scorerName(int entry, int team) {
            for (int slot = 0; slot < 16; slot++) {
                  // This matches byte 1 of the entry against byte 8 of board 0's 13-byte records.
                  // It returns lastError for the other team and an empty string when nothing
                  // matches.
                  if (levelData[entry * 6 + 1] == unitData[0 + slot * 13 + 8]) {
                        if (team != GameState.playerTeam.side) {
                              return lastError;
                        }
                        return new StringBuffer().append(cellTexts[team][slot]).append(" ").toString();
                  }
            }
            return "";
      }

      private static void drawFrame(int x, int y, int kind) {
            screenGraphics.setClip(x, y, clipWidth, clipHeight);
            if (kind == 1) {
                  screenGraphics.drawImage(frameImage2, x, y, 0);
                  return;
            }
            screenGraphics.drawImage(backgroundImage2, x, y, 0);
      }

      private static void drawOverlay(boolean keepWorld, boolean striped) {
            screenGraphics.setClip(0, 0, 240, 320);
            if (!keepWorld && autoPlay && !autoStop) {
                  refreshTiles(cameraX, cameraY);
                  drawScene();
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
                  Sprite.iconSprite.sheet.drawSheet(screenGraphics, 8 + offset, 0, 0, 301, 0, 0);
                  drawText(screenGraphics, texts[(screenId == 114) ? 363 : 218], 213, 321, 1, 10, 0);
            }
            if (hasRight) {
                  Sprite.iconSprite.sheet.drawSheet(screenGraphics, 7 + offset, 0, 0, 301, 0, 0);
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
            drawTitleBar(kind, false);
            Sprite.iconSprite.sheet.draw(screenGraphics, x, y, false, false, lastChoice, 0);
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

            Sprite.iconSprite.sheet.drawSheet(screenGraphics, kind, 0, x, y + 2, 0, 0);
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
                              if (y >= 89 && y <= 247 - lineHeights[2] * 2) {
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

            Sprite.iconSprite.sheet.drawSheet(screenGraphics, 31, 0, 45, 82, 0, 0);
            drawText(screenGraphics, texts[190], 120, 82 + lineHeights[1] / 2 - 2, 1, 2, 0);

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

	// Drawing routines for the bars, panels, option lists, item lists, labels and hexagon cells.
    public static boolean swapSides;


    // 画进度条
    private static void drawProgressBar(int x, int y, int width, int value, int max) {
        screenGraphics.setClip(0, 0, 240, 320);

        if (firstRun) {
            screenGraphics.setColor(0x172056);
            // Inside this branch firstRun is true, so the height is always 2.
            screenGraphics.fillRect(x, y + 2, width, (firstRun ? 1 : 0) + 1);
            screenGraphics.setColor(0xFF7700);

            if (value > max) {
                value = max;
            }
            screenGraphics.fillRect(x, y + 2, value * width / max, (firstRun ? 1 : 0) + 1);
            screenGraphics.setColor(0xCCCCCC);
            screenGraphics.drawRect(x - 2, y, width + 3, 4 + (firstRun ? 1 : 0));
        } else {
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.fillRect(x, y, width, 4);
            screenGraphics.setColor(0);
            screenGraphics.drawRect(x, y, width - 1, 3);
            screenGraphics.setColor(0xFF7700);

            if (value > max) {
                value = max;
            }
            // Values that give a width of 2 or less fill nothing, because MIDP fillRect draws
            // nothing for a width of zero or less.
            screenGraphics.fillRect(x + 1, y + 1, value * width / max - 2, 2);
        }
    }


    private static void drawTitledItem(int x, int y, String text, int font, int color, int align, boolean withIcon) {
        screenGraphics.setClip(0, 0, 240, 320);

        if (withIcon) {
            Sprite.iconSprite.sheet.draw(screenGraphics, 16, 1, x, y, 0, 0);
            Sprite.iconSprite.sheet.draw(screenGraphics, 14, 0, x + 40, y + 2, 0, 0);
        } else {
            Sprite.iconSprite.sheet.draw(screenGraphics, 31, 0, x + 28, y + 1, 0, 0);
        }

        int textY = y + (font == 2 ? 6 : 5);

        // With align bit 2 set, the text x is pinned to 120, the middle of the 240 px screen, and
        // x is ignored.
        if ((align & 2) != 0) {
            drawText(screenGraphics, text, 120, textY, font, align, color);
        } else {
            drawText(screenGraphics, text, x, textY, font, align, color);
        }
    }


    // 指示灯图
    private static void drawBanner(String text) {
        screenGraphics.setClip(0, 54, 240, 43);

        if (animStep < 23) {           // 画消息条左右出条的效果
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawLine(0, 54 + hintIndex, animStep * 36, 54 + hintIndex);
            screenGraphics.drawLine(240 - animStep * 36, 95 - hintIndex,
                    240, 95 - hintIndex);
        } else {
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawLine(hintTotal, 54 + hintIndex, 240, 54 + hintIndex);
        }

        if (animStep > 6) {
            if (GameState.state == 0 && GameState.mode >= 3 && GameState.mode <= 8) {
                // Music starts on the one call where animStep is 7, and only while counter is not
                // 99.
                if (counter != 99 && animStep == 7) {
                    playMusic(3);
                }
            }

            screenGraphics.setColor(0xFF6C0C);
            screenGraphics.fillRect(0, 55 + hintIndex, 240, 40 - hintIndex * 2);
            // Widened clip so the arrow at y 46 can reach above the band.
            screenGraphics.setClip(0, 26, 240, 320);

            int imageX = 216 - arrowImage.getWidth();

            if (animStep < 17) {
                screenGraphics.drawImage(arrowImage, imageX, 46, 0);
            }

            if (animStep < 18) {
                drawText(screenGraphics, text, imageX >> 1, 75, 0, 18, 0);
            }

            if (animStep > 17 && animStep < 23) {
                hintIndex += 4;
            }

            if (animStep > 22) {
                hintTotal += 120;
            }
        }

        animStep++;
    }

    // 画比分信息文本框
    private static void drawStatusPanel() {
        if (GameState.mode != 1) {
            bannerHeight = bannerHeight * 3 / 4;
        }

        if (gameMode2 == 2) {
            return;
        }

        screenGraphics.setClip(0, 0, 240, 320);
        drawSplitBar(239, bannerHeight, 72, 0xFF6C0C);

        if (animStep > 6 && animStep < 67) {
            int y = 240 + (bannerHeight >> 1) - (GameState.mode == 1 ? 6 : 0);

            drawChoiceIcon(GameState.leftPlayer, 62, y, 16);
            drawTab(screenGraphics, 62, y, 0, 16);
            drawChoiceIcon(GameState.rightPlayer, 157, y, 16);
            drawTab(screenGraphics, 157, y, 0, 16);
            drawText(screenGraphics, selectedNames[GameState.leftPlayer],
                    52, y, 0, 20, 0);
            drawText(screenGraphics, selectedNames[GameState.rightPlayer],
                    188, y, 0, 17, 0);

            // In mode 1 the score of the side that is not active is shown only when ticks % 6 < 3,
            // so it blinks three ticks on and three off.
            if (GameState.mode != 1 || GameState.activePlayer == GameState.leftPlayer || (GameState.ticks % 6 < 3)) {
                // swapSides decides which player's score goes left of the "-".
                GameState move = (swapSides ? GameState.playerA : GameState.playerB);
                drawText(screenGraphics, (new StringBuffer()).append("").append(move.score).toString(), 112, y, 0, 20, 0);
            }

            if (GameState.mode != 1 || GameState.activePlayer == GameState.rightPlayer || (GameState.ticks % 6 < 3)) {
                GameState move = (swapSides ? GameState.playerB : GameState.playerA);
                drawText(screenGraphics, (new StringBuffer()).append("").append(move.score).toString(), 129, y, 0, 17, 0);
            }

            drawText(screenGraphics, "-", 120, y, 0, 18, 0);

            if (GameState.mode == 1) {
                y += lineHeights[1];
                drawText(screenGraphics, statusText, 120, y, 2, 2, 0);
            }
        }
        bannerHeight = lineHeights[2] * 3 + 6;
    }


    // 画提示信息面板
    private static void drawInfoPanel() {
        drawSoftKeyIcon();

        if (GameState.state != 3) {
            currentName = fitText(currentName, 55, 223);
            int lines = countLines(currentName);

            // The panel grows only beyond three lines. It is set back to the three-line height at
            // the end of the call.
            if (lines > 3) {
                bannerHeight = lineHeights[2] * lines + 6;
            }
        }

        drawSplitBar(210, bannerHeight + 6, 35, 0xFF6C0C);

        if (animStep > 6 && animStep < 30) {
            // The lastBoardIndex check keeps the -1 "none" value from being used as an index.
            if (lastBoardIndex != -1 && columnMarks[lastBoardIndex] != baseCounts[lastBoardIndex] && GameState.state == 12) {
                drawOptionList(lastBoardIndex, (animStep < 17 ? 3 : 0));
            } else {
                drawWrappedText(currentName, 55, 213, 9, 1, 1, 0, -1);
            }

            if (GameState.state == 2) {
                drawFrame(5, 206 + bannerHeight - clipHeight, 1);
            } else {
                drawFrame(5, 206 + bannerHeight - clipHeight, 0);
            }
        }

        bannerHeight = lineHeights[2] * 3 + 6;
    }

    // 画图标和选项列表
    private static void drawOptionList(int index, int shift) {
        drawIcon(index, 55, 225);
        screenGraphics.setColor(0xCCCCCC);
        int count = columnMarks[index] - baseCounts[index];

        for (int row = 0; row < columnMarks[index] - baseCounts[index]; row++) {
            screenGraphics.setClip(55, 207, 185, bannerHeight + 6);
            screenGraphics.setColor(shift == 3 ? 0 : 0x009900);
            int arrowY = 230 + ((row * 2 - count) + 1) * 10 / 2 + 3;
            screenGraphics.fillTriangle(193, arrowY - (shift == 0 ? 0 : 5),
                    202, arrowY - (shift == 0 ? 0 : 5), 197, arrowY - (shift == 0 ? 5 : 0));
            drawText(screenGraphics, cellTexts[index][auxData[6 * index + row + shift + 3 - columnMarks[index]]],
                    80, 234 + offsetTable2[2] + ((row * 2 - count) + 1) * 10 / 2, 2, 9, 0);
        }
    }

    private static void drawItemList(Graphics graphics, int x, int y, int count, int flags, int items[], int indent, boolean withBox) {
        // Row pitch is 34 px for two items and 28 px otherwise.
        int gap = (count == 2 ? 18 : 12);
        int frames = (choosing ? Sprite.iconSprite.sheet.frameCount(3) : Sprite.iconSprite.sheet.frameCount(4));
        graphics.setClip(0, 0, 240, 320);
        int row = 0;
        int column = 0;
        // Only screen 101 scrolls. It shows a window of seven rows from scrollOffset, and the
        // window is cut at items.length, on screen 101 at items.length - 1 as its rows past
        // highlightIndex read the next entry.
        int first = (screenId == 101 ? scrollOffset : 0);
        int last = (screenId == 101 ? Math.min(scrollOffset + 7, items.length - 1) : count);

        if (last > items.length) {
            last = items.length;
        }

        for (int n = first; n < last; n++) {
            // The skipped row does not advance y, so the rows below it move up to close the gap.
            if (clipped && screenId == 101 && n == highlightIndex) {
                continue;
            }

            if (page != cursor) {
                page = cursor;
            }

            if (n == cursor) {
                if (choosing) {
                    Sprite.iconSprite.sheet.draw(graphics, 3, animFrame2 % frames, 12, y, 0, 0);
                } else {
                    // When not choosing, the cursor animation runs at half the frame rate.
                    Sprite.iconSprite.sheet.draw(graphics, 4, (animFrame2 >> 1) % frames, 12, y, 0, 0);
                }
            } else if (items[n] == 29) {
                Sprite.iconSprite.sheet.draw(graphics, 5, 0, 12, y, 0, 0);
            } else {
                Sprite.iconSprite.sheet.draw(graphics, 2, 0, 12, y, 0, 0);
            }

            int shift = 0;
            int disabled = 0;

            // On screen 101, rows past highlightIndex take their text and lock from the next
            // entry. The sprite test still uses items[n].
            if (screenId == 101 && n > highlightIndex) {
                shift = 1;
            }

            if (items[n] == 29) {
                disabled = 1;
            }

            int textY = y + lineHeights[1] / 2;
            drawText(graphics, texts[items[n + shift]], x + indent, textY, 1, 1, 0);

            if (isKeyAllowed(items[n + shift])) // 画钥匙
            {
                // + binds tighter than >>, so the lock sits at (16 + gap) / 2, halfway down the
                // row pitch.
                drawLock(graphics, x + indent - 1, y - 1 + (16 + gap >> 1), 10);
            }

            if (withBox) {
                if (screenId == 120 && (n > 3 || (count == 2 && n > 0))) {
                    continue;
                }

                graphics.setColor(0);
                graphics.drawRect(114, y - 1, 61, 14);
                graphics.setColor(0xffffff);
                graphics.fillRect(115, y, 60, 13);

                if (n == cursor) {
                    drawSelectedButton(144, y - 4, 18, 1);
                }
            }

            y += 16 + gap;
        }
    }

    private static void resetClip() {
        screenGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Outline only. The fill colour is ignored at style 0.
     */
    private static void drawBox(int x, int y, int w, int h, int r, int color) {
        drawBevelBox(x, y, w, h, r, 0, color, 0);
    }


    // 画实心圆角矩形
    private static void drawFilledBox(int x, int y, int w, int h, int r, int color,
                                      boolean inset) {
        if (inset) {
            x += 5;
            y += 5;
            w -= 10;
            h -= 10;
        }

        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.setColor(color);
        screenGraphics.fillRect(x + r, y, w - r, h + r);
        screenGraphics.fillRect(x, y + r, w + r, h - r);
        screenGraphics.fillTriangle(x + r, y, x, y + r, x + r, y + r);
        screenGraphics.fillTriangle(x, y + h, x + r, y + h, x + r, y + h + r);
        screenGraphics.fillTriangle(x + w, y, x + w, y + r, x + w + r, y + r);
        screenGraphics.fillTriangle(x + w, y + h + r, x + w, y + h, x + w + r, y + h);
        screenGraphics.drawLine(x + r, y, (x + w), y);
        screenGraphics.drawLine(x + r + 1, y - 1,
                x + w - 1, y - 1);
        screenGraphics.drawLine(x + r, y, x, y + r);
        screenGraphics.drawLine(x + r - 1, y,
                x, y + r - 1);
        screenGraphics.drawLine(x, y + r, x, y + h);
        screenGraphics.drawLine(x - 1, y + r + 1,
                x - 1, y + h - 1);
        screenGraphics.drawLine(x, y + h, x + r, y + r + h);
        screenGraphics.drawLine(x, y + h + 1, x +
                r - 1, y + r + h);
        screenGraphics.drawLine(x + w, y, x + w + r, y + r);
        screenGraphics.drawLine(x + w + 1, y,
                x + w + r, y + r - 1);
        screenGraphics.drawLine(x + w + r, y + r, x + w + r, y + h);
        screenGraphics.drawLine(x + w + r + 1, y + r + 1,
                x + w + r + 1, y + h - 1);
        screenGraphics.drawLine(x + w + r, y + h, x + w, y + h + r);
        screenGraphics.drawLine(x + w + r, y + h + 1,
                x + w + 1, y + h + r);
        screenGraphics.drawLine(x + r, y + h + r, x + w, y + h + r);
        screenGraphics.drawLine(x + r + 1, y + h + r + 1,
                x + w - 1, y + h + r + 1);
        // The colour and the full-screen clip are left set for the calls that follow.
        screenGraphics.setColor(0x545151);
        screenGraphics.setClip(0, 0, 240, 320);
    }


    // 画圆角矩形框
    private static void drawBevelBox(int x, int y, int w, int h, int r, int fill,
                                     int border, int style) {
        if (style > 0) {
            screenGraphics.setClip(0, 0, 240, 320);
            screenGraphics.setColor(fill);
            screenGraphics.fillRect(x + r, y, w - r, h + r);
            screenGraphics.fillRect(x, y + r, w + r, h - r);
            screenGraphics.fillTriangle(x + r, y, x, y + r, x + r, y + r);
            screenGraphics.fillTriangle(x, y + h, x + r, y + h, x + r, y + h + r);
            screenGraphics.fillTriangle(x + w, y, x + w, y + r, x + w + r, y + r);
            screenGraphics.fillTriangle(x + w, y + h + r, x + w, y + h, x + w + r, y + h);
            screenGraphics.setColor(style == 2 ? 0 : border);
        } else {
            screenGraphics.setColor(border);
        }

        screenGraphics.drawLine(x + r, y, (x + w), y);
        screenGraphics.drawLine(x + r + 1, y - 1,
                x + w - 1, y - 1);
        screenGraphics.drawLine(x + r, y, x, y + r);
        screenGraphics.drawLine(x + r - 1, y,
                x, y + r - 1);
        screenGraphics.drawLine(x, y + r, x, y + h);
        screenGraphics.drawLine(x - 1, y + r + 1,
                x - 1, y + h - 1);
        screenGraphics.drawLine(x, y + h, x + r, y + r + h);
        screenGraphics.drawLine(x, y + h + 1, x +
                r - 1, y + r + h);
        screenGraphics.drawLine(x + w, y, x + w + r, y + r);
        screenGraphics.drawLine(x + w + 1, y,
                x + w + r, y + r - 1);
        screenGraphics.drawLine(x + w + r, y + r, x + w + r, y + h);
        screenGraphics.drawLine(x + w + r + 1, y + r + 1,
                x + w + r + 1, y + h - 1);
        screenGraphics.drawLine(x + w + r, y + h, x + w, y + h + r);
        screenGraphics.drawLine(x + w + r, y + h + 1,
                x + w + 1, y + h + r);
        screenGraphics.drawLine(x + r, y + h + r, x + w, y + h + r);
        screenGraphics.drawLine(x + r + 1, y + h + r + 1,
                x + w - 1, y + h + r + 1);
        screenGraphics.setColor(0x545151);

        // style 1 adds a drop shadow on the right and bottom
        if (style == 1) {
            int shadowX = x + w + 2;
            int shadowTop = y;
            screenGraphics.drawLine(shadowX, shadowTop + 1, shadowX, shadowTop + h + 2);
            screenGraphics.drawLine(shadowX + 1, shadowTop + 1, shadowX + 1, shadowTop + h + 2);
            int shadowLeft = x + 1;
            int shadowY = y + h + 2;
            screenGraphics.drawLine(shadowLeft, shadowY, shadowLeft + w + 2, shadowY);
            screenGraphics.drawLine(shadowLeft, shadowY + 1, shadowLeft + w + 2, shadowY + 1);
        }

        screenGraphics.setClip(0, 0, 240, 320);
    }


    // 画六边形
    private static void drawHexagon(byte cellType, int x, int y, int size, boolean swapped) {
        int[] xs = polyX[0];
        polyX[0][3] = x;
        xs[0] = x;
        levelStats[0][0] = y - size;
        polyX[0][1] =
                polyX[0][2] = x + (size * xScale >> 8);
        levelStats[0][1] =
                levelStats[0][5] = y - (size * yScale >> 8);
        levelStats[0][2] =
                levelStats[0][4] = y + (size * yScale >> 8);
        levelStats[0][3] = y + size;
        polyX[0][4] =
                polyX[0][5] = x - (size * xScale >> 8);
        drawText(screenGraphics, texts[116 + (swapped ? 2 : 0)], polyX[0][0],
                levelStats[0][0] - lineHeights[2] + offsetTable2[2], 2, 2, 1);
        drawText(screenGraphics, texts[114],
                polyX[0][0] + 47 - 4,
                levelStats[0][1] - lineHeights[2], 2, 4, 1);
        drawText(screenGraphics, texts[369], polyX[0][0] + 47 - 4,
                levelStats[0][2] + (lineHeights[2] >> 1), 2, 4, 1);
        drawText(screenGraphics, texts[117], polyX[0][3],
                levelStats[0][3] + 2, 2, 2, 1);
        drawText(screenGraphics, texts[370],
                polyX[0][0] - 47 + 4,
                levelStats[0][4] + 7, 2, 1, 1);
        drawText(screenGraphics, texts[115 + (
                        swapped ? 0 : 4)], polyX[0][0] - 47 + 4,
                levelStats[0][5] - lineHeights[2], 2, 1, 1);
        screenGraphics.setColor(0x6B6973);
        screenGraphics.setClip(0, 0, 240, 320);

        for (int index = 1; index < polyX[0].length - 1; index++) {
            screenGraphics.fillTriangle(polyX[0][0],
                    levelStats[0][0], polyX[0][index],
                    levelStats[0][index], polyX[0][index + 1],
                    levelStats[0][index + 1]);
        }

        drawHexOutline(x, y, size);
        screenGraphics.setColor(0xBFBFBF);

        // Draws the three long diagonals 0-3, 1-4 and 2-5 through the centre.
        for (int corner = 0; corner < polyX[0].length >> 1; corner++) {
            screenGraphics.drawLine(polyX[0][corner], levelStats[0][corner],
                    polyX[0][corner + 3], levelStats[0][corner + 3]);
        }
    }


    // 画六条辐射线上的刻度
    private static void drawHexOutline(int cx, int cy, int size) {
        int xs[] = new int[6];
        int ys[] = new int[6];
        xs[3] =
                xs[0] = cx;
        int halfWidth = (size * xScale) >> 8;
        ys[0] = cy - size;
        xs[1] =
                xs[2] = cx + halfWidth;
        int halfHeight = (size * yScale) >> 8;
        ys[1] =
                ys[5] = cy - halfHeight;
        ys[2] =
                ys[4] = cy + halfHeight;
        ys[3] = cy + size;
        xs[4] =
                xs[5] = cx - halfWidth;
        screenGraphics.setColor(0xBFBFBF);

        int slant = 1;
        for (int corner = 0; corner < xs.length; corner++) {
            for (int step = 0; step < 4; step++) {
                // Vertical spokes get flat ticks. Spokes 1 and 4 tilt one way and spokes 2 and 5
                // the other, so each tick leans across its spoke.
                if (corner == 0 || corner == 3) {
                    slant = 0;
                } else if (corner == 1 || corner == 4) {
                    slant = -1;
                } else {
                    slant = 1;
                }
                // "- -1" adds one, so every tick is 3 pixels wide, from x - 1 to x + 1. Division
                // truncates toward zero, so on every side the offsets round toward the centre.
                screenGraphics.drawLine(cx + (((xs[corner] - cx) * (4 - step)) / 4) -
                        1, cy + (((ys[corner] - cy) * (4 - step)) / 4) + slant,
                        cx + (((xs[corner] - cx) * (4 - step)) / 4) - -1,
                        cy + (((ys[corner] - cy) * (4 - step)) / 4) - slant);
            }
        }
    }

    private static void drawCellShape(int x, int y, int scale, byte cell[], int offset, int slot, int border) {
        drawCellShapeColored(x, y, scale, cell, offset, slot, border, 0xFF6C0C);
    }

    /**
     * Draws one radar shape in row slot of polyX/levelStats (x corners) and levelStats (y
     * corners), overwriting that row. Each corner's distance from the centre is (4 - value) *
     * scale, so a value of 0 reaches furthest (4 * scale) and 4 collapses onto the centre.
     * Example: value 1, scale 5, upper-right corner gives x + (15 * 5 * 222 >> 8) = x + 65 and y -
     * (75 * 128 >> 8) = y - 37.
     */
    private static void drawCellShapeColored(int x, int y, int scale, byte cell[], int offset, int slot, int border, int fill) {
        byte remap[];
        // Reference comparison, not content: only the two arrays held in cellFlags take the
        // indexRemapA corner order.
        if (cell == cellFlags[0] || cell == cellFlags[1]) {
            remap = indexRemapA;
        } else {
            remap = indexRemapB;
        }

        byte top = cell[remap[0] + offset];
        byte bottom = cell[remap[1] + offset];
        byte upLeft = cell[remap[2] + offset];
        byte upRight = cell[remap[3] + offset];
        byte downRight = cell[remap[4] + offset];
        byte downLeft = cell[remap[5] + offset];
        polyX[slot][0] = x;
        levelStats[slot][0] = y - (4 - top) * scale;
        polyX[slot][1] = x + (((4 - upRight) * scale * xScale) >> 8);
        levelStats[slot][1] = y - (((4 - upRight) * scale * yScale) >> 8);
        polyX[slot][2] = x + (((4 - downRight) * scale * xScale) >> 8);
        levelStats[slot][2] = y + (((4 - downRight) * scale * yScale) >> 8);
        polyX[slot][3] = x;
        levelStats[slot][3] = y + (4 - bottom) * scale;
        polyX[slot][4] = x - (((4 - downLeft) * scale * xScale) >> 8);
        levelStats[slot][4] = y + (((4 - downLeft) * scale * yScale) >> 8);
        polyX[slot][5] = x - (((4 - upLeft) * scale * xScale) >> 8);
        levelStats[slot][5] = y - (((4 - upLeft) * scale * yScale) >> 8);
        screenGraphics.setColor(fill);
        // Fills the shape as a fan of four triangles that all share corner 0.
        for (int corner = 1; corner < polyX[0].length - 1; corner++) {
            screenGraphics.fillTriangle(polyX[slot][0], levelStats[slot][0],
                    polyX[slot][corner],
                    levelStats[slot][corner], polyX[slot][corner + 1],
                    levelStats[slot][corner + 1]);
        }

        screenGraphics.setColor(0x95D67F);

        for (int corner = 0; corner < polyX[slot].length; corner++) {
            screenGraphics.drawLine(polyX[slot][corner],
                    levelStats[slot][corner],
                    x, y);
        }

        // Ticks are drawn after the spokes so they stay visible on top of them.
        drawHexOutline(x, y, 22);

        screenGraphics.setColor(border);
        // The modulo wraps corner 5 back to corner 0, which closes the outline.
        for (int corner = 0; corner < polyX[0].length; corner++) {
            screenGraphics.drawLine(polyX[slot][corner % polyX[0].length],
                    levelStats[slot][corner % polyX[0].length],
                    polyX[slot][(corner + 1) % polyX[0].length],
                    levelStats[slot][(corner + 1) % polyX[0].length]);
        }
    }
    public static int boardWidth;
    public static int boardHeight;
    public static int boardWidth2;
    public static int animFrame;
    public static int cellCount2;
    public static int bottomX;
    public static int bottomY;
    public static int bottomSpan;


    /**
     * The outline sits one pixel outside the 3x3 fill and leaves the corners open.
     */
    private static void drawMarker(int x, int y, int fillColor, int edgeColor) { //draws square dot on screen
        screenGraphics.setColor(fillColor);
        screenGraphics.fillRect(x, y, 3, 3);
        screenGraphics.setColor(edgeColor);
        screenGraphics.drawLine(x - 1, y, x - 1, y + 2);
        screenGraphics.drawLine(x + 3, y, x + 3, y + 2);
        screenGraphics.drawLine(x, y - 1, x + 2, y - 1);
        screenGraphics.drawLine(x, y + 3, x + 2, y + 3);
    }

    private static void drawBlendedBar(int x, int y, int color, byte[] src1, byte[] src2, int offset1, int offset2) {
        //merges two 13-entry profiles, keeping the larger value at each position
        byte[] merged = new byte[13];
        for (int i = 0; i < 13; ++i) {
            // Each source needs at least offset + 13 entries.
            merged[i] = src1[i + offset1] < src2[i + offset2]
                    ? src2[i + offset2]
                    : src1[i + offset1];
        }

        drawCellShapeColored(x, y, color, merged, 0, 0, 0xFFFFFF, 0x8C8CBF);
        // Leaves this colour set for the caller's next drawing.
        screenGraphics.setColor(0xC37D28);
    }

    /**
     * Integer.MIN_VALUE comes back negative because its negation overflows.
     */
    public static int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    private static void updateScrollLine(int target, int lineY, int start, int length, int delay) {
        // The line is drawn while animStep - start is between 0 and length inclusive.
        if (animStep - start < length + 1 && animStep - start >= 0) {//forces a horizontal white line to scroll in
            screenGraphics.setClip(0, lineY - 1, 240, 2);
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.drawLine(240 - hintTotal, lineY, 240 - hintTotal + 70, lineY);
            if (240 - hintTotal - 1 > target) {
                // Shift binds looser than minus, so the step is (240 - target) / 2; for target 40
                // the line moves 100 px per frame.
                hintTotal += 240 - target >> 1;
            }
        } else if (animStep - start > length + 1 && animStep - start < length + 3) {
            // Snaps the position exactly to target after the slide-in, since the half steps can
            // overshoot it.
            hintTotal = target;
        } else if (animStep - start < length + delay + 1 && animStep - start >= delay) {
            //slides the line out to the right
            screenGraphics.setClip(0, lineY - 1, 240, 2);
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.drawLine(hintTotal, lineY, hintTotal + 70, lineY);
            if (hintTotal < 240) {
                hintTotal += 240 - target >> 1;
            }
        }
        // animStep is also advanced by drawSplitBar, so each of these counts one frame per call.
        ++animStep;
    }

    private static void drawSplitBar(int top, int height, int start, int color) {
        // The effect is finished 20 frames after start, and nothing is drawn from then on.
        if (animStep > start + 20) {
            return;
        }

        //draws a bar that splits into two halves which open up
        int step = (height >> 1) / 4;
        screenGraphics.setClip(0, top, 240, height + 1);
        screenGraphics.setColor(0x000000);
        if (animStep < start) {			//draws splitting black rectangle
            // Each half grows 36 px per frame, so the full 240 px width is covered after 7 frames.
            screenGraphics.drawLine(0, top + hintIndex, animStep * 36, top + hintIndex);
            screenGraphics.drawLine(240 - animStep * 36, top + height - hintIndex, 240, top + height - hintIndex);
        } else { //clears drawn rectangle
            screenGraphics.drawLine(hintTotal, top + (height / 2), 240, top + (height / 2));
        }

        if (animStep > 6) {
            screenGraphics.setColor(color);
            screenGraphics.fillRect(0, top + 1 + hintIndex, 240, height - 1 - hintIndex * 2);
            if (animStep > start - 6 && animStep < start) {
                hintIndex += step;
            }
            if (animStep > start) {
                // hintTotal is reused here as the x where the clearing line starts, moving 120 px
                // per frame.
                hintTotal += 120;
            }
        }

        ++animStep;
    }

    private static void setBounds(int newBoardX, int newBoardY, int newBoardWidth, int newBoardHeight) {
        boardX = newBoardX;
        boardY = newBoardY;
        boardWidth = newBoardWidth;
        boardHeight = newBoardHeight;
        // The top edge is inset 30 px on each side, so boardX 0 and width 240 give a top edge of
        // 30..210 and a bottom edge of 0..240.
        boardWidth2 = boardX + 30;
        animFrame = boardY;
        cellCount2 = boardWidth - 60;
        bottomX = boardX;
        // The bottom line sits 5 px above the board's lower edge.
        bottomY = boardY + boardHeight - 5;
        bottomSpan = boardWidth;
    }

    /**
     * Results go to the shared cursorScreenX/Y fields, so callers must copy them before the next
     * call.
     */
    private static void projectPoint2(int side, int i, int x) { //projects a point on the field into screen coordinates
        // For the non-home side in mode 4 the depth is mirrored, so 0 and 528 swap ends of the
        // field.
        i = (side != GameState.homeSide && mode == 4) ? 528 - i : i;
        // Maps depth i onto the field's height, with 528 reaching the far edge. For example, with
        // animFrame 20 and bottomY 120, i=476 gives t = 476*100*2/1056 = 90. This divides by
        // bottomY - animFrame, so boardHeight must not be 5.
        int t = i * (bottomY - animFrame) * 2 / 1056;
        // Row width is interpolated linearly from cellCount2 at the top to bottomSpan at the
        // bottom. x is then scaled so that ±336 spans the full row, centred on the board.
        cursorScreenX = ((x
                * ((bottomSpan * t + cellCount2 * (bottomY - animFrame - t))
                / (bottomY - animFrame)) * 2 / 672) >> 1) + (boardWidth >> 1) + boardX;
        cursorScreenY = animFrame + t + (side == GameState.homeSide ? (((mode == 4) ? -10 : 0)) : ((mode == 4 ? 5 : 2)));	 //sets square var to screen location
    }

    private static void drawScene(int side, int clipX, int clipY, int clipWidth, int clipHeight) {
        screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (backgroundImage != null && mode == 4) {
            //handles drawing background image and logo
            Sprite.iconSprite.sheet.draw(
                    screenGraphics,
                    31,
                    0,
                    109,
                    43,
                    0,
                    0);
            drawText(screenGraphics, labels[side], 144, 47, 1, 1, 0);
            drawIcon(side, 119, 45);
        }

        screenGraphics.setColor(0xFFFFFF);
        // Reapplies the clip before the field lines are drawn.
        screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        screenGraphics.drawLine(boardWidth2, animFrame, boardWidth2 + cellCount2, animFrame);
        screenGraphics.drawLine(bottomX, bottomY, bottomX + bottomSpan, bottomY);
        screenGraphics.drawLine(boardWidth2, animFrame, bottomX, bottomY);
        screenGraphics.drawLine(boardWidth2 + cellCount2, animFrame, bottomX + bottomSpan, bottomY);
        projectPoint2(side, 476, -68);
        // Saved because the next projectPoint2 call overwrites the cursor fields.
        int ptX1 = cursorScreenX;
        int ptY1 = cursorScreenY;
        projectPoint2(side, 528, -68);
        // The side lines run to the board edge nearest this side instead of to the projected
        // point.
        screenGraphics.drawLine(ptX1, ptY1, cursorScreenX, side == GameState.homeSide ? bottomY : animFrame);
        projectPoint2(side, 476, 68);
        screenGraphics.drawLine(ptX1, ptY1, cursorScreenX, cursorScreenY);
        int ptX2 = cursorScreenX;
        int ptY2 = cursorScreenY;
        projectPoint2(side, 528, 68);
        screenGraphics.drawLine(ptX2, ptY2, cursorScreenX, side == GameState.homeSide ? bottomY : animFrame);
        projectPoint2(side, 358, -189);
        int ptX3 = cursorScreenX;
        int ptY3 = cursorScreenY;
        if (side == GameState.homeSide) {
            screenGraphics.drawArc(ptX3 + 25, ptY3 - 5, ((boardWidth >> 1) + boardX - ptX3 - 25) * 2, 10, 0, 180);
        } else {
            screenGraphics.drawArc(ptX3 + 18, ptY3 - 5, ((boardWidth >> 1) + boardX - ptX3 - 18) * 2, 10, 0, -180);
        }

        projectPoint2(side, 528, -189);
        screenGraphics.drawLine(ptX3, ptY3, cursorScreenX, side == GameState.homeSide ? bottomY : animFrame);
        projectPoint2(side, 358, 189);
        screenGraphics.drawLine(ptX3, ptY3, cursorScreenX, cursorScreenY);
        int ptX4 = cursorScreenX;
        int ptY4 = cursorScreenY;
        projectPoint2(side, 528, 189);
        screenGraphics.drawLine(ptX4, ptY4, cursorScreenX, side == GameState.homeSide ? bottomY : animFrame);
        if (side == GameState.homeSide) {
            screenGraphics.drawArc((boardWidth >> 1) + boardX - 20, animFrame - 10, 40, 20, 0, -180);
        } else {
            screenGraphics.drawArc((boardWidth >> 1) + boardX - 30, bottomY - 15, 60, 30, 0, 180);
        }
    }

    private static void drawBackground() {
        //handles displaying the game background
        screenGraphics.drawImage(backdrop, 0, 0, 0);
    }

    /**
     * Clears the state shared by the scroll-line and split-bar effects before a new sequence.
     */
    public static void reset() {
        animStep = 0;
        hintTotal = 0;
        hintIndex = 0;
    }

    /**
     * Only the first occurrence of target is replaced; text without it is returned unchanged.
     */
    public static String replaceFirst(String text, char target, String replacement) {
        StringBuffer buffer = new StringBuffer(text);
        int index;
        if ((index = text.indexOf(target)) != -1) {
            buffer.deleteCharAt(index);
            return buffer.insert(index, replacement).toString();
        } else {
            return text;
        }
    }

    private static void drawPanel(int x, int y, int width, int height, int slant, int color, int shade, int style) {
        screenGraphics.setColor(color);
        screenGraphics.fillRect(x, y, width, height);
        // The two triangles widen the rectangle by slant at the bottom, forming a trapezoid.
        screenGraphics.fillTriangle(x, y, x, y + height, x - slant, y + height);
        screenGraphics.fillTriangle(x + width, y, x + width, y + height, x + slant + width, y + height);
        if (style == 2) {
            screenGraphics.setColor(shade);
            for (int k = 0; k < 5; ++k) {
                // Five stripes step outward 2 px each. With height 60 they start at y+0, 12, 24,
                // 36 and 48 and are 5 px tall.
                screenGraphics.fillRect(x - k * 2, y + 2 * k * height / 10, width + k * 4, height / 12);
            }
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.drawLine(x, y, x + width, y);
            screenGraphics.drawLine(x, y, x - slant, y + height);
            screenGraphics.drawLine(x - slant, y + height, x + width + slant, y + height);
            screenGraphics.drawLine(x + width, y, x + width + slant, y + height);

            screenGraphics.drawLine(x - slant + (width + (2 * slant)) / 6, y + height, x - slant + (width + (2 * slant)) / 6 + 4, y + height - (2 * height / 5));
            screenGraphics.drawLine(x - slant + (width + (2 * slant)) / 6 + 4, y + height - (2 * height / 5), x - slant + (width + (2 * slant)) / 6 + 4 + 46, y + height - (2 * height / 5));
            screenGraphics.drawLine(x + width + slant - (width + (2 * slant)) / 6, y + height, x - slant + (width + (2 * slant)) / 6 + 4 + 46, y + height - (2 * height / 5));

            screenGraphics.drawLine(x - slant + (width + (2 * slant)) * 2 / 6, y + height, x - slant + (width + (2 * slant)) * 2 / 6 + 2, y + height - (4 * height / 15));
            screenGraphics.drawLine(x - slant + (width + (2 * slant)) * 2 / 6 + 2, y + height - (4 * height / 15), x - slant + (width + (2 * slant)) / 6 + 2 + 38, y + height - (4 * height / 15));
            screenGraphics.drawLine(x + width + slant - (width + (2 * slant)) * 2 / 6, y + height, x - slant + (width + (2 * slant)) / 6 + 2 + 38, y + height - (4 * height / 15));
            // The clip set here stays in effect after the method returns.
            screenGraphics.setClip(x + (width / 2) - 15, y, 40, 20);
            screenGraphics.drawArc(x + (width / 2) - 15, y - 10, 30, 20, 180, 360);
            screenGraphics.setClip(x - slant + (width + (2 * slant)) / 6 + 18, y + height - (2 * height / 5) - 10, 30, 20);
            screenGraphics.drawArc(x - slant + (width + (2 * slant)) / 6 + 18, y + height - (2 * height / 5) - 5, 20, 10, 10, 170);
        }
    }

    /**
     * A 3 here, a 2 in adVariant, langOffset or difficulty2, a 4 in maxLevel2 and a 5 in lanes
     * each mean no choice yet. Screen 102 replaces them with a random pick.
     */
  static int cursorRow2 = 3;
  public static int readPos;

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
              drawScene();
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
            drawFilledLabel(score, 0, 39, 240, lineHeights[2] + 5, 4766212);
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
                setScreen2(50);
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
            setScreen2(autoStop ? (int) auxBytes[action] : (int) dataBytes[action]);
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
            drawRain();
          } else if (cursorRow2 == 1) {
            drawDust();
          }
          // blinkOn selects the pause bars instead of the play triangle below.
          if (isKeyPressed(256)) {
            blinkOn = !blinkOn;
          }
          // The replay continues until key 4096 is pressed, or key 256 is pressed after playback
          // has reached scrollY. Otherwise this frame draws the controls and breaks.
          if (!isKeyPressed(4096) && (replayReadPos != scrollY || !isKeyPressed(256))) {
            // The bar sits 2 pixels above the 320-pixel bottom edge, less lineHeights[2].
            int barY = 320 - lineHeights[2] - 2;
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
          drawText(screenGraphics, (new StringBuffer()).append(texts[28]).append(getSoundState()).toString(), 2, 30, 1, 1, 0);
          drawFilledLabel(texts[222], 0, 286, 240, lineHeights[2] + 5, 4766212);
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
          Sprite.iconSprite.sheet.draw(screenGraphics, 31, 0, 85, 84, 0, 0);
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
            bottomLine = 264 - lineHeights[2] - 2;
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
            if (bottomLine + row * 13 >= 129 && bottomLine + row * 13 <= 264 - lineHeights[2] - 2) {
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
          Sprite.iconSprite.sheet.draw(screenGraphics, 31, 0, -67, 82, 0, 0);
          Sprite.iconSprite.sheet.draw(screenGraphics, 31, 0, 157, 82, 0, 0);
          drawDigit(screenGraphics, homeBadge, 43, 84);
          drawFrame(screenGraphics, 43, 84);
          drawText(screenGraphics, labelNames[homeBadge], 8, 85 + offsetTable2[1] - 1, 1, 1, 0);
          int awayBadge = gameKind == 0 ? choiceIndexes[GameState.awayIndex] : (int) alternateIcons[choiceIndexes[GameState.awayIndex]];
          drawDigit(screenGraphics, awayBadge, 176, 84);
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
            bottomLine = 264 - lineHeights[2] - 2;
          }
          for (int line = 0; line < lineCount; line++) {
            int stat = line - eventCount;
            if (bottomLine + line * 13 >= 129 && bottomLine + line * 13 <= 264 - lineHeights[2] - 2) {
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
        drawFilledLabel(texts[pendingOption != -1 ? pendingOption : 13], 0, 286, 240, lineHeights[2] + 5, 4766212);
        drawMessage(texts[7], false, true);
        dispatchState();
        break;
      case 107:
        exitRequested = true;
        // Rewinds the replay to its start before reopening screen 50.
        replayReadPos = readPos;
        setScreen2(50);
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
        drawMenu();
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
            drawDigit(screenGraphics, alternateIcons[choiceIndexes[0]], 55, 183 + lineHeights[2] - offsetTable2[2] - 14);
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
        setScreen2(333);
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
        drawMenuRows();
        drawFilledLabel(texts[13], 0, 286, 240, lineHeights[2] + 5, 4766212);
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
        drawMenuRows();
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
          int frames = Sprite.iconSprite.sheet.frameCount(16);
          for (int n = 0; n < itemCount; n++) {
            // After a full repaint, only the cursor row is redrawn.
            if (busy || n == cursor) {
              int rowY = top + 11 + n * 26;
              if (n == cursor) {
                // frameCount(16) must be nonzero for the modulo.
                Sprite.iconSprite.sheet.draw(screenGraphics, 16, animFrame2 % frames, 16, rowY, 0, 0);
              } else {
                Sprite.iconSprite.sheet.draw(screenGraphics, 15, 0, 16, rowY, 0, 0);
              }
              // the first rows are on/off switches
              if (n < (compact ? 1 : 4)) {
                Sprite.iconSprite.sheet.draw(screenGraphics, 12, 0, 131, rowY + 2, 0, 0);
                if (n == cursor && !isKeyAllowed(menuItemIds[n])) {
                  drawButton(171, rowY + 4, 40, 1, 0);
                }
              }
              rowY += 8;
              int textEnd = 20 + drawText(screenGraphics, texts[menuItemIds[n]], 20, rowY, 1, 17, n == cursor ? 0 : 1);
              if (isKeyAllowed(menuItemIds[n])) {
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

	// Main canvas of the game: screen state handling and the state shared between screens.
    static boolean stateFlag;
    static int auxCounter;
    public static byte[] rowMarks = {3, 3};
    private static boolean advancedRound = false;
    public static byte modeByte = 0;
    static int extraCounter = 0;
    public static int maxLives = 5;
    public static int scriptStep;
    public static int levelStep = 10;
    public static int sliderY = 284;
    public static int rightEdge;
    public static int colorA;
    public static int colorB;
    public static int colorEdge;
    private static boolean playerFlag;
    private static boolean skipAllowed;
    private static int partnerIndex;
    private static int bestIndex;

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
                        if (cursor == rowBase) {
                            if (bonusCount > 0) {
                                setScreen2(103);
                                gameKind = 0;
                            } else {
                                setScreen2(333);
                            }
                            break;
                        }
                        if (cursor == lineSpacing) {
                            // This stores the name of the attribute, not an address.
                            pendingUrl = fullVersionUrlKey;
                            break;
                        }
                        if (cursor == indexUp) {
                            setScreen2(120);
                            break;
                        } else if (cursor == indexDown) {
                            setScreen2(119);
                            break;
                        } else if (cursor == indexSelect) {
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
                    hasItemX = cursor == 0;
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
                    // Until levelValue reaches 3 this is always 0, which leaves lanes at 0.
                    if (levelValue < 3) {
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
                elapsedLimit = depthTable[difficulty] * 60 * 1000;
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
                    GameState.sideA.bonusX = offsetX;
                    GameState.sideA.bonusY = offsetY;
                } else {
                    // Offsets are measured from a centre of 5 and doubled. For example, cursorCol
                    // 3 gives posX 4, and cursorRow 7 gives posY 4.
                    GameState.sideA.bonusX = (5 - cursorCol) << 1;
                    GameState.sideA.bonusY = (cursorRow - 5) << 1;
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
                        if (GameState.sideA.score > GameState.sideB.score && stats[3 * choiceIndexes[0]] < 255) {
                            stats[3 * choiceIndexes[0]]++;
                        } else if (GameState.sideA.score == GameState.sideB.score && stats[3 * choiceIndexes[0] + 1] < 255) {
                            stats[3 * choiceIndexes[0] + 1]++;
                        } else if (stats[3 * choiceIndexes[0] + 2] < 255) {
                            stats[3 * choiceIndexes[0] + 2]++;
                        }
                    } else {
                        if (GameState.sideA.score > GameState.sideB.score) {
                            resultKind = 3;
                        } else if (GameState.sideA.score == GameState.sideB.score) {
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
                        GameState.activePlayer = swapSides ? 0 : 1;
                        // The inactive side is always the other one of 0 and 1.
                        GameState.inactivePlayer = 1 - GameState.activePlayer;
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
                    hasItemX = !hasItemX;
                    if (!hasItemX) {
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
                    if (item > 4) {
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
                    sortCandidates();
                    // The final round swaps the icons in the slots named by order 14 and 17,
                    // and 15 and 16. order needs at least 18 entries.
                    byte firstIcon = alternateIcons[order[14]];
                    byte secondIcon = alternateIcons[order[15]];
                    byte selectedIcon = alternateIcons[boardSize];
                    alternateIcons[order[14]] = alternateIcons[order[17]];
                    alternateIcons[order[15]] = alternateIcons[order[16]];
                    alternateIcons[order[17]] = firstIcon;
                    alternateIcons[order[16]] = secondIcon;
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
                sortCandidates();
                setScreen2(115);
                break;
            case 124:
                if (isKeyPressed(8448)) {
                    if (cursor == 0) {
                        // tabIndex is set to 1 only when the select row of the main menu is used,
                        // and in that case a confirm shuts down instead of resetting.
                        if (tabIndex == 0) {
                            setScreen(5);
                            for (int i = 0; i < 32; i++) {
                                boardCells[i] = (byte) (i % 16);
                                if (i < auxData.length) {
                                    auxData[i] = -1;
                                }
                            }
                            maxIndex = gameMode2 == 2 ? 131 : 101;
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
                        GameState.opponentType = cursor;
                    }
                    randomInRange(0, 1);
                    setScreen(6);
                    // With cursor 2, opponentType keeps its earlier value, and controlMode follows
                    // that value.
                    if (GameState.opponentType == 0) {
                        GameState.controlMode = 2;
                        break;
                    }
                    GameState.controlMode = 1;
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
                        GameState.sideA.score = 0;
                        // The restart begins with the opponent ahead 3 to 0.
                        GameState.sideB.score = 3;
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
    private static boolean ready = true;
    public static int pauseMode = 0;
    static byte[][] levelRows;
    static byte[][][] frameTables;
    public static int menuIndex = 0;
    public static int[][] statGrid = new int[3][6];
    public static byte selectedOption = 0;
    public static int settingMax = 5;
    public static int settingValue = 0;
    public static int stepCount = 10;
    public static int secondsLeft;
    public static int secondsToMinute;
    static int layoutIndex = 0;
    static int lineOffset;
    public static int panelTop;
    public static int panelLeft;
    public static int eventX;
    public static int eventY;
    public static boolean waitingForMove;
    private static short[] scoresC;
    public static int startScoreA;
    public static int startScoreB;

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
            loadEntry(focusCell, choiceIndexes[0], 0);
            return;
        }

        if (type != 124 && type != 53) {
            if (type == 106) {
                bottomLine = 264 - lineHeights[2] - 2 - 18;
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
                    // historyBuf holds two bytes per entry, and the second one is passed on.
                    loadEntry(0, historyBuf[cursor * 2 + 1], 0);
                    return;
                }

                if (type == 104 && gameKind != 0) {
                    flipState = 0;
                    // flipState packs two flags: bit 1 goes to choice 0 and bit 0 goes to choice
                    // 1. When both cells are the same, only the second flag is turned on, giving
                    // flipState 1.
                    loadEntry(0, alternateIcons[choiceIndexes[0]], flipState / 2);
                    loadEntry(1, alternateIcons[choiceIndexes[1]], flipState % 2);
                    if (cellChoice[0] == cellChoice[1]) {
                        flipState = 1;
                        loadEntry(1, alternateIcons[choiceIndexes[1]], 1);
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
        Actor.sideFlags[0] = false;
        Actor.sideFlags[1] = false;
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
                    setPage(0, 2);
                    GameState.startEvent(11, GameState.activeSide, 0, 1536);
                    Sprite.placeAt(0, 0);
                } else {
                    GameState.frozen = false;
                    GameState.cursorRow = 0;
                    projectPoint(106496, 0, 0);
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
                GameState.startEvent(2, GameState.activeSide, 0, 1536);
            }

            counter = 0;
            startPhase();
            drawClock();
            Sprite spriteA;
            (spriteA = Sprite.markerA).setImage(layoutIndex == 0 ? 2 : 3, false);
            spriteA.posX = layoutIndex == 0 ? -8960 : -147968;
            spriteA.posY = layoutIndex == 0 ? -89088 : -75776;
            projectPoint(spriteA.posX, spriteA.posY, 0);
            spriteA.scrollX = scrollX;
            spriteA.scrollY = scrollY2;
            Sprite spriteB;
            (spriteB = Sprite.markerB).setImage(layoutIndex == 0 ? 0 : 1, false);
            spriteB.posX = layoutIndex == 0 ? 7680 : -133888;
            spriteB.posY = layoutIndex == 0 ? -89088 : -91136;
            projectPoint(spriteB.posX, spriteB.posY, 0);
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
            GameState.startEvent(8, GameState.activeSide, 106496, 0);
        }

        eventX = 0;
        eventY = 0;
        // the replay ring starts empty: its oldest packet is where the next one is written
        readPos = scrollY;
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
            drawScene();
        } else {
            drawPacket();
        }

        drawOverlay(false, true);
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

    /** Advances the round's frame counter that beginRound starts at -2 or -1. */
    private static void updateCounters() {
        GameState.tick++;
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

    static void nextTurnCheck() {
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
            GameState.startEvent(8, GameState.activeSide, 106496, 0);
        } else {
            GameState.activeSide = 1 - GameState.activeSide;
            GameState.sideA.human = !GameState.sideA.human;
            GameState.sideB.human = !GameState.sideB.human;
            GameState.startEvent(2, GameState.activeSide, 0, 1536);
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
        pendingCount = randomInRange(2, counter == 1 ? 3 : 5);
        secondsToMinute = 0;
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

            // pendingCount is the number of minutes still to go before cursorX. secondsToMinute is
            // the seconds to the next whole minute. With secondsLeft 0, secondsToMinute is 0 and a
            // whole extra minute is counted. Neither value goes below 0.
            if (cellCount >= (counter <= 2 ? 45 : 15)) {
                hasClock = true;
                pendingCount = cursorX - cellCount;
                int flag = 0;
                secondsToMinute = (60 - secondsLeft) % 60;
                if (secondsToMinute == 0) {
                    pendingCount++;
                }

                if (pendingCount <= 0) {
                    secondsToMinute = 0;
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
                    GameState.startEvent(9, GameState.activeSide, Sprite.pointer.posX, Sprite.pointer.posY);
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

            drawClock();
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
        resetPending = halfView;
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
        resetPending = halfView;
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
        resetPending = haltOld;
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

	/**
	 * Moves the camera, draws the tile map through a wrapping 256 by 336 back buffer onto a 240 by 320
	 * screen, and reveals paletted pages cell by cell. All state is static.
	 */


  private static Image mapImage;
  public static byte statusBarMode = 0;
  static long nextPageTime = 0L;
  static long nextEffectTime = 0L;

    public static void updateCamera(boolean snap) {
        // A pending reset forces exactly one snap, then clears itself.
        if(resetPending) {
            snap = true;
            resetPending = false;
        }

        if(camMode == 0) {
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
                cursorSprite = Sprite.cameraSprite;
                followingSprite = false;
            }
        }

        if(camMode == 0 || camMode == 1) {
            int worldX = cursorSprite.worldX;
            int worldY = cursorSprite.worldY;
            if(camMode == 0) {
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

            projectPoint(worldX, worldY, 0);
            offsetX2 = scrollX - cursorSprite.pixelX;
            offsetY2 = scrollY2 - cursorSprite.pixelY;
            // keep the target at the screen center
            targetCamX = scrollX - 120;
            targetCamY = scrollY2 - 160;
            if(followingSprite && !targetMoved) {
                // look ahead in the direction the actor faces
                byte step = 20;
                // The horizontal offset is twice the vertical one (40 and 20). Directions 2 and 3
                // apply it only when motion.headingRight is set; directions 6 and 7 apply it only when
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
                    targetCamX += detail.motion.headingRight?step * 2:0;
                    targetCamY -= detail.motion.headingRight?step:0;
                    break;
                case 3:
                    targetCamX += detail.motion.headingRight?step * 2:0;
                    break;
                case 4:
                    targetCamX += step * 2;
                    targetCamY += step;
                    break;
                case 5:
                    targetCamY += step;
                    break;
                case 6:
                    targetCamX -= detail.motion.headingRight?0:step * 2;
                    targetCamY += detail.motion.headingRight?0:step;
                    break;
                case 7:
                    targetCamX -= detail.motion.headingRight?0:step * 2;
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
        } else if(camMode == 2) {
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
                // new pan starts or camMode returns to 1; in state 1 the next call then snaps.
                if(holdEnabled && --delay <= 0) {
                    if(langOffset == 1 && GameState.state == 11) {
                        panToPoint(true, 52, 655, 6, -1);
                    } else {
                        camMode = 1;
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
        if(!(elapsedTime < nextPageTime) || imageWidth == 0 || imageHeight == 0) {
            int nextIndex = nextPageIndex();
            // Completion is reported only for pages whose trailing flag is 1.
            if(drainSortKeys(pageData[nextIndex], pageData[nextIndex][pageData[nextIndex].length - 1], reverse)) {
                nextPageTime = elapsedTime + 50L;
                currentPage = nextIndex;
                initSortKeys(pageData[currentPage]);
                // back from a B page (4..7) to its partner; a page below 4 has none
                if(reverse && currentPage >= 4) {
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
        nextPageTime = elapsedTime + 50L;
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
            int argb = readInt(stream);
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
        if(elapsedTime < nextEffectTime) {
            return;
        }

        if(GameState.state <= 11 && cameraY + 320 < 393) {
            Sprite.ambientEffect.pixelX = randomInRange(cameraX, cameraX + 240 - 1);
            Sprite.ambientEffect.pixelY = randomInRange(cameraY, cameraY + 320 - 1);
            unprojectPoint(Sprite.ambientEffect.pixelX, Sprite.ambientEffect.pixelY);
            if(-528 < scrollX && scrollX < 528 && -672 < scrollY2 && scrollY2 < -426) {
                nextEffectTime = elapsedTime + randomInRange(1, 5);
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
            Sprite.ambientEffect.pixelX = pathCoords[pick * 2 + 0];
            Sprite.ambientEffect.pixelY = pathCoords[pick * 2 + 1];
            nextEffectTime = elapsedTime + randomInRange(1, 5);
            Sprite.ambientEffect.startAnimation(0, true);
        }
    }

	/**
	 * Draws the match view on a fixed 240x320 area. Its fields are static, and the weather routines
	 * share the 60-entry particle arrays.
	 */
    public static int[]         effectSlots;

    static  {
        paused = false;
        locked     = false;
        busy       = false;
        labelOffset = 60;
        specialFrames  = new int[3];
        effectSlots = new int[40];
        sliderPos = 0;
        sliderX    = 10;
        showArrow      = false;
    }

    /**
     * The scenes around play, where updateGame draws no weather, show drawSnow's coloured flakes.
     * drawSnow sets needsInit, so the weather starts afresh after them; while needsInit is clear
     * the particles still hold the weather's places and are set up first.
     */
    private static void updateParticles() {
        if (!needsInit) {
            initParticles();
        }
        drawSnow();
    }

    private static void initParticles() {
        for ( int i = 0; i < 60; i++ ) {
            // nextInt() % 100 lies in -99..99, so x starts in -237..237 and y in -316..316. x is
            // brought into range by the wrap in drawSnow, and y by falling.
            particleX[ i ] = (short)( random.nextInt() % 100 * 240 / 100 );
            particleY[ i ] = (short)( random.nextInt() % 100 * 320 / 100 );

            // Speeds come out as 1..11 and drift as -1..7, since division truncates toward zero.
            // The 12 given to the special flakes is faster than any normal flake.
            particleSpeed[ i ] = (byte)( 6 + random.nextInt() % 100 * 6 / 100 );
            particleDrift[ i ] = (byte)( 3 + random.nextInt() % 100 * 5 / 100 );
            particleColor[ i ] = randomInRange( 0, 16777215 );
        }
        if ( specialIndices == null ) {
            specialIndices = new int[3];
            for ( int i = 0; i < 3; i++ ) {
                // There is one special flake per block of 20 particles, so the three never
                // coincide.
                specialIndices[ i ] = randomInRange( 20 * i, 20 * ( i + 1 ) - 1 );
                specialFrames[ i ] = randomInRange( 0, 8 );

                particleSpeed[ specialIndices[ i ] ] = 12;
            }
        }
    }

    private static void drawSnow() {
        needsInit = true;
        if ( specialIndices == null ) {
            specialIndices = new int[3];
            for ( int i = 0; i < 3; i++ ) {
                specialIndices[ i ] = randomInRange( 20 * i, 20 * ( i + 1 ) - 1 );
                specialFrames[ i ] = randomInRange( 0, 8 );

                particleSpeed[ specialIndices[ i ] ] = 12;
            }
        }
        int randomBits = 0;
        if ( windTimer > 1 ) {
            windTimer--;
        } else {
            // Wind holds for 200 plus or minus 79 frames (121..279), then picks a new wind value in
            // -9..9. A negative wind mirrors the special flakes.
            windTimer = 200 + random.nextInt() % 100 * 80 / 100;
            wind       = random.nextInt() % 100 / 10;
        }
        int flip = 0;
        if ( wind < 0 ) {
            flip = 1;
        }
        for ( int i = 0; i < 60; i++ ) {
            int special = -1;
            for ( int j = 0; j < 3; j++ ) {
                if ( i == specialIndices[ j ] ) {
                    special = j;
                    break;
                }
            }
            // one random int supplies the drift digits for nine particles
            if ( i % 9 == 0 ) {
                randomBits = random.nextInt();
            }
            particleY[ i ] += particleSpeed[ i ];
            if ( particleY[ i ] > 320 ) {
                particleY[ i ] = 0;
                if ( special != -1 ) {
					specialFrames[special] = 0;
				}
            }
            particleX[ i ] += particleDrift[ i ] + wind;
            if ( particleX[ i ] > 240 ) {
                particleX[ i ] = 0;
            }
            if ( particleX[ i ] < 0 ) {
                particleX[ i ] += 240;
            }
            // Digits can be negative because nextInt can be. A 9 raises the drift, and anything
            // below 2 lowers it.
            int digit = randomBits % 10;
            randomBits /= 10;
            if ( digit > 8 ) {
				particleDrift[i]++;
			}
            if ( digit < 2 ) {
				particleDrift[i]--;
			}
            if ( particleDrift[ i ] < 0 ) {
				particleDrift[i] = 0;
			}
            // Drift is kept in 0..5, but a value over 5 drops back to 4, not 5.
            if ( particleDrift[ i ] > 5 ) {
				particleDrift[i] = 4;
			}
            if ( special != -1 ) {
				// The post-increment shows frames 0..8 once, then holds frame 8 until the flake
				// wraps to the top and its frame resets to 0.
				BitmapFont.sheets[7].drawFrame(screenGraphics, 0, specialFrames[special]<9?specialFrames[special]++:8, particleX[i], particleY[i], flip, 0, 0);
			} else {
                screenGraphics.setColor( particleColor[ i ] );
                // A fresh random size every frame makes plain flakes flicker.
                int width = randomInRange( 1, 4 );
                int height = randomInRange( 1, 4 );
                screenGraphics.fillRect( particleX[ i ], particleY[ i ], width, height );
            }
        }
    }

    private static void drawDust() {
        if ( windTimer > 1 ) {
            windTimer--;
        } else {
            windTimer = 200 + random.nextInt() % 100 * 80 / 100;
            wind       = random.nextInt() % 100 / 10;
        }
        screenGraphics.setColor( -1 );
        int dx;
        int dy;
        int drift;
        // On screen 50 without blink, the keys steer the dust; otherwise it moves down and right
        // with the wind.
        if ( screenId == 50 && !blinkOn ) {
            if ( replayReadPos != scrollY && replayReadPos != readPos && comboTimer > 0 ) {
                if ( isKeyDown( 64 ) || isKeyPressed( 64 ) ) {
                    dy = (dx = -1);
                    drift      = -wind;
                } else if ( isKeyDown( 4 ) || isKeyPressed( 4 ) ) {
					drift = (dy = (dx = 1));
                    drift = wind;
                } else {
                    dx = 0;
                    dy = 0;
                    drift = 0;
                }
            } else {
                dx = 0;
                dy = 0;
                drift = 0;
            }
        } else {
			drift = (dy = (dx = 1));
            drift = wind;
        }
        // The sign of each particle's drift picks which way dx moves it, so particles split
        // between the two directions. Each step adds half of drift (the wind, or its negative when steered).
        for ( int i = 0; i < particleCount; i++ ) {
            if ( particleDrift[ i ] > 0 ) {
                particleX[i] += dx;
            } else {
                particleX[i] -= dx;
            }
            particleX[i] += drift >> 1;
            particleY[i] += dy;

            // wrap into the visible window around the camera
            while ( particleY[i] < cameraY ) {
                particleY[i] += 320;
            }
            while ( particleY[i] > cameraY + 320 ) {
                particleY[i] -= 320;
            }
            while ( particleX[i] > cameraX + 240 ) {
                particleX[i] -= 240;
            }
            while ( particleX[i] < cameraX ) {
                particleX[i] += 240;
            }
            screenGraphics.fillRect( particleX[i] - cameraX, particleY[i] - cameraY, 1, 1 );
            // A second, larger dot offset by 28,36 doubles the density. Because the offset is
            // positive, only the upper bounds need wrapping.
            int x2  = particleX[i] + 28;
            int y2  = particleY[i] + 36;
            if ( x2 > cameraX + 240 ) {
                x2 -= 240;
            }
            if ( y2 > cameraY + 320 ) {
                y2 -= 320;
            }
            screenGraphics.fillRect( x2 - cameraX, y2 - cameraY, 2, 2 );
        }
    }

    private static void drawRain() {
        screenGraphics.setColor(-2368549);
        // Rain uses only the first half of the particleCount particles.
        int rainCount = particleCount >> 1;
        int dx;
        int dy;
        if (screenId == 50 && !blinkOn) {
            if (replayReadPos != scrollY && replayReadPos != readPos && comboTimer > 0) {
                // Key 64 sends rain up and to the right. Key 4, or being outside the guarded
                // state, sends it down and to the left. Inside the guarded state with neither key,
                // rain stops.
                if (!(isKeyDown(64))) {
                    if (!(isKeyPressed(64))) {
                        if (!(isKeyDown(4))) {
                            if (!(isKeyPressed(4))) {
                                {
                                    dx = 0;
                                    dy = 0;
                                }
                            } else {
                                dx = -9;
                                dy = 15;
                            }
                        } else {
                            dx = -9;
                            dy = 15;
                        }
                    } else {
                        dx = 9;
                        dy = -15;
                    }
                } else {
                    dx = 9;
                    dy = -15;
                }
            } else {
                dx = 0;
                dy = 0;
            }
        } else {
            dx = -9;
            dy = 15;
        }
        for (int i = 0; i < rainCount; ++i) {
            particleX[i] += dx;
            particleY[i] += dy;
            do {
                if (!(particleY[i] < cameraY)) {
                    break;
                }
                particleY[i] += 320;
            } while (true);
            do {
                if (!(particleY[i] > cameraY + 320)) {
                    break;
                }
                particleY[i] -= 320;
            } while (true);
            do {
                if (!(particleX[i] > cameraX + 240)) {
                    break;
                }
                particleX[i] -= 240;
            } while (true);
            do {
                if (!(particleX[i] < cameraX)) {
                    break;
                }
                particleX[i] += 240;
            } while (true);
            // Each drop is a short streak from its point to 2 pixels left and 5 down.
            screenGraphics.drawLine(particleX[i] - cameraX, particleY[i] - cameraY, particleX[i] - cameraX - 2, particleY[i] - cameraY + 5);
        }
    }

    private static void drawScene() {
        writePacketHeader();
        Sprite.drawCount = 0;
        int savedX = 0;
        int savedY = 0;
        for ( int i = 0; i < Sprite.count; i++ ) {
            Sprite sprite;
            if ( ( sprite = Sprite.all[ i ] ).layer != 3 && ( sprite != Sprite.leftMarker && sprite != Sprite.rightMarker || GameState.phase == 11 ) && ( sprite != Sprite.specialActor || GameState.subPhase == 12 ) && ( sprite.kind != 13 || ( GameState.phase == 9 && counter == 100 ) || GameState.phase == 13 || GameState.subPhase == 1 || GameState.subPhase == 2 || GameState.subPhase == 12 ) && ( sprite.kind != 14 || ( GameState.phase == 11 || GameState.phase == 13 || GameState.phase == 1 || GameState.phase == 9 || ( ( GameState.subPhase == 2 || GameState.subPhase == 12 ) && ( GameState.subPhase != 2 || GameState.activeTeam != GameState.homeTeam.index || GameState.selection != null ) ) ) && ( GameState.phase != 11 || langOffset == 0 ) ) ) {
                sprite.updateScreen( cameraX, cameraY );
                if ( sprite.visible || sprite.kind == 2 ) {
                    if ( sprite.layer == 2 ) {
                        // Layer 2 is drawn at once and never enters the sorted list, so it always
                        // sits beneath the sorted sprites. Layer 3 never gets here because the
                        // filter above excludes it.
                        sprite.draw(screenGraphics, cameraX, cameraY );
                    } else {
                        if ( sprite.kind == 2 ) {
                            savedX = sprite.screenX;
                            savedY = sprite.screenY;
                            sprite.screenX = Sprite.anchorX;
                            sprite.screenY = Sprite.anchorY;
                            if ( Actor.raised ) {
                                sprite.screenY--;
                            }
                        }
                        if ( gameMode2 == 2 && sprite.kind == 0 ) {
                            Actor actor = (Actor) sprite;
                            if ( sprite == Sprite.specialActor || actor.team.index == 1 && actor.slot != 0 ) {
                                // These actors are skipped after updateScreen has run, so their
                                // screen position is still refreshed though they are not drawn.
                                continue;
                            }
                        }
                        // insert into the draw list, ordered by screen y
                        int j;
                        // Insertion is by screenY ascending, so sprites lower on screen are drawn
                        // later and overlap those above. The strict < places a new sprite after
                        // others with equal y.
                        for ( j = 0; j < Sprite.drawCount && Sprite.drawOrder[ j ].screenY < sprite.screenY; j++ ) {}
                        for ( int k = Sprite.drawCount; k > j; k-- ) {
							Sprite.drawOrder[k] = Sprite.drawOrder[k - 1];
						}
                        Sprite.drawOrder[ j ] = sprite;
                        Sprite.drawCount++;
                    }
                }
            }
        }
        // This is the screen position the kind 2 sprite had before it was moved to the anchor.
        // With no kind 2 sprite it stays 0,0, and with several the last one wins.
        Sprite.shadow.screenX = savedX;
        Sprite.shadow.screenY = savedY;
        // Reordering against the kind 3 sprite only happens beyond plus or minus 135168 in worldX,
        // the same x used for the arrow below. If several sprites share a kind, the last one in
        // draw order is used.
        if ( Sprite.shadow.worldX > 135168 || Sprite.shadow.worldX < -135168 ) {
            int index  = -1;
            int index2 = -1;
            for ( int i = 0; i < Sprite.drawCount; i++ ) {
                Sprite sprite;
                if ( ( sprite = Sprite.drawOrder[ i ] ).kind == 3 ) {
					index = i;
				} else if ( sprite.kind == 2 ) {
					index2 = i;
				}
            }
            if ( index != -1 && index2 != -1 ) {
                if ( index < index2 ) {
                    if ( !Sprite.shadowInFront() ) {
                        // The entries from index up to index2-1 shift up one slot, the entry at
                        // index2 is overwritten, and Sprite.shadow takes slot index, so it is
                        // drawn just before the kind 3 sprite.
                        for ( int i = index2; i > index; i-- ) {
							Sprite.drawOrder[i] = Sprite.drawOrder[i - 1];
						}
                        Sprite.drawOrder[ index ] = Sprite.shadow;
                    }
                } else if ( Sprite.shadowInFront() ) {
                    // Mirror case: the entries from index2+1 to index shift down one slot, slot
                    // index2 is overwritten, and Sprite.shadow takes slot index, so it is drawn
                    // just after the kind 3 sprite.
                    for ( int i = index2; i < index; i++ ) {
						Sprite.drawOrder[i] = Sprite.drawOrder[i + 1];
					}

                    Sprite.drawOrder[ index ] = Sprite.shadow;
                }
            }
        }

        if (showArrow) {
            int arrowX;
            if (GameState.homeTeam.attacksRight) {
                arrowX = 135168;
            } else {
                arrowX = -135168;
            }

            // The arrow's y moves linearly from arrowMinY to arrowMaxY over 90 steps of
            // sliderPos - sliderX. With sliderX 10, sliderPos 55 gives the midpoint.
            int arrowY = Actor.arrowMinY + (Actor.arrowMaxY - Actor.arrowMinY) * (sliderPos - sliderX) / 90;

            Sprite.arrow.setFrame(GameState.homeTeam.attacksRight ? 33 : 34, true);
            // The arrow's screen position is read from scrollX and scrollY2 after this projection.
            projectPoint(arrowX, arrowY, 0);
            Sprite.arrow.screenX = scrollX;
            Sprite.arrow.screenY = scrollY2;
            Sprite.arrow.draw(screenGraphics, cameraX, cameraY);
        }

        if (GameState.markerVisible()) {
            GameState.markerRequested = false;
            int ringX = Sprite.shadow.screenX - cameraX - GameState.markerRadius;
            int ringY = Sprite.shadow.screenY - cameraY - (GameState.markerRadius >> 1);
            screenGraphics.setColor(16771584);
            // The ellipse is 2r wide and r high. The second arc, one pixel wider on each side,
            // thickens the outline.
            screenGraphics.drawArc(ringX, ringY, GameState.markerRadius << 1, GameState.markerRadius, 0, 360);
            screenGraphics.drawArc(ringX - 1, ringY, (GameState.markerRadius << 1) + 2, GameState.markerRadius, 0, 360);
            if (GameState.markerAngle < 354) {
                screenGraphics.fillArc(ringX, ringY, GameState.markerRadius << 1, GameState.markerRadius, GameState.markerAngle, 5);
            }
            // The angle steps 20 degrees per frame through 0..340, then returns to 0, taking 18
            // frames per turn.
            GameState.markerAngle = (GameState.markerAngle < 339 ? GameState.markerAngle + 20 : 0);
        }

        for (int slot = 0; slot < Sprite.drawCount; ++slot) {
            if (Sprite.drawOrder[slot].kind == 2) {
                if ((Sprite.trailEnabled && isLoading && Actor.controlled.team.controller == 0) || flashing) {
                    // draw the recorded trail positions before the sprite itself
                    Sprite.drawingTrail = true;
                    int savedWorldX = Sprite.drawOrder[slot].worldX;
                    int savedWorldY = Sprite.drawOrder[slot].worldY;
                    int savedWorldZ = Sprite.drawOrder[slot].worldZ;
                    int savedFrame = Sprite.drawOrder[slot].animFrame;
                    int savedTick = Sprite.drawOrder[slot].animTick;
                    for (int step = 0; step < Sprite.trailLength && Sprite.shotType != 7; ++step) {
                        final int trailIndex = step;
                        Sprite.drawOrder[slot].worldX = Sprite.trailPositions[trailIndex * Sprite.trailStride];
                        Sprite.drawOrder[slot].worldY = Sprite.trailPositions[trailIndex * Sprite.trailStride + 1];
                        Sprite.drawOrder[slot].worldZ = Sprite.trailPositions[trailIndex * Sprite.trailStride + 2];
                        if ((Sprite.shotType != 9 || (Actor.controlled.flags & 0x4) == 0x0) && (Sprite.shotType != 1 || (Actor.controlled.flags & 0x2) == 0x0) && (Sprite.shotType != 2 || (Actor.controlled.flags & 0x2) == 0x0) && (Actor.receiver == null || (Actor.receiver.flags & 0x10) == 0x0) && !flashing) {
                            // The frame is trailLength minus step. With trailLength 4, steps 0 to
                            // 3 use frames 4, 3, 2, 1, and the other branch uses 8, 7, 6, 5.
                            Sprite.drawOrder[slot].setFrame(1 + Sprite.trailLength - step - 1, true);
                        } else {
                            Sprite.drawOrder[slot].setFrame(5 + Sprite.trailLength - step - 1, true);
                        }
                        Sprite.drawOrder[slot].updateScreen(cameraX, cameraY);
                        Sprite.drawOrder[slot].draw(screenGraphics, cameraX, cameraY);
                    }
                    Sprite.drawOrder[slot].worldX = savedWorldX;
                    Sprite.drawOrder[slot].worldY = savedWorldY;
                    Sprite.drawOrder[slot].worldZ = savedWorldZ;
                    // animFrame and animTick are restored after setFrame(0), so the saved values
                    // are the ones left. updateScreen then returns the sprite to its real position
                    // for the draw below.
                    Sprite.drawOrder[slot].setFrame(0, true);
                    Sprite.drawOrder[slot].animFrame = savedFrame;
                    Sprite.drawOrder[slot].animTick = savedTick;
                    Sprite.drawOrder[slot].updateScreen(cameraX, cameraY);
                    Sprite.drawingTrail = false;
                }
            }

            // An exception from one sprite's draw is dropped, so the remaining sprites still draw.
            try {
                Sprite.drawOrder[slot].draw(screenGraphics, cameraX, cameraY);
            } catch (Exception ex) {}
        }

        boolean showLabel;
        // The label shows only in phases 3 to 7 with subPhase 5 to 10.
        if ((showLabel = (GameState.phase == 4 || GameState.phase == 5 || GameState.phase == 3 || GameState.phase == 7 || GameState.phase == 6) && GameState.subPhase >= 5 && GameState.subPhase < 11)
                && GameState.labelActor != null) {
            drawLabel(GameState.labelActor, false);
        }

        if (flashing) {
            Sprite.flashEffect.draw(screenGraphics, cameraX, cameraY);
            Sprite.flashEffect.animate();
            if (Sprite.flashEffect.finished) {
                flashing = false;
            }
        }

        if ( inPaintPass ) {
            int speed;
            for ( int s = 0; s < Sprite.count; s++ ) {
                Sprite sprite2;
                if ( ( sprite2 = Sprite.all[ s ] ).kind == 2 ) {
                    if ( ( speed = Math.abs( sprite2.y ) + Math.abs( sprite2.z ) + Math.abs( sprite2.vx ) ) > 1024 ) {
                        speed = 1024;
                    }
                    // faster sprites animate more often
                    int interval   = 10 - ( speed >> 6 );
                    // frameCounter is shared by every kind 2 sprite and is incremented on each
                    // check even when the check fails. The interval is 10 minus speed/64, with
                    // speed capped at 1024. Only speed 192 or more (interval 7 or below) animates
                    // at all. For example, speed 512 gives interval 2, and the cap gives -6, which
                    // animates on every pass.
                    if ( frameCounter++ >= interval && interval < 8 ) {
                        frameCounter = 0;
                        sprite2.animate();
                    }
                } else if ( sprite2.layer != 3 ) {
                    sprite2.animate();
                }
            }
        }
        flushPacket();

        if ( GameState.phase <= 11 || GameState.phase == 1 || GameState.overlayActive ) {
            Sprite.overlay.animate();
            Sprite.overlay.draw(screenGraphics, cameraX, cameraY);
        }

    }

    private static void drawLabel(Actor actor, boolean shifted) {
        int y  = 0 + actor.screenY - cameraY - labelOffset;
        if ( GameState.labelActor.team.controller == 1 || shifted ) {
            // This moves the label 16 pixels lower than the usual labelOffset lift.
            y += 16;
        }
        drawText(screenGraphics, cellTexts[actor.team.index][ actor.slot ], actor.screenX - cameraX, y, 2, 18, 0);
    }

    private static void drawEffects() {
        BitmapFont sheet;
        // The & 0xFF reads the frame count as unsigned, 0..255.
        int length = ( sheet = BitmapFont.sheets[ 9 ] ).frameCounts[ 0 ] & 0xFF;
        for ( int i = 0; i < 10; i++ ) {
            final int base;
            // each slot holds: flip/frame bits, current frame, x, y
            if ( effectSlots[ base = i * 4 ] >= 0 ) {
                int x  = effectSlots[ base + 2 ] - cameraX;
                int y  = effectSlots[ base + 3 ] - cameraY;
                // Culling allows a 20-pixel margin around the 240x320 screen. The effect's frame
                // only advances while it is in view, so off-screen effects pause.
                if ( x + 20 >= 0 && x - 20 <= 240 && y + 20 >= 0 && y - 20 <= 320 ) {
                    // Bits 6-7 hold the flip and bits 0-5 the frame, so a frame index is 0..63.
                    int flip = ( effectSlots[ base + 0 ] & 0xC0 ) >> 6;
                    int frame  = effectSlots[ base + 0 ] & 0x3F;
                    // The effect stops on its last frame rather than looping.
                    if ( effectSlots[ base + 1 ] < length - 1 ) {
						effectSlots[base + 1]++;
					}
                    sheet.drawFrame( screenGraphics, frame, effectSlots[ base + 1 ], x, y, flip, 0, 0 );
                }
            }
        }
    }

    private static void clearEffects() {
        for ( int i = 0; i < 10; i++ ) {
            effectSlots[ i * 4 ] = -1;
        }
        // Each team has 11 players, and their effectIndex is cleared along with the slots.
        for ( int j = 0; j < 11; j++ ) {
            GameState.homeTeam.players[ j ].effectIndex = -1;
            GameState.awayTeam.players[ j ].effectIndex = -1;
        }
    }

    private static void drawSoftKeyIcon() {
        BitmapFont.sheets[ 4 ].drawFrame( screenGraphics, 23, 0, 8, 311, 2, 0, 0 );
    }
  public static boolean isActive = true;
  public static String pendingText = null;
  public static Image bufferImage = null;
  static boolean repaintFlag;
  static int[][] gridData;
  static int frameIndex;
  private static byte[] resourceData;
  private static byte[] extraData;
  private static Image tileImage;
  private static Image bannerImage;
  static Graphics bufferGraphics;
  static Graphics overlayGraphics;
  private static boolean hintShown = false;
  static int resultValue;
  private static boolean particlesReady;
  private static boolean particlesEnabled = true;
  private static boolean redrawPending = false;
  public static byte statusCode = 0;
  public static int sceneId;
  public static int subState = 0;
  private static boolean worldDirty = false;
  public static int totalScore;
  public static int roundValue;
  static Image snapshotImage;
  static int scrollStart = 0;
  static int scrollEnd = 0;
  static int defaultLevel = 2;
  private static boolean hudVisible = true;

  /**
   * The particle wave steps through wavePhase: -1 idle, 0 rising (particleCount climbs to
   * peakParticles), 1 holding, 2 falling (particleCount drops to 2, then back to -1).
   */
  private static void updateGame() {
    if (cursorRow2 != 0) {
      // elapsedLimit must be at least 1800, or this modulo divides by zero. The quotient sets how
      // many ticks pass between chances to start a wave, e.g. 36000 / 1800 = 20.
      if (wavePhase == -1 && elapsedTime % (elapsedLimit / 1800) == 0) {
        if (randomInRange(0, 100) < 15) {
          wavePhase = 0;
          peakParticles = randomInRange(40, 60);
        }
      }
      if (wavePhase == 1 && elapsedTime % (elapsedLimit / 1800) == 0) {
        if (randomInRange(0, 100) < 10) {
          wavePhase = 2;
        }
      }
      if (wavePhase == 0) {
        if (particleCount < peakParticles) {
          particleCount++;
        } else
          wavePhase = 1;
      } else if (wavePhase == 2) {
        if (particleCount > 2) {
          particleCount--;
        } else
          wavePhase = -1;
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
          drawDust();
        else if (cursorRow2 == 2)
          drawRain();
      }
    }

    if (GameState.scene != 11 && GameState.scene != 13 && GameState.scene != 12 && GameState.scene != 16 && GameState.scene != 9 && (GameState.scene != 1 || GameState.phase != 0) && gameMode2 != 6) {
      drawSoftKeyIcon();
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
            scrollToTarget(false, Actor.focused, true);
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
            updateGoalText();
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
              drawChoiceIcon(pendingAction, 55, 237, 16);
              drawText(screenGraphics, statusText, 86, 237, 2, 17, 0);
            }
            drawFrame(5, 215 + bannerHeight - clipHeight, 0);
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
          Sprite.marker.sheet.draw(screenGraphics, 97 + 18 * (i / 2), 212 + 18 * (i % 2), false, false, Sprite.marker.frame, 0);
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
        drawScene();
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
        drawFrame(5, 212 + bannerHeight - clipHeight, 0);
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
      int bufferSide;
      // The page buffer follows the ball's side: facing applies when posX > 0 and is flipped
      // otherwise.
      if (Sprite.ball.posX > 0)
        bufferSide = GameState.facing;
      else
        bufferSide = 1 - GameState.facing;
      advancePage(bufferSide != 0);
      drawPage(l - cameraX, top - cameraY, 2, bufferSide != 0 ? sendBufferB : sendBufferA);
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
        if ((GameState.state == 1 || GameState.state == 10) && !Sprite.hidden) {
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
        BitmapFont.instances[4].drawAnimation(screenGraphics, 42, blinkState, temp_x, barY - 2, 0, 0);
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
    if (secondsLeft < 10)
      timeBuffer.append('0');
    timeBuffer.append(secondsLeft);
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
      text = scorerName(card_index, levelData[card_index * 6 + 2]);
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

  private static void drawDigit(Graphics g, int index, int x, int y) {
    g.setClip(x, y, 21, 14);
    // avatar is a vertical strip of 14 px rows. Digit index is taken from row index + 1.
    g.drawImage(avatar, x, y - (index + 1) * 14, 0);
  }

  private static void drawTab(Graphics g, int x, int y, int color, int attrs) {
    // Bit 0x10 of attrs lifts the tab 7 px.
    if ((attrs & 0x10) != 0)
      y -= 7;
    g.setClip(x, y, 23, 15);
    g.setColor(color);
    g.drawLine(x + 1, y + 14, x + 21, y + 14);
    g.fillRect(x + 21, y + 1, 2, 14);
  }

  private static void drawFrame(Graphics g, int x, int y) {
    g.setClip(x - 1, y - 1, 23, 16);
    g.setColor(0);
    g.drawRect(x - 1, y - 1, 22, 15);
  }

  private static void drawSmallDigit(Graphics g, int index, int x, int y) {
    g.setClip(x, y, 9, 7);
    // frameImage3 is a strip of 7 px rows. Digit index is taken from row index + 1.
    g.drawImage(frameImage3, x, y - (index + 1) * 7, 0);
  }

  private static void drawArrow(Graphics g, int frame, int x, int y) {
    g.setColor(0);
    g.drawRect(x - 1, y - 1, 10, 8);
    g.setClip(x, y, 9, 7);
    // The arrow frame is taken from row frame of a 7 px strip, with no row skipped.
    g.drawImage(markerImage, x, y - frame * 7, 0);
  }

  private static void drawIcon(int idx, int x, int y) {
    drawChoiceIcon(idx, x, y, 0);
  }

	public static long dwellTime = 0L;
	public static long timeoutMillis = 90000L;
	static int fadeState1;
    static int[] paths;
	static int fadeRow;

	public static int stateCode;
    public static int lastColumn;

    /**
     * backgroundImage holds two rows 14 pixels high. The clip plus the upward shift of number * 14
     * shows only row number. Flag 0x10 raises the icon by 7.
     */
    private static void drawChoiceIcon(int number, int x, int y, int attrs) {
        if ((attrs & 0x10) != 0) {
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
     * shifted by spread, flipped for 3 and 6. Other styles draw nothing.
     */
    private static void drawButton(int x, int y, int spread, int numStyle, int btn) {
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
            sprite.sheet.drawSheet(screenGraphics, x - spread, y, true, false, sprite.cellIndex, 0);
            sprite.sheet.drawSheet(screenGraphics, x + spread, y, false, false, sprite.cellIndex, 0);
        } else if (numStyle == 0) {
            sprite.sheet.drawSheet(screenGraphics, x, y - spread, false, false, sprite.cellIndex, 0);
            sprite.sheet.drawSheet(screenGraphics, x, y + spread, false, true, sprite.cellIndex, 0);
        } else if (numStyle == 7) {
            sprite.sheet.drawSheet(screenGraphics, x - 7, y - spread - 4, false, false, sprite.cellIndex, 0);
            sprite.sheet.drawSheet(screenGraphics, x + 7, y - spread + 4, false, true, sprite.cellIndex, 0);
        } else if (numStyle == 2) {
            sprite.sheet.drawSheet(screenGraphics, x - spread, y, false, false, sprite.cellIndex, 0);
            sprite.sheet.drawSheetIcon(screenGraphics, 0x1e, sprite.icon, x + spread, y, 0, 0);
        } else if (numStyle == 3 || numStyle == 4) {
            sprite.sheet.drawSheet(screenGraphics, x + ((numStyle == 3) ? (-spread) : spread), y, numStyle == 3, false, sprite.cellIndex, 0);
        } else if (numStyle == 5 || numStyle == 6) {
            sprite.sheet.drawSheet(screenGraphics, x, y + ((numStyle == 5) ? (-spread) : spread), false, numStyle != 5, sprite.cellIndex, 0);
        }
    }

    private static void drawSelectedButton(int x, int y, int spread, int numStyle) {
        drawButton(x, y, spread, numStyle, 1);
    }

    private static void drawScreen(int screen) {
		if (screen == 2) {
			return;
		}

		if (screen != 0) {
			drawTitleBar(163, false);
			if (GameState.stepIndex > 9 && GameState.stepIndex < 403 || GameState.stepIndex > 421 && GameState.stepIndex < 814) {
				screenGraphics.setClip(0, 0, 240, 320);
				screenGraphics.setColor(0xff6c0c);
				screenGraphics.fillRect(0, 224, 240, 24);
				screenGraphics.setColor(0);
				screenGraphics.drawRect(-1, 224, 242, 23);
			}
			if (GameState.stepIndex > 9 && GameState.stepIndex < 411) {
				updateScrollLine(55, 236, 0, 3, 382);
			}
			// Step 411 lies between the two team passes and resets the animation state before the
			// second pass.
			if ((GameState.stepIndex - 411) == 0) {
				reset();
			}
			if (GameState.stepIndex > 421) {
				updateScrollLine(55, 236, 0, 3, 382);
			}
		}
        // Screen 1 is only drawn for steps 14..397. Outside that window, steps 426..807 are drawn
        // as screen 2 and all other steps end here. Screen 2 is reached only this way, because a
        // direct request returns at the top.
        if ((GameState.stepIndex < 14 || GameState.stepIndex > 397) && screen != 0) {
            if (GameState.stepIndex <= 425 || GameState.stepIndex >= 808) {
                return;
            }
            screen = 2;
        }
        if (screen == 0) {
            if (GameState.stepIndex >= 13 && GameState.stepIndex < 90) {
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
						drawText(screenGraphics, labels[GameState.leftLabelIndex], n5 - 90, 142, 0, 9, 0);
						drawIcon(GameState.leftLabelIndex, n5 - 90 - 21, 128 - offsetTable2[0] - 1);
						drawText(screenGraphics, labels[GameState.rightLabelIndex], 240 - n5 + 80, 161, 0, 4, 0);
						drawIcon(GameState.rightLabelIndex, 240 - n5 + 80 + 5, 161 + (lineHeights[0] - offsetTable2[0] - 14) - 1);
                    }
                }
                return;
            } else if (GameState.stepIndex == 90) {
                reset();
                return;
            } else if (GameState.stepIndex > 90) {
               drawSplitBar(212, bannerHeight + 6, 80, 0xff6c0c);
                if (animStep > 6 && animStep < 75) {
                    int n7 = animStep - 4;
					currentName = fitText(currentName, 50, 223);
					int lineCount = countLines(currentName);
                    int n10 = lineHeights[2];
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
        int n14 = (screen == 1) ? GameState.stepIndex - 14 : GameState.stepIndex - 411 - 14;
        // Centres the text line vertically on y = 236.
        int textY = 236 - (lineHeights[2] - offsetTable2[2] >> 1);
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
            int n18 = -16 + ((actor = GameState.sides[side].actors[i]).posX + 16) / 2;
            // From step 64, each player in turn is highlighted for 29 steps: steps 64..92
            // highlight player 0 and steps 93..121 player 1.
            int n19 = (n14 < 64) ? -1 : ((n14 - 64) / 29);
            projectPoint2(side, -(n18 << 5), actor.posY << 5);
            // The highlighted player's marker is flagged only on steps 0..4 of every 10, so it
            // alternates between its two frames.
            drawMarker(cursorScreenX, cursorScreenY, actor.type, n19 == i && ((side == 0) ? (GameState.stepIndex % 10 < 5) : ((GameState.stepIndex - 411) % 10 < 5)));
            if (n19 == i) {
                drawText(screenGraphics, texts[164 + actor.type] + texts[374] + cellTexts[side][i], 75, textY, 2, 1, 0);
            }
        }
        if (GameState.state - 11 > 0 && n14 < 397) {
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
        sprite.sheet.drawSheet(screenGraphics, x, y, false, false, sprite.cellIndex, 0);
    }

    /**
     * Parameters are reordered here: n is x, n2 is y, n3 selects the font, n4 holds the alignment
     * flags and n5 the tint. A null string draws nothing and returns 0.
     */
    private static int drawText(final Graphics graphics, final String s, final int x, final int y, final int fontIndex, final int alignFlags, int tint) {
        return (s == null) ? 0 : drawStyledText(graphics, s, 0, s.length(), x, y, alignFlags, fontIndex, tint);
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
		str = texts[GameState.messageId];
		str = fitText(str, backgroundImage2.getWidth() + 10, 223);
		// The box is one line taller than the wrapped text.
		int i = countLines(str) + 1;
		int j = i * lineHeights[2];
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
		if (textId == 62 || GameState.showingMessage ||
			(gameMode2 == 6 && (GameState.messageId == 347 || GameState.messageId == 336))) {
			drawText(screenGraphics, texts[364], 8, 313, 2, 9, 0);
		}
	}

    private static void drawBanner() {
        if (GameState.state == 11 || GameState.state == 16) {
            drawTitleBar(-1, true);
        } else if (GameState.state == 12) {
            GameCanvas.drawTitleBar(-1, false);
        }
    }

    private static void updateSlider() {
		int liftY = 0;
		if (gameMode2 == 6) {
			liftY = 20;
		}

		showArrow = (((GameState.state == 0 && counter != 99) || GameState.forceShow) && (Actor.activeUnit == null || Actor.activeUnit.body.state == 0) && Actor.focusUnit != null && Actor.focusUnit.isReady() && Actor.rangeMin != Actor.rangeMax);

        if (gameMode2 == 6 && GameState.subState != 11 && GameState.subState != 29) showArrow = false;
		if (!showArrow) {
			// While hidden in state 0, the indicator is parked at the middle of the track, moving
			// forward.
			if (GameState.state == 0) {
				sliderForward = true;
				sliderPos = sliderX + 45;
			}
			return;
		}
		int fillHeight = hudSprites.pieceHeights[2] - 2;
		sliderTrackWidth = 90;
		// Paired two-player play shrinks the track to 54 pixels, and the window's left edge is
		// shifted 18 pixels right below, centring it in the 90-pixel bar.
		if (GameState.isPaired() && GameState.twoPlayer) sliderTrackWidth -= 36;
		int rangeSpan = Actor.rangeMax - Actor.rangeMin;
		if (rangeSpan == 0) rangeSpan = 1;
		// Maps the 18432-unit range onto sliderTrackWidth pixels. The full range -9216..9216 with
		// sliderTrackWidth 90 gives windowWidth = 90 and windowLeft = sliderX.
		int windowWidth = 18432 * sliderTrackWidth / rangeSpan;
		int windowLeft = sliderX + (-9216 - Actor.rangeMin) * sliderTrackWidth / rangeSpan;
		if (GameState.isPaired() && GameState.twoPlayer) windowLeft += 18;
		// Limits the window so it ends no later than sliderX + 90. If it starts left of
		// sliderX, the hidden part is cut from the width before the start is pinned.
		int shownWidth = (windowLeft + windowWidth <= sliderX + 90) ? windowWidth : ((sliderX + 90) - windowLeft);
		if (windowLeft < sliderX) {
			shownWidth = shownWidth + windowLeft - sliderX;
			windowLeft = sliderX;
		}
		// At least 2 pixels of window stay visible, however much clamping removed.
		if (shownWidth < 2) shownWidth = 2;
		int shownLeft = (windowLeft - sliderX > 90) ? (90 + sliderX) : windowLeft;
		if (GameState.state != 6 && GameState.state != 7) {
			screenGraphics.setClip(sliderX, sliderY - liftY, hudSprites.pieceWidths[2], hudSprites.pieceHeights[2]);
			hudSprites.drawPiece(screenGraphics, 2, sliderX, sliderY - liftY, 0);
			screenGraphics.setClip(0, 0, 240, 320);
			screenGraphics.setColor(0);
			screenGraphics.fillRect(sliderX + 1, sliderY + 1 - liftY, shownLeft - sliderX - 1, fillHeight);
			screenGraphics.fillRect(shownLeft + shownWidth, sliderY + 1 - liftY, sliderX + hudSprites.pieceWidths[2] - (shownLeft + shownWidth + 1), fillHeight);
			byte pointerWidth = hudSprites.pieceWidths[4];
			hudSprites.drawPiece(screenGraphics, 4, sliderPos - (pointerWidth + 1) / 2, sliderY - 2 - liftY, 0);
		}

		if (Actor.turnState != 3 && (Actor.focusUnit == null || Actor.focusUnit.phase != 4)
				|| GameState.state != 0 && GameState.unitKind != 10) {
			// The indicator moves 9 pixels per frame and reverses at sliderX and at
			// sliderX + 90.
			sliderPos += (sliderForward ? 9 : -9);
			if (sliderPos >= sliderX + 90) {
				sliderPos = sliderX + 90;
				sliderForward = false;
			} else if (sliderPos <= sliderX) {
				sliderPos = sliderX;
				sliderForward = true;
			}
		}
	}

    private static void drawSideMenu() {
        if (GameState.panelMode != 0) return;
        int[] textIds = { 0, 0, 0, 0 };
        int count = 0;
        switch (GameState.unitKind) {
            case 5: {
                if (GameState.isPaired()) {
                    textIds[count++] = 225;
                    textIds[count++] = 226;
                    textIds[count++] = 227;
                    textIds[count++] = 228;
                }
                break;
            }
            case 6: {
                textIds[count++] = 233;
                textIds[count++] = 234;
                if (GameState.isPaired()) {
                    textIds[count++] = 230;
                } else if (GameState.pendingUnit != -1) {
                    drawLabel(GameState.playerTeam.actors[GameState.pendingUnit], true);
                    GameState.pendingUnit = -1;
                }
                break;
            }
            case 9: {
                textIds[count++] = 231;
                textIds[count++] = 229;
                break;
            }
        }
        if (count > 0) {
            // Entries stack upward so the last one ends above y = 282, with the header one line
            // above the first. Three entries put the header at 226 and the entries at 240, 254 and
            // 268.
            drawText(screenGraphics, texts[190], 4, 282 - (count + 1) * 14, 2, 1, 0);
            for (int i = 0; i < count; ++i) {
                drawText(screenGraphics, texts[textIds[i]], 4, 282 + (i - count) * 14, 2, 1, 0);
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
     * Flags in alignFlags: 4 right-aligns at x, 2 centres on x, 8 raises y by the full line height,
     * and 16 raises it by half the glyph body. Font 0 always draws with tint 0. The returned width
     * covers the whole string, not just start..end.
     */
    private static int drawStyledText(Graphics app, String str, int start, int end, int x, int y, int alignFlags, int fontIndex, int tint) {
        if (fontIndex == 0) {
            tint = 0;
        }
		BitmapFont font = BitmapFont.fonts[15 + fontIndex];
		app.setClip(0, 0, 240, 320);
		font.tint = tint;
        int fullHeight = lineHeights[fontIndex];
        int bodyHeight = lineHeights[fontIndex] - offsetTable2[fontIndex];
		lastTextWidth = measureText(str, fontIndex);
		if ((alignFlags & 4) != 0) {
            x -= lastTextWidth;
        } else if ((alignFlags & 2) != 0) {
            x -= lastTextWidth >> 1;
        }
        if ((alignFlags & 8) != 0) {
            y -= fullHeight;
        } else if ((alignFlags & 16) != 0) {
            y -= bodyHeight >> 1;
        }
        for (int pos = start; pos < end; ++pos) {
            char c;
            // '~' and '$' draw sprite frames and '|' draws a bullet instead of a glyph. None of
            // them moves x.
            if ((c = str.charAt(pos)) == '~' || c == '$' || c == '|') {
            	app.setClip(0, 0, 240, 320);
            	if (c == '|') {
                    if (!clipEnabled || ((x - 3) > clipLeft && (x - 3 + 6) < clipRight)) {
                        drawMarker(x - 2, y + 2, 0xffa400, 0xff7100);
                    }
                } else {
                    int en = (c == '~') ? 1 : 0;
                    Sprite.infoSprite.sheet.drawFrameAt(app, en != 0 ? 13 : 33, 0, x + 6 + (en != 0 ? 0 : 3), y + (en != 0 ? 9 : 2), 0, 0, 0);
                }
            } else {
                int glyph;
                if ((glyph = charIndex(c)) == -1) {
                    x += 4 + charSpacing[fontIndex];
                } else {
                    int advance = glyphWidth(font, glyph) + charSpacing[fontIndex];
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
        int index = -1;
        if (c >= 'A' && c <= 'Z') {
            index = c - 'A' + upperAIndex;
        } else if (c >= 'a' && c <= 'z') {
            index = c - 'a' + upperZIndex;
        } else if (c >= '0' && c <= '9') {
            index = c - '0' + zeroIndex;
        } else {
            index = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00e0\u00e1\u00e2\u00e3\u00e4\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf\u00df\u06ff\u011e\u0130\u015e\u011f\u0131\u015f".indexOf(c);
        }
        return index;
    }

    /**
     * Sums the advances and drops the trailing spacing: glyph widths 5 and 6 with spacing 1 give 5
     * + 1 + 6 + 1 - 1 = 12. Characters without a glyph, including the '~', '$' and '|' markers,
     * count as 4 plus spacing.
     */
    private static int measureText(String s, int fontIndex) {
        int width = 0;
        final int length = s.length();
        final BitmapFont font = BitmapFont.fonts[15 + fontIndex];
        for (int i = 0; i < length; ++i) {
            int c;
            if ((c = charIndex(s.charAt(i))) == -1) {
                width += 4 + charSpacing[fontIndex];
            } else {
                width += glyphWidth(font, c) + charSpacing[fontIndex];
            }
        }
        return width - charSpacing[fontIndex];
    }

    /**
     * Each glyph has four entries in widths, with the width third, so glyph 3 reads widths[14].
     */
    private static int glyphWidth(final BitmapFont font, final int np) {
        return font.widths[np * 4 + 2];
    }
	private static Sprite currentSprite;
	public static boolean introDone;
	private static final int centerX = 120;
	private static boolean blink;
	public static int fileCount;
	private static void drawResultPanel()
	{
		int top = 0;
		Sprite panel = Sprite.panel;
		if(!introDone)
		{
			panel.setAnimation(cursorRow2 + 1, true);
			introDone = true;
			countdown = 100;
		}
		if(countdown-- <= 0)
		{
			return;
		}
		if(panel.animation == 0)
		{
			BitmapFont.sheets[12].drawAnimation(screenGraphics, panel.animation, panel.frame, 63, 24, 0, 0);
			drawText(screenGraphics, texts[88 + langOffset + (altLabel? 1:0)], 152, 36, 1, 18, 0);
			return;
		}
		drawText(screenGraphics, texts[88 + langOffset + (altLabel? 1:0)], 236, 284, 1, 20, 0);
		BitmapFont.sheets[12].drawAnimation(screenGraphics, panel.animation, panel.frame, 0, 272, 0, 0);
		drawText(screenGraphics, texts[99 + cursorRow2], 23, 284, 1, 17, 0);
		drawText(screenGraphics, rollA + "", 40+50, 284, 1, 17, 0);
		drawText(screenGraphics, points + " C", 153, 284, 1, 20, 0);
	}
	private static boolean canSendPackets()
	{
		// Returns false only in mode 4 during stage 0, during step 11, or in stage 1 step 0 while
		// timer is at most 14. The packet writers below record only in those cases.
		if(mode == 4)
			if(GameState.stage == 0 || GameState.step == 11 || (GameState.stage == 1 && GameState.step == 0 && GameState.timer <= 14)) return false;
		return true;
	}
	private static void writePacketHeader()
	{
		if(canSendPackets()) return;
		// Slot 0 is kept for the packet length and slots 1 and 2 hold the camera position, so
		// commands start at slot 3.
		packetLen = 3;
		packetBuf[1] = (short) cameraX;
		packetBuf[2] = (short) cameraY;
	}
	public static void appendCommand(int spriteIndex, int x, int y, boolean flipX, boolean flipY, int param, int frame)
	{
		if(canSendPackets()) return;
		// Each command takes four shorts. Frame must fit in 0..255, and x and y give up one bit to
		// the flip flag, so they must stay within -16384..16383.
		packetBuf[packetLen++] = (short)((spriteIndex << 8) + frame);
		packetBuf[packetLen++] = (short)((x << 1) + (flipX? 1:0));
		packetBuf[packetLen++] = (short)((y << 1) + (flipY? 1:0));
		packetBuf[packetLen++] = (short) param;
	}
	//stores the current packet in the 2580-entry ring buffer, dropping the oldest packets to make room
	private static void flushPacket()
	{
		if(canSendPackets()) return;
		int freeSpace;
		// With waitingForMove false the ring is empty, so all 2580 slots count as free.
		if(readPos >= scrollY && waitingForMove)
			freeSpace = readPos - scrollY;
		else
			freeSpace = 2580 - scrollY + readPos;

		// One extra slot repeats the length at the packet's end, so the ring can also be walked
		// backwards from a packet boundary. A header plus one command takes 3 + 4 + 1 = 8 shorts.
		packetLen++;
		// The <= leaves at least one slot free after the write, so a full ring never looks like an
		// empty one.
		while(freeSpace <= packetLen)
		{
			// Every stored packet starts with its own length, so adding it drops the oldest whole
			// packet.
			freeSpace += lookupTable[readPos];
			readPos += lookupTable[readPos];
			if(readPos >= 2580) readPos = readPos - 2580;
		}

		packetBuf[0] = (short) packetLen;
		packetBuf[packetLen - 1] = (short) packetLen;
		// A packet that ends exactly at 2580 takes the split path: it copies nothing to the start
		// and sets scrollY to 0.
		if(scrollY + packetLen < 2580)
		{
			System.arraycopy(packetBuf, 0, lookupTable, scrollY, packetLen);
			scrollY += packetLen;
		} else
		{
			int first = 2580 - scrollY;
			System.arraycopy(packetBuf, 0, lookupTable, scrollY, first);
			System.arraycopy(packetBuf, first, lookupTable, 0, packetLen - first);
			scrollY = packetLen - first;
		}
		waitingForMove = true;
	}
	private static boolean advanceReplay()
	{
		try
		{
			// Mask 68 is 64 | 4: key 4 steps forward and key 64 steps back. With blinkOn set,
			// playback runs forward by itself, one packet after each 80 ms busy wait.
			if(!blinkOn && !isKeyPressed(68) && !isKeyDown(68))
				return false;
			if(blinkOn)
			{
				long dur = System.currentTimeMillis() + 80L;
				while(System.currentTimeMillis() < dur) ;
			}
			if((!blinkOn && (isKeyPressed(4) || isKeyDown(4))) || blinkOn)
			{
				// Reaching the write position stops automatic playback and returns true.
				if(replayReadPos == scrollY)
				{
					blinkOn = false;
					return true;
				}
				packetLen = lookupTable[replayReadPos];
				comboTimer++;
				if(replayReadPos + packetLen < 2580)
				{
					System.arraycopy(lookupTable, replayReadPos, packetBuf, 0, packetLen);
				} else
				{
					int first = 2580 - replayReadPos;
					System.arraycopy(lookupTable, replayReadPos, packetBuf, 0, first);
					System.arraycopy(lookupTable, 0, packetBuf, first, packetLen - first);
				}
				replayReadPos += packetLen;
				if(replayReadPos >= 2580) replayReadPos -= 2580;
			} else
			if(!blinkOn && (isKeyPressed(64) || isKeyDown(64)))
			{
				if(replayReadPos == readPos)
					return false;
				// Stepping back is allowed only while comboTimer is positive, so it never goes
				// back more steps than were taken forward, nor past readPos.
				if(comboTimer <= 0)
					return false;
				comboTimer--;
				// The slot just before replayReadPos holds the trailing length of the previous
				// packet.
				int packetCheckPos = replayReadPos - 1;
				if(packetCheckPos < 0) packetCheckPos += 2580;
				packetLen = lookupTable[packetCheckPos];
				if(replayReadPos - packetLen >= 0)
				{
					System.arraycopy(lookupTable, replayReadPos - packetLen, packetBuf, 0, packetLen);
				} else
				{
					System.arraycopy(lookupTable, 0, packetBuf, packetLen - replayReadPos, replayReadPos);
					System.arraycopy(lookupTable, 2580 - (packetLen - replayReadPos), packetBuf, 0, packetLen - replayReadPos);
				}
				replayReadPos -= packetLen;
				if(replayReadPos < 0) replayReadPos += 2580;
			}
			refreshTiles(packetBuf[1], packetBuf[2]);
			//without start index, end index
			for(int i = 3; i < packetLen - 1; i += 4)
			{
				int spriteIndex = packetBuf[i] >> 8;
				int frame = packetBuf[i] & 0xff;
				// The shift is arithmetic, so negative coordinates decode with their sign.
				int x = packetBuf[i + 1] >> 1;
				int y = packetBuf[i + 2] >> 1;
				boolean flipX = (packetBuf[i + 1] & 1) == 1;
				boolean flipY = (packetBuf[i + 2] & 1) == 1;
				short param = packetBuf[i + 3];
				BitmapFont.sheets[spriteIndex].drawFrame(screenGraphics, x, y, flipX, flipY, param, frame);
			}
		} catch(Exception ex)
		{
		}
		return false;
	}
	private static void drawPacket()
	{
		refreshTiles(packetBuf[1], packetBuf[2]);
		for(int i = 3; i < packetLen - 1; i += 4)
		{
			int spriteIndex = packetBuf[i] >> 8;
			int frame = packetBuf[i] & 0xff;
			int x = packetBuf[i + 1] >> 1;
			int y = packetBuf[i + 2] >> 1;
			boolean flipX = (packetBuf[i + 1] & 1) == 1;
			boolean flipY = (packetBuf[i + 2] & 1) == 1;
			short param = packetBuf[i + 3];
			BitmapFont.sheets[spriteIndex].drawFrame(screenGraphics, x, y, flipX, flipY, param, frame);
		}
	}
	static void resetKeys()
	{
		keysDown = 0;
		flags = 0;
		keysReleased = 0;
		tapKeys = 0;
		lastKeyHeld = 0;
		holdTicks = 0;
		keysState = 0;
		for(int i = 0; i < 6; i++)
		{
			keyQueue[i] = 0;
			keyQueueTimes[i] = 0L;
		}
		queueTail = 0;
		queueHead = 0;
	}
	private static boolean pushKey(int key)
	{
		// One of the six slots always stays empty so a full queue can be told from an empty one.
		// At most five states wait, and a state pushed onto a full queue is dropped.
		if((queueHead + 1) % 6 == queueTail)
			return false;
		keyQueue[queueHead] = key;
		queueHead = (byte)((queueHead + 1) % 6);
		return true;
	}
	private static int popKey()
	{
		// When nothing is queued the live key state is returned, so held keys keep reading as
		// down.
		if(queueHead == queueTail)
			return keysState;
		int key = keyQueue[queueTail];
		queueTail = (byte)((queueTail + 1) % 6);
		return key;
	}
	private static void updateKeys()
	{
		int key = popKey();
		// flags gets the bits newly pressed since the last update, and keysReleased the bits just
		// let go.
		flags = ~keysDown & key;
		keysReleased = keysDown & ~key;
		keysDown = key;
		holdTicks++;
		if(flags != 0)
		{
			// Pressing the same key again within 5 updates, or within 10 for mask 256, counts as a
			// tap. Because && binds tighter, the holdTicks < 5 test applies to any key.
			if(lastKeyHeld != 0 && (flags == 256 && holdTicks < 10 || holdTicks < 5) && lastKeyHeld == flags)
			{
				tapKeys = flags;
				lastKeyHeld = 0;
				return;
			}
			holdTicks = 0;
			tapKeys = 0;
			lastKeyHeld = flags;
			return;
		}
		if(tapKeys != 0)
			tapKeys = 0;
	}
	//held
	static boolean isKeyDown(int key)
	{
		// On screen 50 of mode 2, each digit mask also matches the key from one negative code: 2
		// with -1, 6 with -4, 8 with -2 and 4 with -3.
		if(mode == 2 && screenId == 50)
		{
			if((key & 1) != 0)
				key |= 0x4000;
			if((key & 4) != 0)
				key |= 0x8000;
			if((key & 0x10) != 0)
				key |= 0x10000;
			if((key & 0x40) != 0)
				key |= 0x20000;
		}
		if((keysDown & key) != 0)
			return true;
		return false;
	}
	static boolean hasKeyPressed()
	{
		if(flags != 0)
			return true;
		return false;
	}
	static boolean isKeyTapped(int key)
	{
		if((tapKeys & key) != 0)
			return true;
		return false;
	}
	//press
	static boolean isKeyPressed(int key)
	{
		if(mode != 4 || GameState.stage != 0)
		{
			if((key & 1) != 0)
				key |= 0x4000;
			if((key & 4) != 0)
				key |= 0x8000;
			if((key & 0x10) != 0)
				key |= 0x10000;
			if((key & 0x40) != 0)
				key |= 0x20000;
		}
		// In mode 2, a matching press that includes mask 256, 4096 or 8192 (together 0x3100) also
		// calls playMusic(7).
		if(mode == 2 && (flags & key) != 0 && (flags & 0x3100) != 0)
			playMusic(7);
		if((flags & key) != 0)
			return true;
		return false;
	}
	//release
	static boolean isKeyReleased(int key)
	{
		if(mode != 4 || GameState.stage != 0)
		{
			if((key & 1) != 0)
				key |= 0x4000;
			if((key & 4) != 0)
				key |= 0x8000;
			if((key & 0x10) != 0)
				key |= 0x10000;
			if((key & 0x40) != 0)
				key |= 0x20000;
		}
		if((keysReleased & key) != 0)
			return true;
		return false;
	}
	@Override
	protected final void keyPressed(int c)
	{
		// Codes -35 and -20 are ignored on both press and release.
		if(c == -35)
			return;
		if(c == -20)
			return;
		// Presses are dropped until animFrame2 exceeds 3, but releases are still applied.
		if(animFrame2 <= 3)
			return;
		keysState |= keyToMask(c);
		//the press is queued only when no key was held before
		if(keysDown == 0)
		{
			if(Actor.heldDirection != -1 && (keysState & 0x3c000) == 0)
				Actor.heldDirection = -1;
			pushKey(keysState);
			int hb = highestBit(keysState);
			// keyTimes is indexed by the highest set bit. The largest mask, 131072, needs index
			// 17.
			keyTimes[hb] = elapsedTime;
			return;
		}
		return;
	}
	@Override
	protected final void keyReleased(int c)
	{
		if(c == -35)
			return;
		if(c == -20)
			return;
		// The release is queued even while other keys stay held, so the remaining bits take effect
		// on the next update.
		keysState &= ~keyToMask(c);
		pushKey(keysState);
	}
	public static long timeSinceKey(int key)
	{
		return elapsedTime - keyTimes[highestBit(key)];
	}
	//key code->bit flag
	private static int keyToMask(int keyCode)
	{
		int mask = 0;
		switch(keyCode)
		{
		case Canvas.KEY_NUM0: mask = 1024; break;
		case Canvas.KEY_NUM1: mask = 128; break;
		case Canvas.KEY_NUM2: mask = 1; break;
		case Canvas.KEY_NUM3: mask = 2; break;
		case Canvas.KEY_NUM4: mask = 64; break;
		case Canvas.KEY_NUM5: mask = 256; break;
		case Canvas.KEY_NUM6: mask = 4; break;
		case Canvas.KEY_NUM7: mask = 32; break;
		case Canvas.KEY_NUM8: mask = 16; break;
		case Canvas.KEY_NUM9: mask = 8; break;
		case Canvas.KEY_POUND: mask = 512; break;
		case Canvas.KEY_STAR: mask = 2048; break;
		case -1: mask = 16384; break;
		case -4: mask = 32768; break;
		case -5: mask = 256; break;
		case -2: mask = 65536; break;
		case -6: mask = 8192; break;
		case -3: mask = 131072; break;
		case -7: mask = 4096; break;
		}
		return mask;
	}
	//for each color channel, how far it lies above 128
	private static int tintOffset(int color)
	{
		// For example, 0xC08040 has channels 192, 128 and 64 and returns 0x400000.
		int off1 = 0;
		int off2 = 0;
		int off3 = 0;
		int channel;
		if((channel = color >> 16 & 0xff) > 128)
			off1 = channel - 128;
		if((channel = color >> 8 & 0xff) > 128)
			off2 = channel - 128;
		if((channel = color & 0xff) > 128)
			off3 = channel - 128;
		return (off1 << 16) | (off2 << 8) | off3;
	}
	//draws the minimap with both teams' unit icons and the highlighted sprites
	private static void drawRadar()
	{
		screenGraphics.setColor(0xffffff);
		//Expand clip region
		screenGraphics.setClip(0, 0, 240, 320);
		// The box spans y 253..309 and is centred on 281, which the icon formulas use as their y
		// origin.
		screenGraphics.drawRect(centerX - 44, 253, 88, 56);
		screenGraphics.drawLine(centerX, 253, centerX, 309);
		screenGraphics.drawRect(centerX - 44, 266, 14, 31);
		screenGraphics.drawRect(centerX + 44 - 14, 266, 14, 31);
		screenGraphics.drawArc(centerX - 10, 271, 20, 20, 0, 360);
		Actor obj;
		//draw the first team's unit icons
		for(int i = 0; i < 11; i++)
		{
			obj = GameState.teamB.actors[i];
			Sprite sprite = obj;
			if(obj.status == 0 && sprite != null)
			{
				// Positions are in 8-bit fixed point. >> 8 gives whole units and / 12 scales them
				// to radar pixels, so a posX of 0x6000 (96) is drawn at centerX + 7.
				int x = centerX + (sprite.posX >> 8) / 12 - 1;
				int y = 281 + (sprite.posY >> 8) / 12 - 1;
				screenGraphics.setColor(colorEdge);
				screenGraphics.drawRect(x - 1, y - 1, 3, 3);
				screenGraphics.setColor(colorB);
				screenGraphics.fillRect(x, y, 2, 2);
			}
		}
		//draw the second team's unit icons
		for(int i = 0; i < 11; i++)
		{
			obj = GameState.teamA.actors[i];
			Sprite sprite = obj;
			if(obj.status == 0 && sprite != null)
			{
				int x = centerX + (sprite.posX >> 8) / 12 - 1;
				int y = 281 + (sprite.posY >> 8) / 12 - 1;
				screenGraphics.setColor(colorEdge);
				screenGraphics.drawRect(x - 1, y - 1, 3, 3);
				screenGraphics.setColor(colorA);
				screenGraphics.fillRect(x, y, 2, 2);
			}
		}
		// blink flips on every call, so the highlight colours alternate from frame to frame. The
		// target check below reads blink after the flip.
		if(blink)
		{
			blink = false;
			screenGraphics.setColor(16768134);
		} else
		{
			blink = true;
			screenGraphics.setColor(15310398);
		}
		Sprite sprite2 = Sprite.focus;
		int x = centerX + (sprite2.posX >> 8) / 12 - 1;
		int y = 281 + (sprite2.posY >> 8) / 12 - 1;
		screenGraphics.fillRect(x, y, 4, 4);
		screenGraphics.setColor(13193474);
		screenGraphics.drawRect(x - 1, y - 1, 5, 5);
		if(GameState.target != null)
		{
			if(blink)
			{
				screenGraphics.setColor(4494062);
			} else
			{
				screenGraphics.setColor(4486894);
			}
			x = centerX + (GameState.target.posX >> 8) / 12 - 1;
			y = 281 + (GameState.target.posY >> 8) / 12 - 1;
			screenGraphics.fillRect(x, y, 4, 4);
			screenGraphics.setColor(20172);
			screenGraphics.drawRect(x - 1, y - 1, 5, 5);
		}
	}
	private static int readInt(byte[] src, int pos)
	{
		// This is big-endian: bytes 01 02 03 04 give 0x01020304, while readIntLE gives 0x04030201
		// for the same bytes.
		return (src[pos] & 0xff) << 24 | (src[pos + 1] & 0xff) << 16 | (src[pos + 2] & 0xff) << 8 | src[pos + 3] & 0xff;
	}
	private static short readShort(byte[] src, int pos)
	{
		return (short)((src[pos] & 0xff) << 8 | src[pos + 1] & 0xff);
	}
	private static int readIntLE(byte[] src, int pos)
	{
		return (src[pos + 3] & 0xff) << 24 | (src[pos + 2] & 0xff) << 16 | (src[pos + 1] & 0xff) << 8 | src[pos] & 0xff;
	}
	//log2 index of highest 1 bit (used to map key mask to slot)
	private static int highestBit(int v)
	{
		// This is a binary search for the top set bit: 0x8000 gives 15 and 0x20000 gives 17. Both
		// 0 and 1 give 0.
		int r = 0;
		int thresh = 256;
		if(v >= 0x10000)
		{
			r = 16;
			thresh <<= 16;
		}
		if(v >= thresh)
		{
			r += 8;
			thresh <<= 4;
		} else
		{
			thresh >>= 4;
		}
		if(v >= thresh)
		{
			r += 4;
			thresh <<= 2;
		} else
		{
			thresh >>= 2;
		}
		if(v >= thresh)
		{
			r += 2;
			thresh <<= 1;
		} else
		{
			thresh >>= 1;
		}
		if(v >= thresh)
			r++;
		return r;
	}
	public static int clamp(int v, int minV, int maxV)
	{
		if(v > maxV)
			return maxV;
		if(v < minV)
			return minV;
		return v;
	}
	public static int randomInRange(int a, int b)
	{
		// Both ends are inclusive and the order of the arguments does not matter, so (5, 2) yields
		// 2..5.
		if(b == a)
			return a;
		if(b < a)
		{
			int t = a;
			a = b;
			b = t;
		}
		return Math.abs(random.nextInt()) % (b - a + 1) + a;
	}
	public static int approxDistance(int dx, int dy)
	{
		if(dx < 0)
			dx = -dx;
		if(dy < 0)
			dy = -dy;
		int min = dx > dy? dy : dx;
		// This is an octagon estimate of about max + 3/8 min. For (100, 100) it gives 200 - 50 -
		// 25 + 12 = 137, against a true 141.4.
		return dx + dy - (min >> 1) - (min >> 2) + (min >> 3);
	}
	public static int approxHypot(int dx, int dy)
	{
		int max, min;
		if(dx < 0)
			dx = -dx;
		if(dy < 0)
			dy = -dy;
		if(dx < dy)
		{
			max = dy;
			min = dx;
		} else
		{
			max = dx;
			min = dy;
		}
		// The weights are 246/256 for max and 102/256 for min, about 0.96 and 0.40. For (100, 100)
		// the result is (24600 + 10200) >> 8 = 135.
		return ((max << 8) + (max << 3) - (max << 4) - (max << 1) + (min << 7) - (min << 5) + (min << 3) - (min << 1) & 0xffffff00) >> 8;
	}
	public static int approxLength(int dx, int dy)
	{
		if(dx < 0)
			dx = -dx;
		if(dy < 0)
			dy = -dy;
		// (d >> 8) * d is d squared in 8.8 fixed point, so the result stays in 8.8. The products
		// must fit in an int.
		return sqrtFixed((dx >> 8) * dx + (dy >> 8) * dy);
	}
	public static int scaledDistance(int dx, int dy)
	{
		int side = dy * 368 / 672 + dx * -528 / 1056;
		return approxDistance(dy * 1104 / 672 + dx * 1584 / 1056, side + (side >> 1) + (side >> 2));
	}
	public static boolean isOnSameSide(int x, int y, int v1x, int v1y, int v2x, int v2y)
	{
		int a = v1x - v2x;
		int b = v1y - v2y;
		// With this c, each test below is (v1 - v2) dotted with (endpoint - point). The XOR is
		// true when the point's projection falls strictly between v1 and v2.
		int c = v2x * x - v1x * x + v2y * y - v1y * y;
		return a * v1x + b * v1y + c > 0 ^ a * v2x + b * v2y + c > 0;
	}
	public static boolean lineNearPoint(int x, int y, int v1x, int v1y, int v2x, int v2y, int tolerance)
	{
		if(x == v1x && y == v1y || x == v2x && y == v2y)
			return true;
		int a = v1x - v2x;
		int b = v1y - v2y;
		int c = v2x * x - v1x * x + v2y * y - v1y * y;
		boolean firstSide = a * v1x + b * v1y + c > 0;
		boolean secondSide = a * v2x + b * v2y + c > 0;
		if(firstSide ^ secondSide)
		{
			// The left side is the perpendicular distance times the segment length. The right side
			// scales tolerance by an estimate of that length.
			if(Math.abs(-b * x + a * y + v2x * v1y - v1x * v2y) <= tolerance * approxDistance(a, b))
				return true;
			else
				return false;
		}
		return false;
	}
	//square root in 8.8 fixed point by Newton iteration
	public static int sqrtFixed(int n)
	{
		if(n == 0)
			return 0;
		int x = n;
		int y;
		do
		{
			// This is a Newton step for x² = n·256, which keeps n and x in 8.8 fixed point. It
			// stops when two estimates differ by less than 256 (1.0) and returns the earlier
			// estimate.
			y = x + n / x * 256 >> 1;
			if((x >= y? x - y : y - x) < 256)
				return x;
			x = y;
		} while(true);
	}
	private static void loadFileTable()
	{
		try
		{
			DataInputStream dis = new DataInputStream("/f7".getClass().getResourceAsStream("/RF08/f7"));
			// The first byte is the record count, and each record is 67 bytes.
			fileCount = dis.readByte();
			fileBytes = new byte[ 67 * fileCount];
			dis.readFully(fileBytes);
			dis.close();
		} catch(Exception e){}
	}
	public static void countHit(int x, int y)
	{
		hitCounts[x][y]++;
	}
	public static void queueFrameEvent(int param)
	{
		callCount++;
		Actor senderActor;
		// The sender is chosen in this order: designatedActor when counter is 99, then
		// forcedActor, then previousActor when lastActor has index 0 and previousActor is on side
		// param, and lastActor otherwise.
		if(counter == 99)
			senderActor = GameState.designatedActor;
		else
		if(Actor.forcedActor != null)
			senderActor = Actor.forcedActor;
		else
		if(!(Actor.lastActor == null || Actor.lastActor.index != 0 || Actor.previousActor == null || Actor.previousActor.owner.side != param))
			senderActor = Actor.previousActor;
		else
			senderActor = Actor.lastActor;
		// Each 6-byte record holds param, unit id, side, cell code, seconds, and a second unit
		// id or -1. The slot comes from both teams' counts, so levelData needs 600 bytes.
		int idx = GameState.teamA.count + GameState.teamB.count - 1;
		//the log holds at most 100 entries
		if(idx >= 100)
			return;
		levelData[idx*6] = (byte)param;
		levelData[idx*6 + 2] = (byte)senderActor.owner.side;
		if(counter == 3 || counter == 4)
			levelData[idx*6 + 3] = (byte)(cellCount + 90);
		else
		if(counter == 99)
		{
			if(alternateLayout)
				levelData[idx*6 + 3] = -2;
			else
				levelData[idx*6 + 3] = -1;
		} else
			levelData[idx*6 + 3] = (byte)cellCount;
		levelData[idx*6 + 4] = (byte)secondsLeft;
		int highlimit[] = {45,90,15,30};
		// Counters 1..4 cap the cell at 45, 90, 15 and 30, and a capped value sets secondsLeft to 0.
		// Counter 4 with cellCount 40 stores 30 + 90 = 120, which still fits in a byte.
		if(counter >= 1 && counter <= 4 && cellCount >= highlimit[counter - 1])
		{
			levelData[idx*6 + 3] = (byte)(highlimit[counter -1] + 90*(counter < 3? 0:1));
			levelData[idx*6 + 4] = 0;
		}
		if(senderActor.owner.side == 0)
		{
			levelData[idx*6 + 5] = -1;
			for(int j=0; j<16; j++)
			{
				// Names are compared with ==, so only the same String object matches. Unit records
				// are 13 bytes with the id at offset 8, and if nothing matches, slot 1 keeps its
				// old value.
				if(unitNames[senderActor.index] == cellTexts[0][j])
					levelData[idx*6 + 1] = unitData[0 + j*13 +8];
				if(Actor.secondActor != null && unitNames[Actor.secondActor.index] == cellTexts[0][j])
					if(Actor.secondActor != senderActor)
						levelData[idx*6 + 5] = unitData[0 + j*13 +8];
			}
		} else
			levelData[idx*6 + 1] = (byte)senderActor.index;
	}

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
            Sprite.setCell(slot, 19, colorHome1, colorHome2, colorHome3, 19,
                    19, false, adVariant == 1, patternHome, 0);
        } else {
            cellChoice[slot] = (byte) colorAway1;
            Sprite.setCell(slot, 19, colorAway1, colorAway2, colorAway3, 19,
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
                Sprite.setCell(2 + slot, 6, 6, 6, 6, shirt,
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
                    Sprite.setCell(6 + 22 * slot + kitCount, 19, colorHome1, colorHome2, colorHome3, shirt, shorts, kitStyle == 1, altVariant, patternHome, marker);
                } else {
                    Sprite.setCell(6 + 22 * slot + kitCount, 19, colorAway1, colorAway2, colorAway3, shirt, shorts, kitStyle == 1, altVariant, patternAway, marker);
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

    /** Clears byte 4 of a unit row, the value randomizeFlag rolls. */
    private static void clearFlag(int team, int row) {
        unitData[team * 208 + row * 13 + 4] = 0;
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
            // read. Reads go on until the buffer is full or the resource ends, and the count may
            // be below the buffer size.
            InputStream stream = name.getClass().getResourceAsStream("/RF08" + name);
            int read = 0;
            int n;
            while (read < buffer.length && (n = stream.read(buffer, read, buffer.length - read)) > 0) {
                read += n;
            }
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
            stream.readFully(header);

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
                stream.readFully(trackBytes, 0, size);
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
    private static Graphics graphics;
    static int canvasHeight;
    public static byte[] statusBytes = new byte[6];
    private static String message;
    public static int screenState;
    public static int subScreen = 0;
    static short[] shortTable = new short[1400];
    public static int menuX;
    public static int menuY;
    public static int menuWidth;
    public static int menuHeight;
    public static int textX;
    public static int textY;
    public static int textHeight;
    public static int itemX;
    public static int itemY;
    public static int scrollTop = 0;
    boolean resumeMusic = false;

    private static void buildPaths() {

        int row;
        int tile;

        moveCount2 = 0;
        // 64 bytes hold 16 pairs at a four-byte stride.
        for (row = 0; row < 64; row++ )
            moveLog[row] = -1;

        if (difficulty3 < 3) {
            for (row = 0; row < boardSize2 >> 2; row++ ) {

                // Within each block of four, difficulty3 values 0, 1 and 2 give pairs (0,1)(2,3),
                // (0,2)(1,3) and (0,3)(1,2).
                moveLog[moveCount2 * 4] = (byte) (row * 4);
                moveLog[moveCount2 * 4 + 1] = (byte) (row * 4 + difficulty3 + 1);
                moveCount2++ ;

                moveLog[moveCount2 * 4] = (byte) (row * 4 + (4 - difficulty3) / 2);
                moveLog[moveCount2 * 4 + 1] = (byte) (row * 4 + 3 - difficulty3 / 2);
                moveCount2++ ;
            }
            // Scans boardSize2 / 2 pairs, the count just written when boardSize2 is a multiple of
            // four. If none matches, choiceIndexes[1] keeps its old value.
            for (tile = 0; tile < boardSize2 >> 1; tile++ ) {
                if (moveLog[tile << 2] == choiceIndexes[0]) {
                    choiceIndexes[1] = moveLog[(tile << 2) + 1];
                    swapSides = !isTrial;

                    return;
                }

                if (moveLog[(tile << 2) + 1] == choiceIndexes[0]) {
                    choiceIndexes[1] = moveLog[tile << 2];
                    swapSides = isTrial;

                    return;
                }
            }
            return;
        }
        if (difficulty3 < 7) {
            // Reads 2^(6 - difficulty3) pairs from offsetTable[difficulty3 - 3]: 8 pairs for 3,
            // down to 1 for 6. There is no early return, so a later match overrides an earlier
            // one. From 7 on, only the cleared log remains.
            for (row = 0; row < power(2, 6 - difficulty3); row++ ) {

                moveLog[moveCount2 * 4] = lookupTable2[offsetTable[difficulty3 - 3] + row * 2];
                moveLog[moveCount2 * 4 + 1] = lookupTable2[offsetTable[difficulty3 - 3] + row * 2 + 1];

                if (moveLog[moveCount2 * 4] == choiceIndexes[0]) {
                    choiceIndexes[1] = moveLog[moveCount2 * 4 + 1];
                    swapSides = !isTrial;
                } else if (moveLog[moveCount2 * 4 + 1] == choiceIndexes[0]) {
                    choiceIndexes[1] = moveLog[moveCount2 * 4];
                    swapSides = isTrial;
                }
                moveCount2++ ;

            }
        }

    }

    /**
     * n <= 0 gives 1, and overflow wraps.
     */
    private static int power(int base, int n) {
        int j = 1;
        for (int i = 0; i < n; i++ ) {
            j *= base;
        }
        return j;
    }

    private static void resetTables() {
        int i;

        difficulty3 = 0;

        for (i = 0; i < boardGrid.length; i++ ) {
            for (int m = 0; m < 8; m++ ) {
                boardGrid[i][m] = 0;
            }
        }

        for (i = 0; i < lookupTable2.length; i++ ) {
            lookupTable2[i] = (byte) -1;
        }
    }

    private static void clearScores() {
        int i;
        for (i = 0; i < scoresA.length; i++ ) {
            scoresA[i] = 0;
        }

        for (i = 0; i < scoresB.length; i++ ) {
            scoresB[i] = 0;
        }

        for (i = 0; i < scoresC.length; i++ ) {
            scoresC[i] = 0;
        }

        for (i = 0; i < indexTableB.length; i++ ) {
            indexTableB[i] = 0;
        }
    }

    private static void buildMoveList() {

        // For gameType up to 2, t is 0, so all boardSize2 rows are used, Moldrows is boardSize and
        // Dt stays true. Otherwise only the half starting at row cursor*t is used.
        int rows = gameType <= 2 ? boardSize2 : boardSize2 >> 1;
        int t = gameType <= 2 ? 0 : boardSize2 >> 1;

        int Moldrows = boardSize;
        boolean Dt = true;

        if (t != 0) {
            Moldrows = boardSize % t;

            Dt = cursor == boardSize / t;
        }

        // With Dt, list 0 loses the two entries of row Moldrows and gains 16 from scoresA (+14).
        // List 1 loses one and gains 16 from scoresB (+15). List 2 gains 11 from scoresC.
        int[] Drowcount = new int[3];
        Drowcount[0] = (rows << 1) + (Dt ? 14 : 0);
        Drowcount[1] = rows + (Dt ? 15 : 0);
        Drowcount[2] = 10 + (Dt ? 11 : 0);

        moveList = new short[3][][];
        moveList[0] = new short[Drowcount[0]][2];
        moveList[1] = new short[Drowcount[1]][2];
        moveList[2] = new short[Drowcount[2]][2];

        for (int g = 0; g < Drowcount[0]; g++ ) {

            if (g >> 1 < Moldrows || !Dt) {
                if (g % 2 == 0) {
                    // Each row gives two entries from its column 7 value v: v / 3 + v % 3 tagged
                    // 10, and v / 3 tagged 9. For v = 8 these are 4 and 2. The high byte holds the
                    // row index.
                    moveList[0][g][0] = (short) (boardGrid[cursor * t + (g >> 1)][7] / 3 + boardGrid[cursor * t + (g >> 1)][7] % 3);

                    moveList[0][g][1] = 10;
                } else {
                    moveList[0][g][0] = (short) (boardGrid[cursor * t + (g >> 1)][7] / 3);

                    moveList[0][g][1] = 9;
                }
                moveList[0][g][1] |= g >> 1 << 8;
            } else if (g >> 1 < Moldrows || g >= (rows << 1) - 2) {
                moveList[0][g][1] = (short) (g - ((rows << 1) - 2));
                moveList[0][g][1] |= Moldrows << 8;

                moveList[0][g][0] = scoresA[g - (rows << 1) + 2];
            } else if (g >> 1 < Moldrows || g < (rows << 1) - 2) {
                if (g % 2 == 0) {
                    moveList[0][g][0] = (short) (boardGrid[cursor * t + (g + 2 >> 1)][7] / 3 + boardGrid[cursor * t + (g + 2 >> 1)][7] % 3);

                    moveList[0][g][1] = 10;
                } else {
                    moveList[0][g][0] = (short) (boardGrid[cursor * t + (g + 2 >> 1)][7] / 3);

                    moveList[0][g][1] = 9;
                }
                moveList[0][g][1] |= g + 2 >> 1 << 8;
            }
        }
        for (byte k = 0; k < Drowcount[1]; k++ ) {

            if (k < Moldrows || !Dt) {
                moveList[1][k][1] = (short) findLastMarked(k);
                moveList[1][k][1] |= k << 8;

                // Half of the even list-0 entry, rounded up, so 7 gives 4. List 0 is still
                // unsorted at this point.
                moveList[1][k][0] = (short) (moveList[0][k << 1][0] / 2 + moveList[0][k << 1][0] % 2);
            } else if (k < Moldrows || k >= rows - 1) {
                moveList[1][k][1] = (short) (k - (rows - 1));
                moveList[1][k][1] |= Moldrows << 8;

                moveList[1][k][0] = scoresB[k - (rows - 1)];
            } else if (k < Moldrows || k < rows - 1) {
                moveList[1][k][1] = (short) findLastMarked(k + 1);
                moveList[1][k][1] |= k + 1 << 8;

                // List 0 skips row Moldrows too, so its entry k << 1 holds row k + 1.
                moveList[1][k][0] = (short) (moveList[0][k << 1][0] / 2 + moveList[0][k << 1][0] % 2);
            }
        }
        int gg;
        for (int j = 0; j < 3; j++ ) {
            int dv = 0;
            if (j == 2) {

                for (gg = 0; gg < Drowcount[2]; gg++ ) {
                    if (gg < 10) {

                        moveList[2][gg][0] = (short) (indexTableB[gg] + 800);
                        if (gg == 5) {
                            dv = 0;
                        }
                        // Skips entries whose high byte equals Moldrows, so the score-table
                        // entries are never copied. The first five codes come from list 0 and the
                        // next five from list 1, since dv restarts at gg == 5.
                        while ((moveList[gg < 5 ? 0 : 1][dv][1] & 0x0000FF00) >> 8 == Moldrows) {
                            dv++ ;
                        }
                        moveList[2][gg][1] = moveList[gg < 5 ? 0 : 1][dv][1];
                        dv++ ;
                    } else {

                        moveList[2][gg][1] = (short) (gg - 10);
                        moveList[2][gg][1] |= Moldrows << 8;

                        moveList[2][gg][0] = scoresC[gg - 10];
                    }
                }
            }
            // Lists are sorted only here, after lists 0 and 1 are complete, because list 1 reads
            // list 0 by position. List 2 is filled in the j == 2 pass, after lists 0 and 1 were
            // sorted in passes 0 and 1, so it copies codes from the sorted lists.
            for (gg = 0; gg < Drowcount[j]; gg++ ) {
                for (int yy = gg + 1; yy < Drowcount[j]; yy++ ) {
                    if (moveList[j][gg][0] < moveList[j][yy][0]) {
                        short[] z = moveList[j][gg];
                        moveList[j][gg] = moveList[j][yy];

                        moveList[j][yy] = z;
                    }
                }
            }
        }

    }

    /**
     * Fixed 426-byte layout, which must match loadState and the buffer size in syncRecord: 0-2
     * header, 3-258 32 rows of 8, 259-290 lookupTable2, 291 difficulty, 292 speed, 293-324
     * alternateIcons, 325-327 flags, 328-329 start scores, 330-339 indexTableB, 340-371 scoresA,
     * 372-403 scoresB, 404-425 scoresC. Int values are cut to one byte and read back
     * sign-extended, so they round-trip only in -128..127.
     */
    private static void saveState() {
        int i;
        saveBuffer[0] = (byte) difficulty3;
        saveBuffer[1] = (byte) boardSize;
        saveBuffer[2] = (byte) boardSize2;

        for (i = 0; i < 32; i++ ) {
            System.arraycopy(boardGrid[i], 0, saveBuffer, 3 + i * 8, 8);
        }

        System.arraycopy(lookupTable2, 0, saveBuffer, 259, 32);
        saveBuffer[291] =( byte) difficulty;
        saveBuffer[292] = (byte) speed;

        for (i = 0; i < 32; i++ ) {
            saveBuffer[293 + i] = alternateIcons[i];
        }

        if (isSafe) {
            saveBuffer[325] = 1;
        } else {
            saveBuffer[325] = 0;
        }

        saveBuffer[326] = resultKind;
        saveBuffer[327] = (byte) (isTrial ? 1 : 0);
        saveBuffer[328] = (byte) startScoreA;
        saveBuffer[329] = (byte) startScoreB;

        for (i = 0; i < 10; i++ ) {
            saveBuffer[330 + i] = (byte) indexTableB[i];
        }

        // Shorts are stored little-endian, two bytes each
        for (i = 0; i < 16; i++ ) {
            saveBuffer[340 + 2 * i] = (byte) (scoresA[i] & 0xff);
            saveBuffer[340 + 2 * i + 1] = (byte) ((scoresA[i] & 0xff00) >> 8);
        }

        for (i = 0; i < 16; i++ ) {
            saveBuffer[372 + 2 * i] = (byte) (scoresB[i] & 0xff);
            saveBuffer[372 + 2 * i + 1] = (byte) ((scoresB[i] & 0xff00) >> 8);
        }

        for (i = 0; i < 11; i++ ) {
            saveBuffer[404 + 2 * i] = (byte) (scoresC[i] & 0xff);
            saveBuffer[404 + 2 * i + 1] = (byte) ((scoresC[i] & 0xff00) >> 8);
        }
    }

    private static void loadState() {
        int i;

        difficulty3 = saveBuffer[0];
        // The saved boardSize also becomes the current choice.
        choiceIndexes[0] = boardSize = saveBuffer[1];
        boardSize2 = saveBuffer[2];

        for (i = 0; i < 32; i++ ) {
            System.arraycopy(saveBuffer, 3 + i * 8, boardGrid[i], 0, 8);
        }

        System.arraycopy(saveBuffer, 259, lookupTable2, 0, 32);
        difficulty = saveBuffer[291];
        // Minutes to milliseconds, so 5 gives 300000. This needs difficulty loaded first and
        // within depthTable.
        elapsedLimit = depthTable[difficulty] * 60 * 1000;

        speed = saveBuffer[292];

        for (i = 0; i < 32; i++ ) {
            alternateIcons[i] = saveBuffer[293 + i];
        }

        isSafe = saveBuffer[325] == 1;
        resultKind = (byte)(255&saveBuffer[326]);
        isTrial = saveBuffer[327] == 1;
        startScoreA = saveBuffer[328];
        startScoreB = saveBuffer[329];

        for (i = 0; i < 10; i++ ) {
            indexTableB[i] = saveBuffer[330 + i];
        }

        for (i = 0; i < 16; i++ ) {
            // The low byte is masked to stop sign extension. The high byte stays signed, so
            // negative shorts come back intact. For example, 300 is stored as 2C 01 and read back
            // as 0x2C | 0x100.
            scoresA[i] = (short) (255&saveBuffer[340 + 2 * i]);

            scoresA[i] |= saveBuffer[340 + 2 * i + 1] << 8;
        }

        for (i = 0; i < 16; i++ ) {
            scoresB[i] = (short) (255&saveBuffer[372 + 2 * i]);

            scoresB[i] |= saveBuffer[372 + 2 * i + 1] << 8;
        }

        for (i = 0; i < 11; i++ ) {
            scoresC[i] = (short) (255&saveBuffer[404 + 2 * i]);

            scoresC[i] |= saveBuffer[404 + 2 * i + 1] << 8;
        }

        // pairings and order are not saved. They are rebuilt from boardSize2, which must already
        // be loaded.
        if (gameType > 2) {
            allocateTables();
            buildPairings();
        }

        cursorCol = 5;
        cursorRow = 5;
        hintLevel = 2;
    }

    private static void syncRecord(boolean save, String recordStoreName) {
        try {

            if (gameType <= 2) {
            }

            // Each call gets a new zero-filled buffer, released afterwards. A shorter record
            // leaves the tail zero. A longer one makes getRecord throw, and loadState is skipped.
            saveBuffer = new byte[426];
            // Record IDs start at 1, so the only record added to an empty store is record 1.
            int i = 1;

            store = RecordStore.openRecordStore(recordStoreName, true);

            if (save) {
                if (store.getNumRecords() > 0) {
                    saveState();
                    store.setRecord(i, saveBuffer, 0, saveBuffer.length);
                } else {
                    saveState();
                    store.addRecord(saveBuffer, 0, saveBuffer.length);
                }
            } else if (store.getNumRecords() > 0) {
                store.getRecord(i, saveBuffer, 0);
                loadState();

                hasTarget = true;
            }

            store.closeRecordStore();
            saveBuffer = null;

        } catch (Exception exception) {
            exception.printStackTrace();
            Exception exception2 = exception;
        }
    }

    private static void allocateTables() {
        pairings = new byte[boardSize2 >> 1][boardSize2 >> 1];

        order = new byte[boardSize2];
    }

    private static void resetBoard() {
        int i;
        difficulty3 = 0;

        for (i = 0; i < boardSize2; i++ ) {
            for (int j = 0; j < 8; j++ ) {
                boardGrid[i][j] = 0;
            }

        }

    }

    private static void clearOwners() {
        for (int i = 0; i < boardSize2; i++ ) {
            alternateIcons[i] = -1;
        }
    }

    // Round-robin schedule: pairings[a][b] holds the round in which a meets b
    private static void buildPairings() {
        int row;
        int absCol;

        int halfSize = boardSize2 >> 1;

        for (int i = 0; i < halfSize; i++ ) {

            for (int j = 0; j < halfSize; j++ ) {
                pairings[i][j] = 0;
            }

        }

        // Row 0 meets column i in round i. Rounds run 1..halfSize-1, and 0, on the diagonal and
        // below, means no meeting.
        for (byte i = 1; i < halfSize; i++ )
            pairings[0][i] = i;

        for (byte round = 1; round < halfSize - 1; round++ ) {

            for (int j = round + 1; j < halfSize; j++ ) {

                // Starts one round after the cell above, wraps into 1..halfSize-1, and moves past
                // any round in which player round already met a lower-numbered player.
                byte value = (byte) (pairings[round - 1][j] + 1);
                for (;;) {

                    if (value > halfSize - 1) {
                        value -= halfSize - 1;
                    }

                    boolean foundConflict = false;
                    for (int k = 0; k < round; k++ ) {
                        if (pairings[k][round] == value) {
                            foundConflict = true;

                            value++ ;
                            break;
                        }
                    }

                    if (!foundConflict) {
                        break;
                    }

                }
                absCol = j;
                row = round;
                pairings[row][absCol] = value;

            }

        }

    }

    private static void pickNextMove() {
        for (int i = 0; i < boardSize2 * 2; i++ ) {
            moveLog[i] = (byte) -1;
        }

        int count = 0;

        for (int side = 0; side < 2; side++ ) {
            for (int row = 0; row < boardSize2 >> 1; row++ ) {
                for (int col = 0; col < boardSize2 >> 1; col++ ) {
                    // Collects round difficulty3 + 1. countCells tallies round difficulty3.
                    if (pairings[row][col] == difficulty3 + 1) {

                        if (side == 0) {
                            moveLog[4 * count] = (byte) row;
                            moveLog[4 * count + 1] = (byte) col;
                        } else {
                            moveLog[4 * count] = (byte) (row + 16);
                            moveLog[4 * count + 1] = (byte) (col + 16);
                        }

                        if (moveLog[count * 4] == choiceIndexes[0]) {
                            choiceIndexes[1] = moveLog[count * 4 + 1];
                            // True when the chosen index is the row of the pair, false when it is
                            // the column.
                            swapSides = true;
                        } else if (moveLog[count * 4 + 1] == choiceIndexes[0]) {
                            choiceIndexes[1] = moveLog[count * 4];
                            swapSides = false;
                        }

                        count++ ;

                    }
                }
            }
        }

        loadEntry(1, alternateIcons[choiceIndexes[1]], 0);
    }

    private static void countCells() {
        moveCount2 = 0;

        byte halfSize = (byte) (boardSize2 >> 1);

        for (int side = 0; side < 2; side++ ) {

            int startCol = side == 0 ? 0 : 16;

            for (int row = 0; row < halfSize; row++ ) {

                for (int col = 0; col < halfSize; col++ ) {
                    if (pairings[row][col] == difficulty3) {

                        byte key = resolvePair(row + startCol, col + startCol);

                        // Key 3 bumps column 2 for the row side and column 4 for the column side.
                        // Key 2 bumps column 3 for both. Key 1 is the mirror of 3. Column 1 gets 3
                        // points for the row side on key 3, 1 each on key 2, and otherwise 3 for
                        // the column side.
                        boardGrid[row + startCol][5 - key]++ ;
                        boardGrid[col + startCol][1 + key]++ ;

                        if (key == 3) {
                            boardGrid[row + startCol][1] += 3;
                        } else if (key == 2) {
                            boardGrid[row + startCol][1]++ ;
                            boardGrid[col + startCol][1]++ ;
                        } else {
                            boardGrid[col + startCol][1] += 3;
                        }
                    }
                }

            }

        }

    }

    private static void sortCandidates() {

        int halfSize = boardSize2 >> 1;
        byte[] tempBuf = new byte[boardSize2];
        short[] countBuf = new short[boardSize2];

        for (int i = 0; i < boardSize2; i++ ) {
            order[i] = (byte) i;

            tempBuf[i] = (byte) boardGrid[i][1];
            countBuf[i] = readShort(boardGrid[i], 5);

        }

        for (int side = 0; side < 2; side++ ) {

            // The second group starts at 16, so with boardSize2 of 32 it covers 16..31. A smaller
            // boardSize2 would index past tempBuf.
            for (int i = side == 0 ? 0 : 16; i < halfSize + (side == 0 ? 0 : 16); i++ ) {
                for (int j = i + 1; j < halfSize + (side == 0 ? 0 : 16); j++ ) {

                    // Descending by column 1 points, with ties broken by the short from column 5.
                    // Each group is sorted on its own.
                    if (tempBuf[i] < tempBuf[j] || tempBuf[i] == tempBuf[j] && countBuf[i] < countBuf[j]) {

                        byte tmpVal = tempBuf[i];
                        tempBuf[i] = tempBuf[j];
                        tempBuf[j] = (byte) tmpVal;

                        byte tmpOrd = order[i];
                        order[i] = order[j];
                        order[j] = (byte) tmpOrd;

                        short tmpCnt = countBuf[i];
                        countBuf[i] = countBuf[j];
                        countBuf[j] = (short) tmpCnt;

                    }
                }
            }
        }

        // If choiceIndexes[0] is absent, bestIndex keeps its previous value.
        for (int i = 0; i < boardSize2; i++ ) {
            if (order[i] == choiceIndexes[0]) {
                bestIndex = i;
            }
        }

    }

    private static void recordMove() {
        int pos = gameType;

        historyBuf[pos * 2] = 1;
        historyBuf[pos * 2 + 1] = alternateIcons[choiceIndexes[0]];

        lastCell = pos;
    }

    protected final void hideNotify() {
        resumeMusic = false;
        pendingScreen = -1;

        paused2 = true;

        // Otherwise keys held when hidden would stay pressed.
        keysDown = 0;

        if (mode == 4) {

            if (GameState.screen != 11 && GameState.screen != 12 && GameState.screen != 13 && GameState.screen != 16 && GameState.screen != 9) {

                if (GameState.screen == 1 && GameState.subState == 0) {
                } else {

                    if (GameState.subState != 1) {

                        if (mode == 2 && screenId == 50) {
                            autoStop = true;
                        } else {

                            setScreen(2);

                        }

                        setScreen2(3);
                        autoPlay = true;
                    }
                }
            }
        }

        try {

            // These tracks, and screen 101 in mode 2, are remembered so showNotify can restart
            // them.
            if (currentTrack == 10 || currentTrack == 0 || currentTrack == 8 || currentTrack == 8 || currentTrack == 9 || currentTrack == 8) {

                resumeMusic = true;
                pendingScreen = currentTrack;
            }

            if (mode == 2 && screenId == 101) {

                resumeMusic = true;
                pendingScreen = currentTrack;

            }

            // Exceptions are swallowed so hiding always completes.
            stopMusic();
        } catch (Exception exception) {
        }

    }

    protected final void showNotify() {
        paused2 = false;

        resetKeys();

        busy = true;
        if (mode == 5 && !firstRun) {

            paused = true;

        }

        cursor = 0;
        if (screenId == 101) {
            scrollOffset = 0;
        }

        firstVisible = 0;
        if (mode == 1) {
            cursor = 1;
        }

        // Reads as (mode 2 on screen 124, 139 or 53) or mode 9.
        if (mode == 2 && (screenId == 124 || screenId == 139 || screenId == 53) && cursor == 0 || mode == 9) {
            cursor = 1;
        }

        if (hasItemX && resumeMusic) {
            if (mode != 6 && mode != 10 && screenId != 3) {

                playMusic(pendingScreen);

            }

            // Cleared whether or not music played, so a track resumes at most once per hide.
            resumeMusic = false;
        }

    }
}
