package game;

/**
 * The match state. The statics hold the running match (its state machine, the clock ticks, the
 * message and marker overlays); an instance is one team (side) with its 11 units.
 * The two teams are made once and are reached under several names: sideA, home, homeTeam, teamA,
 * playerA, playerTeam, player, currentPlayer and index 0 of sides, teams and boards all name the
 * first team; sideB, away, awayTeam, teamB, playerB, otherTeam and index 1 the second.
 */
public final class GameState
{
	/** Units per team. */
	static final int UNITS = 11;

	// ---- team (instance) ----
	public int index;
	public int side;
	public int score;
	public int goals;
	public int count;
	public boolean human;
	public boolean attacksRight;
	public boolean mirrored;
	public int controller;
	public int gauge;
	public int rating;
	public int bonusX;
	public int bonusY;
	public int matchStatX;
	public int matchStatY;
	/** The team's units; players and actors are the same array. */
	public Actor[] units;
	public Actor[] players;
	public Actor[] actors;
	/** The unit the team plays through when only one of its units is updated (keeper). */
	public Actor hero;

	GameState(int side)
	{
		this.side = side;
		index = side;
		units = new Actor[UNITS];
		for (int i = 0; i < UNITS; i++)
		{
			Actor a = new Actor();
			a.team = this;
			a.owner = this;
			a.index = i;
			a.slot = i;
			a.sideIdx = side;
			// Same split as Actor.placeOf: 0 is the keeper, 1 to 4 defenders, 5 to 8 midfielders,
			// 9 and 10 forwards.
			a.type = i == 0 ? 0 : (i < 5 ? 1 : (i < 9 ? 2 : 3));
			a.position = a.type;
			a.rating = 5;
			a.health = 99;
			units[i] = a;
		}
		players = units;
		actors = units;
		hero = units[0];
		// The first team attacks the positive x goal line, the second the negative one.
		attacksRight = side == 0;
		mirrored = side != 0;
		controller = side == 0 ? 0 : 1;
	}

	/**
	 * Per-frame team bookkeeping: goals and count follow the score (a goal's record in the goal
	 * log is count - 1), and in play the power gauge fills by one every 8 ticks up to 110.
	 */
	public void refresh()
	{
		goals = score;
		count = score;
		// From 0, the gauge reaches 110 after 880 ticks of play.
		if (state == 0 && gauge < 110 && (ticks & 7) == 0)
		{
			gauge++;
		}
	}

	/** Sets the team's strength; every unit takes it as its rating. */
	public void setRating(int value)
	{
		rating = value;
		for (int i = 0; i < UNITS; i++)
		{
			units[i].rating = value;
		}
	}

	public void setScore(int value)
	{
		score = value;
		goals = value;
		count = value;
	}

	// ---- the two teams and their other names ----
	public static final GameState sideA = new GameState(0);
	public static final GameState sideB = new GameState(1);
	public static final GameState home = sideA;
	public static final GameState away = sideB;
	public static final GameState homeTeam = sideA;
	public static final GameState awayTeam = sideB;
	public static final GameState teamA = sideA;
	public static final GameState teamB = sideB;
	public static final GameState playerA = sideA;
	public static final GameState playerB = sideB;
	public static final GameState playerTeam = sideA;
	public static final GameState otherTeam = sideB;
	public static final GameState currentPlayer = sideA;
	public static final GameState player = sideA;
	/**
	 * Declared after sideA and sideB because static fields initialise in order; placed earlier it
	 * would hold nulls.
	 */
	public static final GameState[] sides = { sideA, sideB };
	public static final GameState[] teams = sides;
	public static final GameState[] boards = sides;

	// ---- match state machine ----
	/**
	 * 11 walk-on, 12 the line-ups of the two teams, 2 kick-off, 0 play, 1 goal, 8 penalties,
	 * 9 the whistle ending a phase, 16 the end of the match; after a goal's banner 16 is the
	 * cheering screen, from which GameCanvas opens the replay and then sets scene 1 again.
	 */
	public static int state = 11;
	public static int subState;
	/** Ticks in the current state. */
	public static int timer;
	/** The state under the other names screens read it by; advance keeps them equal. */
	public static int scene = 11;
	public static int phase = 11;
	public static int screen = 11;
	public static int step = 11;
	public static int subPhase;
	/** Presentation step: the walk-on, then the line-ups (0..411 the first team, 411..814 the second). */
	public static int stepIndex;
	public static int stage;
	public static int stepValue;
	public static int mode;
	public static int tick;
	public static int ticks;
	public static int rank;
	public static int variant;
	public static int matchType;
	public static int rounds;
	public static int unitKind;
	public static int panelMode;
	public static int pendingUnit = -1;
	public static int controlMode;
	public static int opponentType;
	public static boolean twoPlayer;
	public static boolean forceShow;
	public static boolean gameOver;
	public static boolean paused;
	public static boolean frozen;
	public static boolean bonusMode;
	public static boolean replayDone;
	public static boolean overlayActive;
	public static boolean clockRunning;
	public static boolean halfTimeShown;
	public static boolean fullTimeShown;
	public static boolean goalScored;
	public static boolean penaltyMode;

	// sides and turns
	public static int activeSide;
	public static int firstSide;
	public static int secondSide = 1;
	public static int currentSide;
	public static int homeSide;
	public static int homeIndex;
	public static int awayIndex = 1;
	public static int leftLabelIndex;
	public static int rightLabelIndex = 1;
	public static int activeTeam;
	public static int activePlayer;
	public static int inactivePlayer = 1;
	public static int leftPlayer;
	public static int rightPlayer = 1;
	public static int attackDirection = 1;
	public static int facing;
	public static int focusA;
	public static int selected = -1;
	public static int cursorRow;
	public static int pendingMove = -1;
	public static int lastPending = -1;
	public static Actor moveA;
	public static Actor moveB;
	public static Actor selection;
	public static Actor labelActor;
	/**
	 * Also after sideA: placed earlier, sideA would still be null here and class initialisation
	 * would fail.
	 */
	public static Actor leader = sideA.units[0];
	public static Actor designatedActor;
	public static Sprite target;
	public static int pickCount;
	public static boolean[] picks = new boolean[10];
	public static Sprite[] overlayData;

	// messages
	public static boolean showingMessage;
	/** Text of the message box; 336 is the training hint the left soft key brings up in matchType 6. */
	public static int messageId = 336;
	public static long messageUntil;
	public static long messageClosedAt;

	// fade and marker ring
	public static boolean fading;
	public static int fadeStep;
	public static boolean markerRequested;
	public static int markerRadius = 12;
	public static int markerAngle;

	/** Ball spot of the current restart, in field units. */
	private static int restartX;
	private static int restartY;
	/** The state last copied to scene and phase, to see a caller set one of them. */
	private static int synced = 11;
	/** The match frame (GameCanvas.elapsedTime) the state machine last ran in. */
	private static long lastFrame = -1;

	/** Both teams are played by people. */
	public static boolean isPaired()
	{
		return sideA.human && sideB.human;
	}

	/**
	 * Starts a match event of this type at once: 11 the walk-on, 2 a kick-off, 8 penalties,
	 * 9 the whistle that ends a phase. side is the team to play, x and y the ball's spot.
	 */
	public static void startEvent(int type, int side, int x, int y)
	{
		restartX = x;
		restartY = y;
		// replay recording (GameCanvas.canSendPackets) runs again
		stage = 0;
		activeSide = side;
		currentSide = side;
		penaltyMode = type == 8;
		if (type == 11)
		{
			stepIndex = 0;
			// the walk-on banner's line (drawScreen shows it from step 90): the match's title
			GameCanvas.currentName = GameCanvas.texts[5];
		}
		// The state is entered before the ball moves; the whistle (9) leaves the ball where it is.
		enter(type);
		if (type != 9)
		{
			Sprite.placeAt(x, y);
		}
		if (type == 2 || type == 8)
		{
			// from the kick-off on, the camera follows the ball
			GameCanvas.setCameraFollow(false);
		}
	}

	private static void enter(int s)
	{
		state = s;
		subState = 0;
		timer = 0;
		// Copied at once so screens reading scene or phase see the new state in this frame.
		sync();
	}

	/** Copies the state into the names the screens read. */
	private static void sync()
	{
		scene = state;
		phase = state;
		screen = state;
		step = state;
		subPhase = subState;
		synced = state;
	}

	/** One tick of the match state machine (it runs once per match frame however often it is asked). */
	public static void advance()
	{
		if (GameCanvas.elapsedTime == lastFrame)
		{
			// A second call in the same frame returns here with nothing changed.
			return;
		}
		lastFrame = GameCanvas.elapsedTime;
		// a screen that set the state under another name has moved it (scene first: the
		// replay's end sets scene 1 with phase 4)
		if (scene != synced)
		{
			// The state is taken over without enter, so timer and subState carry on from before.
			state = scene;
		}
		else if (phase != synced)
		{
			state = phase;
		}
		// timer counts from 1 in each state, since enter sets it to 0.
		timer++;
		ticks++;
		switch (state)
		{
			case 11:
			case 12:
				// the walk-on (steps 0..180), then the line-ups of both teams (steps 0..814,
				// the second team from 411); confirm skips to the next part
				stepIndex++;
				if (stepIndex >= (state == 11 ? 180 : 814) || GameCanvas.isKeyPressed(8448))
				{
					// Keys are reset so the same press does not also skip the next part.
					GameCanvas.resetKeys();
					stepIndex = 0;
					if (state == 11)
					{
						enter(12);
					}
					else
					{
						startEvent(2, activeSide, 0, 0);
					}
				}
				break;
			case 2:
				// kick-off: the ball is placed, then play starts
				if (timer == 1)
				{
					clearBoard();
				}
				// subState is 0 for ticks 1 to 19 and 5 from tick 20; play starts at tick 31.
				subState = timer < 20 ? 0 : 5;
				if (timer > 30)
				{
					// no set piece pending: the match clock runs (updateTimer)
					pendingMove = 0;
					enter(0);
				}
				break;
			case 0:
				// play: a goal when the ball passes a goal line
				if (Sprite.pointer != null)
				{
					int x = Sprite.pointer.posX;
					if (x > Sprite.GOAL_LINE_X || x < -Sprite.GOAL_LINE_X)
					{
						// A ball past the positive line scores for the team attacking right.
						GameState scorer = (x > 0) == sideA.attacksRight ? sideA : sideB;
						scorer.setScore(scorer.score + 1);
						if (Actor.lastActor == null)
						{
							// With no kicker, the goal is credited to the scorer's unit at index
							// 10.
							Actor.lastActor = scorer.units[GameState.UNITS - 1];
						}
						// the goal's record (scoring side, kicker) read by the goal banner
						GameCanvas.queueFrameEvent(scorer.side);
						goalScored = true;
						// the replay ends on the goal: recording stops until the next restart
						stage = 1;
						replayDone = false;
						// The team that conceded kicks off.
						activeSide = 1 - scorer.side;
						restartX = 0;
						restartY = 0;
						enter(1);
					}
				}
				break;
			case 1:
				// the goal banner, the cheering (16) and the replay, then a kick-off by the other team
				if (replayDone)
				{
					startEvent(2, activeSide, 0, 0);
				}
				else if (timer >= 200)
				{
					// Only replayDone moves on from here. When scene is set back to 1, this state
					// resumes with timer already past 200.
					enter(16);
				}
				break;
			case 8:
				// penalties: the run-up, the shot, then the phase ends
				subState = timer < 30 ? 0 : 9;
				if (timer > 60)
				{
					enter(9);
				}
				break;
			case 9:
				// the whistle: the status panel, then the next phase or the end
				if (timer >= 120)
				{
					// The first whistle marks half time; every later one marks full time.
					if (!halfTimeShown)
					{
						halfTimeShown = true;
					}
					else
					{
						fullTimeShown = true;
					}
					clockRunning = false;
					// the end unless nextTurnCheck starts another phase or the penalties
					enter(16);
					GameCanvas.nextTurnCheck();
				}
				break;
			case 16:
				break;
			default:
				// Any other state, such as 10, goes back to play after 60 ticks.
				if (timer > 60)
				{
					enter(0);
				}
		}
		// A state changed inside the switch, or taken from scene or phase, is copied to all the
		// names here.
		sync();
	}

	/** Puts the ball back on the restart spot and every unit back on its place. */
	public static void clearBoard()
	{
		Sprite.placeAt(restartX, restartY);
		for (int s = 0; s < 2; s++)
		{
			for (int i = 0; i < UNITS; i++)
			{
				// Place i follows array position, so after exchange each unit goes to its new
				// place.
				sides[s].units[i].place(i);
			}
		}
	}

	/**
	 * Clears the per-frame requests before the teams refresh, and runs the state machine for this
	 * frame (paint also asks for it in matchType 6; it runs once).
	 */
	public static void clearFrame()
	{
		labelActor = null;
		designatedActor = null;
		selection = null;
		advance();
	}

	public static boolean isOver()
	{
		return gameOver;
	}

	/** Swaps the line-up places of two units of one team. */
	public static void exchange(Actor a, Actor b)
	{
		// Only a's team array is changed; b is expected to be in the same team.
		GameState t = a.team;
		int ia = a.index;
		int ib = b.index;
		t.units[ia] = b;
		t.units[ib] = a;
		a.index = ib;
		b.index = ia;
		a.slot = ib;
		b.slot = ia;
	}

	/** Steps the fade one step; it ends after 16 steps (the squares grow and shrink again). */
	public static void advanceFade()
	{
		if (fading)
		{
			// Starting from 0, the fade ends on the 16th call and resets to 0.
			if (++fadeStep >= 16)
			{
				fading = false;
				fadeStep = 0;
			}
		}
	}

	/** The x of the goal line this team attacks. */
	public int goalX()
	{
		return attacksRight ? Sprite.GOAL_LINE_X : -Sprite.GOAL_LINE_X;
	}

	/** The distance of the ball from the goal it is played towards, in tenths of a metre. */
	public static int distance()
	{
		if (Sprite.pointer == null)
		{
			return 0;
		}
		// 256 field units are about a tenth of a metre
		int dx = Math.abs(sides[activeSide].goalX() - Sprite.pointer.posX) >> 8;
		int dy = Math.abs(Sprite.pointer.posY) >> 8;
		// The longer side plus half the shorter: dx 300 and dy 100 give 350.
		return dx > dy ? dx + (dy >> 1) : dy + (dx >> 1);
	}

	/** The distance is shown on free kicks and penalties. */
	public static boolean showDistance()
	{
		// State 10 has no case of its own in advance, so it returns to play after 60 ticks.
		return state == 8 || state == 10;
	}

	/** The ring under the ball shows on a set piece or when asked for. */
	public static boolean markerVisible()
	{
		return markerRequested || state == 10 || state == 8;
	}
}
