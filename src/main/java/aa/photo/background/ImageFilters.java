package aa.photo.background;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * The effects of ThirdActivity. Each returns a new ARGB_8888 bitmap of src's size, leaves src as it
 * is and keeps each pixel's alpha, so erased parts stay transparent.
 */
public class ImageFilters {

	private final Random random = new Random();

	/** Black where a pixel's brightness is under the middle, white elsewhere. */
	public Bitmap applyBlackFilter(Bitmap src) {
		return map(src, (r, g, b) -> (r + g + b) / 3 < 128 ? Color.BLACK : Color.WHITE);
	}

	/** Type 1, 2 or 3 raises red, green or blue by percent of itself. */
	public Bitmap applyBoostEffect(Bitmap src, int type, float percent) {
		float red = type == 1 ? 1 + percent : 1, green = type == 2 ? 1 + percent : 1, blue = type == 3 ? 1 + percent : 1;
		return map(src, (r, g, b) -> Color.rgb(clamp(r * red), clamp(g * green), clamp(b * blue)));
	}

	public Bitmap applyBrightnessEffect(Bitmap src, int value) {
		return map(src, (r, g, b) -> Color.rgb(clamp(r + value), clamp(g + value), clamp(b + value)));
	}

	/** Scales each channel by its level, 0 to 255. */
	public Bitmap applyColorFilterEffect(Bitmap src, double red, double green, double blue) {
		return map(src, (r, g, b) -> Color.rgb(clamp(r * red / 255), clamp(g * green / 255), clamp(b * blue / 255)));
	}

	/** Rounds each channel to the nearest multiple of bitOffset. */
	public Bitmap applyDecreaseColorDepthEffect(Bitmap src, int bitOffset) {
		return map(src, (r, g, b) -> Color.rgb(clamp(Math.round((float) r / bitOffset) * bitOffset),
				clamp(Math.round((float) g / bitOffset) * bitOffset), clamp(Math.round((float) b / bitOffset) * bitOffset)));
	}

	/** Spreads each channel away from the middle by ((100 + value) / 100) squared. */
	public Bitmap applyContrastEffect(Bitmap src, double value) {
		double contrast = Math.pow((100 + value) / 100, 2);
		return map(src, (r, g, b) -> Color.rgb(clamp((r - 127.5) * contrast + 127.5),
				clamp((g - 127.5) * contrast + 127.5), clamp((b - 127.5) * contrast + 127.5)));
	}

	public Bitmap applyEmbossEffect(Bitmap src) {
		return convolute(src, new int[] { -1, -1, 0, -1, 0, 1, 0, 1, 1 }, 1, 128);
	}

	public Bitmap applyEngraveEffect(Bitmap src) {
		return convolute(src, new int[] { -2, 0, 0, 0, 2, 0, 0, 0, 0 }, 1, 95);
	}

	/** Adds random noise, up to 64 either way, to each pixel. */
	public Bitmap applyFleaEffect(Bitmap src) {
		return map(src, (r, g, b) -> {
			int noise = random.nextInt(129) - 64;
			return Color.rgb(clamp(r + noise), clamp(g + noise), clamp(b + noise));
		});
	}

	public Bitmap applyGaussianBlurEffect(Bitmap src) {
		return convolute(src, new int[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 }, 16, 0);
	}

	public Bitmap applyGreyscaleEffect(Bitmap src) {
		return map(src, (r, g, b) -> {
			int grey = luminance(r, g, b);
			return Color.rgb(grey, grey, grey);
		});
	}

	/** Multiplies each pixel's hue by level. */
	public Bitmap applyHueFilter(Bitmap src, int level) {
		float[] hsv = new float[3];
		return map(src, (r, g, b) -> {
			Color.RGBToHSV(r, g, b, hsv);
			hsv[0] = (hsv[0] * level) % 360;
			return Color.HSVToColor(hsv);
		});
	}

	public Bitmap applyInvertEffect(Bitmap src) {
		return map(src, (r, g, b) -> Color.rgb(255 - r, 255 - g, 255 - b));
	}

	/** Raises each pixel's saturation by level times itself. */
	public Bitmap applySaturationFilter(Bitmap src, int level) {
		float[] hsv = new float[3];
		return map(src, (r, g, b) -> {
			Color.RGBToHSV(r, g, b, hsv);
			hsv[1] = Math.min(1, hsv[1] * (1 + level));
			return Color.HSVToColor(hsv);
		});
	}

	/** The pixel's grey plus depth times each channel's factor. */
	public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
		return map(src, (r, g, b) -> {
			int grey = luminance(r, g, b);
			return Color.rgb(clamp(grey + depth * red), clamp(grey + depth * green), clamp(grey + depth * blue));
		});
	}

	/** Multiplies each channel by shadingColor's. */
	public Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
		return map(src, (r, g, b) -> Color.rgb(r * Color.red(shadingColor) / 255,
				g * Color.green(shadingColor) / 255, b * Color.blue(shadingColor) / 255));
	}

	/** Turns each colour by degree degrees about the grey axis. */
	public Bitmap applyTintEffect(Bitmap src, int degree) {
		double cos = Math.cos(Math.toRadians(degree)), sin = Math.sin(Math.toRadians(degree)) / Math.sqrt(3);
		return map(src, (r, g, b) -> {
			double mean = (r + g + b) / 3.0 * (1 - cos);
			return Color.rgb(clamp(r * cos + (b - g) * sin + mean), clamp(g * cos + (r - b) * sin + mean),
					clamp(b * cos + (g - r) * sin + mean));
		});
	}

	private interface PixelFilter {
		int apply(int red, int green, int blue);
	}

	// Gives each pixel the filter's colour and its own alpha.
	private static Bitmap map(Bitmap src, PixelFilter filter) {
		int[] pixels = pixels(src);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = (p & 0xff000000) | (filter.apply(Color.red(p), Color.green(p), Color.blue(p)) & 0xffffff);
		}
		return bitmap(src, pixels);
	}

	// A 3x3 convolution of each channel, divided by divisor and moved by offset; pixels past the
	// edge repeat the edge.
	private static Bitmap convolute(Bitmap src, int[] kernel, int divisor, int offset) {
		int width = src.getWidth(), height = src.getHeight();
		int[] pixels = pixels(src), result = new int[pixels.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int r = 0, g = 0, b = 0;
				for (int k = 0; k < 9; k++) {
					int px = Math.min(width - 1, Math.max(0, x + k % 3 - 1));
					int py = Math.min(height - 1, Math.max(0, y + k / 3 - 1));
					int p = pixels[py * width + px];
					r += Color.red(p) * kernel[k];
					g += Color.green(p) * kernel[k];
					b += Color.blue(p) * kernel[k];
				}
				result[y * width + x] = Color.argb(Color.alpha(pixels[y * width + x]), clamp(r / divisor + offset),
						clamp(g / divisor + offset), clamp(b / divisor + offset));
			}
		}
		return bitmap(src, result);
	}

	private static int luminance(int r, int g, int b) {
		return (int) (0.299 * r + 0.587 * g + 0.114 * b);
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, value));
	}

	private static int[] pixels(Bitmap src) {
		int[] pixels = new int[src.getWidth() * src.getHeight()];
		src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return pixels;
	}

	private static Bitmap bitmap(Bitmap src, int[] pixels) {
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return result;
	}
}
