/*
 * Binds to the client telemetry service and turns its binder into an IClientTelemetryService. The
 * overrides give the GmsClient superclass its start action, service descriptor, minimum APK
 * version and API features. createServiceInterface(IBinder) returns either the in-process service
 * object or a ClientTelemetryServiceProxy. ClientTelemetryClientBuilder creates instances for
 * TelemetryLoggingClientImpl, whose calls then log through getService().
 */
package com.google.android.gms.common.internal.service;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.Feature;

public final class ClientTelemetryClient extends com.google.android.gms.common.internal.GmsClient<IClientTelemetryService> {
  public ClientTelemetryClient(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings settings,
      com.google.android.gms.common.api.internal.ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
    // The constant 270 and the settings, callbacks and listener go straight to the GmsClient
    // constructor; none of them is kept in this class.
    super(context, looper, 270, settings, callbacks, listener);
  }

  @Override
  protected final boolean getUseDynamicLookup() {
    return true;
  }

  @Override
  protected final IClientTelemetryService createServiceInterface(IBinder iBinder) {
    // Without a binder there is no interface to return, so callers get null instead of a proxy.
    if (iBinder == null) {
      return null;
    }
    // A service in the same process returns its own object here, which is used directly; otherwise
    // the binder is wrapped in ClientTelemetryServiceProxy.
    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
    if (queryLocalInterface instanceof IClientTelemetryService) {
      return (IClientTelemetryService) queryLocalInterface;
    }
    return new ClientTelemetryServiceProxy(iBinder);
  }

  @Override
  public final int getMinApkVersion() {
    // This value is handed to GmsClient as the minimum APK version and is fixed in code.
    return 203390000;
  }

  @Override
  public final Feature[] getApiFeatures() {
    return com.google.android.gms.internal.base.zaf.zab;
  }

  @Override
  protected final String getServiceDescriptor() {
    // This must match the descriptor used in createServiceInterface(IBinder) above and in ClientTelemetryServiceProxy.
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  protected final String getStartServiceAction() {
    return "com.google.android.gms.common.telemetry.service.START";
  }
}
