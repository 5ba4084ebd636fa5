/*
 * Collision queries and key input for a canvas game in which slot 0 of sprites is the hero and
 * slots 1 and up are other actors. Most queries build a probe rectangle, either from a sprite's
 * screen position or from its getPartCoord box, and test it against each actor that isInactive
 * lets through, usually only actors with moveId 8 or more, using DataUtil.rectsOverlap or
 * DataUtil.collisionSide. chooseMove turns hero contacts into a result code through
 * setMoveIfUnset. The sweep methods step probes in 5-pixel units. keyPressed fills a one-slot
 * keyCode buffer that stays full until something puts -99 back.
 */
import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable, Constants {

    /**
     * -99 marks an empty key slot; keyPressed only stores a new code while the slot holds -99, so
     * whatever consumes the key must reset it to -99.
     */
    public int keyCode = -99;
    /**
     * Gates input: keyPressed accepts keys only at 0 or 20, or at 13 for hero types 2 and 3 on
     * frame 4. isHitAtRow also shifts its probe when this is 14.
     */
    public int delayTimer = 0;
    public int screenWidth;
    /**
     * Scaled by 20 in chooseMove, where the hero's relX must stay below columns * 20 before a
     * forward result is set.
     */
    public int columns;
    public int stage = 1;            // current stage
    public int phase;          // current stage phase / level state
    /**
     * Counts qualifying contacts in chooseMove; it is reset to 0 only when the attack fires.
     */
    int pressCount = 0;
    /**
     * When true, both key handlers return at once.
     */
    boolean levelDone = false;
    /**
     * Written only by chooseMove and setMoveIfUnset; -1 means nothing has been chosen yet in the
     * current pass.
     */
    int moveResult = -1;
    /**
     * Slot 0 is the hero. Actor loops start at 1 unless the hero itself may be a candidate.
     */
    FighterState[] sprites;


    public boolean heroDead;
    /**
     * Zero means the actor takes part in collisions; isInactive treats any other value as out,
     * while extendChain skips only 2.
     */
    int[] actorFlags;
    public int textId = 14;
    public int attackBonus;
    public int bossMaxHp;
    /**
     * Holds actor indices and must be allocated before extendChain runs, since it reads chain[i]
     * and may write chain[i + 1].
     */
    int[] chain = null;

    /**
     * Looks for an on-screen actor with moveId 8 or 9 whose box overlaps the box of chain[i] and
     * that sits lower on screen (greater screenY), and stores it as chain[i + 1]. chain[i] never
     * links to itself, because its screenY cannot be less than its own. Returns false and leaves
     * the array unchanged when no actor qualifies.
     */
    public boolean extendChain(int i) {
        int chainActor = chain[i];
        for (int group = 1; group < sprites.length; group++) {
            if (actorFlags[group] != 2 && sprites[group].screenX >= -30 && sprites[group].screenX - 30 <= screenWidth) {
                if (sprites[group].moveId >= 8 && sprites[group].moveId < 10 && DataUtil.rectsOverlap(getPartCoord(0, chainActor), getPartCoord(1, chainActor), getPartCoord(2, chainActor), getPartCoord(3, chainActor), getPartCoord(0, group), getPartCoord(1, group), getPartCoord(2, group), getPartCoord(3, group))) {
                    for (int j = 0; j < i; j++) {
                        if (group == chain[j]) {
                        }
                    }
                    if (sprites[chain[i]].screenY < sprites[group].screenY) {
                        chain[i + 1] = group;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Casts a 2-pixel-wide vertical strip through sprite i, spanning its current frame's yOffset
     * to height and shifted 5 pixels right for hero type 5. It returns the collisionSide result
     * for the first active actor other than i, with moveId 8 or more, that the strip touches. On a
     * hit that actor's index also goes into sprites[i].comboCount. With no hit the last negative
     * result comes back, or -1 if no actor was tested.
     */
    public int findTarget(int i) {
        int bias = 0;
        if (getHeroType() == 5) {
            bias = 5;
        }
        int result = -1;
        int b2 = -1;
        for (int actor = 1; actor < sprites.length; actor++) {
            if (!isInactive(actor) && sprites[actor].moveId >= 8 && actor != i) {
                b2 = DataUtil.collisionSide(sprites[i].screenX - 1 + bias, sprites[i].screenY + sprites[i].frames[sprites[i].actionState].yOffsets[sprites[i].frameIndex], sprites[i].screenX + 1 + bias, sprites[i].screenY + sprites[i].frames[sprites[i].actionState].heights[sprites[i].frameIndex], getPartCoord(0, actor), getPartCoord(1, actor), getPartCoord(2, actor), getPartCoord(3, actor));
                if (b2 >= 0) {
                    int attackerId = actor;
                    // Remember which actor was hit
                    sprites[i].comboCount = actor;
                    return b2;
                }
            }
        }
        return b2;
    }

    /**
     * The first value written in a chooseMove pass wins, and later calls are ignored until
     * chooseMove resets moveResult to -1. The direct assignments of 0 in chooseMove bypass this
     * and then block later calls too.
     */
    public void setMoveIfUnset(int i, int n) {
        if (moveResult < 0) {
            moveResult = n;
        }
    }

    /**
     * Tests the hero's box against every active actor and returns -1 for no decision, 0 when the
     * hero was moved or handled directly, or 1 or 2 as chosen by hero type. For actors with moveId
     * 8 or more, the collisionSide code picks the branch: 1 checks room and the tile ahead in the
     * facing direction, while 3 and 2 handle contact on the side the hero faces (facing 1 and -1)
     * or fall back to a tile check.
     */
    public int chooseMove() {
        moveResult = -1;
        int n2 = -1;
        for (int i = 1; i < sprites.length; i++) {
            if (!isInactive(i)) {
                // Actors below moveId 8 count only when they share the hero's screenY; actors with
                // moveId 8 or more count at any height.
                if (sprites[i].moveId >= 8 || sprites[0].screenY == sprites[i].screenY) {
                    int n3 = DataUtil.collisionSide(getPartCoord(0, 0), getPartCoord(1, 0), getPartCoord(2, 0), getPartCoord(3, 0), getPartCoord(0, i), getPartCoord(1, i), getPartCoord(2, i), getPartCoord(3, i));
                    if (n3 >= 0) {
                        if (sprites[i].moveId < 8) {
                            if (sprites[0].characterType == 6) {
                                if (getHeroType() == 2 || getHeroType() == 3) {
                                    setMoveIfUnset(i, 1);
                                } else {
                                    setMoveIfUnset(i, 2);
                                }
                            } else if (sprites[0].screenY != sprites[i].screenY) {
                                if (getHeroType() == 2 || getHeroType() == 3) {
                                    setMoveIfUnset(i, 1);
                                } else {
                                    setMoveIfUnset(i, 2);
                                }
                            } else if (sprites[0].facing == 1) {
                                if (sprites[0].screenX < sprites[i].screenX) {
                                    moveHero(0, 1);
                                    moveResult = 0;
                                }
                            } else if (sprites[0].screenX > sprites[i].screenX) {
                                moveHero(0, 1);
                                moveResult = 0;
                            }
                        } else {
                            // On stage 31, actors with moveId 31 or 37 are stored in the hero's
                            // comboCount as soon as they touch, before side handling.
                            if (stage == 31 && (sprites[i].moveId == 31 || sprites[i].moveId == 37)) {
                                sprites[0].comboCount = i;
                            }
                            if (n3 == 1) {
                                if (sprites[0].facing == 1) {
                                    // relX + 20 < columns * 20 keeps one 20-pixel column of room
                                    // ahead; with 10 columns, relX must be below 180. A sampled
                                    // tile value of 4 at offset 3 also blocks the result.
                                    if (sprites[0].relX + 20 < columns * 20 && sampleTileAhead(i, 3, 0) != 4) {
                                        if (getHeroType() == 2) {
                                            setMoveIfUnset(i, 1);
                                        } else {
                                            setMoveIfUnset(i, 2);
                                        }
                                    }
                                } else if (sprites[0].facing == -1 && sprites[0].relX - 20 >= 0 && sampleTileAhead(i, -3, 0) != 4) {
                                    if (getHeroType() == 3) {
                                        setMoveIfUnset(i, 1);
                                    } else {
                                        setMoveIfUnset(i, 2);
                                    }
                                }
                            } else if (n3 == 3) {
                                if (sprites[0].facing == 1) {
                                    if (getHeroType() == 4) {
                                        // Hero type 4 skips attack handling and leaves comboCount
                                        // alone, but moveResult is still forced to 0 below.
                                        sprites[0].resumeStance();
                                    } else {
                                        if (sprites[0].characterType != 7) {
                                            // Only an actor exactly 4 pixels lower than the hero
                                            // is attacked. pressCount must exceed 2, so contacts
                                            // at counts 0, 1 and 2 just increment and the fourth
                                            // one fires. Actors with moveId 10, 31, 37 or 34 never
                                            // fire it.
                                            if (sprites[0].screenY + 4 == sprites[i].screenY) {
                                                // Attack only after a few contacts in a row
                                                if (pressCount > 2
                                                        && sprites[i].moveId != 10 && sprites[i].moveId != 31 && sprites[i].moveId != 37 && sprites[i].moveId != 34) {
                                                    // characterType 0 uses the moveHero pair 20, 21;
                                                    // every other type uses 28, 29.
                                                    if (sprites[0].characterType == 0) {
                                                        moveHero(20, 21);
                                                    } else {
                                                        moveHero(28, 29);
                                                    }
                                                    pressCount = 0;
                                                } else {
                                                    pressCount++;
                                                }
                                            }
                                        }
                                        // Recorded even when no attack fires, so comboCount holds
                                        // the last actor touched on this side.
                                        sprites[0].comboCount = i;
                                    }
                                    moveResult = 0;
                                } else {
                                    // Not facing 1: a sampled tile of 1, 4 or 5 at offset -3
                                    // suppresses any result; otherwise hero type 3 picks 1 and the
                                    // rest pick 2.
                                    int n4 = sampleTileAhead(i, -3, 0);
                                    if (n4 == 1 || n4 == 4 || n4 == 5) {
                                    } else {
                                        if (getHeroType() == 3) {
                                            setMoveIfUnset(i, 1);
                                        } else {
                                            setMoveIfUnset(i, 2);
                                        }
                                    }
                                }
                            } else if (n3 == 2) {
                                // Mirror of side 3 for a hero facing -1, with hero type 5 in place
                                // of 4 and the fallback tile check at offset 4 instead of -3.
                                if (sprites[0].facing == -1) {
                                    if (getHeroType() == 5) {
                                        sprites[0].resumeStance();
                                    } else {
                                        if (sprites[0].characterType != 7) {
                                            if (sprites[0].screenY + 4 == sprites[i].screenY) {
                                                // Attack only after a few contacts in a row
                                                if (pressCount > 2
                                                        && sprites[i].moveId != 10 && sprites[i].moveId != 31 && sprites[i].moveId != 37 && sprites[i].moveId != 34) {
                                                    if (sprites[0].characterType == 0) {
                                                        moveHero(20, 21);
                                                    } else {
                                                        moveHero(28, 29);
                                                    }
                                                    pressCount = 0;
                                                } else {
                                                    pressCount++;
                                                }
                                            }
                                        }
                                        sprites[0].comboCount = i;
                                    }
                                    moveResult = 0;
                                } else {
                                    int n5 = sampleTileAhead(i, 4, 0);
                                    if (n5 == 1 || n5 == 4 || n5 == 5) {
                                    } else {
                                        if (getHeroType() == 2) {
                                            setMoveIfUnset(i, 1);
                                        } else {
                                            setMoveIfUnset(i, 2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return moveResult;
    }

    /**
     * Probes a 5-by-5 pixel cell offset from the hero by scx and scy cells; scx = 1, scy = 0 tests
     * (x + 5, y) to (x + 9, y + 4). Only unflagged, on-screen actors with moveId 8 or more count,
     * and the screen check repeats isInactive's bounds inline.
     */
    public boolean isCellBlocked(int scx, int scy) {
        for (int actor = 1; actor < sprites.length; actor++) {
            if (actorFlags[actor] == 0) {
                if (sprites[actor].screenX >= -30 && sprites[actor].screenX - 30 <= screenWidth) {
                    if (sprites[actor].moveId >= 8 && DataUtil.rectsOverlap(sprites[0].screenX + 5 * scx, sprites[0].screenY + 5 * scy, sprites[0].screenX + 5 * scx + 4, sprites[0].screenY + 5 * scy + 4, getPartCoord(0, actor), getPartCoord(1, actor), getPartCoord(2, actor), getPartCoord(3, actor))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same 5-pixel cell probe as isCellBlocked, but offset from actor x instead of the hero; x is
     * never tested against itself.
     */
    public boolean isBlockedFrom(int scx, int scy, int x) {

        int n = scx;
        for (int i = 1; i < sprites.length; i++) {
            if (actorFlags[i] == 0) {
                if (sprites[i].screenX >= -30 && sprites[i].screenX - 30 <= screenWidth) {
                    if (sprites[i].moveId >= 8 && i != x && DataUtil.rectsOverlap(sprites[x].screenX + 5 * n, sprites[x].screenY + 5 * scy, sprites[x].screenX + 5 * n + 4, sprites[x].screenY + 5 * scy + 4, getPartCoord(0, i), getPartCoord(1, i), getPartCoord(2, i), getPartCoord(3, i))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * An actor is out when flagged, or when it is more than 30 pixels beyond either screen edge.
     * With screenWidth 176, screenX from -30 to 206 is in and 207 is out.
     */
    public boolean isInactive(int a) {
        return actorFlags[a] != 0 || sprites[a].screenX < -30 || sprites[a].screenX - 30 > screenWidth;
    }

    /**
     * The first argument counts horizontal cells and the second vertical ones. Actor x's cell is
     * swept through every horizontal step between 0 and scy inclusive, and true is returned at the
     * first overlap with another active actor of moveId 8 or more. For scy = -2 the steps are -2,
     * -1, 0.
     */
    public boolean isCollidingAt(int scy, int scx, int x) {
        int n = 0;

        int n2 = scy;
        if (scy <= 0) {
            n = scy;
            n2 = 0;
        }
        for (int i = n; i <= n2; i++) {
            for (int a = 1; a < sprites.length; a++) {
                if (!isInactive(a) && sprites[a].moveId >= 8 && a != x) {
                    if (DataUtil.rectsOverlap(sprites[x].screenX + 5 * i, sprites[x].screenY + 5 * scx, sprites[x].screenX + 5 * i + 4, sprites[x].screenY + 5 * scx + 4, getPartCoord(0, a), getPartCoord(1, a), getPartCoord(2, a), getPartCoord(3, a))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds a 4-pixel-wide probe at the front of sprite n2's current frame, spanning its yOffset
     * to height. The front follows the hero's facing rather than n2's: at -1 it starts 6 pixels
     * past xOffset, otherwise at screenX + widths - 10. Only active actors with moveId 8 or more
     * that are lower on screen than n2 are tested. The first collisionSide result of 0 or more is
     * returned, else -1; qty and piece play no part.
     */
    public int findPieceAhead(int qty, int piece, int n2) {
        int h = sprites[n2].screenX + sprites[n2].frames[sprites[n2].actionState].widths[sprites[n2].frameIndex] - 10;
        int w = sprites[n2].screenY + sprites[n2].frames[sprites[n2].actionState].yOffsets[sprites[n2].frameIndex];
        int h2 = h + 4;
        int w2 = sprites[n2].screenY + sprites[n2].frames[sprites[n2].actionState].heights[sprites[n2].frameIndex];
        if (sprites[0].facing == -1) {
            h = sprites[n2].screenX + sprites[n2].frames[sprites[n2].actionState].xOffsets[sprites[n2].frameIndex] + 6;
            w = sprites[n2].screenY + sprites[n2].frames[sprites[n2].actionState].yOffsets[sprites[n2].frameIndex];
            h2 = h + 4;
            w2 = sprites[n2].screenY + sprites[n2].frames[sprites[n2].actionState].heights[sprites[n2].frameIndex];
        }
        int n3 = -1;
        for (int i = 1; i < sprites.length; i++) {
            if (!isInactive(i) && sprites[i].moveId >= 8 && i != n2 && sprites[n2].screenY < sprites[i].screenY) {
                n3 = DataUtil.collisionSide(h, w, h2, w2, getPartCoord(0, i), getPartCoord(1, i), getPartCoord(2, i), getPartCoord(3, i));
                if (n3 >= 0) {
                    return n3;
                }
            }
        }
        return -1;
    }

    /**
     * Shifts n2's getPartCoord box by i * 5 horizontally, for i between 0 and qty inclusive, and
     * by piece * 5 vertically. It tests against every active actor from slot 1 that lies on the
     * side of the hero qty points to: right when qty > 0, left otherwise. No moveId filter applies
     * here, unlike the other sweeps.
     */
    public boolean isPathBlocked(int qty, int piece, int n2) {
        int n = 0;

        int n3 = qty;
        if (qty <= 0) {
            n = qty;
            n3 = 0;
        }
        for (int i = n; i <= n3; i++) {
            for (int a = 1; a < sprites.length; a++) {
                if (!isInactive(a) && (qty > 0 ? sprites[0].screenX < sprites[a].screenX : sprites[0].screenX > sprites[a].screenX)) {
                    if (DataUtil.rectsOverlap(getPartCoord(0, n2) + i * 5, getPartCoord(1, n2) + piece * 5, getPartCoord(2, n2) + i * 5, getPartCoord(3, n2) + piece * 5, getPartCoord(0, a), getPartCoord(1, a), getPartCoord(2, a), getPartCoord(3, a))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same sweep as isPathBlocked, but it returns the first overlapping step, or qty when the
     * whole range is free. Steps run from the low end: for qty = 3 the order is 0..3 and the
     * nearest hit wins, while for qty = -3 it is -3..0 and the farthest hit wins. Direction is
     * judged from n2, not the hero.
     */
    public int findFreeStep(int qty, int piece, int n2) {
        int n = 0;
        int n3 = qty;
        if (qty <= 0) {
            n = qty;
            n3 = 0;
        }
        for (int i = n; i <= n3; i++) {
            for (int a = 0; a < sprites.length; a++) {
                // When the hero is the mover, actors with moveId 10 are passed over.
                if (!isInactive(a) && (n2 != 0 || sprites[a].moveId != 10)) {
                    if (qty > 0 ? sprites[n2].screenX < sprites[a].screenX : sprites[n2].screenX > sprites[a].screenX) {
                        // Candidates are the hero (a = 0) or actors with moveId 8 or more. Beyond
                        // that, a candidate needs moveId 34, 11 or below 8, or must sit exactly 4
                        // pixels below n2.
                        if (a != n2 && (a == 0 || sprites[a].moveId >= 8) && (sprites[a].moveId == 34 || sprites[a].moveId == 11 || sprites[a].moveId < 8 || sprites[n2].screenY + 4 == sprites[a].screenY)) {
                            if (DataUtil.rectsOverlap(getPartCoord(0, n2) + i * 5, getPartCoord(1, n2) + piece * 5, getPartCoord(2, n2) + i * 5, getPartCoord(3, n2) + piece * 5, getPartCoord(0, a), getPartCoord(1, a), getPartCoord(2, a), getPartCoord(3, a))) {
                                return i;
                            }
                        }
                    }
                }
            }
        }
        return qty;
    }

    /**
     * Boolean form of findFreeStep's test with a longer reach ahead: an actor with moveId 31
     * counts as ahead up to 20 pixels further back, and moveId 37 up to 10. With qty > 0 and a
     * moveId 31 actor at screenX 100, it qualifies while n2's screenX is below 120.
     */
    public boolean isThreatened(int qty, int piece, int n2) {
        int n = 0;

        int n3 = qty;
        if (qty <= 0) {
            n = qty;
            n3 = 0;
        }
        for (int i = n; i <= n3; i++) {
            for (int a = 0; a < sprites.length; a++) {
                if (!isInactive(a) && (n2 != 0 || sprites[a].moveId != 10)) {
                    int pieces = 0;
                    if (sprites[a].moveId == 31) {
                        pieces = 20;
                    } else if (sprites[a].moveId == 37) {
                        pieces = 10;
                    }
                    if (qty > 0 ? sprites[n2].screenX < sprites[a].screenX + pieces : sprites[n2].screenX > sprites[a].screenX - pieces) {
                        if (a != n2 && (a == 0 || sprites[a].moveId >= 8) && (sprites[a].moveId == 34 || sprites[a].moveId == 11 || sprites[a].moveId < 8 || sprites[n2].screenY + 4 == sprites[a].screenY)) {
                            if (DataUtil.rectsOverlap(getPartCoord(0, n2) + i * 5, getPartCoord(1, n2) + piece * 5, getPartCoord(2, n2) + i * 5, getPartCoord(3, n2) + piece * 5, getPartCoord(0, a), getPartCoord(1, a), getPartCoord(2, a), getPartCoord(3, a))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first sweep step at which n2's shifted box meets another active actor with
     * moveId 8 or more, the hero included. With no hit, both branches at the end return qty, since
     * n equals qty whenever qty <= 0.
     */
    public int findCollisionOffset(int qty, int piece, int n2) {
        int n = 0;

        int n3 = qty;
        if (qty <= 0) {
            n = qty;
            n3 = 0;
        }
        for (int i = n; i <= n3; i++) {
            for (int a = 0; a < sprites.length; a++) {
                if (!isInactive(a) && a != n2 && sprites[a].moveId >= 8) {
                    if (DataUtil.rectsOverlap(getPartCoord(0, n2) + i * 5, getPartCoord(1, n2) + piece * 5, getPartCoord(2, n2) + i * 5, getPartCoord(3, n2) + piece * 5, getPartCoord(0, a), getPartCoord(1, a), getPartCoord(2, a), getPartCoord(3, a))) {
                        return i;
                    }
                }
            }
        }
        if (qty > 0) {
            return qty;
        }
        return n;
    }

    /**
     * Tests a single pixel at the hero's position moved vertically by qty. It is also moved
     * forward by 10 for characterType 0 while delayTimer is 14, or by 15 for characterType 6 with
     * hero type 24 or 25, with the sign following facing. True when any active actor with moveId 8
     * or more contains that pixel.
     */
    public boolean isHitAtRow(int qty) {
        for (int i = 1; i < sprites.length; i++) {
            if (!isInactive(i) && sprites[i].moveId >= 8) {
                int n = 0;
                if (sprites[0].characterType == 0) {
                    if (delayTimer == 14) {
                        if (sprites[0].facing == -1) {
                            n = -10;
                        } else {
                            n = 10;
                        }
                    }
                } else if (sprites[0].characterType == 6 && (getHeroType() == 24 || getHeroType() == 25)) {
                    if (sprites[0].facing == -1) {
                        n = -15;
                    } else {
                        n = 15;
                    }
                }
                if (DataUtil.rectsOverlap(sprites[0].screenX + n, sprites[0].screenY + qty, sprites[0].screenX + 1 + n, sprites[0].screenY + qty + 1, getPartCoord(0, i), getPartCoord(1, i), getPartCoord(2, i), getPartCoord(3, i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Single-pixel probe 40 pixels above the hero's screenY, tested only against active actors
     * with moveId 8 or more.
     */
    public boolean isBlockedAbove() {
        for (int i = 1; i < sprites.length; i++) {
            if (!isInactive(i)) {
                if (sprites[i].moveId >= 8) {
                    if (DataUtil.rectsOverlap(sprites[0].screenX, sprites[0].screenY - 40, sprites[0].screenX + 1, sprites[0].screenY - 40 + 1, getPartCoord(0, i), getPartCoord(1, i), getPartCoord(2, i), getPartCoord(3, i))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same 5-pixel cell probe as isBlockedFrom, but it matches only active actors with moveId
     * below 8, the class the other probes skip.
     */
    public boolean isWallHit(int scx, int scy, int x) {
        for (int i = 1; i < sprites.length; i++) {
            if (!isInactive(i)) {
                if (sprites[i].moveId < 8) {
                    if (DataUtil.rectsOverlap(sprites[x].screenX + 5 * scx, sprites[x].screenY + 5 * scy, sprites[x].screenX + 5 * scx + 4, sprites[x].screenY + 5 * scy + 4, getPartCoord(0, i), getPartCoord(1, i), getPartCoord(2, i), getPartCoord(3, i))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Keeps at most one pending key. Presses are dropped while levelDone is set, while delayTimer
     * is outside its accepting values, or while keyCode still holds an unconsumed key.
     */
    protected void keyPressed(int keyCode) {
        if (levelDone) return;
        if (delayTimer == 20 || delayTimer == 0 || (delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3) && sprites[0].frameIndex == 4)) {
            if (this.keyCode != -99) return;
            // Map the soft direction and fire keys to internal codes
            switch (keyCode) {
                case -1:
                    this.keyCode = 141;
                    break;
                case -2:
                    this.keyCode = 146;
                    break;
                case -3:
                    this.keyCode = 142;
                    break;
                case -4:
                    this.keyCode = 145;
                    break;
                case -5:
                    this.keyCode = 148;
                    break;
                default:
                    this.keyCode = keyCode;
                    break;
            }
            // In stage 28, phase 6, with textId 123 and hero characterType 0, any key other than
            // 42 is consumed at once: the slot is emptied, setState(11) runs and bossMaxHp becomes
            // 30.
            if (stage == 28 && textId == 123 && this.keyCode != 42 && sprites[0].characterType == 0 && phase == 6) {
                this.keyCode = -99;
                setState(11);
                bossMaxHp = 30;
            }
        }
    }

    // Flags that a key was released.
    protected void keyReleased(int i) {
        if (levelDone) return;
        // The released code is not examined, so every release sets heroDead.
        heroDead = true;
    }

    /**
     * For heroes other than characterType 0, codes 8 to 15 shift down by 2 to become 6 to 13,
     * codes 2 to 5 pass through, and every other code becomes -1. For example, 10 becomes 8 and 7
     * becomes -1. characterType 0 returns every code untouched.
     */
    public int warp(int key) {
        if (sprites[0].characterType == 0) {
            return key;
        }
        switch (key) {
            case '\b':
            case 9:
            case '\n':
            case 11:
            case '\f':
            case '\r':
            case 14:
            case 15:
                key -= 2;
                break;
            default:
                switch (key) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        break;
                    default:
                        key = -1;
                        break;
                }
        }
        return key;
    }

    /**
     * Picks one of four values by sprite a's moveId 1 to 4 (b, a2, a3, a4 in that order) and
     * returns key for any other moveId.
     */
    public int selectByType(int a, int b, int a2, int a3, int a4, int key) {
        if (sprites[a].moveId == 1) {
            return b;
        }
        if (sprites[a].moveId == 2) {
            return a2;
        }
        if (sprites[a].moveId == 3) {
            return a3;
        }
        if (sprites[a].moveId == 4) {
            return a4;
        }
        return key;
    }

    /**
     * The hero's hitStunFrames acts as a threshold against a draw from DataUtil.randomRange(1,
     * 101). When it is larger, blockStunFrames is added to attackBonus and lastAction is reset to
     * 0, so a larger hitStunFrames passes more often.
     */
    public void rollBonus() {
        if (sprites[0].hitStunFrames > DataUtil.randomRange(1, 101)) {
            attackBonus += sprites[0].blockStunFrames;
            sprites[0].lastAction = 0;
        }
    }
}
