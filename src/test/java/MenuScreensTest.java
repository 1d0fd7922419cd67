/*
 * Walks through the screens around the match in test-name order, sharing one started MIDlet: the
 * language menu, the main menu rows and cursor, help and about, the sound level, menu wrapping and
 * exit. Each test checks pixels and text on a painted screen and reads or swaps the canvas's
 * fields, some private ones by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The screens around the match, in the order a player meets them, through one start of the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {

    /**
     * CURSOR is a pixel colour of the menu cursor and BAR the colour of the filled volume bar.
     */
    static final int CURSOR = 0xC00000, BAR = 0x20C020;

    static CricketCanvas c;

    @BeforeClass
    public static void startMidlet() {
        // start, unlike toMenu, stops on the language menu.
        c = Phone.start();
    }

    @Test
    public void a_languageMenuWrapsAndLoadsTheChosenLanguage() {
        Phone.press(Phone.UP);
        // From the first of five languages UP wraps to the fifth, row 4 at y 80 + 4 * 20.
        assertEquals(CURSOR, Phone.pixel(Phone.screen(), 5, 165));
        Phone.press(Phone.DOWN);
        // DOWN from the fifth row wraps back to the first, at y 80.
        assertEquals(CURSOR, Phone.pixel(Phone.screen(), 5, 85));
        // The second language gives German strings; after the choice the state passes 8 and 10 and
        // reaches the main menu 9 at least 1.9 s later.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("NEUES SPIEL", GameCanvasBase.langStrings[1]);
        long fired = System.currentTimeMillis();
        assertEquals(8, c.state);
        Phone.waitFor(() -> c.state == 10);
        Phone.waitFor(() -> c.state == 9);
        assertTrue(System.currentTimeMillis() - fired >= 1900);
    }

    @Test
    public void b_mainMenuListsTheRowsAndMarksTheSelectedOne() {
        Image screen = Phone.screen();
        // Anchor 5 is HCENTER | LEFT, which BitmapFont centres on x 136 because it tests HCENTER
        // first; rows lie 40 px apart, row 2 at y 80 and row 6 at y 240, and row 1 at y 40 is
        // absent with no saved game.
        assertTrue(Phone.shows(screen, c.bigFont, "NEUES SPIEL", 136, 80, 5));
        assertTrue(Phone.shows(screen, c.bigFont, "BEENDEN", 136, 240, 5));
        assertFalse(Phone.shows(screen, c.bigFont, "WEITER", 136, 40, 5));
        assertEquals(CURSOR, Phone.pixel(screen, 15, 85));
        Phone.press(Phone.DOWN);
        screen = Phone.screen();
        assertEquals(CURSOR, Phone.pixel(screen, 15, 125));
        assertFalse(CURSOR == Phone.pixel(screen, 15, 85));
    }

    @Test
    public void c_helpAndAboutShowTheirScreenAndReturn() {
        // Rows 3 and 5 are help and about, each told apart by its background colour at a corner;
        // NUM5 opens about just as FIRE opens help.
        Phone.open(3, Phone.FIRE);
        Image screen = Phone.screen();
        assertEquals(0xE0F0F0, Phone.pixel(screen, 5, 5));
        assertEquals(0x404040, Phone.pixel(screen, 235, 315));
        Phone.press(Phone.NUM5);
        assertEquals(9, c.state);
        Phone.open(5, Phone.NUM5);
        assertEquals(0xF0E0F0, Phone.pixel(Phone.screen(), 5, 5));
        Phone.press(Phone.POUND);
        assertEquals(9, c.state);
    }

    @Test
    public void d_soundLevelMovesTheBarAndTheSongVolume() throws Exception {
        // MicroEmulator's MIDI VolumeControl keeps no level, so a recording one takes its place.
        final int[] level = { -1 };
        Field volume = GameCanvasBase.class.getDeclaredField("songVolume");
        volume.setAccessible(true);
        volume.set(c, new VolumeControl() {
            public int setLevel(int l) {
                return level[0] = l;
            }

            public int getLevel() {
                return level[0];
            }

            public void setMute(boolean mute) {
            }

            public boolean isMuted() {
                return false;
            }
        });
        Phone.open(4, Phone.FIRE);
        assertTrue(Phone.shows(Phone.screen(), c.smallFont, "TON", 120, 2, Graphics.TOP | Graphics.HCENTER));
        // The bar grows 10 px a level, so 50 px is level 5; each level is 20 on the song volume,
        // so one LEFT gives 40 px and 80.
        assertEquals(50, barWidth());
        Phone.press(Phone.LEFT);
        assertEquals(40, barWidth());
        assertEquals(80, level[0]);
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(0, barWidth());
        assertEquals(0, level[0]);
        // Sound is off at 0: the menu stops the song when it is drawn again.
        Phone.press(Phone.FIRE);
        // The player's state is read by polling, as the song stops only once the menu is drawn
        // again.
        Phone.waitFor(() -> song().getState() != Player.STARTED);
        Phone.open(4, Phone.FIRE);
        // One RIGHT and POUND leave the screen at level 1, so the song starts again at volume 20.
        Phone.press(Phone.RIGHT, Phone.POUND);
        Phone.waitFor(() -> song().getState() == Player.STARTED);
        assertEquals(20, level[0]);
    }

    @Test
    public void e_menuCursorWrapsAndSoundLevelStaysWithin0To5() {
        // open moves the cursor to row 2 before UP, so UP wraps to row 6.
        Phone.open(2, Phone.UP);
        Phone.press(Phone.DOWN);
        // Without a game to continue the rows run 2 to 6, with UP/2 and DOWN/8 alike.
        Phone.press(Phone.UP);
        assertEquals(6, c.mymenuSelection);
        Phone.press('8');
        assertEquals(2, c.mymenuSelection);
        Phone.press('2');
        assertEquals(6, c.mymenuSelection);
        Phone.press(Phone.DOWN);
        assertEquals(2, c.mymenuSelection);
        Phone.open(4, Phone.FIRE);
        // Seven presses each way show the bar stopping at 50 px and at 0.
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(50, barWidth());
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals(0, barWidth());
        Phone.press(Phone.RIGHT);
        assertEquals(10, barWidth());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void f_exitEndsTheMidlet() {
        Phone.open(6, Phone.FIRE);
        // exitGame calls notifyDestroyed, after which the emulator no longer holds CricketMIDlet
        // as its current MIDlet.
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof CricketMIDlet));
    }

    /**
     * The filled part of the volume bar, on its middle row.
     */
    static int barWidth() {
        Image screen = Phone.screen();
        int width = 0;
        // The 60 px scanned on row 160 hold the whole 50 px bar at its fullest.
        for (int x = 90; x < 150; x++) {
            if (Phone.pixel(screen, x, 160) == BAR) {
                width++;
            }
        }
        return width;
    }

    static Player song() {
        try {
            // songPlayer is private to GameCanvasBase, so it is read by reflection.
            Field field = GameCanvasBase.class.getDeclaredField("songPlayer");
            field.setAccessible(true);
            return (Player) field.get(c);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
