/*
 * Runnable that clears the service's alarm by passing null to updateAlarm.
 */
package com.NorviLin;

final class AlarmClearRunnable implements Runnable {
   private final AlarmService service;

   AlarmClearRunnable(AlarmService service) {
      this.service = service;
   }

   @Override
   public final void run() {
      this.service.updateAlarm(null);
   }
}
