import org.microemu.app.Headless;

/** Starts the real Julta MIDlet in MicroEmulator (headless, in-memory RMS) and drives GameCanvas with keys. */
public abstract class GameHarness {

    /**
     * Game key codes as the emulator passes them to keyPressed. Digit keys are pressed as their
     * characters, e.g. '2'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    public interface Condition {
        boolean holds();
    }

    protected static void startGame() throws Exception {
        startGame("target/julta-1.0.0.jad");
    }

    protected static void startGame(String jad) throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, "Julta"});
        // Returns only once the game loop runs, so the first press has a loop to take it.
        waitFor(new Condition() { public boolean holds() { return GameCanvas.instance != null && GameCanvas.running; } }, 20000);
    }

    /** Starts the game, answers the sound question with the given key and leaves the title for the main menu. */
    protected static void toMainMenu(String jad, int soundKey) throws Exception {
        startGame(jad);
        // State 9 is the sound question, and the key given answers it.
        waitForState(9);
        press(soundKey);
        waitForState(2);
        // FIRE only leaves the title once its options show.
        waitFor(new Condition() { public boolean holds() { return GameMenu.showOptions; } }, 20000);
        press(FIRE);
        waitForState(3);
    }

    protected static void waitFor(Condition c, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                // The state in the message tells where a wait got stuck.
                throw new AssertionError("timed out; state=" + GameCanvas.state);
            }
            Thread.sleep(20);
        }
    }

    protected static void waitForState(final int state) throws InterruptedException {
        waitFor(new Condition() { public boolean holds() { return GameCanvas.state == state; } }, 20000);
    }

    /** Presses a key the way the emulator hands it to the canvas, once the game loop has taken the last one. */
    protected static void press(int key) throws InterruptedException {
        // A key pressed before the loop has taken the last one could be lost, so this waits for
        // the loop to be idle.
        waitFor(new Condition() { public boolean holds() { return GameCanvas.keyState == 0; } }, 5000);
        GameCanvas.instance.keyPressed(key);
        // Returns once the loop has taken the key, so checks right after press see its effect.
        waitFor(new Condition() { public boolean holds() { return GameCanvas.keyState != 1; } }, 5000);
    }
}
