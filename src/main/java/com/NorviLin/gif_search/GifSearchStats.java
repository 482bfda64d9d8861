/*
 * Static helpers that log a shown or a load event tagged with the provider's type. Neither checks
 * its arguments, so a null logger or provider throws NullPointerException.
 */
package com.NorviLin.gif_search;

import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.SearchLoadEvent;
import com.lanvedor.fieldstats.events.SearchShownEvent;

public final class GifSearchStats {
  public static void logSearchEvent(FieldStatsLogger fieldStats, GifSearchProvider searchProvider) {
    SearchShownEvent event = new SearchShownEvent();
    event.providerType = searchProvider.getProviderType();
    fieldStats.logEvent(event);
  }

  public static void logLoadEvent(FieldStatsLogger fieldStats, GifSearchProvider searchProvider) {
    SearchLoadEvent event = new SearchLoadEvent();
    event.providerType = searchProvider.getProviderType();
    fieldStats.logEvent(event);
  }
}
