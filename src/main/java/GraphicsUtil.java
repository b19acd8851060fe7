/*
 * Static drawing helpers that share one Graphics context set by setGraphics and one Random created
 * on first use; setGraphics must run before any helper that draws through graphics, since each
 * reads the static field directly. The text helpers set a TextRenderer color and then draw with a
 * fixed anchor value.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
	public static Random random;
    public static Graphics graphics;
    public static int      charWidth = 0;

    /**
     * The remainder keeps the sign of nextInt, so Math.abs folds negatives back into
     * 0..exclusiveMax-1, e.g. -7 % 4 = -3 gives 3; an exclusiveMax of zero throws
     * ArithmeticException.
     */
    public static int nextRandom(int exclusiveMax) {
        if (random == null) {
            random = new Random();
        }
        return Math.abs(random.nextInt() % exclusiveMax);
    }

    public static void  setGraphics(Graphics g) {
        graphics = g;
    }
    
    
    /**
     * Shows only the width by height window at (x,y), with the image shifted so its point
     * (offsetX, offsetY) lands on (x,y); the saved clip is restored so later draws are not cut.
     */
    public static void drawImageClipped(Image image, int x, int y, int width,
            int height, int offsetX, int offsetY) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(image, x - offsetX, y - offsetY, 0);
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public static void drawVLine(int x, int y, int height, int color) {
        if (height > 0) {
            graphics.setColor(color);
            // The end point is y+height-1 because both ends are drawn, so exactly height pixels
            // appear.
            graphics.drawLine(x, y, x, y + height - 1);
        }
    }

    public static void drawRect(int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    public static void setColor(int i) {
       graphics.setColor(i);
    }   

    /**
     * drawLabel and drawHint pass the same anchor 24, and drawValue and drawNote both pass 0, so
     * each pair draws identically.
     */
    public static void drawLabel(String text, int x, int y, int color) {
        TextRenderer.setTextColor(color);
        TextRenderer.drawString(text, x, y, 24);
    }

    public static void drawValue(String text, int x, int y, int color) {
        TextRenderer.setTextColor(color);
        TextRenderer.drawString(text, x, y, 0);
    }

    public static void drawHint(String text, int x, int y, int color) {
        TextRenderer.setTextColor(color);
        TextRenderer.drawString(text, x, y, 24);
    }

    public static void drawTitle(String text, int x, int y, int color) {
        TextRenderer.setTextColor(color);
        TextRenderer.drawString(text, x, y, 17);
    }

    public static void drawNote(String text, int x, int y, int color) {
        TextRenderer.setTextColor(color);
        TextRenderer.drawString(text, x, y, 0);
    }
}
