/**
 * Edits a length-limited text by keypad in two ways: multi-tap, where repeated presses of one
 * digit key cycle letters in the character under the cursor, and a symbol grid, where direction
 * keys move keyIndex over a 10-column table and select enters that cell. Both paths end in
 * handleMultiTapKey or appendChar, which keep text, cursor and the repeat state in step; a
 * trailing space is a placeholder at the cursor that the next character fills. inputMode picks
 * accepted keys: 10 letters, 12 letters and digits with spaces, 11 plain digits.
 */
public final class TextInputField {
    /**
     * Static, so shared by every field; each constructor resets it to false.
     */
    public static boolean   symbolMode;          // 符号输入标志
    private StringBuffer    text;            // 当前输入text
    public  int             maxLength;                  // 输入text最大长度
    public  int             minLength;                   // 输入text最小长度
    private int             lastKey;         // 上一个按下的按键
    private int             keyRepeat;         //连按字符的个数
    /**
     * Base character of the last digit key; a different base resets keyRepeat.
     */
    private char            lastChar;
    /**
     * 10, 11 or 12 choose the accepted character keys; delete and confirm work in any mode.
     */
    private int             inputMode;
    private boolean         enabled;      // 是否输入textbox有效
    private long            lastKeyTime;  // 上次按键时间，用来判断连续输入还是放弃输入该字符
    /**
     * Index of the character being edited, held at or below maxLength-1 by the handlers; it may
     * sit one past the last character.
     */
    public int            cursor;
    /**
     * Changes how key -4 adds a space in mode 12.
     */
    private boolean insertMode;
    /**
     * Static and recomputed by each constructor from TextRenderer metrics: room for maxLength
     * characters plus 3 pixels.
     */
    public  static int cellWidth;
    public  static int rowHeight;
    /**
     * 39 labels read in rows of 10; keyIndex addresses it, and the blank cells 29, 37 and 38 act
     * as keys in handleSymbolKey.
     */
    public  static String[] charTable = {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", 
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", 
        "K", "L", "M", "N", "O", "P", "Q", "R", "S"," ", 
        "T", "U", "V", "W", "X", "Y", "Z"," "," "};
    public  static int          offsetX, offsetY;

    public  int             keyIndex;               //当前选中的按键
    public TextInputField(String text, int inputMaxLength, int inputMinLength,
                   int mode) {
        this.text      = new StringBuffer(text);
        maxLength      = inputMaxLength;
        minLength = inputMinLength;
        inputMode      = mode;
        keyRepeat      = 0;
        lastChar       = ' ';
        enabled        = true;
        lastKeyTime    = 0L;
        insertMode     = false;
        cellWidth  = maxLength * (TextRenderer.fontWidth + TextRenderer.fontSpacing) + 3;
        rowHeight      = TextRenderer.fontHeight + 2;
        // The cursor starts on the last character, or 0 for empty text, so a new key press goes
        // after that character.
        cursor         = text.length() - 1;
        if (cursor < 0) {
            cursor = 0;
        }
        symbolMode     = false;
    }

    public  final void   setInsertMode(boolean insert) {
        insertMode = insert;
    }

    /**
     * Shortens the buffer itself from the end until a non-space; an all-space text becomes empty.
     */
    private void trimTrailingSpaces() {
        if (text == null) {
            return;
        }
        for (int i = text.length() - 1; i >= 0; i--) {
            if (text.charAt(i) != ' ') {
                break;
            }
            text.setLength(i);
        }
    }
    public  final String getTrimmedText() {
        // Trims the live buffer, not a copy, then returns it with its first letter upper-cased; on
        // any exception it prints and returns ERRTRIM.
        try {
            trimTrailingSpaces();
            return getCapitalizedText();
        } catch (Exception exception) {
            System.out.println((new StringBuffer())
                    .append("exc in getTrimString, e=")
                    .append(exception).toString());
        }
        return "ERRTRIM";
    }

    public  final String getCapitalizedText() {
        try {
            StringBuffer stringbuffer;
            if ((stringbuffer = new StringBuffer(text.toString())).length() > 0) {
                stringbuffer.setCharAt(0, Character.toUpperCase(text.charAt(0)));
            }
            return stringbuffer.toString();
        } catch (Exception exception) {
            System.out.println((new StringBuffer())
                    .append("exc in getString,e=").append(exception)
                    .toString());
        }
        return "ERRGETSTR";
    }

    /**
     * Length up to the last non-space, e.g. "AB " gives 2; null or all spaces give 0, and the
     * buffer is left unchanged.
     */
    public  final int getContentLength() {
        if (text == null) {
            return 0;
        }
        for (int i = text.length() - 1; i >= 0; i--) {
            if (text.charAt(i) != ' ') {
                return i + 1;
            }
        }
        return 0;
    }

    public  final int getRawLength() {
        if (text == null) {
            return 0;
        }
        return text.length();
    }

    public  final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public  final boolean isEnabled() {
        return enabled;
    }

    /**
     * In mode 12, after 3000 ms with no key press (now against lastKeyTime), a space placeholder
     * is appended, so the next press starts a new character instead of cycling; it needs the
     * cursor on the last, non-space character and room below maxLength.
     */
    public  final void autoSpace(long now) {
        if (text.length() > 0 && text.length() == cursor + 1
                && text.charAt(cursor) != ' ' && lastKeyTime + 3000L <= now
                && inputMode == 12 && text.length() < maxLength) {
            text.append(' ');
            keyRepeat = 0;
            cursor++;
        }
    }
    /**
     * Returns 0 to keep editing, 1 when delete on empty text closes the field, 2 when confirm
     * succeeds; both non-zero results disable the field.
     */
    public  final int handleKey(int key) {
        if (symbolMode) {
            return handleSymbolKey(key);
        } else {
            return handleMultiTapKey(key);
        }
    }

    /**
     * Direction keys move over the grid with wrap-around, clamped to 38 because the last row has 9
     * cells; -5 selects, while -6 and -7 pass straight to multi-tap handling.
     */
    private int handleSymbolKey(int key) {
        if (key == -4) { //right
            keyIndex++;
            // Right past a row end returns to its start, e.g. 9 to 0; past 38 it goes to 30.
            if (keyIndex == 10 || keyIndex == 20 || keyIndex == 30) {
                keyIndex -= 10;
            } else if (keyIndex > 38) {
                keyIndex = 30;
            }
        } else if (key == -3) { //left
            keyIndex--;
            // Left from a row start goes to the row end, e.g. 10 to 19 and 0 to 9; from 30 the
            // target 39 is clamped to 38.
            if (keyIndex == 9 || keyIndex == 19 || keyIndex == 29) {
                keyIndex += 10;
                if (keyIndex > 38) {
                    keyIndex = 38;
                }
            } else if (keyIndex < 0) {
                keyIndex += 10;
            }
        } else if (key == -1) { //up
            // Up from the top row wraps to the bottom, e.g. 5 to 35, with 9 clamped to 38.
            keyIndex -= 10;
            if (keyIndex < 0) {
                keyIndex += 40;
                if (keyIndex > 38) {
                    keyIndex = 38;
                }
            }
        } else if (key == -2) { //down
            // Down from the bottom row wraps to the top, e.g. 35 to 5; from 29 the target 39 is
            // clamped to 38.
            keyIndex += 10;
            if (keyIndex > 38) {
                if (keyIndex == 39) {
                    keyIndex = 38;
                } else {
                    keyIndex -= 40;
                    if (keyIndex > 38) {
                        keyIndex = 38;
                    }
                }
            }
        } else if (key == -7) {
            return handleMultiTapKey(key);
        } else if (key == -6) {
            return handleMultiTapKey(key);
        } else if (key == -5) { //select
            // Cells 0 to 28 and 30 to 36 enter their character; 29 acts as delete (-7), 37 as
            // space (-4) and 38 as confirm (-6).
            switch (keyIndex) {
            default:
                char c = '0';
                switch (keyIndex) {
                case 0:
                default:
                    c = '0';
                    break;

                case 1:
                    c = '1';
                    break;

                case 2:
                    c = '2';
                    break;

                case 3:
                    c = '3';
                    break;

                case 4:
                    c = '4';
                    break;

                case 5:
                    c = '5';
                    break;

                case 6:
                    c = '6';
                    break;

                case 7:
                    c = '7';
                    break;

                case 8:
                    c = '8';
                    break;

                case 9:
                    c = '9';
                    break;

                case 10:
                    c = 'A';
                    break;

                case 11:
                    c = 'B';
                    break;

                case 12:
                    c = 'C';
                    break;

                case 13:
                    c = 'D';
                    break;

                case 14:
                    c = 'E';
                    break;

                case 15:
                    c = 'F';
                    break;

                case 16:
                    c = 'G';
                    break;

                case 17:
                    c = 'H';
                    break;

                case 18:
                    c = 'I';
                    break;

                case 19:
                    c = 'J';
                    break;

                case 20:
                    c = 'K';
                    break;

                case 21:
                    c = 'L';
                    break;

                case 22:
                    c = 'M';
                    break;

                case 23:
                    c = 'N';
                    break;

                case 24:
                    c = 'O';
                    break;

                case 25:
                    c = 'P';
                    break;

                case 26:
                    c = 'Q';
                    break;

                case 27:
                    c = 'R';
                    break;

                case 28:
                    c = 'S';
                    break;

                case 30:
                    c = 'T';
                    break;

                case 31:
                    c = 'U';
                    break;

                case 32:
                    c = 'V';
                    break;

                case 33:
                    c = 'W';
                    break;

                case 34:
                    c = 'X';
                    break;

                case 35:
                    c = 'Y';
                    break;

                case 36:
                    c = 'Z';
                    break;
                }
                appendChar(c);
                lastKey = key;
                break;

            case 29:
                return handleMultiTapKey(-7);

            case 37:
                return handleMultiTapKey(-4);

            case 38:
                return handleMultiTapKey(-6);
            }
        }
        return 0;
    }
    private int handleMultiTapKey(int key) {
        // lastKeyTime is stamped on every call so autoSpace can measure idle time.
        lastKeyTime = System.currentTimeMillis();
        if (key == -7 || key == -8 || key == -3) {
            // Only -7 or -8 on empty text closes the field; -3 on empty text does nothing.
            if (key != -3 && text.length() == 0) {
                setEnabled(false);
                return 1;
            }
            // Cursor past the end: it steps back and the text is cut to it, e.g. length 2 with
            // cursor 2 becomes length 1 with cursor 1.
            if (text.length() < cursor + 1) {
                if (--cursor < 0) {
                    cursor = 0;
                }
                text.setLength(cursor);
            } else if (text.length() == cursor + 1) {
                int wasSpace = 0;
                if (text.charAt(cursor) == ' ') {
                    wasSpace = 1;
                }
                if (cursor == maxLength - 1 && wasSpace == 0) {
                    text.setLength(cursor);
                } else {
                    text.setLength(cursor);
                    if (--cursor < 0) {
                        cursor = 0;
                    }
                    if (wasSpace != 0) {
                        text.setLength(cursor);
                    }
                }
            }
            lastKey = key;
            keyRepeat = 0;
        } else if (key == -4) {
            // In insert mode a space is appended when there is text and room; otherwise the
            // current non-space character is committed by moving on and appending a placeholder,
            // and an out-of-range charAt is swallowed as a no-op.
            if (inputMode == 12) {
                if (insertMode) {
                    if (text.length() < maxLength && text.length() > 0
                            && cursor < maxLength - 1) {
                        text.append(' ');
                        lastKey = key;
                        keyRepeat = 0;
                        cursor++;
                    }
                } else if (cursor < maxLength - 1) {
                    try {
                        if (text.charAt(cursor) != ' ') {
                            cursor++;
                            text.append(' ');
                            keyRepeat = 0;
                        }
                    } catch (Exception exception) {
                    }
                }
            }
        } else if (key == -6) {
            // Confirm needs at least one non-space character and at least minLength of them.
            if (getContentLength() > 0 && getContentLength() >= minLength) {
                setEnabled(false);
                return 2;
            }
        } else if ((inputMode == 10 && key >= 50 && key <= 57)
                || (inputMode == 12 && key >= 48 && key <= 57)) {
            // keyBase is the first letter of the key's group and mulN the letters it cycles: 2
            // gives A to C, 7 gives P to S and 9 W to Z; 0 and 1 type themselves.
            int keyBase = 65;
            int mulN = 3;
            switch (key) {
                default:
                    break;
                case 48: // '0'
                    keyBase = 48;
                    mulN = 0;
                    break;
                case 49: // '1'
                    keyBase = 49;
                    mulN = 0;
                    break;
                case 51: // '3'
                    keyBase = 68;
                    break;
                case 52: // '4'
                    keyBase = 71;
                    break;
    
                case 53: // '5'
                    keyBase = 74;
                    break;
    
                case 54: // '6'
                    keyBase = 77;
                    break;
    
                case 57: // '9'
                    keyBase = 87;
                    mulN = 4;
                    break;
                case 56: // '8'
                    keyBase = 84;
                    break;
    
                case 55: // '7'
                    keyBase = 80;
                    mulN = 4;
                    break;
            }
            if (lastChar != keyBase) {
                keyRepeat = 0;
            }
            lastChar = (char) keyBase;
            keyRepeat++;
            // 0 and 1 add their digit on every press through appendChar instead of cycling.
            if (mulN == 0) {
                appendChar((char) keyBase);
                lastKey = key;
            } else if (lastKey == key) {
                char c = 0;
                c = (char) ((keyBase + (keyRepeat - 1) % mulN));
                if (inputMode == 12 && keyRepeat - 1 == mulN) {
                    c = (char) key;
                    keyRepeat = 0;
                }
                text.setCharAt(cursor, c);
            } else {
                // A new key starts a character: it fills a placeholder space or goes after the
                // current character, and at maxLength-1 overwrites that character instead.
                if (text.length() < cursor + 1) {
                    text.append((char) keyBase);
                } else if (text.length() == cursor + 1) {
                    if (text.charAt(cursor) == ' ') {
                        text.setCharAt(cursor, (char) keyBase);
                    } else if (++cursor > maxLength - 1) {
                        cursor = maxLength - 1;
                        text.setCharAt(cursor, (char) keyBase);
                    } else {
                        text.append((char) keyBase);
                    }
                }
                lastKey = key;
                keyRepeat = 1;
            }
        } else if (inputMode == 11 && key >= 48 && key <= 57
                && text.length() < maxLength) {
            // Digits are appended while below maxLength; the cursor follows the end but is held at
            // maxLength-1.
            text.append((char) key);
            cursor++;
            if (cursor >= maxLength) {
                cursor = maxLength - 1;
            }
        }
        return 0;
    }
    /**
     * Places c the same way a new multi-tap key does and sets keyRepeat to 1, so a later digit-key
     * press is counted as a repeat.
     */
    private void appendChar(char c) {
        if (text.length() < cursor + 1) {
            text.append(c);
        } else if (text.length() == cursor + 1) {
            if (text.charAt(cursor) == ' ') {
                text.setCharAt(cursor, c);
            } else if (++cursor > maxLength - 1) {
                cursor = maxLength - 1;
                text.setCharAt(cursor, c);
            } else {
                text.append(c);
            }
        }
        keyRepeat = 1;
    }

}
