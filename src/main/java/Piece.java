import javax.microedition.lcdui.Graphics;

/**
 * Peca de quatro bolas (ou bomba de uma celula) que cai no tabuleiro de 10
 * colunas por 24 linhas.
 */
public final class Piece {
	/** Formas: lado da caixa de rotacao e as colunas/linhas das quatro bolas. */
	private static final int[][] SHAPES = {
			{4, 0, 1, 1, 1, 2, 1, 3, 1},
			{2, 0, 0, 1, 0, 0, 1, 1, 1},
			{3, 0, 1, 1, 1, 2, 1, 1, 0},
			{3, 1, 0, 2, 0, 0, 1, 1, 1},
			{3, 0, 0, 1, 0, 1, 1, 2, 1},
			{3, 0, 0, 0, 1, 1, 1, 2, 1},
			{3, 2, 0, 0, 1, 1, 1, 2, 1},
			{1, 0, 0}
	};
	private GameMidlet game;
	/** Bomba (tipo 7) em vez de bolas. */
	public boolean bomb;
	/** Cor das bolas (1-7). */
	private int color;
	/** Canto superior esquerdo da caixa no tabuleiro. */
	public int col, row;
	/** Lado da caixa e posicoes das bolas dentro dela. */
	private int size;
	private int[] xs, ys;

	/** Cria a peca do tipo 0-6 (formas) ou 7 (bomba) no topo do tabuleiro. */
	public Piece(GameMidlet g, int type) {
		game = g;
		bomb = type == 7;
		// Shapes get colours 1 to 7. The bomb never lands, so its colour 8 is never written.
		color = type + 1;
		size = SHAPES[type][0];
		xs = new int[SHAPES[type].length / 2];
		ys = new int[xs.length];
		for (int i = 0; i < xs.length; i++) {
			xs[i] = SHAPES[type][1 + 2 * i];
			ys[i] = SHAPES[type][2 + 2 * i];
		}
		// The box is centred: sides 3 and 4 start at column 3, and side 2 starts at column 4. The
		// row starts at 0.
		col = (10 - size) / 2;
	}

	/** Ocupa a posicao se todas as bolas cabem livres no tabuleiro. */
	private boolean place(int[] nx, int[] ny, int c, int r) {
		for (int i = 0; i < nx.length; i++) {
			int x = c + nx[i], y = r + ny[i];
			// Any ball off the board or on a filled cell rejects the whole move, and nothing
			// changes.
			if (x < 0 || x >= 10 || y < 0 || y >= 24 || game.board[y][x] != 0) {
				return false;
			}
		}
		xs = nx;
		ys = ny;
		col = c;
		row = r;
		return true;
	}

	/** Move a peca; false se bloqueada (dc = dr = 0 testa se cabe). */
	public final boolean move(int dc, int dr) {
		return place(xs, ys, col + dc, row + dr);
	}

	/** Gira a peca 90 graus na sua caixa; false se bloqueada. */
	public final boolean rotate() {
		int[] nx = new int[xs.length], ny = new int[xs.length];
		for (int i = 0; i < xs.length; i++) {
			// (x, y) becomes (size - 1 - y, x), which is clockwise with y pointing down: in a
			// side-3 box, (0, 0) goes to (2, 0). There is no shifting, so a blocked turn simply
			// fails.
			nx[i] = size - 1 - ys[i];
			ny[i] = xs[i];
		}
		return place(nx, ny, col, row);
	}

	/** Grava as bolas no tabuleiro. */
	public final void land() {
		for (int i = 0; i < xs.length; i++) {
			game.board[row + ys[i]][col + xs[i]] = color;
		}
	}

	/** Desenha as bolas (ou a bomba) a partir de (x, y), 5 px por celula. */
	private void drawAt(Graphics g, int x, int y) {
		for (int i = 0; i < xs.length; i++) {
			g.drawImage(bomb ? game.canvas.bombImage : game.canvas.ballImages[color - 1],
					x + xs[i] * 5, y + ys[i] * 5, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Desenha a peca na grade do tabuleiro. */
	public final void draw(Graphics g) {
		// Cells are 5 px, and the board grid starts at (1, 10).
		drawAt(g, 1 + col * 5, 10 + row * 5);
	}

	/** Desenha a explosao sobre a celula da bomba. */
	public final void drawAlternate(Graphics g) {
		// 3 + col * 5 is the centre of the bomb's 5 px cell.
		g.drawImage(game.canvas.explosionImage, 3 + col * 5, 12 + row * 5,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	/** Desenha a peca na caixa da proxima peca do HUD. */
	public final void render(Graphics g) {
		drawAt(g, 81, 30);
	}
}
