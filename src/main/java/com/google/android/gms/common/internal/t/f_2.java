package com.google.android.gms.common.internal.t;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

/** Builds the telemetry GmsClient e_2 when d_2's API first connects. */
final class f_2 extends Api.AbstractClientBuilder<e_2, TelemetryLoggingOptions> {
  @Override
  public final e_2 buildClient(Context context, Looper looper, ClientSettings settings,
      TelemetryLoggingOptions options, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
    return new e_2(context, looper, settings, callbacks, listener);
  }
}
