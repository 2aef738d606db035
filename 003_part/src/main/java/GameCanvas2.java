import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.media.Player;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;

public class GameCanvas2 extends Canvas implements Runnable, PlayerListener
{
	private static Object instance;

	public static final String[] dataFiles = {"/0.pak"};

	private static String loadedPack = "";

	public static int tickCount = 0;

	private static String[] highScoreNames = {"SON", "SON", "SON", "SON", "SON"};

	private static int[] highScores = {10000, 8000, 6000, 4000, 2000};

	private static int[] highScoreZones = {0, 1, 2, 1, 0};

	private boolean[] unlockedFlags = new boolean[10];

	private static Image[] menuImages = new Image[6];

	private static Image logoImage;

	private static Image titleImage;

	private static String[] languageCodes = {"en", "de", "fr", "es", "it"};

	public static int frameDelay = 18;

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

	public static int offsetX;

	public static int offsetY;

	public static Graphics graphics;

	public static Image bufferImage;

	private Vector pendingItems;

	public static Image[] hudImages = new Image[20];

	public static Image[] sprites = new Image[171];

	// 0..10 are the game's virtual buttons; 1 down, 2 up, 3 left, 4 right, 10 fire
	public boolean[] keyStates = new boolean[11];

	public String[] alertButtons = new String[2];

	public boolean showExitConfirm = false;

	public static int textLineHeight = 18;

	public int frameCounter = 1;

	public int counter = 1;

	private static final Random random = new Random();

	public static final int[] dirOrder = {0, 5, 3, 6, 2, 7, 1, 4};

	public MidiPlayer sceneController;

	private static final String[] soundFiles = {"/greenhill_loop", "/labyrinth_loop", "/marble_loop", "/starlight_loop",
			"/springyard_loop", "/scrapbrain", "/invincible", "/1up", "/specialstage", "/maintitle", "/ending",
			"/bossstage", "/bossstagefinal_loop", "/stageclear", "/gameover", "/continue", "/credits", "/hurry",
			"/chaosemerald", "/score", "/logo", "/greenhill_intro", "/marble_intro", "/springyard_intro",
			"/labyrinth_intro", "/starlight_intro"};

	public boolean pauseRequested = false;

	private byte[][] menuTextIds = {{33, 34, 35}, {37, 36}};

	public int menuSelection = 0;

	public int cursorX;

	public int cursorY;

	// touch buttons packed as x << 16 | y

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

	public static int[] effectIds = {2, 3, 4, 106, 5, 6, 7, 8};

	public static int[] menuIdMap = {13, 12, 14, 106, 15, 16, 17, 18};

	/**
	 * Derived from effectIds.length, which is 8. effectIds and menuIdMap are parallel arrays
	 * and have to stay the same length.
	 */
	public static final int menuItemCount = GameCanvas2.effectIds.length;

	public byte visibleMenuItems = (byte) GameCanvas2.menuItemCount;

	public String message;

	public byte previousState;

	public byte screenState;

	private byte nextScreen;

	public byte subState;

	private byte menuDepth;

	public boolean loading;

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

	public int maxSpeed = 1536;

	private int cameraX = 0;

	public int cameraY = 0;

	private boolean cameraLockX;

	private boolean cameraLockY;

	public int topSpeed = 1536;

	public int acceleration = 12;

	private int deceleration = 128;

	public int gravity = 56;

	private int jumpSpeed = 1664;

	public int jumpReleaseSpeed = 896;

	public static int[] spawnPoint = new int[2];

	public static int[] checkpoint = new int[2];

	private int spawnX;

	private int spawnY;


	private int ringTimer;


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

	public static boolean isDying;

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


	public static int[][][] levelObjects;

	public int objectCount = 0;

	private int objectCursor = 0;

	private int objectLeft = 0;

	private int objectRight = 0;


	private int[][][] objectStates;

	public static final int[] zoneMusic;



	private int waterY;

	private int waterTargetY;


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

	public static boolean firstRun = true;

	public static MIDlet midlet;

	public int midletMode = 0;

	public int loadStep = 0;

	public int loadProgress = 0;

	public long frameStart;

	public long lastFrameTime;

	public long actualTime;

	public long plannedTime;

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
		// Picks entries 0, 1, 7 and 4 of dirOrder, giving {0, 5, 4, 2}. dirOrder has
		// to be initialised before this static block runs.
		diagonalDirections = new int[]{dirOrder[0], dirOrder[1], dirOrder[7], dirOrder[4]};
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
	public static int sin(int degrees)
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
	public static int cos(int degrees)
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
		resumeGame();
	}

	/**
	 * Music is resumed only while state is 1 and screenState is 3 or 4. The frame timer and
	 * resumeTicks are reset so that the time spent hidden isn't handled as one long frame.
	 */
	public void showNotify()
	{
		if (state == 1 && (screenState == 3 || screenState == 4))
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
				if (effectIds[index] != 108 && count < filteredItems.length)
				{
					filteredItems[count] = effectIds[index];
					filteredLabels[count] = menuIdMap[index];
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
		// Presses are ignored while input is blocked in state 2. keyReleased has no such check,
		// so a button that was held down can still be cleared during the block.
		if (inputBlocked && state == 2)
		{
			return;
		}
		switch (mapKeyCode(keyCode))
		{
			case 0:
				keyStates[7] = true;
				break;
			case 1:
				keyStates[3] = true;
				keyStates[2] = true;
				break;
			case 2:
			case 14:
				keyStates[2] = true;
				break;
			case 3:
				keyStates[4] = true;
				keyStates[2] = true;
				break;
			case 4:
			case 16:
				keyStates[3] = true;
				break;
			case 5:
				keyStates[10] = true;
				break;
			case 6:
			case 17:
				keyStates[4] = true;
				break;
			case 7:
				keyStates[3] = true;
				keyStates[1] = true;
				break;
			case 8:
			case 15:
				keyStates[1] = true;
				break;
			case 9:
				keyStates[4] = true;
				keyStates[1] = true;
				break;
			case 10:
				keyStates[9] = true;
				break;
			case 11:
				keyStates[8] = true;
				break;
			case 12:
				keyStates[5] = true;
				break;
			case 13:
				keyStates[6] = true;
				break;
			case 18:
				keyStates[0] = true;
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
				keyStates[3] = false;
				keyStates[2] = false;
				break;
			case 2:
			case 14:
				keyStates[2] = false;
				break;
			case 3:
				keyStates[4] = false;
				keyStates[2] = false;
				break;
			case 4:
			case 16:
				keyStates[3] = false;
				break;
			case 5:
				keyStates[10] = false;
				break;
			case 6:
			case 17:
				keyStates[4] = false;
				break;
			case 7:
				keyStates[3] = false;
				keyStates[1] = false;
				break;
			case 8:
			case 15:
				keyStates[1] = false;
				break;
			case 9:
				keyStates[4] = false;
				keyStates[1] = false;
				break;
			case 10:
				keyStates[9] = false;
				break;
			case 12:
				keyStates[5] = false;
				break;
			case 13:
				keyStates[6] = false;
				break;
			case 18:
				keyStates[0] = false;
				break;
			default:
				return;
		}
	}
	
	private int menuIndex = 0;
 	private static int scoreValues[] = {
        10000, 8000, 6000, 4000, 2000
    };
 	private static int highScoreLevels[] = {
        0, 1, 2, 1, 0
    };
 	public static Image backImage;
 	
    public static int canvasHeight = 0;
    public static int canvasWidth = 0;
    public static int screenWidth = canvasWidth;
    public static int menuAreaHeight = canvasHeight;
    public static int viewWidth = canvasWidth;
    public static int viewHeight = canvasHeight;
    public static int viewTopY;
    private static int viewCenterX;
    private static int nameRowY;
    public static Image frameImage;
    public String messages[] = new String[2];
    public boolean active = false;
    public int counter2 = 1;
    public int collectCount = 0;
    private int halfWidth = screenWidth >> 1;
    private int bottomLimit = viewHeight * 3 >> 2;
    private byte menuCursor;
    private boolean canScrollDown;
    public boolean confirmPending;
    public boolean finished = false;
    public static int playerPos[] = new int[2];
    public int countdown;
    public int elapsed;
    public int clockSeconds;
    public int clockMinutes;
    public int attemptsLeft;
    public static boolean disabled = false;
    public boolean endFlag = false;
    public int stageValue0;
    public int stageValue1;
    public int stageValue2;
    public int stageValue3;
    public int stageValue4;
    public int stageValue5;
    private byte mapTileIds[];
    private byte blockTypes[];
    private byte solidFlags[];
    private byte blockedFlags[];
    public int startupCounter;
    public int bonusState[] = new int[25];
    public boolean braking = false;
    private int sceneTable[][][];
    public static final int actTilesets[][];
    private int mapWidth;
    private int mapRows;
    public int state;
    public int livesRemaining = 0;
    public int difficulty = 0;
    private byte loadBuffer[];
    public byte mapTiles[][];
    public byte fadeMode;
    public byte difficulty3 = 9;
    public byte charaType = 3;
    public int lastScore;
    public int actionTimer = 0;
    private byte colorBuffer[] = new byte[4];
    public int idleTimer;
    public static boolean bgmLoaded;
    private int bossRage;
    public int auxTimer;
    private static boolean bonusActive;
    private int fadeStart;
    private int fadeEnd;
    private int fadeDelay;
    private byte settings[] = new byte[4];
    public byte lang = 0;
    public int frameAccum = 0;
    public int frameIndex = 0;
    public long startTime;
    public int avgPaintTime = Integer.MIN_VALUE;
    public boolean isEndScreen = false;
    public static int cacheCols;
    public static int cacheRows;
    public String messages2[] = {"", ""};
    public boolean bonusRound = false;

    public void playerUpdate(Player player, String event, Object eventData)
    {
		if (event == PlayerListener.END_OF_MEDIA) {
            // When these tracks finish, the renderer is updated to leave the scene they
            // accompanied.
            switch (this.sceneController.currentTrack) {
                case 7:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    this.updateRenderer(false);
                    return;
                default:
                    return;
            }
        }
    }
	
	public final void clearActionFlags()
    {
        for(int i = 0; i < keyStates.length;)
        {
            keyStates[i] = false;
            i++;
        }
	}

    public final void initGame()
        throws Exception
    {
        loadSettings();
        loadLanguage();
        loadDifficulty();
        loadHighScores();
        sceneController = new MidiPlayer(this);
        sceneController.tracks = soundFiles;
        sceneController.setSoundFlags(settings[1]);
        braking = true;
        initScreen(true);
        state = 1;
        dirty = true;
        idleTimer = 10;
        startupCounter = 0;
	}
	
	public void paint(Graphics g){}
	
    public void run(){}

    public final void resetFrameTimer()
    {
        avgPaintTime = Integer.MIN_VALUE;
        // Realigns the frame index to elapsed wall time so frames missed while paused are not
        // replayed.
        frameIndex = (int) ((System.currentTimeMillis() - startTime) / frameDelay);
    }
	
    public final void saveSettings()
    {
        saveRecord(settings, "config");
    }
	
    private void loadSettings()
    {
        // A null record means first run; defaults are then written back so later loads succeed.
        settings = loadRecord("config");
        if (settings == null)
        {
            settings = new byte[4];
            settings[0] = 1;
            settings[1] = 1;
            settings[2] = 3;
            saveSettings();
        }
    }

    public final void saveDifficulty()
    {
        byte buffer[] = new byte[10];
        buffer[0] = fadeMode;
		buffer[1] = difficulty3;
		buffer[2] = charaType;
        for (int i = 0; i < 4; i++) {
            // Byte i holds bits 8*i..8*i+7 of lastScore, lowest byte first; e.g. 0x00012C05 is
            // stored as 05 2C 01 00.
            buffer[3 + i] = (byte) (lastScore >> ((i << 3) & 0xff));
        }
		buffer[7] = (byte) collectCount;
        saveRecord(buffer, "savedGameD");
	}
	
    private void loadDifficulty()
    {
        try
        {
            byte buffer[] = loadRecord("savedGameD");
            // the first three stored bytes are reset before they are read
            buffer[1] = 0;
            buffer[0] = 0;
			buffer[2] = 3;
            fadeMode = buffer[0];
            difficulty3 = buffer[1];
            charaType = buffer[2];
            int score = 0;
            for (int i = 0; i < 4; i++) {
                    // Masking with 0xff keeps a byte such as 0x9C from sign-extending to
                    // 0xFFFFFF9C and clobbering the higher bytes already assembled.
                    score |= (buffer[3 + i] & 0xff) << (i << 3);
            }
            lastScore = score;
            // collectCount comes back as a signed byte, so counts above 127 read back negative.
            collectCount = buffer[7];
        }
        catch (Exception ex)
        {
            saveDifficulty();
        }
    }

	// each of the 5 entries takes 11 bytes: level, 3 two-byte chars, 4-byte score
	private void saveHighScores()
    {
        byte leaderboard[] = new byte[55];
        for (int i = 0; i < 5; i++) {
            leaderboard[0 + i * 11] = (byte) highScoreLevels[i];
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 2; k++) {
                    // Each name character is split into its low byte (k = 0) and high byte (k =
                    // 1); names must be at least three characters or charAt throws.
                    leaderboard[1 + j * 2 + k + i * 11] = (byte) (highScoreNames[i].charAt(j) >> ((k * 8) % 256));
                }
            }
            for (int k = 0; k < 4; k++) {
                leaderboard[7 + k + i * 11] = (byte) (scoreValues[i] >> ((k * 8) % 256));
            }
        }
        saveRecord(leaderboard, "highscore");
    }

    private void loadHighScores()
    {
        try
        {
            byte leaderboard[] = loadRecord("highscore");
            for (int i = 0; i < 5; i++) {
                highScoreLevels[i] = leaderboard[0 + i * 11];
                char name[] = new char[3];
                for (int j = 0; j < 3; j++) {
                    char teste = 0;
                    for (int k = 0; k < 2; k++) {
                        // The bytes are not masked, so a byte of 0x80 or more sign-extends and
                        // sets the high bits of the char; plain ASCII names round-trip unchanged.
                        teste |= leaderboard[1 + j * 2 + k + i * 11] << ((k * 8));
                    }
                    name[j] = teste;
                }
                highScoreNames[i] = new String(name);
                int score = 0;
                for (int k = 0; k < 4; k++) {
                    // Same little-endian layout as the save loop; e.g. bytes 10 27 00 00 give
                    // 0x2710 = 10000.
                    score |= (leaderboard[7 + k + i * 11] & 0xff) << ((k * 8));
                }
                scoreValues[i] = score;
            }
        }
        catch (Exception ex)
        {
            saveHighScores();
        }
	}

	private void updateSoftKeyLabels()
    {
        if (state == 1)
        {
            if (screenState == 23)
            {
                messages[0] = texts[58];
                messages[1] = "";
            } else if (screenState == 3 || screenState == 4)
            {
                messages[0] = (settings[1] != 0? texts[71] : texts[70]);
                if (screenState == 4)
                {
                    messages[1] = texts[61];
                } else
                {
                    messages[1] = texts[59];
                }
            } else if (screenState == 14)
            {
                messages[1] = texts[61];
                messages[0] = "";
            } else if (screenState == 15)
            {
                messages[0] = texts[58];
                messages[1] = texts[59];
            } else if (screenState == 24){
				messages[0] = texts[66];
                messages[1] = texts[67];
            } else
            {
                return;
            }
        } else
        {
            // In these play states the left label is blank; otherwise it shows the sound toggle,
            // texts[71] when sound is on and texts[70] when off.
            if (state == 6 || state == 4 || state == 2 || state == 3 || state == 9 || state == 7)
            {
                messages[0] = "";
            } else
            {
                messages[0] = (settings[1] != 0? texts[71] : texts[70]);
            }
            if (state == 2)
            {
                // Once no attempts remain, or endFlag is set, the right label is cleared and the
                // redraw window restarted so the blank label gets painted.
                if (((attemptsLeft <= 0 && disabled) || endFlag))
                {
                    messages[1] = "";
                    dirty = true;
                    idleTimer = 10;
                    return;
                }
                messages[1] = texts[62];
            } else
                if (state == 10)
                {
                    messages[1] = texts[63];
                } else
                    if (state == 6)
                    {
                        messages[1] = texts[68];
                    } else
                        if (state == 4)
                        {
                            messages[1] = "";
                        } else
                            if (state == 9)
                            {
                                messages[1] = texts[58];
                            } else
                            {
                                return;
                            }
        }
    }

    public final boolean handleSoftKey()
    {
        try
        {
            // While a confirm is pending and the right label is texts[62], any soft key press
            // resumes the game instead of being dispatched normally.
            if (confirmPending && messages[1].equals(texts[62]))
            {
                resumeGame();
                return true;
            }
            confirmPending = false;
            int key = -1;
			// The left soft key (keyStates[5]) is checked first and wins when both are down; the
			// handled flag is cleared so one press acts once.
			if (keyStates[5])
            {
                if (screenState == 28 && state == 1)
                {
                    return false;
                }
                key = 0;
                keyStates[5] = false;
            } else if (keyStates[6])
            {
                if (state == 1 && screenState != 15)
                {
                    return false;
                }
                key = 1;
                keyStates[6] = false;
            }
            if (key == -1)
            {
                return false;
            }
            // Actions are chosen by comparing the current label text, so two labels with equal
            // strings take the first matching branch.
            if (messages[key].equals(texts[61]))
            {
                if (finished)
                {
                    resetState(false);
                    return true;
                }
                changePhase(3);
                return true;
            }
            if (messages[key].equals(texts[62]))
            {
                state = 10;
                dirty = true;
                idleTimer = 10;
                actionTimer = 0;
                sceneController.suspend();
                return true;
            }
            if (messages[key].equals(texts[63]))
            {
                saveSettings();
                state = 2;
                braking = true;
                dirty = true;
                idleTimer = 10;
                isSpinning = true;
                bgmLoaded = true;
                if (isEndScreen)
                {
                    isEndScreen = false;
                    startEnding();
                } else
                {
                    updateRenderer(false);
                }
                resetFrameTimer();
                return true;
            }
			if (messages[key].equals(texts[68]))
            {
                changePhase(3);
                return true;
            }
            if (messages[key].equals(texts[70]))
            {
                // colorBuffer[1] holds the sound setting saved when sound was turned off; a stored
                // 0 is forced to 1 so turning sound on always enables it.
                settings[1] = colorBuffer[1];
                if (settings[1] == 0)
                {
                    settings[1] = 1;
                }
                saveSettings();
                sceneController.setSoundFlags(1);
                sceneController.playTrack((state == 1? 9 : 19), 1, true);
                dirty = true;
                idleTimer = 10;
                return true;
            }
            if (messages[key].equals(texts[71]))
            {
                // The current value is remembered before zeroing so the next sound-on press can
                // restore it.
                colorBuffer[1] = settings[1];
                settings[1] = 0;
                saveSettings();
                sceneController.setSoundFlags(0);
                dirty = true;
                idleTimer = 10;
                return true;
            }
			if (messages[key].equals(texts[59]))
            {
                if (screenState == 15)
                {
                    midlet.notifyDestroyed();
                    return true;
                }
                screenState = 14;
                menuCursor = 1;
                setHelpText(3);
                return true;
            }
            if (messages[key].equals(texts[58]))
            {
                if (screenState == 15)
                {
                    openPlatformUrl();
                    return false;
                }
            }
            if (messages[key].equals(texts[58]))
            {
                saveHighScore();
                return false;
            }
			// The texts[66] action is only active for lang 2 and 4.
			if ((lang == 2 || lang == 4) &&
					messages[key].equals(texts[66]))
            {
                openPlatformUrl();
                return false;
            }
        }
        catch (Exception ex)
        {
            confirmPending = false;
        }
        return false;
    }
	
    public static void openPlatformUrl()
    {
        boolean requested = true;
        try
        {
            midlet.platformRequest(PlatformMIDlet.linkUrl);
        }
        catch (Throwable ex)
        {
            requested = false;
        }
        // The MIDlet only exits when platformRequest did not throw.
        if (requested)
        {
            midlet.notifyDestroyed();
        }
    }

    public final void resumeGame()
    {
        if (state == 2)
        {
            state = 10;
            dirty = true;
            idleTimer = 10;
            actionTimer = 0;
            confirmPending = false;
            if (sceneController.currentTrack == 14 && MidiPlayer.isActive())
            {
                isEndScreen = true;
            }
        } else
        {
            braking = true;
        }
        sceneController.suspend();
    }

    public final void moveSelection(boolean right)
    {
        for (int i = 0; i < 6; i++)
        {
            // Steps the selection up to six times until it lands on an entry whose
            // actTilesets[..][0] is zero; the index wraps between 0 and 6, and difficulty is reset
            // along with it.
            if (right && livesRemaining < actTilesets.length)
            {
                livesRemaining++;
                // With difficulty 3, index 6 is not selectable and wraps straight to 0.
                if (livesRemaining == 6 && difficulty == 3 || livesRemaining > 6)
                {
                    livesRemaining = 0;
                    difficulty = 0;
                }
            } else if (livesRemaining >= 0)
            {
                livesRemaining--;
                if (livesRemaining < 0)
                {
                    livesRemaining = 6;
                    difficulty = 2;
                }
            }
            if (isZero(actTilesets[livesRemaining][0]))
                return;
        }

    }
	
    private static boolean isZero(int value)
    {
        if (value == 0)
		return true;
		
		else return false;
    }
	
    public final void updateTimers()
    {
        if (dirty)
        {
            updateSoftKeyLabels();
            // Labels are refreshed every tick for up to idleTimer more ticks after a change, so a
            // value of 10 keeps repainting them for about ten updates.
            if (idleTimer > 0)
            {
                idleTimer--;
                return;
            }
            idleTimer = 0;
            dirty = false;
        }
    }

    public void sizeChanged(int width, int height)
    {
        canvasWidth = width;
        canvasHeight = height;
		menuIndex += 1;
		screenWidth = canvasWidth;
        viewWidth = canvasWidth;
        // The view keeps a 4:3 shape from the width, then is capped at 480 by 336; e.g. width 240
        // gives a 240 by 180 view.
        viewHeight =(viewWidth * 3 >> 2);
        viewWidth = Math.min(viewWidth, 480);
        viewHeight = Math.min(viewHeight, 336);
        // Two extra columns and rows cover partial tiles at both edges while scrolling; a 240 by
        // 180 view gives 17 by 13 cached tiles of 16 pixels.
        cacheCols = (viewWidth / 16) + 2;
        cacheRows = (viewHeight / 16 + 2);
        fadeStart = -viewWidth * 2 * 4 / 4;
        fadeEnd = viewWidth * 2 * 4 / 4;
        fadeDelay = viewHeight * 4 * 4 / 4;
        // Vertical margin that centres the view in the canvas.
        bandHeight = viewTopY = (canvasHeight - viewHeight) >> 1;
        menuAreaHeight = viewHeight + 72;
        offsetY = canvasHeight - menuAreaHeight >> 1;
        nameRowY = viewTopY + (viewHeight >> 1);
        viewCenterX = viewWidth >> 1;
        bottomLimit =(viewHeight * 3 >> 2);
        halfWidth = screenWidth >> 1;
        // The tile cache is rebuilt at the new size, so its previous contents are discarded.
        sceneTable = new int[cacheCols][cacheRows][3];
        System.gc();
    }

    public final void refreshSoftKeys()
    {
        drawSoftKeys(false);
    }

    public final void drawSoftKeys(boolean mass_redraw)
    {
		Font softkey = graphics.getFont();
        int textHeight = softkey.getHeight();
        // Labels are repainted on a text change, outside state 2, or on a forced redraw; the
        // change test compares references, not string contents.
        if (messages[0] != null && (messages[0] != messages2[0] || state != 2 || mass_redraw))
        {
            drawTextBox(messages[0], screenWidth >> 2, canvasHeight - textHeight, 17, true);
            messages2[0] = messages[0];
        }
        if (messages[1] != null && (messages[1] != messages2[1] || state != 2 || mass_redraw))
        {
            drawTextBox(messages[1], screenWidth * 3 >> 2, canvasHeight - textHeight, 17, true);
            messages2[1] = messages[1];
        }
    }

    public final void drawGameOverText()
    {
        if ((attemptsLeft <= 0 && disabled) || (bonusActive && clockSeconds == 59 && clockMinutes == 9))
        {
            // The two halves slide in from opposite sides as counter grows, and current is clamped
            // to 112 once they would pass each other.
            int left = 112 - ((screenWidth >> 1) - 64 - 9);
            int right = (screenWidth >> 1) + 9 + 112;
            int current = (660 - counter) * 6;
            if (120 - current < 8)
            {
                current = 112;
            }

            // settings[2] == 0 draws the image banner; any other value draws the text version.
            if (settings[2] == 0)
			{
                if (clockSeconds == 59 && clockMinutes == 9)
				{
                    drawRegion(graphics, hudImages[15], 0, 0, 64, 16, dirOrder[0], current - left, viewHeight
                        >> 1, 20, true);
                    drawRegion(graphics, hudImages[15], 0, 16, 64, 16, dirOrder[0], right - current, viewHeight
                        >> 1, 20, true);
                } else {
                    drawRegion(graphics, hudImages[14], 0, 0, 64, 16, dirOrder[0], current - left, viewHeight
                        >> 1, 20, true);
                    drawRegion(graphics, hudImages[14], 0, 16, 64, 16, dirOrder[0], right - current, viewHeight
                        >> 1, 20, true);
                }
            } else {
                             drawMenuItem((clockSeconds == 59 && clockMinutes == 9 ? texts[114] : texts[115]), 1, 0, false);
                          }
		 
        }
	}

    private void decodeTileFlags()
    {
        // loadBuffer holds two bytes per tile; the even byte carries the flag bits decoded here
        // and the odd byte the tile index low bits.
        mapTileIds = new byte[loadBuffer.length >> 1];
        blockTypes = new byte[loadBuffer.length >> 1];
        solidFlags = new byte[loadBuffer.length >> 1];
        blockedFlags = new byte[loadBuffer.length >> 1];
        for (int i = 0; i < loadBuffer.length >> 1; i++)
        {
            int x = loadBuffer[i << 1] & 255;
            solidFlags[i] = 0;
            blockedFlags[i] = 0;
			byte test2 = (byte) (x << 6);
            int test3 = Math.abs(test2 >> 6);
            // Bits 5..7 are a class value: values 0 and 1 mark the tile blocked, even values mark
            // it solid.
            if (x >> 5 <= 1)
            {
                blockedFlags[i] = 1;
            }
            if ((x >> 5) % 2 == 0)
            {
                solidFlags[i] = 1;
            }
            // Bits 3..4 give the block type, which later selects the draw flip.
            blockTypes[i] = (byte) (x >> 3 & 3);
            mapTileIds[i] = 0;
            if ((x & 1) == 1)
            {
                mapTileIds[i] = 1;
            }
            // Bit 0 set gives id 1 and low bits 10 give id 2; together these form the high part of
            // the tile number used in updateTileCache.
            if ((x & 3) == 2)
            {
                mapTileIds[i] = 2;
            }
        }

    }

    public final void drawPlayerHead()
    {
        int consts[][] = {
            {
                0, 0, 64, 64
            }, {
                0, 65, 64, 64
            }, {
                0, 129, 64, 64
            }, {
                0, 192, 36, 48
            }
        };
        if (countdown >= 50 && bonusState[5] == 0) {
            int flip = dirOrder[0];
            // Frames cycle through four steps every two ticks; step 3 reuses frame 1 drawn
            // flipped, giving a 0,1,2,1 sequence.
            int idx = (frameCounter >> 1) & 3;
            if (idx == 3) {
                flip = dirOrder[4];
                idx = 1;
            }
            drawSpriteAt(47, consts[idx][0], consts[idx][1], consts[idx][2], consts[idx][3], flip, bonusState[2], bonusState[3]);
        }
    }

    public final void updateCollectible()
    {
        if (countdown >= 50)
        {
            // The previous position is set equal to the current one, so the collision test treats
            // the item as stationary.
            bonusState[6] = bonusState[2];
            bonusState[7] = bonusState[3];
            if (bonusState[5] == 0)
            {
                int ret;
                if ((ret = collideRect(getPlayerX(), getPlayerY() - 12, playerPos[0], playerPos[1] - 12, 12, 12, bonusState[2], bonusState[3], bonusState[6], bonusState[7], 32, 32)) >= 0)
                {
                    bonusState[5] = 1;
                    bonusState[0] = -1;
                    bonusState[11] = frameCounter;
                    collectCount++;
                    bonusRound = true;
                }
            } else
            {
                bonusState[10] = frameCounter - bonusState[11];
                // The time since collection is capped at 5 ticks.
                if (bonusState[10] > 5)
                {
                    bonusState[10] = 5;
                }
            }
		}
	}

    public final void drawBackgroundTiles(boolean drawTransparent)
    {
        int offsetX = toCanvasX(audioVolumes[0] & 15);
        int offsetY = toCanvasX(audioVolumes[1] & 15);
        int xPos = (-16 - offsetX);
        for (int i = 0; i < cacheCols; i++)
        {
            xPos += 16;
            // Columns beyond the map width are skipped.
            if (mapWidth << 4 > (audioVolumes[0] >> 4) + i)
            {
                int yPos = (-16 - offsetY);
                for (int j = 0; j < cacheRows; j++)
                {
                    yPos += 16;

                    int flip = sceneTable[i][j][1];
                    int tile = sceneTable[i][j][0];

                    // Only cache entries marked as overlay (flag 2 == 1) are drawn here, and
                    // nothing at all when drawTransparent is true.
                    if (sceneTable[i][j][2] == 1 && tile != 0 && !drawTransparent)
                    {
                        drawRegion(graphics, frameImage, (tile & 15) * 16, (tile >> 4) * 16, 16, 16, dirOrder[flip], xPos, yPos, 20, true);
                    }
                }

            }
        }

    }
	
    public final void updateTileCache()
    {
	    int counter4 = 0;
        int addr = 0;
        int mx = audioVolumes[0] >> 4;
        int my = audioVolumes[1] >> 4;
        int xx = mx;
        int offsetX = toCanvasX(audioVolumes[0] & 15);
        int offsetY = toCanvasX(audioVolumes[1] & 15);
        int j = (-16 - offsetX);
        for (int i = 0; i < cacheCols; i++)
        {
            j += 16;
			int yy = my;
            int k = (-16 - offsetY);
            for (int idx = 0; idx < cacheRows; idx++)
            {
                k += 16;
				int idx1 = xx >> 4;
                // Rows wrap vertically with the map, columns do not; an out-of-range column throws
                // and is treated as the empty tile 0.
                int idx2 = (yy >> 4) % mapRows;
                try
                {
                    // Each map block holds 16 by 16 tiles of two bytes, 512 bytes per block; the
                    // +1 picks the tile index byte of the pair.
                    addr = (mapTiles[idx2][idx1] << 9) + ((((yy & 15) << 4) + (xx & 15)) << 1) + 1;
                    counter4 = (loadBuffer[addr] & 255) + (mapTileIds[addr >> 1] << 8);
                }
                catch (Exception ex)
                {
                    counter4 = 0;
                }
                yy++;
				// If the lookup threw, addr keeps the previous tile's value, so this reuses that
				// tile's block type.
				byte b = blockTypes[addr >> 1];
				int flag = 0;
                switch (b)
                {
                    case 1:
                        flag = 4;
                        break;

                    case 2:
                        flag = 6;
                        break;

                    case 3:
                        flag = 2;
                        break;
                }
                sceneTable[i][idx][0] = counter4;
                // Empty tiles keep their earlier flip and overlay entries, since only the tile
                // number is reset.
                if (counter4 == 0)
                    continue;
                sceneTable[i][idx][1] = flag;
                sceneTable[i][idx][2] = 0;
                // Nonzero mapLayerData tiles are deferred to drawBackgroundTiles; value 2 also fills a
                // solid colour behind them now.
                if (mapLayerData[counter4] != 0)
                {
                    sceneTable[i][idx][2] = 1;
                    if (mapLayerData[counter4] == 2)
                    {
                        graphics.setColor(0x2222);
                        graphics.fillRect(j, k + viewTopY, 16, 16);
                    }
                    continue;
                }
                drawRegion(graphics, frameImage, (counter4 & 15) * 16, (counter4 >> 4) * 16, 16, 16, dirOrder[flag], j, k, 20, true);
            }

            xx++;
        }
    }
		
	  public final void addScore(int i, boolean flag) {
        // An extra attempt is granted whenever the score crosses a multiple of 50000, detected by
        // the remainder wrapping; e.g. 49900 plus 200 gives 49900 > 100. No grants happen from
        // 99950000 up.
        if(99950000 > this.elapsed && this.elapsed % 50000 > (i + this.elapsed) % 50000)
		{
            this.attemptsLeft++;
            if(flag)
			{
				this.sceneController.playTrack(7, 1, false);
            }
        }
        this.elapsed += i;
        // The score is capped at eight digits.
        if(this.elapsed > 99999999) {
            this.elapsed = 99999999;
        }
    }
	
    private void drawTextBox(String txt, int x, int y, int mode, boolean bDrawText)
    {
        int h = graphics.getFont().getHeight();
        if (txt.length() == 0) {
            return;
        }
        int w = (graphics.getFont().stringWidth(txt) + 5);
        int boxX = x;
        // Mode bit 1 centres the box on x; the width includes 5 pixels of padding.
        if ((mode & 1) == 1) {
            boxX = x - w / 2;
        }
        drawStripes(boxX, y, w, h);
        if (bDrawText) {
            drawOutlinedString(txt, x + 1, y, 16777215, 255, mode);
        }
    }

    public final void redrawAll()
    {
        drawHud(false);
    }
    public static int bandHeight;
    private Vector creditLines;
    public static Image spriteImages[] = new Image[171];
    public static final int tileCount = GameCanvas2.effectIds.length;
    private int gridRows = 10;
    private int[][] enemies = new int[gridRows][15];
    public int cameraTarget;
    public int baseSpeed2 = 1925;
    private int leftPenalty;
    private int rightPenalty;
    public int accel2 = 56;
    private int velocity[] = new int[2];
    public int countdown3;
    public int bombs;
    public int bonusTimer;
    public int hintTimer;
    public int combo;
    public int cooldown;
    public int levelTicks;
    public static int state2[] = new int[16];
    public static boolean gameOver;
    public static boolean bossDefeated2;
    private static boolean hasKey;
    public static boolean fullscreen;
    public static boolean crashing;
    public static boolean boosting;
    public static boolean flagN;
    private static boolean bouncing;
    public static boolean hasExtraLife;
    public static boolean isSuspended;
    private static boolean hasEnded;
    public int freeSlot;
    public boolean keyMap[] = new boolean[256];
    public int animSpeed;
    public int animState2;
    public int animStep;
    private byte collisionMap[] = new byte[8192];
    private int enemySizes[][];
    public int objectMap[][] = new int[256][25];
    public int lapCount;
    private int effects[][] = new int[30][10];
    public boolean keyReleased[] = new boolean[256];
    public int frameCount;
    public static int animData[][][] = null;
    public int actCount;
    public static final int[] stepSizes = {7, 9, 11, 12, 16, 17, 2};
    public int moveMode = -1;
    public static int audioStates[] = new int[2];
    private byte mapLayerData[];
    public byte imageData[];
    private byte actData[][] = new byte[4][];
    private byte scrollTable[] = new byte[512];
    private boolean bossSpawned;
    public boolean bossEntering;
    public boolean boosting2;
    public static boolean hudStatusDirty = false;
    public static boolean hudScoreDirty = false;
    private int lastLives;
    private int lastCoins;
    private int drawnClock;
    private int hintCount;
    public boolean autoDrive;
    private int collisionChecks;
    public byte musicVolume;
    private static boolean isCheckpointed;
    private int blinkCount;
    private int deathTimer;
    private boolean isInputLocked;
    private boolean isInputReady;
    public int collideCooldown;
    public static InputStream currentStream;
    public boolean imagesUnloaded;

    public final void drawHud(boolean fullRedraw) {
        if (!fullRedraw) {
            // The status band is redrawn when lives or coins change, and every other frame while
            // countdown is 0 so the digits blink.
            if (lastLives != countdown || lastCoins != elapsed) hudStatusDirty = true;
            else if (countdown == 0 && (frameCounter & 1) == 0) hudStatusDirty = true;
            // drawnClock holds the clock last drawn as minutes * 100 + seconds; the score band is
            // redrawn when the clock differs from it or when clockSeconds is 0.
            if (clockSeconds == 0 || drawnClock != clockMinutes * 100 + clockSeconds) hudScoreDirty = true;
            if (hintCount != attemptsLeft) bgmLoaded = true;
        } else {
            hudStatusDirty = true;
            bgmLoaded = true;
            hudScoreDirty = true;
        }

        // The attempts counter has only two digit slots, so it is clamped to 99 before it is
        // remembered.
        if (attemptsLeft > 99) attemptsLeft = 99;
        hintCount = attemptsLeft;
        lastLives = countdown;
        lastCoins = elapsed;

        if (hudStatusDirty) {
            drawStripes(0, 0, 100, bandHeight);
            drawRegion(graphics, hudImages[1], 0, 0, hudImages[1].getWidth(), hudImages[1].getHeight(), dirOrder[0], 4, -13, 36, true);
            // When countdown is 0 the number is drawn only on frames where bit 1 of frameCounter
            // is clear, which blinks it every two frames.
            if (countdown != 0 || (frameCounter >> 1 & 1) == 0) drawNumber(31, -36, countdown, 3);
            drawNumber(31, -18, elapsed, 8);
            hudStatusDirty = false;
        }

        drawnClock = clockMinutes * 100 + clockSeconds;
        if (hudScoreDirty) {
            drawStripes(screenWidth - 48, 0, 48, bandHeight);
            drawRegion(graphics, hudImages[10], 0, 0, hudImages[10].getWidth(), hudImages[10].getHeight(), dirOrder[0], screenWidth - 4, -8, 40, true);
            drawNumber(screenWidth - 40, -24, clockMinutes, 1);
            drawNumber(screenWidth - 24, -24, clockSeconds, 2);
            hudScoreDirty = false;
        }

        if (bgmLoaded) {
            drawStripes(0, bandHeight + viewHeight, 50, bandHeight);
            drawRegion(graphics, hudImages[2], 0, 0, 22, 20, dirOrder[0], 5, 7 + viewHeight, 20, true);
            // Values above 9 take two digit slots; otherwise one slot keeps the single digit next
            // to the icon.
            if (attemptsLeft > 9) drawNumber(31, viewHeight + 14, attemptsLeft, 2);
            else drawNumber(31, viewHeight + 14, attemptsLeft, 1);
            bgmLoaded = false;
        }
    }

    /**
     * Draws exactly digits digits right to left from 7-pixel glyphs, so leading zeros appear and
     * higher digits are cut off: value 1234 with 2 digits shows "34".
     */
    public static void drawNumber(int x, int y, int value, int digits) {
        int startX = x + digits * 8 - 7;
        int bs = value % 10;
        drawRegion(graphics, hudImages[11], 7 * bs, 0, 7, 13, dirOrder[0], startX, y, 20, true);

        for (int pos = 1; pos < digits; pos++) {
            int scale = 1;
            for (int k = 0; k < pos; k++) {
                scale *= 10;
            }
            bs = value / scale % 10;
            drawRegion(graphics, hudImages[11], 7 * bs, 0, 7, 13, dirOrder[0], startX - pos * 8, y, 20, true);
        }
    }

    private static boolean isDebugBuild() {
        return false;
    }

    public final void resetEntities() {
        enemies = new int[gridRows][15];
        sceneController.playTrack(13, 1, false);
        messages[0] = "";
        messages[1] = "";
        panelCounter = 0;
        bossRage = 30;
        goalReached = true;
        enemies[0][0] = 1;
        enemies[0][1] = 10;
        enemies[0][2] = 240;
        enemies[0][3] = 28;
        // Index 8 holds a horizontal offset based on the width (index 2) of the rectangle chosen
        // in index 1; slots 1 and 2 also use slot 0's width.
        enemies[0][8] = 1 - textSpriteRects[enemies[0][1]][2];
        enemies[0][9] = 0;
        enemies[1][0] = 1;
        enemies[1][1] = 4 + difficulty;
        enemies[1][2] = 240;
        enemies[1][3] = 60;
        enemies[1][8] = 25 - textSpriteRects[enemies[0][1]][2];
        enemies[1][9] = 3;
        enemies[2][0] = 1;
        enemies[2][1] = 8;
        enemies[2][2] = 240;
        enemies[2][3] = 70;
        enemies[2][8] = -1 - textSpriteRects[enemies[0][1]][2];
        enemies[2][9] = 2;
        enemies[3][0] = 1;
        enemies[3][1] = 14;
        enemies[3][2] = 0 - textSpriteRects[enemies[3][1]][2];
        enemies[3][3] = 30;
        enemies[3][8] = -textSpriteRects[enemies[3][1]][2];
        enemies[3][9] = 0;
        // The camera target is half of screenWidth plus the width of slot 3's rectangle.
        cameraTarget = screenWidth + textSpriteRects[enemies[3][1]][2] >> 1;
        enemies[4][0] = 1;
        enemies[4][1] = 15;
        enemies[4][2] = 0 - textSpriteRects[enemies[4][1]][2];
        enemies[4][3] = 50;
        enemies[4][8] = -textSpriteRects[enemies[3][1]][2] / 2 - textSpriteRects[enemies[4][1]][2] / 2;
        enemies[4][9] = 1;

        // Indexes 4 to 7 copy the x, y, width and height of the chosen rectangle for every active
        // slot, so they must be set after index 1.
        for (int index = 0; index < enemies.length; index++) {
            if (enemies[index][0] == 1) {
                enemies[index][4] = textSpriteRects[enemies[index][1]][0];
                enemies[index][5] = textSpriteRects[enemies[index][1]][1];
                enemies[index][6] = textSpriteRects[enemies[index][1]][2];
                enemies[index][7] = textSpriteRects[enemies[index][1]][3];
            }
        }
    }

    public final void startGame() {
        try {
            state = 4;
            bossEntering = false;
            boosting2 = false;
            endFlag = false;
            isInputLocked = true;
            isInputReady = true;
            bossSpawned = false;
            baseSpeed2 = 1925;
            bonusRound = false;
            enemies = new int[gridRows][15];
            counter2 = 0;
            frameCounter = 0;
            countdown3 = 0;
            bombs = 0;
            deathTimer = 0;
            blinkCount = 0;
            dirty = true;
            idleTimer = 10;
            musicVolume = 0;
            autoDrive = false;
            if (imagesUnloaded) loadImages();
            panelCounter = 0;
            enemies[0][0] = 1;
            enemies[0][1] = 10;
            enemies[0][2] = 240;
            enemies[0][3] = 42;
            enemies[0][8] = 1 - textSpriteRects[enemies[0][1]][2];
            enemies[0][9] = 0;
            enemies[1][0] = 1;
            enemies[1][1] = 4 + difficulty;
            enemies[1][2] = 240;
            enemies[1][3] = 68;
            enemies[1][8] = 25 - textSpriteRects[enemies[0][1]][2];
            enemies[1][9] = 3;
            enemies[2][0] = 1;
            enemies[2][1] = 8;
            enemies[2][2] = 240;
            enemies[2][3] = 76;
            enemies[2][8] = -1 - textSpriteRects[enemies[0][1]][2];
            enemies[2][9] = 2;
            enemies[3][0] = 1;
            // The slot 3 rectangle depends on livesRemaining, which must be a valid index into
            // stepSizes.
            enemies[3][1] = stepSizes[livesRemaining];
            enemies[3][2] = 0 - textSpriteRects[enemies[3][1]][2];
            enemies[3][3] = 44;
            enemies[3][8] = -textSpriteRects[enemies[3][1]][2];
            enemies[3][9] = 0;
            cameraTarget = (screenWidth >> 1) + textSpriteRects[enemies[3][1]][2] / 2;
            // With livesRemaining 6 slot 4 gets a smaller horizontal offset, -48 in place of -65.
            if (livesRemaining == 6) {
                enemies[4][0] = 1;
                enemies[4][1] = 3;
                enemies[4][2] = 0 - textSpriteRects[enemies[4][1]][2];
                enemies[4][3] = 60;
                enemies[4][8] = -48;
                enemies[4][9] = 1;
            } else {
                enemies[4][0] = 1;
                enemies[4][1] = 3;
                enemies[4][2] = 0 - textSpriteRects[enemies[4][1]][2];
                enemies[4][3] = 60;
                enemies[4][8] = -65;
                enemies[4][9] = 1;
            }

            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j][0] == 1) {
                    enemies[j][4] = textSpriteRects[enemies[j][1]][0];
                    enemies[j][5] = textSpriteRects[enemies[j][1]][1];
                    enemies[j][6] = textSpriteRects[enemies[j][1]][2];
                    enemies[j][7] = textSpriteRects[enemies[j][1]][3];
                }
            }

            // Any exception while building the slots or rendering is dropped, but the frame timer
            // below is still reset.
            updateRenderer(true);
        } catch (Exception e) {
        }

        resetFrameTimer();
    }

    /**
     * Draws value with as many digits as it needs and no padding, right-aligned so the last digit
     * ends at x; 205 draws "205" with the ones digit at x - 8.
     */
    private static void drawPaddedNumber(int x, int y, int value) {
        int ones = value % 10;
        int digits = 1;

        while (true) {
            int power = 1;

            for (int j = 0; j < digits; j++) {
                power *= 10;
            }

            // Counts digits by finding the first power of ten above value, so 0 still gets one
            // digit.
            if (value / power == 0) {
                break;
            }

            digits++;
        }

        drawRegion(graphics, hudImages[13], 8 * ones, 48, 8, 16, dirOrder[0], x - 8, y, 20, true);

        for (int pos = 1; pos < digits; pos++) {
            int scale = 1;

            for (int k = 0; k < pos; k++) {
                scale *= 10;
            }

            ones = value / scale % 10;
            drawRegion(graphics, hudImages[13], 8 * ones, 48, 8, 16, dirOrder[0], x - (pos + 1) * 8, y, 20, true);
        }
    }

    private void reloadLevel() {
        loadLevel();
        buildTrackIndex();
    }

    public final void clearFlags() {
        countdown = 0;
        clockSeconds = 0;
        clockMinutes = 0;
        counter = 0;
        hintTimer = 0;
        bonusTimer = 0;
        countdown3 = 0;
        bombs = 0;
        rightPenalty = 0;
        leftPenalty = 0;

        for (int index = 0; index < effects.length; index++) {
            effects[index][0] = 0;
        }

        gameOver = false;
        bossDefeated2 = false;
        hasEnded = false;
        hasKey = false;
        isJumping = false;
        fullscreen = false;
        crashing = false;
        boosting = false;
        disabled = false;
        isCheckpointed = false;
        bonusActive = false;
        flagN = false;
        bouncing = false;
        hasExtraLife = false;
        isSuspended = false;
        isDying = false;
        isHurt = false;
        collideCooldown = 0;

        for (int index = 0; index < 256; index++) {
            keyReleased[index] = false;
            keyMap[index] = false;
        }

        lapCount = 0;
        freeSlot = 0;

        for (int index = 0; index < objectMap.length; index++) {
            objectMap[index][24] = 0;
        }
    }

    private void enterLevel() {
        clearActionFlags();
        clearFlags();

        for (int index = 0; index < state2.length; index++) {
            state2[index] = 0;
        }

        tickCount = 0;
        velocity[0] = 0;
        // Velocity and audio state are cleared before positions are set, so a new level never
        // keeps the old motion.
        velocity[1] = 0;
        audioStates[0] = 0;
        audioStates[1] = 0;

        // The start position comes from actStartPositions as a pair per level, shifted into 8.8 fixed
        // point; the y value gets 5120 added, which is 20 pixels. Mode 5, level 3 skips this.
        if (moveMode != 5 || levelIndex != 3) {
            state2[0] = actStartPositions[moveMode][levelIndex * 2 + 0] << 8;
            state2[1] = (actStartPositions[moveMode][levelIndex * 2 + 1] << 8) + 5120;
        }

        // A stored checkpoint (combo, cooldown) replaces the table start and also restores clockSeconds
        // and clockMinutes.
        if (combo != 0 || cooldown != 0) {
            state2[0] = combo << 8;
            state2[1] = cooldown << 8;
            clockSeconds = levelTicks;
            clockMinutes = bossTimer;
        }

        computeViewBounds();
        resetPositions();
        state2[8] = -1;
        state = 2;
        braking = true;
        scanTrack();
        dirty = true;
        idleTimer = 10;
    }

    private void loadLevel() {
        frameImage = null;
        SpriteDrawer.reset();
        releaseImages(spriteImages);
        bossEntering = false;
        isInputLocked = true;
        isInputReady = true;

        if (moveMode != 1) {
            // Every mode except 1 sets actCount to 0xFFFFFF.
            actCount = 16777215;
        }

        audioStates[0] = 0;
        audioStates[1] = 0;
        loadZoneData();
        decodeTileFlags();
        initProjectiles();
        SpriteDrawer.load(moveMode, levelIndex);
        loadImages();
        resetFrameTimer();
    }

    public static DataInputStream openDataStream(String s) {
        DataInputStream dataInputStream;
        return dataInputStream = new DataInputStream(openStream(s));
    }

    /**
     * Only one stream is open at a time: opening a new one first closes the last, so a caller must
     * finish reading before the next open.
     */
    public static InputStream openStream(String s) {
        if (currentStream != null) {
            try {
                currentStream.close();
            } catch (Exception e) {
            }
            currentStream = null;
        }

        byte[] data = loadResource(s);
        currentStream = new ByteArrayInputStream(data);
        return currentStream;
    }

    /**
     * Returns null when the resource cannot be read.
     */
    public static byte[] readAllBytes(String s) {
        try {
            byte[] buffer = new byte[512];
            InputStream inputStream = openStream(s);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
            inputStream.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static void closeStream() {
        try {
            currentStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * The format is a count followed by that many entries, each read by the nested reader; any
     * read error stops early and returns what is set so far, leaving later entries null.
     */
    public static int[][][] readFrameData(DataInputStream stream) {
        int[][][] frames = new int[0][][];
        try {
            int count;
            frames = new int[count = stream.readInt()][][];
            for (int i = 0; i < count; i++) {
                frames[i] = readTable2D(stream);
            }
        } catch (Exception e) {
        }
        return frames;
    }

    public static int[][] readTable2D(DataInputStream stream) {
        int[][] table = new int[0][];
        try {
            int count;
            table = new int[count = stream.readInt()][];
            for (int i = 0; i < count; i++) {
                table[i] = readIntArray(stream);
            }
        } catch (Exception e) {
        }
        return table;
    }

    public static int[] readIntArray(DataInputStream stream) {
        int[] values = new int[0];
        try {
            int count;
            values = new int[count = stream.readInt()];
            for (int i = 0; i < count; i++) {
                values[i] = stream.readInt();
            }
        } catch (Exception e) {
        }
        return values;
    }

    private void loadZoneData() {
        try {
            imageData = null;
            mapLayerData = null;
            loadBuffer = null;
            actData = (byte[][]) null;
            // The old zone buffers are dropped and gc runs before loading so both sets are never
            // held at once.
            scrollTable = null;
            collisionMap = null;
            collisionData = null;
            System.gc();
            int[][][] maps = null;
            // Only mode 0 has map data; for other modes maps stays null, the next line throws, and
            // the catch below ends loading.
            switch (moveMode) {
                case 0:
                    maps = readFrameData(openDataStream("/mc_gh_map_data.bin"));
                    break;
                default:
                    break;
            }

            closeStream();
            mapWidth = maps[levelIndex][0].length;
            mapRows = maps[levelIndex].length;
            mapTiles = new byte[mapRows][mapWidth];

            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapWidth; col++) {
                    // Map cells are cut down to bytes, so tile ids above 127 become negative.
                    mapTiles[row][col] = (byte) maps[levelIndex][row][col];
                }
            }

            System.gc();
            imageData = readAllBytes("/zone" + (moveMode + 1) + ".blt");
            mapLayerData = readAllBytes("/MapLzone" + (moveMode + 1) + ".blt");
            loadBuffer = readAllBytes("/zone" + (moveMode + 1) + ".bmd");
            DataInputStream stream = openDataStream("/ZONE" + (moveMode + 1) + "ACT.act");
            actData = new byte[4][];
            // The act file starts with four short lengths, and then the four blocks follow in the
            // same order.
            actData[0] = new byte[stream.readShort()];
            actData[1] = new byte[stream.readShort()];
            actData[2] = new byte[stream.readShort()];
            actData[3] = new byte[stream.readShort()];
            stream.read(actData[0]);
            stream.read(actData[1]);
            stream.read(actData[2]);
            stream.read(actData[3]);
            stream.close();
            closeStream();
            // The size table and frame data do not depend on the zone, so each is loaded only
            // once.
            if (enemySizes == null) {
                enemySizes = readTable2D(openDataStream("/mc_obj_size_table.bin"));
                closeStream();
            }

            if (animData == null) {
                animData = readFrameData(openDataStream("/framedata.bin"));
                closeStream();
            }

            scrollTable = new byte[512];
            InputStream dirtStream;
            (dirtStream = openStream("/scddirtbl.blt")).read(scrollTable);
            closeStream();
            collisionMap = new byte[8192];
            DataInputStream scdStream;
            (scdStream = openDataStream("/scdtblwk.scd")).read(collisionMap);
            closeStream();
            collisionData = new byte[8192];
            DataInputStream blkStream;
            (blkStream = openDataStream("/blkcol.bct")).read(collisionData);
            closeStream();
            System.gc();
        } catch (Exception e) {
        }
    }

    public static void loadZoneImage(int zone, int variant) {
        frameImage = null;
        frameImage = loadImage(zone == 1 && variant == 3 ? "/z_zone2.png"
                : "/zone" + (zone + 1) + ".png");
    }

    public final void updateMovement2() {
        if (state == 2 && !goalReached && panelCounter < 30) {
            return;
        }

        if (hasExtraLife || isSuspended) {
            state2[11] += maxSpeed;
            return;
        }

        if (disabled) {
            state2[1] += state2[5];
            state2[5] += accel2;
            return;
        }

        if (bonusRound) {
            return;
        }

        if (checkWallSlide()) {
            if (updateCarAlt()) {
                applyThrottleGuarded();
                return;
            }
        } else if (updateCarPhysics()) {
            applyThrottle();
        }
    }

    public static int randomInt(int i) {
        // A result in 0 to i-1 when nextInt is not Integer.MIN_VALUE; that one value stays
        // negative after Math.abs. An i of 0 throws.
        return Math.abs(random.nextInt()) % i;
    }

    // Tests the collision bit of the pixel at (worldX, worldY); block types 1-3 read the bitmap mirrored.
    private boolean isWalkable(int worldX, int worldY) {
        try {
            if (worldX < 0) {
                worldX = 0;
            }
            if (worldY < 0) {
                worldY = 0;
            }
            collisionChecks++;
            // Coordinates are 8.8 fixed point: the first shift drops the fraction and the second
            // turns pixels into 16-pixel cells, so worldX 0x1234 gives pixel 0x12 = 18 and column
            // 1.
            int gridX = worldX >> 4 >> 4;
            // Rows wrap modulo mapRows, so a position below the last row reads from the top of the
            // map; columns do not wrap and rely on the catch below.
            int gridY = (worldY >> 4 >> 4) % mapRows;
            int cellPixelX = worldX >> 4 & 15;
            int cellPixelY = worldY >> 4 & 15;
            // Each tile owns 512 bytes (256 sub-cells times 2), which is why the tile id is
            // shifted by 9; collVal is always odd, and collVal >> 1 is the sub-cell index used by
            // the per-cell flag tables.
            int collVal = (mapTiles[gridY][gridX] << 9) + ((cellPixelX) + ((cellPixelY << 4))) * 2 + 1;
            if (solidFlags[collVal >> 1] == 1) return false;

            // The block index from loadBuffer and mapTileIds is looked up in imageData and
            // multiplied by 32, the byte size of one 16x16 one-bit collision bitmap.
            int bOff = (imageData[(loadBuffer[collVal] & 255) + (mapTileIds[collVal >> 1] << 8)] & 255) << 5;
            int pixelX = worldX & 15;
            int pixelY = worldY & 15;
            boolean solidPixel;

            // Types 1 to 3 mirror the lookup horizontally, vertically or both before the bit is
            // read; any other type reads the bitmap as stored.
            if (blockTypes[collVal >> 1] == 1) {
                solidPixel = 0 != (collisionData[bOff + (15 - pixelX << 1) + (pixelY >> 3)] >> 7 - (worldY & 7) & 1);
            } else if (blockTypes[collVal >> 1] == 2) {
                solidPixel = 0 != (collisionData[bOff + (pixelX << 1) + (15 - pixelY >> 3)] >> (worldY & 7) & 1);
            } else if (blockTypes[collVal >> 1] == 3) {
                solidPixel = 0 != (collisionData[bOff + (15 - pixelX << 1) + (15 - pixelY >> 3)] >> (worldY & 7) & 1);
            } else {
                solidPixel = 0 != (collisionData[bOff + (pixelX << 1) + (pixelY >> 3)] >> 7 - (worldY & 7) & 1);
            }

            // A clear bit means open space and ends the test before state2[8] is touched.
            if (!solidPixel) return false;

            int mapTileIndex = (loadBuffer[collVal] & 255) + (mapTileIds[collVal >> 1] << 8);
            // The block that stopped the probe is kept in state2[8], which enterLevel resets to
            // -1.
            state2[8] = mapTileIndex;
        } catch (ArrayIndexOutOfBoundsException ex) {
        }
        return true;
    }

	private static Image[] hudImages2 = new Image[6];

	private static Image bgImage;

	public int delay = 20;

	private String[] altTexts = new String[94];

	private String currentText2;

	private byte animFrame3;

	private byte scrollOffset2;

		private boolean collidedFront;

		private boolean bossDefeated;

		public int accel = 12;

		private int brakeRate = 128;            

		private int bounceFactor = 1664;

	private int animTimer2;

	public static int heading;

	public static boolean climbing;

	public int bossHitsLeft;

	public boolean airborne;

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
			// As in probeCollision, rows wrap with % mapRows and a player above the map reads no tile.
			if (getPlayerY() >= 0 && ((tile = mapTiles[(getPlayerY() >> 8) % mapRows][getPlayerX() >> 8]) == 31 || tile == 32))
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
    private static String[] soundNames = {"SON", "SON", "SON", "SON", "SON"};
    public static int scrollX;
    public int maxReverse = 896;

    private boolean[] buttonHeld = new boolean[4];
    public int cooldown2 = 0;

    private boolean updateCarPhysics() {
        velocity[0] = 0;
        velocity[1] = 0;
        if (tryGrabLedge(0)) {
            return true;
        }
        int oldSpeed = Math.abs(state2[10]);
        applyGroundForce(0);
        applyTileEffects();
        // The speed cap applies only when this frame's input pushed speed across maxSpeed; a speed
        // already above it (for example from a boost tile) is left to the friction step below
        // instead of being cut at once.
        if (oldSpeed <= maxSpeed && Math.abs(state2[10]) > maxSpeed && oldSpeed <= maxSpeed) {
            if (state2[10] < 0) {
                state2[10] = -maxSpeed;
            } else {
                state2[10] = maxSpeed;
            }
        }
        // On near-level ground (heading within 22 degrees of 0) friction removes accel per frame
        // when over maxSpeed or when neither key 3 nor key 4 is held. With accel 12, a speed of
        // 1548 drops to 1536 in one frame.
        if ((heading <= 22 || heading >= 338)
                && (oldSpeed > maxSpeed || (!keyStates[3] && !keyStates[4] && state2[10] != 0))
                && state2[10] != 0) {
            if (state2[10] < 0) {
                state2[10] += accel;
                // Crossing zero snaps speed to 0 and clears the direction flags in state2[13] and
                // state2[14] so the next key press starts a fresh direction.
                if (state2[10] > 0) {
                    state2[10] = 0;
                    state2[13] = 0;
                    state2[14] = 0;
                }
            } else {
                state2[10] -= accel;
                if (state2[10] < 0) {
                    state2[10] = 0;
                    state2[13] = 0;
                    state2[14] = 0;
                }
            }
        }
        // Ground speed is always held within -4096..4096 after friction, whatever the tile effects
        // added.
        if (Math.abs(state2[10]) > 4096) {
            if (state2[10] < 0) {
                state2[10] = -4096;
            } else {
                state2[10] = 4096;
            }
        }
        // A wall slide ends this frame's ground update before any motion is applied.
        if (checkWallSlide()) {
            return false;
        }
        applyMotion(0);
        if (moveMode == 0 || moveMode == 3) {
            updateMovement();
        }
        if (!hasExtraLife) {
            boolean jumpTile = false;
            byte tileNum = 0;
            // tile under the player; out-of-range positions leave it at 0
            try {
                // The row wraps with % mapRows, but the column is not wrapped, so an index past
                // the row length throws and is swallowed, leaving tileNum at 0.
                tileNum = mapTiles[(getPlayerY() >> 8) % mapRows][getPlayerX() >> 8];
            } catch (Exception ignored) {
            }
            // Tiles 31 and 32 in mode 0 boost by 256 per frame up to the 4096 ceiling and count as
            // jump tiles, which skips the side collision checks below.
            if (moveMode == 0 && (tileNum == 31 || tileNum == 32)) {
                jumpTile = true;
                boosting = true;
                state2[10] += 256;
                if (state2[10] > 4096) {
                    state2[10] = 4096;
                }
            }
            if (moveMode == 0 && (tileNum == 53 || tileNum == 54)) {
                jumpTile = true;
            }
            if (!jumpTile) {
                if (airborne) {
                    // When both points 24 units above the player are passable only the low climb
                    // probes run; otherwise the high probes are tried first.
                    if (isPassable(getPlayerX() - 12, getPlayerY() - 24)
                            && isPassable(getPlayerX() + 12, getPlayerY() - 24)) {
                        if (climbRight()) {
                            state2[10] = 0;
                            state2[13] = 0;
                            state2[14] = 0;
                            if (keyStates[4]) {
                                stopActiveMove();
                            }
                        }
                        if (climbLeft()) {
                            state2[10] = 0;
                            state2[13] = 0;
                            state2[14] = 0;
                            if (keyStates[3]) {
                                stopActiveMove();
                            }
                        }
                    } else {
                        if (climbRightHigh() || climbRight()) {
                            state2[10] = 0;
                            state2[13] = 0;
                            state2[14] = 0;
                            if (keyStates[4]) {
                                stopActiveMove();
                            }
                        }
                        if (climbLeftHigh() || climbLeft()) {
                            state2[10] = 0;
                            state2[13] = 0;
                            state2[14] = 0;
                            if (keyStates[3]) {
                                stopActiveMove();
                            }
                        }
                    }
                } else {
                    if (pushRight()) {
                        state2[10] = 0;
                        state2[13] = 0;
                        state2[14] = 0;
                        if (keyStates[4]) {
                            stopActiveMove();
                        }
                    }
                    if (pushLeft()) {
                        state2[10] = 0;
                        state2[13] = 0;
                        state2[14] = 0;
                        if (keyStates[3]) {
                            stopActiveMove();
                        }
                    }
                }
            }
            // The position is saved before probeCollision because the branches below put it back
            // when the probe found no block.
            int iSaveX = state2[0];
            int iSaveY = state2[1];
            boolean notBlocked = true;
            if (probeCollision()) {
                buttonHeld[0] = true;
                notBlocked = false;
            }
            // While cooldown2 runs, an unblocked probe only undoes the position change; the player
            // does not leave the ground.
            if (cooldown2 > 0) {
                if (notBlocked) {
                    state2[0] = iSaveX;
                    state2[1] = iSaveY;
                }
            } else if (!airborne && notBlocked) {
                state2[0] = iSaveX;
                state2[1] = iSaveY;
                // This single case keeps the previous state2[3] and state2[5] instead of
                // deriving them from heading.
                if (heading == 22 && moveMode == 1 && levelIndex == 1) {
                } else {
                    state2[3] = (sin(heading + 90) * state2[10]) / 100;
                    state2[5] = (cos(heading + 90) * state2[10]) / 100;
                }
                // True only for headings 90 and 270, the vertical walls; the player is pushed 256
                // units away from the wall.
                if ((heading - 90) % 180 == 0) {
                    if (heading == 90) {
                        state2[0] += 256;
                        if (moveMode == 4 && levelIndex != 0) {
                            state2[5] = 0;
                        }
                    } else {
                        state2[0] -= 256;
                        // Falling off a 270 wall above speed 2816 locks input for 15 frames
                        // through cooldown2.
                        if (state2[10] > 2816) {
                            cooldown2 = 15;
                        }
                    }
                }
                state2[10] = 0;
                state2[13] = 0;
                state2[14] = 0;
                climbing = true;
                crashing = true;
                bossDefeated2 = false;
                airborne = false;
                if (liftUp()) {
                    state2[5] = 0;
                }
            } else {
                boolean existsOn = false;
                if (moveMode == 0) {
                    if (tileNum == 31 || tileNum == 32) {
                        existsOn = true;
                    }
                }
                // Standing on boost tiles 31 or 32 in mode 0 stops tryLaunch from running.
                if (!existsOn) {
                    tryLaunch();
                }
            }
        }
        return false;
    }

    /**
     * Airborne horizontal control. Pressing against zero speed gives a start of brakeRate*2 (256);
     * pressing against the current direction removes accel twice per frame, so turning round is
     * twice as fast as speeding up.
     */
    private void applyThrottle() {
        if (cooldown2 > 0) {
            cooldown2--;
        } else {
            if (keyStates[3]) {
                state2[12] = 1;
                if (state2[3] == 0) {
                    state2[3] -= brakeRate << 1;
                } else {
                    state2[3] -= accel;
                    if (state2[3] > 0) {
                        state2[3] -= accel;
                    }
                }
            } else if (keyStates[4]) {
                state2[12] = 0;
                if (state2[3] == 0) {
                    state2[3] += brakeRate << 1;
                } else {
                    state2[3] += accel;
                    if (state2[3] < 0) {
                        state2[3] += accel;
                    }
                }
            }
        }
        // In the air horizontal speed is capped at maxSpeed, not the 4096 ground cap.
        if (Math.abs(state2[3]) > maxSpeed) {
            if (state2[3] < 0) {
                state2[3] = -maxSpeed;
            } else {
                state2[3] = maxSpeed;
            }
        }
        velocity[0] += state2[3];
        velocity[1] += state2[5];
        // Falling with bounceTimer spent resets heading to 0; leaving a wall at 270 or 90 also
        // shifts x by 3072 away from it.
        if (state2[5] > 0 && bounceTimer <= 0) {
            if (heading == 270) {
                state2[0] -= 3072;
            } else if (heading == 90) {
                state2[0] += 3072;
            }
            heading = 0;
        }
        applyMotion(1);
        if (moveMode == 0 || moveMode == 3) {
            updateMovement();
        }
        // Wall climb probes run only after animTimer2 has run out, which stops the player catching
        // the wall it just left.
        if (crashing && animTimer2 <= 0) {
            if (climbRight()) {
                state2[10] = 0;
                state2[13] = 0;
                state2[14] = 0;
                state2[3] = 0;
            }
            if (climbLeft()) {
                state2[10] = 0;
                state2[13] = 0;
                state2[14] = 0;
                state2[3] = 0;
            }
        }
        updateVerticalSpeed();
    }

    /**
     * Variant of updateCarPhysics. Tile effects are replaced by updatePlayerPhysics, the maxSpeed
     * cap and friction are skipped, and the map lookup is not guarded, so an out-of-range position
     * throws here.
     */
    private boolean updateCarAlt() {
        velocity[0] = 0;
        velocity[1] = 0;
        if (tryGrabLedge(0)) {
            return true;
        }
        applyGroundForce(1);
        updatePlayerPhysics();
        applyMotion(0);
        if (Math.abs(state2[10]) > 4096) {
            if (state2[10] < 0) {
                state2[10] = -4096;
            } else {
                state2[10] = 4096;
            }
        }
        int absSpeed = Math.abs(state2[10]);
        if (moveMode == 0 || moveMode == 3) {
            updateMovement();
        }
        if (!hasExtraLife) {
            boolean jumpTile = false;
            byte tileNum = mapTiles[(getPlayerY() >> 8) % mapRows][getPlayerX() >> 8];
            if (moveMode == 0) {
                if (tileNum == 31 || tileNum == 32) {
                    jumpTile = true;
                    // Boost tiles add only 12 per frame in this variant, against 256 in
                    // updateCarPhysics.
                    state2[10] += 12;
                    if (state2[10] > 4096) {
                        state2[10] = 4096;
                    }
                }
            }
            if (moveMode == 0) {
                if (tileNum == 53 || tileNum == 54) {
                    jumpTile = true;
                }
            } else if (moveMode == 3) {
                if (tileNum == 42 || tileNum == 43 || tileNum == 52 || tileNum == 53) {
                    jumpTile = true;
                }
            }
            if (!jumpTile) {
                if (airborne) {
                    if (isPassable(getPlayerX() - 12, getPlayerY() - 24)
                            && isPassable(getPlayerX() + 12, getPlayerY() - 24)) {
                        if (climbRight()) {
                            state2[10] = 0;
                            state2[13] = 0;
                            state2[14] = 0;
                            if (keyStates[4]) {
                                stopActiveMove();
                            }
                        }
                        if (climbLeft()) {
                            state2[10] = 0;
                            state2[13] = 0;
                            state2[14] = 0;
                            if (keyStates[3]) {
                                stopActiveMove();
                            }
                        }
                    } else {
                        if (climbRightHigh() || climbRight()) {
                            state2[10] = 0;
                            state2[13] = 0;
                            state2[14] = 0;
                            if (keyStates[4]) {
                                stopActiveMove();
                            }
                        }
                        if (climbLeftHigh() || climbLeft()) {
                            state2[10] = 0;
                            state2[13] = 0;
                            state2[14] = 0;
                            if (keyStates[3]) {
                                stopActiveMove();
                            }
                        }
                    }
                } else {
                    if (pushRight()) {
                        state2[10] = 0;
                        state2[13] = 0;
                        state2[14] = 0;
                        if (keyStates[4]) {
                            stopActiveMove();
                        }
                    }
                    if (pushLeft()) {
                        state2[10] = 0;
                        state2[13] = 0;
                        state2[14] = 0;
                        if (keyStates[3]) {
                            stopActiveMove();
                        }
                    }
                }
            }
            int oldX = state2[0];
            int oldY = state2[1];
            boolean canMove2 = true;
            if (probeCollision()) {
                buttonHeld[0] = true;
                canMove2 = false;
            }
            if (cooldown2 > 0) {
                if (canMove2) {
                    state2[0] = oldX;
                    state2[1] = oldY;
                }
            } else if (!airborne && canMove2 && !jumpTile) {
                state2[0] = oldX;
                state2[1] = oldY;
                // In mode 0 a launch above speed 2560 is raised to 4224, which is higher than the
                // 4096 ground cap.
                if (moveMode == 0 && Math.abs(state2[10]) > 2560) {
                    if (state2[10] < 0) {
                        state2[10] = -4224;
                    } else {
                        state2[10] = 4224;
                    }
                }
                state2[3] = (sin(heading + 90) * state2[10]) / 100;
                state2[5] = (cos(heading + 90) * state2[10]) / 100;
                if ((heading - 90) % 180 == 0) {
                    if (heading == 90) {
                        state2[0] += 256;
                    } else {
                        state2[0] -= 256;
                    }
                }
                state2[10] = 0;
                state2[13] = 0;
                state2[14] = 0;
                climbing = true;
                crashing = true;
                bossDefeated2 = false;
                airborne = false;
                if (liftUp()) {
                    state2[5] = 0;
                }
            } else if (moveMode == 0
                    && (mapTiles[(getPlayerY() >> 8) % mapRows][getPlayerX() >> 8] == 31 || mapTiles[(getPlayerY() >> 8) % mapRows][getPlayerX() >> 8] == 32)) {
            } else {
                tryLaunch();
            }
        }
        return false;
    }

    /**
     * Same as applyThrottle, except autoDrive blocks key input, the cap is 4096 instead of
     * maxSpeed, and animTimer2 counts down here.
     */
    private void applyThrottleGuarded() {
        if (cooldown2 > 0) {
            cooldown2--;
        } else if (!autoDrive) {
            if (keyStates[3]) {
                state2[12] = 1;
                if (state2[3] == 0) {
                    state2[3] -= brakeRate << 1;
                } else {
                    state2[3] -= accel;
                    if (state2[3] > 0) {
                        state2[3] -= accel;
                    }
                }
            } else if (keyStates[4]) {
                state2[12] = 0;
                if (state2[3] == 0) {
                    state2[3] += brakeRate << 1;
                } else {
                    state2[3] += accel;
                    if (state2[3] < 0) {
                        state2[3] += accel;
                    }
                }
            }
        }
        if (Math.abs(state2[3]) > 4096) {
            if (state2[3] < 0) {
                state2[3] = -4096;
            } else {
                state2[3] = 4096;
            }
        }
        velocity[0] += state2[3];
        velocity[1] += state2[5];
        if (state2[5] > 0 && bounceTimer <= 0) {
            if (heading == 270) {
                state2[0] -= 3072;
            } else if (heading == 90) {
                state2[0] += 3072;
            }
            heading = 0;
        }
        applyMotion(1);
        if (moveMode == 0 || moveMode == 3) {
            updateMovement();
        }
        animTimer2--;
        if (crashing && animTimer2 <= 0) {
            if (climbRight()) {
                state2[10] = 0;
                state2[13] = 0;
                state2[14] = 0;
                state2[3] = 0;
            }
            if (climbLeft()) {
                state2[10] = 0;
                state2[13] = 0;
                state2[14] = 0;
                state2[3] = 0;
            }
        }
        updateVerticalSpeed();
    }

    /**
     * Called on touching a surface. jumpMode false means landing from a fall: air speed is turned
     * back into ground speed along the surface. jumpMode true means hitting something above while
     * rising.
     */
    private void alignToTrack(boolean jumpMode) {
        int angle;
        if (!jumpMode) {
            boosting = false;
            collideCooldown = 0;
            crashing = false;
            gameOver = false;
            bossDefeated2 = false;
        }
        if (!jumpMode) {
            state2[10] = state2[3];
            // search sideways for the nearest surface angle
            if ((angle = getSurfaceAngle(getPlayerX(), getPlayerY())) < 0) {
                // Probes 1..lifeLimit units to the left, then the right, at each step; the left
                // side wins a tie. If nothing is found angle stays negative and is stored as
                // heading.
                int probeDistance = 1;
                while (probeDistance < this.lifeLimit + 1 && (angle = getSurfaceAngle(getPlayerX() - probeDistance, getPlayerY())) < 0) {
                    if ((angle = getSurfaceAngle(getPlayerX() + probeDistance, getPlayerY())) >= 0) {
                        break;
                    }
                    probeDistance++;
                }
            }
            heading = angle;
            // Steep slopes (44..67 or 293..316 degrees) take the fall speed as ground speed,
            // capped at 4096 when above 3072, and signed by which way the slope faces.
            if ((angle <= 67 && angle >= 44) || (angle >= 293 && angle <= 316)) {
                if (state2[5] > 3072) {
                    state2[5] = 4096;
                }
                state2[10] = cos(angle + 90) > 0
                        ? state2[5]
                        : -state2[5];
            } else if (angle < 338 && angle > 22) {
                state2[10] += (cos(angle + 90) * state2[5]) / 100;
            }
            state2[5] = 0;
            state2[3] = 0;
            // The direction flag follows the sign of the new ground speed and is not changed when
            // speed is 0.
            if (state2[10] < 0) {
                state2[13] = 1;
            }
            if (state2[10] > 0) {
                state2[13] = 2;
            }
            state2[14] = 0;
        } else if (gameOver) {
            angle = getSurfaceAngle(getPlayerX(), getPlayerY() - 32);
            if (angle < 0) {
                angle = heading;
            }
            // A sloped ceiling turns upward speed into horizontal speed; a flat ceiling just stops
            // the rise.
            if (angle % 90 != 0) {
                state2[3] += -(cos(angle + 90) * state2[5]) / 100;
            } else {
                state2[5] = 0;
            }
        } else {
            state2[5] = 0;
        }
    }

    /**
     * Each frame while airborne: bounceTimer skips the whole check, then upward speed is held to
     * -maxReverse unless key 2 is held or climbing or gameOver is set.
     */
    private void updateVerticalSpeed() {
        if (bounceTimer > 0) {
            bounceTimer--;
            return;
        }
        if (-maxReverse <= state2[5]) {
            keyStates[2] = false;
        } else if (!keyStates[2] && !gameOver && !climbing) {
            state2[5] = -maxReverse;
        }
        boolean jumpMode;
        if (state2[5] > 0) {
            gameOver = false;
            if (!tryLanding()) {
                return;
            }
            // Landing while heading points between 90 and 270 (upside down) only resets heading
            // and does not align to the ground.
            if (heading < 270 && heading > 90) {
                heading = 0;
                return;
            }
            jumpMode = false;
        } else {
            if (!liftUp()) {
                return;
            }
            jumpMode = true;
        }
        alignToTrack(jumpMode);
    }

    /**
     * Ground input. Under autoDrive the direction is forced to 2 and speed is driven up; in mode
     * 5, outside level 2, the listed state2[8] values drive speed up by 256 per frame up to 1024
     * and clear the direction flags.
     */
    private void applyTileEffects() {
        if (autoDrive) {
            state2[12] = 0;
            if (state2[13] == 0) {
                state2[13] = 2;
                state2[14] = 2;
            }
            changeSpeed(1);
        } else if (!hasKey) {
            if (moveMode == 5
                    && levelIndex != 2
                    && ((37 == state2[8]) || (38 == state2[8]) || (39 == state2[8]) || (41 == state2[8]) || (42 == state2[8]) || (47 == state2[8]) || (48 == state2[8]) || (49 == state2[8]) || (52 == state2[8]) || (59 == state2[8]) || (62 == state2[8]) || (69 == state2[8]) || (71 == state2[8]) || (72 == state2[8]) || (78 == state2[8]) || (79 == state2[8]) || (87 == state2[8]) || (88 == state2[8]) || (89 == state2[8]))) {
                state2[10] += 256;
                if (1024 < state2[10]) {
                    state2[10] = 1024;
                }
                state2[12] = 0;
                state2[13] = 0;
                state2[14] = 0;
            } else if (cooldown2 > 0) {
                cooldown2--;
            } else {
                if (keyStates[3]) {
                    state2[12] = 1;
                    if (state2[13] == 0) {
                        state2[13] = 1;
                    }
                    if (state2[14] == 0) {
                        state2[14] = 1;
                    }
                    changeSpeed(0);
                } else if (keyStates[4]) {
                    state2[12] = 0;
                    if (state2[13] == 0) {
                        state2[13] = 2;
                    }
                    if (state2[14] == 0) {
                        state2[14] = 2;
                    }
                    changeSpeed(1);
                }
            }
        }
        // Ground speed is split into x/y velocity along heading; sin and cos are scaled by 100, so
        // dividing by 100 keeps the units of state2[10].
        velocity[0] += (sin(heading + 90) * state2[10]) / 100;
        velocity[1] += (cos(heading + 90) * state2[10]) / 100;
    }

    /**
     * c == 1 pushes speed up, any other value pushes it down. Braking against the flagged
     * direction removes brakeRate first; starting from zero adds accel twice, so 0 becomes 24.
     */
    private void changeSpeed(int c) {
        if (c == 1) {
            if (state2[10] < 0 && state2[13] == 1) {
                state2[10] += brakeRate;
                if (state2[10] > 0) {
                    state2[10] = 0;
                    state2[13] = 0;
                    state2[14] = 0;
                }
            }
            if (state2[10] == 0) {
                state2[10] += accel;
            }
            state2[10] += accel;
            // Flags are cleared only when speed is positive under direction 1 or negative under
            // direction 2, which means the direction has just reversed.
            if (state2[10] <= 0 || state2[13] != 1) {
                return;
            }
        } else {
            if (state2[10] > 0 && state2[13] == 2) {
                state2[10] -= brakeRate;
                if (state2[10] < 0) {
                    state2[10] = 0;
                    state2[13] = 0;
                    state2[14] = 0;
                }
            }
            if (state2[10] == 0) {
                state2[10] -= accel;
            }
            state2[10] -= accel;
            if (state2[10] >= 0 || state2[13] != 2) {
                return;
            }
        }
        state2[13] = 0;
        state2[14] = 0;
    }
	private static int[] highScoreStages = { 0, 1, 2, 1, 0 };

	// button positions packed as (x << 16) | y
	private final int[] buttonAreas = { 5898300, getWidth() - 90 - 16 << 16 | 0x3c, 4587610,
			getWidth() - 70 - 16 << 16 | 0x5a, 5898366,
			getWidth() - 90 - 16 << 16 | 0x7e };
	private int accel3 = 1664;
  private int animStep2;
	public static boolean braked;
	public boolean startFlag = false;
	private static final short[][] bossArenaX;
  public int actStep = 0;
	private static final int[][][] segmentTable = {{{0, 0, 4000}, {0, 0, 4000}, {0, 0, 10536}, {0, 0, 4000}}, {{0, 0, 4000}, {0, 0, 4000}, {0, 0, 4000}, {0, 0, 4000}},
			{{0, 0, 4000}, {0, 0, 4000}, {0, 0, 4000}, {0, 0, 4000}}, {{0, 0, 4000}, {0, 0, 4000}, {0, 0, 4000}, {0, 0, 4000}},
			{{0, 0, 4000}, {0, 0, 4000}, {0, 0, 4000}, {0, 0, 4000}}, {{0, 0, 4000}, {0, 0, 4000}, {0, 0, 4000}, {0, 0, 4000}}};
	public boolean hitFlag;
	private int[] bounds = new int[4];
	public boolean isCheatEnabled = false;
	private boolean armed;
  public boolean finishTrigger;
	public boolean movedRecently;
	public int bossPhase2;
	public int bonusCount = 0;
	public int stageCounter = 0;

  private void updatePlayerPhysics()
  {
    if (this.autoDrive == true) {
      state2[12] = 0;
      if (state2[13] == 0) {
        state2[13] = 2;
        state2[14] = 2;
      }
      changeSpeed(1);
    }
    else if ((this.moveMode == 5) && (this.levelIndex != 2) && 
      (37 == state2[8] || 38 == state2[8] || 39 == state2[8] || 
      41 == state2[8] || 42 == state2[8] || 47 == state2[8] || 
      48 == state2[8] || 49 == state2[8] || 52 == state2[8] || 
      59 == state2[8] || 62 == state2[8] || 69 == state2[8] || 
      71 == state2[8] || 72 == state2[8] || 78 == state2[8] || 
      79 == state2[8] || 87 == state2[8] || 88 == state2[8] || 89 == state2[8])) {
      state2[10] += 256;
      if (2560 < state2[10]) {
        state2[10] = 2560;
      }
    } else if (this.cooldown2 > 0) {
      this.cooldown2 -= 1;
    }
    else if (this.keyStates[3]) {
      if (state2[13] == 0) {
        state2[13] = 1;
      }
      if (state2[14] == 0) {
        state2[14] = 1;
      }
      state2[12] = 1;
      applyThrust(0);
    }
    else if (this.keyStates[4]) {
      if (state2[13] == 0) {
        state2[13] = 2;
      }
      if (state2[14] == 0) {
        state2[14] = 2;
      }
      state2[12] = 0;
      applyThrust(1);
    }
    // Velocity grows each tick by the speed in state2[10] projected along heading+90, so heading 0
    // pushes only through cos(90) terms; the /100 implies sin and cos return values scaled by 100.
    this.velocity[0] += sin(heading + 90) * state2[10] / 100;
    this.velocity[1] += cos(heading + 90) * state2[10] / 100;
    // Speed decays toward zero by accel each tick from either sign; crossing zero snaps to exactly
    // 0 and clears state2[13], state2[14] and boosting so no residual drift remains.
    if (state2[10] != 0) {
      if (state2[10] < 0) {
        state2[10] += this.accel;
        if (state2[10] >= 0) {
          state2[10] = 0;
          state2[13] = 0;
          state2[14] = 0;
          boosting = false;
        }
      }
      else {
        state2[10] -= this.accel;
        if (state2[10] <= 0) {
          state2[10] = 0;
          state2[13] = 0;
          state2[14] = 0;
          boosting = false;
        }
      }
    }

    // Checked again after the decay so a speed that was already zero on entry also clears boosting
    // and collideCooldown.
    if (state2[10] == 0) {
      boosting = false;
      this.collideCooldown = 0;
    }
  }

  /**
   * Mode 1 raises speed and any other mode lowers it, by half of accel each call; with accel 12
   * that is 6 per tick. The result is clamped to plus or minus 4096.
   */
  private void applyThrust(int mode)
  {
    if (mode == 1) {
      state2[10] += (this.accel >> 1);
      if (Math.abs(state2[10]) > 4096)
        if (state2[10] < 0)
          state2[10] = -4096;
        else
          state2[10] = 4096;
    }
    else
    {
      state2[10] -= (this.accel >> 1);
      if (Math.abs(state2[10]) > 4096)
        if (state2[10] < 0)
          state2[10] = -4096;
        else
          state2[10] = 4096;
    }
  }

  /**
   * Slope force applies only on ground; headings within 22 of 0 or 360 count as flat and add
   * nothing in mode 0.
   */
  private void applyGroundForce(int mode)
  {
    if (this.airborne) {
      return;
    }
    if (0 == mode)
    {
      int angle = heading;
      if (angle < 0) {
        angle = 0;
        if ((heading != 0) && (!this.airborne) && ((heading <= 22) || (heading >= 338))) {
          if (state2[10] > 0)
            angle = 90;
          else if (state2[10] < 0)
            angle = 270;
          else {
            angle = heading;
          }
        }
      }
      if ((heading > 22) && (heading < 338))
        state2[10] += cos(angle + 90) * 32 / 100;
      else
        return;
    } else {
      // tmpSpeed keeps the speed before the slope push so a sign change can be detected and turned
      // into a full stop.
      int tmpSpeed = state2[10];

      int angle = heading;
      if (angle < 0) {
        angle = 0;
        if ((heading != 0) && (!this.airborne) && ((heading <= 22) || (heading >= 338))) {
          if (state2[10] > 0)
            angle = 90;
          else if (state2[10] < 0)
            angle = 270;
          else {
            angle = heading;
          }
        }
      }
      if ((angle < 338) && (angle > 22))
      {
        if ((cos(angle + 90) * 80 / 100 < 0) && (state2[10] < 0))
          state2[10] += cos(angle + 90) * 80 / 100;
        if ((cos(angle + 90) * 80 / 100 > 0) && (state2[10] > 0))
          state2[10] += cos(angle + 90) * 80 / 100;
      }
      else if ((heading == 338) || (heading == 22))
      {
        if (((cos(angle + 90) << 5) / 100 < 0) && (state2[10] < 0))
          state2[10] += cos(angle + 90) * 80 / 100;
        if (((cos(angle + 90) << 5) / 100 > 0) && (state2[10] > 0))
          state2[10] += cos(angle + 90) * 80 / 100;
      }
      else
      {
        state2[10] += cos(angle + 90) * 80 / 100;
      }if ((state2[10] >= 0) && (tmpSpeed <= 0)) {
        state2[10] = 0;
        state2[13] = 0;
        state2[14] = 0;
        boosting = false;
      }
      if ((state2[10] <= 0) && (tmpSpeed >= 0)) {
        state2[10] = 0;
        state2[13] = 0;
        state2[14] = 0;
        boosting = false;
      }
    }
  }

  /**
   * jumpOffset is the player's target vertical screen offset: 112, plus twice rightPenalty, minus
   * twice leftPenalty. For example rightPenalty 4 gives 120.
   */
  public final void computeViewBounds()
  {
    int jumpOffset = 112;
    if (this.rightPenalty > 0) {
      jumpOffset += (this.rightPenalty << 1);
    }

    if (this.leftPenalty > 0) {
      jumpOffset -= (this.leftPenalty << 1);
    }

    // moveMode 0 level 3 uses a fixed 3840 by 128 area, widened by 768 while boosting2.
    if ((this.moveMode == 0) && (this.levelIndex == 3)) {
      this.bounds[0] = 0;
      this.bounds[2] = 0;
      this.bounds[1] = 3840;
      this.bounds[3] = 128;
      if (this.boosting2)
        this.bounds[1] += 768;
    }
    else if ((this.moveMode != 5) || (this.levelIndex != 3))
    {
      this.bounds[0] = 0;
      this.bounds[2] = 0;
      // The right edge is the segment's third entry plus 320, presumably so the final screen can
      // scroll fully into view.
      this.bounds[1] = ((segmentTable[this.moveMode][this.levelIndex][2] + 320));

      this.bounds[3] = computeBaseY();
      // Adds 240 - (184 - jumpOffset), so the default offset 112 adds 168 below the base Y.
      this.bounds[3] += (240 - (184 - jumpOffset));

      if (this.musicVolume == 2) {
        this.autoDrive = true;
      }
      if ((this.levelIndex != 2) || (this.moveMode != 1)) {
        if (this.levelIndex < 2) {
          // Once the player passes the bossArenaX mark, the left bound locks at that mark minus
          // 144, and musicVolume 1 keeps it locked on later calls.
          if ((getPlayerX() >= bossArenaX[this.moveMode][this.levelIndex]) || (this.musicVolume == 1)) {
            this.bounds[0] = (bossArenaX[this.moveMode][this.levelIndex] - 144);
            this.musicVolume = 1;
          }
        }
        else if ((this.musicVolume == 2) && (this.moveMode != 1)) {
          this.bounds[0] = ((short)(segmentTable[this.moveMode][this.levelIndex][2] + 320));
        }
      }

      if ((this.levelIndex == 2) && (this.moveMode != 1) && (this.boosting2)) {
        this.bounds[1] += 256;
      }

      // Boss entry in moveMode 0 boxes the camera around x 10752, one view width plus 16 on each
      // side.
      if ((this.bossEntering) && (this.moveMode == 0))
      {
        this.bounds[0] = (10752 - (viewWidth >> 1) - 16);
        this.bounds[1] = (10752 - (viewWidth >> 1) + viewWidth + 16);
        this.bounds[2] = 0;
        this.bounds[3] = (800 + jumpOffset);
      }

      if ((this.boosting2) && (this.moveMode == 0)) {
        this.bounds[0] = (10752 - (viewWidth >> 1));
        this.bounds[1] += 16;
      }
    }

    // While disabled the camera does not follow; updateDeath runs instead.
    if (disabled) {
      updateDeath();
      return;
    }
    clampCamera(jumpOffset);
  }

  private void clampCamera(int jumpOffset)
  {
    scrollHorizontal();

    scrollVertical(jumpOffset);

    // Runs after both scroll passes so the camera never rests at a negative coordinate, whatever
    // the bounds allowed.
    for (int i = 0; i < 2; i++)
      if (audioStates[i] < 0)
        audioStates[i] = 0;
  }

  private void scrollHorizontal()
  {
    int halfView = viewWidth >> 1;
    int playerScreenX = getPlayerX();

    // Reaching the right edge of level 2 restarts the boss, but only once because bossSpawned and
    // bossEntering block repeats.
    if ((audioStates[0] >= this.bounds[1] - viewWidth) && 
      (!this.bossEntering) && (!this.bossSpawned) && (this.levelIndex == 2)) {
      restartBoss();
    }
    // The camera recentres on the player horizontally. When it hits the left bound, the player is
    // pushed to 16 pixels inside the screen, given as 8.8 fixed point by the << 8, and backward
    // speed is zeroed.
    if (playerScreenX - audioStates[0] < halfView)
    {
      if (!this.endFlag)
      {
        this.isInputReady = true;
        audioStates[0] -= halfView - (playerScreenX - audioStates[0]);
        if (audioStates[0] < this.bounds[0])
          audioStates[0] = this.bounds[0];
        if (audioStates[0] + 16 << 8 >  state2[0]) {
          state2[0] = (audioStates[0] + 16 << 8);
          if (state2[10] < 0) {
            state2[10] = 0;
            state2[13] = 0;
            state2[14] = 0;
          }
          if ((!crashing) && (boosting))
            boosting = false;
          if ((crashing) && (state2[3] < 0)) {
            state2[3] = 0;
          }
        }
      }
      else if (audioStates[0] + 16 << 8 > state2[0]) {
        state2[0] =  ((audioStates[0] + 16 << 8));
        if (state2[10] < 0) {
          state2[10] = 0;
          state2[13] = 0;
          state2[14] = 0;
        }
        if ((!crashing) && (boosting))
          boosting = false;
      }
    }
    else
    {
      if ((playerScreenX - audioStates[0] > halfView)) {
        this.isInputLocked = true;
        audioStates[0] -= halfView - (playerScreenX - audioStates[0]);
        // Scrolling right stops at bounds[1] minus the view width. The player is then held 16
        // pixels inside the right edge, or at 336 during autoDrive, and loses all speed.
        if (audioStates[0] + (halfView << 1) > this.bounds[1]) {
          audioStates[0] = (this.bounds[1] - (halfView << 1));
        }
        if (this.autoDrive) {
          // This arithmetic treats 240 as the screen width, not viewWidth.
          if (audioStates[0] + 96 + 240 << 8 < state2[0]) {
            state2[0] =  ((audioStates[0] + 96 + 240 << 8));
            state2[10] = 0;
            state2[13] = 0;
            state2[14] = 0;
            if ((!crashing) && (boosting))
              boosting = false;
          }
        } else if (audioStates[0] - 16 + 240 << 8 < state2[0]) {
          state2[0] =  ((audioStates[0] - 16 + 240 << 8));
          state2[10] = 0;
          state2[13] = 0;
          state2[14] = 0;
          if ((!crashing) && (boosting))
            boosting = false;
        }
      }
    }
  }

  private void scrollVertical(int jumpOffset)
  {
    int halfView = jumpOffset;
    int playerScreenY = getPlayerY();

    if ((this.bossEntering) && ((this.moveMode != 1) || (this.levelIndex != 2)) && 
      (audioStates[1] + jumpOffset > this.bounds[3]))
      audioStates[1] = (this.bounds[3] - jumpOffset);
    // Vertical follow keeps the player jumpOffset pixels below the camera top.
    if ((playerScreenY - audioStates[1] < halfView))
    {
      this.isInputLocked = true;
      audioStates[1] -= halfView - (playerScreenY - audioStates[1]);

      // In these two areas the top bound is enforced only while a penalty is active, so the camera
      // may otherwise rise above bounds[2].
      if (((this.moveMode == 1) && (this.levelIndex == 2) && (audioStates[0] < 7936)) || (
        (this.moveMode == 5) && (this.levelIndex == 1)))
      {
        if ((this.rightPenalty > 0) || (this.leftPenalty > 0))
        {
          if (audioStates[1] < this.bounds[2])
            audioStates[1] = this.bounds[2];
        }
      }
      else {
        if (audioStates[1] >= this.bounds[2]) return;
        audioStates[1] = this.bounds[2];
      }
    }
    else if ((playerScreenY - audioStates[1] > halfView))
    {
      this.isInputLocked = true;
      audioStates[1] -= halfView - (playerScreenY - audioStates[1]);

      if (audioStates[1] + jumpOffset > this.bounds[3])
        audioStates[1] = (this.bounds[3] - jumpOffset);
      if ((this.moveMode != 1) || (this.levelIndex != 2))
      {
        if ((this.moveMode != 5) || (this.levelIndex != 1))
        {
          // Falling more than 16 pixels past the bottom of a 240-high view kills the player;
          // moveMode 3 uses a tighter line 168 below the camera. The player is first clamped to
          // the death line.
          if (((this.moveMode != 3) || (audioStates[1] + 168 << 8 >= state2[1])) && 
            (audioStates[1] - 16 + 240 << 8 >= state2[1]) || disabled)
            return;
          state2[1] = (audioStates[1] - 16 + 240 << 8);
          die();
        }
      }
    }
  }

  private int computeBaseY() {
    // Map height in pixels from 256-pixel rows minus 232; moveMode 0 replaces it with per-level
    // terrain heights.
    int result = this.mapRows * 256 - 232;

    switch (this.moveMode) {
    case 0:
      result = computeTerrainHeight();
    }

    return result;
  }

  /**
   * Piecewise floor height by camera X, and for level 2 also by camera Y. Passing x 6144 below y
   * 880 also locks the right bound and marks the boss spawned, which changes later calls.
   */
  private int computeTerrainHeight()
  {
    int result = 1024;
    switch (this.levelIndex) {
    case 0:
      result = 6016 > audioStates[0] ? 768 : 1024;
      break;
    case 1:
      if (3792 > audioStates[0])
        result = 768;
      else if (5632 > audioStates[0])
        result = 512;
      else if (7632 > audioStates[0])
        result = 1024;
      else
        result = 768; break;
    case 2:
      if (896 > audioStates[0]) {
        result = 768;
      }
      else if (2400 > audioStates[0]) {
        result = 784;
      }
      else if (640 > audioStates[1]) {
        result = 768;
      } else if (4992 <= audioStates[0])
      {
        if (5888 <= audioStates[0])
        {
          if (audioStates[1] > 880)
          {
            if (6144 <= audioStates[0])
            {
              this.bounds[1] = (6144 + viewWidth);
              this.bossSpawned = true;
            }

            result = 1024;
          } else { result = 768;
          }
        }
      }
      else
        result = 1216;
      break;
    default:
      result = 1024;
    }

    return result;
  }

  private void applyMotion(int mode)
  {
    resetTimer();

    // In moveMode 1, above actCount, motion runs at half velocity without clamping, and gravity is
    // halved below.
    if ((this.moveMode == 1) && (this.actCount < getPlayerY() - 12)) {
      state2[0] += (this.velocity[0] >> 1);
      state2[1] += (this.velocity[1] >> 1);
    }
    else {
      // Each velocity axis is clamped to plus or minus 4096, which is 16 pixels per tick in 8.8
      // fixed point.
      if (this.velocity[0] > 4096)
        this.velocity[0] = 4096;
      if (this.velocity[0] < -4096)
        this.velocity[0] = -4096;
      if (this.velocity[1] > 4096)
        this.velocity[1] = 4096;
      if (this.velocity[1] < -4096)
        this.velocity[1] = -4096;
      state2[0] += this.velocity[0];
      state2[1] += this.velocity[1];
    }

    if (mode == 1) {
      // animStep2 delays gravity for that many ticks; die sets it to 5.
      if (this.animStep2 <= 0) {
        if ((this.moveMode != 1)  || (this.actCount >= getPlayerY() - 12))
          state2[5] += this.accel2;
        else
          state2[5] += (this.accel2 / 2);
      }
      else {
        this.animStep2 -= 1;
      }
    }

    if ((mode == 1) && (boosting)) {
      state2[11] += this.maxSpeed;

    }
    else if (Math.abs(this.velocity[0]) + Math.abs(this.velocity[1]) > this.maxSpeed) {
      state2[11] += this.maxSpeed;
    }
    else
      state2[11] += (Math.abs(this.velocity[0]) + Math.abs(this.velocity[1]));
  }

  /**
   * This always returns false; its effect is only the state it sets. Launching needs a heading
   * between 70 and 290 and a speed under 640.
   */
  private boolean tryLaunch()
  {
    if ((heading > 290) || (heading < 70)) return false;
    if ((heading >= 90) && (heading <= 270))
    {
      if (Math.abs(state2[10]) < 640)
      {
        if (state2[10] < 0) {
          state2[12] = 1;
        } else {
          state2[12] = 0;
        }
        state2[13] = 0;
        state2[14] = 0;
        int speed = state2[10];
        state2[5] = (cos(heading + 90) * speed / 100);
        // Headings strictly between 90 and 270 drop the vertical component, so only the exact 90
        // and 270 keep the computed value.
        if ((heading > 90) && (heading < 270)) {
          state2[5] = 0;
        }
        state2[3] = (sin(heading + 90) * speed / 100);
        crashing = true;
        bossDefeated2 = false;

        this.airborne = false;
        this.bounceTimer = 15;

        if ((heading == 90) || (heading == 270)) {
          this.bounceTimer = 0;
        }

        liftUp();
      }
    }
    else if (Math.abs(state2[10]) < 640)
    {
      if (state2[10] < 0) {
        state2[12] = 1;
      } else {
        state2[12] = 0;
      }
      state2[13] = 0;
      state2[14] = 0;

      int speed = Math.abs(state2[10]);
      state2[5] = 280;

      state2[3] = (-(sin(heading + 90) * speed) / 100);
      crashing = true;
      bossDefeated2 = false;

      this.airborne = false;
      this.cooldown2 = 30;
      liftUp();
    }

    return false;
  }

  /**
   * Converts the 8.8 fixed-point position to whole pixels; 0x1280 gives 18.
   */
  public static int getPlayerX()
  {
    return state2[0] >> 8;
  }

  public static int getPlayerY()
  {
    return state2[1] >> 8;
  }

  /**
   * isCheatEnabled doubles as a once-only latch: after one successful action, later calls return
   * at once.
   */
  public final void performAction()
  {
    if (this.isCheatEnabled) {
      return;
    }
    if (this.countdown3 > 0) {
      return;
    }

    if (this.hintTimer > 0) {
      this.hintTimer = 0;
      this.bombs = 60;
      bossDefeated2 = true;
      crashing = true;
      if (state2[12] == 1) {
        state2[3] = 512;
      }
      else {
        state2[3] = -512;
      }
      state2[5] = -1024;
      state2[12] = ((state2[12] + 1) % 2);
      state2[13] = 0;
      state2[14] = 0;
    }
    else if (this.bombs <= 0)
    {
      // With no bombs and no countdown left, the action kills the player instead.
      if (this.countdown <= 0) {
        die();
        return;
      }

      this.bombs = 60;
      bossDefeated2 = true;
      crashing = true;

      if ((isDebugBuild()) || (state2[12] != 1)) {
        state2[3] = -512;
      } else {
        state2[3] = 512;
      }
      state2[5] = -1024;
      state2[12] = ((state2[12] + 1) % 2);
      state2[13] = 0;
      state2[14] = 0;
      // Spends the whole countdown on the ring effect and resets it to 0.
      drawRingEffect(getPlayerX(), getPlayerY() - 12, this.countdown);
      this.countdown = 0;
    } else {
      return;
    }
    this.isCheatEnabled = true;
  }

  /**
   * Calling again while already disabled only flags a redraw, so a death is never counted twice.
   */
  public final void die()
  {
    if (disabled) {
      this.dirty = true;
      this.idleTimer = 10;
      return;
    }

    isDying = true;
    this.baseSpeed2 = 1925;
    crashing = true;
    bossDefeated2 = false;
    boosting = false;
    disabled = true;
    this.armed = true;
    this.airborne = false;
    state2[10] = 0;
    state2[13] = 0;
    state2[14] = 0;
    this.animStep2 = 5;
    state2[3] = 0;
    // The initial death jolt uses cos(0), that is full scale, times accel3 divided by 100.
    state2[5] = (cos(0) * this.accel3 / 100);
    this.counter = 120;
  }

  private void updateDeath()
  {
    if (!disabled) {
      return;
    }

    state2[3] = 0;
    this.counter -= 1;

    // armed lets the life be taken only once, when the player falls below the screen's death line.
    if ((audioStates[1] - 16 + 240 << 8 < state2[1]) && (this.armed)) {
      this.armed = false;
      this.attemptsLeft -= 1;

      if (this.attemptsLeft <= 0)
      {
        sceneController.playTrack(14, 1, false);
        this.counter = 240;
        this.dirty = true;
        this.idleTimer = 10;
      }
      else if (this.clockSeconds == 59) {
        if (this.clockMinutes == 9)
        {
          this.counter = 240;

          bonusActive = true;

          this.dirty = true;
          this.idleTimer = 10;

          this.levelTicks = 0;
          this.bossTimer = 0;
          this.finishTrigger = true;
        }
      }

    }

    // counter equals 240 only on the tick the final life was lost, so active is set once.
    if ((this.attemptsLeft <= 0) && (this.counter == 240)) {
      this.active = true;
    }

    // When counter runs out the game either fully resets or restarts the stage, depending on
    // whether lives remain.
    if (this.counter < 0)
      if (this.attemptsLeft <= 0)
        resetState(false);
      else
        startGame();
  }

  public final void onPressed(int key)
  {
    this.buttonHeld[0] = true;
    if (this.isCheatEnabled) {
      return;
    }
    // Upward motion ignores the landing.
    if (state2[5] < 0) {
      return;
    }
    if ((crashing) && (boosting) && (!climbing)) {
      boosting = false;
    }
    // movedRecently is set only once bonusCount reaches 8, and requires a horizontal offset from
    // cursorX larger than bonusCount minus 8.
    int extraSec = this.bonusCount - 8;
    if ((extraSec >= 0) && (Math.abs(getPlayerX() - this.cursorX) > extraSec)) {
      this.movedRecently = true;
      this.bossPhase2 = 0;
      if (getPlayerX() - this.cursorX > 0) {
        this.bossPhase2 = 1;
      }
    }
    this.hitFlag = false;
    state2[8] = 0;

    state2[5] = 0;
    // A landing after a crash turns its horizontal speed into ground speed, and the sign picks the
    // facing.
    if (crashing) {
      state2[10] = state2[3];
      if (state2[10] < 0) {
        state2[13] = 1;
      }
      if (state2[10] > 0) {
        state2[13] = 2;
      }
      state2[14] = 0;
    }
    state2[3] = 0;
    this.airborne = true;
    this.frameCount = key;
    heading = 0;

    crashing = false;
    braked = false;
    hasKey = false;
    this.collideCooldown = 0;
  }
   private static final int PLAYER_HALF_HEIGHT = 24;
   private static final int PLAYER_HALF_WIDTH = 8;
   private static final int DEFAULT_MAX_SPEED = 1536;
   private static final int TRICK_SPIN_PHASE2_THRESHOLD = 75;
   private static final int TRICK_SPIN_PHASE3_THRESHOLD = 90;
   private static final int TRICK_SPIN_PHASE4_THRESHOLD = 105;
   private static final int TRICK_SPIN_FRAME_STEP = 8;
   private static String[] db = new String[]{"en", "de", "fr", "es", "it"};
   public static int selection = GameCanvas2.defaultSelection;

   public int pauseTimer;
   public int flickerTimer;

   private boolean[] contactFlags = new boolean[4];
   public boolean[] collected;
   public boolean[] skipped;
   private int[] frameLengths;
   public int animTick = 0;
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
    * This expands a record into one 25-int item per object and passes each to addObject. Row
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
            this.addObject(newItem);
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
   }

    private static String[] scoreNames   = {"SON", "SON", "SON", "SON", "SON"};
    private byte[][]       animFrames    = {{33, 34, 35}, {37, 36}};
    private static final short[][] frameTable = {{0, 120, 0}, {48, 120, 0}, {96, 120, 0}, {96, 120, 1}, {48, 120, 1}};
    public byte            maxTiles      = (byte) tileCount;
    public static Font     bigFont;
    public int             kills;
    public int             phase          = 0;
    public static int[]    audioVolumes = new int[2];

    // Stores an object in a free slot of objectMap (index 24 marks a slot as used);
    // some object kinds are placed from the end of the table.
    private void addObject(int[] obj) {
        // These object kinds are placed from the top of the table downward and never go into slot
        // 0; every other kind uses freeSlot.
        if (obj[1] == 9 || obj[1] == 15 || obj[1] == 48 || obj[1] == 11 || obj[1] == 2 || obj[1] == 79 || 0 == obj[1]
                || 1 == obj[1] || 63 == obj[1] || 64 == obj[1] || 65 == obj[1] || 66 == obj[1] || 67 == obj[1]
                || 68 == obj[1] || 69 == obj[1]) {
            // The loop stops at index 1, so slot 0 is reachable only through the freeSlot path
            // below.
            for (int i = objectMap.length - 1; i > 0; i--) {
                if (objectMap[i][24] == 0) {
                    objectMap[i] = obj;
                    // Index 24 is the in-use flag: 0 means free and 1 means occupied. The object
                    // array itself is stored, so the caller's array gets the flag set as well.
                    objectMap[i][24] = 1;
                    // freeSlot only needs to move when the top-down search filled the very slot it
                    // pointed at.
                    if (freeSlot != i) {
                        lapCount++;
                        return;
                    }
                    lapCount++;
                    for (int j = 0; j < objectMap.length; j++) {
                        if (objectMap[i][24] == 0) {
                            freeSlot = i;
                            return;
                        }
                    }
                    return;
                }
            }
            return;
        }
        // freeSlot can be stale, for example after a top-down placement. In that case a fresh scan
        // from 0 picks the lowest free slot. If the table is full, freeSlot stays put and the
        // occupied slot is overwritten.
        if (objectMap[freeSlot][24] != 0) {
            for (int i = 0; i < objectMap.length; i++) {
                if (objectMap[i][24] == 0) {
                    freeSlot = i;
                    break;
                }
            }
        }
        objectMap[freeSlot] = obj;
        objectMap[freeSlot][24] = 1;
        lapCount++;
        // This advances freeSlot to the lowest free slot for the next call. If none is left, it
        // keeps pointing at the slot just filled.
        for (int i = 0; i < objectMap.length; i++) {
            if (objectMap[i][24] == 0) {
                freeSlot = i;
                return;
            }
        }
    }

    /**
     * Pointing freeSlot at the released slot makes the next ordinary addObject reuse it at once.
     */
    public final void releaseObject(int slot) {
        freeSlot = slot;
        objectMap[slot][24] = 0;
        phase--;
    }

    // Turns the tile under the player (53/54) toward the side it was entered from
    // and, at the right spot on the tile, switches it after a delay.
    private void updateMovement() {
        // playerY works as a tick countdown here. After a tile switch it is set to 60, so no
        // further switch can happen for 60 calls.
        if (playerY-- > 0) {
            return;
        } else {
            boolean rtGoingover = false;

            // Positions are fixed point with 8 fractional bits, so >>8 gives the tile index. For
            // example, x = 0x1A80 gives tile 26.
            int tileX = getPlayerX()>>8;
            int tileY = getPlayerY()>>8;
            if (tileY < 0){
                tileY = 0;
            }

            // The row wraps modulo mapRows, so the map repeats vertically. A negative y was
            // clamped to row 0 just above.
            int tileId = mapTiles[tileY%mapRows][tileX];

            // When moveMode is 0 on tile 53 or 54, the tile is set from the horizontal direction
            // of travel: 53 when the x tile grew, 54 when it shrank.
            if (playerPos[0]>>8 < tileX && moveMode == 0 && (tileId == 53||tileId == 54)){
                mapTiles[tileY%mapRows][tileX] = (byte)53;                
            }
            if (playerPos[0]>>8 > tileX && moveMode == 0 && (tileId == 53||tileId == 54)){
                mapTiles[tileY%mapRows][tileX] = (byte)54;
            }  
            // Tile 53 has low bit 1 and tile 54 has low bit 0, so this bit picks which edge of the
            // tile triggers the switch.
            int directionUD = mapTiles[tileY%mapRows][tileX] & 1;

            if (moveMode == 0 && (tileId == 53||tileId == 54)) rtGoingover = true;
     
            if (rtGoingover 
                && isWalkable(getPlayerX(), getPlayerY())) {

                    // (pos>>4)%16 is the position inside the tile in 16ths. For example, x =
                    // 0x1A80 gives 8. An odd tile switches in the left part (below 9/16), and both
                    // cases require the top 3/16 of the tile.
                    if (
                    directionUD%2 == 1                         
                    && (getPlayerX()>>4)%16 < 9
                    && (getPlayerY()>>4)%16 < 3){
                    // Going from 53 to 54 flips the low bit, so the next switch needs the opposite
                    // edge, 7/16 or more.
                    mapTiles[tileY%mapRows][tileX]++;
                    playerY = 60;
                    } else
                    if(
                    directionUD%2 == 0
                    && (getPlayerX()>>4)%16 >= 7
                    && (getPlayerY()>>4)%16 < 3){
                    mapTiles[tileY%mapRows][tileX]--;
                    playerY = 60;
                }
            }
        }
    }

    public static void drawSprite(int sheet, int sx, int sy, int w, int h,
                                   int anchor, int dx, int dy) {
        drawRegion(graphics, spriteImages[sheet], sx, sy, w, h, anchor,
                              dx, dy, 3, true);
    }

    public static int toCanvasX(int x) {
        return x;
    }

    public static int toCanvasY(int y) {
        return y;
    }

    public static void drawSpriteAt(int sheet, int sx, int sy, int w, int h,
                                     int anchor, int dx, int dy) {
        // audioVolumes[0] and [1] are subtracted as a view offset. drawSprite passes raw
        // coordinates and is not shifted this way.
        drawRegion(graphics, spriteImages[sheet], sx, sy, w, h, anchor,
                              toCanvasY(dx - audioVolumes[0]),
                              toCanvasY(dy - audioVolumes[1]), 3, true);
    }

    public static void drawSpriteScaled(int sheet, int sx, int sy,
                                         int w, int h, int anchor,
                                         int dx, int dy, int yAdj) {
        drawRegion(graphics, spriteImages[sheet], sx, sy, w, h, anchor,
                              toCanvasY(dx - audioVolumes[0]),
                              toCanvasY(dy - audioVolumes[1]), yAdj, true);
    }

    public static void drawSpriteCentered(int sheet, int anchor,
                                           int dx, int dy, int yAdj) {
        drawRegion(graphics, spriteImages[sheet], 0, 0,
                              spriteImages[sheet].getWidth(),
                              spriteImages[sheet].getHeight(), anchor,
                              toCanvasY(dx - audioVolumes[0]),
                              toCanvasY(dy - audioVolumes[1]), yAdj, true);
    }

    public static void drawSpriteOverlay(int sheet, int sx, int sy,
                                          int w, int h, int anchor,
                                          int dx, int dy) {
        drawRegion(graphics, spriteImages[sheet], sx, sy, w, h, anchor,
                              toCanvasY(dx - audioVolumes[0]),
                              toCanvasY(dy - audioVolumes[1]), 20, true);
    }

    public static void drawAnim(int dx, int dy, int set, int frame, int anchor) {
        drawAnimatedTile(dx, dy, set, frame, anchor, 3);
    }

    public static void drawAnimatedTile(int dx, int dy, int set, int frame,
                                          int anchor, int yAdj) {
        // A negative frame draws nothing. Larger frames wrap, so frame 7 in a 3-frame set shows
        // frame 1.
        if (frame < 0) return;

        if (animData[set].length == 0) return;
        int f = frame % animData[set].length;

        // Each frame is {sx, sy, w, h} with an optional fifth entry for an extra y offset. The
        // sprite sheet index equals the set index.
        int sx = animData[set][f][0];
        int sy = animData[set][f][1];
        int w = animData[set][f][2];
        int h = animData[set][f][3];
        int yOffset = 0;
        if (animData[set][f].length > 4)
            yOffset = animData[set][f][4];

        drawRegion(graphics, spriteImages[set], sx, sy, w, h, anchor,
                              toCanvasY(dx - audioVolumes[0]),
                              toCanvasY(dy - audioVolumes[1]) + yOffset, yAdj, true);
    }

    /**
     * The parameter named flip is passed as the drawRegion transform and anchor as the anchor.
     * When iv is true, bandHeight is added to dy; otherwise offsetY is added. A null image is
     * skipped, and exceptions are swallowed, so a bad region draws nothing.
     */
    public static void drawRegion(Graphics g, Image img, int sx, int sy,
                                   int w, int h, int flip, int dx, int dy,
                                   int anchor, boolean iv) {
        try {
            if (img == null) return;
            g.drawRegion(img, sx, sy, w, h, flip, dx,
                         (iv ? dy + bandHeight : dy + offsetY), anchor);
        } catch (Exception e) {
        }
    }

    /**
     * The lock is held only while clearing. The gc request comes after the loop so the cleared
     * images can be reclaimed.
     */
    private static void releaseImages(Image[] images) {
        synchronized (images) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
        }
        System.gc();
    }

    /**
     * Case 3 doubles maxSpeed (1536 to 3072) and accel (12 to 24) for 1200 ticks of bonusTimer.
     */
    public final void handleAction(int action) {
        switch (action) {
            case 2:
                attemptsLeft++;
                sceneController.playTrack(7, 1, false);
                return;
            case 3:
                bonusTimer = 1200;
                maxSpeed = 3072;
                accel = 24;
                return;
            case 4:
                hintTimer = 1;
                return;
            case 5:
                countdown3 = 1200;
                sceneController.playTrack(6, -1, false);
                return;
            case 6:
                // Case 6 falls through to default, which only returns.
                countdown += 10;
            default:
                return;
        }
    }

    public static int collideBox(int ax, int ay, int aw, int ah, int bx, int by) {
        // The player's current and previous positions are both raised by 12 and use a 12 by 12
        // half-size box.
        return collideRect(getPlayerX(), (getPlayerY() - 12), playerPos[0], (playerPos[1] - 12), 12, 12, ax, ay, aw, ah, bx, by);
    }

    // Returns the side the first box came in from: 0 above, 1 left, 2 right,
    // 3 below, 4 overlapping, -1 no contact.
    public static int collideRect(int ax, int ay, int aw, int ah,
                                  int awr, int ahr,
                                  int bx, int by, int bw, int bh,
                                  int bwr, int bhr) {
         // While disabled or hasExtraLife is set, collision is never reported.
         if (disabled || hasExtraLife) return -1;

        // ah and aw are the previous position. The side is chosen from where the box was before it
        // moved into contact.
        if (ah + ahr <= bh - bhr && ay + ahr >= by - bhr
                && ax + awr >= bx - bwr && ax - awr <= bx + bwr) {
            if (ax + awr > bx - bwr && ax - awr < bx + bwr) {
                return 0;
            }
            return -1;
        }
        if (aw + awr <= bw - bwr && ax + awr >= bx - bwr
                && ay + ahr >= by - bhr && ay - ahr <= by + bhr) {
            return 1;
        }
        if (aw - awr >= bw + bwr && ax - awr <= bx + bwr
                && ay + ahr >= by - bhr && ay - ahr <= by + bhr) {
            return 2;
        }
        if (ah - ahr >= bh + bhr && ay - ahr <= by + bhr
                && ax + awr >= bx - bwr && ax - awr <= bx + bwr) {
            return 3;
        }
        if (ax + awr >= bx - bwr && ax - awr <= bx + bwr
                && ay + ahr >= by - bhr && ay - ahr <= by + bhr) {
            return 4;
        }
        return -1;
    }

    public final void setCursor(int x, int y) {
        bonusCount = y;
        cursorX = x;
    }

    public final void markReady() {
        buttonHeld[3] = true;
        if (state2[5] < 0) {
            state2[5] = 0;
        }
    }

    public static int collideRotated(int abs1, int ord1, int start2,
                                      int end2, int abs2, int end3) {
         if (disabled || hasExtraLife) return -1;

        // The heading is turned into an angle d = (540 - heading) % 360. For example, heading 90
        // gives 450 % 360 = 90. A heading above 540 gives a negative value, which is clamped to 0.
        int d = 540 - heading;
        d = d % 360;
        if (0 > d) {
            d = 0;
        }
        int V = 12;
        // The probe reaches 12 units while boosting or flagN is set, and 18 units otherwise.
        if (boosting || flagN) {
            V = 12;
        } else {
            V = 18;
        }
        // The player box is shifted by sin(d)*V/100 and -cos(d)*V/100, so the test is made at a
        // point ahead along the heading.
        int xd = GameCanvas2.sin(d) * V / 100;
        int yd = -GameCanvas2.cos(d) * V / 100;
        int y1 = getPlayerX() + xd;
        int x2 = getPlayerY() + yd;
        int y2 = playerPos[0] + xd;
        int x1 = playerPos[1] + yd;
        if (x1 + V <= end2 - end3 && x2 + V >= ord1 - end3
                && y1 + 12 >= abs1 - abs2 && y1 - 12 <= abs1 + abs2) {
            return 0;
        }
        if (y2 + 12 <= start2 - abs2 && y1 + 12 >= abs1 - abs2
                && x2 + V >= ord1 - end3 && x2 - V <= ord1 + end3) {
            return 1;
        }
        if (y2 - 12 >= start2 + abs2 && y1 - 12 <= abs1 + abs2
                && x2 + V >= ord1 - end3 && x2 - V <= ord1 + end3) {
            return 2;
        }
        if (x1 - V >= end2 + end3 && x2 - V <= ord1 + end3
                && y1 + 12 >= abs1 - abs2 && y1 - 12 <= abs1 + abs2) {
            return 3;
        }
        if (y1 + 12 >= abs1 - abs2 && y1 - 12 <= abs1 + abs2
                && x2 + V >= ord1 - end3 && x2 - V <= ord1 + end3) {
            return 4;
        }
        return -1;
    }

    public static int collideAligned(int cAbs1, int cOrd1, int start2,
                                      int end2, int abs2, int end3) {
         if (disabled || hasExtraLife) return -1;

        // V is 12 while boosting and 16 otherwise. The box is moved V units up with no x shift.
        int V = 12;
        if (boosting) {
            V = 12;
        } else {
            V = 16;
        }
        int x2 = -V;
        int y1 = getPlayerX() + 0;
        int x1 = getPlayerY() + x2;
        int y2 = playerPos[0] + 0;
        int x3 = playerPos[1] + x2;
        if (x3 + V <= end2 - end3 && x1 + V >= cOrd1 - end3
                && y1 + 12 >= cAbs1 - abs2 && y1 - 12 <= cAbs1 + abs2) {
            return 0;
        }
        if (y2 + 12 <= start2 - abs2 && y1 + 12 >= cAbs1 - abs2
                && x1 + V >= cOrd1 - end3 && x1 - V <= cOrd1 + end3) {
            return 1;
        }
        if (y2 - 12 >= start2 + abs2 && y1 - 12 <= cAbs1 + abs2
                && x1 + V >= cOrd1 - end3 && x1 - V <= cOrd1 + end3) {
            return 2;
        }
        if (x3 - V >= end2 + end3 && x1 - V <= cOrd1 + end3
                && y1 + 12 >= cAbs1 - abs2 && y1 - 12 <= cAbs1 + abs2) {
            return 3;
        }
        if (y1 + 12 >= cAbs1 - abs2 && y1 - 12 <= cAbs1 + abs2
                && x1 + V >= cOrd1 - end3 && x1 - V <= cOrd1 + end3) {
            return 4;
        }
        return -1;
    }

    // On false, goes to state 9 when the score beats a table entry, otherwise to phase 3.
    private void restart(boolean resetProgress) {
        // A full reset gives 3 attempts and clears the score counters before startGame runs.
        if (resetProgress) {
            this.attemptsLeft = 3;
            this.elapsed = 0;
            this.counter = 0;
            startGame();
            this.combo = 0;
            this.cooldown = 0;
            this.levelTicks = 0;
            this.bossTimer = 0;
            this.finishTrigger = false;
            return;
        }
        // The comparison is strict, so a score equal to a table entry does not reach state 9.
        for (int i = 0; i < scoreValues.length; i++) {
            if (scoreValues[i] < this.elapsed) {
                this.state = 9;
                this.dirty = true;
                return;
            }
        }
        changePhase(3);
    }

    public static Vector wrapText(String text) {
        return wrapLines(text, viewWidth);
    }

    // Splits text into lines at spaces; '~' forces a line break.
    public static Vector wrapLines(String text, int width) {
        int pos = 0;
        Vector result = new Vector();
        // Each pass emits one line and moves pos past its separator character, so a space or '~'
        // at a break never starts the next line.
        while (pos < text.length()) {
            String remaining = text.substring(pos);
            int breakIdx = 0;
            int checkIdx = 0;
            while (true) {
                // 32 pixels of the width are kept as a margin. With width 176, a line must measure
                // under 144 pixels.
                if (textWidth(remaining, checkIdx) < width - 32) {
                    breakIdx = checkIdx;
                    checkIdx = findBreak(remaining, checkIdx + 1);
                    if (checkIdx == -1) {
                        checkIdx = remaining.length();
                        if (breakIdx != 0) {
                            if (textWidth(remaining, checkIdx) >= width - 32) {
                                continue;
                            }
                            // The whole rest fits, so it is emitted as one line.
                            breakIdx = 0;
                        }
                    } else {
                        // A '~' ends the line even when more text would fit.
                        if (remaining.charAt(checkIdx) != '~') {
                            continue;
                        }
                        breakIdx = 0;
                    }
                }
                // breakIdx 0 means no earlier break fitted, so the line is cut at checkIdx even if
                // it overflows.
                if (breakIdx == 0) {
                    result.addElement(remaining.substring(0, checkIdx));
                    pos += checkIdx + 1;
                    break;
                }
                result.addElement(remaining.substring(0, breakIdx));
                pos += breakIdx + 1;
                break;
            }
        }
        return result;
    }

    private static int findBreak(String text, int start) {
        int idx = start;
        while (idx < text.length()) {
            char ch = text.charAt(idx);
            if (ch == ' ' || ch == '~') {
                return idx;
            }
            idx++;
        }
        return -1;
    }

    private static int textWidth(String text, int endIdx) {
        return bigFont.substringWidth(text, 0, endIdx);
    }

    public final void changePhase(int newPhase) {
        this.dirty = true;
        // Every phase change marks the screen dirty, sets idleTimer to 10 and puts state back to
        // 1.
        this.idleTimer = 10;
        initScreen(false);
        this.screenState = (byte) newPhase;
        this.state = 1;
    }
    private boolean[] flags = new boolean[10];

    static {
        viewWidth = canvasWidth;
    }
    public String currentText;
    public byte savedMenuCursor;
    public byte animFrame2;
    private boolean needsRedraw;
    public int anchorX;
    public static final int[][] actPalettes;
    private int introFrame;
    public byte difficultyLevel = 0;
    public String[] lines = null;
    public boolean autoAdvance;
    public int nextState = 3;

    /**
     * Advances the menu and splash state machine by one frame, driven by screenState and the key
     * latches in keyStates. Only keys 5 and 6 are cleared unconditionally at the end; keys 0 to 9
     * are debounced by the loop below, and key 10 is never cleared here.
     */
    public final void update() {
        dirty = true;

        // A key that stays held is consumed after its first frame
        int state;
        // Only indexes 0 to 9 take part in this edge detection; keyStates[10] stays
        // level-triggered. flags[i] remembers that key i was seen the frame before.
        for (state = 0; state < 10; ++state) {
            if (flags[state]) {
                if (this.keyStates[state]) {
                    this.keyStates[state] = false;
                } else {
                    flags[state] = false;
                }
            } else {
                flags[state] = this.keyStates[state];
            }
        }

        if (needsRedraw) {
            needsRedraw = false;
        }

        // Wraps 0 to 23, so any caller dividing animFrame2 into phases must use a divisor of 24.
        animFrame2 = (byte) ((animFrame2 + 1) % 24);
        switch (screenState) {
            // Splash chain: state 0 goes to 11, then 27, then 1, then initScreen; each step waits
            // until introFrame passes 150, so it lasts 151 frames.
            case 0:
                ++introFrame;
                if (introFrame > 150) {
                    introFrame = 0;
                    screenState = 11;
                    braking = true;
                }
                break;
            case 1:
                ++introFrame;
                if (introFrame > 150) {
                    introFrame = 0;
                    initScreen(false);
                }
                break;
            case 3:
                if (autoAdvance) {
                    // The title screen plays 12 animation steps, one per frame once introFrame
                    // passes 10; after that introFrame just cycles 0 to 9.
                    if (animFrame3 < 12) {
                        ++introFrame;
                        if (introFrame > 10) {
                            ++animFrame3;
                        }
                    } else {
                        introFrame = (byte) ((introFrame + 1) % 10);
                    }
                }

                // Key 10 is not debounced, so it is checked only after the intro animation has
                // reached its last step.
                if (animFrame3 >= 12 && this.keyStates[10]) {
                    screenState = 4;
                    resetFrameTimer();
                    menuCursor = 0;
                    // menuCursor is the highlighted menu slot; menuIdMap and effectIds are parallel
                    // and share the same index, so both must keep tileCount entries. For example
                    // slot 0 selects text id 13 and label texts[2].
                    selectText(menuIdMap[menuCursor]);
                    currentText = texts[effectIds[menuCursor]];
                    setHelpText(2);
                }

                if (this.keyStates[6]) {
                    screenState = 14;
                    menuCursor = 1;
                }
                break;
            case 4:
                if (autoAdvance) {
                    introFrame = (byte) ((introFrame + 1) % 5);
                }

                if (this.keyStates[4]) {
                    ++menuCursor;
                    // Wraps around within 0 to maxTiles-1. maxTiles equals effectIds.length (8),
                    // so moving right from slot 7 returns to slot 0.
                    if (menuCursor == maxTiles) {
                        menuCursor = 0;
                    }

                    selectText(menuIdMap[menuCursor]);
                    currentText = texts[effectIds[menuCursor]];
                }

                if (this.keyStates[3]) {
                    --menuCursor;
                    if (menuCursor < 0) {
                        menuCursor = (byte) (maxTiles - 1);
                    }

                    selectText(menuIdMap[menuCursor]);
                    currentText = texts[effectIds[menuCursor]];
                }

                if (this.keyStates[0]) {
                    // Remembers the chosen slot so that sub-screens can return the cursor to it on
                    // back.
                    savedMenuCursor = menuCursor;
                    // Menu items are identified by comparing the displayed label with texts
                    // entries, so two menu entries with equal text would be indistinguishable.
                    if (currentText.equals(texts[3])) {
                        menuCursor = 0;
                        // confirmQuit either diverts to confirmation state 28 and returns true, or
                        // clears nothing and falls through.
                        if (confirmQuit()) {
                            return;
                        }
                        if (fadeMode == 0 && difficulty3 == 9) {
                            clearActionFlags();
                            braking = true;
                            attemptsLeft = 3;
                            collectCount = 0;
                            elapsed = 0;
                            // The saved progress level and the difficulty are reset only when
                            // frameAccum is not positive.
                            if (frameAccum <= 0) {
                                fadeMode = 0;
                                difficulty = 0;
                            }

                            livesRemaining = 0;
                            // actTilesets and actPalettes are indexed [livesRemaining][difficulty];
                            // livesRemaining is 0 on a new game.
                            moveMode = actTilesets[livesRemaining][difficulty];
                            levelIndex = actPalettes[livesRemaining][difficulty];
                            levelReady = true;
                            startGame();
                        } else {
                            setHelpText(1);
                            menuCursor = 1;
                            selectText(52 + menuCursor);
                            screenState = 9;
                        }
                        // This block also runs after either branch above, so startGame can run
                        // twice; on the else path it overrides the move to state 9.
                        clearActionFlags();
                        braking = true;
                        attemptsLeft = charaType;
                        elapsed = 0;
                        livesRemaining = 0;
                        moveMode = actTilesets[livesRemaining][difficulty];
                        levelIndex = actPalettes[livesRemaining][difficulty];
                        levelReady = true;
                        startGame();
                        return;
                    } else if (currentText.equals(texts[5])) {
                        menuCursor = 0;
                        scrollOffset2 = 0;
                        screenState = 10;
                        spriteImages[36] = loadImage("/save.png");
                        spriteImages[42] = loadImage("/item.png");
                        spriteImages[151] = loadImage("/player.png");
                        spriteImages[85] = loadImage("/awa.png");
                        spriteImages[104] = loadImage("/objawa.png");
                        helpLines = new Vector();
                        needsRedraw = true;
                        canScrollDown = false;
                        bigFont = Font.getFont(64, 0, 0);
                        setHelpText(1);
                    } else if (!currentText.equals(texts[108]) && !currentText.equals(texts[106])) {
                        if (currentText.equals(texts[6])) {
                            scrollOffset2 = 0;
                            setHelpText(1);
                            screenState = 5;
                        } else if (currentText.equals(texts[7])) {
                            menuCursor = 0;
                            screenState = 8;
                            selectText(54 + menuCursor);
                            setHelpText(1);
                            needsRedraw = true;
                        } else if (currentText.equals(texts[8])) {
                            menuCursor = 0;
                            scrollOffset2 = 0;
                            canScrollDown = false;
                            screenState = 12;
                            needsRedraw = true;
                            setHelpText(1);
                        } else if (currentText.equals(texts[2])) {
                            openPlatformUrl();
                        }
                    } else if (difficultyLevel == 2 || difficultyLevel == 4) {
                        screenState = 24;
                        bigFont = Font.getFont(64, 0, 0);
                        setHelpText(7);
                        Vector list = wrapText(texts[109]);
                        // Copies the wrapped lines into an array for drawing; airTimer bounds the
                        // page cursor on screen 24.
                        lines = new String[list.size()];
                        list.copyInto(lines);
                        needsRedraw = true;
                    } else {
                        System.out.println(new StringBuffer().append("here B").append(screenState).toString());
                        openPlatformUrl();
                    }
                }

                if (this.keyStates[6]) {
                    setHelpText(0);
                    screenState = 3;
                    // Back from the main menu restores the title screen and replays track 9.
                    sceneController.playTrack(9, 1, false);
                    return;
                }
                advanceScroll();
                break;
            case 5:
                if (this.keyStates[6]) {
                    screenState = 4;
                    setHelpText(2);
                    menuCursor = savedMenuCursor;
                    selectText(menuIdMap[menuCursor]);
                    currentText = texts[effectIds[menuCursor]];
                } else if (this.keyStates[9]) {
                    menuCursor = 1;
                    screenState = 6;
                }

                if (this.keyStates[2] && scrollOffset2 > 0) {
                    --scrollOffset2;
                    needsRedraw = true;
                }

                if (this.keyStates[1] && canScrollDown) {
                    ++scrollOffset2;
                    needsRedraw = true;
                }
                break;
            case 6:
                if (this.keyStates[6]) {
                    screenState = 5;
                } else if (this.keyStates[2] || this.keyStates[1]) {
                    // The up and down keys toggle a two-option yes/no cursor; 0 means yes.
                    menuCursor = (byte) ((menuCursor + 1) % 2);
                } else if (this.keyStates[0]) {
                    screenState = 5;
                    if (menuCursor == 0) {
                        // Resets the high-score tables to zeros and blank names, then persists
                        // them before showing confirmation screen 7.
                        scoreValues = new int[5];
                        highScoreLevels = new int[5];
                        highScoreNames = new String[]{"   ", "   ", "   ", "   ", "   "};
                        saveHighScores();
                        screenState = 7;
                    }
                }
                break;
            case 7:
                if (this.keyStates[6] || this.keyStates[0]) {
                    screenState = 5;
                }
                break;
            case 8:
                if (this.keyStates[6]) {
                    screenState = 4;
                    setHelpText(2);
                    menuCursor = savedMenuCursor;
                    selectText(menuIdMap[menuCursor]);
                    currentText = texts[effectIds[menuCursor]];
                    saveSettings();
                } else if (this.keyStates[2]) {
                    --menuCursor;
                    if (menuCursor < 0) {
                        // Cursor over the two settings rows, 0 and 1, wrapping in both directions.
                        menuCursor = 1;
                    }

                    selectText(54 + menuCursor);
                    needsRedraw = true;
                } else if (this.keyStates[1]) {
                    menuCursor = (byte) ((menuCursor + 1) % 2);
                    selectText(54 + menuCursor);
                    needsRedraw = true;
                } else if (this.keyStates[4]) {
                    if (menuCursor == 0) {
                        // settings[0] cycles through 0 to 2; settings[1] is a sound on/off flag, 0
                        // or 1.
                        settings[0] = (byte) ((settings[0] + 1) % 3);
                    } else if (menuCursor == 1) {
                        settings[1] = (byte) ((settings[1] + 1) % 2);
                        // When sound is switched on, the new flag is applied first and then track
                        // 19 starts, so the track is audible.
                        sceneController.setSoundFlags(settings[1]);
                        if (settings[1] == 1) {
                            sceneController.playTrack(19, 1, true);
                        }
                    }

                    needsRedraw = true;
                } else if (this.keyStates[3]) {
                    // Decrements whichever row is selected; an underflow wraps to that row's
                    // maximum. Decrementing sound from 1 to 0 turns sound off.
                    --settings[menuCursor];
                    if (settings[menuCursor] < 0) {
                        if (menuCursor == 0) {
                            settings[0] = 2;
                        } else if (menuCursor == 1) {
                            settings[1] = 1;
                            sceneController.setSoundFlags(1);
                            sceneController.playTrack(19, 1, true);
                        }
                    } else if (menuCursor == 1) {
                        sceneController.setSoundFlags(0);
                    }

                    needsRedraw = true;
                }

                advanceScroll();
                break;
            case 9:
                if (this.keyStates[6]) {
                    screenState = 4;
                    menuCursor = savedMenuCursor;
                    selectText(menuIdMap[menuCursor]);
                    currentText = texts[effectIds[menuCursor]];
                    setHelpText(2);
                } else if (!this.keyStates[2] && !this.keyStates[1]) {
                    if (this.keyStates[0]) {
                        // Option 0 starts fresh from stage 0. Option 1 continues, decoding
                        // fadeMode as stage*3 + difficulty; for example fadeMode 7 gives stage 2,
                        // difficulty 1.
                        if (menuCursor == 0) {
                            clearActionFlags();
                            braking = true;
                            releaseImages(hudImages2);
                            attemptsLeft = 3;
                            collectCount = 0;
                            elapsed = 0;
                            fadeMode = 0;
                            livesRemaining = 0;
                            difficulty = 0;
                            moveMode = actTilesets[livesRemaining][difficulty];
                            levelIndex = actPalettes[livesRemaining][difficulty];
                            levelReady = true;
                            startGame();
                        } else if (menuCursor == 1) {
                            clearActionFlags();
                            braking = true;
                            releaseImages(hudImages2);
                            attemptsLeft = charaType;
                            // Continue restores the saved score and the character's attempt count
                            // rather than 3.
                            elapsed = lastScore;
                            livesRemaining = fadeMode / 3;
                            difficulty = fadeMode % 3;
                            moveMode = actTilesets[livesRemaining][difficulty];
                            levelIndex = actPalettes[livesRemaining][difficulty];
                            levelReady = true;
                            startGame();
                        }
                    }
                } else {
                    menuCursor = (byte) ((menuCursor + 1) % 2);
                    selectText(52 + menuCursor);
                }

                advanceScroll();
                break;
            case 10:
                if (this.keyStates[4] && menuCursor < 25) {
                    ++menuCursor;
                    // Pages 23 and 24 are skipped in both directions, so the help page index runs
                    // over 0 to 22 and 25.
                    if (menuCursor == 23 || menuCursor == 24) {
                        menuCursor = 25;
                    }

                    scrollOffset2 = 0;
                    needsRedraw = true;
                }

                if (this.keyStates[3] && menuCursor > 0) {
                    --menuCursor;
                    if (menuCursor == 23 || menuCursor == 24) {
                        menuCursor = 22;
                    }

                    scrollOffset2 = 0;
                    needsRedraw = true;
                }

                if (this.keyStates[2] && scrollOffset2 > 0) {
                    --scrollOffset2;
                    needsRedraw = true;
                }

                if (this.keyStates[1] && canScrollDown) {
                    ++scrollOffset2;
                    needsRedraw = true;
                }

                if (this.keyStates[6]) {
                    menuCursor = savedMenuCursor;
                    selectText(menuIdMap[menuCursor]);
                    currentText = texts[effectIds[menuCursor]];
                    screenState = 4;
                    // Releases two of the images loaded on entry to the help screen; the other
                    // three stay cached.
                    spriteImages[36] = null;
                    spriteImages[42] = null;
                    setHelpText(2);
                }

                // The help body is rewrapped every frame from altTexts at odd index 1 + 2*page;
                // page 25 reads index 51.
                helpLines = wrapText(altTexts[1 + menuCursor * 2]);
                break;
            case 11:
                ++introFrame;
                if (introFrame > 150) {
                    introFrame = 0;
                    // Loads the image shown during splash state 27.
                    hudImages2[3] = loadImage("/operator.png");
                    screenState = 27;
                    braking = true;
                }
                break;
            case 12:
                if (this.keyStates[4] && menuCursor < 5) {
                    scrollOffset2 = 0;
                    ++menuCursor;
                    needsRedraw = true;
                }

                if (this.keyStates[3] && menuCursor > 0) {
                    scrollOffset2 = 0;
                    --menuCursor;
                    needsRedraw = true;
                }

                if (this.keyStates[2] && scrollOffset2 > 0) {
                    --scrollOffset2;
                    needsRedraw = true;
                }

                if (this.keyStates[1] && canScrollDown) {
                    ++scrollOffset2;
                    needsRedraw = true;
                }

                if (this.keyStates[6]) {
                    menuCursor = savedMenuCursor;
                    selectText(menuIdMap[menuCursor]);
                    currentText = texts[effectIds[menuCursor]];
                    screenState = 4;
                    setHelpText(2);
                }
                break;
            case 14:
                dirty = true;
                // Clamps any cursor value left by the previous screen into the yes/no range.
                menuCursor = (byte) (menuCursor % 2);
                if (!this.keyStates[2] && !this.keyStates[1]) {
                    if (this.keyStates[0]) {
                        if (menuCursor == 0) {
                            // Yes on the exit dialog stops audio before the MIDlet reports that it
                            // is destroyed.
                            sceneController.stop();
                            midlet.notifyDestroyed();
                        } else if (finished) {
                            resetState(false);
                        } else {
                            screenState = 3;
                            sceneController.playTrack(9, 1, false);
                        }
                    } else if (this.keyStates[6]) {
                        screenState = 3;
                        sceneController.playTrack(9, 1, false);
                        if (finished) {
                            resetState(false);
                        }
                    }
                } else {
                    menuCursor = (byte) ((menuCursor + 1) % 2);
                }
                break;
            case 18:
                if (autoAdvance) {
                    initScreen(false);
                    // Once the auto-advance condition holds, initialisation is followed by a jump
                    // to the pending nextState.
                    screenState = (byte) nextState;
                }
                break;
            case 24:
                if (this.keyStates[6]) {
                    screenState = 4;
                    setHelpText(2);
                    menuCursor = savedMenuCursor;
                    selectText(menuIdMap[menuCursor]);
                    currentText = texts[effectIds[menuCursor]];
                }

                if (this.keyStates[3]) {
                    --menuCursor;
                    if (menuCursor < 0) {
                        menuCursor = 0;
                    }
                }

                if (this.keyStates[4]) {
                    ++menuCursor;
                    // Clamps the page to 0..airTimer-1; with airTimer 0 the cursor would become
                    // -1.
                    if (menuCursor >= airTimer) {
                        menuCursor = (byte) (airTimer - 1);
                    }
                }
                break;
            case 27:
                ++introFrame;
                if (introFrame > 150) {
                    introFrame = 0;
                    screenState = 1;
                    braking = true;
                }
                break;
            case 28:
                // From confirmation state 28, key 5 starts a new game with the character's attempt
                // count.
                if (this.keyStates[5]) {
                    clearActionFlags();
                    braking = true;
                    attemptsLeft = charaType;
                    elapsed = 0;
                    livesRemaining = 0;
                    moveMode = actTilesets[livesRemaining][difficulty];
                    levelIndex = actPalettes[livesRemaining][difficulty];
                    levelReady = true;
                    startGame();
                } else if (this.keyStates[6]) {
                    screenState = 4;
                    setHelpText(2);
                    menuCursor = savedMenuCursor;
                    selectText(menuIdMap[menuCursor]);
                    currentText = texts[effectIds[menuCursor]];
                }
                break;
            default:
                break;
        }

        // Keys 5 and 6 are consumed every frame whether or not the current state used them.
        this.keyStates[5] = false;
        this.keyStates[6] = false;
    }

    /**
     * On the first call this moves to confirmation state 28 and returns true so the caller stops.
     * It never clears firstRun, so every call takes this branch unless firstRun is set false
     * elsewhere.
     */
    public final boolean confirmQuit() {
        if (firstRun) {
            screenState = 28;
            bigFont = Font.getFont(64, 0, 0);
            setHelpText(11);
            return true;
        } else {
            firstRun = true;
            return false;
        }
    }
    private byte[][] optionValueTextIds = {{33, 34, 35}, {37, 36}};
    private static final short[][] animFrameTable = {{0, 120, 0}, {48, 120, 0}, {96, 120, 0}, {96, 120, 1}, {48, 120, 1}};
    private Vector helpLines;
    private int scrollOffset;
    public int gameValue;
    public int gameStep;
    public int gameStage;
    public int fallTimer;
    private int introTimer;
    public byte loadStatus = 0;
    public String[] messageLines = null;
    public int messagePageCount = 0;
    public byte blinkCounter = 0;
    public boolean blinkVisible = true;


    private static int sequenceCounter;

    /**
     * Paints the screen that belongs to the current screen state.
     */
    public final void paintScreen() {
        int index = 0;
        switch (screenState) {
            case 0:
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, screenWidth, canvasHeight);
                graphics.drawImage(hudImages2[0], screenWidth >> 1, offsetY + (menuAreaHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                if (introTimer < 30) {
                    // two curtains slide apart, each edged by a few vertical lines
                    int edge = screenWidth * introTimer / 30;
                    // Left panel spans [edge - screenWidth - 10, edge - 10), leaving a 20-pixel
                    // gap between the two panels that the line groups below fill in.
                    graphics.fillRect(edge - screenWidth - 10, bandHeight, screenWidth, viewHeight);
                    graphics.fillRect(edge + 10, bandHeight, screenWidth, viewHeight);
                    // leftX is edge - 11, so its lines land at edge - 9 .. edge - 3, inside the
                    // gap next to the left panel.
                    int leftX = edge - 11;
                    graphics.drawLine(leftX + 2, 0, leftX + 2, canvasHeight);
                    graphics.drawLine(leftX + 3, 0, leftX + 3, canvasHeight);
                    graphics.drawLine(leftX + 5, 0, leftX + 5, canvasHeight);
                    graphics.drawLine(leftX + 8, 0, leftX + 8, canvasHeight);
                    // rightX is edge + 10, so its lines land at edge + 2 .. edge + 8, mirroring
                    // the left group around edge.
                    int rightX = edge + 10;
                    graphics.drawLine(rightX - 2, 0, rightX - 2, canvasHeight);
                    graphics.drawLine(rightX - 3, 0, rightX - 3, canvasHeight);
                    graphics.drawLine(rightX - 5, 0, rightX - 5, canvasHeight);
                    graphics.drawLine(rightX - 8, 0, rightX - 8, canvasHeight);
                    return;
                }
                return;
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, canvasHeight);
                graphics.drawImage(hudImages2[1], screenWidth >> 1, offsetY + (menuAreaHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 3:
                {
                    drawBackdrop(true, false);
                    drawLogoAnimation();
                    refreshSoftKeys();
                    int lineY = bandHeight + viewHeight;
                    if (animFrame3 >= 12) {
                        drawText(texts[0], screenWidth >> 1, lineY, 0xFFFFFF, 0);
                        return;
                    }
                    return;
                }
            case 4:
                {
                    drawBackdrop(true, false);
                    drawLogoAnimation();
                    refreshSoftKeys();
                    int lineY = bandHeight + viewHeight;
                    if (frameAccum > 0) {
                        // Once frameAccum is positive, entry 2 is permanently replaced by
                        // texts[72]; the swap is not undone when frameAccum falls back.
                        texts[2] = texts[72];
                    }
                    if ((loadStatus == 2 || loadStatus == 1) && menuCursor == 3) {
                        int step = 0;
                        blinkCounter++;
                        if (blinkCounter > 3) {
                            blinkCounter = 0;
                            blinkVisible = !blinkVisible;
                        }
                        if (blinkVisible) {
                            drawText(currentText, screenWidth >> 1, lineY, 0xFFFFFF, 0xFA0A0A);
                        }
                        // blinkCounter++ here adds a second step per frame, so the text is redrawn
                        // on two of every three calls on top of the blink toggled above.
                        if ((loadStatus == 2 || loadStatus == 1) && menuCursor == 3 && blinkCounter++ % 3 != 0) {
                            drawText(currentText, screenWidth >> 1, lineY, 0xFFFFFF, 0xFA0A0A);
                        }
                    } else {
                        drawText(currentText, screenWidth >> 1, lineY, 0xFFFFFF, 0xFA0A0A);
                    }
                    // The entry equal to texts[4] is drawn again in blue over the red version.
                    if (currentText.equals(texts[4])) {
                        drawText(currentText, screenWidth >> 1, lineY, 0x2273FB, 0x064294);
                    }
                    graphics.drawImage(hudImages2[1], screenWidth - 5, lineY + (fontHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                    graphics.drawImage(hudImages2[2], 2, lineY + (fontHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                    drawTitle(currentText2, true);
                    return;
                }
            case 5:
                {
                    int height = graphics.getFont().getHeight();
                    drawBackdrop(true, true);
                    refreshSoftKeys();
                    graphics.setColor(0xFFFFFF);
                    canScrollDown = false;
                    // Rows start at scrollOffset2, so the first visible row is always drawn at
                    // offsetY + 42 whatever the scroll position.
                    for (int row = scrollOffset2; row < 5; row++) {
                        // A row is drawn only if its bottom stays above the soft-key band; any row
                        // that does not fit sets canScrollDown so the down arrow appears.
                        if (offsetY + 42 + height * (row - scrollOffset2) + fontHeight < bandHeight + viewHeight) {
                            graphics.drawString(new StringBuffer().append("").append(row + 1).append(" ").append(highScoreNames[row])
                                    .append(" ").append(scoreValues[row]).toString(), 6, offsetY + 42 + height * (row - scrollOffset2), Graphics.TOP | Graphics.LEFT);
                            // highScoreLevels holds offsets 0..2 into texts, so the label comes
                            // from texts[33]..texts[35].
                            graphics.drawString(texts[33 + highScoreLevels[row]], screenWidth - 6, offsetY + 42 + height * (row - scrollOffset2), Graphics.TOP | Graphics.RIGHT);
                        } else {
                            canScrollDown = true;
                        }
                    }
                    if (scrollOffset2 > 0) {
                        drawRegion(graphics, hudImages2[1], 0, 0, hudImages2[1].getWidth(), hudImages2[1].getHeight(), dirOrder[3], screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP, true);
                    }
                    if (canScrollDown) {
                        drawRegion(graphics, hudImages2[1], 0, 0, hudImages2[1].getWidth(), hudImages2[1].getHeight(), dirOrder[1], screenWidth >> 1,
                                viewHeight - hudImages2[1].getHeight(), Graphics.HCENTER | Graphics.TOP, true);
                    }
                    int lineY = bandHeight + viewHeight;
                    drawTitle(texts[6], false);
                    drawText(texts[22], screenWidth >> 1, lineY, 0xFFFFFF, 0);
                    return;
                }
            case 6:
                drawBackdrop(true, true);
                refreshSoftKeys();
                graphics.setColor(0xFFFFFF);
                drawTitle(texts[23], false);
                drawMenuItem(texts[26], 2, 0, menuCursor == 0);
                drawMenuItem(texts[27], 2, 1, menuCursor == 1);
                return;
            case 7:
                drawBackdrop(true, true);
                refreshSoftKeys();
                graphics.setColor(0xFFFFFF);
                graphics.drawString(texts[28], screenWidth >> 1, offsetY + (menuAreaHeight >> 1) - 25, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(texts[29], screenWidth >> 1, offsetY + (menuAreaHeight >> 1) + 2, Graphics.HCENTER | Graphics.TOP);
                return;
            case 8:
                {
                    drawBackdrop(true, true);
                    graphics.setColor(0xFFFFFF);
                    int[] widths = new int[3];
                    int arrowWidth = hudImages2[1].getWidth();
                    hudImages2[2].getWidth();
                    int valueX = canvasWidth - arrowWidth;
                    // settings[1] is clamped to 1 because optionValueTextIds[1] has only two entries; a
                    // larger value would index past its end.
                    if (settings[1] > 1) {
                        settings[1] = 1;
                    }
                    for (int row = 0; row < optionValueTextIds.length; row++) {
                        // Widths are measured before drawing so the left marker can be placed just
                        // outside the right-aligned value of the selected row.
                        widths[row] = graphics.getFont().stringWidth(texts[optionValueTextIds[row][settings[row]]]);
                        graphics.drawString(texts[30 + row], 11, bandHeight + 4 + row * 22, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString(texts[optionValueTextIds[row][settings[row]]], valueX, bandHeight + 4 + row * 22, Graphics.TOP | Graphics.RIGHT);
                    }
                    // Rows are 22 pixels apart starting at bandHeight + 4; the +14 centres the
                    // markers vertically on row menuCursor.
                    graphics.drawImage(hudImages2[1], valueX + arrowWidth, bandHeight + menuCursor * 22 + 14, Graphics.VCENTER | Graphics.RIGHT);
                    graphics.getFont().stringWidth(texts[optionValueTextIds[menuCursor][settings[menuCursor]]]);
                    // The left marker sits 4 pixels left of the selected value, which ends at
                    // valueX because it is drawn right-aligned.
                    graphics.drawImage(hudImages2[2], valueX - widths[menuCursor] - 4, bandHeight + menuCursor * 22 + 14, Graphics.VCENTER | Graphics.RIGHT);
                    refreshSoftKeys();
                    drawOptionsFooter();
                    drawTitle(texts[7], false);
                    return;
                }
            case 9:
                {
                    drawBackdrop(true, true);
                    refreshSoftKeys();
                    graphics.setColor(0xFFFFFF);
                    drawMenuItem(texts[49], 2, 0, menuCursor == 0);
                    drawMenuItem(texts[50], 2, 1, menuCursor == 1);
                    font.stringWidth(texts[49 + menuCursor]);
                    drawOptionsFooter();
                    return;
                }
            case 10:
                {
                    graphics.setFont(bigFont);
                    int height = graphics.getFont().getHeight();
                    drawBackdrop(true, true);
                    refreshSoftKeys();
                    int[] iconRows = {5, 0, 3, 2, 1, 4};
                    // menuCursor 25 and 11..16 show an icon; for 11..16 iconRows picks a 32-pixel
                    // tall band, e.g. menuCursor 13 maps to row 3, source y 96.
                    if (menuCursor == 25) {
                        drawRegion(graphics, spriteImages[36], 0, 16, 16, 64, dirOrder[0], screenWidth - 1, viewHeight - 2, Graphics.RIGHT | Graphics.BOTTOM, true);
                    } else if (menuCursor > 10 && menuCursor < 17) {
                        int frame = 0;
                        drawRegion(graphics, spriteImages[42], 0, iconRows[menuCursor - 11] * 16 * 2, 32, 32, dirOrder[0], screenWidth - 4, viewHeight - 2, Graphics.RIGHT | Graphics.BOTTOM, true);
                    }
                    int lineY = offsetY + 42;
                    int bottom = viewHeight + bandHeight - height;
                    int row = scrollOffset2;
                    graphics.setColor(0xFFFFFF);
                    // Lines are drawn while they fit above the bottom band; row stops at the first
                    // line that does not fit, which decides canScrollDown below.
                    for (; lineY < bottom && row < helpLines.size(); lineY += height, row++) {
                        graphics.drawString((String) helpLines.elementAt(row), screenWidth >> 1, lineY, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (row < helpLines.size()) {
                        canScrollDown = true;
                        drawRegion(graphics, hudImages2[1], 0, 0, hudImages2[1].getWidth(), hudImages2[1].getHeight(), dirOrder[1], screenWidth >> 1, viewHeight, Graphics.HCENTER | Graphics.BOTTOM, true);
                    } else {
                        canScrollDown = false;
                    }
                    if (scrollOffset2 > 0) {
                        drawRegion(graphics, hudImages2[1], 0, 0, hudImages2[1].getWidth(), hudImages2[1].getHeight(), dirOrder[3], screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP, true);
                    }
                    // altTexts stores two entries per help page, so the title for page menuCursor is
                    // at index menuCursor * 2.
                    drawTitle(altTexts[menuCursor * 2], false);
                    drawProgressBar(24);
                    return;
                }
            case 11:
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                graphics.drawImage(hudImages2[2], screenWidth >> 1, offsetY + (menuAreaHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                if (introTimer >= 120) {
                    // closes the screen from both sides with vertical lines
                    graphics.setColor(0);
                    // Lines grow from zero at introTimer 120 to half the screen width at 150; e.g.
                    // screenWidth 240 and introTimer 135 gives 60 lines per side.
                    int lineCount = (introTimer - 120) * (screenWidth >> 1) / 30;
                    // Only every second column is drawn, so lineCount lines cover 2 * lineCount
                    // pixels from each edge and the two sides meet in the middle at introTimer
                    // 150.
                    for (int x = 0; x < lineCount << 1; x += 2) {
                        graphics.drawLine(x, 0, x, canvasHeight);
                        graphics.drawLine(screenWidth - 1 - x, 0, screenWidth - 1 - x, canvasHeight);
                    }
                }
                return;
            case 12:
                {
                    int lineHeight = fontHeight + 2;
                    drawBackdrop(true, true);
                    refreshSoftKeys();
                    String appProperty = midlet.getAppProperty("MIDlet-Version");
                    // Only the version label is chosen per settings[2]; values outside 0..4
                    // keep whatever altTexts[55] held before.
                    switch (settings[2]) {
                        case 0:
                        case 1:
                        case 2:
                            altTexts[55] = new StringBuffer().append("Version ").append(appProperty).toString();
                            break;
                        case 3:
                            altTexts[55] = new StringBuffer().append("Versi\u00f3n ").append(appProperty).toString();
                            break;
                        case 4:
                            altTexts[55] = new StringBuffer().append("Versione ").append(appProperty).toString();
                            break;
                        default:
                            break;
                    }
                    int lineY = bandHeight + 5;
                    int bottom = viewHeight + bandHeight - lineHeight;
                    int row = scrollOffset2;
                    int pageStart;
                    // A page takes seven entries from index 52: the title at pageStart and up to
                    // six lines after it. If the last entry would fall at or past the end of
                    // altTexts, the page falls back to 1.
                    if ((pageStart = menuCursor * 7 + 52) + 6 >= altTexts.length) {
                        menuCursor = 1;
                        pageStart = menuCursor * 7 + 52;
                    }
                    if (menuCursor >= 0) {
                        graphics.setColor(0xFFFFFF);
                        // A null entry is skipped: the row advances but takes no line on screen.
                        while (lineY < bottom && row < 5) {
                            if (altTexts[1 + pageStart + row] != null) {
                                graphics.drawString(altTexts[1 + pageStart + row], screenWidth >> 1, lineY, Graphics.HCENTER | Graphics.TOP);
                                lineY += lineHeight;
                            }
                            row++;
                        }
                    }
                    // Reaching fewer than five rows means the bottom ran out first, so more lines
                    // remain below.
                    if (row < 5) {
                        canScrollDown = true;
                        drawRegion(graphics, hudImages2[1], 0, 0, hudImages2[1].getWidth(), hudImages2[1].getHeight(), dirOrder[1], screenWidth >> 1, viewHeight, Graphics.HCENTER | Graphics.BOTTOM,
                                true);
                    } else {
                        canScrollDown = false;
                    }
                    if (scrollOffset2 > 0) {
                        drawRegion(graphics, hudImages2[1], 0, 0, hudImages2[1].getWidth(), hudImages2[1].getHeight(), dirOrder[3], screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP, true);
                    }
                    drawTitle(altTexts[pageStart], false);
                    drawProgressBar(6);
                    return;
                }
            case 14:
                drawBackdrop(true, true);
                refreshSoftKeys();
                drawTitle(texts[87], false);
                drawMenuItem(texts[26], 2, 0, menuCursor == 0);
                drawMenuItem(texts[27], 2, 1, menuCursor == 1);
                return;
            case 15:
                {
                    // Setting finished from inside paint marks the credits screen as reached as
                    // soon as it is first drawn.
                    finished = true;
                    graphics.setColor(0x02025C);
                    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                    graphics.drawImage(backImage, screenWidth >> 1, offsetY + (menuAreaHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setColor(0xFFFFFF);
                    graphics.setFont(bigFont);
                    int height = graphics.getFont().getHeight();
                    graphics.drawString(texts[97], screenWidth >> 1, delay, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString(texts[98], screenWidth >> 1, delay + height + 1, Graphics.HCENTER | Graphics.TOP);
                    // Credit lines start one pixel below the centred backImage and advance by the
                    // big font height.
                    int lineY = offsetY + (menuAreaHeight >> 1) + (backImage.getHeight() >> 1) + 1;
                    for (int row = 0; row < creditLines.size(); row++) {
                        graphics.drawString((String) creditLines.elementAt(row), screenWidth >> 1, lineY, Graphics.HCENTER | Graphics.TOP);
                        lineY += height;
                    }
                    return;
                }
            case 18:
                return;
            case 24:
                {
                    drawBackdrop(true, true);
                    graphics.setFont(bigFont);
                    graphics.setColor(0xFFFFFF);
                    int lineIndex = 0;
                    // messageLines must be non-null here; each line is placed one fontHeight
                    // lower, starting one line below bandHeight.
                    for (int row = 0; row < messageLines.length; row++) {
                        graphics.drawString(messageLines[row], viewWidth >> 1, bandHeight + (row + 1) * fontHeight, Graphics.HCENTER | Graphics.TOP);
                    }
                    refreshSoftKeys();
                    if (messagePageCount != 0) {
                        drawProgressBar(messagePageCount);
                        return;
                    }
                    return;
                }
            case 27:
                graphics.setColor(0x02025C);
                graphics.fillRect(0, 0, screenWidth, canvasHeight);
                graphics.drawImage(hudImages2[3], screenWidth >> 1, offsetY + (menuAreaHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 28:
                {
                    graphics.setColor(0x02025C);
                    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                    graphics.drawImage(backImage, screenWidth >> 1, offsetY + (menuAreaHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setColor(0xFFFFFF);
                    graphics.setFont(bigFont);
                    int height = graphics.getFont().getHeight();
                    graphics.drawString(texts[97], screenWidth >> 1, delay, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString(texts[98], screenWidth >> 1, delay + height + 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString(texts[105], screenWidth >> 1, offsetY + (menuAreaHeight >> 1) + (backImage.getHeight() >> 1) + 1, Graphics.HCENTER | Graphics.TOP);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Switches to screen state 15 and wraps its text into lines.
     */
    public final void resetState(boolean showMenu) {
        // Garbage collection runs before the credit text is wrapped, so the new Vector and strings
        // can be allocated.
        System.gc();
        state = 1;
        screenState = 15;

        updateSoftKeyLabels();
        // bigFont is created before the text is wrapped, so wrapText can measure with the font the
        // credits are drawn in.
        bigFont = Font.getFont(64, 0, 0);
        // This Vector is replaced at once by the result of wrapText.
        creditLines = new Vector();
        creditLines = wrapText(texts[13]);
        dirty = true;
        idleTimer = 10;
    }

    /**
     * Draws a centred menu item; the selected one is flanked by animated markers.
     */
    public final void drawMenuItem(String label, int itemCount, int itemIndex, boolean selected) {
        int w = 0;
        int y = 0;
        Font font;
        int offset = 0;
        Image sprite = null;

        font = graphics.getFont();
        int x = font.stringWidth(label.trim());
        int h = y = font.getHeight();
        y += 2;
        offset = 0;
        // Items are spaced font height + 2 apart and the whole block of itemCount items is centred
        // vertically; e.g. height 18, two items, canvasHeight 320 gives y 140 and 160.
        y = itemIndex * y + ((canvasHeight + offset - (y * itemCount)) >> 1) + offset;

        drawText(label, canvasWidth >> 1, y, 0xFFFFFF, 0);

        if (hudImages2 != null) sprite = hudImages2[4];
        if (sprite == null) sprite = spriteImages[0];

        if (selected) {
            // The marker sprite is split into a left half and four equal-height frames stacked
            // vertically.
            w = sprite.getWidth() >> 1;
            offset = sprite.getHeight() >> 2;
            // animFrame2 >> 3 advances the marker frame once every eight ticks; values of 32 or
            // more would address rows beyond the sprite's four frames.
            int x0 = (animFrame2 >> 3) * offset;

            // Markers sit 15 pixels outside each end of the trimmed text. offsetY is subtracted,
            // presumably because drawRegion adds it when its last argument is false.
            drawRegion(graphics, sprite, 0, x0, w, offset, dirOrder[0], (canvasWidth - x - 30) >> 1, y - offsetY + (h >> 1), 3, false);
            drawRegion(graphics, sprite, 0, x0, w, offset, dirOrder[0], (canvasWidth + x + 30) >> 1, y - offsetY + (h >> 1), 3, false);

        }
    }

    /**
     * Draws a status bar at the bottom of the screen
     */
    private void drawProgressBar(int totalLevels) {
        int y = bandHeight + viewHeight;
        int lineWidth = screenWidth - 30;
        // Each level gets an equal cell; integer division leaves up to totalLevels - 1 spare
        // pixels at the right end, and totalLevels must not be zero.
        int cellWidth = lineWidth / totalLevels;

        graphics.setColor(0x2273FB);
        graphics.fillRect(15, y, lineWidth, 7);
        graphics.setColor(0x064294);
        graphics.drawRect(14, y, lineWidth + 1, 7);
        graphics.setColor(0x81CDF2);

        // Indices above 22 are shifted down by two so they still map inside the bar, e.g. menuCursor
        // 25 with 24 levels draws cell 23, the last one.
        if (menuCursor > 22) {
            graphics.fillRect(15 + ((menuCursor - 2) * (lineWidth - 0) / (totalLevels)), y + 1 - 0, cellWidth, 7 - 2);
        } else {
            // The highlight starts at menuCursor * lineWidth / totalLevels, keeping cell positions
            // exact even when lineWidth is not a multiple of totalLevels.
            graphics.fillRect(15 + (menuCursor * (lineWidth - 0) / (totalLevels)), y + 1 - 0, cellWidth, 7 - 2);
        }

        graphics.drawImage(hudImages2[1], 15 + lineWidth + 5, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(hudImages2[2], 7, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the animated logo scene.
     */
    private void drawLogoAnimation() {
        drawRegion(graphics, hudImages2[0], titleImageRects[0][0], titleImageRects[0][1], titleImageRects[0][2], titleImageRects[0][3], dirOrder[0], (screenWidth >> 1), (menuAreaHeight >> 1) - 0, Graphics.HCENTER | Graphics.VCENTER, false);

        graphics.drawImage(bgImage, screenWidth >> 1, bandHeight + viewHeight, Graphics.HCENTER | Graphics.BOTTOM);

        // Figure drops from 30 pixels above rest when introTimer is 0 to rest at 10; only frame
        // group 0 uses this offset.
        int y = (10 - introTimer) * 3;

        // animFrame3 >> 1 holds each pose for two ticks; values of 10 and up all fall through to
        // the looping final pose.
        switch (animFrame3 >> 1) {
            case 0:
                drawRegion(graphics, hudImages2[0], titleImageRects[1][0], titleImageRects[1][1], titleImageRects[1][2], titleImageRects[1][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((menuAreaHeight) >> 1) + y - 0, Graphics.HCENTER | Graphics.BOTTOM, false);
                break;
            case 1:
                drawRegion(graphics, hudImages2[0], titleImageRects[2][0], titleImageRects[2][1], titleImageRects[2][2], titleImageRects[2][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((menuAreaHeight) >> 1) - 0, Graphics.HCENTER | Graphics.BOTTOM, false);
                drawRegion(graphics, hudImages2[0], titleImageRects[3][0], titleImageRects[3][1], titleImageRects[3][2], titleImageRects[3][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((menuAreaHeight) >> 1) - 0, Graphics.HCENTER | Graphics.BOTTOM, false);
                break;
            case 2:
                drawRegion(graphics, hudImages2[0], titleImageRects[4][0], titleImageRects[4][1], titleImageRects[4][2], titleImageRects[4][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((menuAreaHeight) >> 1) - 0, Graphics.HCENTER | Graphics.BOTTOM, false);
                break;
            case 3:
                drawRegion(graphics, hudImages2[0], titleImageRects[5][0], titleImageRects[5][1], titleImageRects[5][2], titleImageRects[5][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((menuAreaHeight) >> 1) - 0, Graphics.HCENTER | Graphics.BOTTOM, false);
                break;
            case 4:
                drawRegion(graphics, hudImages2[0], titleImageRects[6][0], titleImageRects[6][1], titleImageRects[6][2], titleImageRects[6][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((menuAreaHeight) >> 1) - 0, Graphics.RIGHT | Graphics.BOTTOM, false);
                drawRegion(graphics, hudImages2[0], titleImageRects[7][0], titleImageRects[7][1], titleImageRects[7][2], titleImageRects[7][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((menuAreaHeight) >> 1) - 0, Graphics.LEFT | Graphics.BOTTOM, false);
                break;
            default:
                drawRegion(graphics, hudImages2[0], titleImageRects[8][0], titleImageRects[8][1], titleImageRects[8][2], titleImageRects[8][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((menuAreaHeight) >> 1) - 0, Graphics.RIGHT | Graphics.BOTTOM, false);
                drawRegion(graphics, hudImages2[0], titleImageRects[9][0], titleImageRects[9][1], titleImageRects[9][2], titleImageRects[9][3], dirOrder[0], ((screenWidth) >> 1) + 5 - 30, ((menuAreaHeight) >> 1) - 0 - 22, Graphics.LEFT | Graphics.BOTTOM, false);

                // sequenceCounter counts painted frames of the final pose: frames 0..13 show
                // titleImageRects[10], frames 14..27 show [11], then the counter wraps to 0.
                sequenceCounter++;

                if (sequenceCounter < 14) {
                    drawRegion(graphics, hudImages2[0], titleImageRects[10][0], titleImageRects[10][1], titleImageRects[10][2], titleImageRects[10][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((menuAreaHeight) >> 1) - 0, Graphics.LEFT | Graphics.BOTTOM, false);

                } else {
                    drawRegion(graphics, hudImages2[0], titleImageRects[11][0], titleImageRects[11][1], titleImageRects[11][2], titleImageRects[11][3], dirOrder[0], ((screenWidth) >> 1) + 5, ((menuAreaHeight) >> 1) - 0, Graphics.LEFT | Graphics.BOTTOM, false);

                    // The counter is reset only at exactly 28, so it must not be set above 28
                    // elsewhere.
                    if (sequenceCounter == 28) {
                        sequenceCounter = 0;
                    }
                }


                break;
        }
        // This sprite is drawn last so it overlays whichever pose was drawn above.
        drawRegion(graphics, hudImages2[0], titleImageRects[12][0], titleImageRects[12][1], titleImageRects[12][2], titleImageRects[12][3], dirOrder[0], (screenWidth >> 1), ((menuAreaHeight) >> 1) - 1 - 0, Graphics.HCENTER | Graphics.TOP, false);
    }
    private int titleStage;
    public int panelOffset;
    private int panelCounter;
    private int upShift = 0;
    private int downShift = 0;
    public int resultCursor;
    public int elapsedSeconds;
    public int elapsedMinutes;
    public int stageParam;
    public int chainCount;
    public int spinCount;
    public int boostCount;
    public int auxValue;
    public int auxCount;
    public boolean levelReady = false;
    private int animMode = 0;
    private int animRequest = 0;
    private int animTimer3 = 0;
    public int stageMode = -1;
    public int stageKind = 0;
    private int[] currentPos = new int[2];
    private int[] curInput = new int[2];
    private int[] pressedInput = new int[2];
    public int markerX;
    public int markerY;
    public boolean goalReached = false;
    private int goalDelay;
    private int tallyDelay;
    public boolean tallying = false;
    public boolean goalShown = false;
    public int tallyValue;
    public boolean assisted;
    public int auxIndex;
    public int auxOffset = 0;

public final void drawStripes(int x, int y, int width, int height)
{
    // Stripes are skipped entirely on screen 15 and on screen 28 while state is 1.
    if (screenState == 15) {
        return;
    }
    else if (screenState == 28 && state == 1) {
        return;
    }

    // odd screen heights leave a gap of one line below the lower band
    if ((canvasHeight & 1) == 1 && y != 0) {
        height++;
    }

    graphics.setClip(x, y, width, height);

    int origColor = graphics.getColor();
    int color;

    // Each scanline gets its own colour. Screen row 0 is the highlight, every third row is the
    // darker tone, and the rest use the base blue. The pattern follows absolute y, so both bands
    // line up with one another.
    for (int i = 0; i < height; i++)
    {
        int lineY = i + y;
        if (lineY == 0)
        {
            color = 0x81CDF2;
        }
        else 
        {
            if (lineY % 3 == 0)
            {
                color = 0x1C5ACC;
            }
            else
            {
                color = 0x2273FB;
            }
        }
        graphics.setColor(color);
        graphics.drawLine(x, lineY, x + width, lineY);
    }

    // A two-pixel vertical edge is drawn only when the stripe starts at the left border.
    if (x == 0)
    {
        graphics.setColor(0x2273FB);
        graphics.drawRect(x, y, 1, height);
    }

    // The colour and a full-screen clip are restored, so callers drawing after this method are not
    // limited to the band area.
    graphics.setColor(origColor);
    graphics.setClip(0, 0, canvasWidth, canvasHeight);
}

     public static void drawTimerIcon()
    {
        if (hudImages[8] != null)
        {
            // Anchor 40 is BOTTOM|RIGHT, so the icon's lower-right corner sits 2 px inside the
            // right edge and 5 px above offsetY + menuAreaHeight.
            graphics.drawImage(hudImages[8], screenWidth - 2, offsetY + menuAreaHeight - 5, 40);
        }

    }

    /**
     * The four one-pixel offset copies in outlineColor form the outline, and the text is drawn on
     * top last. The draw order matters, or the outline would cover the fill.
     */
    public static void drawOutlinedString(String s, int x, int y, int textColor, int outlineColor, int anchor)
    {
        graphics.setColor(outlineColor);
        graphics.drawString(s, x - 1, y, anchor);
        graphics.drawString(s, x + 1, y, anchor);
        graphics.drawString(s, x, y + 1, anchor);
        graphics.drawString(s, x, y - 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(s, x, y, anchor);
    }

     public final void drawText(String text, int x, int y, int fillColor, int outlineColor)
    {
        // Anchor 17 is TOP|HCENTER, so x is the centre of the text.
        drawOutlinedString(text, x, y, fillColor, outlineColor, 17);
    }

    public final void drawBands()
    {
        // Draws one band above the view area and one below it. Each is bandHeight tall, and the
        // lower band starts at bandHeight + viewHeight.
        drawStripes(0, 0, screenWidth, bandHeight);
        drawStripes(0, bandHeight + viewHeight, screenWidth, bandHeight);
    }

    private void selectText(int idx)
    {
        currentText2 = texts[idx];
        scrollOffset = 0;
    }

    private void advanceScroll()
    {
        // The scroll period is the text width plus 218 px. For example, a 100 px string wraps
        // scrollOffset back to 0 after 318 frames.
        int w = font.stringWidth(currentText2) + 218;
        scrollOffset = (scrollOffset + 1) % w;
    }

     public final void drawTitle(String s, boolean scrolling)
    {
        // The title is vertically centred in the top band but never placed above y = 2. For
        // example, bandHeight 20 with fontHeight 16 gives textY = 10 - 8 = 2.
        int y = bandHeight >> 1;
        int textY = y - (fontHeight >> 1);
        if (textY < 2)
            textY = 2;
        if (!scrolling)
        {
            drawOutlinedString(s, screenWidth >> 1, textY, 0xFFFFFF, 0, 17);
        }
        else
        {
            // Anchor 20 is TOP|LEFT. The text starts at the right edge and moves left by
            // scrollOffset pixels each frame.
            drawOutlinedString(s, screenWidth - scrollOffset, textY, 0xFFFFFF, 0, 20);
        }
    }

    private void drawScrollingText()
    {
        // Scrolling text sits 2 px into the lower band.
        int textY = bandHeight + viewHeight + 2;
        drawOutlinedString(currentText2, screenWidth - scrollOffset, textY, 0xFFFFFF, 0, 20);
    }

    private void drawBackdrop(boolean useLayer, boolean drawOverlay)
    {
        SpriteDrawer.drawBackground(graphics, frameCounter * 5, 120, useLayer);

        if (drawOverlay)
        {
            graphics.setColor(0);
            // Black lines on every second row over the view area give the overlay its scanline
            // look.
            for (int y = 0; y < viewHeight; y += 2)
            {
                graphics.drawLine(0, bandHeight + y, screenWidth, bandHeight + y);
            }
        }
        // frameCounter drives the background scroll at 5 px per frame, so it must advance exactly
        // once per call.
        frameCounter++;
    }
    public final void initScreen(boolean longText)
    {
        releaseImages(spriteImages);
        setHelpText(3);

        if (longText)
        {
            hudImages2[0] = loadImage("/t_license1.png");
            hudImages2[1] = loadImage("/t_license2.png");
            hudImages2[2] = loadImage("/publisher.png");
            hudImages2[3] = loadImage("/operator.png");
            // backImage is assigned twice in a row, and only the second load is kept.
            backImage = loadImage("/splash.png");
            backImage = loadImage("/operator.png");
            screenState = 0;
            sceneController.playTrack(20, 1, false);
        }
        else
        {
            // The previous title images are released before the new set is loaded, so the old and
            // new sets never share the slots.
            releaseImages(hudImages2);
            SpriteDrawer.setPosition(0, 0);
            hudImages2[0] = loadImage("/t_title.png");
            hudImages2[1] = loadImage("/t_cur1.png");
            hudImages2[2] = loadImage("/t_cur2.png");
            hudImages2[3] = loadImage("/t_cur1_u.png");
            hudImages2[4] = loadImage("/ring.png");
            hudImages2[5] = loadImage("/t_cur2_d.png");
            bgImage = loadImage((new StringBuffer()).append("/splash_trial-text_").append(languageCodes[settings[2]]).append(".png").toString());
            loadHudImages();
            screenState = 3;
            setHelpText(0);

            // The title track is not restarted when state is already 3.
            if (state != 3)
            {
                sceneController.playTrack(9, 1, false);
            }
        }

        introFrame = 0;

        // All ten flags are cleared so every intro step runs again on each entry.
        for (int i = 0; i < 10; i++)
        {
            flags[i] = false;
        }

        animFrame2 = 0;
        resetFrameTimer();
    }

    private void loadLanguage()
    {
        try
        {
            Object obj = null;
            String s = "lang";
            Object obj1 = null;
            Object obj2 = null;
            java.io.InputStream inputstream = getClass().getResourceAsStream((new StringBuffer()).append("/").append(s).append(".dat").toString());
            java.io.DataInputStream dataInputStream;
            int textCount = (dataInputStream = new java.io.DataInputStream(inputstream)).readInt();
            texts = new String[textCount];
            // Reads exactly 116 strings into texts before any check against textCount; a count
            // below 116 throws, and the catch below then swallows it, leaving texts partly filled
            // or still the default 95-entry array.
            for (int k = 0; k < 116; k++)
            {
                texts[k] = dataInputStream.readUTF();
            }
            int j = 0;
            // Every string past index 115 goes to altTexts, which holds 94 entries, so textCount
            // must stay at or below 210 to avoid an out-of-bounds error that is caught silently.
            for (int stringIndex = 116; stringIndex < textCount; stringIndex++)
            {
                altTexts[j++] = dataInputStream.readUTF();
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
        // The image name is built from languageCodes[settings[2]], so settings[2] must lie in
        // 0..4. For example, 1 selects "/splash_trial-text_de.png".
        bgImage = loadImage((new StringBuffer()).append("/splash_trial-text_").append(languageCodes[settings[2]]).append(".png").toString());
    }


    private static void loadHudImages()
    {

        hudImages[12] = loadImage("/Systxt.png");
        hudImages[10] = loadImage("/windou_time.png");
        hudImages[11] = loadImage("/windou_suuji.png");
        hudImages[13] = loadImage("/Systxt2.png");
        hudImages[14] = loadImage("/gameover.png");
        hudImages[15] = loadImage("/timeover.png");
        hudImages[1] = loadImage("/windou_ring.png");
        hudImages[2] = loadImage("/windou_zanki.png");
        hudImages[3] = loadImage("/score.png");
        hudImages[4] = loadImage("/t_cur1.png");
        hudImages[5] = loadImage("/t_cur2.png");
    }

    private void setHelpText(int mode)
    {
        switch (mode)
        {
            default:
                break;

            case 0:
                // settings[1] chooses which of two strings appears on the left.
                messages[0] = (settings[1] == 0) ? texts[31] : texts[48];
                messages[1] = texts[47];
                break;

            case 1:
                messages[0] = "";
                messages[1] = texts[46];
                break;

            case 2:
                messages[0] = (settings[1] == 0) ? texts[31] : texts[48];
                messages[1] = texts[46];
                break;

            case 3:
                messages[0] = "";
                messages[1] = "";
                break;

            case 4:
                messages[0] = texts[92];
                messages[1] = texts[46];
                break;

            case 5:
                messages[0] = texts[58];
                messages[1] = texts[46];
                break;

            case 6:
                messages[0] = texts[58];
                messages[1] = "";
                break;

            case 11:
                messages[0] = texts[57];
                messages[1] = texts[61];
                break;
        }
    }

    public final void resetPositions()
    {
        animMode = 0;
        animRequest = -1;
        animTimer3 = 0;

        for(int i = 0; i < 2; i++)
        {
            // The camera snaps to the target position with no easing offset, so the next
            // updateCamera starts without any drift.
            currentPos[i] = audioVolumes[i] = audioStates[i];
            curInput[i] = pressedInput[i] = 0;
        }

    }

    public final void updateCamera()
    {
        // A forced mode from animRequest lasts until animTimer3 counts down to 0. If animTimer3 is
        // already 0, the request stays in force until it is cleared.
        if (animTimer3 > 0)
        {
            animTimer3--;
            if (animTimer3 == 0)
            {
                animRequest = -1;
            }
        }

        if (animRequest >= 0)
        {
            animMode = animRequest;
        }
        else if (!bossEntering && !boosting2)
        {
            switch (stageMode)
            {
                case 0:
                    animMode = 1;
                    break;
                default:
                    break;
            }
        }
        else
        {
            // With a boss entering or while boosting, mode 6 applies unless stageMode is 5 and
            // target x is below 1024.
            if (stageMode != 5 || audioStates[0] >= 1024)
            {
                animMode = 6;
            }
            else
            {
                animMode = 1;
            }
        }

        // camera offset wanted for each mode
        switch (animMode)
        {
            case 1:
                pressedInput[0] = 0;
                pressedInput[1] = 0;
                break;
            case 2:
                pressedInput[0] = 0;
                pressedInput[1] = 32;
                break;
            case 3:
                pressedInput[0] = 0;
                pressedInput[1] = 40;
                break;
            case 4:
                pressedInput[0] = 0;
                pressedInput[1] = (state2[5] > 0) ? 48 : 0;
                break;
            case 5:
                pressedInput[0] = 0;
                pressedInput[1] = -16;
                break;
            case 6:
                pressedInput[0] = 0;
                pressedInput[1] = 0;
                break;
            case 7:
                pressedInput[0] = 0;
                pressedInput[1] = 16;
                break;
            case 8:
                pressedInput[0] = 0;
                pressedInput[1] = -32;
                break;
            case 9:
                pressedInput[0] = 36;
                pressedInput[1] = 16;
                break;
            case 10:
                pressedInput[0] = 32;
                pressedInput[1] = 40;
                break;
            // For modes not listed, including 0, the target is copied straight into audioVolumes.
            // The steps below still overwrite it.
            default:
                audioVolumes[0] = audioStates[0];
                audioVolumes[1] = audioStates[1];
                break;
        }

        int dx = Math.abs(audioStates[0] - currentPos[0]);
        int dy = Math.abs(audioStates[1] - currentPos[1]);

        // Mode 6 follows at 4 px per frame. Gaps smaller than the step, or larger than 256, are
        // snapped at once instead of stepped. Other modes step x by 32 and y by 16 or 32.
        if (animMode == 6)
        {
            if (dx >= 4 && dx <= 256)
            {
                currentPos[0] += (audioStates[0] > currentPos[0]) ? 4 : -4;
            }
            else
            {
                currentPos[0] = audioStates[0];
            }
            if (dy >= 4 && dy <= 256)
            {
                currentPos[1] += (audioStates[1] > currentPos[1]) ? 4 : -4;
            }
            else
            {
                currentPos[1] = audioStates[1];
            }
        }
        else
        {
            if (dx >= 32 && dx <= 256)
            {
                currentPos[0] += (audioStates[0] > currentPos[0]) ? 32 : -32;
            }
            else
            {
                currentPos[0] = audioStates[0];
            }
            if (dy >= 16 && dy <= 256)
            {
                // Vertical gaps over 32 move 32 px per frame, and gaps of 16 to 32 move 16 px.
                if (dy > 32)
                {
                    currentPos[1] = (audioStates[1] > currentPos[1]) ? currentPos[1] + 32 : currentPos[1] - 32;
                }
                else
                {
                    currentPos[1] += (audioStates[1] > currentPos[1]) ? 16 : -16;
                }
            }
            else
            {
                currentPos[1] = audioStates[1];
            }
        }

        // ease the offset one step at a time towards the wanted one
        if (curInput[0] != pressedInput[0])
        {
            curInput[0] += (curInput[0] < pressedInput[0]) ? 1 : -1;
        }
        audioVolumes[0] = currentPos[0] + curInput[0];
        if (curInput[1] != pressedInput[1])
        {
            curInput[1] += (curInput[1] < pressedInput[1]) ? 1 : -1;
        }
        audioVolumes[1] = currentPos[1] + curInput[1];

        // Each shift unit moves the lower limit by 2 px. Down raises maxY and up lowers it. For
        // example, downShift 3 with upShift 1 gives shift 4.
        int shift = 0;
        if (downShift > 0)
        {
            shift = 0 + (downShift << 1);
        }
        if (upShift > 0)
        {
            shift -= upShift << 1;
        }
        int maxY = bounds[3] - shift;
        if (audioVolumes[1] > maxY)
        {
            audioVolumes[1] = maxY;
        }
        // Horizontal position is clamped at 0 but has no right-hand clamp here.
        if (audioVolumes[0] < 0)
        {
            audioVolumes[0] = 0;
        }
    }

    public final void updateResults()
    {
        // After the goal, goalDelay frames pass before any tally logic runs.
        if (goalReached && goalDelay > 0)
        {
            goalDelay--;
            return;
        }

        if (tallying)
        {
            // When the tally timer runs out, the game moves on: difficulty cycles 0..2, and the livesRemaining
            // advances on each wrap. Progress is saved before the next stage's tables are read.
            if (tallyTimer < 0)
            {
                goalShown = false;
                tallying = false;
                goalReached = false;
                comboCount = 0;
                chainCount = 0;
                spinCount = 0;
                boostCount = 0;
                assisted = false;
                int i = 0;
                difficulty++;
                difficulty %= 3;
                if (difficulty == 0)
                {
                    advanceZone(true);
                }
                // The stage index is difficulty + livesRemaining * 3. For example, livesRemaining 2, difficulty 1 gives 7.
                fadeMode = (byte) (difficulty + livesRemaining * 3);
                charaType = (byte) attemptsLeft;
                lastScore = elapsed;
                if (difficulty3 < fadeMode)
                {
                    difficulty3 = fadeMode;
                }
                saveDifficulty();
                stageMode = stageModes[livesRemaining][difficulty];
                stageKind = stageTypes[livesRemaining][difficulty];
                loadStageInfo();
                // If loadStageInfo has set state 1, the rest of the stage transition is skipped.
                if (state == 1)
                {
                    return;
                }
                if (stageMode == 0 && stageKind == 1)
                {
                    prepareEnding();
                    bigFont = Font.getFont(64, 0, 0);
                    creditLines = new Vector();
                    creditLines = wrapText(texts[13]);
                    screenState = 15;
                    state = 1;
                }
                else if (stageMode == 0 && stageKind == 0)
                {
                    changePhase(3);
                }
                else
                {
                    levelReady = true;
                    prepareStage();
                    if (bonusRound)
                    {
                        state = 7;
                        titleStage = 0;
                    }
                    else
                    {
                        startGame();
                    }
                }
            }
            else
            {
                tallyTimer--;
                if (tallyTimer == 10)
                {
                    sceneController.playTrack(19, 1, false);
                }
                // count the bonuses into the elapsed
                if (tallyDelay - tallyTimer > 0)
                {
                    // Up to 20 steps of 10 points are moved from each bonus per frame, so a
                    // maximum of 400 points per frame. If a bonus is not a multiple of 10 it can
                    // go negative, and it then stops being counted.
                    for (int i = 0; i < 20; i++)
                    {
                        if (timeBonus > 0)
                        {
                            timeBonus -= 10;
                            addScore(10, false);
                        }
                        if (ringBonus > 0)
                        {
                            ringBonus -= 10;
                            addScore(10, false);
                        }
                    }
                }
            }
        }

        if (goalReached)
        {
            goalShown = true;
            state2[12] = 0;
            state2[10] += 128;
        }
        else
        {
            loading = true;
        }

        int step = screenWidth / 20;
        for (int panel = 0; panel < enemies.length; panel++)
        {
            if (enemies[panel][0] == 1 && panelCounter >= enemies[panel][9])
            {
                for (int pixel = 0; pixel < 6; pixel++)
                {
                    // Each panel moves one pixel at a time, up to 6 px per frame, toward
                    // panelOffset + its target. It is marked done (state 2) once it arrives, and
                    // panelCounter counts the arrivals.
                    if (panelOffset + enemies[panel][8] > enemies[panel][2])
                    {
                        enemies[panel][2]++;
                    }
                    else
                    {
                        if (panelOffset + enemies[panel][8] >= enemies[panel][2])
                        {
                            panelCounter++;
                            enemies[panel][0] = 2;
                            // When all five panels have arrived, the goal tally starts, the stage
                            // restarts, or play resumes.
                            if (panelCounter >= 5)
                            {
                                if (goalReached)
                                {
                                    finishPanels();
                                    tallying = true;
                                    resultCursor = -1;
                                    // Each ring is worth 100 points.
                                    ringBonus = countdown * 100;
                                    timeBonus = 0;
                                    // The tiers read the act's clock: seconds and minutes.
                                    elapsedSeconds = clockSeconds;
                                    elapsedMinutes = clockMinutes;
                                    // Bonus tiers are checked in order, so the first matching tier
                                    // wins. Only the top tier also requires that no assist was
                                    // used.
                                    if (elapsedSeconds < 30 && elapsedMinutes == 0 && !assisted)
                                    {
                                        timeBonus = 50000;
                                    }
                                    else if (elapsedSeconds < 45 && elapsedMinutes == 0)
                                    {
                                        timeBonus = 10000;
                                    }
                                    else if (elapsedMinutes < 1)
                                    {
                                        timeBonus = 5000;
                                    }
                                    else if (elapsedSeconds < 30 && elapsedMinutes == 1)
                                    {
                                        timeBonus = 4000;
                                    }
                                    else if (elapsedMinutes < 2)
                                    {
                                        timeBonus = 3000;
                                    }
                                    else if (elapsedSeconds < 30 && elapsedMinutes == 2)
                                    {
                                        timeBonus = 2000;
                                    }
                                    else
                                    {
                                        timeBonus = 1000;
                                    }
                                    // tallyDelay follows the larger bonus. For example, a 50000
                                    // bonus gives 416 frames.
                                    if (timeBonus > ringBonus)
                                    {
                                        tallyDelay = timeBonus / 120;
                                    }
                                    else
                                    {
                                        tallyDelay = ringBonus / 120;
                                    }
                                    tallyTimer = 330;
                                    break;
                                }
                                finishPanels();
                                if (levelReady)
                                {
                                    reloadLevel();
                                    levelReady = false;
                                    comboCount = 0;
                                    chainCount = 0;
                                    spinCount = 0;
                                    boostCount = 0;
                                    assisted = false;
                                    enterLevel();
                                    break;
                                }
                                closePanels();
                                enterLevel();
                            }
                            break;
                        }
                        enemies[panel][2]--;
                    }
                }
            }
        }

        // After the goal, each frame of state 2 advances panelCounter. During frames 20..29,
        // panels 0–2 slide right and 3–4 slide left by a twentieth of the screen width, and at
        // 30 all five are cleared.
        if (state == 2 && !goalReached)
        {
            panelCounter++;
            loading = false;
            if (panelCounter < 20)
            {
                resetFrameTimer();
            }
            else if (panelCounter < 30)
            {
                enemies[0][2] += step;
                enemies[1][2] += step;
                enemies[2][2] += step;
                enemies[3][2] -= step;
                enemies[4][2] -= step;
                resetFrameTimer();
            }
            else if (panelCounter == 30)
            {
                enemies[0][0] = 0;
                enemies[1][0] = 0;
                enemies[2][0] = 0;
                enemies[3][0] = 0;
                enemies[4][0] = 0;
            }
        }
    }

    private static int[] frameCycle = {0, 1, 2, 1, 0};
    private static final short[][] cycleTable = new short[][]{{48, 0}, {0, 32}, {48, 32}, {0, 32}};
    private boolean suspended;
    private static final byte[][] tilePairs;
    private int tally;
    public boolean isNewRecord = false;
    private int bonusC = 0;
    private int bonusB = 0;

    public final void drawHud() {
        int bottom = 0;
        // The title card panels held in enemies are drawn unless settings[2] is nonzero and
        // isNewRecord or goalReached is set.
        if (settings[2] == 0 || settings[2] != 0 && !isNewRecord && !goalReached) {
            for (int index = 0; index < enemies.length; index++) {
                if (enemies[index][0] >= 1) {
                    if (hudImages[12] != null) {
                        drawRegion(graphics, hudImages[12], enemies[index][4], enemies[index][5], enemies[index][6],
                                enemies[index][7], dirOrder[0], enemies[index][2], enemies[index][3], 20, true);
                    }
                    if (bottom < enemies[index][3]) {
                        bottom = enemies[index][3];
                    }
                    if (viewWidth < canvasWidth && state == 2) {
                        // The unused width is split evenly, so on a 240 wide canvas with a 176
                        // wide view each side band is 32 pixels.
                        int margin = canvasWidth - viewWidth >> 1;
                        drawStripes(0, bandHeight, margin, viewHeight);
                        drawStripes(canvasWidth - margin, bandHeight, margin, viewHeight);
                    }
                }
            }
        }
        if (tallying) {
            int[] values = {elapsed, timeBonus, ringBonus};
            // Columns sit at 30% and 90% of the width, shifted left by 24; on a 240 wide canvas
            // that gives x = 48 and x = 192.
            int labelX = canvasWidth * 30 / 100 - 24;
            int valueX = canvasWidth * 90 / 100 - 24;
            int top = bottom + 10;
            for (int row = 0; row < 3; row++) {
                if (settings[2] == 0) {
                    drawRegion(graphics, hudImages[13], 0, row * 16, 84, 16, dirOrder[0], labelX, top + 16 * row, 20, true);
                    // The -36 and +40 offsets net to +4, so each number sits 4 pixels below its
                    // label row.
                    drawPaddedNumber(valueX, top + 16 * row - 36 + 40, values[row]);
                } else {
                    drawOutlinedString(texts[110], screenWidth >> 1, bandHeight, 16777215, 16386570, 17);
                    if (row == 0) {
                        drawOutlinedString(texts[111], (screenWidth >> 1) - 80, bandHeight + 18, 16777215, 0, 20);
                    } else if (row == 1) {
                        drawOutlinedString(texts[113], (screenWidth >> 1) - 80, bandHeight + 54, 16777215, 0, 20);
                    }
                    if (row == 2) {
                        drawOutlinedString(texts[112], (screenWidth >> 1) - 80, bandHeight + 90, 16777215, 0, 20);
                    }
                    drawOutlinedString(new StringBuffer().append("").append(values[row]).toString(), (screenWidth >> 1) + 55,
                            bandHeight + 18 * ((row + 1) * 2), 16777215, 0, 24);
                }
            }
            if (timeBonus == 0 && ringBonus == 0) {
                drawText(texts[0], screenWidth >> 1, bandHeight + viewHeight - fontHeight - 2, 16777215, 0);
            }
        }
    }

    private void runLoop() {
        // The loop runs until key 10 or key 8 is set; leaving state 11 with the first choice
        // returns straight away, still setting isNewRecord back to false.
        while (!this.keyStates[10] && !this.keyStates[8]) {
            try {
                this.isNewRecord = true;
                if (this.state == 10) {
                    this.animTick = 0;
                    this.animFrame2 = (byte) ((this.animFrame2 + 1) % 24);
                    if (this.keyStates[0]) {
                        this.saveSettings();
                        if (this.actionTimer == 0) {
                            this.state = 2;
                            this.braking = true;
                            this.dirty = true;
                            this.idleTimer = 10;
                            this.isSpinning = true;
                            bgmLoaded = true;
                            if (this.isEndScreen) {
                                this.isEndScreen = false;
                                this.startEnding();
                            } else {
                                this.updateRenderer(false);
                            }
                            this.resetFrameTimer();
                        } else {
                            this.state = 11;
                        }
                    } else if (this.keyStates[1] || this.keyStates[2]) {
                        // This toggles between 0 and 1, so actionTimer acts as a two-item menu
                        // cursor.
                        this.actionTimer = this.actionTimer + 1 & 1;
                    }
                    this.clearActionFlags();
                }
                if (this.state == 11) {
                    this.animTick = 0;
                    this.animFrame2 = (byte) ((this.animFrame2 + 1) % 24);
                    if (this.keyStates[0]) {
                        if (this.actionTimer == 0) {
                            this.changePhase(3);
                            this.state = 1;
                            this.screenState = 3;
                            this.isNewRecord = false;
                            return;
                        }
                        this.clearActionFlags();
                        this.state = 10;
                        this.dirty = true;
                        this.idleTimer = 10;
                        this.isSpinning = true;
                    } else if (this.keyStates[1] || this.keyStates[2]) {
                        this.clearActionFlags();
                        this.actionTimer = this.actionTimer + 1 & 1;
                    }
                }
                this.repaint();
                this.serviceRepaints();
                Thread.yield();
                Thread.sleep(1L);
            }
            catch (Exception exception) {}
        }
        this.isNewRecord = false;
    }

    private int selectAnimation(boolean alternate) {
        if (this.baseSpeed2 < 550) {
            return 17;
        }
        if (this.countdown3 > 0) {
            return 6;
        }
        if (this.bossEntering) {
            return this.moveMode == 5 ? 12 : 11;
        }
        if (alternate) {
            switch (this.moveMode) {
                case 0:
                    return 21;
                case 1:
                    return this.levelIndex == 3 ? 5 : 24;
                case 2:
                    return 22;
                case 3:
                    return 25;
                case 4:
                    return 23;
                case 5:
                    return this.levelIndex == 3 ? 12 : 5;
                default:
                    return 21;
            }
        }
        switch (this.moveMode) {
            case 0:
                return 0;
            case 1:
                return this.levelIndex == 3 ? 5 : 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return this.levelIndex == 3 ? 12 : 5;
            default:
                return 0;
        }
    }

    public final void updateRenderer(boolean alternate) {
        int loops = -1;
        // Mode 5 always loops; other modes play once only when the alternate animation is asked
        // for.
        if (alternate && this.moveMode != 5) {
            loops = 1;
        }
        int track;
        if (this.bossEntering && this.moveMode < 5) {
            track = 11;
        } else {
            track = this.selectAnimation(alternate);
        }
        this.sceneController.playTrack(track, loops, true);
    }

    private void loadImages() {
        spriteImages[151] = loadImage("/player.png");
        spriteImages[152] = loadImage("/player_s.png");
        spriteImages[2] = loadImage("/sjump.png");
        spriteImages[96] = loadImage("/tama.png");
        spriteImages[47] = loadImage("/ring_large.png");
        spriteImages[0] = loadImage("/ring.png");
        spriteImages[36] = loadImage("/save.png");
        spriteImages[42] = loadImage("/item.png");
        spriteImages[109] = loadImage("/effect.png");
        spriteImages[9] = loadImage("/toge.png");
        spriteImages[153] = loadImage("/sjump2.png");
        spriteImages[15] = loadImage("/switch.png");
        spriteImages[97] = loadImage("/bakuhatu.png");
        spriteImages[44] = loadImage("/gole.png");
        spriteImages[45] = loadImage("/bten.png");
        spriteImages[100] = loadImage("/animal.png");
        // Every mode except 2 overwrites slot 15 with a different switch image.
        if (this.moveMode != 2) {
            spriteImages[15] = loadImage("/switch2.png");
        }
        switch (this.moveMode) {
            case 0: {
                spriteImages[41] = loadImage("/musi.png");
                spriteImages[40] = loadImage("/hachi.png");
                spriteImages[86] = loadImage("/fish.png");
                spriteImages[39] = loadImage("/kamere.png");
                spriteImages[57] = loadImage("/kani.png");
                spriteImages[3] = loadImage("/buranko.png");
                spriteImages[4] = loadImage("/thashi.png");
                spriteImages[18] = loadImage("/brkabe_g.png");
                spriteImages[5] = loadImage("/hashi.png");
                spriteImages[58] = loadImage("/jyama.png");
                spriteImages[6] = loadImage("/break.png");
                spriteImages[37] = loadImage("/kageb.png");
                spriteImages[16] = loadImage("/shima.png");
                break;
            }
            default:
                break;
        }
        // Cleared here and set again by unloadImages; startGame reloads the images while it is
        // set.
        this.imagesUnloaded = false;
    }

    private void unloadImages() {
        spriteImages[2] = null;
        spriteImages[96] = null;
        spriteImages[36] = null;
        spriteImages[42] = null;
        spriteImages[9] = null;
        spriteImages[153] = null;
        spriteImages[15] = null;
        spriteImages[44] = null;
        spriteImages[45] = null;
        if (this.moveMode != 2) {
            spriteImages[15] = null;
        }
        switch (this.moveMode) {
            case 0: {
                spriteImages[41] = null;
                spriteImages[40] = null;
                spriteImages[86] = null;
                spriteImages[39] = null;
                spriteImages[57] = null;
                spriteImages[3] = null;
                spriteImages[4] = null;
                spriteImages[18] = null;
                spriteImages[5] = null;
                spriteImages[58] = null;
                spriteImages[6] = null;
                spriteImages[37] = null;
                break;
            }
            default:
                break;
        }
        System.gc();
        this.imagesUnloaded = true;
    }

    private static void saveRecord(byte[] data, String name) {
        try {
            RecordStore recordStore;
            try {
                // If the shared open fails for any reason, this falls back to a private store that
                // is created when missing.
                recordStore = RecordStore.openRecordStore(name, midlet.getAppProperty("MIDlet-Vendor"), midlet.getAppProperty("MIDlet-Name"));
            }
            catch (Throwable throwable) {
                recordStore = RecordStore.openRecordStore(name, true, 1, true);
            }
            try {
                // Record 1 is overwritten when it exists; if setRecord throws, for example on a
                // fresh store, the data is added as a new record instead.
                recordStore.setRecord(1, data, 0, data.length);
            }
            catch (Throwable throwable) {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
        }
        catch (Throwable throwable) {}
    }

    private static byte[] loadRecord(String name) {
        RecordStore recordStore = null;
        try {
            try {
                recordStore = RecordStore.openRecordStore(name, midlet.getAppProperty("MIDlet-Vendor"), midlet.getAppProperty("MIDlet-Name"));
            }
            catch (Throwable throwable) {
                // This fallback does not create the store, so a first run ends in the catch below
                // and returns null.
                recordStore = RecordStore.openRecordStore(name, false);
            }
            byte[] data = new byte[recordStore.getRecordSize(1)];
            recordStore.getRecord(1, data, 0);
            recordStore.closeRecordStore();
            return data;
        }
        catch (Throwable throwable) {
            try {
                // recordStore may still be null here, and the resulting exception is swallowed by
                // the inner catch.
                recordStore.closeRecordStore();
            }
            catch (Throwable closeError) {}
            return null;
        }
    }

    private static int transformFor(int direction) {
        switch (direction) {
            case 1:
                return dirOrder[1];
            case 2:
                return dirOrder[2];
            case 3:
                return dirOrder[3];
            default:
                return dirOrder[0];
        }
    }

    public static boolean updateTimers(int[] obj) {
        // first call: reset the slot and remember its start position
        if (obj[14] == 0) {
            obj[5] = 0;
            obj[6] = 0;
            obj[7] = 0;
            obj[10] = 0;
            obj[11] = 0;
            obj[12] = obj[2] * 100;
            obj[13] = obj[3] * 100;
            obj[15] = -1;
            obj[16] = obj[2];
            obj[17] = obj[3];
            obj[14]++;
        }
        if (obj[5] > 0) {
            obj[5]--;
        }
        obj[6]++;
        if (obj[7] > 0) {
            obj[7]--;
        }
        return false;
    }

    public final void applyGravity(int[] obj) {
        this.moveVertically(obj, (this.enemySizes[obj[1]][1] >> 1) - 2);
    }

    public final void moveVertically(int[] obj, int offset) {
        int y = obj[3];
        int probeY = y + offset;
        // The coordinate grows by one per call up to the 99999 cap. A passable probe then pulls it
        // back by two, giving a net move of -1, and it is never allowed below 0.
        if (y < 99999) {
            y++;
        }
        if (this.isPassableClamped(obj[2], probeY)) {
            y -= 2;
        }
        if (y < 0) {
            y = 0;
        }
        obj[3] = y;
    }

    public static void toggleDirection(int[] obj) {
        if (obj[19] == 0) {
            obj[19] = 1;
        } else {
            obj[19] = 0;
        }
    }

    public final boolean isBlockedAhead(int x, int y, int halfWidth, int halfHeight, int direction) {
        // A move counts as blocked when the front edge leaves the map on the left, when the point
        // 12 pixels above is passable, or when the point just past the feet is not passable. The
        // right side has no map-edge check here.
        if (direction == 0) {
            if (x - halfWidth - 1 < 0) {
                return true;
            }
            if (this.isPassableClamped(x - halfWidth - 1, y - 12)) {
                return true;
            }
            if (!this.isPassableClamped(x - halfWidth - 1, y + halfHeight + 10)) {
                return true;
            }
        } else {
            if (this.isPassableClamped(x + halfWidth + 1, y - 12)) {
                return true;
            }
            if (!this.isPassableClamped(x + halfWidth + 1, y + halfHeight + 10)) {
                return true;
            }
        }
        return false;
    }

    public final boolean checkWallCollision(int[] obj) {
        int halfWidth = this.enemySizes[obj[1]][0] >> 1;
        int halfHeight = this.enemySizes[obj[1]][1] >> 1;
        // Only the low bit of obj[19] is used as the direction, so any even value means left and
        // any odd value means right.
        return this.isBlockedAhead(obj[2], obj[3], halfWidth, halfHeight, obj[19] & 1);
    }

    public static boolean isInAttackRange(int[] obj, int reach, int halfHeight) {
        int playerX = getPlayerX();
        // The player's reference point is raised 16 pixels when boosting and 20 otherwise, the
        // same offset isWithinRadius uses.
        int playerY = getPlayerY() - (boosting ? 16 : 20);
        if (obj[3] - halfHeight <= playerY && playerY <= obj[3] + halfHeight) {
            // Direction 0 looks left and 1 looks right; both bounds are strict, so a player
            // exactly at obj[2] or at the reach limit is not in range. Any other direction value
            // never matches.
            switch (obj[19]) {
                case 0:
                    if (obj[2] - reach < playerX && playerX < obj[2]) {
                        return true;
                    }
                    break;
                case 1:
                    if (obj[2] < playerX && playerX < obj[2] + reach) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
        return false;
    }

    public static boolean isWithinRadius(int x, int y, int radius) {
        int dx = x - getPlayerX();
        int dy = y - (getPlayerY() - (boosting ? 16 : 20));
        // Squared distances avoid a square root; the bound is strict, so a point exactly at the
        // radius is outside.
        return dx * dx + dy * dy < radius * radius;
    }

    // 0: no contact, 1: the player hits the object, 2: the object hurts the player
    public final int collideWithPlayer(int x, int y, int width, int height, boolean stompable) {
        // No contact is reported at all while both crashing and bossDefeated2 are set.
        if (crashing && bossDefeated2) {
            return 0;
        }
        // The player's hit box centre sits above its reported Y: 16 pixels normally, 12 when
        // boosting or when flagN is set, and the vertical range widens by the same amount.
        int offset = !boosting && !flagN ? 16 : 12;
        int playerX = getPlayerX();
        int playerY = getPlayerY() - offset;
        int rangeX = (width >> 1) + 12;
        int rangeY = (height >> 1) + offset;
        // Only while boosting can a stompable object be hit by the player; otherwise contact hurts
        // the player unless countdown3 is still running.
        if (boosting) {
            if (playerX - rangeX < x && x < playerX + rangeX && playerY - rangeY < y && y < playerY + rangeY) {
                if (countdown3 > 0) {
                    return 1;
                }
                if (stompable) {
                    return 1;
                }
                return 2;
            }
        } else if (playerX - rangeX < x && x < playerX + rangeX && playerY - rangeY < y && y < playerY + rangeY) {
            if (countdown3 > 0) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    public final boolean stompEnemy(int[] obj) {
        int width = this.enemySizes[obj[1]][0];
        int height = this.enemySizes[obj[1]][1];
        int hit = this.collideWithPlayer(obj[2], obj[3], width, height, true);
        if (hit == 1) {
            if (state2[5] > 0) {
                // A positive vertical speed is turned into a bounce: it is negated, but capped so
                // the upward speed is never stronger than 2560.
                state2[5] = state2[5] > 2560 ? -2560 : -state2[5];
            }
            // chained stomps are worth more
            if (this.collideCooldown == 0) {
                this.collideCooldown = 100;
            } else if (this.collideCooldown == 100) {
                this.collideCooldown = 200;
            } else if (this.collideCooldown == 200) {
                this.collideCooldown = 500;
            } else if (this.collideCooldown == 500) {
                this.collideCooldown = 1000;
            }
            this.addScore(this.collideCooldown, true);
            this.spawnScorePopup(obj[2], obj[3], this.collideCooldown);
            this.spawnProjectile(2, obj[2], obj[3], 0, 0, 0, 0);
            this.spawnProjectile(tilePairs[this.moveMode][randomInt(2)], obj[2], obj[3], 0, -300, 0, 0);
            // The slot is freed only after the score popup and debris have been spawned from its
            // position.
            obj[0] = 0;
            return true;
        }
        if (hit == 2) {
            this.performAction();
            return false;
        }
        return false;
    }

    public final boolean updateScoreAndHit(int[] obj, int offset) {
        int y = obj[13];
        // The probe uses the previous position converted to pixels, not the updated one.
        int probeY = y / 100 + offset;
        boolean landed = false;
        // Same rule as moveVertically but in hundredths: +100 per call up to the cap, -200 when
        // the probe is passable, and obj[11] is set to 50 whenever that happens.
        if (y < 9999900) {
            y += 100;
        }
        if (this.isPassableClamped(obj[12] / 100, probeY)) {
            y -= 200;
            obj[11] = 50;
            landed = true;
        }
        if (y < 0) {
            y = 0;
        }
        obj[13] = y;
        return landed;
    }

    public final void initProjectiles() {
        this.objects = new int[50][20];
    }

    public final void spawnProjectile(int type, int x, int y, int speedX, int speedY, int direction, int param) {
        if (type < 1) {
            return;
        }
        // A first-fit scan over the 50 slots; when every slot has a positive obj[0] the call
        // returns without spawning anything, so bursts beyond the pool size are silently dropped.
        int slot = 0;
        while (slot < 50) {
            int[] obj = this.objects[slot];
            if (obj[0] > 0) {
                slot++;
                continue;
            }
            for (int field = 4; field < 20; field++) {
                obj[field] = 0;
            }
            obj[0] = 1;
            // Only the fields from 4 upward are cleared; 0 to 3 are overwritten just below, so the
            // slot starts with no stale timers, speeds or direction from its previous occupant.
            obj[1] = type;
            // Positions are stored in hundredths of a pixel, so x = 40 becomes 4000; readers
            // divide by 100 to get back to pixels.
            obj[2] = x * 100;
            obj[3] = y * 100;
            obj[8] = param;
            obj[10] = speedX;
            obj[11] = speedY;
            obj[19] = direction;
            return;
        }
    }

    public final void spawnAngledProjectile(int type, int x, int y, int angle, int speed, int param) {
        if (type < 1) {
            return;
        }
        int slot = 0;
        while (slot < 50) {
            int[] obj = this.objects[slot];
            if (obj[0] > 0) {
                slot++;
                continue;
            }
            for (int field = 4; field < 20; field++) {
                obj[field] = 0;
            }
            obj[0] = 1;
            obj[1] = type;
            obj[2] = x * 100;
            obj[3] = y * 100;
            obj[8] = param;
            // sin and cos are taken as scaled integers and the product is divided by 100, so the
            // velocity stays in the same hundredths units as the position fields.
            obj[10] = sin(angle) * speed / 100;
            obj[11] = cos(angle) * speed / 100;
            return;
        }
    }

    private void drawRingEffect(int x, int y, int count) {
        if (count <= 0) {
            return;
        }
        // At most 32 rings are scattered: up to 16 in a fast ring at speed 256, and any count
        // above 16 goes into a second, slower ring at speed 128.
        if (count > 32) {
            count = 32;
        }
        this.spawnRingParticles(x, y, count, 256);
        if (count > 16) {
            count -= 16;
            this.spawnRingParticles(x, y, count, 128);
        }
    }

    private void spawnRingParticles(int x, int y, int count, int speed) {
        // One ring holds at most 16 particles, matching the 16 angle steps of 22.5 degrees around
        // the circle.
        int limit = count > 16 ? 16 : count;
        for (int index = 0; index < limit; index++) {
            // spread the rings symmetrically to both sides
            int angle = (index >> 1) * 2250 + 1125;
            if ((index & 1) == 1) {
                // Odd indexes mirror the angle around 360 degrees, for example 1125 becomes 34875,
                // so each pair leaves on opposite sides.
                angle = -angle + 36000;
            }
            // The angle is handed on in whole degrees, so 1125 becomes 11 and the fractional part
            // is dropped.
            this.spawnAngledProjectile(4, x, y, angle / 100, speed, 0);
        }
    }

    public final void spawnAttackWave(int x, int y, int kind) {
        int[] delays = new int[24];
        // Kinds outside 0 to 5 fall back to 0 so the row lookup into tilePairs stays in
        // range.
        if (kind < 0 || kind > 5) {
            kind = 0;
        }
        int total = 60;
        for (int index = 0; index < 24; index++) {
            // Delays grow strictly: each entry adds 2 to 19 to the running total, which starts at
            // 60, so the last entry equals the final total.
            total += 2 + randomInt(18);
            delays[index] = total;
        }
        for (int index = 0; index < 24; index++) {
            // Because total minus delays[index] shrinks as index grows, earlier projectiles get
            // the larger parameter. The x offset cycles through -32 to 24 in steps of 8, so the 24
            // projectiles form three overlapping rows of eight.
            this.spawnProjectile(tilePairs[kind][randomInt(2)], x + (index % 8 * 8 - 32), y, 0, -350 + randomInt(60), randomInt(2), total - delays[index]);
        }
    }

    public final void spawnScorePopup(int x, int y, int score) {
        int frame;
        // The thresholds pick a popup frame: scores of 100, 200, 500 and 1000, the stomp chain
        // values, map to frames 3, 4, 5 and 6.
        if (score < 10) {
            frame = 0;
        } else if (score < 50) {
            frame = 1;
        } else if (score < 100) {
            frame = 2;
        } else if (score < 200) {
            frame = 3;
        } else if (score < 500) {
            frame = 4;
        } else if (score < 1000) {
            frame = 5;
        } else {
            frame = 6;
        }
        this.spawnProjectile(6, x, y, 0, 0, 0, frame);
    }

    public final void updateProjectiles() {
        for (int slot = 0; slot < 50; slot++) {
            int[] obj = this.objects[slot];
            if (obj[0] > 0) {
                // Objects are recycled once their age counter in obj[6] passes 600 updates, even
                // when nothing else has freed them.
                if (obj[6] > 600) {
                    obj[0] = 0;
                } else {
                    this.dispatchUpdate(obj);
                    // obj[5] is decremented after dispatchUpdate, so an update always sees the
                    // value set on the previous frame.
                    if (obj[5] > 0) {
                        obj[5]--;
                    }
                    obj[6]++;
                }
            }
        }
    }
    public static boolean stateFlag;
    private static final short[][] quarterOffsets;
    private static final short[][] bounceVelocities;
    private static final short[][] bulletFrames = {{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}, {64, 0, 16, 16}};

    // Runs the per-type update of an object; obj[1] holds its type.
    private void dispatchUpdate(int[] obj) {
        switch (obj[1]) {
            case 1:
            case 2:
                expireWhenOld(obj);
                break;
            case 4:
                updateWalker(obj);
                break;
            case 5:
                updateFrameByAge(obj);
                break;
            case 6:
                updateSinking(obj);
                break;
            case 7:
                updateHoverer(obj);
                break;
            case 8:
                updateGlider(obj);
                break;
            case 9:
                updateFlyer(obj);
                break;
            case 10:
                updateBouncer(obj);
                break;
            case 12:
                updateRunner(obj);
                break;
            case 13:
                updateSwooper(obj);
                break;
            case 14:
                updateJumper(obj);
                break;
            case 15:
                expireAfterShortTime(obj);
                break;
            case 16:
                updateChaser(obj);
                break;
            case 17:
                updateDropper(obj);
                break;
            case 18:
                updateShooter(obj);
                break;
            case 19:
                updateFader(obj);
                break;
            case 20:
                updateOrbiter(obj);
                break;
            case 21:
                updateCrawler(obj);
                break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                updateTimedMove(obj);
                break;
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                updateFlopper(obj);
                break;
        }
    }

    /**
     * Despite the name, this pass only draws. It visits all 50 slots and skips any whose obj[0] is
     * not positive. Types higher than 34 draw nothing.
     */
    public final void updateObjects() {
        for (int i = 0; i < 50; ++i) {
            int[] obj;
            if ((obj = objects[i])[0] > 0) {
                switch (obj[1]) {
                    case 1:
                    case 2:
                    case 3:
                        drawPlayerSprite(obj);
                        break;
                    case 4:
                        drawRotor(obj);
                        break;
                    case 5:
                        drawStatusFrame(obj);
                        break;
                    case 6:
                        drawLaserBeam(obj);
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        drawStaticTile(obj);
                        break;
                    case 15:
                        drawTimedSplash(obj);
                        break;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        drawWaves(obj);
                        break;
                    case 21:
                        drawBubble(obj);
                        break;
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        drawIcon(obj);
                        break;
                    case 26:
                        drawBadge(obj);
                        break;
                    case 27:
                        drawTrail(obj);
                        break;
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        drawMarker(obj);
                        break;
                }
            }
        }
    }

    private static void expireWhenOld(int[] obj) {
        if (obj[6] > 24) {
            obj[0] = 0;
        }
    }

    private void updateWalker(int[] obj) {
        obj[2] += obj[10];
        obj[3] += obj[11];
        obj[15] = frameCounter >> 1;
        int vy = obj[11];
        int tileX = obj[2] / 100;
        int tileY = obj[3] / 100;
        // On touching the player, the walker leaves a type 5 object, increments countdown and is
        // freed before any movement is resolved.
        if (collideWithPlayer(tileX, tileY, 12, 12, false) != 0) {
            spawnProjectile(5, tileX, tileY, 0, 0, 0, 0);
            ++this.countdown;
            obj[0] = 0;
        } else {

            int newVy;
            if (vy > 0) {
                if (isPassableClamped(tileX, tileY + 4)) {
                    // Snap onto the surface height stored for this tile column
                    int tileIndex = (imageData[this.currentTile] & 255) << 4;
                    // (tileY & -16) rounds down to the top of the 16-pixel tile, and the stored
                    // height is counted up from the tile bottom. For example, tileY 37 with a
                    // stored height of 5 gives 32 + (16 - 5) = 43.
                    tileY = (tileY & -16) + (16 - Math.abs(collisionMap[tileIndex + (tileX & 15)]));
                    // Landing reverses and halves the fall speed, so each bounce is weaker. A vy
                    // of 300 becomes -150.
                    newVy = -(vy >> 1);
                    vy = newVy;
                } else {
                    vy += 6;
                    if (vy > 500) {
                        newVy = 500;
                        vy = newVy;
                    }
                }
            } else if (isPassableClamped(tileX, tileY - 4)) {
                // Nudges down at most 3 pixels to get clear of a ceiling, so the loop always ends
                // even inside solid ground.
                for (int step = 0; step < 3; ++step) {
                    ++tileY;
                    if (!isPassableClamped(tileX, tileY - 4)) {
                        break;
                    }
                }

                newVy = -(vy >> 1);
                vy = newVy;
            } else {
                vy += 6;
                if (vy > 500) {
                    newVy = 500;
                    vy = newVy;
                }
            }

            // Positions are kept at 100 units per pixel. Here tileY is in pixels, so it is scaled
            // back when stored.
            if (tileY < 0) {
                tileY = 0;
            } else if (tileY > 99999) {
                obj[0] = 0;
            }

            obj[3] = tileY * 100;
            obj[11] = vy;
            // Walkers are freed past age 300 even while they are still moving.
            if (obj[6] > 300) {
                obj[0] = 0;
            }

        }
    }

    private static void updateFrameByAge(int[] obj) {
        obj[15] = obj[6] / 8;
        if (obj[15] > 3) {
            obj[0] = 0;
        }

    }

    private static void updateSinking(int[] obj) {
        obj[3] -= 100;
        if (obj[6] > 50) {
            obj[0] = 0;
        }

    }

    private void updateHoverer(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 8, 8, false) != 0) {
            performAction();
        }

        obj[2] += obj[10];
        obj[3] += obj[11];
        obj[15] = 2 + (frameCounter & 1);
    }

    private void updateGlider(int[] obj) {
        // For the first 10 ticks of age the glider neither moves nor hurts the player.
        if (obj[6] > 10) {
            if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 10, 10, false) != 0) {
                performAction();
            }

            obj[2] += obj[10];
            obj[3] += obj[11];
        }

        obj[15] = 2 + (frameCounter & 1);
    }

    private void updateFlyer(int[] obj) {
        if (obj[6] > 5) {
            if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 10, 10, false) != 0) {
                performAction();
            }

            obj[2] += obj[10];
            obj[3] += obj[11];
            // Gravity of 10 per tick, capped at a fall speed of 600, applies only after the first
            // 5 ticks of age.
            obj[11] += 10;
            if (obj[11] > 600) {
                obj[11] = 600;
            }
        }

        obj[15] = 4 + (frameCounter & 1);
    }

    private void updateBouncer(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 12, 12, false) != 0) {
            performAction();
        }

        int x = obj[2];
        int y = obj[3];
        int dx = obj[10];
        int vy = obj[11];
        vy += 10;
        if (vy > 300) {
            vy = 300;
        }

        int nx = x + dx;
        int ny = y + vy;
        if (vy > 0 && isPassableClamped(nx / 100, ny / 100 + 5)) {
            int bounces = 0;

            int angle;
            // Lifts the object one pixel at a time until the probe 5 pixels below is clear. The
            // angle kept is the one read at the last blocked step before that.
            do {
                angle = this.getSurfaceAngle(nx / 100, ny / 100 + 5);
                ny -= 100;
            } while (isPassableClamped(nx / 100, ny / 100 + 5));

            // Slope direction decides which way the object rolls off
            int newDx;
            // An angle above 270 sends the object left and an angle from 16 to 270 sends it right.
            // Angles of 15 or below keep the current horizontal direction.
            if (angle > 270) {
                newDx = -Math.abs(dx);
                dx = newDx;
            } else if (angle > 15) {
                newDx = Math.abs(dx);
                dx = newDx;
            }

            vy = -vy;
        }

        // An object falling past 999900 (9999 pixels) is freed. It is still written back this
        // frame but no longer counts as live.
        if (ny < 0) {
            ny = 0;
        } else if (ny > 999900) {
            obj[0] = 0;
        }

        obj[15] = 8 + (frameCounter & 1);
        obj[2] = nx;
        obj[3] = ny;
        obj[10] = dx;
        obj[11] = vy;
        // Past age 300 the bouncer leaves a type 1 object at its position before it is freed.
        if (obj[6] > 300) {
            this.spawnProjectile(1, obj[2] / 100, obj[3] / 100, 0, 0, 0, 0);
            obj[0] = 0;
        }

    }

    private void updateSwooper(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 8, 8, false) != 0) {
            performAction();
        }

        obj[2] += obj[10];
        obj[3] += obj[11];
        obj[11] += 10;
        if (obj[11] > 800) {
            obj[11] = 800;
        }

        obj[15] = 12 + (frameCounter & 1);
    }

    private void updateRunner(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 12, 12, false) != 0) {
            performAction();
        }

        obj[2] += obj[10];
        obj[3] += obj[11];
        obj[15] = 7;
    }

    private void updateJumper(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 12, 12, false) != 0) {
            performAction();
        }

        obj[15] = 11;
        int x = obj[2];
        int y = obj[3];
        int dx = obj[10];
        int vy = obj[11];
        vy += 10;
        if (vy > 400) {
            vy = 400;
        }

        int nx = x + dx;
        int ny = y + vy;
        if (vy > 0 && isPassableClamped(nx / 100, ny / 100 + 4)) {
            do {
                ny -= 100;
            } while (isPassableClamped(nx / 100, ny / 100 + 4));

            vy = -vy;
        }

        if (ny < 0) {
            ny = 0;
        } else if (ny > 999900) {
            obj[0] = 0;
        }

        obj[2] = nx;
        obj[3] = ny;
        obj[10] = dx;
        obj[11] = vy;
        // Jumpers are freed past age 180.
        if (obj[6] > 180) {
            obj[0] = 0;
        }

    }

    private static void expireAfterShortTime(int[] obj) {
        if (obj[6] > 30) {
            obj[0] = 0;
        }

    }

    private void updateChaser(int[] obj) {
        int[] target;
        int index;
        // obj[14] is a state: 2 starts the death timer in obj[5] and moves to 3, and 3 frees the
        // slot once obj[5] is no longer positive. Any other value is the moving state.
        switch (obj[14]) {
            case 2:
                obj[15] = 4;
                obj[5] = 8;
                ++obj[14];
                break;
            case 3:
                if (obj[5] > 0) {
                    return;
                }

                obj[0] = 0;
                return;
            default:
                if (obj[6] > 4) {
                    if (collideWithPlayer(obj[2] / 100, obj[3] / 100, 12, 12, false) != 0) {
                        performAction();
                    }

                    obj[2] += obj[10];
                    obj[3] += obj[11];
                    if (obj[8] == 1) {
                        obj[11] += 6;
                        if (obj[11] > 1000) {
                            obj[11] = 1000;
                        }
                    }
                }

                // The object checks the side it is moving toward, 15 pixels ahead, or 16 pixels
                // below when it is falling. When that spot reports passable, it switches to state
                // 2. When it is rising, obj[18] is set to 2 instead and the state is left alone.
                if (obj[10] > 0) {
                    obj[18] = 3;
                    if (!isPassableClamped(obj[2] / 100 + 15, obj[3] / 100)) {
                        return;
                    }

                    target = obj;
                    index = 14;
                } else if (obj[10] < 0) {
                    obj[18] = 1;
                    if (!isPassableClamped(obj[2] / 100 - 15, obj[3] / 100)) {
                        return;
                    }

                    target = obj;
                    index = 14;
                } else if (obj[11] < 0) {
                    target = obj;
                    index = 18;
                } else {
                    if (obj[11] <= 0) {
                        return;
                    }

                    obj[18] = 0;
                    if (!isPassableClamped(obj[2] / 100, obj[3] / 100 + 16)) {
                        return;
                    }

                    target = obj;
                    index = 14;
                }

                target[index] = 2;
        }

    }

    private void updateDropper(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100 + 6, 10, 10, false) != 0) {
            performAction();
        }

        obj[2] += obj[10];
        obj[3] += obj[11];
        // The default case initializes the object and falls through into state 1, so the first
        // frame already applies gravity.
        switch (obj[14]) {
            case 2:
                break;
            default:
                obj[10] = 0;
                obj[11] = 20;
                obj[18] = 0;
                obj[19] = 0;
                obj[14] = 1;
            case 1:
                obj[11] += 4;
                if (obj[11] > 300) {
                    obj[11] = 300;
                }

                // On landing, two type 18 objects are spawned, differing only in the sixth
                // argument. The object stops and gets a 13-tick timer, then waits in state 2 until
                // obj[5] runs out.
                if (!isPassableClamped(obj[2] / 100, obj[3] / 100 + 14)) {
                    return;
                }

                this.spawnProjectile(18, obj[2] / 100, obj[3] / 100, 0, 0, 0, 0);
                this.spawnProjectile(18, obj[2] / 100, obj[3] / 100, 0, 0, 1, 0);
                obj[11] = 0;
                obj[5] = 13;
                ++obj[14];
        }

        obj[15] = 4;
        if (obj[5] > 0) {
            return;
        }

        obj[0] = 0;
    }

    private void updateShooter(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100 + 6, 12, 12, false) != 0) {
            performAction();
        }

        obj[2] += obj[10];
        obj[3] += obj[11];
        int[] target;
        int index;
        int value;
        switch (obj[14]) {
            case 2:
                break;
            default:
                // obj[19] == 1 moves right at 64 units per tick, and anything else moves left.
                // Variant obj[8] == 1 gets a longer timer of 140 and 8 shots, and others get 100
                // and 5.
                obj[10] = obj[19] == 1 ? 64 : -64;
                obj[11] = 100;
                obj[5] = 100;
                switch (obj[8]) {
                    case 1:
                        obj[5] = 140;
                        target = obj;
                        index = 9;
                        value = 8;
                        break;
                    default:
                        obj[5] = 100;
                        target = obj;
                        index = 9;
                        value = 5;
                }

                target[index] = value;
                obj[18] = 0;
                obj[15] = 0;
                obj[14] = 1;
            case 1:
                // Steps up 2 pixels whenever the probe 14 pixels below is passable, so the shooter
                // rides over rising ground.
                if (isPassableClamped(obj[2] / 100, obj[3] / 100 + 14)) {
                    obj[3] -= 200;
                }

                // Fires once every 24 ticks of age while shots remain. Only variants 0 and 1 fire,
                // and variant 1 passes 999 as the last argument.
                if (obj[6] % 24 == 0 && obj[9] > 0) {
                    --obj[9];
                    if (obj[8] == 0) {
                        this.spawnProjectile(19, obj[2] / 100, obj[3] / 100, 0, 0, 0, 0);
                    } else if (obj[8] == 1) {
                        this.spawnProjectile(19, obj[2] / 100, obj[3] / 100, 0, 0, 0, 999);
                    }
                }

                if (obj[5] > 0) {
                    return;
                }

                obj[5] = 12;
                ++obj[14];
        }

        obj[15] = 4;
        if (obj[5] > 0) {
            return;
        }

        obj[0] = 0;
    }

    private void updateFader(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100 + 6, 12, 12, false) != 0) {
            performAction();
        }

        // State 1 sets up the object and falls into state 2. An obj[8] of 0 means the default
        // delay of 100 ticks. A delay above 998 keeps the object waiting forever. Otherwise, once
        // the age reaches the delay, it runs an 8-tick timer before it is freed.
        switch (obj[14]) {
            default:
                obj[14] = 1;
            case 1:
                if (obj[8] == 0) {
                    obj[8] = 100;
                }

                obj[5] = 0;
                obj[18] = 0;
                obj[15] = 0;
                obj[14] = 1;
            case 2:
                if (obj[8] > 998) {
                    return;
                }

                if (obj[6] < obj[8]) {
                    return;
                }

                obj[15] = 4;
                obj[5] = 8;
                ++obj[14];
                break;
            case 3:
                break;
        }

        if (obj[5] > 0) {
            return;
        }

        obj[0] = 0;
    }

    private void updateOrbiter(int[] obj) {
        int angle;
        int[] target;
        int index;
        int value;
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100 + (obj[18] == 0 ? 6 : -6), 10, 12, false) != 0) {
            performAction();
        }

        switch (obj[14]) {
            default:
                obj[14] = 1;
            case 1:
                if (obj[8] == 0) {
                    obj[8] = 64;
                }

                obj[5] = 0;
                obj[9] = 0;
                obj[18] = 0;
                obj[15] = 0;
                obj[17] = obj[3];
                ++obj[14];
            case 2:
                // Moves along a half sine arc above the start height
                obj[9] += 140;
                obj[15] = frameCounter & 1;
                angle = obj[9] / 100 % 180;
                obj[3] = obj[17] - Math.abs(sin(angle)) * obj[8];
                target = obj;
                index = 18;
                // obj[18] is 2 on the rising half and 0 on the falling half. It also flips the
                // collision probe in the check above between 6 below and 6 above.
                if (angle < 90) {
                    value = 2;
                } else {
                    value = 0;
                }

                target[index] = value;
                if (obj[9] >= 18000) {
                    obj[0] = 0;
                }
        }

    }

    private void updateCrawler(int[] obj) {
        if (collideWithPlayer(obj[2] / 100, obj[3] / 100 + 2, 10, 10, false) != 0) {
            performAction();
        }

        obj[2] += obj[10];
        obj[3] += obj[11];
        // A crawler is freed as soon as its own position reports passable.
        if (isPassableClamped(obj[2] / 100, obj[3] / 100)) {
            obj[0] = 0;
        }

    }

    private static void updateTimedMove(int[] obj) {
        obj[15] = obj[8];
        obj[2] += obj[10];
        obj[3] += obj[11];
        obj[11] += 20;
        if (obj[11] > 800) {
            obj[11] = 800;
        }

    }

    private static void drawPlayerSprite(int[] obj) {
        // The frame advances every 4 ticks of age through 5 frames. Type 2 uses frames 0 to 4, and
        // the other types use 5 to 9.
        int frame = obj[6] / 4 % 5;
        if (obj[1] != 2) {
            frame += 5;
        }

        drawAnim(obj[2] / 100, obj[3] / 100, 97, frame, dirOrder[0]);
    }

    private void drawRotor(int[] obj) {
        int[] frames = new int[]{dirOrder[0], dirOrder[0], dirOrder[0], dirOrder[4]};
        int[] rowY = new int[]{0, 16, 32, 16};
        drawSpriteAt(0, 0, rowY[this.frameCounter & 3], 16, 16, frames[this.frameCounter & 3], obj[2] / 100, obj[3] / 100);
    }

    private static void drawStatusFrame(int[] obj) {
        // Only frames 0 to 3 exist, so any value outside that range draws nothing.
        // updateFrameByAge frees the object once the frame passes 3.
        if (obj[15] < 0 || obj[15] > 3) {
            return;
        }
        drawSpriteAt(0, 16, obj[15] * 16, 16, 16, 0, obj[2] / 100, obj[3] / 100);

    }

    private static void drawLaserBeam(int[] obj) {
        int x;
        int y;
        int type;
        int sw;
        int sh;
        int sx;
        int sy;
        x = obj[2] / 100 - audioVolumes[0];
        y = obj[3] / 100 - audioVolumes[1];
        // A negative obj[8] hides the beam, and values above 6 are drawn as 6. The source height
        // passed is always 8.
        if ((type = obj[8]) < 0) {
            return;
        }

        if (type > 6) {
            type = 6;
        }

        switch (type) {
            case 1:
                sh = 10;
                sw = sh;
                sy = 3;
                sx = sy;
                sy = 0;
                break;
            case 2:
                sw = 10;
                sx = 3;
                sy = 16;
                break;
            case 3:
                sh = 15;
                sw = sh;
                sy = 3;
                sx = sy;
                sy = 0;
                break;
            case 4:
                sw = 15;
                sx = 3;
                sy = 8;
                break;
            case 5:
                sw = 15;
                sx = 3;
                sy = 16;
                break;
            case 6:
                sh = 20;
                sw = sh;
                sy = 3;
                sx = sy;
                sy = 0;
                break;
            default:
                sw = 5;
                sh = 8;
                sx = sh;
                sy = 0;
        }

        drawRegion(graphics, hudImages[3], sx, sy, sw, 8, 0, x, y, 3, true);

    }

    private static void drawStaticTile(int[] obj) {
        drawAnim(obj[2] / 100, obj[3] / 100, 96, obj[15], dirOrder[0]);
    }

    private void drawTimedSplash(int[] obj) {
        int frame = 0;
        // Ages 0 to 4, 5 to 9 and 10 to 14 show frames 3, 4 and 5. From age 15 on nothing is
        // drawn.
        if (obj[6] < 5) {
            frame = 3;
        } else if (obj[6] < 10) {
            frame = 4;
        } else {
            if (obj[6] >= 15) {
                return;
            }

            frame = 5;
        }

        // Blinks by drawing only on even frames
        if ((frameCounter & 1) == 0) {
            drawAnim(obj[2] / 100, obj[3] / 100, 41, frame, dirOrder[0]);
        }


    }

    private void drawBubble(int[] obj) {
        drawSprite(101, 0, 160 + ((frameCounter >> 1 & 1) == 0 ? 0 : 8), 16, 8, obj[10] < 0 ? 0 : dirOrder[4], toCanvasX(obj[2] / 100 - audioVolumes[0]), toCanvasX(obj[3] / 100 - audioVolumes[1]));
    }

    private void drawWaves(int[] obj) {
        int frame;
        // Frame 0 is animated with the frame counter, giving frames 0 to 3. Other values of
        // obj[15] % 5 stay fixed.
        if ((frame = obj[15] % 5) == 0) {
            frame += this.frameCounter & 3;
        }

        drawSpriteAt(101, 0, frame * 32, 24, 32, this.transformFor(obj[18]), obj[2] / 100, obj[3] / 100);
    }

    private static void drawIcon(int[] obj) {
        // obj[15] & 3 keeps the row inside the first four entries of quarterOffsets.
        int index = obj[15] & 3;
        drawSpriteAt(obj[1] == 23 ? 102 : (obj[1] == 24 ? 18 : 27), quarterOffsets[index][0], quarterOffsets[index][1], 16, 16, 0, obj[2] / 100, obj[3] / 100);
    }

    private static void drawBadge(int[] obj) {
        int offset;
        switch (obj[8]) {
            case 1:
                offset = 16;
                break;
            case 2:
                offset = 32;
                break;
            default:
                offset = 0;
        }

        int sy = offset;
        drawSpriteAt(18, sy, 0, 16, 16, 0, obj[2] / 100, obj[3] / 100);
    }

    private void drawTrail(int[] obj) {
        // A negative obj[15] hides the trail. Otherwise the frame wraps through 5 rows of
        // bulletFrames.
        if (obj[15] < 0) {
            return;
        }
        short sx;
        short sy;
        short sw;
        short sh;
        int rot;
        int frame = obj[15] % 5;
        sx = bulletFrames[frame][0];
        sy = bulletFrames[frame][1];
        sw = bulletFrames[frame][2];
        sh = bulletFrames[frame][3];
        // Rotation cycles through four orientations as counter2 advances.
        switch (this.counter2 & 3) {
            case 1:
                rot = dirOrder[4];
                break;
            case 2:
                rot = dirOrder[6];
                break;
            case 3:
                rot = dirOrder[2];
                break;
            default:
                rot = 0;
        }

        drawSpriteAt(145, sx, sy, sw, sh, rot, obj[2] / 100, obj[3] / 100);
    }


    private void updateFlopper(int[] obj) {
        // Types 28 to 34 map to rows 0 to 6 of bounceVelocities.
        int dirIndex = (obj[1] - 28) % 7;
        if (obj[14] > 2) {
            obj[2] += obj[10];
            obj[3] += obj[11];
            obj[11] += 10;
            if (obj[11] > 800) {
                obj[11] = 800;
            }
        }

        // The states fall through: 1 copies the wait from obj[8] into obj[5]; 2 waits for it to
        // run out; 3 waits for ground 8 pixels below and then launches, mirrored when obj[19] is
        // 1, with the age reset; 4 hops again on each landing. Movement and gravity only apply in
        // states above 2.
        switch (obj[14]) {
            default:
                obj[14] = 1;
            case 1:
                obj[10] = 0;
                obj[15] = 0;
                obj[5] = obj[8];
                ++obj[14];
            case 2:
                if (obj[5] > 0) {
                    break;
                }

                ++obj[14];
            case 3:
                obj[15] = 0;
                if (!isPassableClamped(obj[2] / 100, obj[3] / 100 + 8)) {
                    break;
                }

                obj[10] = bounceVelocities[dirIndex][0];
                obj[11] = bounceVelocities[dirIndex][1];
                if (obj[19] == 1) {
                    obj[10] = -obj[10];
                }

                obj[6] = 0;
                ++obj[14];
            case 4:
                obj[15] = 1;
                if (isPassableClamped(obj[2] / 100, obj[3] / 100 + 8)) {
                    // Lifts at most 3 times by 2 pixels to get clear of the ground before taking
                    // the launch vertical speed again.
                    for (int tries = 0; tries < 3; ++tries) {
                        obj[3] -= 200;
                        if (!isPassableClamped(obj[2] / 100, obj[3] / 100 + 8)) {
                            break;
                        }
                    }

                    obj[11] = bounceVelocities[dirIndex][1];
                }
                break;
        }

        if (obj[3] < 0) {
            obj[3] = 0;
        } else {
            if (obj[3] <= 999900) {
                return;
            }

            obj[0] = 0;
        }

    }

    private static void drawMarker(int[] obj) {
        int frame;
        int index;
        frame = obj[15] % 3;
        // Each type from 28 to 34 owns 3 consecutive frames. For example, type 30 at frame 2 uses
        // index 2 + 2 * 3 = 8. A negative index, from a type below 28, draws nothing.
        index = frame + (obj[1] - 28) * 3;
        if (index < 0) {
            return;
        }

        int rot;
        switch (obj[19]) {
            case 1:
                rot = dirOrder[4];
                break;
            case 2:
                rot = dirOrder[6];
                break;
            case 3:
                rot = dirOrder[2];
                break;
            default:
                rot = 0;
        }

        drawAnim(obj[2] / 100, obj[3] / 100, 100, index, rot);

    }
    public int titleTicks;

    private int bossPhase = 0;
    private int timeLeft;
    private int ringCount;
    private int animState;
    private int animTick2;
    private int countdown2;
    public static boolean savePlayer = true;
    public static final int TILE_LIMIT = GameCanvas2.effectIds.length;
    public byte shakeMagnitude;
    private boolean flagR;
    public static final int[] groundY = { 912, 224, 656, 672, 1360, -16 };
    public int bossStartState;
    public int attackPhase;
    public int animIndex;
    public int angle;
    public int elapsed2;
    public int bobOffset;
    public int angleSpeed;
    public int cameraLock;
    public int posY;
    public int levelCounter;
    public int segmentIndex;
    public int anchorY;
    private boolean bossRetreating = false;
    private boolean busy = false;
    private long lastInputTime;
    private static final char[] nameCharset;
    private int letterCursor = 0;
    private int[] enteredLetters = new int[3];

    // =================================================================
    // Boss methods
    // =================================================================

    private void resetBossState() {
        bossStartState = moveMode;
        attackPhase = 0;
        animIndex = 0;
        facing = 0;
        angle = 0;
        elapsed2 = 0;
        bobOffset = 0;
        angleSpeed = 0;
        posY = 0;
        cameraLock = 0;
        segmentIndex = 0;
        levelCounter = 0;
        cameraY = 0;
        animFrame = 0;
        animTimer = 0;
        animSpeed = 0;
        animState2 = 0;
        animStep = 0;
        if (moveMode != 3 && moveMode != 4) {
            switch (settings[0]) {
                case 1:
                    bossHitsLeft = 6;
                    break;
                case 2:
                    bossHitsLeft = 8;
                    break;
                default:
                    bossHitsLeft = 4;
                    break;
            }
        }
        sceneController.playTrack(moveMode < 5 ? 11 : 12, -1, false);
    }

    private void initBossData() {
        // Builds the boss's slot record in a fresh 25-entry array and hands it to addObject; any
        // failure while loading or inserting is caught and only printed, so the boss may simply
        // not appear.
        try {
            int[] st = new int[25];
            resetBossState();
            unloadImages();
            loadBossImages();
            switch (moveMode) {
                case 0:
                    st[1] = 120;
                    anchorX = 10752;
                    anchorY = 808;
                    break;
                default:
                    break;
            }
            st[0] = 1;
            // Slots 2/3 and 16/17 get the same start position, offset from spawnPoint; spawnPoint
            // must already hold at least two entries.
            st[2] = st[16] = spawnPoint[0] + 256 + 46;
            st[3] = st[17] = spawnPoint[1] + 46;
            st[4] = 0;
            st[14] = 0;
            // The boss always takes the last collected/skipped slot, marked collected and not
            // skipped; both arrays must be non-empty or this throws and is caught below.
            st[20] = collected.length - 1;
            collected[st[20]] = true;
            skipped[st[20]] = false;
            addObject(st);
        } catch (Exception e) {
            System.out.println("Exception initbossdata" + e.toString());
        }
    }

    public final void loadBossImages() {
        switch (moveMode) {
            case 0:
                spriteImages[120] = loadImage("/boss.png");
                spriteImages[121] = loadImage("/bossball.png");
                break;
            default: {
            }
            break;
        }
        spriteImages[55] = loadImage("/masin.png");
    }

    public final void unloadBossImages() {
        spriteImages[120] = null;
        if (moveMode == 0) {
            spriteImages[121] = null;
        }
    }

    private void restartBoss() {
        bossEntering = true;
        bossSpawned = true;
        initBossData();
    }

    public final void startRetreat() {
        boosting2 = true;
        bossEntering = false;
        bossRetreating = true;
        if (moveMode != 5) {
            updateRenderer(false);
        }
    }

    public final boolean tickBossTimers(int[] st) {
        // Boss offsets are kept in hundredths of a pixel; for example cameraLock -3200 plus
        // anchorX 10752 places the boss at 10720.
        st[2] = anchorX + (cameraLock + levelCounter) / 100;
        st[3] = anchorY + (posY + segmentIndex) / 100;
        if (animTimer > 0) {
            animTimer--;
        }
        if (animStep > 0) {
            animStep--;
            if (animStep == 0) {
                animState2 = 0;
            }
        }
        // While animSpeed is counting down the frame is frozen: cameraY and animFrame stay put and
        // true is returned, which updateBoss ignores.
        if (animSpeed > 0) {
            animSpeed--;
            return true;
        }
        if (cameraY > 0) {
            cameraY--;
        }
        animFrame++;
        return false;
    }

    public final void fillBossPosition(int[] st) {
        st[2] = anchorX + (cameraLock + levelCounter) / 100;
        st[3] = anchorY + (posY + segmentIndex) / 100;
    }

    public final boolean isPlayerInRange() {
        // No contact once the boss is in its defeat sequence (phase 50 and up); a cooldown also
        // stops one overlap from counting on consecutive ticks.
        if (attackPhase >= 50) {
            return false;
        }
        if (crashing && bossDefeated2) {
            return false;
        }
        if (collideCooldown > 0) {
            return false;
        }
        // Centres are compared 16 pixels above the stored positions. A squared distance under 1024
        // means the two are less than 32 pixels apart, with no square root needed.
        int bx = anchorX + (cameraLock + levelCounter) / 100;
        int by = anchorY + (posY + segmentIndex) / 100 - 16;
        int dx = bx - getPlayerX();
        int dy = by - (getPlayerY() - 16);
        int distSq = dx * dx + dy * dy;
        if (distSq < 32 * 32) {
            // Only a boosting player's contact counts as a hit; otherwise performAction runs when
            // countdown3 is zero and false is returned.
            if (boosting) {
                collideCooldown = 1;
                return true;
            }
            if (countdown3 == 0) {
                performAction();
            }
            collideCooldown = 1;
            return false;
        }
        return false;
    }

    public static void aimBoss(int bx, int by) {
        int ax = getPlayerX();
        int ay = getPlayerY() - 16;
        int angle;
        // Picks one of four diagonal directions, from the boss toward the player's centre, and
        // writes an 8-scaled velocity into state2[3] and state2[5].
        if (by < ay) {
            if (bx > ax) {
                angle = 225;
            } else {
                angle = 135;
            }
        } else if (bx > ax) {
            angle = 315;
        } else {
            angle = 45;
        }
        state2[3] = 8 * sin(angle);
        state2[5] = 8 * cos(angle);
    }

    public final void triggerLevelEnd() {
        int[] st = bonusState;
        levelCounter = 0;
        // Vertical bob follows sin of the elapsed time; elapsed2 goes up 100 per tick, so one step
        // of the sine argument happens each tick.
        segmentIndex = sin(elapsed2 / 100) << 3;
        tickBossTimers(st);
        if (isPlayerInRange()) {
            aimBoss(st[2], st[3]);
            if (animTimer == 0 && attackPhase < 100) {
                // Each hit uses up one of the bossHitsLeft hits set in resetBossState (4, 6 or 8 by
                // difficulty). When the last one is spent the boss jumps straight to the defeat
                // sequence at 100.
                if (--bossHitsLeft <= 0) {
                    attackPhase = 100;
                    return;
                }
                animState2 = 3;
                animStep = 60;
                animTimer = 60;
            }
        }
        // The swinging ball only does damage during the active swing phases 4..99.
        if (attackPhase < 100 && attackPhase > 3) {
            int orbitAngle = angle / 100;
            // angle is kept in hundredths of a degree and can be negative; it is wrapped into
            // 0..359 before the sine lookup.
            while (orbitAngle < 0) {
                orbitAngle += 360;
            }
            // Maps the orbit into a 90..270 degree arc around the bottom, so the ball swings like
            // a pendulum below the boss.
            int ballAngle = 180 + (sin(orbitAngle) * 90) / 100;
            int ballX = (cameraLock + levelCounter) / 100 + (sin(ballAngle) * bobOffset) / 100
                + animData[120][15][4];
            int ballY = (posY + segmentIndex) / 100 + (cos(ballAngle) * bobOffset) / 100
                + animData[120][15][5];
            if (isWithinRadius(anchorX + ballX, anchorY + ballY, 36)) {
                performAction();
                animState2 = 1;
                animStep = 60;
            }
        }
        // Phases chain by falling through, so several setup phases can finish in one tick. Each
        // break waits for a position limit or for the cameraY timer, which tickBossTimers counts
        // down.
        switch (attackPhase) {
            case 0:
            default:
                attackPhase = 1;
                // fall through
            case 1:
                cameraLock = 10000;
                // Entry starts 120 pixels above the anchor (-12000/100), and posY rises 80 per
                // tick, so the descent takes 150 ticks.
                posY = -12000;
                bobOffset = -32;
                angleSpeed = -100;
                angle = 0;
                elapsed2 = 0;
                cameraY = 80;
                attackPhase++;
                // fall through
            case 2:
                animIndex = 0;
                posY += 80;
                if (posY < 0) {
                    break;
                }
                posY = 0;
                cameraY = 100;
                attackPhase++;
                // fall through
            case 3:
                animIndex = 2;
                cameraLock -= 100;
                if (cameraY > 0) {
                    break;
                }
                attackPhase++;
                // fall through
            case 4:
                animIndex = 1;
                bobOffset++;
                if (bobOffset < 96) {
                    break;
                }
                cameraY = 32;
                attackPhase++;
                // fall through
            case 5:
                animIndex = 2;
                cameraLock -= 50;
                angle += angleSpeed;
                elapsed2 += 100;
                // Phase 5 ends at -3200, the left limit. Phases 6 to 9 then loop: move left,
                // swing, move right to +3200, swing, and back to 6.
                if ((cameraLock > -3200)) {
                    break;
                }
                cameraLock = -3200;
                attackPhase = 6;
                break;
            case 6:
                animIndex = 2;
                cameraLock -= 100;
                angle += angleSpeed;
                elapsed2 += 100;
                if (cameraLock > -3200) {
                    break;
                }
                cameraLock = -3200;
                attackPhase++;
                // fall through
            case 7:
                animIndex = 0;
                facing = 1;
                elapsed2 += 100;
                if (angleSpeed < 0) {
                    angle += angleSpeed;
                    // The swing is clamped at ±9000, which is ±90 degrees in hundredths;
                    // angleSpeed is flipped at each end.
                    if (angle < -9000) {
                        angleSpeed *= -1;
                        angle = -9000;
                    }
                    break;
                } else {
                    angle += angleSpeed;
                    if (angle < 9000) {
                        break;
                    }
                    angle = 9000;
                    angleSpeed *= -1;
                    cameraY = 64;
                    attackPhase++;
                    // fall through
                }
            case 8:
                animIndex = 2;
                cameraLock += 100;
                angle += angleSpeed;
                elapsed2 += 100;
                // Moving right waits until it reaches the +3200 limit and the cameraY pause has
                // run out before swinging again.
                if (cameraLock < 3200) {
                    break;
                }
                if (cameraY > 0) {
                    break;
                }
                cameraLock = 3200;
                attackPhase++;
                // fall through
            case 9:
                animIndex = 0;
                facing = 0;
                elapsed2 += 100;
                if (angleSpeed > 0) {
                    angle += angleSpeed;
                    if (angle > 9000) {
                        angleSpeed *= -1;
                        angle = 9000;
                    }
                    break;
                }
                angle += angleSpeed;
                if (angle > -9000) {
                    break;
                } else {
                    angle = -9000;
                    angleSpeed *= -1;
                    cameraY = 64;
                    attackPhase = 6;
                    break;
                }
            case 100:
                animIndex = 3;
                cameraY = 40;
                attackPhase++;
                // fall through
            case 101:
                if (cameraY > 0) {
                    break;
                }
                cameraY = 180;
                attackPhase++;
                // fall through
            case 102:
                if (bobOffset > 0) {
                    bobOffset--;
                }
                if (cameraY > 0) {
                    break;
                }
                animIndex = 4;
                cameraY = 80;
                attackPhase++;
                // fall through
            case 103:
                animIndex = 4;
                posY += 200;
                fillBossPosition(st);
                // The defeated boss falls 2 pixels per tick until its y reaches the floor for this
                // moveMode; moveMode must index groundY (0..5).
                if (st[3] < groundY[moveMode]) {
                    break;
                }
                cameraY = 40;
                attackPhase++;
                // fall through
            case 104:
                if (cameraY > 0) {
                    break;
                }
                startRetreat();
                cameraY = 16;
                attackPhase++;
                // fall through
            case 105:
                animIndex = 5;
                facing = 1;
                cameraLock += 200;
                posY -= 50;
                if (cameraY > 0) {
                    break;
                }
                cameraY = 120;
                attackPhase++;
                // fall through
            case 106:
                animIndex = 6;
                facing = 1;
                cameraLock += 600;
                posY -= 50;
                if (cameraY > 0) {
                    break;
                }
                attackPhase++;
                // fall through
            case 107:
                // animIndex -1 and bonusState[0] = 0 end the encounter; images are released only
                // after this final phase.
                animIndex = -1;
                bonusState[0] = 0;
                unloadBossImages();
                break;
        }
    }

    // =================================================================
    // Menu / state methods
    // =================================================================

    public final void startEnding() {
        bossPhase = 0;
        state = 6;
        braking = true;
    }

    public final void updateContinueScreen() {
        // Updates only after a draw has set busy, so the logic runs at most once per rendered
        // frame.
        if (!busy) {
            return;
        }
        // countdown2 shows the seconds left out of 10 since the screen opened. The 604 set in
        // phase 1 only makes it non-negative until this recalculates it on the next tick.
        if (countdown2 >= 0 && bossPhase < 4) {
            countdown2 = 10
                - (int) ((System.currentTimeMillis() - lastInputTime) / 1000);
        }
        switch (bossPhase) {
            case 0:
            default:
                bossPhase = 1;
                // fall through
            case 1:
                timeLeft = halfWidth;
                ringCount = 0;
                countdown2 = 604;
                lastInputTime = System.currentTimeMillis();
                animState = -1;
                animTick2 = -1;
                if (spriteImages[119] == null) {
                    spriteImages[119] = loadImage("/continue.png");
                }
                sceneController.playTrack(15, -1, false);
                bossPhase = 2;
                break;
            case 2:
                animState = 0;
                ringCount += 4;
                if (ringCount < bottomLimit) {
                    break;
                }
                ringCount = bottomLimit;
                animState = 1;
                bossPhase = 3;
                break;
            case 3:
                // When time runs out restart(false) is called; a key press instead plays the
                // animation, and after 45 ticks phase 5 calls restart(true). Phase 999 makes
                // either one happen only once.
                if (countdown2 < 0) {
                    restart(false);
                    bossPhase = 999;
                    break;
                }
                if (keyStates[0]) {
                    animState = 2;
                    animTick2 = 0;
                    clearActionFlags();
                    bossPhase = 4;
                }
                break;
            case 4:
                animTick2++;
                // The character walks slowly after tick 8 and then dashes by 21 pixels per tick
                // after tick 12, moving off screen.
                if (animTick2 > 8) {
                    timeLeft++;
                }
                if (animTick2 > 12) {
                    timeLeft += 20;
                }
                if (animTick2 < 45) {
                    break;
                }
                bossPhase = 5;
                break;
            case 5:
                sceneController.stop();
                restart(true);
                bossPhase = 999;
                break;
            case 999:
                break;
        }
        busy = false;
    }

    public final void drawContinueScreen() {
        busy = true;
        int midY = viewHeight >> 1;
        int textY = midY + 8;
        int heartY = viewHeight >> 2;
        int charX = screenWidth >> 1;
        graphics.setColor(0);
        graphics.setClip(0, bandHeight, screenWidth, viewHeight);
        graphics.fillRect(0, bandHeight, screenWidth, viewHeight);
        if (spriteImages[119] == null) {
            return;
        }
        if (bossPhase == 1) {
            return;
        }
        if (animState == 0) {
            drawSprite(119, 0, 0, 48, 32, 0, charX, bottomLimit);
            // The ring cycles through the five frameTable cells once per frame; the third column
            // of the table is not read here.
            int rf = frameCounter % 5;
            short rx = frameTable[rf][0];
            short ry = frameTable[rf][1];
            drawSprite(151, rx, ry, 48, 24, 0, charX, ringCount);
        } else if (animState == 1) {
            // Changes to the next idle frame every 4 frames and cycles through the four cycleTable
            // cells.
            int idleFrame = frameCounter >> 2 & 3;
            short dx = cycleTable[idleFrame][0];
            short dy = cycleTable[idleFrame][1];
            drawSprite(119, dx, dy, 48, 32, 0, charX, bottomLimit);
        } else if (animState == 2) {
            int ex;
            int ey;
            int ew;
            int eh;
            if (animTick2 < 1) {
                ex = 48;
                ey = 120;
                ew = 48;
                eh = 24;
            } else {
                int frame;
                if (animTick2 < 12) {
                    // Frames 0..5 are shown at half speed during the first 12 ticks; after that
                    // frames 6..9 loop every tick. Each cell is 40 pixels wide in row 40.
                    frame = (animTick2 >> 1) % 6;
                    ex = frame * 40;
                    ey = 40;
                    ew = 40;
                    eh = 40;
                } else {
                    frame = 6 + (animTick2 - 12) % 4;
                    ex = frame * 40;
                    ey = 40;
                    ew = 40;
                    eh = 40;
                }
            }
            drawSprite(119, 0, 0, 48, 32, 0, charX, bottomLimit);
            drawSprite(151, ex, (short) ey, ew, eh, 0, timeLeft, bottomLimit);
        }
        if (animState < 2) {
            drawSprite(119, 96, 0, 16, 16, 0, charX - 16, textY);
            drawSprite(119, 96, 0, 16, 16, 0, charX + 16, textY);
            drawNumber(charX - 10, midY, countdown2, 2);
        }
        drawSprite(119, 0, 64, 120, 16, 0, charX, heartY);
    }

    public final void updateTitleAnimation() {
        switch (titleStage) {
            case 0:
                spriteImages[154] = loadImage("/emeralds.png");
                titleTicks = 0;
                titleStage = 2;
                return;
            case 2:
                titleTicks++;
                // The title waits 720 ticks, which is 12 seconds at 60 per second, before starting
                // the game.
                if (titleTicks > 12 * 60) {
                    startGame();
                }
                break;
            default:
                break;
        }
    }

    public final void drawTitleScreen() {
        // Emerald cells are square, each one sixth of the sheet's width.
        int size = spriteImages[154].getWidth() / 6;
        int titleWidth = hudImages[12].getWidth();
        drawBands();
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, bandHeight, screenWidth, viewHeight);
        drawRegion(graphics, hudImages[12], 0, 6 * 24, titleWidth, size, dirOrder[0],
            viewCenterX, 10, 17, true);
        // Already collected emeralds are drawn solid at the positions in buttonAreas. The newest
        // one blinks every 2 frames. collectCount must not exceed buttonAreas.length, which is 6.
        for (int i = 0; i < collectCount - 1; i++) {
            drawRegion(graphics, spriteImages[154], i * size, 0, size, size, dirOrder[0],
                buttonAreas[i] >> 16, buttonAreas[i] & 0xFFFF, 0, true);
        }
        switch (titleStage) {
            case 2:
                if ((frameCounter >> 1 & 1) != 0) {
                    break;
                }
                drawRegion(graphics, spriteImages[154], (collectCount - 1) * size,
                    0, size, size, dirOrder[0],
                    buttonAreas[collectCount - 1] >> 16, buttonAreas[collectCount - 1] & 0xFFFF, 0, true);
        }
    }

    public final void handleNameInput() {
        if (keyStates[4]) {
            letterCursor++;
            if (letterCursor > 2) {
                letterCursor = 0;
            }
        } else if (keyStates[3]) {
            letterCursor--;
            if (letterCursor < 0) {
                letterCursor = 2;
            }
        } else if (keyStates[2]) {
            // Each of the three name letters cycles through nameCharset and wraps at both ends.
            // letterCursor wraps over 0..2.
            enteredLetters[letterCursor]--;
            if (enteredLetters[letterCursor] < 0) {
                enteredLetters[letterCursor] = nameCharset.length - 1;
            }
        } else if (keyStates[1]) {
            enteredLetters[letterCursor]++;
            if (enteredLetters[letterCursor] >= nameCharset.length) {
                enteredLetters[letterCursor] = 0;
            }
        } else if (keyStates[0]) {
            saveHighScore();
        }
    }

    private void saveHighScore() {
        int entry;
        // Finds the first slot whose score is below elapsed; equal scores keep their place ahead
        // of the new one.
        for (entry = 0; entry < scoreValues.length
            && scoreValues[entry] >= elapsed; entry++) {
            ;
        }
        if (entry < scoreValues.length) {
            // Moves the lower entries down one place, dropping the last, to open the insertion
            // slot.
            for (int j = scoreValues.length - 1; j > entry; j--) {
                scoreValues[j] = scoreValues[j - 1];
                highScoreNames[j] = highScoreNames[j - 1];
                highScoreLevels[j] = highScoreLevels[j - 1];
            }
        }
        if (entry < scoreValues.length) {
            scoreValues[entry] = elapsed;
            highScoreLevels[entry] = settings[0];
            highScoreNames[entry] = new String(new char[] {
                nameCharset[enteredLetters[0]], nameCharset[enteredLetters[1]], nameCharset[enteredLetters[2]] });
            saveHighScores();
        }
        // Whether or not the score qualified, the name entry closes and elapsed is reset.
        state = 1;
        changePhase(5);
        setHelpText(1);
        elapsed = 0;
    }

    public final void drawNameEntry() {
        drawBands();
        graphics.setColor(0);
        graphics.fillRect(0, bandHeight, screenWidth, viewHeight);
        switch (settings[2]) {
            case 0:
                drawTitle("ENTER NAME", false);
                break;
            case 1:
                drawTitle("NAMEN EINGEBEN", false);
                break;
            case 2:
                drawTitle("ENTREZ VOTRE NOM", false);
                break;
            case 3:
                drawTitle("INTRODUCE TU NOMBRE", false);
                break;
            case 4:
                drawTitle("INSERISCI NOME", false);
                break;
        }
        graphics.setColor(0xFFFFFF);
        // The three letters are spread evenly, with one gap on each side. The red box is centred
        // on the selected letter and is 1.5 times the font height.
        int gap = canvasWidth / (enteredLetters.length + 1);
        for (int i = 0; i < enteredLetters.length; i++) {
            graphics.drawString(String.valueOf(nameCharset[enteredLetters[i]]), (i + 1) * gap, nameRowY + (graphics.getFont().getHeight() >> 1), 65);
        }
        graphics.setColor(0xFA0A0A);
        int boxSize = graphics.getFont().getHeight() * 3 >> 1;
        graphics.drawRect((letterCursor + 1) * gap - (boxSize >> 1), nameRowY - (boxSize >> 1), boxSize, boxSize);
    }

    public final int mapKeyCode(int keyCode) {
        try {
            switch (keyCode) {
                case Canvas.KEY_STAR:
                    return 11;
                case Canvas.KEY_NUM0:
                    return 0;
                // soft keys
                case -6:
                    return 12;
                case -7:
                    return 13;
                case Canvas.KEY_NUM1:
                    return 1;
                case Canvas.KEY_NUM2:
                    return 2;
                case Canvas.KEY_NUM3:
                    return 3;
                case Canvas.KEY_NUM4:
                    return 4;
                case Canvas.KEY_NUM5:
                    return 5;
                case Canvas.KEY_NUM6:
                    return 6;
                case Canvas.KEY_NUM7:
                    return 7;
                case Canvas.KEY_NUM8:
                    return 8;
                case Canvas.KEY_NUM9:
                    return 9;
                case Canvas.KEY_POUND:
                    return 10;
                default:
                    int ga = getGameAction(keyCode);
                    switch (ga) {
                        case Canvas.UP:
                            return 14;
                        case Canvas.RIGHT:
                            return 17;
                        case Canvas.DOWN:
                            return 15;
                        case Canvas.LEFT:
                            return 16;
                        case Canvas.FIRE:
                            return 18;
                    }
            }
            return 19;
        } catch (Exception e) {
            return 19;
        }
    }

    // =================================================================
    // Resource loading methods
    // =================================================================

    public static byte[] loadResource(String path) {
        // Removes the leading slash because openResource adds one back. A failed read is retried
        // once.
        String filename = path.substring(1);
        try {
            return readResource(filename);
        } catch (Throwable e) {
            return readResource(filename);
        }
    }

    public static void selectPack(int packIndex) {
        String key = dataFiles[packIndex];
        if (loadedPack.equals(key)) {
            return;
        }
        // Only clears the pack name; nothing is loaded here.
        loadedPack = "";
    }

    public static final Image loadImage(String name) {
        try {
            byte[] data;
            // Returns null when the resource is missing or cannot be decoded, so callers must
            // check it, as drawContinueScreen does.
            return Image.createImage(data = loadResource(name), 0, data.length);
        } catch (Throwable e) {
            return null;
        }
    }

    public static final InputStream openResource(String filename) {
        InputStream is;
        is = instance.getClass().getResourceAsStream(new StringBuffer()
            .append("/").append(filename).toString());
        return is;
    }

    public static final byte[] readResource(String filename) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is;
            is = openResource(filename);
            int b;
            // Reads one byte at a time into memory; a missing resource throws on the null stream
            // and ends up returning null.
            while ((b = is.read()) != -1) {
                baos.write(b);
            }
            is.close();
            byte[] data;
            return data = baos.toByteArray();
        } catch (Throwable t) {
            return null;
        }
    }

    // Stage flow and state that updateResults and GameCanvas use.
    public int[] paintTimes = new int[8];
    public int paintTimeIndex;
    public int paintCount;
    public boolean isFacingLeft;
    public int blinkTimer;
    public int controlLockTimer;
    public int cutsceneStep;
    public int bounceCounter;
    public boolean ghostMode;
    public boolean markersHidden;
    public boolean checkpointHidden;
    public static boolean spinAttack;
    public static boolean springJump;
    public static boolean springLaunched;
    public static int defaultSelection;
    // Monitor contents 0..6 to their row in item.png; 8 marks the tall cell.
    public static final int[] itemFrames = {0, 1, 2, 3, 4, 5, 6};
    public static final int[] explosionOffsetsX = {0, 16, -16, 8, -8};
    public static final int[] explosionOffsetsY = {0, -8, 8, -16, 16};
    public static final int[] sparkOffsetsX = {32, 48, 16, 40, 24, 56, 8, 32, 44, 20};
    public static final int[] sparkOffsetsY = {32, 16, 48, 24, 40, 32, 20, 8, 56, 44};
    public static final int[] flashTransforms = {0, 2, 1, 3};
    public static final String[] hintTexts = {"Hint 1", "Hint 2", "Hint 3", "Hint 4", "Hint 5", "Hint 6", "Hint 7", "Hint 8"};
    // [zone][act]: mode 0 ends the run, kind 1 with the ending and kind 0 back to the zone menu.
    // Only zone 1 (moveMode 0) has map data here, so the later zones go back to the menu.
    public static final int[][] stageModes = {{1, 1, 1}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {1, 0}};
    public static final int[][] stageTypes = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 1}};

    private void advanceZone(boolean next) {
        livesRemaining++;
    }

    private void loadStageInfo() {
        moveMode = actTilesets[livesRemaining][difficulty];
        levelIndex = actPalettes[livesRemaining][difficulty];
    }

    // A new act starts at its own start, not at the last act's checkpoint.
    private void prepareStage() {
        combo = 0;
        cooldown = 0;
        levelTicks = 0;
        bossTimer = 0;
    }

    private void prepareEnding() {
        sceneController.playTrack(10, -1, true);
    }

    private void finishPanels() {
        panelCounter = 0;
    }

    private void closePanels() {
        initProjectiles();
    }

    private void drawOptionsFooter() {
        drawStripes(0, bandHeight + viewHeight, screenWidth, bandHeight);
    }
}
