package com.google.android.gms.common.internal.t;

import android.content.Context;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

public final class d_2 extends com.google.android.gms.common.api.GoogleApi<TelemetryLoggingOptions>
    implements TelemetryLoggingClient {
  /**
   * These are static, so every d_2 instance shares one API object named "ClientTelemetry.API".
   */
  private static final com.google.android.gms.common.api.Api.ClientKey<e_2> j = new com.google.android.gms.common.api.Api.ClientKey<>();
  private static final com.google.android.gms.common.api.Api.AbstractClientBuilder<e_2, TelemetryLoggingOptions> k = new f_2();
  private static final com.google.android.gms.common.api.Api<TelemetryLoggingOptions> l =
      new com.google.android.gms.common.api.Api<>("ClientTelemetry.API", k, j);

  public d_2(Context context) {
    super(context, l, TelemetryLoggingOptions.builder().build(), com.google.android.gms.common.api.GoogleApi.Settings.DEFAULT_SETTINGS);
  }

  @Override
  public final com.google.android.gms.tasks.Task<Void> log(TelemetryData v) {
    TaskApiCall.Builder builder = TaskApiCall.builder();
    builder.setFeatures(new Feature[] {com.google.android.gms.internal.base.zaf.zaa});
    builder.setAutoResolveMissingFeatures(false);
    // The cast fixes the lambda's parameter types, as the builder is raw.
    builder.run((RemoteCall<e_2, com.google.android.gms.tasks.TaskCompletionSource>) (client, completionSource) -> {
      client.getService().a(v);
      completionSource.setResult(null);
    });
    return doBestEffortWrite(builder.build());
  }
}
