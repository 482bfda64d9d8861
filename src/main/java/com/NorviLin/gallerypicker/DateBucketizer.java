package com.NorviLin.gallerypicker;

import com.NorviLin.R;
import com.NorviLin.core.locale.StringResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Sorts timestamps into gallery sections against the moment it was built: recent (2 days),
 * this week, this month, then one per month for a year, then one per year.
 */
public final class DateBucketizer {
    private final StringResources strings;
    private final Calendar recent;
    private final Calendar week;
    private final Calendar month;
    private final Calendar year;

    public DateBucketizer(StringResources strings) {
        this.strings = strings;
        this.recent = daysAgo(2);
        this.week = daysAgo(7);
        this.month = daysAgo(28);
        this.year = daysAgo(366);
    }

    private static Calendar daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar;
    }

    public Bucket getBucket(long timestamp) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);
        if (time.after(this.recent)) {
            return new Bucket(this.strings, 1, this.recent);
        }
        if (time.after(this.week)) {
            return new Bucket(this.strings, 2, this.week);
        }
        if (time.after(this.month)) {
            return new Bucket(this.strings, 3, this.month);
        }
        if (time.after(this.year)) {
            return new Bucket(this.strings, 4, new GregorianCalendar(time.get(Calendar.YEAR), time.get(Calendar.MONTH), 1));
        }
        return new Bucket(this.strings, 5, new GregorianCalendar(time.get(Calendar.YEAR), Calendar.JANUARY, 1));
    }

    /** One section: its kind (1 recent ... 5 a year), its start and how many rows it holds. */
    public static final class Bucket extends GregorianCalendar {
        final int kind;
        public int count;
        private final StringResources strings;

        Bucket(StringResources strings, int kind, Calendar start) {
            this.kind = kind;
            this.strings = strings;
            setTimeInMillis(start.getTimeInMillis());
        }

        @Override
        public String toString() {
            switch (this.kind) {
                case 1:
                    return this.strings.getString(R.string.recent);
                case 2:
                case 3:
                    return this.strings.getString(this.kind == 2 ? R.string.gallery_section_week : R.string.gallery_section_month);
                case 4:
                    return new SimpleDateFormat("MMMM yyyy", StringResources.toLocale(this.strings.localeData)).format(getTime());
                default:
                    return new SimpleDateFormat("yyyy", StringResources.toLocale(this.strings.localeData)).format(getTime());
            }
        }
    }
}
