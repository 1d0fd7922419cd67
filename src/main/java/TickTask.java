import java.util.TimerTask;

/**
 * Timer callback that paces game updates; run() consumes mycounter and resets it to zero.
 */
final class TickTask extends TimerTask
{
  
    private final GameCanvasBase owner;

    TickTask(GameCanvasBase base)
    {
        this.owner = base;
    }

    public final void run()
    {
        // Count ticks while the game is running and not suspended.
        if (!owner.mysuspended && owner.state == 12) {
            owner.mycounter++;
            owner.ticksElapsed++;
        }
    }
}
