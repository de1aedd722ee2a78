import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fonte bitmap (.ssf): altura, N codigos ISO-8859-1, N larguras e uma faixa
 * PNG com os glifos lado a lado.
 */
public final class BitmapFont {
	/** Altura dos glifos. */
	public int height;
	/** Codigos dos caracteres. */
	private char[] codes;
	/** Largura e posicao x de cada glifo na faixa. */
	private int[] widths, offsets;
	/** Faixa de glifos. */
	private Image glyphs;

	public BitmapFont(byte[] ssf) {
		// The height is read as a signed byte.
		height = ssf[0];
		int n = ssf[1] & 0xFF;
		codes = new char[n];
		widths = new int[n];
		offsets = new int[n];
		for (int i = 0; i < n; i++) {
			// Codes are single ISO-8859-1 bytes, so only chars 0 to 255 can ever match.
			codes[i] = (char) (ssf[2 + i] & 0xFF);
			widths[i] = ssf[2 + n + i];
			// Glyphs sit side by side in the strip: widths 3, 4, 5 give offsets 0, 3, 7.
			offsets[i] = i == 0 ? 0 : offsets[i - 1] + widths[i - 1];
		}
		// The PNG strip starts after the 2 + 2n header bytes.
		glyphs = Image.createImage(ssf, 2 + 2 * n, ssf.length - 2 - 2 * n);
	}

	/** Indice do glifo do caractere; -1 se a fonte nao o tem. */
	private int glyph(char c) {
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == c) {
				return i;
			}
		}
		return -1;
	}

	/** Largura dos caracteres start..end-1. */
	private int width(char[] text, int start, int end) {
		int w = 0;
		for (int i = start; i < end; i++) {
			int k = glyph(text[i]);
			// Characters the font lacks add no width and are skipped when drawn.
			w += k < 0 ? 0 : widths[k];
		}
		return w;
	}

	/** Desenha os caracteres start..end-1 a partir de (x, y), canto superior esquerdo. */
	private void draw(Graphics g, char[] text, int start, int end, int x, int y) {
		for (int i = start; i < end; i++) {
			int k = glyph(text[i]);
			if (k >= 0) {
				// The clip keeps the neighbouring glyphs of the strip from showing.
				g.setClip(x, y, widths[k], height);
				g.drawImage(glyphs, x - offsets[k], y, Graphics.TOP | Graphics.LEFT);
				x += widths[k];
			}
		}
	}

	/** Desenha uma linha de texto ancorada em (x, y). */
	public final void drawText(Graphics g, char[] text, int x, int y, int anchor) {
		int w = width(text, 0, text.length);
		if ((anchor & Graphics.HCENTER) != 0) {
			// For a text 6 px wide, HCENTER moves x left by 3.
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		draw(g, text, 0, text.length, x, y);
	}

	/** Quebra o texto em linhas {inicio, fim} que cabem na largura. */
	public final short[][] wrap(char[] text, int width) {
		Vector lines = new Vector();
		int start = 0, space = -1;
		for (int i = 0; i < text.length; i++) {
			if (text[i] == ' ') {
				space = i;
			}
			// A line breaks only at a space after its start. A word with no earlier space stays on
			// the line even if it is wider. The space itself belongs to neither line.
			if (space > start && width(text, start, i + 1) > width) {
				// Indices are stored as short, so the text must be under 32768 chars.
				lines.addElement(new short[]{(short) start, (short) space});
				start = space + 1;
			}
		}
		// The last line is always added, so empty text still gives one line, {0, 0}.
		lines.addElement(new short[]{(short) start, (short) text.length});
		short[][] table = new short[lines.size()][];
		lines.copyInto(table);
		return table;
	}

	/**
	 * Desenha as linhas first..first+count-1 da tabela, uma a cada height+2
	 * pixels, centradas na largura w quando a ancora tem HCENTER.
	 */
	public final void drawWrappedText(Graphics g, char[] text, short[][] lines, int x, int y,
			int w, int anchor, int first, int count) {
		// Lines are height + 2 apart, which leaves a 2 px gap between them.
		for (int i = first; i < first + count && i < lines.length; i++, y += height + 2) {
			int lx = x;
			if ((anchor & Graphics.HCENTER) != 0) {
				lx += (w - width(text, lines[i][0], lines[i][1])) / 2;
			}
			draw(g, text, lines[i][0], lines[i][1], lx, y);
		}
	}

	/** Desenha o texto quebrado na largura w e posicionado na caixa pela ancora. */
	public final void drawTextBox(Graphics g, char[] text, int x, int y, int w, int h, int anchor) {
		short[][] lines = wrap(text, w);
		if ((anchor & Graphics.VCENTER) != 0) {
			// The block is n * (height + 2) - 2 high, with no gap after the last line. For height
			// 8, 2 lines and h = 40, y moves down (40 - 20 + 2) / 2 = 11.
			y += (h - lines.length * (height + 2) + 2) / 2;
		}
		drawWrappedText(g, text, lines, x, y, w, anchor, 0, lines.length);
	}
}
