public final class SoundTable {
   public MenuOption primary;
   public MenuOption secondary;
   public MenuOption tertiary;

   public SoundTable() {
      this.initEntries();
   }

   private void initEntries() {
      this.primary = new MenuOption(0);
      this.secondary = new MenuOption(1);
      this.tertiary = new MenuOption(2);
   }

   public final void setNames(String first, String second, String third) {
      this.primary.text = first;
      this.secondary.text = second;
      this.tertiary.text = third;
   }

   public final void setValues(int first, int second, int third) {
      this.primary.value = first;
      this.secondary.value = second;
      this.tertiary.value = third;
   }

   public final boolean matches(String text, int key) {
      if (this.primary.text.equals(text) && this.primary.matches(key)) {
         return true;
      } else if (this.tertiary.text.equals(text) && this.tertiary.matches(key)) {
         return true;
      } else {
         return this.secondary.text.equals(text) && this.secondary.matches(key);
      }
   }
}
