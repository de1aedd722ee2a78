import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Cria e toca as musicas (MIDI) e os efeitos (AMR) do jogo. */
public final class SoundPlayer {

	/** Cria o player realizado do tipo 0 (MIDI) ou 1 (AMR); null se o aparelho nao puder. */
	public final Player createPlayer(byte[] data, int type) {
		try {
			Player p = Manager.createPlayer(new ByteArrayInputStream(data), type == 0 ? "audio/midi"
					: "audio/amr");
			p.realize();
			return p;
		} catch (Exception e) {
			return null;
		}
	}

	/** Toca do inicio, em laço (musica, se ainda nao toca) ou uma vez (efeito). */
	public final void play(Player p, boolean loop) {
		// Looping music that is already playing is not restarted. Effects always restart from the
		// beginning.
		if (p == null || loop && p.getState() == Player.STARTED) {
			return;
		}
		try {
			p.stop();
			p.setMediaTime(0);
			// A loop count of -1 repeats without end.
			p.setLoopCount(loop ? -1 : 1);
			p.start();
		} catch (Exception e) {
		}
	}

	/** Para o player. */
	public final void stop(Player p) {
		try {
			// This throws on a null player, and the catch ignores it.
			p.stop();
		} catch (Exception e) {
		}
	}
}
