package SyroRel;

/** Test helper: starts MicroEmulator headless once, so lcdui classes have a device. */
final class Emulator {
	private static boolean started;

	static synchronized void start() {
		if (!started) {
			started = true;
			org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", IdleMIDlet.class.getName()});
		}
	}

	public static final class IdleMIDlet extends javax.microedition.midlet.MIDlet {
		protected void startApp() {}
		protected void pauseApp() {}
		protected void destroyApp(boolean unconditional) {}
	}
}
