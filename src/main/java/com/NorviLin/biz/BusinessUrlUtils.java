package com.NorviLin.biz;

import android.net.Uri;
import android.webkit.URLUtil;

public final class BusinessUrlUtils {
    public static Uri toRedirectUri(String url) {
        // The whole URL is encoded as the value of the u query parameter.
        return Uri.parse("https://l.wl.co/l?u=" + Uri.encode(url));
    }
    
    public static String ensureHttpScheme(String url) {      
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url) ? url : ("https://" + url);
    }
}
