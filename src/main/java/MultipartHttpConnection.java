/*
 * Builds a multipart/form-data body in memory. Each addImg call appends one part that holds the
 * image re-encoded as PNG. send then closes the body with the final boundary, posts it in one
 * request and reads the whole reply as a string. All parts must be added before send, because send
 * writes the closing boundary.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

// Posts its file parts as multipart/form-data and returns the server's reply
public class MultipartHttpConnection {

	static final String BOUNDARY = "----SketchEffectBoundary7d93b2";

	String url;
	/**
	 * Request body, built up across addImg calls and sent whole by send.
	 */
	ByteArrayOutputStream body = new ByteArrayOutputStream();

	public MultipartHttpConnection(String url) {
		this.url = url;
	}

	public void addImg(Image img, String fileName, String fieldName) {
		// getRGB fills one int per pixel, row by row, with a scan length equal to the width, which
		// is the layout PNG.toPNG reads.
		int[] argb = new int[img.getWidth() * img.getHeight()];
		img.getRGB(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		byte[] png = PNG.toPNG(img.getWidth(), img.getHeight(), argb);
		write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName
				+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: image/png\r\n\r\n");
		body.write(png, 0, png.length);
		write("\r\n");
	}

	public String send() {
		HttpConnection conn = null;
		try {
			write("--" + BOUNDARY + "--\r\n");
			byte[] data = body.toByteArray();
			conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Content-Length is taken from the finished buffer, so the body must be complete
			// before it is opened.
			conn.setRequestProperty("Content-Length", "" + data.length);
			OutputStream os = conn.openOutputStream();
			os.write(data);
			os.close();
			InputStream is = conn.openInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			int c;
			while ((c = is.read()) != -1)
				reply.write(c);
			is.close();
			return new String(reply.toByteArray());
		} catch (IOException e) {
			// On a network error, the error's text is returned in place of a reply.
			return e.toString();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (IOException e) {
			}
		}
	}

	void write(String s) {
		byte[] b = s.getBytes();
		body.write(b, 0, b.length);
	}
}
