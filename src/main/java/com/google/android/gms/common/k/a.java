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

public class a {
  private static final Object b_3 = new Object();
  @Nullable private static volatile a c;
  private ConcurrentHashMap<ServiceConnection, ServiceConnection> a = new ConcurrentHashMap<>();

  private a() {
  }

  @RecentlyNonNull
  public static a a() {
    // This is double-checked locking; c is volatile so other threads see a fully built instance.
    if (c == null) {
      synchronized (b_3) {
        if (c == null) {
          c = new a();
        }
      }
    }
    a connectionTracker = c;
    Preconditions.checkNotNull(connectionTracker);
    return connectionTracker;
  }

  @SuppressLint({"UntrackedBindService"})
  private final boolean a(Context context, String str, Intent intent, ServiceConnection serviceConnection, int flags, boolean flag) {
    ComponentName component = intent.getComponent();
    // A null component skips the stopped-package check; otherwise a matching package fails without
    // binding.
    PackageInfo info = component == null ? null : ClientLibraryUtils.getPackageInfo(context, component.getPackageName());
    if (info != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
      Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
      return false;
    }
    // Untracked connections bind directly and are never stored in the map.
    if (!a(serviceConnection)) {
      return context.bindService(intent, serviceConnection, flags);
    }
    ServiceConnection putIfAbsent = this.a.putIfAbsent(serviceConnection, serviceConnection);
    // Warns only when an equal but distinct connection is already stored; the stored one is kept.
    if (!(putIfAbsent == null || serviceConnection == putIfAbsent)) {
      Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", new Object[]{serviceConnection, str, intent.getAction()}));
    }
    try {
      boolean bindService = context.bindService(intent, serviceConnection, flags);
      // On a failed or throwing bind the entry is dropped, so the map holds only connections that
      // bound.
      if (!bindService) {
        this.a.remove(serviceConnection, serviceConnection);
      }
      return bindService;
    } catch (Throwable th) {
      this.a.remove(serviceConnection, serviceConnection);
      throw th;
    }
  }

  // Connections of type zzs are not tracked
  private static boolean a(ServiceConnection serviceConnection) {
    return !(serviceConnection instanceof zzs);
  }

  @SuppressLint({"UntrackedBindService"})
  public void a(@RecentlyNonNull Context context, @RecentlyNonNull ServiceConnection serviceConnection) {
    // Untracked or unknown connections are still unbound, and unbind errors are swallowed so
    // repeated unbinds don't throw.
    if (!a(serviceConnection) || !this.a.containsKey(serviceConnection)) {
      try {
        context.unbindService(serviceConnection);
      } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
      }
    } else {
      try {
        try {
          // Unbinds the stored instance, which may differ from the argument; finally drops the
          // entry even if unbinding fails.
          context.unbindService(this.a.get(serviceConnection));
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused2) {
        }
      } finally {
        this.a.remove(serviceConnection);
      }
    }
  }

  public final boolean a(@RecentlyNonNull Context context, @RecentlyNonNull String str, @RecentlyNonNull Intent intent, @RecentlyNonNull ServiceConnection serviceConnection, int flags) {
    return a(context, str, intent, serviceConnection, flags, true);
  }
}
