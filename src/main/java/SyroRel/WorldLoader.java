package SyroRel;

import java.util.Vector;

/**
 * Reads a level file and builds the level; also a spawn point of the level (position, room,
 * spawn mode). Holds the level's environment settings and the weapon table.
 * <p>
 * A level file holds KEY=value lines; the items of a value are separated by commas, and the keys
 * that place things may repeat (they are read in file order, so assets come before their users).
 * Setting: FOG, FOG_COLOR (hex), FOG_DISTANCE, DRAW_DISTANCE, LIGHT_DIR=x,y,z, AMBIENT=light,
 * SKY=4 images, FLARE=sun x,y,z, BLOOM, PORTAL_TOP_LIMIT, POINT_TEXTURE, WORLD_SCALE, CHASE_RANGE,
 * ATTACK_RANGE, ALERT_RANGE, MODE, LEVEL_FLAG. Map: MAP=model,sx,sy,sz (one mesh per room),
 * TEXTURES=one per room, PORTAL=room,room,x,y,z of 4 corners. PLAYER=x,y,z;
 * SPAWN=x,y,z,mode,cmode,respawn. Bots: SOLDIER=model,texture,scale,health,rifle,pistol,backpack
 * textures; ZOMBIE=model,texture,scale,health; BOTS=count (zombies if ZOMBIE came); DOG=true (in
 * bots[5]). Things: DOOR=x,y,z,angle,sx,sy,sz,texture; TREE_MODEL=texture,model,sx,sy,sz;
 * TREE=x,y,z,angle; CAR=x,y,z,yaw,roll,pitch,type; TARGET=x,y,z,angle; FIRE=x,y,z;
 * RADIATION=x,y,z,radius; LIGHT=x,y,z; LIGHT2=x,y,z,texture,flashes (0/1 digits),passes;
 * F16=x,y,z,sx,sy,sz; HELI=x,y,z,yaw,pitch,variant; AIRSTRIKE=yaw,pitch,lite;
 * CUTSCENE=x,y,z,final,type; FRIEND_TEXTURE=texture; FRIEND=x,y,z,ally,type,name; APACHE=true;
 * URAL=x,y,z,lifetime,sx,sy,sz,model; ABRAMS=x,y,z,active,heading. Mission: MISSION=objective text;
 * GOAL=KILL,n (n kills), REACH,x,y,z,r (the player gets there), TARGETS (the training stages) or
 * SCRIPT (the end of the level's script: GameAction.won).
 */
public class WorldLoader {
	/** The weapon table, /txt/weapons.txt: one line per key, its items separated by '*'. */
	public static StringStore config = readTable("/txt/weapons.txt");
	public static WorldLoader spawnData;
	public static int fog, defaultFog, fogColor, fogDistance = 40000, drawDistance = 60000, lightDirX, lightDirY = -4096,
			lightDirZ, portalTopLimit = 100000;
	public static float worldScale = 1, chaseRange, attackRange;
	public static boolean ambientEnabled, Bloom, hasSkybox, flareEnabled, dogLevel, levelFlag;
	public static String pointTextureName;

	public Vector3D position;
	public int roomIndex;
	public byte mode, cmode;
	public boolean respawn;

	public WorldLoader(Vector3D position, House house) {
		this.position = position;
		// The room is found from x and z only; the height plays no part.
		this.roomIndex = house.findRoom(-1, position.x, position.z);
	}

	/** Reads a key=value file whose lists are written on one line with '*' between the items. */
	static StringStore readTable(String path) {
		StringStore s = new StringStore(Mesh.readResource(path));
		String[] keys = new String[s.getKeys().size()], values = new String[keys.length];
		s.getKeys().copyInto(keys);
		for (int i = 0; i < keys.length; i++) {
			// starsToNewlines turns '*' into '\n', so readers split these values on '\n', as
			// Weapon does.
			values[i] = TextUtils.starsToNewlines((String) s.getValues().elementAt(i));
		}
		return new StringStore(keys, values);
	}

	/** Reads the level file and builds World.instance from it. */
	public static World load(String path) {
		StringStore s = new StringStore(Mesh.readResource(path));
		// These statics outlive a level, so they are cleared before anything of the new level is
		// built.
		World.apache = null;
		World.targets = null;
		World.turrets = null;
		World.linkedObjects = null;
		GameAction.helicopter = null;
		GameAction.airStrike = null;
		Texture.pendingLights.removeAllElements();
		// The textures that earlier levels loaded are made again for this level (13 darkens
		// them) and the Texture Size now set.
		for (int i = 0; i < Texture.loaded.size(); i++) {
			Texture t = (Texture) Texture.loaded.elementAt(i);
			if (t.name != null) {
				t.reload(MainGameCanvas.loadImage(t.name));
			}
		}

		// The setting comes first: meshes and polygons copy the fog and light when built.
		fog = defaultFog = s.getInt("FOG");
		fogColor = s.getIntFromHex("FOG_COLOR");
		// An absent optional key falls back to the same default as its field, so no level inherits
		// the previous level's value.
		fogDistance = s.contains("FOG_DISTANCE") ? s.getInt("FOG_DISTANCE") : 40000;
		drawDistance = s.contains("DRAW_DISTANCE") ? s.getInt("DRAW_DISTANCE") : 60000;
		int[] light = s.contains("LIGHT_DIR") ? s.getIntArray("LIGHT_DIR", ',') : new int[] {0, -4096, 0};
		lightDirX = light[0];
		lightDirY = light[1];
		lightDirZ = light[2];
		ambientEnabled = s.contains("AMBIENT");
		House.ambientLight = ambientEnabled ? s.getInt("AMBIENT") : -1;
		String[] sky = s.getStringArray("SKY", ',');
		// When SKY is present, it needs at least four items.
		hasSkybox = sky != null;
		if (hasSkybox) {
			Graphics3D.horizonTileA = MainGameCanvas.loadImage(sky[0]);
			Graphics3D.horizonTileB = MainGameCanvas.loadImage(sky[1]);
			Graphics3D.horizonTileC = MainGameCanvas.loadImage(sky[2]);
			Graphics3D.horizonTileD = MainGameCanvas.loadImage(sky[3]);
		}
		// Only the presence of FLARE is read here; the sun's position is read once the World
		// exists.
		flareEnabled = s.contains("FLARE");
		Bloom = flag(s, "BLOOM");
		portalTopLimit = s.contains("PORTAL_TOP_LIMIT") ? s.getInt("PORTAL_TOP_LIMIT") : 100000;
		pointTextureName = s.get("POINT_TEXTURE");
		worldScale = s.contains("WORLD_SCALE") ? s.getFloat("WORLD_SCALE") : 1;
		chaseRange = s.getFloat("CHASE_RANGE");
		attackRange = s.getFloat("ATTACK_RANGE");
		Soldier.alertRange = s.getFloat("ALERT_RANGE");
		GameAction.mode = s.getInt("MODE");
		GameAction.missionText = s.get("MISSION");
		GameAction.goal = s.getStringArray("GOAL", ',');
		levelFlag = flag(s, "LEVEL_FLAG");
		// flag is false when the key is absent, and true only for "true" or "1".
		dogLevel = flag(s, "DOG");

		// The map: room i is mesh i of the model, drawn with texture i (the last one repeats).
		String[] map = s.getStringArray("MAP", ',');
		Mesh[] meshes = Room.loadMeshes(map[0], TextUtils.parseFloat(map[1]), TextUtils.parseFloat(map[2]),
				TextUtils.parseFloat(map[3]), 0, 0);
		String[] names = s.getStringArray("TEXTURES", ',');
		Texture[] textures = new Texture[names.length];
		for (int i = 0; i < textures.length; i++) {
			textures[i] = Texture.loadWithLowRes(names[i]);
		}
		Room[] rooms = new Room[meshes.length];
		for (int i = 0; i < rooms.length; i++) {
			rooms[i] = new Room(i, meshes[i]);
			rooms[i].mesh.setTextures(textures);
			// Every room gets the whole texture array. With 5 rooms and 3 textures, rooms 2, 3 and
			// 4 all use texture 2.
			rooms[i].mesh.setTexture(Math.min(i, textures.length - 1));
		}
		Vector keys = s.getKeys(), values = s.getValues();
		// A second pass over the keys, since portals need every room built first. Both room
		// indices must be below the mesh count.
		for (int i = 0; i < keys.size(); i++) {
			if (keys.elementAt(i).equals("PORTAL")) {
				int[] p = TextUtils.cutOnInt((String) values.elementAt(i), ',');
				// Each PORTAL line makes two portals with the same corners, one in each room.
				link(rooms[p[0]], rooms[p[1]], p);
				link(rooms[p[1]], rooms[p[0]], p);
			}
		}

		House house = new House(rooms);
		World world = World.instance = new World(house);
		if (MainGameCanvas.screenWidth == 0) {
			// no canvas (a test): the phone's screen
			MainGameCanvas.screenWidth = 240;
			MainGameCanvas.screenHeight = 320;
		}
		// Screen Format 1 draws the view in 4:3 across the middle of the screen
		int viewHeight = ProjectBeta.instance != null && ProjectBeta.instance.getDisplaySize() == 1
				? MainGameCanvas.screenWidth * 3 / 4 : MainGameCanvas.screenHeight;
		// For a 240-wide screen in Screen Format 1, the view is 180 high.
		world.graphics = new Graphics3D(MainGameCanvas.screenWidth, viewHeight);
		world.graphics.setSize(MainGameCanvas.screenWidth, viewHeight);
		// Allocated once and shared by all later levels.
		if (MeshImage.zBuffer == null) {
			MeshImage.zBuffer = new ZBufferElement[1024];
			for (int i = 0; i < MeshImage.zBuffer.length; i++) {
				MeshImage.zBuffer[i] = new ZBufferElement();
			}
		}
		int[] p = s.getIntArray("PLAYER", ',');
		spawnData = new WorldLoader(new Vector3D(p[0], p[1], p[2]), house);
		world.camera = new Camera(spawnData.position);
		world.point = new SpritePoint();
		if (flareEnabled) {
			p = s.getIntArray("FLARE", ',');
			world.sun = new Vertex(p[0], p[1], p[2]);
			world.lensFlare = new LensFlare();
			MainGameCanvas.flareImage = world.lensFlare.sunImage;
		}

		// Spawn points and placed things, in file order.
		Vector spawners = new Vector(), targets = new Vector(), helicopters = new Vector();
		int botCount = 0;
		boolean zombies = false;
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.elementAt(i);
			// Each value is cut on ','; a key with fewer items than its reader indexes throws.
			String[] a = TextUtils.cutOnString((String) values.elementAt(i), ',');
			if (key.equals("SPAWN")) {
				WorldLoader spawner = new WorldLoader(new Vector3D(n(a, 0), n(a, 1), n(a, 2)), house);
				spawner.mode = (byte) n(a, 3);
				spawner.cmode = (byte) n(a, 4);
				spawner.respawn = parseBoolean(a[5]);
				spawners.addElement(spawner);
			}
			if (key.equals("SOLDIER")) {
				// The bots are made after this loop, so SOLDIER and ZOMBIE lines may stand
				// anywhere in the file.
				Soldier.loadAssets(a[0], a[1], f(a, 2), f(a, 3), a[4], a[5], a[6]);
			}
			if (key.equals("ZOMBIE")) {
				Zombie.load(a[0], a[1], f(a, 2), f(a, 3));
				// Any ZOMBIE key makes every bot a zombie, except bots[5] on a dog level.
				zombies = true;
			}
			if (key.equals("BOTS")) {
				// The last BOTS line wins.
				botCount = n(a, 0);
			}
			if (key.equals("FRIEND_TEXTURE")) {
				FriendlySoldier.sharedTexture = Texture.load(a[0]);
			}
			if (key.equals("TREE_MODEL")) {
				Tree.loadModel(a[0], a[1], f(a, 2), f(a, 3), f(a, 4));
			}
			if (key.equals("DOOR")) {
				house.objects.addElement(new Door(n(a, 0), n(a, 1), n(a, 2), n(a, 3), f(a, 4), f(a, 5), f(a, 6), a[7]));
			}
			if (key.equals("TREE")) {
				house.objects.addElement(new Tree(n(a, 0), n(a, 1), n(a, 2), n(a, 3)));
			}
			if (key.equals("CAR")) {
				house.objects.addElement(new Car(n(a, 0), n(a, 1), n(a, 2), n(a, 3), n(a, 4), n(a, 5), n(a, 6)));
			}
			if (key.equals("TARGET")) {
				Target target = new Target(n(a, 0), n(a, 1), n(a, 2), n(a, 3));
				house.objects.addElement(target);
				targets.addElement(target);
			}
			if (key.equals("FIRE")) {
				if (Fire.textures == null) {
					Fire.loadTextures();
				}
				house.objects.addElement(new Fire(n(a, 0), n(a, 1), n(a, 2)));
			}
			if (key.equals("RADIATION")) {
				house.objects.addElement(new Radiation(n(a, 0), n(a, 1), n(a, 2), n(a, 3)));
			}
			if (key.equals("LIGHT")) {
				house.objects.addElement(new Light(n(a, 0), n(a, 1), n(a, 2)));
			}
			if (key.equals("LIGHT2")) {
				// One flag per character, true only for '1': "1001" gives on, off, off, on.
				boolean[] flashes = new boolean[a[4].length()];
				for (int j = 0; j < flashes.length; j++) {
					flashes[j] = a[4].charAt(j) == '1';
				}
				house.objects.addElement(new Light2(n(a, 0), n(a, 1), n(a, 2), a[3], flashes, n(a, 5)));
			}
			if (key.equals("F16")) {
				house.objects.addElement(new F16(n(a, 0), n(a, 1), n(a, 2), f(a, 3), f(a, 4), f(a, 5)));
			}
			// Apache.loadMeshes runs before each helicopter: Apache drops the frames it reads.
			if (key.equals("HELI")) {
				Apache.loadMeshes();
				ApacheWorldObject helicopter = new ApacheWorldObject(n(a, 0), n(a, 1), n(a, 2), n(a, 3), n(a, 4), n(a, 5));
				house.objects.addElement(helicopter);
				helicopters.addElement(helicopter);
			}
			if (key.equals("AIRSTRIKE")) {
				Apache.loadMeshes();
				GameAction.airStrike = new AirStrike(n(a, 0), n(a, 1), parseBoolean(a[2]));
				house.objects.addElement(GameAction.airStrike);
			}
			if (key.equals("APACHE")) {
				Apache.loadMeshes();
				World.apache = new Apache();
				house.add(World.apache);
			}
			if (key.equals("CUTSCENE")) {
				house.add(new CutSceneObjects(n(a, 0), n(a, 1), n(a, 2), parseBoolean(a[3]), n(a, 4)));
			}
			if (key.equals("FRIEND")) {
				house.add(new FriendlySoldier(new Vector3D(n(a, 0), n(a, 1), n(a, 2)), parseBoolean(a[3]), n(a, 4), a[5]));
			}
			if (key.equals("URAL")) {
				house.objects.addElement(new Ural(n(a, 0), n(a, 1), n(a, 2), n(a, 3), n(a, 4), n(a, 5), n(a, 6), a[7]));
			}
			if (key.equals("ABRAMS")) {
				house.add(new Abrams(n(a, 0), n(a, 1), n(a, 2), parseBoolean(a[3]), n(a, 4)));
			}
		}
		world.spawners = new WorldLoader[spawners.size()];
		spawners.copyInto(world.spawners);
		World.targets = new Target[targets.size()];
		targets.copyInto(World.targets);
		// With no HELI, linkedObjects and GameAction.helicopter stay null; otherwise the first
		// helicopter becomes GameAction.helicopter.
		if (helicopters.size() > 0) {
			World.linkedObjects = new ApacheWorldObject[helicopters.size()];
			helicopters.copyInto(World.linkedObjects);
			GameAction.helicopter = World.linkedObjects[0];
		}

		// The bots wait out of play until a spawn point brings them in; a dog level keeps its dog
		// in bots[5].
		world.bots = new SettingsBot[dogLevel ? Math.max(botCount, 6) : botCount];
		for (int i = 0; i < world.bots.length; i++) {
			// Bots are spread over the spawn points in turn: with 3 points, bot 4 starts at point
			// 1. With no points, they start at the player's spawn.
			Vector3D at = world.spawners.length > 0 ? world.spawners[i % world.spawners.length].position : spawnData.position;
			if (dogLevel && i == 5) {
				world.bots[i] = new Dog();
			} else if (zombies) {
				world.bots[i] = new Zombie();
			} else {
				world.bots[i] = new Soldier(at);
			}
			world.bots[i].respawn(at);
		}
		return world;
	}

	/** A portal from one room into another, its corners read from p[2..13]. */
	private static void link(Room from, Room to, int[] p) {
		Vertex[] corners = new Vertex[4];
		for (int i = 0; i < 4; i++) {
			// Corner i takes p[2+3i] to p[4+3i]. Corner 3 reads p[11], p[12] and p[13], so a
			// PORTAL line needs 14 numbers.
			corners[i] = new Vertex(p[2 + i * 3], p[3 + i * 3], p[4 + i * 3]);
		}
		Portal portal = new Portal(corners);
		portal.setRoom(to);
		from.addPortal(portal);
	}

	private static int n(String[] a, int i) {
		return TextUtils.parseInt(a[i]);
	}

	private static float f(String[] a, int i) {
		return TextUtils.parseFloat(a[i]);
	}

	private static boolean flag(StringStore s, String key) {
		return s.contains(key) && parseBoolean(s.get(key));
	}

	public static boolean parseBoolean(String s) {
		s = s.trim();
		// Only "true" and "1" count after trimming; "TRUE" and "yes" are false.
		return s.equals("true") || s.equals("1");
	}
}
