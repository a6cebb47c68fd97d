/*
 * Sends the chosen picture to a local upload server through the emulator's HTTP, by pressing the
 * right soft key on the save screen. The upload's printed output gives the stored file name, whose
 * pixels are then compared and whose publish page must be the last platform request; a closed port
 * must leave a connection error in that output.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ShareTest {

	/** Presses the right soft key on the save screen with the emulator's HTTP sent to port; gives what the upload printed. */
	static String share(FaceAgeAppCanvas canvas, int port) throws Exception {
		// The proxy settings send every plain HTTP request from the emulator to the local port,
		// whatever host it names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The upload prints its reply, so standard output is captured and restored afterwards.
		System.setOut(new PrintStream(printed, true));
		try {
			FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SAVE_STATE;
			// Counted first so the wait needs a new request, not one left by an earlier test.
			int requests = Phone.HOST.platformRequests.size();
			canvas.keyPressed(-7);
			// The upload runs on another thread; it is done when the uploading flag is clear and a
			// further platform request has been made.
			assertTrue(Phone.waitFor(() -> !canvas.facebookUploading && Phone.HOST.platformRequests.size() > requests));
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void theRightSoftKeyUploadsTheChosenPictureAndAsksForItsPublishPage() throws Exception {
		File folder = new File("target/test-uploads");
		// Port 0 lets the system pick a free port, read back from the server's address.
		HttpServer server = UploadServer.start(0, folder);
		try {
			FaceAgeAppCanvas canvas = Phone.sketched(20, 10);
			// Type 1 picks the coloured sketch, whose pixels the stored file must match.
			canvas.type = 1;
			String reply = share(canvas, server.getAddress().getPort());
			// The server prints one "Stored field=name" line for each file part, so the group is
			// the stored file name.
			Matcher stored = Pattern.compile("Stored SketchEffect=(\\d+\\.jpg)").matcher(reply);
			assertTrue(reply, stored.find());
			File file = new File(folder, stored.group(1));
			assertArrayEquals(Phone.pixels(canvas.coloredSketch), ImageIO.read(file).getRGB(0, 0, 20, 10, null, 0, 20));
			assertEquals("http://www.mediaupload.example/sketcheffect/publishFacebook.php?imglink=" + file.getName(),
					Phone.HOST.platformRequests.lastElement());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withNoServerTheUploadEndsWithTheErrorText() throws Exception {
		// Binding and closing a socket gives a port with nothing listening, so the connection is
		// refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String reply = share(Phone.sketched(4, 4), closed.getLocalPort());
		assertTrue(reply, reply.contains("java.net.ConnectException"));
	}
}
