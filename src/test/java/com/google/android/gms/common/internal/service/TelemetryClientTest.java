/*
 * Checks that TelemetryLoggingClientImpl.log, run without Google Play services, completes its Task
 * with an ApiException instead of staying pending. The exception must have API_NOT_CONNECTED
 * status, a message naming ClientTelemetry.API and a SERVICE_INVALID connection result.
 */
package com.google.android.gms.common.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TelemetryClientTest {
  @Test
  public void logFailsWithApiNotConnectedWithoutPlayServices() {
    Task<Void> task = new TelemetryLoggingClientImpl(RuntimeEnvironment.getApplication()).log(new TelemetryData(1, new ArrayList<>()));
    // GoogleApiManager runs the call on its own "GoogleApiHandler" looper.
    for (int i = 0; i < 50 && !task.isComplete(); i++) {
      for (Looper looper : ShadowLooper.getAllLoopers()) {
        shadowOf(looper).idle();
      }
    }
    ApiException e = (ApiException) task.getException();
    assertEquals(CommonStatusCodes.API_NOT_CONNECTED, e.getStatusCode());
    // The message is passed as the assertion text so that a different failure shows its own
    // message.
    assertTrue(e.getMessage(), e.getMessage().contains("ClientTelemetry.API is not available"));
    assertEquals(ConnectionResult.SERVICE_INVALID, e.getStatus().getConnectionResult().getErrorCode());
  }
}
