import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: the match, its drawing and its saved game. The pitch runs down the screen: the ball
 * leaves the bowler at RELEASE_Y and comes to the batsman at CREASE_Y, with the stumps behind him.
 */
public class CricketCanvas extends GameCanvasBase {

    static final int CENTRE_X = 120;
    static final int RELEASE_Y = 60;
    static final int CREASE_Y = 270;
    static final int STUMPS_Y = 295;

    /**
     * A ball whose line is this close to the middle stump hits the stumps.
     */
    static final int STUMPS_HALF = 10;

    /**
     * The bat meets a ball this close to the batsman, across and along the pitch.
     */
    static final int REACH = 12;
    static final int HIT_ZONE = 20;

    static final int STEP = 8;

    /**
     * Milliseconds between two ticks of TickTask.
     */
    static final int TICK = 40;

    /**
     * Ticks that the text of a dead ball stays before the next delivery, and that a result stays
     * over the game before the menu.
     */
    static final int BALL_PAUSE = 25;
    static final int RESULT_PAUSE = 50;

    private CricketMIDlet midlet;

    int ballX;
    int ballY;
    int ballSpeed;

    /**
     * Where the ball crosses the crease, in pixels from the middle stump.
     */
    int ballLine;

    boolean wide;
    boolean hit;
    boolean batDown;
    int batsmanX;

    /**
     * langStrings index shown while wait counts down after a dead ball; 0 for none.
     */
    int message;
    int wait;

    /**
     * langStrings index of a lost match or a won tournament; 0 while play goes on.
     */
    int result;

    public CricketCanvas(CricketMIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * While cursorImage is set a later call returns at once. storage.load appends to savedState,
     * so the saved game is read only on the first call.
     */
    void loadResources() {
        if (cursorImage != null) {
            return;
        }
        try {
            cursorImage = Image.createImage("/cursor.png");
            backIcon = Image.createImage("/back.png");
            leftArrow = Image.createImage("/left.png");
            rightArrow = Image.createImage("/right.png");
            gameImage = Image.createImage("/ground.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        rand = new Random();
        storage.load(savedState);
    }

    void drawMenuOverlay(Graphics g) {
        g.drawImage(cursorImage, 10, mymenuTop + mymenuSpacing * (mymenuSelection - 1), Graphics.TOP | Graphics.LEFT);
        playSong("menu.mid");
        resumeSong();
    }

    void exitGame() {
        midlet.notifyDestroyed();
    }

    /**
     * Readies what the saved game does not hold: the batsman in the middle.
     */
    void prepareGame() {
        batsmanX = CENTRE_X;
    }

    void drawPlayScreen(Graphics g) {
        int x = getWidth() / 2;
        g.drawImage(gameImage, 0, 0, 0);
        // matchNumber counts from 0 but is shown from 1. The opponent is column matchNumber + 1 of
        // the team's row, and column 0 is drawn above it.
        smallFont.drawString(g, langStrings[14] + ' ' + (matchNumber + 1), x, 40, Graphics.TOP | Graphics.HCENTER);
        bigFont.drawString(g, teamOrder[teamIndex][0], x, 100, Graphics.TOP | Graphics.HCENTER);
        smallFont.drawString(g, langStrings[15], x, 140, Graphics.TOP | Graphics.HCENTER);
        bigFont.drawString(g, teamOrder[teamIndex][matchNumber + 1], x, 170, Graphics.TOP | Graphics.HCENTER);
        smallFont.drawString(g, langStrings[16], x, 260, Graphics.TOP | Graphics.HCENTER);
    }

    public void startGame() {
        resumeGame();
        nextBall();
    }

    void resumeGame() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new TickTask(this);
            timer.schedule(timerTask, TICK, TICK);
        }
        playAmbient("crowd.mid");
        resumeAmbient();
    }

    void onSuspend() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be scheduled again, so it is dropped and resumeGame builds
            // a new one.
            timer = null;
            timerTask = null;
        }
    }

    private void nextBall() {
        ballX = CENTRE_X;
        ballY = RELEASE_Y;
        // nextInt() % 4 lies in -3..3, so the speed is 4 to 7 pixels a tick. The % 8 and % 7 below
        // work the same way.
        ballSpeed = 4 + Math.abs(rand.nextInt() % 4);
        wide = Math.abs(rand.nextInt() % 8) == 0;
        if (wide) {
            // A wide crosses 70 pixels off the middle. The batsman stays within 40 and reaches 12
            // more, so a wide can never be hit.
            ballLine = rand.nextInt() > 0 ? 70 : -70;
        } else {
            // A fair line is -30 to 30 in steps of 10. Only -10, 0 and 10 hit the stumps.
            ballLine = (Math.abs(rand.nextInt() % 7) - 3) * 10;
        }
        hit = false;
        message = 0;
        wait = 0;
    }

    void updateGame() {
        if (result != 0) {
            // finish resets myframecounter, so the result stays about two seconds (51 ticks of 40
            // ms) before the menu opens on row 2.
            if (++myframecounter > RESULT_PAUSE) {
                result = 0;
                onSuspend();
                mymenuSelection = 2;
                state = 9;
                repaint();
            }
            return;
        }
        if (wait > 0) {
            // BALL_PAUSE of 25 ticks gives one second between balls.
            if (--wait == 0) {
                nextBall();
            }
            return;
        }
        if (hit) {
            // A hit ball flies back up the pitch and is dead when it leaves the screen.
            ballY -= 3 * ballSpeed;
            if (ballY < 0) {
                // A hit for 6 or 4 shows text 10 or 9; any other hit shows none.
                endBall(pendingRuns == 6 ? 10 : pendingRuns == 4 ? 9 : 0);
            }
            return;
        }
        ballY += ballSpeed;
        ballX = CENTRE_X + ballLine * (ballY - RELEASE_Y) / (CREASE_Y - RELEASE_Y);
        // An unhit ball is dead at the stumps. A wide scores one extra, a line within STUMPS_HALF
        // takes a wicket, and any other line scores nothing.
        if (ballY >= STUMPS_Y) {
            if (wide) {
                pendingExtras = 1;
                endBall(12);
            } else if (Math.abs(ballLine) <= STUMPS_HALF) {
                wickets++;
                endBall(11);
            } else {
                endBall(0);
            }
        }
    }

    /**
     * The ball is dead: its runs count, and the match is won, lost or goes on with the next ball.
     */
    private void endBall(int text) {
        // A wide adds its run but is not a ball of the over.
        if (!wide) {
            balls++;
        }
        runs += pendingRuns + pendingExtras;
        pendingRuns = 0;
        pendingExtras = 0;
        // Balls are kept as a total: 7 balls give overs 1, and the score shows 1.1.
        overs = balls / 6;
        message = text;
        wait = BALL_PAUSE;
        // The target is checked before wickets and overs, so reaching it on the last ball still
        // wins.
        if (runs >= target) {
            matchNumber++;
            // While this holds, ticks stop and the fixture screen (state 2) shows the next
            // opponent. Otherwise the tournament is won with text 18.
            if (matchNumber < teamCount - 1) {
                onSuspend();
                stopAmbient();
                state = 2;
            } else {
                finish(18);
            }
        } else if (wickets >= 10 || balls >= oversPerInnings * 6) {
            finish(17);
        }
    }

    /**
     * Shows a lost match or a won tournament, and discards the saved game.
     */
    private void finish(int text) {
        // The timer keeps running so updateGame can count the result down.
        result = text;
        myframecounter = 0;
        stopAmbient();
        savedState.removeAllElements();
        // This name must stay equal to Storage's store name.
        Storage.deleteStore("CricketFun");
    }

    void drawGame(Graphics g) {
        g.drawImage(gameImage, 0, 0, 0);
        g.setColor(0xC8A060);
        g.fillRect(CENTRE_X - 25, RELEASE_Y - 20, 50, STUMPS_Y - RELEASE_Y + 30);
        g.setColor(0xFFFFFF);
        for (int i = -1; i <= 1; i++) {
            g.fillRect(CENTRE_X + 6 * i - 1, STUMPS_Y - 5, 3, 25);
        }
        g.setColor(0x2040C0);
        g.fillRect(batsmanX - 6, CREASE_Y - 30, 12, 30);
        g.setColor(0x804000);
        if (batDown) {
            g.fillRect(batsmanX, CREASE_Y - 3, 20, 4);
        } else {
            g.fillRect(batsmanX + 6, CREASE_Y - 25, 4, 20);
        }
        if (wait == 0) {
            g.setColor(0xC00000);
            g.fillArc(ballX - 4, ballY - 4, 8, 8, 0, 360);
        }
        String score = langStrings[8] + ' ' + runs + '/' + wickets + ' ' + overs + '.' + balls % 6 + ' ' + langStrings[13] + ' ' + target;
        smallFont.drawString(g, score, getWidth() / 2, 4, Graphics.TOP | Graphics.HCENTER);
        int text = result != 0 ? result : wait > 0 ? message : 0;
        if (text != 0) {
            smallFont.drawString(g, langStrings[text], getWidth() / 2, getHeight() / 3, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    void handleKey(int keyCode) {
        if (getGameAction(keyCode) == FIRE || keyCode == KEY_NUM5) {
            swing();
        } else {
            handleKeyRepeated(keyCode);
        }
    }

    void handleKeyRepeated(int keyCode) {
        int action = getGameAction(keyCode);
        int step = 0;
        if (action == LEFT || keyCode == KEY_NUM4) {
            step = -STEP;
        } else if (action == RIGHT || keyCode == KEY_NUM6) {
            step = STEP;
        }
        // The batsman stays within 40 pixels of the middle stump.
        batsmanX = Math.max(CENTRE_X - 40, Math.min(CENTRE_X + 40, batsmanX + step));
    }

    void handleKeyReleased(int keyCode) {
        batDown = false;
    }

    /**
     * A swing meets a live ball near the crease and in the batsman's line; the closer to the
     * crease, the better the timing and the more runs.
     */
    private void swing() {
        // The bat shows down on every press, hit or not. Releasing any key lifts it.
        batDown = true;
        // Early and late count alike: this is the distance from the crease either way.
        int timing = Math.abs(ballY - CREASE_Y);
        if (hit || wait > 0 || result != 0 || timing > HIT_ZONE || Math.abs(ballX - batsmanX) > REACH) {
            return;
        }
        hit = true;
        // Bands by distance: 0-3 six, 4-7 four, 8-11 two, 12-15 one, 16-20 a hit for no run.
        pendingRuns = timing <= 3 ? 6 : timing <= 7 ? 4 : timing <= 11 ? 2 : timing <= 15 ? 1 : 0;
        stopEffect();
        playEffect("hit.mid");
        resumeEffect();
    }

    /**
     * Writes the match to the store while one is in play or suspended; otherwise writes nothing.
     */
    void saveState() {
        // && binds before ||. A write happens only while no result shows and either play is on
        // (state 12) or the game is suspended on any screen but the fixture (state 2).
        if (state != 12 && (state == 2 || !mysuspended) || result != 0) {
            return;
        }
        // The order must match the indices restoreGame reads.
        int[] values = { runs, balls, wickets, overs, target, matchNumber, teamIndex };
        savedState.removeAllElements();
        for (int i = 0; i < values.length; i++) {
            savedState.addElement(new Integer(values[i]));
        }
        storage.save(savedState);
    }

    void restoreGame() {
        runs = savedValue(0);
        balls = savedValue(1);
        wickets = savedValue(2);
        overs = savedValue(3);
        target = savedValue(4);
        matchNumber = savedValue(5);
        teamIndex = savedValue(6);
        prepareGame();
    }

    /**
     * savedState must hold at least seven Integers, in saveState's order.
     */
    private int savedValue(int i) {
        return ((Integer) savedState.elementAt(i)).intValue();
    }
}
