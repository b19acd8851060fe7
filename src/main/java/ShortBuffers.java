/**
 * Three parallel short arrays sized by the constructor argument; count stays 0 until set.
 */
final class ShortBuffers {
    public int count;
    public short[] images;
    public short[] dx;
    public short[] dy;

    public ShortBuffers(int count) {
        images = new short[count];
        dx = new short[count];
        dy = new short[count];
    }
}
