package game;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	public static long elapsedTime = 0L;
	public static int mode = 1;
	public static int animFrame2 = 0;
	public static long timeLimit = 90000L;
	public static long defaultTimeLimit = timeLimit;
	private static Graphics screenGraphics;
	public static boolean inPaintPass;
	static boolean busy2;
	private static Image backBuffer2;
	public static String[] texts;
	public static boolean clipped = false;
	static int[] cupDepths;
	static int[][] palettes;
	public static byte[][] cellTable;
	public static int screenId;
	private static Image cursorImage;
	private static BitmapFont hudSprites;
	static Graphics clipGraphics;
	static Graphics altGraphics;
	public static boolean finished = false;
	private static StringBuffer textBuffer = new StringBuffer();
	public static byte[] boardCells;
	public static byte[] baseCounts = {3, 3};
	public static byte[] columnMarks = {3, 3};
	public static byte[] buffer6 = new byte[6];
	public static byte[] cellOwner;
	static byte[][][] cellGrid;
	public static int[][] levelStats = new int[3][6];
	public static byte cursorFlag = 0;
	public static int gameMode;
	static boolean alternateLayout = false;
	public static int pendingEvent = 0;
	public static int maxLevel = 10;
	public static int counter;
	public static int cellCount;
	public static int direction;
	protected static int cameraX;
	protected static int cameraY;
	private static Sprite currentSprite;
	static int cursorRow2 = 3;
	static int adVariant = 2;
	static int langOffset = 0;
	static boolean altLabel = false;
	static int maxLevel2 = 4;
	static int lanes = 5;
	static int anim;
	static int countA2;
	static int lastPower;
	public static boolean introDone;
	public static int countdown;
	public static int rollA;
	public static int points;
	private static short[] lookupTable;
	public static int readPos;
	public static int scrollY;
	public static int replayReadPos;
	public static boolean waitingForMove;
	private static short[] packetBuf;
	private static int packetLen;
	public static boolean blinkOn;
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
	private static final int centerX;
	public static int colorA;
	public static int colorB;
	public static int colorEdge;
	private static boolean blink;
	private static Random random;
	public static int fileCount;
	public static byte[] fileBytes;
	public static short[][] hitCounts;
	private static int callCount;
	private static byte[] levelData;
	public static String[][] cellTexts;
	public static String[] unitNames;
	public static byte[] unitData;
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
		// Each 6-byte record holds param, unit id, side, cell code, direction, and a second unit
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
		levelData[idx*6 + 4] = (byte)direction;
		int highlimit[] = {45,90,15,30};
		// Counters 1..4 cap the cell at 45, 90, 15 and 30, and a capped value sets direction to 0.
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
}
