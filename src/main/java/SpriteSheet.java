/*
 * Holds the data of one sprite set: images, ShortBuffers models, animations made of per-frame
 * model indices, tick counts and offsets, and parallel per-entry box arrays. The constructor
 * always sizes the images array, but sizes the animations and models arrays only for positive
 * counts, leaving them null otherwise. initAnimation and initBoxes then allocate the inner arrays
 * for a caller to fill.
 */
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
   public short animationCount;
   public short modelCount;
   public short imageCount;
   public Image[] images;
   public Animation[] animations;
   public ShortBuffers[] models;
   public int currentIndex = 0;
   public byte[] pieceCounts;
   public short[] boxX;
   public short[] boxY;
   public short[] boxWidth;
   public short[] boxHeight;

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

   /**
    * Allocates the four per-frame arrays with the given length but leaves frameCount at 0, so the
    * caller must set it.
    */
   public final void initAnimation(int index, final int length) {
      this.animations[index] = new Animation() {
         {
            this.frameModels = new short[length];
            this.frameTicks = new byte[length];
            this.frameDx = new short[length];
            this.frameDy = new short[length];
         }
      };
   }

   /**
    * All five arrays share one size, so each box index addresses the same entry in every one.
    */
   public final void initBoxes(int size) {
      this.pieceCounts = new byte[size];
      this.boxX = new short[size];
      this.boxY = new short[size];
      this.boxWidth = new short[size];
      this.boxHeight = new short[size];
   }

   // One animation: frameCount frames, and per frame its ticks, model and offset (frameDx, frameDy)
   public static class Animation {
      public short frameCount;
      public byte[] frameTicks;
      public short[] frameModels;
      public short[] frameDx;
      public short[] frameDy;
   }
}
