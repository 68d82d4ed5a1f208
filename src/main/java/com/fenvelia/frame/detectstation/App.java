/*
 * Sets up the process once at start: storage path, the xUtils and Http libraries, the image loader
 * and location helper, and an activity lifecycle hook. It then serves as a process-wide access
 * point through getApp for the user session, which it reads back from stored JSON each time. The
 * lifecycle callbacks count started activities so a single listener learns when the whole app
 * moves to the foreground or the background. Everything depends on onCreate having run, since
 * instance, the image options and the storage path are only filled in there.
 */
package com.fenvelia.frame.detectstation;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSON;
import com.fenvelia.frame.detectstation.entity.User;
import com.fenvelia.frame.detectstation.utils.LocationUtils;
import com.fenvelia.frame.detectstation.utils.Utils;
import com.fenvelia.http.Http;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xutils.x;

public class App extends Application {

    private DisplayImageOptions imageOption = null;
    private Map<String, String> urlTable = new HashMap<String, String>();

    private String SDCardPath = null;

    /**
     * Set in onCreate, so getApp returns null until the Application has been created.
     */
    private static App instance;
    public static final String EXTRA = "/bar/";

    private File cacheFile;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        instance = this;
        SDCardPath = getSplashPath();

        Log.e("XXX", "SDCardPath=" + SDCardPath);

        x.Ext.init(this);
        // The verifier only delegates to the platform's default HTTPS hostname check, so xUtils
        // requests are checked the same way HttpsURLConnection checks them.
        x.Ext.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });

        Http.initContext(this);

        initImageLoader();

        //注册定位功能
        LocationUtils.getInstance().setContext(this);

        registerActivityLifecycleCallbacks(lifeListener);
    }

    /**
     * Number of activities that are started and not yet stopped; it moves between 0 and 1 exactly
     * when the app as a whole enters or leaves the foreground.
     */
    private int mFinalCount = 0;
    private App.OnAppStatusListener mOnAppStatusListener = null;
    /**
     * Worked example: A starts (count 1, onStepFore), B starts (2), A stops (1), B stops (0,
     * onStepBack). Switching between activities therefore fires neither callback, because the next
     * one starts before the previous one stops.
     */
    private Application.ActivityLifecycleCallbacks lifeListener = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            mFinalCount++;

            Log.e("onActivityStarted",""+mFinalCount);
            if (mFinalCount == 1) {
                if (mOnAppStatusListener != null) {
                    mOnAppStatusListener.onStepFore();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            mFinalCount--;

            Log.i("onActivityStopped",""+mFinalCount);
            if (mFinalCount == 0) {
                if (mOnAppStatusListener != null) {
                    mOnAppStatusListener.onStepBack();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Three loader threads, a memory cache that holds bitmaps only weakly, and a disk cache with
     * no size limit in the library's cache directory; the same directory is exposed through
     * getCacheFile.
     */
    private void initImageLoader() {
        cacheFile =    StorageUtils.getCacheDirectory(this);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .memoryCache(new WeakMemoryCache())
                .diskCache(new UnlimitedDiskCache(cacheFile))
                .build();

        ImageLoader.getInstance().init(config);

        // The app icon stands in while an image loads, when it fails and when the URI is empty;
        // RGB_565 uses half the memory of ARGB_8888 but drops alpha.
        imageOption = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.app_icon)
                .showImageOnLoading(R.mipmap.app_icon)
                .showImageForEmptyUri(R.mipmap.app_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .build();
    }

    public File getCacheFile() {
        return cacheFile;
    }

    public DisplayImageOptions getDisplayImageOptions() {
        return imageOption;
    }

    /**
     * Counts as logged in only when the stored user has a non-empty token, so a missing user
     * record and an empty token both read as logged out.
     */
    public boolean isLogined() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Never returns null: a null user or an empty token both give "", which keeps string
     * concatenation such as Fragment2's token query safe to build.
     */
    public String getToken() {
        User userInfo = getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            return userInfo.getToken();
        }
        return "";
    }

    /**
     * Parses the stored JSON again on every call rather than caching it, so a value written by
     * MainActivity's refresh callback is seen on the next call.
     */
    public User getUserInfo() {
        String json = Utils.Companion.getStringValueFromXml(getApplicationContext(), Param.Companion.getUSER_INFO(), Param.Companion.getUSER_INFO());
        return JSON.parseObject(json, User.class);
    }

    public String getSDCardPath() {
        return SDCardPath;
    }

    /**
     * Removes the stored user JSON that getToken reads and turns the working flag off, after which
     * isLogined reports false.
     */
    public void logout() {
        Utils.Companion.clearXmlStringValue(getApplicationContext(), Param.Companion.getUSER_INFO(), Param.Companion.getUSER_INFO());
        Utils.Companion.setXmlBooleanValue(getApplicationContext(), Param.Companion.getWORKING(), Param.Companion.getWORKING(), false);
    }

    public static App getApp() {
        return instance;
    }

    /**
     * Prefers a "/bar/" folder at the external storage root and proves it is writable by writing
     * and deleting a probe file; when storage is not mounted, the folder cannot be created or any
     * step throws, it falls back to "/bar/" under the app's private files directory.
     */
    private String getSplashPath() {
        String path = "";
        boolean successed = false;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path = Environment.getExternalStorageDirectory().getPath() + EXTRA;
                File f = new File(path);
                // mkdir creates only the last path element, which is enough here because the
                // storage root already exists.
                if (f.exists() || f.mkdir()) {
                    f = new File(path + File.separator + "try.txt");
                    try (FileOutputStream out = new FileOutputStream(f)) {
                        out.write("try".getBytes());
                        out.flush();
                    }

                    f.delete();

                    successed = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // successed stays false on every failure path, including an exception thrown after the
        // path was assigned, so the external path is never returned unless the probe write
        // finished.
        if (!successed) {
            path = getApplicationContext().getFilesDir().getPath() + EXTRA;
        }

        return path;
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null disables the
     * callbacks.
     */
    public void setOnAppStatusListener(final App.OnAppStatusListener listener){
        mOnAppStatusListener = listener;
    }

    public interface OnAppStatusListener{
        void onStepFore();
        void onStepBack();
    }
}
