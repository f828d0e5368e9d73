/*
 * Loads images into ImageViews off the UI thread. display answers from the soft-reference memory
 * cache when it can; otherwise it shows the placeholder and queues a FetchTask on a five-thread
 * pool shared by every instance. FetchTask reads a local file if the URL is a path, then the disk
 * cache file, then downloads into that file, stores the result in memory and posts a DisplayTask
 * to the view's Activity. viewUrls holds the last URL asked for each view, and the tasks compare
 * against it to drop results for a view that was rebound.
 */
package com.drasatro.common.utils.img;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.AppConstants;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader implements Serializable {

    private static final long serialVersionUID = -7140969284694678147L;
    private final int maxSize = 4 * 1024;
    MemoryCache memoryCache = new MemoryCache();
    DiskCache diskCache;
    /**
     * Weak keys let views be collected without being removed here; the map is synchronized because
     * display writes it while worker threads read it.
     */
    private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private static ExecutorService executor;

    public ImageLoader(Context context, AppConstants.CacheType type) {
        diskCache = new DiskCache(context, type);
    }

    private boolean isLocalPath(String url) {
        String lower = url.toLowerCase();
        return !(lower.startsWith("http:") || lower.startsWith("https:"));
    }

    /**
     * A negative maxWidth or maxHeight makes decodeSampled try the full-size image first; a
     * missing file gives null without any decode attempt.
     */
    private Bitmap decodeFile(File f, LoadRequest request) {
        if (!f.exists()) return null;
        return BitmapUtils.decodeSampled(f.getAbsolutePath(),
                request.options.maxWidth < 0 || request.options.maxHeight < 0,
                request.options.maxWidth, request.options.maxHeight);
    }

    /**
     * Order matters: a readable local path wins; otherwise the string is used as a disk cache key,
     * and only a cache miss triggers a network download into that same file.
     */
    private Bitmap loadBitmap(LoadRequest request) {
        if (isLocalPath(request.url)) {
            final Bitmap bmp = decodeFile(new File(request.url), request);
            if (bmp != null) return bmp;
        }
        File f = diskCache.getCacheFile(request.url);
        //from cache dir
        Bitmap b = decodeFile(f, request);
        if (b != null) {
            try {
                f.setLastModified(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }
        //from web
        int code = HttpClient.download(request.url, request.options.tag, f);
        // HttpClient.download reports success only as 0; any other code returns a null bitmap,
        // which leaves the view on its placeholder.
        if (code != 0) return null;
        return decodeFile(f, request);
    }

    private static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(5);
        }
        return executor;
    }

    private void submitLoad(String url, ImageView imageView, DisplayOptions options) {
        LoadRequest request = new LoadRequest(url, imageView, options);
        getExecutor().submit(new FetchTask(request));
    }

    private class LoadRequest {
        public String url;
        public ImageView view;
        public DisplayOptions options;

        public LoadRequest(String _url, ImageView _view, DisplayOptions _options) {
            this.url = _url;
            this.view = _view;
            this.options = _options;
        }
    }

    class FetchTask implements Runnable {

        LoadRequest request;

        FetchTask(LoadRequest r) {
            request = r;
        }

        @Override
        public void run() {
            // Checked before the load to skip work for a rebound view and again after it; the
            // bitmap is cached in between regardless, and a null result is stored as an empty
            // reference that MemoryCache.get reads as a miss.
            if (isRequestCancelled(request)) return;
            Bitmap bmp = loadBitmap(request);
            memoryCache.put(request.url, bmp);
            if (isRequestCancelled(request)) return;
            // The view's context must be an Activity, because view updates have to run on its UI
            // thread.
            DisplayTask task = new DisplayTask(bmp, request);
            ((Activity) request.view.getContext()).runOnUiThread(task);
        }
    }

    class DisplayTask implements Runnable {
        Bitmap bitmap;
        LoadRequest request;

        public DisplayTask(Bitmap b, LoadRequest req) {
            this.bitmap = b;
            request = req;
        }

        @Override
        public void run() {
            // Checked a third time on the UI thread, where display also runs, so a rebinding made
            // after the post still wins.
            if (isRequestCancelled(request)) return;
            if (bitmap != null) {
                request.view.setImageBitmap(bitmap);
                if (request.options.onLoaded != null) {
                    request.options.onLoaded.run();
                }
            } else {
                request.view.setImageResource(request.options.placeholderRes);
            }
        }
    }

    public void display(String url, ImageView imageView, DisplayOptions options) {
        // Recording the URL first marks any earlier request for this view as cancelled before the
        // cache lookup or new load.
        viewUrls.put(imageView, url);
        Bitmap bmp = memoryCache.get(url);
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
            if (options.onLoaded != null) ((Activity) imageView.getContext()).runOnUiThread(options.onLoaded);
            return;
        } else {
            imageView.setImageResource(options.placeholderRes);
        }

        submitLoad(url, imageView, options);
    }

    public void clearCache() {
        memoryCache.clear();

        diskCache.clearAll();
    }

    /**
     * True when the view's latest URL is missing or differs: a view bound to A and then to B makes
     * A's tasks stop.
     */
    boolean isRequestCancelled(LoadRequest request) {
        String currentUrl = viewUrls.get(request.view);
        return !(currentUrl != null && currentUrl.equals(request.url));
    }

    /**
     * A non-static inner class, so instances are made through a loader, as loader.new
     * DisplayOptions(...). The tag goes to HttpClient.download; a negative max size means try full
     * size first, and zero means 360 wide or 480 high.
     */
    public class DisplayOptions {
        protected int placeholderRes;
        protected int maxHeight;
        protected int maxWidth;
        protected String tag;
        protected Runnable onLoaded = null;
        protected boolean noMemoryCache = false;
        protected boolean useDiskCache = false;

        public DisplayOptions(int _placeholderRes, int _maxWidth, int _maxHeight, String _tag) {
            this.placeholderRes = _placeholderRes;
            this.maxHeight = _maxHeight;
            this.maxWidth = _maxWidth;
            tag = _tag;
        }

        public DisplayOptions(int _placeholderRes, int _maxWidth, int _maxHeight, Runnable _onLoaded) {
            this.placeholderRes = _placeholderRes;
            this.maxHeight = _maxHeight;
            this.maxWidth = _maxWidth;
            onLoaded = _onLoaded;
        }

        public DisplayOptions(int _placeholderRes, int _maxWidth, int _maxHeight, Runnable _onLoaded, String _tag) {
            this.placeholderRes = _placeholderRes;
            this.maxHeight = _maxHeight;
            this.maxWidth = _maxWidth;
            onLoaded = _onLoaded;
            tag = _tag;
        }

        public DisplayOptions(int _placeholderRes, int _maxWidth, int _maxHeight, String _tag, boolean _useDiskCache) {
            this.placeholderRes = _placeholderRes;
            this.maxHeight = _maxHeight;
            this.maxWidth = _maxWidth;
            tag = _tag;
            useDiskCache = _useDiskCache;
        }
    }
}
