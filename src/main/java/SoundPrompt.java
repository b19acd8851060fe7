/**
 * Shows a question asking whether sound should be enabled and reads the answer. draw fills a width
 * by height rectangle in the stored color, centers the prompt and draws soft keys. handleKey sets
 * soundOn to true for key -6 or -5 and to false for -7, returning true only for those three keys.
 */
public final class SoundPrompt {
   boolean soundOn;
   private int color;
   String prompt = "Would you like sound enabled?";
   int width;
   int height;

   public SoundPrompt(int color, int width, int height) {
      this.color = color;
      this.width = width;
      this.height = height;
   }

   public final void draw() {
      try {
         TextRenderer.fillRectColor(0, 0, this.width, this.height, this.color);
         GameMain.drawCenteredText(GameCanvas.screenWidth - 30, this.prompt, 16777215);
         GameMenu.drawSoftKeys(9, -1, 10);
      } catch (Exception err) {
      }
   }

   public final boolean handleKey(int key) {
      if (key != -6 && key != -5) {
         if (key == -7) {
            this.soundOn = false;
            return true;
         } else {
            return false;
         }
      } else {
         this.soundOn = true;
         return true;
      }
   }
}
