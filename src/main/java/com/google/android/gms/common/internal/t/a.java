package com.google.android.gms.common.internal.t;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

import com.google.android.gms.internal.base.zac;

public final class a extends com.google.android.gms.internal.base.zaa implements b {
  a(IBinder binder) {
    // This descriptor must equal the one e_2 returns from getServiceDescriptor() and looks up locally.
    super(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
  }

  @Override
  public final void a(TelemetryData v) throws RemoteException {
    Parcel parcel = zaa();
    zac.zad(parcel, v);
    zad(1, parcel);
  }
}
