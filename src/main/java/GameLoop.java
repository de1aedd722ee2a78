import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Laço de animação e regras do jogo: estados, teclas, cargas e a queda das
 * peças.
 */
public final class GameLoop implements Runnable {
	private GameMidlet game;
	private GameCanvas canvas;
	/** Thread do laço; null quando parado. */
	public Thread thread;
	/** Teclas pressionadas ainda não tratadas pelas regras. */
	private Vector keys = new Vector();
	/** Tecla para baixo segurada (queda rápida). */
	private boolean fastDrop;
	/** Última queda da peça e início do estado temporizado atual (ms). */
	private long lastFall, stateStart;
	private Random random = new Random();

	public GameLoop(GameMidlet g) {
		game = g;
		canvas = g.canvas;
	}

	/** (Re)inicia a thread do laço. */
	public final void start() {
		thread = new Thread(this);
		thread.start();
	}

	/** Para o laço. */
	public final void stop() {
		thread = null;
	}

	/** Desenha, aplica um passo das regras e espera ~40 ms. */
	public final void run() {
		while (thread == Thread.currentThread()) {
			// The time is taken once per pass, so painting and the rules see the same instant.
			game.now = System.currentTimeMillis();
			canvas.repaint();
			// This waits for the paint to finish before step changes state.
			canvas.serviceRepaints();
			step();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Guarda a tecla para o próximo passo. */
	public final void keyPressed(int keyCode) {
		if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
			fastDrop = true;
		}
		// Keys arrive on the event thread and are only acted on in step. The fast-drop flag takes
		// effect at once.
		keys.addElement(new Integer(keyCode));
	}

	/** Soltar a tecla para baixo acaba a queda rápida. */
	public final void keyReleased(int keyCode) {
		if (canvas.getGameAction(keyCode) == Canvas.DOWN) {
			fastDrop = false;
		}
	}

	/** Chamado pela tela ao fim de uma carga: prepara o comic ou uma partida. */
	public final void loadingFinished() {
		if (game.pendingState == 20) {
			menu(20, new String[]{game.strings[7]});
			// The comic text is wrapped 12 px narrower than the comic image.
			game.comicLines = canvas.smallFont.wrap(game.strings[7].toCharArray(),
					canvas.comicImage.getWidth() - 12);
			game.rowCount = Math.min(3, game.comicLines.length);
			game.rowOffset = 0;
			play(game.comicMusic, true);
		} else {
			game.board = new int[24][10];
			game.score = 0;
			game.lines = 0;
			game.level = 1;
			game.showHud = true;
			game.gameOver = false;
			canvas.animationMode = 0;
			canvas.nextStateRequested = false;
			// The next piece is drawn first so nextPiece has one to move in, and a next piece is
			// always shown.
			game.nextPiece = newPiece();
			nextPiece();
		}
	}

	/** Um passo das regras: os tempos de cada estado e as teclas pendentes. */
	public final void step() {
		long elapsed = game.now - stateStart;
		switch (game.gameState) {
			case 0:
				// The cover stays for 5 seconds.
				if (game.now - game.coverStart >= 5000L) {
					canvas.releaseCoverImages();
					menu(2, game.languageOptions);
				}
				break;
			case 25:
				if (game.pendingState == 11) {
					canvas.loadGameAssets();
				} else {
					canvas.loadMenuAssets();
				}
				break;
			case 21:
			case 22:
				game.showHud = false;
				// falls through: every release state moves on to pendingState
			case 23:
			case 24:
				game.gameState = game.pendingState;
				if (game.pendingState == 1) {
					mainMenu();
				}
				break;
			case 11:
				if (game.gameOver) {
					if (elapsed >= 1500L) {
						game.gameState = 19;
						stateStart = game.now;
					}
				} else if (game.now - lastFall >= (fastDrop ? 50 : Math.max(100,
						800 - 70 * (game.level - 1)))) {
					lastFall = game.now;
					if (!game.piece.move(0, 1)) {
						land();
					}
				}
				break;
			case 13:
				if (elapsed >= 600L) {
					// Scanning top-down works because rows shifted into r were already scanned.
					// Row arrays are moved, not copied, and a fresh empty row goes on top.
					for (int r = 0; r < 24; r++) {
						if (game.board[r][0] == 8) {
							for (int k = r; k > 0; k--) {
								game.board[k] = game.board[k - 1];
							}
							game.board[0] = new int[10];
						}
					}
					nextPiece();
				}
				break;
			case 18:
				if (elapsed >= 600L) {
					Piece p = game.piece;
					// The bomb clears the 3x3 cells around it, clipped at the edges, and scores 1
					// per filled cell.
					for (int r = Math.max(0, p.row - 1); r <= Math.min(23, p.row + 1); r++) {
						for (int c = Math.max(0, p.col - 1); c <= Math.min(9, p.col + 1); c++) {
							if (game.board[r][c] != 0) {
								game.board[r][c] = 0;
								game.score++;
							}
						}
					}
					nextPiece();
				}
				break;
			case 19:
				if (elapsed >= 1500L) {
					// Only a score strictly above the last ranked one enters the ranking. A tie
					// does not.
					if (game.score > Integer.parseInt(game.rankScores[game.rankCount - 1])) {
						menu(15, new String[]{game.strings[14]});
						game.recordName = new char[]{'A', 'A', 'A'};
						game.selectedColumn = 0;
					} else {
						menu(17, new String[]{game.strings[15] + " " + game.score});
					}
				}
				break;
		}
		// Keys come last, so a state they enter is painted before the next step acts on it.
		while (keys.size() > 0) {
			int k = ((Integer) keys.elementAt(0)).intValue();
			keys.removeElementAt(0);
			press(k, canvas.getGameAction(k));
		}
	}

	/** Trata uma tecla no estado atual (k: código, a: ação de jogo). */
	private void press(int k, int a) {
		boolean fire = a == Canvas.FIRE;
		int sel = game.selectedItem;
		switch (game.gameState) {
			case 1:
			case 2:
				if (a == Canvas.LEFT && sel > 0 || a == Canvas.RIGHT
						&& sel < game.menuItems.length - 1) {
					game.selectedItem += a == Canvas.LEFT ? -1 : 1;
					arrows();
				} else if (fire || k == -6) {
					choose(sel);
				}
				break;
			case 12:
				if (a == Canvas.UP && sel > 0 || a == Canvas.DOWN && sel < game.menuItems.length - 1) {
					game.selectedItem += a == Canvas.UP ? -1 : 1;
				} else if (fire || k == -6) {
					choose(sel);
				} else if (k == -7) {
					game.gameState = 11;
				}
				break;
			case 20:
				if (fire || a == Canvas.DOWN || k == -6) {
					game.rowOffset += game.rowCount;
					if (game.rowOffset >= game.comicLines.length) {
						stop(game.comicMusic);
						game.pendingState = 1;
						game.gameState = 23;
					}
				}
				break;
			case 8:
			case 9:
				if (a == Canvas.UP || a == Canvas.DOWN) {
					scroll(a == Canvas.UP ? -1 : 1);
				} else if (fire || k == -7) {
					// Help opened from the game menu returns to the game menu.
					if (game.backgroundDrawn) {
						game.backgroundDrawn = false;
						gameMenu();
					} else {
						mainMenu();
					}
				}
				break;
			case 7:
				mainMenu();
				break;
			case 11:
				if (game.gameOver) {
					break;
				}
				if (a == Canvas.LEFT || a == Canvas.RIGHT) {
					game.piece.move(a == Canvas.LEFT ? -1 : 1, 0);
				} else if (a == Canvas.UP || fire) {
					game.piece.rotate();
				} else if (k == -6) {
					menu(14, new String[]{game.strings[13]});
				} else if (k == -7) {
					gameMenu();
				}
				break;
			case 14:
				game.gameState = 11;
				break;
			case 15:
				int c = game.selectedColumn;
				if (a == Canvas.UP || a == Canvas.DOWN) {
					char ch = (char) (game.recordName[c] + (a == Canvas.UP ? 1 : -1));
					// Letters wrap around from Z to A and from A to Z.
					game.recordName[c] = ch > 'Z' ? 'A' : ch < 'A' ? 'Z' : ch;
				} else if (a == Canvas.LEFT && c > 0 || a == Canvas.RIGHT && c < 2) {
					game.selectedColumn += a == Canvas.LEFT ? -1 : 1;
				} else if (fire) {
					int i = game.rankCount - 1;
					// Entries with lower scores move down one place. The old last entry drops off.
					for (; i > 0 && game.score > Integer.parseInt(game.rankScores[i - 1]); i--) {
						game.rankNames[i] = game.rankNames[i - 1];
						game.rankScores[i] = game.rankScores[i - 1];
					}
					game.rankNames[i] = new String(game.recordName);
					game.rankScores[i] = "" + game.score;
					game.pendingState = 7;
					game.gameState = 22;
				}
				break;
			case 17:
				if (fire || k == -6 || k == -7) {
					game.pendingState = k == -7 ? 1 : 7;
					game.gameState = k == -7 ? 21 : 22;
				}
				break;
		}
	}

	/** Escolhe o item sel do menu atual (pergunta do som, principal ou do jogo). */
	private void choose(int sel) {
		String[] s = game.strings;
		if (game.gameState == 2) {
			game.soundMode = 0;
			// Item 1 of the sound question is YES. Effects need AMR support, which gives mode 2.
			if (sel == 1) {
				game.soundMode = 1;
				String[] types = Manager.getSupportedContentTypes(null);
				for (int i = 0; i < types.length; i++) {
					if (types[i].equals("audio/amr")) {
						game.soundMode = 2;
					}
				}
			}
			game.pendingState = 20;
			game.gameState = 25;
		} else if (game.gameState == 1 && sel == 0) {
			stop(game.menuMusic);
			game.pendingState = 11;
			game.gameState = 25;
		} else if (sel == 1) {
			game.backgroundDrawn = game.gameState == 12;
			text(8, s[5]);
		} else if (game.gameState == 1) {
			if (sel == 2) {
				game.gameState = 7;
			} else if (sel == 3) {
				text(9, s[6]);
			} else {
				game.notifyDestroyed();
			}
		} else if (sel == 0) {
			game.gameState = 11;
		} else if (sel == 2) {
			game.pendingState = 1;
			game.gameState = 21;
		} else {
			// Sound mode is cleared before the menu is rebuilt, so the sound-off item disappears.
			game.soundMode = 0;
			Player[] sfx = {game.sfxPlace, game.sfxLine, game.sfxTetris, game.sfxExplosion};
			for (int i = 0; i < sfx.length; i++) {
				stop(sfx[i]);
			}
			gameMenu();
		}
	}

	/** Mostra um menu no estado dado, com o primeiro item selecionado. */
	private void menu(int state, String[] items) {
		game.menuItems = items;
		game.selectedItem = 0;
		game.gameState = state;
		arrows();
	}

	/** Setas dos menus horizontais conforme o item selecionado. */
	private void arrows() {
		canvas.showLeftArrow = game.selectedItem > 0;
		canvas.showRightArrow = game.selectedItem < game.menuItems.length - 1;
		// The centre arrow shows on the last item.
		canvas.showCenterArrow = !canvas.showRightArrow;
	}

	/** Menu principal, com a música do menu. */
	private void mainMenu() {
		String[] s = game.strings;
		menu(1, new String[]{s[0], s[1], s[2], s[3], s[4]});
		play(game.menuMusic, true);
	}

	/** Menu do jogo; SOM DESLIGADO só enquanto há som. */
	private void gameMenu() {
		String[] s = game.strings;
		menu(12, game.soundMode != 0 ? new String[]{s[8], s[1], s[9], s[10]}
				: new String[]{s[8], s[1], s[9]});
		game.showBackground = true;
	}

	/** Abre o texto de ajuda (8) ou sobre (9) quebrado em 96 px, do início. */
	private void text(int state, String s) {
		menu(state, new String[]{s});
		short[][] lines = canvas.arcadeFont.wrap(s.toCharArray(), 96);
		if (state == 8) {
			game.helpLines = lines;
		} else {
			game.aboutLines = lines;
		}
		game.textLineCount = lines.length;
		game.helpScroll = 0;
		game.aboutScroll = 0;
		scroll(0);
	}

	/** Rola o texto d linhas, mantendo uma página sobre o texto, e acerta as setas. */
	private void scroll(int d) {
		boolean help = game.gameState == 8;
		int page = help ? canvas.arcadeStep : canvas.aboutStep;
		// The position stays in 0..max(0, lines - page): 10 lines with a page of 4 allow 0 to 6.
		// Max is applied last, so short text gives 0.
		int pos = Math.max(0, Math.min((help ? game.helpScroll : game.aboutScroll) + d,
				game.textLineCount - page));
		if (help) {
			game.helpScroll = pos;
		} else {
			game.aboutScroll = pos;
		}
		canvas.showTopArrow = pos > 0;
		canvas.showBottomArrow = pos + page < game.textLineCount;
	}

	/** Peça nova ao acaso: uma em dez é bomba. */
	private Piece newPiece() {
		return new Piece(game, random.nextInt(10) == 0 ? 7 : random.nextInt(7));
	}

	/** A próxima peça entra; se não cabe, o jogo acaba. */
	private void nextPiece() {
		game.piece = game.nextPiece;
		game.nextPiece = newPiece();
		game.gameState = 11;
		// A new piece gets a full fall interval before its first drop.
		lastFall = game.now;
		if (!game.piece.move(0, 0)) {
			game.gameOver = true;
			canvas.nextStateRequested = true;
			// If a line animation is running, the game-over delay counts from its end, 1500 ms
			// after it began.
			stateStart = canvas.animationMode == 0 ? game.now : game.animationStart + 1500L;
			if (canvas.animationMode == 0) {
				canvas.animationMode = 3;
			}
		}
	}

	/** A peça pousa: bomba explode; bolas vão ao tabuleiro e linhas completas piscam. */
	private void land() {
		stateStart = game.now;
		if (game.piece.bomb) {
			game.gameState = 18;
			play(game.sfxExplosion, false);
			return;
		}
		game.piece.land();
		play(game.sfxPlace, false);
		int n = 0;
		for (int r = 0; r < 24; r++) {
			int c = 0;
			while (c < 10 && game.board[r][c] != 0) {
				c++;
			}
			if (c == 10) {
				n++;
				for (c = 0; c < 10; c++) {
					// Full rows are marked 8, and state 13 finds them by column 0.
					game.board[r][c] = 8;
				}
			}
		}
		if (n == 0) {
			nextPiece();
			return;
		}
		// Scoring is 10 * n * n: 1 line gives 10, 2 give 40, 3 give 90, 4 give 160.
		game.score += 10 * n * n;
		game.lines += n;
		// The level goes up every 10 lines.
		game.level = 1 + game.lines / 10;
		play(n == 4 ? game.sfxTetris : game.sfxLine, false);
		canvas.animationMode = n == 4 ? 2 : 1;
		game.animationStart = game.now;
		game.gameState = 13;
	}

	/** Toca um player se o som está ligado. */
	private void play(Player p, boolean loop) {
		if (game.soundMode != 0) {
			game.soundPlayer.play(p, loop);
		}
	}

	/** Para um player se há tocador. */
	private void stop(Player p) {
		// Stopping needs only a player, so sounds can still be stopped after sound is switched
		// off.
		if (game.soundPlayer != null) {
			game.soundPlayer.stop(p);
		}
	}
}
