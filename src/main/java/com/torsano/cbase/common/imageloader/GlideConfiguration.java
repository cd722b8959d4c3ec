/*
 * Sets Glide's global options before it builds its engine: bitmaps are decoded as RGB_565, and the
 * memory cache is an LRU sized to one eighth of the heap limit. Glide's own default cache and
 * bitmap-pool sizes are computed only so they can be logged in megabytes next to the chosen size.
 * registerComponents adds nothing.
 */
package com.torsano.cbase.common.imageloader;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

/**
 * 功能描述：图片加载配置类
 */

public class GlideConfiguration implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, so it drops alpha and
        // some colour precision to halve bitmap memory.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);

        // The value is in bytes. For example, a 256 MB heap gives 268435456 bytes, and dividing by
        // 8 gives a 33554432-byte (32 MB) cache.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();//获取系统分配给应用的总内存大小
        //给LruCache分配1/8的内存
        int memoryCacheSize = maxMemory / 8;


        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        // Dividing by 1024 twice turns bytes into whole megabytes, and integer division drops the
        // fraction; both values feed only the log line.
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize()/1024/1024;
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize()/1024/1024;

        // LruResourceCache takes its limit in bytes, so the value passed here is the byte count,
        // not the megabyte figures above.
        builder.setMemoryCache( new LruResourceCache(memoryCacheSize));
        Log.i("jun","maxMemory:"+maxMemory +", cacheSize" +memoryCacheSize
                    +", defaultMemoryCacheSize " +defaultMemoryCacheSize
                    +", defaultBitmapPoolSize" +defaultBitmapPoolSize);

    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
