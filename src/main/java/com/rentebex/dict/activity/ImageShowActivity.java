/*
 * Displays one image full screen from the "IMGPATH" extra and closes itself if no bitmap loads. A
 * "-1.jpg" or "-2.jpg" suffix is first rewritten to ".jpg". The ImageView is then sized to the
 * display, and an ImageLoadTask fills it, shrinking any bitmap larger than the screen.
 */
package com.rentebex.dict.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentebex.utils.ImageLoadTask;

import app.res.IdRes;
import app.res.LayoutRes;

public class ImageShowActivity extends Activity {
	    private ImageView imageView=null;
	    String imagePath;
		@Override
	    public void onCreate(Bundle savedInstanceState){
	        super.onCreate(savedInstanceState);
	                    
	        this.imagePath=this.getIntent().getExtras().getString("IMGPATH");
	        // Only the first marker found is handled. For example, "pic/a-1.jpg" becomes
	        // "pic/a.jpg", and a path with neither marker is used unchanged.
	        if(this.imagePath.indexOf("-1.jpg")!=-1)
	        	this.imagePath=this.imagePath.replace("-1.jpg", ".jpg");
	        else if(this.imagePath.indexOf("-2.jpg")!=-1)
	        	this.imagePath=this.imagePath.replace("-2.jpg", ".jpg");
	        
	        // requestWindowFeature must run before setContentView, which is why the content is set
	        // further down.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        Display display = this.getWindowManager().getDefaultDisplay();
	        int screenWidth = display.getWidth();
	        int screenHeight = display.getHeight();
	        
	        this.setContentView(LayoutRes.activity_imageshow);
	        this.imageView = (ImageView)this.findViewById(IdRes.imageView1);
	        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
	        layoutParams.width = screenWidth;
	        layoutParams.height = screenHeight;
	        this.imageView.setVisibility(View.VISIBLE);

	        new ImageLoadTask(this,this.imagePath,0,0,0){
	        	@Override
	        	public void onLoaded(){
	        		if(bitmap==null){
	        			ImageShowActivity.this.finish();
	        			return;
	        		}
	        		
	        		int bitmapWidth=bitmap.getWidth();
	        		int bitmapHeight=bitmap.getHeight();
	        		// Zooming happens when either side exceeds the screen. Tall images (width <
	        		// height) get (0, screenHeight), and all others get (screenWidth, 0). On a
	        		// 1080x1920 screen, a 2000x1000 bitmap becomes zoomImage(bitmap, 1080, 0),
	        		// while an 800x1600 bitmap is left as it is.
	        		if(bitmapWidth>screenWidth||bitmapHeight>screenHeight){
	        			bitmap=zoomImage(bitmap,bitmapWidth<bitmapHeight? 0:screenWidth,bitmapWidth < bitmapHeight? screenHeight:0);
	        		}
	        		ImageShowActivity.this.imageView.setImageBitmap(bitmap);
	        	}
	        }.execute();
	    } 
	}
