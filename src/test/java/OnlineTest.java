import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The online menu jobs, in order, in one game against the ranking server stand-in on a free loopback port. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest extends GameHarness {

    static RankingServer server;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        // Port 0 lets the server take a free port, which getPort reports for the descriptor. The
        // tests run in name order (t1, t2, …) because each one starts from the state the previous
        // one left.
        server = new RankingServer(0, 0);
        server.start();
        // The SERVER_IP line is rewritten to point at the local server. The result goes into a
        // separate descriptor, so the main one is unchanged.
        String jad = new String(Files.readAllBytes(Paths.get("target/julta-1.0.0.jad")), "UTF-8")
                .replaceAll("SERVER_IP: .*", "SERVER_IP: 127.0.0.1:" + server.getPort());
        FileWriter w = new FileWriter("target/online.jad");
        w.write(jad);
        w.close();
        toMainMenu("target/online.jad", SOFT2);
    }

    static void waitMenu(final int menuState) throws InterruptedException {
        waitFor(new Condition() { public boolean holds() {
            // The menu counts as ready only when no session is pending and no connection is
            // running.
            return GameMenu.menuState == menuState && !GameMenu.sessionPending && !GameMenu.connecting; } }, 20000);
    }

    static void type(String keys) throws InterruptedException {
        for (char c : keys.toCharArray()) {
            press(c);
        }
    }

    static void mainMenu(int item) throws InterruptedException {
        waitMenu(1);
        for (int i = 0; i < 7; i++) {
            press(UP);
        }
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Clears the prefilled field, types the keys, closes the field and takes OK. */
    static void fill(String keys) throws InterruptedException {
        // Each SOFT2 deletes one character of the prefilled text.
        while (GameMain.inputField.getRawLength() > 0) {
            press(SOFT2);
        }
        type(keys);
        press(SOFT1);
        press(SOFT1);
    }

    /** Registration screens: SMS question, phone number, UserID; waits for the server's answer. */
    static void register(String phone, String idKeys) throws InterruptedException {
        waitMenu(41);
        // '1' answers the SMS question before the phone and UserID fields.
        press('1');
        fill(phone);
        fill(idKeys);
        waitFor(new Condition() { public boolean holds() {
            // The answer has arrived once the input mode has left 60. The tests read 70 as
            // accepted and 40 as a taken UserID.
            return GameMenu.inputMode != 60 && !GameMenu.sessionPending && !GameMenu.connecting; } }, 20000);
    }

    /** Options / reset all data: the player is unregistered and may register as another user. */
    static void resetAll() throws InterruptedException {
        mainMenu(3);
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(SOFT1);
        // Confirming the reset clears the registration.
        assertEquals(0, GameMenu.registered);
        press(SOFT2);
        press(SOFT2);
    }

    static void connectFromChallengeMenu() throws InterruptedException {
        waitMenu(3);
        press(FIRE);
        waitFor(new Condition() { public boolean holds() { return GameMenu.connecting; } }, 20000);
        waitMenu(3);
        // FIRE dismisses the sent, received, pending-message and profile notices one at a time
        // until none are left.
        while (GameMenu.showSent || GameMenu.showReceived || GameMenu.pendingMessageIndex > 0 || GameMenu.showProfileUpdated) {
            press(FIRE);
        }
    }

    @Test
    public void t1_registersAUserIdAndRefusesATakenOne() throws Exception {
        mainMenu(4);
        // Each digit key enters its first letter: 2345 gives ADGJ.
        register("1111111111", "2345");
        assertEquals(70, GameMenu.inputMode);
        assertEquals(1, GameMenu.registered);
        press(FIRE);
        assertEquals(20, GameMenu.menuState);
        press(SOFT2);
        resetAll();
        mainMenu(4);
        // A second phone asking for the same UserID is refused.
        register("2222222222", "2345");
        assertEquals(40, GameMenu.inputMode); // "This UserID has already been taken."
        press(SOFT2);
        // After the refusal, the prefilled ID gets one more key: 6 turns it into ADGJM.
        type("6");
        press(SOFT1);
        press(SOFT1);
        waitFor(new Condition() { public boolean holds() { return GameMenu.inputMode == 70 && !GameMenu.connecting; } }, 20000);
        assertEquals("ADGJM", GameCanvas.userId);
        assertEquals("2222222222", server.users.get("ADGJM").phone);
        press(FIRE);
    }

    @Test
    public void t2_showsRankings() throws Exception {
        // The best score is set before the rankings request, so the request carries 50.
        GameMenu.gameScores[0] = 50; // best result of "Fix That Ship!" kept in the save
        // With a delay, the replies come in several reads that the client has to join.
        server.delay = 100; // the replies arrive in pieces
        waitMenu(20);
        press(SOFT1);
        waitMenu(22);
        server.delay = 0;
        assertEquals(1, NetworkClient.rankings[5]);
        // Two users are registered, so the ranking counts two players with ADGJM first.
        assertEquals(2, NetworkClient.rankCounts[5]);
        assertEquals("ADGJM", NetworkClient.rankNames[5][0]);
        assertEquals(50, NetworkClient.rankScores[5][0]);
        assertTrue(GameMain.textLines[0].startsWith("Welcome, ADGJM"));
        press(FIRE);
        assertEquals(31, GameMenu.menuState);
        press(SOFT2);
        press(SOFT2);
    }

    @Test
    public void t3_sendsAChallengeWithAGameResult() throws Exception {
        mainMenu(1); // Challenge, "Send a Challenge"
        waitMenu(3);
        press(SOFT1);
        press(FIRE); // Fix That Ship!, best result 50
        waitFor(new Condition() { public boolean holds() { return GameMenu.menuState == 11 && GameMain.inputField != null; } }, 20000);
        type("23");
        press(SOFT1);
        press(FIRE);
        waitFor(new Condition() { public boolean holds() { return GameMenu.menuState == 13 && GameMain.inputField != null; } }, 20000);
        // 2345 addresses the challenge to ADGJ, as the server record shows.
        type("2345");
        press(SOFT1);
        press('1');
        waitMenu(3);
        assertTrue(GameMenu.showSent);
        assertEquals(1, NetworkClient.putResult);
        assertEquals("ADGJ", server.challenges.get(0).to);
        assertEquals(50, server.challenges.get(0).score);
        press(FIRE);
        press(SOFT2);
    }

    @Test
    public void t4_secondUserPlaysTheChallengeAndTheResultComesBackAsANote() throws Exception {
        resetAll();
        mainMenu(1);
        // Registering the first phone again with its own UserID brings back ADGJ.
        register("1111111111", "2345");
        assertEquals("ADGJ", GameCanvas.userId);
        press(FIRE);
        connectFromChallengeMenu();
        assertEquals(1, GameMenu.receivedCount);
        assertEquals("ADGJM", GameMenu.senderNames[0]);
        press(DOWN);
        press(SOFT1);
        press(FIRE);
        assertEquals(15, GameMenu.menuState);
        press(FIRE); // "Play Game"
        waitForState(5);
        // the mini game's outcome: 60 beats the challenge's 50, "Do you want to challenge ADGJM? 1.Yes"
        GameMain.gameState = 8;
        GameMain.score = 60;
        GameMenu.gameScores[0] = 60; // a new best result
        GameMain.beatenFlag = true;
        GameMain.nearestIndex = 0;
        GameMain.offerChallenge = true;
        press('1');
        waitFor(new Condition() { public boolean holds() { return GameMenu.menuState == 11 && GameMain.inputField != null; } }, 20000);
        type("23");
        press(SOFT1);
        press(FIRE);
        waitFor(new Condition() { public boolean holds() { return GameMenu.menuState == 13 && GameMain.inputField != null; } }, 20000);
        // The recipient field is prefilled with the challenger.
        assertEquals("ADGJM", GameMain.inputField.getTrimmedText()); // the challenger
        press(SOFT1);
        press('1');
        waitMenu(3);
        assertEquals(0, GameMenu.receivedCount);
        // The outcome reaches ADGJM as a note of kind 3.
        assertEquals(3, server.users.get("ADGJM").notes.get(0).noteKind);
        press(FIRE);
        press(SOFT2);
        // back to the first user: the note and the new challenge arrive
        resetAll();
        mainMenu(1);
        register("2222222222", "23456");
        press(FIRE);
        connectFromChallengeMenu();
        // Zeroing the count and reloading proves the connection's news was saved.
        GameMenu.noteCount = 0; // what the connection brought was saved: it comes back from RMS
        SaveManager.loadGame();
        assertEquals(1, GameMenu.noteCount);
        assertEquals(3, GameMenu.noteKinds[0]);
        assertEquals("ADGJ", GameMenu.noteSenders[0]);
        // ADGJM's 50 was beaten by 60, so ADGJM has one lost challenge.
        assertEquals(1, GameMenu.lostChallenges);
        assertEquals(1, GameMenu.receivedCount);
        press(DOWN);
        press(DOWN);
        press(SOFT1);
        press(FIRE);
        assertEquals(17, GameMenu.menuState);
        press(SOFT2);
        press(SOFT2);
    }

    @Test
    public void t5_dropsAReceivedChallenge() throws Exception {
        waitMenu(3);
        press(UP);
        press(SOFT1);
        press(FIRE);
        press(DOWN); // "Drop Game"
        press(FIRE);
        press('1');
        assertEquals(0, GameMenu.receivedCount);
        assertEquals(14, GameMenu.menuState);
        press(SOFT2);
        connectFromChallengeMenu();
        assertEquals(0, GameMenu.droppedCount);
        // Dropping the challenge sends its sender, ADGJ, a note of kind 2.
        assertEquals(2, server.users.get("ADGJ").notes.get(0).noteKind);
    }

    @Test
    public void t7_cancelsAConnectionWithTheSoftKey() throws Exception {
        // The delay keeps the request open long enough to cancel it. lastCommand is reset first,
        // so the wait only sees the new request's command.
        server.delay = 300;
        waitMenu(3);
        NetworkClient.lastCommand = 0;
        press(FIRE);
        // the player presses the soft key while the game talks to the server
        waitFor(new Condition() { public boolean holds() { return NetworkClient.lastCommand == 290; } }, 20000);
        // The soft key goes straight to the canvas while the request is in flight.
        GameCanvas.instance.keyPressed(SOFT2);
        waitFor(new Condition() { public boolean holds() { return GameMenu.showNetworkCanceled; } }, 20000);
        server.delay = 0;
        press(FIRE);
        assertTrue(!GameMenu.showNetworkCanceled);
    }

    /** Spaceship item room, item list, FIRE on an item of which there are two or more: the recipient's UserID. */
    static void giftTo(String idKeys) throws InterruptedException {
        press(FIRE);
        press(FIRE);
        waitFor(new Condition() { public boolean holds() { return GameMain.inputField != null; } }, 5000);
        type(idKeys);
        press(SOFT1);
        waitFor(new Condition() { public boolean holds() {
            return ItemMenu.messageCode != 0 && !GameMenu.sessionPending && !GameMenu.connecting; } }, 20000);
    }

    @Test
    public void t8_sendsAGiftItemAndRefusesAnUnknownUserId() throws Exception {
        GameMenu.itemStates[0] = 1;
        // Three copies are needed because a gift needs at least two.
        GameMenu.itemCounts[0] = 3; // three of item 0
        // into the spaceship item room as RoomHarness enters the earth room: the loop parked in the empty
        // state 0, the room's entry run, the loop handed state 8 (the lab's way down is the rooms' job)
        GameCanvas.pendingState = 0;
        waitForState(0);
        GameCanvas.changeState(0, 8);
        GameCanvas.state = 8;
        waitForState(8);
        waitFor(new Condition() { public boolean holds() { return SpaceshipGame.menuOpen; } }, 5000);
        press(FIRE);
        press(SOFT1);
        press(DOWN); // "items"
        // 2323 names no registered user, so the gift fails and the count stays at 3.
        giftTo("2323");
        assertEquals(8, ItemMenu.messageCode); // "You've failed to send a gift."
        assertEquals(3, GameMenu.itemCounts[0]);
        press(FIRE);
        giftTo("2345");
        assertEquals(7, ItemMenu.messageCode); // "You've successfully sent a gift."
        assertEquals(2, GameMenu.itemCounts[0]);
        // The server records the gift with its sender, ADGJM.
        assertEquals("ADGJM", server.users.get("ADGJ").gifts.get(0)[0]);
        press(FIRE);
    }

    @Test
    public void t9_showsNetworkErrorWhenTheServerIsNotRunning() throws Exception {
        // With the server closed, the connection fails and the game shows its error.
        server.close();
        press(FIRE);
        press(FIRE);
        waitFor(new Condition() { public boolean holds() { return GameMain.inputField != null; } }, 5000);
        type("2345");
        press(SOFT1);
        waitFor(new Condition() { public boolean holds() { return GameMenu.connectFailed; } }, 20000);
        press(FIRE);
        assertTrue(!GameMenu.connectFailed);
    }
}
