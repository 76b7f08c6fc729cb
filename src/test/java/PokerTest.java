import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Poker rules: hand ranking, the showdown, blinds, raises, all-in and a broke opponent.
 * Cards are suit * 100 + value, values 2 to 14 (ace).
 */
public class PokerTest {

	/** Ranks seven cards with the game's own evaluation, as the showdown calls it. */
	private static int rank(Game gm, int... cards) throws Exception {
		int[] hand = new int[7];
		for (int i = 0; i < 7; i++) {
			hand[i] = cards[i] % 100 * 10 + cards[i] / 100;
		}
		Arrays.sort(hand);
		Method evaluate = Game.class.getDeclaredMethod("evaluateHand", new Class[] {int[].class, boolean.class});
		evaluate.setAccessible(true);
		return ((Integer) evaluate.invoke(gm, new Object[] {hand, Boolean.TRUE})).intValue();
	}

	@Test
	public void handsRankFromRoyalFlushDownToHighCard() throws Exception {
		Game gm = Phone.play("Poker", "Table 1").gs.gm;
		int[][] hands = {
			{114, 113, 112, 111, 110, 202, 303},
			{114, 112, 111, 110, 109, 108, 203},
			{112, 110, 109, 108, 107, 106, 203},
			{109, 108, 107, 106, 105, 213, 302},
			{214, 202, 203, 204, 205, 313, 409},
			{108, 208, 308, 408, 113, 202, 303},
			{113, 213, 313, 105, 205, 305, 402},
			{112, 212, 312, 104, 204, 109, 402},
			{314, 311, 308, 306, 303, 213, 102},
			{110, 209, 308, 407, 106, 202, 303},
			{213, 109, 308, 407, 106, 305, 202},
			{114, 202, 303, 404, 105, 208, 309},
			{107, 207, 307, 113, 209, 404, 302},
			{111, 211, 104, 304, 213, 408, 302},
			{110, 210, 114, 308, 406, 104, 202},
			{113, 211, 309, 407, 105, 303, 202},
		};
		String[] names = {"Royal Flush", "Str.Flush", "Str.Flush", "Str.Flush", "Str.Flush", "Four", "Full House",
				"Full House", "Flush", "Straight", "Straight", "Straight", "Three", "Pairs", "Pair", "High Card"};
		int last = Integer.MAX_VALUE;
		for (int i = 0; i < hands.length; i++) {
			int value = rank(gm, hands[i]);
			assertEquals("hand " + i, names[i], Phone.get(gm, "handName"));
			assertTrue("hand " + i + " ranks below the one before", value < last);
			last = value;
		}
		// the wheel is the lowest straight and the lowest straight flush
		assertTrue(rank(gm, 106, 205, 304, 403, 102, 202, 303) > rank(gm, 114, 202, 303, 404, 105, 208, 309));
		assertTrue(rank(gm, 106, 105, 104, 103, 102, 209, 311) > rank(gm, 214, 202, 203, 204, 205, 313, 409));
		// an ace with a two but no five makes no wheel, suited or not
		rank(gm, 114, 213, 312, 404, 103, 202, 309);
		assertEquals("High Card", Phone.get(gm, "handName"));
		rank(gm, 114, 113, 104, 103, 102, 209, 307);
		assertEquals("Flush", Phone.get(gm, "handName"));
		// a pair inside a straight does not raise it
		assertEquals(rank(gm, 110, 209, 308, 407, 106, 202, 303), rank(gm, 110, 209, 309, 208, 107, 406, 302));
	}

	/**
	 * Plays the river call with these nine cards: the player's two, the opponent's two, the
	 * board's five. Returns true when the player loses.
	 */
	private static boolean showdown(Phone phone, int... nine) throws Exception {
		Game gm = phone.gs.gm;
		int[][] cards = (int[][]) Phone.get(gm, "cards");
		for (int i = 0; i < 9; i++) {
			cards[i][0] = nine[i];
		}
		Phone.set(gm, "logika", Boolean.FALSE);
		Phone.set(gm, "pause", Boolean.FALSE);
		Phone.set(gm, "razmes", Boolean.FALSE);
		Phone.set(gm, "newp", Boolean.FALSE);
		Phone.set(gm, "mojhod", Boolean.FALSE);
		Phone.set(gm, "skraz", Byte.valueOf((byte) 5));
		Phone.set(gm, "curCol", Integer.valueOf(1));
		Phone.set(gm, "state", Byte.valueOf((byte) 1));
		Phone.set(gm, "phase", Byte.valueOf((byte) 0));
		phone.press(Canvas.FIRE);
		byte state = ((Byte) Phone.get(gm, "state")).byteValue();
		boolean lost = gm.proigral;
		assertEquals(lost ? 3 : 2, state);
		Phone.set(gm, "logika", Boolean.FALSE);
		return lost;
	}

	@Test
	public void showdownBreaksTiesByHoleCardsThenSuits() throws Exception {
		Phone phone = Phone.play("Poker", "Table 1");
		deal(phone);
		phone.frames(1);
		int[] board = {114, 113, 112, 111, 110};
		// a better hand wins
		assertFalse(showdown(phone, 209, 309, 402, 303, 213, 205, 104, 407, 311));
		assertTrue(showdown(phone, 402, 303, 209, 309, 213, 205, 104, 407, 311));
		// a ten-high straight beats a nine-high one under a king
		assertTrue(showdown(phone, 105, 213, 310, 403, 109, 208, 307, 406, 202));
		// the royal flush on the board ties: the higher hole card wins, then the second one
		assertFalse(showdown(phone, 209, 303, 208, 302, board[0], board[1], board[2], board[3], board[4]));
		assertTrue(showdown(phone, 208, 303, 209, 302, board[0], board[1], board[2], board[3], board[4]));
		assertTrue(showdown(phone, 209, 302, 309, 203, board[0], board[1], board[2], board[3], board[4]));
		// equal hole values: the higher suit wins
		assertFalse(showdown(phone, 409, 303, 209, 203, board[0], board[1], board[2], board[3], board[4]));
		assertTrue(showdown(phone, 209, 303, 409, 203, board[0], board[1], board[2], board[3], board[4]));
	}

	/** Deals a hand and reads the blinds before the opponent's first move. */
	private static void deal(Phone phone) throws Exception {
		Game gm = phone.gs.gm;
		phone.gs.keyPressed(phone.gs.getKeyCode(Canvas.FIRE));
		long end = System.currentTimeMillis() + 5000;
		while (gm.newp || Phone.getInt(gm, "bank") != 30) {
			assertTrue("the deal", System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
	}

	@Test
	public void blindsChangeSidesEveryHand() throws Exception {
		Phone phone = Phone.play("Poker", "Table 1");
		Game gm = phone.gs.gm;
		deal(phone);
		assertEquals(490, phone.gs.plScores);
		assertEquals(480, gm.maxsc);
		phone.frames(1);
		phone.press(Canvas.LEFT);
		phone.press(Canvas.FIRE);
		assertEquals("the fold gives the pot to the opponent", 510, gm.maxsc);
		assertTrue(gm.newp);
		deal(phone);
		assertEquals(470, phone.gs.plScores);
		assertEquals(500, gm.maxsc);
	}

	/** Sets the opponent's cards to a weak suited pair of hole cards that only calls. */
	private static void weakOpponent(Game gm) throws Exception {
		int[][] cards = (int[][]) Phone.get(gm, "cards");
		int[] others = {202, 207, 313, 409, 104, 311, 405};
		for (int i = 0; i < 7; i++) {
			cards[i + 2][0] = others[i];
		}
	}

	private static void raise(Phone phone, int bet, int left) throws Exception {
		Game gm = phone.gs.gm;
		phone.waitFor("the player's turn", 5, () -> !gm.pause && !gm.logika);
		phone.press(Canvas.RIGHT);
		phone.press(Canvas.UP);
		phone.press(Canvas.FIRE);
		assertEquals(bet, Phone.getInt(gm, "bet"));
		assertEquals(left, phone.gs.plScores);
	}

	@Test
	public void raisesAddTwentyFiftyAndAHundred() throws Exception {
		Phone phone = Phone.play("Poker", "Table 1");
		Game gm = phone.gs.gm;
		deal(phone);
		phone.frames(1);
		weakOpponent(gm);
		raise(phone, 40, 450);
		assertEquals("the opponent calls and the flop opens", 2, gm.skraz);
		raise(phone, 90, 360);
		raise(phone, 190, 170);
		assertEquals(4, gm.skraz);
		assertEquals(480 - 40 - 90 - 190, gm.maxsc);
	}

	/**
	 * Deals the first hand, where the player acts first, then lays these nine cards: the
	 * player's two, the opponent's two, the board's five.
	 */
	private static Phone dealt(int... nine) throws Exception {
		Phone phone = Phone.play("Poker", "Table 1");
		deal(phone);
		phone.frames(1);
		int[][] cards = (int[][]) Phone.get(phone.gs.gm, "cards");
		for (int i = 0; i < 9; i++) {
			cards[i][0] = nine[i];
		}
		return phone;
	}

	/**
	 * The opponent acts first on the flop: a pair of tens calls, and calls the player's raise
	 * too. A third ten on the turn makes it raise the 50 it chose.
	 */
	@Test
	public void opponentAnswersOnItsOwnCardsAndRaisesWhatItChose() throws Exception {
		Phone phone = dealt(109, 408, 210, 310, 202, 305, 407, 410, 113);
		Game gm = phone.gs.gm;
		Phone.set(gm, "mojhod", Boolean.FALSE);
		Phone.set(gm, "skraz", Byte.valueOf((byte) 2));
		gm.logika = true;
		raise(phone, 40, 450);
		phone.waitFor("the opponent's answer", 5, () -> gm.skraz == 3);
		assertEquals(phone.gs.st.get("call"), Phone.get(gm, "handName"));
		assertEquals(40, Phone.getInt(gm, "bet"));
		phone.waitFor("the player's turn", 5, () -> !gm.pause && !gm.logika);
		phone.press(Canvas.FIRE);
		phone.waitFor("the opponent's raise", 5, () -> gm.skraz == 4 && gm.pause);
		assertEquals(phone.gs.st.get("rise 50"), Phone.get(gm, "handName"));
		assertEquals(90, Phone.getInt(gm, "bet"));
	}

	/**
	 * The player goes all in against an opponent left with 100 chips who holds a pair of kings.
	 */
	private static Phone allIn(int first, int second) throws Exception {
		Phone phone = dealt(first, second, 213, 313, 102, 407, 309, 211, 404);
		Game gm = phone.gs.gm;
		gm.maxsc = 100;
		phone.press(Canvas.RIGHT);
		phone.press(Canvas.UP, 4);
		phone.press(Canvas.FIRE);
		phone.waitFor("the next hand", 10, () -> gm.play() && gm.newp);
		return phone;
	}

	@Test
	public void allInIsCappedAndABrokeOpponentIsReplaced() throws Exception {
		Phone lost = allIn(303, 108);
		assertEquals("only the opponent's 100 chips were at stake", 390, lost.gs.plScores);
		assertEquals(230, lost.gs.gm.maxsc);
		assertEquals(1, lost.gs.rezhfive);

		Phone won = allIn(114, 214);
		assertEquals(620, won.gs.plScores);
		assertEquals("the other opponent sits down", 2, won.gs.rezhfive);
		assertEquals(2, won.gs.levelp);
		assertEquals(620 + 500, won.gs.gm.maxsc);
	}
}
