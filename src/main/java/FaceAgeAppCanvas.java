/*
 * Runs a full-screen MIDP canvas as a state machine: splash, help, camera capture handed to
 * CameraCanvas, a preview that can show a black-and-white sketch, a colored sketch or the original
 * photo, then saving and an upload step. paint() draws whatever currentState selects.
 * pointerPressed only marks which button was hit, pointerReleased acts on those flags, and
 * keyPressed gives the same transitions from the keypad. run() repaints every 80 ms and starts
 * FaceAgeAppCanvasClosure while in STATE_SNAP_LOADING. processSketchMe builds both sketch images,
 * reports progress through percentProcess and switches to STATE_SNAP_VIDEO when it finishes.
 * currentState is static, so every instance shares it.
 */
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class FaceAgeAppCanvas extends Canvas implements Runnable {

	boolean PAID = false;
	/**
	 * When true, the constructor skips creating CameraCanvas and starts in STATE_SNAP_VIDEO, and
	 * run() loads /w1.jpg instead of starting the closure thread.
	 */
	boolean NON_CAMERA = false;
	boolean AIRCEL_BUILT = false;
	/**
	 * Gates every printStackTrace in the catch blocks below; with it false, failures are swallowed
	 * silently apart from the console markers.
	 */
	boolean DEBUG = false;
	AFont font;
	/**
	 * run() sets scaleIssue to true on each tick while scale is below this value.
	 */
	int SCALE_LIMIT = 400;

	MIDlet mid;
	Image face;
	Image renderedFace;
	/**
	 * Index into appLoading. It advances one frame per paint in the loading and uploading screens
	 * and wraps from 5 back to 0.
	 */
	int loadingValue = 0;

	/**
	 * The layout is computed from these fixed values, not from getWidth()/getHeight(), so every
	 * button position assumes a 240x320 screen.
	 */
	int screenWidth = 240;
	int screenHeight = 320;
	/**
	 * Fixed-point bases: eye = eyesRatio*scale/1,000,000. The constructor sets eyesRatio =
	 * 240*500/2 = 60000 and lipsRatio = 60000*1150/1000 = 69000, so at scale 400 eye is 24 and
	 * lips is 27.
	 */
	int eyesRatio;
	int lipsRatio;
	int scale;
	int eye;
	int lips;

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setFace(Image img) {
		face = img;
	}

	/**
	 * Extra step for keypad moves in STATE_SNAP_VIDEO. Each consecutive press of the same
	 * direction adds one, and keyPressed resets it to 0 when the key differs from pKey.
	 */
	int SKIDDING = 0;
	int x;
	int y;
	/**
	 * Only the NON_CAMERA branch of run() fills this, with the ARGB pixels of /w1.jpg.
	 */
	int[] data;
	int[] renderedData;

	/**
	 * Fixed-point denominator: the per-mille constants below are multiplied by eye and then
	 * divided by this.
	 */
	int MULTIPLY = 1000;
	final static int STATE_SPLASH = 0;
	final static int STATE_HELP = 1;
	final static int STATE_VIDEO = 3;
	final static int STATE_SNAP_VIDEO = 4;
	final static int STATE_GENDER = 5;
	final static int STATE_FINAL_RENDERED_IMAGE = 6;
	final static int STATE_SAVE_STATE = 7;
	final static int STATE_AFTER_SAVED = 8;
	final static int STATE_SNAP_LOADING = -1;
	final static int STATE_AFTER_FACEBOOK = 9;
	/**
	 * Static, so the state is shared by all instances; run(), processSketchMe and the input
	 * handlers all read and write it from different threads.
	 */
	static int currentState = STATE_SPLASH;
	String processString;
	boolean AGE_PHOTO = false;
	boolean appEnd = false;
	/**
	 * Per-mille multipliers of eye that size a box around the point (x, y). With eye 24 they give
	 * 26 for LIPSRATIO-free widths like HORIZONTALSIDES 6, EYEWIDTH 14, TOPSIDE 26 and CHICKS 19,
	 * all truncated by integer division.
	 */
	int LIPSRATIO = 1150; // multiplied by 1000 (get eye value)
	int HORIZONTALSIDES = 250; // multiplied by 1000 (get eye value)
	int TOPSIDE = 1100;
	int CHICKS = 800;
	int EYEWIDTH = 600;
	int EYEHEIGHT = 400;
	int LIPSWIDTH = 700;
	int LIPSHEIGHT = 400;

	Image splashImage; // Splash Images
	Image Background; // Background
	Image Bottombar; // Bottombar of Screen
	Image title; // Title Image
	Image OutlineImages; // Outline Image
	Image SineImages; // SineImages
	Image top_Images; // top_Images
	Image top_Bar; // top_Bar
	Image help_image;

	Image next; // Next button
	Image nextOn;
	Image back;
	Image backOn;

	
	Image ZoomInOn;
	Image ZoomOutOn;
	Image ZoomIn;
	Image ZoomOut;
	
	
	
	Image ok; // ok button for snap image
	Image okOn;
	Image exit;
	Image exitOn;
	Image camera;
	Image cameraOn;
	Image save;
	Image saveOn;
	Image M_iconOff;
	Image M_iconOn;

	Image F_iconOff;
	Image F_iconOn;

	Image loading;
	Image loading1;
	Image arrow1;
	Image arrow2;

	Image finalRenderedFace; // RENDERED FACE AFTER SNAP
	

	Image facebook;Image facebookOn;
	/**
	 * Six spinner frames, load0 to load5, that paint cycles through with loadingValue.
	 */
	Image appLoading[];
	boolean arrowFlip = false;
	boolean loadingFlip = false;
	Image oldface;
	int oldface_startX = 0;
	int oldface_startY = 0;
	int oldface_endX = 0;
	int oldface_endY = 0;

	// RATIOS
	int F_oldface_startX = 22;
	int F_oldface_startY = 77;
	int F_oldface_endX = 102;
	int F_oldface_endY = 77;

	int M_oldface_startX = 26;
	int M_oldface_startY = 81;
	int M_oldface_endX = 98;
	int M_oldface_endY = 81;

	/**
	 * Button origins used both for drawing and for the hit tests in pointerPressed. The zoom and
	 * ok positions are recomputed on every paint; the others are set once in the constructor.
	 */
	int startNextX;
	int startBackX;
	int startNextY;
	int startBackY;
	
	int zoomInX;
	int zoomInY;
	int zoomOutX;
	int zoomOutY;
	
	int exitX;
	int exitY;
	
	int okPreviewX;
	int okPreviewY;
	
	int saveX;
	int saveY;
	
	int cX;
	int cY;
	
	int maleIconX;
	int maleIconY;
	
	int femaleIconX;
	int femaleIconY;

	
	int facebookX;
	int facebookY;

	
	
	
	/**
	 * The *Click flags follow a press-then-release protocol: pointerPressed sets them when a tap
	 * lands inside a button, the draw methods show the "On" image while set, and pointerReleased
	 * consumes and clears them.
	 */
	boolean male = true;
	boolean femaleIconClick = false;
	boolean maleIconClick = false;
	boolean nextClick = false;
	boolean backClick = false;
	boolean zoomInClick= true;
	boolean zoomOutClick = false;
	boolean okPreviewClick = false;
	boolean exitClick = false;
	boolean saveClick = false;
	boolean cClick = false;
	
	/**
	 * Both strings are shown on the STATE_AFTER_SAVED screen. saveImage overwrites them with an
	 * error text when writing fails.
	 */
	String fileName = "";
	String finalRoot = "";
	boolean cameraVisible = false;
	
	boolean facebookClick = false;
	String processingString = "Processing...";

	/**
	 * The camera screen that receives the Display in STATE_VIDEO; it stays null when NON_CAMERA is
	 * true.
	 */
	CameraCanvas canvas;
	TwistCanvas tc;

	// Constructor
	public FaceAgeAppCanvas(MIDlet m) {
		font = new AFont();
		// Passing this lets CameraCanvas refer back to this canvas.
		if (!NON_CAMERA)
			canvas = new CameraCanvas(m, this);
		this.mid = m;
		// tc.callPromotion is the common exit path, used for the exit button, the '#' key and any
		// exception in run().
		tc = new TwistCanvas(mid);
		processString = "";

		this.setFullScreenMode(true);
		// Scale is 500 only while eyesRatio and lipsRatio are derived; it is replaced by 400 three
		// lines down, so those ratios do not follow later scale changes.
		scale = 500;
		eyesRatio = (screenWidth * scale) / 2;
		lipsRatio = (eyesRatio * LIPSRATIO) / (MULTIPLY);
		x = 50;
		y = 100;

		scale = 400;
		if (NON_CAMERA)
			currentState = STATE_SNAP_VIDEO;

		// A single try guards every resource load, so one missing PNG skips all later loads and
		// the layout block at the end, leaving those images null and those coordinates at 0.
		try {
			splashImage = Image.createImage("/SplashScreen.png");
			Background = Image.createImage("/Background.png");
			Bottombar = Image.createImage("/Bottombar.png");
			title = Image.createImage("/title.png");
			OutlineImages = Image.createImage("/OutlineImages.png");
			top_Images = Image.createImage("/top_Images.png");
			top_Bar = Image.createImage("/top_Bar.png");
			System.out.println("MARKER -1");
			next = Image.createImage("/NextOff.png");
			back = Image.createImage("/BackOff.png");
			nextOn = Image.createImage("/NextOn.png");
			backOn = Image.createImage("/BackOn.png");
			
			
			
			ok = Image.createImage("/OkOff.png");
			okOn = Image.createImage("/OkOn.png");
			
			exit = Image.createImage("/TopExitOff.png");
			exitOn = Image.createImage("/TopExitOn.png");
			
			camera = Image.createImage("/CamraButtonOff.png");
			cameraOn = Image.createImage("/CamraButtonOn.png");
			System.out.println("MARKER1");			
			
			save = Image.createImage("/SaveOff.png");
			saveOn = Image.createImage("/SaveOn.png");
		
		facebook = Image.createImage("/fbIcon.png");
		facebookOn = Image.createImage("/fbIcon.png");
			
			System.out.println("MARKER2");
			ZoomInOn = Image.createImage("/ZoomInOn.png");
			ZoomOutOn = Image.createImage("/ZoomOutOn.png");
			ZoomIn = Image.createImage("/ZoomInOff.png");
			ZoomOut = Image.createImage("/ZoomOutOff.png");
			
			appLoading = new Image[6];
			appLoading[0] = Image.createImage("/load0.png");
			appLoading[1] = Image.createImage("/load1.png");
			appLoading[2] = Image.createImage("/load2.png");
			appLoading[3] = Image.createImage("/load3.png");
			appLoading[4] = Image.createImage("/load4.png");
			appLoading[5] = Image.createImage("/load5.png");
			System.out.println("MARKER3");
			// i is the margin that centers Bottombar horizontally, and it is reused as the bottom
			// inset. For example, a 220-pixel bar gives i = 10, so Next sits 12 pixels plus its
			// own width from the right edge.
			int i = (screenWidth - Bottombar.getWidth()) / 2;
			startNextX = (screenWidth - (i + next.getWidth() + 2));
			startNextY = (screenHeight - (i + next.getHeight() + 2));
			System.out.println("startNextX  " + startNextX + "  startNextY " + startNextY);
			startBackX = (i + 2);
			startBackY = (screenHeight - (i + next.getHeight() + 2));

			saveX = (screenWidth - save.getWidth()) / 2;
			// saveY uses ZoomInOn's height so Save lines up on the same row as the view-mode
			// button in the preview.
			saveY = (screenHeight - (i + ZoomInOn.getHeight() + 2));

			facebookY = (screenHeight - (i + ZoomInOn.getHeight() + 2));
			facebookX = (screenWidth - facebook.getWidth() -i - 2);

			// The camera button occupies the Back button's spot, which works because the two are
			// never drawn in the same state.
			cX = (i + 2); 
			cY = (screenHeight - (i + next.getHeight() + 2));

			// Exit sits flush with the top-right corner.
			exitX = (screenWidth - exit.getWidth());
			exitY = 0;
		} catch (Exception e) {
			if(DEBUG)e.printStackTrace();
System.out.println("FUNNY2");
		}
	}

	int imageStartX = 0;
	int imageStartY = 100;

	public void drawBackGround(Graphics g) {
		// Scales the title offset as 25 pixels per 640 of height, giving 12 at 320.
		int nTitle = (25 * screenHeight) / 640;

		g.drawImage(Background, 0, 0, Graphics.LEFT | Graphics.TOP); // back ground
		g.drawImage(top_Images, 0, 0, Graphics.LEFT | Graphics.TOP); // top corners
		g.drawImage(top_Bar, (screenWidth - top_Bar.getWidth()) / 2, nTitle,
				Graphics.LEFT | Graphics.TOP); // heading place

		int i = (screenWidth - Bottombar.getWidth()) / 2;

		// Anchoring by BOTTOM at screenHeight - i makes the bottom gap equal the side margin.
		g.drawImage(Bottombar, i, screenHeight - i, Graphics.LEFT
				| Graphics.BOTTOM); // bottom bar
		g.drawImage(OutlineImages, 0, screenHeight, Graphics.LEFT
				| Graphics.BOTTOM); // the side rolling line

		int e = (top_Bar.getHeight() - title.getHeight()) / 2; // centre the title inside the heading bar
		g.drawImage(title, (screenWidth - title.getWidth()) / 2, nTitle + e,
				Graphics.LEFT | Graphics.TOP);

	}

	public void drawCameraButton(Graphics g){
		if (cClick)
			g.drawImage(cameraOn, cX, cY, Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(camera, cX, cY, Graphics.LEFT | Graphics.TOP);

	}	
	public void drawSaveButton(Graphics g) {
		if (saveClick)
			g.drawImage(saveOn, saveX, saveY, Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(save, saveX, saveY, Graphics.LEFT | Graphics.TOP);

	}

	public void drawFacebookButton(Graphics g) {
		if (facebookClick)
			g.drawImage(facebookOn, facebookX, facebookY, Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(facebook, facebookX, facebookY, Graphics.LEFT | Graphics.TOP);

	}

	
	public void drawExitButton(Graphics g) {
		if (!exitClick)
			g.drawImage(exitOn, exitX, exitY, Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(exit, exitX, exitY, Graphics.LEFT | Graphics.TOP);

		g.setColor(255, 255, 255);
		// Draws '#' beneath the exit button; keyPressed maps that key to the same callPromotion
		// exit.
		font.drawString(g, "#", exitX+10, exitY + exit.getHeight(), 0, 1);

	}


	public void drawBackButton(Graphics g) {
		if (backClick)
			g.drawImage(backOn, startBackX, startBackY, Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(back, startBackX, startBackY, Graphics.LEFT | Graphics.TOP);

	}

	public void drawNextButton(Graphics g) {
		if (nextClick)
			g.drawImage(nextOn, startNextX, startNextY, Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(next, startNextX, startNextY, Graphics.LEFT | Graphics.TOP);

	}

	public void drawOkButtonPreview(Graphics g) {
		int i = (screenWidth - Bottombar.getWidth()) / 2;
		// Recomputed on every paint. The ok image is vertically centered within the row height of
		// ZoomInOn.
		okPreviewY = (screenHeight - (i + ZoomInOn.getHeight() + 2));
		okPreviewY = okPreviewY+ (ZoomInOn.getHeight() - ok.getHeight())/2;

		// Offsets by 10 plus one zoom width, then adds half of what remains after two zoom widths,
		// i, 15 and the ok width. With zoom 40, i 10 and ok 60 wide: 50 + (240-165)/2 = 87.
		okPreviewX = 10+ZoomOutOn.getWidth()+(screenWidth - (ZoomOutOn.getWidth() + i + 15+ZoomOutOn.getWidth() + ok.getWidth()))/2;
		if (!okPreviewClick)
			g.drawImage(ok, okPreviewX, okPreviewY, Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(okOn, okPreviewX, okPreviewY, Graphics.LEFT
					| Graphics.TOP);
	}

	public void maleIconButton(Graphics g) {
		// Both gender icons are centered horizontally using the male icon's width; the female icon
		// sits two icon heights below mid-screen.
		int i = (screenWidth - M_iconOff.getWidth()) / 2;
		maleIconY = (screenHeight / 2);
		maleIconX = i;
		if (maleIconClick) {
			g.drawImage(M_iconOn, maleIconX, maleIconY, Graphics.LEFT
					| Graphics.TOP);
			if (loadingFlip)
				g.drawImage(loading1, 0, (screenHeight - loading.getHeight()),
						Graphics.LEFT | Graphics.TOP);
			else
				g.drawImage(loading, 0, (screenHeight - loading.getHeight()),
						Graphics.LEFT | Graphics.TOP);
		} else
			g.drawImage(M_iconOff, maleIconX, maleIconY, Graphics.LEFT
					| Graphics.TOP);
	}

	public void femaleIconButton(Graphics g) {
		int i = (screenWidth - M_iconOff.getWidth()) / 2;
		femaleIconY = ((screenHeight / 2)) + M_iconOff.getHeight() * 2;
		femaleIconX = i;
		// Toggled once per paint here. Because paint calls maleIconButton first, the male branch
		// reads the previous frame's value, so the two loading images alternate on each frame.
		if (loadingFlip)
			loadingFlip = false;
		else
			loadingFlip = true;
		if (femaleIconClick) {
			g.drawImage(F_iconOn, femaleIconX, femaleIconY, Graphics.LEFT
					| Graphics.TOP);
			if (loadingFlip)
				g.drawImage(loading, 0, (screenHeight - loading.getHeight()),
						Graphics.LEFT | Graphics.TOP);
			else
				g.drawImage(loading1, 0, (screenHeight - loading.getHeight()),
						Graphics.LEFT | Graphics.TOP);
		} else
			g.drawImage(F_iconOff, femaleIconX, femaleIconY, Graphics.LEFT
					| Graphics.TOP);
	}
	
	
	/**
	 * Despite the name, this shows the current view mode: type 0 draws ZoomInOn, 1 draws ZoomOut
	 * and 2 draws ZoomIn. Tapping this area cycles type in pointerPressed.
	 */
	public void zoomInButton(Graphics g){
		int i = (screenWidth - Bottombar.getWidth()) / 2;
        zoomInY = (screenHeight - (i + ZoomInOn.getHeight() + 2));
		zoomInX = (screenWidth - (ZoomOutOn.getWidth() + i + 2));

		if(type==0)
			g.drawImage(ZoomInOn, zoomInX , zoomInY,	Graphics.LEFT | Graphics.TOP);
		if(type==1)
			g.drawImage(ZoomOut, zoomInX , zoomInY,	Graphics.LEFT | Graphics.TOP);
		if(type==2)
			g.drawImage(ZoomIn, zoomInX , zoomInY,	Graphics.LEFT | Graphics.TOP);

	}
	public void zoomOutButton(Graphics g){
		int i = (screenWidth - Bottombar.getWidth()) / 2;
		// Places the button 15 pixels from the left edge and above the bottom bar's full height
		// plus 5.
		zoomOutY = (screenHeight - (i + ZoomOutOn.getHeight() + Bottombar.getHeight()+5 ));
		zoomOutX = (15);

		
		if (zoomOutClick)
			g.drawImage(ZoomOutOn, zoomOutX , zoomOutY,	Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(ZoomOut, zoomOutX , zoomOutY,	Graphics.LEFT | Graphics.TOP);
	}	

	int snapFaceLocX = 0;
	/**
	 * Top edge of the preview image: 320/5 = 64. It is also the origin used by checkXY and
	 * checkBoundry.
	 */
	int snapFaceLocY = screenHeight /5;
	
	/**
	 * Selects the preview: 0 shows blackWhiteSketch, 1 shows coloredSketch and 2 shows face. It
	 * wraps from 2 back to 0.
	 */
	int type = 0;


	public void paint(Graphics g) {
		switch (currentState) {
		case STATE_SPLASH: {
			g.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			break;
		}

		case STATE_HELP: {
			// Releases the splash bitmap for the collector once the help screen is reached.
			splashImage = null;
			drawBackGround(g);
			drawNextButton(g);

			String STR_HELP ="Help: Capture a Image. Use 5 key to finalize it. Use 5 key to save Image in Gallery->Image directory";
			// At 240x320 the text box is x = 15, y = 70 and 210 wide. LineEnumeration wraps lines
			// to that width using the system font's metrics, even though AFont does the drawing.
			int strX =15* screenWidth/240;
			int strY= 70* screenHeight/320;
			int strW = screenWidth - 30* screenWidth/240;
			Font myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM);
			LineEnumeration e = new LineEnumeration(myFont, STR_HELP, strW);
			while (e.hasMoreElements()) {
				// Get the next String
				String str = e.nextElement().toString();
				// Draw String
				font.drawString(g, str, strX, strY, Graphics.LEFT | Graphics.TOP, 1);

				strY += myFont.getHeight();
			}

			break;
		}

		case STATE_VIDEO: {
			break;
		}

		case STATE_SNAP_VIDEO: {
			g.setColor(255, 0, 0);
			drawBackGround(g);
			try {
				// The catch swallows the exception drawImage throws when the chosen image is still
				// null, for instance before processSketchMe has produced the sketches.
				if (type == 0)
					g.drawImage(blackWhiteSketch, snapFaceLocX, snapFaceLocY, 0);
				if (type == 1)
					g.drawImage(coloredSketch, snapFaceLocX, snapFaceLocY, 0);
				if (type == 2)
					g.drawImage(face, snapFaceLocX, snapFaceLocY, 0);
			} catch (Exception ee) {
			}
			zoomInButton(g);
			drawOkButtonPreview(g);
			drawBackButton(g); // Draw back button

			int eyeCornerPointX = x; // eye corner point
			int eyeCornerPointY = y + ((eye * EYEWIDTH / (MULTIPLY)) / 2);

			// Stores the face box into the shared fields on every frame, using the same formulas
			// as finalVariable.
			startX = x - ((eye * HORIZONTALSIDES / MULTIPLY)) + 3;
			endX = x + eye + ((eye * EYEWIDTH / (MULTIPLY)))
					+ ((eye * HORIZONTALSIDES / MULTIPLY)) - 3;

			startY = y - (eye * TOPSIDE / MULTIPLY);
			endY = y + lips + (eye * CHICKS / MULTIPLY);

			if (scaleIssue) {
			}

			break;
		}

		case STATE_GENDER: {
			drawBackGround(g);
			maleIconButton(g);
			femaleIconButton(g);

			break;
		}

		case STATE_FINAL_RENDERED_IMAGE: {

			drawBackGround(g);
			if (finalRenderedFace != null)
				g.drawImage(finalRenderedFace,
						(screenWidth - finalRenderedFace.getWidth()) / 2,
						snapFaceLocY, 0);

			drawNextButton(g);
			drawBackButton(g);

			break;

		}
		case STATE_SNAP_LOADING: {
			drawBackGround(g);

			g.setColor(255, 255, 255);
			// Advancing on each paint means the spinner steps once per 80 ms tick of run().
			loadingValue++;
			if (loadingValue > 5)
				loadingValue = 0;

			
			g.drawImage(appLoading[loadingValue], (screenWidth - appLoading[loadingValue]
					.getWidth()) / 2, screenHeight / 2 + 15, 0);
			
			
			// Centers the percentage text using AFont's own width so it matches what AFont draws;
			// percentProcess is written by processSketchMe on another thread.
			font.drawString(g,percentProcess+"%",(screenWidth-font.stringWidth(percentProcess+"%",1))/2,screenHeight/2+30,0,1);
			
			break;
		}
		case STATE_SAVE_STATE: {

			drawBackGround(g);

			try{
				if (type == 0)
					g.drawImage(blackWhiteSketch, snapFaceLocX, snapFaceLocY, 0);
				if (type == 1)
					g.drawImage(coloredSketch, snapFaceLocX, snapFaceLocY, 0);
				if (type == 2)
					g.drawImage(face, snapFaceLocX, snapFaceLocY, 0);
			}catch(Exception ee){}
			 drawSaveButton(g);
			 
				drawFacebookButton(g);

			drawBackButton(g);
			
			// The upload spinner sits 20 pixels above the Next/Back row and animates only while
			// facebookUploading is set.
			if(facebookUploading){
			
				loadingValue++;
				if (loadingValue > 5)
					loadingValue = 0;
					g.drawImage(appLoading[loadingValue], (screenWidth - appLoading[loadingValue]
						 .getWidth()) / 2, startNextY-20, 0);
			
			}

			break;
		}
		case STATE_AFTER_SAVED: {

			drawBackGround(g);
			  
			g.setColor(255,255,255);

			// Shows the Save image raised two button heights above its usual spot as a
			// confirmation, with the location and file-name lines stacked above it 25 pixels
			// apart.
			g.drawImage(saveOn, saveX, saveY - save.getHeight()*2, Graphics.LEFT | Graphics.TOP);
			
			font.drawString(g, "Loc: "+finalRoot, 5, saveY - save.getHeight()-save.getHeight()*3, 0,1);
		
			font.drawString(g,"File: "+fileName,5, saveY - save.getHeight()-save.getHeight()*3+25, 0,1);
		

			
			drawCameraButton(g);
			drawFacebookButton(g);

			if(facebookUploading){
				
				loadingValue++;
				if (loadingValue > 5)
					loadingValue = 0;
					g.drawImage(appLoading[loadingValue], (screenWidth - appLoading[loadingValue]
						 .getWidth()) / 2, startNextY-20, 0);
				
			
			}


			break;
		}
		}

		// The exit button appears on every screen except the splash and the camera-video state.
		if (currentState != STATE_SPLASH && currentState != STATE_VIDEO)
			drawExitButton(g); // Draw exit button
	}


	boolean scaleIssue = false;

	/**
	 * Treating a repeat as a new press lets a held direction key keep moving and keep growing
	 * SKIDDING.
	 */
	public void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	public void pointerReleased(int pX, int pY) {
		// exitClick was set by pointerPressed when the press landed on the exit button; canvas is
		// dropped before handing off.
		if(exitClick){
			canvas=null;
			tc.callPromotion(mid,tc);
			
		}
		switch (currentState) {
		case STATE_HELP:
			if (nextClick) {
				nextClick = false;
				// nextClick can only be set here by pointerDragged, since a plain tap in
				// STATE_HELP already leaves for the camera in pointerPressed.
				Display.getDisplay(mid).setCurrent(canvas);
				canvas.StartPlayer();
				currentState = STATE_VIDEO;
			}
			break;

		case STATE_GENDER: {

			// If neither icon was hit, male keeps its earlier value, yet the state still advances
			// to STATE_SAVE_STATE.
			if (maleIconClick)
				male = true;
			if (femaleIconClick)
				male = false;
			maleIconClick = false;
			femaleIconClick = false;

			currentState = STATE_SAVE_STATE;

		}
			;
			break;

			
			case STATE_FINAL_RENDERED_IMAGE:
				if (backClick) {

					// Adds the preview's top offset (64) to y before returning to the adjustable
					// preview.
					y+=snapFaceLocY;
					
					
					male = false;
					maleIconClick = false;
					femaleIconClick = false;
					backClick = false;
					currentState = STATE_SNAP_VIDEO;
					
					
				}
				if (nextClick) {
					nextClick = false;
					currentState = STATE_SAVE_STATE;
				}
				break;		
			
			
		case STATE_SAVE_STATE:{
			
				// Starts an upload only when none is running, and consumes the tap either way.
				if(facebookClick&&!facebookUploading){
					startFacebookUpload();
					facebookClick=false;
				}
			
			if (backClick) {
				backClick =false;
				currentState = STATE_SNAP_VIDEO;
			}
			if (saveClick) {
				try {
					// Takes the first file root first, which throws and is caught when no root
					// exists; the result is then replaced by the fileconn.dir.photos system
					// property.
					Enumeration roots = FileSystemRegistry.listRoots();
					String str = roots.nextElement().toString();
					str = System.getProperty("fileconn.dir.photos");
					Random rnd = new Random();
					finalRoot = str;
					// Makes a pseudo-random suffix by dropping four digits, e.g. nextInt 123456789
					// gives SketchEffect_12345. saveImage appends _1, _2 and _3.
					fileName =  "SketchEffect_" + Math.abs(rnd.nextInt())/10000;
					saveImage(str, fileName);
				} catch (Exception e) {
					if(DEBUG)e.printStackTrace();
				}
				// The state advances even when the save threw, so the next screen shows whatever
				// finalRoot and fileName hold at that point.
				currentState = STATE_AFTER_SAVED;
				saveClick = false;
			}
			
		 
			break;
		}

		case STATE_AFTER_SAVED: {

			if (cClick) {
				x = 50;
				y = 100;
				// Retaking resets the box origin and sets scale to 200, not the 400 used at
				// start-up.
				scale = 200;
				Display.getDisplay(mid).setCurrent(canvas);
				canvas.StartPlayer();
				currentState = STATE_VIDEO;
				cClick = false;
				
			}
			if(facebookClick&&!facebookUploading){
				startFacebookUpload();
				facebookClick=false;
			}
			break;
		}
			case STATE_SNAP_VIDEO: {
				nextClick = false;
				if (zoomOutClick) {
					// Grows the box by 10 per mille of scale and reverts the change if
					// checkBoundry finds the box no longer fits inside face.
					scale += 10;
					if (!checkBoundry())
						scale -= 10;
					zoomOutClick = false;
				}
				if (okPreviewClick) {
						finalVariable();
						currentState = STATE_SAVE_STATE;
						okPreviewClick = false;
				}
				

				// Back is hit-tested here on release, with the release coordinates, rather than
				// through backClick.
				if (startBackX < pX
						&& startBackX + back.getWidth() > pX
						&& startBackY < pY
						&& startBackY + back.getHeight() > pY) {
					Display.getDisplay(mid).setCurrent(canvas);
					canvas.StartPlayer();
					currentState = STATE_VIDEO;
					backClick = false;
				}

			
				break;
			}
		}

	}

	public void pointerDragged(int pX, int pY) {
		switch (currentState) {
		// Dragging repeats the zoom step on every move event while zoomOutClick is still set from
		// the press.
		case STATE_SNAP_VIDEO: {
			moveXY(pX, pY);
			if (zoomOutClick) {
				scale += 10;
				if (!checkBoundry())
					scale -= 10;
			}
			break;
		}

		case STATE_HELP: {
			// Dragging onto Next in help marks it, so that the release then opens the camera.
			if (pX > startNextX && pX < startNextX + next.getWidth()
					&& pY > startNextY && pY < startNextY + next.getHeight())
				nextClick = true;
			break;
		}

		}
	}

	public void pointerPressed(int pX, int pY) {
	
		// Mark the exit button as pressed
		if (exitX < pX && exitX + exit.getWidth() > pX && exitY < pY
				&& exitY + exit.getHeight() > pY) {
			exitClick = true;
		}

		switch (currentState) {

		case STATE_SPLASH:
			currentState = STATE_HELP;
			
			splashImage = null;
			System.gc();
			break;

		// Any tap on the help screen opens the camera immediately, whether or not it hit Next.
		case STATE_HELP: {
			if (pX > startNextX && pX < startNextX + next.getWidth()
					&& pY > startNextY && pY < startNextY + next.getHeight())
				nextClick = true;

			Display.getDisplay(mid).setCurrent(canvas);
			canvas.StartPlayer();
			currentState = STATE_VIDEO;
			break;
		}
		case STATE_FINAL_RENDERED_IMAGE: {
			if (startBackX < pX && startBackX + back.getWidth() > pX && startBackY < pY && startBackY + back.getHeight() > pY)
				backClick = true;
			
			if (pX > startNextX && pX < startNextX + next.getWidth()
					&& pY > startNextY && pY < startNextY + next.getHeight())
				nextClick = true;
			break;
		}
		case STATE_GENDER:

			if (maleIconX < pX
					&& maleIconX + M_iconOff.getWidth() > pX
					&& maleIconY < pY
					&& maleIconY + M_iconOff.getHeight() > pY)
				maleIconClick = true;

			if (femaleIconX < pX
					&& femaleIconX + M_iconOff.getWidth() > pX
					&& femaleIconY < pY
					&& femaleIconY + M_iconOff.getHeight() > pY)
				femaleIconClick = true;

			break;
		case STATE_SAVE_STATE: {
			if (facebookX  < pX
					&& (facebookX  + facebook.getWidth() > pX)
					&& facebookY   < pY
					&& (facebookY + facebook.getHeight() > pY))
				facebookClick = true;

			
			if (startBackX < pX && startBackX + back.getWidth() > pX && startBackY < pY && startBackY + back.getHeight() > pY)
				backClick = true;
			
			if (saveX < pX && saveX + save.getWidth() > pX && saveY < pY
					&& saveY + save.getHeight() > pY)
				saveClick = true;

			break;
		}

		case STATE_AFTER_SAVED: {
			if (cX < pX && (cX + camera.getWidth() > pX) && cY < pY
					&& (cY + camera.getHeight() > pY))
				cClick = true;
			
			if (facebookX  < pX
					&& (facebookX  + facebook.getWidth() > pX)
					&& facebookY   < pY
					&& (facebookY + facebook.getHeight() > pY))
				facebookClick = true;
			
			
			break;
		}
		case STATE_SNAP_VIDEO: {
			moveXY(pX, pY);
			// Tapping the view-mode button cycles type 0 to 1 to 2 and back to 0.
			if (zoomInX < pX
					&& zoomInX + ZoomInOn.getWidth() > pX
					&& zoomInY < pY
					&& zoomInY + ZoomInOn.getHeight() > pY)
				{
				type++;
				if(type>2)type = 0;
				}

			if (zoomOutX < pX
					&& zoomOutX + ZoomOutOn.getWidth() > pX
					&& zoomOutY < pY
					&& zoomOutY + ZoomOutOn.getHeight() > pY)
				zoomOutClick = true;

			if (okPreviewX < pX
					&& okPreviewX + ok.getWidth() > pX
					&& okPreviewY < pY
					&& okPreviewY + ok.getHeight() > pY)
				okPreviewClick = true;
			if (startBackX < pX && startBackX + back.getWidth() > pX && startBackY < pY && startBackY + back.getHeight() > pY)
				backClick = true;

			break;
		}
			
			
			

		}
	}

	/**
	 * Scales 10 by screen area relative to 240x320, giving 10 on that size. It is evaluated during
	 * field initialization from getWidth() and getHeight().
	 */
	int RADIUS_SIZE = (10 * getWidth() * getHeight()) / (320 * 240);

	public void moveXY(int ptrX, int ptrY) {
		// Moving the face marker is currently disabled
	}

	/**
	 * Tests whether a box placed at (newX, newY) lies strictly inside face, drawn at snapFaceLocX,
	 * snapFaceLocY. It also overwrites the shared eye and lips fields and needs face to be
	 * non-null. Example: at eye 24 and (50, 100) the box spans x 47 to 91 and y 74 to 146, which
	 * must fall within 0 to face width and 64 to 64 + face height.
	 */
	public boolean checkXY(int newX, int newY) {
		eye = (eyesRatio * scale) / (MULTIPLY * MULTIPLY);
		lips = (lipsRatio * scale) / (MULTIPLY * MULTIPLY);

		int startX = newX - ((eye * HORIZONTALSIDES / MULTIPLY)) + 3;
		int endX = newX + eye + ((eye * EYEWIDTH / (MULTIPLY)))
				+ ((eye * HORIZONTALSIDES / MULTIPLY)) - 3;

		int startY = newY - (eye * TOPSIDE / MULTIPLY);
		int endY = newY + lips + (eye * CHICKS / MULTIPLY);

		if (startX > snapFaceLocX
				&& endX < snapFaceLocX + face.getWidth()
				&& startY > snapFaceLocY
				&& endY < snapFaceLocY
						+ face.getHeight())
			return true;
		else
			return false;
	}

	/**
	 * Same test as checkXY but at the current x and y. The zoom handlers use it to undo a scale
	 * step that would push the box outside face.
	 */
	public boolean checkBoundry() {

		eye = (eyesRatio * scale) / (MULTIPLY * MULTIPLY);
		lips = (lipsRatio * scale) / (MULTIPLY * MULTIPLY);

		int startX = x - ((eye * HORIZONTALSIDES / MULTIPLY)) + 3;
		int endX = x + eye + ((eye * EYEWIDTH / (MULTIPLY)))
				+ ((eye * HORIZONTALSIDES / MULTIPLY)) - 3;

		int startY = y - (eye * TOPSIDE / MULTIPLY);
		int endY = y + lips + (eye * CHICKS / MULTIPLY);
		if (startX > snapFaceLocX
				&& endX < snapFaceLocX + face.getWidth()
				&& startY > snapFaceLocY
				&& endY < snapFaceLocY
						+ face.getHeight())
			return true;
		else
			return false;

	}

	/**
	 * Stores the box for the current x, y and scale in the startX to endY fields without any
	 * bounds check; both finalize paths call it before entering STATE_SAVE_STATE.
	 */
	public void finalVariable() {
		eye = (eyesRatio * scale) / (MULTIPLY * MULTIPLY);
		lips = (lipsRatio * scale) / (MULTIPLY * MULTIPLY);

		startX = x - ((eye * HORIZONTALSIDES / MULTIPLY)) + 3;
		endX = x + eye + ((eye * EYEWIDTH / (MULTIPLY)))
				+ ((eye * HORIZONTALSIDES / MULTIPLY)) - 3;

		startY = y - (eye * TOPSIDE / MULTIPLY);
		endY = y + lips + (eye * CHICKS / MULTIPLY);

	}

	int pKey = 0;

	// Key Pressed Event Handler
	public void keyPressed(int keyCode) {
		boolean querty = false;
		int gameKey = getGameAction(keyCode);
		boolean keyChanged = false;
		// '#' triggers the promotion exit but does not return, so the state switch below still
		// runs for the same key.
		if (keyCode == '#') {
			tc.callPromotion(mid,tc);
			
		}

		switch (currentState) {
		case STATE_SPLASH:
			currentState = STATE_HELP;
			
			splashImage = null;
			System.gc();
			break;
		case STATE_HELP: {
			if (keyCode == KeyEvent.getRightSoftkeyCode(this)) {
				Display.getDisplay(mid).setCurrent(canvas);
				canvas.StartPlayer();
				currentState = STATE_VIDEO;
			}
			break;
		}
		case STATE_SNAP_VIDEO: {
			// Left soft key goes back to the camera with x, y and scale reset. StartPlayer is
			// called here before setCurrent, the reverse of the order used in the pointer paths.
			if (keyCode == KeyEvent.getLeftSoftkeyCode(this)) {
				x = 50;
				y = 100;
				scale = 200;
				canvas.StartPlayer();
				Display.getDisplay(mid).setCurrent(canvas);
				currentState = STATE_VIDEO;
			}
			

			if (keyCode == KeyEvent.getRightSoftkeyCode(this)) {
				type++;
				if(type>2)type = 0;
			}

			if (keyCode == Canvas.KEY_NUM7 ){
				scale += 10;
				if (!checkBoundry())
					scale -= 10;
			}

			// Any direction change restarts acceleration, so the first press after switching keys
			// moves 1 step; the third consecutive press of the same key tries 3.
			if (pKey != keyCode)
				SKIDDING = 0;

			if ((keyCode == Canvas.KEY_NUM2 || gameKey == Canvas.UP)
					&& checkXY(x, y - (1 + SKIDDING))) {
				int preY = y;
				for (int i = preY; i > preY - (1 + SKIDDING); i--)
					moveXY(x, i);
				SKIDDING++;
				pKey = Canvas.KEY_NUM2;
			}

			if ((keyCode == Canvas.KEY_NUM8 || gameKey == Canvas.DOWN)
					&& checkXY(x, y + (1 + SKIDDING))) {
				int preY = y;
				for (int i = preY; i < preY + (1 + SKIDDING); i++)
					moveXY(x, i);
				SKIDDING++;
				pKey = Canvas.KEY_NUM8;
				moveXY(x, y);
			}

			if ((keyCode == Canvas.KEY_NUM4 || gameKey == Canvas.LEFT)
					&& checkXY(x - (1 + SKIDDING), y)) {
				int preX = x;
				for (int i = preX; i > preX - (1 + SKIDDING); i--)
					moveXY(i, y);
				SKIDDING++;
				pKey = Canvas.KEY_NUM4;
			}

			if ((keyCode == Canvas.KEY_NUM6 || gameKey == Canvas.RIGHT)
					&& checkXY(x + (1 + SKIDDING), y)) {
				int preX = x;
				for (int i = preX; i < preX + (1 + SKIDDING); i++)
					moveXY(i, y);
				SKIDDING++;
				pKey = Canvas.KEY_NUM6;
			}

			// FIRE or the middle soft key finalizes the box and moves to saving, the keypad
			// counterpart of the ok button.
			if(gameKey == FIRE || keyCode == KeyEvent.getMiddleSoftkeyCode(this)){
				okPreviewClick=true;
			
				finalVariable();
				currentState = STATE_SAVE_STATE;
			}

			break;
		}
	
		
		
		case STATE_FINAL_RENDERED_IMAGE:
			if ( keyCode == Canvas.KEY_NUM6 || gameKey == Canvas.RIGHT) {
				currentState = STATE_SAVE_STATE;
			}
		
			if ( keyCode == Canvas.KEY_NUM4 || gameKey == Canvas.LEFT) {
							
				y+=snapFaceLocY;
				currentState = STATE_SNAP_VIDEO;
			}
		break;
		case STATE_GENDER:
			break;
			
		case STATE_SAVE_STATE:{
			if (keyCode == KeyEvent.getLeftSoftkeyCode(this))
			currentState =STATE_SNAP_VIDEO;

			// The right soft key starts an upload unless one is running; facebookClick is set only
			// for the duration of this block.
			if (keyCode ==KeyEvent.getRightSoftkeyCode(this)) {
				 facebookClick = true;
				if(!facebookUploading)startFacebookUpload();
				facebookClick = false;
			}
			
			// Saves through the photos-directory property like the tap path does, but finalRoot is
			// set only inside saveImage. This break leaves the switch.
			if (gameKey == FIRE||keyCode == KeyEvent.getMiddleSoftkeyCode(this)) {
				try {
					Enumeration roots = FileSystemRegistry.listRoots();
					String str = roots.nextElement().toString();
					str = System.getProperty("fileconn.dir.photos");
					Random rnd = new Random();
					fileName =  "SketchEffect_" + Math.abs(rnd.nextInt())/10000;
					saveImage(str, fileName);
				} catch (Exception e) {
					if(DEBUG)e.printStackTrace();
				}
				currentState = STATE_AFTER_SAVED;
				break;
			}

		}
			;
			break;

			
			
		case STATE_AFTER_SAVED: {

			
			
			if (keyCode ==KeyEvent.getLeftSoftkeyCode(this)) {
				x = 50;
				y = 100;
				scale = 200;
				canvas.StartPlayer();
				Display.getDisplay(mid).setCurrent(canvas);
				currentState = STATE_VIDEO;
			}

			if (keyCode == KeyEvent.getRightSoftkeyCode(this)) {
				 facebookClick = true;
				if(!facebookUploading)startFacebookUpload();
				facebookClick = false;
			}

		
			
			
			break;
		}

		}

	}

	/**
	 * Box fields written by paint in STATE_SNAP_VIDEO and by finalVariable. These shadow-named
	 * locals in checkXY and checkBoundry do not touch them.
	 */
	int startX = 0;
	int endX = 0;
	int startY = 0;
	int endY = 0;

	/**
	 * Set by processSketchMe once both sketches exist.
	 */
	boolean SNAP_TAKEN = false;
	int previosState;
	Image blackWhiteSketch;Image coloredSketch;

	public void run() {
		while (!appEnd) {
			// scaleIssue mirrors whether scale has dropped below SCALE_LIMIT, re-evaluated every
			// tick.
			if (scale >= SCALE_LIMIT)
				scaleIssue = false;
			else
				scaleIssue = true;

			try {
				if (arrowFlip)
					arrowFlip = false;
				else
					arrowFlip = true;

				// This check runs on every 80 ms tick, so it repeats for as long as currentState
				// stays STATE_SNAP_LOADING with a face set.
				if (STATE_SNAP_LOADING == currentState && face != null) {

					int finalImageHeight = 0;
					int finalImageWidth = 0;
					if (!NON_CAMERA) {
						new FaceAgeAppCanvasClosure(this).start();
					} else {
						face = Image.createImage("/w1.jpg");
						finalImageWidth = face.getWidth();
						finalImageHeight = face.getHeight();
						data = new int[finalImageWidth * finalImageHeight]; // set
																			// data
						face.getRGB(data, 0, finalImageWidth, 0, 0,
								finalImageWidth, finalImageHeight);
						// Extract the Final Image
					}
					cameraVisible = false;
					okPreviewClick = false;
				}
				Thread.sleep(80);
				repaint();
			} catch (Exception e) {
				tc.callPromotion(mid,tc);
				processString = e.toString();
				System.out.println("MARKER_____________________1"+processString);
				if(DEBUG)e.printStackTrace();

			}
		}
	}

	/**
	 * Nearest-neighbor resize of an x-by-y pixel array to x2-by-y2 by truncating the source index.
	 * Shrinking 4 to 2 wide maps output column 1 to source column 1*4/2 = 2.
	 */
	private int[] reescalaArray(int[] ini, int x, int y, int x2, int y2) {
		int[] out = new int[x2 * y2];
		for (int yy = 0; yy < y2; yy++) {
			int dy = yy * y / y2;
			for (int xx = 0; xx < x2; xx++) {
				int dx = xx * x / x2;
				out[(x2 * yy) + xx] = ini[(x * dy) + dx];
			}
		}
		return out;
	}

	/**
	 * Same sampling as reescalaArray, but each sampled pixel is passed through pixelXRAY.
	 */
	private int[] reescalaArrayXRAY(int[] ini, int x, int y, int x2, int y2) {
		int[] out = new int[x2 * y2];
		for (int yy = 0; yy < y2; yy++) {
			int dy = yy * y / y2;
			for (int xx = 0; xx < x2; xx++) {
				int dx = xx * x / x2;
				out[(x2 * yy) + xx] = pixelXRAY(ini[(x * dy) + dx]);
			}
		}
		return out;
	}

	/**
	 * Compares the 150% brightness of r's luma with that of o's inverted luma (both capped at
	 * 255). If they match, r is returned unchanged; otherwise the result is tinted from r's luma.
	 * MAX_d of 0 throws ArithmeticException in the PERCENT line.
	 */
	public int pixelXRAY_DIST(int o, int r, int d, int MAX_d) {
		int increaseB = 150;
		int reduceRG = 80;

		int PERCENT = d * 100 / MAX_d;

		int pickColor = r;
		int a = (pickColor >> 24) & 0xff;
		int red = (pickColor >> 16) & 0xff;
		int green = (pickColor >> 8) & 0xff;
		int blue = (pickColor >> 0) & 0xff;

		// Weighted luma with the weights scaled by 10000, summing to 10000, so the result stays in
		// 0 to 255.
		int avg = (red * 2126 + green * 7152 + blue * 722) / 10000;
		int avg1;
		if ((avg * increaseB / 100) > 255) {
			avg1 = 255;
		} else
			avg1 = (avg * increaseB / 100);

		pickColor = o;
		int red1 = (pickColor >> 16) & 0xff;
		int green1 = (pickColor >> 8) & 0xff;
		int blue1 = (pickColor >> 0) & 0xff;

		int avg2 = (red1 * 2126 + green1 * 7152 + blue1 * 722) / 10000;
		avg2 = 255 - avg2;
		int avg3;

		if ((avg2 * increaseB / 100) > 255) {
			avg3 = 255;
		} else
			avg3 = (avg2 * increaseB / 100);

		if (avg1 == avg3)
			return r;
		else
			return (0xff000000) | ((avg * reduceRG / 100) << 16)
					| ((avg * reduceRG / 100) << 8) | ((avg1));

	}

	/**
	 * Inverts the luma, then builds an opaque pixel with red and green at 80% and blue at 150%
	 * capped at 255. White gives inverted 0, so opaque black; black gives 255, so red and green
	 * 204 and blue 255.
	 */
	public int pixelXRAY(int o) {
		int pickColor = o;
		int a = (pickColor >> 24) & 0xff;
		int red = (pickColor >> 16) & 0xff;
		int green = (pickColor >> 8) & 0xff;
		int blue = (pickColor >> 0) & 0xff;
		int avg = (red * 2126 + green * 7152 + blue * 722) / 10000;
		avg = 255 - avg;
		int increaseB = 150;
		int reduceRG = 80;
		int avg1;
		if ((avg * increaseB / 100) > 255) {
			avg1 = 255;
		} else
			avg1 = (avg * increaseB / 100);
		return (0xff000000) | ((avg * reduceRG / 100) << 16)
				| ((avg * reduceRG / 100) << 8) | ((avg1));

	}

	/**
	 * Writes three PNGs into location: name_1 from face, name_2 from blackWhiteSketch and name_3
	 * from coloredSketch. The sketch reads reuse dataFace with face's width and height, so they
	 * depend on the sketches having face's size. It returns false on every path.
	 */
	private boolean saveImage(String location, String name) {
		try {
			try {

System.out.println("FINAL IMAGE="+face.getHeight()+"   "+face.getWidth());
				int[] dataFace = new int[face.getHeight()*face.getWidth()];
				face.getRGB(dataFace, 0, face.getWidth(), 0, 0, face.getWidth(), face.getHeight());
			
				byte data1[] = PNG.toPNG(face.getWidth(),face.getHeight(), dataFace);

				System.out.println(location + name + ".png");
				if (location == null || location.equals("null")
						|| location.equals("")) {
					Enumeration drives = FileSystemRegistry.listRoots();
					String root = (String) drives.nextElement();
					location = "file:///" + root;
				}

				finalRoot = location;

				FileConnection m_hFile = (FileConnection) Connector.open(
						location  + name + "_1" + ".png"
						, Connector.READ_WRITE);
				// FileConnection.create fails when the file already exists, which drops into the
				// catch below.
				m_hFile.create();
				OutputStream os = m_hFile.openOutputStream();
				os.write(data1);
				os.close();
				m_hFile.close();


				
				
				
				blackWhiteSketch.getRGB(dataFace, 0, face.getWidth(), 0, 0, face.getWidth(), face.getHeight());
				
				data1 = PNG.toPNG(blackWhiteSketch.getWidth(), face.getHeight(),
						dataFace);
				

				System.out.println(location + name + ".png");
				if (location == null || location.equals("null") || location.equals("")) {
					Enumeration drives = FileSystemRegistry.listRoots();
					String root = (String) drives.nextElement();
					location = "file:///" + root;
				}

				finalRoot = location;

				 m_hFile = (FileConnection) Connector.open(location 
						+ name + "_2"+ ".png",	Connector.READ_WRITE);
				m_hFile.create();
				 os = m_hFile.openOutputStream();
				os.write(data1);
				os.close();
				m_hFile.close();				
	
				
				coloredSketch.getRGB(dataFace, 0, face.getWidth(), 0, 0, face.getWidth(), face.getHeight());
				
				data1 = PNG.toPNG(blackWhiteSketch.getWidth(), face.getHeight(),
						dataFace);
				

				System.out.println(location + name + ".png");
				if (location == null || location.equals("null") || location.equals("")) {
					Enumeration drives = FileSystemRegistry.listRoots();
					String root = (String) drives.nextElement();
					location = "file:///" + root;
				}

				finalRoot = location;

				 m_hFile = (FileConnection) Connector.open(location 
						+ name + "_3"+ ".png",	Connector.READ_WRITE);
				m_hFile.create();
				 os = m_hFile.openOutputStream();
				os.write(data1);
				os.close();
				m_hFile.close();				
				
			} catch (Exception e) {
				// Any failure replaces the values shown on the after-save screen. Files already
				// written earlier in this method stay on disk.
				finalRoot = "Handset Not Supported";
				fileName = "Null";
				if(DEBUG)e.printStackTrace();
			}
		} finally {
		}
		return false;
	}

	/**
	 * Per-channel integer mean of two pixels with alpha forced to opaque. For example, pure green
	 * with black gives green 127.
	 */
	public int replacePixelAvg(int o, int p) {
		int pickColor = o;
		int red = (pickColor >> 16) & 0xff;
		int green = (pickColor >> 8) & 0xff;
		int blue = (pickColor >> 0) & 0xff;
		pickColor = p;
		int red1 = (pickColor >> 16) & 0xff;
		int green1 = (pickColor >> 8) & 0xff;
		int blue1 = (pickColor >> 0) & 0xff;
		return (0xff000000) | (((red + red1) / 2) << 16)
				| (((green + green1) / 2) << 8) | (((blue + blue1) / 2));
	}

	/**
	 * Averages the two pixels only when their summed per-channel RGB distance is below 80;
	 * otherwise it returns o's color made opaque.
	 */
	public int replaceSamePixelAvg(int o, int p) {
		int pickColor = o;
		boolean same = false;
		int red = (pickColor >> 16) & 0xff;
		int green = (pickColor >> 8) & 0xff;
		int blue = (pickColor >> 0) & 0xff;
		pickColor = p;
		int red1 = (pickColor >> 16) & 0xff;
		int green1 = (pickColor >> 8) & 0xff;
		int blue1 = (pickColor >> 0) & 0xff;

		if (Math.abs(red - red1) + Math.abs(green - green1)
				+ Math.abs(blue - blue1) < 80)
			return (0xff000000) | (((red + red1) / 2) << 16)
					| (((green + green1) / 2) << 8) | (((blue + blue1) / 2));
		else
			return (0xff000000) | (red << 16) | (green << 8) | (blue);
	}

	/**
	 * Despite the name, this looks only at alpha: it returns true for any pixel whose alpha is
	 * below 50, whatever its color.
	 */
	public boolean ifWhitePixel(int o) {

		int pickColor = o;
		int a = (pickColor >> 24) & 0xff;
		int r = (pickColor >> 16) & 0xff;
		int g = (pickColor >> 8) & 0xff;
		int b = (pickColor >> 0) & 0xff;

		if (a < 50)
			return true;
		return false;
	}

	/**
	 * Nudges o's red by a quarter of the gap between p's and o's channel means, then rebuilds
	 * green and blue from o's per-mille red:green and blue:green ratios so its hue is kept.
	 * Example: o = (100, 50, 25) has ratios 2000 and 500; against a p with mean 250 (gap 192) red
	 * becomes 148, green 74 and blue 37.
	 */
	public int replacePixelTexture(int o, int p) {
		int pickColor = o;
		int a = (pickColor >> 24) & 0xff;
		int red = (pickColor >> 16) & 0xff;
		int green = (pickColor >> 8) & 0xff;
		int blue = (pickColor >> 0) & 0xff;
		int avg = (red + green + blue) / 3;
		pickColor = p;
		int a1 = (pickColor >> 24) & 0xff;
		int red1 = (pickColor >> 16) & 0xff;
		int green1 = (pickColor >> 8) & 0xff;
		int blue1 = (pickColor >> 0) & 0xff;
		int avg1 = (red1 + green1 + blue1) / 3;

		// A zero green would make the ratios undefined, so such pixels are returned unchanged. A
		// zero red or blue ratio skips the adjustment but still clamps.
		if (green > 0) {
			int redRatio = (red * MULTIPLY) / green;
			int blueRatio = (blue * MULTIPLY) / green;
			if (redRatio > 0 && blueRatio > 0) {
				if ((avg1 - avg) > 100) {
					red += (avg1 - avg) / 4; // REPLACE PIXEL VALUE TO INCREASE
												// AVERAGE
					green = (red * MULTIPLY) / redRatio;
					blue = (blueRatio * green) / MULTIPLY;
				} else {
					// When the gap is 100 or less, red is reduced by gap/4, which raises red
					// instead when p is darker than o.
					red -= (avg1 - avg) / 4; // REPLACE PIXEL VALUE TO REDUCE
												// AVERAGE
					green = (red * MULTIPLY) / redRatio;
					blue = (blueRatio * green) / MULTIPLY;
				}
			}
			red = red > 255 ? 255 : red;
			red = red < 0 ? 0 : red;
			green = green > 255 ? 255 : green;
			green = green < 0 ? 0 : green;
			blue = blue > 255 ? 255 : blue;
			blue = blue < 0 ? 0 : blue;
		}
		return (a << 24) | (red << 16) | (green << 8) | (blue << 0);
	}

	// //Average Of Pixel
	public int pixelAvg(int o) {
		int pickColor = o;
		int a = (pickColor >> 24) & 0xff;
		int red = (pickColor >> 16) & 0xff;
		int green = (pickColor >> 8) & 0xff;
		int blue = (pickColor >> 0) & 0xff;
		int avg = (red + green + blue) / 3;

		return avg;
	}

	// //Give Gray Pixel Value By Using The Average Of Pixel
	public int grayScale(int o) {
		int pickColor = o;
		int a = (pickColor >> 24) & 0xff;
		int red = (pickColor >> 16) & 0xff;
		int green = (pickColor >> 8) & 0xff;
		int blue = (pickColor >> 0) & 0xff;
		int avg = (red + green + blue) / 3;
		return (a << 24) | (avg << 16) | (avg << 8) | (avg << 0);
	}

	// //Darkens Pixel Value
	public int darkPixel(int o) {
		int pickColor = o;
		int a = (pickColor >> 24) & 0xff;
		int red = (pickColor >> 16) & 0xff;
		int green = (pickColor >> 8) & 0xff;
		int blue = (pickColor >> 0) & 0xff;
		if (green > 0) {
			int redRatio = (red * MULTIPLY) / green;
			int blueRatio = (blue * MULTIPLY) / green;

			red -= 30;
			green = (red * MULTIPLY) / redRatio;
			blue = (blueRatio * green) / MULTIPLY;
		}
		red = red > 255 ? 255 : red;
		red = red < 0 ? 0 : red;
		green = green > 255 ? 255 : green;
		green = green < 0 ? 0 : green;
		blue = blue > 255 ? 255 : blue;
		blue = blue < 0 ? 0 : blue;
		return (a << 24) | (red << 16) | (green << 8) | (blue << 0);
	}

	// //Lighter Pixel Value
	public int lightPixel(int o) {
		int pickColor = o;
		int a = (pickColor >> 24) & 0xff;
		int red = (pickColor >> 16) & 0xff;
		int green = (pickColor >> 8) & 0xff;
		int blue = (pickColor >> 0) & 0xff;
		red += 20;
		green += 20;
		blue += 20;
		red = red > 255 ? 255 : red;
		red = red < 0 ? 0 : red;
		green = green > 255 ? 255 : green;
		green = green < 0 ? 0 : green;
		blue = blue > 255 ? 255 : blue;
		blue = blue < 0 ? 0 : blue;

		return (a << 24) | (red << 16) | (green << 8) | (blue << 0);
	}

	// //formular to Multiply 2 Pixel Values
	public int replacePixelTextureAlpha(int o, int p) {
		int pickColor = o;
		int a = (pickColor >> 24) & 0xff;
		int red = (pickColor >> 16) & 0xff;
		int green = (pickColor >> 8) & 0xff;
		int blue = (pickColor >> 0) & 0xff;
		int avg = (red + green + blue) / 3;
		pickColor = p;
		int a1 = (pickColor >> 24) & 0xff;
		int red1 = (pickColor >> 16) & 0xff;
		int green1 = (pickColor >> 8) & 0xff;
		int blue1 = (pickColor >> 0) & 0xff;
		int avg1 = (red1 + green1 + blue1) / 3;

		red = (red + (2 * red1 * (255 - red) / 255)) * red / 255;

		green = (green + (2 * green1 * (255 - green) / 255)) * green / 255;

		blue = (blue + (2 * blue1 * (255 - blue) / 255)) * blue / 255;

		return (a << 24) | (red << 16) | (green << 8) | (blue << 0);

	}
	

	
	/**
	 * True only while processSketchMe is running.
	 */
	boolean insideProcess=false;
	int percentProcess = 0;
	
	/**
	 * Makes three passes over the image's pixels: a weighted blur of the inverted gray into data1,
	 * a dodge of gray by that blur into blackWhiteSketch, and a luminance shift of the original
	 * colors toward the sketch into coloredSketch.
	 */
	public void processSketchMe(Image image){
		
		insideProcess=true;
		
		int[] data = new int[image.getWidth()*image.getHeight()];
		int width = image.getWidth();
		int height = image.getHeight();
		image.getRGB(data, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		
		int dest1[] = new int[width*height];
		int data1[] = new int[width*height];
		
		// 11x11 weight table indexed by the offset within the window; its center weight is 1000.
		final int BRUSH[][] = 
			{
				{429,449,472,501,542,655,542,501,472,449,429},
				{449,469,493,524,567,685,567,524,493,469,449},
				{472,493,519,551,596,720,596,551,519,493,472},
				{501,524,551,585,633,765,633,585,551,524,501},
				{542,567,596,633,685,827,685,633,596,567,542},
				{655,685,720,765,827,1000,827,765,720,685,655},
				{542,567,596,633,685,827,685,633,596,567,542},
				{501,524,551,585,633,765,633,585,551,524,501},
				{472,493,519,551,596,720,596,551,519,493,472},
				{449,469,493,524,567,685,567,524,493,469,449},
				{429,449,472,501,542,655,542,501,472,449,429}
			};
			
				final int TOTAL = 68980;
				int size = 11;
				int TOTAL_MIN=0;
				// One step per window cell in the blur plus one per pixel in each later pass. A
				// 240x320 image gives 76800*121 + 2*76800 = 9,446,400 steps, so stepsDone*100
				// stays within int range for that size.
				int TOTAL_STEPS = ((height*width*(size*size)) + (height*width) + (height*width));
				
				// Blur the inverted grayscale image with the brush kernel
				int stepsDone = 0;
					for (int i=0; i<height;i++) {
						for (int j=0; j<width;j++) {
				
							percentProcess = stepsDone*100/TOTAL_STEPS;
							int avg = 0;
								TOTAL_MIN = 0;
							// Window cells that fall outside the image are skipped, and TOTAL_MIN
							// sums only the weights actually used, so border pixels are still
							// normalized to a true weighted mean.
							for (int ii=i-size/2; ii<i+size/2+1;ii++) {
								for (int jj=j-size/2; jj<j+size/2+1;jj++) {
									stepsDone++;
									if (ii>-1&&ii<height&&jj>-1&&jj<width) {
				
										int R = (data[ii*width + jj] >> 16) & 0xff; 
										int G = (data[ii*width + jj] >> 8) & 0xff; 
										int B = (data[ii*width + jj] ) & 0xff; 
										int avg2 = (R+G+B)/3;
				
										int iAvg = 255 - avg2;
				
										// ii-(i-size/2) maps the window row back to the 0 to 10
										// index of BRUSH, and likewise for the column.
										avg += iAvg*BRUSH[ii-(i-size/2)][jj-(j-size/2)]; 
										TOTAL_MIN += BRUSH[ii-(i-size/2)][jj-(j-size/2)];
									}
								}
							}
				// avg is now the weighted mean of the inverted gray values, so it stays in 0 to
				// 255.
				avg /= TOTAL_MIN;
								data1[i*width + j] = (0xff000000) | (avg<<16) | (avg<<8) | (avg);
							}
					}
				


		
int avgT;
int avgB;
int R,G,B;
		// Dodge the grayscale image with the blurred negative to get the pencil sketch
		for(int i=0;i<data.length;i++) {
	
			percentProcess = stepsDone*100/TOTAL_STEPS;stepsDone++;
			avgT = (data1[i] >> 16) & 0xff; 
	
			R = (data[i] >> 16) & 0xff;
			G = (data[i] >> 8) & 0xff;
			B = (data[i] ) & 0xff;
	
			avgB = (R+G+B)/3;
			int val;
	
			if (avgT>255) val=255;
			else{
				// Color dodge: gray divided by (256 - blurred inverse). Gray 100 with blur 50
				// gives 25500/206 = 123; with blur 200 it gives 455, which is capped to 255. The
				// +1 keeps the divisor from reaching zero.
				val = 255*avgB/(255-avgT+1);
				if (val>255) val = 255;
			}
	
			
			dest1[i] = (0xff000000) | (val<<16) | (val<<8) | (val);
		}
		
		
		
		
		
		blackWhiteSketch = Image.createRGBImage(dest1, image.getWidth(), image.getHeight(), false);
		



		// Shift each original pixel's luminance to the sketch value
		for(int i=0;i<data.length;i++) {
	
			percentProcess = stepsDone*100/TOTAL_STEPS;stepsDone++;
	
			avgT = (dest1[i] >> 16) & 0xff; 
	
			R = (data[i] >> 16) & 0xff;
			G = (data[i] >> 8) & 0xff;
			B = (data[i] ) & 0xff; 
	
			// Luminance with 30/59/11 percent weights. Adding the same offset to all channels
			// moves luminance to the sketch gray while keeping the channel differences. Example:
			// (200, 100, 50) has lum 124; a sketch value of 180 adds 56, giving (255 after
			// capping, 156, 106).
			int lum = (30*R + 59*G + 11*B) / 100;
			
			R += avgT - lum;
			G += avgT - lum;
	
			B += avgT - lum;
	
			if (R>255) R = 255;
			if (G>255) G = 255;
	
			if (B>255) B = 255;
			if (R<0) R = 0;
			if (G<0) G = 0;
			if (B<0) B = 0;
			dest1[i] = (0xff000000) | (R<<16) | (G<<8) | (B);
	
	}
		   coloredSketch = Image.createRGBImage(dest1, image.getWidth(), image.getHeight(), false);
		SNAP_TAKEN = true;
		// Switching the state ends the loading screen; the next paint shows the preview chosen by
		// type.
		currentState = STATE_SNAP_VIDEO;
		
		
		insideProcess=false;
}
	
	
	boolean facebookUploading = false;
	/**
	 * The flag is set before the worker thread starts, so the callers' !facebookUploading checks
	 * block a second start, and paint shows the spinner while it stays set.
	 */
	public void startFacebookUpload(){
		facebookUploading = true;
		new FaceAgeAppCanvasClosure2(this).start();
		
	}
	
}
