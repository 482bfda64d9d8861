/*
 * Gives the message store one process-wide parser that is made on first use and passes every
 * string to the shared JidResolver. Lookups through either class therefore return the same cached
 * Jid objects.
 */
package com.NorviLin.jid;

/** The jid parser under the name the message store uses; hands on to {@link JidResolver}. */
public final class JidFactory {
    /**
     * The same object as JidResolver.ME, so == against either constant gives the same answer.
     */
    public static final Jid EMPTY_RESOURCE_JID = JidResolver.ME;
    private static volatile JidFactory instance;
    private final JidResolver resolver;

    private JidFactory(JidResolver resolver) {
        this.resolver = resolver;
    }

    public static JidFactory getInstance() {
        if (instance == null) {
            synchronized (JidFactory.class) {
                // Checked again under the lock so that two threads which both saw null make only
                // one instance; the volatile field makes the finished object visible to other
                // threads.
                if (instance == null) {
                    instance = new JidFactory(JidResolver.getInstance());
                }
            }
        }
        return instance;
    }

    public Jid get(String raw) {
        return resolver.resolve(raw);
    }

    public Jid parse(String raw) {
        return resolver.resolve(raw);
    }
}
