/*
 * Loads images into ImageViews through a singleton that displayImage initialises on first use.
 * displayImage first checks the memory cache. On a miss it shows the loading placeholder and
 * queues load on a three-thread pool, which fetches or reads the file, decodes it subsampled to
 * the view size, caches the bitmap and posts it back to the main thread. mViewUris records the uri
 * each view last asked for, so a late result for a reused view is dropped. mFailedLoads remembers
 * failures for resume to retry. Both maps have weak keys, so collected views drop out on their
 * own.
 */
package com.pelnoren.audiobook.app.image.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small image loader: http(s) urls (cached on disk under the cache dir), file paths and drawable
 * resources are decoded on a background pool, kept in a memory LruCache and shown on the main
 * thread through the options' displayer. Call displayImage on the main thread.
 */
public class ImageLoader {
    private static final String DRAWABLE_PREFIX = "drawable://";
    private static volatile ImageLoader sInstance;

    /**
     * The pool posts its results through this handler so that views are only touched on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used when displayImage gets null options: no placeholders, no displayer, and duplicate loads
     * allowed.
     */
    private final DisplayImageOptions mDefaultOptions = new DisplayImageOptions.Builder().build();
    /** Uri each view shows or waits for; main thread only. */
    private final Map<ImageView, String> mViewUris = new WeakHashMap<>();
    /** Views whose last load failed, retried by resume(); main thread only. */
    private final Map<ImageView, FailedLoad> mFailedLoads = new WeakHashMap<>();
    private Context mContext;
    private LruCache<String, Bitmap> mMemoryCache;
    private File mDiskCacheDir;
    private ExecutorService mExecutor;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (null == sInstance) {
            synchronized (ImageLoader.class) {
                if (null == sInstance) sInstance = new ImageLoader();
            }
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        // Only the first call takes effect; later calls, from any context, keep the first
        // application context, caches and pool.
        if (null != mContext) return;
        mContext = context.getApplicationContext();
        // An eighth of the heap, counted in KB.
        int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // Keys are uris and sizes are counted in KB. With a 256 MB heap the limit is 268435456 /
        // 1024 / 8 = 32768 KB of bitmaps before the least recently used ones are evicted.
        mMemoryCache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
        mDiskCacheDir = new File(mContext.getCacheDir(), "images");
        // The result is not checked here; download calls mkdirs again before each write.
        mDiskCacheDir.mkdirs();
        mExecutor = Executors.newFixedThreadPool(3, runnable -> {
            Thread thread = new Thread(runnable, "image-loader");
            // Daemon threads do not keep the process alive once other threads end.
            thread.setDaemon(true);
            return thread;
        });
    }

    public synchronized boolean isInited() {
        return null != mContext;
    }

    /**
     * Loads again the images that failed earlier into views that are still on screen and still
     * meant to show them.
     */
    public void resume() {
        if (mFailedLoads.isEmpty()) return;
        // The entries are copied and the map cleared before looping, because displayImage removes
        // entries from mFailedLoads during the loop and iterating the live map would throw
        // ConcurrentModificationException.
        ArrayList<Map.Entry<ImageView, FailedLoad>> failed = new ArrayList<>(mFailedLoads.entrySet());
        mFailedLoads.clear();
        for (Map.Entry<ImageView, FailedLoad> entry : failed) {
            ImageView view = entry.getKey();
            // Views that are detached from the window get no retry, and their failure is forgotten
            // because the map was already cleared.
            if (null != view && view.isAttachedToWindow())
                displayImage(entry.getValue().uri, view, entry.getValue().options);
        }
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, null);
    }

    public void displayImage(int drawableRes, ImageView imageView) {
        displayImage(drawableRes, imageView, null);
    }

    /** Without a displayer the resource is set directly; with one it is decoded like a url. */
    public void displayImage(int drawableRes, ImageView imageView, DisplayImageOptions options) {
        if (null == imageView) return;
        if (null == options || null == options.displayer) {
            // Setting a resource directly cancels any pending retry and records the drawable uri,
            // so a result that arrives later for an older uri is discarded.
            mFailedLoads.remove(imageView);
            mViewUris.put(imageView, DRAWABLE_PREFIX + drawableRes);
            imageView.setImageResource(drawableRes);
            return;
        }
        // Takes the asynchronous path so that the displayer receives a Bitmap.
        displayImage(DRAWABLE_PREFIX + drawableRes, imageView, options);
    }

    public void displayImage(final String uri, ImageView imageView, DisplayImageOptions options) {
        if (null == imageView) return;
        // Lazy start-up from the view's context, for callers that never called init.
        if (!isInited()) init(imageView.getContext());
        final DisplayImageOptions opts = null != options ? options : mDefaultOptions;
        mFailedLoads.remove(imageView);
        // An empty or null uri removes the view's record, so any load still pending for it is
        // dropped. The view then shows the empty-uri placeholder, or is cleared when that
        // placeholder is 0.
        if (TextUtils.isEmpty(uri)) {
            mViewUris.remove(imageView);
            imageView.setImageDrawable(drawable(imageView, opts.imageResForEmptyUri));
            return;
        }
        // With duplicate loads off, a repeat call for the uri the view already shows or is loading
        // returns at once and leaves the view as it is.
        if (!opts.duplicateLoadUriToDisplay && uri.equals(mViewUris.get(imageView))) return;
        // Recorded before the cache check, so the newest request for a view always decides which
        // result it keeps.
        mViewUris.put(imageView, uri);

        Bitmap cached = mMemoryCache.get(uri);
        if (null != cached) {
            show(imageView, cached, opts);
            return;
        }
        // With no loading placeholder set, the view keeps its current image until the result
        // arrives.
        if (0 != opts.imageResOnLoading) imageView.setImageDrawable(drawable(imageView, opts.imageResOnLoading));

        // Sizes are read now, on the main thread; a view not yet laid out reports 0 and falls back
        // to the screen's size.
        final int[] size = targetSize(imageView);
        // The task holds the view weakly, so a queued load does not keep a discarded view alive.
        final WeakReference<ImageView> viewRef = new WeakReference<>(imageView);
        mExecutor.execute(() -> {
            final Bitmap bitmap = load(uri, size[0], size[1]);
            // Cached even if the view has since moved on to another uri, so a later request for
            // this uri is served from memory.
            if (null != bitmap) mMemoryCache.put(uri, bitmap);
            mMainHandler.post(() -> {
                ImageView view = viewRef.get();
                // The view may have been given another uri meanwhile (recycled list items).
                if (null == view || !uri.equals(mViewUris.get(view))) return;
                if (null != bitmap) {
                    show(view, bitmap, opts);
                } else {
                    // On failure the record is removed and the view queued for resume, then the
                    // fail placeholder is shown when one is set.
                    mViewUris.remove(view);
                    mFailedLoads.put(view, new FailedLoad(uri, opts));
                    if (0 != opts.imageResOnFail) view.setImageDrawable(drawable(view, opts.imageResOnFail));
                }
            });
        });
    }

    private static void show(ImageView view, Bitmap bitmap, DisplayImageOptions options) {
        if (null != options.displayer) options.displayer.display(bitmap, view);
        else view.setImageBitmap(bitmap);
    }

    private static Drawable drawable(ImageView view, int res) {
        // A resource id of 0 means no placeholder and gives a null drawable, which clears the
        // view.
        return 0 == res ? null : ContextCompat.getDrawable(view.getContext(), res);
    }

    /** The view's size if known, else the screen's. */
    private int[] targetSize(ImageView view) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        return new int[]{width, height};
    }

    /** Runs on the pool; null when the image cannot be fetched or decoded. */
    private Bitmap load(String uri, int width, int height) {
        try {
            // Drawable uris are turned back into a bitmap at the drawable's own size and are not
            // scaled to the view.
            if (uri.startsWith(DRAWABLE_PREFIX))
                return drawableBitmap(Integer.parseInt(uri.substring(DRAWABLE_PREFIX.length())));
            File file;
            if (uri.startsWith("http://") || uri.startsWith("https://")) file = download(uri);
            else if (uri.startsWith("file://")) file = new File(Uri.parse(uri).getPath());
            else if (uri.startsWith("/")) file = new File(uri);
            else return null;
            if (null == file || !file.isFile()) return null;
            return decode(file, width, height);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private Bitmap drawableBitmap(int res) {
        Drawable drawable = ContextCompat.getDrawable(mContext, res);
        if (null == drawable) return null;
        // A bitmap drawable hands back its own bitmap without copying it.
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        // Vector and shape drawables are drawn at their intrinsic size.
        int width = Math.max(1, drawable.getIntrinsicWidth()), height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Returns the disk-cached copy, downloading it first when missing. */
    private File download(String uri) throws Exception {
        // The cache file name is the MD5 of the uri as 32 hex characters, so each url maps to one
        // file.
        String name = md5(uri);
        File file = new File(mDiskCacheDir, name);
        // Only a non-empty file counts as a hit; an empty one is downloaded again.
        if (file.isFile() && file.length() > 0) return file;
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(20_000);
            // Any status other than 200 returns null before anything is written to disk.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            mDiskCacheDir.mkdirs();
            // Writing to a temp file and then renaming it keeps a partly written image from ever
            // sitting under the final name. A failed rename deletes the temp file and reports the
            // download as failed.
            File tmp = File.createTempFile(name, ".tmp", mDiskCacheDir);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                return null;
            }
            return file;
        } finally {
            // Runs on every path, including early returns and exceptions.
            connection.disconnect();
        }
    }

    /** Decodes with the largest power-of-two subsampling that keeps both sides at least the target. */
    private static Bitmap decode(File file, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's size and allocates no pixels.
        options.inJustDecodeBounds = true;
        decodeStream(file, options);
        // A file the decoder cannot read yields no positive size, so null is returned before the
        // full decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        // Example: a 4000x3000 image for a 1080x800 target. At 2000x1500 both sides are still
        // large enough, but at 1000x750 the width is below 1080, so sample stays 2 and the bitmap
        // comes out 2000x1500.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) sample *= 2;
        options.inJustDecodeBounds = false;
        // Each side is divided by sample, which cuts memory by sample squared.
        options.inSampleSize = sample;
        return decodeStream(file, options);
    }

    /** Reads through a buffered stream, so the decoder never needs the file's descriptor (closed to it on this host). */
    private static Bitmap decodeStream(File file, BitmapFactory.Options options) throws IOException {
        // A new stream is opened for each pass, because the bounds pass has already read the first
        // one.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder builder = new StringBuilder();
        // Masking with 0xff keeps a negative byte as two hex digits; for example, byte -1 becomes
        // "ff".
        for (byte b : digest) builder.append(String.format("%02x", b & 0xff));
        return builder.toString();
    }

    /**
     * Holds what resume needs to repeat a failed load with the same uri and options.
     */
    private static final class FailedLoad {
        final String uri;
        final DisplayImageOptions options;

        FailedLoad(String uri, DisplayImageOptions options) {
            this.uri = uri;
            this.options = options;
        }
    }
}
