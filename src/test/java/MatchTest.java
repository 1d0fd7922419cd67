/*
 * Plays one match in the emulator through Phone, with tests run in name order so each starts on
 * the screen the one before left: the fixture and first ball, a scoring swing, pause, a won match,
 * a lost and a won tournament, then each scoring and dismissal branch driven tick by tick. All
 * tests share the canvas c and read and set its package fields directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A match from NEW GAME, through one start of the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {

    static CricketCanvas c;

    @BeforeClass
    public static void startMidlet() {
        c = Phone.toMenu();
    }

    @Test
    public void a_newGameShowsTheFixtureAndFireStartsPlay() {
        Phone.open(2, Phone.FIRE);
        assertEquals(2, c.state);
        assertEquals(0, c.matchNumber);
        assertTrue(Phone.shows(Phone.screen(), c.bigFont, c.teamOrder[c.teamIndex][1], 120, 170, Graphics.TOP | Graphics.HCENTER));
        // Seeding rand before FIRE makes the deliveries drawn after it repeat on each run.
        c.rand = new Random(7);
        Phone.press(Phone.FIRE);
        assertEquals(12, c.state);
        assertTrue(c.target >= 35 && c.target <= 39);
        Phone.waitFor(() -> c.ballY > CricketCanvas.RELEASE_Y + 20);
    }

    @Test
    public void b_wellTimedSwingInLineScoresAndTheScoreLineShowsIt() {
        Phone.waitFor(() -> c.wait == 0 && !c.wide && c.ballY < 200);
        while (c.batsmanX < CricketCanvas.CENTRE_X + c.ballLine - 4) {
            Phone.press(Phone.RIGHT);
        }
        while (c.batsmanX > CricketCanvas.CENTRE_X + c.ballLine + 4) {
            Phone.press(Phone.LEFT);
        }
        int before = c.runs;
        Phone.waitFor(() -> c.ballY >= CricketCanvas.CREASE_Y - 4);
        Phone.press(Phone.FIRE);
        int scored = c.pendingRuns;
        assertTrue(scored > 0);
        // The hit ball leaves the top of the screen, then endBall adds pendingRuns and sets wait
        // for the dead-ball text.
        Phone.waitFor(() -> c.runs == before + scored && c.wait > 0);
        String line = "SCORE " + c.runs + "/" + c.wickets + " " + c.overs + "." + c.balls % 6 + " TARGET " + c.target;
        assertTrue(Phone.shows(Phone.screen(), c.smallFont, line, 120, 4, Graphics.TOP | Graphics.HCENTER));
    }

    @Test
    public void c_pauseStopsTheTicksUntilStarAgain() {
        // STAR toggles pause; at 40 ms a tick, an unchanged ticksElapsed over 300 ms shows that no
        // tick ran.
        Phone.press(Phone.STAR);
        assertTrue(c.mypaused);
        assertTrue(Phone.shows(Phone.screen(), c.smallFont, "PAUSED", 120, 160, Graphics.VCENTER | Graphics.HCENTER));
        int ticks = c.ticksElapsed;
        int ballY = c.ballY;
        Phone.pause(300);
        assertEquals(ticks, c.ticksElapsed);
        Phone.press(Phone.STAR);
        Phone.waitFor(() -> c.ballY != ballY);
        assertFalse(c.mypaused);
    }

    @Test
    public void d_reachingTheTargetLeadsToTheNextOpponent() {
        // With runs at the target, the next dead ball makes endBall move on to the next opponent.
        c.runs = c.target;
        Phone.waitFor(() -> c.state == 2);
        assertEquals(1, c.matchNumber);
        assertTrue(Phone.shows(Phone.screen(), c.bigFont, c.teamOrder[c.teamIndex][2], 120, 170, Graphics.TOP | Graphics.HCENTER));
        Phone.press(Phone.FIRE);
        assertTrue(c.target >= 40 && c.target <= 44);
    }

    @Test
    public void e_losingOrWinningTheTournamentReturnsToTheMenu() {
        // The next legal ball makes 30 balls or ten wickets, and either loses; a wide adds
        // neither, so another ball is bowled.
        c.wickets = 9;
        c.balls = 29;
        Phone.waitFor(() -> c.result == 17);
        Phone.waitFor(() -> c.state == 9);
        Phone.open(2, Phone.FIRE);
        Phone.press(Phone.FIRE);
        // With matchNumber 3 this is the last match, so reaching the target wins the tournament
        // with 18 instead of showing a fixture.
        c.matchNumber = 3;
        c.runs = c.target;
        Phone.waitFor(() -> c.result == 18);
        Phone.waitFor(() -> c.state == 9);
    }

    @Test
    public void f_scoringBranches() {
        Phone.open(2, Phone.FIRE);
        Phone.press(Phone.FIRE);
        // Play is driven here ball by ball, without the timer.
        c.onSuspend();
        // Timer.cancel lets a running tick finish; the pause keeps that tick from moving the ball
        // after the fields are set.
        Phone.pause(100);
        c.target = 100;
        // Pixels short of the crease and the runs expected: timing up to 3 gives 6, 7 gives 4, 11
        // gives 2, 15 gives 1, and up to HIT_ZONE 20 still hits for 0.
        int[][] bands = { { 0, 6 }, { 5, 4 }, { 9, 2 }, { 13, 1 }, { 18, 0 } };
        for (int i = 0; i < bands.length; i++) {
            bowl(0, false, CricketCanvas.CREASE_Y - bands[i][0]);
            Phone.press(Phone.FIRE);
            assertTrue(c.hit);
            assertEquals(bands[i][1], c.pendingRuns);
        }
        bowl(0, false, CricketCanvas.CREASE_Y - 21);
        Phone.press(Phone.FIRE);
        assertFalse("too early", c.hit);
        bowl(30, false, CricketCanvas.CREASE_Y);
        c.ballX = c.batsmanX + CricketCanvas.REACH + 1;
        Phone.press(Phone.FIRE);
        assertFalse("out of reach", c.hit);

        c.runs = 0;
        c.balls = 5;
        c.wickets = 0;
        // The wide adds one extra and no ball: runs 0 + 0 pending (the last hit scored 0) + 1 = 1,
        // balls stay 5.
        bowl(70, true, CricketCanvas.STUMPS_Y);
        assertEquals(1, c.runs);
        assertEquals(5, c.balls);
        bowl(10, false, CricketCanvas.STUMPS_Y);
        assertEquals(1, c.wickets);
        assertEquals(6, c.balls);
        assertEquals(1, c.overs);
        bowl(20, false, CricketCanvas.STUMPS_Y);
        assertEquals(1, c.wickets);
        assertEquals(7, c.balls);
        assertEquals(1, c.runs);

        // The wide leaves 29 balls and play goes on; the legal 30th ball ends the innings, so an
        // innings here is five overs.
        c.balls = 29;
        bowl(30, true, CricketCanvas.STUMPS_Y);
        assertEquals(0, c.result);
        bowl(30, false, CricketCanvas.STUMPS_Y);
        assertEquals("all overs bowled", 17, c.result);
        // Clearing result sends the next tick to the ball, not to the result pause.
        c.result = 0;
        c.balls = 0;
        c.wickets = 9;
        bowl(0, false, CricketCanvas.STUMPS_Y);
        assertEquals("ten wickets", 17, c.result);
    }

    /**
     * Puts a fresh ball on the given line at y and moves it one tick.
     */
    static void bowl(int line, boolean wide, int y) {
        // Clearing wait and hit takes updateGame down the live-ball path; speed 0 holds ballY at
        // y, so the tick only sets ballX and ends the ball when y is at STUMPS_Y.
        c.wait = 0;
        c.hit = false;
        c.wide = wide;
        c.ballLine = line;
        c.ballSpeed = 0;
        c.ballY = y;
        c.batsmanX = CricketCanvas.CENTRE_X + line;
        c.updateGame();
    }
}
