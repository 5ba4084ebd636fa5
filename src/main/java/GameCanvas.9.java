/*
 * Draws two pickup items and two tiled bars at positions scrolled with the player, then draws
 * every sprite from the last index to the first with its health bar and overhead icon. It also
 * picks enemy actions from weighted random tables and tests the player's hit box against each
 * enemy's. Index 0 of sprites is always the player, and actorFlags runs parallel to sprites. The
 * paint methods also change state while they draw: they advance actionState counters, switch
 * actorFlags and can call setState, so they must run once per tick2 step. Enemy decisions flow
 * from updateEnemyAi to applyAction to setPendingAction, and overlap checks flow from checkHits or
 * checkHitWith to triggerAttack and then resolveCollision.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// This file holds one section of the GameCanvas class; the other members live in
// other files. This section draws the bars and sprites, runs the enemy AI,
// and checks hits between sprites.
// Used here, declared in other parts:
//   public void setState(int state)
//   public void onKey(int key)
//   public int getHeroType()
//   public int scanPath(int x, int y, int z)
//   public int checkAction(int kind, int state, int actor)
//   public void resolveCollision(int x, int y, int actor)
//   public int getUnitKind(int actor)
//   public boolean isInactive(int actor)
//   public boolean isStageComplete(int actor)
//   public void initSprites(int actor)
//   public int getPartCoord(int part, int axis)
public class GameCanvas extends Canvas implements Runnable, Constants {

    /**
     * Screen size, used for the full-screen white flashes and to cull sprites that are far off the
     * sides.
     */
    public int svWidth;
    public int svHeight;
    /**
     * Vertical origin that bar and item offsets are added to.
     */
    public int baseY2;

    /**
     * Index 0 is the player, and all later indices are enemies or objects. Higher indices are
     * drawn first, so lower indices end up on top.
     */
    FighterState[] sprites;
    /**
     * Per-sprite drawing state. With 0 the sprite is drawn with its health bar. With 1 it blinks
     * and, 10 ticks after exitCode, switches to 2. With 2 it is hidden unless its moveId is 11 or
     * 34. With 3 a moveId 10 sprite is skipped.
     */
    int[] actorFlags;

    /**
     * Outside stages 30 to 32 this picks the health-bar background, hudImages[difficulty2 + 14],
     * so the default 1 gives image 15.
     */
    public int difficulty2 = 1;
    public int stage = 1;

    /**
     * Per bar, -1 means no bar. Any other value is the number of 20 px centre tiles drawn to the
     * right of the left end.
     */
    public int[] barLengths = null;
    /**
     * Grid cells of the four bar end points: entries 0 and 1 belong to bar 0, and entries 2 and 3
     * to bar 1. Each cell is 20 px.
     */
    public int[] barX = null;
    public int[] barY = null;
    /**
     * A value above 0 makes the bar's tiles blink with the player's frame and enables the end
     * marks.
     */
    public int[] laneCounts = null;
    /**
     * One flag per end point, in the same order as barX; a value of 1 draws a mark 8 px below that
     * end.
     */
    public int[] barMarks = null;
    /**
     * For each item, the index of the sprite whose actionState and actorFlags record that the item
     * was taken.
     */
    public int[] linkedIndex = null;
    /**
     * Pixel x offsets of the two items in level space. A -1 in entry 0 turns off both items.
     */
    public int[] attackOrder = null;
    /**
     * Pixel y offsets of the two items, added to baseY2.
     */
    public int[] moveOrder = null;
    /**
     * Frame index into obj35Frames for each item. It is incremented on pickup, and it also selects
     * the anchor: 2 for values up to 1, otherwise 3.
     */
    public int[] dropTable = null;

    /**
     * Frame counter. Its remainders pace blinking, bobbing and the item animation, and it is
     * compared with exitCode for timeouts.
     */
    int tick2;

    boolean armed;

    /**
     * In stage 30 each restart adds 30 to bossMaxHp and wraps it at 60, carrying one into bossHp.
     * For example, 45 becomes 75, which is reduced to 15 while bossHp rises by one.
     */
    public int bossHp;
    public int bossMaxHp;
    /**
     * A value of 7 stops updateEnemyAi from choosing actions.
     */
    public int mode;
    /**
     * The tick2 value that the flag-1 timers count from: 2 ticks for moveId 10 sprites and 10
     * ticks for the others.
     */
    public int exitCode = 0;
    /**
     * Gates pickups and hit checks. Pickups need 0, checkHits accepts 0, 19, 21, 22, 23 and 24,
     * and checkHitWith accepts 0, 19 and 23.
     */
    public int delayTimer = 0;
    boolean hasSave = false;
    /**
     * Horizontal nudge for the sprite being drawn. It is reset to 0 for every sprite that gets
     * past the flag checks.
     */
    int powerLevel = 0;
    /**
     * Stage 30 ends once this passes 47, and it is rounded up to a multiple of 8 on restart. In
     * stage 31 a multiple of 10 makes the screen flash.
     */
    int currentScore = 0;

    BattleEffects playerState = null;
    GameUiRenderer hud = null;

    /**
     * While true, sprites that use the normal animation stop advancing frames.
     */
    boolean achieved = false;
    /**
     * When this is 8, the player's timeout leads to state 25 instead of 9, and the stage-30 score
     * limit no longer ends the stage.
     */
    int animTimer = 0;

    public void paintBars(Graphics g) {
        // The item pass runs only when the first item offset is set, and it always handles exactly
        // two items.
        if (attackOrder[0] != -1) {
            for (int i = 0; i < 2; ++i) {
                // Once a pickup sets actionState to 1, it climbs by one every 10 ticks and stops
                // at 8.
                if (tick2 % 10 == 0 && sprites[linkedIndex[i]].actionState > 0
                        && sprites[linkedIndex[i]].actionState < 8) {
                    ++sprites[linkedIndex[i]].actionState;
                }
                // Level x is turned into screen x by anchoring on the player. For example, screenX
                // 60, offset 200 and relX 150 give 60 + 200 - 150 = 110.
                int x3 = sprites[0].screenX + attackOrder[i] - sprites[0].relX;
                int y3 = baseY2 + moveOrder[i];
                if (dropTable[i] <= 1) {
                    this.drawImageAligned(g, playerState.obj35Frames[dropTable[i]], x3, y3, 0, 2);
                } else {
                    this.drawImageAligned(g, playerState.obj35Frames[dropTable[i]], x3, y3, 0, 3);
                }

                // An item can be taken only while its linked counter has not started.
                if (sprites[linkedIndex[i]].actionState <= 0) {
                    boolean cf = false;
                    // For character type 0, hero type 8 must be left of the item and hero type 9
                    // more than 10 px right of it. Character type 7 uses hero types 6 and 7 the
                    // same way, and delayTimer must be 0 in every case.
                    if (sprites[0].characterType == 0) {
                        if (delayTimer == 0 && getHeroType() == 8 && sprites[0].screenX < x3) {
                            cf = true;
                        } else if (delayTimer == 0 && getHeroType() == 9 && sprites[0].screenX > x3 + 10) {
                            cf = true;
                        }
                    } else if (sprites[0].characterType == 7) {
                        if (delayTimer == 0 && getHeroType() == 6 && sprites[0].screenX < x3) {
                            cf = true;
                        } else if (delayTimer == 0 && getHeroType() == 7 && sprites[0].screenX > x3 + 10) {
                            cf = true;
                        }
                    }
                    // The item's box is 10 by 20 px from its draw point. On overlap, the counter
                    // starts, the item moves to its next frame and the linked actor flag becomes
                    // 2, so the pickup happens only once.
                    if (cf && DataUtil.rectsOverlap(getPartCoord(0, 0), getPartCoord(1, 0), getPartCoord(2, 0), getPartCoord(3, 0), x3, y3, x3 + 10, y3 + 20)) {
                        sprites[linkedIndex[i]].actionState = 1;
                        ++dropTable[i];
                        actorFlags[linkedIndex[i]] = 2;
                    }
                }
            }
        }

        // Bar pass: bar 0 uses end points 0 and 1, and bar 1 uses end points 2 and 3.
        for (int i = 0; i < 2; ++i) {
            if (barLengths[i] != -1) {
                // indices of the bar's two end points
                int first;
                int last;
                if (i == 0) {
                    first = i;
                    last = i + 1;
                } else {
                    first = 2;
                    last = 3;
                }

                // End points convert like items but in 20 px cells. For example, barX 3, screenX
                // 60 and relX 40 give 60 + 60 - 40 = 80.
                int x1 = sprites[0].screenX + barX[first] * 20 - sprites[0].relX;
                int y2 = baseY2 + barY[first] * 20;
                int x11 = sprites[0].screenX + barX[last] * 20 - sprites[0].relX;
                int y22 = baseY2 + barY[last] * 20;
                // Frames 1, 2 and 3 are the left end, centre and right end. Active bars swap to
                // frames 4, 5 and 6 on even player frames, so they blink every other frame.
                int a1 = 1;
                int a2 = 2;
                int a3 = 3;
                if (laneCounts[i] > 0 && sprites[0].frameIndex % 2 == 0) {
                    a1 = 4;
                    a2 = 5;
                    a3 = 6;
                }
                //left side
                this.drawImageAligned(g, playerState.obj12Frames[a1], x1, y2, 0, 2);
                //right side
                this.drawImageAligned(g, playerState.obj12Frames[a3], x11, y22, 0, 2);
                // a3 is reused as the loop counter after the right end has been drawn. Centre
                // tiles sit at x1 + 20, x1 + 40 and so on, up to x1 + 20 * barLengths.
                for (a3 = 1; a3 < barLengths[i] + 1; ++a3) {
                    //center
                    this.drawImageAligned(g, playerState.obj12Frames[a2], x1 + a3 * 20, y2, 0, 2);
                }
                int x111;
                if (laneCounts[i] > 0) {
                    // For these hero-type and delay combinations, a single mark is drawn over the
                    // player instead of the end marks.
                    if ((delayTimer == 14 && getHeroType() != 4 && getHeroType() != 5 && getHeroType() < 4)
                            || (sprites[0].characterType == 6 && getHeroType() >= 22 && getHeroType() <= 25)) {
                        // The mark sits 6 px ahead of the player in its facing direction and 50 px
                        // above screenY, drawn with anchor 4.
                        x111 = sprites[0].screenX + 6 * sprites[0].facing;
                        this.drawImageAligned(g, playerState.obj12Frames[0], x111, sprites[0].screenY - 50, 1, 4);
                    } else if (i == 0) {
                        if (barMarks[0] == 1) {
                            this.drawImageAligned(g, playerState.obj12Frames[0], x1, y2 + 8, 0, 2);
                        }

                        if (barMarks[1] == 1) {
                            this.drawImageAligned(g, playerState.obj12Frames[0], x11, y22 + 8, 0, 2);
                        }

                    } else {
                        if (barMarks[2] == 1) {
                            this.drawImageAligned(g, playerState.obj12Frames[0], x1, y2 + 8, 0, 2);
                        }

                        if (barMarks[3] == 1) {
                            this.drawImageAligned(g, playerState.obj12Frames[0], x11, y22 + 8, 0, 2);
                        }
                    }
                }
            }
        }

    }

    public void paintSprites(final Graphics g) {
        //paints so that first index goes on top and the other goes to the bottom
        for (int i = sprites.length - 1; i >= 0; --i) {
            // moveId 10 sprites with flags 1, 2 or 3 are drawn by the playerState helpers or
            // skipped, never by the frame drawing below.
            if (sprites[i].moveId == 10) {
                if (actorFlags[i] == 1) {
                    // After more than 2 ticks past exitCode, onKey is called with the sprite index
                    // every tick while the flag stays at 1.
                    playerState.drawHitNumber(g, i, tick2 - exitCode);
                    if (exitCode + 2 < tick2) {
                        onKey(i);
                    }
                    continue;
                } else if (actorFlags[i] == 2) {
                    playerState.drawHitTarget(g, i, tick2 - sprites[i].timeout);
                    continue;
                } else if (actorFlags[i] == 3) {
                    continue;
                }
            } else if (actorFlags[i] == 1 && tick2 % 6 < 3) {
                // A flag-1 sprite is hidden whenever tick2 % 6 is below 3, so it shows for 3 of
                // every 6 ticks. More than 10 ticks after exitCode, the flag moves to 2 and the
                // stage reacts.
                if (exitCode + 10 < tick2) {
                    actorFlags[i] = 2;

                    if (i == 0) {
                        if (animTimer == 8) {
                            setState(25);
                        } else {
                            setState(9);
                        }
                        // Player timeout ends here, so the stage checks below apply only to other
                        // sprites.
                        continue;
                    } else if (i == 1) {
                        if (stage == 26 || stage == 27) {
                            setState(7);
                            // The return skips all sprites with lower indices, including the
                            // player, for this frame.
                            return;
                        } else if (stage == 29) {
                            bossHp = 0;
                            bossMaxHp = 1;
                            setState(7);
                            return;
                        }
                    }

                    // In stage 30 a finished enemy either ends the stage once the score passes 47,
                    // or restarts the wave when isStageComplete(1) holds.
                    if (stage == 30) {
                        if (currentScore > 47 && animTimer != 8) {
                            setState(7);
                            return;
                        } else if (isStageComplete(1)) {
                            if (currentScore % 8 != 0) {
                                // Rounds the score up to the next multiple of 8: for example, 19
                                // becomes 24, while 24 is left as it is. The limit is then checked
                                // again.
                                do {
                                    currentScore++;
                                } while (currentScore % 8 != 0);
                                if (currentScore > 47 && animTimer != 8) {
                                    setState(7);
                                    return;
                                }
                            }
                            // Flashes the whole screen white for the frame in which the wave
                            // restarts.
                            g.setColor(255, 255, 255);
                            g.fillRect(0, 0, svWidth, svHeight);

                            playerState.showBonus = true;
                            bossMaxHp += 30;
                            if (bossMaxHp > 59) {
                                bossMaxHp %= 60;
                                bossHp++;
                            }
                            initSprites(i);
                        }
                    }
                }
                continue;
            } else if (actorFlags[i] == 2) {
                // Flag-2 sprites are hidden, except moveIds 11 and 34, which fall through so that
                // their countdown below can finish.
                if (sprites[i].moveId != 11 && sprites[i].moveId != 34) {
                    if (sprites[i].moveId == 31 || sprites[i].moveId == 37) {
                        // In stage 31, sprite 1 makes the screen flash on even ticks while the
                        // score is a positive multiple of 10.
                        if (stage == 31 && currentScore > 0 && currentScore % 10 == 0 && i == 1) {
                            if (tick2 % 2 == 0) {
                                g.setColor(255, 255, 255);
                                g.fillRect(0, 0, svWidth, svHeight);
                            }
                        }
                    }
                    continue;
                }
            }
            // draw the sprite only when it is near the visible area
            if (sprites[i].screenX >= -30 && sprites[i].screenX - 30 <= svWidth) {
                int moveId = 0;
                powerLevel = 0;
                // For moveIds below 8, actionState selects the frame set. Non-player sprites get a
                // shadow when scanPath returns 0, 2 or 8.
                if (sprites[i].moveId < 8) {
                    moveId = sprites[i].actionState;
                    if (i != 0) {
                        switch (scanPath(i, 0, 0)) {
                            case 0:
                            case 2:
                            case 8:
                                this.drawImageClipped(g, playerState.shadowImage, sprites[i].screenX, sprites[i].screenY, 34, 6, 0, 0, 4, 4);
                                break;
                        }
                    }
                    // player sprite
                    if (i == 0) {
                        // onTick runs only in these move and frame combinations for character
                        // types 7 and 6. Other character types get one conditional call followed
                        // by one unconditional call.
                        if (sprites[i].characterType == 7) {
                            if (moveId != 4 && moveId != 5 && moveId != 12 && moveId != 13 && moveId != 14 && moveId != 15) {
                                if ((moveId == 24 || moveId == 25) && sprites[i].characterType == 7 && (sprites[0].frameIndex <= 3 || (sprites[0].frameIndex >= 14 && sprites[0].frameIndex <= 18))) {
                                    playerState.onTick(g);
                                }
                            } else {
                                playerState.onTick(g);
                            }
                        } else if (sprites[i].characterType == 6) {
                            if (moveId == 4 || moveId == 5) {
                                playerState.onTick(g);
                            }
                        } else {
                            if (delayTimer == 0 && (moveId == 4 || moveId == 5 || moveId == 14 || moveId == 15)) {
                                playerState.onTick(g);
                            } else if (delayTimer == 23 && (sprites[i].frameIndex <= 3 || (sprites[i].frameIndex >= 14 && sprites[i].frameIndex <= 18))) {
                                playerState.onTick(g);
                            }
                            playerState.onTick(g);
                        }
                    }
                } else if (sprites[i].moveId == 34 || sprites[i].moveId == 11 || sprites[i].moveId == 31 || sprites[i].moveId == 37) {
                    moveId = sprites[i].actionState;

                    // For moveIds 31 and 37, an airborne sprite is nudged 2 px against its facing,
                    // so facing 1 gives -2. With delayTimer 21 this happens only at player frame
                    // 2, and clearing airborne there limits it to a single nudge.
                    if (sprites[i].moveId == 31 || sprites[i].moveId == 37) {
                        if (sprites[i].airborne) {
                            if (delayTimer == 21) {
                                if (sprites[0].frameIndex == 2) {
                                    powerLevel = 2 * sprites[i].facing * -1;
                                    sprites[i].airborne = false;
                                }
                            } else {
                                if (sprites[0].frameIndex == 1) {
                                    powerLevel = 2 * sprites[i].facing * -1;
                                }
                            }
                        }
                    }
                }

                // palette gives the number of parts in the current frame. Each part's image index
                // comes from frames, with its x offset from frameData and its y offset from
                // frameMasks.
                for (int j = 0; j < sprites[i].frames[moveId].palette[sprites[i].frameIndex]; ++j) {
                    this.drawImageClipped(g, sprites[i].frames[moveId].images[sprites[i].frames[moveId].frames[sprites[i].frameIndex][j]], powerLevel + sprites[i].screenX + sprites[i].frames[moveId].frameData[sprites[i].frameIndex][j], sprites[i].screenY + sprites[i].frames[moveId].frameMasks[sprites[i].frameIndex][j], sprites[i].frames[moveId].images[sprites[i].frames[moveId].frames[sprites[i].frameIndex][j]].getWidth(), sprites[i].frames[moveId].images[sprites[i].frames[moveId].frames[sprites[i].frameIndex][j]].getHeight(), 0, 0, 0, 2);
                }

                if (i > 0) {
                    if (sprites[i].moveId < 8 && actorFlags[i] == 0) {
                        // The health width is scaled to 24 px. For example, startupFrames 5 of
                        // maxFrames 10 gives (120 + 1) / 10 = 12 px.
                        int hp = (sprites[i].startupFrames * 24 + 1) / sprites[i].maxFrames;
                        g.setColor(255, 0, 0);
                        //enemy health
                        g.fillRect(sprites[i].screenX - 12, sprites[i].screenY + sprites[i].frames[moveId].yOffsets[sprites[i].frameIndex] - 4, hp, 2);
                        // Stages 30 to 32 pick the background by stance: 15 for stance 1, 16 for
                        // stance 2, otherwise 17.
                        int facing = 17;
                        if (stage != 30 && stage != 31 && stage != 32) {
                            facing = difficulty2 + 14;
                        } else if (sprites[i].stance == 1) {
                            facing = 15;
                        } else if (sprites[i].stance == 2) {
                            facing = 16;
                        }
                        //enemy health bg
                        drawImageAligned(g, hud.hudImages[facing], sprites[i].screenX - 12, sprites[i].screenY + sprites[i].frames[moveId].yOffsets[sprites[i].frameIndex] - 4, 1, 2);

                        // A negative kind means no icon. Otherwise the icon bobs by 0 to 2 px with
                        // tick2 % 3.
                        int y = getUnitKind(i);
                        if (y > -1) {
                            drawImageAligned(g, playerState.faceFrames[y], sprites[i].screenX, sprites[i].screenY + sprites[i].frames[moveId].yOffsets[sprites[i].frameIndex] - 7 + tick2 % 3, 1, 4);
                        }
                    }
                }

                if (sprites[i].moveId >= 8 && sprites[i].moveId != 31 && sprites[i].moveId != 37) {
                    // Once started, moveId 11 counts actionState up to 4 and moveId 34 counts it
                    // up to 8, one step per drawn frame. Each then sets flag 2.
                    if (sprites[i].moveId == 11 && sprites[i].actionState > 0) {
                        if (sprites[i].actionState < 4) {
                            ++sprites[i].actionState;
                        } else {
                            actorFlags[i] = 2;
                        }
                    } else if (sprites[i].moveId == 34 && sprites[i].actionState > 0) {
                        if (sprites[i].actionState < 8) {
                            ++sprites[i].actionState;
                        } else {
                            actorFlags[i] = 2;
                        }
                    }
                } else {
                    // All other sprites advance their own animation unless achieved is set.
                    if (!achieved) {
                        sprites[i].updateFrame(i);
                    }
                }
            }
        }
    }

    /**
     * Because the cases fall through, a sprite of kind N also matches the ranges of every later
     * kind. For example, kind 0 with actionState 8 returns true through case 1, and kind 4 with
     * actionState 23 through case 5. Kinds outside 0 to 5 always return false.
     */
    public boolean isInAttackFrame(int i) {
        // cases fall through into the checks of the following kinds
        switch (sprites[i].moveId) {
            case 0:
                if (sprites[i].actionState >= 22 && sprites[i].actionState <= 25) {
                    return true;
                }
            case 1:
                if ((sprites[i].actionState >= 6 && sprites[i].actionState <= 13)
                        || (sprites[i].actionState >= 16 && sprites[i].actionState <= 17)) {
                    return true;
                }
            case 2:
                if ((sprites[i].actionState >= 10 && sprites[i].actionState <= 17)
                        || (sprites[i].actionState >= 20 && sprites[i].actionState <= 21)) {
                    return true;
                }
            case 3:
                if ((sprites[i].actionState >= 6 && sprites[i].actionState <= 13)
                        || (sprites[i].actionState >= 16 && sprites[i].actionState <= 17)) {
                    return true;
                }
            case 4:
                if (sprites[i].actionState >= 8 && sprites[i].actionState <= 9) {
                    return true;
                }
            case 5:
                if ((sprites[i].actionState >= 22 && sprites[i].actionState <= 29)
                        || (sprites[i].actionState >= 32 && sprites[i].actionState <= 33)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void updateEnemyAi(int i) {
        int y;
        // No enemy decisions are made while the player's character type is 6 or the mode is 7.
        if (sprites[0].characterType == 6) {
            return;
        }
        if (mode == 7) {
            return;
        }
        int r;
        // Kind 5 enemies skip the decision while in an attack frame.
        if (sprites[i].moveId == 5) {
            if (isInAttackFrame(i)) {
                return;
            }
            sprites[i].pendingHit = -1;
            // The strict bounds admit only an equal screenY. On that row, a distance under 50
            // gives band 1, under 300 band 0, and anything farther band 2.
            if (sprites[i].screenY < sprites[0].screenY + 1 && sprites[i].screenY > sprites[0].screenY - 1) {
                if (DataUtil.abs(sprites[i].relX - sprites[0].relX) < 300) {
                    if (DataUtil.abs(sprites[i].relX - sprites[0].relX) < 50) {
                        y = 0;
                        r = DataUtil.randomRange(1, 11);
                        if (y < r) {
                            sprites[i].pendingHit = 1;
                        } else {
                            sprites[i].pendingHit = 1;
                        }
                    } else {
                        sprites[i].pendingHit = 0;
                    }
                } else {
                    sprites[i].pendingHit = 2;
                }
                if (sprites[i].pendingHit > -1) {
                    applyAction(sprites[i].pendingHit, i);
                }
            } else {
                // Off the player's row the band is 2, and pendingHit stays -1, which later blocks
                // the pendingHit-based choices in applyAction.
                applyAction(2, i);
            }
        } else {
            if (isInAttackFrame(i)) {
                return;
            }
            sprites[i].pendingHit = -1;
            if (sprites[i].screenY == sprites[0].screenY) {
                // Other kinds act only on the same row within pushback. Closer than moveFlags, a
                // random roll picks band 2 or 0; between the two distances the band is 0.
                if (DataUtil.abs(sprites[i].relX - sprites[0].relX) < sprites[i].pushback) {
                    if (DataUtil.abs(sprites[i].relX - sprites[0].relX) < sprites[i].moveFlags) {
                        y = 0;
                        r = DataUtil.randomRange(1, 11);
                        if (y < r) {
                            sprites[i].pendingHit = 2;
                        } else {
                            sprites[i].pendingHit = 0;
                        }
                    } else {
                        sprites[i].pendingHit = 0;
                    }
                }
                if (sprites[i].pendingHit > -1) {
                    applyAction(sprites[i].pendingHit, i);
                }
            }
        }
    }

    public void applyAction(int key, int i) {
        // The player never receives an AI action.
        if (i == 0) {
            return;
        }
        // y is the roll, compared against cumulative thresholds: the first column whose value
        // exceeds y wins. For example, with a row starting 20, 50, a roll of 35 gives 1. If no
        // column exceeds the roll, r stays -1 and nothing is queued.
        int y = DataUtil.randomRange(0, 101);
        int r = -1;
        if (sprites[i].moveId == 5) {
            // Kind 5 reads six columns from row 0 of BOSS_ACTION_CHANCE.
            if (Constants.BOSS_ACTION_CHANCE[0][key][0] > y) {
                r = 0;
            } else if (Constants.BOSS_ACTION_CHANCE[0][key][1] > y) {
                r = 1;
            } else if (Constants.BOSS_ACTION_CHANCE[0][key][2] > y) {
                r = 2;
            } else if (Constants.BOSS_ACTION_CHANCE[0][key][3] > y) {
                r = 3;
            } else if (Constants.BOSS_ACTION_CHANCE[0][key][4] > y) {
                r = 4;
            } else if (Constants.BOSS_ACTION_CHANCE[0][key][5] > y) {
                r = 5;
            }
        } else if (stage == 29) {
            r = 0;
        } else if (Constants.ENEMY_ACTION_CHANCE[sprites[i].moveId][key][0] > y) {
            r = 0;
        } else if (Constants.ENEMY_ACTION_CHANCE[sprites[i].moveId][key][1] > y) {
            r = 1;
            // Choice 1 also turns the enemy toward the player by screenX.
            if (sprites[0].screenX < sprites[i].screenX) {
                sprites[i].facing = -1;
            } else {
                sprites[i].facing = 1;
            }
        } else if (Constants.ENEMY_ACTION_CHANCE[sprites[i].moveId][key][2] > y) {
            r = 2;
        } else if (Constants.ENEMY_ACTION_CHANCE[sprites[i].moveId][key][3] > y) {
            r = 3;
        }

        // Each choice queues a pair of actions. Choices 2, 4 and 5 queue only when pendingAction
        // is -99, except that kind 5 always queues on choice 2.
        switch (r) {
            case 0:
                if (sprites[i].moveId == 1) {
                    sprites[i].setPendingAction(0, 1);
                } else if (sprites[i].moveId == 2) {
                    sprites[i].setPendingAction(0, 1);
                } else if (sprites[i].moveId == 3) {
                    sprites[i].setPendingAction(0, 1);
                } else if (sprites[i].moveId == 4) {
                    sprites[i].setPendingAction(0, 1);
                } else if (sprites[i].moveId == 5) {
                    sprites[i].setPendingAction(0, 1);
                }
                break;
            case 1:
                if (sprites[i].moveId == 1) {
                    sprites[i].setPendingAction(2, 3);
                } else if (sprites[i].moveId == 2) {
                    sprites[i].setPendingAction(2, 3);
                } else if (sprites[i].moveId == 3) {
                    sprites[i].setPendingAction(2, 3);
                } else if (sprites[i].moveId == 4) {
                    sprites[i].setPendingAction(2, 3);
                } else if (sprites[i].moveId == 5) {
                    sprites[i].setPendingAction(2, 3);
                }
                break;
            case 2:
                // Choice 2 turns the enemy toward the player by relX before queueing.
                if (sprites[0].relX > sprites[i].relX) {
                    sprites[i].facing = 1;
                } else {
                    sprites[i].facing = -1;
                }
                if (sprites[i].moveId == 1) {
                    if (sprites[i].pendingAction == -99) {
                        sprites[i].setPendingAction(4, 5);
                    }
                } else if (sprites[i].moveId == 2) {
                    if (sprites[i].pendingAction == -99) {
                        sprites[i].setPendingAction(4, 5);
                    }
                } else if (sprites[i].moveId == 3) {
                    if (sprites[i].pendingAction == -99) {
                        sprites[i].setPendingAction(4, 5);
                    }
                } else if (sprites[i].moveId == 4) {
                    if (sprites[i].pendingAction == -99) {
                        sprites[i].setPendingAction(4, 5);
                    }
                } else if (sprites[i].moveId == 5) {
                    sprites[i].setPendingAction(4, 5);
                }
                break;
            case 3:
                // Kinds 1 to 3 ignore choice 3. Kind 5 needs pendingHit 1, or pendingHit 0 with
                // ballState not 1, and stage 26 then gives a different pair.
                if (sprites[i].moveId == 1 || sprites[i].moveId == 2 || sprites[i].moveId == 3) {
                    break;
                }
                if (sprites[i].moveId == 4) {
                    sprites[i].setPendingAction(4, 5);
                } else if (sprites[i].moveId == 5) {
                    if (sprites[i].pendingHit == 1) {
                        sprites[i].setPendingAction(16, 17);
                    } else if (sprites[i].pendingHit == 0 && playerState.ballState != 1) {
                        if (stage == 26) {
                            sprites[i].setPendingAction(20, 21);
                        } else {
                            sprites[i].setPendingAction(16, 17);
                        }
                    }
                }
                break;
            case 4:
                // Choice 4 applies only to kind 5.
                if (sprites[i].moveId == 5 && sprites[i].pendingAction == -99) {
                    sprites[i].setPendingAction(14, 15);
                }
                break;
            case 5:
                // Choice 5 applies only to kind 5. It queues (0, 1) instead of (10, 11) while
                // ballState is 1.
                if (sprites[i].moveId == 5) {
                    if (sprites[0].relX > sprites[i].relX) {
                        sprites[i].facing = 1;
                    } else {
                        sprites[i].facing = -1;
                    }
                    if (sprites[i].pendingAction == -99) {
                        if (playerState.ballState != 1) {
                            sprites[i].setPendingAction(10, 11);
                        } else {
                            sprites[i].setPendingAction(0, 1);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Clears the overlap marker on every sprite and sets the flags that pauseGame owns.
     */
    public void pauseGame() {
        for (int i = 0; i < sprites.length; ++i) {
            sprites[i].airborne = false;
        }
        armed = false;
        hasSave = true;
        playerState.comboLocked = true;
    }

    /**
     * The player's marker is cleared first, so after a blocked or empty check it reads false. Only
     * the delayTimer values 0, 19, 21, 22, 23 and 24 allow checking.
     */
    public void checkHits() {
        sprites[0].airborne = false;
        if (delayTimer != 0 && delayTimer != 19 && delayTimer != 21 && delayTimer != 22 && delayTimer != 23 && delayTimer != 24) {
            return;
        }

        // Every enemy is tested in index order, and each one that overlaps calls triggerAttack, so
        // several collisions can resolve in one call.
        for (int y = 1; y < sprites.length; ++y) {
            sprites[y].airborne = false;

            // Kinds 8, 9, 11 and 34, inactive sprites, and kinds 31 or 37 in actionState 5 or 6
            // are never hit.
            if (sprites[y].moveId == 8 || sprites[y].moveId == 9 || sprites[y].moveId == 11 || sprites[y].moveId == 34 || isInactive(y)) {
                continue;
            }
            if ((sprites[y].moveId == 37 || sprites[y].moveId == 31) && sprites[y].actionState >= 5 && sprites[y].actionState <= 6) {
                continue;
            }

            // moveId 10 sprites are tested only when their screenY is exactly 4 below the
            // player's.
            if (sprites[y].moveId != 10 || sprites[0].screenY + 4 == sprites[y].screenY) {
                if (sprites[y].moveId < 8 && sprites[0].screenY != sprites[y].screenY && getHeroType() < 16 && getHeroType() > 19) {
                    continue;
                }
                // With hero types 8 to 15, enemies of kinds below 8 must share the player's row.
                if (sprites[y].moveId < 8 && sprites[0].screenY != sprites[y].screenY && getHeroType() >= 8 && getHeroType() <= 15) {
                    continue;
                }
                // Compares the player's part box against the enemy's part box. Both get the
                // overlap marker, and comboLocked is set before the collision resolves.
                if (DataUtil.rectsOverlap(getPartCoord(0, 0), getPartCoord(1, 0), getPartCoord(2, 0), getPartCoord(3, 0), getPartCoord(0, y), getPartCoord(1, y), getPartCoord(2, y), getPartCoord(3, y))) {
                    sprites[0].airborne = true;
                    sprites[y].airborne = true;
                    playerState.comboLocked = true;
                    triggerAttack(y);
                }
            }
        }
    }

    /**
     * Single-enemy test: it needs an allowed delayTimer, player flag 0, and a player that is not
     * in an attack frame.
     */
    public void checkHitWith(int y) {
        sprites[0].airborne = false;
        sprites[y].airborne = false;
        if (delayTimer != 0 && delayTimer != 19 && delayTimer != 23) {
            return;
        }
        if (actorFlags[0] != 0) {
            return;
        }
        if (isInAttackFrame(0)) {
            return;
        }
        int y2 = 16;
        if (sprites[y].moveId == 10 && sprites[0].screenY + 4 != sprites[y].screenY) {
            return;
        }
        if (sprites[y].moveId < 8 && sprites[0].screenY != sprites[y].screenY && getHeroType() < y2 && getHeroType() > 19) {
            return;
        }
        if (sprites[y].moveId < 8 && sprites[0].screenY != sprites[y].screenY && getHeroType() >= 8 && getHeroType() <= 15) {
            return;
        }
        // Unlike checkHits, the player side uses the first box of its frame-0 set rather than
        // getPartCoord, and comboLocked is left unchanged.
        if (DataUtil.rectsOverlap(sprites[0].screenX + sprites[0].frames[0].xOffsets[0], sprites[0].screenY + sprites[0].frames[0].yOffsets[0], sprites[0].screenX + sprites[0].frames[0].widths[0], sprites[0].screenY + sprites[0].frames[0].heights[0], getPartCoord(0, y), getPartCoord(1, y), getPartCoord(2, y), getPartCoord(3, y))) {
            sprites[0].airborne = true;
            sprites[y].airborne = true;
            triggerAttack(y);
        }
    }

    public void triggerAttack(int y) {
        // The player's entry is looked up as kind 0 with the hero type as its state, the enemy's
        // by its moveId and actionState. Both results go to resolveCollision with the enemy index.
        int attackIdx1 = checkAction(0, getHeroType(), y);
        int attackIdx2 = checkAction(sprites[y].moveId, sprites[y].actionState, y);
        resolveCollision(attackIdx1, attackIdx2, y);
    }

}
