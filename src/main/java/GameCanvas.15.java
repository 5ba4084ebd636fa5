/*
 * Key handling and a few drawing and rule helpers for a multi-screen game canvas. Each
 * onXxxKey/handleXxxKey method serves one screen: it takes a key code, moves a wrapping cursor
 * (hardMode, menuSelection, menuIndex, introStep or the shared two-way actionState), and on
 * confirm unloads resources, calls setState and sets the fields the next screen reads. Several
 * handlers call themselves with -7777 so that a second confirm choice reuses the cancel path. Long
 * texts are paged by stepping textRenderer.lineStart up to lineBreakCount after layoutText has
 * filled them in. applyRoundBonus, checkStageProgress, moveUnit and loadStage update score,
 * difficulty and actor stats in the shared actors array.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布
 */
public class GameCanvas extends Canvas implements Runnable, Constants {
    public Giant giant;
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    int animPhase = 0;
    Image[][] faceImages;
    /**
     * Cursor of the onNavigateKey list, kept in 0..6 with wraparound; onBackKey and onOptionKey
     * put it back on entries 4 and 2 before leaving their screens.
     */
    int hardMode;
    /**
     * While above zero, onNavigateKey ignores every key; each up or down move sets it to 1, so the
     * list moves one step until something resets it to zero.
     */
    int inputDelay = 0;
    /**
     * Set to 1 on an upward move and -1 on a downward move in onNavigateKey.
     */
    int direction = -1;
    int introStep = 0;
    int flashTimer = 0;
    int menuIndex;
    public int columns;
    String dialogText = null;
    Image[] portraitImages = null;
    FighterState[] actors;
    BitmapFont textRenderer;
    public int difficulty2 = 1;
    public int stage = 1;
    public int phase;
    public int score = 0;
    public int combo = 0;
    public int highScoreStage30;
    public int highScoreStage31;
    public int heroHp = 0;
    /**
     * One entry per stage index; applyRoundBonus clears entry stage - 1 for stages 1 to 26.
     */
    public int[] damageLog = new int[32];
    public int bossHp;
    public int bossMaxHp;
    public int fadeAlpha = 0;
    public int difficulty = 1;
    public int textId = 14;
    public int hintState = 0;
    /**
     * Per-round counts read at indexes 0 to 9 by applyRoundBonus; it must be non-null with at
     * least ten entries before that call.
     */
    int[] bonusValues = null;
    /**
     * Compared against -185 by handleFireKey, which snaps it to -186 so the next confirm passes
     * the check.
     */
    int introCounter;
    int elapsed = 0;
    int cursorY2 = 1;
    int fireMode = 1;
    int frameSkip = 1;
    int optionSoundD = 1;
    int saveSlot = 0;
    int dropOffset = 0;
    int currentScore = 0;
    String basePath = null;
    BattleEffects playerState = null;
    GameUiRenderer hud = null;
    SoundPlayer controller = null;
    int animTimer = 0;
    boolean allowBack = true;
    /**
     * Written back into stage whenever stages 30, 31 or 32 are left through onSelectionKey or
     * onSpecialKey.
     */
    public int savedStage = 0;
    /**
     * Nonzero while the confirm dialog of onSelectionKey entries 3 and 4 is shown; it switches
     * that method to its second key table.
     */
    int dialogOpen = 0;
    int menuSelection = 0;
    /**
     * Two-way choice shared by several confirm prompts, always wrapped into 0 or 1; 0 is the
     * choice that runs the prompt's main action.
     */
    int actionState = 0;
    int equipSlot = 0;
    int dialogColor = 0;
    boolean dialogVisible = true;
    /**
     * State that onOptionKey returns to on its back key: 12 when entered from onNavigateKey, 23
     * when entered from onSelectionKey.
     */
    int logicWidth;
    /**
     * State that onInfoKey returns to on its back key, set to 12 or 23 in the same way as
     * logicWidth.
     */
    int logicHeight;
    /**
     * 0 shows the two numbered choices of handleMoveKey, 1 shows its yes/no prompt.
     */
    int dialogState = 0;

    /**
     * Two-way prompt: left and right keys toggle actionState, and confirm either sets animPhase to
     * 1 (choice 0) or runs the -7777 path (choice 1), which unloads screen 11 and calls
     * setState(12).
     */
    public void onMenuKey(int key) {
        switch (key) {
            // Code this method passes to itself when confirm is pressed on choice 1.
            case -7777:
                unloadScreen(11);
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
                resetGame();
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
                        resetGame();
                        // The state after prepareMode(2) depends on stage: 100 goes to 24, 0 goes
                        // to 14, any other stage goes to 18.
                        prepareMode(2);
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
                    playerState.comboStartTime += System.currentTimeMillis() - playerState.lastSpecialTime;
                    break;
                case -6:
                case Canvas.KEY_NUM5:
                case 148:
                    if (menuSelection == 0) {
                        unloadStage();
                        unloadBattle();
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
                        resetInput();
                        setSoftKeyMode(0);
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
                        resetInput();
                        setSoftKeyMode(0);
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
                            unloadScreen(6);
                            unloadStage();
                            unloadBattle();
                            setState(12);
                            if (stage == 30 || stage == 31 || stage == 32) {
                                stage = savedStage;
                            }
                        } else {
                            dialogOpen = 0;
                        }
                    } else if (menuSelection == 4) {
                        // With elapsed equal to 3, choice 0 restarts via prepareMode(4) and state
                        // 6, and choice 1 leaves to state 18; otherwise choice 0 leaves to state
                        // 18 and choice 1 just closes the dialog.
                        if (actionState == 0) {
                            if (elapsed != 3) {
                                unloadStage();
                                unloadBattle();
                                unloadScreen(6);
                                setState(18);
                            } else {
                                prepareMode(4);
                                unloadStage();
                                unloadBattle();
                                setState(6);
                                resetBattle();
                                resetInput();
                            }
                        } else if (elapsed != 3) {
                            dialogOpen = 0;
                        } else {
                            unloadStage();
                            unloadBattle();
                            unloadScreen(6);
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
                saveOptions(1);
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
                    cursorY2--;
                    if (cursorY2 < 0) {
                        cursorY2 = 3;
                    }
                    // Each change of cursorY2 (0..3) is passed to controller.playAtLevel at once.
                    controller.playAtLevel(cursorY2);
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
                    cursorY2++;
                    if (cursorY2 > 3) {
                        cursorY2 = 0;
                    }
                    controller.playAtLevel(cursorY2);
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
                    unloadScreen(20);
                    if (logicWidth == 12) {
                        allowBack = false;
                    }
                    setState(logicHeight);
                    if (logicHeight == 23) {
                        faceImages = null;
                    }
                    resetInput();
                    setSoftKeyMode(0);
                } else {
                    flashTimer = 0;
                    resetInput();
                    setSoftKeyMode(1);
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
                unloadScreen(6);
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
        graphics.setFont(Font.getFont(0, 1, 8));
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
        // The best score shown is highScoreStage30 or highScoreStage31 on those stages and heroHp
        // on any other.
        adapt = heroHp;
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
                if (playerState.cutinStep <= 34) {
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
                        playerState.cutinStep = 100000;
                    } else if (difficulty == 3 && score >= 400000) {
                        difficulty = 4;
                        playerState.cutinStep = 100000;
                    } else if (difficulty == 2 && score >= 200000) {
                        difficulty = 3;
                        playerState.cutinStep = 100000;
                    } else if (difficulty == 1 && score >= 80000) {
                        difficulty = 2;
                        playerState.cutinStep = 100000;
                    } else {
                        playerState.cutinStep = 100012;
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
                // goes to state 18; on stage 29 the run restarts at stage 1 with difficulty2 1.
                if (stage == 28) {
                    if (playerState.cutinStep < 11) {
                        hintState = 2;
                        playerState.cutinStep = 11;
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
                    difficulty2 = 1;
                    setState(16);
                }
                break;
            case -6:
            case Canvas.KEY_NUM5:
            case 148:
                if (playerState.cutinStep >= 9 && playerState.cutinStep < 11 && (stage < 28 || stage >= 30)) {
                    playerState.cutinStep = 11;
                }
                if (actionState == 0) {
                    if (stage >= 28 && playerState.cutinStep < 11) {
                        hintState = 1;
                        playerState.cutinStep = 11;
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
        if (actors[0].screenY < top) {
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
                            actors[0].restoreFrames(0, 2);
                            hud.releaseOverImages();
                            prepareMode(4);
                            setState(6);
                            resetBattle();
                            resetInput();
                            playerState.loadEffectImages();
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
                    unloadScreen(6);
                    setState(12);
                    resetInput();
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
     * On text 1, confirm does nothing until dropOffset reaches 10, then pages; after the last line
     * it lays out message 77 across the whole screen. On any other text, confirm tears down the
     * ending and goes to state 12.
     */
    public void handleNextKey(int key) {
        switch (key) {
            case Canvas.KEY_NUM5:
            case 148:
                if (textId == 1) {
                    if (dropOffset < 10) {
                        return;
                    }
                    if (textRenderer.lineStart < textRenderer.lineBreakCount) {
                        textRenderer.lineStart++;
                    } else {
                        saveSlot = 0;
                        textId = 77;
                        dialogText = textRenderer.getMessage(textId);
                        textRenderer.layoutText(dialogText, 0, 0, screenWidth, screenHeight);
                    }
                } else {
                    unloadScreen(6);
                    clearEndingState();
                    unloadEndingImages();
                    resetInput();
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
                    equipSlot = 1;
                    equipSlot = 0;
                    setState(17);
                }
                break;
        }
    }
    /**
     * Story dialog. While dialogVisible, confirm reveals the next line by setting charLimit just
     * before the following break; otherwise it moves to the next message or, at the stage's last
     * one, leaves the dialog.
     */
    public void handleAdvanceKey(int key) {
        int j;
        switch (key) {
            case -6:
            case Canvas.KEY_NUM5:
            case 148:
                if (dialogVisible) {
                    dialogColor++;
                    equipSlot = 0;
                    textRenderer.lineStart++;
                    textRenderer.charLimit = textRenderer.lineBreaks[textRenderer.lineStart] - 1;
                } else {
                    // 每关对话的最后一条文本编号，按关卡索引
                    int[] duibi = {-1, 10019, -1, 11015, -1, 55009, 20012, -1, 66015, -1, 110011, 30012, -1, 121009, -1, 165007, 40014, -1, 176009, -1, -1, 50008, -1, 231008, -1, -1, 286005, 297011, -1, -1, 330009, 341011, 352007, 288002, 299005};
                    // The lookup is indexed by stage, so stage must lie in 0..34 for the 35-entry
                    // table, or it throws.
                    if (textId == duibi[stage]) {
                        dialogColor = 0;
                        if (stage == 33) {
                            stage = 100;
                            setState(24);
                        } else if (stage == 34) {
                            stage = 16;
                            difficulty2 = 4;
                            setState(15);
                        } else {
                            setState(18);
                        }
                    } else {
                        equipSlot = 0;
                        textRenderer.charLimit = 0;
                        dialogColor = 0;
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
                    difficulty2 = 4;
                    setState(15);
                } else {
                    setState(18);
                }
                break;
        }
    }
    /**
     * Like handleConfirmKey, but a press counts only when Throttle.isCaseSecondPassed accepts the
     * current time, and the exit sets bossMaxHp to 59 before state 6.
     */
    public void handleTimerKey(int key) {
        switch (key) {
            case Canvas.KEY_NUM5:
            case 148:
                if (Throttle.isCaseSecondPassed(System.currentTimeMillis())) {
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
        playerState.comboCount[0] = 0;
        playerState.comboCount[1] = 0;
        playerState.comboCount[2] = 0;
        playerState.comboCount[3] = 0;
        playerState.comboCount[4] = 0;
        playerState.comboCount[5] = 0;
        hud.skillCounts[0] = 0;
        hud.skillCounts[1] = 0;
        playerState.collectCount = 0;
        fadeAlpha = 0;
        if (stage > 0 && stage < 27) {
            damageLog[stage - 1] = 0;
        }
    }
    /**
     * Moves actors[unitO] horizontally: odd actionState goes right, even goes left, asking for 4 +
     * speed steps and moving 5 pixels per step the helper returns beyond its base. Example: speed
     * 2 asks for 6; a result of 6 moves right by 5 * (6 - 4) = 10 pixels.
     */
    public void moveUnit(int speed, int special1, int unitO) {
        if (actors[unitO].actionState % 2 == 1) {
            int zbs = moveActorAxisHelper(4 + speed, 0, unitO);
            // The move is made only if the full requested distance stays inside columns * 20 and
            // probeMove reports 0; with columns 16 the right limit is relX below 320.
            if (actors[unitO].relX + 5 * (4 + speed) < columns * 20 && zbs > 4 && probeMove(unitO, 4 + speed, 0) == 0) {
                actors[unitO].screenX += 5 * (zbs - 4);
                actors[unitO].relX += 5 * (zbs - 4);
            }
        } else {
            int zbs = moveActorAxisHelper(-4 - speed, 0, unitO);
            // Going left, relX must stay at 0 or more; a result of -6 moves by 5 * (-6 + 5) = -5
            // pixels.
            if (actors[unitO].relX - 5 * (4 + speed) >= 0 && zbs < -4 && probeMove(unitO, -4 - speed, 0) == 0) {
                actors[unitO].screenX += 5 * (zbs + 5);
                actors[unitO].relX += 5 * (zbs + 5);
            }
        }
    }
    /**
     * Copies one column (units) of a stat table into actors[unitO]: row 0 startup frames, then
     * rows 1 to 6 for active, recovery, damage, hit stun, block stun and knockback. The table is
     * read from stat<unitsO>.dat, or stat1.dat when unitsO is 0, on every call.
     */
    public void loadStage(int unitO, int units, int unitsO) {
        int[][] s = null;
        if (s == null) {
            if (unitsO != 0) {
                s = loadIntMatrix("/rsc/dat/stat" + unitsO + ".dat");
            } else {
                s = loadIntMatrix("/rsc/dat/stat1.dat");
            }
        }
        // startupFrames and maxFrames keep their old values for table 1, and for the player while
        // phase is 6.
        if (unitsO != 1) {
            if (unitO == 0) {
                if (phase != 6) {
                    actors[unitO].startupFrames = s[0][units];
                }
            } else {
                actors[unitO].startupFrames = s[0][units];
            }
        } else if (unitsO == 30) {
            actors[unitO].startupFrames = s[0][units];
        }
        actors[unitO].activeFrames = s[1][units];
        actors[unitO].recoveryFrames = s[2][units];
        actors[unitO].damage = s[3][units];
        actors[unitO].hitStunFrames = s[4][units];
        actors[unitO].blockStunFrames = s[5][units];
        actors[unitO].knockback = s[6][units];
        if (unitsO != 1) {
            if (unitO == 0) {
                if (phase != 6) {
                    actors[unitO].maxFrames = actors[unitO].startupFrames;
                }
            } else {
                actors[unitO].maxFrames = actors[unitO].startupFrames;
            }
        }
        // The table number is stored too: as difficulty for the player and as stance for other
        // actors; table 30 instead resets difficulty to 1 for non-players on stages 30 and 32.
        if (unitsO == 30) {
            if (unitO != 0) {
                if (stage == 30 || stage == 32) {
                    difficulty = 1;
                }
            }
        } else if (unitO == 0) {
            difficulty = unitsO;
        } else {
            actors[unitO].stance = unitsO;
        }
    }
}
