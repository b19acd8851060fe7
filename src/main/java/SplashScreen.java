/*
 * Shows a white screen with the centred logo while update counts ticks. From the tenth update on,
 * it requests canvas state 9 and clears the loading flag; the static paint does not read tick.
 */
import javax.microedition.lcdui.Graphics;

public final class SplashScreen {
    int tick = 0;

    public final void update() {
        tick++;
        if (tick >= 10) {
            GameCanvas.requestState(9);
            GameMain.showLoading = false;
        }
    }

    public static void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (GameCanvas.logoImage != null) {
            SpriteLoader.drawImageAligned(GameCanvas.logoImage, GameCanvas.centerX, GameCanvas.centerY, 0, 3);
        }
    }
}
