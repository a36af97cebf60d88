/*
 * Gives callers a Task-based way to send TelemetryData. log(TelemetryData) builds a TaskApiCall
 * that runs against a connected ClientTelemetryClient and calls the service's log. The GoogleApi
 * superclass receives the shared static API, whose builder creates that client. The returned Task
 * completes with null once the service call has returned.
 */
package com.google.android.gms.common.internal.service;

import android.content.Context;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

public final class TelemetryLoggingClientImpl extends com.google.android.gms.common.api.GoogleApi<TelemetryLoggingOptions>
    implements TelemetryLoggingClient {
  /**
   * These are static, so every TelemetryLoggingClientImpl instance shares one API object named "ClientTelemetry.API".
   */
  private static final com.google.android.gms.common.api.Api.ClientKey<ClientTelemetryClient> CLIENT_KEY = new com.google.android.gms.common.api.Api.ClientKey<>();
  private static final com.google.android.gms.common.api.Api.AbstractClientBuilder<ClientTelemetryClient, TelemetryLoggingOptions> CLIENT_BUILDER =
      new ClientTelemetryClientBuilder();
  private static final com.google.android.gms.common.api.Api<TelemetryLoggingOptions> API =
      new com.google.android.gms.common.api.Api<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);

  public TelemetryLoggingClientImpl(Context context) {
    // The options are always the builder defaults, so every instance is configured identically.
    super(context, API, TelemetryLoggingOptions.builder().build(), com.google.android.gms.common.api.GoogleApi.Settings.DEFAULT_SETTINGS);
  }

  @Override
  public final com.google.android.gms.tasks.Task<Void> log(TelemetryData data) {
    TaskApiCall.Builder builder = TaskApiCall.builder();
    builder.setFeatures(new Feature[] {com.google.android.gms.internal.base.zaf.zaa});
    builder.setAutoResolveMissingFeatures(false);
    // The cast fixes the lambda's parameter types, as the builder is raw.
    builder.run((RemoteCall<ClientTelemetryClient, com.google.android.gms.tasks.TaskCompletionSource>) (client, completionSource) -> {
      client.getService().log(data);
      // setResult(null) is reached only if getService().log returns without throwing, so the Task
      // succeeds only after the service call has gone through.
      completionSource.setResult(null);
    });
    return doBestEffortWrite(builder.build());
  }
}
