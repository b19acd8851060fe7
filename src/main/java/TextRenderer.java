/*
 * Draws bitmap-font text and clipped image regions on a MIDP Graphics, and rebuilds small indexed
 * PNG images, optionally mirrored left to right. beginDraw stores the Graphics and its clip, which
 * drawImageClipped restores after each call. initFont must run before any text call, because every
 * text method goes through the static font. Text color is switched by swapping the font's image,
 * using four cached tints and a fresh load for any other color. loadPng reads size, palette and
 * one stored deflate block at fixed offsets, and encodePng writes a new PNG into a static buffer
 * with its own CRC-32 and Adler-32 values.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{
  /**
   * Forces a line break in drawWrappedText.
   */
  public static char SEPARATOR_CHAR = '|';
  
  public static Graphics graphics;
  private static int savedClipX;
  private static int savedClipY;
  private static int savedClipWidth;
  private static int savedClipHeight;
  public static BitmapFont font;
  private static Image whiteImage;
  private static Image blackImage;
  private static Image lightGrayImage;
  private static Image darkGrayImage;
  public static int fontHeight;
  public static int fontWidth;
  public static int fontSpacing;

  public static void beginDraw(Graphics g)
  {
    // Must be called with the frame's Graphics before drawImageClipped, which resets the clip to
    // the values saved here.
    graphics = g;
    savedClipX = graphics.getClipX();
    savedClipY = graphics.getClipY();
    savedClipWidth = graphics.getClipWidth();
    savedClipHeight = graphics.getClipHeight();
  }
  
  public static void drawImageClipped(Image image, int x, int y, int width, int height, int anchorX, int anchorY)
  {
    // Narrows the clip to the target rectangle and draws the whole image shifted by the anchor, so
    // only the width by height region starting at (anchorX, anchorY) shows; 20 is TOP|LEFT.
    graphics.clipRect(x, y, width, height);
    graphics.drawImage(image, x - anchorX, y - anchorY, 20);
    // Restores the clip saved by beginDraw, not the clip that was active on entry.
    graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
  }
  
  public static void drawImageAnchored(Image image, int x, int y, int width, int height, int anchorX, int anchorY, int flags)
  {
    int dx = 0;
    int dy = 0;
    // Flag bits follow the MIDP anchors: 1 centers horizontally, 8 right-aligns, 2 centers
    // vertically and 32 bottom-aligns; width 10 with bit 1 shifts x by -5.
    if ((flags & 0x1) != 0) {
      dx = -(width >> 1);
    } else if ((flags & 0x8) != 0) {
      dx = -width;
    }
    if ((flags & 0x2) != 0) {
      dy = -(height >> 1);
    } else if ((flags & 0x20) != 0) {
      dy = -height;
    }
    drawImageClipped(image, x + dx, y + dy, width, height, anchorX, anchorY);
  }
  
  public static void drawRectOutline(int x, int y, int width, int height, int lineColor)
  {
    graphics.setColor(lineColor);
    // MIDP drawRect covers width + 1 by height + 1 pixels, hence the -1.
    graphics.drawRect(x, y, width - 1, height - 1);
  }
  
  public static void fillRectColor(int x, int y, int width, int height, int fillColor)
  {
    graphics.setColor(fillColor);
    graphics.fillRect(x, y, width, height);
  }
  
  public static void drawLine(int x1, int y1, int x2, int y2, int lineColor)
  {
    graphics.setColor(lineColor);
    graphics.drawLine(x1, y1, x2, y2);
  }
  
  private static void drawFontImage(Image image)
  {
    font.setImage(image);
  }
  
  private static void drawCharsLine(char[] chars, int start, int count, int x, int y, int anchor, boolean highlight)
  {
    int spare1 = 0;
    int spare2 = 0;
    // Anchor offsets come from the width of the whole run, and each character then advances
    // cursorX by the width drawChar returns plus font.spacing.
    int anchorXOffset = BitmapFont.getAnchorXOffset(anchor, font.measureChars(chars, start, count));
    int anchorYOffset = BitmapFont.getAnchorYOffset(anchor, font.cellHeight);
    int end = start + count;
    int cursorX = x;
    for (int idx = start; idx < end; idx++) {
      cursorX += font.drawChar(chars[idx], cursorX + anchorXOffset, y + anchorYOffset, highlight) + font.spacing;
    }
  }
  
  private static void drawChars(char[] chars, int start, int count, int x, int y, int anchor)
  {
    drawCharsLine(chars, start, count, x, y, anchor, true);
  }
  
  public static void drawString(String text, int x, int y, int anchor)
  {
    drawChars(text.toCharArray(), 0, text.length(), x, y, anchor);
  }
  
  public static void drawStringColor(String text, int x, int y, int anchor, int textColor)
  {
    // Restoring the previous color afterwards reloads that color's font image.
    int savedColor = color;
    setTextColor(textColor);
    drawChars(text.toCharArray(), 0, text.length(), x, y, anchor);
    color = savedColor;
    setTextColor(color);
  }
  
  public static void drawStringAt(int x, int y, String text, int anchor)
  {
    drawChars(text.toCharArray(), 0, text.length(), x, y, anchor);
  }
  
  public static void drawStringAtFlag(int x, int y, String text, int anchor, boolean highlight)
  {
    drawCharsLine(text.toCharArray(), 0, text.length(), x, y, anchor, highlight);
  }
  
  public static void drawStringCentered(int x, int y, String text, int anchor, int textColor)
  {
    // Shifts x left by half the measured width before the anchor applies, so with a left anchor
    // the text centers on x.
    drawStringColor(text, x - measureText(text) / 2, y, anchor, textColor);
  }
  
  public static void drawStringWithColor(String text, int x, int y, int maxWidth, int anchor, int lineGap)
  {
    drawWrappedText(text, x, y, maxWidth, anchor, lineGap, color);
  }
  
  public static void drawStringAnchored(String text, int y, int maxWidth, int lineGap, int textColor)
  {
    // Anchor 17 is HCENTER|TOP, centered on GameCanvas.centerX.
    drawWrappedText(text, GameCanvas.centerX, y, maxWidth, 17, lineGap, textColor);
  }
  
  // Breaks lines at SEPARATOR_CHAR or at the last space before maxWidth is exceeded (in a word with none, where it is exceeded).
  public static void drawWrappedText(String text, int x, int y, int maxWidth, int anchor, int lineGap, int textColor)
  {
    char[] chars = text.toCharArray();
    int lastSpace = 0;
    int lineHeight = font.cellHeight;
    int savedColor = color;
    setTextColor(textColor);
    int lineStart = 0;
    int lineIndex = 0;
    // offset is the length of the line being measured; the loop ends once lineStart + offset
    // passes the end, right after the last branch draws the remainder.
    for (int offset = 0; lineStart + offset <= chars.length; offset++) {
      if ((lineStart + offset < chars.length) && (chars[(lineStart + offset)] == SEPARATOR_CHAR))
      {
        // The separator is not drawn, and the next line starts after it.
        drawChars(chars, lineStart, offset, x, y + (lineHeight + lineGap) * lineIndex++, anchor);
        lineStart += offset + 1;
        offset = 0;
        lastSpace = 0;
      }
      else if (measureChars(chars, lineStart, offset) > maxWidth)
      {
        // Breaks after the last space, keeping it on this line, else after the offset - 1 chars
        // that fitted, but at least one so the loop advances. Example, with 6 pixels per char and
        // maxWidth 20, on "ab cd": offset 4 measures 24, lastSpace is 2, so "ab " is drawn and
        // "cd" follows.
        int breakLength = lastSpace > 0 ? lastSpace + 1 : Math.max(offset - 1, 1);
        drawChars(chars, lineStart, breakLength, x, y + (lineHeight + lineGap) * lineIndex++, anchor);
        lineStart += breakLength;
        offset = 0;
        // A space exactly at the break point is dropped from the start of the next line.
        if (lineStart < chars.length && chars[lineStart] == ' ') {
          lineStart++;
        }
        lastSpace = 0;
      }
      else if (lineStart + offset == chars.length)
      {
        drawChars(chars, lineStart, offset, x, y + (lineHeight + lineGap) * lineIndex++, anchor);
      }
      else if (chars[(lineStart + offset)] == ' ')
      {
        lastSpace = offset;
      }
    }
    setTextColor(savedColor);
  }
  
  private static int measureChars(char[] chars, int start, int count)
  {
    return font.measureChars(chars, start, count);
  }
  
  public static int measureString(String text)
  {
    return font.getStringWidth(text);
  }
  
  static int getLineCount()
  {
    return font.lineCount;
  }
  
  static int measureText(String text)
  {
    return font.measureString(text);
  }
  
  public static Image loadPng(byte[] data, int filterType)
    throws Exception
  {
    // Expects header, palette, a one-byte transparency chunk and the pixel chunk in that order;
    // width is read at offset 16 and height at 20.
    ByteReader reader = new ByteReader(data);
    try
    {
      int pos = 16;
      int width = reader.getIntBigEndian(pos);
      pos += 4;
      int height = reader.getIntBigEndian(pos);
      pos += 4;
      // Skips the remaining header fields and their CRC to reach the palette length at offset 33.
      pos += 9;
      int paletteBytesLength = reader.getIntBigEndian(pos);
      pos += 4;
      pos += 4;
      int paletteLength = paletteBytesLength;
      // Holds the palette plus the 4 bytes after it, which encodePng copies as the palette chunk's
      // CRC.
      byte[] palette = new byte[paletteBytesLength + 4];
      byte[] paletteChunk = new byte[paletteLength + 4];
      for (int idx = 0; idx < 4; idx++) {
        paletteChunk[idx] = ((byte)"PLTE".charAt(idx));
      }
      for (int idx = 0; idx < palette.length; idx++)
      {
        palette[idx] = reader.getByte(pos++);
        if (idx < paletteChunk.length - 4) {
          paletteChunk[(idx + 4)] = palette[idx];
        }
      }
      crc32(paletteChunk, 0, paletteChunk.length);
      pos += 4;
      pos += 4;
      // Read as a signed byte, so a value of 128 or more is negative and encodePng then writes no
      // transparency chunk.
      byte transCount = reader.getByte(pos);
      pos += 5;
      int idatChunkLength = reader.getIntBigEndian(pos);
      // Drops 11 bytes (2 of zlib header, 5 of stored-block header, 4 of Adler-32), leaving only
      // the raw filtered rows.
      byte[] idatData = new byte[idatChunkLength - 11];
      // Only images whose IDAT is a single stored (uncompressed) deflate block can be rebuilt
      if ((reader.getByte(pos + 8) == 120) && (reader.getByte(pos + 9) == -38) && (reader.getByte(pos + 10) == 1))
      {
        pos += 4;
        pos += 4;
        // Skips chunk length, type, zlib header and block header, landing on the first row's
        // filter byte.
        pos += 7;
        for (int idx = 0; idx < idatData.length; idx++) {
          idatData[idx] = reader.getByte(pos++);
        }
        // Each palette entry is 3 bytes, so paletteLength / 3 is the entry count.
        return encodePng(width, height, paletteLength / 3, idatData, palette, transCount, filterType, 0);
      }
      // Any other image is decoded as is, but only when no mirroring is requested; any exception
      // makes the method return null.
      if (filterType == 0) {
        try
        {
          return Image.createImage(data, 0, data.length);
        }
        catch (Exception ex)
        {
          return null;
        }
      }
      System.out.println("Error! 반전 이미지를 생성 오류(통이미지 또는 압축된 이미지) return null");
      return null;
    }
    catch (Exception ex)
    {
      return null;
    }
  }
  
  public static void setTextColor(int newColor)
  {
    // White, light gray, dark gray and black reuse images loaded in initFont; any other color
    // reloads and tints the font file on every call.
    if (newColor == 16777215) {
      drawFontImage(whiteImage);
    } else if (newColor == 11184810) {
      drawFontImage(lightGrayImage);
    } else if (newColor == 5592405) {
      drawFontImage(darkGrayImage);
    } else if (newColor == 0) {
      drawFontImage(blackImage);
    } else {
      drawFontImage(BitmapFont.loadFontImage("/font_5_9.png", newColor));
    }
    color = newColor;
  }
  
  static void initFont()
  {
    // Must run before any text draw or measure call; it also starts with the white image and
    // shares the cell width with GraphicsUtil.
    font = new BitmapFont("/font_5_9.png", 5, 9, 1, 16777215);
    whiteImage = BitmapFont.loadFontImage("/font_5_9.png", 16777215);
    blackImage = BitmapFont.loadFontImage("/font_5_9.png", 0);
    lightGrayImage = BitmapFont.loadFontImage("/font_5_9.png", 11184810);
    darkGrayImage = BitmapFont.loadFontImage("/font_5_9.png", 5592405);
    fontHeight = font.cellHeight;
    fontWidth = font.cellWidth;
    fontSpacing = font.spacing;
    drawFontImage(whiteImage);
    GraphicsUtil.charWidth = font.cellWidth;
  }

  /**
   * Built by the first crc32 call.
   */
  static int[] crcTable;
  /**
   * Write cursor into pngBuffer, shared by encodePng, writeInt32 and writeFourCc.
   */
  static int pngWritePos;
  /**
   * Offset of the current chunk's type field, where its CRC range begins.
   */
  static int pngChunkStart;
  static int pngLength;
  static byte[] pngBuffer;
  /**
   * Copied to the start of every encoded image; encodePng patches width and height into it and
   * computes a CRC over its 17 bytes from offset 12.
   */
  static byte[] pngHeader = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0 };
  static byte[] pngTrailer = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
  public static int color;

  // Builds an indexed-color PNG whose pixel data is one stored deflate block.
  private static Image encodePng(int width, int height, int paletteSize, byte[] pixels, byte[] palette, int transCount, int filterType, int rowOffset)
    throws Exception
  {
    try
    {
      // Palette bytes, one filter byte plus width pixels per row, and 80 bytes of fixed overhead;
      // 16 by 16 with 4 entries gives 12 + 272 + 80 = 364.
      pngLength = (paletteSize * 3 + (width + 1) * height + 80);
      if (transCount > -1) {
        pngLength += 13 + transCount;
      }
      pngBuffer = new byte[pngLength];
      System.arraycopy(pngHeader, 0, pngBuffer, 0, pngHeader.length);
      // Only the low byte of width and height is stored, at offsets 19 and 23.
      pngBuffer[19] = ((byte)width);
      pngBuffer[23] = ((byte)height);
      pngWritePos = 29;
      writeInt32(crc32(pngBuffer, 12, 17));
      writeInt32(paletteSize * 3);
      pngChunkStart = pngWritePos;
      writeFourCc("PLTE");
      System.arraycopy(palette, 0, pngBuffer, pngWritePos, palette.length);
      // Moves past the palette and the 4 source bytes copied after it, which stand as this chunk's
      // CRC.
      pngWritePos += paletteSize * 3 + 4;
      if (transCount > -1)
      {
        // The first transCount entries become fully opaque and entry transCount fully transparent;
        // transCount 3 writes length 4, then 255, 255, 255, 0.
        writeInt32(transCount + 1);
        pngChunkStart = pngWritePos;
        writeFourCc("tRNS");
        for (int transIndex = 0; transIndex < transCount; transIndex++) {
          pngBuffer[(pngWritePos++)] = -1;
        }
        pngBuffer[(pngWritePos++)] = 0;
        writeInt32(crc32(pngBuffer, pngChunkStart, pngWritePos - pngChunkStart));
      }
      int idatLength = (width + 1) * height;
      writeInt32(idatLength + 11);
      pngChunkStart = pngWritePos;
      writeFourCc("IDAT");
      // Stored-block header: final-block flag, then LEN little-endian, then NLEN bytes, each the
      // complement of the LEN byte two positions back; LEN 272 gives 16, 1, then 239, 254.
      pngBuffer[(pngWritePos++)] = 120;
      pngBuffer[(pngWritePos++)] = -38;
      pngBuffer[(pngWritePos++)] = 1;
      pngBuffer[(pngWritePos++)] = ((byte)(idatLength & 0xFF));
      pngBuffer[(pngWritePos++)] = ((byte)(idatLength >>> 8 & 0xFF));
      pngBuffer[pngWritePos] = ((byte)(pngBuffer[(pngWritePos - 2)] ^ 0xFFFFFFFF));
      pngWritePos += 1;
      pngBuffer[pngWritePos] = ((byte)(pngBuffer[(pngWritePos - 2)] ^ 0xFFFFFFFF));
      pngWritePos += 1;
      int dataStart = pngWritePos;
      switch (filterType)
      {
      case 0: 
        // Rows are copied with their own filter bytes.
        System.arraycopy(pixels, 0, pngBuffer, pngWritePos, pixels.length);
        pngWritePos += pixels.length;
        break;
      case 1: 
        // Copies each row in reverse order, mirroring the image horizontally
        int rowShift = 0;
        for (int row = 0; row < height; row++)
        {
          // Source rows are width + 1 bytes with the filter byte first, so row r's last pixel sits
          // at (r+1)*width + r, the r coming from rowShift. Reading backward width times stops
          // after that row's filter byte, which is written here as 0. With width 4, row 1 reads
          // indices 9, 8, 7 and 6.
          int rowEnd = (row + 1) * width + rowOffset;
          int srcIndex = rowEnd + rowShift;
          pngBuffer[(pngWritePos++)] = 0;
          for (int col = 0; col < width; col++) {
            pngBuffer[(pngWritePos++)] = pixels[(srcIndex--)];
          }
          rowShift++;
        }
      }
      // Adler-32 checksum of the uncompressed data
      int sumLow = 1;
      int sumHigh = 0;
      // Covers every stored byte, filter bytes included, reducing both sums mod 65521 at each step
      // so they stay below that modulus.
      for (int idx = 0; idx < idatLength; idx++)
      {
        int tmpLow = sumLow + (pngBuffer[(dataStart + idx)] & 0xFF);
        int tmpHigh = tmpLow + sumHigh;
        sumLow = tmpLow % 65521;
        sumHigh = tmpHigh % 65521;
      }
      // The high sum goes first, big-endian, and the chunk CRC then covers everything from the
      // type field through this checksum.
      pngBuffer[(pngWritePos++)] = ((byte)(sumHigh >> 8 & 0xFF));
      pngBuffer[(pngWritePos++)] = ((byte)(sumHigh & 0xFF));
      pngBuffer[(pngWritePos++)] = ((byte)(sumLow >> 8 & 0xFF));
      pngBuffer[(pngWritePos++)] = ((byte)(sumLow & 0xFF));
      writeInt32(crc32(pngBuffer, pngChunkStart, pngWritePos - pngChunkStart));
      System.arraycopy(pngTrailer, 0, pngBuffer, pngWritePos, pngTrailer.length);
      pngWritePos += pngTrailer.length;
      // Any exception while building or decoding returns null.
      return Image.createImage(pngBuffer, 0, pngWritePos);
    }
    catch (Exception ex) {}
    return null;
  }
  
  private static void writeInt32(long value)
  {
    // Writes the low 32 bits big-endian, which fits the unsigned values crc32 returns.
    pngBuffer[(pngWritePos++)] = ((byte)(int)(value >>> 24 & 0xFF));
    pngBuffer[(pngWritePos++)] = ((byte)(int)(value >>> 16 & 0xFF));
    pngBuffer[(pngWritePos++)] = ((byte)(int)(value >>> 8 & 0xFF));
    pngBuffer[(pngWritePos++)] = ((byte)(int)(value & 0xFF));
  }
  
  private static void writeFourCc(String tag)
  {
    for (int i = 0; i < 4; i++) {
      pngBuffer[(pngWritePos++)] = ((byte)tag.charAt(i));
    }
  }
  
  private static void buildCrcTable()
  {
    crcTable = new int[256];
    // Table for the reflected CRC-32 polynomial 0xEDB88320 that PNG uses: each entry is its index
    // shifted right 8 times, XORing in the polynomial whenever a 1 bit drops out.
    for (int n = 0; n < 256; n++)
    {
      int c = n;
      int bit = 8;
      while (--bit >= 0) {
        if ((c & 0x1) != 0) {
          c = 0xEDB88320 ^ c >>> 1;
        } else {
          c >>>= 1;
        }
      }
      crcTable[n] = c;
    }
  }
  
  static long crc32(byte[] bytes, int offset, int length)
  {
    if (crcTable == null) {
      buildCrcTable();
    }
    // Starts from all ones, folds in one byte per table lookup, then inverts and masks the result
    // to an unsigned long.
    int crc = -1;
    while (--length >= 0) {
      crc = crcTable[((crc ^ bytes[(offset++)]) & 0xFF)] ^ crc >>> 8;
    }
    return (crc ^ 0xFFFFFFFF) & 0xFFFFFFFFL;
  }
}
