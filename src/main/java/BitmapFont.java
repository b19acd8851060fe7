/*
 * Draws and measures text from a one-row strip image in which each glyph fills one cellWidth-wide
 * cell. getGlyphIndex picks the cell, and TextRenderer.drawImageClipped draws it. getCharWidth
 * gives narrower advance widths for a few characters. loadFontImage reads the image bytes and
 * patches a colour into them before decoding. wrapLines splits text into lines that fit a width,
 * using those widths, and stores them in the shared lines vector and lineCount, so each call
 * replaces the previous result.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Image image;
    public int cellWidth;
    public int cellHeight;
    public int spacing;
    /**
     * Scratch buffer for wrapLines, emptied and refilled on every call.
     */
    public Vector lines;
    /**
     * Line count from the latest wrapLines call. It can differ from lines.size(): for an empty
     * string the vector holds one line but the count is 0.
     */
    int lineCount;

    public BitmapFont(String path, int cellW, int cellH, int spacing, int colour) {
        this.cellWidth = cellW;
        this.cellHeight = cellH;
        this.spacing = spacing;
        this.lines = new Vector();
        // The image may be null, because loadFontImage returns null on any exception.
        this.image = loadFontImage(path, colour);
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public static Image loadFontImage(String path, int colour) {
        try {
            byte[] data = ResourceLoader.readResource(path);
            // Split the packed RGB int into its red, green and blue bytes; bits above the lowest
            // 24 are ignored.
            byte nR = (byte) ((colour >> 16) & 255);
            byte nG = (byte) ((colour >> 8) & 255);
            byte nB = (byte) (colour & 255);
            // Recolour the first palette entry and rewrite that chunk's CRC
            if (data[41] != nR || data[42] != nG || data[43] != nB) {
                data[41] = nR;
                data[42] = nG;
                data[43] = nB;
                // The CRC covers the 10 bytes from offset 37 and is stored big-endian in bytes 47
                // to 50, so the resource must match these fixed offsets. The patch is skipped when
                // the colour already matches.
                long crc = TextRenderer.crc32(data, 37, 10);
                data[47] = (byte) ((crc >> 24) & 255);
                data[48] = (byte) ((crc >> 16) & 255);
                data[49] = (byte) ((crc >> 8) & 255);
                data[50] = (byte) (crc & 255);
            }
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("font fail : ==============================").append(path).append(",e=").append(e).toString());
            return null;
        }
    }

    /**
     * Greedy word wrap that scans i along the string and measures the text from strReadindex (the
     * start of the current line) up to i, while lastBlankIndex remembers the last space. A line is
     * emitted at a '|' or when the width exceeds boundWidth, breaking at the last space or
     * mid-word if the line has no space. Returns the line count, or 0 on any exception.
     */
    private int wrapText(Vector vStr, String str, int boundWidth) {
        vStr.removeAllElements();
        int strReadindex = 0;
        int lastBlankIndex = 0;
        // Strings shorter than 2 characters become a single line. For an empty string that line is
        // empty, but the returned count is 0.
        if (str.length() < 2) {
            vStr.addElement(str);
            return str.length();
        }
        try {
            // Example with 7-pixel characters (cellWidth 6, spacing 1) and boundWidth 20, for "AB
            // CD EF". At the space at 2, "AB" is 14, so lastBlankIndex becomes 2. At 'C', "AB " is
            // 21, so i backs up to 2 and "AB" is emitted. "CD" follows the same way, and at the
            // end "EF" (14) fits, giving three lines.
            int i = 1;
            while (i <= str.length()) {
                String tStr = str.substring(strReadindex, i);
                if (i != str.length()) {
                    // A '|' forces a break and is copied into neither line; two bars in a row
                    // produce an empty line.
                    if (str.charAt(i) == '|') {
                        if (strReadindex == i) {
                            vStr.addElement("");
                        } else {
                            vStr.addElement(str.substring(strReadindex, i));
                        }
                        strReadindex = i + 1;
                    } else {
                        int wordLength;
                        if (str.charAt(i) == ' ') {
                            wordLength = getStringWidth(tStr);
                            if (wordLength > boundWidth) {
                                // The current line has no space yet, so find the longest prefix
                                // that fits by measuring longer and longer substrings. The emitted
                                // line ends before index tempBreak, and the next line begins at
                                // tempBreak + 1.
                                if (lastBlankIndex < strReadindex) {
                                    int tempBreak = i;
                                    for (int tl = strReadindex + 1; tl < i; tl++) {
                                        if (TextRenderer.measureText(str.substring(strReadindex, tl)) > boundWidth) {
                                            tempBreak = tl - 1;
                                            break;
                                        }
                                    }
                                    i = tempBreak;
                                } else {
                                    i = lastBlankIndex;
                                }
                                vStr.addElement(str.substring(strReadindex, i));
                                strReadindex = i + 1;
                            } else if (wordLength == boundWidth) {
                                vStr.addElement(str.substring(strReadindex, i));
                                strReadindex = i + 1;
                                lastBlankIndex = i;
                            } else {
                                lastBlankIndex = i;
                            }
                        } else {
                            wordLength = getStringWidth(tStr);
                            // While strReadindex and lastBlankIndex are both 0, an overlong first
                            // word is not split here; it is handled when a space or the end of the
                            // string is reached.
                            if (wordLength > boundWidth && !(strReadindex == 0 && lastBlankIndex == 0)) {
                                if (lastBlankIndex < strReadindex) {
                                    vStr.addElement(str.substring(strReadindex, i));
                                    strReadindex = i;
                                } else {
                                    // Back up to the last space; the i++ at the bottom of the loop
                                    // resumes scanning just after it.
                                    i = lastBlankIndex;
                                    vStr.addElement(str.substring(strReadindex, i));
                                    strReadindex = i + 1;
                                }
                            }
                        }
                    }
                } else if (strReadindex == 0 && lastBlankIndex == 0) {
                    // End of the string with no break and no space seen: the whole string is one
                    // line.
                    vStr.addElement(str);
                } else if (getStringWidth(str.substring(strReadindex)) > boundWidth) {
                    // The remainder is too wide, so split it once more at the last space, giving
                    // two final lines.
                    vStr.addElement(str.substring(strReadindex, lastBlankIndex));
                    vStr.addElement(str.substring(lastBlankIndex + 1));
                } else {
                    vStr.addElement(str.substring(strReadindex));
                }
                i++;
            }
            return vStr.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Copies the wrapped lines into a new array, which survives later calls, unlike the lines
     * vector.
     */
    public final String[] wrapLines(String str, int boundWidth) {
        int lineCount = wrapText(this.lines, str, boundWidth);
        String[] result = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            result[i] = (String) this.lines.elementAt(i);
        }
        this.lineCount = lineCount;
        return result;
    }

    /**
     * Horizontal offset for an anchor. 3, 17 and 33 centre the text (width 20 gives -10); 10, 24
     * and 40 right-align it (-20); any other value gives 0. Halving rounds toward zero, so width 7
     * gives -3.
     */
    public static int getAnchorXOffset(int anchor, int width) {
        if (anchor == 3 || anchor == 17 || anchor == 33) {
            return -(width / 2);
        }
        if (anchor == 10 || anchor == 24 || anchor == 40) {
            return -width;
        }
        return 0;
    }

    /**
     * Vertical offset for an anchor. 3, 6 and 10 centre the text, 33, 36 and 40 align its bottom,
     * and any other value gives 0.
     */
    public static int getAnchorYOffset(int anchor, int height) {
        if (anchor == 3 || anchor == 6 || anchor == 10) {
            return -(height / 2);
        }
        if (anchor == 33 || anchor == 36 || anchor == 40) {
            return -height;
        }
        return 0;
    }

    /**
     * Draws one full cell and returns the advance width without spacing; a space draws nothing and
     * advances cellWidth. With centeredDraw the cell is shifted left by half its unused width. For
     * example, with cellWidth 6, 'i' (width 1) is drawn at pixelX - 2 and returns 1.
     */
    public final int drawChar(char ch, int pixelX, int pixelY, boolean centeredDraw) {
        int glyphIndex = getGlyphIndex(ch);
        if (glyphIndex == 99) {
            return this.cellWidth;
        }
        int srcX = glyphIndex * this.cellWidth;
        int adjustedX = 0;
        int drawWidth = 0;
        if (centeredDraw) {
            drawWidth = getCharWidth(ch);
            adjustedX = (this.cellWidth - drawWidth) / 2;
        } else {
            drawWidth = this.cellWidth;
        }
        if (glyphIndex == 95) {
            drawWidth = this.cellWidth + this.spacing;
        }
        TextRenderer.drawImageClipped(this.image, pixelX - adjustedX, pixelY, this.cellWidth, this.cellHeight, srcX, 0);
        return drawWidth;
    }

    /**
     * Draws cell symbolIndex directly, skipping the character map; symbol 90 is drawn two cells
     * wide from the same source x.
     */
    public final void drawSymbol(int symbolIndex, int pixelX, int pixelY) {
        int srcX = symbolIndex * this.cellWidth;
        int width = this.cellWidth;
        if (symbolIndex == 90) {
            width = this.cellWidth + this.cellWidth;
        }
        TextRenderer.drawImageClipped(this.image, pixelX - 0, pixelY, width, this.cellHeight, srcX, 0);
    }

    /**
     * Maps a character to its cell: digits to 0-9, A-Z to 10-35, a-z to 36-61, then punctuation.
     * '(' and '<' share a cell, as do ')' and '>'. Space maps to 99, which drawChar treats as
     * blank, and any unmapped character falls back to cell 0, the '0' glyph.
     */
    private static int getGlyphIndex(char ch) {
        int result = 0;
        if (ch >= 'A' && ch <= 'Z') {
            result = 10 + (ch - 'A');
        } else if (ch >= 'a' && ch <= 'z') {
            result = 36 + (ch - 'a');
        } else if (ch >= '0' && ch <= '9') {
            result = 0 + (ch - '0');
        } else if (ch == '+') {
            result = 62;
        } else if (ch == '-') {
            result = 63;
        } else if (ch == '/') {
            result = 64;
        } else if (ch == '*') {
            result = 65;
        } else if (ch == '=') {
            result = 66;
        } else if (ch == '.') {
            result = 67;
        } else if (ch == ',') {
            result = 68;
        } else if (ch == '!') {
            result = 69;
        } else if (ch == '?') {
            result = 70;
        } else if (ch == '_') {
            result = 71;
        } else if (ch == ':') {
            result = 72;
        } else if (ch == ';') {
            result = 73;
        } else if (ch == '[') {
            result = 74;
        } else if (ch == ']') {
            result = 75;
        } else if (ch == '(' || ch == '<') {
            result = 76;
        } else if (ch == ')' || ch == '>') {
            result = 77;
        } else if (ch == '"') {
            result = 78;
        } else if (ch == '&') {
            result = 79;
        } else if (ch == '@') {
            result = 80;
        } else if (ch == '~') {
            result = 81;
        } else if (ch == '^') {
            result = 83;
        } else if (ch == '\'') {
            result = 84;
        } else if (ch == '#') {
            result = 85;
        } else if (ch == '%') {
            result = 86;
        } else if (ch == '$') {
            result = 87;
        } else if (ch == ' ') {
            result = 99;
        }
        return result;
    }

    /**
     * Measures through measureChars, so the total includes spacing after every character, the last
     * one too.
     */
    public final int measureString(String input) {
        int length = input.length();
        char[] buffer = new char[length];
        input.getChars(0, length, buffer, 0);
        return measureChars(buffer, 0, length);
    }

    /**
     * limit is a character count, not an end index. Example: "il" with spacing 1 gives (1+1)+(1+1)
     * = 4.
     */
    public final int measureChars(char[] chars, int offset, int limit) {
        int totalWidth = 0;
        int end = offset + limit;
        for (int i = offset; i < end; i++) {
            totalWidth += getCharWidth(chars[i]) + this.spacing;
        }
        return totalWidth;
    }

    /**
     * Advance widths for narrow glyphs; every other character, space and unmapped ones included,
     * uses the full cellWidth.
     */
    private int getCharWidth(char ch) {
        switch (ch) {
            case '!':
                return 1;
            case '\'':
                return 3;
            case ',':
                return 1;
            case '.':
                return 1;
            case '0':
                return 4;
            case '1':
                return 3;
            case '2':
                return 4;
            case '3':
                return 4;
            case '5':
                return 4;
            case '6':
                return 4;
            case '8':
                return 4;
            case '9':
                return 4;
            case ';':
                return 1;
            case 'i':
                return 1;
            case 'j':
                return 2;
            case 'l':
                return 1;
            case 'r':
                return 4;
            default:
                return this.cellWidth;
        }
    }

    /**
     * Same sum as measureString, but a null input or any other exception yields 0 instead of being
     * thrown; wrapText uses this for its width checks.
     */
    public final int getStringWidth(String input) {
        try {
            int length = input.length();
            char[] buffer = new char[length];
            input.getChars(0, length, buffer, 0);
            int totalWidth = 0;
            for (int i = 0; i < length; i++) {
                totalWidth += getCharWidth(buffer[i]) + this.spacing;
            }
            return totalWidth;
        } catch (Exception e) {
            return 0;
        }
    }
}
