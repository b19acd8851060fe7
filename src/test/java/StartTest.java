/*
 * Drives a game start through the harness: SOFT2 answers a prompt, the resulting volume is checked
 * before and after reloading the save, then FIRE proceeds once options show.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameHarness {

    @Test
    public void startsThroughTrialAndSoundQuestionToTheMainMenu() throws Exception {
        startGame();
        waitForState(9);
        press(SOFT2);
        waitForState(2);
        assertEquals(0, GameMenu.volumeLevel);
        // the answer is saved in RMS: loading the save brings it back
        GameMenu.volumeLevel = 3;
        SaveManager.loadGame();
        assertEquals(0, GameMenu.volumeLevel);
        waitFor(new Condition() { public boolean holds() { return GameMenu.showOptions; } }, 20000);
        press(FIRE);
        waitForState(3);
    }
}
