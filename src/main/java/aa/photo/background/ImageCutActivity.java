/*
 * Lets the user erase parts of Constant.img_cut in a WScratchView, switch to a SandboxView built
 * from a snapshot of the erased result, and pass the final rendered bitmap to ThirdActivity
 * through Constant.bitErase. The eraser and zoom flags record which view currently sits in relImg.
 * Each mode switch captures the visible view with loadBitmapFromView and rebuilds the other view
 * from that bitmap. The seek bar stores its progress in the static seek_value and pushes it to the
 * scratch view. Banner and interstitial ads are requested first, and any exception during that
 * setup is caught without effect.
 */
package aa.photo.background;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint({ "SdCardPath", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public class ImageCutActivity extends Activity {
	private WScratchView scratchView;
	RelativeLayout relImg;
	int seek_rounder = 0;
	
	// Starts in eraser mode; the mode clicks keep eraser and zoom opposite to each other.
	boolean eraser = true;
	boolean zoom = false;
	SeekBar seekbar_bottom;
	// Static, so the last size outlives this activity; 30 matches the seek bar's initial progress.
	public static int seek_value = 30;
	public static int seek_distance = 100;
	boolean crop;
	SandboxView sandboxView;
	String name;
	private InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_cut_activity);
		
		try{
			
			 com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
		        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
		        adView.setAdUnitId(Constant.BANNER_AD_PUB_ID);
		        
		        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adview);
		        layout.addView(adView);
		        AdRequest adRequest = new AdRequest.Builder().build();
		        adView.loadAd(adRequest);
		        
		        
		  
		    // Create the interstitial.
		    interstitial = new InterstitialAd(this);
		    interstitial.setAdUnitId(Constant.INTRESTITIAL_AD_PUB_ID);
		    interstitial.loadAd(adRequest);
		
		    // The interstitial is shown as soon as it finishes loading, not on any user action.
		    interstitial.setAdListener(new AdListener() {
		        public void onAdLoaded() {
		            if (interstitial.isLoaded()) {
		            interstitial.show();
		            }
		        }
		        
		        @Override
		public void onAdFailedToLoad(int errorCode) {
		}
		    });
			
		}catch (Exception e) {
		}
		
		relImg = (RelativeLayout) findViewById(R.id.scratch_view);
		seekbar_bottom = (SeekBar) findViewById(R.id.seekEraserSize);
		seekbar_bottom.setProgress(30);
		scratchView = new WScratchView(ImageCutActivity.this);
		scratchView.setPadding(50, 50, 50, 80);
		 // Never shown as built: imgZoom replaces sandboxView with a snapshot of the scratch view
		 // before adding it.
		 sandboxView=new SandboxView(getApplicationContext(), Constant.img_cut);
		
		// Constant.img_cut must already hold a bitmap when this screen opens.
		scratchView.setScratchBitmap(Constant.img_cut);
		relImg.addView(scratchView);
		
		
		

		seekbar_bottom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				seek_value = progress;
				scratchView.setSeekValue(seek_value,
						ImageCutActivity.this);
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}




	// If the view has not been measured (height <= 0), it is measured, laid out at the origin and
	// drawn at its measured size; otherwise it is drawn at its current width and height into a new
	// ARGB_8888 bitmap of the same size.
	public static Bitmap loadBitmapFromView(View v) {
        Bitmap b;
        if(v.getMeasuredHeight() <= 0) {
            v.measure(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
                b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v.draw(c);
        }
        else
        {
            b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);
        }
        return b;
    }
	
	
	public void onClickHandler(View view) {
		switch (view.getId()) {

		case R.id.undo:
			// Undo and redo change the scratch view's state, so invalidate is needed to repaint
			// it.
			scratchView.onClickUndo();
			scratchView.invalidate();
			break;
			
		case R.id.redo:
			scratchView.onClickRedo();
			scratchView.invalidate();
			break;
			
		case R.id.reset_button:
			scratchView.resetView();
			break;
			
		case R.id.imgEraser:
			
			// Only when leaving zoom mode: the sandbox snapshot becomes the new scratch bitmap,
			// and unlike onCreate the new view gets no padding.
			if(zoom)
			{
				Bitmap bit = loadBitmapFromView(sandboxView);
				
				Constant.bitErase = bit;
		
				scratchView=new WScratchView(getApplicationContext());
				scratchView.setScratchBitmap(bit);
				relImg.removeAllViews();
				relImg.addView(scratchView);
			}
			eraser = true;
			zoom = false;
			
			break;

		case R.id.imgZoom:
			
			// Only when leaving eraser mode; the cursor is removed before the view is captured, so
			// the order of these calls matters.
			if (eraser) {
				
				scratchView.removeCursor();
				
				Bitmap bitGet = loadBitmapFromView(scratchView);
				
				Constant.bitErase = bitGet;
				sandboxView=new SandboxView(getApplicationContext(), bitGet);
				
				relImg.removeAllViews();
				relImg.addView(sandboxView);

				}
			// Clicking zoom while already zoomed rebuilds nothing and only resets the flags.
			zoom = true;
			eraser = false;
			break;
		case R.id.imgDone:
			
			
			Bitmap bitDone;
			
			
			
			
				// Captures whichever view is currently shown, so the result reflects the active
				// mode.
				if(eraser) {
					
				 bitDone = loadBitmapFromView(scratchView);
					
				}else {
					bitDone = loadBitmapFromView(sandboxView);
				}
				
				Constant.bitErase = bitDone;
				
				Intent intent = new Intent(ImageCutActivity.this, ThirdActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack after ThirdActivity starts.
				finish();
	
			break;
		
	}
	}
}
