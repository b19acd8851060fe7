public final class ObjectState {
	public int x;
    public byte kind;
	public byte flags;
    public int timer;
    public int score;

	public ObjectState() {
	}
}
