/*
 * Implements GifSearchProvider against one JSON endpoint. search and createResults make a Results
 * object, which at once fetches its first page on appInfo through a FetchTask. FetchTask builds
 * the URL from the base preference, fetches and parses the page, then in onResult stores the next
 * token and passes the items to setResults. hasMoreResults asks for the following page with that
 * token, so paging continues only while the server returns next. A missing base makes
 * buildRequestUrl return null, which fetchResults turns into a null page, so the results end
 * empty.
 */
package com.NorviLin.gif_search.providerb;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.NorviLin.core.AppComponent;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.dns.DnsResolver;
import com.NorviLin.emoji.search.LocaleProvider;
import com.NorviLin.gif_search.GifItem;
import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.gif_search.GifSearchProvider;
import com.NorviLin.gif_search.GifSearchResults;
import com.NorviLin.proxy.ProxySettings;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.SearchFetchEvent;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.UserAgentProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The GIF web service: GET {base}trending or {base}search?q=, with locale and pos (the page
 * token) parameters, answering {"results":[{"id","primary","preferred","secondary"}],"next"},
 * each rendition {"url","width","height"}. The base URL is the default preference
 * "debug_gif_search_base"; with none set, searches find nothing.
 */
public class ProviderB extends GifSearchProvider {
    /**
     * Read on every request, so changing the preference affects the next fetch without rebuilding
     * the provider.
     */
    public static final String BASE_KEY = "debug_gif_search_base";

    public ProviderB(Clock clock, DnsResolver dnsResolver, GifSearchClient network, UserAgentProvider userAgentProvider, AppInfo appInfo, FieldStatsLogger fieldStats,
                     StringResources accountInfo, LocaleProvider localeProvider, ProxySettings proxySettings) {
        super(clock, dnsResolver, network, userAgentProvider, appInfo, fieldStats, accountInfo, localeProvider, proxySettings);
    }

    @Override
    public String getProviderName() {
        return "provider_b";
    }

    @Override
    public int getProviderType() {
        return 2;
    }

    @Override
    public GifSearchResults search(CharSequence query, boolean upToSuggestions) {
        // upToSuggestions is ignored. Each call starts a new result set and its first fetch.
        return new Results(query);
    }

    @Override
    public GifSearchResults createResults() {
        // A null query means trending.
        return new Results(null);
    }

    /** One query's results (null: trending), a page at a time. */
    final class Results extends GifSearchResults {
        private final CharSequence searchQuery;
        /**
         * Page token for the next fetch. It is null before the first page arrives and after the
         * last one, and either way hasMoreResults then stops.
         */
        private String next;

        Results(CharSequence searchQuery) {
            this.searchQuery = searchQuery;
            // The first page is requested from the constructor, so creating Results already starts
            // network work.
            fetch(null);
        }

        private void fetch(String pos) {
            // Each fetch is a separate FetchTask carrying the page token; a null token asks for
            // the first page.
            appInfo.execute(new FetchTask(this, pos), (Object) null);
        }

        @Override
        protected boolean hasMoreResults(String query) {
            // With no token, either the last page was reached or no page has arrived yet, so
            // nothing more is fetched.
            if (next == null) {
                return false;
            }
            // Returns true as soon as the fetch is queued; the items arrive later through
            // onResult.
            fetch(next);
            return true;
        }
    }

    final class FetchTask extends SearchTask {
        private final Results results;

        FetchTask(Results results, String pos) {
            // The superclass gets the query, which is null for trending, the page token and a
            // fresh fetch event.
            super(results.searchQuery, pos, new SearchFetchEvent());
            this.results = results;
        }

        @Override
        public String buildRequestUrl(Locale locale, CharSequence query, String pos) {
            // Taken from the app context's default shared preferences.
            String base = PreferenceManager.getDefaultSharedPreferences(AppComponent.instance.context).getString(BASE_KEY, null);
            if (base == null) {
                // The null URL passes on to fetchResults, which logs it and returns no page.
                return null;
            }
            // The base is a plain prefix. E.g. base "/v1/" with query cat, locale en_US and pos 20
            // gives /v1/search?q=cat&locale=en_US&pos=20.
            Uri.Builder uri = Uri.parse(base + (query == null ? "trending" : "search")).buildUpon();
            if (query != null) {
                // appendQueryParameter encodes the value, so spaces and symbols in the query are
                // escaped.
                uri.appendQueryParameter("q", query.toString());
            }
            if (locale != null) {
                uri.appendQueryParameter("locale", locale.toString());
            }
            if (pos != null) {
                // Omitted on the first page; later pages pass the previous response's next token.
                uri.appendQueryParameter("pos", pos);
            }
            return uri.build().toString();
        }

        @Override
        public android.support.v4.util.Pair<String, List<GifItem>> fetchResults(String url) {
            if (url == null) {
                Log.w("gif_search/provider_b/no-base-url");
                return null;
            }
            try {
                // openConnection comes from the superclass and is also given the URL's host.
                HttpURLConnection connection = openConnection(url, Uri.parse(url).getHost());
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Reads the whole body into memory before parsing.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    // Decoded as UTF-8. Malformed JSON throws JSONException, caught below as a
                    // failed fetch.
                    return parse(new JSONObject(body.toString("UTF-8")));
                } finally {
                    // Runs after try-with-resources has closed the stream, and disconnects even
                    // when parsing throws.
                    connection.disconnect();
                }
            } catch (IOException | JSONException e) {
                // Network and parse errors alike become a null page.
                Log.w("gif_search/provider_b/fetch-failed " + url + " " + e);
                return null;
            }
        }

        private android.support.v4.util.Pair<String, List<GifItem>> parse(JSONObject json) throws JSONException {
            List<GifItem> items = new ArrayList<>();
            // results is required, and each entry needs id, primary, preferred and secondary, each
            // with a url. One bad entry fails the whole page.
            JSONArray array = json.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new GifItem(item.getString("id"), rendition(item.getJSONObject("primary")), rendition(item.getJSONObject("preferred")),
                        rendition(item.getJSONObject("secondary")), getProviderType(), false));
            }
            // A missing next gives null, which marks this as the last page.
            return new android.support.v4.util.Pair<>(json.optString("next", null), items);
        }

        private GifItem.Rendition rendition(JSONObject json) throws JSONException {
            // Width and height default to 0 when absent; url is required.
            return new GifItem.Rendition(json.getString("url"), json.optInt("width"), json.optInt("height"));
        }

        @Override
        public void onResult(android.support.v4.util.Pair<String, List<GifItem>> page) {
            // A failed fetch clears next, so paging stops after an error.
            results.next = page == null ? null : page.first;
            // The last argument tells setResults no further page is expected when next is null. On
            // failure, the item list passed is null.
            results.setResults(query == null ? null : query.toString(), page == null ? null : page.second, results.next == null);
        }
    }
}
