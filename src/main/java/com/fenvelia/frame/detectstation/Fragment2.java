/*
 * Shows a device-control web page in a WebView and passes the current login token as a query
 * parameter. The page loads once when the view is built and again each time the fragment becomes
 * visible to the user, so a newly stored token is picked up. When the page navigates to a fixed
 * custom URL that signals an invalid token, the fragment logs the user out and broadcasts command
 * 7, which MainActivity handles by switching back to the first tab. All other navigation stays
 * inside the same WebView.
 */
package com.fenvelia.frame.detectstation;

import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.fenvelia.frame.detectstation.utils.Utils;

public class Fragment2 extends BaseFragment {

    private WebView web = null;
    private String url = Param.Companion.getCONTROL_DEVICE();                                     //控制设备
    private ProgressBar progressBar;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            web.loadUrl(url + "?token=" + App.getApp().getToken());
            Log.e("XXX", "aa " + url + "?token=" + App.getApp().getToken());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        // Without a context no view is inflated and null is returned, so initView and the WebView
        // setup are skipped.
        if (this.getContext() != null) {
            view = inflater.inflate(R.layout.frame_2_layout, container, false);
            initView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {

        web = view.findViewById(R.id.dev_web);
        Drawable drawable= getContext().getDrawable(R.drawable.progress_bar_states);

        progressBar = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleHorizontal);
        // Height is 5 pixels, giving a thin bar laid over the top of the web content because it is
        // added as a child of the WebView.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,5);
        progressBar.setLayoutParams(params);
        progressBar.setProgressDrawable(drawable);
        web.addView(progressBar);

        WebSettings settings = web.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Mixed-content mode is set only on API levels above LOLLIPOP, so plain HTTP resources are
        // allowed inside an HTTPS page on those devices.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        settings.setBlockNetworkImage(false);

        web.loadUrl(url + "?token=" + App.getApp().getToken());
        // The client is set after loadUrl is called, so links the page follows are routed through
        // it rather than to an external browser.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("XXX", "url " + url);
                // Clears the stored session and then sends command 7; returning true keeps the
                // WebView from trying to load the custom scheme itself.
                if (url.equals("hosh://com.fenvelia.tokenInvalid")) { // token失效
                    //清除旧数据
                    App.getApp().logout();
                    Utils.Companion.sendRefreshBroadcastValue(getContext(), 7);
                    return true;
                } else {
                    // Every other URL is loaded in this same WebView, and true is still returned
                    // because that load has already been started here.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a page with any certificate error is not loaded at all; there
                // is no prompt or override.
                handler.cancel();
            }
        });
    }
}
