final class FaceAgeAppCanvasClosure extends Thread {
	
	private final FaceAgeAppCanvas canvas;
	
	FaceAgeAppCanvasClosure(FaceAgeAppCanvas canvas) {
		this.canvas = canvas;
	}
	public void run() {
		// The loop starts one of these every 80 ms while loading: only one processes the face
		synchronized (canvas) {
			if (canvas.insideProcess || FaceAgeAppCanvas.currentState != FaceAgeAppCanvas.STATE_SNAP_LOADING)
				return;
			canvas.insideProcess = true;
		}
		canvas.processSketchMe(canvas.face);
	}
}
