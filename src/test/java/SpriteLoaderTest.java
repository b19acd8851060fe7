import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpriteLoaderTest extends GameHarness {

    private static void step(ObjectState state, SpriteSheet sheet, int times) {
        for (int i = 0; i < times; i++) {
            SpriteLoader.stepAnimation(state, sheet, 0, 0, 3);
        }
    }

    @Test
    public void framesAdvanceByTheirTicksThenStopOrLoop() throws Exception {
        startGame();
        // drawing goes through the Graphics that the first paint hands on
        waitFor(new Condition() { public boolean holds() { return GameCanvas.paintCount > 0; } }, 20000);
        // the placeholder sheet's animations have two frames shown two ticks each
        SpriteSheet sheet = SpriteLoader.loadSpr("game_cat.pzx");
        ObjectState once = new ObjectState();
        // With a last argument of 1 the animation stops and is marked ended. With 96, further
        // down, it loops.
        SpriteLoader.setChangeMotion(once, sheet, 3, true, 1);
        // Two frames of two ticks each: tick 1 shows frame 0 and tick 2 frame 1. Ticks 3 and 4
        // stay on frame 1 and set ended.
        step(once, sheet, 1);
        assertEquals(0, once.frame);
        step(once, sheet, 1);
        assertEquals(1, once.frame);
        step(once, sheet, 2);
        assertEquals(1, once.frame);
        assertEquals(1, once.ended);

        ObjectState loop = new ObjectState();
        SpriteLoader.setChangeMotion(loop, sheet, 3, true, 96);
        // After four ticks the looping animation is back on frame 0 and never marked ended.
        step(loop, sheet, 4);
        assertEquals(0, loop.frame);
        assertEquals(0, loop.ended);

        // the same animation again without restart keeps its frame; restart goes back to frame 0
        SpriteLoader.setChangeMotion(once, sheet, 3, false, 1);
        assertEquals(1, once.frame);
        SpriteLoader.setChangeMotion(once, sheet, 3, true, 1);
        assertEquals(0, once.frame);
        assertEquals(0, once.ended);
    }
}
