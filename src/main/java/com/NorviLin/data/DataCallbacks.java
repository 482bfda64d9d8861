/*
 * Callback interfaces through which listeners receive progress, completion or failure and expose a
 * cancellation flag.
 */
package com.NorviLin.data;

public final class DataCallbacks {

   public interface ProgressListener extends Cancelable {

      void onProgress(int progress);

      void onComplete();

      void onError();
   }

   public interface Cancelable {

      boolean isCancelled();
   }
}
