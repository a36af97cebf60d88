/*
 * Declares the single telemetry operation, log(TelemetryData), shared by the local service object
 * and the binder proxy so callers need not know which one they hold.
 */
package com.google.android.gms.common.internal.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

/** The client telemetry service: ClientTelemetryServiceProxy calls it over a binder, ClientTelemetryClient hands it to TelemetryLoggingClientImpl's calls. */
public interface IClientTelemetryService extends IInterface {
  void log(TelemetryData data) throws RemoteException;
}
