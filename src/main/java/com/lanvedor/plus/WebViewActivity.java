/*
 * Hosts a full-screen WebView that loads the launching intent's data URL after
 * DownloadManager.resolve maps it; an intent without data leaves the page blank.
 */
package com.lanvedor.plus;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page or image at the intent's data URL, following links inside. */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Uri url = getIntent().getData();
        if (url != null) {
            webView.loadUrl(DownloadManager.resolve(this, url.toString()));
        }
    }
}
