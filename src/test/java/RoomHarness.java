/** Ways into the item rooms for the room tests. */
public abstract class RoomHarness extends GameHarness {

    /** Main menu "Play" (the first entry): FIRE until the lab is entered. */
    protected static void enterLab() throws Exception {
        // At most 20 presses, 300 ms apart. waitForState then fails the test if the lab was not
        // reached.
        for (int i = 0; i < 20 && GameCanvas.state != 4; i++) {
            press(FIRE);
            Thread.sleep(300);
        }
        waitForState(4);
    }

    /**
     * The earth room follows the ending of the Earth game. The loop is parked in the empty state 0,
     * the room's entry (GameCanvas.changeState) runs, and the loop is handed state 7.
     */
    protected static void enterEarthRoom() throws Exception {
        GameCanvas.pendingState = 0;
        // The entry runs only once the loop really sits in state 0, so the loop is idle while the
        // entry changes state.
        waitForState(0);
        GameCanvas.changeState(0, 7);
        GameCanvas.state = 7;
    }

    protected static void waitForLine(final String start) throws InterruptedException {
        waitFor(new Condition() {
            public boolean holds() {
                String[] lines = GameMain.textLines;
                // textLines is null until the first text is set.
                return lines != null && lines[0].startsWith(start);
            }
        }, 10000);
    }
}
