/*
 * Draws the battle overlays of a J2ME game and keeps the small state machines behind them. Load
 * methods fetch image sets through GameCanvas helpers, picked by stage, chapter, mode, object type
 * and stance. The draw methods index those arrays, so each set must be loaded before the draw
 * method that uses it runs. pressCombo records key presses, and drawComboGauge shows them for 8000
 * ms before clearing them. Most draw methods also advance state each time they are called, such as
 * slot timers, sprite fields, actorFlags, chargeLeft and health, so the caller must call them once
 * per frame. Pickups set is_full_combo, itemPicked, hitFlag and showBonus, and drawTimeBonus
 * clears them when its popup ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * BattleEffects - battle visual effects: combo gauge, cut-ins, hit effects,
 * item pickups and stage specific overlays.
 */
public class BattleEffects implements Constants {
    /**
     * Shared canvas whose sprites, map, HUD, screen size and drawing helpers every method reads
     * and writes; sprite slot 0 is treated as the hero throughout.
     */
    GameCanvas game = null;
    
    Image shadowImage;
    Image[] efeFrames;
    Image[] criFrames;
    Image[] itemFrames;
    /**
     * Jagged frame sets built in loadEffectImages with 5, 3, 2, 4, 1, 1 and 1 frames for rows 0 to
     * 6; drawHitTarget and drawSlotEffect pick a row by drop type and a column by animation step.
     */
    Image[][] getItemFrames;
    Image[] obj12Frames;
    /**
     * Two rows of two frames; drawMissile picks the row from the missile's dropType and the column
     * from the parity of its timeout.
     */
    Image[][] missFrames;
    Image[] obj35Frames;
    Image[] comboImages;
    Image[] cutinImages;
    Image[] handFrames;
    Image[] arrowFrames;
    Image pointImage;
    Image[] personIcons = null;
    Image[] hpUpFrames = null;
    Image[] edUpFrames = null;
    Image[] coinUpFrames = null;
    Image[] timeUpFrames = null;
    Image[] timeBonusFrames = null;
    Image[] jumpFrames;
    Image[] endFrames = null;
    Image[] ballFrames = null;
    Image[] faceFrames;

    /**
     * Screen x of the thrown ball; drawBall moves it 10 px per frame along ballDir.
     */
    int ballX;
    int ballY;
    /**
     * drawBall draws and moves the ball only while this is 1, and sets it to 2 when the ball hits
     * or leaves the screen.
     */
    int ballState;
    /**
     * 1 moves the ball right and draws frame 0; any other value moves it left and draws frame 1.
     */
    int ballDir;
    /**
     * Tile column and row of the end marker that drawItemEffects draws, at 20 px per tile.
     */
    int tileX;
    int tileY;
    /**
     * Parallel per-slot arrays for drawItemEffects: a slot with a negative itemIndex is skipped, 0
     * is idle, and 1 or more starts a timed animation counted in itemTimer.
     */
    int[] itemCols;
    int[] itemRows;
    int[] itemTypes;
    int[] itemIndex;
    int[] itemTimer;
    /**
     * Lane codes from 0 to 3; slot 0 holds the hero's lane and the other slots hold the actors'
     * lanes, which the stage-32 respawn code compares against it.
     */
    int[] laneKinds;
    /**
     * Parallel per-slot arrays for drawArrows, with the same negative, idle and animating
     * itemIndex rules as the item arrays.
     */
    int[] effectX;
    int[] effectY;
    int[] effectKind;
    int[] effectIndex;
    int[] effectTimer;
    int triggerTile = 0;
    int cutinStep;
    int dir;
    /**
     * 0 while no drop pickup is pending; drawHitTarget sets it to 4 or 5, and it has to be set
     * back to 0 before another pickup is accepted.
     */
    int pendingHit = 0;
    int flashCounter = -1;
    boolean comboLocked = false;
    /**
     * One flag per combo key 0 to 5; a key that is already flagged is ignored until the gauge
     * expires, and three flagged keys make a full combo.
     */
    boolean[] combo_key_buf = new boolean[6];
    /**
     * Order in which keys were pressed, with -1 marking a free slot; loadObjectImages fills it
     * with -1 because a fresh int array starts at 0 and pressCombo would find no free slot.
     */
    int[] combo_buf = new int[3];
    /**
     * Presses per key; index 5 also counts full combos outside stage 29.
     */
    int[] comboCount = new int[6];
    /**
     * Frames since the last accepted press; drawComboGauge uses it for the white flash, the bob of
     * the gauge and the cut-off at frame 10.
     */
    int combo_detect_main_cnt = 0;
    // 0 = none, 1 = waiting for more keys, 2 = combo succeeded
    int combo_flash_form = 0;
    /**
     * Key of the most recent accepted press; it selects the colour of the countdown bar, and -1
     * means none.
     */
    int last_combo_key = -1;
    /**
     * Key number of the gauge image that is loaded, or 5 after a full combo; drawComboGauge sets
     * it to 0 once it has raised wasDown.
     */
    int combo_level = 0;
    /**
     * Set to 0 or 3 when the gauge expires on stage 29 with textId 34, matching the clearFlagsFrom
     * call made there.
     */
    int next_event = 0;
    // Combo gauge
    public long combo_main_cnt1 = 0L;
    public long startTime = 0L;
    /**
     * Number of crystals picked up, from either drawSlotEffect or a dropType 6 drop.
     */
    int collectCount = 0;
    /**
     * Five crystal slots created in loadEffectImages: a flag of 1 marks a slot in use, and
     * crystal_vx counts frames since the crystal spawned, which drives both its arc and its
     * animation frame.
     */
    int[] crystal_flag = null;
    int[] crystal_x = null;
    int[] crystal_y = null;
    int[] crystal_vx = null;
    int attackType;
    /**
     * Hero-relative attack point that drawWeapon turns into screen coordinates.
     */
    int player_atk_x1;
    int player_atk_y1;
    int counter = 0;
    /**
     * Anchor of the pickup popup, captured by drawTimeBonus on step 0, and its step counter from 0
     * to 10.
     */
    int shotX;
    int shotY;
    int shotStep;
    boolean is_full_combo;
    boolean itemPicked;
    boolean hitFlag;
    boolean showBonus;
    boolean is_auto;
    boolean comboActive = false;
    // True in play: the hero's finishers count towards a combo only while it is set.
    boolean active = true;
    // Set when the hero stands by a moving wall, so that the hand prompt is drawn this frame.
    boolean showHand;
    // Step index into the stage-29 input sequences of textId 34 and 35.
    int rewardStage;
    // Sprite slot of the type-31 object, the actor the hand prompt points at.
    int specialSlot;

    /**
     * Only stores the canvas; no images exist until the load methods run.
     */
    public BattleEffects(GameCanvas g) {
        game = g;
    }

    /** Load combo gauge image */
    public void loadCombo(int key) {
        // The array is released first so that it is created again; otherwise the null check below
        // would keep the image of the previous key.
        releaseCombo();
        try {
            if (comboImages == null)
                comboImages = new Image[1];
            
            for (int p = 0; p < comboImages.length; p++) {
                if (comboImages[p] == null)
                    comboImages[p] = Image.createImage("/"+game.basePath+"/efect/combo/combo_"+key+"_"+2+".png");
            }
            // combo_level changes only if the load did not throw.
            combo_level = key;
        } catch (Exception e2) {
            // Load failures are printed and swallowed, which leaves comboImages with a null slot
            // that drawComboGauge would then draw.
            System.out.println("combo_load error : " + e2);
        }
    }

    /** Release combo images */
    public void releaseCombo() {
        comboImages = null;
        System.gc();
    }

    /** Load cutin images */
    public void loadCutin() {
        // Starts the cut-in sequence again; drawCutin only reads cutinStep, so the caller advances
        // it.
        cutinStep = 0;
        if (cutinImages == null) {
            cutinImages = new Image[2];
        }
        int id=0;
        // In mode 7 the two slots load cutin_3 and cutin_4 instead of cutin_0 and cutin_1.
        if(game.mode==7){
        	id=3;
        }
        for (int p = 0; p < cutinImages.length; p++) {
            // Only empty slots are loaded, so images from an earlier call stay in place until
            // releaseCutin clears the array.
            if (cutinImages[p] == null) {
                cutinImages[p] = DataUtil.loadImage("/"+game.basePath+"/hero/cutin_"+(p+id)+".png");
            }
        }
    }

    /** Release cutin images */
    public void releaseCutin() {
        cutinImages = null;
        System.gc();
    }

    /** Check if combo is full */
    public boolean isComboFull() {
        // Counts the flagged keys; with six flags and the limit at 3, any three distinct keys
        // pressed within the gauge window make a full combo.
        int gauge_cnt = 0;
        for (int p = 0; p < combo_key_buf.length; p++) {
            if (combo_key_buf[p])
                gauge_cnt++;
        }
        if (gauge_cnt >= 3) {
            return true;
        }
        return false;
    }

    /** Register a combo key press */
    public void pressCombo(int key) {
        // Cleared on every call, even when the press is ignored as a repeat just below.
        comboActive = false;
        if (combo_key_buf[key]) {
            return;
        }
        
        last_combo_key = key;
        combo_key_buf[key] = true;
        comboCount[key]++;
        // Restarting the frame count restarts the flash and bob timing in drawComboGauge.
        combo_detect_main_cnt = 0;
        // Appends the key to the first -1 slot; when all three slots are taken, the press is
        // counted but not recorded in the order.
        for (int p = 0; p < combo_buf.length; p++) {
            if (combo_buf[p] == -1) {
                combo_buf[p] = key;
                break;
            }
        }
        // The full-combo check runs after the new key has been flagged, so the third distinct key
        // triggers it on the same press.
        if (isComboFull()) {
            loadCombo(5);
            combo_flash_form = 2;
            
            // Spawns a crystal in the first free slot of five, at the hero's relative x and at its
            // row index times 20; when all five slots are busy, no crystal appears.
            int i = 0;
            for (i = 0; i < crystal_flag.length; i++) {
                if (crystal_flag[i] == 0) {
                    crystal_flag[i] = 1;
                    crystal_x[i] = game.sprites[0].relX;
                    crystal_y[i] = game.toRow(game.sprites[0].relY) * 20;
                    crystal_vx[i] = 0;
                    break;
                }
            }
            // Add charge gauge.
            if (game.stage != 29) {
                // Adds a fifth of the maximum, for example 20 when maxCharge is 100; the energy
                // bar is highlighted only when the sum did not need clamping.
                game.chargeLeft += (game.maxCharge / 5);
                if (game.chargeLeft > game.maxCharge) {
                    game.chargeLeft = game.maxCharge;
                } else {
                	game.hud.energyBarHighlight = true;
                }
                is_full_combo = true;
                
                comboCount[5]++;
                
            } else if (game.textId == 34) {
                // On stage 29 the charge instead rises by a fixed 20 and caps at 100, and only
                // while textId is 34; drawComboGauge later checks for exactly 60 or 80.
                game.chargeLeft += (20);
                if (game.chargeLeft >= 100){
                    game.chargeLeft = 100;
                }
            }
        } else {
            // A partial combo loads the gauge image for the pressed key and shows the countdown
            // bar.
            loadCombo(key);
            combo_flash_form = 1;
            
            // The first partial press on stage 29 while textId is 33 sets bossPhase and restarts
            // the half-second tick of Throttle.
            if (game.stage == 29 && game.textId == 33) {
                game.bossPhase = true;
                Throttle.lastHalfSecondTick = System.currentTimeMillis();
            }
        }
        // Redraws the HUD buffer so that the new charge and highlight show at once.
        game.hud.drawHudLayers(game.hud.dummyGraphics, (game.hud.bufferGraphics), 0);
        
        // Every accepted press, full or partial, restarts the 8000 ms window.
        combo_main_cnt1 = System.currentTimeMillis();
    }

    /** Draw combo gauge */
    public void drawComboGauge(Graphics g) {
        // Maps the frame count to a bob state: counts 0 and 1 give 0, counts 2 and 3 give 1, and
        // later counts give 2; the gauge is then drawn at y 59, 61 or 60.
        int status = 0;
    	if (combo_detect_main_cnt > 3) {
            status = 2;
        } else if (combo_detect_main_cnt > 1) {
            status = 1;
        } else {
            status = 0;
        }
        int combo_over_draw_x;
        int combo_over_draw_y;
        if (combo_flash_form == 2) {
            // On the first frame after a full combo the whole screen is filled white and the gauge
            // is skipped; the count is still incremented, so the flash lasts one frame.
            if (combo_detect_main_cnt == 0) {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                combo_detect_main_cnt++;
                return;
            }            
            if (combo_detect_main_cnt == 10) {
                is_full_combo = false;
                // At frame 10 the timestamp is moved back 8000 ms, so the expiry branch below runs
                // on this same frame and a full combo shows for about ten frames.
                combo_main_cnt1 -= 8000L;
                
                for (int z = 0; z < combo_buf.length; z++) {
                    combo_buf[z] = -1;
                }
                
            }
        }
        combo_over_draw_x = 50;
        combo_over_draw_y = 60;
        if (status == 0) {
            combo_over_draw_y--;
        } else if (status == 1) {
            combo_over_draw_y++;
        }
        // After a full combo, wasDown is raised once, at the first status-1 frame; resetting
        // combo_level keeps it from firing again.
        if (combo_level == 5) {
            if (status == 1) {
                game.wasDown = true;
                combo_level = 0;
            }
        }
        
        // Needs comboImages loaded; releaseCombo in the expiry branch below clears it again, so a
        // further call without a new press needs a fresh loadCombo.
        game.drawImageAligned(g, comboImages[0], combo_over_draw_x, combo_over_draw_y, 4, 4);
        
        // Expiry clears the flags, the order buffer and the gauge image, then redraws the HUD so
        // that the gauge disappears.
        if (System.currentTimeMillis() > combo_main_cnt1 + 8000L) {
            last_combo_key = -1;
            combo_flash_form = 0;
            combo_detect_main_cnt = 0;
            for (int z = 0; z < combo_key_buf.length; z++) {
                combo_key_buf[z] = false;
            }
            for (int i = 0; i < combo_buf.length; i++) {
                combo_buf[i] = -1;
            }
            releaseCombo();
            
            game.hud.drawHudLayers(game.hud.dummyGraphics, (game.hud.bufferGraphics), 0);
            
        	// On stage 29 with textId 34, the charge at expiry decides how far the flags are
        	// cleared: 60 clears from 0, 80 clears from 3, and any other value clears nothing.
        	if(game.stage==29 && game.textId==34){
        		if(game.chargeLeft==60){
        			game.clearFlagsFrom(0);
        			next_event=0;
        		}else if(game.chargeLeft==80){
        			game.clearFlagsFrom(3);
        			next_event=3;
        		}
        	}
        } else {
            // Turns the remaining time into 0 to 10 steps and then into 0 to 70 px, the width of
            // the black background; for example, 4000 ms left gives 4000*10/8000 = 5 and 35 px.
            int length = (int) (combo_main_cnt1 + 8000L - System.currentTimeMillis()) * 10 / 8000;
            length = length * 7;
            // The coloured bar is drawn only for a partial combo; key 5 sets no colour, so its bar
            // stays black.
            if (combo_flash_form == 1) {
                g.setColor(0, 0, 0);
                g.fillRect(combo_over_draw_x - 35, combo_over_draw_y + 15, 70, 3);
                if (last_combo_key == 0) {
                    g.setColor(234, 232, 14);
                } else if (last_combo_key == 1) {
                    g.setColor(232, 73, 243);
                } else if (last_combo_key == 2) {
                    g.setColor(14, 219, 234);
                } else if (last_combo_key == 3) {
                    g.setColor(146, 255, 85);
                } else if (last_combo_key == 4) {
                    g.setColor(255, 73, 85);
                }
                g.fillRect(combo_over_draw_x - 35, combo_over_draw_y + 15, length, 3);
            }
        }
        // Incremented on every call that reaches this point, so the caller must call the method
        // once per frame for the timings above to hold.
        combo_detect_main_cnt++;
    }

    /** Load person icons and the point marker */
    public void loadPersonIcons() {
    	// Loads five person icons; drawItemEffects uses indices 0 to 2 for the slot animation and
    	// 3 and 4 for the markers above it.
    	personIcons= game.loadImageArray("/"+game.basePath+"/objtile/person_i_",5,personIcons);
        if (pointImage == null) {
        	pointImage = DataUtil.loadImage("/"+game.basePath+"/objtile/point.png");
        }
    }

    /** Load effect images */
    public void loadEffectImages() {
    	criFrames=  game.loadImageArray("/"+game.basePath+"/efect/cri_",2,criFrames);
        efeFrames=  game.loadImageArray("/"+game.basePath+"/efect/efe",3,efeFrames);
        itemFrames =  game.loadImageArray("/"+game.basePath+"/efect/item_",6,itemFrames);
        
        // Builds the frame-set table once; after releaseEffectImages clears it, the next call
        // builds it again.
        if (getItemFrames == null) {
        	getItemFrames = new Image[7][];
        	getItemFrames[0] = new Image[5];
        	getItemFrames[1] = new Image[3];
        	getItemFrames[2] = new Image[2];
        	getItemFrames[3] = new Image[4];
        	getItemFrames[4] = new Image[1];
        	getItemFrames[5] = new Image[1];
        	getItemFrames[6] = new Image[1];
        }
        for (int t = 0; t < getItemFrames.length; t++) {
        	for (int u = 0; u < getItemFrames[t].length; u++) {
	        	if (getItemFrames[t][u] == null)
	        		getItemFrames[t][u] = DataUtil.loadImage("/"+game.basePath+"/efect/get_item_" + t + "_" + u + ".png");
	        }
        }
        // Person icons load only when damageLog holds a value other than -1 for the current stage;
        // the index stage-1 means stage numbers start at 1.
        if(game.damageLog[game.stage-1]!=-1){
        	loadPersonIcons();
        }
        // The crystal slots are created once and never released, so crystals in flight survive an
        // image reload.
        if (crystal_flag == null) {
        	crystal_flag = new int[5];
        }
        if (crystal_x == null) {
        	crystal_x = new int[5];
        }
        if (crystal_y == null) {
        	crystal_y = new int[5];
        }
        if (crystal_vx == null) {
        	crystal_vx = new int[5];
        }
        hpUpFrames =  game.loadImageArray("/"+game.basePath+"/objtile/hp_up_",1,hpUpFrames);
        edUpFrames =  game.loadImageArray("/"+game.basePath+"/objtile/ed_up_",1,edUpFrames);
        coinUpFrames =  game.loadImageArray("/"+game.basePath+"/objtile/coin_up_",1,coinUpFrames);
        faceFrames =  game.loadImageArray("/"+game.basePath+"/port/face_",4,faceFrames);
       
        // Stage 8 uses the end-marker set end_1, and all other stages use end_0.
        int stg_no = 0;
        if (game.stage == 8) stg_no = 1;
        if (endFrames == null) {
        	endFrames = new Image[1];
        }
        for (int i = 0; i < endFrames.length; i++) {
        	if (endFrames[i] == null)
        		endFrames[i] = DataUtil.loadImage("/"+game.basePath+"/efect/end_" + stg_no + "_" + i + ".png");
        }
        // Missile frames are loaded only for these chapters or stage 30; drawMissile
        // needs them.
        if ((game.chapter == 2) || (game.chapter == 3) || (game.chapter == 5) || (game.stage == 30)) {
	        if (missFrames == null) {
	        	missFrames = new Image[2][2];
	        }
	        for (int e = 0; e < missFrames.length; e++) {
	        	for (int f = 0; f < missFrames[e].length; f++) {
		        	if (missFrames[e][f] == null)
		        		missFrames[e][f] = DataUtil.loadImage("/"+game.basePath+"/efect/mis_" + e + "_" + f + ".png");
		        }
	        }
       }
    }

    
    /** Release effect images */
    public void releaseEffectImages() {
        // Only these six sets are dropped; the crystal slots, person icons, end frames and the hp,
        // ed, coin and face sets stay in memory.
        efeFrames = null;
        criFrames = null;
        itemFrames = null;
        
        getItemFrames = null;
        missFrames = null ;
        faceFrames =null;
        System.gc();
    }

    /** Load object images for the given type and stance */
    public void loadObjectImages(int type,int stance) {
        // The shadow image is loaded once and kept.
        if (shadowImage == null) {
        	shadowImage = DataUtil.loadImage("/"+game.basePath+"/efect/shadow.png");
        }
        
        // Stance 3 loads the jump frames; stances above 3 load object 12 frames, ball frames on
        // stage 26, and object 35 frames for types 16 to 20.
        if (stance == 3) {
        	jumpFrames =  game.loadImageArray("/"+game.basePath+"/objtile/jump_",4,jumpFrames);
        }
        if (stance > 3) {
        	obj12Frames =  game.loadImageArray("/"+game.basePath+"/objtile/12_",7,obj12Frames);
            if (game.stage == 26){
                ballFrames =  game.loadImageArray("/"+game.basePath+"/efect/ball_",2,ballFrames);
             }

            // Also resets comboStep on the canvas whenever the stance is above 3.
            game.comboStep = 0;
            if (type >= 16 && type <= 20) {                
            	obj35Frames =  game.loadImageArray("/"+game.basePath+"/objtile/35_",4,obj35Frames);
            }
        }
        
        // Gives pressCombo three free slots; without this reset the initial zeros would leave
        // none.
        for (int i = 0; i < combo_buf.length; i++) {
            combo_buf[i] = -1;
        }
        
        // Hand and arrow frames are loaded for every type and stance, because drawHand and
        // drawWeapon rely on them.
        handFrames =  game.loadImageArray("/"+game.basePath+"/objtile/hand_",4,handFrames);
        arrowFrames =  game.loadImageArray("/"+game.basePath+"/objtile/arrow_",2,arrowFrames);
        
        // Only types 30 and 32 load the time-up frames and the six time-bonus frames that
        // drawTimeBonus indexes.
        if(type==30||type==32){
        	timeUpFrames = game.loadImageArray("/"+game.basePath+"/objtile/time_up_",1,timeUpFrames);
        	timeBonusFrames= game.loadImageArray("/"+game.basePath+"/objtile/timebonus_",6,timeBonusFrames);
        }
        
    }

    public void resetHook() {}

    /** Garbage collector */
    public void collectGarbage() {
        System.gc();
    }

    /** Draw weapon */
    public void drawWeapon(Graphics g,int m) {
        int run_draw_x = 0;
        int base_x = 0;
        int base_y = 0;
        // screenX minus relX is the screen offset of the map origin, so adding it to a relative x
        // gives a screen x.
        base_x = game.sprites[0].screenX - game.sprites[0].relX;
        // tick2 % 3 adds a 0 to 2 px jitter.
        base_y = player_atk_y1 + game.tick2 % 3;

        // Attack type 2 draws arrow frame 1 30 px higher and 1 px further right; every other type
        // draws frame 0.
        if (attackType == 2) {
            base_y = player_atk_y1 - 30 + game.tick2 % 3;
            run_draw_x = 1;
        }
        game.drawImageAligned(g, arrowFrames[run_draw_x], player_atk_x1 + base_x + run_draw_x, base_y+game.baseY2, 4, 4);
    }

    /** Draw hand */
    public void drawHand(Graphics g,int j) {
        int frame_no = 0;
        int draw_x = game.sprites[j].screenX - 8;
        int draw_y;
        
        // Left hand
        if (game.sprites[j].facing == -1) {
            // Frames 0 and 1 are used when facing is -1 and frames 2 and 3 otherwise, switching
            // every two ticks of tick2.
            if (game.tick2 % 4 < 2)
                frame_no = 0;
            else
                frame_no = 1;
        }
        // Right hand
        else {
            if (game.tick2 % 4 < 2)
                frame_no = 2;
            else
                frame_no = 3;
            // Facing right moves the prompt 45 px right of the sprite; facing left puts it 8 px to
            // the left.
            draw_x = game.sprites[j].screenX + 45;
        }
        // The height comes from the hero, not from sprite j, so the prompt sits 20 px above the
        // hero wherever the pointed-at sprite is.
        draw_y = game.sprites[0].screenY - 20;
        
        game.drawImageAligned(g, handFrames[frame_no], draw_x + frame_no, draw_y, 4, 4);
    }
    
    /** Draw hit effect */
    public void drawHitEffect(Graphics g,int focus,int j) {
        int x3 = 0;
        int draw_x = 0;
        int draw_y = 0;
        
        // The horizontal offset depends on the target's moveId: 8 moves it back 20*dir, 9 and 10
        // move it back 10*dir, and 31 and 37 move it right when the hero faces left; dir is set by
        // drawMissile.
        if (game.sprites[j].moveId == 8) {
        	draw_x = game.sprites[j].screenX - 20 * dir;
        }
        else if (game.sprites[j].moveId == 10 || game.sprites[j].moveId == 9) {
        	draw_x = game.sprites[j].screenX - 10 * dir;
        }
        else if (game.sprites[j].moveId == 31 && game.sprites[0].facing == -1) {
        	draw_x = game.sprites[j].screenX + 30;
        }
        else if (game.sprites[j].moveId == 37 && game.sprites[0].facing == -1) {
        	draw_x = game.sprites[j].screenX + 10;
        }
        else {
        	draw_x = game.sprites[j].screenX;
        }
        
        draw_y = game.sprites[j].screenY - 20;
        // A grounded sprite draws the effect at its stored anchorX position instead of its screen
        // position.
        if (game.sprites[j].grounded == true) {
        	draw_x = game.sprites[j].anchorX;
        }
        // moveId 11 draws the effect 65 px lower; moveIds 31 and 37 use the hero's height instead
        // of their own.
        if (game.sprites[j].moveId == 11) {
        	draw_y += 65;
        }
        else if (game.sprites[j].moveId == 31 || game.sprites[j].moveId == 37) {
        	draw_y = game.sprites[0].screenY - 20;
        }
        
        // The hero's state lifts the effect: character 7 in states 16 to 19 lifts it 20 px; other
        // characters lift it 40 px in states 18 and 19 and 20 px in states 16 and 17.
        if (game.sprites[0].characterType == 7) {
            if (game.sprites[0].actionState >= 16 && game.sprites[0].actionState <= 19) {
                if (game.sprites[0].frameIndex < 6) {
                	draw_y -= 20;
                } else {
                	draw_y -= 20;
                }
            }
        } else if (game.sprites[0].actionState == 18 || game.sprites[0].actionState == 19) {
        	draw_y -= 40;
        } else if (game.sprites[0].actionState == 16 || game.sprites[0].actionState == 17) {
            if (game.sprites[0].frameIndex < 6) {
            	draw_y -= 20;
            } else {
            	draw_y -= 20;
            }
        }

        // focus % 3 cycles through the three spark frames.
        x3 = focus % 3;
        game.drawImageAligned(g, efeFrames[x3], draw_x, draw_y, 4, 4);

        // Advances targetIndex: with hitCount 3 it counts up to 5, then becomes -1 and clears
        // grounded; otherwise it counts up to 2 and then becomes -1. For example, hitCount 3 and
        // targetIndex 5 give -1.
        if (game.sprites[j].hitCount == 3) {
            if (game.sprites[j].targetIndex < 5)
            	game.sprites[j].targetIndex++;
            else {
            	game.sprites[j].targetIndex = -1;
            	game.sprites[j].grounded = false;
            }
        } else if (game.sprites[j].hitCount == 3) {
            if (game.sprites[j].targetIndex < 5)
            	game.sprites[j].targetIndex++;
            else
            	game.sprites[j].targetIndex = -1;
        } else {
            if (game.sprites[j].targetIndex < 2)
            	game.sprites[j].targetIndex++;
            else
            	game.sprites[j].targetIndex = -1;
        }
    }

    /** Draw item icon above a sprite */
    public void drawItemIcon(Graphics g,int j,int index) {
        game.drawImageAligned(g, itemFrames[index], game.sprites[j].screenX, game.sprites[j].screenY - 10, 4, 4);
    }

    /** Draw hit count */
    public void drawHitNumber(Graphics g,int tick,int j,int count) {
        int draw_x = 0;
        int draw_y = 0;
        int offset = 0;

        // The placement rules match drawHitEffect for moveIds 31 and 37, so the number lines up
        // with the spark.
        draw_x = game.sprites[j].screenX;
        draw_y = game.sprites[j].screenY - 20;
        if (game.sprites[j].moveId == 31) {
            if (game.sprites[0].facing == -1) {
            	draw_x = game.sprites[j].screenX + 30;
            }
            draw_y = game.sprites[0].screenY - 20;
        } else if (game.sprites[j].moveId == 37) {
            if (game.sprites[0].facing == -1) {
            	draw_x = game.sprites[j].screenX + 10;
            }
            draw_y = game.sprites[0].screenY - 20;
        }
        
        
        // Only hero states 16 and 17 pass this test, and they lift the number 20 px.
        if(game.sprites[0].actionState != 18 && game.sprites[0].actionState != 19
        	&& (game.sprites[0].actionState == 16 || game.sprites[0].actionState == 17))
        {
            if (game.sprites[0].frameIndex < 6) {
            	draw_y -= 20;
            } else {
            	draw_y -= 20;
            }
        }

        // For the hero the number shows count and rises 5 px per tick from tick 3, with a larger
        // base offset for character 6; for example, tick 5 draws it 35 + 10 = 45 px above.
        if (j == 0) {
            offset = 35;
            if (game.sprites[0].characterType == 6) {
                offset = 50;
            }
            game.drawNumber(g, game.hud.hudImages[10], count, draw_x, draw_y - (offset + (tick - 3) * 5), 13, 12, 8, 0, 13);
            // lastSound counts up while tick is below 5 and is set to -1 after that.
            if (tick < 5) {
            	game.sprites[j].lastSound++;
            } else {
            	game.sprites[j].lastSound = -1;            	
            }
        } else {
            // For other sprites the base lift depends on moveId, with 35 px by default.
            offset = 35;
            if (game.sprites[j].moveId == 3)
                offset = 50;
            else if (game.sprites[j].moveId == 2)
                offset = 40;
            else if (game.sprites[j].moveId == 4)
                offset = 45;
            else if (game.sprites[j].moveId == 5)
                offset = 55;

            // The number rises 3 px per tick and moves 5 px left at tick 2; it shows
            // game.damageDealt, not the count argument.
            draw_y = draw_y - (offset + tick * 3);
            if (tick == 2) {
            	draw_x = draw_x - 5;
            }
            
            game.drawNumber(g, game.hud.hudImages[7], game.damageDealt, draw_x, draw_y, 13, 14, 0, 0, 13);
            // lastSound counts up while tick is below 2 and is set to -1 after that.
            if (tick < 2) {
            	game.sprites[j].lastSound++;
            } else {
            	game.sprites[j].lastSound = -1;
            }
        }
    }

    /** Draw critical effect */
    public void drawCriticalEffect(Graphics g,int tick,int j) {
        // Each side is drawn twice, with jitters of tick2 % 7 and tick2 % 3, so the two copies
        // shake against each other; nothing is drawn on tick 0.
        if(tick != 0) {
            // Left side
        	game.drawImageAligned(g, criFrames[0], game.centerX - 41 + game.tick2 % 7, game.sprites[0].screenY - 90 + game.tick2 % 7, 4, 4);
        	game.drawImageAligned(g, criFrames[0], game.centerX - 41 + game.tick2 % 3, game.sprites[0].screenY - 90 + game.tick2 % 3, 4, 4);
            // Right side
        	game.drawImageAligned(g, criFrames[1], game.centerX + 21 + game.tick2 % 7, game.sprites[0].screenY - 83 + game.tick2 % 7, 4, 4);
        	game.drawImageAligned(g, criFrames[1], game.centerX + 21 + game.tick2 % 3, game.sprites[0].screenY - 83 + game.tick2 % 3, 4, 4);
        }
        // wasDown is raised only on tick 1.
        if (tick == 1) {
        	game.wasDown = true;
        }

        // lastAction counts up through tick 9 and is set to -1 from tick 10.
        if (tick < 10) {
        	game.sprites[j].lastAction++;
        } else {
        	game.sprites[j].lastAction = -1;
        }
    }

    /** Draw cutin */
    public void drawCutin(Graphics g,int tick) {

        // Step 0 draws nothing, steps 1 to 15 draw the banner, and steps 16 and above only work
        // out frame and offset values.
        if (cutinStep > 0) {
            if (cutinStep >= 16) {
                int frame_no = 0;
                if (cutinStep == 16)
                    frame_no = 0;
                else if (cutinStep == 17)
                    frame_no = 1;
                else if (cutinStep == 18)
                    frame_no = 2;
                else if (cutinStep == 19)
                    frame_no = 3;
                int draw_x = 0;
                int draw_y = -30;
                int frame = 0;
                
                if (game.mode == 6) {
                    frame = 2;
                    if (game.sprites[0].actionState % 2 == 0) {
                        draw_x = -5;
                    }
                    draw_y = -50;
                }
                
                
            }
            else {
                // Stripe offsets and heights inside the 85 px band that starts at centerY-59; the
                // last stripe runs from 75 to 80.
                int py_x[] = { 0, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75 };
                int py_x_h[] = { 4, 2, 1, 1, 4, 1, 2, 8, 1, 1, 5, 2, 1, 1, 5 };
                // Background.
                if (cutinStep >= 2) {
                    g.setColor(248, 248, 248);
                    g.fillRect(0, game.centerY-59, game.screenWidth, 85);
                    if (game.mode == 6) {
                        g.setColor(255, 148, 193);
                    } else {
                        g.setColor(255, 73, 85);
                    }
                    int i = 0;
                    for (i = 0; i < py_x.length; i++) {
                        g.fillRect(0, game.centerY-59 + py_x[i], game.screenWidth, py_x_h[i]);
                    }
                }
                // Step 1 fills only the left half white, but the stripes already span the full
                // width.
                if (cutinStep == 1) {
                    g.setColor(248, 248, 248);
                    g.fillRect(0, game.centerY-59, game.centerX, 85);
                    if (game.mode == 6) {
                        g.setColor(255, 148, 193);
                    } else {
                        g.setColor(255, 73, 85);
                    }
                    int i = 0;
                    for (i = 0; i < py_x.length; i++) {
                        g.fillRect(0, game.centerY-59 + py_x[i], game.screenWidth, py_x_h[i]);
                    }
                } else if (cutinStep == 3) {
                    // Steps 3 and 4 show one third and then two thirds of the first image; from
                    // step 5 it is shown whole, with a 1 px bob from cutinStep % 2.
                    game.drawImageClipped(g, cutinImages[0], 0, (game.centerY-59), (cutinImages[0].getWidth() / 3), cutinImages[0].getHeight(), 74, 0, 0, 2);
                } else if (cutinStep == 4) {
                    game.drawImageClipped(g, cutinImages[0], 0, (game.centerY-59), (cutinImages[0].getWidth() / 3 * 2), cutinImages[0].getHeight(), 44, 0, 0, 2);
                } else if (cutinStep >= 5) {
                    game.drawImageAligned(g, cutinImages[0], 0, (game.centerY-59 - cutinStep % 2), 0, 2);
                }
                // The second image slides in from the right: its left edge sits at screenWidth-80
                // on step 7, screenWidth-40 on step 8, and screenWidth-10 from step 9 on, bobbing
                // in the opposite phase to the first image.
                if (cutinStep == 7) {
                    game.drawImageAligned(g, cutinImages[1], game.screenWidth-80, (game.centerY-18), 0, 3);
                } else if (cutinStep == 8) {
                    game.drawImageAligned(g, cutinImages[1], game.screenWidth-40, (game.centerY-18), 0, 3);
                } else if (cutinStep >= 9) {
                    game.drawImageAligned(g, cutinImages[1], game.screenWidth-10, (game.centerY-18 + cutinStep % 2), 0, 3);
                }
            }
        }
    }

    /** Flash the screen red and knock back landed enemies */
    public void drawFlash(Graphics g) {
        int j = 0;

        // flashCounter starts at -1, so the first call only increments it to 0 and the second call
        // does the flash, then it returns to -1.
        if (flashCounter >= 0) {
            // Slot 0, the hero, is skipped; each landed sprite with moveId 1 to 5 chooses between
            // actions 4 and 5.
            for (j = 1; j < game.sprites.length; j++) {
                if (game.sprites[j].landed) {
                    if (game.sprites[j].moveId == 1)
                    	game.sprites[j].chooseAction(4, 5);
                    else if (game.sprites[j].moveId == 2)
                    	game.sprites[j].chooseAction(4, 5);
                    else if (game.sprites[j].moveId == 3)
                    	game.sprites[j].chooseAction(4, 5);
                    else if (game.sprites[j].moveId == 4)
                    	game.sprites[j].chooseAction(4, 5);
                    else if (game.sprites[j].moveId == 5)
                    	game.sprites[j].chooseAction(4, 5);
                    
                    
                    // Every landed sprite except moveId 3 is shifted 15 px toward its facing side,
                    // left when facing is -1.
                    if (game.sprites[j].moveId != 3) {
                        if (game.sprites[j].facing == -1) {
                        	game.sprites[j].screenX = game.sprites[j].screenX - 15;
                        } else {
                        	game.sprites[j].screenX = game.sprites[j].screenX + 15;
                        }
                    }
                }
                // landed is cleared for every non-hero sprite, landed or not, so each landing is
                // handled by one flash only.
                game.sprites[j].landed = false;
            }
            flashCounter = -1;
            collectGarbage();
            g.setColor(255, 0, 0);
            g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        } else {
        	flashCounter++;
        }
    }

    /** Draw jump effects on map tiles */
    public void drawArrows(Graphics g) {
        int base_x = 0;
        int base_y = 0;
        int k = 0;
        
        // Tiles are converted to screen pixels as tile*20 plus the map origin, using baseY2 as the
        // vertical origin.
        base_x = game.sprites[0].screenX - game.sprites[0].relX;
        base_y = game.baseY2;
        
        for (k = 0; k < effectKind.length; k++) {
            if (effectIndex[k] >= 0) {
                // Only kind 33 is drawn, but the timer below advances for every kind.
                if (effectKind[k] == 33) {
                	game.drawImageAligned(g, jumpFrames[effectIndex[k]], effectX[k]*20+base_x+10, effectY[k]*20+base_y+22, 1, 4);
                }
                // A slot set to 1 or more shows frame 2 after three calls and returns to idle
                // frame 0 after six, with its timer reset; for example, 1, 1, 2, 2, 2, 0.
                if (effectIndex[k] >= 1) {
                	effectTimer[k]++;
                    if (effectTimer[k] == 3) {
                    	effectIndex[k] = 2;
                    } else if (effectTimer[k] >= 6) {
                    	effectIndex[k] = 0;
                    	effectTimer[k] = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Draw item area effect.
     *
     * @param g graphics
     */
    public void drawItemEffects(Graphics g) {
        int base_x = 0;
        int base_y = 0;
        int k = 0;
        base_x = game.sprites[0].screenX - game.sprites[0].relX;
        // Unlike drawArrows, the vertical origin here is the hero's screenY minus relY.
        base_y = game.sprites[0].screenY - game.sprites[0].relY;
        
        // On stage 28 a bobbing point marker is drawn over every tile whose type equals textId +
        // 1; 0xFFFF cells are empty and are skipped.
        if (game.stage == 28) {
        	for (int r = 0; r < game.mapHeight; r++) {
	        	for (int c = 0; c < game.mapWidth; c++) {
	        		if(game.tileMap[r][c] != 0xFFFF && game.tileTypes[game.tileMap[r][c]] == game.textId + 1) {
	        			game.drawImageAligned(g, pointImage, c*20+base_x + 10, r*20+base_y - 15 + game.tick2 % 3, 1, 4);
	        		}
	        	}
        	}
        }

        for (k = 0; k < itemTypes.length; k++) {
            if (itemIndex[k] >= 0) {
                // Type 13 slots draw the person icon for their current frame, and while idle they
                // also draw icon 4 bobbing 40 px above.
                if (itemTypes[k] == 13) {
                	game.drawImageAligned(g, personIcons[itemIndex[k]], itemCols[k]*20+base_x+20, itemRows[k]*20+base_y+5, 1, 4);
                	if (itemIndex[k] < 1) {
                		game.drawImageAligned(g, personIcons[4], itemCols[k]*20+base_x+20, itemRows[k]*20+base_y-35 - game.tick2 % 3, 1, 4);
                	}
                }
                if (itemIndex[k] >= 1) {
                    itemTimer[k]++;
                    // At timer 3 the slot switches to frame 2 and the HUD buffer is redrawn; from
                    // timer 6 icon 3 is drawn above on every call.
                    if (itemTimer[k] == 3) {
                        itemIndex[k] = 2;
                        game.hud.drawHudLayers(game.hud.dummyGraphics, (game.hud.bufferGraphics), 0);
                    } else if (itemTimer[k] >= 6) {
                        game.drawImageAligned(g, personIcons[3], itemCols[k]*20+base_x+20, itemRows[k]*20+base_y-35 - game.tick2 % 3, 1, 4);

                        // Timer 9 runs once per animation, and only stage 32 acts on it: each
                        // completed pickup adds one to currentScore.
                        if (itemTimer[k] == 9) {
                            if (game.stage == 32) {
                            	game.bonusLevel = 0;
                            	game.currentScore++;
                                // Above 11 points, unless animTimer is 8, every actor is flagged 2
                                // and the state changes to 7; the early return skips the end
                                // marker for this frame.
                                if (game.currentScore > 11 && game.animTimer != 8) {
                                    for (int a = 0; a < game.sprites.length; a++) {
                                    	game.actorFlags[a] = 2;
                                    }
                                    game.setState(7);
                                    return;
                                }
                                // Every second point flashes the screen white and moves all item
                                // pairs.
                                if (game.currentScore % 2 == 0) {
                                	// Fade out.
                                    g.setColor(255, 255, 255);
                                    g.fillRect(0, 0, game.screenWidth, game.screenHeight);

                                    /* Move items to new columns. */
                                    for (int i = 0; i < itemTypes.length; i++){
                                    	// Each item takes two adjacent tiles; both old cells are
                                    	// emptied before the new column is chosen.
                                    	game.tileMap[itemRows[i]][itemCols[i]] = 0xFFFF;
                                    	game.tileMap[itemRows[i]][itemCols[i]+1] = 0xFFFF;
                                    	/* Player on the same row: place item on the opposite side. */
                                        if (game.toRow(game.sprites[0].relY) == itemRows[i]) {
                                            int min = 1;
                                            if (game.toCol(game.sprites[0].relX) > 9)
                                                min = 1;
                                            else
                                                min = 11;
                                            itemCols[i] = DataUtil.randomRange(min, min + 4);
                                        } else {
                                            int min = 1;
                                            if (DataUtil.randomRange(0, 100) < 50)
                                                min = 1;
                                            else
                                                min = 11;
                                            itemCols[i] = DataUtil.randomRange(min, min + 4);
                                        }
                                        // The new pair is written with tile value 4, and the slot
                                        // is reset to idle.
                                        game.tileMap[itemRows[i]][itemCols[i]] = 4;
                                        game.tileMap[itemRows[i]][itemCols[i]+1] = 4;
                                        itemIndex[i] = 0;
                                        itemTimer[i] = 0;
                                    }
                                    /* Lane of the player. */
                                    if (game.toRow(game.sprites[0].relY) == 5) {
                                        if (game.toCol(game.sprites[0].relX) > 9) {
                                            laneKinds[0] = 1;
                                        } else {
                                            laneKinds[0] = 0;
                                        }
                                    } else {
                                        if (game.toCol(game.sprites[0].relX) > 9) {
                                            laneKinds[0] = 3;
                                        } else {
                                            laneKinds[0] = 2;
                                        }
                                    }
                                    for (int i = 1; i < game.sprites.length; i++) {
                                        // Actors 3 to 6 are left alone until the score reaches 6.
                                        if (game.currentScore < 6 && (3 <= i) && (i <= 6))
                                            continue;
                                        
                                        if (game.actorFlags[i] != 0) {
                                        	/* Respawn actors that are in another lane. */
                                            if(laneKinds[i] != laneKinds[0]) {
                                            	game.actorFlags[i] = 0;
                                                // Every 12 points the stats change with the score:
                                                // up to 12 uses stance 3; up to 24 gives a 50%
                                                // chance of stance 30 with reassigned frames; up to
                                                // 36 uses stance 2; above that stance 3 with
                                                // reassigned frames.
                                                if((game.currentScore % 12) == 0){
                                                    if (game.currentScore <= 12) {
                                                    	game.loadUnitStats(i, game.sprites[i].moveId, 3);
                                                    } else if (game.currentScore <= 24) {
                                                        if (DataUtil.randomRange(0, 101)<50) {
                                                        	game.sprites[i].assignFrames(game.sprites[i].frames, 0, 4);
                                                        	game.loadUnitStats(i, game.sprites[i].moveId, 30);
                                                        }
                                                        else {
                                                        	game.loadUnitStats(i, game.sprites[i].moveId, 3);
                                                        }
                                                    } else if (game.currentScore <= 36) {
                                                    	game.sprites[i].assignFrames(game.sprites[i].frames, 0, 4);
                                                    	game.loadUnitStats(i, game.sprites[i].moveId, 2);
                                                    } else {
                                                    	game.sprites[i].assignFrames(game.sprites[i].frames, 0, 4);
                                                    	game.loadUnitStats(i, game.sprites[i].moveId, 3);
                                                    }
                                                }
                                                else{
                                                    // Between multiples of 12 the actor keeps its
                                                    // stance, except that stance 1 is reloaded as 30.
                                                    if (game.sprites[i].stance == 1) {
                                                        game.loadUnitStats(i, game.sprites[i].moveId, 30);
                                                    } else {
                                                        game.loadUnitStats(i, game.sprites[i].moveId, game.sprites[i].stance);
                                                    }
                                                }
                                                // Action state, frame, pending action (-99), combo
                                                // timer and landed are reset so that the respawned
                                                // actor starts fresh.
                                                game.sprites[i].actionState = 0;
                                                game.sprites[i].frameIndex = 0;
                                                game.sprites[i].pendingAction = -99;
                                                game.sprites[i].comboTimer = 0;
                                                game.sprites[i].landed = false;
                                                /* Update position. */
                                                if (laneKinds[i] == 0) {
                                                	game.sprites[i].screenY = game.baseY2 + 5 * 20 + 6;
                                                	game.sprites[i].screenX = game.cameraX + DataUtil.randomRange(1, 6) * 20 + 20;
                                                } else if (laneKinds[i] == 1) {
                                                	game.sprites[i].screenY = game.baseY2 + 5 * 20 + 6;
                                                	game.sprites[i].screenX = game.cameraX + DataUtil.randomRange(10, 15) * 20 + 20;
                                                } else if (laneKinds[i] == 2) {
                                                	game.sprites[i].screenY = game.baseY2 + 10 * 20 + 6;
                                                	game.sprites[i].screenX = game.cameraX + DataUtil.randomRange(1, 6) * 20 + 20;
                                                } else {
                                                	game.sprites[i].screenY = game.baseY2 + 10 * 20 + 6;
                                                	game.sprites[i].screenX = game.cameraX + DataUtil.randomRange(10, 15) * 20 + 20;
                                                }
                                                // The relative position is computed again from the
                                                // new screen position, so the two stay consistent.
                                                game.sprites[i].relX = (game.sprites[i].screenX - game.cameraX);
                                                game.sprites[i].relY = (game.sprites[i].screenY - game.baseY2);
                                            }
                                        }
                                    }
                                    // showBonus makes drawTimeBonus show the bonus text.
                                    showBonus = true;
                                    // bossMaxHp grows by 30 and wraps at 60, carrying 1 into
                                    // bossHp; for example, 45 + 30 = 75 becomes 15 and bossHp goes
                                    // up by 1.
                                    game.bossMaxHp += 30;
                                    if (game.bossMaxHp > 59) {
                                    	game.bossMaxHp = game.bossMaxHp % 60;
                                    	game.bossHp++;
                                    }
                                    game.achieved = true;
                                    Throttle.intervalStartTick=System.currentTimeMillis();
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // The end marker is drawn on every stage except 32; stage 8 uses a different offset and
        // anchor, and tileX and tileY must already be set.
        if (game.stage != 32) {
	        if (game.stage == 8)
	        	game.drawImageAligned(g, endFrames[0], tileX*20+base_x+game.tick2 % 3, tileY*20+base_y-5, 1, 2);
	        else
	        	game.drawImageAligned(g, endFrames[0], tileX*20+base_x-5+game.tick2 % 3, tileY*20+base_y-5, 1, 4);
        }
    }

    /**
     * Draw a rising crystal and check whether the player picks it up.
     *
     * @param g graphics
     * @param j crystal slot
     */
    public void drawSlotEffect(Graphics g,int j) {
        int pointImage_idx = 0;
        int count = crystal_vx[j];
        // The crystal frame comes from the counter mod 10: 0 to 2 give frame 0, 3 and 4 give frame
        // 1, 5 to 7 give frame 2, and 8 and 9 give frame 3.
        if (count % 10 <= 2) {
        	pointImage_idx = 0;
        } else if (count % 10 <= 4) {
        	pointImage_idx = 1;
        } else if (count % 10 <= 7) {
        	pointImage_idx = 2;
        } else if (count % 10 <= 9) {
        	pointImage_idx = 3;
        }
        int base_x = 0;
        base_x = game.sprites[0].screenX - game.sprites[0].relX;
        int base_y = 0;
        base_y = crystal_y[j];
        int item_type = 3;

        // During the first ten frames the crystal follows an arc that peaks 75 px up at count 4
        // and lands at count 9, and it cannot be picked up during that time.
        if (crystal_vx[j] < 10) {
            if (count < 1) {
            	base_y -= 10;
            } else if (count < 2) {
            	base_y -= 30;
            } else if (count < 3) {
            	base_y -= 50;
            } else if (count < 4) {
            	base_y -= 73;
            } else if (count < 5) {
            	base_y -= 75;
            } else if (count < 6) {
            	base_y -= 72;
            } else if (count < 7) {
            	base_y -= 60;
            } else if (count < 8) {
            	base_y -= 40;
            } else if (count < 9) {
            	base_y -= 20;
            }
        } else {
            // After the arc, the crystal's box is trimmed 5 px on the left and tested against the
            // hero's box narrowed 10 px on each side.
            int fx1 = crystal_x[j] + base_x - getItemFrames[item_type][pointImage_idx].getWidth() / 2 + 5;
            int fy1 = crystal_y[j] + game.baseY2 - getItemFrames[item_type][pointImage_idx].getHeight() / 2;
            int fx2 = fx1 + getItemFrames[item_type][pointImage_idx].getWidth() - 5;
            int fy2 = fy1 + getItemFrames[item_type][pointImage_idx].getHeight();
            for (int i = 0; i < 1; i++) {
                if (DataUtil.rectsOverlap(fx1, fy1, fx2, fy2, game.getPartCoord(0, i) + 10, game.getPartCoord(1, i), game.getPartCoord(2, i) - 10, game.getPartCoord(3, i))) {

                    // A pickup frees the slot, counts the crystal and raises hitFlag, which
                    // drawTimeBonus clears.
                    crystal_flag[j] = 0;
                    collectCount++;
                    hitFlag = true;
                }
            }
        }
        // The counter still advances and the crystal is still drawn on the frame it is picked up.
        crystal_vx[j]++;
        
        game.drawImageAligned(g, getItemFrames[item_type][pointImage_idx], crystal_x[j] + base_x, base_y+game.baseY2, 4, 4);
    }

    /**
     * Draw a dropped item and check whether it hits or is picked up.
     *
     * @param g graphics
     * @param j sprite index
     * @param tick animation frame
     */
    public void drawHitTarget(Graphics g,int j,int tick) {
        // Arc offsets by tick: 0 gives -10, 1 gives -30, 2 gives -50, 3 gives -53, 4 gives -55, 5
        // gives -52, 6 gives -40, 7 gives -20, and 8 and later give -10 again.
        int itemPos_y = -10;
        if (tick == 0) {
        	itemPos_y = -10;
        } else if (tick < 1) {
        	itemPos_y = -20;
        } else if (tick < 2) {
        	itemPos_y = -30;
        } else if (tick < 3) {
        	itemPos_y = -50;
        } else if (tick < 4) {
        	itemPos_y = -53;
        } else if (tick < 5) {
        	itemPos_y = -55;
        } else if (tick < 6) {
        	itemPos_y = -52;
        } else if (tick < 7) {
        	itemPos_y = -40;
        } else if (tick < 8) {
        	itemPos_y = -20;
        }
        int pointImage_idx = 0;
        // Pickup items
        if (game.sprites[j].dropType >= 6) {
            // Only dropType 6 animates, using the four-frame cycle of drawSlotEffect; the other
            // pickup types show frame 0.
            if (game.sprites[j].dropType == 6) {
                if (tick % 10 <= 2) {
                	pointImage_idx = 0;
                } else if (tick % 10 <= 4) {
                	pointImage_idx = 1;
                } else if (tick % 10 <= 7) {
                	pointImage_idx = 2;
                } else if (tick % 10 <= 9) {
                	pointImage_idx = 3;
                }
            }
            // dropType values 6 to 9 map to item frame sets 3 to 6.
            int item_type = game.sprites[j].dropType - 3;

            // Pickup is possible only after the arc ends at tick 8, and only by the hero, using
            // the same trimmed boxes as drawSlotEffect.
            if (tick > 8) {
	            int fx1 = game.sprites[j].screenX - getItemFrames[item_type][pointImage_idx].getWidth() / 2 + 5;
	            int fy1 = game.sprites[j].screenY - 10 - getItemFrames[item_type][pointImage_idx].getHeight() / 2;
	            int fx2 = fx1 + getItemFrames[item_type][pointImage_idx].getWidth() - 5;
	            int fy2 = fy1 + getItemFrames[item_type][pointImage_idx].getHeight();
	            for (int k = 0; k < 1; k++) {
	                if (DataUtil.rectsOverlap(fx1, fy1, fx2, fy2, game.getPartCoord(0, k) + 10, game.getPartCoord(1, k), game.getPartCoord(2, k) - 10, game.getPartCoord(3, k))) {
	
	                    // actorFlags 3 marks the drop as taken; each type then applies its effect.
	                    game.actorFlags[j] = 3;
	                    if (item_type == 3) {
	                    	collectCount++;
	                    	hitFlag = true;
	                    } else if (item_type == 4) {
	                        // maxHealth serves as the HP cap here; HUD update only when not
	                        // clamped. Item 4 heals 200, item 6 heals 400.
	                        game.sprites[0].health += 200;
	                        if (game.sprites[0].health > game.sprites[0].maxHealth) {
	                            game.sprites[0].health = game.sprites[0].maxHealth;
	                        } else {
	                            game.hud.hpBarHighlight= true;
	                        }
	                        itemPicked=true;
	                    } else if (item_type == 5) {
	                        // Type 5 adds 30 charge and sets is_full_combo, which drawTimeBonus
	                        // clears.
	                        game.chargeLeft += 30;
	                        if (game.chargeLeft > game.maxCharge) {
	                            game.chargeLeft = game.maxCharge;
	                        } else
	                        {
	                        	game.hud.energyBarHighlight = true;
	                        }
	                        is_full_combo = true;
	                    } else if (item_type == 6) {
	                        game.sprites[0].health += 400;
	                        if (game.sprites[0].health > game.sprites[0].maxHealth) {
	                            game.sprites[0].health = game.sprites[0].maxHealth;
	                        } else {
	                            game.hud.hpBarHighlight= true;
	                        }
	                        itemPicked=true;
	                    }
	                }
	            }
            }
            game.drawImageAligned(g, getItemFrames[item_type][pointImage_idx], game.sprites[j].screenX, game.sprites[j].screenY+itemPos_y, 4, 4);
            // The return keeps pickup items out of the drop-type handling below.
            return;
        }
        if (game.sprites[j].dropType == 0) {
            // Type 0 alternates frames 0 and 1 for ten ticks, then shows 2, 3 and 4; at tick 16 it
            // tests for overlap with sprites once and is then flagged 3.
            if (tick < 10)
            	pointImage_idx = tick % 2;
            else if (tick < 13) {
            	pointImage_idx = 2;
            } else if (tick < 14) {
            	pointImage_idx = 2;
            } else if (tick < 15) {
            	pointImage_idx = 3;
            } else if (tick < 16) {
            	pointImage_idx = 3;
            } else if (tick < 17) {
            	pointImage_idx = 4;

                if (tick == 16) {
                    int fx1 = game.sprites[j].screenX - getItemFrames[game.sprites[j].dropType][pointImage_idx].getWidth() / 2;
                    int fy1 = game.sprites[j].screenY - 10 - getItemFrames[game.sprites[j].dropType][pointImage_idx].getHeight() / 2;
                    int fx2 = fx1 + getItemFrames[game.sprites[j].dropType][pointImage_idx].getWidth();
                    int fy2 = fy1 + getItemFrames[game.sprites[j].dropType][pointImage_idx].getHeight();
                    for (int i = 0; i < game.sprites.length; i++) {
                        // Skipped are inactive sprites, moveId 8 and above, the hero outside mode
                        // 0, any sprite while the global delayTimer is nonzero, and any sprite
                        // while the hero is in states 26 to 29.
                        if (game.isInactive(i))
                            continue;
                        if (game.sprites[i].moveId >= 8)
                            continue;
                        if (i == 0 && game.mode != 0)
                            continue;
                        if (game.delayTimer != 0)
                            continue;
                        if (game.sprites[0].actionState >= 26 && game.sprites[0].actionState <= 29)
                            continue;
                        if (DataUtil.rectsOverlap(fx1, fy1, fx2, fy2, game.getPartCoord(0, i), game.getPartCoord(1, i), game.getPartCoord(2, i), game.getPartCoord(3, i))) {
                            // The hero is hit through attackUnit(j, 2) with this drop as attacker;
                            // other sprites perform action 2.
                            if (i == 0) {
                                game.attackUnit(j, 2);
                            } else {
                            	game.performAction(i, 2, false);
                            }
                        }
                    }
                    game.actorFlags[j] = 3;
                }
            }
            // Type 0 stays 10 px up at all times and does not follow the arc.
            itemPos_y = -10;
        }
        else if (game.sprites[j].dropType == 1 || game.sprites[j].dropType == 2) {
            switch (game.sprites[j].dropType) {
                // Type 1 cycles three frames and type 2 cycles two.
                case 1:
                	pointImage_idx = tick % 3;
                    break;
                case 2:
                default:
                	pointImage_idx = tick % 2;
                    break;
            }

            if (tick > 8) {
	            int fx1 = game.sprites[j].screenX - getItemFrames[game.sprites[j].dropType][pointImage_idx].getWidth() / 2 + 5;
	            int fy1 = game.sprites[j].screenY - 10 - getItemFrames[game.sprites[j].dropType][pointImage_idx].getHeight() / 2;
	            int fx2 = fx1 + getItemFrames[game.sprites[j].dropType][pointImage_idx].getWidth() - 5;
	            int fy2 = fy1 + getItemFrames[game.sprites[j].dropType][pointImage_idx].getHeight();
	            for (int i = 0; i < 1; i++) {
	                if (DataUtil.rectsOverlap(fx1, fy1, fx2, fy2, game.getPartCoord(0, i) + 10, game.getPartCoord(1, i), game.getPartCoord(2, i) - 10, game.getPartCoord(3, i))) {
	                    // pendingHit acts as a lock: only one pickup is taken until it is reset to
	                    // 0. dropType 1 sets 4 and dropType 2 sets 5.
	                    if (i == 0 && pendingHit == 0) {
	                        game.actorFlags[j] = 3;
	                        pendingHit = 5;
	                        if (game.sprites[j].dropType == 1) {
	                        	pendingHit = 4;
	                        }
	                    }
	                }
	            }
            }
        }
        game.drawImageAligned(g, getItemFrames[game.sprites[j].dropType][pointImage_idx], game.sprites[j].screenX, game.sprites[j].screenY+itemPos_y, 4, 4);
    }

    /** Draw the thrown ball and check whether it hits the player */
    public void drawBall(Graphics g) {
        // Any state other than 1 draws and moves nothing.
        if (ballState != 1) {
            return;
        }
        int draw_x;
        int frame_no;
        if (ballDir == 1) {
            // The ball is drawn 35 px ahead of ballX in its direction of travel, 23 px above
            // ballY.
            draw_x = ballX + 35;
            frame_no = 0;
        } else {
            draw_x = ballX - 35;
            frame_no = 1;
        }
        int draw_y = ballY - 15 - 8;
        game.drawImageAligned(g, ballFrames[frame_no], draw_x, draw_y, 4, 4);
        // A 5 by 5 px hit box starts 3 px below the top of the drawn ball and is tested before the
        // ball moves.
        int fx1 = draw_x;
        int fy1 = draw_y + 3;
        int fx2 = fx1 + 5;
        int fy2 = fy1 + 5;
        if (game.mode == 0) {
            for (int i = 0; i < 1; i++) {
                // Only the hero, slot 0, is tested, and only in mode 0: states 26 to 29 and
                // delayTimer 21 and 24 avoid the hit, and delayTimer must be at most 0 or one of
                // 19, 22 and 23.
                if ((game.sprites[i].actionState < 26 || game.sprites[i].actionState > 29)
                        && (i != 0 || game.delayTimer != 21 && game.delayTimer != 24)
                        && DataUtil.rectsOverlap(fx1, fy1, fx2, fy2, game.getPartCoord(0, i), game.getPartCoord(1, i), game.getPartCoord(2, i), game.getPartCoord(3, i))
                        && (game.delayTimer <= 0 || game.delayTimer == 19 || game.delayTimer == 23 || game.delayTimer == 22)) {
                    // Damage is dealt through attackUnit with sprite 1 as attacker, and the ball
                    // stops at once.
                    game.attackUnit(1, 2);
                    ballState = 2;
                }
            }
        }
        // The ball moves along ballDir; it disappears 30 px past the screen edge on that side.
        if (ballDir == 1) {
            ballX += 10;
        } else {
            ballX -= 10;
        }
        if (ballDir == 1) {
            if (ballX > game.screenWidth + 30) {
                ballState = 2;
            }
        } else if (ballX < -30) {
            ballState = 2;
        }
    }

    /** Draw a flying missile and resolve its hits against actors and walls */
    public void drawMissile(Graphics g, int j) {
        int draw_x;
        int draw_y;
        int frame;
        // dropType 1 and 3 fly left and the others right, 10 px per frame from the launch point.
        if (game.sprites[j].dropType != 1 && game.sprites[j].dropType != 3) {
            // The missile's x is its anchor plus 10 px per tick of timeout, plus 10, in its
            // direction; it is drawn 15 px above anchorY.
            draw_x = game.sprites[j].anchorX + game.sprites[j].timeout * 10 + 10;
            draw_y = game.sprites[j].anchorY - 15;
            frame = game.sprites[j].timeout;
        } else {
            draw_x = game.sprites[j].anchorX - game.sprites[j].timeout * 10 - 10;
            draw_y = game.sprites[j].anchorY - 15;
            frame = game.sprites[j].timeout;
        }
        // dropTypes up to 2 use frame row 0 and higher dropTypes use row 1; the frame alternates
        // with timeout.
        if (game.sprites[j].dropType <= 2) {
            game.drawImageAligned(g, missFrames[0][frame % 2], draw_x, draw_y, 4, 4);
        } else {
            game.drawImageAligned(g, missFrames[1][frame % 2], draw_x, draw_y, 4, 4);
        }
        // timeout advances before the hit and wall tests, so the wall test below looks one step
        // ahead of the drawn position.
        game.sprites[j].timeout++;
        // A 2 by 2 px hit box starts 5 px below the top of the drawn missile.
        int fx1 = draw_x;
        int fy1 = draw_y + 5;
        int fx2 = fx1 + 2;
        int fy2 = fy1 + 2;
        if (game.mode == 0) {
            for (int i = 0; i < game.sprites.length; i++) {
                // Any sprite slot can be hit if its flag is 0, its moveId is outside 1 to 5, and
                // it is not in states 26 to 29; the hero also avoids delayTimer 21 and 24.
                if (game.actorFlags[i] == 0 && (game.sprites[i].moveId < 1 || game.sprites[i].moveId > 5)
                        && (game.sprites[i].actionState < 26 || game.sprites[i].actionState > 29)
                        && (i != 0 || game.delayTimer != 21 && game.delayTimer != 24)
                        && DataUtil.rectsOverlap(fx1, fy1, fx2, fy2, game.getPartCoord(0, i), game.getPartCoord(1, i), game.getPartCoord(2, i), game.getPartCoord(3, i))) {
                    // Hitting a moveId 8 or higher sprite sets that sprite's hitCount to 3 and
                    // targetIndex to 3, which drawHitEffect runs to 5; dir records the missile's
                    // facing for the effect offset.
                    if (game.sprites[i].moveId >= 8) {
                        game.sprites[i].targetIndex = 3;
                        game.sprites[i].hitCount = 3;
                        dir = game.sprites[j].facing;
                        game.sprites[j].timeout = 0;
                        game.sprites[j].dropType = 0;
                    } else if (game.sprites[0].actionState != 16 && game.sprites[0].actionState != 17
                            && game.sprites[0].actionState != 18 && game.sprites[0].actionState != 19
                            && game.sprites[0].actionState != 26 && game.sprites[0].actionState != 27
                            && (game.delayTimer <= 0 || game.delayTimer == 19 || game.delayTimer == 23 || game.delayTimer == 22)) {
                        // For this dropType and character combination the player only plays a guard
                        // action, which happens when delayTimer is 0; otherwise the player takes
                        // the hit.
                        if (game.sprites[j].dropType != 1 && game.sprites[j].dropType != 2
                                && game.sprites[0].characterType != 6 && game.sprites[0].characterType != 7) {
                            if (game.delayTimer == 0) {
                                game.sprites[0].chooseAction(46, 47);
                            }
                        } else {
                            if (game.delayTimer == 19) {
                                // With delayTimer 19, the hero's frames are restored before the
                                // hit is applied.
                                game.sprites[0].restoreFrames(0, 2);
                            }
                            game.attackUnit(j, 2);
                            game.setActorState(0, 3);
                        }
                        // Setting dropType and timeout to 0 removes the missile.
                        game.sprites[j].timeout = 0;
                        game.sprites[j].dropType = 0;
                    }
                }
            }
            // Stop the missile when its tip reaches a wall tile.
            int tip_x = game.sprites[j].relX + game.sprites[j].timeout * 10 * game.sprites[j].facing;
            // The wall lookup runs only while the tip is inside the map width, which keeps the
            // column index in range.
            if (tip_x < game.mapWidth * 20 && tip_x > 0) {
                int col = game.toCol(tip_x);
                int row = game.toRow(game.sprites[j].relY - 20);
                int tile = game.mapHeights[row][col];
                // Before stopping, the missile stores its draw position in anchorX and sets
                // grounded, so drawHitEffect draws the impact there.
                if (tile == 4 || tile == 5) {
                    game.sprites[j].targetIndex = 3;
                    game.sprites[j].hitCount = 3;
                    dir = game.sprites[j].facing;
                    game.sprites[j].timeout = 0;
                    game.sprites[j].dropType = 0;
                    game.sprites[j].anchorX = draw_x;
                    game.sprites[j].grounded = true;
                }
            }
        }
        // Left-flying missiles end 20 px past the left edge; dropType 2 and 4 end 20 px past the
        // right edge.
        if (game.sprites[j].dropType != 1 && game.sprites[j].dropType != 3 || draw_x >= -20) {
            if ((game.sprites[j].dropType == 4 || game.sprites[j].dropType == 2) && draw_x > game.screenWidth + 20) {
                game.sprites[j].timeout = 0;
                game.sprites[j].dropType = 0;
            }
        } else {
            game.sprites[j].timeout = 0;
            game.sprites[j].dropType = 0;
        }
    }

    public void onTick(Graphics g) {

    }

    /**
     * Draw the pickup popup above the player and the time bonus text.
     *
     * @param g graphics
     * @param norimono popup frames
     */
    public void drawTimeBonus(Graphics g, Image[] norimono){
        // Step 0 records the popup anchor 42 px above the hero and draws nothing.
        if (shotStep == 0) {
        	shotX = game.sprites[0].screenX;
        	shotY = game.sprites[0].screenY - 42;
        }
       /* When appearing, up / down */
        else if (shotStep <= 1) {
        	// Steps 1 to 7 draw the popup with a small bob of 0, 2 and then 1 px up; steps 8 to 10
        	// draw nothing.
        	game.drawImageAligned(g, norimono[0], shotX, shotY, 1, 4);
        } else if (shotStep <= 3) {
        	game.drawImageAligned(g, norimono[0], shotX, shotY - 2, 1, 4);
        } else if (shotStep <= 7)
        	game.drawImageAligned(g, norimono[0], shotX, shotY - 1, 1, 4);

        if (showBonus) {
            if (shotStep != 0) {
                if (shotStep <= 1) {
                	game.drawImageAligned(g, timeBonusFrames[0], game.centerX, game.centerY-30, 1, 4);
                	game.drawImageAligned(g, timeBonusFrames[3], game.centerX, game.centerY-30+20, 1, 4);
                } else if (shotStep <= 3) {
                	game.drawImageAligned(g, timeBonusFrames[1], game.centerX, (game.centerY-30) - 2, 1, 4);
                	game.drawImageAligned(g, timeBonusFrames[4], game.centerX, (game.centerY-30) - 2 + 20, 1, 4);
                } else if (shotStep <= 7) {
                	game.drawImageAligned(g, timeBonusFrames[2], game.centerX, (game.centerY-30) - 1, 1, 4);
                	game.drawImageAligned(g, timeBonusFrames[5], game.centerX, (game.centerY-30) - 1 + 20, 1, 4);
                }
            }
        }
        // Step 10 ends the cycle, eleven calls in all, and clears the pickup flags so that the
        // next pickup starts a new popup.
        if(shotStep>=10){
        	is_full_combo = false;
        	itemPicked=false;
        	hitFlag=false;
        	showBonus=false;
        	shotStep=0;
        }else{
        	shotStep++;
        }
    }
}
