/*
 * Static checks of what the device can display or read for a locale or character: locales listed
 * in the system assets, font glyphs for a sample letter of a language or for a code point, the
 * kind of digits a locale uses, and its zero digit. The asset set and the glyph results are cached
 * in static fields, each guarded by its own lock object. Glyph checks run outside their lock, so
 * two threads may compute the same entry, and the later put wins.
 */
package com.NorviLin.core.locale;

import android.content.res.Resources;
import android.graphics.Paint;
import android.icu.text.DecimalFormatSymbols;
import android.os.Build;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public abstract class ScriptSupport {
    /**
     * Built lazily on the first call and never reset afterwards, which is why the lookup can run
     * in a separate synchronized block.
     */
    private static HashSet<String> supportedLocales;

    private static final Object LOCALES_LOCK = new Object();
    // A sample character per language, used to check that the system font can render its script.
    private static final android.support.v4.util.ArrayMap<String, Character> GLYPH_CHARS = new android.support.v4.util.ArrayMap<>(23);
    private static final Object GLYPH_LOCK = new Object();
    private static final HashMap<String, Boolean> glyphCache = new HashMap<>();
    private static final Object CODEPOINT_LOCK = new Object();
    private static final HashMap<String, Boolean> codePointCache = new HashMap<>();

    static boolean isLocaleSupported(String str) {
        synchronized (LOCALES_LOCK) {
            if (supportedLocales == null) {
                String[] locales = Resources.getSystem().getAssets().getLocales();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    supportedLocales = new HashSet<>(Arrays.asList(locales));
                } else {
                    // Before Lollipop, asset locale names use '_' and are rewritten with '-' so
                    // they compare against tags.
                    supportedLocales = new HashSet<>(locales.length);
                    for (String localeName : locales) {
                        supportedLocales.add(localeName.replace('_', '-'));
                    }
                }
            }
        }
        synchronized (LOCALES_LOCK) {
            if (supportedLocales.contains(str)) {
                return true;
            }
            // Falls back to the language of the Locale that StringResources.localeFromTag returns
            // for str. For example, "fr-CA" passes when only that language's entry is listed.
            return supportedLocales.contains(StringResources.localeFromTag(str).getLanguage());
        }
    }

    static boolean hasGlyph(Locale locale) {
        // Cache and sample keys are compared with this tag exactly, so the keys in GLYPH_CHARS
        // must have the form LocaleTags.toTag produces.
        String tag = LocaleTags.toTag(locale);
        Boolean bool;
        synchronized (GLYPH_LOCK) {
            bool = glyphCache.get(tag);
        }
        if (bool != null) {
            return bool;
        }
        Character ch = GLYPH_CHARS.get(tag);
        boolean supported = false;
        // A language with no sample character counts as supported without touching the font.
        if (ch == null || android.support.v4.graphics.PaintCompat.hasGlyph(new Paint(), ch.toString())) {
            supported = true;
        }
        synchronized (GLYPH_LOCK) {
            // Both true and false results are cached, so each tag is tested with a Paint at most
            // once per thread race.
            glyphCache.put(tag, supported);
        }
        return supported;
    }

    public static boolean canRenderCodePoint(String str) {
        boolean supported;
        // str must be non-empty, because codePointAt(0) throws on an empty string. Only the first
        // code point is checked.
        int codePointAt = str.codePointAt(0);
        // Code points up to 255 always return true without a font check or a cache entry.
        if (codePointAt <= 255) {
            return true;
        }
        Boolean bool;
        synchronized (CODEPOINT_LOCK) {
            bool = codePointCache.get(str);
        }
        if (bool != null) {
            return bool;
        }
        supported = android.support.v4.graphics.PaintCompat.hasGlyph(new Paint(), new String(Character.toChars(codePointAt)));
        synchronized (CODEPOINT_LOCK) {
            // The cache is keyed by the whole string, so "あa" and "あb" get separate entries even
            // though they test the same code point.
            codePointCache.put(str, supported);
        }
        return supported;
    }

    static boolean usesLatinDigits(Locale locale) {
        return getDigitType(locale) == 0;
    }

    static boolean usesArabicDigits(Locale locale) {
        int digitType = getDigitType(locale);
        // Digit types 2 and 3 both count; any other type, including the default 1, does not.
        return digitType == 2 || digitType == 3;
    }

    public static String getZeroDigitString(Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DecimalFormatSymbols instance = DecimalFormatSymbols.getInstance(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API level 28 the zero digit is read as a string, so a zero outside the
                // single-char range is kept whole.
                return instance.getDigitStrings()[0];
            }
            return Character.toString(instance.getZeroDigit());
        }
        return Character.toString(java.text.DecimalFormatSymbols.getInstance(locale).getZeroDigit());
    }

    // Looks up "language-COUNTRY" first, then the country alone; defaults to 1.
    private static int getDigitType(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Without a country, the key is the language alone. The second lookup then uses the empty
        // country string.
        if (!country.isEmpty()) {
            language = language + "-" + country;
        }
        Integer num = RegionCodeTable.REGION_LENGTHS.get(language);
        if (num != null) {
            return num.intValue();
        }
        Integer num2 = RegionCodeTable.REGION_LENGTHS.get(country);
        if (num2 != null) {
            return num2.intValue();
        }
        return 1;
    }

    static {
        // Each key is paired with one character that must have a glyph before that language counts
        // as renderable.
        GLYPH_CHARS.put("ar", '\u0639');
        GLYPH_CHARS.put("az", '\u018f');
        GLYPH_CHARS.put("bn", '\u0985');
        GLYPH_CHARS.put("zh-Hans", '\u8bf7');
        GLYPH_CHARS.put("zh-Hant", '\u8acb');
        GLYPH_CHARS.put("hr", '\u0111');
        GLYPH_CHARS.put("gu", '\u0a85');
        GLYPH_CHARS.put("hi", '\u0904');
        GLYPH_CHARS.put("kn", '\u0c85');
        GLYPH_CHARS.put("kk", '\u04b1');
        GLYPH_CHARS.put("lo", '\u0e81');
        GLYPH_CHARS.put("mk", '\u0453');
        GLYPH_CHARS.put("ml", '\u0d05');
        GLYPH_CHARS.put("mr", '\u0972');
        GLYPH_CHARS.put("fa", '\u06cc');
        GLYPH_CHARS.put("pa", '\u0a10');
        GLYPH_CHARS.put("ro", '\u021b');
        GLYPH_CHARS.put("sr", '\u045b');
        GLYPH_CHARS.put("ta", '\u0b85');
        GLYPH_CHARS.put("te", '\u0c05');
        GLYPH_CHARS.put("th", '\u0e01');
        GLYPH_CHARS.put("uk", '\u0457');
        GLYPH_CHARS.put("ur", '\u06d2');
    }
}
