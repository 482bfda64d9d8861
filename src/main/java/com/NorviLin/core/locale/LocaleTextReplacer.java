/*
 * Rewrites text with a fixed list of literal word substitutions chosen by the locale's country.
 * The static initializer builds the country table once. replaceForCountry changes nothing until
 * the integer code passed to it has been registered through addEnabledCodes, so callers must
 * register codes first. Countries missing from the table, or stored with null, leave the text as
 * it is.
 */
package com.NorviLin.core.locale;

import com.lanvedor.util.CountryCodeMap;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class LocaleTextReplacer {
    // Pairs of (search, replacement) applied in order.
    private static final String[] COLOR_WORDS = {"Color", "Colour", "color", "colour", "initialization", "initialisation", "Initializing", "Initialising"};
    /**
     * This is the same array instance as COLOR_WORDS, so countries mapped to either name get
     * identical substitutions.
     */
    private static final String[] SHARED_WORDS = COLOR_WORDS;
    /**
     * Holds only the first two pairs of COLOR_WORDS: "Color" and "color" are rewritten, but the
     * initialization words are not.
     */
    private static final String[] COLOR_ONLY_WORDS = {"Color", "Colour", "color", "colour"};
    /**
     * Keyed by the value of Locale.getCountry(); each value is an even-length array of search and
     * replacement pairs, or null.
     */
    private static final CountryCodeMap<String[]> REPLACEMENTS_BY_COUNTRY;
    /**
     * Starts empty and only grows through addEnabledCodes; a code added twice is stored once.
     */
    private static final HashSet<Integer> ENABLED_CODES;

    /**
     * Returns str unchanged when i is not enabled or the lookup yields null. Otherwise it applies
     * every pair in array order with String.replace, which is literal, case-sensitive and replaces
     * every occurrence, including inside longer words. For example, with country "GB", "Colorful
     * initialization" becomes "Colourful initialisation". With "CA", the same text becomes only
     * "Colourful initialization".
     */
    public static String replaceForCountry(Locale locale, String str, int i) {
        if (!ENABLED_CODES.contains(i)) {
            return str;
        }
        // An IllegalArgumentException raised during the lookup or the replacements returns str as
        // it stands at that point.
        try {
            String[] strArr = REPLACEMENTS_BY_COUNTRY.get(locale.getCountry());
            if (strArr == null) {
                return str;
            }
            // Steps by two, which relies on every table array having an even length; the arrays
            // here have 8 and 4 entries.
            for (int i2 = 0; i2 < strArr.length; i2 += 2) {
                str = str.replace(strArr[i2], strArr[i2 + 1]);
            }
            return str;
        } catch (IllegalArgumentException unused) {
            return str;
        }
    }

    /**
     * Codes are never removed once added, so a code stays enabled for the life of the class.
     */
    public static void addEnabledCodes(List<Integer> list) {
        ENABLED_CODES.addAll(list);
    }

    static {
        CountryCodeMap<String[]> replacements = new CountryCodeMap<>(102);
        REPLACEMENTS_BY_COUNTRY = replacements;
        // Countries stored with null get no substitutions, the same as countries that are not
        // listed.
        replacements.put("AS", null);
        replacements.put("AI", COLOR_WORDS);
        replacements.put("AG", COLOR_WORDS);
        replacements.put("AU", SHARED_WORDS);
        replacements.put("AT", COLOR_WORDS);
        replacements.put("BS", COLOR_WORDS);
        replacements.put("BB", COLOR_WORDS);
        replacements.put("BE", COLOR_WORDS);
        replacements.put("BZ", COLOR_WORDS);
        replacements.put("BM", COLOR_WORDS);
        replacements.put("BW", COLOR_WORDS);
        replacements.put("IO", COLOR_WORDS);
        replacements.put("VG", COLOR_WORDS);
        replacements.put("BI", COLOR_WORDS);
        replacements.put("CM", COLOR_WORDS);
        // "CA" is the only country mapped to the color-only list.
        replacements.put("CA", COLOR_ONLY_WORDS);
        replacements.put("KY", COLOR_WORDS);
        replacements.put("CX", SHARED_WORDS);
        replacements.put("CC", SHARED_WORDS);
        replacements.put("CK", SHARED_WORDS);
        replacements.put("CY", COLOR_WORDS);
        replacements.put("DK", COLOR_WORDS);
        replacements.put("DG", COLOR_WORDS);
        replacements.put("DM", COLOR_WORDS);
        replacements.put("ER", COLOR_WORDS);
        replacements.put("FK", COLOR_WORDS);
        replacements.put("FJ", COLOR_WORDS);
        replacements.put("FI", COLOR_WORDS);
        replacements.put("GM", COLOR_WORDS);
        replacements.put("DE", COLOR_WORDS);
        replacements.put("GH", COLOR_WORDS);
        replacements.put("GI", COLOR_WORDS);
        replacements.put("GD", COLOR_WORDS);
        replacements.put("GU", null);
        replacements.put("GG", COLOR_WORDS);
        replacements.put("GY", COLOR_WORDS);
        replacements.put("HK", COLOR_WORDS);
        replacements.put("IN", COLOR_WORDS);
        replacements.put("IE", COLOR_WORDS);
        replacements.put("IM", COLOR_WORDS);
        replacements.put("IL", COLOR_WORDS);
        replacements.put("JM", COLOR_WORDS);
        replacements.put("JE", COLOR_WORDS);
        replacements.put("KE", COLOR_WORDS);
        replacements.put("KI", COLOR_WORDS);
        replacements.put("LS", COLOR_WORDS);
        replacements.put("LR", COLOR_WORDS);
        replacements.put("MO", COLOR_WORDS);
        replacements.put("MG", COLOR_WORDS);
        replacements.put("MW", COLOR_WORDS);
        replacements.put("MY", COLOR_WORDS);
        replacements.put("MT", COLOR_WORDS);
        replacements.put("MH", COLOR_WORDS);
        replacements.put("MU", COLOR_WORDS);
        replacements.put("FM", null);
        replacements.put("MS", COLOR_WORDS);
        replacements.put("NA", COLOR_WORDS);
        replacements.put("NR", SHARED_WORDS);
        replacements.put("NL", COLOR_WORDS);
        replacements.put("NZ", SHARED_WORDS);
        replacements.put("NG", COLOR_WORDS);
        replacements.put("NU", SHARED_WORDS);
        replacements.put("NF", SHARED_WORDS);
        replacements.put("MP", null);
        replacements.put("PK", COLOR_WORDS);
        replacements.put("PW", COLOR_WORDS);
        replacements.put("PG", COLOR_WORDS);
        replacements.put("PH", null);
        replacements.put("PN", COLOR_WORDS);
        replacements.put("PR", null);
        replacements.put("RW", COLOR_WORDS);
        replacements.put("SH", COLOR_WORDS);
        replacements.put("KN", COLOR_WORDS);
        replacements.put("LC", COLOR_WORDS);
        replacements.put("VC", COLOR_WORDS);
        replacements.put("WS", COLOR_WORDS);
        replacements.put("SC", COLOR_WORDS);
        replacements.put("SL", COLOR_WORDS);
        replacements.put("SG", COLOR_WORDS);
        replacements.put("SX", COLOR_WORDS);
        replacements.put("SI", COLOR_WORDS);
        replacements.put("SB", COLOR_WORDS);
        replacements.put("ZA", COLOR_WORDS);
        replacements.put("SS", COLOR_WORDS);
        replacements.put("SD", COLOR_WORDS);
        replacements.put("SZ", COLOR_WORDS);
        replacements.put("SE", COLOR_WORDS);
        replacements.put("CH", COLOR_WORDS);
        replacements.put("TZ", COLOR_WORDS);
        replacements.put("TK", SHARED_WORDS);
        replacements.put("TO", COLOR_WORDS);
        replacements.put("TT", COLOR_WORDS);
        replacements.put("TC", COLOR_WORDS);
        replacements.put("TV", COLOR_WORDS);
        replacements.put("UG", COLOR_WORDS);
        replacements.put("GB", COLOR_WORDS);
        replacements.put("US", null);
        replacements.put("UM", null);
        replacements.put("VI", null);
        replacements.put("VU", COLOR_WORDS);
        replacements.put("ZM", COLOR_WORDS);
        replacements.put("ZW", COLOR_WORDS);
        // Created empty, so no replacement happens until addEnabledCodes is called.
        ENABLED_CODES = new HashSet<>();
    }

}
