import java.util.Enumeration;

import javax.microedition.lcdui.Font;

// Hands out the text a line at a time, broken between words, each line no wider than width
public class LineEnumeration implements Enumeration {

	Font font;
	String text;
	int width;
	int position = 0;

	public LineEnumeration(Font font, String text, int width) {
		this.font = font;
		this.text = text;
		this.width = width;
	}

	public boolean hasMoreElements() {
		return position < text.length();
	}

	public Object nextElement() {
		int start = position;
		// the first word stands on the line even when it is wider than the line
		int end = text.indexOf(' ', start);
		if (end < 0)
			end = text.length();
		while (end < text.length()) {
			int next = text.indexOf(' ', end + 1);
			if (next < 0)
				next = text.length();
			if (font.substringWidth(text, start, next - start) > width)
				break;
			end = next;
		}
		position = end + 1;
		return text.substring(start, end);
	}
}
