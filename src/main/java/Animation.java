import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animacao do mascote (.lqa): tamanho do quadro, modos com seus quadros e
 * tempos, e uma faixa PNG com os quadros.
 */
public final class Animation {
	/** Tamanho do quadro. */
	private int frameWidth, frameHeight;
	/** Quadros de cada modo (indices na faixa). */
	private int[][] frames;
	/** Tempo de cada quadro por modo, em ms. */
	private int[] frameTimes;
	/** Faixa de quadros. */
	private Image strip;
	/** Modo desenhado por ultimo e quando comecou. */
	private int mode = -1;
	private long start;

	public Animation(byte[] data) {
		// Width and height are read unsigned, so each is 0 to 255 pixels.
		frameWidth = data[0] & 0xFF;
		frameHeight = data[1] & 0xFF;
		// The mode count is a signed byte, so it has to stay at or below 127.
		frames = new int[data[2]][];
		frameTimes = new int[frames.length];
		int p = 3;
		for (int m = 0; m < frames.length; m++) {
			frames[m] = new int[data[p]];
			// Times are stored in tens of milliseconds: a byte of 15 gives 150 ms. It must be
			// nonzero, because draw divides by it.
			frameTimes[m] = (data[p + 1] & 0xFF) * 10;
			p += 2;
			for (int f = 0; f < frames[m].length; f++) {
				frames[m][f] = data[p++] & 0xFF;
			}
		}
		// Everything after the last frame list is the PNG strip.
		strip = Image.createImage(data, p, data.length - p);
	}

	/**
	 * Desenha o quadro atual do modo com o canto inferior esquerdo em (x, y). Com
	 * loop o modo se repete; sem loop toca uma vez desde que passou a ser
	 * desenhado e fica no ultimo quadro.
	 */
	public final void draw(Graphics g, int m, long now, int x, int y, boolean loop) {
		// Only a change of mode restarts the clock. Drawing the same mode again keeps counting
		// from its first draw.
		if (m != mode) {
			mode = m;
			start = now;
		}
		// With 150 ms per frame and 1000 ms elapsed, f is 6. Looping over 4 frames shows frame 2;
		// without looping it holds frame 3.
		int f = (int) ((now - start) / frameTimes[m]);
		f = loop ? f % frames[m].length : Math.min(f, frames[m].length - 1);
		// The clip limits drawing to one frame, and the strip is shifted left so the chosen frame
		// lands at x.
		g.setClip(x, y - frameHeight, frameWidth, frameHeight);
		g.drawImage(strip, x - frames[m][f] * frameWidth, y - frameHeight, Graphics.TOP | Graphics.LEFT);
	}
}
