import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Starts the song again when its player reports the end, so it goes on where a phone ends a loop.
 */
public class PlayerEventListener implements PlayerListener {

    private GameCanvasBase owner;

    public PlayerEventListener(GameCanvasBase owner) {
        this.owner = owner;
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // Other events are ignored; only the end of the media restarts the song.
        if (END_OF_MEDIA.equals(event)) {
            owner.resumeSong();
        }
    }
}
