/*
 * Advances every actor by one step of game logic each frame. updateActors walks the sprite slots
 * in order, skips actors that are retired or off screen, and dispatches on moveId. moveId 0 is the
 * hero: a switch on delayTimer and then on getHeroType() fires movement, hit and tile helpers on
 * chosen animation frames. moveIds 1 to 5 are enemy kinds keyed on actionState, 8 and 9 are pieces
 * the hero shoves, and 31 and 37 are timed actors that also run the stage 31 scoring round. The
 * fields are state shared across these branches, and some branches return early, which ends the
 * loop for that frame.
 */
import javax.microedition.lcdui.Canvas;

// Per-frame actor update: steps the hero's states and each actor type's movement, attacks and choices.
public class GameCanvas extends Canvas implements Runnable, Constants {
    /**
     * Width used to cull actors. An actor is skipped when its screenX is more than 30 pixels past
     * either side of the range 0 to screenWidth.
     */
    public int screenWidth;
    /**
     * Combo counter for moveId 5. Idle states advance it from odd to even, and state 18/19
     * advances it from even to odd. After state 16/17 resets it to 0, the values run 0 to 1 to 2
     * to 3 to 4 to 5, which gives three passes through state 18/19 before the idle check
     * (comboStep at most 3) stops triggering.
     */
    int comboStep;
    /**
     * Camera offset. The stage 31 respawn places actors relative to it and sets relX = screenX -
     * cameraX.
     */
    public int cameraX;
    /**
     * Multiplied by 20 to give the right-hand bound that enemy walks and the stage 31 edge test
     * compare relX against. For example, 12 gives 240.
     */
    public int ROWS;
    /**
     * Indexed by the value getTileAt(-5) returns, and only when that value is not 0xffff. The
     * hero's state 20/21 handler compares the result with 21.
     */
    public int[] tileTypes;
    /**
     * Slot 0 is always treated as the hero. Every hero branch reads sprites[0] for facing,
     * frameIndex, airborne and position.
     */
    FighterState[] sprites;
    /**
     * Per-slot flag. Only slots with 0 are updated. Retired actors get 2, and the stage 31 respawn
     * sets them back to 0.
     */
    int[] actorFlags;
    /**
     * Enemy moveId 3 may pick attack patterns 3 or 4 only when this is above 2.
     */
    public int difficulty2 = 1;
    /**
     * Stage number. Values 15, 29 and 31 switch on special rules in the branches below.
     */
    public int stage = 1;
    /**
     * In stage 29, phase 6 turns on the fight-progress checks. If phase is 7 after handleKey3, the
     * whole update returns.
     */
    public int phase;
    /**
     * Set to true when a hit frame lands while the hero is airborne. Nothing in this method clears
     * it.
     */
    boolean armed;
    /**
     * Rows are selected by textId - 24. The length of a row is the fightTurn count that counts as
     * completing it.
     */
    public int[][] fightDataA = null;
    /**
     * Once true, the stage 29 progress checks in hero state 0/1 stop running. Each place that sets
     * it also stamps Throttle.lastHalfSecondTick.
     */
    boolean bossPhase = false;
    /**
     * Must be exactly 100 when the textId 34 sequence reaches its sixth step, or that step fails.
     */
    public int chargeLeft = 0;
    /**
     * Selects which state table drives the hero. Only values 0, 13, 14 and 19 to 24 have handlers;
     * any other value leaves the hero untouched.
     */
    public int delayTimer = 0;
    /**
     * Starts at 14. It is compared with 21, 24, 34 and 35, and the hero's state 20/21 can raise it
     * to 21.
     */
    public int textId = 14;
    /**
     * Together with baseY, captures the hero's relX/relY at the moment textId switches to 21.
     */
    public int baseX;
    public int baseY;
    /**
     * Progress counter compared with the fightDataA row lengths and with the hit_frame thresholds
     * in the stage 29 checks.
     */
    public int fightTurn = 0;
    /**
     * Last hero frameIndex handled in state 20/21, so that block runs only once per frame change.
     * The piece-push branches reset it to 0 along with the hero frame.
     */
    public int lastPlayerState;
    /**
     * Set to true each time state 20/21 sees a new hero frame.
     */
    boolean busy = false;
    /**
     * Set to true at the start of every update, before any actor runs.
     */
    boolean hitPending = false;
    /**
     * Gates the special piece-push case in which the hero frame is reset. That case clears it, and
     * it is set again at hero frame 5 of state 20/21.
     */
    boolean introDone = true;
    int cursorY2 = 1;
    /**
     * Both entries are set to the hero's relX on frame 13 of delayTimer 23.
     */
    int[] damageRange = {0, 0};
    /**
     * Value 6 selects the shorter two-hit variant of hero states 14 and 15.
     */
    int itemIndex = 0;
    /**
     * Score for the stage 31 round. Above 59 it ends the round, and each nonzero multiple of ten
     * triggers a respawn.
     */
    int currentScore = 0;
    /**
     * Holds the hero-side data these branches share: rewardStage, effectId, the effect position
     * fields and hidden.
     */
    BattleEffects playerState = null;
    /**
     * Set to true whenever the stage 31 respawn at a multiple of ten runs.
     */
    boolean achieved = false;
    /**
     * While equal to 8, it blocks the stage 31 end condition even when the score is above 59.
     */
    int animTimer = 0;
    /**
     * Reset to -99 at the end of every full update. Early returns skip that reset.
     */
    int lastAction = -99;
    /**
     * Pixels per frame that stage 31 timed actors move along their facing.
     */
    int difficultyLevel = 2;

    /**
     * Runs once per frame over all sprite slots in index order, so the hero in slot 0 acts before
     * the others. Handlers act on the frameIndex reached by the animation rather than on elapsed
     * time. The returns in hero state 20/21, after handleKey3 and at the stage 31 end stop the
     * loop midway, leave the later slots untouched for that frame, and skip the lastAction reset.
     */
    public void updateActors() {
        hitPending = true;
        for (int i = 0; i < sprites.length; i++) {
            if (actorFlags[i] == 0) {
                // outside stage 31 only actors near the screen are updated
                if (stage != 31) {
                    // Outside stage 31, an actor is updated only while its screenX is between -30
                    // and screenWidth + 30. For example, with screenWidth 240, screenX 270 runs
                    // and 271 is skipped. In stage 31 every actor runs so the round logic can move
                    // them off screen.
                    if (sprites[i].screenX < -30 || sprites[i].screenX - 30 > screenWidth) continue;
                }
                // The hero and enemy kinds (moveId below 8) consume the frameReady flag. When it
                // is not set, the whole actor is skipped, so its state logic runs at most once per
                // new animation frame. The flag is cleared before updateEnemyAi so that a second
                // pass in the same frame does nothing.
                if (sprites[i].moveId < 8) {
                    if (sprites[i].frameReady == false) {
                        continue;
                    }
                    sprites[i].frameReady = false;
                    updateEnemyAi(i);
                } else if (sprites[i].moveId == 31 || sprites[i].moveId == 37) {
                    // In stage 31, timed actors pick their move here, before the shared moveId
                    // 31/37 block further down processes them.
                    if (stage == 31)
                        chooseMove();
                }

                /* ---------- 玩家角色分支 ---------- */
                if (sprites[i].moveId == 0) {
                    if (sprites[i].characterType != 7 && sprites[i].characterType != 6) {
                        // Two-level dispatch: delayTimer selects a table, and getHeroType()
                        // selects a state within it. Handlers are written for pairs of state
                        // values. In this table the first of a pair uses setFacing(6) and the
                        // second setFacing(4), which shows that a pair holds the two facings of
                        // one action.
                        switch (delayTimer) {
                            default: {
                                break;
                            }
                            case 0: {
                                switch (getHeroType()) {
                                    default: {
                                        break;
                                    }
                                    case 0:
                                    case 1: {
                                        if (getHeroType() == 0) {
                                            sprites[0].setFacing(6);
                                        } else {
                                            sprites[0].setFacing(4);
                                        }
                                        beginMove();
                                        // Stage 29 progress check, made while the hero is idle in
                                        // phase 6. It is skipped once bossPhase is set, so success
                                        // is recorded only once.
                                        if (stage == 29 && phase == 6 && !bossPhase) {
                                            if (textId != 24 && textId != 34 && textId != 35) {
                                                // Generic fight check for textIds other than 24, 34
                                                // and 35. Row textId - 24 must be fully played: for
                                                // textId 25, row 1 must have exactly fightTurn
                                                // entries. Success sets bossPhase, and any mismatch
                                                // calls clearFlagsFrom(0). textId must be at least
                                                // 24 here for the row index to be valid.
                                                if (fightDataA[(textId - 24)].length == fightTurn) {
                                                    bossPhase = true;
                                                    Throttle.lastHalfSecondTick = System.currentTimeMillis();
                                                } else clearFlagsFrom(0);
                                            } else if (textId == 34) {
                                                // The textId 34 sequence needs six successes.
                                                // rewardStage indexes the fightTurn value expected
                                                // next. Example: with rewardStage 2 and fightTurn
                                                // 10, the step passes and rewardStage becomes 3.
                                                // With fightTurn 9, clearFlagsFrom(hit_frame[1]) is
                                                // called with 6. Resetting to 0 after the sixth step
                                                // keeps the index within 0 to 5.
                                                int[] hit_frame = {3, 6, 10, 13, 16, 19};
                                                if (hit_frame[playerState.rewardStage] == fightTurn) {
                                                    playerState.rewardStage++;
                                                    if (playerState.rewardStage >= 6) {
                                                        // The sixth step passes only if chargeLeft is
                                                        // exactly 100. rewardStage is reset to 0 whether it
                                                        // passes or not.
                                                        if (chargeLeft == 100) {
                                                            bossPhase = true;
                                                            Throttle.lastHalfSecondTick = System.currentTimeMillis();
                                                        } else {
                                                            clearFlagsFrom(0); //失败 技能保持不变
                                                        }
                                                        playerState.rewardStage = 0;
                                                    }
                                                } else if (playerState.rewardStage > 0) {
                                                    clearFlagsFrom(hit_frame[playerState.rewardStage - 1]); //降级
                                                } else {
                                                    clearFlagsFrom(0); //失败 技能保持不变
                                                }
                                            } else if (textId == 35) {
                                            }
                                        }
                                        break;
                                    }
                                    case 2:
                                    case 4: {
                                        // Unlike the other pairs, this table groups 2 with 4 and 3
                                        // with 5. Even values go to performTurnAction and odd
                                        // values to processMoveInput.
                                        performTurnAction(0);
                                        break;
                                    }
                                    case 3:
                                    case 5: {
                                        processMoveInput(0);
                                        break;
                                    }
                                    case 6:
                                    case 7: {
                                        // When effectId is 33, the hero leaves this state on frame
                                        // 1 through moveHero(26, 27). Otherwise it leaves on frame
                                        // 5: to 50/51 if one of those is already pending, so a
                                        // queued 50/51 is kept, and to 28/29 otherwise.
                                        if (playerState.effectId == 33) {
                                            if (sprites[0].frameIndex == 1) {
                                                moveHero(26, 27);
                                            }
                                        } else if (sprites[0].frameIndex == 5) {
                                            if (sprites[0].pendingAction != 50 && sprites[0].pendingAction != 51) {
                                                moveHero(28, 29);
                                            } else {
                                                moveHero(50, 51);
                                            }
                                        }
                                        break;
                                    }
                                    case 8:
                                    case 9: {
                                        // The hit frame is 1. checkHits runs first. The airborne
                                        // test then sets armed and, in stage 29 with textId 24,
                                        // decides success (bossPhase) or failure
                                        // (clearFlagsFrom(0)). After that the hero may take one
                                        // step along its facing.
                                        if (sprites[i].frameIndex == 1) {
                                            checkHits();
                                            int left, right;
                                            if (sprites[0].airborne == true) {
                                                armed = true;
                                                if (stage == 29 && textId == 24) {
                                                    bossPhase = true;
                                                    Throttle.lastHalfSecondTick = System.currentTimeMillis();
                                                }
                                            } else {
                                                if (stage == 29 && textId == 24) {
                                                    clearFlagsFrom(0);
                                                }
                                            }
                                            // Leftward step. It needs relX of at least 20 (one
                                            // 20-pixel cell from the edge) and no threat at offset
                                            // -3. scanPath results 4 and 5 block the step. Result
                                            // 1 also blocks. Result 2 allows the step only when
                                            // findPieceAhead returns 1 or sampleTile returns 8.
                                            // Any other result steps freely. left and right are
                                            // only scratch names for these results.
                                            if (sprites[0].facing == -1) {
                                                left = scanPath(i, -3, 0);
                                                if (sprites[i].relX - 20 >= 0 && !isThreatened(-3, 0, i)) {
                                                    if (left == 2 || left == 1) {
                                                        if (left == 2) {
                                                            right = findPieceAhead(-3, 0, i);
                                                            if (right == 1) {
                                                                movePlayer(142, 1);
                                                            } else {
                                                                right = sampleTile(i, -3, 0);
                                                                if (right == 8) {
                                                                    movePlayer(142, 1);
                                                                }
                                                            }
                                                        }
                                                    } else if (left == 4 || left == 5) {
                                                    } else {
                                                        movePlayer(142, 1);
                                                    }
                                                }
                                            } else {
                                                left = scanPath(i, 3, 0);
                                                // Mirror of the leftward case: canScrollRight(20)
                                                // takes the place of the relX bound, and 145 the
                                                // place of 142.
                                                if (canScrollRight(20) && !isThreatened(3, 0, i)) {
                                                    if (left == 2 || left == 1) {
                                                        if (left == 2) {
                                                            right = findPieceAhead(3, 0, i);
                                                            if (right == 1) {
                                                                movePlayer(145, 1);
                                                            } else {
                                                                right = sampleTile(i, 3, 0);
                                                                if (right == 8) {
                                                                    movePlayer(145, 1);
                                                                }
                                                            }
                                                        }
                                                    } else if (left == 4 || left == 5) {
                                                    } else {
                                                        movePlayer(145, 1);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 10:
                                    case 11: {
                                        int left;
                                        // The same stepping rules as state 8/9 with two
                                        // differences: there is no sampleTile fallback, and
                                        // results 4 and 5 do not block, so any scanPath result
                                        // other than 1 or 2 moves the hero. The stage 29 textId 24
                                        // check is also absent. Frame 2 calls tryStartMove.
                                        if (sprites[i].frameIndex == 1) {
                                            checkHits();
                                            if (sprites[0].airborne == true) {
                                                armed = true;
                                            }
                                            if (sprites[0].facing == -1) {
                                                left = scanPath(i, -3, 0);
                                                if (sprites[i].relX - 20 >= 0 && !isThreatened(-3, 0, i)) {
                                                    if (left == 2 || left == 1) {
                                                        if (left == 2 && findPieceAhead(-3, 0, i) == 1) {
                                                            movePlayer(142, 1);
                                                        }
                                                    } else {
                                                        movePlayer(142, 1);
                                                    }
                                                }
                                            } else {
                                                left = scanPath(i, 3, 0);
                                                if (canScrollRight(20) && !isThreatened(3, 0, i)) {
                                                    if (left == 2 || left == 1) {
                                                        if (left == 2 && findPieceAhead(3, 0, i) == 1) {
                                                            movePlayer(145, 1);
                                                        }
                                                    } else {
                                                        movePlayer(145, 1);
                                                    }
                                                }
                                            }
                                        } else if (sprites[i].frameIndex == 2) {
                                            tryStartMove();
                                        }
                                        break;
                                    }
                                    case 12:
                                    case 13: {
                                        // Frames 0 and 1 only call tryStartMove. Frame 2 is the
                                        // hit frame and runs checkHits before tryStartMove. Later
                                        // frames do nothing here.
                                        if (sprites[i].frameIndex <= 1) {
                                            tryStartMove();
                                        } else if (sprites[i].frameIndex == 2) {
                                            checkHits();
                                            tryStartMove();
                                        }
                                        break;
                                    }
                                    case 14: {
                                        // State 14 always steps with 145 and never reads facing.
                                        // With itemIndex 6 it hits on frames 2 and 4, moving one
                                        // unit each time, and frame 5 jumps straight to 7,
                                        // skipping frame 6. Otherwise it hits on frames 2, 4, 6
                                        // and 8, moving two units each time. A step needs a
                                        // scanPath result of 0 or 8 at offset 4.
                                        if (itemIndex == 6) {
                                            if (sprites[0].frameIndex == 2 || sprites[0].frameIndex == 4) {
                                                checkHits();
                                                if (canScrollRight(20)) {
                                                    int a = scanPath(i, 4, 0);
                                                    if (!isThreatened(5, 0, i) && (a == 0 || a == 8)) {
                                                        movePlayer(145, 1);
                                                    }
                                                }
                                            } else if (sprites[0].frameIndex == 5) {
                                                sprites[0].frameIndex = 7;
                                            }
                                        } else if (sprites[0].frameIndex == 2 || sprites[0].frameIndex == 4 || sprites[0].frameIndex == 6 || sprites[0].frameIndex == 8) {
                                            checkHits();
                                            if (canScrollRight(20)) {
                                                int a = scanPath(i, 4, 0);
                                                if (!isThreatened(6, 0, i) && (a == 0 || a == 8)) {
                                                    movePlayer(145, 2);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 15: {
                                        // Leftward counterpart of state 14, using 142 and the relX
                                        // bound of 20 in place of canScrollRight. It has the same
                                        // frame pattern, including the jump from frame 5 to 7 when
                                        // itemIndex is 6.
                                        if (itemIndex == 6) {
                                            if (sprites[0].frameIndex == 2 || sprites[0].frameIndex == 4) {
                                                checkHits();
                                                if (sprites[0].relX - 20 >= 0) {
                                                    int a = scanPath(i, -2, 0);
                                                    if (!isThreatened(-5, 0, i) && a == 0 || a == 8) {
                                                        movePlayer(142, 1);
                                                    }
                                                }
                                            } else if (sprites[0].frameIndex == 5) {
                                                sprites[0].frameIndex = 7;
                                            }
                                        } else if (sprites[0].frameIndex == 2 || sprites[0].frameIndex == 4 || sprites[0].frameIndex == 6 || sprites[0].frameIndex == 8) {
                                            checkHits();
                                            if (sprites[0].relX - 20 >= 0) {
                                                int a = scanPath(i, -2, 0);
                                                if (!isThreatened(-6, 0, i) && a == 0 || a == 8) {
                                                    movePlayer(142, 2);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 16:
                                    case 17: {
                                        // Frame 0 moves two units along facing when the path
                                        // result is 0 or 8. Frames 2 and 5 are hit frames that
                                        // call tryStartMove only while airborne, and frames 1 and
                                        // 4 always call it. Frame 7 leaves to 26/27 unless 18/19
                                        // is already pending.
                                        if (sprites[i].frameIndex == 0) {
                                            if (sprites[0].facing == -1) {
                                                int a = scanPath(i, -4, 0);
                                                if (!isThreatened(-4, 0, i) && (a == 0 || a == 8)) {
                                                    movePlayer(142, 2);
                                                }
                                            } else {
                                                int a = scanPath(i, 4, 0);
                                                if (!isThreatened(4, 0, i) && (a == 0 || a == 8)) {
                                                    movePlayer(145, 2);
                                                }
                                            }
                                        } else if (sprites[i].frameIndex == 2) {
                                            checkHits();
                                            if (sprites[0].airborne == true) {
                                                tryStartMove();
                                            }
                                        } else if (sprites[i].frameIndex == 1) {
                                            tryStartMove();
                                        } else if (sprites[i].frameIndex == 4) {
                                            tryStartMove();
                                        } else if (sprites[i].frameIndex == 5) {
                                            checkHits();
                                            if (sprites[0].airborne == true) {
                                                tryStartMove();
                                            }
                                        } else if (sprites[i].frameIndex == 7) {
                                            if (sprites[0].pendingAction != 18 && sprites[0].pendingAction != 19)
                                                moveHero(26, 27);
                                        }
                                        break;
                                    }
                                    case 18:
                                    case 19: {
                                        // Frame 2 raises screenY by 20 pixels (subtracts 20). If
                                        // the hero is grounded, it first adds 20, so the net
                                        // change is zero, and the hero leaves the state through
                                        // moveHero(26, 27). Frame 5 adds 20 back after an airborne
                                        // frame 2. The check on sprites[0] below also runs on
                                        // frame 3, so movePlayer(141, 1) is reached from both
                                        // chains there.
                                        if (sprites[i].frameIndex == 3) {
                                            movePlayer(141, 1);
                                        } else if (sprites[i].frameIndex == 2) {
                                            checkHits();
                                            if (sprites[0].airborne == true) {
                                                tryStartMove();
                                            } else {
                                                moveHero(26, 27);
                                                movePlayer(141, 1);
                                                sprites[0].screenY += 20;
                                            }
                                            sprites[0].screenY -= 20;
                                        } else if (sprites[i].frameIndex == 0) {
                                            tryStartMove();
                                        } else if (sprites[i].frameIndex == 1) {
                                            movePlayer(146, 1);
                                        } else if (sprites[i].frameIndex == 5) {
                                            sprites[0].screenY += 20;
                                        }

                                        // Second pass on hero frames 3 and 4. It shifts screenY
                                        // and relY together by 5 pixels up, then down, which
                                        // leaves the vertical position where it started across the
                                        // two frames.
                                        if (sprites[0].frameIndex == 3) {
                                            movePlayer(141, 1);
                                            sprites[0].screenY -= 5;
                                            sprites[0].relY -= 5;
                                        } else if (sprites[0].frameIndex == 4) {
                                            movePlayer(146, 1);
                                            sprites[0].screenY += 5;
                                            sprites[0].relY += 5;
                                        }
                                        break;
                                    }
                                    case 20:
                                    case 21: {
                                        // Runs once per frame change. Frame 5 sets introDone
                                        // again. When the hero is in state 20, the tile at offset
                                        // -5 exists, its type is 21 and textId is below 21, then
                                        // textId becomes 21, setState(11) runs, the hero position
                                        // is saved to baseX/baseY, and the whole update returns.
                                        if (lastPlayerState != sprites[0].frameIndex) {
                                            lastPlayerState = sprites[0].frameIndex;
                                            busy = true;
                                            if (sprites[0].frameIndex == 5) {
                                                introDone = true;
                                            }
                                            if (getHeroType() == 20 && getTileAt(-5) != 0xffff) {
                                                int t = tileTypes[getTileAt(-5)];
                                                if (textId < 21 && t == 21) {
                                                    if (textId >= t) {
                                                        return;
                                                    }
                                                    textId = t;
                                                    setState(11);
                                                    baseX = sprites[0].relX;
                                                    baseY = sprites[0].relY;
                                                    return;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 26:
                                    case 27: {
                                        // Hero states 26/27 are handled entirely by
                                        // handleIdleTurn. States 28/29 fire handleTileEvent once,
                                        // on frame 2.
                                        handleIdleTurn(0);
                                        break;
                                    }
                                    case 28:
                                    case 29: {
                                        if (sprites[0].frameIndex == 2) {
                                            handleTileEvent();//启动格子事件
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case 13: {
                                // delayTimer 13 table: 0/1 turn through updateDirection, 2/3 take
                                // a single large step of 12 with 141 on frame 3, 4/5 advance one
                                // tile, and 6/7 step forward.
                                switch (getHeroType()) {
                                    default: {
                                        break;
                                    }
                                    case 0:
                                    case 1: {
                                        updateDirection();
                                        break;
                                    }
                                    case 2:
                                    case 3: {
                                        if (sprites[0].frameIndex == 3) {
                                            movePlayer(141, 12);
                                        }
                                        break;
                                    }
                                    case 4:
                                    case 5: {
                                        advanceOneTile();
                                        break;
                                    }
                                    case 6:
                                    case 7: {
                                        stepForward(0);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 14: {
                                switch (getHeroType()) {
                                    default: {
                                        break;
                                    }
                                    case 0:
                                    case 1: {
                                        // delayTimer 14 table. In states 0/1 the hero reaches 2/3
                                        // on frame 5. States 2/3 reverse direction.
                                        if (sprites[0].frameIndex == 5) {
                                            moveHero(2, 3);
                                        }
                                        break;
                                    }
                                    case 2:
                                    case 3: {
                                        reverseDirection();
                                        break;
                                    }
                                    case 4:
                                    case 5: {
                                        // On frame 3 the frames are restored and the hero drops to
                                        // 26/27. When facing -1, it also takes one step with 142,
                                        // which states facing +1 do not take.
                                        if (sprites[0].frameIndex == 3) {
                                            sprites[0].restoreFrames(0, 6);
                                            moveHero(26, 27);
                                            if (sprites[0].facing == -1) {
                                                movePlayer(142, 1);
                                            }
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case 19: {
                                switch (getHeroType()) {
                                    default: {
                                        break;
                                    }
                                    case 0:
                                    case 1: {
                                        // Under delayTimer 19, idle states only restore frames,
                                        // and only when Throttle.isThreeSecondsPassed reports true
                                        // for the current time.
                                        if (Throttle.isThreeSecondsPassed(System.currentTimeMillis())) {
                                            sprites[0].restoreFrames(0, 2);
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case 20: {
                                switch (getHeroType()) {
                                    default: {
                                        break;
                                    }
                                    case 0: {
                                        // Only hero state 0 has a handler under delayTimer 20.
                                        // State 1 falls to the default and does nothing.
                                        handleTileAction(0);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 21: {
                                switch (getHeroType()) {
                                    default: {
                                        break;
                                    }
                                    case 0:
                                    case 1: {
                                        // Frame 5 clears any pending action to -99, so nothing
                                        // queued carries past the end of this action. Frame 2 is
                                        // the hit frame and sets armed when airborne.
                                        if (sprites[0].frameIndex == 5) {
                                            sprites[0].pendingAction = -99;
                                        } else if (sprites[i].frameIndex == 2) {
                                            checkHits();
                                            if (sprites[0].airborne == true) {
                                                armed = true;
                                            }
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case 22: {
                                switch (getHeroType()) {
                                    default: {
                                        break;
                                    }
                                    case 0:
                                    case 1: {
                                        // Movement code by facing: 142 for facing -1 and 145
                                        // otherwise. The same choice is repeated in the next two
                                        // tables. Frame 5 steps one unit, and frame 6 calls
                                        // tryStep with 0 units and the flag set.
                                        int colP = 145;
                                        if (sprites[0].facing == -1) {
                                            colP = 142;
                                        }
                                        if (sprites[0].frameIndex == 5) {
                                            tryStep(colP, 1, false);
                                        } else if (sprites[0].frameIndex == 6) {
                                            tryStep(colP, 0, true);
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case 23: {
                                switch (getHeroType()) {
                                    default: {
                                        break;
                                    }
                                    case 0:
                                    case 1: {
                                        int colP = 145;
                                        if (sprites[0].facing == -1) {
                                            colP = 142;
                                        }
                                        // Dash frames 0 to 2 move two units each and frame 5 moves
                                        // one. Frame 13 records the hero's relX in both
                                        // damageRange entries. The lunge frames 14 to 17 then move
                                        // 3, 2, 2 and 2 units, up to 9 in all, and frame 17 also
                                        // restores frames and moves the hero to 56/57.
                                        if (sprites[0].frameIndex == 0) {
                                            tryDash(colP, 2, false);
                                        } else if (sprites[0].frameIndex == 1) {
                                            tryDash(colP, 2, false);
                                        } else if (sprites[0].frameIndex == 2) {
                                            tryDash(colP, 2, false);
                                        } else if (sprites[0].frameIndex == 5) {
                                            tryDash(colP, 1, false);
                                        } else if (sprites[0].frameIndex == 13) {
                                            damageRange[0] = sprites[0].relX;
                                            damageRange[1] = sprites[0].relX;
                                        } else if (sprites[0].frameIndex == 14) {
                                            tryLunge(colP, 3, false);
                                        } else if (sprites[0].frameIndex == 15) {
                                            tryLunge(colP, 2, false);
                                        } else if (sprites[0].frameIndex == 16) {
                                            tryLunge(colP, 2, false);
                                        } else if (sprites[0].frameIndex == 17) {
                                            tryLunge(colP, 2, false);
                                            sprites[0].restoreFrames(0, 2);
                                            moveHero(56, 57);
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case 24: {
                                switch (getHeroType()) {
                                    default: {
                                        break;
                                    }
                                    case 0:
                                    case 1: {
                                        int colP = 145;
                                        if (sprites[0].facing == -1) {
                                            colP = 142;
                                        }
                                        // Frames 0 to 2 step two units, and frames 1 and 2 set the
                                        // flag. Frame 2 steps only while grounded. Frames 3 and 5
                                        // step one unit, and frame 4 does not move.
                                        if (sprites[0].frameIndex == 0) {
                                            tryStep(colP, 2, false);
                                        } else if (sprites[0].frameIndex == 1) {
                                            tryStep(colP, 2, true);
                                        } else if (sprites[0].frameIndex == 2 && !sprites[0].airborne) {
                                            tryStep(colP, 2, true);
                                        } else if (sprites[0].frameIndex == 3) {
                                            tryStep(colP, 1, false);
                                        } else if (sprites[0].frameIndex == 5) {
                                            tryStep(colP, 1, false);
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        // Character types 6 and 7 use handleKey3. If sprites is null afterwards or
                        // phase is 7, the update returns at once, so no later slot is touched this
                        // frame.
                        handleKey3(getHeroType());
                        if (sprites == null) return;
                        if (phase == 7) return;
                    }
                } else if (sprites[i].moveId == 1) {

                    // Enemy kind 1. States 2 and 3 walk one unit right or left while relX stays
                    // inside one 20-pixel cell of either bound. With ROWS 12, a walk right happens
                    // at relX 219 but not at 220. Each step also needs no threat at offset ±1 and
                    // a scanPath result of 0 at offset ±4.
                    switch (sprites[i].actionState) {
                        default: {
                            break;
                        }
                        case 2: {
                            if (sprites[i].relX + 20 < ROWS * 20) {
                                if (!isThreatened(1, 0, i) && scanPath(i, 4, 0) == 0) {
                                    moveSprite(145, i, 1);
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (sprites[i].relX - 20 >= 0) {
                                if (!isThreatened(-1, 0, i) && scanPath(i, -4, 0) == 0) {
                                    moveSprite(142, i, 1);
                                }
                            }
                            break;
                        }
                        case 4:
                        case 5: {
                            // Lunge: nudges along the actor's own facing by 1, then 2 with the
                            // flag set, then 1, on frames 0, 1 and 4.
                            if (sprites[i].frameIndex == 0) {
                                nudgeUnit(i, sprites[i].facing, 1, false);
                            } else if (sprites[i].frameIndex == 1) {
                                nudgeUnit(i, sprites[i].facing, 2, true);
                            } else if (sprites[i].frameIndex == 4) {
                                nudgeUnit(i, sprites[i].facing, 1, false);
                            }
                            break;
                        }
                        case 6:
                        case 7:
                        case 8:
                        case 9: {
                            if (sprites[i].frameIndex == 1) {
                                updateMovement(i);
                            }
                            break;
                        }
                        case 10:
                        case 11: {
                            // Frame 2 deals the hit. If the hero is in state 28/29, this enemy is
                            // sent back to 0/1, and in stage 29 the hero is moved three units with
                            // 142.
                            if (sprites[i].frameIndex == 2) {
                                applyHit(i, 0);
                            }
                            int pt = getHeroType();
                            switch (pt) {
                                default: {
                                    break;
                                }
                                case 28:
                                case 29: {
                                    sprites[i].chooseAction(0, 1);
                                    if (stage == 29) {
                                        movePlayer(142, 3);
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 12:
                        case 13: {
                            // Frames 2 to 4 move the unit 6, then 1, then 1, with the hit applied
                            // on the last of them. The same sequence appears in kinds 2, 3 and 5.
                            if (sprites[i].frameIndex == 2) {
                                moveUnit(6, 0, i);
                            } else if (sprites[i].frameIndex == 3) {
                                moveUnit(1, 0, i);
                            } else if (sprites[i].frameIndex == 4) {
                                moveUnit(1, 0, i);
                                applyHit(i, 0);
                            }
                            break;
                        }
                        case 16:
                        case 17: {
                            long currentTime = System.currentTimeMillis();
                            // Returns to idle only when Throttle.isNewThreeSecondPassed reports
                            // true for the current time, so the actor stays in this state for that
                            // interval.
                            if (Throttle.isNewThreeSecondPassed(currentTime)) {
                                sprites[i].chooseAction(0, 1);
                            }
                            break;
                        }
                        case 20:
                        case 21: {
                            if (sprites[i].frameIndex == 2) {
                                // Returns to idle on frame 2.
                                sprites[i].chooseAction(0, 1);
                            }
                            break;
                        }

                    }
                } else if (sprites[i].moveId == 2) {

                    // Enemy kind 2 walks two units per step, with a 15-pixel edge margin and
                    // threat and path checks at offset ±3.
                    switch (sprites[i].actionState) {
                        default: {
                            break;
                        }
                        case 2: {
                            if (sprites[i].relX + 15 < ROWS * 20) {
                                if (!isThreatened(3, 0, i) && scanPath(i, 3, 0) == 0) {
                                    moveSprite(145, i, 2);
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (sprites[i].relX - 15 >= 0) {
                                if (!isThreatened(-3, 0, i) && scanPath(i, -3, 0) == 0) {
                                    moveSprite(142, i, 2);
                                }
                            }
                            break;
                        }
                        case 4:
                        case 5: {
                            // Pushes two units on frames 0 and 1, then moves with animation (1, 6)
                            // on frame 2.
                            if (sprites[i].frameIndex == 0) {
                                pushActor(i, 2);
                            } else if (sprites[i].frameIndex == 1) {
                                pushActor(i, 2);
                            } else if (sprites[i].frameIndex == 2) {
                                moveActorAnimated(i, 1, 6);
                            }
                            break;
                        }
                        case 6:
                        case 7: {
                            if (sprites[i].frameIndex == 1) {
                                moveActorAnimated(i, 3, 8);
                            } else if (sprites[i].frameIndex == 3) {
                                pushActor(i, 1);
                            }
                            break;
                        }
                        case 8:
                        case 9: {
                            // Frames 2 to 6 move the actor 2, 2 (checked), 2, 2, then 1.
                            if (sprites[i].frameIndex == 2) {
                                pushActor(i, 2);
                            } else if (sprites[i].frameIndex == 3) {
                                moveActorChecked(i, 2);
                            } else if (sprites[i].frameIndex == 4) {
                                pushActor(i, 2);
                            } else if (sprites[i].frameIndex == 5) {
                                pushActor(i, 2);
                            } else if (sprites[i].frameIndex == 6) {
                                pushActor(i, 1);
                            }
                            break;
                        }
                        case 10:
                        case 11:
                        case 12:
                        case 13: {
                            if (sprites[i].frameIndex == 1) {
                                updateMovement(i);
                            }
                            break;
                        }
                        case 14:
                        case 15: {
                            // Hit only when the actor is airborne on frame 2. The alive check
                            // matters because something earlier in the frame may have set this
                            // slot's flag.
                            if (sprites[i].airborne && sprites[i].frameIndex == 2) {
                                if (actorFlags[i] == 0)//如果方法判断i活着
                                    applyHit(i, 0);
                            }
                            break;
                        }
                        case 16:
                        case 17: {
                            if (sprites[i].frameIndex == 2) {
                                moveUnit(6, 0, i);
                            } else if (sprites[i].frameIndex == 3) {
                                moveUnit(1, 0, i);
                            } else if (sprites[i].frameIndex == 4) {
                                moveUnit(1, 0, i);
                                applyHit(i, 0);
                            }
                            break;
                        }
                        case 20:
                        case 21: {
                            long currentTime = System.currentTimeMillis();
                            if (Throttle.isNewThreeSecondPassed(currentTime)) {
                                sprites[i].chooseAction(0, 1);
                            }
                            break;
                        }
                    }
                } else if (sprites[i].moveId == 3) {
                    // Enemy kind 3 walks one unit per step, with a 20-pixel margin and checks at
                    // offset ±4.
                    switch (sprites[i].actionState) {
                        default: {
                            break;
                        }
                        case 2: {
                            if (sprites[i].relX + 20 < ROWS * 20) {
                                if (!isThreatened(4, 0, i) && scanPath(i, 4, 0) == 0) {
                                    moveSprite(145, i, 1);
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (sprites[i].relX - 20 >= 0) {
                                if (!isThreatened(-4, 0, i) && scanPath(i, -4, 0) == 0) {
                                    moveSprite(142, i, 1);
                                }
                            }
                            break;
                        }
                        case 4:
                        case 5: {
                            // The pattern test comes first. On any frame of this state where
                            // attackPattern is nonzero, the actor returns to idle, and the pull
                            // steps below run only while the pattern is 0.
                            if (sprites[i].attackPattern != 0) {
                                sprites[i].chooseAction(0, 1);
                            } else if (sprites[i].frameIndex == 2) {
                                if (sprites[i].attackPattern == 0) {
                                    // pick an attack pattern by facing; patterns 3 and 4 only above difficulty 2
                                    if (sprites[i].facing == -1) {
                                        if (GameMath.randomRange(0, 100) < 70) {
                                            sprites[i].attackPattern = 1;
                                        } else {
                                            if (difficulty2 > 2) {
                                                sprites[i].attackPattern = 3;
                                            } else {
                                                sprites[i].attackPattern = 1;
                                            }
                                        }
                                    } else {
                                        if (GameMath.randomRange(0, 100) < 70) {
                                            sprites[i].attackPattern = 2;
                                        } else {
                                            if (difficulty2 > 2) {
                                                sprites[i].attackPattern = 4;
                                            } else {
                                                sprites[i].attackPattern = 2;
                                            }
                                        }
                                    }
                                    // Saves the actor's screen position at the moment the pattern
                                    // is chosen, and the pull starts from there.
                                    sprites[i].anchorX = sprites[i].screenX;
                                    sprites[i].anchorY = sprites[i].screenY;
                                }
                                pullActor(i, 1);
                            } else if (sprites[i].frameIndex == 4) {
                                pullActor(i, 1);
                            }
                            break;
                        }
                        case 6:
                        case 7:
                        case 8:
                        case 9: {
                            if (sprites[i].frameIndex == 1) {
                                updateMovement(i);
                            }
                            break;
                        }
                        case 10:
                        case 11: {
                            if (sprites[i].airborne && sprites[i].frameIndex == 2) {
                                if (actorFlags[i] == 0) //如果方法判断i活着
                                    applyHit(i, 0);
                            }
                            break;
                        }
                        case 12:
                        case 13: {
                            if (sprites[i].frameIndex == 2) {
                                moveUnit(6, 0, i);
                            } else if (sprites[i].frameIndex == 3) {
                                moveUnit(1, 0, i);
                            } else if (sprites[i].frameIndex == 4) {
                                moveUnit(1, 0, i);
                                applyHit(i, 0);
                            }
                            break;
                        }
                        case 16:
                        case 17: {
                            long currentTime = System.currentTimeMillis();
                            if (Throttle.isNewThreeSecondPassed(currentTime)) {
                                sprites[i].chooseAction(0, 1);
                            }
                            break;
                        }

                    }
                } else if (sprites[i].moveId == 4) {
                    switch (sprites[i].actionState) {
                        default: {
                            break;
                        }
                        case 2: {
                            // Enemy kind 4 walks only on even frames, so it covers half as much
                            // ground as kinds that step every frame. It uses a 25-pixel margin and
                            // checks at offset ±2 and ±4.
                            if (sprites[i].frameIndex % 2 == 0) {
                                if (sprites[i].relX + 25 < ROWS * 20) {
                                    if (!isThreatened(2, 0, i) && scanPath(i, 4, 0) == 0) {
                                        moveSprite(145, i, 1);
                                    }
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (sprites[i].frameIndex % 2 == 0) {
                                if (sprites[i].relX - 25 >= 0) {
                                    if (!isThreatened(-2, 0, i) && scanPath(i, -4, 0) == 0) {
                                        moveSprite(142, i, 1);
                                    }
                                }
                            }
                            break;
                        }
                        case 4:
                        case 5: {
                            // Pushes 1 and then 2, and on frame 2 makes a checked move of two
                            // units.
                            if (sprites[i].frameIndex == 0) {
                                pushActor(i, 1);
                            } else if (sprites[i].frameIndex == 1) {
                                pushActor(i, 2);
                            } else if (sprites[i].frameIndex == 2) {
                                moveActorChecked(i, 2);
                            }
                            break;
                        }
                        case 8:
                        case 9: {
                            long currentTime = System.currentTimeMillis();
                            // Kind 4 has no separate recovery states. States 8/9 wait for the
                            // three-second throttle and then go idle.
                            if (Throttle.isNewThreeSecondPassed(currentTime)) {
                                sprites[i].chooseAction(0, 1);
                            }
                            break;
                        }

                    }
                } else if (sprites[i].moveId == 5) {
                    switch (sprites[i].actionState) {
                        default: {
                            break;
                        }
                        case 0:
                        case 1: {
                            // While idle, comboStep values 1 and 3 start another state 18/19 pass
                            // and advance the step to an even value. From 5 upward the idle state
                            // triggers nothing more.
                            if (comboStep >= 1 && comboStep <= 3 && comboStep % 2 == 1) {
                                sprites[i].chooseAction(18, 19);
                                ++comboStep;
                            }
                            break;
                        }
                        case 2: {
                            // Enemy kind 5 walks one unit per step, with a 15-pixel margin and
                            // checks at offset ±2.
                            if (sprites[i].relX + 15 < ROWS * 20) {
                                if (!isThreatened(2, 0, i) && scanPath(i, 2, 0) == 0) {
                                    moveSprite(145, i, 1);
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (sprites[i].relX - 15 >= 0) {
                                if (!isThreatened(-2, 0, i) && scanPath(i, -2, 0) == 0) {
                                    moveSprite(142, i, 1);
                                }
                            }
                            break;
                        }
                        case 4:
                        case 5: {
                            // States 4 to 9 push on frame 0 (2, 2, then 3 units) and then make a
                            // step move on frame 1 (4, 3, then 4).
                            if (sprites[i].frameIndex == 0) {
                                pushActor(i, 2);
                            } else if (sprites[i].frameIndex == 1) {
                                moveActorStep(i, 4);
                            }
                            break;
                        }
                        case 6:
                        case 7: {
                            if (sprites[i].frameIndex == 0) {
                                pushActor(i, 2);
                            } else if (sprites[i].frameIndex == 1) {
                                moveActorStep(i, 3);
                            }
                            break;
                        }
                        case 8:
                        case 9: {
                            if (sprites[i].frameIndex == 0) {
                                pushActor(i, 3);
                            } else if (sprites[i].frameIndex == 1) {
                                moveActorStep(i, 4);
                            }
                            break;
                        }
                        case 10:
                        case 11: {
                            if (sprites[i].frameIndex == 2) {
                                // States 10/11 and 12/13 only queue what comes next: 12/13 after
                                // frame 2, then back to idle after frame 3.
                                sprites[i].setPendingAction(12, 13);
                            }
                            break;
                        }
                        case 12:
                        case 13: {
                            if (sprites[i].frameIndex == 3) {
                                sprites[i].setPendingAction(0, 1);
                            }
                            break;
                        }
                        case 14:
                        case 15: {
                            // Pushes in a ramp of 1, 2, 3, 4, 5, 3, 2, 1 over frames 0 to 7, a
                            // total of 21 units.
                            if (sprites[i].frameIndex == 0) {
                                pushActor(i, 1);
                            } else if (sprites[i].frameIndex == 1) {
                                pushActor(i, 2);
                            } else if (sprites[i].frameIndex == 2) {
                                pushActor(i, 3);
                            } else if (sprites[i].frameIndex == 3) {
                                pushActor(i, 4);
                            }else if (sprites[i].frameIndex == 4) {
                                pushActor(i, 5);
                            }else if (sprites[i].frameIndex == 5) {
                                pushActor(i, 3);
                            }else if (sprites[i].frameIndex == 6) {
                                pushActor(i, 2);
                            }else if (sprites[i].frameIndex == 7) {
                                pushActor(i, 1);
                            }
                            break;
                        }
                        case 16:
                        case 17: {
                            // After two step moves, the actor enters 18/19 and comboStep is reset
                            // to 0. The next 18/19 ending raises it to 1, which starts the
                            // idle-driven chain described on comboStep.
                            if (sprites[i].frameIndex == 4) {
                                moveActorStep(i, 2);
                            }else if (sprites[i].frameIndex == 5) {
                                moveActorStep(i, 1);
                                sprites[i].chooseAction(18, 19);
                                comboStep=0;

                            }
                            break;
                        }
                        case 18:
                        case 19: {
                           // Frame 1 steps three units. Frame 2 returns to idle and moves an even
                           // comboStep of at most 4 to the next odd value.
                           if (sprites[i].frameIndex == 1) {
                                moveActorStep(i, 3);
                            }else if (sprites[i].frameIndex == 2) {
                                sprites[i].chooseAction(0, 1);
                               if (comboStep<=4&&comboStep%2==0)
                                ++comboStep;
                            }

                            break;
                        }
                        case 20:
                        case 21: {
                            // Frame 10 places an effect at this actor's screen position and facing
                            // through the shared playerState fields and marks it active. Frame 13
                            // returns the actor to idle.
                            if(sprites[i].frameIndex==10){
                                playerState.effectX = sprites[i].screenX;
                                playerState.effectY = sprites[i].screenY;
                                playerState.effectActive = 1;
                                playerState.effectFacing = sprites[i].facing;
                            }else if (sprites[i].frameIndex==13) {
                                sprites[i].chooseAction(0, 1);
                            }

                            break;
                        }
                        case 22:
                        case 23:
                        case 24:
                        case 25: {
                            if (sprites[i].frameIndex == 1) {
                                updateMovement(i);
                            }
                            break;
                        }
                        case 26:
                        case 27:{
                            // Same airborne hit on frame 2 as kinds 2 and 3, again only while the
                            // slot is still alive.
                            if (sprites[i].airborne&&sprites[i].frameIndex==2){
                                 if (actorFlags[i]==0)//如果方法判断i活着
                                     applyHit(i,0);
                            }
                            break;
                        }
                        case 28:
                        case 29: {
                            if (sprites[i].frameIndex==2) {
                                moveUnit(6, 0, i);
                            }else  if (sprites[i].frameIndex==3) {
                                moveUnit(1, 0, i);
                            }else  if (sprites[i].frameIndex==4) {
                                moveUnit(1, 0, i);
                                applyHit(i, 0);
                            }
                            break;
                        }
                        case 32:
                        case 33: {
                            long currentTime = System.currentTimeMillis();
                            if (Throttle.isNewThreeSecondPassed(currentTime)) {
                                sprites[i].chooseAction(0, 1);
                            }
                            break;
                        }

                    }
                } else if (sprites[i].moveId == 8) {
                    // Piece kind 8. While actionState is 1, the piece keeps moving along the axis
                    // if the tile under it is nonzero and below 8, the tile 4 units ahead is below
                    // 8, and nothing collides at (0, -1). Otherwise it settles to 0 and
                    // sortActorsByIndex reorders it.
                    if (sprites[i].actionState == 1) {
                        if (sampleTileChecked(i, 0, 0) != 0 && sampleTileChecked(i, 0, 0) < 8 && sampleTileChecked(i, 4, 0) < 8 && !isCollidingAt(0, -1, i)) {
                            moveActorAxis(3, 10, i, 8);
                            checkCollisions(i);
                        } else {
                            sprites[i].actionState = 0;
                            sortActorsByIndex(i);
                        }
                    } else {
                        // A push is considered only when the hero's comboCount names this slot and
                        // the hero is either character 0 in state 20/21 or character 6 in state
                        // 28/29.
                        if (sprites[0].comboCount == i && (sprites[0].characterType == 0 && (getHeroType() == 20 || getHeroType() == 21) || sprites[0].characterType == 6 && (getHeroType() == 28 || getHeroType() == 29))) {
                            int c = 4 * 1;
                            int c3 = -3 * 1;
                            int c5 = 5 * 1;
                            // Sample offsets are 4, -3 and 5 by default. When getActorDirection(0)
                            // is -1 they become 4, -4 and 4. All are then multiplied by facing.
                            // For example, facing 1 with the default direction samples tiles at
                            // -3, 1 and 5.
                            if (getActorDirection(0) == -1) {
                                c = 1 * 4;
                                c3 = 1 * -4;
                                c5 = 4 * 1;
                            }
                            boolean isCollidingAt2 = isCollidingAt(0 * sprites[0].facing, -11, i);
                            boolean isCollidingAt = isCollidingAt(c * sprites[0].facing, -3, i);
                            boolean isCollidingAt0 = collidesWithSolid(i);
                            boolean wallHit = isWallHit(4 * sprites[0].facing, -4, i);
                            int c35 = sampleTileChecked(i, c3 * sprites[0].facing, 0);
                            int c4 = sampleTileChecked(i, 1 * sprites[0].facing, 0);
                            int c5_ = sampleTileChecked(i, c5 * sprites[0].facing, 0);

                            // No push happens if anything collides ahead, a wall is hit, or the
                            // far tile is 4 or 5.
                            if (!isCollidingAt && !wallHit && c5_ != 4 && c5_ != 5) {
                                if (!isCollidingAt0) {
                                    // When both trailing samples are something other than 0 or 8,
                                    // the piece starts moving (state 1) and the hero goes to 0/1.
                                    // Character 6 also has its frames cleared first.
                                    if (c35 != 0 && c35 != 8 && c4 != 0 && c4 != 8) {
                                        sprites[i].actionState = 1;
                                        if (sprites[0].characterType == 6)
                                            sprites[0].clearFrames(28, 3);
                                        moveHero(0, 1);
                                    }else if(c35 == 2) {

                                    }else{
                                        // Special case: the far tile is 2, the tile just before it
                                        // is 8, and introDone is set. The hero frame and
                                        // lastPlayerState are reset to 0, and introDone is
                                        // cleared, so this case fires again only after hero frame
                                        // 5 of state 20/21 sets introDone back.
                                        if (c5_ == 2 && sampleTileChecked(i, (c5 - 1) * sprites[0].facing, 0) == 8 && introDone) {
                                            sprites[0].frameIndex = 0;
                                            this.lastPlayerState = 0;
                                            this.introDone = false;
                                        } else {
                                            // Otherwise handleBump nudges the piece, and the
                                            // trailing tiles are sampled again. The piece starts
                                            // moving only if both samples now read 2.
                                            handleBump(i, 8);
                                            c35 = sampleTileChecked(i, c3 * sprites[0].facing, 0);
                                            c4 = sampleTileChecked(i, 1 * sprites[0].facing, 0);
                                            if (c35 == 2 && c4 == 2) {
                                                sprites[i].actionState = 1;
                                                if (sprites[0].characterType == 6)
                                                    sprites[0].clearFrames(28, 3);
                                                moveHero(0, 1);
                                            }
                                        }
                                    }
                                }else {
                                    // When the piece overlaps a solid, a bump is tried only if (0,
                                    // -11) is clear. In stage 15 the bump also needs isBlockedFrom
                                    // at (2, 1) when facing left or (-3, 1) when facing right.
                                    if (!isCollidingAt2) {
                                        if (sprites[0].facing == -1) {
                                            if (stage == 15){
                                                if (isBlockedFrom(2, 1, i)) {
                                                    handleBump(i, 8);
                                                }
                                            }else {
                                                handleBump(i, 8);
                                            }
                                        } else {
                                            if (stage == 15){
                                                if (isBlockedFrom(-3, 1, i))
                                                    handleBump(i, 8);
                                            }else {
                                                handleBump(i, 8);
                                            }
                                        }
                                        c35 = sampleTileChecked(i, c3 * sprites[0].facing, 0);
                                        c4 = sampleTileChecked(i, 1 * sprites[0].facing, 0);
                                        // After the bump, the piece must no longer overlap a solid
                                        // and both trailing samples must read 2 before it starts
                                        // moving.
                                        if(!collidesWithSolid(i)) {
                                            if (c35 == 2 && c4 == 2) {
                                                sprites[i].actionState = 1;
                                                if (sprites[0].characterType == 6)
                                                    sprites[0].clearFrames(28, 3);
                                                moveHero(0, 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else if (sprites[i].moveId == 9) {
                    // Piece kind 9 settles under the same rules as kind 8, except that the tile 4
                    // units ahead is not checked.
                    if (sprites[i].actionState == 1) {
                        int c = sampleTileChecked(i, 0, 0);
                        boolean blocked = isCollidingAt(0, -1, i);
                        if (c != 0 && c < 8 && !blocked) {
                            moveActorAxis(3, 10, i, 9);
                            checkCollisions(i);
                        } else {
                            sprites[i].actionState = 0;
                            sortActorsByIndex(i);
                        }
                    } else {
                        if (sprites[0].comboCount == i && (sprites[0].characterType == 0 && (getHeroType() == 20 || getHeroType() == 21) || sprites[0].characterType == 6 && (getHeroType() == 28 || getHeroType() == 29))) {
                            // Kind 9 uses smaller offsets: 3 and -1, or 2 and -2 when
                            // getActorDirection(0) is -1. Only a single trailing sample, c25, has
                            // to avoid 0 and 8 for the piece to start moving.
                            int c = 3 * 1;
                            int c2 = -1 * 1;
                            if (getActorDirection(0) == -1) {
                                c = 1 * 2;
                                c2 = 1 * -2;
                            }
                            boolean isCollidingAt0 = isCollidingAt(0 * sprites[0].facing, -6, i);
                            boolean isCollidingAt = isCollidingAt(2 * sprites[0].facing, -3, i);
                            boolean isCollidingAt1 = collidesWithSolid(i);
                            boolean wallHit = isWallHit(2 * sprites[0].facing, -2, i);
                            int c25 = sampleTileChecked(i, c2 * sprites[0].facing, 0);
                            int c3 = sampleTileChecked(i, c * sprites[0].facing, 0);

                            if (!isCollidingAt && !wallHit && c3 != 4 && c3 != 5) {
                                if (!isCollidingAt1) {
                                    if (c25 != 0 && c25 != 8) {
                                        sprites[i].actionState = 1;
                                        if (sprites[0].characterType == 6)
                                            sprites[0].clearFrames(28, 3);
                                        moveHero(0, 1);
                                    } else {
                                        if (c3 == 2 && sampleTileChecked(i, (c - 1) * sprites[0].facing, 0) == 8 && introDone) {
                                            sprites[0].frameIndex = 0;
                                            this.lastPlayerState = 0;
                                            this.introDone = false;
                                        } else {
                                            handleBump(i, 9);
                                            c25 = sampleTileChecked(i, c2 * sprites[0].facing, 0);
                                            if (c25 != 0 && c25 != 8) {
                                                sprites[i].actionState = 1;
                                                if (sprites[0].characterType == 6)
                                                    sprites[0].clearFrames(28, 3);
                                                moveHero(0, 1);
                                            }
                                        }
                                    }
                                } else {
                                    // In the overlapping case, kind 9 bumps whenever (0, -6) is
                                    // clear, with no stage 15 test, and then needs no solid
                                    // overlap and a trailing tile other than 0 or 8.
                                    if (!isCollidingAt0) {
                                        handleBump(i, 9);
                                        c25 = sampleTileChecked(i, c2 * sprites[0].facing, 0);
                                        if (!collidesWithSolid(i) && c25 != 0 && c25 != 8) {
                                            sprites[i].actionState = 1;
                                            if (sprites[0].characterType == 6)
                                                sprites[0].clearFrames(28, 3);
                                            moveHero(0, 1);
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else if (sprites[i].moveId == 31 || sprites[i].moveId == 37) {

                    // Outside stage 31 these actors face the hero. When the hero is within 60
                    // pixels horizontally and 40 vertically (measured with +20 and -20 offsets)
                    // and in state 0 or 1, playerState.hidden is set.
                    if (stage != 31) {
                        if (sprites[i].screenX + 20 > sprites[0].screenX)
                            sprites[i].facing = -1;
                        else
                            sprites[i].facing = 1;
                        if (GameMath.abs(sprites[i].relX + 20 - sprites[0].relX) < 60 && GameMath.abs(sprites[i].relY - 20 - sprites[0].relY) < 40) {
                            if (getHeroType() <= 1) {
                                playerState.hidden = true;
                            }
                        }
                    } else {
                        // In stage 31 facing is fixed by slot parity: even slots face -1 and odd
                        // slots face +1.
                        if (i % 2 == 0) {
                            sprites[i].facing = -1;
                        } else {
                            sprites[i].facing = 1;
                        }
                    }
                    // State 6 is the end of an actor's run. Outside stage 31 the actor simply
                    // retires.
                    if (sprites[i].actionState == 6) {
                        if (stage != 31) {
                            actorFlags[i] = 2;
                        } else {
                            // A score above 59 ends the round: every slot is retired, setState(7)
                            // runs, and the update returns, unless animTimer is 8.
                            if (currentScore > 59 && animTimer != 8) {
                                for (int j = 0; j < sprites.length; j++) {
                                    actorFlags[j] = 2;
                                }
                                setState(7);
                                return;
                            } else if (currentScore > 0 && currentScore % 10 == 0) {
                                // every ten points the other actors re-enter from both screen edges
                                achieved = true;

                                Throttle.charTick = System.currentTimeMillis();
                                // Respawn for every slot except the hero. Odd slots start left of
                                // the camera and face right, and even slots start right of the
                                // visible width and face left. With cameraX 0 and ROWS 12: slot 1
                                // at -40, slot 2 at 240, slot 3 at -140, slot 4 at 290.
                                for (int k = 1; k < sprites.length; k++) {
                                    if (k % 2 == 1) {
                                        sprites[k].screenX = cameraX - 40 - (k - 1) * 50;
                                        sprites[k].facing = 1;
                                    } else {
                                        sprites[k].screenX = cameraX + ROWS * 20 + (k - 2) * 50;
                                        sprites[k].facing = -1;
                                    }
                                    actorFlags[k] = 0;
                                    sprites[k].relX = sprites[k].screenX - cameraX;
                                }
                                chooseSpriteMotion(i);
                            } else {
                                // For a score of 0 or one that is not a multiple of ten, only this
                                // actor retires.
                                actorFlags[i] = 2;
                            }
                        }
                    } else if (sprites[i].actionState == 5) {
                        // State 5 becomes 6 on the next processed frame, with a fresh timestamp.
                        sprites[i].actionState = 6;
                        sprites[i].lastFrameTime = System.currentTimeMillis();
                    } else if (stage == 31 && actorFlags[0] == 0) {
                        if (sprites[i].facing == 1) {//面向前方
                            sprites[i].screenX += difficultyLevel;
                            sprites[i].relX += difficultyLevel;
                            // When the hero is riding this actor, hitting another sprite within 20
                            // pixels ahead applies turn damage 2. Reaching the edge (relX above 20
                            // * ROWS - 60, which is 180 for ROWS 12) applies damage 1. Otherwise
                            // the hero is carried along one unit, or two in states 3 and 5.
                            if (sprites[0].comboCount == i) {
                                int collider = findCollidingSprite(i, 20);
                                if (collider != -1) {
                                    applyTurnDamage(i, collider, 2);
                                } else if (sprites[i].relX > 20 * ROWS - 60) {
                                    applyTurnDamage(i, -1, 1);
                                } else if (isTouchingType(sprites[i].moveId)) {
                                    int a = 1;
                                    if (getHeroType() == 3 || getHeroType() == 5) {
                                        a = 2;
                                    }
                                    movePlayer(145, a);
                                }
                            }
                        } else {//面向后方
                            sprites[i].screenX -= difficultyLevel;
                            sprites[i].relX -= difficultyLevel;
                            // Leftward mirror. The edge is relX below 30, and the hero is carried
                            // two units when in states 2 and 4.
                            if (sprites[0].comboCount == i) {
                                int collider = findCollidingSprite(i, -20);
                                if (collider != -1) {
                                    applyTurnDamage(i, collider, 2);
                                } else if (sprites[i].relX < 30) {
                                    applyTurnDamage(i, -1, 1);
                                } else if (isTouchingType(sprites[i].moveId)) {
                                    int a = 1;
                                    if (getHeroType() == 2 || getHeroType() == 4) {
                                        a = 2;
                                    }
                                    movePlayer(142, a);
                                }
                            }
                        }
                    }
                    // Maps startupFrames onto states 0 to 4 in bands of 90, doubled for moveId 31.
                    // With startupFrames 400, moveId 37 is above 360 and takes state 0, while
                    // moveId 31 is above 360 but not 540 and takes state 2. lastFrameTime is
                    // refreshed every frame the actor stays in a band.
                    if (actorFlags[i] == 0) {
                        int js = 1;
                        if (sprites[i].moveId == 31) js = 2;

                        if (sprites[i].startupFrames > 360*js) {
                            sprites[i].actionState = 0;
                            sprites[i].lastFrameTime = System.currentTimeMillis();
                        } else if (sprites[i].startupFrames > 270*js) {
                            sprites[i].actionState = 1;
                            sprites[i].lastFrameTime = System.currentTimeMillis();
                        } else if (sprites[i].startupFrames > 180*js) {
                            sprites[i].actionState = 2;
                            sprites[i].lastFrameTime = System.currentTimeMillis();
                        } else if (sprites[i].startupFrames > 90*js) {
                            sprites[i].actionState = 3;
                            sprites[i].lastFrameTime = System.currentTimeMillis();
                        } else if (sprites[i].startupFrames > 0) {
                            sprites[i].actionState = 4;
                            sprites[i].lastFrameTime = System.currentTimeMillis();
                        } else if (sprites[i].actionState < 5) {
                            sprites[i].actionState = 5;
                            sprites[i].lastFrameTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        }
        if (lastAction == 0 || lastAction == 3 || lastAction == 3) {
        }
        // Cleared only at the end of a full pass. Any early return leaves the previous value in
        // place until a later frame completes.
        lastAction = -99;

    }
}
