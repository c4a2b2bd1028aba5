/*
 * Sets up app-wide services when the process starts: crash and ANR reports written as time-named
 * text files under the external app cache, the image loader's disk cache, the video player
 * backend, and an extra startup hook looked up by class name.
 */
package com.renberia.app;

import androidx.multidex.MultiDexApplication;

import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.imageloader.LoaderSetting;
import com.dravavio.tool.utils.ANRUtils;
import com.dravavio.tool.utils.CrashUtils;
import com.dravavio.tool.utils.FileIOUtils;
import com.dravavio.tool.utils.PathUtils;
import com.dravavio.tool.utils.TimeUtils;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class App extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Computed once and captured by the listeners below, so every report is written under
        // these folders whenever it fires.
        final String crashDir = PathUtils.getExternalAppCachePath() + File.separator + "Crash";
        final String anrDir = PathUtils.getExternalAppCachePath() + File.separator + "ANR";
        final String imageCacheDir = PathUtils.getExternalAppCachePath() + File.separator + "ImageLoader";
        CrashUtils.init(new CrashUtils.OnCrashListener() {
            @Override
            public void onCrash(CrashUtils.CrashInfo info) {
                // The file name is the current time string plus .txt, and the content is the crash
                // info's string form.
                FileIOUtils.writeFileFromBytesByStream(crashDir + File.separator + TimeUtils.date2String(TimeUtils.getNowDate()) + ".txt", info.toString().getBytes());
            }
        });
        ANRUtils.init(new ANRUtils.ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRUtils.ANRError error) {
                FileIOUtils.writeFileFromBytesByStream(anrDir + File.separator + TimeUtils.date2String(TimeUtils.getNowDate()) + ".txt", error.getMessage().getBytes());
            }
        });
        // 256 * 1024 * 1024 is 268,435,456 bytes, a 256 MiB cap on the image cache.
        ImageLoader.setLoaderSetting(new LoaderSetting().setCachePath(imageCacheDir).setCacheSize(256 * 1024 * 1024));
        PlayerFactory.setPlayManager(IjkPlayerManager.class); //设置ijk

        try {
            // The hook class needs a public static no-argument onCreate, since the method is
            // invoked with a null target; if the class is absent the exception is only printed and
            // startup goes on.
            Class<?> cls = Class.forName("com.renberia.app.DiffApp");
            Method onCreate = cls.getMethod("onCreate");
            onCreate.invoke(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
