import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rule behind Earth Invasion: each game played to a score over 555 is cleared, one per visit to the lab. */
public class MiniGameUnlockTest extends MiniGameSupport {

    private static final String[] DIALOGS = {
        "Wow, a score", "Another great", "Amazing,", "Incredible!" };

    @Test
    public void scoresOver555ClearTheGamesOneVisitAtATimeAndOpenEarthInvasion() throws Exception {
        toMainMenu("target/julta-1.0.0.jad", SOFT2);
        // the four games played once, each best score over 555 (555 itself is not enough)
        int[] games = {0, 1, 2, 4};
        for (int g : games) {
            GameMenu.gameLevels[g] = 1;
            GameMenu.gameScores[g] = 556;
        }
        // Game 4 stays at exactly 555, so it is not cleared until visit 3 raises it to 556.
        GameMenu.gameScores[4] = 555;
        for (int visit = 0; visit < 4; visit++) {
            if (visit == 3) {
                GameMenu.gameScores[4] = 556;
            }
            // Each visit enters the lab once and clears one game, in the order of games. The
            // greeting starts with DIALOGS[visit].
            while (GameCanvas.state != 4) {
                press(FIRE);
                Thread.sleep(200);
            }
            waitFor(new Condition() { public boolean holds() { return GameFlow.dialogOpen; } }, 5000);
            assertTrue(GameMain.textLines[0].startsWith(DIALOGS[visit]));
            assertEquals(2, GameMenu.gameLevels[games[visit]]);
            // Game 4's level reaches 2 only on the last visit.
            assertEquals(visit == 3 ? 2 : 1, GameMenu.gameLevels[4]);
            skipDialog();
            // LEFT from the lab's starting selection lands on selection 5, the Earth Invasion
            // entry.
            press(LEFT);
            assertEquals(5, GameFlow.selection);
            press(FIRE);
            waitFor(new Condition() { public boolean holds() { return GameFlow.dialogOpen; } }, 5000);
            if (visit < 3) {
                assertEquals("Not yet!", GameMain.textLines[0]);
                skipDialog();
                // On the first three visits, SOFT2 leaves the lab for state 3, so the next loop
                // can enter it again.
                press(SOFT2);
                waitForState(3);
            }
        }
        assertEquals("Welcome to Earth Invasion!", GameMain.textLines[0]);
        // the cleared levels are kept in RMS
        GameMenu.gameLevels[4] = 0;
        SaveManager.loadGame();
        assertEquals(2, GameMenu.gameLevels[4]);
    }
}
