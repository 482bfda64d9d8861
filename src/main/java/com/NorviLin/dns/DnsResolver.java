/*
 * Resolves host names with InetAddress.getAllByName, can keep only the IPv4 addresses, and wraps
 * what remains in a Result; one shared instance serves all callers.
 */
package com.NorviLin.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host name lookups through the platform resolver.
 */
public final class DnsResolver {
    private static final DnsResolver instance = new DnsResolver();

    public static DnsResolver getInstance() {
        return instance;
    }

    /** All addresses of host; ipv4Only keeps only the IPv4 ones. */
    public Result resolve(String host, boolean ipv4Only) throws UnknownHostException {
        // Throws UnknownHostException when the name does not resolve.
        InetAddress[] all = InetAddress.getAllByName(host);
        if (!ipv4Only) {
            return new Result(all);
        }
        // Keeps the resolver's order. A host with only IPv6 addresses gives an empty array rather
        // than an exception.
        java.util.List<InetAddress> v4 = new java.util.ArrayList<>();
        for (InetAddress address : all) {
            if (address instanceof java.net.Inet4Address) {
                v4.add(address);
            }
        }
        return new Result(v4.toArray(new InetAddress[0]));
    }

    public static final class Result {
        public final InetAddress[] addresses;

        Result(InetAddress[] addresses) {
            this.addresses = addresses;
        }
    }
}
