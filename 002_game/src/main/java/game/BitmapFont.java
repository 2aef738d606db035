package game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image sheet: a strip of equal square cells loaded from a PNG under /RF08 (the cell side is
 * the strip's height). A cell is a sprite frame, a HUD part or piece, or a font glyph. Sheet i of
 * the 18 is made by initUnit and loaded from texts[405 + i]; sheets, slots, fonts, instances and
 * sprites all name that one array. Animation a shows cells a, a + 1, ... (one frame each when the
 * sheet has no longer animations).
 */
public final class BitmapFont
{
	public static BitmapFont[] sheets = new BitmapFont[18];
	/**
	 * All five names share one array, so a sheet set under one name is seen under all of them.
	 */
	public static final BitmapFont[] slots = sheets;
	public static final BitmapFont[] fonts = sheets;
	public static final BitmapFont[] instances = sheets;
	public static final BitmapFont[] sprites = sheets;
	/** Cell of each glyph code, built by build(); entry 77 is the pitch pattern of the round. */
	public static byte[] glyphMap;

	public int id;
	public int index;
	/** Most cells kept; 0 keeps all. */
	public int maxFrames;
	/** Text colour row of a font; kept for the caller, the strip has one row. */
	public int tint;
	/** Size of each cell (a font's widths hold 4 entries per glyph, the width third). */
	public byte[] widths;
	public byte[] heights;
	public byte[] pieceWidths;
	public byte[] pieceHeights;
	public byte[] frameCounts;
	/** Cell width and height. */
	public int[] dims;
	/** Rows of pattern cells (one per lane value). */
	public byte[][] frameTable;
	private Image image;
	private int cells;
	private int cell;

	/** Loads the strip "/RF08" + name. */
	public void load(String name)
	{
		Image img = null;
		try
		{
			InputStream in = getClass().getResourceAsStream("/RF08" + name);
			if (in != null)
			{
				DataInputStream din = new DataInputStream(in);
				// available() may report 0, so 4096 is the starting size. The buffer doubles when
				// full: a 5000-byte file grows it to 8192.
				byte[] buf = new byte[in.available() > 0 ? in.available() : 4096];
				int len = 0;
				int n;
				while ((n = din.read(buf, len, buf.length - len)) > 0)
				{
					len += n;
					// Doubling a full buffer keeps the next read's length above 0, so the loop
					// ends only at the end of the stream.
					if (len == buf.length)
					{
						byte[] b = new byte[buf.length * 2];
						System.arraycopy(buf, 0, b, 0, len);
						buf = b;
					}
				}
				din.close();
				img = Image.createImage(buf, 0, len);
			}
		}
		catch (Exception e)
		{
			// On any failure the sheet has no image; draws then do nothing, and the sizes describe
			// one 1-pixel cell.
			img = null;
		}
		image = img;
		// A strip taller than it is wide gives one cell of its width. The 1 used without an image
		// keeps the division below defined.
		cell = img == null ? 1 : Math.min(img.getHeight(), img.getWidth());
		cells = img == null ? 1 : img.getWidth() / cell;
		if (maxFrames > 0 && cells > maxFrames)
		{
			cells = maxFrames;
		}
		// Capped at 127 because a byte holds no more.
		byte size = (byte) Math.min(cell, 127);
		// 4 entries per cell, and room for every glyph code and HUD part of a short strip
		widths = new byte[Math.max(cells, 256) * 4];
		heights = new byte[widths.length];
		for (int i = 0; i < widths.length; i++)
		{
			widths[i] = size;
			heights[i] = size;
		}
		// a font's glyph (sheets 15 to 17) advances to its cell's last opaque column, its outline
		// shared with the next glyph's
		for (int i = 0; index > 14 && img != null && i < cells; i++)
		{
			int[] argb = new int[cell * cell];
			img.getRGB(argb, 0, cell, i * cell, 0, cell, cell);
			int w = 0;
			for (int p = 0; p < argb.length; p++)
			{
				if ((argb[p] >>> 24) != 0 && p % cell > w)
				{
					w = p % cell;
				}
			}
			widths[i * 4 + 2] = (byte) w;
		}
		// Pieces share the width and height arrays, so a glyph width set above shows in both.
		pieceWidths = widths;
		pieceHeights = heights;
		frameCounts = new byte[cells];
		for (int i = 0; i < cells; i++)
		{
			// Every animation has one frame.
			frameCounts[i] = 1;
		}
		dims = new int[] { cell, cell };
		frameTable = new byte[5][1];
		for (int r = 0; r < 5; r++)
		{
			// Row r shows cell r modulo the cell count: with 3 cells, rows 3 and 4 show cells 0
			// and 1.
			frameTable[r][0] = (byte) (r % cells);
		}
	}

	/** Drops the image; load brings it back. */
	public void release()
	{
		// Sizes and tables stay; draws do nothing until load runs again.
		image = null;
	}

	/** Builds the glyph map: every code shows its own cell. */
	public void build()
	{
		glyphMap = new byte[128];
		for (int i = 0; i < glyphMap.length; i++)
		{
			// Codes past the cell count wrap: with 40 cells, code 77 shows cell 37.
			glyphMap[i] = (byte) (cells > 0 ? i % cells : 0);
		}
	}

	/** Frames in animation a. */
	public int frameCount(int a)
	{
		if (frameCounts == null || frameCounts.length == 0)
		{
			return 1;
		}
		// The mask clears the sign bit so a negative animation still indexes inside the array; a
		// stored 0 counts as 1.
		int n = frameCounts[(a & 0x7fffffff) % frameCounts.length] & 0xFF;
		return n > 0 ? n : 1;
	}

	/** The cell shown by frame f of animation a. */
	int cellOf(int a, int f)
	{
		// a + f wraps around the strip: with 8 cells, frame 3 of animation 6 shows cell 1.
		return cells > 0 ? ((a + f) & 0x7fffffff) % cells : 0;
	}

	/** The lcdui.game transform for the flips. */
	public static int flipTransform(boolean flipX, boolean flipY)
	{
		if (flipX && flipY)
		{
			// Both flips together are a half turn.
			return javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
		}
		if (flipX)
		{
			return javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
		}
		if (flipY)
		{
			// A mirror after a half turn gives an upside-down flip.
			return javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
		}
		return javax.microedition.lcdui.game.Sprite.TRANS_NONE;
	}

	/** Draws cell c with its top left at x, y; flip bit 0 mirrors across, bit 1 upside down. */
	private void drawCell(Graphics g, int c, int x, int y, int flip)
	{
		if (image == null || cells == 0)
		{
			return;
		}
		// Any index wraps into the strip, a negative one after its sign bit is cleared.
		c = (c & 0x7fffffff) % cells;
		g.drawRegion(image, c * cell, 0, cell, cell, flipTransform((flip & 1) != 0, (flip & 2) != 0), x, y,
				Graphics.TOP | Graphics.LEFT);
	}

	/** Frame f of animation a at x, y. */
	public void draw(Graphics g, int a, int f, int x, int y, int flip, int v)
	{
		drawCell(g, cellOf(a, f), x, y, flip);
	}

	/** Frame f of animation a at x, y, flipped as asked: the form the replay records. */
	public void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int a, int f)
	{
		drawCell(g, cellOf(a, f), x, y, (flipX ? 1 : 0) | (flipY ? 2 : 0));
	}

	public void drawSheet(Graphics g, int a, int f, int x, int y, int flip, int v)
	{
		draw(g, a, f, x, y, flip, v);
	}

	public void drawSheet(Graphics g, int x, int y, boolean flipX, boolean flipY, int a, int f)
	{
		draw(g, x, y, flipX, flipY, a, f);
	}

	public void drawAnimation(Graphics g, int a, int f, int x, int y, int flip, int v)
	{
		draw(g, a, f, x, y, flip, v);
	}

	/** Icon frame f of icon set a. */
	public void drawSheetIcon(Graphics g, int a, int f, int x, int y, int flip, int v)
	{
		draw(g, a, f, x, y, flip, v);
	}

	public void drawFrame(Graphics g, int a, int f, int x, int y, int flip, int v, int w)
	{
		draw(g, a, f, x, y, flip, v);
	}

	public void drawFrame(Graphics g, int x, int y, boolean flipX, boolean flipY, int a, int f)
	{
		draw(g, x, y, flipX, flipY, a, f);
	}

	public void drawFrameAt(Graphics g, int a, int f, int x, int y, int flip, int v, int w)
	{
		draw(g, a, f, x, y, flip, v);
	}

	/** Draws the glyph (cell) of a character index at x, y. */
	public void drawGlyph(Graphics g, int glyph, int x, int y, int flip, int v, int w)
	{
		drawCell(g, glyph, x, y, flip);
	}

	/** HUD part p at x, y. */
	public void drawPart(Graphics g, int p, int x, int y, int flip)
	{
		drawCell(g, p, x, y, flip);
	}

	public void drawPiece(Graphics g, int p, int x, int y, int flip)
	{
		drawCell(g, p, x, y, flip);
	}
}
