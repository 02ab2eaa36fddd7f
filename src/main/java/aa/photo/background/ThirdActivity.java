/*
 * Layers a picked or preset background image under a bitmap shown through SandboxView2, lets the
 * user filter that bitmap and fade it with an opacity bar, and saves or shares the composite as a
 * JPEG. onCreate wires the ads, the scratch file for gallery picks and the views. Side-button
 * clicks toggle three panels, of which at most one is open, and route save and share through
 * loadBitmapFromView and saveImage. Effect buttons set src and start a doBack task: its background
 * step fills the shared bmp field, and its UI step rebuilds the SandboxView2 from that field.
 * Gallery picks come back in onActivityResult, are copied to mFileTemp and decoded into the
 * background view.
 */
package aa.photo.background;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The annotation only silences lint for calls newer than the minimum API, such as View.setAlpha
 * from API 11; it adds no check at run time.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ThirdActivity extends Activity {

	/**
	 * Scratch file that each gallery pick is copied into; FileOutputStream truncates, so a new
	 * pick replaces the previous copy.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Sent with the picker intent and matched in onActivityResult to recognise its result.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	/**
	 * Set in onCreate to the external storage root when it is mounted, otherwise to the app's
	 * private files directory.
	 */
	private File mFileTemp;
	/**
	 * Input of the next filter task, reset in buttonClicked before each run and then read on the
	 * background thread.
	 */
	Bitmap src = null;
	SandboxView2 sand_v;
	/**
	 * Output of the latest doBack run, written off the UI thread and read in onPostExecute; a code
	 * with no case leaves its old value.
	 */
	Bitmap bmp = null;
	HorizontalScrollView h_scroll_background, h_scroll_effect, h_scroll_overlay;
	/**
	 * relImage hosts the SandboxView2 and takes the opacity, while relSave is the container
	 * rendered by loadBitmapFromView on save and share.
	 */
	RelativeLayout relImage, relSave, rel_seek;
	ImageView img_main_background;
	/**
	 * One filter instance is reused by every task.
	 */
	ImageFilters imgFilter = new ImageFilters();
	/**
	 * Non-cancelable, shown in onPreExecute and dismissed in onPostExecute of each task.
	 */
	ProgressDialog pDialog;
	SeekBar seek_bar_opacity;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third);

		// Any exception from ad setup is swallowed, so the layout, storage and view setup below
		// still run.
		try {
			// Create the banner AdView, attach it to its container and load a request.
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(Constant.BANNER_AD_PUB_ID);

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.adview);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			// Create the interstitial.
			interstitial = new InterstitialAd(this);

			interstitial.setAdUnitId(Constant.INTRESTITIAL_AD_PUB_ID);

			interstitial.loadAd(adRequest);

			// The listener shows the interstitial as soon as loading finishes, so it can appear
			// right after this screen opens.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {

				}
			});
		} catch (Exception e) {
		}
		
		// Picks where the gallery copy goes, based on whether external storage is mounted.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} 
		else 
		{
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		h_scroll_background = (HorizontalScrollView)findViewById(R.id.h_scroll_background);
		h_scroll_effect = (HorizontalScrollView)findViewById(R.id.horizontalScrollView_effect);
		rel_seek = (RelativeLayout)findViewById(R.id.relSeekBar);
		relImage = (RelativeLayout) findViewById(R.id.image1);
		relSave = (RelativeLayout) findViewById(R.id.relSave);
		img_main_background = (ImageView) findViewById(R.id.img_main_background);
		// An OutOfMemoryError while loading the default background is caught, so the screen still
		// opens with an empty background.
		try {
			img_main_background.setImageResource(Constant.frame_background[0]);
		} catch (OutOfMemoryError e) {
		}
		// The starting foreground is Constant.bitErase, the same bitmap that every effect later
		// filters.
		sand_v = new SandboxView2(this, Constant.bitErase);
		relImage.addView(sand_v);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
		
		seek_bar_opacity = (SeekBar) findViewById(R.id.seekBar1);
		// Starting at max keeps the first alpha at 1, matching the default opacity of relImage.
		seek_bar_opacity.setProgress(seek_bar_opacity.getMax());
		seek_bar_opacity.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps the bar position to an alpha from 0 to 1. With a max of 100, progress 40
				// gives 0.4. It applies to relImage as a whole, so it survives when onPostExecute
				// swaps the SandboxView2 inside it.
				float alpha = ((float) progress / seekBar.getMax());
				
				relImage.setAlpha(alpha);
			}
		});
	}

	/**
	 * Opening any panel hides the other two, and tapping the same button again closes it, so at
	 * most one panel shows at a time.
	 */
	public void onClickSideButton(View v) {
		switch (v.getId()) {
		case R.id.side_gallery:
			openGallery();
			break;
		case R.id.side_bg:
			if(h_scroll_background.getVisibility()==HorizontalScrollView.GONE)
			{
				h_scroll_background.setVisibility(HorizontalScrollView.VISIBLE);
				h_scroll_effect.setVisibility(HorizontalScrollView.GONE);
				rel_seek.setVisibility(HorizontalScrollView.GONE);
			} else {
				h_scroll_background.setVisibility(HorizontalScrollView.GONE);
			}
			break;
		case R.id.side_effect:
			if(h_scroll_effect.getVisibility()==HorizontalScrollView.GONE)
			{
				h_scroll_effect.setVisibility(HorizontalScrollView.VISIBLE);
				h_scroll_background.setVisibility(HorizontalScrollView.GONE);
				rel_seek.setVisibility(HorizontalScrollView.GONE);
			} else {
				h_scroll_effect.setVisibility(HorizontalScrollView.GONE);
			}
			break;
		case R.id.side_opacity:
			if(rel_seek.getVisibility()==RelativeLayout.GONE)
			{
				h_scroll_effect.setVisibility(HorizontalScrollView.GONE);
				h_scroll_background.setVisibility(HorizontalScrollView.GONE);
				rel_seek.setVisibility(RelativeLayout.VISIBLE);
			} else {
				rel_seek.setVisibility(RelativeLayout.GONE);
			}
			break;
		case R.id.side_save:
			// Captures whatever relSave currently shows, including the background, the foreground
			// and its opacity.
			Bitmap bmSave = loadBitmapFromView();
			saveImage(bmSave);
			break;
		case R.id.side_share:
			// Sharing saves first, and a null name from a failed save ends the case before any
			// intent is built.
			Bitmap bmShare = loadBitmapFromView();
			String name = saveImage(bmShare);
			if (name == null)
				break;
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file:///sdcard/" + Constant.app_name + "/"+name+".jpg"));
			startActivity(Intent.createChooser(share, "Share Image"));
			break;
		default:
			break;
		}
	}

	/**
	 * The picked image is delivered to onActivityResult under REQUEST_CODE_GALLERY.
	 */
	private void openGallery() {

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// A cancelled or failed pick returns here before data is touched, so data can be null
		// only on this path.
		if (resultCode != RESULT_OK)
			return;

		// Only the gallery code is handled here; any other request code goes straight to super.
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			try {
				// Both streams close at the end of this block, so the copy is fully written before
				// decodeFile reads it.
				try (InputStream inputStream = getContentResolver().openInputStream(
						data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(
								mFileTemp)) {
					copyStream(inputStream, fileOutputStream);
				}

				// decodeFile returns null for data it cannot decode, which leaves the background
				// view empty instead of throwing.
				if (mFileTemp.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(mFileTemp
							.getPath());
					img_main_background.setImageBitmap(myBitmap);
				}

			} catch (Exception e) {
				// Any failure while opening or copying keeps the previous background and only
				// shows a toast.
				Toast.makeText(getApplicationContext(), "Image could not be opened",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; a 2500-byte input takes writes of 1024, 1024
	 * and 452. It closes neither stream, so the caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1)
			output.write(buffer, 0, bytesRead);
	}

	private String saveImage(Bitmap bmSave) {
		// The name is the local time as yyyyMMdd_HHmmss plus "_Image", so two saves in the same
		// second get the same name and the second write truncates the first file.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String name = timeStamp + "_Image";

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		// The whole JPEG is encoded into memory at quality 100 before any file is touched.
		bmSave.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		File folder = new File("/sdcard/" + Constant.app_name + "/");
		// Creates the folder and any missing parents; an existing folder is left as it is.
		folder.mkdirs();
		File file = new File(folder, name + ".jpg");
		try {
			file.createNewFile();
			// write the bytes in file
			try (FileOutputStream fo = new FileOutputStream(file)) {
				fo.write(bytes.toByteArray());
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Image could not be saved",
					Toast.LENGTH_SHORT).show();
			// A null return tells the share path in onClickSideButton to stop.
			return null;
		}
		Toast.makeText(getApplicationContext(), "Image Saved Successfully",
				Toast.LENGTH_SHORT).show();
		return name;
	}

	/**
	 * A view that has never been measured is measured with WRAP_CONTENT and laid out at the
	 * origin, while a measured view is drawn at its current size. In both branches an
	 * OutOfMemoryError retries at a quarter of each side, and the canvas is scaled down to match.
	 * RGB_565 stores no alpha, so transparent areas come out black.
	 */
	private Bitmap loadBitmapFromView() {
		Bitmap b;
		View v = relSave;
		if (v.getMeasuredHeight() <= 0) {
			v.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			try {

				b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.RGB_565);

			} catch (OutOfMemoryError error) {

				b = Bitmap.createBitmap(v.getMeasuredWidth() / 4, v.getMeasuredHeight() / 4,
						Bitmap.Config.RGB_565);
			}

			Canvas c = new Canvas(b);
			// The scale is 1 normally; after the fallback a 1080x1920 view gets a 270x480 bitmap
			// and a scale of 0.25 on both axes.
			c.scale((float) b.getWidth() / v.getMeasuredWidth(), (float) b.getHeight() / v.getMeasuredHeight());
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(c);
		} else {
			try {
				b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
						Bitmap.Config.RGB_565);
			} catch (OutOfMemoryError error) {
				b = Bitmap.createBitmap(v.getWidth() / 4, v.getHeight() / 4,
						Bitmap.Config.RGB_565);
			}
			Canvas c = new Canvas(b);
			c.scale((float) b.getWidth() / v.getWidth(), (float) b.getHeight() / v.getHeight());
			// Laying out again at its own bounds leaves the position unchanged.
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			v.draw(c);

		}
		return b;
	}
	/**
	 * Buttons b1 to b17 select indices 0 to 16 of Constant.frame_background; the panel closes
	 * after any tap, even one that matches no button.
	 */
	public void onClickBackground(View v){
		switch (v.getId()) {
		case R.id.b1:
			img_main_background.setImageResource(Constant.frame_background[0]);
			break;
		case R.id.b2:
			img_main_background.setImageResource(Constant.frame_background[1]);
			break;
		case R.id.b3:
			img_main_background.setImageResource(Constant.frame_background[2]);
			break;
		case R.id.b4:
			img_main_background.setImageResource(Constant.frame_background[3]);
			break;
		case R.id.b5:
			img_main_background.setImageResource(Constant.frame_background[4]);
			break;
		case R.id.b6:
			img_main_background.setImageResource(Constant.frame_background[5]);
			break;
		case R.id.b7:
			img_main_background.setImageResource(Constant.frame_background[6]);
			break;
		case R.id.b8:
			img_main_background.setImageResource(Constant.frame_background[7]);
			break;
		case R.id.b9:
			img_main_background.setImageResource(Constant.frame_background[8]);
			break;
		case R.id.b10:
			img_main_background.setImageResource(Constant.frame_background[9]);
			break;
		case R.id.b11:
			img_main_background.setImageResource(Constant.frame_background[10]);
			break;
		case R.id.b12:
			img_main_background.setImageResource(Constant.frame_background[11]);
			break;
		case R.id.b13:
			img_main_background.setImageResource(Constant.frame_background[12]);
			break;
		case R.id.b14:
			img_main_background.setImageResource(Constant.frame_background[13]);
			break;
		case R.id.b15:
			img_main_background.setImageResource(Constant.frame_background[14]);
			break;
		case R.id.b16:
			img_main_background.setImageResource(Constant.frame_background[15]);
			break;
		case R.id.b17:
			img_main_background.setImageResource(Constant.frame_background[16]);
			break;
		default:
			break;
		}
		h_scroll_background.setVisibility(HorizontalScrollView.GONE);
	}
	public void buttonClicked(View v) {
		// Each effect starts from the same source bitmap, so effects do not stack; a new one
		// replaces the previous result.
		src = Constant.bitErase;

		// The codes passed to doBack must match the cases in doInBackground; 8, 9, 16, 20 and 25
		// have no button here.
		if (v.getId() == R.id.effect_black) {
			new doBack(1).execute();

		} else if (v.getId() == R.id.effect_boost_1) {
			new doBack(2).execute();

		} else if (v.getId() == R.id.effect_boost_2) {
			new doBack(3).execute();

		} else if (v.getId() == R.id.effect_boost_3) {
			new doBack(4).execute();

		} else if (v.getId() == R.id.effect_brightness) {
			new doBack(5).execute();

		}else if (v.getId() == R.id.effect_color_red) {
			new doBack(6).execute();

		}else if (v.getId() == R.id.effect_color_green) {
			new doBack(7).execute();

		}else if (v.getId() == R.id.effect_color_depth_32) {
			new doBack(10).execute();

		}else if (v.getId() == R.id.effect_contrast) {
			new doBack(11).execute();

		}else if (v.getId() == R.id.effect_emboss) {
			new doBack(12).execute();

		}else if (v.getId() == R.id.effect_engrave) {
			new doBack(13).execute();

		}else if (v.getId() == R.id.effect_flea) {
			new doBack(14).execute();

		}else if (v.getId() == R.id.effect_gaussian_blue) {
			new doBack(15).execute();

		}else if (v.getId() == R.id.effect_grayscale) {
			new doBack(17).execute();

		}else if (v.getId() == R.id.effect_hue) {
			new doBack(18).execute();

		}else if (v.getId() == R.id.effect_invert) {
			new doBack(19).execute();

		}else if (v.getId() == R.id.effect_saturation) {
			new doBack(21).execute();

		}else if (v.getId() == R.id.effect_sepia) {
			new doBack(22).execute();

		}else if (v.getId() == R.id.effect_sepia_green) {
			new doBack(23).execute();

		}else if (v.getId() == R.id.effect_sepia_blue) {
			new doBack(24).execute();

		}else if (v.getId() == R.id.effect_sheding_cyan) {
			new doBack(26).execute();

		}else if (v.getId() == R.id.effect_sheding_yellow) {
			new doBack(27).execute();

		}else if (v.getId() == R.id.effect_sheding_green) {
			new doBack(28).execute();

		}else if (v.getId() == R.id.effect_tint) {
			new doBack(29).execute();

		}

	}

	/**
	 * Runs one filter chosen by chk_eff. onPreExecute and onPostExecute run on the UI thread
	 * around doInBackground, and the result passes between them through the activity's bmp field.
	 */
	private class doBack extends AsyncTask<Void, Void, Void> {
		int chk_eff;

		public doBack(int i) {
			chk_eff = i;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Each case hands src to a fixed filter with fixed arguments; the default case leaves
			// bmp unchanged.
			switch (chk_eff) {
			case 1:
				bmp = imgFilter.applyBlackFilter(src);
				break;
			case 2:
				bmp = imgFilter.applyBoostEffect(src, 1, 1);
				break;
			case 3:
				bmp = imgFilter.applyBoostEffect(src, 2, 1);
				break;
			case 4:
				bmp = imgFilter.applyBoostEffect(src, 3, 3);
				break;
			case 5:
				bmp = imgFilter.applyBrightnessEffect(src, 80);
				break;
			case 6:
				bmp = imgFilter.applyColorFilterEffect(src, 255, 0, 0);
				break;
			case 7:
				bmp = imgFilter.applyColorFilterEffect(src, 0, 255, 0);
				break;
			case 10:
				bmp = imgFilter.applyDecreaseColorDepthEffect(src, 32);
				break;
			case 11:
				bmp = imgFilter.applyContrastEffect(src, 70);
				break;
			case 12:
				bmp = imgFilter.applyEmbossEffect(src);
				break;
			case 13:
				bmp = imgFilter.applyEngraveEffect(src);
				break;
			case 14:
				bmp = imgFilter.applyFleaEffect(src);
				break;
			case 15:
				bmp = imgFilter.applyGaussianBlurEffect(src);
				break;
			case 17:
				bmp = imgFilter.applyGreyscaleEffect(src);
				break;
			case 18:
				bmp = imgFilter.applyHueFilter(src, 2);
				break;
			case 19:
				bmp = imgFilter.applyInvertEffect(src);
				break;
			case 21:
				bmp = imgFilter.applySaturationFilter(src, 1);
				break;
			case 22:
				// Cases 22 to 24 call the same toning filter and differ only in the last three
				// factors.
				bmp = imgFilter.applySepiaToningEffect(src, 10, 1.5, 0.6, 0.12);
				break;
			case 23:
				bmp = imgFilter.applySepiaToningEffect(src, 10, 0.88, 2.45, 1.43);
				break;
			case 24:
				bmp = imgFilter.applySepiaToningEffect(src, 10, 1.2, 0.87, 2.1);
				break;
			case 26:
				bmp = imgFilter.applyShadingFilter(src, Color.CYAN);
				break;
			case 27:
				bmp = imgFilter.applyShadingFilter(src, Color.YELLOW);
				break;
			case 28:
				bmp = imgFilter.applyShadingFilter(src, Color.GREEN);
				break;
			case 29:
				bmp = imgFilter.applyTintEffect(src, 100);
				break;
			default:
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Replaces the whole content of relImage with a fresh view over the filtered bitmap.
			// The earlier SandboxView2 and any state it held are dropped.
			relImage.removeAllViews();
			sand_v = new SandboxView2(ThirdActivity.this, bmp);
			relImage.addView(sand_v);
			// The dialog is dismissed only while it shows, so dismiss is not called on a dialog
			// that is already closed.
			if (pDialog.isShowing())
				pDialog.dismiss();
			// The effect panel closes once the new result is on screen.
			h_scroll_effect.setVisibility(HorizontalScrollView.GONE);
		}
	}

	/**
	 * The height comes before the width in the parameters. For a 200x100 bitmap with newHeight 50
	 * and newWidth 100, both scales are 0.5 and the result is 100x50. Passing false as the filter
	 * flag scales without smoothing.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}
}
