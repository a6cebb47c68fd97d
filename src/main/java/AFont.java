import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The bitmap font's art is missing: the text is drawn with the phone's own font, in g's colour
// (anchor 0 is TOP|LEFT, as in Graphics.drawString)
public class AFont {

	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public void drawString(Graphics g, String s, int x, int y, int anchor, int type) {
		g.setFont(font);
		g.drawString(s, x, y, anchor);
	}

	public int stringWidth(String s, int type) {
		return font.stringWidth(s);
	}
}
