/*
 * Holds the shared screen, camera and sprite state of a side-scrolling fighting game and draws it
 * one phase at a time. paintState dispatches on phase to the splash, scene, gameplay, result,
 * progress and game-over painters. The movement helpers shift sprite coordinates in steps of 5
 * pixels, but only after checking the map bounds, the path scan and the threat test. scrollWorld
 * keeps the camera, the hero's map position and every other sprite's screen position in step. The
 * result and progress screens use dialogIndex as a counter that rises by 10 per paint and triggers
 * asset loads and state changes at fixed values, and the select and cancel handlers react only
 * once it passes 210.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, Constants {

    /**
     * Screen size; several painters choose layout offsets by comparing the width with 176, 240 and
     * 320.
     */
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    /**
     * Horizontal camera offset; scrollWorld moves it opposite to the hero's map x, so the two stay
     * in step.
     */
    public int cameraX;
    /**
     * Vertical counterpart of cameraX, moved by the vertical cases of scrollWorld.
     */
    public int baseY2;
    /**
     * Map width in units of 20 pixels; the horizontal movers keep relX below mapWidth * 20.
     */
    public int mapWidth;

    Image[] menuImages = null;
    /**
     * Setting it to 1 starts the transition out of the result and progress screens; the value 2 is
     * checked for the following step and in phase 8.
     */
    int animPhase = 0;
    int animTimer2 = 0;
    Image[] digitImages;
    Image fontImage;
    String dialogText = null;
    Image[] portraitImages = null;

    /**
     * Index 0 is the hero: scrollWorld changes its map coordinates, while every other sprite has
     * its screen coordinates shifted instead.
     */
    FighterState[] sprites;
    /**
     * A non-zero entry stops sortActorsByIndex from reordering a chain that starts at that sprite.
     */
    int[] actorFlags;
    BitmapFont textRenderer;

    public int difficulty2 = 1;
    public int stage = 1;
    public int phase;
    int tick2;
    /**
     * Indexed by stage - 1, so any painter that reads it needs stage between 1 and 32. An entry of
     * -1 hides item effects in gameplay, and 3 or 4 select a different result message.
     */
    public int[] damageLog = new int[32];
    public int fadeAlpha = 0;
    public int mode;
    public int textId = 14;
    int damage;

    /**
     * Must be allocated before collectChain runs; -1 marks slots the chain does not use.
     */
    int[] chain = null;
    int cursorY2 = 1;

    boolean showHelp = false;
    BattleEffects gameState = null;
    GameUiRenderer hud = null;
    SocketLink menuState = null;
    SoundPlayer controller = null;
    /**
     * Progress counter for the result and progress screens, raised by 10 on each paint and reset
     * to 0 when they finish.
     */
    int dialogIndex;
    boolean achieved = false;
    int animTimer = 0;
    int actionState = 0;
    /**
     * When set, paintGameplay runs onTick once after drawing and then clears the flag.
     */
    boolean wasDown = false;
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
            int scanresult = scanPath(key, -2 - actor, 0);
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
                    FighterState[] swap =new FighterState[1];

                    swap[0] =new FighterState(this);
                    swap[0] = this.sprites[chain[i]];
                    sprites[chain[i]] = sprites[chain[j]];
                    sprites[chain[j]] = swap[0];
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
                // shifts every other sprite's screenX and juggle by d. For d = 5, cameraX rises by
                // 5 and the hero's relX drops by 5.
                cameraX += d;
                sprites[0].relX -= d;
                for (int i = 1; i < sprites.length; i++) {
                    sprites[i].screenX += d;
                    sprites[i].juggle += d;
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
                    sprites[j].juggle -= d;
                }
                if (stage > 0x19) {
                    gameState.ballX -= d;
                }
                break;
            }
            case 146: {
                // Vertical scrolling mirrors the horizontal case, using baseY2, relY, screenY and
                // hitboxCount.
                baseY2 -= d;
                sprites[0].relY += d;
                for (int k = 1; k < sprites.length; k++) {
                    sprites[k].screenY -= d;
                    sprites[k].hitboxCount -= d;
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
                    sprites[l].hitboxCount += d;
                }
                if (stage > 0x19) {
                    gameState.ballY += d;
                }
                break;
        }
    }

    public void paintResultScreen(Graphics g) {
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
        textRenderer.drawText(g, dialogText, 33, 95, 190, 220);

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
                    difficulty2 = 4;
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
                drawTiledImage(g, 0, 0, 0, 9, animTimer2, 6, 1);
                if (animPhase == 2) {
                    dialogIndex = 0;
                    unloadLoadingAssets();
                    stage = 28;
                    phase = 8;
                    loadStageAssets(11, stage, difficulty2);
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
                    controller.playAtLevel(cursorY2);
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
                    controller.playAtLevel(cursorY2);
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
            textRenderer.drawText(g, dialogText, 33, 95, 190, 220);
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

                // Difficulty is taken from the stage, first match wins. Stage 30 gives 1, 31 gives
                // 2, 32 gives 4, 29 gives 4 and resets textId to 14, 28 gives 4, and 27 gives 3.
                // Stages 21 to 26 give 5, 16 to 20 give 4, 11 to 15 give 3, 6 to 10 give 2, and
                // lower stages give 1. For stage 12, difficulty2 becomes 3.
                if (stage == 30) {
                    difficulty2 = 1;
                    break;
                }

                if (stage == 31) {
                    difficulty2 = 2;
                    break;
                }

                if (stage == 32) {
                    difficulty2 = 4;
                    break;
                }
                if (stage > 28) {
                    difficulty2 = 4;
                    textId = 14;
                    break;
                }
                if (stage == 28) {
                    difficulty2 = 4;
                    break;
                }
                if (stage == 27) {
                    difficulty2 = 3;
                    break;
                }
                if (stage > 20) {
                    difficulty2 = 5;
                    break;
                }
                if (stage > 15) {
                    difficulty2 = 4;
                    break;
                }
                if (stage > 10) {
                    difficulty2 = 3;
                    break;
                }
                if (stage > 5) {
                    difficulty2 = 2;
                    break;
                }
                difficulty2 = 1;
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
            drawTiledImage(g, 0, 0, 0, 9, animTimer2, 6, 1);
            if (animPhase == 2) {
                dialogIndex = 0;
                phase = 8;
                // The digit images are released and a collection is requested before
                // loadStageAssets, so their memory can be reclaimed before the new assets load.
                digitImages = null;
                System.gc();

                loadStageAssets(11, stage, difficulty2);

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
        if (difficulty2 > 3) {
            paintBars(g);
        }
        // Reads damageLog[stage - 1], so stage must be between 1 and 32 while this runs.
        if (damageLog[stage - 1] != -1) {
            gameState.drawItemEffects(g);
            if (difficulty2 == 3) {
                gameState.drawArrows(g);
            }
        }
        int ind = 0;
        // Slots are scanned until the first one whose value is 0, and only slots marked 1 are
        // drawn.
        while ((ind < gameState.slotActive.length) && (gameState.slotActive[ind] != 0)) {
            if (gameState.slotActive[ind] == 1) {
                gameState.drawSlotEffect(g, ind);
            }
            ind++;
        }
        paintSprites(g);
        int k = 0;
        while (k < sprites.length) {
            if (sprites[k].moveId == 3) {
                if (sprites[k].hitPause > 0) {
                    gameState.drawSmash(g, k);
                }
            } else if ((sprites[k].moveId == 31) || (sprites[k].moveId == 37)) {
                // hidden is cleared after the first sprite with move 31 or 37, so at most one hand
                // is drawn per frame.
                if (gameState.hidden && (actorFlags[k] == 0) && !sprites[k].airborne) {
                    gameState.drawHand(g, k);
                }
                gameState.hidden = false;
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
        if (gameState.comboPhase > 0) {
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
                    menuState = new SocketLink(this);
                    if (!menuState.start()) {
                        menuState.stop();
                        menuState = null;
                    } else {

                        menuState.sendRequest(103);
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
                    controller.playAtLevel(this.cursorY2);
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

                if (difficulty2 > 3) {
                    paintBars(g);
                }

                paintSprites(g);

                hud.drawStartAnimation(g);
                hud.drawMainHud(g);

                if (animPhase == 2) {
                    drawTiledImage(g, 0, 0, 0, 9, animTimer2, 5, 1);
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
                    if (screenWidth != 240) {
                        limit = 180;
                    } else if (screenWidth == 320) {
                        limit = 190;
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
                paintHud(g);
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
                paintResultScreen(g);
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
                paintPopup(g);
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
                paintTransition(g);
                break;
            }
            case 25: {
                drawRecordScreen(g);
                break;
            }
            case 26: {
                drawSkillDialog(g);
                break;
            }
            case 27: {
                drawCredits(g);
                break;
            }
        }

    }

}
