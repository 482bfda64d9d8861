/*
 * Wraps one task so that runNext on its SerialExecutor follows it, in a finally block so a
 * throwing task still lets the queue move on.
 */
package com.lanvedor.util;

final class SerialTask implements Runnable {
   private final SerialExecutor owner;
   private final Runnable task;

   SerialTask(SerialExecutor owner, Runnable task) {
      this.owner = owner;
      this.task = task;
   }

   @Override
   public final void run() {
      SerialExecutor owner = this.owner;
      Runnable task = this.task;

      try {
         task.run();
      } finally {
         owner.runNext();
      }

   }
}
