/*
 * Web view that loads a remote page with JavaScript enabled when the device is online, and a
 * bundled asset page otherwise. Every constructor stores the context and runs init. A nested
 * client loads the bundled page again whenever a load reports an error, so the view is not left
 * showing an error page.
 */
package com.gb.atnfas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewAds extends WebView {
    Context context;
    public WebViewAds(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public WebViewAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    public WebViewAds(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    @SuppressLint("NewApi")
    public void init( ){

        // Both calls need API 11, hence the version guard; any exception is swallowed so that init
        // still goes on to choose and load a page.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.setBackgroundColor(0); // make the bg color transparent
                this.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
        }catch (Exception e){

        }

        setWebViewClient(new FallbackWebViewClient());
        try {
            if (GB.isOnline(getContext())){
                getSettings().setJavaScriptEnabled(true);
                loadUrl("https://www.ads-page.example/");
            }  else {
                loadUrl("file:///android_asset/GBWA.html");
            }

        }catch (Exception e){
            // Any failure in the online check or in starting the remote load ends with the bundled
            // page instead.
            loadUrl("file:///android_asset/GBWA.html");
        }
    }

    // Falls back to the bundled page when the remote page cannot be loaded
    class FallbackWebViewClient extends WebViewClient 
    {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
        {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Calls the outer view's loadUrl, which is the view this client was attached to in
            // init.
            loadUrl("file:///android_asset/GBWA.html");
        }
    }
}
