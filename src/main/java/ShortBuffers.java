final class ShortBuffers {
    public int count;
    public short[] primary;
    public short[] secondary;
    public short[] tertiary;

    public ShortBuffers(int count) {
        primary = new short[count];
        secondary = new short[count];
        tertiary = new short[count];
    }
}
