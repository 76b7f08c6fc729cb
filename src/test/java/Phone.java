import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Main;

/**
 * Test helper: runs the MIDlet Card in MicroEmulator inside the test JVM (a display is needed) and
 * plays it through GameScreen's keys, one key per frame, as the phone does.
 */
public class Phone {

	public final GameScreen gs;

	private Phone(GameScreen gs) {
		this.gs = gs;
	}

	/**
	 * Starts a new Card, as a fresh start of the phone. With clearStore the record store is
	 * deleted first, so the start is a first run.
	 */
	public static Phone start(boolean clearStore) throws Exception {
		Object before = MIDletBridge.getCurrentMIDlet();
		if (MIDletBridge.getMicroEmulator() == null) {
			// the first start of the emulator has an empty store in memory
			Main.main(new String[] {"--appclassloader", "system", "--rms", "memory", "Card"});
		} else {
			if (clearStore) {
				try {
					RecordStore.deleteRecordStore("CardHouse_records");
				} catch (Exception e) {
				}
			}
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		long end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getCurrentMIDlet() == before
				|| !(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Card did not start");
			}
			Thread.sleep(10);
		}
		Phone phone = new Phone((GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
		phone.frames(2);
		return phone;
	}

	/** Skips the logo with a key; a first run then opens name entry. */
	public static Phone startAtMenu(boolean clearStore) throws Exception {
		Phone phone = start(clearStore);
		phone.press(Canvas.FIRE);
		return phone;
	}

	/** Presses a game action (Canvas.UP, FIRE...) and waits until its frame has handled it. */
	public void press(int gameAction) throws Exception {
		key(gs.getKeyCode(gameAction));
	}

	/** Presses a key code (a digit, SK1, SK2) and waits until its frame has handled it. */
	public void key(int keyCode) throws Exception {
		gs.keyPressed(keyCode);
		long end = System.currentTimeMillis() + 5000;
		while (((Integer) get(gs, "pendingKey")).intValue() != 0) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the frame loop did not take key " + keyCode);
			}
			Thread.sleep(5);
		}
		Thread.sleep(40);
	}

	public void press(int gameAction, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(gameAction);
		}
	}

	/** Waits about n frames of the frame loop. */
	public void frames(int n) throws Exception {
		Thread.sleep(110L * n);
	}

	/** Waits until the condition holds, up to the given seconds. */
	public void waitFor(String what, int seconds, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** The label of the menu entry under the cursor, as Menu draws it. */
	public String menuItem() throws Exception {
		byte index = ((Byte) get(gs.mn, "index")).byteValue();
		java.lang.reflect.Method label = Menu.class.getDeclaredMethod("itemLabel", new Class[] {byte.class});
		label.setAccessible(true);
		return (String) label.invoke(gs.mn, new Object[] {Byte.valueOf(index)});
	}

	/** Moves the menu cursor down to the entry with this label and presses FIRE on it. */
	public void choose(String label) throws Exception {
		press(Canvas.UP, ((Byte) get(gs.mn, "index")).byteValue());
		for (int i = 0; i < 9 && !label.equals(menuItem()); i++) {
			press(Canvas.DOWN);
		}
		if (!label.equals(menuItem())) {
			throw new AssertionError("no menu entry " + label + " on menu " + gs.mn.type);
		}
		press(Canvas.FIRE);
	}

	/** Opens the in-game menu with the "Menu" soft key, once the game plays. */
	public void gameMenu() throws Exception {
		waitFor("the game to play", 10, () -> gs.inGame && gs.gm.play());
		key(GameScreen.SK2);
	}

	/**
	 * A first run up to a game: skips the logo, confirms the name (500 points), then takes the
	 * menu path, such as "Solitaire", "Start".
	 */
	public static Phone play(String... path) throws Exception {
		Phone phone = startAtMenu(true);
		phone.press(Canvas.FIRE);
		for (String label : path) {
			phone.choose(label);
		}
		phone.waitFor("the game to play", 10, () -> phone.gs.inGame && phone.gs.gm.play());
		return phone;
	}

	public static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	public static int getInt(Object target, String name) throws Exception {
		return ((Number) get(target, name)).intValue();
	}

	private static Field field(Class type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
