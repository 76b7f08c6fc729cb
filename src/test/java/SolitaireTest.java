import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Solitaire rules on a board laid out by hand. Cards are suit * 100 + value (ace 14); suits 1
 * and 2 are one colour, 3 and 4 the other. Row 0 holds the stock (column 0), the waste (1) and
 * the foundations (3 to 6); the columns start at row 1.
 */
public class SolitaireTest {

	private Phone phone;
	private Game gm;
	private int[][] cards;
	private int[][] states;

	/** Starts a paid deal, then empties the board. */
	private void start(String... path) throws Exception {
		phone = Phone.play(path);
		gm = phone.gs.gm;
		gm.plata = false;
		cards = (int[][]) Phone.get(gm, "cards");
		states = (int[][]) Phone.get(gm, "states");
		for (int column = 0; column < 7; column++) {
			for (int row = 0; row < 19; row++) {
				cards[column][row] = 0;
				states[column][row] = 0;
			}
		}
	}

	private void put(int column, int row, int card, int state) {
		cards[column][row] = card;
		states[column][row] = state;
	}

	/** Puts a card alone on the waste. */
	private void waste(int card) throws Exception {
		put(1, 0, card, 2);
		((int[]) Phone.get(gm, "pile_game"))[0] = card;
		Phone.set(gm, "skrjadom", Byte.valueOf((byte) 1));
	}

	/** Presses FIRE with the cursor on this card, then waits for a flying card to land. */
	private void fire(int column, int row) throws Exception {
		Phone.set(gm, "curCol", Integer.valueOf(column));
		Phone.set(gm, "curRow", Integer.valueOf(row));
		phone.press(Canvas.FIRE);
		phone.waitFor("the card to land", 5, () -> !gm.polet);
		phone.frames(1);
	}

	@Test
	public void columnsTakeOneLowerOfTheOtherColourAndEmptyOnesAKing() throws Exception {
		start("Solitaire", "Start");
		put(0, 1, 307, 2);
		put(1, 1, 108, 2);
		put(2, 1, 208, 2);
		put(3, 1, 107, 2);
		put(4, 1, 306, 2);
		put(6, 1, 402, 1);
		put(6, 2, 313, 2);
		put(6, 3, 112, 2);
		// black 7 onto red 8
		fire(0, 1);
		fire(1, 1);
		assertEquals(307, cards[1][2]);
		assertEquals(0, states[0][1]);
		// red 7 onto red 8, and black 6 onto red 8, are refused
		fire(3, 1);
		fire(2, 1);
		assertEquals(0, states[2][2]);
		assertEquals(107, cards[3][1]);
		fire(4, 1);
		fire(2, 1);
		assertEquals(0, states[2][2]);
		// a king with the queen on it goes into the empty column
		fire(6, 2);
		fire(0, 1);
		assertEquals(313, cards[0][1]);
		assertEquals(112, cards[0][2]);
		assertEquals(0, states[6][2]);
		// a queen does not go into an empty column
		fire(0, 2);
		fire(5, 1);
		assertEquals(0, states[5][1]);
		assertEquals(112, cards[0][2]);
		// the closed card left alone is turned over
		fire(6, 1);
		assertEquals(2, states[6][1]);
	}

	@Test
	public void foundationsRiseFromAceToKingInOneSuit() throws Exception {
		start("Solitaire", "Start");
		waste(114);
		fire(1, 0);
		fire(1, 0);
		assertEquals("an ace goes to the first empty foundation", 114, cards[3][0]);
		waste(102);
		fire(1, 0);
		fire(3, 0);
		assertEquals("2 after the ace", 102, cards[3][0]);
		waste(104);
		fire(1, 0);
		fire(3, 0);
		assertEquals("4 does not follow 2", 102, cards[3][0]);
		waste(203);
		fire(1, 0);
		fire(1, 0);
		assertEquals("a 3 of another suit waits for its ace", 203, cards[1][0]);
		assertEquals(0, states[4][0]);
		put(3, 0, 112, 2);
		waste(113);
		fire(1, 0);
		fire(1, 0);
		assertEquals(113, cards[3][0]);
	}

	/** Presses FIRE on the stock until it gives no card, and counts the cards it turned up. */
	private int drawAll() throws Exception {
		int opened = 0;
		for (int i = 0; i < 40; i++) {
			int before = Phone.getInt(gm, "skrjadom");
			int passes = gm.skraz;
			fire(0, 0);
			if (Phone.getInt(gm, "skrjadom") > before) {
				opened += Phone.getInt(gm, "skrjadom") - before;
			} else if (gm.skraz == passes) {
				return opened;
			}
		}
		return opened;
	}

	@Test
	public void stockOpensOneOrThreeAndTurnsWithinTheModesPasses() throws Exception {
		phone = Phone.play("Solitaire", "Start");
		gm = phone.gs.gm;
		int[] stock = ((int[]) Phone.get(gm, "hand")).clone();
		phone.press(Canvas.FIRE);
		assertEquals(stock[23], ((int[][]) Phone.get(gm, "cards"))[1][0]);
		assertEquals(1, Phone.getInt(gm, "skrjadom"));
		for (int i = 0; i < 23; i++) {
			fire(0, 0);
		}
		assertEquals(24, Phone.getInt(gm, "skrjadom"));
		fire(0, 0);
		assertEquals("Standard turns the waste over", 0, Phone.getInt(gm, "skrjadom"));
		assertEquals(99, gm.skraz);
		fire(0, 0);
		assertEquals(stock[23], ((int[][]) Phone.get(gm, "cards"))[1][0]);

		phone = Phone.play("Solitaire", "Standard", "Draw 1", "Start");
		gm = phone.gs.gm;
		stock = ((int[]) Phone.get(gm, "hand")).clone();
		phone.press(Canvas.FIRE);
		assertEquals("draw three shows the third card", stock[21], ((int[][]) Phone.get(gm, "cards"))[1][0]);
		assertEquals(3, Phone.getInt(gm, "skrjadom"));
		assertEquals("Difficult, Draw 3: two more passes", 21 + 24 + 24, drawAll());

		phone = Phone.play("Solitaire", "Standard", "Start");
		gm = phone.gs.gm;
		assertEquals("Difficult, Draw 1: one pass", 24, drawAll());

		// with the waste played away as well, the empty stock turns nothing and keeps its passes
		start("Solitaire", "Start");
		Phone.set(gm, "bet", Integer.valueOf(-1));
		fire(0, 0);
		assertEquals(100, gm.skraz);
	}

	@Test
	public void allKingsHomePayTheModesBonus() throws Exception {
		start("Solitaire", "Start");
		boolean[][] modes = {{false, true}, {false, false}, {true, true}, {true, false}};
		int[] bonus = {250, 750, 2500, 5000};
		for (int i = 0; i < modes.length; i++) {
			phone.gs.hard = modes[i][0];
			phone.gs.draw1 = modes[i][1];
			phone.waitFor("play", 10, () -> gm.play());
			gm.plata = false;
			for (int column = 3; column < 6; column++) {
				put(column, 0, column * 100 - 200 + 13, 2);
			}
			put(6, 0, 412, 2);
			int before = phone.gs.plScores;
			waste(413);
			fire(1, 0);
			fire(1, 0);
			phone.waitFor("the win", 5, () -> !gm.play());
			phone.waitFor("the bonus to be paid", 10, () -> gm.play());
			assertEquals("mode " + i, before + bonus[i], phone.gs.plScores);
		}
	}
}
