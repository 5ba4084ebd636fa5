import static org.junit.Assert.*;

import org.junit.Test;

/** Every stage builds through its loading screen, with its actors, items and goal. */
public class StageTest {
	@Test
	public void eachStageBuildsWithItsActorsItemsAndGoal() throws Exception {
		GameCanvas c = Emu.start();
		Emu.toMenu();
		int[] actors = c.loadIntArray("/rsc/dat/hero0.dat");
		for (int s = 1; s <= 32; s++) {
			final int stage = s;
			Emu.held(() -> {
				c.stage = stage;
				c.dialogIndex = 0;
				c.setState(18);
			});
			// The loading screen builds the stage (setState(8)) on its twentieth frame.
			Emu.waitFor("stage " + s + " built", 10, () -> c.dialogIndex > 210);
			assertEquals("stage " + s, actors[s - 1], c.sprites.length);
			for (int i = 0; i < c.sprites.length; i++)
				assertNotNull("stage " + s + " actor " + i, c.sprites[i].frames);
			assertTrue("stage " + s + " hero hit points", c.sprites[0].health > 0);
			int items = c.damageLog[s - 1];
			if (items > 0) {
				assertEquals(items, c.gameState.itemTypes.length);
				for (int k = 0; k < items; k++)
					assertTrue("stage " + s + " item " + k, c.gameState.itemTypes[k] == 13 || c.gameState.itemTypes[k] == 14);
			}
			if (s <= 25 || s == 28)
				assertTrue("stage " + s + " goal", c.tileMap[c.gameState.tileY][c.gameState.tileX] != 0xFFFF);
		}
		Emu.toMenu();
	}
}
