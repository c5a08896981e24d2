/*
 * Wraps one media Player per sound resource, realized and prefetched up front so start only
 * rewinds and plays. Every requested path is recorded in loadedSounds. Construction errors are
 * swallowed, leaving player null; start, setVolume and destroy then do nothing thanks to their
 * catch blocks or null check.
 */
package SyroRel;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

public class SoundEffects {

    public javax.microedition.media.Player player;
    public InputStream stream;
    // String.valueOf turns a missing property into "null", so it reads as false
    public static final boolean SUPPORTS_MIXING = String.valueOf(System.getProperty("supports.mixing")).endsWith("true");

    /**
     * Paths are added before loading, so failed loads are listed too.
     */
    public static Vector loadedSounds = new Vector();

    public SoundEffects(String soundPath)
            throws Exception {
        try {
            loadedSounds.addElement(soundPath);
            InputStream resourceStream = getClass().getResourceAsStream(soundPath);
            player = Manager.createPlayer(resourceStream, ProjectBeta.soundEngine.getMimeType(soundPath));
            player.realize();
            player.prefetch();
            player.setLoopCount(1);
            // The stream is closed only after prefetch has read it.
            resourceStream.close();
        } catch (Exception e) {
        }
    }

    public void setLoopCount(int n) {
        player.setLoopCount(n);
    }

    public void start() {
        try {
            // A sound already playing is not restarted.
            if (player.getState() != javax.microedition.media.Player.STARTED) {
                player.setMediaTime(0);
                // Loop count is forced back to 1 on each start, overriding any earlier
                // setLoopCount.
                player.setLoopCount(1);
                player.start();
            }
        } catch (Exception e) {
        }
    }

    public void stop() {
        try {
            player.stop();
            player.deallocate();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public void setVolume(int volume) {
        try {
            // Volume is clamped to the range 1 to MainGameCanvas.maxVolume.
            if (volume < 1) {
                volume = 1;
            }
            if (volume > MainGameCanvas.maxVolume) {
                volume = MainGameCanvas.maxVolume;
            }
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            // Players without a volume control keep their level.
            if (control != null) {
                control.setLevel(volume);
            }
        } catch (Exception e) {
        }
    }

    public void destroy() {
        try {
            if (player == null) {
                return;
            }
            // Stops and deallocates before closing; player is nulled so a second destroy returns
            // early.
            stop();
            player.close();
            player = null;
        } catch (Exception e) {
        }
    }

    public static void playTone(int frequency, int duration, int volume) {
        try {
            Manager.playTone(frequency, duration, volume);
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
}
