/*
 * Plays a fixed number of sound slots through MMAPI Players, loading each slot's Player on demand
 * from the resource path in sources. play records the request, stops whatever is playing, loads
 * the slot if needed, prefetches it, sets its loop count and starts it. The mode decides whether
 * other prefetched players are deallocated first (0) or prefetching happens at load time (1). As
 * the listener of every player it creates, playerUpdate clears the playing state when media ends
 * or stops and, unless keepLoaded is set, closes all players. hide and show stop and later restart
 * the remembered looping sound, and resume retries a pending request or restarts a looping sound
 * that has stopped running.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer2 implements PlayerListener {
   /**
    * Set when a player reports STARTED and cleared when one ends or stops. playSound will not
    * start a new sound while this is still true after asking the current one to stop.
    */
   private boolean started = false;
   private Player[] players;
   private boolean hidden = false;
   /**
    * When true, each start first moves the player's media time to 1 microsecond.
    */
   private boolean rewind;
   private int count;
   /**
    * 0 deallocates every other prefetched player before a sound starts. 1 prefetches at load time
    * and fails the load if prefetching fails.
    */
   private int mode;
   /**
    * When false, players are closed once a sound ends and before each load, so every play creates
    * a fresh Player from the resource.
    */
   private boolean keepLoaded;
   private boolean[] loaded;
   public String[] sources;
   private int volume;
   private int[] loopCounts;
   /**
    * The slot of the latest request that has not started yet, or -1 for none. It is cleared only
    * after a successful start, so resume can retry a request that failed.
    */
   private int pendingId = -1;
   private boolean pendingLoop = false;
   /**
    * The slot whose player was last started, or -1; stopNow and resume use it to index players.
    */
   private int playingId = -1;
   private boolean playingLoop = false;
   /**
    * The looping slot that show should restart, or -1 when the last request did not loop or stop
    * was called.
    */
   private int currentId = -1;
   public static boolean debug = false;
   public static String[] log;
   public static int logIndex = 0;
   public static int logSize = 0;

   /**
    * Ring buffer write. The index advances before storing, so with logSize 4 messages land at 1,
    * 2, 3, 0, 1 and so on. log and logSize must be set up before debug is turned on.
    */
   private static void addLog(String msg) {
      logIndex = (logIndex + 1) % logSize;
      log[logIndex] = msg;
   }

   private static void logMessage(String msg) {
      if (debug) {
         addLog(msg);
      }
      System.out.println(msg);
   }

   /**
    * count fixes the number of slots for the player's lifetime. sources start empty and must hold
    * a path for a slot before that slot is played.
    */
   public SoundPlayer2(int count, int mode, boolean keepLoaded, boolean rewind) {
      this.count = count;
      this.players = new Player[this.count];
      this.mode = mode;
      this.keepLoaded = keepLoaded;
      this.rewind = rewind;
      this.loaded = new boolean[this.count];

      for (int idx = 0; idx < this.count; idx++) {
         this.loaded[idx] = false;
      }

      this.loopCounts = new int[this.count];

      for (int idx = 0; idx < this.count; idx++) {
         this.setLoops(idx, 0);
      }

      this.volume = 100;
      this.sources = new String[this.count];
   }

   public final synchronized void playerUpdate(Player player, String event, Object eventData) {
      if (event == PlayerListener.STARTED) {
         this.started = true;
      } else {
         if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED) {
            // a looping sound keeps running past the end of its media
            if (this.playingLoop && event == PlayerListener.END_OF_MEDIA) {
               return;
            }

            // Without keepLoaded, the end of any sound closes every player, not just the one that
            // finished.
            if (!this.keepLoaded) {
               this.closeAll();
            }

            this.started = false;
            this.playingId = -1;
            this.playingLoop = false;
         }
      }
   }

   private void closeAll() {
      for (int idx = 0; idx < this.count; idx++) {
         this.closePlayer(idx);
      }
   }

   private void closePlayer(int index) {
      if (this.players[index] != null) {
         this.players[index].close();
      }

      this.players[index] = null;
      this.loaded[index] = false;
   }

   public final void play(int index, boolean loopFlag) {
      this.playSound(index, loopFlag);
   }

   /**
    * Returns true only once start has been called without error. Any earlier exit returns false
    * and leaves the request in pendingId for resume.
    */
   private synchronized boolean playSound(int index, boolean loopFlag) {
      if (loopFlag) {
         this.currentId = index;
      } else {
         this.currentId = -1;
      }

      this.pendingId = index;
      this.pendingLoop = loopFlag;
      if (this.started) {
         this.stopNow();
         // If started is still true after the stop request, for example because the STOPPED event
         // has not been handled yet, the call gives up here.
         if (this.started) {
            return false;
         }
      }

      sleep(5);
      if (!this.loaded[index]) {
         if (!this.load(this.sources[index], index)) {
            return false;
         }
      }

      // mode 0 frees the resources of every other prefetched player first
      if (this.mode == 0) {
         this.deallocateAll();
      }

      if (!prefetch(this.players[index])) {
         return false;
      } else {
         // A looping request asks for endless playback with -1, and a one-shot request plays once.
         if (loopFlag) {
            try {
               this.players[index].setLoopCount(-1);
            } catch (IllegalArgumentException err) {
               this.players[index].setLoopCount(0);
            }
         } else {
            this.players[index].setLoopCount(1);
         }

         if (this.rewind) {
            try {
               this.players[index].setMediaTime(1L);
            } catch (Exception err) {
               logMessage("setMediaTime err:" + err);
            }
         }

         if (this.players[index] == null) {
            return false;
         } else if (this.players[index].getState() == Player.PREFETCHED) {
            try {
               // playingId is set before start so stopNow can reach this player. The stored volume
               // is applied right after start.
               this.playingId = index;
               this.playingLoop = loopFlag;
               this.players[index].start();
               this.pendingId = -1;
               this.applyVolume(this.players[index]);
               return true;
            } catch (Exception err) {
               logMessage("Start err:" + err);
               this.players[index].close();
               this.players[index] = null;
               this.loaded[index] = false;
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Returns true when the slot holds a loaded player. Without keepLoaded it first stops the
    * current sound, resets all playing and pending state and closes this slot, so a new Player is
    * always built. That reset also clears the pendingId that playSound has just set.
    */
   private boolean loadPlayer(String path, int index, String mimeType) {
      if (mimeType == null) {
         return false;
      } else {
         try {
            if (!this.keepLoaded) {
               this.stopNow();
               this.closePlayer(index);
               this.started = false;
               this.playingId = -1;
               this.playingLoop = false;
               this.pendingId = -1;
               this.pendingLoop = false;
            }

            if (this.loaded[index]) {
               return true;
            } else {
               ByteArrayInputStream data = new ByteArrayInputStream(ResourceLoader.readResource(path));
               Player tempPlayer = Manager.createPlayer(data, mimeType);
               tempPlayer.addPlayerListener(this);
               tempPlayer.realize();
               // In mode 1 a player that fails to prefetch is dropped and the slot stays unloaded.
               if (this.mode == 1 && !prefetch(tempPlayer)) {
                  return false;
               } else {
                  this.players[index] = tempPlayer;
                  this.sources[index] = path;
                  if (this.players[index] != null) {
                     this.loaded[index] = true;
                  }

                  return true;
               }
            }
         } catch (Exception err) {
            logMessage("loading err:" + err);
            return false;
         }
      }
   }

   private boolean load(String path, int index) {
      return this.loadPlayer(path, index, mimeTypeOf(path));
   }

   /**
    * Picks the content type from the path's ending, for example "theme.mid" gives audio/midi. The
    * match is case-sensitive and needs no dot. A null path or unknown ending gives null, which
    * loadPlayer treats as failure.
    */
   private static String mimeTypeOf(String path) {
      String mime = null;
      if (path == null) {
         return null;
      } else {
         if (path.endsWith("wav")) {
            mime = "audio/x-wav";
         } else if (path.endsWith("amr")) {
            mime = "audio/amr";
         } else if (path.endsWith("qcp")) {
            mime = "audio/vnd.qcelp";
         } else if (path.endsWith("jts")) {
            mime = "audio/x-tone-seq";
         } else if (path.endsWith("mid")) {
            mime = "audio/midi";
         } else {
            if (!path.endsWith("mp3")) {
               return null;
            }

            mime = "audio/mpeg";
         }

         return mime;
      }
   }

   /**
    * Returns true when the player ends up PREFETCHED, either by prefetching it from REALIZED or
    * because it already was. A null player or any other state gives false.
    */
   private static boolean prefetch(Player player) {
      if (player == null) {
         return false;
      } else {
         if (player.getState() == Player.REALIZED) {
            try {
               player.prefetch();
               return true;
            } catch (Exception err) {
               logMessage("tryPrefetch err:" + err);
               return false;
            }
         } else {
            if (player.getState() == Player.PREFETCHED) {
               return true;
            }

            return false;
         }
      }
   }

   private void deallocateAll() {
      for (int idx = 0; idx < this.count; idx++) {
         if (this.players[idx] != null && this.players[idx].getState() == Player.PREFETCHED) {
            this.players[idx].deallocate();
         }
      }
   }

   /**
    * Clearing pendingId and currentId first keeps resume and show from restarting the sound
    * afterwards.
    */
   public final void stop() {
      this.pendingId = -1;
      this.pendingLoop = false;
      this.currentId = -1;
      this.stopNow();
   }

   /**
    * Only asks the player to stop. started and playingId are cleared later by playerUpdate on
    * STOPPED, and any error is ignored.
    */
   private void stopNow() {
      try {
         if (this.playingId != -1 && this.players[this.playingId] != null) {
            this.players[this.playingId].stop();
         }

      } catch (Exception err) {
      }
   }

   /**
    * Values outside 0 to 100 are ignored. A new level takes effect the next time a sound starts.
    */
   public final void setVolume(int level) {
      if (level >= 0 && level <= 100) {
         this.volume = level;
      }
   }

   private void applyVolume(Player player) {
      if (player != null) {
         // A player without a VolumeControl keeps its default level.
         VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
         if (control != null) {
            control.setLevel(this.volume);
         }
      }
   }

   private void setLoops(int index, int loops) {
      if (index < this.count && index >= 0) {
         this.loopCounts[index] = loops;
      }
   }

   /**
    * Resets the playing state directly instead of waiting for the listener, but keeps currentId so
    * show can restart a looping sound. hidden makes resume do nothing until show.
    */
   public final void hide() {
      this.hidden = true;
      logMessage("hide:" + this.currentId);
      this.pendingId = -1;
      this.pendingLoop = false;
      this.stopNow();
      this.started = false;
      this.playingId = -1;
      this.playingLoop = false;
   }

   public final void show() {
      logMessage("show:" + this.currentId);
      this.hidden = false;
      if (this.currentId != -1) {
         this.play(this.currentId, true);
      }
   }

   /**
    * Retries a pending request when nothing is playing. A looping sound that is flagged as started
    * but whose player is no longer STARTED is replayed, with started cleared first so playSound
    * does not try to stop it. A started one-shot sound is left alone.
    */
   public final void resume() {
      synchronized (this) {
         if (!this.hidden) {
            if (this.pendingId != -1 && !this.started) {
               this.play(this.pendingId, this.pendingLoop);
            } else if (this.started && this.players[this.playingId] != null) {
               if (this.players[this.playingId].getState() == Player.STARTED || !this.playingLoop) {
                  return;
               }

               this.started = false;
               this.play(this.playingId, this.playingLoop);
            }
         }
      }
   }

   private static void sleep(int millis) {
      try {
         Thread.sleep(millis);
      } catch (Exception err) {
      }
   }
}
