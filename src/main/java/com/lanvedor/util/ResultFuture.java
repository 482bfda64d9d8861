/*
 * One-shot Future completed from another thread: setResult stores a value and markFailed records a
 * failure, and each releases the single-count latch that get waits on. After a failure, get throws
 * ExecutionException instead of returning a value. Cancellation is not supported, so cancel always
 * returns false.
 */
package com.lanvedor.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ResultFuture<V> implements Future<V> {
   private final CountDownLatch latch = new CountDownLatch(1);
   /**
    * Distinguishes a delivered null result from a failure; resultOrThrow reads it after the latch
    * opens.
    */
   private boolean mDelivered;
   private V mResult;

   public final boolean cancel(boolean mayInterruptIfRunning) {
      return false;
   }

   public final void markFailed() {
      this.mResult = null;
      this.mDelivered = false;
      this.latch.countDown();
   }

   public final V get() throws InterruptedException, ExecutionException {
      // Writes made before countDown are visible once await returns, so the fields read next
      // reflect the completing call.
      this.latch.await();
      return this.resultOrThrow();
   }

   public final V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
      if(this.latch.await(timeout, unit)) {
         return this.resultOrThrow();
      } else {
         throw new TimeoutException();
      }
   }

   public final boolean isCancelled() {
      return false;
   }

   public final boolean isDone() {
      boolean done;
      // True once either setResult or markFailed has run; later calls leave the count at zero.
      if(this.latch.getCount() == 0L) {
         done = true;
      } else {
         done = false;
      }

      return done;
   }

   private V resultOrThrow() throws ExecutionException {
      if(!this.mDelivered) {
         throw new ExecutionException(new Exception("delivery failed"));
      } else {
         return this.mResult;
      }
   }

   public final void setResult(V result) {
      this.mResult = result;
      this.mDelivered = true;
      this.latch.countDown();
   }
}
