import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving the game from the main menu; each class is its own game, as quitting ends the MIDlet. */
public class QuitTest extends GameHarness {

    @Test
    public void quitShowsTheOutroAndEndsTheMidlet() throws Exception {
        MainMenuTest.startToMenu();
        MainMenuTest.select(7);
        // SOFT1 answers yes.
        press(SOFT1); // yes
        waitForState(10);
        assertTrue(GameCanvas.outroScreen != null);
        assertFalse(ConfirmDialog.visible);
        Julta midlet = GameCanvas.midlet;
        // The outro runs in state 10 while the MIDlet is still alive.
        assertTrue(MIDletBridge.getMIDletContext(midlet) != null);
        waitFor(new Condition() { public boolean holds() { return !GameCanvas.running; } }, 5000);
        // The pause gives the MIDlet time to be destroyed before its context is checked.
        Thread.sleep(300);
        assertNull("notifyDestroyed", MIDletBridge.getMIDletContext(midlet));
    }
}
