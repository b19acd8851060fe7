import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * Sprite engine: loads .pzx sprite sheets into SpriteSheet and draws them.
 *
 * .pzx layout (all numbers little-endian, as ByteReader reads them; s16 = signed):
 *   u16 imageCount, u16 modelCount, u16 animationCount, u8 paletteCount
 *   paletteCount alternate palettes, each:  u16 colourCount, colourCount x (u8 r, u8 g, u8 b)
 *   imageCount images, each:                u8 kind
 *        kind 0: u32 length, then a PNG of that length: colour type 3 (indexed),
 *                chunks IHDR, PLTE, tRNS (1 byte: 0, so index 0 is transparent),
 *                IDAT holding one stored deflate block (zlib header 0x78 0xDA),
 *                IEND; width and height below 256 (what TextRenderer.loadPng takes)
 *        kind 1: u16 source image index (a kind 0 image listed before it);
 *                the image is that PNG mirrored left-right by TextRenderer.loadPng
 *   modelCount models, each:                u16 pieceCount, pieceCount x (u16 image, s16 dx, s16 dy)
 *   animationCount animations, each:        u16 frameCount, frameCount x (u16 model, s16 dx, s16 dy, u8 ticks)
 *
 * In memory: models[m] holds the pieces (images, dx, dy);
 * the box m of initBoxes (boxX/boxY/boxWidth/boxHeight) is the bounding box of model m
 * round its origin and pieceCounts[m] its piece count; animation a (initAnimation) has
 * frameCount frames, each with frameModels, frameDx, frameDy and frameTicks, the
 * ticks it is shown.
 * setPaletteIndex(n) makes the next loadSpr replace the first colours of every PLTE of
 * the sheet with alternate palette n (the sheet's own colours when it has no palette n).
 *
 * An ObjectState runs one animation: animation, frame, ticks shown of that frame,
 * mode = play mode (1: once, then it holds the last frame and ended becomes 1;
 * any other value: loops), ended = 1 once a play-once animation has ended.
 */
public final class SpriteLoader {
    /**
     * -1 means no alternate palette. Any index of 0 or more holds for one loadSpr call only.
     */
    private static int paletteIndex = -1;

    public static void setPaletteIndex(int index) {
        paletteIndex = index;
    }

    public static SpriteSheet loadSpr(String name) {
        // Taken and cleared before anything can throw, so a failed load still uses up the palette
        // choice.
        int palette = paletteIndex;
        paletteIndex = -1;
        try {
            ByteReader reader = new ByteReader(ResourceLoader.readResource("/" + name));
            int pos = 0;
            // Counts are unsigned 16-bit; the & 0xFFFF keeps 40000 from reading as negative.
            int imageCount = reader.getShort(pos) & 0xFFFF;
            pos += 2;
            int modelCount = reader.getShort(pos) & 0xFFFF;
            pos += 2;
            int animationCount = reader.getShort(pos) & 0xFFFF;
            pos += 2;
            int paletteCount = reader.getByte(pos) & 0xFF;
            pos += 1;
            // The counts are narrowed to short here, so a count above 32767 reaches SpriteSheet as
            // a negative number.
            SpriteSheet sheet = new SpriteSheet((short) animationCount, (short) modelCount, (short) imageCount);

            byte[] colours = null;
            // Every palette is stepped over, even unused ones, because the images start only after
            // the last of them.
            for (int p = 0; p < paletteCount; p++) {
                int colourCount = reader.getShort(pos) & 0xFFFF;
                pos += 2;
                // A palette index at or beyond paletteCount never matches, so colours stays null
                // and the PNGs keep their own PLTE.
                if (p == palette) {
                    colours = new byte[colourCount * 3];
                    System.arraycopy(reader.data, pos, colours, 0, colours.length);
                }
                pos += colourCount * 3;
            }

            // Raw PNG bytes are kept per index so that a later kind 1 entry can mirror them. A
            // kind 1 entry has no bytes here, so a source that is not an earlier kind 0 image
            // finds null.
            byte[][] pngs = new byte[imageCount][];
            for (int i = 0; i < imageCount; i++) {
                // The kind byte is not masked: 0 loads a PNG and every other value, including
                // negative ones, mirrors a source.
                int kind = reader.getByte(pos);
                pos += 1;
                if (kind == 0) {
                    int length = reader.getInt(pos);
                    pos += 4;
                    pngs[i] = new byte[length];
                    System.arraycopy(reader.data, pos, pngs[i], 0, length);
                    pos += length;
                    // The bytes are patched in place before the image is made, so a kind 1 mirror
                    // of this PNG also gets the alternate colours.
                    if (colours != null) {
                        applyPalette(pngs[i], colours);
                    }
                    sheet.images[i] = Image.createImage(pngs[i], 0, length);
                } else {
                    int source = reader.getShort(pos) & 0xFFFF;
                    pos += 2;
                    sheet.images[i] = TextRenderer.loadPng(pngs[source], 1);
                }
            }

            // The box arrays must exist before the loop fills index m.
            sheet.initBoxes(modelCount);
            for (int m = 0; m < modelCount; m++) {
                int pieceCount = reader.getShort(pos) & 0xFFFF;
                pos += 2;
                ShortBuffers model = new ShortBuffers(pieceCount);
                model.count = pieceCount;
                // These zeros matter only for a model with no pieces, which gets a 0x0 box at 0,0.
                // Otherwise the first piece overwrites all four.
                int left = 0;
                int top = 0;
                int right = 0;
                int bottom = 0;
                for (int p = 0; p < pieceCount; p++) {
                    // The image index is read signed, so pieces can only point at images 0..32767.
                    model.images[p] = reader.getShort(pos);
                    model.dx[p] = reader.getShort(pos + 2);
                    model.dy[p] = reader.getShort(pos + 4);
                    pos += 6;
                    // Models measure their pieces from the loaded images, so every image must come
                    // before the models in the file.
                    Image image = sheet.images[model.images[p]];
                    int pieceRight = model.dx[p] + image.getWidth();
                    int pieceBottom = model.dy[p] + image.getHeight();
                    // The first piece sets all four edges, so a box need not contain the origin,
                    // e.g. a single piece at dx=5 gives boxX=5.
                    if (p == 0 || model.dx[p] < left) {
                        left = model.dx[p];
                    }
                    if (p == 0 || model.dy[p] < top) {
                        top = model.dy[p];
                    }
                    if (p == 0 || pieceRight > right) {
                        right = pieceRight;
                    }
                    if (p == 0 || pieceBottom > bottom) {
                        bottom = pieceBottom;
                    }
                }
                sheet.models[m] = model;
                // The piece count is stored as a byte, so counts above 127 read back negative.
                sheet.pieceCounts[m] = (byte) pieceCount;
                sheet.boxX[m] = (short) left;
                sheet.boxY[m] = (short) top;
                // Example: pieces at dx=-3 (width 4) and dx=5 (width 10) give left=-3, right=15,
                // boxWidth=18.
                sheet.boxWidth[m] = (short) (right - left);
                sheet.boxHeight[m] = (short) (bottom - top);
            }

            for (int a = 0; a < animationCount; a++) {
                int frameCount = reader.getShort(pos) & 0xFFFF;
                pos += 2;
                sheet.initAnimation(a, frameCount);
                SpriteSheet.Animation animation = sheet.animations[a];
                animation.frameCount = (short) frameCount;
                short[] models = animation.frameModels;
                short[] xs = animation.frameDx;
                short[] ys = animation.frameDy;
                byte[] ticks = animation.frameTicks;
                for (int f = 0; f < frameCount; f++) {
                    models[f] = reader.getShort(pos);
                    xs[f] = reader.getShort(pos + 2);
                    ys[f] = reader.getShort(pos + 4);
                    ticks[f] = reader.getByte(pos + 6);
                    // Each frame takes 7 bytes: three 16-bit values and one tick byte.
                    pos += 7;
                }
            }
            return sheet;
        } catch (Exception e) {
            // Any read past the data or a bad index ends here, and callers get null instead of a
            // sheet.
            System.out.println("fail to load sprite " + name + " e:" + e);
            return null;
        }
    }

    // Writes the alternate colours over the PLTE entries (PLTE follows IHDR) and its CRC
    private static void applyPalette(byte[] png, byte[] colours) {
        // A PNG is an 8-byte signature plus a 25-byte IHDR chunk, so PLTE's length sits at 33, its
        // type at 37 and its colours at 41.
        int plteLength = new ByteReader(png).getIntBigEndian(33);
        // A shorter alternate palette replaces only the first colours; a longer one is cut to the
        // PLTE length, never grown.
        System.arraycopy(colours, 0, png, 41, Math.min(plteLength, colours.length));
        // The chunk CRC covers the type and data but not the length, hence the start at 37 and
        // plteLength + 4 bytes. It is written big-endian as PNG requires.
        long crc = TextRenderer.crc32(png, 37, plteLength + 4);
        int crcPos = 41 + plteLength;
        png[crcPos] = (byte) ((crc >> 24) & 255);
        png[crcPos + 1] = (byte) ((crc >> 16) & 255);
        png[crcPos + 2] = (byte) ((crc >> 8) & 255);
        png[crcPos + 3] = (byte) (crc & 255);
    }

    public static void setChangeMotion(ObjectState state, SpriteSheet sheet, int animation, boolean restart, int mode) {
        // Choosing the running animation again without restart keeps its frame, ticks and ended
        // state; only the mode changes.
        if (restart || state.animation != animation) {
            state.frame = 0;
            state.ticks = 0;
            state.ended = 0;
        }
        state.animation = animation;
        state.mode = (byte) mode;
    }

    // Draws the current frame of the animation at (x, y), then lets one tick pass
    public static void stepAnimation(ObjectState state, SpriteSheet sheet, int x, int y, int animation) {
        // Switching to another animation restarts it from frame 0 and keeps the current play mode.
        if (state.animation != animation) {
            setChangeMotion(state, sheet, animation, true, state.mode);
        }
        try {
            SpriteSheet.Animation record = sheet.animations[animation];
            int total = record.frameCount;
            short[] models = record.frameModels;
            short[] xs = record.frameDx;
            short[] ys = record.frameDy;
            byte[] ticks = record.frameTicks;
            int frame = state.frame;
            // The frame is drawn before ticks are counted. A frame with ticks 3 is drawn on three
            // calls, and one with ticks 0 on one call.
            drawFrame(sheet, x + xs[frame], y + ys[frame], models[frame]);
            state.ticks++;
            // The tick byte is read unsigned, so a frame can last up to 255 calls.
            if (state.ticks >= (ticks[frame] & 0xFF)) {
                state.ticks = 0;
                if (frame + 1 < total) {
                    state.frame = frame + 1;
                } else if (state.mode == 1) {
                    state.ended = 1;
                } else {
                    state.frame = 0;
                }
            }
        } catch (Exception e) {
            // A bad animation, frame or model index is only printed, and the state is left as it
            // was before the failing step.
            System.out.println("fail to step animation " + animation + " e:" + e);
        }
    }

    // stepAnimation that first sets the play mode (1: once, other: loop)
    public static void playAnimation(ObjectState state, SpriteSheet sheet, int x, int y, int animation, int mode) {
        state.mode = (byte) mode;
        stepAnimation(state, sheet, x, y, animation);
    }

    // The name GameFlow uses for stepAnimation
    public static void drawMotion(ObjectState state, SpriteSheet sheet, int x, int y, int animation) {
        stepAnimation(state, sheet, x, y, animation);
    }

    // Draws model m with its origin at (x, y)
    public static void drawFrame(SpriteSheet sheet, int x, int y, int model) {
        ShortBuffers pieces = sheet.models[model];
        for (int p = 0; p < pieces.count; p++) {
            GraphicsUtil.graphics.drawImage(sheet.images[pieces.images[p]], x + pieces.dx[p], y + pieces.dy[p], Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draws model m with the Graphics anchor of its bounding box at (x, y)
    public static void drawFrame(SpriteSheet sheet, int x, int y, int model, int anchor) {
        int left = x;
        int top = y;
        if ((anchor & Graphics.HCENTER) != 0) {
            // Integer halves: a box 17 wide centred on x starts at x-8.
            left -= sheet.boxWidth[model] / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            left -= sheet.boxWidth[model];
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            top -= sheet.boxHeight[model] / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            top -= sheet.boxHeight[model];
        }
        // The model origin is moved by -boxX/-boxY so that the box, not the origin, lands on the
        // anchor. Example: box -3..15 HCENTER at 100 gives left 91 and origin 94.
        drawFrame(sheet, left - sheet.boxX[model], top - sheet.boxY[model], model);
    }

    public static int getFrameHeight(SpriteSheet sheet, int model) {
        return sheet.boxHeight[model];
    }

    // Draws image i with its top-left corner at (x, y)
    public static void drawFrameAt(SpriteSheet sheet, int x, int y, int image) {
        GraphicsUtil.graphics.drawImage(sheet.images[image], x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Draws image i with the Graphics anchor at (x, y)
    public static void drawFrameAligned(SpriteSheet sheet, int x, int y, int image, int anchor) {
        GraphicsUtil.graphics.drawImage(sheet.images[image], x, y, anchor);
    }

    // Draws image i untransformed through drawRegion, the Graphics anchor at (x, y)
    public static void drawFrameAtTransform(SpriteSheet sheet, int x, int y, int image, int anchor) {
        Image picture = sheet.images[image];
        GraphicsUtil.graphics.drawRegion(picture, 0, 0, picture.getWidth(), picture.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
    }

    // Draws image i with its top-left corner at (x, y), clipped to the image
    public static void drawImageAnchor(SpriteSheet sheet, int x, int y, int image) {
        Image picture = sheet.images[image];
        TextRenderer.drawImageAnchored(picture, x, y, picture.getWidth(), picture.getHeight(), 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // Draws image i clipped to itself, placed by the anchor flags (HCENTER, RIGHT, VCENTER, BOTTOM)
    public static void drawImageAligned(SpriteSheet sheet, int x, int y, int image, int anchor) {
        Image picture = sheet.images[image];
        TextRenderer.drawImageAnchored(picture, x, y, picture.getWidth(), picture.getHeight(), 0, 0, anchor);
    }

    public static int getImageWidth(SpriteSheet sheet, int image) {
        return sheet.images[image].getWidth();
    }

    public static int getImageHeight(SpriteSheet sheet, int image) {
        return sheet.images[image].getHeight();
    }
}
