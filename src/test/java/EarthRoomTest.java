import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EarthRoomTest extends RoomHarness {

    @Test
    public void sellsASecondCopyOfAnItemForThirtyCoins() throws Exception {
        toMainMenu("target/julta-1.0.0.jad", SOFT2);
        GameMenu.resetFlag = 2; // both first-visit talks are done, so the room opens at its menu
        GameMenu.itemStates[4] = 1;
        GameMenu.itemCounts[4] = 2;
        GameMenu.coins = 0;
        enterEarthRoom();
        waitForLine("Welcome home!");
        press(FIRE);
        waitForLine("What now?");
        press(DOWN); // Sell an item
        press(FIRE);
        waitFor(new Condition() { public boolean holds() { return ItemMenu.showingItemList; } }, 5000);
        // Item 4, the only item owned here, is listed first.
        assertEquals(4, ItemMenu.selectedItems[0]);
        press(FIRE);
        waitForLine("Sell this item");
        press(FIRE); // Yes
        waitForLine("Sold!");
        // From 0 coins, one sale adds 30 and takes one of the two copies.
        assertEquals(30, GameMenu.coins);
        assertEquals(1, GameMenu.itemCounts[4]);
        // what the room saved comes back from RMS
        GameMenu.coins = 0;
        GameMenu.itemCounts[4] = 0;
        SaveManager.loadGame();
        assertEquals(30, GameMenu.coins);
        assertEquals(1, GameMenu.itemCounts[4]);
        // The saved flag moves from 2 to 3 with this visit.
        assertEquals(3, GameMenu.resetFlag);
    }
}
