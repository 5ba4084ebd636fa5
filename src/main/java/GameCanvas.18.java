/*
 * Player movement logic for a tile-based canvas game, which always drives the sprite at index 0.
 * Each handler reads that sprite's facing, frameIndex and position. It then checks the tiles and
 * hit tests around it and issues movePlayer or moveHero calls, using 142 for facing -1, 145 for
 * facing 1, and 141 or 146 for the vertical phases. State shared between calls includes the
 * one-shot hasSave flag, the baseAnim phase that handleTileAction toggles, the gameState target
 * and trigger fields, and the paired bar arrays that reverseDirection marks when the sprite lines
 * up with a bar.
 */
import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable, Constants
{
    /**
     * Index 0 is the sprite every handler here moves; other indices are only read through
     * checkCrossing's n3.
     */
    FighterState[] sprites;
    /**
     * barX and barY hold four cell positions; barFlags[0] gates entries 0 and 1, and barFlags[1]
     * gates entries 2 and 3.
     */
    public int[] barX = null;
    public int[] barY = null;
    public int[] barFlags = null;
    /**
     * Set by reverseDirection: the entry just reached becomes 1 and its partner in the same pair
     * becomes -1.
     */
    public int[] barMarks = null;
    public int bonus = 0;
    /**
     * Phase code for handleTileAction, which switches it between 141 and 146.
     */
    int baseAnim = 141;
    /**
     * One-shot flag that lets a type-3 hero take a single step instead of two in processMoveInput,
     * after which it is cleared.
     */
    boolean hasSave = false;
    BattleEffects gameState = null;
    
    /**
     * Indexed [row][column], as in tileMap[cursorY][cursorX]; tileTypes maps each stored tile id
     * to its type code.
     */
    public int[][] tileMap;
    /**
     * Width in columns; canMoveRight multiplies it by 20 to get the relX limit.
     */
    public int mapWidth;
    public int cursorX;
    public int cursorY;
    public int[] tileTypes;
    
    /**
     * Runs up to n4 movement steps for input n, where 7 and 6 get their own move pairs and any
     * other value uses the default pair. A step can return early on a type-9 tile, and when n is 0
     * it also sets gameState.target from the tile type.
     */
    public void processMoveInput(int n) {
        int n2 = -3;
        int n3 = 0;
        int n4;
        // Step count: for n 7, type 3 gets 1 and others get 2; for n 6, type 3 gets 1 only while
        // hasSave is set (consuming it), else 2, and others get 3.
        if (n == 7) {
            n4 = ((this.getHeroType() == 3) ? 1 : 2);
        }
        else if (n == 6) {
            if (this.getHeroType() == 3) {
                if (this.hasSave) {
                    n4 = 1;
                    this.hasSave = false;
                }
                else {
                    n4 = 2;
                }
            }
            else {
                n4 = 3;
            }
        }
        else if (this.getHeroType() == 3) {
            if (this.hasSave) {
                n4 = 1;
                // For inputs other than 6 and 7, hasSave is consumed only once the hero frame has
                // advanced past 0, so a step taken at frame 0 leaves it set.
                if (this.getHeroFrame() > 0) {
                    this.hasSave = false;
                }
            }
            else {
                n4 = 2;
            }
        }
        else {
            n4 = 3;
        }
        for (int i = 0; i < n4; ++i) {
            int chooseMove;
            // Positive chooseMove takes a 142 step, zero does nothing this pass, and negative
            // tries the probe branch below.
            if ((chooseMove = this.chooseMove()) >= 0) {
                if (chooseMove > 0) {
                    this.movePlayer(142, 1);
                    // The hero move is taken only when nothing is hit at row 0 and the sampled
                    // tile is type 1 or 2; a type-3 hero first takes one extra 142 step.
                    if (!this.isHitAtRow(0) && (this.sampleTile(0, 0, 0) == 1 || this.sampleTile(0, 0, 0) == 2)) {
                        if (n == 7) {
                            if (this.getHeroType() == 3) {
                                this.movePlayer(142, 1);
                            }
                            this.moveHero(20, 21);
                        }
                        else if (n == 6) {
                            if (this.getHeroType() == 3) {
                                this.movePlayer(142, 1);
                            }
                            this.moveHero(8, 9);
                        }
                        else {
                            if (this.getHeroType() == 3) {
                                this.movePlayer(142, 1);
                            }
                            this.moveHero(26, 27);
                        }
                    }
                }
            }
            else {
                // n2 is -3, so the test becomes relX + 15 >= 0; for example relX -20 gives -5 and
                // skips the probe.
                if (this.canMoveLeft(0, n2)) {
                    final int probeMove;
                    // Probe results 1, 4 and 5 stop the step, and only a type-5 hero then reacts,
                    // with moveHero(0, 1).
                    if ((probeMove = this.probeMove(0, n2, 0)) != 1 && probeMove != 5 && probeMove != 4) {
                        if (this.sampleTile(0, 0, 0) == 2) {
                            if (!this.isHitAtRow(0)) {
                                if (n == 7) {
                                    // Input 7 takes two 142 steps here, while the other inputs
                                    // take one.
                                    this.movePlayer(142, 2);
                                    this.moveHero(20, 21);
                                }
                                else if (n == 6) {
                                    this.movePlayer(142, 1);
                                    this.moveHero(8, 9);
                                }
                                else {
                                    this.movePlayer(142, 1);
                                    this.moveHero(26, 27);
                                }
                            }
                            else {
                                this.movePlayer(142, 1);
                            }
                        }
                        else {
                            this.movePlayer(142, 1);
                        }
                    }
                    else if (this.getHeroType() == 5) {
                        this.moveHero(0, 1);
                    }
                }
                else if (this.getHeroType() == 5) {
                    this.moveHero(0, 1);
                }
                // 65535 marks a cell without a tile
                if (n == 0) {
                    // n3 is always 0 here, so both lookups read the tile at offset 0.
                    if (this.getTileAt(n3) != 65535) {
                        switch (this.tileTypes[this.getTileAt(n3)]) {
                            case 46: {
                                if (this.gameState.mode == 4) {
                                    this.setTarget(3);
                                    break;
                                }
                                break;
                            }
                            // Type 9 always ends the whole method, and switches to state 7 only
                            // when isStageComplete(14) holds.
                            case 9: {
                                if (this.isStageComplete(14)) {
                                    this.setState(7);
                                    return;
                                }
                                return;
                            }
                            case 4: {
                                // If the gate cannot open, the method returns and the remaining
                                // steps are dropped; otherwise the target becomes 2.
                                if (this.canOpenGate()) {
                                    this.setTarget(2);
                                    break;
                                }
                                return;
                            }
                            case 3: {
                                if (this.isTouchingType(11) && this.gameState.mode == 4) {
                                    this.setTarget(3);
                                    break;
                                }
                                break;
                            }
                            case 33: {
                                this.setTarget(3);
                                break;
                            }
                            default: {
                                // Any other tile type clears the target, so a target set on an
                                // earlier step is not kept once the hero reaches an unrelated
                                // tile.
                                this.gameState.target = 0;
                                break;
                            }
                        }
                    }
                }
                else if (this.getTileAt(n3) != 65535) {
                    switch (this.tileTypes[this.getTileAt(n3)]) {
                        case 9: {
                            if (this.isStageComplete(14)) {
                                this.setState(7);
                                return;
                            }
                            return;
                        }
                        default: {
                            // For non-zero input only type 9 matters; every other tile goes
                            // straight to the next step.
                            continue;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Takes one step in the facing direction, but only when the cell 3 units ahead is not solid
     * and the path scan reports 0 or 8.
     */
    public void tryStartMove() {
        if (this.sprites[0].facing == -1) {
            final int scanPath = this.scanPath(0, -3, 0);
            if (!this.isSolidAt(-3, 0, 0) && (scanPath == 0 || scanPath == 8)) {
                this.movePlayer(142, 1);
            }
        }
        else {
            final int scanPath2 = this.scanPath(0, 3, 0);
            if (!this.isSolidAt(3, 0, 0) && (scanPath2 == 0 || scanPath2 == 8)) {
                this.movePlayer(145, 1);
            }
        }
    }
    
    /**
     * n picks the moveHero pairs: 0 gives 26/27 and 28/29, any other value gives 8/9 and 10/11.
     */
    public void handleIdleTurn(final int n) {
        int n2 = 8;
        int n3 = 10;
        if (n == 0) {
            n2 = 26;
            n3 = 28;
        }
        if (this.gameState.triggerTile == 33) {
            // With trigger 33, the first pair is used when nothing is hit and relY < 110; failing
            // that the second pair is used if a target is found. Either move clears the trigger,
            // and otherwise a 141 move of 4 is made with the trigger kept for the next call.
            if (!this.isHitAtRow(0) && this.sprites[0].relY < 110) {
                this.moveHero(n2, n2 + 1);
                this.gameState.triggerTile = 0;
            }
            else if (this.findTarget(0) == 1) {
                this.moveHero(n3, n3 + 1);
                this.gameState.triggerTile = 0;
            }
            else {
                this.movePlayer(141, 4);
            }
        }
        else if (this.scanPath(0, 0, 0) != 0 && this.scanPath(0, 0, 0) < 8) {
            if (this.findTarget(0) == 1) {
                this.moveHero(n3, n3 + 1);
            }
            else {
                this.movePlayer(146, 2);
            }
        }
        else {
            this.moveHero(n3, n3 + 1);
        }
    }
    
    public void updateDirection() {
        int n = 145;
        // Direction code: 145 for facing 1, 142 for facing -1.
        if (this.sprites[0].facing == -1) {
            n = 142;
        }
        // Frame 6 gives one step, frame 4 gives two, and every other frame gives none.
        if (this.sprites[0].frameIndex == 6) {
            this.movePlayer(n, 1);
        }
        else if (this.sprites[0].frameIndex == 4) {
            this.movePlayer(n, 2);
        }
        else if (this.sprites[0].frameIndex == 1) {}
    }
    
    public void advanceOneTile() {
        int n = 145;
        if (this.sprites[0].facing == -1) {
            n = 142;
        }
        // Frame 1 makes a 141 move of 4 and lowers both screenY and relY by 20, which keeps the
        // two coordinates in step; frames 2 to 5 take one step in the facing direction.
        if (this.sprites[0].frameIndex == 1) {
            this.movePlayer(141, 4);
            final FighterState fighterState = this.sprites[0];
            fighterState.screenY += 20;
            final FighterState fighterState2 = this.sprites[0];
            fighterState2.relY += 20;
        }
        else if (this.sprites[0].frameIndex >= 2 && this.sprites[0].frameIndex <= 5) {
            this.movePlayer(n, 1);
            if (this.sprites[0].frameIndex == 2) {}
        }
    }
    
    /**
     * Frame windows depend on n: for n 0, frames 1 and 2 drop by 20 and frames 3 to 6 step
     * forward; otherwise frames 2 and 3 drop and frames 5 to 7 step, so frame 4 does nothing.
     */
    public void stepForward(final int n) {
        int n2 = 2;
        int n3 = 5;
        int n4 = 7;
        if (n == 0) {
            n2 = 1;
            n3 = 3;
            n4 = 6;
        }
        int n5 = 145;
        if (this.sprites[0].facing == -1) {
            n5 = 142;
        }
        if (this.sprites[0].frameIndex == n2 + 1 || this.sprites[0].frameIndex == n2) {
            this.movePlayer(141, 4);
            final FighterState fighterState = this.sprites[0];
            fighterState.screenY += 20;
            final FighterState fighterState2 = this.sprites[0];
            fighterState2.relY += 20;
            if (this.sprites[0].frameIndex == 2) {}
        }
        else if (this.sprites[0].frameIndex >= n3 && this.sprites[0].frameIndex <= n4) {
            this.movePlayer(n5, 1);
        }
    }
    
    /**
     * Two-phase tile handler keyed on baseAnim. In phase 141, a type-1 tile at the cursor ends the
     * action, a block above switches to 146, and otherwise it moves one unit. In phase 146, a
     * type-2 tile ends the action, a hit at row 0 switches back to 141, and otherwise it moves.
     */
    public void handleTileAction(final int n) {
        if (this.baseAnim == 141) {
            // The 65535 test comes first so an empty cell never indexes tileTypes.
            if (this.tileMap[this.cursorY][this.cursorX] != 65535 && this.tileTypes[this.tileMap[this.cursorY][this.cursorX]] == 1) {
                // Ending the action depends on n: n 0 restores frames 0 and 1, and any other value
                // clears frames from 28 and resumes the stance.
                if (n == 0) {
                    this.sprites[0].restoreFrames(0, 1);
                }
                else {
                    this.sprites[0].clearFrames(28, 3);
                    this.sprites[0].resumeStance();
                }
                this.movePlayer(141, 2);
                this.resetCounters();
            }
            else if (this.isBlockedAbove()) {
                if (n == 0) {
                    this.moveHero(48, 48);
                }
                else {
                    this.moveHero(30, 30);
                }
                // The hero move pair is also chosen by n: 48/48 for n 0 and 30/30 otherwise.
                this.baseAnim = 146;
            }
            else {
                this.movePlayer(141, 1);
            }
        }
        else if (this.tileMap[this.cursorY][this.cursorX] != 65535 && this.tileTypes[this.tileMap[this.cursorY][this.cursorX]] == 2) {
            if (n == 0) {
                this.sprites[0].restoreFrames(0, 1);
            }
            else {
                this.sprites[0].clearFrames(28, 3);
                this.sprites[0].resumeStance();
            }
            // Finishing on a type-2 tile leaves baseAnim at 146; only the row-0 hit branch returns
            // it to 141.
            this.movePlayer(146, 1);
            this.resetCounters();
        }
        else if (this.isHitAtRow(0)) {
            if (n == 0) {
                this.moveHero(48, 48);
            }
            else {
                this.moveHero(30, 30);
            }
            this.baseAnim = 141;
        }
        else {
            this.movePlayer(146, 1);
        }
    }
    
    /**
     * The action codes are 3, 4 and 5, or 25, 26 and 27 for character type 6. A hit at row -10
     * turns the sprite around: facing -1 gets actionState n, and facing 1 gets n - 1. Without a
     * hit, the sprite steps on instead.
     */
    public void reverseDirection() {
        int n = 3;
        int n2 = 4;
        int n3 = 5;
        if (this.sprites[0].characterType == 6) {
            n = 25;
            n2 = 26;
            n3 = 27;
        }
        // cell position is taken before any movement below
        final int col = this.toCol(this.sprites[0].relX);
        final int row = this.toRow(this.sprites[0].relY);
        if (this.sprites[0].facing == 1) {
            if (this.isHitAtRow(-10)) {
                this.sprites[0].facing = -1;
                this.sprites[0].actionState = n;
            }
            else {
                this.movePlayer(145, 1);
            }
            // Facing 1 checks the odd bar entries (1 and 3) and facing -1 checks the even ones; a
            // match needs the column equal to barX and the row equal to barY + 4, then takes an
            // extra step and marks the pair.
            if (this.barFlags[0] == 3 && col == this.barX[1] && row == this.barY[1] + 4) {
                this.movePlayer(145, 1);
                this.moveHero(n2, n3);
                this.barMarks[1] = 1;
                this.barMarks[0] = -1;
            }
            if (this.barFlags[1] == 3 && col == this.barX[3] && row == this.barY[3] + 4) {
                this.movePlayer(145, 1);
                this.moveHero(n2, n3);
                this.barMarks[3] = 1;
                this.barMarks[2] = -1;
            }
        }
        else {
            if (this.isHitAtRow(-10)) {
                this.sprites[0].facing = 1;
                this.sprites[0].actionState = n - 1;
            }
            else {
                this.movePlayer(142, 1);
            }
            if (this.barFlags[0] == 3 && col == this.barX[0] && row == this.barY[0] + 4) {
                this.movePlayer(142, 1);
                this.moveHero(n2, n3);
                this.barMarks[0] = 1;
                this.barMarks[1] = -1;
            }
            if (this.barFlags[1] == 3 && col == this.barX[2] && row == this.barY[2] + 4) {
                this.movePlayer(142, 1);
                this.moveHero(n2, n3);
                this.barMarks[2] = 1;
                this.barMarks[3] = -1;
            }
        }
    }
    
    /**
     * n is a pixel margin, n2 the action and n3 the other sprite. Once the player has passed the
     * other sprite by more than n in its facing direction, both are set non-airborne; otherwise
     * the action repeats. For example, with n 10 and the other sprite at 100, facing 1: 111
     * clears, and 110 performs the action.
     */
    public void checkCrossing(final int n, final int n2, final int n3) {
        if (this.sprites[0].facing == 1) {
            if (this.sprites[0].screenX > this.sprites[n3].screenX + n) {
                final FighterState fighterState = this.sprites[0];
                final FighterState fighterState2 = this.sprites[n3];
                final boolean b = false;
                fighterState2.airborne = b;
                fighterState.airborne = b;
            }
            else {
                this.performAction(n3, n2, false);
            }
        }
        else if (this.sprites[0].screenX < this.sprites[n3].screenX - n) {
            final FighterState fighterState3 = this.sprites[0];
            final FighterState fighterState4 = this.sprites[n3];
            final boolean b2 = false;
            fighterState4.airborne = b2;
            fighterState3.airborne = b2;
        }
        else {
            this.performAction(n3, n2, false);
        }
    }
    
    /**
     * Allows a move of n2 units of 5 if it stays below mapWidth * 20; for example, mapWidth 12
     * gives 240, and relX 230 with n2 2 reaches 240 and fails.
     */
    public boolean canMoveRight(final int n, final int n2) {
        if (this.sprites[n].relX + 5 * n2 < this.mapWidth * 20) {
            return true;
        }
        return false;
    }
    
    /**
     * Allows the move while relX - 5 * n2 stays at or above 0; a negative n2 adds to relX, so -3
     * checks relX + 15.
     */
    public boolean canMoveLeft(final int n, final int n2) {
        if (this.sprites[n].relX - 5 * n2 >= 0) {
            return true;
        }
        return false;
    }
}
