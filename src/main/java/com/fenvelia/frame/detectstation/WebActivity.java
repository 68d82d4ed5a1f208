package com.fenvelia.frame.detectstation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page whose URL it is given.
 */
public class WebActivity extends BaseActivity {

    /**
     * Tests read this extra back under the literal key "url", so the two must match.
     */
    private static final String EXTRA_URL = "url";

    /**
     * The page address travels as a string extra on the started activity.
     */
    public static void startWebWithUrl(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the WebView lookup returns null.
        setContentView(R.layout.web_layout);
        WebView web = findViewById(R.id.web_view);
        web.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView rather than in an outside browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
