/*
 * Runs as a background thread that picks one of the canvas's images by its type field, posts it as
 * a multipart upload, and then clears the canvas's uploading flag. It finally asks the MIDlet
 * platform to open a publish page, choosing the paid or unpaid page by the canvas's PAID flag.
 */
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;

final class FaceAgeAppCanvasClosure2 extends Thread {
	
	private final FaceAgeAppCanvas canvas;
	
	FaceAgeAppCanvasClosure2(FaceAgeAppCanvas canvas) {
		this.canvas = canvas;
	}
	public void run() {
        // Upload the selected image under a random file name, then open the publish page for it
        Random r = new Random(System.currentTimeMillis());
        // The product can wrap on int overflow, so its size is not bounded by the multiplier.
        int imageNumber=Math.abs(r.nextInt()*99999999);
        MultipartHttpConnection connection = new MultipartHttpConnection("http://www.mediaupload.example/sketcheffect/abc.aspx");
        String format="";
         // Only types 0, 1 and 2 attach an image; any other value still sends.
         if(canvas.type == 0)
      	       connection.addImg(canvas.blackWhiteSketch, ""+imageNumber+".jpg",     "SketchEffect");
        if(canvas.type == 1)
   	       connection.addImg(canvas.coloredSketch, ""+imageNumber+".jpg",     "SketchEffect");
         if(canvas.type == 2)
      	       connection.addImg(canvas.face, ""+imageNumber+".jpg",     "SketchEffect");
         
        	      // Always set, so the query names the same .jpg file that was uploaded.
        	      format =".jpg";
       System.out.println(connection.send());
       // Cleared once send returns, whatever the response.
       canvas.facebookUploading = false;
       try {
    	   if(!canvas.PAID)
    		   canvas.mid.platformRequest("http://www.mediaupload.example/sketcheffect/publishFacebook.php?imglink="+imageNumber+format);
    	   else
    		   canvas.mid.platformRequest("http://www.mediaupload.example/sketcheffect/publishFacebookPaid.php?imglink="+imageNumber+format); 
    		   
       } catch (ConnectionNotFoundException ex) { 
           ex.printStackTrace();
           }
	}
}
