package aa.photo.background;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The cutout on ThirdActivity's background: moved, zoomed and turned by touch like SandboxView.
 */
public class SandboxView2 extends SandboxView {

	public SandboxView2(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}
}
