package com.google.android.gms.common.internal.t;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

/** The client telemetry service: a calls it over a binder, e_2 hands it to d_2's calls. */
public interface b extends IInterface {
  void a(TelemetryData v) throws RemoteException;
}
