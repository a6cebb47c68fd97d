/*
 * Shows the camera full screen, and on fire, the 5 key or a tap grabs a snapshot, decodes it to an
 * Image and hands it to FaceAgeAppCanvas in the loading state. StartPlayer must run first, because
 * takeSnapshot uses the player and video control that it sets up. A failure in either step is
 * drawn as text on a black screen instead.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

// The camera's viewfinder: fire, 5 or a tap takes the picture and hands it to FaceAgeAppCanvas
public class CameraCanvas extends Canvas {

	MIDlet mid;
	FaceAgeAppCanvas faceCanvas;
	Player player;
	VideoControl videoControl;
	/**
	 * Error text drawn by paint; an empty string while the camera works.
	 */
	String message = "";

	public CameraCanvas(MIDlet m, FaceAgeAppCanvas c) {
		mid = m;
		faceCanvas = c;
		setFullScreenMode(true);
	}

	public void StartPlayer() {
		try {
			player = Manager.createPlayer("capture://video");
			player.realize();
			videoControl = (VideoControl) player.getControl("VideoControl");
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
			videoControl.setDisplayFullScreen(true);
			videoControl.setVisible(true);
			player.start();
			message = "";
		} catch (Exception e) {
			message = e.toString();
		}
		repaint();
	}

	protected void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(255, 255, 255);
		g.drawString(message, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == FIRE || keyCode == KEY_NUM5)
			takeSnapshot();
	}

	protected void pointerPressed(int x, int y) {
		takeSnapshot();
	}

	void takeSnapshot() {
		try {
			// If StartPlayer failed or never ran, videoControl is null, and the exception ends up
			// below as the message.
			byte[] bytes = videoControl.getSnapshot(null);
			Image img = Image.createImage(bytes, 0, bytes.length);
			// The player is closed only after the bytes decode, so after a failure the camera
			// stays open for another try.
			player.close();
			faceCanvas.setFace(img);
			// The closure thread processes the face only in STATE_SNAP_LOADING, so the state is
			// set before the canvas is shown.
			FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SNAP_LOADING;
			Display.getDisplay(mid).setCurrent(faceCanvas);
		} catch (Exception e) {
			message = e.toString();
			repaint();
		}
	}
}
