/*
 * Maps two-letter region codes to values through a SparseArray, turning each code into an int key.
 * Both put and get validate the code through key, so an invalid code throws on reads as well as on
 * writes.
 */
package com.lanvedor.util;

import android.util.SparseArray;

/**
 * A map keyed by two-letter region codes ("GB"), each code packed into an int.
 */
public final class CountryCodeMap<V> {
    private final SparseArray<V> values;

    public CountryCodeMap(int capacity) {
        this.values = new SparseArray<>(capacity);
    }

    /** @throws IllegalArgumentException when code is not two letters A to Z */
    private static int key(String code) {
        if (code.length() != 2) {
            throw new IllegalArgumentException("not a region code: " + code);
        }
        char first = code.charAt(0);
        char second = code.charAt(1);
        // Lowercase is rejected, so "gb" throws rather than matching "GB".
        if (first < 'A' || first > 'Z' || second < 'A' || second > 'Z') {
            throw new IllegalArgumentException("not a region code: " + code);
        }
        // The first letter goes in the high byte: "GB" gives (71 << 8) | 66 = 18242, and two
        // different codes never share a key.
        return (first << 8) | second;
    }

    public void put(String code, V value) {
        values.put(key(code), value);
    }

    public V get(String code) {
        return values.get(key(code));
    }
}
