/*
 * Base for world objects with a physics body. updatePhysics moves and collides the body, damps it
 * on the ground and counts age in ticks, which subclasses use for timing. applyDamage lowers
 * health, applies the mission-phase and god-mode exemptions, clamps at 0 and resets age when dead
 * state changes. isRemovable then frees the object once age passes 100.
 */
package SyroRel;

import javax.microedition.lcdui.Graphics;

public abstract class GameObject extends RoomObject {

	/**
	 * Scratch space shared by all instances; its contents hold only until the next use.
	 */
	protected static final Matrix tempMatrix = new Matrix();
    private int age;
	private final Character body = new Character(0, 0);
	public int health;

	protected final void setBoundSize(int newSize) {
		// Example: 2000 gives 800 and 1500; 1500 gives 600 and 1125.
		body.setSize((int) (newSize / 2.5F), (int) (newSize * 0.75F));
	}

	protected final void rotate(int angle) {

		body.rotate(angle);
	}

	protected final void setSpeed(int speed) {
		body.accelerate(speed);
	}

	protected final void applyFriction(int gravity, float friction) {

		body.applyFriction(gravity, friction);
	}

	public void updatePhysics(World world) {

		body.move();
		body.collideWithHouse(this.getState(), world.getHouse());
		// damp the velocity while on the ground
		if (this.body.isOnGround()) {
			Vector3D velocity = body.getVelocity();
			// Each component is quartered and truncated, e.g. 100 becomes 25 and -3 becomes 0.
			velocity.x = (int) (velocity.x / 4.0F);
			velocity.y = (int) (velocity.y / 4.0F);
			velocity.z = (int) (velocity.z / 4.0F);
		}
		this.age = this.age + 1;
	}

	public boolean applyDamage(GameObject source, int amount) {

		// True when the object was already dead before this hit.
		boolean wasDead = isDead();
		this.health = this.health - amount;
		// Phase 32 undoes the damage on the player, and phases 32, 7, 4 and 6 on FriendlySoldier,
		// leaving health unchanged.
		if(GameAction.missionPhase ==32 && this instanceof Player){

			this.health = this.health +amount;

			}
		if((GameAction.missionPhase ==32 ||GameAction.missionPhase ==7||GameAction.missionPhase ==4||GameAction.missionPhase ==6) && this instanceof FriendlySoldier){

			this.health = this.health +amount;


		}

		if(GameAction.cameraMode ||MainGameCanvas.godMode){

			if(this instanceof Player){

				this.health = 100;
			}
		}
		if(this instanceof Player) {
			((Player) this).wasHit = true;
				}
		if(this.health < 0){

			this.health = 0;

		}
		if(this instanceof Apache){

			// Counts a helicopter only on the hit that kills it.
			if(isDead() && !wasDead){

				MainGameCanvas.helicoptersDestroyed++;
			}
		}

		// age restarts on the change, starting the isRemovable countdown.
		if (wasDead != isDead()) {
			this.age = 0;
			return true;
		}
		return true;
	}

	public final Character getBody() {
		return body;
	}

	public final int getHealth() {
		return this.health;
	}

	public final boolean isDead() {

		if(this.health <= 0){

			return true;

			}
			else {

		return false;

		}
	}

	public boolean isRemovable() {

		if(isDead() && this.age > 100){

			return true;
		}
		else{

			return false;
		}

	}

	public final void setHealth(int health) {
		this.health = health;
	}

	public int getAge() {
		return this.age;
	}

	public final int getWidth() {
		return body.getTransform().tx;
	}

	public final int getDepth() {
		return body.getTransform().tz;
	}

	public void paintOverlay(Graphics3D g3d, Graphics g2d, int sx, int sy) {
	}

	public void paint(Graphics g) {
	}

	public void render(Graphics3D g, int clipX, int clipY, int clipWidth, int clipHeight) {
	}

	public void releaseResources() {
	}
	
	public void turnToward(int px, int pz){

	    // This sets the body size; it does not turn the body.
	    body.setSize(px, pz);
	}
}
