/*
 * Plays one sound resource at a time through a single static player that every SoundEngine
 * instance shares. play() stops and closes the current player, builds a new one from a classpath
 * resource with the MIME type getMimeType picks from the extension, registers this object as
 * listener, and starts it once. stop(), release() and resume() all act on that same shared
 * reference. play() and setVolume() apply the stored volume, while resume() applies level instead.
 * A failure inside play() or resume() closes the player and clears the reference, so the next
 * play() builds a new one.
 */
package SyroRel;

import javax.microedition.lcdui.AlertType;
import javax.microedition.media.Manager;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundEngine
implements PlayerListener
{

  // Player 
  public static javax.microedition.media.Player player;
  public VolumeControl volumeControl;
  /**
   * Level that play() and setVolume() give to the player's VolumeControl.
   */
  public int volume;
  public int count;
  /**
   * Set only by playerUpdate while an open player reports the device lost, and cleared when the
   * device comes back.
   */
  public boolean deviceUnavailable = false;
  /**
   * Level that resume() applies.
   */
  public int level;
  public static boolean sfxEnabled;
  public static boolean soundEnabled;

  // Music
  public final void setVolume(int volume)
  {
    // A closed player yields no controls, so only the stored volume is updated and the next
    // play() applies it.
    if(player != null && player.getState() != javax.microedition.media.Player.CLOSED)
    {
      volumeControl = (VolumeControl)player.getControl("VolumeControl");
      volumeControl.setLevel(volume);
    }
    this.volume = volume;
  }

  public final void release()
  {
    if(player != null)
    {
      if(player.getState() != javax.microedition.media.Player.CLOSED)
      {
        player.deallocate();
      }
      player.close();
      player = null;
    }
    volumeControl = null;
  }

  public static boolean isPlaying()
  {
    // Gives true only when sound is enabled and the shared player is in the STARTED state.
    if(!soundEnabled)
    {
      return false;
    }
    if(player != null)
    {
      if(player.getState() == javax.microedition.media.Player.STARTED)
      {
        return true;
      } else
      {
        return false;
      }
    } else
    {
      return false;
    }
  }

  public final void resume()
  {
    try{
      if(soundEnabled)
      {
        VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
        control.setMute(false);
        AlertType.ERROR.playSound(ProjectBeta.display);
        control.setLevel(level);
        player.start();
      }
      return;
    }
    catch(Exception e)
    {
      // Any exception lands here, including a null player. The player is closed and cleared so the
      // next play() starts from nothing.
      if(player != null)
      {
        player.deallocate();
        player.close();
      }
      player = null;
    }
    return;
  }

  public static void stop()
  {
    try{
      // With no player this call throws, and the catch just returns.
      if(player.getState() == javax.microedition.media.Player.STARTED)
      {
        player.stop();
      }
      // A sound that has finished is closed too, and the reference is cleared, so play() and
      // resume() never meet a closed player.
      player.deallocate();
      player.close();
      player = null;
      return;
    }
    catch(Exception e)
    {
      return;
    }
  }

  public final void playerUpdate(javax.microedition.media.Player p, String event, Object eventData)
  {
    // compareTo(...) == 0 matches only the exact event string.
    if(event.compareTo("deviceUnavailable") == 0)
    {
      if((player != null) && (player.getState() != javax.microedition.media.Player.CLOSED))
      {
        deviceUnavailable = true;
      }
    }
    if((event.compareTo("deviceAvailable") == 0) && (deviceUnavailable))
    {
      deviceUnavailable = false;
    }
  }

  // start play
  public void play(String name)
  {
    try
    {
      if(soundEnabled)
      {
        // Closing the previous player first keeps only one player alive.
        stop();

        player = Manager.createPlayer(getClass().getResourceAsStream(name), getMimeType(name));
        
        player.addPlayerListener(this);
        player.setLoopCount(1);
        player.start();

        // The volume is set after start(). If this throws, the catch closes the player that just
        // started.
        VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
        control.setLevel(volume);
        control.setMute(false);
      }
      return;
    }
    catch(Exception e)
    {
      if(player != null)
      {
        player.deallocate();
        player.close();
      }
      player = null;
    }
    return;
  }

  // map the file extension to its MIME type
  public String getMimeType(String name)
  {
    // For example, "Theme.MID" becomes "theme.mid" and maps to "audio/midi". An unrecognised
    // extension leaves mimeType at its initial value.
    String lowerName = name.toLowerCase();
    String mimeType = "";

    if(lowerName.endsWith(".wav") || lowerName.endsWith(".wave"))
    {
      mimeType = "audio/X-wav";
    }
    if(lowerName.endsWith(".midi") || lowerName.endsWith(".mid"))
    {
      mimeType = "audio/midi";
    }
    if(lowerName.endsWith(".mp3"))
    {
      mimeType = "audio/mpeg";
    }
    if(lowerName.endsWith(".jts"))
    {
      mimeType = "audio/x-tone-seq";
    }
    if(lowerName.endsWith(".ac3"))
    {
      mimeType = "audio/ac3";
    }	
    if(lowerName.endsWith(".ogg"))
    {
      mimeType = "audio/ogg";
    }	 
    if(lowerName.endsWith(".vorbis"))
    {
      mimeType = "audio/vorbis";
    }	
    if(lowerName.endsWith(".xmf"))
    {
      mimeType = "audio/mobile-xmf";
    }	
    if(lowerName.endsWith(".mmf"))
    {
      mimeType = "application/vnd.yamaha.smaf-audio";
    }
    if(lowerName.endsWith(".amr"))
    {
      mimeType = "audio/amr";
    }	 
    if(lowerName.endsWith(".aac"))
    {
      mimeType = "audio/aac";
    }	
    return mimeType;
  }

  

}
