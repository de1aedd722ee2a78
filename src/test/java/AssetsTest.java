/*
 * Checks start-up, asset loading and the support classes against the game's own resources. Most
 * tests first get a started GameMidlet from Phone.game(). They then either drive GameLoop.step
 * through the load states or call BitmapFont, Animation and DataUtils directly. Results are read
 * back from the canvas fields, from returned line tables and from single pixels.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** The start, the loads and the support classes the canvas reads. */
public class AssetsTest {
	private final ResourceLoader loader = new ResourceLoader();

	@Test
	public void startShowsTheCanvasOnTheCover() throws Exception {
		GameMidlet game = Phone.game();
		assertEquals(0, Phone.firstState);
		// Polls for up to about one second (100 tries of 10 ms) before giving up on the canvas
		// becoming current.
		for (int i = 0; i < 100 && Display.getDisplay(game).getCurrent() == null; i++) {
			Thread.sleep(10); // the host shows the canvas from its own event thread
		}
		assertSame(game.canvas, Display.getDisplay(game).getCurrent());
		assertEquals("ENGLISH.lng", game.languageFile);
		assertArrayEquals(new String[]{"NO", "YES"}, game.languageOptions);
		assertNotNull(game.canvas.menuLogo);
	}

	@Test
	public void menuLoadMakesMusicPlayersOnlyWithSound() throws Exception {
		GameMidlet game = Phone.game();
		for (int mode = 0; mode < 2; mode++) {
			game.soundMode = mode;
			// The player is cleared each round, so the final assertion shows whether this load
			// created one. With pendingState 20, state 25 runs loadMenuAssets, and the test
			// expects the comic state within that single step.
			game.soundPlayer = null;
			game.pendingState = 20;
			game.gameState = 25;
			game.loop.step();
			assertEquals(20, game.gameState);
			assertEquals(100, game.canvas.loadProgress);
			assertNotNull(game.canvas.comicImage);
			assertEquals(mode == 1, game.soundPlayer != null);
		}
	}

	@Test
	public void gameLoadMakesEightDistinctBallSprites() throws Exception {
		GameMidlet game = Phone.game();
		Phone.newGame();
		assertEquals(11, game.gameState);
		int[][] pixels = new int[8][25];
		for (int i = 0; i < 8; i++) {
			game.canvas.ballImages[i].getRGB(pixels[i], 0, 5, 0, 0, 5, 5);
			for (int j = 0; j < i; j++) {
				assertFalse("sprites " + j + " and " + i, Arrays.equals(pixels[i], pixels[j]));
			}
		}
	}

	@Test
	public void recolorWritesThePaletteEntryAndKeepsThePngValid() throws Exception {
		Phone.game();
		byte[] png = loader.loadBytes("balon.png");
		int corner = pixel(Image.createImage(png, 0, png.length), 0, 0);
		// The key writes RGB 12 34 56 into palette entry 3. recolor also rewrites the PLTE CRC, so
		// the second createImage must still decode. Pixel (1,1) is expected to use entry 3, while
		// corner (0,0) keeps its colour.
		DataUtils.recolor(png, new int[]{3 << 24 | 0x123456});
		Image image = Image.createImage(png, 0, png.length);
		assertEquals(0xFF123456, pixel(image, 1, 1));
		assertEquals(corner, pixel(image, 0, 0));
	}

	@Test
	public void parseStringsDropsCarriageReturnsAndGivesExactlyCount() throws Exception {
		// With count 2, "A\r" loses its '\r' and "C" is never read. With count 4, the lone "\r"
		// becomes "", and the slot past the end is padded with "".
		assertArrayEquals(new String[]{"A", "B"}, DataUtils.parseStrings("A\r\nB\nC".getBytes(), 2));
		assertArrayEquals(new String[]{"A", "", "C", ""}, DataUtils.parseStrings("A\r\n\r\nC".getBytes(), 4));
		String[] files = {"SPANISH.lng", "ENGLISH.lng", "GERMAN.lng", "FRENCH.lng"};
		for (int i = 0; i < files.length; i++) {
			// Asking for 25 lines means strings[24] is empty only if no file has a non-empty 25th
			// line.
			String[] strings = DataUtils.parseStrings(loader.loadBytes(files[i]), 25);
			assertEquals(files[i], "", strings[24]);
			assertTrue(files[i], strings[11].length() > 0 && strings[12].length() > 0 && strings[23].length() > 0);
		}
	}

	@Test
	public void fontWrapsWordsAndPlacesTextByAnchor() throws Exception {
		BitmapFont font = Phone.game().canvas.arcadeFont;
		char[] text = "AB CD EF".toCharArray();
		// Each row is {start, end}; the breaking space at index 5 belongs to neither line.
		short[][] lines = font.wrap(text, 30);
		assertEquals(2, lines.length);
		assertArrayEquals(new short[]{0, 5}, lines[0]);
		assertArrayEquals(new short[]{6, 8}, lines[1]);

		Image image = Image.createImage(40, 40);
		font.drawText(image.getGraphics(), "A".toCharArray(), 20, 10, Graphics.HCENTER | Graphics.VCENTER);
		assertTrue(inked(image, 17, 6) && inked(image, 21, 12));
		assertFalse(inked(image, 16, 6) || inked(image, 17, 5) || inked(image, 22, 12));

		image = Image.createImage(40, 40);
		font.drawTextBox(image.getGraphics(), "AB C".toCharArray(), 0, 0, 20, 40, Graphics.HCENTER | Graphics.VCENTER);
		assertTrue(inked(image, 4, 11) && inked(image, 7, 21));
		assertFalse(inked(image, 3, 11) || inked(image, 4, 10) || inked(image, 6, 21));
	}

	@Test
	public void animationLoopsOrHoldsItsLastFrame() throws Exception {
		Phone.game();
		boolean[] loop = {true, false};
		for (int i = 0; i < 2; i++) {
			// A fresh Animation per round, because mode and start persist: the first draw sets
			// start to 1000, and the second is 500 ms later.
			Animation animation = new Animation(loader.loadAnimationData("animacion.lqa"));
			Image image = Image.createImage(80, 40);
			animation.draw(image.getGraphics(), 1, 1000, 0, 40, loop[i]);
			image = Image.createImage(80, 40);
			animation.draw(image.getGraphics(), 1, 1500, 0, 40, loop[i]);
			assertEquals(loop[i], pixel(image, 1, 13) != 0xFFFFFFFF);
		}
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	private static boolean inked(Image image, int x, int y) {
		return pixel(image, x, y) == 0xFF141414;
	}
}
