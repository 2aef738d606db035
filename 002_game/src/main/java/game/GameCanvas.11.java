package game;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the match view on a fixed 240x320 area. Its fields are static, and the weather routines
 * share the 60-entry particle arrays.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static int     scrollX = 0;
    public static int scrollY2 = 0;
    public static int mode = 1;
    private static Graphics screenGraphics;
    public static boolean inPaintPass;
    static boolean         busy2;
    public static int screenId;

    private static BitmapFont hudSprites;
    private static boolean needsRedraw;
    private static boolean  active = true;
    private static boolean paused;
    public static byte      cursorFlag;
    private static boolean  locked;
    private static boolean  busy;
    private static int labelOffset;
    public static int counter =0;
    public static int       cellCount;
    public static int       direction;

    public static int  pendingCount;
    protected static int     cameraX;
    protected static int     cameraY;
    static int      langOffset = 0;
    static int      maxLevel2  = 4;
    static final short[] particleX = new short[60];
    static final short[] particleY = new short[60];
    static final byte[] particleSpeed = new byte[60];
    static final byte[] particleDrift = new byte[60];
    static int           anim;
    static int           countA2;
    static final int[] particleColor = new int[60];
    static int[]         specialIndices;
    static int[]         specialFrames;
    static boolean needsInit;
    static int           counterA;
    private static int frameCounter;
    static boolean flashing;
    public static int[]         effectSlots;
    public static boolean isLoading;
    public static int     currentLevel;
    public static int     cursorDelay;
    public static boolean showArrow;
    public static int readPos;
    public static int scrollY;
    public static int          replayReadPos;
    public static boolean  blinkOn;
    private static int          comboTimer;
    public static int  gameMode2;
    private static Random random;
    public static String[] cellTexts[];

    static  {
        paused = false;
        locked     = false;
        busy       = false;
        labelOffset = 60;
        specialFrames  = new int[3];
        effectSlots = new int[40];
        currentLevel = 0;
        cursorDelay    = 10;
        showArrow      = false;
    }

    private static void initParticles() {
        for ( int i = 0; i < 60; i++ ) {
            // nextInt() % 100 lies in -99..99, so x starts in -237..237 and y in -316..316. x is
            // brought into range by the wrap in drawSnow, and y by falling.
            particleX[ i ] = (short)( random.nextInt() % 100 * 240 / 100 );
            particleY[ i ] = (short)( random.nextInt() % 100 * 320 / 100 );

            // Speeds come out as 1..11 and drift as -1..7, since division truncates toward zero.
            // The 12 given to the special flakes is faster than any normal flake.
            particleSpeed[ i ] = (byte)( 6 + random.nextInt() % 100 * 6 / 100 );
            particleDrift[ i ] = (byte)( 3 + random.nextInt() % 100 * 5 / 100 );
            particleColor[ i ] = randomRange( 0, 16777215 );
        }
        if ( specialIndices == null ) {
            specialIndices = new int[3];
            for ( int i = 0; i < 3; i++ ) {
                // There is one special flake per block of 20 particles, so the three never
                // coincide.
                specialIndices[ i ] = randomRange( 20 * i, 20 * ( i + 1 ) - 1 );
                specialFrames[ i ] = randomRange( 0, 8 );

                particleSpeed[ specialIndices[ i ] ] = 12;
            }
        }
    }

    private static void drawSnow() {
        needsInit = true;
        if ( specialIndices == null ) {
            specialIndices = new int[3];
            for ( int i = 0; i < 3; i++ ) {
                specialIndices[ i ] = randomRange( 20 * i, 20 * ( i + 1 ) );
                specialFrames[ i ] = randomRange( 0, 8 );

                particleSpeed[ specialIndices[ i ] ] = 12;
            }
        }
        int randomBits = 0;
        if ( countA2 > 1 ) {
            countA2--;
        } else {
            // Wind holds for 200 plus or minus 79 frames (121..279), then picks a new anim in
            // -9..9. A negative anim mirrors the special flakes.
            countA2 = 200 + random.nextInt() % 100 * 80 / 100;
            anim       = random.nextInt() % 100 / 10;
        }
        int flip = 0;
        if ( anim < 0 ) {
            flip = 1;
        }
        for ( int i = 0; i < 60; i++ ) {
            int special = -1;
            for ( int j = 0; j < 3; j++ ) {
                if ( i == specialIndices[ j ] ) {
                    special = j;
                    break;
                }
            }
            // one random int supplies the drift digits for nine particles
            if ( i % 9 == 0 ) {
                randomBits = random.nextInt();
            }
            particleY[ i ] += particleSpeed[ i ];
            if ( particleY[ i ] > 320 ) {
                particleY[ i ] = 0;
                if ( special != -1 ) {
					specialFrames[special] = 0;
				}
            }
            particleX[ i ] += particleDrift[ i ] + anim;
            if ( particleX[ i ] > 240 ) {
                particleX[ i ] = 0;
            }
            if ( particleX[ i ] < 0 ) {
                particleX[ i ] += 240;
            }
            // Digits can be negative because nextInt can be. A 9 raises the drift, and anything
            // below 2 lowers it.
            int digit = randomBits % 10;
            randomBits /= 10;
            if ( digit > 8 ) {
				particleDrift[i]++;
			}
            if ( digit < 2 ) {
				particleDrift[i]--;
			}
            if ( particleDrift[ i ] < 0 ) {
				particleDrift[i] = 0;
			}
            // Drift is kept in 0..5, but a value over 5 drops back to 4, not 5.
            if ( particleDrift[ i ] > 5 ) {
				particleDrift[i] = 4;
			}
            if ( special != -1 ) {
				// The post-increment shows frames 0..8 once, then holds frame 8 until the flake
				// wraps to the top and its frame resets to 0.
				BitmapFont.sheets[7].drawFrame(screenGraphics, 0, specialFrames[special]<9?specialFrames[special]++:8, particleX[i], particleY[i], flip, 0, 0);
			} else {
                screenGraphics.setColor( particleColor[ i ] );
                // A fresh random size every frame makes plain flakes flicker.
                int width = randomRange( 1, 4 );
                int height = randomRange( 1, 4 );
                screenGraphics.fillRect( particleX[ i ], particleY[ i ], width, height );
            }
        }
    }

    private static void drawDust() {
        if ( countA2 > 1 ) {
            countA2--;
        } else {
            countA2 = 200 + random.nextInt() % 100 * 80 / 100;
            anim       = random.nextInt() % 100 / 10;
        }
        screenGraphics.setColor( -1 );
        int dx;
        int dy;
        int drift;
        // On screen 50 without blink, the keys steer the dust; otherwise it moves down and right
        // with the wind.
        if ( screenId == 50 && !blinkOn ) {
            if ( replayReadPos != scrollY && replayReadPos != readPos && comboTimer > 0 ) {
                if ( isKeyDown( 64 ) || isKeyPressed( 64 ) ) {
                    dy = (dx = -1);
                    drift      = -anim;
                } else if ( isKeyDown( 4 ) || isKeyPressed( 4 ) ) {
					drift = (dy = (dx = 1));
                    drift = anim;
                } else {
                    dx = 0;
                    dy = 0;
                    drift = 0;
                }
            } else {
                dx = 0;
                dy = 0;
                drift = 0;
            }
        } else {
			drift = (dy = (dx = 1));
            drift = anim;
        }
        // The sign of each particle's drift picks which way dx moves it, so particles split
        // between the two directions. Wind adds half of anim.
        for ( int i = 0; i < counterA; i++ ) {
            if ( particleDrift[ i ] > 0 ) {
                particleX[i] += dx;
            } else {
                particleX[i] -= dx;
            }
            particleX[i] += drift >> 1;
            particleY[i] += dy;

            // wrap into the visible window around the camera
            while ( particleY[i] < cameraY ) {
                particleY[i] += 320;
            }
            while ( particleY[i] > cameraY + 320 ) {
                particleY[i] -= 320;
            }
            while ( particleX[i] > cameraX + 240 ) {
                particleX[i] -= 240;
            }
            while ( particleX[i] < cameraX ) {
                particleX[i] += 240;
            }
            screenGraphics.fillRect( particleX[i] - cameraX, particleY[i] - cameraY, 1, 1 );
            // A second, larger dot offset by 28,36 doubles the density. Because the offset is
            // positive, only the upper bounds need wrapping.
            int x2  = particleX[i] + 28;
            int y2  = particleY[i] + 36;
            if ( x2 > cameraX + 240 ) {
                x2 -= 240;
            }
            if ( y2 > cameraY + 320 ) {
                y2 -= 320;
            }
            screenGraphics.fillRect( x2 - cameraX, y2 - cameraY, 2, 2 );
        }
    }

    private static void drawRain() {
        screenGraphics.setColor(-2368549);
        // Rain uses only the first half of the counterA particles.
        int counterA2 = counterA >> 1;
        int dx;
        int dy;
        if (screenId == 50 && !blinkOn) {
            if (replayReadPos != scrollY && replayReadPos != readPos && comboTimer > 0) {
                // Key 64 sends rain up and to the right. Key 4, or being outside the guarded
                // state, sends it down and to the left. Inside the guarded state with neither key,
                // rain stops.
                if (!(isKeyDown(64))) {
                    if (!(isKeyPressed(64))) {
                        if (!(isKeyDown(4))) {
                            if (!(isKeyPressed(4))) {
                                {
                                    dx = 0;
                                    dy = 0;
                                }
                            } else {
                                dx = -9;
                                dy = 15;
                            }
                        } else {
                            dx = -9;
                            dy = 15;
                        }
                    } else {
                        dx = 9;
                        dy = -15;
                    }
                } else {
                    dx = 9;
                    dy = -15;
                }
            } else {
                dx = 0;
                dy = 0;
            }
        } else {
            dx = -9;
            dy = 15;
        }
        for (int i = 0; i < counterA2; ++i) {
            particleX[i] += dx;
            particleY[i] += dy;
            do {
                if (!(particleY[i] < cameraY)) {
                    break;
                }
                particleY[i] += 320;
            } while (true);
            do {
                if (!(particleY[i] > cameraY + 320)) {
                    break;
                }
                particleY[i] -= 320;
            } while (true);
            do {
                if (!(particleX[i] > cameraX + 240)) {
                    break;
                }
                particleX[i] -= 240;
            } while (true);
            do {
                if (!(particleX[i] < cameraX)) {
                    break;
                }
                particleX[i] += 240;
            } while (true);
            // Each drop is a short streak from its point to 2 pixels left and 5 down.
            screenGraphics.drawLine(particleX[i] - cameraX, particleY[i] - cameraY, particleX[i] - cameraX - 2, particleY[i] - cameraY + 5);
        }
    }

    private static void drawScene() {
        writePacketHeader();
        Sprite.drawCount = 0;
        int savedX = 0;
        int savedY = 0;
        for ( int i = 0; i < Sprite.count; i++ ) {
            Sprite sprite;
            if ( ( sprite = Sprite.all[ i ] ).layer != 3 && ( sprite != Sprite.leftMarker && sprite != Sprite.rightMarker || GameState.phase == 11 ) && ( sprite != Sprite.specialActor || GameState.subPhase == 12 ) && ( sprite.kind != 13 || ( GameState.phase == 9 && counter == 100 ) || GameState.phase == 13 || GameState.subPhase == 1 || GameState.subPhase == 2 || GameState.subPhase == 12 ) && ( sprite.kind != 14 || ( GameState.phase == 11 || GameState.phase == 13 || GameState.phase == 1 || GameState.phase == 9 || ( ( GameState.subPhase == 2 || GameState.subPhase == 12 ) && ( GameState.subPhase != 2 || GameState.activeTeam != GameState.homeTeam.index || GameState.selection != null ) ) ) && ( GameState.phase != 11 || langOffset == 0 ) ) ) {
                sprite.updateScreen( cameraX, cameraY );
                if ( sprite.visible || sprite.kind == 2 ) {
                    if ( sprite.layer == 2 ) {
                        // Layer 2 is drawn at once and never enters the sorted list, so it always
                        // sits beneath the sorted sprites. Layer 3 never gets here because the
                        // filter above excludes it.
                        sprite.draw(screenGraphics, cameraX, cameraY );
                    } else {
                        if ( sprite.kind == 2 ) {
                            savedX = sprite.screenX;
                            savedY = sprite.screenY;
                            sprite.screenX = Sprite.anchorX;
                            sprite.screenY = Sprite.anchorY;
                            if ( Actor.raised ) {
                                sprite.screenY--;
                            }
                        }
                        if ( gameMode2 == 2 && sprite.kind == 0 ) {
                            Actor actor = (Actor) sprite;
                            if ( sprite == Sprite.specialActor || actor.team.index == 1 && actor.slot != 0 ) {
                                // These actors are skipped after updateScreen has run, so their
                                // screen position is still refreshed though they are not drawn.
                                continue;
                            }
                        }
                        // insert into the draw list, ordered by screen y
                        int j;
                        // Insertion is by screenY ascending, so sprites lower on screen are drawn
                        // later and overlap those above. The strict < places a new sprite after
                        // others with equal y.
                        for ( j = 0; j < Sprite.drawCount && Sprite.drawOrder[ j ].screenY < sprite.screenY; j++ ) {}
                        for ( int k = Sprite.drawCount; k > j; k-- ) {
							Sprite.drawOrder[k] = Sprite.drawOrder[k - 1];
						}
                        Sprite.drawOrder[ j ] = sprite;
                        Sprite.drawCount++;
                    }
                }
            }
        }
        // This is the screen position the kind 2 sprite had before it was moved to the anchor.
        // With no kind 2 sprite it stays 0,0, and with several the last one wins.
        Sprite.shadow.screenX = savedX;
        Sprite.shadow.screenY = savedY;
        // Reordering against the kind 3 sprite only happens beyond plus or minus 135168 in worldX,
        // the same x used for the arrow below. If several sprites share a kind, the last one in
        // draw order is used.
        if ( Sprite.shadow.worldX > 135168 || Sprite.shadow.worldX < -135168 ) {
            int index  = -1;
            int index2 = -1;
            for ( int i = 0; i < Sprite.drawCount; i++ ) {
                Sprite sprite;
                if ( ( sprite = Sprite.drawOrder[ i ] ).kind == 3 ) {
					index = i;
				} else if ( sprite.kind == 2 ) {
					index2 = i;
				}
            }
            if ( index != -1 && index2 != -1 ) {
                if ( index < index2 ) {
                    if ( !Sprite.shadowInFront() ) {
                        // The entries from index up to index2-1 shift up one slot, the entry at
                        // index2 is overwritten, and Sprite.shadow takes slot index, so it is
                        // drawn just before the kind 3 sprite.
                        for ( int i = index2; i > index; i-- ) {
							Sprite.drawOrder[i] = Sprite.drawOrder[i - 1];
						}
                        Sprite.drawOrder[ index ] = Sprite.shadow;
                    }
                } else if ( Sprite.shadowInFront() ) {
                    // Mirror case: the entries from index2+1 to index shift down one slot, slot
                    // index2 is overwritten, and Sprite.shadow takes slot index, so it is drawn
                    // just after the kind 3 sprite.
                    for ( int i = index2; i < index; i++ ) {
						Sprite.drawOrder[i] = Sprite.drawOrder[i + 1];
					}

                    Sprite.drawOrder[ index ] = Sprite.shadow;
                }
            }
        }

        if (showArrow) {
            int arrowX;
            if (GameState.homeTeam.attacksRight) {
                arrowX = 135168;
            } else {
                arrowX = -135168;
            }

            // The arrow's y moves linearly from arrowMinY to arrowMaxY over 90 steps of
            // currentLevel - cursorDelay. With cursorDelay 10, currentLevel 55 gives the midpoint.
            int arrowY = Actor.arrowMinY + (Actor.arrowMaxY - Actor.arrowMinY) * (currentLevel - cursorDelay) / 90;

            Sprite.arrow.setFrame(GameState.homeTeam.attacksRight ? 33 : 34, true);
            // The arrow's screen position is read from scrollX and scrollY2 after this projection.
            projectPoint(arrowX, arrowY, 0);
            Sprite.arrow.screenX = scrollX;
            Sprite.arrow.screenY = scrollY2;
            Sprite.arrow.draw(screenGraphics, cameraX, cameraY);
        }

        if (GameState.markerVisible()) {
            GameState.markerRequested = false;
            int ringX = Sprite.shadow.screenX - cameraX - GameState.markerRadius;
            int ringY = Sprite.shadow.screenY - cameraY - (GameState.markerRadius >> 1);
            screenGraphics.setColor(16771584);
            // The ellipse is 2r wide and r high. The second arc, one pixel wider on each side,
            // thickens the outline.
            screenGraphics.drawArc(ringX, ringY, GameState.markerRadius << 1, GameState.markerRadius, 0, 360);
            screenGraphics.drawArc(ringX - 1, ringY, (GameState.markerRadius << 1) + 2, GameState.markerRadius, 0, 360);
            if (GameState.markerAngle < 354) {
                screenGraphics.fillArc(ringX, ringY, GameState.markerRadius << 1, GameState.markerRadius, GameState.markerAngle, 5);
            }
            // The angle steps 20 degrees per frame through 0..340, then returns to 0, taking 18
            // frames per turn.
            GameState.markerAngle = (GameState.markerAngle < 339 ? GameState.markerAngle + 20 : 0);
        }

        for (int slot = 0; slot < Sprite.drawCount; ++slot) {
            if (Sprite.drawOrder[slot].kind == 2) {
                if ((Sprite.trailEnabled && isLoading && Actor.controlled.team.controller == 0) || flashing) {
                    // draw the recorded trail positions before the sprite itself
                    Sprite.drawingTrail = true;
                    int savedWorldX = Sprite.drawOrder[slot].worldX;
                    int savedWorldY = Sprite.drawOrder[slot].worldY;
                    int savedWorldZ = Sprite.drawOrder[slot].worldZ;
                    int savedFrame = Sprite.drawOrder[slot].animFrame;
                    int savedTick = Sprite.drawOrder[slot].animTick;
                    for (int step = 0; step < Sprite.trailLength && Sprite.shotType != 7; ++step) {
                        final int trailIndex = step;
                        Sprite.drawOrder[slot].worldX = Sprite.trailPositions[trailIndex * Sprite.trailStride];
                        Sprite.drawOrder[slot].worldY = Sprite.trailPositions[trailIndex * Sprite.trailStride + 1];
                        Sprite.drawOrder[slot].worldZ = Sprite.trailPositions[trailIndex * Sprite.trailStride + 2];
                        if ((Sprite.shotType != 9 || (Actor.controlled.flags & 0x4) == 0x0) && (Sprite.shotType != 1 || (Actor.controlled.flags & 0x2) == 0x0) && (Sprite.shotType != 2 || (Actor.controlled.flags & 0x2) == 0x0) && (Actor.receiver == null || (Actor.receiver.flags & 0x10) == 0x0) && !flashing) {
                            // The frame is trailLength minus step. With trailLength 4, steps 0 to
                            // 3 use frames 4, 3, 2, 1, and the other branch uses 8, 7, 6, 5.
                            Sprite.drawOrder[slot].setFrame(1 + Sprite.trailLength - step - 1, true);
                        } else {
                            Sprite.drawOrder[slot].setFrame(5 + Sprite.trailLength - step - 1, true);
                        }
                        Sprite.drawOrder[slot].updateScreen(cameraX, cameraY);
                        Sprite.drawOrder[slot].draw(screenGraphics, cameraX, cameraY);
                    }
                    Sprite.drawOrder[slot].worldX = savedWorldX;
                    Sprite.drawOrder[slot].worldY = savedWorldY;
                    Sprite.drawOrder[slot].worldZ = savedWorldZ;
                    // animFrame and animTick are restored after setFrame(0), so the saved values
                    // are the ones left. updateScreen then returns the sprite to its real position
                    // for the draw below.
                    Sprite.drawOrder[slot].setFrame(0, true);
                    Sprite.drawOrder[slot].animFrame = savedFrame;
                    Sprite.drawOrder[slot].animTick = savedTick;
                    Sprite.drawOrder[slot].updateScreen(cameraX, cameraY);
                    Sprite.drawingTrail = false;
                }
            }

            // An exception from one sprite's draw is dropped, so the remaining sprites still draw.
            try {
                Sprite.drawOrder[slot].draw(screenGraphics, cameraX, cameraY);
            } catch (Exception ex) {}
        }

        boolean showLabel;
        // The label shows only in phases 3 to 7 with subPhase 5 to 10.
        if ((showLabel = (GameState.phase == 4 || GameState.phase == 5 || GameState.phase == 3 || GameState.phase == 7 || GameState.phase == 6) && GameState.subPhase >= 5 && GameState.subPhase < 11)
                && GameState.labelActor != null) {
            drawLabel(GameState.labelActor, false);
        }

        if (flashing) {
            Sprite.flashEffect.draw(screenGraphics, cameraX, cameraY);
            Sprite.flashEffect.animate();
            if (Sprite.flashEffect.finished) {
                flashing = false;
            }
        }

        if ( inPaintPass ) {
            int speed;
            for ( int s = 0; s < Sprite.count; s++ ) {
                Sprite sprite2;
                if ( ( sprite2 = Sprite.all[ s ] ).kind == 2 ) {
                    if ( ( speed = Math.abs( sprite2.y ) + Math.abs( sprite2.z ) + Math.abs( sprite2.vx ) ) > 1024 ) {
                        speed = 1024;
                    }
                    // faster sprites animate more often
                    int interval   = 10 - ( speed >> 6 );
                    // frameCounter is shared by every kind 2 sprite and is incremented on each
                    // check even when the check fails. The interval is 10 minus speed/64, with
                    // speed capped at 1024. Only speed 192 or more (interval 7 or below) animates
                    // at all. For example, speed 512 gives interval 2, and the cap gives -6, which
                    // animates on every pass.
                    if ( frameCounter++ >= interval && interval < 8 ) {
                        frameCounter = 0;
                        sprite2.animate();
                    }
                } else if ( sprite2.layer != 3 ) {
                    sprite2.animate();
                }
            }
        }
        flushPacket();

        if ( GameState.phase <= 11 || GameState.phase == 1 || GameState.overlayActive ) {
            Sprite.overlay.animate();
            Sprite.overlay.draw(screenGraphics, cameraX, cameraY);
        }

    }

    private static void drawLabel(Actor actor, boolean shifted) {
        int y  = 0 + actor.screenY - cameraY - labelOffset;
        if ( GameState.labelActor.team.controller == 1 || shifted ) {
            // This moves the label 16 pixels lower than the usual labelOffset lift.
            y += 16;
        }
        drawText(screenGraphics, cellTexts[actor.team.index][ actor.slot ], actor.screenX - cameraX, y, 2, 18, 0);
    }

    private static void drawEffects() {
        BitmapFont sheet;
        // The & 0xFF reads the frame count as unsigned, 0..255.
        int length = ( sheet = BitmapFont.sheets[ 9 ] ).frameCounts[ 0 ] & 0xFF;
        for ( int i = 0; i < 10; i++ ) {
            final int base;
            // each slot holds: flip/frame bits, current frame, x, y
            if ( effectSlots[ base = i * 4 ] >= 0 ) {
                int x  = effectSlots[ base + 2 ] - cameraX;
                int y  = effectSlots[ base + 3 ] - cameraY;
                // Culling allows a 20-pixel margin around the 240x320 screen. The effect's frame
                // only advances while it is in view, so off-screen effects pause.
                if ( x + 20 >= 0 && x - 20 <= 240 && y + 20 >= 0 && y - 20 <= 320 ) {
                    // Bits 6-7 hold the flip and bits 0-5 the frame, so a frame index is 0..63.
                    int flip = ( effectSlots[ base + 0 ] & 0xC0 ) >> 6;
                    int frame  = effectSlots[ base + 0 ] & 0x3F;
                    // The effect stops on its last frame rather than looping.
                    if ( effectSlots[ base + 1 ] < length - 1 ) {
						effectSlots[base + 1]++;
					}
                    sheet.drawFrame( screenGraphics, frame, effectSlots[ base + 1 ], x, y, flip, 0, 0 );
                }
            }
        }
    }

    private static void clearEffects() {
        for ( int i = 0; i < 10; i++ ) {
            effectSlots[ i * 4 ] = -1;
        }
        // Each team has 11 players, and their effectIndex is cleared along with the slots.
        for ( int j = 0; j < 11; j++ ) {
            GameState.homeTeam.players[ j ].effectIndex = -1;
            GameState.awayTeam.players[ j ].effectIndex = -1;
        }
    }

    private static void drawSoftKeyIcon() {
        BitmapFont.sheets[ 4 ].drawFrame( screenGraphics, 23, 0, 8, 311, 2, 0, 0 );
    }
}
