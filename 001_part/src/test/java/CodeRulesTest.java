import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the scan rests on: the parity check and the fields of each code type. */
public class CodeRulesTest {
	/** A block whose code has module (0,0) at ox,oy and module axes a (columns) and b (rows), in a 100x100 picture. */
	static Block block(Codeword word, int ox, int oy, int ax, int ay, int bx, int by) {
		// Corners a, b, c, d sit at modules (0,0), (10,0), (8,10) and (0,10); ax,ay and bx,by are
		// pixels per module along columns and rows.
		return new Block(ox, oy, ox + 10 * ax, oy + 10 * ay, ox + 8 * ax + 10 * bx, oy + 8 * ay + 10 * by,
				ox + 10 * bx, oy + 10 * by, 0, 0, 100, 100, word, null);
	}

	/** An upright block, 10 pixels a module, aimed at module col,row. */
	static Block aimed(Codeword word, int col, int row) {
		// Places module col,row on the picture's centre 50,50: col 5, row 9 puts module (0,0) at
		// 0,-40.
		return block(word, 50 - 10 * col, 50 - 10 * row, 10, 0, 0, 10);
	}

	static GameState parse(Block b) {
		GameState s = new GameState();
		new CodeLocator().parseSymbolInfo(b, s);
		return s;
	}

	@Test
	public void parityAcceptsTheCodeUnderEitherMaskAndLocatesEachSingleBitError() {
		Codeword plain = ScanTest.numberWord();
		Codeword drawn = ScanTest.encode(plain);
		CodeDecoder decoder = new CodeDecoder();
		decoder.init();
		Block b = block(drawn, 0, 0, 10, 0, 0, 10);
		// tryCorrect replaces the block's word with the corrected data bits.
		assertTrue(decoder.tryCorrect(b));
		assertEquals(plain.asString(), b.getCodeword().asString());
		// the same word under pattern 4
		Codeword p3 = new Codeword();
		p3.setBitCount(83);
		p3.setHex("7fa7ea7fa7ea7fa7ea7f");
		Codeword p4 = new Codeword();
		p4.setBitCount(83);
		p4.setHex("5ab5ab5ab5ab5ab5ab5a");
		Codeword checked = new Codeword();
		checked.copyFrom(drawn);
		// Removing pattern 3 leaves the word with its check bits in place, as the syndrome sees
		// it.
		checked.xor(p3);
		Codeword other = new Codeword();
		other.copyFrom(checked);
		// other is the same word under pattern 4.
		other.xor(p4);
		assertTrue(decoder.tryCorrect(block(other, 0, 0, 10, 0, 0, 10)));
		// every single-bit error shows in the syndrome
		assertEquals(-1, decoder.errorLocation(checked));
		// Distinct locations for all 83 single flips show that the check tells every bit apart.
		boolean[] seen = new boolean[83];
		for (int k = 0; k < 83; k++) {
			Codeword flip = new Codeword();
			flip.copyFrom(checked);
			Codeword bit = new Codeword();
			bit.setBitCount(83);
			bit.setBit(k);
			flip.xor(bit);
			int at = decoder.errorLocation(flip);
			assertTrue("bit " + k, at >= 0 && at < 83 && !seen[at]);
			seen[at] = true;
		}
	}

	@Test
	public void textTypes() {
		// 11: a date, year 2000 + bits 59..52, month 51..48, day 47..40
		assertEquals("20260307", parse(aimed(ScanTest.word(11, 0, "01a3070000000000"), 5, 5)).hint);
		// 9: a number, its last (bits 71,70) + 3 digits apart; bit 69 gives 3 rows
		GameState s = parse(aimed(ScanTest.word(9, 0xe0, "10000000075bcd15"), 5, 5));
		assertEquals("123", s.name);
		assertEquals("456789", s.text);
		assertEquals(3, s.maxHealth);
		// 8: the first (bits 71..68) digits a number, the rest 6-bit characters, highest first
		int chars = 24 | 21 << 6 | 21 << 12 | 14 << 18 | 17 << 24;
		// Top 0x40 puts 4 in bits 71..68, so the first four digits form the number.
		s = parse(aimed(ScanTest.word(8, 0x40, "100004d2" + hex8(chars)), 5, 5));
		assertEquals("1234", s.name);
		assertEquals("HELLO", s.label);
		// 10: mode 3, 2 entries each a 2-bit and a 4-bit value
		s = parse(aimed(ScanTest.word(10, 0x35, "5690000000000000"), 5, 5));
		assertEquals(3, s.mode);
		assertEquals("1,2,", s.author);
		assertEquals("5,9,", s.description);
		// 5: bits 69,68 in decimal before the digits after the 4-digit head, read as hex; bit 67 a plus
		s = parse(aimed(ScanTest.word(5, 0x68, "0100000000000abc"), 5, 5));
		// Bits 69,68 give 2, which goes before the twelve hex digits after the head; the result is
		// printed in decimal.
		assertEquals("+" + 0x200000000abcL, s.name);
		assertEquals(1, s.timeLeft);
	}

	static String hex8(int v) {
		String h = Integer.toHexString(v);
		// Pads to eight hex digits: 0x4d2 gives "000004d2".
		return "00000000".substring(h.length()) + h;
	}

	@Test
	public void selectionTypes() {
		// 2: rows of 4 modules (bits 70..68), 3 of them (bits 67..64 + 1) centred on row 5
		assertEquals(1, parse(aimed(ScanTest.word(2, 0x02, "0000000000000000"), 5, 5)).angle);
		assertEquals(2, parse(aimed(ScanTest.word(2, 0x02, "0000000000000000"), 5, 9)).angle);
		// 1: the same by bits 67..62 and 61..55, with 100 / (rows - 1) as the step
		GameState s = parse(aimed(ScanTest.word(1, 0xd0, "4080000000000000"), 5, 9));
		assertEquals(2, s.angle);
		// A widthPx of 50 means three rows: 100 / (3 - 1).
		assertEquals(50, s.widthPx);
		// 3: sizes from bits 71..62
		s = parse(aimed(ScanTest.word(3, 0x8d, "8000000000000000"), 5, 5));
		assertEquals(2, s.heightPx);
		assertEquals(16, s.speedX);
		assertEquals(28, s.speedY);
		// 4: a dial of 5 steps turned by the code's angle: upright is the middle, a quarter turn left the last
		Codeword dial = ScanTest.word(4, 0x81, "8000000000000000");
		assertEquals(2, parse(aimed(dial, 5, 5)).angle);
		// Here columns run up and rows run right, so getAngle gives 90.
		assertEquals(4, parse(block(dial, 0, 100, 0, -10, 10, 0)).angle);
		// 6 with 2: eight cells around the code, slot bits 67..60; aiming at the code takes the lowest set
		Codeword ring = ScanTest.word(6, 0x20, "6000000000000000");
		assertEquals(1, parse(aimed(ring, 5, 5)).angle);
		// Module 20,-10 lies outside the code, in one of the eight cells.
		assertEquals(2, parse(aimed(ring, 20, -10)).angle);
		// 6 with 3: sectors (bits 63..60 + 2 of them) by the aim's direction from the middle
		assertEquals(1, parse(aimed(ScanTest.word(6, 0x30, "2000000000000000"), 5, -10)).angle);
	}
}
