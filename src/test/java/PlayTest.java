import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playing a stage: loading, briefing, moves, fights, items, goal, result, death and menus. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	GameCanvas c;

	@Before
	public void toMenu() throws Exception {
		Emu.toMenu();
		c = Emu.canvas;
	}

	/** Plays to the stage's start and lets the hero take the pending release of the briefing key. */
	void playAndStand(int stage) throws Exception {
		Emu.playStage(stage);
		Emu.press(50);
		idle();
	}

	FighterState hero() {
		return c.sprites[0];
	}

	/**
	 * Holds a key down until the condition holds, then lets it go and waits for the stance. The
	 * press waits for the stance and for the last key's input time to end, or it would be dropped.
	 */
	void hold(int key, Emu.Cond until) throws Exception {
		idle();
		Emu.waitFor("key slot", 5, () -> c.keyCode == GameCanvas.KEY_NONE && c.currentKey == GameCanvas.KEY_NONE);
		c.keyPressed(key);
		Emu.waitFor("holding " + key, 15, until);
		Emu.release(key);
		idle();
	}

	/** Waits until the hero stands (action 0 or 1) with no special move running. */
	void idle() throws Exception {
		Emu.waitFor("stance", 10, () -> hero().actionState <= 1 && c.delayTimer == 0 && c.mode == 0);
	}

	@Test
	public void a_loadingBriefingAndStart() throws Exception {
		Emu.playStage(1);
		assertTrue(c.sprites.length > 1);
	}

	@Test
	public void b_moving() throws Exception {
		Emu.playStage(4);
		// the release of the briefing key is still pending: a first jump takes it
		Emu.press(50);
		Emu.waitFor("jump", 5, () -> hero().actionState == 6);
		Emu.waitFor("landing", 5, () -> hero().actionState == 28);
		idle();
		hold(54, () -> hero().actionState == 2 && hero().relX >= 81);
		assertTrue(hero().relX <= 100);
		Emu.press(52);
		Emu.waitFor("a step left", 5, () -> hero().actionState == 1);
		Emu.press(52);
		Emu.waitFor("dash left", 5, () -> hero().actionState == 5);
		Emu.waitFor("dash stops at the edge", 10, () -> hero().actionState == 1);
		assertTrue(hero().relX < 40);
		hold(54, () -> hero().relX >= 81);
		Emu.press(50);
		Emu.waitFor("ladder up", 10, () -> c.delayTimer == 20);
		Emu.waitFor("upper walkway", 10, () -> hero().relY == 86 && c.delayTimer == 0);
		Emu.press(56);
		Emu.waitFor("ladder down", 10, () -> hero().relY == 166 && c.delayTimer == 0);
		Emu.press(50);
		Emu.waitFor("up again", 10, () -> hero().relY == 86 && c.delayTimer == 0);
		FighterState box = c.sprites[2];
		assertEquals(9, box.moveId);
		int boxX = box.relX;
		hold(54, () -> hero().actionState == 20 && box.relX > boxX);
		Emu.press(50);
		Emu.waitFor("step onto the box", 5, () -> c.delayTimer == 13);
		idle();
		assertEquals(66, hero().relY);

		Emu.toMenu();
		playAndStand(3);
		hold(54, () -> hero().relX >= 81);
		Emu.press(50);
		Emu.waitFor("upper walkway", 10, () -> hero().relY == 86 && c.delayTimer == 0);
		assertEquals(8, c.sprites[3].moveId);
		hold(54, () -> hero().relX >= 185);
		Emu.press(50);
		Emu.waitFor("grab the ledge", 5, () -> c.delayTimer == 13 && hero().actionState == 6);
		idle();
		assertEquals(46, hero().relY);
	}

	@Test
	public void c_hostageAndItemBox() throws Exception {
		playAndStand(1);
		hold(54, () -> hero().relX >= 170);
		Emu.press(56);
		Emu.waitFor("hostage rescued", 5, () -> c.gameState.itemIndex[0] == 2);
		assertEquals(0, c.gameState.itemIndex[1]);
		hold(54, () -> hero().relX >= 230);
		Emu.press(56);
		Emu.waitFor("item box taken", 5, () -> c.gameState.itemIndex[1] == 2);
	}

	/** Walks up to the enemy unless it is within reach already. */
	void closeIn(FighterState enemy) throws Exception {
		if (enemy.screenX - hero().screenX >= 50)
			hold(54, () -> enemy.screenX - hero().screenX < 50);
	}

	boolean hurt() {
		return hero().actionState == 22 || hero().actionState == 23;
	}

	/**
	 * Lands the opening 5, 5 on the standing enemy, retrying a blow that missed; false when the
	 * enemy's own blow cut it short. The hero starts it with full hit points.
	 */
	boolean openCombo(FighterState enemy) throws Exception {
		Emu.heal();
		for (int tries = 0;; tries++) {
			Emu.waitFor("enemy stands", 10, () -> enemy.actionState <= 5);
			closeIn(enemy);
			Emu.press(53);
			// the enemy may strike first, and a hurt hero drops the key
			Emu.waitFor("attack", 5, () -> hero().actionState == 8 || hurt());
			if (hurt())
				return false;
			Emu.waitFor("blow ends", 5, () -> c.armed || hero().actionState != 8);
			if (c.armed)
				break;
			assertTrue("the first blow keeps missing", tries < 12);
			idle();
		}
		Emu.press(53);
		Emu.waitFor("second blow", 5, () -> hero().actionState == 10 || hurt());
		return !hurt();
	}

	/**
	 * Plays a finisher from the second blow by its follow-up keys; it counts as combo key k. A
	 * chain that the enemy's own blow cuts short is played again.
	 */
	void finisher(FighterState enemy, int k, int... keys) throws Exception {
		int before = c.gameState.comboCount[k];
		for (int tries = 0; c.gameState.comboCount[k] == before; tries++) {
			assertTrue("finisher " + k + " keeps being cut short", tries < 12);
			if (openCombo(enemy)) {
				for (int key : keys) {
					if (key == 56 && keys.length > 1)
						Emu.waitFor("hop", 5, () -> hero().actionState == 16 || hurt());
					Emu.press(key);
				}
				Emu.waitFor("finisher " + k + " ends", 10, () -> c.gameState.comboCount[k] > before || hurt());
			}
			idle();
		}
		assertEquals(before + 1, c.gameState.comboCount[k]);
	}

	@Test
	public void d_fighting() throws Exception {
		playAndStand(1);
		FighterState enemy = c.sprites[1];
		assertEquals("stat1 gives enemy kind 1 60 hit points", 60, enemy.maxHealth);
		closeIn(enemy);
		// A blow's damage is a roll less the hero's defence, which can come to nothing or less.
		Emu.waitFor("an enemy hits back", 60, () -> hero().health < 300);
		Emu.waitFor("hurt", 5, this::hurt);
		// 5, 5, 5 chain three blows; an enemy's blow can cut the chain short, and it starts again.
		boolean third = false;
		for (int tries = 0; !third && c.actorFlags[1] == 0; tries++) {
			assertTrue("the chain keeps being cut short", tries < 12);
			idle();
			if (openCombo(enemy)) {
				Emu.press(53);
				Emu.waitFor("third blow", 5, () -> hero().actionState == 12 || hurt());
				third = hero().actionState == 12;
			}
		}
		idle();
		assertTrue("the blows take hit points", enemy.health < 60);
		while (c.actorFlags[1] == 0) {
			Emu.heal();
			closeIn(enemy);
			Emu.press(53);
			Emu.waitFor("blow ends", 5, () -> c.armed || hero().actionState != 8);
			if (c.armed)
				Emu.press(53);
			idle();
		}
		Emu.waitFor("the beaten enemy is gone", 5, () -> c.actorFlags[1] == 2);
		assertTrue(enemy.health <= 0);
	}

	@Test
	public void f_finishersAndFullCombo() throws Exception {
		playAndStand(1);
		FighterState enemy = c.sprites[1];
		Emu.held(() -> {
			enemy.health = 5000;
			c.chargeLeft = 0;
		});
		// Three different finishers within the 8 s window make a full combo. When the enemy's blows
		// force so many retries that the window lapses, the three are played again in a new one.
		for (int tries = 0; c.gameState.comboCount[5] == 0; tries++) {
			assertTrue("the combo window keeps lapsing", tries < 4);
			Emu.waitFor("an empty window", 10, () -> c.gameState.last_combo_key == -1);
			finisher(enemy, 0, 53);
			finisher(enemy, 1, 54);
			assertEquals(0, c.chargeLeft);
			finisher(enemy, 3, 56);
			Emu.waitFor("full combo or a lapsed window", 10,
					() -> c.gameState.comboCount[5] == 1 || c.gameState.last_combo_key == -1);
		}
		assertEquals("a fifth of the rage gauge", 20, c.chargeLeft);
		Emu.waitFor("coin dropped and taken", 10, () -> c.gameState.collectCount == 1);
		// the other two: 2 then 8 (hop and kick), 4 (a dash back, a lunge and a blow)
		finisher(enemy, 2, 50, 56);
		finisher(enemy, 4, 52);
		assertEquals(1, c.gameState.comboCount[5]);
	}

	@Test
	public void g_dashAttackAndJumpKick() throws Exception {
		playAndStand(1);
		FighterState enemy = c.sprites[1];
		Emu.held(() -> enemy.health = 5000);
		// The enemy's own blow can cut the dash attack short; the hero then backs off and dashes again.
		for (int tries = 0; enemy.health == 5000; tries++) {
			assertTrue("the dash attack keeps being cut short", tries < 8);
			if (tries > 0)
				hold(52, () -> enemy.screenX - hero().screenX >= 130);
			hold(54, () -> enemy.screenX - hero().screenX < 110);
			Emu.press(54);
			Emu.waitFor("a step", 5, () -> hero().actionState == 0);
			Emu.press(54);
			Emu.waitFor("dash", 5, () -> hero().actionState == 4);
			Emu.press(53);
			Emu.waitFor("dash attack", 5, () -> hero().actionState == 14);
			Emu.waitFor("it hits", 5, () -> enemy.health < 5000 || hero().actionState != 14);
		}
		idle();
		assertEquals("a dash attack is no finisher", 0, c.gameState.comboCount[1]);
		int hp = enemy.health;
		Emu.waitFor("enemy stands", 10, () -> enemy.actionState <= 5);
		closeIn(enemy);
		Emu.press(50);
		Emu.waitFor("jump", 5, () -> hero().actionState == 6);
		Emu.press(53);
		Emu.waitFor("jump kick", 5, () -> c.delayTimer == 21);
		Emu.waitFor("it hits", 5, () -> enemy.health < hp);
		idle();
	}

	@Test
	public void e_transformations() throws Exception {
		playAndStand(1);
		// next to an enemy in the middle of its blow, which the cut-in freezes
		FighterState enemy = c.sprites[1];
		hold(54, () -> enemy.screenX - hero().screenX < 60);
		Emu.waitFor("enemy attacks", 20, () -> enemy.actionState == 4 || enemy.actionState == 5);
		// A blow that lands first leaves the hero hurt, and * waits until it stands again.
		for (int tries = 0; c.mode == 0 && hero().characterType != 6; tries++) {
			assertTrue("* keeps being refused", tries < 20);
			Emu.press(42);
			Thread.sleep(300);
		}
		Emu.waitFor("form 6", 10, () -> hero().characterType == 6 && c.mode == 0);
		Emu.waitFor("hit points drain", 10, () -> hero().health < 300);
		Emu.press(42);
		Emu.waitFor("back", 10, () -> hero().characterType == 0 && c.mode == 0);
		Emu.press(35);
		assertEquals("no rage, no form 7", 0, c.mode);
		Emu.held(() -> c.chargeLeft = 20);
		Emu.press(35);
		Emu.waitFor("form 7", 10, () -> hero().characterType == 7 && c.mode == 0);
		Emu.waitFor("rage drains", 10, () -> c.chargeLeft < 20);
		Emu.press(35);
		Emu.waitFor("back", 10, () -> hero().characterType == 0 && c.mode == 0);
	}

	@Test
	public void h_keyAndBars() throws Exception {
		playAndStand(17);
		// in stage 17 the crate in slot 19 drops the door key (onKey), which opens a bar pair
		FighterState crate = c.sprites[19];
		assertEquals(10, crate.moveId);
		hold(54, () -> hero().relX >= 81);
		Emu.press(50);
		Emu.waitFor("upper walkway", 10, () -> hero().relY == 86 && c.delayTimer == 0);
		hold(54, () -> hero().relX >= 320 && hero().relX <= 340);
		Emu.press(50);
		idle();
		assertEquals("no key, the bar stays shut", 0, c.barFlags[0]);
		hold(54, () -> crate.screenX - hero().screenX < 50);
		Emu.press(53);
		Emu.waitFor("the crate breaks and drops the door key", 5, () -> c.actorFlags[19] == 2 && crate.dropType == 2);
		hold(54, () -> c.gameState.pendingHit == 5);
		hold(52, () -> hero().relX <= 340);
		Emu.press(50);
		Emu.waitFor("the bar opens", 5, () -> c.barFlags[0] == 3 && c.delayTimer == 14);
		assertEquals("the key is used up", 0, c.gameState.pendingHit);
		idle();
		assertEquals("hand over hand to the other end", 12, c.toCol(hero().relX));
	}

	@Test
	public void i_jumpPad() throws Exception {
		playAndStand(11);
		hold(54, () -> hero().relX >= 81);
		Emu.press(50);
		Emu.waitFor("upper walkway", 10, () -> hero().relY == 86 && c.delayTimer == 0);
		hold(54, () -> hero().relX >= 165);
		assertEquals(8, c.toCol(hero().relX));
		Emu.press(56);
		Emu.waitFor("the pad springs", 5, () -> c.gameState.effectIndex[0] > 0 && c.gameState.triggerTile == 33);
		Emu.waitFor("the hero hops", 5, () -> hero().actionState == 6);
		// above relY 110 already, handleIdleTurn spends the pad without a lift
		Emu.waitFor("pad spent", 5, () -> c.gameState.triggerTile == 0 && hero().actionState == 26);
		idle();
		assertEquals(86, hero().relY);
	}

	/** Walks on stage 19's ground up to the piece on row 7 and hangs from it, its top 66 px above the feet. */
	void hangFromHighLedge() throws Exception {
		playAndStand(19);
		hold(54, () -> hero().relX >= 185);
		Emu.press(50);
		// the hang holds on its last pose, 4, the only one that takes keys
		Emu.waitFor("hang", 5, () -> c.delayTimer == 13 && hero().actionState == 2 && hero().frameIndex == 4);
		assertEquals(106, hero().relY);
	}

	@Test
	public void j_ledgeHangPullUpAndDrop() throws Exception {
		hangFromHighLedge();
		Emu.press(56);
		Emu.waitFor("drop", 5, () -> c.delayTimer == 0 && hero().relY == 146);
		idle();
		assertTrue(hero().relX < 200);
		Emu.toMenu();
		hangFromHighLedge();
		Emu.press(50);
		Emu.waitFor("pull-up", 5, () -> c.delayTimer == 0 && hero().relX > 200);
		idle();
		assertEquals("on top of the piece", 106, hero().relY);
		int clock = Emu.clock();
		Emu.press(50);
		Emu.waitFor("a jump on top of the piece", 5, () -> hero().actionState == 6);
		Emu.waitFor("the clock runs", 5, () -> Emu.clock() < clock);
	}

	@Test
	public void k_spring() throws Exception {
		playAndStand(15);
		// stage 15's crate in slot 20 drops the spring key (onKey); object 11 is the last sprite
		FighterState crate = c.sprites[20], spring = c.sprites[21];
		assertEquals(11, spring.moveId);
		hold(54, () -> hero().relX >= 81);
		Emu.press(50);
		Emu.waitFor("upper walkway", 10, () -> hero().relY == 86 && c.delayTimer == 0);
		hold(54, () -> crate.screenX - hero().screenX < 50);
		Emu.press(53);
		Emu.waitFor("the crate breaks and drops the spring key", 5, () -> c.actorFlags[20] == 2 && crate.dropType == 1);
		hold(54, () -> c.gameState.pendingHit == 4);
		hold(54, () -> hero().relX >= 290);
		assertEquals(14, c.toCol(hero().relX));
		Emu.press(56);
		Emu.waitFor("the spring goes off", 5, () -> spring.actionState > 0 && c.delayTimer == 11);
		assertEquals("the key is used up", 0, c.gameState.pendingHit);
		Emu.waitFor("the spring is spent", 5, () -> c.actorFlags[21] == 2);
	}

	@Test
	public void l_jumpPadLift() throws Exception {
		playAndStand(13);
		// stage 13's second pad lies on the ground row, low enough for the pad to lift the hero
		hold(54, () -> hero().relX >= 110);
		assertEquals(5, c.toCol(hero().relX));
		Emu.press(56);
		Emu.waitFor("the pad springs", 5, () -> c.gameState.triggerTile == 33);
		Emu.waitFor("lifted above relY 110", 5, () -> c.gameState.triggerTile == 0);
		idle();
		assertEquals(106, hero().relY);
	}
}
