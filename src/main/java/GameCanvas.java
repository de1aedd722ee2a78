import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas principal do jogo: gerencia estados de menu, jogabilidade e
 * renderizacao.
 */
public final class GameCanvas extends Canvas {
	private GameMidlet game;

	/** Carregador de recursos. */
	public ResourceLoader assetLoader;

	/** Sprites das bolas (uma imagem por cor). */
	public Image[] ballImages;
	/** Mapa / fundo do campo de jogo. */
	public Image mapImage;
	/** Painel do marcador (HUD). */
	public Image markerImage;
	/** Imagem de capa do splash screen. */
	public Image coverImage;
	/** Logotipo (`lemonquest.png`) para splash screen. */
	public Image splashImage;
	/** Spritesheet de icones (tiles). */
	public Image iconsImage;
	/** Sprite de bomba. */
	public Image bombImage;
	/** Sprite de explosão da bomba. */
	public Image explosionImage;
	/** Tema `fondoMenu.png` (fundo decorativo do menu). */
	public Image menuBackground;
	/** Logotipo `logomenu.png` do menu. */
	public Image menuLogo;
	/** `alpha.png`: area lateral do painel esquerdo no jogo. */
	public Image alphaImage;
	/** Imagem da tela de comic. */
	public Image comicImage;
	/** Buffer bruto de `balon.png`, recolorido para gerar os demais sprites das bolas. */
	public byte[] ballData;
	/**
	 * Tabelas de cores aplicadas a `ballData`, uma por variação de cor da bola.
	 */
	public int[][] ballKeys;

	/** Fonte principal (arcade). */
	public BitmapFont arcadeFont;
	/** Fonte pequena (tela de comic). */
	public BitmapFont smallFont;

	/**
	 * Passo de texto arcade: 100/(arcadeFont.height+2).
	 */
	public int arcadeStep;
	/** Passo de texto da tela sobre, também derivado da fonte arcade. */
	public int aboutStep;

	/** Animação do mascote (`animacion.lqa`). */
	public Animation animation;

	/** Modo atual da animação do mascote. */
	public int animationMode;
	/**
	 * Quando true, a animação passa ao modo 3 ao terminar os modos 1/2.
	 */
	public boolean nextStateRequested;
	/**
	 * Visibilidade das setas ‹ e › nas laterais do menu (true = pode navegar nessa
	 * direcao).
	 */
	public boolean showLeftArrow, showRightArrow;
	/** Icones extras do menu e das telas de texto (centro, topo, baixo). */
	public boolean showCenterArrow, showTopArrow, showBottomArrow;
	/** Progresso (0-100%) dos loaders com barra de progresso. */
	public int loadProgress;

	public GameCanvas(GameMidlet g) {
		game = g;

		assetLoader = new ResourceLoader();

		// assetLoader must exist before the animation data is loaded, which is why it is created
		// on the line above.
		animation = new Animation(assetLoader.loadAnimationData("animacion.lqa"));

		animationMode = 0;
		nextStateRequested = false;

		setFullScreenMode(true);

		showLeftArrow = true;
		showRightArrow = false;
		showCenterArrow = false;
		showTopArrow = false;
		showBottomArrow = true;

		loadProgress = 0;

		// The cover images are loaded before the menu resources, so state 0 can be drawn
		// immediately. releaseCoverImages is what frees them again.
		loadCoverImages();

		loadMenuResources();
	}

	/**
	 * Carrega imagens da capa (usadas no estado 0).
	 */
	private void loadCoverImages() {
		splashImage = assetLoader.loadImage("lemonquest.png");
		coverImage = assetLoader.loadImage("portada.png");
	}

	/** Libera espaço após fadeout da capa. */
	public final void releaseCoverImages() {
		splashImage = null;
		coverImage = null;
	}

	/**
	 * Carrega recursos comuns ao menu (fontes, iconos, tema).
	 */
	private void loadMenuResources() {
		// This reads game fields, so the game reference must already be assigned. The constructor
		// sets it first for that reason.
		if (!game.languagesLoaded) {
			loadLanguageStrings();
		}
		loadFonts();
		menuBackground = assetLoader.loadImage("fondoMenu.png");
		iconsImage = assetLoader.loadImage("tilesIconos.png");
		menuLogo = assetLoader.loadImage("logomenu.png");
	}

	/**
	 * Carrega as strings do arquivo de idioma atual.
	 */
	private void loadLanguageStrings() {
		// It expects 24 strings. Indices 11, 12 and 23 are read later, so the language file must
		// provide at least that many entries.
		game.strings = DataUtils.parseStrings(
				DataUtils.loadResource("/" + game.languageFile),
				24
		);
		// The order is deliberate: strings[12] comes first and strings[11] second.
		game.languageOptions = new String[]{ game.strings[12],  game.strings[11] };

	}

	/** Desempacota as fontes ssf (arcade/small) e calcula a velocidade do scroll. */
	private void loadFonts() {
		arcadeFont = new BitmapFont(assetLoader.loadBytes("arcade.ssf"));
		// This must run after arcadeFont is loaded. With a font height of 8 it gives 100/(8+2) =
		// 10. A height of -2 would divide by zero.
		arcadeStep = 100 / (arcadeFont.height + 2);
		// The about text is drawn with arcadeFont too, so its step uses the arcade font height.
		aboutStep = 100 / (arcadeFont.height + 2);
		smallFont = new BitmapFont(assetLoader.loadBytes("small.ssf"));
	}

	/** Carrega a imagem do comic e as músicas, atualizando a barra de progresso. */
	public final void loadMenuAssets() {
		loadProgress = 0;
		repaint();
		serviceRepaints();

		comicImage = assetLoader.loadImage("comic.png");
		loadProgress = 50;
		repaint();
		serviceRepaints();

		switch (game.soundMode) {
			case 1:
			case 2:
				// Modos 1 e 2: carrega as músicas do menu e do comic
				game.soundPlayer = new SoundPlayer();
				// Both menu and comic tracks are created in modes 1 and 2. Other modes leave
				// soundPlayer and these players untouched.
				game.menuMusic = game.soundPlayer.createPlayer(assetLoader.loadBytes("menu.mid"), 0);
				game.comicMusic = game.soundPlayer.createPlayer(assetLoader.loadBytes("comic.mid"), 0);
				break;
			default:
				break;
		}
		loadProgress = 100;
		repaint();
		serviceRepaints();
		game.loop.loadingFinished();
		game.gameState = game.pendingState; // volta para o estado pendente
	}

	/** Libera sprites de jogo (liberar memória). */
	private void releaseGameAssets() {
		ballImages = null;
		ballData = null;
		ballKeys = null;
		mapImage = null;
		markerImage = null;

		bombImage = null;
		explosionImage = null;
		alphaImage = null;
	}

	/**
	 * Carrega sprites de jogo (bolas, mapa, bomba, explosão) e efeitos sonoros,
	 * atualizando a barra de progresso.
	 */
	public final void loadGameAssets() {
		loadProgress = 0;
		repaint();
		serviceRepaints();

		ballImages = new Image[8];
		ballImages[0] = assetLoader.loadImage("balon.png");
		ballData = assetLoader.loadBytes("balon.png");
		// Tabelas de cores para as 7 variações da bola
		ballKeys = new int[][]{
				{91416420, 72606273, 54451754, 36683038, 18973973, 864776},
				{91721684, 72906186, 54879684, 37048998, 19216757, 923180},
				{100650035, 80530483, 63753267, 43620608, 23488000, 3355392},
				{97294847, 80504575, 63727359, 46937036, 26817433, 3355494},
				{100515671, 83734576, 66954516, 48267267, 27157250, 3876097},
				{92133621, 72666354, 54051824, 34714085, 17596066, 339773},
				{100663295, 82636012, 63885006, 43949726, 22567000, 0}
		};
		loadProgress = 14;
		repaint();
		serviceRepaints();

		// Recolore o sprite da bola com cada tabela e cria os 7 sprites restantes
		DataUtils.recolor(ballData, ballKeys[0]);
		ballImages[1] = Image.createImage(ballData, 0, ballData.length);
		DataUtils.recolor(ballData, ballKeys[1]);
		ballImages[2] = Image.createImage(ballData, 0, ballData.length);
		loadProgress = 27;
		repaint();
		serviceRepaints();

		DataUtils.recolor(ballData, ballKeys[2]);
		ballImages[3] = Image.createImage(ballData, 0, ballData.length);
		DataUtils.recolor(ballData, ballKeys[3]);
		ballImages[4] = Image.createImage(ballData, 0, ballData.length);
		loadProgress = 41;
		repaint();
		serviceRepaints();

		DataUtils.recolor(ballData, ballKeys[4]);
		ballImages[5] = Image.createImage(ballData, 0, ballData.length);
		DataUtils.recolor(ballData, ballKeys[5]);
		loadProgress = 54;
		repaint();
		serviceRepaints();

		// This creates ballImages[6] from the buffer recoloured with ballKeys[5] just before the
		// progress update. That update only refreshes the bar and does not touch the buffer.
		ballImages[6] = Image.createImage(ballData, 0, ballData.length);
		DataUtils.recolor(ballData, ballKeys[6]);
		ballImages[7] = Image.createImage(ballData, 0, ballData.length);
		loadProgress = 67;
		repaint();
		serviceRepaints();

		mapImage = assetLoader.loadImage("mapa.png");
		markerImage = assetLoader.loadImage("marcador.png");
		loadProgress = 71;
		repaint();
		serviceRepaints();

		bombImage = assetLoader.loadImage("bomba.png");
		explosionImage = assetLoader.loadImage("explosion.png");
		alphaImage = assetLoader.loadImage("alpha.png");
		loadProgress = 84;
		repaint();
		serviceRepaints();

		switch (game.soundMode) {
			// Only mode 2 creates the sound effects. Mode 1 keeps just the music players from the
			// menu load.
			case 2:
				// Modo 2: carrega 4 efeitos sonoros de jogabilidade
				game.soundPlayer = new SoundPlayer();
				game.sfxPlace = game.soundPlayer.createPlayer(
						assetLoader.loadBytes("colocar.amr"), 1);
				game.sfxLine = game.soundPlayer.createPlayer(assetLoader.loadBytes("linea.amr"),
						1);
				game.sfxTetris = game.soundPlayer.createPlayer(
						assetLoader.loadBytes("tetris.amr"), 1);
				game.sfxExplosion = game.soundPlayer.createPlayer(
						assetLoader.loadBytes("explosion.amr"), 1);
				break;
			default:
				break;
		}
		loadProgress = 100;
		repaint();
		serviceRepaints();
		game.loop.loadingFinished();
		game.gameState = game.pendingState;
	}

	/** Libera a imagem do comic. */
	private void releaseComicAssets() {
		comicImage = null;
	}

	/** Repassa a tecla pressionada para a lógica do jogo. */
	public final void keyPressed(int keyCode) {

		// Input is forwarded unchanged; the canvas itself keeps no key state.
		game.loop.keyPressed(keyCode);
	}

	/** Repassa a tecla solta para a lógica do jogo. */
	public final void keyReleased(int keyCode) {
		game.loop.keyReleased(keyCode);
	}

	/** Desenha o mapa (fundo). */
	private void drawMap(Graphics g) {
		g.drawImage(mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** Desenha HUD (marcador em x=52 + 3 estatísticas nas linhas y=64/77/90). */
	private void drawHud(Graphics g) {
		if (game.showHud) {
			g.drawImage(markerImage, 52, 0, Graphics.TOP | Graphics.LEFT);
			// If the file name matches none of these, languageIndex keeps its previous value.
			if (game.languageFile.equals("SPANISH.lng")) {
				game.languageIndex = 0;
			} else if (game.languageFile.equals("ENGLISH.lng")) {
				game.languageIndex = 1;
			} else if (game.languageFile.equals("GERMAN.lng")) {
				game.languageIndex = 2;
			} else if (game.languageFile.equals("FRENCH.lng")) {
				game.languageIndex = 3;
			}
			// linha 1: estatística por idioma
			arcadeFont.drawText(
					g,
					(game.languageText[game.languageIndex][0] + " " + game.score)
							.toCharArray(), 91, 64, 3);
			arcadeFont.drawText(
					g,
					(game.languageText[game.languageIndex][1] + " " + game.lines)
							.toCharArray(), 91, 77, 3);
			arcadeFont.drawText(
					g,
					(game.languageText[game.languageIndex][2] + " " + game.level)
							.toCharArray(), 91, 90, 3);
			// The full 130x130 clip is restored for the drawing that follows.
			g.setClip(0, 0, 130, 130);
		}
	}

	/** Desenha tela de cover (fundo branco + splash). */
	private void drawCover(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 130, 130);
		g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** Desenha a imagem da capa do jogo. */
	private void drawCoverImage(Graphics g) {
		g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** Desenha a capa a partir de 3000 e de 4000 ms (transição da capa). */
	private void drawCoverFade(Graphics g) {
		if (game.now - game.coverStart >= 3000L) {
			drawCoverImage(g);
		}
		if (game.now - game.coverStart >= 4000L) {
			drawCoverImage(g);
		}
	}

	/** Preenche a tela 130x130 com ladrilhos de fondoMenu.png. */
	private void drawTiledBackground(Graphics g) {
		g.setClip(0, 0, 130, 130);
		for (int x = 0; x < 130; x += menuBackground.getWidth())
			for (int y = 0; y < 130; y += menuBackground.getHeight())
				g.drawImage(menuBackground, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Desenha logo do menu centralizado (65, 10). */
	private void drawMenuLogo(Graphics g) {
		g.drawImage(menuLogo, 65, 10, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Menu principal: estados 1-6, 16. No estado 2 mostra um texto no lugar do logo.
	 */
	private void drawMenuScreen(Graphics g) {
		drawTiledBackground(g);
		if (game.gameState == 2) {
			arcadeFont.drawText(g, game.strings[23].toCharArray(), 65, 43,
					Graphics.HCENTER | Graphics.TOP);
		} else {
			drawMenuLogo(g);
		}
		arcadeFont.drawText(g, ("< " + game.menuItems[game.selectedItem] + " >")
				.toCharArray(), 65, 109, Graphics.HCENTER | Graphics.BOTTOM);
		// The clip is restored before the arrows set their own 15x15 clips.
		g.setClip(0, 0, 130, 130);

		// Setas laterais (‹ em 2, › em 113)
		if (showLeftArrow) {
			g.setClip(2, 113, 15, 15);
			// The icon sheet is drawn at a negative offset so that only one 15px tile lands inside
			// the clip. Here, screen x 2..16 shows sheet columns 45..59. The clip is reset right
			// after so later drawing is not cut off.
			g.drawImage(iconsImage, -43, 113, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 130, 130);
		}
		if (showRightArrow) {
			g.setClip(113, 113, 15, 15);
			g.drawImage(iconsImage, 83, 113, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 130, 130);
		}

		// Icone alternativo na mesma posição da seta direita
		if (showCenterArrow) {
			g.setClip(113, 113, 15, 15);
			g.drawImage(iconsImage, 53, 113, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 130, 130);
		}
	}

	/** Grade de fundo tema mais uma linha extra (Y + altura da imagem) no fundo. */
	private void drawTiledFrame(Graphics g) {
		// The extra row of tiles, up to 130 + tile height, makes sure the bottom edge is covered
		// even when 130 is not a multiple of the tile height.
		g.setClip(0, 0, 129, 130);
		for (int x = 0; x < 129; x += menuBackground.getWidth())
			for (int y = 0; y < 130 + (menuBackground.getHeight()); y += menuBackground
					.getHeight())
				g.drawImage(menuBackground, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Borda 4 camadas: laranja/amarela/rosa/branca (visual moldura). */
	private void drawFrameBorder(Graphics g) {
		// The four nested rectangles each shrink by 1px per side, which gives a 4px border inside
		// the tiled background.
		drawTiledFrame(g);
		g.setColor(0xF29400);
		g.drawRect(1, 1, 127, 128);
		g.setColor(0xFFEC00);
		g.drawRect(2, 2, 125, 126);
		g.setColor(0xE95DC0);
		g.drawRect(3, 3, 123, 124);
		g.setColor(0xFFFFFF);
		g.drawRect(4, 4, 121, 122);
		g.setClip(0, 0, 130, 130);
	}

	/** Menu de opções (estado 12) com borda/moldura. */
	private void drawOptionsMenu(Graphics g) {
		drawFrameBorder(g);

		// Com soundMode != 0 a lista começa 8px mais acima
		if (game.soundMode != 0) {
			for (int i = 0; i < game.menuItems.length; i++) {
				String s = i == game.selectedItem ? ("< " + game.menuItems[i] + " >")
						: game.menuItems[i];
				arcadeFont.drawText(g, s.toCharArray(), 65, 37 + 15 * i,
						Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			for (int i = 0; i < game.menuItems.length; i++) {
				String s = i == game.selectedItem ? ("< " + game.menuItems[i] + " >")
						: game.menuItems[i];
				arcadeFont.drawText(g, s.toCharArray(), 65, 45 + 15 * i,
						Graphics.HCENTER | Graphics.TOP);
			}
		}
		g.setClip(7, 109, 15, 15);
		g.drawImage(iconsImage, -38, 109, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 130, 130);
	}

	/**
	 * Tela de texto do estado 8 com texto rolante.
	 */
	private void drawHelpScreen(Graphics g) {
		if (!game.backgroundDrawn) {
			drawTiledBackground(g);
		}
		drawFrameBorder(g);
		int x = 8, y = 33;
		// The text box moves from y=8 down to y=33 only when arcadeStep is greater than
		// game.textLineCount.
		if (arcadeStep > game.textLineCount) {
			x = 8;
			y = 33;
		} else {
			x = 8;
			y = 8;
		}
		arcadeFont.drawWrappedText(g, game.menuItems[game.selectedItem].toCharArray(),
				game.helpLines, x, y, 96, 20, game.helpScroll, arcadeStep);
		g.setClip(0, 0, 130, 130);
		// The first setClip is immediately replaced by the second one. The icon is cropped to
		// 108..122 horizontally.
		g.setClip(108, 109, 15, 15);
		g.drawImage(iconsImage, 48, 109, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 130, 130);
		if (showTopArrow) {
			g.setClip(108, 32, 15, 15);
			g.drawImage(iconsImage, 18, 32, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 130, 130);
		}
		if (showBottomArrow) {
			g.setClip(108, 64, 15, 15);
			g.drawImage(iconsImage, 33, 64, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 130, 130);
		}
	}

	/** Tela de texto do estado 9 com texto rolante. */
	private void drawAboutScreen(Graphics g) {
		if (!game.backgroundDrawn) {
			drawTiledBackground(g);
		}
		drawFrameBorder(g);
		arcadeFont.drawWrappedText(g, game.menuItems[game.selectedItem].toCharArray(),
				game.aboutLines, 8, 8, 96, 20, game.aboutScroll, aboutStep);

		g.setClip(0, 0, 130, 130);
		g.setClip(108, 109, 15, 15);
		g.drawImage(iconsImage, 48, 109, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 130, 130);
		if (showTopArrow) {
			g.setClip(108, 32, 15, 15);
			g.drawImage(iconsImage, 18, 32, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 130, 130);
		}
		if (showBottomArrow) {
			g.setClip(108, 64, 15, 15);
			g.drawImage(iconsImage, 33, 64, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 130, 130);
		}
	}

	/** Tela do estado 15: as três letras do nome do recorde, com a coluna selecionada destacada. */
	private void drawNewRecordScreen(Graphics g) {
		drawSideTiles(g);
		drawFrameBorder(g);
		arcadeFont.drawText(g, game.menuItems[game.selectedItem].toCharArray(), 65,
				55, Graphics.HCENTER | Graphics.TOP);
		arcadeFont.drawText(g, ("" + game.recordName[0]).toCharArray(), 55, 75,
				Graphics.TOP | Graphics.LEFT);
		arcadeFont.drawText(g, ("" + game.recordName[1]).toCharArray(), 65, 75,
				Graphics.TOP | Graphics.LEFT);
		arcadeFont.drawText(g, ("" + game.recordName[2]).toCharArray(), 75, 75,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 130, 130);
		g.setColor(0xFCC225);
		// The highlight rectangles sit 2px left of and 1px above the value columns at x=55/65/75.
		// A selectedColumn outside 0..2 draws no highlight.
		switch (game.selectedColumn) {
			case 0:
				g.drawRect(53, 74, 7, 8);
				break;
			case 1:
				g.drawRect(63, 74, 7, 8);
				break;
			case 2:
				g.drawRect(73, 74, 7, 8);
				break;
		}
		g.setClip(7, 109, 15, 15);
		g.drawImage(iconsImage, -38, 109, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 130, 130);
	}

	/** Ranking (estado 7) com rankCount entradas (pos, nome, pontuação). */
	private void drawRankingScreen(Graphics g) {
		if (!game.backgroundDrawn) {
			drawTiledBackground(g);
		}
		drawFrameBorder(g);
		int x, y;
		// rankNames and rankScores must each hold at least rankCount entries. Rows are 15px apart,
		// starting at y=30.
		for (int i = 0; i < game.rankCount; i++) {
			x = 30;
			y = 30 + 15 * i;
			arcadeFont
					.drawTextBox(g,
							("" + (i + 1) + ". ").toCharArray(), x, y, 130, 72,
							20);
			x = 40;
			arcadeFont.drawTextBox(g, game.rankNames[i].toCharArray(), x, y, 130, 72, 20);
			x = 65;
			arcadeFont.drawTextBox(g, " ... ".toCharArray(), x, y, 130, 72, 20);
			x = 80;
			arcadeFont.drawTextBox(g, game.rankScores[i].toCharArray(), x, y, 130, 72, 20);
		}

		g.setClip(108, 109, 15, 15);
		g.drawImage(iconsImage, 48, 109, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 130, 130);
	}

	/** Barra lateral esquerda (0..52) preenchida com alpha.png. */
	private void drawSideTiles(Graphics g) {
		// The loops run past the 52px strip, and the clip crops anything outside 0..51.
		g.setClip(0, 0, 52, 130);
		for (int x = 0; x <= 50 + (alphaImage.getWidth()); x += alphaImage
				.getWidth())
			for (int y = 0; y <= 130 + (alphaImage.getHeight()); y += alphaImage
					.getHeight())
				g.drawImage(alphaImage, x, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 130, 130);
	}

	/**
	 * Tela de pausa: barra lateral (alpha.png) + texto em fonte arcade.
	 */
	private void drawPauseScreen(Graphics g) {
		drawSideTiles(g);
		arcadeFont.drawTextBox(g, game.menuItems[game.selectedItem].toCharArray(), 10,
				10, 30, 120, 3);

		g.setClip(0, 0, 130, 130);
	}

	/** Tela de texto do estado 17 com moldura e dois icones. */
	private void drawGameOverScreen(Graphics g) {
		if (!game.backgroundDrawn) {
			drawTiledBackground(g);
		}
		drawFrameBorder(g);
		arcadeFont.drawTextBox(g, game.menuItems[game.selectedItem].toCharArray(), 10, 0,
				109, 130, 3);
		g.setClip(7, 109, 15, 15);
		g.drawImage(iconsImage, -38, 109, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 130, 130);
		g.setClip(108, 109, 15, 15);
		g.drawImage(iconsImage, 78, 109, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 130, 130);
	}

	/**
	 * Tela "Comic" (estado 20): imagem e caixa de texto abaixo dela.
	 */
	private void drawComicBubble(Graphics g) {
		// altura do balão = rows * altura da linha + margens (6 em cima, 6 embaixo)
		int bh = 12 + (game.rowCount * (smallFont.height + 4));
		g.drawImage(comicImage, 65, 10,
				Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		// The box sits 10px below the image and matches its width. The text is then inset by 6px.
		g.fillRect(65 - (comicImage.getWidth() / 2), (10 + comicImage
				.getHeight()) + 10, comicImage.getWidth(), bh);
		g.setColor(0x000000);
		g.drawRect(65 - (comicImage.getWidth() / 2), (10 + comicImage
				.getHeight()) + 10, comicImage.getWidth(), bh);
		smallFont.drawWrappedText(g, game.menuItems[game.selectedItem].toCharArray(),
				game.comicLines, 65 - (comicImage.getWidth() / 2) + 6,
				(10 + comicImage.getHeight()) + 10 + 6,
				comicImage.getWidth(), 20, game.rowOffset, game.rowCount);
	}

	/**
	 * Animação do mascote (estado 11). Os modos 1 e 2 duram 1500ms e então
	 * passam ao modo 3 ou 0.
	 */
	private void drawAnimation(Graphics g) {
		switch (animationMode) {
			case 0:
				animation.draw(g, animationMode, game.now, 55, 130,
						true);
				break;
			case 1:
			case 2:
				animation.draw(g, animationMode, game.now, 55, 130,
						false);
				// The 1500ms is measured from game.animationStart, and it is only checked while
				// this state is being painted. The mode change happens inside paint and is not
				// driven by a timer.
				if ((game.now - game.animationStart) >= 1500L) {
					if (nextStateRequested) {
						animationMode = 3;
					} else {
						animationMode = 0;
					}
				}
				break;
			case 3:
				animation.draw(g, animationMode, game.now, 55, 130,
						true);
				break;
		}
	}

	/** Barra de progresso de recursos (estado 25). */
	private void drawLoadingBar(Graphics g) {
		// Progress 0..100 maps to 0..86px, with integer truncation. For example, 54% gives
		// 86*54/100 = 46px.
		int w = 86 * loadProgress / 100; // largura de preenchimento
		drawTiledBackground(g);
		drawMenuLogo(g);
		g.setClip(0, 0, 130, 130);
		g.setColor(0x000000);
		g.fillRect(21, 110, 89, 9);
		g.setColor(0xFCC225);
		g.drawRect(22, 111, 86, 6);
		g.fillRect(22, 111, w, 6);
	}

	/**
	 * Renderiza conforme o estado do jogo; os estados 21-24 liberam recursos.
	 */
	public final void paint(Graphics g) {
		switch (game.gameState) {
			case 0:
				drawCover(g);
				drawCoverFade(g);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 16:
				drawMenuScreen(g);
				break;
			case 7:
				drawRankingScreen(g);
				break;
			case 8:
				// Only when backgroundDrawn is set is the board drawn beneath the text screen.
				if (game.backgroundDrawn) {
					drawMap(g);
					drawHud(g);
					drawBalls(g);
					game.piece.draw(g);
					game.nextPiece.render(g);
				}
				drawHelpScreen(g);
				break;
			case 9:
				drawAboutScreen(g);
				break;
			case 11:
				drawMap(g);
				drawHud(g);
				// The falling piece is skipped when gameOver is set, while the next piece and balls
				// are still drawn.
				if (!game.gameOver) {
					game.piece.draw(g);
				}
				game.nextPiece.render(g);
				drawBalls(g);
				drawAnimation(g);
				break;
			case 12:
				if (game.showBackground) {
					drawMap(g);
					drawHud(g);
					drawBalls(g);
					game.piece.draw(g);
					game.nextPiece.render(g);
				}
				drawOptionsMenu(g);
				break;
			case 13:
				drawMap(g);
				drawBalls(g);
				break;
			case 14:
				drawHud(g);
				game.nextPiece.render(g);
				animation.draw(g, 4, game.now, 55, 130,
						true);
				drawPauseScreen(g);
				break;
			case 15:
				drawMap(g);
				drawHud(g);
				game.piece.draw(g);
				game.nextPiece.render(g);
				drawBalls(g);
				drawNewRecordScreen(g);
				break;
			case 17:
				drawGameOverScreen(g);
				break;
			case 18:
				drawMap(g);
				drawBalls(g);
				drawHud(g);
				// The falling piece draws its alternate form here, and the balls come before the HUD.
				game.piece.drawAlternate(g);
				game.nextPiece.render(g);
				animation.draw(g, animationMode, game.now, 55, 130,
						true);
				break;
			case 19:
				drawMap(g);
				drawBalls(g);
				animation.draw(g, animationMode, game.now, 55, 130,
						true);
				break;
			case 20:
				drawTiledBackground(g);
				drawComicBubble(g);
				break;
			case 21:
				// After this, the board and HUD paths fail until loadGameAssets runs again.
				releaseGameAssets();
				break;
			case 22:
				releaseGameAssets();
				break;
			case 23:
				// comicImage has to be reloaded through loadMenuAssets before state 20 is painted
				// again.
				releaseComicAssets();
				break;
			case 24:
				releaseComicAssets();
				break;
			case 25:
				drawLoadingBar(g);
				break;
		}
	}

	/** Desenha as bolas do tabuleiro (10 colunas x 24 linhas), com efeitos nos estados 18 e 13. */
	private void drawBalls(Graphics g) {
		if (game.gameState == 18) {
			// Only the frame on which 100ms have passed since lastBallDraw is drawn 1px lower.
			// Every other frame uses the normal position, which produces the shake.
			if (game.now - game.lastBallDraw >= 100L) {
				game.lastBallDraw = game.now;
				// desloca tudo +1 px para baixo a cada 100ms (efeito de tremor)
				for (int yy = 0; yy < 10; yy++) {
					for (int xx = 0; xx < 24; xx++) {
						if (game.board[xx][yy] > 0) {
							g.drawImage(
									ballImages[game.board[xx][yy] - 1],
									1 + (yy * 5), 10 + (xx * 5) + 1,
									Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			} else {
				for (int yy = 0; yy < 10; yy++) {
					for (int xx = 0; xx < 24; xx++) {
						if (game.board[xx][yy] > 0) {
							g.drawImage(
									ballImages[game.board[xx][yy] - 1],
									1 + (yy * 5), 10 + (xx * 5),
									Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			}
		} else if (game.gameState == 13) {
			// Bolas do tipo 8 ficam ocultas a cada 100ms (efeito de piscar)
			if (game.now - game.lastBlockDraw >= 100L) {
				game.lastBlockDraw = game.now;
				for (int yy = 0; yy < 10; yy++) {
					for (int xx = 0; xx < 24; xx++) {
						if (game.board[xx][yy] > 0
								&& game.board[xx][yy] != 8) {
							g.drawImage(
									ballImages[game.board[xx][yy] - 1],
									1 + (yy * 5), 10 + (xx * 5),
									Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			} else {
				for (int yy = 0; yy < 10; yy++) {
					for (int xx = 0; xx < 24; xx++) {
						if (game.board[xx][yy] > 0) {
							g.drawImage(
									ballImages[game.board[xx][yy] - 1],
									1 + (yy * 5), 10 + (xx * 5),
									Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			}
		} else {
			for (int yy = 0; yy < 10; yy++) {
				for (int xx = 0; xx < 24; xx++) {
					if (game.board[xx][yy] > 0) {
						g.drawImage(
								ballImages[game.board[xx][yy]
										- 1], 1 + (yy * 5), 10 + (xx * 5),
								Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
	}

	/** Sobrecarga vazia. */
	public final void showNotify() {
	}

	/** Sobrecarga vazia. */
	public final void hideNotify() {
	}
}
