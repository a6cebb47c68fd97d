/*
 * Sets up MicroEmulator once, with no window, and acts as the host that the MIDlet's bridge calls.
 * Tests start the app, read the current screen, build a canvas holding a processed picture, read
 * pixels, and poll for conditions with a time limit. The host records platform requests and
 * whether the MIDlet asked to be destroyed; start clears that flag and resets the static state.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** The phone the tests run the app on: MicroEmulator's device without a window, and a host that records what the MIDlet asks of it. */
class Phone implements MicroEmulator {

	/**
	 * The single host; the static block below registers it, so every test shares it and its
	 * recorded requests.
	 */
	static final Phone HOST = new Phone();
	final Vector platformRequests = new Vector();
	/**
	 * Volatile, so a notifyDestroyed call on the MIDlet's thread is seen by the test thread
	 * reading the flag.
	 */
	volatile boolean destroyed;

	static {
		// The device asks this context for its display, input method, fonts and resources; the
		// display component draws nowhere.
		EmulatorContext context = new EmulatorContext() {
			final DisplayComponent displayComponent = new NoUiDisplayComponent();
			final InputMethod inputMethod = new J2SEInputMethod();
			final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			// Platform requests from the device go to the host, which records them.
			public boolean platformRequest(String url) { return HOST.platformRequest(url); }
		};
		J2SEDevice device = new J2SEDevice();
		device.init(context);
		DeviceFactory.setDevice(device);
		// Registering the host makes MIDlet calls such as notifyDestroyed reach this class.
		MIDletBridge.setMicroEmulator(HOST);
	}

	/** Starts the MIDlet as the host does, from the splash screen. */
	static FaceAgeApp start() {
		// The state is static and shared by every canvas, so each start resets it to the splash
		// screen.
		FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SPLASH;
		HOST.destroyed = false;
		FaceAgeApp app = new FaceAgeApp();
		app.startApp();
		return app;
	}

	static Displayable current(MIDlet app) {
		return Display.getDisplay(app).getCurrent();
	}

	interface Condition {
		boolean holds();
	}

	/** A canvas that is not shown, holding a processed picture of w x h with red, green and blue parts. */
	static FaceAgeAppCanvas sketched(int w, int h) {
		// Red rises with the column, green with the row and blue repeats every seven pixels up to
		// 216; for w 16 and h 12, pixel 17 is column 1 and row 1, giving red 15, green 21 and blue
		// 108.
		int[] argb = new int[w * h];
		for (int i = 0; i < argb.length; i++)
			argb[i] = 0xff000000 | (i % w * 255 / w) << 16 | (i / w * 255 / h) << 8 | (i % 7) * 36;
		FaceAgeAppCanvas canvas = new FaceAgeAppCanvas(new FaceAgeApp());
		canvas.setFace(Image.createRGBImage(argb, w, h, false));
		// Processing runs here on the test thread, so the sketches exist when this returns.
		canvas.processSketchMe(canvas.face);
		return canvas;
	}

	static int[] pixels(Image img) {
		int[] argb = new int[img.getWidth() * img.getHeight()];
		img.getRGB(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return argb;
	}

	/** Waits up to ten seconds for the condition, as a user waits for the screen. */
	static boolean waitFor(Condition c) throws InterruptedException {
		// At most 1000 sleeps of 10 ms; the condition is checked once more so the result reflects
		// the final state.
		for (int i = 0; i < 1000 && !c.holds(); i++)
			Thread.sleep(10);
		return c.holds();
	}

	public boolean platformRequest(String url) {
		platformRequests.addElement(url);
		// Returning false tells the MIDlet, as in MIDP, that it need not exit before the request
		// is handled.
		return false;
	}

	public void notifyDestroyed(MIDletContext context) { destroyed = true; }
	public void destroyMIDletContext(MIDletContext context) { }
	public RecordStoreManager getRecordStoreManager() { return null; }
	public Launcher getLauncher() { return null; }
	public String getAppProperty(String key) { return null; }
	public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
	/**
	 * 1 means the permission is allowed, as in MIDlet.checkPermission, so file and network access
	 * go ahead.
	 */
	public int checkPermission(String permission) { return 1; }
}
