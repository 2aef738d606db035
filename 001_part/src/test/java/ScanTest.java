import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The scan job: a code drawn from chosen bits is found, accepted and read; a blank picture is not. */
public class ScanTest {
	/**
	 * Pixels per module; 5 is odd, so each module spans its centre -2..+2.
	 */
	static final int M = 5;

	/** Image needs MicroEmulator's device, which Headless sets up (no MIDlet: its launcher). */
	@BeforeClass
	public static void device() {
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader" });
	}

	/** A corrected word of type 9 (a number): header 0x1000 above the number 123456789. */
	static Codeword numberWord() {
		// 123456789 is 0x75bcd15.
		return word(9, 0, "1000" + "0000075bcd15");
	}

	/** The corrected word with type bits 75..72, bits 71..64 = top and the 16 hex digits below. */
	static Codeword word(int type, int top, String low) {
		Codeword c = new Codeword();
		c.setBitCount(83);
		// For type 9 with top 0 the head is "900"; types 1..15 always make the head exactly three
		// digits.
		c.setHex(Integer.toHexString(type << 8 | top) + low);
		return c;
	}

	/** The word as drawn: data moved above the 7 check bits, check bits set, masked with pattern 3. */
	static Codeword encode(Codeword corrected) {
		Codeword w = new Codeword();
		CodeDecoder d = new CodeDecoder();
		d.init();
		// Tries all 128 values of the 7 check bits until the syndrome is clear.
		for (int check = 0; check < 128; check++) {
			w.setBitCount(83);
			for (int k = 0; k < 83; k++) {
				// Bits 0..63 stay in place, 64..70 take the check bits, and data bits 64..75 move
				// up to 71..82.
				int bit = k < 64 ? corrected.getBit(k) : k < 71 ? check >> (k - 64) & 1 : corrected.getBit(k - 7);
				if (bit != 0) {
					w.setBit(k);
				}
			}
			// -1 from errorLocation means the word passes the check.
			if (d.errorLocation(w) == -1) {
				Codeword mask = new Codeword();
				mask.setBitCount(83);
				mask.setHex("7fa7ea7fa7ea7fa7ea7f");
				w.xor(mask);
				return w;
			}
		}
		throw new AssertionError("no check bits");
	}

	/** Draws the code (GridTransform's layout), black on white, module (0,0) centred at ox,oy. */
	static Image draw(Codeword raw, int w, int h, int ox, int oy) {
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) {
			// Opaque white.
			px[i] = 0xffffffff;
		}
		drawCode(px, w, raw, ox, oy);
		return Image.createRGBImage(px, w, h, false);
	}

	static void drawCode(int[] px, int w, Codeword raw, int ox, int oy) {
		for (int r = 2; r <= 8; r++) {
			dark(px, w, ox, oy, 10, r);
		}
		for (int c = 6; c <= 10; c++) {
			dark(px, w, ox, oy, c, 10);
		}
		dark(px, w, ox, oy, 10, 0);
		dark(px, w, ox, oy, 0, 0);
		dark(px, w, ox, oy, 0, 10);
		// the modules in the order CodeLocator samples them, from bit 82 down
		int bit = 83;
		for (int r = 10; r >= 0; r--) {
			for (int c = 8; c >= 0; c--) {
				// 7 x 9 + 2 x 3 + 2 x 7 = 83 modules, one per bit; the marks and bars are skipped.
				boolean sampled = r >= 2 && r <= 8 || r >= 9 && c >= 2 && c <= 4 || r <= 1 && c >= 2;
				if (sampled && raw.getBit(--bit) != 0) {
					dark(px, w, ox, oy, c, r);
				}
			}
		}
		// All 83 bits were placed.
		assertEquals(0, bit);
	}

	static void dark(int[] px, int w, int ox, int oy, int c, int r) {
		// No clipping: every module must lie at least M/2 pixels inside the picture.
		for (int y = oy + r * M - M / 2; y <= oy + r * M + M / 2; y++) {
			for (int x = ox + c * M - M / 2; x <= ox + c * M + M / 2; x++) {
				px[y * w + x] = 0xff000000;
			}
		}
	}

	static Block accepted(CodeLocator locator, Image image) {
		locator.scanImage(image, null, null, null, null, null);
		for (int i = 0; i < locator.getResultCount(); i++) {
			if (locator.getResults()[i].isCorrected()) {
				return locator.getResults()[i];
			}
		}
		return null;
	}

	@Test
	public void codeIsFoundAcceptedAndRead() {
		// Modules 0..10 span pixels 23..77 here.
		Image code = draw(encode(numberWord()), 100, 100, 25, 25);
		CodeLocator locator = new CodeLocator();
		Block block = accepted(locator, code);
		assertNotNull(block);
		GameState state = new GameState();
		locator.parseSymbolInfo(block, state);
		assertEquals(9, state.level);
		// With top 0 the number splits after six digits.
		assertEquals("123456", state.name);
		assertEquals("789", state.text);
		// the same locator again, on a picture with no code
		assertNull(accepted(locator, Image.createImage(100, 100)));
	}

	@Test
	public void twoCodesInOnePictureKeepTheirOwnContent() {
		int[] px = new int[200 * 100];
		for (int i = 0; i < px.length; i++) {
			px[i] = 0xffffffff;
		}
		drawCode(px, 200, encode(numberWord()), 25, 25);
		// The second code sits 100 pixels to the right; 0x457 is 1111.
		drawCode(px, 200, encode(word(9, 0, "1000" + "000000000457")), 125, 25);
		CodeLocator locator = new CodeLocator();
		locator.scanImage(Image.createRGBImage(px, 200, 100, false), null, null, null, null, null);
		String names = "";
		for (int i = 0; i < locator.getResultCount(); i++) {
			if (locator.getResults()[i].isCorrected()) {
				GameState state = new GameState();
				locator.parseSymbolInfo(locator.getResults()[i], state);
				names += state.name + state.text + " ";
			}
		}
		// The codes may come in either order, but each number must come from its own code.
		assertTrue(names, names.indexOf("123456789") >= 0 && names.indexOf("1111") >= 0);
	}
}
