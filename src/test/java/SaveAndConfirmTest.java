/*
 * Checks a save round-trip through RMS and the return codes of the confirm dialog's key handler.
 * fill writes values derived from one number into the fields the test reads back, so saving after
 * fill(5) and loading after fill(0) must restore the fives. The dialog test reads onInput's
 * results: 0 hands the key on, 1 keeps it, and 2 reports that yes was taken.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the menu jobs rest on: the RMS save record and the yes/no confirm dialog. */
public class SaveAndConfirmTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startGame(); // RMS needs the running MIDlet
        // Both tests start only after the canvas state reaches 9.
        waitForState(9);
    }

    /**
     * Each field gets its own offset or multiplier of v, so a value loaded into a neighbouring
     * field fails the check; v = 0 gives zeros and empty strings for the load to overwrite.
     */
    private static void fill(int v) {
        GameMenu.gameScores[4] = v * 1000;
        GameMenu.itemStates[40] = (byte) v;
        GameMenu.itemCounts[40] = (byte) (v + 1);
        GameMenu.coins = v * 7;
        GameMenu.gameLevels[5] = (byte) (v + 2);
        GameMenu.recordCount = (byte) (v + 3);
        GameMenu.extraRecord = (byte) (v + 4);
        // The modulo fields stay in range for any v: volume 0..5, sfx 1..3, and the two flags
        // below 0..1.
        GameMenu.volumeLevel = (byte) (v % 6);
        GameMenu.sfxLevel = (byte) (v % 3 + 1);
        GameMenu.smsEnabled = (byte) (v % 2);
        GameMenu.receivedCount = (byte) (v + 5);
        GameMenu.challengeIds[19] = v * 11;
        GameMenu.senderNames[19] = v == 0 ? "" : "snd" + v;
        GameMenu.gameTypes[19] = (byte) (v + 6);
        GameMenu.challengeScores[19] = v * 13;
        GameMenu.challengeTexts[19] = v == 0 ? "" : "note " + v;
        GameMenu.droppedIds[19] = v * 17;
        GameMenu.beatenIds[19] = v * 19;
        GameMenu.droppedCount = v + 7;
        GameMenu.beatenCount = v + 8;
        GameMenu.noteCount = v + 9;
        GameMenu.noteSenders[9] = v == 0 ? "" : "from" + v;
        GameMenu.noteGameTypes[9] = (byte) (v + 10);
        GameMenu.noteDays[9] = v * 23;
        GameMenu.noteScores[9] = v * 29;
        GameMenu.noteKinds[9] = (byte) (v + 11);
        GameMenu.challengePoints = v * 31;
        GameMenu.challengesWon = v * 37;
        GameMenu.lostChallenges = v * 41;
        GameMenu.newItemFlags[8] = (byte) (v + 12);
        GameMenu.resetFlag = (byte) (v + 13);
        GameMenu.introShown = (byte) (v % 2);
        GameMenu.registered = (byte) (v % 2);
        GameMenu.ackFlag = (byte) (v + 14);
        GameCanvas.userId = v == 0 ? "" : "user" + v;
        GameCanvas.phoneNumber = v == 0 ? "" : "0100" + v;
    }

    @Test
    public void saveAndLoadKeepEveryField() {
        // Saving the fives and then overwriting memory with zeros means only the load can bring
        // the fives back.
        fill(5);
        SaveManager.saveGame();
        fill(0);
        SaveManager.loadGame();
        int[] ints = {GameMenu.gameScores[4], GameMenu.coins, GameMenu.challengeIds[19], GameMenu.challengeScores[19],
                GameMenu.droppedIds[19], GameMenu.beatenIds[19], GameMenu.droppedCount, GameMenu.beatenCount, GameMenu.noteCount,
                GameMenu.noteDays[9], GameMenu.noteScores[9], GameMenu.challengePoints, GameMenu.challengesWon,
                GameMenu.lostChallenges};
        // Each value is fill's formula at v = 5, in the order of ints: 5*1000 = 5000, 5*7 = 35,
        // 5*11 = 55, 5*13 = 65, then 5+7 = 12 for droppedCount and 5*41 = 205 for lostChallenges.
        int[] expectedInts = {5000, 35, 55, 65, 85, 95, 12, 13, 14, 115, 145, 155, 185, 205};
        for (int i = 0; i < ints.length; i++) {
            assertEquals("int " + i, expectedInts[i], ints[i]);
        }
        byte[] bytes = {GameMenu.itemStates[40], GameMenu.itemCounts[40], GameMenu.gameLevels[5], GameMenu.recordCount,
                GameMenu.extraRecord, GameMenu.volumeLevel, GameMenu.sfxLevel, GameMenu.smsEnabled, GameMenu.receivedCount,
                GameMenu.gameTypes[19], GameMenu.noteGameTypes[9], GameMenu.noteKinds[9], GameMenu.newItemFlags[8],
                GameMenu.resetFlag, GameMenu.introShown, GameMenu.registered, GameMenu.ackFlag};
        // The same at v = 5 for bytes: 5, 5+1, 5+2, 5+3, 5+4, then 5%6 = 5, 5%3+1 = 3, 5%2 = 1,
        // and on to 5+14 = 19 for ackFlag.
        byte[] expectedBytes = {5, 6, 7, 8, 9, 5, 3, 1, 10, 11, 15, 16, 17, 18, 1, 1, 19};
        for (int i = 0; i < bytes.length; i++) {
            assertEquals("byte " + i, expectedBytes[i], bytes[i]);
        }
        assertEquals("snd5", GameMenu.senderNames[19]);
        assertEquals("note 5", GameMenu.challengeTexts[19]);
        assertEquals("from5", GameMenu.noteSenders[9]);
        assertEquals("user5", GameCanvas.userId);
        assertEquals("01005", GameCanvas.phoneNumber);
    }

    @Test
    public void confirmDialogYesAndNo() {
        // The dialog starts hidden here, so onInput returns 0 before any prompt is shown.
        assertEquals("hidden: keys go on to the screen", 0, ConfirmDialog.onInput(FIRE));
        ConfirmDialog.showQuitPrompt();
        assertEquals("other keys are swallowed", 1, ConfirmDialog.onInput(FIRE));
        assertTrue(ConfirmDialog.visible);
        // SOFT2 answers no: the dialog hides, yet the key still counts as handled.
        assertEquals("no", 1, ConfirmDialog.onInput(SOFT2));
        assertFalse(ConfirmDialog.visible);
        int[] types = {0, 1, 2, 3};
        boolean[] closesOnYes = {false, true, false, true}; // quit and browser leave the game with the dialog up
        for (int i = 0; i < types.length; i++) {
            if (types[i] == 0) {
                ConfirmDialog.showQuitPrompt();
            } else if (types[i] == 1) {
                ConfirmDialog.showLabExitPrompt();
            } else if (types[i] == 2) {
                ConfirmDialog.showBrowserPrompt();
            } else {
                ConfirmDialog.showMenuPrompt();
            }
            assertEquals(types[i], ConfirmDialog.dialogType);
            // Every type reports 2 for SOFT1, whether or not it hides the dialog.
            assertEquals("yes", 2, ConfirmDialog.onInput(SOFT1));
            assertEquals(!closesOnYes[i], ConfirmDialog.visible);
        }
        // The quit and browser types leave the dialog visible; hiding it keeps the shared static
        // state from swallowing keys afterwards.
        ConfirmDialog.visible = false;
    }
}
