/*
 * Robolectric tests for the screen that places the erased cutout over a background. setUp drives
 * the eraser screen through ImageCutActivityTest, rubs out a band, presses Done and builds
 * ThirdActivity from the intent that Done started. It then derives the scale from cutout pixels to
 * relSave pixels. Helpers render relSave to a bitmap, so the checks read what the screen draws,
 * not view state. After each test, deleteSaved clears the save folder.
 */
package aa.photo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThirdActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ThirdActivity activity;
	private ViewGroup relSave, relImage;
	/**
	 * Factor that fits the cutout inside relSave, the smaller of the two ratios; a 300 by 240
	 * relSave and a 60 by 40 cutout give min(5, 6) = 5.
	 */
	private float scale;

	@Before
	public void setUp() throws Exception {
		// The eraser screen erases a band across the middle of the picture, then Done.
		ImageCutActivity cut = ImageCutActivityTest.open(folder);
		View scratch = ((ViewGroup) cut.findViewById(R.id.scratch_view)).getChildAt(0);
		// The stroke's y is the view's centre plus ImageCutActivity.seek_distance; it then runs
		// 120 pixels across, from cx - 60 to cx + 60.
		int cx = scratch.getWidth() / 2, cy = scratch.getHeight() / 2 + ImageCutActivity.seek_distance;
		ImageCutActivityTest.touch(scratch, cx - 60, cy, cx + 60, cy);
		cut.findViewById(R.id.imgDone).performClick();
		// Built with exactly the intent the eraser screen sent, so whatever Done passed along
		// reaches ThirdActivity.
		activity = Robolectric.buildActivity(ThirdActivity.class, shadowOf(cut).getNextStartedActivity()).setup().get();
		// Runs the tasks that start-up posted to the main looper before any view sizes are read.
		idle();
		relSave = (ViewGroup) activity.findViewById(R.id.relSave);
		relImage = (ViewGroup) activity.findViewById(R.id.image1);
		scale = Math.min((float) relSave.getWidth() / Constant.bitErase.getWidth(),
				(float) relSave.getHeight() / Constant.bitErase.getHeight());
	}

	/**
	 * Posted runnables wait until the looper is idled, so each click is followed by this before
	 * anything is asserted.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** What relSave shows at that offset from the middle of the cutout, in the cutout's pixels. */
	private int shown(int dx, int dy) {
		// Rendering relSave flattens background and cutout together. With scale 5, shown(-20, -30)
		// samples 100 pixels left of and 150 above relSave's centre.
		return ImageCutActivity.loadBitmapFromView(relSave).getPixel(Math.round(relSave.getWidth() / 2 + dx * scale),
				Math.round(relSave.getHeight() / 2 + dy * scale));
	}

	private int background() {
		// Pixel (1, 1) sits next to relSave's corner, away from the cutout.
		return ImageCutActivity.loadBitmapFromView(relSave).getPixel(1, 1);
	}

	private int colourOf(int drawable) {
		// The drawable's top-left pixel is compared with background() as the expected corner
		// colour.
		return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
	}

	private boolean visible(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void opensWithTheCutoutOverTheFirstBackground() {
		assertEquals(colourOf(R.drawable.bi1), background());
		// The erased centre lets the background show through the cutout.
		assertEquals(background(), shown(0, 0));
		// Above the band the cutout keeps picture()'s colours: red on the left, blue on the right.
		assertEquals(Color.RED, shown(-20, -30));
		assertEquals(Color.BLUE, shown(20, -30));
		assertTrue(((ViewGroup) activity.findViewById(R.id.adview)).getChildAt(0) instanceof AdView);
		// All three side panels start hidden, and the opacity bar starts at 100.
		assertFalse(visible(R.id.h_scroll_background) || visible(R.id.horizontalScrollView_effect) || visible(R.id.relSeekBar));
		assertEquals(100, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
	}

	@Test
	public void touchMovesZoomsAndTurnsTheCutout() {
		View cutout = relImage.getChildAt(0);
		float x = relSave.getWidth() / 2, y = relSave.getHeight() / 2;
		// One finger drags down 40 cutout pixels, so the erased band moves to dy 40 and the point
		// at dy 0 now shows cutout colour.
		ImageCutActivityTest.touch(cutout, x, y, x, y + 40 * scale);
		assertEquals(Color.BLUE, shown(5, 0));
		assertEquals(background(), shown(5, 40));
		assertEquals(Color.RED, shown(-20, -10));
		// Two fingers turned a quarter about the middle of the band and spread to twice as far:
		// the band now stands upright and twice as wide.
		y += 40 * scale;
		// One finger goes from 20 left of the band's middle to 40 above it, the other from 20
		// right to 40 below, so the span grows from 40 to 80 and turns a quarter.
		ImageCutActivityTest.touch(cutout, x - 20, y, x, y - 40, x + 20, y, x, y + 40);
		assertEquals(background(), shown(-20, -10));
		assertEquals(Color.RED, shown(60, -60));
	}

	@Test
	public void eachButtonShowsItsBackground() {
		int[] buttons = { R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9,
				R.id.b10, R.id.b11, R.id.b12, R.id.b13, R.id.b14, R.id.b15, R.id.b16, R.id.b17 };
		click(R.id.side_bg);
		// performClick fires even on hidden buttons, so after opening the panel once, each pick
		// works although a pick hides the panel.
		for (int i = buttons.length - 1; i >= 0; i--) {
			click(buttons[i]);
			// Button i is expected to show Constant.frame_background[i].
			assertEquals(colourOf(Constant.frame_background[i]), background());
			assertFalse(visible(R.id.h_scroll_background));
		}
	}

	@Test
	public void galleryPickBecomesTheBackground() throws Exception {
		// Red on its left half: the corner shows pure red, unlike bi1.
		Uri picture = MainActivityTest.picture(folder, 8, 8);
		click(R.id.side_gallery);
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		int before = background();
		// A cancelled result with null data must leave the background unchanged.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertEquals(before, background());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		// Lets any work posted while handling the result finish before the corner is sampled.
		idle();
		assertEquals(Color.RED, background());
	}

	/**
	 * Passing 0, which no view id equals, asserts that all three panels are hidden.
	 */
	private void assertPanel(int shown) {
		for (int panel : new int[] { R.id.h_scroll_background, R.id.horizontalScrollView_effect, R.id.relSeekBar })
			assertEquals(panel == shown, visible(panel));
	}

	@Test
	public void sideButtonsShowOnePanelAtATime() {
		click(R.id.side_bg);
		assertPanel(R.id.h_scroll_background);
		click(R.id.side_effect);
		assertPanel(R.id.horizontalScrollView_effect);
		click(R.id.side_opacity);
		assertPanel(R.id.relSeekBar);
		click(R.id.side_bg);
		assertPanel(R.id.h_scroll_background);
		// Clicking the open panel's button again hides that panel.
		click(R.id.side_bg);
		assertPanel(0);
		click(R.id.side_effect);
		click(R.id.side_effect);
		assertPanel(0);
		click(R.id.side_opacity);
		click(R.id.side_opacity);
		assertPanel(0);
	}

	@Test
	public void opacityBarSetsTheCutoutAlpha() {
		click(R.id.side_opacity);
		((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(40);
		// relImage's alpha is the bar's progress over 100, so 40 gives 0.4.
		assertEquals(0.4f, relImage.getAlpha(), 0.001);
	}

	@Test
	public void eachEffectReplacesTheCutout() {
		// AsyncTask work then runs inline on the calling thread, so each effect finishes within
		// its click.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		int[] effects = { R.id.effect_black, R.id.effect_boost_1, R.id.effect_boost_2, R.id.effect_boost_3,
				R.id.effect_brightness, R.id.effect_color_red, R.id.effect_color_green, R.id.effect_color_depth_32,
				R.id.effect_contrast, R.id.effect_emboss, R.id.effect_engrave, R.id.effect_flea,
				R.id.effect_gaussian_blue, R.id.effect_grayscale, R.id.effect_hue, R.id.effect_invert,
				R.id.effect_saturation, R.id.effect_sepia, R.id.effect_sepia_green, R.id.effect_sepia_blue,
				R.id.effect_sheding_cyan, R.id.effect_sheding_yellow, R.id.effect_sheding_green, R.id.effect_tint };
		for (int effect : effects) {
			View before = relImage.getChildAt(0);
			click(R.id.side_effect);
			click(effect);
			assertEquals(1, relImage.getChildCount());
			// The effect puts a new view in place of the old one, and it is the only child.
			assertNotSame(before, relImage.getChildAt(0));
			assertFalse(activity.pDialog.isShowing());
			assertPanel(0);
		}
		// Each effect starts from the erased picture: inverting twice still shows it inverted.
		click(R.id.effect_invert);
		assertEquals(Color.CYAN, shown(-20, -30));
		assertEquals(background(), shown(0, 0));
	}

	// Where save and share write.
	private final File saves = new File("/sdcard/" + Constant.app_name);

	/**
	 * Expects exactly one file, named as eight digits, an underscore, six digits, then _Image.jpg.
	 */
	private File saved() {
		File[] files = saves.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("\\d{8}_\\d{6}_Image\\.jpg"));
		return files[0];
	}

	@After
	public void deleteSaved() {
		File[] files = saves.listFiles();
		// listFiles returns null when the folder is missing, hence the guard; the folder and its
		// parent are then deleted, which succeeds only once each is empty.
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		saves.delete();
		saves.getParentFile().delete();
	}

	@Test
	public void saveWritesWhatRelSaveShows() {
		click(R.id.side_save);
		Bitmap jpeg = BitmapFactory.decodeFile(saved().getPath());
		assertEquals(relSave.getWidth(), jpeg.getWidth());
		int red = jpeg.getPixel(Math.round(relSave.getWidth() / 2 - 20 * scale), Math.round(relSave.getHeight() / 2 - 30 * scale));
		// JPEG is lossy, so the red is checked within margins rather than exactly.
		assertTrue(Color.red(red) > 200 && Color.blue(red) < 50);
		assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheSavedFile() {
		click(R.id.side_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The shared stream is the very file that saving left in the folder.
		assertEquals(Uri.fromFile(saved()), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aFailedSaveIsNotReportedOrShared() throws Exception {
		// A file where the save folder should be makes the write fail.
		saves.getParentFile().mkdir();
		// A plain empty file now stands at the folder's path, so no folder can be made there.
		saves.createNewFile();
		click(R.id.side_save);
		assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
		click(R.id.side_share);
		// A failed save leaves share with no file, so no chooser starts.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void resizedBitmapHasTheGivenSize() {
		// The arguments after the bitmap are height and then width: 50 becomes the height and 60
		// the width.
		Bitmap resized = activity.getResizedBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 50, 60);
		assertEquals(60, resized.getWidth());
		assertEquals(50, resized.getHeight());
	}
}
