/*
 * Creates the ClientTelemetryClient behind TelemetryLoggingClientImpl's API, passing the context,
 * looper, settings and callbacks straight through.
 */
package com.google.android.gms.common.internal.service;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

/** Builds the telemetry GmsClient when TelemetryLoggingClientImpl's API first connects. */
final class ClientTelemetryClientBuilder extends Api.AbstractClientBuilder<ClientTelemetryClient, TelemetryLoggingOptions> {
  @Override
  public final ClientTelemetryClient buildClient(Context context, Looper looper, ClientSettings settings,
      TelemetryLoggingOptions options, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
    // The TelemetryLoggingOptions argument is ignored, so every built client is configured the
    // same whatever options the API carries.
    return new ClientTelemetryClient(context, looper, settings, callbacks, listener);
  }
}
