/*
 * Runs PriorityRunnable on the test thread and checks the priority its task observed; the -1 start
 * value stays if the task never runs, so the test fails then.
 */
package com.google.android.gms.common.util.concurrent;

import static org.junit.Assert.assertEquals;

import android.os.Process;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriorityRunnableTest {
  @Test
  public void runsTheWrappedRunnableAtTheGivenPriority() {
    AtomicInteger priority = new AtomicInteger(-1);
    new PriorityRunnable(() -> priority.set(Process.getThreadPriority(Process.myTid())), 10).run();
    assertEquals(10, priority.get());
  }
}
