/*
 * Drives the main menu of the running MIDlet with Emu's key presses and checks the phase, menu
 * fields and record-store contents that each step leaves. All tests share one canvas and run in
 * name order, so the first meets the logos and title, later ones start from the main menu that the
 * set-up restores, and the exit test, named to run last, ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start and menus: logos, title, main menu and its entries, through the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	GameCanvas c;

	@Before
	public void toMenu() throws Exception {
		c = Emu.start();
		// Phases up to 3 are the logos and title, which are left running for the first test; any
		// later phase is taken back to the main menu.
		if (c.phase > 3)
			Emu.toMenu();
	}

	@Test
	public void a_logosAndTitleLeadToTheMainMenuWhoseWheelTurnsBothWays() throws Exception {
		// The first test of the class meets the MIDlet at its start: logos, then the title.
		Emu.waitFor("logos", 10, () -> c.phase == 1);
		Emu.waitFor("title", 10, () -> c.phase == 3);
		Emu.toMenu();
		int entry = c.hardMode;
		Emu.press(50);
		Emu.waitFor("wheel", 5, () -> c.inputDelay == 0);
		// Key 50 turns the seven-entry wheel back one and wraps: from entry 0 it lands on 6, since
		// (0 + 6) % 7 is 6.
		assertEquals((entry + 6) % 7, c.hardMode);
		Emu.press(-2);
		Emu.waitFor("wheel", 5, () -> c.inputDelay == 0);
		Emu.press(56);
		Emu.waitFor("wheel", 5, () -> c.inputDelay == 0);
		// -2 and 56 each turn it forward one, so from entry 0 the wheel goes 6, then 0, then 1.
		assertEquals((entry + 1) % 7, c.hardMode);
	}

	@Test
	public void b_newGameAsksFirstAndNoReturnsToTheMenu() throws Exception {
		Emu.openEntry(0);
		Emu.waitFor("confirm", 5, () -> c.phase == 22);
		// 54 moves the question's choice to no (actionState 1), and 53 then answers with it.
		Emu.press(54);
		assertEquals(1, c.actionState);
		Emu.press(53);
		Emu.waitFor("menu", 5, () -> c.phase == 12);
	}

	@Test
	public void c_newGameYesWipesTheProgressAndStartsThePrologue() throws Exception {
		Emu.held(() -> {
			c.stage = 7;
			c.score = 1234;
			c.writeData(2);
		});
		Emu.openEntry(0);
		Emu.waitFor("confirm", 5, () -> c.phase == 22);
		Emu.press(53);
		Emu.waitFor("prologue", 10, () -> c.phase == 14);
		assertEquals(300, c.textId);
		Emu.held(() -> {
			// Setting stage 9 first makes the check below see the value read from record 2, not a
			// leftover field.
			c.stage = 9;
			c.readData(2);
		});
		assertEquals(0, c.stage);
		assertEquals(0, c.score);
	}

	@Test
	public void d_continueGoesToTheSavedStageOrTheEnding() throws Exception {
		Emu.held(() -> {
			c.stage = 5;
			c.writeData(2);
		});
		Emu.openEntry(1);
		Emu.waitFor("stage loading", 10, () -> c.phase == 18);
		assertEquals(5, c.stage);
		Emu.toMenu();
		Emu.held(() -> {
			// A saved stage of 100 takes continue to the ending (phase 24) instead of a loading
			// screen.
			c.stage = 100;
			c.writeData(2);
		});
		Emu.openEntry(1);
		Emu.waitFor("ending", 10, () -> c.phase == 24);
	}

	@Test
	public void e_optionsChangeVolumeAndSpeedAndAreStored() throws Exception {
		Emu.openEntry(2);
		Emu.waitFor("options", 5, () -> c.phase == 19);
		int volume = c.volumeLevel;
		Emu.press(54);
		assertEquals((volume + 1) % 4, c.volumeLevel);
		Emu.press(50);
		int speed = c.frameSkip;
		Emu.press(52);
		// 52 turns the speed down one and wraps: from 0 it goes to 2, since (0 + 2) % 3 is 2.
		assertEquals((speed + 2) % 3, c.frameSkip);
		Emu.press(-7);
		Emu.waitFor("menu", 5, () -> c.phase == 12);
		assertEquals(2, c.hardMode);
		// The next start reads the options record back.
		Emu.held(() -> {
			c.volumeLevel = volume;
			c.frameSkip = speed;
			c.readData(1);
		});
		assertEquals((volume + 1) % 4, c.volumeLevel);
		assertEquals((speed + 2) % 3, c.frameSkip);
		Emu.held(() -> {
			// Leaves record 1 holding speed 1 for any later start, whatever speed was stored
			// before.
			c.frameSkip = 1;
			c.writeData(1);
		});
	}

	@Test
	public void f_helpOpensATopicPagesItAndGoesBack() throws Exception {
		Emu.openEntry(3);
		Emu.waitFor("help", 5, () -> c.phase == 20);
		Emu.press(56);
		assertEquals(1, c.menuIndex);
		Emu.press(53);
		assertEquals(1, c.flashTimer);
		assertEquals(8281, c.textId);
		int page = c.textRenderer.lineStart;
		Emu.press(54);
		assertNotEquals(page, c.textRenderer.lineStart);
		// The controls take two pages of text, then a third with the picture of the keys.
		Emu.press(54);
		assertEquals(2, c.textRenderer.lineStart);
		Emu.press(54);
		// A fourth page wraps back to the first.
		assertEquals(0, c.textRenderer.lineStart);
		Emu.press(-7);
		// The first -7 only closes the topic (flashTimer back to 0); a second -7 leaves help.
		assertEquals(0, c.flashTimer);
		Emu.press(-7);
		Emu.waitFor("menu", 5, () -> c.phase == 12);
		assertEquals(3, c.hardMode);
	}

	@Test
	public void g_creditsGoBackToTheMenu() throws Exception {
		Emu.openEntry(4);
		Emu.waitFor("credits", 5, () -> c.phase == 27);
		Emu.press(-7);
		Emu.waitFor("menu", 5, () -> c.phase == 12);
	}

	@Test
	public void z_exitDestroysTheMidlet() throws Exception {
		// Taken before exit, so that the wait can see the current MIDlet replaced.
		Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
		Emu.openEntry(5);
		Emu.waitFor("the MIDlet destroyed", 5, () -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
