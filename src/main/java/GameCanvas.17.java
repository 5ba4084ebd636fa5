/*
 * Holds the turn, movement and collision rules of a tile-based side-scroller on a MIDP Canvas,
 * with sprites[0] as the hero, later indices as enemies and actorFlags as their parallel live
 * flags. Hit boxes come from getPartCoord's per-frame offset tables, and the step-limit methods
 * test them, or 20 px tile cells, to count how many 5 or 10 px steps a move may take.
 * performTurnAction runs one hero turn and then reacts to the tile under or ahead of the hero.
 * startupFrames works as hit points: the damage methods subtract from it and set actorFlags to 1
 * at zero, while currentScore scales enemy strength.
 */
import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable, Constants {
    public int screenWidth;
    /**
     * Tile values indexed [row][column]; getTileAt reads it at the hero's cell, and the result is
     * mapped through tileTypes.
     */
    public int[][] tileMap;
    /**
     * Sub-tiles indexed [row][column][sub-index]; getMaxVerticalStep treats the values 0 and 8 as
     * passable and any other value as blocking.
     */
    public int[][][] layerTiles;
    /**
     * Horizontal offset between screen and map space: initSprites sets relX = screenX - cameraX,
     * and moveSprite changes both by the same amount, so the offset holds.
     */
    public int cameraX;
    /**
     * Vertical counterpart of cameraX; initSprites sets relY = screenY - baseY2.
     */
    public int baseY2;
    /**
     * Map size in tiles; the code multiplies it by 20 to compare with pixel coordinates, so a
     * width of 40 gives an 800 px edge.
     */
    public int mapWidth;
    public int mapHeight;
    /**
     * Maps a raw tile value from tileMap to the event type switched on in handleTileEvent and
     * performTurnAction.
     */
    public int[] tileTypes;
    /**
     * Last command recorded by setHeroCommand; -99 means none has been recorded yet, the same
     * marker initSprites writes into pendingAction.
     */
    int currentKey = -99;
    /**
     * Index 0 is the hero throughout this code; collision and spawn loops start at 1 so that they
     * cover only the other actors.
     */
    FighterState[] sprites;
    /**
     * Parallel to sprites: 0 means the actor still takes part in collisions, and 1 is set once its
     * startupFrames drops to zero or below.
     */
    int[] actorFlags;
    public int stage = 1;
    int tick2;
    public int extraValue = 0;
    public int bossHp;
    public int bossMaxHp;
    public int idleStart;
    /**
     * Receives tick2 whenever an actor is knocked out, so it holds the tick of the latest
     * knock-out.
     */
    public int exitCode = 0;
    public int delayTimer = 0;
    /**
     * Highest dialogue tile type reached so far; performTurnAction only ever raises it, so each
     * dialogue tile fires once and lower ones are ignored afterwards.
     */
    public int textId = 14;
    public int baseX;
    public int baseY;
    int damage;

    /**
     * Lets hero type 2 run a turn with one move iteration instead of two; performTurnAction clears
     * it once it has been used.
     */
    boolean hasSave = false;
    int cursorY2 = 1;
    /**
     * Raised by applyTurnDamage by the number of enemies counted in a turn; the thresholds in
     * initSprites (48 to 240) and chooseSpriteMotion (0 to 100) read it to make enemies stronger.
     */
    int currentScore = 0;
    BattleEffects gameState = null;
    GameUiRenderer hud = null;
    boolean achieved = false;
    /**
     * Incremented by chooseSpriteMotion each time enemy 1 is set up while currentScore is 100 or
     * more.
     */
    int difficultyLevel = 2;

    //判断对象与主角的碰撞
    public boolean isTouchingType(int type)
    {
        // targetIdx stays 0, so the hero's box is the one tested; dx moves both of its side edges
        // inward, narrowing the box by 2 * dx pixels.
        int targetIdx = 0, dx = 0;
        // Only stage 31 narrows the box, by an amount chosen from the hero's characterType and
        // then from delayTimer or getHeroType(). For example, characterType 0 with delayTimer 0
        // and hero type 14 gives dx 5, which makes the box 10 px narrower.
        if (this.stage == 31)
        {
            if (this.sprites[0].characterType == 0)
            {
                if (this.delayTimer == 24 || this.delayTimer == 22 || this.delayTimer == 21) {
                    dx = 10;
                } else if (this.delayTimer == 0) {
                    if (getHeroType() >= 8 && getHeroType() <= 13) {
                        dx = 10;
                    } else if (getHeroType() >= 14 && getHeroType() <= 15) {
                        dx = 5;
                    }
                }
            } else if (this.sprites[0].characterType == 7)
            {
                if (getHeroType() >= 6 && getHeroType() <= 19) {
                    dx = 10;
                } else if (getHeroType() >= 26 && getHeroType() <= 27) {
                    dx = 15;
                } else if (getHeroType() >= 30 && getHeroType() <= 31) {
                    dx = 15;
                }
            }
        }
        // The first active sprite whose box overlaps and whose moveId equals type ends the search;
        // an overlapping sprite of another type, or one with actorFlags set, is passed over.
        for (int i = 1; i < this.sprites.length; i++) {
            if (GameUtil.rectsOverlap(
                    this.getPartCoord(0, targetIdx) + dx, this.getPartCoord(1, targetIdx),
                    this.getPartCoord(2, targetIdx) - dx, this.getPartCoord(3, targetIdx),
                    this.getPartCoord(0, i), this.getPartCoord(1, i),
                    this.getPartCoord(2, i), this.getPartCoord(3, i))) {
                if (this.sprites[i].moveId == type && this.actorFlags[i] == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    //碰撞判断
    public int findCollidingSprite(int targetIdx, int dx) {
        // Returns the lowest index of an active, opposite-facing sprite whose box overlaps the
        // target's box shifted by dx; index 0 is never returned, and -1 means no hit.
        for (int i = 1; i < this.sprites.length; i++) {
            if (this.actorFlags[i] == 0) {
                if (i != targetIdx) {
                    // Sprites facing the same way as the target are skipped, so only actors facing
                    // each other can collide here.
                    if (this.sprites[i].facing != this.sprites[targetIdx].facing) {
                        // Unlike isTouchingType, dx is added to both side edges, which moves the
                        // whole box sideways without changing its width; for example, dx = 10
                        // probes 10 px to the right.
                        if (GameUtil.rectsOverlap(
                                this.getPartCoord(0, targetIdx) + dx, this.getPartCoord(1, targetIdx),
                                this.getPartCoord(2, targetIdx) + dx, this.getPartCoord(3, targetIdx),
                                this.getPartCoord(0, i), this.getPartCoord(1, i),
                                this.getPartCoord(2, i), this.getPartCoord(3, i))) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    //计算被地块阻挡前可移动的步数
    public int getMaxVerticalStep(int targetIdx, int moveDir, int jumpHeight) {
        // Probes tile cells along one row in 10 px strides, starting 15 px beyond the sprite's
        // relX in the direction of moveDir, and returns how many whole strides are clear; the sign
        // of the result follows moveDir.
        int maxHeightAboveTarget = 0;
        int x = this.sprites[targetIdx].relX;
        int y = this.sprites[targetIdx].relY;
        int col;
        int row;
        int currentCol1;

        // Each direction first rejects the move by returning 0 when the farthest probe point would
        // leave the map sideways, or when the probe row's y lies at or beyond mapHeight * 20.
        if (moveDir > 0)
        {
            x += 15;
            // With mapWidth 40 the limit is 800: at relX 760 with moveDir 3 the probe sits at 775
            // + 30 = 805, so no step is allowed.
            if (x + 10 * moveDir >= this.mapWidth * 20) {
                return 0;
            } else {
                col = toCol(x + 10 * moveDir);
            }
            // The scanned row is taken at relY offset by 5 px per jumpHeight unit, so jumpHeight
            // selects which row is checked.
            if (y + 5 * jumpHeight >= this.mapHeight * 20) {
                return 0;
            } else {
                row = toRow(y + 5 * jumpHeight);
            }
            if (x + 10 * moveDir >= this.mapWidth * 20) {
                return 0;
            } else {
                currentCol1 = getQuarter(x + 10 * moveDir);
            }
        } else if (moveDir < 0)
        {
            x -= 15;
            // Leftward moves are cut off at x 0 instead of at the map width.
            if (x + 10 * moveDir <= 0) {
                return 0;
            } else {
                col = toCol(x + 10 * moveDir);
            }
            if (y + 5 * jumpHeight >= this.mapHeight * 20) {
                return 0;
            } else {
                row = toRow(y + 5 * jumpHeight);
            }
            if (x + 10 * moveDir <= 0) {
                return 0;
            } else {
                currentCol1 = getQuarter(x + 10 * moveDir);
            }
        } else
        {
            // With moveDir 0 no bounds are checked, and the leftward loop below does not run, so
            // the method returns 0.
            row = toRow(y + 5 * jumpHeight);
        }

        if (moveDir > 0) {
            for (int i = 1; i <= moveDir; i++) {
                currentCol1 = toCol(x + 10 * i);
                int currentCol2 = getQuarter(x + 10 * i);
                // Sub-tile values 0 and 8 let the probe through and any other value stops it; with
                // moveDir 3 and a block found at i = 2, the result is 1.
                if (this.layerTiles[row][currentCol1][currentCol2] != 0 && this.layerTiles[row][currentCol1][currentCol2] != 8) {
                    maxHeightAboveTarget = (i - 1);
                    return maxHeightAboveTarget;
                }
            }
        } else {
            // Mirror of the rightward scan using negative strides; a block at i = -2 yields -1.
            for (int i = -1; i >= moveDir; i--) {
                currentCol1 = toCol(x + 10 * i);
                int currentCol2 = getQuarter(x + 10 * i);
                if (this.layerTiles[row][currentCol1][currentCol2] != 0 && this.layerTiles[row][currentCol1][currentCol2] != 8) {
                    maxHeightAboveTarget = (i + 1);
                    return maxHeightAboveTarget;
                }
            }
        }
        // Reached only when no stride is blocked, so the whole requested move is allowed.
        return moveDir;
    }

    //前方有怪时可移动的步数
    public int getMaxHorizontalStep(int moveDir, int heightOffset, int targetIdx) {
        // Slides a 4 by 4 px probe, 15 px ahead of the target's screenX and 10 px per step, at
        // screenY + 10 * heightOffset, and returns the steps taken before it touches another
        // actor's box. moveDir 0 falls into the leftward loop, which does not run, and so returns
        // 0.
        if (moveDir > 0)
        {
            for (int i = 1; i <= moveDir; i++) {
                for (int j = 1; j < this.sprites.length; j++) {
                    // Only active sprites within 30 px of the visible width and with moveId 8 or
                    // more can block, so off-screen actors and lower moveIds never stop the move.
                    if (this.actorFlags[j] == 0
                            && this.sprites[j].screenX >= -30
                            && this.sprites[j].screenX - 30 <= this.screenWidth
                            && this.sprites[j].moveId >= 8) {
                        if (j != targetIdx) {
                            if (GameUtil.rectsOverlap(
                                    this.sprites[targetIdx].screenX + 10 * i + 15, this.sprites[targetIdx].screenY + 10 * heightOffset,
                                    this.sprites[targetIdx].screenX + 10 * i + 4 + 15,
                                    this.sprites[targetIdx].screenY + 10 * heightOffset + 4,
                                    this.getPartCoord(0, j), this.getPartCoord(1, j),
                                    this.getPartCoord(2, j), this.getPartCoord(3, j))) {
                                // For example, moveDir 4 with a hit at i = 3 limits the move to 2
                                // steps.
                                moveDir = i - 1;
                                return moveDir;
                            }
                        }
                    }
                }
            }
        } else
        {
            for (int i = -1; i >= moveDir; i--) {
                for (int j = 1; j < this.sprites.length; j++) {
                    if (this.actorFlags[j] == 0
                            && this.sprites[j].screenX >= -30
                            && this.sprites[j].screenX - 30 <= this.screenWidth
                            && this.sprites[j].moveId >= 8) {
                        if (j != targetIdx) {
                            if (GameUtil.rectsOverlap(
                                    this.sprites[targetIdx].screenX + 10 * i - 15, this.sprites[targetIdx].screenY + 10 * heightOffset,
                                    this.sprites[targetIdx].screenX + 10 * i + 4 - 15,
                                    this.sprites[targetIdx].screenY + 10 * heightOffset + 4,
                                    this.getPartCoord(0, j), this.getPartCoord(1, j),
                                    this.getPartCoord(2, j), this.getPartCoord(3, j))) {
                                // Leftward mirror: a hit at i = -1 returns 0, meaning no movement.
                                moveDir = i + 1;
                                return moveDir;
                            }
                        }
                    }
                }
            }
        }
        return moveDir;
    }

    //推动时碰到其他对象前可移动的步数
    public int getMaxPushStep(int moveDir, int heightOffset, int targetIdx) {
        // Shifts the target's full hit box by 5 px per step, the same unit moveSprite uses, and by
        // 5 px per heightOffset unit vertically, then returns the steps possible before the box
        // overlaps another sprite.
        if (moveDir > 0)
        {
            for (int i = 1; i <= moveDir; i++) {
                for (int j = 1; j < this.sprites.length; j++) {
                    // Which sprites count is decided by isInactive(j), not by reading actorFlags
                    // directly as the other step methods do.
                    if (!isInactive(j)) {
                        // The side is judged from the hero at sprites[0], whatever targetIdx is: a
                        // rightward move only checks sprites to the hero's right, so actors behind
                        // the hero never block it.
                        if (this.sprites[0].screenX < this.sprites[j].screenX) { //主角在左边
                            if (GameUtil.rectsOverlap(
                                    this.getPartCoord(0, targetIdx) + i * 5, this.getPartCoord(1, targetIdx) + heightOffset * 5,
                                    this.getPartCoord(2, targetIdx) + i * 5, this.getPartCoord(3, targetIdx) + heightOffset * 5,
                                    this.getPartCoord(0, j), this.getPartCoord(1, j),
                                    this.getPartCoord(2, j), this.getPartCoord(3, j))) {
                                moveDir = i - 1;
                                return moveDir;
                            }
                        }
                    }
                }
            }
        } else
        {
            for (int i = -1; i >= moveDir; i--) {
                for (int j = 1; j < this.sprites.length; j++) {
                    if (!isInactive(j)) {
                        // Leftward mirror, which checks only sprites to the left of the hero.
                        if (this.sprites[0].screenX > this.sprites[j].screenX) {
                            if (GameUtil.rectsOverlap(
                                    this.getPartCoord(0, targetIdx) + i * 5, this.getPartCoord(1, targetIdx) + heightOffset * 5,
                                    this.getPartCoord(2, targetIdx) + i * 5, this.getPartCoord(3, targetIdx) + heightOffset * 5,
                                    this.getPartCoord(0, j), this.getPartCoord(1, j),
                                    this.getPartCoord(2, j), this.getPartCoord(3, j))) {
                                moveDir = i + 1;
                                return moveDir;
                            }
                        }
                    }
                }
            }
        }
        return moveDir;
    }

    //添加玩家按键后的动作
    public void setHeroCommand(int command, int type, int lastCommand) {
        // Type 6 queues command and command + 1 as a pending pair on the hero; every other type
        // applies command at once.
        if (type == 6) {
            this.sprites[0].setPendingAction(command, command + 1);
        } else {
            this.sprites[0].applyAction(command);
        }
        // currentKey receives lastCommand rather than command, and lastInputTime records when the
        // hero last got input.
        this.currentKey = lastCommand;
        this.sprites[0].lastInputTime = System.currentTimeMillis();
    }

    //取最右边或最左边的x坐标
    public int getEdgeX(int type) {
        int length;
        int[] xs;

        // Copies every sprite's screenX, including the hero and inactive actors, so the result can
        // come from any of them.
        xs = new int[this.sprites.length];
        length = xs.length;
        for (int i = 0; i < this.sprites.length; i++) {
            xs[i] = this.sprites[i].screenX;
        }

        // Exchange sort into ascending order. Only the first and last entries are used afterwards,
        // so the result equals the plain minimum or maximum; for example, {40, 10, 90} sorts to
        // {10, 40, 90}.
        for (int i = 0; i < length - 1; i++) {
            for (int j = i + 1; j < length; j++) {
                if (xs[i] > xs[j]) {
                    int temp = xs[i];
                    xs[i] = xs[j];
                    xs[j] = temp;

                }
            }
        }

        // Any type other than 0 selects the smallest x.
        if (type == 0) {
            return xs[xs.length - 1]; //最右边
        } else {
            return xs[0]; //最左边
        }

    }

    //精灵动作的选择
    public void chooseSpriteMotion(int targetIdx) {
        int i = 0;
        int index = 0;

        // currentScore picks a band. Below 0 gives index 4 and below 20 gives index 3, with the
        // frames left unchanged. From 20 up, a random draw picks one of two indices and frame
        // sets, leaning toward lower indices as the score grows.
        if (this.currentScore < 0) {
            index = 4;
        } else if (this.currentScore < 20) {
            index = 3;
        } else if (this.currentScore < 30) {
            // The 80% branch copies frames from sprites[3] with 37, and the other branch from
            // sprites[1] with 31; for example, score 35 gives index 1 on a draw below 80 and index
            // 3 otherwise.
            if (GameUtil.randomRange(0, 100 + 1) < 80) {
                index = 2;
                this.sprites[targetIdx].setFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 4;
                this.sprites[targetIdx].setFrames(this.sprites[1].frames, 0, 31);
            }
        } else if (this.currentScore < 40) {
            if (GameUtil.randomRange(0, 100 + 1) < 80) {
                index = 1;
                this.sprites[targetIdx].setFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 3;
                this.sprites[targetIdx].setFrames(this.sprites[1].frames, 0, 31);
            }
        } else if (this.currentScore < 50) {
            if (GameUtil.randomRange(0, 100 + 1) < 80) {
                index = 0;
                this.sprites[targetIdx].setFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 2;
                this.sprites[targetIdx].setFrames(this.sprites[1].frames, 0, 31);
            }
        } else if (this.currentScore < 60) {
            if (GameUtil.randomRange(0, 100 + 1) < 80) {
                index = 0;
                this.sprites[targetIdx].setFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 1;
                this.sprites[targetIdx].setFrames(this.sprites[1].frames, 0, 31);
            }
        } else if (this.currentScore < 80) {
            // From 60 upward both branches give index 0, so the draw only chooses the frame set,
            // and its threshold falls from 80 to 50 as the score rises.
            if (GameUtil.randomRange(0, 100 + 1) < 80) {
                index = 0;
                this.sprites[targetIdx].setFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 0;
                this.sprites[targetIdx].setFrames(this.sprites[1].frames, 0, 31);
            }
        } else if (this.currentScore < 90) {
            if (GameUtil.randomRange(0, 100 + 1) < 70) {
                index = 0;
                this.sprites[targetIdx].setFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 0;
                this.sprites[targetIdx].setFrames(this.sprites[1].frames, 0, 31);
            }
        } else if (this.currentScore < 100) {
            if (GameUtil.randomRange(0, 100 + 1) < 60) {
                index = 0;
                this.sprites[targetIdx].setFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 0;
                this.sprites[targetIdx].setFrames(this.sprites[1].frames, 0, 31);
            }
        } else { //>=100
            if (GameUtil.randomRange(0, 100 + 1) < 50) {
                index = 0;
                this.sprites[targetIdx].setFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 0;
                this.sprites[targetIdx].setFrames(this.sprites[1].frames, 0, 31);
            }
            // Only enemy 1 raises difficultyLevel, once per call, so each setup at 100 points or
            // more adds one.
            if (targetIdx == 1) {
                this.difficultyLevel += 1;
            }
        }

        this.sprites[targetIdx].actionState = index; //动作类型
        this.sprites[targetIdx].lastFrameTime = System.currentTimeMillis();

        // index maps to startupFrames = 450 - 90 * index, giving 450, 360, 270, 180 or 90, so the
        // lower indices chosen at higher scores mean more hit points.
        if (index == 0) {
            this.sprites[targetIdx].startupFrames = 450;
        } else if (index == 1) {
            this.sprites[targetIdx].startupFrames = 360;
        } else if (index == 2) {
            this.sprites[targetIdx].startupFrames = 270;
        } else if (index == 3) {
            this.sprites[targetIdx].startupFrames = 180;
        } else if (index == 4) {
            this.sprites[targetIdx].startupFrames = 90;
        }

        // moveId 31 doubles the value, so index 1 gives 720.
        if (this.sprites[targetIdx].moveId == 31) {
            this.sprites[targetIdx].startupFrames += this.sprites[targetIdx].startupFrames;
        }

    }

    //初始化敌方角色
    public void initSprites(int i) {
        int enemyIdx2 = 0;
        int enemyIdx1;

        // enemyIdx1 splits the enemies between two rows: indices up to it get screenY baseY2 +
        // 206, and later ones get baseY2 + 106.
        enemyIdx1 = GameUtil.randomRange(3, 5 + 1);

        for (int k = 1; k < this.sprites.length; k++) {
            this.actorFlags[k] = 0;

            // Enemy strength follows currentScore in bands of 48: under 48 the current stage,
            // under 96 stage 2, and under 144 stage 3. From 144, the first two enemies have their
            // frames reset and are loaded with 3 in place of their moveId, banded again at 192 and
            // 240, while the rest use stage 3.
            if (this.currentScore < 48) {
                this.loadStage(k, this.sprites[k].moveId, this.stage);
            } else if (this.currentScore < 96) {
                this.loadStage(k, this.sprites[k].moveId, 2);
            } else if (this.currentScore < 144) {
                this.loadStage(k, this.sprites[k].moveId, 3);
            } else {
                if (k <= 2) {
                    this.sprites[k].setFrames(this.sprites[k].frames, 0, 3);
                    if (this.currentScore < 192) {
                        this.loadStage(k, 3, this.stage);
                    } else if (this.currentScore < 240) {
                        this.loadStage(k, 3, 2);
                    } else {
                        this.loadStage(k, 3, 3);
                    }
                } else {
                    this.loadStage(k, this.sprites[k].moveId, 3);
                }
            }

            // moveId is read after loadStage, so the starting action reflects whatever that call
            // left in place.
            if (this.sprites[k].moveId == 3) {
                this.sprites[k].actionState = 1;
            } else {
                this.sprites[k].actionState = 21;
            }
            this.sprites[k].facing = -1;
            this.sprites[k].frameIndex = 0;
            this.sprites[k].pendingAction = -99;
            this.sprites[k].comboTimer = 0;
            this.sprites[k].landed = false;

            //随机选一列，避开主角所在列
            enemyIdx2 = 0;
            // Redraws while the drawn column equals toCol of the hero's relX, so an enemy is never
            // placed in the hero's column.
            do {
                enemyIdx2 = GameUtil.randomRange(2, 12 + 1);
            } while (enemyIdx2 == this.toCol(this.sprites[0].relX));

            // For example, column 5 puts the enemy at cameraX + 120 on screen, which gives it a
            // relX of 120.
            this.sprites[k].screenX = this.cameraX + enemyIdx2 * 20 + 20;
            if (k > enemyIdx1) {
                this.sprites[k].screenY = this.baseY2 + 100 + 6;
            } else {
                this.sprites[k].screenY = this.baseY2 + 200 + 6;
            }
            // relX and relY are derived from the screen position, so map and screen coordinates
            // stay apart by exactly cameraX and baseY2.
            this.sprites[k].relX = this.sprites[k].screenX - this.cameraX;
            this.sprites[k].relY = this.sprites[k].screenY - this.baseY2;
        }

        // Marks the wave as set up and restarts GameTimer.charTick from the current time.
        this.achieved = true;
        GameTimer.charTick = System.currentTimeMillis();
    }

    //主角受到一轮攻击，并结算击倒的敌人
    public void applyTurnDamage(int record2, int record1, int counter) {
        // Plays a hit animation pair chosen by the hero's characterType before the damage is
        // applied.
        if (this.sprites[0].characterType == 0) {
            moveHero(24, 25);
        } else if (this.sprites[0].characterType == 7) {
            moveHero(28, 29);
        } else {
            moveHero(20, 21);
        }

        this.setActorState(0, 3);

        // Each call removes a third of maxFrames plus one, so three calls from a full
        // startupFrames always knock the hero out; with maxFrames 300 the damage is 101, and 3 *
        // 101 = 303.
        this.damage = this.sprites[0].maxFrames / 3 + 1;

        this.sprites[0].startupFrames -= this.damage;

        if (this.sprites[0].startupFrames <= 0) {
            this.actorFlags[0] = 1;
            this.exitCode = tick2;
        }

        // Counts the enemies this turn finished off. With counter 2, any of record2 or record1
        // already at zero hit points is not counted again; otherwise record2 is dropped from the
        // count if its actionState is above 4. For example, counter 2 with record2 at 0 and
        // record1 still standing adds 1.
        if (counter == 2) {
            if (this.sprites[record2].startupFrames <= 0) {
                counter--;
            }
            if (record1 > -1 && this.sprites[record1].startupFrames <= 0) {
                counter--;
            }
        } else {
            if (this.sprites[record2].actionState > 4) {
                counter--;
            }
        }

        this.currentScore += counter;

        // The enemies are zeroed and set to actionState 5 only after the checks above, so those
        // checks see their state from before this turn's hit.
        this.sprites[record2].startupFrames = 0;
        this.sprites[record2].actionState = 5;
        if (record1 > -1) {
            this.sprites[record1].startupFrames = 0;
            this.sprites[record1].actionState = 5;
        }

    }

    //self受到enemy的伤害
    public void applyHit(int self, int enemy) {
        // Damage equals the attacker's activeFrames; for example, 450 startupFrames with
        // activeFrames 100 leaves 350, and the fifth such hit knocks the target out.
        this.sprites[self].startupFrames -= this.sprites[enemy].activeFrames;
        if (this.sprites[self].startupFrames <= 0) {
            this.actorFlags[self] = 1;
            this.exitCode = tick2;
        }
    }

    //移动精灵，direction为145时向右移
    public void moveSprite(int direction, int idx, int steps) {
        // Each step is 5 px, and screenX and relX change together so the cameraX offset between
        // them is kept; any direction other than 145 moves left.
        if (direction == 145) {
            this.sprites[idx].screenX += steps * 5;
            this.sprites[idx].relX += steps * 5;
        } else {
            this.sprites[idx].screenX -= steps * 5;
            this.sprites[idx].relX -= steps * 5;
        }
    }


    //当前帧碰撞框的坐标值
    public int getPartCoord(int record_xylw, int targetIdx) {
        // Offsets come from the frame table of the sprite's current actionState at its current
        // frameIndex, so the box changes shape as the animation plays, and every offset array must
        // have an entry for that frameIndex. The results are passed to GameUtil.rectsOverlap in
        // left, top, right, bottom order.
        if (record_xylw == 0) //左边x坐标
        {
            return this.sprites[targetIdx].screenX + this.sprites[targetIdx].frames[this.sprites[targetIdx].actionState].xOffsets[this.sprites[targetIdx].frameIndex];
        } else if (record_xylw == 1) //上边y坐标
        {
            return this.sprites[targetIdx].screenY + this.sprites[targetIdx].frames[this.sprites[targetIdx].actionState].yOffsets[this.sprites[targetIdx].frameIndex];
        } else if (record_xylw == 2) //右边x坐标
        {
            return this.sprites[targetIdx].screenX + this.sprites[targetIdx].frames[this.sprites[targetIdx].actionState].widths[this.sprites[targetIdx].frameIndex];
        } else //下边y坐标
        {
            return this.sprites[targetIdx].screenY + this.sprites[targetIdx].frames[this.sprites[targetIdx].actionState].heights[this.sprites[targetIdx].frameIndex];
        }
    }

    //获取地块值
    public int getTileAt(int offsetX) {
        // The row comes from the hero's relY and the column from relX plus offsetX, so
        // getTileAt(5) reads the cell 5 px to the hero's right; no bounds are checked here.
        return this.tileMap[this.toRow(this.sprites[0].relY)][this.toCol(this.sprites[0].relX + offsetX)];
    }


    //敌人攻击动画
    public void animateSprites() {

        for (int i = 1; i < this.sprites.length; i++) {

            // Queues an attack pair for each enemy with moveId 1 to 5, whatever its actorFlags;
            // sprites with other moveIds are left untouched.
            if (this.sprites[i].moveId == 1) {
                this.sprites[i].setPendingAction(14, 15);

            } else if (this.sprites[i].moveId == 2) {
                this.sprites[i].setPendingAction(18, 19);
            } else if (this.sprites[i].moveId == 3) {
                this.sprites[i].setPendingAction(14, 15);
            } else if (this.sprites[i].moveId == 4) {
                this.sprites[i].setPendingAction(6, 7);
            } else if (this.sprites[i].moveId == 5) {
                this.sprites[i].setPendingAction(30, 31);
            }
        }
    }

    //战场中的地块事件
    public void handleTileEvent() {
        // The tile value is looked up through tileTypes, and type 39 knocks the hero out at once.
        if (this.getTileAt(0) != 65535) { //地块不为空
            switch (this.tileTypes[this.getTileAt(0)]) {
                case 39:
                    if (this.sprites[0].characterType == 0) {
                        moveHero(24, 25);
                    } else if (this.sprites[0].characterType == 6) {
                        moveHero(20, 21);
                    } else {
                        moveHero(28, 29);
                    }
                    // This path returns before the idle check, so idleStart keeps its value.
                    this.actorFlags[0] = 1;
                    this.exitCode = tick2;
                    this.sprites[0].startupFrames = 0;
                    return;
            }
        }

        // Once getUnitValue(0) is more than 60 past idleStart, the hero loses half of maxFrames;
        // with maxFrames 300 that is 150, so two such penalties knock the hero out.
        if (this.idleStart > 0) {
            if (getUnitValue(0) - this.idleStart > 60) {
                if (this.sprites[0].characterType == 0) {
                    moveHero(24, 25);
                } else if (this.sprites[0].characterType == 6) {
                    moveHero(20, 21);
                } else {
                    moveHero(28, 29);
                }
                this.sprites[0].startupFrames -= this.sprites[0].maxFrames / 2;
                if (this.sprites[0].startupFrames <= 0) {
                    this.actorFlags[0] = 1;
                    this.exitCode = tick2;
                }
            }
        }

        // Cleared on every call that reaches this line, so the idle penalty is applied at most
        // once per recorded start.
        this.idleStart = 0;
    }

    //地图的剩余宽度是否足够滚动
    public boolean canScrollRight(int x) {
        // With mapWidth 40 the edge is 800 px, so relX 790 with x 10 reaches 800 and gives false.
        if (this.sprites[0].relX + x < this.mapWidth * 20) { //剩余坐标<地图宽度*20
            return true;
        } else {
            return false;
        }
    }


    //主角一回合的动作
    public void performTurnAction(int actionState) {
        int step = 0;
        int tag = 0;
        int statue = 0;
        int counter;

        // step is 3 for most heroes and 5 for hero type 4, and it sets how far canScrollRight and
        // probeMove look ahead.
        step = 3;
        if (getHeroType() == 4) {
            step = 5;
        }

        // counter is how many move iterations the turn runs. Hero type 2 gets 2, or 1 while
        // hasSave is set, and other heroes get 3. actionState 7 instead gives 1 to type 2 and 2 to
        // the rest. In this branch, hasSave is consumed immediately.
        if (actionState == 6) {
            if (getHeroType() == 2) {
                if (this.hasSave) {
                    counter = 1;
                    this.hasSave = false;
                } else {
                    counter = 2;
                }
            } else {
                counter = 3;
            }
        } else if (actionState == 7) {
            if (getHeroType() == 2) {
                counter = 1;
            } else {
                counter = 2;
            }
        } else {
            // Here hasSave is only cleared once getHeroFrame() is above 0, so a turn that starts
            // on frame 0 keeps the single-iteration bonus.
            if (getHeroType() == 2) {
                if (this.hasSave) {
                    counter = 1;
                    if (this.getHeroFrame() > 0) {
                        this.hasSave = false;
                    }
                } else {
                    counter = 2;
                }
            } else {
                counter = 3;
            }
        }

        // Any return inside this loop ends the whole turn and skips the remaining iterations.
        for (int i = 0; i < counter; i++) {
            tag = chooseMove();

            // chooseMove decides each iteration. A positive tag steps right and may add a step and
            // an animation, zero does nothing, and a negative tag runs the normal walk followed by
            // tile events.
            if (tag >= 0) {
                if (tag > 0)
                {
                    movePlayer(145, 1);

                    // The extra response happens only when isHitAtRow(0) is false and
                    // sampleTile(0, 0, 0) returns 1 or 2; the animation pair depends on
                    // actionState, and actionState 7 and the default case also add a second step.
                    if (this.isHitAtRow(0) == false) {
                        if (this.sampleTile(0, 0, 0) == 1 || this.sampleTile(0, 0, 0) == 2) {
                            if (actionState == 7) {
                                movePlayer(145, 1);
                                moveHero(20, 21);
                            } else if (actionState == 6) {
                                moveHero(8, 9);
                            } else {
                                movePlayer(145, 1);
                                moveHero(26, 27);
                            }
                        }
                    }

                }
            } else
            {
                // Looks 5 * (step - 1) px ahead, which is 10 px for step 3 and 20 px for step 5;
                // at the map edge, hero type 4 only calls moveHero(0, 1).
                if (canScrollRight(5 * (step - 1)) == true)
                {
                    // Hero type 2 probes step units ahead and the other heroes probe step - 3,
                    // which is 0 for step 3 and 2 for hero type 4.
                    if (getHeroType() == 2) {
                        statue = probeMove(0, step, 0);
                    } else {
                        statue = probeMove(0, step - 3, 0);
                    }
                    // probeMove results 1, 4 and 5 stop the walk; hero type 4 is also checked step
                    // - 1 units ahead for a result of 5.
                    if (getHeroType() == 4 && probeMove(0, step - 1, 0) == 5) {
                        moveHero(0, 1);
                    }
                    else if (statue == 1 || statue == 5 || statue == 4) {
                        if (getHeroType() == 4) {
                            moveHero(0, 1);
                        }
                    } else if (sampleTile(0, 0, 0) == 2) {
                        if (this.isHitAtRow(0) == false) {
                            if (actionState == 7) {
                                moveHero(20, 21);
                            } else if (actionState == 6) {
                                moveHero(8, 9);
                            } else {
                                moveHero(26, 27);
                            }
                        } else {
                            movePlayer(145, 1);
                        }
                    } else {
                        //前方没障碍时行走
                        movePlayer(145, 1);
                    }

                } else {
                    if (getHeroType() == 4) {
                        moveHero(0, 1);
                    }
                }

                //地块事件
                if (actionState == 0) { //非攻击
                    // Non-attack tile events: before stage 28 the tile 5 px ahead is used, and
                    // from stage 28 on the tile under the hero.
                    if (this.stage < 28) {
                        if (this.getTileAt(5) != 65535) {
                            switch (this.tileTypes[this.getTileAt(5)]) {
                                case 3:
                                    // Type 3 sets target 3 only when a sprite with moveId 11
                                    // overlaps the hero and gameState.pendingHit is 4.
                                    if (isTouchingType(11) && gameState.pendingHit == 4) {
                                        setTarget(3);
                                    }
                                    break;
                                case 4:
                                    // Type 4 ends the turn when canOpenGate() fails; otherwise it
                                    // sets target 2.
                                    if (!canOpenGate()) {
                                        return;
                                    } else {
                                        setTarget(2);
                                    }
                                    break;
                                case 9:
                                    // Type 9 needs isStageComplete(14), and also
                                    // isStageComplete(1) for stages 1 to 3; if any check fails the
                                    // turn ends, otherwise state 7 is entered.
                                    if (this.stage >= 1) {
                                        if (this.stage <= 3) {
                                            if (isStageComplete(14))
                                                ;
                                            else
                                                return;
                                            if (isStageComplete(1))
                                                ;
                                            else
                                                return;
                                        } else if (isStageComplete(14))
                                            ;
                                        else
                                            return;
                                    } else if (isStageComplete(14))
                                        ;
                                    else
                                        return;

                                    this.setState(7);
                                    return;

                                case 33:
                                    setTarget(3);
                                    break;

                                // Every other tile type resets gameState.attackType to 0.
                                default:
                                    this.gameState.attackType = 0;
                            }
                        }

                    } else {
                        // At stage 28, once relX reaches 520 with textId 23,
                        // gameState.itemIndex[0] picks the outcome. A value of 2 moves textId to
                        // 123 and stores the hero's position in baseX and baseY; any other value
                        // keeps 23 and calls hud.advanceStage(). Both paths enter state 11 and end
                        // the turn.
                        if (this.stage == 28 && this.sprites[0].relX >= 520 && this.textId == 23) {
                            if (this.gameState.itemIndex[0] == 2) {
                                this.textId = 123;
                                this.setState(11);
                                this.baseX = this.sprites[0].relX;
                                this.baseY = this.sprites[0].relY;
                            } else {
                                this.textId = 23;
                                this.setState(11);
                                this.hud.advanceStage();
                            }
                            return;
                        }
                        if (this.getTileAt(0) != 65535) {
                            int temp = this.tileTypes[this.getTileAt(0)];
                            // Dialogue tile types are 15 to 23 and 123; type 21 is excluded and
                            // leads to no event.
                            if (temp >= 15 && temp <= 23 || temp == 123) {
                                //对话出现动画
                                if (temp != 21) {
                                    // A tile fires only if its type is above textId, so stepping
                                    // back onto an earlier tile ends the turn without effect. For
                                    // example, textId 14 on tile 15 becomes 15; while textId is 23
                                    // only tile 123 qualifies, and it scrolls the world instead of
                                    // changing textId.
                                    if (this.textId < temp) {
                                        if (this.textId != 23) {
                                            this.textId = temp;
                                        } else {
                                            moveHero(0, 1);
                                            //连续滚动8次
                                            for (int k = 0; k < 8; k++) {
                                                // Runs scrollWorld and updatePlayerCell eight times
                                                // in a row, keeping the hero's cell in step with
                                                // each scroll.
                                                scrollWorld(5 + 137, 5);
                                                updatePlayerCell();
                                            }
                                        }
                                        // The hero's position is saved in baseX and baseY when
                                        // state 11 is entered.
                                        this.setState(11);
                                        this.baseX = this.sprites[0].relX;
                                        this.baseY = this.sprites[0].relY;

                                        return;
                                    } else
                                        return;
                                }
                            } else if (temp == 9) {
                                // From stage 28 on, a type 9 tile under the hero sets bossHp to 0
                                // and bossMaxHp to 2 without any stage-completion check, then
                                // enters state 7.
                                this.bossHp = 0;
                                this.bossMaxHp = 2;

                                this.setState(7);
                                return;
                            }
                        }
                    }

                } else { //攻击
                    // During an attack only a type 9 tile ahead of the hero reacts, with the same
                    // completion checks as the non-attack case; all other types do nothing.
                    if (this.getTileAt(5) != 65535) {
                        switch (this.tileTypes[this.getTileAt(5)]) {
                            case 9:
                                if (this.stage >= 1) {
                                    if (this.stage <= 3) {
                                        if (isStageComplete(14))
                                            ;
                                        else
                                            return;
                                        if (isStageComplete(1))
                                            ;
                                        else
                                            return;
                                    } else if (isStageComplete(14))
                                        ;
                                    else
                                        return;
                                } else if (isStageComplete(14))
                                    ;
                                else
                                    return;

                                this.setState(7);
                                return;

                            default:
                        }
                    }
                }
            }
        }
    }

    //获取主角帧
    public int getHeroFrame()
    {
        // performTurnAction uses this frame index to decide when to clear hasSave.
        return this.sprites[0].frameIndex;
    }
}
