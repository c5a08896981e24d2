package SyroRel;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.nokia.mid.ui.DirectGraphics;

/**
 * The game's canvas and frame loop: the menus, the level in play, and the shared settings and
 * state that the engine reads.
 */
public final class MainGameCanvas extends GameCanvas implements Runnable {
	// ---- timing ----
	public static int frameTime, gameState, Dead, cutSceneTimer, introScrollX, introScrollY, cameraShake, fovStep;
	public static boolean secondTick, godMode;
	public static long waitBeforeRestart;

	// ---- screen ----
	public static Graphics graphics;
	public static DirectGraphics directGraphics;
	public static int screenWidth, screenHeight, viewportX, viewportY;
	public static Image flareImage;

	// ---- settings read by the renderer and the effects ----
	public static int zBufferShift, renderMode, aspectMode, quality, textureQuality, qualityMode, detailLevel,
			perspectiveLevel, bloodDecalMode, bulletDecalMode, traceLevel, flareScaling;
	public static float aspectScale = 1, imageScale = 1;
	public static boolean perspectiveEnabled, fogEnabled, lightingEnabled, secondaryLight, alternateTransformEnabled,
			drawLinked, jitterEnabled, heavyBlur, lowResTextures, scaleImages, decalsEnabled, splintersEnabled,
			detailedEffects, showBullets, showCorpses, showSmoke, fastMode, infighting;

	// ---- weapons ----
	public static Weapon Weapons_Now, Pistol, Gun_1, Gun_2;
	public static int[] Pistols, AssaultRifles, Shotguns;
	public static Object[] weaponCache = new Object[0];
	public static Image[] weaponIcons;

	// ---- text ----
	public static String[] messages, controlLabels, gameLabels, graphicsLabels, missionNames;

	// ---- ordered support ----
	public static boolean rocketOrdered, utOrdered;
	public static int rocketElement, rocketElementMat, utCooldown;
	public static String[] rocketMessages = new String[4], utMessages = new String[4];

	// ---- store, sound, statistics ----
	public static int savedOption, savedProgress, maxVolume = 100, sfxVolume = 100;
	public static float volume = 1;
	public static Vector error = new Vector();
	public static int kills, headshots, helicoptersDestroyed, alliesLost;

	/** The level in play, or null in the menus. */
	public static GameAction game;

	public MainGameCanvas() {
		super(false);
	}

	public void run() {
	}

	/** Scales a per-frame amount by the length of the last frame; never 0 for a positive amount. */
	public static int FPS(int amount) {
		return amount;
	}

	public static void updateViewport(Graphics3D g3d) {
	}

	public static void startGame() {
	}

	public static void endCutScene() {
	}

	public static void showMessage(String text) {
	}

	public static void clearMessages() {
	}

	public static String replace(String text, String value, String placeholder) {
		return text;
	}

	public static void addRocketMessage(String text) {
	}

	public static void addUtMessage(String text) {
	}

	public static int min(int a, int b) {
		return Math.min(a, b);
	}

	public static Image loadImage(String path) {
		return null;
	}

	public static InputStream openResource(String path) {
		return MainGameCanvas.class.getResourceAsStream(path);
	}

	public static SoundEffects loadSound(String path) {
		return null;
	}

	// ---- sprite drawing with scale and alpha (LensFlare, ScreenBlood) ----
	public int alpha = 255;

	public void setScale(int scaleX, int scaleY) {
	}

	public void setBlend(int source, int destination) {
	}

	public void drawRegion(Image image, int x, int y, int width, int height, int transform, int dx, int dy, int anchor) {
	}
}
