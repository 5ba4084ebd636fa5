/**
 * Holds one actor's animation, position and combat stats, and runs its animation clock against the
 * shared GameCanvas. init reads the stat table for the id, applies stage and difficulty
 * adjustments and places the actor on a 20 px grid, while assignFrames picks, shares or loads a
 * frame set. updateFrame is polled with the actor's slot index. It steps through frames as each
 * frame's delay passes, and at the end of an animation it either applies the queued pendingAction
 * or picks what comes next: a stance for the player, or the next attack for a CPU actor.
 * applyAction starts an action, with even numbers facing right and odd ones left, and for some
 * special moves it swaps frames in with pushSavedFrames. It records the special in game.delayTimer
 * so that updateFrame can map the action back and call restoreFrames. Slot 0 of game.sprites is
 * handled as the player, and only one frame backup can exist at a time.
 */
class FighterState implements Constants {

    // =========================================================================
    // FRAME PLAYBACK
    // =========================================================================
    /** Pointer to the array of frames in animation **/
    FrameData[] frames = null;

    /** Incremental index tracking which frame of animation we're at **/
    int frameIndex;

    /** Move ID that was sent */
    int moveId;

    /** The pendingAction that will be loaded and played once the current animation ends */
    int pendingAction = -99;

    int pendingHit = -1;

    /** X position relative to the camera origin */
    int relX;

    /** Y position relative to the base line */
    int relY;

    /** X position on screen */
    int screenX;

    /** Y position on screen */
    int screenY;

    // =========================================================================
    // ACTION & LOCATION
    // =========================================================================
    /**
     * Index of the animation currently played; even actions face right, odd ones face left
     */
    int actionState = 0;

    /**
     * 1 while facing right, -1 while facing left
     */
    public int facing = 1;

    int lastAction = -1;

    boolean grounded = false;

    boolean airborne;

    /**
     * Set when the frame delay has elapsed
     **/
    boolean frameReady = true;

    boolean landed;

    boolean invincible = false;

    /**
     * GameCanvas reference
     **/
    GameCanvas game = null;

    int stance = 1;

    // =========================================================================
    // COMBAT STATE
    // =========================================================================
    int characterType;

    int duration;

    /**
     * Hit points: row 0, column id of stat1.dat for ids below 8, replaced on stages 28 and 29; ids
     * 31 and 37 get 90 or 900 instead.
     */
    int health;

    int activeFrames;

    /**
     * init ends with this equal to health, so it holds the starting hit points after the stage
     * overrides rather than the table's row 7.
     */
    int maxHealth;

    /**
     * Screen y saved with anchorX when a thrower picks its attack; its missile flies 15 px above it.
     */
    int anchorY;

    /**
     * Push count of a pushable piece, 0..4; handleBump moves it on while the count lasts.
     */
    int pushCount;

    /**
     * Row 6 of the stat table for this id; init sets it only for ids below 8.
     */
    int recoveryFrames;

    /**
     * Row 1 of the stat table for this id; init sets it only for ids below 8.
     */
    int damage;

    /**
     * Row 2 of the stat table for this id; init sets it only for ids below 8.
     */
    int hitStunFrames;

    /**
     * Row 3 of the stat table for this id; init sets it only for ids below 8.
     */
    int blockStunFrames;

    /**
     * Row 4 of the stat table for this id; init sets it only for ids below 8.
     */
    int knockback;

    /**
     * Row 5 of the stat table for this id; init sets it only for ids below 8.
     */
    int pushback;

    /**
     * 777 for the player; otherwise the last digit selects the CPU behaviour
     **/
    int moveFlags;

    /**
     * Time the current frame started
     **/
    long lastFrameTime = System.currentTimeMillis();

    /**
     * Time of the last accepted input
     **/
    public long lastInputTime = System.currentTimeMillis();

    /**
     * Frames swapped out while a special animation is loaded
     **/
    FrameData[] savedFrames = null;

    int comboTimer;

    int timeout;

    int comboCount;

    int lastSound = -1;

    int targetIndex = -1;

    int dropType;

    int anchorX;

    int hitCount;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    public FighterState(GameCanvas gameRef) {
        // Every method dereferences game, so the reference passed in must not be null.
        game = gameRef;
    }

    // =========================================================================
    // SETUP
    // =========================================================================

    /**
     * Assigns the frames; some ids share the frames of an opponent already using them,
     * otherwise they are loaded.
     */
    public void assignFrames(FrameData[] frameSet, int index, int id) {
        // Ids 31 and 37 on any stage, id 3 on stage 30 and id 4 on stage 32 reuse frames from
        // another slot or load their own; every other id takes frameSet as given.
        if (id != 31 && id != 37) {
            if (id == 3 && game.stage == 30) {
                // The search starts at slot 1, so the player's slot is never a source. The first
                // match shares the same array object, so later edits to its entries show in both
                // actors.
                for (int i = 1; i < game.sprites.length; i++) {
                    if (game.sprites[i].moveId == id) {
                        frames = game.sprites[i].frames;
                        moveId = id;
                        return;
                    }
                }
                // With no actor to share from, 20 frames are loaded for id 3, and the result is
                // then read from game.actors.
                game.loadSprite(game.stage, 20, id);
                frames = game.actors;
                moveId = id;
            } else if (id == 4 && game.stage == 32) {
                for (int i = 1; i < game.sprites.length; i++) {
                    if (game.sprites[i].moveId == id) {
                        frames = game.sprites[i].frames;
                        moveId = id;
                        return;
                    }
                }
                // The id 4 set on stage 32 is loaded with 12 frames when no other slot already
                // holds it.
                game.loadSprite(game.stage, 12, id);
                frames = game.actors;
                moveId = id;
            } else {
                frames = frameSet;
                moveId = id;
            }
        } else {
            for (int i = 1; i < game.sprites.length; i++) {
                if (game.sprites[i].moveId == id) {
                    frames = game.sprites[i].frames;
                    moveId = id;
                    return;
                }
            }
            // Ids 31 and 37 load 7 frames when no other slot has them.
            game.loadSprite(game.stage, 7, id);
            frames = game.actors;
            moveId = id;
        }
    }

    /**
     * Loads the stats for the given id and places the actor on the grid.
     */
    public void init(FrameData[] frameSet, int index, int id, int[] cols, int[] rows, int stageNo, int offset) {
        // moveId is set before the stats are read, so the same id drives both the table column and
        // the CPU choices in updateFrame.
        moveId = id;
        int[][] stats = null;
        if (stats == null) {
            // The table is read on every call; row r, column id holds stat r for that id, so id
            // must be a valid column.
            stats = game.loadIntMatrix("/rsc/dat/stat1.dat");
        }
        // Ids below 8 are fighters with table stats. Higher ids get only a start action, a
        // position and, for 31 and 37, fixed hit points.
        if (id < 8) {
            // Slot 0 is the player. Every other slot starts in action 1, the left-facing stance,
            // with facing -1 to match the odd action.
            if (index == 0) {
                health = stats[0][id];
                // Stage 28 gives the player a fixed 2600 hit points, and stage 29 gives the opponent
                // 10000000, whatever the table holds.
                if (game.stage == 28) {
                    health = 2600;
                }
                // The win streak is cleared on stages 1, 6, 11, 16, 21, 26 and 31, the stages
                // where stage % 5 == 1.
                if (game.stage % 5 == 1) {
                    game.streak = 0;
                }
            } else {
                facing = -1;
                actionState = 1;
                health = stats[0][id];
                if (game.stage == 29) {
                    health = 10000000;
                }
            }
            // Rows 1 to 8 of the table fill the remaining stats for this id in order.
            damage = stats[1][id];
            hitStunFrames = stats[2][id];
            blockStunFrames = stats[3][id];
            knockback = stats[4][id];
            pushback = stats[5][id];
            recoveryFrames = stats[6][id];
            maxHealth = stats[7][id];
            // For example, a table value of 15 gives 15 % 10 == 5, which applyAction reads as the
            // relocating CPU; 777 marks the player.
            moveFlags = stats[8][id];
            // maxHealth takes the hit points after the stage overrides.
            maxHealth = health;
            // For the player, difficulties 2 to 5 pass that same level to loadUnitStats for slot
            // 0, unit 0; any other difficulty loads nothing extra.
            if (index == 0) {
                if (game.difficulty == 2) {
                    game.loadUnitStats(0, 0, 2);
                } else if (game.difficulty == 3) {
                    game.loadUnitStats(0, 0, 3);
                } else if (game.difficulty == 4) {
                    game.loadUnitStats(0, 0, 4);
                } else if (game.difficulty == 5) {
                    game.loadUnitStats(0, 0, 5);
                }
            }
            // The first matching stage and id pair wins. For example, stage 8 with id 1 loads
            // level 2, and stage 21 with id 3 loads level 3; ids outside each list keep the table
            // stats.
            if (stageNo >= 6 && stageNo <= 10 && id == 1) {
                game.loadUnitStats(index, id, 2);
            } else if (stageNo >= 11 && stageNo <= 15 && id == 3) {
                game.loadUnitStats(index, id, 2);
            } else if (stageNo >= 16 && stageNo <= 20 && id == 2) {
                game.loadUnitStats(index, id, 2);
            } else if (stageNo == 21 && (id == 1 || id == 3)) {
                game.loadUnitStats(index, id, 3);
            } else if (stageNo == 22 && (id == 1 || id == 2)) {
                game.loadUnitStats(index, id, 3);
            } else if (stageNo == 23 && (id == 2 || id == 3)) {
                game.loadUnitStats(index, id, 3);
            } else if (stageNo == 24 && (id == 2 || id == 4)) {
                game.loadUnitStats(index, id, 3);
            } else if (stageNo == 25 && (id == 3 || id == 4)) {
                game.loadUnitStats(index, id, 3);
            } else if (stageNo == 26 && id == 5) {
                game.loadUnitStats(index, id, 3);
            } else if (stageNo == 32 && id == 2) {
                game.loadUnitStats(index, id, 2);
            }
        } else {
            // Non-fighter ids start in action 0; facing is left at its initial value of 1, which
            // matches the even action.
            actionState = 0;
            // Ids 31 and 37 start in action 4 with 90 hit points on stage 31; elsewhere they start in
            // action 0 with 900.
            if (id == 31 || id == 37) {
                // On stage 31 these ids start in action 4, and updateFrame holds any action below
                // 5 on its last frame for them.
                if (stageNo == 31) {
                    actionState = 4;
                    health = 90;
                } else {
                    actionState = 0;
                    health = 900;
                }
            }
        }
        // This replaces any frames that assignFrames chose before, so callers must pass the
        // intended set here as well.
        frames = frameSet;
        // Taken together the two ranges mean stageNo >= 1; for stage 0 or below, no position is
        // computed and the current screenX and screenY stay.
        if (stageNo >= 1 && stageNo <= 25 || stageNo >= 26) {
            if (id == 0) {
                // Id 0 takes its screen x from relX, which must already be set; its relX and relY
                // are not recomputed at the end.
                screenX = relX;
            } else if (id == 8) {
                // Grid cells are 20 px. For id 8 in column 3, screenX = cameraX + 60 + 20 =
                // cameraX + 80.
                screenX = game.cameraX + cols[index + offset] * 20 + 20;
            } else if (id != 9 && id != 10) {
                if (id == 11) {
                    screenX = game.cameraX + cols[index + offset] * 20 + 25;
                    // This edits the frames of the actor in slot index + offset, widening box 0 of
                    // frames 0 to 4 by 2 px and moving it 2 px left; each call adds again.
                    for (int i = 0; i < 5; i++) {
                        game.sprites[index + offset].frames[i].xOffsets[0] -= 2;
                        game.sprites[index + offset].frames[i].widths[0] += 2;
                    }
                } else if (id == 34) {
                    screenX = game.cameraX + cols[index + offset] * 20 + 10;
                } else if (id != 31 && id != 37) {
                    // Ordinary fighters read cols[index] without offset, unlike the other ids,
                    // which read cols[index + offset].
                    screenX = game.cameraX + cols[index] * 20 + 10;
                    // On screens 176 px high or less, id 1 on stage 29 moves one cell, 20 px, to
                    // the left.
                    if (game.screenHeight <= 176 && stageNo == 29 && id == 1) {
                        screenX -= 20;
                    }
                } else if (stageNo != 31) {
                    // Away from stage 31, ids 31 and 37 get box 0 of frames 0 to 4 made 20 px
                    // taller and raised 15 px, or 14 px on stages 9 and 10.
                    screenX = game.cameraX + cols[index + offset] * 20;
                    for (int i = 0; i < 5; i++) {
                        game.sprites[index + offset].frames[i].heights[0] += 20;
                        if (stageNo != 9 && stageNo != 10) {
                            game.sprites[index + offset].frames[i].yOffsets[0] -= 15;
                        } else {
                            game.sprites[index + offset].frames[i].yOffsets[0] -= 14;
                        }
                    }
                } else if ((index + offset) % 2 == 1) {
                    // Odd slots enter from the left, even slots from the right
                    screenX = game.cameraX - 40 - (index + offset - 1) * 50;
                    // Slot 1 lands at cameraX - 40 and slot 3 at cameraX - 140, each 50 px further
                    // left of the camera origin. They face right, toward the field.
                    facing = 1;
                } else {
                    // Slot 2 starts just past the map's right end, which is mapWidth cells of 20
                    // px, and slot 4 starts 100 px beyond that; both face left.
                    screenX = game.cameraX + game.mapWidth * 20 + (index + offset - 2) * 50;
                    facing = -1;
                }
            } else {
                // Ids 9 and 10 are placed at column * 20 + 10.
                screenX = game.cameraX + cols[index + offset] * 20 + 10;
                // On stage 3, slot 15 moves three cells, 60 px, to the left.
                if (stageNo == 3 && index + offset == 15) {
                    screenX -= 60;
                }
            }
            if (id == 0) {
                // Id 0 takes its y from game.bonusB rather than from the grid.
                screenY = game.bonusB;
            } else if (id != 8 && id != 9 && id != 10) {
                if (id == 11) {
                    // Id 11 sits 60 px above its row line, for example row 2 gives baseY2 + 40 -
                    // 60 = baseY2 - 20.
                    screenY = game.baseY2 + rows[index + offset] * 20 - 60;
                } else if (id == 34) {
                    screenY = game.baseY2 + rows[index + offset] * 20 + 10;
                } else if (id != 31 && id != 37) {
                    // Ordinary fighters sit 6 px below their row line and, as with x, read
                    // rows[index] without offset.
                    screenY = game.baseY2 + rows[index] * 20 + 6;
                } else {
                    screenY = game.baseY2 + rows[index + offset] * 20 + 10;
                }
            } else {
                screenY = game.baseY2 + rows[index + offset] * 20 + 10;
            }
        }
        // relX and relY are the offsets from the camera origin and from baseY2; for example
        // screenX = cameraX + 70 gives relX = 70.
        if (id != 0) {
            relX = screenX - game.cameraX;
            relY = screenY - game.baseY2;
        }
    }

    // =========================================================================
    // FRAME PLAYBACK METHODS
    // =========================================================================

    /**
     * Advances the animation frame by frame.
     */
    public void updateFrame(int index) {
        // The delay for the current frame comes from the action's indices array, so
        // frames[actionState] must be loaded; an entry emptied by clearFrames would throw here.
        int delay = frames[actionState].indices[frameIndex];

        // A true result also restarts the frame timer, so each delay is measured from the last
        // advance.
        if (isFrameElapsed(System.currentTimeMillis(), delay)) {
            // type acts as the frame count here; with type 4, the end is reached at frameIndex 3.
            if (frameIndex == frames[actionState].type - 1) {
                // While special 13 is loaded and the player is in action 2 or 3, the last frame is
                // held and the end logic runs again on every elapsed tick.
                if (game.delayTimer == 13 && (
                        (game.sprites[0].actionState == 2 || game.sprites[0].actionState == 3)) && index == 0) {
                    return;
                }
                else if (index == 0 && characterType == 6 &&
                        (actionState >= 12 && actionState <= 13)) {
                    return;
                }
                else if ((moveId == 31 || moveId == 37) && actionState < 5) {
                    return;
                } else {
                    // Restart the animation
                    frameIndex = 0;
                }

                // Only restore stance when no pending action is queued
                if (pendingAction == -99) {
                    // The action that just finished, remapped while a special is loaded
                    int enumIDFwd = 0;
                    // The player's action is remapped below to the number of the special whose
                    // frames are loaded, so the switch can tell, for example, action 1 under
                    // special 11 apart from a plain stance.
                    if (index == 0) {
                        enumIDFwd = actionState;
                        // For a type 6 player, actions 8, 9, 24, 25 and 30 loop. Actions 18/19 and
                        // 16/17 lift the actor 40 or 20 px and then carry on to the stance.
                        if (characterType == 6) {
                            if (enumIDFwd == 8 || enumIDFwd == 9 || enumIDFwd == 24 || enumIDFwd == 25) {
                                return;
                            } else if (enumIDFwd == 18 || enumIDFwd == 19) {
                                screenY -= 40;
                                relY -= 40;
                            } else if (enumIDFwd == 16 || enumIDFwd == 17) {
                                screenY -= 20;
                                relY -= 20;
                            } else if ((enumIDFwd == 28 || enumIDFwd == 29)) {
                                // Actions 28/29 loop while game.moved is set. Otherwise the three
                                // entries 28 to 30 loaded by applyAction are emptied and the
                                // stance resumes.
                                if (game.moved) {
                                    return;
                                } else {
                                    clearFrames(28, 3);
                                    resumeStance();
                                    return;
                                }
                            } else if (enumIDFwd == 30) {
                                return;
                            }
                        }
                        else if (characterType == 7) {
                            if (enumIDFwd == 14 || enumIDFwd == 15) {
                                clearFrames(14, 2);
                                resumeStance();
                                return;
                            } else if (enumIDFwd == 18 || enumIDFwd == 19) {
                                clearFrames(18, 2);
                                resumeStance();
                                return;
                            } else if (enumIDFwd == 22 || enumIDFwd == 23) {
                                clearFrames(20, 4);
                                resumeStance();
                                return;
                            } else if (enumIDFwd == 20 || enumIDFwd == 21) {
                                return;
                            } else if (enumIDFwd == 26 || enumIDFwd == 27) {
                                clearFrames(26, 2);
                                resumeStance();
                                return;
                            } else if (enumIDFwd == 30 || enumIDFwd == 31) {
                                clearFrames(30, 2);
                                resumeStance();
                                return;
                            }
                        }

                        // Under special 11, actions 0 and 1 become 30 and 31, the numbers
                        // applyAction turned into 0 and 1 when it loaded them.
                        if (game.delayTimer == 11) {
                            enumIDFwd = 30 + enumIDFwd;
                        } else if (game.delayTimer == 13) {
                            if (enumIDFwd == 0 || enumIDFwd == 1) {
                                enumIDFwd = 34 + enumIDFwd % 2;
                            }
                            else if (enumIDFwd == 2 || enumIDFwd == 3) {
                                enumIDFwd = 32 + enumIDFwd % 2;
                            }
                            else if (enumIDFwd == 4 || enumIDFwd == 5) {
                                enumIDFwd = 42 + enumIDFwd % 2;
                            }
                            else if (enumIDFwd == 6 || enumIDFwd == 7) {
                                enumIDFwd = 44 + enumIDFwd % 2;
                            }
                        } else if (game.delayTimer == 14) {
                            // Specials 14 to 24 add a fixed base, so action 1 under special 21
                            // becomes 51, and action 0 under special 20 becomes 48.
                            enumIDFwd = 36 + enumIDFwd;
                        } else if (game.delayTimer == 19) {
                            enumIDFwd = 46 + enumIDFwd;
                        } else if (game.delayTimer == 20) {
                            enumIDFwd = 48 + enumIDFwd;
                        } else if (game.delayTimer == 21) {
                            enumIDFwd = 50 + enumIDFwd;
                        } else if (game.delayTimer == 22) {
                            enumIDFwd = 52 + enumIDFwd;
                        } else if (game.delayTimer == 23) {
                            enumIDFwd = 54 + enumIDFwd;
                        } else if (game.delayTimer == 24) {
                            enumIDFwd = 56 + enumIDFwd;
                        }
                    }
                    // Handle CPU:
                    else {
                        // CPU actors read their own action without remapping; the player's
                        // characterType decides which rules apply.
                        enumIDFwd = actionState;
                        // Against a type 6 player, CPU ids 1 to 5 alternate between a base attack
                        // pair and a close attack pair. If the current action is neither pair, the
                        // base pair starts. If the actor is within 50 px horizontally and on the
                        // same screen y, the close pair starts; otherwise the base pair starts
                        // again. For example, with moveId 1 at x 100 and the player at x 130, the
                        // difference is 30, which gives action 18 or 19.
                        if (game.sprites[0].characterType == 6) {
                            if (game.sprites[index].moveId == 1) {
                                if (enumIDFwd != 14 && enumIDFwd != 15
                                        && enumIDFwd != 18 && enumIDFwd != 19) {
                                    chooseAction(14, 15);
                                } else if (DataUtil.abs(screenX - game.sprites[0].screenX) < 50 &&
                                        screenY == game.sprites[0].screenY) {
                                    chooseAction(18, 19);
                                } else {
                                    chooseAction(14, 15);
                                }
                            }
                            else if (game.sprites[index].moveId == 2) {
                                if (enumIDFwd != 18 && enumIDFwd != 19
                                        && enumIDFwd != 22 && enumIDFwd != 23) {
                                    chooseAction(18, 19);
                                } else if (DataUtil.abs(screenX - game.sprites[0].screenX) < 50 &&
                                        screenY == game.sprites[0].screenY) {
                                    chooseAction(22, 23);
                                } else {
                                    chooseAction(18, 19);
                                }
                            }
                            else if (game.sprites[index].moveId == 3) {
                                if (enumIDFwd != 14 && enumIDFwd != 15
                                        && enumIDFwd != 18 && enumIDFwd != 19) {
                                    chooseAction(14, 15);
                                } else if (DataUtil.abs(screenX - game.sprites[0].screenX) < 50 &&
                                        screenY == game.sprites[0].screenY) {
                                    chooseAction(18, 19);
                                } else {
                                    chooseAction(14, 15);
                                }
                            }
                            else if (game.sprites[index].moveId == 4) {
                                if (enumIDFwd != 6 && enumIDFwd != 7
                                        && enumIDFwd != 10 && enumIDFwd != 11) {
                                    chooseAction(6, 7);
                                } else if (DataUtil.abs(screenX - game.sprites[0].screenX) < 50 &&
                                        screenY == game.sprites[0].screenY) {
                                    chooseAction(10, 11);
                                } else {
                                    chooseAction(6, 7);
                                }
                            }
                            else if (game.sprites[index].moveId == 5) {
                                if (enumIDFwd != 30 && enumIDFwd != 31
                                        && enumIDFwd != 34 && enumIDFwd != 35) {
                                    chooseAction(30, 31);
                                } else if (DataUtil.abs(screenX - game.sprites[0].screenX) < 50 &&
                                        screenY == game.sprites[0].screenY) {
                                    chooseAction(34, 35);
                                } else {
                                    chooseAction(30, 31);
                                }
                            }
                            // Against a type 6 player the CPU turn always ends here, so the hold
                            // list and stance logic below never run for it.
                            return;
                        }

                        // Against other players, CPU ids 1 to 5 loop one pair each. These are the
                        // same pairs for which applyAction stamps Throttle.threeSecondStartTick
                        // when moveFlags ends in the same digit.
                        if (game.sprites[index].moveId == 1) {
                            if (enumIDFwd == 16 || enumIDFwd == 17) {
                                return;
                            }
                        }
                        else if (game.sprites[index].moveId == 2) {
                            if (enumIDFwd == 20 || enumIDFwd == 21) {
                                return;
                            }
                        }
                        else if (game.sprites[index].moveId == 3) {
                            if (enumIDFwd == 16 || enumIDFwd == 17) {
                                return;
                            }
                        }
                        else if (game.sprites[index].moveId == 4) {
                            if (enumIDFwd == 8 || enumIDFwd == 9) {
                                return;
                            }
                        }
                        else if (game.sprites[index].moveId == 5
                                && (enumIDFwd == 32 || enumIDFwd == 33)) {
                            return;
                        }
                    }

                    // These actions keep their last frame instead of returning to the stance
                    if (enumIDFwd != 2 && enumIDFwd != 3 && enumIDFwd != 4 && enumIDFwd != 5
                            && enumIDFwd != 48 && enumIDFwd != 26 && enumIDFwd != 27
                            && enumIDFwd != 32 && enumIDFwd != 33 && enumIDFwd != 37 && enumIDFwd != 36
                            && enumIDFwd != 39 && enumIDFwd != 38 && enumIDFwd != 46 && enumIDFwd != 47) {
                        // Specials that swapped frames restore them here, and some report a combo
                        // step for a type 0 player while gameState is active. After the switch the
                        // actor returns to a stance.
                        switch (enumIDFwd) {
                            case 50:
                            case 51:
                                // Restores entries 0 and 1, the two that pushSavedFrames replaced
                                // for special 21.
                                restoreFrames(0, 2);
                                break;
                            case 52:
                            case 53:
                                // Special 22 restores its two entries and reports combo step 3.
                                restoreFrames(0, 2);

                                if (index == 0 && characterType == 0
                                        && game.gameState.active) {
                                    game.gameState.pressCombo(3);
                                }
                                break;
                            case 54:
                            case 55:
                                restoreFrames(0, 2);
                                break;
                            case 56:
                            case 57:
                                // Special 24 restores its two entries and reports combo step 4.
                                restoreFrames(0, 2);

                                if (index == 0 && characterType == 0
                                        && game.gameState.active) {
                                    game.gameState.pressCombo(4);
                                }
                                break;
                            case 44:
                            case 45:
                                // Special 13 pushed 8 entries, so all 8 are restored; pairs 44/45
                                // and 42/43 also lift the actor 40 and 20 px.
                                screenY -= 40;
                                relY -= 40;
                                restoreFrames(0, 8);
                                break;
                            case 42:
                            case 43:
                                screenY -= 20;
                                relY -= 20;
                                restoreFrames(0, 8);
                                break;
                            case 34:
                            case 35:
                                restoreFrames(0, 8);
                                break;
                            case 30:
                            case 31:
                                // Special 11 pushed only entries 0 and 1.
                                restoreFrames(0, 2);
                                break;
                            case 18:
                            case 19:
                                if (index == 0 && characterType == 0
                                        && game.gameState.active) {
                                    game.gameState.pressCombo(2);
                                }
                                break;
                            case 14:
                            case 15:
                                // Combo step 1 is reported only while game.countsForCombo is set.
                                if (game.countsForCombo) {
                                    if (index == 0 && characterType == 0
                                            && game.gameState.active) {
                                        game.gameState.pressCombo(1);
                                    }
                                }
                                break;
                            case 12:
                            case 13:
                                if (index == 0 && characterType == 0
                                        && game.gameState.active) {
                                    game.gameState.pressCombo(0);
                                }
                                break;
                            case 20:
                            case 21:
                                // With game.moved set, actions 20/21 loop instead of returning to
                                // the stance.
                                if (game.moved) {
                                    return;
                                }
                                break;
                        }

                        // Special 21 leads straight into action 28 or 29, by facing, instead of
                        // the stance; ids 31 and 37 never get a stance here.
                        if (enumIDFwd == 50 || enumIDFwd == 51) {
                            chooseAction(28, 29);
                        } else if (moveId != 31 && moveId != 37) {
                            resumeStance();
                        }
                    }
                } else {
                    // Execute the input & reset the pending action
                    if (game.actorFlags[index] == 0) {
                        // While this slot's actorFlags entry is nonzero, the queued action is not
                        // applied and stays queued; -99 marks the queue as empty.
                        applyAction(pendingAction);
                        pendingAction = -99;
                    }
                }
            } else {
                if (frameReady) {
                    // A nonzero actorFlags entry also freezes the frame, because frameIndex does
                    // not advance.
                    if (game.actorFlags[index] == 0)
                        frameIndex++;
                }
            }
        }
    }

    /**
     * Checks whether the frame has exceeded its timing
     * and, if so, resets the timer and flags the frame as ready.
     */
    public boolean isFrameElapsed(long currentTime, int frameDelay) {
        // The comparison is strict. With a delay of 100 and the last frame at 1000 ms, a call at
        // 1100 returns false and one at 1101 returns true.
        if ((currentTime - lastFrameTime) > frameDelay) {
            frameReady = true;
            lastFrameTime = currentTime;
            return true;
        }
        return false;

    }

    // =========================================================================
    // ACTION DISPATCH
    // =========================================================================

    /**
     * Starts the given action, loading or adjusting frames for special moves,
     * and sets the facing from the action's parity.
     */
    public void applyAction(int move) {
        // A type 6 player in mode 0 updates shared game state before the action starts; the move
        // number itself is not changed in this branch.
        if (characterType == 6 && game.mode == 0) {
            switch (move) {
                case 2:
                case 3:
                case 4:
                case 5:
                    // Actions 2/3 set game.hasSave. Actions 4/5 collapse game.damageRange to the
                    // player's current relX.
                    if (move != 4 && move != 5) {
                        game.hasSave = true;
                        break;
                    }
                    game.damageRange[0] = game.sprites[0].relX;
                    game.damageRange[1] = game.sprites[0].relX;
                    break;
                case 8:
                case 9:
                    // Actions 8/9 record game.getUnitValue(0) as game.idleStart.
                    game.idleStart = game.getUnitValue(0);
                    break;
                case 10:
                case 11:
                    if (game.phase != 9) {
                    }
                    break;
                case 22:
                case 23:
                    // Loads 6 frames from resource 201 into the player's entries starting at 22.
                    doMove(0, 6, 201, 22);
                    break;
                case 28:
                case 29:
                case 30:
                    // Loads 3 frames from resource 200 at entry 28; updateFrame empties the same
                    // three entries once actions 28/29 finish.
                    doMove(0, 3, 200, 28);
                    break;
                default:
                    break;
            }
        } else if (characterType == 7 && game.mode == 0) {
            // A type 7 player in mode 0 loads a frame pair per special; most are emptied again by
            // updateFrame when they end.
            switch (move) {
                case 2:
                case 3:
                case 4:
                case 5:
                    if (move != 4 && move != 5) {
                        break;
                    }
                    game.damageRange[0] = game.sprites[0].relX;
                    game.damageRange[1] = game.sprites[0].relX;
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    // Actions 8 to 13 become 6 to 11, for example 9 becomes 7, which still faces
                    // left.
                    move -= 2;
                    if (move != 12 && move != 13) {
                        break;
                    }
                    game.damageRange[0] = game.sprites[0].relX;
                    game.damageRange[1] = game.sprites[0].relX;
                    break;
                case 14:
                case 15:
                    if (characterType == 7) {
                        // With subPhase 14 pending, resource 101 goes into entries 14 and 15 and
                        // subPhase is cleared. Box 1 of frame 14 grows 10 px, and box 1 of frame
                        // 15 grows 10 px toward the left.
                        if (game.subPhase == 14) {
                            doMove(0, 2, 101, 14);
                            game.subPhase = 0;
                            game.sprites[0].frames[14].widths[1] += 10;
                            game.sprites[0].frames[15].xOffsets[1] -= 10;
                            break;
                        }
                        // Otherwise the move drops to 12 or 13, for example 15 becomes 13, and
                        // resource 100 is loaded into entries 12 and 13 with the same 10 px box
                        // growth.
                        move -= 2;
                        doMove(0, 2, 100, 12);
                        game.damageRange[0] = game.sprites[0].relX;
                        game.damageRange[1] = game.sprites[0].relX;
                        game.sprites[0].frames[12].widths[1] += 10;
                        game.sprites[0].frames[13].xOffsets[1] -= 10;
                        break;
                    }
                    move -= 2;
                    if (move != 12 && move != 13) {
                        break;
                    }
                    game.damageRange[0] = game.sprites[0].relX;
                    game.damageRange[1] = game.sprites[0].relX;
                    break;
                case 16:
                case 17:
                    doMove(0, 2, 102, 16);
                    game.sprites[0].frames[16].widths[1] += 10;
                    game.sprites[0].frames[17].xOffsets[1] -= 10;
                    break;
                case 18:
                case 19:
                    // Entries 16 and 17 from action 16 are emptied before action 18's pair is
                    // loaded.
                    clearFrames(16, 2);
                    doMove(0, 2, 103, 18);
                    game.sprites[0].frames[18].widths[1] += 15;
                    game.sprites[0].frames[19].xOffsets[1] -= 15;
                    break;
                case 20:
                case 21:
                    // Four frames starting at entry 20 cover pairs 20/21 and 22/23; updateFrame
                    // empties all four when 22/23 ends.
                    doMove(0, 4, 104, 20);
                    game.idleStart = game.getUnitValue(0);
                    break;
                case 24:
                case 25:
                    doMove(0, 2, 105, 24);
                    game.damageRange[0] = game.sprites[0].relX;
                    game.damageRange[1] = game.sprites[0].relX;
                    break;
                case 26:
                case 27:
                    doMove(0, 2, 106, 26);
                    break;
                case 28:
                case 29:
                    doMove(0, 2, 107, 28);
                    break;
                case 30:
                case 31:
                    doMove(0, 2, 108, 30);
                    break;
                default:
                    // Any other move becomes the stance for its parity: 6 becomes 0, and 7 or 33
                    // becomes 1.
                    if (move % 2 == 0) {
                        move = 0;
                        break;
                    }
                    move = 1;
                    break;
            }
        }

        // For the player with moveFlags 777, most specials from 30 up are turned into a basic
        // action number whose frames are swapped for the special's set. game.delayTimer records
        // which set is loaded.
        if (moveFlags == 777 && characterType == 0) {
            // Special moves swap in their own frames in place of the basic ones
            switch (move) {
                case 4:
                case 5:
                case 14:
                case 15:
                    game.damageRange[0] = game.sprites[0].relX;
                    game.damageRange[1] = game.sprites[0].relX;
                    break;
                case 26:
                case 27:
                    game.idleStart = game.getUnitValue(0);
                    break;
                case 28:
                case 29:
                    if (game.phase != 9 && characterType == 0) {
                    }
                    break;
                case 30:
                case 31:
                    // 30/31 play as 0/1 with the two frames of set 11, and gameState.counter is
                    // reset.
                    move %= 2;
                    pushSavedFrames(0, 2, 11);
                    game.delayTimer = 11;
                    game.gameState.counter = 0;
                    break;
                case 32:
                case 33:
                    // 32/33 play as 2/3 over 8 swapped entries from set 13. 42/43 and 44/45 below
                    // use the same set as 4/5 and 6/7.
                    move = 2 + move % 2;
                    pushSavedFrames(0, 8, 13);
                    game.delayTimer = 13;
                    break;
                case 34:
                case 35:
                    move %= 2;
                    pushSavedFrames(0, 8, 13);
                    game.delayTimer = 13;
                    break;
                case 36:
                case 37:
                    move %= 2;
                    pushSavedFrames(0, 6, 14);
                    game.delayTimer = 14;
                    game.gameState.counter = 0;
                    break;
                case 42:
                case 43:
                    move = 4 + move % 2;
                    pushSavedFrames(0, 8, 13);
                    game.delayTimer = 13;
                    break;
                case 44:
                case 45:
                    move = 6 + move % 2;
                    pushSavedFrames(0, 8, 13);
                    game.delayTimer = 13;
                    break;
                case 46:
                case 47:
                    move %= 2;
                    pushSavedFrames(0, 2, 19);
                    game.delayTimer = 19;
                    // Special 19 also stamps Throttle.lastThreeSecondTick with the start time.
                    Throttle.lastThreeSecondTick = System.currentTimeMillis();
                    break;
                case 48:
                    // Special 48 replaces only entry 0 and always plays as action 0, facing right.
                    move = 0;
                    pushSavedFrames(move, 1, 20);
                    game.delayTimer = 20;
                    break;
                case 50:
                case 51:
                    move %= 2;
                    pushSavedFrames(0, 2, 21);
                    game.delayTimer = 21;
                    // Box 2 grows 10 px on the right-facing frame and 10 px toward the left on the
                    // left-facing one.
                    game.sprites[0].frames[0].widths[2] += 10;
                    game.sprites[0].frames[1].xOffsets[2] -= 10;
                    break;
                case 52:
                case 53:
                    move %= 2;
                    pushSavedFrames(0, 2, 22);
                    game.delayTimer = 22;
                    game.sprites[0].frames[0].widths[6] += 5;
                    game.sprites[0].frames[1].xOffsets[6] -= 5;
                    break;
                case 54:
                case 55:
                    move %= 2;
                    pushSavedFrames(0, 2, 23);
                    game.delayTimer = 23;
                    game.damageRange[0] = game.sprites[0].relX;
                    game.damageRange[1] = game.sprites[0].relX;
                    break;
                case 56:
                case 57:
                    move %= 2;
                    pushSavedFrames(0, 2, 24);
                    game.delayTimer = 24;
                    game.sprites[0].frames[0].widths[2] += 10;
                    game.sprites[0].frames[1].xOffsets[2] -= 10;
                    game.sprites[0].frames[0].widths[1] += 10;
                    game.sprites[0].frames[1].xOffsets[1] -= 10;
                    break;
                default:
                    break;
            }
        }
        else if (moveFlags % 10 == 5) {
            // For a CPU whose moveFlags end in 5, actions 32/33 stamp the throttle tick, and
            // actions 12/13 move slot 1 to a random bonus cell.
            if (move != 12 && move != 13) {
                if (move == 32 || move == 33) {
                    Throttle.threeSecondStartTick = System.currentTimeMillis();
                }
            } else {
                // Jump to a random bonus cell and face the player
                int duckChoice = DataUtil.randomRange(0, game.bonusCols.length);

                game.sprites[1].screenX = game.cameraX + game.bonusCols[duckChoice] * 20;
                // Screen and relative positions are both written so they stay consistent; the y
                // offset of 6 matches the placement of ordinary fighters in init.
                game.sprites[1].screenY = game.baseY2 + game.bonusRows[duckChoice] * 20 + 6;
                game.sprites[1].relX = game.bonusCols[duckChoice] * 20;
                game.sprites[1].relY = game.bonusRows[duckChoice] * 20 + 6;

                // Slot 1 faces right when the player is further right, otherwise left.
                if (game.sprites[0].relX > game.sprites[1].relX) game.sprites[1].facing = 1;
                else game.sprites[1].facing = -1;
            }
        }
        else if (moveFlags % 10 == 1) {
            if (move == 16 || move == 17) {
                // CPUs ending in 1, 2, 3 or 4 stamp the throttle tick on the same pairs that
                // updateFrame holds for CPU ids 1 to 4.
                Throttle.threeSecondStartTick = System.currentTimeMillis();
            }
        }
        else if (moveFlags % 10 == 2) {
            if (move == 20 || move == 21) {
                Throttle.threeSecondStartTick = System.currentTimeMillis();
            }
        }
        else if (moveFlags % 10 == 3) {
            if (move == 16 || move == 17) {
                Throttle.threeSecondStartTick = System.currentTimeMillis();
            }
        }
        else if (moveFlags % 10 == 4 && (move == 8 || move == 9)) {
            Throttle.threeSecondStartTick = System.currentTimeMillis();
        }

        // The new action starts on its first frame with a fresh timer, so that frame gets its full
        // delay.
        frameIndex = 0;
        actionState = move;
        lastFrameTime = System.currentTimeMillis();
        // Parity decides facing: for example, move 13 faces left and 12 faces right, whatever
        // facing was before.
        if (move % 2 == 0) {
            facing = 1;
        } else {
            facing = -1;
        }

    }

    /**
     * Faces right when given 6, left otherwise.
     */
    public void setFacing(int direction) {
        // Only 6 means right; any other value, including 0, faces left.
        if (direction == 6) {
            facing = 1;
        } else {
            facing = -1;
        }
    }

    /**
     * Restores the neutral standing animation based on facing.
     */
    public void resumeStance() {
        // Goes through applyAction, so the character-specific branches there also run for stance 0
        // or 1.
        if (facing == 1) {
            applyAction(0);
        } else {
            applyAction(1);
        }
    }

    /**
     * Queues the standing animation.
     */
    public void setIdle() {
        // The stance is only queued; updateFrame applies it when the current animation ends.
        setPendingAction(0, 1);
    }

    /**
     * Returns true when enough time has passed since the last input
     * (200 ms cooldown).
     */
    public boolean isInputDue(long currentTime) {
        // lastInputTime moves only when an input is accepted. With the last at 1000 ms, a call at
        // 1150 is refused and one at 1201 is accepted, so inputs are at most 200 ms apart.
        if ((currentTime - lastInputTime) > 200L) {
            lastInputTime = currentTime;
            return true;
        }
        return false;
    }

    /**
     * Queues the right or left variant of an action based on facing direction.
     */
    public void setPendingAction(int right, int left) {
        // Facing is read now, not when the action is applied, and any earlier queued action is
        // overwritten.
        if (facing == 1) {
            pendingAction = right;
        } else {
            pendingAction = left;
        }
    }

    /**
     * Applies the correct move animation based on facing direction.
     */
    public void chooseAction(int right, int left) {
        // Starts at once, unlike setPendingAction; the right variant is used only when facing is
        // exactly 1.
        if (facing == 1) {
            applyAction(right);
        } else {
            applyAction(left);
        }
    }

    /**
     * Applies the correct opponent move animation based on opponent facing
     * direction.
     */
    public void chooseOpponentAction(int left, int right) {
        // The first argument is used when the player faces left; this actor's own facing is then
        // set by applyAction from that action's parity.
        if (game.sprites[0].facing == -1) {
            applyAction(left);
        } else {
            applyAction(right);
        }
    }

    /**
     * Backs up fN frames starting at sI and replaces them with the frames loaded for mvID.
     */
    public void pushSavedFrames(int sI, int fN, int mvID) {
        // Frames are already swapped out
        if (savedFrames != null) return;
        // Only one backup is held. While it exists, further calls return without loading, though
        // callers still set game.delayTimer.
        savedFrames = new FrameData[fN];

        for (int i = 0; i < fN; i++) {
            // The backup keeps references to the original frame objects, so restoreFrames puts
            // back those same objects.
            savedFrames[i] = frames[sI + i];
        }

        // The loaded frames are read from game.actors, which must hold at least fN entries; the
        // slot is then set to null.
        game.loadSprite(game.stage, fN, mvID);
        for (int i = 0; i < fN; i++) {
            frames[sI + i] = game.actors[i];
        }

        game.actors = null;
    }

    /**
     * Puts the backed up frames back and clears the delay timer.
     */
    public void restoreFrames(int sI, int fN) {
        // No backup exists to swap with existing version
        if (savedFrames == null) return;

        // fN should match the pushed count, for example push(0, 8, 13) with restore(0, 8); a
        // larger fN would run past the backup array.
        for (int i = 0; i < fN; i++) {
            frames[sI + i] = savedFrames[i];
        }
        savedFrames = null;
        System.gc();
        // A zero delayTimer stops updateFrame from remapping actions to specials.
        game.delayTimer = 0;
    }

    /**
     * Loads the frames for a special move into the player's frame array.
     */
    public void doMove(int index, int frameCount, int resIndex, int end) {
        // Always loads into the player's frame array whatever this actor is. end is the first
        // entry filled, and the same entry is later passed to clearFrames, such as 28 with 3
        // frames.
        game.initSprites(game.sprites[0].frames, game.stage, frameCount, resIndex, end);
    }

    /**
     * Releases frames that are no longer needed.
     */
    public void clearFrames(int sI, int fN) {
        for (int i = 0; i < fN; i++) {
            // The emptied entries must not be the current action when updateFrame next runs;
            // callers call resumeStance straight after, which moves to action 0 or 1.
            frames[sI + i] = null;
        }
        System.gc();
    }
}
