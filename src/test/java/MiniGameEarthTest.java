import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Set Phasers to Kill! / Earth Invasion (selection 5): locked, unlocked by the cheat menu, played to the ending. */
public class MiniGameEarthTest extends MiniGameSupport {

    @Test
    public void lockedUntilUnlockedThenAutoPlayReachesEarthAndTheEnding() throws Exception {
        String jad = "target/cheat.jad";
        FileWriter w = new FileWriter(jad);
        // The game reads the appended line as a JAD property. This assumes the copied JAD ends
        // with a newline.
        w.write(new String(Files.readAllBytes(Paths.get("target/julta-1.0.0.jad")), "UTF-8") + "Cheat_key: ON\n");
        w.close();
        toLab(jad);
        assertTrue(GameCanvas.cheatEnabled);
        // Selection 5 is one step left of where the lab starts.
        press(LEFT);
        assertEquals(5, GameFlow.selection);
        press(FIRE);
        assertEquals("Not yet!", GameMain.textLines[0]);
        skipDialog();
        // main menu, Options, cheat menu on (0), unlock (8), cheat menu off (0), back
        press(SOFT2);
        waitForState(3);
        // Presses through the title screens until the main menu takes keys.
        while (GameMenu.menuState != 1) { press(FIRE); Thread.sleep(100); }
        while (GameMenu.mainSelection != 3) press(DOWN);
        press(FIRE);
        assertEquals(5, GameMenu.menuState);
        press('0');
        press('8');
        // Key 8 sets scoreCheat and unlocks every game at level 2.
        assertTrue(GameCanvas.scoreCheat);
        for (int i = 0; i < 5; i++) {
            assertEquals(2, GameMenu.gameLevels[i]);
        }
        press('0');
        press(SOFT2);
        while (GameMenu.menuState != 1) { press(FIRE); Thread.sleep(100); }
        while (GameMenu.mainSelection != 0) press(UP);
        press(FIRE);
        waitForState(4);
        skipDialog();
        while (GameFlow.selection != 5) press(LEFT);
        playGame(5, "Welcome to Earth Invasion!", false);
        // the background scrolls with the world, while a thrust slows down and when it cruises
        Julta.paused = true; // the game loop holds: the test steps the frames
        // Gives the loop time to take the pause before fields are changed.
        Thread.sleep(300);
        // Saved so the auto play below starts from the ship's real motion.
        int orientation = GameScene.orientation, stepX = GameScene.stepX, lockCounter = GameScene.lockCounter;
        GameScene.docked = false;
        // Values are set only while the loop is paused, so no frame runs with a half-set scene.
        GameScene.lockCounter = 100; // nothing docks meanwhile
        GameScene.orientation = 13;
        // Runs with speed 3, then speed 1.
        for (int speed = 3; speed > 0; speed -= 2) {
            GameScene.moveSpeed = speed;
            // Cleared so that the sign checked comes from this one paint.
            GameScene.bgOffsetX = 0;
            int world = GameScene.worldX;
            GameCanvas.instance.paint(Image.createImage(176, 208).getGraphics());
            assertTrue((GameScene.worldX - world) * GameScene.bgOffsetX < 0); // drawn at -bgOffsetX
        }
        GameScene.orientation = orientation; // the ship moves as it did before
        GameScene.stepX = stepX;
        GameScene.lockCounter = lockCounter;
        Julta.paused = false;
        // cheat key 9: auto play to the goal, then the ending
        press('9');
        waitForState(6);
        // FIRE goes through the ending screens until state 6 is left.
        while (GameCanvas.state == 6) {
            press(FIRE);
            Thread.sleep(100);
        }
        waitForState(7);
        assertEquals(1, GameMenu.extraRecord);
        // Cleared so the check after loadGame reads the saved value.
        GameMenu.extraRecord = 0;
        SaveManager.loadGame();
        assertEquals(1, GameMenu.extraRecord);
    }
}
