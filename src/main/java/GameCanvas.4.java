/*
 * Drives the game's screens as a state machine on a MIDP Canvas. setState takes a state number,
 * releases and loads the images, data tables and text that screen needs, resets the counters it
 * uses, and finally records the number in memPhase. The stage-start state does the most work: it
 * reads per-stage tables from /rsc/dat, scans the tile map to place actors, items, effects,
 * bonuses, bars, links and objects, and rebuilds PlayerState and GameUiRenderer. Later states read
 * shared fields such as stage, chapter, textId, comptStr, sprites, playerState and hud, so any
 * state that uses playerState, hud or sprites depends on stage start having run first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, Constants {
	/**
	 * -99 means no selection; the result and demo states set it back to this value.
	 */
	public int lastSelection = -99;

	public int screenWidth;

	public int screenHeight;

	public int centerX;

	public int centerY;

	Image[] menuImages = null;

	int introStep = 0;

	int menuFrame = 0;

	int menuCursor;

	Image overlayImage;

	Image[] digitImages;

	Image fontImage;

	/**
	 * Indexed as tiles[row][col]. A cell holding 65535 is always skipped before its value is used
	 * as an index into tileTypes.
	 */
	public int[][] tiles;

	public int cameraX;

	public int cameraY;

	public int columns;

	public int mapHeight;

	public int bonusA;

	public int bonusB;

	public int cursorX;

	public int cursorY;

	public int cardCount;

	String comptStr = null;

	/**
	 * Maps a tile value to a type code. The map scans in setState branch on these codes: for
	 * example, 5 to 8 add to enemyCount and 12 adds to bonusCount.
	 */
	public int[] tileTypes;

	Image[] portraitImages = null;

	FrameData[] actors;

	FighterState[] sprites;

	int[] actorFlags;

	TextRenderer textRenderer;

	public int chapter = 1;

	public int stage = 1;

	public int[] barLengths = null;

	public int[] barX = null;

	public int[] barY = null;

	public int[] barFlags = null;

	public int[] barMarks = null;

	public int[] linkedIndex = null;

	public int[] attackOrder = null;

	public int[] moveOrder = null;

	public int[] dropTable = null;

	public int memPhase;

	public int combo = 0;

	public int highScoreStage30;

	public int highScoreStage31;

	public int heroHp = 0;

	/**
	 * One entry per stage, indexed by stage - 1. It is refilled from a fixed table at every stage
	 * start, and -1 there means no item arrays are allocated.
	 */
	public int[] stageItemCounts = new int[32];

	public int[] fightSlots = null;

	public int[][] fightSteps = (int[][]) null;

	public int[][] fightParams = (int[][]) null;

	boolean[] fightSlotDone = null;

	boolean bossPhase = false;

	public int bossHp;

	public int bossMaxHp;

	/**
	 * Used in fight setup: for textId 35 the first sprite's startupFrames becomes baseStartup / 5
	 * * 3 + 180, which is 1080 with the default 1500.
	 */
	public int baseStartup = 1500;

	/**
	 * Receives the first sprite's startupFrames when a stage ends.
	 */
	public int savedStartup = 1500;

	public int fightLevel = 0;

	public int mode;

	public int playTicks;

	public int difficulty = 1;

	public int textId = 14;

	public int fightTurn = 0;

	public int slotCount = 0;

	int[] bonusCols;

	int[] bonusRows;

	int[] resultStats = (int[]) null;

	/**
	 * Allocated on the first game start and then reused by later ones.
	 */
	int[] sessionStats = (int[]) null;

	int introCounter;

	int resultType = 0;

	int counterStep = 1;

	int selectIndex = 0;

	int deathCount = 0;

	int killCount = 0;

	int dropX = 0;

	int dropOffset = 0;

	int retryCount = 0;

	int currentScore = 0;

	/**
	 * Added into bonusB only on 176-pixel-wide screens.
	 */
	int bottomMargin = 50;

	PlayerState playerState = null;

	GameUiRenderer hud = null;

	SocketLink socketLink = null;

	int animTimer = 0;

	int loadPhase = 0;

	int dialogOpen = 0;

	int menuSelection = 0;

	int actionState = 0;

	int eventCount = 0;

	int eventIndex = 0;

	String editName = null;

	String[][] nameList = (String[][]) null;

	int[][] hitTable = (int[][]) null;

	int listSize = 10;

	int[][] costTable = (int[][]) null;

	int itemSlot = 0;

	int listSelect = 0;

	int focusIndex = -99;

	int challengeLimit = 0;

	int replayStep = 0;

	int challengeLevel = 2;

	// Switches to the given game state, loading and resetting what that state needs.
	public void setState(int state) {
		// Counts type-4 map cells during stage setup. At most four fit, because the bar arrays
		// have four slots.
		int barCount = 0;
		switch (state) {

		case 1:
			menuImages = new Image[5];
			// Slots are not filled in file order: index 2 gets logo1 and index 1 gets logo2.
			menuImages[0] = DataUtil.loadImage("/rsc/nazca/nazca.png");
			menuImages[2] = DataUtil.loadImage("/rsc/nazca/logo1.png");
			menuImages[1] = DataUtil.loadImage("/rsc/nazca/logo2.png");
			menuImages[3] = DataUtil.loadImage("/rsc/nazca/info0.png");
			menuImages[4] = DataUtil.loadImage("/rsc/nazca/info1.png");
			break;

		case 3:
			prepareLoading();
			loadPhase = 5;
			break;

		case 5:
		case 27:
			// States 5 and 27 share the same setup: buffers are released before setTheme(1) runs.
			releaseBuffers();
			setTheme(1);
			break;

		case 6:
			// Buffers are kept for stage 28 and above.
			if (stage < 28) {
				releaseBuffers();
			}
			memPhase = 6;
			playerState.resetForGame();
			hud.prepare(hud.dummyGraphics, hud.bufferGraphics, 0);
			if (sessionStats == null) {
				sessionStats = new int[6];
			}
			// Play time restarts at zero on every game start.
			playTicks = 0;
			break;

		case 7:
			playerState.cutinStep = 23;
			combo = 0;
			// Stage 29 forces bossHp to 0 and bossMaxHp to 1 before both are copied into the
			// results.
			if (stage == 29) {
				bossHp = 0;
				bossMaxHp = 1;
			}
			// Allocated once and reused. Indexes 2 to 4 are not written here.
			if (resultStats == null) {
				resultStats = new int[10];
			}
			resultStats[0] = bossMaxHp;
			resultStats[1] = bossHp;
			resultStats[5] = playerState.comboCount[5];
			// These two copies are taken before the loop below adds this stage's counts, so they
			// hold the values from before it.
			resultStats[6] = hud.skillCounts[0];
			resultStats[7] = hud.skillCounts[1];
			resultStats[8] = stageItemCounts[stage - 1];
			resultStats[9] = playerState.collectCount;
			// Count the defeated actors per skill
			for (int idx = 1; idx < sprites.length; idx++) {
				// Slot 0 is skipped. An actor counts when its moveId is below 8 and its actorFlags
				// entry is nonzero, and it adds one to every skill slot whose id matches its
				// moveId.
				if (sprites[idx].moveId < 8 && actorFlags[idx] != 0) {
					for (int j = 0; j < hud.skillIds.length; j++) {
						if (sprites[idx].moveId == hud.skillIds[j]) {
							hud.skillCounts[j]++;
						}
					}
				}
			}
			// startupFrames is saved before frames are dropped. Clearing every sprite's frames and
			// then calling System.gc makes that frame data eligible for collection before the next
			// screen.
			savedStartup = sprites[0].startupFrames;
			for (int idx = 0; idx < sprites.length; idx++) {
				sprites[idx].frames = null;
			}
			System.gc();
			lastSelection = -99;
			hud.finishStage();
			break;

		case 8:
			actionState = 0;
			// All 32 entries are overwritten at each stage start, so counts never carry over from
			// the previous stage.
			int[] defaults = { 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 2, 1, 4, 3, 4, 4,
					5, 5, 5, 5, 4, 5, 5, 5, 6, -1, -1, 1, -1, -1, -1, 2 };
			System.arraycopy(defaults, 0, stageItemCounts, 0, defaults.length);
			Object placeholder1 = null;
			int[] heroCounts = loadIntArray("/rsc/dat/hero0.dat");
			// hero0.dat gives the actor count per stage, and both sprites and actorFlags are sized
			// from it.
			sprites = new FighterState[heroCounts[stage - 1]];
			for (int idx = 0; idx < sprites.length; idx++) {
				sprites[idx] = new FighterState(this);
			}
			actorFlags = new int[heroCounts[stage - 1]];
			// loadStage runs before the scans below, which read tiles, columns, mapHeight and
			// tileTypes.
			loadStage(stage, chapter);
			// Challenge stages fix the difficulty: stage 32 gives 4, 31 gives 2 and 30 gives 1.
			// Other stages keep the current value.
			if (stage == 32) {
				difficulty = 4;
			} else if (stage == 31) {
				difficulty = 2;
			} else if (stage == 30) {
				difficulty = 1;
			}
			Object placeholder2 = null;
			int[] xCounts = loadIntArray("/rsc/dat/hero1.dat");
			Object placeholder3 = null;
			int[] yCounts = loadIntArray("/rsc/dat/hero2.dat");
			cameraX = 0;
			if (cameraX % 5 > 0) {
				cameraX -= cameraX % 5;
			}
			bonusA = 0;
			// Integer division truncates. At 320 wide with height 240: 240 / 10 * 7 = 168. At 176
			// wide with height 208: 208 / 20 = 10, times 11 is 110, plus 50 + 1 gives 161. Any
			// other width with height 320 gives 256.
			if (screenWidth == 320) {
				bonusB = screenHeight / 10 * 7;
			} else if (screenWidth == 176) {
				bonusB = screenHeight / 20 * 11 + bottomMargin + 1;
			} else {
				bonusB = screenHeight / 10 * 8;
			}
			// On screens 176 wide or narrower, stage 29 uses the 7/10 baseline and starts one
			// column further left.
			if (screenWidth <= 176 && stage == 29) {
				bonusB = screenHeight / 10 * 7;
				xCounts[stage - 1]--;
			}
			// Grid cells are 20 pixels. Column 3 and row 4 give relX 60 and relY 86, and cameraY =
			// bonusB - 86 then puts that position on the bonusB line.
			sprites[0].relX = xCounts[stage - 1] * 20;
			sprites[0].relY = yCounts[stage - 1] * 20 + 6;
			cameraY = bonusB - sprites[0].relY;
			cursorX = toCol(sprites[0].relX);
			cursorY = toRow(sprites[0].relY);
			cardCount = getQuarter(sprites[0].relX);
			// Count enemy and bonus tiles on the map
			int enemyCount = 0;
			int bonusCount = 0;
			for (int col = 0; col < columns; col++) {
				for (int row = 0; row < mapHeight; row++) {
					if (tiles[row][col] != 65535) {
						if (tileTypes[tiles[row][col]] >= 5
								&& tileTypes[tiles[row][col]] <= 8) {
							enemyCount++;
						} else if (tileTypes[tiles[row][col]] == 12) {
							bonusCount++;
						}
					}
				}
			}
			// One slot per type-12 cell, matching the type-12 cells that the list scan records on
			// its first pass.
			bonusCols = new int[bonusCount];
			bonusRows = new int[bonusCount];
			int bonusIndex = 0;
			// PlayerState and GameUiRenderer are rebuilt for every stage. This happens before the
			// placement scan below, which writes into playerState's item and effect arrays.
			playerState = new PlayerState(this);
			playerState.setupPlayer(stage, chapter);
			hud = new GameUiRenderer(this);
			hud.setupHud(stage, chapter);
			hud.initStage();
			int[] extraCounts = { 1, 1, 2, 1, 1 };
			Object placeholder4 = null;
			int[] minutes = loadIntArray("/rsc/dat/min0.dat");
			Object placeholder5 = null;
			int[] seconds = loadIntArray("/rsc/dat/sec0.dat");
			Object placeholder6 = null;
			int[] spriteNums = loadIntArray("/rsc/dat/sprite_num0.dat");
			// Entries 31 and 37 of the sprite-number table are forced to 7 after loading.
			spriteNums[31] = 7;
			spriteNums[37] = 7;
			int[][] spriteMap = (int[][]) null;
			int[][] listRows = loadIntMatrix("/rsc/dat/list0.dat");
			int tileType = 0;
			int[] slotX = new int[sprites.length];
			int[] slotY = new int[sprites.length];
			// One row per list row, with room for every actor; only row stage - 1 is written.
			int[][] slotTypes = new int[listRows.length][sprites.length];
			slotTypes[stage - 1][0] = 0;
			if (stageItemCounts[stage - 1] != -1) {
				playerState.itemTypes = new int[stageItemCounts[stage - 1]];
				playerState.itemCols = new int[stageItemCounts[stage - 1]];
				playerState.itemRows = new int[stageItemCounts[stage - 1]];
				playerState.itemStates = new int[stageItemCounts[stage - 1]];
				playerState.itemTimers = new int[stageItemCounts[stage - 1]];
			}
			int itemCount = 0;
			// Effect arrays are sized from extraCounts, indexed by stage - 11, for stages 11 to 15
			// only. Stage 13 gets 2 slots and the others get 1.
			if (stage >= 11 && stage <= 15 && extraCounts[stage - 11] != -1) {
				playerState.effectTypes = new int[extraCounts[stage - 11]];
				playerState.effectCols = new int[extraCounts[stage - 11]];
				playerState.effectRows = new int[extraCounts[stage - 11]];
				playerState.effectStates = new int[extraCounts[stage - 11]];
				playerState.effectTimers = new int[extraCounts[stage - 11]];
			}
			int effectCount = 0;
			// Slot 0 is reserved, so placement starts at 1.
			slotCount = 1;
			// This condition holds only for stages above 32. Those stages take items and the goal
			// straight from the map, with no actor list.
			if (stage > 28 && stage != 29 && stage != 30 && stage != 31
					&& stage != 32) {
				for (int col = 0; col < columns; col++) {
					for (int row = 0; row < mapHeight; row++) {
						if (tiles[row][col] != 65535) {
							if (tileTypes[tiles[row][col]] == 13) {
								playerState.itemTypes[itemCount] = 13;
								playerState.itemCols[itemCount] = col;
								playerState.itemRows[itemCount] = row;
								itemCount++;
							} else if (tileTypes[tiles[row][col]] == 14) {
								playerState.itemTypes[itemCount] = 14;
								playerState.itemCols[itemCount] = col;
								playerState.itemRows[itemCount] = row;
								itemCount++;
							} else if (tileTypes[tiles[row][col]] == 9) {
								playerState.goalCol = col;
								playerState.goalRow = row;
							}
						}
					}
				}
			} else {
				// Challenge stages reset the score and set challengeLimit to 7. Stage 32 also gets
				// a fixed nine-step bossPattern.
				if (stage == 30 || stage == 31 || stage == 32) {
					challengeLimit = 7;
					currentScore = 0;
					if (stage == 32) {
						playerState.bossPattern = new int[9];
						playerState.bossPattern[0] = 2;
						playerState.bossPattern[1] = 2;
						playerState.bossPattern[2] = 0;
						playerState.bossPattern[3] = 0;
						playerState.bossPattern[4] = 2;
						playerState.bossPattern[5] = 1;
						playerState.bossPattern[6] = 3;
						playerState.bossPattern[7] = 1;
						playerState.bossPattern[8] = 3;
					} else if (stage == 31) {
						challengeLevel = 2;
					}
				}
				int slot = 1;
				int rowMark = 0;
				// Place the listed actors and collect items, effects and bonuses
				for (int entry = 1; entry < listRows[stage - 1].length; entry++) {
					// List codes 1 to 5 map to tile types 5, 6, 7, 8 and 11. Any other code leaves
					// tileType as it was after the previous entry.
					switch (listRows[stage - 1][entry]) {
					case 1:
						tileType = 5;
						break;
					case 2:
						tileType = 6;
						break;
					case 3:
						tileType = 7;
						break;
					case 4:
						tileType = 8;
						break;
					case 5:
						tileType = 11;
						break;
					}
					for (int col = 0; col < columns; col++) {
						for (int row = 0; row < mapHeight; row++) {
							if (tiles[row][col] != 65535) {
								if (tileTypes[tiles[row][col]] == tileType) {
									// Every map cell of the wanted type takes the next slot, in
									// column-major order, so slotCount stays one past the last
									// filled slot.
									slotTypes[stage - 1][slot] = listRows[stage - 1][entry];
									if (col == columns - 1) {
										slotX[slot] = col;
									} else {
										slotX[slot] = col;
									}
									slotY[slot] = row;
									slotCount = ++slot;
								} else if (tileTypes[tiles[row][col]] == 13
										&& entry == 1) {
									// Items, effects, bonuses and the goal are collected only on
									// the first list entry, so later passes over the map do not
									// add them again. A cell whose left neighbour has the same
									// type is skipped, so a horizontal run counts once.
									if (col <= 0
											|| tiles[row][col - 1] == 65535
											|| tileTypes[tiles[row][col - 1]] != 13) {
										playerState.itemTypes[itemCount] = 13;
										playerState.itemCols[itemCount] = col;
										playerState.itemRows[itemCount] = row;
										itemCount++;
									}
								} else if (tileTypes[tiles[row][col]] == 14
										&& entry == 1) {
									if (col <= 0
											|| tiles[row][col - 1] == 65535
											|| tileTypes[tiles[row][col - 1]] != 14) {
										playerState.itemTypes[itemCount] = 14;
										playerState.itemCols[itemCount] = col;
										playerState.itemRows[itemCount] = row;
										itemCount++;
									}
								} else if (tileTypes[tiles[row][col]] == 33
										&& entry == 1) {
									if (col <= 0
											|| tiles[row][col - 1] == 65535
											|| tileTypes[tiles[row][col - 1]] != 33) {
										playerState.effectTypes[effectCount] = 33;
										playerState.effectCols[effectCount] = col;
										playerState.effectRows[effectCount] = row;
										effectCount++;
									}
								} else if (tileTypes[tiles[row][col]] == 12
										&& entry == 1) {
									bonusCols[bonusIndex] = col;
									bonusRows[bonusIndex] = row;
									bonusIndex++;
								} else if (tileTypes[tiles[row][col]] == 9
										&& entry == 1) {
									playerState.goalCol = col;
									playerState.goalRow = row;
								}
							}
						}
					}
				}
			}
			// Every skill id is cleared to -1 and then filled from list entries 1 onward, so the
			// list must hold no more entries after the first than skillIds has slots.
			for (int idx = 0; idx < hud.skillIds.length; idx++) {
				hud.skillIds[idx] = -1;
			}
			for (int idx = 0; idx < listRows[stage - 1].length - 1; idx++) {
				hud.skillIds[idx] = listRows[stage - 1][idx + 1];
			}
			// Taken from the min0 and sec0 tables for this stage.
			bossHp = minutes[stage - 1];
			bossMaxHp = seconds[stage - 1];
			int slotIdx = 0;
			// slotIdx carries over between list entries. Each entry loads its sprite, then loads
			// moves for the run of consecutive slots with the same type, and stops at the first
			// mismatch. This works because the scan above filled slots entry by entry. Slot 0
			// holds type 0, so it loads with the first entry only when that entry is 0.
			for (int idx = 0; idx < listRows[stage - 1].length; idx++) {
				loadSprite(stage, spriteNums[listRows[stage - 1][idx]],
						listRows[stage - 1][idx]);
				for (; slotIdx < slotTypes[stage - 1].length; slotIdx++) {
					if (listRows[stage - 1][idx] == slotTypes[stage - 1][slotIdx]) {
						sprites[slotIdx].loadMove(actors, slotIdx,
								slotTypes[stage - 1][slotIdx], slotX, slotY,
								stage, slotCount);
					} else {
						break;
					}
				}
			}

			// Every bar slot starts at -1, so an unfound cell can be told apart from column 0.
			barLengths = new int[4];
			barX = new int[4];
			barY = new int[4];
			barMarks = new int[4];
			barFlags = new int[2];
			for (int idx = 0; idx < barLengths.length; idx++) {
				barLengths[idx] = -1;
				barX[idx] = -1;
				barY[idx] = -1;
				barMarks[idx] = -1;
			}
			barFlags[0] = 0;
			barFlags[1] = 0;
			// Stage 32 starts with both bar flags at 3 and marks on bars 0 and 2.
			if (stage == 32) {
				barFlags[0] = 3;
				barFlags[1] = 3;
				barMarks[0] = 1;
				barMarks[2] = 1;
			}
			linkedIndex = new int[2];
			attackOrder = new int[2];
			moveOrder = new int[2];
			dropTable = new int[2];
			for (int idx = 0; idx < linkedIndex.length; idx++) {
				linkedIndex[idx] = -1;
				attackOrder[idx] = -1;
				moveOrder[idx] = -1;
				dropTable[idx] = -1;
			}
			int linkCount = 0;
			// Both tables are indexed by stage - 16 and link count. For stage 16, a first type-35
			// cell at column 5, row 7 gives dropTable 0, linkedIndex 27, attackOrder 100 and
			// moveOrder 140. A second cell at column 8 gives dropTable 2, linkedIndex 26 and
			// attackOrder 160 + 20 = 180. At most two such cells fit.
			if (stage >= 16 && stage <= 20) {
				int[][] dxTable = { { 0, 2 }, { 0, 2 }, { 0, 0 }, { 2, 0 },
						{ 0, 2 } };
				int[][] dyTable = { { 27, 26 }, { 31, 30 }, { 30, 29 },
						{ 30, 29 }, { 31, 30 } };
				for (int row = 0; row < mapHeight; row++) {
					for (int col = 0; col < columns; col++) {
						if (tiles[row][col] != 65535) {
							if (tileTypes[tiles[row][col]] == 35) {
								dropTable[linkCount] = dxTable[stage - 16][linkCount];
								linkedIndex[linkCount] = dyTable[stage - 16][linkCount];
								attackOrder[linkCount] = col * 20;
								if (dropTable[linkCount] > 1) {
									attackOrder[linkCount] += 20;
								}
								moveOrder[linkCount] = row * 20;
								linkCount++;
							} else if (tileTypes[tiles[row][col]] == 34) {
							}
						}
					}
				}
			}
			// Type-4 cells are read in row-major order, and barY sits four rows above each cell.
			for (int row = 0; row < mapHeight; row++) {
				for (int col = 0; col < columns; col++) {
					if (tiles[row][col] != 65535) {
						if (tileTypes[tiles[row][col]] == 4) {
							barLengths[barCount] = col;
							barX[barCount] = col;
							barY[barCount] = row - 4;
							barCount++;
						} else {
							if (tileTypes[tiles[row][col]] == 34
									|| tileTypes[tiles[row][col]] == 35) {
							}
						}
					}
				}
			}
			// Cells pair up as 0 with 1 and 2 with 3, and each length is the gap between the pair:
			// columns 3 and 9 give 9 - 3 - 1 = 5. The second length goes into index 1, overwriting
			// the column stored there; without a third cell, index 1 becomes -1.
			if (barLengths[0] != -1) {
				barLengths[0] = barLengths[1] - barLengths[0] - 1;
			}
			if (barLengths[2] != -1) {
				barLengths[1] = barLengths[3] - barLengths[2] - 1;
			} else {
				barLengths[1] = -1;
			}
			applyStageTweaks(30, 0);
			for (int idx = 0; idx < sprites.length; idx++) {
				// Actors with moveId 2 get frame 8 widened by 5 and frame 9 shifted 5 left, both
				// at index 3. This relies on their frames having been loaded above.
				if (sprites[idx].moveId == 2) {
					sprites[idx].frames[8].widths[3] += 5;
					sprites[idx].frames[9].xOffsets[3] -= 5;
				}
			}
			if (stage == 32) {
				// Stage 32 starts actors 1 and 3 to 6 with flag 2; actor 2 keeps 0.
				actorFlags[1] = 2;
				actorFlags[4] = 2;
				actorFlags[3] = 2;
				actorFlags[5] = 2;
				actorFlags[6] = 2;
			}
			int[][] objectSlotsA = (int[][]) null;
			int[][] objects0 = loadIntMatrix("/rsc/dat/object0.dat");
			int[][] objectSlotsB = (int[][]) null;
			int[][] objects1 = loadIntMatrix("/rsc/dat/object1.dat");
			int objIndex = 0;
			// Object placement is skipped for stages 1, 26, 27, 29, 30 and 32.
			if (stage != 1 && stage != 26 && stage != 27 && stage != 29
					&& stage != 30 && stage != 32) {
				// Find the map position of each stage object
				for (int entry = 0; entry < objects0[stage - 1].length; entry++) {
					for (int row = 0; row < mapHeight; row++) {
						for (int col = 0; col < columns; col++) {
							if (tiles[row][col] != 65535) {
								// Each object code maps to the tile type to search for: 9 to 24, 8
								// to 25, 11 to 3, and 31, 37 and 34 to themselves. Code 10 and any
								// other code use 26.
								int wanted = 26;
								if (objects0[stage - 1][entry] == 9) {
									wanted = 24;
								} else if (objects0[stage - 1][entry] == 8) {
									wanted = 25;
								} else if (objects0[stage - 1][entry] == 10) {
									wanted = 26;
								} else if (objects0[stage - 1][entry] == 31) {
									wanted = 31;
								} else if (objects0[stage - 1][entry] == 37) {
									wanted = 37;
								} else if (objects0[stage - 1][entry] == 11) {
									wanted = 3;
								} else if (objects0[stage - 1][entry] == 34) {
									wanted = 34;
								}
								if (tileTypes[tiles[row][col]] == wanted) {
									// Objects take the slots after the listed actors, so sprites
									// must hold slotCount plus every object found. The slot of a
									// type-31 cell is kept as specialSlot.
									slotX[slotCount + objIndex] = col;
									slotY[slotCount + objIndex] = row;
									if (wanted == 31) {
										playerState.specialSlot = slotCount + objIndex;
									}
									// The found tile type is mapped back to a sprite id and
									// written into object1's row in scan order, replacing what the
									// file held there.
									int spriteId = 10;
									if (tileTypes[tiles[row][col]] == 24) {
										spriteId = 9;
									} else if (tileTypes[tiles[row][col]] == 25) {
										spriteId = 8;
									} else if (tileTypes[tiles[row][col]] == 26) {
										spriteId = 10;
									} else if (tileTypes[tiles[row][col]] == 31) {
										spriteId = 31;
									} else if (tileTypes[tiles[row][col]] == 37) {
										spriteId = 37;
									} else if (tileTypes[tiles[row][col]] == 3) {
										spriteId = 11;
									} else if (tileTypes[tiles[row][col]] == 34) {
										spriteId = 34;
									}
									objects1[stage - 1][objIndex] = spriteId;
									objIndex++;
								}
							}
						}
					}
				}
				// Objects fill the last slots of the row, so spriteBase is the first of them: with
				// 12 slots and 3 objects it starts at 9.
				int spriteBase = slotTypes[stage - 1].length
						- objects1[stage - 1].length;
				int objPos = 0;
				for (int entry = 0; entry < objects0[stage - 1].length; entry++) {
					// Codes 31, 37 and 34 load as full sprites; the rest load through
					// loadObjectImages. Each image loads once and is then used for the run of
					// matching objects that follows it.
					if (objects0[stage - 1][entry] == 31
							|| objects0[stage - 1][entry] == 37
							|| objects0[stage - 1][entry] == 34) {
						loadSprite(stage, spriteNums[objects0[stage - 1][entry]],
								objects0[stage - 1][entry]);
					} else {
						loadObjectImages(stage,
								spriteNums[objects0[stage - 1][entry]],
								objects0[stage - 1][entry]);
					}
					while (objects1[stage - 1].length > objPos
							&& objects0[stage - 1][entry] == objects1[stage - 1][objPos]) {
						sprites[spriteBase].loadMove(actors, objPos,
								objects1[stage - 1][objPos], slotX, slotY,
								stage, slotCount);
						objPos++;
						spriteBase++;
					}
				}
			}
			resetCounters();
			focusIndex = -99;
			break;

		case 9:
			// The demo drops slot 0's frames and reloads only sprite 30 into that slot. It places
			// the hero with moveHero(26, 27) at the top centre, and chooses message 401 when
			// resultType is 3, otherwise 400.
			playerState.resetForDemo();
			replayStep = 0;
			releaseBuffers();
			setTheme(0);
			lastSelection = -99;
			sprites[0].frames = null;
			System.gc();
			loadSprite(stage, 30, 0);
			sprites[0].loadMoveFrames(actors, 0, 0);
			mode = 0;
			sprites[0].characterType = 0;
			moveHero(26, 27);
			sprites[0].screenY = 0;
			sprites[0].screenX = centerX;
			if (resultType != 3) {
				comptStr = textRenderer.getMessage(400);
			} else {
				comptStr = textRenderer.getMessage(401);
			}
			hud.resetDemo();
			actionState = 0;
			break;

		case 11:
			loadStageAssets(11, stage, chapter);
			comptStr = textRenderer.getMessage(textId);
			// The message is laid out in a 140 by 50 box around the screen centre.
			textRenderer.layoutText(comptStr, centerX - 70, centerY - 25, 140, 50);
			resetCounters();
			break;

		case 12:
			releaseBuffers();
			setTheme(0);
			initTitle();
			break;

		case 13:
			// Fight tables are read once and then kept. The row used is textId - 24, so textId
			// must be at least 24 here.
			if (fightSteps == null) {
				fightSteps = loadIntMatrix("/rsc/dat/fight0.dat");
				fightParams = loadIntMatrix("/rsc/dat/fight1.dat");
			}
			loadStageAssets(11, stage, chapter);
			comptStr = textRenderer.getMessage(textId);
			textRenderer.layoutText(comptStr, centerX - 70, centerY - 25, 140, 50);
			fightTurn = 0;
			// Both arrays get one entry per step in that row.
			fightSlotDone = new boolean[fightSteps[textId - 24].length];
			bossPhase = false;
			fightSlots = new int[fightSteps[textId - 24].length];
			playerState.fightTarget = -1;
			playerState.fightScore = 0;
			playerState.fightStep = 0;
			for (int idx = 0; idx < playerState.keyFlags.length; idx++) {
				playerState.keyFlags[idx] = false;
			}
			for (int idx = 0; idx < playerState.keySlots.length; idx++) {
				playerState.keySlots[idx] = -1;
			}
			// For fight 35 with the default baseStartup of 1500, the first sprite's startup
			// becomes 1080 and the second sprite's becomes 4000.
			if (textId == 35) {
				fightLevel = 75;
				sprites[1].maxFrames = 4000;
				sprites[1].startupFrames = 4000;
				sprites[0].startupFrames = baseStartup / 5 * 3 + 180;
			} else if (textId == 34) {
				// retryCount counts entries into fight 34. The first entry sets fightLevel to 60,
				// and later entries keep whatever fightLevel holds. Level 60 clears flags from 0
				// and level 80 clears from 3, with flagStart set to match; other levels clear
				// nothing here.
				retryCount++;
				if (retryCount == 1) {
					fightLevel = 60;
				}
				if (fightLevel == 60) {
					clearFlagsFrom(0);
					playerState.flagStart = 0;
				} else if (fightLevel == 80) {
					clearFlagsFrom(3);
					playerState.flagStart = 3;
				}
			}
			sprites[1].comboTimer = 0;
			// Every fight other than 34 always clears flags from 0.
			if (textId != 34) {
				clearFlagsFrom(0);
				playerState.flagStart = 0;
			}
			// The timestamp is taken last, after setup is done.
			Throttle.caseTick = System.currentTimeMillis();
			break;

		case 14:
			introCounter = 0;
			prepareLaunch();
			releaseBuffers();
			setTheme(0);
			textId = 300;
			comptStr = textRenderer.getMessage(textId);
			// Message 300 is laid out over the whole screen.
			textRenderer.layoutText(comptStr, 0, 0, screenWidth, screenHeight);
			break;

		case 15:
			releaseBuffers();
			setTheme(0);
			reloadDetailImages();
			// Chapter 2 gives message 20000. The box starts 90 pixels left of centre and is 180
			// wide on 240-pixel screens, full width on others.
			textId = 10000 * chapter;
			comptStr = textRenderer.getMessage(textId);
			if (screenWidth != 240) {
				textRenderer.layoutText(comptStr, centerX - 90, centerY - 25, screenWidth, 50);
			} else {
				textRenderer.layoutText(comptStr, centerX - 90, centerY - 25, 180, 50);
			}
			textRenderer.textScroll = 0;
			break;

		case 16:
			unloadStageAssets(6);
			releaseBuffers();
			setTheme(0);
			// Stages 33 and 34 reuse the maps of 26 and 27 but have their own message ids.
			if (stage == 34) {
				loadStage(27, chapter);
			} else if (stage == 33) {
				loadStage(26, chapter);
			} else {
				loadStage(stage, chapter);
			}
			if (stage == 26 || stage == 33) {
				cameraX = 0;
				cameraY = 10;
			} else {
				if (stage == 27 || stage == 34) {
					cameraX = 0;
					cameraY = 10;
				} else {
					if (stage == 30) {
						cameraX = 0;
						cameraY = 50;
					} else if (stage == 31) {
						cameraX = 0;
						cameraY = 100;
					} else {
						if (stage == 32) {
							cameraX = 0;
							cameraY = 0;
						}
					}
				}
			}
			reloadDetailImages();
			resetCounters();
			// Stage 31 gives 341000. Stage 8 (remainder 3) gives 11000 * 6 = 66000, stage 10 gives
			// 110000, and stage 6 in chapter 2 gives 20001. Remainders 2 and 4 leave textId
			// unchanged.
			if (stage == 30 || stage == 31 || stage == 32) {
				textId = 11000 * stage;
			} else {
				if (stage == 34) {
					textId = 299000;
				} else if (stage == 33) {
					textId = 288000;
				} else {
					if (stage == 27 || stage == 26) {
						textId = 11000 * stage;
					} else {
						if (stage % 5 == 1) {
							textId = 10000 * chapter + 1;
						} else if (stage % 5 == 3) {
							textId = 11000 * (stage - 2);
						} else if (stage % 5 == 0) {
							textId = 11000 * stage;
						}
					}
				}
			}
			comptStr = textRenderer.getMessage(textId);
			loadPortrait();
			int extraX = 0;
			if (screenWidth == 320) {
				extraX = 70;
			}
			// Screens 176 wide or narrower get a 140 by 40 box. At 320 wide the box is 250 by 50,
			// because extraX is added to 180 before the ternary chooses. Other widths get 180 by
			// 50.
			textRenderer.layoutText(comptStr, centerX - 90, centerY - 25,
					screenWidth <= 176 ? 140 : 180 + extraX, screenWidth <= 176 ? 40 : 50);
			textRenderer.textScroll = 0;
			break;

		case 17:
			unloadStageAssets(6);
			unloadStageImages();
			releaseBuffers();
			setTheme(0);
			loadDetailImages();
			// Stages 29 and 30 and stage 0 have fixed messages; any other stage takes one from
			// DataUtil.randomRange(10100, 10110).
			if (stage == 29 || stage == 30) {
				textId = 1100 + stage;
			} else if (stage == 0) {
				textId = 1128;
			} else {
				textId = DataUtil.randomRange(10100, 10110);
			}
			comptStr = textRenderer.getMessage(textId);
			break;

		case 18:
			resultType = 0;
			unloadStageAssets(6);
			unloadStageImages();
			releaseBuffers();
			loadDetailImages();
			setTheme(0);
			textId = 1100 + stage;
			// With animTimer at 8, stage 5 shows message 1113 instead of 1105.
			if (animTimer == 8) {
				textId += animTimer;
			}
			comptStr = textRenderer.getMessage(textId);
			break;

		case 19:
			introStep = 0;
			break;

		case 20:
			releaseBuffers();
			setTheme(1);
			loadStageAssets(20, 0, 0);
			menuFrame = 0;
			menuCursor = 0;
			break;

		case 21:
			releaseBuffers();
			setTheme(1);
			// Data sets 3 and 6 are read before the link is created. The name and hit tables get
			// four rows of listSize entries each, 10 by default.
			readData(3);
			readData(6);
			socketLink = new SocketLink(this);
			eventCount = 0;
			itemSlot = 0;
			listSelect = 0;
			eventIndex = 0;
			nameList = new String[4][listSize];
			hitTable = new int[4][listSize];
			costTable = new int[4][2];
			editName = null;
			break;

		case 22:
			// Stage assets are loaded as for state 11 before buffers are released and message 777
			// is laid out.
			loadStageAssets(11, stage, chapter);
			releaseBuffers();
			setTheme(1);
			comptStr = textRenderer.getMessage(777);
			textRenderer.layoutText(comptStr, centerX - 70, centerY - 25, 140, 50);
			actionState = 0;
			break;

		case 23:
			menuSelection = 0;
			dialogOpen = 0;
			loadOnMenuImages();
			loadDetailFrames();
			// startTime is stamped when this screen opens.
			playerState.startTime = System.currentTimeMillis();
			actionState = 0;
			break;

		case 24:
			// Image references are cleared and other assets unloaded before loadEndingImages runs,
			// so the old images are eligible for collection before the new ones load.
			unloadStageAssets(6);
			digitImages = null;
			fontImage = null;
			portraitImages = null;
			overlayImage = null;
			unloadStageAssets(11);
			unloadStageImages();
			loadEndingImages();
			releaseBuffers();
			setTheme(0);
			textId = 1;
			comptStr = textRenderer.getMessage(textId);
			// Message 1 gets a box 300, 180 or 160 wide for 320, 240 or any other screen width.
			if (screenWidth == 320) {
				textRenderer.layoutText(comptStr, centerX - 150, centerY - 20, 300, 40);
			} else if (screenWidth == 240) {
				textRenderer.layoutText(comptStr, centerX - 90, centerY - 20, 180, 40);
			} else {
				textRenderer.layoutText(comptStr, centerX - 80, centerY - 20, 160, 40);
			}
			selectIndex = 0;
			deathCount = 0;
			killCount = 0;
			dropX = 0;
			dropOffset = 0;
			break;

		case 25:
			// Stored scores are read first, so each comparison is against saved data. writeData
			// runs only on a new best, and stage 32's best is kept in heroHp.
			readData(6);
			// Keep the best score of each challenge stage
			switch (stage) {
			case 30:
				if (currentScore > highScoreStage30) {
					highScoreStage30 = currentScore;
					writeData(6);
				}
				break;
			case 31:
				if (currentScore > highScoreStage31) {
					highScoreStage31 = currentScore;
					writeData(6);
				}
				break;
			case 32:
				if (currentScore > heroHp) {
					heroHp = currentScore;
					writeData(6);
				}
				break;
			}
			releaseBuffers();
			setTheme(0);
			reloadDetailImages();
			actionState = 0;
			break;

		case 26:
			releaseBuffers();
			setTheme(1);
			introStep = 0;
			break;

		default:
			break;
		}

		// Set after every case, including states that do nothing else, so memPhase always holds
		// the last state passed in.
		memPhase = state;
	}

}
