import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet once in MicroEmulator's Headless host and drives its loop by hand. */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private static GameMidlet game;
	private static Image screen;
	/** The state the MIDlet showed when it had just started. */
	static int firstState;

	/** The running GameMidlet, its own loop thread stopped so that tests set the time. */
	static GameMidlet game() throws Exception {
		if (game == null) {
			// The system class loader gives the emulator the same GameMidlet class the tests use,
			// so the cast and field reads work.
			Headless.main(new String[]{"--usesystemclassloader", "GameMidlet"});
			// Startup runs on another thread; wait until the MIDlet and its loop exist.
			while (!(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet)
					|| ((GameMidlet) MIDletBridge.getCurrentMIDlet()).loop == null) {
				Thread.sleep(10);
			}
			game = (GameMidlet) MIDletBridge.getCurrentMIDlet();
			Thread thread = game.loop.thread;
			// Once the loop's own thread has ended, only the tests step the game.
			game.pauseApp();
			thread.join();
			firstState = game.gameState;
			// Off-screen target for paint.
			screen = Image.createImage(130, 130);
		}
		return game;
	}

	/** Presses (and releases) each key, one loop step after each. */
	static void keys(int... codes) {
		for (int code : codes) {
			game.loop.keyPressed(code);
			game.loop.keyReleased(code);
			after(0);
		}
	}

	/** Runs the real game load (no sound) into a new game. */
	static void newGame() {
		game.soundMode = 0;
		game.pendingState = 11;
		game.gameState = 25;
		after(0);
	}

	/** Moves the clock on by ms, then paints and steps as the loop does. */
	static void after(long ms) {
		game.now += ms;
		game.canvas.paint(screen.getGraphics());
		game.loop.step();
	}
}
