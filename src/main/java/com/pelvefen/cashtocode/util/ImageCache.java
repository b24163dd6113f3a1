/*
 * Loads asset images for ImageViews and TextView icons through three tiers: an in-memory LRU of
 * decoded bitmaps, files in a cache directory named by URL hash, and network downloads on the
 * backend queue. setOrRequestImage shows a memory hit at once; on a miss it registers a local
 * broadcast receiver for the asset id, then either decodes the file on the thread pool or
 * downloads it. A finished download is written to disk and announced as STORED_SUCCESS or
 * STORED_FAILED. The receiver reacts to STORED_SUCCESS by sizing and decoding the file, and to
 * LOADED_SUCCESS by reading the bitmap from memory into the view. mDiskCache and mAssetQueue, both
 * keyed by URL hash, record files known to exist and downloads in flight.
 */
package com.pelvefen.cashtocode.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelvefen.cashtocode.CTCApplication;
import com.pelvefen.cashtocode.database.model.CTCAsset;
import com.pelvefen.cashtocode.util.volley.RawDataRequest;
import com.pelvefen.cashtocode.util.volley.RawDataRequestListener;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageCache {

    private static final String LOG_TAG = ImageCache.class.getSimpleName();
    /**
     * Built when the class is first initialized, so CTCApplication.getInstance() must already
     * return the application by then, because the constructor reads its cache directories.
     */
    private static final ImageCache mInstance = new ImageCache();

    /**
     * Directory holding downloaded files, each named by its asset's URL hash.
     */
    private final File mRootCache;
    /**
     * Keyed by CacheItem, so one asset decoded at two sample sizes, or with and without blur,
     * takes two entries.
     */
    private final LruCache<CacheItem, Bitmap> mMemoryCache;
    /**
     * A cached pool creates threads on demand, so several decodes can run at the same time.
     */
    private final ExecutorService mExecutors;
    /**
     * URL hash to asset id for files known to be on disk; filled lazily by isDiskCached and
     * emptied by delete and clearDiskCache.
     */
    private final Map<String, Integer> mDiskCache = new HashMap<>();

    /**
     * Paint to generate blur image from
     */
    private final Paint mPaint = new Paint();

    // Fixed size for sector icons 30x30 dp
    private final int mSectorIconSize = (int) AndroidUtils.getPxFromDp(30);
    // placeholder with the size of a sector icon
    private final Bitmap mSectorIconPlaceholder = Bitmap.createBitmap(mSectorIconSize, mSectorIconSize, Bitmap.Config.ALPHA_8);

    /**
     * URL hashes of downloads in flight, used to drop duplicate requests; ImageListener removes an
     * entry on response or error.
     */
    private ArrayList<String> mAssetQueue = new ArrayList<>();

    private ImageCache() {
        // Uses an images subfolder of the external cache when storage is mounted and that folder
        // exists or can be created, otherwise the internal cache directory.
        String state = Environment.getExternalStorageState();
        mExecutors = Executors.newCachedThreadPool();
        File cacheDir = CTCApplication.getInstance().getExternalCacheDir();

        if (Environment.MEDIA_MOUNTED.equals(state) && cacheDir != null) {
            File cacheImageDir = new File(cacheDir.getAbsolutePath() + "/images");
            if (cacheImageDir.exists()) {
                mRootCache = cacheImageDir;
            } else if (cacheImageDir.mkdirs()) {
                mRootCache = cacheImageDir;
            } else {
                mRootCache = CTCApplication.getInstance().getCacheDir();
            }
        } else {
            mRootCache = CTCApplication.getInstance().getCacheDir();
        }

        // Capacity is in bytes because sizeOf counts bitmap bytes, so CACHE_MEMORY_SIZE is read as
        // megabytes; a value of 4 gives 4,194,304 bytes.
        mMemoryCache = new BitmapLruCache(1024 * 1024 * Constants.CACHE_MEMORY_SIZE);

    }

    //Singleton pattern :)
    public static ImageCache getInstance() {
        return mInstance;
    }

    /**
     * Removes only the files directly under the cache directory and the known-file map; decoded
     * bitmaps stay in memory.
     */
    public void clearDiskCache() {
        File[] cacheImages = mRootCache.listFiles();
        if (cacheImages != null) {
            for (File file : cacheImages) {
                file.delete();
            }
        }
        mDiskCache.clear();
    }

    /**
     * Returns absolute paths, or an empty array when the directory cannot be listed.
     */
    public String[] getFileList() {
        String[] files = mRootCache.list();
        if (files == null) {
            return new String[0];
        }
        for (int i = 0; i < files.length; i++) {
            files[i] = mRootCache.getAbsolutePath() + "/" + files[i];
        }
        return files;
    }

    private void sendRequest(CTCAsset asset) {
        // A second request for a URL hash already in flight is ignored until the first one
        // finishes or fails.
        if (!mAssetQueue.contains(asset.getUrlHash())) {
            mAssetQueue.add(asset.getUrlHash());
            ImageListener imageListener = new ImageListener(asset);

            RawDataRequest imageRequest = new RawDataRequest("http:" + asset.getUrl(), imageListener) {
                @Override
                public Priority getPriority() {
                    return Priority.NORMAL;
                }
            };

            CTCApplication.getBackendQueue().add(imageRequest);
        }
    }

    /**
     * Prefetch: only downloads to disk when the file is absent, without decoding or attaching to
     * any view.
     */
    public void requestAsset(CTCAsset asset) {
        if (asset != null && asset.getUrl() != null) {
            if (!isDiskCached(asset)) {
                sendRequest(asset);
            }
        }
    }

    public void delete(CTCAsset asset) {
        // Does nothing for assets neither known nor on disk; a failed file delete is logged, yet
        // the map entry is still removed.
        if (isDiskCached(asset)) {
            File tmpFile = new File(getPath(asset));
            if (tmpFile.exists()) {
                if (!tmpFile.delete()) {
                    Log.w(LOG_TAG, "Deleting file " + tmpFile.getAbsolutePath() + " failed!");
                }
            }
            mDiskCache.remove(asset.getUrlHash());
        }
    }

    public String getCachePath() {
        return mRootCache.getAbsolutePath();
    }

    /**
     * A map hit returns true without touching the disk; on a miss the file is checked and, if
     * present, recorded so later calls skip the check.
     */
    private boolean isDiskCached(CTCAsset asset) {
        boolean cached = true;
        if (!mDiskCache.containsKey(asset.getUrlHash())) {
            File tmpFile = new File(getPath(asset));
            if (tmpFile.exists()) {
                mDiskCache.put(asset.getUrlHash(), asset.getId());
            } else {
                cached = false;
            }
        }
        return cached;
    }

    String getPath(CTCAsset asset) {
        return mRootCache.getAbsolutePath() + "/" + asset.getUrlHash();
    }

    /**
     * The saved file is not added to mDiskCache here; the next isDiskCached call finds it on disk.
     * On failure the partial file and any map entry are removed.
     */
    void saveToDiskCache(CTCAsset asset, byte[] byteImage) {
        File imageFile = new File(getPath(asset));
        try {
            FileUtils.writeByteArrayToFile(imageFile, byteImage);
            sendBroadcast(asset, "ACTION_IMAGE_STORED_SUCCESS");
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            mDiskCache.remove(asset.getUrlHash());
            FileUtils.deleteQuietly(imageFile);
            sendBroadcast(asset, "ACTION_IMAGE_STORED_FAILED");
        }
    }

    public static void setOrRequestImage(final ImageView view, final CTCAsset image) {
        // Same as the three-argument form with no blur.
        setOrRequestImage(view, image, false);
    }

    public static void setOrRequestImage(final ImageView view, final CTCAsset asset, boolean blur) {
        if (view == null) {
            Log.d(LOG_TAG, "View is null. | setOrRequestImage()");
        } else if (asset == null) {
            Log.d(LOG_TAG, "Image is null. | setOrRequestImage()");
            view.setImageBitmap(null);
        } else if (asset.getUrl() == null || StringUtils.isEmpty(asset.getUrl())) {
            Log.w(LOG_TAG,"Can't load asset with empty url (backendId:" + asset.getBackendId() + ")");
            view.setImageBitmap(null);
        } else {

            // The asset id in the tag lets a pending receiver tell whether the view has since been
            // given another asset.
            view.setTag(asset.getId());
            // Sample size is 1 when the view has not been laid out yet (width or height 0) or the
            // file is not on disk yet.
            final CacheItem cacheItem = mInstance.buildCacheItem(asset, view.getWidth(), view.getHeight(), blur);
            Bitmap bitmap = mInstance.getImageFromMemoryCache(cacheItem);
            // A memory miss sets null, clearing any earlier image until the load completes.
            view.setImageBitmap(bitmap);

            // No image loaded until now, will display the bitmap automatically
            if (bitmap == null) {
                // Holds the view only weakly, so a pending load does not keep it alive; it stops
                // listening once the view is gone, retagged, or loading fails.
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    final WeakReference<ImageView> viewReference = new WeakReference<>(view);

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Broadcasts for other assets are ignored; a missing id extra reads as 0.
                        if (asset.getId() == intent.getIntExtra("EXTRA_IMAGE_ID", 0)) {
                            ImageView view = viewReference.get();
                            if (view == null) {
                                CTCApplication.unregisterLocalBroadcastReceiver(this);
                                return;
                            }

                            Integer tag = (Integer) view.getTag();
                            if (tag == null || tag != asset.getId()) {
                                CTCApplication.unregisterLocalBroadcastReceiver(this);
                                return;
                            }

                            final String action = intent.getAction();
                            if ("ACTION_IMAGE_STORED_SUCCESS".equals(action)) {
                                // The file now exists, so the sample size is recomputed from its
                                // real bounds, and it is set on cacheItem before decoding so the
                                // stored key and the later lookup match.
                                cacheItem.mSampleSize = mInstance.calculateInSampleSize(mInstance.getPath(asset), view.getWidth(), view.getHeight());
                                mInstance.decodeImageBitmap(asset, cacheItem);
                            } else if ("ACTION_IMAGE_STORED_FAILED".equals(action)) {
                                CTCApplication.unregisterLocalBroadcastReceiver(this);
                            } else if ("ACTION_IMAGE_LOADED_SUCCESS".equals(action)) {
                                // A LOADED_SUCCESS for the same id can come from a decode with
                                // another CacheItem (other size or blur); the lookup then misses
                                // and the receiver keeps listening.
                                Bitmap b = mInstance.getImageFromMemoryCache(cacheItem);
                                if (b != null) {
                                    view.setImageBitmap(b);
                                    CTCApplication.unregisterLocalBroadcastReceiver(this);
                                }
                            } else if ("ACTION_IMAGE_LOADED_FAILED".equals(action)) {
                                CTCApplication.unregisterLocalBroadcastReceiver(this);
                            }
                        }
                    }
                };

                // Registered for all four actions before the load starts, so a broadcast from a
                // fast decode or download is not sent before anyone listens.
                CTCApplication.registerLocalBroadcastReceiver(receiver, new IntentFilter("ACTION_IMAGE_LOADED_SUCCESS"));
                CTCApplication.registerLocalBroadcastReceiver(receiver, new IntentFilter("ACTION_IMAGE_LOADED_FAILED"));
                CTCApplication.registerLocalBroadcastReceiver(receiver, new IntentFilter("ACTION_IMAGE_STORED_SUCCESS"));
                CTCApplication.registerLocalBroadcastReceiver(receiver, new IntentFilter("ACTION_IMAGE_STORED_FAILED"));

                mInstance.requestImageFromDiskOrNetwork(asset, cacheItem);
            }

        }
    }

    /**
     * Shows the asset as a left compound drawable of the fixed sector icon size, with a blank
     * ALPHA_8 placeholder of that size while it loads or when there is no asset.
     */
    public static void setOrRequestImage(final TextView view, final CTCAsset asset) {
        if (view == null) {
            Log.d(LOG_TAG, "View is null. | setOrRequestImage()");
        } else if (asset == null) {
            Log.d(LOG_TAG, "Image is null. | setOrRequestImage()");
            view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(Resources.getSystem(), mInstance.mSectorIconPlaceholder), null, null, null);
        } else if (asset.getUrl() == null || StringUtils.isEmpty(asset.getUrl())) {
            Log.w(LOG_TAG, "Can't load asset with empty url (backendId:" + asset.getBackendId() + ")");
            view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(Resources.getSystem(), mInstance.mSectorIconPlaceholder), null, null, null);
        } else {

            view.setTag(asset.getId());
            // The fixed icon size makes the sample size independent of the TextView's layout.
            final CacheItem cacheItem = mInstance.buildCacheItem(asset, mInstance.mSectorIconSize, mInstance.mSectorIconSize, false);
            Bitmap bitmap = mInstance.getImageFromMemoryCache(cacheItem);

            // Sector icon available in memory
            if (bitmap != null) {
                // Sampling only shrinks by powers of two, so the bitmap is scaled to the exact
                // icon size here.
                BitmapDrawable icon = new BitmapDrawable(Resources.getSystem(), Bitmap.createScaledBitmap(bitmap, mInstance.mSectorIconSize, mInstance.mSectorIconSize, true));
                view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            } else {

                // Set placeholder drawable to left of TextView first
                BitmapDrawable placeHolderDrawable = new BitmapDrawable(Resources.getSystem(), mInstance.mSectorIconPlaceholder);
                view.setCompoundDrawablesWithIntrinsicBounds(placeHolderDrawable, null, null, null);

                BroadcastReceiver receiver = new BroadcastReceiver() {
                    final WeakReference<TextView> viewReference = new WeakReference<>(view);

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (asset.getId() == intent.getIntExtra("EXTRA_IMAGE_ID", 0)) {
                            TextView view = viewReference.get();
                            if (view == null) {
                                CTCApplication.unregisterLocalBroadcastReceiver(this);
                                return;
                            }

                            Integer tag = (Integer) view.getTag();
                            if (tag == null || tag != asset.getId()) {
                                CTCApplication.unregisterLocalBroadcastReceiver(this);
                                return;
                            }

                            final String action = intent.getAction();
                            if ("ACTION_IMAGE_STORED_SUCCESS".equals(action)) {
                                // Sized for the fixed icon rather than the view, matching how the
                                // key was built.
                                cacheItem.mSampleSize = mInstance.calculateInSampleSize(mInstance.getPath(asset), mInstance.mSectorIconSize, mInstance.mSectorIconSize);
                                mInstance.decodeImageBitmap(asset, cacheItem);
                            } else if ("ACTION_IMAGE_STORED_FAILED".equals(action)) {
                                CTCApplication.unregisterLocalBroadcastReceiver(this);
                            } else if ("ACTION_IMAGE_LOADED_SUCCESS".equals(action)) {
                                Bitmap b = mInstance.getImageFromMemoryCache(cacheItem);
                                if (b != null) {
                                    // update sector icon
                                    BitmapDrawable icon = new BitmapDrawable(Resources.getSystem(), Bitmap.createScaledBitmap(b, mInstance.mSectorIconSize, mInstance.mSectorIconSize, true));
                                    view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                                }
                                // Unlike the ImageView receiver, this one stops listening on any
                                // LOADED_SUCCESS for the asset id, even when the lookup misses.
                                CTCApplication.unregisterLocalBroadcastReceiver(this);
                            } else if ("ACTION_IMAGE_LOADED_FAILED".equals(action)) {
                                CTCApplication.unregisterLocalBroadcastReceiver(this);
                            }
                        }
                    }
                };

                CTCApplication.registerLocalBroadcastReceiver(receiver, new IntentFilter("ACTION_IMAGE_LOADED_SUCCESS"));
                CTCApplication.registerLocalBroadcastReceiver(receiver, new IntentFilter("ACTION_IMAGE_LOADED_FAILED"));
                CTCApplication.registerLocalBroadcastReceiver(receiver, new IntentFilter("ACTION_IMAGE_STORED_SUCCESS"));
                CTCApplication.registerLocalBroadcastReceiver(receiver, new IntentFilter("ACTION_IMAGE_STORED_FAILED"));

                mInstance.requestImageFromDiskOrNetwork(asset, cacheItem);
            }

        }
    }

    private Bitmap getImageFromMemoryCache(CacheItem cacheItem) {
        return mMemoryCache.get(cacheItem);
    }

    /**
     * The result always comes back through broadcasts; the return value is always null.
     */
    private Bitmap requestImageFromDiskOrNetwork(final CTCAsset asset, final CacheItem cacheItem) {
        if (isDiskCached(asset)) {
            decodeImageBitmap(asset, cacheItem);
        } else {
            sendRequest(asset);
        }
        return null;
    }

    /**
     * The memory cache is checked again on the worker thread because another decode for the same
     * key may have filled it since the caller's check.
     */
    private void decodeImageBitmap(final CTCAsset asset, final CacheItem cacheItem) {
        mExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // Check if the memory cache has the image
                Bitmap bitmap = mMemoryCache.get(cacheItem);
                if (bitmap == null) {
                    try {
                        bitmap = decodeSampledBitmapFromFile(asset, cacheItem);

                        if (bitmap != null) {
                            mMemoryCache.put(cacheItem, bitmap);
                            sendBroadcast(asset, "ACTION_IMAGE_LOADED_SUCCESS");

                        } else {
                            sendBroadcast(asset, "ACTION_IMAGE_LOADED_FAILED");

                        }
                    } catch (OutOfMemoryError e) { // Not enough Memory
                        sendBroadcast(asset, "ACTION_IMAGE_LOADED_FAILED");
                        Log.e(LOG_TAG, e.getMessage(), e);
                    }
                } else {
                    sendBroadcast(asset, "ACTION_IMAGE_LOADED_SUCCESS");
                }
            }
        });
    }

    /**
     * Returns null when the file does not exist, or for a blur when it cannot be decoded.
     * BitmapFactory fills outWidth and outHeight with the sampled size, so the blur target matches
     * the decoded source.
     */
    private Bitmap decodeSampledBitmapFromFile(CTCAsset asset, CacheItem cacheItem) {
        Bitmap bitmap = null;
        File imageFile = new File(getPath(asset));

        // assert if decoding is necessary
        if (!imageFile.exists()) {
            return null;
        }

        // decoding options with the computed sample size
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Decodes at 1/inSampleSize of each dimension; 2 gives a quarter of the pixels.
        bitmapOptions.inSampleSize = cacheItem.mSampleSize;

        if (cacheItem.mWithBlur) {
            Bitmap sourceBitmap = BitmapFactoryInstrumentation.decodeFile(getPath(asset), bitmapOptions);
            if (sourceBitmap == null) {
                return null;
            }
            // create new bitmap with specs of source
            bitmap = Bitmap.createBitmap(bitmapOptions.outWidth, bitmapOptions.outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // each decode draws with a paint of its own, as the pool decodes several at once
            Paint paint = new Paint(mPaint);

            // set transparency (255 is no transparency)
            paint.setAlpha(180);
            // paint colours
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
            // apply a blur effect around pixel
            final int radius = 12;
            // Draws the source at offsets from -12 to 10 in steps of 2 on both axes, skipping
            // those outside the radius circle; alpha is 144 / (x*x + y*y + 1) in integer division,
            // times 2, so offset (-2,0) gives 28 * 2 = 56, (-4,0) gives 8 * 2 = 16 and (-12,0)
            // gives 0.
            for (int x = -radius; x < radius; x += 2)
                for (int y = -radius; y < radius; y += 2) {
                    // curve shape of blur effect
                    if (x * x + y * y > radius * radius)
                        continue;
                    // set transparency for new paint, fading with distance from the center
                    final int alpha = ((radius * radius) / (x * x + y * y + 1)) * 2;
                    paint.setAlpha(alpha);
                    // paint colours of new image lay on source image
                    canvas.drawBitmap(sourceBitmap, x, y, paint);
                }
            // Only the blurred copy is returned, so the decoded source is released here.
            sourceBitmap.recycle();
        } else
            bitmap = BitmapFactoryInstrumentation.decodeFile(getPath(asset), bitmapOptions);

        return bitmap;
    }

    /**
     * Get a right scaling of the image by using heightByte and widthByte
     *
     * @param pathName Path of the image file
     * @param width    Width of ImageView
     * @param height   Height of ImageView
     * @return An int to scale image
     */
    private int calculateInSampleSize(String pathName, int width, int height) {
        // precondition: no scaling if the file is missing or the target size is unknown
        int inSampleSize = 1;
        File file = new File(pathName);
        // An unlaid view reports 0 for width or height; it then gets sample size 1.
        if (!file.exists() || (width == 0 || height == 0)) {
            return inSampleSize;
        }

        // decode obtains information about image without allocating memory
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixel memory is
        // allocated and the returned bitmap is null.
        BitmapFactoryInstrumentation.decodeFile(pathName, bitmapOptions);

        final int heightByte = bitmapOptions.outHeight;
        final int widthByte = bitmapOptions.outWidth;

        // expected size of image is higher than requested image size
        if (heightByte > height || widthByte > width) {

            final int halfHeight = heightByte / 2;
            final int halfWidth = widthByte / 2;

            // divide image until buffers not exceeds ImageView's space
            while ((halfHeight / inSampleSize) > height && (halfWidth / inSampleSize) > width)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Receivers here match on the id extra; the URL hash extra is sent as well.
     */
    private void sendBroadcast(CTCAsset asset, String action) {
        Intent imageLoadIntent = new Intent(action);
        imageLoadIntent.putExtra("EXTRA_IMAGE_URL_HASH", asset.getUrlHash());
        imageLoadIntent.putExtra("EXTRA_IMAGE_ID", asset.getId());
        CTCApplication.sendLocalBroadcast(imageLoadIntent);
    }

    /**
     * The sample size comes from the file on disk when the key is built, so it is 1 until the
     * image has been downloaded.
     */
    private CacheItem buildCacheItem(CTCAsset image, int width, int height, boolean blur) {
        return new CacheItem(image.getUrl(), image.getUrlHash(), calculateInSampleSize(getPath(image), width, height), blur);
    }

    /**
     * Receives the bytes of one asset's download, stores them and frees the asset's slot in the
     * in-flight list.
     */
    private class ImageListener implements RawDataRequestListener {

        private final String LOG_TAG = ImageListener.class.getSimpleName();
        private CTCAsset mAsset;

        public ImageListener(CTCAsset asset) {
            super();

            if (asset == null) {
                throw new IllegalArgumentException("Asset can't be null!");
            }

            mAsset = asset;
        }

        @Override
        public void onResponse(byte[] response) {
            // The STORED_SUCCESS broadcast is sent inside saveToDiskCache, before the URL hash
            // leaves the in-flight list.
            ImageCache.getInstance().saveToDiskCache(mAsset, response);
            mAssetQueue.remove(mAsset.getUrlHash());
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            // Freeing the slot lets a later request retry, and STORED_FAILED lets waiting
            // receivers stop listening.
            mAssetQueue.remove(mAsset.getUrlHash());
            sendBroadcast(mAsset, "ACTION_IMAGE_STORED_FAILED");

            Log.e(LOG_TAG, error.getMessage(), error);
            TrackingHelper.trackHttpError(error, mAsset.getUrl());
        }
    }

    private class BitmapLruCache extends LruCache<CacheItem, Bitmap> {

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(CacheItem key, Bitmap bitmap) {
            // Weighs each entry by its pixel bytes, matching the byte capacity given to the
            // constructor.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    /**
     * Memory-cache key for one decoded variant of an asset: URL, URL hash, sample size and blur
     * flag.
     */
    private class CacheItem {
        /**
         * Not final because receivers raise the sample size after a download; it must change
         * before the item is put, as a changed hash cannot find an entry stored under the old one.
         */
        private int mSampleSize = 1;
        private boolean mWithBlur = false;
        private final String mUrl;
        private final String mUrlHash;

        public CacheItem(String url, String urlHash, int sampleSize, boolean withBlur) {
            mUrl = url;
            mUrlHash = urlHash;
            mSampleSize = sampleSize;
            mWithBlur = withBlur;
        }

        @Override
        public boolean equals(Object that) {
            if (that == null)
                return false;

            if (that == this)
                return true;

            if (!(that instanceof CacheItem))
                return false;

            // Equality compares the fields that feed hashCode, so any field added must do both.
            final CacheItem other = (CacheItem) that;
            return mSampleSize == other.mSampleSize && mWithBlur == other.mWithBlur
                    && TextUtils.equals(mUrl, other.mUrl) && TextUtils.equals(mUrlHash, other.mUrlHash);
        }

        @Override
        public int hashCode() {
            int hash = 7;
            if (mUrl != null) {
                hash = 217 + mUrl.hashCode();
            }
            if (mUrlHash != null) {
                hash = hash * 31 + mUrlHash.hashCode();
            }
            // The sample size and blur factor (37 or 41) multiply the whole hash, so the same URL
            // at other settings lands on other values; overflow wraps as usual in int arithmetic.
            return hash * 31 * (mWithBlur ? 37 : 41) * 31 * mSampleSize;
        }
    }

}
