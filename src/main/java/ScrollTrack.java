/**
 * Animated scrolling list track. Tracks how many rows fit before the limit
 * and eases the offset toward the target once the cursor moves past them.
 */
public final class ScrollTrack {
    public int count;
	public int spacing;
	public int limit;
	private int cursor;
	public int window;
	public int offset;
	public int target;
	public int origin;
	public int speed;
	/**
	 * Index of the first row whose position exceeds limit, or -1 when every row fits.
	 */
	public int stopIndex;

	public ScrollTrack(int count, int origin, int speed, int spacing, int window,
			int limit) {
		this.count = count;
		this.cursor = 0;
		this.origin = origin;
		this.speed = speed;
		this.spacing = spacing;
		this.window = window;
		this.limit = limit;
		this.offset = 0;
		this.stopIndex = -1;
		// With origin 10, spacing 20 and limit 50, rows 0 to 2 sit at 10, 30 and 50, and row 3 at
		// 70 is the first past the limit, so stopIndex becomes 3.
		for (int i = 0; i < count; i++) {
			int pos;
			if ((pos = this.origin + i * this.spacing) > this.limit) {
				this.stopIndex = i;
				return;
			}
		}
	}

    public final void moveTo(int index) {
        // Out-of-range indices are ignored, leaving cursor and target unchanged.
        if (index < 0) {
            return;
        }
        if (index >= this.count) {
            return;
        }
        this.cursor = index;
        if (this.stopIndex != -1) {
            if (this.cursor >= this.stopIndex) {
                // With cursor 4, stopIndex 3 and spacing 20, the target is 40, which is two rows
                // of scroll.
                this.target = (this.cursor + 1 - this.stopIndex) * this.spacing;
                return;
            }
            if (this.offset > 0 && this.cursor < this.count - this.stopIndex) {
                this.target = 0;
            }
        }
    }

    /**
     * Each call moves offset one speed step toward target and clamps at target, so it never
     * overshoots; call it repeatedly to finish the ease.
     */
    public final void animate() {
        if (this.offset > this.target) {
            this.offset -= this.speed;
            if (this.offset <= this.target) {
                this.offset = this.target;
            }
        } else if (this.offset < this.target) {
            this.offset += this.speed;
            if (this.offset >= this.target) {
                this.offset = this.target;
            }
        }
    }

    public final int positionOf(int i) {
        // Subtracting the eased offset shifts every row up by the current scroll amount.
        return this.origin + i * this.spacing - this.offset;
    }
}
