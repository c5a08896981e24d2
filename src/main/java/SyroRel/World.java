package SyroRel;

import java.util.Vector;

/**
 * The running level: the House, the renderer and camera, the bots and spawn points; updates and
 * draws everything each frame.
 */
public class World {
	public static World instance;
	public static Apache apache;
	public static Target[] targets;
	public static Abrams[] turrets;
	/** The scripted helicopters; MeshImage spins their rotors (rotorImage) by rotation about transform. */
	public static ApacheWorldObject[] linkedObjects;

	public Graphics3D graphics;
	public Camera camera;
	public SettingsBot[] bots = new SettingsBot[0];
	public WorldLoader[] spawners = new WorldLoader[0];
	private House house;
	/** Where the lens flare's sun stands, or null, and the flares it casts across the screen. */
	Vertex sun;
	LensFlare lensFlare;
	/** The marker above the point the camera follows (the player), in the modes that show it. */
	SpritePoint point;
	/** Rooms already drawn this frame. */
	private final boolean[] drawn;
	/** Set by setCurrentRoom: this frame's view was placed by a scripted camera, from this room. */
	private boolean viewPlaced;
	private int viewRoom;

	public World(House house) {
		this.house = house;
		drawn = new boolean[house.getRooms().length];
	}

	public House getHouse() {
		return house;
	}

	/**
	 * One frame of the level: every object moves, is tracked to its room, or is removed; the
	 * effects and vehicles take their step; the camera scripts run. The last frame's lights are
	 * cleared first, since the drawing queues this frame's.
	 */
	public void update() {
		if (GameAction.paused) {
			return;
		}
		Texture.pendingLights.removeAllElements();
		Vector v = house.getObjects();
		// Backwards, since objects remove themselves (and others) from the list.
		for (int i = v.size() - 1; i >= 0; i--) {
			// An update can remove more than one object, which can leave i past the end; such
			// indices are skipped.
			if (i >= v.size()) {
				continue;
			}
			GameObject o = (GameObject) v.elementAt(i);
			o.updatePhysics(this);
			if (o.hasChanged()) {
				// state holds the object's room index and is negative outside every room, which
				// render relies on.
				o.setState(house.findRoom(o.getState(), o.getWidth(), o.getDepth()));
			}
			if (o.isRemovable()) {
				house.removeObject(o);
			}
		}
		// Each pair of live objects is resolved once, so this pass grows with the square of the
		// object count.
		for (int i = 0; i < v.size(); i++) {
			for (int j = i + 1; j < v.size(); j++) {
				GameObject a = (GameObject) v.elementAt(i), b = (GameObject) v.elementAt(j);
				if (!a.isDead() && !b.isDead()) {
					Character.resolveCollision(a.getBody(), b.getBody());
				}
			}
		}
		// house.objects holds the effects and props, separate from the objects getObjects returns.
		// Only the first matching branch runs for each entry.
		v = house.objects;
		for (int i = v.size() - 1; i >= 0; i--) {
			if (i >= v.size()) {
				continue;
			}
			Object o = v.elementAt(i);
			if (o instanceof Bullet) {
				((Bullet) o).tick(this);
			} else if (o instanceof Rocket) {
				((Rocket) o).tick(this);
			} else if (o instanceof Grenade) {
				((Grenade) o).onWorldUpdate(this);
			} else if (o instanceof Explosion) {
				((Explosion) o).update(this);
			} else if (o instanceof Smoke2) {
				((Smoke2) o).tick(this);
			} else if (o instanceof Splinter) {
				((Splinter) o).update(this);
			} else if (o instanceof GameObject) {
				// Trace and TraceBullet: bullet holes and blood decals
				((GameObject) o).updatePhysics(this);
			} else if (o instanceof AirStrike) {
				((AirStrike) o).update();
			} else if (o instanceof Light2) {
				((Light2) o).update();
			} else if (o instanceof Radiation) {
				((Radiation) o).checkHit();
			} else if (o instanceof Ural) {
				((Ural) o).update();
			} else if (o instanceof Gun) {
				((Gun) o).update();
			}
		}
		// The camera follows the player only after everything has moved this frame.
		if (Player.instance != null) {
			Matrix m = Player.instance.getBody().getTransform();
			camera.update(m);
			point.update(m.tx, m.ty, m.tz);
		}
	}

	/**
	 * Draws the level into MainGameCanvas.graphics: from the player's eyes, or from the camera
	 * while it runs an intro or a cut scene (or a scripted camera placed the view and called
	 * setCurrentRoom), walking from the viewer's room through the visible portals; outside every
	 * room all rooms are drawn.
	 */
	public void render() {
		Graphics3D g = graphics;
		int room = viewRoom;
		// viewPlaced is cleared after every frame, so a scripted camera must call setCurrentRoom
		// each frame to keep its view.
		if (!viewPlaced) {
			Matrix eye = camera.getTransform();
			// On levels up to 2, the eyes are used only once the intro is done.
			if (Player.instance != null && !GameAction.cutscene && (GameAction.introDone || GameAction.level > 2)) {
				// the eyes: the top of the body
				eye.copyFrom(Player.instance.getBody().getTransform());
				eye.ty += Player.instance.getBody().getHeight();
			}
			g.applyMatrix(camera.shake(eye));
			camera.followHouse(house);
			room = camera.getCurrentRoom();
		}
		viewPlaced = false;
		// The fog colour is the background, with its alpha byte forced to opaque.
		g.fill(0xFF000000 | WorldLoader.fogColor);
		if (WorldLoader.flareEnabled && sun != null && MainGameCanvas.game != null) {
			Vertex flare = MainGameCanvas.game.flareVertex;
			flare.set(sun.x, sun.y, sun.z);
			// Projected here, after the view is set; its depth decides at the end whether the
			// flare is drawn.
			g.projectVertex(flare, g.getViewMatrix());
		}
		g.drawSky();
		Room[] rooms = house.getRooms();
		// Cleared every frame; drawRoom marks each room it draws so that portals lead into it only
		// once.
		for (int i = 0; i < drawn.length; i++) {
			drawn[i] = false;
		}
		// A negative room, meaning the viewer is outside every room, draws all rooms over the full
		// view.
		if (room >= 0) {
			drawRoom(rooms[room], 0, 0, g.getWidth(), g.getHeight());
		} else {
			for (int i = 0; i < rooms.length; i++) {
				drawRoom(rooms[i], 0, 0, g.getWidth(), g.getHeight());
			}
		}
		// Objects outside every room are drawn over the whole view. Those in a room not drawn
		// render all the same, since several take their step there (the Apache, the zombies, the
		// dog, the cut-scene actor), and what they queue is dropped.
		Vector v = house.getObjects();
		for (int i = 0; i < v.size(); i++) {
			GameObject o = (GameObject) v.elementAt(i);
			if (o.getState() < 0 || !drawn[o.getState()]) {
				int queued = g.getElementCount();
				o.render(g, 0, 0, g.getWidth(), g.getHeight());
				if (o.getState() >= 0) {
					g.setElementCount(queued);
				}
			}
		}
		v = house.objects;
		for (int i = v.size() - 1; i >= 0; i--) {
			if (i >= v.size()) {
				continue;
			}
			Object o = v.elementAt(i);
			if (o instanceof Bullet) {
				((Bullet) o).draw(g);
			} else if (o instanceof Rocket) {
				((Rocket) o).render(g);
			} else if (o instanceof Grenade) {
				((Grenade) o).render(g);
			} else if (o instanceof Explosion) {
				((Explosion) o).render(g);
			} else if (o instanceof Smoke) {
				((Smoke) o).render(g, g.getViewMatrix());
			} else if (o instanceof Smoke2) {
				((Smoke2) o).render(g, g.getViewMatrix());
			} else if (o instanceof Splinter) {
				((Splinter) o).render(g);
			} else if (o instanceof Trace) {
				((Trace) o).render(g);
			} else if (o instanceof TraceBullet) {
				((TraceBullet) o).render(g);
			} else if (o instanceof Door) {
				((Door) o).render(g);
			} else if (o instanceof Tree) {
				((Tree) o).render(g);
			} else if (o instanceof Car) {
				((Car) o).render(g);
			} else if (o instanceof Ural) {
				((Ural) o).render(g);
			} else if (o instanceof Target) {
				((Target) o).render(g);
			} else if (o instanceof Corpse) {
				((Corpse) o).render(g);
			} else if (o instanceof Fire) {
				((Fire) o).render(g);
			} else if (o instanceof Light) {
				((Light) o).render(g, 0);
			} else if (o instanceof Light2) {
				((Light2) o).render(g, 0);
			} else if (o instanceof F16) {
				((F16) o).render(g);
			} else if (o instanceof ApacheWorldObject) {
				((ApacheWorldObject) o).render(g);
			} else if (o instanceof AirStrike) {
				((AirStrike) o).render(g);
			} else if (o instanceof Gun) {
				((Gun) o).render(g);
			}
		}
		if (camera.light != null) {
			camera.renderLight(g);
		}
		if (GameAction.cameraMode) {
			// in the player's own view the point the camera follows is the eye itself
			point.draw(g, 0);
		}
		// Everything is queued before this point; the brightness and the overlays come after, on
		// the finished frame.
		g.renderZBuffer();
		// while paused the kept frame is already lit
		if (MainGameCanvas.brightness != 256 && !GameAction.paused) {
			g.light(g.getPixels(), MainGameCanvas.brightness);
		}
		// Clears the whole screen so that the bars around the shorter view are black before the
		// frame is drawn at the viewport offset.
		if (g.getHeight() < MainGameCanvas.screenHeight) {
			// Screen Format: black bars around the view
			MainGameCanvas.graphics.setColor(0);
			MainGameCanvas.graphics.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight);
		}
		g.drawFrame(MainGameCanvas.graphics, MainGameCanvas.viewportX, MainGameCanvas.viewportY);
		if (lensFlare != null && MainGameCanvas.game.flareVertex.depth <= 0) {
			lensFlare.drawFlare(MainGameCanvas.game.flareVertex.screenX + MainGameCanvas.viewportX,
					MainGameCanvas.game.flareVertex.screenY + MainGameCanvas.viewportY);
		}
		v = house.getObjects();
		for (int i = 0; i < v.size(); i++) {
			GameObject o = (GameObject) v.elementAt(i);
			o.paintOverlay(g, MainGameCanvas.graphics, MainGameCanvas.viewportX, MainGameCanvas.viewportY);
			o.paint(MainGameCanvas.graphics);
		}
		v = house.objects;
		for (int i = v.size() - 1; i >= 0; i--) {
			if (v.elementAt(i) instanceof ScreenBlood) {
				((ScreenBlood) v.elementAt(i)).update();
			}
		}
	}

	/**
	 * Queues the room (before its portals are tested, since isVisible checks what is queued),
	 * its objects, then every room seen through its portals, each clipped to the portal.
	 */
	private void drawRoom(Room room, int left, int top, int right, int bottom) {
		Graphics3D g = graphics;
		// Marked before the portals are followed. Rooms are linked both ways, and without this
		// mark two rooms would recurse into each other.
		drawn[room.getId()] = true;
		g.projectMesh(room.mesh, g.getViewMatrix());
		g.addMesh(room.mesh, left, top, right, bottom);
		Vector v = house.getObjects();
		for (int i = 0; i < v.size(); i++) {
			GameObject o = (GameObject) v.elementAt(i);
			if (o.getState() == room.getId()) {
				o.render(g, left, top, right, bottom);
			}
		}
		Portal[] portals = room.getPortals();
		for (int i = 0; i < portals.length; i++) {
			Portal p = portals[i];
			if (!drawn[p.getRoom().getId()] && p.isVisible(g, left, top, right, bottom)) {
				// The child's clip is the overlap of the parent's rectangle and the portal's:
				// 0,0,240,180 with a portal at 100,50,300,120 gives 100,50,240,120.
				drawRoom(p.getRoom(), Math.max(left, p.getLeft()), Math.max(top, p.getTop()),
						Math.min(right, p.getRight()), Math.min(bottom, p.getBottom()));
			}
		}
	}

	/** A scripted camera placed this frame's view (World.graphics.applyMatrix) in this room. */
	public void setCurrentRoom(int room) {
		// Used only by the next render, which then clears viewPlaced.
		viewPlaced = true;
		viewRoom = room;
	}
}
