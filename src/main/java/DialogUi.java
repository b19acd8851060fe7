/*
 * Draws the dialog chrome shared by game screens: three soft-key buttons in a bottom bar, a
 * one-line text box with a blinking cursor and a 10-by-4 on-screen keypad, and word-wrapped
 * centered text. Soft-key labels live in the SoundTable held by softKeys, so init must run before
 * showMessage, checkOption or drawAll. drawAt and drawCentered store the box position in
 * TextInputField's static offsets, and drawIfVisible reads them to place the keypad, so the box
 * must be drawn first in each frame. setLines fills the page tables from a list of entries, and
 * moveSelection steps a wrapping cursor over optionCount options.
 */
import java.util.Vector;

public final class DialogUi {

    public static SoundTable softKeys; // soft-key labels and their slots
    // setLines output: where each page starts, and the page count
    public static int[] pageStarts;
    /**
     * Copy of the break indexes last passed to setLines; clear drops it together with pageStarts
     * and lines.
     */
    public static int[] breakIndexes;
    public static int pageCount;
    /**
     * Entries of the vector given to setLines, in the same order.
     */
    public static String[] lines;
    // option cursor, moved by the left/right keys
    public static int optionCount;
    public static int selectedIndex;

    public static void init() {
        softKeys = new SoundTable();
    }

    /**
     * Puts the three labels on the left, center and right soft keys in that order and pairs them
     * with the key values -6, -5 and -7.
     */
    public static void showMessage(String s1, String s2, String s3) {
        softKeys.setNames(s1, s2, s3);
        softKeys.setValues(-6, -5, -7);
    }

    /**
     * True when keyCode is the value paired with the slot labelled optionKey, as
     * SoundTable.matches decides.
     */
    public static boolean checkOption(String optionKey, int keyCode) {
        return softKeys.matches(optionKey, keyCode);
    }

    /**
     * Draws slots 0, 1 and 2 in turn; drawButton skips a slot whose label is empty.
     */
    public static void drawAll() {
        drawButton(softKeys.left.label, softKeys.left.slot);
        drawButton(softKeys.center.label, softKeys.center.slot);
        drawButton(softKeys.right.label, softKeys.right.slot);
    }

    private static void drawFooterBar() {
        // solid band behind the soft-key row, same height as the key row
        int barH = TextRenderer.fontHeight + 2;
        TextRenderer.fillRectColor(0, GameCanvas.screenHeight - barH,
                GameCanvas.screenWidth, barH, 0);
    }

    /**
     * Draws one soft key in the bottom bar: slot 0 is a 40-pixel box at the left edge, slot 1 a
     * 40-pixel box centered on centerX, slot 2 a 40-pixel box at the right edge, and any other
     * slot draws nothing. The label must not be null, because equals is called on it. Example:
     * screenWidth 240 puts slot 2 at x 200 to 240, with its label centered at x 220 and 5 pixels
     * above the bottom.
     */
    private static void drawButton(String s, int i) {
        if (s.equals("")) {
            return;
        }
        int barH = TextRenderer.fontHeight + 2;
        int top = GameCanvas.screenHeight - barH;
        if (i == 0) {
            TextRenderer.fillRectColor(0, top, 40, barH, 0);
            TextRenderer.drawStringColor(s, 20, GameCanvas.screenHeight - 5,
                    3, 0xffffff);
            // The left box is outlined only on its top and right sides.
            TextRenderer.drawLine(0, top, 40, top, 0xffffff);
            TextRenderer.drawLine(40, top, 40, GameCanvas.screenHeight, 0xffffff);
        } else if (i == 1) {
            TextRenderer.fillRectColor(GameCanvas.centerX - 20, top, 40, barH, 0);
            TextRenderer.drawStringColor(s, GameCanvas.centerX, GameCanvas.screenHeight - 5,
                    3, 0xffffff);
            // The center box gets a full outline, one pixel taller than its filled band.
            TextRenderer.drawRectOutline(GameCanvas.centerX - 20, top, 40, barH + 1, 0xffffff);
        } else if (i == 2) {
            TextRenderer.fillRectColor(GameCanvas.screenWidth - 40, top, 40, barH, 0);
            TextRenderer.drawStringColor(s, GameCanvas.screenWidth - 20,
                    GameCanvas.screenHeight - 5,
                    3, 0xffffff);
            TextRenderer.drawLine(GameCanvas.screenWidth - 40, top, GameCanvas.screenWidth, top, 0xffffff);
            TextRenderer.drawLine(GameCanvas.screenWidth - 40, top,
                    GameCanvas.screenWidth - 40, GameCanvas.screenHeight, 0xffffff);
        }
    }


    /**
     * Treats x,y as the middle of the box, using fieldWidth and fieldHeight; e.g. maxLength 8,
     * fontWidth 5 and fontSpacing 1 give width 8*6+3 = 51, so the left edge lands at x-25.
     */
    public static void drawCentered(TextInputField field, int x, int y) {
        int w = fieldWidth(field);
        int h = fieldHeight(field);
        drawAt(field, x - (w / 2), y - (h / 2));
    }

    public static void drawAt(TextInputField field, int x, int y) {
        if (field == null) {
            return;
        }
        drawField(field, x, y);
    }

    /**
     * Shows the keypad only while TextInputField.symbolMode is on and the field is enabled; the
     * keypad takes its position from the offsets stored by the last drawField.
     */
    public static void drawIfVisible(TextInputField field) {
        if (field == null) {
            return;
        }
        if (TextInputField.symbolMode && field.isEnabled()) {
            drawKeypad(field);
        }
    }

    /**
     * Stores x,y in TextInputField.offsetX and offsetY before drawing anything so drawKeypad can
     * anchor to this box, which is cellWidth wide and rowHeight tall with the capitalized text two
     * pixels in.
     */
    private static void drawField(TextInputField field, int x, int y) {
        TextInputField.offsetX = x;
        TextInputField.offsetY = y;
        int w = TextInputField.cellWidth;
        TextRenderer.fillRectColor(x, y, w, TextInputField.rowHeight, 0);
        TextRenderer.drawRectOutline(x, y, w, TextInputField.rowHeight, 0xffffff);
        TextRenderer.setTextColor(0xffffff);
        TextRenderer.drawStringAtFlag(x + 2, y + 2, field.getCapitalizedText(), 0, false);
        // Cursor, auto spacing and soft keys appear only while the field is enabled.
        if (field.isEnabled()) {
            field.autoSpace(System.currentTimeMillis());
            // Blinks the cursor: it shows when frameCount mod 4 is 0 or 1 and hides on 2 and 3.
            if (GameCanvas.frameCount % 4 < 2) {
                int cx = field.cursor;
                // Underlines the character slot at the cursor; e.g. fontWidth 5, fontSpacing 1 and
                // cursor 3 put it at x+2+18.
                TextRenderer.fillRectColor(x + 2
                                + (cx * (TextRenderer.fontWidth + TextRenderer.fontSpacing)),
                        y + TextRenderer.fontHeight,
                        TextRenderer.fontWidth, 1, 0xffffff);
            }
            // The bar goes down first so the buttons are drawn over it.
            drawFooterBar();
            // OK appears only once the content reaches minLength; the right key reads BACK while
            // the raw text is empty and DEL otherwise.
            if (field.getContentLength() >= field.minLength) {
                drawButton("OK", 0);
            }
            if (field.getRawLength() == 0) {
                drawButton("BACK", 2);
            } else {
                drawButton("DEL", 2);
            }
        }
    }

    /**
     * Draws 39 keys (positions 0 to 38) on a 10-column by 4-row grid, each cell three pixels
     * larger than a glyph, and highlights keyIndex.
     */
    private static void drawKeypad(TextInputField field) {
        int keyIndex = field.keyIndex;
        int cellH = (TextRenderer.fontHeight + 3);
        int cellW = (TextRenderer.fontWidth + 3);
        int pw = cellW * 10 + 1;
        int ph = cellH * 4 + 1;
        int originX = TextInputField.offsetX;
        int originY = TextInputField.offsetY + TextInputField.rowHeight;
        // Placement falls back in order: below the box, then to the right of the box at its top,
        // then starting one row height above the box top when the right side would also run off
        // screen.
        if (TextInputField.offsetY + TextInputField.rowHeight + ph > GameCanvas.screenHeight) {
            originX = TextInputField.offsetX + TextInputField.cellWidth;
            originY = TextInputField.offsetY;
            if (originX + pw > GameCanvas.screenWidth) {
                originX = TextInputField.offsetX;
                originY = TextInputField.offsetY - TextInputField.rowHeight;
            }
        }
        TextRenderer.fillRectColor(originX, originY, pw, ph, 0);
        for (int i = 0; i < 5; i++) {
            TextRenderer.drawLine(originX, originY + (i * cellH), (originX + pw) - 1, originY
                    + (i * cellH), 0xffffff);
        }
        // Eleven vertical lines; the one at column 9 stops a row short, so the last key can span
        // columns 8 and 9 of the bottom row.
        for (int i3 = 0; i3 < 11; i3++) {
            if (i3 == 9) {
                TextRenderer.drawLine(originX + (i3 * cellW),
                        originY, originX + (i3 * cellW), (originY + ph) - 1 - cellH,
                        0xffffff);
            } else {
                TextRenderer.drawLine(originX + (i3 * cellW), originY, originX + (i3 * cellW), (originY
                        + ph) - 1, 0xffffff);
            }
        }
        int highlightW = cellW - 1;
        if (keyIndex == 38) { // the last key spans two cells
            highlightW = (cellW * 2) - 1;
        }
        // The highlight cell comes from keyIndex: column keyIndex mod 10, row keyIndex divided by
        // 10; e.g. keyIndex 23 lights column 3 of row 2.
        TextRenderer.fillRectColor(originX + ((keyIndex % 10) * cellW) + 1,
                originY + ((keyIndex / 10) * cellH) + 1,
                highlightW, cellH - 1, 0xffff);
        int pos = 0;
        for (int row = 0; row < 4; row++) {
            int col = 0;
            // pos stops at 38, so the bottom row draws nine keys and the ninth covers two cells.
            while (col < 10 && pos <= 38) {
                int px = originX + (col * cellW) + (cellW / 2) + 1;
                int py = originY + (row * cellH) + (cellH / 2) + 1;
                TextRenderer.setTextColor(0xffffff);
                // Positions 29, 37 and 38 draw font symbols 88, 89 and 90 in place of charTable
                // entries.
                if (pos == 29) {
                    TextRenderer.font.drawSymbol(88, px
                            - (TextRenderer.fontWidth / 2) - 1, py - (TextRenderer.fontHeight / 2));
                } else if (pos == 37) {
                    TextRenderer.font.drawSymbol(89, px
                            - (TextRenderer.fontWidth / 2) - 1, py - (TextRenderer.fontHeight / 2));
                } else if (pos == 38) {
                    // Grays the last key while GameMain.inputField is shorter than its minLength,
                    // the same condition under which drawField leaves out OK.
                    if (GameMain.inputField.getContentLength() < GameMain.inputField.minLength) {
                        TextRenderer.setTextColor(0x555555);
                    }
                    TextRenderer.font.drawSymbol(90, px - (TextRenderer.fontWidth / 2) - 1, py
                            - (TextRenderer.fontHeight / 2));
                } else {
                    TextRenderer.drawStringColor(TextInputField.charTable[pos], px, py,
                            3, 0xffffff);
                }
                pos++;
                col++;
            }
        }
    }

    /**
     * Width of maxLength characters, each fontWidth plus fontSpacing, plus 3; a null field gives
     * 0, and drawAt skips it.
     */
    public static int fieldWidth(TextInputField field) {
        if (field == null) {
            return 0;
        }
        return ((field.maxLength * (TextRenderer.fontWidth + TextRenderer.fontSpacing)) + 3);
    }

    public static int fieldHeight(TextInputField field) {
        if (field == null) {
            return 0;
        }
        return (TextRenderer.fontHeight + 2);
    }

    public static String[] wrapText(String description, int parseW) {
        return TextRenderer.font.wrapLines(description, parseW);
    }

    /**
     * Counts pages with the same walk setLines uses, so pageStarts gets one slot per page start.
     * Each of the i entries counts as j wide with a k gap after it, and an entry starts a new page
     * when it is listed in ai (other than index 0) or when it would push the running width past
     * parseW. ai is consumed in order, so its indexes must ascend; ai[0] is read first, so ai
     * cannot be empty. Example: parseW 100, j 30, k 10, five entries and ai {0}: the width reaches
     * 80 after two entries, so entries 2 and 4 start pages and the result is 3.
     */
    private static int countPages(int i, int j, int k, int parseW, int[] ai) {
        int lines = 0;
        int lineW = 0;
        int n = 0;
        int next = ai[0];
        for (int w = 0; w < i; w++) {
            if (w == next) {
                if (next != 0) {
                    lines++;
                    lineW = 0;
                }
                n++;
                if (n != ai.length) {
                    next = ai[n];
                }
            }
            int wordW = j;
            if (lineW + wordW > parseW) {
                lines++;
                lineW = 0;
            }
            lineW += wordW + k;
        }
        return (lines + 1);
    }

    /**
     * Copies the vector into lines and ai into breakIndexes, then records the first entry of each
     * page in pageStarts, sized by countPages. Both walks make the same break decisions, so the
     * array length matches; with the example in countPages, pageStarts becomes {0, 2, 4}.
     */
    public static void setLines(Vector vector, int[] ai, int j, int k, int parseW) {
        lines = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            lines[i] = (String) vector.elementAt(i);
        }
        pageCount = countPages(lines.length, j, k, parseW, ai);
        breakIndexes = new int[ai.length];
        System.arraycopy(ai, 0, breakIndexes, 0, ai.length);
        pageStarts = new int[pageCount];
        int index = 0;
        int lineW = 0;
        int n = 0;
        int next = ai[0];
        for (int w = 0; w < vector.size(); w++) {
            if (w == next) {
                if (next != 0) {
                    index++;
                }
                // Slot 0 keeps its default of 0 when ai does not start at entry 0.
                pageStarts[index] = w;
                lineW = 0;
                n++;
                if (n != ai.length) {
                    next = ai[n];
                }
            }
            int wordW = j;
            if (lineW + wordW > parseW) {
                index++;
                pageStarts[index] = w;
                lineW = 0;
            }
            lineW += wordW + k;
        }
    }

    /**
     * Drops the page tables and lines; pageCount and the option cursor keep their values.
     */
    public static void clear() {
        pageStarts = null;
        breakIndexes = null;
        lines = null;
    }

    public static void drawTextCentered(String s, int parseW) {
        drawTextLines(s, parseW, GameCanvas.centerY, TextRenderer.fontHeight / 2);
    }

    /**
     * Wraps the text to parseW and centers the block on centerY, each line centered on centerX.
     * The height is the line count times fontHeight plus interval between lines; e.g. 3 lines,
     * fontHeight 12 and interval 6 give 48, so the lines sit at centerY-24, centerY-6 and
     * centerY+12.
     */
    public static void drawTextLines(String description, int parseW, int centerY,
                              int interval) {
        String[] ls = wrapText(description, parseW);
        int spaceH = TextRenderer.fontHeight;
        int totalH = ls.length * spaceH + interval * (ls.length - 1);
        int curY = centerY - totalH / 2;
        for (int i = 0; i < ls.length; i++) {
            TextRenderer.drawStringColor(ls[i], GameCanvas.centerX, curY + i * (spaceH + interval),
                    17, 0xffffff);
        }
    }

    /**
     * Steps selectedIndex with wraparound, -3 back and -4 forward; with one option or none it
     * stays put. Example: optionCount 3 and index 0, key -3 gives 2.
     */
    public static void moveSelection(int keyCode) {
        if (optionCount > 1) {
            if (keyCode == -3) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = optionCount - 1;
                }
            }
            if (keyCode == -4) {
                selectedIndex++;
                if (selectedIndex >= optionCount) {
                    selectedIndex = 0;
                }
            }
        }
    }

}
