/*
 * These tests start the one shared GameMidlet through Phone.game, set its state fields and clock
 * by hand, then step the loop with Phone.after and Phone.keys. After each step they check
 * gameState, the selected item and the canvas arrow flags. The MIDlet is shared between tests, so
 * each test first sets the gameState, pendingState and menu fields it needs instead of relying on
 * test order.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** From the cover through the sound question and the comic to the main menu and its screens. */
public class MenuTest {

	@Test
	public void coverLeadsToTheSoundQuestionWhoseAnswerSetsTheMode() throws Exception {
		GameMidlet game = Phone.game();
		game.gameState = 0;
		game.coverStart = game.now;
		// The cover holds until 5000 ms after coverStart: 4999 ms keeps state 0, and one more
		// millisecond moves it to state 2.
		Phone.after(4999);
		assertEquals(0, game.gameState);
		Phone.after(1);
		assertEquals(2, game.gameState);
		assertNull(game.canvas.coverImage);
		assertSame(game.languageOptions, game.menuItems);
		// LEFT on the first option leaves selectedItem at 0, so only the right arrow shows.
		Phone.keys(Phone.LEFT);
		assertEquals(0, game.selectedItem);
		assertFalse(game.canvas.showLeftArrow || game.canvas.showCenterArrow);
		assertTrue(game.canvas.showRightArrow);
		// The second RIGHT stops at index 1, the last option, so the right arrow turns off.
		Phone.keys(Phone.RIGHT, Phone.RIGHT);
		assertEquals(1, game.selectedItem);
		assertTrue(game.canvas.showLeftArrow && game.canvas.showCenterArrow);
		assertFalse(game.canvas.showRightArrow);
		// SOFT_LEFT answers with the selected option 0, giving soundMode 0. The game passes
		// through state 25, which becomes pendingState 20 once 40 ms pass.
		Phone.keys(Phone.LEFT, Phone.SOFT_LEFT);
		assertEquals(0, game.soundMode);
		assertEquals(25, game.gameState);
		assertEquals(20, game.pendingState);
		Phone.after(40);
		assertEquals(20, game.gameState);

		// The question is set up again by hand so that FIRE on option 1 can try the other answer.
		game.menuItems = game.languageOptions;
		game.selectedItem = 1;
		game.gameState = 2;
		Phone.keys(Phone.FIRE);
		// MicroEmulator lists no audio/amr, so YES gives music without effects.
		assertEquals(1, game.soundMode);
		assertEquals(25, game.gameState);
	}

	@Test
	public void comicPagesOnToTheMainMenu() throws Exception {
		GameMidlet game = Phone.game();
		// Entering state 25 with pendingState 20 replays the move into the comic.
		game.soundMode = 0;
		game.pendingState = 20;
		game.gameState = 25;
		Phone.after(40);
		// The comic has five lines and shows three rows, so FIRE moves rowOffset on by rowCount,
		// from 0 to 3.
		assertEquals(5, game.comicLines.length);
		assertEquals(3, game.rowCount);
		Phone.keys(Phone.FIRE);
		assertEquals(3, game.rowOffset);
		assertEquals(20, game.gameState);
		// DOWN on the last page goes through state 23 into the main menu, which releases the comic
		// image.
		Phone.keys(Phone.DOWN);
		assertEquals(23, game.gameState);
		Phone.after(40);
		assertEquals(1, game.gameState);
		assertNull(game.canvas.comicImage);
		assertEquals("PLAY", game.menuItems[game.selectedItem]);
	}

	@Test
	public void mainMenuOpensEachScreenAndComesBack() throws Exception {
		GameMidlet game = Phone.game();
		// screens[item] is the state that SOFT_LEFT opens from main menu item number item. Index 0
		// is skipped because the loop starts at 1.
		int[] screens = {0, 8, 7, 9};
		for (int item = 1; item < screens.length; item++) {
			game.gameState = 23;
			game.pendingState = 1;
			Phone.after(40);
			for (int i = 0; i < item; i++) {
				Phone.keys(Phone.RIGHT);
			}
			Phone.keys(Phone.SOFT_LEFT);
			assertEquals(screens[item], game.gameState);
			Phone.keys(Phone.SOFT_RIGHT);
			assertEquals(1, game.gameState);
		}
		// EXIT is the last item; choosing it would end this JVM with the host.
		Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
		// The last pass left the selection at 3, so five RIGHTs stop at 4, the last item.
		assertEquals(4, game.selectedItem);
		assertTrue(game.canvas.showCenterArrow);
		assertFalse(game.canvas.showRightArrow);
		// Four LEFTs return to item 0, and FIRE starts a game through state 25 with pendingState
		// 11.
		Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE);
		assertEquals(25, game.gameState);
		assertEquals(11, game.pendingState);
	}

	@Test
	public void textsScrollALineAtATimeWithinTheText() throws Exception {
		GameMidlet game = Phone.game();
		game.gameState = 23;
		game.pendingState = 1;
		Phone.after(40);
		// RIGHT and FIRE open the help text. UP at the top keeps helpScroll at 0.
		Phone.keys(Phone.RIGHT, Phone.FIRE, Phone.UP);
		assertEquals(12, game.textLineCount);
		assertEquals(0, game.helpScroll);
		assertFalse(game.canvas.showTopArrow);
		assertTrue(game.canvas.showBottomArrow);
		// The text has 12 lines, so the third DOWN stops at offset 2 and the bottom arrow turns
		// off.
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals(2, game.helpScroll);
		assertTrue(game.canvas.showTopArrow);
		assertFalse(game.canvas.showBottomArrow);
		// The about text needs no scrolling, so DOWN leaves aboutScroll at 0 and neither arrow
		// shows.
		Phone.keys(Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.DOWN);
		assertEquals(9, game.gameState);
		assertEquals(0, game.aboutScroll);
		assertFalse(game.canvas.showTopArrow || game.canvas.showBottomArrow);
	}
}
