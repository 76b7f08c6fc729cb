/*
 * Runs the game's menu screens as a small state machine keyed by type: setActive picks a screen,
 * fills items with label codes and resets the cursor, keyPressed moves the cursor or runs the
 * chosen entry through activateItem, and draw paints the current screen when a repaint is pending.
 * The screens include a logo intro, the main menu and its sub-menus, an in-game menu, two help
 * pages, the high-score table and a name-entry screen driven by phone digit keys. The counters
 * index, pos and tick are shared by all screens and mean something different on each, so every
 * screen change in this class goes through setActive, which clears index and itemCount. While
 * inputEnabled is false, key presses and screen changes are both ignored.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu
{
    private static final int BIG_GAP = 40;
    /**
     * Left margin of the help text, used through helpx0.
     */
    private static final int SMALL_GAP = 3;
    /**
     * Frames the logo intro waits between loading the second image and drawing it.
     */
    private static final int PAUSE_FRAMES = 20;
    /**
     * On the name screen, a digit key left alone for longer than this makes draw move to the next
     * character, which fixes the current letter.
     */
    private static final int NAME_KEY_TIMEOUT_MS = 1000;
    
    //Labels
    private static final byte LABEL_START =         23;
    /**
     * Label codes stored in items; itemLabel turns each one into text and activateItem into an
     * action, so the codes must stay distinct (they are 0 to 29 with no repeats), since duplicate
     * case labels in those switches would not compile.
     */
    private static final byte LABEL_CONTINUE =      0;
    private static final byte LABEL_NEW_GAMES =     6;
    private static final byte LABEL_HI_SCORES =     15;
    private static final byte LABEL_SOUNDS =        5;
    private static final byte LABEL_LANGUAGE =      19;
    private static final byte LABEL_RUSSIAN =       20;
    private static final byte LABEL_STANDARD =      21;
    private static final byte LABEL_DEAL =          24;
    private static final byte LABEL_DRAW =          22;
    private static final byte LABEL_LUCKY_5 =       18;
    private static final byte LABEL_PERFORMANCE =   13;
    private static final byte LABEL_OPTIONS =       2;
    private static final byte LABEL_HELP =          1;
    private static final byte LABEL_EXIT =          4;
    private static final byte LABEL_RETURN =        8;
    private static final byte LABEL_BACK =          7;
    private static final byte LABEL_YES =           10;
    private static final byte LABEL_NO =            11;
    private static final byte LABEL_ABOUT =         3;
    private static final byte LABEL_ON_TIME =       12;
    private static final byte LABEL_PRACTICE =      14;
    private static final byte LABEL_SOLITAIRE =     16;
    private static final byte LABEL_POKER =            17;
	private static final byte LABEL_TABLE_1 =		28;
	private static final byte LABEL_TABLE_2 =		29;
	private static final byte LABEL_MELODY =        9;
	private static final byte LABEL_DECK =        25;
	private static final byte LABEL_FON =        26;
	private static final byte LABEL_OPTIONS_2 =        27;
    /**
     * Screen kinds held in type; setActive, draw and keyPressed each switch on these values.
     */
    public static final byte TYPE_LOGO = 0;
    public static final byte TYPE_MAIN = 1;
    public static final byte TYPE_OPTIONS = 2;
    public static final byte TYPE_INGAME = 3;
    public static final byte TYPE_HELP_0 = 4;
    public static final byte TYPE_HELP_1 = 5;
    public static final byte TYPE_SCORES = 6;
    public static final byte TYPE_DIFFICULTY = 7;
    public static final byte TYPE_SOLITAIRE = 8;
    public static final byte TYPE_POKER= 9;
    public static final byte TYPE_LANGUAGE = 12;
    public static final byte TYPE_FIVE = 10;
    public static final byte TYPE_ENTER_NAME = 11;
    public static final byte TYPE_SOPTION = 13;
    public static final byte TYPE_FOPTION = 14;
    public static final byte TYPE_ASK = 15;
    public static final byte TYPE_OPTIONS2 = 18;
    public static final byte TYPE_NEWGAMES = 16;
    public static final byte TYPE_LOADING = 19; 
    public static final byte TYPE_CONTINUE = 17; 
    
    private GameScreen gameScreen = null;
    
    /**
     * Stays -1 until the first setActive call; draw matches no case for it and paints nothing.
     */
    public byte type = -1;
    /**
     * Loaded in the constructor, and left null if loading fails; logo is dropped once the intro
     * has slid it up or a key skips it, and the intro loads it again if needed.
     */
    public Image logo, zastavka;
    private Image arrows;
    
    public int helpDY;
    public int helplen;
    public static final int helpx0 = SMALL_GAP;
    /**
     * helpy0 is the y of the first visible help line and helpyn the lowest y a line may start at;
     * drawHelp recomputes both on each call.
     */
    public int helpy;
    public int helpy0;
    public int helpyn;
    private int lastKey;
    /**
     * Only used to place the help page's down arrow.
     */
    private byte menuOffset = 10;
    /**
     * Cursor into items on menu screens; it is also the step of the logo intro, the character slot
     * on the name screen and the first visible line on help pages.
     */
    private byte index = 0;
    /**
     * Set once the exit confirmation has saved records; after that, FIRE on the score table quits
     * instead of going back to the main menu.
     */
    private boolean recordsSaved;
    /**
     * Time of the last digit key on the name screen, or -1 when no letter is waiting for its
     * timeout.
     */
    private long lastKeyTime;
    private byte itemCount = 0;
    /**
     * Label codes of the current screen, valid below itemCount; nine slots hold the longest list,
     * the eight-entry in-game menu for game 2.
     */
    private byte[] items = new byte[9];
    /**
     * Frame counter used for the intro pauses, the bobbing help arrows, the blinking name cursor
     * and the step of pos on the in-game list.
     */
    private int tick = 0;
    /**
     * Logo y coordinate in the intro, the record place on the name screen, and a value bouncing
     * between bounds on the in-game list.
     */
    private int pos = 0;
    /**
     * redrawNeeded asks draw for one repaint and is cleared by it; fullRedraw makes draw paint on
     * every call, which the animated screens need.
     */
    private boolean redrawNeeded = false;
    /**
     * Cleared around sound and language changes, so key presses and setActive calls made during
     * that work are dropped.
     */
    private boolean inputEnabled = true;
    private boolean fullRedraw = false;
    
    /**
     * Loads the three images; any load error is swallowed, leaving that field null.
     */
    public Menu(GameScreen gameScreen)
    {
	this.gameScreen = gameScreen;
	try
	{
	    logo = Image.createImage("/img/logo.png");
	    zastavka = Image.createImage("/img/zastavka.png");
	    arrows = Image.createImage("/img/strelki.png");
	}
	catch (Exception e)
	{
	}
    }
    
    /**
     * Takes a position in items, not a label code, and returns the text from st.get; toggle
     * entries show their current state, and Deck and Fon append the current number. A code with no
     * case gives null.
     */
    private String itemLabel(byte code)
    {
	switch (items[code])
	{
	    case LABEL_START:
		return gameScreen.st.get("Start");
	    case LABEL_CONTINUE:
		return gameScreen.st.get("Continue");
	    case LABEL_NEW_GAMES:
		return gameScreen.st.get("New Games");
	    case LABEL_HI_SCORES:
		return gameScreen.st.get("HI-Scores");
	    case LABEL_SOUNDS:
		if (gameScreen.Sounds)
		    return gameScreen.st.get("Sounds ON");
		else
		    return gameScreen.st.get("Sounds OFF");
	    case LABEL_STANDARD:
		if (gameScreen.hard)
		    return gameScreen.st.get("Difficult");
		else
		    return gameScreen.st.get("Standard");
	    case LABEL_RUSSIAN:
		return gameScreen.st.get("Русский");
	    case LABEL_LANGUAGE:
		return gameScreen.st.get("Language");
	    case LABEL_DEAL:
		return gameScreen.st.get("Deal");
	    case LABEL_DRAW:
		if (gameScreen.draw1)
		    return gameScreen.st.get("Draw 1");
		else
		    return gameScreen.st.get("Draw 3");
	    case LABEL_LUCKY_5:
		return gameScreen.st.get("Lucky 5");
	    case LABEL_PERFORMANCE:
		return gameScreen.st.get("performance");
	    case LABEL_OPTIONS:
	    case LABEL_OPTIONS_2:
		return gameScreen.st.get("Options");
	    case LABEL_HELP:
		return gameScreen.st.get("Help");
	    case LABEL_EXIT:
		return gameScreen.st.get("Exit");
	    case LABEL_RETURN:
		return gameScreen.st.get("Return");
	    case LABEL_BACK:
		return gameScreen.st.get("Back");
	    case LABEL_YES:
		return gameScreen.st.get("Yes");
	    case LABEL_NO:
		return gameScreen.st.get("No");
	    case LABEL_ABOUT:
		return gameScreen.st.get("About");
	    case LABEL_ON_TIME:
		return gameScreen.st.get("On time");
	    case LABEL_PRACTICE:
		return gameScreen.st.get("Practice");
	    case LABEL_SOLITAIRE:
		return gameScreen.st.get("Solitaire");
	    case LABEL_POKER:
	    return gameScreen.st.get("Poker");
	    case LABEL_TABLE_1:
	    	return gameScreen.st.get("Table 1");
	    	case LABEL_TABLE_2:
		    	return gameScreen.st.get("Table 2");
	    case LABEL_MELODY:
	    	if (gameScreen.Melody)
    		    return gameScreen.st.get("Melody ON");
    	else
    		return gameScreen.st.get("Melody OFF");
	    case LABEL_DECK:
	    	return gameScreen.st.get("Deck ")+gameScreen.rubaha;
	    case LABEL_FON:
	    	return gameScreen.st.get("Fon ")+gameScreen.fonn;
	default:
	    return null;
	}
    }

    /**
     * Unless forced, falls back to the main menu when no game exists yet.
     */
    public void commandAction(boolean force)
    {
    	if (force == false && gameScreen.gameCreated() == false)
    		setActive(TYPE_MAIN);
    }
    
    /**
     * Runs the action of the selected entry, items[index]; most entries only open another screen,
     * the rest change game settings or start a game.
     */
    private void activateItem()
    {
	switch (items[index])
	{
	    case LABEL_START:
			gameScreen.game=1;
			// The locale is applied before GAME_CREATE, and newgame is cleared only after it.
			gameScreen.st.applyLocale();
			this.gameScreen.gameAction(GameScreen.GAME_CREATE);
			gameScreen.newgame = false;
	    break;
	    case LABEL_CONTINUE:
		// Continue opens the game choice list rather than resuming a game directly.
		setActive(TYPE_NEWGAMES);
	    break;
	    case LABEL_NEW_GAMES:
	    	// New Games first asks for a name, for record place 0.
	    	setPlace(0);
	    break;
	    case LABEL_HI_SCORES:
		setActive(TYPE_SCORES);
	    break;
	    case LABEL_OPTIONS_2:
		    setActive(TYPE_OPTIONS2);
		break;
	    case LABEL_OPTIONS:
		setActive(TYPE_OPTIONS);
	    break;
	    case LABEL_HELP:
		setActive(TYPE_HELP_0);
	    break;
	    case LABEL_SOLITAIRE:
		setActive(TYPE_SOLITAIRE);
	    break;
	    case LABEL_LUCKY_5:
	    	setActive(TYPE_FIVE);
	    break;
	    case LABEL_POKER:
		    	setActive(TYPE_POKER);
	    break;
	    case LABEL_SOUNDS:
		gameScreen.Sounds=!gameScreen.Sounds;
	    break;
    case LABEL_MELODY:
    	{
    		// Input is blocked while the melody starts or stops, then reopened.
    		inputEnabled = false;
    		gameScreen.Melody = !gameScreen.Melody;
    		if (gameScreen.Melody)
    			gameScreen.sndStart();
    		else gameScreen.sndStop();
    		inputEnabled = true;
    	}
    break;
	case LABEL_STANDARD:
		if (gameScreen.hard)
			gameScreen.hard = false;
		else
		    gameScreen.hard = true;
	break;
	case LABEL_DEAL:
		switch (gameScreen.game)
		{
		case 1: 
			// Each paid deal costs 50 points and is clamped at zero, e.g. 30 points become -20 and
			// then 0; with no points left the game ends through Over instead.
			if (gameScreen.plScores > 0)
			{
				gameScreen.plScores -= 50;
				gameScreen.gm.plata = false;
				gameScreen.gm.razdacha1();
				if (gameScreen.plScores < 0)
					gameScreen.plScores = 0;
			}
			else gameScreen.gm.Over();  
		break;
		case 2: gameScreen.gm.razdacha2();
		break; }
		// Called for every game value, including when no deal happened.
		this.gameScreen.gameAction(GameScreen.GAME_CREATE);
	break;
	case LABEL_PERFORMANCE:
		gameScreen.rezhfive=1;
		startGameTwo(); 
	break;
	case LABEL_DRAW:
		if (gameScreen.draw1)
			gameScreen.draw1 = false;
		else
		    gameScreen.draw1 = true;
	break;
	case LABEL_ON_TIME:
		gameScreen.rezhfive=2;
		startGameTwo();
	break;
	case LABEL_PRACTICE:
		gameScreen.rezhfive=3;
		startGameTwo();
	break;
	case LABEL_BACK:
	case LABEL_NO:
	    // Back and No lead to the in-game menu when called from the second options list, and to
	    // the main menu from any other screen.
	    if (type != TYPE_OPTIONS2)
		setActive(TYPE_MAIN);
	    else setActive(TYPE_INGAME);
		break;
	case LABEL_RETURN:
	    // re-deal only if the game settings were changed
	    if (gameScreen.game == 1)
	    {
			// For game 1, a changed draw or difficulty setting forces a paid-free deal (plata set
			// true); for game 2, a changed mode forces a new deal; unchanged settings simply
			// resume.
			if ((gameScreen.gm.olddraw != gameScreen.draw1)
						|| (gameScreen.gm.oldhard != gameScreen.hard))
					{
						gameScreen.gm.plata = true;
						gameScreen.gm.razdacha1();
					}
	    }
	    else if (gameScreen.game == 2 && gameScreen.gm.oldrezh != gameScreen.rezhfive)
	    {
			gameScreen.gm.razdacha2();
	    }
		this.gameScreen.gameAction(GameScreen.GAME_CREATE);
	break;
	case LABEL_YES:
		// Confirms exit: adds and writes the record with loading progress 25, 45 and 65, then
		// shows the scores; the next FIRE there quits.
		gameScreen.drawLoading((byte) 25);
	    gameScreen.addRecord();
		gameScreen.drawLoading((byte) 45);
	    gameScreen.writeRecords();
		gameScreen.drawLoading((byte) 65);
	    recordsSaved = true;
	    setActive(TYPE_SCORES);
	break;
	case LABEL_ABOUT:
		setActive(TYPE_LOGO);
	break;
	case LABEL_LANGUAGE:
		setActive(TYPE_LANGUAGE);
	break;
	case LABEL_RUSSIAN:
		inputEnabled = false;
		// Toggles the locale between "en" and "ru" and rebuilds the buttons through sozdknopki,
		// with input blocked meanwhile.
		if (gameScreen.st.locale=="en") 
			gameScreen.st.locale="ru";
		else gameScreen.st.locale="en";
		gameScreen.sozdknopki();
		inputEnabled = true;
	break;
	case LABEL_TABLE_1:
		gameScreen.rezhfive = 1;
		startGameThree();
		// Table 1 sets the target 150 below the current points, with a floor of 500: 800 points
		// give 650, 400 points give 500.
		if (gameScreen.plScores > 500)
			this.gameScreen.gm.maxsc = gameScreen.plScores-150;
		else this.gameScreen.gm. maxsc = 500;
	break;	
	case LABEL_TABLE_2:
		gameScreen.rezhfive = 2;
		startGameThree();
		// Table 2 sets the target 2500 above the current points, e.g. 500 gives 3000.
		this.gameScreen.gm.maxsc = gameScreen.plScores + 2500;
	break;
	case LABEL_DECK:
		// Card back number cycles 1, 2, 3, 4, 1; background number cycles 1, 2, 3, 1.
		gameScreen.rubaha++;
		if (gameScreen.rubaha==5)
			gameScreen.rubaha=1;
		gameScreen.gm.srubahi();
	break;
	case LABEL_FON:
		gameScreen.fonn++;
		if (gameScreen.fonn==4)
			gameScreen.fonn=1;
		gameScreen.gm.sfona();
	break;
	case LABEL_EXIT:
	    // From the in-game menu Exit clears the screen and deletes the game; from other screens it
	    // asks for confirmation first.
	    if (type == TYPE_INGAME)
	    {
		gameScreen.scrGrap.setColor(0x00000000);
		gameScreen.scrGrap.fillRect(0, 0, GameScreen.SCREEN_W, GameScreen.SCREEN_H);
		gameScreen.drawLoading((byte) 15);
		this.gameScreen.gameAction(GameScreen.GAME_DELETE);
	    }
	    else setActive(TYPE_ASK);
	break;
	}
    }
    
    /**
     * action is the game action of the key; the screen kind is this.type.
     */
    public void keyPressed(int action, int keyCode)
    {
	// Dispatches a key for the current screen; most paths end by setting redrawNeeded.
	if (!inputEnabled)
		return;
	// Any key skips the intro, going to name entry for a new game or to the main menu otherwise.
	if (this.type == TYPE_LOGO)
	{
	    logo = null;
		if (gameScreen.newgame) setPlace(0);
		else setActive(TYPE_MAIN);
	    return;
	}
	if (this.type == TYPE_ENTER_NAME)
	{
	    // Digit keys type letters phone style: repeated presses of one key cycle its letters in
	    // the same slot.
	    if (keyCode >= '0' && keyCode <= '9')
	    {
		// A different digit pressed before the timeout moves to the next slot first, wrapping from
		// the fifth slot back to the first.
		if (lastKeyTime != -1 && keyCode != lastKey) 
		{
		    index++;
		    if (index >= itemCount)
			index = 0;
		}
		lastKey = keyCode;
		lastKeyTime = System.currentTimeMillis();
		cycleLetter(keyCode);
		redrawNeeded = true;
		return;
	    }
	    else lastKeyTime = -1; // reset key timer if not a number key
	}

	if (this.type == TYPE_HELP_0 || this.type == TYPE_HELP_1)
	{
	    // With only two help pages, both LEFT and RIGHT switch to the other page.
	    if (action == Canvas.LEFT)
	    {
	    	setActive(this.type == TYPE_HELP_0 ? TYPE_HELP_1
		    : (byte) (this.type - 1));
		    return;
	    }
	    else if (action == Canvas.RIGHT)
	    {
	    	setActive(this.type == TYPE_HELP_1 ? TYPE_HELP_0
		    : (byte) (this.type + 1));
		    return;
	    }
	}

	// Down and Right move the cursor forward, Up and Left move it back; on help pages Up and Down
	// scroll the text.
	switch (action)
	{
	    case Canvas.DOWN:
	    case Canvas.RIGHT:	
		moveCursor(true);
	    	break;
	    case Canvas.UP:
	    case Canvas.LEFT:
		moveCursor(false);
	    	break;
	    case Canvas.FIRE:
		switch (this.type)
		{
		    case TYPE_POKER:
		    case TYPE_NEWGAMES:
		    case TYPE_LANGUAGE:
		    case TYPE_CONTINUE:
		    case TYPE_FIVE:
		    case TYPE_ASK:
		    case TYPE_MAIN:
		    case TYPE_OPTIONS:
		    case TYPE_OPTIONS2:
		    case TYPE_DIFFICULTY:
		    case TYPE_INGAME:
		    case TYPE_SOLITAIRE:
		    	activateItem();
		    break;
			// FIRE on a help page repaints the game and returns to the in-game menu.
			case TYPE_HELP_0:
			case TYPE_HELP_1:
			{
				this.gameScreen.gm.draw();
			    setActive(TYPE_INGAME);
			}
			break;
		    case TYPE_SCORES:
			{
			    // Before any save, FIRE on the scores returns to the main menu; after the exit
			    // confirmation saved them, it quits.
			    if (!recordsSaved)
				setActive(TYPE_MAIN);
			    else gameScreen.quit();
			}
			break;
		    // FIRE finishes name entry: the player starts with 500 points and goes to the game
		    // choice list.
		    case TYPE_ENTER_NAME:
				gameScreen.newgame = false;
				gameScreen.plScores = 500;
				setActive(TYPE_NEWGAMES);
			break;
		}
	    break;
	  }
	redrawNeeded = true;
    }
       
    /**
     * Cycles the current name character through the letters of a phone key and then its digit. Key
     * '2' from '-' gives 'A' (the '.' after '-' is below 'A'), then 'B', 'C', then '2', then 'A'
     * again because '3' is above 'C'. Keys '0' and '1' alternate between a space and their digit.
     */
    private void cycleLetter(int keyCode)
    {
    	int mins = ' ';
		int maxs = ' ';
		int but = '0';
    	switch (keyCode)
		{
			case '0': mins=' '; maxs=' ';but='0'; break;
			case '1': mins=' '; maxs=' ';but='1'; break;
			case '2': mins='A'; maxs='C';but='2'; break;
			case '3': mins='D'; maxs='F';but='3'; break;
			case '4': mins='G'; maxs='I';but='4'; break;
			case '5': mins='J'; maxs='L';but='5'; break;
			case '6': mins='M'; maxs='O';but='6'; break;
			case '7': mins='P'; maxs='S';but='7'; break;
			case '8': mins='T'; maxs='V';but='8'; break;
			case '9': mins='W'; maxs='Z';but='9'; break;
		}
		// The character changed is index within a block of three chosen by pos, the record place.
		if (gameScreen.plName[pos*3+index] == maxs)
		    gameScreen.plName[pos*3+index] = (char) but;
		else
		{
			gameScreen.plName[pos*3+index]++;
		    if ((int) gameScreen.plName[pos*3+index] < mins 
		    	|| (int) gameScreen.plName[pos*3+index] > maxs)
		    	gameScreen.plName[pos*3+index] = (char) mins;
		}
    }
    
    /**
     * Switches to a screen: resets cursor and item count, requests a repaint and fills items for
     * menu screens; itemCount doubles as the scroll range on help pages and as the slot count on
     * the name screen. Ignored while input is disabled.
     */
    public void setActive(byte type)
    {
	if (!inputEnabled)
		return;
	inputEnabled = true;
	redrawNeeded = true;
	this.fullRedraw = false;
	this.type = type;
	itemCount = 0;
	index = 0;
	switch (type)
	{
	    case TYPE_LOGO:
		fullRedraw = true;
	    break;
	    case TYPE_MAIN:
		{
		    // Starts the pos bounce at 2 with step 1 for the in-game list animation.
		    tick = 1;
		    pos = 2;
		    int off = 0;
		    // Continue is shown first only when a game is in progress with points left, pushing
		    // the other five entries down one slot.
		    if (!gameScreen.newgame && gameScreen.plScores > 0)
		    {
		    	off = 1;
		    	items[0] = LABEL_CONTINUE;
		    }
		    items[0 + off] = LABEL_NEW_GAMES;
		    items[1 + off] = LABEL_OPTIONS;
		    items[2 + off] = LABEL_HI_SCORES;
		    items[3 + off] = LABEL_ABOUT;
		    items[4 + off] = LABEL_EXIT;
		    itemCount = (byte) (5 + off);
		}
	    break;
	    case TYPE_LANGUAGE:
	    	tick = 1;
			pos = 2;
			items[0] = LABEL_RUSSIAN;
			items[1] = LABEL_BACK;
			itemCount = 2;
	    break;
	    case TYPE_SOLITAIRE:
	    	tick = 1;
			pos = 2;
			items[0] = LABEL_START;
			items[1] = LABEL_STANDARD;
			items[2] = LABEL_DRAW;
			items[3] = LABEL_BACK;
			itemCount = 4;
	    break;
	    case TYPE_NEWGAMES:
	    	tick = 1;
			pos = 2;
			items[0] = LABEL_SOLITAIRE;
			items[1] = LABEL_POKER;
			items[2] = LABEL_LUCKY_5;
			items[3] = LABEL_BACK;
			itemCount = 4;
	    break;
	    case TYPE_FIVE:
	    	tick = 1;
			pos = 2;
			items[0] = LABEL_ON_TIME;
			items[1] = LABEL_PERFORMANCE;
			items[2] = LABEL_PRACTICE;
			items[3] = LABEL_BACK;
			itemCount = 4;
	    break;
	    case TYPE_POKER:
	    	tick = 1;
			pos = 2;
			items[0] = LABEL_TABLE_1;
			items[1] = LABEL_TABLE_2;
			items[2] = LABEL_BACK;
			itemCount = 3;
	    break;
	    case TYPE_OPTIONS:
		tick = 1;
		pos = 2;
		items[0] = LABEL_MELODY;
		items[1] = LABEL_SOUNDS;
		items[2] = LABEL_LANGUAGE;
		items[3] = LABEL_BACK;
		itemCount = 4;
	    break;
	    case TYPE_OPTIONS2:
		{
		    tick = 1;
		    pos = 2;
		    int off = 0;
		    // Background and deck choices are listed for games other than game 3.
		    if (gameScreen.game != 3)
		    {
		    	items[0] = LABEL_FON;
		    	items[0 + 1] = LABEL_DECK;
		    	off = 2;
		    }
		    items[0 + off] = LABEL_SOUNDS;
		    items[1 + off] = LABEL_BACK;
		    itemCount = (byte) (2 + off);
		}
	    break;
	    case TYPE_INGAME: 
	    	// Entries depend on the current game; a game value other than 1 to 3 leaves the menu
	    	// empty.
	    	switch (gameScreen.game)
			{
			case 1: 
				items[0] = LABEL_RETURN;
				items[1] = LABEL_DEAL;
				items[2] = LABEL_STANDARD;
				items[3] = LABEL_DRAW;
				items[4] = LABEL_OPTIONS_2;
				items[5] = LABEL_HELP;
				items[6] = LABEL_EXIT;
				itemCount = 7;
			break;
			case 2: 
				items[0] = LABEL_RETURN;
				items[1] = LABEL_DEAL;
				items[2] = LABEL_ON_TIME;
				items[3] = LABEL_PERFORMANCE;
				items[4] = LABEL_PRACTICE;
				items[5] = LABEL_OPTIONS_2;
				items[6] = LABEL_HELP;
				items[7] = LABEL_EXIT;
				itemCount = 8;
			break;
			case 3: 
				items[0] = LABEL_RETURN;
				items[1] = LABEL_TABLE_1;
				items[2] = LABEL_TABLE_2;
				items[3] = LABEL_OPTIONS_2;
				items[4] = LABEL_HELP;
				items[5] = LABEL_EXIT;
				itemCount = 6;
			break;
		}
	    break;
	    case TYPE_SCORES:
		// The score table has no labels; draw never calls itemLabel for it.
		itemCount = 5;
	    break;
	    case TYPE_ASK:
		items[0] = LABEL_YES;
		items[1] = LABEL_NO;
		itemCount = 2;
	    break;
	    case TYPE_ENTER_NAME:
		fullRedraw = true;
			// Five name characters; no letter is pending at the start.
			itemCount = 5;
	    	lastKeyTime = -1;
	    	lastKey = 0;
	    break;
	    case TYPE_HELP_0: 
			fullRedraw = true;
			tick = 0;
			// Each game's help gets its own count of scroll positions.
			switch (gameScreen.game)
			{
			case 1: itemCount = 50; 
			break;
			case 2: itemCount = 101; 
			break;
			case 3: itemCount = 85; 
			break;
			}
		break;
		case TYPE_HELP_1: 
			fullRedraw = true;
			tick = 0;
			itemCount = 16;
		break;
	}
    }
    
    /**
     * Paints the current screen into scrGrap if fullRedraw is set or a repaint was requested,
     * clearing the request. Returns 30 during the intro and 0 otherwise.
     */
    public int draw()
    {
	if (!fullRedraw)
	{
	    if (!redrawNeeded)
		return 0;
	    redrawNeeded = false;
	}
	switch (type)
	{
	    case TYPE_LOGO:
		drawLogoSequence();
	    return 30;
	    case TYPE_LANGUAGE:
	    case TYPE_NEWGAMES:
	    case TYPE_POKER: 
	    case TYPE_MAIN:
	    case TYPE_OPTIONS:
	    case TYPE_DIFFICULTY:
	    case TYPE_SOLITAIRE: 
	    case TYPE_FIVE: 
		drawMenuItems();
	    break;
		case TYPE_INGAME:
		case TYPE_OPTIONS2:
		drawMenuList();
	    break;
	    case TYPE_HELP_1:
		case TYPE_HELP_0:
		drawHelp();
	    break;
	    case TYPE_SCORES:
		drawRecordsScreen();
	    break;
	    case TYPE_ENTER_NAME:
	    	// Name entry repaints every frame, so this check can move to the next slot once a
	    	// letter has waited over a second.
	    	if (lastKeyTime != -1 
			&& NAME_KEY_TIMEOUT_MS < System.currentTimeMillis() - lastKeyTime)
	    {
	    	index++;
		    if (index >= itemCount)
		    	index = 0;
		    lastKeyTime = -1;
	    }
	    drawNameEntry();
	    break;
	    case TYPE_ASK:
		drawConfirm();
	}
	return 0;
    }
    
    /**
     * Paints the yes/no choices over the backdrop with the question near the bottom.
     */
    private void drawConfirm()
    {
	drawMenuItems();
	gameScreen.drawString(gameScreen.st.get("Are you sure?"), 10, GameScreen.SCREEN_H - 45, false, false);
    }
    //-----------------------------------------help----------------------------------------------------
public void drawHelp()
{
		int helpDY = GameScreen.LINE_H;
	    this.helpy0 = 16 + (GameScreen.LINE_H << 1) + 4;
	    helpyn = GameScreen.SCREEN_H - 16 - GameScreen.LINE_H;
	    gameScreen.scrGrap.setColor(0x00000000);
		gameScreen.scrGrap.fillRect(0, 0, GameScreen.SCREEN_W, GameScreen.SCREEN_H);
		gameScreen.drawString(gameScreen.st.get("Help"), 0, 16, true, false);
		// after the title, which drawString writes in the medium font
		gameScreen.scrGrap.setFont(gameScreen.fs);
		// the text is scrolled by the cursor position
		int lineY = -index * helpDY + this.helpy0 - helpDY;
		// The line count is taken from the help text of the current game and locale, also on the
		// controls page.
		switch (gameScreen.game)
		{
		case 1: helplen = Strings.help1[gameScreen.st.locint].length;
		break;
		case 2: helplen = Strings.help2[gameScreen.st.locint].length;
		break;
		case 3: helplen = Strings.help3[gameScreen.st.locint].length;
		break;
		}
		for (int i = 0; i < helplen; i++)
		{
		    lineY += helpDY;
		    // Lines more than one step above the text area are skipped, and the loop stops at the
		    // first line below helpyn.
		    if (lineY >= this.helpy0 - helpDY)
		    {
				if (lineY > helpyn)
				    break;
				gameScreen.scrGrap.setColor(0x00FFFFFF);
				switch (this.type)
				{
					case TYPE_HELP_0: 
						switch (gameScreen.game)
						{
						case 1: gameScreen.scrGrap.drawString(Strings.help1[gameScreen.st.locint][i], helpx0, lineY, Graphics.TOP | Graphics.LEFT);
						break;
						case 2: gameScreen.scrGrap.drawString(Strings.help2[gameScreen.st.locint][i], helpx0, lineY, Graphics.TOP | Graphics.LEFT);
						break;
						case 3: gameScreen.scrGrap.drawString(Strings.help3[gameScreen.st.locint][i], helpx0, lineY, Graphics.TOP | Graphics.LEFT);
						break;
						}
					break;
					case TYPE_HELP_1: 
						switch (gameScreen.game)
						{
						case 1: gameScreen.scrGrap.drawString(Strings.control1[gameScreen.st.locint][i], helpx0, lineY, Graphics.TOP | Graphics.LEFT);
						break;
						case 2: gameScreen.scrGrap.drawString(Strings.control2[gameScreen.st.locint][i], helpx0, lineY, Graphics.TOP | Graphics.LEFT);
						break;
						case 3: gameScreen.scrGrap.drawString(Strings.control3[gameScreen.st.locint][i], helpx0, lineY, Graphics.TOP | Graphics.LEFT);
						break;
						}
					break;	
				}
		    }
		}
		gameScreen.scrGrap.setColor(0x00FFFFFF);
		// Arrows mark that the text can scroll up or down; their y bobs by tick/2, from 0 to 4
		// pixels.
		if (index > 0 && itemCount > 0)
		    gameScreen.drawTriangle(GameScreen.SCREEN_W >> 1, (GameScreen.LINE_H << 1) + 5 - (tick >> 1), 0, 5);
		if (index < itemCount - 1)
		    gameScreen.drawTriangle(GameScreen.SCREEN_W >> 1, 3 * GameScreen.LINE_H + (menuOffset + 1) * 20 - 3 + (tick >> 1), 1, 5);
		// tick runs 0 to 9 and wraps, which sets the arrow bob period.
		tick++;
		if (tick >= 10)
		    tick = 0;
		// Help is flushed to the display at once, unlike the other screens.
		gameScreen.repaint();
		gameScreen.serviceRepaints();
}
    //-----------------------------------------------------------------------------------------
    private void drawMenuList()
    {
	// Paints the in-game and second options menus as a box 160 pixels wide centred on screen, with
	// the selected row highlighted.
	int btnW = 160;
	int btnH = GameScreen.LINE_H * itemCount + 12;
	int btnStartY = ((GameScreen.SCREEN_H - btnH) + 10) >> 1;
	// This height change comes after btnStartY, so the rows still start where itemCount puts them
	// while the box uses a fixed height of seven lines.
	if (type == TYPE_OPTIONS2) 
		btnH = 7 * GameScreen.LINE_H + 10;
	gameScreen.scrGrap.setColor(0x00000000);
	// Shift binds looser than minus, so the y is (SCREEN_H - btnH) / 2.
	gameScreen.scrGrap.fillRect((GameScreen.SCREEN_W - btnW) >> 1, GameScreen.SCREEN_H - btnH >> 1, btnW, btnH + 4);
	int top = btnStartY;
	for (byte i = 0; i < itemCount; i++)
	{
	    if (i == index && inputEnabled)
	    {
			gameScreen.scrGrap.setColor(0x00AAAA77);
			gameScreen.scrGrap.fillRect((GameScreen.SCREEN_W - btnW) >> 1, top, btnW, GameScreen.LINE_H);
		 	// pos steps by tick and reverses at 5 or 1, bouncing between them on each repaint.
		 	pos+=tick;
		    if (pos >= 5 || pos <= 1) tick=-tick;
	    }
	    top += GameScreen.LINE_H;
	    // The label is drawn after top moves down one line, below the row that was highlighted.
	    gameScreen.drawString(itemLabel(i), 0, top, true, false);
	}
	gameScreen.scrGrap.setColor(0x00FFFFFF);
	gameScreen.scrGrap.drawRect((GameScreen.SCREEN_W - btnW) >> 1, GameScreen.SCREEN_H - btnH >> 1, btnW, btnH + 2);
    }
    
    private void drawLogoSequence()
    {
	// Runs the intro one step per draw call, with index as the step: load and place the logo,
	// slide it up, load the splash image, pause, draw it, then wait and open the main menu.
	switch (index)
	{
	    // load first logo
	    case 0:
		try
		{
		    if (logo == null)
			logo = Image.createImage("/img/logo.png");
		} catch (Exception e) {}
		    gameScreen.scrGrap.setColor(0x00000000); // black back
		    gameScreen.scrGrap.fillRect(0, 0, GameScreen.SCREEN_W, GameScreen.SCREEN_H);
			// Starts the logo centre half its height below the screen bottom, so its top edge sits
			// at the bottom edge.
			pos = GameScreen.SCREEN_H + (logo.getHeight() >> 1); // source point
		    index++;
	    break;
	    
	    case 1:
		gameScreen.scrGrap.drawImage(logo, GameScreen.SCREEN_W >> 1, pos, 
			Graphics.HCENTER | Graphics.VCENTER);
		pos--; // Y on screen
		// The logo rises one pixel per frame until its centre reaches mid-screen, then is
		// released.
		if (pos <= GameScreen.SCREEN_H >> 1)
		{
		    // drop logo1
		    logo = null;
		    index++;
		}
	    break;

	    // load second logo
	    case 2:
		try
		{
		    if (zastavka == null)
			zastavka = Image.createImage("/img/zastavka.png");
		} catch (Exception e) {}
		tick = 0; // counter reset
		index++;
	    break;
	    
	    case 3: // just waiting some time
		tick++;
		if (tick >= PAUSE_FRAMES)
		    index++;
	    break;

	    case 4:
		gameScreen.scrGrap.drawImage(zastavka, GameScreen.SCREEN_W >> 1, GameScreen.SCREEN_H >> 1, 
			Graphics.HCENTER | Graphics.VCENTER);
		tick = 0;
		index++;
	    break;
	    
	    case 5:
		tick++;
		// After 100 frames showing the splash image the intro ends.
		if (tick >= 100)
			setActive(TYPE_MAIN);
	    break;
	}
    }
    
    /**
     * Paints the splash image and lists the labels bottom aligned on the left, with an arrow image
     * beside the selected one.
     */
    private void drawMenuItems()
    {
	int mx = 15;
	int my = 11;
	int sy = 0;
	gameScreen.scrGrap.drawImage(zastavka, GameScreen.SCREEN_W >> 1, GameScreen.SCREEN_H >> 1, 
		Graphics.HCENTER | Graphics.VCENTER);	
	for (byte item = 0; item < itemCount; item++)
	{
		// The last entry sits 11 pixels above the screen bottom and each earlier one LINE_H
		// higher; with 4 entries, entry 0 is at SCREEN_H - 11 - 3 * LINE_H.
		sy = (GameScreen.SCREEN_H - my) - GameScreen.LINE_H * (itemCount - item - 1);
	    gameScreen.drawString(itemLabel(item), mx, sy, false, false);
	}
	sy = (GameScreen.SCREEN_H - my) - GameScreen.LINE_H * (itemCount - index - 1);
	gameScreen.scrGrap.drawImage(arrows, mx + 4, sy + 1, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    /**
     * Paints the backdrop, the record table, the prompt and a blinking underline under the current
     * character.
     */
    private void drawNameEntry()
    {
	gameScreen.scrGrap.drawImage(zastavka, GameScreen.SCREEN_W >> 1, GameScreen.SCREEN_H >> 1, 
		Graphics.HCENTER | Graphics.VCENTER);	
	gameScreen.drawRecords((byte) 0);

	gameScreen.drawString(gameScreen.st.get("Enter Name"),
		0, GameScreen.LINE_H << 1, true, false);
	tick++;
	// The underline shows for 5 frames and hides for 5.
	if (tick / 5 % 2 == 0)
	{
	    gameScreen.scrGrap.setColor(0x00FFFFFF);
		// x moves by strW per slot from near the centre; y picks the table row of record place
		// pos.
		gameScreen.scrGrap.fillRect((GameScreen.SCREEN_W >> 1) + (index * gameScreen.strW - 2) - 18, 
		GameScreen.LINE_H * 6 + (pos % 10) * (GameScreen.LINE_H + 3) + 1, gameScreen.strW, 2);
	}
    }
    
    private void drawRecordsScreen()
    {
	// Loads the backdrop again if it is missing, then draws the full record table.
	if (zastavka == null)
	    try
	    {
		zastavka = Image.createImage("/img/zastavka.png");
	    }
	    catch (Exception e) {}
	gameScreen.scrGrap.drawImage(zastavka, GameScreen.SCREEN_W >> 1, GameScreen.SCREEN_H >> 1, Graphics.HCENTER | Graphics.VCENTER);
	gameScreen.drawRecords((byte) 1);
    }
    
    /**
     * Moves the cursor one entry, stopping at both ends without wrapping.
     */
    private void moveCursor(boolean down)
    {
	if (down)
	{
	    if (this.index < itemCount - 1)
		this.index++;
	}
	else
	{
	    if (this.index > 0)
		this.index--;
	}
    }
    
    /**
     * Starts game 2 in the mode already stored in rezhfive and resets its score fields after
     * GAME_CREATE; from the in-game menu it also resets the level and deals again.
     */
    private void startGameTwo()
    {
    	gameScreen.game = 2;
		gameScreen.st.applyLocale();
		this.gameScreen.gameAction(GameScreen.GAME_CREATE);
		gameScreen.gm.wscores = 0;
		gameScreen.newgame = false;
		gameScreen.gm.newp = true;
		if (type == TYPE_INGAME)
		{
			gameScreen.level = 1;
			gameScreen.gm.razdacha2();
		}
    }
    
    /**
     * Starts game 3 at level 1; from the in-game menu it also calls sopload and sets razmes.
     */
    private void startGameThree()
    {
    	gameScreen.game = 3;
    	gameScreen.levelp=1;
		gameScreen.st.applyLocale();
		this.gameScreen.gameAction(GameScreen.GAME_CREATE);
		gameScreen.newgame = false;
		gameScreen.gm.newp = true;
		if (type == TYPE_INGAME)
		{
			gameScreen.gm.sopload();
			gameScreen.gm.razmes = true;
		}
    }
    
    /**
     * Opens name entry for record place code, resetting the first five name characters to '-'; -1
     * shows the score table instead.
     */
    public void setPlace(int code)
    {
	if (code != -1)
	{
	    this.pos = code;
	    for (int i = 0; i < 5; i++)
		gameScreen.plName[i] = '-';
	    setActive(TYPE_ENTER_NAME);
	}
	else setActive(TYPE_SCORES);
    }
}
