/*
 * Lifecycle class: constructor_123456 creates the Display and the GameCanvas, and startApp_123456
 * shows the canvas once, then clears needsRestore so later calls leave the screen alone.
 * destroyApp stops sound and clears the canvas's running flag before notifyDestroyed; quit goes
 * through it.
 */
import com.movaya.M123456;

import javax.microedition.lcdui.Display;

public class Julta extends M123456 {

    private GameCanvas canvas;
    public  Display    display;
    boolean needsRestore;
    public static volatile boolean paused = false;

    public void startApp_123456() {
        if (needsRestore) {
            display.setCurrent(canvas);
            needsRestore = false;
        }
    }

    public final void quit() {
        try{
            destroyApp(true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void destroyApp(boolean flag) {
        SoundPlayer.stop();
        GameCanvas.running = false;
        canvas = null;
        notifyDestroyed();
    }

    protected void pauseApp() {
        GameCanvas.instance.hideNotify();
    }

    public void constructor_123456() {
        needsRestore = true;
        display      = Display.getDisplay(this);
        canvas = new GameCanvas(this);
        needsRestore = true;
    }

    protected final void startApp() {
        super.tryNBuy_123456();
    }

}
