import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class GameCanvas2 extends Canvas
  implements Runnable, PlayerListener
{
	private static String[] highScoreNames = { "SON", "SON", "SON", "SON", "SON" };
	private static int[] highScores = { 10000, 8000, 6000, 4000, 2000 };
	private static int[] highScoreStages = { 0, 1, 2, 1, 0 };
	public static Image backImage;
	public static final int fontHeight = GameCanvas2.font.getHeight();
	public static int canvasWidth = 0;
	public static int canvasHeight = GameCanvas2.screenHeight;
	public static int offsetX;
	public static int viewWidth = GameCanvas2.canvasWidth;
	public static int viewHeight = GameCanvas2.screenHeight;
	public static int offsetY;

  public boolean[] keyStates = new boolean[11];
  public String[] messages = new String[2];
	public boolean active = false;
	private static final Random random = new Random();

	public MidiPlayer sceneController;

	// button positions packed as (x << 16) | y
	private final int[] buttonAreas = { 5898300, getWidth() - 90 - 16 << 16 | 0x3c, 4587610,
			getWidth() - 70 - 16 << 16 | 0x5a, 5898366,
			getWidth() - 90 - 16 << 16 | 0x7e };
	public static final int tileCount = GameCanvas2.tileTypes.length;
	public byte animFrame;
	public int baseSpeed2 = 1925;
  private int leftPenalty = 0;
  private int rightPenalty = 0;
	public int maxSpeed = 1536;
	public int accel = 12;
	public int accel2 = 56;
	private int accel3 = 1664;
	private int[] velocity = new int[2];
  private int animStep2;
	public static int heading;
  public int countdown3;
  public int bombs;
	public int hintTimer;
  public int countdown;
  public int bonus;
  public int bottomY;
	public int counter;
	public int attemptsLeft;
	public int levelTicks;
  public int bossTimer;
	// player state; [0] and [1] hold the position in 8.8 fixed point
	public static int[] state2 = new int[16];
	public static boolean braked;
	public static boolean bossDefeated2;
	private static boolean hasKey;
	public static boolean crashing;
	public static boolean climbing;
	public static boolean boosting;
	public static boolean disabled;
  public static boolean isDying;
	private boolean[] buttonHeld = new boolean[4];
  public boolean endFlag = false;
	public int actionTimer;
	public boolean startFlag = false;
	public boolean airborne;
	public int frameCount;
	public int actCount = 0;
	private static final short[][] starTable;
	private int mapRows;
	public int moveMode = -1;
	public int levelIndex = 0;
  public int actStep = 0;
	// camera position in pixels
	public static int[] audioStates;
	private static final int[][][] segmentTable;
	private boolean bossSpawned = false;
	public boolean bossEntering = false;
	public boolean boosting2 = false;
  public boolean dirty;
  public int idleTimer;
	public boolean autoDrive = false;
	public boolean hitFlag;
  public byte musicVolume;
	private int[] bounds = new int[4];
	private int bounceTimer = 0;
	public boolean isCheatEnabled = false;
	private boolean armed;
	private static boolean bonusActive;
  public boolean finishTrigger;
	public boolean movedRecently;
	public int bossPhase2;
	public int bonusCount = 0;
	public int cursorX = 0;
  private boolean isInputLocked = false;
  private boolean isInputReady = false;
	public int cooldown2 = 0;
	public int collideCooldown = 0;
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
          // Once the player passes the starTable mark, the left bound locks at that mark minus
          // 144, and musicVolume 1 keeps it locked on later calls.
          if ((getPlayerX() >= starTable[this.moveMode][this.levelIndex]) || (this.musicVolume == 1)) {
            this.bounds[0] = (starTable[this.moveMode][this.levelIndex] - 144);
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
        int v0 = state2[10];
        state2[5] = (cos(heading + 90) * v0 / 100);
        // Headings strictly between 90 and 270 drop the vertical component, so only the exact 90
        // and 270 keep the computed value.
        if ((heading > 90) && (heading < 270)) {
          state2[5] = 0;
        }
        state2[3] = (sin(heading + 90) * v0 / 100);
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
      else if (this.bonus == 59) {
        if (this.bottomY == 9)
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

}
