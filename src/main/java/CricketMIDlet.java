import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start that the phone calls: creates the game's canvas once and shows it.
 */
public class CricketMIDlet extends MIDlet {

    private CricketCanvas canvas;

    /**
     * The canvas, and the match in it, is made only once, though startApp also runs on resume.
     */
    protected void startApp() {
        if (canvas == null) {
            canvas = new CricketCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
