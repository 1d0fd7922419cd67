/*
 * JUnit tests that drive a CricketCanvas through the emulated phone. They run in name order, so
 * each test starts from the static canvas c and the record store as the previous test left them.
 * The tests check that exiting from the menu or ending a match leaves nothing stored, and that a
 * suspended match shows CONTINUE and comes back with its score. They also check that the save
 * survives a MIDlet restart until item 2 is opened, and that hiding the display during play brings
 * up the quit dialog.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Suspending, continuing and the saved game, over restarts of the MIDlet in one emulator.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedGameTest {

    /**
     * Reassigned from Phone.toMenu after each restart, so it refers to the canvas currently shown.
     */
    static CricketCanvas c;

    @Test
    public void a_noMatchOrAFinishedOneLeavesNoGameToContinue() {
        c = Phone.toMenu();
        Phone.open(6, Phone.FIRE);
        // Opening menu item 6 exits, so this waits until the emulator no longer runs
        // CricketMIDlet.
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof CricketMIDlet));
        assertEquals(0, stored());
        c = Phone.toMenu();
        startMatch();
        // After two STAR presses mid-match, the store holds 7 values.
        Phone.press(Phone.STAR, Phone.STAR);
        assertEquals(7, stored());
        // With wickets at 9 and balls at 29, the match ends and the canvas returns to state 9
        // without a save.
        c.wickets = 9;
        c.balls = 29;
        Phone.waitFor(() -> c.state == 9);
        assertFalse(showsContinue());
        assertEquals(0, stored());
        startMatch();
        Phone.press(Phone.STAR, Phone.STAR);
        // Setting match 3 with runs equal to target ends the match by winning, which also clears
        // the save.
        c.matchNumber = 3;
        c.runs = c.target;
        Phone.waitFor(() -> c.state == 9);
        assertFalse(showsContinue());
        assertEquals(0, stored());
    }

    @Test
    public void b_suspendedMatchContinuesWithItsScore() {
        startMatch();
        c.runs = 5;
        int target = c.target;
        Phone.press(Phone.POUND);
        assertEquals(9, c.state);
        assertTrue(showsContinue());
        // Pressing DOWN and then UP moves the selection from 1 to 6, so the selection wraps around
        // the menu ends.
        Phone.open(6, Phone.DOWN);
        assertEquals(1, c.mymenuSelection);
        Phone.press(Phone.UP);
        assertEquals(6, c.mymenuSelection);
        Phone.open(1, Phone.FIRE);
        Phone.waitFor(() -> c.state == 12);
        assertEquals(5, c.runs);
        assertEquals(target, c.target);
        // A rising tick count shows the continued match is running and not frozen.
        int ticks = c.ticksElapsed;
        Phone.waitFor(() -> c.ticksElapsed > ticks + 5);
    }

    @Test
    public void c_savedMatchOutlivesARestartUntilNewGame() {
        // These values are captured before suspending, so they can be compared after the restart.
        int team = c.teamIndex, runs = c.runs, target = c.target;
        Phone.press(Phone.POUND);
        Phone.open(6, Phone.FIRE);
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof CricketMIDlet));
        c = Phone.toMenu();
        assertTrue(showsContinue());
        Phone.open(1, Phone.FIRE);
        Phone.waitFor(() -> c.state == 12);
        assertEquals(team, c.teamIndex);
        assertEquals(runs, c.runs);
        assertEquals(target, c.target);
        Phone.press(Phone.POUND);
        // Opening item 2 starts a new game, which empties the store.
        Phone.open(2, Phone.FIRE);
        assertEquals(0, stored());
    }

    @Test
    public void d_hiddenDuringPlayAsksToQuit() {
        Phone.press(Phone.FIRE);
        Display display = Phone.display;
        // Showing another screen hides the canvas, as an incoming call would.
        display.setCurrent(new Form("call"));
        Phone.waitFor(() -> c.exitDialogShown);
        display.setCurrent(c);
        assertTrue(Phone.shows(Phone.screen(), c.smallFont, "QUIT GAME!", 120, 160, Graphics.VCENTER | Graphics.HCENTER));
        assertTrue(Phone.shows(Phone.screen(), c.smallFont, "YES", 240, 320, Graphics.BOTTOM | Graphics.RIGHT));
        // The first STAR leaves the quit dialog for the paused screen, and the second STAR resumes
        // play.
        Phone.press(Phone.STAR);
        assertTrue(Phone.shows(Phone.screen(), c.smallFont, "PAUSED", 120, 160, Graphics.VCENTER | Graphics.HCENTER));
        Phone.press(Phone.STAR);
        int ticks = c.ticksElapsed;
        Phone.waitFor(() -> c.ticksElapsed > ticks + 5);
        display.setCurrent(new Form("call"));
        Phone.waitFor(() -> c.exitDialogShown);
        display.setCurrent(c);
        // POUND on the quit dialog exits, and the running match is left saved as 7 values.
        Phone.press(Phone.POUND);
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof CricketMIDlet));
        assertEquals(7, stored());
    }

    static void startMatch() {
        Phone.open(2, Phone.FIRE);
        Phone.press(Phone.FIRE);
    }

    static boolean showsContinue() {
        return Phone.shows(Phone.screen(), c.bigFont, "CONTINUE", 136, 40, 5);
    }

    /**
     * How many values the record store holds for the game.
     */
    static int stored() {
        // Loads into a fresh Vector, so a store holding nothing gives 0.
        Vector values = new Vector();
        new Storage().load(values);
        return values.size();
    }
}
