/*
 * Wraps xUtils' x.http() in a lazily created singleton that offers POST, GET, PUT, DELETE, upload
 * and download, and each of these returns the library's Cancelable so the caller can abort the
 * request. initContext has to be called before the first getInstance, because that first call
 * hands the stored Application to x.Ext.init and later calls do not. Every request method builds
 * an anonymous xUtils callback. It forwards success and errors to the caller's callback only when
 * that callback is non-null, and it leaves the waiting, start and finish events empty. Of the
 * request methods, only uploadFile passes cancellation on to the caller.
 */
package com.fenvelia.http;

import android.app.Application;

import com.fenvelia.http.impl.FileCallback;
import com.fenvelia.http.impl.RequestCallback;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.x;

public class Http {

    /**
     * The single shared instance, created on the first getInstance call and never replaced.
     */
    private static Http intance;
    /**
     * The Application stored by initContext. It is read only when the instance is first created,
     * so setting it afterwards does not re-run x.Ext.init.
     */
    private static Application context;

    public static void initContext(Application application) {
        context = application;
    }

    /**
     * Synchronized so that two threads arriving together cannot both see null, build two instances
     * and initialise xUtils twice.
     */
    public static synchronized Http getInstance() {
        if (intance == null) {
            intance = new Http();
            // Runs once, with whatever initContext stored; if initContext was never called, null
            // is what gets passed.
            x.Ext.init(context);
            // xUtils debug mode is switched on with no condition, since nothing here checks a
            // build flag.
            x.Ext.setDebug(true);
        }
        return intance;
    }

    private Http() {
    }

    /**
     * Shared body of post and get: type 0 sends a POST, 1 sends a GET, and any other value sends
     * nothing and returns null instead of a Cancelable.
     */
    private Callback.Cancelable requestWithType(NormalRequestParams params,
                                                final RequestCallback callback, int type) {

        // Events reach the caller's callback only when it is non-null; with a null callback the
        // request still goes out and its result is dropped.
        Callback.CommonCallback<String> commonCallback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback)
                    callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback)
                    callback.onfailed(ex, isOnCallback);
            }

            // Cancellation is not forwarded to RequestCallback.onCancelled here.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };

        // For example, get(params, cb) passes 1, so the case below calls x.http().get with the
        // wrapping callback.
        switch (type) {
            case 0:
                return x.http().post(params, commonCallback);
            case 1:
                return x.http().get(params, commonCallback);
            default:
                return null;
        }
    }

    /**
     * 发送post请求
     */
    public Callback.Cancelable post(NormalRequestParams params,
                                    RequestCallback callback) {
        return requestWithType(params, callback, 0);
    }

    /**
     * 发送get请求
     */
    public Callback.Cancelable get(NormalRequestParams params,
                                   RequestCallback callback) {
        return requestWithType(params, callback, 1);
    }

    /**
     * 删除数据
     */

    public Callback.Cancelable delete(NormalRequestParams params,
                                      final RequestCallback callback) {
        Callback.CommonCallback<String> commonCallback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback)
                    callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback)
                    callback.onfailed(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
        // DELETE goes through the generic request call with an explicit HttpMethod; the wrapping
        // callback is built the same way as in requestWithType.
        return x.http().request(HttpMethod.DELETE, params,
                commonCallback);
    }

    /**
     * 更新数据
     */
    public Callback.Cancelable put(NormalRequestParams params,
                                   final RequestCallback callback) {
        Callback.CommonCallback<String> commonCallback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (null != callback)
                    callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback)
                    callback.onfailed(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
        // Same as delete, but with HttpMethod.PUT.
        return x.http().request(HttpMethod.PUT, params, commonCallback);
    }

    /**
     * 上传文件
     */
    public Callback.Cancelable uploadFile(NormalRequestParams params,
                                          final FileCallback callback) {
        Callback.ProgressCallback<File> progressCallback = new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            // Progress values are passed through unchanged, along with the library's isDownloading
            // flag.
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (null != callback)
                    callback.onLoading(total, current, isDownloading);
            }

            @Override
            public void onSuccess(File result) {
                if (null != callback)
                    callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback)
                    callback.onfailed(ex, isOnCallback);
            }

            // The one request method whose cancellation reaches the caller's onCancelled.
            @Override
            public void onCancelled(CancelledException cex) {
                if (null != callback)
                    callback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
            }
        };
        // Sent as a POST, so the file in the params goes out as the request's body.
        return x.http().post(params, progressCallback);
    }

    /**
     * 下载文件
     */
    public Callback.Cancelable downloadFile(NormalRequestParams params,
                                            final FileCallback callback) {
        Callback.ProgressCallback<File> progressCallback = new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (null != callback)
                    callback.onLoading(total, current, isDownloading);
            }

            @Override
            public void onSuccess(File result) {
                if (null != callback)
                    callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (null != callback)
                    callback.onfailed(ex, isOnCallback);
            }

            // Left empty, so cancelling a download does not call FileCallback.onCancelled.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        };
        // Downloads go out as a GET; the File given to onSuccess is what xUtils produces for a
        // ProgressCallback<File>.
        return x.http().get(params, progressCallback);
    }
}
