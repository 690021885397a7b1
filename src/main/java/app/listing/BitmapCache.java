/*
 * Memory cache of decoded bitmaps keyed by URL for Volley's ImageLoader; capacity and entry sizes
 * are both counted in kilobytes, and least recently used bitmaps are evicted once the total passes
 * the limit.
 */
package app.listing;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader.ImageCache;

public class BitmapCache extends androidx.collection.LruCache<String, Bitmap> implements ImageCache {
    public BitmapCache() {
        this(getDefaultCacheSize());
    }

    public BitmapCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    /**
     * Uses one eighth of the heap limit in KB: a 256 MB limit gives 262144 KB, so the cache holds
     * 32768 KB.
     */
    public static int getDefaultCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        return cacheSize;
    }
    @Override
    protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight() / 1024;
    }
	@Override
	public Bitmap getBitmap(String url)
	{
	    return get(url);
	}
  
	@Override
	public void putBitmap(String url, Bitmap bitmap)
	{
	    put(url, bitmap);
	}
}
