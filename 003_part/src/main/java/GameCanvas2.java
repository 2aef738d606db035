import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameCanvas2 extends Canvas implements Runnable, PlayerListener
{
	private static Object instance;

	public static final String[] gsToLoad = {"/0.pak"};

	private static String loadedPack = "";

	private int tickCount = 0;

	private static String[] highScoreNames = {"SON", "SON", "SON", "SON", "SON"};

	private static int[] highScores = {10000, 8000, 6000, 4000, 2000};

	private static int[] highScoreZones = {0, 1, 2, 1, 0};

	private boolean[] unlockedFlags = new boolean[10];

	private static Image[] menuImages = new Image[6];

	private static Image logoImage;

	private static Image titleImage;

	private static String[] languageCodes = {"en", "de", "fr", "es", "it"};

	public int frameDelay = 20;

	public static Font font = Font.getFont(0, 0, 16);

	/**
	 * Computed from font during class initialisation, so font has to stay declared above this
	 * line.
	 */
	public static final int fontHeight = GameCanvas2.font.getHeight();

	public static int H = 0;

	public static int W = 0;

	/**
	 * W and H are still 0 when these statics initialise, so the clip and area sizes start at 0
	 * until they are assigned later.
	 */
	public static int clipWidth = GameCanvas2.W;

	public static int clipHeight = GameCanvas2.H;

	public static int clipOffset;

	public static int areaWidth = GameCanvas2.W;

	public static int areaHeight = GameCanvas2.H;

	public static int areaOffset;

	private static int offsetX;

	private static int offsetY;

	public static Graphics graphics;

	public static Image bufferImage;

	private Vector pendingItems;

	public static Image[] hudImages = new Image[20];

	public static Image[] sprites = new Image[171];

	// 0..10 are the game's virtual buttons; 1 down, 2 up, 3 left, 4 right, 10 fire
	public boolean[] keys = new boolean[11];

	public String[] alertButtons = new String[2];

	public boolean showExitConfirm = false;

	public static int textLineHeight = 18;

	public int frameCounter = 1;

	public int counter = 1;

	private static final Random random = new Random();

	public static final int[] directionOrder = {0, 5, 3, 6, 2, 7, 1, 4};

	public MidiPlayer sceneController;

	private static final String[] soundFiles = {"/greenhill_loop", "/labyrinth_loop", "/marble_loop", "/starlight_loop",
			"/springyard_loop", "/scrapbrain", "/invincible", "/1up", "/specialstage", "/maintitle", "/ending",
			"/bossstage", "/bossstagefinal_loop", "/stageclear", "/gameover", "/continue", "/credits", "/hurry",
			"/chaosemerald", "/score", "/sega", "/greenhill_intro", "/marble_intro", "/springyard_intro",
			"/labyrinth_intro", "/starlight_intro"};

	public boolean pauseRequested = false;

	private byte[][] menuTextIds = {{33, 34, 35}, {37, 36}};

	public int menuSelection = 0;

	private int cursorX;

	private int cursorY;

	// touch buttons packed as x << 16 | y
	private final int[] touchButtons = {5898300, ((Canvas) this).getWidth() - 90 - 16 << 16 | 0x3c, 4587610,
			((Canvas) this).getWidth() - 70 - 16 << 16 | 0x5a, 5898366,
			((Canvas) this).getWidth() - 90 - 16 << 16 | 0x7e};

	private int touchIndex = 0;

	private int touchStartX;

	private int touchStartY;

	private int touchX;

	private int touchY;

	private int touchTime;

	/**
	 * Derived from the static clip and area sizes at construction time. If those are still 0, both
	 * of these start at 0.
	 */
	private int centerX = GameCanvas2.clipWidth >> 1;

	private int lowerY = GameCanvas2.areaHeight * 3 >> 2;

	private static final short[][] menuFrames = {{0, 120, 0}, {48, 120, 0}, {96, 120, 0}, {96, 120, 1}, {48, 120, 1}};

	private static final short[][] arrowFrames = {{48, 0}, {0, 32}, {48, 32}, {0, 32}};

	private int textScroll;

	public String[] texts = new String[95];

	private String[] localizedTexts = new String[94];

	private String languageCode;

	public static boolean soundOnStatus = true;

	public static int[] menuItems = {2, 3, 4, 106, 5, 6, 7, 8};

	public static int[] menuItemLabels = {13, 12, 14, 106, 15, 16, 17, 18};

	/**
	 * Derived from menuItems.length, which is 8. menuItems and menuItemLabels are parallel arrays
	 * and have to stay the same length.
	 */
	public static final int menuItemCount = GameCanvas2.menuItems.length;

	public byte visibleMenuItems = (byte) GameCanvas2.menuItemCount;

	public String message;

	public byte previousState;

	public byte screenState;

	private byte nextScreen;

	public byte subState;

	private byte menuDepth;

	private boolean loading;

	private Vector popups;

	private byte popupIndex;

	private boolean popupActive;

	public static Font titleFont;

	public boolean dirty;

	private int particleCount = 10;

	/**
	 * Uses particleCount, so that field has to be initialised above this one. This gives 10
	 * particles with 15 ints each.
	 */
	private int[][] particles = new int[particleCount][15];

	public int currentAct;

	private int actTimer;

	public boolean gamePaused = false;

	public static final int[][] textSpriteRects = {{0, 0, 112, 16}, {112, 0, 56, 16}, {0, 16, 80, 16}, {80, 16, 48, 16},
			{128, 16, 8, 16}, {136, 16, 16, 16}, {152, 16, 16, 16}, {0, 32, 128, 16}, {128, 32, 24, 8},
			{0, 48, 128, 16}, {128, 40, 40, 40}, {0, 64, 120, 16}, {0, 80, 104, 16}, {104, 80, 40, 40},
			{0, 96, 104, 16}, {0, 112, 72, 16}, {0, 128, 152, 16}, {0, 144, 176, 16}};

	private int rectIndex = 0;

	public int maxSpeed = 1925;

	private int cameraX = 0;

	private int cameraY = 0;

	private boolean cameraLockX;

	private boolean cameraLockY;

	public int topSpeed = 1536;

	public int acceleration = 12;

	private int deceleration = 128;

	public int gravity = 56;

	private int jumpSpeed = 1664;

	public int jumpReleaseSpeed = 896;

	private int[] spawnPoint = new int[2];

	public static int[] checkpoint = new int[2];

	private int spawnX;

	private int spawnY;

	public int rings;

	private int ringTimer;

	public static int lives;

	public int playerX;

	public int playerY;

	public int speedX;

	public int speedY;

	public int groundSpeed;

	public int groundAngle;

	public int playerState;

	public int animation;

	public int animFrame;

	public int animTimer;

	public int facing;

	public int hurtTimer;

	public int invincibleTimer;

	public int shoeTimer;

	public int airTimer;

	public static int[] stageFlags = new int[16];

	public static boolean isPlaying;

	public static boolean isDead;

	private static boolean isDying;

	public static boolean isJumping;

	public static boolean isRolling;

	public static boolean isOnGround;

	public static boolean isPushing;

	public static boolean isSkidding;

	public static boolean isSpinning;

	public static boolean isHurt;

	private static boolean isDrowning;

	public static boolean isBossActive;

	public static boolean inputBlocked;

	public static boolean isLevelComplete;

	public static boolean isTimeOver;

	private static boolean isWarping;

	private boolean[] directionBlocked = new boolean[4];

	public static final int[][] actStartPositions = {{80, 944, 80, 252, 80, 944, 128, 168}, {96, 108, 80, 236, 80, 748, 2944, 0},
			{48, 614, 48, 614, 48, 358, 128, 168}, {64, 716, 64, 332, 64, 332, 128, 168},
			{48, 957, 48, 445, 48, 236, 128, 168}, {48, 1164, 48, 1868, 8512, 1452, 128, 168, 304, 168},
			{1568, 363, 3808, 364, 128, 168, 128, 168}};

	public int levelIndex = 0;

	public int actIndex = 0;

	private int[][] objects;

	/**
	 * Holds one water height per zone. The negative last value puts that level above the top of
	 * the map.
	 */
	public static final int[] waterLevels = {912, 224, 656, 672, 1360, -16};

	/**
	 * Holds 48 entries that rise from 32 to 48 in steps of 1 every two entries.
	 */
	public static final int[] speedCurve = {32, 32, 32, 32, 32, 32, 32, 32, 33, 33, 34, 34, 35, 35, 36, 36, 37, 37, 38, 38, 39,
			39, 40, 40, 41, 41, 42, 42, 43, 43, 44, 44, 45, 45, 46, 46, 47, 47, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};

	public boolean[] solidTiles = new boolean[256];

	public boolean tilesLoaded = false;

	public static final int[] bonusScores;

	public static final int[] debrisSpeedsX;

	public static final int[] debrisFrames;

	public static final int[] monitorTypes;

	public static final int[] diagonalDirections;

	public static final int[] hitboxOffsets;

	public static final int[] hitboxSizes;

	public int bossX;

	public int bossY;

	public int bossSpeedX;

	public int bossSpeedY;

	public int bossState;

	public int bossTimer;

	public int bossHealth;

	public int bossFlash;

	public int bossFrame;

	public int projectileX;

	public int projectileY;

	public int projectileSpeedX;

	public int projectileSpeedY;

	public int projectileTimer;

	public int endSignX;

	public int endSignTimer;

	public int endSignFrame;

	public int scoreTally;

	public int timeBonus;

	public int ringBonus;

	public int tallyTimer;

	private byte[] tileBuffer = new byte[8192];

	private byte[] blockData;

	private byte[] chunkData;

	private byte[] collisionData;

	private byte[] angleData;

	private static final short[][] quarterOffsets;

	private static final short[][] bounceVelocities;

	private int[][] layout;

	public int[][] chunkTiles = new int[256][25];

	public int chunkCount;

	public boolean[] chunkFlipX;

	public boolean[] chunkFlipY;

	public int[] tileRow = new int[25];

	private int[][] ringSlots = new int[30][10];

	public boolean levelLoaded = false;

	public boolean layoutLoaded = false;

	public boolean waterEnabled;

	public boolean[] tileAnimated = new boolean[256];

	public int animatedTileFrame;

	private static final byte[][] tilePairs;

	public static int[][][] levelObjects;

	public int objectCount = 0;

	private int objectCursor = 0;

	private int objectLeft = 0;

	private int objectRight = 0;

	private static final short[][] bossArenaX;

	private int[][][] objectStates;

	public static final int[] zoneMusic;

	public static final int[][] actTilesets;

	public static final int[][] actPalettes;

	private int waterY;

	private int waterTargetY;

	public int appState;

	public int currentTrack = -1;

	public int trackRepeat = 0;

	public int trackVolume = 0;

	public int trackDelay = 0;

	public static int[] scrollOffsetsX;

	public static int[] scrollOffsetsY;

	private int[] parallaxX = new int[2];

	private int[] parallaxY = new int[2];

	private int[] parallaxSpeed = new int[2];

	private byte[] paletteData;

	private byte[] mapData;

	public byte[] resourceData;

	private byte[] decodeBuffer = new byte[8192];

	private byte[][] layerData = new byte[4][];

	private int[] palette;

	public byte[][] tileImages;

	private byte[] lineBuffer = new byte[512];

	private static final int[][][] platformDefs;

	private boolean platformsLoaded = false;

	public boolean emeraldCollected = false;

	public boolean specialStageEntered = false;

	public byte selectedZone;

	public byte timeLimitMinutes = 9;

	public byte timeSeconds;

	public int timeFrames;

	public byte timeMinutes;

	public int timeTicks = 0;

	private byte[] scoreDigits = new byte[4];

	public boolean hasShield;

	public int shieldFrame;

	public int shieldTimer;

	public boolean hasSpeedShoes;

	public boolean isInvincible;

	public boolean isUnderwater = false;

	public static boolean musicOn;

	public static boolean sfxOn;

	public static boolean vibrationOn;

	private int shakeX = 0;

	private int shakeY = 0;

	private int shakeTime = 0;

	private int shakeStrength = 0;

	public boolean isCameraLocked = false;

	private int lockLeft;

	private int lockRight;

	private int lockBottom;

	public boolean isBossDefeated = false;

	public boolean isSignpostHit = false;

	private int fadeLevel = 0;

	private int fadeDirection = 0;

	private int fadeColor;

	public int fadeTarget;

	private int fadeStep = 10;

	public boolean isFading;

	public byte transition;

	private int[] loopSensors = new int[4];

	private int loopIndex = 0;

	public boolean inLoop = false;

	private boolean onLoopTop;

	private static boolean reverseGravity;

	private static boolean slowMotion;

	public boolean lookingUp;

	public boolean lookingDown;

	public int lookOffset;

	public int spindashCharge = 0;

	public int spindashTimer = 0;

	public int spindashFrame = 0;

	private int pushTimer = 0;

	private int skidTimer = 0;

	private boolean wasOnGround = false;

	private boolean wasInAir = false;

	private int sensorLeft;

	private int sensorRight;

	private int sensorCenter;

	public int bubbleTimer = 0;

	private int resumeTicks;

	private byte[] inputHistory = new byte[4];

	public int comboCount = 0;

	// sine of 0..90 degrees, scaled by 10000
	public static final int[] sineTable;

	public byte upsellLevel = 0;

	public String upsellUrl = null;

	public String[] upsellLines = null;

	public int upsellScroll = 0;

	public byte upsellState = 0;

	public boolean firstRun = true;

	public static MIDlet midlet;

	public int midletMode = 0;

	public int loadStep = 0;

	public int loadProgress = 0;

	public long frameStart;

	public long lastFrameTime;

	public long pauseTime;

	public long elapsedTime;

	public int lastKey = Integer.MIN_VALUE;

	public boolean keyRepeat;

	public int[] savedData = new int[6];

	public int saveIndex = 0;

	public boolean saveLoaded = false;

	public static int pointerX;

	public static int pointerY;

	public String[] statusLines = {"", ""};

	public static InputStream resourceStream;

	private int lastScreen = -1;

	public int startLives = 3;

	private static final int[][] titleImageRects;

	private static int titleFrame;

	public boolean creditsShown = false;

	private static final short[][] soundIconRects;

	private boolean exitRequested = false;

	private long exitTime;

	private static final char[] nameCharset;

	private int nameCursor = 0;

	private int[] nameLetters = new int[3];

	public boolean nameEntered = false;

	static
	{
		int[] drawOrder = {4, 7, 5, 6, 0, 3, 2, 1};
		int[] frameOffsets = {0, 5, 8, 17, 20, 28, 32, 34};
		int[] smallWidths = {16, 16, 8, 8, 8};
		int[] mediumWidths = {32, 32, 24, 24, 16};
		int[] largeWidths = {32, 32, 16, 24, 16};
		bonusScores = new int[]{0, 10000, 1000, 100};
		debrisSpeedsX = new int[]{-8, -16, -12, 12, 16, 8};
		debrisFrames = new int[]{22, 25, 13, 22, 25, 13};
		int[] blinkFrames = {2, 3, 2, 3, 2, 3, 2, 3, 2, 2, 3, 0, 1, 0, 1};
		int[][] signs = {{-1, 1}, {1, -1}};
		int[] heightSteps = {40, 40, 16, 16, 0};
		int[][] cornerOffsetsA = {{0, 4}, {4, 0}, {2, 6}, {0, 0}};
		int[][] cornerOffsetsB = {{2, 6}, {2, 6}, {4, 0}, {2, 6}};
		monitorTypes = new int[]{8, 0, 4, 3, 2, 1, 0};
		// Picks entries 0, 1, 7 and 4 of directionOrder, giving {0, 5, 4, 2}. directionOrder has
		// to be initialised before this static block runs.
		diagonalDirections = new int[]{directionOrder[0], directionOrder[1], directionOrder[7], directionOrder[4]};
		hitboxOffsets = new int[]{8, 0, 40, 24, 10, 40, 30, 24, 41, 6};
		hitboxSizes = new int[]{8, 16, 8, 30, 23, 24, 18, 16, 18, 8};
		int[] columnStarts = {0, 32, 64, 96, 128, 168, 208};
		quarterOffsets = new short[][]{{0, 0}, {16, 0}, {0, 16}, {16, 16}};
		bounceVelocities = new short[][]{{-250, -360}, {-80, -100}, {-160, -250}, {-200, -300}, {-120, -225}, {-150, -250},
				{-100, -165}};
		tilePairs = new byte[][]{{28, 31}, {32, 29}, {33, 29}, {28, 34}, {34, 30}, {31, 30}, {33, 33}, {31, 31}};
		bossArenaX = new short[][]{{9312, 7776}, {6736, 4176, 8208}, {6224, 6224}, {8288, 8032}, {8800, 10336}, {8544, 7648}};
		zoneMusic = new int[]{0, 2, 7, 12, 11, 9, 1};
		actTilesets = new int[][]{{0, 0, 0}, {2, 2, 2}, {4, 4, 4}, {1, 1, 1}, {3, 3, 3}, {5, 5, 1}, {5, 0}};
		actPalettes = new int[][]{{0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 3}, {3, 3}};
		scrollOffsetsX = new int[2];
		scrollOffsetsY = new int[2];
		platformDefs = new int[][][]{{{4, 0, 9407, 0, 768, 96}, {4, 0, 7871, 0, 768, 96}, {4, 0, 10592, 0, 768, 96},
				{4, 0, 10943, 0, 768, 96}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][]};
		musicOn = true;
		sfxOn = true;
		vibrationOn = true;
		sineTable = new int[]{0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756,
				2924, 3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446,
				5592, 5736, 5878, 6018, 6156, 6293, 6428, 6560, 6691, 6820, 6946, 7071, 7193, 7313, 7431, 7547, 7660,
				7771, 7880, 7986, 8090, 8191, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205,
				9272, 9336, 9397, 9455, 9510, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945,
				9962, 9976, 9986, 9994, 9998, 10000};
		int[] rowShifts = {0, 0, 0, 2};
		int[] rowOffsets = {0, 16, 32, 16};
		titleImageRects = new int[][]{{0, 0, 190, 109}, {0, 159, 49, 57}, {0, 109, 56, 50}, {107, 188, 53, 36}, {62, 109, 60, 55},
				{50, 164, 55, 57}, {127, 110, 35, 57}, {163, 109, 27, 58}, {127, 110, 35, 57}, {135, 167, 26, 21},
				{163, 167, 27, 58}, {163, 109, 27, 58}, {0, 224, 190, 56}};
		titleFrame = 0;
		soundIconRects = new short[][]{{88, 56, 16, 16}, {64, 56, 24, 24}, {88, 72, 16, 16}, {88, 88, 16, 16}, {64, 80, 24, 24}};
		// Holds 42 characters. The digits run from 9 down to 1 after 0, so stepping through the
		// set cycles through them in that order.
		nameCharset = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
				'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '9', '8', '7', '6', '5', '4', '3', '2', '1', '@', '?', '!', ',',
				'.', ' '};
	}

	// sine of an angle in degrees, in hundredths
	public static int sinPercent(int degrees)
	{
		int angle;
		if ((angle = degrees % 360) >= 0 && angle <= 90)
		{
			return sineTable[angle] / 100;
		}
		if (angle > 90 && angle <= 180)
		{
			// Mirrors around 90 degrees, so 120 reads sineTable[60] = 8660 -> 86.
			return sineTable[90 - (angle - 90)] / 100;
		}
		if (angle > 180 && angle <= 270)
		{
			return -1 * (sineTable[angle - 180] / 100);
		}
		if (angle > 270 && angle <= 359)
		{
			// 300 reads sineTable[60] and negates it, giving -86.
			return -1 * (sineTable[90 - (angle - 270)] / 100);
		}
		return 0;
	}

	// negated cosine of an angle in degrees, in hundredths
	public static int negCosPercent(int degrees)
	{
		int angle;
		if ((angle = degrees % 360) >= 0 && angle < 90)
		{
			// The precedence here is (-1 * value) / 100, so the result rounds toward zero exactly
			// like the negated forms in the other branches.
			return -1 * sineTable[89 - angle] / 100;
		}
		if (angle >= 90 && angle < 180)
		{
			return sineTable[angle - 90] / 100;
		}
		if (angle >= 180 && angle < 270)
		{
			return sineTable[89 - (angle - 180)] / 100;
		}
		if (angle >= 270 && angle <= 359)
		{
			return -1 * (sineTable[angle - 270] / 100);
		}
		return 0;
	}

	/**
	 * Any loss of visibility pauses the game, and showNotify undoes only the timing and music side
	 * of that pause.
	 */
	public void hideNotify()
	{
		pause();
	}

	/**
	 * Music is resumed only while appState is 1 and screenState is 3 or 4. The frame timer and
	 * resumeTicks are reset so that the time spent hidden isn't handled as one long frame.
	 */
	public void showNotify()
	{
		if (appState == 1 && (screenState == 3 || screenState == 4))
		{
			sceneController.resume();
		}
		resetFrameTimer();
		resumeTicks = 0;
	}

	/**
	 * Returns the trimmed JAD or manifest value. It returns null when the key is absent or when
	 * the lookup throws for any reason, so callers need to check only for null.
	 */
	public static String readProperty(String key)
	{
		String value;
		try
		{
			value = midlet.getAppProperty(key);
		}
		catch (Throwable t)
		{
			return null;
		}
		if (value == null)
		{
			return null;
		}
		return value.trim();
	}

	/**
	 * Stores the MIDlet and the static instance before anything else, since readProperty and pack
	 * selection work through these statics. The menu layout depends on the upsell properties, and
	 * full-screen mode is switched on before the first size calculation.
	 */
	public GameCanvas2(MIDlet midlet, int mode)
	{
		GameCanvas2.midlet = midlet;
		instance = this;
		selectPack(0);
		this.midletMode = mode;
		((Canvas) this).getHeight();

		upsellUrl = readProperty("ms-upSellUrl");
		String upsellLevelText = readProperty("ms-upSell");
		byte level;
		// The upsell level is taken only when a URL is also present and the value parses to 1..4.
		// Otherwise upsellLevel stays 0.
		if (upsellUrl != null && upsellLevelText != null && (level = Byte.parseByte(upsellLevelText)) > 0 && level < 5)
		{
			upsellLevel = level;
		}
		// With no upsell, entries equal to 108 are dropped from the menu. The output arrays hold
		// one slot fewer than visibleMenuItems, and the count check keeps copying inside them even
		// when no 108 entry is found.
		if (upsellLevel == 0)
		{
			int[] filteredItems = new int[visibleMenuItems - 1];
			int[] filteredLabels = new int[visibleMenuItems - 1];
			int count = 0;
			for (int index = 0; index < visibleMenuItems; index++)
			{
				if (menuItems[index] != 108 && count < filteredItems.length)
				{
					filteredItems[count] = menuItems[index];
					filteredLabels[count] = menuItemLabels[index];
					count++;
				}
			}
		}
		((Canvas) this).setFullScreenMode(true);
		sizeChanged(((Canvas) this).getWidth(), ((Canvas) this).getHeight());
	}

	/**
	 * Maps a device key to the virtual buttons in keys. Diagonal keys set two buttons at once, for
	 * example case 1 sets left and up. Unmapped codes change nothing.
	 */
	public void keyPressed(int keyCode)
	{
		// Presses are ignored while input is blocked in appState 2. keyReleased has no such check,
		// so a button that was held down can still be cleared during the block.
		if (inputBlocked && appState == 2)
		{
			return;
		}
		switch (mapKeyCode(keyCode))
		{
			case 0:
				keys[7] = true;
				break;
			case 1:
				keys[3] = true;
				keys[2] = true;
				break;
			case 2:
			case 14:
				keys[2] = true;
				break;
			case 3:
				keys[4] = true;
				keys[2] = true;
				break;
			case 4:
			case 16:
				keys[3] = true;
				break;
			case 5:
				keys[10] = true;
				break;
			case 6:
			case 17:
				keys[4] = true;
				break;
			case 7:
				keys[3] = true;
				keys[1] = true;
				break;
			case 8:
			case 15:
				keys[1] = true;
				break;
			case 9:
				keys[4] = true;
				keys[1] = true;
				break;
			case 10:
				keys[9] = true;
				break;
			case 11:
				keys[8] = true;
				break;
			case 12:
				keys[5] = true;
				break;
			case 13:
				keys[6] = true;
				break;
			case 18:
				keys[0] = true;
				break;
			default:
				return;
		}
	}

	/**
	 * Clears the same buttons that keyPressed sets for each mapped code. A diagonal release clears
	 * both of its directions, even if one of them is also held through another key.
	 */
	public void keyReleased(int keyCode)
	{
		switch (mapKeyCode(keyCode))
		{
			case 1:
				keys[3] = false;
				keys[2] = false;
				break;
			case 2:
			case 14:
				keys[2] = false;
				break;
			case 3:
				keys[4] = false;
				keys[2] = false;
				break;
			case 4:
			case 16:
				keys[3] = false;
				break;
			case 5:
				keys[10] = false;
				break;
			case 6:
			case 17:
				keys[4] = false;
				break;
			case 7:
				keys[3] = false;
				keys[1] = false;
				break;
			case 8:
			case 15:
				keys[1] = false;
				break;
			case 9:
				keys[4] = false;
				keys[1] = false;
				break;
			case 10:
				keys[9] = false;
				break;
			case 12:
				keys[5] = false;
				break;
			case 13:
				keys[6] = false;
				break;
			case 18:
				keys[0] = false;
				break;
			default:
				return;
		}
	}

}
