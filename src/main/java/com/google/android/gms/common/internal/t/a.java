package com.google.android.gms.common.internal.t;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.v;

import e.c.a.a.c.a.c_2;

public final class a extends e.c.a.a.c.a.b implements b {
  a(IBinder binder) {
    // This descriptor must equal the one e_2 returns from y() and looks up locally.
    super(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
  }

  @Override
  public final void a(v v) {
    Parcel parcel = f();
    c_2.a(parcel, v);
    b(1, parcel);
  }
}
