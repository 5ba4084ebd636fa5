import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Mini-games from main-menu entry 6: stages 30-32 in challenge mode, each ending by time-out or
 * death on the record screen, which keeps the best score of each in the record store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiniGameTest {
	GameCanvas c;

	@Before
	public void toMenu() throws Exception {
		Emu.toMenu();
		c = Emu.canvas;
	}

	/** Stores a best score for the stage in the record store. */
	void storeBest(int stage, int best) throws Exception {
		Emu.held(() -> {
			int s = c.stage;
			c.stage = stage;
			c.highScoreStage30 = c.highScoreStage31 = c.highScoreStage32 = best;
			c.writeData(6);
			c.stage = s;
			c.readData(6);
		});
	}

	/** The best scores as the record store holds them. */
	int[] storedBests() throws Exception {
		int[] b = new int[3];
		Emu.held(() -> {
			c.readData(6);
			b[0] = c.highScoreStage30;
			b[1] = c.highScoreStage31;
			b[2] = c.highScoreStage32;
		});
		return b;
	}

	/** Chooses the entry in the mini-game list and plays on to the start of its stage. */
	void choose(int entry) throws Exception {
		// A test that left a loading screen through Emu.toMenu leaves its bar full.
		Emu.held(() -> c.dialogIndex = 0);
		Emu.openEntry(6);
		Emu.waitFor("mini-game list", 10, () -> c.phase == 26);
		for (int i = 0; i < entry; i++)
			Emu.press(56);
		assertEquals(entry, c.introStep);
		Emu.press(53);
		Emu.waitFor("stage loading", 10, () -> c.phase == 18);
		assertEquals(30 + entry, c.stage);
		assertEquals(8, c.animTimer);
		toPlay();
	}

	/** Loading screen, briefing, play. */
	void toPlay() throws Exception {
		Emu.toBriefing();
		Emu.startPlay();
		assertEquals(0, c.currentScore);
	}

	/** Holds a key down for a while. */
	void hold(int key, long ms) throws Exception {
		Emu.waitFor("key slot", 5, () -> c.keyCode == GameCanvas.KEY_NONE);
		c.keyPressed(key);
		Emu.waitFor("key taken", 5, () -> c.keyCode == GameCanvas.KEY_NONE);
		Thread.sleep(ms);
		Emu.release(key);
	}

	/** The nearest standing enemy on the hero's row, or -1. */
	int nearestEnemy() {
		int best = -1;
		for (int k = 1; k < c.sprites.length; k++)
			if (c.actorFlags[k] == 0 && c.sprites[k].moveId < 8 && Math.abs(c.sprites[k].relY - c.sprites[0].relY) < 20
					&& (best < 0 || Math.abs(c.sprites[k].relX - c.sprites[0].relX) < Math.abs(c.sprites[best].relX - c.sprites[0].relX)))
				best = k;
		return best;
	}

	/** Turns the hero to the enemy and hits it, its hit points full. */
	void strike(int k) throws Exception {
		Emu.heal();
		int dir = c.sprites[k].relX > c.sprites[0].relX ? 1 : -1;
		if (c.sprites[0].facing != dir)
			Emu.press(dir > 0 ? 54 : 52);
		Emu.press(53);
		Thread.sleep(60);
	}

	/** The clock as fightTo saw it last before the score was reached. */
	int lastClock;

	/** Fights the enemies on the hero's row until the score reaches the given value. */
	void fightTo(int score) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (c.currentScore < score) {
			assertTrue("score " + score + " not reached, still " + c.currentScore, System.currentTimeMillis() < end);
			lastClock = Emu.clock();
			int k = nearestEnemy();
			if (k < 0)
				Thread.sleep(50);
			else if (Math.abs(c.sprites[k].relX - c.sprites[0].relX) > 50)
				hold(c.sprites[k].relX > c.sprites[0].relX ? 54 : 52, 100);
			else
				strike(k);
		}
	}

	/** Walks the hero into the cell of x (20 px wide) on its row, beating the enemies in the way. */
	void walkTo(int x) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (c.toCol(c.sprites[0].relX) != c.toCol(x)) {
			assertTrue("x " + x + " not reached, still " + c.sprites[0].relX, System.currentTimeMillis() < end);
			int dir = x > c.sprites[0].relX ? 1 : -1;
			int k = nearestEnemy();
			if (k > 0 && (c.sprites[k].relX - c.sprites[0].relX) * dir > 0 && Math.abs(c.sprites[k].relX - c.sprites[0].relX) < 50)
				strike(k);
			else {
				// A second step within the walk's 200 ms input window would dash past the cell.
				Emu.waitFor("the walk's input window", 5, () -> c.currentKey == GameCanvas.KEY_NONE);
				hold(dir > 0 ? 54 : 52, 100);
				// The step is judged where the hero comes to a stop.
				Emu.waitFor("the step's end", 5, () -> c.sprites[0].actionState <= 1);
			}
		}
	}

	/** Climbs the ladder under the hero with the key until the hero stands on the given row. */
	void climb(int key, int relY) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Up or down within 200 ms of a walk step, or in a dash, jumps instead of climbing.
		Emu.waitFor("the hero standing", 10, () -> c.currentKey == GameCanvas.KEY_NONE && c.sprites[0].actionState <= 1 && c.delayTimer == 0);
		while (c.sprites[0].relY != relY) {
			assertTrue("row not reached, y " + c.sprites[0].relY, System.currentTimeMillis() < end);
			hold(key, 300);
		}
	}

	/** Lets the clock run out: the run ends on the record screen. */
	void timeOut() throws Exception {
		Emu.held(() -> {
			c.bossHp = 0;
			c.bossMaxHp = 2;
		});
		Emu.waitFor("record screen", 20, () -> c.phase == 25);
	}

	@Test
	public void a_thugsScoreKillsAWaveAddsTimeAndALowerReplayKeepsTheBest() throws Exception {
		storeBest(30, 0);
		choose(0);
		assertEquals(599, Emu.clock());
		fightTo(2);
		// The other two thugs wait on the upper lane: up the ladder at column 16.
		walkTo(330);
		climb(50, 106);
		// The fourth kill rounds the score up to 8 and brings a new wave with 30 s more.
		fightTo(8);
		// (The game thread rounds the score up first, then adds the time and stands the four up again.)
		Emu.waitFor("30 s added to " + lastClock, 5, () -> Emu.clock() >= lastClock + 25);
		Emu.waitFor("a new wave", 5, () -> c.actorFlags[1] * c.actorFlags[2] * c.actorFlags[3] * c.actorFlags[4] == 0);
		timeOut();
		int score = c.currentScore;
		assertTrue(score >= 8);
		assertEquals(score, c.highScoreStage30);
		assertEquals(score, storedBests()[0]);
		// 1 plays again; a run that scores nothing keeps the best.
		Emu.press(49);
		Emu.waitFor("stage loading", 10, () -> c.phase == 18);
		assertEquals(30, c.stage);
		toPlay();
		timeOut();
		assertEquals(0, c.currentScore);
		assertEquals(score, c.highScoreStage30);
		assertEquals(score, storedBests()[0]);
		Emu.press(50);
		Emu.waitFor("mini-game list", 10, () -> c.phase == 26);
	}

	@Test
	public void b_trapsScoreBrokenWallsUntilTheyCrushTheHero() throws Exception {
		Emu.held(() -> {
			c.stage = 7;
			c.writeData(2);
		});
		storeBest(31, 99);
		choose(1);
		// No clock here: the walls come in from both edges; the hero meets them with blows.
		long end = System.currentTimeMillis() + 90000;
		while (c.phase == 6) {
			assertTrue("the run did not end", System.currentTimeMillis() < end);
			if (c.sprites[0].facing != -1)
				Emu.press(52);
			Emu.press(53);
			Thread.sleep(60);
		}
		Emu.waitFor("record screen", 10, () -> c.phase == 25);
		assertEquals(599, Emu.clock());
		assertEquals(2, c.actorFlags[0]);
		assertTrue(c.currentScore > 0 && c.currentScore < 99);
		assertEquals(99, c.highScoreStage31);
		assertEquals(99, storedBests()[1]);
		// 2 goes back to the list and to the story's stage.
		Emu.press(50);
		Emu.waitFor("mini-game list", 10, () -> c.phase == 26);
		assertEquals(7, c.stage);
		Emu.press(-7);
		Emu.waitFor("main menu", 10, () -> c.phase == 12);
		assertEquals(6, c.hardMode);
	}

	@Test
	public void c_hostagesScorePickupsAndEverySecondAddsTimeAndMovesThem() throws Exception {
		storeBest(32, 0);
		choose(2);
		// Hostage 1 on the lower lane, past a thug.
		walkTo(180);
		Emu.press(56);
		Emu.waitFor("a rescue", 10, () -> c.currentScore == 1);
		// Hostage 0 on the upper lane, up the ladder at column 11.
		walkTo(230);
		climb(50, 106);
		walkTo(180);
		int before = Emu.clock();
		Emu.press(56);
		Emu.waitFor("a second rescue", 10, () -> c.currentScore == 2);
		// The game thread counts the point first, then moves the hostages and adds the time.
		Emu.waitFor("30 s added to " + before, 5, () -> Emu.clock() >= before + 25);
		for (int i = 0; i < 2; i++) {
			int col = c.gameState.itemCols[i];
			assertEquals(0, c.gameState.itemIndex[i]);
			assertTrue("hostage " + i + " moved to column " + col, col >= 1 && col <= 5 || col >= 11 && col <= 15);
			assertEquals(4, c.tileMap[c.gameState.itemRows[i]][col]);
		}
		timeOut();
		assertEquals(2, c.currentScore);
		assertEquals(2, c.highScoreStage32);
		assertEquals(2, storedBests()[2]);
	}
}
