/*
 * Tracks one weapon's reserve rounds (ammo) and its loaded rounds (capacity), with a reload timer
 * in between. startReload arms the timer, tickReload advances it once per call, and when it runs
 * out finishReload may refill capacity and take one unit from ammo.
 */
package SyroRel;

public final class Ammunition {
	public short index;
	public short ammo;
	// InGame Ammunition
	public short capacity;

	/**
	 * -1 means no reload is running; startReload sets it to 0 and tickReload counts it up from
	 * there.
	 */
	public short reloadTimer = -1;
	public short reloadTime;

	public Ammunition(int index, int reloadTime) {
		this.index = (short) index;
		this.reloadTime = (short) reloadTime;
	}

	public final void setAmmo(int a) {
		ammo = (short) a;
	}

	public final void addAmmo(int a) {
		ammo += a;
	}

	final void startReload() {
		if (ammo == 0)
			return;
		// Only an idle timer is armed, so repeated calls during a reload don't restart it; with
		// zero ammo nothing starts.
		if (reloadTimer == -1) {
			reloadTimer = 0;
			GameAction.reloadStarted = true;
		}
	}

	final void tickReload() {
		if (reloadTimer >= 0)
			reloadTimer++;
		// The timer ends one tick past reloadTime: with reloadTime 30 it counts 0..31, and at 31
		// it goes back to -1.
		if (reloadTimer > reloadTime) {
			reloadTimer = -1;
			finishReload();
		}
	}

	final void finishReload() {
		// The refill happens only when both flags are clear; a capacityBonus of exactly 1 is added
		// once and then cleared.
		if (!GameAction.reloadStarted && !Arsenal.returning) {
			int c = Integer.parseInt(
				WorldLoader.config.getStringArray("CAPACITY", '\n')[ChoiceWeapons.selected]);
			capacity = (short) (c + GameAction.capacityBonus);
			ammo--;
			if (GameAction.capacityBonus == 1) {
				GameAction.capacityBonus = 0;
			}
		}
	}

	final boolean isReloading() {
		if (reloadTimer != -1) {
			return true;
		} else
			return false;
	}

	final int getReloadPercent() {
		return (100 * reloadTimer / reloadTime);
	}

	final int getAvailableCapacity() {
		// The last weapon slot always reports one loaded round.
		if (ChoiceWeapons.selected < (Arsenal.slotCount - 1)) {
			return capacity;
		} else
			return 1;
	}

	final int getAmmo() {
		return ammo;
	}

	final void reduceCapacity(int num) {
		// The last slot fires without end (getAvailableCapacity), so its shots take no round.
		if (ChoiceWeapons.selected >= (Arsenal.slotCount - 1))
			return;
		capacity -= num;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int c) {
		capacity = (short) c;
	}

}
