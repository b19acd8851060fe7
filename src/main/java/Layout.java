/**
 * Holds screen-relative positions for menus and panels, derived from GameCanvas.screenWidth and
 * screenHeight, plus two nine-entry offset tables paired by index. The final fields are computed
 * once when the class initializes, so they keep the screen size of that moment.
 */
public final class Layout {

    public static int panelHeight;
    public static int panelWidth;

    public static final int menuTopY = GameCanvas.screenHeight - 68;
    public static final int panelTopY = GameCanvas.screenHeight - 68;
    public static final int buttonRowY = GameCanvas.screenHeight - 30;
    public static final int footerY = GameCanvas.screenHeight - 19;
    public static final int labelY = GameCanvas.screenHeight - 39;
    public static final int hintY = GameCanvas.screenHeight - 39;
    public static final int statusY = GameCanvas.screenHeight - 27;
    public static final int helpY = GameCanvas.screenHeight - 56;
    public static int margin = 10;
    public static final int rightX = GameCanvas.screenWidth
            - 40;
    public static final int midY = GameCanvas.screenHeight / 2 + 80;
    /**
     * Example: screenWidth 240 gives (240-108-84)/2 = 24.
     */
    public static final int labWidth = (GameCanvas.screenWidth
            - 0 - 108
            - 84) / 2;
    public static int[] xOffsets = {40, 90, 160, 50, 115, 150, 20, 85, 130};
    public static int[] yOffsets = {80, 80, 90, 140, 110, 120, 180, 180, 190};
}
