package SyroRel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player: a GameObject in the House whose body is the camera. Moves, turns, crouches and
 * jumps from the keys; takes damage through applyDamage.
 */
public class Player extends GameObject {
	public static Player instance;
	public static boolean switchLocked;
	/** Where the shots that hit the player came from, for the radar; the oldest goes each second. */
	public static Vector hitMarkers = new Vector();
	/** The enemies and allies alive this frame, for the radar. */
	static Vector seen = new Vector();
	/** Ground speed, vertical speed lost per tick in the air. */
	static final int SPEED = 250, GRAVITY = 40;

	public boolean wasHit, onGround, falling;
	public int fallSpeed, jumpHeight = 300, yaw, pitch;
	public Matrix bodyMatrix = new Matrix(), headMatrix = new Matrix();
	/** The keys held last frame, so 7, 9, 1, 3 and fire on an item act once per press. */
	private boolean seven, nine, one, three, fire;
	private final Matrix scratch = new Matrix();

	/** Puts the player at the level's spawn and into the House. */
	public Player() {
		instance = this;
		// This clears the weapon switching state left from the previous level.
		switchLocked = GameAction.weaponSwitching = false;
		hitMarkers.removeAllElements();
		// one medicine chest, unless Arsenal carries the count over from the last level
		GameAction.medicineChests = 1;
		setBoundSize(2000);
		setHealth(100);
		Vector3D spawn = WorldLoader.spawnData.position;
		getBody().getTransform().setTranslation(spawn.x, spawn.y, spawn.z);
		World.instance.getHouse().add(this);
	}

	/** A hit that hurts splashes blood somewhere on the screen (World draws and fades it). */
	public boolean applyDamage(GameObject source, int amount) {
		int before = getHealth();
		boolean result = super.applyDamage(source, amount);
		// Health is compared, so a hit that takes none adds no blood.
		if (getHealth() < before) {
			World.instance.getHouse().objects.addElement(new ScreenBlood(ProjectBeta.random.nextInt(MainGameCanvas.screenWidth),
					ProjectBeta.random.nextInt(MainGameCanvas.screenHeight), ProjectBeta.random.nextInt(Weapon.bloodImages.length)));
		}
		return result;
	}

	public static void register(Soldier soldier) {
		seen.addElement(soldier);
	}

	public static void trackAlly(FriendlySoldier ally) {
		seen.addElement(ally);
	}

	/**
	 * The keys move and turn the body and work the weapons, then it stands up or crouches, jumps
	 * and falls, moves and collides with the House. (World pushes the characters apart and puts
	 * the camera on the body.)
	 */
	public void updatePhysics(World world) {
		Character body = getBody();
		Matrix m = body.getTransform();
		Keyboard keys = MainGameCanvas.keyboard;
		// firing is cleared first, so it stays off while dead or in camera mode.
		MainGameCanvas.Weapons_Now.firing = false;
		if (!isDead() && !GameAction.cameraMode) {
			GameAction.keyUp = keys.isUpPressed();
			GameAction.keyDown = keys.isDownPressed();
			GameAction.keyLeft = keys.isLeftPressed();
			GameAction.keyRight = keys.isRightPressed();
			GameAction.keyFire = keys.isFirePressed();
			// Standing forward speed is 250 and backward speed is 125. Crouching halves both.
			int speed = GameAction.crouched ? SPEED / 2 : SPEED;
			// the view looks along -z
			if (GameAction.keyUp) {
				body.accelerateForward(-speed);
			}
			if (GameAction.keyDown) {
				body.accelerateForward(speed / 2);
			}
			// cameraSpeed runs from 1 to 4, so the turn is 4 to 10 per 50 ms design frame.
			int turn = MainGameCanvas.FPS(2 + 2 * MainGameCanvas.cameraSpeed);
			if (GameAction.keyLeft) {
				rotate(turn);
			}
			if (GameAction.keyRight) {
				rotate(-turn);
			}
			if ((GameAction.keyUp || GameAction.keyDown) && body.isOnGround() && !GameAction.weaponSwitching) {
				// The leg cycle runs 0 to 17 and advances only while walking on the ground.
				GameAction.legOffset = (GameAction.legOffset + 1) % 18;
			}
			useWeapons(keys);
		}
		setBoundSize(GameAction.crouched ? 1500 : 2000);
		if (GameAction.jumpFlag != 0) {
			// A jump needs ground and standing. The flag is cleared either way, so a press in the
			// air is not kept for landing.
			if (body.isOnGround() && !GameAction.crouched) {
				fallSpeed = -jumpHeight;
				GameAction.jumpState = 1;
			}
			GameAction.jumpFlag = 0;
		}
		// fallSpeed >= 0 keeps a jump just started, still on the ground, from being cancelled.
		if (body.isOnGround() && fallSpeed >= 0) {
			fallSpeed = 0;
			GameAction.jumpState = 0;
		} else {
			// With jumpHeight 300 and GRAVITY 40, the body rises for 8 frames before falling.
			m.ty -= MainGameCanvas.FPS(fallSpeed);
			fallSpeed += GRAVITY;
		}
		applyFriction(-GRAVITY, MainGameCanvas.inertia ? 0.9f : 0.6f);
		super.updatePhysics(world);
		onGround = body.isOnGround();
		falling = fallSpeed > 0;
		yaw = m.getYaw();
	}

	/** 7 and 9 pick the previous or next weapon or item, 1 throws a grenade, 3 reloads, fire shoots or uses the item. */
	private void useWeapons(Keyboard keys) {
		Arsenal arsenal = MainGameCanvas.game.arsenal;
		// An index at or past slotCount is an item, and items do not fire.
		boolean item = ChoiceWeapons.selected >= Arsenal.slotCount;
		MainGameCanvas.Weapons_Now.firing = GameAction.keyFire && !item;
		if (!switchLocked && !GameAction.weaponSwitching && !Arsenal.returning) {
			// These keys act on the press, not while held; with both held, 9 wins.
			if (keys.isSevenPressed() && !seven || keys.isNinePressed() && !nine) {
				if (keys.isNinePressed()) {
					arsenal.nextWeapon(0);
				} else {
					arsenal.previousWeapon(0);
				}
				// items are taken without lowering the weapon; a weapon is lowered and raised by Arsenal.update
				if (arsenal.weaponIndex >= Arsenal.slotCount) {
					ChoiceWeapons.selected = arsenal.weaponIndex;
				} else {
					ChoiceWeapons.selected = arsenal.currentIndex;
					// The switch lock is set only when the chosen weapon differs from the one in
					// hand.
					GameAction.weaponSwitching = switchLocked = arsenal.weaponIndex != arsenal.currentIndex;
				}
			}
			if (keys.keyThree && !three && !item) {
				MainGameCanvas.Weapons_Now.magazine.startReload();
			}
		}
		// A grenade can be thrown even while a weapon is being switched.
		if (keys.keyOne && !one) {
			throwGrenade(false);
		}
		if (GameAction.keyFire && !fire && item) {
			useItem(ChoiceWeapons.selected - Arsenal.slotCount);
		}
		// The keys are stored after every test, so the next frame compares against this one.
		seven = keys.isSevenPressed();
		nine = keys.isNinePressed();
		one = keys.keyOne;
		three = keys.keyThree;
		fire = GameAction.keyFire;
	}

	/**
	 * The items after the weapons: 0 the medicine chest (GameAction.medicineChests is the number left), 1 a
	 * grenade, 2 a flash grenade (it blinds and stuns instead of wounding), 3 the thermal imager
	 * (when its option is on).
	 */
	void useItem(int item) {
		if (item == 0 && GameAction.medicineChests > 0 && getHealth() < 100) {
			GameAction.medicineChests--;
			// healthAdded counts the points the chest restored.
			GameAction.healthAdded += 100 - getHealth();
			setHealth(100);
		}
		if (item == 1 || item == 2) {
			throwGrenade(item == 2);
		}
		if (item == 3) {
			// This toggles the imager, and it always turns off when its option is off.
			GameAction.grayscaleActive = !GameAction.grayscaleActive && MainGameCanvas.thermalImager;
		}
	}

	/** Throws a grenade from the eyes along the view. */
	void throwGrenade(boolean flash) {
		scratch.copyFrom(getBody().getTransform());
		// The copy is turned half round because the view looks along -z.
		scratch.rotateY(180);
		Grenade grenade = new Grenade(scratch, flash, getBody().getHeight(), 600);
		// The throw gets extra upward speed so that it arcs.
		grenade.velocity.y += 150;
		World.instance.getHouse().objects.addElement(grenade);
	}

	/**
	 * The HUD: health, the rounds and magazines of the weapon in hand, the icon of what is
	 * selected, and the radar (when the option is on) with the enemies, allies and hits around.
	 */
	public void drawHud(Graphics g) {
		int w = MainGameCanvas.screenWidth, h = MainGameCanvas.screenHeight, line = CreatorFonts.lineHeight();
		Weapon weapon = MainGameCanvas.Weapons_Now;
		CreatorFonts.drawAligned("+" + getHealth(), 4, h - 4, 0, 32, g);
		String ammo = weapon.getAmmo() + "/" + weapon.getReserve();
		if (ChoiceWeapons.selected >= Arsenal.slotCount) {
			// The medicine chest shows the number left; other items show nothing.
			ammo = ChoiceWeapons.selected == Arsenal.slotCount ? "" + GameAction.medicineChests : "";
		}
		CreatorFonts.drawAligned(ammo, w - 4 - CreatorFonts.stringWidth(ammo), h - 4, 0, 32, g);
		Image icon = MainGameCanvas.weaponIcons[ChoiceWeapons.selected];
		if (icon != null) {
			g.drawImage(icon, w - 4, h - 6 - line, Graphics.RIGHT | Graphics.BOTTOM);
		}
		if (MainGameCanvas.radarEnabled) {
			int x = w - 48, y = 4;
			g.setColor(0x204020);
			g.fillRect(x, y, 44, 44);
			g.setColor(0xFFFFFF);
			// The player is the dot at the centre of the 44-pixel radar.
			g.fillRect(x + 21, y + 21, 2, 2);
			for (int i = 0; i < seen.size(); i++) {
				GameObject o = (GameObject) seen.elementAt(i);
				radarDot(g, x, y, o.getBody().getTransform(), o instanceof Soldier ? 0xFF0000 : 0x00FF00);
			}
			for (int i = 0; i < hitMarkers.size(); i++) {
				Vector3D from = (Vector3D) hitMarkers.elementAt(i);
				scratch.setTranslation(from.x, from.y, from.z);
				radarDot(g, x, y, scratch, 0xFFFF00);
			}
		}
		// seen is emptied every frame, radar or not, and register fills it again.
		seen.removeAllElements();
		if (MainGameCanvas.secondTick && hitMarkers.size() > 0) {
			hitMarkers.removeElementAt(0);
		}
		// the canvas has read it (vibration) before the HUD is drawn
		wasHit = false;
	}

	private static void radarDot(Graphics g, int x, int y, Matrix at, int colour) {
		Vector3D offset = new Vector3D();
		World.instance.graphics.computeOffset(offset, at);
		// Dots that fall outside the radar square are not drawn; each dot is 3 by 3 around its
		// point.
		if (offset.x >= 0 && offset.x < 44 && offset.y >= 0 && offset.y < 44) {
			g.setColor(colour);
			g.fillRect(x + offset.x - 1, y + offset.y - 1, 3, 3);
		}
	}
}
