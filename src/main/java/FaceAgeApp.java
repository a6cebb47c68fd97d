/*
 * Creates the canvas once, shows it and runs it on its own thread; destroying the app sets the
 * canvas's appEnd flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FaceAgeApp extends MIDlet {

	FaceAgeAppCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new FaceAgeAppCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null)
			canvas.appEnd = true;
	}
}
