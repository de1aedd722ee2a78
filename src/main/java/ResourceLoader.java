import javax.microedition.lcdui.Image;

/**
 * Carregador de recursos do jogo (imagens e dados binarios) a partir da raiz
 * do classpath.
 */
public final class ResourceLoader {

	/** Carrega uma imagem; null se falhar. */
	public final Image loadImage(String name) {
		try {
			// The leading slash reads from the classpath root.
			return Image.createImage("/" + name);
		} catch (Exception e) {
			return null;
		}
	}

	/** Carrega os bytes de um recurso. */
	public final byte[] loadBytes(String name) {
		// This returns null when the resource is missing.
		return DataUtils.loadResource("/" + name);
	}

	/** Carrega os dados de uma animacao (.lqa). */
	public final byte[] loadAnimationData(String name) {
		return loadBytes(name);
	}
}
