public final class MenuOption {

    public int slot;
    public int value;
    public String text = "";

    public MenuOption(int i) {
        slot = i;
    }

    public final boolean matches(int i) {
        return i == value;
    }
}
