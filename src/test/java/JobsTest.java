/*
 * Plays the Card MIDlet through the Phone helper, one test per job: it presses keys and menu
 * entries, then asserts on GameScreen fields, menu types and labels. Each test starts its own run
 * with Phone.start, startAtMenu or play. Most clear the record store first, so they do not depend
 * on each other's saved state. Phone.key returns only after the frame loop has taken the key, so
 * an assertion right after a press sees the handled state. Changes that take several frames are
 * polled with waitFor instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One short test for each job of the game, played through the running MIDlet's keys.
 */
public class JobsTest {

	@Test
	public void startShowsLogoThenMenuAndNameEntryOnFirstRun() throws Exception {
		// With the store cleared, the run opens on the logo screen, and waitFor allows 20 seconds
		// for the logo and splash to pass.
		Phone phone = Phone.start(true);
		assertEquals(Menu.TYPE_LOGO, phone.gs.mn.type);
		phone.waitFor("the main menu after logo and splash", 20, () -> phone.gs.mn.type == Menu.TYPE_MAIN);
		assertEquals("New Games", phone.menuItem());

		// A second cleared start that skips the logo with FIRE lands on name entry, because the
		// run counts as a first one.
		Phone again = Phone.startAtMenu(true);
		assertEquals(Menu.TYPE_ENTER_NAME, again.gs.mn.type);
	}

	@Test
	public void nameEntryTakesLettersAndGivesFiveHundredPoints() throws Exception {
		Phone phone = Phone.startAtMenu(true);
		// Two presses of 2 step the first letter from A to B, and the 3 moves to the next position
		// as D, giving "BD---".
		phone.key(Canvas.KEY_NUM2);
		phone.key(Canvas.KEY_NUM2);
		phone.key(Canvas.KEY_NUM3);
		// FIRE confirms the name, grants the 500 starting points and opens the New Games menu.
		phone.press(Canvas.FIRE);
		assertEquals("BD---", new String(phone.gs.plName));
		assertEquals(500, phone.gs.plScores);
		assertEquals(Menu.TYPE_NEWGAMES, phone.gs.mn.type);
		assertEquals("Solitaire", phone.menuItem());
	}

	@Test
	public void mainMenuOffersContinueAndEachEntryOpensItsScreen() throws Exception {
		Phone phone = Phone.startAtMenu(true);
		// Confirming the name leads to New Games, and Back then shows a main menu that now starts
		// with Continue.
		phone.press(Canvas.FIRE);
		phone.choose("Back");
		assertEquals(Menu.TYPE_MAIN, phone.gs.mn.type);
		String[] entries = {"Continue", "New Games", "Options", "HI-Scores", "About", "Exit"};
		// These are parallel to entries: Continue reopens New Games, New Games goes to name entry,
		// About shows the logo screen and Exit asks first.
		byte[] screens = {Menu.TYPE_NEWGAMES, Menu.TYPE_ENTER_NAME, Menu.TYPE_OPTIONS, Menu.TYPE_SCORES,
				Menu.TYPE_LOGO, Menu.TYPE_ASK};
		for (int i = 0; i < entries.length; i++) {
			phone.choose(entries[i]);
			assertEquals(entries[i], screens[i], phone.gs.mn.type);
			// From each of these screens, soft key SK2 must lead back to the main menu, so the
			// loop can choose the next entry.
			phone.key(GameScreen.SK2);
			assertEquals(Menu.TYPE_MAIN, phone.gs.mn.type);
		}
	}

	@Test
	public void optionsSwitchMelodySoundsAndLanguage() throws Exception {
		Phone phone = Phone.start(true);
		phone.waitFor("the main menu", 20, () -> phone.gs.mn.type == Menu.TYPE_MAIN);
		phone.choose("Options");
		// Choosing the entry turns the melody off and relabels it, so its old label can no longer
		// be found by choose.
		phone.choose("Melody ON");
		assertFalse(phone.gs.Melody);
		assertEquals("Melody OFF", phone.menuItem());
		// The sounds entry sits just below the melody entry and is toggled in place with DOWN and
		// FIRE.
		phone.press(Canvas.DOWN);
		phone.press(Canvas.FIRE);
		assertFalse(phone.gs.Sounds);
		assertEquals("Sounds OFF", phone.menuItem());
		phone.choose("Language");
		// After the switch, the language entry offers "English", the soft key reads "Меню" and
		// Back has to be chosen by its Russian label.
		phone.choose("Русский");
		assertEquals("ru", phone.gs.st.locale);
		assertEquals("English", phone.menuItem());
		assertEquals("Меню", phone.gs.cmdClub.getLabel());
		phone.choose("Назад");
		assertEquals(Menu.TYPE_MAIN, phone.gs.mn.type);
		assertEquals("Новые игры", phone.menuItem());
	}

	@Test
	public void solitaireDealsAndTheFirstMoveCostsFifty() throws Exception {
		Phone phone = Phone.play("Solitaire", "Start");
		Game gm = phone.gs.gm;
		int[][] states = (int[][]) Phone.get(gm, "states");
		for (int column = 0; column < 7; column++) {
			// After the deal, each column c holds state 2 at index c + 1 and 0 at index c + 2, so
			// column 6 reads indexes 7 and 8.
			assertEquals(2, states[column][column + 1]);
			assertEquals(0, states[column][column + 2]);
		}
		assertEquals(500, phone.gs.plScores);
		// The first move of the round takes 50 points, 500 to 450.
		phone.press(Canvas.FIRE);
		assertEquals(450, phone.gs.plScores);
		assertEquals(2, states[1][0]);
		assertEquals(1, Phone.getInt(gm, "skrjadom"));
	}

	@Test
	public void luckyFivePlacesTheNextCardOnTheGrid() throws Exception {
		Phone phone = Phone.play("Lucky 5", "Practice");
		Game gm = phone.gs.gm;
		// The first entry of pile_game is the card that FIRE will place at the cursor.
		int next = ((int[]) Phone.get(gm, "pile_game"))[0];
		phone.press(Canvas.FIRE);
		assertEquals(2, ((int[][]) Phone.get(gm, "states"))[0][0]);
		assertEquals(next, ((int[][]) Phone.get(gm, "cards"))[0][0]);
		phone.press(Canvas.RIGHT);
		phone.press(Canvas.FIRE);
		assertEquals(2, ((int[][]) Phone.get(gm, "states"))[1][0]);
		// Practice mode charges nothing for placing cards.
		assertEquals(500, phone.gs.plScores);
	}

	@Test
	public void pokerDealsWithBlindsAndAnOpponentAnswers() throws Exception {
		Phone phone = Phone.play("Poker", "Table 1");
		Game gm = phone.gs.gm;
		assertEquals(500, gm.maxsc);
		phone.press(Canvas.FIRE);
		// Blinds: the player pays 10 and gm.maxsc drops by 20, which together make the bank of 30.
		phone.waitFor("the deal", 5, () -> !gm.newp && Phone.getInt(gm, "bank") == 30);
		assertEquals(490, phone.gs.plScores);
		assertEquals(480, gm.maxsc);
		// call: the opponent answers, or the hand goes on
		phone.press(Canvas.FIRE);
		// Either the bank grows beyond 40 or a new hand starts.
		phone.waitFor("the opponent's answer", 5, () -> Phone.getInt(gm, "bank") > 40 || gm.newp);
	}

	@Test
	public void inGameMenuReturnsDealsAndExits() throws Exception {
		Phone phone = Phone.play("Solitaire", "Start");
		phone.gameMenu();
		assertEquals(Menu.TYPE_INGAME, phone.gs.mn.type);
		phone.choose("Return");
		assertTrue(phone.gs.inGame);
		phone.gameMenu();
		phone.choose("Deal");
		// A fresh deal costs 50 points again, 500 to 450.
		assertEquals(450, phone.gs.plScores);
		assertTrue(phone.gs.inGame);
		phone.gameMenu();
		phone.choose("Options");
		assertEquals(Menu.TYPE_OPTIONS2, phone.gs.mn.type);
		phone.choose("Background 2");
		// Choosing "Background 2" sets fonn to 3.
		assertEquals(3, phone.gs.fonn);
		phone.choose("Back");
		assertEquals(Menu.TYPE_INGAME, phone.gs.mn.type);
		phone.choose("Exit");
		assertFalse(phone.gs.gameCreated());
		// After Exit the game is released, and one more FIRE returns to the main menu.
		phone.press(Canvas.FIRE);
		assertEquals(Menu.TYPE_MAIN, phone.gs.mn.type);
	}

	@Test
	public void helpScrollsRulesAndKeysToTheirLastLines() throws Exception {
		Phone phone = Phone.play("Solitaire", "Start");
		phone.gameMenu();
		phone.choose("Help");
		assertEquals(Menu.TYPE_HELP_0, phone.gs.mn.type);
		// Pressing DOWN 52 times stops at index 49, so the cursor holds at the last line of the
		// rules page.
		phone.press(Canvas.DOWN, 52);
		assertEquals(49, Phone.getInt(phone.gs.mn, "index"));
		phone.press(Canvas.RIGHT);
		assertEquals(Menu.TYPE_HELP_1, phone.gs.mn.type);
		phone.press(Canvas.DOWN, 17);
		assertEquals(15, Phone.getInt(phone.gs.mn, "index"));
		// Two frames let the page draw at its last line, and a live frame thread shows the drawing
		// did not stop it.
		phone.frames(2);
		assertTrue("the frame loop runs", phone.gs.tt.isAlive());
		phone.press(Canvas.LEFT);
		assertEquals(Menu.TYPE_HELP_0, phone.gs.mn.type);
		phone.press(Canvas.FIRE);
		assertEquals(Menu.TYPE_INGAME, phone.gs.mn.type);
	}

	/** Every game's rules and keys pages, in both languages, drawn at their last lines. */
	@Test
	public void helpPagesOfEachGameReachTheirLastLines() throws Exception {
		// Each entry is the menu path that Phone.play follows to reach a playing game.
		String[][] games = {{"Solitaire", "Start"}, {"Lucky 5", "Practice"}, {"Poker", "Table 1"}};
		for (String[] path : games) {
			Phone phone = Phone.play(path);
			for (String locale : new String[] {"en", "ru"}) {
				// The locale is set directly and applied, so the Help and Return labels are looked
				// up through st.get in that language.
				phone.gs.st.locale = locale;
				phone.gs.st.applyLocale();
				phone.gameMenu();
				phone.choose(phone.gs.st.get("Help"));
				byte last = (byte) (Phone.getInt(phone.gs.mn, "itemCount") - 1);
				// The cursor jumps straight to the last line, since index is a byte field and
				// needs a Byte.
				Phone.set(phone.gs.mn, "index", Byte.valueOf(last));
				phone.frames(2);
				phone.press(Canvas.RIGHT);
				// On the keys page the cursor is set to 15, the last line reached in
				// helpScrollsRulesAndKeysToTheirLastLines.
				Phone.set(phone.gs.mn, "index", Byte.valueOf((byte) 15));
				phone.frames(2);
				assertTrue(path[0] + " " + locale, phone.gs.tt.isAlive());
				phone.press(Canvas.FIRE);
				phone.choose(phone.gs.st.get("Return"));
			}
		}
	}

	@Test
	public void hiScoresShowTheTable() throws Exception {
		Phone phone = Phone.start(true);
		phone.waitFor("the main menu", 20, () -> phone.gs.mn.type == Menu.TYPE_MAIN);
		phone.choose("HI-Scores");
		assertEquals(Menu.TYPE_SCORES, phone.gs.mn.type);
		// The table is drawn for two frames before the thread check.
		phone.frames(2);
		assertTrue("the frame loop runs", phone.gs.tt.isAlive());
		phone.press(Canvas.FIRE);
		assertEquals(Menu.TYPE_MAIN, phone.gs.mn.type);
	}

	@Test
	public void exitAsksThenSavesTheScoreAndQuits() throws Exception {
		Phone phone = Phone.startAtMenu(true);
		// One press of 2 names the player "A----".
		phone.key(Canvas.KEY_NUM2);
		phone.press(Canvas.FIRE);
		phone.choose("Back");
		phone.choose("Exit");
		phone.choose("No");
		assertEquals(Menu.TYPE_MAIN, phone.gs.mn.type);
		phone.choose("Exit");
		// Yes writes the score and shows the table, with 500 and "A----" at rank 0.
		phone.choose("Yes");
		assertEquals(Menu.TYPE_SCORES, phone.gs.mn.type);
		assertEquals(500, ((int[]) Phone.get(phone.gs, "scores"))[0]);
		assertEquals("A----", new String(phone.gs.Names, 0, 5));
		assertTrue(phone.gs.Sgame);
		// FIRE on this table leaves Card as the current MIDlet no longer.
		phone.press(Canvas.FIRE);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Card);
	}

	@Test
	public void settingsAndScoresLastToTheNextStart() throws Exception {
		Phone phone = Phone.startAtMenu(true);
		// One press of 9 makes the name "W----".
		phone.key(Canvas.KEY_NUM9);
		phone.press(Canvas.FIRE);
		phone.choose("Back");
		phone.choose("Options");
		phone.choose("Sounds ON");
		phone.choose("Language");
		phone.choose("Русский");
		phone.choose("Назад");
		phone.choose("Выход");
		phone.choose("Да");

		// The store is kept this time, so the start skips name entry and reads the saved language,
		// sound setting, points and table.
		Phone next = Phone.startAtMenu(false);
		assertEquals(Menu.TYPE_MAIN, next.gs.mn.type);
		assertEquals("ru", next.gs.st.locale);
		assertFalse(next.gs.Sounds);
		assertEquals(500, next.gs.plScores);
		assertEquals(500, ((int[]) Phone.get(next.gs, "scores"))[0]);
		assertEquals("W----", new String(next.gs.Names, 0, 5));
		assertEquals("Продолжить", next.menuItem());
	}

	@Test
	public void gameOverWhenThePointsRunOut() throws Exception {
		Phone phone = Phone.play("Solitaire", "Start");
		// With 30 points the first move's 50 would go below zero, and the score stops at 0.
		phone.gs.plScores = 30;
		phone.press(Canvas.FIRE);
		assertEquals(0, phone.gs.plScores);
		phone.gameMenu();
		// Dealing with no points left ends in GAME OVER and then the score table.
		phone.choose("Deal");
		phone.waitFor("the score table after GAME OVER", 10,
				() -> !phone.gs.inGame && phone.gs.mn.type == Menu.TYPE_SCORES);
		assertTrue(phone.gs.newgame);
		assertFalse(phone.gs.gameCreated());
		phone.press(Canvas.FIRE);
		assertEquals("New Games", phone.menuItem());
		// After FIRE, the main menu shows New Games under the cursor, with no logo picture kept.
		assertNull("no game-over picture is left for About", phone.gs.mn.logo);
	}

	@Test
	public void melodyAndGameSoundsFollowTheSettings() throws Exception {
		Phone phone = Phone.start(true);
		assertNotNull(phone.gs.sndSplash);
		phone.waitFor("the main menu", 20, () -> phone.gs.mn.type == Menu.TYPE_MAIN);
		phone.choose("Options");
		phone.choose("Melody ON");
		// With the melody off, sndSplash is null, and FIRE on the same entry brings it back.
		assertNull(phone.gs.sndSplash);
		phone.press(Canvas.FIRE);
		assertNotNull(phone.gs.sndSplash);
		phone.press(Canvas.DOWN);
		phone.press(Canvas.FIRE);
		phone.key(GameScreen.SK2);
		// Choosing New Games opens name entry again, which FIRE confirms before the game menu.
		phone.choose("New Games");
		phone.press(Canvas.FIRE);
		phone.choose("Solitaire");
		phone.choose("Start");
		phone.waitFor("the game to play", 10, () -> phone.gs.inGame && phone.gs.gm.play());
		assertNull("the melody stops in a game", phone.gs.sndSplash);
		phone.press(Canvas.FIRE);
		// A card move with sounds off leaves sndShoot null.
		assertNull("sounds are off", phone.gs.gm.sndShoot);
		phone.gameMenu();
		phone.choose("Options");
		phone.choose("Sounds OFF");
		phone.choose("Back");
		phone.choose("Return");
		phone.press(Canvas.FIRE);
		// Once sounds are turned on in the in-game options, the next move sets sndShoot.
		assertNotNull("a card sound", phone.gs.gm.sndShoot);
	}
}
