package game;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas whose shared loading and drawing state lives in static fields. Every method shown is
 * static and reads or writes these fields directly.
 */
public final class GameCanvas extends Canvas implements Runnable 
{
	public static long elapsedTime = 0;
    public static int mode = 1;

    public static Image logoImage = null;
    
    /**
     * Every draw method here draws through this, so it has to be assigned before drawTitle or
     * drawMenu run.
     */
    private static Graphics screenGraphics;
	
    static boolean busy2;

    // strings
    public static String[] texts;
    static int frameCounter2;
    
    /**
     * The cup arrays are indexed by the digit after "cup" in the file name ('1' is slot 0). They
     * must be allocated with a slot for each digit before a cup file is loaded.
     */
    static byte[][] cupBytes;
    static int[][] cupPixels;
    static int[] charWidths;
    static int[]cupDepths;
    /**
     * One row per palette. In mode 5 loadImage reuses the existing rows instead of allocating new
     * ones. After decoding it releases them in every mode except 5 and 6.
     */
    static int[][] palettes;
    static int imageWidth;
    static int imageHeight;
    public static byte[][] cellTable;
    private static int panelX;
    private static int colIndex;
    private static byte[] dataBytes;
    private static byte[] auxBytes;

    public static int screenId;
    
    private static Image avatar;
    
    private static Image frameImage2;
    private static Image backgroundImage2;
    private static Image barImage2;
    private static Image arrowImage2;
    
    static Graphics altGraphics;

    public static int lastChoice = 0;
    public static boolean finished = false;
    /**
     * -1 means no slot is selected; drawMenu tests for it before using the slot as an index.
     */
    static int selectedSlot = -1;
    public static int firstVisible;
    private static StringBuffer textBuffer = new StringBuffer();
    public static byte[] boardCells;
    public static byte[] columnMarks = new byte[] { 3, 3 };
    private static int bottomLine = 0;
    static byte[][][] cellGrid;
    public static int bannerHeight;
    public static int cursorX3 = 0;
    public static byte cursorFlag = 0;
    static int cursorScreenX = 0;
    static int cursorScreenY = 0;
    private static int animTick;
    private static int cursor;
    private static int[] choiceIndexes = new int[2];
    public static boolean autoPlay = false;
    private static boolean busy = false;
    private static int clampX;
    private static int clampY;
    
    static byte[] pageData2;
    static int currentPage = 0;
    static int alpha;
    public static int barY = 294;
    public static int currentLevel = 0;
    static byte[] colorTable;
    static byte[] offsetTable2;

    public static byte[] indexRemapA;
    public static byte[] indexRemapB;
    static String[] labels;
    public static String[][] cellTexts;
    public static byte[] unitData;
    private static byte[] depthTable;
    private static byte[] offsetTable;
    static short[] counts;
    private static byte[] alternateIcons;
    private static int gameKind;
    
    /**
     * Loads a palettized, run-length encoded image from a resource below /RF08.
     * For 13 character names starting with "cup" only the palette and the raw
     * pixel data are stored and null is returned.
     * @param filename resource name
     * @param selectedFlag index of the palette to use
     * @param usePartial decode in strips into a mutable image
     * @return the decoded image or null
     * @throws Exception
     */
    private static Image loadImage(String filename, int selectedFlag, boolean usePartial) throws Exception
    {
        // open packed file
    	DataInputStream in;
    	(in = new DataInputStream(filename.getClass().getResourceAsStream(new StringBuffer().append("/RF08").append(filename).toString()))).skipBytes(8);

    	// read width
        int width = readUShort(in);
        // read height
        int height = readUShort(in);
        // skip remaining header bytes
        in.skipBytes(10);        	            	
        
        // rows per strip
        int frameHeight = height;        
        // limit the strip buffer to 4800 pixels
        if (usePartial && width * height > 4800)
            frameHeight = 4800 / width;
        // rgb frame buffer
        int[] frameBuffer = new int[frameHeight * width];
	    // mutable target image for strip decoding
        Image result = null;
        // Only strip decoding draws into a mutable image. A strip holds 4800 / width rows, so a
        // 240 x 50 image decodes in 20-row strips drawn at y 0, 20 and 40. Rows of the last strip
        // beyond row 50 hold leftover pixels and fall outside the image.
        if (usePartial) 
        	result = Image.createImage(width, height);

        // read number of palettes
        int frameCount = in.readUnsignedByte();
        // read number of colors per palette
        int colorCount = in.readUnsignedByte();

        // bit depth: number of bits needed to store a color index
        int bitMask = 1;
        // Bit depth is the bit length of colorCount - 1, and the mask covers those bits. For 16
        // colors the loop runs for 15, 7, 3 and 1, giving depth 4 and mask 15. For 5 colors it
        // gives depth 3 and mask 7. One color gives depth 0 and mask 0.
        int bitDepth = 0;
        for(int i = colorCount - 1; i != 0; i >>= 1) 
        {
        	bitMask <<= 1;
        	bitDepth++;
        }
        bitMask--;

        // create palette table
        if (mode != 5)
        { 
        	// In mode 5 no new rows are allocated, so palettes must already have frameCount rows
        	// of colorCount entries.
        	palettes = new int[frameCount][];
        }
        
        // A cup file has a 13-character name with "cup" at positions 1 to 3. Its palettes and
        // packed bytes are kept for later use, and no image is built.
        if (filename.length() == 13 && filename.substring(1, 4).equals("cup"))
        {
    	        cupPixels[filename.charAt(4) - 49] = new int[frameCount * colorCount];	
    	        charWidths[filename.charAt(4) - 49] = colorCount;
        }

        // read the palettes
        for(int colorEntryIndex = 0; colorEntryIndex < frameCount; colorEntryIndex++) 
        {
            if (mode != 5)
                palettes[colorEntryIndex] = new int[colorCount];
           
            for(int colorIndex = 0; colorIndex < colorCount; colorIndex++) 
            {
            	// read color value
            	int value = readInt(in);
            	
            	// colors without alpha become 0
            	if ((value & 0xFF000000) == 0) 
            		value = 0;
            	
            	// store color
                palettes[colorEntryIndex][colorIndex] = value;
                
                // Palettes are flattened one after another. Palette 1, color 3 of a 16-color file
                // lands at 1 * 16 + 3 = 19.
                if (filename.length() == 13 && filename.substring(1, 4).equals("cup"))
                	cupPixels[filename.charAt(4) - 49][colorEntryIndex * colorCount + colorIndex] = value;
            }
        }
        // store image type
        int imageType = readUShort(in);
        // store data size
        int dataSize = readUShort(in);

        // The bit depth is saved with the raw bytes so each byte can later be split into run
        // length and color index. The method returns null here even when usePartial is set.
        if (filename.length() == 13 && filename.substring(1, 4).equals("cup"))
        {
        		cupDepths[filename.charAt(4) - 49] = bitDepth;
        		// initialize data chunk
        		cupBytes[filename.charAt(4) - 49] = new byte[dataSize];
        		// store data chunk
        		in.readFully(cupBytes[filename.charAt(4) - 49]);
        		// close the stream
        		in.close();
        		// done
        		return null;
        }
        
        // number of pixels read
        int pixelsRead = 0;
        // number of pixels to read
        int pixelCount = width * height;
        // current y position in the target image
        int y0 = 0;
        
        // decode in strips
        if (usePartial) 
        {
        	// Only type 25840 is decoded in strips; any other type leaves the mutable image as
        	// created.
        	if (imageType == 25840) 
        	{
                while(pixelsRead < pixelCount) 
                {
            	    // store current byte
                	int b = in.readUnsignedByte() & 0xFF;
            	    // store current color
                	int colorIndex = palettes[selectedFlag][b & bitMask];
            	    // run length
                	int num = b >> bitDepth;
                    // A byte codes a run of (b >> bitDepth) + 1 pixels. With depth 4, byte 0x35
                    // gives 4 pixels of palette entry 5.
                    while(num-- >= 0) 
                    {
                        // The modulo wraps the write position back to the start of the strip
                        // buffer once a strip has been flushed.
                        frameBuffer[pixelsRead % frameBuffer.length] = colorIndex;
                        // increase number of pixels read
                        pixelsRead++;
                        
                        // strip full or image end reached
                        if (pixelsRead % frameBuffer.length == 0 || pixelsRead == pixelCount) 
                        {
                        	// store intermediate result
                            Image image = Image.createRGBImage(frameBuffer, width, frameHeight, true);
                            // copy intermediate result to image
                            result.getGraphics().drawImage(image, 0, y0, 0);
                            // increase y position
                            y0 += frameHeight;
                        }
                    }
                }
            }
        } else 
        {
        	// run length in the upper bits, color index in the lower bits
            if (imageType == 25840) 
            {
                while(pixelsRead < pixelCount) 
                {
                	// current byte
            		int b = in.readUnsignedByte() & 0xFF;
                	// current color
                	int colorIndex = palettes[selectedFlag][b & bitMask];
                	// run length
                	int num = b >> bitDepth;
                	
                	while(num-- >= 0) 
                	{
                        frameBuffer[pixelsRead++] = colorIndex;
                	}
                }
            // bytes above 0x7F start a run of the following color index
            } else if (imageType == 10225) 
            {
                // A byte above 0x7F is followed by an index and repeats it b - 128 times. 0x85
                // 0x02 gives 5 pixels of entry 2, and 0x80 consumes an index but writes nothing.
                // Lower bytes are a single index, so entries above 127 can only appear inside
                // runs.
                while(pixelsRead < pixelCount) 
                {
                	int b;
                	
                	// if next byte is an escape code
                    if ((b = in.readUnsignedByte() & 0xFF) > 0x7F) 
                    {
                    	// color index
                        int v = in.readUnsignedByte() & 0xFF;
                        // store color
                        int color = palettes[selectedFlag][v];
                        // run length
                        int num = b - 128;
                        while(num-- > 0) 
                        {
                            frameBuffer[pixelsRead++] = color;
                        }
                        // process next code
                        continue;
                    }
                    // single pixel
                    frameBuffer[pixelsRead++] = palettes[selectedFlag][b];
                }
            }
            // bytes above 0x7F start literal color indexes, others a run of one color index
            else if (imageType == 22258) 
            {
                // A byte above 0x7F is followed by b - 128 literal indexes, so 0x83 a b c gives
                // three pixels. A lower byte is a run count for the next index, so 0x04 0x07 gives
                // four pixels of entry 7. A count of 0 still consumes the index.
                while(pixelsRead < pixelCount) 
                {
                	int b;
                	// if escape code
                    if ((b = in.readUnsignedByte() & 0xFF) > 0x7F) 
                    {
                        b -= 128;
                        // number of literal pixels
                        while(b-- > 0) 
                        {
                            frameBuffer[pixelsRead++] = palettes[selectedFlag][in.readUnsignedByte() & 0xFF];
                        }
                        continue;
                    }
                    int c = palettes[selectedFlag][in.readUnsignedByte() & 0xFF];
                    while(b-- > 0)
                    	frameBuffer[pixelsRead++] = c;
                    
                }
            }
        }
        
        // Modes 5 and 6 keep the palettes after decoding; every other mode drops them.
        if (mode != 5 && mode != 6)
        	palettes = (int[][])null;
        // close the stream
        in.close();
        // store frame dimensions
        imageWidth = width;
        // These are only updated for images that are actually decoded, not for cup files.
        imageHeight = height;
        
	    // use whole frame buffer ?
        if (!usePartial) 
            result = Image.createRGBImage(frameBuffer, width, height, true);
        // free memory
        System.gc();

        return result;	
    }

    /**
     * Reads text strings from file 'o'.
     * @throws Exception
     */
    private static void loadTexts() throws Exception 
    {
    	// The string section comes first in file 'o'. It is skipped to using the section count
    	// read big-endian here, unlike the little-endian image headers.
    	DataInputStream in;
    	// open file
    	in = new DataInputStream("/o".getClass().getResourceAsStream("/RF08/o"));
        // compute number of bytes to skip
        int skipBytes = in.readUnsignedShort() * 4;
        // skip number of bytes
        in.skipBytes(skipBytes);
        // number of strings
        int count = in.readUnsignedShort();
        // skip offset table
        in.skipBytes(count * 4);
        
        // free memory
        texts = null;
        // allocate new table
        texts = new String[count];
        
        // store strings
        for(int i = 0; i < count; i++) 
        {
            // Each string is in DataInputStream's UTF form: a 2-byte length followed by modified
            // UTF-8.
            texts[i] = in.readUTF();
        }
        // close the stream
        in.close();
    }
    
    /**
     * Loads page with index pageIndex from file 'o' into memory.
     * @param pageIndex
     * @throws Exception
     */
    private static void loadPayload(int pageIndex) throws Exception
    {
    	// The first section is the string section read by loadTexts. The second section holds
    	// pages, and its table entries are cumulative end offsets.
    	DataInputStream in;
        byte[] data;
        // open data file
    	in = new DataInputStream("/o".getClass().getResourceAsStream("/RF08/o"));
    	// number of section entries
        int count = in.readUnsignedShort();
        // allocate buffer for the section table
        data = new byte[4 * count];
        // read section table
        in.readFully(data);
        // skip the first section
        in.skipBytes(readIntAt(data, 0));
        // number of page entries
        count = in.readUnsignedShort();
        // Page k spans from entry k - 1 (0 for the first page) to entry k, including a 12-byte
        // header. With entries 100 and 250, page 1 skips 100 bytes, skips the header and reads 250
        // - 12 - 100 = 138 bytes.
        data = new byte[4 * count];
        // read page offset table
        in.readFully(data);
        int skippedBytes;
        // skip the preceding pages
        if (pageIndex > 0) 
        {
        	// compute number of bytes to skip
            skippedBytes = readIntAt(data, 4 * (pageIndex - 1));
            // skip those bytes
            in.skipBytes(skippedBytes);
        }
        else
            skippedBytes = 0;
        // skip page header
        in.skip(12);
        // compute number of bytes to read
        pageData2 = new byte[readIntAt(data, 4 * pageIndex) - 12 - skippedBytes];
        // read page data
        in.readFully(pageData2);
         
        // Every page load resets these two bounds to the same fixed values.
        clampX = 2639;
        clampY = 767;
        in.close();
    }
    
    /**
     * Creates the sprite sheet at index and loads its data.
     * @param index
     */
    private static void initUnit(int index) 
    {
    	// if table isn't initialized
        if (SpriteSheet.sheets == null) 
        {
        	// initialize table
            SpriteSheet.sheets = new SpriteSheet[18];
        }
        // The sheet object is always created, even for the indexes below that are never loaded.
        SpriteSheet.sheets[index] = new SpriteSheet();
        // store sprite index
        SpriteSheet.sheets[index].index = index;
        
        // these sheets are not loaded
        if (405 + index == 408 || 405 + index == 406 || 405 + index == 418 || 405 + index == 419 
        		|| 405 + index == 415 || 405 + index == 417 || 405 + index == 414) 
            return;
        
        // texts[405 + index] names the sheet. The skipped indexes are 1, 3, 9, 10, 12, 13 and 14,
        // the same ids that updateUnits keeps from setFrame.
        SpriteSheet.sheets[index].load(texts[405 + index]);
        // Sheets 15, 16 and 17 fill slots 0 to 2 (index - 15). A width of 24 gives 32 and an
        // offset of 8. The result fits a signed byte only while dims[0] is at most 95.
        if (index >= 15) 
        {
            colorTable[index - 18 + 3] = (byte)(SpriteSheet.sheets[index].dims[0] * 4 / 3);
            offsetTable2[index - 18 + 3] = (byte)(colorTable[index - 18 + 3] - SpriteSheet.sheets[index].dims[0]);
        }
    }
    
    /**
     * Assigns sprite sheets to all sprites and refreshes their frames.
     */
    private static void updateUnits() 
    {
        // Uses slot 2, which is set by sheet 17, so initUnit(17) must have run first. A value of
        // 32 gives 32 * 3 + 6 = 102.
        bannerHeight = colorTable[2] * 3 + 6;
        
        // for all sprites
        for(int i = 0; i < Stage.count; i++) 
        {
        	// set sprite sheet
            Stage.sprites[i].sheet = SpriteSheet.sheets[Stage.sprites[i].id];
            
            // sprites with these ids keep their frame
            if (Stage.sprites[i].id != 3 && Stage.sprites[i].id != 1 && Stage.sprites[i].id != 13 && Stage.sprites[i].id != 14 && 
            		Stage.sprites[i].id != 10 && Stage.sprites[i].id != 12 && Stage.sprites[i].id != 9)
            {
            	// store new animation frame
                Stage.sprites[i].setFrame(Stage.sprites[i].frame, true);
            }
        }
    }
    
    /**
     * Unpacks a data chunk from a packed byte array.
     * @param array
     * @param dataIndex 0 - cellGrid,<br>
     * 1 - cellTable,<br>
     * 2 - indexRemapA,<br>
     * 3 - indexRemapB,<br>
     * 4 - depthTable,<br>
     * 5 - offsetTable,<br>
     * 6 - dataBytes,<br>
     * 7 - auxBytes,<br>
     * 8 - counts
     */
    private static void loadChunk(byte[] array, int dataIndex) 
    {
    	// chunk begin
        int pos = 2 + readShort(array, 0) * 2;

        // compute number of bytes to skip
        if (dataIndex != 0) 
        {
        	// compute number of bytes to skip
            int skipBytes = readShort(array, 2 + (dataIndex - 1) * 2);
            // skip those bytes
            pos += skipBytes;
        }
        
        // The array starts with a short count n, followed by n shorts of chunk offsets, then the
        // data at 2 + n * 2. Chunk 0 starts at the data, and chunk k at the data plus offset entry
        // k - 1. All lengths inside are signed bytes, so each must be 0 to 127.
        if (dataIndex == 0) 
        {
            byte h;
            int i;
            int j;
            int size;
            
            // store cellGrid
            cellGrid = new byte[h = array[pos++]][][];
            // store rows
            for(i = 0; i < h; i++) 
            {
            	// store columns
                byte[][] row = cellGrid[i] = new byte[size = array[pos++]][];
                
                // store 8-byte entries
                for(j = 0; j < size; j++) 
                {
                    // Every grid entry is exactly 8 bytes.
                    row[j] = new byte[8];
                    System.arraycopy(array, pos, row[j], 0, 8);
                    pos += 8;
                }
            }
        } 
        else if (dataIndex == 1) 
        {
            byte i;
            int pos2;
            int x;
            cellTable = new byte[i = array[pos++]][];
            
            for(pos2 = 0; pos2 < i; pos2++) 
            {
                byte[] data = cellTable[pos2] = new byte[x = array[pos++]];
                System.arraycopy(array, pos, data, 0, x);
                pos += x;
            }
            
        } 
        else if (dataIndex >= 2 && dataIndex <= 7) 
        {
            byte h;
            byte[] data = new byte[h = array[pos++]];
            System.arraycopy(array, pos, data, 0, h);
            if (dataIndex == 2) 
            {
                indexRemapA = data;
            } 
            else if (dataIndex == 3) 
            {
                indexRemapB = data;
            } 
            else if (dataIndex == 4) 
            {
                depthTable = data;
            } 
            else if (dataIndex == 5) 
            {
                offsetTable = data;
            } 
            else if (dataIndex == 6) 
            {
                dataBytes = data;
            } 
            else if (dataIndex == 7)
            {
                auxBytes = data;
            }
        } 
        else if (dataIndex == 8) 
        {
            byte h;
            int pos2;
            // counts holds h shorts, each read with readShort, two bytes apiece.
            short[] data2 = new short[h = array[pos++]];
            counts = data2;
            
            for(pos2 = 0; pos2 < h; pos2++) 
            {
            	data2[pos2] = readShort(array, pos);
                pos += 2;
            }
        }
    }
    
    /**
     * Reads a 2-byte little-endian unsigned integer.
     * @param in
     * @return
     * @throws Exception
     */
    private static int readUShort(DataInputStream in) throws Exception
    {
        int result = 0;

        // Little-endian: bytes 0x34 0x12 give 0x1234.
        result = in.readByte() & 0xFF;
        return result | (in.readByte() & 0xFF) << 8;
    }

    /**
     * Reads a 4-byte little-endian integer.
     * @param in
     * @return
     * @throws Exception
     */
    private static int readInt(DataInputStream in) throws Exception
    {
    	int result = 0;

        // The fourth byte ends up as the top byte, the alpha byte the palette loader tests. An
        // opaque color comes out negative.
        result = in.readByte() & 0xFF;
        result |= (in.readByte() & 0xFF) << 8;
        result |= (in.readByte() & 0xFF) << 16;
        return result | (in.readByte() & 0xFF) << 24;
    }
    
    /**
     * Wraps index into the range 0..size-1.
     */
    private static int wrapIndex(int index, int size) 
    {
    	// Works for index down to -size. -1 with size 22 gives 21, and 22 gives 0.
    	return (index + size) % size;
    }
    
    /**
     * Steps cycle down or up, wrapping at size, when the minus or plus key is pressed.
     */
    private static int adjustIndex(int minus, int plus, int cycle, int size, boolean firstToggle) 
    {
        // When both keys are down, the minus key wins.
        if (isKeyPressed(minus) || isKeyPressed(plus)) 
        {
        	cycle = wrapIndex(isKeyPressed(minus) ? (cycle - 1) : (cycle + 1), size);
        	
        	if (firstToggle)
        		busy = true;
        }
        return cycle;
    }
    
    /**
     * Draws a box with scrolling text.
     * @param string
     */
    private static void drawTitle(String string) 
    {
        // reset clip region to default value
        screenGraphics.setClip(0, 0, 240, 320);
        // Screen 113 skips the frame. The clip set below still keeps the text inside the box area.
        if (screenId != 113)
        {
            drawBox(6, 83, 226, 160, 4, 7104883);
        	drawFilledBox(6, 83, 226, 160, 4, 13816534, true);
        }
        // set clip region
        screenGraphics.setClip(6, 93, 226, 138);
        // set color
        screenGraphics.setColor(16777215);
        // draw wrapped string
        int lines = drawWrappedTextLines(string, screenId != 121 ? 120 : 24, bottomLine, 12, screenId != 121 ? 2 : 1, 0, -1, false, true);
        // scroll up
        bottomLine -= 3;
        // restart once the last line has left the box
        if (bottomLine + lines * 12 < 77)
            bottomLine = 247;
    }
    
    /**
     * Draws the unit list panel and the details of the entry under the cursor.
     */
    private static void drawMenu() 
    {
    	// mapY stays 0, so a board cell above 10 always shows 99%.
    	int mapY = 0;
        // y position of the current list row
        int mapX = 76;
         
        if (busy) 
        {
            drawFilledBox(6, 35, 124, 14, 4, 13816534, false);
            if (avatar != null) 
                drawDigit(screenGraphics, gameKind == 0 ? choiceIndexes[0] : ((int)alternateIcons[choiceIndexes[0]]), 9, 37);
            else 
                drawIcon(0, 9, 37);
            drawText(screenGraphics, labels[0], 35, 39, 1, 1, 1);
           
            // list frame
            drawBox(2, 71, 132, 197, 4, 7104883);
            // fill it
            screenGraphics.setColor(15132394);
            screenGraphics.fillRect(6, 74, 129, 196);
           
            // The width of the widest percentage places the icon and column lines. A width of 20
            // puts the icon at 136 - 20 - 5 - 12 = 99.
            int len = measureText("99%", 2);
            
            // Eleven rows, 18 pixels apart from y 76. Rows 0 to 10 are the player's units, and
            // later rows come from unitData, which holds 13-byte records.
            for(int i = firstVisible; i < firstVisible + 11; i++) 
           	{
            	// reset clip region
                screenGraphics.setClip(0, 0, 240, 320);
                if (i > 10) 
                {
                    screenGraphics.setColor(10855847);
                    screenGraphics.setColor(10855847);
                    screenGraphics.fillRect(6, mapX - 3, 129, 17);
                }
                else 
                {
                	if (GameState.currentPlayer.units[i].status == 1) 
                	{
                		screenGraphics.setColor(7566195);
                		screenGraphics.fillRect(6, mapX - 3, 129, 17);
                	}
                }
                // row highlight
                if (screenId == 51) 
                {
                	// top line color
                    int c = 0;
                    // bottom line color
                    int c2 = 0;
                    // fill color
                    int c3 = 0;
                    // selected row
                    if (i == selectedSlot) 
                    {
                        c3 = 14745636;
                        c2 = 7667731;
                        c = 16731754;
                    }
                    // cursor row
                    else if (i == cursor && (!finished || autoPlay)) 
                    {
                        c3 = 16739340;
                        c2 = 9714690;
                        c = 16687203;
                    }
                    // highlight on ?
                    if (c3 != 0) 
                    {
                        screenGraphics.setColor(c);
                        screenGraphics.drawLine(6, mapX - 3, 134, mapX - 3);
                        screenGraphics.setColor(c2);
                        screenGraphics.drawLine(6, mapX - 3 + 18 - 2, 134, mapX - 3 + 18 - 2);
                        screenGraphics.setColor(c3);
                        screenGraphics.fillRect(6, mapX - 2, 129, 15);
                    }
                }
                
                int type = 0;
                String string = "";
                
                // cell type
                type = 31 & boardCells[i];
                if (i < 11) 
                    string = texts[164 + GameState.players[0].units[i].kind];
                else 
                {
                    for(int k = 0; k < 4; k++) 
                    {
                        // Bits 0 to 2 of record byte 7 select texts 165 to 167, and no bits
                        // selects texts[164]. When k is 0 the shift count -1 becomes 31 in Java,
                        // so a negative byte also selects texts[164].
                        if ((unitData[0 + i * 13 + 7] & 7) == 0 && k == 0) 
                        {
                            string = texts[164];
                            break;
                        }
                        if ((unitData[0 + i * 13 + 7] & 1 << k - 1) != 0) 
                        {
                            string = texts[164 + k];
                            break;
                        }
                    }
                }
                // text style of the row
                int item = 1;
                // Style 0 marks the selected row, the cursor row and units with status 1. All
                // other rows use style 1.
                if (i == selectedSlot) 
                    item = 0;
                else if (i == cursor && (!finished || autoPlay)) 
                    item = 0;
                else if (i > 10) 
                    item = 1;
                else if (GameState.currentPlayer.units[i].status == 1) 
                	item = 0;
                
                drawText(screenGraphics, string, 7, mapX + 1, 2, 1, item);
                drawText(screenGraphics, cellTexts[0][type], 27, mapX + 1, 2, 1, item);
                // reset string builder
                textBuffer.delete(0, textBuffer.length());
                if (i < 11) 
                {
                    // Health is clamped to 0..99 and halved. Health 40 shows 99 - 20 = 79%, and
                    // health 99 shows 50%.
                    int value = 99 - (boardCells[i] > 10 ? mapY : (clamp(GameState.currentPlayer.units[i].health, 0, 99) >> 1));
                    if (value < 10) 
                        textBuffer.append('0');
                    
                    textBuffer.append(value);
                    textBuffer.append("%");
                } else 
                {
                    if (autoPlay) 
                        textBuffer.append("--%");
                    else 
                        textBuffer.append("99%");
                }
                // draw percentage
                drawText(screenGraphics, textBuffer.toString(), 133, mapX + 1, 2, 4, item);
                // column end minus icon size
                int icx = 136 - len - 5 - 12;
                // The icon cell sits one pixel above the text row; the offset is undone after the
                // icon is drawn.
                mapX--;
                // clip to the icon cell
                screenGraphics.setClip(icx, mapX, 12, 12);
                // clear icon cell
                screenGraphics.setColor(0);
                screenGraphics.fillRect(icx, mapX, 12, 12);
                // Record byte 4 picks the frame of the 12-pixel icon strip, with values above 2
                // using frame 3. A fading unit uses frame 4, or frame 5 when fade is above 1. The
                // negative y offset shifts the strip up inside the 12 x 12 clip.
                byte morale = unitData[0 + type * 13 + 4];
                // icon strip: pick a 12 pixel frame
                if (i < 11 && boardCells[i] < 11 && GameState.currentPlayer.units[i].fade > 0) 
                    screenGraphics.drawImage(arrowImage2, icx, mapX - 12 * (GameState.currentPlayer.units[i].fade > 1 ? 5 : 4), 20);
                else if (morale == 0) 
                    screenGraphics.drawImage(arrowImage2, icx, mapX, 20);
                else if (morale == 1)
                    screenGraphics.drawImage(arrowImage2, icx, mapX - 12, 20);
                else if (morale == 2)
                    screenGraphics.drawImage(arrowImage2, icx, mapX - 24, 20);
                else
                    screenGraphics.drawImage(arrowImage2, icx, mapX - 12 * 3, 20);
                mapX++;
                // reset clip region
                screenGraphics.setClip(0, 0, 240, 320);
                // set color
                screenGraphics.setColor(16777215);
                // draw row separator
                screenGraphics.drawLine(6, mapX + 18 - 4, 134, mapX + 18 - 4);
                // next row
                mapX += 18;
            }
            // set color
            screenGraphics.setColor(16777215);
            // reset clip region
            screenGraphics.setClip(0, 0, 240, 320);
            // first column border
            screenGraphics.drawLine(25, 74, 25, 269);
            int ic2x = 136 - len - 5 - 12;
            // icon border 
            screenGraphics.drawLine(ic2x, 74, ic2x, 269);
            // second column border
            screenGraphics.drawLine(136 - len - 5, 74, 136 - len - 5, 269);
            screenGraphics.setClip(0, 0, 240, 320);
            // detail frame at (143, 71)
            drawBox(143, 71, 91, 197, 4, 7104883);
            drawFilledBox(147, 75, 83, 57, 4, 15394538, false);
            int k = 0;
            setBounds(139, 72, 105, 62);
            drawPanel(159, 75, 64, 60, 10, 5929270, 7375682, 2);
        }
        
        for (int i = 0; i < 11; i++) 
        {
            int type;
            World unit = GameState.players[0].units[i];
            type = unit.kind;
            // compute marker position
            projectPoint2(0, -(-16 + (unit.cellX + 16) / 2 << 5), unit.cellY << 5);
            if (GameState.currentPlayer.units[i].status == 0) 
                drawMarker(cursorScreenX - 3, cursorScreenY - 3, type, i == cursor && !finished);
        }
        
        String string2 = "";
        
        // cell type under the cursor
        int terrain = 31 & boardCells[cursor];
        
        if (!busy) 
        {
            // set clip region
            screenGraphics.setClip(172, 19, 32, 40);
            drawBackground();
        }
        
        // reset clip region
        screenGraphics.setClip(0, 0, 240, 320);
        screenGraphics.setColor(13816534);
        screenGraphics.fillArc(172, 51, 32, 16, 0, 360);
        Stage.hero.visible = true;
        Stage.hero.update();
        
        // animation frame, mirrored in the second half of the cycle
        int frame = ((animTick + 200) % 400) / 50;
        if (frame > 4) 
        {
            frame = 8 - frame;
            Stage.hero.flipped = true;
        } 
        else
            Stage.hero.flipped = false;
        Stage.hero.setFrame(64 + frame, false);
        
        // Finished shows animation 0, a record with no type bits shows 2, and any other record
        // uses its byte 9.
        byte animation = finished ? 0 : (unitData[0 + terrain * 13 + 7] & 7) == 0 ? 2 : unitData[terrain * 13 + 9];
        Stage.hero.sheet.draw(screenGraphics, 188, 59, Stage.hero.flipped, Stage.hero.flipMode, Stage.hero.pose, animation);
            
        // for all 8 flag bits
        for(int i = 0; i < 8; i++) 
        {
        	// if bit is on
            if ((unitData[0 + terrain * 13 + 6] & 1 << i) != 0) 
                string2 = new StringBuffer().append(string2).append("  | ").append(texts[169 + i]).append(texts[374]).toString();
        }
        int defense = 0 + terrain * 13;
        if (!string2.equals("")) 	
            drawLabelBox(string2.trim(), 148, 249, 83, 18);
        
        if (busy) 
        {
            drawFilledBox(147, 208, 83, 56, 4, 15394538, false);
            
            // Rows 0 and 11 are the first rows of the two groups.
            boolean b = (cursor == 0 || cursor == 11);
            int limit = 22;
            adjustIndex(cursorFlag, 193, 173, limit, b);
            
            drawCellShape(193, 173, 5, unitData, defense, 1, 16777215);
            
            // selected entry
            if (selectedSlot != -1) 
            {
            	
                int defense2 = 0 + (31 & boardCells[selectedSlot]) * 13;
                boolean b2 = cursor == selectedSlot ? true : false;
                // The selected entry is drawn over the cursor entry. The blend between the two is
                // only drawn when they differ.
                drawCellShapeColored(193, 173, 5, unitData, defense2, 2, 16777215, 49139);
                
            	if (!b2)
                    drawBlendedBar(193, 173, 5, unitData, unitData, defense2, defense);
            }
            String string3 = "";
            
            for(int bit = 0; bit < 4; bit++) 
            {
                if ((unitData[0 + terrain * 13 + 7] & 7) == 0 && bit == 0) 
                {
                    string3 = new StringBuffer().append(string3).append(texts[164]).toString();
                } 
                else 
                {
                    if ((unitData[0 + terrain * 13 + 7] & 1 << bit - 1) != 0) 
                    {
                        if (string3 != texts[383]) 
                            string3 = new StringBuffer().append(string3).append(' ').toString();
                        string3 = new StringBuffer().append(string3).append(texts[164 + bit]).toString();
                    }
                }
            }
            drawText(screenGraphics, string3, 188, 212, 2, 2, 1);
            byte specialty;
            // Byte 12 is 1-based into texts 74 and up; 0 means no specialty is shown.
            if ((specialty = unitData[0 + terrain * 13 + 12]) != 0) 
            {
                drawText(screenGraphics, texts[73], 190, 224, 2, 2, 2);
                // underline
                screenGraphics.setColor(16711680);
                screenGraphics.drawLine(160, 231, 218, 231);
                screenGraphics.drawLine(160, 232, 218, 232);
                drawText(screenGraphics, texts[74 + specialty - 1], 190, 236, 2, 2, 2);
            }
        }
        
        // Without the panel, these two small areas are redrawn from the background each frame.
        if (!busy) 
        {
            screenGraphics.setClip(68, 58, 11, 10);
            drawBackground();
            screenGraphics.setClip(68, 276, 11, 10);
            drawBackground();
        }
        
        drawEditCursor(68, 172, 112, 0);
    }
}
