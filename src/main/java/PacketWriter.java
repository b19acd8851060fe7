/*
 * Builds one packet at a time in an in-memory byte buffer. writeShort resets the buffer and writes
 * a header, so it must come first; later writes append in call order, and toBytes returns
 * everything written.
 */
import java.io.ByteArrayOutputStream;

public final class PacketWriter {

    public ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public final void clear() {
        buffer.reset();
    }

    public final byte[] toBytes() {
        return buffer.toByteArray();
    }

    // Starts a new packet with a little-endian 16-bit value
    public final void writeShort(int value) {
        buffer.reset();
        // For 0x1234 the low byte 0x34 goes first, then 0x12; higher bits are dropped.
        buffer.write((byte)(value >>> 0 & 0xff));
        buffer.write((byte)(value >>> 8 & 0xff));
    }

    public final void writeByte(byte value) {
        buffer.write(value);
    }

    // Little-endian 32-bit value
    public final void writeInt(int value) {
        buffer.write((byte)(value >>> 0  & 0xff));
        buffer.write((byte)(value >>> 8  & 0xff));
        buffer.write((byte)(value >>> 16 & 0xff));
        buffer.write((byte)(value >>> 24 & 0xff));
    }

    // Writes exactly length bytes, truncating or zero-padding the text
    public final void writeString(String text, int length) {
        // getBytes uses the platform default charset, so length counts bytes; writeString("Drum",
        // 6) writes four bytes then two zeros.
        byte[] bytes = text.getBytes();
        for (int i = 0; i < length; i++) {
            if (i < bytes.length) {
                buffer.write(bytes[i]);
            } else {
                buffer.write(0);
            }
        }
    }
}
