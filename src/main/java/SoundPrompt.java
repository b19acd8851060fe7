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
      int marker = 0;

      try {
         marker = 10;
         TextRenderer.fillRectColor(0, 0, this.width, this.height, this.color);
         marker = 20;
         GameMain.drawCenteredText(GameCanvas.screenWidth - 30, this.prompt, 16777215);
         marker = 30;
         GameMenu.drawSoftKeys(9, -1, 10);
      } catch (Exception err) {
         new StringBuffer().append(" exp in soundOnOff draw, e=").append(err).append(",aa=").append(marker).toString();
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
