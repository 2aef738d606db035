package game;

/**
 * A unit of a team: a field sprite with its team, line-up slot, stats and movement. The statics
 * hold the units the match logic, camera and HUD point at.
 */
public class Actor extends Sprite
{
	// ---- units the match points at ----
	public static Actor active;
	public static Actor activeUnit;
	public static Actor focusUnit;
	public static Actor focused;
	public static Actor controlled;
	public static Actor receiver;
	public static Actor cameraActor;
	public static Actor fallbackActor;
	public static Actor forcedActor;
	public static Actor lastActor;
	public static Actor previousActor;
	public static Actor secondActor;
	public static Actor selectedA;
	public static Actor selectedB;
	public static Actor selectedC;
	public static int activeIndex;
	public static int focusLevel;
	public static int turnState;
	public static boolean raised;
	/** -1 when no direction key is held. */
	public static int heldDirection = -1;
	public static long frameTimestamp;
	public static int frameCount;
	/** Per side: the label shown and whether the side has a pending flag. */
	public static final String[] labels = new String[2];
	public static final boolean[] sideFlags = new boolean[2];
	public static Sprite[] drawList;
	// shot charge shown by the power bar
	public static int chargeType;
	public static int charge;
	public static int bonusCharge;
	public static long chargeUntil;
	public static int rangeMin;
	public static int rangeMax;
	public static int arrowMinY = -84480;
	public static int arrowMaxY = 84480;

	// ---- instance ----
	public GameState team;
	public GameState owner;
	public int index;
	public int slot;
	public int sideIdx;
	/** Line-up role: 0 keeper, 1 defender, 2 midfielder, 3 forward; position is its text index. */
	public int type;
	public int position;
	public int rating;
	public int rank;
	public int status;
	public int phase;
	/** What the unit is doing: 3 and 4 are a shot being charged. */
	public int action;
	public int flags;
	public int direction;
	public int speed;
	public boolean moving;
	public boolean locked;
	public int alpha;
	public int fade;
	public int health;
	public int holdY;
	public int lastIndex;
	public int animState;
	public int idleTicks;
	public int effectIndex = -1;
	public int shotsA;
	public int shotsB;
	public int hitsLeft;
	public int hitsUp;
	public int hitsRight;
	public int hitsDown;
	/** The unit's own sprite parts: its running animation and its body. */
	public Sprite motion;
	public Sprite body;
	/** The minute of the last tick. */
	private int lastMinute = -1;
	/** Where the unit runs to. */
	private int targetX;
	private int targetY;

	Actor()
	{
		field = true;
		motion = this;
		body = this;
	}

	/**
	 * Picks the units the match points at: for each team the unit nearest the ball; the human
	 * team's one is controlled, the nearest of all is focused.
	 */
	public static void updateAll()
	{
		if (Sprite.pointer == null)
		{
			return;
		}
		int best = Integer.MAX_VALUE;
		for (int s = 0; s < 2; s++)
		{
			GameState team = GameState.sides[s];
			Actor near = null;
			int nearD = Integer.MAX_VALUE;
			for (int i = 0; i < GameState.UNITS; i++)
			{
				Actor a = team.units[i];
				if (a.status != 0)
				{
					continue;
				}
				int d = Math.abs(a.posX - Sprite.pointer.posX) + Math.abs(a.posY - Sprite.pointer.posY);
				if (d < nearD)
				{
					nearD = d;
					near = a;
				}
			}
			if (near != null)
			{
				if (team.human)
				{
					controlled = near;
				}
				if (nearD < best)
				{
					best = nearD;
					focused = near;
				}
			}
		}
	}

	/** Sets the unit on the pitch at its spot; inactive units are hidden. */
	public void activate(boolean on)
	{
		visible = on;
		status = on ? 0 : 1;
		targetX = posX;
		targetY = posY;
		moving = false;
	}

	/** Puts the unit on line-up place n at once. */
	public void place(int n)
	{
		lastIndex = n;
		slot = n;
		placeOf(n);
		posX = targetX;
		posY = targetY;
		worldX = posX;
		worldY = posY;
		moving = false;
	}

	/** Sends the unit running to line-up place n. */
	public void moveTo(int n)
	{
		slot = n;
		placeOf(n);
		moving = true;
	}

	/** The home spot of line-up place n in field units, in the team's own half. */
	private void placeOf(int n)
	{
		int row = n == 0 ? 0 : (n < 5 ? 1 : (n < 9 ? 2 : 3));
		int first = row == 0 ? 0 : (row == 1 ? 1 : (row == 2 ? 5 : 9));
		int inRow = row == 0 ? 1 : (row == 3 ? 2 : 4);
		int col = n - first;
		int x = 125000 - row * 30000;
		int y = (col * 2 + 1 - inRow) * 84480 / (inRow + 1);
		targetX = team != null && team.attacksRight ? -x : x;
		targetY = y;
	}

	/** The unit's state (0 free, others busy); a free unit stops running. */
	public void setState(int s)
	{
		state = s;
		phase = s;
		if (s == 0)
		{
			moving = false;
		}
	}

	public void clearState()
	{
		flags = 0;
		status = 0;
		alpha = 0;
		locked = false;
		effectIndex = -1;
	}

	/** Refreshes the unit's text place after a line-up change. */
	public void refresh()
	{
		position = type;
		setFrame(animation, true);
	}

	public boolean isReady()
	{
		return state == 0 && !moving;
	}

	/** Clock tick (the minute shown): a unit tires by one each new minute. */
	public void tick(int minute)
	{
		if (minute != lastMinute)
		{
			lastMinute = minute;
			if (health > 0)
			{
				health--;
			}
		}
	}

	/** Runs towards the target spot, speed units of 256 per tick, and animates. */
	public void update()
	{
		if (moving)
		{
			int step = (speed > 0 ? speed : 4) << 8;
			int dx = targetX - posX;
			int dy = targetY - posY;
			posX += dx > step ? step : (dx < -step ? -step : dx);
			posY += dy > step ? step : (dy < -step ? -step : dy);
			// facing on screen (as projectPoint turns the field), clockwise from up-left:
			// 0 up-left, 1 up, 2 up-right, 3 right, 4 down-right, 5 down, 6 down-left, 7 left
			int sx = (dy >> 8) * 420 + (dx >> 8) * 384;
			int sy = (dy >> 8) * 140 - (dx >> 8) * 128;
			int h = sx > Math.abs(sy) / 2 ? 1 : (sx < -Math.abs(sy) / 2 ? -1 : 0);
			int v = sy > Math.abs(sx) / 2 ? 1 : (sy < -Math.abs(sx) / 2 ? -1 : 0);
			direction = v < 0 ? (h < 0 ? 0 : (h == 0 ? 1 : 2)) : (v == 0 ? (h < 0 ? 7 : 3) : (h < 0 ? 6 : (h == 0 ? 5 : 4)));
			toggled = sx > 0;
			if (posX == targetX && posY == targetY)
			{
				moving = false;
			}
		}
		super.update();
	}
}
