/*
 * Checks that starting the app shows its canvas in the splash state and that the canvas thread
 * keeps running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsTheSplashAndRunsTheLoop() throws Exception {
		FaceAgeApp app = Phone.start();
		try {
			assertTrue(Phone.waitFor(() -> Phone.current(app) == app.canvas));
			assertEquals(FaceAgeAppCanvas.STATE_SPLASH, FaceAgeAppCanvas.currentState);
			app.canvas.paint(Image.createImage(240, 320).getGraphics());
			// the loop flips arrowFlip on every turn
			boolean flip = app.canvas.arrowFlip;
			assertTrue(Phone.waitFor(() -> app.canvas.arrowFlip != flip));
		} finally {
			// Destroying sets appEnd, so the loop thread does not outlive the test.
			app.destroyApp(true);
		}
	}
}
