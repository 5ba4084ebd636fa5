/*
 * Holds the game's shared state: a tile map, the sprites array (index 0 is the player, the rest
 * are actors), per-actor flags, paired bar and link tables, and stage counters. Settings,
 * progress, per-stage records and a full stage snapshot are stored as 4-byte big-endian ints in
 * the 2048-byte buffer, and the whole buffer is written to record 1 of the RMS store named by
 * saveName. readData replaces the buffer with the stored record before decoding, so slots a later
 * writeData does not touch keep their loaded values. The rest draws the map and decorations
 * relative to cameraX and baseY2, tracks runs of repeated event codes, and classifies actors by
 * unitType and actionState.
 */
import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable, Constants {
    /**
     * Name of the RMS record store used by every writeData and readData call.
     */
    public static String saveName = "hero3";
    public int screenWidth;
    public int screenHeight;
    int animPhase = 0;
    int animTimer2 = 0;
    int hardMode;
    /**
     * Indexed as [row][col]; drawTiles multiplies each value by 20 to get the source x of a
     * 20-pixel tile in chapterImage.
     */
    public int mapCells[][];
    public int coinCount;
    public int countB;
    public int countC;
    public int attackPower;
    public int defense;
    public int cameraX;
    public int baseY2;
    public int columns;
    public int mapHeight;
    public int bonusA;
    public int bonusB;
    Image chapterImage;
    Image cardImages[];
    /**
     * Each entry is {cardImages index, x, y}, with x and y in map coordinates that drawDecor
     * shifts by cameraX and baseY2.
     */
    public int decorList[][];
    FighterState sprites[];
    /**
     * One entry per sprite; isStageComplete counts an actor as remaining while its flag is 0, and
     * assignRandomType sets it to 2 or 3.
     */
    int actorFlags[];
    BitmapFont textRenderer;
    public int stage = 1;
    public int[] barLengths = null;
    public int[] barFlags = null;
    public int[] barMarks = null;
    public int[] linkedIndex = null;
    public int[] dropTable = null;
    int tick2;
    public int score = 0;
    public int bonus = 0;
    public int highScoreStage30;
    public int highScoreStage31;
    public int heroHp = 0;
    /**
     * Indexed by stage - 1 and compared against a count of collected items in isStageComplete.
     */
    public int[] damageLog = new int[32];
    public int[] fightHits = null;
    boolean[] boolFlags = null;
    public int bossHp;
    public int bossMaxHp;
    public int chargeLeft = 0;
    public int difficulty = 1;
    public int textId = 14;
    public int baseX;
    public int baseY;
    public int fightMode = 0;
    public int lastPlayerState;
    boolean sacred = false;
    boolean interval = false;
    /**
     * 512 int slots of 4 bytes: 0–2 date, 3–6 options, 7–10 progress, 11–13 per-stage records, 14
     * onward the stage snapshot.
     */
    byte buffer[] = new byte[2048];
    int cursorY2 = 1;
    int fireMode = 1;
    int frameSkip = 1;
    int optionSoundD = 1;
    int bottomMargin = 50;
    int bottomY = 0;
    BattleEffects playerState = null;

    /**
     * Only acts when the player's screenY plus 4 equals the target's screenY, lastPlayerState is
     * not a multiple of the period, and the one-shot sacred latch is set. superMeter cycles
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
            if(!sacred) return;
            // Cleared before acting so one setting of sacred yields at most one meter step.
            sacred = false;
            if(sprites[0].facing == 1)
            {
                sprites[target].superMeter++;
                if(sprites[target].superMeter >= 5)
                {
                    sprites[target].superMeter = 0;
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
                sprites[target].superMeter--;
                if(sprites[target].superMeter < 0)
                {
                    sprites[target].superMeter = 4;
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
            i = calendar.get(1);
            int j = calendar.get(2) + 1;
            int k = calendar.get(5);
            switch(type)
            {
                case 0: // '\0'
                    setSaveInt(0, i);
                    setSaveInt(1, j);
                    setSaveInt(2, k);
                    setSaveInt(3, cursorY2);
                    setSaveInt(4, fireMode);
                    setSaveInt(5, frameSkip);
                    setSaveInt(6, optionSoundD);
                    setSaveInt(7, score);
                    setSaveInt(8, stage);
                    setSaveInt(9, chargeLeft);
                    setSaveInt(10, difficulty);
                    break;

                case 1: // '\001'
                    setSaveInt(3, cursorY2);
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
                        setSaveInt((14 + n) + sprites.length * 6, sprites[n].startupFrames);
                    }

                    setSaveInt(14 + sprites.length * 7, cameraX);
                    setSaveInt(14 + sprites.length * 7 + 1, baseY2);
                    setSaveInt(14 + sprites.length * 7 + 2, bonusA);
                    setSaveInt(14 + sprites.length * 7 + 3, bonusB);
                    setSaveInt(14 + sprites.length * 7 + 4, chargeLeft);
                    setSaveInt(14 + sprites.length * 7 + 5, bossHp);
                    setSaveInt(14 + sprites.length * 7 + 6, bossMaxHp);
                    setSaveInt(14 + sprites.length * 7 + 7, playerState.pendingHit);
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
                    setSaveInt(slot, playerState.collectCount);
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
                        setSaveInt(13, heroHp);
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
                    cursorY2 = getSaveInt(3);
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
                        sprites[n].startupFrames = getSaveInt((14 + n) + sprites.length * 6);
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
                    playerState.pendingHit = getSaveInt(14 + sprites.length * 7 + 7);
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

                    playerState.collectCount = getSaveInt(slot);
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
                    heroHp = getSaveInt(13);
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
     * Returns null on any failure, such as a store that has no record with that id yet.
     */
    public static byte[] loadRecord(String name, int recordId)
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(name, true);
            byte data[] = recordstore.getRecord(recordId);
            recordstore.closeRecordStore();
            return data;
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer().append("rms_load ERROR : ").append(exception).toString());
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
        int i = 0;
        int j = 0;
        int top = bottomMargin;
        int bottom = bottomY;
        for(int row = 0; row < mapHeight; row++)
        {
            for(int col = 0; col < columns; col++)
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
        int j = 0;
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
        int i = sprites[0].relX - baseX;
        int j = sprites[0].relY - baseY;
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
     * Clears boolFlags and fightHits from index i to the end, so fightHits must be at least as
     * long as boolFlags; fightMode records i.
     */
    public void clearFlagsFrom(int i)
    {
        for(int j = i; j < boolFlags.length; j++)
        {
            boolFlags[j] = false;
            fightHits[j] = 0;
        }

        fightMode = i;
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
        switch(sprites[i].unitType)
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

    public void drawTiledImage(Graphics g, int i, int j, int k, int l, int step, int mode, int flags)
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
                textRenderer.drawImageAligned(g, i, j, k, cell / 2 - offsetX + col * cell, cell / 2 - offsetY + row * cell, width, height, 6, flags);

        animTimer2 += 3;
        // Holds once step reaches 7, since (7 - 1) * 2 = 12 ≥ 11 while step 6 gives 10; animPhase
        // then moves 1 to 2 or 2 to 0.
        if(cell <= (step - 1) * 2)
        {
            if(animPhase == 1)
                animPhase = 2;
            else
            if(animPhase == 2)
                animPhase = 0;
            animTimer2 = 0;
        }
    }

    public void initSprites(FrameData frames[], int reserved, int count, int spriteId, int start)
    {
        Object obj = null;
        String dir;
        // Screens exactly 240 wide load from /data; every other width uses /data176.
        if(screenWidth != 240)
            dir = "/data176";
        else
            dir = "/data";
        String filename = new StringBuffer().append(dir).append("/sprite/sprite").append(spriteId).append(".usp").toString();
        byte header[] = new byte[2];
        try
        {
            DataInputStream stream = new DataInputStream(filename.getClass().getResourceAsStream(filename));
            // The first byte gives the image count; frame records follow in the same stream, read
            // in order for indices start to start + count - 1, so frames must reach that last
            // index.
            Image images[] = ImageLoader.loadImages(stream, stream.readByte());
            Thread.yield();
            int total = frames.length;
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
        }
    }

    public void setTarget(int type)
    {
        // Ignored while an attack is pending, i.e. attackType is not 0.
        if(playerState.attackType != 0) return;
        // Snaps to the centre of the tile holding relX + 5, one tile further left when facing -1:
        // if toCol gives 2, attackBaseX is 50, or 30 facing -1.
        playerState.attackBaseX = toCol(sprites[0].relX + 5) * 20 + 10;
        if(sprites[0].facing == -1)
            playerState.attackBaseX -= 20;
        playerState.attackBaseY = toRow(sprites[0].relY) * 20;
        playerState.attackType = type;
    }

    public void assignRandomType(int i)
    {
        // Bands: under 10 gives hitPause 0, 10–39 gives 6, 40–59 gives 7, 60–79 gives 8, 80–89
        // gives 9. Each of these also sets actorFlags to 2 and stamps timeout with tick2. A roll
        // of 90 or more sets actorFlags to 3 and leaves hitPause unchanged. Example: roll 55 gives
        // hitPause 7 and flag 2.
        int roll = DataUtil.randomRange(0, 100);
        if(roll < 10)
            sprites[i].hitPause = 0;
        else
            if(roll < 40)
                sprites[i].hitPause = 6;
        else
            if(roll < 60)
                sprites[i].hitPause = 7;
        else
            if(roll < 80)
                sprites[i].hitPause = 8;
        else
            if(roll < 90)
                sprites[i].hitPause = 9;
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
            for(int k = 0; k < playerState.itemIndex.length; k++)
                if(playerState.itemIndex[k] == 2)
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
                if((sprites[n].unitType == 31 || sprites[n].unitType == 37)
                        && actorFlags[n] == 0)
                    return false;

            return true;
        } else
        {
            // Any other id checks unitTypes 1 to 4 the same way.
            for(int n = 1; n < sprites.length; n++)
                if(sprites[n].unitType >= 1 && sprites[n].unitType <= 4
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


}
