/*
 * Defines a scratch surface: setters configure the overlay, the scratched mark and whether touches
 * scratch, a callback reports scratching, and the ratio queries measure what has been revealed.
 */
package aa.photo.background;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface IWScratchView
{
	void setOverlayColor ( int color );
	
	void setRevealSize ( int revealSize );
	
	void setAntiAlias ( boolean antiAlias );
	
	void setScratchable ( boolean isScratchable );
	
	boolean isScratchable ();
	
	void setScratchDrawable ( Drawable drawable );
	
	void setScratchBitmap ( Bitmap bitmap );
	
	void setOnScratchCallback ( WScratchView.OnScratchCallback cb );
	
	float getScratchedRatio ( int jumpRatio );
	
	float getScratchedRatio ();
	
	void resetView ();
}
