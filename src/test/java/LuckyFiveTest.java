import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Lucky 5 rules: the score of a full row, the level tasks and targets, the clock, dead rows and
 * the cost of a round. Cards are suit * 100 + value (ace 14).
 */
public class LuckyFiveTest {

	private Phone phone;
	private Game gm;

	private void start(String mode) throws Exception {
		phone = Phone.play("Lucky 5", mode);
		gm = phone.gs.gm;
	}

	/** Lays four cards in row r, makes the fifth the next card and places it with FIRE. */
	private void row(int r, int... five) throws Exception {
		phone.waitFor("the pause to end", 10, () -> gm.play() && !gm.pause);
		int[][] cards = (int[][]) Phone.get(gm, "cards");
		int[][] states = (int[][]) Phone.get(gm, "states");
		for (int column = 0; column < 4; column++) {
			cards[column][r] = five[column];
			states[column][r] = 2;
		}
		((int[]) Phone.get(gm, "pile_game"))[0] = five[4];
		Phone.set(gm, "curCol", Integer.valueOf(4));
		Phone.set(gm, "curRow", Integer.valueOf(r));
		phone.press(Canvas.FIRE);
	}

	private int state(int column, int r) throws Exception {
		return ((int[][]) Phone.get(gm, "states"))[column][r];
	}

	@Test
	public void fullRowsScoreAsPokerHands() throws Exception {
		start("Practice");
		phone.gs.level = 99;
		int[][] rows = {
			{110, 210, 302, 405, 107},
			{110, 210, 305, 405, 107},
			{110, 210, 310, 405, 107},
			{114, 202, 303, 404, 105},
			{102, 105, 109, 111, 113},
			{110, 210, 310, 405, 105},
			{110, 210, 310, 410, 105},
			{105, 106, 107, 108, 109},
			{110, 111, 112, 113, 114},
		};
		String[] names = {"Pair", "Pairs", "Three", "Straight", "Flush", "Full House", "Four", "Str.Flush",
				"Royal Flush"};
		int[] points = {10, 20, 40, 60, 5, 80, 120, 240, 800};
		for (int i = 0; i < rows.length; i++) {
			int before = gm.wscores;
			row(0, rows[i]);
			assertEquals(names[i], Phone.get(gm, "handName"));
			assertEquals(names[i], before + points[i], gm.wscores);
			phone.waitFor("the scored row to clear", 5, () -> state(4, 0) == 0);
		}
		// a high card scores nothing: the row is marked and stays. An ace ends a straight or
		// starts one, not both: J, Q, K, A, 2 is a high card.
		int before = gm.wscores;
		row(1, 111, 212, 313, 414, 102);
		assertEquals("High Card", Phone.get(gm, "handName"));
		assertEquals(before, gm.wscores);
		assertEquals(4, state(0, 1));
		assertEquals(1, gm.skraz);
	}

	@Test
	public void fourDeadRowsStartAgainFromLevelOne() throws Exception {
		start("Practice");
		phone.gs.level = 3;
		row(0, 113, 209, 306, 404, 102);
		row(1, 112, 208, 305, 403, 110);
		row(2, 111, 207, 304, 402, 109);
		assertEquals(3, phone.gs.level);
		row(3, 114, 210, 308, 406, 103);
		assertEquals(1, phone.gs.level);
		phone.waitFor("a new grid", 5, () -> state(0, 0) + state(0, 1) + state(0, 2) + state(0, 3) == 0);
	}

	@Test
	public void performanceLevelsAskForTheirHands() throws Exception {
		start("Performance");
		byte[][] tasks = gm.zadan;
		assertEquals(1, tasks[0][0]);
		assertEquals(1, tasks[0][1]);
		assertEquals(1, tasks[1][0]);
		// a three is not asked for on level 1
		row(0, 110, 210, 310, 405, 107);
		assertEquals("the first card of a round costs 100", 400, phone.gs.plScores);
		assertEquals(1, tasks[0][1]);
		row(0, 110, 210, 302, 405, 107);
		assertEquals(2, tasks[0][1]);
		assertEquals(1, tasks[0][0]);
		row(0, 111, 211, 302, 405, 107);
		assertEquals(2, tasks[0][0]);
		assertTrue(gm.play());
		row(0, 102, 105, 109, 111, 113);
		assertFalse("all tasks done win the level", gm.play());
		phone.waitFor("level 2", 10, () -> phone.gs.level == 2);
		assertEquals("the bonus is level x 20", 420, phone.gs.plScores);
		assertEquals(1, tasks[2][0]);
		assertEquals(1, tasks[1][1]);
		assertEquals(0, tasks[0][0]);
	}

	@Test
	public void onTimeShortHandsAddSecondsAndTheTargetOpensTheNextLevel() throws Exception {
		start("On time");
		int timer = Phone.getInt(gm, "timer");
		assertEquals(118, timer);
		row(0, 110, 210, 302, 405, 107);
		assertEquals(400, phone.gs.plScores);
		assertEquals("a pair short of the target adds 2 seconds", timer + 2, Phone.getInt(gm, "timer"));
		assertEquals(60, gm.maxsc);
		row(1, 114, 202, 303, 404, 105);
		assertFalse("70 of 60 points win the level", gm.play());
		phone.waitFor("level 2", 10, () -> phone.gs.level == 2);
		assertEquals("the bonus is level x 10", 410, phone.gs.plScores);
		assertEquals(120, gm.maxsc);
	}
}
