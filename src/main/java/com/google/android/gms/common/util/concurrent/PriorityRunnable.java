/*
 * Wraps a Runnable so that it runs at a given android.os.Process thread priority, which is applied
 * to the executing thread just before the wrapped task starts.
 */
package com.google.android.gms.common.util.concurrent;

final class PriorityRunnable implements Runnable {
  private final Runnable runnable;
  private final int priority;

  public PriorityRunnable(Runnable runnable, int priority) {
    this.runnable = runnable;
    this.priority = priority;
  }

  @Override
  public final void run() {
    // This sets the priority of whichever thread runs it, and the priority stays set afterwards.
    android.os.Process.setThreadPriority(this.priority);
    this.runnable.run();
  }
}
