/**
 * A word of bits. Bit k is bit (k & 7) of byte (k >> 3), so the bytes run little-endian; the hex
 * form runs from the highest bit down, right-aligned in whole digits.
 */
public class Codeword {
	private int bitCount;
	private byte[] data = new byte[0];

	public void setBitCount(int count) {
		reset(count);
	}

	/** Sets the size and clears every bit. */
	public void reset(int count) {
		bitCount = count;
		// Rounded up to whole bytes: 83 bits take 11 bytes.
		data = new byte[(count + 7) >> 3];
	}

	public int size() {
		return bitCount;
	}

	public void setBit(int index) {
		// Unlike getBit, there is no range check; index must fall within the byte array.
		data[index >> 3] |= (byte) (1 << (index & 7));
	}

	public int getBit(int index) {
		// Reading out of range gives 0, and shiftRight relies on this to fill the top bits.
		if (index < 0 || index >= bitCount) {
			return 0;
		}
		return (data[index >> 3] >> (index & 7)) & 1;
	}

	/** Reads hex digits, the last digit giving bits 0..3; bits past the size are dropped. */
	public void setHex(String hex) {
		// Clears the bits but keeps the size, so setBitCount must come first.
		reset(bitCount);
		int len = hex.length();
		for (int i = 0; i < len; i++) {
			int digit = Character.digit(hex.charAt(len - 1 - i), 16);
			for (int b = 0; b < 4; b++) {
				if ((digit >> b & 1) != 0 && 4 * i + b < bitCount) {
					setBit(4 * i + b);
				}
			}
		}
	}

	/** Hex digits from the highest bit down, (size + 3) / 4 of them. */
	public String asString() {
		StringBuffer sb = new StringBuffer();
		for (int i = (bitCount + 3) / 4 - 1; i >= 0; i--) {
			// With 83 bits this gives 21 digits; the top digit holds bits 82..80, and bit 83 reads
			// as 0.
			int digit = getBit(4 * i + 3) << 3 | getBit(4 * i + 2) << 2 | getBit(4 * i + 1) << 1 | getBit(4 * i);
			sb.append(Character.forDigit(digit, 16));
		}
		return sb.toString();
	}

	public byte[] toBytes() {
		// Returns a copy, so callers cannot change this word's bits.
		byte[] copy = new byte[data.length];
		System.arraycopy(data, 0, copy, 0, data.length);
		return copy;
	}

	public byte[] getBytes() {
		return toBytes();
	}

	public void copyFrom(Codeword other) {
		bitCount = other.bitCount;
		data = other.toBytes();
	}

	public void and(Codeword other) {
		for (int i = 0; i < data.length; i++) {
			// Bytes beyond the other word's length are cleared, as if ANDed with 0.
			data[i] &= i < other.data.length ? other.data[i] : 0;
		}
	}

	public void or(Codeword other) {
		// Unlike and, bytes beyond the other word's length stay as they are.
		for (int i = 0; i < data.length && i < other.data.length; i++) {
			data[i] |= other.data[i];
		}
	}

	public void xor(Codeword other) {
		for (int i = 0; i < data.length && i < other.data.length; i++) {
			data[i] ^= other.data[i];
		}
	}

	/** Moves every bit down by count places; the top bits become 0. */
	public void shiftRight(int count) {
		for (int k = 0; k < bitCount; k++) {
			// Bits are read upward, so each source bit is read before its own place is
			// overwritten.
			int bit = getBit(k + count);
			data[k >> 3] &= (byte) ~(1 << (k & 7));
			if (bit != 0) {
				setBit(k);
			}
		}
	}
}
