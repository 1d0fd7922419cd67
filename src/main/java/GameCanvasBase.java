/*
 * Runs a phone game's screens as a state machine held in state: 11 language choice, 8 logo, 10
 * splash, 9 main menu, 2 play screen, 3 help, 4 sound, 5 about, 6 exit and 12 the running match.
 * The constructor finds the language files, loads images and fonts, and starts a thread whose run
 * loop steps through the timed screens. In state 12 that loop calls updateGame and redraws
 * whenever mycounter has been raised by TickTask. keyPressed changes state and menu selection, and
 * paint draws whichever state is current. Subclasses supply the match logic through the abstract
 * hooks. Three MIDI players share volumeLevel, and pausing, hiding or leaving the game stops them
 * and calls saveState.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * 
 * Defines various methods used in the game
 *
 */
public abstract class GameCanvasBase extends GameCanvas implements Runnable {

    /**
     * Read once in the constructor and used to centre text horizontally on the language menu and
     * the sound screen.
     */
    private int screenWidth;

    /**
     * Attached to the song player; playSong makes a new listener each time it builds a new player.
     */
    private PlayerListener playerListener;

    /**
     * Strings loaded for the chosen language
     */
    protected static final String[] langStrings = new String[19];
    /**
     * The position of a path here is the language index that langAvailable stores and that
     * drawLanguageMenu uses to pick a name, so both lists must stay in the same order.
     */
    private static String[] langFiles = new String[] { "/lan/lang.en", "/lan/lang.de", "/lan/lang.es", "/lan/lang.it", "/lan/lang.fr", };

    /**
     * The first langCount entries hold the indices of the language files that could be opened, in
     * langFiles order; the rest stay -1. Example: if only the English and Italian files exist,
     * this becomes {0, 3, -1, -1, -1} and langCount is 2.
     */
    private int langAvailable[] = { -1, -1, -1, -1, -1 };

    private int langCount = 0;

    /**
     * Set up the canvas graphics Load some resources
     */
    public GameCanvasBase() {

        // Passing false keeps key events flowing to keyPressed, keyReleased and keyRepeated, which
        // the whole input path relies on.
        super(false);
        setFullScreenMode(true);
        // Only a placeholder until the thread starts: run() then sets 8 or 11 depending on how
        // many languages were found.
        state = 11;
        screenWidth = getWidth();
        // Must finish before the thread starts, because run() reads langCount to choose the first
        // screen.
        detectLanguages();
        storage = new Storage();
        savedState = new Vector();
        try {
            // The sound screen draws these two images on top of each other. A load failure is only
            // logged.
            volumeOffImage = Image.createImage("/vol0.png");
            volumeOnImage = Image.createImage("/vol1.png");

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            // Each BitmapFont gets a character strip image plus the characters it holds. The small
            // font has no lower case, and the big font has both cases. If either image fails to
            // load, the exception is swallowed and that font field stays null.
            smallFont = new BitmapFont(Image.createImage("/lan/font_small.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";'!\\.#*()", 0);
            bigFont = new BitmapFont(Image.createImage("/lan/font_big.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!\"#$%&'()*+,-.^:;<>=?@[]\\/`_{}~|", 0);
        } catch (Exception exception1) {
        }
        // Selection values match menu states, and 2 is New Game. Continue (1) is only reachable
        // when a suspended or saved game exists.
        mymenuSelection = 2;
        // loadResources is a subclass hook. Each resume method calls it again as well.
        loadResources();
        // Field initialisers such as bufferGraphics have already run by this point, so the loop
        // sees a fully built canvas.
        new Thread(this).start();
    }

    /**
     * Strings for a specified language
     */
    private void loadStrings(String filename) {
        // Reads 19 length-prefixed modified UTF-8 strings with readUTF into the shared static
        // langStrings, overwriting the previous language. If the file is missing or short, reading
        // stops at the first failure, the error is swallowed, and later entries keep their old
        // values.
        DataInputStream fileStream = null;
        try {

            InputStream stream = getClass().getResourceAsStream(filename);

            fileStream = new DataInputStream(stream);

            for (int i = 0; i < 19; i++) {
                langStrings[i] = fileStream.readUTF();
            }

        } catch (Exception e) {
        } finally {
            try {
                // If the resource was not found, the stream is unusable; any failure while closing
                // is ignored here.
                fileStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Probes each of the five files by opening it and reading one byte. A missing resource makes
     * the read throw, so that index is skipped and langCount is not advanced.
     */
    private void detectLanguages() {
        for (int i = 0; i < 5; i++) {
            try {

                InputStream stream = getClass().getResourceAsStream(langFiles[i]);
                stream.read();
                stream.close();

            } catch (Exception e) {
                continue;
            }

            langAvailable[langCount] = i;

            langCount++;
        }

        // run() skips the language menu when exactly one language exists, so its strings must be
        // loaded here instead of on a FIRE key press.
        if (langCount == 1) {
            // Load the lone language strings.
            loadStrings(langFiles[langAvailable[0]]);
        }
    }

    private void drawLanguageMenu(Graphics g) {
        // Indexed by language index, not by row, so row i shows languageNames[langAvailable[i]].
        String[] languageNames = { "English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais", };

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(0);

        for (int i = 0; i < langCount; i++) {

            // Rows are 20 px apart starting at a quarter of the height, and the cursor uses the
            // same spacing with langIndex.
            g.drawString(languageNames[langAvailable[i]], screenWidth / 2, getHeight() / 4 + i * 20, Graphics.TOP | Graphics.HCENTER);
        }

        // Example: with langIndex 2 on a 320 px high screen, the cursor sits at the left edge at y
        // = 80 + 40 = 120.
        g.drawImage(cursorImage, 0, getHeight() / 4 + 20 * langIndex, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Only builds a player when none exists and never starts it; resumeSong does that. Calling it
     * with another file while a song player exists does nothing, so stopSong must come first. A
     * loop count of -1 repeats the track without end. The volume level 0 to 5 is scaled by 20 onto
     * the 0 to 100 VolumeControl range, so level 3 gives 60.
     */
    public final void playSong(String s) {
        if (songPlayer == null) {
            InputStream inputstream = getClass().getResourceAsStream("/sound/" + s);
            try {
                songPlayer = Manager.createPlayer(inputstream, "audio/midi");
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                return;
            } catch (MediaException mediaexception) {
                mediaexception.printStackTrace();
                return;
            }
            playerListener = new PlayerEventListener(this);
            songPlayer.addPlayerListener(playerListener);
            try {
                songPlayer.realize();
                songPlayer.setLoopCount(-1);
                songVolume = (VolumeControl) songPlayer.getControl("VolumeControl");
                songVolume.setLevel(volumeLevel * 20);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Works like playSong, but the effect plays once and gets no listener. The player is only
     * created and realized; resumeEffect starts it.
     */
    public final void playEffect(String s) {
        System.out.println(s);
        if (effectPlayer == null) {
            InputStream inputstream = getClass().getResourceAsStream("/sound/" + s);
            try {
                effectPlayer = Manager.createPlayer(inputstream, "audio/midi");
                effectPlayer.realize();
                effectVolume = (VolumeControl) effectPlayer.getControl("VolumeControl");
                effectVolume.setLevel(volumeLevel * 20);
            } catch (MediaException mediaexception) {
                mediaexception.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as playEffect, for a third, independent player with its own volume control.
     */
    public final void playAmbient(String s) {
        System.out.println(s);
        if (ambientPlayer == null) {
            InputStream inputstream = getClass().getResourceAsStream("/sound/" + s);
            try {
                ambientPlayer = Manager.createPlayer(inputstream, "audio/midi");
                ambientPlayer.realize();
                ambientVolume = (VolumeControl) ambientPlayer.getControl("VolumeControl");
                ambientVolume.setLevel(volumeLevel * 20);
            } catch (MediaException mediaexception) {
                mediaexception.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Reloads resources, then stops the player when sound is disabled or starts it when sound is
     * on. A stopped player stays allocated, so turning sound back on can restart it.
     */
    public final void resumeSong() {
        loadResources();
        try {
            if (!soundEnabled) {
                if (songPlayer != null) {
                    songPlayer.stop();
                }
                return;
            }
            if (songPlayer == null) {
                return;
            }
            songPlayer.start();
        } catch (MediaException mediaexception) {
            mediaexception.printStackTrace();
        }
    }

    /**
     * Same rules as resumeSong, applied to the effect player.
     */
    public final void resumeEffect() {
        loadResources();
        try {
            if (!soundEnabled) {
                if (effectPlayer != null) {
                    effectPlayer.stop();
                }
                return;
            }
            if (effectPlayer == null) {
                return;
            }
            effectPlayer.start();
        } catch (MediaException mediaexception) {
            mediaexception.printStackTrace();
        }
    }

    /**
     * Same rules as resumeSong, applied to the ambient player.
     */
    public final void resumeAmbient() {
        loadResources();
        try {
            if (!soundEnabled) {
                if (ambientPlayer != null) {
                    ambientPlayer.stop();
                }
                return;
            }
            if (ambientPlayer == null) {
                return;
            }
            ambientPlayer.start();
        } catch (MediaException mediaexception) {
            mediaexception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Clearing the field after deallocate is what lets the next playSong build a fresh player.
     */
    public final void stopSong() {
        try {
            if (songPlayer != null) {
                songPlayer.stop();
                songPlayer.deallocate();
                songPlayer = null;
            }
        } catch (MediaException mediaexception) {
            mediaexception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void stopEffect() {
        try {
            if (effectPlayer != null) {
                effectPlayer.stop();
                effectPlayer.deallocate();
                effectPlayer = null;
            }
        } catch (MediaException mediaexception) {
            mediaexception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void stopAmbient() {
        try {
            if (ambientPlayer != null) {
                ambientPlayer.stop();
                ambientPlayer.deallocate();
                ambientPlayer = null;
            }
        } catch (MediaException mediaexception) {
            mediaexception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public abstract void startGame();

    abstract void prepareGame();

    /**
     * Paints game canvas
     */
    public void paint(Graphics g) {
        // Runs on the UI thread. Each case draws one state; cases 1 and 6 draw nothing and only
        // act.
        switch (state) {
        case 1:
            // Continue: clears the pause, resumes a suspended match, rebuilds it from savedState
            // if a save exists, and switches to the running state 12.
            mypaused = false;
            myframecounter = 0;
            stopSong();
            if (mysuspended) {
                resumeGame();
                mysuspended = false;
            }
            if (savedState.size() > 0) {
                System.out.println("contin  " + savedState.size());
                restoreGame();
                startGame();
            }
            state = 12;
            break;

        case 2:
            drawPlayScreen(g);
            break;

        case 3:
            // Help, sound and about all use this same background colour.
            g.setColor(11138546);
            g.fillRect(0, 0, getWidth(), getHeight());
            try {
                // The help image is loaded again on every repaint of this screen.
                Image helpimg = Image.createImage("/helptxt.png");
                g.drawImage(helpimg, 0, 0, 0);
                g.drawImage(backIcon, getWidth() - backIcon.getWidth(), getHeight() - backIcon.getHeight(), 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;

        case 4:
            g.setColor(11138546);
            g.fillRect(0, 0, getWidth(), getHeight());

            try {
                g.drawImage(backIcon, getWidth() - backIcon.getWidth(), getHeight() - backIcon.getHeight(), 0);
                g.setColor(0);
                // langStrings[3] is the fourth menu label, used here as the screen title.
                smallFont.drawString(g, langStrings[3], screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(leftArrow, 0, (getHeight() - leftArrow.getHeight()) / 2, 0);
                g.drawImage(rightArrow, getWidth() - rightArrow.getWidth(), (getHeight() - rightArrow.getHeight()) / 2, 0);
                g.drawImage(volumeOffImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                // Only the part of the filled bar matching the volume level is shown
                g.setClip(getWidth() / 2 - 25, getHeight() / 2 - 15, 10 * volumeLevel, 40);
                // Example: the clip starts 25 px left of centre with width 10 * volumeLevel, so
                // level 5 reveals 50 px of the filled bar and level 2 reveals 20 px.
                g.drawImage(volumeOnImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(backIcon, getWidth() - backIcon.getWidth(), getHeight() - backIcon.getHeight(), 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;

        case 5:
            g.setColor(11138546);
            g.fillRect(0, 0, getWidth(), getHeight());
            try {
                Image aboutimg = Image.createImage("/abttxt.png");
                g.drawImage(aboutimg, 0, 0, 0);
                g.drawImage(backIcon, getWidth() - backIcon.getWidth(), getHeight() - backIcon.getHeight(), 0);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;

        case 6:
            // Reached when Exit is chosen on the menu, since the menu sets state to the selection
            // value 6.
            shutdown();
            break;

        default:
            // Any state with no case, such as 7, draws nothing.
            return;

        case 8:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            try {
                Image logoimg = Image.createImage("/logo.png");
                g.drawImage(logoimg, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;

        case 9:
            try {
                Image bgimage = Image.createImage("/menubg.png");
                g.drawImage(bgimage, 0, 0, 0);
                // Without a game to continue, the first menu item is skipped
                if (!mysuspended && savedState.size() <= 0) {
                    for (int i = 1; i < mymenuItems.length; i++) {
                        // Row i is placed at mymenuTop + mymenuSpacing * i; with the defaults,
                        // CONTINUE sits at y 40 and EXIT at y 240.
                        bigFont.drawString(g, langStrings[i], (getWidth() - getWidth() / 3) - getWidth() / 10, mymenuTop + mymenuSpacing * i,
                                5);
                    }

                } else {
                    // With a game to continue, all six rows are drawn, starting with Continue at
                    // index 0.
                    for (int i = 0; i < mymenuItems.length; i++) {
                        bigFont.drawString(g, langStrings[i], (getWidth() - getWidth() / 3) - getWidth() / 10, mymenuTop + mymenuSpacing * i, 5);
                    }
                }

                // Subclass hook drawn after the labels.
                drawMenuOverlay(g);
            } catch (Exception exception) {
                exception.printStackTrace();
                break;
            }

            break;
        case 10:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            try {
                Image spimage = Image.createImage("/splash.png");
                g.drawImage(spimage, 0, 0, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;

        case 11:

            // Language choice is the only screen drawn with a system font, because the bitmap
            // fonts need strings that are not loaded yet.
            drawLanguageMenu(g);
            break;

        case 12:
            // A suspended game is not redrawn here. The paused overlay needs both mypaused and
            // mysuspended, and the exit dialog is drawn on top whenever exitDialogShown is set.
            if (!mysuspended) {
                drawGame(g);
            }
            if (mypaused && mysuspended) {
                drawPausedScreen(g);
            }
            if (exitDialogShown) {
                drawExitDialog(g);
            }
            break;

        }
    }

    abstract void resumeGame();

    abstract void restoreGame();

    /**
     * Redraws the game, then the prompt langStrings[6]. YES sits bottom right and matches the #
     * key, which calls shutdown in keyPressed; NO sits bottom left and matches *, which goes to
     * the paused screen.
     */
    private void drawExitDialog(Graphics g) {
        try {
            drawGame(g);
            smallFont.drawString(g, langStrings[6] + "!", getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            smallFont.drawString(g, "YES", getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            smallFont.drawString(g, "NO", 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    abstract void drawMenuOverlay(Graphics g);

    abstract void loadResources();

    abstract void saveState();

    abstract void drawGame(Graphics g);

    abstract void drawPlayScreen(Graphics g);

    /**
     * Shows the game under langStrings[7] with the play icon bottom left, where the * key resumes.
     * The run loop may call this on every pass while paused, and it reloads the icon each time.
     */
    private void drawPausedScreen(Graphics g) {
        try {
            System.out.println("Game paused");
            drawGame(g);
            smallFont.drawString(g, langStrings[7], getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(Image.createImage("/play.png"), 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        } catch (Exception exception) {
        }
    }

    /**
     * Stops and frees all three players, saves, and clears mystartapp so the run loop ends after
     * its current pass. If saveState throws, mystartapp stays true, but exitGame still runs.
     */
    public final void shutdown() {
        stopSong();
        stopEffect();
        stopAmbient();
        try {
            saveState();
            mystartapp = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        exitGame();
    }

    abstract void exitGame();

    abstract void onSuspend();

    /**
     * Called when the canvas leaves the screen. During play (state 12 or 2) it marks the game
     * suspended, arms the exit dialog, and calls onSuspend and saveState, so the YES/NO prompt is
     * waiting on return. In every state it then resets the frame counter and frees any live
     * players.
     */
    public void hideNotify() {
        try {
            if (state == 12 || state == 2) {
                if (mypaused) {
                    mypaused = false;
                }
                mysuspended = true;

                exitDialogShown = true;
                onSuspend();
                saveState();
            }
            myframecounter = 0;
            if (songPlayer != null) {
                stopSong();
                songPlayer = null;
            }
            if (effectPlayer != null) {
                stopEffect();
                effectPlayer = null;
            }
            if (ambientPlayer != null) {

                stopAmbient();
                ambientPlayer = null;
            }
        }

        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void keyPressed(int keyCode) {
        // Works in two stages. First come the language menu and the pause and exit keys; then a
        // switch on state, which may already have been changed by the first stage.
        int gameAction = getGameAction(keyCode);

        try {
            if (state == 11) {
                if (gameAction == DOWN) {
                    System.out.println("count:::" + langIndex);
                    // Wraps downwards. Example: with langCount 3, langIndex 2 is greater than 1,
                    // so it returns to 0.
                    if (langIndex > langCount - 2) {
                        langIndex = 0;
                    } else {
                        langIndex++;
                    }
                }
                if (gameAction == UP) {
                    langIndex--;
                    if (langIndex < 0) {
                        langIndex = langCount - 1;
                    }
                }
                if (gameAction == FIRE) {
                    // Loads the chosen file and moves to the logo, which the run loop then times
                    // through to the splash and the menu.
                    loadStrings(langFiles[langAvailable[langIndex]]);
                    state = 8;
                }
            }

            // While the exit dialog is armed, * drops to the paused screen and # quits. The * path
            // needs mysuspended, which hideNotify sets together with exitDialogShown.
            if (exitDialogShown) {
                if ((state == 12) && ((keyCode == KEY_STAR) && mysuspended)) {
                    exitDialogShown = false;
                    mypaused = true;
                    mysuspended = true;
                    stopSong();
                    stopEffect();
                    stopAmbient();
                    saveState();
                    myframecounter = 0;
                    repaint();
                } else {
                    // # answers YES: it saves and exits through shutdown.
                    if ((keyCode == KEY_POUND) && (state == 12)) {
                        shutdown();

                        repaint();

                    }
                }
            } else {

                // * during active play pauses, unless noPauseWhenTouchScreen is set. Both flags
                // are set together so that paint and run show the paused screen; sound is stopped
                // and the state saved.
                if (!mysuspended && !mypaused && state == 12 && (keyCode == KEY_STAR) && !noPauseWhenTouchScreen) {
                    mypaused = true;
                    mysuspended = true;
                    stopSong();
                    stopEffect();
                    stopAmbient();
                    saveState();
                    myframecounter = 0;
                    repaint();

                } else if (mypaused && (keyCode == KEY_STAR) && state == 12) {

                    // * while paused resumes through the subclass hook and clears both flags.
                    resumeGame();
                    mypaused = false;
                    mysuspended = false;
                    repaint();
                } else

                if ((keyCode == KEY_POUND) && (state == 12)) {

                    // # during play, with no dialog, suspends and saves, stops all sound, and
                    // returns to the menu. Because mysuspended is now true, the menu offers
                    // Continue.
                    try

                    {
                        if (state == 12) {
                            mysuspended = true;
                            saveState();
                            onSuspend();
                            stopEffect();
                            stopAmbient();
                            stopSong();
                            myframecounter = 0;

                        }

                        state = 9;
                        repaint();
                    } catch (Exception exception1) {
                    }
                }

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Dispatches on state as the first stage left it.
        switch (state) {
        default:
            break;

        case 2:
            // FIRE on the play screen starts a fresh match. The score counters are zeroed before
            // startGame, and the pending values after it.
            if (gameAction == FIRE) {
                state = 12;
                mycounter = 0;
                stopSong();
                if (mysuspended) {
                    mysuspended = false;
                }
                runs = 0;
                balls = 0;
                wickets = 0;
                ticksElapsed = 0;
                startGame();
                pendingRuns = 0;
                pendingExtras = 0;
                // Example with the defaults: 5 * 7 = 35, plus 0 to 4 from the absolute remainder,
                // plus 5 per match already played. Match 0 gives 35 to 39, and match 2 gives 45 to
                // 49.
                target = oversPerInnings * runIncLimit + Math.abs(rand.nextInt() % 5) + matchNumber * 5;

            }
            break;

        case 3:
            // FIRE, 5 or # returns to the menu.
            if (gameAction == FIRE || keyCode == KEY_NUM5 || keyCode == KEY_POUND) {
                state = 9;
                repaint();
            }
            if (gameAction == UP && 0 * textScrollLimit > 0)
            {

                textScrollLimit--;

                return;
            }
            if (gameAction == DOWN && 0 * textScrollLimit < 0)
            {

                textScrollLimit++;

                return;
            }
            break;

        case 4:
            if (gameAction == FIRE || keyCode == KEY_POUND) {
                state = 9;
                repaint();
            }

            // LEFT lowers the level by one, down to 0, and updates every live player. Reaching 0
            // turns sound off, so the resume methods will stop players. Example: level 3 becomes
            // 2, and players are set to 40.
            if (gameAction == LEFT) {
                if (volumeLevel > 0) {
                    volumeLevel--;
                    if (songPlayer != null) {
                        songVolume.setLevel(volumeLevel * 20);
                    }

                    if (effectPlayer != null) {
                        effectVolume.setLevel(volumeLevel * 20);
                    }

                    if (ambientPlayer != null) {
                        ambientVolume.setLevel(volumeLevel * 20);
                    }
                }

                if (volumeLevel == 0) {
                    soundEnabled = false;
                }

                state = 4;
                repaint();
                return;
            }
            // RIGHT turns sound back on and raises the level, up to a maximum of 5.
            if (gameAction == RIGHT) {
                if (volumeLevel < 5) {
                    soundEnabled = true;

                    volumeLevel++;
                    if (songPlayer != null) {
                        songVolume.setLevel(volumeLevel * 20);
                    }

                    if (effectPlayer != null) {
                        effectVolume.setLevel(volumeLevel * 20);
                    }

                    if (ambientPlayer != null) {
                        ambientVolume.setLevel(volumeLevel * 20);
                    }
                }
                state = 4;
                repaint();
                return;
            }
            break;

        case 5:
            if (gameAction == FIRE || keyCode == KEY_NUM5 || keyCode == KEY_POUND) {
                state = 9;
                repaint();
            }
            if (gameAction == UP && 0 * textScrollLimit > 0)
            {

                textScrollLimit--;

                return;
            }
            if (gameAction == DOWN && 0 * textScrollLimit < 0)
            {

                textScrollLimit++;

                return;
            }
            break;

        case 9:
            // Selection runs over 2 to 6 without a game to continue and 1 to 6 with one. DOWN from
            // 6 wraps to 2 or 1 respectively.
            if (gameAction == DOWN || keyCode == KEY_NUM8) {
                if (!mysuspended && savedState.size() <= 0) {
                    if (mymenuSelection > mymenuItems.length - 1) {
                        mymenuSelection = 2;
                    } else {
                        mymenuSelection++;
                    }
                } else {
                    if (mymenuSelection > mymenuItems.length - 1) {
                        mymenuSelection = 1;
                    } else {
                        mymenuSelection++;
                    }
                }
            }
            // UP below the first allowed entry wraps to 6. Example: at 2 with no game, UP gives 1,
            // which is below 2, so it becomes 6.
            if (gameAction == UP || keyCode == KEY_NUM2) {
                mymenuSelection--;
                if (!mysuspended && savedState.size() <= 0) {
                    if (mymenuSelection < 2) {
                        mymenuSelection = mymenuItems.length;
                    }
                } else {
                    if (mymenuSelection <= 0) {
                        mymenuSelection = mymenuItems.length;
                    }
                }
            }
            if (gameAction == FIRE || keyCode == KEY_NUM5) {
                // The selection value becomes the state: 1 Continue, 2 play screen, 3 help, 4
                // sound, 5 about, 6 exit.
                state = mymenuSelection;
                if (state == 2) {
                    // Picks a value from 0 to 4, since the remainder lies between -4 and 4 before
                    // Math.abs.
                    teamIndex = Math.abs(rand.nextInt() % 5);
                    prepareGame();
                    // A new game discards any saved state and asks Storage to delete the
                    // "CricketFun" store, so Continue disappears from the menu.
                    if (savedState != null && savedState.size() > 0) {
                        savedState.removeAllElements();
                        Storage.deleteStore("CricketFun");
                        System.out.println("REmoved all elements");

                    }
                    matchNumber = 0;
                    overs = 0;
                }

            }
            repaint();
            return;

        case 12:
            // In-game keys reach the subclass only while the game is not suspended.
            if (!mysuspended) {

                handleKey(keyCode);
                return;

            }
            break;
        }
    }

    abstract void handleKey(int keyCode);

    /**
     * Holds the game thread for the logo and splash timings.
     */
    private static void sleepOneSecond() {
        try {

            Thread.sleep(1000L);

        } catch (InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
    }

    /**
     * Chooses the first screen, then loops until shutdown clears mystartapp. The logo and splash
     * are each held for one second before the menu. In state 12 it draws straight into the
     * off-screen buffer and flushes it, rather than going through repaint.
     */
    public void run() {
        if (langCount == 1) {
            state = 8;
        } else {
            state = 11;
        }

        while (mystartapp) {
            if (!mysuspended) {
                if (state == 11) {
                    repaint();
                }

                if (state == 8) {
                    sleepOneSecond();
                    state = 10;
                    repaint();
                }

                if (state == 10) {
                    sleepOneSecond();
                    state = 9;
                    repaint();
                }

                if (state == 2) {
                    repaint();
                }

                if (state == 12) {
                    // mycounter above 0 means at least one tick since the last frame. Resetting it
                    // to 0 folds several ticks into one update; for example, 3 ticks produce one
                    // updateGame call.
                    if (!mysuspended && mycounter > 0) {
                        updateGame();

                        mycounter = 0;
                        drawGame(bufferGraphics);
                        flushGraphics();
                    } else if (mypaused && mysuspended) {
                        drawPausedScreen(bufferGraphics);
                        flushGraphics();
                    }
                    // The dialog is drawn after the game frame, so it stays on top.
                    if (exitDialogShown) {
                        drawExitDialog(bufferGraphics);
                        flushGraphics();
                    }
                }
            }
        }
    }

    abstract void updateGame();

    /**
     * Releases reach the subclass only during an active, unsuspended match.
     */
    protected void keyReleased(int keyCode) {
        if (state == 12 && !mysuspended) {
            handleKeyReleased(keyCode);
        }
    }

    abstract void handleKeyReleased(int keyCode);

    /**
     * Same guard as keyReleased, for auto-repeated keys.
     */
    protected void keyRepeated(int keyCode) {
        if (state == 12 && !mysuspended) {
            handleKeyRepeated(keyCode);
        }
    }

    abstract void handleKeyRepeated(int keyCode);

    /**
     * Graphics of the GameCanvas off-screen buffer, taken once. The run loop draws into it, and
     * flushGraphics copies it to the screen.
     */
    Graphics bufferGraphics = getGraphics();

    BitmapFont bigFont;

    BitmapFont smallFont;

    Image leftArrow;
    Image rightArrow;
    Image backIcon;
    Image gameImage;

    /**
     * Volatile because the game thread in run() and the UI thread in keyPressed and paint both
     * read and write it.
     */
    public volatile int state;

    private Player songPlayer = null;

    private Player effectPlayer = null;

    private Player ambientPlayer = null;

    Storage storage;

    Vector savedState;

    Timer timer;
    TimerTask timerTask;

    /**
     * This class only reads its length (6); the labels on screen come from langStrings[0..5].
     */
    private String mymenuItems[] = { "CONTINUE", "NEWGAME", "HELP", "SOUND", "ABOUT", "EXIT" };

    Image cursorImage;

    private Image volumeOffImage;

    private Image volumeOnImage;

    int width = getWidth();

    int mymenuSelection;
    /**
     * Menu row i is drawn at mymenuTop + mymenuSpacing * i.
     */
    int mymenuTop = 40;
    int mymenuSpacing = 40;

    /**
     * mycounter counts ticks since the last frame. ticksElapsed counts ticks for the whole match
     * and is reset when a match starts.
     */
    int mycounter;
    int ticksElapsed;

    /**
     * Ranges from 0 to 5 and is multiplied by 20 for VolumeControl.
     */
    private int volumeLevel = 5;

    int target;
    int runs;
    int wickets;
    int balls;
    int myframecounter;
    int overs;

    /**
     * Five rows of five team names each, matching teamCount.
     */
    String teamOrder[][] = { { "BANGALORE_BULLS", "CHENNAI_CHALLENGERS", "HYDERABAD_CHARGERS", "DELHI_HEROES", "KOLKATA_RIDERS" },
            { "CHENNAI_CHALLENGERS", "DELHI_HEROES", "BANGALORE_BULLS", "KOLKATA_RIDERS", "HYDERABAD_CHARGERS" },
            { "DELHI_HEROES", "KOLKATA_RIDERS", "CHENNAI_CHALLENGERS", "HYDERABAD_CHARGERS", "BANGALORE_BULLS" },
            { "KOLKATA_RIDERS", "HYDERABAD_CHARGERS", "BANGALORE_BULLS", "CHENNAI_CHALLENGERS", "DELHI_HEROES" },
            { "HYDERABAD_CHARGERS", "KOLKATA_RIDERS", "BANGALORE_BULLS", "DELHI_HEROES", "CHENNAI_CHALLENGERS" } };

    int matchNumber;

    /**
     * Stays -1 until a new game picks a value from 0 to 4.
     */
    int teamIndex = -1;
    int teamCount = 5;
    /**
     * Together with runIncLimit, sets the base of the target: 5 * 7 = 35.
     */
    int oversPerInnings = 5;

    int pendingRuns = 0;
    int pendingExtras = 0;

    int runIncLimit = 7;

    private boolean soundEnabled = true;

    boolean mypaused;
    /**
     * Volatile because the run loop and TickTask read it outside the UI thread.
     */
    volatile boolean mysuspended;
    boolean exitDialogShown;
    boolean noPauseWhenTouchScreen;
    boolean touched;
    boolean confirmed;
    boolean hideS;

    /**
     * Cleared only by shutdown, which ends the run loop.
     */
    private boolean mystartapp = true;

    private VolumeControl songVolume;
    private VolumeControl effectVolume;
    private VolumeControl ambientVolume;

    Random rand;

    /**
     * Cursor row on the language menu, kept within 0 to langCount - 1 by keyPressed.
     */
    private int langIndex;

    private int textScrollLimit;
}
