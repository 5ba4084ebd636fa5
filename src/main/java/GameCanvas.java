/*
 * A full-screen canvas that runs the game loop and the hero's per-frame logic. The constructor
 * sizes the layout, loads or creates the save record, and prepares the game thread and the MIDI
 * player. The first paint captures the Graphics object and starts the thread. Each loop tick calls
 * updateGame, which hands the pending key to a handler chosen by phase, clears it, updates the
 * hero and then paints. updateHeroState and updateHeroAction step the hero by frameIndex and swap
 * forms by reloading sprite frames. All of these share state through the fields, with sprites[0]
 * always treated as the hero.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, Constants {

	boolean cheatMode = false;

	public static String saveName = "hero3"; // 存档文件名

	public static final byte KEY_NONE = -99; // 无按键

	/**
	 * Holds one pending key; updateGame consumes it once per tick and resets it to KEY_NONE, so a
	 * key is acted on at most once.
	 */
	public int keyCode = KEY_NONE;

	public static final byte MARGIN = 20;

	public static final byte PADDING = 20;

	public Giant giant;

	public Thread thread = null;

	public int screenWidth;

	public int screenHeight;

	public int centerX;

	public int centerY;

	int scrollOffset;

	int comboStep;

	Image[] menuImages = null;

	Image[] effectImages;

	int animFrame;

	int animPhase = 0;

	int animTimer2 = 0;

	Image[] bgImages;

	Image[] cursorImages;

	Image[] effectImages2;

	Image[][] faceImages;

	Image[][] enemyFrames;

	Image[] detailFrames;

	int listTop;

	int hardMode;

	int inputDelay = 0;

	int direction = -1;

	int[] bobOffsets = null;

	int[] cursorXs = null;

	int[] colCounts = null;

	int introStep = 0;

	int flashTimer = 0;

	int menuIndex;

	Image[] endingImages;

	Image helpImage;

	Image[] buttonImages;

	Image[] stageImages;

	Image backImage;

	Image[] digitImages;

	Image fontImage;

	public int[][] mapCells;

	public int[][] tileMap;

	public int[][] mapHeights;

	public int[][][] layerTiles;

	public int coinCount;

	public int countB;

	public int countC;

	public int attackPower;

	public int defense;

	public int cameraX;

	public int baseY2;

	public int mapWidth;

	public int mapHeight;

	public int bonusA;

	public int bonusB;

	public int cursorX;

	public int cursorY;

	public int cardCount;

	Image chapterImage;

	Image[] cardImages;

	Graphics graphics;

	Graphics backGraphics;

	String dialogText = null;

	public String[] labels;

	public int selection;

	public int[][] decorList;

	public int[] tileTypes;

	Image[] portraitImages = null;

	public boolean heroDead;

	int currentKey = KEY_NONE;

	FrameData[] actors;

	FighterState[] sprites;

	int[] actorFlags;

	FighterState[] enemies;

	BitmapFont textRenderer;

	public int difficulty2 = 1;

	public int stage = 1;

	public int[] barLengths = null;

	public int[] barX = null;

	public int[] barY = null;

	public int[] laneCounts = null;

	public int[] barMarks = null;

	public int[] linkedIndex = null;

	public int[] attackOrder = null;

	public int[] moveOrder = null;

	public int[] dropTable = null;
	
	/**
	 * Chooses both the key handler and the per-tick update in updateGame; hideNotify also treats
	 * phases 17 and 18 specially.
	 */
	public int phase;
	/**
	 * Tick counter bumped once per loop pass and wrapped back to 0 after it passes 10000.
	 */
	int tick2;

	boolean armed;
 
	public int score = 0;

	public int combo = 0;

	public int bonus = 0;

	public int highScoreStage30;

	public int highScoreStage31;

	public int heroHp = 0;

	public int[] damageLog = new int[32];

	public int[] fightHits = null;

	/**
	 * Indexed as [textId - 24][fightTurn] in stage 29 to give the key expected at each input step.
	 */
	public int[][] fightDataA = (int[][]) null;

	public int[][] fightDataB = (int[][]) null;

	/**
	 * Marks which stage-29 input steps are done; its length caps fightTurn.
	 */
	boolean[] boolFlags = null;

	boolean bossPhase = false;

	public int bossHp;

	public int bossMaxHp;

	public int maxDistance = 1500;

	public int maxRange = 1500;

	public int attackBonus;

	public int chargeLeft = 0;

	public int maxCharge = 100;

	public int fadeAlpha = 0;

	public int shieldCount = 0;

	public int mode;
	public int idleStart;

	public int exitCode = 0;

	public int delayTimer = 0;

	public int difficulty = 1;

	public int textId = 14;

	public int baseX;

	public int baseY;

	public int fightTurn = 0;

	public int comboTimer = 0;

	public int hintState = 0;

	int damageDealt;

	int lastTime;

	int damage;

	int screenShake;

	int[] bonusCols;

	int[] bonusRows;

	int[] bonusValues = null;

	int[] chain = null;

	int introCounter;

	int baseAnim = 141;

	public int lastPlayerState;

	boolean busy = false;

	int pressCount = 0;

	boolean levelDone = false;

	boolean hitPending = false;

	boolean flag = false;

	boolean introDone = true;

	boolean eventPending = false;

	boolean moved = false;

	boolean firstPaint = true; // 首次绘制标记

	boolean hasSave = false;

	int elapsed = 0;

	byte[] buffer = new byte[2048];

	/**
	 * Passed to controller.playAtLevel when the game resumes from pause.
	 */
	int cursorY2 = 1;

	int fireMode = 1;

	/**
	 * Multiplies the 30 ms sleep in run; at 1 a tick takes a little over 30 ms.
	 */
	int frameSkip = 1;

	int optionSoundD = 1;

	/**
	 * Both ends are set to the hero's relX at frame 13 of action 24/25.
	 */
	int[] damageRange = {0, 0};

	int saveSlot = 0;

	int deathCount = 0;

	int killCount = 0;

	int dropX = 0;

	int dropOffset = 0;

	int itemIndex = 0;

	int subPhase = 0;

	int powerLevel = 0;

	int ammo = 0;

	int currentScore = 0;

	int bottomMargin = 50; // 下边距

	int panelSize = 200;

	int bottomY = 0;

	String basePath = null;

	boolean showHelp = false;

	BattleEffects playerState = null;

	GameUiRenderer hud = null;

	Giant mapView = null;

	SocketLink menuState = null;

	SoundPlayer controller = null;

	int dialogIndex;

	boolean achieved = false;

	int animTimer = 0;

	boolean allowBack = true;

	public int heroLevel = 0;

	int heroExp = 0;

	public int enemyCount = 0;

	int dialogOpen = 0;

	int menuSelection = 0;

	int actionState = 0;

	int eventCount = 0;

	int eventIndex = 0;

	String inputText = null;

	String[][] nameList = (String[][]) null;

	int[][] hitTable = (int[][]) null;

	int listSize = 10;

	int[][] costTable = (int[][]) null;

	int itemSlot = 0;

	int listSelect = 0;

	int equipSlot = 0;

	int portraitFrame = 0;

	int dialogColor = 0;

	boolean dialogVisible = true;

	int lastAction = -99;

	boolean paused = false; // 游戏暂停

	int moveResult = -1;

	boolean wasDown = false;

	int bonusLevel = 0;

	int logicWidth;

	int logicHeight;

	int dialogState = 0;

	int difficultyLevel = 2;

	/**
	 * 构造函数
	 */
	public GameCanvas(Giant mid) {
		giant = mid;
		setFullScreenMode(true); // 设置全屏模式
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		basePath = "img240";
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		// 根据屏幕大小调整布局参数
		if (screenWidth < 176) {
			bottomMargin = 20;
			panelSize = 100;
		} else if (screenWidth <= 176) {
			bottomMargin = 40;
			panelSize = 130;
		} else if (screenWidth <= 240) {
			bottomMargin = 50;
			panelSize = 200;
			// These overwrite the two lines above, so widths 177 to 240 end with 40 and 225.
			bottomMargin = 40;
			panelSize = 225;
		} else {
			bottomMargin = 40;
			panelSize = 150;
		}
		// Computed before panelSize is zeroed. For example, on a 240x320 screen bottomY = 320 -
		// (225 + 40) = 55.
		bottomY = screenHeight - (panelSize + bottomMargin);
		panelSize = 0;
		setTheme(0);
		setState(0);
		// 数据的读取
		if (getRecordCount(saveName) == 0)
			writeData(1);
		else
			readData(1);
		// The thread is only created here; paint starts it on the first paint.
		thread = new Thread(this);
		controller = new SoundPlayer("/rsc/snd/0.mid", "audio/midi");
	}

	protected void hideNotify() {
		// The sound is released on every hide, whatever the phase.
		controller.release();
		// Outside phases 17 and 18 the game pauses, and updateGame then shows the pause screen
		// until key -7 is pressed. In those two phases the result or progress screen is redrawn
		// into the captured Graphics instead, and any exception is ignored.
		if (phase != 18 && phase != 17) {
			paused = true;
		} else
			try {
				if (phase == 17) {
					paintResultScreen(graphics);
				} else
					paintProgressScreen(graphics);
			} catch (Exception e) {
			}
	}

	public void setTheme(int th) {
		// The font is built only once; releaseBuffers clears it so the next call builds it again.
		if (textRenderer != null) { // 已创建时不再重建
			return;
		}
		// Theme 0 uses a black base colour and any other theme uses white, each with its own
		// palette for control codes \1 to \4.
		if (th == 0) {
			textRenderer = new BitmapFont(screenWidth, screenHeight, 0, 0, 0, this);
			textRenderer.setColorAt('\1', 250, 60, 70); // 红色
			textRenderer.setColorAt('\2', 234, 232, 14); // 黄色
			textRenderer.setColorAt('\3', 128, 140, 250); // 蓝色
			textRenderer.setColorAt('\4', 255, 255, 255); // 白色
		} else {
			textRenderer = new BitmapFont(screenWidth, screenHeight, 255, 255, 255, this);
			textRenderer.setColorAt('\1', 250, 60, 70); // 红色
			textRenderer.setColorAt('\2', 105, 105, 105); // 灰色
			textRenderer.setColorAt('\3', 78, 90, 250); // 蓝色
			textRenderer.setColorAt('\4', 99, 89, 24);
		}
	}

	public void releaseBuffers() {
		textRenderer = null;
		System.gc();
	}

	public void run() {
		// The loop never exits, and each failed tick's exception is swallowed so the thread keeps
		// running.
		while (true) {
			try {
				Thread.sleep(30 * frameSkip);
				tick2++;
				if (tick2 > 10000)
					tick2 = 0;
				Thread.yield();
				updateGame();
				// Drawing already happened inside updateGame through the stored Graphics; repaint
				// and serviceRepaints only flush the frame.
				repaint();
				serviceRepaints();
			} catch (Exception e) {

			}
		}
	}

	public void paint(Graphics g) {
		// Only the first paint does anything. It keeps g for later drawing by updateGame and
		// starts the game thread, so updates begin after the canvas is first shown.
		if (firstPaint) {
			// In MIDP, 0, 1 and 8 are the system face, bold style and small size.
			g.setFont(Font.getFont(0, 1, 8));
			graphics = g;
			graphics.setFont(Font.getFont(0, 1, 8));
			firstPaint = false;
			thread.start();
		}
	}

	void updateGame() {
		if (paused == false) {

			// While achieved is set, input and updates are suspended until
			// Throttle.isCharIntervalPassed returns true.
			if (!achieved) {
				if (keyCode != KEY_NONE) {
					switch (phase) {
					case 3:
						checkStageProgress(keyCode);
						break;
					case 6:
						// Movement keys reach handleKey2 only while flashCounter is -1.
						if (playerState.flashCounter == -1)
							handleKey2(keyCode);
						// In stage 29, before the boss phase, a key counts as the next step only
						// if its mapped code matches fightDataA for this textId and step. The hero
						// type or pending action must also match fightDataB. For example, textId
						// 24 reads row 0, and a match sets boolFlags[fightTurn] and advances
						// fightTurn.
						if (stage == 29 && bossPhase == false) {
							int textPhase = mapKeyCode(keyCode);
							if (fightTurn < boolFlags.length) {
								if (fightDataA[textId - 24][fightTurn] == textPhase) {
									if (fightDataB[textId - 24][fightTurn] == getHeroType() || fightDataB[textId - 24][fightTurn] == sprites[0].pendingAction ) {
										boolFlags[fightTurn] = true;
										fightTurn++;
									}
								}
							}
						}
						break;
					case 7:
						handleStageKey(keyCode);
						break;
					case 8:
						handleMoveKey(keyCode);
						break;
					case 9:
						handleConfirmKey(keyCode);
						break;
					case 11:
						onNavigateKey(keyCode);
						break;
					case 12:
						handleListKey(keyCode);
						break;
					case 13:
						handleShopKey(keyCode);
						break;
					case 14:
						handleFireKey(keyCode);
						break;
					case 15:
						handleAcceptKey(keyCode);
						break;
					case 16:
						handleAdvanceKey(keyCode);
						break;
					case 17:
						handleSelect(keyCode);
						break;
					case 18:
						handleCancel(keyCode);
						break;
					case 19:
						onOptionKey(keyCode);
						break;
					case 20:
						onInfoKey(keyCode);
						break;
					case 21:
						handleSubKey(keyCode);
						break;
					case 22:
						onMenuKey(keyCode);
						break;
					case 23:
						onSelectionKey(keyCode);
						break;
					case 24:
						handleNextKey(keyCode);
						break;
					case 25:
						onSpecialKey(keyCode);
						break;
					case 26:
						handleMainKey(keyCode);
						break;
					case 27:
						onBackKey(keyCode);
						break;
					default:
						break;
					}
					keyCode = KEY_NONE;
				}
				switch (phase) {
				case 6:
					// A non-zero mode, such as 6 or 7 after a form reverts, runs updateHeroState.
					// Mode 0 updates the actors only while flashCounter is -1.
					if (mode != 0)
						updateHeroState();
					else {
						if (playerState.flashCounter == -1)
							updateActors();
					}
					// Clears the hero's input state once. If no delay is running, hero types 2 and
					// 3 also return to their stance.
					if (heroDead) {
						moved = false;
						pressCount = 0;
						heroDead = false;
						keyCode = KEY_NONE;
						if (delayTimer == 0) {
							if (getHeroType() == 2 || getHeroType() == 3)
								sprites[0].resumeStance();
						}
					}
					if (sprites[0].isInputDue(System.currentTimeMillis()))
						currentKey = KEY_NONE;
					break;
				default:
					break;
				}
				if (stage == 29) {
					// In the boss phase, each time Throttle.isHalfSecondDue returns true the text
					// advances and the scene resets. At textId 27, sprites[1] is placed 110 px
					// right of the camera on screens up to 176 wide, or 130 px otherwise.
					if (bossPhase) {
						if (Throttle.isHalfSecondDue(graphics, System.currentTimeMillis())) {
							textId++;
							setState(13);
							resetPositions();
							if (textId == 27) {
								if (screenWidth <= 176)
									sprites[1].screenX = cameraX + 110;
								else
									sprites[1].screenX = cameraX + 130;
							}
						}
					} else {
						if (phase == 6)
							if (sprites[0].relX >= 530) {
								setState(13);
								resetPositions();
								sprites[0].restoreFrames(0, 2);
								return;
							}
					}
				}
			} else if(Throttle.isCharIntervalPassed(System.currentTimeMillis())){
				achieved = false;
			}
		} else {
			// While paused, only key -7 resumes play and restarts the music; every other key is
			// dropped.
			if (keyCode == -7) {
				paused = false;
				controller.playAtLevel(cursorY2);
			}
			keyCode = KEY_NONE;
		}
		if (paused == false) {
			paintState(graphics);
		} else {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(255, 255, 255);
			graphics.drawString("暂停", centerX - graphics.getFont().stringWidth("暂停") / 2,
					centerY - graphics.getFont().getHeight() / 2, 0);
			graphics.drawString("返回", screenWidth - graphics.getFont().stringWidth("暂停"),
					screenHeight - graphics.getFont().getHeight(), 0);
		}
	}

	/**
	 * Each actor whose flag is 0 and whose moveId is below 8 is checked against the hero's box
	 * from getPartCoord. On overlap it is pushed 5 px away from the hero's side in both relX and
	 * screenX, then performAction(i, 2, false) is called.
	 */
	public void separateHeroes() { // 推开与主角重叠的角色
		for (int i = 1; i < sprites.length; i++) {
			if (actorFlags[i] == 0) {
				if (sprites[i].moveId < 8) {
					if (DataUtil.rectsOverlap(getPartCoord(0, 0), getPartCoord(1, 0), getPartCoord(2, 0),
							getPartCoord(3, 0), getPartCoord(0, i), getPartCoord(1, i), getPartCoord(2, i),
							getPartCoord(3, i))) {
						if (sprites[0].screenX > sprites[i].screenX) {
							sprites[i].relX -= 5;
							sprites[i].screenX -= 5;
						} else {
							sprites[i].screenX += 5;
							sprites[i].relX += 5;
						}
						performAction(i, 2, false);
					}
				}
			}
		}
	}

	/**
	 * heroId 7 loads sprite set 32, heroId 6 loads 31 and any other id loads 30.
	 */
	public void startStage(int heroId) {

		int index = 30;
		if (heroId == 7)
			index = 32;
		else if (heroId == 6)
			index = 31;
		// The old frames are dropped and collected before loading, so two frame sets are not held
		// at once.
		sprites[0].frames = null;
		System.gc();
		loadSprite(stage, index, heroId);
		sprites[0].setFrames(actors, 0, 0);
		moveHero(0, 1);
		mode = 0;
		sprites[0].characterType = heroId;
		loadStage(0, heroId, difficulty);
		applyStageTweaks(index, heroId);
		idleStart = 0;
		// Redraws the HUD layers so they show the new form.
		hud.drawHudLayers(hud.dummyGraphics, hud.bufferGraphics, 1);
	}

	public void updateHeroState() {
		// Mode 7 uses different trigger frames from other modes for the same hero types.
		if (mode == 7) {
			switch (getHeroType()) {
			case 0:
			case 1:
				if (sprites[0].frameIndex == 8) {
					moveHero(2, 3);
					break;
				}
				// Charging holds the hero on frame 2 while chargeCount climbs once per tick. At 20
				// the hero jumps to frame 4 and the count resets, so a charge started at 0 lasts
				// 20 ticks.
				if (sprites[0].frameIndex == 3) {
					playerState.chargeCount++;
					if (playerState.chargeCount > 0) {
						sprites[0].frameIndex = 2;
						if (playerState.chargeCount == 20) {
							sprites[0].frameIndex = 4;
							playerState.chargeCount = 0;
							playerState.finishCharge();
						}
					}
					break;
				}
				// In mode 7, frames 7 and up push overlapping actors away from the hero.
				if (sprites[0].frameIndex >= 7) {
					separateHeroes();
				}
				break;
			case 2:
			case 3:
				// Types 2 and 3 switch to form 7 at frame 6 here, or to form 6 at frame 4 outside
				// mode 7.
				if (sprites[0].frameIndex == 6) {
					playerState.resetEffects();
					startStage(7);
					levelDone = false;
				}
				break;
			case 4:
			case 5:
				if (sprites[0].frameIndex == 6) {
					startStage(0);
				}
				break;
			case 6:
			case 7:
				if (sprites[0].frameIndex == 6) {
					moveHero(4, 5);
				}
				break;
			default:
				break;
			}
		} else {
			switch (getHeroType()) {
			case 0:
			case 1:
				if (sprites[0].frameIndex == 14) {
					moveHero(2, 3);
					break;
				}
				if (sprites[0].frameIndex == 3) {
					playerState.chargeCount++;
					if (playerState.chargeCount > 0) {
						sprites[0].frameIndex = 2;
						if (playerState.chargeCount == 20) {
							sprites[0].frameIndex = 4;
							playerState.chargeCount = 0;
							playerState.finishCharge();
						}
					}
					break;
				}
				// Only frames 6 to 12 check contact; the rest skip it.
				if (sprites[0].frameIndex >= 13 || sprites[0].frameIndex < 6) {
					break;
				}
				checkHeroContact();
				break;
			case 2:
			case 3:
				if (sprites[0].frameIndex == 4) {
					playerState.resetEffects();
					startStage(6);
					levelDone = false;
				}
				checkHeroContact();
				break;
			case 4:
			case 5:
				if (sprites[0].frameIndex == 6) {
					startStage(0);
				}
				break;
			case 6:
			case 7:
				if (sprites[0].frameIndex == 4) {
					moveHero(4, 5);
				}
				break;
			default:
				break;
			}
		}
	}

	public void updateTransformEnergy() {
		// The drain is skipped in form 6 when the hero type is 6 or more, except 28 and 29. It is
		// also skipped in form 7 when the hero type is 12 or more.
		if (sprites[0].characterType == 6) {
			int heroType = getHeroType();
			if (heroType >= 6 && heroType != 28 && heroType != 29) {
				return;
			}
		} else if (sprites[0].characterType == 7 && getHeroType() >= 12) {
			return;
		}
		if (Throttle.isDrainDue(System.currentTimeMillis())) {
			if (sprites[0].characterType == 6) {
				// Form 6 loses 70 power per drain. Starting at 100 it drops to 30, then to -40 on
				// the next drain, which reverts the form.
				sprites[0].power -= 70;
				if (sprites[0].power < 0) {
					// 能量耗尽,恢复普通形态
					sprites[0].power = 1;
					// Reverting reloads the plain sprite set and sets mode 6, which updateGame
					// routes to updateHeroState.
					sprites[0].frames = null;
					System.gc();
					mode = 6;
					loadSprite(stage, 8, 66);
					sprites[0].setFrames(actors, 0, 0);
					moveHero(6, 7);
					sprites[0].characterType = 0;
				} else {
					hud.flashPower = true;
					sprites[0].effectState = 3;
					damage = 70;
				}
			} else if (sprites[0].characterType == 7) {
				// Form 7 spends 4 charge per drain. For example, chargeLeft 100 lasts 25 drains
				// and the 26th reverts the form with mode 7.
				if (chargeLeft > 0) {
					chargeLeft -= 4;
					hud.flashCharge = true;
				} else {
					sprites[0].frames = null;
					System.gc();
					mode = 7;
					loadSprite(stage, 8, 77);
					sprites[0].setFrames(actors, 0, 0);
					moveHero(6, 7);
					sprites[0].characterType = 0;
				}
			}
		}
	}

	/**
	 * The energy drain runs before any action logic, so a revert this tick takes effect first.
	 * anim is 145 facing right and 142 facing left and is passed to every step helper. Both states
	 * of each pair share the same handling.
	 */
	public void updateHeroAction(int state) {
		updateTransformEnergy();
		int anim = 145;
		if (sprites[0].facing == -1) {
			anim = 142;
		}
		if (sprites[0].characterType == 6) {
			switch (state) {
			case 0:
				sprites[0].setAction(6);
				syncHeroFrame();
				break;
			case 1:
				sprites[0].setAction(4);
				syncHeroFrame();
				break;
			case 2:
			case 4:
				handleWalkState(6);
				break;
			case 3:
			case 5:
				handleRunState(6);
				break;
			case 6:
			case 7:
				// With effect 33 active, the attack chains to 8/9 at frame 1; otherwise it goes to
				// 10/11 at frame 5.
				if (playerState.effectId == 33) {
					if (sprites[0].frameIndex == 1) {
						moveHero(8, 9);
					}
					break;
				}
				if (sprites[0].frameIndex == 5) {
					moveHero(10, 11);
				}
				break;
			case 8:
			case 9:
				handleJumpState(6);
				break;
			case 10:
			case 11:
				if (sprites[0].frameIndex == 1) {
					finishAttack();
				}
				break;
			case 12:
			case 13:
				if (sprites[0].frameIndex == 1) {
					fireProjectile(141, 12);
				}
				break;
			case 14:
			case 15:
				handleComboState();
				break;
			case 16:
			case 17:
				handleSkillState();
				break;
			case 18:
			case 19:
				handleHitState(6);
				break;
			case 22:
			case 23:
				if (sprites[0].frameIndex == 2) {
					moveHero(24, 25);
				}
				break;
			case 24:
			case 25:
				handleFallState();
				break;
			case 26:
			case 27:
				if (sprites[0].frameIndex == 2) {
					sprites[0].playMove(22, 6);
					moveHero(0, 1);
				}
				break;
			case 28:
			case 29:
				// busy is raised once per new frame, and introDone is set when frame 5 is reached.
				if (lastPlayerState != sprites[0].frameIndex) {
					lastPlayerState = sprites[0].frameIndex;
					busy = true;
					if (sprites[0].frameIndex == 5) {
						introDone = true;
					}
				}
				break;
			case 30:
				handleDeathState(6);
				break;
			default:
				break;
			}
		} else {
			switch (state) {
			case 0:
				sprites[0].setAction(6);
				syncHeroFrame();
				// Back in idle in stage 29, fightTurn must hit the next checkpoint, 3 and then 6.
				// Reaching both enters the boss phase and restarts the Throttle clock. A miss
				// rolls back to the last checkpoint passed, so with comboIndex 1 and fightTurn 4
				// it calls resetSequence(3).
				if (stage == 29) {
					// 需按顺序完成的输入数
					int[] sequence = {3, 6};
					if (sequence[playerState.comboIndex] == fightTurn) {
						playerState.comboIndex++;
						if (playerState.comboIndex >= sequence.length) {
							bossPhase = true;
							Throttle.startTime = System.currentTimeMillis();
							playerState.comboIndex = 0;
						}
						break;
					}
					if (playerState.comboIndex > 0) {
						resetSequence(sequence[playerState.comboIndex - 1]);
						break;
					}
					resetSequence(0);
				}
				break;
			case 1:
				sprites[0].setAction(4);
				syncHeroFrame();
				break;
			case 2:
			case 4:
				handleWalkState(7);
				break;
			case 3:
			case 5:
				handleRunState(7);
				break;
			case 6:
			case 7:
				armed = true;
				if (sprites[0].frameIndex == 2) {
					stepHero(anim, 2, true);
					break;
				}
				if (sprites[0].frameIndex == 3) {
					advanceHero(anim, 1, false);
				}
				break;
			case 8:
			case 9:
				armed = true;
				if (sprites[0].frameIndex == 1) {
					stepHero(anim, 3, true);
					break;
				}
				if (sprites[0].frameIndex == 2) {
					stepHero(anim, 1, true);
				}
				break;
			case 10:
			case 11:
				if (sprites[0].frameIndex == 0) {
					stepHero(anim, 1, false);
					break;
				}
				if (sprites[0].frameIndex == 1) {
					stepHero(anim, 2, true);
					break;
				}
				if (sprites[0].frameIndex == 2) {
					advanceHero(anim, 1, false);
				}
				break;
			case 12:
			case 13:
				if (sprites[0].frameIndex == 0) {
					stepHero(anim, 1, false);
					break;
				}
				if (sprites[0].frameIndex == 1) {
					stepHero(anim, 3, true);
					break;
				}
				if (sprites[0].frameIndex == 3) {
					sprites[0].playMove(12, 2);
					// Frame 3 continues to 16/17 if subPhase is already 16; otherwise it records
					// 14 and continues to 14/15.
					if (subPhase == 16) {
						subPhase = 16;
						moveHero(16, 17);
						break;
					}
					subPhase = 14;
					moveHero(14, 15);
				}
				break;
			case 14:
			case 15:
				if (sprites[0].frameIndex == 1) {
					stepHero(anim, 3, true);
				} else if (sprites[0].frameIndex == 2) {
					stepHero(anim, 2, false);
				}
				// Projectiles alternate per frame, 141 at frame 1 and 146 at frame 2, and the hit
				// and body boxes shift 5 px with them.
				if (sprites[0].frameIndex == 1) {
					fireProjectile(141, 1);
					sprites[0].hitX -= 5;
					sprites[0].bodyX -= 5;
					break;
				}
				if (sprites[0].frameIndex == 2) {
					fireProjectile(146, 1);
					sprites[0].hitX += 5;
					sprites[0].bodyX += 5;
				}
				break;
			case 16:
			case 17:
				if (sprites[0].frameIndex == 0) {
					stepHero(anim, 2, false);
					break;
				}
				if (sprites[0].frameIndex == 1) {
					stepHero(anim, 1, true);
					break;
				}
				// This chains to 20/21 unless action 18 or 19 is already pending.
				if (sprites[0].frameIndex == 3 && sprites[0].pendingAction != 18 && sprites[0].pendingAction != 19) {
					sprites[0].playMove(16, 2);
					moveHero(20, 21);
				}
				break;
			case 18:
			case 19:
				if (sprites[0].frameIndex == 0) {
					stepHero(anim, 2, false);
					break;
				}
				if (sprites[0].frameIndex == 1) {
					stepHero(anim, 1, true);
					break;
				}
				if (sprites[0].frameIndex == 2) {
					sprites[0].playMove(18, 2);
					moveHero(20, 21);
				}
				break;
			case 20:
			case 21:
				// On a probed tile from 1 to 7, the hero fires 146 and stays in this state until
				// checkGround returns 1. A tile of 0 or 8 and up goes straight to 22/23.
				if (probeTile(0, 0, 0) != 0 && probeTile(0, 0, 0) < 8) {
					if (checkGround(0) == 1) {
						moveHero(22, 23);
						break;
					}
					fireProjectile(146, 2);
					break;
				}
				moveHero(22, 23);
				break;
			case 22:
			case 23:
				if (sprites[0].frameIndex == 2) {
					finishAttack();
				}
				break;
			case 24:
			case 25:
				{
					int step = 145;
					if (sprites[0].facing == -1) {
						step = 142;
					}
					if (sprites[0].frameIndex == 0) {
						slideHero(step, 2, false);
						break;
					}
					if (sprites[0].frameIndex == 1) {
						slideHero(step, 2, false);
						break;
					}
					if (sprites[0].frameIndex == 2) {
						slideHero(step, 2, false);
						break;
					}
					if (sprites[0].frameIndex == 5) {
						slideHero(step, 1, false);
						break;
					}
					// Frame 13 marks the hero's current relX as both ends of damageRange before
					// the push frames 14 to 17.
					if (sprites[0].frameIndex == 13) {
						damageRange[0] = sprites[0].relX;
						damageRange[1] = sprites[0].relX;
						break;
					}
					if (sprites[0].frameIndex == 14) {
						pushHero(step, 3, false);
						break;
					}
					if (sprites[0].frameIndex == 15) {
						pushHero(step, 2, false);
						break;
					}
					if (sprites[0].frameIndex == 16) {
						pushHero(step, 2, false);
						break;
					}
					// The last push frame plays move 24 and chains into 26/27.
					if (sprites[0].frameIndex == 17) {
						pushHero(step, 2, false);
						sprites[0].playMove(24, 2);
						moveHero(26, 27);
					}
					break;
				}
			case 26:
			case 27:
				{
					int step = 145;
					if (sprites[0].facing == -1) {
						step = 142;
					}
					if (sprites[0].frameIndex == 0) {
						stepHero(step, 2, false);
						break;
					}
					if (sprites[0].frameIndex == 1) {
						stepHero(step, 2, true);
						break;
					}
					// Frame 2 moves only while the hero is not locked.
					if (sprites[0].frameIndex == 2 && !sprites[0].locked) {
						stepHero(step, 2, true);
						break;
					}
					if (sprites[0].frameIndex == 3) {
						stepHero(step, 1, false);
						break;
					}
					if (sprites[0].frameIndex == 5) {
						stepHero(step, 1, false);
					}
					break;
				}
			case 30:
			case 31:
				{
					int step = 145;
					if (sprites[0].facing == -1) {
						step = 142;
					}
					if (sprites[0].frameIndex == 0) {
						stepHero(step, 1, false);
						break;
					}
					if (sprites[0].frameIndex == 1) {
						stepHero(step, 0, true);
					}
					break;
				}
			default:
				break;
			}
		}
	}

}
