/*
 * Finds grid-coded symbols in an image region and turns a found symbol's bits into GameState
 * fields. scanRegion runs scanRows, labelComponents and fitAndEmitSymbols in that order, and all
 * three share the labels, unionParent and patterns buffers, which are sized by width and height.
 * scanRows binarizes the pixels and joins touching foreground pixels into labelled sets.
 * labelComponents turns those sets into numbered regions with bounds and shape measures.
 * fitAndEmitSymbols looks for an elongated region with a region at each end, finds two more corner
 * regions, and samples an 83-bit Codeword through a GridTransform into each Block; the Blocks go
 * to a CodeDecoder, and a pass that finds nothing is repeated once with inverted polarity.
 * parseSymbolInfo stands apart: it reads fixed bit positions of one Block's codeword, plus its
 * position or angle, into a GameState.
 */
import javax.microedition.lcdui.Image;

/**
 * Per-scan state lives in instance fields, so one instance serves one scan at a time and keeps its
 * decoder and polarity between calls.
 */
public class CodeLocator {
	private static int let = 0x00;

	private static int let2 = 0x01;
	private static int let1 = 0x00;

	private static int let3 = 0x00;

	// marks a background pixel in the label map
	private static int backgroundLabel = -1;


	private static int let4 = 0x0;
	/**
	 * Stretches the module step measured on the larger end region by 2% before the corner offsets
	 * are computed from it.
	 */
	private static double moduleScale = 1.02;
	/**
	 * Multiplies the unit d into the spiral search range: with d at 4.2 the range is ceil(8.4 -
	 * 0.5) = 8.
	 */
	private static double searchReach = 2;
	private static double searchRadius = 3.0;

	/**
	 * Bounds for the shape ratio of the central region, checked by isInRange; a ratio near 0 means
	 * a long, thin region.
	 */
	private static double minFitRatio = 0.; 
	private static double maxFitRatio = 0.1;
	/**
	 * Ratio bounds applied to the larger end region in isSizeCompatible.
	 */
	private static double minRatio = 0.0;
	private static double maxRatio = 0.3;
	/**
	 * Ratio bounds applied in isSizeCompatibleStrict to the smaller end region and to corner
	 * regions; the lower bound turns away thin shapes.
	 */
	private static double minStrictRatio = 0.2;
	private static double maxStrictRatio = 1.; 
	private static double distanceRatioLimit = 0.5;
	private static double angleTolerance = 30;
	private static double degreesToRadians = Math.PI/180.0;

	private static double minAngle = (90.0 - angleTolerance) * degreesToRadians;
	private static double maxAngle = (90.0 + angleTolerance) * degreesToRadians;
	/**
	 * Source image and the part of it being scanned; width and height are that part's size, and
	 * every per-pixel buffer uses the row-major index x + y * width relative to bounds.topLeft.
	 */
	private Image image = null;
	private int width = 0;
	private int height = 0;
	private Rect bounds;

	/**
	 * One entry per scanned pixel. scanRows fills it with raw set labels or backgroundLabel, then
	 * labelComponents overwrites each non-background entry with its region number, which is the
	 * form fitAndEmitSymbols and findNeighborPattern read.
	 */
	private int[] labels = null;
	private int labelsLength = 0;
	/**
	 * Per-column running sum left by the row above, mixed into the threshold of the pixel below
	 * it.
	 */
	private int[] rowAverages = null;
	private int rowAveragesLength = 0;
	/**
	 * One row of packed RGB pixels fetched from the image.
	 */
	private int[] rowPixels = null;
	private int rowPixelsLength = 0;
	/**
	 * Successor links that chain the labels of one set into a cycle. Index 0 is never used because
	 * labels start at 1, and the array doubles from 2000 entries when labels run out.
	 */
	private int[] unionParent = null;
	private int unionParentLength = 2000;
	/**
	 * Highest raw label handed out in the current pass.
	 */
	private int labelCount;

	/**
	 * Shape data per region, indexed by region number 1..regionCount; slot 0 stays empty.
	 */
	private GridCell[] patterns = null;

	private int regionCount;

	/**
	 * Blocks from the latest pass; only the first resultCount slots are filled.
	 */
	private Block[] results;
	private int resultCount;

	/**
	 * Created and initialised on the first pass, then kept for later scans.
	 */
	private CodeDecoder collector;
	private int collectedCount;

	private double meanX;
	private double meanY;
	/**
	 * When false, gray values are inverted before thresholding, so the scan picks out pixels
	 * lighter than their surroundings; when true it picks out darker ones. scanRegion flips it
	 * after a pass that finds nothing.
	 */
	private boolean darkOnLight;

	// Bit-field readers over the decoded codeword
	private static final int readBit(Codeword word, int index, int shift) {
		// Moves one codeword bit to position shift, so OR-ing several calls builds an unsigned
		// field whose first listed bit is the most significant; bits 75..72 reading 1, 0, 1, 1
		// give 11.
		return word.getBit(index) << shift;
	}

	/**
	 * Four bits 75..72 as 0–15; parseSymbolInfo uses it for both level and stage.
	 */
	private static final int readMode(Codeword word) {
		return readBit(word, 75, 3) | readBit(word, 74, 2) | readBit(word, 73, 1) | readBit(word, 72, 0);
	}

	private static final int readPayloadLength(Codeword word) {
		// Eight bits 59..52 as 0–255; case 11 of parseSymbolInfo adds 2000 to it.
		return readBit(word, 59, 7) | readBit(word, 58, 6) | readBit(word, 57, 5) | readBit(word, 56, 4) |
			readBit(word, 55, 3) | readBit(word, 54, 2) | readBit(word, 53, 1) | readBit(word, 52, 0);
	}

	private static final int readCountField(Codeword word) {
		// Four bits 51..48 as 0–15, the month part in case 11.
		return readBit(word, 51, 3) | readBit(word, 50, 2) | readBit(word, 49, 1) | readBit(word, 48, 0);
	}

	private static final int readDataByte(Codeword word) {
		// Eight bits 47..40 as 0–255, the day part in case 11.
		return readBit(word, 47, 7) | readBit(word, 46, 6) | readBit(word, 45, 5) | readBit(word, 44, 4) |
			readBit(word, 43, 3) | readBit(word, 42, 2) | readBit(word, 41, 1) | readBit(word, 40, 0);
	}

	/**
	 * Bits 71..68 as 0–15; readFieldFromTop and readGroupIndex read the same four bits.
	 */
	private static final int readChannelCount(Codeword word) {
		return readBit(word, 71, 3) | readBit(word, 70, 2) | readBit(word, 69, 1) | readBit(word, 68, 0);
	}

	/**
	 * Three bits 67..65 as 0–7; case 10 uses it as the number of entries to read.
	 */
	private static final int readSubFlags(Codeword word) {
		return readBit(word, 67, 2) | readBit(word, 66, 1) | readBit(word, 65, 0);
	}

	private static final int readFlagBit64(Codeword word) {
		return readBit(word, 64, 0);
	}

	private static final int readFieldFromTop(Codeword word) {
		return readBit(word, 71, 3) | readBit(word, 70, 2) | readBit(word, 69, 1) | readBit(word, 68, 0);
	}

	private static final int readOffsetThree(Codeword word) {
		// Two bits 71..70 plus 3, so 3–6; case 9 uses it as the count of trailing decimal digits.
		return (readBit(word, 71, 1) | readBit(word, 70, 0)) + 3;
	}

	private static final int readBit69(Codeword word) {
		return readBit(word, 69, 0);
	}

	private static final int readBit68(Codeword word) {
		return readBit(word, 68, 0);
	}

	private static final int readGroupIndex(Codeword word) {
		return readBit(word, 71, 3) | readBit(word, 70, 2) | readBit(word, 69, 1) | readBit(word, 68, 0);
	}

	private static final boolean isFlag67Clear(Codeword word) {
		return readBit(word, 67, 0) == 0;
	}

	private static final int readDoubledPlusTwo(Codeword word) {
		// Three bits 66..64 plus 2, doubled: 0 gives 4 and 7 gives 18.
		return ((readBit(word, 66, 2) | readBit(word, 65, 1) | readBit(word, 64, 0)) + 2) * 2;
	}

	private static final int readPlusOne63(Codeword word) {
		// Four bits 63..60 plus 1, so 1–16.
		return (readBit(word, 63, 3) | readBit(word, 62, 2) | readBit(word, 61, 1) | readBit(word, 60, 0)) + 1;
	}

	private static final int readDoubled67(Codeword word) {
		// Bits 67..66 plus 2, doubled: 4, 6, 8 or 10.
		return ((readBit(word, 67, 1) | readBit(word, 66, 0)) + 2) * 2;
	}

	private static final int readPlusOne65(Codeword word) {
		// Bits 65..63 plus 1, so 1–8.
		return (readBit(word, 65, 2) | readBit(word, 64, 1) | readBit(word, 63, 0)) + 1;
	}

	private static final int readPlusOne62(Codeword word) {
		// Bits 62..60 plus 1, so 1–8.
		return (readBit(word, 62, 2) | readBit(word, 61, 1) | readBit(word, 60, 0)) + 1;
	}

	private static final int readByteFrom67(Codeword word) {
		// Bits 67..60 as 0–255; case 6 casts the result to byte, so values above 127 come out
		// negative.
		return readBit(word, 67, 7) | readBit(word, 66, 6) | readBit(word, 65, 5) | readBit(word, 64, 4) |
			readBit(word, 63, 3) | readBit(word, 62, 2) | readBit(word, 61, 1) | readBit(word, 60, 0);
	}

	private static final int readScaled67(Codeword word) {
		// Bits 67..64 times 2 plus 20, so 20–50.
		return (readBit(word, 67, 3) | readBit(word, 66, 2) | readBit(word, 65, 1) | readBit(word, 64, 0)) * 2 + 20;
	}

	private static final int readPlusTwo63(Codeword word) {
		// Bits 63..60 plus 2, so 2–17.
		return (readBit(word, 63, 3) | readBit(word, 62, 2) | readBit(word, 61, 1) | readBit(word, 60, 0)) + 2;
	}

	private static final int readPairFirst(Codeword word) {
		return readBit(word, 71, 1) | readBit(word, 70, 0);
	}

	private static final int readPair69(Codeword word) {
		return readBit(word, 69, 1) | readBit(word, 68, 0);
	}

	private static final int readBit67(Codeword word) {
		return readBit(word, 67, 0);
	}

	private static final boolean isBit71Clear(Codeword word) {
		return readBit(word, 71, 0) == 0;
	}

	private static final int readDoubled70(Codeword word) {
		// Bits 70..68 plus 2, doubled, so 4–18.
		return ((readBit(word, 70, 2) | readBit(word, 69, 1) | readBit(word, 68, 0)) + 2) * 2;
	}

	private static final int readPlusOne67(Codeword word) {
		// Bits 67..64 plus 1, so 1–16; readPlusTwo67 gives 2–17 from the same bits.
		return (readBit(word, 67, 3) | readBit(word, 66, 2) | readBit(word, 65, 1) | readBit(word, 64, 0)) + 1;
	}

	private static final int readPlusTwo67(Codeword word) {
		return (readBit(word, 67, 3) | readBit(word, 66, 2) | readBit(word, 65, 1) | readBit(word, 64, 0)) + 2;
	}

	private static final boolean isFirstBitClear(Codeword word) {
		return readBit(word, 71, 0) == 0;
	}

	private static final boolean isBit70Clear(Codeword word) {
		return readBit(word, 70, 0) == 0;
	}

	private static final int readPairLow(Codeword word) {
		return readBit(word, 69, 1) | readBit(word, 68, 0);
	}

	private static final int readStride8(byte[] data) {
		// The low four bits of data[8] sit above the top two bits of data[7], forming 0–63, which
		// is doubled and raised by 2 to give 2–128. The & 3 after >> 6 drops the sign bits a
		// negative byte brings in: data[8] = 0x01 and data[7] = 0x80 give field 6 and result 14.
		return ((data[8] & 0xf) << 2 | data[7] >> 6 & 3) * 2 + 2;
	}

	private static final int readStride7(byte[] data) {
		// The low six bits of data[7] sit above the top bit of data[6], forming 0–127, plus 2; the
		// & 1 after >> 7 discards sign extension.
		return ((data[7] & 0x3f) << 1 | data[6] >> 7 & 1) + 2;
	}

	private static final int readOffset6(byte[] data) {
		// Builds 16 bits from seven bits of data[6], all of data[5] and the top bit of data[4].
		// The short cast turns bit 15 into a sign bit, so data[6] = 0x40 with the rest zero gives
		// -32768.
		return (short)((data[6] & 0x7f) << 9 | (data[5] & 0xff) << 1 | data[4] >> 7 & 1);
	}

	private static final int readOffset4(byte[] data) {
		// Same layout as readOffset6, two bytes lower.
		return (short)((data[4] & 0x7f) << 9 | (data[3] & 0xff) << 1 | data[2] >> 7 & 1);
	}

	private static final boolean isBit71Zero(Codeword word) {
		return readBit(word, 71, 0) == 0;
	}

	private static final int readPair70(Codeword word) {
		return readBit(word, 70, 1) | readBit(word, 69, 0);
	}

	private static final int readStride8Alt(byte[] data) {
		// The low five bits of data[8] sit above the top bit of data[7], forming 0–63, plus 2.
		return ((data[8] & 0x1f) << 1 | data[7] >> 7 & 1) + 2;
	}

	private static final int readOffset7(byte[] data) {
		// Same signed 16-bit layout as readOffset6, one byte higher; readOffset5 below is one byte
		// lower.
		return (short)((data[7] & 0x7f) << 9 | (data[6] & 0xff) << 1 | data[5] >> 7 & 1);
	}

	private static final int readOffset5(byte[] data) {
		return (short)((data[5] & 0x7f) << 9 | (data[4] & 0xff) << 1 | data[3] >> 7 & 1);
	}

	private static final int readPairTop(Codeword word) {
		return readBit(word, 71, 1) | readBit(word, 70, 0);
	}

	private static final int readNibbleTimes4(Codeword word) {
		// Bits 69..66 times 4 plus 4, so 4–64; readNibbleTimes4Low does the same with bits 65..62.
		return (readBit(word, 69, 3) | readBit(word, 68, 2) | readBit(word, 67, 1) | readBit(word, 66, 0)) * 4 + 4;
	}

	private static final int readNibbleTimes4Low(Codeword word) {
		return (readBit(word, 65, 3) | readBit(word, 64, 2) | readBit(word, 63, 1) | readBit(word, 62, 0)) * 4 + 4;
	}

	/**
	 * Fills state from one located Block in two steps: first the stage value chooses which
	 * codeword bits, bytes or hex text feed which fields, then some stages derive state.angle from
	 * the Block's position or angle. Every numeric and flag field is reset first, so a null block,
	 * a level of 0 or a stage without a case leaves those defaults; string fields are written only
	 * by the cases that use them.
	 */
	public void parseSymbolInfo(Block block, GameState state) {
		state.level = -1;
		state.stage = -1;
		state.paused = false;
		state.currentHealth = -1;
		state.maxHealth = -1;
		state.dead = false;
		state.visible = false;
		state.xPos = -1;
		state.yPos = -1;
		state.widthPx = -1;
		state.heightPx = -1;
		state.speedX = -1;
		state.speedY = -1;
		state.angle = -1;
		state.timeLeft = -1;
		state.counter = -1;
		state.locked = false;
		state.rank = 0;
		state.tier = 0;
		state.slot = 0;
		state.extra = 0;

		if (block == null) {
			return;
		}

		Codeword word = block.getCodeword();
		// Byte view of the same codeword, read by the byte-based readers in cases 1 and 4.
		byte[] raw = word.getBytes();

		state.level = readMode(word);

		if (state.level > 0) {
			// Read from the same bits as level, so stage equals level and lies in 1–15 here.
			state.stage = readMode(word);

			switch (state.stage) {
		    case 1: // 001
				state.dead = isFirstBitClear(word);
				state.visible = isBit70Clear(word);
				state.xPos = readPairLow(word);
				state.currentHealth = readStride8(raw);
				state.maxHealth = readStride7(raw);
		        // xPos picks how yPos and widthPx are set: 3 reads two signed 16-bit values, 1
		        // spreads 0 to 100 over maxHealth - 1 steps, and 2 runs from 100 downward. For
		        // maxHealth 5, mode 1 gives widthPx 25 and mode 2 gives -25, while mode 0 leaves
		        // both at -1. readStride7 returns at least 2, so the division never hits 0.
		        if (state.xPos == 3) {
		        	state.yPos = readOffset6(raw);
		        	state.widthPx = readOffset4(raw);
				} else if (state.xPos == 1) {
		        	state.yPos = 0;
		        	state.widthPx = 100 / (state.maxHealth - 1);
				} else if (state.xPos == 2) {
					state.yPos = 100;
					state.widthPx = -100 / (state.maxHealth - 1);
		        }
			    break;
		    case 2: // 010
				state.paused = isBit71Clear(word);
		        // A clear bit 71 selects the 1–16 range for maxHealth and a set bit the 2–17
		        // range.
		        if (state.paused) {
		        	state.maxHealth = readPlusOne67(word);
				} else {
					state.maxHealth = readPlusTwo67(word);
		        }
				state.currentHealth = readDoubled70(word);
		        break;
		    case 3: // 011
				state.heightPx = readPairTop(word);
				state.speedX = readNibbleTimes4(word);
				state.speedY = readNibbleTimes4Low(word);
				break;
		    case 4: // 100
				state.visible = isBit71Zero(word);
				state.xPos = readPair70(word);
				state.maxHealth = readStride8Alt(raw);
		        // Same three modes as case 1; readStride8Alt returns at least 2, so the divisor is
		        // never 0.
		        if (state.xPos == 3) {
		        	state.yPos = readOffset7(raw);
		        	state.widthPx = readOffset5(raw);
				} else if (state.xPos == 1) {
		        	state.yPos = 0;
		        	state.widthPx = 100 / (state.maxHealth - 1);
				} else if (state.xPos == 2) {
					state.yPos = 100;
					state.widthPx = -100 / (state.maxHealth - 1);
		        }
				break;
		    case 5: // 101
				state.maxHealth = 3;
				state.timeLeft = readPairFirst(word);
				int firstHalf = readPair69(word);
				int digitOffset = 6;
				// Takes the codeword text from index 6, strips leading '0' characters and then
				// four more characters. The rest must be hex digits, and at least four characters
				// must remain after the zeros, or substring or parseLong throws.
				String hexStr = block.getCodeword().asString().substring(digitOffset);
				int leadingZeros = 0;
				while (leadingZeros < hexStr.length() && hexStr.charAt(leadingZeros) == '0') {
					leadingZeros++;
				}
				hexStr = hexStr.substring(leadingZeros);
				String secondHalf = hexStr.substring(4);
				Integer firstHalfInt = new Integer(firstHalf);
				// The decimal form of firstHalf is put in front of the hex tail before parsing:
				// firstHalf 2 and tail "1A" give "21A", which is 538 and is stored as "538".
				String combined = firstHalfInt.toString() + secondHalf;
				long number = Long.parseLong(combined, 16);
				state.name = new Long(number).toString();
		        // A set bit 67 gives the number a leading plus sign.
		        if (readBit67(word) == 1) {
		          state.name = "+" + state.name;
		        }
				break;
		    case 6: // 110
				// counter selects one of four sub-layouts, and other values keep the defaults;
				// counter also steers the position step after the switch.
				state.counter = readGroupIndex(word);
		        switch (state.counter) {
		        case 0:
					state.locked = isFlag67Clear(word);
					state.currentHealth = readDoubledPlusTwo(word);
					state.maxHealth = readPlusOne63(word);
		        	break;
		        case 1:
		        	state.currentHealth = readDoubled67(word);
					state.rank = readPlusOne65(word);
					state.tier = readPlusOne62(word);
		        	break;
		        case 2:
					state.slot = (byte)readByteFrom67(word);
					if (state.slot == 0) {
						state.counter = -1;
					}
		        	break;
		        case 3:
					state.extra = readScaled67(word);
		        	state.maxHealth = readPlusTwo63(word);
		        	break;
		        default:
		        	break;
		        }
				break;
		    case 8: // 1000
		    case 12: // 1100
		    {
		        // splitPos (0–15) is how many hex characters of spec make up the decimal name, and
		        // the rest is text. substring throws when splitPos exceeds spec's length, and
		        // parseLong throws on an empty prefix.
		        int splitPos = readFieldFromTop(word);

		        String spec = "";

				String stringToAdd = block.getCodeword().asString().substring(5);
				int firstChar = 0;
				while (firstChar < stringToAdd.length() && stringToAdd.charAt(firstChar) == '0') {
					firstChar++;
				}
				stringToAdd = stringToAdd.substring(firstChar).substring(4);

				spec += stringToAdd;

				stringToAdd = spec.substring(0, splitPos);
				String text = spec.substring(splitPos, spec.length());
				long splitInt = Long.parseLong(stringToAdd, 16);
				state.name = new Long(splitInt).toString();
				state.label = "";

				int bitsPerGroup = 6;

		        // Each text character stands for 4 bits, which are regrouped into 6-bit
		        // characters: 3 hex characters make 12 bits and 2 output characters.
		        int charCount = text.length() * 4 / bitsPerGroup;
		        char[] textChars = new char[charCount];
		        int textIndex = 0;
		        for (int i = 0; i < charCount; i++) {
		            int charValue = 0;
		            // Group i takes codeword bits i*6 to i*6+5 with the lowest index as the lowest
		            // bit, so bits 0 and 1 set in group 0 give 3, which becomes '3'.
		            for (int bitIndex = 0; bitIndex < bitsPerGroup; bitIndex++) {
		                if (i * bitsPerGroup + bitIndex <= text.length() * 4) {
							charValue |= readBit(word, i * bitsPerGroup + bitIndex, bitIndex);
		                }
		            }
		            // 6-bit groups map to 0-9, A-Z, a-z, space and '-'
		            char c;
		            if (charValue <= 0x9) {
		                c = (char)(48 + charValue);
		            } else if (charValue <= 0x23) {
		                int var = charValue - 10;
		                c =  (char)(65 + var);
		            } else if (charValue <= 0x3D) {
		                int var = charValue - 0x24;
		                c =  (char)(97 + var);
		            } else if (charValue == 0x3E) {
		                c =  (char)(32);
		            } else {
		                c =  (char)(45);
		            }
		            // Groups fill textChars from the end, so group 0 becomes the last character.
		            textChars[charCount - i - 1] = c;
		        }
				state.label = String.valueOf(textChars);

		        break;
		    }
		    case 9: // 1001
		    {
		        if (readBit69(word) == 1) {
					state.maxHealth = 3;
		        } else {
					state.maxHealth = 2;
		        }

		        int peta = readBit68(word);

		        String hexDigits = "";
				String stringToAdd = block.getCodeword().asString().substring(5);

				int firstChar = 0;
				while (firstChar < stringToAdd.length() && stringToAdd.charAt(firstChar) == '0') {
					firstChar++;
				}
				stringToAdd = stringToAdd.substring(firstChar).substring(4);

				hexDigits += stringToAdd;
				long name = Long.parseLong(hexDigits, 16);
				String decimal = new Long(name).toString();

				// countAfter (3–6) trailing digits of the decimal go to text and the rest to name:
				// "1234567" with 4 gives name "123" and text "4567". A decimal shorter than
				// countAfter makes substring throw.
				int countAfter = readOffsetThree(word);

				state.name = decimal.substring(0, decimal.length() - countAfter);
				state.text = decimal.substring(decimal.length() - countAfter, decimal.length());
		        break;
		    }
		    case 10: // 1010
				state.mode = (short)readChannelCount(word);
				state.flag = (short)readSubFlags(word);
				state.kind = (short)readFlagBit64(word);

		        int tmp = 63;
				state.author = "";
				state.description = "";
		        // Reads flag entries from bit 63 downward. When kind is 1, each entry first takes
		        // a 2-bit value for author, and every entry then takes a 4-bit value for
		        // description, each value followed by a comma. With flag 2 and kind 1, bits 63..52
		        // are used and each string ends up with two values, such as "1,3," and "9,0,".
		        for(int u = 0; u < state.flag; u++) {
		          int value = 0;

		          if (state.kind > 0) {
					value = readBit(word, tmp, 1) | readBit(word, tmp - 1, 0);
					tmp -= 2;
					state.author += String.valueOf(value);
					state.author += ",";
		          }

					int stringValue2 = readBit(word, tmp, 3) | readBit(word, tmp - 1, 2) | readBit(word, tmp - 2, 1) | readBit(word, tmp - 3, 0);
					tmp -= 4;
					state.description += String.valueOf(stringValue2);
		          state.description += ",";
		        }
		        break;
		    case 11:
				// Builds a string of 2000 plus bits 59..52, then the month and day values
				// zero-padded to two digits. Values 25, 3 and 7 give "20250307"; a day above 99
				// adds a third digit.
				int year = readPayloadLength(word);
		        year += 2000;
				int month = readCountField(word);
				int day = readDataByte(word);
				state.hint = String.valueOf(year);
				String monthStr = String.valueOf(month);
		        if (monthStr.length() < 2) {
		          monthStr = "0" + monthStr;
		        }
				state.hint += monthStr;
				String dateStr = String.valueOf(day);
		        if (dateStr.length() < 2) {
		          dateStr = "0" + dateStr;
		        }
				state.hint += dateStr;
				break;
		    default:
		    	break;
		    }

			Point p = block.getPosition();

			// The cell ring needs a non-zero slot. A zero slot sets counter to -1 above, so the
			// do-while below always finds a set bit.
			if (state.stage == 6 && state.counter != -1) { // 110
				if (state.counter == 2) {
					// Buckets p into a 3×3 grid of cells 13 wide, shifted by 14: p.x = -1 gives 13
					// / 13 = 1, p.x = 12 gives 2, and values past either end are clamped.
					int j = (p.x + 14) / 13;
		            if (j < 0) {
		                j = 0;
		            } else if (j > 2) {
		                j = 2;
		            }
					int i = (p.y + 14) / 13;
		            if (i < 0) {
		                i = 0;
		            } else if (i > 2) {
		                i = 2;
		            }
					// key packs row and column as i * 4 + j. The eight outer cells test one slot
					// bit each, going round the ring from bit 0 at row 0, column 0 to bit 7 at row
					// 1, column 0; the centre cell, key 5, has no bit.
					int key = i << 2 | j;
					int a = -1; // angle
		            switch (key) {
		                case 0:
							a = (state.slot & 1) > 0 ? 0 : -1;
		                    break;
		                case 1:
							a = (state.slot & 2) > 0 ? 1 : -1;
		                    break;
		                case 2:
							a = (state.slot & 4) > 0 ? 2 : -1;
		                    break;
		                case 4:
							a = (state.slot & 128) > 0 ? 7 : -1;
		                    break;
		                case 6:
							a = (state.slot & 8) > 0 ? 3 : -1;
		                    break;
		                case 8:
							a = (state.slot & 64) > 0 ? 6 : -1;
		                    break;
		                case 9:
							a = (state.slot & 32) > 0 ? 5 : -1;
		                    break;
		                case 10:
							a = (state.slot & 16) > 0 ? 4 : -1;
		                    break;
		                default:
		                    break;
		            }
		            // state.angle still holds the -1 set at the top, so a clear bit or the centre
		            // cell always falls through to the search.
		            if (a == -1) {
						a = state.angle;
		            }
		            if (a == -1) {
			            // Starting from -1, the search tries bit 0 upward and keeps the lowest set
			            // bit: slot 20 (binary 10100) gives 2.
			            do {
							a = (a + 1) % 8;
			            } while ((state.slot & 1 << a) == 0);
		            }
					state.angle = a;
				}
				if (state.counter == 0) {
					int hh = state.maxHealth;
					// Lays hh rows of height currentHealth centred on 5 and returns the row that
					// p.y falls in, clamped to 0..hh-1. For currentHealth 4 and hh 3, start is -1,
					// so p.y = 6 gives 7 / 4 = 1.
					int start = (5) - state.currentHealth * hh / 2;
					int angle = (p.y - start) / state.currentHealth;
		            if (angle < 0) {
		                angle = 0;
		            } else if (angle >= hh) {
						angle = hh - 1;
		            }
					state.angle = angle;
				}
				if (state.counter == 1) {
					// Points left of 5 use rank rows and the rest use tier rows, with right-hand
					// rows numbered after the left ones. With currentHealth 6, rank 3 and tier 2,
					// a point at p.x = 8, p.y = 4 lands in row 0 + 3 = 3.
					boolean left = p.x < 5;
					int hh;
					if (left) {
						hh = state.rank;
					} else {
						hh = state.tier;
					}
					int start = (5) - state.currentHealth * hh / 2;
					int angle = (p.y - start) / state.currentHealth;
		            if (angle < 0) {
		                angle = 0;
		            } else if (angle >= hh) {
						angle = hh - 1;
		            }
		            if (!left) {
						angle += state.rank;
		            }
					state.angle = angle;
				}
				if (state.counter == 3) {
		            if (p.x == 5 && p.y == 5) {
						state.angle = 0;
					} else {
		                // Measures the direction from (5, 5) with y flipped, converts it to whole
		                // degrees 0–359 and divides that into maxHealth sectors. With maxHealth 4
		                // each sector is 90 degrees, and p = (5, 0) gives 90 degrees, sector 1.
		                int xx = p.x - 5;
		                int yy = 5 - p.y;
		                double aa = 0.0;
		                int angle = (int)(MathUtils.atan2(yy, xx) * 57.29577951308232);
		                if (angle < 0) {
		                    angle = 360 + angle;
		                }
		                angle /= (360 / state.maxHealth);

						state.angle = angle;
		            }
				}
			} else if (state.stage == 9) { // 1001
				// Same row placement as the counter 0 branch with rows of height 5: for 3 rows
				// start is 5 - 7 = -2, so p.y = 9 gives 11 / 5 = 2. currentHealth is then set to
				// that height.
				int cols = 5;
				int rows = state.maxHealth;
				int start = (5) - cols * rows / 2;
				int angle = (p.y - start) / cols;
		        if (angle < 0) {
		            angle = 0;
		        } else if (angle >= rows) {
					angle = rows - 1;
		        }
				state.maxHealth = rows;
				state.currentHealth = cols;
				state.angle = angle;
			} else if (state.stage == 5) { // 101
				int cols = 5;
				int rows = 3;
				int start = (5) - cols * rows / 2;
				int angle = (p.y - start) / cols;
		        if (angle < 0) {
		            angle = 0;
		        } else if (angle >= rows) {
					angle = rows - 1;
		        }
				state.maxHealth = rows;
				state.currentHealth = cols;
				state.angle = angle;
			} else if (state.stage == 2 || (state.stage == 1 && !state.dead && !state.visible)) {
				// Row index along y, used for stage 2 and for stage 1 with both flags clear.
				int hh = state.maxHealth;
				int start = (5) - state.currentHealth * hh / 2;
				int angle = (p.y - start) / state.currentHealth;
		        if (angle < 0) {
		            angle = 0;
		        } else if (angle >= hh) {
					angle = hh - 1;
		        }
				state.angle = angle;
			} else if (state.stage == 1 && !state.dead && state.visible) {
		        // Gives a continuous offset instead of a row: p.y is measured from the top of a
		        // span of (maxHealth - 1) * currentHealth centred on 5 and clamped to that span.
		        // For maxHealth 5 and currentHealth 4 the span is 16 and yy is -3, so p.y = 2
		        // gives 5.
		        int yy = 5 - ((state.maxHealth - 1) * state.currentHealth >> 1);
				int angle = p.y - yy;
		        if (angle < 0) {
		            angle = 0;
		        } else if (angle > (state.maxHealth - 1) * state.currentHealth) {
					angle = (state.maxHealth - 1) * state.currentHealth;
		        }
				state.angle = angle;
			} else if (state.stage == 1 && state.dead && !state.visible) {
				// Same as the row branch above, but along x.
				int hh = state.maxHealth;
				int start = (5) - state.currentHealth * hh / 2;
				int angle = (p.x - start) / state.currentHealth;
		        if (angle < 0) {
		            angle = 0;
		        } else if (angle >= hh) {
					angle = hh - 1;
		        }
				state.angle = angle;
			} else if (state.stage == 1 && state.dead && state.visible) {
		        // Same as the continuous branch above, but along x.
		        int xx = 5 - ((state.maxHealth - 1) * state.currentHealth >> 1);
				int angle = p.x - xx;
		        if (angle < 0) {
		            angle = 0;
		        } else if (angle > (state.maxHealth - 1) * state.currentHealth) {
					angle = (state.maxHealth - 1) * state.currentHealth;
		        }
				state.angle = angle;
			} else if (state.stage == 4 && !state.visible) {
				int hh = state.maxHealth;
		        // Folds the block angle into 0–180. Angles above 90 and below 180 become 90, and
		        // those from 180 up to 270 become 270; then 270..359 map to 0..89 and 0..90 map to
		        // 90..180, so an angle of 0 becomes 90.
		        int angle = block.getAngle();
		        if (angle > 90 && angle < 180) {
		          angle = 90;
		        } else if (angle >= 180 && angle < 270) {
		          angle = 270;
		        }

		        if (angle <= 90) {
		          angle += 90;
		        } else {
		          angle -= 270;
		        }

		        // Rounds the folded angle to the nearest of hh evenly spaced steps across 180
		        // degrees. hh 5 gives 45-degree steps, so 120 becomes (120 + 22) / 45 = 3; hh is
		        // at least 2 because readStride8Alt adds 2.
		        int angleStep = 180 / (hh - 1);
				int res = (int)((angle + (angleStep >> 1)) / (angleStep > 0 ? angleStep : 1));
		        if (res < 0) {
		              res = 0;
		        } else {
		              if (res >= hh) {
		                  res = hh - 1;
		              }
		        }
				state.angle = res;
			} else if (state.stage == 4 && state.visible) {
		        int angle = block.getAngle();
		        if (angle > 90 && angle < 180) {
		          angle = 90;
		        } else if (angle >= 180 && angle < 270) {
		          angle = 270;
		        }

		        if (angle <= 90) {
		          angle += 90;
		        } else {
		          angle -= 270;
		        }

		        // The visible variant keeps the folded angle itself, clamped to 0–180.
		        if (angle < 0) {
			          angle = 0;
		        } else {
		          if (angle > 180) {
		              angle = 180;
		          }
		        }

				state.angle = angle;
			}
		}
	}

	private void reserveBuffers() {
	}

	/**
	 * Single pass adaptive binarization and connected component labeling.
	 */
	private void scanRows(int[] adaptiveFactor, int[] oddScaleFactor, int[] halfScaleFactor, char[] backgroundChar, int[] bgOffset) {
		// The running window is an eighth of the region width, and at least 1 pixel.
		int window = width >> 3;

		if (window <= 0) {
			window = 1;
		}

		final int thresholdPercent = 15;
		final int shift = 0x9;
		// Fixed-point factors with 9 fractional bits: decay turns average into a running sum that
		// settles near window times the local gray level, and threshold scales that sum back to
		// 85% of the level. For width 160 this gives window 20, decay 487 and threshold 21. On a
		// steady gray of 200 the sum settles near 4096, so a pixel counts as foreground below 4096
		// * 21 >> 9 = 168.
		final int threshold = (1 << shift) * (100 - thresholdPercent) / (100  * window);
		int average = 127 * window;
		final int decay = ((1 << shift) - (1 << shift) / window);

		if (labels == null || labelsLength == height * width) {
			labelsLength = height * width;
			labels = new int[labelsLength];
		}
		if (rowAverages == null || rowAveragesLength == width) {
			rowAveragesLength = width;
			rowAverages = new int[rowAveragesLength];
		}
		for (int i = 0; i < width; i++) {
			rowAverages[i] = average;
		}

		if (unionParent == null) {
			unionParent = new int[unionParentLength];
		}

		// Clears the union links and restarts labels from 1 for this pass.
		for (int i = 0; i < unionParentLength; i++) {
			unionParent[i] = 0;
		}
		labelCount = 0;

		if (rowPixels == null || rowPixelsLength == 3 * width) {
			rowPixelsLength = width;
			rowPixels = new int[rowPixelsLength];
		}

		int yOffset = bounds.topLeft.y;
		int xOffset = bounds.topLeft.x;
		int y = 0;
		int lineStart = 0;
		// Rows are scanned in a zigzag so the running sum carries on from the pixel just handled
		// at each row end. Each pixel's neighbours are the one above it and the previous one in
		// scan order, which is to the left on even rows and to the right on odd rows.
		while (y < height) {
			// even rows run left to right
			try {
				image.getRGB(rowPixels, 0, width, xOffset, yOffset + y, width, 1);
				int pixelIndex = 0;
				for (int x = 0; x < width; x++) {
					final int col = rowPixels[pixelIndex++] & 0xffffff;
					final int blue = col & 0xff;
					// The gray level is the mean of the red and green channels; blue takes no
					// part.
					int val = ((col & 0xff0000) >> 16) + ((col & 0xff00) >> 8) >> 1;
					if (!darkOnLight) {
						val = 255 - val;
					}
					average = (average * decay >> shift) + val;
					// Blends this row's running sum with the value the row above left in the same
					// column, then stores this row's sum for the row below.
					int mean = average + rowAverages[x] >> 1;
					rowAverages[x] = average;

					if (val < mean * threshold >> shift) {
						unionLabels(lineStart + x, (y > 0) ? labels[lineStart - width + x] : backgroundLabel, (x > 0) ? labels[lineStart + x - 1] : backgroundLabel);
					} else {
						labels[lineStart + x] = backgroundLabel;
					}
				}
			} catch(Exception e) {
				// an unreadable row keeps its previous labels
			}

			y++;
			int nextLineStart = lineStart + width;
			if (y == height) {
				break;
			}

			// odd rows run right to left
			try {
				image.getRGB(rowPixels, 0, width, xOffset, yOffset + y, width, 1);
				int pixelIndex = 0;
				for (int x = width - 1; x >= 0; x--) {
					// getRGB stores pixels left to right, so this backward pass indexes them by x
					// directly.
					final int col = rowPixels[pixelIndex + x] & 0xffffff;
					final int blue = col & 0xff;
					int val = ((col & 0xff0000) >> 16) + ((col & 0xff00) >> 8) >> 1;
					if (!darkOnLight) {
						val = 255 - val;
					}
					average = (average * decay >> shift) + val;
					int mean = average + rowAverages[x] >> 1;
					rowAverages[x] = average;

					if (val < mean * threshold >> shift) {
						unionLabels(nextLineStart + x, (y > 0) ? labels[nextLineStart - width + x] : backgroundLabel, (x < width - 1) ? labels[nextLineStart + x + 1] : backgroundLabel);
					} else {
						labels[nextLineStart + x] = backgroundLabel;
					}
				}
			} catch(Exception e) {
				// an unreadable row keeps its previous labels
			}

			y++;
			lineStart = nextLineStart + width;
		}
	}

	/**
	 * Labels pixel current from its two neighbours that are already labelled: right is the label
	 * from the row above and down is the previous pixel in scan order. If both are set, current
	 * takes right's label and the two sets are joined; if only one is set, current takes it; if
	 * neither is, a new label starts its own one-entry cycle.
	 */
	private void unionLabels(int current, int right, int down) {
		if ((right != backgroundLabel) && (down != backgroundLabel)) {
			labels[current] = right;
			if (right != down) {
				// each set is a cycle in unionParent; splice the cycles when they differ
				int var;
				// Walks right's cycle until it comes back to right or meets down. Coming back to
				// right means the sets differ, and swapping the two successors splices them:
				// cycles 1→1 and 2→2 become 1→2→1.
				for (var = unionParent[right]; var != down && var != right; var = unionParent[var]) {
				}
				if (var == right) {
					int next = unionParent[right];
					unionParent[right] = unionParent[down];
					unionParent[down] = next;
				}
			}
		} else if (right != backgroundLabel) {
			labels[current] = right;
		} else if (down != backgroundLabel) {
			labels[current] = down;
		} else {
			// The pre-increment makes the first label 1. When the next label would reach the
			// capacity, the array doubles, keeping its old links and zeroing the new half.
			if (++labelCount >= unionParentLength) {
				// increase unionParent
				int newUnionLimit = 2 * unionParentLength;
				int[] newunionParent = new int[newUnionLimit];
				int i = 0;
				while (i < unionParentLength) {
					newunionParent[i] = unionParent[i];
					i++;
				}
				while (i < newUnionLimit) {
					newunionParent[i] = 0;
					i++;
				}
				unionParent = newunionParent;
				unionParentLength = newUnionLimit;
			}
			labels[current] = unionParent[labelCount] = labelCount;
		}
	}

	/**
	 * Turns raw labels into consecutive region numbers, rewrites labels with them and stores one
	 * GridCell per region holding its centre, bounding box, shape ratio, orientation and area. It
	 * needs scanRows' output and must run before fitAndEmitSymbols, which reads the rewritten
	 * labels.
	 */
	private void labelComponents() {
		int[] map = new int[labelCount + 1];
		for (int i = 1; i <= labelCount; i++) {
			map[i] = 0;
		}
		int regions = 0;
		// every cycle of unionParent becomes one region
		for (int i = 1; i <= labelCount; i++) {
			// Each label not yet mapped opens a new region, and following its cycle marks every
			// label of that set until the walk reaches a marked one.
			if (map[i] == 0) {
				regions++;
				for (int label = i; map[label] == 0; label = unionParent[label]) {
					map[label] = regions;
				}
			}
		}
		this.regionCount = regions;
		int[] area = new int[regions + 1];
		long[] sumX = new long[regions + 1];
		long[] sumY = new long[regions + 1];
		int[] minX = new int[regions + 1];
		int[] maxX = new int[regions + 1];
		int[] minY = new int[regions + 1];
		int[] maxY = new int[regions + 1];
		for (int k = 1; k <= regions; k++) {
			// Bounds start inverted so the first pixel of a region sets both ends.
			minX[k] = width - 1;
			maxX[k] = 0;
			minY[k] = height - 1;
			maxY[k] = 0;
			area[k] = 0;
			sumX[k] = 0L;
			sumY[k] = 0L;
		}
		int index = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				final int label = labels[index++];
				
				if (label != backgroundLabel) {
					int regionIndex = map[label];
					area[regionIndex]++;
					sumX[regionIndex] += x;
					sumY[regionIndex] += y;
					if (minX[regionIndex] > x) {
						minX[regionIndex] = x;
					}
					if (maxX[regionIndex] < x) {
						maxX[regionIndex] = x;
					}
					if (minY[regionIndex] > y) {
						minY[regionIndex] = y;
					}
					if (maxY[regionIndex] < y) {
						maxY[regionIndex] = y;
					}
					// From here on, labels holds region numbers rather than raw labels, and
					// background stays backgroundLabel.
					labels[index - 1] = regionIndex;
				}
			}
		}
		if (patterns == null) {
			patterns = new GridCell[regions + 1];
		}
		for (int k = 1; k <= regions; k++) {
			double invArea = 1.0 / area[k];
			// ceil(v - 0.5) rounds to the nearest integer with halves going down: 2.5 gives 2 and
			// 2.6 gives 3.
			int centerX = (int) Math.ceil(invArea * sumX[k] - 0.5);
			int centerY = (int) Math.ceil(invArea * sumY[k] - 0.5);
			long sxx = 0L;
			long syy = 0L;
			long sxy = 0L;

			int lastY = maxY[k];
			int firstX = minX[k];
			int lastX = maxX[k];
			int rowStart = minY[k] * width;
			
			// Sums second moments about the rounded centre across the bounding box, counting only
			// pixels of region k.
			for (int y = minY[k]; y <= lastY; rowStart += width, y++) {
				int dy = y - centerY;
				int dy2 = dy * dy;
				for (int x = firstX; x <= lastX; x++) {
					if (labels[rowStart + x] == k) {
						int dx = x - centerX;
						sxx += dx * dx;
						syy += dy2;
						sxy += dx * dy;
					}
				}
			}

			// second moments give the elongation ratio and orientation of the region
			double varX = invArea * sxx;
			double varY = invArea * syy;
			double covXY = invArea * sxy;
			
			// Builds a symmetric 2×2 form from the moments, scaled by 1/det. When det is 0 it
			// stays 0 and every entry becomes 0, so ratio and angle both end up 0; a
			// one-pixel-high straight bar along x, with varY and covXY both 0, takes this path.
			double det = 4 * varX * varY;
			det -= covXY * covXY;
			if (det != 0.0) {
				det = 1.0 / det;
			}
			
			double a11 = invArea * syy * det;
			double a12 = -covXY * det;
			double a22 = invArea * sxx * det;
			// lambda1 and lambda2 are the eigenvalues of that form, made non-negative. ratio is
			// the smaller divided by the larger, from 0 to 1: near 0 for a long thin region and 1
			// for a disc or square.
			double root = (a11 - a22) * (a11 - a22) + a12 * a12 * 4;
			root = Math.sqrt(root);
			double lambda1 = (a11 + a22 + root) * 0.5;
			if (lambda1 < 0.0) {
				lambda1 = -lambda1;
			}
			double lambda2 = (a11 + a22 - root) * 0.5;
			if (lambda2 < 0.0) {
				lambda2 = -lambda2;
			}
			double ratio = 0.0;
			if ((lambda1 != 0.0) && (lambda2 != 0.0)) {
				ratio = lambda1 < lambda2 ? lambda1 / lambda2 : lambda2 / lambda1;
			}
			// The orientation is half the angle of the form's principal direction, and stays 0
			// when the form has no preferred direction.
			double angle = 0.0;
			if ((a12 != 0.0) || (a11 != a22)) {
				angle = MathUtils.atan2(2.0 * a12, a11 - a22);
			}
			angle *= 0.5;
			
			// An existing GridCell at k is reused.
			if (patterns[k] == null) {
				GridCell p = new GridCell();
				patterns[k] = p;
			}
			patterns[k].set(k, centerX, centerY, minX[k], maxX[k], minY[k], maxY[k], ratio, angle, area[k]);
		}
	}

	/**
	 * For each region that is large and elongated enough, finds the regions at both ends of its
	 * axis, checks their sizes, spacing and angle, locates two more corner regions and samples the
	 * enclosed grid into a new Block. A candidate failing any test is dropped with no output, and
	 * results restart empty on each call.
	 */
	private void fitAndEmitSymbols() {
		collectedCount = 0;

		allocateResults();

		meanX = 0.0;
		meanY = 0.0;

		for (int l = 1; l <= regionCount; l++) {
			GridCell p = patterns[l];
			
			// Candidates whose area is under 20 are skipped.
			if (p.getArea() < 20) {
				continue;
			}
			
			if (!isInRange(p)) {
				continue;
			}

			int[] centerX = new int[2];
			int[] centerY = new int[2];
			int[] centerCount = new int[2];
			GridCell[] centerPatterns = new GridCell[2];

			// (angle0, angle1) = (-sin, cos) is the unit direction both probes follow from the
			// centroid, first forward and then backward.
			double angle = p.getOrientation();
			double sin = Math.sin(angle);
			double cos = Math.cos(angle);
			double angle0 = -sin;
			double angle1 = cos;
			int sign = 1;
			for (int i = 0; i < 2; i++) {
				// The search range is half the bounding box's width plus height.
				int moveLimit = (p.getMaxX() - p.getMinX() + (p.getMaxY() - p.getMinY())) >> 1;
				
				int loLimit = 0;
				int hiLimit = moveLimit;
				int step = 0;
				int x = Integer.MIN_VALUE;
				int y = Integer.MIN_VALUE;

				// binary search for the region border along the minor axis
				while (true) {
					int prevX = x;
					int prevY = y;
					step = (loLimit + hiLimit) >> 1;
					
					x = p.getCenterX() + (int) (sign * step * angle0);

					if (x < 0) {
						x = 0;
					} else if (x >= width) {
						x = width - 1;
					}

					y = p.getCenterY() + (int) (sign * step * angle1);
					if (y < 0) {
						y = 0;
					} else if (y >= height) {
						y = height - 1;
					}

					// Stops once the range is used up or clamping holds the point still, leaving
					// x, y at the first probed distance off the region; this assumes the region is
					// unbroken along the ray. With range 20 and pixels inside up to distance 6,
					// the steps run 10, 5, 8, 7, 6, 7 and end at 7.
					if (loLimit >= hiLimit || (prevX == x && prevY == y)) {
						break;
					}
					
					boolean isInside = ((x >= p.getMinX()) && (x <= p.getMaxX()) && (y >= p.getMinY()) && (y <= p.getMaxY()));
					boolean match = isInside && labels[x + y * width] == p.getLabel();
					if (match) {
						loLimit = step + 1;
						continue;
					}
					
					hiLimit = step;
				}

				centerX[i] = x;
				centerY[i] = y;
				centerCount[i] = step;

				sign *= -1;
			}
			int dir = 1;
			for (int i = 0; i < 2; i++) {
				// From the border, keeps stepping outward until it hits a pixel of another region.
				// It gives up past 11/7 of the border distance (a border at 7 allows up to 11) or
				// at the edge of the scanned area.
				int maxCenterCount = centerCount[i] * 11 / 7;
				int x = centerX[i];
				int y = centerY[i];
				int centerCounter = centerCount[i];

				do {
					if (centerCounter > maxCenterCount) {
						break;
					}
					if (x < 0 || x >= width) {
						break;
					}
					if (y < 0 || y >= height) {
						break;
					}
					if (labels[x + y * width] != backgroundLabel && labels[x + y * width] != p.getLabel()) {
						break;
					}
					
					x = p.getCenterX() + (int) (dir * centerCounter * angle0);
					y = p.getCenterY() + (int) (dir * centerCounter * angle1);
					centerCounter += 1;

				} while (true);
				
				// A break here leaves centerPatterns[i] null, so the null check after the loop
				// drops the candidate.
				if (centerCounter > maxCenterCount) {
					break;
				}
				if (x < 0 || x >= width) {
					break;
				}
				if (y < 0 || y >= height) {
					break;
				}
				
				centerX[i] = x;
				centerY[i] = y;
				int label = labels[x + y * width];
				
				// Excludes backgroundLabel, so only a real region can become a neighbour.
				if (label >= 0) {
					centerPatterns[i] = patterns[label];
				} else {
					break;
				}
				// dir flips in the same order as sign, so index 0 stays the forward end and index
				// 1 the backward end.
				dir *= -1;
			}

			if ((centerPatterns[0] == null) || (centerPatterns[1] == null)) {
				continue;
			}
			// d, the module unit, is the gap between the two end hit points divided by 9; (ex, ey)
			// is d along the axis and (sx, sy) is d across it.
			double d = Math.sqrt(squaredDistance(centerX[0], centerY[0], centerX[1], centerY[1])) / 9.0;

			double ex = -sin * d;
			double ey = cos * d;
			double sx = cos * d;
			double sy = sin * d;
			// Orders the pair so index 0 has the larger area. Negating the axis vectors keeps
			// them matched to the swap.
			if (centerPatterns[0].getArea() < centerPatterns[1].getArea()) {
				ex = -ex;
				ey = -ey;
				sx = -sx;
				sy = -sy;
				GridCell tmp = centerPatterns[0];
				centerPatterns[0] = centerPatterns[1];
				centerPatterns[1] = tmp;
			}

			// The larger end region must be about 5/7 of the central region's area and elongated,
			// and the smaller about 1/7 and not thin.
			if (!isSizeCompatible(centerPatterns[0], p)) {
				continue;
			}
			if (!isSizeCompatibleStrict(centerPatterns[1], p)) {
				continue;
			}
			// Repeats a walk on the larger end region, along its own orientation in unit steps, to
			// measure its extent; dd is that extent over 5.
			angle = centerPatterns[0].getOrientation();
			sin = Math.sin(angle);
			cos = Math.cos(angle);
			angle0 = -sin;
			angle1 = cos;
			int px = centerPatterns[0].getCenterX();
			int py = centerPatterns[0].getCenterY();
			int minX = centerPatterns[0].getMinX();
			int maxX = centerPatterns[0].getMaxX();
			int minY = centerPatterns[0].getMinY();
			int maxY = centerPatterns[0].getMaxY();
			int k = centerPatterns[0].getLabel();
			
			sign = 1;
			for (int i = 0; i < 2; i++) {
				int moveCount = 1;
				int x = px + (int) Math.ceil(sign * moveCount * angle0 - 0.5);
				int y = py + (int) Math.ceil(sign * moveCount * angle1 - 0.5);
				while (x >= minX && x <= maxX && y >= minY && y <= maxY && labels[x + y * width] == k) {
					moveCount++;
					x = px + (int) Math.ceil(sign * moveCount * angle0 - 0.5);
					y = py + (int) Math.ceil(sign * moveCount * angle1 - 0.5);
				}
				// The walk ends one step outside, so moveCount steps back to the last point
				// inside.
				moveCount--;
				centerX[i] = px + (int) Math.ceil(sign * moveCount * angle0 - 0.5);
				centerY[i] = py + (int) Math.ceil(sign * moveCount * angle1 - 0.5);
				sign *= -1;
			}

			double dd = Math.sqrt(squaredDistance(centerX[0], centerY[0], centerX[1], centerY[1])) / 5.0;
			double lx = sx;
			double ly = sy;
			
			// Turns the larger region's direction to point the same way as (sx, sy), so both
			// module steps lay the grid out on the same side.
			if (lx * angle0 + ly * angle1 < 0.0) {
				angle0 = -angle0;
				angle1 = -angle1;
			}
			lx = angle0 * dd;
			ly = angle1 * dd;
			double dx = lx * moduleScale;
			double dy = ly * moduleScale;
			// (coX, coY) lies 10 module steps back from the smaller end region's centre, and
			// (coX1, coY1) lies 8 steps back from the larger one's.
			double offsetX = centerPatterns[1].getCenterX() - 10.0 * dx;
			double offsetY = centerPatterns[1].getCenterY() - 10.0 * dy;
			int px1 = centerPatterns[1].getCenterX();
			int py1 = centerPatterns[1].getCenterY();
			centerPatterns[0].getCenterX();
			centerPatterns[0].getCenterY();
			double offsetX1 = centerPatterns[0].getCenterX() - 8.0 * dx;
			double offsetY1 = centerPatterns[0].getCenterY() - 8.0 * dy;
			int coX = (int) Math.ceil(offsetX - 0.5);
			int coY = (int) Math.ceil(offsetY - 0.5);
			int coX1 = (int) Math.ceil(offsetX1 - 0.5);
			int coY1 = (int) Math.ceil(offsetY1 - 0.5);
			
			double distRatio;
			if (coX == coX1 && coY == coY1) {
				distRatio = 0.0;
			} else {
				// Ratio of squared distances. With distanceRatioLimit at 0.5 it must lie between
				// 0.25 and 4, meaning one distance is at most twice the other.
				distRatio = squaredDistance(coX, coY, px1, py1) / squaredDistance(coX, coY, coX1, coY1);
			}

			double lMax = distanceRatioLimit * distanceRatioLimit;

			// Empty branches reject the candidate, and only the final else carries on; the angle
			// test and both corner searches below follow the same pattern.
			if (distRatio < lMax) {
			} else if (distRatio * distanceRatioLimit * distanceRatioLimit > 1.0){
			} else {
				double dirX1 = px1 - coX;
				double dirY1 = py1 - coY;
				
				double len = Math.sqrt(dirX1 * dirX1 + dirY1 * dirY1);
				// A zero length is replaced by 1 so the division stays defined; the direction then
				// stays (0, 0).
				if (len == 0.0) {
					len = 1.0;
				}

				double ux1 = dirX1 / len;
				double uy1 = dirY1 / len;
				dirX1 = coX1 - coX;
				dirY1 = coY1 - coY;
				len = Math.sqrt(dirX1 * dirX1 + dirY1 * dirY1);
				if (len == 0.0) {
					len = 1.0;
				}
				
				double dirX2 = dirX1 / len;
				double dirY2 = dirY1 / len;
				// This is the angle at (coX, coY) between the way to the smaller region's centre
				// and the way to (coX1, coY1).
				double angleV = MathUtils.acos(ux1 * dirX2 + uy1 * dirY2);
				if (angleV < 0.0) {
					angleV = -angleV;
				}
				
				// With angleTolerance at 30 degrees, minAngle and maxAngle are 60 and 120 degrees in
				// radians. The two directions must meet at an angle between them.
				if (angleV < minAngle) {
				} else if (angleV > maxAngle) {
				} else {
					boolean found = true;

					GridCell part1 = centerPatterns[1];
					GridCell part2 = centerPatterns[0];
					
					found = part1 != null && part2 != null;
					if (!found) {
					} else {
						// Search reach is twice the unit d, rounded. A hit must also lie within 3
						// × max(dd, d) of the start point (searchRadius squared is 9).
						int maxRange = (int) Math.ceil(searchReach * d - 0.5);
						double maxSize = dd > d ? dd : d;
						double maxDist = searchRadius * searchRadius * maxSize * maxSize;
						// The third corner is sought around (coX1, coY1) and must pass the strict
						// size test against the central region.
						GridCell part3 = findNeighborPattern(coX1, coY1, p, maxRange, maxDist);
						if (part3 == null) {
						} else {
							// Scale grows with the square root of the size ratio and is clamped to
							// 0.8–1.25. When part3's area equals p's area / 7, it is exactly
							// 1.
							double scale = (Math.sqrt((double) part3.getArea() / p.getArea() * 7.0) - 1.0) * 0.5 + 1.0;
							if (scale < 0.8) {
								scale = 0.8;
							} else if (scale > 1.25){
								scale = 1.25;
							}
							// The fourth corner is sought 10 scaled module units back along the
							// axis direction from the third.
							double px4 = part3.getCenterX() - 10.0 * ex * scale;
							double py4 = part3.getCenterY() - 10.0 * ey * scale;
							
							GridCell part4 = findNeighborPattern((int) Math.ceil(px4 - 0.5), (int) Math.ceil(py4 - 0.5), p, maxRange, maxDist);
							if (part4 == null) {
							} else {
								int x4 = part4.getCenterX();
								int y4 = part4.getCenterY();
								int x2 = part1.getCenterX();
								int y2 = part1.getCenterY();
								int x1 = part2.getCenterX();
								int y1 = part2.getCenterY();
								int x3 = part3.getCenterX();
								int y3 = part3.getCenterY();

								// The Block below takes the four corners in the same order as the
								// transform, so the two calls must stay in step.
								GridTransform trans = new GridTransform(x4, y4, x2, y2, x1, y1, x3, y3, false);

								// The layout has 83 modules on a 9 by 11 grid: rows 10 and 9 at
								// columns 4 to 2 (6), rows 8 to 2 at columns 8 to 0 (63), and rows
								// 1 and 0 at columns 8 to 2 (14). bitCounter counts down from 83,
								// so module (4, 10) becomes bit 82 and (2, 0) bit 0. A module is 1
								// when its mapped pixel lies in any region, and modules mapped
								// outside the scanned area stay 0.
								Codeword codeWord = new Codeword();
								codeWord.reset(83);
								int bitCounter = codeWord.size();
								Point tmpPoint = new Point();
								// sample the grid modules into the codeword, highest bit first
								for (int yy = 10; yy > 8; yy--) {
									for (int xx = 4; xx > 1; xx--) {
										--bitCounter;
										tmpPoint = trans.apply(xx, yy);
										int pointX = tmpPoint.x;
										int pointY = tmpPoint.y;
										if (pointX >= 0 && pointY >= 0 && pointX < width && pointY < height && labels[pointX + pointY*width] != backgroundLabel) {
											codeWord.setBit(bitCounter);
										}
									}
								}
								for (int yy = 8; yy > 1; yy--) {
									for (int xx = 8; xx >= 0; xx--) {
										--bitCounter;
										tmpPoint = trans.apply(xx, yy);
										int pointX = tmpPoint.x;
										int pointY = tmpPoint.y;
										if (pointX >= 0 && pointY >= 0 && pointX < width && pointY < height && labels[pointX + pointY*width] != backgroundLabel) {
											codeWord.setBit(bitCounter);
										}
									}
								}
								for (int yy = 1; yy >= 0; yy--) {
									for (int xx = 8; xx > 1; xx--) {
										--bitCounter;
										tmpPoint = trans.apply(xx, yy);
										int pointX = tmpPoint.x;
										int pointY = tmpPoint.y;
										if (pointX >= 0 && pointY >= 0 && pointX < width && pointY < height && labels[pointX + pointY*width] != backgroundLabel) {
											codeWord.setBit(bitCounter);
										}
									}
								}

								Block block = new Block(x4, y4, x2, y2, x1, y1, x3, y3, p.getCenterX(), p.getCenterY(), width, height, codeWord, trans);
								results[resultCount++] = block;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Tests cells around (x, y) on an outward square spiral whose legs grow by one cell each turn,
	 * moving in x+, y+, x-, y- order, and tests each cell before moving. It returns the first
	 * region that passes isSizeCompatibleStrict against p2 and whose centre lies within squared
	 * distance mind of the start. It stops with null after the leg of length 2 * maxRange, so
	 * maxRange 8 tests 136 cells.
	 */
	private GridCell findNeighborPattern(int x, int y, GridCell p2, int maxRange, double mind) {
		boolean parsed = true;
		GridCell p3 = null;
		int range = 2 * maxRange;
		int startX = x;
		int startY = y;
		int step = 0;
		// walk outwards on a square spiral around the start point
		while (parsed && range >= step) {
			int borderDir = step % 4;
			int borderN = step;
			for (int i = 0; i < borderN; i++) {
				// Values above 0 are region numbers after labelComponents; background is -1 and
				// fails this test.
				if (x >= 0 && y >= 0 && x < width && y < height && labels[x + y * width] > 0) {
					GridCell p4 = patterns[labels[x + y * width]];
					if ((isSizeCompatibleStrict(p4, p2)) && ((squaredDistance(startX, startY, p4.getCenterX(), p4.getCenterY()) <= mind))) {
						parsed = false;
						p3 = p4;
						break;
					}
				}
				if (borderDir == 0) {
					y--;
				} else if (borderDir == 1) {
					x++;
				} else if (borderDir == 2) {
					y++;
				} else if (borderDir == 3) {
					x--;
				}
			}
			step++;
		}
		return p3;
	}

	/**
	 * Size test for the larger end region. When p is under 150 pixels, any p2 passes, whatever its
	 * ratio.
	 */
	private boolean isSizeCompatible(GridCell p2, GridCell p) {
		if (p.getArea() < 150) {
			return true;
		}

		// Accepts p2 when its area lies between limit/2 and 2×limit. For 700 the limit is 500,
		// so 250–1000 are accepted, and the ratio must also be in 0–0.3.
		int limit = p.getArea() * 5 / 7;
		
		if (2 * p2.getArea() >= limit && p2.getArea() <= 2 * limit) {
			double r = p2.getRatio();
			if (r < minRatio || r > maxRatio) {
				return false;
			}
			
			return true;
		}
		
		return false;
	}
	

	/**
	 * Test p (kind and ratio)
	 */
	private boolean isSizeCompatibleStrict(GridCell p2, GridCell p) {
		// Same test against one seventh of p's area, used for the smaller end region and for
		// corner regions. When p is under 150 pixels, any p2 passes.
		if (p.getArea() < 150) {
			return true;
		}

		// For 700 the limit is 100, so 50–200 are accepted, and the ratio must also be in
		// 0.2–1.
		int limit = p.getArea() / 7;
		
		if (2 * p2.getArea() >= limit && p2.getArea() <= 2 * limit) {
			double r = p2.getRatio();
			if (r < minStrictRatio || r > maxStrictRatio) {
				return false;
			}
			
			return true;
		}
		
		return false;
	}


	/**
	 * Test ratioRange
	 */
	private boolean isInRange(GridCell p) {
		double r = p.getRatio();
		
		// Only candidates with a ratio of at most 0.1 go on to be fitted.
		return r >= minFitRatio && r <= maxFitRatio;
	}

	/**
	 * Works in int and returns a double, so fitAndEmitSymbols gets a floating quotient when it
	 * divides two of these.
	 */
	private double squaredDistance(int px, int py, int px2, int py2) {
		int dx = px - px2;
		int dy = py - py2;
		return dx * dx + dy * dy;
	}

	/**
	 * Starts with no buffers, no results and no decoder. darkOnLight starts false, so until
	 * setDarkOnLight is called the first pass looks for marks lighter than their surroundings.
	 */
	public CodeLocator() {
		labelCount = 0;
		regionCount = 0;
		results = null;
		resultCount  = 0;
		collector = null;
		collectedCount = 0;
	}

    public void setDarkOnLight() {
        darkOnLight = true;
    }

	/**
	 * Scans the whole image, passing the arrays on to scanRegion unchanged.
	 */
	public Block[] scanImage(Image image, int[] input, int[] input2, int[] input3, char[] input4, int[] input5) {
		int h = image.getHeight();
		int w = image.getWidth();
		return scanRegion(image, new Rect(0, 0, w, h), input, input2, input3, input4, input5);
	}
	
	/**
	 * Scans r, whose bottomRight is exclusive, since width and height are the corner differences.
	 * It runs at most two passes, and each pass rebuilds every buffer. It returns the 100-slot
	 * results array, of which only the first getResultCount() entries are filled.
	 */
	public Block[] scanRegion(Image i, Rect r, int[] input, int[] input2, int[] input3, char[] input4, int[] input5) {

		this.image = i;
		bounds = new Rect();
		bounds.set(r.topLeft.x, r.topLeft.y, r.bottomRight.x, r.bottomRight.y);
		width = r.bottomRight.x - r.topLeft.x;
		height = r.bottomRight.y - r.topLeft.y;
		int pars = 1;

		// If both passes find nothing, darkOnLight flips twice and ends as it was on entry. A hit
		// on the second pass leaves it flipped for later calls.
		for (int par = 1; par <= 2; par++) {
			reserveBuffers();
			scanRows(input, input2, input3, input4, input5);
			labelComponents();
			if (collector == null) {
				collector = new CodeDecoder();
				collector.init();
			}
			// Replaces results, so an empty first pass leaves nothing behind for the second.
			fitAndEmitSymbols();

			int lastResultCount = resultCount;
			for (int j = 0; j < lastResultCount; j++) {
				Block s = results[j];
				// Each found Block is handed to the decoder in order.
				collector.tryCorrect(s);
			}

			// Dropping the buffers makes the next pass or call allocate fresh ones sized to its
			// region.
			labels = null;
			rowAverages = null;
			rowPixels = null;
			unionParent = null;
			patterns = null;
			if (lastResultCount > 0) {
				break;
			}
			// nothing found: retry with inverted polarity
			if (pars != 0) {
				darkOnLight = !darkOnLight;
			}
		}
		return results;
	}

	/**
	 * Same array scanRegion returns; entries from getResultCount() onward are null.
	 */
	public Block[] getResults() {
		return results;
	}
	public int getResultCount() {
		return resultCount;
	}

	public void allocateResults() {
		if (results == null) {
			// Each call replaces the array with 100 fresh slots and starts the count again.
			results = new Block[100];
		} else {
			results = null;
			results = new Block[100];
		}
		resultCount = 0;
	}

}
