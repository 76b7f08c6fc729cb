/**
 * Таймер, отсчитывающий время между кадрами
 */
public class Timer extends Thread {

    /**
     * This is the screen whose draw method drives each frame.
     */
    private GameScreen screen = null;

    public Timer(GameScreen screen) {
        this.screen = screen;
    }

    public Timer(){
    }	
    
	public void run() {
		while (isAlive()) {
			long before = System.currentTimeMillis();
			int delay = screen.draw();
			// The frame time is subtracted from the requested delay. For example, with a 100 ms
			// delay and a 30 ms draw, the thread sleeps 70 ms, and a draw that takes too long
			// gives 0.
			long offset = System.currentTimeMillis() - before;
			int sleep = 0;
			if (offset < delay) {
				sleep = (int) (delay - offset);
			}
			try {
				sleep(sleep);
			} catch (Exception exception) {
			}
		}
	}
}
