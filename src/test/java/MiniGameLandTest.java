import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Walk of Fate! (selection 4) from the lab to game over. */
public class MiniGameLandTest extends MiniGameSupport {

    @Test
    public void walkingBackOntoTheNextBlockScoresWalkingOffTheEdgeEndsTheGame() throws Exception {
        toLab("target/julta-1.0.0.jad");
        playGame(4, "Welcome to Walk of Fate!");
        // the first blocks are level: walking back (fire held) steps onto the next one
        press(FIRE);
        waitFor(new Condition() { public boolean holds() { return GameMain.score == 1; } }, 10000);
        // One scored block gives difficulty 1 and block index 2.
        assertEquals(1, ScrollGame.difficulty);
        assertEquals(2, ScrollGame.currentIndex);
        // still walking back: off the left edge, game over
        waitForGameState(4);
        waitForGameState(8);
        // Best score 1 for game 4 is in the save.
        assertBestScoreSaved(4, 1);
        backToLab();
    }
}
