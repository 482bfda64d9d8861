/*
 * Host check for profile links: the url is trimmed and given an http scheme when it has none. It
 * is then parsed, and its lower-cased host is compared with the fixed host names.
 */
package com.NorviLin.biz.links;

import android.net.Uri;

import com.NorviLin.biz.BusinessUrlUtils;

import java.util.Locale;

public final class SocialLinkChecker {
    private SocialLinkChecker() {
    }

    /** Whether url (with or without a scheme) points at instagram.com or one of its subdomains. */
    public static boolean isInstagramUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(BusinessUrlUtils.ensureHttpScheme(url.trim())).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        // The leading dot in endsWith keeps look-alike hosts such as notinstagram.com from
        // matching.
        return host.equals("instagram.com") || host.endsWith(".instagram.com") || host.equals("instagr.am");
    }
}
