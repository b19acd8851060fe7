/**
 * Static audio controller for the game's MIDI/WAV tracks; wraps
 * {@link SoundPlayer2}.
 */
public final class SoundPlayer {
    public static SoundPlayer2 player;
    /**
     * A value of -1 means no track is queued.
     */
    public static int pendingTrack = -1;
    public static boolean pendingLoop = false;

    /**
     * With volume 0, the request is dropped. Otherwise it overwrites any earlier request, so only
     * the last one made before the next update is played.
     */
    private static void queueTrack(int track, boolean loop) {
        if (GameMenu.volumeLevel == 0) {
            return;
        }
        pendingTrack = track;
        pendingLoop = loop;
    }

    /**
     * Plays the queued track at most once, then clears the queue so it does not repeat next frame.
     */
    private static void flushPending() {
        if (pendingTrack != -1) {
            player.play(pendingTrack, pendingLoop);
        }
        pendingTrack = -1;
        pendingLoop = false;
    }

    public static void playTrack(int track) {
        queueTrack(track, false);
    }

    public static void stop() {
        player.stop();
    }

    public static void setVolume(int level) {
        // Level 0 leaves the player's volume as it was. Other levels scale by 20, so 3 becomes 60.
        if (level == 0) {
            return;
        }
        player.setVolume(level * 20);
    }

    public static void update() {
        // Queued tracks start before resume is called.
        flushPending();
        player.resume();
    }

    /**
     * Must run before any other method here, because they all use player. Each sources index, 0 to
     * 19, is the track number passed to playTrack.
     */
    public static void loadTracks() {
        player = new SoundPlayer2(20, 0, true, true);
        player.sources[0] = "/start.mid";
        player.sources[1] = "/challenge_defeat.wav";
        player.sources[2] = "/miracle_1.mid";
        player.sources[3] = "/miracle_2.mid";
        player.sources[4] = "/gameover.mid";
        player.sources[5] = "/player_die.wav";
        player.sources[6] = "/land_pass.wav";
        player.sources[7] = "/sky_move_1.wav";
        player.sources[8] = "/menu_move.wav";
        player.sources[9] = "/talk_player.wav";
        player.sources[10] = "/block_crash.wav";
        player.sources[11] = "/earth_crash.wav";
        player.sources[12] = "/earth_ok.mid";
        player.sources[13] = "/booster.wav";
        player.sources[14] = "/turning_machine.wav";
        player.sources[15] = "/title.mid";
        player.sources[16] = "/wheel_ok.wav";
        player.sources[17] = "/land_stop1.wav";
        player.sources[18] = "/land_stop2.wav";
        player.sources[19] = "/avoid_jump.wav";
    }
}
