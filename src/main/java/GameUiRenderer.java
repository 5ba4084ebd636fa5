/*
 * Draws the game's HUD, the stage-start cut-in, the game-over screen and the end-of-stage score
 * tally for one GameCanvas. It also loads and releases the image arrays each screen needs from
 * paths under canvas.basePath. loadHudImages paints the static top strip once into an off-screen
 * buffer through drawHudLayers; drawMainHud then copies that buffer every frame, redraws the
 * bottom layer directly and adds the gauges, timer and pop-ups. The animated screens run on
 * per-call counters: frameCounter for game over, canvas.gameState.cutinStep for the start and
 * result screens, and resultStep for the tally. Nearly all state is read from or written back to
 * the canvas: stage, the two-part countdown bossHp/bossMaxHp, combo and the setState transitions.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUiRenderer implements Constants{

	/**
	 * Owning canvas. Every method reads screen size, stage, sprites and game state from it and
	 * writes state changes back to it.
	 */
	GameCanvas canvas = null;

	/**
	 * HUD images: slots 0 to 19 come from ui_<i>.png. On stages 30 to 32 the array has 26 slots,
	 * so slots 20 to 22 also load from ui_20.png to ui_22.png, and drawMainHud uses them as score
	 * digit fonts.
	 */
	Image[] hudImages;
	Image[] resultImages;
	Image[] missionImages;
	Image[] comboImages;
	Image[] overImages;

	/**
	 * 1x1 throw-away target. loadHudImages passes its Graphics as the screen layer, so that layer
	 * draws somewhere invisible while only the buffer layer is kept.
	 */
	Image dummyImage;
	Graphics dummyGraphics;
	/**
	 * Off-screen strip, screenWidth by bottomMargin, that holds the top HUD layer. drawMainHud
	 * copies it to the screen at y 7 every frame.
	 */
	Image bufferImage;
	Graphics bufferGraphics;


	/**
	 * Two skill slots for the result tally. An id of -1 marks an empty slot. Each unit of
	 * skillCounts adds getSkillPrice(id) to combo, and the slot's icon is resultImages[id + 13].
	 */
	int[] skillIds = new int[2];
	int[] skillCounts = new int[2];
	/**
	 * Tally phase of drawResultScreen. Phase 0 drains the timer, phases 3 to 7 drain the counters
	 * one unit per frame, and from 8 on it only counts frames, so the image in slot 20 appears
	 * once it reaches 13.
	 */
	int resultStep = 0;
	/**
	 * Width driver for the game-over animation: drawOverScreen raises it by one on each call.
	 */
	int frameCounter;

	/**
	 * One-frame flash flags. drawMainHud paints the bar white for a highlight or red for damage,
	 * then clears the flag. If both are set, the highlight wins and the damage flag stays for the
	 * next frame.
	 */
	boolean hpBarHighlight;
	boolean energyBarHighlight;
	boolean hpBarDamaged;
	boolean energyBarDamaged;

	public GameUiRenderer(GameCanvas canvas) {
		this.canvas = canvas;
	}

	//初始化
	public void loadHudImages(int stage, int dir){
		// The buffer is created only on the first call and then kept across stages until
		// releaseHudImages drops it.
		if( bufferImage == null ){
			bufferImage = Image.createImage(canvas.screenWidth, canvas.bottomMargin);

		}
		if( bufferGraphics == null ){
			bufferGraphics = bufferImage.getGraphics();
		}

		if( dummyImage == null ){
			dummyImage = Image.createImage(1, 1);
		}
		if( dummyGraphics == null ){
			dummyGraphics = dummyImage.getGraphics();
		}


		// Stages 30 to 32 need six extra slots. Slots 23 to 25 come from the stage's own files, for
		// example stage 31, slot 24 loads ui_31_1.png. Other stages use slots 0 to 19 only.
		if( stage == 30 || stage == 31 || stage == 32 ){
			hudImages = new Image[26];
		}else{
			hudImages = new Image[20];
		}

		// On a bonus stage (30 to 32), slots 0 to 22 take the else branch and slots 23 to 25 the
		// stage-specific one. On any other stage only the else branch runs.
		for( int i=0;i<hudImages.length;i++){
			if( stage >= 30 && stage <= 32 && i >= 23  ){
				if( hudImages[i] == null ){
					hudImages[i] = DataUtil.loadImage("/"+ canvas.basePath + "/ui/game/ui_" + stage + "_" + (i-23) +".png");
				}
			}else{
				if( hudImages[i] == null ){
					hudImages[i] = DataUtil.loadImage("/"+ canvas.basePath + "/ui/game/ui_" + i + ".png");
				}
			}

		}

		// Six combo frames. drawHudLayers uses frame 5 as the blank slot.
		comboImages = canvas.loadImageArray("/"+ canvas.basePath + "/efect/combo/combo_ui_", 6, comboImages);

		//裏面
		drawHudLayers(dummyGraphics, bufferGraphics, 4);

	}

	/**
	 * Drops every HUD reference so the collector can free it. drawMainHud cannot run again until
	 * loadHudImages has rebuilt the images and the buffer.
	 */
	public void releaseHudImages(){
		hudImages = null;

		comboImages = null;

		bufferImage = null;
		bufferGraphics = null;

		dummyImage = null;
		dummyGraphics = null;

		System.gc();
	}
	//*** リザルト画面　***

	//初期化
	public void loadResultImages(){
		// Loads 25 result images. drawResultScreen uses slot 1 as its digit font and slots 13 and
		// up as skill icons.
		resultImages = canvas.loadImageArray("/"+ canvas.basePath + "/ui/result/result_", 25, resultImages);
	}

	public void releaseResultImages(){
		resultImages = null;
		System.gc();
	}
	//*** ミッション画面 ***

	//初期化
	public void loadMissionImages(){

		// Loads four mission images. drawStartAnimation uses slot 0 for the mission label, slot 1
		// as the sliding banner, slot 2 as the prompt and slot 3 for the closing frames.
		missionImages = canvas.loadImageArray("/"+ canvas.basePath + "/ui/misson/misson_", 4, missionImages);
		// Clearing the field first means loadImageArray gets null rather than the previous stage's
		// frames. The six detail frames live on the canvas because drawFramedPanel draws the
		// cut-in panel from them.
		canvas.detailFrames = null;
		canvas.detailFrames = canvas.loadImageArray("/"+ canvas.basePath + "/ui/detail/detail_", 6, canvas.detailFrames);
	}

	/**
	 * Also clears canvas.detailFrames, so the start panel cannot be drawn again until
	 * loadMissionImages runs.
	 */
	public void releaseMissionImages(){
		missionImages = null;
		canvas.detailFrames = null;
	}


	//*** ゲームオーバー画面 ***
	//初期化
	public void loadOverImages(){
		// Loads the eight images that drawOverScreen lays out in a row.
		overImages = canvas.loadImageArray("/"+ canvas.basePath + "/ui/over/over_", 8, overImages);
	}

	public void releaseOverImages(){
		overImages = null;
	}

	// ゲームオーバー画面描画
	public void drawOverScreen(Graphics g){
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

		g.setColor(0x000000);
		g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);

		int startX = 0;
		int startY = 0;
		int equalSpace = 0;
		// The strip grows 24 px per call. For example, call 5 gives 120 px. It stops at
		// screenWidth - addW, which is 200 on a 240-wide screen and the full width elsewhere, and
		// only then does the menu or dialog appear.
		int w = frameCounter * 24;
		int addW = 40;
		if( canvas.screenWidth != 240 ) addW = 0;
		if( w > canvas.screenWidth - addW ){
			w = canvas.screenWidth-addW;
			// In dialog state 0, both menu lines share the left edge worked out from the first
			// label's width, so they line up.
			if( canvas.dialogState == 0 ){
		        g.setColor(0xffffff);
		        g.drawString("1.重新开始", canvas.centerX - g.getFont().stringWidth("1.重新开始") / 2, canvas.centerY- 110, Graphics.TOP | Graphics.LEFT);
		        g.drawString("2.主菜单", canvas.centerX - g.getFont().stringWidth("1.重新开始") / 2, canvas.centerY- 110 + g.getFont().getHeight() + 5, Graphics.TOP | Graphics.LEFT);
			}else if( canvas.dialogState == 1 ){
				int boxX = canvas.centerX - 100;
				int boxY = canvas.centerY - 130;
				int boxW = 200;
				int boxH = 90;

				if( canvas.screenWidth != 240 ){
					boxX = canvas.centerX - 80;
					boxY = canvas.centerY - 100;
					boxW = 160;
					boxH = 90;
				}

				// 背景
				g.setColor(0x000000);
				g.fillRect(boxX, boxY, boxW, boxH);

				// 边框
				g.setColor(0xefffeb);
				g.drawRect( boxX, boxY, boxW, boxH );

				// 边框
				g.setColor(0x100014);
				g.drawRect( boxX-1, boxY-1, boxW+2, boxH+2 );
				g.drawRect( boxX-2, boxY-2, boxW+4, boxH+4 );

				String title = "["+canvas.stage+"关]";
				if( canvas.stage>= 28 ){
					title = "[教程]";
				}else if( canvas.stage == 26 ){
					title = "[头目2]";
				}else if( canvas.stage == 27 ){
					title = "[头目1]";
				}

				g.setColor(0xffffff);
				g.drawString("要继续吗?", canvas.centerX - g.getFont().stringWidth("要继续吗?") / 2, boxY-2+5 , Graphics.TOP | Graphics.LEFT);

				String yesLabel = "是";
				String noLabel = "否";

				// 選択状態ボタン
				if( canvas.actionState == 0 ){
					g.setColor(0xff0000);
				}else{
					g.setColor(0xffffff);
				}
				// Yes sits two label widths left of centre and no sits one label width right of
				// centre, so the pair is roughly symmetric.
				g.drawString(yesLabel, canvas.centerX - g.getFont().stringWidth(yesLabel) * 2 , boxY-2+5+g.getFont().getHeight()+5 , Graphics.TOP | Graphics.LEFT);

				if( canvas.actionState == 1 ){
					g.setColor(0xff0000);
				}else{
					g.setColor(0xffffff);
				}
				g.drawString(noLabel, canvas.centerX + g.getFont().stringWidth(noLabel), boxY-2+5+g.getFont().getHeight()+5 , Graphics.TOP | Graphics.LEFT);
			}
		}

		// Centres the strip at its current width. On screens that are not 240 wide, the extra 15
		// px is added after centring, so it only extends to the right.
		startX = canvas.centerX - w/2 ;
		startY = canvas.centerY;
		equalSpace = 0;

		if( canvas.screenWidth != 240 ){
			equalSpace = 5;
			startY = canvas.centerY+20;
			w += 15;
		}

		int moveX = 0;

		// The eight images sit w/8 apart with small nudges for each index. For example, with w =
		// 200 the spacing is 25, so image 7 lands at startX + 175 - 10.
		for(int k=0;k<overImages.length;k++){
			if( k== 0){
				moveX = 5;
			}else if( k== 4){
				moveX = 3;
			}else if( k== 3){
				moveX = 2;
			}else if( k== 5){
				moveX = -2;
			}else if( k== 7){
				moveX = -10;
			}else{
				moveX = 0;
			}
			canvas.drawImageAligned(g, overImages[k], startX+w/8*k+moveX, startY , 4, Graphics.VCENTER);
		}

		g.setColor(0xffffff);
		// Two 5 px bars, 30 px above and below centre. On screens that are not 240 wide each bar
		// moves 5 px inward.
		g.fillRect(startX, startY-30+equalSpace, w, 5);
		g.fillRect(startX, startY+30-equalSpace, w, 5);

		int offsetY = 0;
		if( canvas.screenWidth == 320 ) offsetY = -30;
		// Ellipse below the strip. Screens up to 176 wide get 60x20 at centerY + 70. Others get
		// 100x40 at centerY + 90, raised 30 px on 320-wide screens.
		g.fillArc(canvas.screenWidth <= 176 ? canvas.centerX -30 : canvas.centerX -50, canvas.screenWidth <= 176 ? canvas.centerY+70 : canvas.centerY+90 + offsetY, canvas.screenWidth <= 176 ? 60 : 100, canvas.screenWidth <= 176 ? 20 : 40, 0, 360);
		frameCounter++;
	}
	//*** 戦闘開始　***
	public void drawStartAnimation(Graphics g){
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL ));

		// The step is raised before it is used, so the first call sees step 1. Steps 1 to 10 show
		// the panel, 11 to 20 slide the banner, 23 flashes and 24 to 33 hold the final image.
		canvas.gameState.cutinStep++;

		if( canvas.gameState.cutinStep <= 10  ){

			if( canvas.gameState.cutinStep == 2 ){
			}

			//表示位置設定
			int startX = canvas.screenWidth == 240 ? canvas.centerX - 90 : canvas.centerX - 80;
			int startY = canvas.screenWidth == 240 ? canvas.centerY - 80 : canvas.centerY - 80;

			// Stages 28 and up, apart from bonus stages 30 to 32, get the portrait panel with a
			// yes/no choice. All other stages get the mission panel built from the detail frames.
			if( canvas.stage >= 28 && canvas.stage != 30 && canvas.stage != 31 && canvas.stage != 32){
				this.canvas.drawFramedPanel(this.canvas.portraitImages, g, canvas.screenWidth == 240 ? canvas.centerX - 100 : canvas.centerX - 90, canvas.screenWidth == 240 ? canvas.centerY - 50 : canvas.centerY - 50, canvas.screenWidth == 240 ? 200 : 180, canvas.screenWidth == 240 ? 100 : 100, 0);
			}else{
				this.canvas.drawFramedPanel(canvas.detailFrames, g, startX-10, canvas.screenWidth == 240 ? startY : startY + 25, canvas.screenWidth == 240 ? 200 : 180, canvas.screenWidth == 240 ? 190 : 115, 0);
			}

			if( canvas.gameState.cutinStep >= 2 ){
				if( canvas.stage >=28 && canvas.stage != 30 && canvas.stage != 31 && canvas.stage != 32){
					g.setColor(0xffffff);

					this.canvas.textRenderer.drawGridText(g, this.canvas.dialogText, this.canvas.centerX - 100 + 20, this.canvas.centerY - 35, 160, 50);

					String yesLabel = "是";
					String noLabel = "否";

					// 選択状態ボタン
					if( canvas.actionState == 0 ){
						g.setColor(0xff0000);
					}else{
						g.setColor(0xffffff);
					}
					g.drawString(yesLabel, canvas.centerX-g.getFont().stringWidth(yesLabel) * 2 , this.canvas.centerY - 35 + 50, 0);

					if( canvas.actionState == 1 ){
						g.setColor(0xff0000);
					}else{
						g.setColor(0xffffff);
					}
					g.drawString(noLabel, canvas.centerX+g.getFont().stringWidth(noLabel), this.canvas.centerY - 35 + 50, 0);

				}else{

					// The stage number is drawn in yellow beside the mission label only for stages
					// below 26.
					if( canvas.stage < 26 ) canvas.drawImageAligned(g, missionImages[ 0 ], canvas.centerX+10, canvas.screenWidth == 240 ? startY + 35 : startY + 45, 0, Graphics.LEFT);
					else canvas.drawImageAligned(g, missionImages[ 0 ], canvas.centerX, canvas.screenWidth == 240 ? startY + 35 : startY + 45, 0, Graphics.LEFT);

					if( canvas.stage < 26 ) {
						canvas.textRenderer.drawText(g, ""+ canvas.stage, canvas.centerX-65,  canvas.screenWidth == 240 ? startY + 41 : startY + 51, 4, 4, 0xffff00);
					}
				}

			}


			if( canvas.gameState.cutinStep >= 4 ){

				// For stages below 26, dialogText is split on '^' into at most three lines. If it
				// has no '^', it is laid out as a grid instead. A line after the first is shown
				// only if a '^' follows it. For example, "AB^CD^EF^" gives AB, CD, EF, while
				// "AB^CD" shows only AB.
				if( canvas.stage < 26){
					if( canvas.stage >= 1 && canvas.stage <= 3 ){
						g.setColor(0xffffff);
						String strs1 = canvas.dialogText;
						String strs2 = "";
						String strs3 = "";

						int int1 = canvas.dialogText.indexOf("^");

						if( int1 > canvas.dialogText.lastIndexOf('^') || int1 == -1 ) {//没有分隔符时整体绘制
							this.canvas.textRenderer.drawGridText(g, canvas.dialogText, canvas.centerX-100+20 , this.canvas.centerY - 33 + 5, 200-40, 50+40+15);
						}
						else{
							strs1 = canvas.dialogText.substring(0, int1);
							String temp2 = canvas.dialogText.substring(canvas.dialogText.indexOf("^")+1);

							int int2 = temp2.indexOf("^");
							if( int2 <= temp2.lastIndexOf('^') && int2 != -1 ) {

								strs2 = temp2.substring(0, int2);
								String temp3 = temp2.substring( temp2.indexOf("^")+1);

								///提示可能只有3行******/////
								int int3 = temp3.indexOf("^");
								if( int3 <= temp3.lastIndexOf('^') && int3 != -1 ) {
									strs3 = temp3.substring(0, int3);
								}

							}

							String[] strs = new String[3];
							strs[0] = strs1;
							strs[1] = strs2;
							strs[2] = strs3;

							for(int i1=0;i1<strs.length;i1++)
							{
								g.drawString(strs[i1], canvas.centerX-100+20  , this.canvas.centerY - 33 + i1*g.getFont().getHeight() + 5, 0);
							}

						}
					}else{
						g.setColor(0xffffff);
						String strs1 = canvas.dialogText;
						String strs2 = "";
						String strs3 = "";

						int int1 = canvas.dialogText.indexOf("^");

						if( int1 > canvas.dialogText.lastIndexOf('^') || int1 == -1 ) {//没有分隔符时整体绘制
							this.canvas.textRenderer.drawGridText(g, canvas.dialogText, canvas.centerX-100+20 , this.canvas.centerY - 33 + 8 + 5, 200-40, 50+40+15);

						}
						else{
							strs1 = canvas.dialogText.substring(0, int1);
							String temp2 = canvas.dialogText.substring(canvas.dialogText.indexOf("^")+1);

							int int2 = temp2.indexOf("^");
							if( int2 <= temp2.lastIndexOf('^') && int2 != -1 ) {

								strs2 = temp2.substring(0, int2);
								String temp3 = temp2.substring( temp2.indexOf("^")+1);

								///提示可能只有3行******/////
								int int3 = temp3.indexOf("^");
								if( int3 <= temp3.lastIndexOf('^') && int3 != -1 ) {
									strs3 = temp3.substring(0, int3);
								}

							}

							String[] strs = new String[3];
							strs[0] = strs1;
							strs[1] = strs2;
							strs[2] = strs3;

							for(int i1=0;i1<strs.length;i1++)
							{
								g.drawString(strs[i1], canvas.centerX-100+20  , this.canvas.centerY - 33 + 8 + i1*g.getFont().getHeight() + 5, 0);
							}

						}
					}
				}else if( canvas.stage != 30 && canvas.stage != 31 && canvas.stage != 32 ){

					// Stages 26 and 27 show a fixed objective line. Each bonus stage in the switch
					// below shows its own line.
					if( canvas.stage == 26 || canvas.stage == 27 ){
						String title = "规定时间内清除打手";

						g.setColor(0xffffff);
						g.drawString(title, canvas.centerX-g.getFont().stringWidth(title)/2 , canvas.centerY- g.getFont().getHeight()/2, Graphics.TOP | Graphics.LEFT);
					}
				}else{
					switch( canvas.stage ){
						case 30:{
							String title2 = "规定时间内清除打手";
							g.setColor(0xffffff);
							g.drawString(title2, canvas.centerX-g.getFont().stringWidth(title2)/2 , canvas.centerY- g.getFont().getHeight()/2, Graphics.TOP | Graphics.LEFT);

							break;
						}
						case 31:{
							String title2 = "规定时间内清除陷阱";
							g.setColor(0xffffff);
							g.drawString(title2, canvas.centerX-g.getFont().stringWidth(title2)/2 , canvas.centerY- g.getFont().getHeight()/2, Graphics.TOP | Graphics.LEFT);
							break;
						}
						case 32:{
							String title2 = "规定时间内拯救美女";
							g.setColor(0xffffff);
							g.drawString(title2, canvas.centerX-g.getFont().stringWidth(title2)/2 , canvas.centerY- g.getFont().getHeight()/2, Graphics.TOP | Graphics.LEFT);
							break;
						}
					}
				}
			}

			// From step 9 on, story and bonus stages show the prompt image.
			if( canvas.gameState.cutinStep >= 9 ){
				if( canvas.stage < 28 || canvas.stage == 30 || canvas.stage == 31 || canvas.stage == 32 ){
					canvas.drawImageAligned(g, missionImages[ 2 ], canvas.centerX, canvas.screenWidth == 240 ? startY + 160 : startY + 115, 0, Graphics.LEFT);
				}
			}


			// Step 10 drops back to 9, so each call moves 9 to 10 and back. The panel stays up
			// until other code pushes cutinStep past 10.
			if( canvas.gameState.cutinStep == 10 ){
				canvas.gameState.cutinStep = 9;
			}

		}else if( canvas.gameState.cutinStep <= 12  ){
			canvas.drawImageAligned(g, missionImages[ 1 ], canvas.screenWidth, canvas.centerY, 4, Graphics.LEFT);

			if( canvas.gameState.cutinStep == 12 ){
			}

		}else if( canvas.gameState.cutinStep <= 14  ){
			canvas.drawImageAligned(g, missionImages[ 1 ], canvas.screenWidth/4*3, canvas.centerY, 4, Graphics.LEFT);

		}else if( canvas.gameState.cutinStep <= 16  ){
			canvas.drawImageAligned(g, missionImages[ 1 ], canvas.centerX, canvas.centerY, 4, Graphics.LEFT);

		}else if( canvas.gameState.cutinStep <= 18  ){
			canvas.drawImageAligned(g, missionImages[ 1 ], canvas.screenWidth/4*1, canvas.centerY, 4, Graphics.LEFT);
		}else if( canvas.gameState.cutinStep <= 20  ){
			canvas.drawImageAligned(g, missionImages[ 1 ], 0, canvas.centerY, 4, Graphics.LEFT);

		}else if( canvas.gameState.cutinStep > 22  ){

			if( canvas.gameState.cutinStep == 23 ){
				g.setColor(0xffffff);
				g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
			}else if( canvas.gameState.cutinStep <= 25  ){
				canvas.drawImageAligned(g, missionImages[ 3 ], canvas.centerX, canvas.centerY, 4, Graphics.LEFT);

				if( canvas.gameState.cutinStep == 25 ){
				}
			}else if( canvas.gameState.cutinStep <= 28  ){
				canvas.drawImageAligned(g, missionImages[ 3 ], canvas.centerX, canvas.centerY, 4, Graphics.LEFT);
			}else if( canvas.gameState.cutinStep <= 31  ){
				canvas.drawImageAligned(g, missionImages[ 3 ], canvas.centerX, canvas.centerY, 4, Graphics.LEFT);
			}else if( canvas.gameState.cutinStep <= 33  ){
				canvas.drawImageAligned(g, missionImages[ 3 ], canvas.centerX, canvas.centerY, 4, Graphics.LEFT);
			}else{

				// Stages below 28 no longer need the mission images once the cut-in ends. The
				// tutorial stages keep theirs.
				if( canvas.stage < 28 ) this.releaseMissionImages();



				// Tutorial stages move on only when hintState is 1. Stage 29 records the player
				// position in baseX/baseY, and advanceStage later walks the player back to it.
				if( canvas.stage == 28 ){
					if( canvas.hintState ==1 ){
						canvas.textId = 15;
						canvas.releaseBuffers();
						canvas.setTheme(0);
						canvas.setState(11);
					}
				}else if( canvas.stage == 29 ){
					if( canvas.hintState ==1 ){
						canvas.textId = 24;
						canvas.setState(13);
						canvas.baseX = canvas.sprites[0].relX;
						canvas.baseY = canvas.sprites[0].relY;
					}
				}else{
					// On ordinary stages the game goes to state 6 and the stage assets are
					// unloaded.
					canvas.setState(6);
					canvas.unloadStageAssets(11);
				}
			}
		}
	}



	/**
	 * 描画小队HUD
	 */
	public void drawHudLayers(Graphics gScreen, Graphics gBuffer, int index){

		// The index selects the layers: 1 is the bottom band on gScreen, 0 is the top strip on
		// gBuffer and 4 is both.
		int extraWidth = 0;

		// 320-wide screens widen every gauge frame by 90 px.
		if( canvas.screenWidth == 320 )extraWidth = 90;

		if( index == 1 || index==4 ){

			int locY = canvas.screenHeight ;

			//サブウインドウ枠
			gScreen.setColor( 0x000000 );
			// Clears the bottom band, which is bottomY high, before redrawing it.
			gScreen.fillRect(0, canvas.screenHeight-canvas.bottomY, canvas.screenWidth, canvas.bottomY );

    		gScreen.setColor(0xffffff);
		    gScreen.drawRect( 2, locY-27, 23, 23 );

		    canvas.drawImageClipped(gScreen, hudImages[ 2 ], hudImages[2].getWidth()/4 + 8, locY-32, hudImages[2].getWidth(), hudImages[2].getHeight(), 0, 0, 0,  Graphics.VCENTER);
		    // The portrait depends on characterType: type 0 uses slot 3, type 6 uses slot 4 and
		    // any other type uses slot 5. All three use slot 3's height.
		    if( canvas.sprites[0].characterType == 0 ){
		    	canvas.drawImageClipped(gScreen, hudImages[3], 31+hudImages[2].getWidth()+3, locY-32, hudImages[3].getWidth(), hudImages[3].getHeight(), 0, 0, 0,  Graphics.VCENTER);
		    }else{
		    	if( canvas.sprites[0].characterType == 6 ){

			    	canvas.drawImageClipped(gScreen, hudImages[4], 31+hudImages[2].getWidth()+3, locY-32, hudImages[4].getWidth(), hudImages[3].getHeight(), 0, 0, 0,  Graphics.VCENTER);
		    	}else{
		    		canvas.drawImageClipped(gScreen, hudImages[5], 31+hudImages[2].getWidth()+3, locY-32, hudImages[5].getWidth(), hudImages[3].getHeight(), 0, 0, 0,  Graphics.VCENTER);
		    	}
		    }

		    gScreen.setColor(0x000000);
		    // 320-wide screens widen every gauge frame by extraWidth (90 px).
		    gScreen.fillRect( 31, locY-16, canvas.screenWidth <= 176 ? 135 : 196 +extraWidth, 10 );

		    //HPゲージ枠
		    gScreen.setColor( 156, 138, 134 );//0x9c8a86
		    gScreen.drawRect( 31, locY-16, canvas.screenWidth <= 176 ? 134 : 195 +extraWidth, 9  );
		    gScreen.setColor( 197, 188, 193 );//0xc5bcc1
		    gScreen.drawRect( 32, locY-16+1, canvas.screenWidth <= 176 ? 132 : 193 +extraWidth, 7  );

		    // Item icon plus the difficulty value drawn in the slot-10 digit font.
		    canvas.drawImageAligned(gScreen, hudImages[ 9 ], canvas.screenWidth-30, locY-18, 1, Graphics.LEFT);//アイテム
		    canvas.drawNumber(gScreen, hudImages[ 10 ], canvas.difficulty,canvas.screenWidth-20 , locY-12-18,  13, 12, 8, 0, 13);
		}

		if( index == 0 || index==4 ){
		    gBuffer.setColor(0x000000);
		    // Clears the whole strip so earlier combo frames do not show through.
		    gBuffer.fillRect( 0, 0, canvas.screenWidth, canvas.bottomMargin );


		    canvas.drawImageClipped(gBuffer, hudImages[ 1 ], 10, 13, hudImages[1].getWidth(), hudImages[1].getHeight(), 0, 0, 0,  Graphics.VCENTER);
		    gBuffer.setColor(0x000000);
		    gBuffer.fillRect( 10, 0, canvas.screenWidth <= 176 ? 155 : 219 +extraWidth, 10 );


		    gBuffer.setColor( 156, 138, 134 );//0x9c8a86
		    gBuffer.drawRect( 10, 0, canvas.screenWidth <= 176 ? 156 : 219 +extraWidth, 9  );
		    gBuffer.setColor( 197, 188, 193 );//0xc5bcc1
		    gBuffer.drawRect( 10+1, 1, canvas.screenWidth <= 176 ? 154 : 217+extraWidth, 7  );

		    int stripX = 10;
		    int comboY = 28;

		    // Three combo slots, 20 px apart. An entry of -1 in combo_buf shows the blank frame 5.
		    for(int i=0;i < 3;i ++){
		    	int j = 5;//空白

		    	if( canvas.gameState.combo_buf[ i] > -1 ){
		    		j = canvas.gameState.combo_buf[ i ];
		    	}

		    	canvas.drawImageClipped(gBuffer, comboImages[j], stripX+ 10 + i*20, comboY,  comboImages[j].getWidth(), comboImages[j].getHeight(), 0, 0, 4,  Graphics.LEFT);
		    }



		    // The slot-11 image appears only on stages below 28 and screens at least 200 wide. On
		    // 320-wide screens it is raised 12 px.
		    if( canvas.stage < 28 && canvas.screenWidth >= 200 ){
		    	if( canvas.screenWidth == 320 )
		    		canvas.drawImageClipped(gBuffer, hudImages[ 11 ], stripX+185, comboY+1-12 , hudImages[11].getWidth(), hudImages[11].getHeight(), 0, 0, 4,  Graphics.LEFT);
		    	else
		    		canvas.drawImageClipped(gBuffer, hudImages[ 11 ], stripX+185, comboY+1 , hudImages[11].getWidth(), hudImages[11].getHeight(), 0, 0, 4,  Graphics.LEFT);
		    }

		    // During phase 6 on stages up to 25, counts the itemIndex entries equal to 2 and shows
		    // that count beside icon 8. Narrow screens place it lower and further right.
		    if( canvas.stage <= 25 && canvas.phase == 6 ) {
		    	int n1 = 0;

		    	for(int x=0;x<canvas.gameState.itemIndex.length;x++){
		    		if( canvas.gameState.itemIndex[x] == 2 ){
		    			n1 += 1;
		    		}
		    	}


		    	if( canvas.screenWidth > 200 ){
		    		int sco = 0;
		    		if( canvas.screenWidth == 320 )sco = -50;
		    		canvas.drawImageAligned(gBuffer, hudImages[8], stripX+canvas.centerX-8-10+sco, 11, 0, Graphics.LEFT);
			    	canvas.drawNumber(gBuffer, hudImages[ 10 ], n1, stripX+canvas.centerX+3-10+sco, 11,  13, 12, 8, 0, 13);

		    	}else{
		    		canvas.drawImageAligned(gBuffer, hudImages[8], stripX+canvas.centerX-8-10+32+10, 24, 0, Graphics.LEFT);
			    	canvas.drawNumber(gBuffer, hudImages[ 10 ], n1, stripX+canvas.centerX+3-10+32+10, 24,  13, 12, 8, 0, 13);

		    	}
		    }
		}
	}

	/**
	 * HUD
	 */
	public void drawMainHud(Graphics g){

		int locY = canvas.screenHeight;

		g.setColor(0x000000);
	    // Both black bands are cleared every frame, then the cached top strip and the bottom layer
	    // are drawn over them.
	    g.fillRect( 0, 0, canvas.screenWidth, canvas.bottomMargin );
	    g.fillRect( 0, canvas.screenHeight-canvas.bottomY, canvas.screenWidth, canvas.bottomY );

	    canvas.drawImageAligned(g, bufferImage, 0, 7, 0, Graphics.VCENTER);

		drawHudLayers(g, g, 1);

		// A positive pendingHit picks the item frame to show in the bottom-left corner.
		if( canvas.gameState.pendingHit > 0 )
			canvas.drawImageAligned(g, canvas.gameState.itemFrames[canvas.gameState.pendingHit], 4, canvas.screenHeight - 5, 1,
				Graphics.VCENTER);


	    //HPゲージ
	    int barSpace = 192;
	    if( canvas.screenWidth <= 176 ) barSpace = 131;
	    else if( canvas.screenWidth == 320 ) barSpace = 282;

	    // Scales health to the gauge. For example, 50 of 100 on a 192 px gauge gives 96 px.
	    // maxHealth must not be zero.
	    int hpBarWidth = canvas.sprites[0].health*barSpace/canvas.sprites[0].maxHealth;
		if( hpBarHighlight  ){
		    g.setColor(255, 255, 255);
		    g.fillRect( 33, locY-14, hpBarWidth, 6 );

		    hpBarHighlight = false;
		}else if( hpBarDamaged  ){
		    g.setColor(255, 0, 0);
		    g.fillRect( 33, locY-14, hpBarWidth, 6 );

		    hpBarDamaged = false;
		}else{
		    g.setColor(234, 232, 14);
		    g.fillRect( 33, locY-14, hpBarWidth, 6 );
		}

	    // The energy bar is 24 px wider than the HP gauge. For example, a chargeLeft of 30 out of
	    // a maxCharge of 60 with barSpace 192 gives 108 px. maxCharge must not be zero.
	    int energyBarWidth = canvas.chargeLeft * (barSpace+24) / canvas.maxCharge;

		int offsetY = 0;

	    if( energyBarHighlight  ){
		    g.setColor(255, 255, 255);
		    g.fillRect( 12, 9+offsetY, energyBarWidth, 6 );

		    energyBarHighlight = false;
		}else if( energyBarDamaged  ){
			 g.setColor(255, 0 , 0 );
			 g.fillRect( 12, 9+offsetY, energyBarWidth, 6 );

		    energyBarDamaged = false;
		}else{
		    g.setColor(128,140,250);
		    g.fillRect( 12, 9+offsetY, energyBarWidth, 6 );
		}


		//（常時表示）  HUD 游戏过程常规显示
		if( canvas.stage < 28 || (canvas.stage >=30 && canvas.stage <=32)){
		    locY = canvas.screenHeight;
	    	if( canvas.sprites[0].characterType == 0 && canvas.sprites[0].health >1){
	    		canvas.drawImageAligned(g, hudImages[ 13 ], hudImages[13].getWidth()/2+2, locY-40, 4, Graphics.LEFT);
	    	}else{
	    		canvas.drawImageAligned(g, hudImages[ 12 ], hudImages[13].getWidth()/2+2, locY-40, 4, Graphics.LEFT);
	    	}

	    	if( canvas.sprites[0].characterType == 0 && canvas.chargeLeft > 0){
		    	canvas.drawImageAligned(g, hudImages[ 6 ], canvas.screenWidth-2-hudImages[6].getWidth()/2, locY-40, 4, Graphics.LEFT);
	    	}else{
		    	canvas.drawImageAligned(g, hudImages[ 14 ], canvas.screenWidth-2-hudImages[6].getWidth()/2, locY-40, 4, Graphics.LEFT);
	    	}
	    }

		// True for every stage except 29.
		if( canvas.stage < 29 || canvas.stage >=30 ){

			// Each frame moves bonusLevel up by one. Once it is set to 1, the next three frames
			// use fonts 22, 21 and 20 with icons 25, 24 and 23. After that only the plain font 20
			// is used.
			if( 	canvas.stage == 30 ||
					canvas.stage == 31 ||
					canvas.stage == 32
					){
				if( canvas.bonusLevel == 1  ){
					canvas.drawNumber(g, hudImages[ 22 ], canvas.currentScore, canvas.screenWidth-20-17, 35,  17, 17, 0, 0, 17);
					canvas.drawImageAligned(g, hudImages[ 25 ], canvas.screenWidth-20, 55,  0, Graphics.HCENTER | Graphics.VCENTER);
				}else if( canvas.bonusLevel == 2  ){
					canvas.drawNumber(g, hudImages[ 21 ], canvas.currentScore, canvas.screenWidth-20-17, 35,  17, 17, 0, 0, 17);
					canvas.drawImageAligned(g, hudImages[ 24 ], canvas.screenWidth-20, 55,  0, Graphics.HCENTER | Graphics.VCENTER);
				}else{
					canvas.drawNumber(g, hudImages[ 20 ], canvas.currentScore, canvas.screenWidth-20-17, 35,  17, 17, 0, 0, 17);

					if( canvas.bonusLevel == 3  ){
						canvas.drawImageAligned(g, hudImages[ 23 ], canvas.screenWidth-20, 55,  0, Graphics.HCENTER | Graphics.VCENTER);

					}
				}
				canvas.bonusLevel ++;
			}

		    // Countdown tick, only in phase 6, off stage 31, while bossHp is not negative and when
		    // Throttle.isSecondDue allows it.
		    if( canvas.phase == 6 && Throttle.isSecondDue(g, System.currentTimeMillis())  && canvas.stage != 31 && canvas.bossHp >= 0 ){

		    	// bossMaxHp is the lower part. When it falls below 0 while bossHp is positive, it
		    	// rolls over to 59 and bossHp loses one. For example, 1:00 becomes 0:59.
		    	canvas.bossMaxHp--;

		    	if( canvas.bossHp > 0 ){
					if( canvas.bossMaxHp < 0 ){
						canvas.bossMaxHp = 60-1;


						canvas.bossHp--;
					}
				}else{

					// Once bossHp is 0, the lower part stops at 0. Every later tick at 0:00
					// re-enters the end branch.
					if( canvas.bossMaxHp < 0 ){
						canvas.bossMaxHp = 0;
					}

					if( canvas.bossHp == 0 ){
						if( canvas.bossMaxHp == 0 ){

							// Of the stages that reach this point, stage 28 and stages 33 and up
							// call advanceStage. The return skips the rest of this frame's HUD.
							if( 	( canvas.stage >= 28 &&  canvas.stage !=30 && canvas.stage != 32  ) ){
								advanceStage();
								return;
							}else{
								if( canvas.mode == 0 ){
							    	if( canvas.sprites[0].characterType == 0 ){
							    		// delayTimer chooses which frame set restoreFrames resets
							    		// before the end pose is chosen.
							    		if( canvas.delayTimer == 13 ){
							    			canvas.sprites[0].restoreFrames(0, 8);
							    		}else if( canvas.delayTimer == 14 ){
							    			canvas.sprites[0].restoreFrames(0, 6);
							    		}else if( canvas.delayTimer == 20 ){
							    			canvas.sprites[0].restoreFrames(0, 1);
							    		}else{
							    			canvas.sprites[0].restoreFrames(0, 2);
							    		}
										canvas.sprites[0].chooseAction(24, 25);
							    	}else if( canvas.sprites[0].characterType == 7 ){//恶魔形态
										canvas.sprites[0].chooseAction(28, 29);
									}else{
										canvas.sprites[0].chooseAction(20, 21);
							    	}

									// Marks actor 0 and records the tick when the countdown ran
									// out.
									canvas.actorFlags[ 0] = 1;
									canvas.knockoutTick = canvas.tick2;
								}
							}

						}
					}
				}
		    }
		}



		// Draws the timer as upper part, separator, lower part. A value below 10 gets a leading
		// zero, so 5 shows as 05. The separator is the first 7x12 pixels of the digit font.
		int smallX = canvas.screenWidth -45;
		canvas.drawNumber(g, hudImages[ 10 ], canvas.bossHp, smallX - 20, 18+offsetY,  13, 12, 8, 0, 13);
		if( canvas.bossHp < 10 ){
			canvas.drawNumber(g, hudImages[ 10 ], 0, smallX - 33, 18+offsetY,  13, 12, 8, 0, 13);
		}
		canvas.drawImageClipped(g, hudImages[ 10 ], smallX -7, 18+offsetY, 7, 12, 0, 0, 0,  Graphics.VCENTER);

		// During the last 30 units of the final part (outside phase 7), the digits switch between
		// font 7 and font 10 every 4 ticks.
		if( canvas.bossHp == 0 && canvas.bossMaxHp > 0 && canvas.bossMaxHp < 31 && canvas.phase != 7 ){
			if( (canvas.tick2  ) % 8 < 4 ){
				canvas.drawNumber(g, hudImages[ 7 ], canvas.bossMaxHp, smallX+12, 17+offsetY,  13, 14, 0, 0, 13);
				if( canvas.bossMaxHp < 10 ){
					canvas.drawNumber(g, hudImages[ 7 ], 0, smallX - 1, 17+offsetY,  13, 14, 0, 0, 13);
				}
			}else{
				canvas.drawNumber(g, hudImages[ 10 ], canvas.bossMaxHp, smallX+12, 18+offsetY,  13, 12, 8, 0, 13);
				if( canvas.bossMaxHp < 10 ){
					canvas.drawNumber(g, hudImages[ 10 ], 0, smallX - 1, 18+offsetY,  13, 12, 8, 0, 13);
				}
			}
		}else{
			canvas.drawNumber(g, hudImages[ 10 ], canvas.bossMaxHp, smallX+12, 18+offsetY,  13, 12, 8, 0, 13);
			if( canvas.bossMaxHp < 10 ){
				canvas.drawNumber(g, hudImages[ 10 ], 0, smallX - 1, 18+offsetY,  13, 12, 8, 0, 13);
			}
		}

		// Stage 29 shows a row of fightSteps values for entry textId - 24. Entries marked done
		// bounce in font 7, and the others show in font 10.
		if( canvas.stage == 29 ){

			if( canvas.textId >= 24 ){

				int[] yifuleG = {3, 6, 10, 13, 16, 19};
				int[] zhanpiG = {3, 6};

				int m = 0;
				if( canvas.textId - 24 < canvas.fightSteps.length ) m = canvas.fightSteps[ canvas.textId - 24].length;
				int k = 0;

				int val1 = m*20/2;


				// For textId 34 and 35, yifuleG and zhanpiG hold cumulative end indices, so only
				// the group for rewardStage is shown. For example, textId 34 with rewardStage 2
				// gives k = 6 and m = 10: four entries, val1 = 40, drawn from centerX - 40 at 30
				// px spacing.
				if( canvas.textId == 34 ){
					m = yifuleG[canvas.gameState.rewardStage];
					if( canvas.gameState.rewardStage > 0 ) k = yifuleG[canvas.gameState.rewardStage-1];
					val1 = (m-k)*20/2;
				}else if( canvas.textId == 35 ){
					m = zhanpiG[canvas.gameState.rewardStage];
					if( canvas.gameState.rewardStage > 0 ) k = zhanpiG[canvas.gameState.rewardStage-1];
					val1 = (m-k)*20/2;
				}

				// Baseline of the row: centerY + 90 by default, +50 on narrow screens and +70 on
				// 320-wide screens.
				int step2 = canvas.centerY + 90;
				if( canvas.screenWidth <= 176 ) step2 = canvas.centerY + 50;
				else if( canvas.screenWidth == 320 ) step2 = canvas.centerY + 70;

				for(int t=k;t<m;t++){
					int index = 0;

					if( canvas.fightStepsDone[t] ){
						index = 3;
					}

					int val = 0;
					if( canvas.textId - 24 < canvas.fightSteps.length &&
						t < canvas.fightSteps[ canvas.textId - 24].length
					) val = canvas.fightSteps[ canvas.textId - 24][t];

					if( hudImages!=null ){
						if(  index == 3 ){
							// fightHits[t] moves through the offsets -3, -1, 1, 5, -2 and stops at
							// index 5, so each done entry bounces once and then rests at 0.
							int[] bounceOffsets = {-3,-1,1,5,-2,0};

							canvas.drawNumber(g, canvas.hud.hudImages[ 7 ], val,
								canvas.centerX-val1 + (t-k) * 30, step2+bounceOffsets[canvas.fightHits[t]], 13, 14, 0, 0,  13);

							if( canvas.fightHits[t] < 5 ) canvas.fightHits[t]++;

						}else{

							// For textId 35 with a type-0 character, an entry not yet done shows a
							// blinking cross of rectangles at the centre, on for 3 of every 6
							// ticks, instead of a number.
							if( canvas.textId == 35 && canvas.sprites[0].characterType == 0 ){
								if( canvas.tick2 % 6 < 3 ){
									g.setColor(0xffffff);
									g.fillRect( canvas.centerX-20+5, step2, 25, 5);
									g.fillRect( canvas.centerX-20+5, step2+10, 25, 5);
									g.fillRect( canvas.centerX-15+5, step2-5, 5, 25);
									g.fillRect( canvas.centerX-5+5, step2-5, 5, 25);
								}
							}else{
								canvas.drawNumber(g, canvas.hud.hudImages[ 10 ], val,
									canvas.centerX-val1 + (t-k) * 30, step2, 13, 12, 8, 0,  13);
							}
						}
					}
				}
			}
		}else if( canvas.stage ==28 ){///教程时显示剑V

			// Tutorial hint for textId 123 with a type-0 character: a thick X made of three-pixel
			// line pairs and a bar, blinking on for 3 of every 6 ticks.
			if( canvas.textId ==123  ){
				if( canvas.sprites[0].characterType == 0 ){
					int step2 = canvas.centerY + 90;
					if( canvas.screenWidth <= 176 ) step2 = canvas.centerY + 50;
					else if( canvas.screenWidth == 320 ) step2 = canvas.centerY + 70;


					if( canvas.tick2 % 6 < 3 ){
						g.setColor(0xffffff);

						g.drawLine(canvas.centerX-10,step2,canvas.centerX +10,step2+20);
						g.drawLine(canvas.centerX-10+1,step2,canvas.centerX +10+1,step2+20);
						g.drawLine(canvas.centerX-10+2,step2,canvas.centerX +10+2,step2+20);

						g.drawLine(canvas.centerX+10,step2,canvas.centerX -10,step2+20);
						g.drawLine(canvas.centerX+10-1,step2,canvas.centerX -10-1,step2+20);
						g.drawLine(canvas.centerX+10-2,step2,canvas.centerX -10-2,step2+20);

						//十字架
						g.fillRect( canvas.centerX-12, step2+8, 25, 3);
					}
				}
			}
		}


		//*****************保存データの更新******************
		if(canvas.elapsed ==1){
    		int w = 80;
    		int h = 40;

    		int startX = canvas.centerX - w/2;
    		int startY = canvas.centerY - h/2;

    		//背景
    		g.setColor(0x000000);
    		g.fillRect(startX, startY, w, h);
    		//表框
    		g.setColor(0xefffeb);
    		g.drawRect(startX, startY, w, h);

    		//表框
    		g.setColor(0x100014);
    		g.drawRect(startX-1, startY-1, w+2, h+2);
    		g.drawRect(startX-2, startY-2, w+4, h+4);
    		g.setColor(0xffffff);
    		g.drawString("储存完了", canvas.centerX , canvas.centerY - 8,Graphics.TOP|Graphics.HCENTER);
		    canvas.elapsed = 2;
		}else if( canvas.elapsed == 2 ){
			canvas.elapsed = 3;

			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}



		// Only one status pop-up is drawn per frame. The order of precedence is full combo, item
		// picked, hit, then showBonus.
		if( canvas.gameState.is_full_combo ){
			canvas.gameState.drawTimeBonus(g, canvas.gameState.edUpFrames);
		}else if( canvas.gameState.itemPicked ){
			canvas.gameState.drawTimeBonus(g, canvas.gameState.hpUpFrames);
		}else if( canvas.gameState.hitFlag ){
			canvas.gameState.drawTimeBonus(g, canvas.gameState.coinUpFrames);

		}else if( canvas.gameState.showBonus ){//状態上昇表示
			canvas.gameState.drawTimeBonus(g, canvas.gameState.timeUpFrames);
		}
	}

	// ★★★アイテム価格取得
	public int getSkillPrice( int sId ){
		// Default price for an id that no sprite carries. Otherwise the first sprite whose moveId
		// matches supplies its knockback. For example, if sprites[2] has moveId 4 and knockback
		// 300, getSkillPrice(4) returns 300.
		int price = 100;
		for(int i=0;i<canvas.sprites.length;i++){
			if( canvas.sprites[i].moveId == sId ){
				price = canvas.sprites[i].knockback;
				break;
			}
		}
		return price;
	}


	/**
	 * 結果表示描画
	 */
	public void drawResultScreen(Graphics g){
		g.setColor(0x000000);
	    g.fillRect( 0, 0, canvas.screenWidth, canvas.screenHeight );
	    // The canvas paints its frame over the black fill, then both bands are blacked out again.
	    canvas.paintFrame(g);
	    g.fillRect( 0, 0, canvas.screenWidth, canvas.bottomMargin );
	    g.fillRect( 0, canvas.screenHeight-canvas.bottomY, canvas.screenWidth, canvas.bottomY );

	    // Step 23 flashes white. Steps below 23 also fall into the next branch and show image 9.
	    // Steps 26 to 27 also show image 9, and steps 28 to 31 show image 19. From step 32 on, the
	    // tally board is drawn.
	    if( canvas.gameState.cutinStep == 23 ){
			g.setColor(0xffffff);
			g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
		}else if( canvas.gameState.cutinStep <= 25 ){
			canvas.drawImageAligned(g, resultImages[ 9 ], canvas.centerX, canvas.centerY, 4, Graphics.LEFT);
		}else if( canvas.gameState.cutinStep <= 27  ){
			canvas.drawImageAligned(g, resultImages[ 9 ], canvas.centerX, canvas.centerY, 4, Graphics.LEFT);
		}else if( canvas.gameState.cutinStep <= 29  ){
			canvas.drawImageAligned(g, resultImages[ 19 ], canvas.centerX, canvas.centerY, 4, Graphics.LEFT);
		}else if( canvas.gameState.cutinStep <= 31  ){
			canvas.drawImageAligned(g, resultImages[ 19 ], canvas.centerX, canvas.centerY, 4, Graphics.LEFT);
		}else{

			// Exactly at step 33 the thread pauses for two seconds before the board is drawn.
			if( canvas.gameState.cutinStep == 33 )
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
			}

			// A 140x180 board centred on screen, tiled 7 by 9 with image 0 and framed by three
			// rectangles.
			int startX = canvas.centerX - 70;
			int startY = canvas.centerY - 90;

			for(int i=0;i<7;i++){
				for(int j=0;j<9;j++){
					canvas.drawImageAligned(g, resultImages[ 0 ], startX + i*resultImages[0].getWidth(), startY + j*resultImages[0].getHeight(), 0, Graphics.VCENTER);
				}
			}
			//表框
			g.setColor(0xefffeb);
			g.drawRect(startX, startY, 140, 180);

			//表框
			g.setColor(0x100014);
			g.drawRect(startX-1, startY-1, 140+2, 180+2);
			g.drawRect(startX-2, startY-2, 140+4, 180+4);

			if( canvas.stage < 26 )
			canvas.drawNumber(g, resultImages[ 1 ], canvas.stage, startX + 30, startY + 5 - 2 , 8, 9, 0, 0, 8);
			canvas.drawImageAligned(g, resultImages[ 2 ], startX + 40, startY + 5 - 2, 0, Graphics.VCENTER);
			canvas.drawImageAligned(g, resultImages[ 3 ], startX + 75, startY + 5 - 2, 0, Graphics.VCENTER);
			g.setColor(0xefffeb);
		    g.fillRect( startX, startY + 17, 140, 2 );
		    g.fillRect( startX, startY + 17 + 16, 140, 2 );
			g.fillRect( startX, startY + 17 + 16 + 20, 140, 2 );
			g.fillRect( startX, startY + 17 + 16 + 50, 140, 2 );
			g.fillRect( startX, startY + 17 + 16 + 50+28, 140, 2 );
			g.fillRect( startX, startY + 17 + 16 + 50+28+16, 140, 2 );

			canvas.drawImageAligned(g, resultImages[ 4 ],   startX + 10, startY + 23-4,               0, Graphics.VCENTER);
			canvas.drawImageAligned(g, resultImages[ 5 ],   startX + 10, startY + 23+16-2,            0, Graphics.VCENTER);
			canvas.drawImageAligned(g, resultImages[ 24 ],   startX + 10, startY + 23+16+20-2,            0, Graphics.VCENTER);
			canvas.drawImageAligned(g, resultImages[ 6 ],   startX + 10, startY + 23+16+50-2,          0, Graphics.VCENTER);
			canvas.drawImageAligned(g, resultImages[ 7 ],   startX + 10, startY + 23+16+50+28-4,       0, Graphics.VCENTER);
			canvas.drawImageAligned(g, resultImages[ 8 ],   startX + 10, startY + 23+16+50+28+16-2,    0, Graphics.VCENTER);

			if( resultStep == 0 ){
				if( canvas.gameState.cutinStep >= 34 ){//計算

					// Phase 0 turns the remaining time into score at 100 per unit, one unit per
					// frame. For example, from 1:00 the first frame borrows to 0:60, and after 61
					// frames combo has gained 6100 and the phase ends.
					if( canvas.bossHp > 0 || canvas.bossMaxHp > 0 ){
						canvas.bossMaxHp--;
						canvas.combo+=100;

						if( canvas.bossMaxHp < 0 && canvas.bossHp >0 ){
							canvas.bossHp--;
							canvas.bossMaxHp = 60;
				    	}

					}else{
						resultStep = 1;
					}
				}
			}

			canvas.drawNumber(g, resultImages[ 1 ], canvas.bossHp, startX + 123-17, startY + 23, 8, 9, 0, 0, 8);
			if( canvas.bossHp < 10 ){
				canvas.drawNumber(g, resultImages[ 1 ], 0, startX + 123-26, startY + 23, 8, 9, 0, 0, 8);
			}
			canvas.drawNumber(g, resultImages[ 1 ], canvas.bossMaxHp, startX + 123+6, startY + 23, 8, 9, 0, 0, 8);
			if( canvas.bossMaxHp < 10 ){
				canvas.drawNumber(g, resultImages[ 1 ], 0, startX + 123-2, startY + 23, 8, 9, 0, 0, 8);
			}
			// Separator taken from the result font at source x 82, 3x7 pixels.
			canvas.drawImageClipped(g, resultImages[ 1 ], startX + 116, startY + 23, 3, 7, 82, 0, 0,  Graphics.VCENTER);

			canvas.drawImageAligned(g, resultImages[ 13 ],   startX + 110, startY + 23+16,            0, Graphics.HCENTER|Graphics.VCENTER);


			int afterStartX = startX + 130;

			// Phases 1 and 2 each last one frame. Phase 3 drains comboCount[5] at 100 each. Phase
			// 4 drains collectCount at 200 each. Phases 5 and 6 drain the skill counts at their
			// price. Phase 7 drains damageLog[stage - 1] at 100 each.
			if( resultStep == 1 ){//計算
				resultStep = 2;
			}else if( resultStep == 2 ){//計算
				resultStep = 3;
			}else if( resultStep == 3 ){//計算
				if( canvas.gameState.comboCount[5] >0 ){
					canvas.gameState.comboCount[5]--;
					canvas.combo +=100;
				}else{
					resultStep = 4;
				}
			}else if( resultStep == 4 ){
				if( canvas.gameState.collectCount  >0 ){
					canvas.gameState.collectCount--;
					canvas.combo +=200;
				}else{
					resultStep = 5;
				}
			}else if( resultStep == 5 ){
				if( skillIds[0] != -1 && skillCounts[0] > 0  ){
					skillCounts[0]--;
					canvas.combo+=getSkillPrice(skillIds[0]);
				}else{
					resultStep = 6;
				}
			}else if( resultStep == 6 ){

				if( skillIds[1] != -1 && skillCounts[1] > 0  ){
					skillCounts[1]--;
					canvas.combo+=getSkillPrice(skillIds[1]);
				}else{
					resultStep = 7;
				}
			}else if( resultStep == 7 ){

				// The index needs stage to be at least 1 and inside damageLog.
				if( canvas.damageLog[canvas.stage-1] > 0  ){
					canvas.damageLog[canvas.stage-1]--;
					canvas.combo +=100;
				}else{
					resultStep = 8;
				}
			}else if( resultStep >= 8 ){

				resultStep++;
			}


			// These numbers show what is left to drain, so they count down while the total rises.
			canvas.drawNumber(g, resultImages[ 1 ], canvas.gameState.collectCount, afterStartX, startY + 23 + 16 + 20, 8, 9, 0, 0, 8);
			canvas.drawNumber(g, resultImages[ 1 ], canvas.gameState.comboCount[5], afterStartX, startY + 23 + 16, 8, 9, 0, 0, 8);

			for(int i=0;i<skillIds.length;i++){
				if( skillIds[i] != -1 ){
					canvas.drawImageAligned(g, resultImages[ skillIds[i] +13 ],   startX + 110, startY + 23 + 16 + 33 + 16 + i*12,            0, Graphics.HCENTER|Graphics.VCENTER);

					canvas.drawNumber(g, resultImages[ 1 ], skillCounts[i], afterStartX, startY + 23 + 16 + 33 + 16 + i*12, 8, 9, 0, 0, 8);
				}
			}

			canvas.drawNumber(g, resultImages[ 1 ], canvas.damageLog[canvas.stage-1], afterStartX, startY + 23 + 16 + 50+28, 8, 9, 0, 0, 8);

			// The total uses the HUD digit font, so hudImages must still be loaded while the
			// result screen is drawn.
			canvas.drawNumber(g, hudImages[ 10 ], canvas.score+canvas.combo,  afterStartX - 5, startY + 23 + 16+50+28+16 + 12,  13, 12, 8, 0, 13);

			if( resultStep >= 13 ){
				canvas.drawImageAligned(g, resultImages[ 20 ], canvas.centerX, startY + 23 + 16+50+28+16+16+16,            0, Graphics.LEFT);
			}

			// Steps 100000, 100004 and 100008 each start four frames of images 21, 22 and 23. At
			// 100012 the screen closes, frees its images and sends the game to the next stage.
			if( canvas.gameState.cutinStep >= 100012){              	// 次へ

				canvas.fadeAlpha = 0;
				this.releaseResultImages();
				canvas.gameState.releaseEffectImages();

				// The listed stages go through a routing table. For example, 5 goes to bonus stage
				// 30 and 30 back to 6; 10 goes to 31 and 31 to 11; 20 goes to 32 and 32 to 21; 25
				// goes to 26; others add one.
				switch (canvas.stage) {
					case 2:
					case 4:
					case 5:
					case 7:

					case 9:
					case 10:
					case 12:

					case 14:
					case 15:
					case 17:
					case 20:
					case 22:
					case 25:
					case 29:
					case 30:
					case 31:
					case 32:
						if( canvas.stage == 20 ) canvas.stage = 32;
						else if( canvas.stage == 25 ) canvas.stage = 26;
						else if( canvas.stage == 27 ) canvas.stage = 16;
						else if( canvas.stage == 26 ) canvas.stage = 100;
						else if( canvas.stage == 5 ) canvas.stage = 30;
						else if( canvas.stage == 10 ) canvas.stage = 31;
						else if( canvas.stage == 15 ) canvas.stage = 27;
						else if( canvas.stage == 30 ) canvas.stage = 6;
						else if( canvas.stage == 31 ) canvas.stage = 11;
						else if( canvas.stage == 32 ) canvas.stage = 21;
						else if( canvas.stage == 29 ) canvas.stage = 29;
						else canvas.stage++;

						// A routed stage of 29 or 100 and up restarts at stage 1 in chapter
						// 1.
						if( canvas.stage < 100  && canvas.stage != 29){

							if( canvas.stage == 30 ){
								canvas.chapter = 1;
							}else if( canvas.stage == 31 ){
								canvas.chapter = 2;
							}else if( canvas.stage == 32 ){
								canvas.chapter = 4;
							}else if( canvas.stage == 29 ){
								canvas.chapter = 4;
								canvas.textId =14;
							}else if( canvas.stage == 28 ){
								canvas.chapter = 4;
							}else if( canvas.stage == 27 ){
								canvas.chapter = 3;
							}else if( canvas.stage > 20 ){
								canvas.chapter = 5;
							}else if( canvas.stage > 15 ){
								canvas.chapter = 4;
							}else if( canvas.stage > 10 ){
								canvas.chapter = 3;
							}else if( canvas.stage > 5 ){
								canvas.chapter = 2;
							}else{
								canvas.chapter = 1;
							}
						}else{
							canvas.stage = 1;
							canvas.chapter = 1;
						}

						// Bonus stages go to state 16. Stages of the form 5n+1 other than 1 and 26
						// (6, 11, 16, 21) go to state 15, and everything else to state 16. For
						// example, 32 leads to 21 in chapter 5 and state 15.
						if( canvas.stage >= 30 ){
							canvas.setState(16);
						}else if( canvas.stage % 5 == 1 && canvas.stage !=26 && canvas.stage !=1 ){
							canvas.setState(15);
						}else{
							canvas.setState(16);
						}

						// Saved after routing, so the stored data holds the new stage. The return
						// skips the step increment.
						canvas.writeData(2);
						return;
				default:

						// The other stages advance by one, except 26, which becomes 33, and 27,
						// which becomes 34. 33 and 34 go to state 16, 100 goes to state 24 and the
						// rest go to state 18.
						if( canvas.stage == 20 ) canvas.stage = 27;
						else if( canvas.stage == 25 ) canvas.stage = 26;
						else if( canvas.stage == 27 ) canvas.stage = 34;
						else if( canvas.stage == 26 ) canvas.stage = 33;
						else canvas.stage++;

						if( canvas.stage == 100 ){
							canvas.setState(24);
						}else if( canvas.stage==34 || canvas.stage==33 ){
							canvas.setState(16);
						}else{
							canvas.setState(18);
						}

						canvas.writeData(2);
						return;

				}

			}else if( canvas.gameState.cutinStep >= 100008 ){

				canvas.drawImageAligned(g, resultImages[ 23 ],  canvas.centerX, startY + 23 + 16+50+28+16, 0,
					Graphics.VCENTER);
			}else if( canvas.gameState.cutinStep >= 100004 ){

				canvas.drawImageAligned(g, resultImages[ 22 ],  canvas.centerX, startY + 23 + 16+50+28+16, 0,
					Graphics.VCENTER);
			}else if( canvas.gameState.cutinStep >= 100000 ){

				canvas.drawImageAligned(g, resultImages[ 21 ],  canvas.centerX, startY + 23 + 16+50+28+16, 0,
					Graphics.VCENTER);
			}
		}

		// Advances the animation once per drawn frame unless the screen has just closed.
		canvas.gameState.cutinStep++;

	}




	// **************************
	// ステージ進撃
	// **************************
	public void advanceStage(){

		// In mode 0 the player's pose is reset before the walk-back. Type 0 first restores a frame
		// set chosen by delayTimer.
		if( canvas.mode == 0 ){
	    	if( canvas.sprites[0].characterType == 0 ){
	    		if( canvas.delayTimer == 13 ){
	    			canvas.sprites[0].restoreFrames(0, 8);
	    		}else if( canvas.delayTimer == 14 ){
	    			canvas.sprites[0].restoreFrames(0, 6);
	    		}else if( canvas.delayTimer == 20 ){
	    			canvas.sprites[0].restoreFrames(0, 1);
	    		}else{
	    			canvas.sprites[0].restoreFrames(0, 2);
	    		}

	    		canvas.sprites[0].chooseAction(0, 1);
	    	}else if( canvas.sprites[0].characterType == 6 ){

	    			canvas.sprites[0].chooseAction(0, 1);
	    	}
		}

		// Offset from the position saved in baseX/baseY. It is undone in 5 px steps, and the
		// remainder is dropped. For example, sx = 23 gives four steps, or 20 px.
		int sx = canvas.sprites[0].relX - canvas.baseX;
		int sy = canvas.sprites[0].relY - canvas.baseY;

		if( sx ==0 && sy == 0 ){

		}else{
			if( sx > 0){
				for(int kx=0;kx<sx/5;kx++){
					// Near either map edge the sprite moves by itself. In the middle the camera
					// scrolls through scrollWorld instead.
					if( canvas.sprites[0].relX <= canvas.centerX ){
						canvas.sprites[0].relX-=5;
						canvas.sprites[0].screenX-=5;
					}else if( canvas.sprites[0].relX > canvas.mapWidth*20 - canvas.centerX  ){
						canvas.sprites[0].relX-=5;
						canvas.sprites[0].screenX-=5;
					}else{
						canvas.scrollWorld(142, 5);
						canvas.updatePlayerCell();
					}
				}
			}else{
				// For a negative offset, the step count is |sx/5| and the sprite or camera moves
				// the other way.
				for(int kx=0;kx<DataUtil.abs(sx/5);kx++){
					if( canvas.sprites[0].relX >= canvas.mapWidth*20 - canvas.centerX  ){
						canvas.sprites[0].relX+=5;
						canvas.sprites[0].screenX+=5;
					}else if( canvas.sprites[0].relX < canvas.centerX ){
						canvas.sprites[0].relX+=5;
						canvas.sprites[0].screenX+=5;
					}else{
						canvas.scrollWorld(145, 5);
						canvas.updatePlayerCell();
					}
				}
			}

			// Vertical offset goes to movePlayer as a count of 5 px steps, with the direction code
			// picked by sign.
			if( sy > 0){
				canvas.movePlayer(141, sy/5);
			}else{
				canvas.movePlayer(146, DataUtil.abs(sy/5));
			}

			// Sprite 3 is placed relative to the camera, with different positions for textId 22
			// and 21. Its relative coordinates are then rebuilt from those screen coordinates.
			canvas.sprites[3].screenX = canvas.cameraX+300;
			canvas.sprites[3].screenY = canvas.baseY2+ 110;

			if( canvas.textId == 22 ){
				canvas.sprites[3].screenX = canvas.cameraX+360;
				canvas.sprites[3].screenY = canvas.baseY2+ 210;
			}else if( canvas.textId == 21 ){
				canvas.sprites[3].screenX = canvas.cameraX+340;
			}
			canvas.sprites[3].relX = canvas.sprites[3].screenX - canvas.cameraX;
			canvas.sprites[3].relY = canvas.sprites[3].screenY - canvas.baseY2;
		}

		if( canvas.stage == 28 ){
			//HPをリフレッシュ
			canvas.sprites[0].health = canvas.sprites[0].maxHealth;
		}

		// Sets the lower timer part to 30 and returns to state 11.
		canvas.bossMaxHp = 30;
		canvas.setState(11);
	}
}
