/*
 * Plays stages of the running MIDlet through Emu and checks how play ends or stops: reaching the
 * goal and its tally, dying or running out of time into game over, the in-game menu, pausing, and
 * a quick-save snapshot that restart and continue bring back. Each test starts from the main menu,
 * continues a saved game at a stage, and judges each step by canvas fields, the HUD clock and
 * record 2. The helpers wait for the hero to stand before each key.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Ending a stage: goal and result, game over, in-game menu, pause and quick save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayEndTest {
	GameCanvas c;

	@Before
	public void toMenu() throws Exception {
		Emu.toMenu();
		c = Emu.canvas;
	}

	/** Plays on from the stage loading screen to the start of play. */
	void fromLoading() throws Exception {
		Emu.waitFor("stage loading", 10, () -> c.phase == 18);
		Emu.toBriefing();
		Emu.startPlay();
	}

	/** Holds right (or left) until the hero's relX passes x, then lets go. */
	void walkTo(int x) throws Exception {
		int key = c.sprites[0].relX < x ? 54 : 52;
		standing();
		// The key is pressed directly rather than through Emu.press, so it stays down until the
		// hero passes x.
		c.keyPressed(key);
		try {
			Emu.waitFor("relX " + x, 20, () -> key == 54 ? c.sprites[0].relX >= x : c.sprites[0].relX <= x);
		} finally {
			// The release sits in finally, so a walk that times out does not leave the key held
			// for the next test.
			Emu.release(key);
		}
	}

	@Test
	public void a_goalResultAndNextStage() throws Exception {
		Emu.playStage(1);
		// 79000 lies just under the 80000 level-up, so the stage's bonuses must lift difficulty
		// from 1 to 2.
		Emu.held(() -> c.score = 79000);
		assertEquals(1, c.difficulty);
		for (int run = 0; run < 2; run++) {
			// Runs 0 and 1 stop at relX 180 and 240, where 56 takes hostage or item k.
			walkTo(180 + 60 * run);
			standing();
			Emu.press(56);
			final int k = run;
			Emu.waitFor("hostage or item " + run, 10, () -> c.gameState.itemIndex[k] == 2);
		}
		walkTo(515);
		long end = System.currentTimeMillis() + 60000;
		while (c.actorFlags[1] == 0 || c.actorFlags[2] == 0) {
			assertTrue("enemies beaten in time", System.currentTimeMillis() < end);
			Emu.heal();
			Emu.press(53);
			Thread.sleep(100);
		}
		walkTo(720);
		Emu.waitFor("result", 10, () -> c.phase == 7);
		int[] b = c.bonusValues.clone();
		// The result holds the time left as minutes in b[1] and seconds in b[0]: 9:12 gives 9 × 60
		// + 12 = 552 s.
		int time = b[1] * 60 + b[0];
		assertTrue("time left " + time, time > 500);
		assertEquals("kills", 2, b[6]);
		assertEquals("hostages", 2, b[8]);
		Emu.waitFor("tally", 20, () -> c.gameState.cutinStep > 34);
		Emu.press(53);
		// Seconds left and b[5] count 100 each, b[9] counts 200 each, and twice the skill price of
		// 1 plus 2 × 100 are added; with 552 s left the time alone adds 55200.
		assertEquals(79000 + time * 100 + b[5] * 100 + 2 * c.hud.getSkillPrice(1) + 2 * 100 + b[9] * 200, c.score);
		Emu.waitFor("prompt", 20, () -> c.hud.resultStep >= 13);
		Emu.press(53);
		assertEquals("level up at 80000", 2, c.difficulty);
		Emu.waitFor("next stage", 20, () -> c.phase == 18);
		assertEquals(2, c.stage);
		Emu.held(() -> {
			// Zeroing both fields first makes the checks below see what record 2 holds.
			c.stage = 0;
			c.difficulty = 0;
			c.readData(2);
		});
		assertEquals("saved stage", 2, c.stage);
		assertEquals("saved level", 2, c.difficulty);
	}

	/** Stage 7: climbs the ladder, breaks the crate and jumps onto the hazard. */
	void dieOnHazard() throws Exception {
		Emu.playStage(7);
		walkTo(90);
		standing();
		Emu.press(50);
		// 50 at relX 90 climbs the ladder to the walkway at relY 86; a getHeroType() of at most 1
		// means the climb has ended.
		Emu.waitFor("upper walkway", 10, () -> c.sprites[0].relY == 86 && c.getHeroType() <= 1);
		walkTo(175);
		// actorFlags[3] turns nonzero once the crate is broken, so 53 is pressed until then.
		while (c.actorFlags[3] == 0) {
			standing();
			Emu.press(53);
		}
		walkTo(285);
		standing();
		Emu.press(50);
		Emu.waitFor("hero down", 10, () -> c.actorFlags[0] != 0);
	}

	void standing() throws Exception {
		Emu.waitFor("standing", 10, () -> c.keyCode == GameCanvas.KEY_NONE && !c.releasePending && c.getHeroType() <= 1);
	}

	@Test
	public void b_deathGameOver() throws Exception {
		dieOnHazard();
		Emu.waitFor("game over", 10, () -> c.phase == 9);
		Emu.waitFor("hero landed", 10, () -> c.sprites[0].screenY >= 260);
		Emu.press(49);
		assertEquals(1, c.dialogState);
		// 54 moves the question's choice to no, and 53 answers with it.
		Emu.press(54);
		Emu.press(53);
		assertEquals("no closes the question", 0, c.dialogState);
		Emu.press(49);
		Emu.press(53);
		Emu.waitFor("stage again", 10, () -> c.phase == 18);
		assertEquals(7, c.stage);
		// Time up: the clock is set to its last second, then 2 leaves for the main menu.
		fromLoading();
		Emu.held(() -> {
			// The clock reads 0:01, so Emu.clock() is 0 × 60 + 1 = 1 and runs out within about a
			// second.
			c.bossHp = 0;
			c.bossMaxHp = 1;
		});
		Emu.waitFor("game over", 15, () -> c.phase == 9);
		Emu.waitFor("hero landed", 10, () -> c.sprites[0].screenY >= 260);
		Emu.press(50);
		Emu.waitFor("main menu", 10, () -> c.phase == 12);
	}

	/** Opens the in-game menu and moves its cursor down to the row. */
	void menuRow(int row) throws Exception {
		if (c.phase == 6) {
			Emu.press(-6);
			Emu.waitFor("in-game menu", 10, () -> c.phase == 23);
		}
		while (c.menuSelection != row)
			Emu.press(-2);
	}

	@Test
	public void c_inGameMenu() throws Exception {
		Emu.playStage(1);
		menuRow(0);
		Emu.press(53);
		Emu.waitFor("resumed", 10, () -> c.phase == 6);
		menuRow(1);
		Emu.press(53);
		Emu.waitFor("options", 10, () -> c.phase == 19);
		Emu.press(-7);
		Emu.waitFor("back to the menu", 10, () -> c.phase == 23);
		menuRow(2);
		Emu.press(53);
		Emu.waitFor("help", 10, () -> c.phase == 20);
		Emu.press(-7);
		Emu.waitFor("back to the menu", 10, () -> c.phase == 23);
		// Main menu? no, then restart? yes.
		menuRow(3);
		Emu.press(53);
		assertEquals(1, c.dialogOpen);
		assertNotNull(c.dialogText);
		// -4 moves the question's choice to no before 53 answers it.
		Emu.press(-4);
		Emu.press(53);
		assertEquals(0, c.dialogOpen);
		menuRow(4);
		Emu.press(53);
		// The first 53 opens the restart question; the second answers yes.
		Emu.press(53);
		Emu.waitFor("stage restarted", 10, () -> c.phase == 18);
		assertEquals(1, c.stage);
		fromLoading();
		menuRow(3);
		Emu.press(53);
		Emu.press(53);
		Emu.waitFor("main menu", 10, () -> c.phase == 12);
	}

	@Test
	public void d_pause() throws Exception {
		Emu.playStage(1);
		Emu.press(-7);
		assertTrue(c.paused);
		int clock = Emu.clock();
		Emu.press(54);
		Thread.sleep(1500);
		assertEquals("the clock stands still", clock, Emu.clock());
		// The hero starts stage 1 at relX 60; had 54 got through, the hero would have walked
		// right.
		assertEquals("keys other than -7 are dropped", 60, c.sprites[0].relX);
		Emu.press(-7);
		assertFalse(c.paused);
		Emu.waitFor("the clock runs", 5, () -> Emu.clock() < clock);
		// Hidden by the system in the middle of a jump attack, whose delayTimer gates the keys.
		standing();
		Emu.press(50);
		Emu.waitFor("jump", 5, () -> c.getHeroType() == 6);
		Emu.press(53);
		Emu.waitFor("jump attack", 5, () -> c.delayTimer == 21);
		// pauseApp, called here as the system would call it, pauses the canvas in the middle of
		// the attack.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(c.paused);
		Emu.press(-7);
		assertFalse("-7 resumes", c.paused);
		Emu.waitFor("attack over", 10, () -> c.delayTimer == 0);
	}

	@Test
	public void e_quickSave() throws Exception {
		Emu.playStage(1);
		walkTo(180);
		standing();
		// 190 is the quick-save key; elapsed reaching 3 marks the save as done.
		Emu.press(190);
		Emu.waitFor("saved", 10, () -> c.elapsed == 3);
		int clock = Emu.clock();
		walkTo(300);
		// Restart in the in-game menu restores the snapshot.
		menuRow(4);
		Emu.press(53);
		Emu.press(53);
		Emu.waitFor("restored", 10, () -> c.phase == 6);
		assertEquals(180, c.sprites[0].relX);
		// The restored clock may differ from the saved one by one second.
		assertEquals(clock, Emu.clock(), 1);
		walkTo(240);
		// So does continue after game over (time up).
		Emu.held(() -> {
			c.bossHp = 0;
			c.bossMaxHp = 1;
		});
		Emu.waitFor("game over", 15, () -> c.phase == 9);
		Emu.waitFor("hero landed", 10, () -> c.sprites[0].screenY >= 260);
		Emu.press(49);
		Emu.press(53);
		Emu.waitFor("restored", 10, () -> c.phase == 6);
		assertEquals(180, c.sprites[0].relX);
		assertEquals(0, c.actorFlags[0]);
		assertEquals(clock, Emu.clock(), 1);
		walkTo(240);
	}
}
