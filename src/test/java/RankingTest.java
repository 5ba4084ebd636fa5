import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online ranking (phase 21), opened from the credits, against the stand-in of stubs/ on the
 * port Giant.jad names; the handset's number is 011 (SKT) + 1234567.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingTest {
	GameCanvas c;
	RankingServer server;

	@Before
	public void toMenu() throws Exception {
		Emu.toMenu();
		c = Emu.canvas;
	}

	@After
	public void stopServer() throws Exception {
		if (server != null)
			server.close();
	}

	/** Opens the credits (menu entry 4) and, with the confirm key, the ranking's "connect?" page. */
	void toRanking() throws Exception {
		Emu.openEntry(4);
		Emu.waitFor("credits", 5, () -> c.phase == 27);
		Emu.press(53);
		Emu.waitFor("ranking", 5, () -> c.phase == 21);
		assertEquals(0, c.eventCount);
	}

	/** Answers yes on the "connect?" page and waits for the notice. */
	void toNotice() throws Exception {
		toRanking();
		Emu.press(-5);
		Emu.waitFor("notice", 20, () -> c.eventCount == 2);
	}

	@Test
	public void a_connectNoReturnsToTheMenu() throws Exception {
		toRanking();
		Emu.press(54);
		assertEquals(1, c.actionState);
		Emu.press(-5);
		Emu.waitFor("menu", 5, () -> c.phase == 12);
		assertEquals(4, c.hardMode);
	}

	@Test
	public void b_connectYesReadsTheNotice() throws Exception {
		server = new RankingServer(7326);
		toNotice();
		assertEquals(RankingServer.NOTICE, c.noticeText);
	}

	@Test
	public void c_uploadShowsTheTopTenPagesAndLeaves() throws Exception {
		server = new RankingServer(7326);
		// Eleven others have sent story 500..5500, kill 0, smash 100 and rescue 10.
		for (int i = 1; i <= 11; i++)
			server.ranking("010999900" + (10 + i), new int[] { 500 * i, 0, 100, 10 });
		Emu.held(() -> {
			c.readData(1);
			c.setSaveInt(7, 4200);
			c.setSaveInt(11, 30);
			c.setSaveInt(12, 20);
			c.setSaveInt(13, 10);
			c.writeData(1);
		});
		toNotice();
		Emu.press(-5);
		Emu.waitFor("top ten", 20, () -> c.eventCount == 4);
		// Story: three are ahead; the phone numbers are masked as first3*last4.
		assertArrayEquals(new int[] { 4, 4200 }, c.costTable[0]);
		assertEquals("010*0021", c.nameList[0][0]);
		assertEquals("011*4567", c.nameList[0][3]);
		assertEquals(4200, c.hitTable[0][3]);
		assertEquals(1500, c.hitTable[0][9]);
		// Kill: first; smash: behind all eleven; rescue: a tie, ranked first after the earlier ones.
		assertArrayEquals(new int[] { 1, 30 }, c.costTable[1]);
		assertEquals("011*4567", c.nameList[1][0]);
		assertArrayEquals(new int[] { 12, 20 }, c.costTable[2]);
		assertEquals(100, c.hitTable[2][9]);
		assertArrayEquals(new int[] { 1, 10 }, c.costTable[3]);
		assertEquals("010*0011", c.nameList[3][0]);
		// 4/6 turn the category round, 2/8 the page.
		Emu.press(54);
		assertEquals(1, c.itemSlot);
		Emu.press(52);
		Emu.press(52);
		assertEquals(3, c.itemSlot);
		Emu.press(56);
		assertEquals(1, c.listSelect);
		Emu.held(() -> c.paintRanking(Image.createImage(240, 320).getGraphics()));
		Emu.press(50);
		assertEquals(0, c.listSelect);
		// Cancel leaves for the menu.
		Emu.press(-5);
		Emu.waitFor("menu", 5, () -> c.phase == 12);
		assertEquals(4, c.hardMode);
	}

	@Test
	public void d_serverDownShowsTheErrorPageWhichLeaves() throws Exception {
		toRanking();
		Emu.press(-5);
		Emu.waitFor("error page", 20, () -> c.eventCount == 5);
		Emu.press(-5);
		Emu.waitFor("menu", 5, () -> c.phase == 12);
		assertEquals(4, c.hardMode);
	}
}
