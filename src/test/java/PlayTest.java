/*
 * Each test starts a new game through Phone.newGame on the shared MIDlet and puts in a falling
 * Piece of a known type. It fills cells of game.board directly, then moves the piece with keys or
 * Piece.move. An 800 ms step then lets the piece fall or land. Later timed steps follow the game
 * through line clears, bomb blasts, game over, record entry and the pause and game menus.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A game: pieces, line clears, bombs, game over, record entry, pause and the game menu. */
public class PlayTest {

	/** A new game whose falling piece is of the given type. */
	private static GameMidlet play(int type) throws Exception {
		GameMidlet game = Phone.game();
		Phone.newGame();
		// Replaces the piece that newGame dealt, so the test knows its shape.
		game.piece = new Piece(game, type);
		return game;
	}

	@Test
	public void pieceMovesRotatesIsBlockedAndLands() throws Exception {
		GameMidlet game = play(2);
		// Four LEFTs stop at the wall, at column 0.
		Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
		assertEquals(0, game.piece.col);
		// The filled cell at row 1, column 4 blocks the second RIGHT, so the piece stays in column
		// 1.
		game.board[1][4] = 1;
		Phone.keys(Phone.RIGHT, Phone.RIGHT);
		assertEquals(1, game.piece.col);
		Phone.keys(Phone.UP);
		// One 800 ms step moves the piece down one row, from 0 to 1.
		Phone.after(800);
		assertEquals(1, game.piece.row);
		// While DOWN is held, a 50 ms step drops one row. Once DOWN is released, 50 ms no longer
		// moves the piece.
		game.loop.keyPressed(Phone.DOWN);
		Phone.after(50);
		assertEquals(2, game.piece.row);
		game.loop.keyReleased(Phone.DOWN);
		Phone.after(50);
		assertEquals(2, game.piece.row);
		// Puts the piece on the floor, so the next 800 ms step lands it and deals a new piece at
		// row 0.
		game.piece.move(0, 19);
		Phone.after(800);
		// The rotated T stands upright in column 2, its nose to the left at row 22.
		assertEquals(3, game.board[21][2] + game.board[22][1] + game.board[22][2] - game.board[23][2]);
		assertEquals(3, game.board[23][2]);
		assertEquals(11, game.gameState);
		assertEquals(0, game.piece.row);
	}

	@Test
	public void fullRowsBlinkThenGoWithTheirScore() throws Exception {
		// rows takes only the values 1 and 4.
		for (int rows = 1; rows <= 4; rows += 3) {
			GameMidlet game = play(0);
			for (int r = 24 - rows; r < 24; r++) {
				// One row leaves columns 6 to 9 open and four rows leave only column 9 open, for
				// the type 0 piece to fill. Marker 6 sits just above the filled rows.
				for (int c = 0; c < 10 - (rows == 1 ? 4 : 1); c++) {
					game.board[r][c] = 5;
				}
			}
			game.board[23 - rows][0] = 6;
			if (rows == 1) {
				Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
				game.piece.move(0, 22);
			} else {
				Phone.keys(Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
				game.piece.move(0, 20);
			}
			Phone.after(800);
			assertEquals(13, game.gameState);
			assertEquals(8, game.board[23][9]);
			assertEquals(rows == 4 ? 2 : 1, game.canvas.animationMode);
			// The score is ten times the square of the rows cleared: 10 for one row, 160 for four.
			assertEquals(10 * rows * rows, game.score);
			assertEquals(rows, game.lines);
			// The blink lasts 600 ms: 599 ms keeps state 13 and one more gives state 11.
			Phone.after(599);
			assertEquals(13, game.gameState);
			Phone.after(1);
			assertEquals(11, game.gameState);
			// The marker drops by the number of cleared rows and ends in row 23.
			assertEquals(6, game.board[23][0]);
			assertEquals(0, game.board[23][1] + game.board[22][0]);
		}
	}

	@Test
	public void bombClearsTheThreeByThreeSquareAtTheWall() throws Exception {
		GameMidlet game = play(7);
		// The bomb lands at row 23, column 0. Three balls lie in the 3×3 square around it and are
		// cleared, giving a score of 3. The balls at (21,0) and (23,2) lie outside it and stay.
		int[][] balls = {{21, 0}, {22, 0}, {22, 1}, {23, 1}, {23, 2}};
		for (int i = 0; i < balls.length; i++) {
			game.board[balls[i][0]][balls[i][1]] = 3;
		}
		Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
		game.piece.move(0, 23);
		Phone.after(800);
		assertEquals(18, game.gameState);
		Phone.after(600);
		assertEquals(11, game.gameState);
		assertEquals(3, game.score);
		assertEquals(6, game.board[21][0] + game.board[23][2]);
		assertEquals(0, game.board[22][0] + game.board[22][1] + game.board[23][1]);
	}

	@Test
	public void gameOverLeadsToRecordEntryAndTheRanking() throws Exception {
		// score takes 0, which gives no record, and 300, which does.
		for (int score = 0; score <= 300; score += 300) {
			GameMidlet game = play(1);
			game.score = score;
			// Row 1 is filled in columns 0 to 8, so the next piece of type 0 has no room and the
			// game ends.
			for (int c = 0; c < 9; c++) {
				game.board[1][c] = 1;
			}
			game.nextPiece = new Piece(game, 0);
			game.piece.move(0, 22);
			Phone.after(800);
			assertTrue(game.gameOver && game.canvas.nextStateRequested);
			assertEquals(3, game.canvas.animationMode);
			// Each stage of the ending waits 1500 ms. After the second, a score of 0 goes to state
			// 17 and 300 goes to record entry, state 15.
			Phone.after(1500);
			assertEquals(19, game.gameState);
			Phone.after(1500);
			if (score == 0) {
				assertEquals(17, game.gameState);
				Phone.keys(Phone.SOFT_RIGHT);
				assertEquals(21, game.gameState);
				Phone.after(40);
				assertEquals(1, game.gameState);
				assertFalse(game.showHud);
				continue;
			}
			assertEquals(15, game.gameState);
			// These keys edit the name and FIRE saves it. The name goes in first with 300, and the
			// lowest old entry drops out.
			Phone.keys(Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
			Phone.after(40);
			assertEquals(7, game.gameState);
			assertNull(game.canvas.ballImages);
			assertArrayEquals(new String[]{"BZA", "AAA", "BBB", "CCC", "DDD"}, game.rankNames);
			assertEquals("300", game.rankScores[0]);
			assertEquals("20", game.rankScores[4]);
		}
	}

	@Test
	public void pauseAndEachGameMenuChoice() throws Exception {
		GameMidlet game = play(1);
		// SOFT_LEFT pauses the game (state 14) and DOWN resumes it.
		Phone.keys(Phone.SOFT_LEFT);
		assertEquals(14, game.gameState);
		assertEquals("PAUSE", game.menuItems[game.selectedItem]);
		Phone.keys(Phone.DOWN);
		assertEquals(11, game.gameState);
		// SOFT_RIGHT opens the three-item game menu, and FIRE on its first item goes back to play.
		Phone.keys(Phone.SOFT_RIGHT);
		assertEquals(3, game.menuItems.length);
		Phone.keys(Phone.FIRE);
		assertEquals(11, game.gameState);
		Phone.keys(Phone.SOFT_RIGHT, Phone.DOWN, Phone.FIRE);
		assertTrue(game.backgroundDrawn);
		assertEquals(8, game.gameState);
		Phone.keys(Phone.FIRE);
		assertEquals(12, game.gameState);

		// With sound on and a player present, the menu gets at least four items, so UP and four
		// DOWNs reach index 3. FIRE there turns sound off, and the menu is back to three items.
		game.soundMode = 1;
		game.soundPlayer = new SoundPlayer();
		Phone.keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.UP, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals(3, game.selectedItem);
		Phone.keys(Phone.FIRE);
		assertEquals(0, game.soundMode);
		assertEquals(3, game.menuItems.length);
		// The third item leaves the game through state 21 to the main menu, which releases the map
		// image.
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
		assertEquals(21, game.gameState);
		Phone.after(40);
		assertEquals(1, game.gameState);
		assertNull(game.canvas.mapImage);
	}
}
