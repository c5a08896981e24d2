/*
 * When not paused, works out whether a reload is pending and, if the current magazine is empty and
 * effects are on, plays the reload sound at the effects volume.
 */
package SyroRel;

public class SoundRun1
{

	public static void playReloadSound()
	{
		if (!GameAction.paused)
		{
			if(WorldLoader.levelFlag || GameAction.mode == 1)
				GameAction.reloadPending = GameAction.canReload();
			if(GameAction.forceReload)
				GameAction.reloadPending = true;

			if(MainGameCanvas.Weapons_Now.magazine.capacity == 0 && SoundEngine.sfxEnabled)
			{
				SoundEffects reloadSound = MainGameCanvas.loadSound("/sounds/effects/fx_reload.wav");
				reloadSound.setVolume(MainGameCanvas.sfxVolume);
				reloadSound.start();
			}
		}
	}

}
