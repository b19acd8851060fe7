import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Watch Out Now! (selection 2) from the lab to game over; pause, play again, and quit to the lab. */
public class MiniGameSkyTest extends MiniGameSupport {

    /** Waits until the active lane's card has just turned to a danger face (13..16), or to its own safe face. */
    static void waitForFace(final boolean danger) throws InterruptedException {
        waitFor(new Condition() { public boolean holds() {
            ObjectState card = GameCanvas.spriteGrid[LaneManager.activeLane][0];
            // The card's face is the model of its current frame in its lane animation.
            int face = GameCanvas.skyImage.animations[LaneManager.laneCards[LaneManager.activeLane][0]].frameModels[card.frame];
            // ticks 0 catches the face just after it changed. Faces 10 and 11 count as neither
            // danger nor safe.
            return card.ticks == 0 && (face >= 13 && face <= 16) == danger && (danger || face < 10 || face > 11); } }, 20000);
    }

    @Test
    public void aPassedLaneScoresPauseHoldsWaitingTooLongEndsTheGame() throws Exception {
        toLab("target/julta-1.0.0.jad");
        playGame(2, "Welcome to Watch Out Now!");
        // passing the card while it shows a danger face ends the game
        waitForFace(true);
        press(FIRE);
        waitForGameState(4);
        assertEquals(0, GameMain.score);
        waitForGameState(8);
        // On game over, FIRE picks PLAY AGAIN.
        press(FIRE); // PLAY AGAIN
        waitForGameState(2);
        // waiting until it shows a safe face: the pass scores
        waitForFace(false);
        press(FIRE);
        waitFor(new Condition() { public boolean holds() { return GameMain.score == 1; } }, 10000);
        assertEquals(1, LaneManager.level);
        // pause: the stage timer stands still until "continue"
        press(SOFT1);
        // Game state 3 is the pause menu.
        assertEquals(3, GameMain.gameState);
        int timer = GameMain.waveTimer;
        Thread.sleep(600);
        // The timer must not move in 600 ms while paused.
        assertEquals(timer, GameMain.waveTimer);
        press(FIRE);
        assertEquals(2, GameMain.gameState);
        // no jump before the stage timer runs out: game over
        waitForGameState(4);
        waitForGameState(8);
        assertBestScoreSaved(2, 1);
        // PLAY AGAIN, then quit to the lab through the pause menu and its confirm dialog
        press('2');
        press(FIRE);
        waitForGameState(2);
        assertEquals(0, GameMain.score);
        press(SOFT1);
        while (GameMain.menuIndex != 3) press(DOWN);
        press(FIRE);
        // Dialog type 1 asks before leaving for the lab; SOFT1 answers yes.
        assertTrue(ConfirmDialog.visible && ConfirmDialog.dialogType == 1);
        press(SOFT1);
        waitForState(4);
    }
}
