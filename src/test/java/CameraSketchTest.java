/*
 * Drives the camera flow on the emulated phone and checks the two sketches built from the picture.
 * It also checks the sketch's colour rule on a small picture, the guard that lets one closure at a
 * time process the face, and how the preview keys move between states.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CameraSketchTest {

	/**
	 * The soft key codes that KeyEvent returns: left, right and middle.
	 */
	static final int LEFT = -6, RIGHT = -7, FIRE = -5;

	@Test
	public void theCameraPictureBecomesAPencilAndAColouredSketch() throws Exception {
		FaceAgeApp app = Phone.start();
		FaceAgeAppCanvas canvas = app.canvas;
		try {
			// The first key leaves the splash screen and the right soft key on help moves on to
			// the camera canvas.
			canvas.keyPressed(FIRE); // splash
			canvas.keyPressed(RIGHT); // help
			assertTrue(Phone.waitFor(() -> Phone.current(app) == canvas.canvas));
			// Fire on the camera canvas takes the snapshot, which sets face and moves to the
			// loading state before the closures process it.
			canvas.canvas.keyPressed(FIRE);
			assertNotNull(canvas.face);
			assertEquals(FaceAgeAppCanvas.STATE_SNAP_LOADING, FaceAgeAppCanvas.currentState);
			assertTrue(Phone.waitFor(() -> FaceAgeAppCanvas.currentState == FaceAgeAppCanvas.STATE_SNAP_VIDEO));
			assertTrue(Phone.waitFor(() -> Phone.current(app) == canvas));
		} finally {
			// Ending the MIDlet in finally stops the canvas thread even when a wait fails.
			app.destroyApp(true);
		}
		assertEquals(240, canvas.face.getWidth());
		assertEquals(180, canvas.face.getHeight());
		boolean coloured = false;
		int[] sketch = Phone.pixels(canvas.blackWhiteSketch);
		int[] colouredSketch = Phone.pixels(canvas.coloredSketch);
		assertEquals(sketch.length, colouredSketch.length);
		for (int i = 0; i < sketch.length; i++) {
			// A grey pixel has equal red, green and blue, so every pixel of the pencil sketch must
			// pass both checks.
			assertEquals((sketch[i] >> 16) & 0xff, sketch[i] & 0xff);
			assertEquals((sketch[i] >> 8) & 0xff, sketch[i] & 0xff);
			// One pixel whose red differs from its blue is enough to show the second sketch kept
			// colour.
			coloured |= (colouredSketch[i] >> 16 & 0xff) != (colouredSketch[i] & 0xff);
		}
		assertTrue(coloured);
	}

	@Test
	public void aBrightPixelThatTheSketchDarkensKeepsItsColour() {
		// A 16 x 8 picture whose left eight columns are white and right eight are pure green, so
		// index 8 is the first green pixel of the top row.
		int[] argb = new int[16 * 8];
		for (int i = 0; i < argb.length; i++)
			argb[i] = i % 16 < 8 ? 0xffffffff : 0xff00ff00; // white beside green
		FaceAgeAppCanvas canvas = new FaceAgeAppCanvas(new FaceAgeApp());
		canvas.processSketchMe(Image.createRGBImage(argb, 16, 8, false));
		int[] sketch = Phone.pixels(canvas.blackWhiteSketch);
		int[] coloured = Phone.pixels(canvas.coloredSketch);
		assertTrue("the sketch is darker than the green's luminance at the edge", (sketch[8] & 0xff) < 150);
		// Index 8, 24, 40 and so on walk down the first green column; masking with 0xff00ff00
		// keeps only alpha and green, so a pixel equals its masked value only when its red and
		// blue are zero.
		for (int i = 8; i < coloured.length; i += 16) {
			assertEquals("red and blue stop at zero", coloured[i] & 0xff00ff00, coloured[i]);
		}
	}

	@Test
	public void onlyOneClosureProcessesThePictureAtATime() {
		FaceAgeAppCanvas canvas = new FaceAgeAppCanvas(new FaceAgeApp());
		canvas.setFace(Image.createImage(8, 8));
		// Sets the state by hand so the closure's check sees loading without a running canvas
		// thread.
		FaceAgeAppCanvas.currentState = FaceAgeAppCanvas.STATE_SNAP_LOADING;
		// With the flag already set, the closure returns at once and builds no sketch.
		canvas.insideProcess = true;
		new FaceAgeAppCanvasClosure(canvas).run();
		assertNull("another one is at work", canvas.blackWhiteSketch);
		canvas.insideProcess = false;
		new FaceAgeAppCanvasClosure(canvas).run();
		assertNotNull(canvas.blackWhiteSketch);
		assertEquals(FaceAgeAppCanvas.STATE_SNAP_VIDEO, FaceAgeAppCanvas.currentState);
		assertFalse(canvas.insideProcess);
		// Once the state has moved past loading, a closure started late returns without processing
		// again.
		canvas.blackWhiteSketch = null;
		new FaceAgeAppCanvasClosure(canvas).run();
		assertNull("one started before the state moved on", canvas.blackWhiteSketch);
	}

	@Test
	public void previewKeysCycleThePicturesGoToSaveAndBackToTheCamera() throws Exception {
		FaceAgeAppCanvas canvas = Phone.sketched(16, 12);
		assertEquals(FaceAgeAppCanvas.STATE_SNAP_VIDEO, FaceAgeAppCanvas.currentState);
		// Each right key steps type, and the third press wraps from 2 back to 0.
		int[] types = { 1, 2, 0 };
		for (int i = 0; i < types.length; i++) {
			canvas.keyPressed(RIGHT);
			assertEquals(types[i], canvas.type);
		}
		canvas.keyPressed(FIRE);
		assertEquals(FaceAgeAppCanvas.STATE_SAVE_STATE, FaceAgeAppCanvas.currentState);
		canvas.keyPressed(LEFT);
		assertEquals(FaceAgeAppCanvas.STATE_SNAP_VIDEO, FaceAgeAppCanvas.currentState);
		// A second left key goes from the preview back to the camera, whose message the test
		// expects empty.
		canvas.keyPressed(LEFT);
		assertEquals(FaceAgeAppCanvas.STATE_VIDEO, FaceAgeAppCanvas.currentState);
		assertTrue(Phone.waitFor(() -> Phone.current(canvas.mid) == canvas.canvas));
		assertEquals("", canvas.canvas.message);
	}
}
