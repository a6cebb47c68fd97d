/*
 * Stand-in for the phone's camera: MicroEmulator's own Manager has no "capture://video".
 * This Manager goes before MicroEmulator on the class path. Its camera player takes a snapshot
 * by reading the picture file named by the system property camera.picture (the start command sets it).
 * There is no live view: nothing is drawn over the canvas.
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.VideoControl;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!"capture://video".equals(locator))
			throw new MediaException("No player for " + locator);
		return new CameraPlayer();
	}

	static final class CameraPlayer implements Player, VideoControl {

		private int state = UNREALIZED;

		public void realize() {
			checkOpen();
			if (state < REALIZED)
				state = REALIZED;
		}

		public void prefetch() {
			realize();
			if (state < PREFETCHED)
				state = PREFETCHED;
		}

		public void start() {
			prefetch();
			state = STARTED;
		}

		public void stop() {
			checkOpen();
			if (state == STARTED)
				state = PREFETCHED;
		}

		public void deallocate() {
			checkOpen();
			if (state > REALIZED)
				state = REALIZED;
		}

		public void close() {
			state = CLOSED;
		}

		private void checkOpen() {
			if (state == CLOSED)
				throw new IllegalStateException("Player is closed");
		}

		public int getState() {
			return state;
		}

		public Control getControl(String type) {
			checkOpen();
			if ("VideoControl".equals(type) || VideoControl.class.getName().equals(type))
				return this;
			return null;
		}

		public Control[] getControls() {
			return new Control[] { this };
		}

		public Object initDisplayMode(int mode, Object arg) {
			return null;
		}

		public void setDisplayFullScreen(boolean fullScreenMode) {
		}

		public void setVisible(boolean visible) {
		}

		public byte[] getSnapshot(String imageType) throws MediaException {
			if (state == CLOSED || state == UNREALIZED)
				throw new IllegalStateException("Camera is not realized");
			String file = System.getProperty("camera.picture");
			if (file == null)
				throw new MediaException("No camera picture: set -Dcamera.picture=<file>");
			try {
				return Files.readAllBytes(Paths.get(file));
			} catch (IOException e) {
				throw new MediaException("Cannot read camera picture " + file + ": " + e);
			}
		}

		public long setMediaTime(long now) {
			return 0;
		}

		public long getMediaTime() {
			return TIME_UNKNOWN;
		}

		public long getDuration() {
			return TIME_UNKNOWN;
		}

		public String getContentType() {
			return "video/x-camera";
		}

		public void setLoopCount(int count) {
		}

		public void addPlayerListener(PlayerListener listener) {
		}

		public void removePlayerListener(PlayerListener listener) {
		}
	}
}
