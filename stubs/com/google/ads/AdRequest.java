// Stand-in for the old AdMob ad request (com.google.ads, not rebuilt): carries nothing
package com.google.ads;

public class AdRequest {
}
