/*
 * loadImage, called on the main thread, records the url as the latest one wanted for the view in
 * PENDING and hands the work to a pool of three daemon threads. Each task calls load, which reads
 * the cached file or the asset or network source, stores fresh bytes through save, and decodes
 * them. A decoded bitmap is posted back to the main thread, where the PENDING check decides
 * whether the view still wants it. save is synchronized, so concurrent tasks write and trim the
 * cache folder one at a time.
 */
package com.dravavio.tool.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dravavio.tool.utils.FileIOUtils;
import com.dravavio.tool.utils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread into ImageViews, through a disk cache named by the MD5 of the
 * url. A view only takes the image of the url it asked for last; a failed load leaves it as it is.
 */
public final class ImageLoader {

    private static final String ASSET_PREFIX = "file:///android_asset/";
    /** The url each view waits for; touched on the main thread only. */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "ImageLoader");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile LoaderSetting setting = new LoaderSetting();

    private ImageLoader() {
    }

    public static void setLoaderSetting(LoaderSetting loaderSetting) {
        setting = loaderSetting;
    }

    public static void loadImage(Context context, final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            // Clearing the entry makes any load still running for this view drop its result.
            PENDING.remove(imageView);
            return;
        }
        PENDING.put(imageView, url);
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(() -> {
            final Bitmap bitmap = load(appContext, url);
            if (bitmap != null) {
                ThreadUtils.runOnUiThread(() -> {
                    // A later loadImage for the same view has replaced the url, so an older result
                    // that arrives after it is discarded.
                    if (url.equals(PENDING.get(imageView))) {
                        PENDING.remove(imageView);
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(Context context, String url) {
        // Read once, so a single load uses the path and size of one setting even if
        // setLoaderSetting runs meanwhile; with no cache path, as in the default setting, every
        // load goes to the source and nothing is saved.
        LoaderSetting current = setting;
        File dir = TextUtils.isEmpty(current.getCachePath()) ? null : new File(current.getCachePath());
        try {
            byte[] data;
            File file = dir == null ? null : new File(dir, md5(url));
            if (file != null && file.isFile()) {
                data = FileIOUtils.readBytesFromStream(new FileInputStream(file));
                // Touching the file on a hit makes the trim in save treat it as recently used.
                file.setLastModified(System.currentTimeMillis());
            } else {
                data = FileIOUtils.readBytesFromStream(url.startsWith(ASSET_PREFIX) ? context.getAssets().open(url.substring(ASSET_PREFIX.length()))
                        : new URL(url).openStream());
                if (file != null) {
                    save(dir, file, data, current.getCacheSize());
                }
            }
            // decodeByteArray gives null for bytes that are not an image.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the file, then deletes the oldest files while the folder holds more than maxSize bytes. */
    private static synchronized void save(File dir, File file, byte[] data, long maxSize) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // Written aside and renamed, so that a reader never sees half a file.
        File temp = new File(dir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        if (!temp.renameTo(file)) {
            temp.delete();
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Oldest modified first; e.g. with a limit of 100 and files of 60, 50 and 30 bytes (total
        // 140), the oldest 60-byte file is deleted, leaving 80, and the loop stops.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length && total > maxSize; i++) {
            long length = files[i].length();
            if (files[i].delete()) {
                total -= length;
            }
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads back to the full 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
