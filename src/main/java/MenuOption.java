/**
 * Holds a slot number, label and key code; matches compares a key code against keyCode.
 */
public final class MenuOption {

    public int slot;
    public int keyCode;
    public String label = "";

    public MenuOption(int i) {
        slot = i;
    }

    public final boolean matches(int i) {
        return i == keyCode;
    }
}
