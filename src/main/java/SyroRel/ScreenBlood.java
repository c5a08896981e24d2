package SyroRel;

public final class ScreenBlood
{
	private int x;
	public int y;
	public int timer;
	public int imageIndex;

	public ScreenBlood(int x, int y, int imageIndex)
	{
		this.x=x;
		this.y=y;
		this.imageIndex=imageIndex;
		timer=0;
	}

	/**
	 * Counts timer down by 20 each call and removes itself below -260.
	 */
	public final void update()
	{
		timer-=20;
		if (timer<-260)
			World.instance.getHouse().objects.removeElement(this);
		// Drawn only while timer is above -240; the timer is also passed into drawRegion, which
		// fades the splash out with it.
		if (timer > -240)
		{
			// -16777216 is 0xFF000000, so this always sets alpha 255.
			if (-16777216 >>> 24 > 0)
				ProjectBeta.gameCanvas.alpha = -16777216 >>> 24;
			ProjectBeta.gameCanvas.setBlend(255, 255);
			ProjectBeta.gameCanvas.drawRegion(Weapon.bloodImages[imageIndex], 0, 0, Weapon.bloodImages[imageIndex].getWidth(), Weapon.bloodImages[imageIndex].getHeight(), 0, x, y, 3, timer);
		}
	}
}
