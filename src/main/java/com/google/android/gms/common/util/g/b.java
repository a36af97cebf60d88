package com.google.android.gms.common.util.g;

final class b implements Runnable {
  private final Runnable b;
  private final int c;

  public b(Runnable runnable, int priority) {
    this.b = runnable;
    this.c = priority;
  }

  @Override
  public final void run() {
    // This sets the priority of whichever thread runs it, and the priority stays set afterwards.
    android.os.Process.setThreadPriority(this.c);
    this.b.run();
  }
}
