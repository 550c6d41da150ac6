/*
 * Plays one sound at a time through the Mobile Media API and triggers vibration, both gated by
 * static flags. play stops and closes any current player before creating the next one from a
 * resource id, so only the most recent sound can be playing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class OptionFlags {
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    private static Player currentPlayer = null;

    private static Player createPlayer(int soundId) {
        Player player = null;
        // The id's masked high bits select the MIME type: 0x0B000000 is MIDI, 0x0A000000 is MPEG,
        // and any other value is WAV.
        int typeBits = soundId & 0x1F000000;
        String mimeType = typeBits == 184549376 ? "audio/midi" : (typeBits == 167772160 ? "audio/mpeg" : "audio/x-wav");
        try {
            player = Manager.createPlayer(Sprite.openStream(soundId), mimeType);
        }
        catch (Exception exception) {
            // empty catch block
        }
        return player;
    }

    public static void play(int soundId, boolean loop) {
        if (!soundEnabled || soundId == 0) {
            return;
        }
        OptionFlags.stop();
        OptionFlags.currentPlayer = OptionFlags.createPlayer(soundId);
        try {
            if (loop) {
                // A loop count of -1 repeats until stopped. The media time is rewound to 0 before
                // start so playback begins at the beginning.
                OptionFlags.currentPlayer.setLoopCount(-1);
            }
            OptionFlags.currentPlayer.prefetch();
            OptionFlags.currentPlayer.setMediaTime(0L);
            OptionFlags.currentPlayer.start();
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    public static void stop() {
        Player player = OptionFlags.currentPlayer;
        if (player == null) {
            return;
        }
        try {
            player.stop();
        }
        catch (Exception exception) {
            // empty catch block
        }
        // Close runs even when stop threw, and the player reference is dropped so the next play
        // starts fresh.
        player.close();
        OptionFlags.currentPlayer = null;
    }

    /**
     * Toggles an option from the menu: the sound when second is false (switching it off stops the
     * current sound), the vibration when second is true. Both are saved to store 0, record 1,
     * which boot state 3 of Sprite reads back.
     */
    public static void confirm(boolean second) {
        if (second) {
            vibrationEnabled = !vibrationEnabled;
        } else if (!(soundEnabled = !soundEnabled)) {
            OptionFlags.stop();
        }
        Sprite.writeRecord(0, 1, new byte[] {(byte) (soundEnabled ? 1 : 0), (byte) (vibrationEnabled ? 1 : 0)});
    }

    public static void vibrate(int durationMs) {
        if (!vibrationEnabled) {
            return;
        }
        Sprite.display.vibrate(durationMs);
    }
}
