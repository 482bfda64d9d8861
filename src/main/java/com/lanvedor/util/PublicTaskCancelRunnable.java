/*
 * Runnable that cancels an AsyncTask, interrupting it if it is running.
 */
package com.lanvedor.util;

import android.os.AsyncTask;

public final class PublicTaskCancelRunnable implements Runnable {
   private final DialogHelper.CancelListener callback;
   private final AsyncTask task;

   public PublicTaskCancelRunnable(AsyncTask task, DialogHelper.CancelListener callback) {
      this.task = task;
      this.callback = callback;
   }

   public final void run() {
      AsyncTask task = this.task;
      DialogHelper.CancelListener callback = this.callback;
      // cancel returns false if the task already finished or was already cancelled, and the
      // listener is then not called.
      if(task.cancel(true)) {
         callback.onCancelled();
      }

   }
}
