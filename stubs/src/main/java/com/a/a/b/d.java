// Replacement for the image loader of an image-loading library that no registry serves
// (obfuscated name kept): fetches and decodes a URL off the UI thread, then shows the bitmap in
// the ImageView on the UI thread and tells the callback.
package com.a.a.b;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.net.ContentHandler;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class d {
  /** The default executor the loads run on. */
  public static final Executor a = Executors.newFixedThreadPool(2);

  private final ContentHandler bitmapHandler;
  private final Executor executor;

  /**
   * prefetchHandler is the handler for prefetching, which no caller uses, so it is not kept.
   */
  public d(final ContentHandler bitmapHandler, final ContentHandler prefetchHandler,
           final Executor executor) {
    this.bitmapHandler = bitmapHandler;
    this.executor = executor;
  }

  public void a(final ImageView view, final String url, final f callback) {
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    executor.execute(new Runnable() {
      @Override
      public void run() {
        Bitmap loaded = null;
        try {
          // Each call fetches and decodes afresh with nothing cached, and a later load into the
          // same view does not cancel an earlier one, so whichever load finishes last is shown.
          loaded = (Bitmap) bitmapHandler.getContent(new URL(url).openConnection());
        } catch (Exception e) {
          // reported to the callback as a failure
        }
        final Bitmap bitmap = loaded;
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            if (bitmap == null) {
              callback.a();
            } else {
              view.setImageBitmap(bitmap);
              callback.a(view);
            }
          }
        });
      }
    });
  }
}
