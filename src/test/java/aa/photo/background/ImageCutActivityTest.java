/*
 * Drives ImageCutActivity under Robolectric as a user would: each test opens it on the red and
 * blue picture, sends synthetic drags and clicks to the view in the scratch area, and checks alpha
 * and colour read from a rendering of that view. Positions are measured from the area's middle, cx
 * and cy. The tests cover erasing, eraser size, undo and redo, the scratched ratio, the zoom mode
 * and handing the result to ThirdActivity.
 */
package aa.photo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageCutActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ImageCutActivity activity;
	private ViewGroup area;
	private int cx, cy;

	/** The eraser screen as the start opens it on a 200x100 picture, red left and blue right. */
	static ImageCutActivity open(TemporaryFolder folder) throws Exception {
		// Set before the activity is built, since the eraser view takes its first size from
		// seek_value when it is created; opensOnThePickedPhoto also expects the size bar at 30.
		ImageCutActivity.seek_value = 30;
		Intent next = MainActivityTest.pick(MainActivityTest.picture(folder, 200, 100), Activity.RESULT_OK);
		ImageCutActivity activity = Robolectric.buildActivity(ImageCutActivity.class, next).setup().get();
		// Runs work still queued on the main looper so the views are laid out before tests read
		// their sizes.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Before
	public void setUp() throws Exception {
		activity = open(folder);
		area = (ViewGroup) activity.findViewById(R.id.scratch_view);
		cx = area.getWidth() / 2;
		cy = area.getHeight() / 2;
	}

	private View shown() {
		return area.getChildAt(0);
	}

	private WScratchView scratch() {
		return (WScratchView) shown();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads a rendering of the whole view; the cursor circle goes away on the drag's final UP, so
	 * it never colours these pixels.
	 */
	private int alphaAt(int x, int y) {
		return Color.alpha(ImageCutActivity.loadBitmapFromView(shown()).getPixel(x, y));
	}

	/** Sends one finger's drag, or one for each further pair of points, to the view. */
	static void touch(View view, float... fromTo) {
		// Each finger takes four values: from x, from y, to x, to y.
		int fingers = fromTo.length / 4;
		long time = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		ArrayList<Integer> actions = new ArrayList<Integer>();
		actions.add(MotionEvent.ACTION_DOWN);
		if (fingers > 1)
			actions.add(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
		for (int step = 0; step < 10; step++)
			actions.add(MotionEvent.ACTION_MOVE);
		if (fingers > 1)
			actions.add(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
		actions.add(MotionEvent.ACTION_UP);
		int step = 0;
		for (int action : actions) {
			// Moves take steps 1 to 10, so DOWN and POINTER_DOWN sit at the start points and
			// POINTER_UP and UP at the end; in eraseAcross, move k puts the finger at cx - 60 +
			// 12k.
			if (action == MotionEvent.ACTION_MOVE)
				step++;
			// DOWN and UP carry the first finger only; pointer actions and moves carry all of
			// them.
			int count = (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) ? 1 : fingers;
			for (int f = 0; f < count; f++) {
				properties[f] = new MotionEvent.PointerProperties();
				properties[f].id = f;
				coords[f] = new MotionEvent.PointerCoords();
				coords[f].x = fromTo[4 * f] + (fromTo[4 * f + 2] - fromTo[4 * f]) * step / 10;
				coords[f].y = fromTo[4 * f + 1] + (fromTo[4 * f + 3] - fromTo[4 * f + 1]) * step / 10;
			}
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	// A stroke along y = cy: the eraser works seek_distance above the finger.
	private void eraseAcross() {
		touch(shown(), cx - 60, cy + ImageCutActivity.seek_distance, cx + 60, cy + ImageCutActivity.seek_distance);
	}

	@Test
	public void opensOnThePickedPhoto() {
		assertTrue(shown() instanceof WScratchView);
		assertEquals(Color.RED, ImageCutActivity.loadBitmapFromView(shown()).getPixel(cx - 20, cy));
		assertEquals(Color.BLUE, ImageCutActivity.loadBitmapFromView(shown()).getPixel(cx + 20, cy));
		assertTrue(((ViewGroup) activity.findViewById(R.id.adview)).getChildAt(0) instanceof AdView);
		assertEquals(30, ((SeekBar) activity.findViewById(R.id.seekEraserSize)).getProgress());
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
	}

	@Test
	public void dragErasesABandAsWideAsTheEraser() {
		// At size 30 the band runs 15 either side of cy, so cy - 12 is erased and cy - 20 is not;
		// the round end reaches cx - 75, short of cx - 80.
		eraseAcross();
		assertEquals(0, alphaAt(cx, cy));
		assertEquals(0, alphaAt(cx, cy - 12));
		assertEquals(255, alphaAt(cx, cy - 20));
		assertEquals(255, alphaAt(cx - 80, cy));
	}

	@Test
	public void barSetsTheWidthOfTheNextStroke() {
		((SeekBar) activity.findViewById(R.id.seekEraserSize)).setProgress(60);
		// At 60 the band runs 30 either side of cy: cy - 27 is inside, cy - 35 outside.
		eraseAcross();
		assertEquals(0, alphaAt(cx, cy - 27));
		assertEquals(255, alphaAt(cx, cy - 35));
	}

	@Test
	public void undoRedoAndReset() {
		eraseAcross();
		click(R.id.undo);
		assertEquals(255, alphaAt(cx, cy));
		click(R.id.redo);
		assertEquals(0, alphaAt(cx, cy));
		click(R.id.reset_button);
		assertEquals(255, alphaAt(cx, cy));
		// Reset forgets the strokes: nothing is left to undo or redo.
		click(R.id.undo);
		click(R.id.redo);
		assertEquals(255, alphaAt(cx, cy));
	}

	@Test
	public void newStrokeClearsWhatCouldBeRedone() {
		eraseAcross();
		click(R.id.undo);
		// A new drag empties the redo list, so the redo below restores nothing: cy stays opaque
		// while the new, lower band is erased.
		touch(shown(), cx - 60, cy + 140, cx + 60, cy + 140);
		click(R.id.redo);
		assertEquals(255, alphaAt(cx, cy));
		assertEquals(0, alphaAt(cx, cy + 40));
	}

	@Test
	public void unscratchableViewErasesNothingAndRatioCountsTheErased() {
		final float[] reported = new float[1];
		scratch().setOnScratchCallback(new WScratchView.OnScratchCallback() {
			public void onScratch(float percentage) {
				reported[0] = percentage;
			}
		});
		scratch().setScratchable(false);
		// The unscratchable view refuses the touch, so nothing is erased and the callback is not
		// called.
		eraseAcross();
		assertFalse(scratch().isScratchable());
		assertEquals(0, scratch().getScratchedRatio(), 0);
		scratch().setScratchable(true);
		eraseAcross();
		float ratio = scratch().getScratchedRatio();
		// About a 120x30 band of the picture's 220x110 pixels.
		assertEquals(120 * 30 / (220f * 110), ratio, 0.05);
		// The callback gets the ratio after each point, and the final UP reports nothing, so its
		// last value matches the ratio now.
		assertEquals(ratio, reported[0], 0.001);
		assertEquals(ratio, scratch().getScratchedRatio(4), 0.05);
	}

	@Test
	public void zoomAndBackKeepsWhatWasZoomedAndTheEraserSize() {
		((SeekBar) activity.findViewById(R.id.seekEraserSize)).setProgress(60);
		click(R.id.imgZoom);
		assertTrue(shown() instanceof SandboxView);
		touch(shown(), cx, cy, cx + 100, cy);
		// The fingers start 40 apart around cx and end 80 apart on the same row, so the picture is
		// scaled by 80 / 40 = 2 about (cx, cy) and not turned.
		touch(shown(), cx - 20, cy, cx - 40, cy, cx + 20, cy, cx + 40, cy);
		// Moved 100 to the right, then doubled about the middle: red now spans the middle.
		Bitmap zoomed = ImageCutActivity.loadBitmapFromView(shown());
		assertEquals(0, Color.alpha(zoomed.getPixel(cx - 30, cy)));
		assertEquals(Color.RED, zoomed.getPixel(cx + 100, cy));
		click(R.id.imgEraser);
		assertTrue(shown() instanceof WScratchView);
		assertTrue(zoomed.sameAs(ImageCutActivity.loadBitmapFromView(shown())));
		eraseAcross();
		assertEquals(0, alphaAt(cx, cy - 27));
		assertEquals(255, alphaAt(cx, cy - 35));
	}

	@Test
	public void doneHandsTheErasedPictureOn() {
		eraseAcross();
		click(R.id.imgDone);
		// bitErase is read at the view's coordinates: the band's middle is transparent, and cy -
		// 30, outside the band, is still red.
		assertEquals(0, Color.alpha(Constant.bitErase.getPixel(cx, cy)));
		assertEquals(Color.RED, Constant.bitErase.getPixel(cx - 20, cy - 30));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ThirdActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
