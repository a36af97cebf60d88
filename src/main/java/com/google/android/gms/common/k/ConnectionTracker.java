/*
 * Wraps Context.bindService and unbindService for the whole process and remembers live bindings.
 * getInstance() lazily creates the single instance. bindService keeps each tracked
 * ServiceConnection in a concurrent map only while its bind succeeds, and unbindService unbinds
 * the stored object and removes it. Connections of type zzs bypass the map in both directions, and
 * a package marked stopped is refused before any bind is attempted.
 */
package com.google.android.gms.common.k;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.zzs;
import com.google.android.gms.common.util.ClientLibraryUtils;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class ConnectionTracker {
  private static final Object lock = new Object();
  @Nullable private static volatile ConnectionTracker instance;
  /**
   * Each tracked connection maps to itself, so a lookup with an equal connection returns the
   * instance that was actually bound.
   */
  private ConcurrentHashMap<ServiceConnection, ServiceConnection> connections = new ConcurrentHashMap<>();

  private ConnectionTracker() {
  }

  @RecentlyNonNull
  public static ConnectionTracker getInstance() {
    // This is double-checked locking; instance is volatile so other threads see a fully built instance.
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new ConnectionTracker();
        }
      }
    }
    ConnectionTracker connectionTracker = instance;
    // Once the block above has assigned instance this check cannot fail, because instance is never
    // cleared; it only guards the local read of the volatile field.
    Preconditions.checkNotNull(connectionTracker);
    return connectionTracker;
  }

  @SuppressLint({"UntrackedBindService"})
  private final boolean bindService(Context context, String str, Intent intent, ServiceConnection serviceConnection, int flags, boolean flag) {
    ComponentName component = intent.getComponent();
    // A null component skips the stopped-package check; otherwise a matching package fails without
    // binding.
    PackageInfo info = component == null ? null : ClientLibraryUtils.getPackageInfo(context, component.getPackageName());
    if (info != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
      Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
      return false;
    }
    // Untracked connections bind directly and are never stored in the map.
    if (!isTracked(serviceConnection)) {
      return context.bindService(intent, serviceConnection, flags);
    }
    // putIfAbsent returns the existing entry when an equal connection is already stored, else
    // null; the bind below goes ahead in either case.
    ServiceConnection putIfAbsent = this.connections.putIfAbsent(serviceConnection, serviceConnection);
    // Warns only when an equal but distinct connection is already stored; the stored one is kept.
    if (!(putIfAbsent == null || serviceConnection == putIfAbsent)) {
      Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", new Object[]{serviceConnection, str, intent.getAction()}));
    }
    try {
      boolean bindService = context.bindService(intent, serviceConnection, flags);
      // On a failed or throwing bind the entry is dropped, so the map holds only connections that
      // bound.
      if (!bindService) {
        // Two-argument remove deletes the entry only while it still maps to a value equal to this
        // connection.
        this.connections.remove(serviceConnection, serviceConnection);
      }
      return bindService;
    } catch (Throwable th) {
      this.connections.remove(serviceConnection, serviceConnection);
      // The original throwable is rethrown after cleanup, so callers still see the real failure.
      throw th;
    }
  }

  // Connections of type zzs are not tracked
  private static boolean isTracked(ServiceConnection serviceConnection) {
    return !(serviceConnection instanceof zzs);
  }

  @SuppressLint({"UntrackedBindService"})
  public void unbindService(@RecentlyNonNull Context context, @RecentlyNonNull ServiceConnection serviceConnection) {
    // Untracked or unknown connections are still unbound, and unbind errors are swallowed so
    // repeated unbinds don't throw.
    if (!isTracked(serviceConnection) || !this.connections.containsKey(serviceConnection)) {
      try {
        context.unbindService(serviceConnection);
      } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
      }
    } else {
      try {
        try {
          // Unbinds the stored instance, which may differ from the argument; finally drops the
          // entry even if unbinding fails.
          context.unbindService(this.connections.get(serviceConnection));
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused2) {
        }
      } finally {
        this.connections.remove(serviceConnection);
      }
    }
  }

  public final boolean bindService(@RecentlyNonNull Context context, @RecentlyNonNull String str, @RecentlyNonNull Intent intent, @RecentlyNonNull ServiceConnection serviceConnection, int flags) {
    // Public entry point; every call made here goes through the stopped-package check and the
    // tracking in the private overload.
    return bindService(context, str, intent, serviceConnection, flags, true);
  }
}
