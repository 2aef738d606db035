import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GameCanvas2 extends Canvas implements Runnable , PlayerListener
{
	
    public static final String[] dataFiles = {"/0.pak"};
	private int menuIndex = 0;
 	private static String highScoreNames[] = {
        "SON", "SON", "SON", "SON", "SON"
    };
 	private static int scoreValues[] = {
        10000, 8000, 6000, 4000, 2000
    };
 	private static int highScoreLevels[] = {
        0, 1, 2, 1, 0
    };
 	private static Image backImage;
 	private static String languageCodes[] = {
        "en", "de", "fr", "es", "it"
    };
 	
    public static int canvasHeight = 0;
    public static int canvasWidth = 0;
    public static int screenWidth = canvasWidth;
    public static int baseSpeed = canvasHeight;
    public static int offsetY;
    public static int viewWidth = canvasWidth;
    public static int viewHeight = canvasHeight;
    public static int y3;
    private static int hudY;
    private static int nameRowY;
    public static Graphics graphics;
    public static Image frameImage;
    public static Image hudImages[] = new Image[20];
    public boolean keyStates[] = new boolean[11];
    public String messages[] = new String[2];
    public boolean active = false;
    public static int frameDelay = 18;
    public int frameCounter = 1;
    public int counter2 = 1;
    public static final int dirOrder[] = {
        0, 5, 3, 6, 2, 7, 1, 4
    };
    public MidiPlayer sceneController;
    public int collectCount = 0;
    private int halfWidth = screenWidth >> 1;
    private int bottomLimit = viewHeight * 3 >> 2;
    public String texts[] = new String[95];
    public byte screenState;
    private byte bgGreen;
    private boolean canScrollDown;
    public boolean confirmPending;
    public boolean finished = false;
    public static int playerPos[] = new int[2];
    public int countdown;
    public int elapsed;
    public int bonus;
    public int bottomY;
    public int counter;
    public int attemptsLeft;
    public static boolean disabled = false;
    public boolean endFlag = false;
    public int stageValue0;
    public int stageValue1;
    public int stageValue2;
    public int stageValue3;
    public int stageValue4;
    public int stageValue5;
    private byte mapTileIds[];
    private byte blockTypes[];
    private byte solidFlags[];
    private byte blockedFlags[];
    public int startupCounter;
    public int bonusState[] = new int[25];
    public boolean braking = false;
    private int sceneTable[][][];
    public static final int animTable[][];
    private int mapWidth;
    private int mapRows;
    public int state;
    public int livesRemaining = 0;
    public int difficulty = 0;
    public static int volumes[];
    private byte loadBuffer[];
    private byte mapData[];
    public byte mapTiles[][];
    public byte fadeMode;
    public byte difficulty3 = 9;
    public byte charaType;
    public int lastScore;
    public int actionTimer = 0;
    private byte colorBuffer[] = new byte[4];
    public boolean dirty;
    public int idleTimer;
    public boolean isSpinning = false;
    public static boolean bgmLoaded;
    private int bossRage;
    public int auxTimer;
    private static boolean bonusActive;
    private int fadeStart;
    private int fadeEnd;
    private int fadeDelay;
    private byte settings[] = new byte[4];
    public byte lang = 0;
    public static MIDlet midlet;
    public int frameAccum = 0;
    public int frameIndex = 0;
    public long startTime;
    public int bestScore = Integer.MIN_VALUE;
    public boolean isEndScreen = false;
    public static int cacheCols;
    public static int cacheRows;
    public String messages2[] = {"", ""};
    public boolean bonusRound = false;

    public void playerUpdate(Player player, String event, Object eventData)
    {
		if (event == PlayerListener.END_OF_MEDIA) {
            // When these tracks finish, the renderer is updated to leave the scene they
            // accompanied.
            switch (this.sceneController.currentTrack) {
                case 7:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    this.updateRenderer(false);
                    return;
                default:
                    return;
            }
        }
    }
	
	public final void clearActionFlags()
    {
        for(int i = 0; i < keyStates.length;)
        {
            keyStates[i] = false;
            i++;
        }
	}

    public final void initGame()
        throws Exception
    {
        loadSettings();
        loadLanguage();
        loadDifficulty();
        loadHighScores();
        sceneController = new MidiPlayer(this);
        sceneController.tracks = musicNames;
        sceneController.setSoundFlags(settings[1]);
        braking = true;
        refreshScreen(true);
        state = 1;
        dirty = true;
        idleTimer = 10;
        startupCounter = 0;
	}
	
	public void paint(Graphics g){}
	
    public void run(){}

    public final void resetFrameTimer()
    {
        bestScore = Integer.MIN_VALUE;
        // Realigns the frame index to elapsed wall time so frames missed while paused are not
        // replayed.
        frameIndex = (int) ((System.currentTimeMillis() - startTime) / frameDelay);
    }
	
    public final void saveSettings()
    {
        saveRecord(settings, "config");
    }
	
    private void loadSettings()
    {
        // A null record means first run; defaults are then written back so later loads succeed.
        settings = loadRecord("config");
        if (settings == null)
        {
            settings = new byte[4];
            settings[0] = 1;
            settings[1] = 1;
            settings[2] = 3;
            saveSettings();
        }
    }

    public final void saveDifficulty()
    {
        byte buffer[] = new byte[10];
        buffer[0] = fadeMode;
		buffer[1] = difficulty3;
		buffer[2] = charaType;
        for (int i = 0; i < 4; i++) {
            // Byte i holds bits 8*i..8*i+7 of lastScore, lowest byte first; e.g. 0x00012C05 is
            // stored as 05 2C 01 00.
            buffer[3 + i] = (byte) (lastScore >> ((i << 3) & 0xff));
        }
		buffer[7] = (byte) collectCount;
        saveRecord(buffer, "savedGameD");
	}
	
    private void loadDifficulty()
    {
        try
        {
            byte buffer[] = loadRecord("savedGameD");
            // the first three stored bytes are reset before they are read
            buffer[1] = 0;
            buffer[0] = 0;
			buffer[2] = 3;
            fadeMode = buffer[0];
            difficulty3 = buffer[1];
            charaType = buffer[2];
            int score = 0;
            for (int i = 0; i < 4; i++) {
                    // Masking with 0xff keeps a byte such as 0x9C from sign-extending to
                    // 0xFFFFFF9C and clobbering the higher bytes already assembled.
                    score |= (buffer[3 + i] & 0xff) << (i << 3);
            }
            lastScore = score;
            // collectCount comes back as a signed byte, so counts above 127 read back negative.
            collectCount = buffer[7];
        }
        catch (Exception ex)
        {
            saveDifficulty();
        }
    }

	// each of the 5 entries takes 11 bytes: level, 3 two-byte chars, 4-byte score
	private void saveHighScores()
    {
        byte leaderboard[] = new byte[55];
        for (int i = 0; i < 5; i++) {
            leaderboard[0 + i * 11] = (byte) highScoreLevels[i];
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 2; k++) {
                    // Each name character is split into its low byte (k = 0) and high byte (k =
                    // 1); names must be at least three characters or charAt throws.
                    leaderboard[1 + j * 2 + k + i * 11] = (byte) (highScoreNames[i].charAt(j) >> ((k * 8) % 256));
                }
            }
            for (int k = 0; k < 4; k++) {
                leaderboard[7 + k + i * 11] = (byte) (scoreValues[i] >> ((k * 8) % 256));
            }
        }
        saveRecord(leaderboard, "highscore");
    }

    private void loadHighScores()
    {
        try
        {
            byte leaderboard[] = loadRecord("highscore");
            for (int i = 0; i < 5; i++) {
                highScoreLevels[i] = leaderboard[0 + i * 11];
                char name[] = new char[3];
                for (int j = 0; j < 3; j++) {
                    char teste = 0;
                    for (int k = 0; k < 2; k++) {
                        // The bytes are not masked, so a byte of 0x80 or more sign-extends and
                        // sets the high bits of the char; plain ASCII names round-trip unchanged.
                        teste |= leaderboard[1 + j * 2 + k + i * 11] << ((k * 8));
                    }
                    name[j] = teste;
                }
                highScoreNames[i] = new String(name);
                int score = 0;
                for (int k = 0; k < 4; k++) {
                    // Same little-endian layout as the save loop; e.g. bytes 10 27 00 00 give
                    // 0x2710 = 10000.
                    score |= (leaderboard[7 + k + i * 11] & 0xff) << ((k * 8));
                }
                scoreValues[i] = score;
            }
        }
        catch (Exception ex)
        {
            saveHighScores();
        }
	}

	private void updateSoftKeyLabels()
    {
        if (state == 1)
        {
            if (screenState == 23)
            {
                messages[0] = texts[58];
                messages[1] = "";
            } else if (screenState == 3 || screenState == 4)
            {
                messages[0] = (settings[1] != 0? texts[71] : texts[70]);
                if (screenState == 4)
                {
                    messages[1] = texts[61];
                } else
                {
                    messages[1] = texts[59];
                }
            } else if (screenState == 14)
            {
                messages[1] = texts[61];
                messages[0] = "";
            } else if (screenState == 15)
            {
                messages[0] = texts[58];
                messages[1] = texts[59];
            } else if (screenState == 24){
				messages[0] = texts[66];
                messages[1] = texts[67];
            } else
            {
                return;
            }
        } else
        {
            // In these play states the left label is blank; otherwise it shows the sound toggle,
            // texts[71] when sound is on and texts[70] when off.
            if (state == 6 || state == 4 || state == 2 || state == 3 || state == 9 || state == 7)
            {
                messages[0] = "";
            } else
            {
                messages[0] = (settings[1] != 0? texts[71] : texts[70]);
            }
            if (state == 2)
            {
                // Once no attempts remain, or endFlag is set, the right label is cleared and the
                // redraw window restarted so the blank label gets painted.
                if (((attemptsLeft <= 0 && disabled) || endFlag))
                {
                    messages[1] = "";
                    dirty = true;
                    idleTimer = 10;
                    return;
                }
                messages[1] = texts[62];
            } else
                if (state == 10)
                {
                    messages[1] = texts[63];
                } else
                    if (state == 6)
                    {
                        messages[1] = texts[68];
                    } else
                        if (state == 4)
                        {
                            messages[1] = "";
                        } else
                            if (state == 9)
                            {
                                messages[1] = texts[58];
                            } else
                            {
                                return;
                            }
        }
    }

    public final boolean handleSoftKey()
    {
        try
        {
            // While a confirm is pending and the right label is texts[62], any soft key press
            // resumes the game instead of being dispatched normally.
            if (confirmPending && messages[1].equals(texts[62]))
            {
                resumeGame();
                return true;
            }
            confirmPending = false;
            int key = -1;
			// The left soft key (keyStates[5]) is checked first and wins when both are down; the
			// handled flag is cleared so one press acts once.
			if (keyStates[5])
            {
                if (screenState == 28 && state == 1)
                {
                    return false;
                }
                key = 0;
                keyStates[5] = false;
            } else if (keyStates[6])
            {
                if (state == 1 && screenState != 15)
                {
                    return false;
                }
                key = 1;
                keyStates[6] = false;
            }
            if (key == -1)
            {
                return false;
            }
            // Actions are chosen by comparing the current label text, so two labels with equal
            // strings take the first matching branch.
            if (messages[key].equals(texts[61]))
            {
                if (finished)
                {
                    resetState(false);
                    return true;
                }
                changePhase(3);
                return true;
            }
            if (messages[key].equals(texts[62]))
            {
                state = 10;
                dirty = true;
                idleTimer = 10;
                actionTimer = 0;
                sceneController.suspend();
                return true;
            }
            if (messages[key].equals(texts[63]))
            {
                saveSettings();
                state = 2;
                braking = true;
                dirty = true;
                idleTimer = 10;
                isSpinning = true;
                bgmLoaded = true;
                if (isEndScreen)
                {
                    isEndScreen = false;
                    startEnding();
                } else
                {
                    updateRenderer(false);
                }
                resetFrameTimer();
                return true;
            }
			if (messages[key].equals(texts[68]))
            {
                changePhase(3);
                return true;
            }
            if (messages[key].equals(texts[70]))
            {
                // colorBuffer[1] holds the sound setting saved when sound was turned off; a stored
                // 0 is forced to 1 so turning sound on always enables it.
                settings[1] = colorBuffer[1];
                if (settings[1] == 0)
                {
                    settings[1] = 1;
                }
                saveSettings();
                sceneController.setSoundFlags(1);
                sceneController.playTrack((state == 1? 9 : 19), 1, true);
                dirty = true;
                idleTimer = 10;
                return true;
            }
            if (messages[key].equals(texts[71]))
            {
                // The current value is remembered before zeroing so the next sound-on press can
                // restore it.
                colorBuffer[1] = settings[1];
                settings[1] = 0;
                saveSettings();
                sceneController.setSoundFlags(0);
                dirty = true;
                idleTimer = 10;
                return true;
            }
			if (messages[key].equals(texts[59]))
            {
                if (screenState == 15)
                {
                    midlet.notifyDestroyed();
                    return true;
                }
                screenState = 14;
                bgGreen = 1;
                setHelpText(3);
                return true;
            }
            if (messages[key].equals(texts[58]))
            {
                if (screenState == 15)
                {
                    openPlatformUrl();
                }
                return false;
            }
            // This branch is never reached because the identical test above always returns first.
            if (messages[key].equals(texts[58]))
            {
                saveHighScore();
                return false;
            }
			// The texts[66] action is only active for lang 2 and 4.
			if ((lang == 2 || lang == 4) &&
					messages[key].equals(texts[66]))
            {
                openPlatformUrl();
                return false;
            }
        }
        catch (Exception ex)
        {
            confirmPending = false;
        }
        return false;
    }
	
    public static void openPlatformUrl()
    {
        boolean requested = true;
        try
        {
            midlet.platformRequest(PlatformMIDlet.linkUrl);
        }
        catch (Throwable ex)
        {
            requested = false;
        }
        // The MIDlet only exits when platformRequest did not throw.
        if (requested)
        {
            midlet.notifyDestroyed();
        }
    }

    public final void resumeGame()
    {
        if (state == 2)
        {
            state = 10;
            dirty = true;
            idleTimer = 10;
            actionTimer = 0;
            confirmPending = false;
            if (sceneController.currentTrack == 14 && MidiPlayer.isActive())
            {
                isEndScreen = true;
            }
        } else
        {
            braking = true;
        }
        sceneController.suspend();
    }

    public final void moveSelection(boolean right)
    {
        for (int i = 0; i < 6; i++)
        {
            // Steps the selection up to six times until it lands on an entry whose
            // animTable[..][0] is zero; the index wraps between 0 and 6, and difficulty is reset
            // along with it.
            if (right && livesRemaining < animTable.length)
            {
                livesRemaining++;
                // With difficulty 3, index 6 is not selectable and wraps straight to 0.
                if (livesRemaining == 6 && difficulty == 3 || livesRemaining > 6)
                {
                    livesRemaining = 0;
                    difficulty = 0;
                }
            } else if (livesRemaining >= 0)
            {
                livesRemaining--;
                if (livesRemaining < 0)
                {
                    livesRemaining = 6;
                    difficulty = 2;
                }
            }
            if (isZero(animTable[livesRemaining][0]))
                return;
        }

    }
	
    private static boolean isZero(int value)
    {
        if (value == 0)
		return true;
		
		else return false;
    }
	
    public final void updateTimers()
    {
        if (dirty)
        {
            updateSoftKeyLabels();
            // Labels are refreshed every tick for up to idleTimer more ticks after a change, so a
            // value of 10 keeps repainting them for about ten updates.
            if (idleTimer > 0)
            {
                idleTimer--;
                return;
            }
            idleTimer = 0;
            dirty = false;
        }
    }

    public void sizeChanged(int width, int height)
    {
        canvasWidth = width;
        canvasHeight = height;
		menuIndex += 1;
		screenWidth = canvasWidth;
        viewWidth = canvasWidth;
        // The view keeps a 4:3 shape from the width, then is capped at 480 by 336; e.g. width 240
        // gives a 240 by 180 view.
        viewHeight =(viewWidth * 3 >> 2);
        viewWidth = Math.min(viewWidth, 480);
        viewHeight = Math.min(viewHeight, 336);
        // Two extra columns and rows cover partial tiles at both edges while scrolling; a 240 by
        // 180 view gives 17 by 13 cached tiles of 16 pixels.
        cacheCols = (viewWidth / 16) + 2;
        cacheRows = (viewHeight / 16 + 2);
        fadeStart = -viewWidth * 2 * 4 / 4;
        fadeEnd = viewWidth * 2 * 4 / 4;
        fadeDelay = viewHeight * 4 * 4 / 4;
        // Vertical margin that centres the view in the canvas.
        y3 = (canvasHeight - viewHeight) >> 1;
        baseSpeed = viewHeight + 72;
        offsetY = canvasHeight - baseSpeed >> 1;
        nameRowY = y3 + (viewHeight >> 1);
        hudY = viewWidth >> 1;
        bottomLimit =(viewHeight * 3 >> 2);
        halfWidth = screenWidth >> 1;
        // The tile cache is rebuilt at the new size, so its previous contents are discarded.
        sceneTable = new int[cacheCols][cacheRows][3];
        System.gc();
    }

    public final void refreshSoftKeys()
    {
        drawSoftKeys(false);
    }

    public final void drawSoftKeys(boolean mass_redraw)
    {
		Font softkey = graphics.getFont();
        int textHeight = softkey.getHeight();
        // Labels are repainted on a text change, outside state 2, or on a forced redraw; the
        // change test compares references, not string contents.
        if (messages[0] != null && (messages[0] != messages2[0] || state != 2 || mass_redraw))
        {
            drawTextBox(messages[0], screenWidth >> 2, canvasHeight - textHeight, 17, true);
            messages2[0] = messages[0];
        }
        if (messages[1] != null && (messages[1] != messages2[1] || state != 2 || mass_redraw))
        {
            drawTextBox(messages[1], screenWidth * 3 >> 2, canvasHeight - textHeight, 17, true);
            messages2[1] = messages[1];
        }
    }

    public final void drawGameOverText()
    {
        if ((attemptsLeft <= 0 && disabled) || (bonusActive && bonus == 59 && bottomY == 9))
        {
            // The two halves slide in from opposite sides as counter grows, and current is clamped
            // to 112 once they would pass each other.
            int left = 112 - ((screenWidth >> 1) - 64 - 9);
            int right = (screenWidth >> 1) + 9 + 112;
            int current = (660 - counter) * 6;
            if (120 - current < 8)
            {
                current = 112;
            }

            // settings[2] == 0 draws the image banner; any other value draws the text version.
            if (settings[2] == 0)
			{
                if (bonus == 59 && bottomY == 9)
				{
                    drawRegion(graphics, hudImages[15], 0, 0, 64, 16, dirOrder[0], current - left, viewHeight
                        >> 1, 20, true);
                    drawRegion(graphics, hudImages[15], 0, 16, 64, 16, dirOrder[0], right - current, viewHeight
                        >> 1, 20, true);
                } else {
                    drawRegion(graphics, hudImages[14], 0, 0, 64, 16, dirOrder[0], current - left, viewHeight
                        >> 1, 20, true);
                    drawRegion(graphics, hudImages[14], 0, 16, 64, 16, dirOrder[0], right - current, viewHeight
                        >> 1, 20, true);
                }
            } else {
                             drawMenuItem((bonus == 59 && bottomY == 9 ? texts[114] : texts[115]), 1, 0, false);
                          }
		 
        }
	}

    private void decodeTileFlags()
    {
        // loadBuffer holds two bytes per tile; the even byte carries the flag bits decoded here
        // and the odd byte the tile index low bits.
        mapTileIds = new byte[loadBuffer.length >> 1];
        blockTypes = new byte[loadBuffer.length >> 1];
        solidFlags = new byte[loadBuffer.length >> 1];
        blockedFlags = new byte[loadBuffer.length >> 1];
        for (int i = 0; i < loadBuffer.length >> 1; i++)
        {
            int x = loadBuffer[i << 1] & 255;
            solidFlags[i] = 0;
            blockedFlags[i] = 0;
			byte test2 = (byte) (x << 6);
            int test3 = Math.abs(test2 >> 6);
            // Bits 5..7 are a class value: values 0 and 1 mark the tile blocked, even values mark
            // it solid.
            if (x >> 5 <= 1)
            {
                blockedFlags[i] = 1;
            }
            if ((x >> 5) % 2 == 0)
            {
                solidFlags[i] = 1;
            }
            // Bits 3..4 give the block type, which later selects the draw flip.
            blockTypes[i] = (byte) (x >> 3 & 3);
            mapTileIds[i] = 0;
            if ((x & 1) == 1)
            {
                mapTileIds[i] = 1;
            }
            // Bit 0 set gives id 1 and low bits 10 give id 2; together these form the high part of
            // the tile number used in updateTileCache.
            if ((x & 3) == 2)
            {
                mapTileIds[i] = 2;
            }
        }

    }

    public final void drawPlayerHead()
    {
        int consts[][] = {
            {
                0, 0, 64, 64
            }, {
                0, 65, 64, 64
            }, {
                0, 129, 64, 64
            }, {
                0, 192, 36, 48
            }
        };
        if (countdown >= 50 && bonusState[5] == 0) {
            int flip = dirOrder[0];
            // Frames cycle through four steps every two ticks; step 3 reuses frame 1 drawn
            // flipped, giving a 0,1,2,1 sequence.
            int idx = (frameCounter >> 1) & 3;
            if (idx == 3) {
                flip = dirOrder[4];
                idx = 1;
            }
            drawSpriteAt(47, consts[idx][0], consts[idx][1], consts[idx][2], consts[idx][3], flip, bonusState[2], bonusState[3]);
        }
    }

    public final void updateCollectible()
    {
        if (countdown >= 50)
        {
            // The previous position is set equal to the current one, so the collision test treats
            // the item as stationary.
            bonusState[6] = bonusState[2];
            bonusState[7] = bonusState[3];
            if (bonusState[5] == 0)
            {
                int ret;
                if ((ret = collideRect(getPlayerX(), getPlayerY() - 12, playerPos[0], playerPos[1] - 12, 12, 12, bonusState[2], bonusState[3], bonusState[6], bonusState[7], 32, 32)) >= 0)
                {
                    bonusState[5] = 1;
                    bonusState[0] = -1;
                    bonusState[11] = frameCounter;
                    collectCount++;
                    bonusRound = true;
                }
            } else
            {
                bonusState[10] = frameCounter - bonusState[11];
                // The time since collection is capped at 5 ticks.
                if (bonusState[10] > 5)
                {
                    bonusState[10] = 5;
                }
            }
		}
	}

    public final void drawBackgroundTiles(boolean drawTransparent)
    {
        int offsetX = toCanvasX(volumes[0] & 15);
        int offsetY = toCanvasX(volumes[1] & 15);
        int xPos = (-16 - offsetX);
        for (int i = 0; i < cacheCols; i++)
        {
            xPos += 16;
            // Columns beyond the map width are skipped.
            if (mapWidth << 4 > (volumes[0] >> 4) + i)
            {
                int yPos = (-16 - offsetY);
                for (int j = 0; j < cacheRows; j++)
                {
                    yPos += 16;

                    int flip = sceneTable[i][j][1];
                    int tile = sceneTable[i][j][0];

                    // Only cache entries marked as overlay (flag 2 == 1) are drawn here, and
                    // nothing at all when drawTransparent is true.
                    if (sceneTable[i][j][2] == 1 && tile != 0 && !drawTransparent)
                    {
                        drawRegion(graphics, frameImage, (tile & 15) * 16, (tile >> 4) * 16, 16, 16, dirOrder[flip], xPos, yPos, 20, true);
                    }
                }

            }
        }

    }
	
    public final void updateTileCache()
    {
	    int counter4 = 0;
        int addr = 0;
        int mx = volumes[0] >> 4;
        int my = volumes[1] >> 4;
        int xx = mx;
        int offsetX = toCanvasX(volumes[0] & 15);
        int offsetY = toCanvasX(volumes[1] & 15);
        int j = (-16 - offsetX);
        for (int i = 0; i < cacheCols; i++)
        {
            j += 16;
			int yy = my;
            int k = (-16 - offsetY);
            for (int idx = 0; idx < cacheRows; idx++)
            {
                k += 16;
				int idx1 = xx >> 4;
                // Rows wrap vertically with the map, columns do not; an out-of-range column throws
                // and is treated as the empty tile 0.
                int idx2 = (yy >> 4) % mapRows;
                try
                {
                    // Each map block holds 16 by 16 tiles of two bytes, 512 bytes per block; the
                    // +1 picks the tile index byte of the pair.
                    addr = (mapTiles[idx2][idx1] << 9) + ((((yy & 15) << 4) + (xx & 15)) << 1) + 1;
                    counter4 = (loadBuffer[addr] & 255) + (mapTileIds[addr >> 1] << 8);
                }
                catch (Exception ex)
                {
                    counter4 = 0;
                }
                yy++;
				// If the lookup threw, addr keeps the previous tile's value, so this reuses that
				// tile's block type.
				byte b = blockTypes[addr >> 1];
				int flag = 0;
                switch (b)
                {
                    case 1:
                        flag = 4;
                        break;

                    case 2:
                        flag = 6;
                        break;

                    case 3:
                        flag = 2;
                        break;
                }
                sceneTable[i][idx][0] = counter4;
                // Empty tiles keep their earlier flip and overlay entries, since only the tile
                // number is reset.
                if (counter4 == 0)
                    continue;
                sceneTable[i][idx][1] = flag;
                sceneTable[i][idx][2] = 0;
                // Nonzero mapData tiles are deferred to drawBackgroundTiles; value 2 also fills a
                // solid colour behind them now.
                if (mapData[counter4] != 0)
                {
                    sceneTable[i][idx][2] = 1;
                    if (mapData[counter4] == 2)
                    {
                        graphics.setColor(0x2222);
                        graphics.fillRect(j, k + y3, 16, 16);
                    }
                    continue;
                }
                drawRegion(graphics, frameImage, (counter4 & 15) * 16, (counter4 >> 4) * 16, 16, 16, dirOrder[flag], j, k, 20, true);
            }

            xx++;
        }
    }
		
	  public final void addScore(int i, boolean flag) {
        // An extra attempt is granted whenever the score crosses a multiple of 50000, detected by
        // the remainder wrapping; e.g. 49900 plus 200 gives 49900 > 100. No grants happen from
        // 99950000 up.
        if(99950000 > this.elapsed && this.elapsed % 50000 > (i + this.elapsed) % 50000)
		{
            this.attemptsLeft++;
            if(flag)
			{
				this.sceneController.playTrack(7, 1, false);
            }
        }
        this.elapsed += i;
        // The score is capped at eight digits.
        if(this.elapsed > 99999999) {
            this.elapsed = 99999999;
        }
    }
	
    private void drawTextBox(String txt, int x, int y, int mode, boolean bDrawText)
    {
        int h = graphics.getFont().getHeight();
        if (txt.length() == 0) {
            return;
        }
        int w = (graphics.getFont().stringWidth(txt) + 5);
        int boxX = x;
        // Mode bit 1 centres the box on x; the width includes 5 pixels of padding.
        if ((mode & 1) == 1) {
            boxX = x - w / 2;
        }
        drawStripes(boxX, y, w, h);
        if (bDrawText) {
            drawOutlinedString(txt, x + 1, y, 16777215, 255, mode);
        }
    }

    public final void redrawAll()
    {
        drawHud(false);
    }
	
}
