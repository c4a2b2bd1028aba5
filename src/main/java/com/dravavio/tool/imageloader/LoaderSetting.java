package com.dravavio.tool.imageloader;

/** Where ImageLoader keeps its disk cache and how many bytes it may hold. */
public class LoaderSetting {

    private String cachePath;
    private long cacheSize;

    public LoaderSetting setCachePath(String cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    public LoaderSetting setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
        return this;
    }

    public String getCachePath() {
        return cachePath;
    }

    public long getCacheSize() {
        return cacheSize;
    }
}
