package SyroRel;

/** Test helper: starts the game in MicroEmulator, headless, once; records are kept in memory. */
final class Emulator {
	/**
	 * Guards the launch, since the emulator is started only once for the whole test run.
	 */
	private static boolean started;

	static synchronized void start() {
		if (!started) {
			started = true;
			org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "SyroRel.ProjectBeta"});
			// Waits until the canvas has set up its keyboard and labels, which the tests use
			// straight away.
			while (MainGameCanvas.keyboard == null || MainGameCanvas.graphicsLabels == null) {
				Thread.yield();
			}
		}
	}

	/** Presses and releases each key on the canvas, as the device hands them on. */
	static void keys(int... codes) {
		for (int i = 0; i < codes.length; i++) {
			ProjectBeta.gameCanvas.keyPressed(codes[i]);
			ProjectBeta.gameCanvas.keyReleased(codes[i]);
		}
	}
}
