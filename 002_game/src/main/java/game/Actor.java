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

	/** Field step of each screen direction (0 up-left .. 7 left, clockwise), about 256 long. */
	private static final int[] DIR_X = { 123, 189, 233, 189, -123, -189, -233, -189 };
	private static final int[] DIR_Y = { -225, -173, -106, 172, 225, 173, 106, -172 };
	/** How near (field units) a unit must be to play the ball. */
	private static final int REACH = 4096;

	/**
	 * The match's play, once per frame: each team's unit nearest the ball is picked (the human
	 * team's one is controlled, the nearest of all focused). In play (state 0) the controlled
	 * unit runs the way the held direction key points and kicks on fire the way it faces; a
	 * computer team's unit runs to the ball and kicks it at the other goal. A unit of the other
	 * team than the last kicker stops the ball when it reaches it.
	 */
	public static void updateAll()
	{
		Sprite ball = Sprite.pointer;
		if (ball == null)
		{
			return;
		}
		int k = GameCanvas.keysState;
		int dir = -1;
		// The four single bits tested first give the diagonals 0, 2, 4 and 6, and they win over
		// any pair of straight keys.
		if ((k & 128) != 0) dir = 0;
		else if ((k & 2) != 0) dir = 2;
		else if ((k & 8) != 0) dir = 4;
		else if ((k & 32) != 0) dir = 6;
		else
		{
			boolean up = (k & 0x4001) != 0;
			boolean right = (k & 0x8004) != 0;
			boolean down = (k & 0x10010) != 0;
			boolean left = (k & 0x20040) != 0;
			// Opposite keys held together resolve to up before down and right before left.
			if (up) dir = left ? 0 : (right ? 2 : 1);
			else if (down) dir = left ? 6 : (right ? 4 : 5);
			else if (right) dir = 3;
			else if (left) dir = 7;
		}
		heldDirection = dir;
		boolean play = GameState.state == 0;
		// The ball counts as still below a combined speed of 512 on the ground; only a still ball
		// is kicked by a computer unit.
		boolean still = Math.abs(ball.vx) + Math.abs(ball.vy) < 512 && ball.worldZ == 0;
		// best runs across both teams, so focused ends as the nearest unit of all.
		int best = Integer.MAX_VALUE;
		for (int s = 0; s < 2; s++)
		{
			GameState team = GameState.sides[s];
			Actor near = null;
			int nearD = Integer.MAX_VALUE;
			for (int i = 0; i < GameState.UNITS; i++)
			{
				Actor a = team.units[i];
				// A unit with a status other than 0 neither stops the ball nor counts as nearest.
				if (a.status != 0)
				{
					continue;
				}
				int d = Math.abs(a.posX - ball.posX) + Math.abs(a.posY - ball.posY);
				// a keeper reaches twice as far
				if (play && d < (a.type == 0 ? REACH * 2 : REACH) && ball.worldZ == 0 && !still
						&& (lastActor == null || lastActor.team != team))
				{
					// the ball is stopped at the unit's feet; a keeper clears it upfield at once
					ball.vx = 0;
					ball.vy = 0;
					// Set so that a computer unit still kicks the stopped ball in this same frame.
					still = true;
					setKicker(a);
					if (a.type == 0)
					{
						// The clearance aims to the side away from the keeper: a keeper at
						// positive y aims at y -40000.
						a.kickAt(ball, team.goalX(), a.posY > 0 ? -40000 : 40000);
						// Cleared so that no computer unit later in this frame kicks the clearance
						// again.
						still = false;
					}
				}
				if (d < nearD)
				{
					nearD = d;
					near = a;
				}
			}
			if (near == null)
			{
				continue;
			}
			if (team.human)
			{
				controlled = near;
			}
			if (nearD < best)
			{
				best = nearD;
				focused = near;
			}
			if (!play)
			{
				continue;
			}
			if (team.human)
			{
				if (dir >= 0)
				{
					// The target is 16 steps ahead, about 4096 units, so the unit keeps running
					// while the key stays held.
					near.runTo(near.posX + DIR_X[dir] * 16, near.posY + DIR_Y[dir] * 16, dir);
				}
				if (nearD < REACH && GameCanvas.isKeyPressed(256))
				{
					// The kick follows the facing at 16 times its step, about 4096 per tick.
					near.kick(ball, DIR_X[near.direction] * 16, DIR_Y[near.direction] * 16);
				}
			}
			else
			{
				// Direction -1 leaves the facing to update, which turns the unit along its run.
				near.runTo(ball.posX, ball.posY, -1);
				if (nearD < REACH && still)
				{
					near.kickAt(ball, team.goalX(), 0);
				}
			}
		}
	}

	/** The unit last played the ball: the one before it is kept for the goal log. */
	private static void setKicker(Actor a)
	{
		// A unit playing the ball again changes nothing, so the earlier kicker stays in the log.
		if (a != lastActor)
		{
			previousActor = lastActor;
			lastActor = a;
			// secondActor holds the previous kicker only when it is a team-mate, and null
			// otherwise.
			secondActor = previousActor != null && previousActor.team == a.team ? previousActor : null;
		}
	}

	/** Kicks the ball with speed (vx, vy), a little off the ground. */
	private void kick(Sprite ball, int kx, int ky)
	{
		setKicker(this);
		ball.vx = kx;
		ball.vy = ky;
		ball.z = 512;
	}

	/** Kicks the ball towards the field point x, y. */
	private void kickAt(Sprite ball, int x, int y)
	{
		int gx = x - ball.posX;
		int gy = y - ball.posY;
		// m is the longer axis in steps of 256, so that axis gets about 4096. For example, gx
		// 40000 and gy -10000 give m 156 and a kick of 4096, -1024.
		int m = Math.max(Math.abs(gx), Math.abs(gy)) >> 8;
		// A target within 256 units gives m 0; using 1 keeps the division defined.
		if (m == 0)
		{
			m = 1;
		}
		kick(ball, gx / m * 16, gy / m * 16);
	}

	/** Runs to the field point x, y; a direction of -1 is worked out from the run. */
	private void runTo(int x, int y, int dir)
	{
		targetX = x;
		targetY = y;
		moving = true;
		if (dir >= 0)
		{
			direction = dir;
		}
	}

	/** Sets the unit on the pitch at its spot; inactive units are hidden. */
	public void activate(boolean on)
	{
		visible = on;
		status = on ? 0 : 1;
		// The target is reset to the current spot so that a reactivated unit does not run to an
		// old one.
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
		// Taken from placeOf's target so the unit stands there without running.
		posX = targetX;
		posY = targetY;
		worldX = posX;
		worldY = posY;
		moving = false;
	}

	/** Sends the unit running to line-up place n. */
	public void moveTo(int n)
	{
		// Unlike place, this keeps lastIndex at the place the unit was last put on.
		slot = n;
		placeOf(n);
		moving = true;
	}

	/** The home spot of line-up place n in field units, in the team's own half. */
	private void placeOf(int n)
	{
		// Places: 0 is the keeper, 1 to 4 the first row, 5 to 8 the second, 9 and 10 the third.
		int row = n == 0 ? 0 : (n < 5 ? 1 : (n < 9 ? 2 : 3));
		int first = row == 0 ? 0 : (row == 1 ? 1 : (row == 2 ? 5 : 9));
		int inRow = row == 0 ? 1 : (row == 3 ? 2 : 4);
		int col = n - first;
		// Rows step 30000 towards the middle: 125000, 95000, 65000, 35000. A team attacking right
		// has its half on negative x.
		int x = 125000 - row * 30000;
		// Spread evenly across the width: in the first row, place 1 sits at -3 * 84480 / 5 =
		// -50688 and place 4 at 50688.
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
		// Repeated ticks in one minute cost nothing, and health stops at 0.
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
			// A speed of 0 or less runs at 4, that is 1024 per tick. Each axis is clamped on its
			// own, so a diagonal run is faster.
			int step = (speed > 0 ? speed : 4) << 8;
			int dx = targetX - posX;
			int dy = targetY - posY;
			posX += dx > step ? step : (dx < -step ? -step : dx);
			posY += dy > step ? step : (dy < -step ? -step : dy);
			// facing on screen (as projectPoint turns the field), clockwise from up-left:
			// 0 up-left, 1 up, 2 up-right, 3 right, 4 down-right, 5 down, 6 down-left, 7 left
			int sx = (dy >> 8) * 420 + (dx >> 8) * 384;
			int sy = (dy >> 8) * 140 - (dx >> 8) * 128;
			// A heading counts as sideways or vertical only when it beats half the other screen
			// axis.
			int h = sx > Math.abs(sy) / 2 ? 1 : (sx < -Math.abs(sy) / 2 ? -1 : 0);
			int v = sy > Math.abs(sx) / 2 ? 1 : (sy < -Math.abs(sx) / 2 ? -1 : 0);
			direction = v < 0 ? (h < 0 ? 0 : (h == 0 ? 1 : 2)) : (v == 0 ? (h < 0 ? 7 : 3) : (h < 0 ? 6 : (h == 0 ? 5 : 4)));
			headingRight = sx > 0;
			// The clamp lands exactly on the target, so equality ends the run.
			if (posX == targetX && posY == targetY)
			{
				moving = false;
			}
		}
		super.update();
	}
}
