import javax.microedition.lcdui.Image;

public final class SpriteSheet {
   public short animationCount;
   public short modelCount;
   public short imageCount;
   public Image[] images;
   public Animation[] animations;
   public ShortBuffers[] models;
   public int currentIndex = 0;
   public byte[] bytes;
   public short[] xValues;
   public short[] yValues;
   public short[] wValues;
   public short[] hValues;

   public SpriteSheet(short animationCount, short modelCount, short imageCount) {
      this.animationCount = animationCount;
      this.modelCount = modelCount;
      this.imageCount = imageCount;
      this.images = new Image[this.imageCount];
      if (this.animationCount > 0) {
         this.animations = new Animation[this.animationCount];
      }

      if (this.modelCount > 0) {
         this.models = new ShortBuffers[this.modelCount];
      }
   }

   public final void initAnimation(int index, final int length) {
      this.animations[index] = new Animation() {
         {
            this.firstValues = new short[length];
            this.bytes = new byte[length];
            this.secondValues = new short[length];
            this.thirdValues = new short[length];
         }
      };
   }

   public final void initData(int size) {
      this.bytes = new byte[size];
      this.xValues = new short[size];
      this.yValues = new short[size];
      this.wValues = new short[size];
      this.hValues = new short[size];
   }

   // One animation: total frames, and per frame its ticks (bytes), model (firstValues) and offset (secondValues, thirdValues)
   public static class Animation {
      public short total;
      public byte[] bytes;
      public short[] firstValues;
      public short[] secondValues;
      public short[] thirdValues;
   }
}
