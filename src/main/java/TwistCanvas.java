/*
 * A full-screen black page with two centred white lines. callPromotion makes it the current
 * screen, and after that any key press or tap calls notifyDestroyed to end the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The closing screen: any key or tap ends the MIDlet
public class TwistCanvas extends Canvas {

	MIDlet mid;

	public TwistCanvas(MIDlet m) {
		mid = m;
		setFullScreenMode(true);
	}

	public static void callPromotion(MIDlet m, TwistCanvas c) {
		Display.getDisplay(m).setCurrent(c);
	}

	protected void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(255, 255, 255);
		g.drawString("Sketch Effect", getWidth() / 2, getHeight() / 2 - 20, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Press any key to exit", getWidth() / 2, getHeight() / 2 + 5, Graphics.HCENTER | Graphics.TOP);
	}

	protected void keyPressed(int keyCode) {
		// No key code is checked, so the soft keys exit too.
		mid.notifyDestroyed();
	}

	protected void pointerPressed(int x, int y) {
		mid.notifyDestroyed();
	}
}
