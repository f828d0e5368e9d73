/*
 * Keeps bitmaps by string id in a synchronized map of soft references, so the garbage collector
 * may reclaim them under memory pressure; get then returns null, as it does for an unknown id.
 */
package com.drasatro.common.utils.img;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
    private Map<String, SoftReference<Bitmap>> cache =
            Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public MemoryCache() {
    }

    public void clear() {
        cache.clear();
    }

    public Bitmap get(String id) {
        if (!cache.containsKey(id)) return null;
        return cache.get(id).get();
    }

    public void put(String id, Bitmap bitmap) {
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

}
