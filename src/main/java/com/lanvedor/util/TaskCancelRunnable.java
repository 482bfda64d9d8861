/*
 * Runnable that cancels an AsyncTask with interruption. It calls the listener only when cancel
 * returns true, that is, when the task had neither finished nor already been cancelled.
 */
package com.lanvedor.util;

import android.os.AsyncTask;

final class TaskCancelRunnable implements Runnable {
   private final DialogHelper.CancelListener callback;
   private final AsyncTask task;

   TaskCancelRunnable(AsyncTask task, DialogHelper.CancelListener callback) {
      this.task = task;
      this.callback = callback;
   }

   public final void run() {
      AsyncTask task = this.task;
      DialogHelper.CancelListener callback = this.callback;
      if(task.cancel(true)) {
         callback.onCancelled();
      }

   }
}
