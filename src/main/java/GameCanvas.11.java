/*
 * Loads and frees the image sets for each screen (title, main menu, loading, detail, ending and
 * stage) and turns sprite world coordinates into cells of a 20-unit tile grid, whose terrain codes
 * are read from layerTiles. Each load method fills its arrays through loadImageArray, which loads
 * only the empty slots. Each unload method nulls the fields and calls System.gc so the memory can
 * be reclaimed between screens. Key codes are mapped to keypad digits. movePlayer either moves
 * sprites[0] itself or scrolls the world, then refreshes the player's cell through
 * updatePlayerCell. The drawing helpers show a clipped, anchored region of an image.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, Constants {

    /**
     * Both sizes are used to reset the clip to the full screen after each clipped draw.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * In movePlayer this is the distance from either map edge within which the player sprite moves
     * itself instead of scrolling the world.
     */
    public int centerX;

    Image[] effectImages;

    Image[] bgImages;

    Image[] cursorImages;

    Image[] effectImages2;

    Image[][] faceImages;

    Image[][] enemyFrames;

    Image[] detailFrames;

    int listTop;

    int hardMode;

    /**
     * Filled by loadMainMenu with a 13-entry ramp that falls from 30 to 0 and rises back to 30.
     */
    int[] bobOffsets = null;

    /**
     * Copy of the menu x table after loadMainMenu rotates it by hardMode.
     */
    int[] cursorXs = null;

    /**
     * Holds the rotated menu y values after each one has been passed through slotPosition.
     */
    int[] colCounts = null;

    Image[] endingImages;
    Image helpImage;

    Image[] buttonImages;

    Image[] stageImages;

    Image backImage;

    Image[] digitImages;

    Image fontImage;
    public int[][] mapCells;
    public int[][] tiles;
    public int[][] mapHeights;
    /**
     * Terrain codes indexed [row][col][sub]. row and col come from toRow and toCol, and sub comes
     * from getQuarter of the x coordinate.
     */
    public int[][][] layerTiles;
    /**
     * Measured in cells, so the world spans mapWidth * 20 by mapHeight * 20 units.
     */
    public int mapWidth;
    public int mapHeight;
    /**
     * Set only by updatePlayerCell while phase is 6, from the position of sprites[0].
     */
    public int cursorX;
    public int cursorY;
    public int cardCount;

    Image chapterImage;
    Image[] cardImages;
    Graphics backGraphics;
    /**
     * Resource paths, one per card. loadStageAssets loads the first selection entries, so it needs
     * at least that many.
     */
    public String[] labels;
    public int selection;

    public int[][] decorList;
    public int[] tileTypes;
    Image[] portraitImages = null;
    /**
     * -99 means no key is held; getKeyAction maps it to -99.
     */
    int currentKey = -99;

    FrameData[] actors;
    /**
     * Index 0 is the player. Collision scans start at 1, and the sprites are read through relX,
     * relY, screenX and moveId.
     */
    FighterState[] sprites;
    public int phase;
    int cursorY2 = 1;
    String basePath = null;
    GameState gameState = null;
    Hud hud = null;

    /**
     * When false, the next loadMainMenu skips readData(5) once and sets this back to true.
     */
    boolean allowBack = true;

    // Cells are 20 units wide; never returns a negative column.
    public int toCol(int value) {
        // Example: 20 gives 1 with no remainder, then 0 after the decrement; 21 gives 2, then 1. A
        // value on a boundary therefore belongs to the cell on its lower side, and 0 becomes -1
        // before the clamp.
        int col = value / 20;
        if (value % 20 > 0) col++;
        if (--col < 0) col = 0;
        return col;
    }

    /**
     * Uses the same rounding as toCol but has no clamp, so a value of 0 gives -1.
     */
    public int toRow(int value) {
        int row = value / 20;
        if (value % 20 > 0) row++;
        row--;
        return row;
    }

    public void loadTitleImages() {
        effectImages = loadImageArray("/" + basePath + "/ui/title/title_", 9, effectImages);
    }

    public void unloadTitleImages() {
        effectImages = null;
        System.gc();
    }

    public void loadSceneImages() {
        buttonImages = loadImageArray("/" + basePath + "/port/scene_", 2, buttonImages);
    }

    public void unloadSceneImages() {
        buttonImages = null;
        System.gc();
    }

    public void loadLoadingAssets() {
        // Reuses title_4.png, which is the same file loadTitleImages puts in effectImages[4], and
        // loads it only when the field is empty.
        if (fontImage == null) {
            fontImage = DataUtil.loadImage("/" + basePath + "/ui/title/title_4.png");
        }
        portraitImages = loadImageArray("/" + basePath + "/ui/detail/detail_", 6, portraitImages);
        digitImages = loadImageArray("/" + basePath + "/port/loading_", 3, digitImages);
    }

    /**
     * Clears every digitImages slot except the last and keeps the array itself, so a later
     * loadLoadingAssets reloads only the cleared slots.
     */
    public void unloadLoadingAssets() {

        for (int i = 0; i < digitImages.length - 1; i++) {
            digitImages[i] = null;
        }
        fontImage = null;
        portraitImages = null;
        backImage = null;
        System.gc();
    }

    public void reloadDetailImages() {
        portraitImages = loadImageArray("/" + basePath + "/ui/detail/detail_", 6, portraitImages);
    }

    public void unloadStageImages() {
        stageImages = null;
        portraitImages = null;
        System.gc();
    }

    public void loadDetailFrames() {
        // Nulling the field first makes loadImageArray build a fresh 28-slot array, covering
        // detail_0 to detail_27. portraitImages uses the same prefix but only the first 6 files.
        detailFrames = null;
        detailFrames = loadImageArray("/" + basePath + "/ui/detail/detail_", 28, detailFrames);
    }

    public void unloadDetailFrames() {
        detailFrames = null;
        System.gc();
    }

    public void loadOnMenuImages() {
        // The 5x2 grid is allocated once, and later calls reuse it.
        if (enemyFrames == null) {
            enemyFrames = new Image[5][2];
        }

        // Loads rows 0 and 3; rows 1, 2 and 4 are filled in below.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                // When the outer index reaches 1 it jumps to 3. Row 3 is then filled, and the next
                // increment makes it 4, which ends the loop after two passes.
                if (i == 1) {
                    i = 3;
                }
                if (enemyFrames[i][j] == null) {
                    enemyFrames[i][j] = DataUtil.loadImage("/" + basePath + "/ui/main/onmenu_" + i + "_" + j + ".png");
                }
            }
        }
        // Rows 1, 2 and 4 are reloaded on every call, even when they already hold images.
        enemyFrames[1][0] = DataUtil.loadImage("/" + basePath + "/ui/main/main_txt_2_0.png");
        enemyFrames[1][1] = DataUtil.loadImage("/" + basePath + "/ui/main/main_txt_2_1.png");
        enemyFrames[2][0] = DataUtil.loadImage("/" + basePath + "/ui/main/main_txt_3_0.png");
        enemyFrames[2][1] = DataUtil.loadImage("/" + basePath + "/ui/main/main_txt_3_1.png");
        enemyFrames[4][0] = DataUtil.loadImage("/" + basePath + "/ui/main/onmenu_4_0.png");
        enemyFrames[4][1] = DataUtil.loadImage("/" + basePath + "/ui/main/onmenu_4_1.png");
    }

    public void unloadOnMenuImages() {
        enemyFrames = (Image[][]) null;
        System.gc();
    }

    public void loadMainMenu() {
        listTop = 0;

        if (allowBack) {
            readData(5);
        } else {
            allowBack = true;
        }

        // Parallel tables with seven entries, one per menu slot. They are rotated right by
        // hardMode below.
        int[] xs = {
            0, 10, 20, 30, 40, 30, 20
        };
        int[] ys = {
            8, 10, 12, 14, 16, 4, 6
        };
        int[] shiftedXs = new int[xs.length];
        int[] shiftedYs = new int[ys.length];
        // Each entry moves hardMode places forward and wraps past the end. With hardMode 2,
        // entries 5 and 6 wrap to slots 0 and 1, so xs becomes {30, 20, 0, 10, 20, 30, 40}.
        // hardMode must lie in 0..7 for a single wrap to stay inside the array.
        for (int i = 0; i < shiftedXs.length; i++) {
            if (i + hardMode >= shiftedXs.length) {
                shiftedXs[i + hardMode - xs.length] = xs[i];
                shiftedYs[i + hardMode - xs.length] = ys[i];
            } else {
                shiftedXs[i + hardMode] = xs[i];
                shiftedYs[i + hardMode] = ys[i];
            }
        }
        for (int i = 0; i < shiftedXs.length; i++) {
            xs[i] = shiftedXs[i];
            ys[i] = shiftedYs[i];
        }
        int[] bob = {
            30, 25, 20, 15, 10, 5, 0, 5, 10, 15, 20, 25, 30
        };
        cursorXs = new int[xs.length];
        colCounts = new int[ys.length];
        bobOffsets = new int[13];
        for (int i = 0; i < xs.length; i++) {
            cursorXs[i] = xs[i];
            colCounts[i] = ys[i];
        }
        for (int i = 0; i < bob.length; i++) {
            bobOffsets[i] = bob[i];
        }
        bgImages = loadImageArray("/" + basePath + "/ui/main/main_menu_", 12, bgImages);
        cursorImages = loadImageArray("/" + basePath + "/ui/main/main_cursor_", 4, cursorImages);
        effectImages2 = loadImageArray("/" + basePath + "/ui/main/main_icon_", 7, effectImages2);
        // Loaded only when the whole 7x4 grid is absent. A grid left over from an earlier visit is
        // kept as is.
        if (faceImages == null) {
            faceImages = new Image[7][4];
            for (int i = 0; i < faceImages.length; i++) {
                for (int j = 0; j < faceImages[i].length; j++) {
                    if (faceImages[i][j] == null) {
                        faceImages[i][j] = DataUtil.loadImage("/" + basePath + "/ui/main/main_txt_" + i + "_" + j + ".png");
                    }
                }
            }
        }
        // Replaces each rotated y value with the result of slotPosition.
        for (int i = 0; i < colCounts.length; i++) {
            colCounts[i] = slotPosition(colCounts[i]);
        }
        // unloadMainMenu frees these 28 frames again through unloadDetailFrames.
        loadDetailFrames();
    }

    public void unloadMainMenu() {
        cursorXs = null;
        colCounts = null;
        bobOffsets = null;
        bgImages = null;
        cursorImages = null;
        effectImages2 = null;
        faceImages = (Image[][]) null;
        unloadDetailFrames();
        System.gc();
    }

    public void loadEndingImages() {
        endingImages = loadImageArray("/" + basePath + "/ui/ending/ending_", 7, endingImages);
    }

    public void unloadEndingImages() {
        endingImages = null;
    }

    /**
     * type selects which asset group to load: 11 for the detail portraits, 20 for the help screen
     * and 6 for a stage.
     */
    public void loadStageAssets(int type, int x, int chapter) {
        switch (type) {
            case 11: {
                portraitImages = loadImageArray("/" + basePath + "/ui/detail/detail_", 6, portraitImages);
                break;
            }
            case 20: {
                if (helpImage == null) {
                    helpImage = DataUtil.loadImage("/" + basePath + "/ui/help/ui_help.png");
                }
                break;
            }
            case 6: {
                // Loaded only when absent, so a different chapter needs unloadStageAssets(6)
                // first.
                if (chapterImage == null) {
                    chapterImage = DataUtil.loadImage("/" + basePath + "/tile/chapter_" + chapter + ".png");
                }
                // Always a new array of selection slots, filled from labels[0..selection-1]. The
                // null check is therefore true on every pass.
                cardImages = new Image[selection];
                // Yielding before and after the card loads gives other threads time to run around
                // this work.
                Thread.yield();
                for (int i = 0; i < selection; i++) {
                    if (cardImages[i] == null) {
                        cardImages[i] = DataUtil.loadImage(labels[i]);
                    }
                }
                Thread.yield();
            }
        }
    }

    /**
     * Case 6 drops the stage map arrays, labels, sprites, gameState and hud together. Methods that
     * read sprites or the map need a freshly loaded stage after it. System.gc runs for every type.
     */
    public void unloadStageAssets(int type) {
        switch (type) {
            case 11: {
                portraitImages = null;
                break;
            }
            case 20: {
                helpImage = null;
                break;
            }
            case 6: {
                chapterImage = null;
                cardImages = null;
                tileTypes = null;
                mapCells = (int[][]) null;
                tiles = (int[][]) null;
                mapHeights = (int[][]) null;
                decorList = (int[][]) null;
                labels = null;
                backGraphics = null;
                actors = null;
                sprites = null;
                gameState = null;
                hud = null;
            }
        }
        System.gc();
    }

    /**
     * count is used only when images is null; an existing array keeps its own length. Files are
     * named prefix + index + ".png", so a count of 9 gives _0.png to _8.png. Filled slots are
     * skipped, which makes repeated calls cheap.
     */
    public Image[] loadImageArray(String prefix, int count, Image[] images) {
        if (images == null) {
            images = new Image[count];
        }

        for (int i = 0; i < images.length; i++) {
            if (images[i] == null) {
                images[i] = DataUtil.loadImage(prefix + i + ".png");
            }
        }
        return images;
    }

    public void drawImageClipped(Graphics graphics, Image image, int x, int y,
            int clipW, int clipH, int offX, int offY, int alignY, int alignX) {
        if (clipW < 0) {
            clipW = 0;
        }
        if (clipH < 0) {
            clipH = 0;
        }
        int anchorX = 0;
        int anchorY = 0;
        // alignX 2 anchors the left edge, 4 the centre and 3 the right edge; any other code leaves
        // the anchor at 0. Example: x 100, clipW 20, alignX 4 gives anchorX 10, so the clip spans
        // 90 to 110.
        if (alignX == 2) {
            anchorX = 0;
        } else if (alignX == 4) {
            anchorX = clipW / 2;
        } else if (alignX == 3) {
            anchorX = clipW;
        }
        // alignY 0 anchors the top, 4 the middle and 1 the bottom.
        if (alignY == 0) {
            anchorY = 0;
        } else if (alignY == 4) {
            anchorY = clipH / 2;
        } else if (alignY == 1) {
            anchorY = clipH;
        }
        graphics.setClip(x - anchorX, y - anchorY, clipW, clipH);
        graphics.drawImage(image, (x - anchorX) - offX, (y - anchorY) - offY, Graphics.TOP | Graphics.LEFT);
        // The clip is reset to the whole screen afterwards, so any clip the caller had set is not
        // restored.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Works like drawImageClipped, but clips to the whole image with no source offset. It uses the
     * same alignment codes.
     */
    public void drawImageAligned(Graphics graphics, Image image, int x, int y, int vAlign, int hAlign) {
        int width = image.getWidth();
        if (width < 0) {
            width = 0;
        }
        int height = image.getHeight();
        if (height < 0) {
            height = 0;
        }
        int offX = 0;
        int offY = 0;
        int anchorX = 0;
        int anchorY = 0;
        if (hAlign == 2) {
            anchorX = 0;
        } else if (hAlign == 4) {
            anchorX = width / 2;
        } else if (hAlign == 3) {
            anchorX = width;
        }
        if (vAlign == 0) {
            anchorY = 0;
        } else if (vAlign == 4) {
            anchorY = height / 2;
        } else if (vAlign == 1) {
            anchorY = height;
        }
        graphics.setClip(x - anchorX, y - anchorY, width, height);
        graphics.drawImage(image, (x - anchorX) - offX, (y - anchorY) - offY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * The result stays within int range only for exponents up to 9, which is the most drawNumber
     * asks for.
     */
    public int pow10(int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= 10;
        }
        return result;
    }

    // Draws the digits right to left from a strip of digit glyphs.
    public void drawNumber(Graphics graphics, Image image, int value, int x, int y,
            int clipW, int clipH, int baseOffX, int offY, int digitStep) {
        // The image is a horizontal strip of glyphs for 0 to 9, spaced digitStep apart from
        // baseOffX. Each digit is drawn top-left aligned, and the number extends leftwards from x.
        int step = digitStep;
        // The ones digit is always drawn, so a value of 0 shows a single 0.
        drawImageClipped(graphics, image, x, y, clipW, clipH, ((value % 10) * digitStep) + baseOffX, offY, 0, 2);
        // Example: value 305 with step 8. The 5 is drawn at x, the 0 at x-8 and the 3 at x-16. At
        // i 3, 305 is below 1000, so the loop stops.
        for (int i = 1; i < 10; i++) {
            if (value < pow10(i)) {
                break;
            }
            drawImageClipped(graphics, image, x - (i * step), y, clipW, clipH,
                    ((value / pow10(i)) % 10 * step) + baseOffX, offY, 0, 2);
        }
    }

    public void updatePlayerCell() {
        // Does nothing outside phase 6.
        switch (phase) {
            case 6: {
                cursorX = toCol(sprites[0].relX);
                cursorY = toRow(sprites[0].relY);
                cardCount = getQuarter(sprites[0].relX);
                break;
            }
        }
    }

    /**
     * Returns true if the target's box overlaps any active sprite with moveId 8, 9 or 10, other
     * than the target itself. The target's box is narrowed by 2 on its first and third coordinates
     * before the test. Every sprite is checked without stopping early, and the player at index 0
     * is never a candidate.
     */
    public boolean collidesWithSolid(int target) {
        boolean hit = false;
        for (int i = 1; i < sprites.length; i++) {
            if (!isInactive(i) && (sprites[i].moveId == 8 || sprites[i].moveId == 9 || sprites[i].moveId == 10)) {
                if (i == target) {
                    continue;
                }
                if (DataUtil.rectsOverlap(getPartCoord(0, target) + 2, getPartCoord(1, target),
                        getPartCoord(2, target) - 2, getPartCoord(3, target),
                        getPartCoord(0, i), getPartCoord(1, i),
                        getPartCoord(2, i), getPartCoord(3, i))) {
                    hit = true;
                }
            }
        }
        return hit;
    }

    /**
     * Calls performAction(i, 2, true) for every overlapping sprite. The scan ends at the first
     * active sprite whose moveId is 8 or more, returning what was found so far, so sprites after
     * it are never tested.
     */
    public boolean checkCollisions(int target) {
        boolean hit = false;
        for (int i = 1; i < sprites.length; i++) {
            if (!isInactive(i)) {
                if (sprites[i].moveId >= 8) {
                    return hit;
                }
                if (DataUtil.rectsOverlap(getPartCoord(0, target) + 2, getPartCoord(1, target),
                        getPartCoord(2, target) - 2, getPartCoord(3, target),
                        getPartCoord(0, i), getPartCoord(1, i),
                        getPartCoord(2, i), getPartCoord(3, i))) {
                    hit = true;
                    performAction(i, 2, true);
                }
            }
        }
        return hit;
    }

    /**
     * Probes from sprites[0] at 5*dx and 5*dy units ahead. Past the right or bottom edge, the
     * probe falls back to a point near that edge. Example: for mapWidth 10, toCol(190) is 9, the
     * last column.
     */
    public int sampleTileAhead(int index, int dx, int dy) {
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        int col;
        if (sprites[0].relX + 5 * dx < mapWidth * 20) {
            col = toCol(sprites[0].relX + 5 * dx);
        } else {
            col = toCol(mapWidth * 19);
        }
        int row;
        if (sprites[0].relY + 5 * dy < mapHeight * 20) {
            row = toRow(sprites[0].relY + 5 * dy);
        } else {
            row = toRow(mapHeight * 19);
        }
        int sub;
        if (sprites[0].relX + 5 * dx < mapWidth * 20) {
            sub = getQuarter(sprites[0].relX + 5 * dx);
        } else {
            sub = getQuarter((mapWidth * 20) - 5);
        }
        return layerTiles[row][col][sub];
    }

    /**
     * Same probe as sampleTileAhead, but from sprites[index].
     */
    public int sampleTile(int index, int dx, int dy) {
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        int col;
        if (sprites[index].relX + 5 * dx < mapWidth * 20) {
            col = toCol(sprites[index].relX + 5 * dx);
        } else {
            col = toCol(mapWidth * 19);
        }
        int row;
        if (sprites[index].relY + 5 * dy < mapHeight * 20) {
            row = toRow(sprites[index].relY + 5 * dy);
        } else {
            row = toRow(mapHeight * 19);
        }
        int sub;
        if (sprites[index].relX + 5 * dx < mapWidth * 20) {
            sub = getQuarter(sprites[index].relX + 5 * dx);
        } else {
            sub = getQuarter((mapWidth * 20) - 5);
        }
        return layerTiles[row][col][sub];
    }

    /**
     * Returns 1 when the probe point leaves the map to the right, bottom or left (x at or below
     * 0). Otherwise it walks in 5-unit steps from the sprite's x to the probe x, on the row of the
     * probe y. It returns the first code 2, 4, 5 or 1 it meets. If none turns up, it returns the
     * code at the last point sampled.
     */
    public int scanPath(int index, int dx, int dy) {
        int col = 0;
        int unused = 0;
        int sub = 0;

        int row;

        if (dx > 0) {
            if (sprites[index].relX + 5 * dx >= mapWidth * 20) {
                return 1;
            }
            col = toCol(sprites[index].relX + 5 * dx);
            if (sprites[index].relY + 5 * dy >= mapHeight * 20) {
                return 1;
            }
            row = toRow(sprites[index].relY + 5 * dy);
            if (sprites[index].relX + 5 * dx >= mapWidth * 20) {
                return 1;
            }
            sub = getQuarter(sprites[index].relX + 5 * dx);
        } else if (dx < 0) {
            if (sprites[index].relX + 5 * dx <= 0) {
                return 1;
            }
            col = toCol(sprites[index].relX + 5 * dx);
            if (sprites[index].relY + 5 * dy >= mapHeight * 20) {
                return 1;
            }
            row = toRow(sprites[index].relY + 5 * dy);
            if (sprites[index].relX + 5 * dx <= 0) {
                return 1;
            }
            sub = getQuarter(sprites[index].relX + 5 * dx);
        } else {
            // With dx 0, col and sub are filled by the single pass of the loop below, at step 0.
            row = toRow(sprites[index].relY + 5 * dy);
        }

        if (dx > 0) {
            // Example: dx 3 samples relX, relX+5, relX+10 and relX+15. Within one sample the codes
            // are checked in the order 2, 4, 5, 1, but an earlier sample always wins.
            for (int step = 0; step <= dx; step++) {
                col = toCol(sprites[index].relX + 5 * step);
                sub = getQuarter(sprites[index].relX + 5 * step);
                if (layerTiles[row][col][sub] == 2) {
                    return 2;
                }
                if (layerTiles[row][col][sub] == 4) {
                    return 4;
                }
                if (layerTiles[row][col][sub] == 5) {
                    return 5;
                }
                if (layerTiles[row][col][sub] == 1) {
                    return 1;
                }
            }
        } else {
            for (int step = 0; step >= dx; step--) {
                col = toCol(sprites[index].relX + 5 * step);
                sub = getQuarter(sprites[index].relX + 5 * step);
                if (layerTiles[row][col][sub] == 2) {
                    return 2;
                }
                if (layerTiles[row][col][sub] == 4) {
                    return 4;
                }
                if (layerTiles[row][col][sub] == 5) {
                    return 5;
                }
                if (layerTiles[row][col][sub] == 1) {
                    return 1;
                }
            }
        }
        return layerTiles[row][col][sub];
    }

    /**
     * Returns 5 when the probe leaves the map. During the walk it stops only on code 1 and reports
     * it. Otherwise it returns the code at the destination, relX + 5*dx; with dx 0 that point is
     * read directly, with no walk.
     */
    public int probeMove(int index, int dx, int dy) {
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        int col;
        int row;
        int sub;
        if (dx > 0) {
            if (sprites[index].relX + 5 * dx >= mapWidth * 20) {
                return 5;
            }
            col = toCol(sprites[index].relX + 5 * dx);
            if (sprites[index].relY + 5 * dy >= mapHeight * 20) {
                return 5;
            }
            row = toRow(sprites[index].relY + 5 * dy);
            if (sprites[index].relX + 5 * dx >= mapWidth * 20) {
                return 5;
            }
            sub = getQuarter(sprites[index].relX + 5 * dx);
        } else if (dx < 0) {
            if (sprites[index].relX + 5 * dx <= 0) {
                return 5;
            }
            col = toCol(sprites[index].relX + 5 * dx);
            if (sprites[index].relY + 5 * dy >= mapHeight * 20) {
                return 5;
            }
            row = toRow(sprites[index].relY + 5 * dy);
            if (sprites[index].relX + 5 * dx <= 0) {
                return 5;
            }
            sub = getQuarter(sprites[index].relX + 5 * dx);
        } else {
            col = toCol(sprites[index].relX + 5 * dx);
            row = toRow(sprites[index].relY + 5 * dy);
            sub = getQuarter(sprites[index].relX + 5 * dx);
        }
        int step;
        if (dx > 0) {
            for (step = 0; step <= dx; step++) {
                col = toCol(sprites[index].relX + 5 * step);
                sub = getQuarter(sprites[index].relX + 5 * step);
                if (layerTiles[row][col][sub] == 1) {
                    return 1;
                }
            }
        } else if (dx < 0) {
            for (step = 0; step >= dx; step--) {
                col = toCol(sprites[index].relX + 5 * step);
                sub = getQuarter(sprites[index].relX + 5 * step);
                if (layerTiles[row][col][sub] == 1) {
                    return 1;
                }
            }
        }

        return layerTiles[row][col][sub];
    }

    /**
     * Uses the same edge checks as probeMove, returning 5 off the map, but reads only the
     * destination cell, with no walk.
     */
    public int sampleTileChecked(int index, int dx, int dy) {
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        int col;
        int row;
        int sub;
        if (dx > 0) {
            if (sprites[index].relX + 5 * dx >= mapWidth * 20) {
                return 5;
            }
            col = toCol(sprites[index].relX + 5 * dx);
            if (sprites[index].relY + 5 * dy >= mapHeight * 20) {
                return 5;
            }
            row = toRow(sprites[index].relY + 5 * dy);
            if (sprites[index].relX + 5 * dx >= mapWidth * 20) {
                return 5;
            }
            sub = getQuarter(sprites[index].relX + 5 * dx);
        } else if (dx < 0) {
            if (sprites[index].relX + 5 * dx <= 0) {
                return 5;
            }
            col = toCol(sprites[index].relX + 5 * dx);
            if (sprites[index].relY + 5 * dy >= mapHeight * 20) {
                return 5;
            }
            row = toRow(sprites[index].relY + 5 * dy);
            if (sprites[index].relX + 5 * dx <= 0) {
                return 5;
            }
            sub = getQuarter(sprites[index].relX + 5 * dx);
        } else {
            col = toCol(sprites[index].relX + 5 * dx);
            row = toRow(sprites[index].relY + 5 * dy);
            sub = getQuarter(sprites[index].relX + 5 * dx);
        }
        return layerTiles[row][col][sub];
    }

    /**
     * Gives the same sub-index that the tile probes use for the probe x.
     */
    public int getTileZ(int index, int dx, int dy) {
        int unusedA = 0;
        return getQuarter(sprites[index].relX + 5 * dx);
    }

    // Keypad digit for the current key code and its alternate code; -99 when no key is held.
    public int getKeyAction() {
        int action = 0;
        // 50 to 56 equal Canvas.KEY_NUM2 to KEY_NUM8. Each is paired with one more code. Any other
        // code gives 0.
        switch (currentKey) {
            case -99: {
                action = -99;
                break;
            }
            case 50:
            case 141: {
                action = 2;
                break;
            }
            case 52:
            case 142: {
                action = 4;
                break;
            }
            case 53:
            case 148: {
                action = 5;
                break;
            }
            case 54:
            case 145: {
                action = 6;
                break;
            }
            case 56:
            case 146: {
                action = 8;
                break;
            }
        }
        return action;
    }

    /**
     * Same table as getKeyAction, but for a given code. It adds 35 (KEY_POUND) as 11 and 42
     * (KEY_STAR) as 10.
     */
    public int mapKeyCode(int keyCode) {
        int action = 0;
        switch (keyCode) {
            case -99: {
                action = -99;
                break;
            }
            case 35: {
                action = 11;
                break;
            }
            case 42: {
                action = 10;
                break;
            }
            case 50:
            case 141: {
                action = 2;
                break;
            }
            case 52:
            case 142: {
                action = 4;
                break;
            }
            case 53:
            case 148: {
                action = 5;
                break;
            }
            case 54:
            case 145: {
                action = 6;
                break;
            }
            case 56:
            case 146: {
                action = 8;
                break;
            }
        }
        return action;
    }

    /**
     * True when the held key is the opposite horizontal direction: action 4 with key 6, action 6
     * with key 4, or action 2 with either. Any other action gives false.
     */
    public boolean matchesKeyAction(int action) {
        boolean matches = false;
        int keyAction = getKeyAction();
        switch (action) {
            case 2: {
                if (keyAction != 4 && keyAction != 6) {
                    break;
                }
                matches = true;
                break;
            }
            case 4: {
                if (keyAction == 6) {
                    matches = true;
                }
                break;
            }
            case 6: {
                if (keyAction == 4) {
                    matches = true;
                }
                break;
            }
        }
        return matches;
    }

    public void movePlayer(int key, int steps) {
        // 141 and 146 share their digits with 2 and 8. They scroll on every step with no edge
        // checks here. 145 moves right, and every other key moves left.
        if (key != 141 && key != 146) {
            for (int i = 0; i < steps; i++) {
                if (key == 145) {
                    // The first step is always tried; later steps stop once another 5 units would
                    // pass the right edge of the world.
                    if (i > 0 && sprites[0].relX + 5 > mapWidth * 20) {
                        return;
                    }
                    // Near the right edge, or while still left of centerX, the sprite moves itself
                    // by 5 in relX and screenX. Otherwise scrollWorld runs and this branch leaves
                    // relX and screenX untouched. Example: centerX 120, world 600: relX 100 moves
                    // the sprite, relX 300 scrolls, relX 480 moves the sprite.
                    if (sprites[0].relX >= mapWidth * 20 - centerX) {
                        sprites[0].relX += 5;
                        sprites[0].screenX += 5;
                    } else if (sprites[0].relX + 5 <= centerX) {
                        sprites[0].relX += 5;
                        sprites[0].screenX += 5;
                    } else {
                        scrollWorld(key, 5);
                        pushEvent(key);
                        updatePlayerCell();
                    }
                } else if (i <= 0 || sprites[0].relX - 5 >= 0) {
                    if (sprites[0].relX <= centerX) {
                        sprites[0].relX -= 5;
                        sprites[0].screenX -= 5;
                    } else if (sprites[0].relX - 5 >= mapWidth * 20 - centerX) {
                        sprites[0].relX -= 5;
                        sprites[0].screenX -= 5;
                    } else {
                        scrollWorld(key, 5);
                        pushEvent(key);
                        updatePlayerCell();
                    }
                } else {
                    return;
                }
            }
        } else if (key == 141) {
            for (int i = 0; i < steps; i++) {
                scrollWorld(key, 5);
                pushEvent(key);
                updatePlayerCell();
            }
        } else {
            for (int i = 0; i < steps; i++) {
                scrollWorld(key, 5);
                pushEvent(key);
                updatePlayerCell();
            }
        }
    }
}
