public final class ByteReader {
    public byte[] data;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    public final byte getByte(int offset) {
        return this.data[offset];
    }

    public final short getShort(int offset) {
        // Reads two bytes little-endian, so the byte at offset is the low byte; for example, 0x34
        // then 0x12 gives 0x1234.
        return (short) ((this.data[offset] & 255) << 0 | (this.data[++offset] & 255) << 8);
    }

    /**
     * Combines four bytes low byte first, each masked with 255 so that sign extension does not set
     * the high bits.
     */
    public final int getInt(int offset) {
        return ((this.data[offset] & 255) << 0)
                | ((this.data[++offset] & 255) << 8)
                | ((this.data[++offset] & 255) << 16)
                | ((this.data[++offset] & 255) << 24);
    }

    /**
     * The byte at offset becomes the most significant byte, the reverse of getInt.
     */
    public final int getIntBigEndian(int offset) {
        byte b0 = this.data[offset];
        byte b1 = this.data[++offset];
        byte b2 = this.data[++offset];
        byte b3 = this.data[++offset];
        return ((b3 & 255) << 0)
                | ((b2 & 255) << 8)
                | ((b1 & 255) << 16)
                | ((b0 & 255) << 24);
    }

    public final String getString(int strIndex, int length) {
        String str = null;
        try {
            // Decodes the bytes with the platform default charset.
            str = new String(this.data, strIndex, length);
        } catch (Exception e) {
        }
        // Trimming drops leading and trailing spaces and control characters, such as fixed-width
        // padding.
        return str.trim();
    }
}
