/*
 * Keeps a tile stage and a set of animated fighters, loads both from bundled binary resources, and
 * settles contacts between fighter 0 and any other fighter. loadStage calls loadStageMap to fill
 * the grids, labels and type table, then seeds layerTiles from mapHeights. loadSprite and
 * loadObjectImages build actors through readSpriteData or initSpriteFrames, then
 * computeSpriteBounds. resolveCollision picks an encounter pair, and resolveEncounter branches on
 * position, facing, moveId and a per-sprite combo counter; it raises gameState.comboActive, which
 * setActorState later reads. Load failures are only printed and leave fields partly filled.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Every method works on these shared fields rather than on its arguments alone; sprites[0] is the
 * fighter that every encounter branch compares the indexed one against.
 */
public class GameCanvas extends Canvas implements Runnable, Constants {
    /**
     * Only the value 240 selects the "/data" resource folder; any other width loads from
     * "/data176".
     */
    public int screenWidth;

    /**
     * Filled by loadStageMap as [row][column], one cell per 20-pixel tile; holds the first of the
     * three values stored per cell.
     */
    public int[][] mapCells;

    /**
     * Second value per cell; loadStage skips cells holding 0xFFFF and otherwise uses the value as
     * an index into tileTypes.
     */
    public int[][] tileMap;

    /**
     * Third value per cell; loadStage copies it into all four layers of layerTiles, and
     * setTileTarget overwrites single cells.
     */
    public int[][] mapHeights;

    /**
     * Sized [mapHeight][mapWidth][4] by loadStage, with every layer starting equal to mapHeights.
     */
    public int[][][] layerTiles;

    /**
     * Tile counts, found by dividing the pixel size read from the stage file by 20; a 480-pixel
     * width gives 24 columns.
     */
    public int mapWidth;

    public int mapHeight;

    /**
     * One entry per string in the stage file, each built as basePath followed by the string
     * without its first three characters.
     */
    public String[] labels;

    /**
     * Holds the label count read by loadStageMap, which also sizes labels.
     */
    public int selection;

    /**
     * Rows of three values; loadStageMap reads a flat count of values and groups them, so 6 values
     * give 2 rows.
     */
    public int[][] decorList;

    /**
     * Indexed by tileMap values; loadStage classifies cells by the ranges 5 to 8, 11 and 24 to 30.
     */
    public int[] tileTypes;

    /**
     * Replaced as a whole by each loadSprite or loadObjectImages call, so only the last loaded set
     * is kept.
     */
    FrameData[] actors;

    /**
     * Index 0 is the reference fighter; the other indices are passed to resolveEncounter as self.
     */
    FighterState[] sprites;

    /**
     * Set to 1 for the self index when resolveEncounter takes its actorB == 2 path with self on
     * the side fighter 0 faces.
     */
    int[] actorFlags;

    /**
     * Copied into exitCode on the same path that sets actorFlags.
     */
    int tick2;

    /**
     * Stays 0 until resolveEncounter copies tick2 into it.
     */
    public int exitCode = 0;

    /**
     * Read as a mode selector: checkAction and resolveEncounter test 21, 22 and 24,
     * resolveCollision tests for non-zero, and the (0,1) encounter does nothing while it is 13.
     */
    public int delayTimer = 0;

    int stateFlag = 1;

    /**
     * Must be assigned before loadStageMap or loadObjectImages runs, since both build strings from
     * it.
     */
    String basePath = null;

        /**
         * Starts null, so setActorState and the combo branches of resolveEncounter need it
         * assigned first; its comboActive and flashCounter are shared across all fighters.
         */
        BattleEffects gameState = null;

        /**
         * Holds the last stateId accepted by setActorState; stays -99 until one is accepted.
         */
        int lastAction = -99;

    /**
     * Returns 1 when param1 falls in the band allowed for the given type, 99 for types 8 and 9, 2
     * or 3 for type 10, and 0 otherwise; only type 10 reads param2, as a sprites index. For
     * example, type 5 with param1 17 lands in 16..19 and returns 1, while type 4 with param1 6
     * returns 0.
     */
    public int checkAction(int type, int param1, int param2) {
        int result;
        result = 0;
        switch (type) {
            case 0: // '\0'
                // Character types 6 and 7 accept three separate bands; every other type accepts 8
                // to 19, or any param1 while delayTimer is 21, 22 or 24.
                if (sprites[0].characterType == 7 || sprites[0].characterType == 6) {
                    if (param1 >= 6 && param1 <= 19 ||
                            param1 >= 26 && param1 <= 27 ||
                            param1 >= 30 && param1 <= 31)
                        result = 1;
                } else {
                    if (param1 >= 8 && param1 <= 19) {
                        result = 1;
                    } else if (delayTimer == 21 || delayTimer == 22 || delayTimer == 24) {
                        result = 1;
                    }
                }
                break;

            case 1: // '\001'
                if (param1 == 4 || param1 == 5) {
                    result = 1;
                }
                break;

            case 2: // '\002'
                if (param1 >= 4 && param1 <= 9) {
                    result = 1;
                }
                break;

            case 3: // '\003'
                if (param1 == 4 || param1 == 5) {
                    result = 1;
                }
                break;

            case 4: // '\004'
                if (param1 >= 4 && param1 <= 5) {
                    result = 1;
                }
                break;

            case 5: // '\005'
                if (param1 >= 4 && param1 <= 9) {
                    result = 1;
                } else if (param1 >= 16 && param1 <= 19) {
                    result = 1;
                }
                break;

            case 9: // '\t'
                result = 99;
                break;

            case 8: // '\b'
                result = 99;
                break;

            case 10: // '\n'
                result = 2;
                // Gives 2 only when the indexed sprite's screenY equals fighter 0's plus 4: 100
                // and 104 give 2, while 100 and 100 give 3.
                if (sprites[0].screenY + 4 != sprites[param2].screenY) {
                    result = 3;
                } else if (sprites[0].facing == 1) {
                    if (sprites[0].screenX > sprites[param2].screenX) ;
                } else if (sprites[0].screenX < sprites[param2].screenX) ;
                break;

            case 11: // '\013'
            case 12: // '\f'
            case 13: // '\r'
            case 14: // '\016'
            case 15: // '\017'
            case 16: // '\020'
            case 17: // '\021'
            case 18: // '\022'
            case 19: // '\023'
            case 20: // '\024'
            case 21: // '\025'
            case 22: // '\026'
            case 23: // '\027'
            case 24: // '\030'
            case 25: // '\031'
            case 26: // '\032'
            case 27: // '\033'
            case 28: // '\034'
            case 29: // '\035'
            case 30: // '\036'
            case 32: // ' '
            case 33: // '!'
            case 34: // '"'
            case 35: // '#'
            case 36: // '$'
            case 38: // '&'
            default:
                break;

            // Types 31 and 37 give 0 explicitly, the same as the default.
            case 31: // '\037'
            case 37: // '%'
                result = 0;
                break;
        }
        return result;
    }

    /**
     * stateId is forced to 3 while gameState.comboActive is set; the update applies only while the
     * sprite's startupFrames is positive, and otherwise nothing changes, lastAction included.
     */
    public void setActorState(int actorId, int stateId) {
        if (gameState.comboActive)
            stateId = 3;
        if (sprites[actorId].startupFrames > 0) {
            sprites[actorId].targetIndex = stateId;
            sprites[actorId].hitCount = stateId;
            // Fighter 0 gets lastSound 3 and any other fighter gets 0.
            if (actorId == 0)
                sprites[actorId].lastSound = 3;
            else
                sprites[actorId].lastSound = 0;
            lastAction = stateId;
        }
    }

    public void onTick() {
    }

    /**
     * Dispatches on the (actorA, actorB) pair, tested in this order: (4,4), (1,0), (0,1), actorB
     * 99, (1,2), then actorB 3; self indexes the fighter paired with sprites[0]. A pair matching
     * none of these does nothing.
     */
    public void resolveEncounter(int actorA, int actorB, int self) {
        // The pair (4,4) is rerouted by self alone: any nonzero self becomes (1,0), and self 0
        // becomes (0,1).
        if (actorA == 4 && actorB == 4)
            if (self != 0)
                resolveEncounter(1, 0, self);
            else
                resolveEncounter(0, 1, self);
        else if (actorA == 1 && actorB == 0) {
            // Character types 6 and 7 pick a branch by getHeroType; other types check delayTimer
            // 21 and 22 before falling back to their own getHeroType switch.
            if (sprites[0].characterType == 7 || sprites[0].characterType == 6) {
                switch (getHeroType()) {
                    case 16: // '\020'
                    case 17: // '\021'
                        checkCrossing(5, 3, self);
                        break;

                    case 18: // '\022'
                    case 19: // '\023'
                        checkCrossing(5, 4, self);
                        break;

                    case 30: // '\036'
                    case 31: // '\037'
                        // With facing 1, a fighter 0 whose screenX is greater than self's only
                        // clears both airborne flags; otherwise the contact counts toward a combo.
                        if (sprites[0].facing == 1) {
                            if (sprites[0].screenX > sprites[self].screenX) {
                                sprites[0].airborne = false;
                                sprites[self].airborne = false;
                            } else {
                                // A sprite whose moveId is 31 or 37 never builds a combo and gets
                                // performAction(self, 1, false). Otherwise comboTimer counts hits:
                                // from 0, the first two hits reach 1 and 2 and call
                                // performAction(self, 5, false), and the third reaches 3, resets
                                // to 0 and sets comboActive, which makes setActorState force state
                                // 3.
                                if (sprites[self].moveId != 31 && sprites[self].moveId != 37) {
                                    sprites[self].comboTimer++;
                                    if (sprites[self].comboTimer >= 3) {
                                        sprites[self].comboTimer = 0;
                                        gameState.flashCounter = 0;
                                        sprites[self].landed = true;
                                        gameState.comboActive = true;
                                    } else {
                                        performAction(self, 5, false);
                                    }
                                } else {
                                    performAction(self, 1, false);
                                }
                            }
                        } else if (sprites[0].screenX < sprites[self].screenX) {
                            // With any facing other than 1 the test mirrors: fighter 0 left of
                            // self only clears the flags, and otherwise the same combo counting
                            // follows.
                            sprites[0].airborne = false;
                            sprites[self].airborne = false;
                        } else {
                            if (sprites[self].moveId != 31 && sprites[self].moveId != 37) {
                                sprites[self].comboTimer++;
                                if (sprites[self].comboTimer >= 3) {
                                    sprites[self].comboTimer = 0;
                                    gameState.flashCounter = 0;
                                    sprites[self].landed = true;
                                    gameState.comboActive = true;
                                } else {
                                    performAction(self, 5, false);
                                }
                            } else {
                                performAction(self, 1, false);
                            }
                        }
                        break;

                    default:
                        checkCrossing(0, 2, self);
                        break;
                }
            } else if (delayTimer == 21)
                checkCrossing(0, 4, self);
            else if (delayTimer == 22) {
                // Same side test and combo counting as above, but the third hit also calls
                // sprites[0].restoreFrames(0, 2) and moveHero(0, 1) before raising comboActive.
                if (sprites[0].facing == 1) {
                    if (sprites[0].screenX > sprites[self].screenX) {
                        sprites[0].airborne = false;
                        sprites[self].airborne = false;
                    } else {
                        if (sprites[self].moveId != 31 && sprites[self].moveId != 37) {
                            sprites[self].comboTimer++;
                            if (sprites[self].comboTimer >= 3) {
                                sprites[self].comboTimer = 0;
                                sprites[0].restoreFrames(0, 2);
                                moveHero(0, 1);
                                gameState.flashCounter = 0;
                                sprites[self].landed = true;
                                gameState.comboActive = true;
                            } else {
                                performAction(self, 5, false);
                            }
                        } else {
                            performAction(self, 1, false);
                        }
                    }
                } else if (sprites[0].screenX < sprites[self].screenX) {
                    sprites[0].airborne = false;
                    sprites[self].airborne = false;
                } else {
                    if (sprites[self].moveId != 31 && sprites[self].moveId != 37) {
                        sprites[self].comboTimer++;
                        if (sprites[self].comboTimer >= 3) {
                            sprites[self].comboTimer = 0;
                            sprites[0].restoreFrames(0, 2);
                            moveHero(0, 1);
                            gameState.flashCounter = 0;
                            sprites[self].landed = true;
                            gameState.comboActive = true;
                        } else {
                            performAction(self, 5, false);
                        }
                    } else {
                        performAction(self, 1, false);
                    }
                }
            } else {
                switch (getHeroType()) {
                    case 10: // '\n'
                    case 11: // '\013'
                        checkCrossing(0, 2, self);
                        break;

                    case 16: // '\020'
                    case 17: // '\021'
                        checkCrossing(5, 3, self);
                        break;

                    case 18: // '\022'
                    case 19: // '\023'
                        checkCrossing(10, 4, self);
                        break;

                    default:
                        // startIdx follows self's moveId: 31 gives 20, 37 gives 10, and anything
                        // else gives 0.
                        int startIdx = 0;
                        if (sprites[self].moveId == 31)
                            startIdx = 20;
                        else if (sprites[self].moveId == 37)
                            startIdx = 10;
                        checkCrossing(startIdx, 1, self);
                        break;
                }
            }
        } else if (actorA == 0 && actorB == 1) {
            // Every actionState value reaches the default label, so only the guard below matters:
            // both fighters must share screenY, and delayTimer must not be 13.
            switch (sprites[self].actionState) {
                case -1: // '\377'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                case 16: // '\020'
                case 17: // '\021'
                case 18: // '\022'
                case 19: // '\023'
                case 20: // '\024'
                case 21: // '\025'
                default:
                    if (sprites[0].screenY == sprites[self].screenY && delayTimer != 13) {
                        // moveId 4 always calls attackUnit with 2. moveId 5 maps actionState 4, 5,
                        // 20 and 21 to 1, maps 6 to 9 and 16 to 19 to 2, and skips attackUnit for
                        // any other state. Any other moveId passes 2 only for actionState 6 or 7
                        // and 1 otherwise.
                        if (sprites[self].moveId == 4) {
                            attackUnit(self, 2);
                            return;
                        }
                        if (sprites[self].moveId == 5) {
                            if (sprites[self].actionState == 4 || sprites[self].actionState == 5) {
                                attackUnit(self, 1);
                                return;
                            }
                            if (sprites[self].actionState == 6 || sprites[self].actionState == 7) {
                                attackUnit(self, 2);
                                return;
                            }
                            if (sprites[self].actionState == 8 || sprites[self].actionState == 9) {
                                attackUnit(self, 2);
                                return;
                            }
                            if (sprites[self].actionState >= 16 && sprites[self].actionState <= 19) {
                                attackUnit(self, 2);
                                return;
                            }
                            if (sprites[self].actionState == 20 || sprites[self].actionState == 21) {
                                attackUnit(self, 1);
                                return;
                            }
                            break;
                        }
                        if (sprites[self].actionState == 6 || sprites[self].actionState == 7)
                            attackUnit(self, 2);
                        else
                            attackUnit(self, 1);
                        break;
                    }
                    break;
            }
        } else if (actorB == 99) {
            // Only character types 0 and 6 react here; any other type does nothing.
            if (sprites[0].characterType == 0) {
                // Needs getHeroType 2 or 3, and the inner else pairs with the relX test, so other
                // hero types do nothing. relX is compared in pixels: mapWidth 24 gives a 480-pixel
                // limit, so relX 470 (470 + 20 = 490) falls to moveHero(0, 1).
                if (getHeroType() == 2 || getHeroType() == 3)
                    if (sprites[self].relX + 20 < mapWidth * 20)
                        if (scanPath(self, 6 * sprites[0].facing, 0) != 1) {
                            // Reached when the scan 6 × facing ahead returned anything but 1,
                            // since 1 goes to moveHero(0, 1). A result of 2 from the scan 3 behind
                            // picks chooseAction(26, 27), and anything else picks moveHero(20,
                            // 21).
                            if (scanPath(self, -3 * sprites[0].facing, 0) == 2)
                                sprites[self].chooseAction(26, 27);
                            else
                                moveHero(20, 21);
                        } else {
                            moveHero(0, 1);
                        }
                    else {
                        moveHero(0, 1);
                    }
            } else if (sprites[0].characterType == 6) {
                if (getHeroType() == 2 || getHeroType() == 3)
                    if (sprites[self].relX + 20 < mapWidth * 20)
                        if (scanPath(self, 6 * sprites[0].facing, 0) != 1) {
                            if (scanPath(self, -3 * sprites[0].facing, 0) == 2)
                                sprites[self].chooseAction(8, 9);
                            else
                                moveHero(28, 29);
                        } else {
                            moveHero(0, 1);
                        }
                    else {
                        moveHero(0, 1);
                    }
            }
        } else if (actorA == 1 && actorB == 2) {
            // With facing 1 and fighter 0 left of self, or any other facing and fighter 0 right of
            // it, self is flagged in actorFlags and tick2 is latched into exitCode; the other side
            // only clears both airborne flags.
            if (sprites[0].facing == 1) {
                if (sprites[0].screenX < sprites[self].screenX) {
                    actorFlags[self] = 1;
                    exitCode = tick2;
                } else {
                    sprites[0].airborne = false;
                    sprites[self].airborne = false;
                }
            } else if (sprites[0].screenX > sprites[self].screenX) {
                actorFlags[self] = 1;
                exitCode = tick2;
            } else {
                sprites[0].airborne = false;
                sprites[self].airborne = false;
            }
        } else if (actorB == 3) {
            // A remaining actorB of 3 clears both airborne flags and does nothing else.
            sprites[0].airborne = false;
            sprites[self].airborne = false;
        }
    }

    /**
     * Only the pair (1,1) is arbitrated; any other pair goes to resolveEncounter unchanged. For
     * (1,1), character type 7 or a nonzero delayTimer sends (4,4) so that self decides; otherwise
     * the higher frameIndex wins. Fighter 0 at 5 against 3 sends (1,0), 2 against 3 sends (0,1),
     * and a tie sends (1,0).
     */
    public void resolveCollision(int myState0, int myState1, int targetTeam) {
        if (myState0 == 1 && myState1 == 1) {
            if (sprites[0].characterType == 7)
                resolveEncounter(4, 4, targetTeam);
            else if (delayTimer != 0)
                resolveEncounter(4, 4, targetTeam);
            else if (sprites[0].frameIndex > sprites[targetTeam].frameIndex)
                resolveEncounter(1, 0, targetTeam);
            else if (sprites[0].frameIndex < sprites[targetTeam].frameIndex)
                resolveEncounter(0, 1, targetTeam);
            else
                resolveEncounter(1, 0, targetTeam);
        } else {
            resolveEncounter(myState0, myState1, targetTeam);
        }
    }

    /**
     * Writes idx at mapHeights[x][y]; the first argument selects the row, matching loadStageMap's
     * [y][x] fill, and layerTiles already seeded by loadStage is not updated.
     */
    public void setTileTarget(int x, int y, int idx) {
        mapHeights[x][y] = idx;
    }

    /**
     * Reads a ragged matrix of ints: a row count, then for each row a length followed by that many
     * values. A row of length 0 stays null rather than empty. On any error the message is printed
     * and the array built so far is returned, or null if the row count was never read.
     */
    public int[][] loadIntMatrix(String filename) {
        String path = filename;
        DataInputStream dis;
        int[][] ret = (int[][]) null;
        try {
            // String.class.getResourceAsStream resolves the path on the classpath; a missing
            // resource yields null, so the first readInt throws and the catch handles it.
            dis = new DataInputStream(path.getClass().getResourceAsStream(path));
            int levels = dis.readInt();
            ret = new int[levels][];
            for (int i = 0; i < levels; i++) {
                int len = dis.readInt();
                if (len != 0) {
                    ret[i] = new int[len];
                    for (int j = 0; j < len; j++)
                        ret[i][j] = dis.readInt();

                }
            }

            dis.close();
            dis = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("file_load Error01(" + filename + ") : " + e);
        }
        return ret;
    }

    /**
     * Same layout as one row of loadIntMatrix: a count followed by that many ints. Returns null if
     * the count can't be read, or a partly filled array if a later read fails.
     */
    public int[] loadIntArray(String filename) {
        String path = filename;
        DataInputStream dis;
        int[] ret = null;
        try {
            dis = new DataInputStream(path.getClass().getResourceAsStream(path));
            int len = dis.readInt();
            ret = new int[len];
            for (int i = 0; i < len; i++)
                ret[i] = dis.readInt();

            dis.close();
            dis = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("file_load Error02(" + filename + ") : " + e);
        }
        return ret;
    }

    /**
     * Parses the stage file in a fixed order: pixel width and height, three values per tile cell,
     * the decorList values, the tileTypes table, then the label lengths and label bytes. Every
     * number is a two-byte value decoded by DataUtil.readUnsignedShortBE. An exception stops
     * parsing where it happened and is only printed, and fields not yet reached keep their earlier
     * values.
     */
    public void loadStageMap(int id, int difficulty) {
        DataInputStream dis = null;
        String fileName = "";
        fileName = "/data";
        if (screenWidth != 240)
            fileName = "/data176";
        String mapFileName = fileName + "/map/stage_" + id + ".dat";
        byte mapBuff[] = new byte[2];
        try {
            dis = new DataInputStream(mapFileName.getClass()
                    .getResourceAsStream(mapFileName));
            int x, y, width, height;
            mapBuff[0] = dis.readByte();
            mapBuff[1] = dis.readByte();
            width = DataUtil.readUnsignedShortBE(mapBuff, 0);
            mapBuff[0] = dis.readByte();
            mapBuff[1] = dis.readByte();
            height = DataUtil.readUnsignedShortBE(mapBuff, 0);
            // Integer division turns pixel sizes into tile counts, so any remainder below 20
            // pixels is dropped.
            mapWidth = width / 20;
            mapHeight = height / 20;
            x = 0;
            y = 0;
            int cnt = 0;
            mapCells = new int[mapHeight][mapWidth];
            tileMap = new int[mapHeight][mapWidth];
            mapHeights = new int[mapHeight][mapWidth];
            int a = 0;
            // Values are interleaved per cell: cnt cycles 0, 1, 2 into mapCells, tileMap and
            // mapHeights, then x advances and wraps to the next row at mapWidth. With mapWidth 2,
            // the first six values fill cell (0,0) and then (0,1), and the seventh starts row 1.
            for (int i = 0; i < mapWidth * mapHeight * 3; i++) {
                mapBuff[0] = dis.readByte();
                mapBuff[1] = dis.readByte();
                a = DataUtil.readUnsignedShortBE(mapBuff, 0);
                switch (cnt) {
                    case 0: // '\0'
                        mapCells[y][x] = a;
                        break;

                    case 1: // '\001'
                        tileMap[y][x] = a;
                        break;

                    case 2: // '\002'
                        mapHeights[y][x] = a;
                        break;
                }
                cnt++;
                if (cnt == 3) {
                    cnt = 0;
                    x++;
                    if (x == mapWidth) {
                        x = 0;
                        y++;
                    }
                }
            }

            mapBuff[0] = dis.readByte();
            mapBuff[1] = dis.readByte();
            width = DataUtil.readUnsignedShortBE(mapBuff, 0);
            // The count is of single values grouped three to a row: 9 values make 3 rows, with
            // value i going to row i / 3 and column i % 3.
            decorList = new int[width / 3][3];
            for (int i = 0; i < width; i++) {
                int b = 0;
                mapBuff[0] = dis.readByte();
                mapBuff[1] = dis.readByte();
                b = DataUtil.readUnsignedShortBE(mapBuff, 0);
                decorList[i / 3][i % 3] = b;
            }

            mapBuff[0] = dis.readByte();
            mapBuff[1] = dis.readByte();
            width = DataUtil.readUnsignedShortBE(mapBuff, 0);

            tileTypes = new int[width];
            for(int i=0; i<width; i++){
                mapBuff[0] = dis.readByte();
                mapBuff[1] = dis.readByte();
                tileTypes[i] = DataUtil.readUnsignedShortBE(mapBuff, 0);
            }
            
            // All label lengths come before any label bytes, so len must be fully read before the
            // second loop starts.
            mapBuff[0] = dis.readByte();
            mapBuff[1] = dis.readByte();
            selection = DataUtil.readUnsignedShortBE(mapBuff, 0);
            int[] len = new int[this.selection];
            this.labels = new String[this.selection];
            for(int i=0; i<this.selection; i++){
                mapBuff[0] = dis.readByte();
                mapBuff[1] = dis.readByte();
                len[i] = DataUtil.readUnsignedShortBE(mapBuff, 0);
            }
            for(int i=0; i<this.selection; i++){
                byte n[] = (byte[]) null;
                n = new byte[len[i]];
                for(int j=0; j<len[i]; j++){
                    n[j] = dis.readByte();
                }
                // new String uses the platform default charset, and substring(3) drops the first
                // three characters, so a stored "abcxyz" becomes basePath followed by "xyz"; a
                // label shorter than three characters throws and ends the load.
                String storyFile = new String(n);
                this.labels[i] = (new StringBuffer()).append(this.basePath)
                    .append(storyFile.substring(3)).toString();
            }

            dis.close();
            dis = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("data_load_map Error : " + e);
        }
        return;
    }

    /**
     * Builds animCount single-image actors from PNGs under basePath/objtile. Index 11 loads a
     * separate file per actor (11_0.png, 11_1.png, ...), and every other index loads the same
     * index.png once per actor. Each actor then gets a one-part pose from initSpriteFrames that
     * points at its own slot in the shared image array, and then its bounds.
     */
    public void loadObjectImages(int animType, int animCount, int index) {
        this.actors = new FrameData[animCount];
        Image[] objImg = new Image[animCount];
        for (int i = 0; i < animCount; i++) {
            if (index == 11) {
                if (objImg[i] == null) {
                    objImg[i] = DataUtil.loadImage("/" + this.basePath + "/objtile/" + index + "_" + i + ".png");
                }
            } else if (objImg[i] == null) {
                objImg[i] = DataUtil.loadImage("/" + this.basePath + "/objtile/" + index + ".png");
            }
        }

        for (int i = 0; i < this.actors.length; i++) {
            this.actors[i] = new FrameData();
            this.initSpriteFrames(this.actors[i], objImg, i, index);
            this.computeSpriteBounds(this.actors[i], i);
        }
    }

    /**
     * Loads sprite<dataType>.usp: a byte-sized image count, the images, then one frame record per
     * actor, all from one sequential stream, so the images must be consumed before readSpriteData
     * runs. For dataType 1 with any id other than 30, the actor count is fixed at 20 and the last
     * two images are discarded.
     */
    public void loadSprite(int id, int animCount, int dataType) {
        DataInputStream dis = null;
        Image[] srcImg = (Image[]) null;
        if (dataType == 1 && id != 30) {
            animCount = 20;
        }
        this.actors = new FrameData[animCount];
        String fileName = "";
        fileName = "/data";
        if (screenWidth != 240) {
            fileName = "/data176";
        }
        fileName = fileName + "/sprite/sprite" + dataType + ".usp";
        byte spriteBuff[] = new byte[2];
        try {
            dis = new DataInputStream(fileName.getClass().getResourceAsStream(fileName));
            byte frameCount = dis.readByte();
            Thread.yield();
            // Types 31 and 37 store each image as a two-byte length (readSignedShortLE) followed
            // by that many encoded bytes, which go to Image.createImage; every other type is read
            // by ImageLoader.loadImages.
            if (dataType == 31 || dataType == 37) {
                srcImg = new Image[frameCount];
                for (int i = 0; i < frameCount; i++) {
                    spriteBuff[0] = dis.readByte();
                    spriteBuff[1] = dis.readByte();
                    byte data03[] = new byte[DataUtil.readSignedShortLE(spriteBuff, 0)];
                    dis.read(data03);
                    if (srcImg[i] == null) {
                        srcImg[i] = Image.createImage(data03, 0, data03.length);
                    }
                }
            } else {
                srcImg = ImageLoader.loadImages(dis, frameCount);
            }
            if (dataType == 1 && id != 30) {
                srcImg[frameCount - 1] = null;
                srcImg[frameCount - 2] = null;
            }
            // For animCount 32 with dataType 7 only 12 records are read, and for 31 with dataType
            // 6 only 22; the remaining actors entries stay null.
            int animLen = actors.length;
            if (animCount == 32 && dataType == 7) {
                animLen = 12;
            } else if (animCount == 31 && dataType == 6) {
                animLen = 22;
            }
            for (int i = 0; i < animLen; i++) {
                actors[i] = new FrameData();
                readSpriteData(dis, actors[i], srcImg, i);
                computeSpriteBounds(actors[i], i);
            }
            Thread.yield();
            dis.close();
            dis = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("init_sprite Error : " + e);
        }
    }

    /**
     * For each pose, takes the union of its parts' rectangles: offsets are the smallest part
     * offsets, and widths and heights are the largest offset plus image size. They are therefore
     * right and bottom edges measured from the same origin as the offsets, not spans. Parts at x
     * -20 (30 wide) and x -5 (40 wide) give xOffsets -20 and widths 35. A pose with no parts gets
     * zeros. type, palette, frames, frameData, frameMasks and images must be filled first.
     */
    public void computeSpriteBounds(FrameData objSpr, int index) {
        objSpr.xOffsets = new int[objSpr.type];
        objSpr.yOffsets = new int[objSpr.type];
        objSpr.widths = new int[objSpr.type];
        objSpr.heights = new int[objSpr.type];
        for (int i = 0; i < objSpr.type; i++) {
            byte drawOffsetX = 0;
            byte drawOffsetY = 0;
            int chDrawSizeX = 0;
            int chDrawSizeY = 0;
            for (int l = 0; l < objSpr.palette[i]; l++) {
                int index2 = objSpr.frames[i][l];
                int curDrawSizeX = objSpr.images[index2].getWidth();
                int curDrawSizeY = objSpr.images[index2].getHeight();
                if (l == 0) {
                    drawOffsetX = objSpr.frameData[i][l];
                    drawOffsetY = objSpr.frameMasks[i][l];
                    chDrawSizeX = drawOffsetX + curDrawSizeX;
                    chDrawSizeY = drawOffsetY + curDrawSizeY;
                } else {
                    if (drawOffsetX > objSpr.frameData[i][l]) {
                        drawOffsetX = objSpr.frameData[i][l];
                    }
                    if (drawOffsetY > objSpr.frameMasks[i][l]) {
                        drawOffsetY = objSpr.frameMasks[i][l];
                    }
                    if (chDrawSizeX < objSpr.frameData[i][l] + curDrawSizeX) {
                        chDrawSizeX = objSpr.frameData[i][l] + curDrawSizeX;
                    }
                    if (chDrawSizeY < objSpr.frameMasks[i][l] + curDrawSizeY) {
                        chDrawSizeY = objSpr.frameMasks[i][l] + curDrawSizeY;
                    }
                }
            }
            objSpr.xOffsets[i] = drawOffsetX;
            objSpr.yOffsets[i] = drawOffsetY;
            objSpr.widths[i] = chDrawSizeX;
            objSpr.heights[i] = chDrawSizeY;
        }
    }

    /**
     * Builds a one-pose, one-part frame that draws image index at a fixed offset chosen by type:
     * (-20, -50) by default, (-10, -30) for 9 and 10, and (0, 0) for 11 and 34. indices is 0, and
     * palette holds the part count 1.
     */
    public void initSpriteFrames(FrameData sprite, Image[] img, int index, int type) {
        int w, h;
        sprite.type = 1;
        w = 1;
        h = 1;
        sprite.frames = new int[sprite.type][];
        sprite.frameData = new byte[sprite.type][];
        sprite.frameMasks = new byte[sprite.type][];
        sprite.indices = new int[sprite.type];
        sprite.palette = new byte[sprite.type];
        for (int i = 0; i < sprite.type; i++) {
            sprite.indices[i] = 0;
            sprite.palette[i] = (byte) 1;
            int listCount = sprite.palette[i];
            sprite.frames[i] = new int[listCount];
            sprite.frameData[i] = new byte[listCount];
            sprite.frameMasks[i] = new byte[listCount];
            int x = -20;
            int y = -50;
            switch (type) {
                case 9: // '\t'
                case 10: // '\n'
                    x = -10;
                    y = -30;
                    break;
                case 11: // '\013'
                    x = 0;
                    y = 0;
                    break;
                case 34: // '"'
                    x = 0;
                    y = 0;
                    break;
            }
            for (int l = 0; l < listCount; l++) {
                sprite.frames[i][l] = (byte) index;
                sprite.frameData[i][l] = (byte) x;
                sprite.frameMasks[i][l] = (byte) y;
            }
        }
        sprite.images = img;
    }

    /**
     * Reads one frame record: a pose count byte and two ignored bytes, then for each pose a
     * two-byte value via readSignedShortLE divided by 6 into indices (36 gives 6, 40 also gives
     * 6), a part count, and that many triples of image index, x offset and y offset. images is
     * assigned only after every pose is read, so a failing read leaves the earlier images value in
     * place and is only printed.
     */
    public void readSpriteData(DataInputStream dis, FrameData sprite, Image[] img, int index) {
        try {
            sprite.type = dis.readByte();
            dis.readByte();
            dis.readByte();
            byte buff[] = new byte[2];
            sprite.frames = new int[sprite.type][];
            sprite.frameData = new byte[sprite.type][];
            sprite.frameMasks = new byte[sprite.type][];
            sprite.indices = new int[sprite.type];
            sprite.palette = new byte[sprite.type];
            for (int i = 0; i < sprite.type; i++) {
                buff[0] = dis.readByte();
                buff[1] = dis.readByte();
                sprite.indices[i] = DataUtil.readSignedShortLE(buff, 0);
                sprite.indices[i] = sprite.indices[i] / 6;
                byte listCount = dis.readByte();
                sprite.palette[i] = listCount;
                sprite.frames[i] = new int[listCount];
                sprite.frameData[i] = new byte[listCount];
                sprite.frameMasks[i] = new byte[listCount];
                for (int l = 0; l < listCount; l++) {
                    sprite.frames[i][l] = dis.readByte();
                    sprite.frameData[i][l] = dis.readByte();
                    sprite.frameMasks[i][l] = dis.readByte();
                }
            }
            sprite.images = img;
        } catch (Exception e) {
            System.out.println("setLoadSprData Error : " + e);
        }
    }

    /**
     * loadStageMap must run first: layerTiles is sized from the mapHeight and mapWidth it sets,
     * and the seeding loop reads the mapHeights, tileMap and tileTypes it fills.
     */
    public void loadStage(int stageNo, int levelNo) {
        System.gc();
        loadStageMap(stageNo, levelNo);
        System.gc();

        loadStageAssets(6, stageNo, levelNo);
        this.layerTiles = new int[this.mapHeight][this.mapWidth][4];

        int chestCount = 1;
        int trapCount = 0;
        for (int y = 0; y < this.mapHeight; y++) {
            for (int x = 0; x < this.mapWidth; x++) {
                for (int i = 0; i < 4; i++) {
                    this.layerTiles[y][x][i] = this.mapHeights[y][x];
                }
                // Cells holding 0xFFFF are skipped here; other values index tileTypes, and cells
                // are counted into chestCount (starting at 1) for types 5 to 8 or 11, and into
                // trapCount for 24 to 30.
                if (this.tileMap[y][x] != 0xFFFF) {
                    if ((this.tileTypes[this.tileMap[y][x]] >= 5 && this.tileTypes[this.tileMap[y][x]] <= 8) || this.tileTypes[this.tileMap[y][x]] == 11) {
                        chestCount++;
                    } else if (this.tileTypes[this.tileMap[y][x]] >= 24 && this.tileTypes[this.tileMap[y][x]] <= 30) {
                        trapCount++;
                    }
                }
            }

        }

    }

    /**
     * Splits the position within a 20-unit tile into four 5-unit bands: 47 gives 47 % 20 = 7,
     * which is band 1, and 19 gives 3; a negative input gives a negative remainder and returns 0.
     */
    public int getQuarter(int a) {
        int mod = a % 20;
        if (mod >= 15) {
            return 3;
        } else if (mod >= 10) {
            return 2;
        } else if (mod >= 5) {
            return 1;
        }

        return 0;
    }

    /**
     * Returns exactly what getQuarter returns for every input.
     */
    public int getQuarterCopy(int a) {
        int mod = a % 20;
        if (mod >= 15) {
            return 3;
        } else if (mod >= 10) {
            return 2;
        } else if (mod >= 5) {
            return 1;
        }

        return 0;
    }

}
