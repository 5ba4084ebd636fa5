/*
 * Draws the help screen on a MIDP Canvas: a framed dialog sized for the current menu width, then
 * either a five-topic list with a highlight bar on the row at menuIndex or, when flashTimer is
 * nonzero, the paged text of that topic. Layout constants are chosen first from mainMenuWidth, and
 * every later coordinate is derived from dialogLeft, dialogTop and those constants. Paging state
 * is shared through textRenderer: lineStart is read as the current page and lineBreakCount is
 * written per topic as the last page index. drawHelp reads menuIndex, flashTimer and lineStart but
 * never changes them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, GameConstants {

	/**
	 * Layout key: drawHelp treats 240 as the base layout, any other value as the compact layout,
	 * and gives 176 and 320 further adjustments.
	 */
	public int mainMenuWidth;
	/**
	 * Horizontal centre for the dialog, headings, text lines and page counter; drawHelp centres
	 * each string by subtracting half its stringWidth.
	 */
	public int mainMenuCenterX;
	public int mainMenuCenterY;

	Image[][] mainMenuSprites; //图片对象矩阵
	Image[] mainMenuImages;

	/**
	 * In drawHelp, 0 selects the topic list and any other value selects the detail page of the
	 * topic at menuIndex.
	 */
	int flashTimer = 0;
	/**
	 * Row of the highlight bar and topic of the detail page; values outside 0 to 4 reach the
	 * default case, so only the frame, images and page counter are drawn.
	 */
	int menuIndex;
	Image helpImage;

	//文本处理类引用
	BitmapFont textRenderer;

	/**
	 * drawHelp draws the extra border only when this equals 12.
	 */
	int logicHeight;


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
		int imgXOffset=70;
		int topMargin=10;
		int selectIndicatorWidth=140;
		int bodyContentWidth=10;
		

		
		// Example for width 176: boxWidth 180, rowSpacing 23, imgXOffset 55, topMargin 17; for 320
		// only rowSpacing differs from the compact values, becoming 23.
		if(mainMenuWidth!=240){
			
			boxWidth=180;
			boxHeight=200;
			rowSpacing=25;
			imgXOffset=60;
			topMargin=27;
			selectIndicatorWidth = 130;//宽度
			bodyContentWidth=0;
			
		}
		
		if (mainMenuWidth==176) {
			imgXOffset=55;
			rowSpacing=23;			
			selectIndicatorWidth = 50;
			topMargin=17;
							
		}else if(mainMenuWidth==320){		
			
			rowSpacing=23;
			
		}

		
	
		
		// With width 240 and centre (120, 160): dialogLeft = 120 - 100 = 20 and dialogTop = 160 -
		// 127 = 33.
		int dialogLeft = mainMenuCenterX -boxWidth/2;
		int dialogTop = mainMenuCenterY - 127;
		
		if(mainMenuWidth!=240){
			dialogTop=mainMenuCenterY - 100;
			
		}
		

		//绘制菜单
		drawFramedPanel(mainMenuImages, g, dialogLeft-5, dialogTop, boxWidth+10, boxHeight, 0xff);

      // Both layouts place sprite [3][0] centred 22 pixels below the dialog top, before any 320
      // shift is applied.
      if(mainMenuWidth!=240){
			
  			drawImageAligned(g, mainMenuSprites[3][0], mainMenuCenterX, dialogTop + 22, 0, 4);

		}else{
			 
			 drawImageAligned(g, mainMenuSprites[3][0], mainMenuCenterX, dialogTop + 22, 0, 4);

		}

	// For width 320 everything after the frame and header moves 10 pixels down; shifOffset lets
	// the detail images cancel that move and pushes the page counter down by the same 10.
	int shifOffset=0;
	if(mainMenuWidth==320){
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
			
			 if(mainMenuWidth!=240){
				 frameIndex=5;
				 rowOffset=10;
				 }
			 
			 imageX=imageX+rowOffset;
			 
			// The bar is built from image 6 as the left piece, copies of image 7 in the loop
			// below, and image 8 as the right piece.
			drawImageAligned(g, mainMenuImages[6],  imageX, dialogTop - topMargin + 45 + menuIndex* rowSpacing , 0, 2);
			// The right piece sits at 40 + 20 * frameIndex, while the loop steps by image 7's
			// width, so the pieces meet only when image 7 is 20 pixels wide.
			drawImageAligned(g, mainMenuImages[8],  dialogLeft - topMargin / 3 + 40 + 20 * frameIndex+rowOffset, dialogTop - topMargin + 51+ menuIndex * rowSpacing, 0, 2);
			
			for (int i = 0; i < frameIndex; ++i) {
							
				drawImageAligned(g, mainMenuImages[7],dialogLeft - topMargin / 3 + 40 + i * mainMenuImages[7].getWidth()+rowOffset, dialogTop - topMargin + 51+ menuIndex * rowSpacing, 0, 2);
			}
			
		  	g.setColor(255, 255, 255);
		
		  	
			// White strip behind the selected row: 100 + 10 = 110 pixels wide at width 240, 90 + 0
			// = 90 in the compact layout.
			g.fillRect(dialogLeft + 48 - topMargin / 2+rowOffset, dialogTop - topMargin + 59 + menuIndex *  rowSpacing-2,  boxWidth/2+bodyContentWidth, 20);

			
			g.setColor(0x635918);

										
			// Row k sits at dialogTop - topMargin + 51 + k * rowSpacing + fontHeight / 2 - 3; at
			// width 240 row 0 is dialogTop + 41 + fontHeight / 2 - 3, and row 3 uses -2 instead of
			// -3.
			g.drawString("游戏介绍", mainMenuCenterX - g.getFont().stringWidth("游戏介绍") / 2, dialogTop - topMargin + 51 + g.getFont().getHeight() / 2-3, 0);
			g.drawString("操作方法", mainMenuCenterX - g.getFont().stringWidth("操作方法") / 2, dialogTop - topMargin + 51 + rowSpacing + g.getFont().getHeight() / 2-3, 0);

			g.drawString("动作谜题", mainMenuCenterX - g.getFont().stringWidth("动作谜题") / 2, dialogTop - topMargin + 51 +2* rowSpacing + g.getFont().getHeight() / 2-3, 0);
			g.drawString("攻击变身", mainMenuCenterX - g.getFont().stringWidth("攻击变身") / 2, dialogTop - topMargin + 51 + 3*rowSpacing + g.getFont().getHeight() / 2-2, 0);

			g.drawString("存档道具", mainMenuCenterX - g.getFont().stringWidth("存档道具") / 2, dialogTop - topMargin + 51 + 4*rowSpacing+ g.getFont().getHeight() / 2-3, 0);
			
		}else{
			
			//绘制详细规则界面
			
			
			if(mainMenuWidth != 240){
				
	
					// Because dialogTop was raised by shifOffset for width 320, subtracting it
					// here keeps these images where they would be without the shift.
					drawImageAligned(g, mainMenuImages[15], mainMenuCenterX, dialogTop+77+125 -30-shifOffset, 4, 4);
					
					drawImageAligned(g, mainMenuImages[23], dialogLeft+50, dialogTop+77+130-50-shifOffset, 4, 4);
					drawImageAligned(g, mainMenuImages[24], dialogLeft+50+75, dialogTop+77+130-50-shifOffset, 4, 4);
				
			}else{
				
				drawImageAligned(g, mainMenuImages[15], dialogLeft+50+50, dialogTop+77+140-30+10, 4, 4);
				drawImageAligned(g, mainMenuImages[23], dialogLeft+50, dialogTop+77+140-50+15, 4, 4);
				drawImageAligned(g, mainMenuImages[24], dialogLeft+50+100, dialogTop+77+140-50+15, 4, 4);

								
			}
			
		
			// Shows lineStart + 1 over lineBreakCount + 1, for example "2/3" on the second page of
			// topic 4.
			textRenderer.drawText(g,  (textRenderer.lineStart + 1) + "/" + (textRenderer.lineBreakCount + 1), mainMenuCenterX, mainMenuCenterY +40+shifOffset+15, 4, 4, 0x635918);//页码
				
				
			  // The third page of topic 1 shows helpImage instead of text and skips the switch, so
			  // lineBreakCount is not rewritten on that frame; a null image leaves the page blank.
			  if(menuIndex==1&&textRenderer.lineStart==2){//绘制操作方法的第三页为 图片
					   if(helpImage!=null){
						   drawImageAligned(g, helpImage, mainMenuCenterX, mainMenuCenterY-65+shifOffset, 0, 4);
					   }
			   }
			   else
			   {				
			   g.setColor(0x635918);
				
				 switch (menuIndex) {
					
			            case 0:
			            	//游戏介绍
			    			g.drawString("游戏介绍", mainMenuCenterX - g.getFont().stringWidth("游戏介绍") / 2, dialogTop - topMargin + 51 , 0);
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
			    				g.drawString(text[i], mainMenuCenterX - g.getFont().stringWidth(text[i]) / 2, dialogTop - topMargin + 51
			    						+ g.getFont().getHeight() + (i - textRenderer.lineStart * 5) * g.getFont().getHeight(), 0);
			    			}
			    			break;
			    			
			            case 1:
			        		g.drawString("操作方法", mainMenuCenterX - g.getFont().stringWidth("操作方法") / 2, dialogTop - topMargin + 51 , 0);
			        		//更新页码总数

			        				String[] text1 = new String[] {"移动:4、6键","冲刺:4+4或6+6","跳跃:2","攻击:5","跳击:2+5","拯救美女:8",
			        						"爬梯子:2或8","推箱子:4、6","变猫王或取消*","变狂战士或取消#"};
			        		// Ten lines fill exactly two pages, indices 0 to 9.
			        		textRenderer.lineBreakCount =1;
			        		//绘制当前页帮助信息
			        		for (int i = textRenderer.lineStart * 5; i < textRenderer.lineStart * 5 + 5; ++i) {
			        			if(i >= text1.length)
			        				break;//文本行打完了就跳出循环
			        			g.drawString(text1[i], mainMenuCenterX - g.getFont().stringWidth(text1[i]) / 2, dialogTop - topMargin + 51
			        					+ g.getFont().getHeight() + (i - textRenderer.lineStart * 5) * g.getFont().getHeight(), 0);
			        		}
			        			break;
			    			
			        	case 2:
			        		g.drawString("动作谜题", mainMenuCenterX - g.getFont().stringWidth("动作谜题") / 2, dialogTop - topMargin + 51 , 0);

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
			            				g.drawString(text2[i], mainMenuCenterX - g.getFont().stringWidth(text2[i]) / 2, dialogTop - topMargin + 51
			        						+ g.getFont().getHeight() + (i - textRenderer.lineStart * 5) * g.getFont().getHeight(), 0);
			     			}
			            	break;
						
			            	
			        	case 3:
			        		g.drawString("攻击变身", mainMenuCenterX - g.getFont().stringWidth("攻击变身") / 2, dialogTop - topMargin + 51, 0);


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
			        			g.drawString(text3[i], mainMenuCenterX - g.getFont().stringWidth(text3[i]) / 2, dialogTop - topMargin + 51
			        					+ g.getFont().getHeight() + (i - textRenderer.lineStart * 5) * g.getFont().getHeight(), 0);
			        		}
			        			break;
			        		
			        	case 4: 

			        		g.drawString("存档道具", mainMenuCenterX - g.getFont().stringWidth("存档道具") / 2, dialogTop - topMargin + 51, 0);

			     			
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
			     				g.drawString(text4[i], mainMenuCenterX - g.getFont().stringWidth(text4[i]) / 2, dialogTop - topMargin + 51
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
}
