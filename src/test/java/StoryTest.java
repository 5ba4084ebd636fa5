import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The story: prologue, chapter titles, talks, the two trainings, the boss stages and the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
	GameCanvas c;

	@Before
	public void toMenu() throws Exception {
		Emu.toMenu();
		c = Emu.canvas;
	}

	/** Continues a saved game at the stage, through its loading screen to its briefing. */
	void briefing(int stage) throws Exception {
		Emu.continueAt(stage);
		Emu.toBriefing();
	}

	/** Waits until the hero stands and has run its idle check once. */
	void settle() throws Exception {
		Emu.waitFor("stand, hero " + c.getHeroType() + " form " + c.sprites[0].characterType + " mode " + c.mode + " text " + c.textId + " x " + c.sprites[0].relX, 10, () -> c.phase != 6 || c.getHeroType() <= 1 && c.mode == 0);
		int t = c.tick2;
		Emu.waitFor("idle check", 5, () -> c.tick2 - t >= 5 || c.tick2 < t);
	}

	/** The key that walks toward sprite 1 in the boss stages, where the boss can leap over the hero; right elsewhere. */
	int ahead() {
		return (c.stage == 26 || c.stage == 27) && c.sprites[1].relX < c.sprites[0].relX ? 52 : 54;
	}

	/** Holds the key ahead until the condition holds. */
	void walk(Emu.Cond done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (c.phase == 6 && !done.holds()) {
			assertTrue("walking stalled", System.currentTimeMillis() < end);
			int x = c.sprites[0].relX;
			Emu.waitFor("key slot", 5, () -> c.keyCode == GameCanvas.KEY_NONE);
			int key = ahead();
			c.keyPressed(key);
			long stop = System.currentTimeMillis() + 600;
			while (c.phase == 6 && !done.holds() && System.currentTimeMillis() < stop)
				Thread.sleep(10);
			Emu.release(key);
			if (c.sprites[0].characterType != 0)
				continue;
			// In the boss stages a held key walks no further than one step; each attack steps on.
			if (c.phase == 6 && c.sprites[0].relX == x && c.stage >= 26) {
				settle();
				Emu.press(53);
			}
			settle();
		}
	}

	/** Walks until the hero stands within reach of sprite 1, facing it. */
	void approach() throws Exception {
		walk(() -> {
			int dx = c.sprites[1].relX - c.sprites[0].relX;
			return Math.abs(dx) <= 50 && dx * c.sprites[0].facing >= 0;
		});
	}

	/** Attacks 5, 5 and then the finisher key (2 is 2+8). */
	void combo(int finisher) throws Exception {
		approach();
		Emu.press(53);
		Emu.waitFor("first hit", 3, () -> c.armed || c.getHeroType() <= 1);
		Emu.press(53);
		Emu.waitFor("second blow", 3, () -> c.getHeroType() == 10 || c.getHeroType() <= 1);
		Emu.press(finisher);
		if (finisher == 50) {
			Emu.waitFor("kick", 3, () -> c.getHeroType() == 16 || c.getHeroType() <= 1);
			Emu.press(56);
		}
		settle();
	}

	@Test
	public void a_prologueScrollsSkipsAndLeadsToChapterOneAndTheTip() throws Exception {
		Emu.openEntry(0);
		Emu.waitFor("confirm", 5, () -> c.phase == 22);
		Emu.press(53);
		Emu.waitFor("prologue", 10, () -> c.phase == 14);
		assertEquals(300, c.textId);
		Emu.waitFor("text 300 scrolls", 5, () -> c.introCounter < -3);
		Emu.press(53);
		assertEquals(-186, c.introCounter);
		assertEquals(300, c.textId);
		Emu.press(53);
		assertEquals(301, c.textId);
		Emu.waitFor("text 301 scrolls", 5, () -> c.introCounter < -3);
		Emu.press(53);
		assertEquals(-186, c.introCounter);
		Emu.press(53);
		Emu.waitFor("chapter title", 5, () -> c.phase == 15);
		assertEquals(10000, c.textId);
		assertEquals(c.textRenderer.getMessage(10000), c.dialogText);
		Emu.press(53);
		Emu.waitFor("loading with a tip", 5, () -> c.phase == 17);
		assertEquals(1128, c.textId);
		Emu.waitFor("loading done", 15, () -> c.dialogIndex > 210);
		Emu.press(53);
		Emu.waitFor("start training?", 10, () -> c.phase == 8 && c.textRenderer.getMessage(200).equals(c.dialogText));
		assertEquals(28, c.stage);
	}

	@Test
	public void b_talkShowsEachSpeakerPagesAndLeadsToTheStage() throws Exception {
		Emu.held(() -> {
			c.stage = 11;
			c.chapter = 3;
			c.setState(16);
		});
		// Its first line, 84 characters, takes two pages of 4 lines of 20.
		assertEquals(30001, c.textId);
		boolean paged = false;
		while (c.phase == 16) {
			int id = c.textId, page = c.textPage;
			String line = c.textRenderer.getMessage(id);
			assertEquals(line.charAt(0) - '0', c.heroSprite);
			assertEquals(line.substring(1), c.dialogText);
			assertNotNull(c.speakerImage);
			Emu.waitFor("page drawn", 5, () -> c.talkFrame > 2);
			boolean more = c.morePages;
			c.talkFrame = 0;
			Emu.press(53);
			if (more) {
				paged = true;
				assertEquals(id, c.textId);
				assertEquals(page + 1, c.textPage);
			} else if (id != 30012) {
				assertEquals(id + 1, c.textId);
				assertEquals(0, c.textPage);
			}
		}
		assertTrue("a line longer than one page", paged);
		assertEquals(18, c.phase);
		assertEquals(11, c.stage);
		// '#' skips the rest of a talk.
		Emu.held(() -> c.setState(16));
		Emu.press(35);
		Emu.waitFor("stage loading", 5, () -> c.phase == 18);
	}

	@Test
	public void c_basicTrainingHintsRescueStarAndGoal() throws Exception {
		briefing(28);
		assertEquals(c.textRenderer.getMessage(200), c.dialogText);
		// The briefing's text grid draws every character, the last one too; an empty text draws nothing.
		Image grid = Image.createImage(60, 20);
		c.textRenderer.drawGridText(grid.getGraphics(), "W", 0, 0, 60, 20);
		assertTrue("the last character is drawn", Emu.pixels(grid, 0, 0, 60, 20, 0xffffff) < 60 * 20);
		c.textRenderer.drawGridText(grid.getGraphics(), "", 0, 0, 60, 20);
		Emu.press(53);
		Emu.waitFor("first hint", 15, () -> c.phase == 11);
		int[] hints = { 15, 16, 17, 18, 19, 20, 22, 23, 123 };
		for (int hint : hints) {
			assertEquals(hint, c.textId);
			assertEquals(c.textRenderer.getMessage(hint), c.dialogText);
			Emu.press(53);
			Emu.waitFor("play", 5, () -> c.phase == 6);
			if (hint == 123) {
				// Only '*' leaves hint 123; another key shows it again.
				Emu.press(54);
				Emu.waitFor("hint again", 5, () -> c.phase == 11);
				// The cat form drains each second of the clock; back in the plain form, hint 123 again.
				do {
					Emu.press(53);
					Emu.waitFor("play", 5, () -> c.phase == 6);
					Emu.press(42);
					Emu.waitFor("cat form", 10, () -> c.sprites[0].characterType == 6 && c.mode == 0);
					walk(() -> false);
				} while (c.phase == 11 && c.textId == 123);
			}
			walk(() -> c.sprites[0].relX >= 470 && c.gameState.itemIndex[0] != 2);
			if (c.phase == 6) {
				Emu.press(56);
				Emu.waitFor("hostage rescued", 5, () -> c.gameState.itemIndex[0] == 2);
				walk(() -> false);
			}
		}
		assertEquals(7, c.phase);
		assertEquals(28, c.stage);
		Emu.pressUntil(53, 18, 30);
		assertEquals(29, c.stage);
		Emu.toMenu();
		// "No" skips to combat training.
		briefing(28);
		Emu.press(54);
		Emu.press(53);
		Emu.waitFor("combat training loading", 10, () -> c.phase == 18);
		assertEquals(29, c.stage);
	}

	@Test
	public void d_combatTrainingLessonsRollBackAndEndInTheFight() throws Exception {
		briefing(29);
		assertEquals(c.textRenderer.getMessage(201), c.dialogText);
		Emu.press(53);
		for (int lesson = 24; lesson <= 35; lesson++) {
			final int l = lesson;
			Emu.waitFor("lesson " + l, 20, () -> c.phase == 13 && c.textId == l);
			assertEquals(c.textRenderer.getMessage(l), c.dialogText);
			assertEquals(0, c.fightTurn);
			assertEquals(c.fightSteps[l - 24].length, c.fightStepsDone.length);
			Emu.pressUntil(53, 6, 5);
			if (l < 34) {
				approach();
				Emu.press(53);
				Emu.waitFor("step", 3, () -> c.fightTurn > 0 || c.bossPhase);
				assertTrue(c.bossPhase || c.fightStepsDone[0]);
				while (c.phase == 6 && c.textId == l) {
					approach();
					Emu.press(53);
					settle();
				}
			} else if (l == 34) {
				// Two full combos raise the rage to 100, then 3,3,4,3,3,3 steps pass the checkpoints.
				int[] finishers = { 53, 54, 50, 53, 54, 50 };
				for (int f : finishers)
					combo(f);
				assertEquals(100, c.chargeLeft);
				for (int steps : new int[] { 3, 3, 4, 3, 3, 3 }) {
					approach();
					for (int k = 0; k < steps; k++)
						Emu.press(53);
					settle();
					if (steps == 3 && c.gameState.rewardStage == 1) {
						// A wrong step rolls back to the last checkpoint.
						Emu.press(53);
						settle();
						assertEquals(3, c.fightTurn);
						assertFalse(c.fightStepsDone[3]);
					}
				}
				assertTrue(c.bossPhase);
			} else {
				Emu.press(35);
				Emu.waitFor("berserker", 5, () -> c.sprites[0].characterType == 7 && c.mode == 0);
				while (c.phase == 6) {
					approach();
					Emu.press(53);
					settle();
				}
			}
		}
		Emu.waitFor("result", 10, () -> c.phase == 7);
		Emu.pressUntil(53, 16, 30);
		assertEquals(1, c.stage);
		assertTrue(c.textId >= 10001 && c.textId <= 10019);
		Emu.toMenu();
		// "No" skips to the story.
		briefing(29);
		Emu.press(52);
		Emu.press(53);
		Emu.waitFor("story talk", 10, () -> c.phase == 16);
		assertEquals(1, c.stage);
	}

	@Test
	public void e_bossStagesEndWhenTheBossFalls() throws Exception {
		for (int stage : new int[] { 27, 26 }) {
			Emu.toMenu();
			briefing(stage);
			// The briefing names the mission across the middle of the screen.
			Image panel = Image.createImage(240, 320);
			Graphics g = panel.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			Emu.held(() -> c.hud.drawStartAnimation(g));
			assertTrue("the mission title", Emu.pixels(panel, c.centerX + 10, c.centerY - 4, 40, 8, 0xffffff) > 0);
			Emu.press(53);
			Emu.waitFor("play", 15, () -> c.phase == 6);
			if (stage == 26)
				walk(() -> c.gameState.ballState != 0);
			long end = System.currentTimeMillis() + 60000;
			while (c.phase == 6 && c.actorFlags[0] == 0 && System.currentTimeMillis() < end) {
				Emu.heal();
				approach();
				Emu.press(53);
				Emu.waitFor("first hit", 3, () -> c.armed || c.getHeroType() <= 1);
				Emu.press(53);
				settle();
			}
			Emu.waitFor("result of stage " + stage, 10, () -> c.phase == 7);
		}
	}

	@Test
	public void f_endingAfterTalk33ThenStaffRollThenMenu() throws Exception {
		Emu.held(() -> {
			c.stage = 33;
			c.chapter = 5;
			c.setState(16);
		});
		assertEquals(288000, c.textId);
		Emu.pressUntil(53, 24, 20);
		assertEquals(100, c.stage);
		assertEquals(1, c.textId);
		Emu.press(53);
		assertEquals("the hero has not landed yet", 0, c.textRenderer.lineStart);
		Emu.waitFor("hero nudged in", 10, () -> c.heroNudge >= 10);
		Emu.pressUntil(53, 24, 1);
		while (c.textId == 1)
			Emu.press(53);
		assertEquals(77, c.textId);
		// The roll is in Hangul, which the bitmap font composes: each syllable is drawn 10 px wide.
		BitmapFont font = new BitmapFont(240, 320, 255, 255, 255, c);
		font.drawText(Image.createImage(240, 20).getGraphics(), font.getMessage(77).substring(0, 2), 0, 0, 0, 2, 0xffffff);
		assertEquals(20, font.penX);
		int y = c.introOffset;
		Emu.waitFor("staff roll scrolls", 5, () -> c.introOffset < y - 5);
		Emu.press(53);
		Emu.waitFor("main menu", 10, () -> c.phase == 12);
	}

	@Test
	public void g_theResultScreensRouteTheWholeStoryToTheEnding() throws Exception {
		Emu.held(() -> {
			c.stage = 28;
			c.chapter = 4;
			c.dialogIndex = 0;
			c.setState(18);
		});
		StringBuilder route = new StringBuilder();
		long end = System.currentTimeMillis() + 400000;
		while (c.phase != 24) {
			assertTrue("story unfinished: " + route, System.currentTimeMillis() < end);
			int phase = c.phase;
			if (phase == 18) {
				// Each stage is finished on its result screen.
				Emu.waitFor("stage " + c.stage + " built", 15, () -> c.dialogIndex > 210);
				route.append(c.stage).append(' ');
				// The loading screen is left for the result without its briefing, which would
				// restart its count.
				Emu.held(() -> {
					c.setState(7);
					c.dialogIndex = 0;
				});
				while (c.phase == 7) {
					BattleEffects state = c.gameState;
					if (state != null && state.cutinStep < 100000)
						Emu.press(53);
					Thread.sleep(30);
				}
			} else if (phase == 15) {
				route.append("title").append(c.textId / 10000).append(' ');
				Emu.press(53);
				Emu.waitFor("tip", 5, () -> c.phase == 17);
				Emu.waitFor("tip shown", 15, () -> c.dialogIndex > 210);
				Emu.press(53);
				Emu.waitFor("talk", 5, () -> c.phase == 16);
			} else if (phase == 16) {
				route.append("talk").append(c.stage).append(' ');
				Emu.press(35);
				Emu.waitFor("after the talk", 5, () -> c.phase != 16);
			} else {
				fail("screen " + phase + " after " + route);
			}
		}
		assertEquals("28 29 talk1 1 2 talk3 3 4 talk5 5 talk30 30 title2 talk6 6 7 talk8 8 9 talk10 10 talk31 31 "
				+ "title3 talk11 11 12 talk13 13 14 talk15 15 talk27 27 talk34 title4 talk16 16 17 talk18 18 19 20 talk32 32 "
				+ "title5 talk21 21 22 talk23 23 24 25 talk26 26 talk33 ", route.toString());
		// The saved stage is 100, so that "continue" shows the ending.
		Emu.held(() -> c.readData(2));
		assertEquals(100, c.stage);
	}
}
