/*
 * Checks ImageFilters against worked numbers: per-pixel effects on one opaque (100, 150, 200)
 * pixel, the convolutions on a black 3x3 with a white centre, the flea noise on flat grey, and,
 * for every effect, a fresh ARGB_8888 result with src's alphas and src unchanged. assertRgb allows
 * one unit either way per channel, room for rounding in the HSV and float steps.
 */
package aa.photo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {
	private final ImageFilters filters = new ImageFilters();

	private static Bitmap of(int width, int height, int... colours) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(colours, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private static void assertRgb(int red, int green, int blue, int actual) {
		assertEquals(red, Color.red(actual), 1);
		assertEquals(green, Color.green(actual), 1);
		assertEquals(blue, Color.blue(actual), 1);
	}

	/** The filter's colour for an opaque (100, 150, 200). */
	private static int on(Bitmap result) {
		return result.getPixel(0, 0);
	}

	@Test
	public void perPixelArithmetic() {
		Bitmap src = of(1, 1, Color.rgb(100, 150, 200));
		assertEquals(Color.WHITE, on(filters.applyBlackFilter(src)));
		assertEquals(Color.BLACK, on(filters.applyBlackFilter(of(1, 1, Color.rgb(20, 40, 60)))));
		assertRgb(200, 150, 200, on(filters.applyBoostEffect(src, 1, 1)));
		assertRgb(100, 255, 200, on(filters.applyBoostEffect(src, 2, 1)));
		assertRgb(100, 150, 255, on(filters.applyBoostEffect(src, 3, 3)));
		assertRgb(180, 230, 255, on(filters.applyBrightnessEffect(src, 80)));
		assertRgb(100, 0, 0, on(filters.applyColorFilterEffect(src, 255, 0, 0)));
		assertRgb(0, 150, 0, on(filters.applyColorFilterEffect(src, 0, 255, 0)));
		// 100 / 32 = 3.125 rounds to 3, giving 96; 150 / 32 = 4.69 rounds to 5, giving 160; 200 /
		// 32 = 6.25 rounds to 6, giving 192.
		assertRgb(96, 160, 192, on(filters.applyDecreaseColorDepthEffect(src, 32)));
		// The factor is (170 / 100) squared = 2.89: red (100 - 127.5) × 2.89 + 127.5 = 48, green
		// 22.5 × 2.89 + 127.5 = 192.5, cut to 192, and blue goes past 255.
		assertRgb(48, 192, 255, on(filters.applyContrastEffect(src, 70)));
		// 0.299 × 100 + 0.587 × 150 + 0.114 × 200 = 140.75, cut to 140.
		assertRgb(140, 140, 140, on(filters.applyGreyscaleEffect(src)));
		// The hue 210 doubles to 420, which is 60 after the modulo, the hue of yellow at the same
		// saturation and value.
		assertRgb(200, 200, 100, on(filters.applyHueFilter(src, 2)));
		assertRgb(155, 105, 55, on(filters.applyInvertEffect(src)));
		// Saturation 0.5 doubles to 1 at hue 210 and value 200, which gives (0, 100, 200).
		assertRgb(0, 100, 200, on(filters.applySaturationFilter(src, 1)));
		assertRgb(155, 146, 141, on(filters.applySepiaToningEffect(src, 10, 1.5, 0.6, 0.12)));
		assertRgb(0, 150, 200, on(filters.applyShadingFilter(src, Color.CYAN)));
		assertRgb(100, 150, 0, on(filters.applyShadingFilter(src, Color.YELLOW)));
		// A third of a turn about the grey axis moves red to green, green to blue, blue to red.
		assertRgb(200, 100, 150, on(filters.applyTintEffect(src, 120)));
	}

	@Test
	public void convolutionsWeighTheNeighboursAndRepeatTheEdge() {
		int k = Color.BLACK;
		Bitmap dot = of(3, 3, k, k, k, k, Color.WHITE, k, k, k, k);
		Bitmap blur = filters.applyGaussianBlurEffect(dot);
		// The centre meets the white through the middle weight, 255 × 4 / 16 = 63; the corner (0,
		// 0) meets it only at weight 1, 255 / 16 = 15.
		assertRgb(63, 63, 63, blur.getPixel(1, 1));
		assertRgb(15, 15, 15, blur.getPixel(0, 0));
		Bitmap emboss = filters.applyEmbossEffect(dot);
		// The centre weight is 0 and the neighbours are black, leaving the offset 128; at (0, 0)
		// the white sits at weight 1, 255 + 128 clamped to 255, and at (2, 2) at weight -1, giving
		// 0.
		assertRgb(128, 128, 128, emboss.getPixel(1, 1));
		assertRgb(255, 255, 255, emboss.getPixel(0, 0));
		assertRgb(0, 0, 0, emboss.getPixel(2, 2));
		Bitmap engrave = filters.applyEngraveEffect(dot);
		assertRgb(255, 255, 255, engrave.getPixel(1, 1));
		assertRgb(0, 0, 0, engrave.getPixel(2, 2));
		// (0, 2) has black under both nonzero weights, so only the offset 95 remains.
		assertRgb(95, 95, 95, engrave.getPixel(0, 2));
	}

	@Test
	public void fleaAddsTheSameNoiseToEachChannel() {
		int[] grey = new int[100];
		java.util.Arrays.fill(grey, Color.rgb(100, 100, 100));
		Bitmap noisy = filters.applyFleaEffect(of(10, 10, grey));
		boolean changed = false;
		for (int i = 0; i < 100; i++) {
			int p = noisy.getPixel(i % 10, i / 10);
			assertEquals(Color.red(p), Color.green(p));
			assertEquals(Color.red(p), Color.blue(p));
			assertEquals(100, Color.red(p), 64);
			changed |= Color.red(p) != 100;
		}
		assertTrue(changed);
	}

	@Test
	public void everyEffectChangesTheColoursKeepsAlphaAndLeavesSrc() {
		int c = Color.rgb(100, 150, 200);
		// A clear centre and a half-alpha corner show that alpha passes through untouched.
		Bitmap src = of(3, 3, c, c, c, c, Color.TRANSPARENT, c, c, c, Color.argb(128, 100, 150, 200));
		Bitmap copy = src.copy(Bitmap.Config.ARGB_8888, false);
		List<UnaryOperator<Bitmap>> effects = new ArrayList<UnaryOperator<Bitmap>>();
		effects.add(b -> filters.applyBlackFilter(b));
		effects.add(b -> filters.applyBoostEffect(b, 1, 1));
		effects.add(b -> filters.applyBrightnessEffect(b, 80));
		effects.add(b -> filters.applyColorFilterEffect(b, 255, 0, 0));
		effects.add(b -> filters.applyDecreaseColorDepthEffect(b, 32));
		effects.add(b -> filters.applyContrastEffect(b, 70));
		effects.add(b -> filters.applyEmbossEffect(b));
		effects.add(b -> filters.applyEngraveEffect(b));
		effects.add(b -> filters.applyFleaEffect(b));
		effects.add(b -> filters.applyGaussianBlurEffect(b));
		effects.add(b -> filters.applyGreyscaleEffect(b));
		effects.add(b -> filters.applyHueFilter(b, 2));
		effects.add(b -> filters.applyInvertEffect(b));
		effects.add(b -> filters.applySaturationFilter(b, 1));
		effects.add(b -> filters.applySepiaToningEffect(b, 10, 1.5, 0.6, 0.12));
		effects.add(b -> filters.applyShadingFilter(b, Color.CYAN));
		effects.add(b -> filters.applyTintEffect(b, 100));
		for (UnaryOperator<Bitmap> effect : effects) {
			Bitmap result = effect.apply(src);
			assertEquals(Bitmap.Config.ARGB_8888, result.getConfig());
			assertFalse(result.sameAs(src));
			assertTrue(src.sameAs(copy));
			for (int i = 0; i < 9; i++)
				assertEquals(Color.alpha(src.getPixel(i % 3, i / 3)), Color.alpha(result.getPixel(i % 3, i / 3)));
		}
	}
}
