/*
 * Base for room objects; hasChanged reports resizes by comparing width and depth with the last
 * values seen.
 */
package SyroRel;

public abstract class RoomObject 
{
	public abstract int getWidth();
	
	public abstract int getDepth();
	
	private int cachedWidth;
	
	private int cachedDepth;
	
	private int state;
	
	/**
	 * A state of -1 forces true; otherwise unchanged sizes report false, and the cache is updated
	 * only on change.
	 */
	protected boolean hasChanged()
	{
		int w = getWidth();
		int d = getDepth();
		if (cachedWidth == w
		 && cachedDepth == d
		 && state != -1)
		{
			return false;
		}
		cachedWidth = w;
		cachedDepth = d;
		return true;
	}

	public final int getState()
	{
		return state;
	}
	
	public final void setState(int state)
	{
		this.state = state;
	}

	public abstract void render(Graphics3D g, int x, int y, int z, 
			int allowDraw);
}
