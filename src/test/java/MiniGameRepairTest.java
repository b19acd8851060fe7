import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Fix That Ship! (selection 0) from the lab to game over. */
public class MiniGameRepairTest extends MiniGameSupport {

    @Test
    public void matchScoresAMismatchEndsTheGameAndTheBestIsSaved() throws Exception {
        toLab("target/julta-1.0.0.jad");
        playGame(0, "Welcome to Fix That Ship!");
        // wait for the two markers to show the same colour, late enough to be a plain repair
        waitFor(new Condition() { public boolean holds() {
            // tick % 3 == 2 is the same point in the tick cycle as the failing press below, so the
            // two presses differ only in the colours.
            return PatternGame.tick > 12 && PatternGame.tick % 3 == 2 && PatternGame.leftMarker == PatternGame.rightMarker; } }, 20000);
        press(FIRE);
        waitFor(new Condition() { public boolean holds() { return GameMain.score == 1; } }, 5000);
        // The scored round must end before the next pair of colours is judged.
        waitFor(new Condition() { public boolean holds() { return !PatternGame.active; } }, 5000);
        // a press on two different colours breaks the ship: game over
        waitFor(new Condition() { public boolean holds() {
            return PatternGame.tick % 3 == 2 && PatternGame.leftMarker != PatternGame.rightMarker; } }, 20000);
        press(FIRE);
        waitForGameState(4);
        waitForGameState(8);
        // The one match made is the saved best for game 0.
        assertBestScoreSaved(0, 1);
        backToLab();
    }
}
