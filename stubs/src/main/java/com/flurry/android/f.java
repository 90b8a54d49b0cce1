// Stand-in for the class of a third-party usage-analytics service (obfuscated name kept) that
// NavigatorActivity calls. It only keeps the members called there and sends nothing anywhere.
package com.flurry.android;

import android.content.Context;

public final class f {
  public static void a() {
  }

  public static void a(final Context context, final String apiKey) {
  }
}
