/*
 * Runs the frame loop and draws every screen of a MIDP game on top of GameCanvas2, using that
 * class's static fields and helpers throughout. run() calls updateTick once per frame and repaints
 * only when the measured paint cost fits the frame schedule; paint() stores the Graphics in
 * GameCanvas2.graphics and dispatches on state. In the play state, level objects live as int rows
 * in objectMap. Each pass points the shared field bonusState at one active row, and a per-type
 * update or draw method reads and writes that row's slots (1 type, 2 and 3 position, higher slots
 * type-specific) and the player record state2, whose slots 0 and 1 hold x and y shifted left by 8
 * bits. Update methods run inside updateTick before the paint, and each draw method reads the
 * slots its matching update method left in the row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends GameCanvas2 {
    /**
     * Time of the last accepted name-entry step. State 9 in updateTick compares against it so that
     * handleNameInput runs at most once per 250 ms.
     */
    public long lastActionTime;
    /**
     * Number of consecutive loop iterations whose paint was skipped. run() resets it to 0 on start
     * and after each paint, and forces a paint once it exceeds 7.
     */
    public static int frameSkipCount;

    public GameCanvas(MIDlet midlet, int mode) {
        super(midlet, mode);
    }

    // Draws the active objects that belong behind (false) or in front of (true) the player.
    private void drawObjectLayer(boolean frontPass) {
        // Walks objectMap from the last row down and counts rows whose slot 24 is 1, stopping once
        // lapCount of them have been seen. For example, with active rows 2, 5 and 9 and lapCount
        // 2, only rows 9 and 5 are visited. updateActiveObjects uses the same limit, walking
        // upward.
        int activeSeen = 0;
        for (int index = super.objectMap.length - 1; index >= 0 && activeSeen < super.lapCount; index--) {
            if (super.objectMap[index][24] == 1) {
                ++activeSeen;
                int type = super.objectMap[index][1];
                // Types 45, 26 and 10 belong to the front pass, and type 88 does too when slot 4
                // equals 127. All other types are back-pass objects. Because the test is frontPass
                // == isFront, each active row is drawn in exactly one of the two passes.
                boolean isFront = type == 45 || type == 26 || type == 10 || type == 88 && super.objectMap[index][4] == 127;
                if (frontPass == isFront) {
                    // bonusState is pointed at the row itself, not at a copy, so the draw methods
                    // read the same slots the update methods wrote. Any write they make lands in
                    // objectMap.
                    super.bonusState = super.objectMap[index];
                    this.drawObjectByType(super.bonusState[1]);
                }
            }
        }
    }

    /**
     * Draws one frame of the level in a fixed order: background, tile cache, back objects, object
     * update hook, player, effects, foreground tiles, front objects. When disabled is set, the
     * player is moved from before the effects to after the front objects, so it ends up on top of
     * everything in the view.
     */
    private void drawLevelView() {
        if (GameCanvas2.viewWidth < GameCanvas2.canvasWidth) {
            // Centres a narrow view on a wider canvas. For example, canvasWidth 240 and viewWidth
            // 176 give an offset of (240 - 176) >> 1 = 32. The translation must be undone by the
            // matching block below before the untranslated text and HUD are drawn.
            int offset = GameCanvas2.canvasWidth - GameCanvas2.viewWidth >> 1;
            GameCanvas2.graphics.translate(offset, 0);
        }
        // Clips all level drawing to the view rectangle that starts below the top band, so sprites
        // near the edges cannot spill into the bands.
        GameCanvas2.graphics.setClip(0, GameCanvas2.bandHeight, GameCanvas2.viewWidth, GameCanvas2.viewHeight);
        // audioVolumes[0] and [1] act as the camera origin here. inView subtracts the same two
        // values from world coordinates.
        SpriteDrawer.drawBackground(GameCanvas2.graphics, GameCanvas2.audioVolumes[0], GameCanvas2.audioVolumes[1], true);
        this.updateTileCache();
        this.drawObjectLayer(false);
        this.updateObjects();
        if (!GameCanvas2.disabled) {
            this.drawPlayer();
        }
        this.drawEffects();
        // The foreground tile pass takes true only in moveMode 1 or 5.
        this.drawBackgroundTiles(super.moveMode == 1 || super.moveMode == 5);
        this.drawObjectLayer(true);
        if (GameCanvas2.disabled) {
            this.drawPlayer();
        }
        // Reverses the centring translation with the same offset, negated. Without this,
        // drawGameOverText and every later paint would be shifted.
        if (GameCanvas2.viewWidth < GameCanvas2.canvasWidth) {
            int offset = -(GameCanvas2.canvasWidth - GameCanvas2.viewWidth >> 1);
            GameCanvas2.graphics.translate(offset, 0);
        }
        this.drawGameOverText();
        // Restores a full-canvas clip so that the HUD, transitions and soft keys drawn after this
        // method in paintState are not cut to the view.
        GameCanvas2.graphics.setClip(0, 0, GameCanvas2.canvasWidth, GameCanvas2.canvasHeight);
    }

    private void paintState() {
        // Each state draws its own screen. Values without a case (for example 5 and 8) draw
        // nothing here but still reach the HUD, spinner and soft-key checks after the switch.
        switch (super.state) {
            case 1: {
                this.paintScreen();
                break;
            }
            case 2: {
                // braking or endFlag forces a full-screen redraw: stripes over the whole canvas,
                // the timer icon, side stripes when the view is narrower than the canvas, and the
                // HUD marked dirty. braking is cleared here, so it causes one full redraw per
                // setting. endFlag is not cleared, so the redraw repeats on every paint while it
                // stays set.
                if (super.braking || super.endFlag) {
                    this.drawStripes(0, 0, GameCanvas2.canvasWidth, GameCanvas2.canvasHeight);
                    GameCanvas2.drawTimerIcon();
                    if (GameCanvas2.viewWidth < GameCanvas2.canvasWidth && super.braking) {
                        int half = GameCanvas2.canvasWidth - GameCanvas2.viewWidth >> 1;
                        this.drawStripes(0, GameCanvas2.bandHeight, half, GameCanvas2.viewHeight);
                        this.drawStripes(GameCanvas2.canvasWidth - half, GameCanvas2.bandHeight, half, GameCanvas2.viewHeight);
                    }
                    GameCanvas2.hudStatusDirty = true;
                    GameCanvas2.bgmLoaded = true;
                    GameCanvas2.hudScoreDirty = true;
                    super.braking = false;
                }
                // Redraws the surrounding screen parts only every fifth frame, or on every frame
                // while endFlag is set. frameCounter is incremented after drawLevelView, so this
                // test sees the value from before this frame's increment.
                if (super.frameCounter % 5 == 0 || super.endFlag) {
                    if (super.active) {
                        super.active = true;
                        GameCanvas2.bgmLoaded = true;
                        this.drawStripes(0, GameCanvas2.bandHeight + GameCanvas2.viewHeight, GameCanvas2.screenWidth, GameCanvas2.bandHeight);
                    }
                    this.redrawAll();
                }
                this.drawLevelView();
                ++super.frameCounter;
                break;
            }
            case 3: {
                this.drawBands();
                GameCanvas2.graphics.setColor(0);
                GameCanvas2.graphics.fillRect(0, GameCanvas2.bandHeight, GameCanvas2.screenWidth, GameCanvas2.viewHeight);
                // cameraTarget is overwritten here as the horizontal anchor for the selection
                // screen: half of screenWidth plus the width of the sprite chosen through
                // stepSizes[livesRemaining]. For example, a screen width of 240 and a sprite width
                // of 80 give (240 + 80) >> 1 = 160.
                super.cameraTarget = GameCanvas2.screenWidth + GameCanvas2.textSpriteRects[GameCanvas2.stepSizes[super.livesRemaining]][2] >> 1;
                // The y positions of the six sprites drawn below, used in order: ys[0] for the
                // heading, ys[1] to ys[4] for the middle lines, and ys[5] for the sprite picked by
                // livesRemaining.
                int[] ys = new int[]{82, 100, 108, 116, 100, 84};
                GameCanvas2.drawRegion(GameCanvas2.graphics, GameCanvas2.hudImages[12], GameCanvas2.textSpriteRects[10][0], GameCanvas2.textSpriteRects[10][1], GameCanvas2.textSpriteRects[10][2], GameCanvas2.textSpriteRects[10][3], GameCanvas2.dirOrder[0], super.cameraTarget - GameCanvas2.textSpriteRects[10][2] - 1, ys[0], 20, false);
                // With livesRemaining 6, only rect 3 is shown in place of the difficulty lines.
                // This matches updateTick, which forces difficulty to 0 in that case.
                if (super.livesRemaining == 6) {
                    GameCanvas2.drawRegion(GameCanvas2.graphics, GameCanvas2.hudImages[12], GameCanvas2.textSpriteRects[3][0], GameCanvas2.textSpriteRects[3][1], GameCanvas2.textSpriteRects[3][2], GameCanvas2.textSpriteRects[3][3], GameCanvas2.dirOrder[0], super.cameraTarget - 48, ys[1], 20, false);
                } else {
                    // textSpriteRects[4 + difficulty] picks one of rects 4, 5 or 6 for difficulty
                    // 0, 1 or 2.
                    GameCanvas2.drawRegion(GameCanvas2.graphics, GameCanvas2.hudImages[12], GameCanvas2.textSpriteRects[4 + super.difficulty][0], GameCanvas2.textSpriteRects[4 + super.difficulty][1], GameCanvas2.textSpriteRects[4 + super.difficulty][2], GameCanvas2.textSpriteRects[4 + super.difficulty][3], GameCanvas2.dirOrder[0], super.cameraTarget - GameCanvas2.textSpriteRects[10][2] + 25, ys[2], 20, false);
                    GameCanvas2.drawRegion(GameCanvas2.graphics, GameCanvas2.hudImages[12], GameCanvas2.textSpriteRects[8][0], GameCanvas2.textSpriteRects[8][1], GameCanvas2.textSpriteRects[8][2], GameCanvas2.textSpriteRects[8][3], GameCanvas2.dirOrder[0], super.cameraTarget - GameCanvas2.textSpriteRects[10][2] + 1, ys[3], 20, false);
                    GameCanvas2.drawRegion(GameCanvas2.graphics, GameCanvas2.hudImages[12], GameCanvas2.textSpriteRects[3][0], GameCanvas2.textSpriteRects[3][1], GameCanvas2.textSpriteRects[3][2], GameCanvas2.textSpriteRects[3][3], GameCanvas2.dirOrder[0], super.cameraTarget - (GameCanvas2.textSpriteRects[10][2] >> 1), ys[4], 24, false);
                }
                GameCanvas2.drawRegion(GameCanvas2.graphics, GameCanvas2.hudImages[12], GameCanvas2.textSpriteRects[GameCanvas2.stepSizes[super.livesRemaining]][0], GameCanvas2.textSpriteRects[GameCanvas2.stepSizes[super.livesRemaining]][1], GameCanvas2.textSpriteRects[GameCanvas2.stepSizes[super.livesRemaining]][2], GameCanvas2.textSpriteRects[GameCanvas2.stepSizes[super.livesRemaining]][3], GameCanvas2.dirOrder[0], super.cameraTarget, ys[5], 24, false);
                // In MIDP anchors, 20 is TOP|LEFT and 24 is TOP|RIGHT. hudImages[4] therefore
                // starts 10 px before the right edge, and hudImages[5] ends 10 px from the left
                // edge. Both sit at the vertical middle of the menu area.
                GameCanvas2.graphics.drawImage(GameCanvas2.hudImages[4], GameCanvas2.screenWidth - 10, GameCanvas2.offsetY + (GameCanvas2.menuAreaHeight >> 1), 20);
                GameCanvas2.graphics.drawImage(GameCanvas2.hudImages[5], 10, GameCanvas2.offsetY + (GameCanvas2.menuAreaHeight >> 1), 24);
                break;
            }
            case 4: {
                // A blank view: bands, the timer icon and a black view rectangle. braking is
                // cleared so the state-2 full redraw is not triggered by a leftover flag.
                this.drawBands();
                GameCanvas2.drawTimerIcon();
                super.braking = false;
                GameCanvas2.bgmLoaded = true;
                GameCanvas2.graphics.setColor(0);
                GameCanvas2.graphics.fillRect(0, GameCanvas2.bandHeight, GameCanvas2.screenWidth, GameCanvas2.viewHeight);
                break;
            }
            case 6: {
                super.statusLines[0] = "";
                this.drawBands();
                ++super.frameCounter;
                this.drawContinueScreen();
                break;
            }
            case 7: {
                ++super.frameCounter;
                this.drawTitleScreen();
                break;
            }
            case 9: {
                this.drawNameEntry();
                break;
            }
            case 10: 
            case 11: {
                // Draws the level frozen behind a two-item menu. Black fills on every second row
                // give a line-screen dimming. For example, a viewHeight of 160 gives 80 one-pixel
                // rows starting at bandHeight.
                this.drawStripes(0, 0, GameCanvas2.canvasWidth, GameCanvas2.canvasHeight);
                this.drawLevelView();
                GameCanvas2.graphics.setColor(0);
                for (int i = 0; i < GameCanvas2.viewHeight; i += 2) {
                    GameCanvas2.graphics.fillRect(0, i + GameCanvas2.bandHeight, GameCanvas2.screenWidth, 1);
                }
                // State 11 and state 10 share this layout but use different text entries.
                // actionTimer, which is 0 or 1, marks the highlighted item and is toggled in
                // updateTick.
                if (super.state == 11) {
                    this.drawTitle(super.texts[87], false);
                    this.drawMenuItem(super.texts[26], 2, 0, super.actionTimer == 0);
                    this.drawMenuItem(super.texts[27], 2, 1, super.actionTimer == 1);
                } else {
                    this.drawTitle(super.texts[62], false);
                    this.drawMenuItem(super.texts[72], 2, 0, super.actionTimer == 0);
                    this.drawMenuItem(super.texts[73], 2, 1, super.actionTimer == 1);
                }
                // Sets braking so the next play-state paint repaints the whole screen over the
                // menu.
                super.braking = true;
                break;
            }
        }
        // Only the play state (2) and the blank state (4) get the HUD and transition wipes.
        if (super.state == 4 || super.state == 2) {
            this.drawHalfBar();
        }
        // isSpinning is a one-shot request: the timer icon is drawn on the next paint and the flag
        // is cleared. updateTick sets it when a menu returns to play.
        if (super.isSpinning) {
            GameCanvas2.drawTimerIcon();
            super.isSpinning = false;
        }
        // Outside the play state, soft keys refresh on every paint. In state 2 the test sees
        // frameCounter after its increment, so the refresh lands one frame after the redrawAll
        // frame. For example, the frame entering with 9 refreshes soft keys, and the frame
        // entering with 10 redraws the surroundings.
        if (super.state != 2 || super.frameCounter % 5 == 0) {
            this.refreshSoftKeys();
        }
    }

    private void drawHalfBar() {
        int i;
        // Reveal wipe: ten 24-px columns, 240 px tall, each narrowing by 4 px per frame from its
        // left side, with column i starting i frames later. For example, at fallTimer 3, column 0
        // is 12 px wide at x 12, column 1 is 16 px wide, and columns 3 to 9 are full. Column 9 is
        // clear from fallTimer 15, and the wipe ends once fallTimer passes 22.
        if (super.isRolling) {
            GameCanvas2.graphics.setColor(0);
            for (i = 0; i < 10; ++i) {
                int cellH = 24 - (super.fallTimer - i) * 4;
                if (cellH >= 0) {
                    if (cellH > 24) {
                        cellH = 24;
                    }
                    GameCanvas2.graphics.fillRect(i * 24 + (24 - cellH), 0, cellH, 240);
                }
            }
            if (22 < super.fallTimer) {
                super.fallTimer = 0;
                super.isRolling = false;
            }
            ++super.fallTimer;
        }
        // The HUD is drawn after the reveal wipe, so the HUD stays visible over the black columns,
        // but before the wipe below, which covers it.
        this.drawHud();
        // Cover wipe over the menu area: column i starts growing once fallTimer exceeds i, at 4 px
        // per frame, up to 24. For example, at fallTimer 5, column 0 is 20 px, column 4 is 4 px,
        // and columns 5 to 9 are not drawn. Both wipes advance the same fallTimer, so with both
        // flags set it rises by 2 per paint.
        if (super.isFacingLeft) {
            GameCanvas2.graphics.setColor(0);
            i = 0;
            while (true) {
                if (i >= 10) {
                    if (22 < super.fallTimer) {
                        super.fallTimer = 0;
                        super.isFacingLeft = false;
                    }
                    ++super.fallTimer;
                    break;
                }
                if (super.fallTimer - i > 0) {
                    int cellH;
                    if ((cellH = super.fallTimer - i << 2) > 24) {
                        cellH = 24;
                    }
                    GameCanvas2.graphics.fillRect(i * 24, GameCanvas2.offsetY, cellH, GameCanvas2.menuAreaHeight);
                }
                ++i;
            }
        }
        if (super.loading) {
            // The loading text is centred horizontally and sits fontHeight + 2 px above the bottom
            // of the view.
            this.drawText(super.texts[51], GameCanvas2.screenWidth >> 1, GameCanvas2.bandHeight + GameCanvas2.viewHeight - GameCanvas2.fontHeight - 2, 0xFFFFFF, 658170);
        }
    }

    public final void paint(Graphics g) {
        try {
            // Stores the Graphics in the static field that all draw helpers use, so it must be set
            // before paintState runs. Any Throwable is swallowed, so a failing frame is left
            // partly drawn and the loop goes on.
            GameCanvas2.graphics = g;
            this.paintState();
        } catch (Throwable t) {
        }
    }

    private void updateActiveObjects() {
        // phase starts at 0 and collects changes made during this pass. It is added to lapCount
        // only at the end, so the active-row limit used by this loop and the draw loop stays fixed
        // for the whole pass.
        super.phase = 0;
        int activeSeen = 0;
        // Walks rows upward and stops after lapCount rows with slot 24 equal to 1, mirroring the
        // downward walk in drawObjectLayer.
        for (int i = 0; i < super.objectMap.length && activeSeen < super.lapCount; ++i) {
            if (super.objectMap[i][24] != 1) continue;
            ++activeSeen;
            super.bonusState = super.objectMap[i];
            this.updateObjectByType();
            // A type 17 row with slot 4 equal to 55 skips every release check and stays active.
            if (super.bonusState[1] == 17 && super.bonusState[4] == 55) continue;
            // A row whose slot 0 has dropped to 0 or below while slot 21 is 0 is marked skipped
            // under the index in slot 20 and released. updateRing sets slot 0 to -1 after its
            // collect animation, and updateBreakableWall sets it to 0 when both columns are
            // broken, so both end up here.
            if (super.bonusState[0] <= 0 && super.bonusState[21] == 0) {
                super.skipped[super.bonusState[20]] = true;
                super.collected[super.bonusState[20]] = false;
            } else if (super.collected[super.bonusState[20]] || super.bonusState[1] >= 120 || super.bonusState[1] == 42 || super.bonusState[1] == 43 || super.bonusState[1] == 36) {
                // Collected or special-type objects stay alive while they are in range, have slot
                // 21 set, or are one of the listed types; otherwise both their flags are cleared
                // and they are released.
                if (!this.isOutOfRange(super.bonusState) || super.bonusState[21] != 0 || super.bonusState[1] >= 120 || super.bonusState[1] == 42 || super.bonusState[1] == 43 || super.bonusState[1] == 36 || super.bonusState[1] == 53) {
                    continue;
                }
                super.collected[super.bonusState[20]] = false;
                super.collected[super.bonusState[22]] = false;
            }
            // Releases the row in three cases: after the first branch; when the second branch
            // finds it out of range; and for any row whose collected entry is false and whose type
            // is not in the listed set. A plain row therefore stays active only while
            // collected[slot 20] is true.
            this.releaseObject(i);
        }
        super.lapCount += super.phase;
    }

    private void updateTick() throws Exception {
        // A consumed soft-key press ends the tick early: no state update and no updateResults this
        // tick.
        if (this.handleSoftKey()) {
            this.clearActionFlags();
            return;
        }
        switch (super.state) {
            case 1: {
                this.update();
                break;
            }
            case 2: {
                // kills keeps the value countdown had before this tick. The threshold checks below
                // compare the two to find which of 100, 200 or 300 countdown crossed during the
                // tick, so each threshold fires once. For example, 99 before and 100 after gives
                // one playTrack and one extra attempt.
                super.kills = super.countdown;
                // While endFlag is set, isDying is raised, which also stops the clock below.
                if (super.endFlag) {
                    super.dirty = true;
                    super.idleTimer = 10;
                    GameCanvas2.isDying = true;
                }
                // playerPos keeps the position from before movement, with y one pixel up. The
                // collideRect calls in the object updates use it as the previous position when
                // sweeping the player's box.
                GameCanvas2.playerPos[0] = GameCanvas2.getPlayerX();
                GameCanvas2.playerPos[1] = GameCanvas2.getPlayerY() - 1;
                // These per-tick flags are cleared before movement and object updates, which may
                // set them again. hitFlag set during the tick leads to one performAction call
                // after the updates.
                super.bonusCount = 0;
                super.cursorX = 0;
                super.movedRecently = false;
                super.isCheatEnabled = false;
                super.hitFlag = false;
                this.updateMovement2();
                // When disabled is set, track scanning and object updates are skipped and
                // projectiles are re-initialised instead of updated.
                if (!GameCanvas2.disabled) {
                    this.scanTrack();
                    this.updateActiveObjects();
                }
                if (!GameCanvas2.disabled) {
                    this.updateProjectiles();
                } else {
                    this.initProjectiles();
                }
                if (super.hitFlag) {
                    this.performAction();
                }
                this.updateEffects();
                this.checkOffTrack();
                // countdown3 triggers updateRenderer(false) only on the tick it reaches exactly 0.
                // Later ticks take it below 0 without firing again. Once bonusTimer runs out,
                // maxSpeed and accel are reset to 1536 and 12 on every tick.
                --super.countdown3;
                --super.bonusTimer;
                if (super.countdown3 == 0) {
                    this.updateRenderer(false);
                }
                if (super.bonusTimer <= 0) {
                    super.maxSpeed = 1536;
                    super.accel = 12;
                }
                this.computeViewBounds();
                this.updateCamera();
                ++super.counter2;
                // One clock second passes every 55 ticks while isDying is clear. The clock stops
                // at 9:59: from 9:59, the next wrap of seconds to 0 finds minutes at 9, so seconds
                // are set back to 59 and die() is called.
                if (super.counter2 % 55 == 0 && !GameCanvas2.isDying) {
                    super.clockSeconds = (super.clockSeconds + 1) % 60;
                    if (super.clockSeconds == 0) {
                        if (super.clockMinutes == 9) {
                            super.clockSeconds = 59;
                            this.die();
                        } else {
                            ++super.clockMinutes;
                        }
                    }
                }
                // isHurt holds the clock at 0:00 for as long as it is set.
                if (GameCanvas2.isHurt) {
                    super.clockSeconds = 0;
                    super.clockMinutes = 0;
                }
                if (!GameCanvas2.bossDefeated2 && super.countdown >= 100 && super.kills < 100) {
                    super.sceneController.playTrack(7, 1, false);
                    ++super.attemptsLeft;
                }
                if (!GameCanvas2.bossDefeated2 && super.countdown >= 200 && super.kills < 200) {
                    super.sceneController.playTrack(7, 1, false);
                    ++super.attemptsLeft;
                }
                if (!GameCanvas2.bossDefeated2 && super.countdown >= 300 && super.kills < 300) {
                    super.sceneController.playTrack(7, 1, false);
                    ++super.attemptsLeft;
                }
                break;
            }
            case 3: {
                // Confirming looks up moveMode and levelIndex in the act tables by livesRemaining
                // and difficulty, resets the attempts to 3 and the counters, then starts the game.
                if (super.keyStates[0]) {
                    super.moveMode = GameCanvas2.actTilesets[super.livesRemaining][super.difficulty];
                    super.levelIndex = GameCanvas2.actPalettes[super.livesRemaining][super.difficulty];
                    super.attemptsLeft = 3;
                    super.collectCount = 0;
                    super.elapsed = 0;
                    super.levelReady = true;
                    this.startGame();
                } else if (super.keyStates[4]) {
                    // Key 4 steps difficulty forward through 0, 1, 2. Wrapping to 0, or any step
                    // with livesRemaining 6, also calls moveSelection(true). Example: difficulty 2
                    // becomes (2 + 1) % 3 = 0, which moves the selection.
                    this.clearActionFlags();
                    super.difficulty = (super.difficulty + 1) % 3;
                    if (super.difficulty == 0 || super.livesRemaining == 6) {
                        this.moveSelection(true);
                    }
                } else if (super.keyStates[3]) {
                    this.clearActionFlags();
                    // Adding 2 modulo 3 steps back one. For example, 0 becomes 2, and that wrap
                    // calls moveSelection(false).
                    super.difficulty = (super.difficulty + 2) % 3;
                    if (super.difficulty == 2) {
                        this.moveSelection(false);
                    }
                }
                // livesRemaining 6 has no difficulty choice, so difficulty is forced back to 0
                // after any input.
                if (super.livesRemaining != 6) break;
                super.difficulty = 0;
                break;
            }
            case 6: {
                ++super.counter2;
                this.updateContinueScreen();
                break;
            }
            case 7: {
                this.updateTitleAnimation();
                break;
            }
            case 9: {
                // autoAdvance is true only after a frame that painted. Name input therefore
                // advances only on painted frames, and at most once per 250 ms.
                if (!super.autoAdvance || System.currentTimeMillis() - lastActionTime <= 250L) break;
                lastActionTime = System.currentTimeMillis();
                this.handleNameInput();
                break;
            }
            case 10: {
                super.animTick = 0;
                // animFrame2 cycles through 0 to 23 while a menu is shown.
                super.animFrame2 = (byte)((super.animFrame2 + 1) % 24);
                if (super.keyStates[0]) {
                    this.saveSettings();
                    // Item 0 returns to play. braking forces a full-screen repaint and isSpinning
                    // asks for the timer icon. isEndScreen routes through startEnding once and is
                    // then cleared; otherwise the renderer is refreshed. resetFrameTimer is called
                    // last. Item 1 calls resetState(true).
                    if (super.actionTimer == 0) {
                        super.state = 2;
                        super.braking = true;
                        super.dirty = true;
                        super.idleTimer = 10;
                        super.isSpinning = true;
                        GameCanvas2.bgmLoaded = true;
                        if (super.isEndScreen) {
                            super.isEndScreen = false;
                            this.startEnding();
                        } else {
                            this.updateRenderer(false);
                        }
                        this.resetFrameTimer();
                    } else {
                        this.resetState(true);
                    }
                } else if (super.keyStates[1] || super.keyStates[2]) {
                    // Adding 1 and masking with 1 toggles actionTimer between 0 and 1, so keys 1
                    // and 2 both simply switch items.
                    super.actionTimer = super.actionTimer + 1 & 1;
                }
                this.clearActionFlags();
                break;
            }
            case 11: {
                super.animTick = 0;
                super.animFrame2 = (byte)((super.animFrame2 + 1) % 24);
                if (super.keyStates[0]) {
                    // Item 0 calls changePhase(3) and leaves without clearing action flags. Item 1
                    // opens the other menu (state 10) and asks for the spinner.
                    if (super.actionTimer == 0) {
                        this.changePhase(3);
                        break;
                    }
                    this.clearActionFlags();
                    super.state = 10;
                    super.dirty = true;
                    super.idleTimer = 10;
                    super.isSpinning = true;
                    break;
                }
                if (super.keyStates[1]) {
                    this.clearActionFlags();
                    super.actionTimer = super.actionTimer + 1 & 1;
                    break;
                }
                if (!super.keyStates[2]) break;
                this.clearActionFlags();
                super.actionTimer = super.actionTimer + 1 & 1;
            }
        }
        // The check reads state after the switch. A tick where state 10 switched to play therefore
        // still runs updateResults, while a tick that stays in state 10 does not.
        if (super.state != 10) {
            this.updateResults();
        }
    }

    public final void run() {
        try {
            // startTime is fixed once. All later scheduling compares elapsed wall time with
            // frameIndex * frameDelay, so frames lost to slow paints are made up by skipping later
            // paints.
            super.startTime = System.currentTimeMillis();
            this.initGame();
            frameSkipCount = 0;
            super.lastFrameTime = System.currentTimeMillis();
            while (true) {
                super.lastFrameTime = System.currentTimeMillis();
                this.updateTick();
                ++super.frameIndex;
                // plannedTime is the planned time for this frame (frames times frameDelay).
                // actualTime is the real time since start; their difference is how much slack
                // the schedule has.
                super.plannedTime = super.frameIndex * GameCanvas2.frameDelay;
                super.actualTime = System.currentTimeMillis() - super.startTime;
                // Skip painting (at most 8 frames in a row) while the average paint time would overrun the schedule.
                if (super.avgPaintTime < super.plannedTime - super.actualTime || frameSkipCount > 7) {
                    long startPaint = System.currentTimeMillis();
                    frameSkipCount = 0;
                    Thread.yield();
                    this.updateTimers();
                    // In MIDP, serviceRepaints blocks until the pending paint has finished, so the
                    // time measured around these calls includes the whole paint.
                    this.repaint();
                    this.serviceRepaints();
                    ++super.paintCount;
                    // Stores the paint duration in a ring buffer. avgPaintTime becomes the average of
                    // the buffer and is used to decide whether the next paint fits.
                    super.paintTimes[super.paintTimeIndex++] = (int)(System.currentTimeMillis() - startPaint);
                    if (super.paintTimeIndex == super.paintTimes.length) {
                        super.paintTimeIndex = 0;
                    }
                    // Recomputes the mean over every slot of the ring with integer division. One
                    // slow paint raises the average for the next paintTimes.length paints.
                    super.avgPaintTime = 0;
                    for (int i = 0; i < super.paintTimes.length; ++i) {
                        super.avgPaintTime += super.paintTimes[i];
                    }
                    super.avgPaintTime /= super.paintTimes.length;
                    Thread.yield();
                    long curTime = System.currentTimeMillis();
                    // Sleeps away what is left of frameDelay, measured from the start of this
                    // iteration, which includes updateTick. For example, a 50 ms delay with 30 ms
                    // used sleeps 20 ms. Skipped frames do not sleep, so updates run back to back
                    // until the schedule catches up.
                    if (curTime - super.lastFrameTime < GameCanvas2.frameDelay) {
                        try {
                            Thread.sleep(GameCanvas2.frameDelay - (curTime - super.lastFrameTime));
                        } catch (Exception exception) {
                        }
                    }
                    super.autoAdvance = true;
                    continue;
                }
                // A skipped frame counts toward the forced paint and clears autoAdvance, which
                // blocks name input for this iteration.
                ++frameSkipCount;
                super.autoAdvance = false;
            }
        } catch (Throwable throwable) {
        }
    }

    private void updateObjectByType() {
        try {
            // Dispatches on the type in slot 1. Some types update only when inView accepts them
            // with type-specific margins. Types 38, 12 and 89 do nothing, and unknown types fall
            // through silently. An exception thrown by one object's update is swallowed so the
            // pass continues with the next row.
            switch (super.bonusState[1]) {
                case 0: 
                case 1: 
                case 63: 
                case 64: 
                case 65: 
                case 66: 
                case 67: 
                case 68: 
                case 69: {
                    // A ring whose slot 5 is set is mid-collection, so it keeps updating off
                    // screen until its 20-tick timer ends. Otherwise only the horizontal check
                    // (margin 8) applies, because -1 skips the vertical one.
                    if (super.bonusState[5] != 0 || this.inView(super.bonusState[2], super.bonusState[3], 8, -1)) {
                        this.updateRing();
                    }
                    return;
                }
                case 9: {
                    this.updateMovingBlock();
                    return;
                }
                case 40: {
                    this.updateCarrier();
                    return;
                }
                case 45: {
                    if (this.inView(super.bonusState[2], super.bonusState[3], 32, 32)) {
                        this.updateHintSign();
                    }
                    return;
                }
                case 5: {
                    this.updateBridge();
                    return;
                }
                case 38: {
                    return;
                }
                case 12: {
                    return;
                }
                case 47: {
                    // Type 47 stops updating once collectCount reaches 6. drawObjectByType hides
                    // it at the same count.
                    if (super.collectCount >= 6) {
                        return;
                    }
                    this.updateCollectible();
                    return;
                }
                case 41: {
                    this.updateCircler();
                    return;
                }
                case 16: {
                    this.updateMovingPlatform();
                    return;
                }
                case 86: {
                    this.updatePendulum();
                    return;
                }
                case 37: {
                    if (this.inView(super.bonusState[2], super.bonusState[3], 8, 32)) {
                        this.scrollHorizontal();
                    }
                    return;
                }
                case 44: {
                    this.updateEndSign();
                    return;
                }
                case 93: {
                    this.updateBlocker();
                    return;
                }
                case 120: {
                    this.triggerLevelEnd();
                    return;
                }
                case 43: {
                    // Item blocks update only while slot 4 is below 10 and they are within 16 px
                    // of the screen.
                    if (super.bonusState[4] < 10 && this.inView(super.bonusState[2], super.bonusState[3], 16, 16)) {
                        this.updateItemBlock();
                    }
                    return;
                }
                case 39: {
                    this.updateSentry();
                    return;
                }
                case 6: {
                    this.updateCollapsingLedge();
                    return;
                }
                case 2: {
                    if (this.inView(super.bonusState[2], super.bonusState[3], 16, 16)) {
                        this.updateSpring();
                    }
                    return;
                }
                case 18: {
                    if (this.inView(super.bonusState[2], super.bonusState[3], 16, 32)) {
                        this.updateBreakableWall();
                    }
                    return;
                }
                case 3: {
                    this.updateSwingPlatform();
                    return;
                }
                case 4: {
                    this.updatePlankHazard();
                    return;
                }
                case 57: {
                    this.updateCircler2();
                    return;
                }
                case 46: {
                    if (this.inView(super.bonusState[2], super.bonusState[3], 32, 32)) {
                        this.drawLogoAnimation();
                    }
                    return;
                }
                case 36: {
                    this.updateCheckpoint();
                    return;
                }
                case 90: {
                    this.loadLanguage();
                    return;
                }
                case 55: {
                    this.updateCapsule();
                    return;
                }
                case 58: {
                    if (this.inView(super.bonusState[2], super.bonusState[3], 24, 24)) {
                        this.drawScrollingText();
                    }
                    return;
                }
                case 89: {
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    private void drawObjectByType(int type) {
        try {
            // Maps each type to its sprite routine. Types 51 and the enemy types share
            // drawObjectFrame, types 120 to 140 in steps of 5 share drawObject, and types 12 and
            // 89 draw nothing. Exceptions are swallowed per object, the same as in
            // updateObjectByType.
            switch (type) {
                case 0: 
                case 1: 
                case 63: 
                case 64: 
                case 65: 
                case 66: 
                case 67: 
                case 68: 
                case 69: {
                    this.drawRing();
                    break;
                }
                case 47: {
                    if (super.collectCount >= 6) {
                        return;
                    }
                    this.drawPlayerHead();
                    break;
                }
                case 5: {
                    this.drawBridge();
                    break;
                }
                case 12: {
                    return;
                }
                case 38: {
                    this.drawFlag();
                    break;
                }
                case 9: {
                    this.drawMovingBlock();
                    break;
                }
                case 37: {
                    this.drawNumberAlt();
                    break;
                }
                case 3: {
                    this.drawSwingPlatform();
                    break;
                }
                case 120: 
                case 125: 
                case 130: 
                case 135: 
                case 140: {
                    this.drawObject();
                    break;
                }
                case 6: {
                    this.drawCollapsingLedge();
                    break;
                }
                case 51: {
                    this.drawObjectFrame(type);
                    break;
                }
                case 42: 
                case 43: {
                    this.drawNumberAltWrapper();
                    break;
                }
                case 2: {
                    this.drawSpring();
                    break;
                }
                case 93: {
                    this.drawFlagAlt2();
                    break;
                }
                case 31: {
                    this.drawBadge();
                    break;
                }
                case 41: 
                case 57: 
                case 86: 
                case 71: 
                case 87: 
                case 70: 
                case 39: 
                case 81: 
                case 78: {
                    this.drawObjectFrame(type);
                    break;
                }
                case 16: {
                    this.drawMovingPlatform();
                    break;
                }
                case 18: {
                    this.drawBreakableWall();
                    break;
                }
                case 36: {
                    this.drawCheckpoint();
                    break;
                }
                case 44: {
                    this.drawEndSign();
                    break;
                }
                case 45: {
                    this.drawLabel();
                    break;
                }
                case 46: {
                    this.drawLabelAlt();
                    break;
                }
                case 40: {
                    this.drawSign();
                    break;
                }
                case 55: {
                    this.drawCapsule();
                    break;
                }
                case 89: {
                    return;
                }
                case 58: {
                    this.drawPlatformAlt();
                    break;
                }
                case 4: {
                    this.drawPlankHazard();
                    break;
                }
                case 90: {
                    this.drawFlagAlt();
                }
            }
        } catch (Exception exception) {
        }
    }

    private void drawObject() {
        // Draws the multi-part figure for the current row. drawObjectCore may move it through
        // fillBossPosition before reading its position.
        this.drawObjectCore(super.bonusState);
    }

    private void drawPart(int sheet, int x, int y, int flip, int part) {
        // animData[sheet][part] is a part record: entries 0 to 3 are the source rectangle, and
        // entries 4 and 5 are the offset from (x, y).
        GameCanvas.drawPartFrame(sheet, x, y, flip, GameCanvas2.animData[sheet][part]);
    }

    /**
     * flip 1..3 picks a mirror transform and negates the matching part offset, so the part stays
     * in the right place when flipped.
     */
    private static void drawPartFrame(int sheet, int x, int y, int flip, int[] part) {
        int txOrder;
        // Without a flip, the offset is used as stored and transform 0 is used. Example: offsets
        // (6, -4) with flip 1 draw at (x - 6, y - 4) using dirOrder[4].
        int w = part[4];
        int h = part[5];
        switch (flip) {
            case 1: {
                txOrder = GameCanvas2.dirOrder[4];
                w = -w;
                break;
            }
            case 2: {
                txOrder = GameCanvas2.dirOrder[6];
                h = -h;
                break;
            }
            case 3: {
                txOrder = GameCanvas2.dirOrder[2];
                w = -w;
                h = -h;
                break;
            }
            default: {
                txOrder = 0;
            }
        }
        w = w * 4 / 4;
        h = h * 4 / 4;
        GameCanvas2.drawSpriteScaled(sheet, part[0], part[1], part[2], part[3], txOrder, x + w, y + h, 3);
    }

    private void queueEffect(int kind, int x, int y, int flip, int toggle) {
        // Draws one part of sheet 120 immediately; the kind chooses the part. For kinds 0, 1, 2
        // and 5, toggle picks between two parts to animate. For example, kind 1 with toggle 1
        // draws part 4. Kinds 3, 4 and 6 ignore toggle. Unknown kinds draw nothing.
        switch (kind) {
            case 0: {
                this.drawPart(120, x, y, flip, toggle == 0 ? 1 : 2);
                return;
            }
            case 1: {
                this.drawPart(120, x, y, flip, toggle == 0 ? 3 : 4);
                return;
            }
            case 2: {
                this.drawPart(120, x, y, flip, toggle == 0 ? 1 : 6);
                return;
            }
            case 3: {
                this.drawPart(120, x, y, flip, 6);
                return;
            }
            case 4: {
                this.drawPart(120, x, y, flip, 7);
                return;
            }
            case 5: {
                this.drawPart(120, x, y, flip, toggle == 0 ? 21 : 22);
                return;
            }
            case 6: {
                this.drawPart(120, x, y, flip, 0);
            }
        }
    }

    private void spawnRingParticles(int x, int frame, int flipX, int flipY) {
        // The results of sin and cos are divided by 100 throughout, so they are used as values
        // scaled by 100. The arm direction is a = 180 + sin(r) * 90 / 100, with r being angle /
        // 100 brought up to a non-negative number of degrees. For example, angle 9000 gives r =
        // 90, and if sin(90) is 100, a is 270.
        int ox = GameCanvas2.animData[120][15][4];
        int oy = GameCanvas2.animData[120][15][5];
        int p = super.bobOffset;
        int r = super.angle / 100;
        if (flipX == 1) {
            ox = -ox;
        }
        while (r < 0) {
            r += 360;
        }
        int a = 180 + GameCanvas2.sin(r) * 90 / 100;
        // bobOffset p is how far the arm reaches. The base part (15 or 16, switching every 4
        // frames) appears once p passes 16.
        if (p > 16) {
            this.drawPart(120, x, frame, flipX, 15 + (super.frameCounter >> 2 & 1));
        }
        // Four links sit at distances 16, 32, 48 and 64 along direction a. Each is drawn only once
        // p exceeds 16 plus its distance. In mode 2, a link spawns an effect while p is within 4
        // of that distance.
        for (int i = 0; i < 4; ++i) {
            int d = (i + 1) * 16;
            int px = x + GameCanvas2.sin(a) * d / 100 + ox;
            int py = frame + GameCanvas2.cos(a) * d / 100 + oy;
            if (p > 16 + d) {
                this.drawPart(120, px, py, 0, 17);
            }
            if (flipY != 2 || Math.abs(p - (16 + d)) >= 4) continue;
            this.spawnProjectile(1, px, py, 0, 0, 0, 0);
        }
        // The tip (part 121) follows p, except in mode 2 where it stays at distance 96. There it
        // also spawns an effect within ±24 px on every frame where frameCounter & 7 is 4, that is
        // once every 8 frames.
        int tx2 = x + ox + GameCanvas2.sin(a) * p / 100;
        int ty2 = frame + oy + GameCanvas2.cos(a) * p / 100;
        if (flipY == 2) {
            int px = x + ox + GameCanvas2.sin(a) * 96 / 100;
            int py = frame + oy + GameCanvas2.cos(a) * 96 / 100;
            this.drawPart(121, px, py, 0, 0);
            if ((super.frameCounter & 7) == 4) {
                this.spawnProjectile(1, px + GameCanvas2.randomInt(48) - 24, py + GameCanvas2.randomInt(48) - 24, 0, 0, 0, 0);
            }
        } else {
            this.drawPart(121, tx2, ty2, 0, 0);
        }
    }

    private void drawPaddedNumber(int x, int frame, int flipX) {
        this.drawPart(120, x, frame, flipX, 19);
    }

    private void addEffect(int x, int frame, int flipX) {
        this.drawPart(120, x, frame, flipX, 19);
    }

    private void drawRingEffect(int x, int frame, int flipX) {
        // Draws part 20 raised by 24 px less bobOffset. For example, bobOffset 10 gives an offset
        // of 10 + 8 - 32 = -14.
        int offset = super.bobOffset + 8 - 32;
        this.drawPart(120, x, frame + offset, flipX, 20);
    }

    private void drawByMode(int x, int frame, int flipX) {
        // bossStartState chooses the extra layer drawn under the figure: 0 the arm, 2 and 3 part
        // 19, 4 part 20, and 1 nothing. drawByModeAlt differs only in passing 2 to the arm
        // routine, which switches on its fixed-tip mode with effects.
        switch (super.bossStartState) {
            case 0: {
                this.spawnRingParticles(x, frame, flipX, 0);
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                this.drawPaddedNumber(x, frame, flipX);
                break;
            }
            case 3: {
                this.addEffect(x, frame, flipX);
                break;
            }
            case 4: {
                this.drawRingEffect(x, frame, flipX);
            }
        }
    }

    private void drawByModeAlt(int x, int y, int flip) {
        switch (super.bossStartState) {
            case 0: {
                this.spawnRingParticles(x, y, flip, 2);
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                this.drawPaddedNumber(x, y, flip);
                break;
            }
            case 3: {
                this.addEffect(x, y, flip);
                break;
            }
            case 4: {
                this.drawRingEffect(x, y, flip);
            }
        }
    }

    private void drawObjectCore(int[] entry) {
        // Bit-slices of frameCounter give blink phases: tick flips every 8 frames, t2 every 4, t1
        // every 2, and t0 every frame. For example, frameCounter 13 (binary 1101) gives tick 1, t2
        // 1, t1 0, t0 1.
        int tick = super.frameCounter >> 3 & 1;
        int t2 = super.frameCounter >> 2 & 1;
        int t1 = super.frameCounter >> 1 & 1;
        int t0 = super.frameCounter & 1;
        // Nothing is drawn until attackPhase reaches 2. fillBossPosition runs before entry[2] and
        // entry[3] are read, because they may be updated there.
        if (super.attackPhase < 2) {
            return;
        }
        this.fillBossPosition(entry);
        int x = entry[2];
        int frame = entry[3];
        int type = super.animIndex;
        int flipX = super.facing;
        // While blinkTimer is positive, even frames draw body part 9 instead of 8, which makes the
        // body flash.
        int bonus = (super.frameCounter & 1) == 0 && super.blinkTimer > 0 ? 1 : 0;
        // animIndex selects one of seven layouts. Values outside 0 to 6 draw nothing. The mode
        // layer and effect part are drawn before body part 8, so the body covers them.
        switch (type) {
            case 0: {
                this.drawByMode(x, frame, flipX);
                this.queueEffect(super.titleTicks, x, frame, flipX, t2);
                this.drawPart(120, x, frame, flipX, 8 + bonus);
                return;
            }
            case 1: {
                this.drawByMode(x, frame, flipX);
                this.queueEffect(1, x, frame, flipX, t2);
                this.drawPart(120, x, frame, flipX, 8);
                return;
            }
            case 2: {
                this.drawByMode(x, frame, flipX);
                this.queueEffect(super.titleTicks, x, frame, flipX, t2);
                this.drawPart(120, x, frame, flipX, 11 + t0);
                this.drawPart(120, x, frame, flipX, 8 + bonus);
                return;
            }
            case 3: {
                this.drawByModeAlt(x, frame, flipX);
                this.queueEffect(2, x, frame, flipX, tick);
                this.drawPart(120, x, frame, flipX, 8);
                if (t2 != 0) {
                    // Spawns an effect within ±16 px of a point 8 px above the body on each frame
                    // where t2 is set, which is 4 frames out of every 8.
                    this.spawnProjectile(1, x + GameCanvas2.randomInt(32) - 16, frame + GameCanvas2.randomInt(32) - 16 - 8, 0, 0, 0, 0);
                }
                return;
            }
            case 4: {
                this.drawPart(120, x, frame, flipX, 7);
                this.drawPart(120, x, frame, flipX, 8);
                return;
            }
            case 5: {
                this.queueEffect(0, x, frame, flipX, t2);
                this.drawPart(120, x, frame, flipX, 8);
                if (t1 == 1) {
                    this.drawPart(120, x, frame, flipX, 18);
                }
                this.drawPart(120, x, frame, flipX, 13 + t2);
                return;
            }
            case 6: {
                this.queueEffect(0, x, frame, flipX, t2);
                this.drawPart(120, x, frame, flipX, 8);
                if (t1 != 0) {
                    this.drawPart(120, x, frame, flipX, 18);
                }
                this.drawPart(120, x, frame, flipX, 11 + t0);
            }
        }
    }

    // A margin of -1 skips the check on that axis.
    private static boolean inView(int wx, int wy, int sx, int sy) {
        // A point is in view when its x relative to the camera lies in [-sx, screenWidth + sx] and
        // its y in [-sy, 240 + sy]. Example: camera x 100, wx 90 and sx 8 give 90 - 100 + 8 = -2,
        // which is out; wx 95 gives 3, which is in.
        if (sx != -1 && (0 > wx - GameCanvas2.audioVolumes[0] + sx || GameCanvas2.screenWidth < wx - GameCanvas2.audioVolumes[0] - sx) || sy != -1 && (0 > wy - GameCanvas2.audioVolumes[1] + sy || 240 < wy - GameCanvas2.audioVolumes[1] - sy)) {
            return false;
        }
        return true;
    }

    private void updateRing() {
        // Slots 6 and 7 mirror the position, so the swept test covers no motion. Slot 12, when
        // non-zero, is the y of a second copy of the ring (drawRing draws it when slot 11 is 1)
        // and is tested the same way.
        super.bonusState[6] = super.bonusState[2];
        super.bonusState[7] = super.bonusState[3];
        int hit = GameCanvas2.collideRotated(super.bonusState[2], super.bonusState[3], super.bonusState[6], super.bonusState[7], 8, 8);
        // A ring is counted only when slot 5 is 0 and slot 0 is not -1, so touching it again
        // during its animation or after it is spent adds nothing. Collecting sets slot 5, stores
        // the tick in slot 10 and adds 1 to countdown, which the threshold checks in updateTick
        // watch.
        if (hit >= 0 ? super.bonusState[5] == 0 && super.bonusState[0] != -1 : super.bonusState[12] != 0 && GameCanvas2.collideRotated(super.bonusState[2], super.bonusState[12], super.bonusState[6], super.bonusState[12], 8, 8) >= 0 && super.bonusState[5] == 0 && super.bonusState[0] != -1) {
            super.bonusState[5] = 1;
            super.bonusState[10] = super.counter2;
            ++super.countdown;
        }
        // Twenty ticks after collection, slot 0 becomes -1. updateActiveObjects then releases the
        // row, provided slot 21 is 0.
        if (super.bonusState[5] == 1 && super.counter2 - super.bonusState[10] >= 20) {
            super.bonusState[0] = -1;
            super.bonusState[5] = 0;
        }
    }

    private void updateSwingPlatform() {
        // swing / 100 gives the platform angle offset in degrees, up to about ±87 when sin is
        // scaled by 100. Example: frameCounter 30 gives sin(90) * 87 = 8700, so the angle is 180 +
        // 87 = 267. Slot 6 keeps last tick's frameCounter, so prevSwing recreates last tick's
        // angle for the swept test.
        int swing = GameCanvas2.sin(super.frameCounter * 3) * 87;
        int prevSwing = GameCanvas2.sin(super.bonusState[6] * 3) * 87;
        super.bonusState[6] = super.frameCounter;
        int idx = super.bonusState[4] + 1;
        // Slot 4 equal to 5, or slot 19 equal to 1, mirrors the swing.
        if (super.bonusState[4] == 5 || super.bonusState[19] == 1) {
            swing = -swing;
            prevSwing = -prevSwing;
        }
        int w = 24;
        int h = 8;
        // The platform's distance from the pivot is (slot 4 + 1) * 16 plus a per-mode correction.
        // For example, slot 4 = 3 gives 4 * 16 - 8 = 56 by default, 72 in moveMode 3 and 40 in
        // moveMode 5. The box also grows in those two modes.
        int reach = idx;
        if (super.moveMode == 3) {
            w = 44;
            h = 24;
            reach <<= 4;
            reach += 8;
        } else if (super.moveMode == 5) {
            w = 24;
            h = 24;
            reach <<= 4;
            reach -= 24;
        } else {
            reach <<= 4;
            reach -= 8;
        }
        int hit = GameCanvas2.collideBox(super.bonusState[2] + GameCanvas2.sin(180 + swing / 100) * reach / 100, super.bonusState[3] + GameCanvas2.cos(180 + swing / 100) * reach / 100, super.bonusState[2] + GameCanvas2.sin(180 + prevSwing / 100) * reach / 100, super.bonusState[3] + GameCanvas2.cos(180 + prevSwing / 100) * reach / 100, w, h);
        // In moveMode 3 and 5 the platform only tests contact and carries no one. The result still
        // feeds the airborne check below.
        if (super.moveMode != 3 && super.moveMode != 5) {
            if (hit != 0) {
                // A non-top result is tried once more with the box 5 px lower, and the retry
                // replaces hit.
                hit = GameCanvas2.collideBox(super.bonusState[2] + GameCanvas2.sin(180 + swing / 100) * reach / 100, super.bonusState[3] + GameCanvas2.cos(180 + swing / 100) * reach / 100 + 5, super.bonusState[2] + GameCanvas2.sin(180 + prevSwing / 100) * reach / 100, super.bonusState[3] + GameCanvas2.cos(180 + prevSwing / 100) * reach / 100 + 5, w, h);
            }
            if (hit == 0) {
                // Standing puts the player on the platform top and adds the platform's horizontal
                // movement since last tick. Shifting binds looser than subtraction, so the
                // difference of the two positions (scaled by 100) is shifted left by 8 first and
                // then divided by 100.
                GameCanvas2.state2[1] = super.bonusState[3] + GameCanvas2.cos(180 + swing / 100) * reach / 100 - h << 8;
                GameCanvas2.state2[0] = GameCanvas2.state2[0] + (GameCanvas2.sin(180 + swing / 100) * reach - GameCanvas2.sin(180 + prevSwing / 100) * reach << 8) / 100;
                this.setCursor(super.bonusState[2] + GameCanvas2.sin(180 + swing / 100) * reach / 100, w);
                this.onPressed(super.bonusState[22]);
            }
        }
        // When airborne is set, frameCount equals this row's slot 20, and this tick's result is
        // anything but 0 (including no contact), airborne is cleared. The same check ends most of
        // the update methods below.
        if (super.airborne && super.frameCount == super.bonusState[20] && hit != 0) {
            super.airborne = false;
        }
    }

    private void updateBridge() {
        int landed = 0;
        int hit = 0;
        super.bonusState[6] = super.bonusState[2];
        super.bonusState[7] = super.bonusState[3];
        // dt is how many ticks passed since this bridge last updated. Slot 14 stores the tick, so
        // sag grows and decays per elapsed tick even if updates were skipped.
        int t = super.counter2;
        int dt = t - super.bonusState[14];
        super.bonusState[14] = t;
        int idx = 99;
        int i = 0;
        // Twelve 16-px planks span x from slot 2 - 96 to slot 2 + 80. Each is swept against the
        // player's box between the previous and current positions, and the first plank hit from
        // any side but below (result 3) becomes the standing plank.
        while (i < 12) {
            if ((hit = GameCanvas2.collideRect(GameCanvas2.getPlayerX(), GameCanvas2.getPlayerY() - 12, GameCanvas2.playerPos[0], GameCanvas2.playerPos[1] - 12, 4, 12, super.bonusState[2] - 96 + (i << 4), super.bonusState[3] + super.bonusState[10], super.bonusState[6] - 96 + (i << 4), super.bonusState[7] + super.bonusState[10], 8, 8)) < 0 || hit == 3) {
                ++i;
                continue;
            }
            landed = 1;
            GameCanvas2.state2[1] = super.bonusState[3] - 8 << 8;
            if (Math.abs(GameCanvas2.getPlayerX() - (super.bonusState[2] - 8)) < 999) {
                idx = i;
            }
            break;
        }
        if (idx != 99) {
            GameCanvas2.state2[1] = super.bonusState[3] - 8 + super.bonusState[10] << 8;
            this.setCursor(super.bonusState[2], 96);
            this.onPressed(super.bonusState[22]);
            super.bonusState[5] = idx;
            // The allowed sag peaks at the middle. k equals idx up to 6, then 6 - idx % 6. For
            // example, idx 9 gives k = 3, so a maximum sag of 6 px, and idx 3 also gives 6. End
            // planks 0 and 11 never sag.
            int k = idx <= 6 ? idx : 6 - idx % 6;
            super.bonusState[10] = super.bonusState[10] + dt;
            if (super.bonusState[10] >= k * 2) {
                super.bonusState[10] = k * 2;
            }
            if (idx == 0 || idx == 11) {
                super.bonusState[10] = 0;
            }
        } else {
            // Off the bridge, the sag in slot 10 falls back by dt toward 0. Slot 5 keeps the last
            // plank, so drawBridge still centres the dip there.
            super.bonusState[10] = super.bonusState[10] - dt;
            if (super.bonusState[10] <= 0) {
                super.bonusState[10] = 0;
            }
        }
        // Standing on a plank counts as a top contact, so the airborne flag is not cleared while
        // the player is on the bridge.
        if (landed != 0) {
            hit = 0;
        }
        if (super.airborne && super.frameCount == super.bonusState[20] && hit != 0) {
            super.airborne = false;
        }
    }

    private void updatePlankHazard() {
        for (int i = 0; i < 12; ++i) {
            // Plank i is dangerous when (frameCounter / 10 + 12 - i) % 7 is 2, the same phase
            // drawPlankHazard uses. Example: at frameCounter 0, planks 10 and 3 are dangerous,
            // since 12 - 10 = 2 and 12 - 3 = 9. The pattern shifts every 10 frames. Only the first
            // touched plank acts, and the loop then returns.
            if ((super.frameCounter / 10 + (12 - i)) % 7 == 2 && GameCanvas2.collideBox(super.bonusState[2] - 96 + (i << 4), super.bonusState[3], super.bonusState[2] - 96 + (i << 4), super.bonusState[3], 8, 12) >= 0) {
                this.performAction();
                return;
            }
        }
    }

    private void updateCollapsingLedge() {
        int hx = 0;
        int side = -1;
        int bestCol = -99;
        int bestDist = 999;
        int ground = 0;
        boolean mirrored = false;
        // A non-zero slot 4 mirrors the ledge. Slot 5 is its state: 0 intact, 1 collapsing, 2
        // gone. speedCurve supplies the surface height for each 2-px column, and its length ts
        // sets the half-width.
        if (super.bonusState[4] != 0) {
            mirrored = true;
        }
        int px = super.bonusState[2];
        if (super.bonusState[5] == 0) {
            int col2 = mirrored ? -GameCanvas2.speedCurve.length : GameCanvas2.speedCurve.length;
            // While the ledge is intact, its outer edge column is also tested with a swept rect.
            // Contact there places the player on the height speedCurve[0].
            side = GameCanvas2.collideRect(GameCanvas2.getPlayerX(), GameCanvas2.getPlayerY() - 12, GameCanvas2.playerPos[0], GameCanvas2.playerPos[1] - 12, 2, 12, super.bonusState[2] - col2, super.bonusState[3] - GameCanvas2.speedCurve[0] + 8, super.bonusState[2] - col2, super.bonusState[3] - GameCanvas2.speedCurve[0] + 8, 8, 8);
            if (side >= 0) {
                GameCanvas2.state2[1] = super.bonusState[3] - GameCanvas2.speedCurve[0] + 8 - 8 << 8;
            }
        }
        if (super.bonusState[5] != 0) {
            // e = counter2 / 2 - slot 10 measures half-ticks since the collapse began. The first
            // tile index i with e < 3i sets hx to (i / 6) * 8 px lost. For example, e = 20 first
            // fails at i = 7, so hx = 8. When e reaches 87, the i = 29 step runs and the state
            // becomes 2.
            for (int i = 0; i < 36; ++i) {
                int k;
                if ((k = super.counter2 / 2 - super.bonusState[10] - (i + (i << 1))) < 0) {
                    hx = i / 6 << 3;
                    break;
                }
                if (i != 29) continue;
                super.bonusState[5] = 2;
            }
            if (hx >= 48) {
                super.bonusState[5] = 2;
            }
            px = super.bonusState[4] != 0 ? super.bonusState[2] - hx : super.bonusState[2] + hx;
        }
        if (super.bonusState[5] != 2) {
            int ts = GameCanvas2.speedCurve.length;
            // A 128x128 box around the ledge is a broad test. Columns are only searched for
            // standing when it reports contact.
            ground = GameCanvas2.collideBox(super.bonusState[2], super.bonusState[3], super.bonusState[2], super.bonusState[3], 128, 128);
            if (ground >= 0) {
                for (int i = 0; i < ts; ++i) {
                    int k = mirrored ? ts - i - 1 : i;
                    // Skips columns that have already fallen: those below hx on the normal side,
                    // or past ts - hx when mirrored.
                    if (!mirrored && hx > i || mirrored && ts - hx < i) continue;
                    side = GameCanvas2.collideRect(GameCanvas2.getPlayerX(), GameCanvas2.getPlayerY() - 12, GameCanvas2.playerPos[0], GameCanvas2.playerPos[1] - 12, 2, 12, super.bonusState[2] - ts + (i << 1), super.bonusState[3] - GameCanvas2.speedCurve[k], super.bonusState[2] - ts + (i << 1), super.bonusState[3] - GameCanvas2.speedCurve[k], 1, 1);
                    if (side == 0 && bestDist > Math.abs(GameCanvas2.getPlayerX() - (super.bonusState[2] - ts + (i << 1)))) {
                        bestDist = Math.abs(GameCanvas2.getPlayerX() - (super.bonusState[2] - ts + (i << 1)));
                        bestCol = k;
                    }
                    // Besides exact top contacts, a column also counts when the player is less
                    // than 8 px away horizontally and 1 to 64 px below its surface. Such a column
                    // is taken only if it is nearer than the best so far, and then the search
                    // stops.
                    if (bestCol == -99 || 8 <= Math.abs(GameCanvas2.getPlayerX() - (super.bonusState[2] - ts + (i << 1))) || GameCanvas2.getPlayerY() - (super.bonusState[3] - GameCanvas2.speedCurve[k]) <= 0 || GameCanvas2.getPlayerY() - (super.bonusState[3] - GameCanvas2.speedCurve[k]) > 64 || bestDist <= Math.abs(GameCanvas2.getPlayerX() - (super.bonusState[2] - ts + (i << 1)))) continue;
                    bestDist = Math.abs(GameCanvas2.getPlayerX() - (super.bonusState[2] - ts + (i << 1)));
                    bestCol = k;
                    break;
                }
            }
            side = -1;
            if (bestDist != 999) {
                super.bonusState[17] = bestCol;
                // The player stands on the tile column nearest them; that column's height comes
                // from speedCurve.
                GameCanvas2.state2[1] = super.bonusState[3] - GameCanvas2.speedCurve[bestCol] - 1 << 8;
                if (super.bonusState[5] == 0) {
                    // The first landing while intact stores the start of the collapse in
                    // half-ticks. Later landings keep that start time.
                    super.bonusState[10] = super.counter2 / 2;
                }
                super.bonusState[5] = 1;
                this.setCursor(px, mirrored ? ts - hx : hx);
                this.onPressed(super.bonusState[22]);
                side = 0;
            }
        }
        if (super.airborne && super.frameCount == super.bonusState[20] && side != 0) {
            super.airborne = false;
        }
    }

    private void updateMovingBlock() {
        int hit;
        boolean hurt = false;
        int dist = 20;
        int half = 14;
        // Slot 4 picks the half-width dist and half-height half: 64 gives 64x14, 16 gives 16x19,
        // 48 gives 30x14, 18 gives 14x20, 32 gives 8x18, 82 gives 20x6, 1 gives 20x14, and any
        // other value 20x14. Slots 15 and 7 keep last tick's position for the swept test.
        int type = super.bonusState[4];
        super.bonusState[7] = super.bonusState[3];
        super.bonusState[15] = super.bonusState[2];
        if (type == 64) {
            dist = 64;
        } else if (type == 16) {
            dist = 16;
            half = 19;
        }
        if (type == 48) {
            dist = 30;
        } else if (type == 18) {
            dist = 14;
            half = 20;
            // Types 18, 82 and 1 share a 136-tick cycle counted in slot 6. Ticks 0 to 59 rest,
            // ticks 60 to 67 extend 0 to 7, ticks 68 to 127 hold at 8, and ticks 128 to 135
            // retract. The position is base - 4 * extension + 32. For example, tick 64 gives
            // extension 4, so base + 16.
            ++super.bonusState[6];
            super.bonusState[5] = super.bonusState[6];
            if (super.bonusState[6] < 60) {
                super.bonusState[5] = 0;
            } else if (super.bonusState[6] < 68) {
                super.bonusState[5] = super.bonusState[6] - 60;
            } else if (super.bonusState[6] < 128) {
                super.bonusState[5] = 8;
            } else if (super.bonusState[6] < 136) {
                super.bonusState[5] = 136 - super.bonusState[6];
            } else {
                super.bonusState[5] = 0;
                super.bonusState[6] = 0;
            }
            super.bonusState[2] = super.bonusState[8] - (super.bonusState[5] << 2) + 32;
        } else if (type == 32) {
            dist = 8;
            half = 18;
        } else if (type == 82) {
            dist = 20;
            half = 6;
            ++super.bonusState[6];
            super.bonusState[5] = super.bonusState[6];
            if (super.bonusState[6] < 60) {
                super.bonusState[5] = 0;
            } else if (super.bonusState[6] < 68) {
                super.bonusState[5] = super.bonusState[6] - 60;
            } else if (super.bonusState[6] < 128) {
                super.bonusState[5] = 8;
            } else if (super.bonusState[6] < 136) {
                super.bonusState[5] = 136 - super.bonusState[6];
            } else {
                super.bonusState[5] = 0;
                super.bonusState[6] = 0;
            }
            super.bonusState[2] = super.bonusState[8] - (super.bonusState[5] << 2) + 32;
        } else if (type == 1) {
            dist = 20;
            ++super.bonusState[6];
            super.bonusState[5] = super.bonusState[6];
            if (super.bonusState[6] < 60) {
                super.bonusState[5] = 0;
            } else if (super.bonusState[6] < 68) {
                super.bonusState[5] = super.bonusState[6] - 60;
            } else if (super.bonusState[6] < 128) {
                super.bonusState[5] = 8;
            } else if (super.bonusState[6] < 136) {
                super.bonusState[5] = 136 - super.bonusState[6];
            } else {
                super.bonusState[5] = 0;
                super.bonusState[6] = 0;
            }
            super.bonusState[3] = super.bonusState[9] - (super.bonusState[5] << 2) + 32;
        }
        hit = GameCanvas2.collideBox(super.bonusState[2], super.bonusState[3], super.bonusState[15], super.bonusState[7], dist, half);
        if (hit >= 0) {
            // Types 82, 18 and 16 hurt on side contact. Other types hurt on the face selected by
            // slot 19: from above when it is 0, and from below otherwise.
            if (super.bonusState[4] == 82 || super.bonusState[4] == 18 || super.bonusState[4] == 16) {
                if (hit == 1 || hit == 2) {
                    this.performAction();
                    hurt = true;
                }
            } else if (hit == 0 && super.bonusState[19] == 0 || hit == 3 && super.bonusState[19] != 0) {
                this.performAction();
                hurt = true;
            }
            if (hit == 0) {
                GameCanvas2.state2[1] = super.bonusState[3] - half << 8;
                this.setCursor(super.bonusState[2], dist);
                this.onPressed(super.bonusState[22]);
                // After a landing, when isPassable reports true for the point 32 px above the
                // player, the player is moved off the block to its left or right edge, chosen by
                // state2[12].
                if (this.isPassable(GameCanvas2.getPlayerX(), GameCanvas2.getPlayerY() - 32)) {
                    if (GameCanvas2.state2[12] == 0) {
                        GameCanvas2.state2[0] = super.bonusState[2] - dist - 12 << 8;
                    } else {
                        GameCanvas2.state2[0] = super.bonusState[2] + dist + 12 + 1 << 8;
                    }
                }
            } else if (hit == 1) {
                GameCanvas2.state2[0] = super.bonusState[2] - dist - 12 << 8;
                GameCanvas2.state2[10] = 0;
                if (!hurt && super.keyStates[4]) {
                    this.stopActiveMove();
                }
            } else if (hit == 2) {
                GameCanvas2.state2[0] = super.bonusState[2] + dist + 12 + 1 << 8;
                GameCanvas2.state2[10] = 0;
                if (hurt && super.keyStates[3]) {
                    this.stopActiveMove();
                }
            } else if (hit == 3) {
                // Contact from below places the player under the block and zeroes any negative
                // vertical speed in state2[5]. In moveMode 0, 0x1000 adds a further 16 px, because
                // 0x1000 >> 8 = 16.
                GameCanvas2.state2[1] = super.bonusState[3] + half + 12 + 12 + 1 << 8;
                if (GameCanvas2.state2[5] < 0) {
                    GameCanvas2.state2[5] = 0;
                }
                if (super.moveMode == 0) {
                    GameCanvas2.state2[1] = GameCanvas2.state2[1] + 0x1000;
                }
            }
        }
        if (super.airborne && super.frameCount == super.bonusState[20] && hit != 0) {
            super.airborne = false;
        }
    }

    private void updateMovingPlatform() {
        int ao = 0;
        int hx = 0;
        int hy = 0;
        int ox = super.bonusState[2];
        super.bonusState[11] = super.bonusState[2];
        super.bonusState[7] = super.bonusState[3] + super.bonusState[14];
        if (super.bonusState[4] == 5) {
            // The angle in slot 5 advances 1.5 degrees per tick. For example, counter2 100 gives
            // 150. Types 5 and 1 swing ±64 px in x, types 12 and 11 ±48 in y, types 6 and 2 ±64 in
            // y, and type 16 32 px in y.
            super.bonusState[5] = super.counter2 * 15 / 10 % 360;
            ao = super.bonusState[5];
            hx = 64;
        } else if (super.bonusState[4] == 1) {
            super.bonusState[5] = super.counter2 * 15 / 10 % 360;
            ao = super.bonusState[5];
            hx = -64;
        }
        if (super.bonusState[4] == 12) {
            super.bonusState[5] = super.counter2 * 15 / 10 % 360;
            ao = super.bonusState[5];
            hy = 48;
        } else if (super.bonusState[4] == 11) {
            super.bonusState[5] = super.counter2 * 15 / 10 % 360;
            ao = super.bonusState[5];
            hy = -48;
        } else if (super.bonusState[4] == 6) {
            super.bonusState[5] = super.counter2 * 15 / 10 % 360;
            ao = super.bonusState[5];
            hy = 64;
        } else if (super.bonusState[4] == 2) {
            super.bonusState[5] = super.counter2 * 15 / 10 % 360;
            ao = super.bonusState[5];
            hy = -64;
        } else if (super.bonusState[4] == 16) {
            super.bonusState[5] = super.counter2 * 15 / 10 % 360;
            ao = super.bonusState[5];
            hy = -32;
        }
        if (super.bonusState[4] == 7) {
            // Type 7 starts once keyReleased[128] is seen. After 90 more ticks it rises 2 px per
            // tick and stops at y 368.
            if (super.keyReleased[128] && super.bonusState[5] <= 0) {
                ++super.bonusState[5];
            }
            if (super.bonusState[5] > 0) {
                ++super.bonusState[5];
                if (super.bonusState[5] > 90) {
                    super.bonusState[3] = super.bonusState[3] - 2;
                    if (super.bonusState[3] < 368) {
                        super.bonusState[3] = 368;
                    }
                }
            }
            ao = super.bonusState[5];
        } else if (super.bonusState[4] == 3 && super.bonusState[5] != 0) {
            ++super.bonusState[5];
            if (super.bonusState[5] > 40) {
                super.bonusState[6] += 80;
                super.bonusState[18] += super.bonusState[6];
            }
            ao = super.bonusState[5];
        }
        if (super.bonusState[4] == 3) {
            super.bonusState[3] = super.bonusState[9] + (super.bonusState[18] >> 8);
        } else if (super.bonusState[4] != 7) {
            super.bonusState[3] = super.bonusState[9] + GameCanvas2.sin(ao) * hy / 100;
            super.bonusState[2] = super.bonusState[8] + GameCanvas2.sin(ao) * hx / 100;
        }
        // Slot 13 records that the player stood here last tick. That gives the platform a 4-px dip
        // (slot 14) this tick, and the flag is cleared and set again on contact.
        super.bonusState[14] = 0;
        if (super.bonusState[13] != 0) {
            super.bonusState[14] = 4;
        }
        super.bonusState[13] = 0;
        // dx is how far the platform moved left this tick. Subtracting it from the player's x
        // carries a standing player along with the platform.
        int dx = ox - super.bonusState[2];
        // Two tests: a 22x8 box 32 px below the position that counts only top contacts, then a
        // 32x4 box at the top edge that counts any contact except from below. Either one puts the
        // player on the platform.
        int hit = GameCanvas2.collideBox(super.bonusState[2], super.bonusState[3] + super.bonusState[14] + 32, super.bonusState[11], super.bonusState[7] + 32, 22, 8);
        if (hit >= 0 && hit == 0) {
            GameCanvas2.state2[0] = GameCanvas2.getPlayerX() - dx << 8;
            GameCanvas2.state2[1] = super.bonusState[3] - 8 + super.bonusState[14] << 8;
            if (super.bonusState[4] == 3 && ao == 0) {
                super.bonusState[5] = 1;
            }
            this.setCursor(super.bonusState[2], 32);
            this.onPressed(super.bonusState[22]);
            super.bonusState[13] = 1;
        }
        if (super.airborne && super.frameCount == super.bonusState[20] && hit != 0) {
            super.airborne = false;
        }
        if ((hit = GameCanvas2.collideBox(super.bonusState[2], super.bonusState[3] + super.bonusState[14] - 4, super.bonusState[11], super.bonusState[7] - 4, 32, 4)) >= 0 && hit != 3) {
            GameCanvas2.state2[0] = GameCanvas2.getPlayerX() - dx << 8;
            GameCanvas2.state2[1] = super.bonusState[3] - 8 + super.bonusState[14] << 8;
            if (super.bonusState[4] == 3 && ao == 0) {
                super.bonusState[5] = 1;
            }
            this.setCursor(super.bonusState[2], 32);
            this.onPressed(super.bonusState[22]);
            super.bonusState[13] = 1;
        }
        if (super.airborne && super.frameCount == super.bonusState[20] && hit != 0) {
            super.airborne = false;
        }
    }

    private void updateBreakableWall() {
        int hit = -1;
        super.bonusState[6] = super.bonusState[2];
        super.bonusState[7] = super.bonusState[3];
        // The wall is two 16-px columns at slot 2 - 8 and slot 2 + 8. Slots 10 and 11 mark each
        // column as broken, and a broken column is no longer tested. hit keeps the result of the
        // last column tested.
        for (int col = 0; col < 2; col++) {
            if (super.bonusState[10 + col] != 1 && (hit = GameCanvas2.collideBox(super.bonusState[2] - 8 + (col << 4), super.bonusState[3], super.bonusState[6] - 8 + (col << 4), super.bonusState[7], 8, 32)) >= 0) {
                int dir = -1;
                if (hit == 1) {
                    dir = 1;
                }
                if (hit != 1 && hit != 2) {
                    if (hit == 3) {
                        GameCanvas2.state2[1] = super.bonusState[3] + 32 + 12 + 12 + 1 << 8;
                        this.markReady();
                    }
                } else {
                    // A fast enough spin attack breaks the column into shards.
                    if (Math.abs(GameCanvas2.state2[10]) >= 300 && !GameCanvas2.springLaunched && GameCanvas2.spinAttack) {
                        GameCanvas2.state2[10] -= 10 * dir;
                        super.bonusState[10 + col] = 1;
                        int shardColor = 0;
                        int shardType = 24;
                        if (super.moveMode == 0) {
                            shardColor = super.bonusState[4];
                            shardType = 26;
                        }
                        this.spawnAngledProjectile(shardType, super.bonusState[2] - 8 + (col << 4), super.bonusState[3] - 16 - 16, 30 * dir + 360, 400, shardColor);
                        this.spawnAngledProjectile(shardType, super.bonusState[2] - 8 + (col << 4), super.bonusState[3] - 16 - 16 + 16, 60 * dir + 360, 400, shardColor);
                        this.spawnAngledProjectile(shardType, super.bonusState[2] - 8 + (col << 4), super.bonusState[3] - 16 - 16 + 32, 40 * dir + 360, 400, shardColor);
                        this.spawnAngledProjectile(shardType, super.bonusState[2] - 8 + (col << 4), super.bonusState[3] - 16 - 16 + 48, 50 * dir + 360, 400, shardColor);
                    } else {
                        GameCanvas2.state2[10] = 0;
                    }
                    // Without enough speed the player is stopped and placed at the column's edge.
                    // Example: slot 2 = 100, column 1, contact from the left: edge = 100 - 20 =
                    // 80, so x = 80 - 8 + 16 = 88.
                    if (GameCanvas2.state2[10] == 0) {
                        int edge;
                        if (dir == 1) {
                            edge = super.bonusState[2] - 8 - 12;
                        } else {
                            edge = super.bonusState[2] + 8 + 12 + 1;
                        }
                        GameCanvas2.state2[0] = edge - 8 + (col << 4) << 8;
                        if (dir == 1) {
                            if (super.keyStates[4]) {
                                this.stopActiveMove();
                            }
                        } else if (super.keyStates[3]) {
                            this.stopActiveMove();
                        }
                    }
                }
            }
        }
        // With both columns broken, slot 0 becomes 0, and updateActiveObjects releases the row if
        // slot 21 is 0.
        if (super.bonusState[10] == 1 && super.bonusState[11] == 1) {
            super.bonusState[0] = 0;
        }
        if (super.airborne && super.frameCount == super.bonusState[20] && hit != 0) {
            super.airborne = false;
        }
    }

    private void updateCheckpoint() {
        // combo and cooldown hold the stored restart point. A checkpoint whose position equals it
        // (for example after restarting there) jumps straight to its finished state of 32.
        if (super.bonusState[5] == 0 && super.combo == super.bonusState[2] && super.cooldown == super.bonusState[3]) {
            super.bonusState[5] = 32;
        }
        // Slot 5 is 0 while unlit, then counts up each tick to 32, which drawCheckpoint turns into
        // the spin of the ball.
        if (super.bonusState[5] > 0) {
            ++super.bonusState[5];
            if (super.bonusState[5] > 32) {
                super.bonusState[5] = 32;
            }
        }
        // The first touch stores the player's position and the clock as the restart point.
        if (GameCanvas2.collideBox(super.bonusState[2], super.bonusState[3] - 12, super.bonusState[2], super.bonusState[3] - 12, 8, 32) >= 0 && super.bonusState[5] == 0) {
            super.bonusState[5] = 1;
            super.combo = GameCanvas2.getPlayerX();
            super.cooldown = GameCanvas2.getPlayerY();
            super.levelTicks = super.clockSeconds;
            super.bossTimer = super.clockMinutes;
        }
    }

    private void scrollHorizontal() {
        // Only slot 4 values below 16 make a solid 8x32 wall. Other values have no effect here.
        if (super.bonusState[4] < 16) {
            int hit = GameCanvas2.collideBox(super.bonusState[2], super.bonusState[3], super.bonusState[2], super.bonusState[3], 8, 32);
            if (hit >= 0) {
                if (hit == 1) {
                    GameCanvas2.state2[0] = super.bonusState[2] - 8 - 12 << 8;
                    GameCanvas2.state2[10] = 0;
                    if (super.keyStates[4]) {
                        this.stopActiveMove();
                    }
                } else if (hit == 2) {
                    GameCanvas2.state2[0] = super.bonusState[2] + 8 + 12 + 1 << 8;
                    GameCanvas2.state2[10] = 0;
                    if (super.keyStates[3]) {
                        this.stopActiveMove();
                    }
                } else if (hit == 3) {
                    GameCanvas2.state2[1] = super.bonusState[3] + 32 + 12 + 12 + 1 << 8;
                    this.markReady();
                }
            }
            if (super.airborne && super.frameCount == super.bonusState[20] && hit != 0) {
                super.airborne = false;
            }
        }
    }

    private void updateItemBlock() {
        super.bonusState[6] = super.bonusState[2];
        super.bonusState[7] = super.bonusState[3];
        // A bumped block drops 2 px per step, with 4 steps per frame plus one. For example, one
        // elapsed frame gives 5 steps, up to 10 px. It stops, taking back its last step, once
        // isPassable reports true 16 px below it.
        if (super.bonusState[12] == 1) {
            int steps = (super.frameCounter - super.bonusState[14]) * 4;
            super.bonusState[14] = super.frameCounter;
            if (steps > 0) {
                // Let the released item fall until it rests on solid ground.
                for (int i = steps; i >= 0; i--) {
                    if (super.bonusState[3] < super.bonusState[7] + 1000) {
                        super.bonusState[3] += 2;
                    }
                    if (this.isPassable(super.bonusState[2], super.bonusState[3] + 16) && super.bonusState[3] > super.bonusState[7] - 1000) {
                        super.bonusState[3] -= 2;
                        super.bonusState[12] = 0;
                        break;
                    }
                    if (super.bonusState[3] < 0) {
                        super.bonusState[3] = 0;
                    }
                }
            }
        }
        // Slot 4 holds the block's content, and an emptied block (0) is not solid.
        if (super.bonusState[4] == 0) {
            return;
        }
        int hit = GameCanvas2.collideRotated(super.bonusState[2], super.bonusState[3], super.bonusState[6], super.bonusState[7], 16, 16);
        if (super.bonusState[5] != 0) {
            // Once opened, slot 7 no longer mirrors y. It holds the rise of the content icon, 2 px
            // per frame capped at 60, which drawItemBlock reads.
            super.bonusState[7] = (super.frameCounter - super.bonusState[13]) * 2;
            if (super.bonusState[7] > 60) {
                super.bonusState[7] = 60;
            }
        }
        if (hit >= 0) {
            // A spin attack opens the block from any side, and also from below when no spring
            // launch is active. The player bounces (state2[5] = -768), the content moves to slot 5
            // with the tick in slot 13, handleAction receives the content, and the block becomes
            // empty.
            if (GameCanvas2.spinAttack && hit != 3 || !GameCanvas2.springLaunched && GameCanvas2.spinAttack && hit == 3) {
                GameCanvas2.state2[5] = -768;
                this.spawnProjectile(1, super.bonusState[2], super.bonusState[3], 0, 0, 0, 0);
                super.bonusState[5] = super.bonusState[4];
                super.bonusState[13] = super.frameCounter;
                this.handleAction(super.bonusState[4]);
                super.bonusState[4] = 0;
            } else if (hit == 0) {
                GameCanvas2.state2[1] = super.bonusState[3] - 16 << 8;
                this.setCursor(super.bonusState[2], 16);
                this.onPressed(super.bonusState[22]);
            } else if (hit == 1) {
                GameCanvas2.state2[0] = super.bonusState[2] - 16 - 12 << 8;
                GameCanvas2.state2[10] = 0;
                if (super.keyStates[4]) {
                    this.stopActiveMove();
                }
            } else if (hit == 2) {
                GameCanvas2.state2[0] = super.bonusState[2] + 16 + 12 + 1 << 8;
                GameCanvas2.state2[10] = 0;
                if (super.keyStates[3]) {
                    this.stopActiveMove();
                }
            } else if (hit == 3) {
                // A hit from below turns upward speed downward, bumps the block 5 px up so it
                // starts falling, and, without a spring launch, nudges the player 5 px away from
                // the block's centre.
                GameCanvas2.state2[1] = super.bonusState[3] + 16 + 12 + 12 + 1 << 8;
                if (GameCanvas2.state2[5] < 0) {
                    GameCanvas2.state2[5] *= -1;
                }
                if (super.bonusState[12] == 0) {
                    super.bonusState[3] -= 5;
                    super.bonusState[14] = super.frameCounter;
                }
                super.bonusState[12] = 1;
                if (!GameCanvas2.springLaunched) {
                    int px;
                    if (GameCanvas2.getPlayerX() < super.bonusState[2]) {
                        px = GameCanvas2.getPlayerX() - 5;
                    } else {
                        px = GameCanvas2.getPlayerX() + 5;
                    }
                    GameCanvas2.state2[0] = px << 8;
                }
            }
        }
        if (super.airborne && super.frameCount == super.bonusState[20] && hit != 0) {
            super.airborne = false;
        }
    }

    private void updateEndSign() {
        super.bonusState[6] = super.bonusState[2];
        super.bonusState[7] = super.bonusState[3];
        // Once triggered, slot 10 counts up to 129, then the sign stays in state 2 and
        // resetEntities runs once.
        if (super.bonusState[5] == 1) {
            ++super.bonusState[10];
            if (super.bonusState[10] > 129) {
                super.bonusState[10] = 129;
                super.bonusState[5] = 2;
                this.resetEntities();
                return;
            }
        } else if (super.bonusState[5] == 0 && GameCanvas2.getPlayerX() > super.bonusState[2] - 3 && super.bonusState[3] + 48 > GameCanvas2.getPlayerY()) {
            super.bonusState[5] = 1;
            super.bonusState[10] = 0;
            super.endFlag = true;
        }
    }

    private void updateHintSign() {
        super.bonusState[6] = super.bonusState[2];
        super.bonusState[7] = super.bonusState[3];
        // The first touch shows hintTexts[slot 4] and starts slot 11 counting. After 120 ticks the
        // sign goes to state 2 and never shows again. drawLabel draws only during state 1.
        if (super.bonusState[5] == 0) {
            if (GameCanvas2.collideBox(super.bonusState[2], super.bonusState[3], super.bonusState[6], super.bonusState[7], 12, 12) >= 0) {
                super.bonusState[5] = 1;
                super.bonusState[11] = 0;
                this.drawTitle(GameCanvas2.hintTexts[super.bonusState[4]], true);
                return;
            }
        } else if (super.bonusState[5] == 1) {
            ++super.bonusState[11];
            if (super.bonusState[11] > 120) {
                super.bonusState[5] = 2;
            }
        }
    }

    private void drawLogoAnimation() {
        this.updateHintSign();
    }

    private void updateCapsule() {
        // Slot 4 = 1 is a small 12x8 trigger. Other values are a 32x28 solid body whose box is 4
        // px lower.
        int w = 32;
        int h = 28;
        int dy = 4;
        if (super.bonusState[4] == 1) {
            w = 12;
            h = 8;
            dy = 0;
        }
        super.bonusState[6] = super.bonusState[2];
        super.bonusState[7] = super.bonusState[3];
        int hit = GameCanvas2.collideBox(super.bonusState[2], super.bonusState[3] + dy, super.bonusState[6], super.bonusState[7] + dy, w, h);
        if (hit >= 0) {
            if (hit == 0) {
                GameCanvas2.state2[1] = super.bonusState[3] - h + dy << 8;
                this.setCursor(super.bonusState[2], w);
                this.onPressed(super.bonusState[22]);
                // Standing on the type 1 trigger starts the ending: endFlag is set, the trigger
                // drops 8 px, slot 10 stores the tick and cutsceneStep becomes 2.
                if (super.bonusState[4] == 1 && super.bonusState[5] == 0) {
                    super.endFlag = true;
                    super.bonusState[5] = 1;
                    super.bonusState[3] += 8;
                    super.bonusState[10] = super.counter2;
                    super.cutsceneStep = 2;
                }
            } else if (!super.ghostMode) {
                if (hit == 1) {
                    GameCanvas2.state2[0] = super.bonusState[2] - w - 12 << 8;
                    GameCanvas2.state2[10] = 0;
                    if (super.keyStates[4]) {
                        this.stopActiveMove();
                    }
                } else if (hit == 2) {
                    GameCanvas2.state2[0] = super.bonusState[2] + w + 12 + 1 << 8;
                    GameCanvas2.state2[10] = 0;
                    if (super.keyStates[3]) {
                        this.stopActiveMove();
                    }
                } else if (hit == 3) {
                    GameCanvas2.state2[1] = super.bonusState[3] + h + 12 + 12 + 1 + dy << 8;
                }
            }
        }
        if (super.bonusState[5] == 1) {
            int elapsedTicks = super.counter2 - super.bonusState[10];
            // Every 20 ticks the next explosion offset from the tables is used, until they run
            // out. For example, 40 ticks in uses index 2.
            if (elapsedTicks % 20 == 0 && GameCanvas2.explosionOffsetsX.length > elapsedTicks / 20) {
                this.spawnProjectile(1, super.bonusState[8] + GameCanvas2.explosionOffsetsX[elapsedTicks / 20], super.bonusState[9] + GameCanvas2.explosionOffsetsY[elapsedTicks / 20], 0, 0, 0, 0);
            }
            // After 100 ticks the attack wave is spawned below the body base (slots 8 and 9).
            // After another 180 ticks resetEntities runs and the state moves past 2, so neither
            // step repeats.
            if (super.counter2 - super.bonusState[10] > 100) {
                super.bonusState[5] = 2;
                super.bonusState[10] = super.counter2;
                this.spawnAttackWave(super.bonusState[8] + 4, super.bonusState[9] + 27 + 16, super.moveMode);
            }
        } else if (super.bonusState[5] == 2 && super.counter2 - super.bonusState[10] > 180) {
            this.resetEntities();
            ++super.bonusState[5];
        }
        if (super.airborne && super.frameCount == super.bonusState[20] && hit != 0) {
            super.airborne = false;
        }
    }

    private void drawScrollingText() {
        // A 16x16 solid block. Unlike the other walls, side contact here also zeroes state2[13]
        // and [14].
        int hit = GameCanvas2.collideAligned(super.bonusState[2], super.bonusState[3], super.bonusState[2], super.bonusState[3], 16, 16);
        if (hit >= 0) {
            if (hit == 0) {
                GameCanvas2.state2[1] = super.bonusState[3] - 16 << 8;
                this.setCursor(super.bonusState[2], 16);
                this.onPressed(super.bonusState[22]);
            } else if (hit == 1) {
                GameCanvas2.state2[0] = super.bonusState[2] - 16 - 12 << 8;
                if (super.keyStates[4]) {
                    this.stopActiveMove();
                }
                GameCanvas2.state2[10] = 0;
                GameCanvas2.state2[13] = 0;
                GameCanvas2.state2[14] = 0;
            } else if (hit == 2) {
                GameCanvas2.state2[0] = super.bonusState[2] + 16 + 12 + 1 << 8;
                if (super.keyStates[3]) {
                    this.stopActiveMove();
                }
                GameCanvas2.state2[10] = 0;
                GameCanvas2.state2[13] = 0;
                GameCanvas2.state2[14] = 0;
            } else if (hit == 3) {
                GameCanvas2.state2[1] = super.bonusState[3] + 16 + 12 + 12 + 1 << 8;
            }
        }
        if (super.airborne && super.frameCount == super.bonusState[20] && hit != 0) {
            super.airborne = false;
        }
    }

    private void loadLanguage() {
        this.updateMovingPlatform();
    }

    private void drawRing() {
        int transform = 0;
        // The loop steps every 4 frames through four 16-px columns. The fourth step reuses column
        // 1 mirrored. For example, frameCounter 12 gives step 3, so column x 16 with dirOrder[4].
        int frameX = (super.frameCounter >> 2) % 4 * 16;
        if ((super.frameCounter >> 2) % 4 == 3) {
            transform = 4;
            frameX = 16;
        }
        if (super.bonusState[5] == 0) {
            GameCanvas2.drawSpriteAt(0, 0, frameX, 16, 16, GameCanvas2.dirOrder[transform], super.bonusState[2], super.bonusState[3]);
        } else {
            // After collection, the column at x 16 plays four rows, each shown 5 ticks after the
            // collect tick in slot 10.
            GameCanvas2.drawSpriteAt(0, 16, (super.counter2 - super.bonusState[10]) / 5 % 4 * 16, 16, 16, GameCanvas2.dirOrder[0], super.bonusState[2], super.bonusState[3]);
        }
        if (super.bonusState[11] == 1) {
            if (super.bonusState[5] == 0) {
                GameCanvas2.drawSpriteAt(0, 0, frameX, 16, 16, GameCanvas2.dirOrder[transform], super.bonusState[2], super.bonusState[12]);
            } else {
                GameCanvas2.drawSpriteAt(0, 16, (super.counter2 - super.bonusState[10]) / 5 % 4 * 16, 16, 16, GameCanvas2.dirOrder[0], super.bonusState[2], super.bonusState[12]);
            }
        }
    }

    private void drawSwingPlatform() {
        // Uses the same swing as updateSwingPlatform. Chain links sit 16 px apart from the pivot,
        // and the platform is drawn at count * 16 - 8, which matches the default reach used for
        // collision. In moveMode 3 and 5 only the chain is skipped and nothing is drawn.
        int swing = GameCanvas2.sin(super.frameCounter * 3) * 87;
        int count = super.bonusState[4] + 1;
        if (super.bonusState[4] == 5 || super.bonusState[19] == 1) {
            swing = -swing;
        }
        for (int i = 1; i < count; i++) {
            if (super.moveMode != 3 && super.moveMode != 5) {
                GameCanvas2.drawSpriteAt(3, 16, 32, 16, 16, GameCanvas2.dirOrder[0], super.bonusState[2] + i * (GameCanvas2.sin(180 + swing / 100) * 16) / 100, super.bonusState[3] + i * (GameCanvas2.cos(180 + swing / 100) * 16) / 100);
            }
        }
        if (super.moveMode != 3 && super.moveMode != 5) {
            GameCanvas2.drawSpriteAt(3, 16, 16, 16, 16, GameCanvas2.dirOrder[0], super.bonusState[2], super.bonusState[3]);
        }
        if (super.moveMode == 3) {
            return;
        }
        if (super.moveMode == 5) {
            return;
        }
        int reach = count * 16;
        reach -= 8;
        GameCanvas2.drawSpriteAt(3, 0, 0, 48, 16, GameCanvas2.dirOrder[0], super.bonusState[2] + GameCanvas2.sin(180 + swing / 100) * reach / 100, super.bonusState[3] + GameCanvas2.cos(180 + swing / 100) * reach / 100);
    }

    private void drawBridge() {
        // Needs sprite 5 to be loaded. The third cell of its strip is the plank, and drawFlag uses
        // the first two thirds.
        if (GameCanvas2.spriteImages[5] == null) {
            return;
        }
        int height = GameCanvas2.spriteImages[5].getHeight();
        int cellW = GameCanvas2.spriteImages[5].getWidth() / 3;
        for (int i = 0; i < 12; i++) {
            // Each plank sinks by slot 10 minus its distance from the standing plank (slot 5),
            // never below 0, and the end planks stay level. Example: slot 10 = 6 and slot 5 = 4
            // give plank 4 a sag of 6, plank 2 a sag of 4, and plank 10 a sag of 0.
            int sag = super.bonusState[10] - Math.abs(super.bonusState[5] - i);
            if (sag < 0) {
                sag = 0;
            }
            if (i == 0 || i == 11) {
                sag = 0;
            }
            GameCanvas2.drawSpriteAt(5, cellW * 2, 0, cellW, height, GameCanvas2.dirOrder[0], super.bonusState[2] - 96 + i * 16, super.bonusState[3] + sag);
        }
    }

    private void drawPlankHazard() {
        int[] offsets = {-4, 4};
        for (int i = 0; i < 12; i++) {
            // step follows the same phase as updatePlankHazard. Steps 0 to 3 draw 4 px higher and
            // steps 4 to 6 draw 4 px lower, through offsets[step / 4].
            int step = (super.frameCounter / 10 + (12 - i)) % 7;
            GameCanvas2.drawSpriteAt(4, 0, step * 24, 16, 24, GameCanvas2.dirOrder[0], super.bonusState[2] - 96 + i * 16, super.bonusState[3] + offsets[step / 4]);
        }
    }

    private void drawCollapsingLedge() {
        int transform = GameCanvas2.dirOrder[0];
        int progress = 0;
        if (super.bonusState[4] != 0) {
            transform = GameCanvas2.dirOrder[4];
        }
        if (super.bonusState[5] != 0) {
            progress = super.counter2 / 2 - super.bonusState[10];
        }
        // Thirty-six 16-px tiles in 6 columns by 6 rows. Tile i starts falling once progress
        // passes 3i, with drop = delay * (progress / 6). Example: progress 12 drops tile 0 by 12 *
        // 2 = 24, while tile 4 has no delay yet. A mirrored ledge takes its columns from the other
        // side.
        for (int i = 0; i < 36; i++) {
            int delay = progress - i * 3;
            int drop = delay < 0 ? 0 : delay * (progress / 6);
            int dx = super.bonusState[4] != 0 ? 96 - i / 6 * 16 - 16 : i / 6 * 16;
            GameCanvas2.drawSpriteAt(6, i / 6 * 16, 96 - (i % 6 + 1) * 16, 16, 16, transform, super.bonusState[2] + dx - 40, super.bonusState[3] + 96 - (i % 6 + 1) * 16 - 48 + drop + 0);
        }
    }

    private void drawMovingBlock() {
        if (GameCanvas2.spriteImages[9] == null) {
            return;
        }
        int transform = 0;
        int width = GameCanvas2.spriteImages[9].getWidth();
        int cellW = width / 5;
        int height = GameCanvas2.spriteImages[9].getHeight();
        if (super.bonusState[19] == 2) {
            transform = 2;
        }
        // Type 48 draws three 24-px cells and type 64 six cells. Types 82 and 32 draw one cell,
        // turned by slot 19 for 82. Types 18 and 16 draw the full strip, turned by slot 19. Any
        // other type draws the whole strip 2 px higher. Slot 19 = 2 flips types 48, 64 and 32 and
        // the default.
        if (super.bonusState[4] == 48) {
            for (int i = 0; i < 3; i++) {
                GameCanvas2.drawSpriteAt(9, 0, 0, cellW, height, GameCanvas2.dirOrder[transform], super.bonusState[2] - 24 + i * 24, super.bonusState[3]);
            }
        } else if (super.bonusState[4] == 64) {
            if (super.moveMode != 1 || super.levelIndex != 0 || super.bonusState[4] != 64 || super.bonusState[19] == 0) {
                for (int i = 0; i < 6; i++) {
                    GameCanvas2.drawSpriteAt(9, height >> 1, 0, cellW, height, GameCanvas2.dirOrder[transform], super.bonusState[2] - 60 + i * 24, super.bonusState[3]);
                }
            }
        } else if (super.bonusState[4] != 18 && super.bonusState[4] != 16) {
            if (super.bonusState[4] == 82) {
                if (super.bonusState[19] == 0) {
                    GameCanvas2.drawSpriteAt(9, height >> 1, 0, cellW, height, GameCanvas2.dirOrder[7], super.bonusState[2], super.bonusState[3]);
                } else {
                    GameCanvas2.drawSpriteAt(9, height >> 1, 0, cellW, height, GameCanvas2.dirOrder[1], super.bonusState[2], super.bonusState[3]);
                }
            } else if (super.bonusState[4] == 32) {
                GameCanvas2.drawSpriteAt(9, height >> 1, 0, cellW, height, GameCanvas2.dirOrder[transform], super.bonusState[2], super.bonusState[3]);
            } else {
                GameCanvas2.drawSpriteAt(9, 0, 0, width, height, GameCanvas2.dirOrder[transform], super.bonusState[2], super.bonusState[3] - 2);
            }
        } else {
            int orientation = super.bonusState[19] == 0 ? 3 : 1;
            GameCanvas2.drawSpriteAt(9, 0, 0, width, height, GameCanvas2.dirOrder[orientation], super.bonusState[2], super.bonusState[3]);
        }
    }

    private void drawMovingPlatform() {
        if (super.moveMode != 3) {
            if (super.bonusState[4] != 16) {
                GameCanvas2.drawSpriteAt(16, 0, 0, 64, 32, 0, super.bonusState[2], super.bonusState[3] + super.bonusState[14]);
                return;
            }
            // Type 16 draws its top and then six 16-px pieces below it, from the bottom up. Slot
            // 14 adds the stand-on dip to every piece. Nothing is drawn in moveMode 3.
            GameCanvas2.drawSpriteAt(16, 0, 32, 64, 48, 0, super.bonusState[2], super.bonusState[3] + 8 + super.bonusState[14]);
            for (int i = 5; i >= 0; i--) {
                GameCanvas2.drawSpriteAt(16, 0, 64, 64, 16, 0, super.bonusState[2], super.bonusState[3] + 8 + 48 - 16 + 16 * i + super.bonusState[14]);
            }
        }
    }

    private void drawBreakableWall() {
        // Each intact column is four 16-px tiles from 32 px above y. Slot 4 picks frames: the left
        // column uses 0 when slot 4 is 0 and 1 otherwise, and the right column uses 2 when slot 4
        // is 2 and 1 otherwise.
        int leftFrame = super.bonusState[4] == 0 ? 0 : 1;
        if (super.bonusState[10] != 1) {
            for (int i = 0; i < 4; i++) {
                GameCanvas2.drawSpriteOverlay(18, leftFrame * 16, 0, 16, 16, 0, super.bonusState[2] - 16, super.bonusState[3] - 16 - 16 + i * 16);
            }
        }
        int rightFrame = super.bonusState[4] == 2 ? 2 : 1;
        if (super.bonusState[11] != 1) {
            for (int i = 0; i < 4; i++) {
                GameCanvas2.drawSpriteOverlay(18, rightFrame * 16, 0, 16, 16, 0, super.bonusState[2], super.bonusState[3] - 16 - 16 + i * 16);
            }
        }
    }

    private void drawBadge() {
        int size = 16;
        // cycle repeats every 128 steps of slot 5 and is shifted by half of slot 4. The size grows
        // through 0 to 15, holds 16 up to 64, shrinks from 65 to 79 and is hidden from 80.
        // Example: cycle 70 gives size 10 and frame 0, while cycle 76 gives size 4 and frame 2.
        int cycle = (super.bonusState[5] - super.bonusState[4] / 2 + 256) % 128;
        if (cycle < 128) {
            if (cycle < 16) {
                size = cycle;
            } else if (cycle > 64 && cycle < 80) {
                size = 80 - cycle;
            } else if (cycle >= 80) {
                size = -1;
            }
            if (size > 0) {
                int frame = 0;
                if (size <= 8 && size > 4) {
                    frame = 1;
                } else if (size <= 4) {
                    frame = 2;
                }
                GameCanvas2.drawSpriteScaled(31, 0, frame * 32, 32, 32, GameCanvas2.dirOrder[0], super.bonusState[2] - 16, super.bonusState[3] + 8 - 16, 20);
            }
        }
    }

    private void drawCheckpoint() {
        if (!super.checkpointHidden && !super.markersHidden) {
            if (super.bonusState[5] == 0) {
                GameCanvas2.drawSpriteAt(36, 0, 16, 16, 16, GameCanvas2.dirOrder[4], super.bonusState[2], super.bonusState[3] - 32 - 4);
            } else {
                // The ball circles 8 px around a point 24 px above the base at 90 * slot 5 / 4
                // degrees. For example, slot 5 = 4 is 90 degrees, and the final 32 is 720 degrees,
                // two full turns.
                GameCanvas2.drawSpriteAt(36, 0, 0, 16, 16, GameCanvas2.dirOrder[4], super.bonusState[2] - GameCanvas2.sin(90 * super.bonusState[5] / 4) * 8 / 100, super.bonusState[3] - 24 + GameCanvas2.cos(90 * super.bonusState[5] / 4) * 8 / 100 - 4);
            }
            GameCanvas2.drawSpriteAt(36, 0, 32, 16, 48, GameCanvas2.dirOrder[4], super.bonusState[2], super.bonusState[3] - 4);
        }
    }

    private void drawNumberAlt() {
        // Slot 4 values 0, 1, 2, 16, 17 and 18 select columns 0 to 5 of the 16x64 strip. Any other
        // value uses column 0.
        int column = 0;
        if (super.bonusState[4] == 1) {
            column = 1;
        } else if (super.bonusState[4] == 2) {
            column = 2;
        } else if (super.bonusState[4] == 16) {
            column = 3;
        } else if (super.bonusState[4] == 17) {
            column = 4;
        } else if (super.bonusState[4] == 18) {
            column = 5;
        }
        GameCanvas2.drawSpriteAt(37, column * 16, 0, 16, 64, 0, super.bonusState[2], super.bonusState[3]);
    }

    private void drawItemBlock() {
        int cellH = 32;
        if (GameCanvas2.spriteImages[42] == null) {
            return;
        }
        int width = GameCanvas2.spriteImages[42].getWidth();
        int dy = 0;
        // itemFrames has entries for contents 0 to 6 only, and higher slot 4 values draw nothing.
        // An entry of 8 marks a half-height block drawn 8 px lower.
        if (super.bonusState[4] >= 7) {
            return;
        }
        if (GameCanvas2.itemFrames[super.bonusState[4]] == 8) {
            cellH = 16;
            dy = 8;
        }
        // The released content icon rises by the slot 7 value set in updateItemBlock. The drawn
        // rise is capped at 48, and the icon is hidden once slot 7 reaches 60.
        if (super.bonusState[5] != 0 && super.bonusState[7] < 60) {
            if (super.bonusState[5] >= 7) {
                return;
            }
            int rise = super.bonusState[7];
            if (rise >= 48) {
                rise = 48;
            }
            GameCanvas2.drawSpriteAt(42, 8, GameCanvas2.itemFrames[super.bonusState[5]] * cellH + 7, 16, 14, GameCanvas2.dirOrder[0], super.bonusState[2], super.bonusState[3] - rise);
        }
        int srcY;
        if (GameCanvas2.itemFrames[super.bonusState[4]] != 8) {
            // Even frames show the content's row. Odd frames cycle rows 5, 6 and 7. For example,
            // frameCounter 3 gives 3 % 6 / 2 + 5 = 6, so srcY = 192.
            if (super.frameCounter % 2 == 0) {
                srcY = GameCanvas2.itemFrames[super.bonusState[4]] * cellH;
            } else {
                srcY = (super.frameCounter % 6 / 2 + 5) * cellH;
            }
        } else {
            srcY = 256;
            cellH = 16;
        }
        GameCanvas2.drawSpriteAt(42, 0, srcY, width, cellH, GameCanvas2.dirOrder[0], super.bonusState[2], super.bonusState[3] + dy);
    }

    private void drawNumberAltWrapper() {
        this.drawItemBlock();
    }

    private void drawEndSign() {
        int base = 0;
        // The spin uses slot 10 / 3 modulo 4 frames. From slot 10 = 69 (69 / 3 = 23) the frames
        // come from the set 48 px lower. State 2 shows the fixed frame at 192.
        if (super.bonusState[10] / 3 > 22) {
            base = 48;
        }
        if (super.bonusState[5] != 2) {
            GameCanvas2.drawSpriteAt(44, 0, base + super.bonusState[10] / 3 % 4 * 48, 48, 48, 0, super.bonusState[2], super.bonusState[3] + 10);
        } else {
            GameCanvas2.drawSpriteAt(44, 0, 192, 48, 48, 0, super.bonusState[2], super.bonusState[3] + 10);
        }
        if (super.bonusState[5] == 1) {
            // While spinning, a sparkle uses ten table offsets, each shown for 4 steps of slot 10,
            // and four flip transforms that change every 2 steps.
            GameCanvas2.drawSpriteAt(0, 16, super.bonusState[10] / 4 % 4 * 16, 16, 16, GameCanvas2.flashTransforms[super.bonusState[10] / 2 % 4], super.bonusState[2] + GameCanvas2.sparkOffsetsX[super.bonusState[10] / 4 % 10] - 32, super.bonusState[3] + 10 + GameCanvas2.sparkOffsetsY[super.bonusState[10] / 4 % 10] - 32);
        }
    }

    private void drawLabel() {
        int width = GameCanvas2.spriteImages[45].getWidth();
        // Slot 4 values 0 and 3 use row 0, value 1 uses row 48, and other values row 24.
        int srcY = super.bonusState[4] != 0 && super.bonusState[4] != 3 ? (super.bonusState[4] == 1 ? 48 : 24) : 0;
        if (super.bonusState[5] == 1) {
            GameCanvas2.drawSpriteAt(45, 0, srcY, width, 24, 0, super.bonusState[2], super.bonusState[3]);
        }
    }

    private void drawLabelAlt() {
        this.drawLabel();
    }

    private void drawCapsule() {
        if (super.bonusState[4] == 1) {
            // Only type 1 draws. Before state 2 the trigger alternates two frames each frame and
            // the body sits 37 px below slots 8 and 9. After that a 32-px opened sprite is drawn
            // 16 px lower.
            if (super.bonusState[5] < 2) {
                GameCanvas2.drawSpriteAt(55, super.frameCounter % 2 * 24, 96, 24, 16, GameCanvas2.dirOrder[0], super.bonusState[2], super.bonusState[3]);
                GameCanvas2.drawSpriteAt(55, 0, 0, 64, 64, GameCanvas2.dirOrder[0], super.bonusState[8], super.bonusState[9] + 37);
            } else {
                GameCanvas2.drawSpriteAt(55, 0, 64, 64, 32, GameCanvas2.dirOrder[0], super.bonusState[8], super.bonusState[9] + 16 + 37);
            }
        }
    }

    private void drawPlatformAlt() {
        GameCanvas2.drawSpriteCentered(58, 0, super.bonusState[2], super.bonusState[3], 3);
    }

    private void drawFlagAlt() {
        this.drawMovingPlatform();
    }

    private void updateSpring() {
        int w = 16;
        int h = 8;
        // Slot 4 / 16 is the facing (0, 1 or 2). Slot 4 % 16 equal to 2 gives the weaker power
        // 2560 instead of 4096. Facing 1 uses an 8x16 box. After contact, the dimension along the
        // facing becomes 7 for the push-out offsets.
        if (super.bonusState[4] == 16 || super.bonusState[4] == 18) {
            w = 8;
            h = 16;
        }
        // Slot 5 counts frames once set and wraps back to 0 after 12.
        if (super.bonusState[5] > 0) {
            ++super.bonusState[5];
            if (super.bonusState[5] > 12) {
                super.bonusState[5] = 0;
            }
        }
        int hit = GameCanvas2.collideAligned(super.bonusState[2], super.bonusState[3], super.bonusState[2], super.bonusState[3], w, h);
        if (hit >= 0) {
            int power = 4096;
            int dir = super.bonusState[4] / 16;
            if (super.bonusState[4] % 16 == 2) {
                power = 2560;
            }
            if (dir == 1) {
                w = 7;
            } else {
                h = 7;
            }
            if (hit != 0 && hit != 4) {
                if (hit == 1) {
                    GameCanvas2.state2[0] = super.bonusState[2] - w - 12 - 1 << 8;
                    GameCanvas2.state2[10] = 0;
                    GameCanvas2.state2[13] = 0;
                    GameCanvas2.state2[14] = 0;
                    // A facing-1 spring launches only from its active side, chosen by slot 19:
                    // contact 1 needs slot 19 = 1, and contact 2 needs slot 19 = 0. It sets the
                    // horizontal speed to ±power, turns the player and locks the controls for 15
                    // frames.
                    if (dir == 1 && super.bonusState[19] == 1) {
                        super.controlLockTimer = 15;
                        GameCanvas2.state2[10] = -power;
                        GameCanvas2.state2[12] = 1;
                        GameCanvas2.state2[13] = 1;
                        GameCanvas2.state2[14] = 1;
                        ++super.bonusState[5];
                    }
                } else if (hit == 2) {
                    GameCanvas2.state2[0] = super.bonusState[2] + w + 12 + 1 << 8;
                    GameCanvas2.state2[10] = 0;
                    GameCanvas2.state2[13] = 0;
                    GameCanvas2.state2[14] = 0;
                    if (dir == 1 && super.bonusState[19] == 0) {
                        super.controlLockTimer = 15;
                        GameCanvas2.state2[10] = power;
                        GameCanvas2.state2[12] = 0;
                        GameCanvas2.state2[13] = 2;
                        GameCanvas2.state2[14] = 2;
                        ++super.bonusState[5];
                    }
                } else if (hit == 3) {
                    // A facing-2 spring with slot 19 = 2 sets state2[5] to power, marks a spring
                    // launch and locks the controls for 30 frames.
                    if (dir == 2) {
                        if (super.bonusState[19] == 2) {
                            GameCanvas2.state2[5] = power;
                            GameCanvas2.springLaunched = true;
                            super.controlLockTimer = 30;
                        }
                        ++super.bonusState[5];
                    }
                    GameCanvas2.state2[1] = super.bonusState[3] + h + 12 + 12 + 1 << 8;
                }
            } else {
                GameCanvas2.state2[1] = super.bonusState[3] - h << 8;
                if (dir != 0) {
                    this.onPressed(super.bonusState[22]);
                } else {
                    // Standing on a facing-0 spring increments slot 5 here, and the top of the
                    // method increments it again on later frames, so it reaches 4 on the third
                    // frame of standing. That frame launches: the player is placed 8 px above,
                    // spinAttack is cleared and state2[5] is set from cos(0) * power / 100.
                    if (super.bonusState[5] == 4) {
                        GameCanvas2.state2[1] = super.bonusState[3] - 8 << 8;
                        GameCanvas2.springLaunched = true;
                        GameCanvas2.bossDefeated2 = false;
                        GameCanvas2.springJump = true;
                        GameCanvas2.spinAttack = false;
                        super.bounceCounter = 0;
                        GameCanvas2.state2[5] = GameCanvas2.cos(0) * power / 100;
                    }
                    ++super.bonusState[5];
                }
            }
        }
        if (super.airborne && super.frameCount == super.bonusState[20] && hit != 0) {
            super.airborne = false;
        }
    }

    private void updateSentry() {
        int[] obj = super.bonusState;
        // The code waits for slot 5 to reach 0 but never lowers it here, so it serves as a
        // countdown run elsewhere. When updateTimers returns true, the whole tick is skipped. Slot
        // 15 is the frame, and -1 hides the sprite.
        int side = obj[19];
        int step = side == 0 ? -2 : 2;
        if (GameCanvas2.updateTimers(obj)) {
            return;
        }
        // Slot 14 is the state. State 1 waits for the player within 50 px. State 2 faces them for
        // 30 ticks, then hops (3 to 5) or, with slot 4 = 1, shoots (6). The shooting states fall
        // through in one tick when their timer is already 0. State 9 stays hidden. Any other value
        // resets to state 1 hidden, so the sentry appears only when approached.
        switch (obj[14]) {
            case 1:
                if (Math.abs(GameCanvas2.getPlayerX() - obj[2]) < 50) {
                    obj[5] = 30;
                    obj[15] = 0;
                    ++obj[14];
                }
                break;
            case 2:
                obj[19] = GameCanvas2.getPlayerX() > obj[2] ? 1 : 0;
                if (obj[5] > 0) {
                    break;
                }
                obj[5] = 48;
                obj[15] = 1;
                if (obj[4] == 1) {
                    obj[14] = 6;
                    break;
                }
                ++obj[14];
                break;
            case 3:
                this.applyGravity(obj);
                if (obj[5] > 0) {
                    break;
                }
                obj[5] = 8;
                obj[15] = 2;
                ++obj[14];
                break;
            case 4:
                this.applyGravity(obj);
                if (obj[5] > 0) {
                    break;
                }
                obj[5] = 8;
                obj[15] = 3;
                ++obj[14];
                break;
            case 5:
                obj[2] += step;
                this.applyGravity(obj);
                obj[15] = 4 + (super.frameCounter & 1);
                break;
            case 6:
                if (obj[5] > 0) {
                    break;
                }
                this.spawnAngledProjectile(7, obj[2], obj[3], side == 0 ? 270 : 90, 150, 0);
                obj[5] = 60;
                obj[14]++;
            case 7:
                if (obj[5] > 0) {
                    break;
                }
                obj[15] = 0;
                obj[5] = 10;
                obj[14]++;
            case 8:
                if (obj[5] > 0) {
                    break;
                }
                obj[14]++;
            case 9:
                obj[15] = -1;
                break;
            default:
                obj[15] = -1;
                obj[14] = 1;
                break;
        }
        // Only states 3 to 7 can be stomped.
        if (obj[14] >= 3 && obj[14] <= 7) {
            this.stompEnemy(obj);
        }
    }

    private void updateCarrier() {
        int[] obj = super.bonusState;
        int side = obj[19];
        int step = side == 0 ? -2 : 2;
        if (GameCanvas2.updateTimers(obj)) {
            return;
        }
        // State 2 patrols 2 px per tick and turns when slot 6 passes 440. Entering 160x100 range
        // starts a 20-tick windup, then 90 ticks where slot 18 shows extra frames at 16 and 8. A
        // shot then leaves 18 px ahead and 24 px below at 210 or 150 degrees. After 30 ticks it
        // walks until slot 6 passes 480. Slot 6 drops by 1 per tick during the attack.
        switch (obj[14]) {
            case 1:
                obj[18] = 0;
                obj[14]++;
            case 2:
                obj[18] = 0;
                if (obj[6] > 440) {
                    obj[19] = obj[19] == 0 ? 1 : 0;
                    obj[6] = 0;
                }
                if (GameCanvas2.isInAttackRange(obj, 160, 100)) {
                    obj[5] = 20;
                    obj[14] = 3;
                }
                obj[2] += step;
                obj[15] = super.frameCounter & 1;
                break;
            case 3:
                obj[6]--;
                obj[15] = 2 + (super.frameCounter & 1);
                if (obj[5] > 0) {
                    break;
                }
                obj[5] = 90;
                obj[14]++;
            case 4:
                obj[6]--;
                obj[15] = 4 + (super.frameCounter & 1);
                if (obj[5] == 16) {
                    obj[18] = 1;
                } else if (obj[5] == 8) {
                    obj[18] = 2;
                }
                if (obj[5] > 0) {
                    break;
                }
                obj[18] = 0;
                this.spawnAngledProjectile(7, obj[2] + (side == 0 ? -18 : 18), obj[3] + 24, side == 0 ? 210 : 150, 150, 0);
                obj[5] = 30;
                obj[14]++;
            case 5:
                obj[6]--;
                if (obj[5] > 0) {
                    break;
                }
                obj[14]++;
            case 6:
                obj[2] += step;
                obj[15] = super.frameCounter & 1;
                if (obj[6] > 480) {
                    obj[14] = 2;
                }
                break;
            default:
                obj[14] = 1;
                break;
        }
        this.stompEnemy(obj);
    }

    private void updateCircler() {
        int[] obj = super.bonusState;
        int side = obj[19];
        int step = side == 0 ? -1 : 1;
        // The update is skipped only when the player is far on both axes, more than 240 px in x
        // and 168 px in y.
        if (Math.abs(obj[2] - GameCanvas2.getPlayerX()) > 240 && Math.abs(obj[3] - GameCanvas2.getPlayerY()) > 168) {
            return;
        }
        if (GameCanvas2.updateTimers(obj)) {
            return;
        }
        // Walks 1 px per tick with gravity. On hitting a wall it waits 60 ticks in state 3, turns,
        // clears slot 6 and walks again. Every 8 frames it leaves an effect 20 px behind itself.
        // An unknown state falls through into the walk in the same tick.
        switch (obj[14]) {
            default:
                obj[14] = 1;
            case 1:
                obj[14]++;
            case 2:
                obj[15] = (super.frameCounter >> 1) % 3;
                obj[2] += step;
                this.applyGravity(obj);
                if (this.checkWallCollision(obj)) {
                    obj[5] = 60;
                    obj[14]++;
                }
                if ((super.frameCounter & 7) == 0) {
                    this.spawnProjectile(15, obj[2] - step * 20, obj[3] - 2, 0, 0, 0, 0);
                }
                break;
            case 3:
                if (obj[5] > 0) {
                    break;
                }
                GameCanvas2.toggleDirection(obj);
                obj[6] = 0;
                obj[14]--;
                break;
        }
        this.stompEnemy(obj);
    }

    private void updateCircler2() {
        int[] obj = super.bonusState;
        int step = obj[19] == 0 ? -1 : 1;
        if (Math.abs(obj[2] - GameCanvas2.getPlayerX()) > 240 && Math.abs(obj[3] - GameCanvas2.getPlayerY()) > 168) {
            return;
        }
        if (GameCanvas2.updateTimers(obj)) {
            return;
        }
        // Position is kept in hundredths in slots 12 and 13, and the speed of ±20 moves it 1 px
        // every 5 ticks. It turns at walls or when slot 6 passes 180. After the 360-tick timer it
        // holds 60 ticks (frame 3 in the last 12), fires two shots at 15 and 345 degrees from ±16
        // px, then waits 50 ticks before restarting.
        switch (obj[14]) {
            default:
                obj[14] = 1;
            case 1:
                obj[10] = 0;
                obj[11] = 0;
                obj[5] = 360;
                obj[14]++;
            case 2:
                obj[15] = (super.frameCounter >> 2) % 3;
                obj[10] = step * 20;
                obj[12] += obj[10];
                obj[13] += obj[11];
                this.updateScoreAndHit(obj, 16);
                obj[2] = obj[12] / 100;
                obj[3] = obj[13] / 100;
                if (this.checkWallCollision(obj) || obj[6] > 180) {
                    GameCanvas2.toggleDirection(obj);
                    obj[6] = 0;
                }
                if (obj[5] > 0) {
                    break;
                }
                obj[15] = 1;
                obj[5] = 60;
                obj[14]++;
            case 3:
                this.updateScoreAndHit(obj, 16);
                if (obj[5] < 12) {
                    obj[15] = 3;
                }
                if (obj[5] > 0) {
                    break;
                }
                this.spawnAngledProjectile(9, obj[2] + 16, obj[3] - 16, 15, 240, 0);
                this.spawnAngledProjectile(9, obj[2] - 16, obj[3] - 16, 345, 240, 0);
                obj[5] = 50;
                ++obj[14];
                break;
            case 4:
                this.updateScoreAndHit(obj, 16);
                if (obj[5] > 0) {
                    break;
                }
                obj[14] = 1;
                break;
        }
        this.stompEnemy(obj);
    }

    private void updatePendulum() {
        int[] obj = super.bonusState;
        if (GameCanvas2.updateTimers(obj)) {
            return;
        }
        obj[15] = super.frameCounter >> 2 & 1;
        // The height follows |cos(slot 6 % 180)| times 268 / 100 above the base y in slot 17, so
        // the motion repeats every 180 steps of slot 6. The frame flips every 4 frames.
        obj[3] = obj[17] - Math.abs(GameCanvas2.cos(obj[6] % 180)) * 268 / 100;
        this.stompEnemy(obj);
    }

    private void updateBlocker() {
        // The blocker is solid only during frames 30 to 59 of each 60-frame cycle, and slot 5 = 1
        // turns it off. Only contact from the left (1) has an effect, placing the player 20 px
        // left of its x.
        if (super.frameCounter % 60 < 30) {
            if (super.airborne && super.frameCount == super.bonusState[20]) {
                super.airborne = false;
            }
            return;
        }
        int hit = GameCanvas2.collideAligned(super.bonusState[2], super.bonusState[3], super.bonusState[2], super.bonusState[3], 8, 32);
        if (super.bonusState[5] == 1) {
            hit = -1;
        }
        if (hit >= 0 && hit == 1) {
            GameCanvas2.state2[0] = super.bonusState[2] - 8 - 12 << 8;
        }
        if (super.airborne && super.frameCount == super.bonusState[20] && hit != 0) {
            super.airborne = false;
        }
    }

    private void drawSpring() {
        int frameId = 2;
        int dir = super.bonusState[4] / 16;
        if (super.bonusState[4] % 16 == 2) {
            frameId = 153;
        }
        int pressed = 0;
        if (super.bonusState[5] > 4) {
            pressed = 2;
        } else if (super.bonusState[5] > 0) {
            pressed = 1;
        }
        int transform = GameCanvas2.dirOrder[0];
        switch (dir) {
            case 1:
                transform = super.bonusState[19] == 0 ? GameCanvas2.dirOrder[1] : GameCanvas2.dirOrder[7];
                break;
            case 2:
                transform = GameCanvas2.dirOrder[6];
                break;
            default:
                break;
        }
        int dx = 0;
        int dy = 0;
        if (pressed == 2) {
            switch (dir) {
                case 0:
                    dy = -8;
                    break;
                case 1:
                    if (super.bonusState[19] == 0) {
                        dx = 8;
                        break;
                    }
                    dx = -8;
                    break;
                case 2:
                    dy = 8;
                    break;
                default:
                    break;
            }
        }
        GameCanvas2.drawAnim(super.bonusState[2] + dx, super.bonusState[3] + dy, frameId, pressed, transform);
    }

    private void drawFlag() {
        if (super.moveMode != 0) {
            return;
        }
        if (GameCanvas2.spriteImages[5] == null) {
            return;
        }
        int height = GameCanvas2.spriteImages[5].getHeight();
        // The first two thirds of the strip are drawn; drawBridge uses the last third.
        int width = GameCanvas2.spriteImages[5].getWidth() / 3 * 2;
        int transform = GameCanvas2.dirOrder[0];
        if (super.bonusState[19] == 0) {
            transform = GameCanvas2.dirOrder[4];
        }
        GameCanvas2.drawSpriteAt(5, 0, 0, width, height, transform, super.bonusState[2], super.bonusState[3]);
    }

    private void drawSign() {
        int dir = super.bonusState[19] == 0 ? -1 : 1;
        this.drawObjectFrame(40);
        // Slot 18, set by updateCarrier during its attack, adds a 16x16 overlay 18 px ahead and 28
        // px below: the left cell for 1 and the right cell for 2.
        if (super.bonusState[18] == 1) {
            GameCanvas2.drawSpriteAt(40, 0, 184, 16, 16, super.bonusState[19] == 0 ? 0 : GameCanvas2.dirOrder[4], super.bonusState[2] + dir * 18, super.bonusState[3] + 28);
        } else {
            if (super.bonusState[18] != 2) {
                return;
            }
            GameCanvas2.drawSpriteAt(40, 16, 184, 16, 16, super.bonusState[19] == 0 ? 0 : GameCanvas2.dirOrder[4], super.bonusState[2] + dir * 18, super.bonusState[3] + 28);
        }
    }

    private void drawObjectFrame(int type) {
        // A negative frame in slot 15 hides the object, which the enemy state machines use to keep
        // it invisible. Slot 19 values 1 to 3 pick the mirror transforms, and any other value is
        // unflipped.
        if (super.bonusState[15] < 0) {
            return;
        }
        int transform = GameCanvas2.dirOrder[0];
        switch (super.bonusState[19]) {
            case 1:
                transform = GameCanvas2.dirOrder[4];
                break;
            case 2:
                transform = GameCanvas2.dirOrder[6];
                break;
            case 3:
                transform = GameCanvas2.dirOrder[2];
                break;
            default:
                break;
        }
        GameCanvas2.drawAnim(super.bonusState[2], super.bonusState[3], type, super.bonusState[15], transform);
    }

    private void drawToggleBlock() {
        // Shares the 60-frame phase with updateBlocker. Frames 0 to 29 draw the pair 32 px above
        // and below, offset 8 px right. Frames 30 to 59, the solid half, draw it turned with
        // dirOrder[1] and [5] at ±16 px.
        if (super.frameCounter % 60 < 30) {
            GameCanvas2.drawSpriteAt(92, 0, 0, 32, 16, GameCanvas2.dirOrder[0], super.bonusState[2] + 8, super.bonusState[3] - 32);
            GameCanvas2.drawSpriteAt(92, 0, 0, 32, 16, GameCanvas2.dirOrder[6], super.bonusState[2] + 8, super.bonusState[3] + 32);
        } else {
            GameCanvas2.drawSpriteAt(92, 0, 0, 32, 16, GameCanvas2.dirOrder[1], super.bonusState[2], super.bonusState[3] - 16);
            GameCanvas2.drawSpriteAt(92, 0, 0, 32, 16, GameCanvas2.dirOrder[5], super.bonusState[2], super.bonusState[3] + 16);
        }
    }

    private void drawFlagAlt2() {
        this.drawToggleBlock();
    }
}
