/*
 * Base for GIF search back ends, created once as a process-wide singleton whose concrete subclass
 * is chosen from AppConfig.gifProvider. Subclasses supply the provider name, type, search and
 * results factory, and use openConnection for HTTP GETs. When the proxy setting is on, that
 * connection dials a resolved IP but keeps the real host for the Host header and the TLS hostname
 * check. getSearchResults hands out one shared GifSearchResults for up to four hours. SearchTask
 * builds and fetches a request off the main thread, logs timing and empty-result events, then
 * delivers the pair on the main thread.
 */
package com.NorviLin.gif_search;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.NorviLin.AppConfig;
import com.NorviLin.core.AppContext;
import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.dns.DnsResolver;
import com.NorviLin.emoji.search.LocaleProvider;
import com.NorviLin.proxy.ProxySettings;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.fieldstats.events.SearchEmptyEvent;
import com.lanvedor.fieldstats.events.SearchFetchEvent;
import com.lanvedor.fieldstats.events.SearchProviderEvent;
import com.lanvedor.fieldstats.events.SearchRequestEvent;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.Log;
import com.lanvedor.util.Preconditions;
import com.lanvedor.util.UserAgentProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public abstract class GifSearchProvider {
  /**
   * Set once by getInstance under the class lock, then reused for the rest of the process.
   */
  private static GifSearchProvider instance;

  protected final Clock clock;
  protected final DnsResolver dnsResolver;
  public final GifSearchClient network;
  public final AppInfo appInfo;
  protected final FieldStatsLogger fieldStats;
  protected final StringResources accountInfo;
  protected final LocaleProvider localeProvider;
  protected final Random random;
  protected final ProxySettings proxySettings;

  /**
   * Clock time of the last createResults call; the -1 start value is never compared, because
   * cachedResults stays null until the first fetch.
   */
  private long lastFetchTime = -1;
  /**
   * Held weakly so results nobody uses can be garbage-collected; a cleared reference forces a
   * fresh createResults.
   */
  private WeakReference<GifSearchResults> cachedResults;
  private final UserAgentProvider userAgentProvider;

  protected GifSearchProvider(Clock clock, DnsResolver dnsResolver, GifSearchClient network, UserAgentProvider userAgentProvider, AppInfo appInfo, FieldStatsLogger fieldStats, StringResources accountInfo, LocaleProvider localeProvider, ProxySettings proxySettings) {
    this.clock = clock;
    this.dnsResolver = dnsResolver;
    this.network = network;
    this.userAgentProvider = userAgentProvider;
    this.appInfo = appInfo;
    this.fieldStats = fieldStats;
    this.accountInfo = accountInfo;
    this.localeProvider = localeProvider;
    this.proxySettings = proxySettings;
    // Unseeded, so openConnection's choice among resolved addresses differs between runs.
    this.random = new Random();
  }

  /**
   * Returns an already connected GET with 15 s connect and 30 s read timeouts and the provider's
   * User-Agent; domain is only resolved in proxy mode. Malformed URLs and connect failures surface
   * as IOException.
   */
  protected final HttpURLConnection openConnection(String url, String domain) throws IOException {
    boolean useProxy = this.proxySettings.isEnabled().booleanValue();
    URL realUrl = new URL(url);
    URL newUrl = realUrl;
    if (useProxy) {
      // Connect to a randomly picked resolved address; the original host is kept for the Host header and the certificate check.
      Log.i("gif_search_provider/using proxy");
      // An empty address array makes nextInt throw IllegalArgumentException, because its bound
      // must be positive.
      List<InetAddress> addrList = Arrays.asList(this.dnsResolver.resolve(domain, false).addresses);
      // Example: with three addresses, nextInt(3) yields 0, 1 or 2 with equal chance, so load
      // spreads across them.
      String ip = addrList.get(this.random.nextInt(addrList.size())).getHostAddress();
      // A port of -1 (none given in url) keeps the protocol default; getFile carries the path and
      // query over unchanged.
      newUrl = new URL(realUrl.getProtocol(), ip, realUrl.getPort(), realUrl.getFile());
    }
    HttpURLConnection connection = (HttpURLConnection) newUrl.openConnection();
    if (useProxy) {
      // The Host header carries the original authority, so the server sees the name rather than
      // the dialed IP. Proxy mode needs an https url, since the cast below throws
      // ClassCastException otherwise.
      connection.setRequestProperty("Host", realUrl.getAuthority());
      ((HttpsURLConnection) connection).setHostnameVerifier(new ProxyHostnameVerifier(realUrl));
    }
    connection.setRequestProperty("User-Agent", this.userAgentProvider.getUserAgent());
    connection.setConnectTimeout(15000);
    connection.setReadTimeout(30000);
    connection.setRequestMethod("GET");
    connection.connect();
    return connection;
  }

  public abstract String getProviderName();

  public abstract int getProviderType();

  public abstract GifSearchResults search(CharSequence query, boolean upToSuggestions);

  public abstract GifSearchResults createResults();

  /**
   * Must run on the main thread, and this method is the only reader and writer of cachedResults
   * and lastFetchTime. A request event is logged on every call, whether or not the cache is hit.
   */
  public final GifSearchResults getSearchResults() {
    Preconditions.checkMainThread();
    SearchRequestEvent logEvent = new SearchRequestEvent();
    logEvent.providerType = getProviderType();
    this.fieldStats.logEvent(logEvent);
    if (this.cachedResults != null) {
      GifSearchResults results = this.cachedResults.get();
      // Cached results are reused for up to four hours unless they are exhausted.
      if (results != null && this.clock.currentTimeMillis() - this.lastFetchTime < TimeUnit.HOURS.toMillis(4) && !results.exhausted) {
        return results;
      }
    }
    // Reached when nothing is cached, the reference was cleared, four hours (14,400,000 ms) have
    // passed, or the results are exhausted; the new object restarts the window.
    GifSearchResults results = createResults();
    this.cachedResults = new WeakReference<>(results);
    this.lastFetchTime = this.clock.currentTimeMillis();
    return results;
  }

  /**
   * eventType is 2 for results served from cache and 3 otherwise; createSearchStatsEvent below
   * uses 1.
   */
  public final SearchProviderEvent createStatsEvent(boolean fromCache) {
    SearchProviderEvent event = new SearchProviderEvent();
    event.providerName = getProviderName();
    event.eventType = fromCache ? 2 : 3;
    return event;
  }

  public final SearchProviderEvent createSearchStatsEvent() {
    SearchProviderEvent event = new SearchProviderEvent();
    event.providerName = getProviderName();
    event.eventType = 1;
    return event;
  }

  @SuppressLint("StaticFieldLeak")
  public abstract class SearchTask extends AsyncTask<Object, Object, android.support.v4.util.Pair<String, List<GifItem>>> {
    private SearchFetchEvent statsEvent;
    protected CharSequence query;
    protected String filter;

    /**
     * A null statsEvent skips the timing event only; query and filter go unchanged to
     * buildRequestUrl.
     */
    protected SearchTask(CharSequence query, String filter, SearchFetchEvent statsEvent) {
      this.query = query;
      this.filter = filter;
      this.statsEvent = statsEvent;
    }

    public abstract android.support.v4.util.Pair<String, List<GifItem>> fetchResults(String url);

    public abstract String buildRequestUrl(Locale locale, CharSequence query, String filter);

    @Override
    @SuppressWarnings("unchecked")
    protected android.support.v4.util.Pair<String, List<GifItem>> doInBackground(Object... params) {
      Locale locale = GifSearchProvider.this.localeProvider.getLocale();
      String url = buildRequestUrl(locale, query, filter);
      // Timing covers fetchResults alone, not URL building. Example: readings of 1000 before and
      // 1350 after give durationMs 350.
      long timeStart = GifSearchProvider.this.clock.currentTimeMillis();
      android.support.v4.util.Pair<String, List<GifItem>> results = fetchResults(url);
      if (this.statsEvent != null) {
        this.statsEvent.providerType = getProviderType();
        this.statsEvent.durationMs = GifSearchProvider.this.clock.currentTimeMillis() - timeStart;
        if (locale != null) {
          this.statsEvent.language = locale.getLanguage();
        }
        this.statsEvent.localeName = GifSearchProvider.this.accountInfo.getLocaleName();
        GifSearchProvider.this.fieldStats.logEvent(this.statsEvent);
      }
      // A null pair logs no empty event; only a non-null pair whose list is null or empty does.
      // The pair is returned as is in every case.
      if (results != null && (results.second == null || results.second.isEmpty())) {
        SearchEmptyEvent emptyEvent = new SearchEmptyEvent();
        emptyEvent.providerType = getProviderType();
        if (locale != null) {
          emptyEvent.language = locale.getLanguage();
        }
        emptyEvent.localeName = GifSearchProvider.this.accountInfo.getLocaleName();
        GifSearchProvider.this.fieldStats.logEvent(emptyEvent);
      }
      return results;
    }

    /**
     * Called by onPostExecute on the main thread; subclasses can override it to consume the
     * results.
     */
    public void onResult(android.support.v4.util.Pair<String, List<GifItem>> results) {
      super.onPostExecute(results);
    }

    @Override
    public void onPostExecute(android.support.v4.util.Pair<String, List<GifItem>> results) {
      onResult(results);
    }
  }

  /**
   * Checks the server certificate against the original URL's authority instead of the IP the
   * connection dialed, letting the platform default verifier do the match.
   */
  private static final class ProxyHostnameVerifier implements HostnameVerifier {
    URL url;
    /**
     * Read when each verifier is built, so a default set later does not affect existing
     * connections.
     */
    HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    ProxyHostnameVerifier(URL url) {
      this.url = url;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
      return this.defaultVerifier.verify(this.url.getAuthority(), session);
    }
  }

  /**
   * synchronized ensures racing first callers create only one instance. Each variant gets the same
   * shared collaborators, each passed through Preconditions.checkNotNull, plus a new
   * LocaleProvider.
   */
  public static synchronized GifSearchProvider getInstance() {
    if (instance == null) {
      // 1 selects ProviderA and 2 selects ProviderB; any other value is logged and falls back to
      // ProviderB. The value is read only on first creation, so later changes do not switch
      // providers.
      switch (AppConfig.gifProvider) {
        case 1:
          instance = new com.NorviLin.gif_search.providera.ProviderA(Preconditions.checkNotNull(Clock.getInstance()), Preconditions.checkNotNull(DnsResolver.getInstance()), Preconditions.checkNotNull(GifSearchClient.getInstance()), Preconditions.checkNotNull(UserAgentProvider.getInstance()), Preconditions.checkNotNull(AppInfo.getInstance()), Preconditions.checkNotNull(FieldStatsLogger.getInstance()), Preconditions.checkNotNull(StringResources.getInstance()), new LocaleProvider(AppContext.getInstance()), Preconditions.checkNotNull(ProxySettings.INSTANCE));
          break;
        case 2:
          instance = new com.NorviLin.gif_search.providerb.ProviderB(Preconditions.checkNotNull(Clock.getInstance()), Preconditions.checkNotNull(DnsResolver.getInstance()), Preconditions.checkNotNull(GifSearchClient.getInstance()), Preconditions.checkNotNull(UserAgentProvider.getInstance()), Preconditions.checkNotNull(AppInfo.getInstance()), Preconditions.checkNotNull(FieldStatsLogger.getInstance()), Preconditions.checkNotNull(StringResources.getInstance()), new LocaleProvider(AppContext.getInstance()), Preconditions.checkNotNull(ProxySettings.INSTANCE));
          break;
        default:
          Log.e("Unexpected value of gif_provider server prop " + AppConfig.gifProvider);
          instance = new com.NorviLin.gif_search.providerb.ProviderB(Preconditions.checkNotNull(Clock.getInstance()), Preconditions.checkNotNull(DnsResolver.getInstance()), Preconditions.checkNotNull(GifSearchClient.getInstance()), Preconditions.checkNotNull(UserAgentProvider.getInstance()), Preconditions.checkNotNull(AppInfo.getInstance()), Preconditions.checkNotNull(FieldStatsLogger.getInstance()), Preconditions.checkNotNull(StringResources.getInstance()), new LocaleProvider(AppContext.getInstance()), Preconditions.checkNotNull(ProxySettings.INSTANCE));
          break;
      }
    }
    return instance;
  }
}
