/*
 * Calls the telemetry service in another process. ClientTelemetryClient wraps the binder here when
 * no local interface is found, and log(TelemetryData) sends the data in a Parcel over that binder.
 */
package com.google.android.gms.common.internal.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

import com.google.android.gms.internal.base.zac;

public final class ClientTelemetryServiceProxy extends com.google.android.gms.internal.base.zaa implements IClientTelemetryService {
  ClientTelemetryServiceProxy(IBinder binder) {
    // This descriptor must equal the one ClientTelemetryClient returns from getServiceDescriptor() and looks up locally.
    super(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
  }

  @Override
  public final void log(TelemetryData data) throws RemoteException {
    Parcel parcel = zaa();
    zac.zad(parcel, data);
    zad(1, parcel);
  }
}
