/*
 * Tests GameScreen's ten-entry score table by filling scores and Names through reflection and
 * calling addRecord directly. Names is one char array holding five chars per rank. The record
 * store round trip calls writeRecords, then starts the MIDlet again without clearing the store and
 * compares every saved field.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The score table, its record store round trip, and name entry's multi-tap letters.
 */
public class ScoreTableTest {

	/**
	 * Fills all ten ranks, each named "N" plus its rank padded to five chars and copied at offset
	 * 5 * rank.
	 */
	private static void table(GameScreen gs, int... scores) throws Exception {
		int[] table = (int[]) Phone.get(gs, "scores");
		for (int i = 0; i < 10; i++) {
			table[i] = scores[i];
			new String("N" + i + "   ").getChars(0, 5, gs.Names, 5 * i);
		}
	}

	@Test
	public void newScoresRankBelowEqualOnesAndTheTenthDropsOff() throws Exception {
		GameScreen gs = Phone.start(true).gs;
		table(gs, 100, 90, 80, 70, 60, 50, 40, 30, 20, 10);
		gs.plScores = 50;
		new String("NEW  ").getChars(0, 5, gs.plName, 0);
		// A score of 50 ties rank 5, so it goes in below it at rank 6, and the 10 at rank 9 drops
		// off.
		assertEquals(6, gs.addRecord());
		assertArrayEquals(new int[] {100, 90, 80, 70, 60, 50, 50, 40, 30, 20}, (int[]) Phone.get(gs, "scores"));
		assertEquals("N5   NEW  N6   ", new String(gs.Names, 25, 15));
		// The name at offset 45 is rank 9, which now holds N8, moved down one place.
		assertEquals("N8   ", new String(gs.Names, 45, 5));
		gs.plScores = 20;
		// A score of 20 only equals the last score, so it is not added and the call returns -1.
		assertEquals(-1, gs.addRecord());
		gs.plScores = 200;
		assertEquals(0, gs.addRecord());
		assertEquals("NEW  N0   ", new String(gs.Names, 0, 10));
	}

	@Test
	public void settingsAndTableSurviveTheRecordStore() throws Exception {
		GameScreen gs = Phone.start(true).gs;
		table(gs, 900, 800, 700, 600, 500, 400, 300, 200, 100, 0);
		gs.st.locale = "ru";
		gs.plScores = 1234;
		gs.draw1 = false;
		gs.hard = true;
		gs.level = 7;
		gs.fonn = 3;
		gs.rubaha = 4;
		gs.Sounds = false;
		gs.Melody = false;
		new String("ABCDE").getChars(0, 5, gs.plName, 0);
		String names = new String(gs.Names);
		gs.writeRecords();

		GameScreen next = Phone.start(false).gs;
		assertEquals("ru", next.st.locale);
		assertEquals(1234, next.plScores);
		assertFalse(next.draw1);
		assertEquals(true, next.hard);
		assertEquals(7, next.level);
		assertEquals(3, next.fonn);
		assertEquals(4, next.rubaha);
		assertFalse(next.Sounds);
		assertFalse(next.Melody);
		assertFalse("not a first run", next.newgame);
		assertArrayEquals(new int[] {900, 800, 700, 600, 500, 400, 300, 200, 100, 0}, (int[]) Phone.get(next, "scores"));
		assertEquals(names, new String(next.Names));
		assertEquals("ABCDE", new String(next.plName));
	}

	@Test
	public void nameKeysCycleLettersThenTheDigitAndAnotherKeyMovesOn() throws Exception {
		Phone phone = Phone.startAtMenu(true);
		char[] seen = new char[5];
		for (int i = 0; i < 5; i++) {
			phone.key(Canvas.KEY_NUM2);
			seen[i] = phone.gs.plName[0];
		}
		assertEquals("ABC2A", new String(seen));
		phone.key(Canvas.KEY_NUM9);
		phone.key(Canvas.KEY_NUM9);
		phone.key(Canvas.KEY_NUM0);
		// The 9 twice gives X at position 1, the 0 a space at position 2, and the 7 starts P at
		// position 3.
		phone.key(Canvas.KEY_NUM7);
		assertEquals("AX P-", new String(phone.gs.plName));
	}
}
