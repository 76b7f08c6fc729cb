/*
 * Starts the game when the application is first launched: it creates the game canvas and shows it,
 * and leaves the display alone if it is started again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Card extends MIDlet
{
	private GameScreen screen;
	public void destroyApp(boolean unconditional){
		
	}
	public void pauseApp(){
		
	}
	public void startApp()
		throws MIDletStateChangeException{
		// Only the first start creates the canvas, so resuming keeps the current game.
		if (Display.getDisplay(this).getCurrent() == null) {
			screen = new GameScreen(this);
			Display.getDisplay(this).setCurrent(screen);
		}
	}	
}
