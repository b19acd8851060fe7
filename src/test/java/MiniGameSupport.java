import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Brings a fresh game from the start to a chosen mini-game in the lab, the way a player does. */
public abstract class MiniGameSupport extends GameHarness {

    /** Start, answer the sound question, leave the title, choose "Play Game": the lab. */
    protected static void toLab(String jad) throws Exception {
        toMainMenu(jad, SOFT2);
        // The sleep lets the game loop act on each FIRE before the state is checked again. FIRE is
        // pressed until the canvas reaches state 4, the lab.
        while (GameCanvas.state != 4) {
            press(FIRE);
            Thread.sleep(250);
        }
        // The lab's opening dialog is open at stage 1 before it can be skipped.
        waitFor(new Condition() { public boolean holds() { return GameFlow.dialogOpen && GameFlow.stage == 1; } }, 20000);
        skipDialog();
    }

    /** The right soft key skips the doctor's dialog. */
    protected static void skipDialog() throws Exception {
        while (GameFlow.dialogOpen) {
            // Before each SOFT2, the canvas must have been idle for more than one frame. The loop
            // repeats while further dialog pages stay open.
            waitFor(new Condition() { public boolean holds() { return GameCanvas.idleFrames > 1; } }, 5000);
            press(SOFT2);
        }
    }

    /** In the lab: move to the game, read its first-play tutorial, and start it from the tip screen. */
    protected static void playGame(int selection, String tutorialLine) throws Exception {
        playGame(selection, tutorialLine, true);
    }

    protected static void playGame(int selection, String tutorialLine, boolean untilPlaying) throws Exception {
        while (GameFlow.selection != selection) {
            press(RIGHT);
        }
        press(FIRE);
        // The wait ends on either the tutorial dialog or the tip screen (screen 3). Either way,
        // the first text line must then match the expected tutorial line.
        waitFor(new Condition() { public boolean holds() { return GameFlow.dialogOpen || GameFlow.screen == 3; } }, 5000);
        assertEquals(tutorialLine, GameMain.textLines[0]);
        skipDialog();
        // FIRE starts the game only after the tip screen has shown for more than two frames and
        // loading is over.
        waitFor(new Condition() { public boolean holds() { return GameFlow.screen == 3 && GameFlow.frames > 2 && !GameMain.showLoading; } }, 20000);
        press(FIRE);
        waitForState(5);
        // With untilPlaying false, the call returns once the intro has ended, without waiting for
        // game state 2.
        if (untilPlaying) {
            waitForGameState(2);
        } else {
            waitFor(new Condition() { public boolean holds() { return !GameScene.introPlaying && GameCanvas.idleFrames > 1; } }, 20000);
        }
    }

    protected static void waitForGameState(final int gameState) throws InterruptedException {
        waitFor(new Condition() { public boolean holds() { return GameMain.gameState == gameState; } }, 30000);
    }

    /** Result screen after a new best: "2" declines the challenge offer, then "BACK TO LAB". */
    protected static void backToLab() throws Exception {
        // This is only valid after a new best that offers a challenge.
        assertTrue(GameMain.bestFlag && GameMain.resultYes);
        press('2');
        press(RIGHT);
        press(FIRE);
        waitForState(4);
    }

    /** From the result screen: the best score stays in RMS. */
    protected static void assertBestScoreSaved(int selection, int best) throws Exception {
        assertEquals(best, GameMenu.gameScores[selection]);
        // Clearing the in-memory score to -1 means only the reload from RMS can bring the best
        // score back.
        GameMenu.gameScores[selection] = -1;
        SaveManager.loadGame();
        assertEquals(best, GameMenu.gameScores[selection]);
    }
}
