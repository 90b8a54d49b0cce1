/*
 * Handles the two outcomes of one image load for an ImageLoader. A loaded image can be resized to
 * span the screen width; a failure moves to the next candidate URL and loads again.
 */
package com.yahoo.connectedtv.yremote.util;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yahoo.connectedtv.ycommand.Utilities;

final class ImageLoadListener implements com.a.a.b.f {
  final ImageLoader imageLoader;

  ImageLoadListener(final ImageLoader imageLoader) {
    this.imageLoader = imageLoader;
  }

  @Override
  public final void a(final ImageView imageView) {
    if (imageLoader.fitWidth) {
      final BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
      final ViewGroup.LayoutParams params = imageView.getLayoutParams();
      Utilities.log("height: " + drawable.getIntrinsicHeight());
      Utilities.log("width: " + drawable.getIntrinsicWidth());
      Utilities.log("screen width: " + imageLoader.activity.getWindowManager()
              .getDefaultDisplay().getWidth());

      // Keeps the aspect ratio at screen width, e.g. a 200x100 image on a 720-pixel screen gets
      // height 100 / 200 * 720 = 360.
      params.height = (int) ((float) drawable.getIntrinsicHeight() / (float)
              drawable.getIntrinsicWidth() * imageLoader.activity.getWindowManager()
              .getDefaultDisplay().getWidth());

      imageLoader.imageView.setLayoutParams(params);
      imageLoader.imageView.setImageDrawable(drawable);
    }
  }

  @Override
  public final void a() {
    Utilities.log("Image failed to load, loading next image");
    imageLoader.index += 1;
    // Once the index reaches the list size, no further load is started.
    if (imageLoader.index < imageLoader.urls.size()) {
      imageLoader.load();
    }
  }
}
