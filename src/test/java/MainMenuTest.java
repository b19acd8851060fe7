import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Main menu entries driven by keys into the real GameCanvas; one game shared by the tests of this class. */
public class MainMenuTest extends GameHarness {

    /**
     * Static because JUnit makes a new object per test; one emulator and game serve every test of
     * the class.
     */
    private static boolean started;

    @Before
    public void toMainMenu() throws Exception {
        if (!started) {
            started = true;
            startToMenu();
        }
        // Each test starts at the main menu and must leave the game there for the next one.
        waitMenu(1);
    }

    /** Starts the game, answers the sound question with yes and waits for the main menu. */
    static void startToMenu() throws Exception {
        toMainMenu("target/julta-1.0.0.jad", SOFT1);
        waitMenu(1);
    }

    static void waitMenu(final int menuState) throws InterruptedException {
        waitFor(new Condition() { public boolean holds() { return GameMenu.menuState == menuState; } }, 20000);
    }

    /** Moves the main menu cursor to an entry and selects it. */
    static void select(int entry) throws InterruptedException {
        // Moves one press at a time, so entry must be one the menu has.
        while (GameMenu.mainSelection > entry) {
            press(UP);
        }
        while (GameMenu.mainSelection < entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Paints the current screen once more off screen, so that a failing draw fails the test. */
    static void painted() {
        // Painting into an off-screen image runs the draw code on the test thread, where an
        // exception fails the test.
        GameCanvas.instance.paint(Image.createImage(176, 208).getGraphics());
    }

    static Object player(String name) throws Exception {
        // Reads a private field of the current player through reflection, so SoundPlayer.player
        // must be a SoundPlayer2.
        Field field = SoundPlayer2.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(SoundPlayer.player);
    }

    @Test
    public void myRecordsAndChallengeCounts() throws Exception {
        GameMenu.registered = 0;
        select(4);
        // An unregistered player gets menu state 41 instead of the records.
        assertEquals("unregistered players are sent to registration", 41, GameMenu.menuState);
        press(SOFT2);
        waitMenu(1);
        GameMenu.registered = 1; // as a registered player's save has it (registering needs the server: OnlineTest)
        GameMenu.gameScores[0] = 10;
        GameMenu.gameScores[2] = 20;
        select(4);
        assertEquals(20, GameMenu.menuState); // MY RECORDS, scores and Total Combined Score
        painted();
        press(SOFT2);
        waitMenu(1);
        GameMenu.challengesWon = 4;
        select(1);
        assertEquals(3, GameMenu.menuState); // Challenge Points / Won / Lost
        painted();
        press(SOFT2);
        waitMenu(1);
    }

    @Test
    public void challengeWithoutScoreSaysNoRecordedScores() throws Exception {
        GameMenu.registered = 1;
        GameMenu.gameScores[0] = 0;
        select(1);
        press(SOFT1); // subSelection 0: send a challenge
        assertEquals(10, GameMenu.menuState);
        press(FIRE); // game 0
        assertEquals(11, GameMenu.menuState);
        press('2');
        press('3'); // another key: the note is "AD"
        press(SOFT1);
        assertEquals(12, GameMenu.menuState);
        press(FIRE);
        assertEquals(13, GameMenu.menuState);
        // Four notes, alternating keys 2 and 3.
        for (int i = 0; i < 4; i++) {
            press(i % 2 == 0 ? '2' : '3');
        }
        press(SOFT1);
        assertTrue(GameMenu.dialogShown);
        // With gameScores[0] at 0, the answer leads to the no-record message instead of sending.
        press('1');
        assertTrue(GameMenu.awaitingNoRecord); // draws "No recorded scores"
        painted();
        press(FIRE);
        assertFalse(GameMenu.awaitingNoRecord);
        assertEquals(3, GameMenu.menuState);
        press(SOFT2);
        waitMenu(1);
    }

    @Test
    public void helpPagesAndAbout() throws Exception {
        select(2);
        assertEquals(4, GameMenu.menuState);
        assertEquals(13, GameMenu.helpPageCount); // menu_help_1..13, one page each: "1/13"
        assertEquals(0, GameMenu.helpPage);
        press(RIGHT);
        assertEquals(1, GameMenu.helpPage);
        press(LEFT);
        press(LEFT);
        assertEquals("pages wrap round", 12, GameMenu.helpPage);
        painted();
        press(SOFT2);
        waitMenu(1);
        select(5);
        assertEquals(7, GameMenu.menuState);
        boolean version = false;
        for (int i = 0; i < GameMain.textLines.length; i++) {
            // Every line is checked, so the version may sit anywhere in the About text.
            version |= "v1.0.0".equals(GameMain.textLines[i]);
        }
        assertTrue("MIDlet-Version line", version);
        painted();
        press(SOFT2);
        waitMenu(1);
    }

    @Test
    public void wrappedTextKeepsAWordThatOverflowsAtItsSpaceAndATrailingSpace() throws Exception {
        // letters are 6 pixels wide: five fit in 30, and "cdefgh" overflows just before its space
        assertArrayEquals(new String[] {"ab", "cdefgh", "ab"}, DialogUi.wrapText("ab cdefgh ab", 30));
        // Only checks that drawing a trailing overflowing space does not throw.
        TextRenderer.drawWrappedText("ab cd ", 0, 0, 30, 20, 0, 0xffffff); // only the last space overflows
    }

    @Test
    public void optionsSetVolumeAndSpeedAndKeepThem() throws Exception {
        GameMenu.registered = 0;
        GameMenu.volumeLevel = 3;
        GameMenu.sfxLevel = 3;
        select(3);
        assertEquals(5, GameMenu.menuState);
        press(LEFT);
        assertEquals(2, GameMenu.volumeLevel);
        // Volume level 2 gives the player volume 40.
        assertEquals("player volume", 40, player("volume"));
        // the menu sound was handed to the player (this machine has no audio line, so it stays pending)
        assertEquals(8, player("pendingId"));
        press(DOWN);
        press(RIGHT);
        assertEquals(1, GameMenu.sfxLevel);
        press(DOWN);
        // The second DOWN stays on entry 1, since only two options show.
        assertEquals("two options when not registered", 1, GameMenu.optionSelection);
        painted();
        press(SOFT2); // leaving saves
        waitMenu(1);
        // Overwritten so that loadGame must bring back the saved 2 and 1.
        GameMenu.volumeLevel = 5;
        GameMenu.sfxLevel = 3;
        SaveManager.loadGame();
        assertEquals(2, GameMenu.volumeLevel);
        assertEquals(1, GameMenu.sfxLevel);
        // Puts the volume back to 5 for the later tests that share this game.
        for (int i = 0; i < 3; i++) {
            press(RIGHT); // volume 2 -> 5
        }
    }

    @Test
    public void resetGameDataThenUserData() throws Exception {
        GameMenu.registered = 1;
        GameMenu.gameScores[1] = 77;
        GameMenu.coins = 9;
        GameMenu.challengesWon = 3;
        select(3);
        // With a registered player, four steps down reach the reset entry.
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(50, GameMenu.optionState);
        press(FIRE);
        assertEquals(51, GameMenu.optionState);
        press(SOFT1);
        assertEquals(52, GameMenu.optionState); // "All game data has been reset."
        painted();
        assertEquals(0, GameMenu.gameScores[1]);
        assertEquals(0, GameMenu.coins);
        assertEquals("challenge data kept", 3, GameMenu.challengesWon);
        press(SOFT2);
        assertEquals(0, GameMenu.optionState);
        press(FIRE);
        // Once more into the reset entry, then one step down to user data.
        press(DOWN);
        press(FIRE);
        assertEquals(55, GameMenu.optionState);
        press(SOFT1);
        assertEquals(56, GameMenu.optionState); // "User data has been reset."
        painted();
        assertEquals(0, GameMenu.challengesWon);
        assertEquals(0, GameMenu.registered);
        // A value that only a saved reset can turn back into 0.
        GameMenu.challengesWon = 8;
        SaveManager.loadGame();
        assertEquals("the reset was saved", 0, GameMenu.challengesWon);
        // The first SOFT2 leaves the reset screens, the second leaves Options.
        press(SOFT2);
        press(SOFT2);
        waitMenu(1);
    }

    @Test
    public void quitAnsweredNoGoesBackToTheMenu() throws Exception {
        select(7);
        assertTrue(ConfirmDialog.visible);
        assertEquals(0, ConfirmDialog.dialogType); // "Do you really want|to exit?"
        painted();
        press(SOFT2);
        assertFalse(ConfirmDialog.visible);
        // Entry 7 is the last, so UP must give 6 if the menu reacts again.
        press(UP);
        assertEquals("the menu takes keys again", 6, GameMenu.mainSelection);
        assertEquals(3, GameCanvas.state);
        assertTrue(GameCanvas.running);
    }

    @Test
    public void pauseAndResume() throws Exception {
        GameCanvas.instance.hideNotify();
        int frames = GameCanvas.frameCount;
        Thread.sleep(600);
        // hideNotify stops the frame loop, so no frame is counted in 600 ms.
        assertEquals("paused", frames, GameCanvas.frameCount);
        GameCanvas.instance.showNotify();
        Thread.sleep(600);
        // More than one new frame shows the loop is running, not one late frame.
        assertTrue("running again", GameCanvas.frameCount > frames + 1);
        press(DOWN);
        press(UP);
        assertEquals(1, GameMenu.menuState);
    }
}
