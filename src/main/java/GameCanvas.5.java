/*
 * Runs one game screen on a MIDP Canvas: it reads a portrait from the dialog text, turns key codes
 * into per-stage changes on sprite entries, plays a frame-counted title animation, scrolls a
 * column of face images in the HUD, and draws a start-over confirmation over that HUD. The key
 * handlers and the painters share no data except the screen fields; the key path writes sprites
 * and actorFlags, while the painters advance animFrame, colCounts, cursorXs and listTop on every
 * paint. dialogText must be set before loadPortrait. sprites, actorFlags, the image arrays,
 * colCounts, cursorXs and bobOffsets must be allocated before the methods that index them run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen state lives in plain fields that the paint methods read and also advance. Each paint call
 * both draws a frame and steps the animation forward.
 */
public class GameCanvas extends Canvas implements Runnable, Constants {

    /** cheat mode*/
    boolean cheatMode = false;

    // ///////////////////////////////////////////////////
    // screen params
    // ///////////////////////////////////////////////////
    /** screen width */
    public int screenWidth;

    /** screen height */
    public int screenHeight;

    /** screen center pos */
    public int centerX, centerY;

    // ///////////////////////////////////////////////////
    // state params
    // ///////////////////////////////////////////////////
    /** portrait character index */
    public int heroSprite = 0;

    /**
     * Picks the rule family in onKey (1 to 5). Values outside that range make key presses do
     * nothing. The confirm reset puts it back to 1.
     */
    public int difficulty2 = 1;

    /** number of stage */
    public int stage = 1;

    /** HUD images */
    Image[] bgImages;
    /** title effect frames */
    Image[] effectImages;

    /**
     * Copied into a sprite's timeout whenever a key press puts that sprite into state 2.
     */
    int tick2;
    public int score = 0;

    /**
     * Cleared to 0 by the start-over reset in paintConfirm.
     */
    public int chargeLeft = 0;
    public int difficulty = 1;
    /**
     * Three particular values make loadPortrait load a fixed image instead of the indexed
     * portrait.
     */
    public int targetScore = 14;

    int subState = 1;

    /** title animation direction: 6 counts down, 5 counts up */
    int introState = 0;

    // ///////////////////////////////////////////////////
    // animation params
    // ///////////////////////////////////////////////////
    int animFrame;
    /**
     * A value of 1 lets paintConfirm draw its tiled overlay, and 2 lets paintHud draw its own. The
     * title sequence sets it to 2 when it ends.
     */
    int animPhase = 0;
    /**
     * Passed straight to drawTiledImage by both overlays.
     */
    int animTimer2 = 0;

    // ///////////////////////////////////////////////////
    // data
    // ///////////////////////////////////////////////////
    FighterState[] sprites;
    /**
     * Indexed by the same key code as sprites, so both arrays must cover every key code that
     * reaches onKey. A key press writes 2 or 3 here.
     */
    int[] actorFlags;

    // ///////////////////////////////////////////////////
    // resources
    // ///////////////////////////////////////////////////
    /** portrait image */
    Image backImage;
    /** 台詞 */
    String dialogText = null;
    /** resource folder name */
    String resourceDir = null;
    /** selected confirm option: 0 yes, 1 no */
    int actionState = 0;
    /**
     * Reset to 0 each time a portrait is loaded.
     */
    int hintState = 0;

    /** panel frame images */
    Image[] portraitImages = null;

    /** Reads the portrait index from the dialog text and loads the portrait image. */
    public void loadPortrait() {
        // Only the first character is parsed, so the index is 0 to 9. For example, "3Hello" gives
        // heroSprite 3 and leaves "Hello" as the text. A non-digit first character throws
        // NumberFormatException, and an empty string throws StringIndexOutOfBoundsException.
        heroSprite = Integer.parseInt(dialogText.substring(0, 1));// max 9
        dialogText = dialogText.substring(1);

        // Clearing the image first means each branch's null check below always passes, so a new
        // image is loaded on every call.
        backImage = null;
        
        // A special targetScore overrides the parsed index. Otherwise the path is built from it,
        // e.g. resourceDir "res" and index 3 give "/res/port/character_3.png".
        if(targetScore==231008){
            if (backImage == null) {
                backImage = DataUtil.loadImage("/" + resourceDir + "/port/character_10.png");
            }
        }else if(targetScore == 10014){
            if (backImage == null) {
                backImage = DataUtil.loadImage("/"
                        + resourceDir + "/hero/cutin_0.png");
            }
        }else if(targetScore == 10015){
            if (backImage == null) {
                backImage = DataUtil.loadImage("/"
                        + resourceDir + "/hero/cutin_3.png");
            }
        } else {
            if (backImage == null) {
                backImage = DataUtil.loadImage("/"
                        + resourceDir + "/port/character_" + heroSprite + ".png");
            }
        }
        hintState = 0;
    }

    /** Sets the given sprite moving when it is one of id1/id2, otherwise assigns it a random type. */
    public void setUnitState(int id1, int id2, int randomKeyCode, int state) {
        // id2 is passed as -99 when a stage has only one special unit. Key codes are array indexes
        // and so never negative, which means that id2 never matches.
        if (randomKeyCode == id1 || randomKeyCode == id2) {
            sprites[randomKeyCode].hitPause = state;
            actorFlags[randomKeyCode] = 2;
            sprites[randomKeyCode].timeout = tick2;
        } else {
            assignRandomType(randomKeyCode);
        }
    }

    /**
     * Types 0, 1, 2 and 4 set hitPause to 1, 2, 0 and 3, mark the flag 2 and stamp the current
     * tick2. Type 3 only sets the flag to 3 and leaves hitPause and timeout as they were. Any
     * other type changes nothing.
     */
    public void applyCommand(int type, int randomKeyCode) {
        switch (type) {
            case 0:
                sprites[randomKeyCode].hitPause = 1;
                actorFlags[randomKeyCode] = 2;
                sprites[randomKeyCode].timeout = tick2;
                break;
            case 1:
                sprites[randomKeyCode].hitPause = 2;
                actorFlags[randomKeyCode] = 2;
                sprites[randomKeyCode].timeout = tick2;
                break;
            case 2:
                sprites[randomKeyCode].hitPause = 0;
                actorFlags[randomKeyCode] = 2;
                sprites[randomKeyCode].timeout = tick2;
                break;
            case 3:
                actorFlags[randomKeyCode] = 3;
                break;
            case 4:
                sprites[randomKeyCode].hitPause = 3;
                actorFlags[randomKeyCode] = 2;
                sprites[randomKeyCode].timeout = tick2;
                break;
        }
    }

    public void onKey(int keyCode) {
        // For example, with difficulty2 3 and stage 12, key 18 sets sprites[18].hitPause to 1 and
        // flag 2, while key 5 goes to assignRandomType(5).
        switch (difficulty2) {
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
            // In each stage 21 to 25, the first key set gets hitPause 1 and the second gets
            // hitPause 2, and all other keys get a random type. Stages outside 21 to 25 ignore the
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
            int leftMargin = 10;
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
        if (introState == 6) {
            --animFrame;
            if (animFrame < (frames[17] - 1)) {
                unloadTitleImages();
                animFrame = 0;
                this.setState(12);
                animPhase = 2;
            }
        } else if (introState == 5) {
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
     * Counts the paints of a scroll step. paintHud ends the step once this passes templh, and
     * computeSlot switches the middle band to frame 3 once it reaches colHigh.
     */
    int listTop;
    /** slot y positions */
    int[] colCounts = null;
    /** [] */
    int[] cursorXs = null;// キー表示X座標
    /**
     * Scroll direction for the face column: -1 moves the slots up and any other value moves them
     * down.
     */
    int direction = -1;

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
        // paintHud then treats it as frame 1 and adds an extra step.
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
        paintHud(g);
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
        String noStr="不是";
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
        	this.drawTiledImage(g, 0, 0, 0, 9, this.animTimer2, 6, 1);
            if(this.animPhase == 2){
                // Progress fields are set to their starting values before writeData(2) is called.
                // Stage goes to 0 here, not to the field default of 1.
                this.score = 0;
                this.stage = 0;
                this.difficulty2 = 1;
                this.chargeLeft = 0;
                this.difficulty = 1;
                this.writeData(2);
                this.unloadMainMenu();
                this.setState(14);
            }
        }
    }

    Image[] effectImages2;
    /**
     * Horizontal offsets read by computeSlot, indexed by the band a slot's y falls in.
     */
    int[] bobOffsets = null;

    Image[] cursorImages;
    int hardMode;

    Image[][] faceImages;

    int inputDelay = 0;
    
    /**
     * HUD
     */
    public void paintHud(Graphics g) {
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
        drawImageAligned(g,effectImages2[hardMode],bgImages[2].getWidth() - 15 + bgImages[10].getWidth() / 2,bgImages[2].getHeight() - 15 + bgImages[10].getWidth() / 2 + offsetY,4,4);
        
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

        // One face per effectImages2 entry, so colCounts, cursorXs and faceImages must be at least
        // that long.
        for (int i = 0; i < effectImages2.length; i++) {
            int pat = 0, patBase1 = 0, patBase2 = 0;
            // Slots move only while a scroll step is active. Otherwise each frame is only
            // recomputed from the current y.
            if (this.inputDelay == 1) {
                this.colCounts[i] += speed * this.direction;
                patBase1 = computeSlot(this.colCounts[i],i);
                // A wrap while moving up gets frame 1 and one more step of movement, so the
                // wrapped slot is not left on the boundary row.
                if (patBase1 == -1) {
                    patBase1 = 1;
                    this.colCounts[i] += speed * this.direction;
                    int slotY = this.colCounts[i];
                }
            } else {
                patBase1 = computeSlot(this.colCounts[i],i);
            }
            // The face frame index is computeSlot's result, so each faceImages row needs at least
            // four frames.
            drawImageAligned(g,faceImages[i][patBase1],screenWidth / 4 + this.cursorXs[i],this.colCounts[i]-5,4,2);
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
        	drawTiledImage(g, 0, 0, 0, 9, this.animTimer2, 5, 1);
        }
    }
}
