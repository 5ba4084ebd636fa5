/*
 * Resolves hits, knockback and stepping for a grid-bounded fight scene, with sprites[0] as the
 * player unit and the other indices as opponents. performAction handles the player's hit on actor
 * i: it picks a push distance into sprites[i].duration and an attackBonus, queues i's reaction
 * action, then calls applyDamage, which reads that attackBonus. attackUnit is the reverse path:
 * actor i's moveId and actionState give the player's knockback and damage. The tryMove family and
 * nudgeUnit move units only when scanPath returns 0 or 8 and the threat or blocking checks pass.
 * Throughout, startupFrames serves as a health pool: damage subtracts from it, and reaching zero
 * sets actorFlags to 1 and copies tick2 into exitCode.
 */
import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable, Constants {

    /**
     * Cheat keys in handleKey cycle this through 1..32, skipping 26 to 29 in both directions;
     * stages 22, 29, 30 and 31 have special cases below.
     */
    public int stage = 1;
    public int mode;
    /**
     * columns * 20 is the right-hand limit for relX in every bounded move; with 16 columns a unit
     * may not reach relX 320.
     */
    public int columns;
    /**
     * Only values 1 to 5 matter: in performAction's characterType 7 branch they add 30, 50, 80,
     * 100 or 120 to the player's startupFrames; any other value adds nothing.
     */
    public int difficulty = 1;
    BattleEffects gameState = null;
    GameUiRenderer hud = null;
    /**
     * Copied into exitCode whenever a unit's startupFrames reach zero or below.
     */
    int tick2;
    /**
     * Index 0 is always the unit that movePlayer and moveHero act on; every loop over opponents
     * starts at 1.
     */
    FighterState[] sprites;
    /**
     * Parallel to sprites: applyDamage and attackUnit set an entry to 1 on defeat, and isSpaceFree
     * treats only entries equal to 0 as live.
     */
    int[] actorFlags;
    boolean armed;
    int damage;
    int damageDealt;
    /**
     * Written by performAction and read by applyDamage in the same call, so it must be set before
     * damage is applied; branches that leave it unset reuse the previous hit's bonus.
     */
    public int attackBonus;

    /**
     * Compared against 22 and 24 in performAction's fallback branch and against 23 in tryMove,
     * where 23 lets a blocked move still go ahead.
     */
    public int delayTimer = 0;
    /**
     * With stage 29, textId 35 makes a capped health refill in performAction call setState(7).
     */
    public int textId = 14;
    /**
     * When 6, it shortens the push distance that performAction picks for hero types 14 and 15.
     */
    int itemIndex = 0;
    /**
     * Incremented once per defeated unit, but only in stages 30 and 31.
     */
    int currentScore = 0;

    boolean cheatMode = false;
    /**
     * Together with heroExp this drives the animation skip: animFrame above 56 while heroExp is 5
     * jumps back to frame 54 and moves heroExp to 6, so a second press does nothing.
     */
    int animFrame;
    int heroExp = 0;
    /**
     * One-shot flag consumed by updateMovement: when the pushed unit has no room, the player is
     * moved 2 the other way and the flag is cleared.
     */
    boolean hitPending = false;
    public int exitCode = 0;
    /**
     * Latch for recording Globals.charTick; this code only ever sets it to true, so only the first
     * qualifying hit stores a time.
     */
    boolean achieved = false;
    int animTimer = 0;
    /**
     * Reset to 0 whenever a unit is defeated in stage 30 or 31.
     */
    int bonusLevel = 0;

    /**
     * dir 1 to 4 selects a directional reaction for actor i, and anything else selects a neutral
     * one; exEffect overrides the type tables with a fixed push of 10 and flags i as invincible.
     */
    public void performAction(int i, int dir, boolean exEffect) {
        int throwDist = 0;
        // This path never touches attackBonus, so applyDamage adds whatever bonus the previous hit
        // left behind.
        if (exEffect) {
            throwDist = 10;
            setActorState(i, 3);
            // The invincible flag makes the next updateMovement call take its fixed-distance,
            // wall-checking branch; that branch then clears the flag.
            sprites[i].invincible = true;
        } else if (sprites[0].characterType == 6) {
            // Each case pair passes five candidate distances, and selectByType returns the one
            // that matches actor i's type.
            switch (getHeroType()) {
                case 6:
                case 7:
                    throwDist = selectByType(i, 2, 2, 4, 1, 2);
                    setActorState(i, 3);
                    attackBonus = 0;
                    rollBonus();
                    break;
                case 8:
                case 9:
                    throwDist = selectByType(i, 4, 4, 6, 1, 4);
                    setActorState(i, 3);
                    attackBonus = 5;
                    rollBonus();
                    break;
                case 10:
                case 11:
                    throwDist = selectByType(i, 6, 6, 8, 6, 2);
                    setActorState(i, 3);
                    attackBonus = 5;
                    rollBonus();
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                    throwDist = 8;
                    setActorState(i, 3);
                    attackBonus = 5;
                    rollBonus();
                    break;
            }
        } else if (sprites[0].characterType == 7) {
            switch (getHeroType()) {
                case 6:
                case 7:
                    throwDist = selectByType(i, 2, 2, 4, 2, 2);
                    setActorState(i, 0);
                    attackBonus = 0;
                    rollBonus();
                    break;
                case 8:
                case 9:
                    throwDist = selectByType(i, 4, 4, 6, 2, 4);
                    setActorState(i, 0);
                    attackBonus = 0;
                    rollBonus();
                    break;
                case 10:
                case 11:
                    throwDist = selectByType(i, 8, 8, 8, 4, 8);
                    setActorState(i, 3);
                    attackBonus = 60;
                    rollBonus();
                    // The first hit landed at frameIndex 1 stamps the current time; the achieved
                    // latch stops later hits from overwriting it.
                    if (!achieved && sprites[0].frameIndex == 1) {
                        achieved = true;
                        Globals.charTick = System.currentTimeMillis();
                    }
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                    // Hero types 12 and 13 at frameIndex 1 deal a minimal push of 1 with no bonus;
                    // the other two types and every other frame get 8 to 10 and a bonus of 40.
                    if ((getHeroType() == 12 || getHeroType() == 13) && sprites[0].frameIndex == 1) {
                        throwDist = selectByType(i, 1, 1, 1, 1, 1);
                        attackBonus = 0;
                    } else {
                        throwDist = selectByType(i, 8, 8, 10, 2, 8);
                        attackBonus = 40;
                    }
                    setActorState(i, 3);
                    rollBonus();
                    if (!achieved && (getHeroType() == 14 || getHeroType() == 15) && sprites[0].frameIndex == 1) {
                        achieved = true;
                        Globals.charTick = System.currentTimeMillis();
                    }
                    break;
                // Cases 16 to 19 never assign throwDist, so sprites[i].duration becomes 0 and the
                // target is not pushed; 18 and 19 also skip rollBonus.
                case 16:
                case 17:
                    setActorState(i, 3);
                    attackBonus = 40;
                    rollBonus();
                    if (!achieved && sprites[0].frameIndex == 1) {
                        achieved = true;
                        Globals.charTick = System.currentTimeMillis();
                    }
                    break;
                case 18:
                case 19:
                    setActorState(i, 3);
                    attackBonus = 80;
                    if (!achieved && sprites[0].frameIndex == 1) {
                        achieved = true;
                        Globals.charTick = System.currentTimeMillis();
                    }
                    break;
                case 26:
                case 27:
                    throwDist = selectByType(i, 12, 12, 12, 4, 12);
                    setActorState(i, 3);
                    attackBonus = 100;
                    if (!achieved && sprites[0].frameIndex == 1) {
                        achieved = true;
                        Globals.charTick = System.currentTimeMillis();
                    }
                    break;
                case 30:
                case 31:
                    throwDist = selectByType(i, 6, 6, 6, 1, 6);
                    setActorState(i, 3);
                    if (!achieved && sprites[0].frameIndex == 1) {
                        achieved = true;
                        Globals.charTick = System.currentTimeMillis();
                    }
                    break;
            }
            // The player regains health on each hit in this branch; for example, difficulty 3 with
            // startupFrames 500 and maxFrames 560 gives 580, which is clamped back to 560.
            if (difficulty == 1) {
                sprites[0].startupFrames += 30;
            } else if (difficulty == 2) {
                sprites[0].startupFrames += 50;
            } else if (difficulty == 3) {
                sprites[0].startupFrames += 80;
            } else if (difficulty == 4) {
                sprites[0].startupFrames += 100;
            } else if (difficulty == 5) {
                sprites[0].startupFrames += 120;
            }
            // Only a strictly larger value takes the clamp branch, so a refill that lands exactly
            // on maxFrames still sets hpBarHighlight.
            if (sprites[0].startupFrames > sprites[0].maxFrames) {
                sprites[0].startupFrames = sprites[0].maxFrames;
                if ((stage == 29) && (textId == 35)) {
                    setState(7);
                }
            } else {
                hud.hpBarHighlight = true;
            }
        } else {
            // Reached for every characterType other than 6 and 7; hero types below 8 fall to the
            // default case.
            switch (getHeroType()) {
                case 8:
                case 9:
                    throwDist = selectByType(i, 2, 2, 4, 1, 2);
                    setActorState(i, 0);
                    attackBonus = 0;
                    rollBonus();
                    break;
                case 10:
                case 11:
                    throwDist = selectByType(i, 4, 4, 6, 1, 4);
                    setActorState(i, 0);
                    attackBonus = 0;
                    rollBonus();
                    break;
                case 12:
                case 13:
                    throwDist = selectByType(i, 6, 6, 6, 1, 6);
                    setActorState(i, 3);
                    attackBonus = 20;
                    rollBonus();
                    break;
                case 14:
                case 15:
                    if (itemIndex == 6) {
                        throwDist = selectByType(i, 4, 4, 4, 2, 4);
                    } else {
                        throwDist = selectByType(i, 10, 10, 10, 6, 10);
                    }
                    setActorState(i, 0);
                    // Frames 2, 4, 6 and 8 map to bonuses 10, 20, 30 and 40; any other frame keeps
                    // the previous attackBonus.
                    if (sprites[0].frameIndex == 2) {
                        attackBonus = 10;
                    } else if (sprites[0].frameIndex == 4) {
                        attackBonus = 20;
                    } else if (sprites[0].frameIndex == 6) {
                        attackBonus = 30;
                    } else if (sprites[0].frameIndex == 8) {
                        attackBonus = 40;
                    }
                    rollBonus();
                    break;
                case 16:
                case 17:
                    setActorState(i, 0);
                    if (sprites[0].frameIndex == 2) {
                        attackBonus = 10;
                    } else if (sprites[0].frameIndex == 5) {
                        attackBonus = 20;
                    }
                    rollBonus();
                    break;
                case 18:
                case 19:
                    setActorState(i, 3);
                    attackBonus = 30;
                    break;
                default:
                    // A nonzero mode gives a fixed push of 10 and leaves the switch before any
                    // delayTimer handling.
                    if (mode != 0) {
                        throwDist = 10;
                        setActorState(i, 3);
                        break;
                    }
                    // Only delayTimer 22 and 24 produce a push and state 3; any other value leaves
                    // throwDist at 0 and uses state 0.
                    if (delayTimer == 22) {
                        throwDist = selectByType(i, 6, 6, 6, 1, 6);
                        if ((!achieved && sprites[0].frameIndex == 6)) {
                            achieved = true;
                            Globals.charTick = System.currentTimeMillis();
                        }
                    } else if (delayTimer == 24) {
                        throwDist = selectByType(i, 10, 10, 12, 4, 10);
                        if ((!achieved && sprites[0].frameIndex == 1)) {
                            achieved = true;
                            Globals.charTick = System.currentTimeMillis();
                        }
                    }
                    if (delayTimer == 24 || delayTimer == 22) {
                        setActorState(i, 3);
                    } else {
                        setActorState(i, 0);
                    }
                    if (delayTimer == 24) {
                        // The bonus equals the player's own activeFrames, so applyDamage adds that
                        // amount again on top of its roll.
                        attackBonus = sprites[0].activeFrames;
                    }
                    break;
            }
        }
        // updateMovement later reads this distance; it is 0 whenever the chosen branch assigned
        // none.
        sprites[i].duration = throwDist;
        // Units with moveId 31 or 37 take damage with no reaction animation; outside stage 31
        // their defeat flag is set back to 0 right after applyDamage may have raised it.
        if (sprites[i].moveId == 31 || sprites[i].moveId == 37) {
            applyDamage(i);
            if (stage != 31) {
                actorFlags[i] = 0;
            }
            return;
        }
        // A pendingAction of -99 drops any queued follow-up so the neutral reaction is not
        // overridden.
        if (dir < 1 || dir > 4) {
            if (sprites[i].moveId == 1) {
                sprites[i].chooseOpponentAction(16, 17);
            } else if (sprites[i].moveId == 2) {
                sprites[i].chooseOpponentAction(20, 21);
            } else if (sprites[i].moveId == 3) {
                sprites[i].chooseOpponentAction(16, 17);
            } else if (sprites[i].moveId == 4) {
                // A moveId 4 unit already in action 8 or 9 returns to 0 or 1, and any other state
                // goes to 8 or 9, so repeated neutral hits alternate.
                if (sprites[i].actionState != 8 && sprites[i].actionState != 9) {
                    sprites[i].chooseAction(8, 9);
                } else {
                    sprites[i].chooseAction(0, 1);
                }
            } else if (sprites[i].moveId == 5) {
                sprites[i].chooseOpponentAction(32, 33);
            }
            sprites[i].pendingAction = -99;
        } else {
            // Directional reactions step by 2 per direction; for example, moveId 1 with dir 3
            // chooses between actions 10 and 11.
            if (sprites[i].moveId == 1) {
                sprites[i].chooseOpponentAction(6 + (dir - 1) * 2, 7 + (dir - 1) * 2);
            } else if (sprites[i].moveId == 2) {
                sprites[i].chooseOpponentAction(10 + (dir - 1) * 2, 11 + (dir - 1) * 2);
            } else if (sprites[i].moveId == 3) {
                sprites[i].chooseOpponentAction(6 + (dir - 1) * 2, 7 + (dir - 1) * 2);
            } else if (sprites[i].moveId == 4) {
                if (sprites[i].actionState == 8 || sprites[i].actionState == 9) {
                    sprites[i].chooseAction(0, 1);
                }
                // A moveId 4 unit ignores the distance chosen above and is pushed by a fixed 2 at
                // once, instead of waiting for a later updateMovement.
                sprites[i].duration = 2;
                setActorState(i, 0);
                updateMovement(i);
            } else if (sprites[i].moveId == 5) {
                sprites[i].chooseOpponentAction(22 + (dir - 1) * 2, 23 + (dir - 1) * 2);
            }
        }
        applyDamage(i);
    }

    /**
     * heroMoveType 145 moves toward positive x and anything else toward negative x with 142. The
     * path is scanned 4 + extra ahead, but blocking is tested at 3 + extra.
     */
    public void tryMove(int heroMoveType, int extra, boolean checkEdge) {
        if (checkEdge) {
            checkHits();
        }
        int pathResult;
        if (heroMoveType == 145) {
            pathResult = scanPath(0, 4 + extra, 0);
            if (isPathBlocked(3 + extra, 0, 0) || (pathResult != 0 && pathResult != 8)) {
                // A blocked move still goes ahead only when delayTimer is 23; extra is dropped if
                // the gameState.extraCount unit is airborne, and the player then gets frames
                // restored and moveHero(56, 57).
                if (delayTimer == 23) {
                    if (sprites[gameState.extraCount].airborne) {
                        extra = 0;
                    }
                    movePlayer(145, extra);
                    sprites[0].restoreFrames(0, 2);
                    moveHero(56, 57);
                }
            } else {
                movePlayer(145, extra);
            }
        } else {
            pathResult = scanPath(0, -(4 + extra), 0);
            if (isPathBlocked(-(3 + extra), 0, 0) || (pathResult != 0 && pathResult != 8)) {
                if (delayTimer == 23) {
                    if (sprites[gameState.extraCount].airborne) {
                        extra = 0;
                    }
                    movePlayer(142, extra);
                    sprites[0].restoreFrames(0, 2);
                    moveHero(56, 57);
                }
            } else {
                movePlayer(142, extra);
            }
        }
    }

    /**
     * Stricter than tryMove: the move needs both a passable scan and no threat from isThreatened,
     * and there is no fallback when either check fails.
     */
    public void tryStep(int heroMoveType, int extra, boolean checkEdge) {
        if (checkEdge) {
            checkHits();
        }
        if (heroMoveType == 145) {
            int pathResult = scanPath(0, 4 + extra, 0);
            if (!isThreatened(4 + extra, 0, 0) && (pathResult == 0 || pathResult == 8)) {
                movePlayer(145, extra);
            }
        } else {
            int pathResult = scanPath(0, -(4 + extra), 0);
            if (!isThreatened(-(4 + extra), 0, 0) && (pathResult == 0 || pathResult == 8)) {
                movePlayer(142, extra);
            }
        }
    }

    /**
     * Here 142 maps to the positive-x move (145 into movePlayer), which is the opposite pairing to
     * tryMove and tryStep.
     */
    public void tryMoveGuarded(int heroMoveType, int extra, boolean checkEdge) {
        if (checkEdge) {
            checkHits();
        }
        if (heroMoveType == 142) {
            // Each step unit is 5 px, so with 16 columns, relX 300 and extra 0 gives 300 + 20 =
            // 320 and the move is refused.
            if (sprites[0].relX + 5 * (4 + extra) >= columns * 20) {
                return;
            }
            int pathResult = scanPath(0, 4 + extra, 0);
            if (!isThreatened(4 + extra, 0, 0) && (pathResult == 0 || pathResult == 8)) {
                movePlayer(145, extra);
            }
        } else if ((sprites[0].relX - 5 * -(4 + extra) >= 0)) {
            int pathResult = scanPath(0, -(4 + extra), 0);
            if (!isThreatened(-(4 + extra), 0, 0) && (pathResult == 0 || pathResult == 8)) {
                movePlayer(142, extra);
            }
        }
    }

    /**
     * Same bounds and key mapping as tryMoveGuarded, but it tests isPathBlocked rather than
     * isThreatened.
     */
    public void tryMoveSafe(int heroMoveType, int extra, boolean checkEdge) {
        if (checkEdge) {
            checkHits();
        }
        if (heroMoveType == 142) {
            if (sprites[0].relX + 5 * (4 + extra) >= columns * 20) {
                return;
            }
            int pathResult = scanPath(0, 4 + extra, 0);
            if (!isPathBlocked(4 + extra, 0, 0) && (pathResult == 0 || pathResult == 8)) {
                movePlayer(145, extra);
            }
        } else if (sprites[0].relX - 5 * -(4 + extra) < 0) {
            return;
        } else {
            int pathResult = scanPath(0, -(4 + extra), 0);
            if (!isPathBlocked(-(4 + extra), 0, 0) && (pathResult == 0 || pathResult == 8)) {
                movePlayer(142, extra);
            }
        }
    }

    /**
     * Values are chosen by the player's characterType, for example pickByMode(6, 2, 4) gives 6 for
     * type 0, 4 for type 6 and 2 for every other type.
     */
    public int pickByMode(int baseValue, int otherValue, int type6Value) {
        if (sprites[0].characterType == 0) {
            return baseValue;
        }
        return sprites[0].characterType == 6 ? type6Value : otherValue;
    }

    /**
     * Actor i's moveId and actionState pick the player's knockback and state; for moveId 2 and 5,
     * the states 4/5, 6/7 and 8/9 each queue the next one, so consecutive hits escalate.
     */
    public void attackUnit(int i, int attackType) {
        int knockback = 0;
        if (sprites[i].moveId == 1) {
            switch (sprites[i].actionState) {
                case 4:
                case 5:
                    knockback = pickByMode(2, 1, 1);
                    setActorState(0, 0);
                    break;
                default:
                    break;
            }
        } else if (sprites[i].moveId == 2) {
            switch (sprites[i].actionState) {
                case 4:
                case 5:
                    knockback = pickByMode(2, 1, 2);
                    setActorState(0, 0);
                    sprites[i].setPendingAction(6, 7);
                    break;
                case 6:
                case 7:
                    knockback = pickByMode(4, 1, 2);
                    setActorState(0, 0);
                    sprites[i].setPendingAction(8, 9);
                    break;
                case 8:
                case 9:
                    knockback = pickByMode(6, 2, 4);
                    setActorState(0, 0);
                    break;
                default:
                    break;
            }
        } else if (sprites[i].moveId == 3) {
            switch (sprites[i].actionState) {
                case 4:
                case 5:
                    knockback = pickByMode(4, 2, 2);
                    setActorState(0, 0);
                    break;
                default:
                    break;
            }
        } else if (sprites[i].moveId == 4) {
            switch (sprites[i].actionState) {
                case 4:
                case 5:
                    knockback = pickByMode(8, 1, 4);
                    setActorState(0, 3);
                    break;
                default:
                    break;
            }
        } else if (sprites[i].moveId == 5) {
            switch (sprites[i].actionState) {
                case 4:
                case 5:
                    knockback = pickByMode(2, 1, 2);
                    setActorState(0, 3);
                    sprites[i].setPendingAction(6, 7);
                    break;
                case 6:
                case 7:
                    knockback = pickByMode(4, 2, 4);
                    setActorState(0, 3);
                    sprites[i].setPendingAction(8, 9);
                    break;
                case 8:
                case 9:
                    knockback = pickByMode(8, 4, 4);
                    setActorState(0, 3);
                    break;
                case 16:
                case 17:
                    knockback = pickByMode(4, 1, 2);
                    setActorState(0, 3);
                    break;
                case 18:
                case 19:
                    knockback = pickByMode(8, 4, 4);
                    setActorState(0, 3);
                    break;
                case 20:
                case 21:
                    knockback = pickByMode(4, 4, 4);
                    setActorState(0, 3);
                    break;
                default:
                    break;
            }
        } else if (sprites[i].moveId == 10) {
            knockback = 2;
            setActorState(0, 3);
        }
        // Types 6 and 7 always get knockback 1, which the halving below turns into a duration of
        // 0.
        if (sprites[0].characterType == 6 || sprites[0].characterType == 7) {
            knockback = 1;
        }
        // Integer halving: knockback 6 gives a duration of 3, and knockback 1 gives 0.
        sprites[0].duration = knockback / 2;
        int dir = 1;
        // dir is -1 when the player stands at or left of the attacker, so the push goes toward
        // decreasing x with key 142.
        if (sprites[0].screenX <= sprites[i].screenX) {
            dir = -1;
        }
        int push = sprites[0].duration * dir;
        // Both probes are scaled by sign so that a positive result means room; the push happens
        // only when both are positive, by twice the smaller value.
        int verticalStep = dir * getMaxVerticalStep(0, sprites[0].duration * dir, 0);
        if (sprites[0].characterType != 6 && sprites[0].characterType != 7) {
            // The player is turned to face the attacker, opposite to the push direction, except
            // for types 6 and 7.
            sprites[0].facing = dir * -1;
        }
        int pushStep = -dir * getMaxPushStep(push, 0, 0);
        int step = pushStep;
        if (pushStep >= verticalStep) {
            step = verticalStep;
        }
        if (dir == -1) {
            if (pushStep > 0 && verticalStep > 0) {
                movePlayer(142, step * 2);
            }
        } else if (pushStep > 0 && verticalStep > 0) {
            movePlayer(145, step * 2);
        }
        switch (attackType) {
            case 1:
                if ((sprites[0].characterType != 6) && (sprites[0].characterType != 7)) {
                    moveHero(22, 23);
                }
                sprites[0].restoreFrames(0, 2);
                sprites[0].pendingAction = -99;
                armed = false;
                // Damage is a roll between the attacker's activeFrames and recoveryFrames, minus
                // the player's damage field, which acts as defence here.
                damage = DataUtil.randomRange(sprites[i].activeFrames, sprites[i].recoveryFrames) - sprites[0].damage;
                // An active combo doubles this one hit and is consumed, so the next hit is normal.
                if (gameState.comboActive) {
                    gameState.comboActive = false;
                    damage += damage;
                }
                // hitStunFrames is used as a chance threshold against a roll from randomRange(1,
                // 101); when it wins, blockStunFrames is added as extra damage.
                if (sprites[i].hitStunFrames > DataUtil.randomRange(1, 101)) {
                    damage += sprites[i].blockStunFrames;
                }
                sprites[0].startupFrames -= damage;
                if (sprites[0].startupFrames <= 0) {
                    actorFlags[0] = 1;
                    exitCode = tick2;
                }
                return;

            case 2:
                if ((sprites[0].characterType != 6) && (sprites[0].characterType != 7)) {
                    moveHero(24, 25);
                }
                sprites[0].restoreFrames(0, 2);
                sprites[0].pendingAction = -99;
                armed = false;
                // moveId 10 bypasses the roll and the combo and deals a flat 200 minus defence.
                if (sprites[i].moveId == 10) {
                    damage = 200 - sprites[0].damage;
                    sprites[0].startupFrames -= damage;
                } else {
                    damage = DataUtil.randomRange(sprites[i].activeFrames, sprites[i].recoveryFrames) - sprites[0].damage;
                    if (gameState.comboActive) {
                        gameState.comboActive = false;
                        damage += damage;
                    }
                    sprites[0].startupFrames -= damage;
                }
                if (sprites[0].startupFrames <= 0) {
                    actorFlags[0] = 1;
                    exitCode = tick2;
                }
            default:
                return;
        }
    }

    /**
     * Shifts actor i by exactly 5 px in either direction; direction 1 means positive x, and any
     * other value means negative x.
     */
    public void nudgeUnit(int i, int direction, int extra, boolean checkEdge) {
        if (checkEdge) {
            checkHitWith(i);
        }
        int step = 1;
        if (direction == 1) {
            // The move is refused at the right edge, under threat, or when scanPath returns 1 or
            // 2; other scan results are allowed here, unlike the player moves that accept only 0
            // and 8.
            if (sprites[i].relX + 5 * (4 + step) >= columns * 20 || isThreatened(4 + step, 0, i) || scanPath(i, 4 + step, 0) == 1 || scanPath(i, 4 + step, 0) == 2) {
                return;
            }
        } else if (sprites[i].relX - 5 * (4 + step) < 0 || isThreatened(-4 - step, 0, i) || scanPath(i, -4 - step, 0) == 1 || scanPath(i, -4 - step, 0) == 2) {
            return;
        } else {
            sprites[i].screenX -= 5 * step;
            sprites[i].relX -= 5 * step;
            return;
        }
        sprites[i].screenX += 5 * step;
        sprites[i].relX += 5 * step;
    }

    /**
     * The direction comes from the player's facing, not from sprites[i], so a target is always
     * pushed away from where the player looks.
     */
    public void updateMovement(int i) {
        if (sprites[i].invincible) {
            // This knockback is fixed at duration * 5 px: the side behind the unit is probed 14
            // steps out, then the other side; if both are blocked, startupFrames is zeroed without
            // setting actorFlags.
            if (sprites[i].facing == 1) {
                int scanPath = scanPath(i, -14, 0);
                if (scanPath != 0 && scanPath != 8) {
                    scanPath = scanPath(i, 14, 0);
                    if (scanPath != 0 && scanPath != 8) {
                        sprites[i].startupFrames = 0;
                    } else {
                        sprites[i].screenX += sprites[i].duration * 5;
                        sprites[i].relX += sprites[i].duration * 5;
                    }
                } else {
                    sprites[i].screenX -= sprites[i].duration * 5;
                    sprites[i].relX -= sprites[i].duration * 5;
                }
            } else {
                int scanPath2 = scanPath(i, 14, 0);
                if (scanPath2 != 0 && scanPath2 != 8) {
                    scanPath2 = scanPath(i, -14, 0);
                    if (scanPath2 != 0 && scanPath2 != 8) {
                        sprites[i].startupFrames = 0;
                    } else {
                        sprites[i].screenX -= sprites[i].duration * 5;
                        sprites[i].relX -= sprites[i].duration * 5;
                    }
                } else {
                    sprites[i].screenX += sprites[i].duration * 5;
                    sprites[i].relX += sprites[i].duration * 5;
                }
            }
            sprites[i].invincible = false;
            return;
        }
        if (sprites[0].facing == 1) {
            // The half duration is probed both ways and the smaller result is used, at 10 px per
            // step; for example, duration 6 with both probes returning 3 moves the unit 30 px.
            int maxVerticalStep = getMaxVerticalStep(i, sprites[i].duration / 2, 0);
            int maxHorizontalStep = getMaxHorizontalStep(sprites[i].duration / 2, 0, i);
            if (maxHorizontalStep > 0 && maxVerticalStep > 0) {
                int step = maxHorizontalStep;
                if (maxHorizontalStep >= maxVerticalStep) {
                    step = maxVerticalStep;
                }
                if (sprites[i].relX + step * 10 < columns * 20) {
                    sprites[i].screenX += step * 10;
                    sprites[i].relX += step * 10;
                }
            } else if (hitPending) {
                movePlayer(142, 2);
                hitPending = false;
            }
        } else {
            // The negative-direction probes are negated so that a positive value means room,
            // matching the branch above.
            int maxVerticalStep2 = -1 * getMaxVerticalStep(i, -sprites[i].duration / 2, 0);
            int maxHorizontalStep2 = -1 * getMaxHorizontalStep(-sprites[i].duration / 2, 0, i);
            if (maxHorizontalStep2 > 0 && maxVerticalStep2 > 0) {
                int step = maxHorizontalStep2;
                if (maxHorizontalStep2 >= maxVerticalStep2) {
                    step = maxVerticalStep2;
                }
                // An overshoot past either bound cancels the whole move instead of clamping it.
                if (sprites[i].relX - step * 10 >= 0) {
                    sprites[i].screenX -= step * 10;
                    sprites[i].relX -= step * 10;
                }
            } else if (hitPending) {
                movePlayer(145, 2);
                hitPending = false;
            }
        }
    }

    /**
     * For example, a roll of 15 plus bonus 40 against defence 5 deals 50. On defeat in stage 31,
     * opponents (i above 0) get their flag cleared, so only the player stays marked.
     */
    public void applyDamage(int i) {
        damageDealt = (DataUtil.randomRange(sprites[0].activeFrames, sprites[0].recoveryFrames) + attackBonus) - sprites[i].damage;
        sprites[i].startupFrames -= damageDealt;
        if (sprites[i].startupFrames <= 0) {
            actorFlags[i] = 1;
            exitCode = tick2;
            if (stage == 30 || stage == 31) {
                bonusLevel = 0;
                currentScore++;
                if (this.stage == 31 && i > 0) {
                    actorFlags[i] = 0;
                }
            }
        }
    }

    // True when exactly one blocking unit overlaps the hero's next position and no other unit of its kind is stacked in front of it.
    public boolean isSpaceFree(int dx, int dy) {
        // The probe is a small box at the player's position offset by 5 px per dx and dy, and only
        // units with moveId 8 to 10 count.
        int target = 0;
        int hits = 0;
        for (int index = 1; index < sprites.length; index++) {
            if (!isInactive(index) && sprites[index].moveId >= 8 && sprites[index].moveId < 11 && DataUtil.rectsOverlap(sprites[0].screenX + 5 * dx, sprites[0].screenY + 5 * dy,
                    sprites[0].screenX + 5 * dx + 4, sprites[0].screenY + 5 * dy + 4, getPartCoord(0, index), getPartCoord(1, index), getPartCoord(2, index),
                    getPartCoord(1, index) + 6)) {
                hits++;
                target = index;
                for (int other = 1; other < sprites.length; other++) {
                    if (actorFlags[other] == 0 && sprites[other].moveId == sprites[index].moveId && other != index) {
                        // For moveId 8, the overlap box is trimmed 20 px on the side the player
                        // faces before another same-kind unit is looked for.
                        int inset = 0;
                        if (sprites[index].moveId == 8) {
                            inset = 20;
                        }
                        if (sprites[0].facing == 1) {
                            if (DataUtil.rectsOverlap(getPartCoord(0, index) + 1, getPartCoord(1, index), getPartCoord(2, index) - 1 - inset, getPartCoord(3, index),
                                    getPartCoord(0, other), getPartCoord(1, other), getPartCoord(2, other), getPartCoord(3, other))
                                    && sprites[index].screenY > sprites[other].screenY) {
                                return false;
                            }
                        } else if (DataUtil.rectsOverlap(getPartCoord(0, index) + 1 + inset, getPartCoord(1, index), getPartCoord(2, index) - 1, getPartCoord(3, index),
                                getPartCoord(0, other), getPartCoord(1, other), getPartCoord(2, other), getPartCoord(3, other))
                                && sprites[index].screenY > sprites[other].screenY) {
                            return false;
                        }
                    }
                }
            }
        }
        // target stays 0, the player, when nothing overlapped, so the tile sample is then taken
        // around the player.
        int sampleTileChecked = sampleTileChecked(target, -2 * sprites[0].facing, -12);
        if (this.stage == 22 && sampleTileChecked == 4) {
            return false;
        }
        if (hits == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the unit's relY, with no bounds check on i.
     */
    public int getUnitValue(int i) {
        return sprites[i].relY;
    }

    // 按键处理
    public void handleKey(int keyCode) {
        // Outside cheat mode every key does only the animation skip, and the method returns before
        // the cheat switch below.
        if (!cheatMode) {
            switch (keyCode) {
                default:
                    // 跳过动画
                    if (animFrame > 56 && heroExp == 5) {
                        animFrame = 54;
                        heroExp = 6;
                    }
            }
            return;
        }

        switch (keyCode) {
            case 52:
            case 142:
                if (cheatMode) {
                    stage--;
                    // Wrapping example: stepping down from 1 gives 32, and stepping down from 30
                    // goes through 29 straight to 25.
                    if (stage < 1) {
                        stage = 32;
                    } else if (stage == 29) {
                        stage = 25;
                    }
                }
                break;
            case 54:
            case 145:
                if (cheatMode) {
                    stage++;
                    if (stage > 32) {
                        stage = 1;
                    } else if (stage == 26) {
                        stage = 30;
                    }
                }
                break;
            case 48:
                if (cheatMode) {
                    // Title images are released before the animation counters are reset and state
                    // 18 is entered.
                    unloadTitleImages();
                    animFrame = 0;
                    animTimer = 0;
                    setState(18);
                }
                break;
            case 53:
            case 148: // 跳过动画
                if (animFrame > 56 && heroExp == 5) {
                    animFrame = 54;
                    heroExp = 6;
                }
                break;
            case -7777: // cheat mode
                cheatMode = !cheatMode;
                break;
        }
    }
}
