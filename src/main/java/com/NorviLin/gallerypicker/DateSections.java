/*
 * Groups timestamps into gallery date headers relative to the time of construction: last 2 days,
 * last 7 days, last 28 days, then one section per month within 366 days, then per year. The three
 * fixed cutoffs are built once in the constructor and reused for every lookup. Older items get a
 * new DateSection on each call. Each DateSection is itself a calendar positioned at its boundary.
 * Its id selects the label toString produces.
 */
package com.NorviLin.gallerypicker;

import com.NorviLin.R;
import com.NorviLin.core.locale.DateFormatter;
import com.NorviLin.core.locale.MonthNames;
import com.NorviLin.core.locale.StringResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DateSections
{
  private final StringResources locale;
  private DateSection recentSection;
  private DateSection monthSection;
  private DateSection weekSection;
  private Calendar yearCutoff;
  
  /**
   * Cutoffs are computed from the current time once, so a long-lived instance keeps its original
   * boundaries.
   */
  public DateSections(StringResources strings)
  {
    locale = strings;
    recentSection = new DateSection(strings, 1, Calendar.getInstance());
    recentSection.add(Calendar.DAY_OF_YEAR, -2);
    weekSection = new DateSection(strings, 2, Calendar.getInstance());
    weekSection.add(Calendar.DAY_OF_YEAR, -7);
    monthSection = new DateSection(strings, 3, Calendar.getInstance());
    monthSection.add(Calendar.DAY_OF_YEAR, -28);
    yearCutoff = Calendar.getInstance();
    yearCutoff.add(Calendar.DAY_OF_YEAR, -366);
  }
  
  /**
   * The checks run from the newest cutoff to the oldest, so the narrowest matching section wins.
   * The three fixed sections are returned as the same shared instances on every call.
   */
  public final DateSection sectionFor(long timeMillis)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(timeMillis));
    if (calendar.after(recentSection)) {
      return recentSection;
    }
    if (calendar.after(weekSection)) {
      return weekSection;
    }
    if (calendar.after(monthSection)) {
      return monthSection;
    }
    if (calendar.after(yearCutoff)) {
      // Fields 1 and 2 are Calendar.YEAR and Calendar.MONTH; the section is anchored at day 1 of
      // the item's month.
      return new DateSection(locale, 4, new GregorianCalendar(calendar.get(1), calendar.get(2), 1));
    }
    return new DateSection(locale, 5, new GregorianCalendar(calendar.get(1), 1, 1));
  }
  
  /**
   * A calendar carrying a section id (1 to 5) and a counter; count is copied by the second
   * constructor but not changed here.
   */
  public static final class DateSection
    extends GregorianCalendar
  {
    public final int id;
    public int count;
    private final StringResources whatsAppLocale;
    
    DateSection(StringResources strings, int sectionId, Calendar calendar)
    {
      id = sectionId;
      setTime(calendar.getTime());
      whatsAppLocale = strings;
    }
    
    /**
     * Copies id, count and time from another section but binds it to the given string resources.
     */
    DateSection(StringResources strings, DateSection other)
    {
      id = other.id;
      count = other.count;
      setTime(other.getTime());
      whatsAppLocale = strings;
    }
    
    @Override
    public final String toString()
    {
      switch (id)
      {
      case 1: 
        return whatsAppLocale.getString(R.string.recent);
      case 2: 
        return DateFormatter.format(StringResources.toLocale(whatsAppLocale.localeData), whatsAppLocale.getFormatString(77));
      case 3: 
        return DateFormatter.format(StringResources.toLocale(whatsAppLocale.localeData), whatsAppLocale.getFormatString(76));
      // The month is read in the resource locale and used as a 0-based index into the month name
      // array.
      case 4: 
      {
        long l = getTimeInMillis();
        Calendar calendar = Calendar.getInstance(StringResources.toLocale(whatsAppLocale.localeData));
        calendar.setTimeInMillis(l);
        int i = calendar.get(2);
        return MonthNames.getMonthNames(whatsAppLocale)[i];
      }
      default: 
      {
        long l = getTimeInMillis();
        return new SimpleDateFormat(whatsAppLocale.getFormatString(21), StringResources.toLocale(whatsAppLocale.localeData)).format(new Date(l));
      }
      }
    }
  }
}
