/*
 * Robolectric tests for the start screen's gallery flow. picture() writes a two-colour PNG to a
 * temporary file. pick() starts MainActivity, clicks the gallery button, checks the pick intent,
 * hands the picture back as the activity result and returns whatever activity started next. A
 * confirmed pick must open ImageCutActivity with Constant.img_cut at the picture's size; a
 * cancelled one must start nothing.
 */
package aa.photo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start; `mvn -B test -Dtest=MainActivityTest` runs it here. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards, so the written PNGs
	 * never outlive a test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A PNG of that size, left half red and right half blue, as a file:// Uri. */
	static Uri picture(TemporaryFolder folder, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// For width 60 the inner loop starts at x = 30, so columns 0 to 29 stay red and 30 to 59
		// turn blue; an odd width gives blue the extra column.
		for (int y = 0; y < height; y++)
			for (int x = width / 2; x < width; x++)
				bitmap.setPixel(x, y, Color.BLUE);
		File file = folder.newFile();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the pure red and blue come back exactly when decoded; the quality
		// argument is ignored for PNG.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** Starts the app, picks the picture in the gallery and returns the intent that follows. */
	static Intent pick(Uri picture, int resultCode) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.gallery).performClick();
		ShadowActivity shadow = shadowOf(main);
		// This consumes the gallery intent from the queue, so the call at the end sees only what
		// the result triggers.
		Intent gallery = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// Delivered as if the gallery returned, with the file Uri as the result's data.
		shadow.receiveResult(gallery, resultCode, new Intent().setData(picture));
		// Null when nothing was started after the result, which the cancelled test relies on.
		return shadow.getNextStartedActivity();
	}

	@Test
	public void pickedPhotoOpensTheEraserScreen() throws Exception {
		Intent next = pick(picture(folder, 60, 40), Activity.RESULT_OK);
		assertEquals(ImageCutActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(60, Constant.img_cut.getWidth());
		assertEquals(40, Constant.img_cut.getHeight());
	}

	@Test
	public void cancelledPickStartsNothing() throws Exception {
		assertNull(pick(picture(folder, 60, 40), Activity.RESULT_CANCELED));
	}
}
