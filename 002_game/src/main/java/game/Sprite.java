package game;

import javax.microedition.lcdui.Graphics;

/**
 * A drawable object: a frame of a BitmapFont sheet at a position. Field sprites (the ball, its
 * shadow, the units, markers on the pitch) have a world position that updateScreen projects;
 * screen sprites (buttons, bubble, HUD markers) are drawn at x, y. The statics hold every sprite
 * made by loadAll, the draw order drawScene builds and the ball trail.
 */
public class Sprite
{
	// ---- registry ----
	/** Every sprite; sprites is the same array. */
	public static final Sprite[] all = new Sprite[64];
	/**
	 * This is an alias and not a copy, so a write through either name changes both.
	 */
	public static final Sprite[] sprites = all;
	/**
	 * This is the next free slot while loadAll runs; spriteCount keeps the final total.
	 */
	public static int count;
	public static int spriteCount;
	public static final Sprite[] drawOrder = new Sprite[64];
	public static int drawCount;

	// named sprites
	public static Sprite pointer;
	public static Sprite ball;
	public static Sprite shadow;
	public static Sprite cameraSprite;
	public static Sprite marker;
	public static Sprite arrow;
	public static Sprite bubble;
	public static Sprite overlay;
	public static Sprite background;
	public static Sprite flashEffect;
	public static Sprite ambientEffect;
	public static Sprite baseMarker;
	public static Sprite replaySprite;
	public static Sprite menuSprite;
	public static Sprite leftSprite;
	public static Sprite rightSprite;
	public static Sprite upSprite;
	public static Sprite defaultSprite;
	public static Sprite markerSprite;
	public static Sprite infoSprite;
	/** Its sheet (4) draws the icons of the menus and the HUD. */
	public static Sprite iconSprite;
	public static Sprite focus;
	public static Sprite panel;
	public static Sprite markerA;
	public static Sprite markerB;
	public static Sprite leftMarker;
	public static Sprite rightMarker;
	public static Sprite specialActor;
	/** The unit figure of the line-up detail panel. */
	public static Sprite hero;

	/** Team kits per cell: colours, shirt and shorts style, flags, pattern and marker. */
	private static final int[][] kits = new int[64][];

	/** Where the ball is drawn in drawScene (set by its updateScreen), and the target marker of a restart. */
	public static int anchorX;
	public static int anchorY;
	public static boolean hidden;
	public static int targetX;
	public static int targetY;

	// ball trail
	public static boolean trailEnabled;
	public static boolean drawingTrail;
	public static int trailLength;
	public static final int trailStride = 3;
	/**
	 * Eight x, y, z entries, with the newest at index 0.
	 */
	public static final int[] trailPositions = new int[8 * trailStride];
	public static int shotType;
	/** Half the goal mouth in field units (3.66 m). */
	static final int GOAL_HALF_WIDTH = 9400;
	/** The goal lines' x in field units (52.8 m out; 256 units are about a tenth of a metre). */
	static final int GOAL_LINE_X = 135168;

	// ---- instance ----
	/** Sheet index (id) and the sheet itself. */
	public int id;
	public BitmapFont sheet;
	public int kind;
	public int layer;
	public int state;
	public boolean visible = true;
	public boolean finished;
	/** Field position (posX, posY) and the drawn world position. */
	public int posX;
	public int posY;
	public int worldX;
	public int worldY;
	public int worldZ;
	public int vx;
	/** Speed across (vx is the ball's speed along). */
	int vy;
	/** Screen sprites: position in world pixels (x, y, z) or offsets (pixelX/Y, viewX/Y). */
	public int x;
	public int y;
	public int z;
	public int pixelX;
	public int pixelY;
	public int viewX;
	public int viewY;
	public int scrollX;
	public int scrollY;
	public int screenX;
	public int screenY;
	/** Current animation, its frame counter and the sheet cell drawn (frame, cellIndex). */
	public int animation;
	public int animFrame;
	public int animTick;
	public int frame;
	public int cellIndex;
	public int icon;
	/** The animation starts again after its last frame. */
	boolean loop = true;
	public boolean flipped;
	public boolean upsideDown;
	public boolean headingRight;
	public int pose;
	/** Field sprites are projected from world to screen. */
	boolean field;

	Sprite()
	{
	}

	/**
	 * Creates every sprite and registers it in all. A sprite's kind is the index of the sheet it
	 * draws from (updateUnits gives each registered sprite sheets[id] once the sheets are made):
	 * 0 the units, 2 the ball, 1 its shadow, 13 and 14 the pitch markers, 4 the HUD and buttons,
	 * 9 effects, 10 the focus, 12 the panel. Layer 3 sprites are drawn by their callers only.
	 */
	public static void loadAll()
	{
		// Restarting at 0 lets a repeat loadAll overwrite the same slots. The units take 2 * UNITS
		// slots, the referee 1 and make 26, so the 64 slots hold UNITS up to 18.
		count = 0;
		for (int s = 0; s < 2; s++)
		{
			for (int i = 0; i < GameState.UNITS; i++)
			{
				Actor a = GameState.sides[s].units[i];
				// The replay records id, so the units must draw from sheet 0.
				a.id = 0;
				a.kind = 0;
				a.field = true;
				a.sheet = BitmapFont.sheets[0];
				all[count++] = a;
			}
		}
		// a unit of neither team (the referee, it seems): drawScene shows it only in subPhase 12
		Actor referee = new Actor();
		// One past the last team slot, so it matches no unit of either side.
		referee.slot = GameState.UNITS;
		referee.sheet = BitmapFont.sheets[0];
		all[count++] = referee;
		specialActor = referee;
		Actor.controlled = GameState.sideA.units[GameState.UNITS - 1];
		pointer = make(2, true, 0);
		// The ball and pointer are the same sprite; placeAt moves it through pointer.
		ball = pointer;
		// the camera's sprite when it follows no unit
		cameraSprite = pointer;
		shadow = make(1, true, 1);
		markerA = make(13, true, 0);
		markerB = make(13, true, 0);
		leftMarker = make(14, true, 0);
		rightMarker = make(14, true, 0);
		arrow = make(4, true, 3);
		overlay = make(5, true, 3);
		background = make(6, true, 3);
		flashEffect = make(9, true, 3);
		// It plays once, stops on its last frame and sets finished.
		flashEffect.loop = false;
		ambientEffect = make(9, false, 3);
		baseMarker = make(8, false, 3);
		marker = make(4, false, 3);
		bubble = make(4, false, 3);
		bubble.loop = false;
		replaySprite = make(4, false, 3);
		menuSprite = make(4, false, 3);
		leftSprite = make(4, false, 3);
		rightSprite = make(4, false, 3);
		upSprite = make(4, false, 3);
		defaultSprite = make(4, false, 3);
		markerSprite = make(4, false, 3);
		infoSprite = make(4, false, 3);
		iconSprite = make(4, false, 3);
		// a fixed picture on the pitch, at x, y in world pixels
		focus = make(10, false, 0);
		panel = make(12, false, 3);
		hero = make(0, false, 3);
		spriteCount = count;
	}

	private static Sprite make(int kind, boolean field, int layer)
	{
		Sprite s = new Sprite();
		s.id = kind;
		s.kind = kind;
		s.field = field;
		s.layer = layer;
		// Kind indexes BitmapFont.sheets directly; a null sheet makes draw skip the sprite and
		// animate count one frame.
		s.sheet = BitmapFont.sheets[kind];
		all[count++] = s;
		return s;
	}

	/** Puts the ball (and its shadow) on a field spot, at rest. */
	public static void placeAt(int px, int py)
	{
		// This is a no-op before loadAll has made the ball.
		if (pointer == null)
		{
			return;
		}
		pointer.posX = px;
		pointer.posY = py;
		pointer.vx = 0;
		pointer.vy = 0;
		// worldZ is the height and z its upward speed; both are cleared so step does not drop or
		// lift the ball.
		pointer.worldZ = 0;
		pointer.z = 0;
		pointer.y = 0;
		// Update also advances the animation one frame, besides projecting.
		pointer.update();
		shadow.posX = px;
		shadow.posY = py;
		shadow.update();
		// Without this the trail would draw a streak from the ball's old spot.
		trailLength = 0;
	}

	/**
	 * Stores the kit of cell slot: the base colour, three kit colours, the shirt and shorts
	 * styles, striped and alternate flags, the pattern and the marker colour.
	 */
	public static void setCell(int slot, int base, int c1, int c2, int c3, int shirt, int shorts,
			boolean striped, boolean alternate, int pattern, int marker)
	{
		// A slot outside 0 to 63 is ignored without error.
		if (slot >= 0 && slot < kits.length)
		{
			// Index order: base, c1, c2, c3, shirt, shorts, striped, alternate, pattern, marker;
			// the flags are stored as 1 or 0.
			kits[slot] = new int[] { base, c1, c2, c3, shirt, shorts, striped ? 1 : 0, alternate ? 1 : 0, pattern, marker };
		}
	}

	/** The shadow is drawn in front of the goal when the ball is on the near side of it. */
	public static boolean shadowInFront()
	{
		// A worldY of exactly 0 counts as behind.
		return shadow.worldY > 0;
	}

	// ---- animation ----

	/** Shows animation n; restart starts it from its first frame even if it is already shown. */
	public void setFrame(int n, boolean restart)
	{
		// Setting the same animation each tick without restart keeps its frame count, so it is not
		// held on frame 0.
		if (restart || animation != n)
		{
			animFrame = 0;
			animTick = 0;
		}
		animation = n;
		finished = false;
		pickCell();
	}

	public void setAnimation(int n, boolean loop)
	{
		this.loop = loop;
		setFrame(n, true);
	}

	public void startAnimation(int n, boolean loop)
	{
		visible = true;
		setAnimation(n, loop);
	}

	/** The number of the sheet cell to use as the sprite's image. */
	public void setImage(int n, boolean flip)
	{
		flipped = flip;
		// n goes through setFrame as the animation, so the cell drawn is the sheet's cell for
		// frame 0 of n.
		setFrame(n, true);
	}

	private void pickCell()
	{
		// With no sheet, the frame counter itself is the cell.
		frame = sheet == null ? animFrame : sheet.cellOf(animation, animFrame);
		cellIndex = frame;
		pose = frame;
	}

	/** Steps the animation one frame; a one-shot animation stops on its last frame. */
	public void animate()
	{
		// No sheet counts as one frame: a looping sprite stays on 0, and a one-shot finishes on
		// its first step.
		int n = sheet == null ? 1 : sheet.frameCount(animation);
		if (++animFrame >= n)
		{
			if (loop)
			{
				animFrame = 0;
			}
			else
			{
				animFrame = n - 1;
				finished = true;
			}
		}
		// This counts every step, including after a wrap or a finish.
		animTick++;
		pickCell();
	}

	/** Animates and refreshes the position the sprite is drawn at. */
	public void update()
	{
		animate();
		// Screen sprites are only animated; their x and y are used as they are.
		if (field)
		{
			worldX = posX;
			worldY = posY;
			updateScreen(0, 0);
		}
	}

	/** One game tick of a sprite: its drawn position follows its field position. */
	public void tick()
	{
		worldX = posX;
		worldY = posY;
	}

	/**
	 * The ball's step: it moves by its speed (vx, vy, and z up), rolls with friction, falls back
	 * to the ground and leaves a trail.
	 */
	public void step()
	{
		posX += vx;
		posY += vy;
		worldZ += z;
		if (worldZ > 0)
		{
			// Gravity takes 64 off the upward speed each tick while the ball is in the air.
			z -= 64;
		}
		else
		{
			worldZ = 0;
			z = 0;
			// Friction applies only on the ground, 1/16 per tick: a vx of 1024 becomes 960.
			vx -= vx >> 4;
			vy -= vy >> 4;
			// Below 16, vx >> 4 is 0 and the speed would never shrink, so anything under 64 stops
			// outright.
			if (vx < 64 && vx > -64 && vy < 64 && vy > -64)
			{
				vx = 0;
				vy = 0;
			}
		}
		y = vy;
		// the touch lines and the goal lines beside the goal send the ball back
		if (posY > 84480 || posY < -84480)
		{
			posY = posY > 0 ? 84480 : -84480;
			vy = -vy / 2;
		}
		// Inside the mouth (|posY| up to 9400) the ball crosses the goal line unclamped.
		if ((posX > GOAL_LINE_X || posX < -GOAL_LINE_X) && (posY > GOAL_HALF_WIDTH || posY < -GOAL_HALF_WIDTH))
		{
			posX = posX > 0 ? GOAL_LINE_X : -GOAL_LINE_X;
			vx = -vx / 2;
		}
		// Tick copies the position to the world position before the trail records it.
		tick();
		shadow.posX = posX;
		shadow.posY = posY;
		// The shadow's worldZ is not touched, so it stays on the ground.
		shadow.worldX = posX;
		shadow.worldY = posY;
		// This shifts every entry back by one stride, dropping the oldest.
		System.arraycopy(trailPositions, 0, trailPositions, trailStride, trailPositions.length - trailStride);
		trailPositions[0] = worldX;
		trailPositions[1] = worldY;
		trailPositions[2] = worldZ;
		if (trailLength < trailPositions.length / trailStride)
		{
			trailLength++;
		}
	}

	/**
	 * Projects a field sprite's world position to screen pixels (world pixels, camera not taken
	 * off). The ball's screen point is on the ground, where its shadow goes; anchorX, anchorY is
	 * the ball itself, raised by its height.
	 */
	public void updateScreen(int cameraX, int cameraY)
	{
		// Screen sprites are never projected; their screenX and screenY stay as they are.
		if (!field)
		{
			return;
		}
		GameCanvas.projectPoint(worldX, worldY, kind == 2 ? 0 : worldZ);
		// projectPoint hands back its result in GameCanvas statics, so they are read at once.
		screenX = GameCanvas.scrollX;
		screenY = GameCanvas.scrollY2;
		if (kind == 2)
		{
			// This second projection overwrites those statics, which is why screenX and screenY
			// are copied first.
			GameCanvas.projectPoint(worldX, worldY, worldZ);
			anchorX = GameCanvas.scrollX;
			anchorY = GameCanvas.scrollY2;
		}
	}

	// ---- drawing ----

	/** Draws the current frame at the sprite's position less the camera. */
	public void draw(Graphics g, int cameraX, int cameraY)
	{
		// A sprite without a sheet is neither drawn nor recorded.
		if (sheet == null)
		{
			return;
		}
		int px;
		int py;
		if (field)
		{
			// a field sprite stands on its point: the cell's bottom centre
			px = screenX - (sheet.dims == null ? 0 : sheet.dims[0] >> 1);
			py = screenY - (sheet.dims == null ? 0 : sheet.dims[1]);
		}
		else
		{
			// Three offsets add up; each one defaults to 0.
			px = x + pixelX + viewX;
			py = y + pixelY + viewY;
		}
		sheet.draw(g, px - cameraX, py - cameraY, flipped, upsideDown, frame, 0);
		if (field)
		{
			// recorded for the replay, which draws it again from sheets[id]
			GameCanvas.appendCommand(id, px - cameraX, py - cameraY, flipped, upsideDown, frame, 0);
		}
	}

	/** Draws this sprite and then each sprite of the list (a list may be null). */
	public void draw(Graphics g, int cameraX, int cameraY, Sprite[] list)
	{
		// This sprite is drawn first, so the list's sprites cover it.
		draw(g, cameraX, cameraY);
		if (list != null)
		{
			for (int i = 0; i < list.length; i++)
			{
				// Null entries are skipped, so a list may have gaps.
				if (list[i] != null)
				{
					list[i].draw(g, cameraX, cameraY);
				}
			}
		}
	}
}
