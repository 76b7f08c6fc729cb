/*
 * Runs a 128x128 card game screen. Everything is drawn into an off-screen image, and paint only
 * copies that image to the display. A Timer thread calls draw for each frame. Key presses and the
 * two soft commands are only stored in pendingKey. The next draw hands that key to the Game while
 * a game is running, or to the Menu otherwise. It then lets that object draw and returns the delay
 * to the next frame. Settings and a ten-entry high score table are kept in one record store
 * record, loaded in the constructor by readRecords and saved by writeRecords.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameScreen extends Canvas implements CommandListener {

	private Card card = null;
	/**
	 * The scores are sorted from highest to lowest, and slot k's five-character name is
	 * Names[5k..5k+4].
	 */
	private int[] scores = new int[10];
	public char[] Names = new char[50];
	public char[] plName = new char[5];
	public int plScores = 10;
	public byte dif = 0;
	public byte fonn = 2;
	public byte rubaha = 1;
	public Image scrImg = null;
	public Graphics scrGrap = null;
	public Timer tt = null;
	public static final byte LINE_H = 14;
	public byte strW = 8;
	public Game gm = null;
	public Menu mn = null;
	public Strings st = null;
	public Font fs;
	public Font fm;
	private Image fontImage;
	private int pendingKey = 0;
	public byte rezhfive = 3;
	public byte level = 1;
	public byte levelp = 1;
	public boolean Sounds = true;
	public boolean Melody = true;
	public boolean Sgame = false;
	public boolean newgame = false;
	public boolean hard = false;
	public boolean draw1 = true;
	public static final int SCREEN_W = 128;
	public static final int SCREEN_H = 128;
	public boolean inGame = false;
	public byte game = 1;
	public Player sndSplash = null;
	private static final int TEXT_ANCHOR= Graphics.BOTTOM|Graphics.LEFT;
	private static final int IMAGE_ANCHOR= Graphics.LEFT|Graphics.TOP;
	public Command cmdCard;
	public Command cmdClub;

	/**
	 * Создать игру
	 */
	public static final byte GAME_CREATE = 0;
	/**
	 * Удалить игру и вернуться в меню
	 */
	public static final byte GAME_DELETE = 1;
	/**
	 * Конец игры, добавление рекорда
	 */
	public static final byte GAME_GAMEOVER = 2;

	/**
	 * Левая Software кнопка
	 */
	public static final byte SK1 = -6;

	/**
	 * Правая Software кнопка
	 */
	public static final byte SK2 = -7;

	/**
	 * Задержка отрисовки экрана
	 */
	private static final short DEFAULT_DELAY = 100;

	/**
	 * The order matters. st must exist before readRecords sets its locale and sozdknopki reads its
	 * labels. readRecords must come before the Sgame check. The timer starts last, because its
	 * first draw already uses mn.
	 */
	public GameScreen(Card card) {
		this.card = card;
		try {
			scrImg = Image.createImage(SCREEN_W, SCREEN_H);
			scrGrap = scrImg.getGraphics();
		} catch (Exception e) {
		}

		st = new Strings(this);//Объект переводов
		mn = new Menu(this);//Объект меню
		mn.setActive(Menu.TYPE_LOGO);
		scrGrap.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		fs = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		fm = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		tt = new Timer(this);//Создание таймера

		try {
			fontImage = Image.createImage("/img/apusto.png");
		} catch (Exception e) {
		}

		readRecords();//Загрузка настроек из RMS
		if (!Sgame) {
			newgame = true;
		}
		tt.start();//Запуск таймера
		sndTemaLoad();
		sndStart();
		sozdknopki();
	}

	/**
	 * Добавление рекорда в таблицу
	 * @return место рекорда в таблице
	 */
	public int addRecord() {
		// Finds the first slot whose score is strictly lower than the new one, shifts it and all
		// lower slots down one place, and drops the tenth entry. For example, with scores 50,40,30
		// and plScores 45, slot 1 is chosen, 40 moves to slot 2, 30 moves to slot 3, and 1 is
		// returned. A tie does not displace an existing score. A score that beats none of the
		// slots returns -1.
		int j;
		for (int i = 0; i < 10; i++) {
			if (plScores > scores[i]) {//Если новый рекорд больше старого
				j = i;
				for (int k = 9; k > i; k--) {//Перемещение старых рекордов
					scores[k] = scores[k - 1];
					Names[5 * k] = Names[5 * (k - 1)];
					Names[(5 * k) + 1] = Names[(5 * (k - 1)) + 1];
					Names[(5 * k) + 2] = Names[(5 * (k - 1)) + 2];
					Names[(5 * k) + 3] = Names[(5 * (k - 1)) + 3];
					Names[(5 * k) + 4] = Names[(5 * (k - 1)) + 4];
				}
				scores[i] = plScores;//Добавление рекорда
				Names[5 * i] = plName[0];
				Names[(5 * i) + 1] = plName[1];
				Names[(5 * i) + 2] = plName[2];
				Names[(5 * i) + 3] = plName[3];
				Names[(5 * i) + 4] = plName[4];
				return j;
			}
		}
		return -1;
	}

	/**
	 * Turns the soft commands into the SK1 and SK2 key codes, so they go through the same
	 * pendingKey path as real keys.
	 */
	public void commandAction(Command cmd, Displayable s) {
		if (cmd == cmdCard) {
			pendingKey = SK1;
		} else if (cmd == cmdClub) {
			pendingKey = SK2;
		}
	}

	/**
	 * Удаление всех записей RMS
	 */
	public void deleteRecords() {
		try {
			RecordStore.deleteRecordStore("CardHouse_records");
		} catch (Exception e) {
		}
	}

	/**
	 * Отрисовка и логика
	 * @return Задержка до следующей отрисовки
	 */
	public int draw() {
		// The key is handled on the timer thread. While gm.polet is set, the key is dropped,
		// because pendingKey is still cleared below.
		if ((pendingKey) != 0) {
			if (inGame) {
				if (!gm.polet) {
					if ((pendingKey) == SK1) {
						// In game 1, the left soft key acts as key 3. In any other game, it acts
						// as fire on key 5.
						if (game == 1) {
							gm.keyPressed(0, Canvas.KEY_NUM3);
						} else {
							gm.keyPressed(Canvas.FIRE, Canvas.KEY_NUM5);
						}
					} else if ((pendingKey) == SK2) {
						// Leaves the game object alive and only switches to the in-game menu, keeping
						// the current settings in gm's old fields.
						if (gm.play()) {
							gm.olddraw = draw1;
							gm.oldhard = hard;
							gm.oldrezh = rezhfive;
							inGame = false;
							mn.setActive(Menu.TYPE_INGAME);
						}
					} else {
						gm.keyPressed(getGameAction(pendingKey), pendingKey);
					}
				}
			} else {
				if (pendingKey == SK1) {
					mn.keyPressed(Canvas.FIRE, pendingKey);
				} else if (pendingKey == SK2) {
					mn.commandAction(false);
				} else {
					mn.keyPressed(getGameAction(pendingKey), pendingKey);
				}
			}
			pendingKey = 0;
		}
		int i = 0;
		if (inGame == true) {
			i = gm.draw();
		} else {
			i = mn.draw();
		}
		repaint();
		serviceRepaints();
		// A draw result of 0 means the default delay of 100 ms.
		if (i == 0) {
			return DEFAULT_DELAY;
		} else {
			return i;
		}
	}

	/**
	 * Вывод загрузки на экран 
	 * @param colSt Значение процентов загруженности
	 */
	public void drawLoading(byte colSt) {
		scrGrap.setColor(0xffffff);
		// The bar is 100 px wide at x=14, so colSt is both a percentage and a pixel width. For
		// example, 25 fills 25 px.
		scrGrap.fillRect(14, 64, 100, 5);
		scrGrap.setColor(0xff0000);
		scrGrap.fillRect(14, 64, colSt, 5);
		scrGrap.setColor(0xffffff);
		drawString(st.get("Loading"), 0, 0, true, true);
		
		repaint();
		serviceRepaints();
	}

	/**
	 * Вывод рекордов на экран
	 * @param n  0-Вывод имени, иначе-Вывод рекордов
	 */
	public void drawRecords(byte n) {
		// Only the top six of the ten stored scores are listed. Each score is zero-padded to five
		// digits, so 45 shows as 00045. Rows sit 17 px apart, starting at y=39.
		if (n != 0) {
			drawString(st.get("HI-Scores"), 0, 15, true, false);
			int i = 42;
			for (int k = 0; k < 6; k++) {
				String str1 = new String("00000");
				String str2 = new String(("" + scores[k]));
				String str3 = new String((str1.substring(0, 5 - str2.length())) + str2);
				drawString(""+(k+1)+" "+str3+"-"+new String(Names,5*k,5),2,i - 3,false, false);
				i += 17;
				str1 = null;
				str2 = null;
				str3 = null;
			}
		} else {
			drawString(""+(new String(plName))+"",47,84,false, false);
		}
	}

	/**
	 * Вывод текста на экран
	 */
	public void drawString(String info, int x, int y, boolean centreX, boolean centreY) {
		int _x = x;
		int _y = y - 1;
		if (centreX) {
			// Centring assumes 7 px per character. For "Loading" (7 chars), this gives (128-49)>>1
			// = 39.
			_x += (SCREEN_W - (info.length() * 7)) >> 1;
		}
		if (centreY) {
			_y += 57;
		}
		try {
			scrGrap.setFont(fm);
			for (int i = 0; i < info.length(); i++) {
				// A background tile is drawn behind every character at an 8 px pitch. The tiles
				// are skipped while game 2 is being played.
				if ((game != 2) || (inGame == false)) {
					scrGrap.drawImage(fontImage, (_x - 2) + (strW * i), _y, TEXT_ANCHOR);
				}
			}
			// Drawing black at the four diagonal offsets and then white on top gives the text a
			// dark outline.
			scrGrap.setColor(0x000000);
			scrGrap.drawString(info, (_x) + 1, (_y) + 1, TEXT_ANCHOR);
			
			scrGrap.drawString(info, (_x) - 1, (_y) + 1, TEXT_ANCHOR);
			
			scrGrap.drawString(info, (_x) + 1, (_y) - 1, TEXT_ANCHOR);
			scrGrap.drawString(info, (_x) - 1, (_y) - 1, TEXT_ANCHOR);
			scrGrap.setColor(0xffffff);
			scrGrap.drawString(info, _x, _y, TEXT_ANCHOR);
		} catch (Exception e) {
		}
	}

	/**
	 * Метод отрисовки треугольников
	 * @param x Координата X
	 * @param y Координата Y
	 * @param direction Направление отрисовки 0 - вниз, 1 - вверх, 2 - влево, 3 - вправо
	 * @param size Размер
	 */
	public void drawTriangle(int x, int y, int direction, int size) {
		// Row i is 2i+1 pixels long, with the apex at (x,y), so the triangle widens by one pixel
		// on each side per step.
		for (byte i = 0; i < size; i++) {
			switch (direction) {
				case 0:
				scrGrap.drawLine(x - i, y + i, x + i, y + i);
				break;
				case 1:
				scrGrap.drawLine(x - i, y - i, x + i, y - i);
				break;
				case 2:
				scrGrap.drawLine(x + i, y - i, x + i, y + i);
				break;
				case 3:
				scrGrap.drawLine(x - i, y - i, x - i, y + i);
				break;
			}
		}
	}

	/**
	 * Игровые действия 
	 * @param action Действие
	 */
	public void gameAction(byte action) {
		switch (action) {
			case GAME_CREATE:
			System.gc();
			// An existing Game is reused, so returning from the in-game menu resumes the same
			// game.
			if (gm == null) {
				gm = new Game(this);
			}
			sndStop();
			inGame = true;
			break;
			
			case GAME_DELETE:
			sndStart();
			// Progress is drawn between the steps because each drawLoading call repaints at once.
			drawLoading((byte) 25);
			if (gm != null) {
				gm = null;
			}
			drawLoading((byte) 55);
			mn.setActive(Menu.TYPE_LOGO);
			drawLoading((byte) 75);
			inGame = false;
			break;
			
			case GAME_GAMEOVER:
			newgame = true;
			// addRecord returns -1 when the score made no place in the table, and that value is
			// passed on unchanged.
			mn.setPlace(addRecord());
			gm = null;
			inGame = false;
			break;
		}
	}

	/**
	 * Создана ли игра
	 * @return True если создана, иначе False
	 */
	public boolean gameCreated() {
		if (gm == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Нажатие клавиши
	 * @param keyCode Код нажатой клавиши
	 */
	public void keyPressed(int keyCode) {
		// Only the latest key before the next frame is kept, so earlier presses are overwritten.
		pendingKey = keyCode;
	}

	/**
	 * Отпускание клавиши
	 * @param keyCode код отпущенной клавиши
	 */
	public void keyReleased(int keyCode) {
		if (inGame) {

		}
	}

	protected void paint(Graphics g) {
		g.drawImage(scrImg, 0, 0, IMAGE_ANCHOR);
	}

	/**
	 * Завершение работы
	 */
	public void quit() {
		// destroyApp does nothing here, so notifyDestroyed is what actually ends the application.
		card.destroyApp(false);
		card.notifyDestroyed();
	}

	/**
	 * Чтение настроек и рекордов из RMS
	 */
	public void readRecords() {
		StringBuffer bf = new StringBuffer(50);
		StringBuffer bp = new StringBuffer(5);
		// Defaults of blank names and zero scores are set first, so they remain if no record
		// exists or reading fails.
		for (byte i = 0; i < 10; i++) {
			scores[i] = 0;
			bf.append("     ");
		}
		bp.append("     ");
		new String(bf).getChars(0, 50, Names, 0);
		new String(bp).getChars(0, 5, plName, 0);
		bf = null;
		bp = null;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("CardHouse_records", true);
			// Fields are read in exactly the order writeRecords writes them. Any change to one
			// method must be mirrored in the other.
			if (store.getNumRecords() == 1) {
				RecordEnumeration re = store.enumerateRecords(null, null, true);
				ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(re.nextRecordId()));
				DataInputStream dis = new DataInputStream(bais);
				// A locale byte of 0 means English, and any other value means Russian.
				if (dis.readByte() == 0) {
					st.locale = "en";
				} else {
					st.locale = "ru";
				}
				Sgame = dis.readBoolean();
				plScores = dis.readInt();
				draw1 = dis.readBoolean();
				hard = dis.readBoolean();
				level = dis.readByte();
				fonn = dis.readByte();
				rubaha = dis.readByte();
				Sounds = dis.readBoolean();
				Melody = dis.readBoolean();
				for (byte i = 0; i < 10; i++) {
					scores[i] = dis.readInt();
				}
				// A stored name string shorter than 50 chars throws. The exception is swallowed
				// after the store is closed, and the fields read so far stay.
				new String(dis.readUTF()).getChars(0, 50, Names, 0);
				new String(dis.readUTF()).getChars(0, 5, plName, 0);
				dis = null;
				bais = null;
			}
			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
			try {
				store.closeRecordStore();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Включение музыки
	 */
	public void sndStart() {
		if (Melody) {
			try {
				// Each gm field is cleared in its own try block, so a missing Game only skips that
				// step and the theme still starts.
				try {
					gm.sndShoot = null;
				} catch (Exception e) {
				}
				try {
					gm.sndConec = null;
				} catch (Exception e) {
				}
				try {
					gm.sndConec2 = null;
				} catch (Exception e) {
				}
				// The player is loaded again only after sndStop has deallocated and nulled it.
				if (sndSplash == null) {
					sndTemaLoad();
				}
				sndSplash.start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Отключение музыки
	 */
	public void sndStop() {
		try {
			if (sndSplash != null) {
				sndSplash.stop();
				sndSplash.deallocate();
				sndSplash = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Установка мелодии
	 */
	public void sndTemaLoad() {
		try {
			sndSplash = Manager.createPlayer(this.getClass().getResourceAsStream("/sounds/tema.mid"), "audio/midi");
			sndSplash.prefetch();
			// A loop count of -1 makes the MIDI theme repeat until it is stopped.
			sndSplash.setLoopCount(-1);
		} catch (Exception e) {

		}
	}

	/**
	 * Создание кнопок
	 */
	public void sozdknopki() {
		// The old commands are removed first, so calling this again after a language change does
		// not add duplicates. On the first call they are null, which removeCommand ignores.
		removeCommand(cmdClub);
		removeCommand(cmdCard);
		cmdClub = new Command(st.get("Menu"), Command.SCREEN, 2);
		// Priority 1 ranks ok ahead of Menu, which has priority 2.
		cmdCard = new Command("ok", Command.SCREEN, 1);
		addCommand(cmdClub);
		addCommand(cmdCard);
		setCommandListener(this);
	}

	/**
	 * Запись настроек и рекордов в RMS
	 */
	public void writeRecords() {
		RecordStore store = null;
		try {
			// Sgame is set before saving, so every later start finds it true and does not force
			// newgame.
			Sgame = true;
			store = RecordStore.openRecordStore("CardHouse_records", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			if (st.locale == "en") {
				dos.writeByte(0);
			} else {
				dos.writeByte(1);
			}

			dos.writeBoolean(Sgame);
			dos.writeInt(plScores);
			dos.writeBoolean(draw1);
			dos.writeBoolean(hard);
			dos.writeByte(level);
			dos.writeByte(fonn);
			dos.writeByte(rubaha);
			dos.writeBoolean(Sounds);
			dos.writeBoolean(Melody);
			for (byte i = 0; i < 10; i++) {
				dos.writeInt(scores[i]);
			}
			// Names is written as exactly 50 characters and plName as 5, which are the lengths
			// readRecords copies back.
			dos.writeUTF(new String(Names, 0, 50));
			dos.writeUTF(new String(plName, 0, 5));
			byte b[] = baos.toByteArray();
			// The store holds a single record. It is added the first time and overwritten after
			// that.
			if (store.getNumRecords() == 0) {
				store.addRecord(b, 0, b.length);
			} else {
				RecordEnumeration re = store.enumerateRecords(null, null, true);
				store.setRecord(re.nextRecordId(), b, 0, b.length);
				re = null;
			}
			baos = null;
			b = null;
			dos = null;
			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
			try {
				store.closeRecordStore();
			} catch (Exception e2) {
			}
		}
	}

}
