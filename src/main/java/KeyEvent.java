import javax.microedition.lcdui.Canvas;

// Key codes of the soft keys, as MicroEmulator and most handsets send them
public class KeyEvent {

	public static int getLeftSoftkeyCode(Canvas c) {
		return -6;
	}

	public static int getRightSoftkeyCode(Canvas c) {
		return -7;
	}

	public static int getMiddleSoftkeyCode(Canvas c) {
		return -5;
	}
}
