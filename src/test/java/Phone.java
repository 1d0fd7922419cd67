import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts CricketMIDlet headless in MicroEmulator on the large device (one emulator a JVM), and
 * presses keys and reads the screen as the phone would.
 */
class Phone {

    /**
     * Key codes the device reports. NUM5, STAR and POUND are the characters '5', '*' and '#'.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, NUM5 = 53, STAR = 42, POUND = 35;

    static CricketCanvas canvas;

    static Display display;

    /**
     * Line number of run()'s loop in the source, counted from 1; 0 until read.
     */
    static int loopLine;

    /**
     * Starts the MIDlet: the first time the emulator itself, later again in the same emulator, as
     * the phone does after an exit.
     */
    static CricketCanvas start() {
        // One emulator per JVM: the first call boots it headless, and later calls start the MIDlet
        // anew inside it.
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--usesystemclassloader", "CricketMIDlet" });
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertTrue(midlet instanceof CricketMIDlet);
        display = Display.getDisplay(midlet);
        // Waits until startApp has put the canvas on the display.
        waitFor(() -> display.getCurrent() != null);
        canvas = (CricketCanvas) display.getCurrent();
        // run() sets the first screen again when its thread begins; a key before that is lost, so
        // this waits until the thread stands in its loop.
        waitFor(Phone::runInLoop);
        return canvas;
    }

    /**
     * Starts the MIDlet and picks English; returns on the main menu.
     */
    static CricketCanvas toMenu() {
        start();
        press(FIRE);
        waitFor(() -> canvas.state == 9);
        return canvas;
    }

    /**
     * Moves the menu cursor to the row (selection counted from 1) and opens it with the key.
     */
    static void open(int row, int key) {
        // Six DOWN presses pass every row, so needing more means the row does not exist.
        for (int i = 0; canvas.mymenuSelection != row; i++) {
            assertTrue("no such row", i < 6);
            press(DOWN);
        }
        press(key);
    }

    /**
     * Presses and releases each key on the phone's event thread, which also paints, and returns
     * once they are handled.
     */
    static void press(int... keys) {
        // Key handlers run on the thread that also paints, and press returns only after them.
        onEventThread(() -> {
            for (int key : keys) {
                canvas.keyPressed(key);
                canvas.keyReleased(key);
            }
        });
    }

    static void onEventThread(Runnable runnable) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after repaints already pending, so those are done too.
        display.callSerially(() -> {
            try {
                runnable.run();
            } finally {
                // In finally, so a throwing handler still releases the waiting caller at once.
                done.countDown();
            }
        });
        try {
            // A call that never returns fails after 30 seconds instead of hanging.
            assertTrue("event thread stalled", done.await(30, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Whether the run() thread has reached its loop: a frame of run() stands on the loop's line or
     * a later one. The line is read from the source, since a sample of the stack shows the thread
     * inside repaint only now and then.
     */
    static boolean runInLoop() {
        if (loopLine == 0) {
            try {
                List<String> lines = Files.readAllLines(Paths.get("src/main/java/GameCanvasBase.java"));
                // The line must match exactly, with its eight leading spaces. indexOf counts from
                // 0 and source lines from 1, so a missing line leaves 0.
                loopLine = 1 + lines.indexOf("        while (mystartapp) {");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            assertTrue("no loop in GameCanvasBase.run", loopLine > 0);
        }
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A frame at or after the loop's line shows the thread is past its start.
                if (frame.getClassName().equals("GameCanvasBase") && frame.getMethodName().equals("run")
                        && frame.getLineNumber() >= loopLine) {
                    return true;
                }
            }
        }
        return false;
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms and fails after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause(10);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The screen as paint draws it now.
     */
    static Image screen() {
        // The large device's screen size; paint runs on the event thread as it would for the
        // display.
        Image image = Image.createImage(240, 320);
        onEventThread(() -> canvas.paint(image.getGraphics()));
        return image;
    }

    /**
     * Whether each pixel that the font draws for the text stands on the screen in the same black.
     */
    static boolean shows(Image screen, BitmapFont font, String text, int x, int y, int anchor) {
        Image expected = Image.createImage(240, 320);
        font.drawString(expected.getGraphics(), text, x, y, anchor);
        int[] want = new int[240 * 320];
        int[] have = new int[240 * 320];
        expected.getRGB(want, 0, 240, 0, 0, 240, 320);
        screen.getRGB(have, 0, 240, 0, 0, 240, 320);
        int glyphPixels = 0;
        for (int i = 0; i < want.length; i++) {
            // Only pure black pixels count, with alpha set aside. Coloured parts of a glyph are
            // not compared.
            if ((want[i] & 0xFFFFFF) == 0) {
                glyphPixels++;
                if ((have[i] & 0xFFFFFF) != 0) {
                    return false;
                }
            }
        }
        // Text of which the font draws nothing is never reported as shown.
        return glyphPixels > 0;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
