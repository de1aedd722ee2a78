import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/** MIDlet do jogo: guarda o estado lido pela tela e pelas regras. */
public final class GameMidlet extends MIDlet {
	/** Tela do jogo. */
	public GameCanvas canvas;
	/** Laço de animação e regras do jogo. */
	public GameLoop loop;
	/** Estado atual e estado que vem depois de uma carga ou liberação. */
	public int gameState, pendingState;
	/** Instante atual do laço e inícios da capa e da reação do mascote (ms). */
	public long now, coverStart, animationStart;
	/** Instantes dos últimos quadros de tremor e de piscar das bolas. */
	public long lastBallDraw, lastBlockDraw;

	/** Arquivo de idioma (`SPANISH.lng`...) e se os textos já foram lidos. */
	public String languageFile;
	public boolean languagesLoaded;
	/** Os 24 textos do idioma e as opções NÃO / SIM. */
	public String[] strings, languageOptions;
	/** Rótulos do HUD por idioma (espanhol, inglês, alemão, francês) e o índice atual. */
	public String[][] languageText;
	public int languageIndex;

	/** 0 sem som, 1 músicas, 2 músicas e efeitos. */
	public int soundMode;
	/** Tocador e players carregados (null quando o aparelho não toca). */
	public SoundPlayer soundPlayer;
	public Player menuMusic, comicMusic, sfxPlace, sfxLine, sfxTetris, sfxExplosion;

	/** Itens do menu atual e o selecionado. */
	public String[] menuItems;
	public int selectedItem;
	/** Tabelas de linhas dos textos de ajuda, sobre e comic. */
	public short[][] helpLines, aboutLines, comicLines;
	/** Linhas do texto, rolagens da ajuda e do sobre. */
	public int textLineCount, helpScroll, aboutScroll;
	/** Linhas do comic por página e a primeira mostrada. */
	public int rowCount, rowOffset;

	/** Tabuleiro [linha][coluna]: 0 vazio, 1-7 cores, 8 linha completa. */
	public int[][] board;
	/** Peça que cai e a próxima. */
	public Piece piece, nextPiece;
	/** Pontos, linhas e nível. */
	public int score, lines, level;
	/** Mostra o HUD; esconde a peça (fim de jogo); tabuleiro sob o menu e a ajuda. */
	public boolean showHud, gameOver, showBackground, backgroundDrawn;

	/** Letras do nome do recorde e a coluna editada. */
	public char[] recordName;
	public int selectedColumn;
	/** Ranking: linhas, nomes e pontos. */
	public int rankCount;
	public String[] rankNames, rankScores;

	/** Inicia (uma vez) idioma, ranking, tela e laço; toda chamada reinicia o laço. */
	public final void startApp() {
		// Setup happens only on the first call. A start after a pause only restarts the loop.
		if (canvas == null) {
			// Appending "" turns a null locale into the text "null", so startsWith cannot throw.
			String locale = System.getProperty("microedition.locale") + "";
			languageFile = locale.startsWith("es") ? "SPANISH.lng" : locale.startsWith("de")
					? "GERMAN.lng" : locale.startsWith("fr") ? "FRENCH.lng" : "ENGLISH.lng";
			languageText = new String[][]{{"PUNTOS", "LÍNEAS", "NIVEL"},
					{"SCORE", "LINES", "LEVEL"}, {"PUNKTE", "REIHEN", "STUFE"},
					{"SCORE", "LIGNES", "NIVEAU"}};
			// Scores are kept in descending order. The last entry is the bar for a new record.
			rankCount = 5;
			rankNames = new String[]{"AAA", "BBB", "CCC", "DDD", "EEE"};
			// Scores are held as decimal strings and are parsed when compared.
			rankScores = new String[]{"50", "40", "30", "20", "10"};
			recordName = new char[3];
			canvas = new GameCanvas(this);
			loop = new GameLoop(this);
			Display.getDisplay(this).setCurrent(canvas);
			gameState = 0;
			// Starts the 5-second cover timer checked in state 0.
			coverStart = System.currentTimeMillis();
		}
		loop.start();
	}

	/** Para o laço. */
	public final void pauseApp() {
		// The loop stops here, and the next startApp starts it again.
		loop.stop();
	}

	/** Para o laço. */
	public final void destroyApp(boolean unconditional) {
		loop.stop();
	}
}
