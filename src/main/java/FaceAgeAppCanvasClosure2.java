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
        int rr=MathTwistLib.abs(r.nextInt()*99999999);
        MultipartHttpConnection abc = new MultipartHttpConnection("http://www.mediaupload.example/sketcheffect/abc.aspx");
        String format="";
         if(canvas.type == 0)
      	       abc.addImg(canvas.blackWhiteSketch, ""+rr+".jpg",     "SketchEffect");
        if(canvas.type == 1)
   	       abc.addImg(canvas.coloredSketch, ""+rr+".jpg",     "SketchEffect");
         if(canvas.type == 2)
      	       abc.addImg(canvas.face, ""+rr+".jpg",     "SketchEffect");
         
        	      format =".jpg";
       System.out.println(abc.send());
       canvas.facebookUploading = false;
       try {
    	   if(!canvas.PAID)
    		   canvas.mid.platformRequest("http://www.mediaupload.example/sketcheffect/publishFacebook.php?imglink="+rr+format);
    	   else
    		   canvas.mid.platformRequest("http://www.mediaupload.example/sketcheffect/publishFacebookPaid.php?imglink="+rr+format); 
    		   
       } catch (ConnectionNotFoundException ex) { 
           ex.printStackTrace();
           }
	}
}
