/*
 * Draws the game's non-gameplay screens on an MIDP Canvas: the score, ranking and network popup,
 * the scrolling intro and title sequence, chapter cards and chapter titles, and the portrait
 * dialogue screen. Each paint method reads shared fields such as gameState, popupState, frameCount
 * and messageText, and many of them also advance counters and offsets as a side effect. Painting
 * the same screen twice in one frame therefore runs its animation twice as fast. Layout geometry
 * is chosen from screenWidth, with separate values for 240-wide, 320-wide and 176-or-narrower
 * screens. Text goes through textRenderer, panels through drawFramedPanel, and in-game overlays
 * first draw the scenery through paintFrame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, GameConstants {
    public int screenWidth;

    public int screenHeight;

    public int centerX;

    public int centerY;

    /**
     * paintChapterCard draws the tiled backdrop only while this equals 2.
     */
    int sceneMode = 0;

    int tileOffset = 0;

    Image[][] iconImages;

    Image[] popupFrame;

    Image[] introImages;

    /**
     * Indexed by gameState - 300, so state 300 uses entry 0 and state 301 uses entry 1.
     */
    Image[] chapterImages;

    Image speakerImage;

    String messageText = null;

    Image[] dialogFrame = null;

    TextRenderer textRenderer;

    int frameCount;

    public int storyScore = 0;

    public int killScore;

    public int smashScore;

    public int rescueScore = 0;

    /**
     * The paint methods branch on specific values of this: 77 in paintTransition, 300 and 301 in
     * paintChapterCard, and multiples of 10000 up to 50000 in paintChapterTitle.
     */
    public int gameState = 14;

    /**
     * paintChapterCard decrements this by one per frame; drawGridText places the text at
     * screenHeight plus this value.
     */
    int scrollOffset;

    /**
     * Vertical position driver for paintTransition; it moves down by 10 per frame in the title
     * branch and up by 1 per frame in state 77.
     */
    int introOffset = 0;

    int subtitleSlideX = 0;

    int titleSlideX = 0;

    int heroSlideX = 0;

    int heroNudge = 0;

    Hud hud = null;

    GameLink link = null;

    public int talkSpeaker = 0;

    int menuCursor = 0;

    /**
     * Selects the popup body: 0 shows scores, 1 and 3 show connection progress, 2 shows the
     * notice, 4 shows rankings, and any other value shows the communication error.
     */
    int popupState = 0;

    int popupTimer = 0;

    String noticeText = null;

    /**
     * Indexed [rankCategory][entry]; the ranking page reads entries rankPage*5 through
     * rankPage*5+4.
     */
    String[][] rankNames = (String[][]) null;

    int[][] rankScores = (int[][]) null;

    /**
     * Per category, element 0 is shown under the rank heading and element 1 under the score
     * heading.
     */
    int[][] playerRanks = (int[][]) null;

    int rankCategory = 0;

    /**
     * Five entries per page; the scroll bar geometry assumes only pages 0 and 1 exist.
     */
    int rankPage = 0;

    int chapterStep = 0;

    /**
     * Values 0, 1 and 2 pick different portrait anchors for the first frames; from 3 on the
     * portrait bobs. paintTalk increments it on every paint.
     */
    int talkFrame = 0;

    int textPage = 0;

    /**
     * Updated only on 240-wide screens, from drawPage's return value.
     */
    boolean textComplete = true;

    public void paintPopup(Graphics g) {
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
        paintBackground(g);

        // Top-left corner that centres the panel on the screen; all popup rows are placed relative
        // to it.
        int touchButtonLeft = centerX - navWidth / 2;
        int touchButtonTop = centerY - navHeight / 2;
        drawFramedPanel(popupFrame, g, touchButtonLeft, touchButtonTop, navWidth, navHeight, 255);

        // Score sheet: labels in the left column at centerX-40 and values in the right column at
        // centerX+40. Rows are buttonSize apart, starting buttonSpacing above the centre.
        if (popupState == 0) {
            drawImageAligned(g, iconImages[4][0], centerX, touchButtonTop + 25, 0, 4);
            textRenderer.drawText(g, "故事模式", centerX - 40, centerY - buttonSpacing, 4, 4, 6510872);
            textRenderer.drawText(g, "杀死", centerX - 40, centerY - buttonSpacing + buttonSize, 4, 4, 6510872);
            textRenderer.drawText(g, "击碎", centerX - 40, centerY - buttonSpacing + 2 * buttonSize, 4, 4, 6510872);
            textRenderer.drawText(g, "拯救", centerX - 40, centerY - buttonSpacing + 3 * buttonSize, 4, 4, 6510872);
            textRenderer.drawText(g, "" + storyScore, centerX + 40, centerY - buttonSpacing, 4, 4, 6510872);
            textRenderer.drawText(g, "" + killScore, centerX + 40, centerY - buttonSpacing + buttonSize, 4, 4, 6510872);
            textRenderer.drawText(g, "" + smashScore, centerX + 40, centerY - buttonSpacing + 2 * buttonSize, 4, 4, 6510872);
            textRenderer.drawText(g, "" + rescueScore, centerX + 40, centerY - buttonSpacing + 3 * buttonSize, 4, 4, 6510872);

            // The confirm row sits at different offsets on the compact layout, so it stays inside
            // the shorter panel.
            if (screenWidth != 240) {
                drawConfirmDialog(g, menuCursor, centerY + 30, 15, touchButtonTop + 160, 6510872, 16711680, 4);
            } else {
                drawConfirmDialog(g, menuCursor, centerY + 53, 15, touchButtonTop + 77 + 140, 6510872, 16711680, 4);
            }

        } else if (popupState == 1 || popupState == 3) {
            // frames 1-11 show the "connecting" box, frame 12 opens the link, frame 13 sends the request
            popupTimer++;
            if (popupTimer <= 11) {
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
                if (frameCount % 3 == 0) {
                    textRenderer.drawText(g, ".连接中.", centerX, centerY, 4, 4, 6510872);
                } else if (frameCount % 3 == 1) {
                    textRenderer.drawText(g, "..连接中..", centerX, centerY, 4, 4, 6510872);
                } else {
                    textRenderer.drawText(g, "...连接中...", centerX, centerY, 4, 4, 6510872);
                }
                if (popupTimer > 140) {
                    link.stop();
                    popupState = 5;
                    popupTimer = 0;
                }

            } else if (popupTimer == 12) {
                // If start reports failure, the link is stopped at once; frame 13 still calls
                // sendRequest.
                if (!link.start())
                    link.stop();
            } else if (popupTimer == 13) {
                if (popupState == 1)
                    link.sendRequest(101);
                else if (popupState == 3)
                    link.sendRequest(102);
            }

        } else if (popupState == 2) {

            textRenderer.drawText(g, "[公知事项]", centerX, touchButtonTop + 20, 0, 4, 16711680);
            // Reveals the notice inside a 130-wide box under the heading.
            textRenderer.drawTextReveal(g, noticeText, centerX - 65, touchButtonTop + 40, 130, 120, 6);

            textRenderer.drawText(g, "确认", centerX, touchButtonTop + navHeight - 20, 1, 4, 6510872);
        } else if (popupState == 4) {

            textRenderer.drawText(g, "取消", centerX, touchButtonTop + navHeight - 20, 1, 4, 6510872);

            textRenderer.drawText(g, "<<PREV", centerX - 40, touchButtonTop + navHeight - 35, 1, 4, 6510872);
            textRenderer.drawText(g, "NEXT>>", centerX + 40, touchButtonTop + navHeight - 35, 1, 4, 6510872);

            // Header labels, indexed by rankCategory, so the category must be in 0..3.
            String s2[] = {"[故事模式", "[杀死", "[击碎", "[拯救"};
            textRenderer.drawText(g, s2[rankCategory] + " TOP10]", centerX, touchButtonTop + 20, 0, 4, 16711680);

            textRenderer.drawText(g, "排位", centerX - 30, touchButtonTop + 40, 0, 4, 6510872);
            textRenderer.drawText(g, "" + playerRanks[rankCategory][0], centerX - 30, touchButtonTop + 55, 0, 4, 6510872);
            textRenderer.drawText(g, "分数", centerX + 30, touchButtonTop + 40, 0, 4, 6510872);
            textRenderer.drawText(g, "" + playerRanks[rankCategory][1], centerX + 30, touchButtonTop + 55, 0, 4, 6510872);

            g.setColor(6510872);
            g.drawRect(centerX - 65, touchButtonTop + 72 - 37, 130, 35);

            // Example: rankPage 1 and i2 0 read entry 5 and print it with the ordinal 6.
            for (int i2 = 0; i2 < 5; i2++) {
                String scoreText = (i2 + rankPage * 5 + 1) + "位" + rankNames[rankCategory][i2 + rankPage * 5] + "("
                        + rankScores[rankCategory][i2 + rankPage * 5] + "分)";
                textRenderer.drawText(g, scoreText, centerX - 66, ((screenWidth == 240) ? (touchButtonTop + 90 + 20 * i2) : (touchButtonTop + 75 + 15 * i2)), 0, 2, 6510872);
            }

            // page scroll bar
            g.drawRect(centerX + 63, (screenWidth == 240) ? (touchButtonTop + 90) : (touchButtonTop + 75), 3, (screenWidth == 240) ? 90 : 70);
            // Thumb is half the track: on 240-wide screens the track is 90 tall and the thumb 45,
            // so page 1 shifts it down 45 to fill the lower half. Compact screens use 70 and 35.
            g.fillRect(centerX + 63, (screenWidth == 240) ? (touchButtonTop + 90 + rankPage * 45) : (touchButtonTop + 75 + rankPage * 35), 3, (screenWidth == 240) ? 45 : 35);

        } else {
            // Counts frames spent on the error screen; nothing in this method resets it here.
            popupTimer++;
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
            drawFramedPanel(dialogFrame, graphics, centerX - 90, centerY - 45 - 100, 180, 240, 0);
        } else {
            drawFramedPanel(dialogFrame, graphics, centerX - 110, centerY - 45 - 100, 220, 240, 0);
        }
        graphics.setColor(255, 255, 255);
        // The left margin is derived from the width of one full-width glyph, and the top from half
        // the font height.
        textRenderer.drawGridText(graphics, messageText, centerX - 110 + graphics.getFont().stringWidth("国") - 2, centerY - 5 + graphics.getFont().getHeight() / 2 + 3 - 140, 185, 205);
    }

    public void paintTransition(Graphics g) {
        if (gameState == 77) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Text starts at the bottom edge plus introOffset; the decrement below lifts it one
            // pixel per frame.
            textRenderer.drawTextWrapped(g, messageText, 0, screenHeight + introOffset, screenWidth);
            introOffset--;
        } else {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Integer division happens first. For example, screenHeight 320 gives 320/30 = 10,
            // times 17 = 170, where the logo stops.
            int i2 = screenHeight / 30 * 17;
            if (introOffset < i2) {
                drawImageAligned(g, introImages[0], 5, introOffset, 1, 2);
            } else {
                drawImageAligned(g, introImages[0], 5, i2, 1, 2);
            }
            // Together with the increment at the end of this branch, introOffset grows by 10 per
            // frame.
            introOffset += 5;

            if (introOffset > i2) {
                // The title slides right 10 px per frame. Once past 95 it rests at x 90 and
                // alternates each frame between images 2 and 4 to flicker.
                if (titleSlideX < 95) {
                    drawImageAligned(g, introImages[2], titleSlideX, i2 + 5, 0, 3);
                } else {
                    if (frameCount % 2 == 0)
                        drawImageAligned(g, introImages[2], 90, i2 + 5, 0, 3);
                    else
                        drawImageAligned(g, introImages[4], 90, i2 + 5, 0, 3);
                }
                titleSlideX += 10;

                // The subtitle enters from the right edge at 20 px per frame, then rests at x 5
                // and alternates between images 1 and 3.
                if (subtitleSlideX < screenWidth) {
                    drawImageAligned(g, introImages[1], screenWidth - subtitleSlideX, i2 + 5 + 30, 0, 2);
                } else {
                    if (frameCount % 2 == 0)
                        drawImageAligned(g, introImages[1], 5, i2 + 5 + 30, 0, 2);
                    else
                        drawImageAligned(g, introImages[3], 5, i2 + 5 + 30, 0, 2);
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
                    drawImageAligned(g, introImages[5], heroSlideX, screenHeight - 60 + i3, 1, 2);
                } else {
                    // heroNudge rises by 2 per frame, so image 6 steps from 70+i4 to 78+i4 over
                    // five frames, then holds at 80+i4.
                    if (heroNudge < 10) {
                        drawImageAligned(g, introImages[6], 70 + i4 + heroNudge, screenHeight - 60 + i3, 1, 2);
                    } else {
                        drawImageAligned(g, introImages[6], 80 + i4, screenHeight - 60 + i3, 1, 2);
                    }
                    heroNudge += 2;

                    // Drawn after image 6, so image 5 stays on top of the nudged layer.
                    drawImageAligned(g, introImages[5], 70 + i4, screenHeight - 60 + i3, 1, 2);
                }
                heroSlideX += 30;

            }

            if (screenWidth == 320) {
                textRenderer.drawTextReveal(g, messageText, centerX - 150, screenHeight - 40, 300, 40, 6);
            } else if (screenWidth == 240) {
                textRenderer.drawTextReveal(g, messageText, centerX - 90, screenHeight - 55, 180, 40, 6);
            } else {
                textRenderer.drawTextReveal(g, messageText, centerX - 80, screenHeight - 40, 160, 40, 6);
            }
            introOffset += 5;
        }
    }

    public void paintChapterCard(Graphics g) {

        int i4 = -110;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight + 2);

        if (gameState == 300) {
            if (sceneMode == 2)
                drawTiledImage(g, 0, 0, 0, 9, tileOffset, 5, 1);

            if (screenWidth <= 176) {
                i4 = -210;
            } else if (screenWidth == 320) {
                i4 = -72;
            }
        } else if (gameState == 301) {
            if (sceneMode == 2)
                drawTiledImage(g, 0, 0, 0, 9, tileOffset, 5, 1);

            if (screenWidth <= 176) {
                i4 = -85;
            } else if (screenWidth == 320) {
                i4 = -47;
            }
        }

        // Stops once the value passes -185, leaving it at -186. The text then rests 186 px above
        // the bottom edge.
        if (scrollOffset >= -185)
            scrollOffset--;

        g.setColor(0, 0, 0);
        // The band is as tall as the chapter image and is drawn behind it, centred at the top.
        g.fillRect(0, 0, screenWidth, chapterImages[gameState - 300].getHeight());
        drawImageAligned(g, chapterImages[gameState - 300], centerX, 0, 0, 4);
        g.setColor(0, 0, 0);
        // Blacks out the image's bottom 50 pixels and everything below them, so the rising text
        // shows on a black field.
        g.fillRect(0, chapterImages[gameState - 300].getHeight() - 50, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        textRenderer.drawGridText(g, messageText, 15, screenHeight + scrollOffset, screenWidth - 20, 500);

    }

    public void paintChapterTitle(Graphics graphics) {
        // System face, bold style, small size in MIDP Font constants.
        graphics.setFont(Font.getFont(0, 1, 8));
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Other states leave only the black screen.
        if (gameState == 10000 || gameState == 20000 || gameState == 30000 || gameState == 40000 || gameState == 50000) {
            String title = "";
            if (gameState == 10000) {
                title = "第一章-巨人船长";
            } else if (gameState == 20000) {
                title = "第二章-男扮女装";
            } else if (gameState == 30000) {
                title = "第三章-绝望的感觉";
            } else if (gameState == 40000) {
                title = "第四章-真正的男人";
            } else if (gameState == 50000) {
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
            if (chapterStep == 0) {
                graphics.setColor(255, 255, 255);
                textRenderer.drawGridText(graphics, messageText, 20, 15 + 2 * graphics.getFont().getHeight(), 200, 320);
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
        if (talkSpeaker > 2 && talkSpeaker != 8) {
            if (talkFrame == 0) {
                drawImageAligned(g, speakerImage, screenWidth, centerY + dy, 1, 2);
            } else if (talkFrame == 1) {
                drawImageAligned(g, speakerImage, screenWidth, centerY + dy, 1, 4);
            } else if (talkFrame == 2) {
                drawImageAligned(g, speakerImage, screenWidth - 1, centerY + dy, 1, 3);
            } else {
                // From talkFrame 3 on, the portrait bobs 0 to 2 pixels with frameCount % 3.
                drawImageAligned(g, speakerImage, screenWidth, centerY + dy + frameCount % 3, 1, 3);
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
                drawImageAligned(g, speakerImage, 0, centerY + dy + frameCount % 3, 1, 2);
            }

            g.fillRect((screenWidth == 320) ? (screenWidth - 89) : (screenWidth - 80), centerY + dy - 11 + 12 - g.getFont().getHeight(), g.getFont().stringWidth("#:跳过"), g.getFont().getHeight());
            g.setColor(0xffffff);
            g.drawString("#:跳过", screenWidth - 80, centerY + dy - 11 + 12 - g.getFont().getHeight(), 0);
        }
        talkFrame++;

        // Used only by the default 240-wide layout to place the panel and the paged text.
        int dy2 = 105;
        if (screenWidth <= 176) {
            drawFramedPanel(dialogFrame, g, centerX - 90, centerY + 30, 180, 75, 0);
        } else if (screenWidth == 320) {
            drawFramedPanel(dialogFrame, g, centerX - 160, centerY + 20, 310, 90, 0);
        } else {
            drawFramedPanel(dialogFrame, g, centerX - 120, centerY - 45 + dy2, 240, 90, 0);
        }

        // The narrow and 320-wide layouts reveal text progressively. The default layout draws page
        // textPage and records in textComplete whether that page finished.
        if (screenWidth <= 176) {
            textRenderer.drawTextReveal(g, messageText, centerX - 70, centerY + 50, 140, 40, 6);
        } else if (screenWidth == 320) {
            textRenderer.drawTextReveal(g, messageText, centerX - 130, centerY + 40, 250, 50, 6);
        } else {
            g.setColor(255, 255, 255);
            textComplete = textRenderer.drawPage(g, messageText, centerX - 102, centerY - 27 + dy2, 204, 54, textPage);
        }
    }

}
