import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SpaceshipRoomTest extends RoomHarness {

    @Test
    public void placesAnItemInAZoneSlotAndFindsItAfterLoad() throws Exception {
        toMainMenu("target/julta-1.0.0.jad", SOFT2);
        GameMenu.recordCount = 4; // the lab's opening talks are done
        GameMenu.gameLevels[0] = 2; // a cleared game opens the way down to the spaceship room
        GameMenu.gameScores[0] = 556;
        for (int i = 0; i < 3; i++) { // three owned items of zone 1 (slots 0..4)
            GameMenu.itemStates[i] = 1;
            GameMenu.itemCounts[i] = 1;
        }
        GameMenu.newItemFlags[0] = 1; // zone 1 has a new item
        enterLab();
        // At most 20 DOWN presses until the lab shows its scores. FIRE there enters the spaceship
        // room, state 8.
        for (int i = 0; i < 20 && !GameFlow.showingScores; i++) {
            press(DOWN);
            Thread.sleep(200);
        }
        press(FIRE);
        waitForState(8);
        // The zone texts and the first-visit help are both up before the test goes on.
        waitFor(new Condition() { public boolean holds() { return SpaceshipGame.zoneNames != null && SpaceshipGame.menuOpen; } }, 5000);
        assertEquals("A sink so clean it shines.", SpaceshipGame.zoneNames[0]);
        press(FIRE); // closes the first-visit help
        assertFalse(SpaceshipGame.menuOpen);
        press(SOFT1);
        press(FIRE); // "place items"
        // '1' opens zone 1, which switches the room to state 3.
        press('1');
        assertEquals(3, SpaceshipGame.state);
        assertEquals(0, GameMenu.newItemFlags[0]); // the new-item mark is gone once the zone is opened
        press(DOWN);
        press(FIRE); // the second item of the page goes into its slot
        // Item state 2 marks item 1 as placed in its slot.
        waitFor(new Condition() { public boolean holds() { return GameMenu.itemStates[1] == 2; } }, 5000);
        // The placement and the cleared new-item mark are undone in memory. The reload must
        // restore both from the save.
        GameMenu.itemStates[1] = 0;
        GameMenu.newItemFlags[0] = 1;
        SaveManager.loadGame();
        assertEquals(2, GameMenu.itemStates[1]);
        assertEquals(1, GameMenu.itemStates[0]);
        assertEquals(0, GameMenu.newItemFlags[0]);
    }
}
