package com.google.android.gms.common.util.g;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriorityRunnableTest {
  @Test
  public void runsTheWrappedRunnable() {
    AtomicInteger runs = new AtomicInteger();
    new b(runs::incrementAndGet, 10).run();
    assertEquals(1, runs.get());
  }
}
