package com.google.android.gms.common.internal.t;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.m;
import com.google.android.gms.common.c_2;

public final class e_2 extends com.google.android.gms.common.internal.h {
  public e_2(Context context, Looper looper, com.google.android.gms.common.internal.e_2 settings,
      com.google.android.gms.common.api.internal.f_2 callbacks, m listener) {
    super(context, looper, 270, settings, callbacks, listener);
  }

  @Override
  protected final boolean C() {
    return true;
  }

  @Override
  protected final IInterface a(IBinder iBinder) {
    // Without a binder there is no interface to return, so callers get null instead of a proxy.
    if (iBinder == null) {
      return null;
    }
    // A service in the same process returns its own object here, which is used directly; otherwise
    // the binder is wrapped in a.
    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
    if (queryLocalInterface instanceof b) {
      return (b) queryLocalInterface;
    }
    return new a(iBinder);
  }

  @Override
  public final int o() {
    return 203390000;
  }

  @Override
  public final c_2[] s() {
    return e.c.a.a.c.a.d_2.b;
  }

  @Override
  protected final String y() {
    // This must match the descriptor used in a(IBinder) above and in class a.
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  protected final String z() {
    return "com.google.android.gms.common.telemetry.service.START";
  }
}
