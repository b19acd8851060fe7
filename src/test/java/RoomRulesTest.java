import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The rules the room jobs rest on, driven through the rooms' key handlers. */
public class RoomRulesTest {

    /**
     * These are the key codes the handlers receive. Digit keys come as their characters.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    @Before
    public void nothingOwned() {
        // Every test starts with nothing owned and no message, whatever ran before.
        Arrays.fill(GameMenu.itemStates, (byte) 0);
        Arrays.fill(GameMenu.itemCounts, (byte) 0);
        ItemMenu.messageCode = 0;
    }

    @Test
    public void zonePagesHoldTwoItemsAndWrapAtBothEnds() {
        // zone 1 is slots 0..4; items are owned in slots 0, 2 and 3
        GameMenu.itemStates[0] = 1;
        GameMenu.itemStates[2] = 1;
        GameMenu.itemStates[3] = 2;
        SpaceshipGame.state = 2;
        // Zone 3 is empty, so the message shows and the room stays in state 2.
        SpaceshipGame.handleKey('3'); // zone 3 (slots 10, 11) holds nothing
        assertEquals(4, ItemMenu.messageCode);
        assertEquals(2, SpaceshipGame.state);
        SpaceshipGame.handleKey(FIRE); // dismisses the message
        SpaceshipGame.handleKey('1');
        assertEquals(3, SpaceshipGame.state);
        // Slot 3's state 2 counts as owned, like state 1, giving three items: slots 0, 2 and 3.
        assertEquals(3, SpaceshipGame.itemCount);
        assertPage(1, 0, 2);
        SpaceshipGame.handleKey(RIGHT);
        assertPage(2, 3, 0); // the last page holds one item
        SpaceshipGame.handleKey(DOWN); // no second row there: on to the first page
        assertPage(1, 0, 2);
        assertEquals(0, SpaceshipGame.cursorRow);
        SpaceshipGame.handleKey(LEFT); // before the first page comes the last
        assertPage(2, 3, 0);
        SpaceshipGame.handleKey(UP); // back to the first page, on its lower row
        assertPage(1, 0, 2);
        assertEquals(1, SpaceshipGame.cursorRow);
    }

    @Test
    public void theItemListHoldsItemsOfTheLastSlots() {
        // The list covers slots up to 38.
        GameMenu.itemStates[38] = 1;
        ItemMenu.fillSelection();
        assertEquals(0, ItemMenu.messageCode);
        assertEquals(1, ItemMenu.selectionCount);
        assertEquals(38, ItemMenu.selectedItems[0]);
    }

    private static void assertPage(int number, int first, int second) {
        assertEquals(number, SpaceshipGame.pageNumber);
        assertEquals(first, SpaceshipGame.itemListState[0][2]);
        assertEquals(second, SpaceshipGame.itemListState[1][2]);
    }

    @Test
    public void anItemHeldOnceCanBeNeitherSoldNorGiven() {
        GameMenu.itemStates[4] = 1;
        GameMenu.itemCounts[4] = 1;
        // Game state 7 (earth room) sells, and game state 8 (spaceship room) gives. The same FIRE
        // is tested in both.
        GameCanvas.state = 7;
        ItemMenu.showingItemList = true;
        ItemMenu.fillSelection();
        ItemMenu.handleItemKey(FIRE);
        assertEquals(3, ItemMenu.messageCode); // "You can't sell your only item."
        assertTrue(ItemMenu.showingItemList);
        assertEquals(1, GameMenu.itemCounts[4]);
        ItemMenu.messageCode = 0;
        GameCanvas.state = 8;
        ItemMenu.handleItemKey(FIRE);
        assertEquals(3, ItemMenu.messageCode); // "You must have at least 2 items to send as a gift."
        assertEquals(0, ItemMenu.giftMode);
        ItemMenu.messageCode = 0;
        // Two copies is the smallest count that can be given.
        GameMenu.itemCounts[4] = 2;
        ItemMenu.handleItemKey(FIRE);
        assertEquals(1, ItemMenu.giftMode); // with a second copy the gift entry opens
        assertFalse(ItemMenu.showingItemList);
    }
}
