/**
 * Holds three MenuOption entries, created with 0, 1 and 2, whose labels and key codes are filled
 * in slot order by setNames and setValues. matches checks left, then right, then center, and
 * returns true when an entry both has the given label and accepts the key.
 */
public final class SoundTable {
   public MenuOption left;
   public MenuOption center;
   public MenuOption right;

   public SoundTable() {
      this.initEntries();
   }

   private void initEntries() {
      this.left = new MenuOption(0);
      this.center = new MenuOption(1);
      this.right = new MenuOption(2);
   }

   public final void setNames(String first, String second, String third) {
      this.left.label = first;
      this.center.label = second;
      this.right.label = third;
   }

   public final void setValues(int first, int second, int third) {
      this.left.keyCode = first;
      this.center.keyCode = second;
      this.right.keyCode = third;
   }

   public final boolean matches(String text, int key) {
      if (this.left.label.equals(text) && this.left.matches(key)) {
         return true;
      } else if (this.right.label.equals(text) && this.right.matches(key)) {
         return true;
      } else {
         return this.center.label.equals(text) && this.center.matches(key);
      }
   }
}
