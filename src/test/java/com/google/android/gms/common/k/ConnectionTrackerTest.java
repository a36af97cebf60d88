/*
 * Checks how ConnectionTracker pairs an unbind with an earlier bind when given an equal but
 * distinct ServiceConnection, using Robolectric's records of bound and unbound connections.
 * Tracked connections are matched by equality, and the tracked instance is the one unbound.
 * Connections that implement zzs skip tracking. A duplicate bind is logged, and the first instance
 * is kept.
 */
package com.google.android.gms.common.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.common.internal.zzs;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {
  /** Connections with the same key are equal, as a caller's rebuilt connection would be. */
  static class Conn implements ServiceConnection {
    final String key;
    Conn(String key) { this.key = key; }
    @Override public void onServiceConnected(ComponentName name, IBinder service) {}
    @Override public void onServiceDisconnected(ComponentName name) {}
    @Override public boolean equals(Object o) { return o instanceof Conn && ((Conn) o).key.equals(key); }
    @Override public int hashCode() { return key.hashCode(); }
  }

  /**
   * Adds only the zzs interface, so in bindsGmsConnectionsUntracked that interface is the only
   * difference from Conn.
   */
  static class GmsConn extends Conn implements zzs {
    GmsConn(String key) { super(key); }
  }

  private final Application app = RuntimeEnvironment.getApplication();
  private final Intent intent = new Intent("x.BIND").setComponent(new ComponentName(app, "x.Service"));

  /**
   * Robolectric records unbound connections in call order, so index 0 is the first unbind in the
   * test.
   */
  private List<ServiceConnection> unbound() {
    return shadowOf(app).getUnboundServiceConnections();
  }

  @Test
  public void tracksABoundConnectionUntilUnbound() {
    Conn first = new Conn("tracked");
    Conn equal = new Conn("tracked");
    // Each test uses its own key, so a connection from one test can never equal a connection from
    // another.
    assertTrue(ConnectionTracker.getInstance().bindService(app, "test", intent, first, 1));
    assertTrue(shadowOf(app).getBoundServiceConnections().contains(first));
    ConnectionTracker.getInstance().unbindService(app, equal); // the tracked instance is the one unbound
    // The == comparison checks the exact instance; equals alone could not tell first and equal
    // apart.
    assertTrue(unbound().get(0) == first);
    ConnectionTracker.getInstance().unbindService(app, equal); // no longer tracked: the argument itself is unbound
    assertTrue(unbound().get(1) == equal);
  }

  @Test
  public void bindsGmsConnectionsUntracked() {
    GmsConn first = new GmsConn("gms");
    GmsConn equal = new GmsConn("gms");
    assertTrue(ConnectionTracker.getInstance().bindService(app, "test", intent, first, 1));
    ConnectionTracker.getInstance().unbindService(app, equal);
    // The argument is unbound, not first: a zzs connection is never looked up, so the equal
    // instance goes straight to unbind.
    assertTrue(unbound().get(0) == equal);
  }

  @Test
  public void secondBindWithEqualConnectionIsLoggedAndFirstKept() {
    Conn first = new Conn("dup");
    Conn second = new Conn("dup");
    ConnectionTracker.getInstance().bindService(app, "test", intent, first, 1);
    ConnectionTracker.getInstance().bindService(app, "test", intent, second, 1);
    // The warning is read from the ConnectionTracker log tag.
    assertTrue(ShadowLog.getLogsForTag("ConnectionTracker").get(0).msg
        .startsWith("Duplicate binding with the same ServiceConnection"));
    ConnectionTracker.getInstance().unbindService(app, second);
    assertTrue(unbound().get(0) == first);
    // A single unbind, of first, shows the second bind left no second tracked entry in place of
    // the first.
    assertEquals(1, unbound().size());
  }
}
