/*
 * Serializes tasks: execute wraps each in a SerialTask and queues it, starting it at once only
 * when none is running, and each SerialTask calls runNext when done so the next queued task
 * starts.
 */
package com.lanvedor.util;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

// Runs queued tasks one after another on the wrapped executor.
public final class SerialExecutor implements Executor {
   private final Queue<Runnable> queue = new ArrayDeque<>();
   private final AppInfo executor;
   private Runnable current;

   public SerialExecutor(AppInfo executor) {
      this.executor = executor;
   }

   final synchronized void runNext() {
      Runnable next = this.queue.poll();
      // current becomes null once the queue is empty, which lets the next execute start work
      // again.
      this.current = next;
      if (next != null) {
         this.executor.execute(this.current);
      }

   }

   public final synchronized void clear() {
      this.queue.clear();
   }

   @Override
   public final synchronized void execute(Runnable runnable) {
      this.queue.offer(new SerialTask(this, runnable));
      if (this.current == null) {
         this.runNext();
      }

   }
}
