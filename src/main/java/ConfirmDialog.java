/**
 * Holds one static, modal confirmation dialog. A show method wraps its message to the screen
 * width, sizes the block and centres it vertically. render then draws a panel with the wrapped
 * lines, and onInput takes keys while it is visible. All layout and visibility state is shared
 * static fields, so a prompt must be shown before render or onInput can act; layoutAt is another
 * way to set startY, from a centre y.
 */
public final class ConfirmDialog {

    public static int totalHeight;
    public static int startY;
    public static int gap;
    public static int padding;
    public static int lineHeight;
    public static int lineCount;
    public static int dialogType;
    public static boolean visible;
    private static String[] lines;
    private static int width;
    private static int height;

    /**
     * Padding is set equal to gap, so the height is lines times lineHeight plus two gaps: 3 lines,
     * lineHeight 15 and gap 10 give 45 + 20 = 65.
     */
    static int setLayout(int i, int i2, int i3) {
        int cnt = i;
        lineCount = cnt;
        lineHeight = i2;
        gap = i3;
        int gh = i3;
        padding = gh;
        return computeHeight();
    }

    private static void setStartY(int y) {
        startY = y;
    }

    static int layoutAt(int y, int i, int i2, int i3) {
        // Moves up half the text block and one gap from y, with integer division: y 100, 3 lines
        // of 15, gap 10 gives 100 - 22 - 10 = 68.
        startY = y - (i * i2 / 2) - i3;
        int cnt = i;
        lineCount = cnt;
        int lh = i2;
        lineHeight = lh;
        int gh = i3;
        gap = gh;
        padding = gh;
        totalHeight = computeHeight();
        return startY;
    }

    static int lineY(int i) {
        // An index past the last line yields 0, not a position.
        if (i >= lineCount) {
            return 0;
        }
        return startY + gap + (lineHeight * i) + (lineHeight / 2);
    }

    private static int computeHeight() {
        totalHeight = (lineCount * lineHeight) + gap + padding;
        return totalHeight;
    }

    private static void show(String name, int i) {
        width = GameCanvas.screenWidth - 10;
        lines = DialogUi.wrapText(name, width - 15);
        height = setLayout(lines.length, TextRenderer.fontHeight + 3, TextRenderer.fontHeight - 2);
        // Centres the same way as the panel in render, so the text sits inside it.
        setStartY((GameCanvas.screenHeight - height) / 2);
        visible = true;
        dialogType = i;
    }

    public static void showQuitPrompt() {
        show("Do you really want|to exit?", 0);
    }

    public static void showLabExitPrompt() {
        show("Would you like to exit this game and return to the lab?", 1);
    }

    public static void showBrowserPrompt() {
        show("Accessing 'More Games' will exit the game and open the browser. |Would you like to continue?", 2);
    }

    public static void showMenuPrompt() {
        show("Would you like to exit this game and return to the main menu?", 3);
    }

    public static void render() {
        if (visible) {
            TextRenderer.fillRectColor(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
            GameMain.drawPanel((GameCanvas.screenWidth - width) / 2, (GameCanvas.screenHeight - height) / 2, width, height);
            for (int i = 0; i < lines.length; i++) {
                TextRenderer.drawStringColor(lines[i], GameCanvas.screenWidth / 2, lineY(i), 3, 16777215);
            }
            GameMenu.drawSoftKeys(9, -1, 10);
        }
    }

    // Returns 0 when hidden, 2 on confirm, 1 for any other key.
    public static int onInput(int i) {
        if (visible) {
            if (i == -6) {
                // Only types 1 and 3 close on confirm; types 0 and 2 stay visible after returning
                // 2.
                if (dialogType == 1 || dialogType == 3) {
                    visible = false;
                }
                return 2;
            } else if (i == -7) {
                visible = false;
                return 1;
            } else {
                return 1;
            }
        }
        return 0;
    }
}
