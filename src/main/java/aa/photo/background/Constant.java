package aa.photo.background;

import android.graphics.Bitmap;

/**
 * Values shared by the screens: img_cut is the picked photo that ImageCutActivity edits,
 * bitErase the edited picture that ThirdActivity composes.
 */
public class Constant {
	public static Bitmap img_cut;
	public static Bitmap bitErase;

	// Placeholders: the publisher's own ad unit ids are not part of this project.
	public static String BANNER_AD_PUB_ID = "banner-ad-unit-id";
	public static String INTRESTITIAL_AD_PUB_ID = "interstitial-ad-unit-id";

	// Names the save folder, /sdcard/<app_name>/.
	public static String app_name = "PhotoBackground";

	public static int[] frame_background = { R.drawable.bi1, R.drawable.bi2, R.drawable.bi3,
			R.drawable.bi4, R.drawable.bi5, R.drawable.bi6, R.drawable.bi7, R.drawable.bi8,
			R.drawable.bi9, R.drawable.bi10, R.drawable.bi11, R.drawable.bi12, R.drawable.bi13,
			R.drawable.bi14, R.drawable.bi15, R.drawable.bi16, R.drawable.bi17 };
}
