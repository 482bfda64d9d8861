/*
 * Converts milliseconds to whole seconds as a string, truncating: 1999 gives "1".
 */
package com.NorviLin.ads;

import java.util.concurrent.TimeUnit;

public final class TimeUtils {
   public static String toSecondsString(long millis) {
      return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis));
   }
}
