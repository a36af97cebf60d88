package com.google.android.gms.common.internal.t;

import android.content.Context;

import com.google.android.gms.common.api.internal.o;
import com.google.android.gms.common.api.internal.r;
import com.google.android.gms.common.c_2;
import com.google.android.gms.common.internal.v;
import com.google.android.gms.common.internal.w;

public final class d_2 extends com.google.android.gms.common.api.e_2<com.google.android.gms.common.api.a.d_2.d_3>
    implements w {
  /**
   * These are static, so every d_2 instance shares one API object named "ClientTelemetry.API".
   */
  private static final com.google.android.gms.common.api.a.g_2<e_2> j = new com.google.android.gms.common.api.a.g_2<>();
  private static final com.google.android.gms.common.api.a.a_2<e_2, com.google.android.gms.common.api.a.d_2.d_3> k = new f_2();
  private static final com.google.android.gms.common.api.a<com.google.android.gms.common.api.a.d_2.d_3> l =
      new com.google.android.gms.common.api.a<>("ClientTelemetry.API", k, j);

  public d_2(Context context) {
    super(context, l, com.google.android.gms.common.api.a.d_2.a, com.google.android.gms.common.api.e_2.a.c);
  }

  @Override
  public final e.c.a.a.e.d_2<Void> a(v v) {
    r.a builder = r.d();
    builder.a(new c_2[] {e.c.a.a.c.a.d_2.a});
    builder.a(false);
    // The cast fixes the lambda's parameter types so Java picks this overload of builder.a over
    // the others used above.
    builder.a((o<e_2, e.c.a.a.e.e_2>) (client, completionSource) -> {
      client.x().a(v);
      completionSource.a(null);
    });
    return a(builder.a());
  }
}
