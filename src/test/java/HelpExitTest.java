/*
 * Checks the help screen reached from the splash, the word wrapping of LineEnumeration, and that
 * '#' leads to the closing screen whose key ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HelpExitTest {

	static final Font HELP_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	@Test
	public void aKeyOnTheSplashShowsTheHelpTextWrappedToTheScreen() {
		FaceAgeApp app = Phone.start();
		try {
			// Any key on the splash screen leads to help, which is then painted onto a 240 x 320
			// offscreen image.
			app.canvas.keyPressed(Canvas.KEY_NUM1);
			assertEquals(FaceAgeAppCanvas.STATE_HELP, FaceAgeAppCanvas.currentState);
			app.canvas.paint(Image.createImage(240, 320).getGraphics());
		} finally {
			app.destroyApp(true);
		}
		String help = "Help: Capture a Image. Use 5 key to finalize it. Use 5 key to save Image in Gallery->Image directory";
		// The text is wrapped to the screen width less 30.
		int strW = 240 - 30;
		String joined = "";
		LineEnumeration lines = new LineEnumeration(HELP_FONT, help, strW);
		while (lines.hasMoreElements()) {
			String line = (String) lines.nextElement();
			assertTrue(line, HELP_FONT.stringWidth(line) <= strW);
			// Joining the lines with single spaces must give back the whole text, so no word is
			// lost or split between lines.
			joined += " " + line;
		}
		assertEquals(" " + help, joined);
	}

	@Test
	public void aWordWiderThanTheLineStandsOnALineOfItsOwn() {
		// The line is only as wide as "Gallery", so "Gallery->Image" cannot fit beside any other
		// word and is too wide even on its own, yet is still returned whole.
		LineEnumeration lines = new LineEnumeration(HELP_FONT, "a Gallery->Image b", HELP_FONT.stringWidth("Gallery"));
		assertEquals("a", lines.nextElement());
		assertEquals("Gallery->Image", lines.nextElement());
		assertEquals("b", lines.nextElement());
		assertTrue(!lines.hasMoreElements());
	}

	@Test
	public void hashShowsTheClosingScreenAndAKeyThereEndsTheMidlet() throws Exception {
		FaceAgeApp app = Phone.start();
		try {
			app.canvas.keyPressed('#');
			// Pressing '#' shows a TwistCanvas on another thread, hence the wait.
			assertTrue(Phone.waitFor(() -> Phone.current(app) instanceof TwistCanvas));
			((TwistCanvas) Phone.current(app)).keyPressed(Canvas.KEY_NUM1);
			// A key there makes the MIDlet call notifyDestroyed, which sets the host's flag.
			assertTrue(Phone.HOST.destroyed);
		} finally {
			app.destroyApp(true);
		}
	}
}
