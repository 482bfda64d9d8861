/*
 * Reads the app's strings and plurals from Android resources and formats them in the first locale
 * of the current configuration. The constructor fixes that locale, its language tag and the
 * right-to-left flag once, and registers the resource-id table. getString passes every string
 * through LocaleTextReplacer for the region, and the format, bidi and quantity helpers build on
 * it. Because the fields are final and the instance is made once from AppComponent's context, a
 * later change of configuration does not reach them.
 */
package com.NorviLin.core.locale;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.text.BidiFormatter;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;

import com.NorviLin.R;
import com.NorviLin.core.AppComponent;
import com.lanvedor.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * The app's strings, plurals and numbers in the locale of its configuration.
 */
public final class StringResources {
    /** Told when the strings of a screen are ready. */
    public interface OnReadyListener {
        void onReady();
    }

    private static volatile StringResources instance;

    /**
     * The locale's language tag ("en-GB"), under each name callers read it by; toLocale turns it
     * into a Locale.
     */
    public final String locale;
    public final String localeData;
    public final String localeCode;
    public final String localeTag;
    public final String displayLocale;
    public final String localeSettings;

    private final Resources resources;
    private final Locale javaLocale;
    private final boolean rtl;

    public static StringResources getInstance() {
        if (instance == null) {
            synchronized (StringResources.class) {
                if (instance == null) {
                    instance = new StringResources(AppComponent.instance.context);
                }
            }
        }
        return instance;
    }

    StringResources(Context context) {
        this.resources = context.getResources();
        this.javaLocale = ConfigurationCompat.getLocales(resources.getConfiguration()).get(0);
        // formatLocale gives the BCP 47 tag, e.g. "en-GB" for English in Britain, and all six tag
        // fields share that one value.
        String tag = formatLocale(javaLocale);
        this.locale = tag;
        this.localeData = tag;
        this.localeCode = tag;
        this.localeTag = tag;
        this.displayLocale = tag;
        this.localeSettings = tag;
        // The direction comes from the locale alone, e.g. true for Arabic or Hebrew, and not from
        // any view's layout.
        this.rtl = TextUtilsCompat.getLayoutDirectionFromLocale(javaLocale) == ViewCompat.LAYOUT_DIRECTION_RTL;
        ResourceIdTable.registerResourceIds();
        Log.i("strings/init locale=" + tag + " rtl=" + rtl);
    }

    /** The string, with the wording of the locale's region where the string is marked for it. */
    public String getString(int id) {
        return LocaleTextReplacer.replaceForCountry(javaLocale, resources.getString(id), id);
    }

    /** The string with args put in its placeholders; with no args it comes back as written. */
    public String getString(int id, Object... args) {
        String text = getString(id);
        // Formatting with javaLocale makes %d and %f use the locale's digits and decimal sign.
        // With no args the text skips String.format, so a literal % needs no escaping.
        return args.length == 0 ? text : String.format(javaLocale, text, args);
    }

    /**
     * The locale's date pattern at a format index: 21 a year, 76 "this month" and 77 "this week"
     * (their words quoted, so formatting them gives the words).
     */
    public String getFormatString(int index) {
        // Only these three indexes exist; any other index throws.
        switch (index) {
            case 21:
                // The skeleton "y" gives the locale's own year pattern, which may place words or a
                // suffix around the year.
                return android.text.format.DateFormat.getBestDateTimePattern(javaLocale, "y");
            case 76:
                return quote(getString(R.string.gallery_section_month));
            case 77:
                return quote(getString(R.string.gallery_section_week));
            default:
                throw new IllegalArgumentException("no date format " + index);
        }
    }

    private static String quote(String text) {
        // Inner single quotes are doubled because SimpleDateFormat reads '' as a literal quote.
        // For example, It's becomes 'It''s', which formats back to It's.
        return "'" + text.replace("'", "''") + "'";
    }

    public String resolveString(int id) {
        return getString(id);
    }

    /**
     * Like getString(id, args), but each text argument is kept in its own direction, so a name in
     * one script reads right inside a sentence in another.
     */
    public String formatString(int id, Object... args) {
        BidiFormatter bidi = BidiFormatter.getInstance(javaLocale);
        // The args are cloned so that wrapping the strings leaves the caller's array unchanged.
        Object[] wrapped = args.clone();
        for (int i = 0; i < wrapped.length; i++) {
            if (wrapped[i] instanceof String) {
                // unicodeWrap marks off a string whose direction differs from the locale's, so,
                // for example, a Hebrew name inside English text keeps its own order. Args that
                // are not strings pass through unwrapped.
                wrapped[i] = bidi.unicodeWrap((String) wrapped[i]);
            }
        }
        return getString(id, wrapped);
    }

    /** The plural form for quantity, with args put in its placeholders; with no args as written. */
    public String getQuantityString(int id, int quantity, Object... args) {
        // Android picks the plural form for quantity by the locale's rules. Quantity only chooses
        // the form; it appears in the text only if it is also passed among args.
        String text = resources.getQuantityString(id, quantity);
        return args.length == 0 ? text : String.format(javaLocale, text, args);
    }

    public String getPlural(int id, int quantity, Object... args) {
        return getQuantityString(id, quantity, args);
    }

    public String getPluralFormatted(int id, int quantity, Object... args) {
        return getQuantityString(id, quantity, args);
    }

    public boolean isRtl() {
        return rtl;
    }

    public boolean isRtlLayout() {
        return rtl;
    }

    public boolean isRightToLeft() {
        return rtl;
    }

    public boolean isLeftToRight() {
        return !rtl;
    }

    /** The locale's grouping number format, e.g. "12,34,567" in en-IN. */
    public NumberFormatter getNumberFormat() {
        // The pattern is read from ICU's formatter when NumberFormatter.USE_ICU is set and from
        // java.text's otherwise. Only the pattern is taken, and the NumberFormatter is built from
        // it together with javaLocale.
        return getNumberFormat(NumberFormatter.USE_ICU
                ? ((android.icu.text.DecimalFormat) android.icu.text.NumberFormat.getInstance(javaLocale)).toPattern()
                : ((DecimalFormat) NumberFormat.getInstance(javaLocale)).toPattern());
    }

    public NumberFormatter getNumberFormat(String pattern) {
        return new NumberFormatter(javaLocale, pattern);
    }

    public String getLocaleName() {
        return localeCode;
    }

    /** The Locale of a language tag; "_" is read as "-", so "pt_BR" works too. */
    public static Locale toLocale(String tag) {
        // forLanguageTag reads only hyphens, so underscores are replaced first. An ill-formed tag
        // keeps just the parts before its first bad subtag, and a null tag throws at the replace.
        return Locale.forLanguageTag(tag.replace('_', '-'));
    }

    public static Locale getLocale(String tag) {
        return toLocale(tag);
    }

    public static Locale toJavaLocale(String tag) {
        return toLocale(tag);
    }

    public static Locale localeFromTag(String tag) {
        return toLocale(tag);
    }

    public static String formatLocale(Locale locale) {
        // A null locale gives the text "null" instead of throwing.
        return locale == null ? "null" : locale.toLanguageTag();
    }

    public static String formatLocales(Locale[] locales) {
        // A null array gives "null". Otherwise the result has Arrays.toString's shape, e.g.
        // [en-GB, fr-FR], with "null" for any null entry.
        if (locales == null) {
            return "null";
        }
        String[] tags = new String[locales.length];
        for (int i = 0; i < locales.length; i++) {
            tags[i] = formatLocale(locales[i]);
        }
        return Arrays.toString(tags);
    }
}
