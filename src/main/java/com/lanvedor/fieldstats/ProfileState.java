/*
 * Holds a lazily created singleton with no fields or methods beyond getInstance.
 */
package com.lanvedor.fieldstats;

/** The own profile's state, as AppComponents gathers it; no other class reads or writes any of it. */
public final class ProfileState {
    private static volatile ProfileState instance;

    /**
     * Double-checked on a volatile field, so concurrent first calls still make a single instance.
     */
    public static ProfileState getInstance() {
        if (instance == null) {
            synchronized (ProfileState.class) {
                if (instance == null) {
                    instance = new ProfileState();
                }
            }
        }
        return instance;
    }
}
