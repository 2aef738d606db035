package game;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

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
	private static Graphics screenGraphics;
	public static boolean inPaintPass;
	static boolean busy2;
	private static Image backBuffer2;
	public static String[] texts;
	static int frameCounter2;
	public static boolean clipped = false;
	private static int moveCount = 0;
	static byte[][] cupBytes;
	static int[][] cupPixels;
	static int[] charWidths;
	static int[] cupDepths;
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
	private static Image backdrop;
	private static Image dialogImage;
	private static SpriteSheet hudSprites;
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
	public static int direction;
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
	private static Stage cursorSprite;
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
	static byte[][] pageData = new byte[8][];
	static int currentPage = 0;
	static int firstPage = 0;
	static int cols = 8;
	static long nextLoadTime = 0L;
	static int cursorX2;
	static int cursorY;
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
	static int anim;
	static int countA2;
	static final int[] particleColor = new int[60];
	static int[] specialIndices;
	static int[] specialFrames = new int[3];
	static boolean needsInit;
	static int lastPower;
	static int counterA;
	static int alpha;
	private static int optionCount;
	static boolean flashing;
	public static int[] slotValues = new int[40];
	public static int barX;
	public static boolean showBubble = false;
	private static boolean drawHud = true;
	public static String currentName = null;
	public static int barY = 13;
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
	public static int currentLevel;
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
	public static int cursorDelay = 10;
	public static int boardY = 284;
	public static int bestScore;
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
	static byte[] colorTable;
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
	private static byte[][] boardGrid;
	private static byte[] lookupTable2;
	private static byte[] offsetTable;
	static short[] counts;
	private static byte[] indexTableB;
	private static byte[] alternateIcons;
	private static short[][][] moveList;
	private static short[] scoresA;
	private static short[] bonusScores;
	private static short[] scoresB;
	private static byte tallyA;
	private static byte tallyB;
	private static int difficulty3;
	private static int rotation;
	private static int boardSize;
	private static int nextTile;
	private static byte[] sortBuffer;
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
		colorTable = new byte[3];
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
		indexTableB = new byte[32];
		alternateIcons = new byte[10];
		scoresA = new short[16];
		bonusScores = new short[16];
		scoresB = new short[11];
		difficulty3 = 0;
		rotation = 0;
		boardSize = 0;
		nextTile = 0;
		sortBuffer = new byte[64];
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
	 * Failures in finishSession are swallowed so active is always cleared. The run loop then stops
	 * at its next check and does the teardown.
	 */
	private static void shutdown()
	{
		try
		{
			finishSession();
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
}
