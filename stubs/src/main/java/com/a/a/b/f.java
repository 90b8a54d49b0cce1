// Replacement for the load callback of an image-loading library that no registry serves
// (obfuscated name kept): a(ImageView) when the image is shown, a() when it failed.
package com.a.a.b;

import android.widget.ImageView;

public interface f {
  void a(ImageView view);

  void a();
}
