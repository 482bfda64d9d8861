/*
 * Runnable that clears the owner's cache entry for one key; AckResultCallback posts it to the main
 * handler.
 */
package com.NorviLin;

final class CacheClearRunnable implements Runnable {

    private final WebActionHandler owner;

    private final String jid;

    CacheClearRunnable(WebActionHandler owner, String jid) {
        super();
        this.owner = owner;
        this.jid = jid;
    }

    public final void run() {
        this.owner.cache.clear(this.jid);
    }
}
