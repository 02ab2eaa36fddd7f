package aa.photo.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The eraser. Its layer holds the scratch picture, fitted inside the padding and centred, or the
 * overlay colour where no picture is given. A drag erases a stroke as wide as the eraser size,
 * ImageCutActivity.seek_distance pixels above the finger so that the finger does not hide it; a
 * cursor shows that point while the finger is down. Strokes can be undone and redone.
 */
public class WScratchView extends View implements IWScratchView {

	public interface OnScratchCallback {
		void onScratch(float percentage);
	}

	/** One drag: its touch points and the eraser size it was made with. */
	private static class Stroke {
		final ArrayList<Point> points = new ArrayList<Point>();
		final float size;

		Stroke(float size) {
			this.size = size;
		}
	}

	private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	private final ArrayList<Stroke> undone = new ArrayList<Stroke>();
	private Stroke current;
	private final Paint erasePaint = new Paint();
	private final Paint cursorPaint = new Paint();
	// whole is the layer before any stroke; layer is what the view shows.
	private Bitmap whole, layer;
	private Bitmap scratchBitmap;
	private Drawable scratchDrawable;
	private int overlayColor = Color.GRAY;
	private int revealSize = ImageCutActivity.seek_value;
	private boolean scratchable = true;
	private Point cursor;
	private OnScratchCallback callback;

	public WScratchView(Context context) {
		super(context);
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		cursorPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setColor(Color.RED);
		cursorPaint.setStrokeWidth(3);
	}

	@Override
	public void setOverlayColor(int color) {
		overlayColor = color;
		drawWhole();
	}

	@Override
	public void setRevealSize(int revealSize) {
		this.revealSize = revealSize;
	}

	public void setSeekValue(int value, Context context) {
		setRevealSize(value);
	}

	@Override
	public void setAntiAlias(boolean antiAlias) {
		erasePaint.setAntiAlias(antiAlias);
	}

	@Override
	public void setScratchable(boolean isScratchable) {
		scratchable = isScratchable;
	}

	@Override
	public boolean isScratchable() {
		return scratchable;
	}

	@Override
	public void setScratchDrawable(Drawable drawable) {
		scratchDrawable = drawable;
		drawWhole();
	}

	@Override
	public void setScratchBitmap(Bitmap bitmap) {
		scratchBitmap = bitmap;
		drawWhole();
	}

	@Override
	public void setOnScratchCallback(OnScratchCallback cb) {
		callback = cb;
	}

	/** The share of the layer's pixels that strokes erased, counting every jumpRatio-th pixel. */
	@Override
	public float getScratchedRatio(int jumpRatio) {
		if (layer == null)
			return 0;
		int count = layer.getWidth() * layer.getHeight();
		int[] before = new int[count], now = new int[count];
		whole.getPixels(before, 0, whole.getWidth(), 0, 0, whole.getWidth(), whole.getHeight());
		layer.getPixels(now, 0, layer.getWidth(), 0, 0, layer.getWidth(), layer.getHeight());
		int shown = 0, erased = 0;
		for (int i = 0; i < count; i += jumpRatio) {
			if (Color.alpha(before[i]) == 0)
				continue;
			shown++;
			if (Color.alpha(now[i]) == 0)
				erased++;
		}
		return shown == 0 ? 0 : (float) erased / shown;
	}

	@Override
	public float getScratchedRatio() {
		return getScratchedRatio(1);
	}

	@Override
	public void resetView() {
		strokes.clear();
		undone.clear();
		restore();
	}

	public void onClickUndo() {
		if (strokes.isEmpty())
			return;
		undone.add(strokes.remove(strokes.size() - 1));
		restore();
	}

	public void onClickRedo() {
		if (undone.isEmpty())
			return;
		Stroke stroke = undone.remove(undone.size() - 1);
		strokes.add(stroke);
		erase(stroke, 0);
		invalidate();
	}

	public void removeCursor() {
		cursor = null;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		drawWhole();
	}

	// Draws the layer before any stroke, then the strokes that stand.
	private void drawWhole() {
		if (getWidth() <= 0 || getHeight() <= 0)
			return;
		whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(whole);
		if (scratchBitmap != null) {
			canvas.drawBitmap(scratchBitmap, null, fit(scratchBitmap.getWidth(), scratchBitmap.getHeight()), null);
		} else if (scratchDrawable != null) {
			scratchDrawable.setBounds(fit(scratchDrawable.getIntrinsicWidth(), scratchDrawable.getIntrinsicHeight()));
			scratchDrawable.draw(canvas);
		} else {
			canvas.drawColor(overlayColor);
		}
		restore();
	}

	// The rectangle that fits a picture of that size inside the padding, centred; the whole
	// padded area for a picture of no size.
	private Rect fit(int width, int height) {
		int left = getPaddingLeft(), top = getPaddingTop();
		int areaWidth = getWidth() - left - getPaddingRight();
		int areaHeight = getHeight() - top - getPaddingBottom();
		if (width <= 0 || height <= 0)
			return new Rect(left, top, left + areaWidth, top + areaHeight);
		float scale = Math.min((float) areaWidth / width, (float) areaHeight / height);
		int w = Math.round(width * scale), h = Math.round(height * scale);
		left += (areaWidth - w) / 2;
		top += (areaHeight - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	private void restore() {
		if (whole == null)
			return;
		layer = whole.copy(Bitmap.Config.ARGB_8888, true);
		for (Stroke stroke : strokes)
			erase(stroke, 0);
		invalidate();
	}

	// Erases the stroke's path from its point "from" on.
	private void erase(Stroke stroke, int from) {
		if (layer == null)
			return;
		Path path = new Path();
		Point start = stroke.points.get(from);
		path.moveTo(start.x, start.y);
		for (int i = from; i < stroke.points.size(); i++)
			path.lineTo(stroke.points.get(i).x, stroke.points.get(i).y);
		erasePaint.setStrokeWidth(stroke.size);
		new Canvas(layer).drawPath(path, erasePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scratchable)
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current = new Stroke(revealSize);
			strokes.add(current);
			undone.clear();
			break;
		case MotionEvent.ACTION_MOVE:
			if (current == null)
				return true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			current = null;
			removeCursor();
			return true;
		default:
			return true;
		}
		cursor = new Point();
		cursor.x = event.getX();
		cursor.y = event.getY() - ImageCutActivity.seek_distance;
		current.points.add(cursor);
		erase(current, Math.max(0, current.points.size() - 2));
		if (callback != null)
			callback.onScratch(getScratchedRatio());
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (layer != null)
			canvas.drawBitmap(layer, 0, 0, null);
		if (cursor != null)
			canvas.drawCircle(cursor.x, cursor.y, revealSize / 2f, cursorPaint);
	}
}
