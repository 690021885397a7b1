/*
 * Downloads the image at a URL on a background thread, decodes it, and then sets it on the given
 * ImageView on the UI thread.
 */
package app.listing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap>
{
	ImageView imageView;
 
	public ImageLoadTask(ImageView imageView) {
	      this.imageView = imageView;
	}
 
	@Override
	protected Bitmap doInBackground(String... params) {
		String urlString = params[0];
		Bitmap bitmap=null;
		try {
			URL url = new URL(urlString);  
			InputStream stream = url.openStream();
			bitmap=BitmapFactory.decodeStream(stream);
			stream.close();
 
		}  catch (Exception e) {
			Log.e("Error",String.valueOf(e.getMessage()));
			// Any failure yields a 1x1 alpha-only bitmap, so the view is still set and its old
			// image is replaced.
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);  
		}
		return bitmap;
	}
       
	@Override
    protected void onPostExecute(Bitmap result) {
		imageView.setImageBitmap(result);
	}
}
