/**
 * Mutable animation state for one sprite; ScrollGame reads its animation and ended fields.
 */
public final class ObjectState {
	public int frame;
    public byte ended;
	public byte mode;
    public int ticks;
    public int animation;

	public ObjectState() {
	}
}
