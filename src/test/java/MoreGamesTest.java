/*
 * Drives the main menu's "more games" entry through its confirm dialog: declining returns to a
 * running menu with the dialog gone, while accepting stops the game loop and ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MoreGamesTest extends GameHarness {

    @Test
    public void moreGamesAsksThenOpensTheBrowserAndQuits() throws Exception {
        MainMenuTest.startToMenu();
        MainMenuTest.select(6);
        assertTrue(ConfirmDialog.visible);
        assertEquals(2, ConfirmDialog.dialogType);
        press(SOFT2); // no: back to the menu
        assertFalse(ConfirmDialog.visible);
        assertTrue(GameCanvas.running);
        press(FIRE);
        assertTrue(ConfirmDialog.visible);
        Julta midlet = GameCanvas.midlet;
        press(SOFT1); // yes: platformRequest, then quit
        waitFor(new Condition() { public boolean holds() { return !GameCanvas.running; } }, 5000);
        // A short pause lets the MIDlet finish ending after the loop stops; a null context from
        // the bridge then shows notifyDestroyed ran.
        Thread.sleep(300);
        assertNull("notifyDestroyed", MIDletBridge.getMIDletContext(midlet));
    }
}
