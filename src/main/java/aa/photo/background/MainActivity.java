/*
 * Lets the user pick a gallery image, decodes it into the shared Constant.img_cut and opens
 * ImageCutActivity, which edits that bitmap. onClickGallery sends the pick request and
 * onActivityResult receives the answer, matched by REQUEST_CODE_GALLERY.
 */
package aa.photo.background;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * The start: picks a photo from the gallery into Constant.img_cut and opens ImageCutActivity on it.
 */
public class MainActivity extends Activity {

	public static final int REQUEST_CODE_GALLERY = 0x1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	public void onClickGallery(View v) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the user on this screen.
		if (requestCode != REQUEST_CODE_GALLERY || resultCode != RESULT_OK)
			return;
		try {
			// The image is decoded at full size, and decodeStream gives null for data it cannot
			// read; the null check below then keeps the user on this screen without a message.
			InputStream inputStream = getContentResolver().openInputStream(data.getData());
			Constant.img_cut = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "Image could not be opened",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (Constant.img_cut != null)
			startActivity(new Intent(this, ImageCutActivity.class));
	}
}
