/*
 * Shows a black screen with two images for a fixed time: the constructor loads the images, the
 * caller stores a start time with setStartTime, polls isExpired, which turns true 1000 ms later,
 * and calls draw to paint the frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OutroScreen {
    private long startTime;
    private Image urlImage;
    private Image copyrightImage;
    private int width;
    private int height;

    public OutroScreen(int width, int height) {
        this.width = width;
        this.height = height;
        // A load failure is swallowed, leaving the image fields null.
        try {
            urlImage = Image.createImage("/url120_176.png");
            copyrightImage = Image.createImage("/copyright176.png");
        } catch (Exception ex) {
        }
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final boolean isExpired() {
        long now;
        if ((now = System.currentTimeMillis()) - startTime >= 1000L) {
            return true;
        }
        return false;
    }

    public final void draw(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        // Anchor 3 is HCENTER|VCENTER, centring on the screen; anchor 33 is HCENTER|BOTTOM, 4
        // pixels above the bottom edge.
        graphics.drawImage(urlImage, width / 2, height / 2, 3);
        graphics.drawImage(copyrightImage, width / 2, height - 4, 33);
    }
}
