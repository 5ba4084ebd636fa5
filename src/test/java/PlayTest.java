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

	/** Continues a saved game at the stage and plays on to its start. */
	void playStage(int stage) throws Exception {
		Emu.held(() -> {
			c.stage = stage;
			c.writeData(2);
		});
		Emu.openEntry(1);
		Emu.waitFor("stage loading", 10, () -> c.phase == 18);
		Emu.waitFor("loading done", 15, () -> c.dialogIndex > 210);
		Emu.press(53);
		Emu.waitFor("briefing", 10, () -> c.phase == 8);
		Emu.waitFor("briefing shown", 10, () -> c.gameState.cutinStep >= 9);
		Emu.press(53);
		Emu.waitFor("play", 15, () -> c.phase == 6);
	}

	@Test
	public void a_loadingBriefingAndStart() throws Exception {
		playStage(1);
		assertTrue(c.sprites.length > 1);
	}
}
