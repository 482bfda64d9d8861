// Stand-in for the old AdMob banner sizes (com.google.ads, not rebuilt)
package com.google.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
