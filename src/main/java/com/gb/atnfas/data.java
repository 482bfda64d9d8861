/*
 * Holds one key and one value string for a settings entry.
 */
package com.gb.atnfas;

/**
 * One per-contact setting entry: the preference key and its value as text.
 */
public class data {
    public String key;
    public String value;
}
