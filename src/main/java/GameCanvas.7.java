/*
 * A MIDP canvas that draws the game's menu screens and turns key codes into menu state. The key
 * handlers only change fields such as introStep, actionState, itemSlot and eventCount, and some
 * call setState. The draw methods read those same fields to place the highlight bar, choose images
 * and colour the dialog labels, so a key press shows up on the next repaint. Each panel has two
 * fixed layouts: one for a screen exactly 240 pixels wide and a smaller one for any other width.
 * The bgImages, detailFrames, faceImages and enemyFrames arrays must be filled before any draw
 * method runs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen size and centre are public fields that every layout computation reads, so they must be
 * set before the first paint.
 */
public class GameCanvas extends Canvas implements Runnable, Constants {
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    Image[] bgImages;
    Image[][] faceImages;
    Image[][] enemyFrames;
    Image[] detailFrames;
    /**
     * Row index into faceImages for drawSkillDialog; the key handlers set it to 6 or 4 just before
     * calling setState(12).
     */
    int hardMode;
    /**
     * Main-menu cursor, kept in 0..2 by handleMainKey; it also sets the vertical offset of the
     * highlight bar in the two 240-style panels.
     */
    int introStep = 0;
    BitmapFont textRenderer;
    /**
     * Stage number; choosing a main-menu entry overwrites it with 30, 31 or 32.
     */
    public int stage = 1;
    /**
     * Number of filled level bars in drawStatusPanel; 0 leaves all three outlined.
     */
    int cursorY2 = 1;
    int fireMode = 1;
    /**
     * Chooses the icon drawn in the third row of the status panel: 0, 1, or any other value.
     */
    int frameSkip = 1;
    SocketLink menuState = null;
    int animTimer = 0;
    boolean allowBack = true;
    public int enemyCount = 0;
    /**
     * drawOptionsPanel draws the black confirmation box only while this equals 1.
     */
    int dialogOpen = 0;
    /**
     * Highlighted row of the options panel, 0..4; rows 3 and 4 carry the yes/no questions.
     */
    int menuSelection = 0;
    /**
     * Yes/no choice in the dialogs and the sub screen: 0 highlights yes, 1 highlights no.
     */
    int actionState = 0;
    /**
     * Phase of the sub screen driven by handleSubKey; the values 0, 2 and 4 accept input, and 0, 4
     * and 5 allow leaving.
     */
    int eventCount = 0;
    String inputText = null;
    String[][] nameList = (String[][]) null;
    int[][] hitTable = (int[][]) null;
    int[][] costTable = (int[][]) null;
    int itemSlot = 0;
    int listSelect = 0;
    /**
     * drawStatusPanel draws the full-screen border only when this equals 12.
     */
    int logicWidth;

    /**
     * Handles key codes on the main menu. 53, 50 and 56 are Canvas.KEY_NUM5, KEY_NUM2 and
     * KEY_NUM8; the other codes are handled together with them.
     */
    public void handleMainKey(int key) {
        switch (key) {
            case -7:
                allowBack = false;
                hardMode = 6;
                setState(12);
                break;
            case -6:
            case 53:
            case 148:
                // The current stage is kept in enemyCount before it is overwritten. If introStep
                // is outside 0..2, none of the branches match and stage is left unchanged.
                enemyCount = stage;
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
    public void drawSkillDialog(Graphics graphics) {
        // Font.getFont(0, 1, 8) asks for the system face, bold style, small size.
        graphics.setFont(Font.getFont(0, 1, 8));
        drawBorder(graphics);
        int panelW = 200;
        int panelH = 225;
        int rowGap = 35;
        int unusedA = 60;
        int yShift = 0;
        int unusedB = 140;
        // A 240-wide screen gets a 200x225 panel. Any other width gets 180x200, and yShift 17
        // moves the row content up and slightly left.
        if (this.screenWidth != 240) {
            panelW = 180;
            panelH = 200;
            rowGap = 35;
            int unusedC = 50;
            yShift = 17;
            int unusedD = 130;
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
     * icons reflect cursorY2 and frameSkip.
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
        int unusedA = 60;
        int yShift = 0;
        int unusedB = 140;
        if (this.screenWidth != 240) {
            panelW = 180;
            panelH = 200;
            rowGap = 35;
            int unusedC = 50;
            yShift = 17;
            int unusedD = 130;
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
        // Unlike drawSkillDialog, the bar here has no extra 5-pixel offset, so it starts 5 pixels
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
                    // edge at base+85. With cursorY2 = 2, bars 0 and 1 are filled and bar 2 is
                    // outlined.
                    for (int bar = 0; bar < 3; bar++) {
                        graphics.setColor(6510872);
                        if (this.cursorY2 == 0) {
                            graphics.drawRect(panelX + 50 + 35 + 23 + (bar * 5), (panelY - yShift) + 80 + (bar * (-5)), 3, 5 * (bar + 1));
                        } else if (bar < this.cursorY2) {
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
        int height = 1;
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
     * Handles keys on the sub screen, whose phase is eventCount. -7777 is not a device code: the
     * method calls itself with it to leave, and that exit works only in phases 0, 4 and 5.
     */
    public void handleSubKey(int key) {
        switch (key) {
            case -7777:
                if (this.eventCount != 0 && this.eventCount != 4 && this.eventCount != 5) {
                    return;
                }
                // The link and its lists are dropped and a collection is requested before
                // switching to state 12 with hardMode 4.
                this.menuState = null;
                this.nameList = (String[][]) null;
                this.hitTable = (int[][]) null;
                this.costTable = (int[][]) null;
                this.inputText = null;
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
                // still 0.
                if (this.eventCount == 0) {
                    if (this.actionState == 0) {
                        if (this.eventCount == 0) {
                            this.eventCount = 1;
                            return;
                        }
                        return;
                    }
                    handleSubKey(-7777);
                    return;
                } else if (this.eventCount != 2) {
                    return;
                } else {
                    // In phase 2 the confirm key advances to phase 3; phases 1, 3, 4 and 5 ignore
                    // it.
                    this.eventCount = 3;
                    return;
                }
            default:
                return;
        }
    }
}
