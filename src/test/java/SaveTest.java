/*
 * Saves through the emulator's file connection into a folder on disk and checks the PNG files
 * written. The first test reads them back and compares every pixel and each chunk CRC; the second
 * sends the save to a missing folder and checks the message shown instead.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.file.FileSystem;

public class SaveTest {

	static final File ROOT = new File("target/test-filesystem");

	@BeforeClass
	public static void registerTheFileSystem() {
		new File(ROOT, "c").mkdirs();
		Map settings = new HashMap();
		settings.put("fsRoot", ROOT.getAbsolutePath());
		// Maps the emulator's file connection roots onto the folder given as fsRoot.
		new FileSystem().registerImplementation(settings);
	}

	@Test
	public void fireOnTheSaveScreenWritesTheOriginalAndBothSketchesAsPng() throws Exception {
		// 130 x 130 pixels make more than one stored deflate block
		FaceAgeAppCanvas canvas = Phone.sketched(130, 130);
		FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SAVE_STATE;
		// -5 is the middle soft key, which saves in the save state.
		canvas.keyPressed(-5);
		assertEquals(FaceAgeAppCanvas.STATE_AFTER_SAVED, FaceAgeAppCanvas.currentState);
		assertEquals("file:///c/", canvas.finalRoot);
		Image[] pictures = { canvas.face, canvas.blackWhiteSketch, canvas.coloredSketch };
		for (int i = 0; i < pictures.length; i++) {
			// The original, the pencil sketch and the coloured sketch are numbered 1 to 3 after
			// the file name.
			File file = new File(ROOT, "c/" + canvas.fileName + "_" + (i + 1) + ".png");
			BufferedImage png = ImageIO.read(file);
			assertArrayEquals(file.getName(), Phone.pixels(pictures[i]), png.getRGB(0, 0, 130, 130, null, 0, 130));
			assertChunkCrcs(Files.readAllBytes(file.toPath()));
		}
	}

	/**
	 * Skips the 8-byte PNG signature, then for each chunk reads the length, computes the CRC over
	 * the 4-byte type plus that many data bytes, skips them and compares with the stored CRC; an
	 * IEND chunk of length 0 has its CRC taken over the type alone.
	 */
	static void assertChunkCrcs(byte[] png) {
		ByteBuffer b = ByteBuffer.wrap(png, 8, png.length - 8);
		while (b.hasRemaining()) {
			int length = b.getInt();
			CRC32 crc = new CRC32();
			crc.update(png, b.position(), length + 4);
			b.position(b.position() + length + 4);
			assertEquals((int) crc.getValue(), b.getInt());
		}
	}

	@Test
	public void aPhotoFolderThatCannotBeWrittenShowsHandsetNotSupported() {
		FaceAgeAppCanvas canvas = Phone.sketched(4, 4);
		FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SAVE_STATE;
		// Points the photo folder at one that does not exist, so opening the file fails.
		System.setProperty("fileconn.dir.photos", "file:///c/NoSuchFolder/");
		try {
			canvas.keyPressed(-5);
		} finally {
			// Cleared in finally so the property does not redirect saves in later tests.
			System.clearProperty("fileconn.dir.photos");
		}
		assertEquals(FaceAgeAppCanvas.STATE_AFTER_SAVED, FaceAgeAppCanvas.currentState);
		assertEquals("Handset Not Supported", canvas.finalRoot);
	}
}
