/*
 * A full-screen canvas that runs the game loop and the hero's per-frame logic. The constructor
 * sizes the layout, loads or creates the save record, and prepares the game thread and the MIDI
 * player. The first paint captures the Graphics object and starts the thread. Each loop tick calls
 * updateGame, which hands the pending key to a handler chosen by phase, clears it, updates the
 * hero and then paints. updateHeroState and updateHeroAction step the hero by frameIndex and swap
 * forms by reloading sprite frames. All of these share state through the fields, with sprites[0]
 * always treated as the hero.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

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

	int transitionStep = 0;

	Image[] bgImages;

	Image[] cursorImages;

	Image[] menuIcons;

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

	Image speakerImage;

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

	public boolean releasePending;

	int currentKey = KEY_NONE;

	FrameData[] actors;

	FighterState[] sprites;

	int[] actorFlags;

	FighterState[] enemies;

	BitmapFont textRenderer;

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

	public int highScoreStage32 = 0;

	public int[] damageLog = new int[32];

	public int[] fightHits = null;

	/**
	 * Indexed as [textId - 24][fightTurn] in stage 29 to give the key expected at each input step.
	 */
	public int[][] fightSteps = null;

	public int[][] fightParams = null;

	/**
	 * Marks which stage-29 input steps are done; its length caps fightTurn.
	 */
	boolean[] fightStepsDone = null;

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

	public int knockoutTick = 0;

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

	boolean countsForCombo = false;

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
	int volumeLevel = 1;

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

	int introOffset = 0;

	int subtitleSlideX = 0;

	int titleSlideX = 0;

	int heroSlideX = 0;

	int heroNudge = 0;

	// Reset by the hero's set-up at each chapter's first stage.
	int streak = 0;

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

	BattleEffects gameState = null;

	GameUiRenderer hud = null;

	SocketLink link = null;

	SoundPlayer controller = null;

	int dialogIndex;

	boolean achieved = false;

	int animTimer = 0;

	boolean allowBack = true;

	public int heroLevel = 0;

	int titleAnimState = 0;

	public int savedStage = 0;

	int dialogOpen = 0;

	int menuSelection = 0;

	int actionState = 0;

	int eventCount = 0;

	int eventIndex = 0;

	String noticeText = null;

	String[][] nameList = (String[][]) null;

	int[][] hitTable = (int[][]) null;

	int listSize = 10;

	int[][] costTable = (int[][]) null;

	int itemSlot = 0;

	int listSelect = 0;

	int equipSlot = 0;

	int portraitFrame = 0;

	int textPage = 0;

	boolean morePages = true;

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
					paintTipScreen(graphics);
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

	/**
	 * A short vibration, as a preview of the vibration option that was just turned on.
	 */
	public void previewVibration() {
		giant.display.vibrate(300);
	}

	/**
	 * Resets the ending's animation counters when the ending is left for the main menu.
	 */
	public void clearEndingState() {
		introOffset = 0;
		subtitleSlideX = 0;
		titleSlideX = 0;
		heroSlideX = 0;
		heroNudge = 0;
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
						handleKey(keyCode);
						break;
					case 6:
						// Movement keys reach handleGameplayKey only while flashCounter is -1.
						if (gameState.flashCounter == -1)
							handleGameplayKey(keyCode);
						// In stage 29, before the boss phase, a key counts as the next step only
						// if its mapped code matches fightSteps for this textId and step. The hero
						// type or pending action must also match fightParams. For example, textId
						// 24 reads row 0, and a match sets fightStepsDone[fightTurn] and advances
						// fightTurn.
						if (stage == 29 && bossPhase == false) {
							int keyAction = mapKeyCode(keyCode);
							if (fightTurn < fightStepsDone.length) {
								if (fightSteps[textId - 24][fightTurn] == keyAction) {
									if (fightParams[textId - 24][fightTurn] == getHeroType() || fightParams[textId - 24][fightTurn] == sprites[0].pendingAction ) {
										fightStepsDone[fightTurn] = true;
										fightTurn++;
									}
								}
							}
						}
						break;
					case 7:
						checkStageProgress(keyCode);
						break;
					case 8:
						handleStageKey(keyCode);
						break;
					case 9:
						handleMoveKey(keyCode);
						break;
					case 11:
						handleConfirmKey(keyCode);
						break;
					case 12:
						onNavigateKey(keyCode);
						break;
					case 13:
						handleTimerKey(keyCode);
						break;
					case 14:
						handleFireKey(keyCode);
						break;
					case 15:
						handleReturnKey(keyCode);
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
						handleRankingKey(keyCode);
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
						handleMiniGameKey(keyCode);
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
						if (gameState.flashCounter == -1)
							updateActors();
					}
					// Clears the hero's input state once. If no delay is running, hero types 2 and
					// 3 also return to their stance.
					if (releasePending) {
						moved = false;
						pressCount = 0;
						releasePending = false;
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
			} else if(Throttle.hasIntervalElapsed(System.currentTimeMillis())){
				achieved = false;
			}
		} else {
			// While paused, only key -7 resumes play and restarts the music; every other key is
			// dropped.
			if (keyCode == -7) {
				paused = false;
				controller.playAtLevel(volumeLevel);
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
		sprites[0].assignFrames(actors, 0, 0);
		moveHero(0, 1);
		mode = 0;
		sprites[0].characterType = heroId;
		loadUnitStats(0, heroId, difficulty);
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
					gameState.cutinStep++;
					if (gameState.cutinStep > 0) {
						sprites[0].frameIndex = 2;
						if (gameState.cutinStep == 20) {
							sprites[0].frameIndex = 4;
							gameState.cutinStep = 0;
							gameState.releaseCutin();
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
					gameState.releaseCutin();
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
					gameState.cutinStep++;
					if (gameState.cutinStep > 0) {
						sprites[0].frameIndex = 2;
						if (gameState.cutinStep == 20) {
							sprites[0].frameIndex = 4;
							gameState.cutinStep = 0;
							gameState.releaseCutin();
						}
					}
					break;
				}
				// Only frames 6 to 12 set the enemies' reaction to form 6; the rest skip it.
				if (sprites[0].frameIndex >= 13 || sprites[0].frameIndex < 6) {
					break;
				}
				animateSprites();
				break;
			case 2:
			case 3:
				if (sprites[0].frameIndex == 4) {
					gameState.releaseCutin();
					startStage(6);
					levelDone = false;
				}
				animateSprites();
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
		if (Throttle.isSecondPassed(System.currentTimeMillis())) {
			if (sprites[0].characterType == 6) {
				// Form 6 loses 70 power per drain. Starting at 100 it drops to 30, then to -40 on
				// the next drain, which reverts the form.
				sprites[0].health -= 70;
				if (sprites[0].health < 0) {
					// 能量耗尽,恢复普通形态
					sprites[0].health = 1;
					// Reverting reloads the plain sprite set and sets mode 6, which updateGame
					// routes to updateHeroState.
					sprites[0].frames = null;
					System.gc();
					mode = 6;
					loadSprite(stage, 8, 66);
					sprites[0].assignFrames(actors, 0, 0);
					moveHero(6, 7);
					sprites[0].characterType = 0;
				} else {
					hud.hpBarDamaged = true;
					sprites[0].lastSound = 3;
					damage = 70;
				}
			} else if (sprites[0].characterType == 7) {
				// Form 7 spends 4 charge per drain. For example, chargeLeft 100 lasts 25 drains
				// and the 26th reverts the form with mode 7.
				if (chargeLeft > 0) {
					chargeLeft -= 4;
					hud.energyBarDamaged = true;
				} else {
					sprites[0].frames = null;
					System.gc();
					mode = 7;
					loadSprite(stage, 8, 77);
					sprites[0].assignFrames(actors, 0, 0);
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
				sprites[0].setFacing(6);
				pauseGame();
				break;
			case 1:
				sprites[0].setFacing(4);
				pauseGame();
				break;
			case 2:
			case 4:
				performTurnAction(6);
				break;
			case 3:
			case 5:
				processMoveInput(6);
				break;
			case 6:
			case 7:
				// With effect 33 active, the attack chains to 8/9 at frame 1; otherwise it goes to
				// 10/11 at frame 5.
				if (gameState.triggerTile == 33) {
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
				handleIdleTurn(6);
				break;
			case 10:
			case 11:
				if (sprites[0].frameIndex == 1) {
					handleTileEvent();
				}
				break;
			case 12:
			case 13:
				if (sprites[0].frameIndex == 1) {
					movePlayer(141, 12);
				}
				break;
			case 14:
			case 15:
				updateDirection();
				break;
			case 16:
			case 17:
				advanceOneTile();
				break;
			case 18:
			case 19:
				stepForward(6);
				break;
			case 22:
			case 23:
				if (sprites[0].frameIndex == 2) {
					moveHero(24, 25);
				}
				break;
			case 24:
			case 25:
				reverseDirection();
				break;
			case 26:
			case 27:
				if (sprites[0].frameIndex == 2) {
					sprites[0].clearFrames(22, 6);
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
				handleTileAction(6);
				break;
			default:
				break;
			}
		} else {
			switch (state) {
			case 0:
				sprites[0].setFacing(6);
				pauseGame();
				// Back in idle in stage 29, fightTurn must hit the next checkpoint, 3 and then 6.
				// Reaching both enters the boss phase and restarts the Throttle clock. A miss
				// rolls back to the last checkpoint passed, so with comboIndex 1 and fightTurn 4
				// it calls resetSequence(3).
				if (stage == 29) {
					// 需按顺序完成的输入数
					int[] sequence = {3, 6};
					if (sequence[gameState.rewardStage] == fightTurn) {
						gameState.rewardStage++;
						if (gameState.rewardStage >= sequence.length) {
							bossPhase = true;
							Throttle.lastHalfSecondTick = System.currentTimeMillis();
							gameState.rewardStage = 0;
						}
						break;
					}
					if (gameState.rewardStage > 0) {
						clearFlagsFrom(sequence[gameState.rewardStage - 1]);
						break;
					}
					clearFlagsFrom(0);
				}
				break;
			case 1:
				sprites[0].setFacing(4);
				pauseGame();
				break;
			case 2:
			case 4:
				performTurnAction(7);
				break;
			case 3:
			case 5:
				processMoveInput(7);
				break;
			case 6:
			case 7:
				armed = true;
				if (sprites[0].frameIndex == 2) {
					tryStep(anim, 2, true);
					break;
				}
				if (sprites[0].frameIndex == 3) {
					tryMoveGuarded(anim, 1, false);
				}
				break;
			case 8:
			case 9:
				armed = true;
				if (sprites[0].frameIndex == 1) {
					tryStep(anim, 3, true);
					break;
				}
				if (sprites[0].frameIndex == 2) {
					tryStep(anim, 1, true);
				}
				break;
			case 10:
			case 11:
				if (sprites[0].frameIndex == 0) {
					tryStep(anim, 1, false);
					break;
				}
				if (sprites[0].frameIndex == 1) {
					tryStep(anim, 2, true);
					break;
				}
				if (sprites[0].frameIndex == 2) {
					tryMoveGuarded(anim, 1, false);
				}
				break;
			case 12:
			case 13:
				if (sprites[0].frameIndex == 0) {
					tryStep(anim, 1, false);
					break;
				}
				if (sprites[0].frameIndex == 1) {
					tryStep(anim, 3, true);
					break;
				}
				if (sprites[0].frameIndex == 3) {
					sprites[0].clearFrames(12, 2);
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
					tryStep(anim, 3, true);
				} else if (sprites[0].frameIndex == 2) {
					tryStep(anim, 2, false);
				}
				// Projectiles alternate per frame, 141 at frame 1 and 146 at frame 2, and the hit
				// and body boxes shift 5 px with them.
				if (sprites[0].frameIndex == 1) {
					movePlayer(141, 1);
					sprites[0].screenY -= 5;
					sprites[0].relY -= 5;
					break;
				}
				if (sprites[0].frameIndex == 2) {
					movePlayer(146, 1);
					sprites[0].screenY += 5;
					sprites[0].relY += 5;
				}
				break;
			case 16:
			case 17:
				if (sprites[0].frameIndex == 0) {
					tryStep(anim, 2, false);
					break;
				}
				if (sprites[0].frameIndex == 1) {
					tryStep(anim, 1, true);
					break;
				}
				// This chains to 20/21 unless action 18 or 19 is already pending.
				if (sprites[0].frameIndex == 3 && sprites[0].pendingAction != 18 && sprites[0].pendingAction != 19) {
					sprites[0].clearFrames(16, 2);
					moveHero(20, 21);
				}
				break;
			case 18:
			case 19:
				if (sprites[0].frameIndex == 0) {
					tryStep(anim, 2, false);
					break;
				}
				if (sprites[0].frameIndex == 1) {
					tryStep(anim, 1, true);
					break;
				}
				if (sprites[0].frameIndex == 2) {
					sprites[0].clearFrames(18, 2);
					moveHero(20, 21);
				}
				break;
			case 20:
			case 21:
				// On a probed tile from 1 to 7, the hero fires 146 and stays in this state until
				// checkGround returns 1. A tile of 0 or 8 and up goes straight to 22/23.
				if (scanPath(0, 0, 0) != 0 && scanPath(0, 0, 0) < 8) {
					if (findTarget(0) == 1) {
						moveHero(22, 23);
						break;
					}
					movePlayer(146, 2);
					break;
				}
				moveHero(22, 23);
				break;
			case 22:
			case 23:
				if (sprites[0].frameIndex == 2) {
					handleTileEvent();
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
						tryMoveSafe(step, 2, false);
						break;
					}
					if (sprites[0].frameIndex == 1) {
						tryMoveSafe(step, 2, false);
						break;
					}
					if (sprites[0].frameIndex == 2) {
						tryMoveSafe(step, 2, false);
						break;
					}
					if (sprites[0].frameIndex == 5) {
						tryMoveSafe(step, 1, false);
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
						tryMove(step, 3, false);
						break;
					}
					if (sprites[0].frameIndex == 15) {
						tryMove(step, 2, false);
						break;
					}
					if (sprites[0].frameIndex == 16) {
						tryMove(step, 2, false);
						break;
					}
					// The last push frame plays move 24 and chains into 26/27.
					if (sprites[0].frameIndex == 17) {
						tryMove(step, 2, false);
						sprites[0].clearFrames(24, 2);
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
						tryStep(step, 2, false);
						break;
					}
					if (sprites[0].frameIndex == 1) {
						tryStep(step, 2, true);
						break;
					}
					// Frame 2 moves only while the hero is not locked.
					if (sprites[0].frameIndex == 2 && !sprites[0].airborne) {
						tryStep(step, 2, true);
						break;
					}
					if (sprites[0].frameIndex == 3) {
						tryStep(step, 1, false);
						break;
					}
					if (sprites[0].frameIndex == 5) {
						tryStep(step, 1, false);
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
						tryStep(step, 1, false);
						break;
					}
					if (sprites[0].frameIndex == 1) {
						tryStep(step, 0, true);
					}
					break;
				}
			default:
				break;
			}
		}
	}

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
                                        pauseGame();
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
                                                if (fightSteps[(textId - 24)].length == fightTurn) {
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
                                                if (hit_frame[gameState.rewardStage] == fightTurn) {
                                                    gameState.rewardStage++;
                                                    if (gameState.rewardStage >= 6) {
                                                        // The sixth step passes only if chargeLeft is
                                                        // exactly 100. rewardStage is reset to 0 whether it
                                                        // passes or not.
                                                        if (chargeLeft == 100) {
                                                            bossPhase = true;
                                                            Throttle.lastHalfSecondTick = System.currentTimeMillis();
                                                        } else {
                                                            clearFlagsFrom(0); //失败 技能保持不变
                                                        }
                                                        gameState.rewardStage = 0;
                                                    }
                                                } else if (gameState.rewardStage > 0) {
                                                    clearFlagsFrom(hit_frame[gameState.rewardStage - 1]); //降级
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
                                        if (gameState.triggerTile == 33) {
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
                                                    if (!isThreatened(-5, 0, i) && (a == 0 || a == 8)) {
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
                                                if (!isThreatened(-6, 0, i) && (a == 0 || a == 8)) {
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
                                            tryMoveSafe(colP, 2, false);
                                        } else if (sprites[0].frameIndex == 1) {
                                            tryMoveSafe(colP, 2, false);
                                        } else if (sprites[0].frameIndex == 2) {
                                            tryMoveSafe(colP, 2, false);
                                        } else if (sprites[0].frameIndex == 5) {
                                            tryMoveSafe(colP, 1, false);
                                        } else if (sprites[0].frameIndex == 13) {
                                            damageRange[0] = sprites[0].relX;
                                            damageRange[1] = sprites[0].relX;
                                        } else if (sprites[0].frameIndex == 14) {
                                            tryMove(colP, 3, false);
                                        } else if (sprites[0].frameIndex == 15) {
                                            tryMove(colP, 2, false);
                                        } else if (sprites[0].frameIndex == 16) {
                                            tryMove(colP, 2, false);
                                        } else if (sprites[0].frameIndex == 17) {
                                            tryMove(colP, 2, false);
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
                        updateHeroAction(getHeroType());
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
                            if (sprites[i].relX + 20 < mapWidth * 20) {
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
                            if (Throttle.hasThreeSecondsElapsedSinceStart(currentTime)) {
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
                            if (sprites[i].relX + 15 < mapWidth * 20) {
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
                            if (Throttle.hasThreeSecondsElapsedSinceStart(currentTime)) {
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
                            if (sprites[i].relX + 20 < mapWidth * 20) {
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
                            if (sprites[i].dropType != 0) {
                                sprites[i].chooseAction(0, 1);
                            } else if (sprites[i].frameIndex == 2) {
                                if (sprites[i].dropType == 0) {
                                    // pick an attack pattern by facing; patterns 3 and 4 only above chapter 2
                                    if (sprites[i].facing == -1) {
                                        if (DataUtil.randomRange(0, 100) < 70) {
                                            sprites[i].dropType = 1;
                                        } else {
                                            if (chapter > 2) {
                                                sprites[i].dropType = 3;
                                            } else {
                                                sprites[i].dropType = 1;
                                            }
                                        }
                                    } else {
                                        if (DataUtil.randomRange(0, 100) < 70) {
                                            sprites[i].dropType = 2;
                                        } else {
                                            if (chapter > 2) {
                                                sprites[i].dropType = 4;
                                            } else {
                                                sprites[i].dropType = 2;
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
                            if (Throttle.hasThreeSecondsElapsedSinceStart(currentTime)) {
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
                                if (sprites[i].relX + 25 < mapWidth * 20) {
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
                            if (Throttle.hasThreeSecondsElapsedSinceStart(currentTime)) {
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
                            if (sprites[i].relX + 15 < mapWidth * 20) {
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
                                gameState.ballX = sprites[i].screenX;
                                gameState.ballY = sprites[i].screenY;
                                gameState.ballState = 1;
                                gameState.ballDir = sprites[i].facing;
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
                            if (Throttle.hasThreeSecondsElapsedSinceStart(currentTime)) {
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
                    // and in state 0 or 1, gameState.showHand is set.
                    if (stage != 31) {
                        if (sprites[i].screenX + 20 > sprites[0].screenX)
                            sprites[i].facing = -1;
                        else
                            sprites[i].facing = 1;
                        if (DataUtil.abs(sprites[i].relX + 20 - sprites[0].relX) < 60 && DataUtil.abs(sprites[i].relY - 20 - sprites[0].relY) < 40) {
                            if (getHeroType() <= 1) {
                                gameState.showHand = true;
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

                                Throttle.intervalStartTick = System.currentTimeMillis();
                                // Respawn for every slot except the hero. Odd slots start left of
                                // the camera and face right, and even slots start right of the
                                // visible width and face left. With cameraX 0 and ROWS 12: slot 1
                                // at -40, slot 2 at 240, slot 3 at -140, slot 4 at 290.
                                for (int k = 1; k < sprites.length; k++) {
                                    if (k % 2 == 1) {
                                        sprites[k].screenX = cameraX - 40 - (k - 1) * 50;
                                        sprites[k].facing = 1;
                                    } else {
                                        sprites[k].screenX = cameraX + mapWidth * 20 + (k - 2) * 50;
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
                                } else if (sprites[i].relX > 20 * mapWidth - 60) {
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
                    // Maps health onto states 0 to 4 in bands of 90, doubled for moveId 31.
                    // With health 400, moveId 37 is above 360 and takes state 0, while
                    // moveId 31 is above 360 but not 540 and takes state 2. lastFrameTime is
                    // refreshed every frame the actor stays in a band.
                    if (actorFlags[i] == 0) {
                        int js = 1;
                        if (sprites[i].moveId == 31) js = 2;

                        if (sprites[i].health > 360*js) {
                            sprites[i].actionState = 0;
                            sprites[i].lastFrameTime = System.currentTimeMillis();
                        } else if (sprites[i].health > 270*js) {
                            sprites[i].actionState = 1;
                            sprites[i].lastFrameTime = System.currentTimeMillis();
                        } else if (sprites[i].health > 180*js) {
                            sprites[i].actionState = 2;
                            sprites[i].lastFrameTime = System.currentTimeMillis();
                        } else if (sprites[i].health > 90*js) {
                            sprites[i].actionState = 3;
                            sprites[i].lastFrameTime = System.currentTimeMillis();
                        } else if (sprites[i].health > 0) {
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
    int auxCounter;

    /**
     * Moves the sprite forward in its facing direction when the way is free
     *
     * @param key Sprite index
     */
    public void pushActor(int key, int actor) {
        // With actor 1 the sprite moves 5 pixels, but the bound check reserves 5 * (4 + actor) =
        // 25. For example, mapWidth 10 gives a limit of 200, so relX 170 may step to 175 while
        // relX 180 stays put. Only path scan results 0 and 8 count as a free way.
        if (sprites[key].facing == 1) {
            boolean flag = isThreatened(3 + actor, 0, key);
            int scanresult = scanPath(key, 3 + actor, 0);
            if (((sprites[key].relX + (5 * (4 + actor))) < (mapWidth * 20)) && !flag && ((scanresult == 0) || (scanresult == 8))) {
                sprites[key].screenX += 5 * actor;
                sprites[key].relX += 5 * actor;
            }
        } else {
            // Moving left, the bound for actor 1 is relX - 25 >= 0. screenX and relX change
            // together, so the view position and the map position stay aligned.
            int scanresult = scanPath(key, -3 - actor, 0);
            if (((sprites[key].relX - (5 * (4 + actor))) >= 0) && !isThreatened(-3 - actor, 0, key) && ((scanresult == 0) || (scanresult == 8))) {
                sprites[key].screenX -= 5 * actor;
                sprites[key].relX -= 5 * actor;
            }
        }

    }

    /**
     * Moves the sprite backwards, against its facing direction, when the way
     * is free
     *
     * @param key Sprite index
     */
    public void pullActor(int key, int actor) {
        // Backwards means opposite to facing, so a left-facing sprite moves right by 5 * actor.
        // The same map bound, threat test and scan rules as in pushActor apply.
        if (sprites[key].facing == -1) {
            int scanresult = scanPath(key, 3 + actor, 0);
            if (((sprites[key].relX + (5 * (4 + actor))) < (mapWidth * 20)) && !isThreatened(3 + actor, 0, key) && ((scanresult == 0) || (scanresult == 8))) {
                sprites[key].screenX += (5 * actor);
                sprites[key].relX += (5 * actor);
            }
        } else {
            int scanresult = scanPath(key, -3 - actor, 0);
            if (((sprites[key].relX - (5 * (4 + actor))) >= 0) && !isThreatened(-3 - actor, 0, key) && ((scanresult == 0) || (scanresult == 8))) {
                sprites[key].screenX -= 5 * actor;
                sprites[key].relX -= 5 * actor;
            }
        }

    }

    /**
     * Moves the sprite by the number of free steps found in its facing
     * direction
     *
     * @param i Sprite index
     */
    public void moveActorStep(int i, int actor) {
        if (sprites[i].facing == 1) {
            // Unlike the other movers this one skips isThreatened; the distance comes from
            // findFreeStep, counted in units of 5 pixels.
            int scanresult = scanPath(i, 3 + actor, 0);
            if (((sprites[i].relX + (5 * (4 + actor))) < (mapWidth * 20))
                    && ((scanresult == 0) || (scanresult == 8))) {
                int nshifts = findFreeStep(3 + actor, 0, i);
                sprites[i].screenX += (5 * (nshifts - 0));
                sprites[i].relX += (5 * (nshifts - 0));
            }
        } else {
            int scanresult = scanPath(i, -3 - actor, 0);
            if (((sprites[i].relX - (5 * (4 + actor))) >= 0)
                    && ((scanresult == 0) || (scanresult == 8))) {
                int nshifts = findFreeStep(-3 - actor, 0, i);
                // The step is added in both directions, so the sign of the displacement is the
                // sign that findFreeStep returns.
                sprites[i].screenX += (5 * (nshifts + 0));
                sprites[i].relX += (5 * (nshifts + 0));
            }
        }
        // Contact is checked after the move attempt, whether or not the sprite actually moved.
        checkHitWith(i);
    }

    /**
     * Moves the sprite in its facing direction when the way is free
     *
     * @param i Sprite index
     */
    public void moveActorChecked(int i, int actor) {
        // Same bound, threat and scan rules as pushActor, followed by a contact check at the end.
        if (sprites[i].facing == 1) {
            int scanresult = scanPath(i, 3 + actor, 0);
            if (((sprites[i].relX + (5 * (4 + actor))) < (mapWidth * 20))
                    && !isThreatened(3 + actor, 0, i) && ((scanresult == 0) || (scanresult == 8))) {
                sprites[i].screenX += (5 * actor);
                sprites[i].relX += (5 * actor);
            }
        } else {
            int scanresult = scanPath(i, -3 - actor, 0);
            if (((sprites[i].relX - (5 * (4 + actor))) >= 0)
                    && !isThreatened(-3 - actor, 0, i) && ((scanresult == 0) || (scanresult == 8))) {
                sprites[i].screenX -= (5 * actor);
                sprites[i].relX -= (5 * actor);
            }
        }
        checkHitWith(i);
    }

    /**
     * Moves the sprite in its facing direction and sets its pending action
     *
     * @param i Sprite index
     */
    public void moveActorAnimated(int i, int actor, int k) {
        // Here the contact check runs before moving, so it sees the sprite's old position.
        checkHitWith(i);
        if (sprites[i].facing == 1) {
            int scanresult = scanPath(i, 3 + actor, 0);
            if (((sprites[i].relX + (5 * (4 + actor))) < (mapWidth * 20))
                    && !isThreatened(3 + actor, 0, i) && ((scanresult == 0) || (scanresult == 8))) {
                sprites[i].screenX += (5 * actor);
                sprites[i].relX += (5 * actor);
                // The pending action pair k, k + 1 is set only when the move happens; a blocked
                // move leaves the current action as it was.
                sprites[i].setPendingAction(k, k + 1);
            }
        } else {

            int scanresult = scanPath(i, -3 - actor, 0);
            if (((sprites[i].relX - (5 * (4 + actor))) >= 0)
                    && !isThreatened(-3 - actor, 0, i) && ((scanresult == 0) || (scanresult == 8))) {
                sprites[i].screenX -= (5 * actor);
                sprites[i].relX -= (5 * actor);
                sprites[i].setPendingAction(k, k + 1);
            }

        }

    }

    /**
     * Indicates the direction of a sprite
     *
     * @return Direction: 1 to the right, -1 to the left
     */
    public int getActorDirection(int k) {
        return sprites[k].facing;
    }

    /**
     * Resets the chain list, puts the given sprite first and extends the
     * chain as long as {@code extendChain} succeeds
     *
     * @param i Sprite index
     */
    public void collectChain(int i) {
        // Clearing to -1 first means any slot the chain does not reach reads as empty to
        // sortActorsByIndex.
        for (int j = 0; j < chain.length; j++) {
            chain[j] = -1;
        }
        chain[0] = i;
        int k = 0;
        // extendChain is called with l = 0, 1, 2 and so on, until it returns false or chain.length
        // calls have succeeded.
        for (int l = 0; k < chain.length && extendChain(l); l++) {
            k++;
        }
    }

    /**
     * Sorts the sprites of the chain starting at {@code actor} by their index,
     * unless the actor is flagged
     *
     * @param actor Sprite index
     */
    public void sortActorsByIndex(int actor) {
        if (actorFlags[actor] != 0) {
            return;
        }
        collectChain(actor);
        // Exchange sort over pairs of chain slots that skips -1 entries. Whenever an earlier slot
        // holds a larger index, the two sprite objects trade places in sprites and their indices
        // trade places in chain. For chain [5, 2, -1], sprites[5] and sprites[2] swap and chain
        // becomes [2, 5, -1].
        for (int i = 0; i < chain.length - 1; i++) {
            for (int j = i + 1; j < chain.length; j++) {
                if ((chain[i] != -1) && (chain[j] != -1) && (chain[i] > chain[j])) {
                    FighterState swap = this.sprites[chain[i]];
                    sprites[chain[i]] = sprites[chain[j]];
                    sprites[chain[j]] = swap;
                    // If the hero's comboCount named the starting actor, it is redirected to
                    // chain[j], the lower of the two indices in this exchange.
                    if (sprites[0].comboCount == actor) {
                        sprites[0].comboCount = chain[j];
                    }

                    swapInts(chain, i, j);
                }
            }
        }
    }

    /**
     * Exchanges two entries of an int array in place; both indices must be within range.
     */
    static void swapInts(int[] values, int i, int j) {
        int tmp = values[i];
        values[i] = values[j];
        values[j] = tmp;
    }

    /**
     * Change sprite coordinates by a certain amount Sprite movement direction
     * is specified by {@code mouvDir}
     *
     * @param mouvDir move direction : 1 = right, -1 = left, 2 = up, 3 = down
     * @param step Increment the coordinates
     * @param k Sprite index
     */
    public void moveActorAxis(int mouvDir, int step, int k, int c) {
        // Map and screen coordinates move by the same step. Any mouvDir other than 1, -1, 2 or 3
        // leaves the sprite unchanged.
        if (mouvDir == 1) {
            sprites[k].relX += step;
            sprites[k].screenX += step;
        } else if (mouvDir == -1) {
            sprites[k].relX -= step;
            sprites[k].screenX -= step;
        } else if (mouvDir == 2) {
            // Screen y grows downward, so moving up subtracts.
            sprites[k].relY -= step;
            sprites[k].screenY -= step;
        } else if (mouvDir == 3) {
            sprites[k].relY += step;
            sprites[k].screenY += step;
        }
    }

    /**
     * Scrolls the map view and shifts the sprites accordingly
     *
     * @param dir scroll direction: 1 is handled as 145 and -1 as 142 (horizontal),
     * 141 and 146 scroll vertically
     * @param d Pixel count
     */
    public void scrollWorld(int dir, int d) {
        // These aliases let callers pass a facing direction: 1 becomes 145 and -1 becomes 142. Any
        // other unrecognised value falls to default and nothing moves.
        if (dir == 1) {
            dir = 145;
        } else if (dir == -1) {
            dir = 142;
        }
        switch (dir) {
            default: {
                break;
            }
            case 142: {
                // Scrolling by d moves the camera and the hero's map x in opposite directions and
                // shifts every other sprite's screenX and anchorX by d. For d = 5, cameraX rises by
                // 5 and the hero's relX drops by 5.
                cameraX += d;
                sprites[0].relX -= d;
                for (int i = 1; i < sprites.length; i++) {
                    sprites[i].screenX += d;
                    sprites[i].anchorX += d;
                }
                // From stage 26 onward, the ball position held in gameState is shifted along with
                // the sprites.
                if (stage > 0x19) {
                    gameState.ballX += d;
                }
                break;
            }
            case 145: {
                cameraX -= d;
                sprites[0].relX += d;
                for (int j = 1; j < sprites.length; j++) {
                    sprites[j].screenX -= d;
                    sprites[j].anchorX -= d;
                }
                if (stage > 0x19) {
                    gameState.ballX -= d;
                }
                break;
            }
            case 146: {
                // Vertical scrolling mirrors the horizontal case, using baseY2, relY, screenY and
                // anchorY.
                baseY2 -= d;
                sprites[0].relY += d;
                for (int k = 1; k < sprites.length; k++) {
                    sprites[k].screenY -= d;
                    sprites[k].anchorY -= d;
                }
                if (stage > 0x19) {
                    gameState.ballY -= d;
                }
                break;
            }
            case 141:
                baseY2 += d;
                sprites[0].relY -= d;
                for (int l = 1; l < sprites.length; l++) {
                    sprites[l].screenY += d;
                    sprites[l].anchorY += d;
                }
                if (stage > 0x19) {
                    gameState.ballY += d;
                }
                break;
        }
    }

    public void paintTipScreen(Graphics g) {
        drawImageAligned(g, fontImage, 0, 0, 0, 2);
        // Screens up to 176 pixels wide raise the panel by 55 instead of 35 and use a width of 190
        // instead of 220; 320-wide screens also raise the title by 20.
        int plusy = screenWidth <= 176 ? -55 : -35;
        int plusy2 = 0;
        if (screenWidth == 320) {
            plusy2 = -20;
        }

        drawFramedPanel(portraitImages, g, ((screenWidth <= 176 ? centerX - 95 : centerX - 110)), ((screenWidth == 320 ? (centerY - 65 + plusy) : (centerY - 75 + plusy))), ((screenWidth <= 176 ? 190 : 220)), 230, 0);

        drawImageAligned(g, digitImages[1], centerX, ((screenWidth <= 176 ? (centerY - 75) : (centerY - 90 + plusy2))), 0, 4);
        g.setColor(255, 255, 255);
        textRenderer.drawGridText(g, dialogText, 33, 95, 190, 220);

        drawImageAligned(g, digitImages[0], ((screenWidth <= 176 ? centerX - 70 : centerX - 100)), screenHeight - 16, 1, 2);
        g.setColor(0, 0, 0);
        g.fillRect((screenWidth <= 176 ? centerX - 70 : centerX - 100), screenHeight - 14, ((screenWidth <= 176 ? 140 : 200)), 10);
        g.setColor(255, 219, 0);
        // The bar fill is dialogIndex clamped to 200. On narrow screens it is halved and padded by
        // 40, so it fills all 140 pixels at 200; for example, dialogIndex 100 gives 90 pixels.
        int hT = dialogIndex;
        if (hT >= 200) {
            hT = 200;
        }
        g.fillRect((screenWidth <= 176 ? centerX - 70 : centerX - 100), screenHeight - 14, ((screenWidth <= 176 ? hT / 2 + 40 : hT)), 10);
        // Once the bar is full the prompt blinks, shown on three ticks out of every six.
        if ((dialogIndex > 200) && ((tick2 % 6) < 3)) {
            drawImageAligned(g, digitImages[2], centerX, screenHeight - 4, 1, 4);
        }
        // A non-zero stage or fadeAlpha reloads the detail images at dialogIndex 30. Otherwise
        // stage assets are unloaded at 10 and the result sequence is entered at 200.
        if ((stage != 0) || (fadeAlpha != 0)) {
            switch (dialogIndex) {
                case 30: {
                    reloadDetailImages();
                    break;
                }
            }
        } else {
            switch (dialogIndex) {
                case 10: {
                    unloadStageAssets(6);
                    break;
                }
                case 200: {
                    // stage holds 28 only while setState runs and is set back to 0 afterwards.
                    // phase is written after setState, so 17 is the value left.
                    chapter = 4;
                    stage = 28;
                    setState(8);
                    phase = 17;
                    stage = 0;
                    break;
                }
            }
            // The inner block takes effect only when animPhase reads 2 after the transition is
            // drawn. It then resets the counter, loads the assets for stage 28 and lays out that
            // stage's message.
            if (animPhase == 1) {
                drawTiledImage(g, 0, 0, 0, 9, transitionStep, 6, 1);
                if (animPhase == 2) {
                    dialogIndex = 0;
                    unloadLoadingAssets();
                    stage = 28;
                    phase = 8;
                    loadStageAssets(11, stage, chapter);
                    int message = 100;
                    // Message 100 is the default, replaced by 101 or 102 when the damage log entry
                    // for the stage is 3 or 4. Stages 28 and 29 use 200 and 201 in a shorter box
                    // 60 pixels high.
                    if (stage < 28) {
                        if (damageLog[stage - 1] == 3) {
                            message = 101;
                        } else if (damageLog[stage - 1] == 4) {
                            message = 102;
                        }
                        dialogText = textRenderer.getMessage(message);
                        textRenderer.layoutText(dialogText, centerX - 80, centerY - 50, 160, 100);
                    } else if (stage == 28) {
                        dialogText = textRenderer.getMessage(200);
                        textRenderer.layoutText(dialogText, centerX - 80, centerY - 30, 160, 60);
                        actionState = 0;
                    } else if (stage == 29) {
                        dialogText = textRenderer.getMessage(201);
                        textRenderer.layoutText(dialogText, centerX - 80, centerY - 30, 160, 60);
                        actionState = 0;
                    }
                }
            }
        }
        // Because the counter advances after drawing, the switches above see 0, 10, 20 and so on
        // across successive paints, so 200 is reached on the 21st paint.
        dialogIndex += 10;
    }

    /**
     * Handle the selection button
     *
     * @param key Pressed button
     */
    public void handleSelect(int key) {
        // Only the default branch exists, so every key is handled alike. Input is ignored until
        // dialogIndex exceeds 210, which takes at least 22 paints after a reset, by which time the
        // bar is full and the prompt is showing.
        switch (key) {
            default: {
                if (dialogIndex > 210) {
                    // With a non-zero stage or fadeAlpha the screen closes straight to state 16;
                    // otherwise setting animPhase to 1 starts the transition.
                    if ((stage != 0) || (fadeAlpha != 0)) {
                        dialogIndex = 0;
                        unloadLoadingAssets();
                        setState(16);
                    } else {
                        animPhase = 1;
                    }
                    controller.playAtLevel(volumeLevel);
                }
                break;
            }
        }
    }

    /**
     * Handle the Exit Key
     *
     * @param key Pressed button
     */
    public void handleCancel(int key) {
        // Uses the same 210 threshold as handleSelect, but always starts the transition rather
        // than closing directly.
        switch (key) {
            default: {
                if (dialogIndex > 210) {
                    controller.playAtLevel(volumeLevel);
                    animPhase = 1;
                }
                break;
            }
        }
    }

    public void paintProgressScreen(Graphics g) {
        // Up to 200 the full panel and the growing bar are drawn, with a bar 15 pixels tall. After
        // that, only a full bar and the blinking prompt are redrawn.
        if (dialogIndex <= 200) {
            drawImageAligned(g, fontImage, 0, 0, 0, 2);

            int plusy = screenWidth <= 176 ? -55 : -35;
            int plusy2 = 0;
            if (screenWidth == 320) {
                plusy2 = -20;
            }

            drawFramedPanel(portraitImages, g, ((screenWidth <= 176 ? centerX - 95 : centerX - 110)), ((screenWidth == 320 ? (centerY - 65 + plusy) : (centerY - 75 + plusy))), ((screenWidth <= 176 ? 190 : 220)), 230, 0);

            drawImageAligned(g, digitImages[1], centerX, ((screenWidth <= 176 ? (centerY - 75) : (centerY - 90 + plusy2))), 0, 4);
            g.setColor(255, 255, 255);
            textRenderer.drawGridText(g, dialogText, 33, 95, 190, 220);
            drawImageAligned(g, digitImages[0], ((screenWidth <= 176 ? centerX - 70 : centerX - 100)), screenHeight - 21, 1, 2);
            g.setColor(0, 0, 0);
            g.fillRect((screenWidth <= 176 ? centerX - 70 : centerX - 100), screenHeight - 19, ((screenWidth <= 176 ? 140 : 200)), 15);
            g.setColor(255, 219, 0);
            int hT = dialogIndex;
            if (hT >= 200) {
                hT = 200;
            }
            g.fillRect((screenWidth <= 176 ? centerX - 70 : centerX - 100), screenHeight - 19, ((screenWidth <= 176 ? hT / 2 + 40 : hT)), 15);
            if ((dialogIndex > 200) && ((tick2 % 6) < 3)) {
                drawImageAligned(g, digitImages[2], centerX, screenHeight - 5, 1, 4);
            }
        } else {
            if (screenWidth <= 176) {
                g.setColor(255, 219, 0);
                g.fillRect(centerX - 70, screenHeight - 19, 140, 15);
                if ((tick2 % 6) < 3) {
                    drawImageAligned(g, digitImages[2], centerX, screenHeight - 5, 1, 4);
                }
            } else {
                g.setColor(255, 219, 0);
                g.fillRect(centerX - 100, screenHeight - 19, 200, 15);
                if ((tick2 % 6) < 3) {
                    drawImageAligned(g, digitImages[2], centerX, screenHeight - 4, 1, 4);
                }
            }
        }

        // The switch runs before dialogIndex is raised, so case 0 fires on the first paint after a
        // reset.
        switch (dialogIndex) {
            case 0: {
                unloadStageAssets(6);
                break;
            }
            case 10: {

                // The chapter is taken from the stage, first match wins. Stage 30 gives 1, 31 gives
                // 2, 32 gives 4, 29 gives 4 and resets textId to 14, 28 gives 4, and 27 gives 3.
                // Stages 21 to 26 give 5, 16 to 20 give 4, 11 to 15 give 3, 6 to 10 give 2, and
                // lower stages give 1. For stage 12, chapter becomes 3.
                if (stage == 30) {
                    chapter = 1;
                    break;
                }

                if (stage == 31) {
                    chapter = 2;
                    break;
                }

                if (stage == 32) {
                    chapter = 4;
                    break;
                }
                if (stage > 28) {
                    chapter = 4;
                    textId = 14;
                    break;
                }
                if (stage == 28) {
                    chapter = 4;
                    break;
                }
                if (stage == 27) {
                    chapter = 3;
                    break;
                }
                if (stage > 20) {
                    chapter = 5;
                    break;
                }
                if (stage > 15) {
                    chapter = 4;
                    break;
                }
                if (stage > 10) {
                    chapter = 3;
                    break;
                }
                if (stage > 5) {
                    chapter = 2;
                    break;
                }
                chapter = 1;
                break;

            }
            // When the bar completes, the loading assets are released and phase is held at 18
            // after setState(8).
            case 200: {
                unloadLoadingAssets();
                setState(8);
                phase = 18;
                break;
            }

        }
        dialogIndex += 10;
        if (animPhase == 1) {
            drawTiledImage(g, 0, 0, 0, 9, transitionStep, 6, 1);
            if (animPhase == 2) {
                dialogIndex = 0;
                phase = 8;
                // The digit images are released and a collection is requested before
                // loadStageAssets, so their memory can be reclaimed before the new assets load.
                digitImages = null;
                System.gc();

                loadStageAssets(11, stage, chapter);

                int message = 100;
                // Stages 1 to 3 show message 103, stages 30 to 32 show 105 to 107, and other
                // stages below 28 show 104. An animTimer of 8 adds 8, turning 104 into 112.
                if ((stage < 28) || (stage == 30) || (stage == 31) || (stage == 32)) {

                    if ((stage >= 1) && (stage <= 3)) {
                        message = 103;
                    } else {

                        if (stage == 30) {
                            message = 105;
                        } else if (stage == 31) {
                            message = 106;
                        } else if (stage == 32) {
                            message = 107;
                        } else {
                            message = 104;
                        }
                    }

                    if (animTimer == 8) {

                        message += animTimer;

                    }

                    dialogText = textRenderer.getMessage(message);
                    textRenderer.layoutText(dialogText, centerX - 80, centerY - 50, 160, 100);
                } else {
                    if (stage == 28) {
                        dialogText = textRenderer.getMessage(200);
                        textRenderer.layoutText(dialogText, centerX - 80, centerY - 30, 160, 60);
                    } else if (stage == 29) {
                        dialogText = textRenderer.getMessage(201);
                        textRenderer.layoutText(dialogText, centerX - 80, centerY - 30, 160, 60);
                    }
                }

            }
        }
    }

    public void paintGameplay(Graphics g) {
        if (achieved) {
            // The screen shake offsets each axis by the difference of two randomRange(5, 10)
            // draws, so it can go either way.
            g.translate(DataUtil.randomRange(5, 10) - DataUtil.randomRange(5, 10), DataUtil.randomRange(5, 10) - DataUtil.randomRange(5, 10));
        }
        // The drawing order sets the layering: background, bars, item effects, slot effects,
        // sprites, per-sprite overlays, ball, cut-in, flash, HUD, then combo gauge.
        paintFrame(g);
        if (chapter > 3) {
            paintBars(g);
        }
        // Reads damageLog[stage - 1], so stage must be between 1 and 32 while this runs.
        if (damageLog[stage - 1] != -1) {
            gameState.drawItemEffects(g);
            if (chapter == 3) {
                gameState.drawArrows(g);
            }
        }
        int ind = 0;
        // Slots are scanned until the first one whose value is 0, and only slots marked 1 are
        // drawn.
        while ((ind < gameState.crystal_flag.length) && (gameState.crystal_flag[ind] != 0)) {
            if (gameState.crystal_flag[ind] == 1) {
                gameState.drawSlotEffect(g, ind);
            }
            ind++;
        }
        paintSprites(g);
        int k = 0;
        while (k < sprites.length) {
            if (sprites[k].moveId == 3) {
                if (sprites[k].dropType > 0) {
                    gameState.drawMissile(g, k);
                }
            } else if ((sprites[k].moveId == 31) || (sprites[k].moveId == 37)) {
                // showHand is cleared after the first sprite with move 31 or 37, so at most one hand
                // is drawn per frame.
                if (gameState.showHand && (actorFlags[k] == 0) && !sprites[k].airborne) {
                    gameState.drawHand(g, k);
                }
                gameState.showHand = false;
            }
            if (gameState.attackType != 0) {
                gameState.drawWeapon(g, k);
            }
            if (sprites[k].targetIndex != -1) {
                gameState.drawHitEffect(g, sprites[k].targetIndex, k);
            }
            if (sprites[k].lastSound != -1) {
                gameState.drawHitNumber(g, sprites[k].lastSound, k, damage);
            }
            if (sprites[k].lastAction != -1) {
                gameState.drawCriticalEffect(g, sprites[k].lastAction, k);
            }

            k++;
        }
        if ((stage == 26) || (stage == 27)) {
            gameState.drawBall(g);
        }
        // The cut-in is drawn only for hero types 0 and 1, and only while mode is non-zero.
        if ((mode != 0) && ((getHeroType() == 0) || (getHeroType() == 1))) {
            gameState.drawCutin(g, sprites[0].frameIndex);

        }

        if (gameState.flashCounter >= 0) {
            gameState.drawFlash(g);
        }
        hud.drawMainHud(g);
        if (gameState.combo_flash_form > 0) {
            gameState.drawComboGauge(g);
        }
        // The deferred tick runs after the frame is drawn, once for each time the flag was set.
        if (wasDown) {
            onTick();
            wasDown = false;
        }
    }

    public void paintState(Graphics g) {
        // A pending error replaces the whole frame with its message and skips all phase logic.
        if (Throttle.hasError) {
            g.setColor(0x0, 0x0, 0x0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xff, 0xff, 0xff);
            g.drawString(Throttle.errorMessage + " : " + Throttle.lastError.toString(), this.centerX - 50, 60, 0);
            return;
        }
        System.out.println("GAME_STATE=  paint ==" + phase);

        switch (this.phase) {
            default: {
                break;
            }
            case 0: {
                // When showHelp is set, a SocketLink is opened. A failed start is stopped and
                // dropped; a successful one is sent request 103. Either way phase then moves to 1.
                if (showHelp) {
                    link = new SocketLink(this);
                    if (!link.start()) {
                        link.stop();
                        link = null;
                    } else {

                        link.sendRequest(103);
                    }
                }

                setState(1);
                break;
            }

            case 1: {
                // Splash timeline driven by tick2. Ticks 0 to 29 show menuImages[2] on white and
                // 30 to 59 show menuImages[1]. Tick 60 replaces menuImages[2] from the resource
                // and jumps to 61, ticks 61 to 90 show it on black, and from 91 the images are
                // released and the scene state starts.
                if (tick2 < 30) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    g.drawImage(menuImages[2], screenWidth / 2 - menuImages[2].getWidth() / 2, screenHeight / 2 - menuImages[2].getHeight() / 2, 0);
                } else if (tick2 >= 30 && tick2 < 60) {

                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(menuImages[1], screenWidth / 2 - menuImages[1].getWidth() / 2, screenHeight / 2 - menuImages[1].getHeight() / 2, 0);
                } else if (tick2 == 60) {
                    menuImages[2] = null;
                    try {
                        menuImages[2] = Image.createImage("/rsc/nazca/logo3.png");
                    } catch (IOException ex) {
                    }
                    tick2 = 61;
                } else if (tick2 >= 61 && tick2 < 91) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(menuImages[2], screenWidth / 2 - menuImages[2].getWidth() / 2, screenHeight / 2 - menuImages[2].getHeight() / 2, 0);
                } else if (tick2 >= 91) {
                    tick2 = 0;
                    for (int i = 0; i < menuImages.length; i++) {
                        menuImages[i] = null;
                    }
                    menuImages = null;
                    // The splash images are released and a collection is requested before the
                    // scene starts, freeing their memory.
                    System.gc();
                    setState(3);
                    controller.playAtLevel(this.volumeLevel);
                }

                break;

            }

            case 3: {
                paintScene(g);
                break;
            }
            case 5: {
                drawCredits(g);
                break;
            }
            case 6: {

                paintGameplay(g);
                break;
            }
            case 7: {
                hud.drawResultScreen(g);
                break;
            }
            // Pre-fight frame: the stage and sprites are drawn beneath the start animation and the
            // HUD. The transition here is drawn with argument 5, where the result screens pass 9.
            case 8: {
                paintFrame(g);

                if (chapter > 3) {
                    paintBars(g);
                }

                paintSprites(g);

                hud.drawStartAnimation(g);
                hud.drawMainHud(g);

                if (animPhase == 2) {
                    drawTiledImage(g, 0, 0, 0, 9, transitionStep, 5, 1);
                }

                break;
            }
            case 9: {
                hud.drawOverScreen(g);
                int a = 0;
                int herotype = getHeroType();
                // Draws the hero's current frame part by part. palette gives the number of parts,
                // frames picks each part's image, and frameData and frameMasks give its x and y
                // offsets from the hero's screen position.
                for (int k = 0; k < sprites[a].frames[herotype].palette[sprites[a].frameIndex]; k++) {
                    drawImageClipped(g, sprites[a].frames[herotype].images[sprites[a].frames[herotype].frames[sprites[a].frameIndex][k]], sprites[a].screenX + sprites[a].frames[herotype].frameData[sprites[a].frameIndex][k], sprites[a].screenY + sprites[a].frames[herotype].frameMasks[sprites[a].frameIndex][k], sprites[a].frames[herotype].images[sprites[a].frames[herotype].frames[sprites[a].frameIndex][k]].getWidth(), sprites[a].frames[herotype].images[sprites[a].frames[herotype].frames[sprites[a].frameIndex][k]].getHeight(), 0x0, 0, 0, 2);
                }
                // Hero types 26 and 27 drop 10 pixels per paint until screenY reaches the limit
                // for the screen size, then switch to type 28 or 29.
                if ((getHeroType() == 26) || (getHeroType() == 27)) {
                    int limit = 260;
                    if (screenWidth == 320) {
                        limit = 190;
                    } else if (screenWidth != 240) {
                        limit = 180;
                    }

                    if (sprites[0].screenY < limit) {
                        sprites[0].screenY += 10;
                    } else {
                        moveHero(28, 29);
                    }
                } else if ((getHeroType() == 28) || (getHeroType() == 29)) {

                    // Types 28 and 29 play through once to the last frame, type - 1. Then saved
                    // frames are pushed, the hero switches to type 0 or 1 and the frame index
                    // restarts at 0.
                    if (sprites[0].frameIndex == (sprites[0].frames[getHeroType()].type - 1)) {

                        sprites[0].pushSavedFrames(0, 2, 19);
                        moveHero(0, 1);
                        sprites[0].frameIndex = 0;
                    } else {
                        sprites[0].frameIndex++;
                    }
                } else {
                    // Any other type loops its animation, advancing one frame every third tick.
                    if (sprites[0].frameIndex == (sprites[0].frames[getHeroType()].type - 1)) {
                        if ((tick2 % 3) == 0) {
                            sprites[0].frameIndex = 0;
                        }
                    } else {
                        if ((tick2 % 3) == 0) {
                            sprites[0].frameIndex++;
                        }
                    }
                }
                break;
            }

            case 11: {
                paintIntro(g);
                break;
            }
            case 12: {
                paintMainMenu(g);
                break;
            }
            case 13: {
                paintIntro(g);
                break;
            }
            case 14: {
                paintChapterCard(g);
                break;
            }
            case 15: {
                paintChapterTitle(g);
                break;
            }
            case 16: {
                paintTalk(g);
                break;
            }
            case 17: {
                paintTipScreen(g);
                break;
            }

            case 18: {
                paintProgressScreen(g);
                break;
            }
            case 19: {
                drawStatusPanel(g);
                break;
            }
            case 20: {
                drawHelp(g);
                break;
            }
            case 21: {
                paintRanking(g);
                break;
            }
            case 22: {
                paintConfirm(g);
                break;
            }
            case 23: {
                drawOptionsPanel(g);
                break;
            }
            case 24: {
                paintEnding(g);
                break;
            }
            case 25: {
                drawRecordScreen(g);
                break;
            }
            case 26: {
                drawMiniGameList(g);
                break;
            }
            case 27: {
                drawCredits(g);
                break;
            }
        }

    }

	/**
	 * Used in fight setup: for textId 35 the first sprite's health becomes baseStartup / 5
	 * * 3 + 180, which is 1080 with the default 1500.
	 */
	public int baseStartup = 1500;

	/**
	 * Receives the first sprite's health when a stage ends.
	 */
	public int savedStartup = 1500;

	public int slotCount = 0;

	int counterStep = 1;

	int retryCount = 0;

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
			loadTitleImages();
			titleAnimState = 5;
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
			phase = 6;
			gameState.loadEffectImages();
			hud.drawHudLayers(hud.dummyGraphics, hud.bufferGraphics, 0);
			if (chain == null) {
				chain = new int[6];
			}
			// Play time restarts at zero on every game start.
			idleStart = 0;
			break;

		case 7:
			gameState.cutinStep = 23;
			combo = 0;
			// Stage 29 forces bossHp to 0 and bossMaxHp to 1 before both are copied into the
			// results.
			if (stage == 29) {
				bossHp = 0;
				bossMaxHp = 1;
			}
			// Allocated once and reused. Indexes 2 to 4 are not written here.
			if (bonusValues == null) {
				bonusValues = new int[10];
			}
			bonusValues[0] = bossMaxHp;
			bonusValues[1] = bossHp;
			bonusValues[5] = gameState.comboCount[5];
			bonusValues[8] = damageLog[stage - 1];
			bonusValues[9] = gameState.collectCount;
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
			// The kill counts are copied once this stage's kills are in them.
			bonusValues[6] = hud.skillCounts[0];
			bonusValues[7] = hud.skillCounts[1];
			// health is saved before frames are dropped. Clearing every sprite's frames and
			// then calling System.gc makes that frame data eligible for collection before the next
			// screen.
			savedStartup = sprites[0].health;
			for (int idx = 0; idx < sprites.length; idx++) {
				sprites[idx].frames = null;
			}
			System.gc();
			keyCode = KEY_NONE;
			hud.loadResultImages();
			break;

		case 8:
			actionState = 0;
			// All 32 entries are overwritten at each stage start, so counts never carry over from
			// the previous stage.
			int[] defaults = { 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 2, 1, 4, 3, 4, 4,
					5, 5, 5, 5, 4, 5, 5, 5, 6, -1, -1, 1, -1, -1, -1, 2 };
			System.arraycopy(defaults, 0, damageLog, 0, defaults.length);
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
			int[] startCols = loadIntArray("/rsc/dat/hero1.dat");
			int[] startRows = loadIntArray("/rsc/dat/hero2.dat");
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
				startCols[stage - 1]--;
			}
			// Grid cells are 20 pixels. Column 3 and row 4 give relX 60 and relY 86, and cameraY =
			// bonusB - 86 then puts that position on the bonusB line.
			sprites[0].relX = startCols[stage - 1] * 20;
			sprites[0].relY = startRows[stage - 1] * 20 + 6;
			baseY2 = bonusB - sprites[0].relY;
			cursorX = toCol(sprites[0].relX);
			cursorY = toRow(sprites[0].relY);
			cardCount = getQuarter(sprites[0].relX);
			// Count enemy and bonus tiles on the map
			int enemyCount = 0;
			int bonusCount = 0;
			for (int col = 0; col < mapWidth; col++) {
				for (int row = 0; row < mapHeight; row++) {
					if (tileMap[row][col] != 65535) {
						if (tileTypes[tileMap[row][col]] >= 5
								&& tileTypes[tileMap[row][col]] <= 8) {
							enemyCount++;
						} else if (tileTypes[tileMap[row][col]] == 12) {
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
			gameState = new BattleEffects(this);
			gameState.loadObjectImages(stage, chapter);
			hud = new GameUiRenderer(this);
			hud.loadHudImages(stage, chapter);
			hud.loadMissionImages();
			int[] extraCounts = { 1, 1, 2, 1, 1 };
			int[] minutes = loadIntArray("/rsc/dat/min0.dat");
			int[] seconds = loadIntArray("/rsc/dat/sec0.dat");
			int[] spriteNums = loadIntArray("/rsc/dat/sprite_num0.dat");
			// Entries 31 and 37 of the sprite-number table are forced to 7 after loading.
			spriteNums[31] = 7;
			spriteNums[37] = 7;
			int[][] listRows = loadIntMatrix("/rsc/dat/list0.dat");
			int tileType = 0;
			int[] slotX = new int[sprites.length];
			int[] slotY = new int[sprites.length];
			// One row per list row, with room for every actor; only row stage - 1 is written.
			int[][] slotTypes = new int[listRows.length][sprites.length];
			slotTypes[stage - 1][0] = 0;
			if (damageLog[stage - 1] != -1) {
				gameState.itemTypes = new int[damageLog[stage - 1]];
				gameState.itemCols = new int[damageLog[stage - 1]];
				gameState.itemRows = new int[damageLog[stage - 1]];
				gameState.itemIndex = new int[damageLog[stage - 1]];
				gameState.itemTimer = new int[damageLog[stage - 1]];
			}
			int itemCount = 0;
			// Effect arrays are sized from extraCounts, indexed by stage - 11, for stages 11 to 15
			// only. Stage 13 gets 2 slots and the others get 1.
			if (stage >= 11 && stage <= 15 && extraCounts[stage - 11] != -1) {
				gameState.effectKind = new int[extraCounts[stage - 11]];
				gameState.effectX = new int[extraCounts[stage - 11]];
				gameState.effectY = new int[extraCounts[stage - 11]];
				gameState.effectIndex = new int[extraCounts[stage - 11]];
				gameState.effectTimer = new int[extraCounts[stage - 11]];
			}
			int effectCount = 0;
			// Slot 0 is reserved, so placement starts at 1.
			slotCount = 1;
			// This condition holds only for stages above 32. Those stages take items and the goal
			// straight from the map, with no actor list.
			if (stage > 28 && stage != 29 && stage != 30 && stage != 31
					&& stage != 32) {
				for (int col = 0; col < mapWidth; col++) {
					for (int row = 0; row < mapHeight; row++) {
						if (tileMap[row][col] != 65535) {
							if (tileTypes[tileMap[row][col]] == 13) {
								gameState.itemTypes[itemCount] = 13;
								gameState.itemCols[itemCount] = col;
								gameState.itemRows[itemCount] = row;
								itemCount++;
							} else if (tileTypes[tileMap[row][col]] == 14) {
								gameState.itemTypes[itemCount] = 14;
								gameState.itemCols[itemCount] = col;
								gameState.itemRows[itemCount] = row;
								itemCount++;
							} else if (tileTypes[tileMap[row][col]] == 9) {
								gameState.tileX = col;
								gameState.tileY = row;
							}
						}
					}
				}
			} else {
				// Challenge stages reset the score and set challengeLimit to 7. Stage 32 also gets
				// the starting laneKinds of its nine slots.
				if (stage == 30 || stage == 31 || stage == 32) {
					bonusLevel = 7;
					currentScore = 0;
					if (stage == 32) {
						gameState.laneKinds = new int[9];
						gameState.laneKinds[0] = 2;
						gameState.laneKinds[1] = 2;
						gameState.laneKinds[2] = 0;
						gameState.laneKinds[3] = 0;
						gameState.laneKinds[4] = 2;
						gameState.laneKinds[5] = 1;
						gameState.laneKinds[6] = 3;
						gameState.laneKinds[7] = 1;
						gameState.laneKinds[8] = 3;
					} else if (stage == 31) {
						difficultyLevel = 2;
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
					for (int col = 0; col < mapWidth; col++) {
						for (int row = 0; row < mapHeight; row++) {
							if (tileMap[row][col] != 65535) {
								if (tileTypes[tileMap[row][col]] == tileType) {
									// Every map cell of the wanted type takes the next slot, in
									// column-major order, so slotCount stays one past the last
									// filled slot.
									slotTypes[stage - 1][slot] = listRows[stage - 1][entry];
									if (col == mapWidth - 1) {
										slotX[slot] = col;
									} else {
										slotX[slot] = col;
									}
									slotY[slot] = row;
									slotCount = ++slot;
								} else if (tileTypes[tileMap[row][col]] == 13
										&& entry == 1) {
									// Items, effects, bonuses and the goal are collected only on
									// the first list entry, so later passes over the map do not
									// add them again. A cell whose left neighbour has the same
									// type is skipped, so a horizontal run counts once.
									if (col <= 0
											|| tileMap[row][col - 1] == 65535
											|| tileTypes[tileMap[row][col - 1]] != 13) {
										gameState.itemTypes[itemCount] = 13;
										gameState.itemCols[itemCount] = col;
										gameState.itemRows[itemCount] = row;
										itemCount++;
									}
								} else if (tileTypes[tileMap[row][col]] == 14
										&& entry == 1) {
									if (col <= 0
											|| tileMap[row][col - 1] == 65535
											|| tileTypes[tileMap[row][col - 1]] != 14) {
										gameState.itemTypes[itemCount] = 14;
										gameState.itemCols[itemCount] = col;
										gameState.itemRows[itemCount] = row;
										itemCount++;
									}
								} else if (tileTypes[tileMap[row][col]] == 33
										&& entry == 1) {
									if (col <= 0
											|| tileMap[row][col - 1] == 65535
											|| tileTypes[tileMap[row][col - 1]] != 33) {
										gameState.effectKind[effectCount] = 33;
										gameState.effectX[effectCount] = col;
										gameState.effectY[effectCount] = row;
										effectCount++;
									}
								} else if (tileTypes[tileMap[row][col]] == 12
										&& entry == 1) {
									bonusCols[bonusIndex] = col;
									bonusRows[bonusIndex] = row;
									bonusIndex++;
								} else if (tileTypes[tileMap[row][col]] == 9
										&& entry == 1) {
									gameState.tileX = col;
									gameState.tileY = row;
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
						sprites[slotIdx].init(actors, slotIdx,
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
					for (int col = 0; col < mapWidth; col++) {
						if (tileMap[row][col] != 65535) {
							if (tileTypes[tileMap[row][col]] == 35) {
								dropTable[linkCount] = dxTable[stage - 16][linkCount];
								linkedIndex[linkCount] = dyTable[stage - 16][linkCount];
								attackOrder[linkCount] = col * 20;
								if (dropTable[linkCount] > 1) {
									attackOrder[linkCount] += 20;
								}
								moveOrder[linkCount] = row * 20;
								linkCount++;
							} else if (tileTypes[tileMap[row][col]] == 34) {
							}
						}
					}
				}
			}
			// Type-4 cells are read in row-major order, and barY sits four rows above each cell.
			for (int row = 0; row < mapHeight; row++) {
				for (int col = 0; col < mapWidth; col++) {
					if (tileMap[row][col] != 65535) {
						if (tileTypes[tileMap[row][col]] == 4) {
							barLengths[barCount] = col;
							barX[barCount] = col;
							barY[barCount] = row - 4;
							barCount++;
						} else {
							if (tileTypes[tileMap[row][col]] == 34
									|| tileTypes[tileMap[row][col]] == 35) {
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
			int[][] objects0 = loadIntMatrix("/rsc/dat/object0.dat");
			int[][] objects1 = loadIntMatrix("/rsc/dat/object1.dat");
			int objIndex = 0;
			// Object placement is skipped for stages 1, 26, 27, 29, 30 and 32.
			if (stage != 1 && stage != 26 && stage != 27 && stage != 29
					&& stage != 30 && stage != 32) {
				// Find the map position of each stage object
				for (int entry = 0; entry < objects0[stage - 1].length; entry++) {
					for (int row = 0; row < mapHeight; row++) {
						for (int col = 0; col < mapWidth; col++) {
							if (tileMap[row][col] != 65535) {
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
								if (tileTypes[tileMap[row][col]] == wanted) {
									// Objects take the slots after the listed actors, so sprites
									// must hold slotCount plus every object found. The slot of a
									// type-31 cell is kept as specialSlot.
									slotX[slotCount + objIndex] = col;
									slotY[slotCount + objIndex] = row;
									if (wanted == 31) {
										gameState.specialSlot = slotCount + objIndex;
									}
									// The found tile type is mapped back to a sprite id and
									// written into object1's row in scan order, replacing what the
									// file held there.
									int spriteId = 10;
									if (tileTypes[tileMap[row][col]] == 24) {
										spriteId = 9;
									} else if (tileTypes[tileMap[row][col]] == 25) {
										spriteId = 8;
									} else if (tileTypes[tileMap[row][col]] == 26) {
										spriteId = 10;
									} else if (tileTypes[tileMap[row][col]] == 31) {
										spriteId = 31;
									} else if (tileTypes[tileMap[row][col]] == 37) {
										spriteId = 37;
									} else if (tileTypes[tileMap[row][col]] == 3) {
										spriteId = 11;
									} else if (tileTypes[tileMap[row][col]] == 34) {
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
						sprites[spriteBase].init(actors, objPos,
								objects1[stage - 1][objPos], slotX, slotY,
								stage, slotCount);
						objPos++;
						spriteBase++;
					}
				}
			}
			resetCounters();
			lastAction = -99;
			break;

		case 9:
			// The demo drops slot 0's frames and reloads only sprite 30 into that slot. It places
			// the hero with moveHero(26, 27) at the top centre, and chooses message 401 when
			// resultType is 3, otherwise 400.
			gameState.releaseEffectImages();
			dialogState = 0;
			releaseBuffers();
			setTheme(0);
			keyCode = KEY_NONE;
			sprites[0].frames = null;
			System.gc();
			loadSprite(stage, 30, 0);
			sprites[0].assignFrames(actors, 0, 0);
			mode = 0;
			sprites[0].characterType = 0;
			moveHero(26, 27);
			sprites[0].screenY = 0;
			sprites[0].screenX = centerX;
			if (elapsed != 3) {
				dialogText = textRenderer.getMessage(400);
			} else {
				dialogText = textRenderer.getMessage(401);
			}
			hud.loadOverImages();
			actionState = 0;
			break;

		case 11:
			loadStageAssets(11, stage, chapter);
			dialogText = textRenderer.getMessage(textId);
			// The message is laid out in a 140 by 50 box around the screen centre.
			textRenderer.layoutText(dialogText, centerX - 70, centerY - 25, 140, 50);
			resetCounters();
			break;

		case 12:
			releaseBuffers();
			setTheme(0);
			loadMainMenu();
			break;

		case 13:
			// Fight tables are read once and then kept. The row used is textId - 24, so textId
			// must be at least 24 here.
			if (fightSteps == null) {
				fightSteps = loadIntMatrix("/rsc/dat/fight0.dat");
				fightParams = loadIntMatrix("/rsc/dat/fight1.dat");
			}
			loadStageAssets(11, stage, chapter);
			dialogText = textRenderer.getMessage(textId);
			textRenderer.layoutText(dialogText, centerX - 70, centerY - 25, 140, 50);
			fightTurn = 0;
			// Both arrays get one entry per step in that row.
			fightStepsDone = new boolean[fightSteps[textId - 24].length];
			bossPhase = false;
			fightHits = new int[fightSteps[textId - 24].length];
			gameState.last_combo_key = -1;
			gameState.combo_flash_form = 0;
			gameState.combo_detect_main_cnt = 0;
			for (int idx = 0; idx < gameState.combo_key_buf.length; idx++) {
				gameState.combo_key_buf[idx] = false;
			}
			for (int idx = 0; idx < gameState.combo_buf.length; idx++) {
				gameState.combo_buf[idx] = -1;
			}
			// For fight 35 with the default baseStartup of 1500, the first sprite's startup
			// becomes 1080 and the second sprite's becomes 4000.
			if (textId == 35) {
				chargeLeft = 75;
				sprites[1].maxHealth = 4000;
				sprites[1].health = 4000;
				sprites[0].health = baseStartup / 5 * 3 + 180;
			} else if (textId == 34) {
				// retryCount counts entries into fight 34. The first entry sets fightLevel to 60,
				// and later entries keep whatever fightLevel holds. Level 60 clears flags from 0
				// and level 80 clears from 3, with flagStart set to match; other levels clear
				// nothing here.
				retryCount++;
				if (retryCount == 1) {
					chargeLeft = 60;
				}
				if (chargeLeft == 60) {
					clearFlagsFrom(0);
					gameState.next_event = 0;
				} else if (chargeLeft == 80) {
					clearFlagsFrom(3);
					gameState.next_event = 3;
				}
			}
			sprites[1].comboTimer = 0;
			// Every fight other than 34 always clears flags from 0.
			if (textId != 34) {
				clearFlagsFrom(0);
				gameState.next_event = 0;
			}
			// The timestamp is taken last, after setup is done.
			Throttle.secondStartTick = System.currentTimeMillis();
			break;

		case 14:
			introCounter = 0;
			loadSceneImages();
			releaseBuffers();
			setTheme(0);
			textId = 300;
			dialogText = textRenderer.getMessage(textId);
			// Message 300 is laid out over the whole screen.
			textRenderer.layoutText(dialogText, 0, 0, screenWidth, screenHeight);
			break;

		case 15:
			releaseBuffers();
			setTheme(0);
			reloadDetailImages();
			// Chapter 2 gives message 20000. The box starts 90 pixels left of centre and is 180
			// wide on 240-pixel screens, full width on others.
			textId = 10000 * chapter;
			dialogText = textRenderer.getMessage(textId);
			if (screenWidth != 240) {
				textRenderer.layoutText(dialogText, centerX - 90, centerY - 25, screenWidth, 50);
			} else {
				textRenderer.layoutText(dialogText, centerX - 90, centerY - 25, 180, 50);
			}
			textRenderer.charLimit = 0;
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
				baseY2 = 10;
			} else {
				if (stage == 27 || stage == 34) {
					cameraX = 0;
					baseY2 = 10;
				} else {
					if (stage == 30) {
						cameraX = 0;
						baseY2 = 50;
					} else if (stage == 31) {
						cameraX = 0;
						baseY2 = 100;
					} else {
						if (stage == 32) {
							cameraX = 0;
							baseY2 = 0;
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
			dialogText = textRenderer.getMessage(textId);
			loadPortrait();
			int extraX = 0;
			if (screenWidth == 320) {
				extraX = 70;
			}
			// Screens 176 wide or narrower get a 140 by 40 box. At 320 wide the box is 250 by 50,
			// because extraX is added to 180 before the ternary chooses. Other widths get 180 by
			// 50.
			textRenderer.layoutText(dialogText, centerX - 90, centerY - 25,
					screenWidth <= 176 ? 140 : 180 + extraX, screenWidth <= 176 ? 40 : 50);
			textRenderer.charLimit = 0;
			break;

		case 17:
			unloadStageAssets(6);
			unloadStageImages();
			releaseBuffers();
			setTheme(0);
			loadLoadingAssets();
			// Stages 29 and 30 and stage 0 have fixed messages; any other stage takes one from
			// DataUtil.randomRange(10100, 10110).
			if (stage == 29 || stage == 30) {
				textId = 1100 + stage;
			} else if (stage == 0) {
				textId = 1128;
			} else {
				textId = DataUtil.randomRange(10100, 10110);
			}
			dialogText = textRenderer.getMessage(textId);
			break;

		case 18:
			elapsed = 0;
			unloadStageAssets(6);
			unloadStageImages();
			releaseBuffers();
			loadLoadingAssets();
			setTheme(0);
			textId = 1100 + stage;
			// With animTimer at 8, stage 5 shows message 1113 instead of 1105.
			if (animTimer == 8) {
				textId += animTimer;
			}
			dialogText = textRenderer.getMessage(textId);
			break;

		case 19:
			introStep = 0;
			break;

		case 20:
			releaseBuffers();
			setTheme(1);
			loadStageAssets(20, 0, 0);
			flashTimer = 0;
			menuIndex = 0;
			break;

		case 21:
			releaseBuffers();
			setTheme(1);
			// Data sets 3 and 6 are read before the link is created. The name and hit tables get
			// four rows of listSize entries each, 10 by default.
			readData(3);
			readData(6);
			link = new SocketLink(this);
			eventCount = 0;
			itemSlot = 0;
			listSelect = 0;
			eventIndex = 0;
			nameList = new String[4][listSize];
			hitTable = new int[4][listSize];
			costTable = new int[4][2];
			noticeText = null;
			break;

		case 22:
			// Stage assets are loaded as for state 11 before buffers are released and message 777
			// is laid out.
			loadStageAssets(11, stage, chapter);
			releaseBuffers();
			setTheme(1);
			dialogText = textRenderer.getMessage(777);
			textRenderer.layoutText(dialogText, centerX - 70, centerY - 25, 140, 50);
			actionState = 0;
			break;

		case 23:
			menuSelection = 0;
			dialogOpen = 0;
			loadOnMenuImages();
			loadDetailFrames();
			// startTime is stamped when this screen opens.
			gameState.startTime = System.currentTimeMillis();
			actionState = 0;
			break;

		case 24:
			// Image references are cleared and other assets unloaded before loadEndingImages runs,
			// so the old images are eligible for collection before the new ones load.
			unloadStageAssets(6);
			digitImages = null;
			fontImage = null;
			portraitImages = null;
			speakerImage = null;
			unloadStageAssets(11);
			unloadStageImages();
			loadEndingImages();
			releaseBuffers();
			setTheme(0);
			textId = 1;
			dialogText = textRenderer.getMessage(textId);
			// Message 1 gets a box 300, 180 or 160 wide for 320, 240 or any other screen width.
			if (screenWidth == 320) {
				textRenderer.layoutText(dialogText, centerX - 150, centerY - 20, 300, 40);
			} else if (screenWidth == 240) {
				textRenderer.layoutText(dialogText, centerX - 90, centerY - 20, 180, 40);
			} else {
				textRenderer.layoutText(dialogText, centerX - 80, centerY - 20, 160, 40);
			}
			introOffset = 0;
			subtitleSlideX = 0;
			titleSlideX = 0;
			heroSlideX = 0;
			heroNudge = 0;
			break;

		case 25:
			// Stored scores are read first, so each comparison is against saved data. writeData
			// runs only on a new best, and stage 32's best is kept in highScoreStage32.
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
				if (currentScore > highScoreStage32) {
					highScoreStage32 = currentScore;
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
		phase = state;
	}

    // ///////////////////////////////////////////////////
    // state params
    // ///////////////////////////////////////////////////
    /** portrait character index */
    public int heroSprite = 0;

    int subState = 1;

    /** Reads the portrait index from the dialog text and loads the portrait image. */
    public void loadPortrait() {
        // Only the first character is parsed, so the index is 0 to 9. For example, "3Hello" gives
        // heroSprite 3 and leaves "Hello" as the text. A non-digit first character throws
        // NumberFormatException, and an empty string throws StringIndexOutOfBoundsException.
        heroSprite = Integer.parseInt(dialogText.substring(0, 1));// max 9
        dialogText = dialogText.substring(1);

        // Clearing the image first means each branch's null check below always passes, so a new
        // image is loaded on every call.
        speakerImage = null;
        
        // A special targetScore overrides the parsed index. Otherwise the path is built from it,
        // e.g. resourceDir "res" and index 3 give "/res/port/character_3.png".
        if(textId==231008){
            if (speakerImage == null) {
                speakerImage = DataUtil.loadImage("/" + basePath + "/port/character_10.png");
            }
        }else if(textId == 10014){
            if (speakerImage == null) {
                speakerImage = DataUtil.loadImage("/"
                        + basePath + "/hero/cutin_0.png");
            }
        }else if(textId == 10015){
            if (speakerImage == null) {
                speakerImage = DataUtil.loadImage("/"
                        + basePath + "/hero/cutin_3.png");
            }
        } else {
            if (speakerImage == null) {
                speakerImage = DataUtil.loadImage("/"
                        + basePath + "/port/character_" + heroSprite + ".png");
            }
        }
        hintState = 0;
    }

    /** Sets the given sprite moving when it is one of id1/id2, otherwise assigns it a random type. */
    public void setUnitState(int id1, int id2, int randomKeyCode, int state) {
        // id2 is passed as -99 when a stage has only one special unit. Key codes are array indexes
        // and so never negative, which means that id2 never matches.
        if (randomKeyCode == id1 || randomKeyCode == id2) {
            sprites[randomKeyCode].dropType = state;
            actorFlags[randomKeyCode] = 2;
            sprites[randomKeyCode].timeout = tick2;
        } else {
            assignRandomType(randomKeyCode);
        }
    }

    /**
     * Types 0, 1, 2 and 4 set dropType to 1, 2, 0 and 3, mark the flag 2 and stamp the current
     * tick2. Type 3 only sets the flag to 3 and leaves dropType and timeout as they were. Any
     * other type changes nothing.
     */
    public void applyCommand(int type, int randomKeyCode) {
        switch (type) {
            case 0:
                sprites[randomKeyCode].dropType = 1;
                actorFlags[randomKeyCode] = 2;
                sprites[randomKeyCode].timeout = tick2;
                break;
            case 1:
                sprites[randomKeyCode].dropType = 2;
                actorFlags[randomKeyCode] = 2;
                sprites[randomKeyCode].timeout = tick2;
                break;
            case 2:
                sprites[randomKeyCode].dropType = 0;
                actorFlags[randomKeyCode] = 2;
                sprites[randomKeyCode].timeout = tick2;
                break;
            case 3:
                actorFlags[randomKeyCode] = 3;
                break;
            case 4:
                sprites[randomKeyCode].dropType = 3;
                actorFlags[randomKeyCode] = 2;
                sprites[randomKeyCode].timeout = tick2;
                break;
        }
    }

    public void onKey(int keyCode) {
        // For example, with chapter 3 and stage 12, key 18 sets sprites[18].dropType to 1 and
        // flag 2, while key 5 goes to assignRandomType(5).
        switch (chapter) {
            case 1:
            case 2:
                assignRandomType(keyCode);
                break;
            // Stages 11 to 14 each have their own special units. Every other stage in this family
            // treats only 20 as special.
            case 3:
                if (stage == 11) {
                    setUnitState(15, 20, keyCode, 1);
                } else if (stage == 12) {
                    setUnitState(17, 18, keyCode, 1);
                } else if (stage == 13) {
                    setUnitState(20, 22, keyCode, 1);
                } else if (stage == 14) {
                    setUnitState(17, -99, keyCode, 1);
                } else {
                    setUnitState(20, -99, keyCode, 1);
                }
                break;
            // Only stages 16 to 20 react here. Any other stage leaves the key press with no
            // effect, not even a random type.
            case 4:
                if (stage == 16) {
                    setUnitState(16, 22, keyCode, 2);
                } else if (stage == 17) {
                    setUnitState(19, 23, keyCode, 2);
                } else if (stage == 18) {
                    setUnitState(23, -99, keyCode, 2);
                } else if (stage == 19) {
                    setUnitState(23, -99, keyCode, 2);
                } else if (stage == 20) {
                    setUnitState(24, -99, keyCode, 2);
                }
                break;
            // In each stage 21 to 25, the first key set gets dropType 1 and the second gets
            // dropType 2, and all other keys get a random type. Stages outside 21 to 25 ignore the
            // key.
            case 5:
                if (stage == 21) {
                    if (keyCode == 24) {
                        applyCommand(0, keyCode);
                    } else if (keyCode == 23) {
                        applyCommand(1, keyCode);
                    } else {
                        assignRandomType(keyCode);
                    }
                } else if (stage == 22) {
                    if (keyCode == 29) {
                        applyCommand(0, keyCode);
                    } else if (keyCode == 25) {
                        applyCommand(1, keyCode);
                    } else {
                        assignRandomType(keyCode);
                    }
                } else if (stage == 23) {
                    if (keyCode == 27 || keyCode == 24) {
                        applyCommand(0, keyCode);
                    } else if (keyCode == 25 || keyCode == 20) {
                        applyCommand(1, keyCode);
                    } else {
                        assignRandomType(keyCode);
                    }
                } else if (stage == 24) {
                    if (keyCode == 24) {
                        applyCommand(0, keyCode);
                    } else if (keyCode == 21) {
                        applyCommand(1, keyCode);
                    } else {
                        assignRandomType(keyCode);
                    }
                } else if (stage == 25) {
                    if (keyCode == 29 || keyCode == 35) {
                        applyCommand(0, keyCode);
                    } else if (keyCode == 26 || keyCode == 30) {
                        applyCommand(1, keyCode);
                    } else {
                        assignRandomType(keyCode);
                    }
                }
                break;
        }
    }

    /** Draws the title animation. */
    public void paintScene(Graphics g) {
        // タイトル演出デモ
        //画面クリア
        int frames[] = {35, 37, 39, 41, 1, 25, 27, 29, 31, 33, 36, 34, 37, 35, 38, 36, 39, 45, 46, 49, 54};

        // Frames 35, 37, 39 and 41 clear the screen to white instead of black, giving a flash on
        // alternate frames during the bursts.
        if (animFrame == frames[0] || animFrame == frames[1] || animFrame == frames[2] || animFrame == frames[3]) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight + 2);
        } else {
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight + 2);
        }
        // パーティクルエフェクト色成分設定
        if (animFrame <= frames[4]) {
            // A frame at or below 1, including the 0 left after the sequence resets, jumps
            // straight to 33, so the first burst starts on this same paint.
            g.setColor(0x901717);
            animFrame = frames[9];
        } else if (animFrame <= frames[5]) {//pattern1
            g.setColor(0xcf1212);
        } else if (animFrame <= frames[6]) {//pattern2
            g.setColor(0xf80d0d);
        } else if (animFrame <= frames[7]) {//pattern1
            g.setColor(0xcf1212);
        } else if (animFrame <= frames[8]) {//pattern0
            g.setColor(0x931717);
        }
        // パーティクルエフェクト表示
        if (animFrame >= frames[9] && animFrame <= frames[10]) {
            // Each burst shows effectImages 0 to 3 over four frames, using animFrame minus the
            // burst's first frame as the index. This burst covers frames 33 to 36, and the next
            // three start one frame later at other offsets from the centre.
            this.drawImageAligned(g, effectImages[animFrame - frames[9]], centerX - 50, centerY - 40, 4, 4);
            if (animFrame == frames[9]) {
            }
        }
        if (animFrame >= frames[11] && animFrame <= frames[12]) {
            this.drawImageAligned(g, effectImages[animFrame - frames[11]], centerX + 30, centerY + 60, 4, 4);
        }
        if (animFrame >= frames[13] && animFrame <= frames[14]) {
            this.drawImageAligned(g, effectImages[animFrame - frames[13]], centerX + 60, centerY - 70, 4, 4);
            if (animFrame == frames[13]) {
            }
        }
        if (animFrame >= frames[15] && animFrame <= frames[16]) {
            this.drawImageAligned(g, effectImages[animFrame - frames[15]], centerX + 20, centerY - 20, 4, 4);
        }

        // Frames 37 to 43 repeat the four burst positions, each one frame later than the one
        // before. The last burst ends at 43, just before the title images begin at 45.
        if (animFrame >= (frames[15]) + 1 && animFrame <= (frames[16]) + 1) {
            this.drawImageAligned(g, effectImages[animFrame - (frames[15] + 1)], centerX - 50, centerY - 40, 4, 4);
            if (animFrame == (frames[15]) + 1) {
            }
        }
        if (animFrame >= (frames[15]) + 2 && animFrame <= (frames[16]) + 2) {
            this.drawImageAligned(g, effectImages[animFrame - (frames[15] + 2)], centerX + 30, centerY + 60, 4, 4);
        }
        if (animFrame >= (frames[15]) + 3 && animFrame <= (frames[16]) + 3) {
            this.drawImageAligned(g, effectImages[animFrame - (frames[15] + 3)], centerX + 60, centerY - 70, 4, 4);
            if (animFrame == (frames[15]) + 3) {
            }
        }
        if (animFrame >= (frames[15]) + 4 && animFrame <= (frames[16]) + 4) {
            this.drawImageAligned(g, effectImages[animFrame - (frames[15] + 4)], centerX + 20, centerY - 20, 4, 4);
        }
        
        // On screens 176 wide or less, the blinking image at the end is centred instead of being
        // shifted 20 px right.
        int screenLeft = 0,screenLeftParam=20;
        int screenRight = screenWidth;
        if (screenWidth <= 176){
            screenLeftParam  = 0;
        }
        // タイトルタイミング画像表示
        if (animFrame >= (frames[17])) {
            // From frame 45, images 4 and 8 are pinned to the left and right screen edges.
            this.drawImageAligned(g, effectImages[4], screenLeft, 0, 0, 2);
            this.drawImageAligned(g, effectImages[8], screenRight, 0, 0, 3);
        }
        if (animFrame >= frames[18]) {
            if (animFrame == (frames[18])) {
            }
            // Image 5 slides in from the right 40 px per frame, then overshoots and settles. With
            // screenWidth 240 and centerX 120, its x goes 250, 210, 170 on frames 46 to 48, then
            // 135 on frame 49, then 128 on frame 50, and then stays at 130.
            int vr1 = (animFrame - (frames[18])) * 40;
            if (animFrame > (frames[18]) + 4) {
                vr1 = centerX;
            } else if (animFrame == (frames[18]) + 3) {
                vr1 = centerX - 5;
            } else if (animFrame == (frames[18]) + 4) {
                vr1 = centerX + 2;
            }
            this.drawImageAligned(g, effectImages[5], screenRight - vr1 + 10, centerY - 20, 4, 4);
        }
        if (animFrame >= frames[19]) {
            int vr = (animFrame - (frames[19])) * 30;
            if (animFrame > (frames[19]) + 4) {
                vr = centerX - 30;
            } else if (animFrame == (frames[19]) + 3) {
                vr = centerX - 25;
            } else if (animFrame == (frames[19]) + 4) {
                vr = centerX - 32;
            }
            // From frame 49, image 6 is drawn at a fixed point found from the screen width and its
            // own height.
            this.drawImageAligned(g, effectImages[6], screenWidth / 2, screenWidth / 2 + effectImages[6].getHeight(), 4, 4);
        }
        // From frame 54 this image blinks three frames on and three off. For example, it shows on
        // frames 54 to 56 and is hidden on frames 57 to 59.
        if ((animFrame >= frames[20]) && (animFrame % 6 < 3)) {
            this.drawImageAligned(g, effectImages[7], centerX + screenLeftParam, centerY + 30, 4, 4);
        }
        // Drawing happens before the counter moves, so each paint shows the current frame. When
        // counting down drops below 44, the title images are unloaded and animFrame goes to 0.
        // That 0 keeps the draw of image 8 below from running on this paint.
        if (titleAnimState == 6) {
            --animFrame;
            if (animFrame < (frames[17] - 1)) {
                unloadTitleImages();
                animFrame = 0;
                this.setState(12);
                animPhase = 2;
            }
        } else if (titleAnimState == 5) {
            ++animFrame;
        }
        // タイトルタイミング画像表示
        if (animFrame >= frames[17]) {
            // Drawn again after the counter update so that image 8 sits above everything else
            // drawn in this call.
            this.drawImageAligned(g, effectImages[8], screenRight, 0, 0, 3);
        }
        // Shows the current stage at the bottom centre. Stages 30 to 32 show fixed labels instead
        // of their numbers.
        if (cheatMode){
            g.setColor(0xFF0000);
            String tempStr = "";
            if (stage==30){
                tempStr = "迷你1";
            }else if (stage==31){
                tempStr = "迷你2";
            }else if (stage==32){
                tempStr = "迷你3";
            }else{
                tempStr = ""+stage;
            }
            g.drawString("CHEAT ver:<- " + tempStr + " ->", centerX, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Picks the frame for a slot from its y position and updates its x offset.
     */
    public int computeSlot(int col, int slotIndex) {
        // Returns the face frame for the slot whose y is col: 1 near the ends, 2 in the middle
        // band between slots 7 and 9 (3 once the scroll step is half done), and 0 elsewhere. A
        // return of -1 marks a wrap when moving up.
        int code = 0;
        int colHigh = 4;
        if (screenWidth <= 176) {
            colHigh = 2;
        }
        // Moving up, a slot that passes above row 3 is sent back to row 17 and reports -1.
        // paintMainMenu then treats it as frame 1 and adds an extra step.
        if (direction == -1) {
            if (col < slotPosition(3)) {
                code = -1;
                colCounts[slotIndex] = slotPosition(17);
            } else if (col < slotPosition(2)) {
                code = 1;
            } else if (col > slotPosition(15)) {
                code = 1;
            } else if (col >= slotPosition(7) && col <= slotPosition(9)) {
                code = 2;
                if (listTop >= colHigh) {
                    code = 3;
                }
            }
        } else {
            // Moving down, a slot reaching row 17 is sent back to row 3. This matches the upward
            // case, so the column cycles between rows 3 and 17.
            if (col < slotPosition(1)) {
                code = 1;
            } else if (col < slotPosition(2)) {
                code = 1;
            } else if (col >= slotPosition(17)) {
                code = 1;
                colCounts[slotIndex] = slotPosition(3);
            } else if (col > slotPosition(14)) {
                code = 1;
            } else if (col >= slotPosition(7) && col <= slotPosition(9)) {
                code = 2;
                if (listTop >= colHigh) {
                    code = 3;
                }
            }
        }
        // The x offset comes from the band between two rows: rows 1 to 7 use bobOffsets 0 to 5,
        // and rows 9 to 15 use 7 to 12. The middle band from row 7 to 9 keeps its last offset, so
        // bobOffsets needs at least 13 entries.
        if (col >= slotPosition(6) && col < slotPosition(7)) {
            cursorXs[slotIndex] = this.bobOffsets[5];
        } else if (col >= slotPosition(5) && col < slotPosition(6)) {
            cursorXs[slotIndex] = this.bobOffsets[4];
        } else if (col >= slotPosition(4) && col < slotPosition(5)) {
            cursorXs[slotIndex] = this.bobOffsets[3];
        } else if (col >= slotPosition(3) && col < slotPosition(4)) {
            cursorXs[slotIndex] = this.bobOffsets[2];
        } else if (col >= slotPosition(2) && col < slotPosition(3)) {
            cursorXs[slotIndex] = this.bobOffsets[1];
        } else if (col >= slotPosition(1) && col < slotPosition(2)) {
            cursorXs[slotIndex] = this.bobOffsets[0];
        } else if (col >= slotPosition(9) && col < slotPosition(10)) {
            cursorXs[slotIndex] = this.bobOffsets[7];
        } else if (col >= slotPosition(10) && col < slotPosition(11)) {
            cursorXs[slotIndex] = this.bobOffsets[8];
        } else if (col >= slotPosition(11) && col < slotPosition(12)) {
            cursorXs[slotIndex] = this.bobOffsets[9];
        } else if (col >= slotPosition(12) && col < slotPosition(13)) {
            cursorXs[slotIndex] = this.bobOffsets[10];
        } else if (col >= slotPosition(13) && col < slotPosition(14)) {
            cursorXs[slotIndex] = this.bobOffsets[11];
        } else if (col >= slotPosition(14) && col < slotPosition(15)) {
            cursorXs[slotIndex] = this.bobOffsets[12];
        } else if (col >= slotPosition(15)) {
            // From row 15 on, a fixed offset of 35 px is used instead of a table entry.
            cursorXs[slotIndex] = 35;
        }
        return code;
    }
    
    /** Y coordinate of the given slot row. */
    public int slotPosition(int slotNums) {
        // Row y is a base of centerY - screenHeight/2 + (screenHeight/10)*2 plus a per-row step of
        // 10 px on narrow screens and 12 px otherwise. For example, with screenHeight 320, centerY
        // 160 and width 240, row 7 is 0 + 64 + 84 = 148.
        if (screenWidth <= 176) {
            return centerY - screenHeight / 2 + screenHeight / 10 * 2 + 10 * slotNums - 14;
        } else if (screenWidth <= 240) {
            return centerY - screenHeight / 2 + screenHeight / 10 * 2 + 12 * slotNums;
        } else {
            return centerY - screenHeight / 2 + screenHeight / 10 * 2 + 12 * slotNums - 24;
        }
    }
    
    /**
     * Draws the dialog asking whether to start over and reset the save data.
     */
    public void paintConfirm(Graphics g) {
        // The HUD is painted first so the panel and text are drawn on top of it.
        g.setFont(Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_SMALL));
        paintMainMenu(g);
        final int panelWidthF = 110;
        final int panelHeightF = 45;
        // Narrow screens get a 180×90 panel centred on the screen. Wider ones get a 220×100 panel
        // that starts 50 px above centre.
        if (screenWidth <= 176) {
            drawFramedPanel(portraitImages, g, centerX - 90, centerY - panelHeightF, 180, panelHeightF * 2, 0xFF);
        } else {
            drawFramedPanel(portraitImages, g, centerX - panelWidthF, centerY - panelHeightF - 5, panelWidthF * 2, (panelHeightF + 5) * 2, 0xFF);
        }
        g.setColor(0x000000);
        String[] baseList = {"如果有存档将会被初", "始化要继续游戏吗？"};
        // Each line is centred by measuring its width in the current font and is placed one font
        // height below the line before.
        for (int i = 0; i < baseList.length; i++) {
            g.drawString(baseList[i], centerX - g.getFont().stringWidth(baseList[i]) / 2, centerY - panelHeightF + 15+i * g.getFont().getHeight(), 0);
        }
        String yesStr="是";
        // actionState picks which option is red: 0 highlights the left option and 1 highlights the
        // right one.
        if (this.actionState == 0){
            g.setColor(0xff0000);
        }else{
            g.setColor(0x000000);
        }
        g.drawString(yesStr, centerX-2*g.getFont().stringWidth(yesStr), centerY - panelHeightF + 15+2*g.getFont().getHeight(), 0);
        if (this.actionState == 1){
            g.setColor(0xff0000);
        }else{
            g.setColor(0x000000);
        }
        g.drawString("否", centerX+g.getFont().stringWidth("否"), centerY - panelHeightF + 15+2*g.getFont().getHeight(), 0);
        // The reset block is nested inside this check, so it runs only if animPhase reads 2 after
        // drawTiledImage returns.
        if(this.animPhase == 1){
        	this.drawTiledImage(g, 0, 0, 0, 9, this.transitionStep, 6, 1);
            if(this.animPhase == 2){
                // Progress fields are set to their starting values before writeData(2) is called.
                // Stage goes to 0 here, not to the field default of 1.
                this.score = 0;
                this.stage = 0;
                this.chapter = 1;
                this.chargeLeft = 0;
                this.difficulty = 1;
                this.writeData(2);
                this.unloadMainMenu();
                this.setState(14);
            }
        }
    }
    
    /**
     * Main menu
     */
    public void paintMainMenu(Graphics g) {
    	// The border is drawn first so the badge and the face column lie on top of it.
    	drawBorder(g);
        int offsetY = 0;// -5 on 320-wide screens
        // Screens exactly 320 wide lift the badge and its icon by 5 px.
        if (screenWidth == 320) {
            offsetY = -5;
        }
        drawImageAligned(g,bgImages[10],bgImages[2].getWidth() - 15,bgImages[2].getHeight() - 15 + offsetY,0,2);
        
        // The hardMode icon is centred on the badge. Half the badge width is used for both the x
        // and y offsets.
        drawImageAligned(g,menuIcons[hardMode],bgImages[2].getWidth() - 15 + bgImages[10].getWidth() / 2,bgImages[2].getHeight() - 15 + bgImages[10].getWidth() / 2 + offsetY,4,4);
        
        drawImageAligned(g,cursorImages[0],25,centerY - 16 - 5,1,2);
        drawImageAligned(g,cursorImages[1],25,centerY +17 - 5,0,2);

        // speed is the pixels moved per paint and templh bounds listTop. One scroll step is
        // templh+1 paints: 6×4 = 24 px (two 12 px rows), or 4×5 = 20 px (two 10 px rows) on narrow
        // screens.
        int speed = 4;
        int templh = 5;
        if (screenWidth <= 176) {
            speed = 5;
            templh = 3;
        }

        // One face per menuIcons entry, so colCounts, cursorXs and faceImages must be at least
        // that long.
        for (int i = 0; i < menuIcons.length; i++) {
            int faceFrame = 0;
            // Slots move only while a scroll step is active. Otherwise each frame is only
            // recomputed from the current y.
            if (this.inputDelay == 1) {
                this.colCounts[i] += speed * this.direction;
                faceFrame = computeSlot(this.colCounts[i],i);
                // A wrap while moving up gets frame 1 and one more step of movement, so the
                // wrapped slot is not left on the boundary row.
                if (faceFrame == -1) {
                    faceFrame = 1;
                    this.colCounts[i] += speed * this.direction;
                }
            } else {
                faceFrame = computeSlot(this.colCounts[i],i);
            }
            // The face frame index is computeSlot's result, so each faceImages row needs at least
            // four frames.
            drawImageAligned(g,faceImages[i][faceFrame],screenWidth / 4 + this.cursorXs[i],this.colCounts[i]-5,4,2);
        }
        if (this.inputDelay == 1) {
            ++this.listTop;
        }
        // Ends the step after templh+1 paints and resets the counter for the next key press.
        if (this.listTop > templh) {
            this.inputDelay = 0;
            this.listTop = 0;
        }
        // This overlay follows the same phase value that the title sequence sets to 2 when it
        // finishes.
        if(this.animPhase == 2){
        	drawTiledImage(g, 0, 0, 0, 9, this.transitionStep, 5, 1);
        }
    }


	/**
	 * Paints one frame only; the font is set first because every centring and row-height
	 * calculation below reads g.getFont().
	 */
	public void drawHelp(Graphics g){
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		if(logicHeight==12){
			drawBorder(g);
			
		}
		
		// Base values for width 240; the blocks below overwrite them, so the order of these
		// assignments matters.
		int boxWidth=200;
		int boxHeight=225;
		int rowSpacing=25;
		int topMargin=10;
		int bodyContentWidth=10;
		

		
		// Example for width 176: boxWidth 180, rowSpacing 23, topMargin 17; for 320
		// only rowSpacing differs from the compact values, becoming 23.
		if(screenWidth!=240){
			
			boxWidth=180;
			boxHeight=200;
			rowSpacing=25;
			topMargin=27;
			bodyContentWidth=0;
			
		}
		
		if (screenWidth==176) {
			rowSpacing=23;			
			topMargin=17;
							
		}else if(screenWidth==320){		
			
			rowSpacing=23;
			
		}

		
	
		
		// With width 240 and centre (120, 160): dialogLeft = 120 - 100 = 20 and dialogTop = 160 -
		// 127 = 33.
		int dialogLeft = centerX -boxWidth/2;
		int dialogTop = centerY - 127;
		
		if(screenWidth!=240){
			dialogTop=centerY - 100;
			
		}
		

		//绘制菜单
		drawFramedPanel(detailFrames, g, dialogLeft-5, dialogTop, boxWidth+10, boxHeight, 0xff);

      // Both layouts place sprite [3][0] centred 22 pixels below the dialog top, before any 320
      // shift is applied.
      if(screenWidth!=240){
			
  			drawImageAligned(g, faceImages[3][0], centerX, dialogTop + 22, 0, 4);

		}else{
			 
			 drawImageAligned(g, faceImages[3][0], centerX, dialogTop + 22, 0, 4);

		}

	// For width 320 everything after the frame and header moves 10 pixels down; shifOffset lets
	// the detail images cancel that move and pushes the page counter down by the same 10.
	int shifOffset=0;
	if(screenWidth==320){
		dialogTop=dialogTop+10;
		shifOffset=10;
	}
		
		 if(flashTimer==0){
			//绘制菜单
			int rowOffset=0;
			
			// Number of middle pieces in the highlight bar: 6 in the base layout, 5 in the compact
			// one, which also shifts the bar 10 pixels right.
			int frameIndex=6;
			
			int imageX=dialogLeft - topMargin/3 + 23;
			
			 if(screenWidth!=240){
				 frameIndex=5;
				 rowOffset=10;
				 }
			 
			 imageX=imageX+rowOffset;
			 
			// The bar is built from image 6 as the left piece, copies of image 7 in the loop
			// below, and image 8 as the right piece.
			drawImageAligned(g, detailFrames[6],  imageX, dialogTop - topMargin + 45 + menuIndex* rowSpacing , 0, 2);
			// The right piece sits at 40 + 20 * frameIndex, while the loop steps by image 7's
			// width, so the pieces meet only when image 7 is 20 pixels wide.
			drawImageAligned(g, detailFrames[8],  dialogLeft - topMargin / 3 + 40 + 20 * frameIndex+rowOffset, dialogTop - topMargin + 51+ menuIndex * rowSpacing, 0, 2);
			
			for (int i = 0; i < frameIndex; ++i) {
							
				drawImageAligned(g, detailFrames[7],dialogLeft - topMargin / 3 + 40 + i * detailFrames[7].getWidth()+rowOffset, dialogTop - topMargin + 51+ menuIndex * rowSpacing, 0, 2);
			}
			
		  	g.setColor(255, 255, 255);
		
		  	
			// White strip behind the selected row: 100 + 10 = 110 pixels wide at width 240, 90 + 0
			// = 90 in the compact layout.
			g.fillRect(dialogLeft + 48 - topMargin / 2+rowOffset, dialogTop - topMargin + 59 + menuIndex *  rowSpacing-2,  boxWidth/2+bodyContentWidth, 20);

			
			g.setColor(0x635918);

										
			// Row k sits at dialogTop - topMargin + 51 + k * rowSpacing + fontHeight / 2 - 3; at
			// width 240 row 0 is dialogTop + 41 + fontHeight / 2 - 3, and row 3 uses -2 instead of
			// -3.
			g.drawString("游戏介绍", centerX - g.getFont().stringWidth("游戏介绍") / 2, dialogTop - topMargin + 51 + g.getFont().getHeight() / 2-3, 0);
			g.drawString("操作方法", centerX - g.getFont().stringWidth("操作方法") / 2, dialogTop - topMargin + 51 + rowSpacing + g.getFont().getHeight() / 2-3, 0);

			g.drawString("动作谜题", centerX - g.getFont().stringWidth("动作谜题") / 2, dialogTop - topMargin + 51 +2* rowSpacing + g.getFont().getHeight() / 2-3, 0);
			g.drawString("攻击变身", centerX - g.getFont().stringWidth("攻击变身") / 2, dialogTop - topMargin + 51 + 3*rowSpacing + g.getFont().getHeight() / 2-2, 0);

			g.drawString("存档道具", centerX - g.getFont().stringWidth("存档道具") / 2, dialogTop - topMargin + 51 + 4*rowSpacing+ g.getFont().getHeight() / 2-3, 0);
			
		}else{
			
			//绘制详细规则界面
			
			
			if(screenWidth != 240){
				
	
					// Because dialogTop was raised by shifOffset for width 320, subtracting it
					// here keeps these images where they would be without the shift.
					drawImageAligned(g, detailFrames[15], centerX, dialogTop+77+125 -30-shifOffset, 4, 4);
					
					drawImageAligned(g, detailFrames[23], dialogLeft+50, dialogTop+77+130-50-shifOffset, 4, 4);
					drawImageAligned(g, detailFrames[24], dialogLeft+50+75, dialogTop+77+130-50-shifOffset, 4, 4);
				
			}else{
				
				drawImageAligned(g, detailFrames[15], dialogLeft+50+50, dialogTop+77+140-30+10, 4, 4);
				drawImageAligned(g, detailFrames[23], dialogLeft+50, dialogTop+77+140-50+15, 4, 4);
				drawImageAligned(g, detailFrames[24], dialogLeft+50+100, dialogTop+77+140-50+15, 4, 4);

								
			}
			
		
			// Shows lineStart + 1 over lineBreakCount + 1, for example "2/3" on the second page of
			// topic 4.
			textRenderer.drawText(g,  (textRenderer.lineStart + 1) + "/" + (textRenderer.lineBreakCount + 1), centerX, centerY +40+shifOffset+15, 4, 4, 0x635918);//页码
				
				
			  // The third page of topic 1 shows helpImage instead of text and skips the switch, so
			  // lineBreakCount is not rewritten on that frame; a null image leaves the page blank.
			  if(menuIndex==1&&textRenderer.lineStart==2){//绘制操作方法的第三页为 图片
					   if(helpImage!=null){
						   drawImageAligned(g, helpImage, centerX, centerY-65+shifOffset, 0, 4);
					   }
			   }
			   else
			   {				
			   g.setColor(0x635918);
				
				 switch (menuIndex) {
					
			            case 0:
			            	//游戏介绍
			    			g.drawString("游戏介绍", centerX - g.getFont().stringWidth("游戏介绍") / 2, dialogTop - topMargin + 51 , 0);
			    			//更新页码总数
			    			String[] text = new String[] {"本游戏与其他动作类","游戏不同,通过多样","的攻击方式,可以感","受到刺激的打斗感,","根据情况使用的两种","变身形态更增添了另","类的新鲜感.各种机","关与障碍更使游戏中","充满了解迷的乐趣",};
			    			// Nine lines at five per page need two pages, so the last page index
			    			// is 1.
			    			textRenderer.lineBreakCount =1;
			    			//绘制当前页帮助信息
			    			for (int i = textRenderer.lineStart * 5; i < textRenderer.lineStart * 5 + 5; ++i) {
			    				//i表示行号
			    				if(i >= text.length)
			    					break;//文本行打完了就跳出循环
			    				// Line i is drawn one font height below the heading plus one
			    				// height per line into the page; with lineStart 1, indices 5 to 8
			    				// are drawn and the loop stops at 9.
			    				g.drawString(text[i], centerX - g.getFont().stringWidth(text[i]) / 2, dialogTop - topMargin + 51
			    						+ g.getFont().getHeight() + (i - textRenderer.lineStart * 5) * g.getFont().getHeight(), 0);
			    			}
			    			break;
			    			
			            case 1:
			        		g.drawString("操作方法", centerX - g.getFont().stringWidth("操作方法") / 2, dialogTop - topMargin + 51 , 0);
			        		//更新页码总数

			        				String[] text1 = new String[] {"移动:4、6键","冲刺:4+4或6+6","跳跃:2","攻击:5","跳击:2+5","拯救美女:8",
			        						"爬梯子:2或8","推箱子:4、6","变猫王或取消*","变狂战士或取消#"};
			        		// Ten lines fill exactly two pages, indices 0 to 9, and the third page
			        		// (index 2) is the picture drawn above.
			        		textRenderer.lineBreakCount =2;
			        		//绘制当前页帮助信息
			        		for (int i = textRenderer.lineStart * 5; i < textRenderer.lineStart * 5 + 5; ++i) {
			        			if(i >= text1.length)
			        				break;//文本行打完了就跳出循环
			        			g.drawString(text1[i], centerX - g.getFont().stringWidth(text1[i]) / 2, dialogTop - topMargin + 51
			        					+ g.getFont().getHeight() + (i - textRenderer.lineStart * 5) * g.getFont().getHeight(), 0);
			        		}
			        			break;
			    			
			        	case 2:
			        		g.drawString("动作谜题", centerX - g.getFont().stringWidth("动作谜题") / 2, dialogTop - topMargin + 51 , 0);

			        		String[] text2 = new String[] {"本游戏过关目标是到",
			        				"达每关的过关标示处",

			        			
			        				"为到达目标,要推动",
			        				"两种不同的木箱,堆",
			        				"积出前进的道路,而",
			        				"且要适用好各种的道",
			        				"具和障碍物.","<小木箱>","在前进方向没有障碍","物时,可以向前推,",
			        				"可以堆积在其它箱子","之上,可以从高台上","推落.","<大木箱>","跟小木箱的功能相似",
			        				"但体积比小木箱大.","通过4或6号键可以推","动箱子.","<道具箱>","装有各种提升能力与","分数的道具,但也有","空箱和装着炸弹的时","候.通过攻击来开启","<梯子>","通过它在楼层间安全","移动.按2、8号键可","上下梯子.","<有裂缝的墙壁>","通过攻击可以击碎有","裂缝的墙壁,打开前","进的道路.按5号键","攻击破坏.","<弹跳>","可以从1层跳到3层.","按8号键弹跳.","<门和钥匙>","可以利用藏在某处的","钥匙打开关着的门.","在门前按8号键使用","<扶手和空气之路>","作为通过高台的装置","在墙面设置有扶手的","地方利用空气之路道","具,在任何时候都可","以通过.在有扶手的","高台前按2号键使用","<机关和铁门>","打击机关,就会开启","一扇与机关相对应的","门.在开关前按5号","键攻击开启机关."};
			        		
			        				// Page window for this topic is lines lineStart * 5 to
			        				// lineStart * 5 + 4; the guard below stops at the array end on
			        				// a partial last page.
			        				textRenderer.lineBreakCount = 10;
			     			//绘制当前页帮助信息
			        				for (int i = textRenderer.lineStart * 5; i < textRenderer.lineStart * 5 + 5; ++i) {
			     				//i表示行号
			        					if(i >= text2.length)
			        						break;//文本行打完了就跳出循环
			            				g.drawString(text2[i], centerX - g.getFont().stringWidth(text2[i]) / 2, dialogTop - topMargin + 51
			        						+ g.getFont().getHeight() + (i - textRenderer.lineStart * 5) * g.getFont().getHeight(), 0);
			     			}
			            	break;
						
			            	
			        	case 3:
			        		g.drawString("攻击变身", centerX - g.getFont().stringWidth("攻击变身") / 2, dialogTop - topMargin + 51, 0);


			        		String[] text3 = new String[] { "1、等级系统:", "游戏的金币、连击、", "拯救美女、通关时间", "都将得到分数并积累", "达到一定数量后主人", "公将升级.分数达到", "80000,200000,", "400000,600000时", "便会提升等级,升级", "后,体力与攻击都将", "变高.", "2、组合技:", "共有五种连击技能每", "种连击的操作和攻击", "方法都不同,结合情", "况,使用适当的连击", "可以快速打倒敌人.", "<暴击>狂暴的击打地","手,给敌人造成巨大","的伤害.", "操作法—5,5,5", "<横扫千军>手擘如钻", "头一样狂冲猛钻,可", "以将敌振退.", "操作法 —5,5,6","<兔子蹬鸟>击打后接","二段踢,将眼前之敌","全部击飞.","操作法—5,5,2,8","<断子绝孙>","无敌防狼术,男女通","杀绝命脚,中此招者", "原地定身.", "操作法—5,5,8", "<如来神掌>","退却有时是为了给敌","人更狠一记,让他知", "道沙锅大的拳头到底","有多利害.", "操作方法—5,5,4","3、连击:","本游戏中的五种招式","在限定的时间内,使","用任意三种,画面的","左上端的三个框内便","会激活相应的星星,","集齐三个获得连击认","证.每一记招式成功","命中后,画面左上端","的三个框内星星便会","按顺序激活,下方会","出现相应的连击名称","和时间框.时间框消","失前,使用其他招式","命名三颗星星都被激","活,可得到金币,并", "使怒气积累.", "4、变身系统:","主人公可以变为狂战","士和猫王,变身形态","不同,用途也不一样","<狂战士>拥有怒气的","情况下,按#键变身,","拥有压倒性的攻击力","并且可以在攻击的同","时恢复体力.但是推","箱子和爬梯子等动作","却无法进行.怒气消","失的话变身自动结束","<猫王>拥有体力值的","情况下,按*键可以","变身,变身后瞬间,","敌人们开始疯狂地跳","舞.敌人跳舞时,可","以无视敌人,自由移","动,道具等可使用.","但是,变身期间无法","攻击敌人,体力减少","到没有时,变身解除"};

			        				// Last page index for this topic; lineStart values beyond what
			        				// the array holds draw only the heading, because the guard
			        				// breaks immediately.
			        				textRenderer.lineBreakCount = 15;
			        		
			        		//绘制当前页帮助信息
			        		for (int i = textRenderer.lineStart * 5; i < textRenderer.lineStart * 5 + 5; ++i) {
			        			//i表示行号
			        			if(i >= text3.length)
			        				break;
			        			g.drawString(text3[i], centerX - g.getFont().stringWidth(text3[i]) / 2, dialogTop - topMargin + 51
			        					+ g.getFont().getHeight() + (i - textRenderer.lineStart * 5) * g.getFont().getHeight(), 0);
			        		}
			        			break;
			        		
			        	case 4: 

			        		g.drawString("存档道具", centerX - g.getFont().stringWidth("存档道具") / 2, dialogTop - topMargin + 51, 0);

			     			
			     			String[] text4 = new String[] {
			     					"<存档>", "游戏中,有来电等异","常情况,或者退出,", "游戏会自动存档.之","后返回游戏可以在游", "戏内部菜单中选择继", "续或重新开始.",
			     					"<道具>", "可乐-可以恢复少量", "的体力.汉堡包-可","以大量恢复体力.啤", "酒-可以恢复一定量","怒气.金币-可以得", "到200分."};

			     					// Fourteen lines give pages of 5, 5 and 4, so the last page
			     					// index is 2.
			     					textRenderer.lineBreakCount = 2;
			     		
			     			//绘制当前页帮助信息
			     			for (int i = textRenderer.lineStart * 5; i < textRenderer.lineStart * 5 + 5; ++i) {
			     				//i表示行号
			     				if(i >= text4.length)
			     					break;
			     				g.drawString(text4[i], centerX - g.getFont().stringWidth(text4[i]) / 2, dialogTop - topMargin + 51
			     						+ g.getFont().getHeight() + (i - textRenderer.lineStart * 5) * g.getFont().getHeight(), 0);
			     			}
			         		break;
			     		
			        	// Unknown topic: no heading or text is drawn and lineBreakCount keeps its
			        	// previous value.
			        	default:
			        		break;
			        	}

			   }
		 }
	}

    /**
     * Handles key codes on the mini-game list. 53, 50 and 56 are Canvas.KEY_NUM5, KEY_NUM2 and
     * KEY_NUM8; the other codes are handled together with them.
     */
    public void handleMiniGameKey(int key) {
        switch (key) {
            case -7:
                allowBack = false;
                hardMode = 6;
                setState(12);
                break;
            case -6:
            case 53:
            case 148:
                // The current stage is kept in savedStage before it is overwritten. If introStep
                // is outside 0..2, none of the branches match and stage is left unchanged.
                savedStage = stage;
                if (introStep == 0) {
                    stage = 30;
                } else if (introStep == 1) {
                    stage = 31;
                } else if (introStep == 2) {
                    stage = 32;
                }
                animTimer = 8;
                // Menu resources are released before the state switch, so the menu images must not
                // be drawn after this point.
                unloadMainMenu();
                setState(18);
                break;
            case 50:
            case 141:
                // Moves the cursor up with wrap-around: from 0 it goes to -1 and is reset to 2.
                introStep--;
                if (introStep < 0) {
                    introStep = 2;
                    break;
                }
                break;
            case 56:
            case 146:
                // Moves the cursor down with wrap-around: from 2 it goes to 3 and is reset to 0.
                introStep++;
                if (introStep > 2) {
                    introStep = 0;
                    break;
                }
                break;
        }
    }

    /**
     * Draws the border and then a framed panel with a face image chosen by hardMode. A highlight
     * bar sits at row introStep, and three centred task labels are stacked 35 pixels apart.
     */
    public void drawMiniGameList(Graphics graphics) {
        // Font.getFont(0, 1, 8) asks for the system face, bold style, small size.
        graphics.setFont(Font.getFont(0, 1, 8));
        drawBorder(graphics);
        int panelW = 200;
        int panelH = 225;
        int rowGap = 35;
        int yShift = 0;
        // A 240-wide screen gets a 200x225 panel. Any other width gets 180x200, and yShift 17
        // moves the row content up and slightly left.
        if (this.screenWidth != 240) {
            panelW = 180;
            panelH = 200;
            rowGap = 35;
            yShift = 17;
        }
        // The panel is centred horizontally. On a 240-wide screen, centerX 120 gives panelX = 120
        // - 100 = 20.
        int panelX = this.centerX - (panelW / 2);
        int panelY = this.centerY - 127;
        if (this.screenWidth != 240) {
            panelY = this.centerY - 100;
        }
        drawFramedPanel(this.detailFrames, graphics, panelX, panelY, panelW, panelH, 255);
        if (this.screenWidth != 240) {
            drawImageAligned(graphics, this.faceImages[this.hardMode][0], this.centerX, panelY + 22, 0, 4);
        } else {
            drawImageAligned(graphics, this.faceImages[this.hardMode][0], this.centerX, panelY + 32, 0, 4);
        }
        int rowCount = 6;
        if (this.screenWidth != 240) {
            rowCount = 5;
        }
        // The highlight bar is a left cap (frame 6), rowCount middle tiles (frame 7) and a right
        // cap (frame 8), shifted down by introStep*rowGap. With panelX 20 and yShift 0, the cap is
        // at x 48, the tiles start at 65, and the right cap is at 65+120 = 185.
        drawImageAligned(graphics, this.detailFrames[6], ((panelX + 5) - (yShift / 3)) + 23, ((panelY - yShift) + 54) + (this.introStep * rowGap), 0, 2);
        // The right cap assumes 20-pixel tiles, while the loop below steps by the real width of
        // frame 7. The two line up only when that image is 20 pixels wide.
        drawImageAligned(graphics, this.detailFrames[8], ((panelX + 5) - (yShift / 3)) + 40 + (20 * rowCount), ((panelY - yShift) + 60) + (this.introStep * rowGap), 0, 2);
        for (int i = 0; i < rowCount; i++) {
            drawImageAligned(graphics, this.detailFrames[7], ((panelX + 5) - (yShift / 3)) + 40 + (i * this.detailFrames[7].getWidth()), ((panelY - yShift) + 60) + (this.introStep * rowGap), 0, 2);
        }
        graphics.setColor(255, 255, 255);
        // A white strip half the panel width, centred on centerX, sits inside the highlight bar at
        // panelY - yShift + 66 + introStep*rowGap.
        graphics.fillRect(this.centerX - (panelW / 4), ((panelY - yShift) + 68) + (this.introStep * rowGap) + (0 * rowGap) + (-2), panelW / 2, 20);
        graphics.setColor(6510872);
        // Each label is centred on centerX. Its y is raised by (fontHeight - 12), so fonts taller
        // than 12 pixels still sit in the same row. The three labels use offsets 0, 35 and 70.
        graphics.drawString("消灭打手", this.centerX - (graphics.getFont().stringWidth("消灭打手") / 2), (((panelY - yShift) + 77) + (1 * 0) + (-((graphics.getFont().getHeight() - 12) + 0))) - 0, 0);
        graphics.drawString("击碎陷阱", this.centerX - (graphics.getFont().stringWidth("击碎陷阱") / 2), (((panelY - yShift) + 77) + (1 * 35) + (-((graphics.getFont().getHeight() - 12) + 0))) - 0, 0);
        graphics.drawString("拯救人质", this.centerX - (graphics.getFont().stringWidth("拯救人质") / 2), (((panelY - yShift) + 77) + (1 * 70) + (-((graphics.getFont().getHeight() - 12) + 0))) - 0, 0);
        // The y expression reduces to panelY - yShift + 187: 77 + 140 - 30 + 30 - 30.
        drawImageAligned(graphics, this.detailFrames[15], this.centerX, ((((((panelY - yShift) + 77) + (1 * 140)) - (((1 * 0) - 0) / 2)) - 30) + 30) - 30, 4, 4);
    }

    /**
     * Lays out a panel like the skill dialog, using face image row 2, and draws setting rows whose
     * icons reflect volumeLevel and frameSkip.
     */
    public void drawStatusPanel(Graphics graphics) {
        // The border is drawn here only when logicWidth is 12, so in other cases this panel draws
        // over whatever is already on screen.
        if (this.logicWidth == 12) {
            drawBorder(graphics);
        }
        int panelW = 200;
        int panelH = 225;
        int rowGap = 35;
        int yShift = 0;
        if (this.screenWidth != 240) {
            panelW = 180;
            panelH = 200;
            rowGap = 35;
            yShift = 17;
        }
        int panelX = this.centerX - (panelW / 2);
        int panelY = this.centerY - 127;
        if (this.screenWidth != 240) {
            panelY = this.centerY - 100;
        }
        drawFramedPanel(this.detailFrames, graphics, panelX, panelY, panelW, panelH, 255);
        if (this.screenWidth != 240) {
            drawImageAligned(graphics, this.faceImages[2][0], this.centerX, panelY + 22, 0, 4);
        } else {
            drawImageAligned(graphics, this.faceImages[2][0], this.centerX, panelY + 32, 0, 4);
        }
        int rowCount = 6;
        if (this.screenWidth != 240) {
            rowCount = 5;
        }
        // Unlike drawMiniGameList, the bar here has no extra 5-pixel offset, so it starts 5 pixels
        // further left.
        drawImageAligned(graphics, this.detailFrames[6], (panelX - (yShift / 3)) + 23, ((panelY - yShift) + 54) + (this.introStep * rowGap), 0, 2);
        drawImageAligned(graphics, this.detailFrames[8], (panelX - (yShift / 3)) + 40 + (20 * rowCount), ((panelY - yShift) + 60) + (this.introStep * rowGap), 0, 2);
        for (int i = 0; i < rowCount; i++) {
            drawImageAligned(graphics, this.detailFrames[7], (panelX - (yShift / 3)) + 40 + (i * this.detailFrames[7].getWidth()), ((panelY - yShift) + 60) + (this.introStep * rowGap), 0, 2);
        }
        if (this.screenWidth != 240) {
            // The setting rows are shifted 10 pixels left on the smaller layout, after the
            // highlight bar has already been placed.
            panelX -= 10;
        }
        for (int row = 0; row < 3; row++) {
            // Row 1 is skipped, so only rows 0 and 2 are drawn, each as a label image (frame
            // 9+row) and two fixed frames, 13 and 14.
            if (row != 1) {
                drawImageAligned(graphics, this.detailFrames[9 + row], panelX + 50, (panelY - yShift) + 77 + (row * 35), 4, 4);
                drawImageAligned(graphics, this.detailFrames[13], panelX + 50 + 30, (panelY - yShift) + 77 + (row * 35), 4, 4);
                drawImageAligned(graphics, this.detailFrames[14], panelX + 50 + 40 + 60, (panelY - yShift) + 77 + (row * 35), 4, 4);
                if (row == 0) {
                    // Three bars, 3 pixels wide and 5 pixels apart, with heights 5, 10 and 15.
                    // Each starts 5 pixels higher than the previous one, so all share the bottom
                    // edge at base+85. With volumeLevel = 2, bars 0 and 1 are filled and bar 2 is
                    // outlined.
                    for (int bar = 0; bar < 3; bar++) {
                        graphics.setColor(6510872);
                        if (this.volumeLevel == 0) {
                            graphics.drawRect(panelX + 50 + 35 + 23 + (bar * 5), (panelY - yShift) + 80 + (bar * (-5)), 3, 5 * (bar + 1));
                        } else if (bar < this.volumeLevel) {
                            graphics.fillRect(panelX + 50 + 35 + 23 + (bar * 5), (panelY - yShift) + 80 + (bar * (-5)), 3, 5 * (bar + 1));
                        } else {
                            graphics.drawRect(panelX + 50 + 35 + 23 + (bar * 5), (panelY - yShift) + 80 + (bar * (-5)), 3, 5 * (bar + 1));
                        }
                    }
                } else if (row == 1) {
                    if (this.fireMode > 0) {
                        drawImageAligned(graphics, this.detailFrames[16], panelX + 50 + 35 + 30, (panelY - yShift) + 77 + (row * 35), 4, 4);
                    } else {
                        drawImageAligned(graphics, this.detailFrames[17], panelX + 50 + 35 + 30, (panelY - yShift) + 77 + (row * 35), 4, 4);
                    }
                } else if (row == 2) {
                    // frameSkip 0 shows frame 20, 1 shows frame 19, and any other value shows
                    // frame 18.
                    if (this.frameSkip == 0) {
                        drawImageAligned(graphics, this.detailFrames[20], panelX + 50 + 35 + 30, (panelY - yShift) + 77 + (row * 35), 4, 4);
                    } else if (this.frameSkip == 1) {
                        drawImageAligned(graphics, this.detailFrames[19], panelX + 50 + 35 + 30, (panelY - yShift) + 77 + (row * 35), 4, 4);
                    } else {
                        drawImageAligned(graphics, this.detailFrames[18], panelX + 50 + 35 + 30, (panelY - yShift) + 77 + (row * 35), 4, 4);
                    }
                }
            }
        }
        drawImageAligned(graphics, this.detailFrames[15], this.centerX, ((((((panelY - yShift) + 77) + (1 * 140)) - (((1 * 0) - 0) / 2)) - 30) + 30) - 30, 4, 4);
    }

    /**
     * Draws the options panel: five row images with the menuSelection row using frame 0 (others
     * frame 1) and a highlight bar behind it. When dialogOpen is 1, a yes/no confirmation box is
     * drawn on top for rows 3 and 4.
     */
    public void drawOptionsPanel(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 1, 8));
        int panelW = 200;
        int panelH = 225;
        int yShift = 0;
        int rowCount = 6;
        if (this.screenWidth != 240) {
            panelW = 180;
            panelH = 200;
            // yShift moves only the frame down 15 pixels. The rows, the bar and the dialog keep
            // using the unshifted panelY.
            yShift = 15;
            rowCount = 5;
        }
        int panelX = this.centerX - (panelW / 2);
        int panelY = this.centerY - 127;
        if (this.screenWidth != 240) {
            panelY = this.centerY - 115;
        }
        drawFramedPanel(this.detailFrames, graphics, panelX, panelY + yShift, panelW, panelH, 255);
        // The bar moves 30 pixels per row, and the -20 lifts the whole list. With menuSelection 2,
        // the left cap is at panelY + 54 + 60 - 20 = panelY + 94.
        drawImageAligned(graphics, this.detailFrames[6], panelX + 23, (panelY + 54 + (this.menuSelection * 30)) - 20, 0, 2);
        drawImageAligned(graphics, this.detailFrames[8], panelX + 40 + (rowCount * 20), (panelY + 60 + (this.menuSelection * 30)) - 20, 0, 2);
        for (int i = 0; i < rowCount; i++) {
            drawImageAligned(graphics, this.detailFrames[7], panelX + 40 + (i * this.detailFrames[7].getWidth()), (panelY + 60 + (this.menuSelection * 30)) - 20, 0, 2);
        }
        for (int row = 0; row < 5; row++) {
            int frameIndex;
            if (this.menuSelection == row) {
                frameIndex = 0;
            } else {
                frameIndex = 1;
            }
            drawImageAligned(graphics, this.enemyFrames[row][frameIndex], this.centerX, ((panelY + 77) + (row * 30)) - 20, 4, 4);
        }
        // The dialog is 180x90 around (centerX - 90, centerY - 80), or 160 wide on other screens.
        // It has a black fill, a light outline and two darker outer outlines.
        if (this.dialogOpen == 1) {
            int dialogX = this.centerX - 90;
            int dialogY = this.centerY - 80;
            int dialogW = 180;
            int dialogH = 90;
            if (this.screenWidth != 240) {
                dialogX = this.centerX - 80;
                dialogY = this.centerY - 80;
                dialogW = 160;
                dialogH = 90;
            }
            graphics.setColor(0, 0, 0);
            graphics.fillRect(dialogX, dialogY, dialogW, dialogH);
            graphics.setColor(239, 255, 235);
            graphics.drawRect(dialogX, dialogY, dialogW, dialogH);
            graphics.setColor(16, 0, 20);
            graphics.drawRect(dialogX - 1, dialogY - 1, dialogW + 2, dialogH + 2);
            graphics.drawRect(dialogX - 2, dialogY - 2, dialogW + 4, dialogH + 4);
            new StringBuffer().append("[").append(this.stage).append("关]").toString();
            if (this.stage == 30) {
                String str = "[杀死]";
            } else if (this.stage == 31) {
                String str2 = "[击碎]";
            } else if (this.stage == 32) {
                String str3 = "[拯救]";
            } else if (this.stage >= 28) {
                String str4 = "[教程]";
            } else if (this.stage == 26) {
                String str5 = "[头目2]";
            } else if (this.stage == 27) {
                String str6 = "[头目1]";
            }
            // Row 3 asks whether to return to the main menu and row 4 whether to restart. The
            // method returns after row 3, so only one question is drawn.
            if (this.menuSelection == 3) {
                graphics.setColor(16777215);
                // (dialogY - 2) + (dialogH + 4)/2 is the box's vertical middle, dialogY + 45 for
                // height 90. The question is drawn 1.5 font heights above that middle.
                graphics.drawString("返回主菜单?", this.centerX - (graphics.getFont().stringWidth("返回主菜单?") / 2), (dialogY - 2) + ((dialogH + 4) / 2) - graphics.getFont().getHeight() - (graphics.getFont().getHeight() / 2), 0);
                String yesText = "是";
                String noText = "否";
                // The choice selected by actionState is drawn in red (16711680, 0xFF0000) and the
                // other in white (16777215).
                if (this.actionState == 0) {
                    graphics.setColor(16711680);
                } else {
                    graphics.setColor(16777215);
                }
                // Yes starts two text widths left of centre and no starts one text width right of
                // it. Both sit half a font height below the middle: -(-15)/2 adds 7 for a 15-pixel
                // font.
                graphics.drawString(yesText, this.centerX - (graphics.getFont().stringWidth(yesText) * 2), ((dialogY - 2) + ((dialogH + 4) / 2)) - ((-graphics.getFont().getHeight()) / 2), 0);
                if (this.actionState == 1) {
                    graphics.setColor(16711680);
                } else {
                    graphics.setColor(16777215);
                }
                graphics.drawString(noText, this.centerX + graphics.getFont().stringWidth(noText), ((dialogY - 2) + ((dialogH + 4) / 2)) - ((-graphics.getFont().getHeight()) / 2), 0);
                return;
            }
            if (this.menuSelection == 4) {
                graphics.setColor(16777215);
                graphics.drawString("重新开始?", this.centerX - (graphics.getFont().stringWidth("重新开始?") / 2), (dialogY - 2) + ((dialogH + 4) / 2) - graphics.getFont().getHeight() - (graphics.getFont().getHeight() / 2), 0);
                String yesText = "是";
                String noText = "否";
                if (this.actionState == 0) {
                    graphics.setColor(16711680);
                } else {
                    graphics.setColor(16777215);
                }
                graphics.drawString(yesText, this.centerX - (graphics.getFont().stringWidth(yesText) * 2), ((dialogY - 2) + ((dialogH + 4) / 2)) - ((-graphics.getFont().getHeight()) / 2), 0);
                if (this.actionState == 1) {
                    graphics.setColor(16711680);
                } else {
                    graphics.setColor(16777215);
                }
                graphics.drawString(noText, this.centerX + graphics.getFont().stringWidth(noText), ((dialogY - 2) + ((dialogH + 4) / 2)) - ((-graphics.getFont().getHeight()) / 2), 0);
            }
        }
    }

    // Draws a panel framed by corner images (0-3) with tiled horizontal (4) and vertical (5) edges.
    public void drawFramedPanel(Image[] images, Graphics graphics, int x, int y, int w, int h, int brightness) {
        // The three equal components give a grey level, where 255 is white. The fill is inset 15
        // pixels on every side, so it stays behind the frame edges.
        graphics.setColor(brightness, brightness, brightness);
        graphics.fillRect(x + 15, y + 15, w - 30, h - 30);
        // Corners: image 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
        drawImageAligned(graphics, images[0], x, y, 0, 2);
        drawImageAligned(graphics, images[1], x + w, y, 0, 3);
        drawImageAligned(graphics, images[2], x, y + h, 1, 2);
        drawImageAligned(graphics, images[3], x + w, y + h, 1, 3);
        // innerW and innerH are the right and bottom end coordinates of the edge span, not widths.
        // Both are computed from corner image 1.
        int innerX = x + images[0].getWidth();
        int innerW = (x + w) - images[1].getWidth();
        int innerY = y + images[0].getHeight();
        int innerH = (y + h) - images[1].getHeight();
        // The horizontal span is filled with whole tiles, and the remainder is drawn clipped. For
        // w 200 with 15-pixel corners and 20-pixel tiles, the span is 170, giving 8 tiles and 10
        // leftover pixels.
        int countX = (innerW - innerX) / images[4].getWidth();
        int remX = (innerW - innerX) % images[4].getWidth();
        int countY = (innerH - innerY) / images[5].getHeight();
        int remY = (innerH - innerY) % images[5].getHeight();
        for (int i = 0; i < countX; i++) {
            // Top edge tiles are drawn at y + 9 and bottom edge tiles at y + h - 16. Vertical
            // tiles use x + 9 and x + w - 16 the same way.
            drawImageAligned(graphics, images[4], innerX + (i * images[4].getWidth()), y + 9, 0, 2);
            drawImageAligned(graphics, images[4], innerX + (i * images[4].getWidth()), (y + h) - 16, 0, 2);
        }
        // The clipped piece starts just after the last whole tile. w and h are expected to exceed
        // the corner sizes; otherwise the span is negative, no tiles are drawn and the remainder
        // is negative.
        drawImageClipped(graphics, images[4], innerX + (countX * images[4].getWidth()), y + 9, remX, images[4].getHeight(), 0, 0, 0, 2);
        drawImageClipped(graphics, images[4], innerX + (countX * images[4].getWidth()), (y + h) - 16, remX, images[4].getHeight(), 0, 0, 0, 2);
        for (int i2 = 0; i2 < countY; i2++) {
            drawImageAligned(graphics, images[5], x + 9, innerY + (i2 * images[5].getHeight()), 0, 2);
            drawImageAligned(graphics, images[5], (x + w) - 16, innerY + (i2 * images[5].getHeight()), 0, 2);
        }
        drawImageClipped(graphics, images[5], x + 9, innerY + (countY * images[5].getHeight()), images[5].getWidth(), remY, 0, 0, 0, 2);
        drawImageClipped(graphics, images[5], (x + w) - 16, innerY + (countY * images[5].getHeight()), images[5].getWidth(), remY, 0, 0, 0, 2);
    }

    /**
     * Frames the whole screen. A strip down the right side is drawn, then a centre-right ornament,
     * the four corner images, and top, bottom, left and right edges tiled between the corners with
     * clipped remainders.
     */
    public void drawBorder(Graphics graphics) {
        // Strip pieces step down by their height minus 13, so neighbours overlap 13 pixels. The +1
        // adds one more piece so the last step reaches past screenHeight.
        for (int row = 0; row < (this.screenHeight / (this.bgImages[0].getHeight() - 13)) + 1; row++) {
            drawImageAligned(graphics, this.bgImages[0], this.screenWidth, (row * this.bgImages[0].getHeight()) - (row * 13), 0, 3);
        }
        drawImageAligned(graphics, this.bgImages[1], this.screenWidth, this.centerY - 5, 4, 3);
        drawImageAligned(graphics, this.bgImages[2], 0, 0, 0, 2);
        drawImageAligned(graphics, this.bgImages[3], this.screenWidth, 0, 0, 3);
        drawImageAligned(graphics, this.bgImages[4], 0, this.screenHeight, 1, 2);
        drawImageAligned(graphics, this.bgImages[5], this.screenWidth, this.screenHeight, 1, 3);
        // lastCol records the last tile index so the clipped remainder can go at (lastCol + 1)
        // tiles. If the loop runs zero times it stays 0, and the remainder lands one tile in.
        int lastCol = 0;
        // Top (image 6) and bottom (image 8) edges both use corner 2's width as the inset on each
        // side. Both are stepped by image 6's width.
        for (int col = 0; col < (this.screenWidth - (this.bgImages[2].getWidth() * 2)) / this.bgImages[6].getWidth(); col++) {
            drawImageAligned(graphics, this.bgImages[6], this.bgImages[2].getWidth() + (col * this.bgImages[6].getWidth()), 0, 0, 2);
            drawImageAligned(graphics, this.bgImages[8], this.bgImages[2].getWidth() + (col * this.bgImages[6].getWidth()), this.screenHeight, 1, 2);
            lastCol = col;
        }
        drawImageClipped(graphics, this.bgImages[6], this.bgImages[2].getWidth() + ((lastCol + 1) * this.bgImages[6].getWidth()), 0, (this.screenWidth - (this.bgImages[2].getWidth() * 2)) % this.bgImages[6].getWidth(), this.bgImages[6].getHeight(), 0, 0, 0, 2);
        drawImageClipped(graphics, this.bgImages[8], this.bgImages[2].getWidth() + ((lastCol + 1) * this.bgImages[6].getWidth()), this.screenHeight, (this.screenWidth - (this.bgImages[2].getWidth() * 2)) % this.bgImages[6].getWidth(), this.bgImages[6].getHeight(), 0, 0, 1, 2);
        // The vertical edges use corner 2's width as the top inset. Image 9 is on the left and
        // image 7 at the right edge; lastCol is reused for the vertical remainder.
        for (int col2 = 0; col2 < (this.screenHeight - (this.bgImages[2].getWidth() * 2)) / this.bgImages[9].getHeight(); col2++) {
            drawImageAligned(graphics, this.bgImages[9], 0, this.bgImages[2].getWidth() + (col2 * this.bgImages[9].getHeight()), 0, 2);
            drawImageAligned(graphics, this.bgImages[7], this.screenWidth, this.bgImages[2].getWidth() + (col2 * this.bgImages[7].getHeight()), 0, 3);
            lastCol = col2;
        }
        drawImageClipped(graphics, this.bgImages[9], 0, this.bgImages[2].getWidth() + ((lastCol + 1) * this.bgImages[9].getHeight()), this.bgImages[6].getWidth(), (this.screenHeight - (this.bgImages[2].getWidth() * 2)) % this.bgImages[9].getHeight(), 0, 0, 0, 2);
        drawImageClipped(graphics, this.bgImages[7], this.screenWidth, this.bgImages[2].getWidth() + ((lastCol + 1) * this.bgImages[7].getHeight()), this.bgImages[7].getWidth(), (this.screenHeight - (this.bgImages[2].getWidth() * 2)) % this.bgImages[7].getHeight(), 0, 0, 0, 3);
    }

    /**
     * Draws a credits screen: white lines centred and stacked one font height apart from the top,
     * with a back label in the bottom-right corner.
     */
    public void drawCredits(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 1, 8));
        graphics.setColor(0, 0, 0);
        // The black fill is a fixed 320x320 area, whatever screenWidth and screenHeight are.
        graphics.fillRect(0, 0, 320, 320);
        graphics.setColor(255, 255, 255);
        String[] credits = {"发行商", "示例发行独家发行", "publisher.example", "客服电话:000-00000000", "客服信箱:support@publisher.example", "开发商", "示例开发者", "示例工作室", "[示例团队]", "网址:www.developer.example", "客服邮箱:support@developer.example", "客服电话:000-00000001"};
        for (int line = 0; line < credits.length; line++) {
            graphics.drawString(credits[line], this.centerX - (graphics.getFont().stringWidth(credits[line]) / 2), (line * graphics.getFont().getHeight()) - 0, 0);
        }
        // The back label is right-aligned 3 pixels from the right edge and sits on the bottom
        // edge.
        graphics.drawString("返回", (this.screenWidth - graphics.getFont().stringWidth("返回")) - 3, (this.screenHeight - graphics.getFont().getHeight()) - 0, 0);
    }

    /**
     * Draws a two-choice prompt with textRenderer. The option at index selection gets
     * highlightColor and is marked with a red square; the other uses color.
     */
    public void drawConfirmDialog(Graphics graphics, int selection, int yQuestion, int yGroup, int yFirstLine, int color, int highlightColor, int mode) {
        // Mode 4 adds two lines above the choices: a question asking whether to connect, and a
        // note that charges apply. The second line is yGroup pixels below yQuestion.
        if (mode == 4) {
            BitmapFont bitmapFont = this.textRenderer;
            int questionX = this.centerX;
            bitmapFont.drawText(graphics, "要连接吗?", questionX, yQuestion, 4, 4, color);
            BitmapFont bitmapFont2 = this.textRenderer;
            int hintX = this.centerX;
            bitmapFont2.drawText(graphics, "(负担话费)", hintX, yQuestion + yGroup, 4, 4, color);
        }
        String yesText = "是";
        String noText = "不是";
        // Mode 0 replaces the yes/no labels with "restart" and "quit for now"; every other mode
        // keeps yes/no.
        if (mode == 0) {
            yesText = "重新开始";
            noText = "暂时退出";
        }
        BitmapFont bitmapFont3 = this.textRenderer;
        // Appending to an empty string yields the same text as yesText.
        String yesLabel = new StringBuffer().append("").append(yesText).toString();
        int yesX = this.centerX - 20;
        bitmapFont3.drawText(graphics, yesLabel, yesX, yFirstLine, 4, 3, selection == 0 ? highlightColor : color);
        BitmapFont bitmapFont4 = this.textRenderer;
        String noLabel = new StringBuffer().append("").append(noText).toString();
        int noX = this.centerX + 10;
        bitmapFont4.drawText(graphics, noLabel, noX, yFirstLine, 4, 2, selection == 1 ? highlightColor : color);
        graphics.setColor(255, 0, 0);
        // The 5x5 marker sits at centerX - 40 for selection 0 and at centerX for selection 1, two
        // pixels above yFirstLine.
        graphics.fillRect((this.centerX - 40) + (selection * 40), yFirstLine - 2, 5, 5);
    }

    /**
     * Handles keys on the ranking screen, whose phase is eventCount. -7777 is not a device code: the
     * method calls itself with it to leave, and that exit works only in phases 0, 4 and 5.
     */
    public void handleRankingKey(int key) {
        switch (key) {
            case -7777:
                if (this.eventCount != 0 && this.eventCount != 4 && this.eventCount != 5) {
                    return;
                }
                // The link and its lists are dropped and a collection is requested before
                // switching to state 12 with hardMode 4.
                this.link = null;
                this.nameList = null;
                this.hitTable = null;
                this.costTable = null;
                this.noticeText = null;
                System.gc();
                this.allowBack = false;
                this.hardMode = 4;
                setState(12);
                return;
            case 50:
            case 141:
                // In phase 4, up/down toggle listSelect between 0 and 1; in other phases these
                // keys do nothing.
                if (this.eventCount == 4) {
                    this.listSelect--;
                    if (this.listSelect < 0) {
                        this.listSelect = 1;
                        return;
                    }
                    return;
                }
                return;
            case 52:
            case 142:
                // Left/right cycle itemSlot through 0..3 in phase 4 (from 0 to 3, from 3 to 0). In
                // phase 0 they toggle actionState between 0 and 1.
                if (this.eventCount == 4) {
                    this.itemSlot--;
                    if (this.itemSlot < 0) {
                        this.itemSlot = 3;
                        return;
                    }
                    return;
                } else if (this.eventCount == 0) {
                    this.actionState--;
                    if (this.actionState < 0) {
                        this.actionState = 1;
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 54:
            case 145:
                if (this.eventCount == 4) {
                    this.itemSlot++;
                    if (this.itemSlot > 3) {
                        this.itemSlot = 0;
                        return;
                    }
                    return;
                } else if (this.eventCount == 0) {
                    this.actionState++;
                    if (this.actionState > 1) {
                        this.actionState = 0;
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 56:
            case 146:
                if (this.eventCount == 4) {
                    this.listSelect++;
                    if (this.listSelect > 1) {
                        this.listSelect = 0;
                        return;
                    }
                    return;
                }
                return;
            case 148:
                // In phase 0, confirming with actionState 0 advances to phase 1. Any other choice
                // recurses with -7777 and leaves, which passes the guard because eventCount is
                // still 0; in phases 4 and 5 (cancel) it leaves too.
                if (this.eventCount == 0) {
                    if (this.actionState == 0) {
                        if (this.eventCount == 0) {
                            this.eventCount = 1;
                            return;
                        }
                        return;
                    }
                    handleRankingKey(-7777);
                    return;
                } else if (this.eventCount != 2) {
                    handleRankingKey(-7777);
                    return;
                } else {
                    // In phase 2 the confirm key advances to phase 3; phases 1 and 3 ignore it.
                    this.eventCount = 3;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Values 0, 1 and 2 pick different portrait anchors for the first frames; from 3 on the
     * portrait bobs. paintTalk increments it on every paint.
     */
    int talkFrame = 0;

    public void paintRanking(Graphics g) {
        int navWidth = 200;
        int navHeight = 260;
        int buttonSize = 30;
        int buttonSpacing = 60;
        // Any width other than 240 uses the smaller panel and tighter row spacing.
        if (screenWidth != 240) {
            navWidth = 170;
            navHeight = 200;
            buttonSize = 20;
            buttonSpacing = 50;
        }
        drawBorder(g);

        // Top-left corner that centres the panel on the screen; all popup rows are placed relative
        // to it.
        int touchButtonLeft = centerX - navWidth / 2;
        int touchButtonTop = centerY - navHeight / 2;
        drawFramedPanel(detailFrames, g, touchButtonLeft, touchButtonTop, navWidth, navHeight, 255);

        // Score sheet: labels in the left column at centerX-40 and values in the right column at
        // centerX+40. Rows are buttonSize apart, starting buttonSpacing above the centre.
        if (eventCount == 0) {
            drawImageAligned(g, faceImages[4][0], centerX, touchButtonTop + 25, 0, 4);
            textRenderer.drawText(g, "故事模式", centerX - 40, centerY - buttonSpacing, 4, 4, 6510872);
            textRenderer.drawText(g, "杀死", centerX - 40, centerY - buttonSpacing + buttonSize, 4, 4, 6510872);
            textRenderer.drawText(g, "击碎", centerX - 40, centerY - buttonSpacing + 2 * buttonSize, 4, 4, 6510872);
            textRenderer.drawText(g, "拯救", centerX - 40, centerY - buttonSpacing + 3 * buttonSize, 4, 4, 6510872);
            textRenderer.drawText(g, "" + bonus, centerX + 40, centerY - buttonSpacing, 4, 4, 6510872);
            textRenderer.drawText(g, "" + highScoreStage30, centerX + 40, centerY - buttonSpacing + buttonSize, 4, 4, 6510872);
            textRenderer.drawText(g, "" + highScoreStage31, centerX + 40, centerY - buttonSpacing + 2 * buttonSize, 4, 4, 6510872);
            textRenderer.drawText(g, "" + highScoreStage32, centerX + 40, centerY - buttonSpacing + 3 * buttonSize, 4, 4, 6510872);

            // The confirm row sits at different offsets on the compact layout, so it stays inside
            // the shorter panel.
            if (screenWidth != 240) {
                drawConfirmDialog(g, actionState, centerY + 30, 15, touchButtonTop + 160, 6510872, 16711680, 4);
            } else {
                drawConfirmDialog(g, actionState, centerY + 53, 15, touchButtonTop + 77 + 140, 6510872, 16711680, 4);
            }

        } else if (eventCount == 1 || eventCount == 3) {
            // frames 1-11 show the "connecting" box, frame 12 opens the link, frame 13 sends the request
            eventIndex++;
            if (eventIndex <= 11) {
                int boxX = centerX - 50;
                int boxY = centerY - 20;
                g.setColor(255, 255, 255);
                g.fillRect(boxX, boxY, 100, 40);
                g.setColor(16, 0, 20);
                g.drawRect(boxX, boxY, 100, 40);

                g.setColor(214, 219, 57);
                g.drawRect(boxX - 1, boxY - 1, 100 + 2, 40 + 2);
                g.drawRect(boxX - 2, boxY - 2, 100 + 4, 40 + 4);

                // The dots cycle with frameCount; for example, frameCount 7 gives 7 % 3 = 1, the
                // two-dot form.
                if (tick2 % 3 == 0) {
                    textRenderer.drawText(g, ".连接中.", centerX, centerY, 4, 4, 6510872);
                } else if (tick2 % 3 == 1) {
                    textRenderer.drawText(g, "..连接中..", centerX, centerY, 4, 4, 6510872);
                } else {
                    textRenderer.drawText(g, "...连接中...", centerX, centerY, 4, 4, 6510872);
                }
                if (eventIndex > 140) {
                    link.stop();
                    eventCount = 5;
                    eventIndex = 0;
                }

            } else if (eventIndex == 12) {
                // If start reports failure, the link is stopped at once; frame 13 still calls
                // sendRequest.
                if (!link.start())
                    link.stop();
            } else if (eventIndex == 13) {
                if (eventCount == 1)
                    link.sendRequest(101);
                else if (eventCount == 3)
                    link.sendRequest(102);
            }

        } else if (eventCount == 2) {

            textRenderer.drawText(g, "[公知事项]", centerX, touchButtonTop + 20, 0, 4, 16711680);
            // Reveals the notice inside a 130-wide box under the heading.
            textRenderer.drawTextReveal(g, noticeText, centerX - 65, touchButtonTop + 40, 130, 120, 6);

            textRenderer.drawText(g, "确认", centerX, touchButtonTop + navHeight - 20, 1, 4, 6510872);
        } else if (eventCount == 4) {

            textRenderer.drawText(g, "取消", centerX, touchButtonTop + navHeight - 20, 1, 4, 6510872);

            textRenderer.drawText(g, "<<PREV", centerX - 40, touchButtonTop + navHeight - 35, 1, 4, 6510872);
            textRenderer.drawText(g, "NEXT>>", centerX + 40, touchButtonTop + navHeight - 35, 1, 4, 6510872);

            // Header labels, indexed by rankCategory, so the category must be in 0..3.
            String categoryLabels[] = {"[故事模式", "[杀死", "[击碎", "[拯救"};
            textRenderer.drawText(g, categoryLabels[itemSlot] + " TOP10]", centerX, touchButtonTop + 20, 0, 4, 16711680);

            textRenderer.drawText(g, "排位", centerX - 30, touchButtonTop + 40, 0, 4, 6510872);
            textRenderer.drawText(g, "" + costTable[itemSlot][0], centerX - 30, touchButtonTop + 55, 0, 4, 6510872);
            textRenderer.drawText(g, "分数", centerX + 30, touchButtonTop + 40, 0, 4, 6510872);
            textRenderer.drawText(g, "" + costTable[itemSlot][1], centerX + 30, touchButtonTop + 55, 0, 4, 6510872);

            g.setColor(6510872);
            g.drawRect(centerX - 65, touchButtonTop + 72 - 37, 130, 35);

            // Example: rankPage 1 and i2 0 read entry 5 and print it with the ordinal 6.
            for (int i2 = 0; i2 < 5; i2++) {
                String scoreText = (i2 + listSelect * 5 + 1) + "位" + nameList[itemSlot][i2 + listSelect * 5] + "("
                        + hitTable[itemSlot][i2 + listSelect * 5] + "分)";
                textRenderer.drawText(g, scoreText, centerX - 66, ((screenWidth == 240) ? (touchButtonTop + 90 + 20 * i2) : (touchButtonTop + 75 + 15 * i2)), 0, 2, 6510872);
            }

            // page scroll bar
            g.drawRect(centerX + 63, (screenWidth == 240) ? (touchButtonTop + 90) : (touchButtonTop + 75), 3, (screenWidth == 240) ? 90 : 70);
            // Thumb is half the track: on 240-wide screens the track is 90 tall and the thumb 45,
            // so page 1 shifts it down 45 to fill the lower half. Compact screens use 70 and 35.
            g.fillRect(centerX + 63, (screenWidth == 240) ? (touchButtonTop + 90 + listSelect * 45) : (touchButtonTop + 75 + listSelect * 35), 3, (screenWidth == 240) ? 45 : 35);

        } else {
            // Counts frames spent on the error screen; nothing in this method resets it here.
            eventIndex++;
            textRenderer.drawText(g, "[通信错误]", centerX, touchButtonTop + 20, 0, 4, 16711680);
            textRenderer.drawText(g, "由于通信障碍", centerX, touchButtonTop + 75, 0, 4, 16711680);
            textRenderer.drawText(g, "连接网络终止", centerX, touchButtonTop + 90, 0, 4, 16711680);
            textRenderer.drawText(g, "希望再连接", centerX, touchButtonTop + 105, 0, 4, 16711680);
            textRenderer.drawText(g, "或是联系工作人员", centerX, touchButtonTop + 120, 0, 4, 16711680);
            textRenderer.drawText(g, "电话)00-0000-0000", centerX, touchButtonTop + 135, 0, 4, 16711680);
            textRenderer.drawText(g, "取消", centerX, touchButtonTop + navHeight - 20, 1, 4, 6510872);
        }
    }

    public void paintFrame(Graphics graphics) {
        drawTiles(graphics);
        // Scenery is drawn before decor, so decor appears above the tiles.
        drawDecor(graphics, 888);
    }

    /**
     * Layers scenery, sprites and the HUD, then a dialogue panel and its text on top; the draw
     * order sets what overlaps what.
     */
    public void paintIntro(Graphics graphics) {
        paintFrame(graphics);
        paintSprites(graphics);
        hud.drawMainHud(graphics);
        if (screenWidth <= 176) {
            drawFramedPanel(portraitImages, graphics, centerX - 90, centerY - 45 - 100, 180, 240, 0);
        } else {
            drawFramedPanel(portraitImages, graphics, centerX - 110, centerY - 45 - 100, 220, 240, 0);
        }
        graphics.setColor(255, 255, 255);
        // The left margin is derived from the width of one full-width glyph, and the top from half
        // the font height.
        textRenderer.drawGridText(graphics, dialogText, centerX - 110 + graphics.getFont().stringWidth("国") - 2, centerY - 5 + graphics.getFont().getHeight() / 2 + 3 - 140, 185, 205);
    }

    public void paintEnding(Graphics g) {
        if (textId == 77) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Text starts at the bottom edge plus introOffset; the decrement below lifts it one
            // pixel per frame.
            textRenderer.drawTextWrapped(g, dialogText, 0, screenHeight + introOffset, screenWidth);
            introOffset--;
        } else {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Integer division happens first. For example, screenHeight 320 gives 320/30 = 10,
            // times 17 = 170, where the logo stops.
            int logoY = screenHeight / 30 * 17;
            if (introOffset < logoY) {
                drawImageAligned(g, endingImages[0], 5, introOffset, 1, 2);
            } else {
                drawImageAligned(g, endingImages[0], 5, logoY, 1, 2);
            }
            // Together with the increment at the end of this branch, introOffset grows by 10 per
            // frame.
            introOffset += 5;

            if (introOffset > logoY) {
                // The title slides right 10 px per frame. Once past 95 it rests at x 90 and
                // alternates each frame between images 2 and 4 to flicker.
                if (titleSlideX < 95) {
                    drawImageAligned(g, endingImages[2], titleSlideX, logoY + 5, 0, 3);
                } else {
                    if (tick2 % 2 == 0)
                        drawImageAligned(g, endingImages[2], 90, logoY + 5, 0, 3);
                    else
                        drawImageAligned(g, endingImages[4], 90, logoY + 5, 0, 3);
                }
                titleSlideX += 10;

                // The subtitle enters from the right edge at 20 px per frame, then rests at x 5
                // and alternates between images 1 and 3.
                if (subtitleSlideX < screenWidth) {
                    drawImageAligned(g, endingImages[1], screenWidth - subtitleSlideX, logoY + 5 + 30, 0, 2);
                } else {
                    if (tick2 % 2 == 0)
                        drawImageAligned(g, endingImages[1], 5, logoY + 5 + 30, 0, 2);
                    else
                        drawImageAligned(g, endingImages[3], 5, logoY + 5 + 30, 0, 2);
                }
                subtitleSlideX += 20;
            }

            // The hero appears only after the subtitle has fully crossed the screen.
            if (subtitleSlideX > screenWidth) {
                int i3 = 0;
                int i4 = 0;
                // Per-width corrections: i3 shifts the hero down and i4 moves its stopping x;
                // other widths keep 0.
                if (screenWidth == 320) {
                    i3 = 18;
                    i4 = 40;
                } else if (screenWidth <= 176) {
                    i3 = 18;
                    i4 = -30;
                }

                // Moves 30 px per frame. For example, on a 240-wide screen it is drawn at 0, 30
                // and 60, then stops at 70.
                if (heroSlideX < 70 + i4) {
                    drawImageAligned(g, endingImages[5], heroSlideX, screenHeight - 60 + i3, 1, 2);
                } else {
                    // heroNudge rises by 2 per frame, so image 6 steps from 70+i4 to 78+i4 over
                    // five frames, then holds at 80+i4.
                    if (heroNudge < 10) {
                        drawImageAligned(g, endingImages[6], 70 + i4 + heroNudge, screenHeight - 60 + i3, 1, 2);
                    } else {
                        drawImageAligned(g, endingImages[6], 80 + i4, screenHeight - 60 + i3, 1, 2);
                    }
                    heroNudge += 2;

                    // Drawn after image 6, so image 5 stays on top of the nudged layer.
                    drawImageAligned(g, endingImages[5], 70 + i4, screenHeight - 60 + i3, 1, 2);
                }
                heroSlideX += 30;

            }

            if (screenWidth == 320) {
                textRenderer.drawTextReveal(g, dialogText, centerX - 150, screenHeight - 40, 300, 40, 6);
            } else if (screenWidth == 240) {
                textRenderer.drawTextReveal(g, dialogText, centerX - 90, screenHeight - 55, 180, 40, 6);
            } else {
                textRenderer.drawTextReveal(g, dialogText, centerX - 80, screenHeight - 40, 160, 40, 6);
            }
            introOffset += 5;
        }
    }

    public void paintChapterCard(Graphics g) {

        int i4 = -110;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight + 2);

        if (textId == 300) {
            if (animPhase == 2)
                drawTiledImage(g, 0, 0, 0, 9, transitionStep, 5, 1);

            if (screenWidth <= 176) {
                i4 = -210;
            } else if (screenWidth == 320) {
                i4 = -72;
            }
        } else if (textId == 301) {
            if (animPhase == 2)
                drawTiledImage(g, 0, 0, 0, 9, transitionStep, 5, 1);

            if (screenWidth <= 176) {
                i4 = -85;
            } else if (screenWidth == 320) {
                i4 = -47;
            }
        }

        // Stops once the value passes -185, leaving it at -186. The text then rests 186 px above
        // the bottom edge.
        if (introCounter >= -185)
            introCounter--;

        g.setColor(0, 0, 0);
        // The band is as tall as the chapter image and is drawn behind it, centred at the top.
        g.fillRect(0, 0, screenWidth, buttonImages[textId - 300].getHeight());
        drawImageAligned(g, buttonImages[textId - 300], centerX, 0, 0, 4);
        g.setColor(0, 0, 0);
        // Blacks out the image's bottom 50 pixels and everything below them, so the rising text
        // shows on a black field.
        g.fillRect(0, buttonImages[textId - 300].getHeight() - 50, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        textRenderer.drawGridText(g, dialogText, 15, screenHeight + introCounter, screenWidth - 20, 500);

    }

    public void paintChapterTitle(Graphics graphics) {
        // System face, bold style, small size in MIDP Font constants.
        graphics.setFont(Font.getFont(0, 1, 8));
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Other states leave only the black screen.
        if (textId == 10000 || textId == 20000 || textId == 30000 || textId == 40000 || textId == 50000) {
            String title = "";
            if (textId == 10000) {
                title = "第一章-巨人船长";
            } else if (textId == 20000) {
                title = "第二章-男扮女装";
            } else if (textId == 30000) {
                title = "第三章-绝望的感觉";
            } else if (textId == 40000) {
                title = "第四章-真正的男人";
            } else if (textId == 50000) {
                title = "第五章-决一胜负";
            }

            // On 176-or-narrower and 320-wide screens the method returns before any title or text
            // is drawn.
            if (screenWidth <= 176 || screenWidth == 320)
                return;

            graphics.setColor(16776960);
            // Centred horizontally from the string's measured width.
            graphics.drawString(title, centerX - graphics.getFont().stringWidth(title) / 2, 15, 0);
            // The body text is shown only on step 0; later steps keep just the title.
            if (equipSlot == 0) {
                graphics.setColor(255, 255, 255);
                textRenderer.drawGridText(graphics, dialogText, 20, 15 + 2 * graphics.getFont().getHeight(), 200, 320);
            }
        }
    }

    public void paintTalk(Graphics g) {
        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        paintFrame(g);

        // Vertical offset of the portrait and skip hint below the centre, tuned per screen width.
        int dy = 69;
        if (screenWidth <= 176) {
            dy = 56;
        } else if (screenWidth == 320) {
            dy = 28;
        }

        // Speakers numbered above 2, except 8, are anchored to the right edge; all others are
        // anchored to the left edge.
        if (heroSprite > 2 && heroSprite != 8) {
            if (talkFrame == 0) {
                drawImageAligned(g, speakerImage, screenWidth, centerY + dy, 1, 2);
            } else if (talkFrame == 1) {
                drawImageAligned(g, speakerImage, screenWidth, centerY + dy, 1, 4);
            } else if (talkFrame == 2) {
                drawImageAligned(g, speakerImage, screenWidth - 1, centerY + dy, 1, 3);
            } else {
                // From talkFrame 3 on, the portrait bobs 0 to 2 pixels with frameCount % 3.
                drawImageAligned(g, speakerImage, screenWidth, centerY + dy + tick2 % 3, 1, 3);
            }
            // The skip hint goes on the left when the portrait is on the right, and on the right
            // otherwise.
            g.fillRect(28, centerY + dy - 11 + 12 - g.getFont().getHeight(), g.getFont().stringWidth("#:跳过"), g.getFont().getHeight());
            g.setColor(0xffffff);
            g.drawString("#:跳过", 28, centerY + dy - 11 + 12 - g.getFont().getHeight(), 0);
        } else {
            if (talkFrame == 0) {
                drawImageAligned(g, speakerImage, 0, centerY + dy, 1, 3);
            } else if (talkFrame == 1) {
                drawImageAligned(g, speakerImage, 0, centerY + dy, 1, 4);
            } else if (talkFrame == 2) {
                drawImageAligned(g, speakerImage, 1, centerY + dy, 1, 2);
            } else {
                drawImageAligned(g, speakerImage, 0, centerY + dy + tick2 % 3, 1, 2);
            }

            g.fillRect((screenWidth == 320) ? (screenWidth - 89) : (screenWidth - 80), centerY + dy - 11 + 12 - g.getFont().getHeight(), g.getFont().stringWidth("#:跳过"), g.getFont().getHeight());
            g.setColor(0xffffff);
            g.drawString("#:跳过", screenWidth - 80, centerY + dy - 11 + 12 - g.getFont().getHeight(), 0);
        }
        talkFrame++;

        // Used only by the default 240-wide layout to place the panel and the paged text.
        int dy2 = 105;
        if (screenWidth <= 176) {
            drawFramedPanel(portraitImages, g, centerX - 90, centerY + 30, 180, 75, 0);
        } else if (screenWidth == 320) {
            drawFramedPanel(portraitImages, g, centerX - 160, centerY + 20, 310, 90, 0);
        } else {
            drawFramedPanel(portraitImages, g, centerX - 120, centerY - 45 + dy2, 240, 90, 0);
        }

        // The narrow and 320-wide layouts reveal text progressively. The default layout draws page
        // textPage and records in morePages whether another page follows.
        if (screenWidth <= 176) {
            textRenderer.drawTextReveal(g, dialogText, centerX - 70, centerY + 50, 140, 40, 6);
        } else if (screenWidth == 320) {
            textRenderer.drawTextReveal(g, dialogText, centerX - 130, centerY + 40, 250, 50, 6);
        } else {
            g.setColor(255, 255, 255);
            morePages = textRenderer.drawPage(g, dialogText, centerX - 102, centerY - 27 + dy2, 204, 54, textPage);
        }
    }

    public void paintBars(Graphics g) {
        // The item pass runs only when the first item offset is set, and it always handles exactly
        // two items.
        if (attackOrder[0] != -1) {
            for (int i = 0; i < 2; ++i) {
                // Once a pickup sets actionState to 1, it climbs by one every 10 ticks and stops
                // at 8.
                if (tick2 % 10 == 0 && sprites[linkedIndex[i]].actionState > 0
                        && sprites[linkedIndex[i]].actionState < 8) {
                    ++sprites[linkedIndex[i]].actionState;
                }
                // Level x is turned into screen x by anchoring on the player. For example, screenX
                // 60, offset 200 and relX 150 give 60 + 200 - 150 = 110.
                int x3 = sprites[0].screenX + attackOrder[i] - sprites[0].relX;
                int y3 = baseY2 + moveOrder[i];
                if (dropTable[i] <= 1) {
                    this.drawImageAligned(g, gameState.obj35Frames[dropTable[i]], x3, y3, 0, 2);
                } else {
                    this.drawImageAligned(g, gameState.obj35Frames[dropTable[i]], x3, y3, 0, 3);
                }

                // An item can be taken only while its linked counter has not started.
                if (sprites[linkedIndex[i]].actionState <= 0) {
                    boolean cf = false;
                    // For character type 0, hero type 8 must be left of the item and hero type 9
                    // more than 10 px right of it. Character type 7 uses hero types 6 and 7 the
                    // same way, and delayTimer must be 0 in every case.
                    if (sprites[0].characterType == 0) {
                        if (delayTimer == 0 && getHeroType() == 8 && sprites[0].screenX < x3) {
                            cf = true;
                        } else if (delayTimer == 0 && getHeroType() == 9 && sprites[0].screenX > x3 + 10) {
                            cf = true;
                        }
                    } else if (sprites[0].characterType == 7) {
                        if (delayTimer == 0 && getHeroType() == 6 && sprites[0].screenX < x3) {
                            cf = true;
                        } else if (delayTimer == 0 && getHeroType() == 7 && sprites[0].screenX > x3 + 10) {
                            cf = true;
                        }
                    }
                    // The item's box is 10 by 20 px from its draw point. On overlap, the counter
                    // starts, the item moves to its next frame and the linked actor flag becomes
                    // 2, so the pickup happens only once.
                    if (cf && DataUtil.rectsOverlap(getPartCoord(0, 0), getPartCoord(1, 0), getPartCoord(2, 0), getPartCoord(3, 0), x3, y3, x3 + 10, y3 + 20)) {
                        sprites[linkedIndex[i]].actionState = 1;
                        ++dropTable[i];
                        actorFlags[linkedIndex[i]] = 2;
                    }
                }
            }
        }

        // Bar pass: bar 0 uses end points 0 and 1, and bar 1 uses end points 2 and 3.
        for (int i = 0; i < 2; ++i) {
            if (barLengths[i] != -1) {
                // indices of the bar's two end points
                int first;
                int last;
                if (i == 0) {
                    first = i;
                    last = i + 1;
                } else {
                    first = 2;
                    last = 3;
                }

                // End points convert like items but in 20 px cells. For example, barX 3, screenX
                // 60 and relX 40 give 60 + 60 - 40 = 80.
                int leftX = sprites[0].screenX + barX[first] * 20 - sprites[0].relX;
                int leftY = baseY2 + barY[first] * 20;
                int rightX = sprites[0].screenX + barX[last] * 20 - sprites[0].relX;
                int rightY = baseY2 + barY[last] * 20;
                // Frames 1, 2 and 3 are the left end, centre and right end. Active bars swap to
                // frames 4, 5 and 6 on even player frames, so they blink every other frame.
                int a1 = 1;
                int a2 = 2;
                int a3 = 3;
                if (barFlags[i] > 0 && sprites[0].frameIndex % 2 == 0) {
                    a1 = 4;
                    a2 = 5;
                    a3 = 6;
                }
                //left side
                this.drawImageAligned(g, gameState.obj12Frames[a1], leftX, leftY, 0, 2);
                //right side
                this.drawImageAligned(g, gameState.obj12Frames[a3], rightX, rightY, 0, 2);
                // a3 is reused as the loop counter after the right end has been drawn. Centre
                // tiles sit at leftX + 20, leftX + 40 and so on, up to leftX + 20 * barLengths.
                for (a3 = 1; a3 < barLengths[i] + 1; ++a3) {
                    //center
                    this.drawImageAligned(g, gameState.obj12Frames[a2], leftX + a3 * 20, leftY, 0, 2);
                }
                int markX;
                if (barFlags[i] > 0) {
                    // For these hero-type and delay combinations, a single mark is drawn over the
                    // player instead of the end marks.
                    if ((delayTimer == 14 && getHeroType() != 4 && getHeroType() != 5 && getHeroType() < 4)
                            || (sprites[0].characterType == 6 && getHeroType() >= 22 && getHeroType() <= 25)) {
                        // The mark sits 6 px ahead of the player in its facing direction and 50 px
                        // above screenY, drawn with anchor 4.
                        markX = sprites[0].screenX + 6 * sprites[0].facing;
                        this.drawImageAligned(g, gameState.obj12Frames[0], markX, sprites[0].screenY - 50, 1, 4);
                    } else if (i == 0) {
                        if (barMarks[0] == 1) {
                            this.drawImageAligned(g, gameState.obj12Frames[0], leftX, leftY + 8, 0, 2);
                        }

                        if (barMarks[1] == 1) {
                            this.drawImageAligned(g, gameState.obj12Frames[0], rightX, rightY + 8, 0, 2);
                        }

                    } else {
                        if (barMarks[2] == 1) {
                            this.drawImageAligned(g, gameState.obj12Frames[0], leftX, leftY + 8, 0, 2);
                        }

                        if (barMarks[3] == 1) {
                            this.drawImageAligned(g, gameState.obj12Frames[0], rightX, rightY + 8, 0, 2);
                        }
                    }
                }
            }
        }

    }

    public void paintSprites(final Graphics g) {
        //paints so that first index goes on top and the other goes to the bottom
        for (int i = sprites.length - 1; i >= 0; --i) {
            // moveId 10 sprites with flags 1, 2 or 3 are drawn by the playerState helpers or
            // skipped, never by the frame drawing below.
            if (sprites[i].moveId == 10) {
                if (actorFlags[i] == 1) {
                    // After more than 2 ticks past knockoutTick, onKey is called with the sprite index
                    // every tick while the flag stays at 1.
                    gameState.drawItemIcon(g, i, tick2 - knockoutTick);
                    if (knockoutTick + 2 < tick2) {
                        onKey(i);
                    }
                    continue;
                } else if (actorFlags[i] == 2) {
                    gameState.drawHitTarget(g, i, tick2 - sprites[i].timeout);
                    continue;
                } else if (actorFlags[i] == 3) {
                    continue;
                }
            } else if (actorFlags[i] == 1 && tick2 % 6 < 3) {
                // A flag-1 sprite is hidden whenever tick2 % 6 is below 3, so it shows for 3 of
                // every 6 ticks. More than 10 ticks after knockoutTick, the flag moves to 2 and the
                // stage reacts.
                if (knockoutTick + 10 < tick2) {
                    actorFlags[i] = 2;

                    if (i == 0) {
                        if (animTimer == 8) {
                            setState(25);
                        } else {
                            setState(9);
                        }
                        // Player timeout ends here, so the stage checks below apply only to other
                        // sprites.
                        continue;
                    } else if (i == 1) {
                        if (stage == 26 || stage == 27) {
                            setState(7);
                            // The return skips all sprites with lower indices, including the
                            // player, for this frame.
                            return;
                        } else if (stage == 29) {
                            bossHp = 0;
                            bossMaxHp = 1;
                            setState(7);
                            return;
                        }
                    }

                    // In stage 30 a finished enemy either ends the stage once the score passes 47,
                    // or restarts the wave when isStageComplete(1) holds.
                    if (stage == 30) {
                        if (currentScore > 47 && animTimer != 8) {
                            setState(7);
                            return;
                        } else if (isStageComplete(1)) {
                            if (currentScore % 8 != 0) {
                                // Rounds the score up to the next multiple of 8: for example, 19
                                // becomes 24, while 24 is left as it is. The limit is then checked
                                // again.
                                do {
                                    currentScore++;
                                } while (currentScore % 8 != 0);
                                if (currentScore > 47 && animTimer != 8) {
                                    setState(7);
                                    return;
                                }
                            }
                            // Flashes the whole screen white for the frame in which the wave
                            // restarts.
                            g.setColor(255, 255, 255);
                            g.fillRect(0, 0, screenWidth, screenHeight);

                            gameState.showBonus = true;
                            bossMaxHp += 30;
                            if (bossMaxHp > 59) {
                                bossMaxHp %= 60;
                                bossHp++;
                            }
                            initEnemies(i);
                        }
                    }
                }
                continue;
            } else if (actorFlags[i] == 2) {
                // Flag-2 sprites are hidden, except moveIds 11 and 34, which fall through so that
                // their countdown below can finish.
                if (sprites[i].moveId != 11 && sprites[i].moveId != 34) {
                    if (sprites[i].moveId == 31 || sprites[i].moveId == 37) {
                        // In stage 31, sprite 1 makes the screen flash on even ticks while the
                        // score is a positive multiple of 10.
                        if (stage == 31 && currentScore > 0 && currentScore % 10 == 0 && i == 1) {
                            if (tick2 % 2 == 0) {
                                g.setColor(255, 255, 255);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }
                        }
                    }
                    continue;
                }
            }
            // draw the sprite only when it is near the visible area
            if (sprites[i].screenX >= -30 && sprites[i].screenX - 30 <= screenWidth) {
                int moveId = 0;
                powerLevel = 0;
                // For moveIds below 8, actionState selects the frame set. Non-player sprites get a
                // shadow when scanPath returns 0, 2 or 8.
                if (sprites[i].moveId < 8) {
                    moveId = sprites[i].actionState;
                    if (i != 0) {
                        switch (scanPath(i, 0, 0)) {
                            case 0:
                            case 2:
                            case 8:
                                this.drawImageClipped(g, gameState.shadowImage, sprites[i].screenX, sprites[i].screenY, 34, 6, 0, 0, 4, 4);
                                break;
                        }
                    }
                    // player sprite
                    if (i == 0) {
                        // onTick runs only in these move and frame combinations for character
                        // types 7 and 6. Other character types get one conditional call followed
                        // by one unconditional call.
                        if (sprites[i].characterType == 7) {
                            if (moveId != 4 && moveId != 5 && moveId != 12 && moveId != 13 && moveId != 14 && moveId != 15) {
                                if ((moveId == 24 || moveId == 25) && sprites[i].characterType == 7 && (sprites[0].frameIndex <= 3 || (sprites[0].frameIndex >= 14 && sprites[0].frameIndex <= 18))) {
                                    gameState.onTick(g);
                                }
                            } else {
                                gameState.onTick(g);
                            }
                        } else if (sprites[i].characterType == 6) {
                            if (moveId == 4 || moveId == 5) {
                                gameState.onTick(g);
                            }
                        } else {
                            if (delayTimer == 0 && (moveId == 4 || moveId == 5 || moveId == 14 || moveId == 15)) {
                                gameState.onTick(g);
                            } else if (delayTimer == 23 && (sprites[i].frameIndex <= 3 || (sprites[i].frameIndex >= 14 && sprites[i].frameIndex <= 18))) {
                                gameState.onTick(g);
                            }
                            gameState.onTick(g);
                        }
                    }
                } else if (sprites[i].moveId == 34 || sprites[i].moveId == 11 || sprites[i].moveId == 31 || sprites[i].moveId == 37) {
                    moveId = sprites[i].actionState;

                    // For moveIds 31 and 37, an airborne sprite is nudged 2 px against its facing,
                    // so facing 1 gives -2. With delayTimer 21 this happens only at player frame
                    // 2, and clearing airborne there limits it to a single nudge.
                    if (sprites[i].moveId == 31 || sprites[i].moveId == 37) {
                        if (sprites[i].airborne) {
                            if (delayTimer == 21) {
                                if (sprites[0].frameIndex == 2) {
                                    powerLevel = 2 * sprites[i].facing * -1;
                                    sprites[i].airborne = false;
                                }
                            } else {
                                if (sprites[0].frameIndex == 1) {
                                    powerLevel = 2 * sprites[i].facing * -1;
                                }
                            }
                        }
                    }
                }

                // palette gives the number of parts in the current frame. Each part's image index
                // comes from frames, with its x offset from frameData and its y offset from
                // frameMasks.
                for (int j = 0; j < sprites[i].frames[moveId].palette[sprites[i].frameIndex]; ++j) {
                    this.drawImageClipped(g, sprites[i].frames[moveId].images[sprites[i].frames[moveId].frames[sprites[i].frameIndex][j]], powerLevel + sprites[i].screenX + sprites[i].frames[moveId].frameData[sprites[i].frameIndex][j], sprites[i].screenY + sprites[i].frames[moveId].frameMasks[sprites[i].frameIndex][j], sprites[i].frames[moveId].images[sprites[i].frames[moveId].frames[sprites[i].frameIndex][j]].getWidth(), sprites[i].frames[moveId].images[sprites[i].frames[moveId].frames[sprites[i].frameIndex][j]].getHeight(), 0, 0, 0, 2);
                }

                if (i > 0) {
                    if (sprites[i].moveId < 8 && actorFlags[i] == 0) {
                        // The health width is scaled to 24 px. For example, health 5 of
                        // maxHealth 10 gives (120 + 1) / 10 = 12 px.
                        int hp = (sprites[i].health * 24 + 1) / sprites[i].maxHealth;
                        g.setColor(255, 0, 0);
                        //enemy health
                        g.fillRect(sprites[i].screenX - 12, sprites[i].screenY + sprites[i].frames[moveId].yOffsets[sprites[i].frameIndex] - 4, hp, 2);
                        // Stages 30 to 32 pick the background by stance: 15 for stance 1, 16 for
                        // stance 2, otherwise 17.
                        int healthBg = 17;
                        if (stage != 30 && stage != 31 && stage != 32) {
                            healthBg = chapter + 14;
                        } else if (sprites[i].stance == 1) {
                            healthBg = 15;
                        } else if (sprites[i].stance == 2) {
                            healthBg = 16;
                        }
                        //enemy health bg
                        drawImageAligned(g, hud.hudImages[healthBg], sprites[i].screenX - 12, sprites[i].screenY + sprites[i].frames[moveId].yOffsets[sprites[i].frameIndex] - 4, 1, 2);

                        // A negative kind means no icon. Otherwise the icon bobs by 0 to 2 px with
                        // tick2 % 3.
                        int kind = getUnitKind(i);
                        if (kind > -1) {
                            drawImageAligned(g, gameState.faceFrames[kind], sprites[i].screenX, sprites[i].screenY + sprites[i].frames[moveId].yOffsets[sprites[i].frameIndex] - 7 + tick2 % 3, 1, 4);
                        }
                    }
                }

                if (sprites[i].moveId >= 8 && sprites[i].moveId != 31 && sprites[i].moveId != 37) {
                    // Once started, moveId 11 counts actionState up to 4 and moveId 34 counts it
                    // up to 8, one step per drawn frame. Each then sets flag 2.
                    if (sprites[i].moveId == 11 && sprites[i].actionState > 0) {
                        if (sprites[i].actionState < 4) {
                            ++sprites[i].actionState;
                        } else {
                            actorFlags[i] = 2;
                        }
                    } else if (sprites[i].moveId == 34 && sprites[i].actionState > 0) {
                        if (sprites[i].actionState < 8) {
                            ++sprites[i].actionState;
                        } else {
                            actorFlags[i] = 2;
                        }
                    }
                } else {
                    // All other sprites advance their own animation unless achieved is set.
                    if (!achieved) {
                        sprites[i].updateFrame(i);
                    }
                }
            }
        }
    }

    /**
     * Because the cases fall through, a sprite of kind N also matches the ranges of every later
     * kind. For example, kind 0 with actionState 8 returns true through case 1, and kind 4 with
     * actionState 23 through case 5. Kinds outside 0 to 5 always return false.
     */
    public boolean isInAttackFrame(int i) {
        // cases fall through into the checks of the following kinds
        switch (sprites[i].moveId) {
            case 0:
                if (sprites[i].actionState >= 22 && sprites[i].actionState <= 25) {
                    return true;
                }
            case 1:
                if ((sprites[i].actionState >= 6 && sprites[i].actionState <= 13)
                        || (sprites[i].actionState >= 16 && sprites[i].actionState <= 17)) {
                    return true;
                }
            case 2:
                if ((sprites[i].actionState >= 10 && sprites[i].actionState <= 17)
                        || (sprites[i].actionState >= 20 && sprites[i].actionState <= 21)) {
                    return true;
                }
            case 3:
                if ((sprites[i].actionState >= 6 && sprites[i].actionState <= 13)
                        || (sprites[i].actionState >= 16 && sprites[i].actionState <= 17)) {
                    return true;
                }
            case 4:
                if (sprites[i].actionState >= 8 && sprites[i].actionState <= 9) {
                    return true;
                }
            case 5:
                if ((sprites[i].actionState >= 22 && sprites[i].actionState <= 29)
                        || (sprites[i].actionState >= 32 && sprites[i].actionState <= 33)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void updateEnemyAi(int i) {
        int y;
        // No enemy decisions are made while the player's character type is 6 or the mode is 7.
        if (sprites[0].characterType == 6) {
            return;
        }
        if (mode == 7) {
            return;
        }
        int r;
        // Kind 5 enemies skip the decision while in an attack frame.
        if (sprites[i].moveId == 5) {
            if (isInAttackFrame(i)) {
                return;
            }
            sprites[i].pendingHit = -1;
            // The strict bounds admit only an equal screenY. On that row, a distance under 50
            // gives band 1, under 300 band 0, and anything farther band 2.
            if (sprites[i].screenY < sprites[0].screenY + 1 && sprites[i].screenY > sprites[0].screenY - 1) {
                if (DataUtil.abs(sprites[i].relX - sprites[0].relX) < 300) {
                    if (DataUtil.abs(sprites[i].relX - sprites[0].relX) < 50) {
                        y = 0;
                        r = DataUtil.randomRange(1, 11);
                        if (y < r) {
                            sprites[i].pendingHit = 1;
                        } else {
                            sprites[i].pendingHit = 1;
                        }
                    } else {
                        sprites[i].pendingHit = 0;
                    }
                } else {
                    sprites[i].pendingHit = 2;
                }
                if (sprites[i].pendingHit > -1) {
                    applyAction(sprites[i].pendingHit, i);
                }
            } else {
                // Off the player's row the band is 2, and pendingHit stays -1, which later blocks
                // the pendingHit-based choices in applyAction.
                applyAction(2, i);
            }
        } else {
            if (isInAttackFrame(i)) {
                return;
            }
            sprites[i].pendingHit = -1;
            if (sprites[i].screenY == sprites[0].screenY) {
                // Other kinds act only on the same row within pushback. Closer than moveFlags, a
                // random roll picks band 2 or 0; between the two distances the band is 0.
                if (DataUtil.abs(sprites[i].relX - sprites[0].relX) < sprites[i].pushback) {
                    if (DataUtil.abs(sprites[i].relX - sprites[0].relX) < sprites[i].moveFlags) {
                        y = 0;
                        r = DataUtil.randomRange(1, 11);
                        if (y < r) {
                            sprites[i].pendingHit = 2;
                        } else {
                            sprites[i].pendingHit = 0;
                        }
                    } else {
                        sprites[i].pendingHit = 0;
                    }
                }
                if (sprites[i].pendingHit > -1) {
                    applyAction(sprites[i].pendingHit, i);
                }
            }
        }
    }

    public void applyAction(int band, int i) {
        // The player never receives an AI action.
        if (i == 0) {
            return;
        }
        // y is the roll, compared against cumulative thresholds: the first column whose value
        // exceeds y wins. For example, with a row starting 20, 50, a roll of 35 gives 1. If no
        // column exceeds the roll, r stays -1 and nothing is queued.
        int y = DataUtil.randomRange(0, 101);
        int r = -1;
        if (sprites[i].moveId == 5) {
            // Kind 5 reads six columns from row 0 of BOSS_ACTION_CHANCE.
            if (Constants.BOSS_ACTION_CHANCE[0][band][0] > y) {
                r = 0;
            } else if (Constants.BOSS_ACTION_CHANCE[0][band][1] > y) {
                r = 1;
            } else if (Constants.BOSS_ACTION_CHANCE[0][band][2] > y) {
                r = 2;
            } else if (Constants.BOSS_ACTION_CHANCE[0][band][3] > y) {
                r = 3;
            } else if (Constants.BOSS_ACTION_CHANCE[0][band][4] > y) {
                r = 4;
            } else if (Constants.BOSS_ACTION_CHANCE[0][band][5] > y) {
                r = 5;
            }
        } else if (stage == 29) {
            r = 0;
        } else if (Constants.ENEMY_ACTION_CHANCE[sprites[i].moveId][band][0] > y) {
            r = 0;
        } else if (Constants.ENEMY_ACTION_CHANCE[sprites[i].moveId][band][1] > y) {
            r = 1;
            // Choice 1 also turns the enemy toward the player by screenX.
            if (sprites[0].screenX < sprites[i].screenX) {
                sprites[i].facing = -1;
            } else {
                sprites[i].facing = 1;
            }
        } else if (Constants.ENEMY_ACTION_CHANCE[sprites[i].moveId][band][2] > y) {
            r = 2;
        } else if (Constants.ENEMY_ACTION_CHANCE[sprites[i].moveId][band][3] > y) {
            r = 3;
        }

        // Each choice queues a pair of actions. Choices 2, 4 and 5 queue only when pendingAction
        // is -99, except that kind 5 always queues on choice 2.
        switch (r) {
            case 0:
                if (sprites[i].moveId == 1) {
                    sprites[i].setPendingAction(0, 1);
                } else if (sprites[i].moveId == 2) {
                    sprites[i].setPendingAction(0, 1);
                } else if (sprites[i].moveId == 3) {
                    sprites[i].setPendingAction(0, 1);
                } else if (sprites[i].moveId == 4) {
                    sprites[i].setPendingAction(0, 1);
                } else if (sprites[i].moveId == 5) {
                    sprites[i].setPendingAction(0, 1);
                }
                break;
            case 1:
                if (sprites[i].moveId == 1) {
                    sprites[i].setPendingAction(2, 3);
                } else if (sprites[i].moveId == 2) {
                    sprites[i].setPendingAction(2, 3);
                } else if (sprites[i].moveId == 3) {
                    sprites[i].setPendingAction(2, 3);
                } else if (sprites[i].moveId == 4) {
                    sprites[i].setPendingAction(2, 3);
                } else if (sprites[i].moveId == 5) {
                    sprites[i].setPendingAction(2, 3);
                }
                break;
            case 2:
                // Choice 2 turns the enemy toward the player by relX before queueing.
                if (sprites[0].relX > sprites[i].relX) {
                    sprites[i].facing = 1;
                } else {
                    sprites[i].facing = -1;
                }
                if (sprites[i].moveId == 1) {
                    if (sprites[i].pendingAction == -99) {
                        sprites[i].setPendingAction(4, 5);
                    }
                } else if (sprites[i].moveId == 2) {
                    if (sprites[i].pendingAction == -99) {
                        sprites[i].setPendingAction(4, 5);
                    }
                } else if (sprites[i].moveId == 3) {
                    if (sprites[i].pendingAction == -99) {
                        sprites[i].setPendingAction(4, 5);
                    }
                } else if (sprites[i].moveId == 4) {
                    if (sprites[i].pendingAction == -99) {
                        sprites[i].setPendingAction(4, 5);
                    }
                } else if (sprites[i].moveId == 5) {
                    sprites[i].setPendingAction(4, 5);
                }
                break;
            case 3:
                // Kinds 1 to 3 ignore choice 3. Kind 5 needs pendingHit 1, or pendingHit 0 with
                // ballState not 1, and stage 26 then gives a different pair.
                if (sprites[i].moveId == 1 || sprites[i].moveId == 2 || sprites[i].moveId == 3) {
                    break;
                }
                if (sprites[i].moveId == 4) {
                    sprites[i].setPendingAction(4, 5);
                } else if (sprites[i].moveId == 5) {
                    if (sprites[i].pendingHit == 1) {
                        sprites[i].setPendingAction(16, 17);
                    } else if (sprites[i].pendingHit == 0 && gameState.ballState != 1) {
                        if (stage == 26) {
                            sprites[i].setPendingAction(20, 21);
                        } else {
                            sprites[i].setPendingAction(16, 17);
                        }
                    }
                }
                break;
            case 4:
                // Choice 4 applies only to kind 5.
                if (sprites[i].moveId == 5 && sprites[i].pendingAction == -99) {
                    sprites[i].setPendingAction(14, 15);
                }
                break;
            case 5:
                // Choice 5 applies only to kind 5. It queues (0, 1) instead of (10, 11) while
                // ballState is 1.
                if (sprites[i].moveId == 5) {
                    if (sprites[0].relX > sprites[i].relX) {
                        sprites[i].facing = 1;
                    } else {
                        sprites[i].facing = -1;
                    }
                    if (sprites[i].pendingAction == -99) {
                        if (gameState.ballState != 1) {
                            sprites[i].setPendingAction(10, 11);
                        } else {
                            sprites[i].setPendingAction(0, 1);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Clears the overlap marker on every sprite and sets the flags that pauseGame owns.
     */
    public void pauseGame() {
        for (int i = 0; i < sprites.length; ++i) {
            sprites[i].airborne = false;
        }
        armed = false;
        hasSave = true;
        gameState.comboLocked = true;
    }

    /**
     * The player's marker is cleared first, so after a blocked or empty check it reads false. Only
     * the delayTimer values 0, 19, 21, 22, 23 and 24 allow checking.
     */
    public void checkHits() {
        sprites[0].airborne = false;
        if (delayTimer != 0 && delayTimer != 19 && delayTimer != 21 && delayTimer != 22 && delayTimer != 23 && delayTimer != 24) {
            return;
        }

        // Every enemy is tested in index order, and each one that overlaps calls triggerAttack, so
        // several collisions can resolve in one call.
        for (int y = 1; y < sprites.length; ++y) {
            sprites[y].airborne = false;

            // Kinds 8, 9, 11 and 34, inactive sprites, and kinds 31 or 37 in actionState 5 or 6
            // are never hit.
            if (sprites[y].moveId == 8 || sprites[y].moveId == 9 || sprites[y].moveId == 11 || sprites[y].moveId == 34 || isInactive(y)) {
                continue;
            }
            if ((sprites[y].moveId == 37 || sprites[y].moveId == 31) && sprites[y].actionState >= 5 && sprites[y].actionState <= 6) {
                continue;
            }

            // moveId 10 sprites are tested only when their screenY is exactly 4 below the
            // player's.
            if (sprites[y].moveId != 10 || sprites[0].screenY + 4 == sprites[y].screenY) {
                if (sprites[y].moveId < 8 && sprites[0].screenY != sprites[y].screenY && getHeroType() < 16 && getHeroType() > 19) {
                    continue;
                }
                // With hero types 8 to 15, enemies of kinds below 8 must share the player's row.
                if (sprites[y].moveId < 8 && sprites[0].screenY != sprites[y].screenY && getHeroType() >= 8 && getHeroType() <= 15) {
                    continue;
                }
                // Compares the player's part box against the enemy's part box. Both get the
                // overlap marker, and comboLocked is set before the collision resolves.
                if (DataUtil.rectsOverlap(getPartCoord(0, 0), getPartCoord(1, 0), getPartCoord(2, 0), getPartCoord(3, 0), getPartCoord(0, y), getPartCoord(1, y), getPartCoord(2, y), getPartCoord(3, y))) {
                    sprites[0].airborne = true;
                    sprites[y].airborne = true;
                    gameState.comboLocked = true;
                    triggerAttack(y);
                }
            }
        }
    }

    /**
     * Single-enemy test: it needs an allowed delayTimer, player flag 0, and a player that is not
     * in an attack frame.
     */
    public void checkHitWith(int y) {
        sprites[0].airborne = false;
        sprites[y].airborne = false;
        if (delayTimer != 0 && delayTimer != 19 && delayTimer != 23) {
            return;
        }
        if (actorFlags[0] != 0) {
            return;
        }
        if (isInAttackFrame(0)) {
            return;
        }
        if (sprites[y].moveId == 10 && sprites[0].screenY + 4 != sprites[y].screenY) {
            return;
        }
        if (sprites[y].moveId < 8 && sprites[0].screenY != sprites[y].screenY && getHeroType() < 16 && getHeroType() > 19) {
            return;
        }
        if (sprites[y].moveId < 8 && sprites[0].screenY != sprites[y].screenY && getHeroType() >= 8 && getHeroType() <= 15) {
            return;
        }
        // Unlike checkHits, the player side uses the first box of its frame-0 set rather than
        // getPartCoord, and comboLocked is left unchanged.
        if (DataUtil.rectsOverlap(sprites[0].screenX + sprites[0].frames[0].xOffsets[0], sprites[0].screenY + sprites[0].frames[0].yOffsets[0], sprites[0].screenX + sprites[0].frames[0].widths[0], sprites[0].screenY + sprites[0].frames[0].heights[0], getPartCoord(0, y), getPartCoord(1, y), getPartCoord(2, y), getPartCoord(3, y))) {
            sprites[0].airborne = true;
            sprites[y].airborne = true;
            triggerAttack(y);
        }
    }

    public void triggerAttack(int y) {
        // The player's entry is looked up as kind 0 with the hero type as its state, the enemy's
        // by its moveId and actionState. Both results go to resolveCollision with the enemy index.
        int attackIdx1 = checkAction(0, getHeroType(), y);
        int attackIdx2 = checkAction(sprites[y].moveId, sprites[y].actionState, y);
        resolveCollision(attackIdx1, attackIdx2, y);
    }

    int stateFlag = 1;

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
     * sprite's health is positive, and otherwise nothing changes, lastAction included.
     */
    public void setActorState(int actorId, int stateId) {
        if (gameState.comboActive)
            stateId = 3;
        if (sprites[actorId].health > 0) {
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
            // it, self is flagged in actorFlags and tick2 is latched into knockoutTick; the other side
            // only clears both airborne flags.
            if (sprites[0].facing == 1) {
                if (sprites[0].screenX < sprites[self].screenX) {
                    actorFlags[self] = 1;
                    knockoutTick = tick2;
                } else {
                    sprites[0].airborne = false;
                    sprites[self].airborne = false;
                }
            } else if (sprites[0].screenX > sprites[self].screenX) {
                actorFlags[self] = 1;
                knockoutTick = tick2;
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
        DataInputStream dis = null;
        int[][] ret = null;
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
            closeQuietly(dis);
        }
        return ret;
    }

    /**
     * Same layout as one row of loadIntMatrix: a count followed by that many ints. Returns null if
     * the count can't be read, or a partly filled array if a later read fails.
     */
    public int[] loadIntArray(String filename) {
        String path = filename;
        DataInputStream dis = null;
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
            closeQuietly(dis);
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
                byte n[] = null;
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
            closeQuietly(dis);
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
        Image[] srcImg = null;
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
                    dis.readFully(data03);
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
            closeQuietly(dis);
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
        sprite.type = 1;
        sprite.frames = new int[sprite.type][];
        sprite.frameData = new byte[sprite.type][];
        sprite.frameMasks = new byte[sprite.type][];
        sprite.indices = new int[sprite.type];
        sprite.palette = new byte[sprite.type];
        for (int i = 0; i < sprite.type; i++) {
            sprite.indices[i] = 0;
            sprite.palette[i] = 1;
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
        speakerImage = null;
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
        enemyFrames = null;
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
        menuIcons = loadImageArray("/" + basePath + "/ui/main/main_icon_", 7, menuIcons);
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
        menuIcons = null;
        faceImages = null;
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
                mapCells = null;
                tileMap = null;
                mapHeights = null;
                decorList = null;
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
  public void handleGameplayKey(int i)
  {
    // Any positive mode, including the 6 and 7 set by '*' and '#', blocks every key here, even
    // pause and -6.
    if(mode > 0)
      return;
    switch(i)
    {
    case 50: // '2'
    case 141:
      // In this state the key only resets baseAnim from 146 to 141 and returns. No move is
      // started.
      if(sprites[0].characterType == 0 && delayTimer == 20 || sprites[0].characterType == 6 && getHeroType() == 30)
      {
        if(baseAnim == 146)
          baseAnim = 141;
        return;
      }
      if(sprites[0].characterType == 6)
      {
        // The reach is multiplied by facing, so the probes look ahead on whichever side the hero
        // faces.
        int s_reach=3;
        if((getHeroType()==12||getHeroType()==13) && sprites[0].frameIndex==2)
        {
          moveHero(14, 15);
          break;
        }
        // The probes run from the highest offset down: free space at -12, free space at -8, tile 8
        // at -8, tile 8 at -4, free space at -4, then standing on tile 2 with tile 8 ahead at -12.
        // The first match wins.
        if(getHeroType()<=1)
        {
          if(isSpaceFree(s_reach*sprites[0].facing, -12))
          {
            moveHero(12, 13);
            getTileZ(0, 4*sprites[0].facing, -12);
            break;
          }
          if(isSpaceFree(s_reach*sprites[0].facing, -8))
          {
            // If the sprite picked by the hero's comboCount is in moveId 8 or 9 with actionState
            // 1, the key is dropped. This uses return, so none of the later probes run.
            if((sprites[sprites[0].comboCount].moveId == 8 || sprites[sprites[0].comboCount].moveId == 9) &&
               sprites[sprites[0].comboCount].actionState == 1)
              return;
            moveHero(18, 19);
            break;
          }
          if(sampleTile( 0, s_reach*sprites[0].facing, -8) == 8 && !isCellBlocked( 4*sprites[0].facing, -9))
          {
            moveHero(18, 19);
            break;
          }
          if(sampleTile( 0, s_reach*sprites[0].facing, -4) == 8 && !isCellBlocked( 4*sprites[0].facing, -5))
          {
            moveHero(16, 17);
            break;
          }
          if(isSpaceFree(s_reach*sprites[0].facing, -4))
          {
            if((sprites[sprites[0].comboCount].moveId == 8 || sprites[sprites[0].comboCount].moveId == 9) &&
               sprites[sprites[0].comboCount].actionState == 1)
              return;
            moveHero(16, 17);
            break;
          }
          if(sampleTile(0, 0, -12) == 2 && sampleTile( 0, 4*sprites[0].facing, -12) == 8 && !isCellBlocked( 4*sprites[0].facing, -13))
          {
            moveHero(12, 13);
            break;
          }
          // This fallback runs only when delayTimer is 0. It first tries the tile from
          // getTileAt(0), then getTileAt(5), and otherwise plays the default move (6,7) and clears
          // currentKey.
          if(delayTimer == 0)
          {
            // 0xffff marks "no tile here"
            if(getTileAt( 0) != 0xffff)
            {
              // The column comes from getQuarter(relX) and reaches applyTileAction as j, where j
              // picks a position nudge. For example, a tile whose tileTypes entry is 4 becomes
              // applyTileAction(4, col).
              int col = getQuarter(sprites[0].relX);
              switch(tileTypes[getTileAt( 0)])
              {
              case 2: // '\002'
                applyTileAction( 2, col);
                break;

              case 4: // '\004'
                applyTileAction( 4, col);
                break;

              default:
                moveHero(6, 7);
                currentKey = KEY_NONE;
                break;
              }
            } else
            if(getTileAt( 5) != 0xffff)
            {
              // Tiles found through getTileAt(5) always pass the fixed column 7, which
              // applyTileAction turns into movePlayer(145, 2).
              if(tileTypes[getTileAt( 5)] == 2)
                applyTileAction( 2, 7);
              else
              {
                moveHero(6, 7);
                currentKey = KEY_NONE;
              }
            } else
            {
              moveHero(6, 7);
              currentKey = KEY_NONE;
            }
          }
        }
        break;
      }

      if(sprites[0].characterType == 7)
      {
        // Character type 7 reacts to this key only at hero types 8 and 9, and it disarms.
        if(getHeroType() == 8 || getHeroType() == 9)
        {
          setHeroCommand(16, 6, currentKey);
          armed = false;
        }
        break;
      }
      // Other character types repeat the type 6 ladder with different move pairs: (32,33), (44,45)
      // and (42,43). Climbing also adds a movePlayer correction based on getTileZ.
      int reach = 3;
      if(sprites[0].facing == 1)
        reach = 3;
      // At delayTimer 13, hero types 2 and 3 take move (34,35) before any probing happens.
      if(delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3))
      {
        moveHero(34, 35);
        break;
      }
      if(getHeroType() == 10 || getHeroType() == 11)
      {
        setHeroCommand(16, 6, currentKey);
        armed = false;
        break;
      }
      if(getHeroType() != 0 && getHeroType() != 1)
        break;
      if(isSpaceFree(reach*sprites[0].facing, -12))
      {
        moveHero(32, 33);
        // tz selects the nudge. Facing 1 with tz 1 gives movePlayer(145,2), and facing 1 with tz 2
        // gives (145,1). Facing the other way, tz 0, 3 and 2 give 142 by 4, 3 and 2. Any other tz
        // leaves the position unchanged.
        int tz = getTileZ( 0, 4*sprites[0].facing, -12);

        if(sprites[0].facing == 1)
        {
          if(tz == 1)
            movePlayer(145, 2);
          else
          if(tz == 2)
            movePlayer(145, 1);
        } else
        if(tz == 0)
          movePlayer(142, 4);
        else
        if(tz == 3)
          movePlayer(142, 3);
        else
        if(tz == 2)
          movePlayer(142, 2);
        break;
      }
      if(isSpaceFree(reach*sprites[0].facing, -8))
      {
        if((sprites[sprites[0].comboCount].moveId == 8 || sprites[sprites[0].comboCount].moveId == 9) &&
           sprites[sprites[0].comboCount].actionState == 1)
          return;
        moveHero(44, 45);
        break;
      }
      if(sampleTile( 0, reach*sprites[0].facing, -8) == 8 && !isCellBlocked( 4*sprites[0].facing, -9))
      {
        moveHero(44, 45);
        break;
      }
      if(sampleTile( 0, reach*sprites[0].facing, -4) == 8 && !isCellBlocked( 4*sprites[0].facing, -5))
      {
        moveHero(42, 43);
        break;
      }
      if(isSpaceFree(reach*sprites[0].facing, -4))
      {
        if((sprites[sprites[0].comboCount].moveId == 8 || sprites[sprites[0].comboCount].moveId == 9) &&
           sprites[sprites[0].comboCount].actionState == 1)
          return;
        moveHero(42, 43);
        break;
      } else
      if(sampleTile( 0, 0, -12) == 2 && sampleTile( 0, 4*sprites[0].facing, -12) == 8 && !isCellBlocked( 4*sprites[0].facing, -13))
      {
        moveHero(32, 33);
        // Unlike the first climb block, tz 1 on the non-1 facing side also nudges 142 by 1 here.
        int tz = getTileZ( 0, 4*sprites[0].facing, -12);

        if(sprites[0].facing == 1)
        {
          if(tz == 1)
            movePlayer(145, 2);
          else
          if(tz == 2)
            movePlayer(145, 1);
        } else
        if(tz == 0)
          movePlayer(142, 4);
        else
        if(tz == 3)
          movePlayer(142, 3);
        else
        if(tz == 2)
          movePlayer(142, 2);
        else
        if(tz == 1)
          movePlayer(142, 1);
        break;
      }
      if(delayTimer == 0)
        if(getTileAt( 0) == 0xffff)
        {
          if(getTileAt( 5) != 0xffff)
          {
            if(tileTypes[getTileAt( 5)] == 2)
              applyTileAction( 2, 7);
            else
            {
              moveHero(6, 7);
              currentKey = KEY_NONE;
            }
          } else
          {
            moveHero(6, 7);
            currentKey = KEY_NONE;
          }
        } else
        {
          int col = getQuarter(sprites[0].relX);
          // Same dispatch as the type 6 path: tile types 2 and 4 go to applyTileAction, and anything
          // else plays (6,7).
          switch(tileTypes[getTileAt( 0)])
          {
          case 2: // '\002'
            applyTileAction( 2, col);
            break;

          case 4: // '\004'
            applyTileAction( 4, col);
            break;

          default:
            moveHero(6, 7);
            currentKey = KEY_NONE;
            break;
          }
        }
      break;

    case 52: // '4'
    case 142:
      // delayTimer 20 and the 13-with-type-2/3 state swallow horizontal keys entirely.
      if(delayTimer == 20)
        return;
      if(delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3 ))
        return;
      if(sprites[0].characterType == 0 && getHeroType() == 20)
        return;
      // This is set before any branching, so it stays true even when the key ends up starting no
      // command.
      moved = true;
      if(sprites[0].characterType == 7 || sprites[0].characterType == 6)
      {
        // Hero types up to 5 turn to facing 4 and get command (3,5) when getKeyAction is -99 or
        // matchesKeyAction(4) holds. Hero type 1 reaches (5,5) only when that test fails but
        // getKeyAction returns 4.
        if(getHeroType() <= 5 && (getKeyAction() == -99 || matchesKeyAction(4)))
        {
          sprites[0].setFacing(4);
          setHeroCommand(3, 5, i);
        } else
        if(getHeroType() == 1 && getKeyAction() == 4)
          setHeroCommand(5, 5, currentKey);
        else
        if(sprites[0].characterType == 7 && getHeroType() == 8)
        {
          setHeroCommand(24, 6, currentKey);
          sprites[0].setPendingAction(24, 25);
        } else
        if(sprites[0].characterType == 7 && getHeroType() == 9)
        {
          if(sprites[0].characterType == 0)
            countsForCombo = true;
          itemIndex = 6;
          setHeroCommand(14, 6, currentKey);
        } else
        {
          currentKey = KEY_NONE;
        }
        break;
      }
      // Hero types 10 and 11 are handled mirror-wise by the '6' branch: here 11 picks item 6 with
      // command 14 and 10 gets 54; under '6' the roles swap.
      if(getHeroType() == 11)
      {
        if(sprites[0].characterType == 0)
          countsForCombo = true;
        itemIndex = 6;
        setHeroCommand(14, 6, currentKey);
        break;
      }
      if(getHeroType() == 10)
      {
        setHeroCommand(54, 6, currentKey);
        break;
      }
      if(getHeroType() <= 5 && (getKeyAction() == -99 || matchesKeyAction(4)))
      {
        sprites[0].setFacing(4);
        setHeroCommand(3, 5, i);
      } else
      if(getHeroType() == 1 && getKeyAction() == 4)
        setHeroCommand(5, 5, currentKey);
      else
      {
        if(sprites[0].characterType == 0 && getHeroType() == 20 || sprites[0].characterType == 6 && getHeroType() == 28)
        {
          sprites[0].setFacing(4);
          setHeroCommand(3, 5, currentKey);
          break;
        }
        currentKey = KEY_NONE;
      }
      break;
    case 53: // '5'
    case 148:
      if(sprites[0].characterType == 6 || delayTimer == 20)
        return;
      if(delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3 ))
        return;
      // The chain goes from hero types 0/1 to (8,9), then from mapAction 8/9 to (10,11) while
      // armed, then from mapAction 10/11 to (12,13). Each accepted step records the key and
      // sprites[0].lastInputTime.
      if(getHeroType() == 0 || getHeroType() == 1)
      {
        moveHero(8, 9);
        currentKey = i;
        sprites[0].lastInputTime = System.currentTimeMillis();
      } else
      if(armed && (getHeroType() == mapAction( 8) || getHeroType() == mapAction( 9) ))
      {
        sprites[0].setPendingAction(10, 11);
        currentKey = i;
        sprites[0].lastInputTime = System.currentTimeMillis();
        armed = false;
      } else
      if(getHeroType() == mapAction( 10) || getHeroType() == mapAction( 11) )
      {
        sprites[0].setPendingAction(12, 13);
        currentKey = i;
        sprites[0].lastInputTime = System.currentTimeMillis();
        armed = false;
      } else
      if(getHeroType() == 4 || getHeroType() == 5)
      {
        if(sprites[0].characterType == 0)
          countsForCombo = false;
        itemIndex = 5;
        moveHero(14, 15);

        currentKey = i;
        sprites[0].lastInputTime = System.currentTimeMillis();
      } else
      if(getHeroType() == 6 || getHeroType() == 7)
      {
        sprites[0].setPendingAction(50, 51);
        currentKey = i;
        sprites[0].lastInputTime = System.currentTimeMillis();
      } else
      {
        currentKey = KEY_NONE;
      }
      break;

    case 54: // '6'
    case 145:
      if(delayTimer == 20)
        return;
      if(delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3))
        return;
      if(sprites[0].characterType == 0 && getHeroType() == 21)
        return;
      moved = true;
      if(sprites[0].characterType == 7 || sprites[0].characterType == 6)
      {
        if(getHeroType() <= 5 && (getKeyAction() == -99 || matchesKeyAction(6)))
        {
          sprites[0].setFacing(6);
          setHeroCommand(2, 5, i);
        } else
        if(getHeroType() == 0 && getKeyAction() == 6)
          setHeroCommand(4, 5, currentKey);
        else
        if(sprites[0].characterType == 7 && getHeroType() == 9)
        {
          setHeroCommand(24, 6, currentKey);
        } else
        if(sprites[0].characterType == 7 && getHeroType() == 8)
        {
          if(sprites[0].characterType == 0)
            countsForCombo = true;
          itemIndex = 6;
          setHeroCommand(14, 6, currentKey);
        } else
        {
          currentKey = KEY_NONE;
        }
        break;
      }
      if(getHeroType() == 10)
      {
        if(sprites[0].characterType == 0)
          countsForCombo = true;
        itemIndex = 6;
        setHeroCommand(14, 6, currentKey);
        break;
      }
      if(getHeroType() == 11)
      {
        setHeroCommand(54, 6, currentKey);
        break;
      }
      // Same facing and command logic as '4', mirrored to facing 6 and commands (2,5) and (4,5).
      if(getHeroType() <= 5 && (getKeyAction() == -99 || matchesKeyAction(6)))
      {
        sprites[0].setFacing(6);
        setHeroCommand(2, 5, i);
      } else
      if(getHeroType() == 0 && getKeyAction() == 6)
        setHeroCommand(4, 5, currentKey);
      else
      {
        currentKey = KEY_NONE;
      }
      break;

    case 190:
      // All conditions must hold, and elapsed must be 0 or 3. Setting elapsed to 1 stops repeat
      // presses from calling writeData(4) again until elapsed returns to 0 or 3.
      if(getHeroType() <= 1 && delayTimer <= 0 && stage <= 27 && sprites[0].characterType <= 0)
        if(elapsed == 0 || elapsed == 3)
        {
          elapsed = 1;
          writeData( 4);
        }
      break;

    case -6:
      // Stages 28 and 29 and delayTimer 20 ignore this key. -7777 below runs the same reset and
      // setState(23) without any checks.
      if(delayTimer != 20 && stage != 29 && stage != 28)
      {
        gameState.releaseCutin();
        setState( 23);
      }
      break;

    case -7777:
      gameState.releaseCutin();
      setState( 23);
      break;

    case 48: // '0'
      if(cheatMode)
      {
        // Difficulty climbs by one up to 5. Pressing at 5 leaves it at 5, and only a value already
        // at 6 or above resets to 0. The stage is then reloaded with the new difficulty and the
        // HUD layers are redrawn.
        if(difficulty < 5)
          difficulty++;
        if(difficulty >= 6)
          difficulty = 0;
        loadUnitStats(0, 0, difficulty);
        hud.drawHudLayers(hud.dummyGraphics, hud.bufferGraphics, 1);
      }
      break;

    case 42: // '*'
      if(stage == 29)
        return;
      if(delayTimer == 20)
        return;
      if(delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3 ))
        return;
      // The key requires sprites[0].health above 1, and it only works for hero types 0 and
      // 1.
      if(sprites[0].health <= 1)
        return;
      if(getHeroType() != 0 && getHeroType() != 1)
        return;
      if(sprites[0].characterType != 7 && mode == 0)
      {
        // From character type 6, the key switches straight back to type 0 with move (6,7). It
        // skips the hook reset and cut-in, and does not set levelDone.
        if(sprites[0].characterType == 6)
        {
          if(stage == 28)
            return;
          // The old frames are released and collected before loadSprite, so both frame sets are
          // not held at once. mode 6 then blocks handleGameplayKey until mode returns to 0.
          sprites[0].frames = null;
          System.gc();
          mode = 6;
          loadSprite( stage, 8, 66);
          sprites[0].assignFrames(actors, 0, 0);
          moveHero(6, 7);
          sprites[0].characterType = 0;
          break;
        }
        // Stage 28 allows this switch only once textId is 123, and it then sets bossMaxHp to 30.
        if(stage == 28 && textId != 123)
          return;
        sprites[0].frames = null;
        System.gc();
        mode = 6;
        loadSprite( stage, 8, 66);
        sprites[0].assignFrames(actors, 0, 0);
        moveHero(0, 1);
        gameState.resetHook();
        gameState.loadCutin();
        levelDone = true;
        if(stage == 28)
          bossMaxHp = 30;
      }
      break;

    case 35: // '#'
      if(stage == 29 && textId == 34)
        return;
      if(delayTimer == 20)
        return;
      if(delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3))
        return;
      // This mirrors '*' with mode 7 and sprite set 77. It additionally requires chargeLeft above
      // 0, and from character type 7 it switches back to type 0.
      if(chargeLeft <= 0)
        return;
      if(getHeroType() != 0 && getHeroType() != 1)
        return;
      if(sprites[0].characterType != 6 && mode == 0)
      {
        if(sprites[0].characterType == 7)
        {
          sprites[0].frames = null;
          System.gc();
          mode = 7;
          loadSprite( stage, 8, 77);
          sprites[0].assignFrames(actors, 0, 0);
          moveHero(6, 7);
          sprites[0].characterType = 0;
          break;
        }
        sprites[0].frames = null;
        System.gc();
        mode = 7;
        loadSprite( stage, 8, 77);
        sprites[0].assignFrames(actors, 0, 0);
        moveHero(0, 1);
        gameState.resetHook();
        gameState.loadCutin();
        levelDone = true;
      }
      break;

    case 56: // '8'
    case 146:
      // Mirror of the '2' early-out: here baseAnim moves from 141 to 146.
      if(sprites[0].characterType == 0 && delayTimer == 20 || sprites[0].characterType == 6 && getHeroType() == 30)
      {
        if(baseAnim == 141)
          baseAnim = 146;
        return;
      }
      // Neither the type 6 nor the type 7 block ends with break, so control continues into the
      // checks below after their move.
      if(sprites[0].characterType == 6)
      {
        if(getHeroType() == 12 || getHeroType() == 13)
        {
          moveHero(8, 9);
          movePlayer(146, 8);
        }

      } else
      if(sprites[0].characterType == 7 && (getHeroType() == 8 || getHeroType() == 9))
      {
        setHeroCommand(30, 6, currentKey);
        armed = false;
      }
      if(sprites[0].characterType == 0 && delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3 ))
      {
        // Sets frame range 0 to 8, starts (26,27) and nudges 146 by 8. It then nudges 142 by 1
        // when facing is 1, or 145 by 2 otherwise.
        sprites[0].restoreFrames(0, 8);
        moveHero(26, 27);
        movePlayer(146, 8);
        if(sprites[0].facing == 1)
          movePlayer(142, 1);
        else
          movePlayer(145, 2);
        break;
      }
      if(sprites[0].characterType == 0 && (getHeroType() == 16 || getHeroType() == 17))
      {
        setHeroCommand(18, 6, currentKey);
        armed = false;
        break;
      }
      if(sprites[0].characterType == 7 && (getHeroType() == 16 || getHeroType() == 17))
      {
        setHeroCommand(18, 6, currentKey);
        armed = false;
        break;
      }
      if(sprites[0].characterType == 0 && (getHeroType() == 10 || getHeroType() == 11))
      {
        setHeroCommand(52, 6, currentKey);
        break;
      }
      // Unlike '2', there is no default: tile types outside 1, 3, 46, 13, 14 and 33 start nothing.
      // Type 46 is handled as 3.
      if(delayTimer == 0)
        if(getTileAt( 0) == 0xffff)
        {
          if(getTileAt( 5) != 0xffff && tileTypes[getTileAt( 5)] == 1)
            applyTileAction( 1, 7);
        } else
        {
          int col = getQuarter(sprites[0].relX);
          switch(tileTypes[getTileAt( 0)])
          {
          case 1: // '\001'
            applyTileAction( 1, col);
            break;

          case 3: // '\003'
          case 46: // '.'
            applyTileAction( 3, col);
            break;

          case 13: // '\r'
            applyTileAction( 13, col);
            break;

          case 14: // '\016'
            applyTileAction( 14, col);
            break;

          case 33: // '!'
            applyTileAction( 33, col);
            break;
          }
        }
      break;
    case -7:
      // Releases the controller and pauses. This is the only key here that sets paused.
      controller.release();
      paused = true;
      break;
    }
  }

  /**
   * Read-only version of applyTileAction's gate test. Example: the hero at barX[2], row barY[2]+4,
   * with barMarks[3] equal to -1, barFlags[1] equal to 0 and pendingHit 5, gives true. The same
   * case with pendingHit 4 gives false. Character type 7 always gives false.
   */
  public boolean canOpenGate()
  {
    if(sprites[0].characterType == 7)
      return false;
    int x = toCol(sprites[0].relX);
    int y = toRow(sprites[0].relY);
    if(x == barX[0] && y == barY[0] + 4)
    {
      if(barMarks[1] != -1)
        return false;
      if(barFlags[0] == 3 || gameState.pendingHit == 5)
        return true;
      else
        return false;
    }
    if(x == barX[1] && y == barY[1] + 4)
    {
      if(barMarks[0] != -1)
        return false;
      if(barFlags[0] == 3 || gameState.pendingHit == 5)
        return true;
      else
        return false;
    }
    if(x == barX[2] && y == barY[2] + 4)
    {
      if(barMarks[3] != -1)
        return false;
      if(barFlags[1] == 3 || gameState.pendingHit == 5)
        return true;
      else
        return false;
    }
    if(x == barX[3] && y == barY[3] + 4)
    {
      if(barMarks[2] != -1)
        return false;
      if(barFlags[1] == 3 || gameState.pendingHit == 5)
        return true;
      else
        return false;
    }
    return false;
  }

  /**
   * i is a tile type and j is a column from getQuarter, or 7. Each case checks its own
   * preconditions and may consume gameState.pendingHit.
   */
  public void applyTileAction(int i, int j)
  {
    // The early return needs both tests. For example, character type 6 with delayTimer 3 and hero
    // type 2 passes through, but character type 0 in the same state returns.
    if(delayTimer != 0 || getHeroType() >= 6)
      if(sprites[0].characterType == 0 || getHeroType() >= 6)
        return;
    switch(i)
    {
    case 2: // '\002'
    case 1: // '\001'
    {
      if(sprites[0].characterType == 0 && getHeroType() >= 8 && getHeroType() <= 19)
        return;
      if(sprites[0].characterType == 6 && getHeroType() > 5)
        return;
      if(sprites[0].characterType == 0)
      {
        moveHero(48, 48);
      } else
      if(sprites[0].characterType == 6)
      {
        moveHero(30, 30);
      }
      // The j nudges are: 1 gives 145 by 1, 3 gives 142 by 1, 0 gives 142 by 2, and 7 gives 145 by
      // 2. Any other j, such as 2, moves nothing.
      if(i == 1)
        baseAnim = 146;
      else
        baseAnim = 141;
      if(j == 1)
        movePlayer(145, 1);
      else
      if(j == 3)
        movePlayer(142, 1);
      else
      if(j == 0)
        movePlayer(142, 2);
      else
      if(j == 7)
        movePlayer(145, 2);
      break;
    }
    case 3: // '\003'
    {
      if(getHeroType() > 1)
        return;
      if(gameState.pendingHit != 4)
        return;
      int i2 = 0;
      // Only the last two sprites are scanned. The hero's first two part coordinates are widened
      // by 20 each before the overlap test, and the target must be in moveId 11.
      for(int k2 = sprites.length - 1; k2 > sprites.length - 3; k2--)
        if(DataUtil.rectsOverlap(getPartCoord( 0,  0) - 20, getPartCoord( 1,  0) + 20, getPartCoord( 2,  0), getPartCoord( 3,  0), getPartCoord( 0, k2), getPartCoord( 1, k2), getPartCoord( 2, k2), getPartCoord( 3, k2)) && sprites[k2].moveId == 11)
        {
          i2 = k2;
          break;
        }

      // i2 stays 0 when nothing overlaps, so the case ends. A target already past actionState 0 is
      // not retriggered.
      if(i2 <= 0 || sprites[i2].actionState != 0)
        break;
      // Triggers the target and consumes pendingHit, so the same hit cannot trigger it twice.
      sprites[i2].actionState = 1;
      gameState.pendingHit = 0;
      if(sprites[0].characterType == 0)
        moveHero(30, 31);
      else
        moveHero(0, 1);
      break;
    }

    case 4: // '\004'
    {
      if(sprites[0].characterType == 7)
        return;
      if(getHeroType() > 1)
        return;
      int x = toCol(sprites[0].relX);
      int y = toRow(sprites[0].relY);
      // A blocking mark cancels the action with move (6,7). Otherwise an open pair only sets
      // facing: 1 for cells 0 and 2, -1 for cells 1 and 3. A closed pair needs pendingHit 5, which
      // opens it and is consumed.
      if(x == barX[0] && y == barY[0] + 4)
      {
        if(barMarks[1] != -1)
        {
          moveHero(6, 7);
          currentKey = KEY_NONE;
          return;
        }
        if(barFlags[0] == 3)
        {
          sprites[0].facing = 1;
        } else
        {
          if(gameState.pendingHit != 5)
            return;
          // Since cells 0 and 1 share barFlags[0], opening here also lets the hero pass later from
          // cell 1 without another pendingHit.
          barFlags[0] = 3;
          sprites[0].facing = 1;
          gameState.pendingHit = 0;
        }
      } else
      if(x == barX[1] && y == barY[1] + 4)
      {
        if(barMarks[0] != -1)
        {
          moveHero(6, 7);
          currentKey = KEY_NONE;
          return;
        }
        if(barFlags[0] == 3)
        {
          sprites[0].facing = -1;
        } else
        {
          if(gameState.pendingHit != 5)
            return;
          barFlags[0] = 3;
          sprites[0].facing = -1;
          gameState.pendingHit = 0;
        }
      } else
      if(x == barX[2] && y == barY[2] + 4)
      {
        if(barMarks[3] != -1)
        {
          moveHero(6, 7);
          currentKey = KEY_NONE;
          return;
        }
        if(barFlags[1] == 3)
        {
          sprites[0].facing = 1;
        } else
        {
          if(gameState.pendingHit != 5)
            return;
          barFlags[1] = 3;
          sprites[0].facing = 1;
          gameState.pendingHit = 0;
        }
      } else
      if(x == barX[3] && y == barY[3] + 4)
      {
        if(barMarks[2] != -1)
        {
          moveHero(6, 7);
          currentKey = KEY_NONE;
          return;
        }
        if(barFlags[1] == 3)
        {
          sprites[0].facing = -1;
        } else
        {
          if(gameState.pendingHit != 5)
            return;
          barFlags[1] = 3;
          sprites[0].facing = -1;
          gameState.pendingHit = 0;
        }
      }
      // When the hero is on none of the four cells, none of the checks above run and this move
      // still plays.
      if(sprites[0].characterType == 0)
      {
        moveHero(36, 37);
      } else
      {
        moveHero(22, 23);
      }
      break;
    }

    case 14: // '\016'
    {
      // Marks every unmarked item whose row matches and whose column equals the hero's column or
      // the one before it, so an item spans two columns. There is no break, so several items can
      // be marked in one call.
      for(int k1 = 0; k1 < gameState.itemIndex.length; k1++)
      {
        if(gameState.itemIndex[k1] != 0)
          continue;
        if(gameState.itemCols[k1] == toCol(sprites[0].relX) || gameState.itemCols[k1] + 1 == toCol(sprites[0].relX))
          if(gameState.itemRows[k1] == toRow(sprites[0].relY))
            gameState.itemIndex[k1] = 1;
      }

      break;
    }

    case 13: // '\r'
    {
      // Same marking rule as type 14, applied to the same item arrays.
      for(int l1 = 0; l1 < gameState.itemIndex.length; l1++)
      {
        if(gameState.itemIndex[l1] != 0)
          continue;
        if(gameState.itemCols[l1] == toCol(sprites[0].relX) || gameState.itemCols[l1] + 1 == toCol(sprites[0].relX))
          if(gameState.itemRows[l1] == toRow(sprites[0].relY))
            gameState.itemIndex[l1] = 1;
      }

      break;
    }

    case 33: // '!'
    {
      // Same two-column match applied to effects. A match also sets idleTimer to 33, and for
      // character types 0 and 6 it plays move (6,7).
      for(int i1 = 0; i1 < gameState.effectIndex.length; i1++)
      {
        if(gameState.effectIndex[i1] != 0)
          continue;
        if(gameState.effectX[i1] == toCol(sprites[0].relX) || gameState.effectX[i1] + 1 == toCol(sprites[0].relX))
          if(gameState.effectY[i1] == toRow(sprites[0].relY))
          {
            gameState.effectIndex[i1] = 1;
            gameState.triggerTile = 33;
            if(sprites[0].characterType == 0)
              moveHero(6, 7);
            else
            if(sprites[0].characterType == 6)
              moveHero(6, 7);
          }
      }

      break;
    }
    }
  }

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
        int b2 = -1;
        for (int actor = 1; actor < sprites.length; actor++) {
            if (!isInactive(actor) && sprites[actor].moveId >= 8 && actor != i) {
                b2 = DataUtil.collisionSide(sprites[i].screenX - 1 + bias, sprites[i].screenY + sprites[i].frames[sprites[i].actionState].yOffsets[sprites[i].frameIndex], sprites[i].screenX + 1 + bias, sprites[i].screenY + sprites[i].frames[sprites[i].actionState].heights[sprites[i].frameIndex], getPartCoord(0, actor), getPartCoord(1, actor), getPartCoord(2, actor), getPartCoord(3, actor));
                if (b2 >= 0) {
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
                                    if (sprites[0].relX + 20 < mapWidth * 20 && sampleTileAhead(i, 3, 0) != 4) {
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
     * swept through every horizontal step between 0 and scx inclusive, and true is returned at the
     * first overlap with another active actor of moveId 8 or more. For scx = -2 the steps are -2,
     * -1, 0.
     */
    public boolean isCollidingAt(int scx, int scy, int x) {
        int n = 0;

        int n2 = scx;
        if (scx <= 0) {
            n = scx;
            n2 = 0;
        }
        for (int i = n; i <= n2; i++) {
            for (int a = 1; a < sprites.length; a++) {
                if (!isInactive(a) && sprites[a].moveId >= 8 && a != x) {
                    if (DataUtil.rectsOverlap(sprites[x].screenX + 5 * i, sprites[x].screenY + 5 * scy, sprites[x].screenX + 5 * i + 4, sprites[x].screenY + 5 * scy + 4, getPartCoord(0, a), getPartCoord(1, a), getPartCoord(2, a), getPartCoord(3, a))) {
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
     * is outside its accepting values, or while keyCode still holds an unconsumed key; while
     * paused the key always comes through, so -7 can resume.
     */
    protected void keyPressed(int keyCode) {
        if (levelDone && !paused) return;
        if (paused || delayTimer == 20 || delayTimer == 0 || (delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3) && sprites[0].frameIndex == 4)) {
            if (this.keyCode != KEY_NONE) return;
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
                this.keyCode = KEY_NONE;
                setState(11);
                bossMaxHp = 30;
            }
        }
    }

    // Flags that a key was released.
    protected void keyReleased(int i) {
        if (levelDone) return;
        // The released code is not examined, so every release sets releasePending.
        releasePending = true;
    }

    /**
     * For heroes other than characterType 0, codes 8 to 15 shift down by 2 to become 6 to 13,
     * codes 2 to 5 pass through, and every other code becomes -1. For example, 10 becomes 8 and 7
     * becomes -1. characterType 0 returns every code untouched.
     */
    public int mapAction(int key) {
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
                        Throttle.intervalStartTick = System.currentTimeMillis();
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
                        Throttle.intervalStartTick = System.currentTimeMillis();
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
                        Throttle.intervalStartTick = System.currentTimeMillis();
                    }
                    break;
                case 18:
                case 19:
                    setActorState(i, 3);
                    attackBonus = 80;
                    if (!achieved && sprites[0].frameIndex == 1) {
                        achieved = true;
                        Throttle.intervalStartTick = System.currentTimeMillis();
                    }
                    break;
                case 26:
                case 27:
                    throwDist = selectByType(i, 12, 12, 12, 4, 12);
                    setActorState(i, 3);
                    attackBonus = 100;
                    if (!achieved && sprites[0].frameIndex == 1) {
                        achieved = true;
                        Throttle.intervalStartTick = System.currentTimeMillis();
                    }
                    break;
                case 30:
                case 31:
                    throwDist = selectByType(i, 6, 6, 6, 1, 6);
                    setActorState(i, 3);
                    if (!achieved && sprites[0].frameIndex == 1) {
                        achieved = true;
                        Throttle.intervalStartTick = System.currentTimeMillis();
                    }
                    break;
            }
            // The player regains health on each hit in this branch; for example, difficulty 3 with
            // health 500 and maxHealth 560 gives 580, which is clamped back to 560.
            if (difficulty == 1) {
                sprites[0].health += 30;
            } else if (difficulty == 2) {
                sprites[0].health += 50;
            } else if (difficulty == 3) {
                sprites[0].health += 80;
            } else if (difficulty == 4) {
                sprites[0].health += 100;
            } else if (difficulty == 5) {
                sprites[0].health += 120;
            }
            // Only a strictly larger value takes the clamp branch, so a refill that lands exactly
            // on maxHealth still sets hpBarHighlight.
            if (sprites[0].health > sprites[0].maxHealth) {
                sprites[0].health = sprites[0].maxHealth;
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
                            Throttle.intervalStartTick = System.currentTimeMillis();
                        }
                    } else if (delayTimer == 24) {
                        throwDist = selectByType(i, 10, 10, 12, 4, 10);
                        if ((!achieved && sprites[0].frameIndex == 1)) {
                            achieved = true;
                            Throttle.intervalStartTick = System.currentTimeMillis();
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
                    if (sprites[gameState.specialSlot].airborne) {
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
                    if (sprites[gameState.specialSlot].airborne) {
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
            if (sprites[0].relX + 5 * (4 + extra) >= mapWidth * 20) {
                return;
            }
            int pathResult = scanPath(0, 4 + extra, 0);
            if (!isThreatened(4 + extra, 0, 0) && (pathResult == 0 || pathResult == 8)) {
                movePlayer(145, extra);
            }
        } else if ((sprites[0].relX - 5 * (4 + extra) >= 0)) {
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
            if (sprites[0].relX + 5 * (4 + extra) >= mapWidth * 20) {
                return;
            }
            int pathResult = scanPath(0, 4 + extra, 0);
            if (!isPathBlocked(4 + extra, 0, 0) && (pathResult == 0 || pathResult == 8)) {
                movePlayer(145, extra);
            }
        } else if (sprites[0].relX - 5 * (4 + extra) < 0) {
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
        int verticalStep = dir * getMaxTileStep(0, sprites[0].duration * dir, 0);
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
                sprites[0].health -= damage;
                if (sprites[0].health <= 0) {
                    actorFlags[0] = 1;
                    knockoutTick = tick2;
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
                    sprites[0].health -= damage;
                } else {
                    damage = DataUtil.randomRange(sprites[i].activeFrames, sprites[i].recoveryFrames) - sprites[0].damage;
                    if (gameState.comboActive) {
                        gameState.comboActive = false;
                        damage += damage;
                    }
                    sprites[0].health -= damage;
                }
                if (sprites[0].health <= 0) {
                    actorFlags[0] = 1;
                    knockoutTick = tick2;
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
            if (sprites[i].relX + 5 * (4 + step) >= mapWidth * 20 || isThreatened(4 + step, 0, i) || scanPath(i, 4 + step, 0) == 1 || scanPath(i, 4 + step, 0) == 2) {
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
            // steps out, then the other side; if both are blocked, health is zeroed without
            // setting actorFlags.
            if (sprites[i].facing == 1) {
                int scanPath = scanPath(i, -14, 0);
                if (scanPath != 0 && scanPath != 8) {
                    scanPath = scanPath(i, 14, 0);
                    if (scanPath != 0 && scanPath != 8) {
                        sprites[i].health = 0;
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
                        sprites[i].health = 0;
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
            int maxVerticalStep = getMaxTileStep(i, sprites[i].duration / 2, 0);
            int maxHorizontalStep = getMaxActorStep(sprites[i].duration / 2, 0, i);
            if (maxHorizontalStep > 0 && maxVerticalStep > 0) {
                int step = maxHorizontalStep;
                if (maxHorizontalStep >= maxVerticalStep) {
                    step = maxVerticalStep;
                }
                if (sprites[i].relX + step * 10 < mapWidth * 20) {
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
            int maxVerticalStep2 = -1 * getMaxTileStep(i, -sprites[i].duration / 2, 0);
            int maxHorizontalStep2 = -1 * getMaxActorStep(-sprites[i].duration / 2, 0, i);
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
        sprites[i].health -= damageDealt;
        if (sprites[i].health <= 0) {
            actorFlags[i] = 1;
            knockoutTick = tick2;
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
                    if (animFrame > 56 && titleAnimState == 5) {
                        animFrame = 54;
                        titleAnimState = 6;
                    }
            }
            return;
        }

        switch (keyCode) {
            case Canvas.KEY_NUM4:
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
            case Canvas.KEY_NUM6:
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
            case Canvas.KEY_NUM0:
                if (cheatMode) {
                    // Title images are released before the animation counters are reset and state
                    // 18 is entered.
                    unloadTitleImages();
                    animFrame = 0;
                    animTimer = 0;
                    setState(18);
                }
                break;
            case Canvas.KEY_NUM5:
            case 148: // 跳过动画
                if (animFrame > 56 && titleAnimState == 5) {
                    animFrame = 54;
                    titleAnimState = 6;
                }
                break;
            case -7777: // cheat mode
                cheatMode = !cheatMode;
                break;
        }
    }

    /**
     * Two-way prompt: left and right keys toggle actionState, and confirm either sets animPhase to
     * 1 (choice 0) or runs the -7777 path (choice 1), which unloads screen 11 and calls
     * setState(12).
     */
    public void onMenuKey(int key) {
        switch (key) {
            // Code this method passes to itself when confirm is pressed on choice 1.
            case -7777:
                unloadStageAssets(11);
                setState(12);
                break;
            case -6:
            case Canvas.KEY_NUM5:
            case 148:
                if (actionState == 0) {
                    animPhase = 1;
                } else {
                    onMenuKey(-7777);
                }
                break;
            case Canvas.KEY_NUM4:
            case 142:
                actionState--;
                if (actionState < 0) {
                    actionState = 1;
                }
                break;
            case Canvas.KEY_NUM6:
            case 145:
                actionState++;
                if (actionState > 1) {
                    actionState = 0;
                }
                break;
        }
    }
    /**
     * Main list with seven entries; confirm dispatches on hardMode. Example: with hardMode 0,
     * pressing KEY_NUM2 gives -1, which wraps to 6.
     */
    public void onNavigateKey(int key) {
        if (inputDelay > 0) {
            return;
        }
        switch (key) {
            case -7777:
                unloadMainMenu();
                setState(3);
                break;
            case -6:
            case Canvas.KEY_NUM5:
            case 148:
                // Entries 2 and 3 record 12 as the return state so the options and info screens
                // come back here; entry 5 calls giant.exit().
                switch (hardMode) {
                    case 0:
                        animTimer = 0;
                        setState(22);
                        break;
                    case 1:
                        animTimer = 0;
                        unloadMainMenu();
                        // The state after readData(2) depends on stage: 100 goes to 24, 0 goes
                        // to 14, any other stage goes to 18.
                        readData(2);
                        if (stage == 100) {
                            setState(24);
                        } else if (stage == 0) {
                            setState(14);
                        } else {
                            setState(18);
                        }
                        break;
                    case 2:
                        setState(19);
                        logicWidth = 12;
                        break;
                    case 3:
                        setState(20);
                        logicHeight = 12;
                        break;
                    case 4:
                        setState(27);
                        break;
                    case 5:
                        giant.exit();
                        break;
                    case 6:
                        setState(26);
                        break;
                }
                // Cleared after every confirm so the next two-way prompt opens on choice 0.
                actionState = 0;
                break;
            case Canvas.KEY_NUM2:
            case 141:
                inputDelay = 1;
                direction = 1;
                hardMode--;
                if (hardMode < 0) {
                    hardMode = 6;
                }
                break;
            case Canvas.KEY_NUM8:
            case 146:
                inputDelay = 1;
                direction = -1;
                hardMode++;
                if (hardMode > 6) {
                    hardMode = 0;
                }
                break;
        }
    }
    /**
     * Only -7 is handled; it clears allowBack and leaves the list cursor on entry 4 before
     * setState(12).
     */
    public void onBackKey(int key) {
        switch (key) {
            case -7:
                allowBack = false;
                hardMode = 4;
                setState(12);
                break;
            case -6:
            case Canvas.KEY_NUM5:
            case 148:
                // Confirm opens the online ranking (21), which returns to this menu entry.
                setState(21);
                break;
        }
    }
    /**
     * Five-entry list (menuSelection 0..4) when dialogOpen is 0; entries 3 and 4 open a yes/no
     * dialog and the second switch then handles left/right and confirm for it.
     */
    public void onSelectionKey(int key) {
        if (dialogOpen == 0) {
            switch (key) {
                case -7:
                    onSelectionKey(Canvas.KEY_NUM5);
                    // After running the confirm path for the current entry, moves comboStartTime
                    // forward by the milliseconds since lastSpecialTime.
                    gameState.combo_main_cnt1 += System.currentTimeMillis() - gameState.startTime;
                    break;
                case -6:
                case Canvas.KEY_NUM5:
                case 148:
                    if (menuSelection == 0) {
                        unloadOnMenuImages();
                        unloadDetailFrames();
                        setState(6);
                    } else if (menuSelection == 1) {
                        setState(19);
                        logicWidth = 23;
                        // The array is created only if absent and the image only loaded into an
                        // empty slot; entry 1 sets logicWidth to 23, so onOptionKey drops
                        // faceImages again on its way back.
                        if (faceImages == null) {
                            faceImages = new Image[3][1];
                        }
                        if (faceImages[2][0] == null) {
                            faceImages[2][0] = DataUtil.loadImage("/" + basePath + "/ui/main/main_txt_2_0.png");
                        }
                    } else if (menuSelection == 2) {
                        setState(20);
                        logicHeight = 23;
                        // As with entry 1, but paired with logicHeight = 23, which makes onInfoKey
                        // clear faceImages when it returns.
                        if (faceImages == null) {
                            faceImages = new Image[4][1];
                        }
                        if (faceImages[3][0] == null) {
                            faceImages[3][0] = DataUtil.loadImage("/" + basePath + "/ui/main/main_txt_3_0.png");
                        }
                    } else if (menuSelection == 3) {
                        dialogOpen = 1;
                        releaseBuffers();
                        setTheme(0);
                        // Message 403 is chosen when elapsed is 3 and 402 otherwise; entry 4 below
                        // picks 401 or 400 by the same test.
                        if (elapsed != 3) {
                            dialogText = textRenderer.getMessage(402);
                        } else {
                            dialogText = textRenderer.getMessage(403);
                        }
                        actionState = 0;
                    } else {
                        dialogOpen = 1;
                        releaseBuffers();
                        setTheme(0);
                        if (elapsed != 3) {
                            dialogText = textRenderer.getMessage(400);
                        } else {
                            dialogText = textRenderer.getMessage(401);
                        }
                        actionState = 0;
                    }
                    break;
                case 141:
                    menuSelection--;
                    if (menuSelection < 0) {
                        menuSelection = 4;
                    }
                    break;
                case 146:
                    menuSelection++;
                    if (menuSelection > 4) {
                        menuSelection = 0;
                    }
                    break;
            }
        } else {
            switch (key) {
                case -7:
                    // Back closes only the dialogs opened by entries 3 and 4.
                    if (menuSelection >= 3) {
                        dialogOpen = 0;
                    }
                    break;
                case -6:
                case Canvas.KEY_NUM5:
                case 148:
                    if (menuSelection == 3) {
                        if (actionState == 0) {
                            // Stages 30 to 32 are reverted to savedStage before the screen and
                            // stage data are unloaded.
                            if (stage == 30 || stage == 31 || stage == 32) {
                                stage = savedStage;
                            }
                            unloadStageAssets(6);
                            unloadOnMenuImages();
                            unloadDetailFrames();
                            setState(12);
                            if (stage == 30 || stage == 31 || stage == 32) {
                                stage = savedStage;
                            }
                        } else {
                            dialogOpen = 0;
                        }
                    } else if (menuSelection == 4) {
                        // With elapsed equal to 3, choice 0 restarts via readData(4) and state
                        // 6, and choice 1 leaves to state 18; otherwise choice 0 leaves to state
                        // 18 and choice 1 just closes the dialog.
                        if (actionState == 0) {
                            if (elapsed != 3) {
                                unloadOnMenuImages();
                                unloadDetailFrames();
                                unloadStageAssets(6);
                                setState(18);
                            } else {
                                readData(4);
                                unloadOnMenuImages();
                                unloadDetailFrames();
                                setState(6);
                                updatePlayerCell();
                                releaseBuffers();
                            }
                        } else if (elapsed != 3) {
                            dialogOpen = 0;
                        } else {
                            unloadOnMenuImages();
                            unloadDetailFrames();
                            unloadStageAssets(6);
                            setState(18);
                        }
                    }
                    break;
                case Canvas.KEY_NUM4:
                case 142:
                    if (menuSelection >= 3) {
                        actionState--;
                        if (actionState < 0) {
                            actionState = 1;
                        }
                    }
                    break;
                case Canvas.KEY_NUM6:
                case 145:
                    if (menuSelection >= 3) {
                        actionState++;
                        if (actionState > 1) {
                            actionState = 0;
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Settings screen: up and down swap introStep between rows 0 and 2, left and right change the
     * value of the current row with wraparound, and back saves before returning to logicWidth.
     */
    public void onOptionKey(int key) {
        switch (key) {
            case -7:
                // Options are saved before the state changes, so nothing edited here is lost on
                // the way back.
                writeData(1);
                if (logicWidth == 12) {
                    allowBack = false;
                    hardMode = 2;
                }
                setState(logicWidth);
                if (logicWidth == 23) {
                    faceImages = null;
                }
                break;
            case Canvas.KEY_NUM2:
            case 141:
                if (introStep == 0) {
                    introStep = 2;
                } else {
                    introStep = 0;
                }
                break;
            case Canvas.KEY_NUM4:
            case 142:
                if (introStep == 0) {
                    volumeLevel--;
                    if (volumeLevel < 0) {
                        volumeLevel = 3;
                    }
                    // Each change of volumeLevel (0..3) is passed to controller.playAtLevel at once.
                    controller.playAtLevel(volumeLevel);
                } else if (introStep == 1) {
                    fireMode--;
                    if (fireMode < 0) {
                        fireMode = 1;
                    }
                    // previewVibration runs only when fireMode has just become 1, not when it
                    // turns to 0.
                    if (fireMode == 1) {
                        previewVibration();
                    }
                } else if (introStep == 2) {
                    // frameSkip and optionSoundD both wrap within 0..2.
                    frameSkip--;
                    if (frameSkip < 0) {
                            frameSkip = 2;
                    }
                } else {
                    optionSoundD--;
                    if (optionSoundD < 0) {
                            optionSoundD = 2;
                    }
                }
                break;
            case Canvas.KEY_NUM6:
            case 145:
                if (introStep == 0) {
                    volumeLevel++;
                    if (volumeLevel > 3) {
                        volumeLevel = 0;
                    }
                    controller.playAtLevel(volumeLevel);
                } else if (introStep == 1) {
                    fireMode++;
                    if (fireMode > 1) {
                        fireMode = 0;
                    }
                    if (fireMode == 1) {
                        previewVibration();
                    }
                } else if (introStep == 2) {
                    frameSkip++;
                    if (frameSkip > 2) {
                        frameSkip = 0;
                    }
                } else {
                    optionSoundD++;
                    if (optionSoundD > 2) {
                            optionSoundD = 0;
                    }
                }
                break;
            case Canvas.KEY_NUM8:
            case 146:
                if (introStep == 2) {
                    introStep = 0;
                } else {
                    introStep = 2;
                }
                break;
        }
    }
    /**
     * Help list with five topics; flashTimer 0 shows the list and 1 shows the chosen text, where
     * left and right page through its lines instead of moving the cursor.
     */
    public void onInfoKey(int key) {
        int i;
        switch (key) {
            case -7:
                if (flashTimer == 0) {
                    unloadStageAssets(20);
                    if (logicHeight == 12) {
                        allowBack = false;
                    }
                    setState(logicHeight);
                    if (logicHeight == 23) {
                        faceImages = null;
                    }
                    releaseBuffers();
                    setTheme(0);
                } else {
                    flashTimer = 0;
                    releaseBuffers();
                    setTheme(1);
                }
                break;
            case -6:
            case Canvas.KEY_NUM5:
            case 148:
                if (flashTimer == 1) {
                    break;
                }
                // Topic text ids are 8280 plus the index, so menuIndex 3 gives 8283; index 5 maps
                // to 8285, although the up and down keys keep menuIndex in 0..4.
                if (menuIndex == 5) {
                    textId = 8285;
                } else {
                    textId = 8280 + menuIndex % 5;
                }
                dialogText = textRenderer.getMessage(textId);
                i = 140;
                // The text box is 140 pixels wide, or 130 on screens 176 pixels wide or less, and
                // 100 pixels tall, placed at centerX - 70, centerY - 50.
                if (screenWidth <= 176) {
                    i = 130;
                }
                textRenderer.layoutText(dialogText, centerX - 70, centerY - 50, i, 100);
                flashTimer = 1;
                break;
            case Canvas.KEY_NUM2:
            case 141:
                if (flashTimer == 1) {
                    break;
                }
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 4;
                }
                break;
            case Canvas.KEY_NUM4:
            case 142:
                if (flashTimer == 0) {
                    break;
                }
                if (textRenderer.lineStart > 0) {
                    textRenderer.lineStart--;
                } else {
                    textRenderer.lineStart = textRenderer.lineBreakCount;
                }
                break;
            case Canvas.KEY_NUM6:
            case 145:
                if (flashTimer == 0) {
                    break;
                }
                if (textRenderer.lineStart < textRenderer.lineBreakCount) {
                    textRenderer.lineStart++;
                } else {
                    textRenderer.lineStart = 0;
                }
                break;
            case Canvas.KEY_NUM8:
            case 146:
                if (flashTimer == 1) {
                    break;
                }
                menuIndex++;
                if (menuIndex > 4) {
                    menuIndex = 0;
                }
                break;
        }
    }
    /**
     * Answers the numbered choices drawn by drawRecordScreen; the char literals '1' and '2' equal
     * the codes of KEY_NUM1 and KEY_NUM2.
     */
    public void onSpecialKey(int key) {
        switch (key) {
            case '1':
                setState(18);
                break;
            case '2':
                if (stage == 30 || stage == 31 || stage == 32) {
                    stage = savedStage;
                }
                // Portraits and screen 6 are released and System.gc() is requested before
                // loadMainMenu allocates the main menu images.
                portraitImages = null;
                unloadStageAssets(6);
                System.gc();
                loadMainMenu();
                setState(26);
                if (stage == 30 || stage == 31 || stage == 32) {
                    stage = savedStage;
                }
                break;
        }
    }
    /**
     * Result panel for stages 30 to 32: it draws the stage label, currentScore as the current
     * record, a best score and the two numbered choices inside a centered frame.
     */
    public void drawRecordScreen(Graphics graphics) {
        int adapt;
        String label;
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        paintFrame(graphics);
        hud.drawMainHud(graphics);
        int narrowShift = 0;
        // On screens 176 pixels wide or less the number columns move 10 pixels left and the panel
        // narrows from 220 to 180; the x offsets of -90 and -110 are half of those widths, so the
        // panel stays centered.
        if (screenWidth <= 176) {
            narrowShift = 10;
        }
        adapt = 0;
        if (screenWidth <= 176) {
            adapt = centerX - 90;
        } else {
            adapt = centerX - 110;
        }
        drawFramedPanel(portraitImages, graphics, adapt, centerY - 90, screenWidth <= 176 ? 180 : 220, 160, 0);
        label = "";
        if (stage == 30) {
            label = "消灭打手";
        } else if (stage == 31) {
            label = "击碎陷阱";
        } else if (stage == 32) {
            label = "拯救人质";
        }
        graphics.setColor(255, 0, 0);
        graphics.drawString(label, centerX - graphics.getFont().stringWidth(label) / 2, centerY - 85 + graphics.getFont().getHeight() - 10, 0);
        graphics.setColor(255, 255, 255);
        graphics.drawString("现在记录", centerX - 145 + graphics.getFont().stringWidth("现在记录"), centerY - 27 - 10 - 10, 0);
        drawNumber(graphics, hud.hudImages[20], currentScore, centerX + 60 - narrowShift, centerY - 35 - 10, 17, 17, 0, 0, 17);
        graphics.drawString("最高记录", centerX - 145 + graphics.getFont().stringWidth("最高记录"), centerY + 8 - 10 - 10, 0);
        // The best score shown is highScoreStage30 or highScoreStage31 on those stages and highScoreStage32
        // on any other.
        adapt = highScoreStage32;
        if (stage == 30) {
            adapt = highScoreStage30;
        } else if (stage == 31) {
            adapt = highScoreStage31;
        }
        drawNumber(graphics, hud.hudImages[20], adapt, centerX + 60 - narrowShift, centerY - 10, 17, 17, 0, 0, 17);
        // The width of "1.最高记录", which has the same length as "1.重新开始", puts the left choice so it
        // ends about 10 pixels left of center; the right choice starts 10 pixels right of it.
        adapt = centerX - graphics.getFont().stringWidth("1.最高记录") - 10;
        graphics.drawString("1.重新开始", adapt, centerY + 30, 0);
        graphics.drawString("2.暂时退出", centerX + 10, centerY + 30, 0);
    }
    /**
     * Result screen confirm. Presses are ignored until cutinStep passes 34, and a first press
     * before resultStep 8 jumps to step 8.
     */
    public void checkStageProgress(int key) {
        switch (key) {
            case Canvas.KEY_NUM5:
            case 148:
                if (gameState.cutinStep <= 34) {
                    return;
                }
                if (hud.resultStep < 13) {
                    // The round bonus is added only when resultStep is raised here, and in the
                    // later branch only while combo is nonzero; combo is cleared first, so
                    // repeated presses add it only once.
                    if (hud.resultStep < 8) {
                        hud.resultStep = 8;
                        combo = 0;
                        applyRoundBonus();
                    }
                } else {
                    if (combo != 0) {
                        combo = 0;
                        applyRoundBonus();
                    }
                    // 分数达到门槛时提升难度
                    if (difficulty == 4 && score >= 600000) {
                        difficulty = 5;
                        gameState.cutinStep = 100000;
                    } else if (difficulty == 3 && score >= 400000) {
                        difficulty = 4;
                        gameState.cutinStep = 100000;
                    } else if (difficulty == 2 && score >= 200000) {
                        difficulty = 3;
                        gameState.cutinStep = 100000;
                    } else if (difficulty == 1 && score >= 80000) {
                        difficulty = 2;
                        gameState.cutinStep = 100000;
                    } else {
                        gameState.cutinStep = 100012;
                    }
                }
                break;
        }
    }
    /**
     * Two-way prompt for stages 28 and up. Confirm first moves cutinStep 9 or 10 to 11 outside
     * stages 28 and 29, then runs choice 0 here or choice 1 through the -7777 path.
     */
    public void handleStageKey(int key) {
        switch (key) {
            case -7777:
                // On stage 28 this sets hintState 2, moves cutinStep to 11, advances the stage and
                // goes to state 18; on stage 29 the run restarts at stage 1 with chapter 1.
                if (stage == 28) {
                    if (gameState.cutinStep < 11) {
                        hintState = 2;
                        gameState.cutinStep = 11;
                        if (stage == 20) {
                            stage = 32;
                        } else if (stage == 25) {
                            stage = 26;
                        } else if (stage == 26) {
                            stage = 21;
                        } else if (stage == 32) {
                            stage = 100;
                        } else {
                            stage++;
                        }
                        setState(18);
                    }
                } else if (stage == 29) {
                    stage = 1;
                    chapter = 1;
                    setState(16);
                }
                break;
            case -6:
            case Canvas.KEY_NUM5:
            case 148:
                if (gameState.cutinStep >= 9 && gameState.cutinStep < 11 && (stage < 28 || stage >= 30)) {
                    gameState.cutinStep = 11;
                }
                if (actionState == 0) {
                    if (stage >= 28 && gameState.cutinStep < 11) {
                        hintState = 1;
                        gameState.cutinStep = 11;
                    }
                } else {
                    handleStageKey(-7777);
                }
                break;
            case Canvas.KEY_NUM4:
            case 142:
                actionState--;
                if (actionState < 0) {
                    actionState = 1;
                }
                break;
            case Canvas.KEY_NUM6:
            case 145:
                actionState++;
                if (actionState > 1) {
                    actionState = 0;
                }
                break;
        }
    }
    /**
     * Keys are ignored until actors[0].screenY reaches a limit set by screen width: 260 at 240,
     * 200 at 320 and 180 for any other width. Example: at width 176 an actor at screenY 150 blocks
     * all input.
     */
    public void handleMoveKey(int key) {
        int top = 260;
        if (screenWidth != 240) {
            top = 180;
        }
        if (screenWidth == 320) {
            top = 200;
        }
        if (sprites[0].screenY < top) {
            return;
        }
        switch (key) {
            case -7777:
                if (dialogState == 1) {
                    dialogState = 0;
                }
                break;
            case -6:
            case Canvas.KEY_NUM5:
            case 148:
                if (actionState == 0) {
                    if (dialogState == 1) {
                        // With elapsed equal to 3, choice 0 restores the actor frames, frees the
                        // over images and starts battle state 6, loading the effect images last;
                        // otherwise choice 0 leaves to state 18.
                        if (elapsed == 3) {
                            sprites[0].restoreFrames(0, 2);
                            hud.releaseOverImages();
                            readData(4);
                            setState(6);
                            updatePlayerCell();
                            releaseBuffers();
                            gameState.loadEffectImages();
                        } else {
                            hud.releaseOverImages();
                            setState(18);
                        }
                    }
                } else if (dialogState == 1) {
                    if (elapsed == 3) {
                        hud.releaseOverImages();
                        setState(18);
                    } else {
                        dialogState = 0;
                    }
                }
                break;
            case Canvas.KEY_NUM1:
                if (dialogState == 0) {
                    dialogState = 1;
                    actionState = 0;
                }
                break;
            case Canvas.KEY_NUM2:
                if (dialogState == 0) {
                    unloadStageAssets(6);
                    setState(12);
                    releaseBuffers();
                }
                break;
            case Canvas.KEY_NUM4:
            case 142:
                if (dialogState == 1) {
                    actionState--;
                    if (actionState < 0) {
                        actionState = 1;
                    }
                }
                break;
            case Canvas.KEY_NUM6:
            case 145:
                if (dialogState == 1) {
                    actionState++;
                    if (actionState > 1) {
                        actionState = 0;
                    }
                }
                break;
        }
    }
    /**
     * Text screen: confirm pages through the laid-out lines, and after the last one, or at once on
     * -7777, sets bossMaxHp to 30 and goes to state 6.
     */
    public void handleConfirmKey(int key) {
        switch (key) {
            case -7777:
                bossMaxHp = 30;
                setState(6);
                break;
            case Canvas.KEY_NUM5:
            case 148:
                if (textRenderer.lineStart < textRenderer.lineBreakCount) {
                    textRenderer.lineStart++;
                } else {
                    bossMaxHp = 30;
                    setState(6);
                }
                break;
        }
    }
    /**
     * On text 1, confirm does nothing until heroNudge reaches 10, then pages; after the last line
     * it lays out message 77 across the whole screen. On any other text, confirm tears down the
     * ending and goes to state 12.
     */
    public void handleNextKey(int key) {
        switch (key) {
            case Canvas.KEY_NUM5:
            case 148:
                if (textId == 1) {
                    if (heroNudge < 10) {
                        return;
                    }
                    if (textRenderer.lineStart < textRenderer.lineBreakCount) {
                        textRenderer.lineStart++;
                    } else {
                        introOffset = 0;
                        textId = 77;
                        dialogText = textRenderer.getMessage(textId);
                        textRenderer.layoutText(dialogText, 0, 0, screenWidth, screenHeight);
                    }
                } else {
                    unloadStageAssets(6);
                    clearEndingState();
                    unloadEndingImages();
                    releaseBuffers();
                    setState(12);
                }
                break;
        }
    }
    public void handleFireKey(int key) {
        int i;
        switch (key) {
            case -7777:
            case -6:
            case Canvas.KEY_NUM5:
            case 148:
                i = -110;
                // On text 300 the first press before the counter passes sets introCounter to -186;
                // since -186 < -185, the next press switches to text 301 laid out full screen.
                if (textId == 300) {
                    if (screenWidth == 320) {
                        i = -72;
                    }
                    if (introCounter < -185) {
                        animPhase = 1;
                        introCounter = 0;
                        textId = 301;
                        dialogText = textRenderer.getMessage(textId);
                        textRenderer.layoutText(dialogText, 0, 0, screenWidth, screenHeight);
                        animPhase = 2;
                    } else {
                        introCounter = -186;
                    }
                } else if (stage % 5 == 0) {
                    if (screenWidth <= 176) {
                        i = -85;
                    } else if (screenWidth == 320) {
                        i = -47;
                    }
                    if (introCounter < -185) {
                        unloadSceneImages();
                        setState(15);
                    } else {
                        introCounter = -186;
                    }
                } else {
                    unloadSceneImages();
                    setState(16);
                }
                break;
        }
    }
    public void handleReturnKey(int key) {
        switch (key) {
            case -7777:
                setState(17);
                break;
            case -6:
            case Canvas.KEY_NUM5:
            case 148:
                // Confirm acts only while equipSlot is 0 and leaves it at 0.
                if (equipSlot == 0) {
                    equipSlot = 0;
                    setState(17);
                }
                break;
        }
    }
    /**
     * Story dialog. While morePages, confirm reveals the next line by setting charLimit just
     * before the following break; otherwise it moves to the next message or, at the stage's last
     * one, leaves the dialog.
     */
    public void handleAdvanceKey(int key) {
        int j;
        switch (key) {
            case -6:
            case Canvas.KEY_NUM5:
            case 148:
                if (morePages) {
                    textPage++;
                    equipSlot = 0;
                    textRenderer.lineStart++;
                    textRenderer.charLimit = textRenderer.lineBreaks[textRenderer.lineStart] - 1;
                } else {
                    // 每关对话的最后一条文本编号，按关卡索引
                    int[] lastTextIds = {-1, 10019, -1, 11015, -1, 55009, 20012, -1, 66015, -1, 110011, 30012, -1, 121009, -1, 165007, 40014, -1, 176009, -1, -1, 50008, -1, 231008, -1, -1, 286005, 297011, -1, -1, 330009, 341011, 352007, 288002, 299005};
                    // The lookup is indexed by stage, so stage must lie in 0..34 for the 35-entry
                    // table, or it throws.
                    if (textId == lastTextIds[stage]) {
                        textPage = 0;
                        if (stage == 33) {
                            stage = 100;
                            setState(24);
                        } else if (stage == 34) {
                            stage = 16;
                            chapter = 4;
                            setState(15);
                        } else {
                            setState(18);
                        }
                    } else {
                        equipSlot = 0;
                        textRenderer.charLimit = 0;
                        textPage = 0;
                        textId++;
                        dialogText = textRenderer.getMessage(textId);
                        loadPortrait();
                        // The text box is 140 by 40 pixels on screens 176 wide or less, otherwise
                        // 180 by 50, widened by 70 to 250 on 320-pixel screens.
                        j = 0;
                        if (screenWidth == 320) {
                            j = 70;
                        }
                        textRenderer.layoutText(dialogText, centerX - 90, centerY - 25, screenWidth <= 176 ? 140 : 180 + j, screenWidth <= 176 ? 40 : 50);
                    }
                }
                break;
            // Pound skips the rest of the dialog and takes the same exit as reaching the last
            // message.
            case Canvas.KEY_POUND:
                if (stage == 33) {
                    stage = 100;
                    setState(24);
                } else if (stage == 34) {
                    stage = 16;
                    chapter = 4;
                    setState(15);
                } else {
                    setState(18);
                }
                break;
        }
    }
    /**
     * Like handleConfirmKey, but a press counts only when Throttle.hasSecondElapsedSinceStart accepts the
     * current time, and the exit sets bossMaxHp to 59 before state 6.
     */
    public void handleTimerKey(int key) {
        switch (key) {
            case Canvas.KEY_NUM5:
            case 148:
                if (Throttle.hasSecondElapsedSinceStart(System.currentTimeMillis())) {
                    if (textRenderer.lineStart < textRenderer.lineBreakCount) {
                        textRenderer.lineStart++;
                    } else {
                        bossMaxHp = 59;
                        setState(6);
                    }
                }
                break;
        }
    }
    /**
     * Turns the round counts into score and then clears them. Example: bonusValues[1] = 2 and [0]
     * = 15 add (2 * 60 + 15) * 100 = 13500. Stages 33 and up get nothing.
     */
    public void applyRoundBonus() {
        if (stage >= 33) {
            return;
        }
        score += (bonusValues[1] * 60 + bonusValues[0]) * 100;
        score += bonusValues[2] * 10 + bonusValues[3] * 20 + bonusValues[4] * 30 + bonusValues[5] * 100;
        // A skill slot below 0 is empty and adds no points; otherwise the count is multiplied by
        // that skill's price.
        if (hud.skillIds[0] > -1) {
            score += bonusValues[6] * hud.getSkillPrice(hud.skillIds[0]);
        }
        if (hud.skillIds[1] > -1) {
            score += bonusValues[7] * hud.getSkillPrice(hud.skillIds[1]);
        }
        score += bonusValues[8] * 100;
        score += bonusValues[9] * 200;
        // Boss HP, combo counts, skill counts, collectCount and fadeAlpha are zeroed so the next
        // round starts from nothing.
        bossMaxHp = 0;
        bossHp = 0;
        gameState.comboCount[0] = 0;
        gameState.comboCount[1] = 0;
        gameState.comboCount[2] = 0;
        gameState.comboCount[3] = 0;
        gameState.comboCount[4] = 0;
        gameState.comboCount[5] = 0;
        hud.skillCounts[0] = 0;
        hud.skillCounts[1] = 0;
        gameState.collectCount = 0;
        fadeAlpha = 0;
        if (stage > 0 && stage < 27) {
            damageLog[stage - 1] = 0;
        }
    }
    /**
     * Moves sprites[index] horizontally: odd actionState goes right, even goes left, asking for 4 +
     * speed steps and moving 5 pixels per step the helper returns beyond its base. Example: speed
     * 2 asks for 6; a result of 6 moves right by 5 * (6 - 4) = 10 pixels.
     */
    public void moveUnit(int speed, int special1, int index) {
        if (sprites[index].actionState % 2 == 1) {
            int hitStep = findCollisionOffset(4 + speed, 0, index);
            // The move is made only if the full requested distance stays inside columns * 20 and
            // probeMove reports 0; with columns 16 the right limit is relX below 320.
            if (sprites[index].relX + 5 * (4 + speed) < mapWidth * 20 && hitStep > 4 && probeMove(index, 4 + speed, 0) == 0) {
                sprites[index].screenX += 5 * (hitStep - 4);
                sprites[index].relX += 5 * (hitStep - 4);
            }
        } else {
            int hitStep = findCollisionOffset(-4 - speed, 0, index);
            // Going left, relX must stay at 0 or more; a result of -6 moves by 5 * (-6 + 4) = -10
            // pixels.
            if (sprites[index].relX - 5 * (4 + speed) >= 0 && hitStep < -4 && probeMove(index, -4 - speed, 0) == 0) {
                sprites[index].screenX += 5 * (hitStep + 4);
                sprites[index].relX += 5 * (hitStep + 4);
            }
        }
    }
    /**
     * Copies one column (unitId) of a stat table into sprites[index]: row 0 health, then
     * rows 1 to 6 for active, recovery, damage, hit stun, block stun and knockback. The table is
     * read from stat<level>.dat, or stat1.dat when level is 0, on every call.
     */
    public void loadUnitStats(int index, int unitId, int level) {
        int[][] s = null;
        if (s == null) {
            if (level != 0) {
                s = loadIntMatrix("/rsc/dat/stat" + level + ".dat");
            } else {
                s = loadIntMatrix("/rsc/dat/stat1.dat");
            }
        }
        // health and maxHealth keep their old values for table 1, and for the player while
        // phase is 6.
        if (level != 1) {
            if (index == 0) {
                if (phase != 6) {
                    sprites[index].health = s[0][unitId];
                }
            } else {
                sprites[index].health = s[0][unitId];
            }
        } else if (level == 30) {
            sprites[index].health = s[0][unitId];
        }
        sprites[index].activeFrames = s[1][unitId];
        sprites[index].recoveryFrames = s[2][unitId];
        sprites[index].damage = s[3][unitId];
        sprites[index].hitStunFrames = s[4][unitId];
        sprites[index].blockStunFrames = s[5][unitId];
        sprites[index].knockback = s[6][unitId];
        if (level != 1) {
            if (index == 0) {
                if (phase != 6) {
                    sprites[index].maxHealth = sprites[index].health;
                }
            } else {
                sprites[index].maxHealth = sprites[index].health;
            }
        }
        // The table number is stored too: as difficulty for the player and as stance for other
        // actors; table 30 instead resets difficulty to 1 for non-players on stages 30 and 32.
        if (level == 30) {
            if (index != 0) {
                if (stage == 30 || stage == 32) {
                    difficulty = 1;
                }
            }
        } else if (index == 0) {
            difficulty = level;
        } else {
            sprites[index].stance = level;
        }
    }
    boolean interval = false;

    /**
     * Only acts when the player's screenY plus 4 equals the target's screenY, lastPlayerState is
     * not a multiple of the period, and the one-shot busy latch is set. pushCount cycles
     * through 0..4: facing 1 counts up and wraps 5 to 0, other facings count down and wrap -1 to
     * 4. A wrap puts the player in frame 5 and state 4 instead of pushing the target.
     */
    public void handleBump(int target, int value)
    {
        int period = 3;
        // With moveId 6 the period becomes so large that only lastPlayerState 0 blocks the bump,
        // instead of every multiple of 3.
        if(sprites[0].moveId == 6)
        {
            period = 1000000;
        }
        if((sprites[0].screenY + 4) == sprites[target].screenY
                && lastPlayerState % period != 0)
        {
            if(!busy) return;
            // Cleared before acting so one setting of busy yields at most one push step.
            busy = false;
            if(sprites[0].facing == 1)
            {
                sprites[target].pushCount++;
                if(sprites[target].pushCount >= 5)
                {
                    sprites[target].pushCount = 0;
                    sprites[0].frameIndex = 5;
                    lastPlayerState = 4;
                }else
                {
                    // No wrap: the target is moved along the player's facing and the player moves
                    // with code 145 when facing 1, otherwise 142, then the actor order is
                    // refreshed.
                    moveActorAxis(sprites[0].facing, 5, target, value);
                    if(sprites[0].facing == 1)
                        movePlayer(145, 1);
                    else
                        movePlayer(142, 1);
                    sortActorsByIndex(target);
                }
            }else
            {
                sprites[target].pushCount--;
                if(sprites[target].pushCount < 0)
                {
                    sprites[target].pushCount = 4;
                    sprites[0].frameIndex = 5;
                    lastPlayerState = 4;
                }else
                {
                    moveActorAxis(sprites[0].facing, 5, target, value);
                    if(sprites[0].facing == 1)
                        movePlayer(145, 1);
                    else
                        movePlayer(142, 1);
                    sortActorsByIndex(target);
                }
            }
        }
    }

    //stage, ani
    public void applyStageTweaks(int stageId, int anim)
    {
        // Rewrites the player's hit boxes in place for three stage/animation pairs. The later
        // branches use += and -=, so each call widens those boxes again; they are meant to be
        // applied once to a freshly loaded frame set.
        if(stageId == 31 && anim == 6)
        {
            for(int j = 0; j < 1; j++)
            {
                // Frame 5 spans -20..+3 and frame 4 spans -23..-3, mirror images of each other
                // around x = 0.
                sprites[0].frames[5].xOffsets[j] = -20;
                sprites[0].frames[4].xOffsets[j] = -23;
                sprites[0].frames[5].widths[j] = 23;
                sprites[0].frames[4].widths[j] = 20;
            }

            for(int j = 0; j < 2; j++)
            {
                // Likewise frame 3 spans -12..+9 and frame 2 spans -21..-9 for the first two
                // boxes.
                sprites[0].frames[3].xOffsets[j] = -12;
                sprites[0].frames[2].xOffsets[j] = -21;
                sprites[0].frames[3].widths[j] = 21;
                sprites[0].frames[2].widths[j] = 12;
            }

        }else
        if(stageId == 32 && anim == 7)
        {
            for(int j = 0; j < 8; j++)
            {
                // Every one of the eight boxes in frames 5 and 4 copies box 0 of frames 3 and 2.
                sprites[0].frames[5].xOffsets[j] = sprites[0].frames[3].xOffsets[0];
                sprites[0].frames[4].xOffsets[j] = sprites[0].frames[2].xOffsets[0];
                sprites[0].frames[5].widths[j] = sprites[0].frames[3].widths[0];
                sprites[0].frames[4].widths[j] = sprites[0].frames[2].widths[0];
            }
            if(stage == 31)
            {
                // Frame 8 grows 10 to the right while frame 9 moves its left edge 10 further left,
                // keeping the pair mirrored. This checks the stage field, not stageId.
                sprites[0].frames[8].widths[1] += 10;
                sprites[0].frames[9].xOffsets[1] -= 10;
            }
        }else
        if(stageId == 30 && anim == 0)
        {
            // Starts at 1 because box 0 is the source that boxes 1–5 of frames 2 and 3 are made
            // equal to.
            for(int j = 1; j < 6; j++)
            {
                sprites[0].frames[3].yOffsets[j] = sprites[0].frames[3].yOffsets[0];
                sprites[0].frames[2].yOffsets[j] = sprites[0].frames[2].yOffsets[0];
                sprites[0].frames[3].heights[j] = sprites[0].frames[3].heights[0];
                sprites[0].frames[2].heights[j] = sprites[0].frames[2].heights[0];
                sprites[0].frames[2].xOffsets[j] = sprites[0].frames[2].xOffsets[0];
                sprites[0].frames[2].widths[j] = sprites[0].frames[2].widths[0];
                sprites[0].frames[3].xOffsets[j] = sprites[0].frames[3].xOffsets[0];
                sprites[0].frames[3].widths[j] = sprites[0].frames[3].widths[0];
            }
            if(stage == 31)
            {
                sprites[0].frames[8].widths[1] += 5;
                sprites[0].frames[9].xOffsets[1] -= 5;
            } else
            {
                // Shifting the left edge right by 5 and shrinking the width by 5 keeps the right
                // edge of the box where it was.
                sprites[0].frames[5].xOffsets[0] += 5;
                sprites[0].frames[4].widths[0] -= 5;
            }
            sprites[0].frames[10].widths[1] += 10;
            sprites[0].frames[11].xOffsets[1] -= 10;
            sprites[0].frames[12].widths[2] += 10;
            sprites[0].frames[13].xOffsets[2] -= 10;
        }
    }

    // big-endian encoding
    public static byte[] intToBytes(int value)
    {
        // Example: 0x01020304 becomes {1, 2, 3, 4}, most significant byte first.
        byte b0 = (byte)(value >> 24 & 0xff);
        byte b1 = (byte)(value >> 16 & 0xff);
        byte b2 = (byte)(value >> 8 & 0xff);
        byte b3 = (byte)(value & 0xff);
        return (new byte[] {
                b0, b1, b2, b3
        });
    }

    public static int bytesToInt(byte bytes[], int offset)
    {
        // Masking with 0xff undoes sign extension, so a stored byte -1 contributes 255; this
        // exactly reverses intToBytes.
        return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16 | (bytes[offset + 2] & 0xff) << 8 | bytes[offset + 3] & 0xff;
    }

    // each save slot holds one 4-byte int in the buffer
    public void setSaveInt(int slot, int value)
    {
        // Slot n occupies bytes 4n..4n+3, e.g. slot 8 is bytes 32..35; 511 is the last slot that
        // fits.
        byte bytes[] = intToBytes(value);
        for(int j = 0; j < 4; j++)
            buffer[slot * 4 + j] = bytes[j];

    }

    public int getSaveInt(int slot)
    {
        return bytesToInt(buffer, slot * 4);
    }

    /**
     * Type 0 writes date, options and progress; 1 options; 2 progress; 4 the stage snapshot; 6 the
     * current stage's record. Any other type changes no slot, yet every call still saves the whole
     * buffer.
     */
    public void writeData(int type)
    {
        try
        {
            int i = 0;
            Calendar calendar = Calendar.getInstance();
            // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH; MONTH counts from 0,
            // hence the + 1.
            i = calendar.get(Calendar.YEAR);
            int j = calendar.get(Calendar.MONTH) + 1;
            int k = calendar.get(Calendar.DAY_OF_MONTH);
            switch(type)
            {
                case 0: // '\0'
                    setSaveInt(0, i);
                    setSaveInt(1, j);
                    setSaveInt(2, k);
                    setSaveInt(3, volumeLevel);
                    setSaveInt(4, fireMode);
                    setSaveInt(5, frameSkip);
                    setSaveInt(6, optionSoundD);
                    setSaveInt(7, score);
                    setSaveInt(8, stage);
                    setSaveInt(9, chargeLeft);
                    setSaveInt(10, difficulty);
                    break;

                case 1: // '\001'
                    setSaveInt(3, volumeLevel);
                    setSaveInt(4, fireMode);
                    setSaveInt(5, frameSkip);
                    setSaveInt(6, optionSoundD);
                    break;

                case 2: // '\002'
                    setSaveInt(7, score);
                    // Stage 34 is stored as 16 and stage 33 as 100; every other stage is stored as
                    // is.
                    if(stage == 34)
                        setSaveInt(8, 16);
                    else
                    if(stage == 33)
                        setSaveInt(8, 100);
                    else
                        setSaveInt(8, stage);
                    setSaveInt(9, chargeLeft);
                    setSaveInt(10, difficulty);
                    break;

                case 4: // '\004'
                {
                    // Seven blocks of sprites.length slots start at 14, block k holding the field
                    // for sprite n at 14 + k*N + n. With N = 10, sprite 3's actionState is at 27,
                    // the scalar values start at 84 and pendingHit is at 91. Offsets depend on
                    // sprites.length, so the sprite count must match when the snapshot is read
                    // back.
                    for(int n = 0; n < sprites.length; n++)
                    {
                        setSaveInt(14 + n, actorFlags[n]);
                        setSaveInt((14 + n) + sprites.length, sprites[n].actionState);
                        setSaveInt((14 + n) + sprites.length * 2, sprites[n].relX);
                        setSaveInt((14 + n) + sprites.length * 3, sprites[n].relY);
                        setSaveInt((14 + n) + sprites.length * 4, sprites[n].screenX);
                        setSaveInt((14 + n) + sprites.length * 5, sprites[n].screenY);
                        setSaveInt((14 + n) + sprites.length * 6, sprites[n].health);
                    }

                    setSaveInt(14 + sprites.length * 7, cameraX);
                    setSaveInt(14 + sprites.length * 7 + 1, baseY2);
                    setSaveInt(14 + sprites.length * 7 + 2, bonusA);
                    setSaveInt(14 + sprites.length * 7 + 3, bonusB);
                    setSaveInt(14 + sprites.length * 7 + 4, chargeLeft);
                    setSaveInt(14 + sprites.length * 7 + 5, bossHp);
                    setSaveInt(14 + sprites.length * 7 + 6, bossMaxHp);
                    setSaveInt(14 + sprites.length * 7 + 7, gameState.pendingHit);
                    int slot = 14 + sprites.length * 7 + 8;
                    // barLengths and barMarks are saved as interleaved pairs, so barMarks must be
                    // at least as long as barLengths; linkedIndex and dropTable are paired the
                    // same way.
                    for(int m = 0; m < barLengths.length; m++)
                    {
                        setSaveInt(slot, barLengths[m]);
                        slot++;
                        setSaveInt(slot, barMarks[m]);
                        slot++;
                    }


                    setSaveInt(slot, barFlags[0]);
                    slot++;
                    setSaveInt(slot, barFlags[1]);
                    slot++;
                    for(int m = 0; m < linkedIndex.length; m++)
                    {
                        setSaveInt(slot, linkedIndex[m]);
                        slot++;
                        setSaveInt(slot, dropTable[m]);
                        slot++;
                    }

                    // readData case 4 must read these slots in exactly this order; the whole
                    // layout must stay within the 512 slots of the buffer.
                    setSaveInt(slot, gameState.collectCount);
                    slot++;
                    break;
                }

                case 6: // '\006'
                    // Only the slot of the current stage's record is updated; the other two keep
                    // their buffered values.
                    if(stage == 30)
                    {
                        setSaveInt(11, highScoreStage30);
                        break;
                    }
                    if(stage == 31)
                    {
                        setSaveInt(12, highScoreStage31);
                        break;
                    }
                    if(stage == 32)
                    {
                        setSaveInt(13, highScoreStage32);
                        break;
                    }
                    break;
            }
            saveRecord(saveName, 1, buffer);
        }
        catch(Exception exception)
        {
            // A failure is only printed; slots set before it stay changed in the buffer.
            System.out.println(new StringBuffer().append("write_data()ERROR: ").append(exception).toString());
        }
    }

    public void readData(int type)
    {
        try
        {
            // The whole record replaces the buffer first, so every case decodes from stored data
            // rather than from unsaved in-memory values.
            buffer = loadRecord(saveName, 1);
            switch(type)
            {
                case 0: // '\0'
                {
                    int i = 0;
                    int j = 0;
                    int k = 0;
                    i = getSaveInt(0);
                    j = getSaveInt(1);
                    k = getSaveInt(2);
                    break;
                }

                case 1: // '\001'
                    volumeLevel = getSaveInt(3);
                    fireMode = getSaveInt(4);
                    frameSkip = getSaveInt(5);
                    optionSoundD = getSaveInt(6);
                    break;

                case 2: // '\002'
                    score = getSaveInt(7);
                    stage = getSaveInt(8);
                    chargeLeft = getSaveInt(9);
                    difficulty = getSaveInt(10);
                    break;

                case 3: // '\003'
                    // Reads the progress score slot into bonus, leaving score itself unchanged.
                    bonus = getSaveInt(7);
                    break;

                case 4: // '\004'
                {
                    for(int n = 0; n < sprites.length; n++)
                    {
                        actorFlags[n] = getSaveInt(14 + n);
                        sprites[n].actionState = getSaveInt((14 + n) + sprites.length);
                        sprites[n].relX = getSaveInt((14 + n) + sprites.length * 2);
                        sprites[n].relY = getSaveInt((14 + n) + sprites.length * 3);
                        sprites[n].screenX = getSaveInt((14 + n) + sprites.length * 4);
                        sprites[n].screenY = getSaveInt((14 + n) + sprites.length * 5);
                        sprites[n].health = getSaveInt((14 + n) + sprites.length * 6);
                        // Animation frames are not part of the snapshot, so every sprite restarts
                        // at frame 0.
                        sprites[n].frameIndex = 0;
                    }

                    cameraX = getSaveInt(14 + sprites.length * 7);
                    baseY2 = getSaveInt(14 + sprites.length * 7 + 1);
                    bonusA = getSaveInt(14 + sprites.length * 7 + 2);
                    bonusB = getSaveInt(14 + sprites.length * 7 + 3);
                    chargeLeft = getSaveInt(14 + sprites.length * 7 + 4);
                    bossHp = getSaveInt(14 + sprites.length * 7 + 5);
                    bossMaxHp = getSaveInt(14 + sprites.length * 7 + 6);
                    gameState.pendingHit = getSaveInt(14 + sprites.length * 7 + 7);
                    int slot = 14 + sprites.length * 7 + 8;
                    for(int m = 0; m < barLengths.length; m++)
                    {
                        barLengths[m] = getSaveInt(slot);
                        slot++;
                        barMarks[m] = getSaveInt(slot);
                        slot++;
                    }

                    barFlags[0] = getSaveInt(slot);
                    slot++;
                    barFlags[1] = getSaveInt(slot);
                    slot++;
                    for(int m = 0; m < linkedIndex.length; m++)
                    {
                        linkedIndex[m] = getSaveInt(slot);
                        slot++;
                        dropTable[m] = getSaveInt(slot);
                        slot++;
                    }

                    gameState.collectCount = getSaveInt(slot);
                    slot++;
                    break;
                }

                case 5: // '\005'
                {
                    // The combined condition is true for any stored stage of 1 or more, so
                    // hardMode becomes 1 then and 0 for 0 or negative values.
                    int i = getSaveInt(8);
                    if(i >= 1 && i <= 29
                            || i >= 30)
                        hardMode = 1;
                    else
                        hardMode = 0;
                    break;
                }

                case 6: // '\006'
                    // Unlike writeData case 6, all three record slots are loaded regardless of the
                    // current stage.
                    highScoreStage30 = getSaveInt(11);
                    highScoreStage31 = getSaveInt(12);
                    highScoreStage32 = getSaveInt(13);
                    break;
            }
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer().append("read_data()ERROR : ").append(exception).toString());
        }
    }

    /**
     * Opening with create = true makes an empty store if none exists, so this returns 0 for a new
     * store and also when opening fails.
     */
    public static int getRecordCount(String name)
    {
        int i = 0;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(name, true);
            i = recordstore.getNumRecords();
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer().append("isInitRecord ERROR : ").append(exception).toString());
        }
        return i;
    }

    public static void saveRecord(String name, int recordId, byte data[])
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(name, true);
            // On a store with no records, addRecord creates the first record, which the store
            // numbers 1, matching the recordId 1 used by writeData; later saves overwrite that
            // record.
            if(recordstore.getNumRecords() < 1)
                recordstore.addRecord(data, 0, data.length);
            else
                recordstore.setRecord(recordId, data, 0, data.length);
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer().append("rms_save ERROR : ").append(exception).toString());
        }
    }

    /**
     * Closes a stream that a failed read left open; a failure to close is ignored.
     */
    static void closeQuietly(DataInputStream dis) {
        try {
            if (dis != null)
                dis.close();
        } catch (IOException e) {
        }
    }

    /**
     * Returns null on any failure, such as a store that has no record with that id yet.
     */
    public static byte[] loadRecord(String name, int recordId)
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore(name, true);
            byte data[] = recordstore.getRecord(recordId);
            recordstore.closeRecordStore();
            return data;
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer().append("rms_load ERROR : ").append(exception).toString());
            try {
                if (recordstore != null)
                    recordstore.closeRecordStore();
            } catch (Exception e2) {
            }
        }
        return null;
    }


    /**
     * Clears the screen to black, then draws each map cell at (cameraX + col*20, baseY2 + row*20).
     */
    public void drawTiles(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int j = 0;
        int top = bottomMargin;
        int bottom = bottomY;
        for(int row = 0; row < mapHeight; row++)
        {
            for(int col = 0; col < mapWidth; col++)
            {
                // draw only the 20x20 tiles that are inside the visible area
                if(cameraX + col * 20 > -20
                        && cameraX + col * 20 < screenWidth - j
                        && ((baseY2 + row * 20) > (top - 20))
                        && ((baseY2 + row * 20) < screenHeight - bottom))
                    drawImageClipped(g, chapterImage, cameraX + col * 20, baseY2 + row * 20, 20, 20,
                            mapCells[row][col] * 20, 0, 0, 2);
            }

        }

    }

    public void drawDecor(Graphics g, int layer)
    {
        // Only the call with layer 888 draws anything.
        if(layer != 888)
            return;
        int k = 0;
        int top = bottomMargin;
        int bottom = bottomY;
        for(int n = 0; n < decorList.length; n++)
            if(cameraX + decorList[n][1] > -cardImages[decorList[n][0]].getWidth()
                    && cameraX + decorList[n][1] < screenWidth - k
                    && (baseY2 + decorList[n][2] + cardImages[decorList[n][0]].getHeight()) - top > 0
                    && (baseY2 + decorList[n][2]) < screenHeight - bottom)
                drawImageAligned(g, cardImages[decorList[n][0]], cameraX + decorList[n][1], baseY2 + decorList[n][2],
                        0, 2);

    }

    public void resetCounters()
    {
        defense = 0;
        countB = 0;
        coinCount = 0;
        countC = 0;
        attackPower = 0;
    }

    /**
     * Counts runs of one repeated code among 145, 142, 141 and 146 into coinCount, countB, countC
     * and attackPower. If any other code's counter is non-zero, all counters are cleared and this
     * event counts for nothing. Example: 145, 145 gives coinCount 2; a following 142 finds
     * coinCount > 0 and clears everything, leaving countB at 0.
     */
    public void pushEvent(int i)
    {
        if(i == 142
                && (coinCount > 0 || countC > 0
                || attackPower > 0))
            interval = true;
        else
        if(i == 145
                && (countB > 0 || countC > 0
                || attackPower > 0))
            interval = true;
        else
        if(i == 141
                && (coinCount > 0 || countB > 0
                || attackPower > 0))
            interval = true;
        else
        if(i == 146
                && (coinCount > 0 || countC > 0
                || countB > 0))
            interval = true;
        // interval is only a scratch result and is reset at once, so it never carries over to the
        // next call.
        if(interval)
        {
            clearEvents();
            interval = false;
        } else
        {
            if(i == 145)
                coinCount++;
            else
            if(i == 142)
                countB++;
            else
            if(i == 141)
                countC++;
            else
            if(i == 146)
                attackPower++;
            // Any other code leaves the counters as they are but is still recorded in defense as
            // the last event.
            defense = i;
        }
    }

    public void clearEvents()
    {
        coinCount = 0;
        countB = 0;
        countC = 0;
        attackPower = 0;
        defense = 0;
    }

    /**
     * Resets the camera to 0 so relX equals screenX, and puts sprite 1 at 130 pixels (110 on
     * screens at most 176 wide), 70 further when textId is 25. The player returns to baseX and the
     * event counters are cleared.
     */
    public void resetPositions()
    {
        cameraX = 0;
        int offset = 130;
        if(screenWidth <= 176)
            offset = 110;
        sprites[1].screenX = cameraX + offset;
        if(textId == 25)
            sprites[1].screenX = cameraX + offset + 70;
        sprites[1].relX = sprites[1].screenX - cameraX;
        sprites[0].relX = baseX;
        sprites[0].screenX = baseX;
        resetCounters();
    }

    /**
     * Clears fightStepsDone and fightHits from index i to the end, so fightHits must be at least as
     * long as fightStepsDone; fightTurn records i.
     */
    public void clearFlagsFrom(int i)
    {
        for(int j = i; j < fightStepsDone.length; j++)
        {
            fightStepsDone[j] = false;
            fightHits[j] = 0;
        }

        fightTurn = i;
    }

    /**
     * Maps an actor's actionState to a category for its unitType: the first listed pair gives 0,
     * the next four states give 1, or 3 when comboTimer is 2. Type 4 instead has a middle pair
     * giving 2 and a last pair giving 1. Other states and types give -1. Example: unitType 2,
     * actionState 21, comboTimer 2 returns 3.
     */
    public int getUnitKind(int i)
    {
        int j = sprites[i].actionState;
        switch(sprites[i].moveId)
        {
            case 1: // '\001'
                if(j == 14 || j == 15)
                    return 0;
                if(j == 16 || j == 17
                        || j == 18 || j == 19)
                {
                    if(sprites[i].comboTimer == 2)
                        return 3;
                    else
                        return 1;
                }
                break;

            case 3: // '\003'
                if(j == 14 || j == 15)
                    return 0;
                if(j == 16 || j == 17
                        || j == 18 || j == 19)
                {
                    if(sprites[i].comboTimer == 2)
                        return 3;
                    else
                        return 1;
                }
                break;

            case 2: // '\002'
                if(j == 18 || j == 19)
                    return 0;
                if(j == 20 || j == 21
                        || j == 22 || j == 23)
                {
                    if(sprites[i].comboTimer == 2)
                        return 3;
                    else
                        return 1;
                }
                break;

            case 4: // '\004'
                if(j == 6 || j == 7)
                    return 0;
                if(j == 8 || j == 9)
                    return 2;
                if(j == 10 || j == 11)
                    return 1;
                break;

            case 5: // '\005'
                if(j == 30 || j == 31)
                    return 0;
                if(j == 32 || j == 33
                        || j == 34 || j == 35)
                {
                    if(sprites[i].comboTimer == 2)
                        return 3;
                    else
                        return 1;
                }
                break;

            default:
                return -1;
        }
        return -1;
    }

    public void drawTiledImage(Graphics g, int red, int green, int blue, int l, int step, int mode, int flags)
    {
        int cell = 11;
        int offsetX = 0;
        int offsetY = 0;
        int width = 0;
        int height = 0;
        if(mode == 5)
        {
            // Mode 5 shrinks a rectangle centred in each 11-pixel cell as step grows: step 2 gives
            // offset 3 and size 7. Mode 6 grows it from the centre: step 2 gives offset 2 and size
            // 4.
            offsetX = cell / 2 - step;
            width = cell - step * 2;
            offsetY = cell / 2 - step;
            height = cell - step * 2;
        } else
        if(mode == 6)
        {
            offsetX = step;
            width = step * 2;
            offsetY = step;
            height = step * 2;
        }
        // One extra column and row make the grid cover the screen when its size is not a multiple
        // of 11.
        for(int col = 0; col < screenWidth / cell + 1; col++)
            for(int row = 0; row < screenHeight / cell + 1; row++)
                textRenderer.drawShape(g, red, green, blue, cell / 2 - offsetX + col * cell, cell / 2 - offsetY + row * cell, width, height, 6, flags);

        transitionStep += 3;
        // Holds once step reaches 7, since (7 - 1) * 2 = 12 ≥ 11 while step 6 gives 10; animPhase
        // then moves 1 to 2 or 2 to 0.
        if(cell <= (step - 1) * 2)
        {
            if(animPhase == 1)
                animPhase = 2;
            else
            if(animPhase == 2)
                animPhase = 0;
            transitionStep = 0;
        }
    }

    public void initSprites(FrameData frames[], int reserved, int count, int spriteId, int start)
    {
        String dir;
        // Screens exactly 240 wide load from /data; every other width uses /data176.
        if(screenWidth != 240)
            dir = "/data176";
        else
            dir = "/data";
        String filename = new StringBuffer().append(dir).append("/sprite/sprite").append(spriteId).append(".usp").toString();
        DataInputStream stream = null;
        try
        {
            stream = new DataInputStream(filename.getClass().getResourceAsStream(filename));
            // The first byte gives the image count; frame records follow in the same stream, read
            // in order for indices start to start + count - 1, so frames must reach that last
            // index.
            Image images[] = ImageLoader.loadImages(stream, stream.readByte());
            Thread.yield();
            int end = start + count;
            for(int n = start; n < end; n++)
            {
                frames[n] = new FrameData();
                readSpriteData(stream, frames[n], images, n);
                computeSpriteBounds(frames[n], n);
            }

            stream.close();
            images = null;
            System.gc();
        }
        catch(Exception exception)
        {
            // A failure is only printed; frames filled before it stay in place.
            System.out.println(new StringBuffer().append("init_sprite Error_adddd : ").append(exception).toString());
            closeQuietly(stream);
        }
    }

    public void setTarget(int type)
    {
        // Ignored while an attack is pending, i.e. attackType is not 0.
        if(gameState.attackType != 0) return;
        // Snaps to the centre of the tile holding relX + 5, one tile further left when facing -1:
        // if toCol gives 2, attackBaseX is 50, or 30 facing -1.
        gameState.player_atk_x1 = toCol(sprites[0].relX + 5) * 20 + 10;
        if(sprites[0].facing == -1)
            gameState.player_atk_x1 -= 20;
        gameState.player_atk_y1 = toRow(sprites[0].relY) * 20;
        gameState.attackType = type;
    }

    public void assignRandomType(int i)
    {
        // Bands: under 10 gives dropType 0, 10–39 gives 6, 40–59 gives 7, 60–79 gives 8, 80–89
        // gives 9. Each of these also sets actorFlags to 2 and stamps timeout with tick2. A roll
        // of 90 or more sets actorFlags to 3 and leaves dropType unchanged. Example: roll 55 gives
        // dropType 7 and flag 2.
        int roll = DataUtil.randomRange(0, 100);
        if(roll < 10)
            sprites[i].dropType = 0;
        else
            if(roll < 40)
                sprites[i].dropType = 6;
        else
            if(roll < 60)
                sprites[i].dropType = 7;
        else
            if(roll < 80)
                sprites[i].dropType = 8;
        else
            if(roll < 90)
                sprites[i].dropType = 9;
            else
                actorFlags[i] = 3;
        if(roll < 90)
        {
            actorFlags[i] = 2;
            sprites[i].timeout = tick2;
        }
    }

    public boolean isStageComplete(int i)
    {
        // For 14, the stage is complete when the number of itemIndex entries equal to 2 matches
        // damageLog[stage - 1]; stage must be 1..32 to index that array.
        if(i == 14)
        {
            int count = 0;
            for(int k = 0; k < gameState.itemIndex.length; k++)
                if(gameState.itemIndex[k] == 2)
                    count++;
            if(damageLog[stage - 1] != count)
                return false;
            else
                return true;
        }
        if(i == 31)
        {
            // The player at index 0 is skipped; a single actor of the checked types whose flag is
            // still 0 keeps the stage open.
            for(int n = 1; n < sprites.length; n++)
                if((sprites[n].moveId == 31 || sprites[n].moveId == 37)
                        && actorFlags[n] == 0)
                    return false;

            return true;
        } else
        {
            // Any other id checks unitTypes 1 to 4 the same way.
            for(int n = 1; n < sprites.length; n++)
                if(sprites[n].moveId >= 1 && sprites[n].moveId <= 4
                        && actorFlags[n] == 0)
                    return false;

            return true;
        }
    }

    public int getHeroType()
    {
        return sprites[0].actionState;
    }

    public void moveHero(int i, int j)
    {
        sprites[0].chooseAction(i, j);
    }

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
            if (DataUtil.rectsOverlap(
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
                        if (DataUtil.rectsOverlap(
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
    public int getMaxTileStep(int targetIdx, int moveDir, int jumpHeight) {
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
    public int getMaxActorStep(int moveDir, int heightOffset, int targetIdx) {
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
                            if (DataUtil.rectsOverlap(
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
                            if (DataUtil.rectsOverlap(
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
                            if (DataUtil.rectsOverlap(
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
                            if (DataUtil.rectsOverlap(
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
            if (DataUtil.randomRange(0, 100 + 1) < 80) {
                index = 2;
                this.sprites[targetIdx].assignFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 4;
                this.sprites[targetIdx].assignFrames(this.sprites[1].frames, 0, 31);
            }
        } else if (this.currentScore < 40) {
            if (DataUtil.randomRange(0, 100 + 1) < 80) {
                index = 1;
                this.sprites[targetIdx].assignFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 3;
                this.sprites[targetIdx].assignFrames(this.sprites[1].frames, 0, 31);
            }
        } else if (this.currentScore < 50) {
            if (DataUtil.randomRange(0, 100 + 1) < 80) {
                index = 0;
                this.sprites[targetIdx].assignFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 2;
                this.sprites[targetIdx].assignFrames(this.sprites[1].frames, 0, 31);
            }
        } else if (this.currentScore < 60) {
            if (DataUtil.randomRange(0, 100 + 1) < 80) {
                index = 0;
                this.sprites[targetIdx].assignFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 1;
                this.sprites[targetIdx].assignFrames(this.sprites[1].frames, 0, 31);
            }
        } else if (this.currentScore < 80) {
            // From 60 upward both branches give index 0, so the draw only chooses the frame set,
            // and its threshold falls from 80 to 50 as the score rises.
            if (DataUtil.randomRange(0, 100 + 1) < 80) {
                index = 0;
                this.sprites[targetIdx].assignFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 0;
                this.sprites[targetIdx].assignFrames(this.sprites[1].frames, 0, 31);
            }
        } else if (this.currentScore < 90) {
            if (DataUtil.randomRange(0, 100 + 1) < 70) {
                index = 0;
                this.sprites[targetIdx].assignFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 0;
                this.sprites[targetIdx].assignFrames(this.sprites[1].frames, 0, 31);
            }
        } else if (this.currentScore < 100) {
            if (DataUtil.randomRange(0, 100 + 1) < 60) {
                index = 0;
                this.sprites[targetIdx].assignFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 0;
                this.sprites[targetIdx].assignFrames(this.sprites[1].frames, 0, 31);
            }
        } else { //>=100
            if (DataUtil.randomRange(0, 100 + 1) < 50) {
                index = 0;
                this.sprites[targetIdx].assignFrames(this.sprites[3].frames, 0, 37);
            } else {
                index = 0;
                this.sprites[targetIdx].assignFrames(this.sprites[1].frames, 0, 31);
            }
            // Only enemy 1 raises difficultyLevel, once per call, so each setup at 100 points or
            // more adds one.
            if (targetIdx == 1) {
                this.difficultyLevel += 1;
            }
        }

        this.sprites[targetIdx].actionState = index; //动作类型
        this.sprites[targetIdx].lastFrameTime = System.currentTimeMillis();

        // index maps to health = 450 - 90 * index, giving 450, 360, 270, 180 or 90, so the
        // lower indices chosen at higher scores mean more hit points.
        if (index == 0) {
            this.sprites[targetIdx].health = 450;
        } else if (index == 1) {
            this.sprites[targetIdx].health = 360;
        } else if (index == 2) {
            this.sprites[targetIdx].health = 270;
        } else if (index == 3) {
            this.sprites[targetIdx].health = 180;
        } else if (index == 4) {
            this.sprites[targetIdx].health = 90;
        }

        // moveId 31 doubles the value, so index 1 gives 720.
        if (this.sprites[targetIdx].moveId == 31) {
            this.sprites[targetIdx].health += this.sprites[targetIdx].health;
        }

    }

    //初始化敌方角色
    public void initEnemies(int i) {
        int enemyIdx2 = 0;
        int enemyIdx1;

        // enemyIdx1 splits the enemies between two rows: indices up to it get screenY baseY2 +
        // 206, and later ones get baseY2 + 106.
        enemyIdx1 = DataUtil.randomRange(3, 5 + 1);

        for (int k = 1; k < this.sprites.length; k++) {
            this.actorFlags[k] = 0;

            // Enemy strength follows currentScore in bands of 48: under 48 the current stage,
            // under 96 stage 2, and under 144 stage 3. From 144, the first two enemies have their
            // frames reset and are loaded with 3 in place of their moveId, banded again at 192 and
            // 240, while the rest use stage 3.
            if (this.currentScore < 48) {
                this.loadUnitStats(k, this.sprites[k].moveId, this.stage);
            } else if (this.currentScore < 96) {
                this.loadUnitStats(k, this.sprites[k].moveId, 2);
            } else if (this.currentScore < 144) {
                this.loadUnitStats(k, this.sprites[k].moveId, 3);
            } else {
                if (k <= 2) {
                    this.sprites[k].assignFrames(this.sprites[k].frames, 0, 3);
                    if (this.currentScore < 192) {
                        this.loadUnitStats(k, 3, this.stage);
                    } else if (this.currentScore < 240) {
                        this.loadUnitStats(k, 3, 2);
                    } else {
                        this.loadUnitStats(k, 3, 3);
                    }
                } else {
                    this.loadUnitStats(k, this.sprites[k].moveId, 3);
                }
            }

            // moveId is read after loadUnitStats, so the starting action reflects whatever that call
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
                enemyIdx2 = DataUtil.randomRange(2, 12 + 1);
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

        // Marks the wave as set up and restarts Throttle.intervalStartTick from the current time.
        this.achieved = true;
        Throttle.intervalStartTick = System.currentTimeMillis();
    }

    //主角受到一轮攻击，并结算击倒的敌人
    public void applyTurnDamage(int ridden, int collider, int counter) {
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

        // Each call removes a third of maxHealth plus one, so three calls from a full
        // health always knock the hero out; with maxHealth 300 the damage is 101, and 3 *
        // 101 = 303.
        this.damage = this.sprites[0].maxHealth / 3 + 1;

        this.sprites[0].health -= this.damage;

        if (this.sprites[0].health <= 0) {
            this.actorFlags[0] = 1;
            this.knockoutTick = tick2;
        }

        // Counts the enemies this turn finished off. With counter 2, any of ridden or collider
        // already at zero hit points is not counted again; otherwise ridden is dropped from the
        // count if its actionState is above 4. For example, counter 2 with ridden at 0 and
        // collider still standing adds 1.
        if (counter == 2) {
            if (this.sprites[ridden].health <= 0) {
                counter--;
            }
            if (collider > -1 && this.sprites[collider].health <= 0) {
                counter--;
            }
        } else {
            if (this.sprites[ridden].actionState > 4) {
                counter--;
            }
        }

        this.currentScore += counter;

        // The enemies are zeroed and set to actionState 5 only after the checks above, so those
        // checks see their state from before this turn's hit.
        this.sprites[ridden].health = 0;
        this.sprites[ridden].actionState = 5;
        if (collider > -1) {
            this.sprites[collider].health = 0;
            this.sprites[collider].actionState = 5;
        }

    }

    //self受到enemy的伤害
    public void applyHit(int self, int enemy) {
        // Damage equals the attacker's activeFrames; for example, 450 health with
        // activeFrames 100 leaves 350, and the fifth such hit knocks the target out.
        this.sprites[self].health -= this.sprites[enemy].activeFrames;
        if (this.sprites[self].health <= 0) {
            this.actorFlags[self] = 1;
            this.knockoutTick = tick2;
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
    public int getPartCoord(int edge, int targetIdx) {
        // Offsets come from the frame table of the sprite's current actionState at its current
        // frameIndex, so the box changes shape as the animation plays, and every offset array must
        // have an entry for that frameIndex. The results are passed to DataUtil.rectsOverlap in
        // left, top, right, bottom order.
        if (edge == 0) //左边x坐标
        {
            return this.sprites[targetIdx].screenX + this.sprites[targetIdx].frames[this.sprites[targetIdx].actionState].xOffsets[this.sprites[targetIdx].frameIndex];
        } else if (edge == 1) //上边y坐标
        {
            return this.sprites[targetIdx].screenY + this.sprites[targetIdx].frames[this.sprites[targetIdx].actionState].yOffsets[this.sprites[targetIdx].frameIndex];
        } else if (edge == 2) //右边x坐标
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
                    this.knockoutTick = tick2;
                    this.sprites[0].health = 0;
                    return;
            }
        }

        // Once getUnitValue(0) is more than 60 past idleStart, the hero loses half of maxHealth;
        // with maxHealth 300 that is 150, so two such penalties knock the hero out.
        if (this.idleStart > 0) {
            if (getUnitValue(0) - this.idleStart > 60) {
                if (this.sprites[0].characterType == 0) {
                    moveHero(24, 25);
                } else if (this.sprites[0].characterType == 6) {
                    moveHero(20, 21);
                } else {
                    moveHero(28, 29);
                }
                this.sprites[0].health -= this.sprites[0].maxHealth / 2;
                if (this.sprites[0].health <= 0) {
                    this.actorFlags[0] = 1;
                    this.knockoutTick = tick2;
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
                                if (this.gameState.pendingHit == 4) {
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
                                if (this.isTouchingType(11) && this.gameState.pendingHit == 4) {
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
                                this.gameState.attackType = 0;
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
            if (!this.isThreatened(-3, 0, 0) && (scanPath == 0 || scanPath == 8)) {
                this.movePlayer(142, 1);
            }
        }
        else {
            final int scanPath2 = this.scanPath(0, 3, 0);
            if (!this.isThreatened(3, 0, 0) && (scanPath2 == 0 || scanPath2 == 8)) {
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
