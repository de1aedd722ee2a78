import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Utilitarios de dados: leitura de recursos, textos de idioma e recoloracao
 * de PNG.
 */
public final class DataUtils {

	/** Le o recurso inteiro do classpath; null se nao existir. */
	public static byte[] loadResource(String path) {
		try {
			// A missing resource makes the read below throw, and the catch turns that into null.
			InputStream in = DataUtils.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/** Separa o texto UTF-8 em exatamente count linhas, sem '\r'. */
	public static String[] parseStrings(byte[] data, int count) {
		String text;
		try {
			text = new String(data, "UTF-8");
		} catch (Exception e) {
			// If UTF-8 is not supported, the platform default encoding is used.
			text = new String(data);
		}
		String[] strings = new String[count];
		int start = 0;
		for (int i = 0; i < count; i++) {
			// Once the text runs out, the remaining slots become "". For example, "A\r\n\r\nC"
			// with count 4 gives A, "", C, "".
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String s = start < end ? text.substring(start, end) : "";
			strings[i] = s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
			start = end + 1;
		}
		return strings;
	}

	/**
	 * Grava cada chave (indice << 24 | 0xRRGGBB) na paleta PLTE do PNG e
	 * recalcula o CRC do bloco.
	 */
	public static void recolor(byte[] png, int[] keys) {
		// Chunks start after the 8-byte signature. Each one is length (4), type (4), data (len)
		// and CRC (4), hence the 12 + len step.
		for (int p = 8; p + 8 <= png.length;) {
			int len = (png[p] & 0xFF) << 24 | (png[p + 1] & 0xFF) << 16 | (png[p + 2] & 0xFF) << 8
					| (png[p + 3] & 0xFF);
			if (png[p + 4] == 'P' && png[p + 5] == 'L' && png[p + 6] == 'T' && png[p + 7] == 'E') {
				for (int i = 0; i < keys.length; i++) {
					// The top byte of the key is the palette index, 3 bytes per entry. Index 3
					// writes at data offset 9.
					int at = p + 8 + (keys[i] >>> 24) * 3;
					png[at] = (byte) (keys[i] >> 16);
					png[at + 1] = (byte) (keys[i] >> 8);
					png[at + 2] = (byte) keys[i];
				}
				// CRC-32 covers type and data but not the length. -(crc & 1) is all ones only when
				// the low bit is set.
				int crc = -1;
				for (int i = p + 4; i < p + 8 + len; i++) {
					crc ^= png[i] & 0xFF;
					for (int k = 0; k < 8; k++) {
						crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
					}
				}
				crc = ~crc;
				for (int i = 0; i < 4; i++) {
					// The CRC is written big-endian right after the chunk data.
					png[p + 8 + len + i] = (byte) (crc >> (24 - 8 * i));
				}
				// Only the first PLTE is changed. A PNG without one is left as it is.
				return;
			}
			p += 12 + len;
		}
	}
}
