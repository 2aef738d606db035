public class CodeDecoder {

	private static long[][] masks = { 
		{ 0x000000000L,			0x07fL,					0x3ffffc0L }, 
		{ 0x03fL,				0xffffffffffffff80L,	0xfffffffffc000020L }, 
		{ 0x1fffc0L,			0x7fff80L,				0xfffffffffc000790L }, 
		{ 0xfe03fc0L,			0x7f807f80L,			0xfffffffffc07f808L }, 
		{ 0x71e3c3c7L,			0xffffffff8787878fL,	0x3c787804L }, 
		{ 0xffffffffb66cccd9L,	0xffffffff999999b3L,	0xffffffffcd999982L }, 
		{ 0xffffffffdab5556aL,	0xffffffffaaaaaad5L,	0x56aaaa81L }, 
};

	/**
	 * Computes the parity of the data under each mask to build a syndrome and
	 * maps it to an error bit position, or -1 when there is no error.
	 */
	private int locateError(long[] data) {
		int syndromeBit = 0;
		int errorBit = 0;
		long syndromeMask = 0;
		for (int i = 0; i < 7; i++) {
			int bits = 0;
			long bv = 0;
			for (int j = 0; j < 3; j++) {
				bv = data[j] & masks[i][j];
				while (bv != 0) {
					bits += (bv & 0x01L);
					// The 0x7fffffff mask keeps only the low 31 bits after the shift, so mask bits
					// above bit 31 never reach the count.
					bv = (bv >> 1) & 0x7fffffff;
				}
			}
			syndromeBit = (bits & 0x01);
			// The parity under the first mask row ends up as the highest of the seven syndrome
			// bits.
			syndromeMask = ((syndromeMask << 1) | syndromeBit);
		}
		if (syndromeMask == 0) {
			errorBit = -1;
		} else {
			// length and number of set bits of the syndrome
			int len = 0;
			int b = 0;
			long w = syndromeMask;
			while (w != 0) {
				len++;
				b += (w & 0x01L);
				w = (w >> 1) & 0x7fffffffL;
			}
			if (b == 1) {
				// A single-bit syndrome marks a check bit: 83 minus its bit length, so 0x40
				// (length 7) gives bit 76 and 0x01 gives bit 82.
				errorBit = 83 - len;
			} else {
				// Two or more syndrome bits: the error bit is the syndrome value less its bit
				// length plus one; a syndrome of 3 (length 2) gives bit 0.
				errorBit = (int)(syndromeMask - len - 1);
			}
		}  
		return errorBit;
	}

	private Codeword pattern1 = null;
	private Codeword pattern2 = null;
	private Codeword pattern3 = null;
	private Codeword pattern4 = null;

	private Codeword work = null;
	private Codeword tmp = null;

	public void init() {
		pattern1 = new Codeword();
		pattern1.setBitCount(83);
		pattern2 = new Codeword();
		pattern2.setBitCount(83);
		pattern3 = new Codeword();
		pattern3.setBitCount(83);
		pattern4 = new Codeword();
		pattern4.setBitCount(83);
		work = new Codeword();
		work.setBitCount(83);
		tmp = new Codeword();
		tmp.setBitCount(83);
		
		String s = new String("7ff800000000000000000");

		pattern1.setHex(s);
		pattern2.setHex("00000ffffffffffffffff");
		pattern3.setHex("7fa7ea7fa7ea7fa7ea7f");
		pattern4.setHex("5ab5ab5ab5ab5ab5ab5a");
	}

	public int errorLocation(Codeword cw) {
		// A null codeword reports 0, which is a valid bit position rather than -1.
		if (cw == null) {
			return 0;
		}

		long[] edata = {0, 0, 0 };

		byte[] cdata = cw.toBytes();
		// Bytes are packed little-endian, four to a word.
		edata[0] = ( (int)(cdata[3] & 0xff)) << 24;
		edata[0] |= ( (int) (cdata[2] & 0xff)) << 16;
		edata[0] |= ( (int) (cdata[1] & 0xff)) << 8;
		edata[0] |= ( (int) (cdata[0]) & 0xff);
		edata[1] = ( (int) (cdata[7] & 0xff)) << 24;
		edata[1] |= ( (int) (cdata[6] & 0xff)) << 16;
		edata[1] |= ( (int) (cdata[5] & 0xff)) << 8;
		edata[1] |= ( (int) (cdata[4]) & 0xff);
		// The third word takes only three bytes, so the codeword bytes must number at least
		// eleven.
		edata[2] = ( (int) (cdata[10] & 0xff)) << 16;
		edata[2] |= ( (int) (cdata[9] & 0xff)) << 8;
		edata[2] |= ( (int) (cdata[8]) & 0xff); 
		
		int i = locateError(edata);

		return i;
	}

	/**
	 * Recombines the word from its part under the first pattern, shifted by 7,
	 * and its part under the second pattern.
	 */
	public void correctWord(Codeword cw) {
		work.copyFrom(cw);
		work.and(pattern1);
		work.shiftRight(7);
		cw.and(pattern2);
		cw.or(work);
	}

	public boolean tryCorrect(Block b) {
		tmp = new Codeword();
		// try pattern 3
		tmp.copyFrom(b.getCodeword());
		tmp.xor(pattern3);
		if (errorLocation(tmp) == -1) { 
			// correct it
			correctWord(tmp);
			// The block keeps tmp itself; each call starts a new one.
			b.setCodeword(tmp);
			b.setCorrected(true);
			return true;	//corrected
		} 
		// try pattern 4
		tmp.copyFrom(b.getCodeword());
		tmp.xor(pattern4);
		if (errorLocation(tmp) == -1) {
			// correct it
			correctWord(tmp);
			b.setCodeword(tmp);
			b.setCorrected(true);
			return true;	//corrected
		}
		return false;	//not corrected
	}
}
