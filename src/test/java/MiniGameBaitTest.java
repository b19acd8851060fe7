import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Bait'n Switch! (selection 1) from the lab to game over. */
public class MiniGameBaitTest extends MiniGameSupport {

    @Test
    public void switchWhileTheCatTurnsScoresStandingStillEndsTheGame() throws Exception {
        toLab("target/julta-1.0.0.jad");
        playGame(1, "Welcome to Bait'n Switch!");
        // the cat starts to turn: switch now
        waitFor(new Condition() { public boolean holds() {
            // Not moving, still waiting and phase 0 mark the start of the cat's turn.
            return BattleLogic.waiting && !BattleLogic.moving && BattleLogic.phase == 0; } }, 20000);
        press(FIRE);
        waitFor(new Condition() { public boolean holds() { return GameMain.score > 0; } }, 5000);
        // One scored switch takes the game to level 1.
        assertTrue(BattleLogic.level == 1);
        // then stand still until a cat catches the player looking
        waitForGameState(4);
        waitForGameState(8);
        // The final score of this run must be the saved best for game 1.
        assertBestScoreSaved(1, GameMain.score);
        backToLab();
    }
}
