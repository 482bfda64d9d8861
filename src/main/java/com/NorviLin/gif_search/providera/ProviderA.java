/*
 * Subclass of ProviderB that reuses its request building, parsing and paging unchanged, and
 * overrides only the name and type.
 */
package com.NorviLin.gif_search.providera;

import com.NorviLin.core.Clock;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.dns.DnsResolver;
import com.NorviLin.emoji.search.LocaleProvider;
import com.NorviLin.gif_search.GifSearchClient;
import com.NorviLin.gif_search.providerb.ProviderB;
import com.NorviLin.proxy.ProxySettings;
import com.lanvedor.fieldstats.FieldStatsLogger;
import com.lanvedor.util.AppInfo;
import com.lanvedor.util.UserAgentProvider;

/**
 * The other GIF service (server prop gif_provider 1): the same web interface under its own name
 * and type, so stats tell the two apart.
 */
public final class ProviderA extends ProviderB {
    public ProviderA(Clock clock, DnsResolver dnsResolver, GifSearchClient network, UserAgentProvider userAgentProvider, AppInfo appInfo, FieldStatsLogger fieldStats,
                     StringResources accountInfo, LocaleProvider localeProvider, ProxySettings proxySettings) {
        super(clock, dnsResolver, network, userAgentProvider, appInfo, fieldStats, accountInfo, localeProvider, proxySettings);
    }

    @Override
    public String getProviderName() {
        // Reported as provider_a in place of provider_b.
        return "provider_a";
    }

    /**
     * Type 1, against ProviderB's 2. Because parse calls getProviderType, items from this provider
     * carry 1 in source and providerType.
     */
    @Override
    public int getProviderType() {
        return 1;
    }
}
